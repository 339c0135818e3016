/*
 * Base for JSON wrappers: holds the value to convert, which setObject may replace at any time, and
 * requires subclasses to supply a registry name and serialization.
 */
package io.github.zenlerix.commons.json;

/**
 * JSON abstraction.
 */
public abstract class JSONAware implements Cloneable {

    protected Object object;

    public JSONAware() {

    }

    public JSONAware(Object object) {
        this.object = object;
    }

    public abstract String name();

    public abstract String toJSONString();

    public Object getObject() {
        return object;
    }

    public void setObject(Object object) {
        this.object = object;
    }

}
