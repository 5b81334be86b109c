/*
 * Loads the current weather warning bulletin from wrn_web_now.xml in app-private storage into a
 * BreakNewDTO, using a JDOM tree. getBreakNewsXML walks the root's direct children and fills the
 * DTO from three known sections: the tm time, the met fields, and the inf fields with their
 * attachments, which getAttaches builds. Like the other helpers, it is a lazily created singleton
 * that keeps the first Context.
 */
package kr.co.quatetor.helper;

import android.content.Context;
import android.util.Log;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import kr.co.quatetor.dto.AttachFile;
import kr.co.quatetor.dto.BreakNewDTO;

import org.jdom.Document;
import org.jdom.Element;
import org.jdom.input.SAXBuilder;

/**
 * 기상특보 속보
 *
 */
public class BreakNewsHelper {
	private final String LOG_TAG = "KMA "+BreakNewsHelper.class.getName();
	private static BreakNewsHelper instance;
	private Context context;
	
	private BreakNewsHelper(Context con){
		this.context = con;
	}
	
	public static BreakNewsHelper getInstance(Context con){
		if(instance == null){
			instance = new BreakNewsHelper(con);
		}
		return instance;
	}
	
	private List<AttachFile> getAttaches(Element parent){
		List<AttachFile> rs = new ArrayList<AttachFile>();
		try{
			for(Iterator<?> i = parent.getChildren().iterator(); i.hasNext();){
				Element child = (Element)i.next();
				if(child.getName().equals("attach-file")){
					List files = child.getChildren();
					// Children of attach-file are read as consecutive triples of sequence, name
					// and description. With seven children, k takes 0 and 3; at k = 6 the lookup
					// of index 7 fails, is logged, and the loop stops, so a trailing incomplete
					// group is not added.
					for(int k=0;k < files.size();k+=3){
						try{
							AttachFile f = new AttachFile();
							f.setFileSeq(((Element)files.get(k)).getTextTrim());
							f.setFileName(((Element)files.get(k+1)).getTextTrim());
							f.setFileDesc(((Element)files.get(k+2)).getTextTrim());
							rs.add(f);
						}catch (Exception e) {
							Log.e(LOG_TAG, e.getMessage(),e);
							break;
						}
					}
				}
			}
		}catch (Exception e) {
			Log.e(LOG_TAG, e.getMessage(),e);
		}
		return rs;
	}
	
	public BreakNewDTO getBreakNewsXML(){
		BreakNewDTO dto = new BreakNewDTO();
		try {
			SAXBuilder builder = new SAXBuilder();
			// The file is decoded as UTF-8 explicitly rather than with the platform default
			// charset.
			BufferedReader reader = new BufferedReader(new InputStreamReader(context.openFileInput("wrn_web_now.xml"),"utf-8"));
			builder.setIgnoringElementContentWhitespace(true);
			Document doc;
			try (reader) {
				doc = builder.build(reader);
			}
			Element root = doc.getRootElement();
			List<?> children = root.getChildren();
			for(Iterator<?> i = children.iterator(); i.hasNext();){
				Element child = (Element)i.next();
				String tagName = child.getName();
				if(tagName.equals("wrn-now-tm")){
					// getChildTextTrim gives null when the named child is absent, so missing
					// fields stay null in the DTO. Root children other than these three tags are
					// ignored.
					dto.setTm(child.getChildTextTrim("tm"));
				}else if(tagName.equals("wrn-now-met1")){
					dto.setMetTmFc(child.getChildTextTrim("met-tm_fc"));
					dto.setMetTmEf(child.getChildTextTrim("met-tm_ef"));
					dto.setMetStr(child.getChildTextTrim("met-str"));
					dto.setMetImg(child.getChildTextTrim("met-img"));
				}else if(tagName.equals("wrn-now-inf")){
					dto.setInfTmFc(child.getChildTextTrim("inf-tm_fc"));
					dto.setInfStr(child.getChildTextTrim("inf-str"));
					dto.setInfImages(getAttaches(child));
				}
			} 
		} catch (Exception e) { 
			// On any failure the DTO is still returned, holding whatever fields were set before
			// the error, so callers never get null.
			e.printStackTrace();
		} 
		return dto;
	}
	

	
}
