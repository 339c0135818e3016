package io.github.zenlerix.commons;

import java.util.List;
import java.util.Map;

/**
 * 
 * @ClassName: MultiValueMap
 * @Description: 一键多值map
 * @param <K>
 * @param <V>
 */
public abstract class MultiValueMap<K, V> implements Map<K, List<V>> {

	/**
	 * 
	 * @Description: 获取第一个值
	 * @param key
	 * @return
	 */
	abstract V getFirst(K key);

	/**
	 * 
	 * @Description: 添加值
	 * @param key
	 * @param value
	 */
	abstract void add(K key, V value);

	/**
	 * 
	 * @Description: 存储值
	 * @param key
	 * @param values
	 */
	abstract void addAll(K key, List<? extends V> values);

	/**
	 * 
	 * @Description: add all
	 * @param values
	 */
	abstract void addAll(MultiValueMap<K, V> values);

	void addIfAbsent(K key, V value) {
		if (!containsKey(key)) {
			add(key, value);
		}
	}

	/**
	 * 
	 * @Description: 设置值
	 * @param key
	 * @param value
	 */
	abstract void set(K key, V value);

	/**
	 * 
	 * @Description: set all
	 * @param values
	 */
	abstract void setAll(Map<K, V> values);

	/**
	 * 
	 * @Description: 转化为单值map
	 */
	abstract Map<K, V> toSingleValueMap();
}
