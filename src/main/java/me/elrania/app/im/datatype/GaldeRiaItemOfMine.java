/*
 * Holds one owned phone number's state as parsed from a server record: payment type, gain and
 * expiry times, forwarding, voicemail, call blocking, do-not-disturb and auto-renew settings.
 * fromJson is where an instance is filled; fields it does not read keep their initial values. The
 * raw filterSetting JSON is kept as text, and doNotDisturbFlag is derived from its useNoDisturb
 * value in both fromJson and setFilterSetting. setDoNotDisturbFlag alone changes the flag without
 * touching that text. clone returns a copy whose block lists are separate objects.
 */
package me.elrania.app.im.datatype;

import java.io.Serializable;
import java.util.ArrayList;

import me.elrania.app.im.log.DTLog;

import org.json.JSONObject;

public class GaldeRiaItemOfMine implements Serializable, Cloneable {
    private static final long serialVersionUID = 1L;
    /**
     * PAY_TYPE_* and NUMBER_TYPE_* are separate code sets that share values from 1 upward, and
     * NUMBER_TYPE_* has no 4, so a stored code only means something against the set its field
     * uses.
     */
    public static final int PAY_TYPE_TRIAL_OR_FREE = 1;
    public static final int PAY_TYPE_PURCHASED = 2;
    public static final int PAY_TYPE_GIFTED = 3;
    public static final int PAY_TYPE_PLAN = 4;
    public static final int PAY_TYPE_GOOD_NUMBER = 5;
    public static final int PAY_TYPE_TOLLFREE = 6;
    public static final int PAY_TYPE_GOOGLE_VOICE_NUMBER = 7;
    public static final int NUMBER_TYPE_TRIAL = 1;
    public static final int NUMBER_TYPE_US_NORMAL = 2;
    public static final int NUMBER_TYPE_GIFT = 3;
    public static final int NUMBER_TYPE_US_PREMIUM = 5;
    public static final int NUMBER_TYPE_US_TOLLFREE = 6;
    /**
     * GVN_PORT_COMPLETE and GVN_SUSPEND both equal 1, and GVN_PORTING and GVN_NOT_SUSPEND both
     * equal 0, so a bare number does not tell which set it belongs to.
     */
    public static final int GVN_PORT_COMPLETE = 1;
    public static final int GVN_PORT_FAIL = 2;
    public static final int GVN_PORTING = 0;
    public static final int GVN_SUSPEND = 1;
    public static final int GVN_NOT_SUSPEND = 0;
    public static final int AUTO_RENEW_ENABLE = 1;
    public static final int AUTO_RENEW_DISENABLE = 0;
    public static final int USER_NUMBER_INDEX_DEFAULT = -1;
    public static final int USER_NUMBER_INDEX_FIRST_NUMBER = 1;
    public static final int USER_NUMBRE_INDEX_HIDE_CHANGE_PLAN_ENTRY = 2;
    public int gvSuspend;
    public int portStatus;
    public boolean googleVoiceSetedPrimary;
    public long activityEndTime;
    /**
     * local phone number
     */
    public String phoneNumber;
    /**
     * country code
     */
    public int countryCode;
    /**
     *  area code
     */
    public int areaCode;

    /**
     * purchase time
     */
    public double gainTime;
    /**
     * expire time
     */
    public double expireTime;
    public int payType;
    public String displayName;
    /*
       non-disturb flag
    */
    public boolean silentFlag;
    /*
      is primary number
    */
    public boolean primaryFlag;
    /*
      Call forwarding
    */
    public boolean callForwardFlag;
    /*
      Call forwarding target number
    */
    public String forwardNumber;
    public int forwardCountryCode;
    public int forwardDestCode;
    /*
      The number is overdue
    */
    public int isExpire;
    /* =1 suspension
     * =0 not suspend
     */
    public boolean suspendFlag;
    public int useVoicemail;
    public int voicemailStatus;
    public String voicemailId;
    public boolean doNotDisturbFlag;
    public double voicemailExpireTime;
    public boolean allowReceiveSMS;
    public int autoSMSReply;
    public String autoSMSContent;
    public int defaultGreetings;
    public String voicemailGreetingPath;
    public String accountNumber;
    public String subscriberName;
    public int provision;
    public int orderPrice;
    public String portoutInfo;
    public int portoutPrice;
    public boolean portouted;
    public long portoutExpireTime;
    public boolean isExtraCharge;
    public int extraChargeMonthsCount;
    public double extraChargeDealTime;
    /**
     * Only fromJson and setFilterSetting write this, and each of them also tries to refresh
     * doNotDisturbFlag from the same JSON.
     */
    private String filterSetting;
    public String packageServiceId; //package ID
    public int providerId; //provider ID
    public String givenName;
    public String pin;
    public String zipCode;
    public String googleVoiceExpireDate;
    public String googleVoiceDetail;
    public int callBlockSetting;
    public int callBlockHandle;
    /**
     * Both lists may be null until clone runs, which gives the original and the copy a new empty
     * list wherever the list was null or empty.
     */
    public ArrayList<String> blockNumberList;
    public ArrayList<String> blockAllWhiteList;
    // 0 = disable 1 = enable
    public int autoRenew = AUTO_RENEW_ENABLE;
    public int useBlock;
    public double payTime;
    public int userNumberIndex;

    public boolean mBAutoSuspend = false; // the autoSuspend number

    /**
     * Unlike GaldeRiaInfoCanApply, there is no stored code to prefer; the same table is used,
     * unknown IDs give an empty string, and a null ID throws NullPointerException.
     */
    public String getIsoCountryCode() {
        switch (packageServiceId) {
            case "DT01001": return "US";
            case "DT02001": return "UK";
            case "DT03001": return "BE";
            case "DT03002": return "RU";
            case "DT03003": return "ES";
            case "DT03004": return "SE";
            case "DT03005": return "NL";
            case "DT02002": return "CA";
            case "DT04001": return "CN";
            case "DT03006": return "UK";
        }
        return "";
    }

    public GaldeRiaItemOfMine() {
    }

    public int getPortStatus() {
        return portStatus;
    }

    public int getCountryCode() {
        return countryCode;
    }

    public int getAreaCode() {
        return areaCode;
    }

    public String getPhoneNumber() {
        return phoneNumber;
    }

    public int getPayType() {
        return payType;
    }

    public double getGainTime() {
        return gainTime;
    }

    public boolean isSuspendFlag() {
        return suspendFlag;
    }

    public String getForwardNumber() {
        return forwardNumber;
    }

    public int getIsExpire() {
        return isExpire;
    }

    public int getVoicemailStatus() {
        return voicemailStatus;
    }

    public int getUseVoicemail() {
        return useVoicemail;
    }

    public String getVoicemailId() {
        return voicemailId;
    }

    public int getCallBlockSetting() {
        return callBlockSetting;
    }

    public int getCallBlockHandle() {
        return callBlockHandle;
    }

    public ArrayList<String> getBlockNumberList() {
        return blockNumberList;
    }

    public ArrayList<String> getBlockAllWhiteList() {
        return blockAllWhiteList;
    }

    public String getPackageServiceId() {
        return packageServiceId;
    }

    public int getOrderPrice() {
        return orderPrice;
    }

    public String getGivenName() {
        return givenName;
    }

    /**
     * Only exactly 1 counts as enabled; any other stored value, such as 2 from the server, reads
     * as disabled.
     */
    public boolean isAutoRenew() {
        return autoRenew == AUTO_RENEW_ENABLE;
    }

    public void setAutoRenew(boolean autoRenew) {
        this.autoRenew = autoRenew ? AUTO_RENEW_ENABLE : AUTO_RENEW_DISENABLE;
    }

    /**
     * fromJson never assigns isExpire, so a freshly parsed item reports valid until that field is
     * set.
     */
    public boolean isValid() {
        return isExpire == 0;
    }

    /**
     * jsonObject must not be null, as it is dereferenced at once. A missing or mistyped key gives
     * org.json's default of 0, false or an empty string. autoRenew is the exception: it needs the
     * has check because optInt would return 0, which equals AUTO_RENEW_DISENABLE.
     */
    public static GaldeRiaItemOfMine fromJson(JSONObject jsonObject) {
        GaldeRiaItemOfMine item = new GaldeRiaItemOfMine();
        item.phoneNumber = jsonObject.optString("phoneNumber");
        item.areaCode = jsonObject.optInt("areaCode");
        item.countryCode = jsonObject.optInt("countryCode");
        item.payType = jsonObject.optInt("payType");
        // optDouble yields NaN, not 0, for a missing time, so gainTime, payTime, expireTime,
        // voicemailExpireTime and extraChargeDealTime may be NaN, which compares false with every
        // number.
        item.gainTime = jsonObject.optDouble("gainTime");
        item.payTime = jsonObject.optDouble("payTime");
        item.expireTime = jsonObject.optDouble("expireTime");
        item.displayName = jsonObject.optString("displayName");
        // optBoolean accepts true or the string "true"; a numeric 1 reads as false, unlike the
        // int-coded flags below, which are true only for exactly 1.
        item.primaryFlag = jsonObject.optBoolean("primaryFlag");
        item.silentFlag = jsonObject.optInt("slientFlag") == 1; // 服务器这个字段拼写错误
        item.suspendFlag = jsonObject.optInt("suspendFlag") == 1;
        item.callForwardFlag = jsonObject.optInt("callForwardFlag") == 1;
        item.forwardNumber = jsonObject.optString("forwardNumber");
        item.forwardCountryCode = jsonObject.optInt("forwardCountryCode");
        item.forwardDestCode = jsonObject.optInt("forwardDestCode");
        item.gvSuspend = jsonObject.optInt("gvSuspend");
        item.activityEndTime = jsonObject.optLong("activityEndTime");
        item.useVoicemail = jsonObject.optInt("useVoicemail");
        item.voicemailStatus = jsonObject.optInt("voicemailStatus");
        item.voicemailId = jsonObject.optString("voicemailId");
        item.voicemailExpireTime = jsonObject.optDouble("voicemailExpireTime");
        item.autoSMSReply = jsonObject.optInt("autoSMSReply");
        item.defaultGreetings = jsonObject.optInt("defaultGreetings");
        item.autoSMSContent = jsonObject.optString("autoSMSContent");
        item.provision = jsonObject.optInt("provision");
        // The JSON key is price; optInt truncates a fractional value such as 4.99 to 4.
        item.orderPrice = jsonObject.optInt("price");
        item.portoutInfo = jsonObject.optString("portoutInfo");
        item.portoutPrice = jsonObject.optInt("portoutPrice");
        item.isExtraCharge = jsonObject.optBoolean("isExtraCharge");
        item.extraChargeMonthsCount = jsonObject.optInt("extraChargeMonthsCount");
        item.extraChargeDealTime = jsonObject.optDouble("extraChargeDealTime");
        item.packageServiceId = jsonObject.optString("packageServiceId");
        item.providerId = jsonObject.optInt("providerId");
        // When filterSetting is absent, the stored text and doNotDisturbFlag keep their current
        // values, which for a new item are null and false.
        JSONObject filterSettingJson = jsonObject.optJSONObject("filterSetting");
        if (filterSettingJson != null) {
            item.filterSetting = filterSettingJson.toString();
            if (filterSettingJson.optInt("useNoDisturb") == 1) {
                item.doNotDisturbFlag = true;
            } else {
                item.doNotDisturbFlag = false;
            }
        }
        // auto-renew defaults to enabled when the field is absent
        item.autoRenew = jsonObject.has("autoRenew") ? jsonObject.optInt("autoRenew") : AUTO_RENEW_ENABLE;
        // A missing planNumberId gives 0 here, not USER_NUMBER_INDEX_DEFAULT.
        item.userNumberIndex = jsonObject.optInt("planNumberId");

        return item;
    }

    /**
     * Object.clone makes a shallow copy, then both block lists are copied into fresh ArrayLists,
     * so adding or removing numbers on the copy does not change the original's lists.
     */
    @Override
    public Object clone() {
        GaldeRiaItemOfMine o = null;
        try {
            o = (GaldeRiaItemOfMine) super.clone();
            if(blockNumberList != null && blockNumberList.size() > 0){
                o.blockNumberList = new ArrayList<String>();
                o.blockNumberList.addAll(this.blockNumberList);
            }else{
                // This object's own list is replaced as well, so after clone both objects hold
                // non-null lists and the original no longer refers to its earlier empty list.
                o.blockNumberList = new ArrayList<String>();
                this.blockNumberList = new ArrayList<String>();
            }

            if(blockAllWhiteList != null && blockAllWhiteList.size() > 0){
                o.blockAllWhiteList = new ArrayList<String>();
                o.blockAllWhiteList.addAll(this.blockAllWhiteList);
            }else{
                o.blockAllWhiteList = new ArrayList<String>();
                this.blockAllWhiteList = new ArrayList<String>();
            }
        } catch (CloneNotSupportedException e) {
            DTLog.e("GaldeRiaItemOfMine", e + " " + java.util.Arrays.toString(e.getStackTrace()) );
            throw new RuntimeException(e); // won't happen
        }
        return o;
    }

    public boolean isExtraCharge() {
        return isExtraCharge;
    }

    public int getExtraChargeMonthsCount() {
        return extraChargeMonthsCount;
    }

    public double getExtraChargeDealTime() {
        return extraChargeDealTime;
    }

    public boolean isDoNotDisturbFlag() {
        return doNotDisturbFlag;
    }

    /**
     * Changes only the flag; the stored filterSetting text is not updated to match.
     */
    public void setDoNotDisturbFlag(boolean doNotDisturbFlag) {
        this.doNotDisturbFlag = doNotDisturbFlag;
    }

    /**
     * The string is stored before parsing, so a null or malformed value is still kept. Its parse
     * error is ignored, and doNotDisturbFlag keeps its old value. For example, {"useNoDisturb":1}
     * sets the flag and {} clears it.
     */
    public void setFilterSetting(String filterSetting) {
        this.filterSetting = filterSetting;
        try {
            JSONObject obj = new JSONObject(filterSetting);
            setDoNotDisturbFlag(obj.optInt("useNoDisturb") == 1);
        } catch (Exception ignored) {
        }

    }

    public String getFilterSetting() {
        return filterSetting;
    }

    @Override
    public String toString() {
        // expireTime prints as NaN when fromJson found no value for it.
        return "phoneNumber=" + phoneNumber + ", filterSetting=" + filterSetting+
                ", numberIndex=" + userNumberIndex + ", expireTime=" + expireTime + ", payType=" + payType;
    }

}
