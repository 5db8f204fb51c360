/*
 * Lists the members of one group on an edit screen. loadItems pins the first incoming entry and
 * lets FavoriteManager order the rest. getView binds each row with its avatar, favorite star,
 * social icon and owner mark. A row then shows accept/ignore controls when GroupManager holds a
 * pending join record for that member in this group, and otherwise gets a long-press menu. Menu
 * choices go to callMember, messageMember or confirmRemoveMember, and a tap goes to
 * openMemberDetail. Membership changes are handed to the activity (updateGroupMember,
 * removeGroupMembers, refreshGroupModel) or to GroupManager and GroupServiceManager.
 */
package app.ui.adapter;

import android.content.DialogInterface;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.analytics.AnalyticsLogger;
import app.callhistory.db.FavoriteManager;
import app.core.AppInfo;
import app.core.ChatManager;
import app.core.ContactDataMgr;
import app.core.GroupManager;
import app.dialog2.CustomDialog;
import app.group.GroupServiceManager;
import app.group.GroupUtils;
import app.resources.AppResources;
import i.a.a.a.sms.SmsUtil;
import app.util.ContactTools;
import app.util.DialogUtil;

import java.util.ArrayList;

import me.elrania.app.im.activity.ContactGroupEditActivity;
import me.elrania.app.im.call.PreCallTestMgr;
import me.elrania.app.im.entity.ContactListItemModel;
import me.syvovik.app.im.contact.DTContact;
import me.elrania.app.im.group.HybridGroupMember;
import me.elrania.app.im.headimg.HeadImgMgr;
import me.elrania.app.im.util.DtUtil;
import me.elrania.app.im.view.RecyclingImageView;
import me.syvovik.app.im.datatype.DTFriend;
import me.syvovik.app.im.log.TZLog;

public class ContactGroupEditAdapter extends BaseAdapter {

    /**
     * Child views are found once when a row is inflated and stored as the row's tag, so recycled
     * rows skip findViewById.
     */
    public class MemberViewHolder{
        public RecyclingImageView photoView;
        public ImageView fbIconView;
        public TextView nameView;
        public TextView inviterView;     // inviter
        public Button acceptButton;      // 同意申请按钮
        public Button ignoreButton;      // 忽略申请按钮
        public LinearLayout rightLayout;
        public TextView ownerView;
    }

    public ContactGroupEditActivity activity;
	public ArrayList<ContactListItemModel> items = new ArrayList<>();
    /**
     * Decides whether the long-press menu offers deleting a member.
     */
    public boolean isAdmin;
    public long groupId;
    /**
     * Chooses the binding path. Types that GroupUtils calls special treat every item as a
     * HybridGroupMember. Types 7 and 9 show a digits-only formatted number on the second line.
     * Type 8 hides that line.
     */
    public int groupType;
    /**
     * Marks the owner's row. For admins it also removes the delete option from the owner's menu.
     */
    public long ownerId;

    public ContactGroupEditAdapter(ContactGroupEditActivity activity, long groupId, int type, long ownerId, ArrayList<ContactListItemModel> contactItems, boolean isAdmin){
    	this.activity = activity;
        this.groupId = groupId;
        this.isAdmin = isAdmin;
        this.groupType = type;
        this.ownerId = ownerId;
        TZLog.d("ContactGroupEditAdapter", "ContactGroupEditAdapter groupType = " + this.groupType + " groupId = " + this.groupId);

        // loadItems reads contactItems.get(0), so the list passed in must hold at least one entry
        // or an IndexOutOfBoundsException is thrown.
        loadItems(contactItems);
    }

    @Override
    public int getCount() {
        return items.size();
    }

	@Override
	public Object getItem(int position) {
        return items.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		View itemView = null;
        MemberViewHolder memberItem = null;

		// Either inflate a new row and cache its holder, or reuse the recycled row and its holder
		// from the tag.
		if (convertView == null) {
			itemView = LayoutInflater.from(activity).inflate(AppResources.LayoutRes2.contacts_elrania_groups_edit_item, null);

            memberItem = new MemberViewHolder();
            memberItem.photoView = (RecyclingImageView) itemView.findViewById(AppResources.IdRes.groups_edit_item_photo);
            memberItem.fbIconView = (ImageView)itemView.findViewById(AppResources.IdRes.groups_edit_item_photo_iv_fb);
            memberItem.nameView = (TextView) itemView.findViewById(AppResources.IdRes.groups_edit_item_name);
            memberItem.inviterView = (TextView)itemView.findViewById(AppResources.IdRes.groups_edit_item_inviter_name);
            memberItem.acceptButton = (Button)itemView.findViewById(AppResources.IdRes.btn_subuser_accept);
            memberItem.ignoreButton = (Button)itemView.findViewById(AppResources.IdRes.btn_subuser_ignore);
            memberItem.rightLayout = (LinearLayout)itemView.findViewById(AppResources.IdRes.pending_subuser_item_right_layout);
            memberItem.ownerView = (TextView)itemView.findViewById(AppResources.IdRes.tv_owner);

			itemView.setTag(memberItem);
		} else {
			itemView = convertView;
            memberItem = (MemberViewHolder) itemView.getTag();
		}

        final ContactListItemModel item = items.get(position);
        memberItem.nameView.setText(item.getDisplayName());
        // Star drawables are cleared first because a recycled row may still carry the star of the
        // member it showed before.
        FavoriteManager.getInstance().clearDrawables(memberItem.nameView);
        // In special groups the item is cast to HybridGroupMember and looked up as a phone contact
        // by raw id. contactId stays 0 when no local contact matches, and the favorite check uses
        // that local contact id.
        if (GroupUtils.isSpecialGroupType(this.groupType)){
            HybridGroupMember groupMember = (HybridGroupMember)item;
            ContactListItemModel tempContact = ContactDataMgr.getInstance().findContactByPhone(groupMember.getRawId());
            long contactId = tempContact!=null?tempContact.getContactId():0;
            HeadImgMgr.getInstance().loadHeadImage(contactId, item.getUserId(), 0, null, groupMember.getRawId(), groupMember.getContactNameForUI(), memberItem.photoView);

            boolean isFavorite = FavoriteManager.getInstance().isLocalFavorite((contactId));
            if (isFavorite){
                FavoriteManager.getInstance().showFavoriteStar(memberItem.nameView, 10);
            }
        } else {
            // In ordinary groups the avatar comes from the item's own fields, and the favorite
            // check goes by user id.
            HeadImgMgr.getInstance().loadHeadImage(item.getContactId(), item.getUserId(), item.getSocialID(), item.getPhotoUrl(), item.getContactNum(), item.getDisplayName(), memberItem.photoView);
            boolean isFavorite = FavoriteManager.getInstance().isElraniaFavorite((item.getUserId()));
            if (isFavorite){
                // 显示"已收藏"星标
                FavoriteManager.getInstance().showFavoriteStar(memberItem.nameView, 10);
            }
        }

        // When the item has no social id (0), the friend record's facebookId is used. For example,
        // social id 0 with a friend facebookId of 5 still shows the icon. Only a positive id shows
        // it.
        long fbId = item.getSocialID();

        if (fbId == 0)
        {
            DTFriend friend = ContactDataMgr.getInstance().getFriend(item.getUserId());
            if (friend != null)
            {
                fbId = friend.facebookId;
            }
        }

        if (fbId > 0)
        {
            memberItem.fbIconView.setVisibility(View.VISIBLE);
        }
        else
        {
            memberItem.fbIconView.setVisibility(View.GONE);
        }

        // A non-null pending record switches the row to the pending layout. Otherwise the normal
        // layout is bound.
        GroupManager.PendingAddUser pendingAddUser = GroupManager.getInstance().getPendingAddUser(groupId, item.getUserId());

        if(null != pendingAddUser) {
            // show pending options
            memberItem.rightLayout.setVisibility(View.VISIBLE);
            memberItem.inviterView.setVisibility(View.VISIBLE);
            memberItem.nameView.setTextColor(Color.RED);

            // The inviter's name is searched among the current members by user id. It stays empty
            // when the inviter is not in the list.
            String name = "";
            for(ContactListItemModel contactItem: items) {
                if(contactItem.getUserId() == pendingAddUser.inviterId) {
                    name = contactItem.getContactNameForUI();
                    break;
                }
            }
            memberItem.inviterView.setText(activity.getString(AppResources.StringIds.group_inviter, name));

            // Touch listeners return false so the button still gets its own pressed state and
            // click. The action runs only on ACTION_UP, after a connection check.
            memberItem.acceptButton.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    if (event.getActionMasked() == MotionEvent.ACTION_UP) {
                        if (!GroupManager.checkConnectedForOperation(activity)) {
                            return false;
                        }

                        activity.updateGroupMember(groupId, item);
                    }
                    return false;
                }
            });

            memberItem.ignoreButton.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    if (event.getActionMasked() == MotionEvent.ACTION_UP) {
                        GroupManager.getInstance().ignoreUserToJoinGroup(groupId, item);

                        // Removed by identity, so a position gone stale since the bind cannot
                        // remove another row.
                        items.remove(item);

                        // Refreshing is left to the activity. This listener does not call
                        // notifyDataSetChanged itself.
                        activity.refreshGroupModel(groupId, item);
                    }

                    return false;
                }
            });

            // Pending rows have no member menu. The listener is cleared because a recycled row may
            // still hold one from a normal row.
            itemView.setOnLongClickListener(null);
        } else {
            // Colour and visibility are reset here because a recycled pending row may have left
            // them red and visible.
            memberItem.rightLayout.setVisibility(View.GONE);
            memberItem.inviterView.setVisibility(View.GONE);
            memberItem.nameView.setTextColor(Color.BLACK);

            if(groupType==7 || groupType==9) {
                memberItem.inviterView.setVisibility(View.VISIBLE);
                String contactNum = item.getContactNum();
                if(contactNum!=null) {
                    // Every non-digit character is stripped before formatting, so "(12) 3-4"
                    // becomes "1234".
                    contactNum = contactNum.replaceAll("[^\\d]*","");
                }
                String number = DtUtil.getFormatedPhoneNumber(contactNum);
                memberItem.inviterView.setText(number);
            } else if(groupType==8) {
                // The line above already set this to GONE, so type 8 ends in the same state as any
                // other non-7/9 type.
                memberItem.inviterView.setVisibility(View.GONE);
            }

            itemView.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    showMemberMenu(v, item);
                    return true;
                }
            });
        }

        // owner mark
        if(ownerId == item.getUserId()) {
            memberItem.ownerView.setVisibility(View.VISIBLE);
        } else {
            memberItem.ownerView.setVisibility(View.GONE);
        }

        // Set on every bind, pending or not, so tapping any row opens that member's detail.
        itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openMemberDetail(item);
            }
        });

		return itemView;
	}

    /**
     * No menu is shown on the current user's own row. The option order fixes the meaning of which:
     * 0 calls, 1 messages, and 2 deletes. Index 2 exists only when an admin opens the menu of a
     * member who is not the owner.
     */
    public final void showMemberMenu(View v, final ContactListItemModel item) {
        if(item.getUserId() == AppInfo.getInstance().getUserNumberLong()) return;

        // This local array shadows the items field inside this method only.
        String[] items = null;
        if(isAdmin) {
            if(ownerId == item.getUserId()) {
                items = new String[] {activity.getResources().getString(AppResources.StringIds.menu_call),
                        activity.getResources().getString(AppResources.StringIds.menu_msg)};
            } else {
                items = new String[] {activity.getResources().getString(AppResources.StringIds.menu_call),
                        activity.getResources().getString(AppResources.StringIds.menu_msg),
                        activity.getResources().getString(AppResources.StringIds.group_delete_member)};
            }
        } else {
            items = new String[] {activity.getResources().getString(AppResources.StringIds.menu_call),
                    activity.getResources().getString(AppResources.StringIds.menu_msg)};
        }

        CustomDialog.Builder builder = new CustomDialog.Builder(activity);
        builder.setTitle(item.getDisplayName());
        builder.setItems(items, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (which == 0) {
                    callMember(item);
                }
                else if (which == 1) {
                    messageMember(item);
                }
                else if (which == 2) {
                    confirmRemoveMember(item);
                }
            }
        });
        // The dialog can be dismissed by touching outside it.
        builder.showDialog().setCanceledOnTouchOutside(true);
    }

    /**
     * A member with a user id gets an in-app call after PreCallTestMgr's network quality check. If
     * that user is not a friend, an unknown contact is first built from the model. A member with
     * no user id is called by phone number along with any matching local contact. Nothing happens
     * when there is neither a user id nor a number.
     */
    public final void callMember(ContactListItemModel contactItem) {
        int source = 0;
        AnalyticsLogger.getInstance().logEventWithValue("contactTabView",
                "groupMemberCall", source);

        if (contactItem.getUserId() != 0) {
            DTFriend friend = ContactDataMgr.getInstance().getFriend(contactItem.getUserId());
            if (friend == null) {
                ContactTools.getUnknownContactByModel(contactItem);
            }

            PreCallTestMgr.checkNetworkQualityBeforeFreeCall(activity, contactItem.getUserId());
        } else {
            String contactNum = contactItem.getContactNum();
            if (contactNum != null) {
                // look up a contact for the number
                ContactListItemModel contact = ContactDataMgr.getInstance().findContactByPhone(contactNum);

                AnalyticsLogger.getInstance().logEventWithDetails("pstn_call", "pstn_call_entrance_group_edit_long_click", null, 0);
                PreCallTestMgr.placeCall(activity, contactNum, contact);
            }
        }
    }

    /**
     * Runs only after the user confirms the delete dialog and a connection check passes. Special
     * groups kick the member by raw id and raw type through GroupServiceManager. Other groups pass
     * a one-element id list to the activity.
     */
    public final void confirmRemoveMember(final ContactListItemModel contactItem) {
        DialogUtil.showDeleteGroupUserDialog(activity,
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (!GroupManager.checkConnectedForOperation(activity)) {
                            return;
                        }

                        if (GroupUtils.isSpecialGroupType(groupType)) {
                            HybridGroupMember groupMember = (HybridGroupMember) contactItem;
                            GroupServiceManager.getInstance().kickoffGroupMember(groupId, groupMember.getRawId(), groupMember.getRawType());
                            return;
                        }

                        ArrayList<Long> deletedIds = new ArrayList<>();
                        deletedIds.add(contactItem.getUserId());
                        activity.removeGroupMembers(groupId, deletedIds);
                    }
                });
    }

    /**
     * Logs the tap, then lets ContactTools open the detail screen according to the group type.
     */
    public final void openMemberDetail(ContactListItemModel contactItem) {
        AnalyticsLogger.getInstance().logEventWithValue("contactTabView",
                "groupMemberListItem", 0);

        ContactTools.onClickMemberItem(activity, groupType, contactItem);
    }

    /**
     * A member with a user id opens an in-app chat keyed by the id as a string, and a non-friend
     * is first built as an unknown contact. A member without a user id gets an SMS chat by number
     * when a number exists.
     */
    public final void messageMember(ContactListItemModel contactItem) {
        int source = 0;
        AnalyticsLogger.getInstance().logEventWithValue("contactTabView",
                "groupMemberMemberMessage", source);

        if (contactItem.getUserId() != 0) {
            DTFriend friend = ContactDataMgr.getInstance().getFriend(
                    contactItem.getUserId());
            if (friend == null) {
                // not a friend yet: build an unknown contact from the model
                DTContact contact = ContactTools
                        .getUnknownContactByModel(contactItem);
                TZLog.d("ContactGroupEditAdapter",
                        "onClickMessageItem is known user "
                                + contact.getDisplayName());
            }

            String userID = String.valueOf(contactItem.getUserId());
            ChatManager.getInstance().changeViewToChat(userID, activity);
        } else {
            String contactNum = contactItem.getContactNum();
            if (contactNum != null) {
                SmsUtil.startSmsChatWithPhoneNumber(activity, contactNum);
            }
        }
    }

    /**
     * Entries from index 1 on are copied aside and handed, with this.items as the target, to
     * FavoriteManager for ordering. The first entry is then inserted at index 0. For input [A, B,
     * C], B and C are ordered by favorites and A ends up on top.
     */
    public void loadItems(ArrayList<ContactListItemModel> contactItems) {
        // the first item stays on top
        ContactListItemModel owner = contactItems.get(0);
        ArrayList<ContactListItemModel> filterItems = new ArrayList<>();
        for (int i = 1; i < contactItems.size(); i++) {
            filterItems.add(contactItems.get(i));
        }

        FavoriteManager.getInstance().moveFavoritesFirstContacts(filterItems, this.items);
        items.add(0, owner);
    }
}
