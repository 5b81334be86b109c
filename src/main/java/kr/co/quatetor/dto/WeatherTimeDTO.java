/*
 * Holds one hourly slot that WeatherDTO stores in its map through setList, with raw strings for
 * time, temperature, sky and precipitation. Getters either return the raw values or format them
 * through AppUtils and WeatherUtils.
 */
package kr.co.quatetor.dto;

import kr.co.quatetor.util.AppUtils;
import kr.co.quatetor.util.WeatherUtils;

/**
 * 기상정보 시간 데이터
 */
public class WeatherTimeDTO {

  private String seq;
  private String day;
  private String hour;
  private String temp;

  private String sky;		// 하늘 형태
  private String pty;
  private String wfKor;
  private String rn1;
  private String rn1Kor;


  public int getWeatherIcon() {
    // Parses sky, pty and hour to int before calling WeatherUtils.getDFSWfCode; a null or
    // non-numeric field throws NumberFormatException, which is not caught here.
    return WeatherUtils.getDFSWfCode(Integer.parseInt(this.sky), Integer.parseInt(this.pty), Integer.parseInt(this.hour));
  }

  public WeatherTimeDTO() {
    super();
  }

  public boolean isValid() {
    // Only temp is checked: the slot is valid when temp is non-null and non-empty.
    return this.temp != null && !this.temp.equals("");
  }

  public String getSeq() {
    return seq;
  }

  public String getDay() {
    return this.day;
  }

  public String getHourAMPM() {
    return AppUtils.getHourAMPM(this.hour);
  }

  public String getTmAmPm(String tm) {
    String result = "";
    // Hour "24" moves the date label one day on, e.g. day "0" is passed as "1", while the hour
    // text still comes from "24"; this branch needs day to parse as an int.
    if ("24".equals(this.hour)) {
      result = AppUtils.getDateForNowWeather(tm, Integer.toString(Integer.parseInt(this.day) + 1)) + "\n" + AppUtils.getHourAMPM(this.hour);
    } else {
      result = AppUtils.getDateForNowWeather(tm, this.day) + "\n" + AppUtils.getHourAMPM(this.hour);
    }
    return result;
  }

  public String getHour() {
    return this.hour;
  }

  public String getTempSymbol() {
    return WeatherUtils.getNullString(this.temp, "℃");
  }

  public String getTempNull() {
    return WeatherUtils.getNullString(this.temp, "");
  }

  public String getTemp() {
    return temp;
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

  public String getRn1() {
    return this.rn1;
  }

  public String getRn1Kor() {
    // Passes rn1Kor through AppUtils.fixNull, unlike the raw rn1 getter.
    return AppUtils.fixNull(this.rn1Kor);
  }

  public void setSeq(String seq) {
    this.seq = seq;
  }

  public void setDay(String day) {
    this.day = day;
  }

  public void setHour(String hour) {
    this.hour = hour;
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

  public void setRn1(String rn1) {
    this.rn1 = rn1;
  }

  public void setRn1Kor(String rn1Kor) {
    this.rn1Kor = rn1Kor;
  }

  @Override
  public String toString() {
    return "WeatherTimeDTO [seq=" + seq + ", day=" + day + ", hour=" + hour + ", temp=" + temp + ", sky=" + sky + ", pty=" + pty + ", wfKor=" + wfKor
        + ", rn1=" + rn1 + ", rn1Kor=" + rn1Kor + "]";
  }

}
