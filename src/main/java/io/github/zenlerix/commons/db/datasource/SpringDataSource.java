/*
 * Registered as the Spring bean named "spring" when SpringDataSourceCondition matches, it lends
 * and returns JDBC connections for the inherited data source by calling Spring's static
 * DataSourceUtils methods through reflection. Both methods first check getDataSource() and do
 * nothing further when it is null, look up their Method once and cache it in a static field, and
 * log any failure instead of throwing, so getConnection can return null.
 */
package io.github.zenlerix.commons.db.datasource;

import io.github.zenlerix.commons.ClassUtil;
import io.github.zenlerix.commons.Log;
import io.github.zenlerix.commons.log.LogWrapper;

import java.lang.reflect.Method;
import java.sql.Connection;

import javax.sql.DataSource;

import org.springframework.context.annotation.Conditional;
import org.springframework.stereotype.Component;

@Component("spring")
@Conditional(value = SpringDataSourceCondition.class)
public class SpringDataSource extends AbstractDataSource {

    private static final LogWrapper LOGGER = Log.get(SpringDataSource.class);


    private static final String SPRING_JDBC_DATASOURCE_UTILS = "org.springframework.jdbc.datasource.DataSourceUtils";
    /**
     * Resolved once when the class loads; both connection methods call static methods on this
     * class.
     */
    private static final Class<?> DATASOURCE_UTILS_CLASS = ClassUtil.loadClass(SPRING_JDBC_DATASOURCE_UTILS);
    private static Method getConnectionMethod = null;
    private static Method releaseConnectionMethod = null;


    @Override
    public void init() {

    }

    @Override
    public Connection getConnection() {
        DataSource dataSource = getDataSource();
        if (dataSource == null) {
            return null;
        }
        try {
            // Looked up on the first call, then reused by every later call.
            if (getConnectionMethod == null) {
                getConnectionMethod = DATASOURCE_UTILS_CLASS.getMethod("getConnection", DataSource.class);
            }
            // The method is static, so the target passed to invoke is ignored.
            return (Connection) getConnectionMethod.invoke(DATASOURCE_UTILS_CLASS, dataSource);
        } catch (Exception e) {
            LOGGER.error("DataSourceUtils.getConnection error.", e);
        }
        // Also the result after any logged failure.
        return null;
    }

    @Override
    public void closeConnection(Connection connection) {
        DataSource dataSource = getDataSource();
        if (dataSource == null) {
            return;
        }
        try {
            if (releaseConnectionMethod == null) {
                releaseConnectionMethod = DATASOURCE_UTILS_CLASS.getMethod("releaseConnection", Connection.class, DataSource.class);
            }
            releaseConnectionMethod.invoke(DATASOURCE_UTILS_CLASS, connection, dataSource);
        } catch (Exception e) {
            LOGGER.error("DataSourceUtils.releaseConnection error.", e);
        }
    }


}
