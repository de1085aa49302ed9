/*
 * Builds and shows alert dialogs with the app's default title and the shared confirm and cancel
 * labels from resources.
 */
package com.util;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface.OnClickListener;

import com.torrotec.R;

/**
 * 提示对话框
 */
public class DialogHelper {

	/** 只有"确定"的提示框 */
	public static void EnsureDialog(Context context, String message, OnClickListener ok) {
		new AlertDialog.Builder(context).setTitle(R.string.dialog_title).setMessage(message)
				.setPositiveButton(R.string.dialog_ensure, ok).show();
	}

	/** "确定"和"取消"的询问框；title 为 null 时用默认标题 */
	public static void EnsureAndCancelDialog(String title, Context context, String message, OnClickListener ok,
			OnClickListener cancel) {
		// A null listener is allowed; the button then just closes the dialog.
		AlertDialog.Builder builder = new AlertDialog.Builder(context).setMessage(message)
				.setPositiveButton(R.string.dialog_ensure, ok).setNegativeButton(R.string.dialog_cancel, cancel);
		// Only null falls back to the resource title.
		if (title == null) {
			builder.setTitle(R.string.dialog_title);
		} else {
			builder.setTitle(title);
		}
		builder.show();
	}
}
