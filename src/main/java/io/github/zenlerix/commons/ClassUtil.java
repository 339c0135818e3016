/*
 * Static helpers that create instances, load classes by name and check type relations. Failures
 * become an unchecked exception or a null result.
 */
package io.github.zenlerix.commons;

import io.github.zenlerix.commons.reflect.ReflectClass;

/**
 * <p>
 * Title: ClassUtil.java
 * </p>
 * <p>
 * Description: 类的加载、实例化与判断
 * </p>
 */
public final class ClassUtil {

	private ClassUtil() {
	}

	/**
	 * 用无参构造方法创建实例
	 */
	@SuppressWarnings("unchecked")
	public static <T> T newInstance(Class<?> clazz) {
		try {
			// Needs a no-argument constructor. The cast to T is unchecked, so a wrong target type
			// fails only at the caller's assignment.
			return (T) clazz.getDeclaredConstructor().newInstance();
		} catch (Exception e) {
			// Lang.wrapThrow unwraps InvocationTargetException, so an exception thrown inside the
			// constructor surfaces as itself.
			throw Lang.wrapThrow(e);
		}
	}

	/**
	 * 按名称加载类，找不到时返回 null
	 */
	public static Class<?> loadClass(String className) {
		try {
			// Uses the thread's context class loader and initialises the class. Only
			// ClassNotFoundException becomes null; errors raised during initialisation still
			// propagate.
			return Class.forName(className, true, Thread.currentThread().getContextClassLoader());
		} catch (ClassNotFoundException e) {
			return null;
		}
	}

	/**
	 * superType 是否为 type 本身或其父类、接口
	 */
	public static boolean isAssignable(Class<?> superType, Class<?> type) {
		if (superType == null || type == null) {
			return false;
		}
		return superType.isAssignableFrom(type);
	}

	/**
	 * 基本类型返回其包装类型，其他原样返回
	 */
	public static Class<?> getNonPrimitiveType(Class<?> clazz) {
		return ReflectClass.getWrapperClass(clazz);
	}

	public static String getClassName(Class<?> clazz) {
		return clazz == null ? null : clazz.getName();
	}
}
