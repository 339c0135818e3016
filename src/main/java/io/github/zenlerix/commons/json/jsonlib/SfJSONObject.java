/*
 * Adapts json-lib's JSONObject to AbstractJSONObject, turning the held object into a JSONObject, a
 * JSON string, a bean or a plain map. Serialization builds a new JsonConfig per call that prints
 * Date, LocalDateTime and LocalDate as text, and the static block registers matching parsers in
 * json-lib's global morpher registry so toBean can read those strings back. SimpleBaseResponse
 * values take a separate path that lifts each "args" entry to a top-level field. toBean, toMap and
 * toStringMap all start from toJSONObject, so a null object behaves like an empty one.
 */
package io.github.zenlerix.commons.json.jsonlib;

import io.github.zenlerix.commons.DateStyle;
import io.github.zenlerix.commons.DateUtil;
import io.github.zenlerix.commons.collection.CollectionUtil;
import io.github.zenlerix.commons.http.SimpleBaseResponse;
import io.github.zenlerix.commons.json.AbstractJSONObject;

import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.time.temporal.TemporalAccessor;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.function.Function;

import net.sf.ezmorph.ObjectMorpher;
import net.sf.ezmorph.object.DateMorpher;
import net.sf.json.JSONArray;
import net.sf.json.JSONObject;
import net.sf.json.JsonConfig;
import net.sf.json.processors.JsonValueProcessor;
import net.sf.json.util.JSONUtils;
import net.sf.json.util.PropertySetStrategy;

/**
 * JSON object backed by json-lib.
 */
public class SfJSONObject extends AbstractJSONObject {

    static {
        // toBean reads dates back in the formats they are printed in
        JSONUtils.getMorpherRegistry().registerMorpher(new DateMorpher(new String[] { "yyyy-MM-dd HH:mm:ss" }));
        // LocalDate.parse reads the ISO year-month-day form, the same text formatter("yyyy-MM-dd")
        // prints. The registry is global, so these morphers apply to every json-lib bean
        // conversion in the process, not only this class.
        registerMorpher(LocalDate.class, LocalDate::parse);
        registerMorpher(LocalDateTime.class, text -> LocalDateTime.parse(text, DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss")));
    }

    /**
     * Wraps parser in a morpher that json-lib uses only when converting from a String to type; the
     * value is turned to text first and null passes through unchanged. A malformed string surfaces
     * as the parser's exception, such as a DateTimeParseException.
     */
    private static void registerMorpher(final Class<?> type, final Function<String, Object> parser) {
        JSONUtils.getMorpherRegistry().registerMorpher(new ObjectMorpher() {
            @Override
            public Object morph(Object value) {
                return value == null ? null : parser.apply(value.toString());
            }

            @Override
            public Class<?> morphsTo() {
                return type;
            }

            @Override
            public boolean supports(@SuppressWarnings("rawtypes") Class clazz) {
                return String.class == clazz;
            }
        });
    }

    /**
     * Prints a LocalDate or LocalDateTime in the given pattern.
     */
    private static JsonValueProcessor formatter(final String pattern) {
        // The pattern is compiled again for each formatted value; object and array values share
        // one path, and null is returned as null.
        return new JsonValueProcessor() {
            @Override
            public Object processObjectValue(String propertyName, Object date, JsonConfig config) {
                return processArrayValue(date, config);
            }

            @Override
            public Object processArrayValue(Object date, JsonConfig config) {
                return date == null ? null : DateTimeFormatter.ofPattern(pattern).format((TemporalAccessor) date);
            }
        };
    }

    @Override
    public String toString() {
        return toJSONString();
    }

    /**
     * Serializes a response, moving each entry of "args" up to a top-level field.
     */
    private String toJSONString(SimpleBaseResponse response) {
        // Plain config here, so unlike the general toJSONString no property filter is set for
        // responses.
        JsonConfig config = new JsonConfig();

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

        JSONObject json = JSONObject.fromObject(response, config);
        if (json == null) {
            return null;
        }

        // Only a non-empty args list is flattened; otherwise the "args" key is simply dropped so
        // it never appears in the output.
        if (CollectionUtil.isNotEmpty(response.getArgs())) {
            JSONArray argsArray = (JSONArray) json.remove("args");
            int argsSize = argsArray.size();

            // Each element is read as an object with name and value: an entry
            // {"name":"total","value":3} becomes "total":3 at the top level, and a name equal to
            // an existing field replaces that field's value.
            for (int i = 0; i < argsSize; i++) {
                JSONObject arg = argsArray.optJSONObject(i);
                json.put(arg.optString("name"), arg.opt("value"));
            }
        } else {
            json.remove("args");
        }

        return json.toString();
    }

    @SuppressWarnings("unchecked")
    @Override
    public <T> T toJSONObject() {
        // A null object gives a new empty JSONObject, which JSON.newJSONstance and the map and
        // bean converters below rely on.
        if (object == null) {
            return (T) new JSONObject();
        }

        return (T) JSONObject.fromObject(object);
    }

    @Override
    public String toJSONString() {
        // Responses are dispatched before the config below is built, so the property filter and
        // the formatter helpers never apply to them.
        if (object instanceof SimpleBaseResponse) {
            return toJSONString((SimpleBaseResponse) object);
        }

        JsonConfig config = new JsonConfig();
        // json-lib keeps excluding its default property names, and IgnoreNullPropertyFilter
        // chooses which other properties are written.
        config.setIgnoreDefaultExcludes(false);
        config.setJsonPropertyFilter(new IgnoreNullPropertyFilter());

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

        // Same patterns the static morphers parse, so toBean can read these strings back into
        // LocalDateTime and LocalDate fields.
        config.registerJsonValueProcessor(LocalDateTime.class, formatter("yyyy-MM-dd HH:mm:ss"));
        config.registerJsonValueProcessor(LocalDate.class, formatter("yyyy-MM-dd"));

        JSONObject json = JSONObject.fromObject(object, config);
        if (json != null) {
            return json.toString();
        }

        return null;
    }

    @SuppressWarnings("unchecked")
    @Override
    public <T> T toBean(Class<T> clazz) {
        // The object is first turned into a JSONObject, then json-lib builds a clazz instance,
        // setting properties through PropertyStrategyWrapper around the default strategy; date
        // strings depend on the morphers registered in the static block.
        JSONObject jsonObj = (JSONObject) this.toJSONObject();

        JsonConfig cfg = new JsonConfig();
        cfg.setPropertySetStrategy(new PropertyStrategyWrapper(PropertySetStrategy.DEFAULT));
        cfg.setRootClass(clazz);

        return (T) JSONObject.toBean(jsonObj, cfg);
    }

    @Override
    public Map<String, Object> toMap() {
        JSONObject jsonObj = (JSONObject) this.toJSONObject();
        if (jsonObj == null) {
            return null;
        }

        // Copies each top-level key and value into a new HashMap; nested objects and arrays stay
        // json-lib JSONObject and JSONArray values rather than plain maps and lists.
        Map<String, Object> result = new HashMap<String, Object>();
        Iterator<String> iterator = jsonObj.keys();
        String key = null;
        Object value = null;
        while (iterator.hasNext()) {
            key = iterator.next();
            value = jsonObj.get(key);
            result.put(key, value);
        }

        return result;
    }

    @Override
    public Map<String, String> toStringMap() {
        JSONObject jsonObj = (JSONObject) this.toJSONObject();
        if (jsonObj == null) {
            return null;
        }

        Map<String, String> result = new HashMap<String, String>();
        Iterator<String> iterator = jsonObj.keys();
        String key = null;
        String value = null;
        while (iterator.hasNext()) {
            key = iterator.next();
            // getString renders every value as text, so a number such as 3 becomes "3" and a
            // nested object becomes its JSON text.
            value = jsonObj.getString(key);
            result.put(key, value);
        }

        return result;
    }

    /**
     * Same name as SfJSONArray; the two live in separate registries in JSON, so they do not
     * collide.
     */
    @Override
    public String name() {
        return "json-lib";
    }

}
