package com.lidroid.xutils.exception;

/**
 * Replacement for xUtils 2 (not served): a request that failed.
 */
public class HttpException extends Exception {

	public HttpException(String message, Throwable cause) {
		super(message, cause);
	}
}
