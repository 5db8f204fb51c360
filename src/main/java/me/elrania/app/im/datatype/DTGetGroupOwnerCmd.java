/*
 * Request that carries one numeric group ID on top of DTRestCallBase.
 */
package me.elrania.app.im.datatype;

import me.syvovik.app.im.datatype.DTRestCallBase;

public class DTGetGroupOwnerCmd extends DTRestCallBase {
	
	/* Group ID */
	public long groupID;

}
