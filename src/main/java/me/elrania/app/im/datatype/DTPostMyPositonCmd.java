/*
 * Request carrying a float latitude and longitude, a display name and an integer gender code.
 */
package me.elrania.app.im.datatype;

import me.syvovik.app.im.datatype.DTRestCallBase;

public class DTPostMyPositonCmd extends DTRestCallBase{

	public float latitude;
	
	public float longitude;
	
	public String displayName;
	
	public int egender;

	
}
