/*
 * Reads the dong_mapping.xml asset with JDOM as UTF-8 and turns each child of the root into a
 * DongMapDTO that holds nine trimmed child texts. Each DTO is indexed by the part of its code
 * before the first '-'. getDongMapping builds this map on first use and caches it in the
 * singleton.
 */
package kr.co.quatetor.parse;

import android.content.Context;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import kr.co.quatetor.dto.DongMapDTO;

import org.jdom.Document;
import org.jdom.Element;
import org.jdom.input.SAXBuilder;

public class DongMapHelper {

	
	private Map<String, DongMapDTO> dongMap;
	private Context context;
	private static DongMapHelper instance;
	
	
	public static DongMapHelper getInstance(Context context) {
		if(instance == null) {
			instance = new DongMapHelper(context);
		}
		return instance;
	}
	
	public DongMapHelper(Context context) {
		this.context = context;
		
	}
	public Map<String, DongMapDTO> getDongMapping(){
		
		if(dongMap == null) {
			dongMap = setDongMap();
		}
		
		return dongMap;
	}
	
	/**
	 * Starts a new map on each call, so calling it directly re-reads the file and replaces the
	 * cached map. Any failure is printed, and the entries read up to that point are returned and
	 * kept.
	 */
	public Map<String, DongMapDTO> setDongMap() {
		try {
			
			dongMap = new HashMap<String, DongMapDTO>();
			String strXmlPath = "dong_mapping.xml";
			SAXBuilder builder = new SAXBuilder();
			BufferedReader reader = new BufferedReader(new InputStreamReader(context.getAssets().open(strXmlPath),"utf-8"));

			builder.setIgnoringElementContentWhitespace(true);
		 
			/**
			 * parsing input stream
			 */
			Document doc;
			// Closes the reader once the document is built, whether or not building succeeds.
			try (reader) {
				doc = builder.build(reader);
			}
		 
			Element root = doc.getRootElement();

			// 자식노드 전부 가져오기
			List<?> arrMapping = root.getChildren();
			Iterator<?> i = arrMapping.iterator();

				
			while (i.hasNext()) {
				
				Element mapping = (Element) i.next();
				DongMapDTO dongMapDTO = new DongMapDTO();
		
				dongMapDTO.setCode(mapping.getChildTextTrim("code"));
				dongMapDTO.setName(mapping.getChildTextTrim("name"));
				dongMapDTO.setAddress(mapping.getChildTextTrim("address"));
				dongMapDTO.setSumStn(mapping.getChildTextTrim("sumStn"));
				dongMapDTO.setWeeklyStn(mapping.getChildTextTrim("weeklyStn"));
				dongMapDTO.setNowStn(mapping.getChildTextTrim("nowStn"));
				dongMapDTO.setRecentStn(mapping.getChildTextTrim("recentStn"));
				dongMapDTO.setWeekendStn(mapping.getChildTextTrim("weekendStn"));
				dongMapDTO.setRegDailyLand(mapping.getChildTextTrim("regDailyLand"));
				
				// Example: code "A-1" gives key "A". Entries whose codes share that part overwrite
				// one another, so the last one read wins.
				String strCode = mapping.getChildTextTrim("code").split("-")[0];
				dongMap.put(strCode, dongMapDTO);
			}
	 
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		
		return dongMap;
	}
}
