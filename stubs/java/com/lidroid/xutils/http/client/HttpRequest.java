package com.lidroid.xutils.http.client;

/**
 * Replacement for xUtils 2 (not served): the request methods the app uses.
 */
public class HttpRequest {

	public enum HttpMethod {
		POST
	}
}
