/*
 * Renders blocked calls as an expandable list: each group is a header string, and each child is a
 * DTBlockCallType drawn into a recycled row. The group at index i owns the call list at
 * children.get(i), so every lookup goes through these two parallel lists. getChildView fills a row
 * from one call, naming the caller from the contact store when a match exists, and marks the last
 * row of each group with a different divider. Group headers are rebuilt on every draw, with an
 * arrow that follows the expanded state.
 */
package app.ui.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import app.core.ContactDataMgr;
import app.core.ContactManager;
import app.resources.DrawableRes;
import app.resources.IdRes;
import app.resources.LayoutRes;
import app.resources.StringIds;
import app.util.TimeUtils;

import java.util.List;

import me.elrania.app.im.datatype.DTBlockCallType;
import me.elrania.app.im.entity.ContactListItemModel;
import me.elrania.app.im.util.DtUtil;

public class BlockedCallsAdapter extends BaseExpandableListAdapter {

    public Activity activity;
    /**
     * Header texts. Index i must line up with children.get(i), and the two lists need the same
     * length, or getChildrenCount and getChild throw for the unmatched index.
     */
    public List<String> groups;
    public List<List<DTBlockCallType>> children;


    public BlockedCallsAdapter(Activity activity, List<String> groups, List<List<DTBlockCallType>> children) {
        this.activity = activity;
        this.groups = groups;
        this.children = children;
    }


    @Override
    public Object getChild(int groupPosition, int childPosition) {
        return children.get(groupPosition).get(childPosition);
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        // The id is only the child's position inside its group, so different groups produce the
        // same ids; hasStableIds returns false to match.
        return childPosition;
    }

    @Override
    public View getChildView(int groupPosition, int childPosition,
                             boolean isLastChild, View convertView, ViewGroup parent) {
        // A new row is inflated once, and its child views are looked up and cached in a
        // CallViewHolder on the row's tag; a recycled row reads the holder back instead of
        // searching again.
        CallViewHolder callViewHolder = null;
        if(convertView == null) {
            convertView = LayoutInflater.from(activity).inflate(LayoutRes.blocked_calls_item_layout, null);
            callViewHolder = new CallViewHolder();

            callViewHolder.titleView = (TextView) convertView.findViewById(IdRes.blocked_calls_item_title);
            callViewHolder.noteView = (TextView) convertView.findViewById(IdRes.blocked_calls_item_note);
            callViewHolder.callView = (TextView) convertView.findViewById(IdRes.blocked_calls_item_call);
            callViewHolder.timeView = (TextView) convertView.findViewById(IdRes.blocked_calls_item_time);
            callViewHolder.divideView = convertView.findViewById(IdRes.blocked_calls_item_divide);
            callViewHolder.midDivideView = convertView.findViewById(IdRes.blocked_calls_item_mid_divide);

            convertView.setTag(callViewHolder);
        } else {
            callViewHolder = (CallViewHolder) convertView.getTag();
        }
        DTBlockCallType block = (DTBlockCallType) getChild(groupPosition, childPosition);
        String callerNum = block.getCallerNumber();
        String blockCallerNum = DtUtil.getFormatedGaldeRiaNumber(callerNum);
        // The raw caller number is tested before any contact lookup. Only this exact value gets
        // the fixed unknown label, and callView is made INVISIBLE, which keeps its space in the
        // row.
        if ("99999999999".equals(callerNum)) {//Unknown number
            String unknownNumber = activity.getString(StringIds.unknown_phone_number);
            callViewHolder.titleView.setText(unknownNumber);
            callViewHolder.callView.setVisibility(View.INVISIBLE);
        } else {
            ContactListItemModel contact = ContactDataMgr.getInstance().findContactByPhone(callerNum);
            if (contact != null) {
                // A matched contact with several phones shows its name followed by the formatted
                // number in parentheses, to tell the numbers apart. With one phone only the name
                // is shown, and with no match the formatted number stays.
                if (contact.getPhoneCount() > 1) {
                    blockCallerNum = contact.getDisplayName() + " (" + blockCallerNum + ")";
                } else {
                    blockCallerNum = contact.getDisplayName();
                }
            }
            callViewHolder.titleView.setText(activity.getString(StringIds.blocked_call_from) + ": " + blockCallerNum);
            callViewHolder.callView.setVisibility(View.VISIBLE);
        }
        // blockCallerNum is reused for the private number that received the call; it is formatted
        // the same way and fills the note line.
        blockCallerNum = block.getPrivateNumber();
        blockCallerNum = DtUtil.getFormatedGaldeRiaNumber(blockCallerNum);
        callViewHolder.noteView.setText(activity.getString(StringIds.blocked_call_to) + ": " + blockCallerNum);
        callViewHolder.timeView.setText(TimeUtils.formatTime(block.getCallTime()));
        // Both views are set in each branch because rows are recycled across positions. Example:
        // with 3 children, only childPosition 2 (3 - 1) shows divideView, while positions 0 and 1
        // show midDivideView.
        if (childPosition == (getChildrenCount(groupPosition) - 1)) {
            callViewHolder.divideView.setVisibility(View.VISIBLE);
            callViewHolder.midDivideView.setVisibility(View.GONE);
        } else {
            callViewHolder.divideView.setVisibility(View.GONE);
            callViewHolder.midDivideView.setVisibility(View.VISIBLE);
        }
        return convertView;
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        return children.get(groupPosition).size();
    }

    @Override
    public Object getGroup(int groupPosition) {
        return groups.get(groupPosition);
    }

    @Override
    public int getGroupCount() {
        return groups.size();
    }

    @Override
    public long getGroupId(int groupPosition) {
        return groupPosition;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded,
                             View convertView, ViewGroup parent) {
        // convertView is ignored, so a fresh header view is inflated for every group draw. The
        // down arrow marks an expanded group and the up arrow a collapsed one.
        View view = LayoutInflater.from(activity).inflate(LayoutRes.blocked_calls_item_category_layout, null);
        TextView categoryTimeView = (TextView) view.findViewById(IdRes.blocked_calls_category_time);
        ImageView categoryIconView = (ImageView) view.findViewById(IdRes.blocked_calls_category_icon);
        String dateStr = (String) getGroup(groupPosition);
        categoryTimeView.setText(dateStr);
        categoryIconView.setImageResource(isExpanded ? DrawableRes.icon_devider_arrow_down : DrawableRes.icon_devider_arrow_up);
        return view;
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }

    /**
     * Caches the row's views found at inflation, so rebinding skips findViewById.
     */
    public class CallViewHolder {
        public TextView titleView;
        public TextView noteView;
        public TextView callView;
        public TextView timeView;
        public View divideView;
        public View midDivideView;
    }


}
