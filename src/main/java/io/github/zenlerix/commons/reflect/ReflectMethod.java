/*
 * Looks up methods by reflection and returns null instead of throwing when none fits; getMethod
 * picks a public method whose name and parameter count match and whose parameter types accept the
 * sample arguments one by one.
 */
package io.github.zenlerix.commons.reflect;

import java.lang.reflect.Method;

/**
 * <p>
 * Title: ReflectMethod.java
 * </p>
 * <p>
 * Description: 方法的反射工具
 * </p>
 */
public final class ReflectMethod {

	private ReflectMethod() {
	}

	/**
	 * 类本身声明的方法，没有时返回 null
	 */
	public static Method getDeclaredMethod(Class<?> clazz, String name, Class<?>... parameterTypes) {
		try {
			return clazz.getDeclaredMethod(name, parameterTypes);
		} catch (NoSuchMethodException e) {
			return null;
		}
	}

	/**
	 * 按参数样例找到能接受这些参数的公有方法，基本类型参数按其包装类型匹配，没有时返回 null
	 */
	public static Method getMethod(Class<?> clazz, String name, Object... sampleArgs) {
		int count = sampleArgs == null ? 0 : sampleArgs.length;
		for (Method method : clazz.getMethods()) {
			Class<?>[] types = method.getParameterTypes();
			if (!method.getName().equals(name) || types.length != count) {
				continue;
			}
			boolean match = true;
			for (int i = 0; i < count && match; i++) {
				// A null sample fits only a non-primitive parameter, since a primitive cannot hold
				// null; a non-null sample must be an instance of the type returned by
				// ReflectClass.getWrapperClass.
				match = sampleArgs[i] == null ? !types[i].isPrimitive()
						: ReflectClass.getWrapperClass(types[i]).isInstance(sampleArgs[i]);
			}
			if (match) {
				// The first match in getMethods order wins, and that order is unspecified.
				return method;
			}
		}
		return null;
	}
}
