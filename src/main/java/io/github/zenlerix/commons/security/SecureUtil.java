package io.github.zenlerix.commons.security;

import io.github.zenlerix.commons.Lang;

import java.security.MessageDigest;
import java.util.Base64;

/**
 * 摘要与编码工具
 */
public final class SecureUtil {

    private SecureUtil() {
    }

    /**
     * MD5 摘要，小写十六进制
     * @param source 源
     * @param encoding 编码
     * @return MD5
     */
    public static String md5(String source, String encoding) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(source.getBytes(encoding));
            StringBuilder sb = new StringBuilder();
            for (byte b : digest) {
                sb.append(String.format("%02x", b & 0xff));
            }
            return sb.toString();
        } catch (Exception e) {
            throw Lang.wrapThrow(e);
        }
    }

    /**
     * Base64 编码
     * @param source 源
     * @param charset 编码
     * @return Base64
     */
    public static String base64(String source, String charset) {
        try {
            return Base64.getEncoder().encodeToString(source.getBytes(charset));
        } catch (Exception e) {
            throw Lang.wrapThrow(e);
        }
    }
}
