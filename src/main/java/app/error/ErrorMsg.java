/*
 * Carries one error report: a numeric code, a message, the ad configuration it concerns and an
 * optional payload of caller-chosen type T. toString joins all four into one readable line.
 */
package app.error;

import ads.config.AdInstanceConfiguration;

public class ErrorMsg<T> {
    public AdInstanceConfiguration adInfo;
    public int errorCode;
    public String errorMsg;
    /**
     * Stays null when the three-argument or no-argument constructor is used, and toString then
     * prints it as null.
     */
    public T extraData;

    public ErrorMsg() {
    }

    public AdInstanceConfiguration getAdInfo() {
        return adInfo;
    }

    @Override
    public String toString() {
        // Reads adInfo.adProviderType when adInfo is non-null; the no-argument
        // constructor leaves it null until assigned.
        return "ErrorMsg{" + "adType=" + (adInfo == null ? null : adInfo.adProviderType) + '\uff0c' + "errorCode=" + errorCode + ", errorMsg='" + errorMsg + '\'' + ", extraErrorData=" + extraData + '}';
    }

    /**
     * Use the four-argument form below when there is extra data to attach.
     */
    public ErrorMsg(int errorCode, String errorMsg, AdInstanceConfiguration adInfo) {
        this.errorCode = errorCode;
        this.errorMsg = errorMsg;
        this.adInfo = adInfo;
    }

    public ErrorMsg(int errorCode, String errorMsg, AdInstanceConfiguration adInfo, T extraData) {
        this.errorCode = errorCode;
        this.errorMsg = errorMsg;
        this.adInfo = adInfo;
        this.extraData = extraData;
    }
}
