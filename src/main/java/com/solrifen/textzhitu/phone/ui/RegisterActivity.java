/*
 * Runs the registration screen, which has three steps. First it downloads an image captcha on a
 * worker thread and shows it through a Handler. Then it posts a signed sys.smscode request with
 * the phone number and image code, which starts a 60-second countdown on the SMS button. Finally
 * it posts a signed sys.reg request that finishes the screen when the server answers with code
 * "000000". Each request sends the cookie stored by CookUtil and saves the response cookie back,
 * so the captcha fetch, SMS request and registration share one server session. One loading-dialog
 * field is replaced each time a dialog is shown, and it is dismissed when a response or captcha
 * result arrives.
 */
package com.solrifen.textzhitu.phone.ui;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.solrifen.textzhitu.phone.Constants;
import com.solrifen.textzhitu.phone.R;
import com.solrifen.textzhitu.phone.ZhituApplication;
import com.solrifen.textzhitu.phone.util.CookUtil;
import com.solrifen.textzhitu.phone.util.DialogLoading;
import com.solrifen.textzhitu.phone.util.SecurityUtils;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONException;
import org.json.JSONObject;

public class RegisterActivity extends Activity implements View.OnClickListener {
	private EditText edit_Phone, edit_password, edit_image, edit_message;
	private ImageView test_image;
	private Button btn_message, sub_Btn, back;
	private CheckBox checkBox_displaypw;
	public Button delepw;

	/**
	 * Started for each SMS request; its onFinish is also called directly on failure to re-enable
	 * the SMS button early.
	 */
	private MyCountDownTimer mc;
	private int time = 60;

	private ZhituApplication app;
	private DialogLoading loading;

	/**
	 * Message codes that getBitmapFromServer sends from the worker thread to myHandler.
	 */
	private final static int PICOK = 1;
	private final static int PICFAIL = 2;
	/**
	 * Written by the worker thread before PICOK is sent, then read by myHandler on the main
	 * thread.
	 */
	private Bitmap pic = null;

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_register);
		app = (ZhituApplication) getApplication();
		// Counts down 60 seconds with one tick per second.
		mc = new MyCountDownTimer(60000, 1000);
		initView();
		// Runs after initView because the captcha result is drawn into test_image.
		setData();
	}

	/**
	 * Created as a field while the Activity is built on the main thread, so handleMessage runs
	 * there and may update views posted from the download thread.
	 */
	Handler myHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case PICOK:
				test_image.setImageBitmap(pic);
				dismissProgressDialog();
				break;
			case PICFAIL:
				dismissProgressDialog();
				Toast.makeText(RegisterActivity.this, R.string.on_failure_warn, Toast.LENGTH_SHORT).show();
				break;
			}

		}
	};

	/**
	 * Fetches the first captcha off the main thread, since Android rejects network calls on the UI
	 * thread.
	 */
	private void setData() {
		showProgressDialog(RegisterActivity.this);
		new Thread(new Runnable() {

			@Override
			public void run() {
				String url = Constants.Http_ZhiTu_Prefix
						+ "/verification/code";
				getBitmapFromServer(url);
			}
		}).start();
	}

	private void initView() {
		back = (Button) findViewById(R.id.back);
		back.setOnClickListener(this);

		edit_Phone = (EditText) findViewById(R.id.emial_edit);
		edit_password = (EditText) findViewById(R.id.email_password_edit);
		// Shows or hides the show-password checkbox and clear button as the password gains or
		// loses text.
		edit_password.addTextChangedListener(new EditChangedListener());

		edit_image = (EditText) findViewById(R.id.editText1);
		test_image = (ImageView) findViewById(R.id.imageView1);
		test_image.setOnClickListener(this);
		edit_message = (EditText) findViewById(R.id.editText2);
		btn_message = (Button) findViewById(R.id.message_btn);
		btn_message.setOnClickListener(this);
		sub_Btn = (Button) findViewById(R.id.stu_login_btn);
		sub_Btn.setOnClickListener(this);

		checkBox_displaypw = (CheckBox) findViewById(R.id.displaypw);
		checkBox_displaypw
				.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
					@Override
					public void onCheckedChanged(CompoundButton buttonView,
							boolean isChecked) {
						// Both branches keep TYPE_CLASS_TEXT and switch only the variation between
						// visible and masked password.
						if (isChecked) {
							edit_password
									.setInputType(InputType.TYPE_CLASS_TEXT
											| InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
						} else {
							edit_password
									.setInputType(InputType.TYPE_CLASS_TEXT
											| InputType.TYPE_TEXT_VARIATION_PASSWORD);
						}
					}
				});
		delepw = (Button) findViewById(R.id.delepw);
		delepw.setOnClickListener(this);

	}

	/**
	 * Accepts exactly 11 digits starting with 13, 14, 15, 17 or 18. After 15 the next digit may be
	 * any digit except 4, so "13812345678" matches and "15412345678" does not.
	 */
	public boolean isMobileNO(String mobiles) {
		Pattern p = Pattern
				.compile("^((13[0-9])|(14[0-9])|(15[^4,\\D])|(17[0-9])|(18[0-9]))\\d{8}$");
		Matcher m = p.matcher(mobiles);
		System.out.println(m.matches() + "---");
		return m.matches();

	}

	/**
	 * Called after onClick has shown the loading dialog and started the countdown. A failed or
	 * rejected request resets the button through the timer.
	 */
	private void initSMSData(String phone, String code) {
		RequestParams params = new RequestParams();
		params.setHeader("Cookie", CookUtil.getCook(app));
		params.addBodyParameter("cmd", "sys.smscode");
		params.addBodyParameter("client", "chinamoocs");
		params.addBodyParameter("phone", phone);
		params.addBodyParameter("imgcode", code);

		// request signature over the parameter values and the shared secret
		List<String> list = new ArrayList<String>();
		list.add("sys.smscode");
		list.add("chinamoocs");
		list.add(phone);
		list.add(code);
		list.add("YOUR_SIGN_SECRET");
		String ss = "";
		try {
			// If hashing throws, ss keeps its initial value and is still sent as the sign
			// parameter.
			ss = SecurityUtils.setHashMD5List(list);
		} catch (Exception e) {
		}
		params.addBodyParameter("sign", ss.toLowerCase());

		HttpUtils http = new HttpUtils();
		http.send(HttpRequest.HttpMethod.POST, Constants.Http_ZhiTu_Prefix,
				params, new RequestCallBack<String>() {

					@Override
					public void onStart() {
					}

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						// Saves the response cookie before parsing so the registration request
						// continues the same session.
						CookUtil.setCook(responseInfo, app);
						String returnCode;
						// Fallback text, shown when the body is not JSON or has no "message" key.
						String returnMsg = "服务器或网络出现错误，请稍候再试~";

						dismissProgressDialog();
						try {
							JSONObject root = new JSONObject(responseInfo.result);
							returnCode = root.optString("code");
							returnMsg = root.optString("message", returnMsg);
							// Any code other than "000000" is a rejection. Calling onFinish
							// restores the button text and clickability, and cancel stops further
							// ticks.
							if (!"000000".equals(returnCode)) {
								Toast.makeText(RegisterActivity.this,
										returnMsg, Toast.LENGTH_SHORT).show();
								if (mc != null) {
									mc.onFinish();
									mc.cancel();
								}
								return;
							}

						} catch (JSONException e1) {
							e1.printStackTrace();
							Toast.makeText(RegisterActivity.this, returnMsg,
									Toast.LENGTH_SHORT).show();
						}
					}

					@Override
					public void onFailure(HttpException error, String msg) {
						Toast.makeText(RegisterActivity.this, "获取短信验证失败...",
								Toast.LENGTH_SHORT).show();
						if (mc != null) {
							mc.onFinish();
							mc.cancel();
						}

					}
				});
	}

	/**
	 * Encrypts the password with SecurityUtils.encryptText. The encrypted value, not the typed
	 * text, is both sent and signed. Signature values follow the body order: cmd, client, mobile,
	 * vercode, password, then the secret.
	 */
	private void registerData(String phone, String pw, String smscode) {
		String encPassword = SecurityUtils.encryptText(pw);
		RequestParams params = new RequestParams();
		params.setHeader("Cookie", CookUtil.getCook(app));
		params.addBodyParameter("cmd", "sys.reg");
		params.addBodyParameter("client", "chinamoocs");
		params.addBodyParameter("mobile", phone);
		params.addBodyParameter("vercode", smscode);
		params.addBodyParameter("password", encPassword);

		List<String> list = new ArrayList<String>();
		list.add("sys.reg");
		list.add("chinamoocs");
		list.add(phone);
		list.add(smscode);
		list.add(encPassword);
		list.add("YOUR_SIGN_SECRET");
		String ss = "";
		try {
			ss = SecurityUtils.setHashMD5List(list);
		} catch (Exception e) {
		}
		params.addBodyParameter("sign", ss.toLowerCase());

		HttpUtils http = new HttpUtils();
		http.send(HttpRequest.HttpMethod.POST, Constants.Http_ZhiTu_Prefix,
				params, new RequestCallBack<String>() {

					@Override
					public void onStart() {
					}

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						CookUtil.setCook(responseInfo, app);
						String returnCode;
						String returnMsg = "服务器或网络出现错误，请稍候再试~";

						dismissProgressDialog();
						try {
							JSONObject root = new JSONObject(responseInfo.result);
							returnCode = root.optString("code");
							returnMsg = root.optString("message", returnMsg);
							// On "000000" the screen closes and returns to the previous activity.
							// Otherwise the server's message, or the fallback, is shown.
							if ("000000".equals(returnCode)) {
								Toast.makeText(RegisterActivity.this, "注册成功...",
										Toast.LENGTH_SHORT).show();
								finish();
							} else {
								Toast.makeText(RegisterActivity.this,
										returnMsg, Toast.LENGTH_SHORT).show();
							}
						} catch (JSONException e) {
							e.printStackTrace();
							Toast.makeText(RegisterActivity.this, returnMsg,
									Toast.LENGTH_SHORT).show();
						}

					}

					@Override
					public void onFailure(HttpException error, String msg) {
						Toast.makeText(RegisterActivity.this, "注册失败...",
								Toast.LENGTH_SHORT).show();
					}
				});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// Checks run in order: phone present, phone format, password present, SMS code present.
		// Only the first failure is reported. The image code is not needed here because it is used
		// only by the SMS step.
		case R.id.stu_login_btn:
			if (!edit_Phone.getText().toString().equals("")) {
				if (isMobileNO(edit_Phone.getText().toString())) {
					if (!edit_password.getText().toString().equals("")) {
						if (!edit_message.getText().toString().equals("")) {

							registerData(edit_Phone.getText().toString(),
									edit_password.getText().toString(),
									edit_message.getText().toString());
						} else {
							Toast.makeText(RegisterActivity.this, "请填写短信验证码",
									Toast.LENGTH_SHORT).show();
						}
					} else {
						Toast.makeText(RegisterActivity.this, "请输入密码",
								Toast.LENGTH_SHORT).show();
					}
				} else {
					Toast.makeText(RegisterActivity.this, "手机格式不正确",
							Toast.LENGTH_SHORT).show();
				}
			} else {
				Toast.makeText(RegisterActivity.this, "请输入手机号",
						Toast.LENGTH_SHORT).show();
			}
			break;
		case R.id.message_btn:
			// The image code is checked before the phone, because the SMS request sends it to the
			// server.
			if (edit_image.getText().toString().equals("")) {
				Toast.makeText(RegisterActivity.this, "请输入图片验证码",
						Toast.LENGTH_SHORT).show();
				break;
			}
			if (!edit_Phone.getText().toString().equals("")) {
				if (isMobileNO(edit_Phone.getText().toString())) {
					showProgressDialog(RegisterActivity.this);
					initSMSData(edit_Phone.getText().toString(), edit_image
							.getText().toString());
					// The button stays unclickable until the countdown finishes or a failure calls
					// onFinish.
					btn_message.setClickable(false);
					mc.start();
				} else {
					Toast.makeText(RegisterActivity.this, "手机格式不正确",
							Toast.LENGTH_SHORT).show();
				}
			} else {
				Toast.makeText(RegisterActivity.this, "请输入手机号",
						Toast.LENGTH_SHORT).show();
			}
			break;
		// Tapping the captcha image downloads a fresh one on a new thread.
		case R.id.imageView1:
			showProgressDialog(RegisterActivity.this);
			new Thread(new Runnable() {

				@Override
				public void run() {
					String url = Constants.Http_ZhiTu_Prefix
							+ "/verification/code";
					getBitmapFromServer(url);
				}
			}).start();
			break;
		case R.id.delepw:
			edit_password.setText("");
			break;
		case R.id.back:
			finish();
			break;
		default:
			break;
		}
	}

	/**
	 * Drives the SMS button label during the wait and re-enables the button at the end.
	 */
	class MyCountDownTimer extends CountDownTimer {
		public MyCountDownTimer(long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);
		}

		@Override
		public void onFinish() {
			btn_message.setText("获短信验证");
			btn_message.setClickable(true);
		}

		@Override
		public void onTick(long millisUntilFinished) {
			Log.i("MainActivity", millisUntilFinished + "");
			// Integer division drops the fraction, so 42,500 ms left shows 42.
			btn_message.setText("再次获取(" + millisUntilFinished / 1000 + ")");
		}
	}

	/**
	 * Only onTextChanged has an effect. It ties the visibility of the password helpers to whether
	 * the field is empty.
	 */
	class EditChangedListener implements TextWatcher {
		private CharSequence temp;
		private int editStart;
		private int editEnd;
		private final int charMaxNum = 10;

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
			temp = s;
		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
			if (s.length() > 0) {
				checkBox_displaypw.setVisibility(View.VISIBLE);
				delepw.setVisibility(View.VISIBLE);
			} else {
				checkBox_displaypw.setVisibility(View.GONE);
				delepw.setVisibility(View.GONE);
			}

		}

		@Override
		public void afterTextChanged(Editable s) {

		}
	}

	/**
	 * Runs on a worker thread and blocks on the GET. It stores the response cookie so later POSTs
	 * carry the captcha's session, decodes the body into pic and posts PICOK. A protocol or I/O
	 * error posts PICFAIL instead. The finally block shuts down the connection manager of the
	 * client created for this call.
	 */
	public Bitmap getBitmapFromServer(String imagePath) {
		HttpGet get = new HttpGet(imagePath);
		HttpClient client = new DefaultHttpClient();
		HttpResponse respose;
		try {
			respose = client.execute(get);
			CookUtil.setCook(respose, app);
			HttpEntity entity = respose.getEntity();
			InputStream is = entity.getContent();
			pic = BitmapFactory.decodeStream(is);
			myHandler.sendEmptyMessage(PICOK);
		} catch (ClientProtocolException e) {
			e.printStackTrace();
			myHandler.sendEmptyMessage(PICFAIL);
		} catch (IOException e) {
			e.printStackTrace();
			myHandler.sendEmptyMessage(PICFAIL);
		} finally {
			client.getConnectionManager().shutdown();
		}
		return pic;
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Stops the timer so onTick and onFinish no longer change the button after the activity is
		// destroyed.
		mc.cancel();
	}

	/**
	 * Dismisses any earlier dialog before replacing the field, so only one loading dialog is
	 * tracked and dismissProgressDialog closes the latest.
	 */
	public void showProgressDialog(Context mContext) {
		if (loading != null) {
			loading.dismiss();
		}
		loading = new DialogLoading(mContext, R.style.add_dialog);
		loading.setMessage(getString(R.string.loading_data_please_wait));
		loading.show();
	}

	/**
	 * Same as the one-argument version but shows the given message instead of the default loading
	 * text.
	 */
	public void showProgressDialog(Context mContext, String message) {

		if (loading != null) {
			loading.dismiss();
		}
		loading = new DialogLoading(mContext, R.style.add_dialog);
		loading.setMessage(message);
		loading.show();
	}

	/**
	 * Does nothing if no dialog has been shown yet.
	 */
	public void dismissProgressDialog() {
		if (loading != null) {
			loading.dismiss();
		}

	}
}
