/*
 * Request naming a number by country, area and digits, plus a count of years to pay.
 */
package me.elrania.app.im.datatype;

import me.syvovik.app.im.datatype.DTRestCallBase;

public class DTOrderVoiceMailCmd extends DTRestCallBase {
	
	public int countryCode;
	public int areaCode;
	public String phoneNumber;
	public int payYears;

}
