/*
 * Request carrying a list of DTContact entries, which is null until assigned.
 */
package me.elrania.app.im.datatype;

import java.util.ArrayList;

import me.syvovik.app.im.contact.DTContact;
import me.syvovik.app.im.datatype.DTRestCallBase;

public class DTUpdateContactName extends DTRestCallBase{
	public ArrayList<DTContact> aContact;
}
