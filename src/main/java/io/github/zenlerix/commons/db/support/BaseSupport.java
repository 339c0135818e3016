/*
 * Serves as the base for database access helpers: it gets JDBC connections from an
 * AbstractDataSource, registers that source with DBKit as a Config tagged with the subclass's
 * database type, and builds SQL text with positional parameters. The get* methods append select,
 * where and order by text to caller-owned StringBuilders. Bind values go into a list in the same
 * order as the ? placeholders, and doParams binds them by 1-based position. Subclasses supply
 * getDBType and may override initialize. Each of the three data-source setters re-runs the Config
 * registration.
 */
package io.github.zenlerix.commons.db.support;

import io.github.zenlerix.commons.Log;
import io.github.zenlerix.commons.NameValuePair;
import io.github.zenlerix.commons.StringUtil;
import io.github.zenlerix.commons.collection.ArrayUtil;
import io.github.zenlerix.commons.collection.CollectionUtil;
import io.github.zenlerix.commons.db.ColumnMetaData;
import io.github.zenlerix.commons.db.Config;
import io.github.zenlerix.commons.db.DBKit;
import io.github.zenlerix.commons.db.DBType;
import io.github.zenlerix.commons.db.datasource.AbstractDataSource;
import io.github.zenlerix.commons.db.datasource.SpringDataSource;
import io.github.zenlerix.commons.db.expression.ValueExpression;
import io.github.zenlerix.commons.db.expression.ValueExpression.ExpressionType;
import io.github.zenlerix.commons.db.procedure.CallableParam;
import io.github.zenlerix.commons.log.LogWrapper;

import java.math.BigDecimal;
import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.sql.Types;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;

import javax.sql.DataSource;

import org.springframework.beans.factory.annotation.Autowired;

public abstract class BaseSupport {

	private static final LogWrapper LOGGER = Log.get(BaseSupport.class);

	private static final String[] SQL_BAD_CHARACTERS = { "=", ">", ">=", "<",
			"<=", "(", ")", " in ", " is ", " like " };

	/**
	 * Besides a blank value, only these sort directions pass hasBadSortSql, matched
	 * case-insensitively.
	 */
	private static final String[] SQL_SORT_GRAMMARS = { "desc", "asc" };

	private boolean model2ddl = false;

	/**
	 * When true, getConnection logs its start time and elapsed milliseconds at debug level.
	 */
	private boolean printConnectionTime=false;

	/**
	 * Holds the raw DataSource only when it is set through setDataSource(DataSource); the other
	 * setters leave it untouched, so getDataSource can return null.
	 */
	private DataSource dataSource;

	/**
	 * Field injection assigns this directly instead of going through setAbsDataSource, so
	 * injection alone registers no Config with DBKit.
	 */
	@Autowired
	protected AbstractDataSource absDataSource;

	public BaseSupport() {
		// Runs the initialize hook during construction; in a subclass it runs before that
		// subclass's field initializers and constructor body, so an override must not rely on
		// them.
		initialize();
	}

	public Connection getConnection() throws SQLException {
		long startTimestamp=System.nanoTime();
		if(printConnectionTime) {
			LOGGER.debug("############# Start time of getConnection:{}, Time unit:Nanoseconds. #############",startTimestamp);
		}
		// absDataSource must already be set, otherwise this call throws NullPointerException; the
		// auto-commit flag is reapplied from the data source on every call.
		Connection conn = absDataSource.getConnection();
		conn.setAutoCommit(absDataSource.isAutoCommit());
		if(printConnectionTime) {
			long endTimestamp=System.nanoTime();
			// Elapsed nanoseconds divided by 1,000,000 as a float give milliseconds, e.g.
			// 2,500,000 ns logs 2.5 ms.
			LOGGER.debug("############# getConnection end:{}, Time unit:Nanoseconds, use {} ms. #############",endTimestamp,(endTimestamp-startTimestamp)/1000000f);
		}
		return conn;
	}

	public void setDataSource(AbstractDataSource dataSource) {
		this.absDataSource = dataSource;
		initConfig();
	}

	public void setDataSource(DataSource dataSource) {
		// Wraps the plain DataSource in a SpringDataSource so getConnection and initConfig work
		// through the AbstractDataSource API, while the original stays reachable through
		// getDataSource.
		AbstractDataSource ds = new SpringDataSource();
		ds.setDataSource(dataSource);
		this.dataSource = dataSource;
		this.absDataSource = ds;
		initConfig();
	}

	public DataSource getDataSource() {
		return dataSource;
	}

	public AbstractDataSource getAbsDataSource() {
		return absDataSource;
	}

	public void setAbsDataSource(AbstractDataSource absDataSource) {
		this.absDataSource = absDataSource;
		this.initConfig();
	}

	public void initialize() {

	}

	/**
	 * Registers a DBKit Config under the source's name when that name is not blank, and unnamed
	 * otherwise; does nothing while absDataSource is null. getDBType is called here, so a subclass
	 * must be able to answer it as soon as a setter runs.
	 */
	private void initConfig() {
		if (this.absDataSource != null) {
			Config conf = null;
			if (StringUtil.isNotBlank(this.absDataSource.getName())) {
				conf = new Config(this.absDataSource.getName(),
						this.absDataSource, getDBType());

			} else {
				conf = new Config(this.absDataSource, getDBType());
			}
			DBKit.addConfig(conf);
		}
	}

	/**
	 * @return 返回数据库类型
	 */
	public abstract DBType getDBType();

	/**
	 * 设置PrepareStatement参数
	 */
	public void doParams(PreparedStatement pstmt, List<Object> params)
			throws SQLException {

		// Returns without binding when the statement is null or CollectionUtil reports the list
		// empty.
		if (pstmt == null || CollectionUtil.isEmpty(params)) {
			return;
		}
		int paramSize = params.size();
		for (int i = 0; i < paramSize; i++) {
			Object param = params.get(i);
			if (param == null) {
				pstmt.setObject(i + 1, null);
				continue;
			}
			// Dispatch compares the exact class name, so a subclass of a listed type misses its
			// parent's branch and ends in setObject unless it is listed itself.
			String paramClassName = param.getClass().getName();
			if ("java.lang.String".equals(paramClassName)) {
				pstmt.setString(i + 1, (String) param);
			} else if ("java.lang.Integer".equals(paramClassName)) {
				pstmt.setInt(i + 1, (Integer) param);
			} else if ("java.lang.Long".equals(paramClassName)) {
				pstmt.setLong(i + 1, (Long) param);
			} else if ("java.math.BigDecimal".equals(paramClassName)) {
				pstmt.setBigDecimal(i + 1, (BigDecimal) param);
			} else if ("java.lang.Double".equals(paramClassName)) {
				pstmt.setDouble(i + 1, (Double) param);
			} else if ("java.util.Date".equals(paramClassName)) {
				// A java.util.Date becomes a Timestamp with the same millisecond value, so its
				// time part is kept.
				pstmt.setTimestamp(i + 1, new Timestamp(((Date) param)
						.getTime()));
			} else if ("java.sql.Timestamp".equals(paramClassName)) {
				pstmt.setTimestamp(i + 1, (Timestamp) param);
			} else if ("java.sql.Date".equals(paramClassName)) {
				pstmt.setDate(i + 1, (java.sql.Date) param);
			} else if ("java.lang.Float".equals(paramClassName)) {
				pstmt.setFloat(i + 1, (Float) param);
			} else if ("java.lang.Short".equals(paramClassName)) {
				pstmt.setShort(i + 1, (Short) param);
			} else {
				pstmt.setObject(i + 1, param);
			}

		}

	}

	/**
	 * 
	 * 设置之前procedure参数
	 */
	public void doParams(CallableStatement cstmt, List<NameValuePair> params)
			throws SQLException {
		if (cstmt == null || CollectionUtil.isEmpty(params)) {
			return;
		}
		NameValuePair pair;
		String valueClassName;
		int paramSize = params.size();
		for (int i = 0; i < paramSize; i++) {
			pair = params.get(i);
			// A null pair binds and registers nothing but still uses up its position, because the
			// index comes from the loop counter.
			if (pair == null) {
				continue;
			}
			// A null value gives an empty class name that matches no branch: an IN parameter then
			// goes to setObject as null, and any other name registers Types.OTHER.
			valueClassName = pair.getValue() == null ? "" : pair.getValue().getClass().getName();
			// Pairs named IN_PARAM, ignoring case, carry input values. Every other name is an
			// output parameter whose SQL type is taken from the value's class, so there the value
			// only serves as a type sample.
			if (CallableParam.IN_PARAM.equalsIgnoreCase(pair.getName())) {
				if ("java.lang.String".equals(valueClassName)) {
					cstmt.setString(i + 1, (String) pair.getValue());
				} else if ("java.lang.Integer".equals(valueClassName)) {
					cstmt.setInt(i + 1, ((Integer) pair.getValue()).intValue());
				} else if ("java.lang.Long".equals(valueClassName)) {
					cstmt.setLong(i + 1, ((Long) pair.getValue()).longValue());
				} else if ("java.math.BigDecimal".equals(valueClassName)) {
					cstmt.setBigDecimal(i + 1,
							(BigDecimal) pair.getValue());
				} else if ("java.lang.Double".equals(valueClassName)) {
					cstmt.setDouble(i + 1, ((Double) pair.getValue())
							.doubleValue());
				} else if ("java.util.Date".equals(valueClassName)) {
					cstmt.setTimestamp(i + 1, new Timestamp(
							((Date) pair.getValue()).getTime()));
				} else if ("java.sql.Timestamp".equals(valueClassName)) {
					cstmt.setTimestamp(i + 1, (Timestamp) pair.getValue());
				} else if ("java.sql.Date".equals(valueClassName)) {
					cstmt.setDate(i + 1, (java.sql.Date) pair.getValue());
				} else if ("java.lang.Float".equals(valueClassName)) {
					cstmt.setFloat(i + 1, ((Float) pair.getValue())
							.floatValue());
				} else if ("java.lang.Short".equals(valueClassName)) {
					cstmt.setShort(i + 1, ((Short) pair.getValue())
							.shortValue());
				} else {
					cstmt.setObject(i + 1, pair.getValue());
				}
				continue;
			}
			if ("java.lang.String".equals(valueClassName)) {
				cstmt.registerOutParameter(i + 1, Types.VARCHAR);
			} else if ("java.lang.Integer".equals(valueClassName)) {
				cstmt.registerOutParameter(i + 1, Types.INTEGER);
			} else if ("java.lang.Long".equals(valueClassName)) {
				cstmt.registerOutParameter(i + 1, Types.BIGINT);
			} else if ("java.math.BigDecimal".equals(valueClassName)) {
				cstmt.registerOutParameter(i + 1, Types.DECIMAL);
			} else if ("java.lang.Double".equals(valueClassName)) {
				cstmt.registerOutParameter(i + 1, Types.DOUBLE);
			} else if ("java.sql.Timestamp".equals(valueClassName)) {
				cstmt.registerOutParameter(i + 1, Types.TIMESTAMP);
			} else if ("java.sql.Date".equals(valueClassName)) {
				cstmt.registerOutParameter(i + 1, Types.DATE);
			} else if ("java.util.Date".equals(valueClassName)) {
				cstmt.registerOutParameter(i + 1, Types.TIMESTAMP);
			} else if ("java.lang.Float".equals(valueClassName)) {
				cstmt.registerOutParameter(i + 1, Types.FLOAT);
			} else if ("java.lang.Short".equals(valueClassName)) {
				cstmt.registerOutParameter(i + 1, Types.SMALLINT);
			} else {
				cstmt.registerOutParameter(i + 1, Types.OTHER);
			}

		}
	}

	public void getSelectFromSortMap(Map<String, ColumnMetaData> columnMap, StringBuilder sbSelect)
			throws SQLException {
		// Appends 'col as key,' for each entry in the map's iteration order and then turns the
		// last comma into a space, e.g. {id -> user_id} gives 'select  user_id as id '. Column and
		// key text go in as given and are not bound.
		sbSelect.append("select ");
		ColumnMetaData columnMD = null;
		for (Entry<String, ColumnMetaData> entry : columnMap.entrySet()) {
			columnMD = entry.getValue();
			sbSelect.append(" ").append(columnMD.getColumn()).append(" as ")
					.append(entry.getKey()).append(",");
		}
		sbSelect.replace(sbSelect.length() - 1, sbSelect.length(), " ");

	}

	/**
	 * 转换成where条件
	 */
	public void getConditionFromFieldMap(String tableName, Map<String, ColumnMetaData> columnMap,
			StringBuilder sbWhere, List<Object> paramList,
			Map<String, Object> fieldMap) throws SQLException {
		// Appends nothing when either map is empty. Every fragment starts with ' and ', so the
		// result only forms valid SQL after an existing condition, and each placeholder's value is
		// added to paramList in the same order.
		if (CollectionUtil.isEmpty(columnMap)) {
			return;
		}
		if (CollectionUtil.isEmpty(fieldMap)) {
			return;
		}
		ColumnMetaData columnMD = null;
		for (Entry<String, Object> entry : fieldMap.entrySet()) {
			columnMD = columnMap.get(entry.getKey());

			// An unknown field name fails at once with SQLException instead of being skipped.
			if (columnMD == null)
				throw new SQLException("java field mapped column '"
						+ entry.getKey() + "' was not exist, that in table '"
						+ tableName + "'");

			ValueExpression valueExp = ValueExpression.fromObject(entry
					.getValue());
			if (valueExp != null) {
				ExpressionType expType = valueExp.getExpType();
				Object value = valueExp.getValue();
				// 无参数的操作
				if (expType.equals(ExpressionType.IS_NULL)
						|| expType.equals(ExpressionType.IS_NOT_NULL)) {
					sbWhere.append(" and ");
					sbWhere.append(columnMD.getColumn()).append(" ").append(
							expType.getVal().toLowerCase()).append(" ");
					continue;
				}
				// A null operand under IN or NOT IN gives an empty '(  )' with no parameter; any
				// other operator binds a single null.
				if (value == null) {
					if (expType.equals(ExpressionType.IN)
							|| expType.equals(ExpressionType.NOT_IN)) {
						sbWhere.append(" and ");
						sbWhere.append(columnMD.getColumn()).append(" ").append(
								expType.getVal().toLowerCase()).append(" ( ")
								.append(" ) ").append(" ");

					} else {
						sbWhere.append(" and ");
						sbWhere.append(columnMD.getColumn()).append(" ").append(
								expType.getVal().toLowerCase()).append(" ")
								.append("?").append(" ");
						paramList.add(null);
					}
					continue;
				}

				if (expType.equals(ExpressionType.IN)
						|| expType.equals(ExpressionType.NOT_IN)) {
					// A collection or array expands to one placeholder per element, e.g. [3, 5]
					// gives '(?,?)' and adds 3 and then 5 to paramList.
					if (value instanceof Collection || value instanceof Object[]) {
						List<Object> valueParams = value instanceof Collection ? new ArrayList<Object>((Collection<Object>) value) : Arrays.asList((Object[]) value);
						if (!CollectionUtil.isEmpty(valueParams)) {

							sbWhere.append(" and ");
							sbWhere.append(columnMD.getColumn()).append(" ")
									.append(expType.getVal().toLowerCase())
									.append(" (");
							int len = valueParams.size();
							for (int i = 0; i < len; i++) {
								sbWhere.append("?");
								if (i < len - 1) {
									sbWhere.append(",");
								}
								paramList.add(valueParams.get(i));
							}
							sbWhere.append(" ) ");

						} else {
							sbWhere.append(" and ");
							sbWhere.append(columnMD.getColumn()).append(" ")
									.append(expType.getVal().toLowerCase())
									.append(" (").append(" )");
						}
					}
				} else {
					sbWhere.append(" and ");
					sbWhere.append(columnMD.getColumn()).append(" ").append(
							expType.getVal().toLowerCase()).append(" ").append(
							"?");
					paramList.add(value);
				}

			} else {
				// A value that ValueExpression does not convert becomes an equality test, e.g.
				// status -> 1 appends ' and status_col=? ' and adds 1.
				sbWhere.append(" and ");
				sbWhere.append(columnMD.getColumn()).append("=?").append(" ");
				paramList.add(entry.getValue());
			}
		}
	}

	public void getSortFromSortMap(String tableName, Map<String, ColumnMetaData> columnMap,
			Map<String, String> sortMap, StringBuilder sbSort)
			throws SQLException {

		// Each entry appends 'column direction,'. The last comma becomes a space, and ' order by '
		// is then inserted at position 0, in front of anything already in sbSort. Example: {name
		// -> desc, age -> ''} gives ' order by name_col desc,age_col  '.
		if ((sortMap != null) && (sortMap.size() > 0)) {
			ColumnMetaData columnMD = null;
			for (Entry<String, String> entry : sortMap.entrySet()) {
				columnMD = columnMap.get(entry.getKey());
				if (columnMD == null)
					throw new SQLException("java field mapped column '"
							+ entry.getKey() + "' was not exist, that in table '"
							+ tableName + "'");
				// hasBadSortSql returns true for an accepted direction (blank, asc or desc in any
				// case), so a false result rejects the value before it reaches the SQL text.
				if (!hasBadSortSql(entry.getValue())) {
					throw new SQLException("sql sort grammar is incorrect, "
							+ "invalid grammar order by '"
							+ columnMD.getColumn() + "' '" + entry.getValue()
							+ "'" + ", that in table '" + tableName + "'");
				}
				sbSort.append(columnMD.getColumn()).append(" ").append(
						entry.getValue()).append(",");

			}
			sbSort.replace(sbSort.length() - 1, sbSort.length(), " ");
			if (sbSort.length() > 0) {
				sbSort.insert(0, " order by ");
			}
		}
	}

	protected boolean hasBadSqlString(String str) {
		// The input is lowercased first, so a null argument throws NullPointerException;
		// ArrayUtil.contain decides the match.
		return ArrayUtil.contain(SQL_BAD_CHARACTERS,
				new String[] { str.toLowerCase() });
	}

	protected boolean hasBadSortSql(String str) {
		// A blank direction is accepted and leaves the column without a direction, so SQL's
		// default ascending order applies.
		if (StringUtil.isBlank(str)) {
			return true;
		}
		return ArrayUtil.contain(SQL_SORT_GRAMMARS,
				new String[] { str.toLowerCase() });
	}

	/**
	 * 是否打印获取连接时间
	 */
	public boolean isPrintConnectionTime() {
		return printConnectionTime;
	}

	public void setPrintConnectionTime(boolean printConnectionTime) {
		this.printConnectionTime = printConnectionTime;
	}

	public boolean isModel2ddl() {
		return model2ddl;
	}

	public void setModel2ddl(boolean model2ddl) {
		this.model2ddl = model2ddl;
	}
}
