/*
 * Shows the add-friend confirmation for a user id and display name. Both must be set through the
 * setters before show, or the defaults 0 and null are passed.
 */
package dialog.action;

import android.app.Activity;

import app.invite.InviteFriendUtil;

public class OpenConversationAction implements DialogAction {

    public String displayName;
    public long userId;

    @Override
    public void show(Activity hostActivity) {
        InviteFriendUtil.showAddFriendConfirmDialog(hostActivity, userId, displayName);
    }

    public void setDisplayName(String displayName) {
        this.displayName = displayName;
    }

    public void setUserId(long userId) {
        this.userId = userId;
    }
}
