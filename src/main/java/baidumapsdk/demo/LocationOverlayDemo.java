/*
 * Shows a shop's coordinates, name and goods picture from the extras it was started with. It also
 * offers two buttons that hand the current picture, shop name and goods ID to the WeChat class,
 * with 1 or 2 as its second argument. The picture comes from AsyncBitmapLoader: a cached bitmap is
 * shown at once. Otherwise the homewelcome1 placeholder stays until the download callback swaps
 * the picture in and updates mBitmap.
 */
package baidumapsdk.demo;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.cybenex.myPopularize.WeChat;
import com.cybenex.service.AsyncBitmapLoader;
import com.cybenex.service.Config;
import com.torrotec.R;

/**
 * 小店在地图上的位置和商品，可把商品分享到微信。地图用一个普通的视图代替（见 README）。
 */
public class LocationOverlayDemo extends Activity {
	private TextView mTextMap = null;
	private TextView mTextName = null;
	private ImageView mImageGoods = null;
	private Button mBtnWeChat = null;
	private Button mBtnWeChatP = null;
	private String mStrShopName = null;
	private String mStrGoodID = null;
	private Bitmap mBitmap = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_locationoverlay);
		mTextMap = (TextView) findViewById(R.id.bmapView);
		mTextName = (TextView) findViewById(R.id.textView1);
		mImageGoods = (ImageView) findViewById(R.id.imageView1);
		mBtnWeChat = (Button) findViewById(R.id.locationoverlay_WeChat);
		mBtnWeChatP = (Button) findViewById(R.id.locationoverlay_WeChatP);

		// The coordinates, shop name, goods ID and mImage are all read from the extras. getExtras
		// returns null when the intent carries none. mImage is a path appended to Config.imghost.
		Bundle extras = getIntent().getExtras();
		mStrShopName = extras.getString("mShopName");
		mStrGoodID = extras.getString("mStrGoodID");
		mTextMap.setText("经度:" + extras.getString("Longitude") + "\n纬度:" + extras.getString("Latitude"));
		mTextName.setText(mStrShopName);
		mBitmap = new AsyncBitmapLoader().loadBitmap(mImageGoods, Config.imghost + extras.getString("mImage"),
				new AsyncBitmapLoader.ImageCallBack() {
					@Override
					public void imageLoad(ImageView imageView, Bitmap bitmap) {
						imageView.setImageBitmap(bitmap);
						// Keeps mBitmap in step with the view, so a share after the download sends
						// the real picture; a share before it passes null.
						mBitmap = bitmap;
					}
				});
		if (mBitmap == null) {
			mImageGoods.setImageResource(R.drawable.homewelcome1);
		} else {
			mImageGoods.setImageBitmap(mBitmap);
		}

		mBtnWeChat.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				new WeChat(LocationOverlayDemo.this, 1, mBitmap, mStrShopName, mStrGoodID);
			}
		});
		mBtnWeChatP.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				new WeChat(LocationOverlayDemo.this, 2, mBitmap, mStrShopName, mStrGoodID);
			}
		});
	}
}
