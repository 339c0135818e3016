/*
 * Wraps one Field and makes it accessible once in the constructor, so later read and write calls
 * can get and set even private fields.
 */
package io.github.zenlerix.commons.reflect;

import java.lang.reflect.Field;

/**
 * <p>
 * Title: ReflectionMetadata.java
 * </p>
 * <p>
 * Description: 一个映射字段的反射信息
 * </p>
 */
public class ReflectionMetadata {

	private final Field field;

	public ReflectionMetadata(Field field) {
		field.setAccessible(true);
		this.field = field;
	}

	public Field getField() {
		return field;
	}

	public Object read(Object obj) throws IllegalAccessException {
		return field.get(obj);
	}

	public void write(Object obj, Object value) throws IllegalAccessException {
		field.set(obj, value);
	}
}
