/*
 * Callback interface for talk session events; onTypeChanged and onStatusChanged have empty
 * defaults, so implementers need to supply only the other six methods.
 */
package app.talk;

public interface TalkSessionListener {

    void onAddMember(String clientId, String isOk);
    void onError(String uniqueNum);
    void onRefresh();
    default void onTypeChanged(int isGroup) {}
    void onGroupJoined(int errcode, String groupId, String groupMembers);
    default void onStatusChanged(int status) {}
    void onTimeUpdate(int time);
    void onVolumeUpdate(int volume);

}
