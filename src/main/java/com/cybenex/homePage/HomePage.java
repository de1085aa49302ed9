/*
 * Builds the main home screen: a two-page ViewPager of feature tiles with a row of indicator dots,
 * plus a settings button outside the pager. onCreate inflates both pages, finds every tile inside
 * its own page's view tree, wires all tiles to HomePageOnClick, then creates one dot per page and
 * keeps the dots in step with the selected page. YZ reads the login and phone-check values from
 * the userBasicMessage preferences. onResume reads them again, so the phone-check prompts on both
 * pages disappear once YZPhone has stored "OK". Settings is opened for a result, and a result code
 * of 1 from it sends the user to MainActivuty and closes this screen.
 */
package com.cybenex.homePage;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.Toast;

import com.cybenex.main.MainActivuty;
import com.cybenex.myPopularize.PopularizeHome;
import com.cybenex.mySmallShop.MySmallShop;
import com.torrotec.R;
import com.umeng.analytics.MobclickAgent;
import com.umeng.update.UmengUpdateAgent;

import java.util.ArrayList;

public class HomePage extends Activity {
	private ViewPager mViewPager = null;
	private ArrayList<View> mPageViews = null;

	private ImageView mImageView = null;
	/**
	 * One indicator dot per page, indexed by page position. Its size comes from mPageViews in
	 * onCreate, so onPageSelected highlights the right dot only while both keep the same length.
	 */
	private ImageView mImageViews[] = null;
	private ImageView mImageIphoneY1 = null;
	private ImageView mImageIphoneY2 = null;
	
	private ImageView mImageWeChat = null;
	private ImageView mImageMyDonuts = null;
	private ImageView mImageDD = null;
	private ImageView mImageCX = null;
	private ImageView mImageKH= null;
	private ImageView mImageFW= null;
	private ImageView mImageSetting= null;
	
	/**
	 * Starts empty, and YZ also defaults it to empty, so it is never null when onResume calls
	 * equals on it.
	 */
	private String mStrYz = "";
	
	private String token = null;
	private String userID = null;

	private ViewGroup indicatorViewGroup = null;// 切换小点
	LayoutInflater mInflater = null;

	private ImageView mBtnMySmallShop = null;
	
	private ImageView mBtnMyPopularize = null;
	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main);
		UmengUpdateAgent.setUpdateCheckConfig(false);
		UmengUpdateAgent.update(this);
		YZ();
		
		mInflater = getLayoutInflater();

		
		mImageSetting = (ImageView) findViewById(R.id.Home_Setting);
		
		// Both pages are inflated without a parent, and the adapter attaches them later. Their
		// tiles have to be looked up through these page views, because findViewById on the
		// activity only searches the main layout.
		ViewGroup viewLayoutListView = (ViewGroup) mInflater.inflate(R.layout.homepage_one, null);
		ViewGroup viewLayoutGridView = (ViewGroup) mInflater.inflate(R.layout.homepage_two, null);
		
		mBtnMySmallShop = (ImageView) viewLayoutListView.findViewById(R.id.mySmallShop);
		
		mBtnMyPopularize = (ImageView) viewLayoutListView.findViewById(R.id.MyPopularize);
		
		mImageWeChat = (ImageView) viewLayoutListView.findViewById(R.id.home_wechatSK);
		
		mImageMyDonuts = (ImageView) viewLayoutListView.findViewById(R.id.home_MyDonuts);
		mImageDD = (ImageView) viewLayoutGridView.findViewById(R.id.HomePage_dingdanguanli);
		mImageCX = (ImageView) viewLayoutGridView.findViewById(R.id.HomePage_cuxiaoguanli);
		mImageKH = (ImageView) viewLayoutGridView.findViewById(R.id.HomePage_kehuguanli);
		mImageFW = (ImageView) viewLayoutGridView.findViewById(R.id.HomePage_fangwentongji);

		mImageIphoneY1 = (ImageView) viewLayoutListView.findViewById(R.id.yanzhengshouji1);
		mImageIphoneY2 = (ImageView) viewLayoutGridView.findViewById(R.id.yanzhengshouji2);

		// Has to run after every tile lookup above, because it calls setOnClickListener on each of
		// these fields.
		onClickinit();
		mPageViews = new ArrayList<View>();
		mPageViews.add(viewLayoutListView);
		mPageViews.add(viewLayoutGridView);
		// With the two pages added here this gives two dots. Dot 0 starts focused to match the
		// pager's first page.
		mImageViews = new ImageView[mPageViews.size()];
		mViewPager = (ViewPager) findViewById(R.id.myviewpager);
		indicatorViewGroup = (ViewGroup) findViewById(R.id.mybottomviewgroup);
		for (int i = 0; i < mImageViews.length; i++) {
			mImageView = new ImageView(this);
			// Each dot is 20 by 20 pixels, with 20 pixels of padding on its left and right.
			mImageView.setLayoutParams(new ViewGroup.LayoutParams(20, 20));
			mImageView.setPadding(20, 0, 20, 0);
			if (i == 0) {
				mImageView.setBackgroundResource(R.drawable.page_indicator_focused);
			} else {
				mImageView.setBackgroundResource(R.drawable.page_indicator);
			}

			mImageViews[i] = mImageView;
			indicatorViewGroup.addView(mImageViews[i]);
		}
		mViewPager.setAdapter(new MyPagerAdapter());

		mViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageSelected(int position) {// 高亮当前页面对应的小点
				// Every dot is reset, not only the previous one. For example, moving to page 1
				// focuses dot 1 and returns dot 0 to the plain drawable.
				for (int i = 0; i < mImageViews.length; i++) {
					if (i == position) {
						mImageViews[i].setBackgroundResource(R.drawable.page_indicator_focused);
					} else {
						mImageViews[i].setBackgroundResource(R.drawable.page_indicator);
					}
				}

			}

			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {

			}

			@Override
			public void onPageScrollStateChanged(int arg0) {

			}
		});

	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
		// Reloads the stored values on every return, so the YZ value that YZPhone writes is picked
		// up here. Only the exact value "OK" hides the prompts.
		YZ();
		if (mStrYz.equals("OK")) {
			mImageIphoneY1.setVisibility(View.GONE);
			mImageIphoneY2.setVisibility(View.GONE);
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	/**
	 * Any key that is missing becomes an empty string, so token, userID and mStrYz are non-null
	 * after the first call in onCreate.
	 */
	private void YZ() { // 读取登录信息和手机验证状态
		SharedPreferences preference = getSharedPreferences("userBasicMessage",MODE_PRIVATE);
		token = preference.getString("token", "");
		mStrYz = preference.getString("YZ", "");
		userID = preference.getString("userID","");
	}

	/**
	 * Each view gets its own HomePageOnClick, and onClick dispatches on the view id. A new tile
	 * needs its id added to that switch, or it falls into the default toast.
	 */
	private void onClickinit() {
		mBtnMySmallShop.setOnClickListener(new HomePageOnClick());
		
		mBtnMyPopularize.setOnClickListener(new HomePageOnClick());
		
		mImageIphoneY1.setOnClickListener(new HomePageOnClick());
		mImageIphoneY2.setOnClickListener(new HomePageOnClick());
		mImageWeChat.setOnClickListener(new HomePageOnClick());
		mImageMyDonuts.setOnClickListener(new HomePageOnClick());
		mImageSetting.setOnClickListener(new HomePageOnClick());

		mImageDD.setOnClickListener(new HomePageOnClick());
		mImageCX.setOnClickListener(new HomePageOnClick());
		mImageKH.setOnClickListener(new HomePageOnClick());
		mImageFW.setOnClickListener(new HomePageOnClick());
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		Log.v("MKG", "123");
		// Only result code 1 is acted on, and HomeSetting's exit button is what returns it.
		// Leaving settings with its back arrow sets no result, so the home page stays.
		if (resultCode == 1) {

			Intent intent = new Intent();
			intent.setClass(this, MainActivuty.class);
			startActivity(intent);
			finish();
		}
	}
	
	public void PhoneY() { // 验证手机
		Intent intent = new Intent();
		intent.setClass(HomePage.this, YZPhone.class);
		startActivity(intent);
	}
	
	/**
	 * Serves the two pre-built pages from mPageViews instead of creating views. instantiateItem
	 * adds the stored page to the pager and returns that same view as its key, which is why
	 * isViewFromObject can compare by identity.
	 */
	class MyPagerAdapter extends PagerAdapter {

		@Override
		public int getCount() {
			return mPageViews.size();
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}

		@Override
		public int getItemPosition(Object object) {
			return super.getItemPosition(object);
		}

		/**
		 * Removes the page by position rather than by the passed object. Both refer to the same
		 * stored view, because the key is the view itself.
		 */
		@Override
		public void destroyItem(View container, int position, Object object) {
			((ViewPager) container).removeView(mPageViews.get(position));
		}

		@Override
		public Object instantiateItem(View container, int position) {
			((ViewPager) container).addView(mPageViews.get(position));
			return mPageViews.get(position);
		}

		@Override
		public void restoreState(Parcelable arg0, ClassLoader arg1) {

		}

		/**
		 * No adapter state is saved, so restoreState has nothing to read back.
		 */
		@Override
		public Parcelable saveState() {
			return null;
		}

		@Override
		public void startUpdate(View arg0) {

		}

		@Override
		public void finishUpdate(View arg0) {

		}
	}

	public class HomePageOnClick implements View.OnClickListener {
		/**
		 * One Intent per listener instance, reused on every click. setClass replaces its target
		 * each time.
		 */
		Intent intent = new Intent();
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.mySmallShop:
				intent.setClass(HomePage.this, MySmallShop.class);
				startActivity(intent);
				break;
			case R.id.MyPopularize:
				intent.setClass(HomePage.this, PopularizeHome.class);
				startActivity(intent);
				break;
			case R.id.Home_Setting:
				intent.setClass(HomePage.this, HomeSetting.class);
				// The request code 0 is never checked in onActivityResult; only the result code
				// decides what happens.
				startActivityForResult(intent, 0);
				break;
			case R.id.yanzhengshouji1:
				PhoneY();
				break;
			case R.id.yanzhengshouji2:
				PhoneY();
				break;
			// Order, promotion, customer, statistics, WeChat and MyDonuts tiles all land here.
			default:
				
				Toast.makeText(getApplicationContext(), "还未开通，敬请期待", Toast.LENGTH_SHORT).show();
				
				break;
			}
		}
	}
	
	
}
