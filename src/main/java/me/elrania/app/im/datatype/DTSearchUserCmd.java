/*
 * Request with an int search type and a string key; neither value is checked.
 */
package me.elrania.app.im.datatype;

import me.syvovik.app.im.datatype.DTRestCallBase;

public class DTSearchUserCmd  extends DTRestCallBase{
	
	public int searchType;
	public String searchKey;
	
}
