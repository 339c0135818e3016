package io.github.zenlerix.commons;

/**
 * <p>
 * Title: Stopwatch.java
 * </p>
 * <p>
 * Description: 创建即开始计时
 * </p>
 */
public class Stopwatch {

	private final long start = System.currentTimeMillis();

	/**
	 * 从开始到现在的毫秒数
	 */
	public long getStartDurationNow() {
		return System.currentTimeMillis() - start;
	}
}
