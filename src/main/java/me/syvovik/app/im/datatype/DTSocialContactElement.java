package me.syvovik.app.im.datatype;

import java.io.Serializable;
import me.elrania.app.im.entity.HilightType;

/**
 * A Facebook friend of the user, with the app user found for it, if any.
 */
public class DTSocialContactElement implements Serializable {

    private static final long serialVersionUID = 1L;

    public long socialID;
    public long userID;
    public long publicUserId;
    public String displayName;
    public String photoUrl;
    public String aboutMe;
    public String mFacebookFriendsCount;
    public String mFacebookFriendsCommonCount;
    public int uploadstate;
    public HilightType hilightType;

    @Override
    public String toString() {
        return "DTSocialContactElement{" + "socialID=" + socialID + ", userID=" + userID
                + ", publicUserId=" + publicUserId + ", displayName=" + displayName + ", photoUrl=" + photoUrl
                + ", aboutMe=" + aboutMe + ", mFacebookFriendsCount=" + mFacebookFriendsCount
                + ", mFacebookFriendsCommonCount=" + mFacebookFriendsCommonCount
                + ", uploadstate=" + uploadstate + ", hilightType=" + hilightType + "}";
    }
}
