/*
 * Robolectric tests that walk the app's screens. The launcher intent must name MainActivuty, whose
 * login and register buttons lead to Login and Register_UserName. Every activity that the package
 * manager lists is started from one shared Intent holding all the extras the screens read. The
 * home page's tiles and settings button are then clicked, each click paired with a next call
 * naming the screen it should open.
 */
package com.cybenex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.view.View;
import android.view.ViewGroup;

import com.cybenex.homePage.HomePage;
import com.cybenex.homePage.HomeSetting;
import com.cybenex.homePage.YZPhone;
import com.cybenex.main.Login;
import com.cybenex.main.MainActivuty;
import com.cybenex.myPopularize.PopularizeHome;
import com.cybenex.mySmallShop.MySmallShop;
import com.cybenex.register.Register_UserName;
import com.torrotec.R;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

/** The start screen and the screens of the manifest. */
public class StartTest extends AppTestBase {

	@Test
	public void launcherOpensLoginAndRegister() throws Exception {
		PackageManager pm = app().getPackageManager();
		Intent launch = pm.getLaunchIntentForPackage(app().getPackageName());
		// getLaunchIntentForPackage answers from the manifest's launcher entry, so this pins
		// MainActivuty as the first screen.
		assertEquals(MainActivuty.class.getName(), launch.getComponent().getClassName());
		Activity main = start(MainActivuty.class, launch);
		click(main, R.id.login);
		next(Login.class);
		click(main, R.id.register);
		next(Register_UserName.class);
	}

	@Test
	public void everyScreenOpensFromItsCallersIntent() throws Exception {
		// One Intent carries every caller's extras, so each screen finds the keys it reads; UserID
		// and UserId differ only in case, and both are set.
		Intent extras = new Intent().putExtra("imgUrl", "upload/1.jpg").putExtra("goodsName", "咖啡").putExtra("goodsId", "1")
				.putExtra("goods_name", "咖啡").putExtra("goods_price", "12").putExtra("goods_desc", "热").putExtra("images", "upload/1.jpg")
				.putExtra("shop_id", "1").putExtra("goods_id", "1").putExtra("shop_name", "小店").putExtra("shop_fee", "5")
				.putExtra("shop_address", "北京").putExtra("shop_logo", "upload/2.jpg").putExtra("UserID", "1")
				.putExtra("number", 1).putExtra("nowNumber", 1).putExtra("image", new String[] { "upload/1.jpg" })
				.putExtra("token", "t").putExtra("UserId", "1").putExtra("Longitude", "116.4").putExtra("Latitude", "39.9")
				.putExtra("mImage", "upload/1.jpg").putExtra("mShopName", "咖啡").putExtra("mStrGoodID", "1")
				.putExtra("username", "u").putExtra("mobile_phone", "13800000000").putExtra("OriginalPhone", "");
		ActivityInfo[] activities = app().getPackageManager().getPackageInfo(app().getPackageName(),
				PackageManager.GET_ACTIVITIES).activities;
		// Must equal the manifest's activity count, so adding or removing a screen means changing
		// this number.
		assertEquals(24, activities.length);
		for (ActivityInfo info : activities) {
			Class<? extends Activity> cls = Class.forName(info.name).asSubclass(Activity.class);
			// The copy constructor keeps the shared extras, and setClass then points the copy at
			// the activity under test.
			Activity activity = start(cls, new Intent(extras).setClass(app(), cls));
			// info.name is the failure message, naming the screen whose window is missing.
			assertNotNull(info.name, activity.getWindow().getDecorView());
		}
	}

	@Test
	public void homeTilesOpenTheirScreens() throws Exception {
		HomePage home = start(HomePage.class);
		// Child view 0 of the ViewPager holds the first tiles; further down, its parent (the
		// ViewPager) gives child 1, which holds yanzhengshouji2.
		View one = ((android.support.v4.view.ViewPager) home.findViewById(R.id.myviewpager)).getChildAt(0);
		one.findViewById(R.id.mySmallShop).performClick();
		next(MySmallShop.class);
		one.findViewById(R.id.MyPopularize).performClick();
		next(PopularizeHome.class);
		one.findViewById(R.id.yanzhengshouji1).performClick();
		next(YZPhone.class);
		((ViewGroup) one.getParent()).getChildAt(1).findViewById(R.id.yanzhengshouji2).performClick();
		next(YZPhone.class);
		click(home, R.id.Home_Setting);
		next(HomeSetting.class);
		one.findViewById(R.id.home_MyDonuts).performClick();
		// home_MyDonuts opens no screen and only shows this toast.
		assertEquals("还未开通，敬请期待", ShadowToast.getTextOfLatestToast());
		assertTrue(ShadowToast.shownToastCount() > 0);
	}
}
