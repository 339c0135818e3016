package io.github.zenlerix.commons.random;

import java.util.UUID;
import java.util.concurrent.ThreadLocalRandom;

/**
 * <p>
 * Title: RandomUtil.java
 * </p>
 * <p>
 * Description: 随机数工具
 * </p>
 */
public final class RandomUtil {

	private RandomUtil() {
	}

	/**
	 * 去掉横线的 UUID
	 */
	public static String getUUID() {
		return UUID.randomUUID().toString().replace("-", "");
	}

	/**
	 * [min, max) 之间的随机整数
	 */
	public static int randomInt(int min, int max) {
		return ThreadLocalRandom.current().nextInt(min, max);
	}

	/**
	 * 指定长度的随机数字串
	 */
	public static String randomNumbers(int length) {
		StringBuilder sb = new StringBuilder(length);
		for (int i = 0; i < length; i++) {
			sb.append(ThreadLocalRandom.current().nextInt(10));
		}
		return sb.toString();
	}
}
