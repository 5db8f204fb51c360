package me.syvovik.app.im.datatype;

import java.util.ArrayList;

/**
 * The answer to a PSTN call request: the transaction, the user's balance, the fee of the call, the
 * gateway configuration, the antispam wait, the private number used and the gateways to try.
 */
public class DTPstnCallRequestResponse extends DTRestCallBase {

    public long transactionId;
    public String securityToken;
    public float balance;
    public int smsRateVer;
    public int callRateVer;
    public int usingFreeCall;
    public int rateLevelId;
    public int rateLevelCount;
    public int isFreeChargeCall;
    public float targetCallConnectFee;
    public float targetCallFirstInterval;
    public float targetCallRate;
    public float targetCallSubInterval;
    public float targetCallTax;
    public int pgsCfgTimeToNotifyCharge;
    public int pgsCfgTimeToNotifyBalanceExhausted;
    public int antisapmWaitTime;
    public int antispamBlockTime;
    public long ownerUserId;
    public String countryCode;
    public String fullNumber;
    public String filterSetting;
    public ArrayList<PGSInfo> pgsList;

    @Override
    public String toString() {
        return "DTPstnCallRequestResponse{" + "transactionId=" + transactionId
                + ", securityToken=" + securityToken + ", balance=" + balance + ", smsRateVer=" + smsRateVer
                + ", callRateVer=" + callRateVer + ", usingFreeCall=" + usingFreeCall
                + ", rateLevelId=" + rateLevelId + ", rateLevelCount=" + rateLevelCount
                + ", isFreeChargeCall=" + isFreeChargeCall + ", targetCallConnectFee=" + targetCallConnectFee
                + ", targetCallFirstInterval=" + targetCallFirstInterval + ", targetCallRate=" + targetCallRate
                + ", targetCallSubInterval=" + targetCallSubInterval + ", targetCallTax=" + targetCallTax
                + ", pgsCfgTimeToNotifyCharge=" + pgsCfgTimeToNotifyCharge
                + ", pgsCfgTimeToNotifyBalanceExhausted=" + pgsCfgTimeToNotifyBalanceExhausted
                + ", antisapmWaitTime=" + antisapmWaitTime + ", antispamBlockTime=" + antispamBlockTime
                + ", ownerUserId=" + ownerUserId + ", countryCode=" + countryCode
                + ", fullNumber=" + fullNumber + ", filterSetting=" + filterSetting + ", pgsList=" + pgsList
                + "}" + " " + super.toString();
    }
}
