/*
 * Binds talk sessions taken from the TalkManager singleton to list rows, one row per session. The
 * constructor picks the group list or the individual list. getView inflates a row or reuses one
 * through its ViewHolder, then sets the name, head image, time and colour according to isGroup and
 * the session type, and wires a talk button that starts the session. For group rows,
 * buildMemberNames fills the member icon strip and returns a comma-joined fallback name.
 * reloadSessions and loadSessions only swap the list reference and do not notify the list view.
 */
package app.talk;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.resources.R;
import app.callhistory.db.CallHistoryDb;
import app.core.AppInfo;
import app.core.ContactDataMgr;
import app.util.KeyboardUtil;
import app.util.NetworkUtil;

import java.util.ArrayList;

import me.elrania.app.im.entity.ContactListItemModel;
import me.elrania.app.im.headimg.HeadImgMgr;
import me.elrania.app.im.manager.DTApplication;
import me.syvovik.app.im.log.TZLog;

public class TalkSessionAdapter extends BaseAdapter {

    /**
     * getCount and getItem treat a null list as empty.
     */
    public ArrayList<TalkSession> sessions;
    public Context context;

    public TalkSessionAdapter(Context context, boolean isGroup) {
        this.context = context;
        loadSessions(isGroup);
    }

    /**
     * Always loads the individual list, even for an adapter built with isGroup true.
     */
    public void reloadSessions() {
        this.sessions = TalkManager.getInstance().getSessionList();
    }

    public void loadSessions(boolean isGroup) {
        if (!isGroup) {
            this.sessions = TalkManager.getInstance().getSessionList();
        } else {
            this.sessions = TalkManager.getInstance().getGroupSessionList();
        }
    }

    @Override
    public int getCount() {
        if (sessions == null) {
            return 0;
        }
        return sessions.size();
    }

    @Override
    public Object getItem(int i) {
        if (sessions == null || sessions.isEmpty() || i >= sessions.size()) {
            return null;
        }
        return sessions.get(i);
    }

    @Override
    public long getItemId(int i) {
        // Positions double as ids, so ids do not stay stable across reloads.
        return i;
    }

    @Override
    public View getView(int i, View convertview, ViewGroup viewGroup) {
        ViewHolder viewHolder;
        // Child views are looked up only when a new row is inflated; a recycled row takes its
        // ViewHolder from the tag.
        if (convertview == null) {
            convertview = LayoutInflater.from(context).inflate(R.layout.layout_talk_session_item, null);
            viewHolder = new ViewHolder();
            viewHolder.icon = (ImageView)convertview.findViewById(R.id.iv_head);

            viewHolder.talkButton = (ImageButton)convertview.findViewById(R.id.ib_talk);

            viewHolder.timeText = (TextView)convertview.findViewById(R.id.tv_time);
            viewHolder.nameText = (TextView)convertview.findViewById(R.id.tv_user_name);

            viewHolder.groupItem = (ViewGroup)convertview.findViewById(R.id.ll_group_item);
            viewHolder.groupNameText = (TextView)convertview.findViewById(R.id.tv_group_name);
            viewHolder.groupIcons = (LinearLayout)convertview.findViewById(R.id.ll_group_member_icon);

            convertview.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder)convertview.getTag();
        }

        final TalkSession session = sessions.get(i);
        TZLog.d("TalkSessionAdapter", "talk name: " + session.getName() + ", id: " + session.getSessionId() + ", isGroup: " + session.isGroup());

        if (session.isGroup()) {
            viewHolder.nameText.setVisibility(View.GONE);
            viewHolder.groupItem.setVisibility(View.VISIBLE);
            // Serves as the fallback title and as the placeholder passed to the group head image
            // load.
            String defaultGroupName = context.getString(R.string.talk_group_walkie_talkie);
            String tempName = session.getName();
            // session types 4 and 5 show no member icons
            if (session.getType() != 5 &&
                    session.getType() != 4) {
                // Runs even when the session already has a name, because it also rebuilds the
                // member icon strip.
                String memberNames = buildMemberNames(viewHolder, session);
                if (tempName == null || tempName.isEmpty()) {
                    tempName = memberNames;
                }
            }
            // Applies to types 4 and 5, and to groups whose only member is the current user, since
            // these give an empty name.
            if (tempName == null || tempName.isEmpty()) {
                tempName = defaultGroupName;
            }
            viewHolder.groupNameText.setText(tempName);
            // Long.parseLong throws NumberFormatException if the session id is not a decimal
            // number; the same holds for the parseLong calls below.
            HeadImgMgr.getInstance().loadGroupHeadImg(Long.parseLong(session.getSessionId()), HeadImgMgr.HeaderType.Elrania, viewHolder.icon, defaultGroupName);

            // Type 4 shows endTime in red; every other type shows activeTime in deep gray.
            // Example: a type-4 session with memberCount 3 shows the default name followed by
            // "(3)", while a count of 1 keeps the name set above.
            if (session.getType() == 4) {
                if (session.getMemberCount() > 1) {
                    viewHolder.groupNameText.setText(defaultGroupName + String.format("(%d)", session.getMemberCount()));
                }
                viewHolder.groupNameText.setTextColor(context.getResources().getColor(R.color.red));
                String time = CallHistoryDb.formatCallDate(session.getEndTime());
                viewHolder.timeText.setText(time);
                viewHolder.groupIcons.setVisibility(View.GONE);
            } else {
                viewHolder.groupNameText.setTextColor(context.getResources().getColor(R.color.deepgray));
                String time = CallHistoryDb.formatCallDate(session.getActiveTime());
                viewHolder.timeText.setText(time);
                // Type 5 always shows the default name, replacing any session name, and hides the
                // icon strip.
                if (session.getType() == 5) {
                    viewHolder.groupNameText.setText(defaultGroupName);
                    viewHolder.groupIcons.setVisibility(View.GONE);
                } else {
                    viewHolder.groupIcons.setVisibility(View.VISIBLE);
                }
            }
        } else {
            viewHolder.nameText.setVisibility(View.VISIBLE);
            viewHolder.groupItem.setVisibility(View.GONE);
            viewHolder.nameText.setText(session.getName());
            // A known contact's photo is used when one is found; otherwise the head image is
            // loaded by id, with the session name as placeholder.
            ContactListItemModel model = ContactDataMgr.getInstance().getElraniaContactByUserId(Long.parseLong(session.getSessionId()));
            if (model != null) {
                HeadImgMgr.getInstance().loadContactHeadImg(model.getContactId(), model.getUserId(), model.getSocialID(), model.getPhotoUrl(), viewHolder.icon);
            } else {
                HeadImgMgr.getInstance().loadHeadImg(Long.parseLong(session.getSessionId()), HeadImgMgr.HeaderType.Elrania, viewHolder.icon, session.getName());
            }

            // The same type-4 rule as in the group branch, except that the count is appended to
            // the session name.
            if (session.getType() == 4) {
                if (session.getMemberCount() > 1) {
                    viewHolder.nameText.setText(session.getName() + String.format("(%d)", session.getMemberCount()));
                }
                viewHolder.nameText.setTextColor(context.getResources().getColor(R.color.red));
                String time = CallHistoryDb.formatCallDate(session.getEndTime());
                viewHolder.timeText.setText(time);
            } else {
                viewHolder.nameText.setTextColor(context.getResources().getColor(R.color.deepgray));
                String time = CallHistoryDb.formatCallDate(session.getActiveTime());
                viewHolder.timeText.setText(time);
            }
        }

        // Set again on every bind because rows are recycled; the listener captures this position's
        // session.
        viewHolder.talkButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (NetworkUtil.checkNetwork(DTApplication.getInstance().getDtActivity())) {
                    // Looks the session up again by id in TalkManager instead of passing the
                    // captured object; nothing happens when the network check fails.
                    TalkManager.getInstance().startTalk(TalkManager.getInstance().findTalkSession(session.getSessionId()));
                }
            }
        });
        return convertview;
    }

    /**
     * Returns member names joined by ", ", skipping the member whose user id equals the current
     * user's number; null or empty members give an empty string.
     */
    public final String buildMemberNames(ViewHolder viewHolder, TalkSession session) {
        String tempName = "";
        ArrayList<GroupMemberInfo> members = session.getMembers();
        // Cleared first, since a recycled row still holds the previous session's icons.
        viewHolder.groupIcons.removeAllViews();
        if (members != null && !members.isEmpty()) {
            for (GroupMemberInfo info : members) {
                if (info.getUserId().equals(AppInfo.getInstance().getUserNumber())) {
                    continue;
                }
                long userId = Long.parseLong(info.getUserId());
                ImageView imageView = new ImageView(context);
                ContactListItemModel model = ContactDataMgr.getInstance().getElraniaUserById(userId);
                if (model != null) {
                    HeadImgMgr.getInstance().loadContactHeadImg(model.getContactId(), model.getUserId(), model.getSocialID(), model.getPhotoUrl(), imageView);
                } else {
                    HeadImgMgr.getInstance().loadHeadImg(userId, HeadImgMgr.HeaderType.Elrania, imageView, info.getUserName());
                }
                // Each icon is a dip_twenty square with a right margin of 2 dp.
                int size = (int)context.getResources().getDimension(R.dimen.dip_twenty);
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(size, size);
                params.rightMargin = KeyboardUtil.dipToPx(context, 2.0F);
                viewHolder.groupIcons.addView(imageView, params);
                tempName += info.getUserName() + ", ";
            }
            // strip the trailing separator, if any member was added
            int end = tempName.lastIndexOf(", ");
            // Example: members A and B build "A, B, "; the last separator starts at index 4, which
            // leaves "A, B". When no member was added, the string is empty, end is -1 and nothing
            // is cut.
            if (end >= 0) {
                tempName = tempName.substring(0, end);
            }
        }
        return tempName;
    }


    /**
     * Kept in the row's tag so that findViewById runs only when a row is inflated.
     */
    public static class ViewHolder {
        public ImageView icon;
        public ImageButton talkButton;

        public TextView timeText;
        public TextView nameText;

        public TextView groupNameText;
        public ViewGroup groupItem;
        public LinearLayout groupIcons;
    }
}
