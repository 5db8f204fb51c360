package me.syvovik.app.im.datatype.message;

import java.util.ArrayList;
import me.syvovik.app.im.datatype.DTGroupMember;

/**
 * The base information of a group: name, owner, status, flag, members, background and logo.
 */
public class DTGetGroupBaseInfoAckMessage extends DTGroupAckMessage {

    private static final long serialVersionUID = 1L;

    private String groupName;
    private String ownerName;
    private String ownerPrivateNumber;
    private int status;
    private long flag;
    private ArrayList<DTGroupMember> memberList;
    private String backgroundImageUrl;
    private int logoImageVersion;
    private String smallImageUrl;
    private String bigImageUrl;

    public String getGroupName() {
        return groupName;
    }

    public void setGroupName(String groupName) {
        this.groupName = groupName;
    }

    public String getOwnerName() {
        return ownerName;
    }

    public void setOwnerName(String ownerName) {
        this.ownerName = ownerName;
    }

    public String getOwnerPrivateNumber() {
        return ownerPrivateNumber;
    }

    public void setOwnerPrivateNumber(String ownerPrivateNumber) {
        this.ownerPrivateNumber = ownerPrivateNumber;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public long getFlag() {
        return flag;
    }

    public void setFlag(long flag) {
        this.flag = flag;
    }

    public ArrayList<DTGroupMember> getMemberList() {
        return memberList;
    }

    public void setMemberList(ArrayList<DTGroupMember> memberList) {
        this.memberList = memberList;
    }

    public String getBackgroundImageUrl() {
        return backgroundImageUrl;
    }

    public void setBackgroundImageUrl(String backgroundImageUrl) {
        this.backgroundImageUrl = backgroundImageUrl;
    }

    public int getLogoImageVersion() {
        return logoImageVersion;
    }

    public void setLogoImageVersion(int logoImageVersion) {
        this.logoImageVersion = logoImageVersion;
    }

    public String getSmallImageUrl() {
        return smallImageUrl;
    }

    public void setSmallImageUrl(String smallImageUrl) {
        this.smallImageUrl = smallImageUrl;
    }

    public String getBigImageUrl() {
        return bigImageUrl;
    }

    public void setBigImageUrl(String bigImageUrl) {
        this.bigImageUrl = bigImageUrl;
    }

    @Override
    public String toString() {
        return "DTGetGroupBaseInfoAckMessage{" + "groupName=" + groupName + ", ownerName=" + ownerName
                + ", ownerPrivateNumber=" + ownerPrivateNumber + ", status=" + status + ", flag=" + flag
                + ", memberList=" + memberList + ", backgroundImageUrl=" + backgroundImageUrl
                + ", logoImageVersion=" + logoImageVersion + ", smallImageUrl=" + smallImageUrl
                + ", bigImageUrl=" + bigImageUrl + "}" + " " + super.toString();
    }
}
