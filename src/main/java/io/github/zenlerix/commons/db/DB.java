/*
 * Offers static query, write and transaction calls that each look up an IBaseDao and forward their
 * arguments unchanged. Calls taking raw SQL, and the transaction calls, always use the default
 * helper from DBHelper.get(). Calls taking a model class or instance pick a helper by the data
 * source name that the model reports through toDatasourceName. They fall back to the default when
 * that name is null or blank. When no helper is found, query methods return null, the counting
 * methods return 0, and write methods return 0 or do nothing.
 */
package io.github.zenlerix.commons.db;

import io.github.zenlerix.commons.StringUtil;
import io.github.zenlerix.commons.collection.CollectionUtil;
import io.github.zenlerix.commons.db.model.Model;
import io.github.zenlerix.commons.db.model.ObjectModelView;
import io.github.zenlerix.commons.db.support.IBaseDao;

import java.lang.reflect.Method;
import java.sql.SQLException;
import java.util.List;
import java.util.Map;

/**
 * <p>
 * Title: DB.java
 * </p>
 * <p>
 * Description: DB is the static entry point for database access.
 * </p>
 */
public final class DB {
	
	private static IBaseDao getDao() {
		DBHelper helper = DBHelper.get();
		if(helper != null) return helper.getDao();
		return null;
	}
	
	/**
	 * A null or blank name is treated as a request for the default helper, which is how models
	 * without their own data source reach it.
	 */
	private static IBaseDao getDao(String configName) {
		if(StringUtil.isBlank(configName)) return getDao();
		DBHelper helper = getDBHelper(configName);
		if(helper != null) return helper.getDao();
		return null;
	}

	private static DBHelper getDBHelper(String configName) {
		return DBHelper.get(configName);
	}

	/**
	 * The DAO result is cast unchecked to whatever List type the caller assigns it to. A mismatch
	 * therefore surfaces as a ClassCastException at the caller, not here.
	 */
	@SuppressWarnings("rawtypes")
	public static <T extends List> T queryJSONArrayBySql(String sql, List<Object> params) {
		IBaseDao dao = getDao();
		if(dao == null) return null;
		return (T) dao.queryJSONArrayBySql(sql, params);
	}

	public static <T> List<T> queryListBySql(String sql, List<Object> params, Class<T> clazz) {
		IBaseDao dao = getDao();
		if(dao == null) return null;
		return dao.queryListBySql(sql, params, clazz);
	}

	/**
	 * The data source name comes from a fresh instance of clazz. For a class that is not an
	 * ObjectModelView the name is null, and the default DAO is used.
	 */
	public static <T> T get(Class<T> clazz, Object key) {
		String datasource = getDatasource(clazz);
		IBaseDao<T> dao = getDao(datasource);
		if(dao == null) return null;
		return dao.get(clazz, key);
	}

	public static Long sum(Class<? extends ObjectModelView> clazz, String sumField, Map<String, Object> fieldMap) {
		String datasource = getDatasource(clazz);
		IBaseDao dao = getDao(datasource);
		if(dao == null) return null;
		return dao.sum(clazz, sumField, fieldMap);
	}

	public static Double sumDouble(Class<? extends ObjectModelView> clazz, String sumField, Map<String, Object> fieldMap) {
		String datasource = getDatasource(clazz);
		IBaseDao dao = getDao(datasource);
		if(dao == null) return null;
		return dao.sumDouble(clazz, sumField, fieldMap);
	}

	/**
	 * Returns the primitive 0 rather than null when no DAO is available, so a missing helper looks
	 * like a count of zero.
	 */
	public static long count(Class<? extends ObjectModelView> clazz, String sumField, Map<String, Object> fieldMap) {
		String datasource = getDatasource(clazz);
		IBaseDao dao = getDao(datasource);
		if(dao == null) return 0;
		return dao.count(clazz, sumField, fieldMap);
	}

	public static <T> List<T> query(Class<T> clazz, Map<String, Object> fieldMap) {
		String datasource = getDatasource(clazz);
		IBaseDao dao = getDao(datasource);
		if(dao == null) return null;
		return dao.query(clazz, fieldMap);
	}

	public static <T> T queryFirst(Class<T> clazz, Map<String, Object> fieldMap) {
		String datasource = getDatasource(clazz);
		IBaseDao<T> dao = getDao(datasource);
		if(dao == null) return null;
		return dao.queryFirst(clazz, fieldMap);
	}

	public static <T> List<T> query(Class<T> clazz, Map<String, Object> fieldMap, Map<String, String> sortMap) {
		String datasource = getDatasource(clazz);
		IBaseDao dao = getDao(datasource);
		if(dao == null) return null;
		return dao.query(clazz, fieldMap, sortMap);
	}

	public static <T> T queryFirst(Class<T> clazz, Map<String, Object> fieldMap, Map<String, String> sortMap) {
		String datasource = getDatasource(clazz);
		IBaseDao<T> dao = getDao(datasource);
		if(dao == null) return null;
		return dao.queryFirst(clazz, fieldMap, sortMap);
	}

	public static <T> List<T> query(Class<T> clazz, Map<String, Object> fieldMap, Map<String, String> sortMap, int pageIndex, int pageSize) {
		String datasource = getDatasource(clazz);
		IBaseDao dao = getDao(datasource);
		if(dao == null) return null;
		return dao.query(clazz, fieldMap, sortMap, pageIndex, pageSize);
	}

	public static <T> int queryRowNumber(Class<T> clazz, Map<String, Object> fieldMap) {
		String datasource = getDatasource(clazz);
		IBaseDao dao = getDao(datasource);
		if(dao == null) return 0;
		return dao.queryRowNumber(clazz, fieldMap);
	}
	
	public static <T extends Map> T queryFirstJSONObjectBySql(String sql, List<Object> params) {
		IBaseDao dao = getDao();
		if(dao == null) return null;
		return (T) dao.queryFirstJSONObjectBySql(sql, params);
	}

	public static <T> T queryFirstObjectBySql(String sql, List<Object> params, Class<T> clazz) {
		IBaseDao<T> dao = getDao();
		if(dao == null) return null;
		return dao.queryFirstObjectBySql(sql, params, clazz);
	}

	@SuppressWarnings("rawtypes")
	public static <T extends List> T queryJSONArrayBySql(String sql, int pageIndex, int pageSize, List<Object> params) {
		IBaseDao dao = getDao();
		if(dao == null) return null;
		return (T) dao.queryJSONArrayBySql(sql, pageIndex, pageSize, params);
	}

	public static <T> List<T> queryListBySql(String sql, int pageIndex, int pageSize, List<Object> params, Class<T> clazz) {
		IBaseDao dao = getDao();
		if(dao == null) return null;
		return dao.queryListBySql(sql, pageIndex, pageSize, params, clazz);
	}

	public static List<Object[]> queryListBySql(String sql, List<Object> params) {
		IBaseDao dao = getDao();
		if(dao == null) return null;
		return dao.queryListBySql(sql, params);
	}

	public static List<Object[]> queryListBySql(String sql, int pageIndex, int pageSize, List<Object> params) {
		IBaseDao dao = getDao();
		if(dao == null) return null;
		return dao.queryListBySql(sql, pageIndex, pageSize, params);
	}

	public static int queryRowCountBySql(String sql, List<Object> params) {
		IBaseDao dao = getDao();
		if(dao == null) return 0;
		return dao.queryRowCountBySql(sql, params);
	}

	/**
	 * Returns 0 when no DAO is available, while queryIntegerBySql below returns null in that case.
	 */
	public static int queryIntBySql(String sql, List<Object> params) {
		IBaseDao dao = getDao();
		if(dao == null) return 0;
		return dao.queryIntBySql(sql, params);
	}
	
	public static Integer queryIntegerBySql(String sql, List<Object> params) {
		IBaseDao dao = getDao();
		if(dao == null) return null;
		return dao.queryIntegerBySql(sql, params);
	}

	public static Long queryLongBySql(String sql, List<Object> params) {
		IBaseDao dao = getDao();
		if(dao == null) return null;
		return dao.queryLongBySql(sql, params);
	}
	
	public static Double queryDoubleBySql(String sql, List<Object> params) {
		IBaseDao dao = getDao();
		if(dao == null) return null;
		return dao.queryDoubleBySql(sql, params);
	}

	public static Object queryObjectBySql(String sql, List<Object> params) {
		IBaseDao dao = getDao();
		if(dao == null) return null;
		return dao.queryObjectBySql(sql, params);
	}

	/**
	 * Returns 0 without running the statement when no DAO is available, which reads the same as an
	 * update that touched no rows.
	 */
	public static int doUpdate(String sql, List<Object> params) throws SQLException {
		IBaseDao dao = getDao();
		if(dao == null) return 0;
		return dao.doUpdate(sql, params);
	}

	public static int doInsert(String sql, List<Object> params, Model model) throws SQLException {
		IBaseDao dao = getDao();
		if(dao == null) return 0;
		return dao.doInsert(sql, params, model);
	}

	/**
	 * The view must not be null, because its runtime class is read first to choose the data
	 * source.
	 */
	public static void save(ObjectModelView view) throws SQLException {
		String datasource = getDatasource(view.getClass());
		IBaseDao dao = getDao(datasource);
		if(dao == null) return ;
		dao.save(view);
	}
	
	/**
	 * The first element's class alone chooses the data source for the whole list; an empty list
	 * goes to the default DAO.
	 */
	public void saveAllWithBatch(List<? extends ObjectModelView> list) throws SQLException {
		IBaseDao dao = getDao(CollectionUtil.isEmpty(list) ? null : getDatasource(list.get(0).getClass()));
		if(dao == null) return ;
		dao.saveAllWithBatch(list);
	}
	
	/**
	 * Picks the data source by the same first-element rule as saveAllWithBatch.
	 */
	public static void saveAll(List<? extends ObjectModelView> list) throws SQLException {
		IBaseDao dao = getDao(CollectionUtil.isEmpty(list) ? null : getDatasource(list.get(0).getClass()));
		if(dao == null) return ;
		dao.saveAll(list);
	}

	public static void update(ObjectModelView view) throws SQLException {
		String datasource = getDatasource(view.getClass());
		IBaseDao dao = getDao(datasource);
		if(dao == null) return ;
		dao.update(view);
	}

	public static void delete(ObjectModelView view) throws SQLException {
		String datasource = getDatasource(view.getClass());
		IBaseDao dao = getDao(datasource);
		if(dao == null) return ;
		dao.delete(view);
	}

	// 通过反射调用 toDatasourceName 获取模型对应的数据源名
	private static String getDatasource(Class<?> clazz) {
		// Only ObjectModelView types are asked for a name; any other class gets null.
		if(!ObjectModelView.class.isAssignableFrom(clazz)) return null;
		try {
			// Needs an accessible no-argument constructor, and a new instance is created on every
			// call. Any exception from construction, method lookup or invocation becomes null,
			// which sends the caller to the default DAO.
			Object t = clazz.newInstance();
			Method datasourceMethod = clazz.getMethod("toDatasourceName", null);
			if(datasourceMethod == null) return null;
			return (String) datasourceMethod.invoke(t, null);
			
		} catch (Exception e) {
			return null;
		}
	}

	/**
	 * Transactions always go to the default DAO, even when saves through this class resolve to
	 * another data source by model.
	 */
	public static void beginTransaction() throws SQLException {
		IBaseDao dao = getDao();
		if(dao == null) return ;
		dao.beginTransaction();
	}

	/**
	 * The serial key is passed through unchanged to the DAO.
	 */
	public static void beginTransaction(String serialKey) throws SQLException {
		IBaseDao dao = getDao();
		if(dao == null) return ;
		dao.beginTransaction(serialKey);
	}

	public static void commitTransaction() throws SQLException {
		IBaseDao dao = getDao();
		if(dao == null) return ;
		dao.commitTransaction();
	}
	public static void commitTransaction(String serialKey) throws SQLException {
		IBaseDao dao = getDao();
		if(dao == null) return ;
		dao.commitTransaction(serialKey);
	}

}
