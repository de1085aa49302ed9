/*
 * Gives every test a new local server and routes the JVM's HTTP traffic to it through the proxy
 * properties, so requests to Config.host land there. The helpers drive Robolectric screens by id
 * and wait for results posted from worker threads. They also read the same userBasicMessage
 * preferences that Login writes.
 */
package com.cybenex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.cybenex.service.Config;
import com.cybenex.service.HttpUtils;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.Callable;

import shopserver.ShopServer;

/** Starts the shop server stand-in for each test and points the JVM's HTTP proxy at it. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {
	protected ShopServer server;

	@Before
	public void startServer() throws Exception {
		// Port 0 is passed, and the port actually used is read back with getPort.
		server = new ShopServer(0, "1.0");
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", String.valueOf(server.getPort()));
	}

	@After
	public void stopServer() {
		// Tests that change http.proxyPort don't restore it; the next @Before sets it again.
		server.stop();
	}

	protected static android.app.Application app() {
		return RuntimeEnvironment.getApplication();
	}

	/** Runs the main looper until the condition holds, as worker threads answer. */
	protected static void waitFor(String what, Callable<Boolean> condition) throws Exception {
		// Waits up to 10 s. Before each check it runs pending main-looper messages, so Handler
		// posts from worker threads are delivered; between checks it sleeps 20 ms.
		long end = System.currentTimeMillis() + 10000;
		while (true) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.call()) {
				return;
			}
			if (System.currentTimeMillis() > end) {
				fail("timed out waiting for " + what);
			}
			Thread.sleep(20);
		}
	}

	protected static void waitForToast(final String text) throws Exception {
		waitFor("toast " + text, () -> text.equals(ShadowToast.getTextOfLatestToast()));
	}

	protected static void waitForScreen() throws Exception {
		// peek leaves the started intent queued, so next can still take it afterwards.
		waitFor("a new screen", () -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
	}

	protected static <T extends Activity> T start(Class<T> cls, Intent intent) {
		return Robolectric.buildActivity(cls, intent).setup().get();
	}

	protected static <T extends Activity> T start(Class<T> cls) {
		return start(cls, new Intent(app(), cls));
	}

	/** The next screen that the app started, checked to be of the given class. */
	protected static Intent next(Class<?> expected) {
		// get removes the intent from the queue, so each started screen can be taken only once.
		Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertNotNull("no screen started, expected " + expected.getSimpleName(), intent);
		assertEquals(expected.getName(), intent.getComponent().getClassName());
		return intent;
	}

	/**
	 * Starts the screen the app just launched, with the intent it used, so its extras reach the
	 * new instance.
	 */
	protected static <T extends Activity> T follow(Class<T> expected) {
		return start(expected, next(expected));
	}

	protected static void click(Activity activity, int id) {
		// performClick runs the listener at once; any network work it starts still needs waitFor.
		activity.findViewById(id).performClick();
	}

	protected static void type(Activity activity, int id, String text) {
		((TextView) activity.findViewById(id)).setText(text);
	}

	protected static String text(View root, int id) {
		return ((TextView) root.findViewById(id)).getText().toString();
	}

	protected static SharedPreferences prefs() {
		return app().getSharedPreferences("userBasicMessage", Context.MODE_PRIVATE);
	}

	/** A registered and logged-in user, set up through the app's own HttpUtils as Login stores it. */
	protected String login(String name, String phone) throws Exception {
		// Repeats the app's register and login calls with the password secret, so tests get a real
		// token without the Login screen.
		HttpUtils.doPost(Config.host + "api/login/register", "username=" + name + "&mobile_phone=" + phone
				+ "&password=secret&isself=0");
		JSONObject data = new JSONObject(new JSONObject(HttpUtils.doPost(Config.host + "api/login/login",
				"username=" + name + "&password=secret")).getString("data"));
		prefs().edit().putString("token", data.getString("token")).putString("userID", data.getString("user_id")).commit();
		return data.getString("user_id");
	}

	/** Calls the server as the logged-in user and returns its whole JSON answer. */
	protected static JSONObject call(String api, String params) throws Exception {
		// The stored token is sent as the token form field through the three-argument doPost.
		return new JSONObject(HttpUtils.doPost(Config.host + api, params, prefs().getString("token", "")));
	}
}
