/*
 * Holds string keys for a message screen's extras and the app id passed to WeChat's API factory
 * and registration.
 */
package com.cybenex.myPopularize;

public class Constants {
	
	public static class ShowMsgActivity {
		public static final String STitle = "showmsg_title";
		public static final String SMessage = "showmsg_message1";
		public static final String BAThumbData = "showmsg_thumb_data";
	}
	
	//在微信开放平台申请的APP_ID
	public static final String APP_ID = "YOUR_WECHAT_APP_ID";
	
	
	public Constants(){
		
	}

}
