package io.github.zenlerix.commons;

/**
 * 
 * @ClassName: Action
 * @Description: 执行函数
 * @param <T>
 */
public interface Action<T> {

	/**
	 * 
	 * @Description: 执行回调方法
	 * @param t
	 */
	void execute(T t);
	
}
