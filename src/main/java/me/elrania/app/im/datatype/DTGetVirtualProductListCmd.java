/*
 * Product-list request whose bundleId is set from AppConstants.packageName when the object is
 * built.
 */
package me.elrania.app.im.datatype;

import app.settings.AppConstants;

import me.syvovik.app.im.datatype.DTRestCallBase;

public class DTGetVirtualProductListCmd extends DTRestCallBase{

	public int productType;
	public String isoCountryCode;
	public int virtualProductType;
	public String bundleId = AppConstants.packageName;
	public boolean requireGP;
	public String clientInfo;

	/**
	 * Prints five fields and leaves out clientInfo; unlike sibling requests, it does not include
	 * the base class text.
	 */
	@Override
	public String toString() {
		String result = " productType = " + productType
				+ " isoCountryCode = " + isoCountryCode
				+ " virtualProductType = " + virtualProductType
				+ " bundleId = " + bundleId
				+ "+ requireGP = " + requireGP;
		return result;
	}
}
