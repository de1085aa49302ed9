/*
 * Stand-in for the WeChat share SDK: sendReq hands the message to the WeChat app as an Intent
 * addressed to its package, and says whether that app could take it.
 */
package com.tencent.mm.sdk.openapi;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;

public class WXAPIFactory {
	public static final String WECHAT_PACKAGE = "com.tencent.mm";
	public static final String ACTION_SEND = "com.tencent.mm.sdk.SEND_MESSAGE";

	public static IWXAPI createWXAPI(final Context context, final String appId, boolean checkSignature) {
		return new IWXAPI() {
			@Override
			public boolean registerApp(String id) {
				return true;
			}

			@Override
			public boolean sendReq(SendMessageToWX.Req req) {
				// Handles web-page messages only and throws on any other media object, unlike the
				// SDK, which also sends text, images and music.
				WXWebpageObject page = (WXWebpageObject) req.message.mediaObject;
				Intent intent = new Intent(ACTION_SEND).setPackage(WECHAT_PACKAGE)
						.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
						.putExtra("appId", appId)
						.putExtra("transaction", req.transaction).putExtra("scene", req.scene)
						.putExtra("title", req.message.title).putExtra("description", req.message.description)
						.putExtra("webpageUrl", page.webpageUrl).putExtra("thumbData", req.message.thumbData);
				try {
					context.startActivity(intent);
					return true;
				} catch (ActivityNotFoundException e) {
					return false;
				}
			}
		};
	}
}
