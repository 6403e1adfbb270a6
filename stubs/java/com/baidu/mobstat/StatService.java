package com.baidu.mobstat;

import android.content.Context;
import android.util.Log;

/**
 * Stand-in for Baidu's mobstat analytics SDK, which is not served: it only logs the page and
 * event statistics that the app reports.
 */
public class StatService {
	private static final String TAG = "StatService";

	public static void onResume(Context context) {
		Log.d(TAG, "onResume " + context.getClass().getSimpleName());
	}

	public static void onPause(Context context) {
		Log.d(TAG, "onPause " + context.getClass().getSimpleName());
	}

	public static void onEvent(Context context, String eventId, String label, int acc) {
		Log.d(TAG, "onEvent " + eventId + " " + label + " " + acc);
	}
}
