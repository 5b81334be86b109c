/*
 * Reads the weekly forecast file weekall.xml with a DOM parser. For each location given, it finds
 * the location element whose city attribute equals the location's weekly code and builds a map of
 * forecast rows keyed by numEf text. getWeeklyInit does the work and leaves its results in
 * instance fields: the list of maps, the display names in arrWeeklyLocal and the issue time in
 * strWeeklyTm. getWeeklyInfoList and getWeeklyInfo call it and then read those fields, while
 * getWeeklyLocal and getWeeklyTm report what the last call stored.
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

public class WeeklyForecastHelper {
	private PrefHandler pref;
	private Context context;
	private String strWeeklyTm;
	private String[] arrWeeklyLocal;
	/**
	 * Slot num lines up with location num because getWeeklyInit clears this list before filling
	 * it.
	 */
	private List<Map<String,WeeklyForecastDTO>> weeklyForecastList = new ArrayList<Map<String,WeeklyForecastDTO>>();
	public String LOG_TAG = "KMA " + this.getClass().getName();

	public static WeeklyForecastHelper getInstance(Context context) {
		return new WeeklyForecastHelper(context);
	}
	
	public WeeklyForecastHelper(Context context) {
		this.context = context;
		this.pref = PrefHandler.getInstance(context);
	}

	/**
	 * Null until getWeeklyInit has got past reading the file. Entry i is the name for location i,
	 * or an empty string when no location matched.
	 */
	public String[] getWeeklyLocal() {
		return this.arrWeeklyLocal;
	}
	
	public String getWeeklyTm(){
		return AppUtils.getDateFormat(strWeeklyTm, "yyyy.MM.dd HH:mm");
	}
	
	public String getWeeklyTm(String format){
		return AppUtils.getDateFormat(strWeeklyTm, format);
	}
	
	/**
	 * Returns the instance's own list, not a copy, so a later getWeeklyInit on the same helper
	 * clears and refills the list already handed out.
	 */
	public List<Map<String,WeeklyForecastDTO>> getWeeklyInfoList() {
		List<LocationDTO> list = pref.getLocalList();
		getWeeklyInit(list);
		return weeklyForecastList;
	}
	
	
	/**
	 * Returns null when the location has no match or reading fails. In the latter case the cleared
	 * list makes get(0) throw, and that exception is logged here.
	 */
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
			try (InputStream in = context.openFileInput("weekall.xml")) {
				doc = db.parse(in);
			}
			Element wid = doc.getDocumentElement();
			NodeList arrTm = wid.getElementsByTagName("tm");
			// Only the first tm element counts, and its first child must be a text node.
			strWeeklyTm = arrTm.item(0).getFirstChild().getNodeValue();
			NodeList arrLocation = wid.getElementsByTagName("location");
			arrWeeklyLocal = new String[list.size()];
			for (int num = 0; num < list.size(); num++) {
				LocationDTO local = list.get(num);
				for (int i = 0; i < arrLocation.getLength(); i++) {
					Node location = arrLocation.item(i);
					if (location.getNodeType() == Node.ELEMENT_NODE) {		// 수원, 서울...
						NamedNodeMap att = location.getAttributes();
						// The first location element whose city attribute matches wins; the break
						// below stops the scan.
						if (att.getNamedItem("city").getNodeValue().equals(local.getLocalWeeklyCode())) {
							Map<String,WeeklyForecastDTO> hsWeeklyInfo = new HashMap<String,WeeklyForecastDTO>();
							NodeList arrData = location.getChildNodes();
							for (int j = 0; j < arrData.getLength(); j++) {
								Node data = arrData.item(j);
								if (data.getNodeType() == Node.ELEMENT_NODE	&& data.getNodeName().equals("city")) {	// 수원, 서울...
									// The display name comes from the city child element's text,
									// not from the attribute matched above.
									arrWeeklyLocal[num] = data.getFirstChild().getNodeValue();
								}
								if (data.getNodeType() == Node.ELEMENT_NODE	&& data.getNodeName().equals("data")) {	// numEf, tmEf
									NodeList arrValue = data.getChildNodes();
									WeeklyForecastDTO weeklyInfo = new WeeklyForecastDTO();
									String strNumber = "";
									for (int x = 0; x < arrValue.getLength(); x++) {
										Node value = arrValue.item(x);
										if (value.getNodeType() == Node.ELEMENT_NODE) {
											Node strValue = value.getFirstChild();
											if (value.getNodeName().equals("numEf")) {
												strNumber = strValue.getNodeValue();
												weeklyInfo.setNumEf(strValue.getNodeValue());
											} else if (value.getNodeName().equals("tmEf")) {
												weeklyInfo.setTmEf(strValue.getNodeValue());
											} else if (value.getNodeName().equals("wf")) {
												weeklyInfo.setWf(strValue.getNodeValue());
											} else if (value.getNodeName().equals("tmn")) {
												weeklyInfo.setTmn(strValue.getNodeValue());
											} else if (value.getNodeName().equals("tmx")) {
												weeklyInfo.setTmx(strValue.getNodeValue());
											} else if (value.getNodeName().equals("reliability")) {
												weeklyInfo.setReliability(strValue.getNodeValue());
											}
										}
									}
									// Keyed by the numEf text. A data element without numEf goes
									// under the empty key, and a repeated numEf replaces the
									// earlier row.
									hsWeeklyInfo.put(strNumber, weeklyInfo);
								}
							}
							weeklyForecastList.add(num, hsWeeklyInfo);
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
			// A failure part-way leaves the list with one entry per location handled before it, so
			// the list may be shorter than the input list.
			Log.e(LOG_TAG, e.getMessage(), e);
		}
	}
}
