package app.ui.adapter;

import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.text.SpannableString;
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

import app.R;
import app.core.AppInfo;
import app.core.ChatManager;
import app.core.DownloaderMgr;
import app.core.MessageContentUtil;
import app.core.SharingMessageManager;
import app.core.UploaderManager;
import app.group.S3GroupMessageManager;
import app.call.CallManager;
import app.imagecache.BitmapCache;
import app.sms.recorder.SmsVoicePlayManager;
import app.talk.TalkManager;
import app.talk.TalkSession;
import app.util.AppStorage;
import app.util.CallConfig;
import app.util.ChatImageSizes;
import app.util.DrawableUtil;
import app.util.DurationFormatter;
import app.util.EmojiUtils;
import app.util.KeyboardUtil;
import app.util.MessageTools;
import app.util.TimeUtils;
import app.util.UrlUtils;
import app.util.WakeLockHelper;
import i.a.a.a.linkpreview.LinkPreviewInfo;
import i.a.a.a.linkpreview.LinkPreviewManager;
import i.a.a.a.linkpreview.PendingItem;
import i.a.a.a.linkpreview.PendingItemCache;
import i.a.a.a.sms.SmsMessageRouter;
import java.util.ArrayList;
import java.util.Date;
import java.util.Set;

import me.elrania.app.im.activity.DTActivity;
import me.elrania.app.im.activity.MessageChatActivity;
import me.elrania.app.im.activity.MoreMyAccountActivity;
import me.elrania.app.im.activity.TalkMainActivity;
import me.elrania.app.im.call.DTCall;
import me.elrania.app.im.datatype.message.DTSmsMmsMessage;
import me.elrania.app.im.manager.DTApplication;
import me.elrania.app.im.ptt.VoiceMessageAudioRouteSetting;
import me.elrania.app.im.secretary.UtilSecretary;
import me.syvovik.app.im.datatype.enums.VoiceMessageWaveState;
import me.syvovik.app.im.datatype.message.DTMessage;
import me.syvovik.app.im.datatype.message.DtSharingContentMessage;
import me.syvovik.app.im.log.TZLog;

/**
 * Binds chat message rows. Each refresh method may be handed a null holder and then rebuilds the
 * views it needs from the row's tag, so they all assume the tag holds a ViewHolder.
 */
public class MessageChatListAdapter extends BaseAdapter {
    public boolean hasSelection;

    /**
     * Stays null until selection mode supplies the set of selected ids.
     */
    public Set<Integer> selectedIds = null;

    public ArrayList<DTMessage> messages = new ArrayList<DTMessage>();

    public int pageCount = 0;

    /**
     * Created without a Looper argument, so it posts to the thread that constructs the adapter.
     */
    public Handler handler = new Handler();

    public WakeLockHelper audioPlayer = null;

    public com.nostra13.universalimageloader.core.DisplayImageOptions displayOptions;

    public MessageChatActivity activity;

    public Resources resources;

    public int chatType;

    /**
     * Fields are filled lazily with findViewById inside the refresh methods. A field only a few
     * methods set may still be null when another method reads it.
     */
    public class ViewHolder {
        public ImageView avatarImage;
        public View divider;
        public TextView titleText;
        public TextView subtitleText;
        public TextView bodyText;
        public ViewGroup contentContainer;
        public LinearLayout mediaLayout;
        public TextView nameText;
        public ImageView bossPushImage;
        public TextView nameText2;
        public LinearLayout rootLayout;
        public int viewType;
        public LinearLayout bubbleLayout;
        public ImageView statusImage;
        public TextView dateText;
        public TextView contentText;
        public LinearLayout contentLayout2;
        public RadioButton selectRadio;
        public ImageView avatarImage2;
        public LinearLayout bossPushContainer;
        public TextView timeText;
        public TextView durationText;
        public TextView userNameText;
        public ImageView failIcon;
        public LinearLayout progressLayout;
        public ProgressBar progressBar;
        public LinearLayout actionLayout;
        public ToggleButton toggleButton;
        public ImageView voiceIcon;
        public TextView readTimeText;
        public Button actionButton;
        public ImageView fileIcon;
        public ImageView callIcon;
        public LinearLayout footerLayout;
        public TextView distanceText;
        public View divider2;

        public ViewHolder() {}
    }

    /**
     * A null view leaves the row untouched. Any exception thrown while binding is caught here, so
     * the row can end up only partly updated.
     */
    public void refreshLocationItem(View view, DTMessage message, ViewHolder holder, int position) {
        if (view == null) {
            return;
        }
        TZLog.d("MessageChatListAdapter", "refreshLocationUIItem...msgType:" + message.getMsgType() + " msgState:" + message.getMsgState());
        try {
            boolean isSentMsg = true;
            // A null holder means the row is re-fetched from its tag, and the progress views are
            // reset before state-specific visibility is applied.
            if (holder == null) {
                holder = (ViewHolder) view.getTag();
                holder.contentLayout2 = (LinearLayout) view.findViewById(R.id.chatting_content_layout);
                holder.progressLayout.setVisibility(View.GONE);
                holder.progressBar.setVisibility(View.GONE);
            }
            centerLayout(holder.contentLayout2);
            isSentMsg = message.isSentMsg(AppInfo.getInstance().getUserNumber(), AppInfo.getInstance().getAccessTokenValue());
            if (!isSentMsg && message.isGroupChat()) {
                holder.userNameText = (TextView) view.findViewById(R.id.chatting_user_tv);
                bindNameClickListener(holder.userNameText, message);
            }

            if (!AppStorage.isAvailable()) {
                holder.progressBar.setVisibility(View.GONE);
                markRadioForMode(holder);
            } else {
                LinearLayout imageLayout = (LinearLayout) view.findViewById(R.id.chat_map_image);
                // The 5.0F corner radius is in dp and is converted to pixels with the screen
                // density, so a density of 2.0 gives a 10 px radius on the map placeholder.
                Bitmap scaledBitmap = ((BitmapDrawable) (resources.getDrawable(R.drawable.img_map))).getBitmap();
                float scale = resources.getDisplayMetrics().density;
                Bitmap scale_img = DrawableUtil.toRoundedBitmap(scaledBitmap, scale * 5.0F);
                DrawableUtil.setBackground(imageLayout, new BitmapDrawable(resources, scale_img));
                // Precondition: a message reaching this branch must be a DtSharingContentMessage,
                // or the cast fails and is swallowed by the catch.
                final DtSharingContentMessage content = (DtSharingContentMessage) message;
                Bitmap scaledBitmap1 = null;
                if (content.getMsgType() == 93) {
                    TZLog.d("MessageChatListAdapter", "refreshLocationUIItem smallClipName:" + content.getSmallClipName());
                    if (content.getSmallClipName() != null && !"".equals(content.getSmallClipName())) {
                        String key = KeyboardUtil.getConversationFolder(content.getConversationUserId()) +
                                content.getSmallClipName();
                        scaledBitmap1 = BitmapCache.getInstance().loadBitmap(key,
                                ChatImageSizes.thumbnailSize,
                                ChatImageSizes.thumbnailSize, true);
                    }
                } else {
                    if (content.getSmallClipName() != null && !"".equals(content.getSmallClipName())) {
                    String key = KeyboardUtil.getConversationFolder(content.getConversationUserId()) +
                            content.getSmallClipName();
                    scaledBitmap1 = BitmapCache.getInstance().loadBitmap(key,
                            ChatImageSizes.thumbnailSize,
                            ChatImageSizes.thumbnailSize, true);
                    }
                }
                // The image box takes the thumbnail's pixel size only when a thumbnail was loaded.
                // Otherwise the current layout params stay in place.
                if (scaledBitmap1 != null) {
                    imageLayout.setLayoutParams(new LinearLayout.LayoutParams(scaledBitmap1.getWidth(), scaledBitmap1.getHeight()));
                }
                String key = ChatManager.messageKey(content);
                int msgState = content.getMsgState();
                // This runs on every bind, so each state branch must be safe to repeat. The
                // hasUploader, uploaders-map and isDownloading checks keep a redraw from starting
                // a second transfer for the same message.
                switch (msgState) {
                    // State 1 starts the send from here. Type 18 goes through the SMS router
                    // unless already downloaded, and type 93 goes to the group or sharing manager
                    // depending on conversation type.
                    case 1:
                        if (content.getMsgType() == 18) {
                            if (!SmsMessageRouter.routeIsDownloaded((DTSmsMmsMessage) content)) {
                                SmsMessageRouter.routeSendMessage((DTSmsMmsMessage) content);
                            }
                        } else  if (93 == content.getMsgType()) {
                            if (content.getConversationType() == 7) {
                                S3GroupMessageManager.getInstance().sendMessage2(content);
                            } else if (SharingMessageManager.getInstance().hasUploader(content)) {
                                // already being sent
                            } else {
                                SharingMessageManager.getInstance().sendMessage3(content);
                            }
                        } else {
                            if (UploaderManager.uploaders.get(key) == null) {
                                UploaderManager.getInstance().startUpload(content);
                            }
                        }
                        holder.progressBar.setVisibility(View.VISIBLE);
                        break;
                    case 2:
                    case 3:
                    case 5:
                    case 9:
                    case 10:
                        holder.bubbleLayout.setClickable(true);
                        holder.progressBar.setVisibility(View.GONE);
                        bindCancelWarning(holder, message);
                        break;
                    case 4:
                        holder.bubbleLayout.setClickable(true);
                        holder.progressBar.setVisibility(View.VISIBLE);
                        break;
                    case 7:
                    case 11:
                        holder.bubbleLayout.setClickable(true);
                        holder.bubbleLayout.setLongClickable(true);
                        holder.progressBar.setVisibility(View.GONE);
                        break;
                    // State 8 starts the incoming transfer and disables click and long click on
                    // the bubble while it is in progress.
                    case 8:
                        if (18 == content.getMsgType()) {
                            SmsMessageRouter.routeStartUpload((DTSmsMmsMessage) content);
                        } else  if (93 == content.getMsgType()) {
                            SharingMessageManager.getInstance().downloadContent(content);
                        } else {
                            if (!DownloaderMgr.getInstance().isDownloading(content)) {
                                DownloaderMgr.getInstance().startDownload(content);
                            }
                        }
                        holder.progressBar.setVisibility(View.VISIBLE);
                        holder.bubbleLayout.setClickable(false);
                        holder.bubbleLayout.setLongClickable(false);
                        break;
                    default:
                        break;
                }
                // Listeners are rebound after the state switch because the switch may have changed
                // the bubble's clickable flags.
                rebindContentClickListener(holder.bubbleLayout, message,position);
                if (scaledBitmap1 != null) {
                    DrawableUtil.setBackground(imageLayout, new BitmapDrawable(scaledBitmap1));
                } else {
                    TZLog.i("MessageChatListAdapter", "Location...bitmap == null");
                }

                markSelectedForMode(msgState, holder);
                bindNothing(content, holder);
            }

        } catch (Exception e) {
        }
    }

    /**
     * Callers pass 0 or 8 as the position argument, matching View.VISIBLE and View.GONE. 0 shows
     * the speaker toggle and enables the audio player, and any other value hides the toggle and
     * disables the player.
     */
    public void refreshSpeakerState(ViewHolder holder, int position, DTMessage message) {
        if (holder == null) {
            return;
        }

        // The toggle is bound lazily the first time a speaker state is needed.
        if (holder.toggleButton == null) {
            bindToggleButton(holder, message);
        }

        if (position == 0 ) {
            holder.toggleButton.setVisibility(View.VISIBLE);
            // Voice message types follow the stored audio route, and type 263 follows the speaker
            // flag of the active call for this conversation. Other types keep the toggle's current
            // checked state.
            switch (message.getMsgType()) {
                case 9:
                case 592:
                case 336:
                    VoiceMessageAudioRouteSetting.VoiceMessageAudioRoute route = VoiceMessageAudioRouteSetting.getInstance().getAudioRoute();
                    // A route other than SPEAKER or EARPHONE leaves the checked state as it was.
                    if (route == VoiceMessageAudioRouteSetting.VoiceMessageAudioRoute.SPEAKER)
                        holder.toggleButton.setChecked(true);
                    else if (route == VoiceMessageAudioRouteSetting.VoiceMessageAudioRoute.EARPHONE)
                        holder.toggleButton.setChecked(false);
                    break;
                case 263:
                    DTCall call = CallManager.getInstance().findCallByUserId(message.getConversationUserId());
                    if (call != null && call.isSpeakerOpen()) {
                        holder.toggleButton.setChecked(true);
                    } else {
                        holder.toggleButton.setChecked(false);
                    }
                    break;
            }

            toggleAudioPlayer(true);
        } else {
            holder.toggleButton.setVisibility(View.GONE);
            toggleAudioPlayer(false);
        }
    }

    public void refreshVoiceItem(View view, DTMessage message, ViewHolder holder, int position) {
        if (view == null) {
            return;
        }
        // The rebuild looks up the voice icon for received messages and the read-time text for
        // sent ones, because each layout carries only one of them.
        if (holder == null) {
            holder = (ViewHolder) view.getTag();
            holder.contentLayout2 = (LinearLayout) view.findViewById(R.id.chatting_content_layout);
            holder.progressLayout.setVisibility(View.GONE);
            holder.progressBar.setVisibility(View.GONE);
            if (!message.isSentMsg(AppInfo.getInstance().getUserNumber(), AppInfo.getInstance().getAccessTokenValue())) {
                holder.voiceIcon = (ImageView) view.findViewById(R.id.chatting_voice);
            } else {
                holder.readTimeText = (TextView) view.findViewById(R.id.read_time_text);
            }
            if (!message.isSentMsg(AppInfo.getInstance().getUserNumber(), AppInfo.getInstance().getAccessTokenValue())
                    && message.isGroupChat()) {
                holder.userNameText = (TextView) view.findViewById(R.id.chatting_user_tv);
            }
        }
        if (!message.isSentMsg(AppInfo.getInstance().getUserNumber(), AppInfo.getInstance().getAccessTokenValue())
                && message.isGroupChat()) {
            bindNameClickListener(holder.userNameText, message);
        }
        // On received voice rows the voice icon is always hidden here.
        if (!message.isSentMsg(AppInfo.getInstance().getUserNumber(), AppInfo.getInstance().getAccessTokenValue())) {
            if (holder.voiceIcon != null) {
                holder.voiceIcon.setVisibility(View.GONE);
            }
        }
        centerLayout(holder.contentLayout2);
        updateReadStatus(holder, message);
        TextView voiceText = (TextView) view.findViewById(R.id.chat_voice_text);
        ImageView voiceRed = (ImageView) view.findViewById(R.id.chat_voice_red);
        ProgressBar mediaProgressBar = (ProgressBar) view.findViewById(R.id.chat_voice_progressBar);
        ImageView voiceImg = (ImageView) view.findViewById(R.id.chat_voice_img);
        voiceText.setVisibility(View.VISIBLE);
        voiceRed.setVisibility(View.GONE);
        mediaProgressBar.setVisibility(View.GONE);
        // Precondition: voice rows must hold a DTSmsMmsMessage. There is no catch here, so another
        // type throws.
        final DTSmsMmsMessage msg = (DTSmsMmsMessage) message;
        VoiceMessageWaveState msgWaveState = msg.getWaveState();
        // A null wave state falls back to the voice player's live state. A row rebuilt while its
        // clip is playing then still animates instead of showing as stopped.
        if (msgWaveState == null){
            boolean isPlaying = SmsVoicePlayManager.getInstance().isPlayingMessage(msg.getMsgId(), msg.getSenderId());
            if (isPlaying){
                msgWaveState = VoiceMessageWaveState.PLAY;
            } else {
                msgWaveState = VoiceMessageWaveState.STOP;
            }
        }

        // After the fallback above this is always non-null. PLAY shows the speaker toggle, and
        // PAUSE and STOP hide it.
        if (msgWaveState != null) {
            TZLog.d("MessageChatListAdapter", "msgWaveState != null");
            if (msgWaveState == VoiceMessageWaveState.PLAY) {
                activity.playVoiceAnimation(voiceImg, message.isSentMsg(AppInfo.getInstance().getUserNumber(), AppInfo.getInstance().getAccessTokenValue()));
                refreshSpeakerState(holder, 0, message);
            } else if (msgWaveState == VoiceMessageWaveState.PAUSE) {
                if (message.isSentMsg(AppInfo.getInstance().getUserNumber(), AppInfo.getInstance().getAccessTokenValue())) {
                    voiceImg.setBackgroundResource(R.drawable.icon_voice_play7);
                } else {
                    voiceImg.setBackgroundResource(R.drawable.icon_voice_play11);
                }
                refreshSpeakerState(holder, 8, message);
            } else if (msgWaveState == VoiceMessageWaveState.STOP) {
                // An isRead value of 0 selects the unread icons. Sent and received rows use
                // different drawables in each case.
                if (msg.getIsRead() == 0) {
                    if (message.isSentMsg(AppInfo.getInstance().getUserNumber(), AppInfo.getInstance().getAccessTokenValue())) {
                        voiceImg.setBackgroundResource(R.drawable.icon_voice_play2);
                    } else {
                        voiceImg.setBackgroundResource(R.drawable.icon_voice_play10);
                    }
                } else {
                    if (message.isSentMsg(AppInfo.getInstance().getUserNumber(), AppInfo.getInstance().getAccessTokenValue())) {
                        voiceImg.setBackgroundResource(R.drawable.icon_voice_play8);
                    } else {
                        voiceImg.setBackgroundResource(R.drawable.icon_voice_play9);
                    }
                }
                refreshSpeakerState(holder, 8, message);
            }
            if (msgWaveState == VoiceMessageWaveState.STOP) {
                // Duration is in seconds and is converted to milliseconds for formatting, so 7
                // becomes 7000. A zero or negative duration is shown as 1 second rather than 0.
                int duration = msg.getDurationTime() <= 0 ? 1 : msg.getDurationTime();
                voiceText.setText(DurationFormatter.format(duration * 1000));
            } else {
                voiceText.setText(DurationFormatter.format(msg.getRemainPlayingTime() * 1000));
            }
        }
        int msgState = message.getMsgState();
        switch (msgState) {
            case 1:
            case 4:
                holder.progressBar.setVisibility(View.VISIBLE);
                holder.progressLayout.setVisibility(View.GONE);
                holder.bubbleLayout.setClickable(true);
                break;
            case 7:
                holder.progressBar.setVisibility(View.GONE);
                holder.progressLayout.setVisibility(View.GONE);
                holder.bubbleLayout.setClickable(true);
                holder.bubbleLayout.setLongClickable(true);
                break;
            case 2:
            case 3:
            case 5:
            case 10:
                holder.progressBar.setVisibility(View.GONE);
                bindCancelWarning(holder, message);
                holder.bubbleLayout.setClickable(true);
                holder.bubbleLayout.setLongClickable(true);
                break;
            case 8:
                // In state 8 only type 336 starts an upload through the router. Other voice types
                // only show progress with the bubble disabled.
                if (336 == msg.getMsgType()) {
                    SmsMessageRouter.routeStartUpload(msg);
                }
                holder.progressBar.setVisibility(View.VISIBLE);
                holder.progressLayout.setVisibility(View.GONE);
                holder.bubbleLayout.setClickable(false);
                holder.bubbleLayout.setLongClickable(false);
                break;
            case 11:
                holder.progressBar.setVisibility(View.GONE);
                holder.progressLayout.setVisibility(View.GONE);
                holder.bubbleLayout.setClickable(true);
                holder.bubbleLayout.setLongClickable(true);
                break;
            default:
                TZLog.d("MessageChatListAdapter", "unknow smsvoice msg_state:" + msgState);
                break;
        }

        TZLog.d("MessageChatListAdapter", "voicemsg durationtime:" + msg.getDurationTime() + " filepath:" + msg.getVoicePath());
        // Width is set from the raw duration, which is before the 1-second floor applied to the
        // label.
        setVoiceWidthByDuration(msg.getDurationTime(), holder.contentLayout2);
        updateVoiceWaveState(msgWaveState, holder, position);
        markSelectedForMode(msgState, holder);
        rebindContentClickListener(holder.bubbleLayout, message, position);
    }

    /**
     * The sender id must parse as a long, or Long.parseLong throws NumberFormatException. The
     * voice icon is reused as the join button, so it must already be bound.
     */
    public final void refreshInviteItem(ViewHolder holder, final DTMessage message) {
        holder.contentText.setVisibility(View.VISIBLE);
        holder.contentLayout2.setVisibility(View.GONE);
        holder.contentText.setTextSize(ChatManager.textSize / CallConfig.ratio);
        String inviteNotification = activity.getString(R.string.talk_invitaion_notification,
                MessageTools.getNameForUserId(Long.parseLong(message.getSenderId())));
        holder.contentText.setText(inviteNotification);
        holder.voiceIcon.setVisibility(View.VISIBLE);
        holder.voiceIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                TalkSession session = TalkManager.getInstance().getTalkByConversationId(message.getConversationId());
                // With no live talk session for the conversation the click does nothing. Otherwise
                // the talk screen opens and this chat activity finishes.
                if (session != null) {
                    Intent intent = new Intent(getActivity(MessageChatListAdapter.this), TalkMainActivity.class);
                    intent.putExtra("extra_join_talk_id", session.getSessionId());
                    getActivity(MessageChatListAdapter.this).startActivity(intent);
                    getActivity(MessageChatListAdapter.this).finish();
                }
            }
        });
        
   }

   public void refreshSecretaryWelcomeItem(View view, DTMessage message, ViewHolder holder, int position) {
       if (view == null) {
            return;
        }
       // Exceptions while binding the welcome row are logged and the row is left as far as it got.
       try {
            if (holder == null) {
                holder = (ViewHolder) view.getTag();
                holder.contentLayout2 = (LinearLayout) view.findViewById(R.id.chatting_content_layout);
                holder.progressLayout.setVisibility(View.GONE);
                holder.progressBar.setVisibility(View.GONE);
            }
            centerLayout(holder.contentLayout2);

            TextView welcomText = (TextView) view.findViewById(R.id.msg_secretary_welcome_text);
            welcomText.setTextSize(ChatManager.textSize / CallConfig.ratio);

            setMessageIcon(holder, message);
            setBubbleBackground(holder, message, position);

            holder.progressBar.setVisibility(View.GONE);
            holder.progressLayout.setVisibility(View.GONE);
       } catch (Exception e) {
            TZLog.e("MessageChatListAdapter", "refreshSecretaryWelcomeActivationUIItem...Exception...");
       }
    }

   public void refreshTextItem(ViewHolder holder, final DTMessage message, final int position) {
        String msgText = (String) MessageContentUtil.getContent(message);
        // When the message has no text content, none of the row's views are changed.
        if (msgText != null) {
            holder.contentText.setVisibility(View.VISIBLE);
            holder.contentLayout2.setVisibility(View.GONE);
            holder.contentText.setTextSize(ChatManager.textSize/CallConfig.ratio);

            if (UtilSecretary.isSecretaryMsg(message)) {
                setMessageIcon(holder, message);
                setBubbleBackground(holder, message, position);
                Object content = UtilSecretary.getConversationContent(message);

                // Only an exact SpannableString keeps its spans. Any other content is set as a
                // String and then linkified.
                if (content.getClass().equals(SpannableString.class)) {
                    TZLog.d("MessageChatListAdapter", "SpannableString link text"+ content.toString());
                    holder.contentText.setText((SpannableString)content);
                } else {
                    TZLog.d("MessageChatListAdapter", "normal text");
                    holder.contentText.setText((String)content);
                    linkifyText(holder.contentText, message);
                }
                
                holder.contentText.setTextColor(activity.getResources().getColor(R.color.black));
                
                // Type 1048599 makes the bubble open the account screen, launched from the
                // application's current activity rather than this adapter's activity.
                if (message.getMsgType() == 1048599) {
                    holder.bubbleLayout.setClickable(true);
                    holder.bubbleLayout.setOnClickListener(new View.OnClickListener() {
                        
                        @Override
                        public void onClick(View view) {
                            DTActivity dtActivity = DTApplication.getInstance().getDtActivity();
                            Intent intent = new Intent(dtActivity, MoreMyAccountActivity.class);
                            dtActivity.startActivity(intent);
                        }
                    });
                }
            } else if (message.getMsgType() == 2513) {
                Object object = UtilSecretary.getConversationContent(message);
                if (object.getClass().equals(SpannableString.class)) {
                    SpannableString spannableStringValue = (SpannableString)object;
                    holder.contentText.setText(spannableStringValue);
                    if (holder.bossPushContainer != null) {
                        holder.bossPushContainer.setVisibility(View.GONE);
                    }
                    holder.avatarImage2.setVisibility(View.GONE);
                    holder.statusImage.setVisibility(View.GONE);
                }

            } else {
                // Emoji conversion may return null, and the plain text is used in that case.
                setStatusIconVisible(holder, false);
                SpannableString spannString = EmojiUtils.getEmojiText(activity, msgText);
                if (spannString == null) {
                    holder.contentText.setText(msgText);
                } else {
                    holder.contentText.setText(spannString);
                }
            }
            int msgState = message.getMsgState();
            // States not listed here leave the progress views as they were.
            switch (msgState) {
                case 4:
                    holder.progressBar.setVisibility(View.VISIBLE);
                    holder.progressLayout.setVisibility(View.GONE);
                    break;
                case 7:
                    holder.progressBar.setVisibility(View.GONE);
                    holder.progressLayout.setVisibility(View.GONE);
                    if (message.getMsgType() == 1) {
                        holder.bubbleLayout.setLongClickable(true);
                    }
                    break;
                case 5:
                case 10:
                    holder.progressBar.setVisibility(View.GONE);
                    bindCancelWarning(holder, message);
                    break;
                case 11:
                    holder.progressBar.setVisibility(View.GONE);
                    holder.progressLayout.setVisibility(View.GONE);
                    if (message.getMsgType() == 1) {
                        holder.bubbleLayout.setLongClickable(true);
                    }
                    break;
            }
            // Only type 1 gets a clickable bubble and link previews. In states 7 and 11 it is also
            // long-clickable.
            if (message.getMsgType() == 1) {
                holder.bubbleLayout.setClickable(true);
                if (UrlUtils.containsUrl(msgText)) {
                    // The URL is taken from a lowercased copy of the text, so the preview lookup
                    // always receives a lowercase URL.
                    String url = UrlUtils.extractUrl(msgText.toLowerCase());
                    LinkPreviewInfo item = LinkPreviewManager.getInstance().getPreview(url, message);
                    TZLog.i("MessageChatActivity", 
                            " click able senderId:" + message.getSenderId() + " msgId:" + message.getMsgId() + " item:" + item);
                    // A preview is shown and the click handler replaced only when the preview has
                    // a non-empty title.
                    if (item != null && item.title != null && !item.title.isEmpty()) {
                        showLinkPreview(holder, item);
                        holder.bubbleLayout.setOnClickListener(new View.OnClickListener() {

                            @Override
                            public void onClick(View v) {
                                getActivity(MessageChatListAdapter.this).checkImagePermissionThenShow(message, v, position);
                            }
                        });
                        TZLog.i("MessageChatActivity", 
                                " adapter getview senderId:" + message.getSenderId() + " msgId:" + message.getMsgId() + " position:" + position + " url:" + item.url);
                        // A preview is registered at most once per sender and message id pair, so
                        // repeated binds of the same row do not add duplicate pending items.
                        if (PendingItemCache.getInstance().getPendingItem(message.getSenderId(), message.getMsgId()) == null) {
                            PendingItem pendingItem = new PendingItem();
                            pendingItem.msgId = message.getMsgId();
                            pendingItem.senderId = message.getSenderId();
                            pendingItem.content = item.url;
                            pendingItem.key = item.key;
                            PendingItemCache.getInstance().putPendingItem(pendingItem);
                        }
                    }
                }
            }
            
            // The action area is hidden on every text row that has content.
            if (holder.actionLayout != null) {
                holder.actionLayout.setVisibility(View.GONE);
            }
        }
    }

    
    public void refreshItem(View view, DTMessage message, ViewHolder holder, int position) {
        if (null == view) {
            return;
        }
        // The rebuild fetches the content layout, text and progress bar, since both text binders
        // below read them.
        if (holder == null) {
            holder = (ViewHolder) view.getTag();
            holder.contentLayout2 = (LinearLayout) view.findViewById(R.id.chatting_content_layout);
            holder.contentText = (TextView) view.findViewById(R.id.chatting_content_tv);
            holder.progressBar = (ProgressBar) view.findViewById(R.id.chatting_progressBar);
        }
        // Type 14 uses its own binder, and every other type goes through the generic text binding.
        if (message.getMsgType() == 14) {
            bindTextMessage(holder, message, position);
        } else {
            refreshTextItem(holder, message, position);
        }
        rebindContentClickListener(holder.bubbleLayout, message, position);
    }

    /**
     * The header is decided by comparing with the previous message in the list, so position must
     * be a valid index into messages. A negative position changes nothing.
     */
    public void updateTimeHeader(ViewHolder holder, DTMessage message, int position) {
        Long time = message.getMsgTimestamp();
        Date date = TimeUtils.toDate(time);
        // The date header is hidden when the previous message is on the same day and close in
        // time. A different day always shows it.
        if (position > 0) {
            Long prevTime = messages.get(position - 1).getMsgTimestamp();
            boolean isSameDay = TimeUtils.isSameDay(prevTime, time);
            String timeInfo = TimeUtils.formatTime(date, isSameDay);
            if (isSameDay) {
                if (TimeUtils.isCloseInTime(prevTime, time)) {
                    holder.dateText.setVisibility(View.GONE);
                } else {
                    holder.dateText.setText(timeInfo);
                    holder.dateText.setVisibility(View.VISIBLE);
                }
                // The status image is hidden only on the same-day path and at position 0. A day
                // change leaves it as it was.
                holder.statusImage.setVisibility(View.GONE);
            } else {
                holder.dateText.setText(timeInfo);
                holder.dateText.setVisibility(View.VISIBLE);
            }

        } else if (position == 0) {
            holder.statusImage.setVisibility(View.GONE);
            String timeInfo = TimeUtils.formatTime(date, false);
            holder.dateText.setText(timeInfo);
            holder.dateText.setVisibility(View.VISIBLE);
        }
    }
}
