package me.syvovik.app.im.datatype;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * A friend (type 0) or a group (types 1 and 6) in the user's friend list, as the server sends it
 * and the dt_user table keeps it.
 */
public class DTFriend implements Serializable {

    private static final long serialVersionUID = 1L;

    public long userId;
    public long dingonteId;
    public int type;
    public String displayName;
    public String nickName;
    public String md5PhoneNumber;
    public String md5PhoneNumber2;
    public String md5Email;
    public long facebookId;
    public String photoUrl;
    public int flag;
    public int devicesVersionCode;
    public int profileVersionCode;
    public int localProfileVersionCode;
    public int areaCode;
    public int countryCode;
    public long loginTime;
    public int presenceStatus;
    public String presenceMessage;
    public int hdHeadImgVersion;
    public int localHdVer;
    public ArrayList<String> galdeRiaNumberList;

    /** True when the friend's stored data differs from the newer copy given. */
    public boolean isChanged(DTFriend other) {
        if (other == null) {
            return false;
        }
        return dingonteId != other.dingonteId
                || !equalText(displayName, other.displayName)
                || !equalText(nickName, other.nickName)
                || !equalText(md5PhoneNumber, other.md5PhoneNumber)
                || !equalText(md5PhoneNumber2, other.md5PhoneNumber2)
                || !equalText(md5Email, other.md5Email)
                || facebookId != other.facebookId
                || !equalText(photoUrl, other.photoUrl)
                || flag != other.flag
                || devicesVersionCode != other.devicesVersionCode
                || profileVersionCode != other.profileVersionCode
                || areaCode != other.areaCode
                || countryCode != other.countryCode
                || (galdeRiaNumberList == null ? other.galdeRiaNumberList != null
                        : !galdeRiaNumberList.equals(other.galdeRiaNumberList));
    }

    private static boolean equalText(String a, String b) {
        return a == null ? b == null : a.equals(b);
    }

    @Override
    public String toString() {
        return "DTFriend{" + "userId=" + userId + ", dingonteId=" + dingonteId + ", type=" + type
                + ", displayName=" + displayName + ", nickName=" + nickName
                + ", md5PhoneNumber=" + md5PhoneNumber + ", md5PhoneNumber2=" + md5PhoneNumber2
                + ", md5Email=" + md5Email + ", facebookId=" + facebookId + ", photoUrl=" + photoUrl
                + ", flag=" + flag + ", devicesVersionCode=" + devicesVersionCode
                + ", profileVersionCode=" + profileVersionCode
                + ", localProfileVersionCode=" + localProfileVersionCode + ", areaCode=" + areaCode
                + ", countryCode=" + countryCode + ", loginTime=" + loginTime
                + ", presenceStatus=" + presenceStatus + ", presenceMessage=" + presenceMessage
                + ", hdHeadImgVersion=" + hdHeadImgVersion + ", localHdVer=" + localHdVer
                + ", galdeRiaNumberList=" + galdeRiaNumberList + "}";
    }
}
