/*
 * Carries one list of social contact elements, which is null until a caller assigns it.
 */
package me.elrania.app.im.datatype;

import java.util.ArrayList;

import me.syvovik.app.im.datatype.DTRestCallBase;
import me.syvovik.app.im.datatype.DTSocialContactElement;

public class DTQuerySocialContactsCmd extends DTRestCallBase {
	public ArrayList<DTSocialContactElement> addQuery;
}
