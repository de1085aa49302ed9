/*
 * Runs the phone verification screen, where the user can ask whether a number is already verified,
 * request an SMS code, and submit the number together with the code. All buttons share one
 * listener class. Each click first calls getV to reload the token from userBasicMessage and read
 * both text fields, then starts a background thread that posts to a path under Config.host. The
 * threads report back through message codes to a Handler that shows toasts on the main thread. A
 * successful code check stores YZ as "OK" in the same preferences, and HomePage reads that value
 * on resume to hide its verification prompts.
 */
package com.cybenex.homePage;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import com.cybenex.service.Config;
import com.cybenex.service.HttpUtils;
import com.torrotec.R;

import org.json.JSONObject;

public class YZPhone extends Activity{
	
	private EditText mEditYZPhone = null;
	private EditText mEditYZ = null;
	
	private Button mBtnSubmit = null;
	private Button mBtnSub = null;
	
	
	private HttpUtils mHttpUtils = null;
	
	private String mStrGetPhone = null;
	private String mStrGetYZM = null;
	
	private String token = null;
	
	private ImageView mImageBack = null;
	
	private Config mConfig = null;
	
	private Button mButton = null;
	
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.homepage_yanzhengphone);
		
		mConfig = new Config();
		
		init();
		onClick();
	}
	
	private void onClick() {
		mBtnSubmit.setOnClickListener(new YZOnClick());
		
		mBtnSub.setOnClickListener(new YZOnClick());
		
		// Each of the four views gets its own YZOnClick and so its own Handler. Each Handler is
		// created on the main thread during onCreate, so its toasts run there.
		mButton.setOnClickListener(new YZOnClick());
		
		mImageBack.setOnClickListener(new YZOnClick());
	}

	private class YZOnClick implements View.OnClickListener{
		
		@SuppressLint("HandlerLeak")
		Handler mHandler = new Handler(){
			@SuppressLint("ShowToast")
			public void handleMessage(android.os.Message msg) {
				switch (msg.what) {
				case 1:
					Toast.makeText(YZPhone.this, "发送短信验证码成功", Toast.LENGTH_LONG).show();
					break;
				case 2:
					Toast.makeText(YZPhone.this, "验证成功", Toast.LENGTH_LONG).show();
					// commit writes synchronously, so the flag is stored before the user returns
					// to HomePage, whose onResume checks for exactly "OK".
					SharedPreferences preference = getSharedPreferences("userBasicMessage",MODE_PRIVATE);
					SharedPreferences.Editor edit = preference.edit();
					edit.putString("YZ", "OK");
					edit.commit();
					break;
				case 3:
					Toast.makeText(YZPhone.this, "手机验证码不正确", Toast.LENGTH_LONG).show();
					break;
				case 4:
					Toast.makeText(YZPhone.this, msg.obj+"", Toast.LENGTH_LONG).show();
					break;
				case 5:
					Toast.makeText(YZPhone.this, "该手机号未验证", Toast.LENGTH_LONG).show();
					break;
				case 6:
					Toast.makeText(YZPhone.this, "请重新登陆", Toast.LENGTH_LONG).show();
					break;
					
				case 7:
					Toast.makeText(YZPhone.this, msg.obj+"", Toast.LENGTH_LONG).show();
					break;
				}
			};
		};
		
		@Override
		public void onClick(View v) {
			// getV runs before each request, so the token and both fields match the input at click
			// time. The threads then read these outer fields when they run.
			switch(v.getId()){
				
			case R.id.YZPhone_yanzhengshouji:
				getV();
				yanzhengshouji();
				break;
				
			case R.id.YZPhone_subitm: // 验证提交
				getV();
				YZPhone_subitm();
				break;
			case R.id.YZPhone_btn: // 发送短信验证码
				getV();
				YZPhone_Post();
			break;
			case R.id.YZ_back:
				YZPhone.this.finish();
			break;
			}
		}
		
		private void yanzhengshouji() { // 查询手机号是否已验证
			new Thread(){
				public void run() {
					HttpUtils mHttpUtils = new HttpUtils();
					try {
						String resultjson = mHttpUtils
								.doPost(Config.host + "api/MobileSms/IsValidateMobile",
										"mobile_phone="+ mStrGetPhone,
										token);
						JSONObject jsonobject = new JSONObject(resultjson);
						System.out.println("");
						Log.v("MKG", "1");
						
						Log.v("MKG", jsonobject.getString("errorCode"));
						
						Log.v("MKG", jsonobject.toString());
						// errorCode is compared as text. getString also turns a numeric 10001 into
						// "10001", so either form of the reply matches.
						if (jsonobject.getString("errorCode").equals("10001")) {
							Message message = new Message();
							message.what = 6;
							mHandler.sendMessage(message);
						}
						
						if (jsonobject.getString("errorCode").equals("200")) {
							
							Log.v("MKG", "2");
							
							// data arrives as a JSON string nested inside the reply, so it is
							// parsed a second time. Its code picks message 4 for "1", message 5
							// for "0", and otherwise message 7 with the outer errorMessage. An
							// errorCode other than 200 or 10001 sends no message.
							JSONObject jsonobject1 = new JSONObject(jsonobject.getString("data"));
							
							if (jsonobject1.getString("code").equals("1")) {
								
								Log.v("MKG", "3");
								
								Message message = new Message();
								message.what = 4;
								message.obj = jsonobject1.getString("msg");
								mHandler.sendMessage(message);
								
							}else if (jsonobject1.getString("code").equals("0")) {
								
								Log.v("MKG", "4");
								
								Message message = new Message();
								message.what = 5;
								mHandler.sendMessage(message);
							}else {
								Message message = new Message();
								message.what = 7;
								message.obj = jsonobject.getString("errorMessage");
								mHandler.sendMessage(message);
							}
							
						}
						
					} catch (Exception e) {
						// Catches network failures as well as malformed JSON or missing keys, and
						// reports all of them as message 7 with one fixed text.
						e.printStackTrace();
						mHandler.sendMessage(mHandler.obtainMessage(7, "请检查网络连接"));
					}
				};
			}.start();
			
		}
		private void YZPhone_subitm() {// 提交验证
			// These checks run on the main thread before any request. An empty phone number is
			// checked first, so when both fields are blank only the phone prompt shows.
			if (mStrGetPhone.equals("")) {
				Toast.makeText(YZPhone.this, "请输入手机号", Toast.LENGTH_LONG).show();
			}else if (mStrGetYZM.equals("")) {
				Toast.makeText(YZPhone.this, "请输入验证码", Toast.LENGTH_LONG).show();
			}else {
				new Thread(){
					public void run() {
						HttpUtils mHttpUtils = new HttpUtils();
						try {
							String resultjson = mHttpUtils.doPost(
									Config.host + "api/MobileSms/CheckSmsCode",
									"mobile_phone=" + mStrGetPhone
											+ "&mobile_code=" + mStrGetYZM, token);
							JSONObject jsonobject = new JSONObject(resultjson);
							System.out.println("");
							Log.v("MKG", jsonobject.toString());
							if (jsonobject.getString("errorCode").equals("200")) {
								Message message = new Message();
								message.what = 2;
								mHandler.sendMessage(message);
							}else if (jsonobject.getString("errorCode").equals("10012")) {
								Message message = new Message();
								message.what = 3;
								mHandler.sendMessage(message);
							}else {
								Message message = new Message();
								message.what = 7;
								message.obj = jsonobject.getString("errorMessage");
								mHandler.sendMessage(message);
							}
							
						} catch (Exception e) {
							e.printStackTrace();
							mHandler.sendMessage(mHandler.obtainMessage(7, "请检查网络连接"));
						}
					};
				}.start();
			}
			
		}
		private void YZPhone_Post() {  // 发送短信验证码
			new Thread(){
				public void run() {
					HttpUtils mHttpUtils = new HttpUtils();
					try {
						String resultjson = mHttpUtils.doPost(
								Config.host + "api/MobileSms/Sendsms",
								"mobile_phone=" + mStrGetPhone, token);
						JSONObject jsonobject = new JSONObject(resultjson);
						System.out.println("");
						// Only errorCode 200 counts as sent. Any other reply passes on
						// errorMessage.
						if (jsonobject.getString("errorCode").equals("200")) {
							Message message = new Message();
							message.what = 1;
							mHandler.sendMessage(message);
						}else{
							Message message = new Message();
							message.what = 7;
							message.obj = jsonobject.getString("errorMessage");
							mHandler.sendMessage(message);
						}
						
					} catch (Exception e) {
						e.printStackTrace();
						mHandler.sendMessage(mHandler.obtainMessage(7, "请检查网络连接"));
					}
				};
			}.start();
		}
		private void getV() {
			// The token defaults to an empty string when none is stored, and the request is still
			// sent with that value.
			SharedPreferences preference = getSharedPreferences("userBasicMessage",MODE_PRIVATE);
			token = preference.getString("token", "");
			mStrGetPhone = mEditYZPhone.getText().toString();
			mStrGetYZM = mEditYZ.getText().toString();
		}
	}

	private void init() {
		mHttpUtils = new HttpUtils();
		mEditYZPhone = (EditText) findViewById(R.id.YZPhone_Phone);
		mEditYZ = (EditText) findViewById(R.id.YZPhone_YZM);
		mBtnSubmit = (Button) findViewById(R.id.YZPhone_subitm);
		mBtnSub = (Button) findViewById(R.id.YZPhone_btn);
		mButton = (Button) findViewById(R.id.YZPhone_yanzhengshouji); 
		
		mImageBack = (ImageView) findViewById(R.id.YZ_back);
	}
}
