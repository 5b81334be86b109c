/*
 * Collects static helpers for an Android weather screen: checks for cached forecast XML files,
 * null and empty defaults, date reformatting and Korean weekday labels, map key extraction, town
 * name shortening, paging buttons, alert and progress dialogs, and cancelling a polling alarm.
 * Most helpers build their formatter or builder on each call and share no state beyond the fixed
 * weekday table and pattern constants, so calls need no order. Many helpers catch every exception,
 * print the trace and return a fallback (empty string, "-", null, the input or a default number),
 * so callers see a fallback value rather than an exception.
 */
package kr.co.quatetor.util;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import kr.co.quatetor.dto.DongMapDTO;
import kr.co.quatetor.dto.LocationDTO;
import kr.co.quatetor.parse.NationMapHelper;
import kr.co.drataro.mcat.app.android.R;

public class AppUtils {
	
	public static String LOG_TAG = "KMA " + AppUtils.class.getName();
	public static final String kor_YYYYMMDDHHMM = "yyyy년MM월dd일 HH시mm분";
	public static final String kor_YYYYMMDDHHMM2 = "MM/dd HH:mm";
	public static final String kor_YYYYMMDDHHMM3 = "yyyy.MM.dd HH:mm";
	/**
	 * Weekday labels start at Monday; the weekday helpers below index this array with DAY_OF_WEEK
	 * minus one after shifting the date back one day.
	 */
	private static final String[] arrWeeklyKOR = new String[]{ "월", "화", "수", "목", "금", "토", "일" };
	
	/**
	 * Looks for a per-grid cached file in app private storage named prefix_X_Y.xml from the
	 * location's grid coordinates; type 1, 2 and 3 pick the prefix, and any other type returns
	 * false without touching storage.
	 */
	public boolean isWeatherXML( Context context, LocationDTO local, int type ){
		File fi = null;
		boolean bRet = false;
		
		// type odam
		if( type == 1 ){
			fi = context.getFileStreamPath("odam_"+ local.getLocalX()+"_"+local.getLocalY()+".xml");
			bRet = fi.exists();
		}
		// type vsdfs
		else if( type == 2 ){
			fi = context.getFileStreamPath("vsdfs_"+local.getLocalX()+"_"+local.getLocalY()+".xml");
			bRet = fi.exists();
		}
		// type dfs
		else if( type == 3 ){
			fi = context.getFileStreamPath("dfs_"+ local.getLocalX()+"_"+local.getLocalY()+".xml");
			bRet = fi.exists();
		}
		
		return bRet;
	}
	
	/**
	 * Starts from true so only the branches that test files can turn it false; type 4 needs both
	 * the map and now files, and any type outside 1 to 5 returns false.
	 */
	public boolean isWeatherXML( Context context, int type ){
		File fi = null;
		boolean bRet = true;
		
		// type wrn_web_now
		if( type == 1 ){
			fi = context.getFileStreamPath("wrn_web_now.xml");
			bRet = fi.exists();
		}
		// type wrn_web_str
		else if( type == 2 ){
			fi = context.getFileStreamPath("wrn_web_str.xml");
			bRet = fi.exists();
		}
		// type weekall
		else if( type == 3 ){
			fi = context.getFileStreamPath("weekall.xml");
			bRet = fi.exists();
		}
		// type sfc_web( sfc_web_map, sfc_web_now )
		else if( type == 4 ){
			File fi2 = context.getFileStreamPath("sfc_web_map.xml");
			File fi3 = context.getFileStreamPath("sfc_web_now.xml");
			if( !fi2.exists() || !fi3.exists() ) bRet = false;
		}
		// type sfc_web( sfc_web_map )
		else if( type == 5 ){
			fi = context.getFileStreamPath("sfc_web_map.xml");
			bRet = fi.exists();
		}
		else {
			bRet = false;
		}
		
		return bRet;
	}
	
	/**
	 * int 데이타 Null값 처리
	 */
	public static int fixInt(Object val, int defaultNum) {
		int returnVal = defaultNum;
		
		if(val == null){
			returnVal = defaultNum;
		} 
		else {
			try {
				returnVal = (Integer) val;
			} catch( Exception e ) { }
		}
		return returnVal;
	}
	
	/**
	 * int 데이타 Null값 처리
	 */
	public static int fixInt(String val, int defaultNum) {
		int returnVal = defaultNum;
		
		try {
			if(val == null || val.equals("")) {
				returnVal = defaultNum;
			} else {
				returnVal = Integer.parseInt(val);
			}
		} catch( Exception e ) { }
			
		return returnVal;
	}
	
	/**
	 * String 데이타 Null값 처리
	 */
	public static String fixNull(String val, String defaultStr) {
		String returnVal = defaultStr;
			
		try {
			if(val == null || val.equals("")) {
				returnVal = defaultStr;
			} else {
				returnVal = val;
			}
		} catch( Exception e ) { }
			
		return returnVal;
	}
	
	/**
	 * Maps only null to an empty string; any non-null value, including an empty one, is returned
	 * as is.
	 */
	public static String fixNull(String val) {
		
		String ret_str = "";
		
		try {
			if(val == null) ret_str = "";
			else ret_str = val;
		} catch (Exception e) {
		}
		
		return ret_str;
	}
	
	/**
	 * int 데이타 Null값 처리
	 */
	public static int fixNull(String val, int defaultNum) {
		int returnVal = defaultNum;
		
		try {
			if(val == null || val.equals("")) {
				returnVal = defaultNum;
			} else {
				returnVal = Integer.parseInt(val);
			}
		} catch( Exception e ) { }
			
		return returnVal;
	}

	/**
	 * 현재시간 추출
	 */
	public static String getCurrentDateTime(){
		// Returns only the 24-hour clock hour of the device's current time, two digits from "00"
		// to "23".
		SimpleDateFormat hourForm = new SimpleDateFormat ( "HH" );
		return hourForm.format(Calendar.getInstance().getTime());
	}
	
	/**
	 * 현재시간 추출
	 */
	public static String getCurrentDate(){
		// Current device time as twelve digits, year through minute, the same layout the parsing
		// helpers below expect as input.
		SimpleDateFormat hourForm = new SimpleDateFormat ( "yyyyMMddHHmm" );
		return hourForm.format(Calendar.getInstance().getTime());
	}
	
	/**
	 * yyyyMMddHHmm 형식의 날짜를 지정한 형식으로 변환
	 */
	public static String getDateFormat( String strDate, String type ){
		// Input must be yyyyMMddHHmm; a parse failure or an invalid type pattern is printed and
		// yields an empty string.
		String strResult = "";
		try {
			SimpleDateFormat parse = new SimpleDateFormat ( "yyyyMMddHHmm" );
			SimpleDateFormat format = new SimpleDateFormat ( type );
			strResult = format.format(parse.parse(strDate));
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		return strResult;
	}
	
	
	/**
	 * Shifts the parsed time by pluse whole days of 86,400,000 ms each, so a negative pluse moves
	 * backwards, before formatting with type.
	 */
	public static String getDateFormat( String strDate, String type, int pluse ){
		String strResult = "";
		try {
			SimpleDateFormat parse = new SimpleDateFormat ( "yyyyMMddHHmm" );
			Date nowDate = new Date(parse.parse( strDate ).getTime() + ( 1000 * 60 * 60 * 24 * pluse) );
			SimpleDateFormat format = new SimpleDateFormat ( type );
			strResult = format.format( nowDate );
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		return strResult;
	}
	
	/**
	 * type1 형식의 날짜를 type2 형식으로 변환
	 */
	public static String getDateFormat( String strDate, String type1, String type2 ){
		String strResult = "";
		String date = strDate;
		try {
			SimpleDateFormat parse = new SimpleDateFormat ( type1 );
			SimpleDateFormat format = new SimpleDateFormat ( type2 );
			strResult = format.format(parse.parse( date ));
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		return strResult;
	}
	
	/**
	 * type1 형식의 날짜를 type2 형식으로 변환 (값이 없으면 defaultDate 사용)
	 */
	public static String getDateFormat( String strDate, String defaultDate, String type1, String type2 ){
		// Only null or empty input falls back to defaultDate, which must itself match type1 or the
		// result is an empty string.
		String strResult = "";
		String date = strDate;
		try {
			if( date == null || date.equals("") ) date = defaultDate;
			SimpleDateFormat parse = new SimpleDateFormat ( type1 );
			SimpleDateFormat format = new SimpleDateFormat ( type2 );
			strResult = format.format(parse.parse( date ));
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		return strResult;
	}
	
	/**
	 * 날짜형식 만들기
	 */
	public static String getDateFormat(String strDate){
		String strResult = "";
		if( strDate != null ){
			String strDateR = strDate.substring(0,10);
			String [] arrDate = strDateR.split("-");
			if( arrDate.length > 2 ){
				Calendar cal = Calendar.getInstance();
				int year = Integer.parseInt( arrDate[0] );
				int month = Integer.parseInt( arrDate[1] );
				int day = Integer.parseInt( arrDate[2] );
				
				// Setting the previous day lines Calendar's Sunday-first DAY_OF_WEEK up with the
				// Monday-first label table: for a Monday, the day before is Sunday, DAY_OF_WEEK 1,
				// index 0, label 월. Day 1 becomes day 0, which the lenient Calendar rolls back
				// into the previous month.
				cal.set(year, month - 1, day - 1);
				// Keeps the day text exactly as written, so a zero-padded "05" stays "05일(...)".
				strResult = arrDate[2] + "일("+arrWeeklyKOR[(cal.get(Calendar.DAY_OF_WEEK)-1)]+")";
			}
		}
		
		return strResult;
	}
	
	/**
	 * 날짜형식 만들기
	 */
	public static String getDateFormat2(String strDate){
		String strResult = "";
		if( strDate != null ){
			String strDateR = strDate.substring(0,10);
			String [] arrDate = strDateR.split("-");
			if( arrDate.length > 2 ){
				Calendar cal = Calendar.getInstance();
				int year = Integer.parseInt( arrDate[0] );
				int month = Integer.parseInt( arrDate[1] );
				int day = Integer.parseInt( arrDate[2] );
				
				cal.set(year, month - 1, day - 1);
				strResult = arrDate[1] + "/" + arrDate[2] + "일("+arrWeeklyKOR[(cal.get(Calendar.DAY_OF_WEEK)-1)]+")";
			}
		}
		
		return strResult;
	}
	
	/**
	 * 날짜형식 만들기
	 */
	public static String getDateFormat2( String strDate, String strTime, String plusDay ){
		// Starts at "-" so a null date or a failure before the last step leaves a placeholder; a
		// failure after the first format can instead leave the yyyy-MM-dd text.
		String strResult = "-";
		if( strDate != null ){
			try {
				SimpleDateFormat parse = new SimpleDateFormat ( "yyyyMMddHHmm" );
				// plusDay must be an integer string; each unit adds one day of milliseconds to the
				// parsed base time.
				Date nowDate = new Date(parse.parse( strDate ).getTime() + ( 1000 * 60 * 60 * 24 * Integer.parseInt(plusDay) ));
				
				SimpleDateFormat format = new SimpleDateFormat ( "yyyy-MM-dd" );
				strResult = format.format( nowDate );
				
				
				// Re-splits the shifted date just formatted as yyyy-MM-dd so the day number and
				// weekday come from the shifted date, not the original.
				String [] arrDate = strResult.split("-");
				if( arrDate.length > 2 ){
					Calendar cal = Calendar.getInstance();
					int year = Integer.parseInt( arrDate[0] );
					int month = Integer.parseInt( arrDate[1] );
					int day = Integer.parseInt( arrDate[2] );
					
					cal.set(year, month - 1, day - 1);
					
					int iTime = Integer.parseInt(strTime);
					
					// Shows the three hours ending at strTime: strTime "12" on day 5 gives "5일(요일)
					// 9~12시". Day comes from the parsed int, so it has no leading zero.
					strResult = day + "일("+arrWeeklyKOR[(cal.get(Calendar.DAY_OF_WEEK)-1)]+") "+(iTime-3)+"~"+iTime+"시";
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		
		return strResult;
	}
	
	/**
	 * 날짜형식 만들기
	 */
	public static String getDateForNowWeather( String strDate, String plusDay ){
		String strResult = "-";
		if( strDate != null ){
			try {
				SimpleDateFormat parse = new SimpleDateFormat ( "yyyyMMddHHmm" );
				Date nowDate = new Date(parse.parse( strDate ).getTime() + ( 1000 * 60 * 60 * 24 * Integer.parseInt(plusDay) ));
				
				SimpleDateFormat format = new SimpleDateFormat ( "yyyy-MM-dd" );
				strResult = format.format( nowDate );
				
				String [] arrDate = strResult.split("-");
				if( arrDate.length > 2 ){
					Calendar cal = Calendar.getInstance();
					int year = Integer.parseInt( arrDate[0] );
					int month = Integer.parseInt( arrDate[1] );
					int day = Integer.parseInt( arrDate[2] );
					
					cal.set(year, month - 1, day - 1);
					strResult = day + "일("+arrWeeklyKOR[(cal.get(Calendar.DAY_OF_WEEK)-1)]+")";
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		
		return strResult;
	}
	
	/**
	 * Parses with the Korean locale; a parse failure is printed and null is returned, so callers
	 * must check for null.
	 */
	public static Date getDate( String strDate, String pattern ){
		
		Date date = null;
		try {
			SimpleDateFormat df = new SimpleDateFormat(pattern, Locale.KOREAN);
	    	date = df.parse(strDate);
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		return date;
	}
	
	/**
	 * Formats with the Korean locale so locale-dependent fields in the pattern come out in Korean;
	 * a null date throws to the caller.
	 */
	public static String getDateFormat( Date date, String pattern ){
		
		SimpleDateFormat df = new SimpleDateFormat(pattern, Locale.KOREAN);
			
		return df.format( date );
	}
	
	/**
	 * A lone "<" produces no line break; any other text, including empty, maps to "\n". A null
	 * argument throws.
	 */
	public static String setNewLine( String strText ){
		String strResult = "\n";
		if( strText.equals("<") ){
			strResult  = "";
		}
		
		return strResult; 
	}
	
	/**
	 * Copies the keys into a new list in the map's own iteration order, so later changes to the
	 * list do not touch the map.
	 */
	public static List<NationMapHelper.Local> getKeyListLocal( Map<NationMapHelper.Local, ?> map ){
    	Set<NationMapHelper.Local> keySet = map.keySet();
    	Iterator<NationMapHelper.Local> itor = keySet.iterator();
    	List<NationMapHelper.Local> keyList = new ArrayList<NationMapHelper.Local>();
    	while(itor.hasNext()){
    		keyList.add(itor.next());
    	}
    	
    	return keyList;
    }
	
	/**
	 * A null map throws inside the try, is printed, and an empty list is returned instead.
	 */
	public static List<String> getKeyList( Map<String, ?> map ){
		List<String> keyList = new ArrayList<String>();
		
		try {
			Set<String> keySet = map.keySet();
	    	Iterator<String> itor = keySet.iterator();
	    	while(itor.hasNext()){
	    		keyList.add(itor.next());
	    	}
		} catch (Exception e) {
			e.printStackTrace();
		}
    	
    	return keyList;
    }
	
	/**
	 * Every key must be numeric text; a non-numeric key throws NumberFormatException to the
	 * caller, with no partial list returned.
	 */
	public static List<Integer> getKeyListInt( Map<String, ?> map ){
    	Set<String> keySet = map.keySet();
    	Iterator<String> itor = keySet.iterator();
    	List<Integer> keyList = new ArrayList<Integer>();
    	while(itor.hasNext()){
    		keyList.add(Integer.parseInt(itor.next()));
    	}
    	
    	return keyList;
    }
	
	/**
	 * mutate() gives this view its own drawable state so the alpha of 200 out of 255 does not leak
	 * to other views sharing the same background resource. A view without a background throws.
	 */
	public static void setBackgroundAlpha( View view ){
		Drawable drImg = view.getBackground();
		drImg.mutate().setAlpha(200);
		view.setBackgroundDrawable( drImg );
	}
	
	/**
	 * Same as the fixed-alpha version with a caller-chosen alpha, which Drawable takes in the 0 to
	 * 255 range.
	 */
	public static void setBackgroundAlpha( View view, int alpha ){
		Drawable drImg = view.getBackground();
		drImg.mutate().setAlpha( alpha );
		view.setBackgroundDrawable( drImg );
	}
	
	/**
	 * Breaks only at the first space, so a three-word name becomes the first word on one line and
	 * the remaining two on the next.
	 */
	public static String getTownName( String townName ){
		return townName.replaceFirst(" ", "\n");
	}
	
	/**
	 * Hours 6 through 18 inclusive count as day; any other number is night, and unparsable text is
	 * printed and reported as day (false).
	 */
	public static boolean getHourNight( String hour ){
		boolean night = false;
    	try {
    		if( 6 <= Integer.parseInt(hour) && Integer.parseInt(hour) <= 18 ) {
    			night = false;
    		}else {
    			night = true;
    		}
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		return night;
	}
	
	/**
	 * Integer version of the same rule: 18 is day, 19 and 5 are night.
	 */
	public static boolean getHourNight( int hour ){
		boolean night = false;
    	
		if( 6 <= hour && hour <= 18 ) {
			night = false;
		} else {
			night = true;
		}
		
		return night;
	}
	
	/**
	 * Converts a 24-hour value to a Korean AM/PM label with two-digit hours: 0 or 24 gives 오전12시,
	 * 12 gives 오후12시, 13 gives 오후01시, 9 gives 오전09시. Non-numeric input throws to the caller.
	 */
	public static String getHourAMPM( String hour ){
    	int intHour = Integer.parseInt( hour );
    	
    	String result = "";
    	// AM 12, PM 12
    	if( intHour == 24 || intHour == 0 ){
    		result = "오전12시";
    	}else if( intHour == 12 ){
    		result = "오후12시";
    	}else if( intHour > 12 ){
    		intHour = intHour - 12;
    		result = "오후"+( intHour > 9 ? intHour : "0"+intHour )+"시";
    	}else{
    		result = "오전"+( intHour > 9 ? intHour : "0"+intHour )+"시";
    	}
    	
		return result;
	}
	
	public static String getWeeklyStn( String code, Map<String, DongMapDTO> list ){
		
		try {
			// For the seven listed two-digit prefixes the key is the prefix plus "000"; for
			// example "11xxx" maps to "11000", while any other code keeps four digits plus "0", so
			// "4113xxx" maps to "41130".
			String keyCode = code.substring(0,2);
			// 지정된 시도 코드는 앞 두 자리, 그 외는 앞 네 자리로 키 생성
			if( keyCode.equals("11") || keyCode.equals("26") || keyCode.equals("27") || keyCode.equals("28") 
					|| keyCode.equals("29") || keyCode.equals("30") || keyCode.equals("31") ){
				keyCode = keyCode+"000";
			}else {
				keyCode = code.substring(0,4)+"0";
			}
			
			DongMapDTO dongMapInfo = list.get(keyCode);
			// A missing key gives a null entry, and the resulting exception is caught so the
			// method returns an empty string; a code shorter than four characters takes the same
			// path.
			return dongMapInfo.getWeeklyStn();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return "";
	}
	
	/**
	 * Builds the same lookup key as getWeeklyStn but returns the whole entry, which is null when
	 * the key is absent or the code is too short.
	 */
	public static DongMapDTO getDongMapping( String code, Map<String, DongMapDTO> list ){
		
		try {
			String keyCode = code.substring(0,2);
			// 지정된 시도 코드는 앞 두 자리, 그 외는 앞 네 자리로 키 생성
			if( keyCode.equals("11") || keyCode.equals("26") || keyCode.equals("27") || keyCode.equals("28") 
					|| keyCode.equals("29") || keyCode.equals("30") || keyCode.equals("31") ){
				keyCode = keyCode+"000";
			}else {
				keyCode = code.substring(0,4)+"0";
			}
			
			return list.get(keyCode);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}
	
	/**
	 * Keeps at most the first three space-separated words, and only the first two pass through
	 * PatternReplacer, which pairs each pattern with its replacement. Words past the third are
	 * dropped.
	 */
	public static String townNameCutString( String townName ){
		String result = townName;
		
		try {
			String [] strList = townName.split(" ");
			StringBuffer sbResult = new StringBuffer();
			PatternReplacer ms;
			
			for( int i = 0; i < strList.length; i++ ){
				
				switch( i ){
				// Province-level word: each pattern is paired with the shorter form it is replaced
				// by, and several are paired with an empty replacement.
				case 0:
					ms = new PatternReplacer();
					ms.addPattern("특별자치도$", "");
					ms.addPattern("광역시$", "");
					ms.addPattern("특별시$", "");
					ms.addPattern("경상북도$", "경북");
					ms.addPattern("경상남도$", "경남");
					ms.addPattern("전라북도$", "전북");
					ms.addPattern("전라남도$", "전남");
					ms.addPattern("충청북도$", "충북");
					ms.addPattern("충청남도$", "충남");
					ms.addPattern("강원도$", "강원");
					
					sbResult.append( ms.replace(strList[0]) );
					break;
				// Second word: the separating space is added only when the first word produced
				// text, so an empty first result leaves no leading space.
				case 1:
					ms = new PatternReplacer();
					if( sbResult.length() > 0 ) sbResult.append(" ");					
					ms.addPattern("시$", "");
					ms.addPattern("군$", "");
					ms.addPattern("세종특별자치", "");
					ms.addPattern("이어도", "");
					sbResult.append( ms.replace(strList[1]) );
					break;
				case 2:
					if( sbResult.length() > 0 ) sbResult.append(" ");
					sbResult.append( strList[2] );
					break;
				default:
					break;
				}
			}
			
			result = sbResult.toString();
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		return result;
	}
	
	/**
	 * Keeps the first and third words as they are and passes only the second word through one
	 * replacement pattern, again dropping words past the third.
	 */
	public static String townNameCutString2( String townName ){
		String result = townName;
		
		try {
			String [] strList = townName.split(" ");
			StringBuffer sbResult = new StringBuffer();
			PatternReplacer ms;
			
			for( int i = 0; i < strList.length; i++ ){
				
				switch( i ){
				case 0:
					sbResult.append( strList[0] );
					break;
				case 1:
					ms = new PatternReplacer();
					if( sbResult.length() > 0 ) sbResult.append(" ");					
					ms.addPattern("세종특별자치시$", "");
					sbResult.append( ms.replace(strList[1]) );
					break;
				case 2:
					if( sbResult.length() > 0 ) sbResult.append(" ");
					sbResult.append( strList[2] );
					break;
				default:
					break;
				}
			}
			
			result = sbResult.toString();
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		return result;
	}
	
	/**
	 * Returns the word at index, or the whole input when the index is out of range or the name is
	 * null.
	 */
	public static String getCutString( String townName, int index ){
		
		String result = townName;
		
		try {
			String [] arrName = townName.split(" ");
			result = arrName[index];
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		return result;
	}
	
	/**
	 * Rebuilds the row from scratch on each call, with buttons numbered 1 to totalCnt, and a
	 * totalCnt of 0 leaves the row empty. Every button gets the same listener, so the listener
	 * must tell buttons apart from the view it receives.
	 */
	public static void setPaging( Context context, LinearLayout viewgroup, int totalCnt, int position, View.OnClickListener onClick ){
		viewgroup.removeAllViews();
		// Sizes from DisplayUtil.getWidthPixel for 20 and 10 are used for the current and other
		// buttons, giving the selected page a larger square.
		int widthOn = DisplayUtil.getWidthPixel(context, 20);
		int widthOff = DisplayUtil.getWidthPixel(context, 10);
		
		for( int i = 0; i < totalCnt; i++ ){
			Button btn = new Button( context );
			if( onClick != null )
				btn.setOnClickListener( onClick );
			// Only the button at position gets the on background, centred text, text size and
			// colour; a position outside 0 to totalCnt-1 leaves every button in the off style.
			if( position == i ){
				btn.setLayoutParams(new LinearLayout.LayoutParams(widthOn, widthOn));
				DisplayUtil.setMargin(context, btn, 15, 0, 15, 0);
				btn.setGravity(Gravity.CENTER);
				btn.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.bg_number_on));
				btn.setText( Integer.toString(i+1) );
				btn.setTextSize(TypedValue.COMPLEX_UNIT_PX, context.getResources().getInteger(R.integer.textSize10));
				btn.setTextColor(context.getResources().getColor(R.color.pagingNumber));
			}else{
				btn.setLayoutParams(new LinearLayout.LayoutParams(widthOff, widthOff));
				DisplayUtil.setMargin(context, btn, 15, 0, 15, 0);
				btn.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.bg_number_off));
				btn.setText( Integer.toString(i+1) );
			}
			viewgroup.addView( btn );
		}
	}
	
	/**
	 * 프로세스 완전 종료 다이얼로그 ( alert dialog )
	 */
	public static void makeProcessCloseAlerDialog(final Activity action){
		try{
        	AlertDialog.Builder builder = new AlertDialog.Builder(action);
	        builder.setTitle("프로그램을 종료하시겠습니까?");
	        builder.setPositiveButton("확인",new DialogInterface.OnClickListener() {
	                  public void onClick(DialogInterface dialog, int whichButton){
	                	  /**** 이렇게 하면 프로세스 kill이 됨 ****/
	                	  Intent intent = new Intent(Intent.ACTION_MAIN);
	                      intent.addCategory(Intent.CATEGORY_HOME);
	                      intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

	                      action.startActivity(intent);

	                      action.finish();
	                      System.exit(0);
	                  }
	        });
	        builder.setNegativeButton("취소",new DialogInterface.OnClickListener() {
	                  public void onClick(DialogInterface dialog, int whichButton){}
	        });
	        AlertDialog dialog = builder.create();
	        dialog.show();
		}catch(Exception e){
			e.printStackTrace();
		}
	}
	
	/**
	 * Passes a null title, so the dialog shows only the message and a confirm button that just
	 * closes it.
	 */
	public static void makeAlertDialog( Context con, String message ){
		
		makeAlertDialog(con, null, message);
	}
	
	/**
	 * The message goes into a TextView inflated from the dialog_text layout, which must have a
	 * TextView as its root or the cast fails and the dialog is not shown.
	 */
	public static void makeAlertDialog( Context con, String title, String message ){
		
		try{
			AlertDialog.Builder builder = new AlertDialog.Builder( con );
			TextView txtView = (TextView)LayoutInflater.from( con ).inflate(R.layout.dialog_text, null);
			txtView.setText(message);
			
			builder.setTitle( title );
	        builder.setView(txtView);
	        builder.setPositiveButton("확인",new DialogInterface.OnClickListener() {
	                  public void onClick(DialogInterface dialog, int whichButton){}
	        });

	        AlertDialog dialog = builder.create();
	        dialog.show();
		}catch(Exception e){
			e.printStackTrace();
		}
	}
	
	/**
	 * Same as the title version with no title; onClick runs when the confirm button is pressed.
	 */
	public static void makeAlertDialog( Context con, String message, DialogInterface.OnClickListener onClick ){
		
		makeAlertDialog(con, null, message, onClick);
	}
	
	public static void makeAlertDialog( Context con, String title, String message, DialogInterface.OnClickListener onClick ){
		
		try{
			AlertDialog.Builder builder = new AlertDialog.Builder( con );
			TextView txtView = (TextView)LayoutInflater.from( con ).inflate(R.layout.dialog_text, null);
			txtView.setText(message);
			
			builder.setTitle( title );
	        builder.setView(txtView);
	        builder.setPositiveButton("확인", onClick);

	        AlertDialog dialog = builder.create();
	        dialog.show();
		}catch(Exception e){
			e.printStackTrace();
		}
		
	}
	
	/**
	 * Fixed Korean labels for both buttons; a null listener lets that button just close the
	 * dialog.
	 */
	public static void makeAlertDialog( Context con, String title, String message, DialogInterface.OnClickListener posOnclick, DialogInterface.OnClickListener negOnclick ){
		
		try{
			AlertDialog.Builder builder = new AlertDialog.Builder( con );
			TextView txtView = (TextView)LayoutInflater.from( con ).inflate(R.layout.dialog_text, null);
			txtView.setText(message);
			
			builder.setTitle( title );
	        builder.setView(txtView);
	        builder.setPositiveButton("확인", posOnclick);
	        builder.setNegativeButton("취소", negOnclick);

	        AlertDialog dialog = builder.create();
	        dialog.show();
		}catch(Exception e){
			e.printStackTrace();
		}
	}
	
	/**
	 * arrText must hold at least four entries in the order title, message, positive label,
	 * negative label; a shorter array throws, is caught, and no dialog appears.
	 */
	public static void makeAlertDialog( Context con, String [] arrText, DialogInterface.OnClickListener posOnclick, DialogInterface.OnClickListener negOnclick ){
		
		try{
			AlertDialog.Builder builder = new AlertDialog.Builder( con );
			TextView txtView = (TextView)LayoutInflater.from( con ).inflate(R.layout.dialog_text, null);
			txtView.setText(arrText[1]);
			
			builder.setTitle( arrText[0] );
	        builder.setView(txtView);
	        builder.setPositiveButton(arrText[2], posOnclick);
	        builder.setNegativeButton(arrText[3], negOnclick);

	        AlertDialog dialog = builder.create();
	        dialog.show();
		}catch(Exception e){
			e.printStackTrace();
		}
	}
	
	/**
	 * Cancelling only hits an alarm whose PendingIntent matches this one, the service intent with
	 * the "PollingService" action and request code 0. FLAG_CANCEL_CURRENT also cancels any
	 * existing matching PendingIntent before a new one is made.
	 */
	public static void alarmCancle(Context con){
		AlarmManager alarmMgr = (AlarmManager)con.getSystemService(Context.ALARM_SERVICE);
		PendingIntent pendIntent = PendingIntent.getService(con, 0, new Intent("PollingService"), PendingIntent.FLAG_CANCEL_CURRENT);
		alarmMgr.cancel(pendIntent);
	}
	
	/**
	 * 진행 표시 progress
	 */
	public static ProgressDialog getProgressDialog( Context context ){
		// Uses a fixed Korean wait message; like the other overloads it returns the dialog without
		// showing it.
		return getProgressDialog( context, "잠시만 기다려 주세요." );
	}
	
	/**
	 * Resolves strId through the context's resources, so an unknown id throws to the caller.
	 */
	public static ProgressDialog getProgressDialog( Context context, int strId ){
		return getProgressDialog( context, context.getResources().getString( strId ) );
	}
	
	/**
	 * The dialog is cancelable and spins indefinitely; the caller must call show() and later
	 * dismiss it.
	 */
	public static ProgressDialog getProgressDialog( Context context, String msg ){
		
		final ProgressDialog progressBar = new ProgressDialog( context, R.style.spinnerStyle );
		progressBar.setCancelable(true);
		progressBar.setMessage( msg );
		progressBar.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		
		return progressBar;
	}
}
