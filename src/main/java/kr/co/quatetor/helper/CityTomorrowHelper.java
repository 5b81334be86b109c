/*
 * Parses per-region forecast files named city_tomorrow_<regId>.xml with a DOM parser into lists of
 * CityTomorrowDTO, one per data element. getCityWeatherMap asks NationMapHelper for the nationwide
 * region list. It fills a map keyed by each region's code while reading each file by that region's
 * regId. Each parse also records its forecast time in two places: the instance field yyyyMMddHHmm,
 * which getTime formats, and the static lastUpdatedWeatherTm map shared by all instances.
 */
package kr.co.quatetor.helper;

import android.content.Context;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import kr.co.quatetor.dto.CityTomorrowDTO;
import kr.co.quatetor.parse.NationMapHelper;
import kr.co.quatetor.util.AppUtils;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class CityTomorrowHelper {
	private final String LOG_TAG = "KMA "+this.getClass().getName();
	private Context context;
	private Map<String,List<CityTomorrowDTO>> cityweatherMap;
	/**
	 * Static and keyed by dailyland_ plus regId, so it outlives every instance. A key is present
	 * only while that region's most recent parse succeeded.
	 */
	public static Map<String, Date> lastUpdatedWeatherTm = new HashMap<String, Date>();
	private String yyyyMMddHHmm;
	
	private CityTomorrowHelper(Context context){
		this.context = context;
		this.cityweatherMap = new HashMap<String, List<CityTomorrowDTO>>();
	}
	
	/**
	 * Unlike the singleton helpers, this returns a new instance on every call. The map and time
	 * therefore belong to one instance, while lastUpdatedWeatherTm is shared.
	 */
	public static CityTomorrowHelper getInstance(Context context){

		return new CityTomorrowHelper(context);
	}
	
	public String getTime(){
		// Reports the time of whichever region was parsed last, because every getCityWeather call
		// overwrites yyyyMMddHHmm. It is null before any parse on this instance.
		return AppUtils.getDateFormat(this.yyyyMMddHHmm,"yyyyMMddHHmm","yyyy년MM월dd일 HH시mm분");
	}
	
	public Map<String,List<CityTomorrowDTO>> getCityWeatherMap(){
		List<NationMapHelper.Local> list =  NationMapHelper.getInstance(context).getNationWideList();
		for(NationMapHelper.Local local : list){
			// The map is not cleared first, so a repeated call on the same instance replaces the
			// lists for codes it sees again and keeps the others.
			this.cityweatherMap.put(local.code, getCityWeather(local));
		}
		return this.cityweatherMap;
	}
	
	public List<CityTomorrowDTO> getCityWeather(NationMapHelper.Local local){
		return getCityWeather(local.regId);
	}
	
	public List<CityTomorrowDTO> getCityWeather(String regId){
		List<CityTomorrowDTO> list = new ArrayList<CityTomorrowDTO>();
		try{
				DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
				DocumentBuilder builder = factory.newDocumentBuilder();
				Document doc;
				try (InputStream in = context.openFileInput("city_tomorrow_"+regId+".xml")) {
					doc = builder.parse(in);
				}
				Element wid = doc.getDocumentElement();
				NodeList arrTm = wid.getElementsByTagName("tmFc"); 
				// Takes the text of the first tmFc element. If there is none, item(0) is null and
				// the resulting exception ends the parse in the catch below.
				this.yyyyMMddHHmm = arrTm.item(0).getFirstChild().getNodeValue();
				NodeList arrData = wid.getElementsByTagName("data"); 
				for(int i=0;i < arrData.getLength(); i++){
					Node data = arrData.item(i);
					if(data.getNodeType() == Node.ELEMENT_NODE){
						if(data.getNodeName().equals("data")){
						   NodeList arrValue = data.getChildNodes();
						   CityTomorrowDTO info = new CityTomorrowDTO();
						   info.setTmFc(yyyyMMddHHmm);
						   for(int x = 0; x < arrValue.getLength(); x++){
							   Node value = arrValue.item(x);
							   // Only element children that have a first child node are copied,
							   // matched by name to a setter. Unknown names are skipped, and every
							   // DTO of the file also carries the same tmFc.
							   if(value.getNodeType() == Node.ELEMENT_NODE && value.getFirstChild() != null){
								   Node strValue = value.getFirstChild();
								   if(value.getNodeName().equals("numEf")){
									   info.setNumEf(strValue.getNodeValue());
								   }else if(value.getNodeName().equals("wd1")){
									   info.setWd1(strValue.getNodeValue());
								   }else if(value.getNodeName().equals("wd2")){
									   info.setWd2(strValue.getNodeValue());
								   }else if(value.getNodeName().equals("wdTnd")){
									   info.setWdTnd(strValue.getNodeValue());
								   }else if(value.getNodeName().equals("wslt")){
									   info.setWslt(strValue.getNodeValue());
								   }else if(value.getNodeName().equals("ta")){
									   info.setTa(strValue.getNodeValue());
								   }else if(value.getNodeName().equals("rnSt")){
									   info.setRnSt(strValue.getNodeValue());
								   }else if(value.getNodeName().equals("temp1")){
									   info.setTemp1(strValue.getNodeValue());
								   }else if(value.getNodeName().equals("temp2")){
									   info.setTemp2(strValue.getNodeValue());
								   }else if(value.getNodeName().equals("temp3")){
									   info.setTemp3(strValue.getNodeValue());
								   }else if(value.getNodeName().equals("temp4")){
									   info.setTemp4(strValue.getNodeValue());
								   }else if(value.getNodeName().equals("temp5")){
									   info.setTemp5(strValue.getNodeValue());
								   }else if(value.getNodeName().equals("wf")){
									   info.setWf(strValue.getNodeValue());
								   }else if(value.getNodeName().equals("wfCd")){
									   info.setWfCd(strValue.getNodeValue());
								   }else if(value.getNodeName().equals("rnYn")){
									   info.setRnYn(strValue.getNodeValue());
								   }
							   }
						   }
						   list.add(info);
						}
					}
				}
				// Example: regId A1 reads city_tomorrow_A1.xml and stores its parsed tmFc date
				// under the key dailyland_A1.
				lastUpdatedWeatherTm.put("dailyland_"+regId,AppUtils.getDate(yyyyMMddHHmm,"yyyyMMddHHmm"));
		   }catch(Exception e){
			   e.printStackTrace();
			   // A failure removes the region's timestamp key but still returns the DTOs built
			   // before the error.
			   lastUpdatedWeatherTm.remove("dailyland_"+regId);
		   }
		return list;
	}
	


}
