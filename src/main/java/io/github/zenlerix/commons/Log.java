package io.github.zenlerix.commons;

import io.github.zenlerix.commons.log.LogWrapper;

import org.slf4j.LoggerFactory;

/**
 * <p>
 * Title: Log.java
 * </p>
 * <p>
 * Description: 日志入口，返回经 slf4j 输出的日志对象
 * </p>
 */
public final class Log {

	private Log() {
	}

	public static LogWrapper get(Class<?> clazz) {
		return new LogWrapper(LoggerFactory.getLogger(clazz));
	}
}
