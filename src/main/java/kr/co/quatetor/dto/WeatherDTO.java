/*
 * Holds the current observation for one town plus a map of per-hour WeatherTimeDTO entries, and
 * derives display text from the raw strings. getJisu picks between the discomfort index and the
 * wind-chill temperature by the device's current month, not by tm. The parsing of temp, ws and reh
 * is wrapped in try/catch, so bad values become "-" or the -1 sentinel rather than exceptions.
 * Precipitation text depends on pty, where "0" forces the "-.-" placeholder. isValid relies on tm
 * formatting through getTmEx.
 */
package kr.co.quatetor.dto;

import android.util.Log;

import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;

import kr.co.quatetor.util.AppUtils;
import kr.co.quatetor.util.WeatherUtils;

/**
 * 서버로 부터 내려 받은 전체 날씨 정보와 개별 날씨 정보를 담는다.
 */
public class WeatherDTO {

  /**
   * Instance field built from the runtime class name; getRn1Null logs under it and toString
   * includes it.
   */
  public String LOG_TAG = "KMA " + getClass().getName();

  private String townName;
  private String tm;
  private String hour;
  private String day;
  private String temp;
  private String sky;
  private String pty;
  private String wfKor;
  private String ws; 	// 풍속
  private String wd; 	// 풍향
  private String wdKor; 	// 풍향(한국어)
  private String reh; 	// 습도
  private String rn1; 	// 1시간 강수량
  private String rn1Kor; 	// 1시간 강수량(한국어)

  /**
   * Keyed by the plusHour string given to setList; a repeated key replaces the earlier entry, and
   * HashMap gives no key order when iterated.
   */
  private Map<String, WeatherTimeDTO> list = new HashMap<String, WeatherTimeDTO>();

  public WeatherDTO() {
    super();
  }

  public boolean isValid() {
    return (getTmEx() != null);
  }

  public String getJisu() {
    String jisu = null;
    Calendar calendar = Calendar.getInstance();
    // Calendar.MONTH is zero-based, hence the +1: June to September take the discomfort text,
    // April, May and October get "", and November through March take wind chill.
    int curMonth = calendar.get(Calendar.MONTH) + 1;
    if (curMonth >= 6 && curMonth <= 9) {
      // 여름 6 ~ 9월
      jisu = getUncomfortIndexText();
    } else if (curMonth < 11 && curMonth > 3) {
      // 4, 5, 10월
      jisu = "";
    } else {
      // 겨울 11 ~ 3월
      jisu = getWindChillTemp();
    }
    return jisu;
  }

  public String getJisuName() {
    return "";
  }

  /**
   * 체감온도(Wind chill)를 계산해 반환한다.
   */
  public String getWindChillTemp() {

    String wchillTemp = "";
    float t = 0;	// 기온
    float v = 0;	// 풍속
    float af = 0;	// tmpTemp

    try {
      t = Float.parseFloat(this.temp);
      v = Float.parseFloat(this.ws);
      af = t;
      // Converts m/s to km/h; the formula applies only above 4.8 km/h (about 1.33 m/s), and below
      // that the air temperature itself is returned. For temp -5 and ws 5: 18 km/h, 18^0.16 ≈
      // 1.588, af ≈ -11.19, shown as "-11℃".
      v = v * 3.6f; // m/s to km/h
      if (v > 4.8) {
        v = (float) Math.pow(v, 0.16f);
        af = 13.120f + 0.6215f * t - 11.37f * v + 0.3965f * v * t;
        if (af > t) { // 실제온도보다 높을수 없음.
          af = t;
        }
      }
      wchillTemp = Integer.toString(Math.round(af)) + "℃"; // 반올림
    } catch (Exception e) {
      wchillTemp = "-";
      e.printStackTrace();
    }

    return wchillTemp;
  }

  /**
   * 불쾌지수 DI = 1.8 X 기온 - 0.55X(1.0 - 상대습도) X (1.8 X 기온 - 26) + 32
   */
  public double getUncomfortIndex() {
    double uncomfortIndex = -1;

    try {
      double tempValue = Double.parseDouble(this.temp);
      double rehValue = Double.parseDouble(this.reh);
      // reh is a percentage and is scaled to a fraction here. For temp 30 and reh 70: 54 - 0.55 ×
      // 0.3 × 28 + 32 = 81.38, which getUncomfortIndexText reports as "매우높음".
      uncomfortIndex = (1.8 * tempValue - 0.55 * (1.0 - rehValue / 100.0) * (1.8 * tempValue - 26.0) + 32.0);
    } catch (Exception e) {
      uncomfortIndex = -1;
      e.printStackTrace();
    }

    return uncomfortIndex;

  }

  public String getUncomfortIndexText() {
    double value = getUncomfortIndex();
    String text = "";
    // -1 is the parse-failure sentinel from getUncomfortIndex; the bands are below 68, 68 up to
    // 75, 75 up to 80, and 80 or more.
    if (value == -1) {
      text = "-";
    } else if (value < 68) {
      text = "낮음";
    } else if (value < 75 && value >= 68) {
      text = "보통";
    } else if (value < 80 && value >= 75) {
      text = "높음";
    } else {
      text = "매우높음";
    }
    return text;
  }

  public String getTownName() {
    return AppUtils.townNameCutString(this.townName);
  }

  public String getWide() {
    // getWide, getCity and getDong all cut the same townName, passing index 0, 1 and 2 to
    // AppUtils.getCutString.
    return AppUtils.getCutString(this.townName, 0);
  }

  public String getCity() {
    return AppUtils.getCutString(this.townName, 1);
  }

  public String getDong() {
    return AppUtils.getCutString(this.townName, 2);
  }

  public String getTm() {
    return this.tm;
  }

  public String getTmEx() {
    // isValid treats a null result from this formatting as an invalid record.
    return AppUtils.getDateFormat(this.tm, "M'월' d'일' HH:mm");
  }

  public String getTmEx(String format) {
    return AppUtils.getDateFormat(this.tm, format);
  }

  public String getHour() {
    return this.hour;
  }

  public String getDay() {
    return this.day;
  }

  public String getTemp() {
    return WeatherUtils.getNullString(this.temp, "");
  }

  public String getTempEx() {
    String tempText = "";
    try {
      double tempD = Double.parseDouble(this.temp);
      // Math.round on a double returns a long, which is cast back to int; "23.5" becomes "24" and
      // "-0.5" becomes "0", while a null or non-numeric temp gives "-".
      tempText = Integer.toString((int) Math.round(tempD)); // 반올림
    } catch (Exception e) {
      tempText = "-";
      e.printStackTrace();
    }
    return tempText;
  }

  public String getSky() {
    return this.sky;
  }

  public String getPty() {
    return this.pty;
  }

  public String getWfKor() {
    return this.wfKor;
  }

  public int getBackground() {
    return WeatherUtils.getWeatherBackgroundId(this.wfKor, AppUtils.fixNull(this.hour, 12));
  }

  public String getWsSymbol() {
    return WeatherUtils.getNullString(WeatherUtils.getWs(this.ws), "m/s");
  }

  public String getWs() {
    return WeatherUtils.getWs(this.ws);
  }

  public String getWd() {
    return this.wd;
  }

  public String getWdKor() {
    return this.wdKor;
  }

  public String getRehSymbol() {
    return WeatherUtils.getNullString(reh, "%");
  }

  public String getReh() {
    return this.reh;
  }

  public String getRn1() {
    return this.rn1;
  }

  /**
   * 1시간 누적 강수량 반환 ( pty == 0 면 "-.-", rn1 이 null, 값없음 이면 "-.-")
   */
  public String getRn1Null() {

    String rn1 = "-.-";
    try {
      // pty "0" yields "-.-" whatever rn1 holds; a null pty throws here, is caught and logged, and
      // also yields "-.-".
      if (this.pty.equals("0")) {
        rn1 = "-.-";
      } else {
        rn1 = WeatherUtils.getNullString(this.rn1, "-.-", "");
      }
    } catch (Exception e) {
      rn1 = "-.-";
      Log.e(this.LOG_TAG, e.getMessage(), e);
    }
    return rn1;
  }

  /**
   * 1시간 강수량 반환 ( pty == 0 면 "-.-mm", rn1 이 null, 값없음 이면 "-.-mm")
   */
  public String getRn1Symbol() {

    String symbol;

    // Checks pty for null explicitly, so a null pty falls through to the rn1 branch instead of the
    // placeholder, unlike getRn1Null.
    if (this.pty != null && this.pty.equals("0")) {
      symbol = "-.-mm";
    } else {
      symbol = WeatherUtils.getNullString(this.rn1, "-.-", "mm");
    }

    return symbol;
  }

  public String getRn1Kor() {
    // Built from pty and rn1 through getRn1Symbol rather than from the value given to setRn1Kor.
    return getRn1Symbol();
  }

  public void setTownName(String townName) {
    this.townName = townName;
  }

  public void setTm(String tm) {
    this.tm = tm;
  }

  public void setHour(String hour) {
    this.hour = hour;
  }

  public void setDay(String day) {
    this.day = day;
  }

  public void setTemp(String temp) {
    this.temp = temp;
  }

  public void setSky(String sky) {
    this.sky = sky;
  }

  public void setPty(String pty) {
    this.pty = pty;
  }

  public void setWfKor(String wfKor) {
    this.wfKor = wfKor;
  }

  public void setWs(String ws) {
    this.ws = ws;
  }

  public void setWd(String wd) {
    this.wd = wd;
  }

  public void setWdKor(String wdKor) {
    this.wdKor = wdKor;
  }

  public void setReh(String reh) {
    this.reh = reh;
  }

  public void setRn1(String rn1) {
    this.rn1 = rn1;
  }

  public void setRn1Kor(String rn1Kor) {
    this.rn1Kor = rn1Kor;
  }

  public Map<String, WeatherTimeDTO> getList() {
    // Returns the map itself, so changes a caller makes show up in this object.
    return this.list;
  }

  public void setList(String plusHour, WeatherTimeDTO data) {
    this.list.put(plusHour, data);
  }

  @Override
  public String toString() {
    return "WeatherDTO [LOG_TAG=" + LOG_TAG + ", townName=" + townName + ", tm=" + tm + ", hour=" + hour + ", day=" + day + ", temp=" + temp + ", sky="
        + sky + ", pty=" + pty + ", wfKor=" + wfKor + ", ws=" + ws + ", wd=" + wd + ", wdKor=" + wdKor + ", reh=" + reh + ", rn1=" + rn1 + ", rn1Kor="
        + rn1Kor + ", list=" + list + "]";
  }

}
