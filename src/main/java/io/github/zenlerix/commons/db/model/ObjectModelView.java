/*
 * Builds and caches per-class table metadata for model objects and turns it into a CREATE TABLE
 * statement. The constructor fills the shared static ModelCache for the runtime subclass through
 * toColumnMap. toColumnMap reads a Table annotation plus the Column-annotated non-final fields or,
 * when the annotation is absent, a properties resource named after the class's simple name. The
 * other accessors read the cache keyed by class and run toColumnMap first when their own map lacks
 * the class. toDDL combines the column map, the primary key and type binders with system
 * properties to emit SQL, with MySQL clauses by default.
 */
package io.github.zenlerix.commons.db.model;

import io.github.zenlerix.commons.ClassUtil;
import io.github.zenlerix.commons.Log;
import io.github.zenlerix.commons.StringUtil;
import io.github.zenlerix.commons.collection.CollectionUtil;
import io.github.zenlerix.commons.db.ColumnMetaData;
import io.github.zenlerix.commons.db.annotation.Column;
import io.github.zenlerix.commons.db.annotation.Table;
import io.github.zenlerix.commons.db.type.TypeBinder;
import io.github.zenlerix.commons.db.type.TypeBinders;
import io.github.zenlerix.commons.json.JSON;
import io.github.zenlerix.commons.log.LogWrapper;
import io.github.zenlerix.commons.reflect.ReflectField;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Properties;

public class ObjectModelView extends Model implements ModelView {
    public ObjectModelView() {
        // Every construction calls toColumnMap, but after the first instance of a class that call
        // returns the cached map without reflection or resource reads.
        this.toColumnMap();
        ModelCache.push(getClass());
    }

    private final static LogWrapper LOGGER = Log.get(ObjectModelView.class);
    private static final long serialVersionUID = -8147183227870654772L;
    /**
     * These four keys are matched case-insensitively in the properties resource; any other key is
     * treated as a field-to-column mapping.
     */
    private static final String TABLE_NAME_PREFIX = "__TBNAME__";
    private static final String TABLE_SEQUENCE_NAME_PREFIX = "__SEQUENCE__";
    private static final String TABLE_PRIMARY_KEY_NAME_PREFIX = "__RIMARY_KEY__";
    private static final String TABLE_DATASOURCE_NAME_PREFIX = "__DATASOURCE__";
    /**
     * Appended to the simple class name, so a class named User looks for User.properties resolved
     * relative to that class.
     */
    private static final String VIEW_CONFIG_FILE_NAME_EXT = ".properties";

    @Override
    public String toTableName() {
        // Does not call toColumnMap itself and depends on the constructor having filled the cache;
        // a class with a blank tableName or no table-name entry never gets a table-map entry.
        return ModelCache.getTableName(this.getClass());
    }

    @Override
    public Map<String, ColumnMetaData> toColumnMap() {
        Class<? extends ObjectModelView> clazz = this.getClass();
        // The check is containsKey on the column map, so a class whose map came out empty still
        // counts as cached and is not re-read.
        if (ModelCache.getColumnMap().containsKey(clazz)) {
            return ModelCache.getColumnMetaDataMap(clazz);
        }

        Map<String, ColumnMetaData> fieldMap = new HashMap<>();
        Table table = clazz.getAnnotation(Table.class);
        // Only non-blank values are stored, so a blank sequence leaves no entry; toSequenceName
        // then calls toColumnMap, which returns early from the cache without adding one.
        if (table != null) {
            String tableName = table.tableName();
            if (StringUtil.isNotBlank(tableName)) {
                ModelCache.getTableMap().put(clazz, tableName);
            }
            String sequence = table.sequence();
            if (StringUtil.isNotBlank(sequence)) {
                ModelCache.getSequenceMap().put(clazz, sequence);
            }
            String primaryKey = table.primaryKey();
            if (StringUtil.isNotBlank(primaryKey)) {
                ModelCache.getPrimaryKeyMap().put(clazz, primaryKey);
            }
            String pkIncrease = table.pkIncrease();
            if (StringUtil.isNotBlank(pkIncrease)) {
                ModelCache.getPkincreaseMap().put(clazz, pkIncrease);
            }
            Class<? extends IdGenerator> idGenerator = table.idGenerator();
            // A null entry is stored explicitly when the generator is NullIdGenerator or not
            // assignable to Generator, so toIdGenerator finds the key and skips toColumnMap.
            if (idGenerator != NullIdGenerator.class && ClassUtil.isAssignable(Generator.class, idGenerator)) {
                ModelCache.getIdGeneratorMap().put(clazz, idGenerator);
            } else {
                ModelCache.getIdGeneratorMap().put(clazz, null);
            }
            String datasource = table.datasource();
            if (StringUtil.isNotBlank(datasource)) {
                ModelCache.getDatasourceMap().put(clazz, datasource);
            }
            Field[] fields = ReflectField.getDeclaredFields(clazz);
            for (Field field : fields) {
                // Final fields are skipped, and only fields whose Column annotation names a
                // non-blank column are mapped, keyed by the Java field name.
                if (!Modifier.isFinal(field.getModifiers())) {
                    Column column = field.getAnnotation(Column.class);
                    if (column != null && StringUtil.isNotBlank(column.column())) {
                        fieldMap.put(field.getName(), new ColumnMetaData(column.column(), column.nullDef()));
                    }
                }
            }
        } else {
            Properties properties = new Properties();
            String view_config_file = clazz.getSimpleName() + VIEW_CONFIG_FILE_NAME_EXT;
            URL filePathURL = clazz.getResource(view_config_file);
            // Without the resource the map stays empty and is still cached below; this branch
            // never sets a pkIncrease or id generator.
            if (filePathURL != null) {
                try (InputStream in = new BufferedInputStream(clazz.getResourceAsStream(view_config_file))) {
                    properties.load(in);
                    for (Entry<Object, Object> entry : properties.entrySet()) {
                        if (TABLE_NAME_PREFIX.equalsIgnoreCase(String.valueOf(entry.getKey()))) {
                            ModelCache.getTableMap().put(clazz, String.valueOf(entry.getValue()));
                        } else if (TABLE_SEQUENCE_NAME_PREFIX.equalsIgnoreCase(String.valueOf(entry.getKey()))) {
                            ModelCache.getSequenceMap().put(clazz, String.valueOf(entry.getValue()));
                        } else if (TABLE_PRIMARY_KEY_NAME_PREFIX.equalsIgnoreCase(String.valueOf(entry.getKey()))) {
                            ModelCache.getPrimaryKeyMap().put(clazz, String.valueOf(entry.getValue()));
                        } else if (TABLE_DATASOURCE_NAME_PREFIX.equalsIgnoreCase(String.valueOf(entry.getKey()))) {
                            ModelCache.getDatasourceMap().put(clazz, String.valueOf(entry.getValue()));
                        } else {
                            // For example an entry name=user_name maps the field name to column
                            // user_name, with no nullDef given.
                            fieldMap.put(String.valueOf(entry.getKey()), new ColumnMetaData(String.valueOf(entry.getValue())));
                        }
                    }
                    properties.clear();
                } catch (IOException e) {
                    LOGGER.info("ModelView file:" + view_config_file + " is not found.");
                }
            }
        }
        // Both branches cache their result, including empty maps, so later calls for this class
        // skip all the work above.
        ModelCache.getColumnMap().put(clazz, fieldMap);
        return fieldMap;
    }

    @Override
    public String toString() {
        return JSON.toJSONObjectString(this);
    }

    @Override
    public String toSequenceName() {
        if (!ModelCache.getSequenceMap().containsKey(this.getClass())) {
            this.toColumnMap();
        }
        String sequence = ModelCache.getSequence(this.getClass());
        // The cached value goes through StringUtil.defaultIfBlank, so a missing or blank sequence
        // is normalized by that helper.
        return StringUtil.defaultIfBlank(sequence);
    }

    @Override
    public String toPrimaryKeyName() {
        // Both branches return the same lookup; a miss only makes toColumnMap run first.
        if (!ModelCache.getPrimaryKeyMap().containsKey(this.getClass())) {
            this.toColumnMap();
            return ModelCache.getPrimaryKey(this.getClass());
        } else {
            return ModelCache.getPrimaryKey(this.getClass());
        }
    }

    @Override
    public String toPkIncreaseName() {
        if (!ModelCache.getPkincreaseMap().containsKey(this.getClass())) {
            this.toColumnMap();
            return ModelCache.getPkincrease(this.getClass());
        } else {
            return ModelCache.getPkincrease(this.getClass());
        }
    }

    @Override
    public IdGenerator toIdGenerator() {
        // A new generator instance is created on every call and bound to this model; null comes
        // back when the cached generator class is null.
        if (!ModelCache.getIdGeneratorMap().containsKey(this.getClass())) {
            this.toColumnMap();
            Class<? extends IdGenerator> generatorClass = ModelCache.getIdGeneratorMap().get(this.getClass());
            if (generatorClass != null) {
                IdGenerator idGenerator = ClassUtil.newInstance(generatorClass);
                idGenerator.setObjectModelView(this);
                return idGenerator;
            }
        } else {
            Class<? extends IdGenerator> generatorClass = ModelCache.getIdGeneratorMap().get(this.getClass());
            if (generatorClass != null) {
                IdGenerator idGenerator = ClassUtil.newInstance(generatorClass);
                idGenerator.setObjectModelView(this);
                return idGenerator;
            }
        }
        return null;
    }

    @Override
    public String toDatasourceName() {
        if (!ModelCache.getDatasourceMap().containsKey(this.getClass())) {
            this.toColumnMap();
            return ModelCache.getDatasource(this.getClass());
        } else {
            return ModelCache.getDatasource(this.getClass());
        }
    }

    public void setIdGenerator(Class<? extends IdGenerator> idGeneratorClass) {
        // The cache is keyed by class, so this replaces the generator for every instance of the
        // class and skips the NullIdGenerator and Generator checks in toColumnMap.
        addIdGenerator(this.getClass(), idGeneratorClass);
    }

    public static void addIdGenerator(Class<? extends ObjectModelView> modelClass, Class<? extends IdGenerator> idGeneratorClass) {
        ModelCache.getIdGeneratorMap().put(modelClass, idGeneratorClass);
    }

    @Override
    public String toDDL() {
        String ddl = "CREATE TABLE {tableName} ({columns})";
        Map<String, ColumnMetaData> columnMap = this.toColumnMap();
        // An empty column map yields a bare CREATE TABLE with empty parentheses and no engine or
        // charset suffix.
        if (CollectionUtil.isEmpty(columnMap)) {
            ddl = StringUtil.replace(ddl, "{tableName}", this.toTableName());
            ddl = StringUtil.replace(ddl, "{columns}", "");
            return ddl;
        }

        // Read on each call, so changing these system properties changes the next DDL produced.
        String dbType = System.getProperty("__DDL_DB_TYPE__", "mysql");
        String dbEngine = System.getProperty("__DDL_DB_ENGINE__", "InnoDB");
        String dbCharset = System.getProperty("__DDL_DB_CHARSET__", "utf8mb4");
        String dbCollate = System.getProperty("__DDL_DB_COLLATE__", "utf8mb4_general_ci");

        String pkName = this.toPrimaryKeyName();
        // The primary key name must equal a field-name key of the column map; otherwise no key
        // column and no PRIMARY KEY clause are emitted.
        ColumnMetaData metaData = columnMap.get(pkName);
        StringBuffer columnSb = new StringBuffer();
        if (metaData != null) {
            Field field = ModelCache.getMetadataField(this.getClass(), pkName);
            if (field != null) {
                // Primitive field types are widened first, so an int field is looked up through
                // its wrapper type.
                TypeBinder<?> typeBinder = TypeBinders.getTypeBinder(ClassUtil.getNonPrimitiveType(field.getType()));
                if (typeBinder != null) {
                    String typeBinderStr = typeBinder.defaultType().toUpperCase();
                    if (typeBinderStr.contains("VARCHAR")) {
                        // Every VARCHAR gets a fixed length, e.g. a binder default of varchar
                        // becomes VARCHAR(255).
                        typeBinderStr = typeBinderStr + "(255)";
                    }

                    columnSb.append("`").append(metaData.getColumn()).append("` ").append(typeBinderStr);
                    if ("mysql".equalsIgnoreCase(dbType) && (typeBinderStr.contains("VARCHAR") || typeBinderStr.contains("TEXT"))) {
                        columnSb.append(" CHARACTER SET ").append(dbCharset).append(" COLLATE ").append(dbCollate);
                    }
                    columnSb.append(" NOT NULL ");
                    // This is a substring test, so BIGINT or SMALLINT also get AUTO_INCREMENT.
                    if (typeBinderStr.contains("INT")) {
                        columnSb.append(" AUTO_INCREMENT ");
                    }
                    columnSb.append(",");
                }
            }
        }

        // HashMap iteration order decides column order, and columns without a resolvable field or
        // type binder are silently left out.
        for (Entry<String, ColumnMetaData> entry : columnMap.entrySet()) {
            if (entry.getKey().equals(pkName)) {
                continue;
            }

            Field field = ModelCache.getMetadataField(this.getClass(), entry.getKey());
            if (field == null) {
                continue;
            }
            TypeBinder<?> typeBinder = TypeBinders.getTypeBinder(ClassUtil.getNonPrimitiveType(field.getType()));
            if (typeBinder != null) {
                ColumnMetaData md = entry.getValue();
                String typeBinderStr = typeBinder.defaultType().toUpperCase();
                if (typeBinderStr.contains("VARCHAR")) {
                    typeBinderStr = typeBinderStr + "(255)";
                }
                columnSb.append("`").append(md.getColumn()).append("` ").append(typeBinderStr);
                if ("mysql".equalsIgnoreCase(dbType) && (typeBinderStr.contains("VARCHAR") || typeBinderStr.contains("TEXT"))) {
                    columnSb.append(" CHARACTER SET ").append(dbCharset).append(" COLLATE ").append(dbCollate);
                }
                // All non-key columns are declared NULL; the nullDef held in ColumnMetaData is not
                // consulted here.
                columnSb.append(" NULL ");
                columnSb.append(",");
            }
        }

        if (metaData != null) {
            // This follows the comma of the last column, and the column name here is not wrapped
            // in backticks.
            columnSb.append(" PRIMARY KEY (").append(metaData.getColumn()).append(")");
        }

        // Strips the trailing comma only when no PRIMARY KEY clause was appended, since that
        // clause ends with a parenthesis.
        String createBody = StringUtil.removeSuffix(columnSb.toString(), ",");

        ddl = StringUtil.replace(ddl, "{tableName}", this.toTableName());
        ddl = StringUtil.replace(ddl, "{columns}", createBody);
        if ("mysql".equalsIgnoreCase(dbType)) {
            // With the defaults and a single key field id whose binder reports bigint, the result
            // is CREATE TABLE t (`id` BIGINT NOT NULL  AUTO_INCREMENT , PRIMARY KEY (id))
            // ENGINE=InnoDB CHARACTER SET=utf8mb4 COLLATE=utf8mb4_general_ci.
            ddl = ddl + " ENGINE=" + dbEngine + " CHARACTER SET=" + dbCharset + " COLLATE=" + dbCollate;
        }
        return ddl;
    }
}
