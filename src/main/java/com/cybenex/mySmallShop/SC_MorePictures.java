/*
 * Shows a full-screen, swipeable gallery of product pictures whose URLs and starting picture come
 * in through the launching Intent. onCreate reads the extras and the screen width, then builds one
 * horizontal strip as wide as all pictures together, with one screen-wide page per picture, and
 * scrolls it to the starting page. Touches on the strip go to a GestureDetector: onScroll drags
 * the strip with the finger, and onFling snaps it to the previous or next page and updates the
 * "n/total" counter. mNowImageN is the shared 1-based index that both gesture callbacks read and
 * change.
 */
package com.cybenex.mySmallShop;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.util.Log;
import android.view.Display;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cybenex.service.AsyncBitmapLoader;
import com.cybenex.service.Config;
import com.torrotec.R;

//查看更多图片
public class SC_MorePictures extends Activity implements View.OnTouchListener,GestureDetector.OnGestureListener{

	private LinearLayout goodImageN = null; // 图片层
	private int mPrivateIntScreenWidth = 0; // 屏幕的宽度
	/**
	 * 1-based index of the shown picture; page n starts at x = width × (n - 1).
	 */
	private int mNowImageN = 0;// 当前第几张图片
	private String[] mStrBigImage = null; // 图片的URL数组

	private LinearLayout mImageMorePicturesFrame = null; // 图片层的父布局

	private AsyncBitmapLoader asyncBitmapLoader = null; // 异步加载Bitmap
	private GestureDetector mGestureDetector = null; // 手势

	private TextView mImageMorePicturesFrameNum = null; // 几张
	private TextView mImageMorePicturesFrameBack = null; // back

	private Config mConfig = null; // 一堆配置作用的类

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.sc_goodsimagedetail); // 设置布局

		mConfig = new Config(); // new 一个配置类
		mGestureDetector = new GestureDetector(this); // 手势检测

		mImageMorePicturesFrame = (LinearLayout) findViewById(R.id.ImageMorePicturesFrame);
		mImageMorePicturesFrameNum = (TextView) findViewById(R.id.imageMorePicturesFrameNum);
		mImageMorePicturesFrameBack = (TextView) findViewById(R.id.imageMorePicturesFrameBack);

		// Must run before the strip is built, because the strip and page widths need the screen
		// width and the URL array it fills.
		getInitData(); // 开始获取数据

		// Created before the loop below, which calls getImageData and so uses this loader.
		asyncBitmapLoader = new AsyncBitmapLoader(); // 实例

		mImageMorePicturesFrameBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish(); // 结束当前active
			}
		});

		// 自定义的LinearLayout
		goodImageN = new LinearLayout(this);
		// The strip holds every page side by side, e.g. a 480 px screen and 5 pictures give a 2400
		// px strip.
		goodImageN.setLayoutParams(new LinearLayout.LayoutParams(mPrivateIntScreenWidth * mStrBigImage.length, LinearLayout.LayoutParams.FILL_PARENT)); // 设置布局参数
		goodImageN.setOrientation(LinearLayout.HORIZONTAL);
		goodImageN.setGravity(Gravity.CENTER);

		// 加载图片
		for(int i = 0; i < mStrBigImage.length; i++){
			getImageData(goodImageN, i);
		}

		mImageMorePicturesFrame.addView(goodImageN); // 添加
		goodImageN.setOnTouchListener(this); // 设置Touch事件

		// Index 1 is already at scroll x = 0; otherwise, e.g. start index 3 on a 480 px screen,
		// scroll to 960.
		if(mNowImageN != 1){ // 当不是第一个时
			goodImageN.scrollTo(mPrivateIntScreenWidth * (mNowImageN - 1), 0);
		}

		mImageMorePicturesFrameNum.setText(mNowImageN + "/" + mStrBigImage.length);
	}

	/**
	 * 加载图片
	 * 
	 * @param parentLayout
	 *            父布局
	 * @param i
	 *            第几个图片
	 */
	private void getImageData(LinearLayout parentLayout, int i){
		// Each page is exactly one screen wide, so page boundaries line up with the scroll offsets
		// used by onCreate and onFling.
		LinearLayout l = new LinearLayout(this); // 实例
		l.setLayoutParams(new LinearLayout.LayoutParams(mPrivateIntScreenWidth, LinearLayout.LayoutParams.FILL_PARENT)); // 设置布局参数
		l.setOrientation(LinearLayout.HORIZONTAL); // 设置内部组件排布方式
		l.setGravity(Gravity.CENTER); // 设置内部组件居中

		ImageView imageViewN = new ImageView(this); // 实例
		imageViewN
				.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));

		// 设置图片
		Bitmap bitmap = asyncBitmapLoader.loadBitmap(imageViewN,
				Config.imghost + mStrBigImage[i], new AsyncBitmapLoader.ImageCallBack(){ // 回调

			@Override
			public void imageLoad(ImageView imageViewN, Bitmap bitmap){ // 实际加载
				imageViewN.setImageBitmap(bitmap);
			}
		});

		// A null result shows a default picture; the callback above then sets whatever bitmap it
		// receives on the view it is given.
		if(bitmap == null){
			Log.v("MKG", "bitmap == null");
			imageViewN.setImageResource(R.drawable.homewelcome1); // 设置默认图片
		}else{
			Log.v("MKG", "bitmap != null");
			imageViewN.setImageBitmap(bitmap);
		}

		l.addView(imageViewN); // 添加图片
		parentLayout.addView(l); // 添加单张图片的布局
	}

	/**
	 * 获取数据
	 */
	private void getInitData(){
		initPrivateIntScreenWidth(); // 初始化屏幕宽度
		// Read as a 1-based index, matching the scroll formula width × (index - 1).
		mNowImageN = getIntent().getExtras().getInt("nowNumber"); // 当前的第几张图片
		mStrBigImage = new String[getIntent().getExtras().getInt("number")]; // 图片数量
		mStrBigImage = getIntent().getExtras().getStringArray("image"); // 图片的URL
	}

	/**
	 * 初始化获取屏幕宽度
	 */
	private void initPrivateIntScreenWidth(){
		WindowManager windowManager = getWindowManager();
		Display display = windowManager.getDefaultDisplay();
		mPrivateIntScreenWidth = display.getWidth();
	}

	// =============手势==============

	// 触摸起点X坐标
	private float mLastMotionX;

	/* (non-Javadoc)
	 * @see android.view.View.OnTouchListener#onTouch(android.view.View, android.view.MotionEvent)
	 */
	@Override
	public boolean onTouch(View v, MotionEvent event){
		// Hands every touch to the detector, which calls onDown, onScroll and onFling below.
		return mGestureDetector.onTouchEvent(event);
	}

	/* (non-Javadoc)
	 * @see android.view.GestureDetector.OnGestureListener#onDown(android.view.MotionEvent)
	 */
	@Override
	public boolean onDown(MotionEvent e){
		mLastMotionX = e.getX();
		// Returning true consumes the down event so the strip keeps receiving the move and up
		// events of the gesture.
		return true;
	}

	/* (non-Javadoc)
	 * @see android.view.GestureDetector.OnGestureListener#onShowPress(android.view.MotionEvent)
	 */
	@Override
	public void onShowPress(MotionEvent e){

	}

	/* (non-Javadoc)
	 * @see android.view.GestureDetector.OnGestureListener#onSingleTapUp(android.view.MotionEvent)
	 */
	@Override
	public boolean onSingleTapUp(MotionEvent e){
		return false;
	}

	/* (non-Javadoc)
	 * @see android.view.GestureDetector.OnGestureListener#onScroll(android.view.MotionEvent, android.view.MotionEvent, float, float)
	 */
	@Override
	public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY){
		System.out.println("mNowImageN = " + mNowImageN);

		// Dragging is allowed only while the index is inside 1..count.
		if(mNowImageN >= 1 && mNowImageN <= mStrBigImage.length){ // 处理第一张图片与最后一张图片的看样式

			// On the first picture, a finger moving right (start x less than current x) would
			// expose space before the strip, so the drag is ignored.
			if(mNowImageN == 1 && e1.getX() - e2.getX() < 0){
				return false;
			}

			// On the last picture, a finger moving left is ignored for the same reason at the far
			// end.
			if(mNowImageN == mStrBigImage.length && e1.getX() - e2.getX() > 0){
				return false;
			}

			// distanceX is the movement since the last scroll event, so the strip follows the
			// finger.
			goodImageN.scrollBy((int) distanceX, 0); //按着不放快速滑动,,可以直接滑动过去
		}

		

		return true;
	}

	/* (non-Javadoc)
	 * @see android.view.GestureDetector.OnGestureListener#onLongPress(android.view.MotionEvent)
	 */
	@Override
	public void onLongPress(MotionEvent e){

	}

	/* (non-Javadoc)
	 * @see android.view.GestureDetector.OnGestureListener#onFling(android.view.MotionEvent, android.view.MotionEvent, float, float)
	 */
	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY){
		int tempNowImageN = mNowImageN;
		float x = e2.getX();

		// Needs more than 100 px of horizontal travel from the down point, e.g. down at 200 and
		// release at 350 gives 150, so the strip goes back one page.
		if(x - mLastMotionX > 100){ // 若移动上一个View
			tempNowImageN--;

			// Stays on page 1 when already there, since the decremented index would be 0.
			if(tempNowImageN > 0){
				mNowImageN--;
				System.out.println(mPrivateIntScreenWidth * (tempNowImageN - 1));
				// Snaps to the page boundary, undoing any partial offset left by onScroll.
				goodImageN.scrollTo(mPrivateIntScreenWidth * (tempNowImageN - 1), 0);
			}
		}

		// E.g. down at 400 and release at 250 gives -150, so the strip moves forward one page
		// unless it is already on the last one.
		if(x - mLastMotionX < -100){ // 若移动下一个View
			tempNowImageN++;

			if(tempNowImageN <= mStrBigImage.length){
				mNowImageN++;
				System.out.println(mPrivateIntScreenWidth * (tempNowImageN - 1));
				goodImageN.scrollTo(mPrivateIntScreenWidth * (tempNowImageN - 1), 0);
			}
		}

		// 显示几张图
		mImageMorePicturesFrameNum.setText(mNowImageN + "/" + mStrBigImage.length);

		return true;
	}

	// ==============================
}
