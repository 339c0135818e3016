/*
 * Contract for typed model DAOs whose query methods take a model instance as the filter, alongside
 * field names, sort maps and paging.
 */
package io.github.zenlerix.commons.db;

import io.github.zenlerix.commons.Page;
import io.github.zenlerix.commons.PageResult;
import io.github.zenlerix.commons.db.model.ObjectModelView;

import java.io.Serializable;
import java.sql.SQLException;
import java.util.List;
import java.util.Map;

public interface IModelDao<T extends ObjectModelView> extends Serializable {

	T get(Object id);

	T first(T model);
	/**
	 * 统计long型字段 的合计
	 * @param field  指定字段名
	 */
	Long sum(T model,String field);

	/**
	 * 统计double型字段 的合计
	 * @param field 指定字段名
	 */
	Double sumDouble(T model,String field);

	Long count(T model,String field);

	/**
	 * The Page gives the index and size, and the result pairs that page with the rows found.
	 */
	PageResult<T> queryList(Page page, T model, Map<String, String> sortMap);

	List<T> queryAll(T model, Map<String, String> sortMap);

	void save(T model) throws SQLException;

	void update(T model) throws SQLException;

	void update(T model, String fields[]) throws SQLException;

	void delete(T model) throws SQLException;
}
