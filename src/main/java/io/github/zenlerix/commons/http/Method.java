/*
 * HTTP request methods as a serializable enum.
 */
package io.github.zenlerix.commons.http;

import java.io.Serializable;

/**
 * HTTP请求的方法
 */
public enum Method implements Serializable {
	GET, POST, HEAD, OPTIONS, PUT, DELETE, TRACE, CONNECT

}
