/*
 * Shows the signed-in user's shop as a list header above a list of their goods. onCreate reads the
 * token and user id from the "userBasicMessage" preferences and wires the views. Each onResume
 * with a network connection runs AsyncLoaderData in the background: getData fetches shop info,
 * keeps the raw JSON and saves location and shop id back to preferences, then getShopData fetches
 * the goods into mListData. onPostExecute then fills the header from that JSON and installs a new
 * adapter over mListData. Server error codes reach mHandler, which shows a toast and, for 10001,
 * also opens Login. Clicks on the header or a row open popup windows with the loaded shop fields
 * or that row's data.
 */
package com.cybenex.mySmallShop;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.cybenex.PopupWindow.MySmallShopPopupWindow_Img;
import com.cybenex.PopupWindow.MySmallShopPopupWindow_MyShopOperation;
import com.cybenex.PopupWindow.MySmallShopPopupWindow_Operation;
import com.cybenex.main.Login;
import com.cybenex.service.AsyncBitmapLoader;
import com.cybenex.service.Config;
import com.cybenex.service.HttpUtils;
import com.torrotec.R;
import com.umeng.analytics.MobclickAgent;
import com.util.IsInternet;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MySmallShop extends Activity {
	private ListView mListMySmallShop = null;
	/**
	 * A new adapter is created on every completed load, so re and toRefresh work only after the
	 * first load has finished.
	 */
	MySmallShopAdpter mMySmallShopAdpter = null;
	private List<Map<String, Object>> mListShop = null;

	private TextView mTextExampleCenter = null;
	private ImageView mBtnExampleLeft = null, mBtnExampleRight = null;
	private MySmallShopPopupWindow_Operation mMSSPWO = null;
	private MySmallShopPopupWindow_MyShopOperation mMSSPWOMO = null;
	private MySmallShopPopupWindow_Img mMSSPWI = null;
	
	//头部的控件
	private ImageView mImageMyFirstShopImage = null;
	private TextView  mTextShopName = null;
	private RelativeLayout mImageMyFirstShopOperation = null;
	
	private AsyncBitmapLoader asyncBitmapLoader = null;
	
	/**
	 * Raw shop-info response from getData; onPostExecute parses it again for the name and logo.
	 */
	private String mStrJSON = null;
	private Config mConfig = null;
	
	/**
	 * Replaced by a new list at the start of each getShopData; its size also limits how many goods
	 * can be added.
	 */
	private List<Map<String, Object>> mListData = null;	
	
	private HttpUtils ht = null;
	
	/**
	 * Filled by getData, except mStrShopName, which is set in onPostExecute; each one keeps its
	 * earlier value if its request or parse fails.
	 */
	private String mToken = null,mStrUserId = null,mStrLongitude = null,mStrLatitude = null,mStrShopAddress = null,
			mStrShopFee = null,mStrShopName = null,mStrShopID = null;
	private ProgressDialog progressDialog = null;
	
	/**
	 * Position of the row whose operation popup was opened last.
	 */
	private Integer mIntDel = null;
	private IsInternet mIsInternet = null;
	private String mStrBitUrl = null;
	
	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
		
		// Checked on every resume, so losing the connection while away closes this screen on
		// return.
		if (IsInternet.isNetworkAvalible(this)) {
			progressDialog = ProgressDialog.show(this, "", "Loading...");
			// The task keeps the dialog opened above and dismisses it in onPostExecute, once both
			// requests have finished.
			new AsyncLoaderData().execute(null, null, null);
		}else{
			Toast.makeText(this, "请检查网络是否连接", Toast.LENGTH_SHORT).show();
			finish();
			return;
		}
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);

	}
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.mysmallshop);
		
		mConfig = new Config();
		
		getV();
		init();
		
		asyncBitmapLoader = new AsyncBitmapLoader();
		
		
		
	}
	
	/**
	 * Swaps new data into the current adapter and redraws the list.
	 */
	public void re(List<Map<String, Object>> listData){
		mMySmallShopAdpter.toRefresh(listData);
	}

	/**
	 * Built in a field initializer, so the handler is bound to the main thread's looper; the
	 * background task posts here to touch the UI.
	 */
	@SuppressLint("HandlerLeak")
	Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			// Code 2 comes from errorCode 10001 in getShopData: after the toast, Login is brought
			// to the front and this screen is closed.
			case 2:
				Toast.makeText(getApplicationContext(), msg.obj.toString(), Toast.LENGTH_LONG).show();
				Intent intent = new Intent();
				intent.setClass(MySmallShop.this, Login.class);
				intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
				MySmallShop.this.startActivity(intent);
				MySmallShop.this.finish();
				break;
			case 3:
				Toast.makeText(getApplicationContext(), msg.obj.toString(), Toast.LENGTH_LONG).show();
				break;
			default:
				break;
			}
		};
	};
	
	private void init() {
		mIsInternet = new IsInternet();
		mTextExampleCenter = (TextView)findViewById(R.id.example_center);
		mBtnExampleLeft = (ImageView)findViewById(R.id.example_left);
		mBtnExampleRight = (ImageView)findViewById(R.id.example_right);
		mListMySmallShop = (ListView)findViewById(R.id.MySmallShopListView);
		
		// Added as a list header; ListView wraps the adapter, so positions passed to getView still
		// start at 0 for the first item.
		View Header = LayoutInflater.from(this).inflate(R.layout.mysmallshop_myfirstshop, null);
		mImageMyFirstShopImage = (ImageView)Header.findViewById(R.id.myfirstshop_shopimage);
		mTextShopName = (TextView)Header.findViewById(R.id.myfirstshop_shopname);
		mListMySmallShop.setTag(mImageMyFirstShopImage);
		mListMySmallShop.addHeaderView(Header);
		
		mImageMyFirstShopOperation = (RelativeLayout)findViewById(R.id.myfirstshop_shopoperation);
		
		mTextExampleCenter.setText("我的小店");
		mBtnExampleRight.setImageResource(R.drawable.jiaohao);
		
		// Each view gets its own listener instance; MySmallShopOnclick tells them apart by view
		// id.
		mBtnExampleLeft.setOnClickListener(new MySmallShopOnclick());
		mBtnExampleRight.setOnClickListener(new MySmallShopOnclick());
		mImageMyFirstShopImage.setOnClickListener(new MySmallShopOnclick());
		mImageMyFirstShopOperation.setOnClickListener(new MySmallShopOnclick());
	}
	
	private void getV() {
		// Missing keys default to "", so both requests would then send an empty user_id.
		SharedPreferences preference = getSharedPreferences("userBasicMessage", MODE_PRIVATE);
		mToken = preference.getString("token", "");
		mStrUserId = preference.getString("userID", "");
	}

	/**
	 * The generic parameters and return value are not used; results pass through the fields
	 * mStrJSON and mListData instead.
	 */
	public class AsyncLoaderData extends AsyncTask<String, List<Map<String,Object>>, List<Map<String, Object>>> {
		/**
		 * Captured when the task is constructed, so progressDialog must be assigned before new
		 * AsyncLoaderData(), as onResume does.
		 */
		private ProgressDialog mDialog = progressDialog;

		@Override
		protected List<Map<String, Object>> doInBackground(String... arg0) {
			// Both requests run in order on the same background thread, so both have finished
			// before onPostExecute runs on the UI thread.
			getData();
			getShopData();
			return null;
		}
		
		@Override
		protected void onPostExecute(List<Map<String, Object>> result) {
			super.onPostExecute(result);
			String StrUrlImage = "";
			String StrName = "";
			try {				
				// Any failure here, including a null mStrJSON, jumps to the catch. If shop_logo is
				// missing, both strings stay empty, so the header falls back to the default title
				// and keeps its layout image.
				JSONObject Jso = new JSONObject(mStrJSON);
				String str = Jso.getString("data");
				JSONObject jso = new JSONObject(str);
				StrUrlImage = jso.getString("shop_logo");
				StrName = jso.getString("shop_name");				
				mStrShopName = StrName;
			} catch (Exception e) {
				e.printStackTrace();
			}
			if (StrName.length() > 0) {
				mTextShopName.setText(StrName);
			}else{
				mTextShopName.setText("我的小店");
			}
			
			if (StrUrlImage.length() > 0) {
				// A non-null return is applied at once below; on null the placeholder is shown,
				// and the callback passed here sets any bitmap it is handed later.
				Bitmap bitmap = asyncBitmapLoader.loadBitmap(mImageMyFirstShopImage, Config.imghost + StrUrlImage, new AsyncBitmapLoader.ImageCallBack() {
					
					@Override
					public void imageLoad(ImageView imageView, Bitmap bitmap) {
						imageView.setImageBitmap(bitmap);
					}
				});
				// The logo path goes to the shop-operation popup whether or not the bitmap is
				// cached yet.
				mStrBitUrl = StrUrlImage;
				if (bitmap != null) {
					Log.v("MKG", "bitmap != null    header");
					mImageMyFirstShopImage.setImageBitmap(bitmap);
				}else{
					Log.v("MKG", "bitmap == null   header");
					mImageMyFirstShopImage.setImageResource(R.drawable.homewelcome1);
				}
			}
			
			// The dialog is dismissed only after the list has its data, so the user never sees a
			// half-filled screen behind it.
			mMySmallShopAdpter = new MySmallShopAdpter(MySmallShop.this, mListData);
			mListMySmallShop.setAdapter(mMySmallShopAdpter);
			mDialog.dismiss();
		}
		
	}

	/**
	 * Posts user_id with the token, then reads the nested "data" object. The keys are read in
	 * order, so a missing "latitude" leaves address, fee and longitude set, keeps the old latitude
	 * and shop id, and skips the preference write.
	 */
	public void getData() {
		String ok = null;

		ht = new HttpUtils();
		try {
			ok = ht.doPost(Config.host + "api/shop/getoneshopinfo", "user_id="
					+ mStrUserId, mToken);
			JSONObject jsonobject = new JSONObject(ok);
			// Stored only after the outer object parses, so onPostExecute never sees a response
			// that is not a JSON object.
			mStrJSON = ok;
			
			Log.v("HOME", mStrJSON);
			
			String s = jsonobject.getString("data");
			JSONObject jsonobject1 = new JSONObject(s);

			mStrShopAddress = jsonobject1.getString("shop_address").toString();
			mStrShopFee = jsonobject1.getString("shipping_fee").toString();
			mStrLongitude = jsonobject1.getString("longitude").toString();
			mStrLatitude = jsonobject1.getString("latitude").toString();
			mStrShopID = jsonobject1.getString("shop_id");
			
			SharedPreferences preference = getSharedPreferences(
					"userBasicMessage", MODE_PRIVATE);
			SharedPreferences.Editor edit = preference.edit();

			edit.putString("Longitude", mStrLongitude);
			edit.putString("Latitude", mStrLatitude);
			edit.putString("ShopID", mStrShopID);

			// commit writes synchronously, which is acceptable because this runs on the background
			// thread.
			edit.commit();
		} catch (JSONException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	public void getShopData() {
		// Cleared before the request, so a failed request shows an empty list rather than the
		// previous goods.
		mListData = new ArrayList<Map<String, Object>>();
		String ok = null;

		try {
			ok = HttpUtils.doPost(Config.host + "api/goods/GetGoodsInfo", "user_id=" + mStrUserId, mToken);
			JSONObject jsonobject = new JSONObject(ok);
			if (jsonobject.getInt("errorCode") == 200) {
				ok = jsonobject.getString("data").toString();
				JSONArray jifenarray = new JSONArray(jsonobject.getString("data"));
				int num = jifenarray.length();

				// Each item becomes a map of string values; a missing key throws and ends the
				// loop, keeping only the rows parsed before it.
				if (jifenarray.length() > 0) {
					for (int i = 0; i < num; i++) {
						JSONObject obj = jifenarray.getJSONObject(i);
						Map<String, Object> map = new HashMap<String, Object>();
						map.put("shop_id", obj.getString("shop_id"));
						map.put("goods_number", obj.getString("goods_number"));
						map.put("goods_desc", obj.getString("goods_desc"));
						map.put("buyed_number", obj.getString("buyed_number"));
						map.put("images", obj.getString("images"));
						map.put("goods_name", obj.getString("goods_name"));
						map.put("goods_price", obj.getString("goods_price"));
						map.put("add_time", obj.getString("add_time"));
						map.put("goods_id", obj.getString("goods_id"));
						
						mListData.add(map);
						Log.v("MKG", obj.toString());
					}
				}
			} else if (jsonobject.getInt("errorCode") == 10001) {

				// A background thread cannot touch views, so the error text goes to mHandler; code
				// 2 also sends the user to Login.
				Message m = new Message();
				m.what = 2;
				m.obj = jsonobject.getString("errorMessage").toString();
				mHandler.sendMessage(m);
			} else {
				Message m = new Message();
				m.what = 3;
				m.obj = jsonobject.getString("errorMessage").toString();
				mHandler.sendMessage(m);
			}

		} catch (Exception e) {
			e.printStackTrace();

		}
	}
	
	/**
	 * Bit caches a bitmap per data position, filled in getView, so the operation popup gets the
	 * thumbnail that row showed.
	 */
	public class MySmallShopAdpter extends BaseAdapter {
		private Context mContext = null;
		private List<Map<String, Object>> list = null;
		private Config config = null;
		private Map<Integer, Bitmap> Bit = new HashMap<Integer, Bitmap>();
		MySmallShopAdpterInit mSSA = null;
		public MySmallShopAdpter(Context context,List<Map<String, Object>> result){
			mContext = context;
			list = result;
		}
		
		public void toRefresh(List<Map<String, Object>> result){
			list = result;
			Bit = new HashMap<Integer, Bitmap>();
			mMySmallShopAdpter.notifyDataSetChanged();
		}
		
		@Override
		public int getCount() {
			return list.size();
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			config = new Config();
			// mSSA only ever holds the latest row's views, so each row's click listener uses its
			// own final locals instead of mSSA.
			View view = LayoutInflater.from(mContext).inflate(R.layout.mysmallshop_list_item, null);
			mSSA = new MySmallShopAdpterInit();
			mSSA.mImageShopOperation = (LinearLayout)view.findViewById(R.id.mysmallshoplistitem_shopoperation);
			mSSA.mImageShopImage = (ImageView)view.findViewById(R.id.mysmallshoplistitem_shopimage); 
			mSSA.mTextShopName = (TextView)view.findViewById(R.id.mysmallshoplistitem_shopname);
			mSSA.mTextMySmallShopListTitem_price = (TextView)view.findViewById(R.id.MySmallShopListTitem_price);
			mSSA.mTextKC = (TextView)view.findViewById(R.id.MySmallShopListTitem_kucun);
			mSSA.mTextXL = (TextView)view.findViewById(R.id.MySmallShopListTitem_XL);
			mSSA.mTextTime = (TextView)view.findViewById(R.id.MySmallShopListTitem_time);
			
			//给控件赋值
			mSSA.mTextShopName.setText(list.get(position).get("goods_name").toString());
			mSSA.mTextMySmallShopListTitem_price.setText("￥" + list.get(position).get("goods_price").toString());
			mSSA.mTextKC.setText(list.get(position).get("goods_number").toString());
			mSSA.mTextXL.setText(list.get(position).get("buyed_number").toString());
			
			Calendar c = Calendar.getInstance();
		    // add_time is in seconds, so it is multiplied by 1000 for milliseconds; Calendar
		    // months start at 0, hence +1, and no padding is added, so March 5 shows as year-3-5.
		    c.setTimeInMillis(Long.parseLong(list.get(position).get("add_time").toString()) * 1000);
		    String s = String
		            .format("%d-%d-%d",c.get(Calendar.YEAR),
		                    (c.get(Calendar.MONTH) + 1),
		                    c.get(Calendar.DAY_OF_MONTH));
		    System.out.println(s);
			
			mSSA.mTextTime.setText(s);		
			
			// images is a comma-separated list and the first entry is the thumbnail; for example
			// "a.jpg,b.jpg" gives "a.jpg", and a value without a comma is used whole.
			String[] imgUrl = list.get(position).get("images").toString().split(",");
			
			Bitmap bitmap = asyncBitmapLoader.loadBitmap(mSSA.mImageShopImage, Config.imghost + imgUrl[0], new AsyncBitmapLoader.ImageCallBack() {
				
				@Override
				public void imageLoad(ImageView imageView, Bitmap bitmap) {
					imageView.setImageBitmap(bitmap);
				}
			});
			
			// Even on a cache miss, the decoded placeholder is stored in Bit so the popup has a
			// bitmap for this position.
			if (bitmap == null) {
				Log.v("MKG", "bitmap == null");
				mSSA.mImageShopImage.setImageResource(R.drawable.homewelcome1);
				Bit.put(position, BitmapFactory.decodeResource(mContext.getResources(), R.drawable.homewelcome1));
			}else{
				Log.v("MKG", "bitmap != null");
				mSSA.mImageShopImage.setImageBitmap(bitmap);
				Bit.put(position, bitmap);
			}
			
			final int num = position;
			final String mName = list.get(position).get("goods_name").toString();
			
			final String s1 = list.get(position).get("images").toString().split(",")[0];
			mSSA.mImageShopOperation.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					mIntDel = num;
					// The popup receives the whole list and the index as well as the row's map,
					// its thumbnail and the token.
					mMSSPWO = new MySmallShopPopupWindow_Operation(MySmallShop.this, Bit.get(num), mName, list.get(num),mToken,list,num);
					mMSSPWO.showAtLocation((View) findViewById(R.id.mySmallShop_linear), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
				}
			});
			
			return view;
		}
		
	}
	
	public class MySmallShopAdpterInit{
		LinearLayout mImageShopOperation = null;
		ImageView mImageShopImage = null;
		TextView mTextShopName = null,mTextMySmallShopListTitem_price = null,
				mTextKC = null,mTextXL = null,mTextTime = null;
	}

	/**
	 * Any open row or image popup is dismissed before the click is handled.
	 */
	public class MySmallShopOnclick implements View.OnClickListener{

		@Override
		public void onClick(View v) {
			
			if (mMSSPWO!=null) {
				mMSSPWO.dismiss();
			}
			if (mMSSPWI!=null) {
				mMSSPWI.dismiss();
			}
			
			switch (v.getId()) {
			case R.id.example_left:
				finish();
				break;
			case R.id.example_right:
				// The add screen opens only while fewer than five goods are listed: with 4 it
				// opens, with 5 it shows a toast. The empty goods_id extra is passed to
				// MySmallShopAddShop.
				if (mListData.size()<5) {
					Intent intent = new Intent();
					intent.putExtra("goods_id", "");
					intent.setClass(MySmallShop.this, MySmallShopAddShop.class);
					startActivity(intent);
				}else{
					Toast.makeText(MySmallShop.this, "不能再增加商品", Toast.LENGTH_SHORT).show();
				}
				break;
			case R.id.myfirstshop_shopimage:
				Log.v("MKG",  mStrShopName + "   ****");
				Log.v("MKG",  mStrShopAddress + "   ****");
				Log.v("MKG",  mStrShopFee + "   ****");
				Log.v("MKG",  mStrShopID + "   ****");
				Log.v("MKG",  mListData.size()+ "   ****");
				Log.v("MKG",  mStrBitUrl + "   ****");
				Log.v("MKG",  mStrUserId + "   ****");
				// mStrBitUrl is still null here if the shop has no logo yet.
				mMSSPWOMO = new MySmallShopPopupWindow_MyShopOperation(MySmallShop.this, mStrShopName, mStrShopAddress, mStrShopFee, mStrShopID, mListData.size(), mStrBitUrl, mStrUserId);
				mMSSPWOMO.showAtLocation((View) findViewById(R.id.mySmallShop_linear), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
				break;
			// The header operation area opens the same shop popup as tapping the shop image.
			case R.id.myfirstshop_shopoperation:
				mMSSPWOMO = new MySmallShopPopupWindow_MyShopOperation(MySmallShop.this, mStrShopName, mStrShopAddress, mStrShopFee, mStrShopID, mListData.size(), mStrBitUrl, mStrUserId);
				mMSSPWOMO.showAtLocation((View) findViewById(R.id.mySmallShop_linear), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
				break;
			default:
				break;
			}
		}
		
	}
}
