/*
 * Carries a Handler, an API URL and an XML file name together in public fields.
 */
package kr.co.quatetor.dto;

import android.os.Handler;

public class AsynctaskDTO {
	public Handler handler;
	public String apiUrl;
	public String xmlFile;
	
	public AsynctaskDTO(Handler handler, String apiUrl, String xmlFile) {
		this.handler = handler;
		this.apiUrl = apiUrl;
		this.xmlFile = xmlFile;
	}
}
