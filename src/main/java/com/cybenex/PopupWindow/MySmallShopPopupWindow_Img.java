/*
 * Builds a popup from the mysmallshoppopupwindow_img layout that spans the full width, is only as
 * tall as its content, and has a translucent black background. Lifting a finger on the root view
 * above the top of the shop_popupwindow_img panel dismisses the popup. The native-image button
 * shows a toast and then calls doPickPhotoFromGallery, which gets its intent from the static
 * getPhotoPickIntent.
 */
package com.cybenex.PopupWindow;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup.LayoutParams;
import android.widget.Button;
import android.widget.PopupWindow;
import android.widget.Toast;

import com.torrotec.R;

public class MySmallShopPopupWindow_Img extends PopupWindow {
	
	//信息
	private View mLinearShopPopupWindow=null;
	private Button mBtnNativeImg=null;
	
	//构造
	public MySmallShopPopupWindow_Img(final Context mContext) {
		super(mContext);
		//view
		LayoutInflater inflater = (LayoutInflater)mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		mLinearShopPopupWindow = inflater.inflate(R.layout.mysmallshoppopupwindow_img, null);
		//控件
		mBtnNativeImg=(Button) mLinearShopPopupWindow.findViewById(R.id.shop_popupwindow_img_native);
		
		setContentView(mLinearShopPopupWindow);
        setWidth(LayoutParams.FILL_PARENT);
        setHeight(LayoutParams.WRAP_CONTENT);
        // Focusable so the popup takes input focus and receives key events such as Back while it
        // is shown.
        setFocusable(true);
        // 实例化一个ColorDrawable颜色为半透明  
        ColorDrawable dw = new ColorDrawable(0xb0000000);  
        // 设置弹出窗体的背景  
        this.setBackgroundDrawable(dw);
        mLinearShopPopupWindow.setOnTouchListener(new OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				  // getTop is measured from the inflated root, the same frame as event.getY() on
				  // the root. With a panel top of 600, a release at y=300 dismisses the popup,
				  // while one at y=700 leaves it open.
				  int height = mLinearShopPopupWindow.findViewById(R.id.shop_popupwindow_img).getTop();  
		            int y=(int) event.getY();  
		            if(event.getAction()==MotionEvent.ACTION_UP){  
		                if(y<height){  
		                	dismiss();  
		                }  
		            }                 
		            // Returning true consumes every touch on the root, including down and move
		            // events, so only the release is acted on.
		            return true;  
			}
		});
        mBtnNativeImg.setOnClickListener(new OnClickListener() {
			public void onClick(View arg0) {
				Toast.makeText(mContext, "NativeImg", Toast.LENGTH_SHORT).show();
		    	doPickPhotoFromGallery(mContext);
			}
		});						
	}
	
	protected void doPickPhotoFromGallery(Context mContext) {
		Intent intent = getPhotoPickIntent();
	}
	
	/**
	 * Builds an ACTION_GET_CONTENT intent limited to image MIME types, with crop extras asking for
	 * a 277 by 373 output returned as data.
	 */
	public static Intent getPhotoPickIntent() {
		Intent intent = new Intent(Intent.ACTION_GET_CONTENT, null);
		intent.setType("image/*");
		intent.putExtra("crop", "true");
		intent.putExtra("outputX", 277);
		intent.putExtra("outputY", 373);
		intent.putExtra("return-data", true);
		return intent;
	}
}
