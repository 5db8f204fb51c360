package app.ui.adapter;

import android.os.Handler;
import android.text.util.Linkify;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.ToggleButton;
import app.resources.R;
import app.core.AppInfo;
import app.core.ChatManager;
import app.core.ChatUtil;
import app.core.UnreadManager;
import app.util.AppStorage;
import app.util.CallConfig;
import app.util.MessageTools;
import app.util.TabSwitcher;
import app.util.TimeUtils;
import app.util.WakeLockHelper;
import app.dialog2.ReportCallQualityDialog;
import app.conversation.Conversation;
import java.util.ArrayList;
import java.util.Set;
import me.elrania.app.im.activity.MessageChatActivity;
import me.elrania.app.im.datatype.message.DtCallStateBubbleMessage;
import me.elrania.app.im.manager.DTApplication;
import me.syvovik.app.im.datatype.message.DTMessage;
import me.syvovik.app.im.datatype.message.DtVoiceMessage;
import me.syvovik.app.im.log.TZLog;

public class MessageChatListAdapter extends BaseAdapter {
    private static final String TAG = "MessageChatListAdapter";
    public Set<Integer> selectedIds = null;
    public int selectedPosition = -1;
    public MessageChatActivity activity;
    public ArrayList<DTMessage> messages = new ArrayList<DTMessage>();
    public String chatKey;
    public String pendingVoiceSenderId;
    public boolean hasSelection;
    public boolean editMode = false;
    public int pageCount = 0;
    public Handler uiHandler = new Handler();
    public int chatMode;
    public int chatType;
    public boolean editMode2 = false;
    public WakeLockHelper audioPlayer = null;

    public class ViewHolder {
        public TextView titleText;
        public TextView subtitleText;
        public int viewType;

        public LinearLayout footerLayout;
        public RadioButton selectRadio;
        public ImageView fileIcon;
        public ImageView failIcon;
        public TextView bodyText;
        public TextView dateText;
        public ImageView statusImage;
        public LinearLayout rootLayout;

        public LinearLayout bossPushContainer;
        public ImageView bossPushImage;
        public LinearLayout bubbleLayout;
        // offline message
        public TextView offlineTimeTitle;
        public TextView offlineTimeText;

        public LinearLayout progressLayout;
        public ProgressBar progressBar;
        public Button actionButton;

        public View divider;
        public TextView broadcastUnread;

        public LinearLayout contentLayout;
        public TextView durationText;
        public ImageView voiceIcon;
        public ImageView avatarImage;
        public ToggleButton toggleButton;
        public TextView titleText2;
        public LinearLayout contentLayout2;
        public ImageView avatarImage2;
        public TextView readTimeText;
        public TextView userNameText;
        public ImageView avatar;
        public View rootLayoutHead;
        public TextView contentText;
        public LinearLayout actionLayout;
        public ViewGroup contentContainer;

        public ViewHolder() {}
    }

    // Type 2 is a tip item, type 3 the unload/unread item, others are chat bubbles.
    public final View initViewHolder(View convertView, ViewHolder holder, int type,
                                DTMessage message) {
        View convertView1 = null;
        // A recycled row is reused only when its tag's viewType equals the requested type;
        // otherwise a fresh layout is inflated below. The tag is assumed to be a ViewHolder, since
        // every path here sets one.
        if (convertView != null && ((ViewHolder) convertView.getTag()).viewType == type) {
            convertView1 = convertView;
            if (type == 2) {
                holder.bodyText = (TextView) convertView1.findViewById(R.id.chat_tip_content);
                holder.statusImage = (ImageView) convertView1.findViewById(R.id.chatting_time_line);
                holder.dateText = (TextView) convertView1.findViewById(R.id.chatting_time_tv);
            } else if (type == 3) {
                holder.titleText = (TextView) convertView1.findViewById(R.id.chat_unload_num);
                holder.subtitleText = (TextView) convertView1.findViewById(R.id.chat_unread_num);
            } else {
                boolean isSendMsg = message.isSentMsg(AppInfo.getInstance().getUserNumber(),
                        AppInfo.getInstance().getAccessTokenValue());
                if (!isSendMsg) {
                    holder.offlineTimeTitle = (TextView) convertView1.findViewById(R.id.offline_time_title);
                    holder.offlineTimeText = (TextView) convertView1.findViewById(R.id.offline_time_text);
                    holder.voiceIcon = (ImageView) convertView1.findViewById(R.id.chatting_voice);
                }
                holder.readTimeText = (TextView) convertView1.findViewById(R.id.read_time_text);

                holder.bossPushContainer = (LinearLayout) convertView1.findViewById(R.id.chatting_status_layout);
                holder.progressBar = (ProgressBar) convertView1.findViewById(R.id.chatting_progressBar);
                holder.progressLayout = (LinearLayout) convertView1.findViewById(R.id.cancel_warning_Button);
                holder.userNameText = (TextView) convertView1.findViewById(R.id.chatting_user_tv);
                holder.bossPushImage = (ImageView) convertView1.findViewById(R.id.chatting_user_line);
                holder.rootLayout = (LinearLayout) convertView1.findViewById(R.id.chatting_super_layout);
                holder.bubbleLayout = (LinearLayout) convertView1.findViewById(R.id.chatting_bg_pop);

                holder.statusImage = (ImageView) convertView1.findViewById(R.id.chatting_time_line);
                holder.dateText = (TextView) convertView1.findViewById(R.id.chatting_time_tv);
                holder.contentText = (TextView) convertView1.findViewById(R.id.chatting_content_tv);
                holder.contentLayout2 = (LinearLayout) convertView1.findViewById(R.id.chatting_content_layout);
                holder.avatarImage2 = (ImageView) convertView1.findViewById(R.id.chatting_status_line);

                holder.actionLayout = (LinearLayout) convertView1.findViewById(R.id.voice_button_layout);
                // Rows are recycled, so buttons added to this layout for an earlier message are
                // cleared before the row is bound again.
                holder.actionLayout.removeAllViews();
                holder.actionButton = (Button) convertView1.findViewById(R.id.call_report_Button);

                holder.avatar = (ImageView) convertView1.findViewById(R.id.iv_head);
                holder.rootLayoutHead = convertView1.findViewById(R.id.rl_head);
                holder.divider = convertView1.findViewById(R.id.v_group_elrania);
                holder.broadcastUnread = (TextView) convertView1.findViewById(R.id.tv_broadcast_unread);
                holder.contentContainer = (ViewGroup) convertView1.findViewById(R.id.layout_inapp_broadcast_read);

                holder.contentLayout =(LinearLayout) convertView1.findViewById(R.id.url_link_preview_ll);
                holder.titleText2= (TextView) convertView1.findViewById(R.id.url_link_preview_title);
                holder.avatarImage = (ImageView) convertView1.findViewById(R.id.url_link_preview_photo);
                holder.durationText = (TextView) convertView1.findViewById(R.id.url_link_preview_description);
            }
            holder.fileIcon = (ImageView) convertView1.findViewById(R.id.imageview_secretary_icon);
            holder.failIcon = (ImageView) convertView1.findViewById(R.id.imageview_secretary_line_v);
            holder.footerLayout = (LinearLayout) convertView1.findViewById(R.id.radio_button_layout);
            // The caller's holder replaces whatever holder the recycled view carried, so all the
            // lookups above must run again for every reuse.
            convertView1.setTag(holder);
        } else {
            // Rows are inflated with a null parent, so layout params from the XML root are not
            // applied until the ListView attaches the row.
            if (type == 2) {
                convertView1 = LayoutInflater.from(activity).inflate(
                        R.layout.chat_tip_message_item, null);
                holder.bodyText = (TextView) convertView1.findViewById(R.id.chat_tip_content);
                holder.statusImage = (ImageView) convertView1.findViewById(R.id.chatting_time_line);
                holder.dateText = (TextView) convertView1.findViewById(R.id.chatting_time_tv);
            } else if (type == 3) {
                convertView1 = LayoutInflater.from(activity).inflate(
                        R.layout.chat_unload_layout, null);
                holder.titleText = (TextView) convertView1.findViewById(R.id.chat_unload_num);
                holder.subtitleText = (TextView) convertView1.findViewById(R.id.chat_unread_num);
            } else {
                boolean isSendMsg = message.isSentMsg(AppInfo.getInstance().getUserNumber(),
                        AppInfo.getInstance().getAccessTokenValue());
                // Sent and received bubbles use different layouts. Only the received layout has
                // the offline-time and voice-icon views, so those fields stay unset for sent rows.
                if (isSendMsg) {
                    convertView1 = LayoutInflater.from(activity).inflate(
                            R.layout.chatting_item_to, null);
                } else {
                    convertView1 = LayoutInflater.from(activity).inflate(
                            R.layout.chatting_item_from, null);
                    holder.offlineTimeTitle = (TextView) convertView1.findViewById(R.id.offline_time_title);
                    holder.offlineTimeText = (TextView) convertView1.findViewById(R.id.offline_time_text);
                    holder.voiceIcon = (ImageView) convertView1.findViewById(R.id.chatting_voice);
                }

                holder.readTimeText = (TextView) convertView1.findViewById(R.id.read_time_text);

                holder.bossPushContainer = (LinearLayout) convertView1.findViewById(R.id.chatting_status_layout);
                holder.progressBar = (ProgressBar) convertView1.findViewById(R.id.chatting_progressBar);
                holder.progressLayout = (LinearLayout) convertView1.findViewById(R.id.cancel_warning_Button);
                holder.userNameText = (TextView) convertView1.findViewById(R.id.chatting_user_tv);
                holder.bossPushImage = (ImageView) convertView1.findViewById(R.id.chatting_user_line);
                holder.rootLayout = (LinearLayout) convertView1.findViewById(R.id.chatting_super_layout);
                holder.bubbleLayout = (LinearLayout) convertView1.findViewById(R.id.chatting_bg_pop);

                holder.statusImage = (ImageView) convertView1.findViewById(R.id.chatting_time_line);
                holder.dateText = (TextView) convertView1.findViewById(R.id.chatting_time_tv);
                holder.contentText = (TextView) convertView1.findViewById(R.id.chatting_content_tv);
                holder.contentLayout2 = (LinearLayout) convertView1.findViewById(R.id.chatting_content_layout);
                holder.avatarImage2 = (ImageView) convertView1.findViewById(R.id.chatting_status_line);

                holder.actionLayout = (LinearLayout) convertView1.findViewById(R.id.voice_button_layout);
                holder.actionLayout.removeAllViews();
                holder.actionButton = (Button) convertView1.findViewById(R.id.call_report_Button);

                holder.avatar = (ImageView) convertView1.findViewById(R.id.iv_head);
                holder.rootLayoutHead = convertView1.findViewById(R.id.rl_head);
                holder.divider = convertView1.findViewById(R.id.v_group_elrania);
                holder.broadcastUnread = (TextView) convertView1.findViewById(R.id.tv_broadcast_unread);
                holder.contentContainer = (ViewGroup) convertView1.findViewById(R.id.layout_inapp_broadcast_read);

                holder.contentLayout =(LinearLayout) convertView1.findViewById(R.id.url_link_preview_ll);
                holder.titleText2= (TextView) convertView1.findViewById(R.id.url_link_preview_title);
                holder.avatarImage = (ImageView) convertView1.findViewById(R.id.url_link_preview_photo);
                holder.durationText = (TextView) convertView1.findViewById(R.id.url_link_preview_description);
            }
            holder.fileIcon = (ImageView) convertView1.findViewById(R.id.imageview_secretary_icon);
            holder.failIcon = (ImageView) convertView1.findViewById(R.id.imageview_secretary_line_v);
            holder.footerLayout = (LinearLayout) convertView1.findViewById(R.id.radio_button_layout);
            convertView1.setTag(holder);
        }
        return convertView1;
    }

    public void setCallUI(final ViewHolder holder, final DTMessage message, final int position) {
        // Only OutOfMemoryError is caught below. When it happens, the content area is hidden so a
        // half-built call bubble is never shown.
        holder.contentText.setVisibility(View.GONE);
        try {
            DtCallStateBubbleMessage dtCallStateMsg = (DtCallStateBubbleMessage) message;
            int callState = dtCallStateMsg.getCallState();
            // The content area is shared across recycled rows, so any earlier call, contact or
            // other child view is removed before the new one is added.
            holder.contentLayout2.removeAllViews();
            View view = null;
            LayoutInflater layoutInflater = LayoutInflater.from(activity);
            // call state 5 is an incoming call
            if (callState == 5) {
                view = (LinearLayout) layoutInflater.inflate(R.layout.messages_chat_msg_call_incoming, null);
                holder.contentLayout2.addView(view, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
            } else {
                view = (LinearLayout) layoutInflater.inflate(R.layout.messages_chat_msg_call, null);
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
                params.gravity = Gravity.CENTER_VERTICAL;
                holder.contentLayout2.addView(view, params);
                // Only non-incoming call bubbles open the message on tap. The incoming layout is
                // driven by its own touch listeners below.
                holder.contentLayout2.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        getActivity(MessageChatListAdapter.this).checkImagePermissionThenShow(message, v, position);
                    }

                });
            }

            holder.contentLayout2.setVisibility(View.VISIBLE);
            ImageView callIcon = null;
            TextView callType = null;
            LinearLayout btnDecline = null;
            LinearLayout btnAnswer = null;
            ImageView callLine = null;
            TextView callTime = null;
            // For state 5, callIcon, callLine and callTime are left null. Only case 5 of the
            // switch below runs for that state, and it touches callType alone.
            if (callState == 5) {
                btnDecline = (LinearLayout) holder.contentLayout2.findViewById(R.id.calling_btn_decline);
                btnAnswer = (LinearLayout) holder.contentLayout2.findViewById(R.id.calling_btn_answer);
                callType = (TextView) holder.contentLayout2.findViewById(R.id.calling_item_name);
                // Both buttons act on ACTION_DOWN and return true, which consumes the gesture.
                // Their action fires on first contact, not on release.
                btnDecline.setOnTouchListener(new View.OnTouchListener() {
                    @Override
                    public boolean onTouch(View view, MotionEvent event) {
                        if (event.getAction() == MotionEvent.ACTION_DOWN) {
                            getActivity(MessageChatListAdapter.this).onTouchCallIncomingAnswer(message);
                            return true;
                        }
                        return false;
                    }
                });
                btnAnswer.setOnTouchListener(new View.OnTouchListener() {
                    @Override
                    public boolean onTouch(View view, MotionEvent event) {
                        if (event.getAction() == MotionEvent.ACTION_DOWN) {
                            getActivity(MessageChatListAdapter.this).requestRecordAudioPermission(message);
                            return true;
                        }
                        return false;
                    }
                });
            } else {
                callIcon = (ImageView) holder.contentLayout2.findViewById(R.id.call_item_photo);
                callLine = (ImageView) holder.contentLayout2.findViewById(R.id.call_item_line);
                callTime = (TextView) holder.contentLayout2.findViewById(R.id.call_item_time);
                // Line and time start hidden, and only the ended-call case (3) shows them again. A
                // recycled bubble therefore never keeps an old duration.
                callLine.setVisibility(View.GONE);
                callTime.setVisibility(View.GONE);
                callType = (TextView) holder.contentLayout2.findViewById(R.id.call_item_name);
            }
            switch (callState) {
                case 7:
                    callIcon.setBackgroundResource(R.drawable.icon_call_miss);
                    callType.setText(R.string.call_msg_miss);
                    holder.bubbleLayout.setLongClickable(true);
                    break;
                case 4:
                    callIcon.setBackgroundResource(R.drawable.icon_call_cancel);
                    callType.setText(R.string.call_msg_busy);
                    holder.bubbleLayout.setLongClickable(true);
                    break;
                case 6:
                    callIcon.setBackgroundResource(R.drawable.icon_call_cancel);
                    callType.setText(R.string.call_msg_declined);
                    holder.bubbleLayout.setLongClickable(true);
                    break;
                case 9:
                    callIcon.setBackgroundResource(R.drawable.icon_call_cancel);
                    callType.setText(R.string.call_msg_notanswer);
                    holder.bubbleLayout.setLongClickable(true);
                    break;
                case 1:
                    callIcon.setBackgroundResource(R.drawable.icon_call_cancel);
                    callType.setText(R.string.call_msg_cancel);
                    holder.bubbleLayout.setLongClickable(true);
                    break;
                case 3:
                    callIcon.setBackgroundResource(R.drawable.icon_calling_3);
                    callType.setText(R.string.call_msg_end);
                    callLine.setVisibility(View.VISIBLE);
                    callTime.setVisibility(View.VISIBLE);
                    // The duration is cast to int before formatting, so a value past
                    // Integer.MAX_VALUE milliseconds would wrap.
                    callTime.setText(TimeUtils.formatDurationMs((int) dtCallStateMsg.getCallDuration()));

                    // The report button appears only while this call id is still in the manager's
                    // key set.
                    if (ChatManager.getInstance().getMsgKeys().contains(dtCallStateMsg.getCallId())) {
                        holder.actionButton.setVisibility(View.VISIBLE);
                        holder.actionButton.setOnClickListener(new OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                holder.actionButton.setVisibility(View.GONE);
                                // The key is removed on the first tap, so rebinding the row later
                                // will not offer the report again.
                                ChatManager.getInstance().getMsgKeys().remove(dtCallStateMsg.getCallId());
                                ReportCallQualityDialog reportDialog = new ReportCallQualityDialog(getActivity(MessageChatListAdapter.this), R.style.dialog_new);
                                reportDialog.setCanceledOnTouchOutside(false);
                                reportDialog.show();
                            }
                        });
                    }
                    holder.bubbleLayout.setLongClickable(true);
                    break;
                // States 0, 8 and 2 animate the icon and never set the bubble long-clickable. Only
                // finished calls get the long-press menu here.
                case 0:
                    activity.startCallingAnimation(callIcon);
                    callType.setText(R.string.call_calling);
                    break;
                case 8:
                    activity.startCallingAnimation(callIcon);
                    callType.setText(R.string.call_answering);
                    break;
                case 2:
                    activity.startCallingAnimation(callIcon);
                    callType.setText(R.string.call_msg_start);
                    break;
                case 5:
                    String callerId = MessageTools.getNameForUserId(Long.valueOf(dtCallStateMsg.getSenderId()));
                    callType.setText(callerId + " " + this.activity.getResources().getString(R.string.call_msg_hint));
                    break;
                default:
                    break;
            }
            // The text size is derived from the manager's shared size divided by the configured
            // ratio. A ratio of 2 with size 16 gives 8.
            callType.setTextSize(ChatManager.textSize / CallConfig.ratio);
            // The speaker control is shown only for states 0 and 2, and only when editMode2 is
            // off.
            if ((callState == 0 || callState == 2) && !editMode2) {
                refreshSpeakerState(holder, View.VISIBLE, message);
            } else {
                refreshSpeakerState(holder, View.GONE, message);
            }
            rebindContentClickListener(holder.bubbleLayout, message, position);

            markSelectedRadio(callState, holder);
        } catch (OutOfMemoryError e) {
            holder.contentLayout2.setVisibility(View.GONE);
            TZLog.e(TAG, "setCallUI...OutOfMemoryError...");
        }
    }

    public void setPendingVoiceMsgId(String id) {
        // The id is stored in chatKey and later compared with the message id in
        // checkPlayVoiceMessage.
        chatKey = id;
    }

    public final void checkPlayVoiceMessage(final DtVoiceMessage message, final View content, final int position) {
        TZLog.d(TAG, "checkIfShouldPlayedTheVoiceMessage");
        // Both the message id and the sender id must have been set. With either one missing,
        // nothing plays.
        if (chatKey == null || pendingVoiceSenderId == null) {
            return;
        }
        if (message.getMsgId().equals(chatKey) && message.getSenderId().equals(pendingVoiceSenderId)) {
            // Playback is posted to run after the current bind finishes. Storage is checked when
            // the post runs, not when it is scheduled.
            uiHandler.post(new Runnable() {
                @Override
                public void run() {
                    if (AppStorage.isStorageMounted()) {
                        getActivity(MessageChatListAdapter.this).checkImagePermissionThenShow(message, content, position);
                    }
                }
            });
            // Both keys are cleared once they match, so the pending voice message auto-plays at
            // most once.
            chatKey = null;
            pendingVoiceSenderId = null;
        }
    }

    public final void bindCancelWarning(ViewHolder holder, final DTMessage message) {
        // Tip and unload rows never look up this view, so binding one of them does nothing here.
        if (holder.progressLayout == null) {
            return;
        }
        holder.progressLayout.setVisibility(View.VISIBLE);
        holder.progressLayout.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                resendMessage(message);
            }
        });
    }

    public final void linkifyText(TextView textView, DTMessage message) {
        if (message.getMsgType() == 1048582) {
            Linkify.addLinks(textView, 0);
        }
    }

    public void setMessageList(ArrayList<DTMessage> messageList) {
        if (messageList == null) {
            messages.clear();
        } else {
            removeSystemMsg(messageList);
            removeSystemMessages(messageList);
            messages.clear();
            Conversation conversation = ChatManager.getInstance().getCurrentConversation();
            // The pending message is inserted right after the last message of type 1048629. For
            // example, if matches sit at indices 2 and 5, it goes in at index 6. With no match, it
            // is not inserted at all.
            if (conversation.getPendingMessage() != null && messageList.size() > 0) {
                int index = -1;
                for (int i = 0; i < messageList.size(); i++) {
                    if (messageList.get(i).getMsgType() == 1048629) {
                        index = i;
                    }
                }
                if (index != -1) {
                    messageList.add(index + 1, conversation.getPendingMessage());
                }
            }

            // The incoming list is copied, but it has also been changed in place by the removals
            // and the insertion above.
            messages.addAll(messageList);

            // The notify item is added only when a positive number of database messages was
            // loaded. It carries both the loaded count and the conversation's unread count.
            if (ChatUtil.dbMessageLoad > 0 && conversation != null) {
                String conversationId = conversation.getConversationId();
                addNotifyMsg(ChatUtil.dbMessageLoad, UnreadManager.getInstance().getUnreadNum(conversationId), conversationId);
            }
            // The conversation's latest message is always appended last, after any notify item.
            if (conversation.getLatestMessage() != null) {
                messages.add(conversation.getLatestMessage());
            }
        }
        // This runs for a null list too, so the tip can be the only item.
        addFreeSmsTip();
    }

    /**
     * These three types never show a selection radio, even in selection mode.
     */
    public final boolean isSpecialMessage(DTMessage message) {
        return message.getMsgType() == 1048608
                || message.getMsgType() == 1048626
                || message.getMsgType() == 1048629;
    }

    @Override
    public long getItemId(int position) {
        // Ids are plain positions, so they change whenever items are inserted above.
        return position;
    }

    public void setEditable(boolean isEditMode) {
        editMode = isEditMode;
    }

    public void setPendingVoiceSenderId(String pendingVoiceSenderId) {
        this.pendingVoiceSenderId = pendingVoiceSenderId;
    }

    public void toggleAudioPlayer(boolean ON) {
        if (ON) {
            // The helper is created lazily on the first ON call and kept for later toggles.
            if (audioPlayer == null) {
                audioPlayer = new WakeLockHelper();
            }
            boolean isInBackground = DTApplication.getInstance().isInBackground();
            boolean isInChat = DTApplication.getInstance().getDtActivity() instanceof MessageChatActivity;
            // The lock and the proximity sensor are taken only while the app is in the foreground
            // with a MessageChatActivity on top. Otherwise an ON call does nothing beyond creating
            // the helper.
            if (!isInBackground && isInChat) {
                audioPlayer.acquire();
                if (this.activity != null) {
                    activity.registerProximitySensor();
                }
            }
        } else {
            // An OFF call before any ON call does nothing, because no helper exists yet.
            if (audioPlayer != null) {
                audioPlayer.release();
                if (this.activity != null) {
                    activity.unregisterProximitySensor();
                }
            }
        }
    }

    public final void bindCommonItem(int position, ViewHolder holder, DTMessage dtMessage, View convertView) {
        // Only the last row gets the extra bottom margin, which keeps the final bubble clear of
        // the list edge.
        if (position == getCount() - 1) {
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
            layoutParams.bottomMargin = (int) activity.getResources().getDimension(R.dimen.dip_fifteen);
            holder.rootLayout.setLayoutParams(layoutParams);
        }

        // Recycled rows may still show the progress, report button or preview from the previous
        // message, so each is hidden before binding.
        holder.progressLayout.setVisibility(View.GONE);
        holder.progressBar.setVisibility(View.GONE);
        holder.actionButton.setVisibility(View.GONE);
        holder.contentLayout.setVisibility(View.GONE);
        boolean isSent = dtMessage.isSentMsg(AppInfo.getInstance().getUserNumber(),
                AppInfo.getInstance().getAccessTokenValue());
        // voiceIcon is only looked up for received layouts, so it is touched only for received
        // messages.
        if (!isSent) {
            holder.voiceIcon.setVisibility(View.GONE);
        }

        centerLayout(holder.contentLayout2);

        // A selectedPosition of -1 means selection is off: the radio is hidden and the footer is
        // emptied.
        if (selectedPosition == -1) {
            hideRadioButton(holder.selectRadio);
            holder.footerLayout.removeAllViews();
            TZLog.d(TAG, "radioStatusFlag == -1, radio==null?" + (holder.selectRadio == null));
        } else {
            // The radio is inflated lazily into the footer the first time selection is shown. The
            // holder is re-tagged so the recycled view keeps the new reference.
            if (holder.selectRadio == null) {
                holder.selectRadio = (RadioButton) TabSwitcher.inflateView(activity, R.layout.chatting_item_radio_button, holder.footerLayout);
                convertView.setTag(holder);
            }
            if (holder.selectRadio == null) {
                TZLog.e(TAG, "can not init the radio button");
            }
            if (isSpecialMessage(dtMessage)) {
                hideRadioButton(holder.selectRadio);
            } else {
                holder.selectRadio.setVisibility(View.VISIBLE);
                // Mode 0 checks a row only when its position is in selectedIds. Mode 1 checks
                // every row, and mode 2 clears every row.
                if (selectedPosition == 0) {
                    holder.selectRadio.setChecked(false);
                    if (selectedIds != null && selectedIds.contains(position)) {
                        holder.selectRadio.setChecked(true);
                    }
                } else if (selectedPosition == 1) {
                    holder.selectRadio.setChecked(true);
                } else if (selectedPosition == 2) {
                    holder.selectRadio.setChecked(false);
                }
            }
        }
        // Sent bubbles get the blue background and received ones the green one, set on every bind
        // because rows are recycled.
        if (dtMessage.isSentMsg(AppInfo.getInstance().getUserNumber(),
                AppInfo.getInstance().getAccessTokenValue())) {
            holder.bubbleLayout.setBackgroundResource(R.drawable.ele_pop_blue);
        } else {
            holder.bubbleLayout.setBackgroundResource(R.drawable.ele_pop_green);
        }
    }

    public int getMessageCount() {
        int count = messages.size();
        return count;
    }

    public void setContactUI(ViewHolder holder, final DTMessage message, final int position) {
        holder.contentText.setVisibility(View.GONE);
        holder.contentLayout2.setVisibility(View.VISIBLE);
        try {
            View view;
            LayoutInflater layoutInflater;
            layoutInflater = LayoutInflater.from(this.activity);
            view = (LinearLayout) layoutInflater.inflate(R.layout.messages_chat_msg_contact, null);
            // Earlier children are cleared because the content area is reused between rows of
            // different kinds.
            holder.contentLayout2.removeAllViews();
            holder.contentLayout2.addView(view, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
            holder.contentLayout2.setVisibility(View.VISIBLE);
            refreshContactUIItem(holder.contentLayout2, message, holder, position);
        } catch (OutOfMemoryError e) {
            holder.contentLayout2.setVisibility(View.GONE);
            TZLog.e(TAG, "setContactUI...OutOfMemoryError...");
        }
    }

    public Set<Integer> getCheckedPositions() {
        return selectedIds;
    }

    public void setDisplayMode(int mode) {
        chatMode = mode;
    }

    public int getCheckedCount() {
        // This requires selectedIds to have been set. A null set throws here.
        return selectedIds.size();
    }

    public void setVoicePosition(int pos) {
        // The value passed in is stored in pageCount.
        pageCount = pos;
    }

    public final void bindNothing(DTMessage message, ViewHolder holder) {

    }
}
