/*
 * SAX handler that sorts point elements into three region lists by code prefix: two digits for the
 * wide area, five for the city, the full code for the dong. Points must arrive grouped, because a
 * level is recorded only when its prefix differs from the previous point's. Keys are "name@code"
 * strings, and dong points are also stored as AddressDTO by full code. endDocument sorts the city
 * and dong lists but leaves the wide list in document order.
 */
package kr.co.quatetor.handler;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

import kr.co.quatetor.dto.AddressDTO;

import org.xml.sax.Attributes;
import org.xml.sax.helpers.DefaultHandler;

/**
 * XML 주소 정보를 파싱하는 핸들러
 */
public class XmlAddressHandler extends DefaultHandler {

	private String strWideCode = "";
	private String strCityCode = "";
	private String strDongCode = "";

	private String strWideName = "";
	private String strCityName = "";
	private String strDongName = "";

	private List<String> arrWideKeys = new ArrayList<String>();
	private List<String> arrCityKeys = new ArrayList<String>();
	private List<String> arrDongKeys = new ArrayList<String>();

	private HashMap<String, AddressDTO> hashDongList = new HashMap<String, AddressDTO>();

	public XmlAddressHandler() {
	}

	public void startElement(String uri, String localName, String qName, Attributes atts) {

		if (localName.equals("point")) {
			// Each point records one level only: a point opening a new wide prefix becomes only a
			// wide key, one opening a new city prefix only a city key. E.g. codes 1100000000,
			// 1111000000, 1111051500 in order yield one wide, one city and one dong key.
			if (!strWideCode.equals(atts.getValue("code").substring(0, 2))) {
				strWideName = atts.getValue("sd");
				strWideCode = atts.getValue("code").substring(0, 2);
				arrWideKeys.add(strWideName+"@"+strWideCode);
			} else if (!strCityCode.equals(atts.getValue("code").substring(0, 5))) {
				strCityName = atts.getValue("gg");
				strCityCode = atts.getValue("code").substring(0, 5);
				arrCityKeys.add(strCityName+"@"+strCityCode);
			} else if (!strDongCode.equals(atts.getValue("code"))) {
				strDongCode = atts.getValue("code");
				strDongName = atts.getValue("dong");
				arrDongKeys.add(strDongName+"@"+strDongCode);

				AddressDTO addressInfo = new AddressDTO();
				addressInfo.setCode(atts.getValue("code"));
				addressInfo.setSd(atts.getValue("sd"));
				addressInfo.setGg(atts.getValue("gg"));
				addressInfo.setDong(atts.getValue("dong"));
				addressInfo.setX(atts.getValue("x"));
				addressInfo.setY(atts.getValue("y"));
				addressInfo.setLon360(atts.getValue("lon360"));
				addressInfo.setLat360(atts.getValue("lat360"));
				addressInfo.setLon(atts.getValue("lon"));
				addressInfo.setLat(atts.getValue("lat"));
				// Keyed by full code, so getAddressInf takes the code part after "@" in a dong
				// key.
				hashDongList.put(strDongCode, addressInfo);
			}
		}
	}

	public void endDocument() {
		Collections.sort(arrCityKeys);
		Collections.sort(arrDongKeys);
	}

	/**
	 * xml document에서 얻은 광역 목록 정보
	 * @return List<String>
	 */
	public List<String> getWideKeys() {
		// The getters return the handler's own lists, not copies.
		return arrWideKeys;
	}

	/**
	 * xml document에서 얻은 시군구 목록 정보
	 * @return List<String>
	 */
	public List<String> getCityKeys() {
		return arrCityKeys;
	}

	/**
	 * xml document에서 얻은 읍면동 목록 정보
	 * @return List<String>
	 */
	public List<String> getDongKeys() {
		return arrDongKeys;
	}

	/**
	 * 선택된 읍면동의 좌표정보
	 * @param key code 값
	 * @return AddressDTO
	 */
	public AddressDTO getAddressInf(String key) {
		return hashDongList.get(key);
	}
}
