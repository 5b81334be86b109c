/*
 * Carries sixteen string values for one forecast record, each with a plain getter and setter and
 * no conversion. Numeric-looking fields such as ta or temp1 to temp5 therefore stay as text until
 * a caller parses them.
 */
package kr.co.quatetor.dto;

/**
 * Every field starts as null and stays null until its setter runs, because there is only the
 * default constructor and no default values.
 */
public class CityTomorrowDTO {
 private String numEf;
 private String wd1;
 private String wdTnd;
 private String wd2;
 private String temp1;
 private String wslt;
 private String ta;
 private String rnSt;
 private String temp2;
 private String temp3;
 private String temp4;
 private String temp5;
 private String wf;
 private String wfCd;
 private String rnYn;
 private String tmFc;
/**
 * The accessors follow the field order, except that the tmFc pair sits after toString.
 */
public String getNumEf() {
    return numEf;
}
/**
 * Like every setter here, it stores the argument as given, including null or an empty string.
 */
public void setNumEf(String numEf) {
    this.numEf = numEf;
}
public String getWd1() {
    return wd1;
}
public void setWd1(String wd1) {
    this.wd1 = wd1;
}
public String getWdTnd() {
    return wdTnd;
}
public void setWdTnd(String wdTnd) {
    this.wdTnd = wdTnd;
}
public String getWd2() {
    return wd2;
}
public void setWd2(String wd2) {
    this.wd2 = wd2;
}
public String getTemp1() {
    return temp1;
}
public void setTemp1(String temp1) {
    this.temp1 = temp1;
}
public String getWslt() {
    return wslt;
}
public void setWslt(String wslt) {
    this.wslt = wslt;
}
public String getTa() {
    return ta;
}
public void setTa(String ta) {
    this.ta = ta;
}
public String getRnSt() {
    return rnSt;
}
public void setRnSt(String rnSt) {
    this.rnSt = rnSt;
}
public String getTemp2() {
    return temp2;
}
public void setTemp2(String temp2) {
    this.temp2 = temp2;
}
public String getTemp3() {
    return temp3;
}
public void setTemp3(String temp3) {
    this.temp3 = temp3;
}
public String getTemp4() {
    return temp4;
}
public void setTemp4(String temp4) {
    this.temp4 = temp4;
}
public String getTemp5() {
    return temp5;
}
public void setTemp5(String temp5) {
    this.temp5 = temp5;
}
public String getWf() {
    return wf;
}
public void setWf(String wf) {
    this.wf = wf;
}
public String getWfCd() {
    return wfCd;
}
public void setWfCd(String wfCd) {
    this.wfCd = wfCd;
}
public String getRnYn() {
    return rnYn;
}
public void setRnYn(String rnYn) {
    this.rnYn = rnYn;
}
/**
 * Lists fifteen of the sixteen fields; tmFc is left out, so it will not appear in any output built
 * from this method.
 */
@Override
public String toString() {
    return "CityTomorrowDTO [numEf=" + numEf + ", wd1=" + wd1 + ", wdTnd=" + wdTnd + ", wd2=" + wd2 + ", temp1="
            + temp1 + ", wslt=" + wslt + ", ta=" + ta + ", rnSt=" + rnSt + ", temp2=" + temp2 + ", temp3=" + temp3
            + ", temp4=" + temp4 + ", temp5=" + temp5 + ", wf=" + wf + ", wfCd=" + wfCd + ", rnYn=" + rnYn + "]";
}
public String getTmFc() {
    return tmFc;
}
public void setTmFc(String tmFc) {
    this.tmFc = tmFc;
}

}
