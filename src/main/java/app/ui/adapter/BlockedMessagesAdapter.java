/*
 * Renders blocked text messages as an expandable list in which each child row stands for a list of
 * messages rather than one message. groups holds header strings, and children holds, per group, a
 * list of message lists, matched by index. getChildView reads the sender, the receiving number and
 * the time from the first message of a child's list, and appends the list's size to the title in
 * red through Html.fromHtml. The row layout and ids are the ones used for blocked calls. Headers
 * are rebuilt on every draw, with an arrow that follows the expanded state.
 */
package app.ui.adapter;

import android.app.Activity;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import app.core.ContactDataMgr;
import app.resources.DrawableRes;
import app.resources.IdRes;
import app.resources.LayoutRes;
import app.resources.StringIds;
import app.util.TimeUtils;

import java.util.ArrayList;
import java.util.List;

import me.elrania.app.im.entity.ContactListItemModel;
import me.elrania.app.im.util.DtUtil;
import me.syvovik.app.im.datatype.message.DtSmsToAppMessage;
import me.syvovik.app.im.log.TZLog;

public class BlockedMessagesAdapter extends BaseExpandableListAdapter {

    public Activity activity;
    public List<String> groups;
    /**
     * Three levels: group index, then child index, then the messages of that child. Each innermost
     * list must be non-empty, because getChildView reads element 0.
     */
    public ArrayList<ArrayList<ArrayList<DtSmsToAppMessage>>> children;


    public BlockedMessagesAdapter(Activity activity, List<String> groups, ArrayList<ArrayList<ArrayList<DtSmsToAppMessage>>> childrenMessages) {
        this.activity = activity;
        this.groups = groups;
        this.children = childrenMessages;
    }


    @Override
    public Object getChild(int groupPosition, int childPosition) {
        // Returns the whole message list for the row, not a single message; getChildView casts it
        // back to ArrayList.
        return children.get(groupPosition).get(childPosition);
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return childPosition;
    }

    @Override
    public View getChildView(int groupPosition, int childPosition,
                             boolean isLastChild, View convertView, ViewGroup parent) {

        MessageViewHolder messageViewHolder = null;
        // Rows are inflated once and their views are cached in a MessageViewHolder on the tag;
        // recycled rows reuse that holder.
        if (convertView == null) {
            convertView = LayoutInflater.from(activity).inflate(LayoutRes.blocked_calls_item_layout, null);
            messageViewHolder = new MessageViewHolder();

            messageViewHolder.titleView = (TextView) convertView.findViewById(IdRes.blocked_calls_item_title);
            messageViewHolder.noteView = (TextView) convertView.findViewById(IdRes.blocked_calls_item_note);
            messageViewHolder.callView = (TextView) convertView.findViewById(IdRes.blocked_calls_item_call);
            messageViewHolder.timeView = (TextView) convertView.findViewById(IdRes.blocked_calls_item_time);
            messageViewHolder.divideView = (View) convertView.findViewById(IdRes.blocked_calls_item_divide);
            messageViewHolder.midDivideView = (View) convertView.findViewById(IdRes.blocked_calls_item_mid_divide);

            convertView.setTag(messageViewHolder);
        } else {
            messageViewHolder = (MessageViewHolder) convertView.getTag();
        }
        ArrayList<DtSmsToAppMessage> blockedMessageList = (ArrayList<DtSmsToAppMessage>) getChild(groupPosition, childPosition);
        TZLog.d("BlockedMessagesAdapter", "getChildView, blockedMessageList size:" + blockedMessageList.size());
        // Only the first message supplies the displayed numbers and time. The other messages only
        // count toward the size shown in the title.
        DtSmsToAppMessage message = blockedMessageList.get(0);
        String displayTarget = message.getFromNumber();
        String privateNumber = message.getTargetNumber();
        String displayTargetFormat = DtUtil.getFormatedGaldeRiaNumber(displayTarget);
        
        // The label is set on every bind; only its visibility depends on the sender below.
        messageViewHolder.callView.setText(StringIds.blocked_messages_get_all);
        String title = "";
        // Only this exact sender value gets the fixed unknown label. callView is hidden with
        // INVISIBLE, which keeps its space in the row; any other sender shows callView and is
        // named as below.
        if ("99999999999".equals(displayTarget)) {//Unknown number
            String unknownNumber = activity.getString(StringIds.unknown_phone_number);
            messageViewHolder.callView.setVisibility(View.INVISIBLE);
            title = unknownNumber;
        } else {
            messageViewHolder.callView.setVisibility(View.VISIBLE);
            ContactListItemModel contact = ContactDataMgr.getInstance().findContactByPhone(displayTarget);
            if (contact != null) {
                // A matched contact with more than one phone shows its name with the formatted
                // number in parentheses. With one phone only the name is shown, and with no match
                // the formatted number is shown.
                if (contact.getPhoneCount() > 1) {
                    displayTargetFormat = contact.getDisplayName() + " (" + displayTargetFormat + ")";
                } else {
                    displayTargetFormat = contact.getDisplayName();
                }
            }
            
            title = activity.getString(StringIds.blocked_call_from) + ": " + displayTargetFormat;
        }
        // The count is wrapped in a red font tag, and the whole title is then parsed as HTML.
        // Example: a list of 3 messages adds " (3)" in red after the sender text.
        title += String.format("<font color=\"#ff0000\">%s</font>", " (" + blockedMessageList.size() + ")");
        messageViewHolder.titleView.setText(Html.fromHtml(title));
        privateNumber = DtUtil.getFormatedGaldeRiaNumber(privateNumber);
        messageViewHolder.noteView.setText(activity.getString(StringIds.blocked_call_to) + ": " + privateNumber);
        messageViewHolder.timeView.setText(TimeUtils.formatTime(message.getMsgTime()));
        // The last child of the group shows divideView and every other child shows midDivideView.
        // Both views are set each time because rows are recycled.
        if (childPosition == (getChildrenCount(groupPosition) - 1)) {
            messageViewHolder.divideView.setVisibility(View.VISIBLE);
            messageViewHolder.midDivideView.setVisibility(View.GONE);
        } else {
            messageViewHolder.divideView.setVisibility(View.GONE);
            messageViewHolder.midDivideView.setVisibility(View.VISIBLE);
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

        // The header view is inflated anew on each call instead of reusing convertView. The down
        // arrow marks an expanded group and the up arrow a collapsed one.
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
     * Caches one row's views at inflation for reuse when the row is rebound.
     */
    public class MessageViewHolder {
        public TextView titleView;
        public TextView noteView;
        public TextView callView;
        public TextView timeView;
        public View divideView;
        public View midDivideView;
    }

}
