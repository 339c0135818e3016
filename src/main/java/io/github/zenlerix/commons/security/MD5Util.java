package io.github.zenlerix.commons.security;

/**
 * MD5加密工具
 */
public class MD5Util {

    /**
     * MD5加密
     * @param source 源
     * @param encoding 编码
     * @param uppercase 是否大写
     * @return MD5
     */
    public static String md5(String source, String encoding, boolean uppercase) {
        String result = SecureUtil.md5(source, encoding);
        return uppercase ? result.toUpperCase() : result;
    }

    /**
     * MD5加密
     * @param source 源
     * @param encoding 编码
     * @return MD5
     */
    public static String md5(String source, String encoding) {
        return md5(source, encoding,false);
    }

    /**
     * MD5加密
     * @param source 源
     * @return MD5
     */
    public static String encode(String source) {
        return md5(source, "utf-8");
    }
}
