/*
 * Wraps one HttpURLConnection for a single request. create opens it and sets the method. Timeouts
 * and headers are set next, and then connect or getOutputStream sends the request. Headers and
 * timeouts must come before connecting, because HttpURLConnection refuses request properties once
 * it is connected. The charset taken from the CHAESET header is kept for code in this package that
 * reads the response.
 */
package io.github.zenlerix.commons.http;

import io.github.zenlerix.commons.exceptions.HttpException;
import io.github.zenlerix.commons.http.ssl.TrustAnyHostnameVerifier;

import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.List;
import java.util.Map;

import javax.net.ssl.HttpsURLConnection;

/**
 * 基于{@link HttpURLConnection}的HTTP连接
 */
public class HttpConnection {

	/** 底层连接 */
	private final HttpURLConnection conn;
	/** 请求的字符集，读取响应时使用 */
	private String charset = "UTF-8";

	private HttpConnection(HttpURLConnection conn) {
		this.conn = conn;
	}

	/**
	 * 创建连接，https地址使用{@link TrustAnyHostnameVerifier}
	 * 
	 * @param url
	 *            请求地址
	 * @param method
	 *            请求方法
	 * @return {@link HttpConnection}
	 */
	public static HttpConnection create(String url, Method method) {
		try {
			// A malformed URL or a rejected method is also an IOException, so each failure in this
			// block leaves as the unchecked HttpException.
			HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
			if (conn instanceof HttpsURLConnection) {
				((HttpsURLConnection) conn).setHostnameVerifier(new TrustAnyHostnameVerifier());
			}
			conn.setRequestMethod(method.toString());
			conn.setDoInput(true);
			// Only these methods enable output; for any other method, getOutputStream on the
			// underlying connection throws a ProtocolException.
			if (Method.POST.equals(method) || Method.PUT.equals(method) || Method.DELETE.equals(method)) {
				conn.setDoOutput(true);
			}
			return new HttpConnection(conn);
		} catch (IOException e) {
			throw new HttpException(e.getMessage(), e);
		}
	}

	/**
	 * 设置连接和读取超时
	 * 
	 * @param timeout
	 *            超时毫秒数，-1表示使用默认值
	 * @return this
	 */
	public HttpConnection setConnectionAndReadTimeout(int timeout) {
		// Both timeouts get the same value; zero means HttpURLConnection waits without limit.
		if (timeout != -1) {
			conn.setConnectTimeout(timeout);
			conn.setReadTimeout(timeout);
		}
		return this;
	}

	/**
	 * 设置一个请求头
	 * 
	 * @param header
	 *            头名
	 * @param value
	 *            头值
	 * @param override
	 *            是否覆盖已有的同名头
	 * @return this
	 */
	public HttpConnection header(Header header, String value, boolean override) {
		if (Header.CHAESET.equals(header)) {
			this.charset = value;
		}
		if (override) {
			conn.setRequestProperty(header.toString(), value);
		} else {
			conn.addRequestProperty(header.toString(), value);
		}
		return this;
	}

	/**
	 * 设置多个请求头，覆盖已有的同名头
	 * 
	 * @param headers
	 *            头信息
	 * @return this
	 */
	public HttpConnection header(Map<String, List<String>> headers) {
		// For each name, the first value replaces any existing header and later values are added,
		// so {Accept: [a, b]} sends both a and b; an empty list leaves that name untouched.
		for (Map.Entry<String, List<String>> entry : headers.entrySet()) {
			boolean first = true;
			for (String value : entry.getValue()) {
				if (first) {
					conn.setRequestProperty(entry.getKey(), value);
					first = false;
				} else {
					conn.addRequestProperty(entry.getKey(), value);
				}
			}
		}
		return this;
	}

	/**
	 * 连接
	 * 
	 * @throws IOException
	 *             IO异常
	 */
	public void connect() throws IOException {
		conn.connect();
	}

	/**
	 * 获取输出流，用于写请求体
	 * 
	 * @return 输出流
	 * @throws IOException
	 *             IO异常
	 */
	public OutputStream getOutputStream() throws IOException {
		return conn.getOutputStream();
	}

	/**
	 * 断开连接
	 */
	public void disconnect() {
		conn.disconnect();
	}

	HttpURLConnection getHttpURLConnection() {
		return conn;
	}

	String getCharset() {
		return charset;
	}

}
