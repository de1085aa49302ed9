/*
 * Shares a goods web page to WeChat from PopularizeShare, and all the work starts in the
 * constructor. The constructor maps scene 1 to chat and 2 to timeline, stores the thumbnail, name
 * and shop id, registers the app and shows an MMAlert dialog. Picking the first item sends a
 * webpage message with a link ending in the shop id and a thumbnail shrunk to 30 percent. Compared
 * with WeChat, the fallback thumbnail uses a different drawable and sendReq's result is not
 * logged.
 */
package com.cybenex.myPopularize;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.util.Log;

import com.torrotec.R;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.SendMessageToWX;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.tencent.mm.sdk.openapi.WXMediaMessage;
import com.tencent.mm.sdk.openapi.WXWebpageObject;
import com.tencent.mm.sdk.platformtools.Util;

/**
 *	把商品网页分享到微信
 */
public class WeChat1 {
	/**
	 * Index of the first dialog item; other choices fall through without sending.
	 */
	private static final int MMAlertSelect1 = 0;
	private Context mContext = null;
	private IWXAPI api = null;
	private Constants mConstants = null;
	private int mScene = 0;//微信API中关于SCENE_SESSION(会话列表)和SCENE_TIMELINE(朋友圈)的变量值
	private String mName = null;
	private Bitmap mBitmap = null;
	private String mStrShopID = null;
	
	public WeChat1(Context context,int scene,Bitmap bitmap,String name,String ShopID){
		Log.v("MKG", "123");
		mStrShopID = ShopID;
		mBitmap = bitmap;
		mName = name;
		mContext = context;
		// Any other scene value leaves mScene at 0, so the share goes to a chat.
		if(scene == 1){
			mScene = 0;//SCENE_SESSION
		}else if(scene == 2){
			mScene = 1;//SCENE_TIMELINE
		}
		init();
	}
	
	private void init(){
		mConstants = new Constants();
		regToWx();
	}
	
	private void regToWx(){
		api = WXAPIFactory.createWXAPI(mContext, Constants.APP_ID, true);
		api.registerApp(Constants.APP_ID);
		// The dialog is shown right after registering; onClick runs only when the user chooses.
		MMAlert.showAlert(mContext, mContext.getString(R.string.send_webpage)
				, mContext.getResources().getStringArray(R.array.send_webpage_item)
				, null, new MMAlert.OnAlertSelectId() {
					
					@Override
					public void onClick(int whichButton) {
						switch(whichButton){
						case MMAlertSelect1: {
							// 初始化一个 WXWebpageObject 对象
                            WXWebpageObject webpage = new WXWebpageObject();
                            // 填写网页 URL
                            webpage.webpageUrl = "http://m.shop.example/info.php?id="+mStrShopID;
                            //用 WXWebpageObject 对象初始化一个 WXMediaMessage 对象
                            WXMediaMessage msg = new WXMediaMessage(webpage);
                            // 填写网页标题
                            msg.title = "亲、快来看看吧";
                            // 填写网页简介、描述
                            msg.description = mName;
                            if(mBitmap == null) {
                            	Log.v("MKG", "mBitmap == null");
                            	// Without a bitmap, a bundled drawable is used unscaled as the
                            	// thumbnail.
                            	Bitmap thumb = BitmapFactory.decodeResource(mContext.getResources(), R.drawable.send_music_thumb);
                            	msg.thumbData = Util.bmpToByteArray(thumb, true); //设置缩略图
                            } else {
                            	Log.v("MKG", "mBitmap != null");
                            	// Example: a 600x400 bitmap becomes 180x120 before conversion to
                            	// bytes.
                            	msg.thumbData = Util.bmpToByteArray(small(mBitmap), true); //设置缩略图
                            }
                            SendMessageToWX.Req req = new SendMessageToWX.Req();
                            // Appends the current millisecond count to "webpage123" so repeated
                            // sends differ.
                            req.transaction = buildTransaction("webpage123");
                            req.message = msg;
                            req.scene = mScene;
                            api.sendReq(req);
                            break;
						}
						default:
							break;
						}
					}
		});
	}
	
	// 压缩缩略图
		private static Bitmap small(Bitmap bitmap) {
			// Uniform 0.3 scale with filtering applied to the full source area.
			Matrix matrix = new Matrix();
			matrix.postScale(0.3f, 0.3f);
			Bitmap resizeBmp = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(),
					bitmap.getHeight(), matrix, true);
			return resizeBmp;
		}
		
		private String buildTransaction(final String type) {
	        // With a null type the transaction is just the millisecond count.
	        return (type == null) ? String.valueOf(System.currentTimeMillis()) : type + System.currentTimeMillis();
	    }
}
