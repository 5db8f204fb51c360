/*
 * Purchase-result notice carrying OS type, receipt, action, coupon ID and client info.
 */
package me.elrania.app.im.datatype;

import me.syvovik.app.im.datatype.DTRestCallBase;

public class DTNotifyPaypalPurchaseResultCmd extends DTRestCallBase {
	
	public int osType;

	public String receipt;

	public String action;
	public long couponId;
	public String clientInfo;
	
}
