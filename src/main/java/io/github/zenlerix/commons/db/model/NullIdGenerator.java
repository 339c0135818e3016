/*
 * gen always returns null and setObjectModelView keeps nothing, so instances hold no state.
 */
package io.github.zenlerix.commons.db.model;

/**
 * {@link io.github.zenlerix.commons.db.annotation.Table} 的默认值，表示没有主键生成器
 */
public final class NullIdGenerator implements IdGenerator {

	@Override
	public Object gen() {
		return null;
	}

	@Override
	public void setObjectModelView(ObjectModelView view) {
	}
}
