/*
 * Adapts json-lib's JSONArray to AbstractJSONArray, turning the object held by the base class into
 * a JSONArray, a JSON string or a typed list. Serialization builds a fresh JsonConfig on every
 * call that prints Date, LocalDateTime and LocalDate values as text, while toList goes through
 * toJSONArray.
 */
package io.github.zenlerix.commons.json.jsonlib;

import io.github.zenlerix.commons.DateStyle;
import io.github.zenlerix.commons.DateUtil;
import io.github.zenlerix.commons.json.AbstractJSONArray;

import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.Date;
import java.util.List;

import net.sf.json.JSONArray;
import net.sf.json.JsonConfig;
import net.sf.json.processors.JsonValueProcessor;

/**
 * JSON array backed by json-lib.
 */
public class SfJSONArray extends AbstractJSONArray {

    @Override
    public String toString() {
        return toJSONString();
    }

    /**
     * A null object yields a new empty JSONArray instead of being passed to JSONArray.fromObject;
     * JSON.newJSONstance relies on this to make empty arrays.
     */
    @SuppressWarnings("unchecked")
    @Override
    public <T> T toJSONArray() {
        if (object == null) {
            return (T) new JSONArray();
        }

        return (T) JSONArray.fromObject(object);
    }

    @Override
    public String toJSONString() {
        JsonConfig config = new JsonConfig();
        // With default excludes not ignored, json-lib keeps leaving out its standard excluded
        // property names, and the filter then decides which remaining properties are written.
        config.setIgnoreDefaultExcludes(false);
        config.setJsonPropertyFilter(new IgnoreNullPropertyFilter());

        // java.util.Date values become strings through DateUtil in the YYYY_MM_DD_HH_MM_SS style,
        // both as bean properties and as array elements.
        config.registerJsonValueProcessor(Date.class, new JsonValueProcessor() {

            @Override
            public Object processObjectValue(String propertyName, Object date, JsonConfig config) {
                return DateUtil.dateToString((Date) date, DateStyle.YYYY_MM_DD_HH_MM_SS);
            }

            @Override
            public Object processArrayValue(Object date, JsonConfig config) {
                return DateUtil.dateToString((Date) date, DateStyle.YYYY_MM_DD_HH_MM_SS);
            }

        });

        // LocalDateTime values print as year-month-day then hours-minutes-seconds; null stays null
        // so no format call is made on it.
        config.registerJsonValueProcessor(LocalDateTime.class, new JsonValueProcessor() {
            @Override
            public Object processObjectValue(String propertyName, Object date, JsonConfig config) {
                if (date == null) {
                    return null;
                }
                LocalDateTime ldt = (LocalDateTime) date;
                return ldt.format(DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss"));
            }

            @Override
            public Object processArrayValue(Object date, JsonConfig config) {
                if (date == null) {
                    return null;
                }
                LocalDateTime ldt = (LocalDateTime) date;
                return ldt.format(DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss"));
            }
        });

        // LocalDate values print as year-month-day, the same text the LocalDate morpher in
        // SfJSONObject parses back.
        config.registerJsonValueProcessor(LocalDate.class, new JsonValueProcessor() {
            @Override
            public Object processObjectValue(String propertyName, Object date, JsonConfig config) {
                if (date == null) {
                    return null;
                }
                LocalDate ld = (LocalDate) date;
                return ld.format(DateTimeFormatter.ofPattern("yyyy-MM-dd"));
            }

            @Override
            public Object processArrayValue(Object date, JsonConfig config) {
                if (date == null) {
                    return null;
                }
                LocalDate ld = (LocalDate) date;
                return ld.format(DateTimeFormatter.ofPattern("yyyy-MM-dd"));
            }
        });

        // Unlike toJSONArray, the held object goes to fromObject as is, with no empty-array branch
        // for null.
        JSONArray json = JSONArray.fromObject(object, config);
        if (json != null) {
            return json.toString();
        }

        return null;
    }

    /**
     * Converts through toJSONArray, so a null object gives an empty list; json-lib's toCollection
     * then turns each element into clazz.
     */
    @SuppressWarnings("unchecked")
    @Override
    public <T> List<T> toList(Class<T> clazz) {
        JSONArray jsonArr = (JSONArray) this.toJSONArray();
        return (List<T>) JSONArray.toCollection(jsonArr, clazz);
    }

    /**
     * Key under which JSON registers this class in its array registry.
     */
    @Override
    public String name() {
        return "json-lib";
    }

}
