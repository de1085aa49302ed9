/*
 * Stand-in for the analytics service's agent (a hosted service that is not rebuilt here): it only
 * logs the page visits that the real agent would report.
 */
package com.umeng.analytics;

import android.content.Context;
import android.util.Log;

public class MobclickAgent {

	public static void onResume(Context context) {
		Log.v("MobclickAgent", "resume " + context.getClass().getSimpleName());
	}

	public static void onPause(Context context) {
		Log.v("MobclickAgent", "pause " + context.getClass().getSimpleName());
	}
}
