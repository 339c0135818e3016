package io.github.zenlerix.commons.resource;

import java.io.File;
import java.net.URI;

/**
 * Jar包中的一个条目：jar文件路径 + 条目名称
 */
public class JarEntryInfo {
    private String jarPath;
    private String entryName;

    /**
     * @param jarPath jar文件路径
     * @param entryName 条目名称
     */
    public JarEntryInfo(String jarPath, String entryName) {
        this.jarPath = jarPath;
        this.entryName = entryName;
    }

    /**
     * @param url 形如 jar:file:/path/a.jar!/entry 的地址
     */
    public JarEntryInfo(String url) {
        int pos = url.indexOf("!/");
        this.jarPath = new File(URI.create(url.substring("jar:".length(), pos))).getPath();
        this.entryName = url.substring(pos + 2);
    }

    public String getJarPath() {
        return jarPath;
    }

    public String getEntryName() {
        return entryName;
    }

    @Override
    public String toString() {
        return "JarEntryInfo[" + jarPath + "!/" + entryName + "]";
    }
}
