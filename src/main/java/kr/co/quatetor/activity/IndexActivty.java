/*
 * Launch screen that starts the polling service when the break news push preference is on, then
 * opens NowWeatherActivity and closes itself.
 */
package kr.co.quatetor.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import kr.co.quatetor.util.PrefHandler;
import kr.co.quatetor.util.PropertyUtil;
import kr.co.drataro.mcat.app.android.R;

/**
 * 시작 Activity
 * 설정에 따라 폴링 서비스를 시작하고 NowWeatherActivity로 이동한다.
 * 
 */
public class IndexActivty extends Activity {
	public PropertyUtil properties;
	public PrefHandler pref;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.layout_index);
		
		pref = PrefHandler.getInstance(getBaseContext());
		properties = PropertyUtil.getInstance(getBaseContext());
		if(pref.isPushBreakNews()){
			// The service is started by the action string "PollingService" rather than by an
			// explicit class.
			startService(new Intent("PollingService"));
		}
    	init();
	}
	
	void init(){
		Intent intent = new Intent(IndexActivty.this, NowWeatherActivity.class);
		startActivity(intent);
		// Finishing removes this screen from the back stack, so Back from NowWeatherActivity does
		// not return here.
		finish();
	}
}
