/*
 * Checks MD5Util hex output in lowercase and uppercase, and SM3Util against fixed digests.
 */
package io.github.zenlerix.commons.security;

import static org.junit.Assert.assertEquals;

import io.github.zenlerix.commons.security.crypto.sm3.SM3Util;

import org.junit.Test;

public class DigestTest {

    @Test
    public void md5InLowerAndUpperCase() {
        assertEquals("5d41402abc4b2a76b9719d911017c592", MD5Util.encode("hello"));
        // Passing true gives the same digest in uppercase hex.
        assertEquals("5D41402ABC4B2A76B9719D911017C592", MD5Util.md5("hello", "UTF-8", true));
    }

    @Test
    public void sm3MatchesStandardVectors() {
        assertEquals("66c7f0f462eeedd9d1f2d46bdc10e4e24167c4875cf2f7a2297da02b8f4ba8e0", SM3Util.cipher("abc"));
        // 两个分组的标准向量
        assertEquals("debe9ff92275b8a138604889c18e5a4d6fdb70e5387e5765293dcba39c0c5732",
                SM3Util.cipher(new String(new char[16]).replace("\0", "abcd")));
        // 中文按 UTF-8 字节计算
        assertEquals("50bdc8898ad01a10d9a5064878800777e44915b30a75d3306c5a58d35f1cf9e2", SM3Util.cipher("国密"));
    }
}
