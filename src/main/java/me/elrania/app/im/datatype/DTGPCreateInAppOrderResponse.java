/*
 * Gson-mapped reply to creating an in-app order. The capitalised JSON keys map through
 * SerializedName to errCode, reason, result and the two quota fields, and the other fields bind by
 * their own Java names. toString lists every field.
 */
package me.elrania.app.im.datatype;

import com.google.gson.annotations.SerializedName;

public class DTGPCreateInAppOrderResponse {

    @SerializedName("ErrCode")
    public int errCode;

    @SerializedName("Reason")
    public String reason;

    @SerializedName("Result")
    public int result;

    /**
     * With no SerializedName, Gson matches this field only to the exact key developerPayload.
     */
    public String  developerPayload;

    public String domainId;

    public String bundleId;

    @SerializedName("MaxQuota")
    public int maxQuota;

    @SerializedName("UsedQuota")
    public int usedQuota;

    public String currency;

    @Override
    public String toString() {
        return "DTGPCreateInAppOrderResponse{" +
                "errCode=" + errCode +
                ", reason='" + reason + '\'' +
                ", result=" + result +
                ", developerPayload='" + developerPayload + '\'' +
                ", domainId='" + domainId + '\'' +
                ", bundleId='" + bundleId + '\'' +
                ", maxQuota=" + maxQuota +
                ", usedQuota=" + usedQuota +
                ", currency='" + currency + '\'' +
                '}';
    }
}
