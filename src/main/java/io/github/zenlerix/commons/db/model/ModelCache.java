/*
 * Keeps per-class mapping data for model classes in static synchronized maps: table, columns,
 * sequence, primary key, key increment, id generator, data source and per-field reflection
 * metadata. The get...Map accessors expose these maps to code that fills them; this class writes
 * only the metadata map, in push. Each lookup calls load first, which instantiates an
 * ObjectModelView subclass whose columns are not cached yet. The field helpers use the metadata to
 * read and write model fields, converting written values through TypeBinders.
 */
package io.github.zenlerix.commons.db.model;

import io.github.zenlerix.commons.ClassUtil;
import io.github.zenlerix.commons.db.ColumnMetaData;
import io.github.zenlerix.commons.db.type.TypeBinder;
import io.github.zenlerix.commons.db.type.TypeBinders;
import io.github.zenlerix.commons.reflect.ReflectField;
import io.github.zenlerix.commons.reflect.ReflectionMetadata;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 模型类的映射缓存：表名、列、序列、主键、数据源与字段反射信息
 */
public final class ModelCache {

	/**
	 * Keyed by model class. push treats the inner map's keys as Java field names and looks each
	 * one up as a field.
	 */
	private static final Map<Class<?>, Map<String, ColumnMetaData>> COLUMN_MAP = Collections.synchronizedMap(new HashMap<Class<?>, Map<String, ColumnMetaData>>());

	private static final Map<Class<?>, String> TABLE_MAP = Collections.synchronizedMap(new HashMap<Class<?>, String>());

	private static final Map<Class<?>, String> SEQUENCE_MAP = Collections.synchronizedMap(new HashMap<Class<?>, String>());

	private static final Map<Class<?>, String> PRIMARY_KEY_MAP = Collections.synchronizedMap(new HashMap<Class<?>, String>());

	private static final Map<Class<?>, String> PKINCREASE_MAP = Collections.synchronizedMap(new HashMap<Class<?>, String>());

	private static final Map<Class<?>, Class<? extends IdGenerator>> ID_GENERATOR_MAP = Collections.synchronizedMap(new HashMap<Class<?>, Class<? extends IdGenerator>>());

	private static final Map<Class<?>, String> DATASOURCE_MAP = Collections.synchronizedMap(new HashMap<Class<?>, String>());

	/**
	 * Filled only by push, once per class; getMetadata returns null for a class push has not
	 * handled.
	 */
	private static final Map<Class<?>, List<ReflectionMetadata>> METADATA_MAP = Collections.synchronizedMap(new HashMap<Class<?>, List<ReflectionMetadata>>());

	private ModelCache() {
	}

	/**
	 * These accessors return the live synchronized maps, so every caller shares them; iterating
	 * one still needs a lock on that map.
	 */
	public static Map<Class<?>, Map<String, ColumnMetaData>> getColumnMap() {
		return COLUMN_MAP;
	}

	public static Map<Class<?>, String> getTableMap() {
		return TABLE_MAP;
	}

	public static Map<Class<?>, String> getSequenceMap() {
		return SEQUENCE_MAP;
	}

	public static Map<Class<?>, String> getPrimaryKeyMap() {
		return PRIMARY_KEY_MAP;
	}

	public static Map<Class<?>, String> getPkincreaseMap() {
		return PKINCREASE_MAP;
	}

	public static Map<Class<?>, Class<? extends IdGenerator>> getIdGeneratorMap() {
		return ID_GENERATOR_MAP;
	}

	public static Map<Class<?>, String> getDatasourceMap() {
		return DATASOURCE_MAP;
	}

	/**
	 * Asking about an ObjectModelView subclass with no cached columns creates a throwaway instance
	 * first; a class that still has no entry gives null.
	 */
	public static String getTableName(Class<?> clazz) {
		load(clazz);
		return TABLE_MAP.get(clazz);
	}

	public static Map<String, ColumnMetaData> getColumnMetaDataMap(Class<?> clazz) {
		load(clazz);
		return COLUMN_MAP.get(clazz);
	}

	public static String getSequence(Class<?> clazz) {
		load(clazz);
		return SEQUENCE_MAP.get(clazz);
	}

	public static String getPrimaryKey(Class<?> clazz) {
		load(clazz);
		return PRIMARY_KEY_MAP.get(clazz);
	}

	public static String getPkincrease(Class<?> clazz) {
		load(clazz);
		return PKINCREASE_MAP.get(clazz);
	}

	public static String getDatasource(Class<?> clazz) {
		load(clazz);
		return DATASOURCE_MAP.get(clazz);
	}

	/**
	 * 为模型类的每个映射字段建立反射信息
	 */
	public static void push(Class<?> clazz) {
		// Skips classes already handled and classes whose columns are not cached yet, so it must
		// run after the column map for the class is filled. Columns added later are not picked up.
		if (METADATA_MAP.containsKey(clazz) || !COLUMN_MAP.containsKey(clazz)) {
			return;
		}
		List<ReflectionMetadata> list = new ArrayList<ReflectionMetadata>();
		for (String fieldName : COLUMN_MAP.get(clazz).keySet()) {
			// Column keys that match no field below ObjectModelView are left out of the list
			// without error.
			Field field = findField(clazz, fieldName);
			if (field != null) {
				list.add(new ReflectionMetadata(field));
			}
		}
		METADATA_MAP.put(clazz, list);
	}

	public static List<ReflectionMetadata> getMetadata(Class<?> clazz) {
		load(clazz);
		return METADATA_MAP.get(clazz);
	}

	/**
	 * Returns null when fieldName matches no field.
	 */
	public static Field getMetadataField(Class<?> clazz, String fieldName) {
		ReflectionMetadata metadata = getMetadata(clazz, fieldName);
		return metadata == null ? null : metadata.getField();
	}

	public static Object invokeGetter(Class<?> clazz, Object obj, String fieldName) throws IllegalAccessException, InvocationTargetException {
		ReflectionMetadata metadata = getMetadata(clazz, fieldName);
		// A missing field reads as null, indistinguishable from a field holding null.
		return metadata == null ? null : metadata.read(obj);
	}

	/**
	 * 按字段类型转换后写入，如 int、long 写入 Integer、Long 主键
	 */
	public static void invokeSetter(Class<?> clazz, Object obj, String fieldName, Object value) throws IllegalAccessException, InvocationTargetException {
		ReflectionMetadata metadata = getMetadata(clazz, fieldName);
		if (metadata == null) {
			return;
		}
		// The binder is chosen by the field's declared type after boxing, so long and Long fields
		// share the Long binder. For example, an Integer 7 written to a long id becomes 7L first.
		// Fields with no binder, and null values, are written as given.
		TypeBinder<?> binder = TypeBinders.getTypeBinder(metadata.getField().getType());
		metadata.write(obj, binder == null || value == null ? value : binder.read(value));
	}

	/**
	 * Searches the cached list by name first. If that fails, it builds a fresh ReflectionMetadata
	 * for any matching declared field, on every call and without caching it.
	 */
	private static ReflectionMetadata getMetadata(Class<?> clazz, String fieldName) {
		List<ReflectionMetadata> list = getMetadata(clazz);
		if (list != null) {
			for (ReflectionMetadata metadata : list) {
				if (metadata.getField().getName().equals(fieldName)) {
					return metadata;
				}
			}
		}
		Field field = findField(clazz, fieldName);
		return field == null ? null : new ReflectionMetadata(field);
	}

	private static Field findField(Class<?> clazz, String fieldName) {
		// Walks up the hierarchy but stops before ObjectModelView, so fields declared there or
		// above are never found. A nearer declaration shadows a same-named field higher up.
		for (Class<?> c = clazz; c != null && c != ObjectModelView.class; c = c.getSuperclass()) {
			Field field = ReflectField.getDeclaredField(c, fieldName);
			if (field != null) {
				return field;
			}
		}
		return null;
	}

	/**
	 * 模型类还没有实例时，先创建一个以填充缓存
	 */
	private static void load(Class<?> clazz) {
		// Classes outside ObjectModelView are never instantiated and stay uncached. The new
		// instance is discarded, and a class without a no-argument constructor makes newInstance
		// throw.
		if (!COLUMN_MAP.containsKey(clazz) && ObjectModelView.class.isAssignableFrom(clazz)) {
			ClassUtil.newInstance(clazz);
		}
	}
}
