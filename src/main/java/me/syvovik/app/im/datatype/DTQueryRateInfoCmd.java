package me.syvovik.app.im.datatype;

import java.util.ArrayList;

/**
 * Queries call and SMS rates: from a private number or a country, to numbers or a country, and
 * for callback calls the callback number.
 */
public class DTQueryRateInfoCmd extends DTRestCallBase {

    public RateInfoGaldeRiaNumber mGaldeRiaNumber;
    public ArrayList<RateInfoTargetPhoneNumber> mTargetPhoneNumberList;
    public String mCallbackPhoneNumber;
    public int mCallbackCC;
    public int mCallFromCC;
    public String mSmsFromISOCC;
    public int mToCCode;
    public String mToISOCC;
    public int mPGId;
    public int mClientUserType;
    public int mRateLevelId;

    @Override
    public String toString() {
        return "DTQueryRateInfoCmd{" + "mGaldeRiaNumber=" + mGaldeRiaNumber
                + ", mTargetPhoneNumberList=" + mTargetPhoneNumberList
                + ", mCallbackPhoneNumber=" + mCallbackPhoneNumber + ", mCallbackCC=" + mCallbackCC
                + ", mCallFromCC=" + mCallFromCC + ", mSmsFromISOCC=" + mSmsFromISOCC
                + ", mToCCode=" + mToCCode + ", mToISOCC=" + mToISOCC + ", mPGId=" + mPGId
                + ", mClientUserType=" + mClientUserType + ", mRateLevelId=" + mRateLevelId
                + "}" + " " + super.toString();
    }
}
