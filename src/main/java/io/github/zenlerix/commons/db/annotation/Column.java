/*
 * Marks a field, readable at runtime, with its column name and a nullDef flag that is false unless
 * set.
 */
package io.github.zenlerix.commons.db.annotation;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Inherited;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Documented
@Retention(RetentionPolicy.RUNTIME)
@Target({ElementType.FIELD})
@Inherited
public @interface Column {
	String column();

	boolean nullDef() default false;
}
