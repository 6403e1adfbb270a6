package com.lidroid.xutils.http;

import org.apache.http.Header;
import org.apache.http.HttpResponse;

/**
 * Replacement for xUtils 2 (not served): a response's body and headers.
 */
public class ResponseInfo<T> {
	public final T result;
	private final HttpResponse response;

	public ResponseInfo(HttpResponse response, T result) {
		this.response = response;
		this.result = result;
	}

	public Header[] getHeaders(String name) {
		return response.getHeaders(name);
	}
}
