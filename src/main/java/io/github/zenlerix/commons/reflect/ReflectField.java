package io.github.zenlerix.commons.reflect;

import java.lang.reflect.Field;

/**
 * <p>
 * Title: ReflectField.java
 * </p>
 * <p>
 * Description: 字段的反射工具
 * </p>
 */
public final class ReflectField {

	private ReflectField() {
	}

	public static Field[] getDeclaredFields(Class<?> clazz) {
		return clazz.getDeclaredFields();
	}

	/**
	 * 类本身声明的字段，没有时返回 null
	 */
	public static Field getDeclaredField(Class<?> clazz, String name) {
		try {
			return clazz.getDeclaredField(name);
		} catch (NoSuchFieldException e) {
			return null;
		}
	}
}
