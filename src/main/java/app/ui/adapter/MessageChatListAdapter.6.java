package app.ui.adapter;

import android.text.method.LinkMovementMethod;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.ToggleButton;
import app.analytics.AnalyticsLogger;
import app.core.AppInfo;
import app.core.ContactDataMgr;
import app.resources.Drawables;
import app.resources.ViewIds;
import app.util.TimeUtils;
import app.util.WakeLockHelper;
import app.voicemail.VoicemailMgr;
import app.voicemail.VoicemailPlayMgr;
import app.voicemail.VoicemailUtil;
import java.util.ArrayList;
import java.util.Set;
import me.elrania.app.im.activity.MessageChatActivity;
import me.elrania.app.im.call.PreCallTestMgr;
import me.elrania.app.im.chat.voicemail.DtSmsVoicemailMessage;
import me.elrania.app.im.entity.ContactListItemModel;
import me.syvovik.app.im.datatype.enums.VoiceMessageWaveState;
import me.syvovik.app.im.datatype.message.DTMessage;
import me.syvovik.app.im.datatype.message.DtVoiceMessage;
import me.syvovik.app.im.log.TZLog;

/**
 * 对话内容 界面adapter
 */
public class MessageChatListAdapter extends BaseAdapter {

    public int chatType;

    public String chatKey;

    /**
     * -1 means no row is selected; the voicemail binding shows offline times only in that state.
     */
    public int selectedPosition = -1;

    public Set<Integer> selectedIds = null;

    public ArrayList<DTMessage> messages = new ArrayList<>();

    public WakeLockHelper audioPlayer = null;

    public MessageChatActivity activity;

    public int chatMode;

    /**
     * One holder per row view, kept in the view's tag so recycled views can be bound again without
     * new lookups.
     */
    public class ViewHolder {
        public ImageView avatarImage;
        public View divider;
        public TextView nameText;
        public TextView titleText;
        public TextView subtitleText;
        public ViewGroup contentContainer;
        public LinearLayout bossPushContainer;
        public TextView dateText;
        public ImageView failIcon;
        public TextView durationText;
        public LinearLayout rootLayout;
        public int viewType;
        public LinearLayout contentLayout2;
        public ImageView statusImage;
        public TextView readTimeText;
        public TextView bodyText;
        public LinearLayout contentLayout;
        public RadioButton selectRadio;
        public ImageView fileIcon;
        public LinearLayout footerLayout;
        public TextView offlineTimeTitle;
        public TextView offlineTimeText;
        public TextView timeText;
        public ImageView bossPushImage;
        public LinearLayout progressLayout;
        public ProgressBar progressBar;
        public LinearLayout bubbleLayout;
        public ToggleButton toggleButton;
        public ImageView callIcon;
        public TextView userNameText;
        public Button actionButton;
        public ImageView messageIcon;
        public ImageView contactAvatarImage;
        public LinearLayout contactLayout;
        public TextView contentText;
        public View divider2;

        public ViewHolder() {}
    }

    /**
     * 按消息类型绑定对应的视图
     * @param message
     * @param holder
     * @param position
     * @param v
     */
    public final void showMessageByType(DTMessage message, ViewHolder holder, int position, View v) {

        int msgType = message.getMsgType();

        TZLog.d("MessageChatListAdapter", "type:" + msgType);
        // Types not listed bind nothing, so the row keeps whatever a recycled view last showed.
        // Type 1811 is bound as text too, but through its own case.
        switch (msgType) {
        case 1:
        case 199:
        case 266:
        case 315:
        case 317:
        case 318:
        case 319:
        case 320:
        case 321:
        case 324:
        case 528:
        case 529:
        case 530:
        case 531:
        case 532:
        case 533:
        case 534:
        case 535:
        case 537:
        case 538:
        case 539:
        case 540:
        case 542:
        case 595:
        case 596:
        case 597:
        case 2001:
        case 2301:
        case 2302:
        case 2303:
        case 2304:
        case 2511:
        case 2512:
        case 2513:
        case 5000:
        case 5001:
        case 5100:
        case 5101:
        case 5102:
        case 5103:
        case 5104:
        case 5105:
        case 5106:
        case 5201:
        case 5203:
        case 5300:
        case 5301:
        case 5302:
        case 5400:
        case 8000:
        case 8298:
        case 8300:
        case 10000:
        case 10002:
        case 10003:
        case 10004:
        case 10005:
        case 10006:
        case 10007:
        case 10008:
        case 10009:
        case 10021:
        case 10022:
        case 10023:
        case 10024:
        case 10025:
        case 10026:
        case 10027:
        case 10100:
        case 1048578:
        case 1048579:
        case 1048580:
        case 1048581:
        case 1048582:
        case 1048583:
        case 1048584:
        case 1048585:
        case 1048591:
        case 1048592:
        case 1048593:
        case 1048594:
        case 1048595:
        case 1048596:
        case 1048597:
        case 1048598:
        case 1048599:
        case 1048603:
        case 1048604:
        case 1048605:
        case 1048609:
        case 1048610:
        case 1048611:
        case 1048612:
        case 1048615:
        case 1048616:
        case 1048617:
        case 1048618:
        case 1048619:
        case 1048620:
        case 1048621:
        case 1048622:
        case 1048623:
        case 1048624:
        case 1048627:
        case 1048628:
        case 1048629:
        case 1048630:
        case 1048631:
        case 1048632:
        case 1048633:
        case 1048634:
            TZLog.d("MessageChatListAdapter", "set text ui view = " + v);
            refreshTextItem(holder, message, position);
            break;

        case 1814:
            TZLog.d("MessageChatListAdapter", "MSG_TYPE_SYSTEM_ASSISTANT_ADVANCED");
            showBossPushAdvance(holder, message, position);
            break;
        case 1813:
            showBossPushCoupon(holder, message, position);
            break;
        case 2:
        case 17:
        case 91:
            // Image, video and location rows centre the bubble content before binding; other types
            // leave the gravity unchanged.
            holder.contentLayout2.setGravity(Gravity.CENTER_HORIZONTAL);
            bindImageLoadingView(holder, message, position);
            break;
        case 6:
        case 19:
        case 92:
            holder.contentLayout2.setGravity(Gravity.CENTER_HORIZONTAL);
            TZLog.d("MessageChatListAdapter", "before setVideoUI");
            showVideoView(holder, message, position);
            break;
        case 9:
            showVoiceView(holder, message, position);
            // Every type 9 message must be a DtVoiceMessage, or this cast throws.
            checkPlayVoiceMessage((DtVoiceMessage) message, v, position);
            break;
        case 3:
        case 18:
        case 93:
            holder.contentLayout2.setGravity(Gravity.CENTER_HORIZONTAL);
            TZLog.d("MessageChatListAdapter", "before setLocationUI");
            bindLocationMessage(holder, message, position);
            break;
        case 5:
        case 94:
            setContactUI(holder, message, position);
            break;
        case 14:
            bindGiftMessage(holder, message, position);
            break;
        case 263:
            bindRemindPromotion(holder, message, position);
            break;
        case 592:
            bindSendMoneyPromotions(holder, message, position);
            break;
        case 298:
            bindCancelWarning(holder, message);
            break;
        case 336:
            setSmsVoiceUI(holder, message, position);
            break;
        case 1811:
            refreshTextItem(holder, message, position);
            break;
        case 10001:
            setSecretaryWelcomeUI(holder, message, position);
            break;
        case 1048613:
            bindAutoReplyMessage(holder, message, position);
            break;
        case 1048614:
            bindAutoReplyDuringCallMessage(holder, message, position);
            break;
        default:
            break;
        }
    }

    public void bindVoicemail(View convertView, DTMessage message, ViewHolder holder, int position) {
        if (convertView != null && message != null) {
            // Only received voicemails are bound here; a sent message leaves the row as it is.
            if (message.isSentMsg(AppInfo.getInstance().getUserId(), AppInfo.getInstance().getAccountId())) {
                return;
            }
            // Any exception inside this block is swallowed, leaving the row partly bound. That
            // includes the cast below when the message is not a DtSmsVoicemailMessage.
            try {
                // This branch reads the holder from the view tag and looks up only some views. The
                // tagged holder must already carry progressLayout, progressBar and contentLayout2.
                if (holder == null) {
                    holder = (ViewHolder) convertView.getTag();
                    holder.contentLayout = (LinearLayout) convertView.findViewById(ViewIds.chatting_content_layout);
                    holder.progressLayout.setVisibility(View.GONE);
                    holder.progressBar.setVisibility(View.GONE);
                    holder.callIcon = (ImageView) convertView.findViewById(ViewIds.chatting_voice);
                    holder.offlineTimeTitle = (TextView) convertView.findViewById(ViewIds.offline_time_title);
                    holder.offlineTimeText = (TextView) convertView.findViewById(ViewIds.offline_time_text);
                }
                if (holder.offlineTimeTitle != null) {
                    holder.offlineTimeTitle.setVisibility(View.GONE);
                }
                if (holder.offlineTimeText != null) {
                    holder.offlineTimeText.setVisibility(View.GONE);
                }
                if (holder.callIcon != null) {
                    holder.callIcon.setImageResource(Drawables.icon_chat_voicemail_call);
                    // The call-back icon is shown only when chatType is 0, but its image and
                    // listener are set in every case.
                    if (chatType == 0) {
                        holder.callIcon.setVisibility(View.VISIBLE);
                    } else {
                        holder.callIcon.setVisibility(View.GONE);
                    }
                    // The listener captures this message, so each bind replaces the listener left
                    // by a recycled row.
                    holder.callIcon.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            ContactListItemModel contact = ContactDataMgr.getInstance().findContactByUserId(message.getSenderId());
                            AnalyticsLogger.getInstance().sendEvent("pstn_call", "pstn_call_entrance_msg_list_long_click", null, 0L);
                            // 回拨前先停止正在播放的语音留言
                            if (VoicemailPlayMgr.getInstance().isPlaying()) {
                                VoicemailPlayMgr.getInstance().stop();
                                VoicemailPlayMgr.getInstance().release();
                            }
                            PreCallTestMgr.startPreCallTest(getActivity(MessageChatListAdapter.this), message.getSenderId(), contact);
                        }
                    });
                }
                centerLayout(holder.contentLayout);
                updateReadStatus(holder, message);
                ImageView voiceImage = (ImageView) convertView.findViewById(ViewIds.chat_voicemail_img);
                LinearLayout textLayout = (LinearLayout) convertView.findViewById(ViewIds.chat_voicemail_text_layout);
                TextView durationView = (TextView) convertView.findViewById(ViewIds.chat_voicemail_text);
                ProgressBar loadingBar = (ProgressBar) convertView.findViewById(ViewIds.chat_voicemail_progressBar);
                DtSmsVoicemailMessage voicemailMessage = (DtSmsVoicemailMessage) message;
                int msgState = voicemailMessage.getMsgState();
                // State 1 starts a download on every bind while the message stays in that state.
                // State 3 hides only the loading bar and leaves the text layout as it was. Any
                // other state changes neither view.
                if (msgState == 1) {
                    textLayout.setVisibility(View.GONE);
                    loadingBar.setVisibility(View.VISIBLE);
                    VoicemailMgr.getInstance().download(voicemailMessage);
                } else if (msgState == 2) {
                    textLayout.setVisibility(View.VISIBLE);
                    loadingBar.setVisibility(View.GONE);
                } else if (msgState == 3) {
                    loadingBar.setVisibility(View.GONE);
                    showVoicemailFailed(holder, message);
                }
                holder.contentLayout2.setClickable(true);
                holder.contentLayout2.setLongClickable(true);
                bindItemClickListener(holder.contentLayout2, message, position);
                VoiceMessageWaveState waveState = voicemailMessage.getWaveState();
                if (waveState != null) {
                    if (waveState == VoiceMessageWaveState.PLAY) {
                        activity.playVoiceAnimation(voiceImage, voicemailMessage.isSentMsg(AppInfo.getInstance().getUserId(), AppInfo.getInstance().getAccountId()));
                        setVoicemailWaveVisibility(holder, View.VISIBLE, message);
                    } else if (waveState == VoiceMessageWaveState.PAUSE) {
                        if (!voicemailMessage.isSentMsg(AppInfo.getInstance().getUserId(), AppInfo.getInstance().getAccountId())) {
                            voiceImage.setBackgroundResource(Drawables.icon_voice_play10);
                        }
                        setVoicemailWaveVisibility(holder, View.GONE, message);
                        // The offline time is shown only for a flagged message while nothing is
                        // selected (selectedPosition is -1).
                        if (voicemailMessage.getMsgFlag() != 0 && selectedPosition == -1) {
                            if (holder.offlineTimeTitle != null) {
                                holder.offlineTimeTitle.setVisibility(View.VISIBLE);
                            }
                            if (holder.offlineTimeText != null) {
                                holder.offlineTimeText.setVisibility(View.VISIBLE);
                                holder.offlineTimeText.setText(TimeUtils.formatTime(voicemailMessage.getMsgTime()));
                            }
                        }
                    } else if (waveState == VoiceMessageWaveState.STOP) {
                        // Only received voicemails get a background here: play10 when unread,
                        // play9 when read. Sent ones keep the background they already have.
                        if (voicemailMessage.getIsRead() == 0) {
                            if (!voicemailMessage.isSentMsg(AppInfo.getInstance().getUserId(), AppInfo.getInstance().getAccountId())) {
                                voiceImage.setBackgroundResource(Drawables.icon_voice_play10);
                            }
                        } else if (!voicemailMessage.isSentMsg(AppInfo.getInstance().getUserId(), AppInfo.getInstance().getAccountId())) {
                            voiceImage.setBackgroundResource(Drawables.icon_voice_play9);
                        }
                        setVoicemailWaveVisibility(holder, View.GONE, message);
                        if (voicemailMessage.getMsgFlag() != 0 && selectedPosition == -1) {
                            if (holder.offlineTimeTitle != null) {
                                holder.offlineTimeTitle.setVisibility(View.VISIBLE);
                            }
                            if (holder.offlineTimeText != null) {
                                holder.offlineTimeText.setVisibility(View.VISIBLE);
                                holder.offlineTimeText.setText(TimeUtils.formatTime(voicemailMessage.getMsgTime()));
                            }
                        }
                    }
                    if (waveState == VoiceMessageWaveState.STOP) {
                        durationView.setText(VoicemailUtil.formatDuration(voicemailMessage.getDuration()));
                    } else {
                        // While playing or paused, the label shows the time left. For example, a
                        // duration of 30 with progress 12 shows 18. STOP shows the full duration.
                        durationView.setText(VoicemailUtil.formatDuration(voicemailMessage.getDuration() - voicemailMessage.getProgress()));
                    }
                }
                // This runs even when waveState is null, so it must accept a null state.
                updateVoicemailState(msgState, waveState, holder, position);
                TZLog.i("MessageChatListAdapter", "voicemail call session id: " + voicemailMessage.getCallSessionId());
            } catch (Exception e) {
                // 绑定失败时忽略，保持界面现状
            }
        }
    }

    public final void setBubbleBackground(ViewHolder holder, DTMessage message, int position) {
        // Types 10001 and 1813 get a white bubble with separate sent and received variants. Type
        // 1814 gets an ellipse with zero padding. Types 1048613 and 1048614 get the plain white
        // bubble whichever way they were sent. All other types alternate blue and orange.
        if (message.getMsgType() != 10001 && message.getMsgType() != 1813) {
            if (message.getMsgType() == 1814) {
                holder.contentLayout2.setBackgroundResource(Drawables.ellipse_bg_white_strok);
                holder.contentLayout2.setPadding(0, 0, 0, 0);
            } else if (message.getMsgType() != 1048613 && message.getMsgType() != 1048614) {
                // 首条为欢迎消息时不计入交替配色
                if ((messages.size() > 0 && messages.get(0).getMsgType() == 10001 ? position - 1 : position) % 2 == 0) {
                    if (message.isSentMsg(AppInfo.getInstance().getUserId(), AppInfo.getInstance().getAccountId())) {
                        holder.contentLayout2.setBackgroundResource(Drawables.ele_pop_blue_secretary1);
                    } else {
                        holder.contentLayout2.setBackgroundResource(Drawables.ele_pop_blue_secretary);
                    }
                } else if (message.isSentMsg(AppInfo.getInstance().getUserId(), AppInfo.getInstance().getAccountId())) {
                    holder.contentLayout2.setBackgroundResource(Drawables.ele_pop_orange_secretary1);
                } else {
                    holder.contentLayout2.setBackgroundResource(Drawables.ele_pop_orange_secretary);
                }
            } else {
                holder.contentLayout2.setBackgroundResource(Drawables.ele_pop_white_secretary);
            }
        } else if (message.isSentMsg(AppInfo.getInstance().getUserId(), AppInfo.getInstance().getAccountId())) {
            holder.contentLayout2.setBackgroundResource(Drawables.ele_pop_white_secretary1);
        } else {
            holder.contentLayout2.setBackgroundResource(Drawables.ele_pop_white_secretary);
        }
    }

    /**
     * selectedIds starts null, so this and clearSelected throw until a set is assigned. The boxed
     * Integer makes this a removal by value.
     */
    public void removeSelectedId(Integer id) {
        selectedIds.remove(id);
    }

    public final void setMessageIcon(ViewHolder holder, DTMessage item) {
        // Every type is laid out horizontally. Listed types show their icon and every other type
        // hides it.
        holder.contentLayout2.setOrientation(LinearLayout.HORIZONTAL);
        int msgType = item.getMsgType();
        switch (msgType) {
        case 14:
            holder.messageIcon.setImageResource(Drawables.icon_chat_gift);
            showMessageIcon(holder, true);
            break;
        case 315:
        case 531:
        case 540:
        case 595:
        case 596:
        case 597:
            holder.messageIcon.setImageResource(Drawables.icon_chat_get);
            showMessageIcon(holder, true);
            break;
        case 532:
        case 2001:
        case 2301:
        case 2302:
        case 2303:
        case 5400:
        case 10003:
        case 10004:
        case 10007:
            holder.messageIcon.setImageResource(Drawables.icon_chat_credits);
            showMessageIcon(holder, true);
            break;
        case 535:
        case 5000:
        case 5001:
        case 5100:
        case 5101:
        case 5102:
        case 5103:
        case 5104:
        case 5105:
        case 5106:
        case 5201:
        case 5203:
        case 5300:
        case 5301:
        case 5302:
        case 10006:
        case 10025:
            holder.messageIcon.setImageResource(Drawables.icon_chat_dingtonenumber);
            showMessageIcon(holder, true);
            break;
        case 10021:
        case 10022:
        case 10023:
        case 10024:
        case 10026:
        case 1048578:
        case 1048579:
        case 1048582:
        case 1048585:
        case 1048609:
        case 1048610:
        case 1048627:
        case 1048630:
            holder.messageIcon.setImageResource(Drawables.icon_chat_deducted);
            showMessageIcon(holder, true);
            break;
        case 534:
        case 2304:
        case 10027:
        case 1048580:
        case 1048581:
        case 1048583:
        case 1048584:
        case 1048631:
        case 1048632:
        case 1048633:
        case 1048634:
            holder.messageIcon.setImageResource(Drawables.icon_chat_warning);
            showMessageIcon(holder, true);
            break;
        default:
            showMessageIcon(holder, false);
            break;
        }
        LinearLayout footer = holder.footerLayout;
        if (footer != null) {
            footer.setVisibility(View.GONE);
        }
        // This lets links in the body text respond to taps.
        holder.bodyText.setMovementMethod(LinkMovementMethod.getInstance());
        holder.statusImage.setVisibility(View.GONE);
    }

    /**
     * Removes message types 1048608 and 1048626 from the given list in place. A null or empty list
     * is left untouched. Matches are gathered first because removing while iterating the list
     * would throw.
     */
    public void removeSystemMessages(ArrayList<DTMessage> msg) {
        if (msg == null || msg.isEmpty()) {
            return;
        }
        ArrayList<DTMessage> removeList = new ArrayList<DTMessage>();
        for (DTMessage m : msg) {
            if (m.getMsgType() != 1048608 && m.getMsgType() != 1048626) {
                continue;
            }
            removeList.add(m);
        }
        if (removeList.size() != 0) {
            msg.removeAll(removeList);
        }
    }

    public void clearSelected() {
        selectedIds.clear();
    }

    /**
     * Removes by index and throws when position is outside messages.
     */
    public void removeMessageAt(int position) {
        messages.remove(position);
    }

}
