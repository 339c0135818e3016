/*
 * Builds a response from the HttpURLConnection held by an HttpConnection. readResponse copies the
 * status code, takes the protocol version from the status line and stores the other headers in a
 * case-insensitive map. Unless isAsync is set, it also reads the whole body using the connection's
 * charset. getHeader and isKeepAlive then query the stored headers, and reading errors become
 * HttpException.
 */
package io.github.zenlerix.commons.http;

import io.github.zenlerix.commons.exceptions.HttpException;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/**
 * HTTP响应
 */
public class HttpResponse extends HttpBase<HttpResponse> {

	private static final long serialVersionUID = -4370377519542651402L;

	/** 响应状态码 */
	private int status;
	/** 协议版本，如HTTP/1.1 */
	private String httpVersion;

	private HttpResponse() {
		// Replaces HttpBase's HashMap with a case-insensitive TreeMap, so
		// getHeader("content-type") finds a Content-Type header.
		this.headers = new TreeMap<String, List<String>>(String.CASE_INSENSITIVE_ORDER);
	}

	/**
	 * 读取响应：状态码、头信息，非异步时按请求的字符集读取整个响应体
	 * 
	 * @param httpConnection
	 *            {@link HttpConnection}
	 * @param isAsync
	 *            是否异步，异步时不读取响应体
	 * @return {@link HttpResponse}
	 */
	public static HttpResponse readResponse(HttpConnection httpConnection, boolean isAsync) {
		HttpURLConnection conn = httpConnection.getHttpURLConnection();
		HttpResponse response = new HttpResponse();
		response.charset = httpConnection.getCharset();
		try {
			response.status = conn.getResponseCode();
			for (Map.Entry<String, List<String>> entry : conn.getHeaderFields().entrySet()) {
				// HttpURLConnection lists the status line under a null key.
				if (entry.getKey() == null) {
					// 状态行，如HTTP/1.1 200 OK
					String statusLine = entry.getValue().get(0);
					// Keeps the text before the first space, e.g. "HTTP/1.1 200 OK" gives
					// "HTTP/1.1".
					response.httpVersion = statusLine.split(" ")[0];
				} else {
					response.headers.put(entry.getKey(), entry.getValue());
				}
			}
			if (false == isAsync) {
				// Status 400 and above is read from the error stream, which can be null when there
				// is no body; body then stays null.
				InputStream in = response.status < 400 ? conn.getInputStream() : conn.getErrorStream();
				if (in != null) {
					try {
						ByteArrayOutputStream out = new ByteArrayOutputStream();
						byte[] buffer = new byte[4096];
						for (int n; (n = in.read(buffer)) != -1;) {
							out.write(buffer, 0, n);
						}
						// Bytes are collected first and decoded once, so a multi-byte character
						// split across 4096-byte reads stays intact. An unknown charset name
						// throws UnsupportedEncodingException, an IOException, so it also becomes
						// HttpException.
						response.body = out.toString(response.charset);
					} finally {
						in.close();
					}
				}
			}
		} catch (IOException e) {
			throw new HttpException(e.getMessage(), e);
		}
		return response;
	}

	/**
	 * 是否保持连接：有Connection头时看是否为close，否则HTTP/1.0以外的协议默认保持
	 * 
	 * @return 是否保持连接
	 */
	public boolean isKeepAlive() {
		String connection = getHeader(Header.CONNECTION.toString());
		if (connection == null) {
			// With no Connection header, only HTTP/1.0 means closing; a null version counts as
			// keep-alive.
			return false == "HTTP/1.0".equalsIgnoreCase(httpVersion);
		}
		// Any value other than close, in any letter case, means keep-alive.
		return false == "close".equalsIgnoreCase(connection);
	}

	/**
	 * 获取响应状态码
	 * 
	 * @return 状态码
	 */
	public int getStatus() {
		return status;
	}

	/**
	 * 获取响应头的第一个值，头名不区分大小写
	 * 
	 * @param name
	 *            头名
	 * @return 头值，不存在时返回null
	 */
	public String getHeader(String name) {
		List<String> values = headers.get(name);
		return values == null || values.isEmpty() ? null : values.get(0);
	}

	/**
	 * 获取响应体，异步请求时为null
	 * 
	 * @return 响应体
	 */
	public String getBody() {
		return body;
	}

}
