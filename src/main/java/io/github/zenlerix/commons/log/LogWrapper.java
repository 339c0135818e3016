package io.github.zenlerix.commons.log;

import org.slf4j.Logger;
import org.slf4j.ext.LoggerWrapper;

/**
 * <p>
 * Title: LogWrapper.java
 * </p>
 * <p>
 * Description: 包装 slf4j 的 Logger，所有输出交给被包装的 Logger
 * </p>
 */
public class LogWrapper extends LoggerWrapper {

	public LogWrapper(Logger logger) {
		super(logger, LogWrapper.class.getName());
	}
}
