/*
 * Exercises the small-shop screens end to end against the test server: listing goods, adding goods
 * with photos and models, browsing, editing and deleting goods, the photo viewer, and editing the
 * shop. Static helpers create data directly through server calls (shop, goods, upload) and read it
 * back (goodsList). Each test can therefore set up its state without the UI and then check exactly
 * what the UI posted. The dialog helpers act only on the latest alert dialog, so each must run
 * right after the click that opens it. Tests that cut the network set http.proxyPort to 1 and must
 * restore the server's port, as clickOffline does, or later requests in the same test fail too.
 */
package com.cybenex;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Environment;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.cybenex.homePage.HomePage;
import com.cybenex.main.Login;
import com.cybenex.mySmallShop.MyShopLiuLan;
import com.cybenex.mySmallShop.MySmallShop;
import com.cybenex.mySmallShop.MySmallShopAddShop;
import com.cybenex.mySmallShop.MySmallShopAddShopDetails;
import com.cybenex.mySmallShop.MySmallShopAddShopDetails1;
import com.cybenex.mySmallShop.MySmallShopAddShopEnd;
import com.cybenex.mySmallShop.MySmallShopRedactShop;
import com.cybenex.mySmallShop.MySmallShopWriteShop;
import com.cybenex.mySmallShop.SC_MorePictures;
import com.cybenex.service.AsyncBitmapLoader;
import com.cybenex.service.Config;
import com.cybenex.service.HttpUpLoadFile;
import com.torrotec.R;

import baidumapsdk.demo.GeoCoderDemo;
import baidumapsdk.demo.LocationOverlayDemo;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

/** The shop list, adding, browsing, editing goods and editing the shop. */
public class ShopTest extends AppTestBase {

	/** Uploads a small picture through the app's own HttpUpLoadFile and returns its src. */
	static String upload() throws Exception {
		// The file sits on the emulated external storage so HttpUpLoadFile can read it by its
		// path.
		File file = new File(Environment.getExternalStorageDirectory(), "test.jpg");
		FileOutputStream out = new FileOutputStream(file);
		// A blank 20 by 20 JPEG gives the upload a real image body to send.
		Bitmap.createBitmap(20, 20, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 80, out);
		out.close();
		// The token is taken from prefs, so the caller must log in first, as every test here does
		// before uploading.
		JSONObject answer = new JSONObject(new HttpUpLoadFile().post(file.getPath(), Config.host + "api/goods/UploadGoodsImg",
				prefs().getString("token", "")));
		// The answer's data field is itself JSON held as a string, hence the second parse to reach
		// src.
		return new JSONObject(answer.getString("data")).getString("src");
	}

	/** The phone's media scanner, which the platform asks when a camera Intent names a file. */
	public static class MediaScanner extends android.content.ContentProvider {
		@Override
		public android.os.Bundle call(String method, String path, android.os.Bundle extras) {
			android.os.Bundle out = new android.os.Bundle();
			out.putParcelable(Intent.EXTRA_STREAM, android.net.Uri.fromFile(new File(path)));
			return out;
		}

		public boolean onCreate() { return true; }
		public android.database.Cursor query(android.net.Uri u, String[] p, String s, String[] a, String o) { return null; }
		public String getType(android.net.Uri u) { return null; }
		public android.net.Uri insert(android.net.Uri u, android.content.ContentValues v) { return null; }
		public int delete(android.net.Uri u, String s, String[] a) { return 0; }
		public int update(android.net.Uri u, android.content.ContentValues v, String s, String[] a) { return 0; }
	}

	/**
	 * The insert call's answer is ignored; the shop_id is read back from a second call whose data
	 * field is JSON text. The shop always gets fee 5, a fixed name, an address and the same
	 * coordinates.
	 */
	static String shop(String userId, String logo) throws Exception {
		call("api/Shop/InsertShopInfo", "user_id=" + userId + "&shop_logo=" + logo + "&shop_name=咖啡小店&shipping_fee=5"
				+ "&shop_address=北京&longitude=116.4&latitude=39.9");
		return new JSONObject(call("api/shop/getoneshopinfo", "user_id=" + userId).getString("data")).getString("shop_id");
	}

	static String goods(String userId, String name, String images) throws Exception {
		// Every goods gets price 12, stock 7 and two models. The attrs value joins name, value and
		// price with dashes, ends each model with a slash (trailing one included), and is the
		// format the later attrs asserts compare against. An empty images string is accepted, as
		// the test that fills the list shows.
		return new JSONObject(call("api/goods/goodsinfo", "user_id=" + userId + "&goods_name=" + name + "&goods_desc=好喝"
				+ "&goods_price=12&goods_number=7&attrs=attr_name:颜色-attr_value:红-attr_price:12/attr_name:颜色-attr_value:蓝-attr_price:15/"
				+ "&images=" + images).getString("data")).getString("goods_id");
	}

	static JSONArray goodsList(String userId) throws Exception {
		// The data field holds an array as text. The tests take index 0 as the first goods posted
		// for that user and index 1 as the second.
		return new JSONArray(call("api/goods/GetGoodsInfo", "user_id=" + userId).getString("data"));
	}

	/** The extras that the goods menu hands to the goods screens. */
	static Intent goodsIntent(Class<?> cls, JSONObject goods) throws Exception {
		Intent intent = new Intent(app(), cls);
		// Copies exactly these six fields as strings. getString throws if one is missing, so only
		// a full goodsList entry fits here.
		for (String key : new String[] { "goods_name", "images", "goods_price", "goods_desc", "shop_id", "goods_id" }) {
			intent.putExtra(key, goods.getString(key));
		}
		return intent;
	}

	static ListView loadedList(final MySmallShop shop, final int rows) throws Exception {
		final ListView list = (ListView) shop.findViewById(R.id.MySmallShopListView);
		// The adapter counts one header row, so n goods give n + 1 items. Waiting for the exact
		// count keeps a list that is only partly loaded from passing.
		waitFor("shop list", () -> list.getAdapter() != null && list.getAdapter().getCount() == rows + 1);
		return list;
	}

	static View row(ListView list, int position) {
		// Shifts by one to skip the header at position 0, and builds a fresh row view on every
		// call.
		return list.getAdapter().getView(position + 1, null, list);
	}

	static void dialogItem(int which) {
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(which);
	}

	static void ensure() {
		// Clicks the positive button of the latest alert dialog, then drains the main looper so
		// the click's handlers and posted work finish before the next assertion.
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(android.os.Looper.getMainLooper()).idle();
	}

	static void galleryPhoto(Activity activity) {
		// Answers the pending startActivityForResult with a 30 by 30 bitmap under the data extra,
		// the way a gallery or crop result arrives.
		Intent pick = shadowOf(activity).getNextStartedActivityForResult().intent;
		shadowOf(activity).receiveResult(pick, Activity.RESULT_OK,
				new Intent().putExtra("data", Bitmap.createBitmap(30, 30, Bitmap.Config.ARGB_8888)));
	}

	static EditText field(ViewGroup rows, int row, int line) {
		// row picks the model block and line picks a line inside that block; child 1 of that line
		// is the text field.
		ViewGroup block = (ViewGroup) rows.getChildAt(row);
		return (EditText) ((ViewGroup) block.getChildAt(line)).getChildAt(1);
	}

	/** Keys as a keyboard sends them to the field. */
	static void press(EditText field, int... keys) {
		for (int key : keys) {
			// Calls onKeyDown instead of setText so the field's own key handling runs. For
			// example, 4 then a period leaves 4, as the callers assert.
			field.onKeyDown(key, new KeyEvent(KeyEvent.ACTION_DOWN, key));
		}
	}

	/** A click whose request cannot reach the server: the failure is shown and the dialog closed. */
	void clickOffline(Activity activity, int id) throws Exception {
		// Pointing the proxy at port 1 makes the click's request fail. Restoring the server port
		// afterwards keeps the rest of the test working.
		System.setProperty("http.proxyPort", "1");
		click(activity, id);
		waitForToast("请检查网络是否连接");
		// The progress dialog must be closed after a failure as well.
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
		System.setProperty("http.proxyPort", String.valueOf(server.getPort()));
	}

	@Test
	public void shopListShowsHeaderAndGoods() throws Exception {
		String me = login("eve", "1390010");
		shop(me, upload());
		goods(me, "拿铁", upload());
		MySmallShop shop = start(MySmallShop.class);
		ListView list = loadedList(shop, 1);
		assertEquals("咖啡小店", text(list, R.id.myfirstshop_shopname));
		View row = row(list, 0);
		assertEquals("拿铁", text(row, R.id.mysmallshoplistitem_shopname));
		assertEquals("￥12", text(row, R.id.MySmallShopListTitem_price));
		assertEquals("7", text(row, R.id.MySmallShopListTitem_kucun));
		assertEquals("0", text(row, R.id.MySmallShopListTitem_XL));
		java.util.Calendar c = java.util.Calendar.getInstance();
		// Today's date appears with the month and day unpadded. For example, the third month and
		// seventh day give -3-7, not -03-07. The month is Calendar.MONTH plus one, because that
		// field counts from zero.
		assertEquals(c.get(java.util.Calendar.YEAR) + "-" + (c.get(java.util.Calendar.MONTH) + 1) + "-"
				+ c.get(java.util.Calendar.DAY_OF_MONTH), text(row, R.id.MySmallShopListTitem_time));
		click(shop, R.id.example_right);
		// While there is room for more goods, the add screen opens with an empty goods_id, which
		// marks a new goods.
		assertEquals("", next(MySmallShopAddShop.class).getStringExtra("goods_id"));

		// Four more goods make five, which the screen treats as a full shop.
		for (int i = 0; i < 4; i++) {
			goods(me, "摩卡" + i, "");
		}
		MySmallShop full = start(MySmallShop.class);
		loadedList(full, 5);
		click(full, R.id.example_right);
		// With five goods, the add button only shows a toast and starts nothing.
		assertEquals("不能再增加商品", ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(app()).getNextStartedActivity());

		// back on the screen before its first load is done: each load closes its own dialog
		List<Runnable> loads = new ArrayList<Runnable>();
		// Capturing the tasks instead of running them keeps the loads started by create and by
		// resume pending until the screen has paused and resumed.
		ShadowPausedAsyncTask.overrideExecutor(loads::add);
		Robolectric.buildActivity(MySmallShop.class).setup().pause().resume();
		ShadowPausedAsyncTask.overrideExecutor(null);
		// Two captured loads show that resume starts its own load besides the first one.
		assertEquals(2, loads.size());
		// Running both late loads must leave every dialog they showed closed, not only the last
		// one.
		for (Runnable load : loads) {
			load.run();
		}
		shadowOf(Looper.getMainLooper()).idle();
		for (Dialog shown : ShadowDialog.getShownDialogs()) {
			assertFalse(shown.isShowing());
		}

		prefs().edit().putString("token", "expired").commit();
		MySmallShop expired = start(MySmallShop.class);
		waitForToast("登录已过期，请重新登录");
		assertEquals(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT, next(Login.class).getFlags());
		assertTrue(expired.isFinishing());

		// The port is left at 1 as the test ends. An offline load still yields a list with only
		// the header, which shows the default shop name.
		System.setProperty("http.proxyPort", "1");
		assertEquals("我的小店", text(loadedList(start(MySmallShop.class), 0), R.id.myfirstshop_shopname));
	}

	@Test
	public void addGoodsUploadsPhotosAndPostsModels() throws Exception {
		String me = login("fay", "1390011");
		// Registers MediaScanner under the media authority, which answers the camera flow's
		// request for the photo file.
		org.robolectric.Robolectric.setupContentProvider(MediaScanner.class, "media");
		MySmallShopAddShop add = start(MySmallShopAddShop.class);
		click(add, R.id.addshop_accomplish);
		assertEquals("请填写内容！", ShadowToast.getTextOfLatestToast());
		// The name holds + and &, so the goods_name assert below proves that the posted form body
		// kept both characters.
		type(add, R.id.AddShop_Name, "美式+冰&奶");
		click(add, R.id.addshop_accomplish);
		assertEquals("请点击添加图片", ShadowToast.getTextOfLatestToast());

		ViewPager pager = (ViewPager) add.findViewById(R.id.AddShop_vp);
		// Child 0 of the pager is the current page. Dialog item 0 takes the camera path, and item
		// 1 (used below) takes the gallery path.
		pager.getChildAt(0).performClick();
		dialogItem(0);
		Intent camera = shadowOf(add).getNextStartedActivityForResult().intent;
		// The camera result carries no data, so the screen reads the photo from tmpPhoto2.jpg. The
		// test writes that file before it answers.
		FileOutputStream photo = new FileOutputStream(new File(Environment.getExternalStorageDirectory(), "tmpPhoto2.jpg"));
		Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 80, photo);
		photo.close();
		shadowOf(add).receiveResult(camera, Activity.RESULT_OK, null);
		// The counter's total grows by one per uploaded photo: 1/2 after the first photo and 1/3
		// after the second.
		waitFor("first photo", () -> "1/2".equals(text(add.getWindow().getDecorView(), R.id.AddShop_imageNum)));
		pager.setCurrentItem(1);
		pager.getChildAt(0).performClick();
		dialogItem(1);
		galleryPhoto(add);
		waitFor("second photo", () -> "1/3".equals(text(add.getWindow().getDecorView(), R.id.AddShop_imageNum)));

		// Adds two model rows. The first row gets a value but no price, which must be refused.
		click(add, R.id.addshop_addmodel);
		click(add, R.id.addshop_addmodel);
		ViewGroup rows = (ViewGroup) add.findViewById(R.id.MyShop_AddShop_SX);
		field(rows, 0, 1).setText("大杯&热");
		click(add, R.id.addshop_accomplish);
		assertEquals("请添加型号", ShadowToast.getTextOfLatestToast());
		field(rows, 0, 2).setText("18");
		field(rows, 0, 3).setText("3");
		field(rows, 1, 1).setText("小杯");
		field(rows, 1, 2).setText("15");
		press(field(rows, 1, 3), KeyEvent.KEYCODE_4, KeyEvent.KEYCODE_PERIOD);
		assertEquals("4", field(rows, 1, 3).getText().toString());
		clickOffline(add, R.id.addshop_accomplish);
		// The failed attempt must leave no started activity behind, so the queue is cleared before
		// the real save is checked.
		shadowOf(app()).clearNextStartedActivities();
		click(add, R.id.addshop_accomplish);
		waitForScreen();
		Intent end = next(MySmallShopAddShopEnd.class);

		JSONObject posted = goodsList(me).getJSONObject(0);
		assertEquals("美式+冰&奶", posted.getString("goods_name"));
		// The stock of 7 is 3 plus 4 summed over the models, and the price is the first model's
		// 18.
		assertEquals("7", posted.getString("goods_number"));
		assertEquals("18", posted.getString("goods_price"));
		assertEquals(2, posted.getString("images").split(",").length);
		assertEquals(posted.getString("goods_id"), end.getStringExtra("goods_id"));
		assertEquals(posted.getString("images"), end.getStringExtra("images"));
		// Every model is posted under the same attr_name with its own value and price, and the &
		// stays inside the value.
		assertEquals("attr_name:颜色-attr_value:大杯&热-attr_price:18/attr_name:颜色-attr_value:小杯-attr_price:15/", posted.getString("attrs"));
	}

	@Test
	public void afterAddingBrowseTheNewGoods() throws Exception {
		String me = login("gus", "1390012");
		goods(me, "摩卡", upload());
		Intent posted = goodsIntent(MySmallShopAddShopEnd.class, goodsList(me).getJSONObject(0));
		MySmallShopAddShopEnd end = start(MySmallShopAddShopEnd.class, posted);
		click(end, R.id.addshop_browseshop);
		MySmallShopAddShopDetails details = follow(MySmallShopAddShopDetails.class);
		assertEquals("摩卡", text(details.getWindow().getDecorView(), R.id.Details_Name));
		assertEquals("12", text(details.getWindow().getDecorView(), R.id.Details_Pic));
		// Adding again opens the add screen, and the right header button goes to the home page.
		click(end, R.id.addshop_onadd);
		next(MySmallShopAddShop.class);
		click(end, R.id.example_right);
		next(HomePage.class);
	}

	@Test
	public void detailsShowPhotosModelsAndMap() throws Exception {
		String me = login("hal", "1390013");
		// These coordinates in prefs feed the map intent that is checked at the end of the test.
		prefs().edit().putString("Longitude", "116.4").putString("Latitude", "39.9").commit();
		String images = upload() + "," + upload();
		goods(me, "拿铁", images);
		final MySmallShopAddShopDetails details = start(MySmallShopAddShopDetails.class,
				goodsIntent(MySmallShopAddShopDetails.class, goodsList(me).getJSONObject(0)));
		final View root = details.getWindow().getDecorView();
		assertEquals("1/2", text(root, R.id.imageNum));
		// The models button toggles the panel. If the models have not arrived yet, the lambda
		// closes the panel again so the next try reopens it with fresh text.
		waitFor("models", () -> {
			click(details, R.id.shopDetails_looks);
			boolean shown = text(root, R.id.Details_SX).length() > 0;
			if (!shown) {
				click(details, R.id.shopDetails_looks);
			}
			return shown;
		});
		// Each model value is followed by three spaces, so two values give this exact text,
		// including the trailing spaces.
		assertEquals("红   蓝   ", text(root, R.id.Details_SX));

		ViewPager pager = (ViewPager) details.findViewById(R.id.vp);
		pager.setCurrentItem(1);
		pager.getChildAt(0).performClick();
		Intent more = next(SC_MorePictures.class);
		// On page 1, child 0 opens the viewer with nowNumber 2, a page index counted from one.
		assertEquals(2, more.getIntExtra("number", 0));
		assertEquals(2, more.getIntExtra("nowNumber", 0));
		assertArrayEquals(images.split(","), more.getStringArrayExtra("image"));

		click(details, R.id.mysmallshopdetailsMythink);
		Intent map = next(LocationOverlayDemo.class);
		assertEquals("116.4", map.getStringExtra("Longitude"));
		assertEquals("39.9", map.getStringExtra("Latitude"));
		// The map receives only the first image.
		assertEquals(images.split(",")[0], map.getStringExtra("mImage"));
	}

	private static void fling(SC_MorePictures viewer, float from, float to, float velocity) {
		// The down and up events share y 100; only the x positions and the x velocity vary between
		// calls.
		MotionEvent down = MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, from, 100, 0);
		viewer.onDown(down);
		viewer.onFling(down, MotionEvent.obtain(0, 100, MotionEvent.ACTION_UP, to, 100, 0), velocity, 0);
	}

	@Test
	public void photoViewerFlingsOnePageAndStopsAtTheEnds() throws Exception {
		Intent intent = new Intent(app(), SC_MorePictures.class).putExtra("number", 3).putExtra("nowNumber", 2)
				.putExtra("image", new String[] { "a.jpg", "b.jpg", "c.jpg" });
		SC_MorePictures viewer = start(SC_MorePictures.class, intent);
		View root = viewer.getWindow().getDecorView();
		assertEquals("2/3", text(root, R.id.imageMorePicturesFrameNum));
		// A leftward fling at -900 advances one page, and a second one at the last page stays at
		// 3/3.
		fling(viewer, 300, 100, -900);
		assertEquals("3/3", text(root, R.id.imageMorePicturesFrameNum));
		fling(viewer, 300, 100, -900);
		assertEquals("3/3", text(root, R.id.imageMorePicturesFrameNum));
		// a slow swipe to the right, slower in pixels a second than its starting x
		fling(viewer, 300, 600, 150);
		assertEquals("2/3", text(root, R.id.imageMorePicturesFrameNum));
		// From 2/3 the first rightward fling reaches 1/3, and the second is held at the first
		// page.
		fling(viewer, 100, 400, 900);
		fling(viewer, 100, 400, 900);
		assertEquals("1/3", text(root, R.id.imageMorePicturesFrameNum));
	}

	@Test
	public void goodsMenuEditsBrowsesAndDeletes() throws Exception {
		String me = login("ivy", "1390014");
		String id = goods(me, "拿铁", upload());
		MySmallShop shop = start(MySmallShop.class);
		ListView list = loadedList(shop, 1);
		row(list, 0).findViewById(R.id.mysmallshoplistitem_shopoperation).performClick();
		// The popup menu is fetched once, and its entries are clicked in turn below without
		// reopening it.
		PopupWindow menu = shadowOf(app()).getLatestPopupWindow();
		assertTrue(menu.isShowing());
		menu.getContentView().findViewById(R.id.shopPopWindow_write).performClick();
		assertEquals(id, next(MySmallShopWriteShop.class).getStringExtra("goods_id"));
		menu.getContentView().findViewById(R.id.shopPopWindow_look).performClick();
		MySmallShopAddShopDetails1 page = follow(MySmallShopAddShopDetails1.class);
		WebView web = (WebView) page.findViewById(R.id.Details_WebView);
		assertEquals("http://m.shop.example/info.php?id=" + id, shadowOf(web).getLastLoadedUrl());
		// A key other than back must leave the WebView alive.
		page.onKeyDown(KeyEvent.KEYCODE_VOLUME_UP, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP));
		assertFalse(shadowOf(web).wasDestroyCalled());

		// Deletes while offline: the confirm dialog is accepted, the failure toast appears, and
		// the progress dialog closes.
		System.setProperty("http.proxyPort", "1");
		menu.getContentView().findViewById(R.id.shopPopWindow_del).performClick();
		ensure();
		waitForToast("请检查网络是否连接");
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
		System.setProperty("http.proxyPort", String.valueOf(server.getPort()));
		menu.getContentView().findViewById(R.id.shopPopWindow_del).performClick();
		assertEquals("是否删除商品", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
		ensure();
		waitForToast("删除商品成功");
		// After a successful delete only the header remains in the adapter.
		assertEquals(1, list.getAdapter().getCount());
		assertEquals(0, goodsList(me).length());
	}

	@Test
	public void editGoodsChangesModelsAndPhotos() throws Exception {
		String me = login("joe", "1390015");
		goods(me, "拿铁", upload());
		final MySmallShopWriteShop edit = start(MySmallShopWriteShop.class,
				goodsIntent(MySmallShopWriteShop.class, goodsList(me).getJSONObject(0)));
		final View root = edit.getWindow().getDecorView();
		final ViewGroup rows = (ViewGroup) edit.findViewById(R.id.WriteShop_SX);
		waitFor("loaded models", () -> rows.getChildCount() == 2);
		// The loaded models sit as a nested group at index 1. Inside that group, row 1 is the
		// second model, 蓝 at 15.
		ViewGroup loaded = (ViewGroup) rows.getChildAt(1);
		assertEquals("蓝", field(loaded, 1, 0).getText().toString());
		assertEquals("15", field(loaded, 1, 1).getText().toString());

		ViewPager pager = (ViewPager) edit.findViewById(R.id.WriteSho_vp);
		// A long press followed by the confirm deletes the only photo, leaving 1/1. Saving without
		// any photo is then refused.
		pager.getChildAt(0).performLongClick();
		ensure();
		assertEquals("1/1", text(root, R.id.WriteSho_imageNum));
		click(edit, R.id.WriteShop_accomplish);
		assertEquals("请完善小店信息", ShadowToast.getTextOfLatestToast());
		pager.getChildAt(0).performClick();
		dialogItem(1);
		galleryPhoto(edit);
		waitFor("new photo", () -> "1/2".equals(text(root, R.id.WriteSho_imageNum)));

		type(edit, R.id.WriteShop_Name, "冰&拿铁+");
		click(edit, R.id.WriteShop_addmodel);
		// The model added by the click is appended as block 2 of rows.
		field(rows, 2, 1).setText("绿");
		click(edit, R.id.WriteShop_accomplish);
		assertEquals("请填写完整", ShadowToast.getTextOfLatestToast());
		field(rows, 2, 2).setText("20");
		press(field(rows, 2, 3), KeyEvent.KEYCODE_2, KeyEvent.KEYCODE_PERIOD);
		assertEquals("2", field(rows, 2, 3).getText().toString());
		// The first save runs offline; the next click saves for real and finishes the screen.
		clickOffline(edit, R.id.WriteShop_accomplish);
		click(edit, R.id.WriteShop_accomplish);
		waitFor("saved", () -> edit.isFinishing());
		JSONObject saved = goodsList(me).getJSONObject(0);
		assertEquals("冰&拿铁+", saved.getString("goods_name"));
		// The new model is appended after the two loaded ones, in that order.
		assertEquals("attr_name:颜色-attr_value:红-attr_price:12/attr_name:颜色-attr_value:蓝-attr_price:15/"
				+ "attr_name:颜色-attr_value:绿-attr_price:20/", saved.getString("attrs"));
		// The gallery photo replaced the deleted one, leaving one image.
		assertEquals(1, saved.getString("images").split(",").length);

		goods(me, "摩卡", "a.jpg,b.jpg,c.jpg,d.jpg,e.jpg");
		Intent fiveGoods = goodsIntent(MySmallShopWriteShop.class, goodsList(me).getJSONObject(1));
		// the models fail to load, so the goods is saved with none
		System.setProperty("http.proxyPort", "1");
		// Running tasks inline while the network is cut makes the model load fail during start,
		// before the port is restored.
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
		final MySmallShopWriteShop five = start(MySmallShopWriteShop.class, fiveGoods);
		ShadowPausedAsyncTask.overrideExecutor(null);
		System.setProperty("http.proxyPort", String.valueOf(server.getPort()));
		ViewPager fivePager = (ViewPager) five.findViewById(R.id.WriteSho_vp);
		// Page 5 is past the five photos, so clicking it reports the maximum instead of opening a
		// picker.
		fivePager.setCurrentItem(5);
		fivePager.getChildAt(0).performClick();
		assertEquals("已上传最大值", ShadowToast.getTextOfLatestToast());
		// Deleting photo 2 rebuilds the pager at page 0, so the next long press deletes photo 1.
		fivePager.setCurrentItem(1);
		fivePager.getChildAt(0).performLongClick();
		ensure();
		fivePager.getChildAt(0).performLongClick();
		ensure();
		click(five, R.id.WriteShop_accomplish);
		waitFor("saved", () -> five.isFinishing());
		// Only the first two images are removed, and the rest keep their order.
		assertEquals("c.jpg,d.jpg,e.jpg", goodsList(me).getJSONObject(1).getString("images"));
	}

	@Test
	public void shopMenuBrowsesEditsAndAdds() throws Exception {
		String me = login("kim", "1390016");
		String logo = upload();
		shop(me, logo);
		MySmallShop shop = start(MySmallShop.class);
		// A shop with no goods lists only its header.
		ListView list = loadedList(shop, 0);
		assertEquals("咖啡小店", text(list, R.id.myfirstshop_shopname));
		click(shop, R.id.myfirstshop_shopoperation);
		PopupWindow menu = shadowOf(app()).getLatestPopupWindow();
		menu.getContentView().findViewById(R.id.shopPopWindow_look).performClick();
		MyShopLiuLan page = follow(MyShopLiuLan.class);
		// The shop page is keyed by the user id, not by the shop id.
		assertEquals("http://m.shop.example/shop.php?id=" + me,
				shadowOf((WebView) page.findViewById(R.id.Shop_WebView)).getLastLoadedUrl());
		page.onKeyDown(KeyEvent.KEYCODE_VOLUME_UP, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP));
		assertFalse(shadowOf((WebView) page.findViewById(R.id.Shop_WebView)).wasDestroyCalled());
		menu.getContentView().findViewById(R.id.shopPopWindow_write).performClick();
		Intent edit = next(MySmallShopRedactShop.class);
		assertEquals("咖啡小店", edit.getStringExtra("shop_name"));
		// The fee travels as shop_fee, carrying the 5 stored as shipping_fee.
		assertEquals("5", edit.getStringExtra("shop_fee"));
		assertEquals("北京", edit.getStringExtra("shop_address"));
		assertEquals(logo, edit.getStringExtra("shop_logo"));
		menu.getContentView().findViewById(R.id.shopPopWindow_del).performClick();
		next(MySmallShopAddShop.class);
	}

	private static void pickAddress(MySmallShopRedactShop edit, String name, String lat, String lon) {
		// Focusing the address field opens the picker. The result carries the coordinates under
		// mLatitude and mlontitude, and focus then moves to the name field.
		edit.findViewById(R.id.RedactShopGetAddress).requestFocus();
		Intent picker = shadowOf(edit).getNextStartedActivityForResult().intent;
		assertEquals(GeoCoderDemo.class.getName(), picker.getComponent().getClassName());
		shadowOf(edit).receiveResult(picker, Activity.RESULT_OK,
				new Intent().putExtra("addressName", name).putExtra("mLatitude", lat).putExtra("mlontitude", lon));
		edit.findViewById(R.id.Redact_name).requestFocus();
	}

	/** Picks a logo from the gallery and waits for its upload. */
	private static void uploadLogo(MySmallShopRedactShop edit) throws Exception {
		click(edit, R.id.MyShop_TP);
		dialogItem(0);
		galleryPhoto(edit);
		waitForToast("上传成功");
	}

	@Test
	public void editShopCreatesItThenChangesItsAddress() throws Exception {
		String me = login("lee", "1390017");
		// A null shop_name opens the screen for a new shop.
		Intent open = new Intent(app(), MySmallShopRedactShop.class).putExtra("shop_name", (String) null);
		final MySmallShopRedactShop edit = start(MySmallShopRedactShop.class, open);
		click(edit, R.id.redactshop_over);
		assertEquals("请先点击上传图片！", ShadowToast.getTextOfLatestToast());
		ShadowToast.reset();
		click(edit, R.id.example_right);
		assertEquals("请先点击上传图片！", ShadowToast.getTextOfLatestToast());
		// Back is refused as well while no logo has been uploaded, and the screen stays open.
		assertFalse(edit.isFinishing());
		click(edit, R.id.RedactShopGetAddress);
		// A cancelled address pick must change nothing.
		shadowOf(edit).receiveResult(shadowOf(edit).getNextStartedActivityForResult().intent, Activity.RESULT_CANCELED, null);
		uploadLogo(edit);
		pickAddress(edit, "北京朝阳", "39.92", "116.44");
		assertEquals("北京朝阳", text(edit.getWindow().getDecorView(), R.id.RedactShopGetAddress));
		type(edit, R.id.Redact_name, "新店");
		type(edit, R.id.Redact_YF, "8");
		click(edit, R.id.redactshop_over);
		waitForToast("保存成功");
		JSONObject created = new JSONObject(call("api/shop/getoneshopinfo", "user_id=" + me).getString("data"));
		assertEquals("新店", created.getString("shop_name"));
		assertEquals("8", created.getString("shipping_fee"));
		// The latitude is the picked 39.92, since no coordinate is typed.
		assertEquals("39.92", created.getString("latitude"));
		assertEquals("新店", text(loadedList(start(MySmallShop.class), 0), R.id.myfirstshop_shopname));

		final String logo = Config.imghost + created.getString("shop_logo");
		// Waits until loadBitmap, given a null view and callback, returns a bitmap for the full
		// logo URL built from Config.imghost.
		waitFor("logo cached", () -> new AsyncBitmapLoader().loadBitmap(null, logo, null) != null);
		open = new Intent(app(), MySmallShopRedactShop.class).putExtra("shop_name", "新店").putExtra("shop_fee", "8")
				.putExtra("shop_address", "北京朝阳").putExtra("shop_logo", created.getString("shop_logo"));
		MySmallShopRedactShop again = start(MySmallShopRedactShop.class, open);
		click(again, R.id.redactshop_over);
		// Saving unchanged fields is refused; only the newly picked address below counts as a
		// change.
		waitForToast("内容未做修改");
		pickAddress(again, "上海浦东", "31.22", "121.54");
		click(again, R.id.redactshop_over);
		waitForToast("保存成功");
		JSONObject moved = new JSONObject(call("api/shop/getoneshopinfo", "user_id=" + me).getString("data"));
		assertEquals("上海浦东", moved.getString("shop_address"));
		assertEquals("31.22", moved.getString("latitude"));
		assertEquals("121.54", moved.getString("longitude"));
		// The shop_id is the same, so the save updated the shop instead of creating a second one.
		assertEquals(created.getString("shop_id"), moved.getString("shop_id"));

		// a logo that arrives after the screen opens counts as present
		final MySmallShopRedactShop later = start(MySmallShopRedactShop.class, new Intent(open).putExtra("shop_logo", upload()));
		waitFor("logo", () -> ((ImageView) later.findViewById(R.id.MyShop_TP)).getDrawable() != null);
		click(later, R.id.MyShop_TP);
		assertEquals("是否更换店招图片", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());

		// a new shop saved without the address picker sends the address field's text
		String other = login("max", "1390018");
		MySmallShopRedactShop plain = start(MySmallShopRedactShop.class, new Intent(app(), MySmallShopRedactShop.class));
		uploadLogo(plain);
		type(plain, R.id.Redact_name, "豆&奶+店");
		click(plain, R.id.redactshop_over);
		waitForToast("保存成功");
		JSONObject saved = new JSONObject(call("api/shop/getoneshopinfo", "user_id=" + other).getString("data"));
		assertEquals("豆&奶+店", saved.getString("shop_name"));
		// Without the picker, the address sent is the field's empty text.
		assertEquals("", saved.getString("shop_address"));
	}
}
