/*
 * Edits an existing shop item: the launching intent supplies its name, description, id and
 * comma-separated image list, shared preferences supply the token and user id, and a background
 * task fetches the item's attribute rows. Loaded rows become collapsible cards filled with the
 * server's value and price, and the add button appends empty cards for new rows. The image string
 * mStrImages drives a ViewPager whose last page is an add tile; a shot or picked photo is
 * uploaded, its returned path is appended, and mHandler rebuilds the pager. Saving joins all rows
 * into one attribute string, sums the quantities and posts everything on a worker thread, whose
 * result comes back through mHandler as a toast and, on success, closes the screen.
 */
package com.cybenex.mySmallShop;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.os.Parcelable;
import android.provider.MediaStore;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.InputFilter;
import android.text.method.DigitsKeyListener;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.cybenex.service.AsyncBitmapLoader;
import com.cybenex.service.Config;
import com.cybenex.service.HttpUpLoadFile;
import com.cybenex.service.HttpUtils;
import com.torrotec.R;
import com.util.DialogHelper;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class MySmallShopWriteShop extends Activity {
	private TextView mTextExampleCenter = null;
	private ImageView mBtnExampleLeft = null, mBtnExampleRight = null;
	private ListView mListSX = null;
	private ScrollView mScroll = null;
	private EditText mEditShopName = null, mEditShopMS = null;
	private TextView mTextImageNum = null;
	private Button mBtnAddModel = null,mBtnAccomplish = null;
	private ViewPager viewPager = null;  
    private List<ImageView> imageViews = null; 
	/**
	 * currentItem is the index of the page in view; the page listener sets it, upload and delete
	 * reset it to 0, and the tap and delete handlers read it to find the add tile and the image to
	 * remove.
	 */
	private int imageResId[] = null, currentItem = 0;
	private TextView mText = null;
	private LinearLayout goodImageN = null;
	private AsyncBitmapLoader asyncBitmapLoader = null;
	/**
	 * mStrImages is the live comma-separated list of image paths sent as the images parameter, and
	 * strImage is its split form, which getImageData reads to build URLs. mStrAddImages and
	 * mStrDelImages collect uploaded and deleted paths, each followed by a comma.
	 */
	private String mStrShopID = null,mStrGoodID = null,mStrImages = null,mStrInitialImages = null,
			mStrAddImages = "",mStrDelImages = "",strImage[] = null,
			mStrGoodsName = null,mStrGoodsPrice = null, mStrGoodsDesc = null;
	private String mToken = null, mStrUserId = null, mStrLongitude = null, mStrLatitude = null;
	private DialogHelper mDH = null;
	private List<Map<String, Object>> mListData = null;
	private Config mConfig = null;
	private LinearLayout mLinearXH = null;
	/**
	 * The plain arrays hold the value, price and quantity fields of rows added on this screen, at
	 * indexes 0 to mIntNumJ-1. The arrays ending in 1 hold the fields of rows loaded from the
	 * server, at the same indexes as mListData.
	 */
	EditText[] mEditXH = new EditText[10], mEditJG = new EditText[10], mEditNum = new EditText[10];
	EditText[] mEditXH1 = new EditText[10], mEditJG1 = new EditText[10], mEditNum1 = new EditText[10];
	/**
	 * mIntNumJ counts rows added on this screen and gives the next free index. accomplishOver
	 * recomputes mIntShopNum as the total quantity over all rows.
	 */
	private int mIntNumJ = 0, mIntShopNum = 0;
	private MyAdapter mMadapter = null;
	/**
	 * A single temp JPEG path shared by camera capture, gallery save and upload, so each new photo
	 * overwrites the last one.
	 */
	private String SD_CARD_TEMP_DIR = Environment.getExternalStorageDirectory()
			+ File.separator + "tmpPhoto3" + ".jpg"; 
 
	private Bitmap bitmap = null;
	/**
	 * Result of validating the added rows; a false value stops the upload.
	 */
	private Boolean mBoolIsOk = true;
	private ProgressDialog progressDialog = null;
	/**
	 * Becomes true only after the attribute rows are loaded and their cards built; until then both
	 * save buttons do nothing.
	 */
	private Boolean mBoolIsOver = false;
	private String mStrJlDel = "";
	
	   @Override
	   protected void onCreate(Bundle savedInstanceState) {
	      super.onCreate(savedInstanceState);
	      setContentView(R.layout.mysmallshop_writeshop);
	      
	      asyncBitmapLoader = new AsyncBitmapLoader();
	      mConfig = new Config();
	      
	      // Order matters: init binds the views that initWrite and the listeners use, initData
	      // sets mStrImages and strImage before initImage reads them, and getV loads the token
	      // before any request is sent.
	      init();
	      initData();
	      initWrite();
	      getV();
	      initImage(mStrImages);
	      // The adapter is set after initImage has filled imageViews, because getCount returns
	      // that list's size.
	      viewPager.setAdapter(new MyAdapter());// 设置填充ViewPager页面的适配器  
	      viewPager.setOnPageChangeListener(new MyPageChangeListener());
	      
	      mBtnAddModel.setOnClickListener(new onClick());
	      mBtnAccomplish.setOnClickListener(new onClick());
	      mBtnExampleLeft.setOnClickListener(new onClick());
	      mBtnExampleRight.setOnClickListener(new onClick());
	      
	      // The attribute request runs off the UI thread; onPostExecute then builds the loaded
	      // cards.
	      new AsyncLoaderData().execute(null,null,null);
	   }
	   private void initWrite(){
		   mTextExampleCenter.setText("编辑商品");
		   mEditShopName.setText(mStrGoodsName);
		   mEditShopMS.setText(mStrGoodsDesc);
	   }
	   /** 
		 * @Description: 保存事件
		 */
		public void accomplishOver() {
			// Each row adds "attr_name:颜色-attr_value:<value>-attr_price:<price>/", loaded rows
			// first and added rows after. For example, value Red with price 12.5 gives
			// "attr_name:颜色-attr_value:Red-attr_price:12.5/".
			String strSX = "";
			mIntShopNum = 0;
			for (int j = 0; j < mListData.size(); j++) {
				strSX = strSX + "attr_name:"+"颜色" + '-' + "attr_value:"+mEditXH1[j].getText().toString() + '-' + "attr_price:"
				+ mEditJG1[j].getText().toString() + '/';
				// Quantity fields on loaded cards start empty, so an empty one counts as 0. The
				// digit-only listener and the 3-character limit keep parsed values between 0 and
				// 999.
				if(mEditNum1[j].getText().toString().equals("")){
					mIntShopNum += 0;
				}else{
					mIntShopNum += Integer.parseInt(mEditNum1[j].getText().toString());
				}
			}
			// Every added row needs all three fields. The first incomplete row shows a toast, ends
			// the loop and blocks the upload. For example, loaded quantities 3 and 4 plus an added
			// 2 give a total of 9.
			for (int i = 0; i < mIntNumJ; i++) {
				if (mEditXH[i].getText().toString().equals("")
						|| mEditJG[i].getText().toString().equals("")
						|| mEditNum[i].getText().toString().equals("")) {
					Toast.makeText(this, "请填写完整", Toast.LENGTH_SHORT).show();
					mBoolIsOk = false;
					break;
				} else {
					strSX = strSX + "attr_name:"+"颜色" + '-'  + "attr_value:"+ mEditXH[i].getText().toString() + '-'
							+ "attr_price:" + mEditJG[i].getText().toString() + '/';
					mIntShopNum += Integer.parseInt(mEditNum[i].getText().toString());
					mBoolIsOk = true;
				}
			}
			if(mBoolIsOk){
				Accomplish(strSX);
			}
		}

		/**
		 * @Description: 编辑商品
		 * @param strSX
		 */
		public void Accomplish(String strSX) {
			// A final copy is made so the worker thread below can read the attribute string.
			final String Sx = strSX;
			String StrImage = "";
			// Splitting on commas and joining again drops the trailing comma, because String.split
			// discards trailing empty pieces. For example, "a.jpg,b.jpg," becomes "a.jpg,b.jpg".
			String[] s = mStrImages.split(",");
			for (int i = 0;i<s.length;i++){
				if(i == s.length-1){
					StrImage = StrImage + s[i];
				}else{
					StrImage = StrImage + s[i] + ",";
				}
			}
			mStrImages = StrImage;
			// goods_price comes from the first loaded row, else from the first added one.
			final EditText price = mListData.size() > 0 ? mEditJG1[0] : mEditJG[0];
			// The dialog is shown before the thread starts; mHandler dismisses it for what 1 and
			// what 3.
			progressDialog = ProgressDialog.show(MySmallShopWriteShop.this, "",
				"正在上传...");
			// The request runs on a worker thread, and its outcome reaches the UI only as messages
			// to mHandler.
			new Thread() {
				@Override
				public void run() {
					Config mConfig = new Config();
					HttpUtils mHttpUtils = new HttpUtils();
					// A total quantity of zero, for example when every quantity field is empty, is
					// sent as 10.
					if(mIntShopNum == 0){
						mIntShopNum = 10;
					}
					String resultjson = null;
					try {
						// Typed text is URL-encoded into the body; with no row at all the price is
						// empty.
						resultjson = mHttpUtils.mDoPost(mConfig.host
								+ "api/goods/goodsinfo", "user_id=" + mStrUserId
								+ "&goods_name=" + URLEncoder.encode(mEditShopName.getText().toString(), "UTF-8")
								+ "&goods_desc=" + URLEncoder.encode(mEditShopMS.getText().toString(), "UTF-8")
								+ "&goods_price=" + (price == null ? "" : price.getText().toString())
								+ "&goods_number=" + mIntShopNum + "&attrs=" + URLEncoder.encode(Sx, "UTF-8")
								+ "&images=" + mStrImages
								+ "&goods_id=" + mStrGoodID, mToken);
						JSONObject jsonobject = new JSONObject(resultjson);
						// Code 200 sends what 1 (toast, dismiss, finish); any other code, or an
						// exception, sends what 3.
						if (jsonobject.getInt("errorCode") == 200) {
							Message message = new Message();
							message.what = 1;
							message.obj = jsonobject.getString("errorMessage")
									.toString();
							mHandler.sendMessage(message);
						}else {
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
			}.start();
		}
	   /**
	    * Binds the layout's views to fields; it must run before any method here touches them.
	    */
	   private void init(){
		   mTextExampleCenter = (TextView)findViewById(R.id.example_center);
		   mBtnExampleLeft = (ImageView)findViewById(R.id.example_left);
		   mBtnExampleRight = (ImageView)findViewById(R.id.example_right);
		   mBtnAddModel = (Button) findViewById(R.id.WriteShop_addmodel);
		   mBtnAccomplish = (Button) findViewById(R.id.WriteShop_accomplish);
		   mListSX = (ListView)findViewById(R.id.WriteShop_listview);
		   mEditShopName = (EditText)findViewById(R.id.WriteShop_Name);
		   mEditShopMS = (EditText)findViewById(R.id.WriteShop_MS);
		   viewPager = (ViewPager) findViewById(R.id.WriteSho_vp);
		   mLinearXH = (LinearLayout)findViewById(R.id.WriteShop_SX);
		   mScroll = (ScrollView)findViewById(R.id.WriteShop_Scroll); 
	   }
	   /**
		 * @Description: 添加、增加型号和商品
		 * @param mIntNumJ
		 */
		private void AddXHSX(final int mIntNumJ) {
			//主布局
			LinearLayout mLayout = new LinearLayout(this);
			// Builds one empty card with value, price and quantity fields and stores them at the
			// given index of the added-row arrays, where accomplishOver reads them. The parameter
			// hides the field of the same name, and the caller enforces the row limit.
			LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT,LayoutParams.WRAP_CONTENT);
			mLayout.setBackgroundColor(Color.parseColor("#ffffff"));  
			mLayout.setBackgroundResource(R.drawable.boder);
			params.setMargins(0, 20, 0, 0);
			mLayout.setLayoutParams(params);
			mLayout.setOrientation(LinearLayout.VERTICAL);
			
			//添加型号
			LinearLayout mLayout_mTextXx = new LinearLayout(this);
				TextView mTextXx = new TextView(this);
				mTextXx.setText("商品型号");
				mTextXx.setTextColor(Color.parseColor("#000000"));
				mTextXx.setPadding(20, 10, 0, 10);
				mLayout_mTextXx.addView(mTextXx);
			mLayout_mTextXx.setBackgroundColor(Color.parseColor("#bed742"));  
			mLayout.addView(mLayout_mTextXx);
			//型号
			LinearLayout mLayout_xinghao = new LinearLayout(this);
			mLayout_xinghao.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT,
					LayoutParams.WRAP_CONTENT));
			mLayout_xinghao.setPadding(20, 20, 20, 20);
			mLayout_xinghao.setOrientation(LinearLayout.HORIZONTAL);
				TextView mTextXingHao = new TextView(this);
				mTextXingHao.setText("型号");
				mTextXingHao.setTextColor(Color.parseColor("#ffffcc"));
				mTextXingHao.setLayoutParams(new LayoutParams(0,LayoutParams.WRAP_CONTENT,1));
				mLayout_xinghao.addView(mTextXingHao);
				mEditXH[mIntNumJ] = new EditText(this);
				mEditXH[mIntNumJ].setHint("颜色，尺码等等");
				mEditXH[mIntNumJ].setId(mIntNumJ);
				// The value text is limited to 10 characters.
				mEditXH[mIntNumJ].setFilters(new InputFilter[] { new InputFilter.LengthFilter(10) });
				mEditXH[mIntNumJ].setLayoutParams(new LayoutParams(0,LayoutParams.WRAP_CONTENT,3));
				mLayout_xinghao.addView(mEditXH[mIntNumJ]);
			mLayout.addView(mLayout_xinghao);
			//价格
			LinearLayout mLayout_JG = new LinearLayout(this);
			mLayout_JG.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT,
					LayoutParams.WRAP_CONTENT));
			mLayout_JG.setPadding(20, 20, 20, 20);
			mLayout_JG.setOrientation(LinearLayout.HORIZONTAL);
				TextView mTextJG = new TextView(this);
				mTextJG.setText("价格");
				mTextJG.setTextColor(Color.parseColor("#000000"));
				mTextJG.setLayoutParams(new LayoutParams(0,LayoutParams.WRAP_CONTENT,1));
				mLayout_JG.addView(mTextJG);
				mEditJG[mIntNumJ] = new EditText(this);
				mEditJG[mIntNumJ].setLayoutParams(new LayoutParams(0,LayoutParams.WRAP_CONTENT,3));
				// DigitsKeyListener(false, true) allows unsigned digits and a decimal point. The
				// quantity field below uses (false, false), which allows whole digits only, and
				// its 3-character limit caps it at 999.
				mEditJG[mIntNumJ].setKeyListener(new DigitsKeyListener(false,true));// 设置输入数字
				mEditJG[mIntNumJ].setId(mIntNumJ);
				mEditJG[mIntNumJ].setFilters(new InputFilter[] { new InputFilter.LengthFilter(10) });
				mLayout_JG.addView(mEditJG[mIntNumJ]);
			mLayout.addView(mLayout_JG);
			//数量
			LinearLayout mLayout_Num = new LinearLayout(this);
			mLayout_Num.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT,
					LayoutParams.WRAP_CONTENT));
			mLayout_Num.setPadding(20, 20, 20, 20);
			mLayout_Num.setOrientation(LinearLayout.HORIZONTAL);
				TextView mTextNum = new TextView(this);
				mTextNum.setText("数量");
				mTextNum.setTextColor(Color.parseColor("#000000"));
				mTextNum.setLayoutParams(new LayoutParams(0,LayoutParams.WRAP_CONTENT,1));
				mLayout_Num.addView(mTextNum);
				mEditNum[mIntNumJ] = new EditText(this);
				mEditNum[mIntNumJ].setLayoutParams(new LayoutParams(0,LayoutParams.WRAP_CONTENT,3));
				mEditNum[mIntNumJ].setKeyListener(new DigitsKeyListener(false,false));// 设置输入整数
				mEditNum[mIntNumJ].setId(mIntNumJ);
				mEditNum[mIntNumJ].setFilters(new InputFilter[] { new InputFilter.LengthFilter(3) });
				mLayout_Num.addView(mEditNum[mIntNumJ]);
			mLayout.addView(mLayout_Num);
			
			// Cards are appended to mLinearXH in the order they are added, after any loaded cards.
			mLinearXH.addView(mLayout);
		}
		//初始化
		private void initData() {
			// The launching intent must carry these extras; the images extra must be non-null,
			// because it is split right away.
			mStrGoodsName = getIntent().getExtras().getString("goods_name");
			mStrGoodsPrice = getIntent().getExtras().getString("goods_price");
			mStrGoodsDesc = getIntent().getExtras().getString("goods_desc");
			mStrShopID = getIntent().getExtras().getString("shop_id");
			mStrGoodID = getIntent().getExtras().getString("goods_id");
			mStrImages = getIntent().getExtras().getString("images");
			mStrInitialImages = mStrImages;
			// For example, "a.jpg,b.jpg" gives two entries, which getImageData turns into image
			// URLs.
			strImage = mStrImages.split(",");
		}
		/** 
		  * @Description:通过sharePreference保存中的数据
		  */
		private void getV(){
			// Missing keys default to empty strings, which are then sent as they are.
			SharedPreferences preference = getSharedPreferences("userBasicMessage", MODE_PRIVATE); 
			mToken = preference.getString("token", "");
			mStrUserId = preference.getString("userID", "");
			mStrLongitude = preference.getString("Longitude", "");
			mStrLatitude = preference.getString("Latitude", "");
		}
		//初始化商品属性
		private void InitSXData(){
			// Runs on the AsyncTask's background thread and replaces mListData with a new list, so
			// the UI thread's onPostExecute sees only rows from this request.
			mListData = new ArrayList<Map<String, Object>>();
			Config mConfig = new Config();
			HttpUtils mHttpUtils = new HttpUtils();
			try {
				String resultjson = mHttpUtils.doPost(
						mConfig.host + "api/goods/GetGoodsAttrs", "goods_id="
								+ mStrGoodID, mToken);
				JSONObject jsonobject = new JSONObject(resultjson);
				// Each element of the data array becomes a map with five string keys. A code other
				// than 200 sends what 3 with the server message. An exception is only printed,
				// leaving the list empty or holding just the rows parsed before the failure.
				if (jsonobject.getInt("errorCode") == 200) {
					JSONArray jifenarray = new JSONArray(
							jsonobject.getString("data"));
					int num = jifenarray.length();
					if (num > 0 && jifenarray.length() > 0) {
						for (int i = 0; i < num; i++) {
							JSONObject obj = jifenarray.getJSONObject(i);
							Map<String, Object> map = new HashMap<String, Object>();
							map.put("attr_id", obj.getString("attr_id"));
							map.put("attr_value", obj.getString("attr_value"));
							map.put("attr_price", obj.getString("attr_price"));
							map.put("attr_name", obj.getString("attr_name"));
							map.put("goods_id", obj.getString("goods_id"));
							mListData.add(map);
						}
					}
				}else {
					Message message = new Message();
					message.what = 3;
					message.obj = jsonobject.getString("errorMessage")
							.toString();
					mHandler.sendMessage(message);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		  /*** 
	     * 初始化viewpager的图片组件。 
	     */  
	    private void initImage(String s) {
	    	imageResId = new int[] { R.drawable.kafei,R.drawable.kafei, R.drawable.kafei, R.drawable.kafei,
	    			R.drawable.kafei };
	    	// A new list is made on each call, so rebuilding after an upload or delete discards
	    	// the old page views.
	    	imageViews = new ArrayList<ImageView>();
	    	mText = (TextView)findViewById(R.id.WriteSho_imageNum);
	    	int num = 0;
			// The counter includes the add tile. For example, "a.jpg,b.jpg" shows "1/3", and an
			// empty list shows "1/1".
			if(!s.equals("")){
				num = s.split(",").length;
				mText.setText("1/"  + (s.split(",").length + 1) );
				mStrImages = s;
				Log.v("MKG","mStrImages = " + mStrImages);
			}else{
				mText.setText("1/1"  );
				mStrImages = s;
				Log.v("MKG","mStrImages = " + mStrImages);
			}
			// The loop runs num+1 times: indexes 0 to num-1 become image pages and index num the
			// add tile. For example, two images make three pages. strImage must match s before
			// this call, because getImageData reads it.
			for (int i = 0; i <= num; i++) {
				getImageData(goodImageN, i, num);
			}
	    }
		
		/**
		 * @Description: 添加型号
		 * @param mIntNumJ
		 */
		@SuppressLint("NewApi")
		private void AddXHSX1(final int mIntNumJ) {
			//主布局
			LinearLayout mLayout = new LinearLayout(this);
			// Builds the card for loaded row mIntNumJ: a header that stays visible and a body,
			// mLayoutXJS, holding the fields. The index must be below mListData.size(), because
			// value and price are read from that row.
			LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT,LayoutParams.WRAP_CONTENT);
			mLayout.setBackgroundColor(Color.parseColor("#ffffff"));  
			mLayout.setBackgroundResource(R.drawable.boder); 
			mLayout.setLayoutParams(params);
			mLayout.setOrientation(LinearLayout.VERTICAL);
			//掩盖布局
			final LinearLayout mLayoutXJS = new LinearLayout(this);
			LayoutParams params1 = new LayoutParams(LayoutParams.MATCH_PARENT,LayoutParams.WRAP_CONTENT);
			mLayout.setBackgroundColor(Color.parseColor("#ffffff")); 
			mLayoutXJS.setLayoutParams(params);
			mLayoutXJS.setOrientation(LinearLayout.VERTICAL);
			
			//添加型号
			LinearLayout mLayout_mTextXx = new LinearLayout(this);
				TextView mTextXx = new TextView(this);
				mTextXx.setText("商品型号");
				mTextXx.setTextColor(Color.parseColor("#ffffcc"));
				mTextXx.setPadding(20, 15, 0, 15);
				mLayout_mTextXx.addView(mTextXx);
			mLayout_mTextXx.setBackgroundColor(Color.parseColor("#bed742")); 
			mLayout.addView(mLayout_mTextXx);
			//型号
			LinearLayout mLayout_xinghao = new LinearLayout(this);
			mLayout_xinghao.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT,
					LayoutParams.WRAP_CONTENT));
			mLayout_xinghao.setPadding(20, 20, 20, 20);
			mLayout_xinghao.setOrientation(LinearLayout.HORIZONTAL);
				TextView mTextXingHao = new TextView(this);
				mTextXingHao.setText("型号");
				mTextXingHao.setTextColor(Color.parseColor("#000000"));
				mTextXingHao.setLayoutParams(new LayoutParams(0,LayoutParams.WRAP_CONTENT,1));
				mLayout_xinghao.addView(mTextXingHao);
				mEditXH1[mIntNumJ] = new EditText(this);
				mEditXH1[mIntNumJ].setText(mListData.get(mIntNumJ).get("attr_value").toString());
				mEditXH1[mIntNumJ].setId(mIntNumJ);
				mEditXH1[mIntNumJ].setFilters(new InputFilter[] { new InputFilter.LengthFilter(10) });
				mEditXH1[mIntNumJ].setLayoutParams(new LayoutParams(0,LayoutParams.WRAP_CONTENT,3));
				mLayout_xinghao.addView(mEditXH1[mIntNumJ]);
			mLayoutXJS.addView(mLayout_xinghao);
			//价格
			LinearLayout mLayout_JG = new LinearLayout(this);
			mLayout_JG.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT,
					LayoutParams.WRAP_CONTENT));
			mLayout_JG.setPadding(20, 20, 20, 20);
			mLayout_JG.setOrientation(LinearLayout.HORIZONTAL);
				TextView mTextJG = new TextView(this);
				mTextJG.setText("价格");
				mTextJG.setTextColor(Color.parseColor("#000000"));
				mTextJG.setLayoutParams(new LayoutParams(0,LayoutParams.WRAP_CONTENT,1));
				mLayout_JG.addView(mTextJG);
				mEditJG1[mIntNumJ] = new EditText(this);
				mEditJG1[mIntNumJ].setLayoutParams(new LayoutParams(0,LayoutParams.WRAP_CONTENT,3));
				mEditJG1[mIntNumJ].setKeyListener(new DigitsKeyListener(false,true));// 设置输入数字
				mEditJG1[mIntNumJ].setId(mIntNumJ);
				mEditJG1[mIntNumJ].setFilters(new InputFilter[] { new InputFilter.LengthFilter(10) });
				// The price is prefilled from the loaded row, while the quantity below starts
				// empty, which accomplishOver counts as 0.
				mEditJG1[mIntNumJ].setText(mListData.get(mIntNumJ).get("attr_price").toString());
				mLayout_JG.addView(mEditJG1[mIntNumJ]);
			mLayoutXJS.addView(mLayout_JG);
			//数量
			LinearLayout mLayout_Num = new LinearLayout(this);
			mLayout_Num.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT,
					LayoutParams.WRAP_CONTENT));
			mLayout_Num.setPadding(20, 20, 20, 20);
			mLayout_Num.setOrientation(LinearLayout.HORIZONTAL);
				TextView mTextNum = new TextView(this);
				mTextNum.setText("数量");
				mTextNum.setTextColor(Color.parseColor("#000000"));
				mTextNum.setLayoutParams(new LayoutParams(0,LayoutParams.WRAP_CONTENT,1));
				mLayout_Num.addView(mTextNum);
				mEditNum1[mIntNumJ] = new EditText(this);
				mEditNum1[mIntNumJ].setLayoutParams(new LayoutParams(0,LayoutParams.WRAP_CONTENT,3));
				mEditNum1[mIntNumJ].setKeyListener(new DigitsKeyListener(false,false));// 设置输入整数
				mEditNum1[mIntNumJ].setId(mIntNumJ);
				mEditNum1[mIntNumJ].setFilters(new InputFilter[] { new InputFilter.LengthFilter(3) });
				mLayout_Num.addView(mEditNum1[mIntNumJ]);
			mLayoutXJS.addView(mLayout_Num);
			
			// Tapping the card toggles the body between GONE and VISIBLE. The body starts visible,
			// since no visibility is set before this.
			mLayout.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					//按钮回掩盖属性
					if(mLayoutXJS.getVisibility() == LinearLayout.GONE){
						mLayoutXJS.setVisibility(LinearLayout.VISIBLE);
					}else{
						mLayoutXJS.setVisibility(LinearLayout.GONE);
					}
				}
			});
			
			mLayout.addView(mLayoutXJS);
			mLinearXH.addView(mLayout);
		}
		
		/**
		 * Builds one 300x300 page: the add tile when i equals length, otherwise the image at
		 * strImage[i].
		 */
		private void getImageData(LinearLayout goodImageN, int i, int length){  
			ImageView imageViewN = new ImageView(this);  
			imageViewN.setPadding(0, 10, 0, 5);
			imageViewN.setLayoutParams(new ViewGroup.LayoutParams(300, 300));  
			
			if(length == i){
				imageViewN.setImageResource(R.drawable.jiahao);
			}else {
				// The URL is Config.imghost followed by the stored path. When loadBitmap returns
				// null, a placeholder drawable is shown, and the callback sets the bitmap on the
				// view when it is invoked.
				Bitmap bitmap = asyncBitmapLoader.loadBitmap(imageViewN, Config.imghost  
						+ strImage[i] , new AsyncBitmapLoader.ImageCallBack() {  
					
					@Override  
					public void imageLoad(ImageView imageViewN, Bitmap bitmap) {  
						imageViewN.setImageBitmap(bitmap);  
					}  
				});  
				if (bitmap == null) {
					Log.v("MKG", "bitmap == null");
					imageViewN.setImageResource(R.drawable.homewelcome1); 
				} else {  
					Log.v("MKG", "bitmap != null");
					imageViewN.setImageBitmap(bitmap);  
				}  
			}
			// Pages are appended in order, so a pager position equals the index into strImage.
			imageViews.add(imageViewN); 
		}
		/**
		 * @Description: 加载图片详细
		 */
		private void getImage(){
			// Choice 0 starts the camera with request code 1 and the temp file as output; any
			// other choice opens the gallery with request code 2. onActivityResult tells the two
			// apart by these codes.
			final String[] items = { "相机拍摄", "手机相册"};
			AlertDialog.Builder dialog = new AlertDialog.Builder(this);
			dialog.setTitle("设置").setItems(items,
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							if (which == 0) {
								// 打开相机
								Intent intent = new Intent(
										MediaStore.ACTION_IMAGE_CAPTURE);
								// 拍摄结果保存到临时文件
								intent.putExtra(MediaStore.EXTRA_OUTPUT,
										Uri.fromFile(new File(SD_CARD_TEMP_DIR)));
								startActivityForResult(intent, 1);

							} else {
								doPickPhotoFromGallery();
							}
						}
					}).show();
		}
		/**
		 * @Description: 加载图片
		 */
		
	    protected void doPickPhotoFromGallery() {
			try {
				// Launch picker to choose photo for selected contact
				final Intent intent = getPhotoPickIntent();
				// When no app can handle the intent, a toast is shown instead.
				startActivityForResult(intent, 2);
			} catch (ActivityNotFoundException e) {
				Toast.makeText(this, "未能找到照片", Toast.LENGTH_LONG).show();
			}
		}
		
		/**
		 * Asks the picker for a 300x300 crop returned as a bitmap in the "data" extra instead of
		 * as a file.
		 */
		public Intent getPhotoPickIntent() {
			Intent intent = new Intent(Intent.ACTION_GET_CONTENT, null);
			intent.setType("image/*");
			// crop为true是设置在开启的图片剪取应用的Activity中可以对剪取的大小进行控制
			intent.putExtra("crop", "true");
			intent.putExtra("outputX", 300);// X方向上的大小
			intent.putExtra("outputY", 300);// Y方向的大小
			intent.putExtra("return-data", true);// return-data=true传递的为缩略图，小文件
			return intent;
		}

		@Override
		protected void onActivityResult(int requestCode, int resultCode, Intent data) {
			super.onActivityResult(requestCode, resultCode, data);
			// For the camera, the temp file is decoded at 1/8 scale, so a 4000x3000 photo decodes
			// to 500x375. The upload still sends the file itself, not this bitmap.
			if (requestCode == 1) {
				if (resultCode == RESULT_OK) {
					BitmapFactory.Options bitmapOptions = new BitmapFactory.Options();
					// 操作大图片导致内存溢出，设置采样比例（防止内存溢出，节约内存）
					bitmapOptions.inSampleSize = 8;
					File file = new File(SD_CARD_TEMP_DIR);
					if (file.exists()) {// 若该文件存在
						Bitmap cameraBitmap = BitmapFactory.decodeFile(
								SD_CARD_TEMP_DIR, bitmapOptions);
						bitmap = cameraBitmap;
						uploadshopphoto();
					}
				}
			} else if (requestCode == 2) {
				if (resultCode == RESULT_OK) {
					// The gallery bitmap is written to the temp path as an 80-quality JPEG,
					// because uploadshopphoto always sends that path. With no bitmap in the
					// result, nothing is uploaded.
					Bitmap photo = data.getParcelableExtra("data");
					bitmap = photo;
					if(bitmap != null){
						File myCaptureFile = new File(SD_CARD_TEMP_DIR);
						BufferedOutputStream bos;
						try {
							bos = new BufferedOutputStream(new FileOutputStream(
							myCaptureFile));
							bitmap.compress(Bitmap.CompressFormat.JPEG, 80, bos);
							bos.flush();
							bos.close();
							// Only a photo that was written is uploaded.
							uploadshopphoto();
						} catch (FileNotFoundException e) {
							e.printStackTrace();
						} catch (IOException e) {
							e.printStackTrace();
						}catch (Exception e1){
							e1.printStackTrace();
						}
					}
				}
			}
		}
		//提交图片信息
		private void uploadshopphoto(){
			// Posts the temp file on a worker thread. With code 200 it reads data.src as the
			// stored path; otherwise it sends what 3. Exceptions are only printed, so a failed
			// upload shows nothing.
			new Thread() {
				@Override
				public void run() {
					Config mConfig = new Config();
					HttpUpLoadFile ht = new HttpUpLoadFile();
					try {
						String resultjson = ht.post(SD_CARD_TEMP_DIR, mConfig.host
								+ "api/goods/UploadGoodsImg", mToken);
						JSONObject jsonobject = new JSONObject(resultjson);
						if (jsonobject.getInt("errorCode") == 200) {
							String str = jsonobject.getString("data").toString();
							JSONObject jsonobject1 = new JSONObject(str);
							String strSU = jsonobject1.getString("src");
							mStrAddImages = mStrAddImages + strSU + ",";
							// The new path is appended with commas around it, and the list is then
							// rebuilt without empty pieces. For example, "a.jpg" plus ",b.jpg,"
							// gives "a.jpg,b.jpg,", and an empty list gives "b.jpg,".
							mStrImages = mStrImages + "," + strSU + ",";
							String str1 = "";
							for(int i = 0;i<mStrImages.split(",").length;i++){
								if(!mStrImages.split(",")[i].equals("")){
									str1 = str1 + mStrImages.split(",")[i] + ",";
								}
							}
							mStrImages = str1;
							currentItem = 0;
							Log.v("MKG","mStrImages = " + mStrImages);
							Message message = new Message();
							message.what = 4;
							message.obj = jsonobject1.getString("msg")
									.toString();
							// what 4 rebuilds the pager on the UI thread from the mStrImages
							// written above on this worker thread.
							mHandler.sendMessage(message);
						}else {
							Message message = new Message();
							message.what = 3;
							message.obj = jsonobject.getString("errorMessage")
									.toString();
							mHandler.sendMessage(message);
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}.start();
		}
		/**
		 * 初始化商品属性
		 */
		public class AsyncLoaderData extends
				AsyncTask<String, List<Map<String, Object>>, List<Map<String, Object>>> {
			@Override
			protected List<Map<String, Object>> doInBackground(String... params) {
				InitSXData();
				return null;
			}

			@Override
			protected void onPostExecute(List<Map<String, Object>> result) {
				super.onPostExecute(result);
				// One collapsible card is built on the UI thread for each loaded row. The flag is
				// set only after all of them exist, which enables saving.
				for (int i = 0; i < mListData.size(); i++) {
					AddXHSX1(i);
				}
				mBoolIsOver = true;
			}
		}
		 /***ViewPager滑动切换监听 */  
	    private class MyPageChangeListener implements ViewPager.OnPageChangeListener {  
	        private int oldPosition = 0;  
	  
	        public void onPageSelected(int position) {  
	        	// Keeps currentItem in step with the visible page. The counter's total comes from
	        	// imageViews.size(), which includes the add tile.
	        	currentItem = position;  
	            oldPosition = position;  
	            mText.setText((position+1) + "/" + imageViews.size());
	        }  
	  
	        public void onPageScrolled(int arg0, float arg1, int arg2) {  
	        }  
	  
	        public void onPageScrollStateChanged(int arg0) {  
	        }  
	    }  
	    /**
		 * 
		 * 滑动适配器 
		 *  
		 */  
	    private class MyAdapter extends PagerAdapter { 
	    	
	        @Override  
	        public int getCount() {  
	        	// The page count is the number of prebuilt views, add tile included.
	        	return imageViews.size();  
	          
	        }  
	  
	        @Override  
	        public Object instantiateItem(View container, int position) {  
	            ((ViewPager) container).addView(imageViews.get(position));  
	            // Returns a prebuilt view from imageViews instead of creating one; destroyItem
	            // detaches it again.
	            return imageViews.get(position);  
	        }  
	        @Override  
	        public void destroyItem(View container, int position, Object object) {  
	            ((ViewPager) container).removeView((View) object);  
	        }  
	          
	        @Override  
	        public void finishUpdate(View container) {  
	        }  
	  
	        @Override  
	        public void restoreState(Parcelable state, ClassLoader loader) {  
	        }  
	  
	        @Override  
	        public Parcelable saveState() {  
	            // Returns null, so the pager keeps no state across recreation.
	            return null;  
	        }  
	          
	        @Override  
	        public void startUpdate(View container) {  
	        }  
	          
	        @Override  
	        public boolean isViewFromObject(View view, Object object) {  
	        	// Besides matching the page to its object, this call attaches the long-press and
	        	// tap listeners to the view it is given, replacing any set before.
	        	int num = 0;
	        	if(!mStrImages.equals("")){
	        		num = mStrImages.split(",").length;
	        	}
	        	// With no images there is nothing to delete, so no long-press handler is attached.
	        	if(num == 0){
	        		
	        	}else{
	        		view.setOnLongClickListener(new View.OnLongClickListener() {
						
						@Override
						public boolean onLongClick(View v) {
							DialogHelper.EnsureAndCancelDialog("是否删除此图片", MySmallShopWriteShop.this, "确认删除？",
									new DialogInterface.OnClickListener() {
										@Override
										public void onClick(DialogInterface dialog,
												int which) {
											// The list is rebuilt without the entry at
											// currentItem, and that entry is added to
											// mStrDelImages. For example, [a,b,c] with currentItem
											// 1 gives s "a,c," and adds "b,". A long press on the
											// add tile matches no index, so nothing is removed.
											String s = "";
											for (int i = 0; i < strImage.length; i++) {
												if (i != currentItem) {
													s = s + strImage[i] + ",";
												}else{
													mStrDelImages = mStrDelImages + strImage[i] + ",";
												}
											}
											strImage = s.split(",");
											// When the last image is removed, strImage becomes
											// null; initImage("") then builds only the add tile
											// and never reads it.
											if(s.equals("")){
												strImage = null;
											}
											// initImage also stores s into mStrImages. A new
											// adapter is then needed because imageViews has been
											// replaced.
											initImage(s);
											currentItem = 0;
											viewPager.setAdapter(new MyAdapter());// 设置填充ViewPager页面的适配器  
									        viewPager.setOnPageChangeListener(new MyPageChangeListener());
										}
									}, null);
							
							return false;
						}
					});
	        	}
	            view.setOnClickListener(new View.OnClickListener() {  
	                @Override  
	                public void onClick(View v) { 
	                	Log.v("MKG", currentItem + "");
	                	Log.v("MKG", mStrImages.split(",").length + "");
	                	// The add tile sits at the index equal to the number of images, so only a
	                	// tap on it opens the picker. The limit check lets the picker open only
	                	// while fewer than five images exist, so the list stops at five. An empty
	                	// mStrImages splits into one empty piece, so there the add tile is index 0
	                	// while the length is 1; the check below covers that case.
	                	if(currentItem == mStrImages.split(",").length){
	                		if(mStrImages.split(",").length>=5){
	                			Toast.makeText(MySmallShopWriteShop.this, "已上传最大值", Toast.LENGTH_SHORT).show();
	                		}else{
	                			getImage();
	                		}
	                	}
	                	if(mStrImages.equals("")){
	                		getImage();
	                	}
	                }  
	            }); 
	            return view == object;  
	        }  
	    }  
	    /**
		 * @ClassName: onClick
		 * @Description: 点击事件
		 */
		private class onClick implements View.OnClickListener {

			@Override
			public void onClick(View v) {
				switch (v.getId()) {
				case R.id.WriteShop_addmodel:
					// Added plus loaded rows stay under 6, so six rows at most; for example, with
					// 2 loaded rows, 4 can be added.
					if (mIntNumJ+mListData.size() < 6) {
						AddXHSX(mIntNumJ);
						mIntNumJ++;
					} else {
						Toast.makeText(MySmallShopWriteShop.this, "不能再增加商品型号", Toast.LENGTH_SHORT).show();
					}
					break;
				case R.id.WriteShop_accomplish:
					// Saving waits for the attribute load, because accomplishOver reads mListData
					// and the loaded fields. An empty image list blocks saving.
					if(mBoolIsOver){
						if (mStrImages.equals("")) {
							Toast.makeText(MySmallShopWriteShop.this, "请完善小店信息", Toast.LENGTH_SHORT).show();
						} else {
							accomplishOver();
						}
					}
					break;
				case R.id.example_left:
					finish();
					break;
				// The right header button saves exactly as the save button does.
				case R.id.example_right:
					if(mBoolIsOver){
						if (mStrImages.equals("")) {
							Toast.makeText(MySmallShopWriteShop.this, "请完善小店信息", Toast.LENGTH_SHORT).show();
						} else {
							accomplishOver();
						}
					}
					break;
				default:
					break;
				}
			}
		}
		@SuppressLint("HandlerLeak")
		Handler mHandler = new Handler() {
			@SuppressLint("ShowToast")
			@Override
			public void handleMessage(Message msg) {
				// what 1 means a saved item, what 3 an error message, and what 4 an uploaded
				// image; obj carries the text to show.
				switch (msg.what) {
				case 1:
					Toast.makeText(getApplicationContext(), msg.obj.toString(),
						Toast.LENGTH_LONG).show();
					// The screen closes only when the upload dialog exists, which Accomplish
					// ensures before sending what 1.
					if (progressDialog != null) {
						progressDialog.dismiss();
						finish();
					}
					break;
				case 3:
					if (progressDialog != null) {
						progressDialog.dismiss();
					}
					Toast.makeText(getApplicationContext(), msg.obj.toString(),
						Toast.LENGTH_LONG).show();
					break;
				case 4:
					Toast.makeText(getApplicationContext(), msg.obj.toString(),
							Toast.LENGTH_LONG).show();
					// strImage is refreshed before initImage, because getImageData reads it to
					// build each page.
					strImage = mStrImages.split(",");
					Log.v("MKG",strImage.length + "");
					initImage(mStrImages);
					viewPager.setAdapter(new MyAdapter());// 设置填充ViewPager页面的适配器  
			        viewPager.setOnPageChangeListener(new MyPageChangeListener());
					break;
				default:
					break;
				}
			}
		};
		// 切换到当前图片
		private Handler handler = new Handler() {
			public void handleMessage(Message msg) {
				// Moves the pager to currentItem on any message it receives.
				viewPager.setCurrentItem(currentItem);
			}

		};
		/**
		 * Groups one row's three fields and two layouts; it holds no behavior.
		 */
		class WriteShopItem {
			private EditText mEditXH = null, mEditJG = null	, mEditNum = null;
			private LinearLayout mLinearIn = null, mLinearGone = null;
		}
}
