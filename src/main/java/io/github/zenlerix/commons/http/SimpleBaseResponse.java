/*
 * Extends the raw BaseResponse with a total result count, a data array and a list of name-value
 * arguments. Each constructor throws a RuntimeException for a null code before setting code and
 * message. The static factories build error responses with the given code and success responses
 * with code 0.
 */
package io.github.zenlerix.commons.http;

import io.github.zenlerix.commons.NameValuePair;
import io.github.zenlerix.commons.StringUtil;
import io.github.zenlerix.commons.json.JSON;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class SimpleBaseResponse extends BaseResponse {

	private static final long serialVersionUID = 6381074975957554187L;

	/**
	 * <b>数据结果总条数</b>
	 */
	private long count = 0;

	/**
	 * <b>数据结果内容</b>
	 */
	private Object[] data;

	/**
	 * Starts as an empty mutable list so addArgs works before any setArgs. After setArgs, addArgs
	 * appends to whatever list was installed.
	 */
	private List<NameValuePair> args = new ArrayList<>();

	public SimpleBaseResponse(Object code) {
		this(code, null);
	}

	public SimpleBaseResponse(Object code, String message) {
		super();
		if (code == null) {
			// 异常信息
			throw new RuntimeException("没有指定错误代码");
		}
		this.setCode(code);
		this.setMessage(message);
	}

	public SimpleBaseResponse(Object code, String message, long count, Object[] data) {
		super();
		if (code == null) {
			// 异常信息
			throw new RuntimeException("没有指定错误代码");
		}
		this.setCode(code);
		this.setMessage(message);
		this.count = count;
		this.data = data;
	}

	public SimpleBaseResponse(Object code, String msg, long count, Object[] data, NameValuePair... args) {
		this(code, msg, count, data);
		// Copies the varargs into a new ArrayList because the list from Arrays.asList is
		// fixed-size and later addArgs calls could not grow it.
		this.args = new ArrayList<>(Arrays.asList(args));
	}

	public long getCount() {
		return count;
	}

	public void setCount(long count) {
		this.count = count;
	}

	public Object[] getData() {
		return data;
	}

	public void setData(Object[] data) {
		this.data = data;
	}

	public void addArgs(NameValuePair nameValuePair) {
		args.add(nameValuePair);
	}

	public List<NameValuePair> getArgs() {
		// Returns the live list, so changes made by the caller show in this response.
		return args;
	}

	public void setArgs(List<NameValuePair> args) {
		this.args = args;
	}

	public static SimpleBaseResponse newErrorResponse(Object errorCode, String errorMsg) {
		return new SimpleBaseResponse(errorCode, errorMsg);
	}

	/**
	 * Unlike BaseResponse.newSuccResponse(String, Object), this keeps the given message as is,
	 * even when it is null or blank.
	 */
	public static SimpleBaseResponse newSuccResponse(String message) {
		return new SimpleBaseResponse(0, message);
	}

	@Override
	public String toString() {
		// Formats the data array with StringUtil.join, not with the array's default toString.
		return "SimpleBaseResponse [code=" + this.getCode() + ", message=" + this.getMessage() + ", count=" + count + ", data=" + StringUtil.join(data) + ", body=" + getBody() + "]";
	}

	@Override
	public String toJSONString() {
		return JSON.toJSONObjectString(this);
	}

}
