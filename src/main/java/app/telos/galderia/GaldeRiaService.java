/*
 * Declares the operations on the user's private phone numbers: order state, support and
 * availability checks, refresh and reset, applying for numbers, rate formatting and plan lookup.
 */
package app.telos.galderia;

import android.content.Context;

import me.elrania.app.im.telos.model.Coupon;
import me.elrania.app.im.telos.model.PhoneNumberPlan;
import me.elrania.app.im.datatype.GaldeRiaInfoCanApply;
import me.elrania.app.im.datatype.GaldeRiaItemOfMine;

/**
 * Operations on the user's private phone numbers.
 */
public interface GaldeRiaService {
	
	boolean hasPendingOrder();
	
	void reset();
	
	boolean isSupported();
	
	boolean isNumberAvailable(String destination);

	void refresh();
	
	boolean isPrivateNumberEqualsUserPstnNumber(String privateNumber);

	/**
	 * Takes a free number candidate, an owned item, an only-private-number flag, payment data
	 * typed as Object, and a coupon with its id.
	 */
	void submitApply(int type, GaldeRiaInfoCanApply freeNumber, GaldeRiaItemOfMine item,
                     boolean privateNumberOnly, Object paymentInfo, int couponId, Coupon coupon);

	String formatRate(Context context, float rate, String number);

	PhoneNumberPlan getPlan(String privateNumber);

}
