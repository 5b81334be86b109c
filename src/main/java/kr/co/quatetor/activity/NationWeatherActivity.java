/*
 * Shows a nation-wide weather map on three swipeable pages: yesterday at position 0, today at 1
 * and the multi-day forecast at 2. The pager adapter inflates each page once and stores its map
 * view and mode buttons in activity fields, which stay null until that page is built. Today's data
 * loads on every resume, yesterday's and the forecast's each time their page is selected, and the
 * reload button picks the loader by the current page. Each loader passes an AsynctaskDTO batch to
 * XmlDownAsynctask, whose handlers redraw by calling performClick on a mode button, so the click
 * listener sets both the view mode and the highlight.
 */
package kr.co.quatetor.activity;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;

import java.util.Calendar;
import java.util.Date;
import java.util.List;

import kr.co.quatetor.dto.AsynctaskDTO;
import kr.co.quatetor.helper.CityTomorrowHelper;
import kr.co.quatetor.parse.NationMapHelper;
import kr.co.quatetor.thread.XmlDownAsynctask;
import kr.co.quatetor.util.AppUtils;
import kr.co.quatetor.util.DisplayUtil;
import kr.co.quatetor.view.NationTomorrowView;
import kr.co.quatetor.view.NationWideView;
import kr.co.quatetor.view.NationYesterdayView;
import kr.co.drataro.mcat.app.android.R;

// CommonActivity를 상속받아 Activity가 갖는 기능을 수행한다.
public class NationWeatherActivity extends CommonActivity{
	/**
	 * Returned by getCount; positions 0, 1 and 2 are mapped to yesterday, today and forecast in
	 * getItemView, onPageSelected and reloadOnclick alike.
	 */
	private int pageCount = 3;
	private LayoutInflater inflater;
	private ViewPager pager;
	
	/**
	 * Supplies the region list for the forecast downloads, and its size() is the number of
	 * messages tomorrowHandler waits for.
	 */
	private NationMapHelper nationHelper;
	
	/**
	 * Counts today's finished downloads; onCityTodayWeather sets it back to zero before starting a
	 * batch.
	 */
	private int todayDownCnt = 0;
	
	/**
	 * 현재 도시날씨 Handler
	 * API 콜 횟수별로 화면을 갱신한다.
	 */
	Handler todayHandler = new Handler(){
		public void handleMessage(Message msg) {
			// Both downloads in onCityTodayWeather post to this handler, so the map is redrawn
			// only after the second message. todayDownCnt is reset before each batch so a reload waits
			// for both again.
			todayDownCnt++;
			if(todayDownCnt >= 2){
				// If the today page has not been inflated yet, todayWeather and btnWeather are
				// still null, so the redraw is skipped.
				if(todayWeather != null){
					// Redraws in weather mode through its button, so the highlight follows.
					btnWeather.performClick();
				}
			} 
		};
	};
	
	/**
	 * Counts per-region forecast messages; onCityTomorrowWeather resets it before each batch.
	 */
	private int tomorrowDownCnt = 0;
	
	/**
	 * 현재 도시 3일후 Handler
	 */
	Handler tomorrowHandler = new Handler(){
		public void handleMessage(Message msg) {
			tomorrowDownCnt++;
			// Each per-region download posts once to this handler, so the map is redrawn and the
			// labels are reset only after as many messages as nationHelper.size() have arrived.
			// tomorrowDownCnt must be reset before each batch, or a reload would redraw on its first
			// message.
			if(tomorrowDownCnt >= nationHelper.size()){
				// Skips the redraw while the forecast page is not inflated, since the label
				// buttons would still be null.
				if(tomorrowWeather != null){
					setTomorrowButtonText();
					
					// Runs after the labels are set, selecting the first period (mode 0) and its
					// highlight through onClickTomorrow.
					btnFct1.performClick();
				}
			}
		};
	};

	/**
	 * Labels for the six forecast buttons, rebuilt by setTomorrowButtonText on each completed
	 * forecast batch; an empty string means the button is hidden.
	 */
	private String fctBtnText1 = "";
	private String fctBtnText2 = "";
	private String fctBtnText3 = "";
	private String fctBtnText4 = "";
	private String fctBtnText5 = "";
	private String fctBtnText6 = "";
	
	/**
	 * These views and buttons are assigned only in CustomPagerAdapter.instantiateItem, so handlers
	 * and listeners must tolerate them being null before then.
	 */
	private NationWideView todayWeather;
	private Button btnWeather;
	private Button btnTemp;
	private Button btnRain;
	private Button btnWind;
	
	private NationYesterdayView yesterdayWeather;
	private Button btnYesterdayTemp;
	private Button btnYesterdayRain;
	
	private NationTomorrowView tomorrowWeather;
	private Button btnFct1;
	private Button btnFct2;
	private Button btnFct3;
	private Button btnFct4;
	private Button btnFct5;
	private Button btnFct6;
	
	/**
	 * onCreate
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Passes menu code "09", the same code onPageSelected uses for the today title, together
		// with this activity's layout.
		super.onCreate(savedInstanceState, "09", R.layout.layout_nation_wide);
		
		inflater = (LayoutInflater)getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		nationHelper = NationMapHelper.getInstance(getBaseContext());
		
		//view pager
		pager = (ViewPager)findViewById(R.id.pager);
		// Sets the adapter, which creates the page views and fills the view and button fields on
		// demand.
		pager.setAdapter(new CustomPagerAdapter());
		pager.setOnPageChangeListener(onPagerChange);
		
		// btn reload click listener
		btnReload.setOnClickListener(reloadOnclick);
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		
		// 시작시 탭은 오늘 발표화면으로 셋팅한다
		pager.setCurrentItem(1, false);
		// Refetches without the reload flag on every resume, so coming back to the activity always
		// lands on today with fresh data.
		onCityTodayWeather(false);
	}
	
	/**
	 * 도시날씨 불러오기
	 */
	private void onCityTodayWeather(boolean reload){
		// 도시지도 불러오기 횟수 변환 (위, 아래)
		todayDownCnt = 0;
		
		// 날씨정보를 Xml로 가져오면서 해당 화면을 갱신한다.
		XmlDownAsynctask xmlDown = new XmlDownAsynctask(getBaseContext(), AppUtils.getProgressDialog(NationWeatherActivity.this), reload);
		
		// Two entries share todayHandler, and the handler's threshold of 2 matches this array
		// length; adding or removing an entry means changing that threshold too.
		AsynctaskDTO dto[] = {
				new AsynctaskDTO(todayHandler, properties.getUrl("API.CITY.WEATHER.MAP"), properties.getXml("XML.CITY.WEATHER.MAP")),
				new AsynctaskDTO(todayHandler, properties.getUrl("API.CITY.WEATHER.NOW"), properties.getXml("XML.CITY.WEATHER.NOW"))
		};
		
		xmlDown.execute(dto);
	}
	
	/**
	 * 어제 도시날씨 불러오기
	 */
	private void onCityYesterdayWeather(boolean reload){
		// 날씨정보를 Xml로 가져오면서 해당 화면을 갱신한다.
		XmlDownAsynctask xmlDown = new XmlDownAsynctask(getBaseContext(), AppUtils.getProgressDialog(NationWeatherActivity.this), reload);
		
		// A single entry with its own handler needs no counter: its one message triggers the
		// redraw by clicking the temperature button, mode 1.
		AsynctaskDTO dto[] = {
				new AsynctaskDTO(new Handler(){
					public void handleMessage(Message msg) {
						// Guards against the yesterday page not yet being inflated.
						if(yesterdayWeather != null){
							btnYesterdayTemp.performClick();
						}
					};
				}, properties.getUrl("API.CITY.WEATHER.YESTERDAY"), properties.getXml("XML.CITY.WEATHER.YESTERDAY"))
		};
		
		xmlDown.execute(dto);
	}
	
	/**
	 * 도시 3일후 날씨 불러오기
	 */
	private void onCityTomorrowWeather(boolean reload){
		// 3일 나타내기
		tomorrowDownCnt = 0;
		
		// tomorrowHandler waits for nationHelper.size() messages, so this list is expected to hold
		// that many regions, one request each.
		List<NationMapHelper.Local> list = nationHelper.getNationWideList();
		
		// 날씨정보를 Xml로 가져오면서 해당 화면을 갱신한다.
		XmlDownAsynctask xmlDown = new XmlDownAsynctask(getBaseContext(), AppUtils.getProgressDialog(NationWeatherActivity.this), reload);
		
		// One request per region, all sharing tomorrowHandler, whose count decides when the map is
		// redrawn.
		AsynctaskDTO dto[] = new AsynctaskDTO[list.size()];
		for(int i = 0; i < list.size(); i++){
			NationMapHelper.Local local = list.get(i);
			// The region's regId is passed to both the URL and the XML key, so each region gets
			// its own request and stored file.
			dto[i] = new AsynctaskDTO(tomorrowHandler, properties.getUrl("API.CITY.WEATHER.TOMORROW", local.regId), properties.getXml("XML.CITY.WEATHER.TOMORROW", local.regId));
		}
		
		xmlDown.execute(dto);
	}
	
	/**
	 * 3일후 버튼 글씨 셋팅
	 */
	private void setTomorrowButtonText(){
		CityTomorrowHelper helper = CityTomorrowHelper.getInstance(NationWeatherActivity.this);
		// Called before getTime, which supplies the release time string parsed below.
		helper.getCityWeatherMap();
		
		String tmFc = helper.getTime();
		// The release string has to match this exact pattern with Korean unit markers; the parsed
		// date sets cal, the base for every label.
		Date tmDate = AppUtils.getDate(tmFc, "yyyy년MM월dd일 HH시mm분");
		Calendar cal = Calendar.getInstance();
		cal.setTime(tmDate);
		
		// Today's date is used only in the 23:00 check, comparing calendar days in yyyyMMdd form.
		Calendar today = Calendar.getInstance();
		
		// Any release time ending in "5시00분" starts the labels in the morning of the release day.
		// Each later label is 12 hours on: d morning, d afternoon, d+1 morning, d+1 afternoon,
		// d+2 morning, d+2 afternoon.
		if(tmFc.endsWith("5시00분")){
			// Example: a 05:00 release steps 05:00, 17:00, then 05:00 and 17:00 on the next two
			// days, giving morning, afternoon and so on for three days.
			fctBtnText1 = AppUtils.getDateFormat(cal.getTime(), "d일(E) 오전");
			cal.add(Calendar.HOUR_OF_DAY, 12); 
			
			fctBtnText2 = AppUtils.getDateFormat(cal.getTime(), "d일(E) 오후");
			cal.add(Calendar.HOUR_OF_DAY, 12);
			
			fctBtnText3 = AppUtils.getDateFormat(cal.getTime(), "d일(E) 오전");
			cal.add(Calendar.HOUR_OF_DAY, 12);
			
			fctBtnText4 = AppUtils.getDateFormat(cal.getTime(), "d일(E) 오후");
			cal.add(Calendar.HOUR_OF_DAY, 12);
			
			fctBtnText5 = AppUtils.getDateFormat(cal.getTime(), "d일(E) 오전");
			cal.add(Calendar.HOUR_OF_DAY, 12);
			
			fctBtnText6 = AppUtils.getDateFormat(cal.getTime(), "d일(E) 오후");
		} else {
			// Other release times move the clock to 13:00 on the release day, so the first label
			// is that afternoon. Later labels step 12 hours: morning, afternoon, morning,
			// afternoon.
			cal.set(Calendar.HOUR_OF_DAY, 13);
			// For a 23:00 release whose day differs from the device's current date, the first
			// afternoon slot is dropped and its button hidden.
			if(tmFc.endsWith("23시00분") && !AppUtils.getDateFormat(today.getTime(), "yyyyMMdd").equals(AppUtils.getDateFormat(cal.getTime(), "yyyyMMdd")))
				fctBtnText1 = "";
			else
				fctBtnText1 = AppUtils.getDateFormat(cal.getTime(), "d일(E) 오후");
			
			// Example: from 13:00 on day d, the steps give 01:00 on d+1 (morning), 13:00 on d+1,
			// 01:00 on d+2 and 13:00 on d+2, so this branch yields at most five labels.
			cal.add(Calendar.HOUR_OF_DAY, 12); 
			
			fctBtnText2 = AppUtils.getDateFormat(cal.getTime(), "d일(E) 오전");
			cal.add(Calendar.HOUR_OF_DAY, 12);
			
			fctBtnText3 = AppUtils.getDateFormat(cal.getTime(), "d일(E) 오후");
			cal.add(Calendar.HOUR_OF_DAY, 12);
			
			fctBtnText4 = AppUtils.getDateFormat(cal.getTime(), "d일(E) 오전");
			cal.add(Calendar.HOUR_OF_DAY, 12);
			
			fctBtnText5 = AppUtils.getDateFormat(cal.getTime(), "d일(E) 오후");
			
			// In this branch the sixth slot is always empty, so btnFct6 is hidden below.
			fctBtnText6 = "";
		}
		
		// An empty label hides the button with GONE; a later real label shows it again.
		if(!fctBtnText1.equals("")){
			btnFct1.setText(fctBtnText1);
			btnFct1.setVisibility(View.VISIBLE);
		}else
			btnFct1.setVisibility(View.GONE);
		
		// Buttons 2 to 5 always get text in both branches, so their visibility is never changed.
		btnFct2.setText(fctBtnText2);
		btnFct3.setText(fctBtnText3);
		btnFct4.setText(fctBtnText4);
		btnFct5.setText(fctBtnText5);
		
		if(!fctBtnText6.equals("")){
			btnFct6.setText(fctBtnText6);
			btnFct6.setVisibility(View.VISIBLE);
		}else
			btnFct6.setVisibility(View.GONE);
		
		float screenRatio = DisplayUtil.getScreenRatio(NationWeatherActivity.this);
		// Only for screen ratios strictly between 1.32 and about 1.3467, all six buttons get the
		// textSize14 font size in pixels; other ratios keep the layout's size.
		if(screenRatio > 1.32f && screenRatio < 1.3466667f){
			btnFct1.setTextSize(TypedValue.COMPLEX_UNIT_PX, DisplayUtil.getFontPixel(this, R.integer.textSize14));
			btnFct2.setTextSize(TypedValue.COMPLEX_UNIT_PX, DisplayUtil.getFontPixel(this,R.integer.textSize14));
			btnFct3.setTextSize(TypedValue.COMPLEX_UNIT_PX, DisplayUtil.getFontPixel(this,R.integer.textSize14));
			btnFct4.setTextSize(TypedValue.COMPLEX_UNIT_PX, DisplayUtil.getFontPixel(this,R.integer.textSize14));
			btnFct5.setTextSize(TypedValue.COMPLEX_UNIT_PX, DisplayUtil.getFontPixel(this,R.integer.textSize14));
			btnFct6.setTextSize(TypedValue.COMPLEX_UNIT_PX, DisplayUtil.getFontPixel(this,R.integer.textSize14));
		}
	}
	
	// page change listener
		ViewPager.OnPageChangeListener onPagerChange = new ViewPager.OnPageChangeListener(){
			@Override
			public void onPageScrollStateChanged(int state) {
			}
			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
			}
			@Override
			public void onPageSelected(int position) {
				// Resets the yesterday highlight to temperature before the download, whose handler
				// then clicks that same button.
				if(position == 0){
					txtTopTitle.setText(getMenuTitle("08"));
					btnYesterdayTemp.setSelected(true);
					btnYesterdayRain.setSelected(false);
					
					onCityYesterdayWeather(false);
				} else if(position == 2){
					txtTopTitle.setText(getMenuTitle("10"));
					
					// The forecast is fetched again on every selection, and the counter is reset
					// inside onCityTomorrowWeather.
					onCityTomorrowWeather(false);
				} else {
					txtTopTitle.setText(getMenuTitle("09"));
				}
			}
		};
		
		/**
		 * 어제, 오늘, 3일후 화면 페이지 어댑터
		 */
		class CustomPagerAdapter extends PagerAdapter {
			private View yesterday;
			private View tomorrow;
			private View today;
			
			private View getItemView(int position){
				if(position == 0)
					return yesterday;
				else if(position == 2)
					return tomorrow;
				else
					return today;
			}
			
			@Override
			public Object instantiateItem(View pager, int position) {
				View v = getItemView(position);
				if(v == null){
					if(position == 0){
						yesterday = inflater.inflate(R.layout.layout_nation_yesterday, null);
						v = yesterday;
						yesterdayWeather = (NationYesterdayView)v.findViewById(R.id.yesterdayWeather);
						// Mode 1 matches btnYesterdayTemp, which is selected below, so the view
						// and its highlight start in step.
						yesterdayWeather.setWeather(1);
						btnYesterdayTemp = (Button)v.findViewById(R.id.btnTemp);
						btnYesterdayRain = (Button)v.findViewById(R.id.btnRain);
						
						btnYesterdayTemp.setOnClickListener(onClickYesterday);
						btnYesterdayRain.setOnClickListener(onClickYesterday);
						btnYesterdayTemp.setSelected(true);
					} else if(position == 2){
						tomorrow = inflater.inflate(R.layout.layout_nation_tomorrow, null);
						v = tomorrow;
						
						tomorrowWeather = (NationTomorrowView)v.findViewById(R.id.tomorrowWeather);
						// Mode 0 matches btnFct1, the button selected by default.
						tomorrowWeather.setWeather(0);
						
						btnFct1 = (Button)v.findViewById(R.id.btnFct1);
						btnFct2 = (Button)v.findViewById(R.id.btnFct2);
						btnFct3 = (Button)v.findViewById(R.id.btnFct3);
						btnFct4 = (Button)v.findViewById(R.id.btnFct4);
						btnFct5 = (Button)v.findViewById(R.id.btnFct5);
						btnFct6 = (Button)v.findViewById(R.id.btnFct6);
						
						btnFct1.setOnClickListener(onClickTomorrow);
						btnFct2.setOnClickListener(onClickTomorrow);
						btnFct3.setOnClickListener(onClickTomorrow);
						btnFct4.setOnClickListener(onClickTomorrow);
						btnFct5.setOnClickListener(onClickTomorrow);
						btnFct6.setOnClickListener(onClickTomorrow);
						
						btnFct1.setSelected(true);
					} else {
						today = inflater.inflate(R.layout.layout_nation_today, null);
						v = today;
						todayWeather = (NationWideView)v.findViewById(R.id.todayWeather);
						// Mode 1 matches btnWeather, the default highlighted button.
						todayWeather.setWeather(1);
						btnWeather = (Button)v.findViewById(R.id.btnWeather);
						btnTemp = (Button)v.findViewById(R.id.btnTemp);
						btnRain = (Button)v.findViewById(R.id.btnRain);
						btnWind = (Button)v.findViewById(R.id.btnWind);
						
						btnWeather.setOnClickListener(onClickToday);
						btnTemp.setOnClickListener(onClickToday);
						btnRain.setOnClickListener(onClickToday);
						btnWind.setOnClickListener(onClickToday);
						
						btnWeather.setSelected(true);
					}
				}
				
				((ViewPager)pager).addView(v, 0);
				
				return v;
			}
			@Override
			public void destroyItem(View pager, int position, Object view) {
				((ViewPager)pager).removeView((View)view);
			}
			@Override
			public int getCount() {
				return pageCount;
			}
			@Override
			public boolean isViewFromObject(View pager, Object obj) {
				return pager == obj;
			}
			
			/**
			 * Both the yesterday and today layouts use the ids btnTemp and btnRain, which works
			 * only because each listener is attached only to its own page's buttons.
			 */
			View.OnClickListener onClickYesterday = new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					btnYesterdayTemp.setSelected(false);
					btnYesterdayRain.setSelected(false);
					
					Button btn = (Button)v;
					
					if(v.getId() == R.id.btnTemp){
						yesterdayWeather.setWeather(1);
					} else if(v.getId() == R.id.btnRain){
						yesterdayWeather.setWeather(2);
					}
					
					btn.setSelected(true);
				}
			};
			
			/**
			 * Clears all four highlights, then maps weather, temperature, rain and wind to modes 1
			 * to 4 and highlights the clicked button.
			 */
			View.OnClickListener onClickToday = new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					btnWeather.setSelected(false);
					btnTemp.setSelected(false);
					btnRain.setSelected(false);
					btnWind.setSelected(false);
					
					Button btn = (Button)v;
					
					if(v.getId() == R.id.btnWeather){
						todayWeather.setWeather(1);
					} else if(v.getId() == R.id.btnTemp){
						todayWeather.setWeather(2);
					} else if(v.getId() == R.id.btnRain){
						todayWeather.setWeather(3);
					}  else if(v.getId() == R.id.btnWind){
						todayWeather.setWeather(4);
					}
					
					btn.setSelected(true);
				}
			};
			
			/**
			 * Maps btnFct1 to btnFct6 onto modes 0 to 5, so the button order has to match the
			 * forecast periods built in setTomorrowButtonText.
			 */
			View.OnClickListener onClickTomorrow = new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					btnFct1.setSelected(false);
					btnFct2.setSelected(false);
					btnFct3.setSelected(false);
					btnFct4.setSelected(false);
					btnFct5.setSelected(false);
					btnFct6.setSelected(false);
					
					Button btn = (Button)v;
					
					if(v.getId() == R.id.btnFct1){
						tomorrowWeather.setWeather(0);
					} else if(v.getId() == R.id.btnFct2){
						tomorrowWeather.setWeather(1);
					} else if(v.getId() == R.id.btnFct3){
						tomorrowWeather.setWeather(2);
					} else if(v.getId() == R.id.btnFct4){
						tomorrowWeather.setWeather(3);
					} else if(v.getId() == R.id.btnFct5){
						tomorrowWeather.setWeather(4);
					} else if(v.getId() == R.id.btnFct6){
						tomorrowWeather.setWeather(5);
					} 
					
					btn.setSelected(true);
				}
			};
		}
		
		/**
		 * 우측 상단에 refresh 버튼을 클릭했을때 처리
		 */
		View.OnClickListener reloadOnclick = new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// Passes true as the reload flag to the loader of whichever page is showing; no
				// other page is refreshed.
				if(pager.getCurrentItem() == 0){
					onCityYesterdayWeather(true);
				} else if(pager.getCurrentItem() == 1){
					onCityTodayWeather(true);
				} else if(pager.getCurrentItem() == 2){
					onCityTomorrowWeather(true);
				}
			}
		};
}
