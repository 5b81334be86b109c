/*
 * Turns raw forecast values, mostly given as strings, into display text and drawable resource ids
 * for a weather screen. Formatters map null, empty or -999 values to "-", sort rain and snow
 * amounts into labelled bands, and translate wind direction codes. Icon and background pickers
 * work in one of two ways: they index resource-id tables by numeric sky, precipitation or
 * condition codes, or they scan Korean forecast text for keywords and choose by which keywords
 * appear and in what order. AppUtils.getHourNight picks between the day and night variants, and
 * getCheckLocalInfo reads saved location codes through PrefHandler.
 */
package kr.co.quatetor.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.Log;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import kr.co.drataro.mcat.app.android.R;

public class WeatherUtils {
	
	public static String LOG_TAG = "KMA " + WeatherUtils.class.getName();
	
	/**
	 * Defaults kept in string form; DEFAULT_WEEKLY and DEFAULT_CITY pack several fields separated
	 * by "/" and "|".
	 */
	public static final String DEFAULT_X = "59";
	public static final String DEFAULT_Y = "125";
	public static final String DEFAULT_DL = "11B10101";
	public static final String DEFAULT_WEEKLY = "109/11B00000/11B10101";
	public static final String DEFAULT_CODE = "1159068000";
	public static final String DEFAULT_CITY = "1|서울|108";
	public static final String DEFAULT_NAME = "서울특별시 동작구 신대방2동";
	/**
	 * The placeholder that getNullString returns for missing values.
	 */
	public static final String DEFAULT_SYMBOL = "-";
	
	/**
	 * Unit suffixes suited to the type argument of getNullString.
	 */
	public static final String TEMP_SYMBOL = "℃";
	public static final String RAIN_SYMBOL = "mm";
	public static final String SNOW_SYMBOL = "cm";
	public static final String HEIGHT_SYMBOL = "m";
	public static final String PERCENT_SYMBOL = "%";
	public static final String SPEED_SYMBOL = "m/s";
	
	public static final int LOCATION_COUNT = 7; 
	
	/**
	 * Scans the saved codes stored under localCode0 up to localCode(n-1), where n is the
	 * localCount preference, and returns true on the first exact match. With a count of 0 or less
	 * it returns false without reading any codes. code must be non-null because equals is called
	 * on it.
	 */
	public static boolean getCheckLocalInfo(Context context, String code){
		PrefHandler pref = PrefHandler.getInstance(context);
        int intCount = pref.getInt("localCount", 0);
        boolean find = false;
        if(intCount>0){
        	for(int i=0; i<intCount; i++){
        		String localCode = pref.getString("localCode" + i, "");
        		if(code.equals(localCode)){
        			find = true;
        			break;
        		}
        	}
        }
		return find;
	}
	
	/**
	 * Reports whether v parses as the number -999.0, so both "-999" and "-999.00" count as
	 * missing. Text that does not parse returns false, so callers show it as it is.
	 */
	private static boolean checkString(String v){
		try {
			double dblV = Double.parseDouble(v);
			if(dblV==-999.0){
				return true;
			}
		} catch (Exception e) {}
		return false;
	}
	
	/**
	 * 값이 null, "", -999 인경우 DEFAULT_SYMBOL("-")를 리턴한다.
	 */
	public static String getNullString(String strA, String type){
		if(strA==null || strA.equals("") || checkString(strA)){
			return DEFAULT_SYMBOL;
		}
		// Otherwise the unit suffix is appended, e.g. ("12.5", "℃") gives "12.5℃".
		return new StringBuilder(strA).append(type).toString();
	}
	
	/**
	 * Works like the two-argument form, but a missing strA is replaced by strB rather than "-".
	 * strB is not checked itself, so a null strB yields "null" followed by the unit.
	 */
	public static String getNullString(String strA, String strB, String type){
		if(strA==null || strA.equals("") || checkString(strA)){
			return new StringBuilder(String.valueOf(strB)).append(type).toString();
		}
		return new StringBuilder(strA).append(type).toString();
	}
	
	/**
	 * Parallel tables: the English 16-point compass code at each index maps to the Korean label at
	 * the same index, and the final "-" maps to the last Korean label.
	 */
	private static String[] wd16Ko = {"북","북북동","북동","동북동","동","동남동","남동","남남동","남","남남서", "남서","서남서","서","서북서","북서","북북서","정온"};
	private static String[] wd16En = {"N","NNE","NE","ENE","E","ESE","SE","SSE","S","SSW", "SW","WSW","W","WNW","NW","NNW","-"};
	/**
	 * Searches wd16En in order and returns the label at the matching index, e.g. "SSW" is found at
	 * index 9 and returns wd16Ko[9]. A null or unknown code keeps the "-" default.
	 */
	public static String getWidyKor(String strEng){
		
		String strResult = "-";
		
		for(int i=0; i < wd16En.length; i++){
			if(wd16En[i].equals(strEng)){
				strResult = wd16Ko[i]; 
				break;
			}
		}
		
		return strResult;
	}
	
	/**
	 * The four cardinal codes are matched exactly first, and the rest by substring. So "NNE" and
	 * "ENE" both get the NE image, "WNW" and "NNW" the NW image, and "SSE" and "ESE" the SE image.
	 * Anything else, such as "-", returns null, and a null strWd throws.
	 */
	public static Drawable getWidyImg(Context context, String strWd){
		if(strWd.equals("N")){
			return context.getResources().getDrawable(R.drawable.bg_wind_n);
		}else if(strWd.equals("S")){
			return context.getResources().getDrawable(R.drawable.bg_wind_s);
		}else if(strWd.equals("E")){
			return context.getResources().getDrawable(R.drawable.bg_wind_e);
		}else if(strWd.equals("W")){
			return context.getResources().getDrawable(R.drawable.bg_wind_w);
		}else if(strWd.indexOf("NE") > -1){
			return context.getResources().getDrawable(R.drawable.bg_wind_ne);
		}else if(strWd.indexOf("NW") > -1){
			return context.getResources().getDrawable(R.drawable.bg_wind_nw);
		}else if(strWd.indexOf("SE") > -1){
			return context.getResources().getDrawable(R.drawable.bg_wind_se);
		}else if(strWd.indexOf("SW") > -1){
			return context.getResources().getDrawable(R.drawable.bg_wind_sw);
		}
		
		return null;
	}
	
	/**
	 * Rounds half up to a whole number, e.g. "3.5" gives "4" and "2.4" gives "2". Null or empty
	 * input gives "-". Unparseable text is logged and also gives "-".
	 */
	public static String getWs(String ws){
		String result = "-";
		try {
			if(ws!=null && !ws.equals("")){
				result = Integer.toString(Math.round(Float.parseFloat(ws)));
			}
		} catch (Exception e) {
			Log.e(LOG_TAG, e.getMessage(), e);
		}
		return result;
	}
	
	/**
	 * Precipitation codes 2 and 3 get the label with the snowfall suffix; 0, 1 and any other code
	 * get the plain label.
	 */
	public static String getRainSnow(int pty){
		String result = "강수량";
		switch (pty) {
		case 0:
			result = "강수량";
			break;
		case 1:
			result = "강수량";
			break;
		case 2:
			result = "강수량(적설)";
			break;
		case 3:
			result = "강수량(적설)";
			break;
		}
		return result;
	}
	
	/**
	 * Gives the same labels as the int form, with the code parsed by AppUtils.fixInt using 0 as
	 * the fallback argument. br puts the snowfall suffix on its own line.
	 */
	public static String getRainSnow(String strPty, boolean br){
		int pty = AppUtils.fixInt(strPty, 0);
		String result = "강수량";
		switch (pty) {
		case 0:
			result = "강수량";
			break;
		case 1:
			result = "강수량";
			break;
		case 2:
			result = "강수량" + (br ? "\n" : "") + "(적설)";
			break;
		case 3:
			result = "강수량" + (br ? "\n" : "") + "(적설)";
			break;
		}
		return result;
	}
	
	/**
	 * Code 1 shows only the rain band, while codes 2 and 3 show the rain band and then the snow
	 * band, optionally split by a newline. Code 0 or any other code gives "-". E.g. code "2", r12
	 * "7", s12 "0.3" with br false gives "5~9mm1cm미만".
	 */
	public static String getMake12(String strPty, String r12, String s12, boolean br){
		int pty = AppUtils.fixInt(strPty, 0);
		String result = "-";
		switch (pty) {
		case 0:
			result = "-";
			break;
		case 1:
			result = MakeR12Kor(r12);
			break;
		case 2:
			result = new StringBuilder(MakeR12Kor(r12)).append((br ? "\n" : "")).append(MakeS12Kor(s12)).toString();
			break;
		case 3:
			result = new StringBuilder(MakeR12Kor(r12)).append((br ? "\n" : "")).append(MakeS12Kor(s12)).toString();
			break;
		}
		return result;
	}
	
	/**
	 * Bands start at 0.1, 1, 5, 10, 20, 40 and 70, so 4.9 gives "1~4mm" while 5.0 gives "5~9mm".
	 * Anything below 0.1, including -999, gives "-". Null, empty or unparseable input also gives
	 * "-", because the exception is swallowed.
	 */
	public static String MakeR12Kor(String r12){
		String result = "-";
		try {
			if(r12!=null && !r12.equals("")){
				float f = Float.parseFloat(r12);
				if (f < 0.1) { 
					result = "-";
				} else if (f >= 0.1 && f < 1.0) { 
					result = "1mm미만";
				} else if (f >= 1.0 && f < 5.0) { 
					result = "1~4mm";
				} else if (f >= 5.0 && f < 10.0) { 
					result = "5~9mm";
				} else if (f >= 10.0 && f < 20.0) { 
					result = "10~19mm";
				} else if (f >= 20.0 && f < 40.0) { 
					result = "20~39mm";
				} else if (f >= 40.0 && f < 70.0) { 
					result = "40~69mm";
	
				} else { 
					result = "70mm이상";
				}
			}
		} catch (Exception e) {
		}
		return result;
	}
	
	/**
	 * Follows the same scheme in centimetres and stops at 20: 19.9 gives "10~19cm", and 20 or more
	 * gives the top band.
	 */
	public static String MakeS12Kor(String s12){
		String result = "-";
		try {
			if(s12!=null && !s12.equals("")){
				float f = Float.parseFloat(s12);
				if (f < 0.1) {
					result = "-";
				} else if (f >= 0.1 && f < 1.0) { 
					result = "1cm미만";
				} else if (f >= 1.0 && f < 5.0) { 
					result = "1~4cm";
				} else if (f >= 5.0 && f < 10.0) { 
					result = "5~9cm";
				} else if (f >= 10.0 && f < 20.0) { 
					result = "10~19cm";
				} else { 
					result = "20cm이상";
				}
			}
		} catch (Exception e) {
		}
		return result;
	}
	
	/**
	 * Keywords searched for in forecast text. getDFSWfCode(String, String) uses their array
	 * indexes directly (5 is rain, 6 is snow), so reordering this array changes which icon is
	 * chosen.
	 */
	private static String[] iconExpectString = {"맑음","구름","조금","많음","흐림","비","눈"};
	/**
	 * The day table holds indexes 0 to 8, but the night table only holds 0 to 4, so night lookups
	 * must stay within that range.
	 */
	private static int[] arrWeatherIcon = {R.drawable.weathericondb00,R.drawable.weathericondb01,R.drawable.weathericondb02,R.drawable.weathericondb03,R.drawable.weathericondb04,R.drawable.weathericondb05,R.drawable.weathericondb06,R.drawable.weathericondb07,R.drawable.weathericondb08};
	private static int[] arrWeatherNIcon = {R.drawable.weathericondb00,R.drawable.weathericondb01n,R.drawable.weathericondb02n,R.drawable.weathericondb03n,R.drawable.weathericondb04};
	
	/**
	 * Integer.parseInt is used on all three strings, so null or non-numeric input throws
	 * NumberFormatException rather than falling back.
	 */
	public static int getDFSWfCode(String sky, String pty, String hour){
		return getDFSWfCode(Integer.parseInt(sky), Integer.parseInt(pty), Integer.parseInt(hour));
	}
	
	/**
	 * With no precipitation, sky codes 1 to 4 index the day or night table directly, and any other
	 * sky code gets entry 0. Precipitation codes 1, 2 and 3 map to day entries 5, 6 and 8 whatever
	 * the hour; other codes get entry 0. E.g. sky 3 and pty 0 at a night hour give
	 * arrWeatherNIcon[3].
	 */
	public static int getDFSWfCode(int sky, int pty, int hour){
		int icon;
		if(pty==0){
			if(sky>=1 && sky<=4){
				if(AppUtils.getHourNight(hour)){
					icon = arrWeatherNIcon[sky];
				}else{
					icon = arrWeatherIcon[sky];
				}
			}else{
				icon = arrWeatherIcon[0];
			}
		}else{
			switch(pty){
				case 1:
					icon = arrWeatherIcon[5];
					break;
				case 2:
					icon = arrWeatherIcon[6];
					break;
				case 3:
					icon = arrWeatherIcon[8];
					break;
				default:
					icon = arrWeatherIcon[0];
					break;
			}
		}
		return icon;
	}
	
	/**
	 * Passes type "2" when AppUtils.getHourNight reports the hour as night, and "1" otherwise. The
	 * cast needs the chosen resource to be a BitmapDrawable.
	 */
	public static Bitmap getDFSWfCodeBitmap(Context context, String wf, String hour) {
		return ((BitmapDrawable)context.getResources().getDrawable(
				WeatherUtils.getDFSWfCode(wf, AppUtils.getHourNight(hour) ? "2" : "1"))).getBitmap();
	}
	
	public static Bitmap getDFSWfCodeBitmap(Context context, String wf) {
		return ((BitmapDrawable)context.getResources().getDrawable(
				WeatherUtils.getDFSWfCode(wf))).getBitmap();
	}
	
	public static int getDFSWfCode(String wf){
		return getDFSWfCode(wf, "1");
	}
	
	/**
	 * Records where each keyword first occurs in wf (-1 if absent) and checks in priority order:
	 * rain and snow together, rain alone, snow alone, overcast, then cloud amount. When both rain
	 * and snow appear, rain after snow gives entry 6 and rain first gives entry 7. Type "2"
	 * selects night icons and any other type selects day icons; type must be non-null.
	 */
	public static int getDFSWfCode(String wf, String type){
		
		if(wf==null || wf.equals("")){
			return (type.equals("2") ? arrWeatherNIcon[0] : arrWeatherIcon[0]);
		}else{
			int[] ie = new int[iconExpectString.length];
			for(int i=0; i<iconExpectString.length; i++){
				ie[i] = wf.indexOf(iconExpectString[i]);
			}
			if(ie[5] > -1){
				if(ie[6] > -1){
					if(ie[5] > ie[6]){
						return arrWeatherIcon[6];
					}else{
						return arrWeatherIcon[7];
					}
				}else{
					return arrWeatherIcon[5];
				}
			}else if(ie[6] > -1){
				return arrWeatherIcon[8];
			}else if(ie[4] > -1){
				return arrWeatherIcon[4];
			}else{
				// Text with no precipitation or overcast keyword reaches this branch. That
				// includes clear-sky text, which falls to entry 1; cloud plus the few keyword
				// gives 2, and cloud plus the many keyword gives 3.
				if(type.equals("2")){
					if(ie[1] > -1 && ie[2] > -1){
						return arrWeatherNIcon[2]; 
					}else if(ie[1] > -1 && ie[3] > -1){
						return arrWeatherNIcon[3]; 
					}else{
						return arrWeatherNIcon[1];
					}
				}else{
					if(ie[1] > -1 && ie[2] > -1){
						return arrWeatherIcon[2]; 
					}else if(ie[1] > -1 && ie[3] > -1){
						return arrWeatherIcon[3]; 
					}else{
						return arrWeatherIcon[1];
					}
				}
			}
		}
	}
	
	/**
	 * Backgrounds are indexed by condition codes 0 to 18. The night table only covers 0 to 3,
	 * which is why the overloads below switch to it only for codes below 4.
	 */
	private static int[] arrWeatherBg = {R.drawable.weatherbgdb00,R.drawable.weatherbgdb01,R.drawable.weatherbgdb02,R.drawable.weatherbgdb03,R.drawable.weatherbgdb04,5,6,R.drawable.weatherbgdb07,R.drawable.weatherbgdb08,9,10,R.drawable.weatherbgdb11,R.drawable.weatherbgdb12,R.drawable.weatherbgdb13,R.drawable.weatherbgdb14,R.drawable.weatherbgdb15,R.drawable.weatherbgdb16,R.drawable.weatherbgdb17,R.drawable.weatherbgdb18};
	private static int[] arrWeatherNBg = {R.drawable.weatherbgdb00,R.drawable.weatherbgdb01n,R.drawable.weatherbgdb02n,R.drawable.weatherbgdb03n};
	
	/**
	 * code is parsed as an index with no range check, so a non-numeric code or one outside 0 to 18
	 * throws. Null or empty gives entry 0.
	 */
	public static int getWeatherBackgroundId(String code){
		int intResult = arrWeatherBg[0];
		if(code!=null && !code.equals("")){
			intResult = arrWeatherBg[Integer.parseInt(code)];
		}
		return intResult;
	}
	
	/**
	 * At a night hour, codes 0 to 3 use the night table: code "2" gives arrWeatherNBg[2], while
	 * code "7" still uses arrWeatherBg[7]. hour must parse as an integer whenever code is
	 * non-empty.
	 */
	public static int getWeatherBackgroundId(String code, String hour){
		int intResult = arrWeatherBg[0];
		if(code!=null && !code.equals("")){
			if(AppUtils.getHourNight(Integer.parseInt(hour)) && Integer.parseInt(code)<4){
				intResult = arrWeatherNBg[Integer.parseInt(code)];		
			}else{
				intResult = arrWeatherBg[Integer.parseInt(code)];		
			}
		}
		return intResult;
	}
	
	private static int[] arrCityWeatherIcon = {R.drawable.cityweathericon00,R.drawable.cityweathericon01,R.drawable.cityweathericon02,R.drawable.cityweathericon03,R.drawable.cityweathericon04, 5, 6,R.drawable.cityweathericon07,R.drawable.cityweathericon08, 9, 10,R.drawable.cityweathericon11,R.drawable.cityweathericon12,R.drawable.cityweathericon13,R.drawable.cityweathericon14,R.drawable.cityweathericon15,R.drawable.cityweathericon16,R.drawable.cityweathericon17,R.drawable.cityweathericon18};
	private static int[] arrCityWeatherNIcon = {R.drawable.cityweathericon00,R.drawable.cityweathericon01n,R.drawable.cityweathericon02n,R.drawable.cityweathericon03n};
	
	/**
	 * Uses the same day/night selection as getWeatherBackgroundId(String, String), applied to the
	 * city icon tables, and resolves the id to a Drawable.
	 */
	public static Drawable getCityWeatherIncon(Context context, String code, String hour){
		int intResult = arrCityWeatherIcon[0];
		if(code!=null && !code.equals("")){
			if(AppUtils.getHourNight(Integer.parseInt(hour)) && Integer.parseInt(code)<4){
				intResult = arrCityWeatherNIcon[Integer.parseInt(code)];		
			}else{
				intResult = arrCityWeatherIcon[Integer.parseInt(code)];		
			}
		}
		return context.getResources().getDrawable(intResult);
	}
	
	/**
	 * getWeatherBackgroundId(String, int) uses these keyword indexes directly, so their order must
	 * match.
	 */
	private static String[] bgExpectString = {"천둥번개","소나기","비","눈","구름","맑음","흐림","흐려짐","갬","많음","조금","차차","후","안개","황사","박무"};
	
	/**
	 * Returns the first match in a fixed priority order: thunder, shower, rain, snow, change words
	 * with cloud or clear words, overcast, fog, yellow dust, mist, then cloud amount. Thunder is
	 * tested before rain, so text holding both gets entry 14. Null or empty text gives entry 0.
	 */
	public static int getWeatherBackgroundId(String wf, int hour){
		
		if(wf==null){
			wf = "";
		}
		
		int icon = arrWeatherBg[0];
		if(wf==null || wf.equals("")){
			return icon;
		}
		
		int[] ie = new int[bgExpectString.length];
		for(int i=0; i<bgExpectString.length; i++){
			ie[i] = wf.indexOf(bgExpectString[i]);
		}
		
		if(ie[0] > -1){ //천둥번개
			icon = arrWeatherBg[14];
			return icon;
			
		}else if(ie[1] > -1){ //소나기
			icon = arrWeatherBg[7];
			return icon;
			
		}else if(ie[2] > -1){ //비
			
			// When both rain and snow appear, rain after snow gives entry 12 and rain first gives
			// 13. E.g. "흐림 후 비" has rain but no snow, so it gives entry 8.
			if(ie[3] > -1){
				if(ie[2] > ie[3]){
					icon = arrWeatherBg[12];
					return icon;
				}else{
					icon = arrWeatherBg[13];
					return icon;
				}
			}else if(ie[8] > -1 || ie[11] > -1){ //갬, 차차
				icon = arrWeatherBg[8];
				return icon;
			
			} else {
				icon = arrWeatherBg[8];
				return icon;
			}
			
		}else if(ie[3] > -1){ //눈
			
			if(ie[8] > -1 || ie[11] > -1){ //갬, 차차
				icon = arrWeatherBg[11];
				return icon;
			
			} else {
				icon = arrWeatherBg[11];
				return icon;
			}
			
		}else if((ie[11] > -1 || ie[12] > -1) && (ie[4] > -1 || ie[6] > -1 || ie[7] > -1)){ //차차, 후 + 구름, 흐림, 흐려짐
			
			// The text here has no precipitation keyword. A change word such as "후" together with
			// a cloud, overcast, clear or clearing word gives entry 4, and so does overcast alone.
			icon = arrWeatherBg[4];
			return icon;
			
		}else if((ie[11] > -1 || ie[12] > -1) && (ie[5] > -1 || ie[8] > -1)){ //차차, 후 + 맑음, 갬
			icon = arrWeatherBg[4];
			return icon;
			
		}else if(ie[6] > -1){ //흐림
			icon = arrWeatherBg[4];
			return icon;
			
		}else if(ie[13] > -1){ //안개
			icon = arrWeatherBg[15];
			return icon;
			
		}else if(ie[14] > -1){ //황사
			icon = arrWeatherBg[16];
			return icon;
			
		}else if(ie[15] > -1){ //박무
			icon = arrWeatherBg[17];
			return icon;
			
		}else{
			// Remaining text, including plain clear-sky text, gets a cloud-amount background from
			// the night table when it is night. Cloud plus many gives 3, cloud plus few gives 2,
			// and anything else gives 1. E.g. "구름많음" at a day hour gives arrWeatherBg[3].
			if(AppUtils.getHourNight(hour)){
				if(ie[4] > -1 && ie[9] > -1){
					icon = arrWeatherNBg[3];
					return icon; //구름, 많음
				}else if(ie[4] > -1 && ie[10] > -1){
					icon = arrWeatherNBg[2];
					return icon; //구름, 조금
				}else{
					icon = arrWeatherNBg[1];
					return icon; //구름
				}
			}else{
				if(ie[4] > -1 && ie[9] > -1){
					icon = arrWeatherBg[3];
					return icon; //구름, 많음
				}else if(ie[4] > -1 && ie[10] > -1){
					icon = arrWeatherBg[2];
					return icon; //구름, 조금
				}else{
					icon = arrWeatherBg[1];
					return icon; //구름
				}
			}
		}
	}
	
	/**
	 * Builds a map keyed "1" to "6" whose entries hold {code, label, first month, last month},
	 * then drops each entry whose season excludes the current month.
	 */
	public static Map<String, Object> getLivingList2(){
		Calendar date = Calendar.getInstance(Locale.KOREA);
		// Calendar.MONTH counts from zero, so 1 is added to match the 1 to 12 months in the
		// entries.
		int MM = date.get(Calendar.MONTH) + 1;
		Map<String, Object> list = new HashMap<String, Object>();
		list.put("1", new String[]{"A07", "자외선지수", "3", "11"});
		list.put("2", new String[]{"A01", "식중독지수", "3", "11"});
		list.put("3", new String[]{"A05", "열지수", "6", "9"});
		list.put("4", new String[]{"A06", "불쾌지수", "6", "9"});
		list.put("5", new String[]{"A03", "체감온도", "12", "2"});
		list.put("6", new String[]{"A08", "동파가능지수", "12", "2"});
		
		List<String> keys = AppUtils.getKeyList(list);
		Collections.sort(keys);
		for(int x=0; x<keys.size(); x++){
			String[] kind = (String[]) list.get(keys.get(x));
			int startMon = Integer.parseInt(kind[2]);
			int endMon = Integer.parseInt(kind[3]);
			boolean display = false;
			// A start month greater than the end month marks a season that crosses the new year.
			// For example, 12 to 2 shows in December, January and February and hides from March to
			// November.
			if(startMon > endMon){
				if(startMon <= MM || MM <= endMon){
					display = true;
				}
			}else{
				if(startMon <= MM && MM <= endMon){
					display = true;
				}
			}
			if(!display){
				list.remove(keys.get(x));
			}
		}
		return list;
		
	}
	
	/***
	 * 현재 리스트
	 * 자외선, 식중독, 불쾌, 체감   
	 */
	public static List<String[]> getLivingList(){
		Calendar date = Calendar.getInstance(Locale.KOREA);
		int MM = date.get(Calendar.MONTH) + 1;
		List<String[]> list = new ArrayList<String[]>();
		list.add(new String[]{"A07", "자외선지수", "3", "11"});
		list.add(new String[]{"A01", "식중독지수", "3", "11"});
		list.add(new String[]{"A06", "불쾌지수", "6", "9"});
		list.add(new String[]{"A03", "체감온도", "12", "2"});
		
		// Applies the same season test to a list. In January the first three entries fail and only
		// the 12-to-2 entry remains; in July only that entry is dropped.
		for(int x=0; x<list.size(); x++){
			String[] kind = list.get(x);
			int startMon = Integer.parseInt(kind[2]);
			int endMon = Integer.parseInt(kind[3]);
			boolean display = false;
			if(startMon > endMon){
				if(startMon <= MM || MM <= endMon){
					display = true;
				}
			}else{
				if(startMon <= MM && MM <= endMon){
					display = true;
				}
			}
			if(!display){
				list.remove(x);
				// Stepping back makes the loop revisit index x, which now holds the next entry;
				// without this, that entry would be skipped.
				x--;
			}
		}
		return list;
	}
	
	/***
	 * 강수량과 적설량 문자열을 합친다.
	 */
	public static String getMake06(String strPty, String r06, String s06, boolean br){
		// Both amounts are formatted first and then combined by which of them came out as "-". If
		// neither has a value the result is "-"; if only one has a value, that one is returned; if
		// both do, rain comes before snow. E.g. r06 "3" and s06 "0.5" with br true give
		// "1~4mm\n1cm미만".
		String r06Text = MakeR06Kor(r06);
		String s06Text = MakeS06Kor(s06);
		
		if(r06Text.equals("-") && s06Text.equals("-")){
			r06Text = "-";
		}else if(!r06Text.equals("-") && s06Text.equals("-")){
			// 강수량만 있는 경우 그대로 둔다
		}else if(r06Text.equals("-") && !s06Text.equals("-")){
			r06Text = s06Text;
		}else{
			r06Text = new StringBuilder(r06Text).append((br ? "\n" : "")).append(s06Text).toString();
		}
		
		return r06Text;
	}
	
	/**
	 * Uses the same bands and fallbacks as MakeR12Kor, e.g. 0.05 or -999 gives "-" and 45 gives
	 * "40~69mm".
	 */
	public static String MakeR06Kor(String r06){
		String result = "-";
		try {
			if(r06!=null && !r06.equals("")){
				float f = Float.parseFloat(r06);
				if (f < 0.1) {
					result = "-";
				} else if (f >= 0.1 && f < 1.0) { 
					result = "1mm미만";
				} else if (f >= 1.0 && f < 5.0) { 
					result = "1~4mm";
				} else if (f >= 5.0 && f < 10.0) { 
					result = "5~9mm";
				} else if (f >= 10.0 && f < 20.0) { 
					result = "10~19mm";
				} else if (f >= 20.0 && f < 40.0) { 
					result = "20~39mm";
				} else if (f >= 40.0 && f < 70.0) { 
					result = "40~69mm";
	
				} else { 
					result = "70mm이상";
				}
			}
		} catch (Exception e) {
		}
		return result;
	}
	
	/**
	 * Uses the same bands and fallbacks as MakeS12Kor, e.g. 0.5 gives "1cm미만" and 25 gives the top
	 * band.
	 */
	public static String MakeS06Kor(String s06){
		String result = "-";
		try {
			if(s06!=null && !s06.equals("")){
				float f = Float.parseFloat(s06);
				if (f < 0.1) { 
					result = "-";
				} else if (f >= 0.1 && f < 1.0) { 
					result = "1cm미만";
				} else if (f >= 1.0 && f < 5.0) { 
					result = "1~4cm";
				} else if (f >= 5.0 && f < 10.0) { 
					result = "5~9cm";
				} else if (f >= 10.0 && f < 20.0) { 
					result = "10~19cm";
				} else { 
					result = "20cm이상";
				}
			}
		} catch (Exception e) {
		}
		return result;
	}
}
