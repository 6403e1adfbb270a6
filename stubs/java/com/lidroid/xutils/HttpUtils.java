/*
 * Runs each request on a new thread, then posts success (2xx) or failure to the main looper.
 */
package com.lidroid.xutils;

import android.os.Handler;
import android.os.Looper;

import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import java.io.IOException;

import org.apache.http.HttpResponse;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;

/**
 * Replacement for xUtils 2 (not served): sends a request through Apache HttpClient on a
 * background thread, the body parameters as a UTF-8 form and the headers set, and hands the
 * answer to the callback on the main thread.
 */
public class HttpUtils {
	/**
	 * The method is ignored, every request being a POST, and nothing is returned; xUtils honors
	 * the method and returns a handler.
	 */
	public void send(HttpRequest.HttpMethod method, final String url, final RequestParams params,
			final RequestCallBack<String> callBack) {
		final Handler mainHandler = new Handler(Looper.getMainLooper());
		callBack.onStart();
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					HttpPost post = new HttpPost(url);
					for (org.apache.http.NameValuePair header : params.headers) {
						post.setHeader(header.getName(), header.getValue());
					}
					post.setEntity(new UrlEncodedFormEntity(params.bodyParams, "UTF-8"));
					HttpResponse response = new DefaultHttpClient().execute(post);
					String body = EntityUtils.toString(response.getEntity(), "UTF-8");
					int status = response.getStatusLine().getStatusCode();
					if (status / 100 == 2) {
						success(mainHandler, callBack, new ResponseInfo<String>(response, body));
					} else {
						failure(mainHandler, callBack, new HttpException(status + " " + body, null));
					}
				} catch (IOException e) {
					failure(mainHandler, callBack, new HttpException(e.getMessage(), e));
				}
			}
		}).start();
	}

	private static void success(Handler mainHandler, final RequestCallBack<String> callBack,
			final ResponseInfo<String> info) {
		mainHandler.post(new Runnable() {
			@Override
			public void run() {
				callBack.onSuccess(info);
			}
		});
	}

	private static void failure(Handler mainHandler, final RequestCallBack<String> callBack, final HttpException e) {
		mainHandler.post(new Runnable() {
			@Override
			public void run() {
				callBack.onFailure(e, e.getMessage());
			}
		});
	}
}
