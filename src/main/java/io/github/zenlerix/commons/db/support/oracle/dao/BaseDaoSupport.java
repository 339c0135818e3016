/*
 * Runs SQL against an Oracle database through JDBC prepared and callable statements and turns the
 * results into one of four shapes: lists of maps keyed by lower-cased column name, beans filled
 * through setters, ObjectModelView models filled through cached reflection metadata, or raw Object
 * arrays. The model methods build their select, insert, update and delete statements from the
 * model's table name and its field-to-column map. Every paged query wraps the caller's SQL in an
 * Oracle rownum subquery. Each statement takes its connection from getConnection(true) and hands
 * it back through closeConnection in a finally block. Three per-thread values link these steps:
 * the bound connection, an isolation marker that beginTransaction sets so that closeConnection
 * keeps the connection open, and an optional serial key that lets only the outermost keyed
 * begin/commit/rollback pair control the transaction, so begin, the work, and commit or rollback
 * must all run on the same thread.
 */
package io.github.zenlerix.commons.db.support.oracle.dao;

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
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.springframework.stereotype.Component;

/**
 * 功能描述：数据访问层的实现类
 */
@Component("oracle")
public class BaseDaoSupport<M> extends BaseSupport implements IBaseDao<M> {

    /**
     * The three thread-local fields declared below are instance fields, not static, so each
     * instance keeps its own per-thread state. CONN_LOCAL holds the connection bound to the
     * calling thread. TX_ISOLATION is non-null only while a transaction begun here is open.
     * TRANSACTION_SERIAL_KEY_LOCAL holds the key of the keyed transaction that owns the thread, if
     * there is one.
     */
    private static final long serialVersionUID = 4090412871726427582L;
    /**
     * 日志记录器
     */
    private static final LogWrapper LOGGER = Log.get(BaseDaoSupport.class);
    /**
     * 失败标识
     */
    public static final int FAILED_STATE = 0;
    /**
     * 成功标识
     */
    public static final int SUCCESS_STATE = 1;
    /**
     * 默认主键
     */
    public static final String DEFAULT_PRIMARY_KEY = "id";
    /**
     * Transaction Isolation Local.
     */
    private final ThreadLocal<Integer> TX_ISOLATION = new ThreadLocal<Integer>();
    /**
     * Connection Local.
     */
    private final ThreadLocal<Connection> CONN_LOCAL = new ThreadLocal<Connection>();
    /**
     * 事务唯一标识密钥ThreadLocal
     */
    private final ThreadLocal<String> TRANSACTION_SERIAL_KEY_LOCAL = new ThreadLocal<String>();

    /**
     * Reports the Oracle dialect. The rownum paging wrappers and the sequence NEXTVAL query
     * against dual in this class use Oracle SQL syntax.
     */
    @Override
    public DBType getDBType() {
        return DBType.Oracle;
    }

    /**
     * queryJSONArrayBySql
     * @param sql
     * @param params
     * @return List
     */
    @Override
    public <T extends List<?>> T queryJSONArrayBySql(String sql, List<Object> params) {
        // Looks up this very method by reflection and takes its erased return type as the
        // container type for the three-argument overload. For a T bounded by List<?>, that erased
        // type is List.class. The unchecked cast only satisfies the compiler.
        Method m = ReflectMethod.getDeclaredMethod(BaseDaoSupport.class, "queryJSONArrayBySql", String.class, List.class);
        Class<T> c = (Class<T>) m.getReturnType();
        return queryJSONArrayBySql(sql, params, c);
    }

    /**
     * queryJSONArrayBySql
     * @param sql
     * @param params
     * @param clazz
     * @return List
     */
    @Override
    public <T extends List> T queryJSONArrayBySql(String sql, List<Object> params, Class<T> clazz) {
        // The start time is taken before any other work, so the closing debug line reports the
        // whole call, including the time spent getting a connection.
        long startTimestamp = System.currentTimeMillis();
        LOGGER.debug("############# Start time of execution:{}. #############", startTimestamp);

        // The container is created before the connection is opened. On an SQLException it is
        // replaced by null, so a caller can tell a failed query (null) from a query that matched
        // no rows (an empty container).
        T arr = JSON.newJSONstance(clazz);
        PreparedStatement ps = null;
        ResultSet rs = null;
        Connection connection = null;
        try {
            // Passing true lets getConnection open and bind a new connection when none is bound to
            // this thread. Inside a transaction it returns the thread's transaction connection
            // instead.
            connection = getConnection(true);
            LOGGER.debug("############# SQL:{}", sql);
            ps = connection.prepareStatement(sql);
            doParams(ps, params);
            rs = ps.executeQuery();
            // 获取结果集的元数据信息
            ResultSetMetaData rsmd = rs.getMetaData();
            // 获取结果集的列数
            int columnLength = rsmd.getColumnCount();
            // 存放数据库中列名的数组
            String[] columnNames = new String[columnLength];
            // Column names are read once, before the rows. JDBC metadata indexes start at 1 while
            // the array starts at 0, hence i + 1.
            for (int i = 0; i < columnLength; i++) {
                columnNames[i] = rsmd.getColumnName(i + 1);
            }
            Map<String, Object> objMap = null;
            String columnname = "";
            Object val = null;
            Date date = null;
            while (rs.next()) {
                // Each row gets a fresh map sized to the column count. A column whose value is SQL
                // NULL is never put, so it shows up as a missing key, not as a key mapped to null.
                objMap = new HashMap<String, Object>(columnLength);
                for (int i = 0; i < columnLength; i++) {
                    columnname = columnNames[i];
                    val = rs.getObject(columnname);
                    if (val != null) {
                        // 如果是Timestamp类型
                        if (val instanceof Timestamp) {
                            // A Timestamp is rebuilt as a java.sql.Date from its epoch millis so
                            // DateUtil can format it with the date-and-time style. The key is the
                            // lower-cased column name, so a column reported as CREATE_TIME is
                            // stored under create_time.
                            date = new Date(((Timestamp)val).getTime());
                            objMap.put(columnname.toLowerCase(), DateUtil.dateToString(date, DateStyle.YYYY_MM_DD_HH_MM_SS));
                        } else if (val instanceof java.sql.Date) {
                            // Date-only and time-only SQL values get the date style and the time
                            // style respectively, so the text never contains the part the value
                            // lacks.
                            objMap.put(columnname.toLowerCase(), DateUtil.dateToString((java.sql.Date)val, DateStyle.YYYY_MM_DD));
                        } else if (val instanceof java.sql.Time) {
                            objMap.put(columnname.toLowerCase(), DateUtil.dateToString((java.sql.Time)val, DateStyle.HH_MM_SS));
                        } else if (val instanceof LocalDateTime) { // java8 LocalDateTime
                            LocalDateTime ldt = (LocalDateTime)val;
                            // A driver may return java.time values instead of the java.sql types.
                            // These are formatted with fixed patterns that match the styles above;
                            // for example, a LocalTime of 9:03:07 renders as 09:03:07.
                            objMap.put(columnname.toLowerCase(), ldt.format(DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss")));
                        } else if (val instanceof LocalDate) { // java8 LocalDate
                            LocalDate ld = (LocalDate)val;
                            objMap.put(columnname.toLowerCase(), ld.format(DateTimeFormatter.ofPattern("yyyy-MM-dd")));
                        } else if (val instanceof java.time.LocalTime) { // java8 LocalTime
                            java.time.LocalTime lt = (java.time.LocalTime)val;
                            objMap.put(columnname.toLowerCase(), lt.format(DateTimeFormatter.ofPattern("HH:mm:ss")));
                        } else {
                            // Every other non-null value, numbers and strings included, is stored
                            // exactly as the driver returned it.
                            objMap.put(columnname.toLowerCase(), val);
                        }
                    }
                }
                arr.add(objMap);
            }
        } catch (SQLException e) {
            // Only SQLException is caught here: its error code, SQL state and message are logged
            // and null is returned. A runtime exception still propagates, after the finally block
            // has released the resources.
            LOGGER.error("errorCode:" + e.getErrorCode() + ", SQLState:" + e.getSQLState() + ", errorMsg:" + e.getMessage());
            arr = null;
        } finally {
            // Resources are released in reverse order of creation: result set, then statement,
            // then connection. Close failures are swallowed so that one failing close does not
            // stop the others.
            if (rs != null) {
                try {
                    rs.close();
                } catch (SQLException e) {}
            }
            if (ps != null) {
                try {
                    ps.close();
                } catch (SQLException e) {}
            }
            // While a transaction is active on this thread, closeConnection keeps the connection
            // open. Queries run between beginTransaction and commitTransaction therefore reuse the
            // same connection.
            closeConnection(connection);
        }
        long endTimestamp = System.currentTimeMillis();
        LOGGER.debug("############# End time of execution:{}, use {} ms. #############", endTimestamp, (endTimestamp - startTimestamp));
        return arr;
    }

    /**
     * queryListBySql
     * @param sql
     * @param params
     * @param clazz
     * @return List
     */
    @Override
    @SuppressWarnings({"unchecked", "rawtypes"})
    public <T> List<T> queryListBySql(String sql, List<Object> params, Class<T> clazz) {
        // Model classes take the metadata-driven path in queryModelListBySql. Only other classes
        // use the setter lookup below.
        if (ObjectModelView.class.isAssignableFrom(clazz)) { // 类是继承或实现这个父类或接口的
            return (List<T>)queryModelListBySql(sql, params, (Class<? extends ObjectModelView>)clazz);
        }
        long startTimestamp = System.currentTimeMillis();
        LOGGER.debug("############# Start time of execution:{}. #############", startTimestamp);

        List<T> list = new ArrayList<T>();
        // getMethods returns public methods, inherited ones included, so setters declared in a
        // superclass are also found.
        Method[] ms = clazz.getMethods();
        PreparedStatement ps = null;
        ResultSet rs = null;
        Connection connection = null;
        String columnname = "";
        try {
            connection = getConnection(true);
            LOGGER.debug("############# SQL:{}", sql);
            ps = connection.prepareStatement(sql);
            doParams(ps, params);
            rs = ps.executeQuery();
            // 获取结果集的元数据信息
            ResultSetMetaData rsmd = rs.getMetaData();
            // 获取结果集的列数
            int columnLength = rsmd.getColumnCount();
            // 存放数据库中列名的数组
            String[] columnnames = new String[columnLength];
            // 存放数据库中列类型的集合
            Map<String, String> types = new HashMap<String, String>();
            for (int i = 0; i < columnLength; i++) {
                columnnames[i] = rsmd.getColumnName(i + 1);
                // Column type names are kept by column name. On the first row they let the code
                // choose a TypeBinder per column from the database type and the setter's parameter
                // type.
                types.put(columnnames[i], rsmd.getColumnTypeName(i + 1));
            }
            // 实际对象内的set方法反射对象
            Map<String, Method> refMethodMap = new HashMap<String, Method>();
            // 实际对象内的set方法参数类型对象
            Map<String, Class<?>> refMethodParamTypeMap = new HashMap<String, Class<?>>();
            Map<String, TypeBinder<?>> refTypeBinderMap = new HashMap<String, TypeBinder<?>>();
            T t = null;
            boolean isFirstRow = true;
            String columnSetter = null;
            Class<?>[] paramTypes = null;
            Method columnMethod = null; // 对应实体的setter方法
            Class<?> columnClass = null; // 列类名
            String columnType = null; // 列类型
            TypeBinder<?> binder = null; // 类型转换
            Object columnObjectVal = null;
            while (rs.next()) {
                // Each row gets a fresh instance through the class's no-argument constructor. A
                // class without an accessible one fails here, and the generic catch below returns
                // null.
                t = clazz.newInstance();
                for (int i = 0; i < columnLength; i++) {
                    columnname = columnnames[i];
                    // 设置当前列对应set方法的反射对象
                    if (isFirstRow) {
                        // The expected setter name is set plus the capitalised column name,
                        // compared ignoring case. Column NAME gives setNAME, which matches
                        // setName. Underscores are kept, so USER_NAME matches only a method named
                        // setUser_name (in any case), not setUserName.
                        columnSetter = "set" + StringUtil.capitalize(columnname);
                        mloop:
                        for (Method m : ms) {
                            if (m.getName().equalsIgnoreCase(columnSetter)) {
                                paramTypes = m.getParameterTypes();
                                // Only one-argument methods qualify. If several overloads match,
                                // the first one in getMethods order is cached, and the labelled
                                // break ends the scan.
                                if (paramTypes != null && paramTypes.length == 1) {
                                    m.setAccessible(true); // 不检查访问控制
                                    refMethodMap.put(columnname, m);
                                    refMethodParamTypeMap.put(columnname, paramTypes[0]);
                                    break mloop;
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
                                // The binder is chosen once per column, on the first row. When
                                // none is found, the raw driver value is passed to the setter
                                // unchanged.
                                binder = TypeBinders.getTypeBinder(columnType, columnClass);
                                if (binder != null) {
                                    refTypeBinderMap.put(columnname, binder);
                                }
                            }
                            // Values are read by column name. For SQL NULL the setter is not
                            // called, so the property keeps whatever value the constructor gave
                            // it.
                            columnObjectVal = rs.getObject(columnname);
                            if (columnObjectVal != null) {
                                binder = refTypeBinderMap.get(columnname);
                                if (binder != null) {
                                    // A value the setter cannot accept makes invoke throw. That
                                    // exception reaches the generic catch, which logs the current
                                    // column name and returns null for the whole list.
                                    columnMethod.invoke(t, binder.read(columnObjectVal));
                                } else {
                                    columnMethod.invoke(t, columnObjectVal);
                                }
                            }
                        }
                    }
                }
                list.add(t);
                // The flag is cleared only after the first row is fully processed, so the caches
                // are complete before a second row is read.
                isFirstRow = false;
            }
        } catch (SQLException e) {
            LOGGER.error("errorCode:" + e.getErrorCode() + ", SQLState:" + e.getSQLState() + ", errorMsg:" + e.getMessage());
            list = null;
        } catch (Exception e) {
            // columnname still holds the column that was being processed when the failure
            // happened. That is why it is declared outside the try.
            LOGGER.error("columnname:" + columnname + ", errorMsg:" + e.getMessage(), e);
            list = null;
        } finally {
            if (rs != null) {
                try {
                    rs.close();
                } catch (SQLException e) {}
            }
            if (ps != null) {
                try {
                    ps.close();
                } catch (SQLException e) {}
            }
            closeConnection(connection);
        }
        long endTimestamp = System.currentTimeMillis();
        LOGGER.debug("############# End time of execution:{}, use {} ms. #############", endTimestamp, (endTimestamp - startTimestamp));
        return list;
    }

    /**
     * 方法描述：@queryModelListBySql
     * @param sql
     * @param params
     * @param clazz
     * @return List
     */
    @SuppressWarnings({"unchecked"})
    public <T> List<T> queryModelListBySql(String sql, List<Object> params, Class<? extends ObjectModelView> clazz) {
        long startTimestamp = System.currentTimeMillis();
        // Field metadata comes from ModelCache for the model class. If there is none, the method
        // returns null before any connection is opened, though the start time has already been
        // taken.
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
            connection = getConnection(true);
            LOGGER.debug("############# SQL:{}", sql);
            ps = connection.prepareStatement(sql);
            doParams(ps, params);
            rs = ps.executeQuery();
            // 获取结果集的元数据信息
            ResultSetMetaData rsmd = rs.getMetaData();
            // 获取结果集的列数
            int columnLength = rsmd.getColumnCount();
            // 存放数据库中列名的数组
            String[] columnnames = new String[columnLength];
            // 存放数据库中列类型的集合
            Map<String, String> types = new HashMap<String, String>();
            for (int i = 0; i < columnLength; i++) {
                columnnames[i] = rsmd.getColumnName(i + 1);
                types.put(columnnames[i], rsmd.getColumnTypeName(i + 1));
            }
            // 实际对象内的set方法反射元数据对象
            Map<String, ReflectionMetadata> refMetadataMap = new HashMap<String, ReflectionMetadata>();
            Map<String, TypeBinder<?>> refTypeBinderMap = new HashMap<String, TypeBinder<?>>();
            ObjectModelView t = null;
            boolean isFirstRow = true;
            ReflectionMetadata columnMeta = null; // 对应实体的meta对象
            String columnType = null; // 列类型
            TypeBinder<?> binder = null; // 类型转换
            Object columnObjectVal = null;
            while (rs.next()) {
                t = clazz.newInstance();
                for (int i = 0; i < columnLength; i++) {
                    columnname = columnnames[i];
                    if (isFirstRow) {
                        // 设置当前列对应set方法的反射元数据对象
                        metaloop:
                        for (ReflectionMetadata meta : metadataList) {
                            // Columns map to model fields by case-insensitive name equality, with
                            // no underscore conversion. Column USER_ID matches a field named
                            // user_id but not userId. The first matching metadata entry wins.
                            if (meta.getField().getName().equalsIgnoreCase(columnname)) {
                                refMetadataMap.put(columnname, meta);
                                break metaloop;
                            }
                        }
                    }
                    columnMeta = refMetadataMap.get(columnname);
                    if (columnMeta != null) {
                        columnType = types.get(columnname);
                        if (isFirstRow) {
                            // The binder is chosen from the column's database type and the
                            // declared field type, once per column, on the first row.
                            binder = TypeBinders.getTypeBinder(columnType, columnMeta.getField().getType());
                            if (binder != null) {
                                refTypeBinderMap.put(columnname, binder);
                            }
                        }
                        columnObjectVal = rs.getObject(columnname);
                        if (columnObjectVal != null) {
                            binder = refTypeBinderMap.get(columnname);
                            if (binder != null) {
                                // Values are written through the cached ReflectionMetadata, not
                                // through setters. SQL NULL values are skipped, so the field keeps
                                // its initial value.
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
                } catch (SQLException e) {}
            }
            if (ps != null) {
                try {
                    ps.close();
                } catch (SQLException e) {}
            }
            closeConnection(connection);
        }
        long endTimestamp = System.currentTimeMillis();
        LOGGER.debug("############# End time of execution:{}, use {} ms. #############", endTimestamp, (endTimestamp - startTimestamp));
        return (List<T>)list;
    }

    /**
     * 方法描述：get 通过表主键查询
     * @param clazz
     * @param key
     * @return T extends Object
     */
    @Override
    public <T> T get(Class<T> clazz, Object key) {
        // A null key returns null at once, without touching the database.
        if (key == null) {
            return null;
        }
        // getGenericSuperclass is null for Object, interfaces, primitive types and void, so such
        // classes are rejected here.
        if (clazz.getGenericSuperclass() == null) {
            return null;
        }
        try {
            // 获取模型实体类
            if (!ObjectModelView.class.isAssignableFrom(clazz)) {
                return null;
            }
            @SuppressWarnings("unchecked")
            Class<? extends ObjectModelView> cls = (Class<? extends ObjectModelView>)clazz;
            // The table name comes from ModelCache. If the class has none, the method returns null
            // without a query.
            String tableName = ModelCache.getTableName(cls);
            if (tableName == null) {
                return null;
            }
            // 模型字段对应列的映射
            Map<String, ColumnMetaData> columnMap = ModelCache.getColumnMetaDataMap(cls);
            if (columnMap == null) {
                return null;
            }
            // 查询字段，排序条件
            StringBuilder sb = new StringBuilder();
            // When the model names no primary key, the field id is assumed.
            String primaryKey = ModelCache.getPrimaryKey(cls);
            if (primaryKey == null) {
                primaryKey = DEFAULT_PRIMARY_KEY;
            }
            // The primary key is a field name and is translated to its column. Only the default id
            // falls back to a column literally named id when the map has no entry for it.
            String primaryColumn = getColumnFromMap(columnMap, primaryKey);
            if (StringUtil.isBlank(primaryColumn)) {
                LOGGER.error(clazz.getSimpleName() + ".primaryKey not found column.");
                return null;
            }
            // The base-class helper appends the select list built from columnMap. The from and
            // where parts follow, giving a statement of the form <select list> from T_USER where
            // USER_ID=?, with key bound as its only parameter.
            getSelectFromSortMap(columnMap, sb);
            sb.append(" from ").append(tableName);
            sb.append(" where ").append(primaryColumn).append("=?");
            // 执行查询
            return queryFirstObjectBySql(sb.toString(), Arrays.asList(key), clazz);
        } catch (Exception e) {
            // Exceptions are logged by message only and mapped to null, which is also the result
            // for a key that matches no row.
            LOGGER.error(e.getMessage());
            return null;
        }
    }

    /**
     * 方法描述：sum 通过条件映射字段进行Long类型求和
     * @param clazz
     * @param sumField
     * @param fieldMap
     * @return Long
     */
    @Override
    @SuppressWarnings("rawtypes")
    public Long sum(Class<? extends ObjectModelView> clazz, String sumField, Map<String, Object> fieldMap) {
        // Uses the same guards as get. Each failed precondition returns null instead of throwing.
        if (clazz.getGenericSuperclass() == null) {
            return null;
        }
        try {
            // 获取模型实体类
            if (!ObjectModelView.class.isAssignableFrom(clazz)) {
                return null;
            }
            String tableName = ModelCache.getTableName(clazz);
            if (tableName == null) {
                return null;
            }
            // 模型字段对应列的映射
            Map<String, ColumnMetaData> columnMap = ModelCache.getColumnMetaDataMap(clazz);
            if (columnMap == null) {
                return null;
            }
            List<Object> paramList = new ArrayList<Object>();
            StringBuilder sb = new StringBuilder();
            StringBuilder sbWhere = new StringBuilder();
            //查询字段
            sb.append("select ");
            // sumField is looked up as a model field name, not a column name. An unknown field, or
            // a field without a column, yields null.
            ColumnMetaData columnMD = columnMap.get(sumField);
            if (columnMD == null) {
                return null;
            }
            if (StringUtil.isBlank(columnMD.getColumn())) {
                return null;
            }
            // The statement has the form select sum(COL) from TABLE where 1=1 followed by the
            // conditions. The constant 1=1 keeps the where clause valid when fieldMap adds no
            // conditions. getConditionFromFieldMap fills sbWhere and paramList together, so both
            // feed the same statement.
            sb.append(" sum(").append(columnMD.getColumn()).append(") ");
            // 查询条件
            getConditionFromFieldMap(tableName, columnMap, sbWhere, paramList, fieldMap);
            // 执行查询
            sb.append(" from ").append(tableName);
            sb.append(" where 1=1 ").append(sbWhere);
            // SUM over no matching rows is SQL NULL, so queryLongBySql returns null. A fractional
            // sum such as 2.5 also gives null, because Long.valueOf cannot parse "2.5".
            return queryLongBySql(sb.toString(), paramList);
        } catch (Exception e) {
            LOGGER.error(e.getMessage());
            return null;
        }
    }

    /**
     * 方法描述：sum 通过条件映射字段进行Double类型求和
     * @param clazz
     * @param sumField
     * @param fieldMap
     * @return Double
     */
    @Override
    @SuppressWarnings("rawtypes")
    public Double sumDouble(Class<? extends ObjectModelView> clazz, String sumField, Map<String, Object> fieldMap) {
        if (clazz.getGenericSuperclass() == null) {
            return null;
        }
        try {
            // 获取模型实体类
            if (!ObjectModelView.class.isAssignableFrom(clazz)) {
                return null;
            }
            String tableName = ModelCache.getTableName(clazz);
            if (tableName == null) {
                return null;
            }
            // 模型字段对应列的映射
            Map<String, ColumnMetaData> columnMap = ModelCache.getColumnMetaDataMap(clazz);
            if (columnMap == null) {
                return null;
            }
            List<Object> paramList = new ArrayList<Object>();
            StringBuilder sb = new StringBuilder();
            StringBuilder sbWhere = new StringBuilder();
            //查询字段
            sb.append("select ");
            ColumnMetaData columnMD = columnMap.get(sumField);
            if (columnMD == null) {
                return null;
            }
            if (StringUtil.isBlank(columnMD.getColumn())) {
                return null;
            }
            sb.append(" sum(").append(columnMD.getColumn()).append(") ");
            // 查询条件
            getConditionFromFieldMap(tableName, columnMap, sbWhere, paramList, fieldMap);
            // 执行查询
            sb.append(" from ").append(tableName);
            sb.append(" where 1=1 ").append(sbWhere);
            // The statement is built the same way as in sum but parsed as a Double, so a
            // fractional total such as 2.5 is kept. No matching rows still yields null.
            return queryDoubleBySql(sb.toString(), paramList);
        } catch (Exception e) {
            LOGGER.error(e.getMessage());
            return null;
        }
    }

    /**
     * 方法描述：count 通过条件映射字段进行数量统计
     * @param clazz
     * @param sumField
     * @param fieldMap
     * @return long
     */
    @Override
    @SuppressWarnings("rawtypes")
    public long count(Class<? extends ObjectModelView> clazz, String sumField, Map<String, Object> fieldMap) {
        // Every failure path, including an unknown field and a failed query, returns 0. A failure
        // therefore looks the same as a count of zero.
        if (clazz.getGenericSuperclass() == null) {
            return 0L;
        }
        try {
            // 获取模型实体类
            if (!ObjectModelView.class.isAssignableFrom(clazz)) {
                return 0L;
            }
            String tableName = ModelCache.getTableName(clazz);
            if (tableName == null) {
                return 0L;
            }
            // 模型字段对应列的映射
            Map<String, ColumnMetaData> columnMap = ModelCache.getColumnMetaDataMap(clazz);
            if (columnMap == null) {
                return 0L;
            }
            List<Object> paramList = new ArrayList<Object>();
            StringBuilder sb = new StringBuilder();
            StringBuilder sbWhere = new StringBuilder();
            //查询字段
            sb.append("select ");
            ColumnMetaData columnMD = columnMap.get(sumField);
            if (columnMD == null) {
                return 0L;
            }
            if (StringUtil.isBlank(columnMD.getColumn())) {
                return 0L;
            }
            // count(COL) counts only rows where that column is not NULL, so the choice of field
            // changes the result. queryRowNumber and queryTotalRows use count(*) instead.
            sb.append(" count(").append(columnMD.getColumn()).append(") ");
            // 查询条件
            getConditionFromFieldMap(tableName, columnMap, sbWhere, paramList, fieldMap);
            // 执行查询
            sb.append(" from ").append(tableName);
            sb.append(" where 1=1 ").append(sbWhere);
            Long countVal = queryLongBySql(sb.toString(), paramList);
            // A null result from queryLongBySql, from a failed query or no row, becomes 0.
            return countVal == null ? 0L : countVal.longValue();
        } catch (Exception e) {
            LOGGER.error(e.getMessage());
            return 0L;
        }
    }

    /**
     * 方法描述：query 通过条件映射字段查询
     * @param clazz
     * @param fieldMap
     * @return List<T> extends Object
     */
    @Override
    @SuppressWarnings({"unchecked"})
    public <T> List<T> query(Class<T> clazz, Map<String, Object> fieldMap) {
        // Uses the same guards as get. Each failed precondition returns null.
        if (clazz.getGenericSuperclass() == null) {
            return null;
        }
        try {
            // 获取模型实体类
            if (!ObjectModelView.class.isAssignableFrom(clazz)) {
                return null;
            }
            // The unchecked cast is backed by the isAssignableFrom test just above.
            Class<? extends ObjectModelView> cls = (Class<? extends ObjectModelView>)clazz;
            String tableName = ModelCache.getTableName(cls);
            if (tableName == null) {
                return null;
            }
            // 模型字段对应列的映射
            Map<String, ColumnMetaData> columnMap = ModelCache.getColumnMetaDataMap(cls);
            if (columnMap == null) {
                return null;
            }
            List<Object> paramList = new ArrayList<Object>();
            // 查询字段，排序条件
            StringBuilder sb = new StringBuilder();
            StringBuilder sbWhere = new StringBuilder();
            // Builds <select list> from TABLE where 1=1 <conditions>. The condition values
            // collected in paramList are bound when the statement runs.
            getSelectFromSortMap(columnMap, sb);
            // 查询条件
            getConditionFromFieldMap(tableName, columnMap, sbWhere, paramList, fieldMap);
            // 执行查询
            sb.append(" from ").append(tableName);
            sb.append(" where 1=1 ").append(sbWhere);
            // Goes straight to the model mapper, skipping the type dispatch in queryListBySql.
            return queryModelListBySql(sb.toString(), paramList, cls);
        } catch (Exception e) {
            LOGGER.error(e.getMessage());
            return null;
        }
    }

    /**
     * 方法描述：queryFirst 通过条件映射字段查询第一项
     * @param clazz
     * @param fieldMap
     * @return T extends Object
     */
    @Override
    public <T> T queryFirst(Class<T> clazz, Map<String, Object> fieldMap) {
        // The whole matching list is loaded and only its first element is kept. A null or empty
        // list gives null.
        List<T> list = query(clazz, fieldMap);
        if (CollectionUtil.isNotEmpty(list)) {
            return list.get(0);
        }
        return null;
    }

    /**
     * 方法描述：query 通过条件映射字段、排序映射字段查询
     * @param clazz
     * @param fieldMap
     * @param sortMap
     * @return List<T> extends Object
     */
    @Override
    @SuppressWarnings({"unchecked"})
    public <T> List<T> query(Class<T> clazz, Map<String, Object> fieldMap, Map<String, String> sortMap) {
        if (clazz.getGenericSuperclass() == null) {
            return null;
        }
        try {
            // 获取模型实体类
            if (!ObjectModelView.class.isAssignableFrom(clazz)) {
                return null;
            }
            Class<? extends ObjectModelView> cls = (Class<? extends ObjectModelView>)clazz;
            String tableName = ModelCache.getTableName(cls);
            if (tableName == null) {
                return null;
            }
            // 模型字段对应列的映射
            Map<String, ColumnMetaData> columnMap = ModelCache.getColumnMetaDataMap(cls);
            if (columnMap == null) {
                return null;
            }
            List<Object> paramList = new ArrayList<Object>();
            // 查询字段，查询条件，排序条件
            StringBuilder sb = new StringBuilder();
            StringBuilder sbWhere = new StringBuilder();
            StringBuilder sbSort = new StringBuilder();
            getSelectFromSortMap(columnMap, sb);
            getConditionFromFieldMap(tableName, columnMap, sbWhere, paramList, fieldMap);
            // The sort clause is appended after the conditions, so the statement ends with where
            // 1=1 <conditions> <sort>.
            getSortFromSortMap(tableName, columnMap, sortMap, sbSort);
            // 执行查询
            sb.append(" from ").append(tableName);
            sb.append(" where 1=1 ").append(sbWhere).append(sbSort);
            return queryModelListBySql(sb.toString(), paramList, cls);
        } catch (Exception e) {
            LOGGER.error(e.getMessage());
            return null;
        }
    }

    /**
     * 方法描述：queryFirst 通过条件映射字段、排序映射字段查询第一项
     * @param clazz
     * @param fieldMap
     * @param sortMap
     * @return T extends Object
     */
    @Override
    public <T> T queryFirst(Class<T> clazz, Map<String, Object> fieldMap, Map<String, String> sortMap) {
        // Loads every row matching the conditions in sortMap order and returns the first, or null
        // when nothing matches or the query fails.
        List<T> list = query(clazz, fieldMap, sortMap);
        if (CollectionUtil.isNotEmpty(list)) {
            return list.get(0);
        }
        return null;
    }

    /**
     * 方法描述：query 通过条件映射字段、排序映射字段查询
     * @param clazz
     * @param fieldMap
     * @param sortMap
     * @param pageIndex
     * @param pageSize
     * @return List<T> extends Object
     */
    @Override
    @SuppressWarnings({"unchecked"})
    public <T> List<T> query(Class<T> clazz, Map<String, Object> fieldMap, Map<String, String> sortMap, int pageIndex, int pageSize) {
        if (clazz.getGenericSuperclass() == null) {
            return null;
        }
        try {
            // 获取模型实体类
            if (!ObjectModelView.class.isAssignableFrom(clazz)) {
                return null;
            }
            Class<? extends ObjectModelView> cls = (Class<? extends ObjectModelView>)clazz;
            String tableName = ModelCache.getTableName(cls);
            if (tableName == null) {
                return null;
            }
            // 模型字段对应列的映射
            Map<String, ColumnMetaData> columnMap = ModelCache.getColumnMetaDataMap(cls);
            if (columnMap == null) {
                return null;
            }
            List<Object> paramList = new ArrayList<Object>();
            // 查询字段，查询条件，排序条件
            StringBuilder sb = new StringBuilder();
            StringBuilder sbWhere = new StringBuilder();
            StringBuilder sbSort = new StringBuilder();
            getSelectFromSortMap(columnMap, sb);
            getConditionFromFieldMap(tableName, columnMap, sbWhere, paramList, fieldMap);
            getSortFromSortMap(tableName, columnMap, sortMap, sbSort);
            // 执行查询
            sb.append(" from ").append(tableName);
            sb.append(" where 1=1 ").append(sbWhere).append(sbSort);
            // The built statement becomes the inner query of the rownum pager in
            // queryModelListBySql. The sortMap ordering is therefore applied before rownum numbers
            // the rows, and pages follow that order.
            return queryModelListBySql(sb.toString(), pageIndex, pageSize, paramList, cls);
        } catch (Exception e) {
            LOGGER.error(e.getMessage());
            return null;
        }
    }

    /**
     * 方法描述：queryRowNumber 通过条件映射字段查询获取长度
     * @deprecated
     * @param clazz
     * @param fieldMap
     * @return int
     */
    @Override
    @Deprecated
    @SuppressWarnings({"rawtypes"})
    public int queryRowNumber(Class<? extends ObjectModelView> clazz, Map<String, Object> fieldMap) {
        if (clazz.getGenericSuperclass() == null) {
            return 0;
        }
        try {
            // 获取模型实体类
            if (!ObjectModelView.class.isAssignableFrom(clazz)) {
                return 0;
            }
            String tableName = ModelCache.getTableName(clazz);
            if (tableName == null) {
                return 0;
            }
            // 模型字段对应列的映射
            Map<String, ColumnMetaData> columnMap = ModelCache.getColumnMetaDataMap(clazz);
            if (columnMap == null) {
                return 0;
            }
            List<Object> paramList = new ArrayList<Object>();
            StringBuilder sb = new StringBuilder();
            StringBuilder sbWhere = new StringBuilder();
            //查询字段
            sb.append("select ");
            // count(*) counts every matching row. The result passes through queryIntBySql, which
            // yields 0 for a failed query or for a count beyond the int range.
            sb.append(" count(*) ");
            // 查询条件
            getConditionFromFieldMap(tableName, columnMap, sbWhere, paramList, fieldMap);
            // 执行查询
            sb.append(" from ").append(tableName);
            sb.append(" where 1=1 ").append(sbWhere);
            return queryIntBySql(sb.toString(), paramList);
        } catch (Exception e) {
            LOGGER.error(e.getMessage());
            return 0;
        }
    }

    /**
     * 方法描述：queryTotalRows 通过条件映射字段查询获取总长度
     * @param clazz
     * @param fieldMap
     * @return long
     */
    @Override
    @SuppressWarnings({"rawtypes"})
    public long queryTotalRows(Class<? extends ObjectModelView> clazz, Map<String, Object> fieldMap) {
        if (clazz.getGenericSuperclass() == null) {
            return 0L;
        }
        try {
            // 获取模型实体类
            if (!ObjectModelView.class.isAssignableFrom(clazz)) {
                return 0L;
            }
            String tableName = ModelCache.getTableName(clazz);
            if (tableName == null) {
                return 0L;
            }
            // 模型字段对应列的映射
            Map<String, ColumnMetaData> columnMap = ModelCache.getColumnMetaDataMap(clazz);
            if (columnMap == null) {
                return 0L;
            }
            List<Object> paramList = new ArrayList<Object>();
            StringBuilder sb = new StringBuilder();
            StringBuilder sbWhere = new StringBuilder();
            //查询字段
            sb.append("select ");
            sb.append(" count(*) ");
            // 查询条件
            getConditionFromFieldMap(tableName, columnMap, sbWhere, paramList, fieldMap);
            // 执行查询
            sb.append(" from ").append(tableName);
            sb.append(" where 1=1 ").append(sbWhere);
            // queryLongBySql returns a Long that is unboxed here. A null result throws
            // NullPointerException during unboxing, and the catch below turns that into 0.
            return queryLongBySql(sb.toString(), paramList);
        } catch (Exception e) {
            // The full stack trace is logged at debug level; only the message goes to error level.
            LOGGER.debug("queryTotalRows error.", e);
            LOGGER.error(e.getMessage());
            return 0L;
        }
    }

    /**
     * 查询JSON数组中的第一条
     * @param sql
     * @param params
     * @return Map
     */
    @Override
    public <T extends Map<?, ?>> T queryFirstJSONObjectBySql(String sql, List<Object> params) {
        // Delegates to the two-argument queryJSONArrayBySql. Returns the first row map, or null
        // when the query failed or found no rows.
        List<T> arr = queryJSONArrayBySql(sql, params);
        if (CollectionUtil.isNotEmpty(arr)) {
            return arr.get(0);
        }
        return null;
    }

    /**
     * queryFirstObjectBySql
     * @param sql
     * @param params
     * @param clazz
     * @return T
     */
    @Override
    public <T> T queryFirstObjectBySql(String sql, List<Object> params, Class<T> clazz) {
        // queryListBySql sends model classes to the model mapper, so this method serves both beans
        // and models. All rows are built before the first one is returned.
        List<T> list = queryListBySql(sql, params, clazz);
        if (CollectionUtil.isNotEmpty(list)) {
            return list.get(0);
        }
        return null;
    }

    /**
     * queryJSONArrayBySql
     * @param sql
     * @param pageIndex
     * @param pageSize
     * @param params
     * @return T
     */
    @Override
    public <T extends List> T queryJSONArrayBySql(String sql, int pageIndex, int pageSize, List<Object> params) {
        // Uses the same reflective step as the two-argument overload: the erased return type,
        // List.class, becomes the container type.
        Method m = ReflectMethod.getDeclaredMethod(BaseDaoSupport.class, "queryJSONArrayBySql", String.class, int.class, int.class, List.class);
        @SuppressWarnings("unchecked")
        Class<T> c = (Class<T>)m.getReturnType();
        return queryJSONArrayBySql(sql, pageIndex, pageSize, params, c);
    }

    /**
     * 方法描述：@queryJSONArrayBySql
     * @param sql
     * @param pageIndex
     * @param pageSize
     * @param params
     * @param clazz
     * @return T
     */
    @Override
    public <T extends List> T queryJSONArrayBySql(String sql, int pageIndex, int pageSize, List<Object> params, Class<T> clazz) {
        T arr = JSON.newJSONstance(clazz);
        // Page numbers start at 1. Zero and negative values are clamped to the first page.
        pageIndex = pageIndex < 1 ? 1 : pageIndex;
        // Oracle paging: the caller's SQL becomes the inner query, the outer query numbers its
        // rows with rownum, and the range keeps rows after (pageIndex-1)*pageSize up to
        // pageIndex*pageSize. For pageIndex 3 and pageSize 10 this gives t.rn>20 AND t.rn<=30,
        // which is rows 21 to 30. The rn column stays in the select *, so each row map also gets
        // an rn key.
        String sqlString = "select * from (select tmp.*, rownum as rn from (" + sql + ") tmp ) t where t.rn>" + ((pageIndex - 1) * pageSize) + " AND t.rn<=" + pageSize * pageIndex + "";
        PreparedStatement ps = null;
        ResultSet rs = null;
        Connection connection = null;
        try {
            connection = getConnection(true);
            ps = connection.prepareStatement(sqlString);
            doParams(ps, params);
            rs = ps.executeQuery();
            // 获取结果集的元数据信息
            ResultSetMetaData rsmd = rs.getMetaData();
            // 获取结果集的列数
            int columnLength = rsmd.getColumnCount();
            // 存放数据库中列名的数组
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
                        // 如果是Timestamp类型
                        if (val instanceof Timestamp) {
                            date = new Date(((Timestamp)val).getTime());
                            objMap.put(columnname.toLowerCase(), DateUtil.dateToString(date, DateStyle.YYYY_MM_DD_HH_MM_SS));
                        } else if (val instanceof java.sql.Date) {
                            objMap.put(columnname.toLowerCase(), DateUtil.dateToString((java.sql.Date)val, DateStyle.YYYY_MM_DD));
                        } else if (val instanceof java.sql.Time) {
                            objMap.put(columnname.toLowerCase(), DateUtil.dateToString((java.sql.Time)val, DateStyle.HH_MM_SS));
                        } else if (val instanceof LocalDateTime) { // java8 LocalDateTime
                            LocalDateTime ldt = (LocalDateTime)val;
                            objMap.put(columnname.toLowerCase(), ldt.format(DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss")));
                        } else if (val instanceof LocalDate) { // java8 LocalDate
                            LocalDate ld = (LocalDate)val;
                            objMap.put(columnname.toLowerCase(), ld.format(DateTimeFormatter.ofPattern("yyyy-MM-dd")));
                        } else if (val instanceof java.time.LocalTime) { // java8 LocalTime
                            java.time.LocalTime lt = (java.time.LocalTime)val;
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
            // Returning from inside the catch still runs the finally block, so resources are
            // released before null reaches the caller.
            return arr;
        } finally {
            if (rs != null) {
                try {
                    rs.close();
                } catch (SQLException e) {}
            }
            if (ps != null) {
                try {
                    ps.close();
                } catch (SQLException e) {}
            }
            closeConnection(connection);
        }
        return arr;
    }

    /**
     * queryJSONArrayByProcedure 通过存储过程获取数据
     * @param call
     * @param params
     * @return List
     */
    @Override
    public <T extends List> T queryJSONArrayByProcedure(String call, List<NameValuePair> params) {
        // Uses the same reflective step as the other convenience overloads: the erased return
        // type, List.class, is used as the container type.
        Method m = ReflectMethod.getDeclaredMethod(BaseDaoSupport.class, "queryJSONArrayByProcedure", String.class, List.class);
        @SuppressWarnings("unchecked")
        Class<T> c = (Class<T>)m.getReturnType();
        return queryJSONArrayByProcedure(call, params, c);
    }

    /**
     * 方法描述：@queryJSONArrayByProcedure 通过存储过程获取数据
     * @param call
     * @param params
     * @param clazz
     * @return T
     */
    @Override
    public <T extends List> T queryJSONArrayByProcedure(String call, List<NameValuePair> params, Class<T> clazz) {
        T arr = JSON.newJSONstance(clazz);
        CallableStatement cs = null;
        ResultSet rs = null;
        Connection connection = null;
        try {
            connection = getConnection(true);
            // prepareCall takes a JDBC call string. The params are NameValuePair entries, bound
            // through the doParams overload that accepts that list.
            cs = connection.prepareCall(call);
            doParams(cs, params);
            // executeQuery requires the call to produce a result set. Each row is then converted
            // exactly as in the plain query path, with dates and times turned into strings.
            rs = cs.executeQuery();
            // 获取结果集的元数据信息
            ResultSetMetaData rsmd = rs.getMetaData();
            // 获取结果集的列数
            int columnLength = rsmd.getColumnCount();
            // 存放数据库中列名的数组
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
                        // 如果是Timestamp类型
                        if (val instanceof Timestamp) {
                            date = new Date(((Timestamp)val).getTime());
                            objMap.put(columnname.toLowerCase(), DateUtil.dateToString(date, DateStyle.YYYY_MM_DD_HH_MM_SS));
                        } else if (val instanceof java.sql.Date) {
                            objMap.put(columnname.toLowerCase(), DateUtil.dateToString((java.sql.Date)val, DateStyle.YYYY_MM_DD));
                        } else if (val instanceof java.sql.Time) {
                            objMap.put(columnname.toLowerCase(), DateUtil.dateToString((java.sql.Time)val, DateStyle.HH_MM_SS));
                        } else if (val instanceof LocalDateTime) { // java8 LocalDateTime
                            LocalDateTime ldt = (LocalDateTime)val;
                            objMap.put(columnname.toLowerCase(), ldt.format(DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss")));
                        } else if (val instanceof LocalDate) { // java8 LocalDate
                            LocalDate ld = (LocalDate)val;
                            objMap.put(columnname.toLowerCase(), ld.format(DateTimeFormatter.ofPattern("yyyy-MM-dd")));
                        } else if (val instanceof java.time.LocalTime) { // java8 LocalTime
                            java.time.LocalTime lt = (java.time.LocalTime)val;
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
            return arr;
        } finally {
            if (rs != null) {
                try {
                    rs.close();
                } catch (SQLException e) {}
            }
            if (cs != null) {
                try {
                    cs.close();
                } catch (SQLException e) {}
            }
            closeConnection(connection);
        }
        return arr;
    }

    /**
     * queryListBySql
     * @param sql
     * @param pageIndex
     * @param pageSize
     * @param params
     * @param clazz
     * @return List
     */
    @Override
    @SuppressWarnings({"unchecked", "rawtypes"})
    public <T> List<T> queryListBySql(String sql, int pageIndex, int pageSize, List<Object> params, Class<T> clazz) {
        // Model classes go to the paged model mapper, which clamps pageIndex and builds the same
        // pager itself.
        if (ObjectModelView.class.isAssignableFrom(clazz)) { // 类是继承或实现这个父类或接口的
            return queryModelListBySql(sql, pageIndex, pageSize, params, (Class<? extends ObjectModelView>)clazz);
        }
        pageIndex = pageIndex < 1 ? 1 : pageIndex;
        List<T> list = new ArrayList<T>();
        Method[] ms = clazz.getMethods();
        // Uses the same rownum wrapper as the JSON pager. Because select * keeps rn, a bean with a
        // method matching setRn (ignoring case) also receives the row number.
        String sqlString = "select * from (select tmp.*, rownum as rn from (" + sql + ") tmp ) t where t.rn>" + ((pageIndex - 1) * pageSize) + " AND t.rn<=" + pageSize * pageIndex + "";
        PreparedStatement ps = null;
        ResultSet rs = null;
        Connection connection = null;
        String columnname = "";
        try {
            connection = getConnection(true);
            ps = connection.prepareStatement(sqlString);
            doParams(ps, params);
            rs = ps.executeQuery();
            // 获取结果集的元数据信息
            ResultSetMetaData rsmd = rs.getMetaData();
            // 获取结果集的列数
            int columnLength = rsmd.getColumnCount();
            // 存放数据库中列名的数组
            String[] columnnames = new String[columnLength];
            // 存放数据库中列类型的集合
            Map<String, String> types = new HashMap<String, String>();
            for (int i = 0; i < columnLength; i++) {
                columnnames[i] = rsmd.getColumnName(i + 1);
                types.put(columnnames[i], rsmd.getColumnTypeName(i + 1));
            }
            // 实际对象内的set方法反射对象
            Map<String, Method> refMethodMap = new HashMap<String, Method>();
            // 实际对象内的set方法参数类型对象
            Map<String, Class<?>> refMethodParamTypeMap = new HashMap<String, Class<?>>();
            Map<String, TypeBinder<?>> refTypeBinderMap = new HashMap<String, TypeBinder<?>>();
            T t = null;
            boolean isFirstRow = true;
            String columnSetter = null;
            Class<?>[] paramTypes = null;
            Method columnMethod = null; // 对应实体的setter方法
            Class<?> columnClass = null; // 列类名
            String columnType = null; // 列类型
            TypeBinder<?> binder = null; // 类型转换
            Object columnObjectVal = null;
            while (rs.next()) {
                t = clazz.newInstance();
                for (int i = 0; i < columnLength; i++) {
                    columnname = columnnames[i];
                    // Setter resolution and binder choice work as in the unpaged overload: they
                    // happen on the first row only and are cached for the rest of the page.
                    if (isFirstRow) {
                        // 设置当前列对应set方法的反射对象
                        columnSetter = "set" + StringUtil.capitalize(columnname);
                        mloop:
                        for (Method m : ms) {
                            if (m.getName().equalsIgnoreCase(columnSetter)) {
                                paramTypes = m.getParameterTypes();
                                if (paramTypes != null && paramTypes.length == 1) {
                                    m.setAccessible(true); // 不检查访问控制
                                    refMethodMap.put(columnname, m);
                                    refMethodParamTypeMap.put(columnname, paramTypes[0]);
                                    break mloop;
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
            return list;
        } catch (Exception e) {
            LOGGER.error("columnname:" + columnname + ", errorMsg:" + e.getMessage(), e);
            list = null;
            return list;
        } finally {
            if (rs != null) {
                try {
                    rs.close();
                } catch (SQLException e) {}
            }
            if (ps != null) {
                try {
                    ps.close();
                } catch (SQLException e) {}
            }
            closeConnection(connection);
        }
        return list;
    }

    /**
     * 方法描述：@queryModelListBySql
     * @param sql
     * @param pageIndex
     * @param pageSize
     * @param params
     * @param clazz
     * @return List<T>
     */
    @SuppressWarnings({"unchecked"})
    public <T> List<T> queryModelListBySql(String sql, int pageIndex, int pageSize, List<Object> params, Class<? extends ObjectModelView> clazz) {
        // Metadata is checked before clamping and paging. An unmapped model class returns null
        // without running a query.
        List<ReflectionMetadata> metadataList = ModelCache.getMetadata(clazz);
        if (CollectionUtil.isEmpty(metadataList)) {
            return null;
        }
        pageIndex = pageIndex < 1 ? 1 : pageIndex;
        List<ObjectModelView> list = new ArrayList<ObjectModelView>();
        // Uses the same pager. A model field named rn, in any case, would be filled with the row
        // number.
        String sqlString = "select * from (select tmp.*, rownum as rn from (" + sql + ") tmp ) t where t.rn>" + ((pageIndex - 1) * pageSize) + " AND t.rn<=" + pageSize * pageIndex + "";
        PreparedStatement ps = null;
        ResultSet rs = null;
        Connection connection = null;
        String columnname = "";
        try {
            connection = getConnection(true);
            ps = connection.prepareStatement(sqlString);
            doParams(ps, params);
            rs = ps.executeQuery();
            // 获取结果集的元数据信息
            ResultSetMetaData rsmd = rs.getMetaData();
            // 获取结果集的列数
            int columnLength = rsmd.getColumnCount();
            // 存放数据库中列名的数组
            String[] columnnames = new String[columnLength];
            // 存放数据库中列类型的集合
            Map<String, String> types = new HashMap<String, String>();
            for (int i = 0; i < columnLength; i++) {
                columnnames[i] = rsmd.getColumnName(i + 1);
                types.put(columnnames[i], rsmd.getColumnTypeName(i + 1));
            }
            // 实际对象内的set方法反射元数据对象
            Map<String, ReflectionMetadata> refMetadataMap = new HashMap<String, ReflectionMetadata>();
            Map<String, TypeBinder<?>> refTypeBinderMap = new HashMap<String, TypeBinder<?>>();
            ObjectModelView t = null;
            boolean isFirstRow = true;
            ReflectionMetadata columnMeta = null; // 对应实体的meta对象
            String columnType = null; // 列类型
            TypeBinder<?> binder = null; // 类型转换
            Object columnObjectVal = null;
            while (rs.next()) {
                t = clazz.newInstance();
                for (int i = 0; i < columnLength; i++) {
                    columnname = columnnames[i];
                    if (isFirstRow) {
                        // 设置当前列对应set方法的反射对象
                        metaloop:
                        for (ReflectionMetadata meta : metadataList) {
                            if (meta.getField().getName().equalsIgnoreCase(columnname)) {
                                refMetadataMap.put(columnname, meta);
                                break metaloop;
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
            return (List<T>)list;
        } catch (Exception e) {
            LOGGER.error("columnname:" + columnname + ", errorMsg:" + e.getMessage(), e);
            list = null;
            return (List<T>)list;
        } finally {
            if (rs != null) {
                try {
                    rs.close();
                } catch (SQLException e) {}
            }
            if (ps != null) {
                try {
                    ps.close();
                } catch (SQLException e) {}
            }
            closeConnection(connection);
        }
        return (List<T>)list;
    }

    /**
     * queryListBySql
     * @param sql
     * @param params
     * @return List
     */
    @Override
    public List<Object[]> queryListBySql(String sql, List<Object> params) {
        // Turns rows into Object arrays in column order, read by 1-based index, with driver values
        // left unconverted. queryObjectBySql builds on this, and the integer, long and double
        // scalar helpers build on queryObjectBySql.
        List<Object[]> list = new ArrayList<Object[]>();
        PreparedStatement ps = null;
        ResultSet rs = null;
        Connection connection = null;
        try {
            connection = getConnection(true);
            LOGGER.debug("############# SQL:{}", sql);
            ps = connection.prepareStatement(sql);
            doParams(ps, params);
            rs = ps.executeQuery();
            // 获取结果集的元数据信息
            ResultSetMetaData rsmd = rs.getMetaData();
            // 获取结果集的列数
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
            // Returns null on an SQL failure and an empty list when no rows match.
            list = null;
            return list;
        } finally {
            if (rs != null) {
                try {
                    rs.close();
                } catch (SQLException e) {}
            }
            if (ps != null) {
                try {
                    ps.close();
                } catch (SQLException e) {}
            }
            closeConnection(connection);
        }
        return list;
    }

    /**
     * queryListBySql
     * @param sql
     * @param pageIndex
     * @param pageSize
     * @param params
     * @return List
     */
    @Override
    public List<Object[]> queryListBySql(String sql, int pageIndex, int pageSize, List<Object> params) {
        pageIndex = pageIndex < 1 ? 1 : pageIndex;
        List<Object[]> list = new ArrayList<Object[]>();
        // Unlike the other pagers, this one selects rownum first, so rn is column 1 of every row
        // and arrayListShift can drop it. With pageIndex 2 and pageSize 5 the filter is t.rn>5 AND
        // t.rn<=10.
        String sqlString = "select * from (select rownum as rn, tmp.* from (" + sql + ") tmp ) t where t.rn>" + ((pageIndex - 1) * pageSize) + " AND t.rn<=" + pageSize * pageIndex + "";
        PreparedStatement ps = null;
        ResultSet rs = null;
        Connection connection = null;
        try {
            connection = getConnection(true);
            ps = connection.prepareStatement(sqlString);
            doParams(ps, params);
            rs = ps.executeQuery();
            // 获取结果集的元数据信息
            ResultSetMetaData rsmd = rs.getMetaData();
            // 获取结果集的列数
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
                } catch (SQLException e) {}
            }
            if (ps != null) {
                try {
                    ps.close();
                } catch (SQLException e) {}
            }
            closeConnection(connection);
        }
        if (list != null) {
            // Strips the leading rn from each row, so callers see only the columns of their own
            // query.
            return arrayListShift(list);
        }
        return null;
    }

    /**
     * queryRowCountBySql
     * @deprecated
     * @param sql
     * @param params
     * @return int
     */
    @Override
    @Deprecated
    public int queryRowCountBySql(String sql, List<Object> params) {
        // Counts the rows of any query by wrapping it as a subquery without an alias. The int
        // result is 0 on failure.
        sql = "select count(*) from (" + sql + ")";
        return queryIntBySql(sql, params);
    }

    /**
     * queryTotalRowsBySql
     * @param sql
     * @param params
     * @return long
     */
    @Override
    public long queryTotalRowsBySql(String sql, List<Object> params) {
        // Wraps the query as a derived table aliased t followed by five random digits, for example
        // select count(*) from (...) t48213. A null count becomes 0.
        sql = "select count(*) from (" + sql + ") t" + RandomUtil.randomNumbers(5);
        Long value = queryLongBySql(sql, params);
        return value == null ? 0L : value.longValue();
    }

    /**
     * queryIntBySql
     * @param sql
     * @param params
     * @return int
     */
    @Override
    public int queryIntBySql(String sql, List<Object> params) {
        // Null from queryIntegerBySql becomes 0. Null means a failed query, no row, or a NULL
        // value.
        Integer value = queryIntegerBySql(sql, params);
        return value == null ? 0 : value.intValue();
    }

    /**
     * queryIntegerBySql
     * @param sql
     * @param params
     * @return Integer
     */
    @Override
    public Integer queryIntegerBySql(String sql, List<Object> params) {
        // The first row from queryObjectBySql is an Object[], and only its first column is used.
        Object obj = queryObjectBySql(sql, params);
        if (obj == null) {
            return null;
        }
        try {
            Object[] o = (Object[])obj;
            if (o[0] == null) {
                return null;
            }
            // Converting through the string form accepts any numeric type whose text is a whole
            // number. A BigDecimal 42 gives "42" and then 42, while 42.5 or a value beyond the int
            // range makes valueOf throw, and the result is null.
            return Integer.valueOf(String.valueOf(o[0]));
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * queryLongBySql
     * @param sql
     * @param params
     * @return Long
     */
    @Override
    public Long queryLongBySql(String sql, List<Object> params) {
        Object obj = queryObjectBySql(sql, params);
        if (obj == null) {
            return null;
        }
        try {
            Object[] o = (Object[])obj;
            if (o[0] == null) {
                return null;
            }
            // Uses the same string round trip as queryIntegerBySql but with long range. Fractional
            // text such as 7.25 yields null.
            return Long.valueOf(String.valueOf(o[0]));
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * queryDoubleBySql
     * @param sql
     * @param params
     * @return Double
     */
    @Override
    public Double queryDoubleBySql(String sql, List<Object> params) {
        Object obj = queryObjectBySql(sql, params);
        if (obj == null) {
            return null;
        }
        try {
            Object[] o = (Object[])obj;
            if (o[0] == null) {
                return null;
            }
            // Parses the string form as a double, so both whole and fractional values are
            // accepted; "7.25" gives 7.25.
            return Double.valueOf(String.valueOf(o[0]));
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * queryObjectBySql
     * @param sql
     * @param params
     * @return Object
     */
    @Override
    public Object queryObjectBySql(String sql, List<Object> params) {
        // Runs the full query and returns the first row array. Returns null for no rows or a
        // failed query.
        List<Object[]> list = queryListBySql(sql, params);
        if (CollectionUtil.isNotEmpty(list)) {
            return list.get(0);
        }
        return null;
    }

    /**
     * doUpdate
     * @param sql
     * @param params
     * @return int
     * @throws SQLException
     */
    @Override
    public int doUpdate(String sql, List<Object> params) throws SQLException {
        long startTimestamp = System.currentTimeMillis();
        LOGGER.debug("############# Start time of execution:{}. #############", startTimestamp);

        int i = 0;
        PreparedStatement ps = null;
        // The connection is obtained before the try, so a failure to get one propagates without
        // reaching the finally block.
        Connection connection = getConnection(true);
        try {
            ps = connection.prepareStatement(sql);
            doParams(ps, params);
            // The statement text is logged at info level before it runs; parameter values are not
            // logged.
            LOGGER.info("ExecuteUpdate SQL: " + sql);
            // Unlike the query methods, this one logs SQL errors and rethrows them, so callers see
            // the failure. The return value is the driver's update count.
            i = ps.executeUpdate();
        } catch (SQLException e) {
            LOGGER.error("errorCode:" + e.getErrorCode() + ", SQLState:" + e.getSQLState() + ", errorMsg:" + e.getMessage());
            throw e;
        } finally {
            if (ps != null) {
                try {
                    ps.close();
                } catch (SQLException e) {}
            }
            closeConnection(connection);
        }
        long endTimestamp = System.currentTimeMillis();
        LOGGER.debug("############# End time of execution:{}, use {} ms. #############", endTimestamp, (endTimestamp - startTimestamp));
        return i;
    }

    /**
     * doInsert
     * @param sql
     * @param params
     * @param model
     * @return int
     * @throws SQLException
     */
    @Override
    @SuppressWarnings({"unchecked", "rawtypes"})
    public int doInsert(final String sql, final List<Object> params, Model model) throws SQLException {
        long startTimestamp = System.currentTimeMillis();
        LOGGER.debug("############# Start time of execution:{}. #############", startTimestamp);

        int i = 0;
        PreparedStatement ps = null;
        ResultSet rs = null;
        Connection connection = null;
        try {
            connection = getConnection(true);
            // Generated keys are requested so that the new primary key can be copied into the
            // model after the insert.
            ps = connection.prepareStatement(sql, Statement.RETURN_GENERATED_KEYS);
            doParams(ps, params);
            LOGGER.info("ExecuteUpdate SQL: " + sql);
            i = ps.executeUpdate();
            if (model != null) {
                // The primary key field name comes from ModelCache for the model's class and is
                // the property the setter below writes.
                String primaryKey = ModelCache.getPrimaryKey(model.getClass());
                rs = ps.getGeneratedKeys();
                if (rs.next()) {
                    // Only the first key column is read. An Integer is set as an int and any other
                    // Number as a long. A value of any other type leaves the model unchanged.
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
            throw e;
        } catch (Exception e) {
            LOGGER.error("errorMsg:" + e.getMessage());
            // Non-SQL failures, such as a setter error, are logged and wrapped in
            // RuntimeException.
            throw new RuntimeException(e);
        } finally {
            if (rs != null) {
                try {
                    rs.close();
                } catch (SQLException e) {}
            }
            if (ps != null) {
                try {
                    ps.close();
                } catch (SQLException e) {}
            }
            closeConnection(connection);
        }
        long endTimestamp = System.currentTimeMillis();
        LOGGER.debug("############# End time of execution:{}, use {} ms. #############", endTimestamp, (endTimestamp - startTimestamp));
        return i;
    }

    /**
     * 方法描述：@save
     * @param view
     * @throws SQLException
     */
    @Override
    public void save(ObjectModelView view) throws SQLException {
        long startTimestamp = System.currentTimeMillis();
        LOGGER.debug("############# Start time of execution:{}. #############", startTimestamp);

        // A null view or a blank table name returns silently; nothing is inserted.
        if (view == null) {
            return;
        }
        if (StringUtil.isBlank(view.toTableName())) {
            return;
        }
        Class<?> viewClass = view.getClass();
        // The columnMap keys are model field names, read through ModelCache getters. Each value
        // carries the column name that goes into the SQL.
        Map<String, ColumnMetaData> columnMap = view.toColumnMap();
        String primaryKey = view.toPrimaryKeyName();
        if (primaryKey == null) {
            primaryKey = DEFAULT_PRIMARY_KEY;
        }
        // pkIncrease decides how the primary key gets its value. "none" means the application
        // supplies it, either directly or through the view's IdGenerator. Any other value uses the
        // view's sequence name.
        String pkIncrease = view.toPkIncreaseName();
        List<Object> params = new ArrayList<Object>();
        String sql = "";
        StringBuilder sb_start = new StringBuilder("insert into ").append(view.toTableName()).append("(");
        StringBuilder sb_end = new StringBuilder(") values(");
        // i counts the parameters added so far, so it is the index the next value will take in
        // params.
        int i = 0;
        int sequenceIndex = 0;
        String sequenceName = null;
        String sequence;
        Object generatePKValue = null;
        boolean isContainsPrimaryKey = false;
        ColumnMetaData columnMD = null;
        Object obj = null;
        for (Map.Entry<String, ColumnMetaData> entry : columnMap.entrySet()) {
            columnMD = entry.getValue();
            try {
                obj = ModelCache.invokeGetter(viewClass, view, entry.getKey());
                // A null value on a column whose metadata reports isNullDef() is left out of the
                // statement entirely, both column and placeholder.
                if (obj == null && columnMD.isNullDef()) {
                    continue;
                }
                // Field names are compared with the primary key name ignoring case.
                if (primaryKey.equalsIgnoreCase(entry.getKey())) {
                    isContainsPrimaryKey = true;
                    if ("none".equals(pkIncrease)) {
                        sb_start.append(columnMD.getColumn()).append(",");
                        sb_end.append("?").append(",");
                        IdGenerator idGenerator = view.toIdGenerator();
                        if (idGenerator != null) {
                            // An IdGenerator replaces whatever the getter returned. The generated
                            // value is kept in generatePKValue so the matching branch below can
                            // copy it back into the view.
                            obj = idGenerator.gen();
                            generatePKValue = obj;
                        }
                        params.add(obj);
                        i++;
                    } else {
                        sequence = view.toSequenceName();
                        // A blank sequence name drops the primary key column from the insert. With
                        // no generated value either, the statement falls through to the
                        // generated-keys branch.
                        if (StringUtil.isNotEmpty(sequence.trim())) {
                            sb_start.append(columnMD.getColumn()).append(",");
                            sequenceName = sequence + ".NEXTVAL";
                            // A placeholder is reserved with the getter's value and its index is
                            // saved; once the sequence value is known, it replaces that entry. If
                            // the fields are visited as name, id, age, id sits at index 1 and
                            // params becomes [name, seq, age].
                            sb_end.append("?").append(","); // 先占位
                            sequenceIndex = i; // 占位索引
                            params.add(obj);
                            i++;
                        }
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
        // Trailing commas are removed with a regex anchored at the end. insert into T(A,B, and )
        // values(?,?, become insert into T(A,B) values(?,?).
        sql = sb_start.toString().replaceAll(",$", "") + sb_end.toString().replaceAll(",$", "") + ")";
        if (sequenceName != null) { // 使用sequence id策略，不使用JDBC3/JDBC4 getGeneratedKeys() API
            // The sequence is advanced in its own query, select SEQ.NEXTVAL from dual, before the
            // insert runs. queryIntBySql turns a failed query, or a value beyond int range, into
            // 0, and that 0 is what gets bound.
            int sequenceValue = queryIntBySql("select " + sequenceName + " from dual", null);
            params.set(sequenceIndex, sequenceValue);
            PreparedStatement ps = null;
            Connection connection = null;
            try {
                connection = getConnection(true);
                ps = connection.prepareStatement(sql);
                doParams(ps, params);
                LOGGER.info("ExecuteUpdate SQL: " + sql);
                ps.executeUpdate();
                if (isContainsPrimaryKey) {
                    // The value written back is the int taken from the sequence, the same value
                    // bound into the insert.
                    ModelCache.invokeSetter(viewClass, view, primaryKey, sequenceValue);
                    LOGGER.info("Generated id: " + sequenceValue);
                }
            } catch (SQLException e) {
                LOGGER.error("errorCode:" + e.getErrorCode() + ", SQLState:" + e.getSQLState() + ", errorMsg:" + e.getMessage());
                throw e;
            } catch (Exception e) {
                LOGGER.error("errorMsg:" + e.getMessage());
                throw new RuntimeException(e);
            } finally {
                if (ps != null) {
                    try {
                        ps.close();
                    } catch (SQLException e) {}
                }
                closeConnection(connection);
            }
        } else if (generatePKValue != null) { // 已通过id生成策略生成值
            // Generator branch: the statement already binds the generated key, so after the insert
            // the same value is set on the view.
            PreparedStatement ps = null;
            Connection connection = null;
            try {
                connection = getConnection(true);
                ps = connection.prepareStatement(sql);
                doParams(ps, params);
                LOGGER.info("ExecuteUpdate SQL: " + sql);
                ps.executeUpdate();
                if (isContainsPrimaryKey && generatePKValue != null) {
                    ModelCache.invokeSetter(viewClass, view, primaryKey, generatePKValue);
                    LOGGER.info("Generated id: " + generatePKValue);
                }
            } catch (SQLException e) {
                LOGGER.error("errorCode:" + e.getErrorCode() + ", SQLState:" + e.getSQLState() + ", errorMsg:" + e.getMessage());
                throw e;
            } catch (Exception e) {
                LOGGER.error("errorMsg:" + e.getMessage());
                throw new RuntimeException(e);
            } finally {
                if (ps != null) {
                    try {
                        ps.close();
                    } catch (SQLException e) {}
                }
                closeConnection(connection);
            }
        } else {
            // Fallback branch, used when there is no sequence and no generated value. The driver
            // is asked to return the primary key column by name, so the key the database assigned
            // can be read back.
            PreparedStatement ps = null;
            Connection connection = null;
            try {
                connection = getConnection(true);
                ps = connection.prepareStatement(sql, new String[] { getColumnFromMap(columnMap, primaryKey) }); // 按主键列取回生成值，而不是 ROWID
                doParams(ps, params);
                LOGGER.info("ExecuteUpdate SQL: " + sql);
                ps.executeUpdate();
                if (isContainsPrimaryKey) {
                    ResultSet rs = ps.getGeneratedKeys();
                    Field field = null;
                    long id = 0L;
                    if (rs.next()) {
                        // The field is looked up by the primary key name on the view's class to
                        // decide how to convert the returned key. Long or long fields get the long
                        // value, Integer or int fields get it cast to int, and fields of other
                        // types only produce a log line.
                        field = ReflectField.getDeclaredField(viewClass, primaryKey);
                        if (field == null) {
                            // The insert has already run when a missing field is detected. The
                            // exception, wrapped in RuntimeException by the catch below, therefore
                            // concerns a row that was inserted but whose key was not copied back.
                            throw new NoSuchFieldException("No field '" + primaryKey + "' in class " + viewClass.getName() + ".");
                        } else {
                            if ((field.getType() == Long.class) || (field.getType() == long.class)) {
                                id = rs.getLong(1);
                                ModelCache.invokeSetter(viewClass, view, primaryKey, id);
                                LOGGER.info("Generated id: " + id);
                            } else if ((field.getType() == Integer.class) || (field.getType() == int.class)) {
                                id = rs.getLong(1);
                                ModelCache.invokeSetter(viewClass, view, primaryKey, (int) id);
                                LOGGER.info("Generated id: " + id);
                            } else {
                                LOGGER.info("Generated id data type undefined.");
                            }
                        }
                    }
                }
            } catch (SQLException e) {
                LOGGER.error("errorCode:" + e.getErrorCode() + ", SQLState:" + e.getSQLState() + ", errorMsg:" + e.getMessage());
                throw e;
            } catch (Exception e) {
                LOGGER.error("errorMsg:" + e.getMessage());
                throw new RuntimeException(e);
            } finally {
                if (ps != null) {
                    try {
                        ps.close();
                    } catch (SQLException e) {}
                }
                closeConnection(connection);
            }
        }
        long endTimestamp = System.currentTimeMillis();
        LOGGER.debug("############# End time of execution:{}, use {} ms. #############", endTimestamp, (endTimestamp - startTimestamp));
    }

    /**
     * 方法描述：@saveAllWithBatch
     * @param list
     * @throws SQLException
     */
    @Override
    public void saveAllWithBatch(List<? extends ObjectModelView> list) throws SQLException {
        long startTimestamp = System.currentTimeMillis();
        LOGGER.debug("############# Start time of execution:{}. #############", startTimestamp);
        // A null or empty list returns without opening a connection.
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
        int objSize = list.size();
        // The SQL text is built only while handling the first element (i == 0); later elements
        // only add their parameter lists. Every element must therefore map to the same table and
        // columns, in the same order, as the first.
        for (int i = 0; i < objSize; i++) {
            view = list.get(i);
            // An element with a blank table name adds no parameter list and so no batch row.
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
                sql = sb_start.toString().replaceAll(",$", "") + sb_end.toString().replaceAll(",$", "") + ")";
            }
        }
        PreparedStatement ps = null;
        Connection connection = null;
        try {
            connection = getConnection(true);
            // Generated keys are requested, but nothing reads them back, so the batch does not
            // update the views' key properties.
            ps = connection.prepareStatement(sql, Statement.RETURN_GENERATED_KEYS);
            for (List<Object> paramList : paramsGroup) {
                // Each row's parameters are bound onto the same statement and queued with
                // addBatch. executeBatch then sends them in one call, and its per-row counts are
                // discarded.
                doParams(ps, paramList);
                ps.addBatch();
            }
            LOGGER.info("Execute batch insert sql: " + sql);
            ps.executeBatch();
        } catch (SQLException e) {
            LOGGER.error("errorCode:" + e.getErrorCode() + ", SQLState:" + e.getSQLState() + ", errorMsg:" + e.getMessage());
            throw e;
        } catch (Exception e) {
            LOGGER.error("errorMsg:" + e.getMessage());
            throw new RuntimeException(e);
        } finally {
            if (ps != null) {
                try {
                    ps.close();
                } catch (SQLException e) {}
            }
            closeConnection(connection);
        }
        long endTimestamp = System.currentTimeMillis();
        LOGGER.debug("############# End time of execution:{}, use {} ms. #############", endTimestamp, (endTimestamp - startTimestamp));
    }

    /**
     * saveAll
     * @param list
     * @throws SQLException
     */
    @Override
    public void saveAll(List<? extends ObjectModelView> list) throws SQLException {
        if (CollectionUtil.isEmpty(list)) {
            return;
        }
        // Each element is inserted by save, on its own connection unless a transaction is active
        // on this thread. An exception stops the loop; the rows inserted before it stay unless the
        // surrounding transaction is rolled back.
        for (ObjectModelView modelView : list) {
            save(modelView);
        }
    }

    /**
     * update
     * @param view
     * @throws SQLException
     */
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
        // The update needs the primary key column. Without one, the method logs and returns
        // without touching the database.
        String primaryColumn = getColumnFromMap(columnMap, primaryKey);
        if (StringUtil.isBlank(primaryColumn)) {
            LOGGER.error(viewClass.getSimpleName() + ".primaryKey not found column.");
            return;
        }
        List<Object> params = new ArrayList<Object>();
        String sql = "";
        StringBuilder sb_start = new StringBuilder("update ").append(view.toTableName()).append(" set ");
        // The where clause is prepared first and appended after the set list, so the key parameter
        // must be the last one added.
        StringBuilder sb_end = new StringBuilder(" where ").append(primaryColumn).append("=?");
        Object primaryVal = null;
        ColumnMetaData columnMD = null;
        Object obj = null;
        for (Map.Entry<String, ColumnMetaData> entry : columnMap.entrySet()) {
            columnMD = entry.getValue();
            try {
                obj = ModelCache.invokeGetter(viewClass, view, entry.getKey());
                // The null rule is the same as in save. A null on an isNullDef column is skipped,
                // so that column keeps its stored value; any other null is written as SQL NULL.
                if (obj == null && columnMD.isNullDef()) {
                    continue;
                }
                if (primaryKey.equalsIgnoreCase(entry.getKey())) {
                    // The key is kept aside instead of going into the set list. If it was skipped
                    // as a null, primaryVal stays null; KEY=? compared with NULL matches no row,
                    // so nothing is updated.
                    primaryVal = obj;
                } else {
                    sb_start.append(columnMD.getColumn()).append("=?,");
                    params.add(obj);
                }
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
        }
        // For example, update T set A=?,B=?, loses its final comma and gains the where clause,
        // giving update T set A=?,B=? where ID=?.
        sql = sb_start.toString().replaceAll(",$", "") + sb_end;
        params.add(primaryVal);
        // Runs through doUpdate, so SQL errors propagate to the caller. The affected-row count is
        // not returned.
        doUpdate(sql, params);
        long endTimestamp = System.currentTimeMillis();
        LOGGER.debug("############# End time of execution:{}, use {} ms. #############", endTimestamp, (endTimestamp - startTimestamp));
    }

    /**
     * 方法描述：@update
     * @param view
     * @param fields
     * @throws SQLException
     */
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
        String primaryColumn = getColumnFromMap(columnMap, primaryKey);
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
            // The primary key is always processed so its value reaches the where clause. Any other
            // field is kept only if its name appears in fields, which holds model field names, not
            // column names.
            if (!primaryKey.equalsIgnoreCase(entry.getKey())) {
                if (ArrayUtil.indexOf(fields, entry.getKey()) == -1) {
                    continue;
                }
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
        // 去掉最后追余逗号
        sql = sb_start.toString().replaceAll(",$", "") + sb_end;
        params.add(primaryVal);
        // Builds the same statement shape as the full update, restricted to the fields listed plus
        // the key in the where clause.
        doUpdate(sql, params);
        long endTimestamp = System.currentTimeMillis();
        LOGGER.debug("############# End time of execution:{}, use {} ms. #############", endTimestamp, (endTimestamp - startTimestamp));
    }

    /**
     * delete
     * @param view
     * @throws SQLException
     */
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
        String primaryColumn = getColumnFromMap(columnMap, primaryKey);
        if (StringUtil.isBlank(primaryColumn)) {
            LOGGER.error(viewClass.getSimpleName() + ".primaryKey not found column.");
            return;
        }
        try {
            // With a null key value no statement runs, and the method returns normally.
            Object obj = ModelCache.invokeGetter(viewClass, view, primaryKey);
            if (obj != null) {
                List<Object> params = new ArrayList<Object>();
                StringBuilder sb = new StringBuilder("delete from ").append(view.toTableName()).append(" where ").append(primaryColumn).append("=?");
                params.add(obj);
                // Deletes by primary key only, through doUpdate.
                doUpdate(sb.toString(), params);
            }
        } catch (Exception e) {
            // Getter failures are wrapped in RuntimeException. An SQLException from doUpdate is
            // also wrapped here, because this catch takes every Exception.
            throw new RuntimeException(e);
        }
        long endTimestamp = System.currentTimeMillis();
        LOGGER.debug("############# End time of execution:{}, use {} ms. #############", endTimestamp, (endTimestamp - startTimestamp));
    }

    /**
     * arrayListShift 去掉每行的第一列(rownum)
     */
    private List<Object[]> arrayListShift(List<Object[]> arrayList) {

        // Builds a new array one element shorter than each row, copying from index 1. A row [3, A,
        // B] whose first entry is rn becomes [A, B].
        List<Object[]> arrayListTemp = new ArrayList<Object[]>();
        for (Object[] obj : arrayList) {
            Object[] a = new Object[obj.length - 1];
            System.arraycopy(obj, 1, a, 0, obj.length - 1);
            arrayListTemp.add(a);
            obj = null;
        }
        arrayList = null;
        return arrayListTemp;
    }

    /**
     * getColumnFromMap
     * @param map
     * @param key
     * @return String
     */
    private String getColumnFromMap(Map<String, ColumnMetaData> map, String key) {
        // Translates a model field name into its column; for a map with id mapped to USER_ID, id
        // gives USER_ID. The default key id maps to a column literally named id even when the map
        // has no entry for it. Any other unknown key gives null.
        ColumnMetaData columnMD = map.get(key);
        if (columnMD != null) {
            return columnMD.getColumn();
        }
        if (key.equals(DEFAULT_PRIMARY_KEY)) {
            return DEFAULT_PRIMARY_KEY;
        }
        return null;
    }

    @Override
    public Connection getConnection(boolean isNew) throws SQLException {
        // With a Spring-managed data source and no transaction on this thread, every call takes a
        // connection from the no-argument getConnection and binds it to the thread, whatever isNew
        // says.
        if (absDataSource instanceof SpringDataSource && TX_ISOLATION.get() == null) {
            Connection conn = getConnection();
            if (conn != null) {
                CONN_LOCAL.set(conn);
                return conn;
            }
        }
        // Otherwise the thread's bound connection is reused. This is how every statement inside a
        // transaction runs on one connection.
        if (CONN_LOCAL != null && CONN_LOCAL.get() != null) {
            LOGGER.trace("::::::::::::::::: Connection from ThreadLocal :::::::::::::::");
            return CONN_LOCAL.get();
        } else {
            // When nothing is bound, only isNew true opens and binds a new connection; false
            // yields null.
            if (isNew) {
                LOGGER.trace("::::::::::::::::: Connection is new open :::::::::::::::::");
                Connection conn = getConnection();
                if (conn != null) {
                    CONN_LOCAL.set(conn);
                    return conn;
                }
            }
        }
        return null;
    }

    @Override
    public void beginTransaction() throws SQLException {
        LOGGER.debug("::::::::::::::::: Connection beginTransaction :::::::::::::::::");
        // The connection is fetched and bound before TX_ISOLATION is set. From then on
        // getConnection keeps returning it, and closeConnection leaves it open until commit or
        // rollback.
        Connection conn = getConnection(true);
        // The isolation level and manual commit are applied to the bound connection. The same
        // level is stored as the per-thread marker that a transaction is open.
        conn.setTransactionIsolation(absDataSource.getIsoLationLevel());
        conn.setAutoCommit(false);
        TX_ISOLATION.set(absDataSource.getIsoLationLevel());
    }

    @Override
    public void beginTransaction(String serialKey) throws SQLException {
        LOGGER.debug("::::::::::::::::: Connection beginTransaction :::::::::::::::::");
        Connection conn = getConnection(true);
        // Only the first keyed begin on a thread sets the key and starts the transaction. A nested
        // begin with any key only fetches the connection already bound and changes nothing.
        boolean isSetted = setLocalTransactionSerialKey(serialKey);
        if (isSetted) {
            conn.setTransactionIsolation(absDataSource.getIsoLationLevel());
            conn.setAutoCommit(false);
            TX_ISOLATION.set(absDataSource.getIsoLationLevel());
        }
    }

    @Override
    public void commitTransaction() throws SQLException {
        // While a keyed transaction owns the thread, the unkeyed commit returns without doing
        // anything; only commitTransaction with the owning key ends it.
        if (TRANSACTION_SERIAL_KEY_LOCAL != null && TRANSACTION_SERIAL_KEY_LOCAL.get() != null) {
            return;
        }
        // false asks for the connection already bound to the thread; outside its Spring branch,
        // getConnection opens no new one for the commit.
        Connection conn = getConnection(false);
        conn.commit();
        // TX_ISOLATION must be removed before closeConnection, because closeConnection returns
        // without closing while it is set.
        TX_ISOLATION.remove();
        closeConnection(conn);
        LOGGER.debug("::::::::::::::::: Connection commitTransaction ::::::::::::::::");
    }

    @Override
    public void commitTransaction(String serialKey) throws SQLException {
        // Proceeds when the key matches the owner or when no key is set. For example: begin("A"),
        // then a nested begin("B") that is ignored, then commit("B") returns without committing,
        // and commit("A") commits and clears the key.
        boolean isSame = checkLocalTransactionSerialKey(serialKey);
        if (!isSame) {
            return;
        }
        Connection conn = getConnection(false);
        conn.commit();
        TX_ISOLATION.remove();
        closeConnection(conn);
        // The key is cleared last, so a later begin on this thread can set a new one.
        removeLocalTransactionSerialKey();
        LOGGER.debug("::::::::::::::::: Connection commitTransaction ::::::::::::::::");
    }

    @Override
    public void rollbackTransaction() throws SQLException {
        // Same ownership rule as commitTransaction: while a keyed transaction is open, the unkeyed
        // rollback does nothing.
        if (TRANSACTION_SERIAL_KEY_LOCAL != null && TRANSACTION_SERIAL_KEY_LOCAL.get() != null) {
            return;
        }
        Connection conn = getConnection(false);
        conn.rollback();
        // As in commit, the marker is removed before the close so the connection is actually
        // handed back.
        TX_ISOLATION.remove();
        closeConnection(conn);
        LOGGER.debug("::::::::::::::::: Connection commit transaction ::::::::::::::::");
    }

    @Override
    public void rollbackTransaction(String serialKey) throws SQLException {
        // A non-matching key returns without rolling back, so an inner keyed caller cannot undo
        // the outer transaction.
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
        // The connection goes back through the data source and the thread binding is cleared, so
        // the next getConnection(true) opens a fresh one.
        absDataSource.closeConnection(connection);
        CONN_LOCAL.remove();
    }

    /**
     * 设置事务本地变量
     * @param serialKey
     * @return
     */
    private boolean setLocalTransactionSerialKey(String serialKey) {
        // The first key wins. When a key is already set, this returns false and leaves the stored
        // key unchanged.
        if (TRANSACTION_SERIAL_KEY_LOCAL != null && TRANSACTION_SERIAL_KEY_LOCAL.get() != null) {
            return false;
        } else {
            TRANSACTION_SERIAL_KEY_LOCAL.set(serialKey);
            return true;
        }
    }

    /**
     * 检查事务本地变量
     * @param serialKey
     * @return
     */
    private boolean checkLocalTransactionSerialKey(String serialKey) {
        // Returns true when the stored key equals serialKey or when no key is stored. A null
        // serialKey against a stored key gives false.
        if (TRANSACTION_SERIAL_KEY_LOCAL != null && TRANSACTION_SERIAL_KEY_LOCAL.get() != null) {
            if (TRANSACTION_SERIAL_KEY_LOCAL.get().equals(serialKey)) {
                return true;
            } else {
                return false;
            }
        } else {
            return true;
        }
    }

    /**
     * 移除事务本地变量
     */
    private void removeLocalTransactionSerialKey() {
        TRANSACTION_SERIAL_KEY_LOCAL.remove();
    }
}
