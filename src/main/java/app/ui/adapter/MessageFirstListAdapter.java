/*
 * Builds and binds the conversation list rows. setListData, which the constructor also runs,
 * filters the incoming conversations and hands them to sortConversations, which refills listItems
 * in three sorted buckets: sticky, favorite and the rest. insertAdItem then adds one placeholder
 * row near the top for the ad banner. getView sends each row either to bindAdView or to
 * bindConversationView, which in turn uses bindTitle, bindMessageContent and setDraftText to fill
 * in the avatar, title, unread state, time and preview. The adBanner field tracks the banner view
 * that currently shows the ad, so the ad lifecycle methods and setOfferWall act on that view.
 */
package app.ui.adapter;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.text.Html;
import android.text.SpannableString;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.resources.R;
import app.analytics.AnalyticsLogger;
import app.callhistory.db.CallHistoryDb;
import app.callhistory.db.DatabaseHelper;
import app.callhistory.db.FavoriteManager;
import app.codes.ResultCodes;
import app.conversation.Conversation;
import app.conversation.GroupConversation;
import app.conversation.Span;
import app.core.AppInfo;
import app.core.BlockInboundSmsManager;
import app.core.BossPushManager;
import app.core.ContactDataMgr;
import app.core.FreeSmsManager;
import app.core.MessageUtil;
import app.core.NotificationSettings;
import app.core.UnreadManager;
import i.a.a.a.notifysettings.CustomNotificationSettingCache;
import app.telos.galderia.GaldeRiaHelper;
import app.sort.ConversationComparator;
import app.tips.TipInfo;
import app.tips.TipsUtil;
import app.util.ChatStatusText;
import app.util.DebugLogger;
import app.util.EmojiUtils;
import app.util.KeyboardUtil;
import app.util.MessageTools;
import app.util.NotifySettings;
import app.util.ToolsForNotification;
import lib.util.ExceptionUtil;

import java.util.ArrayList;
import java.util.Collections;

import me.elrania.app.im.datatype.BossPushInfo;
import me.elrania.app.im.datatype.message.DtSmsTextMessage;
import me.elrania.app.im.entity.ContactListItemModel;
import me.elrania.app.im.entity.GroupModel;
import me.elrania.app.im.headimg.HeadImgMgr;
import me.elrania.app.im.manager.DTApplication;
import me.elrania.app.im.secretary.UtilSecretary;
import me.elrania.app.im.lorvilor.DTLorviLorObject;
import me.elrania.app.im.view.ad.AdBannerView;
import me.syvovik.app.im.datatype.message.DTMessage;
import me.syvovik.app.im.log.TZLog;

/**
 * Extends BaseAdapter, so the list view pulls rows through getCount and getView. setListData and
 * resetAdPosition do not call notifyDataSetChanged themselves, so code that changes the data must
 * refresh the list afterwards.
 */
public class MessageFirstListAdapter extends BaseAdapter {

    /**
     * Backing list for every row, the ad placeholder included. sortConversations clears and
     * refills it, and insertAdItem and resetAdPosition edit it in place.
     */
    public ArrayList<Conversation> listItems = new ArrayList<Conversation>();
    public Activity activity;
    /**
     * Whether this is null or not decides two things: where the ad row goes in free mode, and
     * whether the banner is set up with the reward option.
     */
    public DTLorviLorObject offerWall;
    /**
     * Banner view that owns the ad at the moment. bindAdView sets it, and bindConversationView
     * clears it when that view's row is reused for a conversation.
     */
    public AdBannerView adBanner;

    /**
     * offerWall is still null when setListData runs here, so the first ad placement treats the
     * offer wall as absent. A later setOfferWall call moves the ad row if needed.
     */
    public MessageFirstListAdapter(Activity activity, ArrayList<Conversation> listItems) {
        this.activity = activity;
        setListData(listItems);
    }


    /**
     * Adds one ad placeholder row. The caller must make sure no placeholder is already in the
     * list: setListData rebuilds the list before calling this, and resetAdPosition removes the old
     * placeholder first.
     */
    public final void insertAdItem() {
        //add ad view
        if (!GaldeRiaHelper.isFeatureEnabled()) {
            TZLog.d("Voxly", "MessageFirstListAdapter:: do not display ads.");
            return;
        }

        Conversation conversation = new Conversation();
        // getView and resetAdPosition recognize the ad row by this id alone, so no real
        // conversation may use it.
        conversation.setConversationId("me.elrania.ad.userid");

        int size = listItems.size();
        // An empty conversation list gets no ad row at all.
        if (size == 0) {
            return;
        }

        // Outside free mode the ad becomes the fourth row, or the last row when there are fewer
        // than four conversations. Example: with 2 conversations it lands at index 2.
        if (!FreeSmsManager.getInstance().isFreeMode()) {
            if (size >= 4) {
                listItems.add(3, conversation);
            } else {
                listItems.add(conversation);
            }
            return;
        }

        // In free mode this scans at most the first three rows and places the ad right after the
        // first conversation that supports free SMS. Every row the ad can land on has an index
        // from 0 to 3.
        int i = 0;
        while (i < 3) {
            if (i >= size) {
                listItems.add(conversation);
                return;
            }
            Conversation con = listItems.get(i);

            boolean supported = FreeSmsManager.getInstance().isFreeSmsSupported(con);
            // While an offer wall is set, every row is skipped here, so the placement falls back
            // to index 3, or to the end of a shorter list.
            if (!supported || offerWall != null) {
                ++i;
                continue;
            }

            // size is decremented before the comparison. Example: with 5 items and a supported row
            // at i=0, 0 < 4, so the ad goes to index 1. With 1 item, 0 < 0 fails and the ad is
            // appended at index 1, which is the same spot.
            if (i <  (--size)) {
                listItems.add(i+1, conversation);
            } else {
                listItems.add(conversation);
            }
            return;
        }

        // The loop gets here only when the first three rows were all skipped and the list has at
        // least three rows, so index 3 is always a valid insert position.
        listItems.add(3, conversation);
    }

    /**
     * Decides the inactive state that sortConversations stores through setSelected. Conversations
     * that are not groups, and groups whose chosen offline/sound flag is still on, return false. A
     * group whose last message the user sent also returns false.
     */
    public boolean isInactiveGroup(Conversation con) {
        boolean inactive = true;

        //if not group or is text 1 to 1 , return
        if (con == null || !con.isGroup() ) {
            return false;
        }

        //if group is not enable , return
        String conversationId = con.getUserId();
        // When a custom notification setting exists, the flag comes from the group's
        // offline-notify setting; otherwise it comes from the global group sound setting. rst is
        // true when that flag is off.
        boolean rst = CustomNotificationSettingCache.getInstance().isCustomNotificationEnabled(conversationId)
                ? !CustomNotificationSettingCache.getInstance().isOfflineNotifyEnabled(conversationId) : !NotificationSettings.getInstance().getGroupSoundEnabled();
        // A group listed only for its draft has no last message and is not inactive.
        if (rst && con.getLastMessage() != null) {
           String senderID = con.getLastMessage().getSenderId();
            String myID = AppInfo.getInstance().getUserNumber();
            //if group last msg is from myself , return
            if (senderID.equals(myID)) {
                TZLog.i("MessageFirstListAdapter", "group last message is myself userid:" + myID);
                return false;

            } else {
                // With no recorded access span for the group, the group counts as inactive.
                Span span = DatabaseHelper.getInstance().getLastAccessConversation(con.getUserId());
                if (span == null) {
                    return inactive;
                }
                long startTime = span.getStart();
                long endTime = span.getEnd();

                long currTime = System.currentTimeMillis();

                //if group has been accessed in 48 hours , it is not inactive
                long deltaTime = (currTime - startTime);
                // The window is 2 * 24 * 3600 * 1000 = 172,800,000 ms, which fits in an int.
                // Example: a span that started 10 hours ago gives 36,000,000 ms, so the group is
                // not inactive.
                if (startTime > 0 && deltaTime > 0 && deltaTime <= (2 * 24 * 3600 * 1000))  {
                    TZLog.d("MessageFirstListAdapter", "the group we access in 48 hours");
                    inactive = false;
                }

                //  some one @me in 48 hours
                if (endTime <= 0) {
                    return inactive;
                }
                deltaTime = (currTime - endTime);
                if (deltaTime <= (2 * 24 * 3600 * 1000) || deltaTime <= 0 || deltaTime > (2 * 24 * 3600 * 1000)) {
                    return inactive;
                }
                TZLog.d("MessageFirstListAdapter", "the group someone @me in 48 hours");
            }
        }

        // Reached when rst is false or the group has no last message, as with a draft-only group.
        return false;
    }

    @Override
    public int getCount() {
        // Includes the ad placeholder row, so this can be one more than the number of
        // conversations.
        return listItems.size();
    }

    @Override
    public Conversation getItem(int position) {
        return listItems.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The id is just the row position, so ids change whenever rows are inserted or removed,
        // for example when the ad row moves.
        return position;
    }

    /**
     * Caches the child views of one inflated row, stored as the row's tag, so reused rows skip
     * findViewById.
     */
    public static class ViewHolder {
        public LinearLayout itemLayout;
        public ImageView headPhoto;
        public TextView name;
        public TextView status;
        public TextView time;
        public TextView text;
        public RelativeLayout listItemLayout;
        public ImageView silentIcon;
        public View titleLayout;
        public View dividerBottom;
        public View dividerTop;
        public AdBannerView adBannerView;
        public ImageView newMessageAlert;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // A fresh row is inflated only when the list has no recycled view to pass in; otherwise
        // the cached holder is read back from the tag.
        if (convertView == null) {
            convertView = LayoutInflater.from(activity)
                    .inflate(R.layout.messages_first_list_item, null);
            holder = new ViewHolder();

            holder.itemLayout = (LinearLayout) convertView
                    .findViewById(R.id.messages_first_listitem_layout);
            holder.headPhoto = (ImageView) convertView
                    .findViewById(R.id.messages_first_listitem_headphoto);
            holder.name = (TextView) convertView
                    .findViewById(R.id.messages_first_listitem_name);
            holder.status = (TextView) convertView
                    .findViewById(R.id.messages_first_listitem_status);
            holder.time = (TextView) convertView
                    .findViewById(R.id.messages_first_listitem_time);
            holder.text = (TextView) convertView
                    .findViewById(R.id.messages_first_listitem_text);
            holder.listItemLayout = (RelativeLayout) convertView.findViewById(R.id.rl_list_item);
            holder.silentIcon = (ImageView) convertView.findViewById(R.id.message_silent_icon);
            holder.titleLayout = convertView.findViewById(R.id.ll_item_title);
            holder.adBannerView = (AdBannerView) convertView.findViewById(R.id.ad_banner);
            holder.newMessageAlert = (ImageView) convertView.findViewById(R.id.iv_new_message_alert);
            holder.dividerBottom = convertView.findViewById(R.id.v_divider_bottom);
            holder.dividerTop = convertView.findViewById(R.id.v_divider_top);




            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        Conversation conversation = listItems.get(position);
        DTMessage dtMsg = conversation.getLastMessage();
        if (dtMsg != null) {
            TZLog.d("MessageFirstListAdapter", "getView, getMsgType:" + dtMsg.getMsgType()
			  + ", getConversationType:" + conversation.getConversationType());
        }
        // Rows are reused, so the silent icon is reset here and shown again below only when it
        // applies.
        holder.silentIcon.setVisibility(View.GONE);

        boolean favorite = false;

        // 1048607: earn credits tips message
        if (dtMsg != null && dtMsg.getMsgType() == 1048607 && !TipsUtil.getInstance().isTipConditionMet()) {
            TZLog.i("MessageFirstListAdapter", "getView, can not show earn talkora tips ");
            // The hidden tip row still takes a list position. Only its content layout and top
            // divider are hidden.
            holder.itemLayout.setVisibility(View.GONE);
            holder.dividerTop.setVisibility(View.GONE);
        } else if ("me.elrania.ad.userid".equals(conversation.getConversationId())) {
            // Ad rows skip all conversation binding. favorite stays false, so the name drawables
            // are cleared further down unless the placeholder is sticky.
            bindAdView(holder);
        } else {
            // Besides the row binding, favorite is worked out here once more, because the drawable
            // setup at the end of this method replaces whatever icon bindConversationView put on
            // the name.
            bindConversationView(conversation, holder);

            long contactIntId = 0;
            if (conversation.getConversationType() == 0) {
                try {
                    contactIntId = Long.parseLong(conversation.getConversationId());
                } catch (NumberFormatException e) {}
                ContactListItemModel contactUserItem = ContactDataMgr.getInstance().getElraniaContactByUserId(contactIntId);
                if (contactUserItem != null && FavoriteManager.getInstance().isElraniaFavorite(contactUserItem.getUserId()) && FavoriteManager.getInstance().isElraniaFavorite(contactUserItem.getUserId())) {
                    favorite = true;
                }
            } else if (conversation.getConversationType() == 3) {
                // Type 3 conversations are cast to GroupConversation, and the first target phone
                // number is used to look up the contact's local favorite status.
                GroupConversation gropuConversaiton = (GroupConversation) conversation;
                ArrayList<String> conversationPhoneNumber = gropuConversaiton.getTargetPhoneNumbers();
                String phoneId = conversationPhoneNumber.get(0);

                try {
                    Long.parseLong(phoneId);
                } catch (NumberFormatException e) {}

                ContactListItemModel contactItem = ContactDataMgr.getInstance().findContactByPhone(phoneId);
                if (contactItem != null && FavoriteManager.getInstance().isLocalFavorite(contactItem.getContactId())) {
                    favorite = true;
                }
            }


        }

        // Conversation types 9, 8 and 4 never show the silent icon, whatever their mute state.
        if (conversation.getConversationType() != 9 &&
                conversation.getConversationType() != 8 &&
                conversation.getConversationType() != 4 &&
                isMuted(conversation))
        {
            holder.silentIcon.setVisibility(View.VISIBLE);
        }

        //sticky on top pin
        if (conversation.isStickyOnTop()) {
            // The drawable goes into the end (right) slot of the name view. A pinned row shows the
            // pin even when it is also a favorite.
            Drawable leftStickIcon = activity.getResources().getDrawable(R.drawable.icon_sticky_ontop_pin);
            leftStickIcon.setBounds(0, 0, leftStickIcon.getIntrinsicWidth(),
                    leftStickIcon.getIntrinsicHeight());
            holder.name.setCompoundDrawables(null, null, leftStickIcon, null);
            holder.name.setCompoundDrawablePadding(10);
        } else {
            if (favorite) {
                Drawable leftStickIcon = activity.getResources().getDrawable(R.drawable.icon_favorites_star);
                leftStickIcon.setBounds(0, 0, leftStickIcon.getIntrinsicWidth(),
                        leftStickIcon.getIntrinsicHeight());
                holder.name.setCompoundDrawables(null, null, leftStickIcon, null);
                holder.name.setCompoundDrawablePadding(10);
            }else {
                // Clearing the drawables here also removes any star or pin left on a reused row.
                holder.name.setCompoundDrawables(null, null, null, null);
            }
        }


        return convertView;
    }

    /**
     * Returns false for a null conversation or an empty user id. A custom per-conversation setting
     * returns the value of shouldNotify unchanged; otherwise the result is the negation of the
     * flag chosen below.
     */
    public final boolean isMuted(Conversation con) {
        if (null == con) {
            return false;
        }
        String conversationId = con.getUserId();
        if (null == conversationId || conversationId.isEmpty()) {
            return false;
        }
        boolean enabled;
        if(con.isGroup()){
            if (CustomNotificationSettingCache.getInstance().isCustomNotificationEnabled(conversationId)) {
                return CustomNotificationSettingCache.getInstance().shouldNotify(conversationId);
            }
            // For groups, the flag comes from the per-conversation offline sound setting when
            // NotifySettings has an entry for the conversation, and from the global group notify
            // setting otherwise.
            enabled = NotifySettings.getInstance().isEnabled(conversationId) ? NotifySettings.getInstance().isOfflineSoundEnabled(conversationId) : NotificationSettings.getInstance().getGroupNotify();
        }else{
            if (CustomNotificationSettingCache.getInstance().isCustomNotificationEnabled(conversationId)) {
                return CustomNotificationSettingCache.getInstance().shouldNotify(conversationId);
            }
            // For one-to-one conversations, the global silent mode value is the flag that gets
            // negated.
            enabled = NotificationSettings.getInstance().getSilentMode();
        }
        return !enabled;
    }

    /**
     * Does nothing when no banner is tracked or the banner is not visible.
     */
    public void destroyAd() {
        if(null == adBanner || adBanner.getVisibility() != View.VISIBLE){
            return;
        }
        adBanner.pause();
    }

    /**
     * Scans only the first four rows, because insertAdItem never places the ad beyond index 3. It
     * removes the first placeholder it finds and then inserts the ad again under the current mode
     * and offer wall.
     */
    public void resetAdPosition() {
        TZLog.i("MessageFirstListAdapter" , "reset ad position");
        int size = listItems.size();
        for (int index = 0; index < 4; index++) {
            if (index < size) {
                if ("me.elrania.ad.userid"
                        .equals(listItems.get(index).getConversationId())) {
                    listItems.remove(index);
                    // The loop stops after one removal, so the size captured before the loop is
                    // never used on the shortened list.
                    break;
                }
            }
        }
        insertAdItem();
    }

    /**
     * Like the other ad lifecycle methods, this acts only on a tracked banner that is currently
     * visible.
     */
    public void loadAd() {
        if(null == adBanner || adBanner.getVisibility() != View.VISIBLE){
            return;
        }
        adBanner.resume();
    }

    // replace new line symbols to single space
    public final void setPreviewText(Conversation conversation,DTMessage msg, final ViewHolder holder, String formatContent) {
        formatContent = formatContent.replaceAll("\\\\n", " "); //replace '\n' to space
        // Builds the preview text. Group rows get a "sender: text" prefix, and emoji text is
        // shortened to fit only once the view has been measured.
        String previewText = formatContent;
        //from xxx: preview text
        if(conversation.isGroup()){
            // For a group row the sender is the message's sender name by default. Local groups
            // (type 3) use the display name for the SMS's conversation phone number, and the
            // user's own messages use the "me" string.
            String senderName = MessageTools.getMessageSenderName(msg);
            String group_sender = senderName;
            if (conversation.getConversationType() == 3){
                // The cast assumes that every last message in a type 3 group is a
                // DtSmsTextMessage.
                DtSmsTextMessage localMsg = (DtSmsTextMessage)msg;
                String conversationPhoneNumber = localMsg.getConversationPhoneNumber();
                group_sender = MessageTools.getPhoneDisplayName(conversationPhoneNumber);
            }
            if(msg.isSentMsg(AppInfo.getInstance().getUserNumber(),AppInfo.getInstance().getAccessTokenValue())){
                group_sender = DTApplication.getInstance().getString(R.string.me);
            }
            // Example: sender "Ann" and text "hi" give "Ann: hi".
            previewText = String.format("%s: %s", group_sender, previewText);
        }

        SpannableString spannableString = EmojiUtils.buildEmojiSpannable(this.activity, previewText);
        // With no emoji span available, the plain text is ellipsized at the end by the TextView
        // itself.
        if (null == spannableString) {
            holder.text.setEllipsize(TextUtils.TruncateAt.END);
            holder.text.setText(previewText);
        } else {
            final SpannableString finalSpannableString = spannableString;
            final ViewHolder finalHolder = holder;
            // The emoji ellipsizing needs the laid-out width of the text view, so it waits until
            // the next pre-draw pass.
            holder.text.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
                @Override
                public boolean onPreDraw() {
                    EmojiUtils.ellipsizeEmojiText(MessageFirstListAdapter.this.activity, finalSpannableString, finalHolder.text);
                    // The listener removes itself, so it runs only once for each setPreviewText
                    // call.
                    finalHolder.text.getViewTreeObserver().removeOnPreDrawListener(this);
                    return true;
                }
            });
        }
    }

    /**
     * Replaces the offer wall object. Because free-mode ad placement skips rows whenever an offer
     * wall exists, a change from null to non-null or back moves the ad row.
     */
    public void setOfferWall(DTLorviLorObject offerWall) {
        TZLog.d("MessageFirstListAdapter", "setDTLorviLorObject offer = " + offerWall);
        boolean offerChanged = false;
        // Only a change between null and non-null counts; swapping one non-null offer for another
        // keeps the ad where it is.
        if ((offerWall != null && this.offerWall == null) || (offerWall == null && this.offerWall != null)) {
            offerChanged = true;
        }
        this.offerWall = offerWall;
        if (offerChanged) {
            resetAdPosition();
        }
        // The list is refreshed only while an offer wall is present. Clearing it moves the ad row
        // without calling notifyDataSetChanged here.
        if (this.offerWall != null) {
            notifyDataSetChanged();
        }
    }

    /**
     * Fills the preview line from the last message type. setDraftText runs last and overwrites the
     * preview whenever the conversation has a non-blank draft.
     */
    public final void bindMessageContent(DTMessage message, ViewHolder holder, String userName, Conversation convsersation) {
        String draft = null;
        if (convsersation.getExtra() != null) {
            draft = convsersation.getExtra().trim();
        }

        // Whether the message is the user's own depends on both the user number and the access
        // token value.
        boolean isSentMsg = message.isSentMsg(AppInfo.getInstance().getUserNumber(), AppInfo.getInstance().getAccessTokenValue());

        switch (message.getMsgType()) {

            // voicemail
            case 592:
                // Only received voicemails set a preview; a sent voicemail leaves the text view as
                // it was.
                if (!isSentMsg){
                    String tempString = DTApplication.getInstance()
                            .getString(R.string.message_content_voicemail);
                    holder.text.setText(tempString);
                }
                break;

            case 14:
                //deal with gift message

                String formatString = message.getContent();
                if (formatString != null) {

                    if (isSentMsg) {

                        // The send and receive templates put the gift content and the user name in
                        // opposite orders. The result is cut to 44 characters.
                        formatString = String.format("%s", String.format(activity.getResources().getString(R.string.more_gift_chat_message_send),formatString,userName));
                    } else {
                        formatString = String.format("%s", String.format(activity.getResources().getString(R.string.more_gift_chat_message_receiver),userName,formatString));
                    }
                    SpannableString formatIamge = new SpannableString(formatString);
                    if (formatIamge.length() > 44)
                    {
                        CharSequence text = formatIamge.subSequence(0, 44);
                        holder.text.setText(text.toString());
                    }
                    else
                    {
                        holder.text.setText(formatIamge);
                    }
                }
                break;

            // text messages and drafts
            case 1:
            case 266:
            case 298:
            case 308:
            case 8298:
            case 8300:
                // Text previews are skipped when a draft exists, since setDraftText will fill the
                // line anyway.
                if (draft == null || draft.isEmpty()) {
                    String formatText = MessageUtil.getMessageContent(message);
                    if (formatText != null) {
                        setPreviewText(convsersation, message, holder, formatText);
                    }
                }
                break;
            // image messages
            case 2:
            case 17:
            case 91:
                if (isSentMsg) {
                    holder.text.setText(DTApplication.getInstance().getString(R.string.message_content_image));
                } else {
                    // The sender id must parse as a long. Group rows get "Name:label" and
                    // one-to-one rows only the label; the same pattern repeats for voice, contact,
                    // location and video messages.
                    String tempString = MessageTools.getNameForUserId(Long.parseLong(message.getSenderId()));
                    if (convsersation.isGroup()) {
                        tempString += (":" + DTApplication.getInstance().getString(R.string.message_content_image));
                        holder.text.setText(tempString);
                    } else {
                        holder.text.setText(DTApplication.getInstance().getString(R.string.message_content_image));
                    }
                }
                break;

            // voice messages
            case 9:
            case 336:
                if (isSentMsg) {
                    holder.text.setText(DTApplication.getInstance().getString(R.string.message_content_voice));
                } else {
                    String tempString = MessageTools.getNameForUserId(Long.parseLong(message.getSenderId()));
                    if (convsersation.isGroup()) {
                        tempString += (":" + DTApplication.getInstance().getString(R.string.message_content_voice));
                        holder.text.setText(tempString);
                    } else {
                        holder.text.setText(DTApplication.getInstance().getString(R.string.message_content_voice));
                    }
                }
                break;

            // contact messages
            case 5:
            case 94:
                if (isSentMsg) {
                    holder.text.setText(DTApplication.getInstance().getString(R.string.message_content_contact));
                } else {
                    String tempString = MessageTools.getNameForUserId(Long.parseLong(message.getSenderId()));
                    if (convsersation.isGroup()) {
                        tempString += (":" + DTApplication.getInstance().getString(R.string.message_content_contact));
                        holder.text.setText(tempString);
                    } else {
                        holder.text.setText(DTApplication.getInstance().getString(R.string.message_content_contact));
                    }
                }
                break;

            // location messages
            case 3:
            case 18:
            case 93:
                if (isSentMsg) {
                    holder.text.setText(DTApplication.getInstance().getString(R.string.message_content_location));
                } else {
                    String tempString = MessageTools.getNameForUserId(Long.parseLong(message.getSenderId()));
                    if (convsersation.isGroup()) {
                        tempString += (":" + DTApplication.getInstance().getString(R.string.message_content_location));
                        holder.text.setText(tempString);
                    } else {
                        holder.text.setText(DTApplication.getInstance().getString(R.string.message_content_location));
                    }
                }
                break;

            // video messages
            case 6:
            case 19:
            case 92:
                if (isSentMsg) {
                    holder.text.setText(DTApplication.getInstance().getString(R.string.message_content_video));
                } else {
                    String tempString = MessageTools.getNameForUserId(Long.parseLong(message.getSenderId()));
                    if (convsersation.isGroup()) {
                        tempString += (":" + DTApplication.getInstance().getString(R.string.message_content_video));
                        holder.text.setText(tempString);
                    } else {
                        holder.text.setText(DTApplication.getInstance().getString(R.string.message_content_video));
                    }
                }
                break;
            case 1048608:
            case 1048626:
            case 1048629:
                String formatText = MessageUtil.getMessageContent(message).toString();
                holder.text.setText(formatText);
                break;
            case 1048601:
            case 1048602:
                formatText = MessageUtil.getMessageContent(message).toString();
                holder.text.setText(formatText);
                break;

            default:
                break;
        }
        // Runs for every message type, so a non-blank draft always has the last word on the
        // preview line.
        setDraftText(holder, draft);
    }


    /**
     * Filters the given conversations and rebuilds listItems through sortConversations and
     * insertAdItem. Conversations are kept when they have a last message or a non-empty extra
     * string, and never when their type is 1. The synthetic last messages built below are written
     * onto the caller's Conversation objects.
     */
    public void setListData(ArrayList<Conversation> listData) {
        // Any exception is only logged, so a failure part-way can leave listItems empty or half
        // filled.
        try {
            ArrayList<Conversation> tempListItems = new ArrayList<Conversation>();
            for (Conversation con : listData) {

                // blocked messages conversation
                if ("30000".equals(con.getConversationId()) && con.getTimestamp() > 0) {
                    // Conversation "30000" with a positive timestamp gets a last message carrying
                    // that timestamp. A synthetic type 1048625 message is created when none
                    // exists.
                    int num = BlockInboundSmsManager.getInstance().getBlockedMessagesCount();
                    if (con.getLastMessage() == null) {
                        DTMessage msg=new DTMessage();
                        msg.setMsgTimestamp(con.getTimestamp());
                        msg.setMsgType(1048625);
                        con.setLastMessage(msg);
                    } else {
                        con.getLastMessage().setMsgTimestamp(con.getTimestamp());
                    }
                    // With no blocked messages the last message is dropped, so the row survives
                    // only if it has a non-empty extra string.
                    if (num == 0) {
                        con.setLastMessage(null);
                    }
                }


                TZLog.d("MessageFirstListAdapter","setListData conId:" + con.getConversationId() + " con.getDTmessage:" + con.getLastMessage());
                if (con != null && (con.getLastMessage() != null || (con.getExtra() != null && !"".equals(con.getExtra())))) {
                    if (con.getConversationType() != 1) {
                        TZLog.d("MessageFirstListAdapter","setListData add conversation = " + con.getConversationId() + " into list");
                        tempListItems.add(con);

                    }
                }
            }

            // sortConversations clears listItems first, so the ad is always inserted into a
            // freshly built list with no old placeholder.
            sortConversations(tempListItems);
            insertAdItem();
        } catch (Exception e) {
            DebugLogger.logFlag("setListData exception e = " + ExceptionUtil.getStackTrace(e), false);
        }
	}

    /**
     * Makes the banner view of this row the tracked banner. It is initialized and started only
     * when no banner is tracked or a different view takes over the ad row.
     */
    public final void bindAdView(ViewHolder holder) {
        //show ad view
        holder.adBannerView.setDividerView(holder.dividerTop);
        // equals is compared against the tracked banner, so binding the same view again only
        // refreshes it and never restarts it.
        if (null == adBanner || !holder.adBannerView.equals(adBanner)) {
            adBanner = holder.adBannerView;
            adBanner.init(activity, 7, offerWall != null);
            adBanner.startShow();
        }
        // The reward option and the refresh run on every bind, so a changed offer wall shows up on
        // the next getView.
        adBanner.setShowRewardEnable(offerWall != null);
        adBanner.refresh();

        // The top divider follows the ad: it is visible only when the banner has a visible ad.
        if (adBanner.hasVisibleAd()) {
            holder.dividerTop.setVisibility(View.VISIBLE);
        } else {
            holder.dividerTop.setVisibility(View.GONE);
        }
        holder.adBannerView.setVisibility(View.VISIBLE);
        // The conversation content of the reused row is hidden so that only the banner shows.
        holder.itemLayout.setVisibility(View.GONE);
    }

    /**
     * Writes "[Draft] text" into the preview line. Blank drafts change nothing.
     */
    public final void setDraftText(final ViewHolder holder, String draft) {
        if (null == draft || draft.isEmpty()) {
            return;
        }
        String head = DTApplication.getInstance().getString(R.string.draft);
        // Example: a draft label of "Draft" with the draft "hi" gives "[Draft] hi", which is then
        // highlighted through KeyboardUtil.
        String formatText = String.format("[%s] %s", head, draft);
        SpannableString spannableString = EmojiUtils.buildEmojiSpannable(activity, formatText);
        // Without an emoji span, the highlighted plain text is shown in full. Only the emoji path
        // below is cut to 44 characters.
        if (null == spannableString) {
            SpannableString plainSpannable = new SpannableString(formatText);
            KeyboardUtil.applyHighlight(formatText, plainSpannable);
            holder.text.setText(plainSpannable);
        } else {
            KeyboardUtil.applyHighlight(formatText, spannableString);
            if (spannableString.length() > 44) {
                CharSequence text = spannableString.subSequence(0, 44);

                holder.text.setText(text);
            } else {
                holder.text.setText(spannableString);
            }
        }
    }


    /**
     * Binds a conversation row: avatar by conversation type, title, status, time and preview, then
     * overrides for secretary and tip messages. It returns early for draft-only or message-less
     * rows.
     */
    public final void bindConversationView(Conversation conversation, ViewHolder holder) {

        // The row may have shown the ad before. Its banner is hidden and deinitialized, and if it
        // was the tracked banner the reference is dropped, so the ad lifecycle methods no longer
        // reach it and bindAdView starts a new one.
        holder.adBannerView.setVisibility(View.GONE);
        holder.adBannerView.deInit();
        if (null != adBanner && adBanner.equals(holder.adBannerView)) {
            adBanner = null;
        }

        holder.dividerTop.setVisibility(View.VISIBLE);
        holder.itemLayout.setVisibility(View.VISIBLE);

        // Clears any favorite star a reused row may still carry before the favorite checks below.
        FavoriteManager.getInstance().clearDrawables(holder.name);
        DTMessage mDTMessage =null;
        mDTMessage = conversation.getLastMessage();
        // A type 0 conversation whose user id is not all digits is switched to type 3 on the
        // conversation object itself, and an analytics event is logged.
        if (conversation.getConversationType() == 0
                && !conversation.getUserId().matches("[\\d]+")) {
            conversation.setConversationType(3);
            String logData = "Conversaiton type is talkora conversation userId not correct conversationId = " + conversation.getUserId() + " talkoraId = " + AppInfo.getInstance().getAccountId();
            AnalyticsLogger.getInstance().logBooleanEvent(logData, false);
        }

        // For type 0, a conversation id that is not numeric leaves userId at 0, and the head image
        // lookups then use 0.
        if (conversation.getConversationType() == 0) {
            //user conversation
            long userId = 0;
            try {
                userId = Long.parseLong(conversation.getConversationId());
            } catch (NumberFormatException e) {
            }

            if (conversation.isGroup()) {
                // group
                GroupModel groupModel = ContactDataMgr.getInstance().getGroupById(userId);
                if (groupModel != null) {
                    HeadImgMgr.getInstance().loadGroupHeadImg(groupModel.getGroupId(), HeadImgMgr.HeaderType.Elrania, holder.headPhoto);
                } else {
                    // If the group is not found locally and the conversation's valid state is 1,
                    // the group head is drawn from the conversation title.
                    if (conversation.getValidState() == 1) {
                        String recentTitle = MessageTools.getMessageTitle(conversation);
                        HeadImgMgr.getInstance().loadGroupHeadImgWithTitle(userId, HeadImgMgr.HeaderType.Elrania, holder.headPhoto, recentTitle);

                    } else {
                        HeadImgMgr.getInstance().loadGroupHeadImg(userId, HeadImgMgr.HeaderType.Elrania, holder.headPhoto);
                    }
                }
            } else {
                // single user
                ContactListItemModel contactDtUserItem = ContactDataMgr.getInstance().getElraniaContactByUserId(userId);
                if (null != contactDtUserItem) {
                    HeadImgMgr.getInstance().loadContactHeadImg(
                            contactDtUserItem.getContactId(),
                            contactDtUserItem.getUserId(),
                            contactDtUserItem.getSocialID(),
                            contactDtUserItem.getPhotoUrl(),
                            null,
                            contactDtUserItem.getContactNameForUI(),
                            holder.headPhoto);
                } else {
                    HeadImgMgr.getInstance().loadUserHeadImg(userId, HeadImgMgr.HeaderType.Elrania, holder.headPhoto);
                }

                // Shows the star on the name here; getView later replaces the name drawables based
                // on its own sticky and favorite checks.
                if (FavoriteManager.getInstance().isElraniaFavorite(userId)) {
                    FavoriteManager.getInstance().showFavoriteStar(holder.name, 10);
                }

            }
        } else if (conversation.getConversationType() == 3) {
            //local conversation
            GroupConversation groupConversation = (GroupConversation) conversation;
            // Local conversations use the first target phone number, so the list needs at least
            // one entry.
            ArrayList<String> conversationPhoneNumber = groupConversation.getTargetPhoneNumbers();
            String phoneId = conversationPhoneNumber.get(0);
            if (conversation.isGroup()) {
                // Local group heads are keyed by the conversation id, which must parse as a long.
                HeadImgMgr.getInstance().loadLocalGroupHeadImg(Long.parseLong(conversation.getConversationId()), HeadImgMgr.HeaderType.Local, holder.headPhoto);
            } else {
                ContactListItemModel contactItem = ContactDataMgr.getInstance().findContactByPhone(phoneId);

                if (null != contactItem) {

                    HeadImgMgr.getInstance().loadContactHeadImg(contactItem.getContactId(),
                            contactItem.getUserId(),
                            0,
                            null,
                            phoneId,
                            contactItem.getContactNameForUI(),
                            holder.headPhoto);

                    if (FavoriteManager.getInstance().isLocalFavorite(contactItem.getContactId())) {
                        FavoriteManager.getInstance().showFavoriteStar(holder.name, 10);
                    }
                } else {
                    HeadImgMgr.getInstance().loadPhoneHeadImg(phoneId, holder.headPhoto);
                }
            }

        } else if (ResultCodes.isTypeFiveToSeven(conversation.getConversationType())) {
            // Conversation types accepted by ResultCodes.isTypeFiveToSeven use the group head,
            // keyed by the user id; an id that is not numeric falls back to 0.
            long userId = 0;
            try {
                userId = Long.parseLong(conversation.getUserId());
            } catch (NumberFormatException e) {
            }

            if (conversation.getValidState() == 1) {
                String recentTitle = MessageTools.getMessageTitle(conversation);
                HeadImgMgr.getInstance().loadGroupHeadImgWithTitle(userId, HeadImgMgr.HeaderType.Elrania, holder.headPhoto, recentTitle);

            } else {
                HeadImgMgr.getInstance().loadGroupHeadImg(userId, HeadImgMgr.HeaderType.Elrania, holder.headPhoto);
            }

        } else if (conversation.getConversationType() == 1) {

            // Type 1 conversations get their head by user id, with 0 when the id is not numeric.
            long userId = 0;
            try {
                userId = Long.parseLong(conversation.getUserId());
            } catch (NumberFormatException e) {
            }

            HeadImgMgr.getInstance().loadDingIdHeadImg(0, 0, userId, null, holder.headPhoto);
        }

        // The title is bound before the checks below, which may return early, so every
        // conversation row gets a title and unread state.
        bindTitle(holder, conversation);

        // Valid state 1 replaces the preview with a status label: "group dissolved" for groups,
        // the presence-disabled text otherwise.
        if (conversation.getValidState() == 1) {
            String presenceDisabledText = String.format("[%s]", ChatStatusText.getPresenceDisabledText(conversation.isGroup()));
            String groupDissolvedText = "[" + DTApplication.getInstance().getString(R.string.group_dissolved) + "]";

            String statusText = conversation.isGroup() ? groupDissolvedText : presenceDisabledText;
            holder.status.setText(statusText);
            // The reserved flag picks gray text instead of red for the status label.
            if (conversation.isReservedFlag()) {
                holder.status.setTextColor(activity.getResources().getColor(R.color.light_gray_text));
            } else {
                holder.status.setTextColor(Color.RED);
            }

            holder.status.setVisibility(View.VISIBLE);
            holder.text.setVisibility(View.GONE);
        } else {
            holder.status.setText("");
            holder.status.setVisibility(View.GONE);
            holder.text.setVisibility(View.VISIBLE);
        }

        // Example: a reserved time of 2000 and a message timestamp of 1500 make haveMsg false, so
        // the draft branch below wins and shows the reserved time.
        boolean haveMsg = true;
        if (mDTMessage == null || conversation.getReservedLong() > mDTMessage.getMsgTimestamp()) {
            haveMsg = false;
        }

        String draft = null;
        // 1. no message newer than the draft, has draft, need to bind draft information to UI
        if (conversation.getExtra() != null && !haveMsg) {

            // A draft that is blank after trimming still returns early, so neither time nor
            // preview is set on this row.
            TZLog.d("MessageFirstListAdapter", "getView, message is null, has draft");
            draft = conversation.getExtra().trim();

            // 1.1 draft is not null or empty, use draft
            if (draft != null && !draft.isEmpty()) {
                setDraftText(holder,draft);
                // The time shown for a draft row is the reserved time, not a message time.
                holder.time.setText(CallHistoryDb.formatCallDate(conversation.getReservedLong()));
            }
            // 1.2 draft is empty
            return;
        }
        // 2. message == null, don't have draft
        else if (null == mDTMessage) {
            // No message and no draft: the row keeps only its avatar, title and status.
            TZLog.e("MessageFirstListAdapter", "getView, message is null");
            return;
        } else {
            // Everything below runs only when a message exists and is not older than the reserved
            // time.
            holder.time.setText(CallHistoryDb.formatCallDate(mDTMessage.getMsgTimestamp()));
        }

        // 2.1 message != null, if has draft, bind draft information to UI

        // deal with last message text
        bindMessageContent(mDTMessage, holder, MessageTools.getMessageTitle(conversation), conversation);
        // change head photo
        holder.headPhoto.setBackgroundColor(
                holder.headPhoto.getResources().getColor(R.color.transparent));

        // deal with secretary ?
        if(UtilSecretary.isSecretaryMsg(mDTMessage)){
            // change text
            holder.headPhoto.setImageResource(R.drawable.head_secretary);
            // Secretary messages replace the preview, head image and title, and show up to three
            // lines.
            Object content = UtilSecretary.getConversationContent(mDTMessage);
            if(content instanceof SpannableString){
                // For these message types the spannable content is rebuilt with emoji spans; other
                // spannable content is shown as plain text.
                if (mDTMessage.getMsgType() == 14
                        || mDTMessage.getMsgType() == 532
                        || mDTMessage.getMsgType() == 595
                        || mDTMessage.getMsgType() == 596
                        || mDTMessage.getMsgType() == 597
                        || mDTMessage.getMsgType() == 10003
                        || mDTMessage.getMsgType() == 2301
                        || mDTMessage.getMsgType() == 2302
                        || mDTMessage.getMsgType() == 10000
                        || mDTMessage.getMsgType() == 10004
                        || mDTMessage.getMsgType() == 2001) {

                    SpannableString spannablecontent = (SpannableString) content;
                    SpannableString emojiTemp = EmojiUtils.buildEmojiSpannable(DTApplication.getInstance(),spannablecontent.toString());
                    holder.text.setText(emojiTemp);
                } else {
                    CharSequence text =  ((SpannableString) content).toString();
                    holder.text.setText(text);
                }
            }else{
                // boss push messages
                if(mDTMessage.getMsgType() == 1813 || mDTMessage.getMsgType() == 1814){
                    // Boss push text is parsed as HTML and then flattened to plain text, so no
                    // markup spans are kept.
                    BossPushInfo mBossPushInfo=BossPushManager.getInstance().getBossPushInfo(mDTMessage);
                    if(mBossPushInfo!=null){
                        String bossPushTxt=mBossPushInfo.pushContent;

                        CharSequence text =Html.fromHtml(bossPushTxt).toString();
                        holder.text.setText(text);
                    }
                }else{
                    // Content that is not spannable and not a boss push is cast to String.
                    CharSequence text =  (String) content;
                    holder.text.setText(text);
                }
            }

            String title = holder.name.getResources().getString(R.string.secretary_title);
            // change title in title bar
            holder.name.setText(title);
            holder.text.setSingleLine(false);
            holder.text.setMaxLines(3);
        }else if (TipsUtil.getInstance().isTipMessage(mDTMessage)) {
            // Tip messages take their title and description from the parsed content. Known key
            // strings are swapped for localized resources, and the row shows up to two lines.
            TZLog.d("MessageFirstListAdapter", "we handle talkora  tips message");
            String title = "";
            String description = "";
            if (mDTMessage.getContent() != null) {
                TipInfo tipInfo = TipsUtil.getInstance().parseTipInfo(mDTMessage.getContent());
                title = tipInfo.title;
                description = tipInfo.description;
            }

            if (mDTMessage.getMsgType() == 1048607) {
                    TZLog.i("MessageFirstListAdapter", "display  HOW_TO_EARN_TALKORA_CREDITS_TIPS  tips message");
                    holder.headPhoto.setImageResource(R.drawable.icon_message_credit_round);
                    // The localized text replaces the parsed title only when the title equals the
                    // exact key string; any other parsed title is shown as is.
                    if (title.equals("how_to_earn_digntone_credits_tips_title")) {
                        title = DTApplication.getInstance().getBaseContext().getString(R.string.how_to_earn_digntone_credits_tips_title);

                    }
                    if (description.equals("how_to_earn_digntone_credits_tips_description")) {
                        description  = DTApplication.getInstance().getBaseContext().getString(R.string.how_to_earn_digntone_credits_tips_description);
                    }

            }else if (mDTMessage.getMsgType() == 1048606) {
                    TZLog.i("MessageFirstListAdapter", "display  HOW_TO_USE_TALKORA_TIPS  tips message");
                    holder.headPhoto.setImageResource(R.drawable.icon_message_feature_tips_round);
                    if (title.equals("how_to_use_elrania_tips_title")) {
                        title = DTApplication.getInstance().getBaseContext().getString(R.string.how_to_use_elrania_tips_title);

                    }
                    if (description.equals("how_to_use_elrania_tips_description")) {
                        description  = DTApplication.getInstance().getBaseContext().getString(R.string.how_to_use_elrania_tips_description);
                    }

            }


            holder.name.setText(title);
            holder.text.setText(description);
            holder.text.setSingleLine(false);
            holder.text.setMaxLines(2);
        }else {
            // Resets single-line mode, because a reused row may still be multi-line from a
            // secretary or tip message.
            holder.text.setSingleLine(true);
            // Type 2513 content is assumed to be a SpannableString and is shown as plain text.
            if (mDTMessage.getMsgType() == 2513) {
                Object content = UtilSecretary.getConversationContent(mDTMessage);
                CharSequence text = ((SpannableString) content).toString();
                holder.text.setText(text);
            }
        }
    }

    /**
     * Sets the title text, its color, the unread count and the new-message dot. Conversation
     * "30000" gets special handling.
     */
    public final void bindTitle(ViewHolder holder, Conversation con) {
        // Hidden first so a reused row only shows the dot when this conversation qualifies.
        holder.newMessageAlert.setVisibility(View.GONE);

        String title = MessageTools.getMessageTitle(con);

        // A null unread count is handled the same as zero.
        Integer unreadNum = UnreadManager.getInstance().getUnreadNum(con.getConversationId());
        // Read rows get black text (blue for type 4) and no name drawables.
        if (unreadNum == null || unreadNum < 1) {
            holder.name.setTextColor(Color.BLACK);
            holder.name.setCompoundDrawables(null, null, null, null);
            if (con.getConversationType() == 4){
                holder.name.setTextColor(activity.getResources().getColor(R.color.app_theme_base_blue));
            }
            boolean isNotificationEnabled;
            if(con.isGroup()){
                isNotificationEnabled = ToolsForNotification.isGroupNotificationEnabled(con.getConversationId());
            }else{
                isNotificationEnabled = ToolsForNotification.shouldPresentNotification(con.getUserId());
            }
            // The dot marks new messages in conversations whose notifications are off. Groups
            // check group notification by conversation id; other rows check presentation by user
            // id.
            if (!isNotificationEnabled && UnreadManager.getInstance().hasNewMessage(con.getConversationId())) {
                holder.newMessageAlert.setVisibility(View.VISIBLE);
            }
        } else {
            // Any unread count of 1 or more turns the title red.
            holder.name.setTextColor(Color.RED);
        }

        DTMessage message = con.getLastMessage();
        if (message != null) {
            int msgType = message.getMsgType();
            // These two message types also turn the title red while the message is still unread,
            // whatever the unread count.
            if (msgType == 1048608
                    || msgType == 1048626) {
                if ( message.getIsRead() == 0)
                    holder.name.setTextColor(Color.RED);
            }
        }

        // The count is appended only above 1. Example: unread 3 gives "Title (3)", while unread 1
        // gives a red title without a number.
        if (unreadNum != null && unreadNum > 1) {
            holder.name.setText(title + " (" + unreadNum + ")");
        } else {
            holder.name.setText(title);
        }

        if (message != null) {
            // blocked messages conversation
            if ("30000".equals(con.getConversationId())) {
                // The blocked-messages row shows its blocked count in the title and the last
                // message date in place of the preview, and hides the time.
                holder.headPhoto.setImageResource(R.drawable.icon_block);
                holder.name.setTextColor(Color.BLACK);
                holder.time.setVisibility(View.GONE);
                int blockedCount = BlockInboundSmsManager.getInstance().getBlockedMessagesCount();
                holder.name.setText(title + " (" + blockedCount + ")");
                holder.text.setText(CallHistoryDb.formatCallDate(message.getMsgTimestamp()));
            }
        }
    }

    /**
     * Replaces listItems with the given conversations in three buckets. Each bucket is sorted by
     * ConversationComparator, and the buckets are joined as sticky, then favorite, then the rest.
     */
    public final void sortConversations(ArrayList<Conversation> conversations) {
        // The list is cleared first, so any ad placeholder disappears; setListData adds it back
        // afterwards.
        listItems.clear();

        ArrayList<Conversation> tempStickyConversationList = new ArrayList<Conversation>();
        ArrayList<Conversation> tempFavoriteConversationList = new ArrayList<Conversation>();
        ArrayList<Conversation> tempConversationList = new ArrayList<Conversation>();
        for (int i = 0; i < conversations.size(); i++) {
            Conversation con = conversations.get(i);
            // Groups get their selected flag set from isInactiveGroup and can be sticky or plain,
            // but never favorite.
            if (con.isGroup()) {

                // isInactiveGroup may read the database access span for the group, so sorting many
                // groups does one lookup each.
                if (isInactiveGroup(con)){
                    con.setSelected(true);
                }else {
                    con.setSelected(false);
                }

                if(conversations.get(i).isStickyOnTop()) {
                    tempStickyConversationList.add(con);
                }
                else {
                    tempConversationList.add(con);
                }
            } else {
                // Type 0 conversations count as favorite when the contact found by the numeric
                // conversation id is a favorite. A conversation id that is not numeric looks up id
                // 0.
                if (con.getConversationType() == 0) {
                    long stId = 0;
                    try {
                        stId = Long.parseLong(con.getConversationId());
                    } catch (NumberFormatException e) {
                    }
                    ContactListItemModel contactUserItem = ContactDataMgr.getInstance().getElraniaContactByUserId(stId);

                    // Sticky has priority: a pinned favorite goes only into the sticky bucket.
                    if (conversations.get(i).isStickyOnTop()) {
                        tempStickyConversationList.add(con);
                    } else if (contactUserItem != null && FavoriteManager.getInstance().isElraniaFavorite(contactUserItem.getUserId())) {
                        tempFavoriteConversationList.add(con);
                    } else {
                        tempConversationList.add(con);
                    }
                } else if (con.getConversationType() == 3) {
                    GroupConversation gropuConversaiton = (GroupConversation) con;
                    ArrayList<String> conversationPhoneNumber = gropuConversaiton.getTargetPhoneNumbers();
                    // Type 3 favorite status is looked up by the first target phone number, the
                    // same way getView does it.
                    String phoneId = conversationPhoneNumber.get(0);

                    try {
                        Long.parseLong(phoneId);
                    } catch (NumberFormatException e) {}

                    ContactListItemModel contactItem = ContactDataMgr.getInstance().findContactByPhone(phoneId);

                    if (conversations.get(i).isStickyOnTop()) {
                        tempStickyConversationList.add(con);
                    } else if (contactItem != null && FavoriteManager.getInstance().isLocalFavorite(contactItem.getContactId())) {
                        tempFavoriteConversationList.add(con);
                    } else {
                        tempConversationList.add(con);
                    }
                } else {
                    // Every other conversation type is either sticky or plain.
                    if (conversations.get(i).isStickyOnTop()) {
                        tempStickyConversationList.add(con);
                    } else {
                        tempConversationList.add(con);
                    }
                }
            }
        }

        // sort by conversation priority
        Collections.sort(tempStickyConversationList, new ConversationComparator());
        Collections.sort(tempFavoriteConversationList, new ConversationComparator());
        Collections.sort(tempConversationList, new ConversationComparator());

        // append all the sorted conversations
        listItems.addAll(tempStickyConversationList);
        // Join order is sticky, then favorite, then the rest.
        listItems.addAll(tempFavoriteConversationList);
        listItems.addAll(tempConversationList);

        tempStickyConversationList.clear();
        tempFavoriteConversationList.clear();
        tempConversationList.clear();
    }

    /**
     * Acts only on a tracked banner that is visible.
     */
    public void pauseAd() {
        if(null == adBanner || adBanner.getVisibility() != View.VISIBLE){
            return;
        }
        adBanner.start();
    }

    /**
     * Acts only on a tracked banner that is visible.
     */
    public void resumeAd() {
        if (null == adBanner || adBanner.getVisibility() != View.VISIBLE) {
            return;
        }
        adBanner.stop();
    }

}
