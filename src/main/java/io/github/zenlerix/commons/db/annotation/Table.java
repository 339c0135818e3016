/*
 * Marks a class, readable at runtime and inherited by subclasses, with its table settings; only
 * tableName and primaryKey must be given, while pkIncrease defaults to "native", idGenerator to
 * NullIdGenerator, and the rest to empty strings.
 */
package io.github.zenlerix.commons.db.annotation;

import io.github.zenlerix.commons.db.model.IdGenerator;
import io.github.zenlerix.commons.db.model.NullIdGenerator;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Inherited;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Documented
@Retention(RetentionPolicy.RUNTIME)
@Target({ElementType.TYPE})
@Inherited
public @interface Table {
	String tableName();

	String schema() default "";

	String sequence() default "";

	String primaryKey();

	String pkIncrease() default "native";

	Class<? extends IdGenerator> idGenerator() default NullIdGenerator.class;

	String datasource() default "";
}
