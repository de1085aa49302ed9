/*
 * Covers the address picker against a shadow platform geocoder, the My Donuts home with its
 * expired-token and offline cases, and screens that only need to open. Each test talks to the
 * local server from AppTestBase. The geocoder test swaps in ShadowKnownGeocoder through
 * Robolectric's @Config.
 */
package com.cybenex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.location.Address;
import android.location.Geocoder;
import android.net.ConnectivityManager;
import android.view.Gravity;
import android.view.View;
import android.widget.PopupWindow;

import com.cybenex.PopupWindow.MySmallShopPopupWindow_Img;
import com.cybenex.main.Login;
import com.cybenex.mySmallShop.MySmallShopLookShop;
import com.cybenex.mySmallShop.MySmallShopRedactShop;
import com.cybenex.mydonuts.MyBankCard;
import com.cybenex.mydonuts.MyDonutsHome;
import com.cybenex.mydonuts.PersonalData;
import com.torrotec.R;

import baidumapsdk.demo.GeoCoderDemo;

import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/** The address picker, My Donuts and the plain screens. */
public class PlacesTest extends AppTestBase {

	/** The platform geocoder's host part: it knows one address. */
	@Implements(Geocoder.class)
	public static class ShadowKnownGeocoder {
		/**
		 * Only the exact string 北京朝阳路1号 matches, giving one address at 39.92, 116.44. Any other
		 * name yields an empty list, which GeoCoderDemo reports as not found. max is ignored.
		 */
		@Implementation
		protected List<Address> getFromLocationName(String name, int max) {
			List<Address> found = new ArrayList<Address>();
			if (name.equals("北京朝阳路1号")) {
				Address address = new Address(Locale.CHINA);
				address.setLatitude(39.92);
				address.setLongitude(116.44);
				found.add(address);
			}
			return found;
		}
	}

	@Test
	@Config(shadows = ShadowKnownGeocoder.class)
	public void addressPickerReturnsCoordinates() throws Exception {
		Intent open = new Intent(app(), MySmallShopRedactShop.class).putExtra("shop_address", "旧地址");
		MySmallShopRedactShop edit = start(MySmallShopRedactShop.class, open);
		edit.findViewById(R.id.RedactShopGetAddress).requestFocus();
		// Focusing the address field alone starts the picker for a result.
		Intent pick = shadowOf(edit).getNextStartedActivityForResult().intent;
		GeoCoderDemo left = start(GeoCoderDemo.class, pick);
		// Leaving without a choice returns the default empty addressName, and the edit screen
		// keeps its old address.
		left.finish();
		shadowOf(edit).receiveResult(pick, shadowOf(left).getResultCode(), shadowOf(left).getResultIntent());
		assertEquals("旧地址", text(edit.getWindow().getDecorView(), R.id.RedactShopGetAddress));

		// The field keeps its focus, so the next tap is a click that must start the picker the same way.
		click(edit, R.id.RedactShopGetAddress);
		ShadowActivity.IntentForResult again = shadowOf(edit).getNextStartedActivityForResult();
		// The picker is expected under request code 0.
		assertEquals(0, again.requestCode);
		GeoCoderDemo geo = start(GeoCoderDemo.class, again.intent);
		type(geo, R.id.city, "北京");
		// 北京 plus 无此路 forms 北京无此路, which the shadow doesn't know. No address is stored, so the
		// return button refuses.
		type(geo, R.id.geocodekey, "无此路");
		click(geo, R.id.geocode);
		waitForToast("未找到该地址");
		click(geo, R.id.goecoder_location);
		assertEquals("请先查询地址", ShadowToast.getTextOfLatestToast());
		type(geo, R.id.geocodekey, "朝阳路1号");
		click(geo, R.id.geocode);
		// The toast shows the joined name and the two doubles as String.valueOf prints them.
		waitForToast("北京朝阳路1号  纬度:39.92  经度:116.44");
		click(geo, R.id.goecoder_location);
		assertTrue(geo.isFinishing());
		Intent result = shadowOf(geo).getResultIntent();
		assertEquals("39.92", result.getStringExtra("mLatitude"));
		assertEquals("116.44", result.getStringExtra("mlontitude"));
		// The edit field is expected to take the returned addressName.
		shadowOf(edit).receiveResult(again.intent, shadowOf(geo).getResultCode(), result);
		assertEquals("北京朝阳路1号", text(edit.getWindow().getDecorView(), R.id.RedactShopGetAddress));
	}

	@Test
	public void myDonutsShowsTheShopAndOpensPersonalData() throws Exception {
		String me = login("oli", "1390030");
		ShopTest.shop(me, ShopTest.upload());
		Intent open = new Intent(app(), MyDonutsHome.class).putExtra("token", prefs().getString("token", "")).putExtra("UserId", me);
		final MyDonutsHome home = start(MyDonutsHome.class, open);
		// The loading view going to GONE marks the server's answer as applied.
		waitFor("loaded", () -> home.findViewById(R.id.pointloading).getVisibility() == View.GONE);
		assertEquals("咖啡小店", text(home.getWindow().getDecorView(), R.id.MyDonutsHome_Name));
		click(home, R.id.MyDonutsHome_CT);
		PersonalData personal = follow(PersonalData.class);
		click(personal, R.id.example1_left);
		assertTrue(personal.isFinishing());

		// open is changed in place, so this start and the offline one below both send the token
		// expired.
		MyDonutsHome expired = start(MyDonutsHome.class, open.putExtra("token", "expired"));
		waitForToast("登录已过期，请重新登录");
		// The login screen is expected to be brought forward with FLAG_ACTIVITY_REORDER_TO_FRONT.
		assertEquals(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT, next(Login.class).getFlags());
		assertTrue(expired.isFinishing());

		ConnectivityManager network = (ConnectivityManager) app().getSystemService(Context.CONNECTIVITY_SERVICE);
		// With no active network the screen gives up at once: the toast is read without waiting,
		// and the screen is already finishing.
		shadowOf(network).setActiveNetworkInfo(null);
		MyDonutsHome offline = start(MyDonutsHome.class, open);
		assertEquals("请检查网络连接", ShadowToast.getTextOfLatestToast());
		assertTrue(offline.isFinishing());
	}

	@Test
	public void plainScreensAndThePhotoPopupOpen() throws Exception {
		// MyBankCard only has to open without finishing itself.
		assertTrue(!start(MyBankCard.class).isFinishing());
		Activity look = start(MySmallShopLookShop.class);
		PopupWindow popup = new MySmallShopPopupWindow_Img(look);
		popup.showAtLocation(look.getWindow().getDecorView(), Gravity.BOTTOM, 0, 0);
		assertTrue(popup.isShowing());
		// Tapping the native-picture item is expected to toast NativeImg.
		popup.getContentView().findViewById(R.id.shop_popupwindow_img_native).performClick();
		assertEquals("NativeImg", ShadowToast.getTextOfLatestToast());
	}
}
