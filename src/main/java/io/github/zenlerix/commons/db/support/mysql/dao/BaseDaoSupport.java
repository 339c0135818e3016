/*
 * Implements a MySQL data-access layer over JDBC. Raw SQL queries return rows as lowercase-keyed
 * maps, Object arrays or reflected beans, while model classes known to ModelCache get generated
 * select, sum, count, insert, update and delete statements. Every statement method gets its
 * connection through getConnection(true), binds parameters with doParams and hands the connection
 * back through closeConnection in a finally block. Connections and transaction state live in
 * per-instance ThreadLocals, so beginTransaction pins one connection to the current thread until
 * the matching commit or rollback, and closeConnection does not return it in between. Paged
 * variants append a MySQL "limit offset,count" clause; query failures are logged and come back as
 * null, while write failures are rethrown.
 */
package io.github.zenlerix.commons.db.support.mysql.dao;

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
import java.lang.reflect.Method;
import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.Date;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Time;
import java.sql.Timestamp;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.LocalTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.springframework.stereotype.Component;

/**
 * 
 * Description: MySQL数据库的Dao
 * 
 * @param <M>
 *            Model class
 */
@SuppressWarnings({ "unchecked", "rawtypes" })
@Component(value = "mysql")
public class BaseDaoSupport<M> extends BaseSupport implements IBaseDao<M> {

	private static final long serialVersionUID = 8528034688560771019L;

	private static final LogWrapper LOGGER = Log.get(BaseDaoSupport.class);

	public static final int FAILED_STATE = 0;

	public static final int SUCCESS_STATE = 1;

	// Primary-key field name assumed when a model declares none; getColumnFromMap also maps it to
	// a column of the same name when the column map has no entry for it.
	public static final String DEFAULT_PRIMARY_KEY = "id";

	// Isolation level of the transaction open on this thread. A non-null value is the marker that
	// stops closeConnection from releasing the thread's connection and makes getConnection reuse
	// it. These ThreadLocals are instance fields, so a transaction begun through one instance of
	// this class is not seen by another instance.
	private final ThreadLocal<Integer> TX_ISOLATION = new ThreadLocal<Integer>();

	// Connection currently bound to this thread; getConnection sets it and closeConnection clears
	// it once no transaction is open.
	private final ThreadLocal<Connection> CONN_LOCAL = new ThreadLocal<Connection>();

	// Serial key of the outermost keyed transaction on this thread. While it is set, only a commit
	// or rollback carrying the same key ends the transaction, and the keyless commit and rollback
	// return without acting.
	private final ThreadLocal<String> TRANSACTION_SERIAL_KEY_LOCAL = new ThreadLocal<String>();

	@Override
	public DBType getDBType() {
		return DBType.MySQL;
	}

	// Looks up this method's own declaration to get its erased return type, java.util.List, and
	// passes that as the container class to the three-argument overload.
	@Override
	public <T extends List<?>> T queryJSONArrayBySql(String sql, List<Object> params) {
		Method method = ReflectMethod.getDeclaredMethod(BaseDaoSupport.class, "queryJSONArrayBySql", String.class,
				List.class);
		Class<T> clazz = (Class<T>) method.getReturnType();
		return this.queryJSONArrayBySql(sql, params, clazz);
	}

	// Runs the query and turns each row into a HashMap keyed by the lowercased column name, added
	// to a container made by JSON.newJSONstance(clazz). Null column values are left out of the row
	// map. Temporal values become strings: JDBC Timestamp, Date and Time go through DateUtil with
	// the matching DateStyle, and java.time values use the explicit yyyy-MM-dd HH:mm:ss,
	// yyyy-MM-dd and HH:mm:ss patterns. On SQLException the error is logged and null is returned
	// instead of a partial list.
	@Override
	public <T extends List> T queryJSONArrayBySql(String sql, List<Object> params, Class<T> clazz) {
		long startTimestamp = System.currentTimeMillis();
		LOGGER.debug("############# Start time of execution:{}. #############", startTimestamp);

		T arr = JSON.newJSONstance(clazz);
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
			// Column names are read once from the metadata, which is 1-based and hence uses i + 1,
			// and are reused for every row.
			final int columnLength = rsmd.getColumnCount();
			final String[] columnNames = new String[columnLength];
			for (int i = 0; i < columnLength; i++) {
				columnNames[i] = rsmd.getColumnName(i + 1);
			}
			Map<String, Object> objMap = null;
			String columnname = "";
			Object val = null;
			Date date = null;
			while (rs.next()) {
				objMap = new HashMap<String, Object>(columnLength);
				for (int i = 0; i < columnLength; i++) {
					columnname = columnNames[i];
					// Values are read by name, so two result columns that share a name, such as id
					// from two joined tables, both read the first match and end up under a single
					// lowercased key.
					val = rs.getObject(columnname);
					if (val != null) {
						if (val instanceof Timestamp) {
							// Wrapping the Timestamp in java.sql.Date keeps its milliseconds, so
							// the time-of-day part is still there for the date-time DateStyle.
							date = new Date(((Timestamp) val).getTime());
							objMap.put(columnname.toLowerCase(),
									DateUtil.dateToString(date, DateStyle.YYYY_MM_DD_HH_MM_SS));
						} else if (val instanceof Date) {
							objMap.put(columnname.toLowerCase(),
									DateUtil.dateToString((Date) val, DateStyle.YYYY_MM_DD));
						} else if (val instanceof Time) {
							objMap.put(columnname.toLowerCase(),
									DateUtil.dateToString((Time) val, DateStyle.HH_MM_SS));
						} else if (val instanceof LocalDateTime) {
                            LocalDateTime ldt = (LocalDateTime) val;
                            objMap.put(columnname.toLowerCase(), ldt.format(
                                    DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss")));
                        } else if (val instanceof LocalDate) {
                            LocalDate ld = (LocalDate) val;
                            objMap.put(columnname.toLowerCase(), ld.format(
                                    DateTimeFormatter.ofPattern("yyyy-MM-dd")));
                        } else if (val instanceof LocalTime) {
                            LocalTime lt = (LocalTime) val;
                            objMap.put(columnname.toLowerCase(), lt.format(
                                    DateTimeFormatter.ofPattern("HH:mm:ss")));
                        } else {
							objMap.put(columnname.toLowerCase(), val);
						}
					}
				}
				arr.add(objMap);
			}
		} catch (SQLException e) {
			LOGGER.error(
					"errorCode:" + e.getErrorCode() + ", SQLState:" + e.getSQLState() + ", errorMsg:" + e.getMessage());
			// Setting arr to null makes callers such as queryFirstJSONObjectBySql see a failed
			// query the same way as an empty one.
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
			// The result set and statement are closed first. closeConnection then releases the
			// connection unless this thread is inside a transaction, in which case the connection
			// stays bound for the next call.
			this.closeConnection(connection);
		}

		long endTimestamp = System.currentTimeMillis();
		LOGGER.debug("############# End time of execution:{}, use {} ms. #############", endTimestamp,
				endTimestamp - startTimestamp);
		return arr;
	}

	// Maps rows onto plain beans through public single-argument setters; ObjectModelView classes
	// go to queryModelListBySql instead, which writes fields through ModelCache metadata. Each row
	// needs a fresh instance from clazz.newInstance(), so clazz needs an accessible no-argument
	// constructor; otherwise the exception is logged and null is returned.
	@Override
	public <T> List<T> queryListBySql(String sql, List<Object> params, Class<T> clazz) {
		if (ObjectModelView.class.isAssignableFrom(clazz)) {
			return queryModelListBySql(sql, params, (Class<? extends ObjectModelView>) clazz);
		}
		long startTimestamp = System.currentTimeMillis();
		LOGGER.debug("############# Start time of execution:{}. #############", startTimestamp);

		List<T> list = new ArrayList<T>();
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
			final int columnLength = rsmd.getColumnCount();
			final String[] columnnames = new String[columnLength];
			// types maps each column name to its database type name, which TypeBinders pairs with
			// the setter's parameter type to pick a converter.
			Map<String, String> types = new HashMap<String, String>();
			for (int i = 0; i < columnLength; i++) {
				columnnames[i] = rsmd.getColumnName(i + 1);
				types.put(columnnames[i], rsmd.getColumnTypeName(i + 1));
			}

			// These three maps are filled only while the first row is read and are reused for
			// every later row, so the setter and binder lookups are paid once per query.
			final Map<String, Method> refMethodMap = new HashMap<String, Method>();
			final Map<String, Class<?>> refMethodParamTypeMap = new HashMap<String, Class<?>>();
			final Map<String, TypeBinder<?>> refTypeBinderMap = new HashMap<String, TypeBinder<?>>();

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
						// The setter match is case-insensitive on "set" plus the column name. A
						// column userid or USERID finds setUserId, but a column user_id finds no
						// setUserId and stays unset.
						columnSetter = "set" + StringUtil.capitalize(columnname);
						for (Method m : ms) {
							if (m.getName().equalsIgnoreCase(columnSetter)) {
								paramTypes = m.getParameterTypes();
								// A same-named method with other than one parameter is skipped and
								// the search goes on, so a single-parameter overload of the setter
								// can still be found.
								if (paramTypes == null || paramTypes.length != 1) {
									continue;
								}
								m.setAccessible(true);
								refMethodMap.put(columnname, m);
								refMethodParamTypeMap.put(columnname, paramTypes[0]);
								break;
							}
						}
					}
					// Columns with no matching setter are skipped on every row, because the first
					// row recorded the miss by leaving them out of refMethodMap.
					columnMethod = refMethodMap.get(columnname);
					if (columnMethod == null) {
						continue;
					}
					columnClass = refMethodParamTypeMap.get(columnname);
					if (columnClass == null) {
						continue;
					}

					columnType = types.get(columnname);
					if (isFirstRow) {
						// binder stays null when TypeBinders knows no conversion for this pair.
						// The raw JDBC value then goes straight to the setter, and a type mismatch
						// throws an exception that ends the whole query with null.
						binder = TypeBinders.getTypeBinder(columnType, columnClass);
						if (binder != null) {
							refTypeBinderMap.put(columnname, binder);
						}
					}
					columnObjectVal = rs.getObject(columnname);
					// Null column values are never passed to setters, so the bean keeps its
					// constructor default; this matters for primitive properties, which cannot
					// take null.
					if (columnObjectVal == null) {
						continue;
					}
					binder = refTypeBinderMap.get(columnname);
					if (binder != null) {
						columnMethod.invoke(t, binder.read(columnObjectVal));
					} else {
						columnMethod.invoke(t, columnObjectVal);
					}
				}
				list.add(t);
				isFirstRow = false;
			}
		} catch (SQLException e) {
			LOGGER.error(
					"errorCode:" + e.getErrorCode() + ", SQLState:" + e.getSQLState() + ", errorMsg:" + e.getMessage());
			// Returning null rather than the rows mapped so far means a failure never yields a
			// partial list.
			list = null;
		} catch (Exception e) {
			// columnname still holds the column being processed when the exception occurred, so
			// the log names the column that failed.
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
		LOGGER.debug("############# End time of execution:{}, use {} ms. #############", endTimestamp,
				endTimestamp - startTimestamp);

		return list;
	}

	// Uses the same first-row caching as the setter-based mapping, but matches columns
	// case-insensitively against field names from ModelCache.getMetadata and writes values through
	// ReflectionMetadata.write. A class with no cached metadata returns null before any connection
	// is taken. Example: a column CREATE_TIME matches a field create_time but not createTime.
	public <T> List<T> queryModelListBySql(String sql, List<Object> params, Class<? extends ObjectModelView> clazz) {
		long startTimestamp = System.currentTimeMillis();
        // Get metadata list.
		List<ReflectionMetadata> metadataList = ModelCache.getMetadata(clazz);
		if (CollectionUtil.isEmpty(metadataList)) {
			return null;
		}

		LOGGER.debug("############# Start time of execution:{}. #############", startTimestamp);

		List<ObjectModelView> list = new ArrayList<ObjectModelView>();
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
			final int columnLength = rsmd.getColumnCount();
			final String[] columnnames = new String[columnLength];
			Map<String, String> types = new HashMap<String, String>();
			for (int i = 0; i < columnLength; i++) {
				columnnames[i] = rsmd.getColumnName(i + 1);
				types.put(columnnames[i], rsmd.getColumnTypeName(i + 1));
			}

			final Map<String, ReflectionMetadata> refMetadataMap = new HashMap<String, ReflectionMetadata>();
			final Map<String, TypeBinder<?>> refTypeBinderMap = new HashMap<String, TypeBinder<?>>();

			ObjectModelView t = null;
			boolean isFirstRow = true;
			ReflectionMetadata columnMeta = null;
			String columnType = null;
			TypeBinder<?> binder = null;
			Object columnObjectVal = null;
			while (rs.next()) {
				t = clazz.newInstance();
				for (int i = 0; i < columnLength; i++) {
                    // DB column name.
					columnname = columnnames[i];
					if (isFirstRow) {
						// Cache first reflection metadata for current class and field.
						for (ReflectionMetadata meta : metadataList) {
							if (meta.getField().getName().equalsIgnoreCase(columnname)) {
								refMetadataMap.put(columnname, meta);
								break;
							}
						}
					}
					// Get cached reflection metadata.
					columnMeta = refMetadataMap.get(columnname);
					if (columnMeta == null) {
						continue;
					}

					columnType = types.get(columnname);
					// In first loop for rs.next(), cache binder of each column data.
					// If exists one binder, put it into refTypeBinderMap.
					if (isFirstRow) {
						binder = TypeBinders.getTypeBinder(columnType, columnMeta.getField().getType());
						if (binder != null) {
							refTypeBinderMap.put(columnname, binder);
						}
					}
					columnObjectVal = rs.getObject(columnname);
					if (columnObjectVal == null) {
						continue;
					}
					// Get binder of special field.
					binder = refTypeBinderMap.get(columnname);
					if (binder != null) {
						columnMeta.write(t, binder.read(columnObjectVal));
					} else {
						columnMeta.write(t, columnObjectVal);
					}
				}
				list.add(t);
				isFirstRow = false;
			}
		} catch (SQLException e) {
			LOGGER.error(
					"errorCode:" + e.getErrorCode() + ", SQLState:" + e.getSQLState() + ", errorMsg:" + e.getMessage());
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
		LOGGER.debug("############# End time of execution:{}, use {} ms. #############", endTimestamp,
				endTimestamp - startTimestamp);

		return (List<T>) list;
	}

	// Builds "select <columns> from <table> where <pk column>=?" from ModelCache metadata and
	// returns the first mapped row. It returns null for a null key, for a class whose
	// getGenericSuperclass is null (Object, interfaces, primitives), for a class that is not an
	// ObjectModelView, for missing table or column metadata, and when the primary key has no
	// column. Exceptions are logged and also give null.
	@Override
	public <T> T get(Class<T> clazz, Object key) {
		if (key == null) {
			return null;
		}
		if (clazz.getGenericSuperclass() == null) {
			return null;
		}

		try {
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

			// A model without a declared primary key falls back to id, and getColumnFromMap then
			// accepts a column named id even when the column map has no id entry.
			String primaryKey = ModelCache.getPrimaryKey(cls);
			if (primaryKey == null) {
				primaryKey = DEFAULT_PRIMARY_KEY;
			}
			String primaryColumn = this.getColumnFromMap(columnMap, primaryKey);
			if (StringUtil.isBlank(primaryColumn)) {
				LOGGER.error(clazz.getSimpleName() + ".primaryKey not found column.");
				return null;
			}

			StringBuilder sb = new StringBuilder();
			// getSelectFromSortMap fills sb with the select list that comes before " from ".
			this.getSelectFromSortMap(columnMap, sb);
			sb.append(" from ").append(tableName);
			sb.append(" where ").append(primaryColumn).append("=?");

			// Arrays.asList(key) binds the key as the only parameter. Because clazz is an
			// ObjectModelView, queryFirstObjectBySql routes back to queryModelListBySql.
			return (T) this.queryFirstObjectBySql(sb.toString(), Arrays.asList(key), clazz);
		} catch (Exception e) {
			LOGGER.error(e.getMessage());
		}
		return null;
	}

	// Sums one mapped column over the rows that match fieldMap. sumField is a key of the model's
	// column map, not a raw column name; an unknown key, or one whose column is blank, gives null.
	// Example: sumField amount mapped to column amt produces "select  sum(amt)  from t where 1=1 "
	// plus the conditions. queryLongBySql then parses the first cell, so a fractional sum such as
	// 12.5 fails Long.valueOf and gives null.
	@Override
	public Long sum(Class<? extends ObjectModelView> clazz, String sumField, Map<String, Object> fieldMap) {
		if (clazz.getGenericSuperclass() == null) {
			return null;
		}

		try {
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
			// The constant 1=1 keeps the where clause valid when fieldMap adds no conditions, and
			// gives any appended conditions a clause to follow.
			sb.append(" where 1=1 ").append(sbWhere);

			return this.queryLongBySql(sb.toString(), paramList);
		} catch (Exception e) {
			LOGGER.error(e.getMessage());
		}
		return null;
	}

	// Builds the same statement as sum, but parses the first cell as a Double, so a decimal sum
	// such as 12.50 comes back as 12.5. When no rows match, SQL sum yields NULL and the method
	// returns null.
	@Override
	public Double sumDouble(Class<? extends ObjectModelView> clazz, String sumField, Map<String, Object> fieldMap) {
		if (clazz.getGenericSuperclass() == null) {
			return null;
		}

		try {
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

			return this.queryDoubleBySql(sb.toString(), paramList);
		} catch (Exception e) {
			LOGGER.error(e.getMessage());
		}
		return null;
	}

	// Counts the non-null values of the column behind sumField among the rows that match fieldMap.
	// Every early exit and failure returns 0L rather than null, and a null count result is also
	// turned into 0L.
	@Override
	public long count(Class<? extends ObjectModelView> clazz, String sumField, Map<String, Object> fieldMap) {
		if (clazz.getGenericSuperclass() == null) {
			return 0L;
		}

		try {
            if (!ObjectModelView.class.isAssignableFrom(clazz)) {
                return 0L;
            }

            String tableName = ModelCache.getTableName(clazz);
			if (tableName == null) {
				return 0L;
			}
			Map<String, ColumnMetaData> columnMap = ModelCache.getColumnMetaDataMap(clazz);
			if (columnMap == null) {
				return 0L;
			}

			List<Object> paramList = new ArrayList<Object>();
			StringBuilder sb = new StringBuilder();
			StringBuilder sbWhere = new StringBuilder();
			sb.append("select ");
			ColumnMetaData columnMD = columnMap.get(sumField);
			if (columnMD == null) {
				return 0L;
			}
			if (StringUtil.isBlank(columnMD.getColumn())) {
				return 0L;
			}
			sb.append(" count(").append(columnMD.getColumn()).append(") ");
			this.getConditionFromFieldMap(tableName, columnMap, sbWhere, paramList, fieldMap);

			sb.append(" from ").append(tableName);
			sb.append(" where 1=1 ").append(sbWhere);

			Long countVal = this.queryLongBySql(sb.toString(), paramList);
			return countVal == null ? 0L : countVal;
		} catch (Exception e) {
			LOGGER.error(e.getMessage());
		}
		return 0L;

	}

	// Selects all mapped columns of the rows that match fieldMap, without ordering, and maps them
	// through queryModelListBySql. The Class<T> argument must be an ObjectModelView subtype,
	// otherwise null is returned.
	@Override
	public <T> List<T> query(Class<T> clazz, Map<String, Object> fieldMap) {
		if (clazz.getGenericSuperclass() == null) {
			return null;
		}

		try {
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
			this.getSelectFromSortMap(columnMap, sb);
			this.getConditionFromFieldMap(tableName, columnMap, sbWhere, paramList, fieldMap);

			sb.append(" from ").append(tableName);
			sb.append(" where 1=1 ").append(sbWhere);

			return this.queryModelListBySql(sb.toString(), paramList, cls);
		} catch (Exception e) {
			LOGGER.error(e.getMessage(), e);
			return null;
		}
	}

	// Runs the unsorted, unpaged query and keeps the first element, so every matching row is still
	// fetched and mapped. Returns null when nothing matches or the query failed.
	@Override
	public <T> T queryFirst(Class<T> clazz, Map<String, Object> fieldMap) {
		List<T> list = this.query(clazz, fieldMap);
		if (CollectionUtil.isNotEmpty(list)) {
			return list.get(0);
		}
		return null;
	}

	// Works like the two-argument query, with the order clause from getSortFromSortMap placed
	// after the conditions. That is why sbSort is appended last.
	@Override
	public <T> List<T> query(Class<T> clazz, Map<String, Object> fieldMap, Map<String, String> sortMap) {
		if (clazz.getGenericSuperclass() == null) {
			return null;
		}

		try {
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

			return this.queryModelListBySql(sb.toString(), paramList, cls);
		} catch (Exception e) {
			LOGGER.error(e.getMessage());
			return null;
		}
	}

	// Returns the first row of the sorted query, or null when it is empty or failed.
	@Override
	public <T> T queryFirst(Class<T> clazz, Map<String, Object> fieldMap, Map<String, String> sortMap) {
		List<T> list = this.query(clazz, fieldMap, sortMap);
		if (CollectionUtil.isNotEmpty(list)) {
			return list.get(0);
		}
		return null;
	}

	// Sorted query cut to one page by the paged queryModelListBySql, which appends the limit
	// clause after the order clause. pageIndex counts from 1.
	@Override
	public <T> List<T> query(Class<T> clazz, Map<String, Object> fieldMap, Map<String, String> sortMap, int pageIndex,
			int pageSize) {
		if (clazz.getGenericSuperclass() == null) {
			return null;
		}

		try {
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
			return this.queryModelListBySql(sb.toString(), pageIndex, pageSize, paramList, cls);
		} catch (Exception e) {
			LOGGER.debug("query error.", e);
			LOGGER.error(e.getMessage());
			return null;
		}
	}

	// Counts the rows that match fieldMap with count(*) and returns the result as an int through
	// queryIntBySql. Returns 0 on missing metadata or any error.
	@Override
	@Deprecated
	public int queryRowNumber(Class<? extends ObjectModelView> clazz, Map<String, Object> fieldMap) {
		if (clazz.getGenericSuperclass() == null) {
			return 0;
		}

		try {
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
			return this.queryIntBySql(sb.toString(), paramList);
		} catch (Exception e) {
			LOGGER.debug("queryRowNumber error.", e);
			LOGGER.error(e.getMessage());
		}

		return 0;
	}

	// Same count(*) statement as queryRowNumber, read as a long through queryLongBySql.
	@Override
	public long queryTotalRows(Class<? extends ObjectModelView> clazz, Map<String, Object> fieldMap) {
		if (clazz.getGenericSuperclass() == null) {
			return 0L;
		}

		try {
            if (!ObjectModelView.class.isAssignableFrom(clazz)) {
                return 0L;
            }

            String tableName = ModelCache.getTableName(clazz);
			if (tableName == null) {
				return 0L;
			}
			Map<String, ColumnMetaData> columnMap = ModelCache.getColumnMetaDataMap(clazz);
			if (columnMap == null) {
				return 0L;
			}

			List<Object> paramList = new ArrayList<Object>();
			StringBuilder sb = new StringBuilder();
			StringBuilder sbWhere = new StringBuilder();
			sb.append("select ");
			sb.append(" count(*) ");
			this.getConditionFromFieldMap(tableName, columnMap, sbWhere, paramList, fieldMap);

			sb.append(" from ").append(tableName);
			sb.append(" where 1=1 ").append(sbWhere);
			return this.queryLongBySql(sb.toString(), paramList);
		} catch (Exception e) {
			LOGGER.debug("queryTotalRows error.", e);
			LOGGER.error(e.getMessage());
		}

		return 0L;
	}

	// Returns the first row map of queryJSONArrayBySql, or null when the result is empty or the
	// query failed.
	@Override
	public <T extends Map<?, ?>> T queryFirstJSONObjectBySql(final String sql, List<Object> params) {
		List<T> arr = this.queryJSONArrayBySql(sql, params);
		if (CollectionUtil.isNotEmpty(arr)) {
			return arr.get(0);
		}
		return null;
	}

	// Maps all rows with queryListBySql and returns the first. No limit is added, so a caller
	// wanting one row must narrow the SQL itself.
	@Override
	public <T> T queryFirstObjectBySql(String sql, List<Object> params, Class<T> clazz) {
		List<T> list = this.queryListBySql(sql, params, clazz);
		if (CollectionUtil.isNotEmpty(list)) {
			return list.get(0);
		}
		return null;
	}

	// Uses the same self-lookup as the unpaged overload: the erased return type List of this
	// declaration becomes the container class.
	@Override
	public <T extends List> T queryJSONArrayBySql(String sql, int pageIndex, int pageSize, List<Object> params) {
		Method method = ReflectMethod.getDeclaredMethod(BaseDaoSupport.class, "queryJSONArrayBySql", String.class,
				int.class, int.class, List.class);
		Class<T> clazz = (Class<T>) method.getReturnType();
		return this.queryJSONArrayBySql(sql, pageIndex, pageSize, params, clazz);
	}

	// Paged form of the row-map query. A pageIndex below 1 is treated as 1, and the offset is
	// (pageIndex - 1) * pageSize: pageIndex 3 with pageSize 20 appends " limit 40,20", and
	// pageIndex 0 appends " limit 0,20". The limit text is joined directly onto sql, so sql must
	// end where a MySQL limit clause may follow.
	@Override
	public <T extends List> T queryJSONArrayBySql(String sql, int pageIndex, int pageSize, List<Object> params,
			Class<T> clazz) {
		T arr = JSON.newJSONstance(clazz);
		pageIndex = pageIndex < 1 ? 1 : pageIndex;
		String sqlString = sql + " limit " + (pageIndex - 1) * pageSize + "," + pageSize;
		PreparedStatement ps = null;
		ResultSet rs = null;
		Connection connection = null;
		try {
			connection = this.getConnection(true);
			ps = connection.prepareStatement(sqlString);
			this.doParams(ps, params);
			rs = ps.executeQuery();
			ResultSetMetaData rsmd = rs.getMetaData();
			final int columnLength = rsmd.getColumnCount();
			final String[] columnnames = new String[columnLength];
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
						if (val instanceof Timestamp) {
							date = new Date(((Timestamp) val).getTime());
							objMap.put(columnname.toLowerCase(),
									DateUtil.dateToString(date, DateStyle.YYYY_MM_DD_HH_MM_SS));
						} else if (val instanceof Date) {
							objMap.put(columnname.toLowerCase(),
									DateUtil.dateToString((Date) val, DateStyle.YYYY_MM_DD));
						} else if (val instanceof Time) {
							objMap.put(columnname.toLowerCase(),
									DateUtil.dateToString((Time) val, DateStyle.HH_MM_SS));
						} else if (val instanceof LocalDateTime) {
                            LocalDateTime ldt = (LocalDateTime) val;
                            objMap.put(columnname.toLowerCase(), ldt.format(
                                    DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss")));
                        } else if (val instanceof LocalDate) {
                            LocalDate ld = (LocalDate) val;
                            objMap.put(columnname.toLowerCase(), ld.format(
                                    DateTimeFormatter.ofPattern("yyyy-MM-dd")));
                        } else if (val instanceof LocalTime) {
                            LocalTime lt = (LocalTime) val;
                            objMap.put(columnname.toLowerCase(), lt.format(
                                    DateTimeFormatter.ofPattern("HH:mm:ss")));
                        } else {
							objMap.put(columnname.toLowerCase(), val);
						}
					}
				}
				arr.add(objMap);
			}
		} catch (SQLException e) {
			LOGGER.error(
					"errorCode:" + e.getErrorCode() + ", SQLState:" + e.getSQLState() + ", errorMsg:" + e.getMessage());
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

	// Passes the erased return type of this declaration, List, as the container class to the
	// three-argument overload.
	@Override
	public <T extends List> T queryJSONArrayByProcedure(String call, List<NameValuePair> params) {
		Method method = ReflectMethod.getDeclaredMethod(BaseDaoSupport.class, "queryJSONArrayByProcedure", String.class,
				List.class);
		Class<T> clazz = (Class<T>) method.getReturnType();
		return this.queryJSONArrayByProcedure(call, params, clazz);
	}

	// Calls a stored procedure through a CallableStatement prepared from call. Parameters are
	// bound through the doParams overload that takes NameValuePair values. The one result set from
	// executeQuery becomes lowercase-keyed row maps, with the same date formatting as the SQL
	// variants.
	@Override
	public <T extends List> T queryJSONArrayByProcedure(String call, List<NameValuePair> params, Class<T> clazz) {
		T arr = JSON.newJSONstance(clazz);
		CallableStatement cs = null;
		ResultSet rs = null;
		Connection connection = null;
		try {
			connection = this.getConnection(true);
			cs = connection.prepareCall(call);
			this.doParams(cs, params);
			rs = cs.executeQuery();
			ResultSetMetaData rsmd = rs.getMetaData();
			final int columnLength = rsmd.getColumnCount();
			final String[] columnnames = new String[columnLength];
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
						if (val instanceof Timestamp) {
							date = new Date(((Timestamp) val).getTime());
							objMap.put(columnname.toLowerCase(),
									DateUtil.dateToString(date, DateStyle.YYYY_MM_DD_HH_MM_SS));
						} else if (val instanceof Date) {
							objMap.put(columnname.toLowerCase(),
									DateUtil.dateToString((Date) val, DateStyle.YYYY_MM_DD));
						} else if (val instanceof Time) {
							objMap.put(columnname.toLowerCase(),
									DateUtil.dateToString((Time) val, DateStyle.HH_MM_SS));
						} else if (val instanceof LocalDateTime) {
                            LocalDateTime ldt = (LocalDateTime) val;
                            objMap.put(columnname.toLowerCase(), ldt.format(
                                    DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss")));
                        } else if (val instanceof LocalDate) {
                            LocalDate ld = (LocalDate) val;
                            objMap.put(columnname.toLowerCase(), ld.format(
                                    DateTimeFormatter.ofPattern("yyyy-MM-dd")));
                        } else if (val instanceof LocalTime) {
                            LocalTime lt = (LocalTime) val;
                            objMap.put(columnname.toLowerCase(), lt.format(
                                    DateTimeFormatter.ofPattern("HH:mm:ss")));
                        } else {
							objMap.put(columnname.toLowerCase(), val);
						}
					}
				}
				arr.add(objMap);
			}
		} catch (SQLException e) {
			LOGGER.error(
					"errorCode:" + e.getErrorCode() + ", SQLState:" + e.getSQLState() + ", errorMsg:" + e.getMessage());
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

	// Paged form of the setter-based bean mapping; ObjectModelView classes go to the paged
	// queryModelListBySql. The offset is computed as in the other paged methods: pageIndex 2 with
	// pageSize 10 gives " limit 10,10".
	@Override
	public <T> List<T> queryListBySql(String sql, int pageIndex, int pageSize, List<Object> params, Class<T> clazz) {
		if (ObjectModelView.class.isAssignableFrom(clazz)) {
			return queryModelListBySql(sql, pageIndex, pageSize, params, (Class<? extends ObjectModelView>) clazz);
		}
		pageIndex = pageIndex < 1 ? 1 : pageIndex;
		List<T> list = new ArrayList<T>();
		Method[] ms = clazz.getMethods();
		String sqlString = sql + " limit " + (pageIndex - 1) * pageSize + "," + pageSize;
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
			final int columnLength = rsmd.getColumnCount();
			final String[] columnnames = new String[columnLength];
			Map<String, String> types = new HashMap<String, String>();
			for (int i = 0; i < columnLength; i++) {
				columnnames[i] = rsmd.getColumnName(i + 1);
				types.put(columnnames[i], rsmd.getColumnTypeName(i + 1));
			}

			final Map<String, Method> refMethodMap = new HashMap<String, Method>();
			final Map<String, Class<?>> refMethodParamTypeMap = new HashMap<String, Class<?>>();
			final Map<String, TypeBinder<?>> refTypeBinderMap = new HashMap<String, TypeBinder<?>>();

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
								if (paramTypes == null || paramTypes.length != 1) {
									continue;
								}
								m.setAccessible(true);
								refMethodMap.put(columnname, m);
								refMethodParamTypeMap.put(columnname, paramTypes[0]);
								break;
							}
						}
					}
					columnMethod = refMethodMap.get(columnname);
					if (columnMethod == null) {
						continue;
					}
					columnClass = refMethodParamTypeMap.get(columnname);
					if (columnClass == null) {
						continue;
					}

					columnType = types.get(columnname);
					if (isFirstRow) {
						binder = TypeBinders.getTypeBinder(columnType, columnClass);
						if (binder != null) {
							refTypeBinderMap.put(columnname, binder);
						}
					}
					columnObjectVal = rs.getObject(columnname);
					if (columnObjectVal == null) {
						continue;
					}
					binder = refTypeBinderMap.get(columnname);
					if (binder != null) {
						columnMethod.invoke(t, binder.read(columnObjectVal));
					} else {
						columnMethod.invoke(t, columnObjectVal);
					}
				}
				list.add(t);
				isFirstRow = false;
			}
		} catch (SQLException e) {
			LOGGER.error(
					"errorCode:" + e.getErrorCode() + ", SQLState:" + e.getSQLState() + ", errorMsg:" + e.getMessage());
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

	// Paged form of queryModelListBySql. Metadata is checked before pageIndex is clamped to at
	// least 1 and the limit clause is appended. The row mapping then matches the unpaged version
	// step for step.
	public <T> List<T> queryModelListBySql(String sql, int pageIndex, int pageSize, List<Object> params,
			Class<? extends ObjectModelView> clazz) {
		// Get metadata list.
		List<ReflectionMetadata> metadataList = ModelCache.getMetadata(clazz);
		if (CollectionUtil.isEmpty(metadataList)) {
			return null;
		}

		pageIndex = pageIndex < 1 ? 1 : pageIndex;
		List<ObjectModelView> list = new ArrayList<ObjectModelView>();
		String sqlString = sql + " limit " + (pageIndex - 1) * pageSize + "," + pageSize;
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
			final int columnLength = rsmd.getColumnCount();
			final String[] columnnames = new String[columnLength];
			Map<String, String> types = new HashMap<String, String>();
			for (int i = 0; i < columnLength; i++) {
				columnnames[i] = rsmd.getColumnName(i + 1);
				types.put(columnnames[i], rsmd.getColumnTypeName(i + 1));
			}

			final Map<String, ReflectionMetadata> refMetadataMap = new HashMap<String, ReflectionMetadata>();
			final Map<String, TypeBinder<?>> refTypeBinderMap = new HashMap<String, TypeBinder<?>>();

			ObjectModelView t = null;
			boolean isFirstRow = true;
			ReflectionMetadata columnMeta = null;
			String columnType = null;
			TypeBinder<?> binder = null;
			Object columnObjectVal = null;
			while (rs.next()) {
				t = clazz.newInstance();
				for (int i = 0; i < columnLength; i++) {
					// DB column name.
					columnname = columnnames[i];
					if (isFirstRow) {
						// Cache first reflection metadata for current class and field.
						for (ReflectionMetadata meta : metadataList) {
							if (meta.getField().getName().equalsIgnoreCase(columnname)) {
								refMetadataMap.put(columnname, meta);
								break;
							}
						}
					}
					// Get cached reflection metadata.
					columnMeta = refMetadataMap.get(columnname);
					if (columnMeta == null) {
						continue;
					}

					columnType = types.get(columnname);
					// In first loop for rs.next(), cache binder of each column data.
					// If exists one binder, put it into refTypeBinderMap.
					if (isFirstRow) {
						binder = TypeBinders.getTypeBinder(columnType, columnMeta.getField().getType());
						if (binder != null) {
							refTypeBinderMap.put(columnname, binder);
						}
					}
					columnObjectVal = rs.getObject(columnname);
					if (columnObjectVal == null) {
						continue;
					}
					// Get binder of special field.
					binder = refTypeBinderMap.get(columnname);
					if (binder != null) {
						columnMeta.write(t, binder.read(columnObjectVal));
					} else {
						columnMeta.write(t, columnObjectVal);
					}
				}
				list.add(t);
				isFirstRow = false;
			}
		} catch (SQLException e) {
			LOGGER.error(
					"errorCode:" + e.getErrorCode() + ", SQLState:" + e.getSQLState() + ", errorMsg:" + e.getMessage());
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
		return (List<T>)list;
	}

	// Returns each row as an Object array in column order, holding raw JDBC values including
	// nulls, so index i holds column i + 1. queryObjectBySql and the scalar readers build on this
	// method.
	@Override
	public List<Object[]> queryListBySql(final String sql, List<Object> params) {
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
			final int columnLength = rsmd.getColumnCount();
			Object[] obj = null;
			while (rs.next()) {
				obj = new Object[columnLength];
				for (int i = 0; i < columnLength; i++) {
					obj[i] = rs.getObject(i + 1);
				}
				list.add(obj);
			}
		} catch (SQLException e) {
			LOGGER.error(
					"errorCode:" + e.getErrorCode() + ", SQLState:" + e.getSQLState() + ", errorMsg:" + e.getMessage());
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

	// Object-array rows for one page. With pageSize 0 the clause is " limit 0,0", so the list
	// comes back empty.
	@Override
	public List<Object[]> queryListBySql(String sql, int pageIndex, int pageSize, List<Object> params) {
		pageIndex = pageIndex < 1 ? 1 : pageIndex;
		List<Object[]> list = new ArrayList<Object[]>();
		String sqlString = sql + " limit " + (pageIndex - 1) * pageSize + "," + pageSize;
		PreparedStatement ps = null;
		ResultSet rs = null;
		Connection connection = null;
		try {
			connection = this.getConnection(true);
			ps = connection.prepareStatement(sqlString);
			this.doParams(ps, params);
			rs = ps.executeQuery();
			ResultSetMetaData rsmd = rs.getMetaData();
			final int columnLength = rsmd.getColumnCount();
			Object[] obj = null;
			while (rs.next()) {
				obj = new Object[columnLength];
				for (int i = 0; i < columnLength; i++) {
					obj[i] = rs.getObject(i + 1);
				}
				list.add(obj);
			}
		} catch (SQLException e) {
			LOGGER.error(
					"errorCode:" + e.getErrorCode() + ", SQLState:" + e.getSQLState() + ", errorMsg:" + e.getMessage());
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

	// Wraps sql as a derived table, which MySQL requires to have an alias; the alias is t followed
	// by five random digits. The count is read through queryIntBySql, so it is 0 when it cannot be
	// read.
	@Override
	@Deprecated
	public int queryRowCountBySql(String sql, List<Object> params) {
		sql = "select count(*) from (" + sql + ") as t" + RandomUtil.randomNumbers(5);
		return queryIntBySql(sql, params);
	}

	// Uses the same wrapping as queryRowCountBySql and reads the count as a long through
	// queryLongBySql.
	@Override
	public long queryTotalRowsBySql(String sql, List<Object> params) {
		sql = "select count(*) from (" + sql + ") as t" + RandomUtil.randomNumbers(5);
		return queryLongBySql(sql, params);
	}

	// Unboxes queryIntegerBySql, turning null into 0.
	@Override
	public int queryIntBySql(final String sql, List<Object> params) {
		Integer value = this.queryIntegerBySql(sql, params);
		return value == null ? 0 : value;
	}

	// Reads the first column of the first row and converts it through its string form. Long 7
	// becomes 7, while BigDecimal 7.5 fails Integer.valueOf and gives null. Any other conversion
	// failure, an empty result, or a SQL NULL cell, such as sum over zero rows, also gives null.
	@Override
	public Integer queryIntegerBySql(final String sql, List<Object> params) {
		Object obj = this.queryObjectBySql(sql, params);
		if (obj == null) {
			return null;
		}
		try {
			Object[] o = (Object[]) obj;
			if (o[0] == null) {
				return null;
			}
			return Integer.valueOf(String.valueOf(o[0]));
		} catch (Exception e) {

		}
		return null;
	}

	// Same first-cell conversion as queryIntegerBySql but with Long.valueOf: a count(*) value of
	// 42 parses, while a decimal string fails and gives null.
	@Override
	public Long queryLongBySql(final String sql, List<Object> params) {
		Object obj = this.queryObjectBySql(sql, params);
		if (obj == null) {
			return null;
		}
		try {
			Object[] o = (Object[]) obj;
			if (o[0] == null) {
				return null;
			}
			return Long.valueOf(String.valueOf(o[0]));
		} catch (Exception e) {

		}
		return null;
	}

	// First-cell conversion through Double.valueOf: a decimal value printed as 3.50 becomes 3.5,
	// and a null cell gives null.
	@Override
	public Double queryDoubleBySql(final String sql, List<Object> params) {
		Object obj = this.queryObjectBySql(sql, params);
		if (obj == null) {
			return null;
		}
		try {
			Object[] o = (Object[]) obj;
			if (o[0] == null) {
				return null;
			}
			return Double.valueOf(String.valueOf(o[0]));
		} catch (Exception e) {

		}
		return null;
	}

	// Returns the whole first row as an Object array, not a single value; the scalar readers cast
	// it to Object[] and take element 0.
	@Override
	public Object queryObjectBySql(String sql, List<Object> params) {
		List<Object[]> list = this.queryListBySql(sql, params);
		if (CollectionUtil.isNotEmpty(list)) {
			return list.get(0);
		}
		return null;
	}

	// Runs an insert, update or delete and returns the affected row count. Unlike the query
	// methods, SQLExceptions are logged and rethrown rather than turned into a return value.
	@Override
	public int doUpdate(String sql, List<Object> params) throws SQLException {

		long startTimestamp = System.currentTimeMillis();
		LOGGER.debug("############# Start time of execution:{}. #############", startTimestamp);

		final int i;
		PreparedStatement ps = null;
		Connection connection = this.getConnection(true);
		try {
			ps = connection.prepareStatement(sql);
			this.doParams(ps, params);
			LOGGER.info("ExecuteUpdate SQL: " + sql);
			i = ps.executeUpdate();
		} catch (SQLException e) {
			LOGGER.error(
					"errorCode:" + e.getErrorCode() + ", SQLState:" + e.getSQLState() + ", errorMsg:" + e.getMessage());
			throw e;
		} finally {

			if (ps != null) {
				try {
					ps.close();
				} catch (SQLException e) {
				}
			}
			// Inside a transaction closeConnection returns early, so the statement's effect stays
			// pending on the thread's connection until commitTransaction or rollbackTransaction.
			this.closeConnection(connection);
		}

		long endTimestamp = System.currentTimeMillis();
		LOGGER.debug("############# End time of execution:{}, use {} ms. #############", endTimestamp,
				endTimestamp - startTimestamp);
		return i;
	}

	// Works like doUpdate but prepares the statement with RETURN_GENERATED_KEYS. When a model is
	// given, the first generated key is written into the model's primary-key property through
	// ModelCache.invokeSetter: an Integer key is set as int and any other Number as long.
	// Non-numeric keys, or a statement that yields no key, leave the model unchanged. Non-SQL
	// exceptions, such as a failing setter, are wrapped in RuntimeException.
	@Override
	public int doInsert(String sql, List<Object> params, Model model) throws SQLException {

		long startTimestamp = System.currentTimeMillis();
		LOGGER.debug("############# Start time of execution:{}. #############", startTimestamp);

		final int i;
		PreparedStatement ps = null;
		ResultSet rs = null;
		Connection connection = null;

		try {
			connection = this.getConnection(true);
			ps = connection.prepareStatement(sql, Statement.RETURN_GENERATED_KEYS);
			this.doParams(ps, params);
			LOGGER.info("ExecuteUpdate SQL: " + sql);
			i = ps.executeUpdate();

			if (model != null) {
				String primaryKey = ModelCache.getPrimaryKey(model.getClass());

				// Generated keys are read only when a model was passed; without a model only the
				// count is returned.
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
			LOGGER.error(
					"errorCode:" + e.getErrorCode() + ", SQLState:" + e.getSQLState() + ", errorMsg:" + e.getMessage());
			throw e;
		} catch (Exception e) {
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
		LOGGER.debug("############# End time of execution:{}, use {} ms. #############", endTimestamp,
				endTimestamp - startTimestamp);
		return i;
	}

	// Builds and runs an insert for one model. Each column-map entry is read through its getter; a
	// null value is left out when its column metadata reports isNullDef. The primary key is
	// written only when toPkIncreaseName is "none", and toIdGenerator's value replaces the
	// getter's when a generator exists. Example: entries id, name and age, with a pkIncrease other
	// than "none" and a null age marked isNullDef, give "insert into t(name) values(?)".
	// Afterwards the key is copied back into the model.
	@Override
	public void save(ObjectModelView view) throws SQLException {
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
		String pkIncrease = view.toPkIncreaseName();
		List<Object> params = new ArrayList<Object>();
		String sql = "";
		StringBuilder sb_start = new StringBuilder("insert into ").append(view.toTableName()).append("(");
		StringBuilder sb_end = new StringBuilder(") values(");
		int i = 0;
		Object generatePKValue = null;
		boolean isContainsPrimaryKey = false;
		ColumnMetaData columnMD = null;
		Object obj = null;
		for (Map.Entry<String, ColumnMetaData> entry : columnMap.entrySet()) {
			columnMD = entry.getValue();
			try {
				obj = ModelCache.invokeGetter(viewClass, view, entry.getKey());
				// Entries skipped here never reach the primary-key branch. A null primary key
				// marked isNullDef therefore also leaves isContainsPrimaryKey false, and no key is
				// written back after the insert.
				if (obj == null && columnMD.isNullDef()) {
					continue;
				}
				if (primaryKey.equalsIgnoreCase(entry.getKey())) {
					isContainsPrimaryKey = true;
					if ("none".equals(pkIncrease)) {
						sb_start.append(columnMD.getColumn()).append(",");
						sb_end.append("?").append(",");
						// The generator's value is kept in generatePKValue so it can be set on the
						// model after the insert without asking the database for a key.
						IdGenerator idGenerator = view.toIdGenerator();
						if (idGenerator != null) {
							obj = idGenerator.gen();
							generatePKValue = obj;
						}
						params.add(obj);
						i++;
					}
				} else {
					sb_start.append(columnMD.getColumn()).append(",");
					sb_end.append("?").append(",");
					params.add(obj);
					i++;
				}
			} catch (Exception e) {
				throw new RuntimeException(e);
			}
		}
		// The regex ,$ removes only the one trailing comma from each half before they are joined:
		// "insert into t(a,b," and ") values(?,?," become "insert into t(a,b) values(?,?)".
		sql = sb_start.toString().replaceAll(",$", "") + sb_end.toString().replaceAll(",$", "") + ")";
		PreparedStatement ps = null;
		Connection connection = null;
		try {
			connection = this.getConnection(true);
			ps = connection.prepareStatement(sql, Statement.RETURN_GENERATED_KEYS);
			this.doParams(ps, params);
			LOGGER.info("ExecuteUpdate SQL: " + sql);
			ps.executeUpdate();

			// Write-back happens only when the primary-key entry was reached above. A generator
			// value is set directly; otherwise the first database-generated key is read and
			// converted to the declared field type.
			if (isContainsPrimaryKey) {
				if (generatePKValue != null) {
					ModelCache.invokeSetter(viewClass, view, primaryKey, generatePKValue);
					LOGGER.info("Generated id: " + generatePKValue);
				} else {
					ResultSet rs = ps.getGeneratedKeys();
					Field field = null;
					if (rs.next()) {
						// ReflectField.getDeclaredField looks up the primary-key field by name on
						// viewClass. A null result becomes NoSuchFieldException, which the general
						// catch below wraps in RuntimeException.
						field = ReflectField.getDeclaredField(viewClass, primaryKey);
						if (field == null) {
							throw new NoSuchFieldException(
									"No field '" + primaryKey + "' in class " + viewClass.getName() + ".");
						}
						// The key is always read with getLong, and for int fields it is narrowed
						// by a cast, so a key above Integer.MAX_VALUE wraps when stored. Other
						// field types, such as String, are left unset and only logged.
						if (field.getType() == Long.class || field.getType() == long.class) {
							long id = rs.getLong(1);
							ModelCache.invokeSetter(viewClass, view, primaryKey, id);
							LOGGER.info("Generated id: " + id);
						} else if (field.getType() == Integer.class || field.getType() == int.class) {
							long id = rs.getLong(1);
							ModelCache.invokeSetter(viewClass, view, primaryKey, (int) id);
							LOGGER.info("Generated id: " + id);
						} else {
							LOGGER.info("Generated id data type undefined.");
						}
					}
				}
			}
		} catch (SQLException e) {
			LOGGER.error(
					"errorCode:" + e.getErrorCode() + ", SQLState:" + e.getSQLState() + ", errorMsg:" + e.getMessage());
			throw e;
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
		LOGGER.debug("############# End time of execution:{}, use {} ms. #############", endTimestamp,
				endTimestamp - startTimestamp);
	}

	// Inserts many models with one prepared statement and a JDBC batch. The column list and SQL
	// come only from the first element. Every row binds every column, nulls included, with no
	// isNullDef skip as in save, so all elements must share the first element's table, column-map
	// order and primary-key settings for the parameters to line up. Generated keys are requested
	// but never read back.
	@Override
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
		String pkIncrease = null;
		List<Object> params = null;
		StringBuilder sb_start = new StringBuilder("");
		StringBuilder sb_end = new StringBuilder("");
		List<List<Object>> paramsGroup = new ArrayList<List<Object>>();
		for (int i = 0, objSize = list.size(); i < objSize; i++) {
			view = list.get(i);
			// Elements with a blank table name are skipped and add no parameter row.
			if (StringUtil.isBlank(view.toTableName())) {
				continue;
			}
			columnMap = view.toColumnMap();

			primaryKey = view.toPrimaryKeyName();
			if (primaryKey == null) {
				primaryKey = DEFAULT_PRIMARY_KEY;
			}
			pkIncrease = view.toPkIncreaseName();
			params = new ArrayList<Object>();
			// sb_start and sb_end are opened only for the first element and are not touched for
			// later elements.
			if (i == 0) {
				sb_start.append("insert into ").append(view.toTableName()).append("(");
				sb_end.append(") values(");
			}

			ColumnMetaData columnMD = null;
			Object obj = null;
			for (Map.Entry<String, ColumnMetaData> entry : columnMap.entrySet()) {
				columnMD = entry.getValue();
				try {
					obj = ModelCache.invokeGetter(view.getClass(), view, entry.getKey());
					// 批量的每一行都绑定全部列，null 也绑定，行与第一行建出的列一一对应
					if (primaryKey.equalsIgnoreCase(entry.getKey())) {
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
			paramsGroup.add(params);
			if (i == 0) {
				// The SQL text is fixed once, after the first element; later iterations only
				// collect parameters.
				sql = sb_start.toString().replaceAll(",$", "") + sb_end.toString().replaceAll(",$", "") + ")";
			}
		}

		PreparedStatement ps = null;
		Connection connection = null;
		try {
			connection = this.getConnection(true);
			ps = connection.prepareStatement(sql, Statement.RETURN_GENERATED_KEYS);
			// doParams rebinds every parameter before each addBatch, so each batched row captures
			// that element's own values.
			for (List<Object> paramList : paramsGroup) {
				this.doParams(ps, paramList);
				ps.addBatch();
			}
			LOGGER.info("Execute batch insert sql: " + sql);
			ps.executeBatch();
		} catch (SQLException e) {
			LOGGER.error(
					"errorCode:" + e.getErrorCode() + ", SQLState:" + e.getSQLState() + ", errorMsg:" + e.getMessage());
			throw e;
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
		LOGGER.debug("############# End time of execution:{}, use {} ms. #############", endTimestamp,
				endTimestamp - startTimestamp);
	}

	// Saves each model with its own save call, each with its own connection cycle unless a
	// transaction is open. Unlike saveAllWithBatch, this honours isNullDef and writes generated
	// keys back. A null element makes save return early without stopping the loop.
	@Override
	public void saveAll(List<? extends ObjectModelView> list) throws SQLException {
		if (CollectionUtil.isEmpty(list)) {
			return;
		}
		for (ObjectModelView modelView : list) {
			save(modelView);
		}
	}

	// Builds "update <table> set col=?,... where <pk column>=?" from every mapped non-key entry,
	// skipping null values whose metadata reports isNullDef. The primary-key value is added as the
	// last parameter to match the where placeholder. Example: id 5, name "a" and a null age marked
	// isNullDef give "update t set name=? where id=?" with parameters ["a", 5].
	@Override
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
		// When the primary key has no column, the method logs and returns without updating and
		// without throwing.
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
		for (Map.Entry<String, ColumnMetaData> entry : columnMap.entrySet()) {
			columnMD = entry.getValue();
			try {
				obj = ModelCache.invokeGetter(viewClass, view, entry.getKey());
				if (obj == null && columnMD.isNullDef()) {
					continue;
				}
				if (primaryKey.equalsIgnoreCase(entry.getKey())) {
					primaryVal = obj;
				} else {
					// Each set fragment ends with "=?,", and the final comma is stripped before
					// the where clause is joined.
					sb_start.append(columnMD.getColumn()).append("=?,");
					params.add(obj);
				}
			} catch (Exception e) {
				throw new RuntimeException(e);
			}
		}
		sql = sb_start.toString().replaceAll(",$", "") + sb_end;
		// primaryVal stays null if the key getter returned null or was skipped under isNullDef;
		// the bound "pk = NULL" comparison then matches no rows.
		params.add(primaryVal);

		this.doUpdate(sql, params);
		long endTimestamp = System.currentTimeMillis();
		LOGGER.debug("############# End time of execution:{}, use {} ms. #############", endTimestamp,
				endTimestamp - startTimestamp);
	}

	// Works like update, but sets only the entries whose column-map key appears in fields. The
	// primary-key entry is always kept so the where value gets bound. Example: fields {"name"} on
	// a model with id 5, name "a" and age 30 gives "update t set name=? where id=?".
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
		for (Map.Entry<String, ColumnMetaData> entry : columnMap.entrySet()) {
			columnMD = entry.getValue();
			// An entry passes only if it is the primary key or is listed in fields; indexOf
			// returning -1 means it is not listed.
			if (!primaryKey.equalsIgnoreCase(entry.getKey()) && ArrayUtil.indexOf(fields, entry.getKey()) == -1) {
				continue;
			}
			try {
				obj = ModelCache.invokeGetter(viewClass, view, entry.getKey());
				if (obj == null && columnMD.isNullDef()) {
					continue;
				}
				if (primaryKey.equalsIgnoreCase(entry.getKey())) {
					primaryVal = obj;
				} else {
					sb_start.append(columnMD.getColumn()).append("=?,");
					params.add(obj);
				}
			} catch (Exception e) {
				throw new RuntimeException(e);
			}
		}
		sql = sb_start.toString().replaceAll(",$", "") + sb_end;
		params.add(primaryVal);

		this.doUpdate(sql, params);
		long endTimestamp = System.currentTimeMillis();
		LOGGER.debug("############# End time of execution:{}, use {} ms. #############", endTimestamp,
				endTimestamp - startTimestamp);
	}

	// Deletes the row whose primary-key column equals the model's key value. Nothing runs when
	// that value is null, and failures from the getter or from SQL are wrapped in
	// RuntimeException.
	@Override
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
			// The key is read by property name through ModelCache, so deletion needs a readable
			// primary-key property even when the column came from the id fallback.
			Object obj = ModelCache.invokeGetter(viewClass, view, primaryKey);
			if (obj != null) {
				List<Object> params = new ArrayList<Object>();
				StringBuilder sb = new StringBuilder("delete from ").append(view.toTableName()).append(" where ")
						.append(primaryColumn).append("=?");
				params.add(obj);
				this.doUpdate(sb.toString(), params);
			}
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
		long endTimestamp = System.currentTimeMillis();
		LOGGER.debug("############# End time of execution:{}, use {} ms. #############", endTimestamp,
				endTimestamp - startTimestamp);
	}

	// Resolves a model key to its column name. When the map has no entry, only the key id is
	// answered, with the column id; any other key gives null, which callers treat as a missing
	// primary-key column.
	private String getColumnFromMap(Map<String, ColumnMetaData> map, String key) {
		ColumnMetaData columnMD = map.get(key);
		if (columnMD != null) {
			return columnMD.getColumn();
		} else if (DEFAULT_PRIMARY_KEY.equals(key)) {
			return DEFAULT_PRIMARY_KEY;
		}
		return null;
	}

	// Chooses the connection a statement uses. With a SpringDataSource and no open transaction,
	// each call fetches a connection from the inherited getConnection() and binds it to the
	// thread. Otherwise the thread-bound connection is reused; only when none exists and isNew is
	// true is a new one opened and bound. With isNew false and no bound connection, the result is
	// null.
	@Override
	public Connection getConnection(boolean isNew) throws SQLException {
		// Inside a transaction TX_ISOLATION is set, so this branch is passed over and the
		// thread-bound connection below is reused.
		if (absDataSource instanceof SpringDataSource && TX_ISOLATION.get() == null) {
			Connection conn = this.getConnection();
			if (conn != null) {
				CONN_LOCAL.set(conn);
				return conn;
			}
		}
		if (CONN_LOCAL != null && CONN_LOCAL.get() != null) {
			LOGGER.trace("::::::::::::::::: Connection from ThreadLocal :::::::::::::::");
			return CONN_LOCAL.get();
		} else {
			if (isNew) {
				LOGGER.trace("::::::::::::::::: Connection is new open :::::::::::::::::");

				Connection conn = this.getConnection();
				if (conn != null) {
					CONN_LOCAL.set(conn);
					return conn;
				}
			}
		}
		return null;
	}

	// Binds a connection to the thread, sets its isolation level from the data source and turns
	// autocommit off. Setting the TX_ISOLATION marker last stops closeConnection from releasing
	// that connection, so every later statement on this thread runs inside the transaction until
	// commitTransaction or rollbackTransaction.
	@Override
	public void beginTransaction() throws SQLException {
		LOGGER.debug("::::::::::::::::: Connection begin transaction :::::::::::::::::");
		Connection conn = this.getConnection(true);
		conn.setTransactionIsolation(absDataSource.getIsoLationLevel());
		conn.setAutoCommit(false);
		TX_ISOLATION.set(absDataSource.getIsoLationLevel());
	}

	// Only the first keyed begin on a thread records its key and starts the transaction. A nested
	// begin with any key finds a key already set, reuses the bound connection and changes nothing,
	// so inner code can call begin and commit while the outer owner decides. Example: begin("A"),
	// then begin("B"), then commit("B") leaves the transaction open until commit("A").
	@Override
	public void beginTransaction(String serialKey) throws SQLException {
		LOGGER.debug("::::::::::::::::: Connection begin transaction :::::::::::::::::");
		Connection conn = this.getConnection(true);
		boolean isSetted = this.setLocalTransactionSerialKey(serialKey);
		if (isSetted) {
			conn.setTransactionIsolation(absDataSource.getIsoLationLevel());
			conn.setAutoCommit(false);
			TX_ISOLATION.set(absDataSource.getIsoLationLevel());
		}
	}

	// Keyless commit does nothing while a keyed transaction is open on this thread. Otherwise it
	// commits the bound connection, clears TX_ISOLATION and only then calls closeConnection,
	// because with the marker still set closeConnection would return without releasing the
	// connection.
	@Override
	public void commitTransaction() throws SQLException {
		if (TRANSACTION_SERIAL_KEY_LOCAL != null && TRANSACTION_SERIAL_KEY_LOCAL.get() != null) {
			return;
		}
		Connection conn = getConnection(false);
		conn.commit();
		TX_ISOLATION.remove();
		closeConnection(conn);
		LOGGER.debug("::::::::::::::::: Connection commit transaction ::::::::::::::::");
	}

	// Commits only when checkLocalTransactionSerialKey accepts the key, which it does for the
	// stored key or when no key is stored. The key is removed after the connection is released, so
	// a later keyed begin can start a new transaction.
	@Override
	public void commitTransaction(String serialKey) throws SQLException {
		boolean isSame = this.checkLocalTransactionSerialKey(serialKey);
		if (!isSame) {
			return;
		}
		Connection conn = getConnection(false);
		conn.commit();
		TX_ISOLATION.remove();
		closeConnection(conn);
		this.removeLocalTransactionSerialKey();
		LOGGER.debug("::::::::::::::::: Connection commit transaction ::::::::::::::::");
	}

	// Keyless rollback mirrors commitTransaction: it is skipped while a keyed transaction is open,
	// and otherwise rolls back, clears the marker and then releases the connection.
	@Override
	public void rollbackTransaction() throws SQLException {
		if (TRANSACTION_SERIAL_KEY_LOCAL != null && TRANSACTION_SERIAL_KEY_LOCAL.get() != null) {
			return;
		}
		Connection conn = getConnection(false);
		conn.rollback();
		TX_ISOLATION.remove();
		closeConnection(conn);
		LOGGER.debug("::::::::::::::::: Connection commit transaction ::::::::::::::::");
	}

	// Keyed rollback with the same key check and cleanup order as commitTransaction(String). A
	// rollback from an inner owner with a different key is ignored, so its changes stay in the
	// outer transaction.
	@Override
	public void rollbackTransaction(String serialKey) throws SQLException {
		boolean isSame = this.checkLocalTransactionSerialKey(serialKey);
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

	// Returns the connection to the data source and unbinds it from the thread, except while a
	// transaction marker is set. The SpringDataSource branch and the general path both call
	// absDataSource.closeConnection and clear CONN_LOCAL.
	@Override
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

	// Records serialKey as the transaction owner only if none is recorded yet. The returned flag
	// tells beginTransaction whether this is the outermost keyed begin.
	private boolean setLocalTransactionSerialKey(String serialKey) {
		if (TRANSACTION_SERIAL_KEY_LOCAL != null && TRANSACTION_SERIAL_KEY_LOCAL.get() != null) {
			return false;
		}
		TRANSACTION_SERIAL_KEY_LOCAL.set(serialKey);
		return true;
	}

	// True when the key matches the recorded owner or when no owner is recorded, so a keyed commit
	// or rollback also ends a transaction started by the keyless beginTransaction.
	private boolean checkLocalTransactionSerialKey(String serialKey) {
		if (TRANSACTION_SERIAL_KEY_LOCAL != null && TRANSACTION_SERIAL_KEY_LOCAL.get() != null) {
			if (TRANSACTION_SERIAL_KEY_LOCAL.get().equals(serialKey)) {
				return true;
			}
			return false;
		}
		return true;
	}

	private void removeLocalTransactionSerialKey() {
		TRANSACTION_SERIAL_KEY_LOCAL.remove();
	}

}
