package com.cybenex.mydonuts;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.torrotec.R;

/**
 * Personal-details page that so far only sets up its title bar: it hides the right icon, sets the
 * title text and finishes when the left icon is tapped.
 */
public class PersonalData extends Activity{

	private ImageView mImageLeft = null;
	private TextView mTextCenter = null;
	private ImageView mImageRight = null;

	@Override
	protected void onCreate(Bundle savedInstanceState){
		super.onCreate(savedInstanceState);
		setContentView(R.layout.mydonuts_personaldata);
		
		InitFindById(); // 初始化控件
	}

	
	/**
	 * 初始化控件
	 */
	private void InitFindById(){
		mImageLeft = (ImageView) findViewById(R.id.example1_left);
		mTextCenter = (TextView) findViewById(R.id.example1_center);
		mImageRight = (ImageView) findViewById(R.id.example1_right);
		
		mImageRight.setVisibility(View.GONE); // 不显示右
		
		mTextCenter.setText("填写个人资料"); // 设置中间文本
		
		mImageLeft.setOnClickListener(new PersonalDataOnClick());  // 设置返回
	}
	
	/**
	 * Acts only on the left title-bar icon; any other id falls through the switch and does
	 * nothing.
	 */
	private class PersonalDataOnClick implements View.OnClickListener{

		@Override
		public void onClick(View v){
			switch(v.getId()){
				case R.id.example1_left: // 返回时
					finish();
					break;
			}
		}
		
	}

}
