/*
 * Android screen that edits a shop's name, shipping fee, address and logo and saves them to a
 * server. onCreate reads the token, user id and stored shop id from shared preferences, binds the
 * views, fills the form from intent extras and starts loading the current logo. A gallery pick
 * (request 2) or the temp file (request 1) is uploaded on a worker thread, and the returned image
 * name later goes out as shop_logo; the address picker (request 0) supplies the address and
 * coordinates. Saving first fetches the user's shop to choose shop_id and a fallback address, then
 * posts the insert. Worker threads report through mHandler with codes 1, 2 and 3, which become
 * toasts.
 */
package com.cybenex.mySmallShop;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import baidumapsdk.demo.GeoCoderDemo;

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

import org.apache.http.client.ClientProtocolException;
import org.json.JSONException;
import org.json.JSONObject;

public class MySmallShopRedactShop extends Activity {
	 // 上传图片接口地址
	 private final String mStrUpLoadJpg = "api/shop/uploadshopphoto";
	 // 提交店铺信息接口地址
	 private final String mStrURLShop = "api/shop/insertshopinfo";
	 //用于保存返回图片名
	 private String mStrJpgBack = "";
	 // 判断是否已上传
	 private boolean mBoolIsUpLoad = false;
	 //用于定义导航栏
	 private TextView mTextExampleCenter = null;
	 /**
	  * The left image closes the screen; the right one saves, just like the redactshop_over
	  * button.
	  */
	 private ImageView mBtnExampleLeft = null;
	 private ImageView mBtnExampleRight = null;
	 // 定义图片显示窗口
	 private ImageView mImageMyShopImg = null;
	 // 定义按钮
	 private Button mBtnOver = null;
	 // 地址
	 private EditText mEditRedactShopGetAddress = null;
	 // 名称 运费
	 private EditText mEditRedactName,mEditRedactYF = null;
	 // 参数
	 private String mStrRedactName,mStrRedactYF,mStrRedactDZ = null;
     // 定义地址的经纬度
	 private String mLatitude = "";
	 /**
	  * Latitude and longitude stay empty strings until the address picker or the stored shop
	  * record fills them, and are sent as text unchanged.
	  */
	 private String mlontitude  = "";
	 // 定义user_id
	 private String mStrUserId = null;
	 // 图片显示窗口
	 private ImageView mEditMyShopImg = null;
	 // 临时图片路径
	 private String SD_CARD_TEMP_DIR = Environment.getExternalStorageDirectory() + File.separator + "tmpPhoto1.jpg";
	 /**
	  * Last chosen image; it is shown in the logo view and, for gallery picks, compressed into the
	  * temp file before upload.
	  */
	 private Bitmap bitmap = null;
	 // 获取内存变
	 private Config mConfig = null;
	 /**
	  * Sent with every POST; it is an empty string when the preferences hold no token.
	  */
	 private String mToken = null;
	 // 获取shopid
	 private String mShopID = null;
	 // 传入的店铺信息
	 private String StrShopAddress,StrShopFee,StrShopName = null;
	 /**
	  * Relative logo path appended to Config.imghost for loading; it is reused as the shop_logo
	  * value once that logo loads.
	  */
	 private String StrShopImage = null;
	 // 判断网络是否有图片
	 private Boolean mBoolIsHave = false;
	 // 定义自定义Dialog
	 private DialogHelper mDH = null;
	 //定义异步加载类
	 private AsyncBitmapLoader asyncBitmapLoader = null;
	 // 定义http服务器
	 private HttpUtils ht = null;

	@Override
	protected void onCreate (Bundle bundle) {
		super.onCreate(bundle);
		// init must run before getInitData, because getInitData writes into the edit fields and
		// uses asyncBitmapLoader, both created in init.
		setContentView(R.layout.mysmallshop_redactshop);
		// 获取内存变
		mConfig   = new Config();
		// 取得数据
		getV();
		// 定义网件
		init();
		// 取得传送过来的值
		getInitData();
		// The logo view gets its click listener only after the form has been filled.
		initOnclick ();

	}
    // 取得值
	private void getInitData () {
		// If the intent carries no extras bundle, getExtras() returns null and the first line
		// throws, so control jumps to the catch; keys that are merely absent come back as null
		// instead.
		try {
			StrShopAddress = getIntent().getExtras().getString("shop_address");
			StrShopFee     = getIntent().getExtras().getString("shop_fee");
			StrShopName    = getIntent().getExtras().getString("shop_name");
			StrShopImage   = getIntent().getExtras().getString("shop_logo");
			mEditRedactName.setText(StrShopName);
			if (StrShopFee == null) 
			    mEditRedactYF.setText("0");
			else
				mEditRedactYF.setText(StrShopFee);
			mEditRedactShopGetAddress.setText(StrShopAddress);
			Bitmap bitmap = asyncBitmapLoader.loadBitmap (mEditMyShopImg,
		    Config.imghost+  StrShopImage,new AsyncBitmapLoader.ImageCallBack() {
				// 请求加载图片
				@Override
				public void imageLoad(ImageView imageView, Bitmap bitmap) {
					imageView.setImageBitmap(bitmap);
					mBoolIsHave = true;
					mStrJpgBack   = StrShopImage;
					mBoolIsUpLoad = true;
				}
			});
			// A bitmap, here at once or later through the callback, means the existing logo is
			// taken as already uploaded, so saving is allowed without a new upload.
			if (bitmap != null ) {
				mEditMyShopImg.setImageBitmap(bitmap);
				mBoolIsHave = true;
				// 使用已有图片作为店招
				mStrJpgBack   = StrShopImage;
				mBoolIsUpLoad = true;
			}
		}
		catch (Exception e) {
		  e.printStackTrace();
		  Log.v("MKG","1111111111111111");
		  // On any failure above, the fee field still gets a default of 0 while name and address
		  // keep their layout text.
		  mEditRedactYF.setText("0");
		}
		
		
	}
	// 获取监听
	private void initOnclick () {
		mEditMyShopImg.setOnClickListener(new MySmallShopRedactShopOnclick());
	}
	// 定义窗口
	private void init () {
		// 定义自定义Dialog
		mDH                      = new DialogHelper ();
		ht                       = new HttpUtils ();
	    mTextExampleCenter       = (TextView)findViewById(R.id.example_center);
		mBtnExampleLeft          = (ImageView)findViewById(R.id.example_left);
		mBtnExampleRight         = (ImageView)findViewById(R.id.example_right);
		mImageMyShopImg          = (ImageView)findViewById(R.id.MyShop_Img);
		mBtnOver                 = (Button)findViewById(R.id.redactshop_over);
		mEditRedactShopGetAddress= (EditText) findViewById(R.id.RedactShopGetAddress);
		mEditRedactName          = (EditText) findViewById(R.id.Redact_name);
		mEditRedactYF            = (EditText) findViewById(R.id.Redact_YF);
		mEditMyShopImg           = (ImageView) findViewById(R.id.MyShop_TP);
		mBtnExampleLeft.setOnClickListener(new MySmallShopRedactShopOnclick());
		mBtnExampleRight.setOnClickListener(new MySmallShopRedactShopOnclick());
		mBtnOver.setOnClickListener(new MySmallShopRedactShopOnclick());
		mEditRedactShopGetAddress.setOnClickListener(new MySmallShopRedactShopOnclick());
		// Focusing the address field opens the same picker as clicking it, with request code 0, so
		// the keyboard route also leads to the map screen.
		mEditRedactShopGetAddress.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
               if (hasFocus) {
            	   Intent intent = new Intent();  
            	   intent.setClass(MySmallShopRedactShop.this, GeoCoderDemo.class);
	               startActivityForResult(intent, 0);
               }
			}
		});
		mTextExampleCenter.setText("编辑小店信息");
		mBtnExampleRight.setImageResource(R.drawable.ok);
		// 异步加载类事
		asyncBitmapLoader = new AsyncBitmapLoader ();
	}
	 protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		 super.onActivityResult(requestCode, resultCode, data);
		 // Request codes: 0 is the address picker, 1 reads a photo already written to the temp
		 // path, 2 is the cropped gallery pick.
		 if (requestCode == 1) {
		   if (resultCode == RESULT_OK) {
			  BitmapFactory.Options bitmapOptions = new BitmapFactory.Options();//图片工厂设置

			  // inSampleSize 8 decodes at one eighth of the width and height, so a 4000x3000 photo
			  // becomes 500x375, one sixty-fourth of the pixels.
			  bitmapOptions.inSampleSize = 8;//图片大小
			  File apkFile = new File(SD_CARD_TEMP_DIR);
			  // The upload starts only when the temp file exists; otherwise the result is ignored.
			  if (apkFile.exists()) {
				 Bitmap cameraBitmap = BitmapFactory.decodeFile(SD_CARD_TEMP_DIR, bitmapOptions);//将图片读出放到Bitmap中
				 bitmap   =cameraBitmap;
				 Log.v("MKG", "*bitmap = " + bitmap);
				 mEditMyShopImg.setImageBitmap(bitmap);
		         //  上传图片
		         uploadshopphoto ();
			  }
		   }
		} else
		if (requestCode == 2) {
			 if (resultCode == RESULT_OK) {
				 // The cropped bitmap arrives in the "data" extra because getPhotoPickIntent asks
				 // for return-data.
				 Bitmap photo = data.getParcelableExtra("data");
				 bitmap   =photo;
				 Log.v("MKG", "+bitmap = " + bitmap);
				 if (photo != null) {
					 mEditMyShopImg.setImageBitmap(bitmap);
					 // The bitmap from the picker is written as JPEG at quality 80 to the temp
					 // path, because uploadshopphoto posts that file rather than the bitmap. Only a
					 // written file is uploaded.
					 File myCaptureFile = new File(SD_CARD_TEMP_DIR);
					 BufferedOutputStream bos;
					try {
						bos = new BufferedOutputStream(new FileOutputStream(myCaptureFile));
						bitmap.compress(Bitmap.CompressFormat.JPEG, 80, bos);
						bos.flush();
						bos.close();
						//  上传图片
						uploadshopphoto ();
					} catch (FileNotFoundException e) {
						e.printStackTrace();
					} catch (IOException e) {
						e.printStackTrace();
					}catch (Exception e)
					{
						 e.printStackTrace();
					}

				 }
			 }
		} else if (requestCode == 0) { 
		  // A null intent or empty address name leaves the previous address and coordinates
		  // untouched.
		  if (data != null && !TextUtils.isEmpty(data.getStringExtra("addressName"))) {
		  Log.v ("MKG","eeeeeeeeeeeeeeeeeeeee");
		  mStrRedactDZ = data.getStringExtra("addressName");
		  mLatitude = data.getStringExtra("mLatitude");
		  mlontitude= data.getStringExtra("mlontitude");
		  mEditRedactShopGetAddress.setText(mStrRedactDZ);
		 }
		}
	}
    /* 上传店铺信息 */
	public  void subimt () {
		// Posts the same insert body as getShopXinXi but without first fetching the shop record,
		// so mShopID is used exactly as loaded from preferences.
		new Thread (){
			public void run () {
				//  取得名称，运费，图片返回地址，地址，经度，纬度
				mStrRedactName = mEditRedactName.getText().toString();
				mStrRedactYF   = mEditRedactYF.getText().toString();
				try {
					// The body ends with latitude immediately followed by mShopID, so mShopID must
					// be either empty or begin with "&". Name and address are URL-encoded.
					String xx = "user_id="+mStrUserId+"&shop_logo="+mStrJpgBack+"&shop_name="+mStrRedactName+"&shipping_fee="+mStrRedactYF
						+"&shop_address="+mStrRedactDZ+"&longitude="+mlontitude+"&latitude="  
						+mLatitude+mShopID;
					// Logged form only; the request below URL-encodes name and address.
					Log.v("MKG",xx+"-------");
					// String.valueOf keeps URLEncoder from receiving null: a null address is sent
					// as the four letters null.
					String  resultjson = HttpUtils.doPost(Config.host+"api/Shop/InsertShopInfo", 
							"user_id="+mStrUserId+"&shop_logo="+mStrJpgBack+"&shop_name="+URLEncoder.encode(mStrRedactName, "UTF-8")+"&shipping_fee="+mStrRedactYF
							+"&shop_address="+URLEncoder.encode(String.valueOf(mStrRedactDZ), "UTF-8")+"&longitude="+mlontitude+"&latitude="  
							+mLatitude+mShopID,mToken);
					JSONObject   jsonobject = new JSONObject(resultjson);
					// On 200 the "data" field is itself a JSON string and is parsed again to read
					// msg; finish() follows once the toast message is queued.
					if (jsonobject.getInt("errorCode") == 200) {
						String datajson = jsonobject.getString("data");
						jsonobject = new JSONObject (datajson);
						Log.v("MKG",jsonobject.toString());
						Message msg = new Message ();
						msg.what = 1;
						msg.obj = jsonobject.getString("msg");
						mHandler.sendMessage(msg);
						
						finish();
					} else {
						Message msg = new Message ();
						msg.what = 2;
						msg.obj = jsonobject.getString("errorMessage");
						mHandler.sendMessage(msg);
					}
						
				}
				catch ( Exception e) {
					e.printStackTrace();
					Log.v("MKG",e.toString());
					Message msg = new Message ();
					msg.what    = 3;
					mHandler.sendMessage(msg);
				}
			}
		}.start();
	}
	// 点击图片上传图片
	private void uploadshopphoto () {
		// Posts the file at SD_CARD_TEMP_DIR, so the temp file must be written before this runs;
		// the local ht hides the HttpUtils field.
		new Thread () {
			public void run () {
				HttpUpLoadFile ht = new HttpUpLoadFile ();
			
				try
				{
					String  resultjson = ht.post( SD_CARD_TEMP_DIR,
			        Config.host+ mStrUpLoadJpg,mToken);
		            JSONObject   jsonobject = new JSONObject(resultjson);
		            Log.v("MKG",jsonobject.toString());
					if (jsonobject.getInt("errorCode") == 200) {
							String datajson = jsonobject.getString("data");
							jsonobject = new JSONObject (datajson);
							Log.v("MKG",jsonobject.toString());
							// The server's src value replaces mStrJpgBack and becomes the
							// shop_logo sent on save; both flags then allow saving and make the
							// next logo tap ask for confirmation.
							mStrJpgBack = jsonobject.getString("src");
							mBoolIsUpLoad = true;
							mBoolIsHave = true;
							Log.v("MKG",mStrJpgBack);
							//显示提示信息
							Message msg = new Message ();
							msg.what = 1;
							msg.obj = jsonobject.getString("msg");
							mHandler.sendMessage(msg);
					} else {
						Message msg = new Message ();
						msg.what = 2;
						msg.obj = jsonobject.getString("errorMessage");
						mHandler.sendMessage(msg);
					}
				} catch (ClientProtocolException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}.start();
	}
	// 获取服务器返回信息
	Handler mHandler = new Handler() {
		 @SuppressLint("ShowToast")
		public void handleMessage (Message msg) {
			 // Code 1 shows the server's msg text; codes 2 and 3 show fixed texts and ignore obj.
			 // msg.obj+"" turns a null obj into the text null.
			 switch (msg.what) {
			 // 显示提示信息
			 case 1:
				   Toast.makeText(MySmallShopRedactShop.this,msg.obj+"",Toast.LENGTH_LONG).show();
				   break;
			 // 做出错误显示
			 case 2:
				   Toast.makeText(MySmallShopRedactShop.this,"内容未做修改",Toast.LENGTH_LONG).show();;
				   break;
			// 操作网络点击出错
			 case 3:
				  Toast.makeText(MySmallShopRedactShop.this,"请填全内容",Toast.LENGTH_LONG).show();;
			
			 
			 }
		 }
	
	};
	
    /**
     * Shared click handler; each view gets its own instance, and all state lives in the outer
     * activity.
     */
    public class MySmallShopRedactShopOnclick implements View.OnClickListener {

		@Override
		public void onClick(View v) { 
			switch (v.getId()) {
			  case R.id.example_left:
				   finish ();
				   break;
			  case R.id.MyShop_TP:
				   // With an image already present, the user confirms in a dialog before getImage
				   // runs; otherwise it runs at once.
				   if (mBoolIsHave) {
					   DialogHelper.EnsureAndCancelDialog(null,MySmallShopRedactShop.this,"是否更换店招图片", new DialogInterface.OnClickListener() {
					
						@Override
						public void onClick(DialogInterface dialog, int which) {
                            getImage ();	
						}
					}, null);
				   // Ending the case here keeps getImage from being called both directly and from
				   // the dialog.
				   break;
				}
				   getImage ();
				   break;
			  case R.id.RedactShopGetAddress:
				   Intent intent = new Intent();  
				   intent.setClass(MySmallShopRedactShop.this, GeoCoderDemo.class);
				   startActivityForResult(intent, 0);
				   break;
			  // Falls through, so both the right navigation image and the finish button trigger
			  // the same save.
			  case R.id.example_right:
			  case R.id.redactshop_over:
				   if (mBoolIsUpLoad) {
					   getShopXinXi ();
				   }
				   else {
					   Toast.makeText(MySmallShopRedactShop.this,"请先点击上传图片！",Toast.LENGTH_LONG).show();
				   }
				   break;
			}
		}
		
		/* 获取店铺信息 */
		private void getShopXinXi () {
			// Both requests run in order on one worker thread: getoneshopinfo decides shop_id and
			// the fallback address, then the insert is posted.
			new Thread () {
				public void run () {
					// If this first request fails, the stack trace is printed and mShopID keeps
					// the value read from preferences in getV.
					try {
						String resultjson = HttpUtils.doPost( Config.host 
								+ "api/shop/getoneshopinfo", "user_id="+mStrUserId, mToken);
			            JSONObject   jsonobject = new JSONObject(resultjson);
			            // A "data" value of the literal string "false" means the user has no shop
			            // yet, so the insert goes out without a shop_id. Otherwise the server's
			            // address and coordinates are kept unless the address picker set new ones.
			            if (jsonobject.getString("data").toString().equals("false")) {
			            	Log.v("MKG", "****************");
			            	mShopID = "";
			            } else {
			            	String datajson = jsonobject.getString("data").toString();
			            	jsonobject = new JSONObject (datajson);
			            	// For shop_id 17 this yields "&shop_id=17", so the body ends like
			            	// "...&latitude=30.1&shop_id=17".
			            	mShopID = "&shop_id="+jsonobject.getString("shop_id").toString();
			            	if (mStrRedactDZ == null) {
			            		mStrRedactDZ = jsonobject.getString("shop_address").toString();
			            		mLatitude = jsonobject.getString("latitude").toString();
			            		mlontitude = jsonobject.getString("longitude").toString();
			            	}
			            	
			            }
			            Log.v("MKG",jsonobject.toString()+"*********");
					} catch (Exception e) {
						e.printStackTrace();
					}
					// Without a picked or stored address, the address field's text is sent.
					if (mStrRedactDZ == null) {
						mStrRedactDZ = mEditRedactShopGetAddress.getText().toString();
					}
					// Name and fee are read fresh from the edit fields at every save.
					mStrRedactName = mEditRedactName.getText().toString();
					mStrRedactYF   = mEditRedactYF.getText().toString();
					// Logged form only, not encoded.
					String xx = "user_id="+mStrUserId+"&shop_logo="+mStrJpgBack+"&shop_name="+mStrRedactName+"&shipping_fee="+mStrRedactYF
						+"&shop_address="+mStrRedactDZ+"&longitude="+mlontitude+"&latitude="  
						+mLatitude+mShopID;
					Log.v("MKG","----------------------");
					Log.v("MKG",xx);
					Log.v("MKG","----------------------");
                    try {

						Log.v("MKG",xx+"-------");
						// mStrRedactDZ cannot be null here after the fallback above, so URLEncoder
						// gets a real string.
						String  resultjson = HttpUtils.doPost(Config.host+"api/Shop/InsertShopInfo", 
								"user_id="+mStrUserId+"&shop_logo="+mStrJpgBack+"&shop_name="+URLEncoder.encode(mStrRedactName, "UTF-8")+"&shipping_fee="+mStrRedactYF
								+"&shop_address="+URLEncoder.encode(mStrRedactDZ, "UTF-8")+"&longitude="+mlontitude+"&latitude="  
								+mLatitude+mShopID,mToken);
						JSONObject   jsonobject = new JSONObject(resultjson);
						// Result handling matches subimt: 200 shows msg and closes the screen,
						// other codes show code 2, and exceptions show code 3.
						if (jsonobject.getInt("errorCode") == 200) {
							String datajson = jsonobject.getString("data");
							jsonobject = new JSONObject (datajson);
							Log.v("MKG",jsonobject.toString());
							Message msg = new Message ();
							msg.what = 1;
							msg.obj = jsonobject.getString("msg");
							mHandler.sendMessage(msg);
							finish();
						} else {
							Message msg = new Message ();
							msg.what = 2;
							msg.obj = jsonobject.getString("errorMessage");
							mHandler.sendMessage(msg);
						}
							
					}
					catch ( Exception e) {
						e.printStackTrace();
						Log.v("MKG",e.toString());
						Message msg = new Message ();
						msg.what = 3;
						mHandler.sendMessage(msg);
					}
				}
				
			}.start();
		}
		
		// 获取店招图片
		private void getImage () {
			// The list has a single entry; whichever is tapped, which is ignored and the gallery
			// opens.
			final String[] items = new String[] {"手机相册"};
            new AlertDialog.Builder(MySmallShopRedactShop.this).setTitle("设置")
            .setItems(items, new DialogInterface.OnClickListener(){
					@Override
				public void onClick(DialogInterface dialog, int which) {
					doPickPhotoFromGallery ();
				}
			}).show();

		}
		
		// 从相册中剪取图片
		protected void doPickPhotoFromGallery() { 
		 try
			{
			   Intent intent = getPhotoPickIntent() ;

			   // Request code 2 routes the result to the branch that writes the temp JPEG and
			   // uploads it.
			   startActivityForResult(intent, 2);
			   Log.v("MKG", "a");
			}
		 catch (ActivityNotFoundException e)
			{
			   Toast.makeText(MySmallShopRedactShop.this, "未能找到照片", Toast.LENGTH_LONG).show();

			}	

		}
		// 设置裁剪参数
		public Intent getPhotoPickIntent() { 
		 // The crop extras ask the handling app for a 2:1 crop box and a 480x200 result, returned
		 // as a bitmap rather than a file.
		 Intent intent = new Intent(Intent.ACTION_GET_CONTENT, null);
		 Log.v("MKG", Intent.ACTION_GET_CONTENT);
		 intent.setType("image/*");
		 intent.putExtra("crop", "true");
		 intent.putExtra("aspectX", 2); // 裁剪框比例
		 intent.putExtra("aspectY", 1);
		 intent.putExtra("outputX", 480); // 输出图片大小
		 intent.putExtra("outputY", 200);
		 intent.putExtra("return-data", true);
		 return intent;

		}

	}
    // 读取保存的用户信息
	private void getV ()
	{
		// Private preferences; missing keys give empty strings, which keeps null out of the
		// request bodies that use these values.
		SharedPreferences share = getSharedPreferences("userBasicMessage", Activity.MODE_PRIVATE);
		mToken                  = share.getString ("token", "");
		mStrUserId              = share.getString ("userID","");
		mShopID                 = share.getString ("ShopID",""); 
	}

}
