package me.syvovik.app.im.datatype;

import java.io.Serializable;

/**
 * A user found by a search: ids, name, country and the versions of profile and HD head image.
 */
public class DTUserInfo implements Serializable {

    private static final long serialVersionUID = 1L;

    public long userId;
    public long publicUserId;
    public String displayName;
    public int countryCode;
    public int profileVersionCode;
    public int hdHeadImageVersion;

    @Override
    public String toString() {
        return "DTUserInfo{" + "userId=" + userId + ", publicUserId=" + publicUserId
                + ", displayName=" + displayName + ", countryCode=" + countryCode
                + ", profileVersionCode=" + profileVersionCode + ", hdHeadImageVersion=" + hdHeadImageVersion
                + "}";
    }
}
