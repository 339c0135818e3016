/*
 * Empty serializable base type that carries only a serialVersionUID for data models.
 */
package io.github.zenlerix.commons.db.model;

import java.io.Serializable;

/**
 * 数据模型的基类
 */
public abstract class Model implements Serializable {

	private static final long serialVersionUID = 1L;
}
