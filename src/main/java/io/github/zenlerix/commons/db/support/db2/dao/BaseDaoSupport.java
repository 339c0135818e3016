/*
 * Runs JDBC queries and updates for one SQL dialect and maps the results into JSON-style row maps,
 * beans filled through setters, model objects filled through cached field metadata, or raw
 * Object[] rows. Each SQL-level method prepares a statement, binds parameters through doParams,
 * reads the rows and releases the statement and connection in finally. Model-level methods such as
 * get, query, sum, count, save, update and delete build SQL text from ModelCache or view column
 * metadata, then hand it to the SQL-level methods. Paged variants wrap the caller's SQL in a
 * rownumber() over() subquery filtered to one row range. The methods share per-thread connection
 * and transaction state through three ThreadLocals, so work done between beginTransaction and
 * commit or rollback on one thread reuses a single connection.
 */
package io.github.zenlerix.commons.db.support.db2.dao;

import io.github.zenlerix.commons.DateStyle;
import io.github.zenlerix.commons.DateUtil;
import io.github.zenlerix.commons.Log;
import io.github.zenlerix.commons.NameValuePair;
import io.github.zenlerix.commons.StringUtil;
import io.github.zenlerix.commons.collection.ArrayUtil;
import io.github.zenlerix.commons.collection.CollectionUtil;
import io.github.zenlerix.commons.db.ColumnMetaData;
import io.github.zenlerix.commons.db.DBType;
import io.github.zenlerix.commons.db.datasource.SpringDataSource;
import io.github.zenlerix.commons.db.model.IdGenerator;
import io.github.zenlerix.commons.db.model.Model;
import io.github.zenlerix.commons.db.model.ModelCache;
import io.github.zenlerix.commons.db.model.ObjectModelView;
import io.github.zenlerix.commons.db.support.BaseSupport;
import io.github.zenlerix.commons.db.support.IBaseDao;
import io.github.zenlerix.commons.db.type.TypeBinder;
import io.github.zenlerix.commons.db.type.TypeBinders;
import io.github.zenlerix.commons.json.JSON;
import io.github.zenlerix.commons.log.LogWrapper;
import io.github.zenlerix.commons.random.RandomUtil;
import io.github.zenlerix.commons.reflect.ReflectField;
import io.github.zenlerix.commons.reflect.ReflectMethod;
import io.github.zenlerix.commons.reflect.ReflectionMetadata;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.Date;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Statement;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.LocalTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;

import org.springframework.stereotype.Component;

/**
 * <p>
 * BaseDaoSupport.java 定义了数据库一些基础操作的规范
 * </p>
 *
 */
@Component("db2")
public class BaseDaoSupport<M> extends BaseSupport implements IBaseDao<M> {

	private static final long serialVersionUID = 4090412871723497570L;
	private final static LogWrapper LOGGER = Log.get(BaseDaoSupport.class);
	public final static int FAILED_STATE = 0;
	public final static int SUCCESS_STATE = 1;
	/**
	 * Property name assumed to be the primary key when a model reports none; getColumnFromMap also
	 * returns it verbatim as the column name when the column map has no entry for it.
	 */
	public static final String DEFAULT_PRIMARY_KEY="id";
	/**
	 * Non-null only between beginTransaction and the matching commit or rollback on the same
	 * thread. While it is set, closeConnection keeps the connection open and getConnection stops
	 * asking a SpringDataSource for a new one.
	 */
	private final ThreadLocal<Integer> TX_ISOLATION = new ThreadLocal<Integer>();
	/**
	 * Connection bound to the current thread. getConnection stores it here and closeConnection
	 * removes it when no transaction is open. The ThreadLocals are instance fields, so this state
	 * is kept per bean and per thread.
	 */
	private final ThreadLocal<Connection> CONN_LOCAL = new ThreadLocal<Connection>();
	/**
	 * Key of the keyed transaction that owns this thread. While it is set, the keyless commit and
	 * rollback return at once, and the keyed ones act only when given the same key.
	 */
	private final ThreadLocal<String> TRANSACTION_SERIAL_KEY_LOCAL = new ThreadLocal<String>();
	
	/* (non-Javadoc)
	 * @see io.github.zenlerix.commons.db.support.BaseSupport#getDBType()
	 */
	public DBType getDBType() {
		// The paging wrapper (rownumber() over()) and the sequence fetch (VALUES NEXTVAL FOR)
		// built below use this dialect's syntax.
		return DBType.DB2;
	}

	/* (non-Javadoc)
	 * @see io.github.zenlerix.commons.db.support.IBaseDao#queryJSONArrayBySql(java.lang.String, java.util.List)
	 */
	@SuppressWarnings("unchecked")
	public <T extends List<?>> T queryJSONArrayBySql(String sql, final List<Object> params) {
		// Reads this overload's own return type through reflection. After erasure that type is
		// List, and it is passed on as the class JSON.newJSONstance should instantiate, so callers
		// get the default container without naming one.
		Method method = ReflectMethod.getDeclaredMethod(BaseDaoSupport.class, "queryJSONArrayBySql", String.class, List.class);
		Class<T> clazz = (Class<T>) method.getReturnType();
		return this.queryJSONArrayBySql(sql, params, clazz);
	}

	/* (non-Javadoc)
	 * @see io.github.zenlerix.commons.db.support.IBaseDao#queryJSONArrayBySql(java.lang.String, java.util.List, java.lang.Class)
	 */
	public <T extends List> T queryJSONArrayBySql(String sql, final List<Object> params, Class<T> clazz) {
		// The two timestamps bracket the whole call, including connection acquisition and cleanup,
		// and their difference is logged at debug level at the end.
		long startTimestamp = System.currentTimeMillis();
		LOGGER.debug("############# Start time of execution:{}. #############", startTimestamp);

		// The container is created before the query runs, so a query with no rows returns an empty
		// container; only a caught SQLException makes the result null.
		T arr = JSON.newJSONstance(clazz);

		PreparedStatement ps = null;
		ResultSet rs = null;
		Connection connection = null;
		try {
			// getConnection(true) reuses the thread's transaction connection when one is pinned,
			// and otherwise obtains a new one. closeConnection in the finally block gives it back
			// only when no transaction is active.
			connection = this.getConnection(true);
			LOGGER.debug("############# SQL:{}", sql);

			ps = connection.prepareStatement(sql);
			this.doParams(ps, params);
			rs = ps.executeQuery();
			ResultSetMetaData rsmd = rs.getMetaData();

			// Column labels are read once from the metadata into an array. JDBC column indexes
			// start at 1, hence i + 1.
			int columnLength = rsmd.getColumnCount();
			String[] columnNames = new String[columnLength];
			for (int i = 0; i < columnLength; i++) {
				columnNames[i] = rsmd.getColumnName(i + 1);
			}
			Map<String, Object> objMap = null;
			String columnname = "";
			Object val = null;
			Date date = null;
			while (rs.next()) {
				// Each row gets a new map. Columns whose value is SQL NULL are left out of the map
				// entirely rather than stored with a null value.
				objMap = new HashMap<String, Object>(columnLength);
				for (int i = 0; i < columnLength; i++) {
					columnname = columnNames[i];
					val = rs.getObject(columnname);
					if (val != null) {
						// Temporal values are stored as strings. java.sql.Timestamp, Date and Time
						// go through DateUtil with date-time, date and time styles, and a
						// Timestamp is first copied into a java.sql.Date through its epoch millis.
						// java.time values use the patterns yyyy-MM-dd HH:mm:ss, yyyy-MM-dd and
						// HH:mm:ss.
						if (val instanceof java.sql.Timestamp) {
							date = new Date(((java.sql.Timestamp) val).getTime());
							// Map keys are lower-cased column labels, so a column reported as
							// USER_NAME is stored under user_name.
							objMap.put(columnname.toLowerCase(), DateUtil.dateToString(date, DateStyle.YYYY_MM_DD_HH_MM_SS));
						} else if (val instanceof java.sql.Date) {
							objMap.put(columnname.toLowerCase(), DateUtil.dateToString((java.sql.Date) val, DateStyle.YYYY_MM_DD));
						} else if (val instanceof java.sql.Time) {
							objMap.put(columnname.toLowerCase(), DateUtil.dateToString((java.sql.Time) val, DateStyle.HH_MM_SS));
						} else if (val instanceof LocalDateTime) {
							LocalDateTime ldt = (LocalDateTime) val;
							objMap.put(columnname.toLowerCase(), ldt.format(DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss")));
						} else if (val instanceof LocalDate) {
							LocalDate ld = (LocalDate) val;
							objMap.put(columnname.toLowerCase(), ld.format(DateTimeFormatter.ofPattern("yyyy-MM-dd")));
						} else if (val instanceof LocalTime) {
							LocalTime lt = (LocalTime) val;
							objMap.put(columnname.toLowerCase(), lt.format(DateTimeFormatter.ofPattern("HH:mm:ss")));
						} else {
							objMap.put(columnname.toLowerCase(), val);
						}
					}
				}
				arr.add(objMap);
			}
		} catch (SQLException e) {
			// Only SQLException is caught here. It is logged with its code and state, and the
			// method returns null, so callers must tell null (failure) apart from an empty list
			// (no rows). Other exceptions propagate after the finally block has released the
			// resources.
			LOGGER.error("errorCode:" + e.getErrorCode() + ", SQLState:" + e.getSQLState() + ", errorMsg:" + e.getMessage());
			arr = null;
		} finally {
			// The result set and the statement are closed in reverse order of opening, and close
			// errors are swallowed, before the connection is handed back.
			if (rs != null) {
				try {
					rs.close();
				} catch (SQLException e) {
				}
			}
			if (ps != null) {
				try {
					ps.close();
				} catch (SQLException e) {
				}
			}
			this.closeConnection(connection);
		}

		long endTimestamp = System.currentTimeMillis();
		LOGGER.debug("############# End time of execution:{}, use {} ms. #############", endTimestamp, (endTimestamp - startTimestamp));
		return arr;
	}

	/* (non-Javadoc)
	 * @see io.github.zenlerix.commons.db.support.IBaseDao#queryListBySql(java.lang.String, java.util.List, java.lang.Class)
	 */
	public <T> List<T> queryListBySql(String sql, final List<Object> params, Class<T> clazz) {
		// 判断clazz是否class包含关系
		if (ObjectModelView.class.isAssignableFrom(clazz)) {
			// Model classes go to the metadata-driven mapper. Any other class is filled through
			// public single-argument setters found by name.
			return queryModelListBySql(sql, params, (Class<? extends ObjectModelView>) clazz);
		}

		long startTimestamp = System.currentTimeMillis();
		LOGGER.debug("############# Start time of execution:{}. #############", startTimestamp);

		List<T> list = new ArrayList<T>();
		// getMethods lists public methods, inherited ones included, so setters declared on a
		// superclass are matched as well.
		Method[] ms = clazz.getMethods();

		PreparedStatement ps = null;
		ResultSet rs = null;
		Connection connection = null;
		String columnname = "";
		try {
			connection = this.getConnection(true);
			LOGGER.debug("############# SQL:{}", sql);

			ps = connection.prepareStatement(sql);
			this.doParams(ps, params);
			rs = ps.executeQuery();

			ResultSetMetaData rsmd = rs.getMetaData();
			int columnLength = rsmd.getColumnCount();
			String[] columnnames = new String[columnLength];
			// Maps each column label to the database type name. On the first row,
			// TypeBinders.getTypeBinder combines that name with the setter's parameter type to
			// choose a converter.
			Map<String, String> types = new HashMap<String, String>();
			for (int i = 0; i < columnLength; i++) {
				columnnames[i] = rsmd.getColumnName(i + 1);
				types.put(columnnames[i], rsmd.getColumnTypeName(i + 1));
			}
			// Per-column caches filled only while the first row is read and reused for every later
			// row, so the setter search and binder lookup run once per column instead of once per
			// cell.
			Map<String, Method> refMethodMap = new HashMap<String, Method>();
			Map<String, Class<?>> refMethodParamTypeMap = new HashMap<String, Class<?>>();
			Map<String, TypeBinder<?>> refTypeBinderMap = new HashMap<String, TypeBinder<?>>();

			T t = null;
			boolean isFirstRow = true;
			String columnSetter = null;
			Class<?>[] paramTypes = null;
			Method columnMethod = null;
			Class<?> columnClass = null;
			String columnType = null;
			TypeBinder<?> binder = null;
			Object columnObjectVal = null;
			while (rs.next()) {
				// clazz needs an accessible no-argument constructor. If instantiation fails, the
				// generic handler below catches the failure and the method returns null.
				t = clazz.newInstance();
				for (int i = 0; i < columnLength; i++) {
					columnname = columnnames[i];

					if (isFirstRow) {
						// The setter name is "set" plus the capitalized column label, compared
						// ignoring case. A column CREATE_TIME therefore matches setCreate_time but
						// not setCreateTime. The first public method with a matching name and
						// exactly one parameter wins.
						columnSetter = "set" + StringUtil.capitalize(columnname);

						for (Method m : ms) {
							if (m.getName().equalsIgnoreCase(columnSetter)) {
								paramTypes = m.getParameterTypes();
								if (paramTypes != null && paramTypes.length == 1) {
									m.setAccessible(true);
									refMethodMap.put(columnname, m);
									refMethodParamTypeMap.put(columnname, paramTypes[0]);
									break;
								}
							}
						}
					}
					columnMethod = refMethodMap.get(columnname);
					if (columnMethod != null) {
						columnClass = refMethodParamTypeMap.get(columnname);
						if (columnClass != null) {
							columnType = types.get(columnname);
							if (isFirstRow) {
								// The binder is looked up only on the first row. A column with no
								// binder passes the raw JDBC object straight to the setter, which
								// must then accept that type.
								binder = TypeBinders.getTypeBinder(columnType, columnClass);
								if (binder != null) {
									refTypeBinderMap.put(columnname, binder);
								}
							}
							// A NULL cell skips the setter, so the property keeps whatever the
							// constructor gave it. A non-null value is converted by binder.read
							// when a binder exists.
							columnObjectVal = rs.getObject(columnname);
							if (columnObjectVal != null) {
								binder = refTypeBinderMap.get(columnname);
								if (binder != null) {
									columnMethod.invoke(t, binder.read(columnObjectVal));
								} else {
									columnMethod.invoke(t, columnObjectVal);
								}
							}
						}
					}
				}
				list.add(t);
				// Cleared after the first row, so the caches are frozen. A column that got no
				// setter on row one is skipped for the rest of the result.
				isFirstRow = false;
			}
		} catch (SQLException e) {
			LOGGER.error("errorCode:" + e.getErrorCode() + ", SQLState:" + e.getSQLState() + ", errorMsg:" + e.getMessage());
			list = null;
		} catch (Exception e) {
			// Reflection, conversion and instantiation failures are logged together with the
			// column being processed at that moment, and the whole result becomes null.
			LOGGER.error("columnname:" + columnname + ", errorMsg:" + e.getMessage(), e);
			list = null;
		} finally {
			if (rs != null) {
				try {
					rs.close();
				} catch (SQLException e) {
				}
			}
			if (ps != null) {
				try {
					ps.close();
				} catch (SQLException e) {
				}
			}
			this.closeConnection(connection);
		}
		long endTimestamp = System.currentTimeMillis();
		LOGGER.debug("############# End time of execution:{}, use {} ms. #############", endTimestamp, (endTimestamp - startTimestamp));
		return list;
	}

	/**
	 * 查询结果映射为 ObjectModelView 子类的列表
	 */
	public <T> List<T> queryModelListBySql(String sql, final List<Object> params, Class<? extends ObjectModelView> clazz) {
		long startTimestamp = System.currentTimeMillis();

		// ModelCache supplies the field metadata for the class. If there is none, the method
		// returns null before it touches the database.
		List<ReflectionMetadata> metadataList = ModelCache.getMetadata(clazz);
		if (CollectionUtil.isEmpty(metadataList)) {
			return null;
		}

		LOGGER.debug("############# Start time of execution:{}. #############", startTimestamp);

		List<T> list = new ArrayList<T>();

		PreparedStatement ps = null;
		ResultSet rs = null;
		Connection connection = null;
		String columnname = "";
		try {
			connection = this.getConnection(true);
			LOGGER.debug("############# SQL:{}", sql);

			ps = connection.prepareStatement(sql);
			this.doParams(ps, params);
			rs = ps.executeQuery();

			ResultSetMetaData rsmd = rs.getMetaData();
			int columnLength = rsmd.getColumnCount();
			String[] columnnames = new String[columnLength];
			Map<String, String> types = new HashMap<String, String>();
			for (int i = 0; i < columnLength; i++) {
				columnnames[i] = rsmd.getColumnName(i + 1);
				types.put(columnnames[i], rsmd.getColumnTypeName(i + 1));
			}
			Map<String, ReflectionMetadata> refMetadataMap = new HashMap<String, ReflectionMetadata>();
			Map<String, TypeBinder<?>> refTypeBinderMap = new HashMap<String, TypeBinder<?>>();

			ObjectModelView t = null;
			boolean isFirstRow = true;
			ReflectionMetadata columnMeta = null;
			String columnType = null;
			TypeBinder<?> binder = null;
			Object columnObjectVal = null;
			while (rs.next()) {
				t = clazz.newInstance();
				for (int i = 0; i < columnLength; i++) {
					columnname = columnnames[i];
					if (isFirstRow) {
						for (ReflectionMetadata meta : metadataList) {
							// Columns match fields by name ignoring case, so USERNAME fills a
							// field userName, but USER_NAME does not match it. The first matching
							// metadata entry is cached for every later row.
							if (meta.getField().getName().equalsIgnoreCase(columnname)) {
								refMetadataMap.put(columnname, meta);
								break;
							}
						}
					}
					columnMeta = refMetadataMap.get(columnname);
					if (columnMeta != null) {
						columnType = types.get(columnname);
						if (isFirstRow) {
							// The binder is chosen from the database type name and the field's
							// declared type. Without one, the raw JDBC value is written into the
							// field as it is.
							binder = TypeBinders.getTypeBinder(columnType, columnMeta.getField().getType());
							if (binder != null) {
								refTypeBinderMap.put(columnname, binder);
							}
						}

						columnObjectVal = rs.getObject(columnname);
						if (columnObjectVal != null) {
							binder = refTypeBinderMap.get(columnname);
							if (binder != null) {
								// ReflectionMetadata.write stores the converted value into the
								// matching field of the new instance.
								columnMeta.write(t, binder.read(columnObjectVal));
							} else {
								columnMeta.write(t, columnObjectVal);
							}
						}
					}
				}
				list.add((T) t);
				isFirstRow = false;
			}
		} catch (SQLException e) {
			LOGGER.error("errorCode:" + e.getErrorCode() + ", SQLState:" + e.getSQLState() + ", errorMsg:" + e.getMessage());
			list = null;
		} catch (Exception e) {
			LOGGER.error("columnname:" + columnname + ", errorMsg:" + e.getMessage(), e);
			list = null;
		} finally {
			if (rs != null) {
				try {
					rs.close();
				} catch (SQLException e) {
				}
			}
			if (ps != null) {
				try {
					ps.close();
				} catch (SQLException e) {
				}
			}
			this.closeConnection(connection);
		}
		long endTimestamp = System.currentTimeMillis();
		LOGGER.debug("############# End time of execution:{}, use {} ms. #############", endTimestamp, (endTimestamp - startTimestamp));
		return (List<T>) list;
	}

	/* (non-Javadoc)
	 * @see io.github.zenlerix.commons.db.support.IBaseDao#get(java.lang.Class, java.lang.Object)
	 */
	public <T> T get(Class<T> clazz, Object key) {
		// A null key returns null without running a query.
		if (key == null) {
			return null;
		}
		// getGenericSuperclass is null for Object, interfaces, primitives and void, so such
		// classes return null at once.
		if (clazz.getGenericSuperclass() == null) {
			return null;
		}
		try {
			// 判断clazz是否class包含关系
			if (!ObjectModelView.class.isAssignableFrom(clazz)) {
				return null;
			}

			Class<? extends ObjectModelView> cls = (Class<? extends ObjectModelView>) clazz;
			String tableName = ModelCache.getTableName(cls);
			if (tableName == null) {
				return null;
			}

			Map<String, ColumnMetaData> columnMap = ModelCache.getColumnMetaDataMap(cls);
			if (columnMap == null) {
				return null;
			}

			// Falls back to the property name id when the model declares no primary key.
			String primaryKey = ModelCache.getPrimaryKey(cls);
			if (primaryKey == null) {
				primaryKey = DEFAULT_PRIMARY_KEY;
			}
			// Resolves the key property to its column. When the map lacks the key and the key is
			// id, the literal column id is used.
			String primaryColumn = this.getColumnFromMap(columnMap, primaryKey);
			if (StringUtil.isBlank(primaryColumn)) {
				LOGGER.error(clazz.getSimpleName() + ".primaryKey not found column.");
				return null;
			}

			// getSelectFromSortMap fills sb with the select part from the column map, and the from
			// and where clauses are appended after it. A table t_user with key column id gives a
			// query ending in from t_user where id=?, with the key as its only bound value.
			StringBuilder sb = new StringBuilder();
			this.getSelectFromSortMap(columnMap, sb);
			sb.append(" from ").append(tableName);
			sb.append(" where ").append(primaryColumn).append("=?");

			// queryFirstObjectBySql sends model classes on to the metadata mapper and keeps only
			// the first row, or returns null when there are no rows.
			return this.queryFirstObjectBySql(sb.toString(), Arrays.asList(key), (Class<T>) clazz);
		} catch (Exception e) {
			// Any exception, including a failed cast or a missing cache entry, is logged by its
			// message only, and the method returns null.
			LOGGER.error(e.getMessage());
			return null;
		}
	}

	@Override
	public Long sum(Class<? extends ObjectModelView> clazz, String sumField, Map<String, Object> fieldMap) {
		if (clazz.getGenericSuperclass() == null) {
			return null;
		}
		try {
			// 判断clazz是否class包含关系
			if (!ObjectModelView.class.isAssignableFrom(clazz)) {
				return null;
			}

			String tableName = ModelCache.getTableName(clazz);
			if (tableName == null) {
				return null;
			}

			Map<String, ColumnMetaData> columnMap = ModelCache.getColumnMetaDataMap(clazz);
			if (columnMap == null) {
				return null;
			}

			List<Object> paramList = new ArrayList<Object>();
			StringBuilder sb = new StringBuilder();
			StringBuilder sbWhere = new StringBuilder();
			sb.append("select ");

			// sumField is a key of the column map (a model property), not a column name. An
			// unknown key or a blank column makes the method return null before any SQL runs.
			ColumnMetaData columnMD = columnMap.get(sumField);
			if (columnMD == null) {
				return null;
			}
			if (StringUtil.isBlank(columnMD.getColumn())) {
				return null;
			}
			sb.append(" sum(").append(columnMD.getColumn()).append(") ");

			// getConditionFromFieldMap appends the filter clauses to sbWhere and their values to
			// paramList, keeping both in the same order as the placeholders.
			this.getConditionFromFieldMap(tableName, columnMap, sbWhere, paramList, fieldMap);

			sb.append(" from ").append(tableName);
			// The where 1=1 prefix keeps the statement valid when fieldMap adds no condition.
			sb.append(" where 1=1 ").append(sbWhere);

			// queryLongBySql parses the first column of the first row through its string form. A
			// fractional total such as 12.5 cannot parse as Long and gives null, and so does a sum
			// over no rows, which comes back as SQL NULL.
			return this.queryLongBySql(sb.toString(), paramList);
		} catch (Exception e) {
			LOGGER.error(e.getMessage());
			return null;
		}
	}

	@Override
	public Double sumDouble(Class<? extends ObjectModelView> clazz, String sumField, Map<String, Object> fieldMap) {
		if (clazz.getGenericSuperclass() == null) {
			return null;
		}
		try {
			// 判断clazz是否class包含关系
			if (!ObjectModelView.class.isAssignableFrom(clazz)) {
				return null;
			}

			String tableName = ModelCache.getTableName(clazz);
			if (tableName == null) {
				return null;
			}

			Map<String, ColumnMetaData> columnMap = ModelCache.getColumnMetaDataMap(clazz);
			if (columnMap == null) {
				return null;
			}

			List<Object> paramList = new ArrayList<Object>();
			StringBuilder sb = new StringBuilder();
			StringBuilder sbWhere = new StringBuilder();
			sb.append("select ");

			ColumnMetaData columnMD = columnMap.get(sumField);
			if (columnMD == null) {
				return null;
			}
			if (StringUtil.isBlank(columnMD.getColumn())) {
				return null;
			}
			sb.append(" sum(").append(columnMD.getColumn()).append(") ");

			this.getConditionFromFieldMap(tableName, columnMap, sbWhere, paramList, fieldMap);

			sb.append(" from ").append(tableName);
			sb.append(" where 1=1 ").append(sbWhere);

			// Same SQL as sum, but the value is parsed with Double.valueOf, so a decimal total
			// such as 12.5 is kept.
			return this.queryDoubleBySql(sb.toString(), paramList);
		} catch (Exception e) {
			LOGGER.error(e.getMessage());
			return null;
		}
	}

	@Override
	public long count(Class<? extends ObjectModelView> clazz, String sumField, Map<String, Object> fieldMap) {
		if (clazz.getGenericSuperclass() == null) {
			return 0;
		}
		try {
			// 判断clazz是否class包含关系
			if (!ObjectModelView.class.isAssignableFrom(clazz)) {
				return 0;
			}

			String tableName = ModelCache.getTableName(clazz);
			if (tableName == null) {
				return 0;
			}

			Map<String, ColumnMetaData> columnMap = ModelCache.getColumnMetaDataMap(clazz);
			if (columnMap == null) {
				return 0;
			}

			List<Object> paramList = new ArrayList<Object>();
			StringBuilder sb = new StringBuilder();
			StringBuilder sbWhere = new StringBuilder();
			sb.append("select ");

			ColumnMetaData columnMD = columnMap.get(sumField);
			if (columnMD == null) {
				return 0;
			}
			if (StringUtil.isBlank(columnMD.getColumn())) {
				return 0;
			}
			// count(column) counts only the rows where that column is not NULL, unlike the
			// count(*) used by queryTotalRows.
			sb.append(" count(").append(columnMD.getColumn()).append(") ");

			this.getConditionFromFieldMap(tableName, columnMap, sbWhere, paramList, fieldMap);

			sb.append(" from ").append(tableName);
			sb.append(" where 1=1 ").append(sbWhere);

			Long countVal = this.queryLongBySql(sb.toString(), paramList);

			// A null from queryLongBySql (failure, no row or an unparsable value) becomes 0, so a
			// result of 0 does not show whether the query failed.
			return countVal == null ? 0 : countVal.longValue();
		} catch (Exception e) {
			LOGGER.error(e.getMessage());
			return 0;
		}
	}

	/* (non-Javadoc)
	 * @see io.github.zenlerix.commons.db.support.IBaseDao#query(java.lang.Class, java.util.Map)
	 */
	public <T> List<T> query(Class<T> clazz, Map<String, Object> fieldMap) {
		if (clazz.getGenericSuperclass() == null) {
			return null;
		}
		try {
			// 判断clazz是否class包含关系
			if (!ObjectModelView.class.isAssignableFrom(clazz)) {
				return null;
			}

			Class<? extends ObjectModelView> cls = (Class<? extends ObjectModelView>) clazz;
			String tableName = ModelCache.getTableName(cls);
			if (tableName == null) {
				return null;
			}

			Map<String, ColumnMetaData> columnMap = ModelCache.getColumnMetaDataMap(cls);
			if (columnMap == null) {
				return null;
			}
			List<Object> paramList = new ArrayList<Object>();
			StringBuilder sb = new StringBuilder();
			StringBuilder sbWhere = new StringBuilder();

			// The parts are built in order: column list, then table, then where 1=1 followed by
			// the conditions, with paramList holding the bound values in placeholder order.
			this.getSelectFromSortMap(columnMap, sb);

			this.getConditionFromFieldMap(tableName, columnMap, sbWhere, paramList, fieldMap);

			sb.append(" from ").append(tableName);
			sb.append(" where 1=1 ").append(sbWhere);

			// Calls the model mapper directly, because cls is already known to be a model class.
			return this.queryModelListBySql(sb.toString(), paramList, cls);
		} catch (Exception e) {
			LOGGER.error(e.getMessage());
			return null;
		}
	}

	/* (non-Javadoc)
	 * @see io.github.zenlerix.commons.db.support.IBaseDao#queryFirst(java.lang.Class, java.util.Map)
	 */
	public <T> T queryFirst(Class<T> clazz, Map<String, Object> fieldMap) {
		// Loads the whole matching list and keeps element 0. No row limit is added to the SQL, so
		// every matching row is read and mapped.
		List<T> list = this.query(clazz, fieldMap);
		if (CollectionUtil.isNotEmpty(list)) {
			return list.get(0);
		}
		return null;
	}

	/* (non-Javadoc)
	 * @see io.github.zenlerix.commons.db.support.IBaseDao#query(java.lang.Class, java.util.Map, java.util.Map)
	 */
	public <T> List<T> query(Class<T> clazz, Map<String, Object> fieldMap, Map<String, String> sortMap) {
		if (clazz.getGenericSuperclass() == null) {
			return null;
		}
		try {
			// 判断clazz是否class包含关系
			if (!ObjectModelView.class.isAssignableFrom(clazz)) {
				return null;
			}

			Class<? extends ObjectModelView> cls = (Class<? extends ObjectModelView>) clazz;
			String tableName = ModelCache.getTableName(cls);
			if (tableName == null) {
				return null;
			}

			Map<String, ColumnMetaData> columnMap = ModelCache.getColumnMetaDataMap(cls);
			if (columnMap == null) {
				return null;
			}
			List<Object> paramList = new ArrayList<Object>();
			StringBuilder sb = new StringBuilder();
			StringBuilder sbWhere = new StringBuilder();
			StringBuilder sbSort = new StringBuilder();

			this.getSelectFromSortMap(columnMap, sb);

			this.getConditionFromFieldMap(tableName, columnMap, sbWhere, paramList, fieldMap);

			// The sort clause is appended last, after the conditions, so it closes the statement.
			this.getSortFromSortMap(tableName, columnMap, sortMap, sbSort);

			sb.append(" from ").append(tableName);
			sb.append(" where 1=1 ").append(sbWhere).append(sbSort);

			return this.queryModelListBySql(sb.toString(), paramList, cls);
		} catch (Exception e) {
			LOGGER.error(e.getMessage());
			return null;
		}
	}

	/* (non-Javadoc)
	 * @see io.github.zenlerix.commons.db.support.IBaseDao#queryFirst(java.lang.Class, java.util.Map, java.util.Map)
	 */
	public <T> T queryFirst(Class<T> clazz, Map<String, Object> fieldMap, Map<String, String> sortMap) {
		List<T> list = this.query(clazz, fieldMap, sortMap);
		if (CollectionUtil.isNotEmpty(list)) {
			return list.get(0);
		}
		return null;
	}

	/* (non-Javadoc)
	 * @see io.github.zenlerix.commons.db.support.IBaseDao#query(java.lang.Class, java.util.Map, java.util.Map, int, int)
	 */
	public <T> List<T> query(Class<T> clazz, Map<String, Object> fieldMap, Map<String, String> sortMap, int pageIndex, int pageSize) {
		if (clazz.getGenericSuperclass() == null) {
			return null;
		}
		try {
			// 判断clazz是否class包含关系
			if (!ObjectModelView.class.isAssignableFrom(clazz)) {
				return null;
			}

			Class<? extends ObjectModelView> cls = (Class<? extends ObjectModelView>) clazz;
			String tableName = ModelCache.getTableName(cls);
			if (tableName == null) {
				return null;
			}

			Map<String, ColumnMetaData> columnMap = ModelCache.getColumnMetaDataMap(cls);
			if (columnMap == null) {
				return null;
			}
			List<Object> paramList = new ArrayList<Object>();
			StringBuilder sb = new StringBuilder();
			StringBuilder sbWhere = new StringBuilder();
			StringBuilder sbSort = new StringBuilder();

			this.getSelectFromSortMap(columnMap, sb);

			this.getConditionFromFieldMap(tableName, columnMap, sbWhere, paramList, fieldMap);

			this.getSortFromSortMap(tableName, columnMap, sortMap, sbSort);

			sb.append(" from ").append(tableName);
			sb.append(" where 1=1 ").append(sbWhere).append(sbSort);
			// The paged model mapper wraps this SQL in the row-number subquery and applies
			// pageIndex and pageSize there.
			return this.queryModelListBySql(sb.toString(), pageIndex, pageSize, paramList, cls);
		} catch (Exception e) {
			// The full stack trace goes to debug and only the message to error, and the method
			// returns null.
			LOGGER.debug("query error.", e);
			LOGGER.error(e.getMessage());
			return null;
		}
	}

	/* (non-Javadoc)
	 * @see io.github.zenlerix.commons.db.support.IBaseDao#queryRowNumber(java.lang.Class, java.util.Map)
	 */
	@Deprecated
	public int queryRowNumber(Class<? extends ObjectModelView> clazz, Map<String, Object> fieldMap) {
		if (clazz.getGenericSuperclass() == null) {
			return 0;
		}
		try {
			// 判断clazz是否class包含关系
			if (!ObjectModelView.class.isAssignableFrom(clazz)) {
				return 0;
			}

			String tableName = ModelCache.getTableName(clazz);
			if (tableName == null) {
				return 0;
			}

			Map<String, ColumnMetaData> columnMap = ModelCache.getColumnMetaDataMap(clazz);
			if (columnMap == null) {
				return 0;
			}
			List<Object> paramList = new ArrayList<Object>();
			StringBuilder sb = new StringBuilder();
			StringBuilder sbWhere = new StringBuilder();

			sb.append("select ");
			sb.append(" count(*) ");

			this.getConditionFromFieldMap(tableName, columnMap, sbWhere, paramList, fieldMap);

			sb.append(" from ").append(tableName);
			sb.append(" where 1=1 ").append(sbWhere);
			// queryIntBySql returns 0 when the query fails, finds no row, or reads a value that
			// does not parse as an int.
			return this.queryIntBySql(sb.toString(), paramList);
		} catch (Exception e) {
			LOGGER.debug("queryRowNumber error.", e);
			LOGGER.error(e.getMessage());
			return 0;
		}
	}

	@Override
	public long queryTotalRows(Class<? extends ObjectModelView> clazz, Map<String, Object> fieldMap) {
		if (clazz.getGenericSuperclass() == null) {
			return 0;
		}
		try {
			// 判断clazz是否class包含关系
			if (!ObjectModelView.class.isAssignableFrom(clazz)) {
				return 0;
			}

			String tableName = ModelCache.getTableName(clazz);
			if (tableName == null) {
				return 0;
			}

			Map<String, ColumnMetaData> columnMap = ModelCache.getColumnMetaDataMap(clazz);
			if (columnMap == null) {
				return 0;
			}
			List<Object> paramList = new ArrayList<Object>();
			StringBuilder sb = new StringBuilder();
			StringBuilder sbWhere = new StringBuilder();

			sb.append("select ");
			sb.append(" count(*) ");

			this.getConditionFromFieldMap(tableName, columnMap, sbWhere, paramList, fieldMap);

			sb.append(" from ").append(tableName);
			sb.append(" where 1=1 ").append(sbWhere);

			// The Long is unboxed into the long return type. A null result therefore throws inside
			// the try, and the catch below returns 0.
			return this.queryLongBySql(sb.toString(), paramList);
		} catch (Exception e) {
			LOGGER.debug("queryTotalRows error.", e);
			LOGGER.error(e.getMessage());
			return 0;
		}
	}

	/* (non-Javadoc)
	 * @see io.github.zenlerix.commons.db.support.IBaseDao#queryFirstJSONObjectBySql(java.lang.String, java.util.List)
	 */
	@SuppressWarnings("unchecked")
	public <T extends Map<?, ?>> T queryFirstJSONObjectBySql(String sql, final List<Object> params) {
		// The list overload picks its container from its own return type. Each element is one row
		// map, so element 0 is the first row, or null is returned when there are no rows or the
		// query failed.
		List<T> arr = this.queryJSONArrayBySql(sql, params);
		if (CollectionUtil.isNotEmpty(arr)) {
			return arr.get(0);
		}
		return null;
	}

	/* (non-Javadoc)
	 * @see io.github.zenlerix.commons.db.support.IBaseDao#queryFirstObjectBySql(java.lang.String, java.util.List, java.lang.Class)
	 */
	public <T> T queryFirstObjectBySql(String sql, List<Object> params, Class<T> clazz) {
		List<T> list = this.queryListBySql(sql, params, clazz);
		if (CollectionUtil.isNotEmpty(list)) {
			return list.get(0);
		}
		return null;
	}

	/* (non-Javadoc)
	 * @see io.github.zenlerix.commons.db.support.IBaseDao#queryJSONArrayBySql(java.lang.String, int, int, java.util.List)
	 */
	@SuppressWarnings("unchecked")
	public <T extends List> T queryJSONArrayBySql(String sql, int pageIndex, int pageSize, final List<Object> params) {
		Method method = ReflectMethod.getDeclaredMethod(BaseDaoSupport.class, "queryJSONArrayBySql", String.class, int.class, int.class, List.class);
		Class<T> clazz = (Class<T>) method.getReturnType();
		return this.queryJSONArrayBySql(sql, pageIndex, pageSize, params, clazz);
	}

	/* (non-Javadoc)
	 * @see io.github.zenlerix.commons.db.support.IBaseDao#queryJSONArrayBySql(java.lang.String, int, int, java.util.List, java.lang.Class)
	 */
	public <T extends List> T queryJSONArrayBySql(String sql, int pageIndex, int pageSize, final List<Object> params, Class<T> clazz) {
		T arr = JSON.newJSONstance(clazz);

		// A pageIndex below 1 is treated as 1.
		pageIndex = pageIndex < 1 ? 1 : pageIndex;
		StringBuilder sb = new StringBuilder();
		// The caller's SQL becomes a derived table numbered by rownumber() over(), and rowid is
		// appended after tmp.*. It therefore also appears in every returned map under the key
		// rowid.
		sb.append("select * from (select tmp.*, rownumber() over() as rowid from (").append(sql).append(") as tmp ) as t where t.rowid>");
		// The bounds are computed as int and written into the SQL text rather than bound. With
		// pageIndex 3 and pageSize 10 the filter keeps rowid > 20 and rowid <= 30, that is rows 21
		// to 30. A pageSize of 0 gives an empty page.
		sb.append((pageIndex - 1) * pageSize).append(" AND t.rowid<=").append(pageSize * pageIndex).append("");
		String sqlString = sb.toString();

		PreparedStatement ps = null;
		ResultSet rs = null;
		Connection connection = null;
		try {
			connection = this.getConnection(true);
			ps = connection.prepareStatement(sqlString);
			this.doParams(ps, params);
			rs = ps.executeQuery();
			ResultSetMetaData rsmd = rs.getMetaData();

			int columnLength = rsmd.getColumnCount();
			String[] columnnames = new String[columnLength];
			for (int i = 0; i < columnLength; i++) {
				columnnames[i] = rsmd.getColumnName(i + 1);
			}
			Map<String, Object> objMap = null;
			String columnname = "";
			Object val = null;
			Date date = null;
			while (rs.next()) {
				objMap = new HashMap<String, Object>(columnLength);
				for (int i = 0; i < columnLength; i++) {
					columnname = columnnames[i];
					val = rs.getObject(columnname);
					if (val != null) {
						if (val instanceof java.sql.Timestamp) {
							date = new Date(((java.sql.Timestamp) val).getTime());
							objMap.put(columnname.toLowerCase(), DateUtil.dateToString(date, DateStyle.YYYY_MM_DD_HH_MM_SS));
						} else if (val instanceof java.sql.Date) {
							objMap.put(columnname.toLowerCase(), DateUtil.dateToString((java.sql.Date) val, DateStyle.YYYY_MM_DD));
						} else if (val instanceof java.sql.Time) {
							objMap.put(columnname.toLowerCase(), DateUtil.dateToString((java.sql.Time) val, DateStyle.HH_MM_SS));
						} else if (val instanceof LocalDateTime) {
							LocalDateTime ldt = (LocalDateTime) val;
							objMap.put(columnname.toLowerCase(), ldt.format(DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss")));
						} else if (val instanceof LocalDate) {
							LocalDate ld = (LocalDate) val;
							objMap.put(columnname.toLowerCase(), ld.format(DateTimeFormatter.ofPattern("yyyy-MM-dd")));
						} else if (val instanceof LocalTime) {
							LocalTime lt = (LocalTime) val;
							objMap.put(columnname.toLowerCase(), lt.format(DateTimeFormatter.ofPattern("HH:mm:ss")));
						} else {
							objMap.put(columnname.toLowerCase(), val);
						}
					}
				}
				arr.add(objMap);
			}
		} catch (SQLException e) {
			LOGGER.error("errorCode:" + e.getErrorCode() + ", SQLState:" + e.getSQLState() + ", errorMsg:" + e.getMessage());
			arr = null;
		} finally {
			if (rs != null) {
				try {
					rs.close();
				} catch (SQLException e) {
				}
			}
			if (ps != null) {
				try {
					ps.close();
				} catch (SQLException e) {
				}
			}
			this.closeConnection(connection);
		}
		return arr;
	}

	/* (non-Javadoc)
	 * @see io.github.zenlerix.commons.db.support.IBaseDao#queryJSONArrayByProcedure(java.lang.String, java.util.List)
	 */
	@SuppressWarnings("unchecked")
	public <T extends List> T queryJSONArrayByProcedure(String call, final List<NameValuePair> params) {
		Method method = ReflectMethod.getDeclaredMethod(BaseDaoSupport.class, "queryJSONArrayByProcedure", String.class, List.class);
		Class<T> clazz = (Class<T>) method.getReturnType();
		return this.queryJSONArrayByProcedure(call, params, clazz);
	}

	/* (non-Javadoc)
	 * @see io.github.zenlerix.commons.db.support.IBaseDao#queryJSONArrayByProcedure(java.lang.String, java.util.List, java.lang.Class)
	 */
	public <T extends List> T queryJSONArrayByProcedure(String call, final List<NameValuePair> params, Class<T> clazz) {

		T arr = JSON.newJSONstance(clazz);

		CallableStatement cs = null;
		ResultSet rs = null;
		Connection connection = null;
		try {
			connection = this.getConnection(true);
			// prepareCall takes the call text as given, for example {call name(?, ?)}. The
			// parameters are bound through the doParams overload that takes NameValuePair entries.
			cs = connection.prepareCall(call);
			this.doParams(cs, params);
			// executeQuery expects the procedure to produce a result set. Its rows are mapped
			// exactly as in the SQL variant, including the date formatting and the lower-cased
			// keys.
			rs = cs.executeQuery();

			ResultSetMetaData rsmd = rs.getMetaData();
			int columnLength = rsmd.getColumnCount();
			String[] columnnames = new String[columnLength];
			for (int i = 0; i < columnLength; i++) {
				columnnames[i] = rsmd.getColumnName(i + 1);
			}
			Map<String, Object> objMap = null;
			String columnname = "";
			Object val = null;
			Date date = null;
			while (rs.next()) {
				objMap = new HashMap<String, Object>(columnLength);
				for (int i = 0; i < columnLength; i++) {
					columnname = columnnames[i];
					val = rs.getObject(columnname);
					if (val != null) {
						if (val instanceof java.sql.Timestamp) {
							date = new Date(((java.sql.Timestamp) val).getTime());
							objMap.put(columnname.toLowerCase(), DateUtil.dateToString(date, DateStyle.YYYY_MM_DD_HH_MM_SS));
						} else if (val instanceof java.sql.Date) {
							objMap.put(columnname.toLowerCase(), DateUtil.dateToString((java.sql.Date) val, DateStyle.YYYY_MM_DD));
						} else if (val instanceof java.sql.Time) {
							objMap.put(columnname.toLowerCase(), DateUtil.dateToString((java.sql.Time) val, DateStyle.HH_MM_SS));
						} else if (val instanceof LocalDateTime) {
							LocalDateTime ldt = (LocalDateTime) val;
							objMap.put(columnname.toLowerCase(), ldt.format(DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss")));
						} else if (val instanceof LocalDate) {
							LocalDate ld = (LocalDate) val;
							objMap.put(columnname.toLowerCase(), ld.format(DateTimeFormatter.ofPattern("yyyy-MM-dd")));
						} else if (val instanceof LocalTime) {
							LocalTime lt = (LocalTime) val;
							objMap.put(columnname.toLowerCase(), lt.format(DateTimeFormatter.ofPattern("HH:mm:ss")));
						} else {
							objMap.put(columnname.toLowerCase(), val);
						}
					}
				}
				arr.add(objMap);
			}
		} catch (SQLException e) {
			LOGGER.error("errorCode:" + e.getErrorCode() + ", SQLState:" + e.getSQLState() + ", errorMsg:" + e.getMessage());
			arr = null;
		} finally {
			if (rs != null) {
				try {
					rs.close();
				} catch (SQLException e) {
				}
			}
			if (cs != null) {
				try {
					cs.close();
				} catch (SQLException e) {
				}
			}
			this.closeConnection(connection);
		}
		return arr;
	}

	/* (non-Javadoc)
	 * @see io.github.zenlerix.commons.db.support.IBaseDao#queryListBySql(java.lang.String, int, int, java.util.List, java.lang.Class)
	 */
	public <T> List<T> queryListBySql(String sql, int pageIndex, int pageSize, final List<Object> params, Class<T> clazz) {
		// 判断clazz是否class包含关系
		if (ObjectModelView.class.isAssignableFrom(clazz)) {
			// Model classes go to the paged metadata mapper. Other classes use the same setter
			// matching as the unpaged version, applied to the wrapped SQL.
			return this.queryModelListBySql(sql, pageIndex, pageSize, params, (Class<? extends ObjectModelView>) clazz);
		}

		pageIndex = pageIndex < 1 ? 1 : pageIndex;
		List<T> list = new ArrayList<T>();
		Method[] ms = clazz.getMethods();
		String sqlString = null;
		StringBuilder sb = new StringBuilder();
		// Here rowid follows tmp.*, so it is an extra trailing column. It reaches the bean only if
		// the bean has a setter whose name matches setRowid ignoring case.
		sb.append("select * from (select tmp.*, rownumber() over() as rowid from (").append(sql).append(") as tmp ) as t where t.rowid>");
		sb.append((pageIndex - 1) * pageSize).append(" AND t.rowid<=").append(pageSize * pageIndex).append("");
		sqlString = sb.toString();

		PreparedStatement ps = null;
		ResultSet rs = null;
		Connection connection = null;
		String columnname = "";
		try {
			connection = this.getConnection(true);

			ps = connection.prepareStatement(sqlString);
			this.doParams(ps, params);
			rs = ps.executeQuery();

			ResultSetMetaData rsmd = rs.getMetaData();
			int columnLength = rsmd.getColumnCount();
			String[] columnnames = new String[columnLength];

			Map<String, String> types = new HashMap<String, String>();
			for (int i = 0; i < columnLength; i++) {
				columnnames[i] = rsmd.getColumnName(i + 1);
				types.put(columnnames[i], rsmd.getColumnTypeName(i + 1));
			}
			Map<String, Method> refMethodMap = new HashMap<String, Method>();
			Map<String, Class<?>> refMethodParamTypeMap = new HashMap<String, Class<?>>();
			Map<String, TypeBinder<?>> refTypeBinderMap = new HashMap<String, TypeBinder<?>>();

			T t = null;
			boolean isFirstRow = true;
			String columnSetter = null;
			Class<?>[] paramTypes = null;
			Method columnMethod = null;
			Class<?> columnClass = null;
			String columnType = null;
			TypeBinder<?> binder = null;
			Object columnObjectVal = null;
			while (rs.next()) {
				t = clazz.newInstance();
				for (int i = 0; i < columnLength; i++) {
					columnname = columnnames[i];

					if (isFirstRow) {
						columnSetter = "set" + StringUtil.capitalize(columnname);
						for (Method m : ms) {
							if (m.getName().equalsIgnoreCase(columnSetter)) {
								paramTypes = m.getParameterTypes();
								if (paramTypes != null && paramTypes.length == 1) {
									m.setAccessible(true);
									refMethodMap.put(columnname, m);
									refMethodParamTypeMap.put(columnname, paramTypes[0]);
									break;
								}
							}
						}
					}

					columnMethod = refMethodMap.get(columnname);
					if (columnMethod != null) {
						columnClass = refMethodParamTypeMap.get(columnname);
						if (columnClass != null) {
							columnType = types.get(columnname);
							if (isFirstRow) {
								binder = TypeBinders.getTypeBinder(columnType, columnClass);
								if (binder != null) {
									refTypeBinderMap.put(columnname, binder);
								}
							}
							columnObjectVal = rs.getObject(columnname);
							if (columnObjectVal != null) {
								binder = refTypeBinderMap.get(columnname);
								if (binder != null) {
									columnMethod.invoke(t, binder.read(columnObjectVal));
								} else {
									columnMethod.invoke(t, columnObjectVal);
								}
							}
						}
					}
				}
				list.add(t);
				isFirstRow = false;
			}
		} catch (SQLException e) {
			LOGGER.error("errorCode:" + e.getErrorCode() + ", SQLState:" + e.getSQLState() + ", errorMsg:" + e.getMessage());
			list = null;
		} catch (Exception e) {
			LOGGER.error("columnname:" + columnname + ", errorMsg:" + e.getMessage(), e);
			list = null;
		} finally {
			if (rs != null) {
				try {
					rs.close();
				} catch (SQLException e) {
				}
			}
			if (ps != null) {
				try {
					ps.close();
				} catch (SQLException e) {
				}
			}
			this.closeConnection(connection);
		}
		return list;
	}

	/**
	 * 分页查询结果映射为 ObjectModelView 子类的列表
	 */
	public <T> List<T> queryModelListBySql(String sql, int pageIndex, int pageSize, final List<Object> params, Class<? extends ObjectModelView> clazz) {
		List<ReflectionMetadata> metadataList = ModelCache.getMetadata(clazz);
		if (CollectionUtil.isEmpty(metadataList)) {
			return null;
		}

		pageIndex = pageIndex < 1 ? 1 : pageIndex;
		List<ObjectModelView> list = new ArrayList<>();
		String sqlString = null;
		StringBuilder sb = new StringBuilder();
		// Same paging wrapper and bounds as the other paged queries. The extra rowid column fills
		// a model field only if one is named rowid ignoring case.
		sb.append("select * from (select tmp.*, rownumber() over() as rowid from (").append(sql).append(") as tmp ) as t where t.rowid>");
		sb.append((pageIndex - 1) * pageSize).append(" AND t.rowid<=").append(pageSize * pageIndex).append("");
		sqlString = sb.toString();

		PreparedStatement ps = null;
		ResultSet rs = null;
		Connection connection = null;
		String columnname = "";
		try {
			connection = this.getConnection(true);

			ps = connection.prepareStatement(sqlString);
			this.doParams(ps, params);
			rs = ps.executeQuery();

			ResultSetMetaData rsmd = rs.getMetaData();
			int columnLength = rsmd.getColumnCount();
			String[] columnnames = new String[columnLength];

			Map<String, String> types = new HashMap<String, String>();
			for (int i = 0; i < columnLength; i++) {
				columnnames[i] = rsmd.getColumnName(i + 1);
				types.put(columnnames[i], rsmd.getColumnTypeName(i + 1));
			}
			Map<String, ReflectionMetadata> refMetadataMap = new HashMap<>();
			Map<String, TypeBinder<?>> refTypeBinderMap = new HashMap<>();

			ObjectModelView t = null;
			boolean isFirstRow = true;
			ReflectionMetadata columnMeta = null;
			String columnType = null;
			TypeBinder<?> binder = null;
			Object columnObjectVal = null;
			while (rs.next()) {
				t = clazz.newInstance();
				for (int i = 0; i < columnLength; i++) {
					columnname = columnnames[i];
					if (isFirstRow) {
						for (ReflectionMetadata meta : metadataList) {
							if (meta.getField().getName().equalsIgnoreCase(columnname)) {
								refMetadataMap.put(columnname, meta);
								break;
							}
						}
					}
					columnMeta = refMetadataMap.get(columnname);
					if (columnMeta != null) {
						columnType = types.get(columnname);
						if (isFirstRow) {
							binder = TypeBinders.getTypeBinder(columnType, columnMeta.getField().getType());
							if (binder != null) {
								refTypeBinderMap.put(columnname, binder);
							}
						}
						columnObjectVal = rs.getObject(columnname);
						if (columnObjectVal != null) {
							binder = refTypeBinderMap.get(columnname);
							if (binder != null) {
								columnMeta.write(t, binder.read(columnObjectVal));
							} else {
								columnMeta.write(t, columnObjectVal);
							}
						}
					}
				}
				list.add(t);
				isFirstRow = false;
			}
		} catch (SQLException e) {
			LOGGER.error("errorCode:" + e.getErrorCode() + ", SQLState:" + e.getSQLState() + ", errorMsg:" + e.getMessage());
			list = null;
		} catch (Exception e) {
			LOGGER.error("columnname:" + columnname + ", errorMsg:" + e.getMessage(), e);
			list = null;
		} finally {
			if (rs != null) {
				try {
					rs.close();
				} catch (SQLException e) {
				}
			}
			if (ps != null) {
				try {
					ps.close();
				} catch (SQLException e) {
				}
			}
			this.closeConnection(connection);
		}
		return (List<T>) list;
	}

	/* (non-Javadoc)
	 * @see io.github.zenlerix.commons.db.support.IBaseDao#queryListBySql(java.lang.String, java.util.List)
	 */
	public List<Object[]> queryListBySql(String sql, final List<Object> params) {
		// Each row becomes an Object[] holding the raw JDBC values in column order, with NULL as
		// null. No type conversion or date formatting is applied.
		List<Object[]> list = new ArrayList<Object[]>();

		PreparedStatement ps = null;
		ResultSet rs = null;
		Connection connection = null;
		try {
			connection = this.getConnection(true);
			LOGGER.debug("############# SQL:{}", sql);

			ps = connection.prepareStatement(sql);
			this.doParams(ps, params);
			rs = ps.executeQuery();

			ResultSetMetaData rsmd = rs.getMetaData();
			int columnLength = rsmd.getColumnCount();
			Object[] obj = null;
			while (rs.next()) {
				obj = new Object[columnLength];
				for (int i = 0; i < columnLength; i++) {
					obj[i] = rs.getObject(i + 1);
				}
				list.add(obj);
			}
		} catch (SQLException e) {
			LOGGER.error("errorCode:" + e.getErrorCode() + ", SQLState:" + e.getSQLState() + ", errorMsg:" + e.getMessage());
			list = null;
		} finally {
			if (rs != null) {
				try {
					rs.close();
				} catch (SQLException e) {
				}
			}
			if (ps != null) {
				try {
					ps.close();
				} catch (SQLException e) {
				}
			}
			this.closeConnection(connection);
		}
		return list;
	}

	/**
	 * 表里面的偏移量从1开始的情况是。移动列表内每个数组数据。
	 *
	 * @param arrayList
	 * @return 去掉每行第一列后的列表
	 */
	private List<Object[]> arrayListShift(List<Object[]> arrayList) {
		List<Object[]> arrayListTemp = new ArrayList<Object[]>();
		for (Object[] obj : arrayList) {
			// Rows from the paged Object[] query carry rowid at position 0. The copy drops that
			// element, so a row [5, a, b] becomes [a, b].
			Object[] a = new Object[obj.length - 1];
			System.arraycopy(obj, 1, a, 0, obj.length - 1);
			arrayListTemp.add(a);
			obj = null;
		}
		arrayList = null;
		return arrayListTemp;
	}

	/* (non-Javadoc)
	 * @see io.github.zenlerix.commons.db.support.IBaseDao#queryListBySql(java.lang.String, int, int, java.util.List)
	 */
	public List<Object[]> queryListBySql(String sql, int pageIndex, int pageSize, final List<Object> params) {
		pageIndex = pageIndex < 1 ? 1 : pageIndex;
		List<Object[]> list = new ArrayList<Object[]>();
		String sqlString = null;
		StringBuilder sb = new StringBuilder();
		// Unlike the other paged queries, rowid is placed first here, so that arrayListShift can
		// strip column 0 from every row afterwards.
		sb.append("select * from (select rownumber() over() as rowid, tmp.* from (").append(sql).append(") as tmp ) as t where t.rowid>");
		sb.append((pageIndex - 1) * pageSize).append(" AND t.rowid<=").append(pageSize * pageIndex).append("");
		sqlString = sb.toString();

		PreparedStatement ps = null;
		ResultSet rs = null;
		Connection connection = null;
		try {
			connection = this.getConnection(true);
			ps = connection.prepareStatement(sqlString);
			this.doParams(ps, params);
			rs = ps.executeQuery();

			ResultSetMetaData rsmd = rs.getMetaData();
			int columnLength = rsmd.getColumnCount();

			Object[] obj = null;
			while (rs.next()) {
				obj = new Object[columnLength];
				for (int i = 0; i < columnLength; i++) {
					obj[i] = rs.getObject(i + 1);
				}
				list.add(obj);
			}
		} catch (SQLException e) {
			LOGGER.error("errorCode:" + e.getErrorCode() + ", SQLState:" + e.getSQLState() + ", errorMsg:" + e.getMessage());
			list = null;
		} finally {
			if (rs != null) {
				try {
					rs.close();
				} catch (SQLException e) {
				}
			}
			if (ps != null) {
				try {
					ps.close();
				} catch (SQLException e) {
				}
			}
			this.closeConnection(connection);
		}
		// Rows are shifted only when the query succeeded. The null left by a SQLException is
		// passed through unchanged.
		if (list != null) {
			return this.arrayListShift(list);
		} else {
			return null;
		}
	}

	/* (non-Javadoc)
	 * @see io.github.zenlerix.commons.db.support.IBaseDao#queryRowCountBySql(java.lang.String, java.util.List)
	 */
	@Deprecated
	public int queryRowCountBySql(String sql, final List<Object> params) {
		// Wraps the caller's SQL as a derived table and counts its rows. The int result is 0 when
		// the query fails or the count cannot be read as an int.
		sql = "select count(*) from (" + sql + ")";
		return queryIntBySql(sql, params);
	}

	@Override
	public long queryTotalRowsBySql(String sql, final List<Object> params) {
		// The derived table is aliased as t followed by RandomUtil.randomNumbers(5), then its rows
		// are counted as a long.
		sql = "select count(*) from (" + sql + ") as t" + RandomUtil.randomNumbers(5);
		return queryLongBySql(sql, params);
	}

	/* (non-Javadoc)
	 * @see io.github.zenlerix.commons.db.support.IBaseDao#queryIntBySql(java.lang.String, java.util.List)
	 */
	public int queryIntBySql(String sql, final List<Object> params) {
		// Maps a null Integer (no row, SQL NULL, a failure or an unparsable value) to 0.
		Integer value = this.queryIntegerBySql(sql, params);
		return value == null ? 0 : value;
	}

	/* (non-Javadoc)
	 * @see io.github.zenlerix.commons.db.support.IBaseDao#queryIntegerBySql(java.lang.String, java.util.List)
	 */
	public Integer queryIntegerBySql(String sql, final List<Object> params) {
		Object obj = this.queryObjectBySql(sql, params);
		if (obj == null) {
			return null;
		}
		try {
			Object[] o = (Object[]) obj;
			if (o[0] == null) {
				return null;
			}
			// Parses through the value's string form. A BigDecimal 42 works, but 42.0 or a value
			// beyond the int range throws inside the try and yields null.
			return Integer.valueOf(String.valueOf(o[0]));
		} catch (Exception e) {
			return null;
		}
	}

	/* (non-Javadoc)
	 * @see io.github.zenlerix.commons.db.support.IBaseDao#queryLongBySql(java.lang.String, java.util.List)
	 */
	public Long queryLongBySql(String sql, final List<Object> params) {
		Object obj = this.queryObjectBySql(sql, params);
		if (obj == null) {
			return null;
		}
		try {
			Object[] o = (Object[]) obj;
			if (o[0] == null) {
				return null;
			}
			// Same string-based parsing as queryIntegerBySql, with the long range. Values with a
			// fractional part, or with a decimal point in their text, yield null.
			return Long.valueOf(String.valueOf(o[0]));
		} catch (Exception e) {
			return null;
		}
	}

	/* (non-Javadoc)
	 * @see io.github.zenlerix.commons.db.support.IBaseDao#queryDoubleBySql(java.lang.String, java.util.List)
	 */
	public Double queryDoubleBySql(String sql, final List<Object> params) {
		Object obj = this.queryObjectBySql(sql, params);
		if (obj == null) {
			return null;
		}
		try {
			Object[] o = (Object[]) obj;
			if (o[0] == null) {
				return null;
			}
			// Any numeric text parses here, so a count of 7 comes back as 7.0.
			return Double.valueOf(String.valueOf(o[0]));
		} catch (Exception e) {
			return null;
		}
	}

	/* (non-Javadoc)
	 * @see io.github.zenlerix.commons.db.support.IBaseDao#queryObjectBySql(java.lang.String, java.util.List)
	 */
	public Object queryObjectBySql(String sql, final List<Object> params) {
		// Returns the first row as a whole Object[], not a single value. The numeric helpers above
		// take its element 0.
		List<Object[]> list = this.queryListBySql(sql, params);
		if (CollectionUtil.isNotEmpty(list)) {
			return list.get(0);
		}
		return null;
	}

	/* (non-Javadoc)
	 * @see io.github.zenlerix.commons.db.support.IBaseDao#doUpdate(java.lang.String, java.util.List)
	 */
	public int doUpdate(String sql, final List<Object> params) throws SQLException {
		long startTimestamp = System.currentTimeMillis();
		LOGGER.debug("############# Start time of execution:{}. #############", startTimestamp);

		int i = 0;
		PreparedStatement ps = null;
		// The connection is obtained before the try, so if getting it fails, the exception
		// propagates without the finally block running.
		Connection connection = this.getConnection(true);
		try {
			ps = connection.prepareStatement(sql);
			this.doParams(ps, params);
			LOGGER.info("ExecuteUpdate SQL: " + sql);
			i = ps.executeUpdate();
		} catch (SQLException e) {
			// Unlike the query methods, SQL errors are logged and rethrown here, so callers and
			// the model methods built on this see the failure.
			LOGGER.error("errorCode:" + e.getErrorCode() + ", SQLState:" + e.getSQLState() + ", errorMsg:" + e.getMessage());
			throw (e);
		} finally {
			if (ps != null) {
				try {
					ps.close();
				} catch (SQLException e) {
				}
			}
			this.closeConnection(connection);
		}

		long endTimestamp = System.currentTimeMillis();
		LOGGER.debug("############# End time of execution:{}, use {} ms. #############", endTimestamp, (endTimestamp - startTimestamp));
		return i;
	}

	/* (non-Javadoc)
	 * @see io.github.zenlerix.commons.db.support.IBaseDao#doInsert(java.lang.String, java.util.List, io.github.zenlerix.commons.db.model.Model)
	 */
	public int doInsert(String sql, final List<Object> params, Model model) throws SQLException {
		long startTimestamp = System.currentTimeMillis();
		LOGGER.debug("############# Start time of execution:{}. #############", startTimestamp);

		int i = 0;
		PreparedStatement ps = null;
		ResultSet rs = null;
		Connection connection = null;
		try {
			connection = this.getConnection(true);
			// Asks the driver to return generated keys, so the new identity can be copied into the
			// model.
			ps = connection.prepareStatement(sql, Statement.RETURN_GENERATED_KEYS);
			this.doParams(ps, params);
			LOGGER.info("ExecuteUpdate SQL: " + sql);
			i = ps.executeUpdate();
			if (model != null) {
				// The model's primary-key property receives the first generated key. An Integer is
				// set as int, any other Number as long, and any other type leaves the model
				// unchanged.
				String primaryKey = ModelCache.getPrimaryKey(model.getClass());
				rs = ps.getGeneratedKeys();
				if (rs.next()) {
					if (rs.getObject(1) instanceof Integer) {
						int id = rs.getInt(1);
						ModelCache.invokeSetter(model.getClass(), model, primaryKey, id);
						LOGGER.info("Generated id: " + id);
					} else if (rs.getObject(1) instanceof Number) {
						long id = rs.getLong(1);
						ModelCache.invokeSetter(model.getClass(), model, primaryKey, id);
						LOGGER.info("Generated id: " + id);
					}
				}
			}
		} catch (SQLException e) {
			LOGGER.error("errorCode:" + e.getErrorCode() + ", SQLState:" + e.getSQLState() + ", errorMsg:" + e.getMessage());
			throw (e);
		} catch (Exception e) {
			// Non-SQL failures, such as a failing setter call, are logged and wrapped in
			// RuntimeException.
			LOGGER.error("errorMsg:" + e.getMessage());
			throw new RuntimeException(e);
		} finally {
			if (rs != null) {
				try {
					rs.close();
				} catch (SQLException e) {
				}
			}
			if (ps != null) {
				try {
					ps.close();
				} catch (SQLException e) {
				}
			}
			this.closeConnection(connection);
		}
		long endTimestamp = System.currentTimeMillis();
		LOGGER.debug("############# End time of execution:{}, use {} ms. #############", endTimestamp, (endTimestamp - startTimestamp));
		return i;
	}

	/* (non-Javadoc)
	 * @see io.github.zenlerix.commons.db.support.IBaseDao#save(io.github.zenlerix.commons.db.model.ObjectModelView)
	 */
	public void save(ObjectModelView view) throws SQLException {
		long startTimestamp = System.currentTimeMillis();
		LOGGER.debug("############# Start time of execution:{}. #############", startTimestamp);

		// A null view, or a view without a table name, is ignored without any error.
		if (view == null) {
			return;
		}
		if (StringUtil.isBlank(view.toTableName())) {
			return;
		}

		Class<?> viewClass = view.getClass();
		Map<String, ColumnMetaData> columnMap = view.toColumnMap();

		String primaryKey = view.toPrimaryKeyName();
		if (primaryKey == null) {
			primaryKey = DEFAULT_PRIMARY_KEY;
		}

		// pkIncrease chooses how the key is filled. The value "none" takes the key from the view
		// or its IdGenerator. Otherwise a sequence is used when the view names one; if not, the
		// key column is left out so the database can generate it.
		String pkIncrease = view.toPkIncreaseName();//自增主键

		List<Object> params = new ArrayList<Object>();
		String sql = "";
		StringBuilder sb_start = new StringBuilder("insert into ").append(view.toTableName()).append("(");
		StringBuilder sb_end = new StringBuilder(") values(");
		int i = 0;
		int sequenceIndex = 0;
		String sequenceName = null;
		Object generatePKValue = null;
		boolean isContainsPrimaryKey = false;
		ColumnMetaData columnMD = null;
		Object obj = null;
		// Columns are visited in the column map's iteration order, and that order fixes both the
		// column list and the placeholder positions. i counts the placeholders added so far.
		for (Entry<String, ColumnMetaData> entry : columnMap.entrySet()) {
			columnMD = entry.getValue();
			try {
				obj = ModelCache.invokeGetter(viewClass, view, entry.getKey());
				// A null property is still bound as NULL when its column is not flagged nullDef.
				// Null values of flagged columns are left out of the insert, so the table default
				// applies.
				if (obj != null || !columnMD.isNullDef()) {
					if (primaryKey.equalsIgnoreCase(entry.getKey())) {
						isContainsPrimaryKey = true;
						// With "none", an IdGenerator, when present, replaces whatever the getter
						// returned. The generated value is kept so it can be copied back after the
						// insert.
						if ("none".equals(pkIncrease)) {
							sb_start.append(columnMD.getColumn()).append(",");
							sb_end.append("?").append(",");
							IdGenerator idGenerator = view.toIdGenerator();
							if (idGenerator != null) {
								obj = idGenerator.gen();
								generatePKValue = obj;
							}
							params.add(obj);
							i++;
							continue;
						}
						isContainsPrimaryKey = true;
						// 序列
						String sequence = view.toSequenceName();
						// NEXTVAL FOR is not embedded in the insert. A ? is added instead, and
						// sequenceIndex remembers its slot so the fetched value can be swapped in
						// before execution. A blank sequence name leaves the key column out
						// entirely.
						if (StringUtil.isNotEmpty(sequence.trim())) {
							sb_start.append(columnMD.getColumn()).append(",");
							sequenceName = "NEXTVAL FOR " +sequence;
							sb_end.append("?").append(",");
							sequenceIndex = i;
							params.add(obj);
							i++;
						}
					} else {
						sb_start.append(columnMD.getColumn()).append(",");
						sb_end.append("?").append(",");
						params.add(obj);
						i++;
					}
				}
			} catch (IllegalArgumentException e) {
				// A reflection failure on one getter is logged as a warning and that column is
				// skipped. Any other exception aborts the save.
				LOGGER.warn("method.invoke IllegalArgumentException.");
			} catch (IllegalAccessException e) {
				LOGGER.warn("method.invoke IllegalAccessException.");
			} catch (InvocationTargetException e) {
				LOGGER.warn("method.invoke InvocationTargetException.");
			} catch (Exception e) {
				throw new RuntimeException(e);
			}
		}

		// Trailing commas are trimmed from both halves. Columns name and age give insert into
		// t(name,age) values(?,?).
		sql = sb_start.toString().replaceAll(",$", "") + sb_end.toString().replaceAll(",$", "") + ")";

		if (sequenceName != null) {
			// Fetches the next sequence value with a separate VALUES query, then writes it over
			// the slot reserved at sequenceIndex. If the key was the third bound value,
			// sequenceIndex is 2 and params[2] becomes the fetched number. queryIntBySql gives 0
			// if the value cannot be read.
			int sequenceValue = this.queryIntBySql("VALUES " + sequenceName, null);
			params.set(sequenceIndex, sequenceValue);

			PreparedStatement ps = null;
			Connection connection = null;
			try {
				connection = this.getConnection(true);
				ps = connection.prepareStatement(sql);
				this.doParams(ps, params);
				LOGGER.info("ExecuteUpdate SQL: " + sql);
				ps.executeUpdate();
				// The sequence value is copied into the view's key property after the insert
				// succeeds.
				if (isContainsPrimaryKey) {
					ModelCache.invokeSetter(viewClass, view, primaryKey, sequenceValue);
					LOGGER.info("Generated id: " + sequenceValue);
				}
			} catch (SQLException e) {
				LOGGER.error("errorCode:" + e.getErrorCode() + ", SQLState:" + e.getSQLState() + ", errorMsg:" + e.getMessage());
				throw (e);
			} catch (Exception e) {
				LOGGER.error("errorMsg:" + e.getMessage());
				throw new RuntimeException(e);
			} finally {
				if (ps != null) {
					try {
						ps.close();
					} catch (SQLException e) {
					}
				}
				this.closeConnection(connection);
			}
		} else if (generatePKValue != null) {
			PreparedStatement ps = null;
			Connection connection = null;
			try {
				connection = this.getConnection(true);
				ps = connection.prepareStatement(sql);
				this.doParams(ps, params);
				LOGGER.info("ExecuteUpdate SQL: " + sql);
				ps.executeUpdate();
				if (isContainsPrimaryKey && generatePKValue != null) {
					ModelCache.invokeSetter(viewClass, view, primaryKey, generatePKValue);
					LOGGER.info("Generated id: " + generatePKValue);
				}
			} catch (SQLException e) {
				LOGGER.error("errorCode:" + e.getErrorCode() + ", SQLState:" + e.getSQLState() + ", errorMsg:" + e.getMessage());
				throw (e);
			} catch (Exception e) {
				LOGGER.error("errorMsg:" + e.getMessage());
				throw new RuntimeException(e);
			} finally {
				if (ps != null) {
					try {
						ps.close();
					} catch (SQLException e) {
					}
				}
				this.closeConnection(connection);
			}
		} else {
			PreparedStatement ps = null;
			Connection connection = null;
			try {
				connection = this.getConnection(true);
				// Otherwise the database generates the key, and the driver is asked to return it.
				ps = connection.prepareStatement(sql, Statement.RETURN_GENERATED_KEYS);
				this.doParams(ps, params);
				LOGGER.info("ExecuteUpdate SQL: " + sql);
				ps.executeUpdate();
				if (isContainsPrimaryKey) {
					ResultSet rs = ps.getGeneratedKeys();
					long id;
					Field field = null;
					if (rs.next()) {
						// The declared field type of the key decides how the generated key is set.
						// Long or long gets the long value, Integer or int gets it narrowed to
						// int, and any other type is only logged.
						field = ReflectField.getDeclaredField(viewClass, primaryKey);
						if (field == null) {
							// A key property without a matching field aborts the save. The
							// NoSuchFieldException is wrapped in RuntimeException by the catch
							// below.
							throw new NoSuchFieldException("No field '" + primaryKey + "' in class " + viewClass.getName() + ".");
						}
						if (field.getType() == Long.class || field.getType() == Long.TYPE) {
							id = rs.getLong(1);
							ModelCache.invokeSetter(viewClass, view, primaryKey, id);
							LOGGER.info("Generated id: " + id);
						} else if (field.getType() == Integer.class || field.getType() == Integer.TYPE) {
							id = rs.getLong(1);
							ModelCache.invokeSetter(viewClass, view, primaryKey, (int) id);
							LOGGER.info("Generated id: " + id);
						} else {
							LOGGER.info("Generated id data type undefined.");
						}
					}
				}
			} catch (SQLException e) {
				LOGGER.error("errorCode:" + e.getErrorCode() + ", SQLState:" + e.getSQLState() + ", errorMsg:" + e.getMessage());
				throw (e);
			} catch (Exception e) {
				LOGGER.error("errorMsg:" + e.getMessage());
				throw new RuntimeException(e);
			} finally {
				if (ps != null) {
					try {
						ps.close();
					} catch (SQLException e) {
					}
				}
				this.closeConnection(connection);
			}
		}

		long endTimestamp = System.currentTimeMillis();
		LOGGER.debug("############# End time of execution:{}, use {} ms. #############", endTimestamp, (endTimestamp - startTimestamp));
	}

	/* (non-Javadoc)
	 * @see io.github.zenlerix.commons.db.support.IBaseDao#saveAllWithBatch(java.util.List)
	 */
	public void saveAllWithBatch(List<? extends ObjectModelView> list) throws SQLException {
		long startTimestamp = System.currentTimeMillis();
		LOGGER.debug("############# Start time of execution:{}. #############", startTimestamp);

		if (CollectionUtil.isEmpty(list)) {
			return;
		}

		String sql = "";
		ObjectModelView view = null;
		Map<String, ColumnMetaData> columnMap = null;
		String primaryKey = null;
		String pkIncrease = null;//自增主键
		List<Object> params = null;
		StringBuilder sb_start = new StringBuilder("");
		StringBuilder sb_end = new StringBuilder("");
		List<List<Object>> paramsGroup = new ArrayList<>();

		int objSize = list.size();
		// The statement text is built only while index 0 is processed. Every later view adds just
		// its parameter row, so all rows go into the first view's table and columns.
		for (int i = 0; i < objSize; i++) {
			view = list.get(i);
			if (!StringUtil.isBlank(view.toTableName())) {

				columnMap = view.toColumnMap();
				primaryKey = view.toPrimaryKeyName();
				if (primaryKey == null) {
					primaryKey = DEFAULT_PRIMARY_KEY;
				}

				pkIncrease = view.toPkIncreaseName();

				params = new ArrayList<Object>();

				if (i == 0) {
					sb_start.append("insert into ").append(view.toTableName()).append("(");
					sb_end.append(") values(");
				}

				ColumnMetaData columnMD = null;
				for (Entry<String, ColumnMetaData> entry : columnMap.entrySet()) {
					columnMD = entry.getValue();
					try {
						Object obj = ModelCache.invokeGetter(view.getClass(), view, entry.getKey());
						// 批量的每一行都绑定全部列，null 也绑定，行与第一行建出的列一一对应
						if (primaryKey.equalsIgnoreCase(entry.getKey())) {
							// Under "none" the key is bound like any other column, taken from the
							// IdGenerator when one exists. In other modes the key column is left
							// out of the statement and no value is added for it.
							if ("none".equals(pkIncrease)) {
								if (i == 0) {
									sb_start.append(columnMD.getColumn()).append(",");
									sb_end.append("?").append(",");
								}
								IdGenerator idGenerator = view.toIdGenerator();
								if (idGenerator != null) {
									obj = idGenerator.gen();
								}
								params.add(obj);
							}
						} else {
							if (i == 0) {
								sb_start.append(columnMD.getColumn()).append(",");
								sb_end.append("?").append(",");
							}
							params.add(obj);
						}
					} catch (Exception e) {
						throw new RuntimeException(e);
					}
				}

				// One parameter list per view, in column-map order, matching the placeholders
				// built from the first view.
				paramsGroup.add(params);

				if (i == 0) {
					sql = sb_start.toString().replaceAll(",$", "") + sb_end.toString().replaceAll(",$", "") + ")";
				}
			}
		}

		PreparedStatement ps = null;
		Connection connection = null;
		try {
			connection = this.getConnection(true);
			ps = connection.prepareStatement(sql, Statement.RETURN_GENERATED_KEYS);

			// Each parameter row is bound and added to the batch, and the whole batch then runs in
			// one executeBatch call on a single statement.
			for (List<Object> paramList : paramsGroup) {
				this.doParams(ps, paramList);
				ps.addBatch();
			}

			LOGGER.info("Execute batch insert sql: " + sql);
			ps.executeBatch();
		} catch (SQLException e) {
			LOGGER.error("errorCode:" + e.getErrorCode() + ", SQLState:" + e.getSQLState() + ", errorMsg:" + e.getMessage());
			throw (e);
		} catch (Exception e) {
			LOGGER.error("errorMsg:" + e.getMessage());
			throw new RuntimeException(e);
		} finally {
			if (ps != null) {
				try {
					ps.close();
				} catch (SQLException e) {
				}
			}
			this.closeConnection(connection);
		}

		long endTimestamp = System.currentTimeMillis();
		LOGGER.debug("############# End time of execution:{}, use {} ms. #############", endTimestamp, (endTimestamp - startTimestamp));
	}

	/* (non-Javadoc)
	 * @see io.github.zenlerix.commons.db.support.IBaseDao#saveAll(java.util.List)
	 */
	public void saveAll(List<? extends ObjectModelView> list) throws SQLException {
		// Inserts the views one by one through save, so keys are copied back into each view. An
		// exception stops at the failing element, and earlier rows stay written unless the caller
		// has a transaction open.
		if (CollectionUtil.isEmpty(list)) {
			return;
		}
		for (ObjectModelView modelView : list) {
			this.save(modelView);
		}
	}

	/* (non-Javadoc)
	 * @see io.github.zenlerix.commons.db.support.IBaseDao#update(io.github.zenlerix.commons.db.model.ObjectModelView)
	 */
	public void update(ObjectModelView view) throws SQLException {
		long startTimestamp = System.currentTimeMillis();
		LOGGER.debug("############# Start time of execution:{}. #############", startTimestamp);

		if (view == null) {
			return;
		}
		if (StringUtil.isBlank(view.toTableName())) {
			return;
		}

		Class<?> viewClass = view.getClass();
		Map<String, ColumnMetaData> columnMap = view.toColumnMap();

		String primaryKey = view.toPrimaryKeyName();
		if (primaryKey == null) {
			primaryKey = DEFAULT_PRIMARY_KEY;
		}
		// Without a resolvable key column, the update is abandoned with an error log and no
		// exception.
		String primaryColumn = this.getColumnFromMap(columnMap, primaryKey);
		if (StringUtil.isBlank(primaryColumn)) {
			LOGGER.error(viewClass.getSimpleName() + ".primaryKey not found column.");
			return;
		}

		List<Object> params = new ArrayList<Object>();
		String sql = "";
		StringBuilder sb_start = new StringBuilder("update ").append(view.toTableName()).append(" set ");
		StringBuilder sb_end = new StringBuilder(" where ").append(primaryColumn).append("=?");

		Object primaryVal = null;
		ColumnMetaData columnMD = null;
		Object obj = null;
		for (Entry<String, ColumnMetaData> entry : columnMap.entrySet()) {
			columnMD = entry.getValue();
			try {
				obj = ModelCache.invokeGetter(viewClass, view, entry.getKey());
				// Same null rule as save: a null value is written as NULL only for columns not
				// flagged nullDef.
				if (obj != null || !columnMD.isNullDef()) {
					if (primaryKey.equalsIgnoreCase(entry.getKey())) {
						// The key value is captured for the where clause and kept out of the set
						// list.
						primaryVal = obj;
					} else {
						sb_start.append(columnMD.getColumn()).append("=?,");
						params.add(obj);
					}
				}
			} catch (Exception e) {
				throw new RuntimeException(e);
			}
		}

		// The key value is bound last, matching the single ? in the where clause. Columns name and
		// age with key id give update t set name=?,age=? where id=?, bound as [name, age, id].
		sql = sb_start.toString().replaceAll(",$", "") + sb_end;
		params.add(primaryVal);

		this.doUpdate(sql, params);

		long endTimestamp = System.currentTimeMillis();
		LOGGER.debug("############# End time of execution:{}, use {} ms. #############", endTimestamp, (endTimestamp - startTimestamp));
	}

	@Override
	public void update(ObjectModelView view, String[] fields) throws SQLException {
		long startTimestamp = System.currentTimeMillis();
		LOGGER.debug("############# Start time of execution:{}. #############", startTimestamp);

		if (view == null) {
			return;
		}
		if (StringUtil.isBlank(view.toTableName())) {
			return;
		}

		Class<?> viewClass = view.getClass();
		Map<String, ColumnMetaData> columnMap = view.toColumnMap();

		String primaryKey = view.toPrimaryKeyName();
		if (primaryKey == null) {
			primaryKey = DEFAULT_PRIMARY_KEY;
		}
		String primaryColumn = this.getColumnFromMap(columnMap, primaryKey);
		if (StringUtil.isBlank(primaryColumn)) {
			LOGGER.error(viewClass.getSimpleName() + ".primaryKey not found column.");
			return;
		}

		List<Object> params = new ArrayList<Object>();
		String sql = "";
		StringBuilder sb_start = new StringBuilder("update ").append(view.toTableName()).append(" set ");
		StringBuilder sb_end = new StringBuilder(" where ").append(primaryColumn).append("=?");

		Object primaryVal = null;
		ColumnMetaData columnMD = null;
		Object obj = null;
		for (Entry<String, ColumnMetaData> entry : columnMap.entrySet()) {
			columnMD = entry.getValue();
			// Only the key and the properties listed in fields are considered. With fields [age],
			// a view holding name and age updates just age.
			if (primaryKey.equalsIgnoreCase(entry.getKey()) || ArrayUtil.indexOf(fields, entry.getKey()) != -1) {
				try {
					obj = ModelCache.invokeGetter(viewClass, view, entry.getKey());
					if (obj != null || !columnMD.isNullDef()) {
						if (primaryKey.equalsIgnoreCase(entry.getKey())) {
							primaryVal = obj;
						} else {
							sb_start.append(columnMD.getColumn()).append("=?,");
							params.add(obj);
						}
					}
				} catch (Exception e) {
					throw new RuntimeException(e);
				}
			}
		}

		sql = sb_start.toString().replaceAll(",$", "") + sb_end;
		params.add(primaryVal);

		this.doUpdate(sql, params);

		long endTimestamp = System.currentTimeMillis();
		LOGGER.debug("############# End time of execution:{}, use {} ms. #############", endTimestamp, (endTimestamp - startTimestamp));
	}

	/* (non-Javadoc)
	 * @see io.github.zenlerix.commons.db.support.IBaseDao#delete(io.github.zenlerix.commons.db.model.ObjectModelView)
	 */
	public void delete(ObjectModelView view) throws SQLException {
		long startTimestamp = System.currentTimeMillis();
		LOGGER.debug("############# Start time of execution:{}. #############", startTimestamp);

		if (view == null) {
			return;
		}
		if (StringUtil.isBlank(view.toTableName())) {
			return;
		}

		Class<?> viewClass = view.getClass();
		Map<String, ColumnMetaData> columnMap = view.toColumnMap();

		String primaryKey = view.toPrimaryKeyName();
		if (primaryKey == null) {
			primaryKey = DEFAULT_PRIMARY_KEY;
		}
		String primaryColumn = this.getColumnFromMap(columnMap, primaryKey);
		if (StringUtil.isBlank(primaryColumn)) {
			LOGGER.error(viewClass.getSimpleName() + ".primaryKey not found column.");
			return;
		}

		try {
			// Deletes by key value only. A null key skips the delete without any error.
			Object obj = ModelCache.invokeGetter(viewClass, view, primaryKey);
			if (obj != null) {
				List<Object> params = new ArrayList<Object>();
				StringBuilder sb = new StringBuilder("delete from ").append(view.toTableName()).append(" where ").append(primaryColumn).append("=?");
				params.add(obj);

				this.doUpdate(sb.toString(), params);
			}
		} catch (Exception e) {
			// Every failure, including a SQLException from doUpdate, reaches the caller wrapped in
			// RuntimeException.
			throw new RuntimeException(e);
		}

		long endTimestamp = System.currentTimeMillis();
		LOGGER.debug("############# End time of execution:{}, use {} ms. #############", endTimestamp, (endTimestamp - startTimestamp));
	}

	/**
	 * Maps a property name to its column. An unmapped id falls back to the literal column id, and
	 * any other unmapped key gives null.
	 */
	private String getColumnFromMap(Map<String, ColumnMetaData> map, String key) {
		ColumnMetaData columnMD = map.get(key);
		if (columnMD != null) {
			return columnMD.getColumn();
		}
		if (key.equals(DEFAULT_PRIMARY_KEY)) {
			return DEFAULT_PRIMARY_KEY;
		}
		return null;
	}

	/**
	 * Obtains the connection that all the query and update methods share on this thread. Which
	 * connection it returns depends on the data source and on whether a transaction is open.
	 */
	public Connection getConnection(boolean isNew) throws SQLException {
		Connection conn = null;
		// With a SpringDataSource and no open transaction, every call asks the data source for a
		// connection and records it in CONN_LOCAL.
		if (absDataSource instanceof SpringDataSource && TX_ISOLATION.get() == null) {
			conn = this.getConnection();
			if (conn != null) {
				CONN_LOCAL.set(conn);
				return conn;
			}
		}
		if (CONN_LOCAL != null && CONN_LOCAL.get() != null) {
			LOGGER.trace("::::::::::::::::: Connection from ThreadLocal :::::::::::::::");
			return CONN_LOCAL.get();
		}
		// Otherwise an existing thread connection is reused. isNew decides whether a missing one
		// is opened (true) or null is returned (false, as commit and rollback use it).
		if (isNew) {
			LOGGER.trace("::::::::::::::::: Connection is new open :::::::::::::::::");
			conn = this.getConnection();
			if (conn != null) {
				CONN_LOCAL.set(conn);
				return conn;
			}
		}
		return null;
	}

	/**
	 * Must run before commit or rollback on the same thread. It pins the thread's connection,
	 * turns off autocommit and sets TX_ISOLATION, so later getConnection and closeConnection calls
	 * reuse the connection instead of releasing it.
	 */
	public void beginTransaction() throws SQLException {
		LOGGER.debug("::::::::::::::::: Connection beginTransaction :::::::::::::::::");
		Connection conn = getConnection(true);
		conn.setTransactionIsolation(absDataSource.getIsoLationLevel());
		conn.setAutoCommit(false);
		TX_ISOLATION.set(absDataSource.getIsoLationLevel());
	}

	@Override
	public void beginTransaction(String serialKey) throws SQLException {
		LOGGER.debug("::::::::::::::::: Connection beginTransaction :::::::::::::::::");
		Connection conn = getConnection(true);
		// Returns false when any key is already held, so the isolation level and autocommit are
		// not changed a second time.
		boolean isSetted = setLocalTransactionSerialKey(serialKey);
		if (isSetted) {
			conn.setTransactionIsolation(absDataSource.getIsoLationLevel());
			conn.setAutoCommit(false);
			TX_ISOLATION.set(absDataSource.getIsoLationLevel());
		}
	}

	public void commitTransaction() throws SQLException {
		// Does nothing while a keyed transaction is open on the thread, leaving the commit to the
		// matching keyed call.
		if (TRANSACTION_SERIAL_KEY_LOCAL != null && TRANSACTION_SERIAL_KEY_LOCAL.get() != null) {
			return;
		}
		Connection conn = getConnection(false);
		conn.commit();
		// TX_ISOLATION is cleared before closeConnection; otherwise closeConnection would return
		// early and keep the connection.
		TX_ISOLATION.remove();
		closeConnection(conn);
		LOGGER.debug("::::::::::::::::: Connection commitTransaction ::::::::::::::::");
	}

	@Override
	public void commitTransaction(String serialKey) throws SQLException {
		// Acts only for the key that began the transaction, and inner callers with another key
		// return quietly. When no key is stored at all, any key is accepted.
		boolean isSame = checkLocalTransactionSerialKey(serialKey);
		if (!isSame) {
			return;
		}

		Connection conn = getConnection(false);
		conn.commit();
		TX_ISOLATION.remove();
		closeConnection(conn);
		removeLocalTransactionSerialKey();
		LOGGER.debug("::::::::::::::::: Connection commitTransaction ::::::::::::::::");
	}

	public void rollbackTransaction() throws SQLException {
		// Like the keyless commit, this returns without rolling back while a keyed transaction
		// owns the thread.
		if (TRANSACTION_SERIAL_KEY_LOCAL != null && TRANSACTION_SERIAL_KEY_LOCAL.get() != null) {
			return;
		}
		Connection conn = getConnection(false);
		conn.rollback();
		TX_ISOLATION.remove();
		closeConnection(conn);
		LOGGER.debug("::::::::::::::::: Connection commit transaction ::::::::::::::::");
	}

	@Override
	public void rollbackTransaction(String serialKey) throws SQLException {
		// Rolls back only for the owning key. The key is removed after closeConnection, so the
		// thread can begin a new keyed transaction.
		boolean isSame = checkLocalTransactionSerialKey(serialKey);
		if (!isSame) {
			return;
		}

		Connection conn = getConnection(false);
		conn.rollback();
		TX_ISOLATION.remove();
		closeConnection(conn);
		this.removeLocalTransactionSerialKey();
		LOGGER.debug("::::::::::::::::: Connection commit transaction ::::::::::::::::");
	}

	/**
	 * Outside a transaction, hands the connection back to the data source and drops the thread's
	 * reference, so the next getConnection obtains a fresh one.
	 */
	public void closeConnection(Connection connection) {
		if (TX_ISOLATION.get() != null) { // 事务中的连接在 commit / rollback 后归还
			return;
		}
		if (absDataSource instanceof SpringDataSource) {
			absDataSource.closeConnection(connection);
			CONN_LOCAL.remove();
			return;
		}
		absDataSource.closeConnection(connection);
		CONN_LOCAL.remove();
	}

	/**
	 * Claims the key slot only when it is empty. Returns false when a key is already held,
	 * whatever its value.
	 */
	private boolean setLocalTransactionSerialKey(String serialKey) {
		if (TRANSACTION_SERIAL_KEY_LOCAL != null && TRANSACTION_SERIAL_KEY_LOCAL.get() != null) {
			return false;
		}
		TRANSACTION_SERIAL_KEY_LOCAL.set(serialKey);
		return true;
	}

	private boolean checkLocalTransactionSerialKey(String serialKey) {
		if (TRANSACTION_SERIAL_KEY_LOCAL != null && TRANSACTION_SERIAL_KEY_LOCAL.get() != null) {
			if (TRANSACTION_SERIAL_KEY_LOCAL.get().equals(serialKey)) {
				return true;
			} else {
				return false;
			}
		}
		return true;
	}

	private void removeLocalTransactionSerialKey() {
		TRANSACTION_SERIAL_KEY_LOCAL.remove();
	}
}
