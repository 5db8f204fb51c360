/*
 * Price-list reply that holds a list of NumberPrice entries and a price version.
 */
package me.elrania.app.im.datatype;

import java.util.ArrayList;
import java.util.Arrays;

import me.syvovik.app.im.datatype.DTRestCallBase;
import me.syvovik.app.im.log.TZLog;

public class DTGetPhoneNumberPriceListResponse extends DTRestCallBase {
    public static final String TAG = "DTGetPhoneNumberPriceListResponse";
    public ArrayList<NumberPrice> numberPriceList;
    public int priceVersion;

    /**
     * Besides building its text, toString writes one debug log line per price, so every call logs
     * again. When the list is null it skips both the logging and the list text and prints only the
     * version.
     */
    @Override
    public String toString() {
        StringBuffer sb = new StringBuffer();

        if (numberPriceList != null) {
            for (NumberPrice price : numberPriceList) {
                TZLog.d(TAG, "price detail:" + price.toString());
            }

            sb.append(" numberPriceList = ");
            sb.append(Arrays.toString(numberPriceList.toArray()));
        }

        sb.append(" priceVersion = ").append(priceVersion);


        return sb.toString();
    }
}
