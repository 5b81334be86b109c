/*
 * Holds one day of the weekly forecast as raw strings, with two weather texts, wf and wf2, each
 * turned into an icon code through WeatherUtils.
 */
package kr.co.quatetor.dto;

import kr.co.quatetor.util.AppUtils;
import kr.co.quatetor.util.WeatherUtils;

/**
 * 주간 날씨 예보 정보를 담는다.
 */
public class WeeklyForecastDTO {
	
	private String mode;
	private String numEf;
	private String tmEf;
	private String wf;
	private String wf2;
	private String tmn;
	private String tmx;
	private String reliability;

	public WeeklyForecastDTO() {
		super();
	}

	public String getMode() {
		return mode;
	}

	public void setMode(String mode) {
		this.mode = mode;
	}

	public String getNumEf() {
		return this.numEf;
	}

	public String getTmEf() {
		// Formatted through AppUtils.getDateFormat2; getTmEf2 returns the same field unformatted.
		return AppUtils.getDateFormat2(this.tmEf);
	}

   public String getTmEf2() {
    return this.tmEf;
  }

	
	public String getWf() {
		return this.wf;
	}

	   public String getWf2() {
	        return this.wf2;
	}

	public int getWfImg() {
		// Passes the weather text with a fixed "1" to the two-argument WeatherUtils.getDFSWfCode;
		// getWfImg2 does the same for wf2.
		return WeatherUtils.getDFSWfCode(this.wf, "1");
	}

	   public int getWfImg2() {
	        return WeatherUtils.getDFSWfCode(this.wf2, "1");
	    }
	
	public String getTmx() {
		return this.tmx;
	}

	public String getTmn() {
		return this.tmn;
	}
	
	public String getTmxTmn() {
		// Plain concatenation, e.g. tmx "25" and tmn "17" give "25/17(℃)"; a null field appears as
		// the text "null".
		return this.tmx + "/" + this.tmn + "(" + "℃"	 + ")";
	}
	
	public String getReliability() {
		return this.reliability;
	}

	
	public void setNumEf(String numEf) {
		this.numEf = numEf;
	}

	public void setTmEf(String tmEf) {
		this.tmEf = tmEf;
	}

	public void setWf(String wf) {
		this.wf = wf;
	}

	   public void setWf2(String wf2) {
	        this.wf2 = wf2;
	   }
	
	public void setTmn(String tmn) {
		this.tmn = tmn;
	}
	
	public void setTmx(String tmx) {
		this.tmx = tmx;
	}

	public void setReliability(String reliability) {
		this.reliability = reliability;
	}	
	
	@Override
	public String toString() {
		return "WeeklyForecastDTO [mode=" + mode + ", numEf=" + numEf +  ", tmEf=" + tmEf + ", wf=" + wf  + ", tmn=" + tmn + ", tmx=" + tmx
				+ ", reliability=" + reliability + "]";
	}

}
