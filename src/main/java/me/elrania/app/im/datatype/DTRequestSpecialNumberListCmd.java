/*
 * Request with a search input, a toll-free flag, a country code and a balance; it has no logic.
 */
package me.elrania.app.im.datatype;

import me.syvovik.app.im.datatype.DTRestCallBase;

public class DTRequestSpecialNumberListCmd extends DTRestCallBase {
	public String input;
	public boolean isTollFreeNumber;
	public int countryCode;
	public float balance;

}
