/*
 * Shows the screen that follows putting a goods item on the shelf, with three ways out: the
 * title's right button goes to HomePage, the continue button reopens MySmallShopAddShop, and the
 * browse button opens MySmallShopAddShopDetails with this activity's own extras copied over. The
 * first two finish this screen, while browsing keeps it on the back stack so the user can return
 * to it.
 */
package com.cybenex.mySmallShop;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.cybenex.homePage.HomePage;
import com.torrotec.R;

public class MySmallShopAddShopEnd extends Activity {
	private TextView mTextExampleCenter = null; // Title标签
	private ImageView mBtnExampleLeft = null; // 返回按钮
	private ImageView mBtnExampleRight = null; // Title右端按钮
	private Button mBtnGoOnAddShop = null; // 继续上架
	private Button mBtnBrowseShop = null; // 浏览商品

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.mysmallshop_addshop_end);
		init();

	}

	/******************* 初始化界面中的Title、Button ***************************/
	private void init() {
		mTextExampleCenter = (TextView) findViewById(R.id.example_center);
		mBtnExampleLeft = (ImageView) findViewById(R.id.example_left);
		mBtnExampleRight = (ImageView) findViewById(R.id.example_right);
		mBtnGoOnAddShop = (Button) findViewById(R.id.addshop_onadd);
		mBtnBrowseShop = (Button) findViewById(R.id.addshop_browseshop);

		mTextExampleCenter.setText("分享商品");
		// With the back arrow hidden, the user leaves only through these buttons or the system
		// back key.
		mBtnExampleLeft.setVisibility(View.GONE);

		mBtnExampleRight
				.setOnClickListener(new MySmallShopAddShopEndOnclick());
		mBtnGoOnAddShop
				.setOnClickListener(new MySmallShopAddShopEndOnclick());
		mBtnBrowseShop
				.setOnClickListener(new MySmallShopAddShopEndOnclick());
	}

	/*************** 实现OnClickListener接口，处理页面各个组件的点击事件 **************************/
	public class MySmallShopAddShopEndOnclick implements View.OnClickListener {
		/**
		 * Each view gets its own listener instance and so its own Intent, which means the target
		 * set by one button never carries over to another.
		 */
		Intent intent = new Intent();

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.example_right:
				intent.setClass(MySmallShopAddShopEnd.this, HomePage.class);
				startActivity(intent);
				finish();
				break;
			case R.id.addshop_onadd:
				intent.setClass(MySmallShopAddShopEnd.this, MySmallShopAddShop.class);
				startActivity(intent);
				finish();
				break;
			case R.id.addshop_browseshop: //浏览商品
				// MySmallShopAddShopDetails reads goods_name, goods_price, goods_desc, shop_id,
				// goods_id and images from these extras, so the Intent that started this screen
				// must carry them, with images non-null.
				intent.putExtras(getIntent()); // the goods MySmallShopAddShop just posted
				intent.setClass(MySmallShopAddShopEnd.this, MySmallShopAddShopDetails.class); //设置跳转
				startActivity(intent); //跳转
				break;
			}
		}
	}

}
