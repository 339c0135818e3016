/*
 * String helpers that treat null as an ordinary input: blank checks, defaults, capitalisation, {}
 * template filling, comma joining, replacing and suffix removal. Each method returns null, a
 * default or the input unchanged rather than throwing on null.
 */
package io.github.zenlerix.commons;

/**
 * <p>
 * Title: StringUtil.java
 * </p>
 * <p>
 * Description: 字符串工具
 * </p>
 */
public final class StringUtil {

	private StringUtil() {
	}

	/**
	 * null、空串或只含空白字符
	 */
	public static boolean isBlank(String str) {
		// trim drops characters up to U+0020, so control characters count as blank but other
		// Unicode spaces do not.
		return str == null || str.trim().isEmpty();
	}

	public static boolean isNotBlank(String str) {
		return !isBlank(str);
	}

	public static boolean isNotEmpty(String str) {
		return str != null && !str.isEmpty();
	}

	/**
	 * 首字母大写
	 */
	public static String capitalize(String str) {
		if (str == null || str.isEmpty()) {
			return str;
		}
		return Character.toUpperCase(str.charAt(0)) + str.substring(1);
	}

	/**
	 * 为空白时返回空串
	 */
	public static String defaultIfBlank(String str) {
		return defaultIfBlank(str, "");
	}

	public static String defaultIfBlank(String str, String defaultStr) {
		return isBlank(str) ? defaultStr : str;
	}

	/**
	 * 依次用参数替换模板中的 {}
	 */
	public static String format(String template, Object... args) {
		// Placeholders are filled left to right; surplus arguments are dropped and unused {} stay
		// as text. For example, format("{}-{}", 1) gives "1-{}".
		if (template == null || args == null) {
			return template;
		}
		StringBuilder sb = new StringBuilder();
		int start = 0;
		for (Object arg : args) {
			int index = template.indexOf("{}", start);
			if (index < 0) {
				break;
			}
			sb.append(template, start, index).append(arg);
			// Skips the two characters of {} so the next search starts after it.
			start = index + 2;
		}
		return sb.append(template.substring(start)).toString();
	}

	/**
	 * 以逗号连接数组元素
	 */
	public static String join(Object[] array) {
		// Elements go through StringBuilder.append(Object), so a null element prints as "null"; an
		// empty array gives "".
		if (array == null) {
			return null;
		}
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < array.length; i++) {
			if (i > 0) {
				sb.append(",");
			}
			sb.append(array[i]);
		}
		return sb.toString();
	}

	public static String replace(String str, String search, String replacement) {
		if (str == null || search == null || replacement == null) {
			return str;
		}
		return str.replace(search, replacement);
	}

	public static String removeSuffix(String str, String suffix) {
		// Removes only one occurrence at the end, e.g. removeSuffix("a.txt.txt", ".txt") gives
		// "a.txt".
		if (str == null || suffix == null || !str.endsWith(suffix)) {
			return str;
		}
		return str.substring(0, str.length() - suffix.length());
	}
}
