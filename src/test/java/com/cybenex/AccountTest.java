/*
 * Drives the account screens end to end against the local server from AppTestBase: sign-in,
 * two-step registration, settings with the version check and exit, and phone verification with an
 * SMS code. Checks that come before any request read the latest toast at once. Answers that come
 * from worker threads are awaited with waitForToast or waitFor.
 */
package com.cybenex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;

import com.cybenex.homePage.HomePage;
import com.cybenex.homePage.HomeSetting;
import com.cybenex.homePage.YZPhone;
import com.cybenex.main.Login;
import com.cybenex.main.MainActivuty;
import com.cybenex.register.Register_PassWord;
import com.cybenex.register.Register_UserName;
import com.cybenex.service.Config;
import com.cybenex.service.HttpUtils;
import com.torrotec.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import shopserver.ShopServer;

/** Log in, register, settings and the phone check. */
public class AccountTest extends AppTestBase {

	@Test
	public void loginStoresTokenAndOpensHome() throws Exception {
		// Registers amy directly through HttpUtils, so only the login screen itself is under test.
		HttpUtils.doPost(Config.host + "api/login/register", "username=amy&mobile_phone=1390001&password=right&isself=0");
		Login login = start(Login.class);
		click(login, R.id.Login_next);
		// With both fields empty no request is made, so the toast is already there.
		assertEquals("请输入用户名和密码", ShadowToast.getTextOfLatestToast());

		type(login, R.id.username, "amy");
		type(login, R.id.password, "wrong");
		click(login, R.id.Login_next);
		waitForToast("用户名或密码错误");

		type(login, R.id.password, "right");
		click(login, R.id.Login_next);
		waitForScreen();
		next(HomePage.class);
		// Each test starts a new server, so amy is its first user; the assertions expect a
		// 32-character token and user ID 1.
		assertEquals(32, prefs().getString("token", "").length());
		assertEquals("1", prefs().getString("userID", ""));
		assertTrue(login.isFinishing());
	}

	@Test
	public void registerInTwoStepsOpensHome() throws Exception {
		Register_UserName first = start(Register_UserName.class);
		click(first, R.id.register_Login_next);
		assertEquals("请输入手机号用户名再进行下一步", ShadowToast.getTextOfLatestToast());
		type(first, R.id.register_username, "bob");
		type(first, R.id.register_phone, "1390002");
		click(first, R.id.example_right);
		Intent step2 = next(Register_PassWord.class);
		Register_PassWord second = start(Register_PassWord.class, step2);

		// On this screen the ids register_phone and register_username hold the password and its
		// repeat. abc12 has 5 characters, one short of the 6 needed.
		type(second, R.id.register_phone, "abc12");
		type(second, R.id.register_username, "abc12");
		click(second, R.id.register_Login_next);
		assertEquals("请设置6~16位密码", ShadowToast.getTextOfLatestToast());
		type(second, R.id.register_phone, "abc123");
		type(second, R.id.register_username, "abc124");
		click(second, R.id.register_Login_next);
		assertEquals("两次输入的密码不一致", ShadowToast.getTextOfLatestToast());

		type(second, R.id.register_username, "abc123");
		// Port 1 makes the proxy unreachable, so the request fails and the screen reports no
		// network. The real port is put back before the retry.
		System.setProperty("http.proxyPort", "1");
		click(second, R.id.register_Login_next);
		waitForToast("请检查网络是否连接");
		System.setProperty("http.proxyPort", String.valueOf(server.getPort()));
		click(second, R.id.register_Login_next);
		waitForToast("注册成功");
		next(HomePage.class);

		// Reuses step2, which still names bob with phone 1390002, so the server refuses the user
		// name. Changing only the user name to carl then runs into the phone check.
		Register_PassWord again = start(Register_PassWord.class, step2);
		type(again, R.id.register_phone, "xxxxxx");
		type(again, R.id.register_username, "xxxxxx");
		click(again, R.id.register_Login_next);
		waitForToast("该用户名已存在");
		step2.putExtra("username", "carl");
		Register_PassWord samePhone = start(Register_PassWord.class, step2);
		type(samePhone, R.id.register_phone, "xxxxxx");
		type(samePhone, R.id.register_username, "xxxxxx");
		click(samePhone, R.id.register_Login_next);
		waitForToast("该手机号已存在");
	}

	/**
	 * Accepts the text as either the title or the message of the latest showing dialog.
	 */
	private static AlertDialog waitForDialog(final String text) throws Exception {
		waitFor("dialog " + text, () -> {
			AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
			return d != null && d.isShowing() && (text.equals(shadowOf(d).getTitle().toString())
					|| text.equals(String.valueOf(shadowOf(d).getMessage())));
		});
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	@Test
	public void settingsCheckVersionAndExit() throws Exception {
		ActivityController<HomePage> home = Robolectric.buildActivity(HomePage.class).setup();
		click(home.get(), R.id.Home_Setting);
		Intent open = next(HomeSetting.class);
		HomeSetting setting = start(HomeSetting.class, open);
		// The server started in AppTestBase reports version 1.0, the same as shown, so the check
		// finds nothing newer.
		assertEquals("V 1.0", text(setting.getWindow().getDecorView(), R.id.HomeSetVersionName));

		click(setting, R.id.HomeSetSJ);
		waitForDialog("该版本为最新版本");

		// A second server reporting 1.1 takes over the proxy port. It is stopped in finally, even
		// if the dialog never comes.
		ShopServer newer = new ShopServer(0, "1.1");
		System.setProperty("http.proxyPort", String.valueOf(newer.getPort()));
		try {
			click(setting, R.id.HomeSetSJ);
			waitForDialog("发现新版本");
		} finally {
			newer.stop();
		}

		// Exit sets result code 1. The test hands that result to HomePage by hand, and HomePage
		// must then open MainActivuty and finish.
		click(setting, R.id.HomeSetE);
		assertEquals(1, shadowOf(setting).getResultCode());
		assertTrue(setting.isFinishing());
		shadowOf(home.get()).receiveResult(open, 1, null);
		next(MainActivuty.class);
		assertTrue(home.get().isFinishing());
	}

	@Test
	public void phoneCheckVerifiesWithTheSentCode() throws Exception {
		login("dan", "1390003");
		ActivityController<HomePage> home = Robolectric.buildActivity(HomePage.class).setup();
		View pager = home.get().findViewById(R.id.myviewpager);
		YZPhone check = start(YZPhone.class);
		click(check, R.id.YZPhone_subitm);
		assertEquals("请输入手机号", ShadowToast.getTextOfLatestToast());

		type(check, R.id.YZPhone_Phone, "1390003");
		click(check, R.id.YZPhone_yanzhengshouji);
		waitForToast("该手机号未验证");

		// The server prints the code it sends to standard output. That output is captured during
		// the click and restored in finally.
		PrintStream out = System.out;
		ByteArrayOutputStream printed = new ByteArrayOutputStream();
		System.setOut(new PrintStream(printed, true));
		try {
			click(check, R.id.YZPhone_btn);
			waitForToast("发送短信验证码成功");
		} finally {
			System.setOut(out);
		}
		// Takes the six digits after the phone number, so "SMS to 1390003: 482913" gives 482913.
		Matcher sms = Pattern.compile("SMS to 1390003: (\\d{6})").matcher(printed.toString());
		assertTrue(sms.find());

		type(check, R.id.YZPhone_YZM, "000000");
		click(check, R.id.YZPhone_subitm);
		waitForToast("手机验证码不正确");
		type(check, R.id.YZPhone_YZM, sms.group(1));
		click(check, R.id.YZPhone_subitm);
		waitForToast("验证成功");
		assertEquals("OK", prefs().getString("YZ", ""));
		click(check, R.id.YZPhone_yanzhengshouji);
		waitForToast("该手机号已验证");

		// The first page's badge is still visible right after verifying and is expected hidden
		// only after the home screen is paused and resumed. The second page's badge is already
		// hidden.
		View page1 = ((android.view.ViewGroup) pager).getChildAt(0);
		assertNotNull(page1);
		assertEquals(View.VISIBLE, page1.findViewById(R.id.yanzhengshouji1).getVisibility());
		home.pause().resume();
		assertEquals(View.GONE, page1.findViewById(R.id.yanzhengshouji1).getVisibility());
		View page2 = ((android.view.ViewGroup) pager).getChildAt(1);
		assertEquals(View.GONE, page2.findViewById(R.id.yanzhengshouji2).getVisibility());
	}
}
