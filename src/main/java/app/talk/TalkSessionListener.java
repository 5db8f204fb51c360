package app.talk;

/**
 * Callbacks for events on a talk session.
 */
public interface TalkSessionListener {

    void onAddMember(String clientId, String isOk);
    void onError(String uniqueNum);
    void onRefresh();
    void onTypeChanged(int isGroup);
    void onGroupJoined(int errcode, String groupId, String groupMembers);
    void onStatusChanged(int status);

}
