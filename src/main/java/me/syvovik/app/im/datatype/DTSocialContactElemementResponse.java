package me.syvovik.app.im.datatype;

/**
 * The server's answer for one uploaded Facebook friend: the app user found for it.
 */
public class DTSocialContactElemementResponse {

    public long matchedSocialID;
    public long foundUserID;
    public long publicUserID;
    public String displayName;
    public String phonenumberOfUser;
    public long lastLoginedTime;
    public int areaCode;
    public int countryCode;
    public int presenceStatus;
    public String presenceMessage;
    public int profileVersionCode;
    public int bQueryPending;

    @Override
    public String toString() {
        return "DTSocialContactElemementResponse{" + "matchedSocialID=" + matchedSocialID
                + ", foundUserID=" + foundUserID + ", publicUserID=" + publicUserID
                + ", displayName=" + displayName + ", phonenumberOfUser=" + phonenumberOfUser
                + ", lastLoginedTime=" + lastLoginedTime + ", areaCode=" + areaCode
                + ", countryCode=" + countryCode + ", presenceStatus=" + presenceStatus
                + ", presenceMessage=" + presenceMessage + ", profileVersionCode=" + profileVersionCode
                + ", bQueryPending=" + bQueryPending + "}";
    }
}
