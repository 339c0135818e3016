package io.github.zenlerix.commons.http;

import io.github.zenlerix.commons.StringUtil;
import io.github.zenlerix.commons.exceptions.HttpException;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Map;

/**
 * HTTP工具类
 */
public final class HttpUtil {

	private HttpUtil() {
	}

	/**
	 * 将查询串拼接到URL上
	 * 
	 * @param url
	 *            URL
	 * @param query
	 *            查询串，如a=1&amp;b=2
	 * @return 拼接后的URL
	 */
	public static String urlWithForm(String url, String query) {
		if (StringUtil.isBlank(query)) {
			return url;
		}
		if (url.endsWith("?") || url.endsWith("&")) {
			return url + query;
		}
		return url + (url.indexOf('?') < 0 ? "?" : "&") + query;
	}

	/**
	 * 将表单拼接到URL上
	 * 
	 * @param url
	 *            URL
	 * @param form
	 *            表单
	 * @return 拼接后的URL
	 */
	public static String urlWithForm(String url, Map<String, Object> form) {
		return urlWithForm(url, toParams(form));
	}

	/**
	 * 将表单转为a=1&amp;b=2形式的参数串，值不做编码
	 * 
	 * @param form
	 *            表单
	 * @return 参数串，表单为空时返回""
	 */
	public static String toParams(Map<String, Object> form) {
		StringBuilder sb = new StringBuilder();
		if (form != null) {
			for (Map.Entry<String, Object> entry : form.entrySet()) {
				if (sb.length() > 0) {
					sb.append('&');
				}
				sb.append(entry.getKey()).append('=').append(entry.getValue() == null ? "" : entry.getValue());
			}
		}
		return sb.toString();
	}

	/**
	 * URL编码
	 * 
	 * @param content
	 *            内容
	 * @param charset
	 *            编码
	 * @return 编码后的内容，content为null时返回null
	 */
	public static String encode(String content, String charset) {
		if (content == null) {
			return null;
		}
		try {
			return URLEncoder.encode(content, charset);
		} catch (UnsupportedEncodingException e) {
			throw new HttpException(e.getMessage(), e);
		}
	}

}
