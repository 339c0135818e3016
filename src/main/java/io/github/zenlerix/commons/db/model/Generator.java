package io.github.zenlerix.commons.db.model;

/**
 * 值生成器
 */
public interface Generator {

	/**
	 * @return 生成的值
	 */
	Object gen();
}
