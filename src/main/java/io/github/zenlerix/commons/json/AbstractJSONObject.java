package io.github.zenlerix.commons.json;

import java.util.Map;

/**
 * Base class of the JSON object implementations.
 */
public abstract class AbstractJSONObject extends JSONAware {

    public abstract <T> T toJSONObject();

    public abstract <T> T toBean(Class<T> clazz);

    public abstract Map<String, Object> toMap();

    public abstract Map<String, String> toStringMap();

}
