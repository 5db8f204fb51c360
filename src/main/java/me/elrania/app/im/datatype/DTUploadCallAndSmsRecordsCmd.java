/*
 * Request with device details and a json string; the empty constructor leaves every field at its
 * default.
 */
package me.elrania.app.im.datatype;

import me.syvovik.app.im.datatype.DTRestCallBase;

public class DTUploadCallAndSmsRecordsCmd extends DTRestCallBase {
	public int getSim;
	public int osType;
	public String deviceModel;
	public String phoneNum;
	public String clientIp;
	public String json;
	public DTUploadCallAndSmsRecordsCmd(){
		
	}
}
