package io.github.zenlerix.commons.collection;

/**
 * <p>
 * Title: ArrayUtil.java
 * </p>
 * <p>
 * Description: 数组工具
 * </p>
 */
public final class ArrayUtil {

	private ArrayUtil() {
	}

	/**
	 * array 中是否含有 values 中的任一元素
	 */
	public static boolean contain(String[] array, String[] values) {
		if (array == null || values == null) {
			return false;
		}
		for (String value : values) {
			if (indexOf(array, value) != -1) {
				return true;
			}
		}
		return false;
	}

	/**
	 * 元素在数组中的下标，不存在或数组为 null 时返回 -1
	 */
	public static int indexOf(String[] array, String value) {
		if (array == null) {
			return -1;
		}
		for (int i = 0; i < array.length; i++) {
			if (value == null ? array[i] == null : value.equals(array[i])) {
				return i;
			}
		}
		return -1;
	}
}
