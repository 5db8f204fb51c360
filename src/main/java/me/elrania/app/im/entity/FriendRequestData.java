package me.elrania.app.im.entity;

/**
 * One friend request received from another user, as InviteFriendMgr keeps it in memory and saves
 * it (with Gson) to a file. inviteStatus is 0 while unanswered, 2 once agreed and 3 once rejected.
 */
public class FriendRequestData {
    public long userId;
    public long publicId;
    public String name;
    public String sayHelloMsg;
    public String city;
    public String isoCode;
    public int inviteStatus;
    /**
     * True while the request's dialog is on screen; not worth saving.
     */
    public transient boolean isShowDialog;

    @Override
    public String toString() {
        return "FriendRequestData{userId=" + userId + ", publicId=" + publicId + ", name='" + name + "', city='" + city
                + "', isoCode='" + isoCode + "', inviteStatus=" + inviteStatus + ", isShowDialog=" + isShowDialog + "}";
    }
}
