/*
 * Lists the supported database kinds and looks one up by name.
 */
package io.github.zenlerix.commons.db;

import java.io.Serializable;

public enum DBType implements Serializable {
	MySQL, Oracle, DB2, MSSQL, PostgreSQL;


	public static DBType getDBType(String typeName) {
		DBType[] types = DBType.values();
		for (DBType dbType : types) {
			if (dbType.toString().equalsIgnoreCase(typeName)) {
				return dbType;
			}
		}
		// Reached for unknown or null names.
		return null;
	}
}
