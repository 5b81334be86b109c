/*
 * Holds one location record as plain strings, set one field at a time through setters. getFullName
 * builds the display name from three of them; an unset part is joined as the text "null".
 */
package kr.co.quatetor.dto;

/**
 * One dong point of dong_list.xml, filled by XmlAddressHandler.
 */
public class AddressDTO {

	private String code;
	private String sd;
	private String gg;
	private String dong;
	private String x;
	private String y;
	private String lon360;
	private String lat360;
	private String lon;
	private String lat;

	/**
	 * Joins with single spaces, e.g. sd "A", gg "B" and dong "C" give "A B C".
	 */
	public String getFullName() {
		return sd + " " + gg + " " + dong;
	}
	public String getCode() {
		return code;
	}
	public void setCode(String code) {
		this.code = code;
	}
	public String getSd() {
		return sd;
	}
	public void setSd(String sd) {
		this.sd = sd;
	}
	public String getGg() {
		return gg;
	}
	public void setGg(String gg) {
		this.gg = gg;
	}
	public String getDong() {
		return dong;
	}
	public void setDong(String dong) {
		this.dong = dong;
	}
	public String getX() {
		return x;
	}
	public void setX(String x) {
		this.x = x;
	}
	public String getY() {
		return y;
	}
	public void setY(String y) {
		this.y = y;
	}
	public void setLon360(String lon360) {
		this.lon360 = lon360;
	}
	public void setLat360(String lat360) {
		this.lat360 = lat360;
	}
	public void setLon(String lon) {
		this.lon = lon;
	}
	public void setLat(String lat) {
		this.lat = lat;
	}
}
