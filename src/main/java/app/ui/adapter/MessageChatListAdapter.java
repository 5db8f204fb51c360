/*
 * Binds a chat's messages to list rows. getView sorts each message into a tip, load-hint, or sent
 * or received bubble row, and initViewHolder inflates or reuses that layout. Common binders fill
 * the time, read state and sender before showMessageByType hands off to a per-type setter. Setters
 * inflate a content layout and call a refresh method that reads the message state, may start,
 * resume or cancel transfers, and wires retry and cancel handlers. All binds share the messages
 * list and the selection fields selectedPosition, selectedIds, chatMode and selectState.
 * setMessageList filters system tips and adds synthetic rows, so positions also count rows the
 * adapter created.
 */
package app.ui.adapter;

import android.content.Intent;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Handler;
import android.text.SpannableString;
import android.view.LayoutInflater;
import android.view.MotionEvent;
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

import app.conversation.GroupConversation;
import app.group.GroupServiceManager;
import app.group.S3GroupMessageManager;
import app.telos.galderia.GaldeRiaHelper;
import app.core.AppInfo;
import app.core.BossPushManager;
import app.core.ChatEventDispatcher;
import app.core.ContactDataMgr;
import app.core.DownloaderMgr;
import app.core.SharingMessageManager;
import app.core.UploaderManager;
import app.resources.ColorRes;
import app.resources.DrawableRes;
import app.resources.LayoutRes2;
import app.resources.StringIds;
import i.a.a.a.sms.SmsManager;
import i.a.a.a.sms.SmsMessageRouter;
import app.transfer.MessageUploader;
import app.util.AppStorage;
import app.util.ChatImageSizes;
import app.util.FileUtil;
import app.util.NetworkUtil;
import app.util.TimeUtils;
import im.app.client.core.util.ViewInflater;
import app.util.WakeLockHelper;
import app.ui.guide.BroadcastReadView;
import app.ui.guide.InteTopupDisplayViews;

import java.io.File;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Set;
import me.elrania.app.im.activity.MessageChatActivity;
import me.elrania.app.im.datatype.message.DTSmsMmsMessage;
import me.elrania.app.im.datatype.message.DtSmsTextMessage;
import me.elrania.app.im.entity.GroupModel;
import me.elrania.app.im.intetopup.InteTopupPromotion;
import me.elrania.app.im.secretary.UtilSecretary;
import me.elrania.app.im.secretary.WebMessageInfo;
import me.elrania.app.im.datatype.SMSGatewayItem;
import me.elrania.app.im.datatype.message.DTBroadcastReadUserInfo;
import me.syvovik.app.im.datatype.message.DTMessage;
import me.syvovik.app.im.datatype.message.DtS3VideoMessage;
import me.syvovik.app.im.datatype.message.DtSharingContentMessage;
import me.syvovik.app.im.log.TZLog;

import org.json.JSONArray;
import org.json.JSONObject;
import android.content.Context;
import android.graphics.Bitmap;
import app.codes.ResultCodes;
import app.conversation.Conversation;
import app.core.ChatManager;
import app.imagecache.BitmapCache;
import app.resources.IdRes;
import app.util.ContactTools;
import app.util.KeyboardUtil;
import me.elrania.app.im.contact.ContactBean;
import me.elrania.app.im.group.HybridGroup;
import me.elrania.app.im.headimg.HeadImgMgr;
import me.syvovik.app.im.util.TZBase64;
import org.json.JSONException;
import android.graphics.drawable.BitmapDrawable;
import android.view.Gravity;
import app.util.DrawableUtil;
import app.call.CallManager;
import app.sms.recorder.SmsVoicePlayManager;
import app.talk.TalkManager;
import app.talk.TalkSession;
import app.util.CallConfig;
import app.util.DurationFormatter;
import app.util.EmojiUtils;
import app.util.MessageTools;
import app.util.UrlUtils;
import i.a.a.a.linkpreview.LinkPreviewInfo;
import i.a.a.a.linkpreview.LinkPreviewManager;
import i.a.a.a.linkpreview.PendingItem;
import i.a.a.a.linkpreview.PendingItemCache;
import java.util.Date;
import me.elrania.app.im.activity.DTActivity;
import me.elrania.app.im.activity.MoreMyAccountActivity;
import me.elrania.app.im.activity.TalkMainActivity;
import me.elrania.app.im.call.DTCall;
import me.elrania.app.im.manager.DTApplication;
import me.elrania.app.im.ptt.VoiceMessageAudioRouteSetting;
import me.syvovik.app.im.datatype.enums.VoiceMessageWaveState;
import android.graphics.Color;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import app.analytics.AnalyticsLogger;
import app.core.BlockInboundSmsManager;
import app.core.MessageUtil;
import dialog.action.ExtendGaldeRiaAction;
import app.galderia.GaldeRiaNumberManager;
import app.ptt.PushToTalkManager;
import app.util.CallRatesUtil;
import app.util.FileUtil;
import app.util.ImageTools;
import me.elrania.app.im.activity.SMSChargeTipActivity;
import me.elrania.app.im.datatype.GaldeRiaItemOfMine;
import me.syvovik.app.im.datatype.message.DtVoiceMessage;
import app.voicemail.VoicemailMgr;
import app.voicemail.VoicemailPlayMgr;
import app.voicemail.VoicemailUtil;
import me.elrania.app.im.call.PreCallTestMgr;
import me.elrania.app.im.chat.voicemail.DtSmsVoicemailMessage;
import me.elrania.app.im.entity.ContactListItemModel;
import app.conversation.PrivateNumberSmsCloseAdCache;
import app.core.CallingPlanManager;
import app.core.FreeSmsManager;
import app.core.UnreadManager;
import app.data.setting.LoadHistoryEvent;
import app.data.setting.LoadUnreadEvent;
import app.resources.AppResources;
import app.util.DialogUtil;
import app.util.FilePathUtil;
import java.util.Iterator;
import me.elrania.app.im.tp.TpClient;
import me.elrania.app.im.view.TextViewFixTouchConsume;
import android.util.DisplayMetrics;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.download.ImageDownloader;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import i.a.a.a.linkpreview.UrlDownloadManager;
import me.elrania.app.im.datatype.BossPushInfo;
import me.elrania.app.im.group.HybridGroupMember;
import android.text.util.Linkify;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import app.resources.R;
import app.core.ChatUtil;
import app.util.TabSwitcher;
import app.dialog2.ReportCallQualityDialog;
import me.elrania.app.im.datatype.message.DtCallStateBubbleMessage;

/**
 * List adapter for one open chat. The activity passed in receives every row action: menus,
 * previews, calls, mentions and permission requests. The adapter reads the current conversation
 * from ChatManager in several places, so a conversation must be current whenever it builds or
 * rebinds its list.
 */
public class MessageChatListAdapter extends BaseAdapter {

    /**
     * Caches a row's child views once initViewHolder has looked them up, and is stored as the
     * row's tag. Several fields alias one view: bodyText and contentText, messageIcon and
     * fileIcon, nameText and userNameText, timeText and offlineTimeText, titleText and
     * loadHintText, and subtitleText and unreadHintText. Fields that initViewHolder does not
     * assign stay null until a bind method fills them, which is why many binders null-check before
     * use.
     */
    public class ViewHolder {
        public ImageView avatarImage2;
        public View divider;
        public TextView bodyText;
        public TextView readTimeText;
        public TextView durationText;
        public ViewGroup contentContainer;
        public LinearLayout bossPushContainer;
        public TextView userNameText;
        public ImageView bossPushImage;
        public TextView titleText;
        public LinearLayout rootLayout;
        /**
         * The row kind this holder was built for, as returned by getMessageViewType: 0 sent
         * bubble, 1 received bubble, 2 tip, 3 load hint. initViewHolder reuses a recycled view
         * only when its tagged holder has the same value.
         */
        public int viewType;
        public LinearLayout bubbleLayout;
        public ImageView avatar;
        public TextView subtitleText;
        public TextView contentText;
        public LinearLayout contentLayout2;
        public RadioButton selectRadio;
        public ImageView statusImage;
        public LinearLayout actionLayout;
        public TextView dateText;
        public TextView timeText;
        public TextView nameText;
        public ImageView avatarImage;
        public LinearLayout footerLayout;
        public ProgressBar progressBar;
        public LinearLayout contentLayout;
        public ToggleButton toggleButton;
        public ImageView failIcon;
        public TextView nameText2;
        public Button actionButton;
        public ImageView voiceIcon;
        public ImageView fileIcon;
        public LinearLayout progressLayout;
        public TextView offlineTimeText;
        public View divider2;

        public ViewHolder() {
        }
		public TextView statusText;
        public LinearLayout mediaLayout;
        public ImageView callIcon;
        public TextView distanceText;

        public int itemType;

        public TextView messageText;

        public LinearLayout checkLayout;

        public View dividerView;

        public View spaceView;

        public LinearLayout headerLayout;

        public TextView stateText;

        public ViewGroup containerGroup;

        public ImageView thumbnailImage;

        public TextView descriptionText;

        public ImageView iconImage;

        public ImageView badgeImage;

        public TextView labelText;

        public ImageView extraImage;

        public TextView hintText;

        public ImageView failedImage;
        public TextView offlineTimeTitle;
        public ImageView messageIcon;
        public ImageView contactAvatarImage;
        public LinearLayout contactLayout;
		public TextView loadHintText;
		public TextView unreadHintText;
		public ViewGroup extraContainer;
		public LinearLayout groupInfoLayout;
		public TextView groupInfoText;
		public ImageView groupInfoImage;
		public TextView footerText;
		public ImageView headImage;
		public RadioButton selectButton;
		public ImageView unreadIcon;
		public LinearLayout unreadLayout;
		public TextView senderNameText;
		public TextView sizeText;
		public ImageView resendImage;
		public LinearLayout sendStateLayout;
		public ImageView sendingImage;
		public ImageView uploadImage;
		public ImageView downloadImage;
		public LinearLayout bottomLayout;
		public TextView tipText;
		public View headerView;
        public LinearLayout voiceDurationLayout;

        public ImageView stateIcon;
        public ViewGroup containerView;
        public ToggleButton playToggle;
        public TextView broadcastUnread;
        public TextView titleText2;
        public View rootLayoutHead;
    }

    /**
     * Display mode, set through setDisplayMode. It is compared with MessageChatActivity's
     * MODE_MULTI_SELECT, MODE_SINGLE_SELECT, MODE_NORMAL and cameraPickType to decide when select
     * buttons and radios show. Whenever it is non-zero, bindLoadHint hides the hint row and
     * showBossPushAdvance narrows its card.
     */
    public int chatMode;
    public boolean hasSelection;
    /**
     * Id of a voice message whose playback should start once its row is bound, set by
     * setPendingVoiceMsgId. checkPlayVoiceMessage acts only when this and pendingVoiceSenderId are
     * both set, and then clears both.
     */
    public String chatKey;
    public String conversationId;
    /**
     * Besides marking a selection mode, bindCommonItem reads the value as the check rule. 0 checks
     * only rows whose positions are in selectedIds, 1 checks every radio, and 2 clears every
     * radio.
     */
    public int selectedPosition = -1; // if there is no selected message(i.e. position), then selectedPosition = -1; otherwise selectedPosition>=0
    /**
     * Positions of checked rows, allocated by clearSelectedIds from the constructor. Entries are
     * indexes into messages and count synthetic rows, so they only keep their meaning while the
     * list is not reordered.
     */
    public Set<Integer> selectedIds = null;
    /**
     * The rows actually shown. getView, getCount and every add and remove helper index into this
     * list, and it holds synthetic hint rows and free SMS notices next to real messages.
     */
    public ArrayList<DTMessage> messages = new ArrayList<>();
    /**
     * While true, getCount reports pageCount instead of the list size. notifyDataSetChanged resets
     * it to false before every refresh it triggers.
     */
    public boolean editMode = false;
    public int pageCount = 0;
    /**
     * Set through setEditMode. While it is true, setCallUI keeps the speaker toggle hidden for
     * calls in state 0 or 2.
     */
    public boolean editMode2 = false;
    /**
     * Posts the deferred open of a pending voice message, so it runs after the current bind has
     * returned.
     */
    public Handler uiHandler = new Handler();
    /**
     * Created on first use by toggleAudioPlayer(true). It is acquired when a speaker toggle is
     * shown and released when one is hidden.
     */
    public WakeLockHelper audioPlayer = null;
    /**
     * Placeholder image for link previews. displayOptions uses it for loading, empty URI and
     * failure, and showLinkPreview also sets it directly before each load.
     */
    public int defaultPreviewResId = DrawableRes.url_link_preview_default;
    /**
     * Image loader options for link preview thumbnails, which showLinkPreview reads from local
     * file paths. Results are cached in memory and never on disk.
     */
    public com.nostra13.universalimageloader.core.DisplayImageOptions displayOptions;
    public MessageChatActivity activity;
    public Resources resources;
    /**
     * Only bindVoicemail reads this: its call-back icon is shown when the value is 0 and hidden
     * otherwise.
     */
    public int chatType;

    /**
     * Build order matters. displayOptions and resources are ready before setMessageList binds
     * anything, and clearSelectedIds allocates selectedIds before any row can read it.
     * setMessageList dereferences ChatManager's current conversation when the list is non-null, so
     * a conversation must be current.
     */
    public MessageChatListAdapter(MessageChatActivity activity, ArrayList<DTMessage> list, int chatType) {
        com.nostra13.universalimageloader.core.DisplayImageOptions.Builder builder = new com.nostra13.universalimageloader.core.DisplayImageOptions.Builder();
        builder.showImageOnLoading(defaultPreviewResId);
        builder.showImageForEmptyUri(defaultPreviewResId);
        builder.showImageOnFail(defaultPreviewResId);
        builder.cacheInMemory(true);
        builder.cacheOnDisk(false);
        this.displayOptions = builder.build();
        this.activity = activity;
        this.resources = activity.getResources();
        this.setMessageList(list);
        this.clearSelectedIds();
        this.chatType = chatType;
    }

    public int getSelectedPosition() {
        return this.selectedPosition;
    }

    // Marks a sharing message as missing its local file when it is not in a transfer state.
    public final void checkSharingFileState(DtSharingContentMessage message) {
        // States 8, 9, 10 and 13 are left alone even with no file on disk. In refreshVideoItem,
        // state 8 starts a download and state 13 starts compression, so those rows keep their own
        // handling.
        if (message.getMsgState() != 8 && message.getMsgState() != 9 && message.getMsgState() != 10
                && message.getMsgState() != 13) {
            // The clip path is the conversation directory string followed directly by the clip
            // name; no separator is added here.
            String conversationDir = FileUtil.getConversationDir(message.getConversationUserId());
            if (!new File(conversationDir + message.getBigClipName()).exists()) {
                // Sent messages become state 15 and received ones state 16. bindChatItem and
                // refreshVideoItem both read the state only after this call, and both show a
                // no-file look for those two values.
                if (message.isSentMsg(AppInfo.getInstance().getUserNumber(), AppInfo.getInstance().getAccessTokenValue())) {
                    message.setMsgState(15);
                } else {
                    message.setMsgState(16);
                }
            }
        }
    }

    /**
     * Scans from the top and returns the first non-tip row whose sender id and message id both
     * match, or -1 if there is none. The index counts synthetic rows, so it matches getView
     * positions; with a load hint at 0, the first real message is at 1.
     */
    public int findMessagePosition(String senderId, String msgId) {
        int size = this.messages.size();
        int position;
        for (position = 0; position < size; position++) {
            DTMessage message = this.messages.get(position);
            if (!message.isTipMessage() && message.getSenderId().equals(senderId) && message.getMsgId().equals(msgId)) {
                return position;
            }
        }
        position = -1;
        return position;
    }

    /**
     * Shows a gift or text message as plain text in contentText and turns off the custom content
     * area. Secretary messages also get a type icon and a patterned bubble, and their content
     * comes from UtilSecretary instead of the raw text. Nothing is bound when the content is null.
     */
    public void bindGiftMessage(ViewHolder holder, DTMessage message, int position) {
        String content = message.getContent();
        if (content != null) {
            holder.contentText.setVisibility(View.VISIBLE);
            holder.contentLayout2.setVisibility(View.GONE);
            // setTextSize(float) takes sp, so the stored pixel size is divided by scaledDensity.
            // For example, 42 px at a scaledDensity of 3.0 becomes 14 sp.
            holder.contentText.setTextSize(ChatManager.textSize / this.activity.getResources().getDisplayMetrics().scaledDensity);
            holder.contentText.setTextColor(this.activity.getResources().getColor(ColorRes.black));
            // The conversation user id must parse as a long. parseLong throws on anything else,
            // and nothing in this method catches it.
            String userName = MessageTools.getTitleForUserId(Long.parseLong(message.getConversationUserId()));
            if (message.isSentMsg(AppInfo.getInstance().getUserNumber(), AppInfo.getInstance().getAccessTokenValue())) {
                String.format("%s",
                        String.format(this.activity.getResources().getString(StringIds.more_gift_chat_message_send),
                                content, userName));
            } else {
                String.format("%s",
                        String.format(this.activity.getResources().getString(StringIds.more_gift_chat_message_receiver),
                                userName, content));
            }
            SpannableString text = new SpannableString(content);
            if (UtilSecretary.isSecretaryMsg(message)) {
                this.setMessageIcon(holder, message);
                this.setBubbleBackground(holder, message, position);
                Object conversationContent = UtilSecretary.getConversationContent(message);
                // getConversationContent returns either a SpannableString, which the log calls
                // link text, or a plain String. The exact class check chooses the cast and the
                // setText overload.
                if (conversationContent.getClass().equals(SpannableString.class)) {
                    TZLog.d("SecretaryUtil", "SpannableString link text" + conversationContent.toString());
                    holder.contentText.setText((SpannableString) conversationContent);
                } else {
                    TZLog.d("SecretaryUtil", "normal text");
                    holder.contentText.setText((String) conversationContent);
                }
            } else {
                holder.contentText.setText(text);
            }
            // State rules: 4 shows the progress bar and hides the footer. 5 and 10 hide progress
            // and show the retry button through bindCancelWarning. 7 and 11 hide both progress and
            // footer. Every handled state except 4 turns long-click on, and other states change
            // nothing here.
            int msgState = message.getMsgState();
            if (msgState != 4) {
                if (msgState != 5) {
                    if (msgState != 7) {
                        if (msgState == 10) {
                            holder.bubbleLayout.setLongClickable(true);
                            holder.progressBar.setVisibility(View.GONE);
                            this.bindCancelWarning(holder, message);
                        } else if (msgState == 11) {
                            holder.bubbleLayout.setLongClickable(true);
                            holder.progressBar.setVisibility(View.GONE);
                            holder.footerLayout.setVisibility(View.GONE);
                        }
                    } else {
                        holder.bubbleLayout.setLongClickable(true);
                        holder.progressBar.setVisibility(View.GONE);
                        holder.footerLayout.setVisibility(View.GONE);
                    }
                } else {
                    holder.bubbleLayout.setLongClickable(true);
                    holder.progressBar.setVisibility(View.GONE);
                    this.bindCancelWarning(holder, message);
                }
            } else {
                holder.progressBar.setVisibility(View.VISIBLE);
                holder.footerLayout.setVisibility(View.GONE);
            }
            // Listeners are attached after the flags above because rebindContentClickListener
            // attaches a handler only for flags the layout already has.
            this.rebindContentClickListener(holder.bubbleLayout, message, position);
            this.refreshHolderLayout(holder);
        }
    }

    /**
     * Looks up the SMS gateway for the current conversation's first target phone number and its
     * private number, and returns that gateway's rate. Without a gateway item it returns 0.02. The
     * current conversation must be a GroupConversation with at least one target number, since the
     * cast and get(0) assume both.
     */
    public final float getSmsRate() {
        GroupConversation conversation = (GroupConversation) ChatManager.getInstance().getCurrentConversation();
        String privateNumber = conversation.getPrivateNumber();
        String phoneNumber = conversation.getTargetPhoneNumbers().get(0);
        SMSGatewayItem item = SmsManager.getInstance().getGatewayItem(phoneNumber, privateNumber);
        if (item != null) {
            return item.smsRate;
        }
        return 0.02F;
    }

    /**
     * Installs a handler on the cancel overlay of an image row, chosen by the message state passed
     * as msgType. State 1 acts on outgoing transfers, state 8 on incoming ones, and any other
     * state installs nothing. Each handler acts on ACTION_DOWN and returns true to consume the
     * gesture, then re-enables the bubble so a later tap can open or retry.
     */
    public void bindImageTouchListener(int msgType, final ViewHolder imageHolder, final ImageView imageView,
                                       final ImageView sendingCancelImageView, final ProgressBar sendingProgBar, final TextView sendingTextView, final DTMessage message, final int position) {
        switch(msgType) {
            // For type 17 the stop goes through SmsMessageRouter. For type 91, a type-7
            // conversation goes to S3GroupMessageManager.forwardMessage and any other conversation
            // cancels the sharing upload. Other types cancel the uploader registered under
            // messageKey; the retry button and overlays are updated only when such an uploader
            // exists.
            case 1:
                sendingCancelImageView.setOnTouchListener(new View.OnTouchListener() {
                    @Override
                    public boolean onTouch(View v, MotionEvent event) {
                        if (event.getAction() == MotionEvent.ACTION_DOWN) {
                            if (message.getMsgType() == 17) {
                                SmsMessageRouter.routeStopDownload((DTSmsMmsMessage) message);
                            } else if (message.getMsgType() == 91) {
                                if (message.getConversationType() == 7) {
                                    S3GroupMessageManager.getInstance().forwardMessage((DtSharingContentMessage) message);
                                } else {
                                    SharingMessageManager.getInstance().cancelUpload((DtSharingContentMessage) message);
                                }
                            } else {
                                MessageUploader uploader = UploaderManager.uploaders
                                        .get(ChatManager.messageKey(message));
                                if (uploader != null) {
                                    uploader.cancelUpload();
                                    MessageChatListAdapter.this.bindCancelWarning(imageHolder, message);
                                    MessageChatListAdapter.this.resetSendingProgress(imageView, sendingCancelImageView,
                                            sendingProgBar, sendingTextView);
                                }
                            }

                            // The bubble gets both flags back and its listeners are rebound,
                            // because rebindContentClickListener only attaches handlers for flags
                            // that are set at that moment.
                            imageHolder.bubbleLayout.setClickable(true);
                            imageHolder.bubbleLayout.setLongClickable(true);
                            MessageChatListAdapter.this.rebindContentClickListener(imageHolder.bubbleLayout, message,
                                    position);
                            return true;
                        }
                        return false;
                    }
                });
                break;
            // In state 8, type 17 calls the router's start-download path and type 91 cancels the
            // sharing download. Other types are paused only if DownloaderMgr reports them as
            // downloading, and then retry and overlays are updated too. Only click, not
            // long-click, is turned back on here.
            case 8:
                sendingCancelImageView.setOnTouchListener(new View.OnTouchListener() {
                    @Override
                    public boolean onTouch(View v, MotionEvent event) {
                        if (event.getAction() == MotionEvent.ACTION_DOWN) {
                            if (message.getMsgType() == 17) {
                                SmsMessageRouter.routeStartDownload((DTSmsMmsMessage) message);
                            } else if (message.getMsgType() == 91) {
                                SharingMessageManager.getInstance().cancelDownload((DtSharingContentMessage) message);
                            } else if (DownloaderMgr.getInstance().isDownloading(message)) {
                                DownloaderMgr.getInstance().pauseDownload(message);
                                MessageChatListAdapter.this.bindCancelWarning(imageHolder, message);
                                MessageChatListAdapter.this.resetSendingProgress(imageView, sendingCancelImageView,
                                        sendingProgBar, sendingTextView);
                            }

                            imageHolder.bubbleLayout.setClickable(true);
                            MessageChatListAdapter.this.rebindContentClickListener(imageHolder.bubbleLayout, message,
                                    position);
                            return true;
                        }
                        return false;
                    }
                });
        }
    }

    /**
     * Tip checks come before direction, so a tip sent by this user still gets 2, or 3 if it is
     * also an unload marker. For real messages, isSentMsg with the user number and access token
     * picks 0 or 1. getView and initViewHolder branch on these four values.
     */
    public final int getMessageViewType(DTMessage message) {
        if (message.isTipMessage()) {
            if (message.isUnloadMSG()) {
                return 3;
            }
            return 2;
        }
        if (message.isSentMsg(AppInfo.getInstance().getUserNumber(), AppInfo.getInstance().getAccessTokenValue())) {
            return 0;
        }
        return 1;
    }

    /**
     * Darkens the image with the sending ellipse and shows the cancel button. The progress bar is
     * set to getProgressImg, used as a percent from 0 to 100, and the total big clip size is shown
     * as formatted text.
     */
    public void showSharingProgress(DtSharingContentMessage message, ImageView imageView, ImageView cancelImageView,
                                    ProgressBar progressBar, TextView sizeText) {
        imageView.setVisibility(View.VISIBLE);
        imageView.setBackgroundResource(DrawableRes.ellipse_bg_chat_sending);
        cancelImageView.setVisibility(View.VISIBLE);
        progressBar.setVisibility(View.VISIBLE);
        progressBar.setProgress(message.getProgressImg());
        FileUtil.formatFileSize(message.getBigClipSize() * message.getProgressImg() / 100);
        sizeText.setText(FileUtil.formatFileSize(message.getBigClipSize()));
        sizeText.setVisibility(View.VISIBLE);
    }

    /**
     * Opens GaldeRiaHelper's secretary watch screen with the given action code and no extra data.
     */
    public final void handleInnerLinkAction(int action) {
        GaldeRiaHelper.openSecretaryWatch(this.activity, action, null);
    }

    /**
     * Undoes showSharingProgress: clears the overlay colour and hides cancel, progress and size.
     * resetProgressViews differs by leaving the size text visible.
     */
    public void resetSendingProgress(ImageView imageView, ImageView cancelImageView, ProgressBar progressBar,
                                     TextView sizeText) {
        imageView.setBackgroundColor(this.resources.getColor(ColorRes.transparent));
        cancelImageView.setVisibility(View.GONE);
        progressBar.setVisibility(View.GONE);
        sizeText.setVisibility(View.GONE);
    }

    /**
     * A URL containing the inner-link base anywhere opens an in-app screen chosen by the message's
     * boss push action: action 5 opens action 1, and every other action opens -1. Any other
     * non-null URL is opened with ACTION_VIEW in whatever app handles it, and a null URL does
     * nothing. Boss push info must exist for inner links, since its action is read directly.
     */
    public final void onLinkClick(DTMessage message, String url) {
        TZLog.d("MessageChatListAdapter", "onclick, url:" + url + "; base url:http://app.example/innerLink/");
        if (url != null && url.contains("http://app.example/innerLink/")) {
            TZLog.d("MessageChatListAdapter", "onclick, do action");
            int action = BossPushManager.getInstance().getBossPushInfo(message).action;
            if (action != 5) {
                if (action != 19) {
                    this.handleInnerLinkAction(-1);
                } else {
                    this.handleInnerLinkAction(-1);
                }
            } else {
                this.handleInnerLinkAction(1);
            }
        } else if (url != null) {
            TZLog.d("MessageChatListAdapter", "onclick, do browser");
            Intent intent = new Intent();
            intent.setAction("android.intent.action.VIEW");
            intent.setData(Uri.parse(url));
            this.activity.startActivity(intent);
        }
    }

    /**
     * Replaces contentLayout2's children with the image layout and binds it through bindChatItem
     * with this holder. Received group images get 5 dp of bottom padding, which is 15 px at
     * density 3.0. An OutOfMemoryError while inflating or binding hides the content area instead
     * of failing the whole row.
     */
    public void bindImageLoadingView(ViewHolder holder, DTMessage message, int position) {
        holder.contentText.setVisibility(View.GONE);
        holder.contentLayout2.setVisibility(View.VISIBLE);

        try {
            RelativeLayout imgsendItem = (RelativeLayout)LayoutInflater.from(this.activity).inflate(LayoutRes2.messages_chat_msg_img_ing, null);
            holder.contentLayout2.removeAllViews();
            holder.contentLayout2.addView(imgsendItem);
            holder.contentLayout2.setVisibility(View.VISIBLE);
            if(!message.isSentBySelf(AppInfo.getInstance().getUserNumber(), AppInfo.getInstance().getAccessTokenValue()) && message.isGroupChat()) {
                int padding = (int)(this.activity.getResources().getDisplayMetrics().density * 5.0F);
                holder.contentLayout2.setPadding(0, 0, 0, padding);
            }

            this.bindChatItem(holder.contentLayout2, message, holder, position);
        } catch (OutOfMemoryError error) {
            holder.contentLayout2.setVisibility(View.GONE);
            TZLog.e("MessageChatListAdapter", "setImageUI...OutOfMemoryError...");
        }

    }

    /**
     * Clears the check before hiding, so the radio shows no old state if its view is shown again
     * later. Null is allowed because selectRadio is only inflated in selection modes.
     */
    public final void hideRadioButton(RadioButton radioButton) {
        if(radioButton != null) {
            radioButton.setChecked(false);
            radioButton.setVisibility(View.GONE);
        }

    }

    /**
     * Shows the row's selection button while the chat is in a selection mode.
     */
    public final void updateSelectButton(RadioButton radioButton) {
        if (radioButton != null) {
            radioButton.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Hides the action area of a text-like row, as every text row with content has it hidden.
     */
    public final void refreshHolderLayout(ViewHolder holder) {
        // actionLayout is looked up only for bubble rows, so tip and hint holders reach here with
        // null.
        if (holder.actionLayout != null) {
            holder.actionLayout.setVisibility(View.GONE);
        }
    }

    /**
     * App broadcast groups (conversation type 7) report to the sender who has read a message.
     */
    public final boolean isGroupReadReceiptType(DTMessage message) {
        return message.getConversationType() == 7;
    }

    /**
     * The message types whose reading the receiver reports back: text, gift, image and the two
     * notices that are marked read the same way.
     */
    public final boolean isReceiverReadReceiptType(DTMessage message) {
        // updateReadStatus also tests these same five types inline in its received-message branch.
        int msgType = message.getMsgType();
        return msgType == 1 || msgType == 14 || msgType == 2 || msgType == 8300 || msgType == 8298;
    }

    /**
     * For broadcast conversations (type 7) only, rebuilds the reader list and the read counter. A
     * reader is shown and counted only if ContactDataMgr knows the user and the read time is
     * non-zero; other readers are skipped. The counter uses that count and the group's member
     * count: 3 shown readers in a 10-member group fills the string with 3 and 10. A null or empty
     * reader list hides the container and reports 0.
     */
    public final void bindBroadcastReadUsers(DTMessage message, ViewHolder holder) {
        if(message.getConversationType() == 7) {
            ArrayList<DTBroadcastReadUserInfo> broadcastReadUsers = message.broadcastReadUsers;
            int readCount;
            if(broadcastReadUsers != null && !broadcastReadUsers.isEmpty()) {
                // Old reader views are removed first, so rebinding a reused row does not stack the
                // list twice.
                holder.contentContainer.removeAllViews();
                readCount = 0;

                for (DTBroadcastReadUserInfo item : message.broadcastReadUsers) {
                    if (ContactDataMgr.getInstance().getElraniaUserById(item.userId) == null || item.readTime == 0L) {
                        continue;
                    }
                    BroadcastReadView readView = new BroadcastReadView(this.activity, item);
                    holder.contentContainer.addView(readView);
                    readCount++;
                }

                holder.contentContainer.setVisibility(View.VISIBLE);
            } else {
                holder.contentContainer.setVisibility(View.GONE);
                readCount = 0;
            }

            // The conversation id must parse as a long group id. The counter text is only set when
            // the group is found.
            long groupId = Long.parseLong(message.getConversationId());
            GroupModel groupModel = GroupServiceManager.getInstance().getGroup(groupId);
            if(groupModel != null) {
                int totalGroupMemberCount = groupModel.getSubUserList().size();
                holder.durationText.setText(this.activity.getString(StringIds.chat_broadcast_unread, Integer.valueOf(readCount), Integer.valueOf(totalGroupMemberCount)));
                holder.durationText.setVisibility(View.VISIBLE);
            }
        }

    }

    /**
     * Allocates the set on the first call and afterwards empties it in place, so a set obtained
     * earlier through getCheckedPositions sees the change.
     */
    public void clearSelectedIds() {
        Set<Integer> ids = this.selectedIds;
        if(ids == null) {
            this.selectedIds = new HashSet<>();
        } else {
            ids.clear();
        }

    }

    /**
     * Puts the location layout into contentLayout2 at full size (-1 is MATCH_PARENT) and binds it
     * through refreshLocationItem with this holder. An OutOfMemoryError hides the content area.
     */
    public void bindLocationView(ViewHolder holder, DTMessage message, int position) {
        holder.contentText.setVisibility(View.GONE);
        holder.contentLayout2.setVisibility(View.VISIBLE);
        try {
            LinearLayout locationItem = (LinearLayout) LayoutInflater.from(this.activity)
                    .inflate(LayoutRes2.messages_chat_msg_location_direction, null);
            holder.contentLayout2.removeAllViews();
            holder.contentLayout2.addView(locationItem, new LinearLayout.LayoutParams(-1, -1));
            holder.contentLayout2.setVisibility(View.VISIBLE);
            this.refreshLocationItem(holder.contentLayout2, message, holder, position);
        } catch (OutOfMemoryError error) {
            holder.contentLayout2.setVisibility(View.GONE);
            TZLog.e("MessageChatListAdapter", "setLocationUI...OutOfMemoryError...");
        }
    }

    /**
     * Inflates the speaker toggle into contentLayout, keeps it on the holder and starts it hidden.
     * A click passes this message to the activity's onToggleButtonClick. refreshSpeakerState calls
     * this only when the holder has no toggle yet.
     */
    public final void initToggleButton(ViewHolder holder, final DTMessage message) {
        (holder.toggleButton = (ToggleButton) ViewInflater.inflate(this.activity, LayoutRes2.chatting_item_toggle_button,
                holder.contentLayout)).setVisibility(View.GONE);
        holder.toggleButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                MessageChatListAdapter.this.activity.onToggleButtonClick(message);
            }
        });
    }

    public void setChatType(int chatType) {
        this.chatType = chatType;
    }

    /**
     * True for types 6, 19 and 92, the three types that showMessageByType sends to setVideoUI.
     */
    public final boolean isVideoMessage(DTMessage message) {
        int msgType = message.getMsgType();
        return msgType == 6 || msgType == 19 || msgType == 92;
    }

    /**
     * For received messages, flag 0 hides date and time. With any other flag, non-secretary
     * messages show the time only when no selection is active and the type is not 14. Types 1 and
     * 14 also hide the action area and the status line. Group chats then show the sender name and
     * avatar with a tap handler, while one-to-one chats hide both. Sent type-1 messages in a group
     * SMS conversation (type 3) show the recipient's phone contact name instead.
     */
    public final void bindSenderInfo(DTMessage message, ViewHolder holder) {
        if (!message.isSentMsg(AppInfo.getInstance().getUserNumber(), AppInfo.getInstance().getAccessTokenValue())) {
            if (message.getMsgFlag() == 0) {
                holder.dateText.setVisibility(View.GONE);
                holder.timeText.setVisibility(View.GONE);
            } else if (!UtilSecretary.isSecretaryMsg(message)) {
                if (this.selectedPosition == -1 && 14 != message.getMsgType()) {
                    holder.dateText.setVisibility(View.VISIBLE);
                    holder.timeText.setVisibility(View.VISIBLE);
                    holder.timeText.setText(TimeUtils.formatTime(message.getMsgTime()));
                } else {
                    holder.dateText.setVisibility(View.GONE);
                    holder.timeText.setVisibility(View.GONE);
                }
            }
            if (message.getMsgType() == 1 || message.getMsgType() == 14) {
                LinearLayout actionLayout = holder.actionLayout;
                if (actionLayout != null) {
                    actionLayout.setVisibility(View.GONE);
                }
                holder.statusImage.setVisibility(View.GONE);
            }
            if (!message.isGroupChat()) {
                holder.nameText.setVisibility(View.GONE);
                holder.avatarImage.setVisibility(View.GONE);
            } else {
                holder.nameText.setVisibility(View.VISIBLE);
                holder.avatarImage.setVisibility(View.VISIBLE);
                String senderName = MessageTools.getMessageSenderName(message);
                // Names longer than 24 characters are cut to 24 and followed by "...". A
                // 30-character name shows as its first 24 characters plus the dots, 27 in all.
                String shownName = senderName.length() > 24 ? senderName.substring(0, 24) + "..." : senderName;
                holder.nameText.setText(shownName);
                this.bindNameClickListener(holder.nameText, message);
            }
        } else if (message.getConversationType() == 3 && message.getMsgType() == 1 && message.isGroupChat()) {
            holder.nameText.setVisibility(View.VISIBLE);
            holder.avatarImage.setVisibility(View.VISIBLE);
            // The cast requires sent type-1 messages in type-3 group conversations to be
            // DtSmsTextMessage instances.
            String contactName = MessageTools.getPhoneDisplayName(((DtSmsTextMessage) message).getConversationPhoneNumber());
            String shownName = contactName.length() > 24 ? contactName.substring(0, 24) + "..." : contactName;
            holder.nameText.setText(shownName);
            this.bindNameClickListener(holder.nameText, message);
        }
    }

    /**
     * True for types 9, 336 and 592, the voice-like types whose speaker toggle follows the voice
     * audio route in refreshSpeakerState.
     */
    public final boolean isExtendedContentMessage(DTMessage message) {
        int msgType = message.getMsgType();
        return msgType == 9 || msgType == 336 || msgType == 592;
    }

    /**
     * Renders a pushed list of top-up promotions. The content decodes to a web message whose
     * msgContent JSON carries a "proms" array. Each entry that InteTopupPromotion accepts is kept,
     * and unparseable entries are dropped without notice. With at least one entry left, a
     * promotions view fills contentLayout2 at full width with the secretary icon and bubble. If
     * decoding fails or no entry survives, both content views stay hidden.
     */
    public void setPushedPromotionsForSendMoney(ViewHolder holder, DTMessage message, int position) {
        TZLog.i("MessageChatListAdapter", "setPushedPromotionsForSendMoney");
        holder.contentText.setVisibility(View.GONE);
        holder.contentLayout2.setVisibility(View.GONE);
        WebMessageInfo info = UtilSecretary.decodeWebOfflineMsg(message.getContent());
        if (info != null) {
            JSONArray array = null;
            try {
                String msgContent = info.getMsgContent();
                array = new JSONObject(msgContent).optJSONArray("proms");
            } catch (Exception e) {}
            if (array != null && array.length() > 0) {
                ArrayList<InteTopupPromotion> list = new ArrayList<>();
                for (int index = 0; index < array.length(); index++) {
                    InteTopupPromotion promotion = null;
                    try {
                        promotion = InteTopupPromotion.fromJSONObject(array.getJSONObject(index));
                    } catch (Exception e) {}
                    if (promotion != null) {
                        list.add(promotion);
                    }
                }
                if (list.size() > 0) {
                    View view = InteTopupDisplayViews.getSecretaryPromotionsView(this.activity, list, false);
                    holder.contentLayout2.setVisibility(View.VISIBLE);
                    holder.contentLayout2.removeAllViews();
                    holder.contentLayout2.addView(view, new LinearLayout.LayoutParams(-1, -2));
                    this.centerLayout(holder.contentLayout2);
                    this.setMessageIcon(holder, message);
                    this.setBubbleBackground(holder, message, position);
                }
            }
        }
    }

    /**
     * Gives the video frame a fixed size, the video width by the minimum video height, so the row
     * has dimensions before the content is parsed. refreshVideoItem may later replace it with a
     * size from the content or the thumbnail.
     */
    public final void applyFixedLayoutParams(View imageView) {
        //视频截图的尺寸
        int width = ChatImageSizes.chatVideoImgWidth;
        int height = ChatImageSizes.chatVideoImgMinHeight;

        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(width, height);
        imageView.setLayoutParams(params);
    }

    public void setSelectedPosition(int selectedPosition) {
        this.selectedPosition = selectedPosition;
    }

    public void addSelectedId(Integer selectedId) {
        this.selectedIds.add(selectedId);
    }

    /**
     * The content is a single promotion JSON object. It is shown through the same promotions view
     * as the pushed list, but with true as the last argument. A parse failure or null content
     * leaves both content views hidden.
     */
    public void setRemindPromotionForSendMoney(ViewHolder holder, DTMessage message, int position) {
        TZLog.i("MessageChatListAdapter", "setRemindPromotionForSendMoney");
        holder.contentText.setVisibility(View.GONE);
        holder.contentLayout2.setVisibility(View.GONE);
        String content = message.getContent();
        if (content != null) {
            InteTopupPromotion promotion = null;
            try {
                promotion = InteTopupPromotion.fromJSONObject(new JSONObject(content));
            } catch (Exception e) {}
            if (promotion != null) {
                ArrayList<InteTopupPromotion> list = new ArrayList<>();
                list.add(promotion);
                View view = InteTopupDisplayViews.getSecretaryPromotionsView(this.activity, list, true);
                holder.contentLayout2.setVisibility(View.VISIBLE);
                holder.contentLayout2.removeAllViews();
                holder.contentLayout2.addView(view, new LinearLayout.LayoutParams(-1, -2));
                this.centerLayout(holder.contentLayout2);
                this.setMessageIcon(holder, message);
                this.setBubbleBackground(holder, message, position);
            }
        }
    }

    /**
     * Attaches handlers according to the click flags already set on the layout; a flag that is off
     * leaves whatever handler the view had. A click in state 12 starts a transfer, other clicks
     * open the message through the activity, and a long-click opens the message menu. A null
     * layout is only logged.
     */
    public void rebindContentClickListener(final View layout, final DTMessage message, final int position) {
        if (layout != null) {
            if (layout.isClickable()) {
                if (message != null && message.getMsgState() == 12) {
                    layout.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (AppStorage.isStorageMounted() && NetworkUtil.isNetworkAvailable(MessageChatListAdapter.this.activity)) {
                                // Moving to state 8 and clearing both flags before starting means
                                // a second tap cannot start another transfer before the row is
                                // rebound. The whole branch needs mounted storage and a network;
                                // otherwise the tap does nothing.
                                message.setMsgState(8);
                                layout.setClickable(false);
                                layout.setLongClickable(false);
                                if (message.getMsgType() == 19) {
                                    DTSmsMmsMessage mmsMessage = (DTSmsMmsMessage) message;
                                    // MMS (type 19) and S3 video (type 92) are flagged to continue
                                    // over mobile data before their transfer starts. The
                                    // DownloaderMgr paths get no such flag.
                                    mmsMessage.setBContinueBy3G(true);
                                    SmsMessageRouter.routeStartUpload(mmsMessage);
                                } else if (message.getMsgType() == 92) {
                                    ((DtS3VideoMessage) message).setBContinueBy3G(true);
                                    SharingMessageManager.getInstance().downloadContent((DtSharingContentMessage) message);
                                } else if (DownloaderMgr.getInstance().isDownloading(message)) {
                                    DownloaderMgr.getInstance().pauseDownload(message);
                                } else {
                                    DownloaderMgr.getInstance().startDownload((DtSharingContentMessage) message);
                                }
                                // Listeners are told this message changed, so its row is redrawn
                                // in the new state.
                                ChatEventDispatcher.getInstance().notifyChatMessage295(message.getConversationUserId(), message);
                            }
                        }
                    });
                } else if (message.getMsgType() != 1048599) {
                    layout.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            TZLog.d("MessageChatListAdapter", " layout set Clickable true");
                            // Opening any attachment needs mounted storage; without it the tap is
                            // ignored.
                            if (AppStorage.isStorageMounted()) {
                                MessageChatListAdapter.this.activity.checkImagePermissionThenShow(message, v, position);
                            }
                        }
                    });
                }
            }
            // Returning true consumes the long press, so no click follows it.
            if (layout.isLongClickable()) {
                TZLog.d("MessageChatListAdapter", " layout set longClickable true");
                layout.setOnLongClickListener(new View.OnLongClickListener() {
                    @Override
                    public boolean onLongClick(View v) {
                        MessageChatListAdapter.this.activity.showMessageMenu(message, position);
                        return true;
                    }
                });
            }
        } else {
            TZLog.e("MessageChatListAdapter", "rebindContentClickListener...layout == null");
        }
    }
	
	/**
	 * Inflates the sent or received voice layout by direction, fills contentLayout2 with it at
	 * full size and binds it through refreshSmsVoiceItem. An OutOfMemoryError hides the content
	 * area.
	 */
	public void setSmsVoiceUI(ViewHolder holder, final DTMessage msg, final int position) {
        TZLog.d("MessageChatListAdapter", "setSMSVoiceUI position:" + position);
		holder.contentText.setVisibility(View.GONE);
		holder.contentLayout2.setVisibility(View.VISIBLE);
		
		try {
			Context context = activity;
            LayoutInflater vi = LayoutInflater.from(context);
			LinearLayout layout = null;
				if (msg.isSentMsg(AppInfo.getInstance().getUserNumber(), AppInfo.getInstance().getAccessTokenValue())) {
					layout = (LinearLayout)vi.inflate(LayoutRes2.messages_chat_msg_voice_to, null);
				} else {
					layout = (LinearLayout)vi.inflate(LayoutRes2.messages_chat_msg_voice_from, null);
                }

	        holder.contentLayout2.removeAllViews();
	        holder.contentLayout2.addView(layout, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));   
	        holder.contentLayout2.setVisibility(View.VISIBLE);
			
            refreshSmsVoiceItem(holder.contentLayout2, msg, holder, position);
		} catch (OutOfMemoryError e) {
			holder.contentLayout2.setVisibility(View.GONE);
			TZLog.e("MessageChatListAdapter", "setVoiceUI...OutOfMemoryError...");
		}
	}

	/**
	 * Tapping the sender name leaves this chat for one with the sender. Conversation type 0
	 * switches through changeViewToChatItem with the current conversation's signature. An SMS text
	 * in type 3 opens an SMS chat with its phone number. Types 5 to 7, as ResultCodes defines
	 * them, open an SMS chat for the group owner's private number, but only when the group is
	 * found. Each branch finishes this activity, at different points relative to the open call.
	 */
	public void bindNameClickListener(TextView userName, final DTMessage message) {
		if (userName != null) {
			userName.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					int convType = message.getConversationType();
					if (convType == 0) {
                        MessageChatListAdapter.this.activity.finish();
                        Conversation currentConversation = ChatManager.getInstance().getCurrentConversation();
                        ChatManager.getInstance().changeViewToChatItem(message.getSenderId(), MessageChatListAdapter.this.activity, currentConversation.getSignature());
					} else if (convType == 3 && message.getMsgType() == 1) {
				            DtSmsTextMessage smsMsg = (DtSmsTextMessage)message;
                            ChatManager.getInstance().openChatWithRedirect(message.getConversationId(), MessageChatListAdapter.this.activity);
				            MessageChatListAdapter.this.activity.finish();
				            ChatManager.getInstance().startSmsChat(MessageChatListAdapter.this.activity, message.getSenderId(), smsMsg.getConversationPhoneNumber());
					} else if (ResultCodes.isTypeFiveToSeven(convType)) {
						long groupId = Long.parseLong(message.getConversationId());
						//get ownerid
						HybridGroup group = GroupServiceManager.getInstance().getGroup(groupId);
						if (group != null) {
                            ChatManager.getInstance().openChatWithRedirect(message.getSenderId(), MessageChatListAdapter.this.activity);
                            MessageChatListAdapter.this.activity.finish();
                            ChatManager.getInstance().startSmsChatForGroupItem(MessageChatListAdapter.this.activity, group.getOwnerPrivateNumber(), message.getSenderId(), message.getConversationId());
						}
					}
				}
			});
		} else {
			TZLog.e("MessageChatListAdapter", "rebindNameClickListener...layout == null");
		}
	}
	
	/**
	 * Shows or hides the secretary type icon and its divider line together; true makes both
	 * visible.
	 */
	public final void setStatusIconVisible(ViewHolder holder, boolean succ) {
		holder.fileIcon.setVisibility(succ ? View.VISIBLE : View.GONE);
		holder.failIcon.setVisibility(succ ? View.VISIBLE : View.GONE);
	}
	
	/**
	 * Binds a contact card (types 5 and 94) in four steps: photo, state handling, name and
	 * selection. A stored photo appears only once its clip file is complete; otherwise HeadImgMgr
	 * draws one from the contact's user id, phone and name. Without mounted storage only the name
	 * is set. Any exception, from a cast or from parsing, ends the bind silently.
	 */
	public void refreshContactUIItem(View convertView, final DTMessage msg, ViewHolder holder,
			final int position) {
		if (convertView == null) {
			return;
		}
		try {
			if (holder == null) {
				// With no holder, the one tagged on the view is used, and its content, progress
				// and retry views are refreshed.
				holder = (ViewHolder)convertView.getTag();
				holder.contentLayout2 = (LinearLayout)convertView.findViewById(IdRes.chatting_content_layout);
				holder.progressLayout.setVisibility(View.GONE);
				holder.progressBar.setVisibility(View.GONE);
			}

			centerLayout(holder.contentLayout2);

			if (!msg.isSentMsg(AppInfo.getInstance().getUserNumber(), AppInfo.getInstance().getAccessTokenValue())) {
				if (msg.isGroupChat()) {
					holder.userNameText = (TextView)convertView.findViewById(IdRes.chatting_user_tv);
					bindNameClickListener(holder.userNameText, msg);
				}
			}
			
			ImageView contactPhotoImg = (ImageView) convertView.findViewById(IdRes.group_chat_infolist_item_photo);
			TextView contactNameTxt = (TextView) convertView.findViewById(IdRes.group_chat_infolist_item_name);
			
			DtSharingContentMessage message = (DtSharingContentMessage)msg;
			if(AppStorage.isStorageMounted()) {
				// Type 94 stores the contact in its big clip and other types in the small clip.
				// Both read the contact JSON from the conversation path plus that clip name.
				if (message.getMsgType() == 94) {
					TZLog.d("MessageChatListAdapter", "refreshContactUIItem getBigClipName:" + message.getBigClipName());
					if(message.getBigClipName() != null && !"".equals(message.getBigClipName())) {
						Bitmap clipBitmap = null;
						// The same path string is both the bitmap's cache key and the file whose
						// size is compared.
						String mKey = KeyboardUtil.getConversationPath(message.getConversationUserId()) + message.getBigClipName();
						long currentSize = KeyboardUtil.getFileSize(mKey);
						// the contact image is only shown once the clip file is complete
						if (currentSize >= message.getBigClipSize() && message.getBigClipSize() != 0) {
							ContactBean contact = ContactTools.loadContactFromJson(KeyboardUtil.getConversationPath(message.getConversationUserId()), message.getBigClipName());
							if(contact != null && contact.getImage() != null) {
								// The contact's image field is Base64 text. An empty decode result
								// leaves the bitmap null and falls through to the generated head
								// image.
								byte[] rawData = TZBase64.decode(contact.getImage(), 0);
								if (rawData != null && rawData.length > 0) {
									clipBitmap = BitmapCache.getInstance().getBitmapForContact(mKey, rawData);
								}
							}
							
							if(clipBitmap == null && contact != null) {
								// A user id that is not numeric becomes 0 instead of failing the
								// bind.
								long userId; 
								try{
									userId = Long.parseLong(contact.getUserId());
								}catch (NumberFormatException e){
									userId = 0;
								}
								HeadImgMgr.getInstance().loadHeadImage(0, userId , 0, null, contact.getPhoneNumberAt(0), contact.getDisplayName(), contactPhotoImg);
							} else if (clipBitmap != null) {
								contactPhotoImg.setImageBitmap(HeadImgMgr.getInstance().createHeadBitmap(clipBitmap));
							}
						}
							
					}
				} else {
					if(message.getSmallClipName() != null && !"".equals(message.getSmallClipName())) {
						Bitmap clipBitmap = null;
						String mKey = KeyboardUtil.getConversationPath(message.getConversationUserId()) +message.getSmallClipName();
						long currentSize = KeyboardUtil.getFileSize(mKey);
						if (currentSize >= message.getSmallClipSize() && message.getSmallClipSize() != 0) {
							ContactBean contact = ContactTools.loadContactFromJson(KeyboardUtil.getConversationPath(message.getConversationUserId()), message.getSmallClipName());
							if(contact != null && contact.getImage() != null) {
								byte[] rawData = TZBase64.decode(contact.getImage(), 0);
								if (rawData != null && rawData.length > 0) {
									clipBitmap = BitmapCache.getInstance().getBitmapForContact(mKey, rawData);
								}
							}
							if(clipBitmap != null){
								contactPhotoImg.setImageBitmap(HeadImgMgr.getInstance().createHeadBitmap(clipBitmap));
							} else {
								long userId; 
								try{
									userId = Long.parseLong(contact.getUserId());
								}catch (NumberFormatException e){
									userId = 0;
								}
								HeadImgMgr.getInstance().loadHeadImage(0, userId , 0, null, contact.getPhoneNumberAt(0), contact.getDisplayName(), contactPhotoImg);
							}
						}
						
							
					}
				}
				int msgState = message.getMsgState();
				String mKey = ChatManager.messageKey(message);
				MessageUploader uploader = null;
				// States 2, 3, 5, 9 and 10 show retry. State 4 shows progress. State 1 starts
				// sending unless a send is already under way, and shows progress. States 7 and 11
				// re-enable click and long-click. State 8 starts a download and disables the
				// bubble until the row is rebound in another state.
				switch (msgState) {
					case 2:
					case 3:
					case 5:
					case 9:
					case 10:
						holder.bubbleLayout.setClickable(true);
						holder.progressBar.setVisibility(View.GONE);
						bindCancelWarning(holder, msg);
						break;
					case 4:
						holder.bubbleLayout.setClickable(true);
						holder.progressBar.setVisibility(View.VISIBLE);
						break;
					case 1:
						// Conversation type 7 sends through S3GroupMessageManager.sendMessage2.
						// Other conversations send only when SharingMessageManager has no uploader
						// for the message, so rebinding does not start a second upload. Non-94
						// types check UploaderManager's map by messageKey the same way.
						if(94 == message.getMsgType()){
							if(message.getConversationType() == 7){
								S3GroupMessageManager.getInstance().sendMessage2(message);
							}else{
								if(!SharingMessageManager.getInstance().hasUploader(message)){
									SharingMessageManager.getInstance().sendMessage(message);
								}
							}
						}else{
							uploader = (MessageUploader)UploaderManager.uploaders.get(mKey);
							boolean uploading = (uploader != null);
							if (!uploading) {
								UploaderManager.getInstance().startUpload(message);
							} 					
						}
						holder.progressBar.setVisibility(View.VISIBLE);
						break;
					case 7:
					case 11:
						holder.bubbleLayout.setClickable(true);
						holder.bubbleLayout.setLongClickable(true);
						holder.progressBar.setVisibility(View.GONE);
						break;
					case 8:
						if(94 == message.getMsgType()){
							SharingMessageManager.getInstance().downloadContent(message);
						}else{
							if (!DownloaderMgr.getInstance().isDownloading(message)) {
								DownloaderMgr.getInstance().startDownload(message);
							}
						}
							holder.progressBar.setVisibility(View.VISIBLE);
							holder.bubbleLayout.setClickable(false);
							holder.bubbleLayout.setLongClickable(false);
						break;
					default:
						break;
				}
				// Runs after the switch, so the flags it just set decide which handlers are
				// attached.
				rebindContentClickListener(holder.bubbleLayout, msg, position);
				if(94 == message.getMsgType()){
					try {
						TZLog.d("MessageChatListAdapter", "refreshContactUIItem content:" + message.getContent());
			            // Type 94 content is JSON, and its "contactName" is shown; other types
			            // show the raw content. A JSON error is only logged and leaves the name
			            // unset.
			            JSONObject jsonContent = new JSONObject(message.getContent());
						contactNameTxt.setText(jsonContent.getString("contactName"));
			        } catch (JSONException e) {
			        	TZLog.d("MessageChatListAdapter", "refreshContactUIItem content exception:" + e.toString());
			        }
				}else{
					contactNameTxt.setText(message.getContent());
				}
				
				// Selection button visibility depends on chatMode, selectState and this state.
				showSelectForState(msgState, holder);
			} else {
				if(94 == message.getMsgType()){
					try {
			            JSONObject jsonContent = new JSONObject(message.getContent());
						contactNameTxt.setText(jsonContent.getString("contactName"));
			        } catch (JSONException e) {
			        	TZLog.d("MessageChatListAdapter", "refreshContactUIItem content exception:" + e.toString());
			        }
				}else{
					contactNameTxt.setText(message.getContent());
				}
				holder.progressBar.setVisibility(View.GONE);
				showSelectIfIdle(holder);
			}

		} catch(Exception e) {
		}		
	}

    /**
     * Inflates the secretary welcome layout into contentLayout2 at full size and binds it through
     * refreshSecretaryWelcomeItem. An OutOfMemoryError hides the content area.
     */
    public void setSecretaryWelcomeUI(ViewHolder holder, final DTMessage msg, final int position) {
        holder.contentText.setVisibility(View.GONE);
        holder.contentLayout2.setVisibility(View.VISIBLE);

        try {
            Context context = activity;
            LayoutInflater vi = LayoutInflater.from(context);
            LinearLayout layout = null;
            layout = (LinearLayout) vi.inflate(LayoutRes2.messages_chat_msg_secretary_welcome, null);

            holder.contentLayout2.removeAllViews();
            holder.contentLayout2.addView(layout, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
            holder.contentLayout2.setVisibility(View.VISIBLE);
            refreshSecretaryWelcomeItem(holder.contentLayout2, msg, holder, position);
        } catch (OutOfMemoryError e) {
            holder.contentLayout2.setVisibility(View.GONE);
            TZLog.e("MessageChatListAdapter", "setSecretaryWelcomeActivationUI...OutOfMemoryError...");
        }
    }

	/**
	 * Adds the position of every row except special messages to selectedIds and returns the set's
	 * size. Indexes count from the top of messages, including a skipped leading hint, so they
	 * match getView positions. Positions are added to the existing set, so a position already
	 * present counts once. Example: rows [hint 1048589, A, special, B] with an empty set add 1 and
	 * 3 and return 2.
	 */
	public int countFilteredMessages() {
		int i= 0;
		int count = messages.size();
		// a leading message of type 1048589 or 1048590 is not counted
		if (count > 0) {
			if (messages.get(0).getMsgType() == 1048589 || messages.get(0).getMsgType() == 1048590) {
				i = 1;
			}
		}

		// get real list need show.
		for (; i<count; ++i) {
			DTMessage msg = messages.get(i);

			if (isSpecialMessage(msg) == false) {
				selectedIds.add(i);
			}
		}

		return selectedIds.size();
	}

	/**
	 * Binds an image row (types 2, 17 and 91). It lays out a rounded placeholder and sizes the
	 * frame from the content's width and height. It loads the small clip as a thumbnail once that
	 * file is complete, drives the transfer by message state and wires the cancel overlay.
	 * Exceptions are logged and leave the row partly bound.
	 */
	public void bindChatItem(View view, DTMessage message, ViewHolder holder, int position) {
		if (view == null) {
			return;
		}
		// With no holder, the tagged one is used; its progress and retry views are looked up if
		// missing, then hidden.
		if (holder == null) {
			holder = (ViewHolder) view.getTag();
			holder.contentLayout2 = (LinearLayout) view.findViewById(IdRes.chatting_content_layout);
			// update warning...
			if (holder.progressLayout == null) {
				holder.progressLayout = (LinearLayout) view.findViewById(IdRes.cancel_warning_Button);
			}
			if (holder.progressLayout != null) {
				holder.progressLayout.setVisibility(View.GONE);
			}
			if (holder.progressBar == null) {
				holder.progressBar = (ProgressBar) view.findViewById(IdRes.chatting_progressBar);
			}
			if (holder.progressBar != null) {
				holder.progressBar.setVisibility(View.GONE);
			}
		}

		centerLayout(holder.contentLayout2);

		updateReadStatus(holder, message);

		if (!message.isSentMsg(AppInfo.getInstance().getUserNumber(), AppInfo.getInstance().getAccessTokenValue()) && message.isGroupChat()) {
			holder.userNameText = (TextView) view.findViewById(IdRes.chatting_user_tv);
			bindNameClickListener(holder.userNameText, message);
		}

		// default image
		final RelativeLayout ri = (RelativeLayout)view.findViewById(IdRes.chat_img_image);

		// The placeholder is the img_pic drawable with corners rounded by 5 dp, which is 15 px at
		// density 3.0. It stays as the frame background until the thumbnail replaces it.
		final Bitmap bmi = ((BitmapDrawable)resources.getDrawable(DrawableRes.img_pic)).getBitmap();
		final float roundPx = 5 * resources.getDisplayMetrics().density;
		final Bitmap defBitmap = ImageTools.getRoundedCornerBitmap(bmi, roundPx);

		DrawableUtil.setBackground(ri, new BitmapDrawable(resources, defBitmap));

		final ImageView blackTransparent = (ImageView)view.findViewById(IdRes.chat_img_black_transparent);
		final ImageView cancelImage = (ImageView)view.findViewById(IdRes.img_ing_cancelImg);
		final ProgressBar uploadProgress = (ProgressBar)view.findViewById(IdRes.img_ing_progressBar);
		final TextView sizeText = (TextView)view.findViewById(IdRes.tv_img_size);

		try {
			// Without mounted storage no file can be read or written. The overlays are cleared,
			// retry is shown, and the bind stops before any transfer logic.
			if (!AppStorage.isStorageMounted()) {
				resetSendingProgress(blackTransparent, cancelImage, uploadProgress, sizeText);
				bindCancelWarning(holder, message);
				return;
			}

			DtSharingContentMessage dtSharingContentMessage = (DtSharingContentMessage)message;

			int photoW = 0, photoH = 0;
			int layoutWidth = 0;
			int layoutHeight = 0;
			LinearLayout.LayoutParams contentParams = null;
			// update image layout size, and set content
			if (!"".equals(dtSharingContentMessage.getContent()) && dtSharingContentMessage.getContent() != null) {
				String content = dtSharingContentMessage.getContent();
				TZLog.d("MessageChatListAdapter", "Image...content=" + content);
				// Type 91 content is JSON with sw, sh and size. Other types use either
				// '#'-separated fields with the width at index 1 and the height at index 2, or,
				// with fewer than three fields, the same JSON. The JSON size also overwrites the
				// message's big clip size, which the progress overlay shows.
				if (dtSharingContentMessage.getMsgType() == 91) {
					JSONObject o = null;
					try {
						o = new JSONObject(content);
						photoW = o.getInt("sw");
						photoH = o.getInt("sh");
						dtSharingContentMessage.setBigClipSize(o.getInt("size"));
					} catch (JSONException e) {
						TZLog.d("MessageChatListAdapter", "Image...json exception= " + e.toString());
					}
				} else {
					String contentItems[] = content.split("#");
					if (contentItems.length > 2) {
						photoW = (int)(Double.parseDouble(contentItems[1]));
						photoH = (int)(Double.parseDouble(contentItems[2]));
					} else {
						JSONObject o = null;
						try {
							o = new JSONObject(content);
							photoW = o.getInt("sw");
							photoH = o.getInt("sh");
							dtSharingContentMessage.setBigClipSize(o.getInt("size"));
						} catch (JSONException e) {
							TZLog.d("MessageChatListAdapter", "Image...json exception= " + e.toString());
						}
					}
				}
				final int mMaxImgWidth = ChatImageSizes.chatPhotoImgWidth;
				final int mMaxImgHeight = ChatImageSizes.chatPhotoMaxHeight;
				int renderedImgWidth;
				int renderedImgHeight;
				// Fits the photo into the maximum width W and height H. With limits of 200 and
				// 300, an 800x400 photo becomes 200x100 and a 400x900 photo becomes 133x300. A
				// 1000x1200 photo first becomes 250x300 and is then capped at 200 wide, giving
				// 200x240. A photo inside both limits, such as 100x120, is drawn at W by 1.5W,
				// here 200x300.
				if (photoW > photoH) {
					if (photoW > mMaxImgWidth) {
						renderedImgWidth = mMaxImgWidth;
						renderedImgHeight = (int)((float)mMaxImgWidth / photoW * photoH);
					} else {
						renderedImgWidth = photoW;
						renderedImgHeight = photoH;
					}
				} else {
					if (photoH > mMaxImgHeight) {
						renderedImgHeight = mMaxImgHeight;
						renderedImgWidth = (int) (mMaxImgHeight / (float)photoH * photoW);
						if (renderedImgWidth > mMaxImgWidth) {
							renderedImgWidth = mMaxImgWidth;
							renderedImgHeight = (int)(mMaxImgWidth / (float)photoW * photoH);
						}
					} else {
						// Portrait or square photos that fit the height limit but are wider than W
						// are scaled to width W; with limits of 200 and 300, a 250x280 photo
						// becomes 200x224.
						if (photoW > mMaxImgWidth) {
							renderedImgWidth = mMaxImgWidth;
							renderedImgHeight = (int)((float)mMaxImgWidth / photoW * photoH);
						} else {
							renderedImgWidth = mMaxImgWidth;
							// A photo with no parsed size (0 by 0) also lands here and gets the W
							// by 1.5W frame. The 1.5 factor is truncated to an int, so a W of 201
							// gives 301.
							renderedImgHeight = (int)((mMaxImgWidth) * 1.5);
						}
					}
				}
				// layout size: the rendered size within the limits, otherwise the maximum
				layoutWidth = mMaxImgWidth;
				layoutHeight = mMaxImgHeight;
				// mMaxImgWidth is chatPhotoImgWidth itself, so within the limit the width comes
				// out as chatPhotoImgWidth either way; only the height varies with the photo.
				if (renderedImgWidth <= mMaxImgWidth) {
					if (renderedImgWidth < ChatImageSizes.chatPhotoImgWidth) {
						layoutWidth = ChatImageSizes.chatPhotoImgWidth;
					} else {
						layoutWidth = renderedImgWidth;
					}
				}
				// Heights within H are raised to at least chatImgMinHeight; a rendered height of
				// 100 with a minimum of 120 becomes 120. Heights above H keep the H set above.
				if (renderedImgHeight <= mMaxImgHeight) {
					if (renderedImgHeight < ChatImageSizes.chatImgMinHeight) {
						layoutHeight = ChatImageSizes.chatImgMinHeight;
					} else {
						layoutHeight = renderedImgHeight;
					}
				}
				TZLog.d("MessageChatListAdapter", "image layout width = " + layoutWidth + ", height = " + layoutHeight);
				TZLog.d("MessageChatListAdapter", "image width = " + photoW + ", height = " + photoH);
				contentParams = new LinearLayout.LayoutParams(layoutWidth, layoutHeight);
				contentParams.gravity = Gravity.CENTER;
				ri.setLayoutParams(contentParams);
				ri.setPadding(0, 0, 0, 0);
			}

			TZLog.d("MessageChatListAdapter", "small clip path + " + dtSharingContentMessage.getSmallClipPath() + " big clip path = " + dtSharingContentMessage.getBigClipPath());

			Bitmap bitmap = null;
			long fileSize = 0;
			// load the small clip
			if (null != dtSharingContentMessage.getSmallClipName() && !"".equals(dtSharingContentMessage.getSmallClipName())) {
				// The thumbnail file is the conversation directory plus the small clip name. Its
				// current length is kept in fileSize for the checks below.
				StringBuilder mapFileName = new StringBuilder();
				mapFileName.append(KeyboardUtil.getConversationDir(dtSharingContentMessage.getConversationUserId()));
				mapFileName.append(dtSharingContentMessage.getSmallClipName());
				File file = new File(mapFileName.toString());
				fileSize = file.length();

				// with a known small clip size, decode only once the file is complete
				if (0 != dtSharingContentMessage.getSmallClipSize()) {
					if (fileSize >= dtSharingContentMessage.getSmallClipSize()) {
						bitmap = BitmapCache.getInstance().getBitmapForPath(mapFileName.toString(), layoutWidth, layoutHeight, true);
					}
				} else {
					bitmap = BitmapCache.getInstance().getBitmapForPath(mapFileName.toString(), layoutWidth, layoutHeight, true);
				}

				// Without a decoded bitmap, the frame becomes a square of chatPhotoImgWidth
				// centred vertically, replacing the size computed from the content.
				if (bitmap == null) {
					LinearLayout.LayoutParams tmpParams = new LinearLayout.LayoutParams(ChatImageSizes.chatPhotoImgWidth, ChatImageSizes.chatPhotoImgWidth);
					tmpParams.gravity = Gravity.CENTER_VERTICAL;
					ri.setLayoutParams(tmpParams);
					ri.setGravity(Gravity.CENTER_VERTICAL);
				} else {
					if (null != bitmap) {
						TZLog.d("MessageChatListAdapter", "bitmap width = " + bitmap.getWidth() + ", height = " + bitmap.getHeight());
					}
				}
			} else {
				LinearLayout.LayoutParams tmpParams = new LinearLayout.LayoutParams(ChatImageSizes.chatPhotoImgWidth, ChatImageSizes.chatPhotoImgWidth);
				tmpParams.gravity = Gravity.CENTER_VERTICAL;
				ri.setLayoutParams(tmpParams);
				ri.setGravity(Gravity.CENTER_VERTICAL);
			}

			// checkSharingFileState may move the message to state 15 or 16, so the state for the
			// switch is read only after it.
			checkSharingFileState(dtSharingContentMessage);

			TZLog.d("MessageChatListAdapter", "msg status = " + dtSharingContentMessage.getMsgState() + ", bitmap = " + bitmap);
			// When the content gave no size, the frame takes the decoded bitmap's own size.
			if (contentParams == null && bitmap != null && fileSize >= dtSharingContentMessage.getSmallClipSize()) {
				LinearLayout.LayoutParams tmpParams = new LinearLayout.LayoutParams(bitmap.getWidth(), bitmap.getHeight());
				tmpParams.gravity = Gravity.CENTER;
				ri.setLayoutParams(tmpParams);
			}

			final String messageKey = ChatManager.messageKey(message);
			final int msgState = dtSharingContentMessage.getMsgState();

			// State 1 starts sending unless a send is already under way, and shows progress.
			// States 2 and 3 enable both flags and show retry. State 4 shows progress at 100.
			// States 5, 9 and 10 show retry with click only. States 7 and 11 enable both flags.
			// State 8 starts a download and disables the bubble. States 15 and 16 hide the read
			// time, status line and boss push area, and enable both flags.
			switch(msgState) {
				case 1:
					// For type 17 the router sends only if routeIsDownloaded reports false. Type
					// 91 follows the contact card's rule. Other types start UploaderManager only
					// when no uploader is registered under messageKey.
					if (17 == dtSharingContentMessage.getMsgType()) {
						if (!SmsMessageRouter.routeIsDownloaded((DTSmsMmsMessage)dtSharingContentMessage)) {
							SmsMessageRouter.routeSendMessage((DTSmsMmsMessage)dtSharingContentMessage);
						}
					} else if (91 == dtSharingContentMessage.getMsgType()) {
						if (dtSharingContentMessage.getConversationType() == 7) {
							S3GroupMessageManager.getInstance().sendMessage2(dtSharingContentMessage);
						} else if (!SharingMessageManager.getInstance().hasUploader(dtSharingContentMessage)) {
							SharingMessageManager.getInstance().sendMessage(dtSharingContentMessage);
						}
					} else {
						MessageUploader uploader = (MessageUploader) UploaderManager.uploaders.get(messageKey);

						if (uploader == null) {
							UploaderManager.getInstance().startUpload(dtSharingContentMessage);
						}
					}

					showSharingProgress(dtSharingContentMessage, blackTransparent, cancelImage, uploadProgress, sizeText);
					holder.bubbleLayout.setClickable(true);
					break;
				case 2:
				case 3:
					holder.bubbleLayout.setClickable(true);
					holder.bubbleLayout.setLongClickable(true);
					bindCancelWarning(holder, message);
					resetSendingProgress(blackTransparent, cancelImage, uploadProgress, sizeText);
					break;
				case 4:
					// Progress is forced to 100, so the overlay shows a full bar in this state.
					dtSharingContentMessage.setProgressImg(100);
					showSharingProgress(dtSharingContentMessage, blackTransparent, cancelImage, uploadProgress, sizeText);
					break;
				case 5:
				case 9:
				case 10:
					holder.bubbleLayout.setClickable(true);
					bindCancelWarning(holder, message);
					resetSendingProgress(blackTransparent, cancelImage, uploadProgress, sizeText);
					break;
				case 7:
				case 11:
					holder.bubbleLayout.setClickable(true);
					holder.bubbleLayout.setLongClickable(true);
					resetSendingProgress(blackTransparent, cancelImage, uploadProgress, sizeText);
					break;
				case 8:
					if (17 == dtSharingContentMessage.getMsgType()) {
						// Type 17 calls the router's routeStartUpload, and type 91 starts the
						// sharing download. Other types start DownloaderMgr unless it reports the
						// message as already downloading.
						SmsMessageRouter.routeStartUpload((DTSmsMmsMessage)dtSharingContentMessage);
					} else if (91 == dtSharingContentMessage.getMsgType()) {
						SharingMessageManager.getInstance().downloadContent(dtSharingContentMessage);
					} else {
						if (!DownloaderMgr.getInstance().isDownloading(dtSharingContentMessage)) {
							DownloaderMgr.getInstance().startDownload(dtSharingContentMessage);
						}
					}
					showSharingProgress(dtSharingContentMessage, blackTransparent, cancelImage, uploadProgress, sizeText);
					holder.bubbleLayout.setClickable(false);
					holder.bubbleLayout.setLongClickable(false);
					break;
				case 15:
				case 16:
					if (holder.readTimeText != null) {
						holder.readTimeText.setVisibility(View.GONE);
					}
					if (holder.avatarImage2 != null) {
						holder.avatarImage2.setVisibility(View.GONE);
					}
					if (holder.bossPushContainer != null) {
						holder.bossPushContainer.setVisibility(View.GONE);
					}
					holder.bubbleLayout.setClickable(true);
					holder.bubbleLayout.setLongClickable(true);
					resetSendingProgress(blackTransparent, cancelImage, uploadProgress, sizeText);
					break;
				default:
					break;
			}

			rebindContentClickListener(holder.bubbleLayout, message, position);

			// The thumbnail replaces the placeholder only when the same completeness test passes
			// as for the frame size.
			if (bitmap != null && fileSize >= dtSharingContentMessage.getSmallClipSize()) {
				DrawableUtil.setBackground(ri, new BitmapDrawable(bitmap));
			} else {
				TZLog.i("MessageChatListAdapter", "Image...bitmap == null");
			}

			showSelectForState(msgState, holder);
			updateReadStatus(holder, dtSharingContentMessage);

			// Only states 1 and 8 get a cancel handler; other states install none.
			bindImageTouchListener(msgState, holder, blackTransparent, cancelImage, uploadProgress, sizeText, message, position);

		} catch (Exception e) {
			TZLog.e("MessageChatListAdapter", " Exception e " + org.apache.commons.lang.exception.ExceptionUtils.getStackTrace(e));
		}
	}

    public Handler handler = new Handler();

    /**
     * Binds a location row (types 3, 18 and 93). It sets a rounded map placeholder and loads a
     * thumbnail from the small clip, bounded by thumbnailSize on both sides. The frame is resized
     * to that thumbnail, then the same state handling as other attachments runs. Without mounted
     * storage, only progress is hidden and selection shown. Any exception ends the bind silently.
     */
    public void refreshLocationItem(View view, DTMessage message, ViewHolder holder, int position) {
        if (view == null) {
            return;
        }
        TZLog.d("MessageChatListAdapter", "refreshLocationUIItem...msgType:" + message.getMsgType() + " msgState:" + message.getMsgState());
        try {
            boolean isSentMsg = true;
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

            if (!AppStorage.isStorageMounted()) {
                holder.progressBar.setVisibility(View.GONE);
                showSelectIfIdle(holder);
            } else {
                LinearLayout imageLayout = (LinearLayout) view.findViewById(R.id.chat_map_image);
                // The placeholder is the img_map drawable with corners rounded by 5 dp. It stays
                // as the background until a thumbnail loads.
                Bitmap scaledBitmap = ((BitmapDrawable) (resources.getDrawable(R.drawable.img_map))).getBitmap();
                float scale = resources.getDisplayMetrics().density;
                Bitmap scale_img = ImageTools.getRoundedCornerBitmap(scaledBitmap, scale * 5.0F);
                DrawableUtil.setBackground(imageLayout, new BitmapDrawable(resources, scale_img));
                final DtSharingContentMessage content = (DtSharingContentMessage) message;
                Bitmap scaledBitmap1 = null;
                if (content.getMsgType() == 93) {
                    TZLog.d("MessageChatListAdapter", "refreshLocationUIItem smallClipName:" + content.getSmallClipName());
                    if (content.getSmallClipName() != null && !"".equals(content.getSmallClipName())) {
                        String key = KeyboardUtil.getConversationFolder(content.getConversationUserId()) +
                                content.getSmallClipName();
                        scaledBitmap1 = BitmapCache.getInstance().getBitmapForPath(key,
                                ChatImageSizes.thumbnailSize,
                                ChatImageSizes.thumbnailSize, true);
                    }
                } else {
                    if (content.getSmallClipName() != null && !"".equals(content.getSmallClipName())) {
                    String key = KeyboardUtil.getConversationFolder(content.getConversationUserId()) +
                            content.getSmallClipName();
                    scaledBitmap1 = BitmapCache.getInstance().getBitmapForPath(key,
                            ChatImageSizes.thumbnailSize,
                            ChatImageSizes.thumbnailSize, true);
                    }
                }
                // The map frame takes the thumbnail's decoded size; without a thumbnail it keeps
                // the size from the inflated layout.
                if (scaledBitmap1 != null) {
                    imageLayout.setLayoutParams(new LinearLayout.LayoutParams(scaledBitmap1.getWidth(), scaledBitmap1.getHeight()));
                }
                String key = ChatManager.messageKey(content);
                int msgState = content.getMsgState();
                // State 1 sends unless a send is already under way. States 2, 3, 5, 9 and 10 show
                // retry, and state 4 shows progress. States 7 and 11 enable both flags. State 8
                // starts a download and disables the bubble. Type 18 uses the router, type 93 the
                // sharing or S3 group manager, and other types UploaderManager or DownloaderMgr.
                switch (msgState) {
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
                                SharingMessageManager.getInstance().sendMessage(content);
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
                rebindContentClickListener(holder.bubbleLayout, message,position);
                if (scaledBitmap1 != null) {
                    DrawableUtil.setBackground(imageLayout, new BitmapDrawable(scaledBitmap1));
                } else {
                    TZLog.i("MessageChatListAdapter", "Location...bitmap == null");
                }

                showSelectForState(msgState, holder);
                bindNothing(content, holder);
            }

        } catch (Exception e) {
        }
    }

    /**
     * The second argument works as a visibility value: callers pass View.VISIBLE (0) or View.GONE
     * (8), and only 0 shows the toggle. When shown, the toggle is checked from the voice audio
     * route for types 9, 336 and 592, or from the active call's speaker for type 263.
     * toggleAudioPlayer(true) then takes the wake lock and proximity sensor. Any other value hides
     * the toggle and releases both.
     */
    public void refreshSpeakerState(ViewHolder holder, int position, DTMessage message) {
        if (holder == null) {
            return;
        }

        if (holder.toggleButton == null) {
            initToggleButton(holder, message);
        }

        if (position == 0 ) {
            holder.toggleButton.setVisibility(View.VISIBLE);
            switch (message.getMsgType()) {
                case 9:
                case 592:
                case 336:
                    VoiceMessageAudioRouteSetting.VoiceMessageAudioRoute route = VoiceMessageAudioRouteSetting.getInstance().getAudioRoute();
                    // Only the SPEAKER and EARPHONE routes change the check; any other route
                    // leaves the toggle as it was.
                    if (route == VoiceMessageAudioRouteSetting.VoiceMessageAudioRoute.SPEAKER)
                        holder.toggleButton.setChecked(true);
                    else if (route == VoiceMessageAudioRouteSetting.VoiceMessageAudioRoute.EARPHONE)
                        holder.toggleButton.setChecked(false);
                    break;
                case 263:
                    // With no call found for the conversation user, the toggle is unchecked.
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

    /**
     * Binds an SMS voice row (type 336). The play state comes from the message or, when unset,
     * from SmsVoicePlayManager. The icon depends on play state, direction and read flag, and the
     * text shows the total or the remaining time. The message state then drives progress and
     * retry, the bubble width follows the duration, and selection and handlers are refreshed.
     */
    public void refreshSmsVoiceItem(View view, DTMessage message, ViewHolder holder, int position) {
        if (view == null) {
            return;
        }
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
        final DTSmsMmsMessage msg = (DTSmsMmsMessage) message;
        VoiceMessageWaveState msgWaveState = msg.getWaveState();
        // Without a stored wave state, the row shows PLAY if the manager is playing this message
        // id and sender, and STOP otherwise. The state is therefore never null past this point.
        if (msgWaveState == null){
            boolean isPlaying = SmsVoicePlayManager.getInstance().isPlayingMessage(msg.getMsgId(), msg.getSenderId());
            if (isPlaying){
                msgWaveState = VoiceMessageWaveState.PLAY;
            } else {
                msgWaveState = VoiceMessageWaveState.STOP;
            }
        }

        if (msgWaveState != null) {
            TZLog.d("MessageChatListAdapter", "msgWaveState != null");
            if (msgWaveState == VoiceMessageWaveState.PLAY) {
                // While playing, the activity animates the icon and the speaker toggle is shown;
                // pause and stop hide the toggle.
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
                // Stopped messages use different icons for unread (isRead 0) and read, in both
                // directions.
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
                // SMS voice durations are in seconds and are multiplied by 1000 for
                // formatDuration; 0 or a negative value shows as 1 second. The remaining time of a
                // playing message is converted the same way.
                int duration = msg.getDurationTime() <= 0 ? 1 : msg.getDurationTime();
                voiceText.setText(DurationFormatter.formatDuration(duration * 1000));
            } else {
                voiceText.setText(DurationFormatter.formatDuration(msg.getRemainPlayingTime() * 1000));
            }
        }
        int msgState = message.getMsgState();
        // States 1 and 4 show progress. States 7 and 11 hide progress and retry and enable both
        // flags. States 2, 3, 5 and 10 show retry. State 8 shows progress and disables the bubble,
        // and for type 336 also calls the router's routeStartUpload. Unknown states are only
        // logged.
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
        // The bubble width grows with the duration in seconds; see setVoiceWidthByDuration.
        setVoiceWidthByDuration(msg.getDurationTime(), holder.contentLayout2);
        updateVoiceWaveState(msgWaveState, holder, position);
        showSelectForState(msgState, holder);
        rebindContentClickListener(holder.bubbleLayout, message, position);
    }

    /**
     * Shows a talk invitation naming the sender and turns the voice icon into a join button. A tap
     * opens TalkMainActivity for the conversation's session and closes this activity, but only if
     * TalkManager still has a session for the conversation. The sender id must be numeric, and
     * voiceIcon is only looked up for received rows.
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
                if (session != null) {
                    Intent intent = new Intent(MessageChatListAdapter.this.activity, TalkMainActivity.class);
                    intent.putExtra("extra_join_talk_id", session.getSessionId());
                    MessageChatListAdapter.this.activity.startActivity(intent);
                    MessageChatListAdapter.this.activity.finish();
                }
            }
        });
        
   }

   /**
    * Hides progress and retry, sets the welcome text size, and applies the secretary icon and
    * bubble. Any exception is logged and leaves the row as inflated.
    */
   public void refreshSecretaryWelcomeItem(View view, DTMessage message, ViewHolder holder, int position) {
       if (view == null) {
            return;
        }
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

   /**
    * Binds the text from MessageUtil.getMessageContent; a null result binds nothing. Secretary
    * messages get an icon, a patterned bubble, UtilSecretary content and black text. Type 2513
    * shows only spannable content and hides the status lines, and other messages go through emoji
    * spans. The state then sets progress or retry, and plain type-1 messages containing a URL may
    * show a link preview.
    */
   public void refreshTextItem(ViewHolder holder, final DTMessage message, final int position) {
        String msgText = MessageUtil.getMessageContent(message);
        if (msgText != null) {
            holder.contentText.setVisibility(View.VISIBLE);
            holder.contentLayout2.setVisibility(View.GONE);
            holder.contentText.setTextSize(ChatManager.textSize/CallConfig.ratio);

            if (UtilSecretary.isSecretaryMsg(message)) {
                setMessageIcon(holder, message);
                setBubbleBackground(holder, message, position);
                Object content = UtilSecretary.getConversationContent(message);

                if (content.getClass().equals(SpannableString.class)) {
                    TZLog.d("MessageChatListAdapter", "SpannableString link text"+ content.toString());
                    holder.contentText.setText((SpannableString)content);
                } else {
                    TZLog.d("MessageChatListAdapter", "normal text");
                    holder.contentText.setText((String)content);
                    // Plain secretary text is passed to linkifyText; spannable content already
                    // carries its spans and is not.
                    linkifyText(holder.contentText, message);
                }
                
                holder.contentText.setTextColor(activity.getResources().getColor(R.color.black));
                
                // The click opens MoreMyAccountActivity from the application's current activity,
                // not from this adapter's activity.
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
                // For type 2513, a non-spannable result sets no text at all.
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
                setStatusIconVisible(holder, false);
                // When the emoji helper returns null, the plain text is shown unchanged.
                SpannableString spannString = EmojiUtils.buildEmojiSpannable(activity, msgText);
                if (spannString == null) {
                    holder.contentText.setText(msgText);
                } else {
                    holder.contentText.setText(spannString);
                }
            }
            int msgState = message.getMsgState();
            // State 4 shows progress. States 7 and 11 hide progress and retry, with long-click for
            // type 1 only. States 5 and 10 show retry. Other states change nothing.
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
            if (message.getMsgType() == 1) {
                holder.bubbleLayout.setClickable(true);
                // The first URL is taken from the lower-cased text, and its preview is looked up
                // under UrlUtils.getMd5 of that URL. The preview shows only with a non-empty
                // title. The bubble click then opens the message through the activity. A
                // PendingItem with the preview's url and key is cached, unless one already exists
                // for this sender and message id.
                if (UrlUtils.containsUrl(msgText)) {
                    String url = UrlUtils.extractUrl(msgText.toLowerCase());
                    LinkPreviewInfo item = LinkPreviewManager.getInstance().loadPreview(UrlUtils.getMd5(url), message);
                    TZLog.i("MessageChatActivity", 
                            " click able senderId:" + message.getSenderId() + " msgId:" + message.getMsgId() + " item:" + item);
                    if (item != null && item.title != null && !item.title.isEmpty()) {
                        showLinkPreview(holder, item);
                        holder.bubbleLayout.setOnClickListener(new View.OnClickListener() {

                            @Override
                            public void onClick(View v) {
                                MessageChatListAdapter.this.activity.checkImagePermissionThenShow(message, v, position);
                            }
                        });
                        TZLog.i("MessageChatActivity", 
                                " adapter getview senderId:" + message.getSenderId() + " msgId:" + message.getMsgId() + " position:" + position + " url:" + item.url);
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
            
            if (holder.actionLayout != null) {
                holder.actionLayout.setVisibility(View.GONE);
            }
        }
    }

    
    /**
     * Entry point for types 1 and 14. With no holder, the tagged one is used and its content, text
     * and progress views are looked up again. Type 14 goes to bindGiftMessage and everything else
     * to refreshTextItem, and handlers are rebound afterwards.
     */
    public void refreshItem(View view, DTMessage message, ViewHolder holder, int position) {
        if (null == view) {
            return;
        }
        if (holder == null) {
            holder = (ViewHolder) view.getTag();
            holder.contentLayout2 = (LinearLayout) view.findViewById(R.id.chatting_content_layout);
            holder.contentText = (TextView) view.findViewById(R.id.chatting_content_tv);
            holder.progressBar = (ProgressBar) view.findViewById(R.id.chatting_progressBar);
        }
        if (message.getMsgType() == 14) {
            bindGiftMessage(holder, message, position);
        } else {
            refreshTextItem(holder, message, position);
        }
        rebindContentClickListener(holder.bubbleLayout, message, position);
    }

    /**
     * Decides whether the date header shows by comparing with the previous row. The first row
     * always shows the full date. A later row on the same day hides the header when
     * TimeUtils.isCloseInTime holds and otherwise shows the same-day format. A row on a new day
     * shows the full date. The time line image is hidden for the first row and for same-day rows.
     */
    public void updateTimeHeader(ViewHolder holder, DTMessage message, int position) {
        Long time = message.getMsgTimestamp();
        Date date = TimeUtils.toDate(time);
        if (position > 0) {
            // The previous row may be a synthetic hint, whose timestamp is the time the adapter
            // created it.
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

    private static final String TAG = "MessageChatListAdapter";
    public Set<Integer> selectedPositions = null;
    public ArrayList<DTMessage> messageList = new ArrayList<DTMessage>();
    public int currentPosition;
    public int mode = 0;
    public WakeLockHelper wakeLockHelper = null;

    /**
     * Binds a video row from the message content, the cached thumbnail and the message state. For
     * some states this also starts an upload, a download or compression. A content parse error is
     * logged and skipped; any other exception stops the bind silently.
     */
    public void refreshVideoItem(final View view, final DTMessage message, final ViewHolder viewHolder, final int position) {
        if (view == null) {
            TZLog.i(TAG, "refreshVideoUIItem..view == null");
            return;
        }
        TZLog.i(TAG, "refreshVideoUIItem...msgtype:" + message.getMsgType() + " msgState:" + message.getMsgState() + " msgContent:" + message.getContent());
        ViewHolder holder = viewHolder;
        // With no holder, the tagged one is used, and its content, progress and retry views are
        // refreshed.
        if (holder == null) {
            holder = (ViewHolder) view.getTag();
            holder.contentLayout = (LinearLayout) view.findViewById(IdRes.chatting_content_layout);
            holder.progressLayout.setVisibility(View.GONE);
            holder.progressBar.setVisibility(View.GONE);
        }
        centerLayout(holder.contentLayout);
        if (!message.isSentMsg(AppInfo.getInstance().getUserNumber(), AppInfo.getInstance().getUserId())
                && message.isGroupChat()) {
            holder.userNameText = (TextView) view.findViewById(IdRes.chatting_user_tv);
            bindNameClickListener(holder.userNameText, message);
        }
        RelativeLayout rl_video_image = (RelativeLayout) view.findViewById(IdRes.chat_video_image);
        ImageView video_transparent = (ImageView) view.findViewById(IdRes.video_black_transparent);
        ImageView video_cancel = (ImageView) view.findViewById(IdRes.video_ing_cancelImg);
        final ImageView video_play_img = (ImageView) view.findViewById(IdRes.video_play_img);
        ImageView video_download_img = (ImageView) view.findViewById(IdRes.video_download_img);
        // By default the play icon is shown and the download icon hidden. State 12 swaps them, and
        // states 13, 15 and 16 hide the play icon.
        video_download_img.setVisibility(View.GONE);
        video_play_img.setVisibility(View.VISIBLE);
        TextView tv_video_size = (TextView) view.findViewById(IdRes.tv_video_size);
        TextView tv_video_len = (TextView) view.findViewById(IdRes.chat_video_time);
        ProgressBar pb_video_progress = (ProgressBar) view.findViewById(IdRes.video_ing_progressBar);
        ProgressBar compress_bar = (ProgressBar) view.findViewById(IdRes.video_compress_progress);
        // The fixed size is applied first, so the row has a frame even if the content gives no
        // dimensions.
        applyFixedLayoutParams(rl_video_image);
        String fileName = "";
        String localPathThumbnail, videoSize;
        DtSharingContentMessage msgFile = null;
        LinearLayout.LayoutParams videoParams = null;
        try {
            Bitmap srcBitmap = null;
            if (AppStorage.isStorageMounted()) {
                msgFile = (DtSharingContentMessage) message;
                if (msgFile.getContent() == null || "".equals(msgFile.getContent())) {
                    videoParams = null;
                } else try {
                    videoSize = msgFile.getContent();
                    if (msgFile.getMsgType() == 19) {
                        // Content here is '#'-separated: the size in bytes first, then width and
                        // height from index 1, and the length text at index 5. A non-numeric first
                        // field throws, which ends the content parsing but not the bind.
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
                            // The height keeps the video's aspect ratio at the fixed width: a
                            // 640x360 video at a width of 300 gives 300 / 640 * 360 = 168.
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
                        // Type 92 content is JSON with size, duration, sw and sh, and size also
                        // becomes the big clip size. A JSON error leaves videoParams null, so the
                        // thumbnail's size is used instead.
                        try {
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
                        // Type 6 content is size#length, optionally followed by width and height.
                        // The dimensions are used only when there are exactly four fields.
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
                } catch (RuntimeException e) {
                    // A parse error ends content parsing but not the bind; the fixed size or the
                    // thumbnail size then applies.
                    TZLog.e(TAG, "refreshVideoUIItem content parse error: " + e.toString());
                }
                localPathThumbnail = "";
                if (msgFile.getSmallClipName() != null && !"".equals(msgFile.getSmallClipName())) {
                    // The thumbnail is the user path prefix plus the small clip name, decoded
                    // within the video width and minimum height.
                    localPathThumbnail = KeyboardUtil.getUserPathPrefix(msgFile.getConversationUserId())
                            + msgFile.getSmallClipName();
                    srcBitmap = BitmapCache.getInstance().getBitmapForPath(localPathThumbnail,
                            ChatImageSizes.chatVideoImgWidth,
                            ChatImageSizes.chatVideoImgMinHeight, true);
                } else {
                    srcBitmap = null;
                }
                // With no size from the content, the frame takes the thumbnail's decoded size.
                if (videoParams == null && srcBitmap != null) {
                    videoParams = new LinearLayout.LayoutParams(srcBitmap.getWidth(), srcBitmap.getHeight());
                    rl_video_image.setLayoutParams(videoParams);
                }
                msgFile.getMsgState();
                // checkSharingFileState may change the state to 15 or 16, so the state is read
                // again after it.
                checkSharingFileState(msgFile);
                int videostate = msgFile.getMsgState();
                String key = ChatManager.messageKey(msgFile);
                // State 1 sends unless a send is already under way, and shows progress. States 2
                // and 3 show retry. States 4, 7 and 11 enable both flags. States 5, 9 and 10 show
                // retry with click only. State 8 starts a download and disables the bubble. States
                // 12 to 16 are handled below.
                switch (videostate) {
                case 1:
                    if (msgFile.getMsgType() == 19) {
                        if (!SmsMessageRouter.routeIsDownloaded((DTSmsMmsMessage) msgFile)) {
                            SmsMessageRouter.routeSendMessage((DTSmsMmsMessage) msgFile);
                        }
                    } else if (msgFile.getMsgType() == 92) {
                        if (msgFile.getConversationType() == 7) {
                            S3GroupMessageManager.getInstance().sendMessage2(msgFile);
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
                case 5:
                case 9:
                case 10:
                    holder.bubbleLayout.setClickable(true);
                    bindCancelWarning(holder, message);
                    resetProgressViews(video_transparent, video_cancel, tv_video_size, pb_video_progress);
                    break;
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
                // The play icon becomes a download icon. Tapping goes through
                // rebindContentClickListener's state-12 handler, which starts the transfer.
                case 12:
                    holder.bubbleLayout.setClickable(true);
                    holder.bubbleLayout.setLongClickable(true);
                    video_play_img.setVisibility(View.GONE);
                    video_download_img.setVisibility(View.VISIBLE);
                    resetProgressViews(video_transparent, video_cancel, tv_video_size, pb_video_progress);
                    break;
                // Compression runs only if a video path is set and
                // MessageChatActivity.imageSendPending is false. A missing source file hides the
                // size, length, play icon and compression bar and returns, skipping the handler,
                // thumbnail and selection steps below. Otherwise MessageUtil.compressAndSendVideo
                // runs and the compression bar shows.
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
                // State 14 shows the play icon and the retry button, with size and length hidden.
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
                // States 15 and 16 show the img_mov placeholder with every overlay hidden; the
                // thumbnail below is not applied for them.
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

                if (srcBitmap != null && videostate != 15 && videostate != 16) {
                    DrawableUtil.setBackground(rl_video_image, new BitmapDrawable(srcBitmap));
                } else {
                    TZLog.i(TAG, "Video...bitmap == null");
                }
                showSelectForState(videostate, holder);
                updateReadStatus(holder, message);
                bindTouchAction(videostate, holder, video_transparent, video_cancel, tv_video_size,
                        pb_video_progress, message, position);
            } else {
                // Without mounted storage, the overlays are reset with the size text still shown,
                // and only the selection button is updated.
                resetProgressViews(video_transparent, video_cancel, tv_video_size, pb_video_progress);
                showSelectIfIdle(holder);
            }
        } catch (Exception e) {
        }
    }

    /**
     * Tap handler for tip rows, ignored while any selection is active. Type 10008 opens
     * SMSChargeTipActivity with the current SMS rate rounded by CallRatesUtil. Type 1048626
     * extracts a number prefix from the conversation id and looks up the user's own GaldeRia
     * number for it. On a match it logs an analytics event and shows the extend confirmation;
     * without one the tap does nothing. Other types do nothing.
     */
    public final void setTipClickListener(View view, final DTMessage message) {
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (MessageChatListAdapter.this.selectedPosition != -1)
                    return;

                if (message.getMsgType() == 10008) {
                    float rate = MessageChatListAdapter.this.getSmsRate();
                    Intent tip = new Intent(MessageChatListAdapter.this.activity, SMSChargeTipActivity.class);
                    tip.putExtra("SMSRate", CallRatesUtil.calcUnitsRounded(rate));
                    MessageChatListAdapter.this.activity.startActivity(tip);
                } else if (message.getMsgType() == 1048626) {
                    TZLog.i(TAG, "setTipMessageClick, click sensitive tip.");
                    String number = BlockInboundSmsManager.getInstance().extractNumberPrefix(message.getConversationId());
                    GaldeRiaItemOfMine galdeRiaItem = GaldeRiaNumberManager.getInstance().findMineByNumber(number);
                    if (galdeRiaItem == null) {
                        return;
                    }
                    AnalyticsLogger.getInstance().logEventFull("blocked_sensitive_sms", "blocked_sensitive_sms_click_message", null, 0L);

                    ExtendGaldeRiaAction action = new ExtendGaldeRiaAction(message.getConversationId());
                    action.showExtendConfirmDialog(MessageChatListAdapter.this.activity, galdeRiaItem);
                }
            }
        });
    }

    /**
     * Calls the refresh method for the message type on a view whose content layout is already
     * inflated. Unlike showMessageByType, it inflates nothing. Types not listed bind nothing.
     */
    public void bindMessageByType(View view, DTMessage message, ViewHolder holder, int position) {
        int itemType = message.getMsgType();
        if (itemType == 1) {
            refreshItem(view, message, holder, position);
        } else if (itemType == 2) {
            bindChatItem(view, message, holder, position);
        } else if (itemType == 3) {
            refreshLocationItem(view, message, holder, position);
        } else if (itemType == 5) {
            refreshContactUIItem(view, message, holder, position);
        } else if (itemType == 6) {
            refreshVideoItem(view, message, holder, position);
        } else if (itemType == 9) {
            refreshVoiceItem(view, message, holder, position);
        } else if (itemType == 14) {
            refreshItem(view, message, holder, position);
        } else if (itemType == 336) {
            refreshSmsVoiceItem(view, message, holder, position);
        } else if (itemType == 592) {
            bindVoicemail(view, message, holder, position);
        } else if (itemType == 17) {
            bindChatItem(view, message, holder, position);
        } else if (itemType == 18) {
            refreshLocationItem(view, message, holder, position);
        } else if (itemType == 19) {
            refreshVideoItem(view, message, holder, position);
        } else if (itemType == 91) {
            bindChatItem(view, message, holder, position);
        } else if (itemType == 92) {
            refreshVideoItem(view, message, holder, position);
        } else if (itemType == 93) {
            refreshLocationItem(view, message, holder, position);
        } else if (itemType == 94) {
            refreshContactUIItem(view, message, holder, position);
        }
    }

    /**
     * Tip rows use LinkMovementMethod so links in the tip are tappable, and a transparent
     * highlight so a tap does not colour the text. Type 1048626 turns newlines into <br> before
     * Html.fromHtml, since HTML rendering would otherwise collapse them. Types 10008 and 1048626
     * also get setTipClickListener.
     */
    public final void bindTextMessage(DTMessage message, ViewHolder holder) {
        CharSequence messageContent = MessageUtil.getMessageContent(message);
        holder.messageText.setText(messageContent);
        holder.messageText.setHighlightColor(Color.TRANSPARENT);
        holder.messageText.setMovementMethod(LinkMovementMethod.getInstance());
        if (message.getMsgType() == 10008) {
            setTipClickListener(holder.messageText, message);
        } else if (message.getMsgType() == 1048626) {
            String content = messageContent.toString();
            content = content.replaceAll("\n", "<br>");
            holder.messageText.setText(Html.fromHtml(content));
            setTipClickListener(holder.messageText, message);
        }

    }

    /**
     * Binds a push-to-talk voice row (type 9). voiceMessageState 0 shows the red marker. For
     * received messages while the PushToTalk speaker is inactive, it also shows a voice icon whose
     * tap hides it and dismisses input. State 1 shows progress and disables the bubble, and state
     * 2 shows the duration text. The play state then picks the icon and text, the width follows
     * the duration, and selection and handlers are refreshed. Exceptions are logged with a stack
     * trace.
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
            if (msgState == 0) {
                voiceMessage.setVisibility(View.GONE);
                voiceReadImg.setVisibility(View.VISIBLE);
                voiceProgress.setVisibility(View.GONE);
                if (!message.isSentMsg(AppInfo.getInstance().getUserNumber(), AppInfo.getInstance().getUserId())
                        && holder.voiceIcon != null) {
                    if (PushToTalkManager.getInstance().isSpeakerActive()) {
                        holder.voiceIcon.setVisibility(View.GONE);
                    } else {
                        holder.voiceIcon.setVisibility(View.VISIBLE);
                        holder.voiceIcon.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                v.setVisibility(View.GONE);
                                MessageChatListAdapter.this.activity.onInputDismissed();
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
            // Without a stored wave state, the row shows MUTE when playing with the receiver
            // muted, PLAY when playing otherwise, and STOP when not playing.
            VoiceMessageWaveState msgWaveState = dtVoiceMessage.getVoiceMessageWaveState();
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
                    // PLAY and MUTE show the speaker toggle; PAUSE and STOP hide it.
                    refreshSpeakerState(holder, View.VISIBLE, message);
                } else if (msgWaveState == VoiceMessageWaveState.PAUSE) {
                    if (dtVoiceMessage.isSentMsg(AppInfo.getInstance().getUserNumber(), AppInfo.getInstance().getUserId())) {
                        voiceMessageImg.setBackgroundResource(DrawableRes.icon_voice_play7);
                    } else {
                        voiceMessageImg.setBackgroundResource(DrawableRes.icon_voice_play11);
                    }
                    refreshSpeakerState(holder, View.GONE, message);
                } else if (msgWaveState == VoiceMessageWaveState.STOP) {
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

                if (msgWaveState == VoiceMessageWaveState.STOP) {
                    // These durations are in milliseconds with a floor of 1000, so a 400 ms
                    // message shows as one second. While playing, the remaining time is shown
                    // instead.
                    int voiceDuration = dtVoiceMessage.getDuration();
                    int minDuration = 1000;
                    if (voiceDuration < minDuration) {
                        voiceDuration = minDuration;
                    }
                    voiceMessage.setText(DurationFormatter.formatDuration(voiceDuration));
                } else {
                    int voiceDuration = dtVoiceMessage.getRemainPlayingTime();
                    voiceMessage.setText(DurationFormatter.formatDuration(voiceDuration));
                }
            }

            // The width follows the duration; see setVoiceWidth.
            setVoiceWidth(dtVoiceMessage, holder.contentLayout);

            updateVoicePlayState(msgState, msgWaveState, holder, position);

            rebindContentClickListener(holder.bubbleLayout, message, position);
        } catch (Exception e) {
            TZLog.e(TAG, "catch a exception, e :" + e.toString());
            e.printStackTrace();
        }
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
        // Every type in this first group renders as text through refreshTextItem, and secretary
        // messages get per-type icons from setMessageIcon. Media types centre contentLayout2
        // horizontally before their setter runs. Type 298 only shows the retry button. Types not
        // listed bind nothing beyond the common parts of getView.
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
            holder.contentLayout2.setGravity(Gravity.CENTER_HORIZONTAL);
            bindImageLoadingView(holder, message, position);
            break;
        case 6:
        case 19:
        case 92:
            holder.contentLayout2.setGravity(Gravity.CENTER_HORIZONTAL);
            TZLog.d("MessageChatListAdapter", "before setVideoUI");
            setVideoUI(holder, message, position);
            break;
        case 9:
            setVoiceUI(holder, message, position);
            // The pending-play check runs after the bind, so the row exists when the deferred open
            // is posted.
            checkPlayVoiceMessage((DtVoiceMessage) message, v, position);
            break;
        case 3:
        case 18:
        case 93:
            holder.contentLayout2.setGravity(Gravity.CENTER_HORIZONTAL);
            TZLog.d("MessageChatListAdapter", "before setLocationUI");
            bindLocationView(holder, message, position);
            break;
        case 5:
        case 94:
            setContactUI(holder, message, position);
            break;
        case 14:
            bindGiftMessage(holder, message, position);
            break;
        case 263:
            setCallUI(holder, message, position);
            break;
        case 592:
            setVoicemailUI(holder, message, position);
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
            setPushedPromotionsForSendMoney(holder, message, position);
            break;
        case 1048614:
            setRemindPromotionForSendMoney(holder, message, position);
            break;
        default:
            break;
        }
    }

    /**
     * Binds a received voicemail (type 592); sent voicemails return at once. The call-back icon
     * shows only when chatType is 0. State 1 starts the download behind a loading bar, state 2
     * shows the duration text and state 3 shows retry. The play state then picks the icon, the
     * offline time, and the duration or remaining time. A null play state leaves them as inflated.
     */
    public void bindVoicemail(View convertView, DTMessage message, ViewHolder holder, int position) {
        if (convertView != null && message != null) {
            if (message.isSentMsg(AppInfo.getInstance().getUserId(), AppInfo.getInstance().getAccountId())) {
                return;
            }
            try {
                if (holder == null) {
                    holder = (ViewHolder) convertView.getTag();
                    holder.contentLayout = (LinearLayout) convertView.findViewById(IdRes.chatting_content_layout);
                    holder.progressLayout.setVisibility(View.GONE);
                    holder.progressBar.setVisibility(View.GONE);
                    holder.callIcon = (ImageView) convertView.findViewById(IdRes.chatting_voice);
                    holder.offlineTimeTitle = (TextView) convertView.findViewById(IdRes.offline_time_title);
                    holder.offlineTimeText = (TextView) convertView.findViewById(IdRes.offline_time_text);
                }
                if (holder.offlineTimeTitle != null) {
                    holder.offlineTimeTitle.setVisibility(View.GONE);
                }
                if (holder.offlineTimeText != null) {
                    holder.offlineTimeText.setVisibility(View.GONE);
                }
                if (holder.callIcon != null) {
                    holder.callIcon.setImageResource(DrawableRes.icon_chat_voicemail_call);
                    if (chatType == 0) {
                        holder.callIcon.setVisibility(View.VISIBLE);
                    } else {
                        holder.callIcon.setVisibility(View.GONE);
                    }
                    // A tap logs a call event, stops any active voicemail playback, and starts a
                    // call to the sender after PreCallTestMgr's quality check.
                    holder.callIcon.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            ContactListItemModel contact = ContactDataMgr.getInstance().findContactByUserId(message.getSenderId());
                            AnalyticsLogger.getInstance().sendEvent("pstn_call", "pstn_call_entrance_msg_list_long_click", null, 0L);
                            // 回拨前先停止正在播放的语音留言
                            if (VoicemailPlayMgr.getInstance().isActive()) {
                                VoicemailPlayMgr.getInstance().stopPlayback();
                                VoicemailPlayMgr.getInstance().destroy();
                            }
                            PreCallTestMgr.checkQualityAndStartPstnCall(MessageChatListAdapter.this.activity, message.getSenderId(), contact);
                        }
                    });
                }
                centerLayout(holder.contentLayout);
                updateReadStatus(holder, message);
                ImageView voiceImage = (ImageView) convertView.findViewById(IdRes.chat_voicemail_img);
                LinearLayout textLayout = (LinearLayout) convertView.findViewById(IdRes.chat_voicemail_text_layout);
                TextView durationView = (TextView) convertView.findViewById(IdRes.chat_voicemail_text);
                ProgressBar loadingBar = (ProgressBar) convertView.findViewById(IdRes.chat_voicemail_progressBar);
                DtSmsVoicemailMessage voicemailMessage = (DtSmsVoicemailMessage) message;
                int msgState = voicemailMessage.getMsgState();
                if (msgState == 1) {
                    textLayout.setVisibility(View.GONE);
                    loadingBar.setVisibility(View.VISIBLE);
                    VoicemailMgr.getInstance().downloadVoicemail(voicemailMessage);
                } else if (msgState == 2) {
                    textLayout.setVisibility(View.VISIBLE);
                    loadingBar.setVisibility(View.GONE);
                } else if (msgState == 3) {
                    loadingBar.setVisibility(View.GONE);
                    bindCancelWarning(holder, message);
                }
                // Here the click flags and handlers go on contentLayout2 instead of the bubble.
                holder.contentLayout2.setClickable(true);
                holder.contentLayout2.setLongClickable(true);
                rebindContentClickListener(holder.contentLayout2, message, position);
                VoiceMessageWaveState waveState = voicemailMessage.getWaveState();
                if (waveState != null) {
                    if (waveState == VoiceMessageWaveState.PLAY) {
                        activity.playVoiceAnimation(voiceImage, voicemailMessage.isSentMsg(AppInfo.getInstance().getUserId(), AppInfo.getInstance().getAccountId()));
                        refreshSpeakerState(holder, View.VISIBLE, message);
                    } else if (waveState == VoiceMessageWaveState.PAUSE) {
                        if (!voicemailMessage.isSentMsg(AppInfo.getInstance().getUserId(), AppInfo.getInstance().getAccountId())) {
                            voiceImage.setBackgroundResource(DrawableRes.icon_voice_play10);
                        }
                        refreshSpeakerState(holder, View.GONE, message);
                        // Paused or stopped messages with a non-zero flag show the offline time
                        // title and time, but only when no selection is active.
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
                        if (voicemailMessage.getIsRead() == 0) {
                            if (!voicemailMessage.isSentMsg(AppInfo.getInstance().getUserId(), AppInfo.getInstance().getAccountId())) {
                                voiceImage.setBackgroundResource(DrawableRes.icon_voice_play10);
                            }
                        } else if (!voicemailMessage.isSentMsg(AppInfo.getInstance().getUserId(), AppInfo.getInstance().getAccountId())) {
                            voiceImage.setBackgroundResource(DrawableRes.icon_voice_play9);
                        }
                        refreshSpeakerState(holder, View.GONE, message);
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
                        // The remaining time is the duration minus the playback progress; a
                        // duration of 30 with progress 12 formats 18.
                        durationView.setText(VoicemailUtil.formatDuration(voicemailMessage.getDuration() - voicemailMessage.getProgress()));
                    }
                }
                // Selection radios then follow the state and play state; see resetVoiceWaveState.
                resetVoiceWaveState(msgState, waveState, holder, position);
                TZLog.i("MessageChatListAdapter", "voicemail call session id: " + voicemailMessage.getCallSessionId());
            } catch (Exception e) {
                // 绑定失败时忽略，保持界面现状
            }
        }
    }

    /**
     * Picks the bubble background of secretary-style messages. Types 10001 and 1813 use white,
     * with a separate sent variant. Type 1814 uses a white stroke with no padding, and 1048613 and
     * 1048614 use plain white. All other types alternate blue and orange by position, each with a
     * sent variant.
     */
    public final void setBubbleBackground(ViewHolder holder, DTMessage message, int position) {
        if (message.getMsgType() != 10001 && message.getMsgType() != 1813) {
            if (message.getMsgType() == 1814) {
                holder.contentLayout2.setBackgroundResource(DrawableRes.ellipse_bg_white_strok);
                holder.contentLayout2.setPadding(0, 0, 0, 0);
            } else if (message.getMsgType() != 1048613 && message.getMsgType() != 1048614) {
                // 首条为欢迎消息时不计入交替配色
                if ((messages.size() > 0 && messages.get(0).getMsgType() == 10001 ? position - 1 : position) % 2 == 0) {
                    // Parity example: with a welcome message at row 0, row 1 counts as 0 and gets
                    // blue, and row 2 gets orange. Without the welcome message, row 0 is blue and
                    // row 1 is orange.
                    if (message.isSentMsg(AppInfo.getInstance().getUserId(), AppInfo.getInstance().getAccountId())) {
                        holder.contentLayout2.setBackgroundResource(DrawableRes.ele_pop_blue_secretary1);
                    } else {
                        holder.contentLayout2.setBackgroundResource(DrawableRes.ele_pop_blue_secretary);
                    }
                } else if (message.isSentMsg(AppInfo.getInstance().getUserId(), AppInfo.getInstance().getAccountId())) {
                    holder.contentLayout2.setBackgroundResource(DrawableRes.ele_pop_orange_secretary1);
                } else {
                    holder.contentLayout2.setBackgroundResource(DrawableRes.ele_pop_orange_secretary);
                }
            } else {
                holder.contentLayout2.setBackgroundResource(DrawableRes.ele_pop_white_secretary);
            }
        } else if (message.isSentMsg(AppInfo.getInstance().getUserId(), AppInfo.getInstance().getAccountId())) {
            holder.contentLayout2.setBackgroundResource(DrawableRes.ele_pop_white_secretary1);
        } else {
            holder.contentLayout2.setBackgroundResource(DrawableRes.ele_pop_white_secretary);
        }
    }

    public void removeSelectedId(Integer id) {
        selectedIds.remove(id);
    }

    /**
     * Sets contentLayout2 horizontal so the icon sits beside the text, and picks the icon by type
     * group: gift, get, credits, number, deducted or warning. Listed types show the icon and its
     * line, and any other type hides both. The footer and status line are always hidden, and
     * bodyText, the same view as contentText, gets clickable links.
     */
    public final void setMessageIcon(ViewHolder holder, DTMessage item) {
        holder.contentLayout2.setOrientation(LinearLayout.HORIZONTAL);
        int msgType = item.getMsgType();
        switch (msgType) {
        case 14:
            holder.messageIcon.setImageResource(DrawableRes.icon_chat_gift);
            setStatusIconVisible(holder, true);
            break;
        case 315:
        case 531:
        case 540:
        case 595:
        case 596:
        case 597:
            holder.messageIcon.setImageResource(DrawableRes.icon_chat_get);
            setStatusIconVisible(holder, true);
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
            holder.messageIcon.setImageResource(DrawableRes.icon_chat_credits);
            setStatusIconVisible(holder, true);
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
            holder.messageIcon.setImageResource(DrawableRes.icon_chat_dingtonenumber);
            setStatusIconVisible(holder, true);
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
            holder.messageIcon.setImageResource(DrawableRes.icon_chat_deducted);
            setStatusIconVisible(holder, true);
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
            holder.messageIcon.setImageResource(DrawableRes.icon_chat_warning);
            setStatusIconVisible(holder, true);
            break;
        default:
            setStatusIconVisible(holder, false);
            break;
        }
        LinearLayout footer = holder.footerLayout;
        if (footer != null) {
            footer.setVisibility(View.GONE);
        }
        holder.bodyText.setMovementMethod(LinkMovementMethod.getInstance());
        holder.statusImage.setVisibility(View.GONE);
    }

    /**
     * Removes every message of type 1048608 or 1048626 from the given list in place. Matches are
     * collected first and removed with removeAll, so the list is not changed while the loop
     * iterates over it. Null or empty input is left alone.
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

    /**
     * Empties the selection. Unlike clearSelectedIds, it expects the set to exist already.
     */
    public void clearSelected() {
        selectedIds.clear();
    }

    /**
     * selectedIds is not adjusted, so stored positions after the removed row now refer to the row
     * that followed.
     */
    public void removeMessageAt(int position) {
        messages.remove(position);
    }
	/**
	 * Set to false when the recent hint on a 1048590 row is tapped.
	 */
	public boolean showUnread;
	public String searchKey;
	/**
	 * Selection sub-state, -1 by default. The select buttons need 0 in multi-select mode and any
	 * value above -1 in single-select mode.
	 */
	public int selectState = -1;
	/**
	 * Sql id of the row that getView draws with a red bubble; -1 turns the highlight off.
	 */
	public int highlightMsgSqlId;

	/**
	 * Fills the hint row only in the default chatMode 0; any other mode hides the row and both
	 * texts. The content must hold two integer fields, or parsing throws. Type 1048589 shows the
	 * unload hint with the first count and, when the second count is above 0, a red unread hint.
	 * Type 1048590 shows the unread count on the first line and a recent hint in the time colour.
	 * Example: "40#3" on a 1048589 row gives an unload hint for 40 and a red unread hint for 3.
	 */
	public final void bindLoadHint(final DTMessage message, ViewHolder viewholder, View view) {
		// content holds "<unloaded count>#<unread count>"
		String[] counts = message.getContent().split("#");
		int unloadedCount = Integer.parseInt(counts[0]);
		int unreadCount = Integer.parseInt(counts[1]);
		if (chatMode != 0) {
			view.setVisibility(View.GONE);
			viewholder.unreadHintText.setVisibility(View.GONE);
			viewholder.loadHintText.setVisibility(View.GONE);
			return;
		}
		view.setVisibility(View.VISIBLE);
		viewholder.loadHintText.setVisibility(View.VISIBLE);
		if (message.getMsgType() == 1048589) {
			String hint = String.format(resources.getString(AppResources.StringIds.messages_chat_unload_hint), Integer.valueOf(unloadedCount));
			viewholder.loadHintText.setText(hint);
			if (unreadCount > 0) {
				viewholder.unreadHintText.setVisibility(View.VISIBLE);
				viewholder.unreadHintText.setText(resources.getString(AppResources.StringIds.messages_chat_unread_hint, Integer.valueOf(unreadCount)));
				// -65536 is the ARGB int 0xFFFF0000, opaque red, the same value as Color.RED.
				viewholder.unreadHintText.setTextColor(-65536);
			} else {
				viewholder.unreadHintText.setVisibility(View.GONE);
			}
		} else if (message.getMsgType() == 1048590) {
			viewholder.loadHintText.setText(resources.getString(AppResources.StringIds.messages_chat_unread_hint, Integer.valueOf(unreadCount)));
			viewholder.unreadHintText.setVisibility(View.VISIBLE);
			viewholder.unreadHintText.setText(resources.getString(AppResources.StringIds.message_chat_recent_hint));
			viewholder.unreadHintText.setTextColor(resources.getColor(AppResources.ColorIds.messages_time_text));
		}
		// Taps post events for the chat screen. The first line posts LoadHistoryEvent, and only on
		// 1048589 rows.
		viewholder.loadHintText.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (message.getMsgType() == 1048589) {
					org.greenrobot.eventbus.EventBus.getDefault().post(new LoadHistoryEvent());
				}
			}
		});
		// On 1048589 rows, the second line posts LoadUnreadEvent. On 1048590 rows it reloads the
		// list from ChatManager through setMessages, which skips setMessageList's filtering and
		// puts a new 1048590 hint on top when the list is not empty.
		viewholder.unreadHintText.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (message.getMsgType() == 1048589) {
					org.greenrobot.eventbus.EventBus.getDefault().post(new LoadUnreadEvent());
				} else if (message.getMsgType() == 1048590) {
					MessageChatListAdapter.this.showUnread = false;
					MessageChatListAdapter.this.setEditMode(false);
					MessageChatListAdapter.this.setMessages(ChatManager.getInstance().getMessages());
					MessageChatListAdapter.this.notifyDataSetChanged();
				}
			}
		});
	}

	/**
	 * Removes the first SMS charge tip (type 10008) unless the tip should stay. It stays when free
	 * SMS is unsupported for the conversation or free mode is off, and at the same time no calling
	 * plan is bought or bandwidth is unsupported. The loop stops right after the removal, so the
	 * iterator is never advanced over the changed list.
	 */
	public final void removeSystemMsg(ArrayList<DTMessage> messages) {
		if (messages == null || messages.isEmpty()) {
			return;
		}
		Conversation conv = ChatManager.getInstance().getCurrentConversation();
		boolean shouldRemoveMsg = (!FreeSmsManager.getInstance()
				.isFreeSmsSupported(conv))
				|| (!FreeSmsManager.getInstance().isFreeMode());

		boolean shouldShowPlanNoti = (!CallingPlanManager.getInstance()
				.hasBoughtPlans())
				|| (!FreeSmsManager.getInstance().isBandwidthSupported(conv));
		if (shouldRemoveMsg && shouldShowPlanNoti) {
			return;
		}
		Iterator<DTMessage> iterator = messages.iterator();
		while (iterator.hasNext()) {
			DTMessage message = iterator.next();
			if (message.getMsgType() == 10008) {
				messages.remove(message);
				break;
			}
		}
	}

	/**
	 * Replaces the shown rows with the given list, without the filtering that setMessageList
	 * applies; null empties the list. A 1048590 hint with the current conversation's unread count
	 * then goes on top, provided a conversation is current and the list is not empty.
	 */
	public void setMessages(ArrayList<DTMessage> messages) {
		if (messages == null) {
			this.messages.clear();
			return;
		}
		this.messages.clear();
		this.messages.addAll(messages);
		Conversation conversation = ChatManager.getInstance().getCurrentConversation();
		if(conversation!=null){
			String conversationId = conversation.getConversationId();
			addGroupNotifyMsg(UnreadManager.getInstance().getUnreadNum(conversationId), conversationId);
		}
	}

	/**
	 * Sets the unread marker, the unread icon and the read time. For unread messages the rules run
	 * in order, and later rules override earlier ones. Both are first shown for one-to-one chats
	 * or qualifying group messages. They are then hidden for received messages of the five receipt
	 * types, for conversation type 1, and for sent messages in type 3. A sent text in a one-to-one
	 * chat keeps both shown; a received one ends with both hidden. Read messages hide both, and
	 * sent ones show the read time when TimeUtils allows it.
	 */
	public void updateReadStatus(ViewHolder viewholder, DTMessage message) {
		if (message.getIsRead() == 0) {
			if (viewholder.unreadLayout != null) {
				if (!message.isGroupChat()
						|| ((isGroupReadReceiptType(message) || isReceiverReadReceiptType(message)) && !message.isSentMsg(
								AppInfo.getInstance().getUserNumber(),
								AppInfo.getInstance().getAccessTokenValue()))) {
					viewholder.unreadLayout.setVisibility(View.VISIBLE);
				}
			}
			if (viewholder.unreadIcon != null) {
				if (!message.isGroupChat()
						|| isGroupReadReceiptType(message)
						|| (isReceiverReadReceiptType(message) && !message.isSentMsg(
								AppInfo.getInstance().getUserNumber(),
								AppInfo.getInstance().getAccessTokenValue()))) {
					viewholder.unreadIcon.setVisibility(View.VISIBLE);
				}
			}
			if (!message.isSentMsg(AppInfo.getInstance().getUserNumber(),
					AppInfo.getInstance().getAccessTokenValue())) {
				if (1 == message.getMsgType()
						|| 14 == message.getMsgType()
						|| 2 == message.getMsgType()
						|| 8300 == message.getMsgType()
						|| 8298 == message.getMsgType()) {
					if (viewholder.unreadLayout != null) {
						viewholder.unreadLayout.setVisibility(View.GONE);
					}
					if (viewholder.unreadIcon != null) {
						viewholder.unreadIcon.setVisibility(View.GONE);
					}
				}
			} else {
				if (viewholder.readTimeText != null) {
					viewholder.readTimeText.setVisibility(View.GONE);
				}
			}
			if (message.getConversationType() == 1) {
				if (viewholder.unreadLayout != null) {
					viewholder.unreadLayout.setVisibility(View.GONE);
				}
				if (viewholder.unreadIcon != null) {
					viewholder.unreadIcon.setVisibility(View.GONE);
				}
			}
			if (message.getConversationType() == 3
					&& message.isSentMsg(
							AppInfo.getInstance().getUserNumber(),
							AppInfo.getInstance().getAccessTokenValue())) {
				if (viewholder.unreadLayout != null) {
					viewholder.unreadLayout.setVisibility(View.GONE);
				}
				if (viewholder.unreadIcon != null) {
					viewholder.unreadIcon.setVisibility(View.GONE);
				}
			}
		} else {
			if (viewholder.unreadLayout != null) {
				viewholder.unreadLayout.setVisibility(View.GONE);
			}
			if (viewholder.unreadIcon != null) {
				viewholder.unreadIcon.setVisibility(View.GONE);
			}
			if (message.isSentMsg(AppInfo.getInstance().getUserNumber(),
					AppInfo.getInstance().getAccessTokenValue())) {
				// TimeUtils.shouldShowReadTime decides from the read time and the send time. Type
				// 14 never shows the read time.
				final boolean showReadTime = TimeUtils.shouldShowReadTime(
						message.getMsgReadTime(), message.getMsgTimestamp());
				if (viewholder.readTimeText != null) {
					if (showReadTime
							&& 14 != message.getMsgType()) {
						viewholder.readTimeText
								.setText(TimeUtils.formatTimeWithPattern(
										message.getMsgReadTime(),
										resources.getString(AppResources.StringIds.messages_chat_read_time)));
						viewholder.readTimeText.setVisibility(View.VISIBLE);
					} else {
						viewholder.readTimeText.setVisibility(View.GONE);
					}
				}
			}
		}
	}

	/**
	 * Removes a free SMS run-out notice or a group over-limit notice from the end of the list.
	 * Only the last row is checked, because the add methods always append these notices there.
	 */
	public final void removeRunoutMsg() {
		if (messages.isEmpty()) {
			return;
		}
		int size = messages.size() - 1;
		int type = messages.get(size).getMsgType();
		if (type == FreeSmsManager.MSG_TYPE_GROUP_FREE_SMS_RUNOUT || type == FreeSmsManager.MSG_TYPE_GROUP_SMS_OVER_LIMIT || type == FreeSmsManager.MSG_TYPE_FREE_SMS_RUNOUT) {
			messages.remove(size);
			TZLog.d("MessageChatListAdapter", "removeRunoutMsg...");
		}
	}

	/**
	 * Video counterpart of bindImageTouchListener. On ACTION_DOWN, state 8 stops incoming work and
	 * state 1 stops outgoing work, consuming the gesture; other states install nothing. Type 19
	 * uses the router, type 92 goes to the sharing or S3 manager, and other types to DownloaderMgr
	 * or the registered uploader. Progress views are reset through resetProgressViews, which
	 * leaves the size shown.
	 */
	public void bindTouchAction(final int msgType, final ViewHolder viewholder,
			final ImageView uploadingBtn,
			final ImageView chatImgResend, final TextView chatImgSize, final ProgressBar chatPro,
			final DTMessage message, final int position) {
		switch (msgType) {
		case 8:
			chatImgResend.setOnTouchListener(new View.OnTouchListener() {
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					if (event.getAction() == MotionEvent.ACTION_DOWN) {
						if (message.getMsgType() == 19) {
							SmsMessageRouter.routeStartDownload((DTSmsMmsMessage) message);
						} else if (message.getMsgType() == 92) {
							SharingMessageManager.getInstance().cancelDownload((DtSharingContentMessage) message);
						} else if (DownloaderMgr.getInstance().isDownloading(message)) {
							DownloaderMgr.getInstance().pauseDownload(message);
							MessageChatListAdapter.this.bindCancelWarning(viewholder, message);
							resetProgressViews(uploadingBtn, chatImgResend, chatImgSize, chatPro);
						}
						viewholder.bubbleLayout.setClickable(true);
						rebindContentClickListener(viewholder.bubbleLayout,
								message, position);
						return true;
					}
					return false;
				}
			});
			break;
		case 1:
			chatImgResend.setOnTouchListener(new View.OnTouchListener() {
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					if (event.getAction() == MotionEvent.ACTION_DOWN) {
						boolean isTouch = true;
						if (message.getMsgType() == 19) {
							SmsMessageRouter.routeStopDownload((DTSmsMmsMessage) message);
						} else if (message.getMsgType() == 92) {
							if(message.getConversationType()==7){
								S3GroupMessageManager.getInstance().forwardMessage((DtSharingContentMessage) message);
							}else{
								SharingMessageManager.getInstance().cancelUpload((DtSharingContentMessage) message);
							}
						} else {
							MessageUploader uploader = UploaderManager.uploaders.get(ChatManager.messageKey(message));
							if (uploader != null) {
								uploader.cancelUpload();
								MessageChatListAdapter.this.bindCancelWarning(viewholder, message);
								resetProgressViews(uploadingBtn, chatImgResend, chatImgSize, chatPro);
							}
						}
						viewholder.bubbleLayout.setClickable(true);
						viewholder.bubbleLayout.setLongClickable(true);
						rebindContentClickListener(viewholder.bubbleLayout, message, position);
						return isTouch;
					} else {
						return false;
					}
				}
			});
			break;
		default:
			break;
		}
	}

	/**
	 * Handler behind the retry button. Voicemails in state 3 are downloaded again when storage and
	 * network are ready. Other messages retry by state: 2 and 3 go back to 1 and are sent again, 9
	 * and 10 go to 8 and are downloaded again, and 5 goes to 4 and is resent by conversation type.
	 * Each path notifies listeners so the row redraws. Without a ready network, nothing changes.
	 */
	public void resendMessage(DTMessage message) {
		TZLog.d("MessageChatListAdapter", "user resend the message msgId = "+message.getMsgId()+" msgType = "+message.getMsgType());
		if( message instanceof DtSmsVoicemailMessage ) {
			DtSmsVoicemailMessage voicemailMessage = (DtSmsVoicemailMessage)message;
			if ( voicemailMessage.getMsgState() == 3
					&& AppStorage.isStorageMounted()
					&& NetworkUtil.isNetworkReady(activity) ) {

				voicemailMessage.setMsgState(1);
				VoicemailMgr.getInstance().downloadVoicemail(voicemailMessage);
				ChatEventDispatcher.getInstance().notifyMessageUpdated(message.getConversationUserId(), message);
			}
			return ;
		}

		switch(message.getMsgState()) {
		case 2:
		case 3:
			if (AppStorage.isStorageMounted()) {
				if(NetworkUtil.isNetworkReady(activity)){
					// The state is changed and listeners are told before the send starts, so the
					// row shows progress at once.
					message.setMsgState(1);
					ChatEventDispatcher.getInstance().notifyMessageUpdated(message.getConversationUserId(), message);
					if (message.getMsgType() == 17
							|| message.getMsgType() == 19
							|| message.getMsgType() == 18
							|| message.getMsgType() == 336 ) {
						// MMS types (17, 18, 19 and 336) go through SmsMessageRouter. Sharing
						// types 91 to 94 go through the S3 group manager in type-7 conversations,
						// and otherwise through SharingMessageManager when it has no uploader.
						// Anything else goes through UploaderManager.
						SmsMessageRouter.routeSendMessage((DTSmsMmsMessage) message);
					}else if(message.getMsgType() == 91
							|| message.getMsgType() == 93
							|| message.getMsgType() == 92
							|| message.getMsgType() == 94 ){
						if(message.getConversationType()==7){
							S3GroupMessageManager.getInstance().sendMessage2((DtSharingContentMessage) message);
						}else{
							SharingMessageManager manager = SharingMessageManager.getInstance();
							DtSharingContentMessage sharingMessage = (DtSharingContentMessage) message;
							if(!manager.hasUploader(sharingMessage)){
								SharingMessageManager.getInstance().sendMessage(sharingMessage);
							}
						}
					}else{
						UploaderManager.getInstance().startUpload((DtSharingContentMessage) message);
					}
				}
			}
			break;
		case 9:
		case 10:
			if (AppStorage.isStorageMounted()) {
				if(NetworkUtil.isNetworkReady(activity)){
					message.setMsgState(8);
					if (message.getMsgType() == 17
							|| message.getMsgType() == 19
							|| message.getMsgType() == 18
							|| message.getMsgType() == 336 ) {
						SmsMessageRouter.routeStartUpload((DTSmsMmsMessage) message);
					}else if(message.getMsgType() == 94
							|| message.getMsgType() == 93
							|| message.getMsgType() == 91
							|| message.getMsgType() == 92){
						SharingMessageManager.getInstance().downloadContent((DtSharingContentMessage) message);
					}else{
						DownloaderMgr.getInstance().startDownload((DtSharingContentMessage) message);
					}
					ChatEventDispatcher.getInstance().notifyMessageUpdated(message.getConversationUserId(), message);
				}
			}
			break;
		case 5:
			if(NetworkUtil.isNetworkReady(activity)){
				// Conversation type 1 only changes the state; type 0 also sends through TpClient.
				if( message.getConversationType()==1){
					message.setMsgState(4);
					ChatEventDispatcher.getInstance().notifyMessageUpdated(message.getConversationUserId(), message);
				}else if( message.getConversationType()==0){
					message.setMsgState(4);
					ChatEventDispatcher.getInstance().notifyMessageUpdated(message.getConversationUserId(), message);
					TpClient.getInstance().sendMessage(message);
				}else if(message.getConversationType()==3){
					// SMS conversations (type 3) run a cost check first. A single chat whose
					// private-number SMS flag equals 1 counts as free. The rate is the calling
					// plan's text parsed as a float for group conversations, and 0.5 otherwise.
					// The cost dialog shows and nothing is sent when computeRatio is below the
					// rate, needsFreeSmsOrBandwidth is false and the number is not free. A ratio
					// of 0.3 against 0.5 shows the dialog.
					Conversation curConversation = ChatManager.getInstance().getCurrentConversation();
					boolean proxyNumberFree = false;
					if(!curConversation.isGroup()
							&& PrivateNumberSmsCloseAdCache.getInstance().getPrivateNumberSms(curConversation.getConversationId()) == 1L){
						proxyNumberFree = true;
					}

					float smsRate;
					if(curConversation instanceof GroupConversation){
						GroupConversation groupConversation = (GroupConversation) curConversation;
						smsRate = Float.parseFloat(CallingPlanManager.getInstance().getSmsRateText(groupConversation));
					} else {
						smsRate = 0.5f;
					}
					if (!(AppInfo.getInstance().computeRatio() >= smsRate)
							&& !FreeSmsManager.getInstance().needsFreeSmsOrBandwidth(curConversation)
							&& !proxyNumberFree) {
						DialogUtil.showSmsCostDialog(activity, curConversation);
					} else {
						message.setMsgState(4);
						ChatEventDispatcher.getInstance().notifyMessageUpdated(message.getConversationUserId(), message);
						if (message.getMsgType() == 1) {
							SmsMessageRouter.routeSendTextMessage((DtSmsTextMessage) message);
						} else	if (message.getMsgType() == 17
									|| message.getMsgType() == 19
									|| message.getMsgType() == 18
									|| message.getMsgType() == 336 ) {
							SmsMessageRouter.routeSendMessage((DTSmsMmsMessage) message);
						}
					}
				}else if(ResultCodes.isTypeFiveOrSix(message.getConversationType())){
					// Conversation types 5 and 6, as ResultCodes defines them, resend the same way
					// as SMS but with no cost check.
					message.setMsgState(4);
					ChatEventDispatcher.getInstance().notifyMessageUpdated(message.getConversationUserId(), message);
					if (message.getMsgType() == 1) {
						SmsMessageRouter.routeSendTextMessage((DtSmsTextMessage) message);
					} else	if (message.getMsgType() == 17
								|| message.getMsgType() == 19
								|| message.getMsgType() == 18
								|| message.getMsgType() == 336 ) {
						SmsMessageRouter.routeSendMessage((DTSmsMmsMessage) message);
					}
				}
			}
			break;
		}
	}

	/**
	 * Shows the transfer overlay of a video row: darkened background, cancel button, the big clip
	 * size formatted by FilePathUtil, and the progress bar at getProgressImg.
	 */
	public void showSendingProgress(DtSharingContentMessage messageTemp,
			ImageView uploadingBtn, ImageView chatImgResend,
			TextView chatImgSize, ProgressBar chatPro) {
		uploadingBtn.setVisibility(View.VISIBLE);
		uploadingBtn.setBackgroundResource(AppResources.DrawableRes.ellipse_bg_chat_sending);
		chatImgResend.setVisibility(View.VISIBLE);
		String showSize = FilePathUtil.formatSize(messageTemp.getBigClipSize());
		chatImgSize.setText(showSize);
		chatImgSize.setVisibility(View.VISIBLE);
		chatPro.setVisibility(View.VISIBLE);
		chatPro.setProgress(messageTemp.getProgressImg());
	}

	/**
	 * Shows the select button for call states 1, 2, 3, 5, 6, 8, 9 and 10, but only in multi-select
	 * mode with selectState 0.
	 */
	public final void showSelectForType(int type, ViewHolder viewholder) {
		if (chatMode == MessageChatActivity.MODE_MULTI_SELECT && selectState == 0) {
			switch (type) {
			case 1:
			case 2:
			case 3:
			case 5:
			case 6:
			case 8:
			case 9:
			case 10:
				updateSelectButton(viewholder.selectButton);
				break;
			default:
				break;
			}
		}
	}

	/**
	 * Hides the overlay, the cancel button and the progress bar but keeps the size text visible,
	 * unlike resetSendingProgress.
	 */
	public void resetProgressViews(ImageView uploadingBtn, ImageView chatImgResend, TextView chatImgSize, ProgressBar chatPro) {
		uploadingBtn.setVisibility(View.GONE);
		chatImgResend.setVisibility(View.GONE);
		chatImgSize.setVisibility(View.VISIBLE);
		chatPro.setVisibility(View.GONE);
	}

	/**
	 * In edit mode the count is pageCount, set through setVoicePosition. notifyDataSetChanged
	 * turns edit mode off first, so pageCount only applies to refreshes started some other way.
	 */
	@Override
	public int getCount() {
		if (editMode) {
			return pageCount;
		}
		return messages.size();
	}

	/**
	 * Returns null for an empty list; otherwise the position must be within the list.
	 */
	@Override
	public Object getItem(int position) {
		if (messages == null || messages.isEmpty()) {
			return null;
		}
		return messages.get(position);
	}

	/**
	 * Builds one row. A fresh ViewHolder is created on each call and filled by initViewHolder from
	 * a reused or a new layout. An empty list returns convertView unchanged. Tip rows get their
	 * text and, except for types 1048608 and 1048626, a date header. Hint rows go to bindLoadHint.
	 * Bubble rows run the common binders, the per-type bind and the broadcast reader list, then
	 * the highlight.
	 */
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (messages.isEmpty()) {
			return convertView;
		}
		DTMessage message = messages.get(position);
		// Because the holder is new every time, fields only set during binds, such as selectRadio
		// and toggleButton, start null and are created again when needed.
		ViewHolder viewholder = new ViewHolder();
		int viewType = getMessageViewType(message);
		View itemView = initViewHolder(convertView, viewholder, viewType, message);
		viewholder.viewType = viewType;
		if (viewType == 2) {
			bindTextMessage(message, viewholder);
			if (message.getMsgType() != 1048608 && message.getMsgType() != 1048626) {
				updateTimeHeader(viewholder, message, position);
			}
		} else if (viewType == 3) {
			bindLoadHint(message, viewholder, itemView);
		} else {
			bindCommonItem(position, viewholder, message, itemView);
			updateTimeHeader(viewholder, message, position);
			updateReadStatus(viewholder, message);
			bindSenderInfo(message, viewholder);
			// 19 is Gravity.CENTER_VERTICAL (16) combined with Gravity.LEFT (3).
			viewholder.bubbleLayout.setGravity(19);
			viewholder.contentLayout.setClickable(false);
			ToggleButton toggleButton = viewholder.toggleButton;
			if (toggleButton != null) {
				toggleButton.setVisibility(View.GONE);
			}
			showMessageByType(message, viewholder, position, itemView);
			rebindContentClickListener(viewholder.bubbleLayout, message, position);
			bindBroadcastReadUsers(message, viewholder);
			// A row whose sql id matches highlightMsgSqlId gets a red bubble in place of the blue
			// or green one from bindCommonItem. Types 1048601 and 1048602 are excluded.
			if (highlightMsgSqlId != -1 && message.getMsgSqlId() == highlightMsgSqlId
					&& message.getMsgType() != 1048602 && message.getMsgType() != 1048601) {
				if (message.isSentMsg(AppInfo.getInstance().getUserNumber(), AppInfo.getInstance().getAccessTokenValue())) {
					viewholder.bubbleLayout.setBackgroundResource(AppResources.DrawableRes.ele_pop_red_right);
				} else {
					viewholder.bubbleLayout.setBackgroundResource(AppResources.DrawableRes.ele_pop_red_left);
				}
			}
		}
		// Group rows other than tips also get the sender avatar and its handlers.
		if (message.isGroupChat() && viewType != 2) {
			bindSenderAvatar(viewholder, message, position);
		}
		TextView contentText = viewholder.contentText;
		if (contentText != null) {
			// Set last, after any binder has set LinkMovementMethod, so this movement method is
			// the one left on the text view.
			contentText.setMovementMethod(TextViewFixTouchConsume.ConsumingLinkMovementMethod.getInstance());
		}
		return itemView;
	}

	/**
	 * Multi-select mode with selectState 0 shows the button for every state. Single-select mode
	 * with selectState above -1 shows it only for states 0, 2 and 5.
	 */
	public final void showSelectForState(int state, ViewHolder viewholder) {
		if (chatMode == MessageChatActivity.MODE_MULTI_SELECT && selectState == 0) {
			updateSelectButton(viewholder.selectButton);
		} else if (chatMode == MessageChatActivity.MODE_SINGLE_SELECT && selectState > -1
				&& (state == 0 || state == 2 || state == 5)) {
			updateSelectButton(viewholder.selectButton);
		}
	}

	/**
	 * Inflates the video layout into contentLayout at wrap-content size, adds 5 dp of bottom
	 * padding for received group videos, and binds through refreshVideoItem. An OutOfMemoryError
	 * hides the area.
	 */
	public void setVideoUI(ViewHolder viewholder, DTMessage message, int position) {
		viewholder.contentText.setVisibility(View.GONE);
		viewholder.contentLayout.setVisibility(View.VISIBLE);
		try {
			RelativeLayout layout = (RelativeLayout) LayoutInflater.from(activity)
					.inflate(AppResources.LayoutIds.messages_chat_msg_video_ing, null);
			viewholder.contentLayout.removeAllViews();
			viewholder.contentLayout.addView(layout, new LinearLayout.LayoutParams(-2, -2));
			viewholder.contentLayout.setVisibility(View.VISIBLE);
			if (!message.isSentBySelf(AppInfo.getInstance().getUserNumber(), AppInfo.getInstance().getAccessTokenValue())
					&& message.isGroupChat()) {
				int bottomPadding = (int) (activity.getResources().getDisplayMetrics().density * 5.0F);
				viewholder.contentLayout.setPadding(0, 0, 0, bottomPadding);
			}
			refreshVideoItem(viewholder.contentLayout, message, viewholder, position);
		} catch (OutOfMemoryError e) {
			viewholder.contentLayout.setVisibility(View.GONE);
			TZLog.e("MessageChatListAdapter", "setVideoUI...OutOfMemoryError...");
		}
	}

	/**
	 * Shows the select button in multi-select mode, regardless of selectState.
	 */
	public final void showSelectInMultiMode(ViewHolder viewholder) {
		if (chatMode == MessageChatActivity.MODE_MULTI_SELECT) {
			updateSelectButton(viewholder.selectButton);
		}
	}

	/**
	 * Inflates the sent or received voice layout by direction into contentLayout at full size and
	 * binds through refreshVoiceItem. An OutOfMemoryError hides the area.
	 */
	public void setVoiceUI(ViewHolder viewholder, DTMessage message, int position) {
		viewholder.contentText.setVisibility(View.GONE);
		viewholder.contentLayout.setVisibility(View.VISIBLE);
		try {
			LayoutInflater inflater = LayoutInflater.from(activity);
			LinearLayout layout = message.isSentMsg(AppInfo.getInstance().getUserNumber(), AppInfo.getInstance().getAccessTokenValue())
					? (LinearLayout) inflater.inflate(AppResources.LayoutIds.messages_chat_msg_voice_to, null)
					: (LinearLayout) inflater.inflate(AppResources.LayoutIds.messages_chat_msg_voice_from, null);
			viewholder.contentLayout.removeAllViews();
			viewholder.contentLayout.addView(layout, new LinearLayout.LayoutParams(-1, -1));
			viewholder.contentLayout.setVisibility(View.VISIBLE);
			refreshVoiceItem(viewholder.contentLayout, message, viewholder, position);
		} catch (OutOfMemoryError e) {
			viewholder.contentLayout.setVisibility(View.GONE);
			TZLog.e("MessageChatListAdapter", "setVoiceUI...OutOfMemoryError...");
		}
	}

	/**
	 * Used by rows bound without a message state. The button shows only in multi-select mode with
	 * selectState 0.
	 */
	public final void showSelectIfIdle(ViewHolder viewholder) {
		if (chatMode == MessageChatActivity.MODE_MULTI_SELECT && selectState == 0) {
			updateSelectButton(viewholder.selectButton);
		}
	}

	/**
	 * Sent voicemails return after the content views were switched but before anything is
	 * inflated. Received ones get the voicemail layout at full size and bindVoicemail. An
	 * OutOfMemoryError hides the area.
	 */
	public void setVoicemailUI(ViewHolder viewholder, DTMessage message, int position) {
		viewholder.contentText.setVisibility(View.GONE);
		viewholder.contentLayout.setVisibility(View.VISIBLE);
		try {
			LayoutInflater inflater = LayoutInflater.from(activity);
			if (message.isSentMsg(AppInfo.getInstance().getUserNumber(), AppInfo.getInstance().getAccessTokenValue())) {
				return;
			}
			LinearLayout layout = (LinearLayout) inflater.inflate(AppResources.LayoutIds.messages_chat_msg_voicemail_from, null);
			viewholder.contentLayout.removeAllViews();
			viewholder.contentLayout.addView(layout, new LinearLayout.LayoutParams(-1, -1));
			viewholder.contentLayout.setVisibility(View.VISIBLE);
			bindVoicemail(viewholder.contentLayout, message, viewholder, position);
		} catch (OutOfMemoryError e) {
			viewholder.contentLayout.setVisibility(View.GONE);
			TZLog.e("MessageChatListAdapter", "setVoicemailUI...OutOfMemoryError...");
		}
	}

	/**
	 * The width grows with the duration in whole seconds, since getDuration is in milliseconds: 46
	 * plus 4 per second up to 10 seconds, then 86, multiplied by scaledDensity. 3500 ms is 3
	 * seconds, which gives 58 units, or 174 px at 3.0. Negative durations leave the layout
	 * unchanged.
	 */
	public void setVoiceWidth(DtVoiceMessage messageInfo, LinearLayout voiceDurationLayout) {
    	int duration = messageInfo.getDuration() / 1000;
    	
    	if (duration < 0) {
    		return;
    	}
    	
    	float density = activity.getResources().getDisplayMetrics().scaledDensity;
    	float width = 0f;
    	if (duration >= 0 && duration <= 10) {
			width = ( 46f + duration * 4f) ;
		} else if (duration > 10) {
			width =  86f;
		} 
    	
    		LinearLayout.LayoutParams params =new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,LinearLayout.LayoutParams.WRAP_CONTENT);
    		params.width=(int)(width * density);
    		voiceDurationLayout.setLayoutParams(params);
	}
	
	/**
	 * Replaces the layout parameters with wrap-content ones centred vertically, dropping any width
	 * set earlier, and centres the children vertically. Null is ignored.
	 */
	public void centerLayout(LinearLayout voiceDurationLayout) {
		if (voiceDurationLayout == null) {
			return;
		}
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		lp.gravity = Gravity.CENTER_VERTICAL;
		voiceDurationLayout.setLayoutParams(lp);
		voiceDurationLayout.setGravity(Gravity.CENTER_VERTICAL);
	}
	
	/**
	 * Same width rule as setVoiceWidth, but for a duration already in seconds: 10 seconds gives
	 * 86, and anything longer stays at 86.
	 */
	public void setVoiceWidthByDuration(int duration, LinearLayout voiceDurationLayout) {
        if (duration < 0) {
            return;
        }

        float density = activity.getResources().getDisplayMetrics().scaledDensity;
        float width = 0f;
        if (duration >= 0 && duration <= 10) {
            width = ( 46f + duration * 4f) ;
        } else if (duration > 10) {
            width =  86f;
        }

        LinearLayout.LayoutParams params =new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,LinearLayout.LayoutParams.WRAP_CONTENT);
        params.width=(int)(width * density);
        voiceDurationLayout.setLayoutParams(params);
    }
	
	/**
	 * Sets editMode2, which setCallUI reads, not editMode, which getCount reads.
	 */
	public void setEditMode(boolean editMode) {
        this.editMode2 = editMode;
     }
    
    /**
     * Turns edit mode off before every refresh, so getCount returns to the full list size.
     */
    @Override
    public void notifyDataSetChanged() {
        setEditable(false);
        super.notifyDataSetChanged();
    }

    /**
     * Keeps the free SMS notice at the end of SMS and group chats in step with the free SMS state.
     * A type-3 chat whose private-number flag is not 1 and whose ad was closed gets nothing. With
     * free SMS enabled for the conversation, group chats (types 5 to 7) owned by the user get the
     * over-limit notice in large-volume mode, the group run-out notice otherwise, or lose any
     * notice. Non-owners are left alone. One-to-one SMS chats either get the run-out notice or
     * lose it.
     */
    public void addFreeSmsTip() {
        Conversation conversation = ChatManager.getInstance().getCurrentConversation();
        if (conversation == null) {
            return;
        }
        TZLog.d("MessageChatListAdapter", "addFreeSmsModeMessage...");
        if (conversation.getConversationType() == 3 && PrivateNumberSmsCloseAdCache.getInstance().getPrivateNumberSms(conversation.getConversationId()) != 1L) {
            if (PrivateNumberSmsCloseAdCache.getInstance().getCloseAd(conversation.getConversationId()) == 1L) {
                return;
            }
        }

        if (conversation.getConversationType() == 3 || ResultCodes.isTypeFiveToSeven(conversation.getConversationType())) {
            if (FreeSmsManager.getInstance().isFreeSmsEnabled() && FreeSmsManager.getInstance().isFreeSmsConversation(conversation)) {
                if (ResultCodes.isTypeFiveToSeven(conversation.getConversationType())) {
                    long gid = Long.parseLong(conversation.getConversationId());
                    // The group must be known to GroupServiceManager, since the owner branch reads
                    // its large-volume mode.
                    HybridGroup group = GroupServiceManager.getInstance().getGroup(gid);
                    if (AppInfo.getInstance().getUserId().equals(conversation.getGroupOwnerId())) {
                        if (FreeSmsManager.getInstance().isGroupSmsOverLimit() && group.isGroupInLargeVolumnMode()) {
                            addGroupSmsOverRunoutMsg(conversation.getConversationId());
                        } else if (FreeSmsManager.getInstance().isGroupFreeSmsRunout() && !group.isGroupInLargeVolumnMode()) {
                            addGroupFreeSmsRunoutMsg(conversation.getConversationId());
                        } else {
                            removeRunoutMsg();
                        }
                    }
                } else {
                    if (FreeSmsManager.getInstance().isFreeSmsRunout()) {
                        addFreeSmsRunoutMsg(conversation.getConversationId());
                    } else {
                        removeRunoutMsg();
                    }
                }
            }
        }
    }

    /**
     * Drops any run-out notice already at the end, then appends a fresh one built for this
     * conversation.
     */
    public final void addFreeSmsRunoutMsg(String peerUserId) {
        removeRunoutMsg();
        DTMessage m = FreeSmsManager.getInstance().createFreeSmsRunoutMsg(peerUserId);
        messages.add(m);
        TZLog.d("MessageChatListAdapter", "addFreeSmsRunoutMsg...");
    }

    /**
     * A trailing free or group run-out notice is dropped first; the new over-limit notice is then
     * appended.
     */
    public final void addGroupSmsOverRunoutMsg(String peerUserId) {
        if (!messages.isEmpty()) {
            int msgType = messages.get(messages.size() - 1).getMsgType();
            if (msgType != FreeSmsManager.MSG_TYPE_GROUP_SMS_OVER_LIMIT) {
                if (msgType == FreeSmsManager.MSG_TYPE_FREE_SMS_RUNOUT || msgType == FreeSmsManager.MSG_TYPE_GROUP_FREE_SMS_RUNOUT) {
                    messages.remove(messages.size() - 1);
                }
            }
        }

        DTMessage m = FreeSmsManager.getInstance().createGroupSmsOverRunoutMsg(peerUserId);
        messages.add(m);
        TZLog.d("MessageChatListAdapter", "addGroupSmsOverRunoutMsg...");
    }

    public final void addGroupFreeSmsRunoutMsg(String peerUserId) {
        removeRunoutMsg();
        DTMessage m = FreeSmsManager.getInstance().createGroupFreeSmsRunoutMsg(peerUserId);
        messages.add(m);
        TZLog.d("MessageChatListAdapter", "addGroupFreeSmsRunoutMsg...");
    }
    
    /**
     * Copies the state, read flag and read time from an updated copy onto the first row with the
     * same message id, skipping unload rows. Returns that row's position, or -1. Only the message
     * id is compared, not the sender.
     */
    public int updateMessageStatus(DTMessage message) {
        int pos = 0;
        for (DTMessage m : messages) {
            if (!m.isUnloadMSG() && m.getMsgId().equals(message.getMsgId())) {
                m.setMsgState(message.getMsgState());
                m.setIsRead(message.getIsRead());
                m.setMsgReadTime(message.getMsgReadTime());
                TZLog.d("MessageChatListAdapter", "updateMessageStatus msg id: " + m.getMsgId() + ", new state: " + m.getMsgState() + ", isRead: " + m.getIsRead());
                return pos;
            }
            pos++;
        }
        return -1;
    }

    /**
     * Rewrites a leading unload row's content as "remain#total"; 5 and 20 give "5#20", which
     * bindLoadHint reads as its two counts.
     */
    public void updateFirstMessageContent(int freeRemain, int totalFree) {
        if (messages.isEmpty()) {
            return;
        }
        DTMessage message = messages.get(0);
        if (message.isUnloadMSG()) {
            String content = String.format("%d#%d", freeRemain, totalFree);
            message.setContent(content);
        }
    }
    
    /**
     * Builds a 1048589 hint whose content is "loaded#unread", so 40 and 3 give "40#3". It is
     * stamped with the current time and the conversation id, and put on top only when the list is
     * not empty.
     */
    public void addNotifyMsg(int currentOnline, int onlineLimit, String currentConvInfo){
        DTMessage message = new DTMessage() ;
        message.setContent(String.format("%d#%d", currentOnline,onlineLimit));
        message.setMsgTimestamp(System.currentTimeMillis());
        message.setMsgType(1048589);
        message.setConversationId(currentConvInfo);
        message.setConversationUserId(currentConvInfo);
        
        if (messages != null && !messages.isEmpty()) {
            messages.add(0,message);
        }
    }
    
    /**
     * Builds a 1048590 hint with content "0#unread", so bindLoadHint's first count is always 0. It
     * is put on top only when the list is not empty.
     */
    public void addGroupNotifyMsg(int currentType, String currentConvInfo){
        DTMessage message = new DTMessage() ;
        message.setContent(String.format("%d#%d", 0,currentType));
        message.setMsgTimestamp(System.currentTimeMillis());
        message.setMsgType(1048590);
        message.setConversationId(currentConvInfo);
        message.setConversationUserId(currentConvInfo);
        
        if (messages != null && !messages.isEmpty()) {
            messages.add(0,message);
        }
    }

    /**
     * Shows a coupon push as HTML in a WebView with JavaScript on and a single-column layout. Its
     * size is the push info's long-description width and height in dp, so 300 by 150 at density
     * 2.0 gives 600 by 300 px. The HTML comes from UtilSecretary and must be a String. All links
     * are handled in code: the inner-link address opens the secretary screen for action 19, and
     * anything else opens BossPushManager's web view with the coupon title. The progress bar
     * follows page loading.
     */
    public void showBossPushCoupon(final ViewHolder holder, final DTMessage message,int position) {
        TZLog.d("MessageChatListAdapter","setBossPushCouponUI, content:"+ message.getContent());
        holder.contentText.setVisibility(View.GONE);
        holder.bossPushContainer.setVisibility(View.VISIBLE);
        try {
            WebView view=  new WebView(activity);
            WebSettings settings = view.getSettings();
            settings.setJavaScriptEnabled(true);
            settings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
                        
            BossPushInfo info = BossPushManager.getInstance().getBossPushInfo(message);
            
            DisplayMetrics display = new DisplayMetrics();
            activity.getWindowManager().getDefaultDisplay().getMetrics(display);
            float density = display.density;
            
            int intWidth = info.longDescWidth;
            int intHeight = info.longDescheight;
            holder.bossPushContainer.removeAllViews();
            holder.bossPushContainer.addView(view, new LinearLayout.LayoutParams((int)(intWidth*density), (int)(intHeight*density)));
            holder.bossPushContainer.setVisibility(View.VISIBLE);
            view.loadDataWithBaseURL(null, (String) UtilSecretary.getConversationContent(message), "text/html", "UTF-8", null);
            view.setWebViewClient(new WebViewClient(){
                @Override
                public boolean shouldOverrideUrlLoading(WebView view, final String url) {
                    if (url!=null && url.equals("http://messenger.example/innerLink/")) {
                        BossPushInfo info = BossPushManager.getInstance().getBossPushInfo(message);
                        if (info.action == 19) {
                            handleInnerLinkAction(-1);
                        }
                    } else {
                        BossPushManager.getInstance().openWebView(MessageChatListAdapter.this.activity, StringIds.checkin_coupon, url);
                    }
                    // Returning true stops the WebView from loading the link itself.
                    return true;
                }

                @Override
                public void onPageStarted(WebView view, String url, Bitmap favicon) {
                    holder.progressBar.setVisibility(View.VISIBLE);
                    super.onPageStarted(view, url, favicon);
                }

                @Override
                public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                    holder.progressBar.setVisibility(View.GONE);
                    super.onReceivedError(view, errorCode, description, failingUrl);
                }

                @Override
                public void onPageFinished(WebView view, String url) {
                    holder.progressBar.setVisibility(View.GONE);
                    super.onPageFinished(view, url);
                }
            });
            setMessageIcon(holder, message);
            setBubbleBackground(holder, message,position);
        }catch(java.lang.OutOfMemoryError e){
            holder.bossPushContainer.setVisibility(View.GONE);
            TZLog.e("MessageChatListAdapter","setSecretaryWelcomeActivationUI...OutOfMemoryError...");
        }
    }

    /**
     * Shows an advanced push card. The icon follows showType (0 to 3, with the default for other
     * values), and the close icon is invisible but still takes space. The title is hidden when
     * null, and the HTML body sits in a WebView whose height is the short-description height in
     * dp. In any chatMode other than 0, the card is the screen width minus 50 dp. PageLoadClient
     * handles the body's links and progress, and an OutOfMemoryError hides the push area.
     */
    public void showBossPushAdvance(final ViewHolder holder, final DTMessage message,int position) {
        TZLog.d("MessageChatListAdapter","setBossPush181Advance, content:"+ message.getContent());
        holder.contentText.setVisibility(View.GONE);
        holder.bossPushContainer.setVisibility(View.VISIBLE);
        try {
            BossPushInfo info = BossPushManager.getInstance().getBossPushInfo(message);

            LayoutInflater layoutInflater = activity.getLayoutInflater();
            View addressDebugView = layoutInflater.inflate(LayoutRes2.boss_push_advance, null);

            //show icon
            ImageView iconView = (ImageView) addressDebugView.findViewById(IdRes.boss_pop_icon);
            switch (info.showType) {
                case 0:
                    iconView.setBackgroundResource(DrawableRes.img_xms);
                    break;
                case 1:
                    iconView.setBackgroundResource(DrawableRes.img_xms_cux);
                    break;
                case 2:
                    iconView.setBackgroundResource(DrawableRes.img_xms_hd);
                    break;
                case 3:
                    iconView.setBackgroundResource(DrawableRes.img_xms_gift);
                    break;
                default:
                    iconView.setBackgroundResource(DrawableRes.img_xms);
                    break;
            }

            //close
            ImageView iconClose = (ImageView) addressDebugView.findViewById(IdRes.boss_pop_close);
            iconClose.setVisibility(View.INVISIBLE);

            //title
            TextView titleView = (TextView) addressDebugView.findViewById(IdRes.boss_pop_title);
            if (info.title == null) {
                titleView.setVisibility(View.GONE);
            } else {
                titleView.setText(info.title);
            }

            WebView view = (WebView) addressDebugView.findViewById(IdRes.boss_pop_content);
            WebSettings settings = view.getSettings();
            settings.setJavaScriptEnabled(true);
            settings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
            
            DisplayMetrics display = new DisplayMetrics();
            activity.getWindowManager().getDefaultDisplay().getMetrics(display);

            float density = display.density;

            int intWidth = info.shortDescWidth;            
            // Only the height is scaled by density, so 80 dp at 2.0 is 160 px; the width fills the
            // card.
            int intHeight = (int)(info.shortDescheight*density);            
            view.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, intHeight));
            
            holder.bossPushContainer.removeAllViews();

            LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);

            if (chatMode != 0) {
                int width = display.widthPixels;
                param.width = width - KeyboardUtil.dpToPx(activity, 50.0F);
            }

            holder.bossPushContainer.addView(addressDebugView, param);
            holder.bossPushContainer.setVisibility(View.VISIBLE);

            view.loadDataWithBaseURL(null, info.shortDescription, "text/html", "UTF-8", null);
            final String msgMeta = info.msgMeta;
            final String pushContent = info.pushContent;
            final String title = info.title;
          
            view.setWebViewClient(new PageLoadClient(MessageChatListAdapter.this, holder, message));
                      

            setMessageIcon(holder, message);
            setBubbleBackground(holder, message,position);
        }catch(java.lang.OutOfMemoryError e){
            holder.bossPushContainer.setVisibility(View.GONE);
            TZLog.e("MessageChatListAdapter","setSecretaryWelcomeActivationUI...OutOfMemoryError...");
        }
    }

    /**
     * Acts only while a selection mode is active (selectedPosition above -1). In normal mode, a
     * playing or paused message loses its radio and its selection, and a stopped one shows the
     * radio. In camera-pick mode, showType 2 and STOP each show the radio. The wave-state check
     * runs second, so its result is the visibility left on the radio.
     */
    public void updateVoicePlayState(int showType, VoiceMessageWaveState state, ViewHolder holder, int selectPos) {
        if (selectedPosition > -1) {
            if (chatMode == MessageChatActivity.MODE_NORMAL) {
                if (state != VoiceMessageWaveState.STOP) {
                    hideRadioButton(holder.selectRadio);
                    selectedIds.remove(selectPos);
                } else {
                    holder.selectRadio.setVisibility(View.VISIBLE);
                }
            } else if (chatMode == MessageChatActivity.cameraPickType) {
                if (showType != 2) {
                    hideRadioButton(holder.selectRadio);
                    selectedIds.remove(selectPos);
                } else {
                    holder.selectRadio.setVisibility(View.VISIBLE);
                }
                if (state != VoiceMessageWaveState.STOP) {
                    hideRadioButton(holder.selectRadio);
                    selectedIds.remove(selectPos);
                } else {
                    holder.selectRadio.setVisibility(View.VISIBLE);
                }
            }
        }
    }

    /**
     * Same as updateVoicePlayState, but only the play state counts in both modes: anything but
     * STOP hides the radio and drops the position from the selection.
     */
    public void updateVoiceWaveState(VoiceMessageWaveState state, ViewHolder holder, int selectPos) {
        if (selectedPosition > -1) {
            if (chatMode == MessageChatActivity.MODE_NORMAL) {
                if (state != VoiceMessageWaveState.STOP) {
                    hideRadioButton(holder.selectRadio);
                    selectedIds.remove(selectPos);
                } else {
                    holder.selectRadio.setVisibility(View.VISIBLE);
                }
            } else if (chatMode == MessageChatActivity.cameraPickType) {
                if (state != VoiceMessageWaveState.STOP) {
                    hideRadioButton(holder.selectRadio);
                    selectedIds.remove(selectPos);
                } else {
                    holder.selectRadio.setVisibility(View.VISIBLE);
                }
            }
        }
    }

    
    /**
     * Normal mode follows the play state, as in updateVoiceWaveState. Camera-pick mode always
     * hides the radio and drops the position.
     */
    public void resetVoiceWaveState(int showType, VoiceMessageWaveState state, ViewHolder holder, int selectPos) {
        if (selectedPosition > -1) {
            if (chatMode == MessageChatActivity.MODE_NORMAL) {
                if (state != VoiceMessageWaveState.STOP) {
                    hideRadioButton(holder.selectRadio);
                    selectedIds.remove(selectPos);
                } else {
                    holder.selectRadio.setVisibility(View.VISIBLE);
                }
            } else if (chatMode == MessageChatActivity.cameraPickType) {
                hideRadioButton(holder.selectRadio);
                selectedIds.remove(selectPos);
            }
        }
    }

    /**
     * Binds the group avatar. A long press on another user's avatar mentions the sender, and a tap
     * opens the profile. Conversation type 0 loads a contact head, or a head by user id. Type 5
     * loads the group member's head when the member is found, then returns. In every other case,
     * own messages load the user's own head, and other messages load a contact head or a head by
     * raw id.
     */
    public final void bindSenderAvatar(final ViewHolder holder, final DTMessage message, final int position) {
        if (message.isSentMsg(AppInfo.getInstance().getUserId(), AppInfo.getInstance().getPhoneNumber())) {
            holder.avatar.setVisibility(View.VISIBLE);
        } else {
            holder.divider2.setVisibility(View.VISIBLE);
        }

        holder.avatar.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                if (!message.isSentMsg(AppInfo.getInstance().getUserId(), AppInfo.getInstance().getPhoneNumber())) {
                    MessageChatActivity messageChatActivity = MessageChatListAdapter.this.activity;
                    messageChatActivity.mentionSender(message, position);
                }
                return true;
            }
        });
        holder.avatar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MessageChatActivity messageChatActivity = MessageChatListAdapter.this.activity;
                messageChatActivity.openProfile(message, position);
            }
        });

        if (message.getConversationType() == 0) {
            // Sender ids must be numeric here; parseLong throws otherwise.
            long uid = Long.parseLong(message.getSenderId());
            ContactListItemModel item = ContactDataMgr.getInstance().getElraniaContactByUserId(uid);
            if (item != null) {
                HeadImgMgr.getInstance().showContactHead(item.getContactId(), item.getUserId(), item.getSocialID(), item.getPhotoUrl(), holder.avatar);
            } else {
                HeadImgMgr.getInstance().showHeadByUserId(uid, HeadImgMgr.HeaderType.Elrania, holder.avatar);
            }
			if (holder.divider != null) {
				holder.divider.setVisibility(View.GONE);
			}
        }else {
			if (holder.divider != null) {
				holder.divider.setVisibility(View.GONE);
			}
			if (message.getConversationType() == 5) {
                long gid = Long.parseLong(message.getConversationId());
                HybridGroup g = GroupServiceManager.getInstance().getGroup(gid);// 群对象
                if (g != null) {
                    HybridGroupMember founder = g.getGroupMemberByRawId(message.getSenderId());
                    if (founder != null) {
                        ContactListItemModel senderItem = ContactDataMgr.getInstance().findContactByRawId(founder.getRawId());
                        long contactId = 0l;
                        if (senderItem != null) {
                            contactId = senderItem.getContactId();
                        }
                        HeadImgMgr.getInstance().showMemberHead(contactId, founder.getUserId(), 0L, null, founder.getRawId(), founder.getContactNameForUI(), holder.avatar);
                        // For other users' messages, the divider shows only when the member has a
                        // user id above 0.
                        if (!message.isSentBySelf(AppInfo.getInstance().getUserId(), AppInfo.getInstance().getPhoneNumber()) && founder.getUserId() > 0l) {
                            holder.divider.setVisibility(View.VISIBLE);
                        }

                        return; //返回 不执行下面的
                    }
                }
            } 
            String memberSid = message.getSenderId();
            
            if (message.isSentBySelf(AppInfo.getInstance().getUserId(), AppInfo.getInstance().getPhoneNumber())) { //是我发送的
                long myUid = Long.parseLong(AppInfo.getInstance().getUserId());  
                HeadImgMgr.getInstance().showHeadByUserId(myUid, HeadImgMgr.HeaderType.Elrania, holder.avatar);
            } else {
                ContactListItemModel item = ContactDataMgr.getInstance().findContactByRawId(memberSid); 
                if (item != null) {
                    HeadImgMgr.getInstance().showMemberHead(item.getContactId(), item.getUserId(), 0L, null, memberSid, item.getContactNameForUI(), holder.avatar);
                } else {
                    HeadImgMgr.getInstance().showHeadByRawId(memberSid, holder.avatar);
                }
            }
            
        }
    }

    /**
     * Shows the link preview block with the title and the description, or the URL when the
     * description is empty, and hides the plain text. A local image path is loaded through
     * ImageLoader with displayOptions, and a failure restores the default image. With only a
     * remote image link, the download is queued while it has failed fewer than 11 times; retries
     * stop after the 11th failure.
     */
    public void showLinkPreview(final ViewHolder holder, final LinkPreviewInfo item) {
        holder.contentLayout.setVisibility(View.VISIBLE);
        holder.contentLayout.setLongClickable(false);
        holder.contentLayout.setClickable(false);
        holder.contentText.setVisibility(View.GONE);
        holder.titleText2.setText(item.title);
        if (!item.description.isEmpty()) {
            holder.durationText.setText(item.description);
        } else {
            holder.durationText.setText(item.url);
        }
        
        holder.avatarImage.setImageResource(DrawableRes.url_link_preview_default);
        TZLog.d("MessageChatListAdapter", "refresh in showLinkPreviewr item imgLinkPath:" + item.imageLinkPath + " item imgpath:" + item.imagePath);
        if (item.imagePath != null && !item.imagePath.isEmpty()) {
        	String uri = ImageDownloader.Scheme.FILE.wrap(item.imagePath);
            ImageLoader.getInstance().displayImage(uri, holder.avatarImage, displayOptions, new ImageLoadingListener() {
				
				@Override
				public void onLoadingStarted(String imageUri, View view) {
		
					
				}
				
				@Override
				public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
					holder.avatarImage.setImageResource(DrawableRes.url_link_preview_default);
					
				}
				
				@Override
				public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
							
					
				}
				
				@Override
				public void onLoadingCancelled(String imageUri, View view) {
			
					
				}
			});
            
            
        } else if ((item.imagePath == null || item.imagePath.isEmpty()) && !item.imageLinkPath.isEmpty()) {
            if (item.imgDownloadFailedTime < 11) {
                UrlDownloadManager.getInstance().enqueue(item);
            }
            TZLog.i("MessageChatListAdapter", "imgLinkPath:" + item.imageLinkPath + "imgDownloadFailedTime:" + item.imgDownloadFailedTime);
            holder.avatarImage.setImageResource(DrawableRes.url_link_preview_default);            
        }
    }
    /**
     * Sender id of the pending voice message, checked together with chatKey in
     * checkPlayVoiceMessage.
     */
    public String pendingVoiceSenderId;

    // Type 2 is a tip item, type 3 the unload/unread item, others are chat bubbles.
    public final View initViewHolder(View convertView, ViewHolder holder, int type,
                                DTMessage message) {
        View convertView1 = null;
        // Reuses convertView only if its tagged holder has the same viewType; otherwise a new tip,
        // hint, sent or received layout is inflated. Either way, the same view ids are looked up
        // into the fresh holder and the holder is tagged, so a later reuse finds the right type.
        // Every convertView must carry a ViewHolder tag.
        if (convertView != null && ((ViewHolder) convertView.getTag()).viewType == type) {
            convertView1 = convertView;
            if (type == 2) {
                holder.bodyText = (TextView) convertView1.findViewById(R.id.chat_tip_content);
                holder.messageText = (TextView) convertView1.findViewById(R.id.chat_tip_content);
                holder.statusImage = (ImageView) convertView1.findViewById(R.id.chatting_time_line);
                holder.dateText = (TextView) convertView1.findViewById(R.id.chatting_time_tv);
            } else if (type == 3) {
                // titleText and loadHintText are the same view, as are subtitleText and
                // unreadHintText.
                holder.titleText = holder.loadHintText = (TextView) convertView1.findViewById(R.id.chat_unload_num);
                holder.subtitleText = holder.unreadHintText = (TextView) convertView1.findViewById(R.id.chat_unread_num);
            } else {
                // The offline time, time and voice icon exist only on the received layout, so they
                // are looked up only for received messages.
                boolean isSendMsg = message.isSentMsg(AppInfo.getInstance().getUserNumber(),
                        AppInfo.getInstance().getAccessTokenValue());
                if (!isSendMsg) {
                    holder.offlineTimeTitle = (TextView) convertView1.findViewById(R.id.offline_time_title);
                    holder.offlineTimeText = (TextView) convertView1.findViewById(R.id.offline_time_text);
                    holder.timeText = (TextView) convertView1.findViewById(R.id.offline_time_text);
                    holder.voiceIcon = (ImageView) convertView1.findViewById(R.id.chatting_voice);
                }
                holder.readTimeText = (TextView) convertView1.findViewById(R.id.read_time_text);

                holder.bossPushContainer = (LinearLayout) convertView1.findViewById(R.id.chatting_status_layout);
                holder.progressBar = (ProgressBar) convertView1.findViewById(R.id.chatting_progressBar);
                holder.progressLayout = (LinearLayout) convertView1.findViewById(R.id.cancel_warning_Button);
                holder.userNameText = (TextView) convertView1.findViewById(R.id.chatting_user_tv);
                holder.nameText = (TextView) convertView1.findViewById(R.id.chatting_user_tv);
                holder.bossPushImage = (ImageView) convertView1.findViewById(R.id.chatting_user_line);
                holder.rootLayout = (LinearLayout) convertView1.findViewById(R.id.chatting_super_layout);
                holder.bubbleLayout = (LinearLayout) convertView1.findViewById(R.id.chatting_bg_pop);

                holder.statusImage = (ImageView) convertView1.findViewById(R.id.chatting_time_line);
                holder.dateText = (TextView) convertView1.findViewById(R.id.chatting_time_tv);
                holder.contentText = (TextView) convertView1.findViewById(R.id.chatting_content_tv);
                holder.bodyText = holder.contentText;
                holder.contentLayout2 = (LinearLayout) convertView1.findViewById(R.id.chatting_content_layout);
                holder.avatarImage2 = (ImageView) convertView1.findViewById(R.id.chatting_status_line);

                holder.actionLayout = (LinearLayout) convertView1.findViewById(R.id.voice_button_layout);
                // The action area is emptied on each bind, removing anything a previous bind
                // placed in it.
                holder.actionLayout.removeAllViews();
                holder.actionButton = (Button) convertView1.findViewById(R.id.call_report_Button);

                holder.avatar = (ImageView) convertView1.findViewById(R.id.iv_head);
                holder.rootLayoutHead = convertView1.findViewById(R.id.rl_head);
                holder.divider = convertView1.findViewById(R.id.v_group_elrania);
                holder.broadcastUnread = (TextView) convertView1.findViewById(R.id.tv_broadcast_unread);
                holder.contentContainer = (ViewGroup) convertView1.findViewById(R.id.layout_inapp_broadcast_read);

                // These four fields hold the link preview views. setVideoUI, setVoiceUI and
                // setVoicemailUI also inflate their content into contentLayout.
                holder.contentLayout =(LinearLayout) convertView1.findViewById(R.id.url_link_preview_ll);
                holder.titleText2= (TextView) convertView1.findViewById(R.id.url_link_preview_title);
                holder.avatarImage = (ImageView) convertView1.findViewById(R.id.url_link_preview_photo);
                holder.durationText = (TextView) convertView1.findViewById(R.id.url_link_preview_description);
            }
            holder.fileIcon = (ImageView) convertView1.findViewById(R.id.imageview_secretary_icon);
            holder.messageIcon = holder.fileIcon;
            holder.failIcon = (ImageView) convertView1.findViewById(R.id.imageview_secretary_line_v);
            holder.footerLayout = (LinearLayout) convertView1.findViewById(R.id.radio_button_layout);
            convertView1.setTag(holder);
        } else {
            if (type == 2) {
                convertView1 = LayoutInflater.from(activity).inflate(
                        R.layout.chat_tip_message_item, null);
                holder.bodyText = (TextView) convertView1.findViewById(R.id.chat_tip_content);
                holder.messageText = (TextView) convertView1.findViewById(R.id.chat_tip_content);
                holder.statusImage = (ImageView) convertView1.findViewById(R.id.chatting_time_line);
                holder.dateText = (TextView) convertView1.findViewById(R.id.chatting_time_tv);
            } else if (type == 3) {
                convertView1 = LayoutInflater.from(activity).inflate(
                        R.layout.chat_unload_layout, null);
                holder.titleText = holder.loadHintText = (TextView) convertView1.findViewById(R.id.chat_unload_num);
                holder.subtitleText = holder.unreadHintText = (TextView) convertView1.findViewById(R.id.chat_unread_num);
            } else {
                boolean isSendMsg = message.isSentMsg(AppInfo.getInstance().getUserNumber(),
                        AppInfo.getInstance().getAccessTokenValue());
                if (isSendMsg) {
                    convertView1 = LayoutInflater.from(activity).inflate(
                            R.layout.chatting_item_to, null);
                } else {
                    convertView1 = LayoutInflater.from(activity).inflate(
                            R.layout.chatting_item_from, null);
                    holder.offlineTimeTitle = (TextView) convertView1.findViewById(R.id.offline_time_title);
                    holder.offlineTimeText = (TextView) convertView1.findViewById(R.id.offline_time_text);
                    holder.timeText = (TextView) convertView1.findViewById(R.id.offline_time_text);
                    holder.voiceIcon = (ImageView) convertView1.findViewById(R.id.chatting_voice);
                }

                holder.readTimeText = (TextView) convertView1.findViewById(R.id.read_time_text);

                holder.bossPushContainer = (LinearLayout) convertView1.findViewById(R.id.chatting_status_layout);
                holder.progressBar = (ProgressBar) convertView1.findViewById(R.id.chatting_progressBar);
                holder.progressLayout = (LinearLayout) convertView1.findViewById(R.id.cancel_warning_Button);
                holder.userNameText = (TextView) convertView1.findViewById(R.id.chatting_user_tv);
                holder.nameText = (TextView) convertView1.findViewById(R.id.chatting_user_tv);
                holder.bossPushImage = (ImageView) convertView1.findViewById(R.id.chatting_user_line);
                holder.rootLayout = (LinearLayout) convertView1.findViewById(R.id.chatting_super_layout);
                holder.bubbleLayout = (LinearLayout) convertView1.findViewById(R.id.chatting_bg_pop);

                holder.statusImage = (ImageView) convertView1.findViewById(R.id.chatting_time_line);
                holder.dateText = (TextView) convertView1.findViewById(R.id.chatting_time_tv);
                holder.contentText = (TextView) convertView1.findViewById(R.id.chatting_content_tv);
                holder.bodyText = holder.contentText;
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
            holder.messageIcon = holder.fileIcon;
            holder.failIcon = (ImageView) convertView1.findViewById(R.id.imageview_secretary_line_v);
            holder.footerLayout = (LinearLayout) convertView1.findViewById(R.id.radio_button_layout);
            convertView1.setTag(holder);
        }
        return convertView1;
    }

    /**
     * Binds a call-state bubble. State 5 gets the incoming layout with decline and answer buttons
     * that act on ACTION_DOWN. Other states get the call layout with a tap that opens the message.
     * The switch then sets the icon and label, and state 3 adds the duration and a one-time report
     * button. The speaker toggle shows for states 0 and 2 outside editMode2, and selection uses
     * the call state.
     */
    public void setCallUI(final ViewHolder holder, final DTMessage message, final int position) {
        holder.contentText.setVisibility(View.GONE);
        try {
            DtCallStateBubbleMessage dtCallStateMsg = (DtCallStateBubbleMessage) message;
            int callState = dtCallStateMsg.getCallState();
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
                holder.contentLayout2.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        MessageChatListAdapter.this.activity.checkImagePermissionThenShow(message, v, position);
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
            if (callState == 5) {
                btnDecline = (LinearLayout) holder.contentLayout2.findViewById(R.id.calling_btn_decline);
                btnAnswer = (LinearLayout) holder.contentLayout2.findViewById(R.id.calling_btn_answer);
                callType = (TextView) holder.contentLayout2.findViewById(R.id.calling_item_name);
                btnDecline.setOnTouchListener(new View.OnTouchListener() {
                    @Override
                    public boolean onTouch(View view, MotionEvent event) {
                        if (event.getAction() == MotionEvent.ACTION_DOWN) {
                            MessageChatListAdapter.this.activity.onTouchCallIncomingAnswer(message);
                            return true;
                        }
                        return false;
                    }
                });
                btnAnswer.setOnTouchListener(new View.OnTouchListener() {
                    @Override
                    public boolean onTouch(View view, MotionEvent event) {
                        if (event.getAction() == MotionEvent.ACTION_DOWN) {
                            MessageChatListAdapter.this.activity.requestRecordAudioPermission(message);
                            return true;
                        }
                        return false;
                    }
                });
            } else {
                callIcon = (ImageView) holder.contentLayout2.findViewById(R.id.call_item_photo);
                callLine = (ImageView) holder.contentLayout2.findViewById(R.id.call_item_line);
                callTime = (TextView) holder.contentLayout2.findViewById(R.id.call_item_time);
                callLine.setVisibility(View.GONE);
                callTime.setVisibility(View.GONE);
                callType = (TextView) holder.contentLayout2.findViewById(R.id.call_item_name);
            }
            switch (callState) {
                // States 7, 4, 6, 9 and 1 set an ended-call icon and label and enable long-click.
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
                    // The duration is passed as an int to TimeUtils.formatDurationMs.
                    callTime.setText(TimeUtils.formatDurationMs((int) dtCallStateMsg.getCallDuration()));

                    // The report button appears only while the call id is still in ChatManager's
                    // msg keys. A tap removes the id, so the report dialog opens once per call.
                    if (ChatManager.getInstance().getMsgKeys().contains(dtCallStateMsg.getCallId())) {
                        holder.actionButton.setVisibility(View.VISIBLE);
                        holder.actionButton.setOnClickListener(new OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                holder.actionButton.setVisibility(View.GONE);
                                ChatManager.getInstance().getMsgKeys().remove(dtCallStateMsg.getCallId());
                                ReportCallQualityDialog reportDialog = new ReportCallQualityDialog(MessageChatListAdapter.this.activity, R.style.dialog_new);
                                reportDialog.setCanceledOnTouchOutside(false);
                                reportDialog.show();
                            }
                        });
                    }
                    holder.bubbleLayout.setLongClickable(true);
                    break;
                // States 0, 8 and 2 start the activity's calling animation on the icon.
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
                    // For state 5 the label names the caller, whose sender id must be numeric.
                    String callerId = MessageTools.getNameForUserId(Long.valueOf(dtCallStateMsg.getSenderId()));
                    callType.setText(callerId + " " + this.activity.getResources().getString(R.string.call_msg_hint));
                    break;
                default:
                    break;
            }
            callType.setTextSize(ChatManager.textSize / CallConfig.ratio);
            if ((callState == 0 || callState == 2) && !editMode2) {
                refreshSpeakerState(holder, View.VISIBLE, message);
            } else {
                refreshSpeakerState(holder, View.GONE, message);
            }
            rebindContentClickListener(holder.bubbleLayout, message, position);

            showSelectForType(callState, holder);
        } catch (OutOfMemoryError e) {
            holder.contentLayout2.setVisibility(View.GONE);
            TZLog.e(TAG, "setCallUI...OutOfMemoryError...");
        }
    }

    /**
     * Stored in chatKey; checkPlayVoiceMessage also needs setPendingVoiceSenderId.
     */
    public void setPendingVoiceMsgId(String id) {
        chatKey = id;
    }

    /**
     * When both pending fields are set and this message matches them, posts an open of the message
     * through the activity. The open runs after the bind and only with mounted storage. Both
     * fields are then cleared, so it fires once.
     */
    public final void checkPlayVoiceMessage(final DtVoiceMessage message, final View content, final int position) {
        TZLog.d(TAG, "checkIfShouldPlayedTheVoiceMessage");
        if (chatKey == null || pendingVoiceSenderId == null) {
            return;
        }
        if (message.getMsgId().equals(chatKey) && message.getSenderId().equals(pendingVoiceSenderId)) {
            uiHandler.post(new Runnable() {
                @Override
                public void run() {
                    if (AppStorage.isStorageMounted()) {
                        MessageChatListAdapter.this.activity.checkImagePermissionThenShow(message, content, position);
                    }
                }
            });
            chatKey = null;
            pendingVoiceSenderId = null;
        }
    }

    /**
     * Shows the retry button, whose tap calls resendMessage for this message. Rows without that
     * button are skipped.
     */
    public final void bindCancelWarning(ViewHolder holder, final DTMessage message) {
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

    /**
     * Called only for plain-text secretary content; type 1048582 is the only type passed to
     * Linkify.
     */
    public final void linkifyText(TextView textView, DTMessage message) {
        if (message.getMsgType() == 1048582) {
            Linkify.addLinks(textView, 0);
        }
    }

    /**
     * Fills the list in a fixed order. It drops the charge tip and system tips, and puts the
     * conversation's pending message after the last 1048629 row. It adds a load hint on top when
     * ChatUtil.dbMessageLoad is above 0, appends the latest message, then the free SMS notice. The
     * given list itself is modified. Null just empties the rows, though the free SMS notice is
     * still checked.
     */
    public void setMessageList(ArrayList<DTMessage> messageList) {
        if (messageList == null) {
            messages.clear();
        } else {
            removeSystemMsg(messageList);
            removeSystemMessages(messageList);
            messages.clear();
            Conversation conversation = ChatManager.getInstance().getCurrentConversation();
            if (conversation.getPendingMessage() != null && messageList.size() > 0) {
                int index = -1;
                // Example: with [A, X, B, X, C], where X is type 1048629, the last X is at index
                // 3, so the pending message goes in at 4, before C.
                for (int i = 0; i < messageList.size(); i++) {
                    if (messageList.get(i).getMsgType() == 1048629) {
                        index = i;
                    }
                }
                if (index != -1) {
                    messageList.add(index + 1, conversation.getPendingMessage());
                }
            }

            messages.addAll(messageList);

            if (ChatUtil.dbMessageLoad > 0 && conversation != null) {
                String conversationId = conversation.getConversationId();
                addNotifyMsg(ChatUtil.dbMessageLoad, UnreadManager.getInstance().getUnreadNum(conversationId), conversationId);
            }
            if (conversation.getLatestMessage() != null) {
                messages.add(conversation.getLatestMessage());
            }
        }
        addFreeSmsTip();
    }

    /**
     * Types 1048608, 1048626 and 1048629 never get a selection radio and are left out by
     * countFilteredMessages.
     */
    public final boolean isSpecialMessage(DTMessage message) {
        return message.getMsgType() == 1048608
                || message.getMsgType() == 1048626
                || message.getMsgType() == 1048629;
    }

    /**
     * The position is the id, so ids change when rows are inserted above.
     */
    @Override
    public long getItemId(int position) {
        return position;
    }

    public void setEditable(boolean isEditMode) {
        editMode = isEditMode;
    }

    public void setPendingVoiceSenderId(String pendingVoiceSenderId) {
        this.pendingVoiceSenderId = pendingVoiceSenderId;
    }

    /**
     * Turning on needs the app in the foreground with a MessageChatActivity on top; only then is
     * the wake lock acquired and the proximity sensor registered. Turning off releases and
     * unregisters whenever the helper exists.
     */
    public void toggleAudioPlayer(boolean ON) {
        if (ON) {
            if (audioPlayer == null) {
                audioPlayer = new WakeLockHelper();
            }
            boolean isInBackground = DTApplication.getInstance().isInBackground();
            boolean isInChat = DTApplication.getInstance().getDtActivity() instanceof MessageChatActivity;
            if (!isInBackground && isInChat) {
                audioPlayer.acquire();
                if (this.activity != null) {
                    activity.registerProximitySensor();
                }
            }
        } else {
            if (audioPlayer != null) {
                audioPlayer.release();
                if (this.activity != null) {
                    activity.unregisterProximitySensor();
                }
            }
        }
    }

    /**
     * Resets the shared parts of a bubble row. It sets a bottom margin on the last row and hides
     * progress, retry, the report button and the link preview. It hides the voice icon on received
     * rows, sets up the selection radio, and picks a blue or green bubble by direction.
     */
    public final void bindCommonItem(int position, ViewHolder holder, DTMessage dtMessage, View convertView) {
        // getCount returns pageCount in edit mode, so the last-row margin follows that count then.
        if (position == getCount() - 1) {
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
            layoutParams.bottomMargin = (int) activity.getResources().getDimension(R.dimen.dip_fifteen);
            holder.rootLayout.setLayoutParams(layoutParams);
        }

        holder.progressLayout.setVisibility(View.GONE);
        holder.progressBar.setVisibility(View.GONE);
        holder.actionButton.setVisibility(View.GONE);
        holder.contentLayout.setVisibility(View.GONE);
        boolean isSent = dtMessage.isSentMsg(AppInfo.getInstance().getUserNumber(),
                AppInfo.getInstance().getAccessTokenValue());
        if (!isSent) {
            holder.voiceIcon.setVisibility(View.GONE);
        }

        centerLayout(holder.contentLayout2);

        // With no selection active, the radio is hidden and the footer emptied.
        if (selectedPosition == -1) {
            hideRadioButton(holder.selectRadio);
            holder.footerLayout.removeAllViews();
            TZLog.d(TAG, "radioStatusFlag == -1, radio==null?" + (holder.selectRadio == null));
        } else {
            // When the holder has no radio, the footer is emptied and a radio inflated into it. The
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
                // 0 checks only positions in selectedIds, 1 checks all and 2 checks none. Special
                // messages never show a radio.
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
        if (dtMessage.isSentMsg(AppInfo.getInstance().getUserNumber(),
                AppInfo.getInstance().getAccessTokenValue())) {
            holder.bubbleLayout.setBackgroundResource(R.drawable.ele_pop_blue);
        } else {
            holder.bubbleLayout.setBackgroundResource(R.drawable.ele_pop_green);
        }
    }

    /**
     * Always the real list size, unlike getCount in edit mode.
     */
    public int getMessageCount() {
        return messages.size();
    }

    /**
     * Inflates the contact card into contentLayout2 at full size and binds it through
     * refreshContactUIItem. An OutOfMemoryError hides the area.
     */
    public void setContactUI(ViewHolder holder, final DTMessage message, final int position) {
        holder.contentText.setVisibility(View.GONE);
        holder.contentLayout2.setVisibility(View.VISIBLE);
        try {
            View view;
            LayoutInflater layoutInflater;
            layoutInflater = LayoutInflater.from(this.activity);
            view = (LinearLayout) layoutInflater.inflate(R.layout.messages_chat_msg_contact, null);
            holder.contentLayout2.removeAllViews();
            holder.contentLayout2.addView(view, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
            holder.contentLayout2.setVisibility(View.VISIBLE);
            refreshContactUIItem(holder.contentLayout2, message, holder, position);
        } catch (OutOfMemoryError e) {
            holder.contentLayout2.setVisibility(View.GONE);
            TZLog.e(TAG, "setContactUI...OutOfMemoryError...");
        }
    }

    /**
     * Returns the live set, not a copy, so later selection changes show through it.
     */
    public Set<Integer> getCheckedPositions() {
        return selectedIds;
    }

    public void setDisplayMode(int mode) {
        chatMode = mode;
    }

    public int getCheckedCount() {
        return selectedIds.size();
    }

    /**
     * Sets pageCount, the count that getCount reports in edit mode.
     */
    public void setVoicePosition(int pos) {
        pageCount = pos;
    }

    public final void bindNothing(DTMessage message, ViewHolder holder) {

    }
}
