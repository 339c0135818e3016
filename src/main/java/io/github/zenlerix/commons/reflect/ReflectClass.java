/*
 * Maps each primitive class to its wrapper class and returns every other class, and null,
 * unchanged.
 */
package io.github.zenlerix.commons.reflect;

/**
 * <p>
 * Title: ReflectClass.java
 * </p>
 * <p>
 * Description: 类的反射工具
 * </p>
 */
public final class ReflectClass {

	private ReflectClass() {
	}

	/**
	 * 基本类型返回其包装类型，其他原样返回
	 */
	public static Class<?> getWrapperClass(Class<?> clazz) {
		if (clazz == null || !clazz.isPrimitive()) {
			return clazz;
		}
		if (clazz == int.class) {
			return Integer.class;
		} else if (clazz == long.class) {
			return Long.class;
		} else if (clazz == double.class) {
			return Double.class;
		} else if (clazz == float.class) {
			return Float.class;
		} else if (clazz == boolean.class) {
			return Boolean.class;
		} else if (clazz == short.class) {
			return Short.class;
		} else if (clazz == byte.class) {
			return Byte.class;
		} else if (clazz == char.class) {
			return Character.class;
		}
		// Only void.class can reach this point, since the eight other primitives are handled
		// above, so it maps to Void.
		return Void.class;
	}
}
