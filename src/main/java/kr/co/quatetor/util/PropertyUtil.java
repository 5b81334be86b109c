/*
 * Loads "system.properties" from the app assets once into a static Properties object and builds
 * request URLs and file names from its entries. getBaseUrl chooses the development or production
 * domain key from the DEV entry and appends the value stored under the given key. The getUrl
 * overloads then add a raw suffix, an encoded query string from a map, or gridx/gridy parameters,
 * and the getXml overloads build ".xml" names from a property value joined with underscores. If
 * loading fails, the properties stay empty, so lookups return null and StringBuilder appends the
 * text "null".
 */
package kr.co.quatetor.util;

import android.content.Context;
import android.content.res.AssetManager;
import android.util.Log;

import java.io.InputStream;
import java.net.URLEncoder;
import java.util.Iterator;
import java.util.Map;
import java.util.Properties;

import kr.co.quatetor.dto.LocationDTO;

/**
 * Properties 핸들러 클래스, 시스템 데이터 처리 유틸리티
 */
public class PropertyUtil {

    private String LOG_TAG = "RoseClinic "+getClass().getName();

    /**
     * Being static, the loaded entries are shared by the whole process, and setProperty changes
     * them only in memory.
     */
    private static Properties properties = new Properties();

    private static PropertyUtil pro = null;

    /**
     * The finally block closes the asset stream even when load throws, and any failure in open or
     * load is logged so construction still completes.
     */
    private PropertyUtil(Context context) {
        try {
            AssetManager assetManager = context.getAssets();

            InputStream in = assetManager.open("system.properties");
            try {
                properties.load(in);
            } finally {
                in.close();
            }
        } catch (Exception e) {
            Log.e(LOG_TAG, e.getMessage());
        }
    }

    /**
     * Only the first caller's context is used to load the asset.
     */
    public static PropertyUtil getInstance(Context context) {
        if(pro == null) {
            pro = new PropertyUtil(context);
        }

        return pro;
    }

    public String getProperty(String key) {
        return properties.getProperty(key);
    }

    public void setProperty(String key, String value) {
        properties.setProperty(key, value);
    }

    /**
     * When DEV equals "yes" in any letter case, the result is API.DEV_DOMAIN's value followed by
     * the value under json; otherwise API.DOMAIN's value is used. A missing key contributes the
     * text "null" rather than throwing.
     */
    public String getBaseUrl(String json) {
        String dev = properties.getProperty("DEV");
        String url;
        if(dev != null && dev.equalsIgnoreCase("YES")) {
            url = new StringBuilder().append(properties.getProperty("API.DEV_DOMAIN")).append(properties.getProperty(json)).toString();
        } else {
            url = new StringBuilder().append(properties.getProperty("API.DOMAIN")).append(properties.getProperty(json)).toString();
        }

        return url;
    }

    public String getUrl(String json) {
        String url = null;

        try {
            url = getBaseUrl(json);
        } catch (Exception e) {
            Log.e(LOG_TAG, e.getMessage(), e);
        }

        return url;
    }

    /**
     * usereq is appended as is, with no separator and no encoding.
     */
    public String getUrl(String json, String usereq) {
        String url = null;

        try {
            url = getBaseUrl(json);

            if(usereq != null)
                url = new StringBuilder().append(url).append(usereq).toString();
        } catch (Exception e) {
            Log.e(LOG_TAG, e.getMessage(), e);
        }

        return url;
    }

    /**
     * A null or empty map leaves the base URL unchanged, and otherwise getParam supplies the query
     * string with its leading "?".
     */
    public String getUrl(String json, Map<String, String> params) {
        String url = null;

        try {
            url = getBaseUrl(json);

            if(params != null && !params.isEmpty())
                url = new StringBuilder().append(url).append(getParam(params)).toString();
        } catch(Exception e) {
            Log.e(LOG_TAG, e.getMessage(), e);
        }

        return url;
    }

    /**
     * The values are appended without encoding, so gridx "60" and gridy "127" give base +
     * "?gridx=60&gridy=127".
     */
    public String getUrl(String json, String gridx, String gridy) {
        String url = null;

        try {
            url = new StringBuilder().append(getBaseUrl(json)).
                    append("?gridx=").append(gridx).
                    append("&gridy=").append(gridy).
                    toString();
        } catch (Exception e) {
            Log.e(LOG_TAG, e.getMessage(), e);
        }

        return url;
    }


    /**
     * A null params throws inside the try block, so the method logs the exception and returns
     * null.
     */
    public String getUrl(String json, LocationDTO params) {
        String url = null;

        try {
            url = new StringBuilder().append(getBaseUrl(json)).
                    append("?gridx=").append(params.getLocalX()).
                    append("&gridy=").append(params.getLocalY()).
                    toString();
        } catch (Exception e) {
            Log.e(LOG_TAG, e.getMessage(), e);
        }

        return url;
    }

    /**
     * Returns the raw property value, or null when the key is absent.
     */
    public String getXml(String json){
        String url = null;

        try {
            url = properties.getProperty(json);
        } catch (Exception e) {
            Log.e(LOG_TAG, e.getMessage(), e);
        }

        return url;
    }

    /**
     * A property value "weather" with usereq "A1" gives "weather_A1.xml".
     */
    public String getXml(String json, String usereq) {
        String url = null;

        try {
            url = new StringBuilder().append(properties.getProperty(json)).append("_").append(usereq).append(".xml").toString();
        } catch (Exception e) {
            Log.e(LOG_TAG, e.getMessage(), e);
        }

        return url;
    }

    /**
     * The parts are joined as value_gridx_gridy.xml, for example "weather_60_127.xml".
     */
    public String getXml(String json, String gridx, String gridy) {
        String url = null;

        try {
            url = new StringBuilder().append(properties.getProperty(json)).
                    append("_").append(gridx).
                    append("_").append(gridy).
                    append(".xml").
                    toString();
        } catch (Exception e) {
            Log.e(LOG_TAG, e.getMessage(), e);
        }

        return url;
    }


    /**
     * A null params makes the call throw inside the try block, so the method logs it and returns
     * null.
     */
    public String getXml(String json, LocationDTO params) {
        String url = null;

        try {
            url = new StringBuilder().append(properties.getProperty(json)).
                    append("_").append(params.getLocalX()).
                    append("_").append(params.getLocalY()).
                    append(".xml").
                    toString();
        } catch (Exception e) {
            Log.e(LOG_TAG, e.getMessage(), e);
        }

        return url;
    }

    /**
     * Returns "" for a null or empty map and otherwise builds "?k1=v1&k2=v2" in the map's key
     * iteration order. Values go through AppUtils.fixNull and then the one-argument
     * URLEncoder.encode, which uses the platform default charset, while keys are not encoded. For
     * example, {a: "1 2"} gives "?a=1+2".
     */
    public String getParam(Map<String, String> params) {
        String tmp = "";

        try {
            if(params != null && !params.isEmpty()) {
                StringBuffer sbUrl = new StringBuffer();
                Iterator<?> iterator = params.keySet().iterator();

                while(iterator.hasNext()) {
                    String paramKey = (String) iterator.next();
                    String paramVal = URLEncoder.encode(AppUtils.fixNull(params.get(paramKey), ""));

                    if(paramVal != null) {
                        // 첫 파라미터는 '?', 이후는 '&'로 연결
                        if(sbUrl.length() > 0) {
                            sbUrl.append("&" + paramKey + "=" + paramVal);
                        } else {
                            sbUrl.append("?" + paramKey + "=" + paramVal);
                        }
                    }
                }

                tmp = new StringBuilder().append(tmp).append(sbUrl.toString()).toString();
            }
        } catch (Exception e) {
            Log.e(LOG_TAG, e.getMessage(), e);
        }

        return tmp;
    }



}
