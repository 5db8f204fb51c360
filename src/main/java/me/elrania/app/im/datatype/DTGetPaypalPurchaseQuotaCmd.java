package me.elrania.app.im.datatype;

import me.syvovik.app.im.datatype.DTRestCallBase;

/**
 * Has no fields of its own beyond DTRestCallBase.
 */
public class DTGetPaypalPurchaseQuotaCmd extends DTRestCallBase {
	
	public DTGetPaypalPurchaseQuotaCmd(){
		super();
	}

}
