/*
 * Stand-in for the app-update service's agent (a hosted service that is not rebuilt here). There is
 * no update server to ask, so update() finds nothing; forceUpdate() tells the user that a newer
 * version must be installed, as the real agent's forced-update dialog does.
 */
package com.umeng.update;

import android.app.AlertDialog;
import android.content.Context;

public class UmengUpdateAgent {
	public static void setUpdateCheckConfig(boolean check) {
	}

	public static void update(Context context) {
	}

	public static void forceUpdate(Context context) {
		new AlertDialog.Builder(context).setTitle("发现新版本").setMessage("请安装最新版本后再使用")
				.setPositiveButton("确定", null).setCancelable(false).show();
	}
}
