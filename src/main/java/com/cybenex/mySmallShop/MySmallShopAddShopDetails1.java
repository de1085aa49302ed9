/*
 * Shows a goods item as a web page: onCreate sets the layout, then init binds the title bar and
 * the WebView and reads goods_id from the launching Intent's extras, and the WebView loads the
 * base address with that id appended. Both the back key and the title's back button destroy the
 * WebView as the activity closes.
 */
package com.cybenex.mySmallShop;

import android.app.Activity;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import com.torrotec.R;

public class MySmallShopAddShopDetails1 extends Activity {
	private WebView mWebView = null;
	private String mStrUrl = "http://m.shop.example/info.php?id="; // 网址
	private String mStrGoodsId = null; // 物品ID

	/******************* Title中的内容 ***************************/
	private TextView mTextExampleCenter = null; // Title标签
	private ImageView mBtnExampleLeft = null; // 返回按钮
	private ImageView mBtnExampleRight = null; // Title右端按钮

	/******************* 覆写Activity的方法 ***************************/
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.mysmallshop_details1);
		init();
		// init must run first so mWebView and mStrGoodsId are set; a missing goods_id makes the id
		// null, and string concatenation then appends the text "null".
		mWebView.loadUrl(mStrUrl+mStrGoodsId);
		
	}
	
	/******************* 按键时销毁网页视图 ***************************/
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Only back, which finishes the activity, destroys the page; every key is then passed on.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			mWebView.destroy();
		}
		return super.onKeyDown(keyCode, event);
	}

	/******************* 初始化界面中的Title ***************************/
	private void init() {
		mTextExampleCenter = (TextView)findViewById(R.id.example_center);
		mBtnExampleLeft = (ImageView)findViewById(R.id.example_left);
		mBtnExampleRight = (ImageView)findViewById(R.id.example_right);
		mTextExampleCenter.setText("商品详情");
		mBtnExampleRight.setVisibility(View.GONE);
		mBtnExampleLeft.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
				mWebView.destroy();
			}
		});
		mWebView = (WebView)findViewById(R.id.Details_WebView);
		// The launching Intent must carry extras, because getExtras is dereferenced here.
		mStrGoodsId = getIntent().getExtras().getString("goods_id"); // 获取商品ID
	}

}
