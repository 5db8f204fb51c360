/*
 * Plain latitude and longitude pair stored as floats.
 */
package me.elrania.app.im.datatype;

public class DTPosition {

	public float latitude;
	
	/* Longitude */
	public float longitude;


}
