/*
 * Request whose codes, npanxx and nearby area code list are all plain Strings.
 */
package me.elrania.app.im.datatype;

import me.syvovik.app.im.datatype.DTRestCallBase;

public class DTRequestDialInNumberCmd extends DTRestCallBase {
	public String countryCode;
	public String areaCode;
	public String npanxx;
	public String nearbyAreaCodeList;
}
