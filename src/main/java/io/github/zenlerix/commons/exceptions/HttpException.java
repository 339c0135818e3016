/*
 * Unchecked wrapper that keeps the cause, thrown for I/O and encoding failures in the HTTP
 * helpers.
 */
package io.github.zenlerix.commons.exceptions;

/**
 * HTTP 请求异常
 */
public class HttpException extends RuntimeException {

    private static final long serialVersionUID = 1L;

    public HttpException(String message, Throwable cause) {
        super(message, cause);
    }
}
