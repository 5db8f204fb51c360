package app.telos.galderia;

import android.content.Context;

import me.elrania.app.im.datatype.GaldeRiaInfoCanApply;
import me.elrania.app.im.datatype.GaldeRiaItemOfMine;
import me.elrania.app.im.telos.model.Coupon;
import me.elrania.app.im.telos.model.PhoneNumberPlan;

/**
 * The private-number plan service that GaldeRiaHelper hands its calls to (its delegate):
 * TelosPhoneService answers them from the stored plans and the plan rest calls.
 */
public interface TelosService {
    /**
     * True when some of the user's numbers needs a plan expiry alert.
     */
    boolean isSupported();

    /**
     * True when ads may be shown for calls from this number of the user's.
     */
    boolean isNumberAvailable(String phoneNumber);

    String formatRate(Context context, float ratePerMinute, String countryCode);

    PhoneNumberPlan getPlan(String phoneNumber);

    /**
     * Asks the server again for the plans of the user's numbers.
     */
    void refresh();

    /**
     * True while ads have not been removed, so the server decides about ads.
     */
    boolean hasPendingOrder();

    /**
     * Asks the server again for the price list of all plans.
     */
    void reset();

    /**
     * True when a valid international plan covers this country.
     */
    boolean isValidNumber(String countryCode);

    void submitApply(int opeType, GaldeRiaInfoCanApply numForOrder, GaldeRiaItemOfMine oldNumber, boolean isSpecialNumber, Object planObj, int payMethod, Coupon coupon);
}
