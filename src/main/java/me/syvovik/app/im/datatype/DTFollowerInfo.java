package me.syvovik.app.im.datatype;

import java.io.Serializable;

/**
 * A user who follows this user, as kept in the followlist_user table.
 */
public class DTFollowerInfo implements Serializable {

    private static final long serialVersionUID = 1L;

    public long userID;
    public long elraniaID;
    public String displayName;
    public int presenceStatus;
    public long loginedTime;
    public int profileVerCode;
    public int inviteStatus;
    public byte[] headImg;
    public int isHeadimgDownloadSucess;
    public int reserved1;
    public int hdHeadImgVersion;
    public String sortKey;

    public DTFollowerInfo() {
    }

    public DTFollowerInfo(long userID, long elraniaID, String displayName, int presenceStatus, long loginedTime,
            int profileVerCode, int inviteStatus, byte[] headImg, int isHeadimgDownloadSucess, int reserved1) {
        this.userID = userID;
        this.elraniaID = elraniaID;
        this.displayName = displayName;
        this.presenceStatus = presenceStatus;
        this.loginedTime = loginedTime;
        this.profileVerCode = profileVerCode;
        this.inviteStatus = inviteStatus;
        this.headImg = headImg;
        this.isHeadimgDownloadSucess = isHeadimgDownloadSucess;
        this.reserved1 = reserved1;
    }

    @Override
    public String toString() {
        return "DTFollowerInfo{" + "userID=" + userID + ", elraniaID=" + elraniaID
                + ", displayName=" + displayName + ", presenceStatus=" + presenceStatus
                + ", loginedTime=" + loginedTime + ", profileVerCode=" + profileVerCode
                + ", inviteStatus=" + inviteStatus + ", isHeadimgDownloadSucess=" + isHeadimgDownloadSucess
                + ", reserved1=" + reserved1 + ", hdHeadImgVersion=" + hdHeadImgVersion
                + ", sortKey=" + sortKey + "}";
    }
}
