/*
 * Shows the current weather for a list of locations, one ViewFlipper page per location, with a
 * horizontally scrolling timeline for the page on screen. onFinishInflate(List) must run first: it
 * stores the location list and builds the pages, and setTimeWeather later looks up localList by
 * the flipper's displayed child index. A horizontal swipe moves the flipper through SlideHandler,
 * then rebuilds the timeline and the paging indicator. The timeline puts hourly items,
 * town-forecast blocks and weekly items into one RelativeLayout, each placed RIGHT_OF the view
 * whose id is one lower in a sequence that starts at 10000.
 */
package kr.co.quatetor.view;

import android.content.Context;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ViewFlipper;

import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Map;

import kr.co.quatetor.animation.SlideHandler;
import kr.co.quatetor.dto.LocationDTO;
import kr.co.quatetor.dto.TownForecastDTO;
import kr.co.quatetor.dto.WeatherDTO;
import kr.co.quatetor.dto.WeatherTimeDTO;
import kr.co.quatetor.dto.WeeklyForecastDTO;
import kr.co.quatetor.helper.NowWeatherHelper;
import kr.co.quatetor.helper.TownForecastHelper;
import kr.co.quatetor.helper.WeeklyForecastHelper3;
import kr.co.quatetor.util.AppUtils;
import kr.co.quatetor.util.DisplayUtil;
import kr.co.drataro.mcat.app.android.R;

/**
 * Custom LinearLayout that inflates its own content into itself, so callers only construct it and
 * pass locations to onFinishInflate(List).
 */
public class NowWeatherView extends LinearLayout { 
	private Context context;
	private ViewFlipper flipper;
	private SlideHandler slider;
	private LayoutInflater inflater;
	private LinearLayout paging;
	private HorizontalScrollView horizonView;
	private RelativeLayout scrollview;
	/**
	 * Page i of the flipper corresponds to element i of this list, because onFinishInflate adds
	 * pages in list order.
	 */
	private List<LocationDTO> localList;
	/**
	 * Touch-down and touch-up x positions; only their order is compared, so no threshold applies.
	 */
	private float xAtFirst, xAtSecond;

	/**
	 * Picks the layout by screen ratio: only ratios strictly between 1.32 and about 1.3467 get the
	 * 4x3 layout. For example, 4/3 ≈ 1.3333 falls inside, while 16/9 ≈ 1.78 uses the default
	 * layout.
	 */
	public NowWeatherView(Context context) {
		super(context);
		this.context = context;
		
		inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		float ratio = DisplayUtil.getScreenRatio(context);
		if(ratio > 1.32f && ratio < 1.3466667f){
			inflater.inflate(R.layout.layout_now_weather_interest_4x3, this);
		}else{
			inflater.inflate(R.layout.layout_now_weather_interest, this);
		}
		
		// Both layout variants must define these ids, because the lookups run on whichever layout
		// was inflated into this view.
		flipper = (ViewFlipper)this.findViewById(R.id.weatherFlipper);	
		// SlideHandler gets the flipper here, and onTouchEvent later asks it to change pages.
		slider = new SlideHandler(context,flipper);
		paging = (LinearLayout)this.findViewById(R.id.paging);
		horizonView = (HorizontalScrollView)this.findViewById(R.id.horizonView);
		scrollview = (RelativeLayout)this.findViewById(R.id.scrollview);
	}
	
	/**
	 * Overload taking the location list, not the framework's no-argument callback. It replaces all
	 * pages, so it can be called again with a new list. The list needs at least one entry, because
	 * setTimeWeather reads localList at the displayed index.
	 */
	public void onFinishInflate(List<LocationDTO> localList){
		this.localList = localList;
		flipper.removeAllViews();
		for(int i = 0; i < localList.size(); i++){ 
			View view = inflater.inflate(R.layout.common_weather, null); // 각 지역별 현재 날씨 보여줌.
			LocationDTO loc = localList.get(i);
			// Weather is fetched synchronously for every location while the pages are built, and
			// setTimeWeather fetches it again for the shown one.
			WeatherDTO weather = NowWeatherHelper.getInstance(context).getWeather(loc); 
			setWeather(view,weather);
			flipper.addView(view);
		}

		// The timeline and paging dots are built only for the page being displayed, and are
		// rebuilt on each swipe.
		setTimeWeather(flipper.getDisplayedChild());
		AppUtils.setPaging(context, paging, flipper.getChildCount(), flipper.getDisplayedChild(),null);
		
	}
	
	
	
	/**
	 * Swipe handling, used only when there are at least two pages. Returning true on ACTION_DOWN
	 * keeps this view receiving the matching ACTION_UP. With a single page it returns false, so
	 * the gesture is left to other views. Example: down at x=300 and up at x=120 gives xAtSecond <
	 * xAtFirst, so the flipper calls moveLeft. Equal positions, as in a tap, change nothing.
	 */
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		boolean isDraged = true;
		
		if(flipper.getChildCount() > 1){
			if(event.getAction() == MotionEvent.ACTION_DOWN)
				xAtFirst = event.getX();
			else if(event.getAction() == MotionEvent.ACTION_UP) {
				xAtSecond = event.getX();
				if(xAtSecond < xAtFirst) {
					slider.moveLeft();
					// The displayed child is read after the slide, so the timeline and dots follow
					// the new page.
					setTimeWeather(flipper.getDisplayedChild());
					AppUtils.setPaging(context, paging, flipper.getChildCount(), flipper.getDisplayedChild(),null);
				} else if (xAtSecond > xAtFirst) {
					slider.moveRight();
					setTimeWeather(flipper.getDisplayedChild());
					AppUtils.setPaging(context, paging, flipper.getChildCount(), flipper.getDisplayedChild(),null);
				} 
			}
		} else {
			isDraged = false;
		}
		
		return isDraged;

	}
	
	/**
	 * Fills one location page from a WeatherDTO. It uses the same 4x3 ratio window as the
	 * constructor to choose smaller font sizes.
	 */
	public void setWeather(View view,WeatherDTO weather){
		view.setBackgroundResource(weather.getBackground());
		
		float ratio = DisplayUtil.getScreenRatio(context);

		// Sizes come from integer resources converted to pixels and are applied with
		// COMPLEX_UNIT_PX, so the TextViews do not scale them again.
		int tmSize = DisplayUtil.getFontPixel(context, R.integer.textSize20);
		int tempSize = DisplayUtil.getFontPixel(context, R.integer.textSize30);
		int addrSize = DisplayUtil.getFontPixel(context, R.integer.textSize23);
		int valueSize = DisplayUtil.getFontPixel(context, R.integer.textSize22);
		
		// 4x3 화면은 글자 크기 미세조정
		if(ratio > 1.32f && ratio < 1.3466667f){
			tmSize = DisplayUtil.getFontPixel(context, R.integer.textSize17);
			tempSize = DisplayUtil.getFontPixel(context, R.integer.textSize24);
			addrSize = DisplayUtil.getFontPixel(context, R.integer.textSize20);
			valueSize = DisplayUtil.getFontPixel(context, R.integer.textSize19);
		}
		
		//시간, 날씨창 
		TextView txtWeatherTime = (TextView)view.findViewById(R.id.txtWeatherTime);
		txtWeatherTime.setTextSize(TypedValue.COMPLEX_UNIT_PX, tmSize);
		txtWeatherTime.setText(weather.getTmEx()+" 현재");
		
		// 장소
		TextView txtWeatherAddress = (TextView)view.findViewById(R.id.txtWeatherAddress);
		txtWeatherAddress.setTextSize(TypedValue.COMPLEX_UNIT_PX, addrSize);
		txtWeatherAddress.setText(AppUtils.getTownName(weather.getTownName()));
		
		// 온도
		TextView txtTemp = (TextView)view.findViewById(R.id.txtTemp);
		txtTemp.setTextSize(TypedValue.COMPLEX_UNIT_PX, tempSize);
		
		txtTemp.setText(weather.getTempEx());
		
		// 날씨상태
		TextView txtState = (TextView)view.findViewById(R.id.txtState);
		txtState.setTextSize(TypedValue.COMPLEX_UNIT_PX, valueSize);
		txtState.setText(weather.getWfKor());
		// 바람방향
		TextView txtWind = (TextView)view.findViewById(R.id.txtWind);
		txtWind.setTextSize(TypedValue.COMPLEX_UNIT_PX, valueSize);
		txtWind.setText(weather.getWdKor());
		// 습도
		TextView txtHumidity = (TextView)view.findViewById(R.id.txtHumidity);
		txtHumidity.setTextSize(TypedValue.COMPLEX_UNIT_PX, valueSize);
		txtHumidity.setText(weather.getRehSymbol());
		// 풍속
		TextView txtWindSpeed = (TextView)view.findViewById(R.id.txtWindSpeed);
		txtWindSpeed.setTextSize(TypedValue.COMPLEX_UNIT_PX, valueSize);
		txtWindSpeed.setText(weather.getWsSymbol());
		// 강수량
		TextView txtRainFall = (TextView)view.findViewById(R.id.txtRainFall);
		txtRainFall.setTextSize(TypedValue.COMPLEX_UNIT_PX, valueSize);
        
        // Rainfall shows "-" when the value parses to zero or fails to parse, including null or
        // empty text, which the catch handles. Otherwise it prints the float with "mm", e.g. "2.5"
        // gives "2.5mm".
        try
        {
            float rn1 = Float.parseFloat(weather.getRn1());
            
            if ( rn1 == 0 )
            {
            	txtRainFall.setText("-");
            }
            else
            {
            	txtRainFall.setText(rn1+"mm");
            }
        }
        catch ( Exception e )
        {
        	txtRainFall.setText("-");
        }
		
        
        String jisuName = weather.getJisuName();
        String jisu = weather.getJisu();
        TextView txtJisuName = (TextView)view.findViewById(R.id.txtJisuName);
        TextView txtJisu = (TextView)view.findViewById(R.id.txtJisu);
        // An empty index name hides both index views. jisuName is dereferenced, so the getter must
        // not return null.
        if ( jisuName.equals("") )
        {
        	txtJisuName.setVisibility(View.GONE);
        	txtJisu.setVisibility(View.GONE);
        }
        else
        {
        	// The index value uses textSize22 on every screen, outside the 4x3 adjustment above.
        	txtJisu.setTextSize(TypedValue.COMPLEX_UNIT_PX, DisplayUtil.getFontPixel(context, R.integer.textSize22));
        	txtJisu.setText(jisu);
        	txtJisuName.setText(jisuName);
        }

	}

	/**
	 * Rebuilds the timeline for the location at position. It appends three sections in order:
	 * hourly items, town-forecast blocks, then weekly items. Each section anchors to the last id
	 * handed out, so the sections form one chain.
	 */
	public void setTimeWeather(int position){
		LocationDTO loc = localList.get(position); // 현재지역 
		WeatherDTO weather = NowWeatherHelper.getInstance(context).getWeather(loc); // 현재지역의 실시간 날씨
		Map<String,WeatherTimeDTO> timeMap = NowWeatherHelper.getInstance(context).getTimeWeather(loc); // 현재지역의 시간별 날씨.
		
		Map<String, TownForecastDTO> townforecastMap = TownForecastHelper.getInstance(context).getTownforecast(loc);
		
		Map<String, WeeklyForecastDTO> weeklyMap = WeeklyForecastHelper3.getInstance(context).getWeeklyInfo(loc);
		
		LinearLayout localView = null;

		// Each chained view takes the current id, then the counter is incremented.
		// RIGHT_OF(LAYOUT_VIEW_ID-1) therefore points at the most recently added view with an id.
		// Divider ImageViews get no id, so they never become anchors.
		int LAYOUT_VIEW_ID = 10000;

		// Views from the previous location's timeline are removed before the new chain is built,
		// so the ids restart at 10000.
		scrollview.removeAllViews();
		
		// Issues smoothScrollTo for every x from the current offset down to 0; the last call
		// targets 0, so the new timeline starts at its left edge.
		int moveX = horizonView.getScrollX();	
		if(moveX > 0){
			for(int i = moveX; i >= 0; i--){
				horizonView.smoothScrollTo(i, 0);
			}
		}
		
		
		// 시간별 날씨 div
		if(timeMap != null){
			List<String> timeKeys = AppUtils.getKeyList(timeMap);
			// Keys are sorted as strings, so this order is lexicographic.
			Collections.sort(timeKeys);
			LinearLayout prevTimeView = null;
			int tmIndex = 0;
			for(String key: timeKeys){
				WeatherTimeDTO timeDto = timeMap.get(key);
				
				if(timeDto == null)
					continue;
				
				// div 객체 생성
				LinearLayout timeView = (LinearLayout) inflater.inflate(R.layout.weathertimeview, null);
				timeView.setId(LAYOUT_VIEW_ID);

				RelativeLayout.LayoutParams timeParams = new RelativeLayout.LayoutParams(
						LayoutParams.WRAP_CONTENT, 
						LayoutParams.MATCH_PARENT);

				// The first hourly item is pinned to the parent's left edge, and each later one
				// sits right of the previous hourly item.
				if(prevTimeView == null){
					timeParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
					timeParams.addRule(RelativeLayout.CENTER_VERTICAL,RelativeLayout.TRUE);
				}else{
					timeParams.addRule(RelativeLayout.CENTER_VERTICAL);
					timeParams.addRule(RelativeLayout.RIGHT_OF,prevTimeView.getId());
				}
				
				timeView.setLayoutParams(timeParams);
				
				DisplayUtil.setMargin(context, timeView, 5, 0, 5, 0);
				// A 1dp divider goes before every hourly item except the first. It is anchored to
				// the same previous view as the item, so it lies in the item's left margin.
				if(tmIndex > 0){
					// gubun
					ImageView gview = new ImageView(context);
					gview.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
					gview.setImageDrawable(context.getResources().getDrawable(R.drawable.bg_now_gubun));
					gview.setBackgroundColor(context.getResources().getColor(android.R.color.transparent));
					RelativeLayout.LayoutParams gridparam = new RelativeLayout.LayoutParams(
							DisplayUtil.PixelFromDP(context, 1), 
							LayoutParams.MATCH_PARENT);
					gridparam.addRule(RelativeLayout.CENTER_VERTICAL);
					gridparam.addRule(RelativeLayout.RIGHT_OF, prevTimeView.getId());
					gview.setLayoutParams(gridparam);
					DisplayUtil.setPadding(context, gview,0, 50, 0, 45);
					scrollview.addView(gview);
				}
				tmIndex++;
				
				// 시간
				TextView txtView = (TextView)timeView.findViewById(R.id.txtTime);
				// Labels are computed from the observation time plus tmIndex hours, not from the
				// map key. tmIndex is already incremented here, so the first item is one hour
				// later. With a base time of 14:00, the items read 15, 16, 17 and so on. The
				// format puts day of month and weekday on one line and the hour on the next.
				Date d = AppUtils.getDate(weather.getTm(), "yyyyMMddHHmm");
				long ts = d.getTime();
				ts = ts + (1000*60*60*tmIndex); // 1시간씩 증가
				d.setTime(ts);
				txtView.setText(AppUtils.getDateFormat(d, "d'일('E')\n'H'시'"));
				
				// 날씨아이콘
				ImageView imgTimeWeather = (ImageView)timeView.findViewById(R.id.imgTimeWeather);
				imgTimeWeather.setImageDrawable(context.getResources().getDrawable(timeDto.getWeatherIcon()));
				imgTimeWeather.setContentDescription(timeDto.getWfKor());
				
				// 날씨
				TextView txtTimeWeather = (TextView)timeView.findViewById(R.id.txtTimeTemp);
				txtTimeWeather.setText(timeDto.getWfKor());
				
				// 강수형태가 있으면 강수량 추가.
				TextView txtTimeRain = (TextView)timeView.findViewById(R.id.txtTimeWeather);

				// The rain suffix is added only when pty is not "0"; otherwise that view keeps its
				// layout text.
				if ( !timeDto.getPty().equals("0") )
					txtTimeRain.setText("/"+timeDto.getRn1Kor());
				
				// 스크롤뷰에 addView
				scrollview.addView(timeView);

				LAYOUT_VIEW_ID++;
				
				prevTimeView = timeView;
			}
		}
		
		RelativeLayout.LayoutParams timeParams;
		
		// Day and hour of the latest hourly entry, used to test whether the first forecast block
		// overlaps the hourly section.
		String vsday = null;
		String vshour = null;
		
		TownForecastDTO tinfo = null;
		TownForecastDTO pre_tinfo = null;
		
		// doFirst limits the overlap test to the first non-null block. firstDoing, once set, stays
		// true for the whole loop.
		boolean doFirst = true;
		boolean firstDoing = false;
				
		if(townforecastMap != null && !townforecastMap.isEmpty()){
			
			if(timeMap != null && !timeMap.isEmpty()){
				List<String> timeKeys = AppUtils.getKeyList(timeMap);
				Collections.sort(timeKeys);
				// After sorting, the last key gives the latest hourly entry.
				WeatherTimeDTO timeDto = timeMap.get(timeKeys.get(timeKeys.size()-1));

				vsday = timeDto.getDay();
				vshour = timeDto.getHour();
				
			}
			
			// Keys are sorted numerically, then looked up with Integer.toString. Map keys must
			// therefore be plain decimal strings, e.g. "9", not "09", or the lookup returns null
			// and the block is skipped.
			List<Integer> townforecastKeys = AppUtils.getKeyListInt(townforecastMap);
			Collections.sort(townforecastKeys);
			
			int tmIndex = 0;
			for(Integer tkey: townforecastKeys){
				tinfo = townforecastMap.get(Integer.toString(tkey));
				
				if(tinfo == null)
					continue;
				
				// 첫 동네예보 구간이 시간별 날씨의 마지막 시각과 겹치면 첫 항목은 건너뜀
				if ( doFirst )
				{
					doFirst = false;
					
					// The overlap test needs the same day. Any parse failure, including a null
					// vshour, is caught and leaves firstDoing false.
					if ( vsday != null && vsday.equals(tinfo.getDay()) )
					{
						String blockHour = tinfo.getHour();
						
						try
						{
							int startHour = Integer.parseInt(blockHour);
							int lastHour = Integer.parseInt(vshour);
							// The block is taken to start 3 hours before its hour. Example: last
							// hourly hour 16 and block hour 18 gives startHour=15 ≤ 16, so the
							// blocks overlap and firstDoing is set. Block hour 21 gives
							// startHour=18 > 16, so they do not.
							startHour = startHour-3;
							// An empty branch means no overlap. Overlap requires the derived start
							// hour to lie in 0..21 and not after the last hourly hour.
							if ( startHour < 0 || startHour > 21 || startHour > lastHour )
							{
								
							}
							else
							{
								firstDoing = true;
							}
						}
						catch( Exception e )
						{
							e.printStackTrace();
						}
						
						
					}
				}
				
				// Overlap mode. The first block only records pre_tinfo and draws nothing, so each
				// later block starts right after the hourly items. pre_tinfo is always set when
				// tmIndex > 0 here.
				if ( firstDoing )
				{
					
					
					if ( tmIndex > 0 )
					{
						LinearLayout timeLView = (LinearLayout) inflater.inflate(R.layout.weathertimetempview, null);
						timeLView.setId(LAYOUT_VIEW_ID);
						RelativeLayout.LayoutParams localParams = new RelativeLayout.LayoutParams(
								LayoutParams.WRAP_CONTENT,
								LayoutParams.MATCH_PARENT);
						localParams.addRule(RelativeLayout.CENTER_VERTICAL);
						localParams.addRule(RelativeLayout.RIGHT_OF, LAYOUT_VIEW_ID-1);
						timeLView.setLayoutParams(localParams);
						LAYOUT_VIEW_ID++;
						
						// The -22 left margin starts from the third block. The second block, the
						// first drawn one, keeps its inflated spacing next to the hourly section.
						if ( tmIndex > 1 )
						{
							DisplayUtil.setMargin(context, timeLView, -22, 0, 5, 0);
						}
						TextView txtView = (TextView)timeLView.findViewById(R.id.txtTime);
						// Each boundary label shows the block's start time with the previous
						// block's temperature.
						txtView.setText(tinfo.getStartTmAMPM());
						TextView tempView = (TextView)timeLView.findViewById(R.id.txtTimeTemp);
						tempView.setText(pre_tinfo.getTempSymbol());
						scrollview.addView(timeLView);
						
						localView = (LinearLayout) inflater.inflate(R.layout.weatherdescview, null);
						localView.setId(LAYOUT_VIEW_ID);
						localParams = new RelativeLayout.LayoutParams(
								LayoutParams.WRAP_CONTENT,
								LayoutParams.MATCH_PARENT);
						localParams.addRule(RelativeLayout.CENTER_VERTICAL);
						localParams.addRule(RelativeLayout.RIGHT_OF, LAYOUT_VIEW_ID-1);
						localView.setLayoutParams(localParams);
						LAYOUT_VIEW_ID++;
						
						DisplayUtil.setMargin(context, localView, -22, 0, 5, 0);
						ImageView tpimgView = (ImageView)localView.findViewById(R.id.imgTimeWeather);
						tpimgView.setImageResource(tinfo.getDFSWfCode());
						tpimgView.setContentDescription(tinfo.getWfKor());
						
						TextView txtTimeWeather = (TextView)localView.findViewById(R.id.txtTimeWeather);
						txtTimeWeather.setText(tinfo.getWfKor());
						
						scrollview.addView(localView);
					}
					tmIndex++;
					pre_tinfo = tinfo;
					continue;
				}
		
				// div 객체 생성
				localView = (LinearLayout) inflater.inflate(R.layout.weathertimetempview, null);
				localView.setId(LAYOUT_VIEW_ID);

				RelativeLayout.LayoutParams localParams = new RelativeLayout.LayoutParams(
						LayoutParams.WRAP_CONTENT,
						LayoutParams.MATCH_PARENT);
				localParams.addRule(RelativeLayout.CENTER_VERTICAL);
				localParams.addRule(RelativeLayout.RIGHT_OF, LAYOUT_VIEW_ID-1);
				localView.setLayoutParams(localParams);
				LAYOUT_VIEW_ID++;
				
				if ( tmIndex > 0 )
				{
					DisplayUtil.setMargin(context, localView, -22, 0, 5, 0);
				}
				
				TextView txtView = (TextView)localView.findViewById(R.id.txtTime);
				txtView.setText(tinfo.getStartTmAMPM());
				
				if ( pre_tinfo != null )
				{
					TextView timetempView = (TextView)localView.findViewById(R.id.txtTimeTemp);
					timetempView.setText(pre_tinfo.getTempSymbol());
				}
				else
				{
					TextView timetempView = (TextView)localView.findViewById(R.id.txtTimeTemp);
					timetempView.setVisibility(View.INVISIBLE);
				}
				
				scrollview.addView(localView);
				
				localView = (LinearLayout) inflater.inflate(R.layout.weatherdescview, null);
				localView.setId(LAYOUT_VIEW_ID);
				localParams = new RelativeLayout.LayoutParams(
						LayoutParams.WRAP_CONTENT,
						LayoutParams.MATCH_PARENT);
				localParams.addRule(RelativeLayout.CENTER_VERTICAL);
				localParams.addRule(RelativeLayout.RIGHT_OF, LAYOUT_VIEW_ID-1);
				localView.setLayoutParams(localParams);
				LAYOUT_VIEW_ID++;
				
				DisplayUtil.setMargin(context, localView, -22, 0, 5, 0);
				ImageView tpimgView = (ImageView)localView.findViewById(R.id.imgTimeWeather);
				tpimgView.setImageResource(tinfo.getDFSWfCode());
				tpimgView.setContentDescription(tinfo.getWfKor());
				
				TextView txtTimeWeather = (TextView)localView.findViewById(R.id.txtTimeWeather);
				txtTimeWeather.setText(tinfo.getWfKor());
				
				scrollview.addView(localView);
				
				pre_tinfo = tinfo;
				
				tmIndex++;
			}
			
			// div 객체 생성
			localView = (LinearLayout) inflater.inflate(R.layout.weathertimetempview, null);
			localView.setId(LAYOUT_VIEW_ID);
			RelativeLayout.LayoutParams localParams = new RelativeLayout.LayoutParams(
					LayoutParams.WRAP_CONTENT,
					LayoutParams.MATCH_PARENT);
			localParams.addRule(RelativeLayout.CENTER_VERTICAL);
			localParams.addRule(RelativeLayout.RIGHT_OF, LAYOUT_VIEW_ID-1);
			localView.setLayoutParams(localParams);
			LAYOUT_VIEW_ID++;
			
			DisplayUtil.setMargin(context, localView, -22, 0, 5, 0);
			TextView txtView = (TextView)localView.findViewById(R.id.txtTime);
			txtView.setText(tinfo.getEndTmAMPM());
			TextView timetempView = (TextView)localView.findViewById(R.id.txtTimeTemp);
			timetempView.setText(tinfo.getTempSymbol());
			scrollview.addView(localView);
					
					
		}
		
		// Weekly keys are sorted as strings, and each entry is chained after whatever section came
		// last.
		if ( weeklyMap != null )
        {
        	List<String> weeklyKeys = AppUtils.getKeyList(weeklyMap);
            Collections.sort(weeklyKeys);
            
            String lastTownForecastDate = null;
            String lastTownForecastHour = null;
            
            if ( townforecastMap != null && !townforecastMap.isEmpty() )
            {
            	List<Integer> townforecastKeys = AppUtils.getKeyListInt(townforecastMap);
                Collections.sort(townforecastKeys);
            	
            	
            	// Keys are concatenated with "" here; this lookup and the one above rely on the
            	// same decimal key format.
            	TownForecastDTO info = townforecastMap.get ( townforecastKeys.get ( townforecastKeys.size() - 1 ) + "" );
            	if ( info != null )
                {
                	lastTownForecastDate = info.getCurrentDate();
                	lastTownForecastHour = info.getHour();
                }
            }
            
            
            
        	int weekIndex = 0;
        	for(String key: weeklyKeys)
        	{
        		WeeklyForecastDTO weeklyInfo = weeklyMap.get(key);
        		
        		// Only the first weekly entry can be skipped, and only when the last town-forecast
        		// block ends at hour "24" on the date matching its TmEf2. A skip still increments
        		// weekIndex, so it counts toward the five-entry limit below.
        		if ( weekIndex == 0 && lastTownForecastDate != null && lastTownForecastHour != null && lastTownForecastHour.equals("24") )
        		{
        			if ( weeklyInfo.getTmEf2().equals(lastTownForecastDate) )
        			{
        				//날짜가 일치하면 skip.
        				weekIndex++;
        				continue;
        			}
        		}
        		
        		LinearLayout timeView = null;
        		
        		// Positions 0 to 4 use weathertimeview3, which shows two weather values and icons
        		// (Wf and Wf2). Later positions use weathertimeview2 with one of each. Example: if
        		// entry 0 is skipped, only four entries get the two-value layout.
        		if ( weekIndex < 5 )
        		{
        		
        			timeView = (LinearLayout) inflater.inflate(R.layout.weathertimeview3, null);
        			timeView.setId(LAYOUT_VIEW_ID);
            	
            		timeParams = new RelativeLayout.LayoutParams(
            				LayoutParams.WRAP_CONTENT,
    						LayoutParams.MATCH_PARENT);
            	
            		timeParams.addRule(RelativeLayout.CENTER_VERTICAL);
            		timeParams.addRule(RelativeLayout.RIGHT_OF,LAYOUT_VIEW_ID-1);
            		timeView.setLayoutParams(timeParams);
            		LAYOUT_VIEW_ID++;
            	
            		DisplayUtil.setMargin(context, timeView, 5, 0, 5, 0);
            	
            		// 시간
            		TextView txtView = (TextView)timeView.findViewById(R.id.txtTime);
					txtView.setText(weeklyInfo.getTmEf());
					
					
					// 날씨
					ImageView imgTimeWeather = (ImageView)timeView.findViewById(R.id.imgTimeWeather1);
					imgTimeWeather.setImageResource(weeklyInfo.getWfImg());
					imgTimeWeather.setContentDescription(weeklyInfo.getWf());
					
					ImageView imgTimeWeather2 = (ImageView)timeView.findViewById(R.id.imgTimeWeather2);
					imgTimeWeather2.setImageResource(weeklyInfo.getWfImg2());
					imgTimeWeather2.setContentDescription(weeklyInfo.getWf2());
					
					// 날씨, 최저/최고 온도
					TextView txtTimeWeather = (TextView)timeView.findViewById(R.id.txtTimeWeather1);
					txtTimeWeather.setText(weeklyInfo.getWf());
					
					TextView txtTimeWeather2 = (TextView)timeView.findViewById(R.id.txtTimeWeather2);
					txtTimeWeather2.setText(weeklyInfo.getWf2());
                
					TextView txtTimeTemp1 = (TextView)timeView.findViewById(R.id.txtTimeTemp1);
					txtTimeTemp1.setText(weeklyInfo.getTmn());
    				
					TextView txtTimeTemp2 = (TextView)timeView.findViewById(R.id.txtTimeTemp2);
					txtTimeTemp2.setText(weeklyInfo.getTmx());
					
            		
            		// 스크롤뷰에 addView
            		scrollview.addView(timeView);
        		}
        		else
        		{
        			timeView = (LinearLayout) inflater.inflate(R.layout.weathertimeview2, null);
        			timeView.setId(LAYOUT_VIEW_ID);
            	
            		timeParams = new RelativeLayout.LayoutParams(
            				LayoutParams.WRAP_CONTENT,
    						LayoutParams.MATCH_PARENT);
            	
            		timeParams.addRule(RelativeLayout.CENTER_VERTICAL);
            		timeParams.addRule(RelativeLayout.RIGHT_OF,LAYOUT_VIEW_ID-1);
            		timeView.setLayoutParams(timeParams);
            		LAYOUT_VIEW_ID++;
            	
            		DisplayUtil.setMargin(context, timeView, 5, 0, 5, 0);
            	
            		// 시간
            		TextView txtView = (TextView)timeView.findViewById(R.id.txtTime);
					txtView.setText(weeklyInfo.getTmEf());
					
					
					// 날씨
					ImageView imgTimeWeather = (ImageView)timeView.findViewById(R.id.imgTimeWeather);
					imgTimeWeather.setImageResource(weeklyInfo.getWfImg());
					imgTimeWeather.setContentDescription(weeklyInfo.getWf());
                
					// 온도.
					TextView txtTimeTemp1 = (TextView)timeView.findViewById(R.id.txtTimeTemp1);
					txtTimeTemp1.setText(weeklyInfo.getTmn());
    				
					TextView txtTimeTemp2 = (TextView)timeView.findViewById(R.id.txtTimeTemp2);
					txtTimeTemp2.setText(weeklyInfo.getTmx());
					
					// 날씨
					TextView txtTimeWeather = (TextView)timeView.findViewById(R.id.txtTimeWeather);
					txtTimeWeather.setText(weeklyInfo.getWf());
					
            		
            		// 스크롤뷰에 addView
            		scrollview.addView(timeView);
        		}
        		
        		// 구분선
				if(weekIndex >= 0){
					// gubun
					ImageView gview = new ImageView(context);
					gview.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
					gview.setImageDrawable(context.getResources().getDrawable(R.drawable.bg_now_gubun));
					gview.setBackgroundColor(context.getResources().getColor(android.R.color.transparent));
					RelativeLayout.LayoutParams gridparam = new RelativeLayout.LayoutParams(
							DisplayUtil.PixelFromDP(context, 1), 
							LayoutParams.MATCH_PARENT);
					gridparam.addRule(RelativeLayout.CENTER_VERTICAL);
					gridparam.addRule(RelativeLayout.RIGHT_OF, LAYOUT_VIEW_ID-1);
					gview.setLayoutParams(gridparam);
					scrollview.addView(gview);
				}
				weekIndex++;
        	}
        }

	}

}
