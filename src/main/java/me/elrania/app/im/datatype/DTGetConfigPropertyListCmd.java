/*
 * Config-property request keyed by a string. The constructor passes cookie and tag to the base
 * class setters and stores the key. Client version and country code stay null until their setters
 * run.
 */
package me.elrania.app.im.datatype;

import me.syvovik.app.im.datatype.DTRestCallBase;

public class DTGetConfigPropertyListCmd extends DTRestCallBase {

	public String clientVersion;
	public String key;

	public String countryCode;

	public DTGetConfigPropertyListCmd(String key, int cookie, int tag) {
		super();
		this.setCommandCookie(cookie);
		this.setCommandTag(tag);
		this.key = key;
	}

	public void setClientVersion(String clientVersion) {
		this.clientVersion = clientVersion;
	}
	
	public void setCountryCode(String countryCode) {
		this.countryCode = countryCode;
	}
}
