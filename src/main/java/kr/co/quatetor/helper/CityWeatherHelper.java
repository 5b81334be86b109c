/*
 * Builds a map from station id to CityWeatherDTO by SAX-parsing two stored observation files,
 * sfc_web_map.xml and then sfc_web_now.xml, into one map held by the singleton. A new
 * CityWeatherHandler is created per file. On each local element it looks up or creates the
 * station's DTO and copies the known attributes onto it, so the second file updates stations
 * already seen in the first. The time from the weather element is written into the outer
 * yyyyMMddHH field, which the three getTimeType methods format in different patterns.
 */
package kr.co.quatetor.helper;

import android.content.Context;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import kr.co.quatetor.dto.CityWeatherDTO;
import kr.co.quatetor.util.AppUtils;

import org.xml.sax.Attributes;
import org.xml.sax.InputSource;
import org.xml.sax.XMLReader;
import org.xml.sax.helpers.DefaultHandler;

public class CityWeatherHelper {
	private static CityWeatherHelper instance;
	private Context context;
	/**
	 * Lives as long as the singleton and is never cleared, so stations from earlier calls remain
	 * and are updated in place.
	 */
	private Map<String,CityWeatherDTO> cityweatherMap;
	private String yyyyMMddHH;
	
	public static CityWeatherHelper getInstance(Context context){
		if(instance == null){
			instance = new CityWeatherHelper(context);
		}
		return instance;
	}
	
	private CityWeatherHelper(Context context){
		this.context = context;
		this.cityweatherMap = new HashMap<String, CityWeatherDTO>();
	}
	
	/**
	 * All three getTimeType methods format the time taken from the last weather element parsed;
	 * before any parse the field is null.
	 */
	public String getTimeType1(){
		return AppUtils.getDateFormat(this.yyyyMMddHH,"yyyyMMddHH","yyyy년MM월dd일 HH시mm분");
	}
	
	public String getTimeType2(){
		return AppUtils.getDateFormat(this.yyyyMMddHH,"yyyyMMddHH","MM/dd HH:mm");
	}

	public String getTimeType3(){
		return AppUtils.getDateFormat(this.yyyyMMddHH,"yyyyMMddHH","yyyy.MM.dd HH:mm");
	}
	
	public Map<String,CityWeatherDTO> getCityWeatherMap(){
		try{
			String []fileList = {"sfc_web_map.xml","sfc_web_now.xml"};
			// One try wraps both files, so an error in the first file skips the second. The map is
			// then returned with whatever was parsed so far.
			for(String file : fileList){
				CityWeatherHandler cityHandler = new CityWeatherHandler();
				SAXParserFactory SPF = SAXParserFactory.newInstance();
				SAXParser SP = SPF.newSAXParser();
				XMLReader XR = SP.getXMLReader();
				XR.setContentHandler(cityHandler);
				try (InputStream in = context.openFileInput(file)) {
					XR.parse(new InputSource(in));
				}
			}
		}catch(Exception e){ }
		return this.cityweatherMap;
	}
	

	
	class CityWeatherHandler extends DefaultHandler{
		private CityWeatherDTO info;
		private StringBuffer sbAttrs = new StringBuffer();
		private List<String> elements = new ArrayList<String>();
		public CityWeatherHandler(){
			elements.add("weather");
			elements.add("local");
		}
		@Override
		public void startElement(String uri, String localName, String qName,Attributes atts){
			if (localName.equals("weather")){
				// All attribute values of weather are joined in document order to form the time
				// string. For example, attribute values ab and cd give abcd.
				for(int i=0;i < atts.getLength();i++){
					sbAttrs.append(atts.getValue(i));
				}
				yyyyMMddHH = new String(sbAttrs);
				sbAttrs.setLength(0);
			} else if (localName.equals("local")){
				String stn_id = atts.getValue("stn_id");
				// Reusing the existing DTO is what merges the two files. Attributes present in
				// only one file survive, and attributes present in both take the later file's
				// value.
				if(cityweatherMap.containsKey(stn_id)){
					info = cityweatherMap.get(stn_id);
				}else{
					info = new CityWeatherDTO();
					cityweatherMap.put(stn_id, info);
				}

				// Attributes are matched by qualified name, and unknown names are ignored. Note
				// that the rn_hr1 attribute feeds setRn_1hr.
				for(int i=0;i < atts.getLength();i++){
					if(atts.getQName(i).equals("stn_id")){
						info.setStn_id(atts.getValue(i));
					}else if(atts.getQName(i).equals("stn_ko")){
						info.setStn_ko(atts.getValue(i));
					}else if(atts.getQName(i).equals("ta")){
						info.setTa(atts.getValue(i));
					}else if(atts.getQName(i).equals("wd")){
						info.setWd(atts.getValue(i));
					}else if(atts.getQName(i).equals("ws")){
						info.setWs(atts.getValue(i));
					}else if(atts.getQName(i).equals("hm")){
						info.setHm(atts.getValue(i));
					}else if(atts.getQName(i).equals("rn_day")){
						info.setRn_day(atts.getValue(i));	
					}else if(atts.getQName(i).equals("rn_hr1")){
						info.setRn_1hr(atts.getValue(i));						
					}else if(atts.getQName(i).equals("sd_day")){
						info.setSd_day(atts.getValue(i));
					}else if(atts.getQName(i).equals("icon")){
						info.setIcon(atts.getValue(i));
					}else if(atts.getQName(i).equals("desc")){
						info.setDesc(atts.getValue(i));
					}
				}
			}
		}	
	}

}
