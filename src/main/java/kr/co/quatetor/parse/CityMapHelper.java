/*
 * Builds a map from each wide element to the list of its city elements on the first getCityMap
 * call, by SAX-parsing the sfc_station_tree.xml asset with the inner CityHandler, and caches it in
 * the singleton. Map keys and list entries are the first attribute value of each element. The
 * handler keeps the current wide value, its city list and a flag between startElement and
 * endElement, and stores a wide entry when its end tag arrives.
 */
package kr.co.quatetor.parse;

import android.content.Context;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.Attributes;
import org.xml.sax.InputSource;
import org.xml.sax.XMLReader;
import org.xml.sax.helpers.DefaultHandler;

public class CityMapHelper {
	
	private Map<String, List<String>> cityMap;
	private Context context;
	private static CityMapHelper instance;
	
	
	public static CityMapHelper getInstance(Context con) {
		if(instance == null) {
			instance = new CityMapHelper(con);
		}
		return instance;
	}
	
	private CityMapHelper(Context con) {
		context = con;
	}
	
	
	
	public Map<String, List<String>> getCityMap() {
		
		// The handler's map is kept even if parsing failed part way, so a failed parse is never
		// retried and the cached map may be partial or empty.
		if(cityMap == null) {
			CityHandler handler = new CityHandler();
			try {

				/* Get a SAXParser from the SAXPArserFactory. */
				SAXParserFactory SPF = SAXParserFactory.newInstance();
				SAXParser SP = SPF.newSAXParser();

				/* Get the XMLReader of the SAXParser we created. */
				XMLReader XR = SP.getXMLReader();
				/* Apply the ContentHandler to the XML-Reader*/			
				
				XR.setContentHandler(handler);
				

				/* Parse the xml-data from the file. */
				
				XR.parse(new InputSource(context.getAssets().open("sfc_station_tree.xml")));
				
		
			} catch (Exception e) {
				e.printStackTrace();
			}
			cityMap= handler.getXmlMap();		
		}
		return cityMap;
	}

	
	
	class CityHandler extends DefaultHandler {
		
		
		private boolean blItem = false;
		private List<String> cityList = new ArrayList<String>();
		private Map<String, List<String>> cityMap = new HashMap<String, List<String>>();
		private String wide;
		private Map<String, String> elements ;
			    
	    public CityHandler()
	    {
	    	 
	    	elements = new HashMap<String, String>();	
		    elements.put("wide", "wide");
		    elements.put("city", "city");
	      	       
	    }
	    
	    
		@Override
		public void startElement(String uri, String localName, String qName,
				Attributes atts) {
			
			// Recomputed at every start tag, so it reflects the last element opened; a wide entry
			// is stored only if the last element opened before its end tag is a wide or a city.
			blItem = elements.containsValue(localName);
			if(blItem){
				
				if(localName.equals(elements.get("wide"))){			
					
					wide = atts.getValue(0);
				} else if(localName.equals(elements.get("city"))){
					
					cityList.add(atts.getValue(0));
				}		
			
			}
			
		}
		
		
		
		@Override
		public void endElement(String uri, String localName, String qName) {
			
			if( blItem ){
				
				if(localName.equals(elements.get("wide"))){
					// Example: <wide a="W"><city a="C1"/><city a="C2"/></wide> stores W → [C1,
					// C2]. The fresh list keeps the next wide's cities separate, and a repeated
					// wide value replaces the earlier list.
					cityMap.put(wide, cityList);				
					cityList = new ArrayList<String>();
					
					blItem = false;
				}
			} 
		}

		public Map<String, List<String>> getXmlMap(){
			
			return cityMap;
		}
	}
	

}
