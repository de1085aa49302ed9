/*
 * Shows the settings screen: the installed version name, an update-check row, an exit button and a
 * back arrow. Clicks go to the onClick listener class. The update check runs on a background
 * thread that fetches the server's version text and reports through mHandler on the main thread,
 * which either forces a Umeng update or shows a dialog. The exit button returns result code 1,
 * which HomePage treats as a request to open MainActivuty.
 */
package com.cybenex.homePage;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.torrotec.R;
import com.umeng.update.UmengUpdateAgent;
import com.util.DialogHelper;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

public class HomeSetting extends Activity {
	
	private TextView mTextVersionName = null;
	private LinearLayout mLinearJC = null;
	private LinearLayout mLinearSJ = null;
	
	private Button mBtnE = null;
	
	private ImageView mImageBack = null;
	private ImageView mImageRight = null;
	private TextView mTextCenter = null;
	private String mStrVersion = null;
	
	private DialogHelper mDH = null;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.homesetting);
		
		init();
		
		initOnclick();
		
		// Kept in a field because the update thread compares the server's reply with it. It is an
		// empty string if the package lookup fails.
		mStrVersion = getVersion(HomeSetting.this);
		mTextVersionName.setText("V " +mStrVersion);
		
	}
	
	private class onClick implements View.OnClickListener{
		public void onClick(View v) {
			switch(v.getId()){
				case R.id.example1_left:
					finish();
					break;
				case R.id.HomeSetSJ: // 查询最新版本
					// The network work runs off the main thread. Results come back as message
					// codes: 1 when the versions differ, 2 when they match, and 3 on an I/O error.
					// A malformed URL only prints the stack trace and sends no message.
					new Thread(){
						public void run() {
							
							ByteArrayOutputStream outStream = new ByteArrayOutputStream();   
							byte[] data = new byte[1024];  
							int len = 0;  
							URL url;
							try {
								url = new URL("http://m.shop.example/versionName.php");
								HttpURLConnection conn = (HttpURLConnection) url.openConnection();  
								InputStream inStream = conn.getInputStream();  
								// Reads the whole body in 1024-byte chunks. A 1500-byte reply, for
								// example, takes two reads before read returns -1.
								while ((len = inStream.read(data)) != -1) {  
									outStream.write(data, 0, len);  
								}  
								inStream.close();
								String versionName = outStream.toString();
								
								// This is an exact string match. Any difference, including
								// whitespace or a newline in the reply, counts as a new version
								// and leads to forceUpdate.
								if (versionName.equals(mStrVersion)) {
									Message message = new Message();
									message.what = 2;
									mHandler.sendMessage(message);
								}else{
									Message message = new Message();
									message.what = 1;
									mHandler.sendMessage(message);
								}
								
							} catch (MalformedURLException e) {
								e.printStackTrace();
							} catch (IOException e) {
								// On a network failure message 3 tells the user.
								e.printStackTrace();
								mHandler.sendEmptyMessage(3);
							}   
							
						};
					}.start();
					break;
				case R.id.HomeSetE: // 退出
					Log.v("MKG", "22222222222");
					// Result code 1 with no data makes HomePage.onActivityResult open MainActivuty
					// and finish.
					HomeSetting.this.setResult(1, null);
					finish();
					break;
			}
		}
	}
	
	@SuppressLint("HandlerLeak")
	Handler mHandler = new Handler(){
		@SuppressLint("ShowToast")
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case 1:
				UmengUpdateAgent.forceUpdate(HomeSetting.this);
				break;
			case 2:
				DialogHelper.EnsureDialog(HomeSetting.this, "该版本为最新版本", null);
				break;
			case 3:
				DialogHelper.EnsureDialog(HomeSetting.this, "请检查网络连接", null);
				break;
			}
		};
	};

	private void initOnclick() {
		mLinearSJ.setOnClickListener(new onClick());
		mBtnE.setOnClickListener(new onClick());
		mImageBack.setOnClickListener(new onClick());
	}

	private void init() {
		
		mTextVersionName = (TextView) findViewById(R.id.HomeSetVersionName);
		mLinearJC = (LinearLayout) findViewById(R.id.HomeSetJC);
		mLinearSJ = (LinearLayout) findViewById(R.id.HomeSetSJ);
		mBtnE = (Button) findViewById(R.id.HomeSetE);
		
		mImageBack = (ImageView) findViewById(R.id.example1_left);
		mImageRight = (ImageView) findViewById(R.id.example1_right);
		// Hides the right icon of the shared title bar and sets the centre title.
		mImageRight.setVisibility(View.GONE);
		mTextCenter = (TextView) findViewById(R.id.example1_center);
		mTextCenter.setText("设置");
		
		mDH = new DialogHelper();
	}
	
	public static String getVersion(Context context)// 获取版本号  
    {  
        String versionName = "";
        try {  
            PackageInfo pi = context.getPackageManager().getPackageInfo(  context.getPackageName(), 0);  
            versionName = pi.versionName;
        } catch (PackageManager.NameNotFoundException e) { 
            e.printStackTrace();  
        }  
        return versionName;  
    }  
}
