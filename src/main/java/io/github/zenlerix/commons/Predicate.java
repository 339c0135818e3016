package io.github.zenlerix.commons;

/**
 * 
 * @ClassName: Predicate
 * @Description: 条件方法接口
 * @param <T>
 */
public interface Predicate<T> {

	/**
	 * 
	 * @Description: 调用方法body本身
	 * @param t
	 * @return
	 */
	boolean execute(T t);
}
