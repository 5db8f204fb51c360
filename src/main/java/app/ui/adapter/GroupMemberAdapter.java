/*
 * Lists conversation members, each with an avatar and a name, and binds each row in a way chosen
 * by mode. Mode 0 looks up names by numeric user id and highlights the search keyword. Modes
 * accepted by ResultCodes.isTypeFiveToSeven bind RawConversationMember entries by their raw id.
 * Mode 3 looks members up as contacts by phone. For any other mode the row is returned unbound and
 * keeps whatever a recycled view showed. updateFromGroup fills both the members and the mode from
 * a Conversation, so the two stay consistent.
 */
package app.ui.adapter;

import android.content.Context;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import app.codes.ResultCodes;
import app.conversation.Conversation;
import app.conversation.ConversationMember;
import app.conversation.RawConversationMember;
import app.core.ContactDataMgr;
import app.resources.ColorRes;
import app.resources.IdRes;
import app.resources.LayoutRes2;
import app.util.MessageTools;

import java.util.ArrayList;
import java.util.Locale;

import me.elrania.app.im.entity.ContactListItemModel;
import me.elrania.app.im.headimg.HeadImgMgr;
import me.elrania.app.im.manager.DTApplication;

public class GroupMemberAdapter extends BaseAdapter {

    public Context context;
    /**
     * The adapter's own copy; the constructor, setItems and updateFromGroup copy into it rather
     * than keeping the caller's list.
     */
    public ArrayList<ConversationMember> items = new ArrayList<>();
    /**
     * Selects the binder in getView; it is set by the constructor or by the conversation type in
     * updateFromGroup.
     */
    public int mode;
    /**
     * Compared against the name lowercased with Locale.US, while the keyword itself is not
     * lowercased, so only a lowercase keyword can match.
     */
    public String searchKeyword;

    public static class GroupMemberHolder {
        public ImageView avatar;
        public TextView nameText;
    }


    /**
     * Leaves mode at 0 and the list empty until setItems or updateFromGroup is called.
     */
    public GroupMemberAdapter(Context context) {
        this.context = context;
    }

    public GroupMemberAdapter(Context context, ArrayList<ConversationMember> list, int mode) {
        this.context = context;
        if (list != null) {
            items.addAll(list);
        }
        this.mode = mode;
    }

    /**
     * A null conversation is ignored, and the current members and mode stay as they were.
     */
    public void updateFromGroup(Conversation conversation) {
        if (conversation == null) {
            return;
        }
        items.clear();
        items.addAll(conversation.getMembers());
        this.mode = conversation.getConversationType();
    }

    public void setItems(ArrayList<ConversationMember> list) {
        this.items.clear();
        if (list != null && !list.isEmpty()) {
            this.items.addAll(list);
        }
    }


    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        // Returns null past the end, but getView indexes items directly and does not use this
        // method.
        if (position < items.size())
            return items.get(position);

        return null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        GroupMemberHolder holder = null;
        if (convertView == null) {
            holder = new GroupMemberHolder();
            convertView = LayoutInflater.from(this.context).inflate(LayoutRes2.group_member_item, null);
            holder.avatar = convertView.findViewById(IdRes.iv_head);
            holder.nameText = convertView.findViewById(IdRes.tv_name);
            convertView.setTag(holder);
        }
        else {
            holder = (GroupMemberHolder) convertView.getTag();
        }
        ConversationMember item = items.get(position);
        if (this.mode == 0) {
            bindTimeItem(item, holder);
        }
        else if(ResultCodes.isTypeFiveToSeven(this.mode)) {
            // In these modes each item must be a RawConversationMember, or the cast throws
            // ClassCastException.
            bindSubItem((RawConversationMember) item, holder);
        }
        else if(this.mode == 3) {
            bindContactItem(item, holder);
        }
        return convertView;
    }

    public final void bindTimeItem(ConversationMember member, GroupMemberHolder holder) {
        // The user id must be a numeric string; otherwise parseLong throws NumberFormatException.
        long userId = Long.parseLong(member.getUserId());
        String name =  MessageTools.getNameForUserId(userId);
        if (searchKeyword != null && !searchKeyword.isEmpty()) {
            SpannableStringBuilder sp = new SpannableStringBuilder(name);
            // Finds the first match in the lowercased name, e.g. name "Alice" with keyword "li"
            // gives index 1, and the span colors characters 1 to 3 ("li").
            int index = name.toLowerCase(Locale.US).indexOf(searchKeyword);
            if (index >= 0) {
                sp.setSpan(new ForegroundColorSpan(DTApplication.getInstance().getResources().getColor(ColorRes.blue_light)), index, index + searchKeyword.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
            }
            holder.nameText.setText(sp);
        }
        else {
            holder.nameText.setText(name);
        }
        ContactListItemModel contact = ContactDataMgr.getInstance().getElraniaUserById(userId);
        if (contact != null) {
            HeadImgMgr.getInstance().loadHeadImgWithName(contact.getContactId(), contact.getUserId(), contact.getSocialID(),
                    contact.getPhotoUrl(), contact.getContactNum(), MessageTools.getNameForUserId(userId), holder.avatar);
        }
        else {
            // With no contact entry, the avatar is loaded from the user id and name alone, with
            // zero ids and no photo URL.
            HeadImgMgr.getInstance().loadHeadImgWithName(0L, userId, 0L, null, null, MessageTools.getNameForUserId(userId), holder.avatar);
        }
    }

    public final void bindSubItem(RawConversationMember member, GroupMemberHolder holder) {
        long userId = Long.parseLong(member.getUserId());
        // Uses the member's raw id as a phone number for the contact lookup; contactId stays 0
        // when no contact is found.
        ContactListItemModel contact = ContactDataMgr.getInstance().findContactByPhone(member.getSrcRawId());
        long contactId = 0;
        if (contact != null) {
            contactId = contact.getContactId();
        }
        HeadImgMgr.getInstance().loadHeadImgById(contactId, userId, holder.avatar);
        // The display text is resolved from the mode, the conversation id and the raw id rather
        // than from the contact found above.
        String number = MessageTools.getConversationMemberName(mode, member.getConversationId(), member.getSrcRawId());
        holder.nameText.setText(number);
    }

    public final void bindContactItem(ConversationMember member, GroupMemberHolder holder) {
        // Here the member's user id is treated as a phone number.
        ContactListItemModel contact = ContactDataMgr.getInstance().findContactByPhone(member.getUserId());
        String name;
        if (contact != null) {
            HeadImgMgr.getInstance().loadContactHeadImg(contact.getContactId(), contact.getUserId(), contact.getSocialID(),
                    contact.getPhotoUrl(), holder.avatar);
            name = contact.getDisplayName();
        }
        else {
            // Without a contact, the avatar comes from the user id as a local header, which
            // requires the id to be numeric; the raw id is shown as the name.
            HeadImgMgr.getInstance().loadHeadImgByType(Long.valueOf(member.getUserId()), HeadImgMgr.HeaderType.Local, holder.avatar);
            name = member.getUserId();
        }
        holder.nameText.setText(name);
    }

    /**
     * Stores the keyword only; the list must be refreshed for the highlight to appear.
     */
    public void setSearchKeyword(String key) {
        searchKeyword = key;
    }
}
