/*
 * Provides the base screen frame shared by the menu activities. The three-argument onCreate sets
 * the common layout, inflates the subclass body into it and registers a broadcast receiver that
 * finishes the screen. It then builds the top bar and footer for the given menu code. Subclasses
 * must call it before using pref, properties, txtTopTitle or btnReload, since those are assigned
 * there. The menu code chooses the title and which footer button is highlighted. Pressing back
 * twice within two seconds exits the whole process.
 */
package kr.co.quatetor.activity;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import kr.co.quatetor.dto.MenuDTO;
import kr.co.quatetor.util.DisplayUtil;
import kr.co.quatetor.util.PrefHandler;
import kr.co.quatetor.util.PropertyUtil;
import kr.co.drataro.mcat.app.android.R;

public class CommonActivity extends Activity {
	
	/**
	 * Uses the runtime class name, so log lines from subclasses carry the subclass name.
	 */
	public String LOG_TAG = "KMA " + this.getClass().getName();
	
	// 설정
	public	 PrefHandler	pref;
	public 	 PropertyUtil 	properties;
	// 타이틀 표시
	public 	 TextView 		txtTopTitle;
	
	// 읍면동 설정 여부
	protected boolean  		settingTown = false;
	// 마지막 뒤로가기 클릭 여부
	protected long 			lastBackPressed = 0;
	// 종료 여부 (혹시 모를 프로그램 종료시 flag값 셋팅 )
	protected boolean 		appTerminating = false;
	
	protected ImageButton   btnMobile;		//  모바일
	protected ImageButton	btnPre;			//  뒤로가기
	/**
	 * Shown on every screen except code "11"; subclasses attach their own listener to it.
	 */
	protected ImageButton	btnReload;
	
	//  앱 전체 종료를 위한 BROADCAST RECEIVER
	private KillReceiver 	mKillReceiver;
	
	/**
	 * One broadcast with action "kr.co.quatetor.activity" finishes every open screen that registered
	 * this receiver.
	 */
	private final class KillReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            finish();
        }
    }
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		if(mKillReceiver != null) unregisterReceiver(mKillReceiver);
	}
	
	/**
	 * This is an overload, not an override, so a subclass calls it from its own onCreate with its
	 * menu code and body layout. setContentView must come first, because setTopMenu and
	 * setFootMenu look up views from the common layout.
	 */
	public void onCreate(Bundle saveInstanceState, String menuCode, int bodyLayout){
		
		super.onCreate(saveInstanceState);
		setContentView(R.layout.common);
		
		try {	
			mKillReceiver = new KillReceiver();
			registerReceiver(mKillReceiver, new IntentFilter("kr.co.quatetor.activity"));
		}catch(Exception e) {
			Log.e(LOG_TAG, e.getMessage(), e);
			mKillReceiver = null;
		}
		
		pref 		= 	PrefHandler.getInstance(getBaseContext());
		properties	= 	PropertyUtil.getInstance(getBaseContext());
		
		LayoutInflater bodyInflater = LayoutInflater.from(getBaseContext());
	    // Passing the body container as the root attaches the inflated layout to it.
	    bodyInflater.inflate(bodyLayout, (LinearLayout)findViewById(R.id.body));
	    
	    setTopMenu(menuCode);
	    setFootMenu(menuCode);
	}

	@Override
	public void onBackPressed() {
		
		// Example: presses at 10,000 ms and 11,500 ms differ by 1,500, which is under 2,000, so
		// the app exits. Presses at 10,000 and 12,500 only show the toast. The timestamp is
		// updated on every press, so each press starts a new window.
		long nowBackPressed = Calendar.getInstance().getTimeInMillis();
		
		if(nowBackPressed - lastBackPressed < 2000 && !appTerminating) {
			appTerminating = true;
			
			// Brings the home screen forward, then finishes this screen and ends the process.
			Intent intent = new Intent(Intent.ACTION_MAIN);
			intent.addCategory(Intent.CATEGORY_HOME);
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(intent);
			
			finish();
			System.exit(0);
		}else {
			Toast.makeText(this, "뒤로가기를 한번 더 누르시면 종료됩니다.", Toast.LENGTH_SHORT).show();
		}
		lastBackPressed = nowBackPressed;
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	private void setTopMenu(String code){
		
		// Back Button
		btnPre = (ImageButton)findViewById(R.id.btnPre);
		btnPre.setVisibility(View.VISIBLE);
		btnPre.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				finish();
			}
		});
		
		// 모바일 버튼
		btnMobile = (ImageButton)findViewById(R.id.btnMobile);
		btnMobile.setVisibility(View.GONE);
		btnMobile.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse("http://m.kma.go.kr"));
				startActivity(i);
			}
		});
		
		// Title (메뉴별로 title 변경하도록..)
		txtTopTitle = (TextView)findViewById(R.id.txtTopTitle);
		txtTopTitle.setTextSize(TypedValue.COMPLEX_UNIT_PX, DisplayUtil.getFontPixel(getBaseContext(), R.integer.topTextSize));
		txtTopTitle.setText(getMenuTitle(code));
		
		btnReload = (ImageButton)findViewById(R.id.btnReload);
		
		// 현재 위치(설정) 화면에서는 reload 버튼 필요없음.
		if(code.equals("11")) {
			btnReload.setVisibility(View.GONE);
		}
	}
	
	/**
	 * "01" and any code not listed, such as "12", fall through to strMenu1.
	 */
	protected String getMenuTitle(String code){
		
		String strTitle = getResources().getString(R.string.strMenu1);
		
		if(code.equals("02"))	      { strTitle = getResources().getString(R.string.strMenu2);
		} else if(code.equals("03")) { strTitle = getResources().getString(R.string.strMenu3);
		//지난날씨
		} else if(code.equals("04")) { strTitle = getResources().getString(R.string.strMenu4);
		//주요기상특성
		} else if(code.equals("05")) { strTitle = getResources().getString(R.string.strMenu5);
		//동네예보
		} else if(code.equals("06")) { strTitle = getResources().getString(R.string.strMenu6);
		//레이다
		} else if(code.equals("07")) { strTitle = getResources().getString(R.string.strMenu7);
		//위성
		} else if(code.equals("08")) { strTitle = getResources().getString(R.string.strMenu8);
		//전국날씨
		} else if(code.equals("09")) { strTitle = getResources().getString(R.string.strMenu9);
		//기상용어
		} else if(code.equals("10")) { strTitle = getResources().getString(R.string.strMenu10);
		//설정
		} else if(code.equals("11")) { strTitle = getResources().getString(R.string.strMenu11);
		} else if(code.equals("14")) {
			strTitle = getResources().getString(R.string.strMenu14);
		}else if(code.equals("15")) {
			strTitle = getResources().getString(R.string.strMenu15);
		}
		
		return strTitle;
	}
	
	/**
	 * Each footer button carries its MenuDTO as a tag for btnFootOnclick. Only the button whose
	 * code equals the screen's code is highlighted, so codes such as "02" highlight none.
	 */
	private void setFootMenu(String code){
		
		List<MenuDTO> menuLst = new ArrayList<MenuDTO>();
		
		menuLst.add	(new MenuDTO("01", R.id.footMenu1, 	BreakActivity.class	));
		menuLst.add	(new MenuDTO("03", R.id.footMenu2, 	NowWeatherActivity.class	));
		menuLst.add	(new MenuDTO("06", R.id.footMenu3, 	ForecastWeatherActivity.class	));
		menuLst.add	(new MenuDTO("09", R.id.footMenu4, 	NationWeatherActivity.class	));
		menuLst.add	(new MenuDTO("11", R.id.footMenu5, 	SettingActivity.class	));
		
		for(int i = 0; i < menuLst.size(); i ++){
			
			MenuDTO info = menuLst.get(i);
			ImageButton button = (ImageButton)findViewById(info.menuId);
			button.setOnClickListener(btnFootOnclick);
			button.setTag(info);
			
			if(info.menuCode.equals(code)) {
				button.setSelected(true);
			}
		}
	}
	
	/**
	 * Starts the tagged activity class on every tap, including when that screen is already the
	 * current one.
	 */
	View.OnClickListener btnFootOnclick = new View.OnClickListener() {
		public void onClick(View view) {
			MenuDTO info = (MenuDTO)view.getTag();
			Intent intent = new Intent(getBaseContext(), info.activityClass);
			startActivity(intent);	
		}
	};
}
