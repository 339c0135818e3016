package io.github.zenlerix.commons.counter;

import java.util.Map;

/**
 * 
 * @ClassName: MultiKeyedCounter
 * @Description: 计数器接口
 *
 */
public interface MultiKeyedCounter {
	
	/**
	 * 
	 * @Description: 获取值
	 * @param key
	 * @return
	 */
	long get(String key);

	/**
	 * 
	 * @Description: 获取所有值
	 * @return
	 */
	Map<String, Long> getAll();
	
	/**
	 * 
	 * @Description: 设置值
	 * @param key
	 * @param value
	 * @return
	 */
	long set(String key, long value);

	/**
	 * 
	 * @Description: 设置所有值
	 * @param value
	 * @return
	 */
	Map<String, Long> setAll(long value);
	
	/**
	 * 
	 * @Description: 递增值
	 * @param key
	 * @return
	 */
	long increment(String key);

	
	/**
	 * 
	 * @Description: 递减值
	 * @param key
	 * @return
	 */
	long decrement(String key);
	
	/**
	 * 
	 * @Description: 递增值
	 * @param key
	 * @param incr
	 * @return
	 */
	long increment(String key, long incr);
	
	/**
	 * 
	 * @Description: 削减值
	 * @param key
	 * @param decr
	 * @return
	 */
	long decrement(String key, long decr);
}
