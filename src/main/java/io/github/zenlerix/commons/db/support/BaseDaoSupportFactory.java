/*
 * Builds a database-specific IBaseDao for DB2, Oracle or MySQL and wires it to either a plain
 * javax.sql DataSource or an AbstractDataSource. An instance holds a type name and the sources,
 * set through the constructors or setters. getBaseDao passes them to the static get overloads,
 * which turn the name into a DBType and choose the implementation class. Any DBType other than
 * those three yields null instead of a DAO.
 */
package io.github.zenlerix.commons.db.support;

import io.github.zenlerix.commons.Log;
import io.github.zenlerix.commons.db.DBType;
import io.github.zenlerix.commons.db.datasource.AbstractDataSource;
import io.github.zenlerix.commons.db.support.db2.dao.BaseDaoSupport;
import io.github.zenlerix.commons.log.LogWrapper;

import javax.sql.DataSource;

/**
 * <p>说明:IBaseDao的工厂类 </p>
 *
 */
public class BaseDaoSupportFactory {

    private static final LogWrapper LOGGER = Log.get(BaseDaoSupportFactory.class);

    /**
     * 数据库类型: oracle、mysql、db2
     */
    private String dbType;

    private DataSource dataSource;

    private AbstractDataSource absDataSource;


    public BaseDaoSupportFactory() {
    }

    public BaseDaoSupportFactory(String dbType, AbstractDataSource absDataSource) {
        this.dbType = dbType;
        this.absDataSource = absDataSource;
    }

    public BaseDaoSupportFactory(String dbType, DataSource dataSource) {
        this.dbType = dbType;
        this.dataSource = dataSource;
    }

    /**
     * The DAO returned by getBaseDao is not kept, and every call to getBaseDao builds a new
     * instance.
     */
    public void init() {
        getBaseDao();
    }

    /**
     * Checks run in a fixed order: a null type returns null, then absDataSource takes precedence
     * over dataSource when both are set, and with neither set the result is null.
     */
    public IBaseDao getBaseDao() {
        if (dbType == null) {
            return null;
        }
        if (absDataSource != null) {
            return get(dbType, absDataSource);
        }
        if (dataSource != null) {
            return get(dbType, dataSource);
        }

        return null;
    }


    /**
     * 通过数据路类型产生IBaseDao
     */
    public static IBaseDao get(String dbType, DataSource dataSource) {
        // The name is upper-cased before lookup, so "mysql" and "MySQL" both resolve through
        // "MYSQL"; a null name throws NullPointerException at toUpperCase.
        return get(DBType.getDBType(dbType.toUpperCase()), dataSource);
    }

    public static IBaseDao get(DBType dbType, DataSource dataSource) {

        LOGGER.debug("DBType:" + dbType);
        // A compareTo result of 0 means dbType is that constant. The DB2 branch uses the imported
        // BaseDaoSupport, while the other branches spell out the package because all three classes
        // share that simple name.
        if (dbType.compareTo(DBType.DB2) == 0) {
            BaseDaoSupport daoSupport = new BaseDaoSupport();
            daoSupport.setDataSource(dataSource);
            return daoSupport;
        } else if (dbType.compareTo(DBType.Oracle) == 0) {
            io.github.zenlerix.commons.db.support.oracle.dao.BaseDaoSupport daoSupport = new io.github.zenlerix.commons.db.support.oracle.dao.BaseDaoSupport();
            daoSupport.setDataSource(dataSource);
            return daoSupport;
        } else if (dbType.compareTo(DBType.MySQL) == 0) {
            io.github.zenlerix.commons.db.support.mysql.dao.BaseDaoSupport daoSupport = new io.github.zenlerix.commons.db.support.mysql.dao.BaseDaoSupport();
            daoSupport.setDataSource(dataSource);
            return daoSupport;
        } else {
            return null;
        }
    }

    public static IBaseDao get(String dbType, AbstractDataSource absDataSource) {
        return get(DBType.getDBType(dbType.toUpperCase()), absDataSource);
    }

    /**
     * Same dispatch as the DataSource overload, but the new DAO receives the source through
     * setAbsDataSource.
     */
    public static IBaseDao get(DBType dbType, AbstractDataSource absDataSource) {

        LOGGER.debug("DBType:" + dbType);
        if (dbType.compareTo(DBType.DB2) == 0) {
            BaseDaoSupport daoSupport = new BaseDaoSupport();
            daoSupport.setAbsDataSource(absDataSource);
            return daoSupport;
        } else if (dbType.compareTo(DBType.Oracle) == 0) {
            io.github.zenlerix.commons.db.support.oracle.dao.BaseDaoSupport daoSupport = new io.github.zenlerix.commons.db.support.oracle.dao.BaseDaoSupport();
            daoSupport.setAbsDataSource(absDataSource);
            return daoSupport;
        } else if (dbType.compareTo(DBType.MySQL) == 0) {
            io.github.zenlerix.commons.db.support.mysql.dao.BaseDaoSupport daoSupport = new io.github.zenlerix.commons.db.support.mysql.dao.BaseDaoSupport();
            daoSupport.setAbsDataSource(absDataSource);
            return daoSupport;
        } else {
            return null;
        }
    }

    public String getDbType() {
        return dbType;
    }

    public DataSource getDataSource() {
        return dataSource;
    }

    public AbstractDataSource getAbsDataSource() {
        return absDataSource;
    }

    /**
     * An instance made with the no-argument constructor needs these setters called before
     * getBaseDao or init, or getBaseDao returns null.
     */
    public void setDbType(String dbType) {
        this.dbType = dbType;
    }

    public void setDataSource(DataSource dataSource) {
        this.dataSource = dataSource;
    }

    public void setAbsDataSource(AbstractDataSource absDataSource) {
        this.absDataSource = absDataSource;
    }
}
