/*
 * Declares a data-access contract covering queries by raw SQL with positional parameter lists, and
 * queries and aggregates over model classes filtered by field-to-value condition maps with
 * optional sort maps. It also covers stored procedure calls, entity writes, and explicit
 * connection and transaction control. Results come back as lists, maps, typed objects or scalars,
 * and the paged variants take a page index and a page size. Extending Serializable makes every
 * implementation Serializable.
 */
package io.github.zenlerix.commons.db.support;

import io.github.zenlerix.commons.NameValuePair;
import io.github.zenlerix.commons.db.model.Model;
import io.github.zenlerix.commons.db.model.ObjectModelView;

import java.io.Serializable;
import java.sql.Connection;
import java.sql.SQLException;
import java.util.List;
import java.util.Map;

public interface IBaseDao<M> extends Serializable {

	/**
	 * The read methods declare no checked exceptions; the write, connection and transaction
	 * methods declare SQLException, except closeConnection.
	 */
	public <T extends List<?>> T queryJSONArrayBySql(String sql,
			List<Object> params);

	/**
	 * The clazz argument lets the caller choose the concrete List type of the result, which the
	 * overload without it leaves to the implementation.
	 */
	public <T extends List> T queryJSONArrayBySql(String sql,
			List<Object> params, Class<T> clazz);

	public <T> List<T> queryListBySql(String sql, List<Object> params,
			Class<T> clazz);

	public <T> T get(Class<T> clazz, Object id);

	/**
	 * Condition maps have the Map<String, Object> shape that BaseSupport.getConditionFromFieldMap
	 * consumes.
	 */
	public Long sum(Class<? extends ObjectModelView> clazz,
			String field, Map<String, Object> conditions);

	public Double sumDouble(Class<? extends ObjectModelView> clazz,
			String field, Map<String, Object> conditions);

	public long count(Class<? extends ObjectModelView> clazz, String field,
			Map<String, Object> conditions);

	public <T> List<T> query(Class<T> clazz, Map<String, Object> conditions);

	public <T> T queryFirst(Class<T> clazz, Map<String, Object> conditions);

	/**
	 * sortMap has the same Map<String, String> shape that BaseSupport.getSortFromSortMap
	 * validates.
	 */
	public <T> List<T> query(Class<T> clazz, Map<String, Object> conditions,
			Map<String, String> sortMap);

	public <T> T queryFirst(Class<T> clazz, Map<String, Object> conditions,
			Map<String, String> sortMap);

	public <T> List<T> query(Class<T> clazz, Map<String, Object> conditions,
			Map<String, String> sortMap, int pageIndex, int pageSize);

	/**
	 * Deprecated; returns int, while queryTotalRows declares a long result for the same arguments.
	 */
	@Deprecated
	public int queryRowNumber(Class<? extends ObjectModelView> clazz,
			Map<String, Object> conditions);

	public long queryTotalRows(Class<? extends ObjectModelView> clazz,
			Map<String, Object> conditions);

	public <T extends Map<?, ?>> T queryFirstJSONObjectBySql(String sql,
			List<Object> params);

	public <T> T queryFirstObjectBySql(String sql, List<Object> params,
			Class<T> clazz);

	public <T extends List> T queryJSONArrayBySql(String sql, int pageIndex,
			int pageSize, List<Object> params);

	public <T extends List> T queryJSONArrayBySql(String sql, int pageIndex,
			int pageSize, List<Object> params, Class<T> clazz);

	/**
	 * Procedure parameters are NameValuePair lists, the form that BaseSupport's CallableStatement
	 * doParams binds: the name marks in or out, and the value supplies the input or the type
	 * sample.
	 */
	public <T extends List> T queryJSONArrayByProcedure(String procedure,
			List<NameValuePair> params);

	public <T extends List> T queryJSONArrayByProcedure(String procedure,
			List<NameValuePair> params, Class<T> clazz);

	public <T> List<T> queryListBySql(String sql, int pageIndex, int pageSize,
			List<Object> params, Class<T> clazz);

	public List<Object[]> queryListBySql(String sql, List<Object> params);

	public List<Object[]> queryListBySql(String sql, int pageIndex, int pageSize,
			List<Object> params);

	@Deprecated
	public int queryRowCountBySql(String sql, List<Object> params);

	public long queryTotalRowsBySql(String sql, List<Object> params);

	/**
	 * Returns a primitive int, unlike queryIntegerBySql, whose Integer result can carry null.
	 */
	public int queryIntBySql(String sql, List<Object> params);

	public Integer queryIntegerBySql(String sql,
			List<Object> params);

	public Long queryLongBySql(String sql, List<Object> params);

	public Double queryDoubleBySql(String sql, List<Object> params);

	public Object queryObjectBySql(String sql, List<Object> params);

	public int doUpdate(String sql, List<Object> params) throws SQLException;

	public int doInsert(String sql, List<Object> params, Model m)
			throws SQLException;

	public void save(ObjectModelView entity) throws SQLException;

	public void saveAllWithBatch(List<? extends ObjectModelView> entities)
			throws SQLException;

	public void saveAll(List<? extends ObjectModelView> entities) throws SQLException;

	public void update(ObjectModelView entity) throws SQLException;

	public void update(ObjectModelView entity, String[] fields)
			throws SQLException;

	public void delete(ObjectModelView entity) throws SQLException;

	/**
	 * Takes the auto-commit flag explicitly, unlike BaseSupport.getConnection, which copies it
	 * from the data source.
	 */
	public Connection getConnection(boolean autoCommit) throws SQLException;

	public void beginTransaction() throws SQLException;

	/**
	 * Begin, commit and rollback each come in a no-argument form and a form that takes a serialKey
	 * string.
	 */
	public void beginTransaction(String serialKey) throws SQLException;

	public void commitTransaction() throws SQLException;

	public void commitTransaction(String serialKey) throws SQLException;

	public void rollbackTransaction() throws SQLException;

	public void rollbackTransaction(String serialKey) throws SQLException;

	public void closeConnection(Connection connection);
}
