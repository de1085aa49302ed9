/*
 * Collects and confirms a new password, then registers the account by posting the username, phone
 * and password to the server on a background thread. The username and phone arrive as extras from
 * the previous screen. Each click listener owns a Handler that turns worker-thread results into
 * toasts on the main thread. On success the home page opens and this screen closes.
 */
package com.cybenex.register;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.cybenex.homePage.HomePage;
import com.cybenex.service.HttpUtils;
import com.torrotec.R;

import org.json.JSONObject;

import java.net.URLEncoder;

public class Register_PassWord extends Activity{
	/**
	 * Registration endpoint; the form-encoded body is posted here and the reply is read as JSON
	 * with an errorCode field.
	 */
	private final String mStrUrl = "http://server.example/admin/app/index.php/api/login/register" ; 
	private ImageView mBtnExampleLeft = null ;
	private ImageView mBtnExampleRight = null ;
	private TextView mTextExampleCenter = null ;
	private EditText mEditPassWord = null ;
	private EditText mEditPassWordAgain = null ;
	private Button mBtnRegisterLoginNext = null ;
	private RelativeLayout mRelativeAgreement = null ;
	
	private HttpUtils mHttpUtils = null ;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Reuses the username screen's layout, so the two password fields are that layout's phone
		// and username inputs, and its agreement row is hidden.
		setContentView(R.layout.register_username);
		init() ;
	}
	
	private void init(){
		mBtnExampleLeft = (ImageView) findViewById(R.id.example_left) ;
		mBtnExampleRight = (ImageView) findViewById(R.id.example_right);
		mTextExampleCenter = (TextView) findViewById(R.id.example_center); 
		mEditPassWord = (EditText) findViewById(R.id.register_phone);
		mEditPassWordAgain = (EditText) findViewById(R.id.register_username);
		mBtnRegisterLoginNext = (Button) findViewById(R.id.register_Login_next);
		mRelativeAgreement = (RelativeLayout) findViewById(R.id.register_agreement);
		
		mTextExampleCenter.setText("设置密码");
		mRelativeAgreement.setVisibility(View.GONE);
		mEditPassWord.setTransformationMethod(PasswordTransformationMethod.getInstance());
		mEditPassWordAgain.setTransformationMethod(PasswordTransformationMethod.getInstance());
		mEditPassWord.setHint("请设置6~16位密码");
		mEditPassWordAgain.setHint("请再输入一遍确认");
		mBtnExampleLeft.setOnClickListener(new RegisterPassWordOnClick()) ;
		mBtnExampleRight.setOnClickListener(new RegisterPassWordOnClick()) ;
		mBtnRegisterLoginNext.setOnClickListener(new RegisterPassWordOnClick());
	}
	
	public class RegisterPassWordOnClick implements View.OnClickListener{
		/**
		 * Each listener instance keeps its own Intent and Handler; three instances are created,
		 * one per clickable view.
		 */
		Intent intent = new Intent() ;
		/**
		 * Built while the listener is constructed in onCreate, so it is bound to the main thread
		 * and the worker thread can post toast requests through it. Codes: 1 username taken, 2
		 * success, 3 phone taken, 4 any exception.
		 */
		@SuppressLint("HandlerLeak")
		Handler mHandler = new Handler(){
			@SuppressLint("ShowToast")
			public void handleMessage(android.os.Message msg) {
				switch (msg.what) {
				case 1:
					Toast.makeText(getApplicationContext(),"该用户名已存在", Toast.LENGTH_LONG).show();
					break;
				case 2:
					Toast.makeText(getApplicationContext(),"注册成功", Toast.LENGTH_LONG).show();
					break;
				case 3:
					Toast.makeText(getApplicationContext(),"该手机号已存在", Toast.LENGTH_LONG).show();
					break;
				case 4:
					Toast.makeText(getApplicationContext(),"请检查网络是否连接", Toast.LENGTH_LONG).show();
					break;
				}
			}
		};
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.example_left:
				finish();
				break;
			case R.id.example_right:
				nextButton(); 
				break;
			case R.id.register_Login_next:
				nextButton(); 
				break;
			}
		}
		
		private void nextButton(){
			 String mStrPassWord1 = mEditPassWord.getText().toString() ;
			 String mStrPassWord2 = mEditPassWordAgain.getText().toString();
			 // Length is checked first and the bounds are inclusive: 5 characters are rejected, 6
			 // and 16 are accepted, so a short mismatched pair reports the length message rather
			 // than the mismatch.
			 if(mStrPassWord1.length() < 6 || mStrPassWord1.length() > 16){
				 Toast.makeText(getApplicationContext(), "请设置6~16位密码", Toast.LENGTH_LONG).show();
			 }else if(mStrPassWord1.equals(mStrPassWord2)){
				 // 和服务器通信，提交密码，手机号，用户名
				 Intent ini = getIntent();
				 final String username = ini.getStringExtra("username");
				 final String mobile_phone = ini.getStringExtra("mobile_phone");
				 String OriginalPhone = ini.getStringExtra("OriginalPhone");
				 int mIsself = 0 ;
				 // isself is 1 only when the phone being registered equals the number read from
				 // the device; a null OriginalPhone makes equals false, giving 0.
				 if(mobile_phone.equals(OriginalPhone)){
					 mIsself = 1 ;
				 }
				 final String password = mStrPassWord1;
				 final int isself = mIsself ;
				 new Thread(){
						public void run() {
							try {
								// Every value except isself is URL-encoded as UTF-8 before being
								// joined into the form body.
								String resultjson = mHttpUtils.doPost(mStrUrl,"username="+URLEncoder.encode(username, "UTF-8")+"&mobile_phone="+
										URLEncoder.encode(mobile_phone, "UTF-8")+"&password="+URLEncoder.encode(password, "UTF-8")+"&isself="+isself);
								JSONObject jsonobject = new JSONObject(resultjson);
								// The checks are independent ifs, so an errorCode matching none of
								// them shows no message, while a missing errorCode key throws and
								// lands in the catch.
								if(jsonobject.getString("errorCode").equals("10008")){
									Message message = new Message();
									message.what=3;
									mHandler.sendMessage(message);
								}
								if(jsonobject.getString("errorCode").equals("10007")){
									Message message = new Message();
									message.what=1;
									mHandler.sendMessage(message);
								}
								if(jsonobject.getString("errorCode").equals("200")){
									
									Message message = new Message();
									message.what=2;
									mHandler.sendMessage(message);
									// The success toast is queued before HomePage starts, and
									// finish removes this screen from the back stack.
									intent.setClass(Register_PassWord.this, HomePage.class);
									startActivity(intent);
									finish();
								}
								System.out.println("");
							} catch (Exception e) {
								e.printStackTrace();
								// Any failure, whether network, encoding or JSON parsing, is
								// reported the same way, as code 4.
								mHandler.sendEmptyMessage(4);
							}
						};
					}.start();
			 }else{
				 Toast.makeText(getApplicationContext(), "两次输入的密码不一致", Toast.LENGTH_LONG).show();
			 }
		}
	}
}
