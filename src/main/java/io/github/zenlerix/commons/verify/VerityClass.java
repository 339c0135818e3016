package io.github.zenlerix.commons.verify;

import io.github.zenlerix.commons.reflect.ReflectClass;

import java.math.BigInteger;
import java.sql.Time;
import java.util.Calendar;
import java.util.Date;

/**
 * 验证类型工具
 *
 */
public class VerityClass {

	/**
	 * Static helpers only, so the constructor is private.
	 */
	private VerityClass() {
	}

	/**
	 * 验证类型，只验证具体类型，其他不支持
	 * 
	 * @param type
	 * @param klass
	 * @return
	 * 
	 */
	public static boolean is(Class<?> type, Class<?> klass) {
		// Compares by identity: int.class and Integer.class do not match, and a null type gives
		// false.
		return null != type && klass == type;
	}

	/**
	 * 验证类型，只验证具体类型，其他不支持
	 * 
	 * @param className
	 * @param klass
	 * @return
	 * 
	 */
	public static boolean is(String className, Class<?> klass) {
		// Compares with Class.getName, so nested classes must be written with '$' and arrays in
		// JVM form, such as "[I".
		return klass.getName().equals(className);
	}

	/**
	 * 验证type是否为klass的父类或本身 也支持验证基础类型
	 * 
	 * @param type
	 * @param klass
	 * @return
	 * 
	 */
	public static boolean isOf(Class<?> type, Class<?> klass) {
		// True when klass is type or a subtype of it. A primitive matches only itself, so
		// isOf(int.class, Integer.class) is false.
		return type.isAssignableFrom(klass);
	}

	/**
	 * Prints true, false, true, true: isAssignableFrom holds from a class toward its subclasses
	 * and itself.
	 */
	public static void main(String[] args) {
		System.out.println(Number.class.isAssignableFrom(Integer.class));
		System.out.println(Integer.class.isAssignableFrom(Number.class));
		System.out.println(Number.class.isAssignableFrom(Number.class));
		System.out.println(Integer.class.isAssignableFrom(Integer.class));
	}

	/**
	 * 验证类型 {@link String}
	 * 
	 * @param klass
	 * @return
	 * 
	 */
	public static boolean isString(Class<?> klass) {
		return is(String.class, klass);
	}

	/**
	 * 是否为类似String类型
	 * 
	 * @param klass
	 * @return
	 * 
	 */
	public static boolean isStringLike(Class<?> klass) {
		// Also true for StringBuilder and any other CharSequence implementation.
		return CharSequence.class.isAssignableFrom(klass);
	}

	/**
	 * 验证类型 {@link Character}
	 * 
	 * @param klass
	 * @return
	 * 
	 */
	public static boolean isChar(Class<?> klass) {
		return is(char.class, klass) || is(Character.class, klass);
	}

	/**
	 * 验证类型 {@link Enum}
	 * 
	 * @param klass
	 * @return
	 * 
	 */
	public static boolean isEnum(Class<?> klass) {
		return klass.isEnum();
	}

	/**
	 * 验证类型 {@link Boolean}
	 * 
	 * @param klass
	 * @return
	 * 
	 */
	public static boolean isBoolean(Class<?> klass) {
		return is(boolean.class, klass) || is(Boolean.class, klass);
	}

	/**
	 * 验证类型 {@link Float}
	 * 
	 * @param klass
	 * @return
	 * 
	 */
	public static boolean isFloat(Class<?> klass) {
		return is(float.class, klass) || is(Float.class, klass);
	}

	/**
	 * 验证类型 {@link Double}
	 * 
	 * @param klass
	 * @return
	 * 
	 */
	public static boolean isDouble(Class<?> klass) {
		return is(double.class, klass) || is(Double.class, klass);
	}

	/**
	 * 验证类型 {@link Integer}
	 * 
	 * @param klass
	 * @return
	 * 
	 */
	public static boolean isInt(Class<?> klass) {
		return is(int.class, klass) || is(Integer.class, klass);
	}

	/**
	 * 是否为类整形
	 * 
	 * @param klass
	 * @return
	 * 
	 */
	public static boolean isIntLike(Class<?> klass) {
		// BigInteger must match exactly. char is not counted.
		return isInt(klass) || isLong(klass) || isShort(klass) || isByte(klass) || is(BigInteger.class, klass);
	}

	/**
	 * 是否为类浮点数
	 * 
	 * @param klass
	 * @return
	 */
	public static boolean isDecimal(Class<?> klass) {
		return isFloat(klass) || isDouble(klass);
	}

	/**
	 * 验证类型 {@link Long}
	 * 
	 * @param klass
	 * @return
	 * 
	 */
	public static boolean isLong(Class<?> klass) {
		return is(long.class, klass) || is(Long.class, klass);
	}

	/**
	 * 验证类型 {@link Short}
	 * 
	 * @param klass
	 * @return
	 * 
	 */
	public static boolean isShort(Class<?> klass) {
		return is(short.class, klass) || is(Short.class, klass);
	}

	/**
	 * 验证类型 {@link Byte}
	 * 
	 * @param klass
	 * @return
	 * 
	 */
	public static boolean isByte(Class<?> klass) {
		return is(byte.class, klass) || is(Byte.class, klass);
	}

	/**
	 * 是否为基础数字类型（含包装类）
	 * 
	 * @param klass
	 * @return
	 */
	public static boolean isPrimitiveNumber(Class<?> klass) {
		// Only the six primitive numeric types and their wrappers; BigInteger, BigDecimal and char
		// give false.
		return isInt(klass) || isLong(klass) || isFloat(klass) || isDouble(klass) || isByte(klass) || isShort(klass);
	}

	/**
	 * 是否继承{@link Number}，或为基础数字类型
	 * 
	 * @param klass
	 * @return
	 */
	public static boolean isNumber(Class<?> klass) {
		// Boxed types pass through Number. Among primitives, boolean and char are excluded by
		// name.
		return Number.class.isAssignableFrom(klass)
				|| (klass.isPrimitive() && !(is(boolean.class, klass) || is(char.class, klass)));
	}

	/**
	 * 是否为类时间类型
	 * 
	 * @param klass
	 * @return
	 * 
	 */
	public static boolean isDateTimeLike(Class<?> klass) {
		// java.sql.Date and Time extend java.util.Date, so they also pass the Date test. Calendar
		// subclasses pass the first test.
		return Calendar.class.isAssignableFrom(klass) || Date.class.isAssignableFrom(klass)
				|| java.sql.Date.class.isAssignableFrom(klass) || Time.class.isAssignableFrom(klass);
	}

	/**
	 * 对象是否可转换
	 * 
	 * @param type
	 * @param klass
	 * @return
	 */
	public static boolean isConverter(Class<?> type, Class<?> klass) {
		if ((klass == type) || type.isAssignableFrom(klass)) {
			return true;
		}
		// Any two primitive numeric types count, narrowing included: double to byte gives true.
		if (klass.isPrimitive() && type.isPrimitive() && isPrimitiveNumber(klass) && isPrimitiveNumber(type)) {
			return true;
		}
		// A boxed and primitive pair is matched by comparing what getWrapperClass returns for
		// each. Any exception from it means false.
		try {
			return ReflectClass.getWrapperClass(type) == ReflectClass.getWrapperClass(klass);
		} catch (Exception e) {
			return false;
		}
	}

}
