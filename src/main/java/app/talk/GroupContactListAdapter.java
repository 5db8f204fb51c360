/*
 * Feeds a list view with the members of the current talk group, merging the group's sub-user list
 * with a list the caller supplies. loadMembers builds the members list; the constructor runs it
 * and callers can run it again later. getView binds each row from that list, using live lookups in
 * TalkManager and ContactDataMgr for name, avatar, member state, presence and talking status. The
 * adapter implements ListAdapter directly, so it keeps its own observer list, and callers must
 * call notifyChanged after reloading members for attached views to redraw. The broken-link icon
 * bitmap is shared by all rows and is released by recycleBitmap.
 */
package app.talk;

import android.content.Context;
import android.database.DataSetObserver;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.TextView;

import app.core.ContactDataMgr;
import app.resources.ColorRes;
import app.resources.DrawableRes;
import app.resources.IdRes;
import app.resources.LayoutRes2;
import app.util.MessageTools;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;

import me.elrania.app.im.entity.ContactListItemModel;
import me.elrania.app.im.entity.GroupModel;
import me.elrania.app.im.headimg.HeadImgMgr;
import me.syvovik.app.im.datatype.DTFriend;

public class GroupContactListAdapter implements ListAdapter {
    public Context context;
    /**
     * One bitmap shared by the link-broken view of every inflated row; after recycleBitmap sets it
     * to null, rows inflated later get no image.
     */
    public Bitmap brokenLinkIcon;
    public ArrayList<ContactListItemModel> members = new ArrayList<>();
    /**
     * When false, getView never shows the talking indicator, even for users TalkManager reports as
     * talking.
     */
    public boolean showTalkingIndicator = true;
    /**
     * Observers registered by the list view; notifyChanged calls them in registration order.
     */
    public ArrayList<DataSetObserver> observers = new ArrayList<>();

    public GroupContactListAdapter(Context con, ArrayList<ContactListItemModel> memberList) {
        this.context = con;
        loadMembers(memberList);
        // The decoded resource is recycled once it has been converted; brokenLinkIcon keeps the
        // converted bitmap until recycleBitmap runs.
        Bitmap orignal = BitmapFactory.decodeResource(this.context.getResources(), DrawableRes.icon_talk_broken_link);
        this.brokenLinkIcon = HeadImgMgr.getInstance().convertBitmap(orignal);
        orignal.recycle();
    }

    /**
     * Tells each registered observer that the data changed; call this after loadMembers or
     * setShowTalkingIndicator so attached views rebind.
     */
    public void notifyChanged() {
        Iterator<DataSetObserver> it2 = this.observers.iterator();
        while (it2.hasNext()) {
            DataSetObserver observer = it2.next();
            observer.onChanged();
        }
    }

    /**
     * The null and isRecycled checks mean a second call only resets the field to null again.
     */
    public void recycleBitmap() {
        if (this.brokenLinkIcon != null && !this.brokenLinkIcon.isRecycled()) {
            this.brokenLinkIcon.recycle();
        }
        this.brokenLinkIcon = null;
    }

    /**
     * Rebuilds members in two passes: first the sub-users of the group tied to the current
     * session, then each entry of temp whose user id is not already present. With no current
     * session, no group or no sub-users, members ends up as the entries of temp in their given
     * order. temp must not be null, because it is always iterated.
     */
    public void loadMembers(ArrayList<ContactListItemModel> temp) {
        this.members.clear();
        TalkSession session = TalkManager.getInstance().getCurrentSession();
        if (session != null) {
            GroupModel group = TalkManager.getInstance().getGroupBySessionId(session.getSessionId());
            if (group != null) {
                ArrayList<ContactListItemModel> subMembers = group.getSubUserList();
                if (subMembers != null && !subMembers.isEmpty()) {
                    Iterator<ContactListItemModel> it2 = subMembers.iterator();
                    while (it2.hasNext()) {
                        ContactListItemModel conItem = it2.next();
                        // Members who are talking go to the top of the list
                        if (!TalkManager.getInstance().isUserTalking(String.valueOf(conItem.getUserId()))) {
                            this.members.add(conItem);
                        } else {
                            // Each talking member is inserted at index 0, so talkers come out in
                            // reverse order: sub-users A (talking), B, C (talking) give C, A, B.
                            this.members.add(0, conItem);
                        }
                    }
                }
            }
        }
        // User ids already taken from the group; entries of temp are matched against this set by
        // getUserId only, so a temp entry for a group member is dropped even when its other fields
        // differ.
        HashSet<Long> uids = new HashSet<>();
        if (!this.members.isEmpty()) {
            Iterator<ContactListItemModel> it3 = this.members.iterator();
            while (it3.hasNext()) {
                uids.add(it3.next().getUserId());
            }
        }
        Iterator<ContactListItemModel> it4 = temp.iterator();
        while (it4.hasNext()) {
            ContactListItemModel user = it4.next();
            if (!uids.contains(user.getUserId())) {
                this.members.add(user);
            }
        }
    }

    /**
     * The value is only stored; it takes effect on the next getView, which happens after
     * notifyChanged.
     */
    public void setShowTalkingIndicator(boolean showTalkingIndicator) {
        this.showTalkingIndicator = showTalkingIndicator;
    }

    @Override // android.widget.ListAdapter
    public boolean areAllItemsEnabled() {
        // Together with isEnabled returning false, this makes no row clickable or selectable in
        // the list.
        return false;
    }

    @Override // android.widget.ListAdapter
    public boolean isEnabled(int position) {
        return false;
    }

    public static class ContactViewHolder {
        public ImageView avatarView;
        public TextView nameView;
        public View selectedView;
        public View disabledView;
        public ImageView linkBrokenView;
        public View talkingView;

        public ContactViewHolder() {
        }
    }

    @Override // android.widget.Adapter
    public int getCount() {
        if (this.members != null) {
            return this.members.size();
        }
        return 0;
    }

    @Override // android.widget.Adapter
    public Object getItem(int position) {
        // A position past the end returns null instead of throwing.
        if (position >= this.members.size()) {
            return null;
        }
        Object result = null;
        if (this.members != null) {
            result = this.members.get(position);
        }
        return result;
    }

    @Override // android.widget.Adapter
    public long getItemId(int position) {
        // The position serves as the id; hasStableIds returns false because loadMembers can
        // reorder the list.
        return (long) position;
    }

    @Override // android.widget.Adapter
    public int getItemViewType(int position) {
        return 0;
    }

    @Override // android.widget.Adapter
    public View getView(int position, View convertView, ViewGroup parent) {
        ContactViewHolder holder;
        if (convertView == null) {
            // Inflated without a parent; the holder caches each child view, so recycled rows skip
            // findViewById.
            convertView = LayoutInflater.from(this.context).inflate(LayoutRes2.talk_group_member_item, (ViewGroup) null);
            holder = new ContactViewHolder();
            holder.avatarView = (ImageView) convertView.findViewById(IdRes.iv_head);
            holder.nameView = (TextView) convertView.findViewById(IdRes.tv_name);
            holder.selectedView = convertView.findViewById(IdRes.v_triangle);
            holder.disabledView = convertView.findViewById(IdRes.v_disable);
            holder.linkBrokenView = (ImageView) convertView.findViewById(IdRes.iv_link_broken);
            holder.talkingView = convertView.findViewById(IdRes.v_talking);
            // The icon is set only at inflation because every row shows the same bitmap; each bind
            // changes only its visibility.
            holder.linkBrokenView.setImageBitmap(this.brokenLinkIcon);
            convertView.setTag(holder);
        } else {
            holder = (ContactViewHolder) convertView.getTag();
        }
        ContactListItemModel item = this.members.get(position);
        String name = null;
        // The name comes from the Elrania user entry, else from the item itself, else from
        // MessageTools by user id when still empty.
        ContactListItemModel contact = ContactDataMgr.getInstance().getElraniaUserById(item.getUserId());
        if (contact != null) {
            HeadImgMgr.getInstance().loadHeadImage(contact.getContactId(), contact.getUserId(), contact.getSocialID(), contact.getPhotoUrl(), holder.avatarView);
            name = contact.getContactNameForUI();
        } else if (item != null) {
            HeadImgMgr.getInstance().loadHeadImage(item.getContactId(), item.getUserId(), item.getSocialID(), item.getPhotoUrl(), holder.avatarView);
            name = item.getContactNameForUI();
        }
        // Example: a contact whose UI name is an empty string is shown with the name MessageTools
        // returns for its user id.
        String name2 = (name == null || name.isEmpty()) ? MessageTools.getNameForUserId(Long.valueOf(item.getUserId())) : name;
        holder.nameView.setText(name2);
        // The visibility values 0 and 8 are View.VISIBLE and View.GONE.
        if (item.isSelected) {
            holder.selectedView.setVisibility(0);
        } else {
            holder.selectedView.setVisibility(8);
        }
        String userId = String.valueOf(item.getUserId());
        // Member info is looked up in the current session; when none exists, this bind leaves the
        // state view and the link-broken view unchanged.
        GroupMemberInfo member = TalkManager.getInstance().getMemberInfo(TalkManager.getInstance().getCurrentSession(), userId);
        if (member != null) {
            // State 0 shows the disabled view with gray text, and state 1 hides it with blue text,
            // through TalkUtils.updateStateView.
            TalkUtils.updateStateView(this.context, holder.disabledView, holder.nameView, member.getState());
            DTFriend friend = ContactDataMgr.getInstance().getFriend(item.getUserId());
            if (friend == null) {
                holder.linkBrokenView.setVisibility(8);
            } else if (friend.presenceStatus == 1 || friend.presenceStatus == 0) {
                if (member.getState() == 1) {
                    holder.linkBrokenView.setVisibility(0);
                } else {
                    holder.linkBrokenView.setVisibility(8);
                }
            } else {
                holder.linkBrokenView.setVisibility(8);
            }
        }
        // All three conditions must hold; the orange name color is set only here, over the color
        // that updateStateView set above.
        if (TalkManager.getInstance().isTalkActive() && TalkManager.getInstance().isUserTalking(userId) && this.showTalkingIndicator) {
            holder.talkingView.setVisibility(0);
            holder.nameView.setTextColor(this.context.getResources().getColor(ColorRes.orange));
        } else {
            holder.talkingView.setVisibility(8);
        }
        return convertView;
    }

    @Override // android.widget.Adapter
    public int getViewTypeCount() {
        return 1;
    }

    @Override // android.widget.Adapter
    public boolean hasStableIds() {
        return false;
    }

    @Override // android.widget.Adapter
    public boolean isEmpty() {
        return this.members == null || this.members.isEmpty();
    }

    @Override // android.widget.Adapter
    public void registerDataSetObserver(DataSetObserver observer) {
        this.observers.add(observer);
    }

    @Override // android.widget.Adapter
    public void unregisterDataSetObserver(DataSetObserver observer) {
        this.observers.remove(observer);
    }
}
