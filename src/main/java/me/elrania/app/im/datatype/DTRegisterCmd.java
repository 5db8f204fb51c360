/*
 * Holds a registration request as public fields for the number, the device, the SIM and the
 * activation options. The caller sets them after the empty constructor.
 */
package me.elrania.app.im.datatype;

import me.syvovik.app.im.datatype.DTRestCallBase;

public class DTRegisterCmd extends DTRestCallBase {
	public int countryCode;
	public int areaCode;
	public String localPhoneNumber;
	public String deviceID;
	public int osType;
	public String deviceModel;
	public String deviceOSVer;
	public String deviceName;
	public int reaskActiveCode;
	public int howToGetAccessCode;
	public int activeCodeLanguage;
	public String simCC;
	public int isRooted;
	public boolean isSimulator;
	public int isLocalPhone;
	public int isZeroFeeActivationSuppted;
	public int actionType;
	public String wholephoneNum;
	public String clientInfo;
	
	public DTRegisterCmd(){
	} 
	
	/**
	 * Builds a log line from selected fields only. It leaves out localPhoneNumber, deviceID,
	 * simCC, isRooted, isSimulator and clientInfo, and it adds no text from DTRestCallBase.
	 */
	public String toString() {
		String str = "";
		str += "countryCode : " + countryCode;
		str += " areaCode : " + areaCode;		
		str += " osType : " + osType;
		str += " deviceModel : " + deviceModel;
		str += " deviceOsVer : " + deviceOSVer;
		str += " deviceName : " + deviceName;
		str += " reaskCode : " + reaskActiveCode;
		str += " howToGetCode : " + howToGetAccessCode;
		str += " activeCodeLangId : " + activeCodeLanguage;
		str += " wholePhoneNum : " + wholephoneNum;
		str += " isLocalPhone : "+isLocalPhone;
		str += " isZeroFeeActivationSuppted : "+isZeroFeeActivationSuppted;
		str += " actionType : "+actionType;
		
		return str;
	}
}
