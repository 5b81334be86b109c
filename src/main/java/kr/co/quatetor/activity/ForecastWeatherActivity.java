/*
 * Shows two forecast screens in one view switcher: a town forecast flipper and a weekly forecast
 * pager. Each onResume reads the saved location list, selects the town screen and starts two
 * downloads: one task per location for the town forecast, and one request for the weekly forecast.
 * The shared handler counts town download messages and fills the flipper once the count reaches
 * the list size. The weekly download's own handler refreshes the adapter and the page indicator.
 * The reload button reruns only the download for the screen being shown.
 */
package kr.co.quatetor.activity;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ViewSwitcher;

import java.util.List;

import kr.co.quatetor.adapter.WeeklyForecastAdapter;
import kr.co.quatetor.dto.AsynctaskDTO;
import kr.co.quatetor.dto.LocationDTO;
import kr.co.quatetor.thread.XmlDownAsynctask;
import kr.co.quatetor.util.AppUtils;
import kr.co.quatetor.view.CityForecastViewFlipper;
import kr.co.drataro.mcat.app.android.R;

/**
 * 예보 Activity
 * 날씨 > 맞춤 예보, 날씨 > 주간예보
 * 
 */
public class ForecastWeatherActivity extends CommonActivity {
	/**
	 * Child 0 is the town forecast and child 1 the weekly forecast; setForecastBtn and
	 * reloadOnclick both depend on this order.
	 */
	private ViewSwitcher viewSwitcher;
	
	private CityForecastViewFlipper townFlipper;
	/**
	 * Number of handler messages received since the last onTownForecast call; it is compared
	 * against localList.size() to tell when a batch is complete.
	 */
	private int downCount = 0;
	/**
	 * Read from preferences in onResume; its size sets both the number of town download tasks and
	 * the page count passed to setPaging.
	 */
	private List<LocationDTO> localList;
	
	private WeeklyForecastAdapter weeklyAdapter;
	private ViewPager weeklyPager;
	private LinearLayout weeklyPaging;

	private ImageButton btnTown, btnWeekly;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState, "06", R.layout.layout_forecast_pager);
		
		viewSwitcher = (ViewSwitcher)findViewById(R.id.viewSwitcher);
		
		townFlipper = (CityForecastViewFlipper)findViewById(R.id.townFlipper);
		
		weeklyAdapter = new WeeklyForecastAdapter(getBaseContext());
		weeklyPager = (ViewPager)findViewById(R.id.weeklyPager);
		weeklyPager.setAdapter(weeklyAdapter);
		weeklyPager.setOnPageChangeListener(onPagerChange);
		
		weeklyPaging = (LinearLayout)findViewById(R.id.paging);
		
		btnTown = (ImageButton)findViewById(R.id.btnTown);
		btnTown.setOnClickListener(onclick);
		btnWeekly = (ImageButton)findViewById(R.id.btnWeekly);
		btnWeekly.setOnClickListener(onclick);
		
		btnReload.setOnClickListener(reloadOnclick);
		
		
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		
		// Reread on every resume so the downloads and page count follow the current saved
		// locations.
		localList = pref.getLocalList();

		// Every return to this screen starts on the town forecast view, whichever view was open
		// before.
		setForecastBtn(0);
		onTownForecast(false);
		onWeeklyForecast(false);
	}
	
	/**
	 * 마을예보
	 * @Project mcat
	 * @Title onTownForecast
	 * @return void
	 */
	private void onTownForecast(boolean reloading){
		// Reset before the new batch starts, so a reload counts its own messages instead of adding
		// to the previous total.
		downCount = 0;
		XmlDownAsynctask xmlDown = new XmlDownAsynctask(getBaseContext(), AppUtils.getProgressDialog(this), reloading);
		// One task per location, each carrying the shared handler; with three locations, the
		// flipper is filled on the third message.
		AsynctaskDTO[] task = new AsynctaskDTO[localList.size()];
		for(int i=0; i<localList.size(); i++){
			task[i] = new AsynctaskDTO(handler, properties.getUrl("API.TOWN.FORECAST", localList.get(i)), properties.getXml("XML.TOWN.FORECAST", localList.get(i)));
		}
		xmlDown.execute(task);
	}
	
	/**
	 * 주간예보 가져오기
	 * @Project mcat
	 * @Title onWeeklyForecast
	 * @return void
	 */
	private void onWeeklyForecast(boolean reloading){
		XmlDownAsynctask xmlDown = new XmlDownAsynctask(getBaseContext(), AppUtils.getProgressDialog(this), reloading);
		// A single weekly request not tied to any location, with its own handler, so it never
		// touches downCount.
		xmlDown.execute(
				new AsynctaskDTO(new Handler(){
					@Override
					public void handleMessage(Message msg) {
						weeklyAdapter.onFinishInflate();
						// Redraws the indicator with one dot per saved location and the current
						// pager item marked.
						AppUtils.setPaging(getBaseContext(), weeklyPaging, localList.size(), weeklyPager.getCurrentItem(), null);
					}
				}, properties.getUrl("API.WEEKLY.FORECAST3"), properties.getXml("XML.WEEKLY.FORECAST3")
			)
		);
	}
	
	private void setForecastBtn(int btnIndex){
		// Index 0 selects the town view and 1 the weekly view; any other value changes nothing.
		if(btnIndex == 0){
			btnWeekly.setSelected(false);
			btnTown.setSelected(true);
			viewSwitcher.setDisplayedChild(0);
			txtTopTitle.setText(getResources().getString(R.string.strMenu6));
		}else if(btnIndex == 1){
			btnWeekly.setSelected(true);
			btnTown.setSelected(false);
			viewSwitcher.setDisplayedChild(1);
			txtTopTitle.setText(getResources().getString(R.string.strMenu7));
		}
	}

	View.OnClickListener onclick = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			if(v.getId() == R.id.btnTown){
				setForecastBtn(0);
			}else if(v.getId() == R.id.btnWeekly){
				setForecastBtn(1);
			}
		}
	};
	
	View.OnClickListener reloadOnclick = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// The download to rerun is chosen by the child actually displayed, not by a stored
			// button state.
			if(viewSwitcher.getDisplayedChild() == 0){
				onTownForecast(true);
			}else if(viewSwitcher.getDisplayedChild() == 1){
				onWeeklyForecast(true);
			}
		}
	};
	
	ViewPager.OnPageChangeListener onPagerChange = new ViewPager.OnPageChangeListener() {
		
		@Override
		public void onPageSelected(int page) {
			// Keeps the indicator in step with swipes, using the same page count as after the
			// weekly download.
			AppUtils.setPaging(getBaseContext(), weeklyPaging, localList.size(), weeklyPager.getCurrentItem(), null);
		}
		
		@Override
		public void onPageScrolled(int index, float off, int offPixel) {}
		
		@Override
		public void onPageScrollStateChanged(int state) {}
	};
	
	Handler handler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			downCount++;
			// With two locations, the flipper is filled on the second message; any later message
			// in the same batch fills it again.
			if(downCount >= localList.size()){
				townFlipper.onFinishInflate(localList);
			}
		}
	};
	
}
