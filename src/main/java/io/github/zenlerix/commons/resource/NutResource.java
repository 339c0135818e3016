package io.github.zenlerix.commons.resource;

import java.io.IOException;
import java.io.InputStream;

/**
 * Nut资源文件抽象类
 */
public abstract class NutResource {

    /**
     * 资源名称
     */
    protected String name;

    /**
     * 打开资源的输入流
     * @return 输入流
     * @throws IOException 读取失败
     */
    public abstract InputStream getInputStream() throws IOException;
}
