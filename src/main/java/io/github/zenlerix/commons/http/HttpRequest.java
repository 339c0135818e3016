/*
 * Builds and sends one HTTP request through a fluent chain: static factories fix the URL and
 * method, setters fill the form, body, timeout and headers, and execute(boolean) turns that state
 * into an HttpConnection. For GET the body or form goes into the URL; for POST, and for PUT or
 * DELETE that carry a form or body, send() writes the payload. Form and body displace each other.
 * The connection stays in a field until a response is not keep-alive.
 */
package io.github.zenlerix.commons.http;

import io.github.zenlerix.commons.Convert;
import io.github.zenlerix.commons.StringUtil;
import io.github.zenlerix.commons.exceptions.HttpException;
import io.github.zenlerix.commons.io.StreamUtil;
import io.github.zenlerix.commons.security.SecureUtil;

import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.Charset;
import java.util.HashMap;
import java.util.Map;

/**
 * 构建HTTP请求
 */
public class HttpRequest extends HttpBase<HttpRequest> {

	private static final long serialVersionUID = -6805743039478701551L;

	/** 请求方法 */
	protected Method method = Method.GET;
	/** 请求地址 */
	private String url = "";
	/** 连接和读取超时 */
	private int timeout = -1;

	/** 表单数据 */
	protected Map<String, Object> form;
	/** HttpConnection对象 */
	private HttpConnection httpConnection;
	/** 请求体的字节 */
	private byte[] bodyBytes;

	public HttpRequest(String url) {
		this.url = url;
	}

	public HttpRequest method(Method method) {
		this.method = method;
		return this;
	}

	/**
	 * Http POST请求
	 * 
	 * @param url
	 *            请求地址
	 * @return {@link HttpRequest}
	 */
	public static HttpRequest post(String url) {
		return new HttpRequest(url).method(Method.POST);
	}

	/**
	 * Http GET请求
	 * 
	 * @param url
	 *            请求地址
	 * @return {@link HttpRequest}
	 */
	public static HttpRequest get(String url) {
		return new HttpRequest(url).method(Method.GET);
	}

	public static HttpRequest head(String url) {
		return new HttpRequest(url).method(Method.HEAD);
	}

	public static HttpRequest options(String url) {
		return new HttpRequest(url).method(Method.OPTIONS);
	}

	public static HttpRequest put(String url) {
		return new HttpRequest(url).method(Method.PUT);
	}

	public static HttpRequest delete(String url) {
		return new HttpRequest(url).method(Method.DELETE);
	}

	public static HttpRequest trace(String url) {
		return new HttpRequest(url).method(Method.TRACE);
	}

	/**
	 * 设置表单数据<br>
	 * 使用此方法时，body设置会失效
	 * 
	 * @param name
	 *            名字
	 * @param value
	 *            值
	 * @return this
	 */
	public HttpRequest form(String name, Object value) {
		// The map is created lazily, and body is cleared only on this first creation, so a body
		// set after a form survives until body(String) clears the form.
		if (this.form == null) {
			this.form = new HashMap<String, Object>();
			this.body = null;// 去掉已经存在的body
		}
		// Values are stored as strings, and a null value stays null.
		this.form.put(name, Convert.toStr(value, null));
		return this;
	}

	/**
	 * 设置表单数据<br>
	 * 使用此方法时，body设置会失效
	 * 
	 * @param name
	 *            名字
	 * @param value
	 *            值
	 * @param parameters
	 *            其它键值对
	 * @return this
	 */
	public HttpRequest form(String name, Object value, Object... parameters) {
		form(name, value);
		// Extra arguments are read in name/value pairs, so their count must be even or
		// parameters[i + 1] throws; ("a",1,"b",2,"c",3) yields three fields.
		for (int i = 0; i < parameters.length; i += 2) {
			name = parameters[i].toString();
			form(name, parameters[i + 1]);
		}
		return this;
	}

	/**
	 * 设置表单数据<br>
	 * 使用此方法时，body设置会失效
	 * 
	 * @param formMap
	 *            表单内容
	 * @return this
	 */
	public HttpRequest form(Map<String, Object> formMap) {
		for (Map.Entry<String, Object> entry : formMap.entrySet()) {
			form(entry.getKey(), entry.getValue());
		}
		return this;
	}

	/**
	 * 设置表单数据,自动将表单数据UrlEncode<br>
	 * 使用此方法时，body设置会失效
	 * 
	 * @param formMap
	 *            表单内容
	 * @return this
	 */
	public HttpRequest formEncode(Map<String, Object> formMap) {
		for (Map.Entry<String, Object> entry : formMap.entrySet()) {
			// Values are URL-encoded as UTF-8 whatever the request charset is.
			form(entry.getKey(), HttpUtil.encode(Convert.toStr(entry.getValue(), null), "UTF-8"));
		}
		return this;
	}

	/**
	 * 获取表单内容
	 * 
	 * @return 表单内容
	 */
	public Map<String, Object> form() {
		return this.form;
	}

	/**
	 * 设置body<br>
	 * 使用此方法时，表单设置会失效
	 * 
	 * @param body
	 *            请求体内容
	 * @return HttpRequest
	 */
	public HttpRequest body(String body) {
		this.body = body;
		this.form = null;
		// Content-Length counts encoded bytes, not characters; in UTF-8 one Chinese character
		// gives length 3.
		this.bodyBytes = body.getBytes(Charset.forName(this.charset));
		this.contentLength(this.bodyBytes.length);
		return this;
	}

	/**
	 * 设置bodyBytes
	 * 
	 * @param content
	 *            bodyBytes
	 * @param contentType
	 *            Content-Type请求头 {@link Header}
	 * @return HttpRequest
	 */
	public HttpRequest body(byte[] content, String contentType) {
		contentType(contentType);
		// Going through body(String) clears the form and sets the text body, then the raw array
		// replaces the re-encoded bytes so the exact input is sent.
		body(new String(content, Charset.forName(charset)));
		this.bodyBytes = content;
		return this.contentLength(content.length);
	}

	/**
	 * 设置默认的超时<br>
	 * 单位为毫秒
	 * 
	 * @param milliseconds
	 *            超时毫秒数
	 * @return HttpRequest
	 */
	public HttpRequest timeout(int milliseconds) {
		// The default of -1 is passed unchanged to the connection.
		this.timeout = milliseconds;
		return this;
	}

	/**
	 * 执行Http请求,但是不做任何处理
	 * 
	 * @return {@link HttpResponse}
	 */
	public HttpResponse executeAsync() {
		return execute(true);
	}

	/**
	 * 执行Http请求,但是不做任何处理
	 * 
	 * @return {@link HttpResponse}
	 */
	public HttpResponse execute() {
		return execute(false);
	}

	/**
	 * 执行Http请求,但是不做任何处理
	 * 
	 * @return {@link HttpResponse}
	 */
	public HttpResponse executeBytes() {
		return execute(false);
	}

	/**
	 * 执行Http请求<br>
	 * 
	 * @param isAsync
	 *            是否异步请求
	 * @return HttpResponse
	 */
	public HttpResponse execute(boolean isAsync) {
		String url = this.url;
		if (Method.GET.equals(method)) {
			// GET请求将附带参数使用自动拼接在URL上
			if (StringUtil.isNotBlank(body)) {
				// body和form同时提供的情况下，忽略form
				url = HttpUtil.urlWithForm(url, body);
			} else {
				// Used only when body is blank; form may be null here.
				url = HttpUtil.urlWithForm(url, form);
			}
		}

		// The charset header is set with overwrite, then the stored headers are added.
		this.httpConnection = HttpConnection.create(url, method).setConnectionAndReadTimeout(timeout)
				.header(Header.CHAESET, this.charset, true).header(this.headers);

		try {
			// && binds tighter than ||, so POST always sends a payload, while PUT and DELETE send
			// only when a form or non-blank body exists.
			if (Method.POST.equals(method) || (Method.PUT.equals(method) || Method.DELETE.equals(method))
					&& (null != this.form || StringUtil.isNotBlank(this.body))) {
				send();
			} else {
				this.httpConnection.connect();
			}
		} catch (IOException e) {
			// A failed connect or write closes the connection and is rethrown as the unchecked
			// HttpException.
			this.httpConnection.disconnect();
			throw new HttpException(e.getMessage(), e);
		}

		HttpResponse httpResponse = HttpResponse.readResponse(this.httpConnection, isAsync);
		// Keep-alive responses leave the connection open in the field.
		if (false == httpResponse.isKeepAlive()) {
			this.httpConnection.disconnect();
			this.httpConnection = null;
		}

		return httpResponse;
	}

	/**
	 * 设置基本认证信息，如果已经设置了基本认证，此方法会覆盖之前设置的信息
	 * 
	 * @param username
	 *            用户名
	 * @param password
	 *            密码
	 * @return this
	 */
	public HttpRequest basicAuth(String username, String password) {
		// The Basic credential is base64 of "username:password" in the request charset, and it
		// overwrites any Authorization header.
		String data = username.concat(":").concat(password);
		final String base64 = SecureUtil.base64(data, this.charset);
		header("Authorization", "Basic " + base64, true);
		return this;
	}

	/**
	 * 发送请求
	 * 
	 * @throws IOException
	 *             IO异常
	 */
	private void send() throws IOException {
		final OutputStream out = this.httpConnection.getOutputStream();
		// With no output stream nothing is written and no error is raised.
		if (null != out) {
			// The UTF-8 fallback affects only form encoding, since bodyBytes were encoded when the
			// body was set.
			this.charset = StringUtil.defaultIfBlank(this.charset, "UTF-8");
			if (StringUtil.isNotBlank(this.body)) {
				try {
					out.write(this.bodyBytes);
				} finally {
					out.close();
				}
			} else {
				StreamUtil.write(out, this.charset, true, HttpUtil.toParams(this.form));
			}
		}
	}

}
