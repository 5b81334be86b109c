/*
 * Shows the weather around the device's GPS location inside a LinearLayout: a panel of current
 * conditions and a horizontally scrolling strip of hourly, town forecast and weekly cards. When
 * the stored preference says GPS use is agreed, onFinishInflate asks GPSHelper for a location.
 * gpsHandler receives it and starts one XmlDownAsynctask with four download requests, all
 * reporting to downHandler. Once downHandler has counted four messages, it reads the location back
 * from gpsHelper and calls setWeather and then setTimeWeather, which take parsed data from the
 * helper singletons. Without agreement, a dialog either opens SettingActivity or calls
 * setWeatherBtn(0) on NowWeatherActivity.
 */
package kr.co.quatetor.view;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Map;

import kr.co.quatetor.activity.NowWeatherActivity;
import kr.co.quatetor.activity.SettingActivity;
import kr.co.quatetor.dto.AsynctaskDTO;
import kr.co.quatetor.dto.LocationDTO;
import kr.co.quatetor.dto.TownForecastDTO;
import kr.co.quatetor.dto.WeatherDTO;
import kr.co.quatetor.dto.WeatherTimeDTO;
import kr.co.quatetor.dto.WeeklyForecastDTO;
import kr.co.quatetor.gps.GPSHelper;
import kr.co.quatetor.helper.NowWeatherHelper;
import kr.co.quatetor.helper.TownForecastHelper;
import kr.co.quatetor.helper.WeeklyForecastHelper3;
import kr.co.quatetor.thread.XmlDownAsynctask;
import kr.co.quatetor.util.AppUtils;
import kr.co.quatetor.util.DisplayUtil;
import kr.co.quatetor.util.PrefHandler;
import kr.co.quatetor.util.PropertyUtil;
import kr.co.drataro.mcat.app.android.R;

public class GPSWeatherView extends LinearLayout {
	
	
	/**
	 * Context given to the constructor; negOnclick casts it to NowWeatherActivity, so declining
	 * only works when the view was created with that activity.
	 */
	private Context context;
	private LayoutInflater inflater;
	private PrefHandler pref;
	
	/**
	 * Assigned only in onFinishInflate when GPS use is agreed; downHandler reads the location back
	 * from it, so drawing depends on that branch having run.
	 */
	private GPSHelper gpsHelper;
	/**
	 * RelativeLayout inside horizonView that setTimeWeather clears and refills; its children are
	 * chained left to right with RIGHT_OF rules on generated ids.
	 */
	private RelativeLayout scrollview;
	
	private PropertyUtil properties;
	/**
	 * Spinner shown while the location is looked up and dismissed by gpsHandler on any message;
	 * the downloads use a separate dialog.
	 */
	private ProgressDialog progressBar;
	private HorizontalScrollView horizonView;
	
	
	public GPSWeatherView(Context context) {
		super(context);
		this.context = context;
		pref = PrefHandler.getInstance(context);
		this.properties = PropertyUtil.getInstance(context);
		inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// Picks the compact layout when the screen ratio falls in a narrow window around 4/3
		// (about 1.333); every other ratio uses the default layout. setWeather repeats the same
		// test to shrink fonts.
		float screenRatio = DisplayUtil.getScreenRatio(context);
		//4:3 화면
		if(screenRatio > 1.3200000393390656 && screenRatio < 1.3466667068004607) {
			inflater.inflate(R.layout.layout_now_weather_gps_4x3, this);
		} else {
			inflater.inflate(R.layout.layout_now_weather_gps, this);
		}
		
		// May be null; both uses check for null before showing or dismissing it.
		progressBar=AppUtils.getProgressDialog(context);
		
		// Both views come from whichever layout was inflated above, so both layouts must define
		// these ids.
		horizonView = (HorizontalScrollView)findViewById(R.id.horizonView);
		scrollview = (RelativeLayout)findViewById(R.id.scrollview);
	}
	
	/**
	 * Positive choice of the GPS consent dialog: opens SettingActivity and closes the dialog.
	 */
	DialogInterface.OnClickListener posOnclick = new DialogInterface.OnClickListener() {
		@Override
		public void onClick(DialogInterface dialog, int which) {
			context.startActivity(new Intent(context, SettingActivity.class));
			dialog.dismiss();
		}
	};
	/**
	 * Negative choice, also handed to GPSHelper.getLocal; it calls setWeatherBtn(0) on the host,
	 * which must be a NowWeatherActivity or the cast throws ClassCastException.
	 */
	DialogInterface.OnClickListener negOnclick = new DialogInterface.OnClickListener() {
		@Override
		public void onClick(DialogInterface dialog, int which) {
			((NowWeatherActivity)context).setWeatherBtn(0);
			dialog.dismiss();
		}
	};
	
	/**
	 * Chooses between a location lookup and the consent dialog from the stored preference; nothing
	 * is drawn here, since drawing starts only after the downloads report back.
	 */
	@Override
	public void onFinishInflate() {
		boolean isGpsAgree = pref.isGpsAgree();
		if(isGpsAgree) {
			if (progressBar!=null)
				progressBar.show();
			
			gpsHelper = GPSHelper.getInstance(context);
			gpsHelper.getLocal(gpsHandler, negOnclick);
		} else {
			AppUtils.makeAlertDialog(context,"내주변날씨", context.getResources().getString(R.string.msgGps),
					posOnclick, negOnclick);
		}		
		
	}
       
       
    /**
     * Receives the result from GPSHelper. Any message closes the spinner, but only a message whose
     * what is 9 is read as carrying a LocationDTO in obj and starts the downloads.
     */
    Handler gpsHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (progressBar!=null)
				progressBar.dismiss();
			
			if(msg.what == 9) {
				LocationDTO local = (LocationDTO)msg.obj;
				
				// All four requests share downHandler as their callback; the first three are built
				// from the location, the weekly one from fixed property keys only.
				AsynctaskDTO adto1 = new AsynctaskDTO(downHandler, properties.getUrl("API.NOW.WEATHER", local), properties.getXml("XML.NOW.WEATHER", local));
				AsynctaskDTO adto2 = new AsynctaskDTO(downHandler, properties.getUrl("API.TIME.WEATHER", local), properties.getXml("XML.TIME.WEATHER", local));
				AsynctaskDTO adto3 = new AsynctaskDTO(downHandler, properties.getUrl("API.TOWN.FORECAST", local), properties.getXml("XML.TOWN.FORECAST", local));
				AsynctaskDTO adto4 = new AsynctaskDTO(downHandler, properties.getUrl("API.WEEKLY.FORECAST3"), properties.getXml("XML.WEEKLY.FORECAST3"));
				
				// Reset before executing so a repeated location result starts a new count of four;
				// otherwise the count would already be 4 and a second round would redraw on its
				// first message.
				downCount = 0;
				// The task gets its own progress dialog, separate from progressBar.
				XmlDownAsynctask asynctask = new XmlDownAsynctask(context, AppUtils.getProgressDialog(context));
				asynctask.execute(adto1, adto2, adto3, adto4);
			}
		}
	};
       
	/**
	 * Counts download callbacks for the current round of four requests.
	 */
	private int downCount = 0;
	Handler downHandler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			downCount++;
			// Every message from the download tasks counts once, whatever its what, and drawing
			// starts at the fourth of each round (gpsHandler resets the count).
			if(downCount>=4) {
				// Takes the location from gpsHelper, not from the message, so gpsHelper must have
				// been set by onFinishInflate.
				LocationDTO loc = gpsHelper.getLocal();
				setWeather(loc);
				setTimeWeather(loc);
			}
		}
	};
	
	
	/**
	 * Fills the current-conditions panel from NowWeatherHelper's data for loc. Sizes from
	 * getFontPixel are applied as raw pixels, with smaller resource sizes on the 4:3 layout. Any
	 * exception, including a null DTO or a missing view, is caught and shown as an alert that the
	 * current position could not be fetched.
	 */
	public void setWeather(LocationDTO loc) {
		try {
			float ratio = DisplayUtil.getScreenRatio(context);
			int tmSize = DisplayUtil.getFontPixel(context, R.integer.textSize20);
			int tempSize = DisplayUtil.getFontPixel(context, R.integer.textSize30);
			int addrSize = DisplayUtil.getFontPixel(context, R.integer.textSize23);
			int valueSize = DisplayUtil.getFontPixel(context, R.integer.textSize22);
			//4:3 화면
			if(ratio > 1.3200000393390656 && ratio < 1.3466667068004607) {
				tmSize = DisplayUtil.getFontPixel(context, R.integer.textSize17);
				tempSize = DisplayUtil.getFontPixel(context, R.integer.textSize24);
				addrSize = DisplayUtil.getFontPixel(context, R.integer.textSize20);
				valueSize = DisplayUtil.getFontPixel(context, R.integer.textSize19);
			}
		
			
			// Every field below is read from this one DTO; if it is null, the first getter throws
			// and the outer catch shows the alert.
			WeatherDTO info = NowWeatherHelper.getInstance(context).getNowWeather(loc);
			
			//관측시각 현재
			TextView txtWeatherTime = (TextView)findViewById(R.id.txtWeatherTime);
			txtWeatherTime.setTextSize(TypedValue.COMPLEX_UNIT_PX, tmSize);
			txtWeatherTime.setText(info.getTmEx()+" 현재");
			
			LinearLayout layoutWeather = (LinearLayout)findViewById(R.id.layoutWeather);
			// The background resource id is chosen by WeatherDTO.getBackground, not here.
			layoutWeather.setBackgroundResource(info.getBackground());
			
			//동네 이름
			TextView txtWeatherAddress = (TextView)findViewById(R.id.txtWeatherAddress);
			txtWeatherAddress.setTextSize(TypedValue.COMPLEX_UNIT_PX, addrSize);
			txtWeatherAddress.setText(AppUtils.getTownName(info.getTownName()));
	
			//-0.2°C
			TextView txtTemp = (TextView)findViewById(R.id.txtTemp);
			txtTemp.setTextSize(TypedValue.COMPLEX_UNIT_PX, tempSize);
			txtTemp.setText(info.getTempEx());
			
			//맑음
			TextView txtState = (TextView)findViewById(R.id.txtState);
			txtState.setTextSize(TypedValue.COMPLEX_UNIT_PX, valueSize);
			txtState.setText(info.getWfKor());
			
			//서풍
			TextView txtWind = (TextView)findViewById(R.id.txtWind);
			txtWind.setTextSize(TypedValue.COMPLEX_UNIT_PX, valueSize);
			txtWind.setText(info.getWdKor());
			
			//습도 64%
			TextView txtHumidity = (TextView)findViewById(R.id.txtHumidity);
			txtHumidity.setTextSize(TypedValue.COMPLEX_UNIT_PX, valueSize);
			txtHumidity.setText(info.getRehSymbol());
			
			//3.1m/s
			TextView txtWindSpeed = (TextView)findViewById(R.id.txtWindSpeed);
			txtWindSpeed.setTextSize(TypedValue.COMPLEX_UNIT_PX, valueSize);
			txtWindSpeed.setText(info.getWsSymbol());
	
			//강수량 0.0mm
			TextView txtRainFall = (TextView)findViewById(R.id.txtRainFall);
			txtRainFall.setTextSize(TypedValue.COMPLEX_UNIT_PX, valueSize);
			try{
				// Zero rainfall and an unparsable or null value both show "-"; otherwise the
				// parsed float is printed with "mm", e.g. "2.5" gives "2.5mm" and "3" gives
				// "3.0mm".
				float rn1 = Float.parseFloat(info.getRn1());
				if(rn1 == 0.0f) {
					txtRainFall.setText("-");
				} else {
					txtRainFall.setText(rn1+"mm");
				}
			}catch (Exception e) {
				txtRainFall.setText("-");
			}
	
			//날씨 지수/지수문구
			String jisuName = info.getJisuName();
			String jisu = info.getJisu();
			
			TextView txtJisuName = (TextView)findViewById(R.id.txtJisuName);
			TextView txtJisu = (TextView)findViewById(R.id.txtJisu);
			// An empty index name hides both the name and value views; a null name throws and ends
			// in the outer catch's alert. Only the value view gets the computed text size.
			if(jisuName.equals("")) {
				txtJisuName.setVisibility(View.GONE);
				txtJisu.setVisibility(View.GONE);
			} else {
				txtJisu.setTextSize(TypedValue.COMPLEX_UNIT_PX, valueSize);
				txtJisu.setText(jisu);
				txtJisuName.setText(jisuName);
			}
		} catch (Exception ee) {
			AppUtils.makeAlertDialog(context, "현재위치를 가져오지 못했습니다. 다시 시도하여 주시기 바랍니다.");
			ee.printStackTrace();
		}
		
	}
	
	/**
	 * Rebuilds the scrolling strip in three sections, in order: hourly cards, town forecast
	 * columns, then weekly cards. Every view goes into scrollview and is positioned by ids counted
	 * up from ITEM_ID, so each section continues to the right of the last id the previous one
	 * assigned. Unlike setWeather, nothing here is inside a try block, so an exception propagates
	 * to downHandler.
	 */
	public void setTimeWeather(LocationDTO local) {
		
		// nowWeather supplies the observation time from which the hourly labels are offset.
		WeatherDTO nowWeather = NowWeatherHelper.getInstance(context).getWeather(local);
		Map<String, WeatherTimeDTO> timeWeather = NowWeatherHelper.getInstance(context).getTimeWeather(local);
		Map<String, TownForecastDTO> townForecast = TownForecastHelper.getInstance(context).getTownforecast(local);
		Map<String, WeeklyForecastDTO> weeklyForecast = WeeklyForecastHelper3.getInstance(context).getWeeklyInfo(local);
		// Cleared first so that a later round of downloads replaces the strip rather than
		// appending to it.
		scrollview.removeAllViews();
		
		// Scrolls back toward the start of the strip, stepping from the current offset down to 0.
		int start = horizonView.getScrollX();
		if(start > 0) {
			for(int i = start; i>=0; i--) {
				horizonView.smoothScrollTo(i, 0);
			}
		}
		
		// Ids start at 10000 on each call; each card takes the next id, and later cards refer to
		// ITEM_ID-1 to sit right of it. Separators get no id, so they never become an anchor.
		int ITEM_ID = 10000;
		
		RelativeLayout.LayoutParams params;
		LinearLayout view = null;
		LinearLayout preView = null;
		if(timeWeather != null) {
			List<String> times = AppUtils.getKeyList(timeWeather);
			// Keys are sorted as strings, so the order is lexicographic; keys of equal width come
			// out in numeric order.
			Collections.sort(times);
			
			int idx2 = 0;
			for (String key : times) {
		    	WeatherTimeDTO info = timeWeather.get(key);
		    	if(info != null) {
		    		// Inflated without a parent, so layout params are built by hand below before
		    		// the view is added to scrollview.
		    		view = (LinearLayout)inflater.inflate(R.layout.weathertimeview, null);
		    		view.setId(ITEM_ID);
		    		params = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);//새로운 Layout Prameter 객체를 생성한다.
		    		// The first card is pinned to the parent's left edge; each later one is placed
		    		// right of the previous card.
		    		if(preView == null) {//위치정렬
		    			params.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
						// The verb RelativeLayout.TRUE is the same as the one-argument form
						// below.
						params.addRule(RelativeLayout.CENTER_VERTICAL, RelativeLayout.TRUE);
					} else {
						params.addRule(RelativeLayout.CENTER_VERTICAL);
						params.addRule(RelativeLayout.RIGHT_OF, preView.getId());
					}
		    		
		    		view.setLayoutParams(params);
		    		DisplayUtil.setMargin(context, view, 5, 0, 5, 0);
					
		    		// A 1 dp separator image goes before every card except the first, anchored
		    		// right of the previous card.
		    		if(idx2>0) {//구분이미지 처리
		    			ImageView gview = new ImageView(context);
						gview.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
						gview.setImageDrawable(context.getResources().getDrawable(R.drawable.bg_now_gubun));
						gview.setBackgroundColor(context.getResources().getColor(android.R.color.transparent));
						params = new RelativeLayout.LayoutParams(DisplayUtil.PixelFromDP(context, 1), LayoutParams.MATCH_PARENT);
						params.addRule(RelativeLayout.CENTER_VERTICAL);
						params.addRule(RelativeLayout.RIGHT_OF, preView.getId());
						gview.setLayoutParams(params);
						DisplayUtil.setPadding(context, gview, 0, 50, 0, 45);
						scrollview.addView(gview);
		    		}
		    		
		    		idx2++;
		    		TextView txtView = (TextView)view.findViewById(R.id.txtTime);
		    		// The label time is the observation time plus idx2 hours. idx2 has just been
		    		// incremented, so the first card shows one hour after tm and the second two
		    		// hours after, whatever the map key. The pattern prints the day of month, the
		    		// weekday in parentheses, a line break, then the hour.
		    		Date tmDt = AppUtils.getDate(nowWeather.getTm(), "yyyyMMddHHmm");
		    		tmDt.setTime(tmDt.getTime()+(3600 * 1000 * idx2));
		    		txtView.setText(AppUtils.getDateFormat(tmDt, "d'일('E')\n'H'시'"));
		    		
		    		ImageView imgTimeWeather = (ImageView)view.findViewById(R.id.imgTimeWeather);
		    		// The icon resource id comes from the hourly DTO; the weather text also serves
		    		// as the content description.
		    		imgTimeWeather.setImageDrawable(context.getResources().getDrawable(info.getWeatherIcon()));
		    		imgTimeWeather.setContentDescription(info.getWfKor());
					
		    		TextView txtTimeWeather = (TextView)view.findViewById(R.id.txtTimeTemp);
		    		txtTimeWeather.setText(info.getWfKor());
		    		
		    		TextView txtTimeRain = (TextView)view.findViewById(R.id.txtTimeWeather);
					// The rain amount is appended only when the precipitation type is not "0";
					// otherwise the view keeps the layout's text.
					if(!info.getPty().equals("0")) {
						txtTimeRain.setText("/"+info.getRn1Kor());
					}
					
		    		scrollview.addView(view);
		    		preView = view;
		    		ITEM_ID++;
		    	}
			}
		}
		
		//동네예보
		if(townForecast != null && !townForecast.isEmpty()) {
			// These describe the last hourly entry after sorting; they stay null when there is no
			// hourly data, which disables the overlap check below.
			WeatherTimeDTO tinfo = null;
			String vsday = null;
			String vshour = null;
			if(timeWeather!=null && !timeWeather.isEmpty()) {
				List<String> times = AppUtils.getKeyList(timeWeather);
				Collections.sort(times);
				tinfo = timeWeather.get(times.get(times.size()-1));
				vsday = tinfo.getDay();
				vshour = tinfo.getHour();
			}   
			
			// Keys are sorted as integers and then looked up again as strings, so map keys must be
			// unpadded decimal strings; a key "07" would be missed when looked up as "7".
			List<Integer> townkeys = AppUtils.getKeyListInt(townForecast);
			Collections.sort(townkeys);
			
			boolean isFrst = true;
			boolean isPass = false;
			TownForecastDTO preInfo = null;
			TownForecastDTO info = null;
			int idx2 = 0;
			for(int key:townkeys) {
		    	info = townForecast.get(Integer.toString(key));
		    	if(info != null) {
		    		//첫 예보가 시간별 날씨와 겹치면 건너뜀
		    		if(isFrst) {
		    			// Only the first forecast is checked. Its hour minus 3 is taken as its
		    			// start, and if that lies in 0..21 and is not after the last hourly hour
		    			// on the same day, isPass is set. Example: forecast hour 15 and last
		    			// hourly hour 16 give start 12 ≤ 16, so isPass becomes true. A parse
		    			// failure leaves isPass false.
		    			if(vsday != null && vsday.equals(info.getDay())) {
		    				String hour = info.getHour();
		    				try{
		    					int th = Integer.parseInt(hour);
		    					int vh = Integer.parseInt(vshour);
		    					th = th - 3;
		    					if(th >=0 && th<=21 && th<=vh) isPass = true;
		    				}catch(Exception e) {
		    					e.printStackTrace();
		    				}
		    			}
		    			isFrst = false;
		    		}
		    		
		    		// isPass is never reset, so when the first forecast overlaps, it draws nothing
		    		// and every later one takes the else-if branch. Each drawn forecast adds a
		    		// time column, showing its start time and the previous forecast's temperature,
		    		// then a description column with icon and text.
		    		if(!isPass) {
		    			LinearLayout view3 = (LinearLayout)inflater.inflate(R.layout.weathertimetempview, null);
		    			view3.setId(ITEM_ID);
			    		params = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);//새로운 Layout Prameter 객체를 생성한다.
			    		params.addRule(RelativeLayout.CENTER_VERTICAL);
						params.addRule(RelativeLayout.RIGHT_OF, ITEM_ID-1);
			    		view3.setLayoutParams(params);
			    		ITEM_ID++;
			    		
			    		if(idx2>0) {
			    			// A left margin of -22 pulls each column back over its neighbour; the
			    			// first time column keeps its layout margin.
			    			DisplayUtil.setMargin(context, view3, -22, 0, 5, 0);
			    		}
			    		
			    		TextView txtView = (TextView)view3.findViewById(R.id.txtTime);
			    		txtView.setText(info.getStartTmAMPM());
			    		
			    		TextView txtTimeTemp2 = (TextView)view3.findViewById(R.id.txtTimeTemp);
			    		// The first drawn column has no earlier forecast, so its temperature view
			    		// is hidden.
			    		if(preInfo != null) {
			    			txtTimeTemp2.setText(preInfo.getTempSymbol());
			    		} else {
			    			txtTimeTemp2.setVisibility(View.GONE);
			    		}
					    		
			    		scrollview.addView(view3);
			    		
			    		LinearLayout preView2 = (LinearLayout)inflater.inflate(R.layout.weatherdescview, null);
			    		preView2.setId(ITEM_ID);
			    		params = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);//새로운 Layout Prameter 객체를 생성한다.
			    		params.addRule(RelativeLayout.CENTER_VERTICAL);
						params.addRule(RelativeLayout.RIGHT_OF, ITEM_ID-1);
			    		preView2.setLayoutParams(params);
			    		ITEM_ID++;
			    		DisplayUtil.setMargin(context, preView2, -22, 0, 5, 0);
			    		ImageView imgTimeWeather = (ImageView)preView2.findViewById(R.id.imgTimeWeather);
			    		imgTimeWeather.setImageResource(info.getDFSWfCode());
			    		imgTimeWeather.setContentDescription(info.getWfKor());
			    		
			    		TextView txtTimeWeather = (TextView)preView2.findViewById(R.id.txtTimeWeather);
			    		txtTimeWeather.setText(info.getWfKor());
			    		scrollview.addView(preView2);
		    		} else if(idx2>0) {
		    			LinearLayout view3 = (LinearLayout)inflater.inflate(R.layout.weathertimetempview, null);
		    			view3.setId(ITEM_ID);
			    		params = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
			    		params.addRule(RelativeLayout.CENTER_VERTICAL);
						params.addRule(RelativeLayout.RIGHT_OF, ITEM_ID-1);
			    		view3.setLayoutParams(params);
			    		ITEM_ID++;
			    		
			    		if(idx2>1) {
			    			DisplayUtil.setMargin(context, view3, -22, 0, 5, 0);
			    		}
			    		
			    		TextView txtView = (TextView)view3.findViewById(R.id.txtTime);
			    		txtView.setText(info.getStartTmAMPM());
			    		
			    		TextView txtTimeTemp2 = (TextView)view3.findViewById(R.id.txtTimeTemp);
    					txtTimeTemp2.setText(preInfo.getTempSymbol());
							    		
			    		scrollview.addView(view3);
			    		
			    		LinearLayout preView2 = (LinearLayout)inflater.inflate(R.layout.weatherdescview, null);
			    		preView2.setId(ITEM_ID);
			    		params = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);//새로운 Layout Prameter 객체를 생성한다.
			    		params.addRule(RelativeLayout.CENTER_VERTICAL);
						params.addRule(RelativeLayout.RIGHT_OF, ITEM_ID-1);
			    		preView2.setLayoutParams(params);
			    		ITEM_ID++;
			    		DisplayUtil.setMargin(context, preView2, -22, 0, 5, 0);
			    		ImageView imgTimeWeather = (ImageView)preView2.findViewById(R.id.imgTimeWeather);
			    		imgTimeWeather.setImageResource(info.getDFSWfCode());
			    		imgTimeWeather.setContentDescription(info.getWfKor());
			    		
			    		TextView txtTimeWeather = (TextView)preView2.findViewById(R.id.txtTimeWeather);
			    		txtTimeWeather.setText(info.getWfKor());
			    		scrollview.addView(preView2);
		    		}
					// preInfo is also updated for a skipped entry, which supplies the temperature
					// shown at the next column.
					preInfo = info;
		    		idx2++;
		    	}
			}
						
				// Closing time column after the loop: it shows the end time and temperature of the
				// forecast left in info by the last iteration, so each forecast's temperature
				// appears on the column after its description.
				LinearLayout view3 = (LinearLayout)inflater.inflate(R.layout.weathertimetempview, null);
    			view3.setId(ITEM_ID);
	    		params = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);//새로운 Layout Prameter 객체를 생성한다.
	    		params.addRule(RelativeLayout.CENTER_VERTICAL);
				params.addRule(RelativeLayout.RIGHT_OF, ITEM_ID-1);
	    		view3.setLayoutParams(params);
	    		ITEM_ID++;
	    		
	    		DisplayUtil.setMargin(context, view3, -22, 0, 5, 0);

	    		TextView txtView2 = (TextView)view3.findViewById(R.id.txtTime);
	    		txtView2.setText(info.getEndTmAMPM());
	    		
	    		TextView txtTimeTemp = (TextView)view3.findViewById(R.id.txtTimeTemp);
				txtTimeTemp.setText(info.getTempSymbol());
	    		
	    		scrollview.addView(view3);
			}
		
		//주간날씨
		if(weeklyForecast != null) {
			// Weekly keys are sorted as strings, like the hourly map.
			List<String> times = AppUtils.getKeyList(weeklyForecast);
			Collections.sort(times);
			
			String tpDt = null;
			String tpTm = null;
			// Takes the last town forecast by integer key; its date and hour decide whether the
			// first weekly day is already covered.
			if(townForecast != null && !townForecast.isEmpty()) {
				List<Integer> townkeys = AppUtils.getKeyListInt(townForecast);
				Collections.sort(townkeys);
				TownForecastDTO tinfo = townForecast.get(townkeys.get(townkeys.size()-1).toString());
				if(tinfo!=null) {
					tpDt = tinfo.getCurrentDate();
					tpTm = tinfo.getHour();
				}
				
			}
			
			int idx2 = 0;
			for (String key : times) {
		    	WeeklyForecastDTO Info = weeklyForecast.get(key);
		    	if(Info != null) {
		    		// When the last town forecast's hour is "24" and its date equals the first
		    		// weekly entry's tmEf2, that entry is skipped. idx2 still counts it, so one
		    		// fewer two-icon card follows.
		    		if(idx2 == 0) {
		    			if(tpDt != null && tpTm != null 
		    					&& tpTm.equals("24") && Info.getTmEf2().equals(tpDt)) {
		    				idx2++;
		    				continue;
		    			}
		    		}
		    		
		    		// Entries at idx2 0 to 4 use the layout with two icons and texts (wf and wf2);
		    		// later ones use the single-icon layout. Example: with the first entry
		    		// skipped, indices 1 to 4 give four two-icon cards, and index 5 onward gives
		    		// single ones.
		    		if(idx2<5) {
			    		LinearLayout preView2 = (LinearLayout)inflater.inflate(R.layout.weathertimeview3, null);
			    		preView2.setId(ITEM_ID);
			    		params = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
			    		params.addRule(RelativeLayout.CENTER_VERTICAL);
						params.addRule(RelativeLayout.RIGHT_OF, ITEM_ID-1);
			    		preView2.setLayoutParams(params);
			    		ITEM_ID++;
			    		DisplayUtil.setMargin(context, preView2, 5, 0, 5, 0);
			    		TextView txtView = (TextView)preView2.findViewById(R.id.txtTime);
			    		txtView.setText(Info.getTmEf());//날짜
			    		
			    		ImageView imgTimeWeather1 = (ImageView)preView2.findViewById(R.id.imgTimeWeather1);//날씨1
			    		imgTimeWeather1.setImageResource(Info.getWfImg());
			    		imgTimeWeather1.setContentDescription(Info.getWf());
			    		ImageView imgTimeWeather2 = (ImageView)preView2.findViewById(R.id.imgTimeWeather2);//날씨2
			    		imgTimeWeather2.setImageResource(Info.getWfImg2());
			    		imgTimeWeather2.setContentDescription(Info.getWf2());
			    		
			    		TextView txtTimeWeather1 = (TextView)preView2.findViewById(R.id.txtTimeWeather1);//날씨텍스트1
			    		txtTimeWeather1.setText(Info.getWf());
			    		TextView txtTimeWeather2 = (TextView)preView2.findViewById(R.id.txtTimeWeather2);//날씨텍스트2
			    		txtTimeWeather2.setText(Info.getWf2());
			    		
			    		
			    		TextView txtTimeTemp1 = (TextView)preView2.findViewById(R.id.txtTimeTemp1);//온도최저
			    		txtTimeTemp1.setText(Info.getTmn());
			    		TextView txtTimeTemp2 = (TextView)preView2.findViewById(R.id.txtTimeTemp2);//온도최고
			    		txtTimeTemp2.setText(Info.getTmx());
			    		scrollview.addView(preView2);
		    		} else {
		    			LinearLayout preView2 = (LinearLayout)inflater.inflate(R.layout.weathertimeview2, null);
			    		preView2.setId(ITEM_ID);
			    		params = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
			    		params.addRule(RelativeLayout.CENTER_VERTICAL);
						params.addRule(RelativeLayout.RIGHT_OF, ITEM_ID-1);
			    		preView2.setLayoutParams(params);
			    		ITEM_ID++;
			    		DisplayUtil.setMargin(context, preView2, 5, 0, 5, 0);
			    		
			    		TextView txtView = (TextView)preView2.findViewById(R.id.txtTime);
			    		txtView.setText(Info.getTmEf());//날짜
			    		
			    		ImageView imgTimeWeather = (ImageView)preView2.findViewById(R.id.imgTimeWeather);//날씨
						imgTimeWeather.setImageResource(Info.getWfImg());
			    		imgTimeWeather.setContentDescription(Info.getWf());

			    		TextView txtTimeTemp1 = (TextView)preView2.findViewById(R.id.txtTimeTemp1);//온도최저
			    		txtTimeTemp1.setText(Info.getTmn());
			    		TextView txtTimeTemp2 = (TextView)preView2.findViewById(R.id.txtTimeTemp2);//온도최고
			    		txtTimeTemp2.setText(Info.getTmx());
		    			
		    			TextView txtTimeWeather = (TextView)preView2.findViewById(R.id.txtTimeWeather);
		    			txtTimeWeather.setText(Info.getWf());
		    			scrollview.addView(preView2);
		    		}
		    		
		    		// Adds a 1 dp separator anchored right of the weekly card just added.
		    		if(idx2>=0) {
		    			ImageView gview = new ImageView(context);
						gview.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
						gview.setImageDrawable(context.getResources().getDrawable(R.drawable.bg_now_gubun));
						gview.setBackgroundColor(context.getResources().getColor(android.R.color.transparent));
						params = new RelativeLayout.LayoutParams(DisplayUtil.PixelFromDP(context, 1), LayoutParams.MATCH_PARENT);
						params.addRule(RelativeLayout.CENTER_VERTICAL);
						params.addRule(RelativeLayout.RIGHT_OF, ITEM_ID-1);
						gview.setLayoutParams(params);
						scrollview.addView(gview);	
		    		}
		    		
		    		idx2++;
		    	}
		    	
			}
		}
		
	}

}
