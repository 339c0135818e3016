/*
 * Decides emptiness by testing the object's kind in turn: null, character sequence, collection,
 * map, then any array through java.lang.reflect.Array, which also covers primitive arrays such as
 * int[].
 */
package io.github.zenlerix.commons.verify;

import java.lang.reflect.Array;
import java.util.Collection;
import java.util.Map;

/**
 * <p>
 * Title: Empty.java
 * </p>
 * <p>
 * Description: 判断对象是否为空
 * </p>
 */
public final class Empty {

	private Empty() {
	}

	/**
	 * null、空串、空集合、空 Map 或长度为 0 的数组
	 */
	public static boolean isEmpty(Object obj) {
		if (obj == null) {
			return true;
		}
		if (obj instanceof CharSequence) {
			// Only length counts, so "  " is not empty.
			return ((CharSequence) obj).length() == 0;
		}
		if (obj instanceof Collection) {
			return ((Collection<?>) obj).isEmpty();
		}
		if (obj instanceof Map) {
			return ((Map<?, ?>) obj).isEmpty();
		}
		if (obj.getClass().isArray()) {
			return Array.getLength(obj) == 0;
		}
		// Any other non-null object counts as non-empty.
		return false;
	}
}
