/*
 * Runs a screen for adding a goods item: the user uploads photos, adds model rows (model, price,
 * quantity), then submits the item. Each photo, whether from the camera or the gallery, ends up in
 * one temporary JPEG, which a background thread uploads. The returned URL is appended to
 * ImageString, and the outer mHandler then rebuilds the image pager on the main thread. Model rows
 * are built at run time, and their edits are kept in three parallel arrays indexed by row.
 * Submitting builds an attribute string and posts the goods on a thread; the click listener's own
 * handler then opens MySmallShopAddShopEnd with the item's data as extras.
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
import android.widget.TextView;
import android.widget.Toast;

import com.cybenex.service.AsyncBitmapLoader;
import com.cybenex.service.Config;
import com.cybenex.service.HttpUpLoadFile;
import com.cybenex.service.HttpUtils;
import com.torrotec.R;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class MySmallShopAddShop extends Activity{
	
	private TextView mTextExampleCenter = null;//布局文字
	private ImageView mBtnExampleLeft = null;//左边按钮
	private ImageView mBtnExampleRight = null;//右边按钮
	private Button mBtnOver = null;//完成按钮
	private ViewPager viewPager = null;//图片滑动按钮
	private LinearLayout mLayoutSX = null;//型号属性
	private Button mBtnAddXH = null;//增加型号按钮
	private AsyncBitmapLoader asyncBitmapLoader = null;//创建一个异步的ImageView读网络图片的对象
	private Integer mIntAdd = 0;
	private String mToken = null;//存放校验的字符串
	private String mStrUserId = null;//用户的id
	/**
	 * Holds both the number of model rows added so far and the array index the next row will use;
	 * Over reads only indices below it.
	 */
	private int mIntNumJ = 0;//型号的数量
	/**
	 * Total stock, summed from the quantity of every complete row; Over resets it before each
	 * submit.
	 */
	private int mIntShopNum = 0;//库存数量
	
	/**
	 * Parallel arrays: row i's model, price and quantity edits sit at index i in each. Only slots
	 * below mIntNumJ are ever filled.
	 */
	EditText[] mEditXH = new EditText[10];
	EditText[] mEditJG = new EditText[10];
	EditText[] mEditNum = new EditText[10];
	
	/**
	 * Assigned on the submit thread in Over.
	 */
	private Config c = null;
	
	private List<ImageView> imageViews = null;//存放滑动显示的图片视图
	private int [] imageResId = null;//存放图片资源的数组
	/**
	 * Index of the page on screen, kept by MyPageChangeListener; the page click handler compares
	 * it with strImage.length to tell when the trailing "add" page is showing.
	 */
	private int currentItem = 0;//默认当前显示的是第一张页面
	private TextView mText = null;//文字
	private LinearLayout goodImageN = null;//定义商品下一页滑动的图片
	/**
	 * Stays null until the first upload succeeds; after that it is ImageString split on commas.
	 * Java's split drops the trailing empty piece, so "a.jpg,b.jpg," gives two entries.
	 */
	private String [] strImage = null;//存放得到的图片
	
	/**
	 * Each successful upload appends the returned URL followed by a comma; Over requires it to be
	 * non-empty.
	 */
	private String ImageString = "";//得到的商品图片
	private Integer ImageNum = 0;//得到的图片数量
	private Integer mIntNum = 3;
	/**
	 * Last photo decoded or returned; the upload reads the temp file, not this bitmap.
	 */
	private Bitmap bitmap = null;
	private ProgressDialog progressDialog = null;//正在上传
	
	private EditText mEditAddShopName = null;//商品名称的EidterText
	private EditText mEditAddShopMS = null;//添加商品的描述
	
	/**
	 * One fixed path shared by every photo: the camera writes to it, a gallery pick is compressed
	 * into it, and uploadshopphoto posts it. Each new photo overwrites the previous one.
	 */
	private String SD_CARD_TEMP_DIR = Environment.getExternalStorageDirectory() + File.separator + "tmpPhoto2.jpg";


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.mysmallshop_addshop);
	
		// getV runs first so the token and user id are loaded before anything posts.
		getV();
		// The loader must exist before initImage, because getImageData uses it for every uploaded
		// image page.
		asyncBitmapLoader = new AsyncBitmapLoader();//新建一个异步加载图片的参数
		init();
		initImage();
		
		// The adapter serves the imageViews list that initImage has just filled.
		viewPager.setAdapter(new MyAdapter());// 设置填充ViewPager页面的适配器
		// 设置一个监听器，当ViewPager中的页面改变时调用
		viewPager.setOnPageChangeListener(new MyPageChangeListener());
	}
	
	/**得到用户id和令牌*/
	private void getV() {
		// Missing keys give empty strings, not null.
		SharedPreferences preference = getSharedPreferences("userBasicMessage", MODE_PRIVATE);
		// The token goes with both the image upload and the goods post.
		mToken = preference.getString("token", "");
		mStrUserId = preference.getString("userID", "");
	}

	/**
	 * 初始化布局UI
	 */
	private void init() {
		mTextExampleCenter = (TextView) findViewById(R.id.example_center);
		mBtnExampleLeft = (ImageView) findViewById(R.id.example_left);
		mBtnExampleRight = (ImageView) findViewById(R.id.example_right);
		mBtnOver = (Button) findViewById(R.id.addshop_accomplish);
		viewPager = (ViewPager) findViewById(R.id.AddShop_vp);
		mLayoutSX = (LinearLayout) findViewById(R.id.MyShop_AddShop_SX);
		mBtnAddXH = (Button) findViewById(R.id.addshop_addmodel);
		
		mTextExampleCenter.setText("添加商品");
		
		mEditAddShopName = (EditText)findViewById(R.id.AddShop_Name);
		mEditAddShopMS = (EditText)findViewById(R.id.AddShop_MS);
		
		// The right button gets a listener but is hidden; its case in onClick opens
		// MySmallShopAddShopEnd with no goods extras.
		mBtnExampleRight.setOnClickListener(new MySmallShopAddShopOnclick());
		mBtnExampleRight.setVisibility(View.GONE);
		
		mBtnExampleLeft.setOnClickListener(new MySmallShopAddShopOnclick());
		mBtnOver.setOnClickListener(new MySmallShopAddShopOnclick());
		mBtnAddXH.setOnClickListener(new MySmallShopAddShopOnclick());
		

	}
	
	/**
	 * Rebuilds imageViews from scratch: one page per uploaded image, then a final "add" page. With
	 * two images uploaded, the loop runs for i = 0..2, i = 2 becomes the add page, and the counter
	 * reads "1/3".
	 */
	private void initImage() {
		
			//得到上面一排图片文件
			imageResId = new int[] { R.drawable.kafei, R.drawable.kafei,
					R.drawable.kafei, R.drawable.kafei, R.drawable.kafei };
			// 实例化ViewPage每个项对应的View
			imageViews = new ArrayList<ImageView>();
			
			mText = (TextView) findViewById(R.id.AddShop_imageNum);
				// 已上传的图片之后再加一张"添加"图片
				if(strImage == null){
					mText.setText("1/ "+(1));
					// Runs once, with i = 0 and length 0, so getImageData takes the add-page
					// branch.
					for (int i = 0; i <= 0; i++) {
						getImageData(goodImageN, i, 0);
					}
				}
				else{
					mText.setText("1/"+(strImage.length + 1));
					 for (int i = 0; i <= strImage.length ; i++) {
						 getImageData(goodImageN, i, strImage.length);
					}
				}		
	}

	//得到图片数据
	private void getImageData(LinearLayout goodImageN, int i, int length) {
		ImageView imageViewN = new ImageView(MySmallShopAddShop.this);
			imageViewN.setPadding(0, 10, 0, 5);
			// Fixed 300 × 300 pixel pages.
			imageViewN.setLayoutParams(new ViewGroup.LayoutParams(300, 300));
			if(length == i ){
				imageViewN.setImageResource(R.drawable.jiahao);
			}else{
			Bitmap bitmap = asyncBitmapLoader.loadBitmap(imageViewN, Config.imghost+strImage[i], new AsyncBitmapLoader.ImageCallBack() {
				@Override
				public void imageLoad(ImageView imageViewN, Bitmap bitmap) {
					imageViewN.setImageBitmap(bitmap);
				}
				
			});
			if(bitmap == null){
				Log.v("MKG", "bitmap == null");
				imageViewN.setImageResource(R.drawable.homewelcome1);
			}
			else{
				Log.v("MKG", "bitmap != null");
				imageViewN.setImageBitmap(bitmap);
				}
			}
			// Pages are appended in index order, so pager position i matches strImage[i].
			imageViews.add(imageViewN);			
			 
	}
	
	/**
	 * Each page is the ImageView itself: instantiateItem adds it and returns it as the page key,
	 * so isViewFromObject can compare the two by identity.
	 */
	private class MyAdapter extends PagerAdapter {

		/**
		 * 获取当前窗体界面数 
		 */
		@Override
		public int getCount() {
			return imageViews.size();
		}

		/**
		 * 判断是否由对象生成界面
		 */
		@Override
		public boolean isViewFromObject(View view, Object object) {
			// Re-attaches the tap handler every time the pager calls this. Before any upload, any
			// tap opens the photo chooser. After that, a tap opens it only on the add page with
			// fewer than 5 images. With 3 images, a tap on page 3 opens the chooser and a tap on
			// page 1 does nothing; at 5 or more, a toast is shown instead.
			view.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					if(strImage == null){
						getImage();
					}else{
						if(currentItem == strImage.length && strImage.length < 5){
							getImage();
						}else if(strImage.length >= 5){
							Toast.makeText(MySmallShopAddShop.this, "不能继续添加商品图片", Toast.LENGTH_SHORT).show();
						}
					}
				}
			});
			return view == object;
		}

		/**
		 * No pager state is saved or restored.
		 */
		@Override
		public void restoreState(Parcelable arg0, ClassLoader arg1) {
		}

		@Override
		public Parcelable saveState() {

			return null;
		}

		@Override
		public void startUpdate(View arg0) {
		}

		/**
		 * 销毁position位置的界面
		 */
		@Override
		public void destroyItem(View container, int position, Object object) {
			((ViewPager) container).removeView((View) object);
		}

		/**
		 * 初始化position位置的界面
		 */
		@Override
		public Object instantiateItem(View container, int position) {
			
			((ViewPager) container).addView(imageViews.get(position));
			return imageViews.get(position);
		}

		@Override
		public void finishUpdate(View arg0) {

		}

	}

	private class MyPageChangeListener implements ViewPager.OnPageChangeListener {
		private int oldPosition = 0;

		/**
		 * This method will be invoked when a new page becomes selected.
		 * position: Position index of the new selected page.
		 */
		public void onPageSelected(int position) {
			
			// Keeping currentItem current is what lets the tap handler detect the add page.
			currentItem = position;
			oldPosition = position;
			// Position 0 of three pages shows "1/3"; the count includes the add page.
			mText.setText((position+1) + "/" + imageViews.size());
		}

		public void onPageScrollStateChanged(int arg0) {

		}
		
		public void onPageScrolled(int arg0, float arg1, int arg2) {
		}
	}
	
	/**
	 * Every button gets its own instance, each with its own intent and handler. Inside this class,
	 * mHandler refers to this inner handler, not the activity's, so Over's thread reports here.
	 */
	public class MySmallShopAddShopOnclick implements View.OnClickListener{
		/**
		 * Over's thread puts the goods extras into this same intent before sending message 1, so
		 * the handler starts MySmallShopAddShopEnd with them.
		 */
		Intent intent = new Intent();
		/**
		 * Runs on the main thread, so the upload thread in Over reports back through it. what 1
		 * means success: leave for MySmallShopAddShopEnd. what 3 means the server refused or the
		 * request failed: stay and show its message.
		 */
		@SuppressLint("HandlerLeak") 
		Handler mHandler = new Handler() {
			@SuppressLint("ShowToast")
			public void handleMessage(Message msg) {
				switch (msg.what) {
				case 1:
					// Over creates progressDialog before it starts the thread, so the dialog
					// exists when either message arrives.
					progressDialog.dismiss();
					Toast.makeText(getApplicationContext(), msg.obj.toString(), Toast.LENGTH_LONG).show();
					intent.setClass(MySmallShopAddShop.this,MySmallShopAddShopEnd.class);//跳转到MySmallShopAddShopEnd
					startActivity(intent);
					MySmallShopAddShop.this.finish();
					break;
				case 3:
					progressDialog.dismiss();
					Toast.makeText(getApplicationContext(), msg.obj.toString(), Toast.LENGTH_LONG).show();
					break;
				}
			}
 
		};
		
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.example_left:
				MySmallShopAddShop.this.finish();
				break;
			case R.id.example_right:
				intent.setClass(MySmallShopAddShop.this,MySmallShopAddShopEnd.class);
				startActivity(intent);
				MySmallShopAddShop.this.finish();
				break;
			case R.id.addshop_addmodel:
				// Stops at six rows; the current count is the index the new row's edits take.
				if(mIntNumJ < 6){
					AddXHSX(mIntNumJ);
					mIntNumJ++;
				}
				break;
			case R.id.addshop_accomplish:
				// Warns only when both name and description are empty; if either has text, Over
				// runs.
				if(mEditAddShopName.getText().toString().equals("") && mEditAddShopMS.getText().toString().equals(""))
				Toast.makeText(MySmallShopAddShop.this,"请填写内容！", Toast.LENGTH_SHORT).show();
				else
				Over();
				break;
			}
		}

		/**
		 * Validates and submits. Each complete row adds
		 * "attr_name:颜色-attr_value:<model>-attr_price:<price>/"; for example, model "red" with
		 * price 12.5 adds "…attr_value:red-attr_price:12.5/". A row with any empty field shows a
		 * toast and is skipped, and the loop goes on.
		 */
		private void Over() {
			String StrSX = "";
			// Reset so that pressing the button again does not add to the previous total.
			mIntShopNum = 0;
			for(int i = 0;i < mIntNumJ; i++){
				Log.v("MKG", mEditXH[i].getText().toString());
				Log.v("MKG", mEditJG[i].getText().toString());
				Log.v("MKG", mEditNum[i].getText().toString());
				
				if(!mEditXH[i].getText().toString().equals("") && !mEditJG[i].getText().toString().equals("") && !mEditNum[i].getText().toString().equals("")){
					StrSX = StrSX + "attr_name:颜色" + "-attr_value:"+mEditXH[i].getText().toString() + "-attr_price:"+mEditJG[i].getText().toString() + "/";
					// The quantity field takes at most three digits, so each row adds 0 to 999;
					// emptiness is checked before parsing.
					mIntShopNum += Integer.parseInt(mEditNum[i].getText().toString());
				}else{
					Toast.makeText(MySmallShopAddShop.this,"请填写完整",Toast.LENGTH_SHORT).show();
				}
			}
			
			// At least one image must have been uploaded.
			if(ImageString.length() > 0){			
				// Rejoins the pieces without the trailing comma and stores the result back: "a,b,"
				// becomes "a,b".
				String Image = "",StrImage[] = ImageString.split(",");
				for(int i = 0; i < StrImage.length; i++){
					if(i == StrImage.length - 1){
						Image = Image + StrImage[i];
					}else{
						Image = Image + StrImage[i] + ",";
					}
				}
				
				ImageString = Image;
				// Longer than 2 only if at least one complete row contributed, which also means
				// mEditJG[0] exists for goods_price.
				if(StrSX.length()>2){
					// A final copy, so the anonymous thread can read it.
					final String strSX = StrSX;
					// Dismissed by the inner handler on message 1 or 3.
					progressDialog = ProgressDialog.show(MySmallShopAddShop.this, "", "正在上传...");
					new Thread(){
						@Override
						public void run() {
							c = new Config();
							HttpUtils ht2 = new HttpUtils();
							try {
								// The body is form-encoded. Name, description and attributes are
								// URL-encoded as UTF-8; the price comes from the first row only;
								// goods_number is the summed stock; images is the comma list. The
								// token goes to mDoPost separately.
								String resultjson = ht2.mDoPost(Config.host + "api/goods/goodsinfo", "user_id="+mStrUserId+"&goods_name="+URLEncoder.encode(mEditAddShopName.getText().toString(), "UTF-8") + "&goods_desc="+
										URLEncoder.encode(mEditAddShopMS.getText().toString(), "UTF-8")+"&goods_price="+mEditJG[0].getText().toString()+"&goods_number="+mIntShopNum+"&attrs="+URLEncoder.encode(strSX, "UTF-8")+"&images="+ ImageString,
										mToken);
								
								// The reply must be JSON with an integer errorCode; any code other
								// than 200 sends message 3 with errorMessage.
								JSONObject jsonobject = new JSONObject(resultjson);
								if(jsonobject.getInt("errorCode") == 200){//如果得到的是正确的状态码
									// The goods just posted go on to MySmallShopAddShopEnd for browsing.
									JSONObject goods = new JSONObject(jsonobject.getString("data"));
									// goods_id and shop_id come from the server's data object; the
									// rest comes from the form.
									intent.putExtra("goods_id", goods.getString("goods_id")).putExtra("shop_id", goods.getString("shop_id"))
											.putExtra("goods_name", mEditAddShopName.getText().toString()).putExtra("goods_desc", mEditAddShopMS.getText().toString())
											.putExtra("goods_price", mEditJG[0].getText().toString()).putExtra("images", ImageString);
									Message message = new Message();
									message.what = 1;
									message.obj = jsonobject.getString("errorMessage").toString();
									mHandler.sendMessage(message);
								}else{
									Message message = new Message();
									message.what = 3;
									message.obj = jsonobject.getString("errorMessage").toString();
									mHandler.sendMessage(message);
								}
								Log.v("MKG", jsonobject.toString());
							} catch (Exception e) {
								e.printStackTrace();
								mHandler.sendMessage(mHandler.obtainMessage(3, "请检查网络是否连接"));
							}
						}
					}.start();
				}else{
					Toast.makeText(MySmallShopAddShop.this,"请添加型号", Toast.LENGTH_SHORT).show();
					return;
				}
				
			}else{
				Toast.makeText(MySmallShopAddShop.this,"请点击添加图片", Toast.LENGTH_SHORT).show();
				return;
			}
			
		}
			
		/**
		 * Builds one card: a title strip, then model, price and quantity lines, each a label and
		 * an edit weighted 1:3. The edits are stored at the given index, which hides the field of
		 * the same name.
		 */
		private void AddXHSX(int mIntNumJ) {
			Log.v("MKG", "mIntNumJ : " + mIntNumJ);
			LinearLayout mLayout = new LinearLayout(MySmallShopAddShop.this);
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
			mLayout.setBackgroundColor(Color.parseColor("#ffffff"));
			mLayout.setBackgroundResource(R.drawable.round_homepage_share);
			params.setMargins(0, 20, 0, 0);
			mLayout.setLayoutParams(params);
			mLayout.setOrientation(LinearLayout.VERTICAL);
			
		
				LinearLayout mLayout_mTextXx = new LinearLayout(MySmallShopAddShop.this);
				TextView mTextXx  = new TextView(MySmallShopAddShop.this);
				mTextXx.setText("· "+(3)+" · 填写型号信息");
				mTextXx.setTextColor(Color.parseColor("#000000"));
				mTextXx.setPadding(12, 10, 0, 10);
				mLayout_mTextXx.addView(mTextXx);
				mLayout_mTextXx.setBackgroundColor(Color.parseColor("#bed742"));
				mLayout.addView(mLayout_mTextXx);
				
				LinearLayout mLayout_xinghao = new LinearLayout(MySmallShopAddShop.this);
				mLayout_xinghao.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
				mLayout_xinghao.setPadding(20, 20, 20, 20);
				mLayout_xinghao.setOrientation(LinearLayout.HORIZONTAL);
				
				TextView mTextXingHao = new TextView(MySmallShopAddShop.this);
				mTextXingHao.setText("型号");
				mTextXingHao.setTextColor(Color.parseColor("#000000"));
				mTextXingHao.setLayoutParams(new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1.0f)); 
				mLayout_xinghao.addView(mTextXingHao);

				mEditXH[mIntNumJ] = new EditText(MySmallShopAddShop.this);
				mEditXH[mIntNumJ].setHint("颜色，尺码等等");
				// All three edits in a row take the row index as their view id.
				mEditXH[mIntNumJ].setId(mIntNumJ);
				// Model text is capped at 10 characters.
				mEditXH[mIntNumJ].setFilters(new InputFilter[]{new InputFilter.LengthFilter(10)});
				mEditXH[mIntNumJ].setLayoutParams(new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 3.0f));
				mLayout_xinghao.addView(mEditXH[mIntNumJ]);
				
				mLayout.addView(mLayout_xinghao);
				
				LinearLayout mLayout_JG = new LinearLayout(MySmallShopAddShop.this);
				mLayout_JG.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
				mLayout_JG.setPadding(20, 20, 20, 20);
				mLayout_JG.setOrientation(LinearLayout.HORIZONTAL);
				
				TextView mTextJG = new TextView(MySmallShopAddShop.this);
				mTextJG.setText("价格");
				mTextJG.setTextColor(Color.parseColor("#000000"));
				mTextJG.setLayoutParams(new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1.0f)); 
				mLayout_JG.addView(mTextJG);

				
				mEditJG[mIntNumJ] = new EditText(MySmallShopAddShop.this);
				mEditJG[mIntNumJ].setLayoutParams(new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 3.0f));
				// No sign, but a decimal point is allowed, so prices such as 12.5 are accepted.
				mEditJG[mIntNumJ].setKeyListener(new DigitsKeyListener(false, true));
				mEditJG[mIntNumJ].setFilters(new InputFilter[]{new InputFilter.LengthFilter(10)});
				mEditJG[mIntNumJ].setId(mIntNumJ);
				mLayout_JG.addView(mEditJG[mIntNumJ]);
				
				mLayout.addView(mLayout_JG);
				
				LinearLayout mLayout_Num = new LinearLayout(MySmallShopAddShop.this);
				mLayout_Num.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
				mLayout_Num.setPadding(20, 20, 20, 20);
				mLayout_Num.setOrientation(LinearLayout.HORIZONTAL);
				
				TextView mTextNum = new TextView(MySmallShopAddShop.this);
				mTextNum.setText("数量");
				mTextNum.setTextColor(Color.parseColor("#000000"));
				mTextNum.setLayoutParams(new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1.0f)); 
				mLayout_Num.addView(mTextNum);
				
				mEditNum[mIntNumJ] = new EditText(MySmallShopAddShop.this);
				mEditNum[mIntNumJ].setLayoutParams(new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 3.0f));
				// Digits only, since the quantities are summed as whole numbers.
				mEditNum[mIntNumJ].setKeyListener(new DigitsKeyListener(false, false));
				// Three digits at most, which bounds each row's quantity at 999.
				mEditNum[mIntNumJ].setFilters(new InputFilter[]{new InputFilter.LengthFilter(3)});
				mEditNum[mIntNumJ].setId(mIntNumJ);
				mLayout_Num.addView(mEditNum[mIntNumJ]);
				
				mLayout.addView(mLayout_Num);
				

			// Cards are appended in order, so the card at screen position i uses array index i.
			mLayoutSX.addView(mLayout);
		}
		
	}
		
	/**
	 * The first item, index 0, takes a photo (request 1); the other opens the gallery (request 2).
	 * onActivityResult tells them apart by those codes.
	 */
	private void getImage() {
		String[] stringTemp = new String[] { "相机拍摄", "手机相册"};
		new AlertDialog.Builder(MySmallShopAddShop.this)
				.setTitle("设置")
				.setItems(stringTemp,
						new DialogInterface.OnClickListener() {
							@Override 
							public void onClick(DialogInterface dialog,
									int which) {
								if (which == 0)
								{
									Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
									// EXTRA_OUTPUT makes the camera write the full image to the
									// temp file instead of returning it in the result intent.
									intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(SD_CARD_TEMP_DIR)));
									Log.v("MKG", SD_CARD_TEMP_DIR + "***");
									startActivityForResult(intent, 1);
								} else {								
									doPickPhotoFromGallery();// 用户点击了从图库中选择，那么启动从图库选择图片的Intent							
								}
							} 
						}).show();
	}

	/**
	 * If no app can handle the pick intent, a toast is shown instead of a crash.
	 */
	protected void doPickPhotoFromGallery() 
	{
		try
		{		
			Intent intent = getPhotoPickIntent();
			startActivityForResult(intent, 2);
			Log.v("MKG", "a");
		} catch (ActivityNotFoundException e)
		{
			Toast.makeText(this, "未能找到照片", Toast.LENGTH_LONG).show();
		}
	}

	/**
	 * Asks for any image, with crop extras for 320 × 480 and return-data, so onActivityResult
	 * reads the picked bitmap from the "data" extra.
	 */
	public Intent getPhotoPickIntent() 
	{
		Intent intent = new Intent(Intent.ACTION_GET_CONTENT, null);
		Log.v("MKG", "android.intent.action.GET_CONTENT");
		intent.setType("image/*");		
		intent.putExtra("crop", "true");
		intent.putExtra("outputX", 320);
		intent.putExtra("outputY", 480);
		intent.putExtra("return-data", true);
		return intent;
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode,Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		
		if (requestCode == 1)
		{
			// A cancelled capture leaves the list unchanged.
			if (resultCode == RESULT_OK)
			{
				BitmapFactory.Options bitmapOptions = new BitmapFactory.Options();
				// A factor of 8 divides each side by 8, so 4000 × 3000 decodes to 500 × 375.
				bitmapOptions.inSampleSize = 8;		// 图片压缩比例
				File file = new File(SD_CARD_TEMP_DIR);
				if (file.exists())
				{
					bitmap = BitmapFactory.decodeFile(SD_CARD_TEMP_DIR, bitmapOptions);
					Log.v("MKG", "*bitmap = " + bitmap);
					
					// Reloads the token before the upload thread reads mToken.
					getV();
					uploadshopphoto();
				}
			}
		}
		else if (requestCode == 2) 
		{
			if (resultCode == RESULT_OK)
			{
				// A null extra means no bitmap came back, so nothing is saved or uploaded.
				bitmap = data.getParcelableExtra("data");
				Log.v("MKG", "+bitmap = " + bitmap);
				if (bitmap != null)
				{
					File myCaptureFile = new File(SD_CARD_TEMP_DIR);// 保存到本地
					BufferedOutputStream bos;
					try
					{
						// JPEG at quality 80, overwriting the temp file the upload will read.
						bos = new BufferedOutputStream(new FileOutputStream(myCaptureFile));
						bitmap.compress(Bitmap.CompressFormat.JPEG, 80, bos);
						bos.flush();
						bos.close();
			
						getV();
						uploadshopphoto();
						
					} catch (FileNotFoundException e)
					{
						e.printStackTrace();
					} catch (IOException e) 
					{
						e.printStackTrace();
					} catch (Exception e1)
					{
						e1.printStackTrace();
					}

				}			
			}
		}		
	}
	//上传商品图片
	
		private void uploadshopphoto() {
			new Thread() {
				public void run() {			
					HttpUpLoadFile ht = new HttpUpLoadFile();// 实例化HttpUpLoadFile对象
					try {
						String resultjson = ht.post(SD_CARD_TEMP_DIR, Config.host+"api/goods/UploadGoodsImg", mToken);
						
						JSONObject jsonobject = new JSONObject(resultjson);
						Log.v("MKG", jsonobject.toString());
						if(jsonobject.getInt("errorCode") == 200){//当返回值 ==200，成功
							String s = jsonobject.getString("data").toString();
							JSONObject jsonobject2 = new JSONObject(s);
							String imageUrl = jsonobject2.getString("src");
							// "a.jpg," plus "b.jpg" becomes "a.jpg,b.jpg,".
							ImageString = ImageString+imageUrl+",";
							Log.v("MKG","5555555555555555555555555555");
							ImageNum +=1;
							mIntAdd +=1;
							Log.v("MKG","---------------+++");
							Log.v("MKG", ImageNum+" = ImageNum");
							Log.v("MKG", imageUrl+" = imageUrl");
							
							// Written on this thread and read on the main thread by initImage once
							// message 4 is handled.
							strImage = ImageString.split(",");
							
							Message message = new Message();
							message.what = 4;
							message.obj = jsonobject2.getString("msg").toString();
							mHandler.sendMessage(message);
						}
						else{
							Message message = new Message();
							message.what = 3;
							message.obj = jsonobject.getString("errorMessage").toString();
							mHandler.sendMessage(message);
						}
					
					} catch (Exception e) {
						e.printStackTrace();
						mHandler.sendMessage(mHandler.obtainMessage(3, "请检查网络是否连接"));
					}
				}
			}.start();

		}
		
		// 用户处理不同的消息，
		@SuppressLint("HandlerLeak") 
			Handler mHandler = new Handler() 
		{
			@SuppressLint("ShowToast") 
			public void handleMessage(Message msg) 
			{
				
				switch (msg.what) 
				{
				
				case 1:
					
					Toast.makeText(getApplicationContext(), "上传成功，如果需要再上传，请继续",Toast.LENGTH_LONG).show();
					break;
				case 2:
					 
					Toast.makeText(MySmallShopAddShop.this, "目前最多支持3张",Toast.LENGTH_LONG).show();
					break;
				case 3:
					
					Toast.makeText(getApplicationContext(), msg.obj.toString(),
							Toast.LENGTH_LONG).show();
					break;
					
				case 4:
					Log.v("MKG","************************");
					
					Toast.makeText(getApplicationContext(), "上传成功，如果需要再上传，请继续",Toast.LENGTH_LONG).show();
					// initImage replaces imageViews with a new list. Setting a fresh adapter makes
					// the pager drop its old pages and build the new ones, including the add page
					// at the end.
					initImage();
					viewPager.setAdapter(new MyAdapter());// 设置填充ViewPager页面的适配器
					// 设置一个监听器，当ViewPager中的页面改变时调用
					viewPager.setOnPageChangeListener(new MyPageChangeListener());
					break;
				}
			}
		};
		
		private Handler handler = new Handler(){
			
			public void handleMessage(Message msg) {
				// On any message, the pager moves to the page held in currentItem.
				viewPager.setCurrentItem(currentItem);// 切换当前显示的图片
			};
		};
	
		private class addImage {
			ImageView image = null;
		}
}
