package io.github.zenlerix.commons;

/**
 * <p>
 * Title: DateStyle.java
 * </p>
 * <p>
 * Description: 日期格式
 * </p>
 */
public enum DateStyle {

	YYYY_MM_DD_HH_MM_SS("yyyy-MM-dd HH:mm:ss"),

	YYYY_MM_DD("yyyy-MM-dd"),

	HH_MM_SS("HH:mm:ss");

	private final String value;

	DateStyle(String value) {
		this.value = value;
	}

	public String getValue() {
		return value;
	}
}
