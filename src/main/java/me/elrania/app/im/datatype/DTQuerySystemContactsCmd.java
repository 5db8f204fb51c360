/*
 * Carries one list of system contact elements; the empty constructor leaves that list null until
 * it is assigned.
 */
package me.elrania.app.im.datatype;

import java.util.ArrayList;

import me.syvovik.app.im.datatype.DTRestCallBase;
import me.syvovik.app.im.datatype.DTSystemContactElement;

public class DTQuerySystemContactsCmd extends DTRestCallBase {
	public ArrayList<DTSystemContactElement> addQuery;
	
	public DTQuerySystemContactsCmd(){
		
	}
}
