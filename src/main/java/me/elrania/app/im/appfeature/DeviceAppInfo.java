/*
 * Mutable record of one device's app registration: device id, push token and version numbers, with
 * an app type that is derived from the device id when not set.
 */
package me.elrania.app.im.appfeature;

import org.apache.commons.lang.StringUtils;

public class DeviceAppInfo {

	private String deviceId;
	
	private String pushMessageToken;
	
	private String appVersion;
	
	private int tokenVersion;
	
	private int clientVersion;

	/**
	 * -1 means unset and makes getAppType derive the type from deviceId.
	 */
	private int appType = -1;



	public String getDeviceId() {
		return deviceId;
	}

	public void setDeviceId(String deviceId) {
		this.deviceId = deviceId;
	}

	public String getPushMessageToken() {
		return pushMessageToken;
	}

	public void setPushMessageToken(String token) {
		this.pushMessageToken = token;
	}

	public String getAppVersion() {
		return appVersion;
	}

	public void setAppVersion(String appversion) {
		this.appVersion = appversion;
	}

	public int getTokenVersion() {
		return tokenVersion;
	}

	public void setTokenVersion(int tokenVersion) {
		this.tokenVersion = tokenVersion;
	}


	public int getClientVersion() {
		return clientVersion;
	}

	public void setClientVersion(int clientVersion) {
		this.clientVersion = clientVersion;
	}


	/**
	 * A null id gives -1; otherwise .dttalk is tested before .telos, so an id containing both
	 * gives 3, and an id with neither gives 0.
	 */
	public int getAppType() {

		if (appType != -1) {
			return appType;
		}else {
			if(deviceId == null){
				return -1;
			}
			// derive the app type from the device id suffix
			if(StringUtils.contains(deviceId, ".dttalk")){
                return 3;
            }else if(StringUtils.contains(deviceId, ".telos")){
			    return 5;
            }
			return 0;
		}
	}

	@Override
	public String toString() {
		// Only deviceId and appVersion are printed; the push token and numeric versions are left
		// out.
		String result =  "deviceId = "  + deviceId;
		result += " appVersion = " + appVersion;
		return result;
	}
}
