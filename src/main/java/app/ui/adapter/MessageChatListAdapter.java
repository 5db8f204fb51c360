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
import im.app.client.core.manager.ChatManager;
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
import im.app.client.core.util.ContactNameUtil;
import im.app.client.core.util.FileUtils;
import app.util.NetworkUtil;
import im.app.client.core.util.ScreenInfo;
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

public class MessageChatListAdapter extends BaseAdapter {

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
    }

    public int chatMode;
    public boolean hasSelection;
    public String chatKey;
    public String conversationId;
    public int selectedPosition = -1; // if there is no selected message(i.e. position), then selectedPosition = -1; otherwise selectedPosition>=0
    public Set<Integer> selectedIds = null;
    public ArrayList<DTMessage> messages = new ArrayList<>();
    public boolean editMode = false;
    public int pageCount = 0;
    public boolean editMode2 = false;
    public Handler uiHandler = new Handler();
    public WakeLockHelper audioPlayer = null;
    public int defaultPreviewResId = DrawableRes.url_link_preview_default;
    public e.l.a.b.c displayOptions;
    public MessageChatActivity activity;
    public Resources resources;
    public int chatType;

    /**
     * Field initializers have already run, so defaultPreviewResId and the empty messages list
     * exist before the builder and setMessageList use them.
     */
    public MessageChatListAdapter(MessageChatActivity activity, ArrayList<DTMessage> list, int chatType) {
        e.l.a.b.c.b builder = new e.l.a.b.c.b();
        builder.A(defaultPreviewResId);
        builder.y(defaultPreviewResId);
        builder.z(defaultPreviewResId);
        builder.u(true);
        builder.v(false);
        this.displayOptions = builder.t();
        this.activity = activity;
        this.resources = activity.getResources();
        this.setMessageList(list);
        // selectedIds starts null. This call creates the set, which addSelectedId relies on.
        this.clearSelectedIds();
        this.chatType = chatType;
    }

    public int getSelectedPosition() {
        int selected = this.selectedPosition;
        return selected;
    }

    // Marks a sharing message as missing its local file when it is not in a transfer state.
    public final void checkSharingFileState(DtSharingContentMessage message) {
        // States 8, 9, 10 and 13 are left alone. For any other state a missing local file changes
        // the state to 15 for sent messages or 16 for received ones. The path is the directory
        // string and the clip name joined with no separator added.
        if (message.getMsgState() != 8 && message.getMsgState() != 9 && message.getMsgState() != 10
                && message.getMsgState() != 13) {
            String conversationDir = FileUtils.getConversationDir(message.getConversationUserId());
            if (!new File(conversationDir + message.getBigClipName()).exists()) {
                if (message.isSentMsg(AppInfo.getInstance().getUserNumber(), AppInfo.getInstance().getAccessTokenValue())) {
                    message.setMsgState(15);
                } else {
                    message.setMsgState(16);
                }
            }
        }
    }

    /**
     * Returns the first non-tip message matching both ids, or -1 when none matches.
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
     * Does nothing when the content is null. Secretary messages show their converted conversation
     * content, and all others show the raw content.
     */
    public void bindGiftMessage(ViewHolder holder, DTMessage message, int position) {
        String content = message.getContent();
        if (content != null) {
            holder.contentText.setVisibility(View.VISIBLE);
            holder.contentLayout2.setVisibility(View.GONE);
            // setTextSize(float) reads sp, so chatTextSize is treated as pixels and converted. For
            // example, 42 px at scaledDensity 3.0 gives 14 sp.
            holder.contentText.setTextSize(ChatManager.chatTextSize / ScreenInfo.scaledDensity);
            holder.contentText.setTextColor(this.activity.getResources().getColor(ColorRes.black));
            // parseLong throws NumberFormatException if the conversation user id is not numeric.
            String userName = ContactNameUtil.getNameByUserId(Long.parseLong(message.getConversationUserId()));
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
                this.bindSecretaryHeader(holder, message);
                this.setBubbleBackground(holder, message, position);
                Object conversationContent = UtilSecretary.getConversationContent(message);
                // Secretary content must be a SpannableString or a String. Any other class fails
                // the cast on the else branch.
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
            // States 4, 5, 7, 10 and 11 each set the progress bar, footer and long-click
            // explicitly. Any other state leaves them as the recycled view had them. State 4 shows
            // the progress bar and is the only state here that does not turn long-click on.
            int msgState = message.getMsgState();
            if (msgState != 4) {
                if (msgState != 5) {
                    if (msgState != 7) {
                        if (msgState == 10) {
                            holder.bubbleLayout.setLongClickable(true);
                            holder.progressBar.setVisibility(View.GONE);
                            this.refreshMessageState(holder, message);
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
                    this.refreshMessageState(holder, message);
                }
            } else {
                holder.progressBar.setVisibility(View.VISIBLE);
                holder.footerLayout.setVisibility(View.GONE);
            }
            this.rebindContentClickListener(holder.bubbleLayout, message, position);
            this.refreshHolderLayout(holder);
        }
    }

    /**
     * Requires the current conversation to be a GroupConversation with at least one phone number.
     * Only the first number is used. Returns 0.02 when no gateway item matches.
     */
    public final float getSmsRate() {
        GroupConversation conversation = (GroupConversation) ChatManager.getInstance().getCurrentConversation();
        String privateNumber = conversation.getGaldeRiaNumber();
        String phoneNumber = (String) conversation.getPhoneNumberList().get(0);
        SMSGatewayItem item = SmsManager.getInstance().findGatewayItem(phoneNumber, privateNumber);
        if (item != null) {
            return item.smsRate;
        }
        return 0.02F;
    }

    /**
     * Installs the cancel-button touch handler for msgType 1 and 8 only. For any other value the
     * button keeps the listener it already had. Each handler consumes ACTION_DOWN by returning
     * true and ignores every other action.
     */
    public void bindImageTouchListener(int msgType, final ViewHolder imageHolder, final ImageView imageView,
                                       final ImageView sendingCancelImageView, final ProgressBar sendingProgBar, final TextView sendingTextView, final DTMessage message, final int position) {
        switch(msgType) {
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
                                    uploader.cancelUpload2();
                                    MessageChatListAdapter.this.refreshMessageState(imageHolder, message);
                                    MessageChatListAdapter.this.resetSendingProgress(imageView, sendingCancelImageView,
                                            sendingProgBar, sendingTextView);
                                }
                            }

                            // After cancelling, both flags are turned back on before rebinding.
                            // rebindContentClickListener only attaches listeners for flags that
                            // are already set.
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
                                MessageChatListAdapter.this.refreshMessageState(imageHolder, message);
                                MessageChatListAdapter.this.resetSendingProgress(imageView, sendingCancelImageView,
                                        sendingProgBar, sendingTextView);
                            }

                            // Only clickable is restored here. Long-click keeps whatever state the
                            // view already had.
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
     * Tip messages are checked first, so they never get the sent or received types. The result is
     * 0 for sent, 1 for received, 2 for a tip and 3 for an unloaded tip.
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
     * The size text shows the full clip size, not the transferred portion.
     */
    public void showSharingProgress(DtSharingContentMessage message, ImageView imageView, ImageView cancelImageView,
                                    ProgressBar progressBar, TextView sizeText) {
        imageView.setVisibility(View.VISIBLE);
        imageView.setBackgroundResource(DrawableRes.ellipse_bg_chat_sending);
        cancelImageView.setVisibility(View.VISIBLE);
        progressBar.setVisibility(View.VISIBLE);
        progressBar.setProgress(message.getProgressImg());
        FileUtils.formatFileSize(message.getBigClipSize() * message.getProgressImg() / 100);
        sizeText.setText(FileUtils.formatFileSize(message.getBigClipSize()));
        sizeText.setVisibility(View.VISIBLE);
    }

    public final void handleInnerLinkAction(int action) {
        GaldeRiaHelper.handleAction(this.activity, action, null);
    }

    /**
     * Undoes showSharingProgress. The image stays visible with a transparent background, and the
     * cancel icon, progress bar and size text are hidden.
     */
    public void resetSendingProgress(ImageView imageView, ImageView cancelImageView, ProgressBar progressBar,
                                     TextView sizeText) {
        imageView.setBackgroundColor(this.resources.getColor(ColorRes.transparent));
        cancelImageView.setVisibility(View.GONE);
        progressBar.setVisibility(View.GONE);
        sizeText.setVisibility(View.GONE);
    }

    /**
     * Any URL containing the inner-link prefix is handled in-app. Action 5 maps to 1 and every
     * other action maps to -1. Other non-null URLs open with ACTION_VIEW, which throws
     * ActivityNotFoundException if nothing can handle them. A null URL does nothing.
     */
    public final void onLinkClick(DTMessage message, String url) {
        TZLog.d("MessageChatListAdapter", "onclick, url:" + url + "; base url:http://app.example/innerLink/");
        if (url != null && url.contains("http://app.example/innerLink/")) {
            TZLog.d("MessageChatListAdapter", "onclick, do action");
            int action = BossPushManager.getInstance().getPushContent(message).action;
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
     * An OutOfMemoryError while inflating or binding hides the content area instead of crashing
     * the list.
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
                // Bottom padding of 5 dp is applied only to received group messages. For example,
                // density 3.0 gives 15 px.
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
     * Unchecks the button before hiding it, so the row comes back unchecked when the button is
     * shown again.
     */
    public final void hideRadioButton(RadioButton radioButton) {
        if(radioButton != null) {
            radioButton.setChecked(false);
            radioButton.setVisibility(View.GONE);
        }

    }

    /**
     * Runs only for conversation type 7. A reader counts only when it is a known contact with a
     * nonzero readTime. For example, 5 entries with 2 unknown users and 1 zero readTime give
     * readCount 2.
     */
    public final void bindBroadcastReadUsers(DTMessage message, ViewHolder holder) {
        if(message.getConversationType() == 7) {
            ArrayList<DTBroadcastReadUserInfo> broadcastReadUsers = message.broadcastReadUsers;
            int readCount;
            if(broadcastReadUsers != null && !broadcastReadUsers.isEmpty()) {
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

            // parseLong requires a numeric conversation id. If the group is not found,
            // durationText keeps its previous text and visibility.
            long groupId = Long.parseLong(message.getConversationId());
            GroupModel groupModel = GroupServiceManager.getInstance().getGroup(groupId);
            if(groupModel != null) {
                int totalGroupMemberCount = groupModel.getSubUserList().size();
                // Shows the counted readers against the group's full member count. For example, 2
                // readers in a 6-member group gives the values 2 and 6.
                holder.durationText.setText(this.activity.getString(StringIds.chat_broadcast_unread, Integer.valueOf(readCount), Integer.valueOf(totalGroupMemberCount)));
                holder.durationText.setVisibility(View.VISIBLE);
            }
        }

    }

    /**
     * Reuses the existing set when there is one, so references to it stay valid.
     */
    public void clearSelectedIds() {
        Set<Integer> ids = this.selectedIds;
        if(ids == null) {
            this.selectedIds = new HashSet<>();
        } else {
            ids.clear();
        }

    }

    public void bindLocationView(ViewHolder holder, DTMessage message, int position) {
        holder.contentText.setVisibility(View.GONE);
        holder.contentLayout2.setVisibility(View.VISIBLE);
        try {
            LinearLayout locationItem = (LinearLayout) LayoutInflater.from(this.activity)
                    .inflate(LayoutRes2.messages_chat_msg_location_direction, null);
            holder.contentLayout2.removeAllViews();
            // -1 for both sides is MATCH_PARENT, so the location view fills the container.
            holder.contentLayout2.addView(locationItem, new LinearLayout.LayoutParams(-1, -1));
            holder.contentLayout2.setVisibility(View.VISIBLE);
            this.bindLocationItem(holder.contentLayout2, message, holder, position);
        } catch (OutOfMemoryError error) {
            holder.contentLayout2.setVisibility(View.GONE);
            TZLog.e("MessageChatListAdapter", "setLocationUI...OutOfMemoryError...");
        }
    }

    /**
     * Inflates the toggle into contentLayout hidden. The click handler forwards the message
     * captured at bind time.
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
     * Message types 6, 19 and 92 count as video.
     */
    public final boolean isVideoMessage(DTMessage message) {
        int msgType = message.getMsgType();
        return msgType == 6 || msgType == 19 || msgType == 92;
    }

    /**
     * Date and time are shown only for received messages with a nonzero flag that are not
     * secretary messages. They also need no selection and a type other than 14. Secretary messages
     * leave date and time visibility as the recycled view had them.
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
                String senderName = ContactNameUtil.getSenderName(message);
                // Names longer than 24 characters are cut to 24 and "..." is added. For example, a
                // 30-character name is shown as 27 characters.
                String shownName = senderName.length() > 24 ? senderName.substring(0, 24) + "..." : senderName;
                holder.nameText.setText(shownName);
                this.bindNameClickListener(holder.nameText, message);
            }
        } else if (message.getConversationType() == 3 && message.getMsgType() == 1 && message.isGroupChat()) {
            holder.nameText.setVisibility(View.VISIBLE);
            holder.avatarImage.setVisibility(View.VISIBLE);
            String contactName = ContactNameUtil.getNameByPhoneNumber(((DtSmsTextMessage) message).getConversationPhoneNumber());
            String shownName = contactName.length() > 24 ? contactName.substring(0, 24) + "..." : contactName;
            holder.nameText.setText(shownName);
            this.bindNameClickListener(holder.nameText, message);
        }
    }

    public final boolean isExtendedContentMessage(DTMessage message) {
        int msgType = message.getMsgType();
        return msgType == 9 || msgType == 336 || msgType == 592;
    }

    /**
     * Both content views are hidden first, so any parse failure leaves nothing visible. Entries
     * that fail to parse are dropped. The view is built only if at least one promotion survives.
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
                // Any exception from decoding the JSON leaves array null, and the method then
                // shows nothing.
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
                    View view = InteTopupDisplayViews.createPromotionView(this.activity, list, false);
                    holder.contentLayout2.setVisibility(View.VISIBLE);
                    holder.contentLayout2.removeAllViews();
                    // -1 and -2 are MATCH_PARENT and WRAP_CONTENT.
                    holder.contentLayout2.addView(view, new LinearLayout.LayoutParams(-1, -2));
                    this.applyPromotionLayout(holder.contentLayout2);
                    this.bindSecretaryHeader(holder, message);
                    this.setBubbleBackground(holder, message, position);
                }
            }
        }
    }

    /**
     * Every video thumbnail gets the same fixed width and minimum height, whatever the image size.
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
     * The whole content must be a single promotion JSON object. Invalid JSON or a null result
     * hides the content area.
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
                View view = InteTopupDisplayViews.createPromotionView(this.activity, list, true);
                holder.contentLayout2.setVisibility(View.VISIBLE);
                holder.contentLayout2.removeAllViews();
                holder.contentLayout2.addView(view, new LinearLayout.LayoutParams(-1, -2));
                this.applyPromotionLayout(holder.contentLayout2);
                this.bindSecretaryHeader(holder, message);
                this.setBubbleBackground(holder, message, position);
            }
        }
    }

    /**
     * Listeners are attached only when the view is already clickable or long-clickable. The checks
     * come before the set calls because View.setOnClickListener and setOnLongClickListener would
     * themselves turn those flags on. Callers must therefore set the flags first. A flag that is
     * off leaves the old listener on the recycled view untouched.
     */
    public void rebindContentClickListener(final View layout, final DTMessage message, final int position) {
        if (layout != null) {
            if (layout.isClickable()) {
                // State 12 gets a resume handler. It acts only when storage is mounted and the
                // network is up, and otherwise the tap does nothing. Otherwise types other than
                // 1048599 get the image-opening handler.
                if (message != null && message.getMsgState() == 12) {
                    layout.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (AppStorage.isStorageMounted() && NetworkUtil.isNetworkAvailable(MessageChatListAdapter.this.activity)) {
                                // The state moves to 8 and both click flags are dropped before the
                                // transfer starts. Further taps then stop reaching this listener
                                // until something re-enables the layout.
                                message.setMsgState(8);
                                layout.setClickable(false);
                                layout.setLongClickable(false);
                                if (message.getMsgType() == 19) {
                                    DTSmsMmsMessage mmsMessage = (DTSmsMmsMessage) message;
                                    mmsMessage.setBContinueBy3G(true);
                                    SmsMessageRouter.routeContinueTransfer(mmsMessage);
                                } else if (message.getMsgType() == 92) {
                                    ((DtS3VideoMessage) message).setBContinueBy3G(true);
                                    SharingMessageManager.getInstance().continueTransfer((DtSharingContentMessage) message);
                                } else if (DownloaderMgr.getInstance().isDownloading(message)) {
                                    DownloaderMgr.getInstance().pauseDownload(message);
                                } else {
                                    DownloaderMgr.getInstance().startDownload((DtSharingContentMessage) message);
                                }
                                // Listeners are notified only after the state change and the
                                // transfer call, so they see state 8.
                                ChatEventDispatcher.getInstance().notifyChatMessage295(message.getConversationUserId(), message);
                            }
                        }
                    });
                } else if (message.getMsgType() != 1048599) {
                    layout.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            TZLog.d("MessageChatListAdapter", " layout set Clickable true");
                            if (AppStorage.isStorageMounted()) {
                                MessageChatListAdapter.this.activity.checkImagePermissionThenShow(message, v, position);
                            }
                        }
                    });
                }
            }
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
}
