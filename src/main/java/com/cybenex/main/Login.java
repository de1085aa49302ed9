/*
 * Signs a user in. The button first checks that both fields are filled, then login posts them to
 * the server's login API on a worker thread. On errorCode 200 the token and user ID from data are
 * written to the userBasicMessage preferences, and mHandler opens HomePage and closes this screen.
 * Any other code has its errorMessage shown as a toast. The preferences are committed before the
 * message is sent, so HomePage finds the token already stored.
 */
package com.cybenex.main;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.cybenex.homePage.HomePage;
import com.cybenex.service.Config;
import com.cybenex.service.HttpUtils;
import com.torrotec.R;

import org.json.JSONObject;

import java.net.URLEncoder;

/**
 * 登录：保存服务器返回的 token 和用户 ID，然后进入首页
 */
public class Login extends Activity {
	private EditText mEditUserName = null;
	private EditText mEditPassWord = null;
	private Button mBtnLoginNext = null;

	/**
	 * what 1 means signed in; what 2 carries the server's message in obj.
	 */
	@SuppressLint("HandlerLeak")
	Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				Intent intent = new Intent();
				intent.setClass(Login.this, HomePage.class);
				startActivity(intent);
				finish();
				break;
			case 2:
				Toast.makeText(Login.this, msg.obj.toString(), Toast.LENGTH_LONG).show();
				break;
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.login);
		mEditUserName = (EditText) findViewById(R.id.username);
		mEditPassWord = (EditText) findViewById(R.id.password);
		mBtnLoginNext = (Button) findViewById(R.id.Login_next);
		mBtnLoginNext.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				final String username = mEditUserName.getText().toString();
				final String password = mEditPassWord.getText().toString();
				// Only empty fields are caught here; the server judges everything else.
				if (username.length() > 0 && password.length() > 0) {
					login(username, password);
				} else {
					Toast.makeText(Login.this, "请输入用户名和密码", Toast.LENGTH_SHORT).show();
				}
			}
		});
	}

	private void login(final String username, final String password) {
		new Thread() {
			public void run() {
				// Both values are URL-encoded, so a password such as a&b=c is sent as a%26b%3Dc
				// and stays one field instead of splitting the form.
				try {
					String resultjson = HttpUtils.doPost(Config.host + "api/login/login", "username="
							+ URLEncoder.encode(username, "UTF-8") + "&password=" + URLEncoder.encode(password, "UTF-8"));
					JSONObject jsonobject = new JSONObject(resultjson);
					Log.v("MKG", jsonobject.toString());
					Message message = new Message();
					if (jsonobject.getInt("errorCode") == 200) {
						// data is read as a string and parsed again, which works whether the
						// server nests it as an object or sends it as JSON text.
						JSONObject data = new JSONObject(jsonobject.getString("data"));
						SharedPreferences.Editor edit = getSharedPreferences("userBasicMessage", MODE_PRIVATE).edit();
						edit.putString("token", data.getString("token"));
						edit.putString("userID", data.getString("user_id"));
						edit.commit();
						message.what = 1;
					} else {
						message.what = 2;
						message.obj = jsonobject.getString("errorMessage");
					}
					mHandler.sendMessage(message);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}.start();
	}
}
