/*
 * Shows one goods item's details: onCreate reads the user's token and saved coordinates from the
 * userBasicMessage preferences, binds the title bar and detail views, fills name, price and
 * description from the launching Intent's extras, and splits the comma-separated images extra into
 * paths that each get an asynchronously loaded ImageView. A ViewPager pages through those image
 * views, a page-change listener keeps the page counter in step, and tapping a page opens
 * SC_MorePictures at the current index. A background thread posts goods_id to the attribute
 * endpoint and fills mListData, which the specification toggle later joins into one line; server
 * and network errors reach the user as toasts through mHandler. The call order in onCreate
 * matters: init must bind views before initData writes to them, initData must set strImage before
 * initImage and the adapter read it, and getV must set mToken before InitSXData posts.
 */
package com.cybenex.mySmallShop;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import baidumapsdk.demo.LocationOverlayDemo;

import com.cybenex.service.AsyncBitmapLoader;
import com.cybenex.service.Config;
import com.cybenex.service.HttpUtils;
import com.torrotec.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 小店中下载的商品详情页
 * 
 */
public class MySmallShopAddShopDetails extends Activity {

	private TextView mTextExampleCenter = null; // Title标签

	private ImageView mBtnExampleLeft = null; // 返回按钮

	private ImageView mBtnExampleRight = null; // Title右端按钮

	private TextView mTextShopDetails = null; // 规格与参数

	private LinearLayout mLinearShopDetails = null; // 规格与参数的展开布局

	private ImageView mImageMySmallShopDetailsMyThink = null; // 打开地图定位的按钮

	private AsyncBitmapLoader asyncBitmapLoader = null; //异步下载图片的类

	private ViewPager viewPager = null; //显示商品图片的翻页控件

	/**
	 * Holds one ImageView per entry of strImage, added in index order, so pager position i shows
	 * the image at strImage[i].
	 */
	private List<ImageView> imageViews = null; //自定义类用来放模拟下载图片的画布

	private int[] imageResId = null; //模拟图片的数组

	/**
	 * Only MyPageChangeListener writes this, and the page tap handler reads it and passes it on
	 * one-based.
	 */
	private int currentItem = 0; // 当前显示图片的位置

	private TextView mText = null; //显示当前页数和总页数的标签

	private LinearLayout goodImageN = null; //放图片的线性布局

	private TextView mTextDetailsSX = null; //显示属性的标签

	private String mStrGoodsName = null; //商品的名字

	private String mStrImages = null; //获取到商品图片的链接集合

	private String mStrGoodsPrice = null; //商品的价格

	private String mStrGoodsDesc = null; //商品的介绍

	private TextView mTextDetailsName = null; //商品名称标签

	private TextView mTextDetailsPic = null; //商品价格标签

	private TextView mTextDetailsMS = null; //商品介绍标签

	/**
	 * Each entry is a path that getImageData prefixes with Config.imghost, and its length sets the
	 * page count, so "a.jpg,b.jpg" gives two pages and a counter of "1/2".
	 */
	private String[] strImage = null; //存商品图片链接的临时变量

	private Config mConfig = null; //固定属性类

	/**
	 * Filled on the worker thread in InitSXData with one map per attribute, holding string values
	 * under attr_id, attr_value, attr_price, attr_name and goods_id; the spec toggle reads only
	 * attr_value.
	 */
	private List<Map<String, Object>> mListData = null; //商品属性名集合

	private String mToken = null; //用户的TOKEN

	private String mStrUserId = null; //用户的ID

	private String mStrLongitude = null; //地图定位的经度

	private String mStrLatitude = null; //地图定位的纬度

	private String mStrShopID = null; //店铺ID

	/**
	 * Taken from the goods_id extra, sent as the goods_id form parameter and forwarded to the map
	 * screen.
	 */
	private String mStrGoodID = null; //用来查询商品属性的商品标识

	/******************** 传递消息的HANDLER类 ************************/
	@SuppressLint("HandlerLeak")
	Handler mHandler = new Handler() {
		@SuppressLint("ShowToast")
		@Override
		public void handleMessage(Message msg) {
			// Codes 1 and 3 both show msg.obj as a long toast, and any other code is ignored;
			// InitSXData only sends 3, and this handler runs on the main thread, so the toast can
			// be shown even though the message is sent from a worker thread.
			switch (msg.what) {

			case 1:
				Toast.makeText(
						MySmallShopAddShopDetails.this.getApplicationContext(), // 当前视图的context
						msg.obj.toString(), // 提示的文本
						Toast.LENGTH_LONG // 文本停留的时间
				).show();
				break;

			/******************** 显示其他错误 ************************/

			case 3:
				Toast.makeText(
						MySmallShopAddShopDetails.this.getApplicationContext(),
						msg.obj.toString(), Toast.LENGTH_LONG).show();
				break;

			}
		}
	};

	/******************** 切换图片的HANDLER类 ************************/
	private Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			// Any message, whatever its what, moves the pager to currentItem.
			viewPager.setCurrentItem(currentItem); // 切换当前显示的图片
		}
	};

	/******************** 创建界面 ************************/
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The layout must be set before init and initImage call findViewById, or those lookups
		// return null.
		setContentView(R.layout.mysmallshop_details); // 为这个Activity设置布局文件

		asyncBitmapLoader = new AsyncBitmapLoader();// 初始化图片下载类

		getV(); // 获取用户基本信息

		init(); // 初始化界面控件

		initData(); // 初始化数据

		initImage(); // 初始化图片

		InitSXData(); // 初始化属性

		// The adapter is set only after initImage, so imageViews is already full when the pager
		// first asks for pages.
		viewPager = (ViewPager) findViewById(R.id.vp); // 初始化viewPager变量
		viewPager.setAdapter(new MyAdapter()); // 设置填充ViewPager页面的适配器
		// 设置一个监听器，当ViewPager中的页面改变时调用
		viewPager.setOnPageChangeListener(new MyPageChangeListener());

	}

	/********************获取商品属性数据************************/

	private void InitSXData() {

		// The list exists before the thread starts, so tapping the spec toggle before the reply
		// arrives joins an empty list and never meets null.
		mListData = new ArrayList<Map<String, Object>>(); // 新建商品的属性存放集合

		new Thread() {
			@Override
			public void run() {

				String resultjson = ""; // 服务器返回数据

				Config config = new Config(); // 固定属性类
				HttpUtils httpUtils = new HttpUtils(); // 网络操作类

				try {

					// Blocking POST with the form body goods_id=<id> and the user's token, run off
					// the main thread because Android rejects network calls there.
					resultjson = httpUtils
							.doPost(config.host
									+ "api/goods/GetGoodsAttrs",
									"goods_id=" + mStrGoodID, mToken);

					JSONObject jsonobject = new JSONObject(resultjson);
					Log.v("MKG", jsonobject.toString());
					// errorCode 200 means success and data holds a JSON array as a string; any
					// other code has its errorMessage toasted through what 3.
					if (jsonobject.getInt("errorCode") == 200) {

						JSONArray jifenarray = new JSONArray(jsonobject
								.getString("data"));
						int num = jifenarray.length();

						// An empty array returns at once and leaves mListData empty.
						if (num <= 0 || jifenarray.length() <= 0)
							return;

						for (int i = 0; i < num; i++) {

							// 显示当前下载信息的数据的JsonObject类
							JSONObject obj = jifenarray.getJSONObject(i);

							Map<String, Object> map = new HashMap<String, Object>();

							// getString throws if a key is missing; the catch below then shows the
							// connection toast, and attributes added before the failing item stay
							// in the list.
							map.put("attr_id", obj.getString("attr_id"));
							map.put("attr_value", obj.getString("attr_value"));
							map.put("attr_price", obj.getString("attr_price"));
							map.put("attr_name", obj.getString("attr_name"));
							map.put("goods_id", obj.getString("goods_id"));

							mListData.add(map);

						}

					} else {

						Message message = new Message(); // 消息传递的Message类
						message.what = 3; // 消息的what
						message.obj = jsonobject.getString("errorMessage")
								.toString(); // 消息内容
						mHandler.sendMessage(message);

					}

				} catch (Exception e) {
					e.printStackTrace();
					// Every exception, including an unparsable reply, produces this same network
					// message.
					mHandler.sendMessage(mHandler.obtainMessage(3, "请检查网络是否连接"));
				}
			}

		}.start();
	}

	/********************动态增加布局函数************************/

	private void add(String string) {

		// Each call appends one more white row with black text to the spec layout; nothing here
		// removes rows.
		LinearLayout mLayout_mTextXx = new LinearLayout(this); // 新布局
		TextView mTextXx = new TextView(this);

		mTextXx.setText(string); // 设置名称
		mTextXx.setTextColor(Color.parseColor("#000000")); // 设置字体颜色
		// 四个参数按顺序分别是左上右下
		mTextXx.setPadding(0, 10, 0, 10); // 设置标签显示位置

		mLayout_mTextXx.addView(mTextXx);
		mLayout_mTextXx.setBackgroundColor(Color.parseColor("#ffffff")); // 设置布局背景颜色

		mLinearShopDetails.addView(mLayout_mTextXx); // 将布局添加到主面版

	}

	/********************加载数据函数************************/
	private void initData() {

		// The launching Intent must carry extras, and images must be non-null because it is split
		// right away.
		Bundle mBun = this.getIntent().getExtras(); // 获取Bundle包

		mStrGoodsName = mBun.getString("goods_name"); // 名称
		mStrGoodsPrice = mBun.getString("goods_price"); // 价格
		mStrGoodsDesc = mBun.getString("goods_desc"); // 描述

		mStrShopID = mBun.getString("shop_id");
		mStrGoodID = mBun.getString("goods_id");

		mTextDetailsMS.setText(mStrGoodsDesc); // 设置标签内容
		mTextDetailsName.setText(mStrGoodsName); // 同上
		mTextDetailsPic.setText(mStrGoodsPrice); // 同上
		// Splitting on commas turns "a.jpg,b.jpg" into two paths; trailing empty pieces are
		// dropped, so "a.jpg," gives one, while an empty string still gives one empty path and
		// therefore one page.
		mStrImages = this.getIntent().getExtras().getString("images"); // 获取图片链接
		// 按给定的字符串分割成集合
		strImage = mStrImages.split(",");

	}

	/********************初始化图片************************/
	private void initImage() {

		imageResId = new int[] { R.drawable.kafei, R.drawable.kafei, // 模拟图片数组内容
				R.drawable.kafei, R.drawable.kafei, R.drawable.kafei };

		imageViews = new ArrayList<ImageView>(); // 初始化画布集合

		mText = (TextView) findViewById(R.id.imageNum); // 将页数标签初始化

		// The pager opens on page 0, so the counter starts at 1; after that MyPageChangeListener
		// rewrites it using imageViews.size(), which equals strImage.length once this loop has
		// run.
		mText.setText("1/" + strImage.length); // 显示页数内容

		mConfig = new Config(); // 固定属性类

		for (int i = 0; i < strImage.length; i++) {

			getImageData(goodImageN, i); // 将图片添到画布集合中

		}

	}

	/********************异步下载图片************************/
	private void getImageData(LinearLayout goodImageN, int i) {

		// Each call makes a fresh 300 by 300 view for the image at index i.
		final ImageView imageViewN = new ImageView(this); // 新建图片显示的试图

		imageViewN.setPadding(0, 10, 0, 5); // 设置图片显示位置

		imageViewN.setLayoutParams(new ViewGroup.LayoutParams(300, 300)); // 设置图片额度宽高

		// 异步下载图片数据
		Bitmap bitmap = asyncBitmapLoader.loadBitmap(imageViewN,
				Config.imghost + strImage[i], new AsyncBitmapLoader.ImageCallBack() {
					@Override
					public void imageLoad(ImageView imageViewN, Bitmap bitmap) {
						imageViewN.setImageBitmap(bitmap);
					}
				});

		// A non-null return is shown at once; on null the placeholder is shown, and the callback
		// given to loadBitmap is what puts the downloaded bitmap on the view.
		if (bitmap == null) {
			Log.v("MKG", "bitmap == null");
			imageViewN.setImageResource(R.drawable.homewelcome1); // 设置显示的图片
		} else {
			Log.v("MKG", "bitmap != null");
			imageViewN.setImageBitmap(bitmap);
		}

		// Views are appended in the order of i, which keeps the adapter position and the path
		// index matched.
		imageViews.add(imageViewN); // 将下载的图片显示视图加入到集合中

	}

	/************************获取用户基本信息类*****************************************/
	private void getV() {

		// 获得名为 “userBasicMessage”的SharedPreferences对象
		SharedPreferences preference = getSharedPreferences(
				"userBasicMessage", MODE_PRIVATE);

		// Missing values default to empty strings and are passed on as they are: the token to the
		// attribute request and the coordinates to the map screen.
		mToken = preference.getString("token", ""); // 得到TOKEN
		mStrUserId = preference.getString("userID", ""); // 获取用户ID
		mStrLongitude = preference.getString("Longitude", ""); // 经度
		mStrLatitude = preference.getString("Latitude", ""); // 纬度

		Log.v("MKG", mStrLongitude);
		Log.v("MKG", mStrLatitude);

	}

	/******************* 初始化界面中的Title ***************************/
	private void init() {

		// 获取标题
		mTextExampleCenter = (TextView) findViewById(R.id.example_center);
		// 获取返回按钮
		mBtnExampleLeft = (ImageView) findViewById(R.id.example_left);
		// 获取右端按钮
		mBtnExampleRight = (ImageView) findViewById(R.id.example_right);

		mTextDetailsSX = (TextView) findViewById(R.id.Details_SX);
		mTextShopDetails = (TextView) findViewById(R.id.shopDetails_looks);
		mLinearShopDetails = (LinearLayout) findViewById(R.id.shop_details);
		mTextDetailsName = (TextView) findViewById(R.id.Details_Name);
		mTextDetailsPic = (TextView) findViewById(R.id.Details_Pic);
		mTextDetailsMS = (TextView) findViewById(R.id.Details_MS);
		mImageMySmallShopDetailsMyThink = (ImageView)findViewById(R.id.mysmallshopdetailsMythink);

		mTextExampleCenter.setText("商品详情"); // 设置Title内容
		mBtnExampleRight.setVisibility(View.GONE); // 隐藏右端按钮

		// One listener class serves all three views and picks the action by view id.
		mBtnExampleLeft
				.setOnClickListener(new MySmallShopAddShopDetailsOnclick()); // 处理点击事件
		mTextShopDetails
				.setOnClickListener(new MySmallShopAddShopDetailsOnclick());
		mImageMySmallShopDetailsMyThink.setOnClickListener(new MySmallShopAddShopDetailsOnclick());

	}

	/**
	 * Its pages are the prebuilt views in imageViews; instantiateItem adds the view and returns
	 * that same view as its key, so isViewFromObject can compare by identity.
	 */
	private class MyAdapter extends PagerAdapter {

		@Override
		public int getCount() {
			return strImage.length;
		}

		@Override
		public Object instantiateItem(View container, int position) {
			((ViewPager) container).addView(imageViews.get(position));
			return imageViews.get(position);
		}

		@Override
		public void destroyItem(View container, int position, Object object) {
			((ViewPager) container).removeView((View) object);
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {

			// Each time the pager calls this, the page's click listener is replaced, so a tap
			// opens SC_MorePictures with number set to the total and nowNumber set to currentItem
			// plus one, e.g. 5 and 3 on the third of five pages.
			view.setOnClickListener(new View.OnClickListener() { // 设置多点形式显示图片的布局监听器

						@Override
						public void onClick(View v) {
							Bundle bun = new Bundle();
							bun.putInt("number", strImage.length);
							bun.putInt("nowNumber", currentItem + 1);
							bun.putStringArray("image", strImage);

							Intent intent = new Intent();// 新建意图

							intent.putExtras(bun); // 添加启动第二界面的数据
							intent.setClass(MySmallShopAddShopDetails.this,
									SC_MorePictures.class);// 跳转到查看更多图片界面
							startActivity(intent);

						}
					});

			return view == object;
		}

		@Override
		public void startUpdate(View arg0) {

		}

		@Override
		public void finishUpdate(View arg0) {

		}

		@Override
		public void restoreState(Parcelable arg0, ClassLoader arg1) {

		}

		@Override
		public Parcelable saveState() {
			// No pager state is saved, and restoreState ignores what it is given.
			return null;
		}

	}

	private class MyPageChangeListener implements ViewPager.OnPageChangeListener {

		private int oldPosition = 0;

		public void onPageSelected(int position) {
			currentItem = position;
			oldPosition = position;

			// Position is zero-based, so position 2 of five images shows "3/5".
			mText.setText((position + 1) + "/" + imageViews.size());

		}

		public void onPageScrollStateChanged(int arg0) {

		}

		public void onPageScrolled(int arg0, float arg1, int arg2) {

		}
	}

	/*
	 * 实现OnClickListener接口，处理页面各个组件的点击事件
	 */
	public class MySmallShopAddShopDetailsOnclick implements
			View.OnClickListener {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.example_left:
				finish();
				break;

			// Sends the user's saved coordinates, the first image path, the goods name as
			// mShopName and the goods id to the map screen.
			case R.id.mysmallshopdetailsMythink:

				Intent intent = new Intent(); //新建Intent
				intent.setClass(MySmallShopAddShopDetails.this, LocationOverlayDemo.class);
				intent.putExtra("Longitude", mStrLongitude);
				intent.putExtra("Latitude", mStrLatitude);
				// Takes the first comma-separated path, so "a.jpg,b.jpg" sends "a.jpg".
				intent.putExtra("mImage", mStrImages.split(",")[0]);
				intent.putExtra("mShopName", mStrGoodsName);
				intent.putExtra("mStrGoodID", mStrGoodID);
				startActivity(intent);
				break;

			case R.id.shopDetails_looks:

				// A visible panel is hidden; otherwise the text is rebuilt from mListData each
				// time, so attributes that arrive after an earlier opening appear on the next one.
				if (mLinearShopDetails.getVisibility() == View.VISIBLE) {
					mLinearShopDetails.setVisibility(View.GONE);
				} else {
					String xh = "";

					for (int i = 0; i < mListData.size(); i++) {
						// Puts three spaces after every value, e.g. values red and L give "red   L
						// "; an empty list gives empty text.
						xh = xh + mListData.get(i).get("attr_value").toString()
								+ "   ";
					}
					Log.v("MKG", xh + " = xh");
					mTextDetailsSX.setText(xh);
					mLinearShopDetails
							.setVisibility(View.VISIBLE);
				}
				break;
			}
		}

	}
}
