/*
 * Caches one helper per config name, each holding a DAO that a factory builds from that config's
 * database type and data source. get(name) creates, initializes and stores a helper on first use
 * under a class-wide lock. get() returns the helper bound to the current thread if there is one,
 * and otherwise the main config's helper.
 */
package io.github.zenlerix.commons.db;

import io.github.zenlerix.commons.db.support.BaseDaoSupportFactory;
import io.github.zenlerix.commons.db.support.IBaseDao;

import java.util.HashMap;
import java.util.Map;

public final class DBHelper {
	private static final ThreadLocal<DBHelper> HELPER_THREAD_LOCAL = new ThreadLocal<DBHelper>();
	/**
	 * Shared by all threads, and read and written only inside the synchronized get(String).
	 */
	private static final Map<String, DBHelper> HELPER_MAP = new HashMap<String, DBHelper>();
	private final Config config;
	private IBaseDao baseDao;

	/**
	 * DBHelper constructor
	 * no parameter set the default main config
	 */
	public DBHelper() {
		if (DBKit.config == null) {
			throw new RuntimeException("The main config is null, initialize Config first");
		}
		this.config = DBKit.config;
	}

	/**
	 * DBHelper constructor
	 * @param configName the config name
	 */
	public DBHelper(String configName) {
		config = DBKit.getConfig(configName);
		if (config == null) {
			throw new IllegalArgumentException("Config not found by configName: " + configName);
		}
	}

	public IBaseDao getDao() {
		return baseDao;
	}

	private void initBaseDao() {
		if (this.config == null) {
			return;
		}
		baseDao = BaseDaoSupportFactory.get(this.config.dbType, this.config.dataSource);
	}

	public void setBaseDao(IBaseDao baseDao) {
		this.baseDao = baseDao;
	}

	public static DBHelper get() {
		return HELPER_THREAD_LOCAL.get() == null ? get(DBKit.MAIN_CONFIG_NAME) : HELPER_THREAD_LOCAL.get();
	}

	public static synchronized DBHelper get(String configName) {
		DBHelper helper = HELPER_MAP.get(configName);
		if (helper == null) {
			helper = new DBHelper(configName);
			// The DAO is built before the helper is put in the map, so callers of get never
			// receive a helper whose DAO was not yet built.
			helper.initBaseDao();
			HELPER_MAP.put(configName, helper);
		}
		return helper;
	}
}
