/*
 * Loading dialog built in code: a spinner and a message side by side, since a LinearLayout is
 * horizontal by default. ZhituApplication sets the message and shows it.
 */
package com.solrifen.textzhitu.phone.util;

import android.app.Dialog;
import android.content.Context;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

/**
 * 加载中进度框
 */
public class DialogLoading extends Dialog {
	private TextView message;

	public DialogLoading(Context context, int theme) {
		super(context, theme);
		LinearLayout layout = new LinearLayout(context);
		// Paddings are raw pixels, not scaled to screen density.
		layout.setPadding(32, 32, 32, 32);
		layout.addView(new ProgressBar(context));
		message = new TextView(context);
		message.setPadding(24, 0, 0, 0);
		layout.addView(message);
		setContentView(layout);
	}

	public void setMessage(String msg) {
		message.setText(msg);
	}
}
