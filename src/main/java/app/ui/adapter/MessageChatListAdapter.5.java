package app.ui.adapter;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ToggleButton;

import app.analytics.AnalyticsLogger;
import app.core.AppInfo;
import app.core.BlockInboundSmsManager;
import app.core.ChatManager;
import app.core.DownloaderMgr;
import app.core.MessageUtil;
import app.core.SharingMessageManager;
import app.core.UploaderManager;
import dialog.action.ExtendGaldeRiaAction;
import app.group.S3GroupMessageManager;
import app.imagecache.BitmapCache;
import app.galderia.GaldeRiaNumberManager;
import app.ptt.PushToTalkManager;
import app.resources.DrawableRes;
import app.resources.IdRes;
import i.a.a.a.sms.SmsMessageRouter;
import app.transfer.MessageUploader;
import app.util.CallRatesUtil;
import app.util.ChatImageSizes;
import app.util.DrawableUtil;
import app.util.DurationFormatter;
import app.util.FileUtil;
import app.util.SdcardUtil;
import app.util.WakeLockHelper;

import java.io.File;
import java.util.ArrayList;
import java.util.Set;
import me.elrania.app.im.activity.MessageChatActivity;
import me.elrania.app.im.activity.SMSChargeTipActivity;
import me.elrania.app.im.datatype.message.DTSmsMmsMessage;
import me.elrania.app.im.datatype.GaldeRiaItemOfMine;
import me.syvovik.app.im.datatype.enums.VoiceMessageWaveState;
import me.syvovik.app.im.datatype.message.DTMessage;
import me.syvovik.app.im.datatype.message.DtSharingContentMessage;
import me.syvovik.app.im.datatype.message.DtVoiceMessage;
import me.syvovik.app.im.log.TZLog;
import org.json.JSONException;
import org.json.JSONObject;

// Adapter for the chat message list: binds video, tip-text and voice message rows.
public class MessageChatListAdapter extends BaseAdapter {

    private static final String TAG = "MessageChatListAdapter";
    public Set<Integer> selectedPositions = null;
    public ArrayList<DTMessage> messageList = new ArrayList<DTMessage>();
    public MessageChatActivity activity;
    public int currentPosition;
    public int mode = 0;
    public WakeLockHelper wakeLockHelper = null;

    /**
     * Row views are cached in the view's tag. Some fields are filled only by the refresh methods
     * that need them.
     */
    public class ViewHolder {

        public LinearLayout rootLayout;

        public int itemType;
        public LinearLayout bubbleLayout;

        public RadioButton selectRadio;

        public ToggleButton toggleButton;

        public TextView messageText;

        public LinearLayout contentLayout;

        public TextView nameText;

        public TextView userNameText;

        public ImageView voiceIcon;

        public LinearLayout checkLayout;

        public View dividerView;

        public View spaceView;

        public TextView timeText;

        public TextView dateText;

        public LinearLayout headerLayout;

        public LinearLayout actionLayout;

        public Button actionButton;

        public LinearLayout progressLayout;

        public TextView stateText;

        public TextView readTimeText;

        public ProgressBar progressBar;

        public TextView titleText;

        public TextView subtitleText;

        public ViewGroup containerGroup;

        public ImageView thumbnailImage;

        public TextView descriptionText;

        public ImageView iconImage;

        public ImageView statusImage;

        public ImageView badgeImage;

        public TextView labelText;

        public ImageView extraImage;

        public TextView hintText;

        public ImageView failedImage;

        public ImageView avatarImage;

        public LinearLayout footerLayout;

        public ViewHolder() {}
    }

    /**
     * Binds a video row from the message content, the cached thumbnail and the message state. For
     * some states this also starts an upload, a download or compression. Any exception stops the
     * bind silently.
     */
    public void refreshVideoItem(final View view, final DTMessage message, final ViewHolder viewHolder, final int position) {
        if (view == null) {
            TZLog.i(TAG, "refreshVideoUIItem..view == null");
            return;
        }
        TZLog.i(TAG, "refreshVideoUIItem...msgtype:" + message.getMsgType() + " msgState:" + message.getMsgState() + " msgContent:" + message.getContent());
        ViewHolder holder = viewHolder;
        // Without a holder passed in, the one cached in the view's tag is used, its content layout
        // is looked up again and any progress indicators are hidden.
        if (holder == null) {
            holder = (ViewHolder) view.getTag();
            holder.contentLayout = (LinearLayout) view.findViewById(IdRes.chatting_content_layout);
            holder.progressLayout.setVisibility(View.GONE);
            holder.progressBar.setVisibility(View.GONE);
        }
        centerLayout(holder.contentLayout);
        // Only received group-chat messages show a clickable sender name.
        if (!message.isSentMsg(AppInfo.getInstance().getUserNumber(), AppInfo.getInstance().getUserId())
                && message.isGroupChat()) {
            holder.userNameText = (TextView) view.findViewById(IdRes.chatting_user_tv);
            bindNameClickListener(holder.userNameText, message);
        }
        // These views are looked up on every bind, not cached in the holder. By default the play
        // icon is shown and the download icon hidden; state 12 swaps them.
        RelativeLayout rl_video_image = (RelativeLayout) view.findViewById(IdRes.chat_video_image);
        ImageView video_transparent = (ImageView) view.findViewById(IdRes.video_black_transparent);
        ImageView video_cancel = (ImageView) view.findViewById(IdRes.video_ing_cancelImg);
        final ImageView video_play_img = (ImageView) view.findViewById(IdRes.video_play_img);
        ImageView video_download_img = (ImageView) view.findViewById(IdRes.video_download_img);
        video_download_img.setVisibility(View.GONE);
        video_play_img.setVisibility(View.VISIBLE);
        TextView tv_video_size = (TextView) view.findViewById(IdRes.tv_video_size);
        TextView tv_video_len = (TextView) view.findViewById(IdRes.chat_video_time);
        ProgressBar pb_video_progress = (ProgressBar) view.findViewById(IdRes.video_ing_progressBar);
        ProgressBar compress_bar = (ProgressBar) view.findViewById(IdRes.video_compress_progress);
        applyFixedLayoutParams(rl_video_image);
        String fileName = "";
        String localPathThumbnail, videoSize;
        DtSharingContentMessage msgFile = null;
        LinearLayout.LayoutParams videoParams = null;
        try {
            Bitmap srcBitmap = null;
            // Without valid storage, the row only resets its progress views and selection radio;
            // the content and state are not bound.
            if (SdcardUtil.isSdcardValid()) {
                msgFile = (DtSharingContentMessage) message;
                if (msgFile.getContent() == null || "".equals(msgFile.getContent())) {
                    videoParams = null;
                } else {
                    videoSize = msgFile.getContent();
                    if (msgFile.getMsgType() == 19) {
                        // Content here is '#'-separated: the size in bytes first, then width and
                        // height from index 1, and the length text at index 5. A non-numeric first
                        // field throws, and the outer catch ends the whole bind.
                        String[] smsAttachs = videoSize.split("#");
                        fileName = smsAttachs[0];
                        long fileSize = Long.parseLong(fileName);
                        if (tv_video_size != null) {
                            tv_video_size.setText(FileUtil.formatFileSize(fileSize));
                            tv_video_size.setVisibility(View.VISIBLE);
                        }
                        if (smsAttachs.length >= 3) {
                            String videoRWidth = smsAttachs[1];
                            String videoRHight = smsAttachs[2];
                            int videoRotate = (int) Double.parseDouble(videoRWidth);
                            int videoHeight = (int) Double.parseDouble(videoRHight);
                            // Scales the stored video size to the fixed bubble width, keeping its
                            // aspect ratio. With a bubble width of 200 and content
                            // "1048576#640#480", the height is 200 / 640 * 480 = 150.
                            int viewHeight = (int) ((float) ChatImageSizes.chatVideoImgWidth / videoRotate * videoHeight);
                            videoParams = new LinearLayout.LayoutParams(ChatImageSizes.chatVideoImgWidth,
                                    viewHeight);
                            rl_video_image.setLayoutParams(videoParams);
                        } else {
                            videoParams = null;
                        }
                        if (smsAttachs.length >= 6) {
                            if (tv_video_len != null) {
                                tv_video_len.setText(smsAttachs[5]);
                                tv_video_len.setVisibility(View.VISIBLE);
                            }
                        } else if (tv_video_len != null) {
                            tv_video_len.setVisibility(View.INVISIBLE);
                        }
                    } else if (msgFile.getMsgType() == 92) {
                        try {
                            // Content here is JSON with "size", "duration", "sw" and "sh". The
                            // size is stored on the message before the later keys are read, so it
                            // survives a missing key. Any JSONException leaves videoParams null,
                            // and the thumbnail fallback below sizes the view.
                            JSONObject videoInfo = new JSONObject(videoSize);
                            int filesize = videoInfo.getInt("size");
                            msgFile.setBigClipSize(filesize);
                            if (tv_video_size != null) {
                                tv_video_size.setText(FileUtil.formatFileSize(filesize));
                                tv_video_size.setVisibility(View.VISIBLE);
                            }
                            String msgContent = videoInfo.getString("duration");
                            int videoRotate = videoInfo.getInt("sw");
                            int videoHeight = videoInfo.getInt("sh");
                            if (tv_video_len != null) {
                                tv_video_len.setText(msgContent);
                            }
                            int viewHeight = (int) ((float) ChatImageSizes.chatVideoImgWidth
                                    / videoRotate * videoHeight);
                            videoParams = new LinearLayout.LayoutParams(ChatImageSizes.chatVideoImgWidth,
                                    viewHeight);
                        } catch (JSONException e) {
                        }
                        if (videoParams != null) {
                            rl_video_image.setLayoutParams(videoParams);
                        }
                    } else if (msgFile.getMsgType() == 6) {
                        // Content here is "size#length" with an optional "#width#height". The
                        // length at index 1 is read without a length check, so at least two fields
                        // are needed. The width and height are used only when there are exactly
                        // four fields.
                        String[] contentInfos = videoSize.split("#");
                        fileName = contentInfos[0];
                        long fileSize = Long.parseLong(fileName);
                        if (tv_video_size != null) {
                            tv_video_size.setText(FileUtil.formatFileSize(fileSize));
                            tv_video_size.setVisibility(View.VISIBLE);
                        }
                        if (tv_video_len != null) {
                            tv_video_len.setText(contentInfos[1]);
                        }
                        if (contentInfos.length == 4) {
                            String videoRWidth = contentInfos[2];
                            String videoRHight = contentInfos[3];
                            int videoRotate = (int) Double.parseDouble(videoRWidth);
                            int videoHeight = (int) Double.parseDouble(videoRHight);
                            int viewHeight = (int) ((float) ChatImageSizes.chatVideoImgWidth / videoRotate * videoHeight);
                            videoParams = new LinearLayout.LayoutParams(ChatImageSizes.chatVideoImgWidth,
                                    viewHeight);
                            rl_video_image.setLayoutParams(videoParams);
                        }
                    }
                }
                localPathThumbnail = "";
                if (msgFile.getSmallClipName() != null && !"".equals(msgFile.getSmallClipName())) {
                    localPathThumbnail = FileUtil.getUserPathPrefix(msgFile.getConversationUserId())
                            + msgFile.getSmallClipName();
                    srcBitmap = BitmapCache.getInstance().getBitmapForPath(localPathThumbnail,
                            ChatImageSizes.chatVideoImgWidth,
                            ChatImageSizes.chatVideoImgMinHeight, true);
                } else {
                    srcBitmap = null;
                }
                // Fallback when the content gave no dimensions: the box takes the thumbnail
                // bitmap's own size. If there is no thumbnail either, the fixed params applied
                // earlier stay.
                if (videoParams == null && srcBitmap != null) {
                    videoParams = new LinearLayout.LayoutParams(srcBitmap.getWidth(), srcBitmap.getHeight());
                    rl_video_image.setLayoutParams(videoParams);
                }
                msgFile.getMsgState();
                // The state is read only after this call, so any change it makes to the message
                // picks the branch below.
                refreshMissingFileState(msgFile);
                int videostate = msgFile.getMsgState();
                String key = ChatManager.messageKey(msgFile);
                switch (videostate) {
                // Starts sending on bind only when no sender is already registered for this
                // message. Rebinding the same row while scrolling then does not start a second
                // upload, except for conversation type 7, which always calls sendMessage.
                case 1:
                    if (msgFile.getMsgType() == 19) {
                        if (!SmsMessageRouter.routeIsDownloaded((DTSmsMmsMessage) msgFile)) {
                            SmsMessageRouter.routeSendMessage((DTSmsMmsMessage) msgFile);
                        }
                    } else if (msgFile.getMsgType() == 92) {
                        if (msgFile.getConversationType() == 7) {
                            S3GroupMessageManager.getInstance().sendMessage(msgFile);
                        } else {
                            if (!SharingMessageManager.getInstance().hasUploader(msgFile)) {
                                SharingMessageManager.getInstance().sendMessage(msgFile);
                            }
                        }
                    } else {
                        MessageUploader uploader = (MessageUploader) UploaderManager.uploaders.get(key);
                        if (uploader == null) {
                            UploaderManager.getInstance().startUpload(msgFile);
                        }
                    }
                    video_play_img.setVisibility(View.VISIBLE);
                    compress_bar.setVisibility(View.GONE);
                    tv_video_len.setVisibility(View.VISIBLE);
                    showSendingProgress(msgFile, video_transparent, video_cancel, tv_video_size, pb_video_progress);
                    break;
                // Finished states make the bubble tappable and reset the progress overlay. The
                // warning binding is used by 2, 3, 5, 9, 10 and 14.
                case 2:
                case 3:
                    holder.bubbleLayout.setClickable(true);
                    holder.bubbleLayout.setLongClickable(true);
                    bindCancelWarning(holder, message);
                    resetProgressViews(video_transparent, video_cancel, tv_video_size, pb_video_progress);
                    break;
                case 4:
                case 7:
                case 11:
                    holder.bubbleLayout.setClickable(true);
                    holder.bubbleLayout.setLongClickable(true);
                    tv_video_len.setVisibility(View.VISIBLE);
                    resetProgressViews(video_transparent, video_cancel, tv_video_size, pb_video_progress);
                    break;
                // Unlike the states above, long-press is not enabled here.
                case 5:
                case 9:
                case 10:
                    holder.bubbleLayout.setClickable(true);
                    bindCancelWarning(holder, message);
                    resetProgressViews(video_transparent, video_cancel, tv_video_size, pb_video_progress);
                    break;
                // Starts the transfer if one is not already running and shows its progress. The
                // bubble ignores taps until the state changes.
                case 8:
                    if (msgFile.getMsgType() == 19) {
                        SmsMessageRouter.routeStartUpload((DTSmsMmsMessage) msgFile);
                    } else if (msgFile.getMsgType() == 92) {
                        SharingMessageManager.getInstance().downloadContent(msgFile);
                    } else {
                        if (!DownloaderMgr.getInstance().isDownloading(msgFile)) {
                            DownloaderMgr.getInstance().startDownload(msgFile);
                        }
                    }
                    showSendingProgress(msgFile, video_transparent, video_cancel, tv_video_size, pb_video_progress);
                    holder.bubbleLayout.setClickable(false);
                    holder.bubbleLayout.setLongClickable(false);
                    break;
                case 12:
                    holder.bubbleLayout.setClickable(true);
                    holder.bubbleLayout.setLongClickable(true);
                    video_play_img.setVisibility(View.GONE);
                    video_download_img.setVisibility(View.VISIBLE);
                    resetProgressViews(video_transparent, video_cancel, tv_video_size, pb_video_progress);
                    break;
                // Starts compression when a source path is set and no image send is pending. If
                // the source file no longer exists, the size, length, play icon and compress bar
                // are hidden. The method then returns before the click listener, selection and
                // state binding below run.
                case 13:
                    if (msgFile.getVideoPath() != null && !"".equals(msgFile.getVideoPath())
                            && !MessageChatActivity.imageSendPending) {
                        File videoFile = new File(msgFile.getVideoPath());
                        if (!videoFile.exists()) {
                            tv_video_size.setVisibility(View.GONE);
                            tv_video_len.setVisibility(View.GONE);
                            video_play_img.setVisibility(View.GONE);
                            compress_bar.setVisibility(View.GONE);
                            return;
                        }
                        String videoUri = msgFile.getVideoUri();
                        String videoPath = msgFile.getVideoPath();
                        String bigClipPath = msgFile.getBigClipPath();
                        MessageUtil.compressAndSendVideo(msgFile, bigClipPath, activity, videoPath, videoUri);
                    }
                    tv_video_size.setVisibility(View.GONE);
                    tv_video_len.setVisibility(View.GONE);
                    video_play_img.setVisibility(View.GONE);
                    compress_bar.setVisibility(View.VISIBLE);
                    break;
                case 14:
                    tv_video_size.setVisibility(View.GONE);
                    tv_video_len.setVisibility(View.GONE);
                    video_play_img.setVisibility(View.VISIBLE);
                    compress_bar.setVisibility(View.GONE);
                    holder.bubbleLayout.setClickable(true);
                    holder.bubbleLayout.setLongClickable(true);
                    bindCancelWarning(holder, message);
                    resetProgressViews(video_transparent, video_cancel, tv_video_size, pb_video_progress);
                    break;
                // Shows a placeholder background instead of the thumbnail. The bitmap step below
                // skips these two states so it does not overwrite the placeholder.
                case 15:
                case 16:
                    tv_video_size.setVisibility(View.GONE);
                    tv_video_len.setVisibility(View.GONE);
                    video_play_img.setVisibility(View.GONE);
                    pb_video_progress.setVisibility(View.GONE);
                    compress_bar.setVisibility(View.GONE);
                    rl_video_image.setBackgroundResource(DrawableRes.img_mov);
                    holder.bubbleLayout.setClickable(true);
                    holder.bubbleLayout.setLongClickable(true);
                    break;
                default:
                    break;
                }
                rebindContentClickListener(holder.bubbleLayout, message, position);

                // Only states other than 15 and 16 get the thumbnail as background.
                if (srcBitmap != null && videostate != 15 && videostate != 16) {
                    DrawableUtil.setBackground(rl_video_image, new BitmapDrawable(srcBitmap));
                } else {
                    TZLog.i(TAG, "Video...bitmap == null");
                }
                markSelectedForMode(videostate, holder);
                bindMessageState(message, holder);
                bindTouchAction(videostate, holder, video_transparent, video_cancel, tv_video_size,
                        pb_video_progress, message, position);
            } else {
                resetProgressViews(video_transparent, video_cancel, tv_video_size, pb_video_progress);
                markRadioForMode(holder);
            }
        } catch (Exception e) {
        }
    }

    /**
     * Click handler for tip messages. Clicks are ignored while a list position is selected.
     */
    public final void setTipClickListener(View view, final DTMessage message) {
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                if (selectedPositionOf(MessageChatListAdapter.this) != -1)
                    return;

                // Opens the charge tip screen with the SMS rate rounded to units.
                if (message.getMsgType() == 10008) {
                    float rate = getSmsRateOf(MessageChatListAdapter.this);
                    Intent tip = new Intent(getActivity(MessageChatListAdapter.this), SMSChargeTipActivity.class);
                    tip.putExtra("SMSRate", CallRatesUtil.calcUnitsRounded(rate));
                    getActivity(MessageChatListAdapter.this).startActivity(tip);
                } else if (message.getMsgType() == 1048626) {
                    TZLog.i(TAG, "setTipMessageClick, click sensitive tip.");
                    // The number prefix of the conversation id selects one of the user's private
                    // numbers. With no matching number, nothing is logged and no dialog is shown.
                    String number = BlockInboundSmsManager.getInstance().extractNumberPrefix(message.getConversationId());
                    GaldeRiaItemOfMine galdeRiaItem = GaldeRiaNumberManager.getInstance().getGaldeRiaItemByNumber(number);
                    if (galdeRiaItem == null) {
                        return;
                    }
                    // The analytics event is logged before the dialog opens.
                    AnalyticsLogger.getInstance().logEventFull("blocked_sensitive_sms", "blocked_sensitive_sms_click_message", null, 0L);

                    ExtendGaldeRiaAction action = new ExtendGaldeRiaAction(message.getConversationId());
                    action.showExtendConfirmDialog(getActivity(MessageChatListAdapter.this), galdeRiaItem);
                }
            }
        });
    }

    /**
     * Routes a row to its renderer by message type. Several types share a renderer, and unlisted
     * types bind nothing.
     */
    public void bindMessageByType(View view, DTMessage message, ViewHolder holder, int position) {
        int itemType = message.getMsgType();
        if (itemType == 1) {
            refreshTextItem(view, message, holder, position);
        } else if (itemType == 2) {
            refreshImageItem(view, message, holder, position);
        } else if (itemType == 3) {
            refreshAudioItem(view, message, holder, position);
        } else if (itemType == 5) {
            refreshContactUIItem(view, message, holder, position);
        } else if (itemType == 6) {
            refreshVideoItem(view, message, holder, position);
        } else if (itemType == 9) {
            refreshVoiceItem(view, message, holder, position);
        } else if (itemType == 14) {
            refreshTextItem(view, message, holder, position);
        } else if (itemType == 336) {
            refreshShareItem(view, message, holder, position);
        } else if (itemType == 592) {
            refreshCardItem(view, message, holder, position);
        } else if (itemType == 17) {
            refreshImageItem(view, message, holder, position);
        } else if (itemType == 18) {
            refreshAudioItem(view, message, holder, position);
        } else if (itemType == 19) {
            refreshVideoItem(view, message, holder, position);
        } else if (itemType == 91) {
            refreshImageItem(view, message, holder, position);
        } else if (itemType == 92) {
            refreshVideoItem(view, message, holder, position);
        } else if (itemType == 93) {
            refreshAudioItem(view, message, holder, position);
        } else if (itemType == 94) {
            refreshContactUIItem(view, message, holder, position);
        }
    }

    /**
     * Shows the message text with clickable links; a transparent highlight hides the tap highlight
     * on links.
     */
    public final void bindTextMessage(DTMessage message, ViewHolder holder) {
        CharSequence messageContent = MessageUtil.getMessageContent(message);
        holder.messageText.setText(messageContent);
        holder.messageText.setHighlightColor(Color.TRANSPARENT);
        holder.messageText.setMovementMethod(LinkMovementMethod.getInstance());
        if (message.getMsgType() == 10008) {
            setTipClickListener(holder.messageText, message);
        } else if (message.getMsgType() == 1048626) {
            // HTML rendering collapses plain newlines, so they are turned into <br> first to keep
            // the line breaks.
            String content = messageContent.toString();
            content = content.replaceAll("\n", "<br>");
            holder.messageText.setText(Html.fromHtml(content));
            setTipClickListener(holder.messageText, message);
        }

    }

    /**
     * Binds a voice row: the load state, the play animation, the duration text and the bubble
     * width. Any exception is logged and ends the bind.
     */
    public void refreshVoiceItem(View view, final DTMessage message, ViewHolder viewHolder, int position) {
        if (view == null) {
            return;
        }
        try {
            ViewHolder holder = viewHolder;
            if (holder == null) {
                holder = (ViewHolder) view.getTag();
                holder.contentLayout = (LinearLayout) view.findViewById(IdRes.chatting_content_layout);
                holder.progressLayout.setVisibility(View.GONE);
                holder.progressBar.setVisibility(View.GONE);
                // Received messages use the voice icon and sent messages use the read-time text,
                // so only one of these two fields is looked up.
                if (!message.isSentMsg(AppInfo.getInstance().getUserNumber(), AppInfo.getInstance().getUserId())) {
                    holder.voiceIcon = (ImageView) view.findViewById(IdRes.chatting_voice);
                } else {
                    holder.readTimeText = (TextView) view.findViewById(IdRes.read_time_text);
                }
                if (!message.isSentMsg(AppInfo.getInstance().getUserNumber(), AppInfo.getInstance().getUserId())
                        && message.isGroupChat()) {
                    holder.userNameText = (TextView) view.findViewById(IdRes.chatting_user_tv);
                }
            }
            if (holder.voiceIcon != null) {
                holder.voiceIcon.setImageResource(DrawableRes.btn_chat_voice);
            }
            holder.bubbleLayout.setClickable(true);
            holder.bubbleLayout.setLongClickable(true);
            if (!message.isSentMsg(AppInfo.getInstance().getUserNumber(), AppInfo.getInstance().getUserId()) && message.isGroupChat()) {
                bindNameClickListener(holder.userNameText, message);
            }
            // The icon starts hidden for received messages; state 0 below may show it again.
            if (!message.isSentMsg(AppInfo.getInstance().getUserNumber(), AppInfo.getInstance().getUserId())
                    && holder.voiceIcon != null) {
                holder.voiceIcon.setVisibility(View.GONE);
            }
            centerLayout(holder.contentLayout);

            updateReadStatus(holder, message);

            TextView voiceMessage = (TextView) view.findViewById(IdRes.chat_voice_text);
            ImageView voiceReadImg = (ImageView) view.findViewById(IdRes.chat_voice_red);
            ProgressBar voiceProgress = (ProgressBar) view.findViewById(IdRes.chat_voice_progressBar);
            ImageView voiceMessageImg = (ImageView) view.findViewById(IdRes.chat_voice_img);

            DtVoiceMessage dtVoiceMessage = (DtVoiceMessage) message;
            int msgState = dtVoiceMessage.getVoiceMessageState();
            // State 0 shows the unread marker, state 1 a progress bar with the bubble not
            // tappable, and state 2 the duration text.
            if (msgState == 0) {
                voiceMessage.setVisibility(View.GONE);
                voiceReadImg.setVisibility(View.VISIBLE);
                voiceProgress.setVisibility(View.GONE);
                if (!message.isSentMsg(AppInfo.getInstance().getUserNumber(), AppInfo.getInstance().getUserId())
                        && holder.voiceIcon != null) {
                    // The icon is hidden while the speaker is active. Tapping it hides it and
                    // dismisses the activity's input.
                    if (PushToTalkManager.getInstance().isSpeakerActive()) {
                        holder.voiceIcon.setVisibility(View.GONE);
                    } else {
                        holder.voiceIcon.setVisibility(View.VISIBLE);
                        holder.voiceIcon.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                v.setVisibility(View.GONE);
                                getActivity(MessageChatListAdapter.this).onInputDismissed();
                            }
                        });
                    }
                }
            } else if (msgState == 1) {
                voiceMessage.setVisibility(View.GONE);
                voiceReadImg.setVisibility(View.GONE);
                voiceProgress.setVisibility(View.VISIBLE);
                holder.bubbleLayout.setClickable(false);
                holder.bubbleLayout.setLongClickable(false);
            } else if (msgState == 2) {
                voiceMessage.setVisibility(View.VISIBLE);
                voiceReadImg.setVisibility(View.GONE);
                voiceProgress.setVisibility(View.GONE);
            }
            VoiceMessageWaveState msgWaveState = dtVoiceMessage.getVoiceMessageWaveState();
            // Without a stored wave state, one is derived from the player: playing and muted gives
            // MUTE, playing only gives PLAY, and anything else gives STOP.
            if (msgWaveState == null) {
                boolean playing = PushToTalkManager.getInstance().isVoiceMessagePlaying(dtVoiceMessage.getMsgId(), dtVoiceMessage.getSenderId());
                boolean muted = PushToTalkManager.getInstance().isReceiverMuted(dtVoiceMessage.getMsgId(), dtVoiceMessage.getSenderId());
                if (playing) {
                    if (muted) {
                        msgWaveState = VoiceMessageWaveState.MUTE;
                    } else {
                        msgWaveState = VoiceMessageWaveState.PLAY;
                    }
                } else {
                    msgWaveState = VoiceMessageWaveState.STOP;
                }

            }
            if (msgWaveState != null) {
                TZLog.d(TAG, "msgWaveState != null");
                if (msgWaveState == VoiceMessageWaveState.PLAY) {
                    activity.playVoiceAnimation(voiceMessageImg, dtVoiceMessage.isSentMsg(AppInfo.getInstance().getUserNumber(), AppInfo.getInstance().getUserId()));
                    refreshSpeakerState(holder, View.VISIBLE, message);
                } else if (msgWaveState == VoiceMessageWaveState.PAUSE) {
                    if (dtVoiceMessage.isSentMsg(AppInfo.getInstance().getUserNumber(), AppInfo.getInstance().getUserId())) {
                        voiceMessageImg.setBackgroundResource(DrawableRes.icon_voice_play7);
                    } else {
                        voiceMessageImg.setBackgroundResource(DrawableRes.icon_voice_play11);
                    }
                    refreshSpeakerState(holder, View.GONE, message);
                } else if (msgWaveState == VoiceMessageWaveState.STOP) {
                    // Stopped messages use different icons for unread and read, and for sent and
                    // received.
                    if (dtVoiceMessage.getIsRead() == 0) {
                        if (dtVoiceMessage.isSentMsg(AppInfo.getInstance().getUserNumber(), AppInfo.getInstance().getUserId())) {
                            voiceMessageImg.setBackgroundResource(DrawableRes.icon_voice_play2);
                        } else {
                            voiceMessageImg.setBackgroundResource(DrawableRes.icon_voice_play10);
                        }
                    } else {
                        if (dtVoiceMessage.isSentMsg(AppInfo.getInstance().getUserNumber(), AppInfo.getInstance().getUserId())) {
                            voiceMessageImg.setBackgroundResource(DrawableRes.icon_voice_play8);
                        } else {
                            voiceMessageImg.setBackgroundResource(DrawableRes.icon_voice_play9);
                        }
                    }
                    refreshSpeakerState(holder, View.GONE, message);
                } else if (msgWaveState == VoiceMessageWaveState.MUTE) {
                    if (dtVoiceMessage.isSentMsg(AppInfo.getInstance().getUserNumber(), AppInfo.getInstance().getUserId())) {
                        voiceMessageImg.setBackgroundResource(DrawableRes.icon_voice_play8);
                    } else {
                        voiceMessageImg.setBackgroundResource(DrawableRes.icon_voice_play9);
                    }
                    refreshSpeakerState(holder, View.VISIBLE, message);
                }

                // STOP shows the full duration; every other state shows the time left to play.
                if (msgWaveState == VoiceMessageWaveState.STOP) {
                    int voiceDuration = dtVoiceMessage.getDuration();
                    int minDuration = 1000;
                    // Short clips are shown at the minimum: a duration of 400 is displayed as
                    // 1000.
                    if (voiceDuration < minDuration) {
                        voiceDuration = minDuration;
                    }
                    voiceMessage.setText(DurationFormatter.formatDuration(voiceDuration));
                } else {
                    int voiceDuration = dtVoiceMessage.getRemainPlayingTime();
                    voiceMessage.setText(DurationFormatter.formatDuration(voiceDuration));
                }
            }

            // Width and play state are set after the text, and the click listener is bound last,
            // so a listener from a recycled row is always replaced.
            setVoiceWidth(dtVoiceMessage, holder.contentLayout);

            updateVoicePlayState(msgState, msgWaveState, holder, position);

            rebindContentClickListener(holder.bubbleLayout, message, position);
        } catch (Exception e) {
            TZLog.e(TAG, "catch a exception, e :" + e.toString());
            e.printStackTrace();
        }
    }

}
