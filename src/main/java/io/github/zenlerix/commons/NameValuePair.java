/*
 * Holds a name and an arbitrary value. Both are set once in the constructor and only read
 * afterwards, and either may be null.
 */
package io.github.zenlerix.commons;

import java.io.Serializable;

/**
 * <p>
 * Title: NameValuePair.java
 * </p>
 * <p>
 * Description: 名称与值
 * </p>
 */
public class NameValuePair implements Serializable {

	private static final long serialVersionUID = 1L;

	private String name;

	private Object value;

	public NameValuePair(String name, Object value) {
		this.name = name;
		this.value = value;
	}

	public String getName() {
		return name;
	}

	public Object getValue() {
		return value;
	}
}
