/*
 * Static helpers that read whole text from an asset or a stream, zero-pad small numbers to two
 * digits, and test strings for null or empty.
 */
package kr.co.quatetor.util;

import android.content.Context;
import android.util.Log;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

public class StringUtil {

    private static final String LOG_TAG = "COOTOO StringUtil.class";

    /**
     * If the asset cannot be opened, the IOException is swallowed and "" is returned.
     */
    public static String getString(Context con, String file) {
        String s = "";
        try {
            s = getString(con.getAssets().open(file));
        } catch (IOException e) {
        }
        return s;
    }

    /**
     * Reads with the platform default charset and adds "\n" after every line, so "\r\n" endings
     * become "\n" and any non-empty result ends with a newline. A read error is logged and
     * whatever text was read so far is returned. The stream is always closed in finally.
     */
    public static String getString(InputStream in) {
        StringBuilder buf = new StringBuilder();

        try {
            BufferedReader br = new BufferedReader(new InputStreamReader(in));
            String str = null;

            while ((str = br.readLine()) != null) {
                buf.append(str).append("\n");
            }
            if (br != null) {
                br.close();
            }
        } catch (Exception e) {
            Log.e(LOG_TAG, "Exception", e);
        } finally {
            try {
                in.close();
            } catch (IOException e) {
                Log.e(LOG_TAG, "IOException", e);
            }
        }
        return buf.toString();
    }

    /**
     * 5 gives "05" and 10 gives "10", but a negative value also gets the prefix, so -3 gives
     * "0-3".
     */
    public static String pad(int c) {
        return c >= 10 ? String.valueOf(c) : "0" + String.valueOf(c);
    }

    public static boolean isNotEmpty(String str) {
        return !isEmpty(str);
    }
    public static boolean isEmpty(String str) {

		// True for null or a zero-length string; whitespace-only text such as " " counts as not
		// empty.
		return str == null || str.length()==0 || str.equals("");

	}

    /**
     * 문자열이 Null 또는 "" 인지
     */
    public static boolean isNull(String strValue) {
        // Gives the same result as isEmpty for every input.
        return strValue == null || strValue.equals("");
    }

    /**
     * 문자열이 있는지
     */
    public static boolean isNotNull(String strValue) {
        return (strValue != null && !strValue.equals(""));
    }

}
