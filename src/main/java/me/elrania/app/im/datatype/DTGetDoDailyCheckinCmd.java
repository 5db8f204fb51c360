/*
 * Daily check-in request; mode starts at CHECKIM_MODE_DEFAULT (1), and CHECKIN_MODE_FEELINGLUCKY
 * (2) is the other defined value.
 */
package me.elrania.app.im.datatype;

import me.syvovik.app.im.datatype.DTRestCallBase;

public class DTGetDoDailyCheckinCmd extends DTRestCallBase{

	public int autoFlag;
	public int mode = DTGetDoDailyCheckinCmd.CHECKIM_MODE_DEFAULT;
	public String timeZone;

	public static final int CHECKIM_MODE_DEFAULT = 1;
	public static final int CHECKIN_MODE_FEELINGLUCKY = 2;
}
