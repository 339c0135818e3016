package io.github.zenlerix.commons.http;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * HTTP请求和响应的公共部分
 *
 * @param <T>
 *            子类类型，方便链式调用
 */
public abstract class HttpBase<T> implements Serializable {

	private static final long serialVersionUID = 1786314862373420135L;

	/** 头信息 */
	protected Map<String, List<String>> headers = new HashMap<String, List<String>>();
	/** 编码 */
	protected String charset = "UTF-8";
	/** 请求体内容 */
	protected String body;

	/**
	 * 设置一个头信息
	 * 
	 * @param name
	 *            头名
	 * @param value
	 *            头值
	 * @param override
	 *            是否覆盖已有的同名头
	 * @return this
	 */
	@SuppressWarnings("unchecked")
	public T header(String name, String value, boolean override) {
		List<String> values = headers.get(name);
		if (override || values == null) {
			values = new ArrayList<String>();
			headers.put(name, values);
		}
		values.add(value);
		return (T) this;
	}

	/**
	 * 设置Content-Type请求头
	 * 
	 * @param contentType
	 *            类型，如application/json
	 * @return this
	 */
	public T contentType(String contentType) {
		return header(Header.CONTENT_TYPE.toString(), contentType, true);
	}

	/**
	 * 设置Content-Length请求头
	 * 
	 * @param value
	 *            长度
	 * @return this
	 */
	public T contentLength(int value) {
		return header(Header.CONTENT_LENGTH.toString(), String.valueOf(value), true);
	}

}
