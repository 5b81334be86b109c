/*
 * Ties a menu code string and an int id to an activity class, in public fields.
 */
package kr.co.quatetor.dto;

public class MenuDTO {

	public String menuCode;
	public int menuId;
	public Class<?> activityClass;
	
	public MenuDTO(String menuCode, int menuId, Class<?> activityClass){
		this.menuCode = menuCode;
		this.menuId = menuId;
		this.activityClass = activityClass;
	}
}
