/*
 * Callback that CallGroupHandler invokes with the new group's id once a create request succeeds.
 */
package app.call;

public interface GroupCreatedListener {
    public void onGroupCreated(long groupId);
}
