/*
 * Builds a two-button prompt. The Builder collects the title, the message, and each button's text
 * and listener. create inflates dialog_custom in the add_dialog style, fills it and wires the
 * buttons. Callers set everything first, then call create and show the returned dialog themselves.
 */
package com.solrifen.textzhitu.phone.util;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.solrifen.textzhitu.phone.R;
import com.solrifen.textzhitu.phone.ZhituApplication;

/**
 * 提示对话框：标题、内容及确定、取消两个按钮
 */
public class CustomDialog extends Dialog {

	public CustomDialog(Context context, int theme) {
		super(context, theme);
	}

	/**
	 * Each setter returns the builder so calls chain; the values are read only in create.
	 */
	public static class Builder {
		private Context context;
		private String title;
		private String message;
		private String positiveText;
		private String negativeText;
		private DialogInterface.OnClickListener positiveListener;
		private DialogInterface.OnClickListener negativeListener;

		public Builder(Context context, ZhituApplication app) {
			this.context = context;
		}

		public Builder setTitle(String title) {
			this.title = title;
			return this;
		}

		public Builder setMessage(String message) {
			this.message = message;
			return this;
		}

		public Builder setPositiveButton(String text, DialogInterface.OnClickListener listener) {
			positiveText = text;
			positiveListener = listener;
			return this;
		}

		public Builder setNegativeButton(String text, DialogInterface.OnClickListener listener) {
			negativeText = text;
			negativeListener = listener;
			return this;
		}

		public CustomDialog create() {
			// A new dialog is built on each create call, so one builder can make several dialogs
			// with the same content.
			final CustomDialog dialog = new CustomDialog(context, R.style.add_dialog);
			View layout = LayoutInflater.from(context).inflate(R.layout.dialog_custom, null);
			((TextView) layout.findViewById(R.id.dialog_title)).setText(title);
			((TextView) layout.findViewById(R.id.dialog_message)).setText(message);
			bind(dialog, (Button) layout.findViewById(R.id.dialog_positive), positiveText,
					positiveListener, DialogInterface.BUTTON_POSITIVE);
			bind(dialog, (Button) layout.findViewById(R.id.dialog_negative), negativeText,
					negativeListener, DialogInterface.BUTTON_NEGATIVE);
			dialog.setContentView(layout);
			return dialog;
		}

		/**
		 * A button press only forwards to its listener with BUTTON_POSITIVE or BUTTON_NEGATIVE;
		 * closing the dialog is left to that listener.
		 */
		private void bind(final CustomDialog dialog, Button button, String text,
				final DialogInterface.OnClickListener listener, final int which) {
			button.setText(text);
			button.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// The dialog is passed as the DialogInterface, so the listener can dismiss it.
					listener.onClick(dialog, which);
				}
			});
		}
	}
}
