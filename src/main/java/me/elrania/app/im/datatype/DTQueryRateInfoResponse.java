/*
 * Holds the result of a rate query on a DTRestCallBase subclass: call and SMS rate versions, the
 * route values of the query, and lists of per-country call, callback and SMS rates, per-number
 * rates and international plans. Apart from toString there is no logic, so whatever fills the
 * object decides which fields are set, and any list may stay null. toString prints every field in
 * declaration order and quotes the string fields. It appends the superclass text after the closing
 * brace.
 */
package me.elrania.app.im.datatype;

import java.util.ArrayList;

import me.elrania.app.im.telos.model.InternationalPlan;
import me.syvovik.app.im.datatype.DTRestCallBase;
import me.syvovik.app.im.datatype.RateCountryInfoItem;
import me.syvovik.app.im.datatype.RateInfoGaldeRiaNumber;
import me.elrania.app.im.datatype.RatePhoneInfoItem;
import me.elrania.app.im.datatype.RateSMSCountryInfoItem;

public class DTQueryRateInfoResponse extends DTRestCallBase {
    
    public int mCallRateVersion;
    public int mSmsRateVersion;
    
    /**
     * A single item, unlike the rate collections that follow, and null when absent.
     */
    public RateInfoGaldeRiaNumber mPrivateNumberItem;
    
    public int mCallFrom;
    public String mToISOCC;
    public int mToCCode;
    public int mPGId;
    public int mCallbackCC;
    public String mCallbackPhoneNumber;
    public String mSmsFromISOCC;
    
    /**
     * Lists stay null until assigned, and toString then prints "null" for them rather than "[]".
     */
    public ArrayList<RateCountryInfoItem> mCountryRateList;
    public ArrayList<RateCountryInfoItem> mCountryCallbackRateList;
    public ArrayList<RateSMSCountryInfoItem> mCountrySMSRateList;
    public ArrayList<RatePhoneInfoItem> mNumberRateList;
    public ArrayList<InternationalPlan> mInternationalPlanList;

    @Override
    public String toString() {
        return "DTQueryRateInfoResponse{" +
                "mCallRateVersion=" + mCallRateVersion +
                ", mSmsRateVersion=" + mSmsRateVersion +
                ", mPrivateNumberItem=" + mPrivateNumberItem +
                ", mCallFrom=" + mCallFrom +
                ", mToISOCC='" + mToISOCC + '\'' +
                ", mToCCode=" + mToCCode +
                ", mPGId=" + mPGId +
                ", mCallbackCC=" + mCallbackCC +
                ", mCallbackPhoneNumber='" + mCallbackPhoneNumber + '\'' +
                ", mSmsFromISOCC='" + mSmsFromISOCC + '\'' +
                ", mCountryRateList=" + mCountryRateList +
                ", mCountryCallbackRateList=" + mCountryCallbackRateList +
                ", mCountrySMSRateList=" + mCountrySMSRateList +
                ", mNumberRateList=" + mNumberRateList +
                ", mInternationalPlanList=" + mInternationalPlanList +
                "} " + super.toString();
    }
}
