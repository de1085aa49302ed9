/*
 * Shows the share screen for one goods item and starts a WeChat share from it. initData reads the
 * image path, name and id that PopularizeHome put in the intent. It builds the thumbnail from
 * loadBitmap's immediate result, or from the bundled drawable when that result is null. Each
 * button creates a WeChat1, which shows its own dialog: scene 1 for a chat, scene 2 for the
 * timeline.
 */
package com.cybenex.myPopularize;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.cybenex.service.AsyncBitmapLoader;
import com.cybenex.service.Config;
import com.torrotec.R;

/**
 * 
 * 分享微信
 *
 */
public class PopularizeShare extends Activity {

    private ImageView mImageLeft = null;
    private TextView mTextCenter = null;
    private ImageView mImageRight = null;
    private Button mBtnWeChat = null;//微信SCENE_SESSION
    private Button mBtnWeChatTimeline = null;//微信SCENE_TIMELINE
    private String mStrBitmap = null;
    private String mStrGoodsName = null;
    private String mStrGoodsId = null;
    private Config config = null;
    private Bitmap mBit = null;
    private AsyncBitmapLoader asyncBitmapLoader = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.popularizeshare);
		config = new Config();
		asyncBitmapLoader = new AsyncBitmapLoader();
		initFindById();
		initData();
		
		mBtnWeChat.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Constructing WeChat1 is enough; its constructor registers with WeChat and shows
				// the send dialog.
				new WeChat1(PopularizeShare.this,1,mBit,mStrGoodsName,mStrGoodsId);
			}
		});
		
		mBtnWeChatTimeline.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				new WeChat1(PopularizeShare.this,2,mBit,mStrGoodsName,mStrGoodsId);
				
			}
		});
		
		
	}
	
	private void initData(){
		// These keys match the extras set by PopularizeHome's row click.
		mStrBitmap = getIntent().getExtras().getString("imgUrl");
		mStrGoodsName = getIntent().getExtras().getString("goodsName");
		mStrGoodsId = getIntent().getExtras().getString("goodsId");
		// Only the bitmap returned right away is used. mBit is set before any button can be
		// pressed.
		Bitmap bitmap = asyncBitmapLoader.loadBitmap(null, config.imghost+mStrBitmap, new AsyncBitmapLoader.ImageCallBack() {
			
			@Override
			public void imageLoad(ImageView imageView, Bitmap bitmap) {
				imageView.setImageBitmap(bitmap);
			}
		});
		// A null result falls back to the bundled drawable as the thumbnail.
		if(bitmap == null){
			mBit = BitmapFactory.decodeResource(getApplicationContext()
					.getResources(), R.drawable.homewelcome1);
		} else {
			mBit = bitmap;
		}
		Log.v("HOME", mBit+" : "+mStrGoodsName+" : "+mStrGoodsId);
	}
	
	private void initFindById(){
		mImageLeft = (ImageView) findViewById(R.id.example1_left);
		mTextCenter = (TextView) findViewById(R.id.example1_center);
		mImageRight = (ImageView) findViewById(R.id.example1_right);
		mBtnWeChat = (Button) findViewById(R.id.Pop_Share_WeChat);
		mBtnWeChatTimeline = (Button) findViewById(R.id.Pop_Share_WeChatP);
		
		mTextCenter.setText("分享商品");
		mImageRight.setVisibility(View.GONE);
		
		mImageLeft.setOnClickListener(new PopularizeShareOnClick());
	}
	
	private class PopularizeShareOnClick implements OnClickListener{

		@Override
		public void onClick(View v) {
			
			switch(v.getId()){
			case R.id.example1_left:
				finish();
				break;
			}
		}
		
	}
}
