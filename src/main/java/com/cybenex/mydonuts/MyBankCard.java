/*
 * Empty Activity that only calls the superclass onCreate and sets no layout.
 */
package com.cybenex.mydonuts;

import android.app.Activity;
import android.os.Bundle;

public class MyBankCard extends Activity{

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}
	
}
