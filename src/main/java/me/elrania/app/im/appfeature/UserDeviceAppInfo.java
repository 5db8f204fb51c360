/*
 * Mutable record tying a user id to a list of device app entries and two version codes, with an
 * app type derived from the first entry when unset.
 */
package me.elrania.app.im.appfeature;

import java.util.ArrayList;

import org.apache.commons.lang.StringUtils;

public class UserDeviceAppInfo {
	
	
	private long userId;
	
	private ArrayList<DeviceAppInfo> deviceAppInfoList;
	
	/**
	 * -1 marks appType and both version codes as not set.
	 */
	private int appType = -1;
	
	private int appVersionCodeServer = -1;
	
	private int appVersionCodeLocal = -1;
	
	/**
	 * Built by the device app version response converter.
	 */
	public UserDeviceAppInfo() {}
	
	public long getUserId() {
		return userId;
	}

	public void setUserId(long userId) {
		this.userId = userId;
	}

	/**
	 * Returns the stored list itself, not a copy.
	 */
	public ArrayList<DeviceAppInfo> getDeviceAppInfoList() {
		return deviceAppInfoList;
	}

	public void setDeviceAppInfoList(ArrayList<DeviceAppInfo> deviceAppInfoList) {
		this.deviceAppInfoList = deviceAppInfoList;
	}

	public int getAppVersionCodeServer() {
		return appVersionCodeServer;
	}

	public void setAppVersionCodeServer(int appVersionCodeServer) {
		this.appVersionCodeServer = appVersionCodeServer;
	}

	public int getAppVersionCodeLocal() {
		return appVersionCodeLocal;
	}

	public void setAppVersionCodeLocal(int appVersionCodeLocal) {
		this.appVersionCodeLocal = appVersionCodeLocal;
	}

	
	public int getAppType() {
		if (appType != -1) {
			return appType;
		}else{
			return getAppTypeByDeviceId();
		}
	}

	public void setAppType(int appType) {
		this.appType = appType;
	}
	
	/**
	 * Reads only the first entry's id; .telos is tested before dttalk, so "a.telos.dttalk" gives
	 * 5, a null id gives 0 since StringUtils.contains is false for null, and a null or empty list
	 * gives -1.
	 */
	private int getAppTypeByDeviceId(){
		if(deviceAppInfoList== null || deviceAppInfoList.size() <= 0){
			return -1;
		}
		
		
		String deviceId = deviceAppInfoList.get(0).getDeviceId();
        if(StringUtils.contains(deviceId, ".telos")){
            return 5;
        }else if(StringUtils.contains(deviceId, "dttalk")){
            return 3;
        }else{
            return 0;
        }
		
	}
	
}
