/*
 * Reads the saved warning headline file wrn_web_str.xml from app-private storage with a SAX parser
 * and returns the text of its str element. BreakHeadLineHelper is a lazily created singleton that
 * keeps the first Context it was given. Each call to getBreakHeadLineXML makes a fresh
 * XmlParseHandler. That handler collects character data only while inside a watched element and
 * stores the trimmed text in a map keyed by element name.
 */
package kr.co.quatetor.helper;

import android.content.Context;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import kr.co.quatetor.util.AppUtils;

import org.xml.sax.Attributes;
import org.xml.sax.InputSource;
import org.xml.sax.XMLReader;
import org.xml.sax.helpers.DefaultHandler;

/**
 * 기상특보 헤드라인
 *
 */
public class BreakHeadLineHelper {
	
	private static BreakHeadLineHelper instance;
	private Context context;
	
	public static BreakHeadLineHelper getInstance(Context con){
		if(instance == null){
			instance = new BreakHeadLineHelper(con);
		}
		return instance;
	}
	
	private BreakHeadLineHelper(Context con){
		this.context = con;
	}
	
	/**
	 * 기상특보 헤드라인
	 * @return 기상특보 헤드라인
	 */
	public String getBreakHeadLineXML(){
		String searNode = "str";
		XmlParseHandler commonHandler = new XmlParseHandler(searNode);
		try{
			SAXParserFactory SPF = SAXParserFactory.newInstance();
			SAXParser SP = SPF.newSAXParser();
			XMLReader XR = SP.getXMLReader();
			XR.setContentHandler(commonHandler);
			try (InputStream in = context.openFileInput("wrn_web_str.xml")) {
				XR.parse(new InputSource(in));
			}
		}catch(Exception e){ }
		// Parse and file errors are swallowed, so on failure the map has no str entry and null is
		// what goes to AppUtils.fixNull.
		return AppUtils.fixNull(commonHandler.getXmlHashMap().get(searNode));
	}
	
	class XmlParseHandler extends DefaultHandler{
		private boolean blItem = false;
		private List<String> elementList = new ArrayList<String>();
		private HashMap<String,String> xmlHashMap = new HashMap<String,String>();
		private StringBuffer sbValue = new StringBuffer();
		private StringBuffer sbTemp = new StringBuffer();
		public XmlParseHandler(String searNode){
			elementList.add(searNode);
		}
		@Override
		public void startElement(String uri, String localName, String qName,Attributes atts){
	        // Each start tag re-evaluates the flag, so a child element nested inside str switches
	        // collection off and the text after it is not gathered.
	        blItem = elementList.contains(localName);
		}
		@Override
		public void characters(char[] ch, int start, int length){
			if(blItem){
				// Chunks are appended as they come and the whole text is trimmed at the end tag, so
				// spaces where a parser splits the text are kept.
				sbValue.append(sbTemp.append(ch, start, length).toString());
				sbTemp.setLength(0);
			}
		}
		@Override
	    public void endElement(String uri, String localName, String qName){
	        if (blItem){
	            // put overwrites, so when str occurs several times only the last one's text
	            // remains. Clearing the buffer keeps that text out of the next match.
	            xmlHashMap.put(localName, sbValue.toString().trim());
	            sbValue.setLength(0);
	            blItem = false;
	        }
	    }
		public HashMap<String, String> getXmlHashMap(){
			return xmlHashMap;
		}
	}
	
}
