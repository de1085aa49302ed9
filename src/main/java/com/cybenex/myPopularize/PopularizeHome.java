/*
 * Shows the list of goods the user can promote and opens a share screen for the tapped one.
 * onCreate builds the views and checks the network, then starts AsyncLoaderData. In the
 * background, that task reads the token and user id, posts them to the goods endpoint and fills
 * mListData. onPostExecute then binds an adapter over mListData and hides the loading indicator.
 * Server or network errors travel to mHandler on the main thread: code 2 shows a toast and sends
 * the user to Login, code 3 only shows a toast. Tapping a row passes the first image path, the
 * goods name and the goods id to PopularizeShare.
 */
package com.cybenex.myPopularize;

import android.annotation.SuppressLint;
import android.app.Activity;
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
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.cybenex.main.Login;
import com.cybenex.service.AsyncBitmapLoader;
import com.cybenex.service.Config;
import com.cybenex.service.HttpUtils;
import com.torrotec.R;
import com.util.IsInternet;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 *	我要推广首页
 */
public class PopularizeHome extends Activity {
	
	private ListView mListPopularzHomeList = null;
	private ImageView mTextBack = null;
	private ImageView mImageRight = null;
	private TextView mTextCenter = null;
	private List<Map<String, Object>> mListData = null;
	private PopularizeHomeAdpter mPHA = null;
	private HttpUtils ht = null;
	private String mToken = null;
	private String mStrUserId = null;
	private AsyncBitmapLoader asyncBitmapLoader = null;
	private IsInternet mIsInternet = null;
	private View tipload = null;
	
	/**
	 * Receives messages posted from getShopData's background thread, so toasts and navigation run
	 * on the UI thread. what 2 (server errorCode 10001) opens Login reordered to the front and
	 * finishes this screen; what 3 only shows the text in obj.
	 */
	@SuppressLint("HandlerLeak")
	Handler mHandler = new Handler(){
		@SuppressLint("ShowToast")
		public void handleMessage(android.os.Message msg) {
			
			switch(msg.what){
			case 2:
				Toast.makeText(
						getApplicationContext(),
						msg.obj.toString(),
						Toast.LENGTH_LONG).show();
				Intent intent = new Intent();
				intent.setClass(PopularizeHome.this, Login.class);
				intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
				startActivity(intent);
				finish();
				break;
			case 3:
				Toast.makeText(
						getApplicationContext(),
						msg.obj.toString(),
						Toast.LENGTH_LONG).show();
				break;
			}
		};
	};
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.popularizehome);
		init();
		initOnclick();
		asyncBitmapLoader = new AsyncBitmapLoader();
		// With no network the activity finishes at once and no load task is started.
		if(IsInternet.isNetworkAvalible(this)) {
			// The parameters are ignored by doInBackground, so nulls are passed.
			new AsyncLoaderData().execute(null, null, null);
		} else {
			Toast.makeText(this, "请检查网络是否连接", Toast.LENGTH_SHORT).show();
			finish();
		}
		
	}
	
	private void initOnclick(){
		mTextBack.setOnClickListener(new PopularizeHomeOnClick());
	}
	
	private class PopularizeHomeOnClick implements OnClickListener{

		@Override
		public void onClick(View v) {
			switch(v.getId()){
			case R.id.example1_left:
				finish();
				break;
			}
		}
	}
	
	private void init(){
		
		tipload = findViewById(R.id.pointloading);
		mImageRight = (ImageView) findViewById(R.id.example1_right);
		mImageRight.setVisibility(View.GONE);
		mTextCenter = (TextView) findViewById(R.id.example1_center);
		mTextCenter.setText("我要推广");
		mListPopularzHomeList = (ListView) findViewById(R.id.PopularzHomeList);
		mTextBack = (ImageView) findViewById(R.id.example1_left);
		mIsInternet = new IsInternet();
	}
	
	/**
	 * 获得会员ID和Token
	 */
	private void getV(){
		// Missing preference entries become empty strings, and these are still sent to the server
		// as the user id and token.
		SharedPreferences preference = PopularizeHome.this
				.getSharedPreferences("userBasicMessage", MODE_PRIVATE);
		mToken = preference.getString("token", "");
		mStrUserId = preference.getString("userID", "");
	}
	
	//获得后台商品数据
	@SuppressWarnings("unused")
	public void getShopData(){
		// Runs on the background thread and replaces mListData before the try. This means
		// mListData is non-null by the time onPostExecute builds the adapter, even when the
		// request fails.
		mListData = new ArrayList<Map<String, Object>>();
		Map<String, Object> map = null;
		Config config = new Config();
		String resultjson = null;
		String url = config.host + "api/goods/GetGoodsInfo";
		try {
			// The user id goes in a form-encoded body; the token is handed to doPost separately.
			resultjson = HttpUtils.doPost(url, "user_id="+mStrUserId,mToken);
			JSONObject jsonobject = new JSONObject(resultjson);
			Log.v("MKG", jsonobject.toString());
			if (jsonobject.getInt("errorCode") == 200) {
				// "data" is read as a string and parsed again, so it must hold JSON array text.
				// Each element becomes one map of string values; for example, three elements give
				// three rows.
				JSONArray jifenarray = new JSONArray(
						jsonobject.getString("data"));
				int num = jifenarray.length();
				if (jifenarray.length() > 0) {
					for (int i = 0; i < num; i++) {
						// A missing key makes getString throw, which jumps to the catch below. Any
						// maps added before the failure stay in mListData.
						JSONObject jobbytemp = jifenarray.getJSONObject(i);
						map = new HashMap<String, Object>();
						map.put("shop_id", jobbytemp.getString("shop_id"));
						map.put("goods_number",
								jobbytemp.getString("goods_number"));
						map.put("goods_desc", jobbytemp.getString("goods_desc"));
						map.put("buyed_number",
								jobbytemp.getString("buyed_number"));
						map.put("images", jobbytemp.getString("images"));
						map.put("goods_name", jobbytemp.getString("goods_name"));
						map.put("goods_price",
								jobbytemp.getString("goods_price"));
						map.put("goods_id", jobbytemp.getString("goods_id"));
						map.put("add_time", jobbytemp.getString("add_time"));
						mListData.add(map);
					}
				}
			} else if (jsonobject.getInt("errorCode") == 10001) {
				// errorCode 10001 is routed as message 2, which ends on the Login screen.
				Message message = new Message();
				message.what = 2;
				message.obj = jsonobject.getString("errorMessage")
						.toString();
				mHandler.sendMessage(message);
			} else {
				Message message = new Message();
				message.what = 3;
				message.obj = jsonobject.getString("errorMessage")
						.toString();
				mHandler.sendMessage(message);
			}
		} catch (Exception e) {
			e.printStackTrace();
			mHandler.sendMessage(mHandler.obtainMessage(3, "请检查网络是否连接"));
		}
		
	}
	
	public class AsyncLoaderData extends AsyncTask<String, List<Map<String, Object>>, List<Map<String, Object>>>{

		@Override
		protected List<Map<String, Object>> doInBackground(String... params) {
			ht = new HttpUtils();
			getV();
			getShopData();
			// The result is null; onPostExecute reads the shared mListData field instead.
			// AsyncTask runs onPostExecute after doInBackground, so the list is fully built by
			// then.
			return null;
		}
		
		@Override
		protected void onPostExecute(List<Map<String, Object>> result) {
			super.onPostExecute(result);
			mPHA = new PopularizeHomeAdpter(PopularizeHome.this, mListData);
			mListPopularzHomeList.setAdapter(mPHA);
			tipload.setVisibility(View.GONE);
		}
	}
	
	/**
	 * Maps each goods map to a row showing image, name and price, and records the bitmap shown at
	 * each position in mBit.
	 */
	public class PopularizeHomeAdpter extends BaseAdapter{

		private LayoutInflater mInflater = null;
		private PopularizeHomeIteModule mModulePHI = null;
		List<Map<String, Object>> mList = null;
		/**
		 * Keyed by list position; holds either the loaded bitmap or the shared default bitmap.
		 */
		Map<Integer, Bitmap> mBit = new HashMap<Integer, Bitmap>();
		private Bitmap mDefaultBit = null;
		private Config config = null;
		
		public PopularizeHomeAdpter(Context context,List<Map<String, Object>> mListData){
			mInflater = LayoutInflater.from(context);
			mList = mListData;
		}
		
		@Override
		public int getCount() {
			return mList.size();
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
			if(convertView == null){
				// config is created only when a row is inflated, and reused rows keep the instance
				// set earlier.
				config = new Config();
				convertView = mInflater.inflate(R.layout.popularizehome_item, null);
				mModulePHI = new PopularizeHomeIteModule();
				mModulePHI.item_Image = (ImageView) convertView.findViewById(R.id.Pop_Item_image);
				mModulePHI.ShopName = (TextView) convertView.findViewById(R.id.Pop_Name);
				mModulePHI.ShopPic = (TextView) convertView.findViewById(R.id.Pop_Pic);
				// The holder is stored as the tag so reused rows skip findViewById.
				convertView.setTag(mModulePHI);
			} else {
				// 复用的行使用它自己的控件
				mModulePHI = (PopularizeHomeIteModule) convertView.getTag();
			}
			// A final copy of the position is captured by the click listener below.
			final int num = position;
			
			mModulePHI.ShopName.setText(mList.get(position).get("goods_name").toString());
			mModulePHI.ShopPic.setText(mList.get(position).get("goods_price").toString());
			// "images" is comma-separated and only the first entry is used, e.g. "a.jpg,b.jpg"
			// gives "a.jpg".
			String[] images = mList.get(position).get("images").toString().split(",");
			// A null return is treated as not yet available: the row shows the default drawable,
			// and the callback later sets the image on the view passed in.
			Bitmap bitmap = asyncBitmapLoader.loadBitmap(mModulePHI.item_Image, config.imghost+images[0], new AsyncBitmapLoader.ImageCallBack() {
				
				@Override
				public void imageLoad(ImageView imageView, Bitmap bitmap) {
					imageView.setImageBitmap(bitmap);
				}
			});
			if(bitmap == null) {
				Log.v("MKG", "123");
				Log.v("MKG", position+"");
				mModulePHI.item_Image.setImageResource(R.drawable.homewelcome1);
				// The default bitmap is decoded once and shared by every row that lacks an image.
				if(mDefaultBit == null) {
					mDefaultBit = BitmapFactory.decodeResource(getApplicationContext()
							.getResources(), R.drawable.homewelcome1);
				}
				mBit.put(position, mDefaultBit);
			}
			else {
				Log.v("MKG", "123456");
				Log.v("MKG", position+"");
				mModulePHI.item_Image.setImageBitmap(bitmap);
				mBit.put(position,bitmap);
			}
				
			final String imgUrl = mList.get(position).get("images").toString();
			final String strImage[] = imgUrl.split(",");
			// The listener is replaced on every bind, so a reused row opens the goods at its
			// current position.
			convertView.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					Intent intent = new Intent();
					intent.setClass(PopularizeHome.this, PopularizeShare.class);
					intent.putExtra("imgUrl", strImage[0]);
					intent.putExtra("goodsName", mList.get(num).get("goods_name").toString());
					intent.putExtra("goodsId", mList.get(num).get("goods_id").toString());
					startActivity(intent);
				}
			});
			return convertView;
		}
		
	}
	
	private class PopularizeHomeIteModule{
		private ImageView item_Image = null;
		private TextView ShopName = null;
		private TextView ShopPic = null;
	}
}
