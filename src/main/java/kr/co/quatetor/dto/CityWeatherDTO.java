/*
 * Stores one station's current observation as strings and derives a seasonal comfort figure from
 * them. getJisu picks by month. June to September it returns getUncomfortIndexText, built on
 * getUncomfortIndex from ta and hm. November to March it returns getWindChillTemp from ta and ws.
 * April, May and October give an empty string. Both derivations parse the strings on every call
 * and yield "-" when parsing fails.
 */
package kr.co.quatetor.dto;

import java.util.Calendar;

public class CityWeatherDTO {
    private String stn_id;
    private String stn_ko;
    private String icon;
    private String desc;
    private String ta;
    private String hm;
    private String wd;
    private String ws;
    private String rn_day;
    private String rn_1hr;
    private String sd_day;
    
    public String getSd_day() {
        return sd_day;
    }
    public String getRn_1hr() {
        return rn_1hr;
    }
    public void setRn_1hr(String rn_1hr) {
        this.rn_1hr = rn_1hr;
    }
    public void setSd_day(String sd_day) {
        this.sd_day = sd_day;
    }
    
    public String getJisu() {
        
        final Calendar mCalendar = Calendar.getInstance();
        // Calendar.MONTH counts from 0, so the +1 gives 1 to 12. For example, July is 6, becomes
        // 7, and takes the first branch. The month follows the device's default time zone.
        int month= mCalendar.get(Calendar.MONTH)+1;
        if(month >=6&& month <= 9) {
            return this.getUncomfortIndexText();
        } else if (month >= 11 ||month <= 3) {
            return this.getWindChillTemp();
        } else {
            return "";
        }
    }
    public String getJisuName() {
        return "";
    }
    
    
    public String getWindChillTemp(){
        String returnVal = "-";
        try{
            float T = Float.parseFloat(this.ta);
            // Multiplying ws by 3.6 converts metres per second to km/h; for example, 5 becomes 18.
            float W = Float.parseFloat(this.ws)*3.6f;//  km/h 
            float windChill = T;
            // At or below 4.8 km/h the air temperature is used unchanged. Worked case: T = -5 and
            // W = 18 give W^0.16 ≈ 1.588, and 13.12 - 3.11 - 18.06 - 3.15 ≈ -11.19, shown as
            // "-11℃". Any result above T is capped at T.
            if(W>4.8){
                double power2 = Math.pow(W, 0.16f);
                windChill = 13.12f + (0.6215f*T) - (11.37f*(float)power2) + (0.3965f*(float)power2*T);
                if(windChill >T) windChill = T;
            }
            
               String tempStr = Integer.toString(Math.round(windChill));//C
               returnVal = tempStr+"℃";
            
        } catch (Exception e) {
            returnVal = "-";
            e.printStackTrace();
        }
        
        return returnVal;
    }
    
    public double getUncomfortIndex(){
        
        // -1 marks a parse failure; getUncomfortIndexText turns it into "-".
        double returnVal =-1;
        try{
              double t = Double.parseDouble(this.ta);//C
            double v = Double.parseDouble(this.hm); 
            // Example: t=30 and hm=60 give 54-0.55*0.4*28+32 = 79.84.
            returnVal = t*1.8 - 0.55*(1.0 - v/100.0)*(t*1.8 - 26.0) + 32;
            
        } catch (Exception e) {
            e.printStackTrace();
        }
        
        return returnVal;
    }
    
    public String getUncomfortIndexText(){
        
        String returnVal ="-";
        double u = this.getUncomfortIndex();
        
        // The bands are below 68, 68 up to 75, 75 up to 80, and 80 or more; the 79.84 example
        // above lands in the third.
        if(u == -1)   returnVal = "-";
        else if( u<68)                      returnVal ="낮음";
        else if( u<75 && u >=68 )           returnVal ="보통";
        else if( u<80 && u >=75)            returnVal ="높음";
        else                                returnVal ="매우높음";
        
        return returnVal;
    }
    public String getStn_id() {
        return stn_id;
    }
    public void setStn_id(String stn_id) {
        this.stn_id = stn_id;
    }
    public String getStn_ko() {
        return stn_ko;
    }
    public void setStn_ko(String stn_ko) {
        this.stn_ko = stn_ko;
    }
    public String getIcon() {
        return icon;
    }
    public void setIcon(String icon) {
        this.icon = icon;
    }
    public String getDesc() {
        return desc;
    }
    public void setDesc(String desc) {
        this.desc = desc;
    }
    public String getTa() {
        return ta;
    }
    public void setTa(String ta) {
        this.ta = ta;
    }
    public String getHm() {
        return hm;
    }
    public void setHm(String hm) {
        this.hm = hm;
    }
    public String getWd() {
        return wd;
    }
    public void setWd(String wd) {
        this.wd = wd;
    }
    public String getWs() {
        return ws;
    }
    public void setWs(String ws) {
        this.ws = ws;
    }
    public String getRn_day() {
        return rn_day;
    }
    public void setRn_day(String rn_day) {
        this.rn_day = rn_day;
    }
    /**
     * Prints nine of the eleven fields; rn_1hr and sd_day are left out.
     */
    @Override
    public String toString() {
        return "CityWeatherDTO [stn_id=" + stn_id + ", stn_ko=" + stn_ko + ", icon=" + icon + ", desc=" + desc
                + ", ta=" + ta + ", hm=" + hm + ", wd=" + wd + ", ws=" + ws + ", rn_day=" + rn_day + "]";
    }

    
    
    
}
