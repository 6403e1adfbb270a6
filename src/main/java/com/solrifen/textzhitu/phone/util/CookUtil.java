package com.solrifen.textzhitu.phone.util;

import android.content.Context;
import android.content.SharedPreferences;

import com.lidroid.xutils.http.ResponseInfo;
import com.solrifen.textzhitu.phone.ZhituApplication;

import java.util.Map;

import org.apache.http.Header;
import org.apache.http.HttpResponse;

/**
 * Keeps the cookies that the server sets (name=value, a newer value replacing an older one) and
 * gives them back as the Cookie header of later requests, so that the server's session follows
 * the app.
 */
public class CookUtil {
	private static final String PREFS = "cookie";

	/**
	 * @return 保存的cookie，形如 "a=1; b=2"；没有时为空串
	 */
	public static String getCook(ZhituApplication app) {
		StringBuilder sb = new StringBuilder();
		for (Map.Entry<String, ?> entry : prefs(app).getAll().entrySet()) {
			if (sb.length() > 0) {
				sb.append("; ");
			}
			sb.append(entry.getKey()).append('=').append(entry.getValue());
		}
		return sb.toString();
	}

	public static void setCook(ResponseInfo<String> responseInfo, ZhituApplication app) {
		keep(responseInfo.getHeaders("Set-Cookie"), app);
	}

	public static void setCook(HttpResponse response, ZhituApplication app) {
		keep(response.getHeaders("Set-Cookie"), app);
	}

	private static void keep(Header[] headers, ZhituApplication app) {
		if (headers == null || headers.length == 0) {
			return;
		}
		SharedPreferences.Editor editor = prefs(app).edit();
		for (Header header : headers) {
			String pair = header.getValue().split(";")[0].trim();
			int eq = pair.indexOf('=');
			if (eq > 0) {
				editor.putString(pair.substring(0, eq), pair.substring(eq + 1));
			}
		}
		editor.commit();
	}

	private static SharedPreferences prefs(ZhituApplication app) {
		return app.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
	}
}
