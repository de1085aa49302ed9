/*
 * First registration step: reads a username and a phone number, pre-filling the phone from the
 * device's line number when one is available. It passes both values, plus the device number, to
 * the password screen as intent extras. init must run before initGetPhoneNum, because the latter
 * writes into the phone field.
 */
package com.cybenex.register;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.telephony.TelephonyManager;
import android.text.InputType;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.torrotec.R;

public class Register_UserName extends Activity{
	private ImageView mBtnExampleLeft = null ;
	private ImageView mBtnExampleRight = null ;
	private TextView mTextExampleCenter = null ;
	private EditText mEditPhone = null ;
	private EditText mEditUserName = null ;
	private Button mBtnRegisterLoginNext = null ;
	private String mStrPhoneNum = null ;
	private String mStrOriginalPhone = null ;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.register_username);
		init() ;
		initGetPhoneNum() ;
	}
	/*
	 * 初始化获取手机号码
	 */
	private void initGetPhoneNum(){
		// When the device reports no line number, the field stays empty and mStrOriginalPhone
		// stays null, so the password screen sends isself as 0.
		TelephonyManager phoneMgr = (TelephonyManager)this.getSystemService(Context.TELEPHONY_SERVICE);
		Log.v("MKG", phoneMgr.getLine1Number() + "+++");
		if (phoneMgr.getLine1Number() != null) {
			mEditPhone.setText(phoneMgr.getLine1Number());
			mStrOriginalPhone = phoneMgr.getLine1Number();
		}
	}
	private void init(){
		mBtnExampleLeft = (ImageView) findViewById(R.id.example_left) ;
		mBtnExampleRight = (ImageView) findViewById(R.id.example_right);
		mTextExampleCenter = (TextView) findViewById(R.id.example_center); 
		mEditPhone = (EditText) findViewById(R.id.register_phone);
		mEditUserName = (EditText) findViewById(R.id.register_username);
		mBtnRegisterLoginNext = (Button) findViewById(R.id.register_Login_next);
		// The phone input type brings up the phone keypad for this field.
		mEditPhone.setInputType(InputType.TYPE_CLASS_PHONE);
		mTextExampleCenter.setText("填写登陆账号");
		mBtnExampleLeft.setOnClickListener(new RegisterUserNameOnClick()) ;
		mBtnExampleRight.setOnClickListener(new RegisterUserNameOnClick()) ;
		mBtnRegisterLoginNext.setOnClickListener(new RegisterUserNameOnClick());
	}
	
	public class RegisterUserNameOnClick implements View.OnClickListener{
		/**
		 * Shared by repeated clicks on this listener; each click overwrites the three extras
		 * before starting the next screen.
		 */
		Intent intent = new Intent() ;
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
			String mStrUserName = mEditUserName.getText().toString() ;
			String mStrPhone = mEditPhone.getText().toString() ;
			// Only emptiness is checked, so a single space passes; no format or length check is
			// done here.
			if(mStrUserName.length()>0 && mStrPhone.length()>0){
				intent.setClass(Register_UserName.this, Register_PassWord.class) ;
				intent.putExtra("username",mStrUserName) ;
				intent.putExtra("mobile_phone", mStrPhone) ;
				// OriginalPhone lets the next screen compare the submitted number with the one the
				// device reported.
				intent.putExtra("OriginalPhone", mStrOriginalPhone) ;
				startActivity(intent) ;
			}else{
				Toast.makeText(Register_UserName.this,"请输入手机号用户名再进行下一步",Toast.LENGTH_SHORT).show() ;
			}	
		}
		
	}
	
}
