/*
 * Sends the text typed into a feedback box to the server and reports the outcome with a toast. The
 * submit click checks the network; feedback then shows a progress dialog and posts the content,
 * tagged with an "android_phone" origin, from a background thread. The worker never touches views.
 * Instead it sends handler a Message whose arg1 is FeedBack_OK or FeedBack_DEFEATE, and handler
 * shows the toast on the main thread.
 */
package com.solrifen.textzhitu.phone.ui;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.baidu.mobstat.StatService;
import com.solrifen.textzhitu.phone.Constants;
import com.solrifen.textzhitu.phone.R;
import com.solrifen.textzhitu.phone.ZhituApplication;
import com.solrifen.textzhitu.phone.util.LogUtil;
import com.solrifen.textzhitu.phone.util.StringUtil;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.protocol.HTTP;
import org.apache.http.util.EntityUtils;
import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint("HandlerLeak")
public class FeedbackActivity extends Activity {

	private ZhituApplication app;
	
	/** 提交 */
	private Button submitBtn;
	
	/** 反馈内容输入框 */
	private EditText adviceET;
	
	private String formOS = "android_phone";
	private String content;
	/**
	 * These are used as Message.arg1 values; the handler switches on arg1, not on what.
	 */
	private final int FeedBack_OK = 0;
	private final int  FeedBack_DEFEATE = -1;	

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// Must come before setContentView, because requesting a window feature afterwards throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		
		this.setContentView(R.layout.advice);
		
		app = (ZhituApplication)getApplication();
		initView();
		// app is assigned above, so both addActivity and the click listener can use it.
		app.addActivity(this);
	}
	
	/**
	 * 设置视图
	 */
	private void initView() {

		// 设置监听
		submitBtn = (Button) findViewById(R.id.advice_submit_btn);
		adviceET = (EditText) findViewById(R.id.advice_edit);

		submitBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (app.isNetworkAvalible(FeedbackActivity.this)) {
					feedback();
				} else {
					Toast.makeText(FeedbackActivity.this, "请检查网络连接!",
							Toast.LENGTH_SHORT).show();
				}
			}
		});
		
	}
	
	/**
	 * 执行对反馈内容的提交请求
	 */
	private void feedback() {
		// Stored in a field because the worker thread reads it after this method has returned.
		content = adviceET.getText().toString();
		if (StringUtil.isEmpty(content)) {
			Toast.makeText(this, "请输入反馈内容！", Toast.LENGTH_SHORT).show();
			// Empty and non-empty submissions are logged as separate labels of the same
			// "feedback_event".
			StatService.onEvent(getApplicationContext(), "feedback_event", "null_submit", 1);
		} else {
			StatService.onEvent(getApplicationContext(), "feedback_event", "content_submit", 1);
			app.showProgressDialog(this);
			Runnable feedbackTask = new Runnable() {
				@Override
				public void run() {
					HttpClient httpclient = new DefaultHttpClient();
					HttpPost httppost = new HttpPost(
							Constants.Http_ZhiTu_Prefix + "pad.feedback.do");
					try {
						List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(
								2);
						nameValuePairs.add(new BasicNameValuePair("content",
								content));
						nameValuePairs.add(new BasicNameValuePair("from_os",
								formOS));
						// The form body is encoded as UTF-8, so non-ASCII feedback text reaches
						// the server intact.
						httppost.setEntity(new UrlEncodedFormEntity(
								nameValuePairs, HTTP.UTF_8));
						HttpResponse response = httpclient.execute(httppost);
						// Success needs both HTTP 200 and returnCode 200 in the JSON body. A
						// missing returnCode reads as 0 and takes the failure branch, with msg
						// defaulting to "". A non-200 status or an exception also shows the failure
						// toast, without a server message.
						if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
							String backFromServer = EntityUtils
									.toString(response.getEntity());
							LogUtil.d("mjh----->意见反馈返回","backFromServer = " + backFromServer);
							JSONObject root = new JSONObject(backFromServer);
							int returnCode = root.optInt("returnCode");
							String returnMsg = root.optString("msg");
							if (200 == returnCode) {
								Message msg = new Message();
								msg.arg1 = FeedBack_OK;
								handler.sendMessage(msg);
							} else {
								Message msg = new Message();
								Bundle b = new Bundle();
								b.putString("returnMsg", returnMsg);
								msg.setData(b);
								msg.arg1 = FeedBack_DEFEATE;
								handler.sendMessage(msg);
							}
							
						} else {
							// obtainMessage sets what to 0, arg1 to FeedBack_DEFEATE and arg2 to
							// 0, and carries no Bundle, so the handler's getString falls back to
							// its "" default.
							handler.sendMessage(handler.obtainMessage(0, FeedBack_DEFEATE, 0));
						}
					} catch (IOException e) {
						e.printStackTrace();
						handler.sendMessage(handler.obtainMessage(0, FeedBack_DEFEATE, 0));
					} catch (JSONException e) {
						e.printStackTrace();
						handler.sendMessage(handler.obtainMessage(0, FeedBack_DEFEATE, 0));
					} finally {
						// 无论成功与否都关闭进度框
						app.dismissProgressDialog();
						// Releases the client's connections; each submission creates a new client.
						httpclient.getConnectionManager().shutdown();
					}

				}
			};

			new Thread(feedbackTask).start();

		}
	}

	/**
	 * Created during field initialisation on the main thread, so it is bound to the main looper
	 * and handleMessage runs there.
	 */
	Handler handler =new  Handler(){
		public void handleMessage(Message msg) {
			switch (msg.arg1) {
			case FeedBack_OK:
				Toast.makeText(FeedbackActivity.this, "提交成功！！",
						Toast.LENGTH_SHORT).show();
				// The box is cleared only on success, so a failed submission keeps the text for a
				// retry.
				adviceET.setText("");
				break;
			case FeedBack_DEFEATE:
				String returnMsg = msg.getData().getString("returnMsg", "");
				Toast.makeText(FeedbackActivity.this, "提交失败!!"+returnMsg, Toast.LENGTH_SHORT).show();
				break;
			default:
				break;

			}
		};
	};
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Logs a "back" event whenever the activity is destroyed.
		StatService.onEvent(getApplicationContext(), "feedback_event", "back", 1);
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		StatService.onResume(this);
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		StatService.onPause(this);
	}
}
