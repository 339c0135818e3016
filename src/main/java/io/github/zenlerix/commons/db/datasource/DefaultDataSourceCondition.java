/*
 * A Spring condition that matches when StringUtil.isBlank holds for the spring.datasource.type
 * property read from the environment, letting components guarded by it depend on that property
 * being left blank.
 */
package io.github.zenlerix.commons.db.datasource;

import io.github.zenlerix.commons.StringUtil;

import org.springframework.context.annotation.Condition;
import org.springframework.context.annotation.ConditionContext;
import org.springframework.core.type.AnnotatedTypeMetadata;

public class DefaultDataSourceCondition implements Condition {
    @Override
    public boolean matches(ConditionContext conditionContext, AnnotatedTypeMetadata annotatedTypeMetadata) {
        String dataSourceType = conditionContext.getEnvironment().getProperty("spring.datasource.type");
        return StringUtil.isBlank(dataSourceType);
    }
}
