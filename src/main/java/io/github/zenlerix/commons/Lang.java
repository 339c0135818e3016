/*
 * Small language helpers: turning any throwable into a RuntimeException for the caller to throw,
 * and sleeping without a checked interrupt.
 */
package io.github.zenlerix.commons;

import java.lang.reflect.InvocationTargetException;

/**
 * <p>
 * Title: Lang.java
 * </p>
 * <p>
 * Description: 语言层面的小工具
 * </p>
 */
public final class Lang {

	private Lang() {
	}

	/**
	 * 把异常包装成运行时异常，调用者 throw 它
	 */
	public static RuntimeException wrapThrow(Throwable e) {
		// Reflection wraps the real failure in InvocationTargetException, so its cause is reported
		// instead.
		if (e instanceof InvocationTargetException && e.getCause() != null) {
			e = e.getCause();
		}
		if (e instanceof RuntimeException) {
			return (RuntimeException) e;
		}
		return new RuntimeException(e.getMessage(), e);
	}

	public static void sleep(long millis) {
		try {
			Thread.sleep(millis);
		} catch (InterruptedException e) {
			// Restores the interrupt flag that catching cleared, so callers can still see the
			// interruption.
			Thread.currentThread().interrupt();
		}
	}
}
