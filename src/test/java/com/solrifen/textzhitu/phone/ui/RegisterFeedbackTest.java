/*
 * Robolectric tests for the registration screen and the feedback screen, run against the test
 * server. Registration first loads a picture code tied to a server session. session() finds that
 * session through the cookie the app stored, which lets tests read the expected picture code and
 * any SMS codes the server issued per phone. Checks done on the device are asserted right after
 * the click, while answers that depend on the server are awaited with waitFor on the latest toast.
 */
package com.solrifen.textzhitu.phone.ui;

import static com.solrifen.textzhitu.phone.TestServer.app;
import static com.solrifen.textzhitu.phone.TestServer.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.text.InputType;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;

import com.solrifen.textzhitu.phone.R;
import com.solrifen.textzhitu.phone.TestServer;
import com.solrifen.textzhitu.phone.util.CookUtil;

import java.net.ServerSocket;
import java.time.Duration;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import stubserver.CourseServer;

@RunWith(RobolectricTestRunner.class)
public class RegisterFeedbackTest {

	@BeforeClass
	public static void server() throws Exception {
		TestServer.start();
	}

	/** Opens the screen and waits for its picture code. */
	private RegisterActivity register() throws Exception {
		// Waiting for the picture to draw also means its server session exists before session() is
		// read.
		RegisterActivity activity = Robolectric.buildActivity(RegisterActivity.class).setup().get();
		ImageView picture = (ImageView) activity.findViewById(R.id.imageView1);
		waitFor(() -> picture.getDrawable() != null);
		return activity;
	}

	private CourseServer.Session session() {
		// Looks up the server session by the cookie CookUtil holds for the app, so it follows
		// whichever session the latest picture load created.
		return TestServer.server.session(CookUtil.getCook(app()));
	}

	private static void type(RegisterActivity activity, int id, String text) {
		((EditText) activity.findViewById(id)).setText(text);
	}

	private static String toast() {
		return ShadowToast.getTextOfLatestToast();
	}

	@Test
	public void thePictureCodeLoadsWithItsSessionAndTappingLoadsANewOne() throws Exception {
		RegisterActivity activity = register();
		// Remembers the cookie, then clears the picture so the wait below can only end on a
		// freshly loaded one.
		String cookie = CookUtil.getCook(app());
		assertEquals(4, session().captcha.length());
		ImageView picture = (ImageView) activity.findViewById(R.id.imageView1);
		picture.setImageDrawable(null);
		picture.performClick();
		waitFor(() -> picture.getDrawable() != null);
		// The new load has a different cookie, and its session again holds a four-character code.
		assertNotEquals(cookie, CookUtil.getCook(app()));
		assertEquals(4, session().captcha.length());
	}

	@Test
	public void aPictureCodeThatCannotLoadClosesTheDialogAndSaysSo() throws Exception {
		RegisterActivity activity = register();
		// Shows the progress dialog that a picture load would show.
		activity.showProgressDialog(activity);
		int closedPort;
		// Binding port 0 picks a free port, and closing the socket at once leaves nothing
		// listening there, so the request fails to connect.
		try (ServerSocket socket = new ServerSocket(0)) {
			closedPort = socket.getLocalPort();
		}
		activity.getBitmapFromServer("http://127.0.0.1:" + closedPort + "/verification/code");
		shadowOf(Looper.getMainLooper()).idle();
		// The failed load dismisses the dialog and shows the failure warning.
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
		assertEquals(app().getString(R.string.on_failure_warn), toast());
	}

	@Test
	public void theSmsCodeIsRefusedBeforeSendingWithoutPictureCodeOrAGoodPhone() throws Exception {
		RegisterActivity activity = register();
		Button sms = (Button) activity.findViewById(R.id.message_btn);
		// The phone number is valid but the picture code is empty, and the picture code prompt
		// comes first.
		type(activity, R.id.emial_edit, "13812345678");
		sms.performClick();
		assertEquals("请输入图片验证码", toast());
		type(activity, R.id.editText1, session().captcha);
		// With the picture code filled in, an empty phone and then an 11-digit number starting 12
		// are each refused on the device; the session holds no SMS codes, so none was issued.
		type(activity, R.id.emial_edit, "");
		sms.performClick();
		assertEquals("请输入手机号", toast());
		type(activity, R.id.emial_edit, "12345678901");
		sms.performClick();
		assertEquals("手机格式不正确", toast());
		assertTrue(session().smsCodes.isEmpty());
	}

	@Test
	public void theSmsCodeIsSentAndCountsDownOrTheServerRefusalEndsTheCountdown() throws Exception {
		RegisterActivity activity = register();
		Button sms = (Button) activity.findViewById(R.id.message_btn);
		type(activity, R.id.emial_edit, "13812345678");
		// The picture code is typed in lower case and is still accepted.
		type(activity, R.id.editText1, session().captcha.toLowerCase());
		sms.performClick();
		waitFor(() -> session().smsCodes.containsKey("13812345678"));
		// Two seconds of fake time let the countdown tick; the button then shows the retry text
		// with a count and is not clickable.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		assertTrue(sms.getText().toString().startsWith("再次获取("));
		assertFalse(sms.isClickable());

		// The server refuses a wrong picture code, which restores the button's label and makes it
		// clickable again.
		type(activity, R.id.editText1, "WRONG");
		sms.performClick();
		waitFor(() -> "图片验证码错误".equals(toast()));
		assertEquals("获短信验证", sms.getText().toString());
		assertTrue(sms.isClickable());
	}

	/**
	 * Returns a screen with phone, picture code, issued SMS code and the password secret1 in
	 * place, leaving only the SMS code field for the caller.
	 */
	private RegisterActivity withSmsCode(String phone) throws Exception {
		RegisterActivity activity = register();
		type(activity, R.id.emial_edit, phone);
		type(activity, R.id.editText1, session().captcha);
		activity.findViewById(R.id.message_btn).performClick();
		waitFor(() -> session().smsCodes.containsKey(phone));
		type(activity, R.id.email_password_edit, "secret1");
		return activity;
	}

	@Test
	public void registeringSucceedsOnceAndTheServerRefusesAWrongCodeOrARegisteredPhone() throws Exception {
		RegisterActivity activity = withSmsCode("15912345678");
		View submit = activity.findViewById(R.id.stu_login_btn);
		// Picks a code sure to be wrong: 111111 when the real one is 000000, otherwise 000000.
		type(activity, R.id.editText2, "000000".equals(session().smsCodes.get("15912345678")) ? "111111" : "000000");
		submit.performClick();
		waitFor(() -> "短信验证码错误".equals(toast()));
		type(activity, R.id.editText2, session().smsCodes.get("15912345678"));
		submit.performClick();
		// The right code registers and closes the screen.
		waitFor(() -> "注册成功...".equals(toast()));
		assertTrue(activity.isFinishing());

		// A second screen and session for the same phone is refused as already registered and
		// stays open.
		RegisterActivity again = withSmsCode("15912345678");
		type(again, R.id.editText2, session().smsCodes.get("15912345678"));
		again.findViewById(R.id.stu_login_btn).performClick();
		waitFor(() -> "该手机号已注册".equals(toast()));
		assertFalse(again.isFinishing());
	}

	@Test
	public void registeringIsRefusedBeforeSendingForEachMissingOrBadField() throws Exception {
		RegisterActivity activity = register();
		View submit = activity.findViewById(R.id.stu_login_btn);
		// The device checks run in order: phone present, phone format (a 10-digit number fails),
		// password, then SMS code; each one stops the submit with its own toast.
		submit.performClick();
		assertEquals("请输入手机号", toast());
		type(activity, R.id.emial_edit, "1381234567");
		submit.performClick();
		assertEquals("手机格式不正确", toast());
		type(activity, R.id.emial_edit, "18812345678");
		submit.performClick();
		assertEquals("请输入密码", toast());
		type(activity, R.id.email_password_edit, "pw");
		submit.performClick();
		assertEquals("请填写短信验证码", toast());
	}

	@Test
	public void thePhonePatternTakesTheListedPrefixesOnly() throws Exception {
		RegisterActivity activity = register();
		// Accepted prefixes here are 130, 153, 180, 145, 170 and 181; 154, 160 and any 12-digit
		// number are refused.
		assertTrue(activity.isMobileNO("13012345678"));
		assertTrue(activity.isMobileNO("15312345678"));
		assertTrue(activity.isMobileNO("18012345678"));
		assertTrue(activity.isMobileNO("14512345678"));
		assertTrue(activity.isMobileNO("17012345678"));
		assertTrue(activity.isMobileNO("18112345678"));
		assertFalse(activity.isMobileNO("15412345678"));
		assertFalse(activity.isMobileNO("16012345678"));
		assertFalse(activity.isMobileNO("138123456789"));
	}

	@Test
	public void thePasswordBoxShowsItsControlsWhileFilledAndBackCloses() throws Exception {
		RegisterActivity activity = register();
		EditText password = (EditText) activity.findViewById(R.id.email_password_edit);
		CheckBox show = (CheckBox) activity.findViewById(R.id.displaypw);
		// Typing shows both the show-password box and the delete button.
		password.setText("abc");
		assertEquals(View.VISIBLE, show.getVisibility());
		assertEquals(View.VISIBLE, activity.delepw.getVisibility());
		show.setChecked(true);
		// Checking the box shows the text as a visible password; unchecking restores exactly the
		// text class with the password variation.
		assertTrue((password.getInputType() & InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD) != 0);
		show.setChecked(false);
		assertEquals(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD, password.getInputType());
		// Delete clears the text, which hides the box again; the back button finishes the screen.
		activity.delepw.performClick();
		assertEquals("", password.getText().toString());
		assertEquals(View.GONE, show.getVisibility());
		activity.findViewById(R.id.back).performClick();
		assertTrue(activity.isFinishing());
	}

	@Test
	public void feedbackIsSentAndClearedOrRefused() throws Exception {
		FeedbackActivity activity = Robolectric.buildActivity(FeedbackActivity.class).setup().get();
		EditText advice = (EditText) activity.findViewById(R.id.advice_edit);
		View submit = activity.findViewById(R.id.advice_submit_btn);
		// Empty input is refused on the device, so the toast needs no wait.
		submit.performClick();
		assertEquals("请输入反馈内容！", toast());
		// Spaces pass the device check but the server refuses them, so this toast is awaited.
		advice.setText("   ");
		submit.performClick();
		waitFor(() -> "提交失败!!反馈内容不能为空".equals(toast()));
		advice.setText("希望增加离线下载");
		submit.performClick();
		waitFor(() -> "提交成功！！".equals(toast()));
		// Success clears the input.
		assertEquals("", advice.getText().toString());
		ConnectivityManager cm = (ConnectivityManager) app().getSystemService(Context.CONNECTIVITY_SERVICE);
		// Without a network, the check-network toast shows at once.
		shadowOf(cm).setActiveNetworkInfo(null);
		advice.setText("再来一条");
		submit.performClick();
		assertEquals("请检查网络连接!", toast());
	}
}
