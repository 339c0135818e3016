package io.github.zenlerix.commons.db.model;

import io.github.zenlerix.commons.db.ColumnMetaData;

import java.util.Map;

/**
 * 模型与数据库表的映射定义
 */
public interface ModelView extends View {

	/**
	 * @return 表名
	 */
	String toTableName();

	/**
	 * @return 字段名与列元数据的映射
	 */
	Map<String, ColumnMetaData> toColumnMap();

	/**
	 * @return 序列名
	 */
	String toSequenceName();

	/**
	 * @return 主键字段名
	 */
	String toPrimaryKeyName();

	/**
	 * @return 主键生成方式
	 */
	String toPkIncreaseName();

	/**
	 * @return 主键生成器，没有时为 null
	 */
	IdGenerator toIdGenerator();

	/**
	 * @return 数据源名
	 */
	String toDatasourceName();

	/**
	 * @return 建表语句
	 */
	String toDDL();
}
