/*
 * Product-order request holding product ID, key, country, coupon, amount and a JSON action string.
 */
package me.elrania.app.im.datatype;

import me.syvovik.app.im.datatype.DTRestCallBase;

public class DTGetNewProductOrderCmd  extends DTRestCallBase {
	public String productId;
	public String randomKey;
	public String countryCode;
	public int couponId;
	public int amount;
	public String jsonAction;
	
	/**
	 * Appends only four fields to the base text, so amount and jsonAction never appear in this
	 * string.
	 */
	@Override
	public String toString() {
		String ret = super.toString();
		ret += " productId=" + productId;
		ret += " randomKey=" + randomKey;
		ret += " countryCode=" + countryCode;
		ret += " couponId=" + couponId;
		return ret;
	}

}
