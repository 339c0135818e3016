/*
 * Builds pooled DBCP data sources for the test databases and runs setup statements on them.
 */
package io.github.zenlerix.commons.db;

import java.sql.Connection;
import java.sql.Statement;

import javax.sql.DataSource;

import org.apache.commons.dbcp.BasicDataSource;

/**
 * The MariaDB that .ci/test.sh starts; a test that needs it fails when it is not there.
 */
public final class MariaDB {

	public static final String URL = "jdbc:mysql://127.0.0.1:3306/%s?useOldAliasMetadataBehavior=true&useSSL=false&allowPublicKeyRetrieval=true";

	private MariaDB() {
	}

	public static DataSource dataSource(String database) {
		BasicDataSource ds = new BasicDataSource();
		ds.setDriverClassName("com.mysql.cj.jdbc.Driver");
		// The database name fills the %s in URL, so each call points at a different database on
		// the same server.
		ds.setUrl(String.format(URL, database));
		ds.setUsername("zenlerix");
		ds.setPassword("zenlerix");
		return ds;
	}

	public static void exec(DataSource ds, String... sqls) throws Exception {
		// Statements run in order on one connection; the first failure stops the rest, and
		// try-with-resources still closes the statement and connection.
		try (Connection conn = ds.getConnection(); Statement st = conn.createStatement()) {
			for (String sql : sqls) {
				st.execute(sql);
			}
		}
	}
}
