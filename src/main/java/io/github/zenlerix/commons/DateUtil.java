package io.github.zenlerix.commons;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * <p>
 * Title: DateUtil.java
 * </p>
 * <p>
 * Description: 日期工具
 * </p>
 */
public final class DateUtil {

	private DateUtil() {
	}

	public static String dateToString(Date date, DateStyle dateStyle) {
		if (date == null || dateStyle == null) {
			return null;
		}
		return new SimpleDateFormat(dateStyle.getValue()).format(date);
	}
}
