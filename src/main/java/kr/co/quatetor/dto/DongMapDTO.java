/*
 * Describes one area entry: a code, name and address plus several station identifiers and a
 * regional id, all as strings. LocationDTO reads weeklyStn and regDailyLand from the entry that
 * AppUtils.getDongMapping returns for an area code.
 */
package kr.co.quatetor.dto;

public class DongMapDTO {
	private String code;
	private String name;
	private String address;
	private String sumStn;
	/**
	 * LocationDTO splits this value on "/" and takes its first three parts as separate codes; any
	 * missing part comes back there as an empty string.
	 */
	private String weeklyStn;
	private String nowStn;
    private String recentStn;
    private String weekendStn;
    private String regDailyLand;
	
	public String getCode() {
		return code;
	}
	public void setCode(String code) {
		this.code = code;
	}
	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}
	public String getAddress() {
		return address;
	}
	public void setAddress(String address) {
		this.address = address;
	}
	public String getSumStn() {
		return sumStn;
	}
	public void setSumStn(String sumStn) {
		this.sumStn = sumStn;
	}
	public String getWeeklyStn() {
		return weeklyStn;
	}
	public void setWeeklyStn(String weeklyStn) {
		this.weeklyStn = weeklyStn;
	}
	public String getNowStn() {
		return nowStn;
	}
	public void setNowStn(String nowStn) {
		this.nowStn = nowStn;
	}
	public String getRecentStn() {
		return recentStn;
	}
	public void setRecentStn(String recentStn) {
		this.recentStn = recentStn;
	}
	public String getWeekendStn() {
		return weekendStn;
	}
	public void setWeekendStn(String weekendStn) {
		this.weekendStn = weekendStn;
	}
	/**
	 * Leaves regDailyLand out of the text even though LocationDTO reads it.
	 */
	@Override
	public String toString() {
		return "DongMapDTO [code=" + code + ", name=" + name + ", address="
				+ address + ", sumStn=" + sumStn + ", weeklyStn=" + weeklyStn
				+ ", nowStn=" + nowStn + ", recentStn=" + recentStn
				+ ", weekendStn=" + weekendStn + "]";
	}
	public String getRegDailyLand() {
		return regDailyLand;
	}
	public void setRegDailyLand(String regDailyLand) {
		this.regDailyLand = regDailyLand;
	}
	
    
}
