/*
 * Registry of database configurations keyed by name, where a blank name becomes "main".
 */
package io.github.zenlerix.commons.db;

import io.github.zenlerix.commons.StringUtil;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * 
 * @ClassName: DBKit
 * @Description: 登记数据库配置，没有名称的配置是主配置，以 "main" 取得；同名的配置只登记第一个
 */
public final class DBKit {

	public static final String MAIN_CONFIG_NAME = "main";

	/**
	 * @Fields	config : 主配置
	 */
	public static Config config = null;

	private static final Map<String, Config> CONFIG_MAP = new ConcurrentHashMap<String, Config>();

	private DBKit() {
	}

	public static void addConfig(Config config) {
		if (config == null) {
			throw new IllegalArgumentException("Config can not be null");
		}
		String name = StringUtil.defaultIfBlank(config.getName(), MAIN_CONFIG_NAME);
		// First registration wins. putIfAbsent keeps the existing Config for a taken name, so a
		// second "main" is ignored and config keeps the first one.
		if (CONFIG_MAP.putIfAbsent(name, config) == null && MAIN_CONFIG_NAME.equals(name)) {
			DBKit.config = config;
		}
	}

	public static Config getConfig(String configName) {
		// Unknown names give null; the main configuration is fetched with MAIN_CONFIG_NAME.
		return CONFIG_MAP.get(configName);
	}
}
