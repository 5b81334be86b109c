/*
 * Loads the stored town forecast for a grid location from its XML file in app-private storage and
 * returns the rows as a map keyed by each row's seq attribute. getTownforecastInfo opens
 * dfs_X_Y.xml, streams it through a fresh TownforecastHandler, takes the handler's map and records
 * the file's tm time in the static lastUpdatedWeatherTm. getTownforecast serves one location and
 * getTownforecastList serves every saved location from PrefHandler. Each call reparses the file;
 * nothing is cached.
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
import kr.co.quatetor.dto.TownForecastDTO;
import kr.co.quatetor.util.AppUtils;
import kr.co.quatetor.util.PrefHandler;

import org.xml.sax.Attributes;
import org.xml.sax.InputSource;
import org.xml.sax.XMLReader;
import org.xml.sax.helpers.DefaultHandler;

public class TownForecastHelper {
	
	private PrefHandler pref;
	private Context context;
	
	/**
	 * Shared by all instances and keyed by the file name without .xml, e.g. x 60 and y 127 give
	 * dfs_60_127; the value is the tm text parsed as yyyyMMddHHmm. It is set after a full read and
	 * removed after any failure, so a missing key means the last read failed or never ran.
	 */
	public static Map<String, Date> lastUpdatedWeatherTm = new HashMap<String, Date>();

	/**
	 * Returns a fresh helper on every call; no instance is shared.
	 */
	public static TownForecastHelper getInstance(Context context) {
		return new TownForecastHelper(context);
	}

	public TownForecastHelper(Context context) {
		this.context = context;
		this.pref = PrefHandler.getInstance(context);
	}
	
	public Map<String, TownForecastDTO> getTownforecast(LocationDTO local) {
		Map<String, TownForecastDTO> townForecastInfo = getTownforecastInfo(local);
		return townForecastInfo;
	}
	
	/**
	 * Index i of the result belongs to location i. A location whose file is missing or unparsable
	 * still gets its slot, holding an empty map.
	 */
	public List<Map<String, TownForecastDTO>> getTownforecastList () {
		List<LocationDTO> list = pref.getLocalList();
		List<Map<String, TownForecastDTO>> townForecastList = new ArrayList<Map<String, TownForecastDTO>>();
		Map<String, TownForecastDTO> temp;
		for (int i=0;i<list.size();i++) {
			LocationDTO local = list.get(i);
			temp = getTownforecastInfo(local);
			
			townForecastList.add(temp);
			
		}
		return townForecastList;
	}
	
	/**
	 * Exceptions are printed and swallowed here, never thrown to the caller.
	 */
	private Map<String,TownForecastDTO> getTownforecastInfo (LocationDTO local) {
		Map<String, TownForecastDTO> townForecast = new HashMap<String, TownForecastDTO>();
		try {
			SAXParserFactory SPF = SAXParserFactory.newInstance();
			SAXParser SP = SPF.newSAXParser();
			XMLReader XR = SP.getXMLReader();
			TownforecastHandler townHandler = new TownforecastHandler();
			XR.setContentHandler(townHandler);
			// try-with-resources closes the stream even when parsing throws.
			try (InputStream in = context.openFileInput("dfs_"+local.getLocalX()+"_"+local.getLocalY()+".xml")) {
				XR.parse(new InputSource(in));
			}
			townForecast = townHandler.getTownforecastInfo();

			lastUpdatedWeatherTm.put("dfs_"+local.getLocalX()+"_"+local.getLocalY(), AppUtils.getDate(townHandler.tm, "yyyyMMddHHmm"));
			
		} catch (Exception e ) {
			e.printStackTrace();
			lastUpdatedWeatherTm.remove("dfs_"+local.getLocalX()+"_"+local.getLocalY());
		}
		return townForecast;
	}
	
	
	
	/**
	 * A data start tag creates a TownForecastDTO, the listed child tags write their text into it,
	 * and the data end tag stores it by seq. Use one handler per parse, because its map and fields
	 * are never reset.
	 */
	class TownforecastHandler extends DefaultHandler {
		private boolean blItem = false;
		private String currentElement;
		private Map<String, TownForecastDTO> townForecastMap = new HashMap<String, TownForecastDTO>();
		private List<String> elementList = new ArrayList<String>();
		private StringBuffer sbTemp = new StringBuffer();
		private TownForecastDTO townInfo;
		private String strSeq;
		/**
		 * Copied into each DTO when its data tag opens, so a tm tag must come before the data tags
		 * for them to get it; the outer class also reads this field directly.
		 */
		private String tm;

		public TownforecastHandler() {
			elementList.add("tm");
			elementList.add("data");
			elementList.add("seq");
			elementList.add("day");
			elementList.add("hour");
			elementList.add("temp");
			elementList.add("tmx");
			elementList.add("tmn");
			elementList.add("sky");
			elementList.add("pty");
			elementList.add("wfKor");
			elementList.add("pop");
			elementList.add("r12");
			elementList.add("s12");
			elementList.add("ws");
			elementList.add("wd");
			elementList.add("wdKor");
			elementList.add("reh");
			elementList.add("r06");
			elementList.add("s06");
		}

		@Override
		public void startElement(String uri, String localName, String qName, Attributes atts) {
			// blItem stays true until a listed tag closes; text after that close, such as
			// whitespace before the next tag, is ignored.
			blItem = (elementList.contains(localName));
			sbTemp.setLength(0);
			if (blItem) {
				currentElement = localName;
				if (localName.equals("data")) {
					// The key comes from the seq attribute, not from a seq child tag; a repeated
					// seq replaces the earlier row in the map.
					strSeq = atts.getValue("seq");
					townInfo = new TownForecastDTO();
					townInfo.setSeq(strSeq);
					townInfo.setTm(tm);
				}
			}
		}
		
		@Override
		public void characters(char[] ch, int start, int length) {
			if (blItem) {
				sbTemp.append(ch, start, length);
				// Text of data and seq tags matches no branch and is only buffered. Every other
				// field goes into the DTO made by the latest data start tag.
				if (currentElement.equals("tm")) {
					tm = sbTemp.toString().trim();
				} else if (currentElement.equals("hour")) {
					townInfo.setHour(sbTemp.toString().trim());
				} else if (currentElement.equals("day")) {
					townInfo.setDay(sbTemp.toString().trim());
				} else if (currentElement.equals("temp")) {
					townInfo.setTemp(sbTemp.toString().trim());
				} else if (currentElement.equals("tmx")) {
					townInfo.setTmx(sbTemp.toString().trim());
				} else if (currentElement.equals("tmn")) {
					townInfo.setTmn(sbTemp.toString().trim());
				} else if (currentElement.equals("sky")) {
					townInfo.setSky(sbTemp.toString().trim());
				} else if (currentElement.equals("pty")) {
					townInfo.setPty(sbTemp.toString().trim());
				} else if (currentElement.equals("wfKor")) {
					townInfo.setWfKor(sbTemp.toString().trim());
				} else if (currentElement.equals("pop")) {
					townInfo.setPop(sbTemp.toString().trim());
				} else if (currentElement.equals("r12")) {
					townInfo.setR12(sbTemp.toString().trim());
				} else if (currentElement.equals("s12")) {
					townInfo.setS12(sbTemp.toString().trim());
				} else if (currentElement.equals("ws")) {
					townInfo.setWs(sbTemp.toString().trim());
				} else if (currentElement.equals("wd")) {
					townInfo.setWd(sbTemp.toString().trim());
				} else if (currentElement.equals("wdKor")) {
					townInfo.setWdKor(sbTemp.toString().trim());
				} else if (currentElement.equals("reh")) {
					townInfo.setReh(sbTemp.toString().trim());
				} else if (currentElement.equals("r06")) {
					townInfo.setR06(sbTemp.toString().trim());
				} else if (currentElement.equals("s06")) {
					townInfo.setS06(sbTemp.toString().trim());
				}
				
				// The buffer is cleared at each start tag, so text the parser delivers in several
				// callbacks is stored whole.
			}
		}
		
		@Override
		public void endElement(String uri, String localName, String qName) {
			if (elementList.contains(localName)) {
				if (localName.equals("data")) {
					// Rows are added only when their data tag closes, so a row cut off by a parse
					// error never appears.
					townForecastMap.put(strSeq, townInfo);
				}
				blItem = false;
			}
		}
		
		public Map<String,TownForecastDTO> getTownforecastInfo() {
			return townForecastMap;
		}
	}
}
