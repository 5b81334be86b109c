/*
 * Describes the user's chosen area: grid x and y, a display name, an area code, a slash-separated
 * weekly-station string and a regional id. The constructors fill different subsets of these. The
 * AddressDTO constructor takes the last two from the DongMapDTO found for the address code.
 * getLocalCityCode, getLocalWideCode and getLocalWeeklyCode split localWeekly and return parts 0,
 * 1 and 2.
 */
package kr.co.quatetor.dto;

import java.util.Map;

import kr.co.quatetor.util.AppUtils;

public class LocationDTO {
	private String localX;
	private String localY;
	private String localName;
	private String localCode;
	private String localWeekly;
	private String localDailyLandRegId;
	
	/**
	 * This constructor and the next two leave localWeekly null, so the three code getters return
	 * "" until setLocalWeekly runs.
	 */
	public LocationDTO(String localX, String localY, String localName){
		this.localX = localX;
		this.localY = localY;
		this.localName = localName;
	}
	
	public LocationDTO(String localX, String localY, String localName, String code){
		this.localX = localX;
		this.localY = localY;
		this.localName = localName;
		this.localCode = code;
	}
	public LocationDTO(String localX, String localY, String localName, String code, String dailyLandRegId){
        this.localX = localX;
        this.localY = localY;
        this.localName = localName;
        this.localCode = code;
        this.localDailyLandRegId = dailyLandRegId;
    }
	/**
	 * Fills every field with a fixed area; its localWeekly splits into "109", "11B00000" and
	 * "11B10101".
	 */
	public LocationDTO() {
	    localX = "59";
	    localY = "125";
	    localName ="서울특별시 동작구 신대방2동";
	    localCode = "1159068000"; //신대방2동
	    localWeekly = "109/11B00000/11B10101";
	    localDailyLandRegId = "11B10101";
	}
	
	public LocationDTO(AddressDTO info, Map<String, DongMapDTO> dongMap) {
		String strLocalName = info.getSd() + " " + info.getGg()+ " "+info.getDong();
		localX = info.getX();
		localY = info.getY();
		localName = AppUtils.townNameCutString2(strLocalName);
		localCode = info.getCode();
		DongMapDTO dm = AppUtils.getDongMapping(info.getCode(), dongMap);
		// With no mapping entry both values become "" rather than null, so the code getters return
		// "" for each index.
		if(dm !=null) {
    		localWeekly = dm.getWeeklyStn();
    		localDailyLandRegId = dm.getRegDailyLand();
		} else {
		    localWeekly = "";
		    localDailyLandRegId = "";
		}
	}
	
	public void setLocalWeekly(Map<String, DongMapDTO> dongMap)
	{
	    localWeekly = AppUtils.getWeeklyStn(localCode, dongMap);
	}
	public String getLocalX() {
		return localX;
	}
	public String getLocalY() {
		return localY;
	}
	public String getLocalName() {
		return localName;
	}
	/**
	 * Keeps the second and third space-separated words; for example, "A B C D" gives "B C". With
	 * fewer than three words the index error is caught and the whole name is returned; a null name
	 * returns null.
	 */
	public String getLocalName2() {
        String strLocalName2 = "";
        try {
            strLocalName2 = localName.split(" ")[1] + " " + localName.split(" ")[2];
        } catch (Exception e) {
            strLocalName2 = localName;
            e.printStackTrace();
        }
        return strLocalName2;
    }
	public String getLocalCode() {
		return localCode;
	}
	public String getLocalCityCode() {
	    return getWeekly(0);
	}
	public String getLocalWideCode() {
	    return getWeekly(1);
	}
	public String getLocalWeeklyCode() {
        return getWeekly(2);
    }
	/**
	 * Any failure, including an index past the last part, is logged and falls through to "".
	 */
	private String getWeekly(int index){
        
        try{
            if(this.localWeekly != null)
                return this.localWeekly.split("/")[index];
        } catch (Exception e ){
            e.printStackTrace();
        }
         return "";   
    }
    
	@Override
	public String toString() {
		return "LocationDTO [localX=" + localX + ", localY=" + localY
				+ ", localName=" + localName + ", localCode=" + localCode
				+ ", localWeekly=" + localWeekly + ", localDailyLandRegId="
				+ localDailyLandRegId + "]";
	}

	public String getLocalDailyLandRegId() {
		return localDailyLandRegId;
	}

	public void setLocalDailyLandRegId(String localDailyLandRegId) {
		this.localDailyLandRegId = localDailyLandRegId;
	}

}
