/*
 * Reads weekly_forecast.xml with a DOM parser. For each location given, it builds a map of
 * forecast rows from the loc element holding a ct child whose cd attribute equals the location's
 * weekly code. Data children hold '#'-joined values: the first ten in a loc are merged in pairs
 * into one WeeklyForecastDTO per day, and each later one becomes its own DTO, keyed 1, 2, 3 in
 * order. getWeeklyInit leaves the list, display names and issue time in instance fields that the
 * public getters read, and each call replaces them.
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

public class WeeklyForecastHelper3 {
	private PrefHandler pref;
	private Context context;
	private String strWeeklyTm;
	private String[] arrWeeklyLocal;
	private List<Map<String,WeeklyForecastDTO>> weeklyForecastList = new ArrayList<Map<String,WeeklyForecastDTO>>();
	public String LOG_TAG = "KMA " + this.getClass().getName();

	public static WeeklyForecastHelper3 getInstance(Context context) {
		return new WeeklyForecastHelper3(context);
	}
	
	public WeeklyForecastHelper3(Context context) {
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
							// rownum counts data rows read and rowdata counts DTOs stored; rowdata
							// also gives the map key, so keys start at 1.
							int rownum = 0, rowdata=0;
							for (int j = 0; j < arrData.getLength(); j++) {
								Node data = arrData.item(j);
								if (data.getNodeType() == Node.ELEMENT_NODE	&& data.getNodeName().equals("ct")) {	// 수원, 서울...
									arrWeeklyLocal[num] = data.getFirstChild().getNodeValue();
									// A ct element resets both counters, so pairing restarts after
									// it.
									rownum = 0; rowdata=0;
								}
								if (data.getNodeType() == Node.ELEMENT_NODE	&& data.getNodeName().equals("data")) {	// tmEf#tmn#tmx#wf
									String[] dataInfo = data.getFirstChild().getNodeValue().split("[#]");
									// Every data element must carry a mode attribute.
									String mode = data.getAttributes().getNamedItem("mode").getNodeValue();
									// the first ten rows come in pairs (first and second half of a day)
									if(rownum<10){
										// Even rows (0, 2, ...) start a day and keep only their
										// weather as wf. The following odd row fills in the rest
										// and stores the day, so a pair's mode, tmn and tmx come
										// from the second row. Trace: rows 0 to 9 give keys 1 to
										// 5, row 10 gives key 6 and row 11 gives key 7.
										if(rownum%2 == 1){
											weeklyInfo.setMode(mode);
											weeklyInfo.setNumEf("");
											// Keeps only the first ten characters of tmEf, so
											// paired rows need a tmEf at least that long; unpaired
											// rows keep it whole.
											weeklyInfo.setTmEf(dataInfo[0].substring(0,10));
											weeklyInfo.setTmn(dataInfo[1]);
											weeklyInfo.setTmx(dataInfo[2]);
											weeklyInfo.setWf2(dataInfo[3]);
											rowdata++;
											hsWeeklyInfo.put(Integer.toString(rowdata), weeklyInfo);
										}else{
											weeklyInfo = new WeeklyForecastDTO();
											weeklyInfo.setWf(dataInfo[3]);
										}
									}else{
										weeklyInfo = new WeeklyForecastDTO();
										weeklyInfo.setMode(mode);
										weeklyInfo.setNumEf("");
										weeklyInfo.setTmEf(dataInfo[0]);
										weeklyInfo.setTmn(dataInfo[1]);
										weeklyInfo.setTmx(dataInfo[2]);
										weeklyInfo.setWf(dataInfo[3]);
										rowdata++;
										hsWeeklyInfo.put(Integer.toString(rowdata), weeklyInfo);
									}
									rownum++;
								}
							}
							// Only the first matching loc is used; the break ends the scan for
							// this location.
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
			Log.e(LOG_TAG, e.getMessage(), e);
		}
	}
}
