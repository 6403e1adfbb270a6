/*
 * Keeps headers and form fields as ordered name-value pairs.
 */
package com.lidroid.xutils.http;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

/**
 * Replacement for xUtils 2 (not served): a request's headers and form body.
 */
public class RequestParams {
	public final List<NameValuePair> headers = new ArrayList<NameValuePair>();
	public final List<NameValuePair> bodyParams = new ArrayList<NameValuePair>();

	public void setHeader(String name, String value) {
		headers.add(new BasicNameValuePair(name, value));
	}

	public void addBodyParameter(String name, String value) {
		bodyParams.add(new BasicNameValuePair(name, value));
	}
}
