package io.github.zenlerix.commons.json;

import java.util.List;

/**
 * Base class of the JSON array implementations.
 */
public abstract class AbstractJSONArray extends JSONAware {

    public abstract <T> T toJSONArray();

    public abstract <T> List<T> toList(Class<T> clazz);

}
