/*
 * Holds a report on one call: duration, connected server address, otherElraniaId, call info text,
 * the client IP with its country, region, city, ISP and continent, and an int caller value.
 */
package me.elrania.app.im.datatype;

import me.syvovik.app.im.datatype.DTRestCallBase;

public class DTReportCallQualityInfoCmd extends DTRestCallBase{
	public int callDuration;
	public String connectedServerAddress;
	public long otherElraniaId;
	public String callInfo;
	public String clientIP;
	public String ipCountry;
	public String ipRegion;
	public String ipCity;
	public String ipISP;
	public String ipContinent;
	public int caller;
	
	/**
	 * Copies all eleven arguments into fields by position. Many neighbouring parameters are
	 * Strings, so a swapped argument compiles without error and is stored in the wrong field.
	 */
	public DTReportCallQualityInfoCmd(int callDuration, String connectedServerAddress,
			long otherElraniaId, String callInfo,
			String clientIP, String ipCountry, String ipRegion, String ipCity,
			String ipISP, String ipContinent,int caller){
		this.callDuration = callDuration;
		this.connectedServerAddress = connectedServerAddress;
		this.otherElraniaId = otherElraniaId;
		this.callInfo = callInfo;
		this.clientIP = clientIP;
		this.ipCountry = ipCountry;
		this.ipRegion = ipRegion;
		this.ipCity = ipCity;
		this.ipISP = ipISP;
		this.ipContinent = ipContinent;
		this.caller = caller;
	}
	
}
