/*
 * Loads the address data once, when the helper is built, by SAX-parsing the dong_list.xml asset
 * into an XmlAddressHandler, and answers every later lookup from the lists that handler collected.
 * getWideKeys and getAddressInf pass straight through to the handler. getCityKeys and getDongKeys
 * filter the handler's keys by a code prefix read after the '@' in each key.
 */
package kr.co.quatetor.parse;

import android.content.Context;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import kr.co.quatetor.dto.AddressDTO;
import kr.co.quatetor.handler.XmlAddressHandler;

import org.xml.sax.InputSource;
import org.xml.sax.XMLReader;

public class AddressMapHelper  {

	private static AddressMapHelper instance;
	private XmlAddressHandler handler;
	
	
	/**
	 * Creates the instance on the first call only; the context passed on any later call is
	 * ignored.
	 */
	public static AddressMapHelper getInstance(Context context) {
		if(instance == null) {
			instance = new AddressMapHelper(context);
		}
		return instance;
	}
	
	public AddressMapHelper(Context context) {
		handler = new XmlAddressHandler();
		try {

			/* Get a SAXParser from the SAXPArserFactory. */
			SAXParserFactory SPF = SAXParserFactory.newInstance();
			SAXParser SP = SPF.newSAXParser();

			/* Get the XMLReader of the SAXParser we created. */
			XMLReader XR = SP.getXMLReader();
			/* Apply the ContentHandler to the XML-Reader*/			
			
			XR.setContentHandler(handler);
			

			/* Parse the xml-data from the file. */
			
			try (InputStream in = context.getAssets().open("dong_list.xml")) {
				XR.parse(new InputSource(in));
			}
		
		
		} catch (Exception e) {
			e.printStackTrace();
		}
		
	}
	
	public List<String> getWideKeys(){
		return handler.getWideKeys();
	}
	
	public List<String> getCityKeys(String code){
		List<String> list = handler.getCityKeys();
		List<String> result = new ArrayList<String>();
		for( int i = 0 ; i < list.size() ; i ++ ){
			
			// Each key must contain '@' with at least two characters after it, or this throws.
			// Example: key "A@12345" has prefix "12", so it is kept for code "12"; a null code
			// throws here.
			if(code.equals(list.get(i).split("@")[1].substring(0, 2))){
				result.add(list.get(i));	
			}
		}
		return result;
	}
	
	public List<String> getDongKeys(String code){
		List<String> list = handler.getDongKeys();
		List<String> result = new ArrayList<String>();
		for( int i = 0 ; i < list.size() ; i ++ ){
			
			// Same filter on the first five characters after '@', so key "A@12345" matches only
			// code "12345".
			if(code.equals(list.get(i).split("@")[1].substring(0, 5))){
				result.add(list.get(i));	
			}
		}
		return result;	
	}	
	
	public AddressDTO getAddressInf(String key){		
		return handler.getAddressInf(key);		
	}
}
