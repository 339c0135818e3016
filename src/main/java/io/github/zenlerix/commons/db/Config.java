/*
 * Wraps a data source with an optional trimmed name and a database type, and hands out JDBC
 * connections for it. getConnection first returns any connection bound to the current thread
 * through the static CONNECTION_THREAD_LOCAL, which all Config instances share. Otherwise it asks
 * the data source for a new connection. The close methods close the connection only while no
 * connection is bound to the thread, so a bound connection stays open until
 * removeThreadLocalConnection is called. When no type is given, the constructor detects it from
 * the JDBC driver name.
 */
package io.github.zenlerix.commons.db;

import io.github.zenlerix.commons.Log;
import io.github.zenlerix.commons.StringUtil;
import io.github.zenlerix.commons.db.datasource.AbstractDataSource;
import io.github.zenlerix.commons.log.LogWrapper;

import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;

/**
 * 
 * @ClassName: Config
 * @Description: Config
 */
public class Config {

	/**
	 * @Fields	log : log
	 */
	private static final LogWrapper log = Log.get(Config.class);
	
	/**
	 * @Fields	CONNECTION_THREAD_LOCAL : 当前线程绑定的数据库连接
	 */
	public static final ThreadLocal<Connection> CONNECTION_THREAD_LOCAL = new ThreadLocal<Connection>();
	
	/**
	 * Stays null for a null or blank name; otherwise holds the trimmed name, so " main " becomes
	 * "main".
	 */
	String name;
	
	AbstractDataSource dataSource;
	
	DBType dbType;
	
	Config() {}
	
	public Config(AbstractDataSource dataSource) {
		this(null, dataSource, null);
	}

	public Config(String name, AbstractDataSource dataSource) {
		this(name, dataSource, null);
	}
	
	public Config(AbstractDataSource dataSource, DBType dbType) {
		this(null, dataSource, dbType);
	}
	
	public Config(String name, AbstractDataSource dataSource, DBType dbType) {
		if(StringUtil.isNotBlank(name)) {
			this.name = name.trim();
		}
		if(dataSource == null) throw new IllegalArgumentException("DataSource can not be null");
		this.dataSource = dataSource;
		// The data source must already be assigned here, because getDBType reaches it through
		// getConnection; a type given by the caller avoids a round trip to the database.
		if(dbType == null) {
			this.dbType = getDBType(dataSource);
		} else {
			this.dbType = dbType;
		}
	}

	/**
	 * 
	 * @Description: get configName
	 * @return
	 */
	public String getName() {
		return name;
	}
	/**
	 * 
	 * @Description: get dataSource
	 * @return
	 */
	public AbstractDataSource getDataSource() {
		return dataSource;
	}
	/**
	 * 
	 * @Description: get dbType
	 * @return
	 */
	public DBType getDbType() {
		return dbType;
	}
	
	public final void setThreadLocalConnection(Connection connection) {
		CONNECTION_THREAD_LOCAL.set(connection);
	}

	public final void removeThreadLocalConnection() {
		CONNECTION_THREAD_LOCAL.remove();
	}

	/**
	 * 
	 * @Description: 获取数据库连接
	 * @return
	 */
	public final Connection getConnection() {
		Connection conn = getThreadLocalConnection();
		if (conn != null) {
			return conn;
		}
		return dataSource.getConnection();
	}

	/**
	 * 
	 * @Description: 从threadLocal获取数据库连接
	 * @return
	 */
	public final Connection getThreadLocalConnection() {
		return CONNECTION_THREAD_LOCAL.get();
	}

	/**
	 * 
	 * @Description: 关闭数据库连接
	 * @param rs
	 * @param st
	 * @param conn
	 */
	public final void close(ResultSet rs, Statement st, Connection conn) {
		if (rs != null) {
			try {
				rs.close();
			} catch (SQLException e) {
			}
		}
		if (st != null) {
			try {
				st.close();
			} catch (SQLException e) {
			}
		}
		// Because the thread-local is static, any connection bound to this thread keeps conn open,
		// even when conn is a different connection. Failures closing the result set or statement
		// are ignored, while a failure closing the connection is printed.
		if (CONNECTION_THREAD_LOCAL.get() == null && conn != null) {
			try {
				conn.close();
			} catch (SQLException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * 
	 * @Description: 关闭数据库连接
	 * @param st
	 * @param conn
	 */
	public final void close(Statement st, Connection conn) {
		if (st != null) {
			try {
				st.close();
			} catch (SQLException e) {
			}
		}
		if (CONNECTION_THREAD_LOCAL.get() == null && conn != null) {
			try {
				conn.close();
			} catch (SQLException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * 
	 * @Description: 关闭数据库连接
	 * @param conn
	 */
	public final void close(Connection conn) {
		if (CONNECTION_THREAD_LOCAL.get() == null && conn != null) {
			try {
				conn.close();
			} catch (SQLException e) {
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * 
	 * @Description: 获取数据库类型
	 * @param dataSource
	 * @return
	 */
	private DBType getDBType(AbstractDataSource dataSource) {
		try {
			// This may be the thread's bound connection, in which case close below leaves it open.
			Connection conn = getConnection();
			DatabaseMetaData dbMetaData = conn.getMetaData();
			String driverName = dbMetaData.getDriverName();
			close(conn);
			// The checks run in this order on the upper-cased driver name, so a name containing
			// both "DB2" and "MYSQL" gives DB2. A driver matching none of the five gives null, as
			// does an SQLException, which is only logged.
			if(driverName.toUpperCase().contains("DB2")) return DBType.DB2;
			if(driverName.toUpperCase().contains("MYSQL")) return DBType.MySQL;
			if(driverName.toUpperCase().contains("SQL SERVER")) return DBType.MSSQL;
			if(driverName.toUpperCase().contains("ORACLE")) return DBType.Oracle;
			if(driverName.toUpperCase().contains("POSTGRESQL")) return DBType.PostgreSQL;
			return null;
		} catch (SQLException e) {
			log.error("get DBType exception. cause by "+e.getMessage());
			return null;
		}
	}
	
}
