package io.github.zenlerix.commons.cache;

import java.io.Serializable;
import java.util.Iterator;

/**
 * 
 * @ClassName: Cache
 * @Description: 缓存接口
 * @param <K>
 * @param <V>
 */
public interface Cache<K, V> extends Serializable {
	
	/**
	 * 
	 * @Description: get 容量
	 * @return
	 */
	int capacity();
	
	/**
	 * 
	 * @Description: 超时时长
	 * @return
	 */
	long timeout();
	
	/**
	 * 
	 * @Description: 存入缓存，默认超时
	 * @param key
	 * @param object
	 */
	void put(K key, V object);
	
	/**
	 * 
	 * @Description: 存入缓存，自定义超时
	 * @param key
	 * @param object
	 * @param timeout 超时时长
	 */
	void put(K key, V object, long timeout);
	
	/**
	 * 
	 * @Description: 以键获取缓存
	 * @param key
	 * @return
	 */
	V get(K key);
	
	/**
	 * 
	 * @Description: 遍历值
	 * @return
	 */
	Iterator<V> iterator();
	
	/**
	 * 
	 * @Description: 清理超时缓存
	 * @return 返回清理个数
	 */
	int prune();
	
	/**
	 * 
	 * @Description: 缓存是否已满
	 * @return
	 */
	boolean isFull();

	/**
	 * 
	 * @Description: 删除以key缓存对象
	 * @param key
	 */
	void remove(K key);
	
	/**
	 * 
	 * @Description: 清空缓存对象
	 */
	void clear();
	
	/**
	 * 
	 * @Description: 缓存大小
	 * @return
	 */
	int size();
	
	/**
	 * 
	 * @Description: 缓存是否为空
	 * @return
	 */
	boolean isEmpty();

}
