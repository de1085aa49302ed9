/*
 * Start screen with two buttons that open Login or the first registration step. It doesn't finish,
 * so it stays underneath either one.
 */
package com.cybenex.main;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.cybenex.register.Register_UserName;
import com.torrotec.R;

/**
 * 启动页：登录或注册
 */
public class MainActivuty extends Activity {
	private Button mBtnLogin = null;
	private Button mBtnRegister = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.mainactivity);
		mBtnLogin = (Button) findViewById(R.id.login);
		mBtnRegister = (Button) findViewById(R.id.register);
		mBtnLogin.setOnClickListener(new MainOnClick());
		mBtnRegister.setOnClickListener(new MainOnClick());
	}

	/**
	 * Each button gets its own listener instance, and its Intent field is reused. setClass
	 * overwrites the target on every click, so a second tap starts the same screen again.
	 */
	private class MainOnClick implements View.OnClickListener {
		Intent intent = new Intent();

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.login:
				intent.setClass(MainActivuty.this, Login.class);
				startActivity(intent);
				break;
			case R.id.register:
				intent.setClass(MainActivuty.this, Register_UserName.class);
				startActivity(intent);
				break;
			}
		}
	}
}
