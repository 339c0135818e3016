/*
 * Static helpers that write values to standard output. The array, date and iterable overloads loop
 * and hand each element to the single-value methods, and some prefix a zero-based index. Dates are
 * printed as yyyy-MM-dd HH:mm:ss, using a new formatter on each call.
 */
package io.github.zenlerix.commons;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Map;

/**
 * <p>
 * Title: Println.java
 * </p>
 * <p>
 * Description: print prinln
 * </p>
 */
public class Println {

	public static void print(Object obj) {
		System.out.print(obj);
	}

	public static void println(Object obj) {
		System.out.println(obj);
	}

	public static void println(Object obj, int number) {
		// For example, obj "a" with number 3 prints "3:  a".
		println(number + ":  " + obj);
	}

	public static void println(Date date) {
		println(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(date));
	}

	public static void println(Date date, int number) {
		println(number + ":  " + new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(date));
	}

	public static void println(Date[] dates) {
		int number = 0;
		for (Date date : dates) {
			println(date, number++);
		}
	}

	public static void println(Object[] arr) {
		for (Object object : arr) {
			println(object);
		}
	}

	public static void println(int[] arr) {
		for (int i : arr) {
			println(i);
		}
	}

	/**
	 * Prints on one line with a trailing comma: {1,2,3} gives "1,2,3," and then a line break.
	 */
	public static void print(int[] arr) {
		for (int i : arr) {
			print(i + ",");
		}
		println("");
	}

	public static void println(Map<?, ?> map) {
		println("map======================");
		// A Collection is Iterable, so this calls println(Iterable), which lists each value on its
		// own line with an index, and the key set is printed the same way.
		println(map.values());
		println("key======================");
		println(map.keySet());
		println("=========================");
	}

	public static void println(Iterable<?> iterable) {
		int number = 0;
		for (Object object : iterable) {
			println(object, number++);
		}
	}
}
