/*
 * Lets the user add people to a group from a single "add friends" row. onCreate sets the layout,
 * then readIntentData, then initViews, and that order matters because initViews reads groupModel
 * and isGroupOwner. The owner flag, the group's member-add-disabled flag and a group type of 7 or
 * 9 decide both the row's icon and text and, in openAddMember, which screen opens and with which
 * request code. onActivityResult closes this screen after a successful pick and passes the
 * picker's result on to this activity's own caller.
 */
package me.elrania.app.im.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.core.GroupManager;
import app.resources.DrawableRes;
import app.resources.IdRes;
import app.resources.LayoutRes2;
import app.resources.StringIds;

import me.elrania.app.im.entity.GroupModel;
import me.elrania.app.im.view.InviteFriendsView;

public class GroupAddMemberActivity extends DTActivity implements View.OnClickListener{
    public LinearLayout backLayout;
    public LinearLayout addFriendsLayout;
    public GroupModel groupModel;
    /**
     * Stays false when the intent carries no "isGroupOwner" extra.
     */
    public boolean isGroupOwner = false;
    public InviteFriendsView inviteFriendsView;

    public final void readIntentData() {
        Intent intent = getIntent();
        // The key has to match the extra name the launching code used; a missing extra leaves
        // groupModel null.
        groupModel = (GroupModel) intent.getSerializableExtra("contact group add member");
        isGroupOwner = intent.getBooleanExtra("isGroupOwner", false);
    }

    public final void initViews() {
        backLayout = (LinearLayout) this.findViewById(IdRes.group_edit_back);
        addFriendsLayout = (LinearLayout) this.findViewById(IdRes.group_add_member_add_elrania_friends_layout);

        ImageView addFriendsImageView = (ImageView) findViewById(IdRes.group_add_member_add_elrania_friends_img);
        TextView addFriendsTextView = (TextView) findViewById(IdRes.group_add_member_add_elrania_friends_tv);
        // Owners and non-owners whose adds are not disabled get the same "add" text, while
        // non-owners with adds disabled get "invite" text. Types 7 and 9 switch to the contact
        // icon and contact wording. Example: a non-owner, adds disabled, group type 3 gives
        // DrawableRes.icon with group_add_member_invite_dingone_friends.
        if (isGroupOwner) {
            if (this.groupModel.getGroupType() == 7 ||
                    this.groupModel.getGroupType() == 9) {
                addFriendsImageView.setImageResource(DrawableRes.icon_invite_contact);
                addFriendsTextView.setText(getString(StringIds.group_add_member_add_contact_friends));
            } else {
                addFriendsImageView.setImageResource(DrawableRes.icon);
                addFriendsTextView.setText(getString(app.resources.StringIds.group_add_member_add_elrania_friends));
            }
        } else {
            if(this.groupModel.isMemberAddUserDisabled()) {
                if (this.groupModel.getGroupType() == 7 ||
                        this.groupModel.getGroupType() == 9) {
                    addFriendsImageView.setImageResource(DrawableRes.icon_invite_contact);
                    addFriendsTextView.setText(getString(StringIds.group_add_member_invite_contact_friends));
                } else {
                    addFriendsImageView.setImageResource(DrawableRes.icon);
                    addFriendsTextView.setText(getString(StringIds.group_add_member_invite_dingone_friends));
                }
            } else {
                if (this.groupModel.getGroupType() == 7 ||
                        this.groupModel.getGroupType() == 9) {
                    addFriendsImageView.setImageResource(DrawableRes.icon_invite_contact);
                    addFriendsTextView.setText(getString(StringIds.group_add_member_add_contact_friends));
                } else {
                    addFriendsImageView.setImageResource(DrawableRes.icon);
                    addFriendsTextView.setText(getString(StringIds.group_add_member_add_elrania_friends));
                }
            }

        }

        inviteFriendsView = (InviteFriendsView) this.findViewById(IdRes.group_add_member_add_elrania_friends_invite_friends_view);
        // Only the group id and name are passed to the invite view, and only when a model was
        // supplied.
        if (groupModel != null) {
            inviteFriendsView.setGroupIdForInvite(groupModel.getGroupId());
            inviteFriendsView.setGroupNameForInvite(groupModel.getGroupName());
        }

        backLayout.setOnClickListener(this);
        addFriendsLayout.setOnClickListener(this);
    }

    public final void openAddMember() {
        // If GroupManager's connectivity check fails, nothing is launched.
        if (!GroupManager.checkConnectedForOperation(this)) {
            return;
        }
        // Types 7 and 9 are checked before the owner flag, so owners and non-owners alike get the
        // phone contacts picker with request code 5011.
        if (this.groupModel.getGroupType() == 7 ||
                this.groupModel.getGroupType() == 9) {
            PhoneContactsPickerActivity.startPickerForGroup(this, groupModel, 5011, true);
            return;
        }
        if (isGroupOwner) {
            Intent intent = new Intent(this, ContactAddGroupMembersActivity.class);
            intent.putExtra("GroupModel", groupModel);
            // An owner of a type 8 group opens the picker in INAPP_BROADCAST mode, and any other
            // type opens in EDIT mode. Both use request code 5010, so both results are forwarded
            // in onActivityResult.
            if(groupModel.getGroupType()==8){
                intent.putExtra("Type", ContactAddGroupMembersActivity.TYPE.INAPP_BROADCAST);
            } else {
                intent.putExtra("Type", ContactAddGroupMembersActivity.TYPE.EDIT);
            }
            startActivityForResult(intent, 5010);
            return;
        } else {
            // A non-owner whose adds are disabled gets INVITE_TO_JOIN_GROUP mode under code 5012.
            // Otherwise the non-owner gets the same EDIT mode and code 5010 that owners use.
            if(this.groupModel.isMemberAddUserDisabled()) {
                Intent intent = new Intent(this, ContactAddGroupMembersActivity.class);
                intent.putExtra("GroupModel", groupModel);
                intent.putExtra("Type", ContactAddGroupMembersActivity.TYPE.INVITE_TO_JOIN_GROUP);
                startActivityForResult(intent, 5012);
            } else {
                Intent intent = new Intent(this, ContactAddGroupMembersActivity.class);
                intent.putExtra("GroupModel", groupModel);
                intent.putExtra("Type", ContactAddGroupMembersActivity.TYPE.EDIT);
                startActivityForResult(intent, 5010);
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Results other than RESULT_OK are ignored, so this screen stays open after a cancelled
        // pick.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case 5010:
                case 5011:
                    // For 5010 and 5011 the picker's result code and data are handed to whoever
                    // started this activity before it closes.
                    setResult(resultCode, data);
                    finish();
                    break;
                case 5012:
                    // For 5012 the screen closes without calling setResult, so its caller receives
                    // Android's default RESULT_CANCELED.
                    finish();
                    break;
                default:
                    break;
            }
        }
    }

    @Override
    public void onClick(View v) {
        int viewId = v.getId();
        if (viewId == IdRes.group_edit_back) {
            finish();
        } else if (viewId == IdRes.group_add_member_add_elrania_friends_layout) {
            openAddMember();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(LayoutRes2.activity_group_add_member);
        readIntentData();
        initViews();
    }
}
