/*
 * Reads weekly_forecast.xml with a DOM parser. For each location given, it builds a map of daily
 * forecast rows from the loc element that holds a ct child whose cd attribute equals the
 * location's weekly code. Each data child carries four values joined by '#', and a num attribute
 * of 1 or 2 marks the first or second part of one day; the two parts are merged into one
 * WeeklyForecastDTO. getWeeklyInit leaves the list, display names and issue time in instance
 * fields that the public getters read, and each call replaces them.
 */
package kr.co.quatetor.helper;

import android.content.Context;
import android.util.Log;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import kr.co.quatetor.dto.LocationDTO;
import kr.co.quatetor.dto.WeeklyForecastDTO;
import kr.co.quatetor.util.AppUtils;
import kr.co.quatetor.util.PrefHandler;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class WeeklyForecastHelper2 {
	private PrefHandler pref;
	private Context context;
	private String strWeeklyTm;
	private String[] arrWeeklyLocal;
	private List<Map<String,WeeklyForecastDTO>> weeklyForecastList = new ArrayList<Map<String,WeeklyForecastDTO>>();
	public String LOG_TAG = "KMA " + this.getClass().getName();

	public static WeeklyForecastHelper2 getInstance(Context context) {
		return new WeeklyForecastHelper2(context);
	}
	
	public WeeklyForecastHelper2(Context context) {
		this.context = context;
		this.pref = PrefHandler.getInstance(context);
	}

	public String[] getWeeklyLocal() {
		return this.arrWeeklyLocal;
	}
	
	public String getWeeklyTm(){
		return AppUtils.getDateFormat(strWeeklyTm, "yyyy.MM.dd HH:mm");
	}
	
	public String getWeeklyTm(String format){
		return AppUtils.getDateFormat(strWeeklyTm, format);
	}
	
	public List<Map<String,WeeklyForecastDTO>> getWeeklyInfoList() {
		List<LocationDTO> list = pref.getLocalList();
		getWeeklyInit(list);
		return weeklyForecastList;
	}
	
	
	public Map<String,WeeklyForecastDTO> getWeeklyInfo(LocationDTO local){
		Map<String,WeeklyForecastDTO> map = null;
		try {
			List<LocationDTO> list = new ArrayList<LocationDTO>();
			list.add(local);
			getWeeklyInit(list);
			map = weeklyForecastList.get(0);
		}catch(Exception e){
			Log.e(LOG_TAG, e.getMessage(), e);
		}
		return map;
	}
	
	public void getWeeklyInit(List<LocationDTO> list) {
		weeklyForecastList.clear();
		try {
			DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
			DocumentBuilder db = dbf.newDocumentBuilder();
			Document doc;
			try (InputStream in = context.openFileInput("weekly_forecast.xml")) {
				doc = db.parse(in);
			}
			Element wid = doc.getDocumentElement();
			NodeList arrTm = wid.getElementsByTagName("midterm");
			// The issue time is the tm attribute of the first midterm element.
			strWeeklyTm = arrTm.item(0).getAttributes().getNamedItem("tm").getNodeValue();
			NodeList arrLocation = wid.getElementsByTagName("loc");
			arrWeeklyLocal = new String[list.size()];
			for (int num = 0; num < list.size(); num++) {
				LocationDTO local = list.get(num);
				for (int i = 0; i < arrLocation.getLength(); i++) {
					Node location = arrLocation.item(i);
					if (location.getNodeType() == Node.ELEMENT_NODE) {		// 수원, 서울...
						NodeList arrData = location.getChildNodes();
						boolean blFound = false;
						// This first pass only decides whether this loc matches; a match on any ct
						// child selects the whole loc.
						for (int j = 0; j < arrData.getLength(); j++) {
							Node data = arrData.item(j);
							if (data.getNodeType() == Node.ELEMENT_NODE && data.getNodeName().equals("ct")) {	// 수원, 서울...
								NamedNodeMap att = data.getAttributes();
								if (att.getNamedItem("cd").getNodeValue().equals(local.getLocalWeeklyCode())) {
									blFound = true;
								}
							}
						}
						if(blFound){
							Map<String,WeeklyForecastDTO> hsWeeklyInfo = new HashMap<String,WeeklyForecastDTO>();
							WeeklyForecastDTO weeklyInfo = null;
							// rownum starts at 1 and is raised before use, so the first day is
							// stored under key 2, the next under key 3, and so on.
							int rownum = 1;
							for (int j = 0; j < arrData.getLength(); j++) {
								Node data = arrData.item(j);
								if (data.getNodeType() == Node.ELEMENT_NODE	&& data.getNodeName().equals("ct")) {	// 수원, 서울...
									arrWeeklyLocal[num] = data.getFirstChild().getNodeValue();
									// A ct element also resets numbering, so rows after each ct
									// restart at key 2.
									rownum = 1;
								}
								if (data.getNodeType() == Node.ELEMENT_NODE	&& data.getNodeName().equals("data")) {	// tmEf#tmn#tmx#wf
									// Text such as T#L#H#W splits into tmEf T, tmn L, tmx H and wf
									// W; the regex [#] matches a literal #.
									String[] dataInfo = data.getFirstChild().getNodeValue().split("[#]");
									String ampm = data.getAttributes().getNamedItem("num").getNodeValue();
									if(ampm.equals("1"))
										weeklyInfo = new WeeklyForecastDTO();
									// A num 1 row opens a new day. A num 2 row adds its weather
									// text as wf2 to the day opened just before it, so it needs a
									// num 1 row earlier in the same loc. Other num values are
									// skipped.
									if(ampm.equals("1")){
										rownum++;
										weeklyInfo.setNumEf(Integer.toString(rownum));
										weeklyInfo.setTmEf(dataInfo[0]);
										weeklyInfo.setTmn(dataInfo[1]);
										weeklyInfo.setTmx(dataInfo[2]);
										weeklyInfo.setWf(dataInfo[3]);
										hsWeeklyInfo.put(Integer.toString(rownum), weeklyInfo);
									}else if(ampm.equals("2")){
										weeklyInfo.setWf2(dataInfo[3]);
									}
								}
							}
							weeklyForecastList.add(num, hsWeeklyInfo);
							// Only the first matching loc is used for this location.
							break;
						}
					}
				}
				// no matching location: keep the slot with an empty name and null data
				if(weeklyForecastList.size() <= num){
					arrWeeklyLocal[num] = "";
					weeklyForecastList.add(num, null);
				}
			}
		} catch (Exception e) {
			Log.e(LOG_TAG, e.getMessage(), e);
		}
	}
}
