/*
 * Holds eight string values for one station, such as ta, taMax, taMin, rnDay and sdNew. It is a
 * plain bean whose getters return exactly what the setters stored, without parsing.
 */
package kr.co.quatetor.dto;

/**
 * Fields start as null, since there is no constructor beyond the default one.
 */
public class CityYesterdayDTO {
    private String stnId;
    private String stnKo;
    private String stnEn;
    private String ta;
    private String taMax;
    private String taMin;
    /**
     * rnDay and sdNew are kept as text, so a caller must parse them before doing any arithmetic.
     */
    private String rnDay;
    private String sdNew;
   
    public String getStnId() {
        return stnId;
    }
    public void setStnId(String stnId) {
        this.stnId = stnId;
    }
    public String getStnKo() {
        return stnKo;
    }
    public void setStnKo(String stnKo) {
        this.stnKo = stnKo;
    }
    public String getStnEn() {
        return stnEn;
    }
    public void setStnEn(String stnEn) {
        this.stnEn = stnEn;
    }
    public String getTa() {
        return ta;
    }
    public void setTa(String ta) {
        this.ta = ta;
    }
    public String getTaMax() {
        return taMax;
    }
    public void setTaMax(String taMax) {
        this.taMax = taMax;
    }
    public String getTaMin() {
        return taMin;
    }
    public void setTaMin(String taMin) {
        this.taMin = taMin;
    }
    public String getRnDay() {
        return rnDay;
    }
    public void setRnDay(String rnDay) {
        this.rnDay = rnDay;
    }
    public String getSdNew() {
        return sdNew;
    }
    public void setSdNew(String sdNew) {
        this.sdNew = sdNew;
    }
    /**
     * Prints all eight fields, under a label that differs from the class name.
     */
    @Override
    public String toString() {
        return "CityYesterdayWeatherDTO [stnId=" + stnId + ", stnKo=" + stnKo + ", stnEn=" + stnEn + ", ta=" + ta
                + ", taMax=" + taMax + ", taMin=" + taMin + ", rnDay=" + rnDay + ", sdNew=" + sdNew + "]";
    }
    

}
