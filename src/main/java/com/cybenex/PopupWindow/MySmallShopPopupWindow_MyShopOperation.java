/*
 * Popup for a shop that stores the shop name, address, fee, id, logo URL, user id and a goods
 * count given to the constructor, then routes each button to a screen. Browse opens MyShopLiuLan
 * with the user id, edit opens MySmallShopRedactShop with the shop fields, and the relabelled del
 * button opens MySmallShopAddShop while fewer than five goods exist. The back button, or a release
 * above the shop_popupwindow panel, dismisses the window.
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
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.cybenex.mySmallShop.MyShopLiuLan;
import com.cybenex.mySmallShop.MySmallShopAddShop;
import com.cybenex.mySmallShop.MySmallShopRedactShop;
import com.torrotec.R;

//创建小店添加商品的操作
public class MySmallShopPopupWindow_MyShopOperation extends PopupWindow {
//信息
	private View mLinearShopPopupWindow=null;
	//控件	
	private Button mBtnBack=null;
	private Button mBtnWrite=null;
	private Button mBtnDel=null;
	private ImageView mBtnWeChat=null;
	private ImageView mBtnFriendster=null;
	private Button mBtenLook=null;
	private RelativeLayout mRelat=null;
	//传值
	private String StrShopAddress=null;
	private String StrShopFee=null;
	private String StrShopName=null;
	private String StrShopImage=null;
	private String StrUserId=null;
	private String mStrShopId=null;
	private int mIntSize=0;
	public MySmallShopPopupWindow_MyShopOperation(final Context mContext,String mStrShopName,String mStrShopAddress,String mStrShopFee,String shopId,
			int size,String mStrBitUrl,String mStrUserId) {
		super(mContext);
		StrUserId= mStrUserId;
		StrShopImage= mStrBitUrl;
		mIntSize=size;
		mStrShopId=shopId;
		StrShopAddress=mStrShopAddress;
		StrShopFee=mStrShopFee;
		StrShopName=mStrShopName;
		//view
		LayoutInflater inflater = (LayoutInflater)mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		mLinearShopPopupWindow = inflater.inflate(R.layout.mysmallshoppopupwindow_operation, null);
		//控件
		mBtnBack=(Button) mLinearShopPopupWindow.findViewById(R.id.shopPopWindow_back);
		mBtnWrite=(Button) mLinearShopPopupWindow.findViewById(R.id.shopPopWindow_write);
		mBtnDel=(Button) mLinearShopPopupWindow.findViewById(R.id.shopPopWindow_del);
		mBtnWeChat=(ImageView) mLinearShopPopupWindow.findViewById(R.id.shopPopWindow_weixin);
		mBtnFriendster=(ImageView) mLinearShopPopupWindow.findViewById(R.id.shopPopWindow_pengyouquan);
		mBtenLook=(Button) mLinearShopPopupWindow.findViewById(R.id.shopPopWindow_look);
		mRelat=(RelativeLayout) mLinearShopPopupWindow.findViewById(R.id.operation_re);
		// Hides the operation_re group of the operation layout; in this popup the del button is
		// relabelled and used to add goods instead.
		mRelat.setVisibility(View.GONE);
		mBtnDel.setText("添加商品");
		setContentView(mLinearShopPopupWindow);
        setWidth(LayoutParams.FILL_PARENT);
        setHeight(LayoutParams.WRAP_CONTENT);
        setFocusable(true);
        // 实例化一个ColorDrawable颜色为半透明  
        ColorDrawable dw = new ColorDrawable(0xb0000000);  
        // 设置弹出窗体的背景  
        this.setBackgroundDrawable(dw);
        // A release above the top of shop_popupwindow closes the window, with both values measured
        // from the root's top. Returning true swallows every touch on the root.
        mLinearShopPopupWindow.setOnTouchListener(new OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				  int height = mLinearShopPopupWindow.findViewById(R.id.shop_popupwindow).getTop();  
		            int y=(int) event.getY();  
		            if(event.getAction()==MotionEvent.ACTION_UP){  
		                if(y<height){  
		                	dismiss();  
		                }  
		            }                 
		            return true;  
			}
		});
        
         
        mBtenLook.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				try {
					
					// A null shop id throws here and lands in the catch, which shows the
					// edit-the-shop-first toast. An empty id does nothing, and only a non-empty id
					// opens the browse screen.
					if(mStrShopId.length()>0){
						Intent i=new Intent();
						i.putExtra("UserID", StrUserId);
						i.setClass(mContext, MyShopLiuLan.class);
						mContext.startActivity(i);
					}
					
				} catch (Exception e) {
					e.printStackTrace();
					Toast.makeText(mContext, "请先编辑小店", Toast.LENGTH_SHORT).show();
				}
				
				
			}
		});
        	
        
        mBtnBack.setOnClickListener(new OnClickListener() {
			public void onClick(View arg0) {
				dismiss();
			}
		});
        mBtnWrite.setOnClickListener(new OnClickListener() {
			public void onClick(View arg0) {
				Intent i=new Intent();
				// Sends the constructor's name, fee and address plus the stored logo URL; the shop
				// id and user id are not passed to the edit screen.
				i.putExtra("shop_name",mStrShopName );
				i.putExtra("shop_fee",mStrShopFee );
				i.putExtra("shop_address",mStrShopAddress );
				i.putExtra("shop_logo",StrShopImage );
				i.setClass(mContext, MySmallShopRedactShop.class);
				mContext.startActivity(i);
			}
		});
        mBtnDel.setOnClickListener(new OnClickListener() {
			public void onClick(View arg0) {
				// The count is fixed at construction and never refreshed while the popup lives.
				// With 4 the add screen opens; with 5 or more the toast refuses.
				if(mIntSize<5){
					Intent i=new Intent();
					i.setClass(mContext, MySmallShopAddShop.class);
					mContext.startActivity(i);
					
				}else{
					Toast.makeText(mContext, "不能再增加商品", Toast.LENGTH_SHORT).show();
				}
			}
		});
		mBtnWeChat.setOnClickListener(new OnClickListener() {
			public void onClick(View arg0) {
			}
		});
		mBtnFriendster.setOnClickListener(new OnClickListener() {
			public void onClick(View arg0) {
			}
		});
	}
}
