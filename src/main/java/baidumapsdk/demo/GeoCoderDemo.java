/*
 * Lets the user look up a city plus street address, shows its coordinates, and hands the name and
 * coordinates back to the screen that started it. A tap on the lookup button builds the query
 * string, resolves it with the platform Geocoder on a worker thread, and posts the first match to
 * mHandler. The handler stores that match in mAddress on the main thread. The second button only
 * finishes once mAddress holds a match, so a lookup must come first.
 */
package baidumapsdk.demo;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.location.Address;
import android.location.Geocoder;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.torrotec.R;

import java.util.List;

/**
 * 选择地址：查出城市加地址的经纬度，把 addressName、mLatitude、mlontitude 交还给调用者
 */
public class GeoCoderDemo extends Activity {
	private EditText mEditCity = null;
	private EditText mEditAddress = null;
	private Button mBtnGeocode = null;
	private Button mBtnLocation = null;
	private String mStrAddressName = null;
	private Address mAddress = null;

	/**
	 * Runs on the main thread. A Message with no obj means there was no match, or the lookup
	 * threw.
	 */
	@SuppressLint("HandlerLeak")
	Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			mAddress = (Address) msg.obj;
			if (mAddress == null) {
				Toast.makeText(GeoCoderDemo.this, "未找到该地址", Toast.LENGTH_LONG).show();
			} else {
				Toast.makeText(GeoCoderDemo.this, mStrAddressName + "  纬度:" + mAddress.getLatitude() + "  经度:"
						+ mAddress.getLongitude(), Toast.LENGTH_LONG).show();
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.geocoder);
		// The caller reads addressName without a check, so leaving without a choice returns "".
		setResult(RESULT_OK, new Intent().putExtra("addressName", ""));
		mEditCity = (EditText) findViewById(R.id.city);
		mEditAddress = (EditText) findViewById(R.id.geocodekey);
		mBtnGeocode = (Button) findViewById(R.id.geocode);
		mBtnLocation = (Button) findViewById(R.id.goecoder_location);
		mBtnGeocode.setOnClickListener(new GeoCoderOnClick());
		mBtnLocation.setOnClickListener(new GeoCoderOnClick());
	}

	private class GeoCoderOnClick implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.geocode:
				// Cleared first so that a tap on the return button during a new lookup can't send
				// back the coordinates of the previous address.
				mAddress = null;
				// No separator is added: city 北京 and address 朝阳路1号 become 北京朝阳路1号.
				mStrAddressName = mEditCity.getText().toString() + mEditAddress.getText().toString();
				new Thread() {
					public void run() {
						Message message = new Message();
						try {
							List<Address> list = new Geocoder(GeoCoderDemo.this).getFromLocationName(mStrAddressName, 1);
							if (list != null && list.size() > 0) {
								message.obj = list.get(0);
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
						mHandler.sendMessage(message);
					}
				}.start();
				break;
			case R.id.goecoder_location:
				if (mAddress == null) {
					Toast.makeText(GeoCoderDemo.this, "请先查询地址", Toast.LENGTH_SHORT).show();
				} else {
					Intent intent = new Intent();
					intent.putExtra("addressName", mStrAddressName);
					intent.putExtra("mLatitude", String.valueOf(mAddress.getLatitude()));
					intent.putExtra("mlontitude", String.valueOf(mAddress.getLongitude()));
					// Replaces the empty default result that onCreate set. Latitude and longitude
					// go back as strings, so 39.92 becomes "39.92".
					setResult(RESULT_OK, intent);
					finish();
				}
				break;
			}
		}
	}
}
