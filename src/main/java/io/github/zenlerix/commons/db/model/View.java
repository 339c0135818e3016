package io.github.zenlerix.commons.db.model;

import java.io.Serializable;

/**
 * 视图模型定义
 */
public interface View extends Serializable {

}
