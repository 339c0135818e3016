/*
 * Maps each supported Java field type to a TypeBinder that converts a JDBC value into that type
 * and reports a default column type name. The registry is filled once in the static block and
 * looked up by boxed field type, so primitive fields share the wrapper's binder. Every binder
 * returns null for null input. Otherwise it applies its converter, which relies on toNumber or
 * toMillis to accept numbers, booleans, strings and date-time values.
 */
package io.github.zenlerix.commons.db.type;

import io.github.zenlerix.commons.ClassUtil;

import java.math.BigDecimal;
import java.sql.Time;
import java.sql.Timestamp;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.LocalTime;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

/**
 * 按字段类型取得 {@link TypeBinder}
 */
public final class TypeBinders {

	/**
	 * Written only in the static initialiser and read afterwards.
	 */
	private static final Map<Class<?>, TypeBinder<?>> BINDERS = new HashMap<Class<?>, TypeBinder<?>>();

	static {
		BINDERS.put(String.class, binder("varchar", v -> v.toString()));
		// intValue truncates fractions and wraps on overflow, e.g. the string "3.9" gives 3.
		BINDERS.put(Integer.class, binder("int", v -> toNumber(v).intValue()));
		BINDERS.put(Long.class, binder("bigint", v -> toNumber(v).longValue()));
		BINDERS.put(Short.class, binder("smallint", v -> toNumber(v).shortValue()));
		BINDERS.put(Byte.class, binder("tinyint", v -> toNumber(v).byteValue()));
		BINDERS.put(Double.class, binder("double", v -> toNumber(v).doubleValue()));
		BINDERS.put(Float.class, binder("float", v -> toNumber(v).floatValue()));
		// Parsed from toString, so a Double 0.1 becomes exactly 0.1 rather than its binary
		// expansion.
		BINDERS.put(BigDecimal.class, binder("decimal(19,2)", v -> new BigDecimal(v.toString())));
		// Booleans pass through. Numbers are true when non-zero after truncation to int, so 0.5
		// gives false. Strings are true for "true" in any case or for "1", so "yes" gives false.
		BINDERS.put(Boolean.class, binder("boolean", v -> v instanceof Boolean ? (Boolean) v
				: v instanceof Number ? toNumber(v).intValue() != 0 : "true".equalsIgnoreCase(v.toString()) || "1".equals(v.toString())));
		BINDERS.put(Date.class, binder("datetime", v -> new Date(toMillis(v))));
		BINDERS.put(Timestamp.class, binder("datetime", v -> new Timestamp(toMillis(v))));
		BINDERS.put(java.sql.Date.class, binder("date", v -> new java.sql.Date(toMillis(v))));
		BINDERS.put(Time.class, binder("time", v -> v instanceof LocalTime ? Time.valueOf((LocalTime) v) : new Time(toMillis(v))));
		BINDERS.put(LocalTime.class, binder("time", v -> v instanceof LocalTime ? (LocalTime) v : ((Time) v).toLocalTime()));
		BINDERS.put(LocalDateTime.class, binder("datetime", v -> v instanceof LocalDateTime ? (LocalDateTime) v
				: new Timestamp(toMillis(v)).toLocalDateTime()));
		BINDERS.put(LocalDate.class, binder("date", v -> v instanceof LocalDate ? (LocalDate) v
				: v instanceof LocalDateTime ? ((LocalDateTime) v).toLocalDate() : new java.sql.Date(toMillis(v)).toLocalDate()));
	}

	private TypeBinders() {
	}

	/**
	 * @param columnTypeName 结果集的列类型名
	 * @param fieldType 字段类型
	 * @return 把该列的值转换成字段类型的 binder，没有时为 null
	 */
	public static TypeBinder<?> getTypeBinder(String columnTypeName, Class<?> fieldType) {
		// columnTypeName is ignored; only the field type picks the binder.
		return getTypeBinder(fieldType);
	}

	public static TypeBinder<?> getTypeBinder(Class<?> fieldType) {
		return BINDERS.get(ClassUtil.getNonPrimitiveType(fieldType));
	}

	private static <T> TypeBinder<T> binder(final String defaultType, final java.util.function.Function<Object, T> reader) {
		return new TypeBinder<T>() {
			@Override
			public T read(Object jdbcValue) {
				return jdbcValue == null ? null : reader.apply(jdbcValue);
			}

			@Override
			public String defaultType() {
				return defaultType;
			}
		};
	}

	/**
	 * Strings are trimmed and parsed as BigDecimal, so " 42 " gives 42 and a non-numeric string
	 * throws NumberFormatException; true and false become 1 and 0.
	 */
	private static Number toNumber(Object value) {
		if (value instanceof Number) {
			return (Number) value;
		}
		if (value instanceof Boolean) {
			return (Boolean) value ? 1 : 0;
		}
		return new BigDecimal(value.toString().trim());
	}

	/**
	 * Numbers are taken as epoch milliseconds, and LocalDateTime and LocalDate use the JVM's
	 * default time zone. Any other value is parsed by Timestamp.valueOf, which needs the
	 * yyyy-mm-dd hh:mm:ss[.f...] form, so a bare date string throws IllegalArgumentException.
	 */
	private static long toMillis(Object value) {
		if (value instanceof Date) {
			return ((Date) value).getTime();
		}
		if (value instanceof LocalDateTime) {
			return Timestamp.valueOf((LocalDateTime) value).getTime();
		}
		if (value instanceof LocalDate) {
			return java.sql.Date.valueOf((LocalDate) value).getTime();
		}
		if (value instanceof Number) {
			return ((Number) value).longValue();
		}
		return Timestamp.valueOf(value.toString()).getTime();
	}
}
