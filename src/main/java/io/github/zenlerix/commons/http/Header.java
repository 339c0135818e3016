/*
 * Header names whose toString returns the wire name, so callers pass Header.X.toString() straight
 * in as a header key.
 */
package io.github.zenlerix.commons.http;

/**
 * HTTP头名称
 */
public enum Header {

	/** 客户端接受的字符集 */
	CHAESET("Accept-Charset"),
	/** 请求体的类型 */
	CONTENT_TYPE("Content-Type"),
	/** 请求体的长度 */
	CONTENT_LENGTH("Content-Length"),
	/** 连接方式 */
	CONNECTION("Connection");

	private final String value;

	private Header(String value) {
		this.value = value;
	}

	@Override
	public String toString() {
		return value;
	}

}
