/*
 * Adds a setter so a generator can receive the ObjectModelView it serves.
 */
package io.github.zenlerix.commons.db.model;

/**
 * 主键生成器，生成前会被交给要保存的模型
 */
public interface IdGenerator extends Generator {

	void setObjectModelView(ObjectModelView view);
}
