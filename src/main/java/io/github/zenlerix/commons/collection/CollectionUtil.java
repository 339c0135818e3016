/*
 * Null-tolerant emptiness checks for collections and maps. Null counts as empty, and each
 * isNotEmpty form is the exact negation of isEmpty.
 */
package io.github.zenlerix.commons.collection;

import java.util.Collection;
import java.util.Map;

/**
 * <p>
 * Title: CollectionUtil.java
 * </p>
 * <p>
 * Description: 集合工具
 * </p>
 */
public final class CollectionUtil {

	private CollectionUtil() {
	}

	public static boolean isEmpty(Collection<?> collection) {
		return collection == null || collection.isEmpty();
	}

	public static boolean isNotEmpty(Collection<?> collection) {
		return !isEmpty(collection);
	}

	public static boolean isEmpty(Map<?, ?> map) {
		return map == null || map.isEmpty();
	}

	public static boolean isNotEmpty(Map<?, ?> map) {
		return !isEmpty(map);
	}
}
