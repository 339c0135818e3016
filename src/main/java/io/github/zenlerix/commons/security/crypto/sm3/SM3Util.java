package io.github.zenlerix.commons.security.crypto.sm3;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * 实现SM3密码摘要算法，固定输出长度256bit
 *
 */
public class SM3Util {

    /**
     * The class keeps no per-call state in fields, so this one instance serves every call to
     * cipher.
     */
    private static final SM3Util sm3 = new SM3Util();

    /**
     * 是否打印计算过程
     */
    private static final boolean IS_PRINT_PROCESS = false;

    private SM3Util() {
    }

    /**
     * 计算字符串摘要
     * @param src 字符串源
     * @return 摘要
     */
    public static String cipher(String src) {
        return sm3.doCipher(src);
    }

    /**
     * 初始值 IV
     */
    private static final int[] IV = new int[] {0x7380166F, 0x4914B2B9, 0x172442D7,
            0xDA8A0600, 0xA96F30BC, 0x163138AA, 0xE38DEE4D,
            0xB0FB0E4E};

    /**
     * 初始化循环移位的值,压缩函数部分
     */
    private static final int T_LEN = 64;

    private static final int[] T = new int[T_LEN];

    /**
     * 每个字节byte的长度为8位
     */
    private static final int BIT_LEN = 8;

    /**
     * 填充的字节长度
     */
    private static final int PADDING_LEN = 64;

    /**
     * 总的分组数/列，消息扩展部分
     */
    private static final int GROUP_NUM = 132;

    /**
     * B_在 i 的取值在 0~15 时，每组16字
     */
    private static final int FIRST_GROUP_END = 15;

    /**
     * 第二组起始
     */
    private static final int SECOND_GROUP_START = 16;

    /**
     * B_在 i 的取值在 16~67 时，每组52字
     */
    private static final int SECOND_GROUP_END = 67;

    /**
     * 第三组起始
     */
    private static final int THIRD_GROUP_START = 68;

    /**
     * B_在 i 的取值在 68~131 时，每组64字
     */
    private static final int THIRD_GROUP_END = 131;

    /**
     * 每个字的长度为32位
     */
    private static final int BIT_PER_WORD = 32;

    /**
     * 压缩64轮
     */
    private static final int COMPRESSION_TIMES = 64;

    static {
        for (int j = 0; j < T_LEN; j++) {
            if (j < 16) {
                // Both constants are below 0x80000000, so parseInt with radix 16 accepts them; a
                // value with the top bit set would need parseUnsignedInt.
                T[j] = Integer.parseInt("79cc4519", 16);
            } else {
                T[j] = Integer.parseInt("7a879d8a", 16);
            }
        }
    }

    /**
     * 布尔方程
     *<pre>
     * j: 0 -15: FFj(X,Y,Z) = X  Y  Z
     * j: 16-63: FFj(X,Y,Z) = (X^Y)v(X^Z)v(Y^Z)
     *</pre>
     *
     * @param x int word
     * @param y int word
     * @param z int word
     * @param j round
     * @return int word
     */
    private int ff(int x, int y, int z, int j) {
        // Rounds 0-15 use plain XOR; rounds 16-63 use the majority function, where each bit is set
        // when at least two inputs have it.
        return j < 16 ? x ^ y ^ z : (x & y) | (x & z) | (y & z);
    }

    /**
     * 布尔方程
     *<pre>
     * 第一类布尔函数
     * j: 0 -15: GGj(x,y,z) = x^y^z,
     * j: 16-63: GGj(x,y,z) = (x^y)v(~x^z)
     *</pre>
     *
     * @param x int word
     * @param y int word
     * @param z int word
     * @param j round
     * @return int word
     */
    private int gg(int x, int y, int z, int j) {
        // For rounds 16-63 each bit comes from y where x is 1 and from z where x is 0.
        return j < 16 ? x ^ y ^ z : (x & y) | (~x & z);
    }

    /**
     * 置换函数
     * P0(X) = X  f_左(X,9)  f_左( X,17)
     *
     * @param x int word
     * @return int word
     */
    private int p0(int x) {
        return x ^ Integer.rotateLeft(x, 9) ^ Integer.rotateLeft(x, 17);
    }

    /**
     * 另一种置换函数
     * P1(X) = X  f_左( X,15)  f_左(X,23)
     *
     * @param x data
     * @return info
     */
    private int p1( int x) {
        return x ^ Integer.rotateLeft(x, 15) ^ Integer.rotateLeft(x, 23);
    }

    /**
     * 左侧补零
     * @param src sourceString
     * @param length 目标长度
     * @return string
     */
    private String leftSupplementZero(StringBuilder src, int length) {
        while (src.length() < length) {
            src.insert(0, "0");
        }
        return src.toString();
    }

    /**
     * 转二进制数据
     * @param message sourceMessage
     * @return String
     */
    private String getBinaryMessage(String message) {
        StringBuilder stringBuilder = new StringBuilder();
        // The 0xFF mask keeps non-ASCII UTF-8 bytes to eight digits; for example, byte -61 becomes
        // 195, "11000011", not a 32-digit negative form.
        for (byte ch : message.getBytes(java.nio.charset.StandardCharsets.UTF_8)) {
            StringBuilder convert = new StringBuilder(
                    Integer.toBinaryString(ch & 0xFF));
            leftSupplementZero(convert, BIT_LEN);
            // 转二进制
            stringBuilder.append(convert);
        }
        return stringBuilder.toString();
    }

    private Map<String, Object> filling(String message) {
        Map<String, Object> result = new LinkedHashMap<>();
        String binaryMessage = getBinaryMessage(message);
        // l: length (L(m))
        int l = binaryMessage.length();
        // 后面补1
        StringBuilder filledResult = new StringBuilder(binaryMessage + "1");
        // k: (L +1 + k) mod 512 = 448
        int k = (448 - (l + 1) % 512 + 512) % 512;
        result.put("k", k);
        // 分组填充算法
        StringBuilder binaryL = new StringBuilder(Integer.toBinaryString(l));
        while (k > 0) {
            filledResult.append("0");
            k --;
        }

        leftSupplementZero(binaryL, 64);
        filledResult.append(binaryL);
        result.put("l", l);
        result.put("filledResult", filledResult);
        return result;
    }

    private String[] messageExpand(String bi) {
        int[] w = new int[GROUP_NUM];
        // 第一个阶段
        for (int i = 0; i <= FIRST_GROUP_END; i++) {
            // Each 512-bit block becomes sixteen 32-bit words with the first bit most significant.
            // parseUnsignedInt is needed because a word starting with 1 exceeds the signed int
            // range.
            w[i] = Integer.parseUnsignedInt(bi.substring(i * BIT_PER_WORD, i * BIT_PER_WORD + BIT_PER_WORD), 2);
        }
        // 第二个阶段
        for (int j = SECOND_GROUP_START; j <= SECOND_GROUP_END; j++) {
            // Here j - 16 is written as j - SECOND_GROUP_START, so W_j = P1(W_j-16 ^ W_j-9 ^ W_j-3
            // rotated 15) ^ (W_j-13 rotated 7) ^ W_j-6.
            w[j] = p1(w[j - SECOND_GROUP_START] ^ w[j - 9] ^ Integer.rotateLeft(w[j - 3], 15)) ^ Integer.rotateLeft(
                    w[j - 13], 7) ^ w[j - 6];
        }
        // 第三个阶段
        for (int k = THIRD_GROUP_START; k <= THIRD_GROUP_END; k++) {
            // Slot 68 + j holds W_j ^ W_j+4, the second word set used by the compression function.
            w[k] = w[k - THIRD_GROUP_START] ^ w[k - 64];
        }
        String[] result = new String[GROUP_NUM];
        for (int x = 0; x < GROUP_NUM; x++) {
            // toBinaryString already gives 32 digits for negative words; padding only changes
            // non-negative ones, so every string parses back to the same int.
            result[x] = leftSupplementZero(new StringBuilder(Integer.toBinaryString(w[x])), BIT_PER_WORD);
        }
        return result;
    }

    /**
     * 计算 BfIV  VB^(n-1 )
     * @param vi vector
     * @param bi binary
     * @return int array
     */
    private int[] compression(int[] vi, int[] bi) {
        // update abcdefgh
        int a = vi[0];
        int b = vi[1];
        int c = vi[2];
        int d = vi[3];
        int e = vi[4];
        int f = vi[5];
        int g = vi[6];
        int h = vi[7];

        for (int j = 0; j < COMPRESSION_TIMES; j++) {
            // SS1  f_左( f_左(A,12)  E  f_左( T_j ,j),7)
            int ss1 = Integer.rotateLeft(
                    Integer.rotateLeft(a, 12) +
                            e +
                            Integer.rotateLeft(T[j], j), 7);
            // SS2  SS1  f_左(A,12)
            int ss2 = ss1 ^ Integer.rotateLeft(a, 12);
            // TT1  FF_j (A,B,C)  D  SS2  W_j _
            int tt1 = ff(a, b, c, j) +
                    d +
                    ss2 +
                    bi[THIRD_GROUP_START + j];
            // TT2  GG_j (E,F,G)  H  SS1  W_j
            int tt2 = gg(e, f, g, j) +
                    h +
                    ss1 +
                    bi[j];
            // The order matters: each register copies its neighbour's old value before that
            // neighbour is overwritten; reordering would spread the new values within one round.
            d = c;
            c = Integer.rotateLeft(b, 9);
            b = a;
            a = tt1;
            h = g;
            g = Integer.rotateLeft(f, 19);
            f = e;
            e = p0(tt2);
        }
        int[] result = new int[8];
        // The round output is XORed with the input vector, so each block's result depends on all
        // earlier blocks.
        result[0] = a ^ vi[0];
        result[1] = b ^ vi[1];
        result[2] = c ^ vi[2];
        result[3] = d ^ vi[3];
        result[4] = e ^ vi[4];
        result[5] = f ^ vi[5];
        result[6] = g ^ vi[6];
        result[7] = h ^ vi[7];
        return result;
    }

    private String iterativeCompression(Map<String, Object> fillingResult) {
        // l + k + 65 --> raw data length
        int l = (int) fillingResult.get("l");
        int k = (int) fillingResult.get("k");
        // n: group number
        int n = (l + k + 65) / 512;

        // 将填充消息按第 512 i~511 i 位进行分组
        String[] mGroups = new String[n];
        String[][] b = new String[n][GROUP_NUM];

        String filledResult = ((StringBuilder) fillingResult.get("filledResult")).toString();
        for (int i = 0; i < n; i++) {
            mGroups[i] = filledResult.substring(i * 512, i * 512 + 512);


            b[i] = messageExpand(mGroups[i]);
        }

        // iterative compression
        // 迭代归纳/压缩
        int[][] v = new int[n + 1][];
        // 初始值
        v[0] = IV;
        // 子分组消息
        for (int j = 0; j < n; j++) {
            int[] bj = new int[GROUP_NUM];

            for (int x = 0; x < bj.length; x++) {
                bj[x] = Integer.parseUnsignedInt(b[j][x], 2);
            }

            v[j + 1] = compression(v[j], bj);
        }
        StringBuilder result = new StringBuilder();

        for (int y = 0; y < v[n].length; y++) {
            // Each of the eight words becomes eight lowercase hex digits, giving a 64-character
            // digest.
            result.append(leftSupplementZero(new StringBuilder(Integer.toHexString(v[n][y])), 8));
        }
        return result.toString();
    }

    /**
     * The input is encoded as UTF-8; a null src throws NullPointerException at getBytes.
     */
    public String doCipher(String src) {
        Map<String, Object> fillingResult = filling(src);
        return iterativeCompression(fillingResult);
    }
}
