/*
 * Reads the stored previous-day station file city_yesterday.xml with a DOM parser into a map from
 * station id to CityYesterdayDTO. getCityWeatherMap first records the first tm value in yyyyMMdd,
 * which getTime formats. It then turns each data element into a DTO by matching its child element
 * names to setters. getInstance builds a new helper on each call, so the map and time belong to
 * that instance.
 */
package kr.co.quatetor.helper;

import android.content.Context;
import android.util.Log;

import java.util.HashMap;
import java.util.Map;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import kr.co.quatetor.dto.CityYesterdayDTO;
import kr.co.quatetor.util.AppUtils;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class CityYesterdayHelper {
	private final String LOG_TAG = "KMA "+this.getClass().getName();
	private Context context;
	private Map<String, CityYesterdayDTO> cityweatherMap;
	private String yyyyMMdd;
	
	private CityYesterdayHelper(Context context){
		this.context = context;
		this.cityweatherMap = new HashMap<String, CityYesterdayDTO>();
	}
	
	public static CityYesterdayHelper getInstance(Context context){
		return new CityYesterdayHelper(context);
	}
	
	public String getTime(){
		return AppUtils.getDateFormat(this.yyyyMMdd,"yyyyMMdd","yyyy년MM월dd일");
	}

	public Map<String,CityYesterdayDTO> getCityWeatherMap(){
		try{
			DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
		    DocumentBuilder builder = factory.newDocumentBuilder();
			Document doc = builder.parse(context.openFileInput("city_yesterday.xml"));
			Element wid = doc.getDocumentElement();
			NodeList arrTm = wid.getElementsByTagName("tm"); 
			// If no tm element exists, item(0) is null and the exception aborts the whole parse,
			// leaving the map as it was.
			this.yyyyMMdd = arrTm.item(0).getFirstChild().getNodeValue();
			NodeList arrData = wid.getElementsByTagName("data"); 
			// Declared outside the loop, so a data element lacking stnId is stored under the id of
			// the element before it, or under this initial value for the first one.
			String stnId = "";
		   for(int i=0;i < arrData.getLength(); i++){
		   	   Node data = arrData.item(i);
		   	   if(data.getNodeType() == Node.ELEMENT_NODE){
		   		   if(data.getNodeName().equals("data")){
			   		   NodeList arrValue = data.getChildNodes();
			   		   CityYesterdayDTO info = new CityYesterdayDTO();
						   for(int x = 0; x < arrValue.getLength(); x++) {
							   Node value = arrValue.item(x);
								   if(value.getNodeType() == Node.ELEMENT_NODE && value.getFirstChild() != null){
									   Node strValue = value.getFirstChild();
									   if(value.getNodeName().equals("stnId")){
										   stnId = strValue.getNodeValue();
										   info.setStnId(strValue.getNodeValue());
									   }else if(value.getNodeName().equals("stnKo")){
										   info.setStnKo(strValue.getNodeValue());
									   }else if(value.getNodeName().equals("stnEn")){
										   info.setStnEn(strValue.getNodeValue());
									   }else if(value.getNodeName().equals("ta")){
										   info.setTa(strValue.getNodeValue());
									   }else if(value.getNodeName().equals("taMax")){
										   info.setTaMax(strValue.getNodeValue());
									   }else if(value.getNodeName().equals("taMin")){
										   info.setTaMin(strValue.getNodeValue());
									   }else if(value.getNodeName().equals("rnDay")){
										   info.setRnDay(strValue.getNodeValue());
									   }else if(value.getNodeName().equals("sdNew")){
										   info.setSdNew(strValue.getNodeValue());
									   }
								   }
						   }
						   // A repeated station id overwrites the earlier DTO, so the last data
						   // element for a station wins.
						   this.cityweatherMap.put(stnId, info);
		   		   }
		   	   }
		    }
		   
		}catch(Exception e){ 
			// Errors are only logged. The returned map holds the stations added before the
			// failure.
			Log.e(LOG_TAG,e.getMessage(),e);
		}
		return this.cityweatherMap;
	}
}
