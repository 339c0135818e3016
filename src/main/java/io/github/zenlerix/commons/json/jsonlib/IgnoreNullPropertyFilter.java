package io.github.zenlerix.commons.json.jsonlib;

import net.sf.json.util.JSONUtils;
import net.sf.json.util.PropertyFilter;

/**
 * Property filter that leaves out properties whose value is null.
 */
public class IgnoreNullPropertyFilter implements PropertyFilter {

    @Override
    public boolean apply(Object source, String name, Object value) {
        return JSONUtils.isNull(value);
    }

}
