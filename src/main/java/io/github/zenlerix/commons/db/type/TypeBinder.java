package io.github.zenlerix.commons.db.type;

/**
 * 数据库值与模型字段类型之间的转换
 *
 * @param <T> 字段类型
 */
public interface TypeBinder<T> {

	/**
	 * 把 JDBC 读出的值转换成字段类型
	 */
	T read(Object jdbcValue);

	/**
	 * @return 建表时该字段类型默认使用的 SQL 类型名
	 */
	String defaultType();
}
