/*
 * Wraps another json-lib PropertySetStrategy and swallows its JSONException when the bean has no
 * writable property for the key, so JSON carrying unknown keys still maps onto the bean.
 */
package io.github.zenlerix.commons.json.jsonlib;

import net.sf.json.JSONException;
import net.sf.json.util.PropertySetStrategy;

import org.apache.commons.beanutils.PropertyUtils;

/**
 * Property set strategy that passes over a key the bean has no property for.
 */
public class PropertyStrategyWrapper extends PropertySetStrategy {

    private final PropertySetStrategy original;

    public PropertyStrategyWrapper(PropertySetStrategy original) {
        this.original = original;
    }

    @Override
    public void setProperty(Object bean, String key, Object value) throws JSONException {
        try {
            original.setProperty(bean, key, value);
        } catch (JSONException e) {
            // For a writable key the error is rethrown. isWriteable is false both for unknown keys
            // and for read-only properties, so both kinds are skipped.
            if (PropertyUtils.isWriteable(bean, key)) {
                throw e;
            }
        }
    }

}
