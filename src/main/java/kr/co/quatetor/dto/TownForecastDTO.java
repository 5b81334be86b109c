/*
 * Holds one forecast time slot for a town as raw strings filled in through setters, and turns them
 * into display text. The time getters all start from tm, read as yyyyMMddHHmm, with day as a
 * whole-day offset and hour as an hour-of-day string. The weather getters hand sky, pty and the
 * precipitation and wind fields to WeatherUtils. Some getters guard their numeric parsing and fall
 * back to "-" or "", while the hour-based ones throw on a null or non-numeric hour. isValid gates
 * an instance on whether tm parses.
 */
package kr.co.quatetor.dto;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

import kr.co.quatetor.util.AppUtils;
import kr.co.quatetor.util.WeatherUtils;

public class TownForecastDTO {

  private String seq;
  private String tm;
  private String hour;
  /**
   * Whole days added to tm by getCurrentDate; it must parse as an int there.
   */
  private String day;
  private String temp;
  private String tmx;
  private String tmn;
  private String sky;
  private String pty;
  private String wfKor;
  private String pop;
  private String r12;
  private String s12;
  private String r06;
  private String s06;
  private String ws;
  private String wd;
  private String wdKor;
  private String reh;

  /**
   * True only when AppUtils.getDate yields a non-null Date for tm in yyyyMMddHHmm; the other
   * fields are not checked.
   */
  public boolean isValid() {
    return (getTmDate() != null);
  }

  public Date getTmDate() {
    return AppUtils.getDate(tm, "yyyyMMddHHmm");
  }

  public String getTm() {
    return AppUtils.getDateFormat(tm, "MM/dd HH:mm");
  }

  public String getTm3() {
    return AppUtils.getDateFormat(tm, "yyyy.MM.dd HH:mm");
  }

  /**
   * Formats tm with the given pattern and intervalDay through AppUtils.getDateFormat, then
   * round-trips the text through an int so leading zeros drop, e.g. "09" becomes "9"; on any
   * failure the stack trace is printed and "" is returned.
   */
  public String getTm(String pattern, int intervalDay) {
    String hour = "";
    try {
      int intHour = Integer.parseInt(AppUtils.getDateFormat(tm, pattern, intervalDay));
      hour = Integer.toString(intHour);
    } catch (Exception e) {
      e.printStackTrace();
    }
    return hour;
  }

  public String getStartTmAMPM() {
    // Start of a three-hour span: the date label, a newline, then hour minus 3, so hour "12" ends
    // with "9시" and hour "3" with "0시"; a null or non-numeric hour throws NumberFormatException
    // here.
    return AppUtils.getDateForNowWeather(tm, day) + "\n" + Integer.toString(Integer.parseInt(hour) - 3) + "시";
  }

  public String getEndTmAMPM() {
    return AppUtils.getDateForNowWeather(tm, day) + "\n" + hour + "시";
  }

  public String getTm2() {
    return AppUtils.getDateFormat2(tm, hour, day);
  }

  public String getCurrentDate() {
    // One formatter first parses tm and then, after applyPattern, prints the shifted date, so the
    // parse must come before the pattern change.
    SimpleDateFormat format = new SimpleDateFormat("yyyyMMddHHmm", Locale.KOREA);
    String date = "";
    try {
      Calendar cal = Calendar.getInstance();
      Date dt = format.parse(tm);
      cal.setTime(dt);
      // Calendar.add rolls over month and year ends, so day "1" on a month's last day gives the
      // first of the next month; a null day or tm is caught below and leaves "".
      cal.add(Calendar.DATE, Integer.parseInt(day));

      format.applyPattern("yyyy-MM-dd");
      date = format.format(cal.getTime());

    } catch (Exception e) {
      e.printStackTrace();
    }
    return date;
  }

  public String getSeq() {
    return this.seq;
  }

  public String getHour() {
    return this.hour;
  }

  public int getHourInt() {
    return Integer.parseInt(this.hour);
  }

  public String getStartHourSymbol() {
    return (Integer.parseInt(this.hour) - 3) + "시";
  }

  public String getHourSymbol() {
    // Maps "24" to "0시"; any other hour is suffixed unchanged, and a null hour throws
    // NullPointerException on equals.
    if (this.hour.equals("24")) {
      return  "0시";
    } else {
      return this.hour + "시";
    }
  }


  public String getDay() {
    return day;
  }

  public String getTemp() {
    return this.temp;
  }

  public String getTmx() {
    return this.tmx;
  }

  public String getTmn() {
    return this.tmn;
  }

  public String getTempSymbol(String symbol) {
    String value = "";
    try {
      // Rounds with Math.round on a float, so "23.6" becomes "24" and "-2.5" becomes "-2" before
      // WeatherUtils.getNullString adds the symbol; a null or non-numeric temp lands in the catch
      // and yields "-".
      value = WeatherUtils.getNullString(Integer.toString(Math.round(Float.parseFloat(this.temp))), symbol);
    } catch (Exception e) {
      value = "-";
      e.printStackTrace();
    }
    return value;
  }

  public String getTempSymbol() {
    return getTempSymbol("℃");
  }

  /**
   * Same rounding and "-" fallback as getTempSymbol, applied to tmx with a fixed ℃; getTmnSymbol
   * does the same for tmn.
   */
  public String getTmxSymbol() {
    String value = "";
    try {
      value = WeatherUtils.getNullString(Integer.toString(Math.round(Float.parseFloat(this.tmx))), "℃");
    } catch (Exception e) {
      value = "-";
      e.printStackTrace();
    }
    return value;
  }

  public String getTmnSymbol() {
    String value = "";
    try {
      value = WeatherUtils.getNullString(Integer.toString(Math.round(Float.parseFloat(this.tmn))), "℃");
    } catch (Exception e) {
      value = "-";
      e.printStackTrace();
    }
    return value;
  }

  public int getPty() {
    // Converted to int through AppUtils.fixInt with 0 as the second argument, whereas getMake12,
    // getMake06 and getRainSnow pass the raw pty string on.
    return AppUtils.fixInt(this.pty, 0);
  }

  public int getDFSWfCode() {
    // Passes sky, pty and hour as strings, unlike WeatherTimeDTO, which parses them to ints first.
    return WeatherUtils.getDFSWfCode(this.sky, this.pty, this.hour);
  }

  public String getWfKor() {
    return this.wfKor;
  }

  public String getPop() {
    return WeatherUtils.getNullString(this.pop, "");
  }

  public String getPopSymbol() {
    return WeatherUtils.getNullString(this.pop, "%");
  }

  public String getR12() {
    return WeatherUtils.MakeR12Kor(this.r12);
  }

  public String getS12() {
    return WeatherUtils.MakeS12Kor(this.s12);
  }

  public String getR06() {
    return WeatherUtils.MakeR06Kor(r06);
  }

  public String getS06() {
    return WeatherUtils.MakeS06Kor(s06);
  }

  /*
   * 12시간 강수량
   */
  public String getMake12() {
    return WeatherUtils.getMake12(pty, r12, s12, true);
  }

  /*
   * 6시간 강수량
   */
  public String getMake06() {
    return WeatherUtils.getMake06(pty, r06, s06, true);
  }

  public String getRainSnow() {
    return WeatherUtils.getRainSnow(pty, true);
  }


  public String getWs() {
    return WeatherUtils.getNullString(WeatherUtils.getWs(this.ws), "");
  }

  public String getWsSymbol() {
    return WeatherUtils.getNullString(WeatherUtils.getWs(this.ws), "m/s");
  }

  public String getWd() {
    return this.wd;
  }

  public String getWdKor() {
    return this.wdKor;
  }

  public String getReh() {
    return WeatherUtils.getNullString(reh, "");
  }

  public String getRehSymbol() {
    return WeatherUtils.getNullString(reh, "%");
  }

  public void setTm(String tm) {
    this.tm = tm;
  }

  public void setSeq(String seq) {
    this.seq = seq;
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

  public void setTmx(String tmx) {
    this.tmx = tmx;
  }

  public void setTmn(String tmn) {
    this.tmn = tmn;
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

  public void setPop(String pop) {
    this.pop = pop;
  }

  public void setR12(String r12) {
    this.r12 = r12;
  }

  public void setS12(String s12) {
    this.s12 = s12;
  }

  public void setR06(String r06) {
    this.r06 = r06;
  }

  public void setS06(String s06) {
    this.s06 = s06;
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


  @Override
  public String toString() {
    return "TownForecastDTO [tm=" + tm + ", seq=" + seq + ", hour=" + hour + ", day=" + day + ", temp=" + temp + ", tmx=" + tmx + ", tmn=" + tmn
        + ", sky=" + sky + ", pty=" + pty + ", wfKor=" + wfKor + ", pop=" + pop + ", r12=" + r12 + ", s12=" + s12 + ", ws=" + ws + ", wd=" + wd
        + ", wdKor=" + wdKor + ", reh=" + reh + "]";
  }

}
