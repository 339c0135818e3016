package io.github.zenlerix.commons;

/**
 * <p>
 * Title: Convert.java
 * </p>
 * <p>
 * Description: 类型转换
 * </p>
 */
public final class Convert {

	private Convert() {
	}

	public static String toStr(Object value, String defaultValue) {
		if (value == null) {
			return defaultValue;
		}
		return value instanceof String ? (String) value : value.toString();
	}
}
