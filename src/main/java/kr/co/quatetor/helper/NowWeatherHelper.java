/*
 * Produces WeatherDTO objects for saved locations by SAX-parsing two stored files per location
 * grid point. First odam_<x>_<y>.xml is read through an XmlWeatherHandler in now mode, then
 * vsdfs_<x>_<y>.xml through one in time mode. getWeather and getWeatherList chain the two, so the
 * object returned by the first parse becomes the target of the second handler. The time-only
 * methods start from an empty WeatherDTO instead. Each successful parse records its time in the
 * static lastUpdatedWeatherTm map, keyed by file prefix and grid coordinates.
 */
package kr.co.quatetor.helper;

import android.content.Context;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import kr.co.quatetor.dto.LocationDTO;
import kr.co.quatetor.dto.WeatherDTO;
import kr.co.quatetor.dto.WeatherTimeDTO;
import kr.co.quatetor.handler.XmlWeatherHandler;
import kr.co.quatetor.util.AppUtils;
import kr.co.quatetor.util.PrefHandler;

import org.xml.sax.InputSource;
import org.xml.sax.XMLReader;

public class NowWeatherHelper {
	private static NowWeatherHelper instance;
	private Context context;
	private PrefHandler pref;
	private List<WeatherDTO> weatherList;
	/**
	 * Keys look like odam_3_5 or vsdfs_3_5 for local x 3 and y 5. A key is dropped when that file
	 * fails to parse.
	 */
	public static Map<String, Date> lastUpdatedWeatherTm = new HashMap<String, Date>();
	
	public static NowWeatherHelper getInstance(Context context){
		if(instance == null){
			instance = new NowWeatherHelper(context);
		}
		return instance;
	}
	
	private NowWeatherHelper(Context context){
		this.context = context;
		this.pref = PrefHandler.getInstance(context);
	}
	
	public List<WeatherDTO> getWeatherList(){
		try{
			List<LocationDTO> list = this.pref.getLocalList();
		 // The list is replaced only after getLocalList succeeds. If that call throws, the
		 // previous list is returned, which is null on the first call.
		 this.weatherList = new ArrayList<WeatherDTO>();
		 for(int i=0; i < list.size();i++){
			 LocationDTO local = list.get(i);
			 // Parse errors are caught inside each private method, so one bad location does not
			 // stop the loop. The list keeps the order of the saved locations.
			 this.weatherList.add(getTimeNowweatherInfo(getNoweatherInfo(local),local));
		 }
		}catch(Exception e){
			e.printStackTrace();
		}
		return this.weatherList;
	}
	
	public WeatherDTO getWeather(LocationDTO local){
		return getTimeNowweatherInfo(getNoweatherInfo(local),local);
	}
	
	public WeatherDTO getNowWeather(LocationDTO local){
		return getNoweatherInfo(local);
	}
	
	/**
	 * This method and getTimeWeather start from a fresh WeatherDTO, so only the vsdfs file is read
	 * and no now data is included.
	 */
	public WeatherDTO getTimeWeatherTm(LocationDTO local){
		return getTimeNowweatherInfo(new WeatherDTO(),local);
	}
	
	public Map<String,WeatherTimeDTO> getTimeWeather(LocationDTO local){
		return getTimeNowweatherInfo(new WeatherDTO(),local).getList();
	}
	
	private WeatherDTO getNoweatherInfo(LocationDTO local){
		WeatherDTO info = new WeatherDTO();
		XmlWeatherHandler XmlWeatherHandler = new XmlWeatherHandler("now",info);
		try{
			// The town name is set before parsing. The method returns the handler's
			// getNowweatherInfo result even when the parse fails.
			info.setTownName(local.getLocalName());
			SAXParserFactory SPF = SAXParserFactory.newInstance();													//sax parser factory 호출.
			SAXParser SP = SPF.newSAXParser(); 
			XMLReader XR = SP.getXMLReader();
			XR.setContentHandler(XmlWeatherHandler);
			try (InputStream in = context.openFileInput("odam_"+local.getLocalX()+"_"+local.getLocalY()+".xml")) {
				XR.parse(new InputSource(in));
			}
			// Only a good parse stores the time; a failed one leaves the key removed.
			lastUpdatedWeatherTm.put("odam_"+local.getLocalX()+"_"+local.getLocalY(),AppUtils.getDate(info.getTm(), "yyyyMMddHHmm"));
		}catch(Exception e){
			e.printStackTrace();
			lastUpdatedWeatherTm.remove("odam_"+local.getLocalX()+"_"+local.getLocalY());
		}
		return XmlWeatherHandler.getNowweatherInfo();
	}

	private WeatherDTO getTimeNowweatherInfo(WeatherDTO weatherDTO,LocationDTO local){
		// The passed-in DTO becomes this handler's target, which is how getWeather combines both
		// parses into one result.
		XmlWeatherHandler XmlWeatherHandler = new XmlWeatherHandler("time",weatherDTO);
		try{
			SAXParserFactory SPF = SAXParserFactory.newInstance();													//sax parser factory 호출.
			SAXParser SP = SPF.newSAXParser(); 
			XMLReader XR = SP.getXMLReader();
			XR.setContentHandler(XmlWeatherHandler);
			try (InputStream in = context.openFileInput("vsdfs_"+local.getLocalX()+"_"+local.getLocalY()+".xml")) {
				XR.parse(new InputSource(in));
			}
			// Only a good parse stores the time; a failed one leaves the key removed.
			lastUpdatedWeatherTm.put("vsdfs_"+local.getLocalX()+"_"+local.getLocalY(),AppUtils.getDate(weatherDTO.getTm(), "yyyyMMddHHmm"));
		}catch(Exception e){
			e.printStackTrace();
			lastUpdatedWeatherTm.remove("vsdfs_"+local.getLocalX()+"_"+local.getLocalY());
		}
		return XmlWeatherHandler.getNowweatherInfo();
	}	
}
