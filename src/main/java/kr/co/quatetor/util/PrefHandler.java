/*
 * Keeps app settings in one private SharedPreferences file named "setting" behind a process-wide
 * singleton. The class offers typed raw getters and putters plus named accessors for settings,
 * saved area codes, widget codes and download timestamps. Named setters stage and commit at once,
 * while the generic put, remove and clear methods only stage changes on the shared editor until
 * commit() is called. Saved area codes are turned into LocationDTO objects through
 * AddressMapHelper and DongMapHelper, and download checks compare a stored timestamp with a file
 * in the app's private files directory.
 */
package kr.co.quatetor.util;

import android.content.Context;
import android.content.SharedPreferences;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import kr.co.quatetor.dto.AddressDTO;
import kr.co.quatetor.dto.DongMapDTO;
import kr.co.quatetor.dto.LocationDTO;
import kr.co.quatetor.parse.AddressMapHelper;
import kr.co.quatetor.parse.DongMapHelper;

/**
 * SharedPreferences 핸들러 클래스
 */
@SuppressWarnings("deprecation")
public class PrefHandler {
    public  String LOG_TAG = "KMA "+getClass().getName();
	private final String refreshInterval 	= "refreshInterval";
	private final String pushBreakNews 	= "pushBreakNews";
	private final String areaBreakNews 	= "areaBreakNews";
	private final String networkAgree 		= "networkAgree";
	private final String gpsAgree 			= "gpsAgree";

	/**
	 * Used as a key prefix, with the type number appended, so type 3 is stored under "breakType3".
	 */
	private final String breakType 	= "breakType";

        /**
         * localCode and widgetId are also prefixes, with an index or widget id appended to form
         * each key.
         */
        private final String localCount = "localCount";
        private final String localCode = "localCode";
        private final String widgetCode = "widgetId";

	private SharedPreferences pref;
	/**
	 * One editor is shared by every write, so any commit, including the one inside a named setter,
	 * also flushes changes staged earlier through the generic put methods.
	 */
	private SharedPreferences.Editor editor;

	private Context context;

	private static PrefHandler instance = null;
	/**
	 * The context is kept for the helper lookups in getLocalList and getWidgetLocal and for the
	 * file paths in isDownLoad.
	 */
	private PrefHandler(Context context) {
		this.context = context;
		pref = context.getSharedPreferences("setting", Context.MODE_PRIVATE);
		editor = pref.edit();
	}

	/**
	 * Only the first caller's context is stored, and later calls return the same instance whatever
	 * context they pass.
	 */
	public static PrefHandler getInstance(Context context) {
		if (instance == null) {
			instance = new PrefHandler(context);
		}

		return instance;
	}

	public long getLong(String key, long defValue) {
		return pref.getLong(key, defValue);
	}

	public int getInt(String key, int defValue) {
		return pref.getInt(key, defValue);
	}

	public String getString(String key, String defValue) {
		return pref.getString(key, defValue);
	}

    public boolean getBoolean(String key, boolean defValue) {
        return pref.getBoolean(key, defValue);
    }

    /**
     * remove, the put methods and clear only stage changes, and nothing is persisted until
     * commit() runs.
     */
    public void remove(String key) {
        editor.remove(key);
    }

    public void putBoolean(String key, boolean value) {
        editor.putBoolean(key, value);
    }

    public void putString(String key, String value) {
        editor.putString(key, value);
    }

    public void putInt(String key, int value) {
        editor.putInt(key, value);
    }

    public void putLong(String key, long value) {
        editor.putLong(key, value);
    }

    /**
     * Editor.commit writes synchronously, and its boolean result is discarded.
     */
    public void commit() {
	editor.commit();
	}
    public void clear() {
        editor.clear();
    }

	/* refreshInterval - refresh time  */
	public int getRefreshInterval() {
		// Returns 0 when no interval has been saved.
		return getInt(refreshInterval, 0);
	}

    public void setRefreshInterval(int value) {
        editor.putInt(refreshInterval, value);
        editor.commit();
    }

	/* pushBreakNews - Push break news service enabled */
	public boolean isPushBreakNews() {
		return getBoolean(pushBreakNews, false);
	}

    public void setPushBreakNews(boolean value) {
        editor.putBoolean(pushBreakNews, value);
        editor.commit();
    }

	/* areaBreakNews - Area break news service enabled  */
	public boolean isAreaBreakNews() {
		return getBoolean(areaBreakNews, false);
	}

    public void setAreaBreakNews(boolean value) {
        editor.putBoolean(areaBreakNews, value);
        editor.commit();
    }

	/* networkAgree - Network service agree */
	public boolean isNetworkAgree() {
		return getBoolean(networkAgree, false);
	}

    public void setNetworkAgree(boolean value) {
        editor.putBoolean(networkAgree, value);
        editor.commit();
    }

	/* gpsAgree - GPS service agree */
	public boolean isGpsAgree() {
		return getBoolean(gpsAgree, false);
	}

    public void setGpsAgree(boolean value) {
        editor.putBoolean(gpsAgree, value);
        editor.commit();
    }
    /* breakType - Break news detail type selected */
	public boolean isBreakType(int selected) {
		// With selected = 2, this reads the key "breakType2" and defaults to false.
		return getBoolean(breakType+""+selected, false);
	}

    public void setBreakType(int type, boolean value) {
        editor.putBoolean(breakType+""+type, value);
        editor.commit();
    }

    public int getLocalCount() {
		// The count sets how many indexed area codes getLocalList reads, from index 0 up to count
		// - 1.
		return pref.getInt(localCount, 0);
	}


	public void setLocalCount(int value) {
        editor.putInt(localCount, value);
        editor.commit();
    }

	public String getLocalCode(int idx) {
		// If no code is saved for idx, the fixed default code is returned, so every index below
		// the count resolves to some code.
		return pref.getString(localCode+""+idx, "1159068000");
	}

	public void setLocalCode(int idx, String value) {
        editor.putString(localCode+""+idx, value);
        editor.commit();
    }

	public String getWidgetCode(int widgetId) {
		return getWidgetCode(widgetId ,true);
	}

	/**
	 * When isDefaultLocal is true, a missing key gives the fixed default code; when it is false, a
	 * missing key gives "". The one-argument overload always passes true.
	 */
	public String getWidgetCode(int widgetId , boolean isDefaultLocal) {
		return pref.getString(widgetCode+""+widgetId, isDefaultLocal? "1159068000": "");
	}

	public void setWidgetCode(int widgetId, String value) {
        editor.putString(widgetCode+""+widgetId, value);
        editor.commit();
    }

	public List<LocationDTO> getLocalList(){
		return getLocalList(true);
	}

	/**
	 * For a count greater than zero, builds one LocationDTO per index from its address info and
	 * the shared dong map. For a count of zero, isFirstLocal decides whether the list holds one
	 * default LocationDTO or is returned empty.
	 */
	public List<LocationDTO> getLocalList(boolean isFirstLocal){
		List<LocationDTO> locationDTOs = new ArrayList<LocationDTO> ();
		int maxCount = getLocalCount();
		if(maxCount > 0){
			AddressMapHelper addr = AddressMapHelper.getInstance(context);
            DongMapHelper dong = DongMapHelper.getInstance(context);

            // The dong map is fetched once and shared by every LocationDTO built in the loop.
            Map<String, DongMapDTO> dongMap = dong.getDongMapping();
			for(int i = 0; i<maxCount; i++){
				String areaCode = getLocalCode(i);
				AddressDTO addressDTO = addr.getAddressInf(areaCode);

                LocationDTO locationDTO = new LocationDTO(addressDTO ,  dongMap);
				locationDTOs.add(locationDTO);
			}

			if(locationDTOs == null || locationDTOs.size() == 0) {
                locationDTOs.add(new LocationDTO());
            }

		}else{
            //디폴트 정보를 추가한다.
			if(isFirstLocal)
				locationDTOs.add(new LocationDTO());
		}

		return locationDTOs;
	}

	/**
	 * Starts from a default LocationDTO and replaces it only when the widget's code is non-empty.
	 * Because the code comes from the one-argument lookup, a missing key yields the default code
	 * rather than "".
	 */
	public LocationDTO getWidgetLocal(int widgetID){
		   LocationDTO locationDTO = new LocationDTO() ;
			String areaCode = getWidgetCode(widgetID);
			if(StringUtil.isNotEmpty(areaCode)){
				AddressMapHelper addr = AddressMapHelper.getInstance(context);
                DongMapHelper dong = DongMapHelper.getInstance(context);

                Map<String, DongMapDTO> dongMap = dong.getDongMapping();
				AddressDTO addressDTO = addr.getAddressInf(areaCode);
                 locationDTO = new LocationDTO(addressDTO ,  dongMap);
			}
		return locationDTO;
	}

	/**
	 * The file name itself is the preference key, and the value stored is the current time in
	 * milliseconds.
	 */
	public void setDownLoad(String xmlFile){
		editor.putLong(xmlFile, System.currentTimeMillis());
		editor.commit();
	}

	/**
	 * Returns true only if the file exists in the private files directory, a nonzero timestamp is
	 * stored, and the elapsed whole minutes do not exceed timeOut. Integer division truncates, so
	 * with timeOut = 1, 90 s gives 1 and returns true, while 150 s gives 2 and returns false.
	 */
	public boolean isDownLoad(String xmlFile , int timeOut){
		long current = System.currentTimeMillis();
		long down  = pref.getLong(xmlFile, 0);
		File file =  context.getFileStreamPath(xmlFile);
		if(file.exists() &&  down!=0 ){
			if((current-down)/(1000*60) <= timeOut){
				return true;
			}
		}
		return false;
	}

	/**
	 * Runs the same check as isDownLoad and returns the same result for the same arguments.
	 */
	public boolean isDownLoad_log(String xmlFile , int timeOut){
		long current = System.currentTimeMillis();
		long down  = pref.getLong(xmlFile, 0);
		File file =  context.getFileStreamPath(xmlFile);
		if(file.exists() &&  down!=0 ){
			if((current-down)/(1000*60) <= timeOut){
				return true;
			}
		}
		return false;
	}


}
