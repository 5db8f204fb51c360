/*
 * Logout request carrying a presence message and status; it has no base class.
 */
package me.elrania.app.im.datatype;

public class DTLogoutCmd {
	public String presenceMessage;
	public int presenceStatus;
}
