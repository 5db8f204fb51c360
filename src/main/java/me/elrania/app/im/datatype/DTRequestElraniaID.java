/*
 * Request holding one long, userIDsToQuery, which is 0 until assigned.
 */
package me.elrania.app.im.datatype;

import me.syvovik.app.im.datatype.DTRestCallBase;

public class DTRequestElraniaID extends DTRestCallBase {
	public long userIDsToQuery; 
}
