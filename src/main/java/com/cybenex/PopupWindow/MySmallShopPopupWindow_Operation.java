/*
 * Popup for one goods item that keeps the item's map, bitmap and name, the access token, the
 * caller's list of items and the item's index in that list. Browse and edit copy six fields from
 * the map into intents for MySmallShopAddShopDetails1 and MySmallShopWriteShop. The two share
 * buttons hand the bitmap, name and goods id to WeChat with 1 or 2. Delete goes through
 * DialogHelper and posts the goods id on a worker thread; a Handler on the constructing thread
 * then removes the item and passes the list to the MySmallShop activity.
 */
package com.cybenex.PopupWindow;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.ColorDrawable;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup.LayoutParams;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.Toast;

import com.cybenex.myPopularize.WeChat;
import com.cybenex.mySmallShop.MySmallShop;
import com.cybenex.mySmallShop.MySmallShopAddShopDetails1;
import com.cybenex.mySmallShop.MySmallShopWriteShop;
import com.cybenex.service.Config;
import com.cybenex.service.HttpUtils;
import com.torrotec.R;
import com.util.DialogHelper;

import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class MySmallShopPopupWindow_Operation extends PopupWindow {
	//信息
	private View mLinearShopPopupWindow=null;
	//控件	
	private Button mBtnBack=null;
	private Button mBtnWrite=null;
	private Button mBtnLook=null;
	private Button mBtnDel=null;
	private ImageView mBtnWeChat=null;
	private ImageView mBtnFriendster=null;
	private Button mBtnMyShopAdd=null;
	//传值
	private Bitmap mBitmap = null;
	private String Name = null;
	private String mStrGoodsID = null;
	private String mToken = null;
	/**
	 * Must hold non-null goods_name, images, goods_price, goods_desc, shop_id and goods_id,
	 * because the buttons call toString on these values. A missing key throws NullPointerException
	 * on click.
	 */
	Map<String, Object> mDatalist = null;
	private Context con = null;
	/**
	 * This is the caller's own list, not a copy, so a successful delete removes the entry at
	 * mIntDel from it.
	 */
	private List<Map<String, Object>> listData = null;
	/**
	 * Index of this item in listData, fixed at construction and used as the position to remove
	 * after a delete.
	 */
	private int mIntDel = 0;
	private ProgressDialog progressDialog = null;
	private DialogHelper mDH = null;
	//构造
	public MySmallShopPopupWindow_Operation(final Context mContext,Bitmap bitmap, String name , Map<String, Object> datalist ,  
			String token , final List<Map<String, Object>> list,int intDel ) {
		super(mContext);
		con = mContext;
		mIntDel = intDel;
		listData = list;
		mToken = token;
		//view
		LayoutInflater inflater = (LayoutInflater)mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		mLinearShopPopupWindow = inflater.inflate(R.layout.mysmallshoppopupwindow_operation, null);
		Log.v("MKG", "mBIT = " + bitmap);
		mBitmap = bitmap;
		Name = name;
		mDatalist = datalist;
		
		//控件
		mBtnBack=(Button) mLinearShopPopupWindow.findViewById(R.id.shopPopWindow_back);
		mBtnWrite=(Button) mLinearShopPopupWindow.findViewById(R.id.shopPopWindow_write);
		mBtnLook=(Button) mLinearShopPopupWindow.findViewById(R.id.shopPopWindow_look);
		mBtnDel=(Button) mLinearShopPopupWindow.findViewById(R.id.shopPopWindow_del);
		mBtnMyShopAdd=(Button) mLinearShopPopupWindow.findViewById(R.id.shopPopWindow_Add);
		mBtnWeChat=(ImageView) mLinearShopPopupWindow.findViewById(R.id.shopPopWindow_weixin);
		mBtnFriendster=(ImageView) mLinearShopPopupWindow.findViewById(R.id.shopPopWindow_pengyouquan);
		mDH = new DialogHelper();
		// The operation layout is shared with the shop-level popup. Here the add button is hidden
		// and the write and look buttons are relabelled for goods.
		mBtnMyShopAdd.setVisibility(View.GONE);
		mBtnWrite.setText("编辑商品");
		mBtnLook.setText("浏览商品");
		setContentView(mLinearShopPopupWindow);
        setWidth(LayoutParams.FILL_PARENT);
        setHeight(LayoutParams.WRAP_CONTENT);
        setFocusable(true);
        // 实例化一个ColorDrawable颜色为半透明  
        ColorDrawable dw = new ColorDrawable(0xb0000000);  
        // 设置弹出窗体的背景  
        this.setBackgroundDrawable(dw);
        mLinearShopPopupWindow.setOnTouchListener(new OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				  // Same dismissal rule as the other popups: a release whose y lies above the top
				  // of shop_popupwindow closes the window, and every touch on the root is
				  // consumed.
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
        mBtnLook.setOnClickListener(new OnClickListener() {
			public void onClick(View arg0) {
				Intent i = new Intent();
				i.setClass(mContext, MySmallShopAddShopDetails1.class);
				Log.v("MKG", mDatalist.get("goods_name").toString());
				Log.v("MKG", mDatalist.get("images").toString());
				Log.v("MKG", mDatalist.get("goods_price").toString());
				Log.v("MKG", mDatalist.get("goods_desc").toString());
				Log.v("MKG", mDatalist.get("goods_id").toString());
				i.putExtra("goods_name", mDatalist.get("goods_name").toString());
				i.putExtra("images", mDatalist.get("images").toString());
				i.putExtra("goods_price", mDatalist.get("goods_price").toString());
				i.putExtra("goods_desc", mDatalist.get("goods_desc").toString());
				i.putExtra("shop_id", mDatalist.get("shop_id").toString());
				i.putExtra("goods_id", mDatalist.get("goods_id").toString());
				
				mContext.startActivity(i);
			}
		});
        mBtnBack.setOnClickListener(new OnClickListener() {
			public void onClick(View arg0) {
				dismiss();
			}
		});
        mBtnWrite.setOnClickListener(new OnClickListener() {
			public void onClick(View arg0) {
				Intent i = new Intent();
				Log.v("MKG", mDatalist.get("goods_name").toString());
				Log.v("MKG", mDatalist.get("images").toString());
				Log.v("MKG", mDatalist.get("goods_price").toString());
				Log.v("MKG", mDatalist.get("goods_desc").toString());
				Log.v("MKG", mDatalist.get("goods_id").toString());
				i.putExtra("goods_name", mDatalist.get("goods_name").toString());
				i.putExtra("images", mDatalist.get("images").toString());
				i.putExtra("goods_price", mDatalist.get("goods_price").toString());
				i.putExtra("goods_desc", mDatalist.get("goods_desc").toString());
				i.putExtra("shop_id", mDatalist.get("shop_id").toString());
				i.putExtra("goods_id", mDatalist.get("goods_id").toString());
				i.setClass(mContext, MySmallShopWriteShop.class);
				mContext.startActivity(i);
			}
		});
        mBtnDel.setOnClickListener(new OnClickListener() {
			// Created while the constructor builds this listener, so the Handler binds to the
			// constructor thread's Looper. handleMessage therefore runs there and can dismiss the
			// dialog, show toasts and update the activity.
			Handler mHandler = new Handler(){
				@SuppressLint("ShowToast")
				public void handleMessage(Message msg) {
					switch (msg.what) {
					case 1:
						if(progressDialog != null){
							progressDialog.dismiss();
						}
						Toast.makeText(con, "删除商品成功", Toast.LENGTH_LONG).show();
						// Assumes the popup was created with a MySmallShop activity as its
						// context; any other context fails this cast. The list shrinks by one
						// before re gets it, so removing index 2 from five items leaves four.
						MySmallShop mss = (MySmallShop) con;
						listData.remove(mIntDel);
						mss.re(listData);
						break;
					case 3:
						if(progressDialog != null){
							progressDialog.dismiss();
						}
						// msg.obj holds either the server's errorMessage or the network hint that
						// del sends on an exception.
						Toast.makeText(con, msg.obj.toString(), Toast.LENGTH_LONG).show();
						break;
					default:
						break;
					}
				};
			};
			public void onClick(View arg0) {
				// Stored before the dialog is shown, so del sends the id captured by the latest
				// click.
				mStrGoodsID = mDatalist.get("goods_id").toString();
				// Nothing is sent until the listener passed here runs; it shows the progress
				// dialog first, then starts del.
				mDH.EnsureAndCancelDialog(null, mContext,"是否删除商品",new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface arg0, int arg1) {
						progressDialog = ProgressDialog.show(con, "", "正在删除...");
						del();
					}
				}, null);
				
			}
			private void del(){
				// The request runs off the constructing thread. Results come back only as messages
				// 1 and 3 to mHandler, which does all the UI work.
				new Thread(){
					public void run() {
						Config config = new Config();
						HttpUtils httpUtils = new HttpUtils();
						try {
							// Form-encoded body sent with the token. errorCode 200 inside the JSON
							// means deleted; any other code passes errorMessage on, and an exception
							// sends message 3 with a network hint.
							String resultjson = httpUtils.doPost(
									config.host + "api/goods/deletegoods",
									"goods_id=" + mStrGoodsID, 
									mToken);
							JSONObject jsonobject = new JSONObject(resultjson);
							if(jsonobject.getInt("errorCode") == 200){
								Message msg = new Message();
								msg.what = 1 ;
								mHandler.sendMessage(msg);
							}else{
								Message msg = new Message();
								msg.what = 3;
								msg.obj = jsonobject.getString("errorMessage").toString(); 
								mHandler.sendMessage(msg);
							}
						} catch (Exception e) {
							e.printStackTrace();
							mHandler.sendMessage(mHandler.obtainMessage(3, "请检查网络是否连接"));
						}
						
					};
				}.start();
				
			}
		});
        
		// The two share buttons differ only in the 1 or 2 passed to WeChat and in whether the
		// bitmap is logged before or after the WeChat object is built.
		mBtnWeChat.setOnClickListener(new OnClickListener() {
			public void onClick(View arg0) {
				new WeChat(mContext,1,mBitmap,Name , mDatalist.get("goods_id").toString());
				
				Log.v("MKG", "----------------------------------------------");
				Log.v("MKG", mBitmap.toString());
				Log.v("MKG", "----------------------------------------------");
			}
		});
		mBtnFriendster.setOnClickListener(new OnClickListener() {
			public void onClick(View arg0) {
				Log.v("MKG", "----------------------------------------------");
				Log.v("MKG", mBitmap.toString());
				Log.v("MKG", "----------------------------------------------");
				new WeChat(mContext,2,mBitmap,Name , mDatalist.get("goods_id").toString());
			}
		});
	}
}
