/*
 * Holds the settings shared by the data sources that DAOs draw connections from: an optional name,
 * the wrapped javax.sql.DataSource, an auto-commit flag and an isolation level. Subclasses supply
 * init, getConnection and closeConnection.
 */
package io.github.zenlerix.commons.db.datasource;

import java.sql.Connection;

import javax.sql.DataSource;

import org.springframework.beans.factory.annotation.Autowired;

/**
 * 数据源：DAO 从这里取得和归还连接
 */
public abstract class AbstractDataSource {

    /**
     * 对应 Config 的名称，为空时是主数据源
     */
    private String name;

    private DataSource dataSource;

    private boolean autoCommit = true;

    /**
     * Holds one of the Connection.TRANSACTION_* constants; nothing here checks the value given to
     * the setter.
     */
    private int isolationLevel = Connection.TRANSACTION_READ_COMMITTED;

    public abstract void init();

    public abstract Connection getConnection();

    public abstract void closeConnection(Connection connection);

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    /**
     * Null until set by hand or injected; with required=false Spring skips the call when no
     * DataSource bean exists.
     */
    public DataSource getDataSource() {
        return dataSource;
    }

    /**
     * 在 Spring 中由容器注入 DataSource bean
     */
    @Autowired(required = false)
    public void setDataSource(DataSource dataSource) {
        this.dataSource = dataSource;
    }

    public boolean isAutoCommit() {
        return autoCommit;
    }

    public void setAutoCommit(boolean autoCommit) {
        this.autoCommit = autoCommit;
    }

    public int getIsoLationLevel() {
        return isolationLevel;
    }

    public void setIsoLationLevel(int isolationLevel) {
        this.isolationLevel = isolationLevel;
    }
}
