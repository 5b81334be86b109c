/*
 * SAX handler that fills a caller-supplied WeatherDTO from a weather feed in one of two modes. In
 * "now" mode each tracked element's text goes to a field of the DTO itself. In "time" mode each
 * data element starts a fresh WeatherTimeDTO, its child elements fill it, and the end of data
 * stores it in the DTO's list under the seq attribute. Only names in elementList are tracked; any
 * other type string leaves the list empty, so nothing is read.
 */
package kr.co.quatetor.handler;

import java.util.ArrayList;
import java.util.List;

import kr.co.quatetor.dto.WeatherDTO;
import kr.co.quatetor.dto.WeatherTimeDTO;

import org.xml.sax.Attributes;
import org.xml.sax.helpers.DefaultHandler;

public class XmlWeatherHandler extends DefaultHandler {

	/**
	 * True while inside a tracked element; characters ignores all text while it is false.
	 */
	private boolean blItem = false;
	private String currentElement;
	private String TYPE = "now";
	private StringBuffer sbTemp = new StringBuffer();

	private List<String> elementList = new ArrayList<String>();

	private WeatherDTO nowInfo;
	private WeatherTimeDTO timeInfo;

	private String strSeq;

	public XmlWeatherHandler(String type, WeatherDTO nowInfo) {
		this.TYPE = type;
		this.nowInfo = nowInfo;

		// "time" adds data and seq to the tracked set but drops ws, wd, wdKor and reh.
		if (TYPE.equals("now")) {
			elementList.add("tm");
			elementList.add("hour");
			elementList.add("day");
			elementList.add("temp");
			elementList.add("sky");
			elementList.add("pty");
			elementList.add("wfKor");
			elementList.add("ws");
			elementList.add("wd");
			elementList.add("wdKor");
			elementList.add("reh");
			elementList.add("rn1");
			elementList.add("rn1Kor");
		} else if (TYPE.equals("time")) {
			elementList.add("tm");
			elementList.add("data");
			elementList.add("seq");
			elementList.add("day");
			elementList.add("hour");
			elementList.add("temp");
			elementList.add("sky");
			elementList.add("pty");
			elementList.add("wfKor");
			elementList.add("rn1");
			elementList.add("rn1Kor");
		}
	}

	public void startElement(String uri, String localName, String qName, Attributes atts) {
		// Evaluated on every start tag, so an untracked element switches capture off.
		blItem = elementList.contains(localName);
		sbTemp.setLength(0);
		if (blItem) {
			currentElement = localName;
			if (TYPE.equals("time") && localName.equals("data")) {
				// The key used for the list comes from this attribute of data, not from a seq
				// element's text.
				strSeq = atts.getValue("seq");
				timeInfo = new WeatherTimeDTO();
				timeInfo.setSeq(strSeq);
			}
		}
	}

	public void characters(char[] chars, int start, int length) {
		if (blItem) {
			// sbTemp is emptied at each start tag, so a value delivered in several chunks is stored
			// whole.
			sbTemp.append(chars, start, length);
			// Each chunk re-sets the field from the whole buffer, so the last call leaves the full
			// trimmed text.
			if (TYPE.equals("now")) {
				if (currentElement.equals("tm")) {
					nowInfo.setTm(sbTemp.toString().trim());
				} else if (currentElement.equals("hour")) {
					nowInfo.setHour(sbTemp.toString().trim());
				} else if (currentElement.equals("day")) {
					nowInfo.setDay(sbTemp.toString().trim());
				} else if (currentElement.equals("temp")) {
					nowInfo.setTemp(sbTemp.toString().trim());
				} else if (currentElement.equals("sky")) {
					nowInfo.setSky(sbTemp.toString().trim());
				} else if (currentElement.equals("pty")) {
					nowInfo.setPty(sbTemp.toString().trim());
				} else if (currentElement.equals("wfKor")) {
					nowInfo.setWfKor(sbTemp.toString().trim());
				} else if (currentElement.equals("wd")) {
					nowInfo.setWd(sbTemp.toString().trim());
				} else if (currentElement.equals("ws")) {
					nowInfo.setWs(sbTemp.toString().trim());
				} else if (currentElement.equals("wdKor")) {
					nowInfo.setWdKor(sbTemp.toString().trim());
				} else if (currentElement.equals("reh")) {
					nowInfo.setReh(sbTemp.toString().trim());
				} else if (currentElement.equals("rn1")) {
					nowInfo.setRn1(sbTemp.toString().trim());
				} else if (currentElement.equals("rn1Kor")) {
					nowInfo.setRn1Kor(sbTemp.toString().trim());
				}
			} else if (TYPE.equals("time")) {
				if (currentElement.equals("tm")) {
					// In time mode tm still goes to the parent DTO, not to the current entry.
					nowInfo.setTm(sbTemp.toString().trim());
				} else if (currentElement.equals("day")) {
					timeInfo.setDay(sbTemp.toString().trim());
				} else if (currentElement.equals("hour")) {
					timeInfo.setHour(sbTemp.toString().trim());
				} else if (currentElement.equals("temp")) {
					timeInfo.setTemp(sbTemp.toString().trim());
				} else if (currentElement.equals("sky")) {
					timeInfo.setSky(sbTemp.toString().trim());
				} else if (currentElement.equals("pty")) {
					timeInfo.setPty(sbTemp.toString().trim());
				} else if (currentElement.equals("wfKor")) {
					timeInfo.setWfKor(sbTemp.toString().trim());
				} else if (currentElement.equals("rn1")) {
					timeInfo.setRn1(sbTemp.toString().trim());
				} else if (currentElement.equals("rn1Kor")) {
					timeInfo.setRn1Kor(sbTemp.toString().trim());
				}
			}
		}
	}

	public void endElement(String uri, String localName, String qName) {

		if (elementList.contains(localName)) {
			if (TYPE.equals("time") && localName.equals("data")) {
				// The entry is added when data closes; a data element without a seq attribute
				// passes a null key.
				nowInfo.setList(strSeq, timeInfo);
			}
			// Clears capture so text after the closing tag, before the next start tag, is ignored.
			blItem = false;
		}
	}

	public WeatherDTO getNowweatherInfo() {
		// The same object passed to the constructor, now filled.
		return this.nowInfo;
	}
}
