/*
 * Shows the signed-in user's shop home: the shop name and logo in a header, plus icon buttons for
 * other pages. onCreate first checks the network and finishes at once if it is down; otherwise it
 * binds the views, reads the token and user id from the Intent, and starts AsyncLoaderData. That
 * task posts the user id and token to the shop-info API on a background thread and stores the name
 * and logo path in fields, which onPostExecute then shows on the UI thread. An error code from the
 * server goes instead through mHandler, which shows the message and sends the user to Login.
 */
package com.cybenex.mydonuts;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.cybenex.main.Login;
import com.cybenex.service.AsyncBitmapLoader;
import com.cybenex.service.Config;
import com.cybenex.service.HttpUtils;
import com.torrotec.R;
import com.util.IsInternet;

import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class MyDonutsHome extends Activity{

	/**
	 * Session token from the launching Intent, passed to the server with each request.
	 */
	private String mToken = null;
	private String mUserId = null;
	/**
	 * Holds the shop_name returned by the server, not the user's own name.
	 */
	private String mUserName = null;
	
	private String mShopLogo = null; //  图片ID
	
	private LinearLayout mLinear = null; //背景
	
	private ImageView mImageLeft = null;
	private TextView mTextCenter = null;
	private ImageView mImageRight = null;
	
	private TextView mTextYe = null;
	private TextView mTextHomeName = null; // 头像名称
	private ImageView mImageLogo = null; // 头像
	
	
	private ImageView mImageTurnover = null; // 流水
	private ImageView mImageBankCard = null; // 银行卡
	private ImageView mImageVIP = null; // VIP
	private ImageView mImageCT = null; // 填写个人资料
	
	private View tipload = null; // 正在加载时,显示的图片
	
	private AsyncBitmapLoader asyncBitmapLoader = null;  // 加载图片
	
	@SuppressLint("HandlerLeak")
	Handler mHandler = new Handler(){
		@SuppressLint("ShowToast")
		public void handleMessage(android.os.Message msg){
			switch(msg.what){ // 获取相应数据
				case 2: // 提示哪错误
					Toast.makeText(getApplicationContext(), msg.obj.toString(), Toast.LENGTH_LONG).show();
					
					Intent intent = new Intent(); // 跳转到登录
					intent.setClass(MyDonutsHome.this, Login.class);
					// Brings an existing Login instance to the front instead of stacking a new
					// one, then this screen closes.
					intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
					startActivity(intent);
					finish();
					break;
			}
		};
	};
	
	@Override
	protected void onCreate(Bundle savedInstanceState){
		super.onCreate(savedInstanceState);
		setContentView(R.layout.mydonuts_home);
		
		IsInternet isInternet = new IsInternet();
		
		if(isInternet.isNetworkAvalible(this)){ // 当网络正常时
			asyncBitmapLoader = new AsyncBitmapLoader(); 
			
			// Views must be bound before initData, which sets text, visibility and listeners on
			// them.
			initFindById(); // 初始化控件
			initData(); // 获取初始数据
			
			// 加载数据
			new AsyncLoaderData().execute(null, null, null);
		}else{
			Toast.makeText(this, "请检查网络连接", Toast.LENGTH_SHORT).show();
			finish();
		}
	}
	
	/**
	 * 获取数据
	 */
	private void initData(){
		// Alpha ranges from 0 to 255, so 100 leaves the background about 39% opaque.
		mLinear.getBackground().setAlpha(100); // 设置背景的透明度
		
		mToken = getIntent().getExtras().getString("token"); // 登录标识
		mUserId = getIntent().getExtras().getString("UserId"); // 用户名ID
		
		mTextCenter.setText("我的甜圈");  // 头部布局的中间标题
		mImageRight.setVisibility(View.GONE); // 不显示右
		
		// Each view gets its own listener; onClick picks the action from the view id.
		mImageLeft.setOnClickListener(new MyDonutsHomeOnClick());  // 返回
		
		mImageTurnover.setOnClickListener(new MyDonutsHomeOnClick());  // 流水
		mImageBankCard.setOnClickListener(new MyDonutsHomeOnClick());  // 银行卡
		mImageVIP.setOnClickListener(new MyDonutsHomeOnClick());  // VIP
		mImageCT.setOnClickListener(new MyDonutsHomeOnClick());  // 填写个人资料
	}
	
	/**
	 * 初始化控件
	 */
	private void initFindById(){
		mLinear = (LinearLayout) findViewById(R.id.MyDonutsHome_Linear);
		
		mImageLeft = (ImageView) findViewById(R.id.example1_left);
		mTextCenter = (TextView) findViewById(R.id.example1_center);
		mImageRight = (ImageView) findViewById(R.id.example1_right);
		
		mTextHomeName = (TextView) findViewById(R.id.MyDonutsHome_Name);
		mTextYe = (TextView) findViewById(R.id.MyDonutsHome_YE);
		mImageLogo = (ImageView) findViewById(R.id.MyDonutsHome_Logo);
		
		mImageTurnover = (ImageView) findViewById(R.id.MyDonutsHome_Turnover);
		mImageBankCard = (ImageView) findViewById(R.id.MyDonutsHome_BankCard);
		mImageVIP = (ImageView) findViewById(R.id.MyDonutsHome_VIP);
		mImageCT = (ImageView) findViewById(R.id.MyDonutsHome_CT);
		
		tipload = findViewById(R.id.pointloading);
	}

	
	/**
	 * 异步加载数据
	 */
	public class AsyncLoaderData extends AsyncTask<String, List<Map<String, Object>>, List<Map<String, Object>>>{

		@Override
		protected List<Map<String, Object>> doInBackground(String... params){
			try{
				String resultjson = HttpUtils.doPost(Config.host + "api/shop/getoneshopinfo", "user_id=" + mUserId, mToken);

				JSONObject jsonobject = new JSONObject(resultjson);

				// 10001 is the only error code checked; any other value is treated as success.
				if(jsonobject.getInt("errorCode") == 10001){ //  出错时.
					Message message = new Message();
					message.what = 2;
					// The error reaches the UI through the handler, because this method runs off
					// the main thread.
					message.obj = jsonobject.getString("errorMessage").toString();
					mHandler.sendMessage(message);
				}else{ // 正常时
					// "data" is read as a string and parsed again as a separate JSON object.
					String s = jsonobject.getString("data");
					JSONObject jsonobject1 = new JSONObject(s);
					
					mUserName = jsonobject1.getString("shop_name").toString(); // 名字
					mShopLogo = jsonobject1.getString("shop_logo").toString(); // 头像
				}
			}catch(JSONException e){
				e.printStackTrace();
			}catch(Exception e){
				e.printStackTrace();
			}

			// Always returns null; the results are passed to onPostExecute through the mUserName
			// and mShopLogo fields.
			return null;
		}

		@Override
		protected void onPostExecute(List<Map<String, Object>> result){ // 数据加载完成后,
			// Runs after every background run, including the error and exception paths, so it
			// shows whatever the fields hold.
			super.onPostExecute(result);
			
			Bitmap bitmap = asyncBitmapLoader.loadBitmap(mImageLogo,
					Config.imghost + mShopLogo, new AsyncBitmapLoader.ImageCallBack(){

						@Override
						public void imageLoad(ImageView imageView, Bitmap bitmap){
							imageView.setImageBitmap(bitmap);
						}
					});

			// A bitmap returned at once is shown directly; otherwise a default header picture is
			// shown and the callback sets the loaded one.
			if(bitmap != null){
				Log.v("MKG", "bitmap != null    header");
				mImageLogo.setImageBitmap(bitmap);
			}else{
				Log.v("MKG", "bitmap == null   header");
				mImageLogo.setImageResource(R.drawable.mydonutshometop);
			}
			
			mTextHomeName.setText(mUserName); // 加载名字
			
			// Hides the loading indicator whatever the outcome of the request.
			tipload.setVisibility(View.GONE); // 隐藏提示框
		}
	}
	
	class MyDonutsHomeOnClick implements View.OnClickListener{
		/**
		 * One Intent per listener instance, so it is reused only for clicks on the same view.
		 */
		Intent intent = new Intent();

		@Override
		public void onClick(View v){
			switch(v.getId()){
				case R.id.example1_left:  // 返回
					finish();
					break;
				// The turnover, bank card and VIP buttons only write a log line.
				case R.id.MyDonutsHome_Turnover: // 流水
					Log.v("HOME", "MyDonutsHome_Turnover");
					break;
				case R.id.MyDonutsHome_BankCard: // 银行卡
					Log.v("HOME", "MyDonutsHome_BankCard");
					break;
				case R.id.MyDonutsHome_VIP: // VIP
					Log.v("HOME", "MyDonutsHome_VIP");
					break;
				case R.id.MyDonutsHome_CT: // 填写
					intent.setClass(MyDonutsHome.this, PersonalData.class);
					startActivity(intent);
					break;
			}
		}

	}
}
