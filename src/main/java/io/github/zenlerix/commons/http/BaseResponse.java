/*
 * Generic response envelope carrying a code, a message and a typed body, filled either through
 * setters or through the static factories and rendered as text by toString or as JSON by
 * toJSONString. The code starts at 0, the same value both success factories set. The error factory
 * instead requires an explicit non-null code.
 */
package io.github.zenlerix.commons.http;

import io.github.zenlerix.commons.StringUtil;
import io.github.zenlerix.commons.json.JSON;

import java.io.Serializable;

public class BaseResponse<T> implements Serializable {

	private static final long serialVersionUID = -2048753122687492858L;

	/**
	 * <b>响应code值</b>
	 */
	private Object code = 0;

	/**
	 * <b>响应信息</b>
	 */
	private String message;

	/**
	 * <b>响应内容</b>
	 */
	private T body;

	public BaseResponse() {
		super();
	}

	public BaseResponse(Object code, boolean success, String message, T body) {
		super();
		this.code = code;
		this.message = message;
		this.body = body;
	}

	/**
	 * Rejects a null errorCode with a RuntimeException, so every error response carries a code.
	 * The body is left null.
	 */
	public static BaseResponse<Object> newErrorResponse(Object errorCode, String errorMsg) {
		BaseResponse<Object> resp = new BaseResponse<Object>();
		if (errorCode == null) {
			// 异常信息
			throw new RuntimeException("没有指定错误代码");
		}

		resp.setCode(errorCode);
		resp.setMessage(errorMsg);

		return resp;
	}

	public static BaseResponse<Object> newSuccResponse(Object body) {
		BaseResponse<Object> resp = new BaseResponse<Object>();
		resp.setCode(0);
		resp.setMessage("获取成功");
		resp.setBody(body);

		return resp;
	}

	/**
	 * The message starts as "获取成功" and is replaced only when StringUtil.isNotBlank accepts the
	 * given one, so a null message keeps the default.
	 */
	public static BaseResponse<Object> newSuccResponse(String message, Object body) {
		BaseResponse<Object> resp = new BaseResponse<Object>();
		resp.setCode(0);
		resp.setMessage("获取成功");
		if (StringUtil.isNotBlank(message)) {
			resp.setMessage(message);
		}
		resp.setBody(body);
		return resp;
	}

	public Object getCode() {
		return code;
	}

	public void setCode(Object code) {
		this.code = code;
	}

	public String getMessage() {
		return message;
	}

	public void setMessage(String message) {
		this.message = message;
	}

	public T getBody() {
		return body;
	}

	public void setBody(T body) {
		this.body = body;
	}

	@Override
	public String toString() {
		return "BaseResponse [code=" + code + ", message=" + message + ", body=" + body + "]";
	}

	/**
	 * Hands this whole instance to JSON.toJSONObjectString.
	 */
	public String toJSONString() {
		return JSON.toJSONObjectString(this);
	}

}
