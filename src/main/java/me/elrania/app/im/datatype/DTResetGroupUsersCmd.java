/*
 * Group id plus a list of child user ids; this class does not extend DTRestCallBase.
 */
package me.elrania.app.im.datatype;

import java.util.ArrayList;

public class DTResetGroupUsersCmd  {
	
	public long groupID;
	public ArrayList<Long> childUserIDs;
}
