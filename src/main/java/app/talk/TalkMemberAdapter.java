/*
 * Shows a list of talk member events, each row giving a name, a state label and a formatted time.
 * setItems copies the given list and sorts it by time before the list view reads it through
 * getCount and getView. The background color is applied to every row each time it is bound.
 */
package app.talk;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import app.core.ContactDataMgr;
import app.resources.ColorRes;
import app.resources.IdRes;
import app.resources.LayoutRes2;
import app.resources.StringIds;
import app.time.TimeFormatter;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

import me.elrania.app.im.entity.ContactListItemModel;

public class TalkMemberAdapter extends BaseAdapter {
    public Context context;
    public ArrayList<TalkMember> items;
    public int backgroundColor;

    public TalkMemberAdapter(Context con) {
        this.context = con;
        this.items = new ArrayList<>();
        this.backgroundColor = con.getResources().getColor(ColorRes.white);
    }

    /**
     * The color is only stored; rows pick it up when they are next bound, so the list must be
     * refreshed for visible rows to change.
     */
    public void setBackgroundColor(int color) {
        this.backgroundColor = color;
    }

    /**
     * A null list is ignored and leaves the current items in place; otherwise the items are
     * replaced by a copy sorted with the largest time first. No notifyDataSetChanged is called
     * here.
     */
    public void setItems(ArrayList<TalkMember> list) {
        if (list != null) {
            this.items.clear();
            this.items.addAll(list);
            Collections.sort(this.items, new MemberTimeComparator());
        }
    }

    /**
     * Larger time sorts first; equal times return 0.
     */
    public class MemberTimeComparator implements Comparator<TalkMember> {
        public MemberTimeComparator() {
        }

        @Override
        public int compare(TalkMember object1, TalkMember object2) {
            // Compares the long values directly instead of subtracting them, so the result stays
            // correct even when the difference would not fit in an int.
            return object1.getTime() > object2.getTime() ? -1 : (object1.getTime() < object2.getTime() ? 1 : 0);
        }
    }

    @Override // android.widget.BaseAdapter, android.widget.Adapter
    public int getCount() {
        return this.items.size();
    }

    @Override // android.widget.BaseAdapter, android.widget.Adapter
    public Object getItem(int position) {
        if (position >= this.items.size()) {
            return null;
        }
        return this.items.get(position);
    }

    @Override // android.widget.BaseAdapter, android.widget.Adapter
    public long getItemId(int position) {
        return position;
    }

    @Override // android.widget.BaseAdapter, android.widget.Adapter
    public View getView(int position, View convertView, ViewGroup parent) {
        MemberViewHolder holder;
        if (convertView == null) {
            holder = new MemberViewHolder();
            View itemView = LayoutInflater.from(this.context).inflate(LayoutRes2.talk_buddy_item, null);
            holder.nameView = (TextView) itemView.findViewById(IdRes.tv_name);
            holder.stateView = (TextView) itemView.findViewById(IdRes.tv_state);
            holder.timeView = (TextView) itemView.findViewById(IdRes.tv_time);
            itemView.setTag(holder);
            convertView = itemView;
        } else {
            holder = (MemberViewHolder) convertView.getTag();
        }
        // Set on every bind so that recycled rows follow the latest setBackgroundColor value.
        convertView.setBackgroundColor(this.backgroundColor);
        TalkMember member = this.items.get(position);
        if (member == null) {
            return convertView;
        }
        // The contact's display name takes priority over the name stored on the member; the user
        // id must parse as a long.
        ContactListItemModel contact = ContactDataMgr.getInstance().getContactByUserId(Long.parseLong(member.getUserId()));
        if (contact == null) {
            holder.nameView.setText(member.getUserName());
        } else {
            holder.nameView.setText(contact.getContactNameForUI());
        }
        holder.timeView.setText(TimeFormatter.formatTime(member.getTime()));
        // States outside 1 to 4 set no label text.
        switch (member.getState()) {
            case 1:
                holder.stateView.setText(StringIds.talk_state_joined);
                break;
            case 2:
                holder.stateView.setText(StringIds.talk_state_left);
                break;
            case 3:
                holder.stateView.setText(StringIds.talk_state_ignore);
                break;
            case 4:
                holder.stateView.setText(StringIds.talk_state_kickedout);
                break;
        }
        return convertView;
    }

    public static final class MemberViewHolder {
        public TextView nameView;
        public TextView stateView;
        public TextView timeView;

        public MemberViewHolder() {
        }
    }
}
