/*
 * Confirmation screen for a group passed in the "GROUP_MODEL" extra, showing its member list. The
 * user either dismisses it or goes on to CreateGroupActivity. bindViews sets the header texts
 * according to the group type and attaches MemberAdapter. The adapter reads the group's sub-user
 * list directly for both counts and rows.
 */
package me.elrania.app.im.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import app.resources.R;
import app.group.GroupUtils;
import app.core.ContactDataMgr;

import me.elrania.app.im.entity.ContactListItemModel;
import me.elrania.app.im.entity.GroupModel;
import me.elrania.app.im.group.HybridGroupMember;
import me.elrania.app.im.headimg.HeadImgMgr;

public class CreateSMSGroupActivity extends DTActivity {
    public ListView membersList;
    public GroupModel group;

    /**
     * Closes the screen with the slide-down exit animation.
     */
    public void onClickNo(View view) {
        this.finish();
        this.overridePendingTransition(R.anim.base_slide_remain, R.anim.push_down_out);
    }

    /**
     * Closes this screen and opens CreateGroupActivity with the group id as "conversation_id". Any
     * id other than -1 sends that screen's submit down its creation path rather than to the member
     * picker.
     */
    public void onClickYes(View view) {
        this.finish();
        this.overridePendingTransition(R.anim.push_right_in, R.anim.push_down_out);

        Intent intent = new Intent(this, CreateGroupActivity.class);
        intent.putExtra("conversation_id", this.group.getGroupId());
        this.startActivity(intent);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.activity_create_sms_group);
        this.group = (GroupModel) this.getIntent().getSerializableExtra("GROUP_MODEL");

        bindViews();
    }

    public final void bindViews() {
        TextView titleView = (TextView) this
                .findViewById(R.id.tv_title);
        ImageView iconView = (ImageView) this.findViewById(R.id.iv_group_icon);
        TextView tipView = (TextView) this.findViewById(R.id.tv_create_tip);
        TextView memeberTitle = (TextView) this.findViewById(R.id.tv_member_title);
        TextView memberTip = (TextView) this.findViewById(R.id.tv_member_count);

        membersList = (ListView) this.findViewById(R.id.listview);

        // With no group, the views keep their layout defaults and no adapter is attached. Types 9
        // and 8 swap in the broadcast icon, the recipients title and the broadcast tip. Other
        // types change only the tip text.
        if (group != null) {
            // group types 9 and 8 are shown as broadcast
            if (group.getGroupType() == 9
                    || group.getGroupType() == 8) {
                iconView.setImageResource(R.drawable.icon_broadcast_sms);
                tipView.setText(this.getString(R.string.broadcast_create_tip,
                        group.getSubUserList().size()));
                memeberTitle.setText(R.string.recipients);
                titleView.setText(R.string.sms_group_create_title);
            } else {
                tipView.setText(getString(R.string.group_create_tip,
                        group.getSubUserList().size()));
            }

            // The member count is shown in parentheses, so three members give "(3)".
            memberTip.setText(String.format("(%d)", group.getSubUserList().size()));
            MemberAdapter mAdapter = new MemberAdapter();
            membersList.setAdapter(mAdapter);
            membersList.setClickable(false);
        }
    }

    /**
     * Every method reads group.getSubUserList() at call time, and item ids are just row positions.
     */
    public class MemberAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return group.getSubUserList().size();
        }

        @Override
        public Object getItem(int position) {
            return group.getSubUserList().get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder = null;
            View rowView = convertView;
            // Inflates a row and caches its views in a ViewHolder tag the first time. Recycled
            // rows reuse the cached views.
            if (rowView == null) {
                rowView = LayoutInflater.from(CreateSMSGroupActivity.this).inflate(R.layout.contacts_elrania_groups_edit_item, null);
                holder = new ViewHolder();
                holder.photoView = (ImageView) rowView.findViewById(R.id.groups_edit_item_photo);
                holder.nameView = (TextView) rowView.findViewById(R.id.groups_edit_item_name);
                holder.inviterNameView = (TextView) rowView.findViewById(R.id.groups_edit_item_inviter_name);
                rowView.setTag(holder);
            } else {
                holder = (ViewHolder) rowView.getTag();
            }

            ContactListItemModel member1 = (ContactListItemModel) group.getSubUserList().get(position);
            String displayName = member1.getDisplayName();
            // For special group types, each member is cast to HybridGroupMember and a device
            // contact is looked up by the member's raw id to get the contact id for the head image
            // (0 when none is found). The displayed name stays the member's own. For other types,
            // the name is replaced by the matching Elrania contact's name when one exists, and the
            // head image is loaded by user id.
            if (GroupUtils.isSpecialGroupType(group.getGroupType())) {
                HybridGroupMember member = (HybridGroupMember) member1;
                ContactListItemModel elraniaFromDeviceContact = ContactDataMgr.getInstance().findContactByPhone(member.getRawId());
                long contactId = 0;
                if (elraniaFromDeviceContact != null) {
                    contactId = elraniaFromDeviceContact.getContactId();
                }

                HeadImgMgr.getInstance().loadContactHeadImage(contactId, member1.getUserId(), 0L, null, member.getRawId(), member.getContactNameForUI(), holder.photoView);
            } else {
                ContactListItemModel dingtonecontact = ContactDataMgr.getInstance().getElraniaContactByUserId(member1.getUserId());
                if (dingtonecontact != null) {
                    displayName = dingtonecontact.getDisplayName();
                }

                HeadImgMgr.getInstance().loadUserHeadImage(member1.getUserId(), HeadImgMgr.HeaderType.Elrania, holder.photoView);
            }

            // The inviter line is hidden on every row.
            holder.inviterNameView.setVisibility(View.GONE);
            holder.nameView.setText(displayName);

            return rowView;
        }
    }

    public static class ViewHolder {
        public ImageView photoView;
        public TextView nameView;
        public TextView inviterNameView;
    }
}
