/*
 * Stand-in for the WeChat share SDK (the WeChat app is a host program that is not here): the API
 * object that the app registers and sends its requests through.
 */
package com.tencent.mm.sdk.openapi;

public interface IWXAPI {
	boolean registerApp(String appId);

	boolean sendReq(SendMessageToWX.Req req);
}
