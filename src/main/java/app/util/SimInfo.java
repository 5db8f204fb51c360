/*
 * Holds SIM and device telephony details as plain mutable fields, with a getter and a setter for
 * each field. The fields are public, so callers can also set them directly. Unset strings stay
 * null and unset ints stay 0. toString puts everything on one line for logging, where null strings
 * appear as "null".
 */
package app.util;

public class SimInfo {
	public String deviceId;
	public String msisdn;
	public String simCountryCode;
	public String networkOperator;
	public String carrierName;
	public int networkType;
	public int mobileType;
	public String simSerialNumber;
	public String subscriberId;
	public String osVersion;

	public String getCarrierName() {
		return carrierName;
	}

	public String getDeviceId() {
		return deviceId;
	}

	public int getMobileType() {
		return mobileType;
	}

	public String getMsisdn() {
		return msisdn;
	}

	public String getNetworkOperator() {
		return networkOperator;
	}

	public int getNetworkType() {
		return networkType;
	}

	public String getOsVersion() {
		return osVersion;
	}

	public String getSimCountryCode() {
		return simCountryCode;
	}

	public String getSimSerialNumber() {
		return simSerialNumber;
	}

	public String getSubscriberId() {
		return subscriberId;
	}

	public void setCarrierName(String carrierName) {
		this.carrierName = carrierName;
	}

	public void setDeviceId(String deviceId) {
		this.deviceId = deviceId;
	}

	public void setMobileType(int mobileType) {
		this.mobileType = mobileType;
	}

	public void setMsisdn(String msisdn) {
		this.msisdn = msisdn;
	}

	public void setNetworkOperator(String networkOperator) {
		this.networkOperator = networkOperator;
	}

	public void setNetworkType(int networkType) {
		this.networkType = networkType;
	}

	public void setOsVersion(String osVersion) {
		this.osVersion = osVersion;
	}

	public void setSimCountryCode(String simCountryCode) {
		this.simCountryCode = simCountryCode;
	}

	public void setSimSerialNumber(String simSerialNumber) {
		this.simSerialNumber = simSerialNumber;
	}

	public void setSubscriberId(String subscriberId) {
		this.subscriberId = subscriberId;
	}
	
	@Override
	public String toString() {
		 // Nine of the ten fields are printed, in a fixed order; networkOperator is the only one
		 // left out.
		 return "SIM info -->device ID: " + this.getDeviceId() + ", OS version: "
			 	+ this.getOsVersion() + ", MSISDN: " + this.getMsisdn() +  ", SIM country code: "
			 	+ this.getSimCountryCode() + ", carrier name: " + this.getCarrierName() + ", network type: "
				+ this.getNetworkType() + ", mobile type: " + this.getMobileType()
				+ ", SIM serial number: " + this.getSimSerialNumber() +  ", subscriber ID: " 
				+ this.getSubscriberId();
	}
}
