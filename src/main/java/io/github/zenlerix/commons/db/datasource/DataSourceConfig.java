/*
 * Spring configuration that builds the application's DataSource bean by reflection from
 * spring.datasource properties; the pool classes are loaded by name rather than imported. The bean
 * method picks Druid or DBCP by comparing spring.datasource.type with their class names. Both
 * paths use getBaseDataSource for the driver, URL and credentials, and the Druid path then also
 * sets pool sizes, timeouts and a validation query.
 */
package io.github.zenlerix.commons.db.datasource;

import io.github.zenlerix.commons.ClassUtil;
import io.github.zenlerix.commons.Lang;
import io.github.zenlerix.commons.reflect.ReflectMethod;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

import javax.sql.DataSource;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.core.env.Environment;

@Configuration
public class DataSourceConfig {
    @Autowired
    private Environment env;

    /**
     * These are fully qualified class names; the type property must match one of them exactly,
     * case included.
     */
    public static final String DATASOURCE_DRUID = "com.alibaba.druid.pool.DruidDataSource";
    public static final String DATASOURCE_DBCP = "org.apache.commons.dbcp.BasicDataSource";


    @Bean
    public DataSource getDataSource() {
        String dataSourceType = env.getProperty("spring.datasource.type");
        if (DATASOURCE_DRUID.equals(dataSourceType)) {
            return getDruidDataSource();
        }
        if (DATASOURCE_DBCP.equals(dataSourceType)) {
            return getDbcpDataSource();
        }
        // Any other type, or a missing one, yields a null bean.
        return null;
    }

    /**
     * Loads and instantiates the named class, then sets four String properties through reflective
     * setters. The class must have those setters and implement javax.sql.DataSource, otherwise the
     * cast at the end fails.
     */
    public Object getBaseDataSource(String dataSourceType) {
        try {
            Class<?> clazz = ClassUtil.loadClass(dataSourceType);
            Object obj = ClassUtil.newInstance(clazz);
            Method setDriverClassNameMethod = ReflectMethod.getMethod(clazz, "setDriverClassName", "");
            setDriverClassNameMethod.invoke(obj, env.getProperty("spring.datasource.driver-class-name"));
            Method setUrlMethod = ReflectMethod.getMethod(clazz, "setUrl", "");
            setUrlMethod.invoke(obj, env.getProperty("spring.datasource.url"));
            Method setUsernameMethod = ReflectMethod.getMethod(clazz, "setUsername", "");
            setUsernameMethod.invoke(obj, env.getProperty("spring.datasource.username"));
            Method setPasswordMethod = ReflectMethod.getMethod(clazz, "setPassword", "");
            setPasswordMethod.invoke(obj, env.getProperty("spring.datasource.password"));
            return (DataSource) obj;
        } catch (InvocationTargetException | IllegalAccessException e) {
            throw Lang.wrapThrow(e);
        }
    }

    public DataSource getDbcpDataSource() {
        return (DataSource) getBaseDataSource(DATASOURCE_DBCP);
    }

    public DataSource getDruidDataSource() {
        // The class is loaded again here so that the Druid-only setters can be looked up on it.
        Class<?> clazz = ClassUtil.loadClass(DATASOURCE_DRUID);
        Object obj = getBaseDataSource(DATASOURCE_DRUID);
        if (obj == null) {
            return null;
        }
        try {
            Method setMaxActiveMethod = ReflectMethod.getMethod(clazz, "setMaxActive", 0);
            // Each numeric Druid property must be present and valid, because Integer.parseInt and
            // Long.parseLong throw NumberFormatException on null or non-numeric text. For example,
            // maxActive=20 sets 20, but a missing key makes bean creation fail.
            setMaxActiveMethod.invoke(obj, Integer.parseInt(env.getProperty("spring.datasource.druid.maxActive")));

            Method setInitialSizeMethod = ReflectMethod.getMethod(clazz, "setInitialSize", 0);
            setInitialSizeMethod.invoke(obj, Integer.parseInt(env.getProperty("spring.datasource.druid.initialSize")));

            Method setMinIdleMethod = ReflectMethod.getMethod(clazz, "setMinIdle", 0);
            setMinIdleMethod.invoke(obj, Integer.parseInt(env.getProperty("spring.datasource.druid.minIdle")));

            Method setMaxWaitMethod = ReflectMethod.getMethod(clazz, "setMaxWait", 0L);
            setMaxWaitMethod.invoke(obj, Long.parseLong(env.getProperty("spring.datasource.druid.maxWait")));

            Method setTimeBetweenEvictionRunsMillisMethod = ReflectMethod.getMethod(clazz, "setTimeBetweenEvictionRunsMillis", 60000L);
            setTimeBetweenEvictionRunsMillisMethod.invoke(obj, Long.parseLong(env.getProperty("spring.datasource.druid.timeBetweenEvictionRunsMillis")));

            Method setMinEvictableIdleTimeMillisMethod = ReflectMethod.getMethod(clazz, "setMinEvictableIdleTimeMillis", 60000L);
            setMinEvictableIdleTimeMillisMethod.invoke(obj, Long.parseLong(env.getProperty("spring.datasource.druid.minEvictableIdleTimeMillis")));

            Method setValidationQueryMethod = ReflectMethod.getMethod(clazz, "setValidationQuery", "");
            // The validation query is passed exactly as read, which is null when the property is
            // absent.
            setValidationQueryMethod.invoke(obj, env.getProperty("spring.datasource.druid.validationQuery"));
            return (DataSource) obj;
        } catch (InvocationTargetException | IllegalAccessException e) {
            throw Lang.wrapThrow(e);
        }
    }
}
