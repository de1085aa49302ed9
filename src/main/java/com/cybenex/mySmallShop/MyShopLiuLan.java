/*
 * Shows a shop page in a WebView. onCreate inflates the layout and calls init, which sets up the
 * title bar, configures the WebView and reads the user id from the starting Intent. The page URL
 * is then the base query string with that id appended. The back key and the left title button both
 * destroy the WebView as the screen closes.
 */
package com.cybenex.mySmallShop;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import com.torrotec.R;

public class MyShopLiuLan extends Activity {
	private WebView mWebView = null;
	private String mStrUrl = "http://m.shop.example/shop.php?id=";
	private String mStrUserId = null;
	
	private TextView mTextExampleCenter = null;
	private ImageView mBtnExampleLeft = null, mBtnExampleRight = null;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.liulanshop);
		
		// init must run before loadUrl, because it looks up mWebView and fills mStrUserId; without
		// it the URL would end in "id=null".
		init();
		
		Log.v("MKG", mStrUrl + mStrUserId + "------------------------");
		mWebView.loadUrl(mStrUrl + mStrUserId);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// The WebView is destroyed first, then super handles the back key, which finishes the
			// activity.
			mWebView.destroy();
		}
		return super.onKeyDown(keyCode, event);
	}

	private void init() {
		mTextExampleCenter = (TextView) findViewById(R.id.example_center);
		mBtnExampleLeft = (ImageView) findViewById(R.id.example_left);
		mBtnExampleRight = (ImageView) findViewById(R.id.example_right);
		mTextExampleCenter.setText("商店详情");
		mBtnExampleRight.setVisibility(View.GONE);
		
		mBtnExampleLeft.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
				mWebView.destroy();
			}
			
		});
		
		mWebView = (WebView) findViewById(R.id.Shop_WebView);
		mWebView.getSettings().setJavaScriptEnabled(true);
		mWebView.getSettings().setSupportZoom(false); 
		mWebView.getSettings().setBuiltInZoomControls(false);
		mWebView.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NARROW_COLUMNS);
		mWebView.getSettings().setDefaultFontSize(18);
		
		// The starting Intent must carry a "UserID" string extra; if it has no extras at all,
		// getExtras() returns null and this line throws.
		mStrUserId = getIntent().getExtras().getString("UserID");
		Log.v("MKG", mStrUserId);

	}

}
