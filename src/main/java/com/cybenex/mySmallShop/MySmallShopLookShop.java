/*
 * Displays the mysmallshoplookshop layout and holds no state or input handling of its own.
 */
package com.cybenex.mySmallShop;

import android.app.Activity;
import android.os.Bundle;

import com.torrotec.R;

public class MySmallShopLookShop extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.mysmallshoplookshop);
	}

}
