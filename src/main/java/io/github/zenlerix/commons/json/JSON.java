/*
 * Keeps a static registry of JSON array and object implementations, keyed by their name(), plus
 * one current array class and one current object class that the conversion methods use. The static
 * initializer calls init, which registers the json-lib pair once and sets two flags so later init
 * calls do nothing. Each conversion creates a fresh instance of the current class with
 * ClassUtil.newInstance, hands it the input through setObject, then calls one converter on it, so
 * no instance lives past a call. The add and set methods switch the current class for every later
 * call.
 */
package io.github.zenlerix.commons.json;

import io.github.zenlerix.commons.ClassUtil;
import io.github.zenlerix.commons.StringUtil;
import io.github.zenlerix.commons.json.jsonlib.SfJSONArray;
import io.github.zenlerix.commons.json.jsonlib.SfJSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Entry point to the registered JSON implementations.
 */
public final class JSON {

    /**
     * Registered array classes keyed by the name() of a throwaway instance; a later class with the
     * same name replaces an entry only through addJSONArray.
     */
    private static final Map<String, Class<? extends AbstractJSONArray>> JSONARRAY_MAP = new HashMap<String, Class<? extends AbstractJSONArray>>();
    private static final Map<String, Class<? extends AbstractJSONObject>> JSONOBJECT_MAP = new HashMap<String, Class<? extends AbstractJSONObject>>();

    /**
     * Class used by every array conversion; first set by init through addJSONArray, then replaced
     * by each addJSONArray or setJSONArray call.
     */
    private static Class<? extends AbstractJSONArray> jsonArrayClass;
    private static Class<? extends AbstractJSONObject> jsonObjectClass;

    /**
     * Guards init so the default is registered once; without it, each toJSONString call would
     * reset the current classes back to json-lib and undo any setJSONArray or setJSONObject
     * choice.
     */
    private static boolean jsonArrayInitialized = false;
    private static boolean jsonObjectInitialized = false;

    static {
        init();
    }

    private static void init() {
        if (!jsonObjectInitialized) {
            addJSONObject(SfJSONObject.class);
            jsonObjectInitialized = true;
        }

        if (!jsonArrayInitialized) {
            addJSONArray(SfJSONArray.class);
            jsonArrayInitialized = true;
        }
    }

    /**
     * Returns an empty container from the current implementation: List or any List subtype gives
     * an empty array, Map or any Map subtype an empty object, and anything else, including null,
     * gives null. With the json-lib classes a null held object yields a new empty JSONArray or
     * JSONObject rather than a conversion.
     */
    @SuppressWarnings("unchecked")
    public static <T> T newJSONstance(Class<?> clazz) {
        init();
        if (clazz == null) {
            return null;
        }

        // ArrayList.class, for example, passes the isAssignableFrom test, so concrete list types
        // also get an array.
        if (List.class == clazz || List.class.isAssignableFrom(clazz)) {
            AbstractJSONArray jsonArray = ClassUtil.newInstance(jsonArrayClass);
            jsonArray.setObject(null);
            return jsonArray.toJSONArray();
        } else if (Map.class == clazz || Map.class.isAssignableFrom(clazz)) {
            AbstractJSONObject jsonObject = ClassUtil.newInstance(jsonObjectClass);
            jsonObject.setObject(null);
            return jsonObject.toJSONObject();
        }

        return null;
    }

    public static Class<? extends AbstractJSONArray> getJSONArray(String name) {
        return JSONARRAY_MAP.get(name);
    }

    public static Class<? extends AbstractJSONObject> getJSONObject(String name) {
        return JSONOBJECT_MAP.get(name);
    }

    /**
     * Tries object serialization first, then array serialization if that throws; if both throw,
     * falls back to obj.toString(), or an empty string for null. Any exception, not only a type
     * mismatch, moves on to the next step.
     */
    public static String toJSONString(Object obj) {
        init();

        try {
            return toJSONObjectString(obj);
        } catch (Exception e) {
            try {
                return toJSONArrayString(obj);
            } catch (Exception e1) {
                return obj != null ? obj.toString() : "";
            }
        }
    }

    public static String toJSONArrayString(Object obj) {
        init();

        AbstractJSONArray jsonArray = ClassUtil.newInstance(jsonArrayClass);
        jsonArray.setObject(obj);

        return jsonArray.toJSONString();
    }

    public static String toJSONObjectString(Object obj) {
        init();

        AbstractJSONObject jsonObject = ClassUtil.newInstance(jsonObjectClass);
        jsonObject.setObject(obj);

        return jsonObject.toJSONString();
    }

    /**
     * Unlike the string methods, this and the converters below skip init and rely on the static
     * initializer having set the current classes.
     */
    @SuppressWarnings("unchecked")
    public static <T> T toJSONArray(Object obj) {
        AbstractJSONArray jsonArray = ClassUtil.newInstance(jsonArrayClass);
        jsonArray.setObject(obj);

        return jsonArray.toJSONArray();
    }

    @SuppressWarnings("unchecked")
    public static <T> T toJSONObject(Object obj) {
        AbstractJSONObject jsonObject = ClassUtil.newInstance(jsonObjectClass);
        jsonObject.setObject(obj);

        return jsonObject.toJSONObject();
    }

    /**
     * The element type clazz is passed through to the array implementation, which builds the typed
     * list.
     */
    public static <T> List<T> toList(Object obj, Class<T> clazz) {
        AbstractJSONArray jsonArray = ClassUtil.newInstance(jsonArrayClass);
        jsonArray.setObject(obj);

        return jsonArray.toList(clazz);
    }

    public static <T> T toBean(Object obj, Class<T> clazz) {
        AbstractJSONObject jsonObject = ClassUtil.newInstance(jsonObjectClass);
        jsonObject.setObject(obj);

        return jsonObject.toBean(clazz);
    }

    public static Map<String, String> toStringMap(Object obj) {
        AbstractJSONObject jsonObject = ClassUtil.newInstance(jsonObjectClass);
        jsonObject.setObject(obj);

        return jsonObject.toStringMap();
    }

    public static Map<String, Object> toMap(Object obj) {
        AbstractJSONObject jsonObject = ClassUtil.newInstance(jsonObjectClass);
        jsonObject.setObject(obj);

        return jsonObject.toMap();
    }

    /**
     * Makes jsonClass current and stores it under its name(), overwriting any class already
     * registered under that name; the instance is created only to read name().
     */
    public static void addJSONArray(Class<? extends AbstractJSONArray> jsonClass) {
        jsonArrayClass = jsonClass;
        AbstractJSONArray json = ClassUtil.newInstance(jsonClass);
        JSONARRAY_MAP.put(json.name(), jsonClass);
    }

    public static void addJSONObject(Class<? extends AbstractJSONObject> jsonClass) {
        jsonObjectClass = jsonClass;
        AbstractJSONObject json = ClassUtil.newInstance(jsonClass);
        JSONOBJECT_MAP.put(json.name(), jsonClass);
    }

    /**
     * Makes jsonClass current, but unlike addJSONArray keeps an existing map entry with the same
     * name, so the map can then point to a different class than the current one.
     */
    public static void setJSONArray(Class<? extends AbstractJSONArray> jsonClass) {
        init();
        jsonArrayClass = jsonClass;

        AbstractJSONArray json = ClassUtil.newInstance(jsonClass);

        if (!JSONARRAY_MAP.containsKey(json.name())) {
            JSONARRAY_MAP.put(json.name(), jsonClass);
        }
    }

    /**
     * Same rules as setJSONArray, applied to the object registry and the current object class.
     */
    public static void setJSONObject(Class<? extends AbstractJSONObject> jsonClass) {
        init();
        jsonObjectClass = jsonClass;

        AbstractJSONObject json = ClassUtil.newInstance(jsonClass);

        if (!JSONOBJECT_MAP.containsKey(json.name())) {
            JSONOBJECT_MAP.put(json.name(), jsonClass);
        }
    }

    /**
     * Returns a new list, so callers may change it without touching the registry; order follows
     * HashMap iteration and is not fixed.
     */
    public static List<Class<? extends AbstractJSONArray>> getJSONArrays() {
        List<Class<? extends AbstractJSONArray>> list = new ArrayList<Class<? extends AbstractJSONArray>>();
        JSONARRAY_MAP.forEach((k, v) -> {
            list.add(v);
        });

        return list;
    }

    public static List<Class<? extends AbstractJSONObject>> getJSONObjects() {
        List<Class<? extends AbstractJSONObject>> list = new ArrayList<Class<? extends AbstractJSONObject>>();
        JSONOBJECT_MAP.forEach((k, v) -> {
            list.add(v);
        });

        return list;
    }

    /**
     * Writes one line per registered class to standard output as "name: class name", arrays first,
     * then objects, each group followed by a blank line.
     */
    public static void printSupported() {
        System.out.println("============ Printing supported JSONAware =============");

        for (Map.Entry<String, Class<? extends AbstractJSONArray>> entry : JSONARRAY_MAP.entrySet()) {
            Class<? extends AbstractJSONArray> clazz = entry.getValue();

            System.out.println(StringUtil.format("{}: {}", entry.getKey(), ClassUtil.getClassName(clazz)));
        }

        System.out.println("");

        for (Map.Entry<String, Class<? extends AbstractJSONObject>> entry : JSONOBJECT_MAP.entrySet()) {
            Class<? extends AbstractJSONObject> clazz = entry.getValue();

            System.out.println(StringUtil.format("{}: {}", entry.getKey(), ClassUtil.getClassName(clazz)));
        }

        System.out.println("");
    }

}
