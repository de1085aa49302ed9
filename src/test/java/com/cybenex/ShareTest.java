/*
 * Drives the three screens that offer to share a goods page: the shop list's popup menu, the
 * promotion screen and the shop map screen. For each one it checks the Intent handed to the
 * com.tencent.mm package after a choice in the share dialog. share() reads the latest alert
 * dialog, clicks one of its items and takes the next started activity from the application shadow.
 * Each share button click must therefore be followed by exactly one share() call before the next
 * click. assertShared then checks the page URL built from the goods id, the name, and the scene,
 * which is 0 for the chat buttons and 1 for the moments buttons.
 */
package com.cybenex;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.cybenex.main.Login;
import com.cybenex.myPopularize.PopularizeHome;
import com.cybenex.myPopularize.PopularizeShare;
import com.cybenex.mySmallShop.MySmallShop;
import com.torrotec.R;

import baidumapsdk.demo.LocationOverlayDemo;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

/** The goods menu's share, the shop on the map and promotion: each shares through the WeChat SDK stand-in. */
public class ShareTest extends AppTestBase {

	/** Chooses an entry of the share dialog and returns what was handed to the WeChat app, or null. */
	private static Intent share(int choice) {
		// Only the newest alert dialog is read, so a second share click before this call would
		// hide the first dialog.
		AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("分享商品网页", shadowOf(alert).getTitle().toString());
		assertArrayEquals(new CharSequence[] { "发送", "取消" }, shadowOf(alert).getItems());
		// Item 0 sends and item 1 starts nothing, which the null return reports to the caller.
		shadowOf(alert).clickOnItem(choice);
		Intent sent = shadowOf(app()).getNextStartedActivity();
		if (sent != null) {
			assertEquals("com.tencent.mm", sent.getPackage());
			// Every share that is sent must carry a thumbnail byte array that is not empty.
			assertTrue(sent.getByteArrayExtra("thumbData").length > 0);
		}
		return sent;
	}

	private static void assertShared(Intent sent, String goodsId, String name, int scene) {
		// The shared page is the goods info page keyed by the goods id, so a wrong id fails here
		// even when the description matches.
		assertEquals("http://m.shop.example/info.php?id=" + goodsId, sent.getStringExtra("webpageUrl"));
		assertEquals(name, sent.getStringExtra("description"));
		assertEquals(scene, sent.getIntExtra("scene", -1));
	}

	@Test
	public void goodsMenuSharesToChatAndMoments() throws Exception {
		String me = login("max", "1390020");
		String id = ShopTest.goods(me, "拿铁", ShopTest.upload());
		MySmallShop shop = start(MySmallShop.class);
		ListView list = ShopTest.loadedList(shop, 1);
		// Row 0 is the first goods row, because ShopTest.row skips the list header.
		ShopTest.row(list, 0).findViewById(R.id.mysmallshoplistitem_shopoperation).performClick();
		PopupWindow menu = shadowOf(app()).getLatestPopupWindow();
		// The popup menu stays usable across all three shares, so it is looked up once and reused.
		menu.getContentView().findViewById(R.id.shopPopWindow_weixin).performClick();
		assertShared(share(0), id, "拿铁", 0);
		menu.getContentView().findViewById(R.id.shopPopWindow_pengyouquan).performClick();
		assertShared(share(0), id, "拿铁", 1);
		menu.getContentView().findViewById(R.id.shopPopWindow_weixin).performClick();
		// Picking the second dialog entry must leave no started activity.
		assertNull(share(1));
	}

	@Test
	public void promoteListsGoodsAndShares() throws Exception {
		String me = login("ned", "1390021");
		String photo = ShopTest.upload();
		// Two images are stored comma separated, and only the first must reach the share screen,
		// as the imgUrl check below shows.
		String id = ShopTest.goods(me, "摩卡", photo + "," + ShopTest.upload());
		PopularizeHome home = start(PopularizeHome.class);
		final ListView list = (ListView) home.findViewById(R.id.PopularzHomeList);
		waitFor("goods list", () -> list.getAdapter() != null);
		// The loading view must be gone once the adapter has been set.
		assertEquals(View.GONE, home.findViewById(R.id.pointloading).getVisibility());
		View row = list.getAdapter().getView(0, null, list);
		assertEquals("摩卡", text(row, R.id.Pop_Name));
		// The price field shows the 12 that ShopTest.goods always posts.
		assertEquals("12", text(row, R.id.Pop_Pic));
		row.performClick();
		Intent open = next(PopularizeShare.class);
		assertEquals(photo, open.getStringExtra("imgUrl"));
		assertEquals(id, open.getStringExtra("goodsId"));
		PopularizeShare share = start(PopularizeShare.class, open);
		click(share, R.id.Pop_Share_WeChat);
		assertShared(share(0), id, "摩卡", 0);
		click(share, R.id.Pop_Share_WeChatP);
		assertShared(share(0), id, "摩卡", 1);

		// An unknown token makes the list load fail with the expired-login toast. The screen then
		// opens Login reordered to the front and finishes itself.
		prefs().edit().putString("token", "expired").commit();
		PopularizeHome expired = start(PopularizeHome.class);
		waitForToast("登录已过期，请重新登录");
		assertEquals(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT, next(Login.class).getFlags());
		assertTrue(expired.isFinishing());
	}

	@Test
	public void mapShowsTheShopAndSharesTheGoods() throws Exception {
		// The coordinates arrive as strings, and the map view's text shows them as longitude, then
		// latitude on a second line.
		Intent intent = new Intent(app(), LocationOverlayDemo.class).putExtra("Longitude", "116.4").putExtra("Latitude", "39.9")
				.putExtra("mImage", "upload/none.jpg").putExtra("mShopName", "拿铁").putExtra("mStrGoodID", "7");
		LocationOverlayDemo map = start(LocationOverlayDemo.class, intent);
		View root = map.getWindow().getDecorView();
		assertEquals("经度:116.4\n纬度:39.9", text(root, R.id.bmapView));
		assertEquals("拿铁", text(root, R.id.textView1));
		click(map, R.id.locationoverlay_WeChat);
		assertShared(share(0), "7", "拿铁", 0);
		click(map, R.id.locationoverlay_WeChatP);
		assertShared(share(0), "7", "拿铁", 1);
	}
}
