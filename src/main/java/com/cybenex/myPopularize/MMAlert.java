/*
 * Shows a titled list dialog and reports the index of the tapped item, counted from 0, to the
 * caller's callback.
 */
package com.cybenex.myPopularize;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;

/**
 * 选项对话框：点中第几项就把序号交给 OnAlertSelectId
 */
public class MMAlert {

	public interface OnAlertSelectId {
		void onClick(int whichButton);
	}

	/** exit is not used: both callers pass null, and the items hold their own "cancel". */
	public static Dialog showAlert(Context context, String title, String[] items, String exit,
			final OnAlertSelectId alertDo) {
		// The dialog is already showing when it is returned. alertDo is called on every pick, so
		// it must not be null.
		return new AlertDialog.Builder(context).setTitle(title)
				.setItems(items, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						alertDo.onClick(which);
					}
				}).show();
	}
}
