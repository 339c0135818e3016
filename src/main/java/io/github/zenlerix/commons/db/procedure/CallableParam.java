/*
 * Defines the string constants "in" and "out" that mark a parameter's direction; instances hold no
 * state.
 */
package io.github.zenlerix.commons.db.procedure;

import java.io.Serializable;

public class CallableParam implements Serializable {
    /**
     * Changing this value makes previously serialized instances fail to deserialize.
     */
    private static final long serialVersionUID = 8402555033848433525L;
    /**
     * 参数-输入参数
     */
    public static final String IN_PARAM = "in";
    /**
     * 参数-输出参数
     */
    public static final String OUT_PARAM = "out";
}
