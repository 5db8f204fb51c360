package me.elrania.app.im.activity;

import android.Manifest;
import android.app.AlertDialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.media.AudioManager;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Toast;

import android.app.Activity;
import android.net.Uri;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.LinkedHashSet;

import app.call.CallManager;
import app.callhistory.db.DbMessageManager;
import app.codes.ResultCodes;
import app.conversation.Conversation;
import app.conversation.ConversationManager;
import app.conversation.ConversationUtil;
import app.conversation.ConversationWithMembers;
import app.conversation.GroupConversation;
import app.core.AppInfo;
import app.core.ChatManager;
import app.core.ChatSettingMgr;
import app.core.ChatUtil;
import app.core.UnreadManager;
import app.core.VoiceCallListener;
import app.core.UploaderManager;
import app.data.setting.LoadHistoryEvent;
import app.data.setting.LoadUnreadEvent;
import app.data.setting.MessageHolder;
import app.data.setting.MessageSlot;
import app.util.ImageTools;
import app.core.FavoriteMessageManager;
import app.core.MessageUtil;
import app.ptt.AudioRouteHelper;
import app.ptt.PushToTalkManager;
import app.resources.R;
import app.resources.StringIds;
import app.ui.adapter.MessageChatListAdapter;
import app.util.BroadcastActions;
import app.util.CallConfig;
import app.util.KeyboardUtil;
import app.cache.store.PlaybackController;
import app.sms.recorder.SmsVoicePlayManager;
import app.util.FileUris;
import app.util.MessageTools;
import me.elrania.app.im.chat.voicemail.DtSmsVoicemailMessage;
import me.elrania.app.im.datatype.message.DTSmsMmsMessage;
import me.elrania.app.im.util.MapUtil;
import me.syvovik.app.im.datatype.message.ILocation;
import me.elrania.app.im.datatype.message.DtSmsTextMessage;
import me.elrania.app.im.tp.TpClient;
import me.syvovik.app.im.datatype.message.DTMessage;
import me.syvovik.app.im.datatype.message.DtSharingContentMessage;
import me.syvovik.app.im.datatype.message.DtVoiceMessage;
import me.syvovik.app.im.log.TZLog;

/**
 * The chat screen of one conversation (the intent names it with EXTRA_CONVERSATION_ID). It holds
 * the chat mode (normal, or selecting messages), the actions on a message that its menu and the
 * message list offer (copy, forward, resend, save, recall, select, info, mention, profile), voice
 * playback with the proximity sensor switching to the earpiece, and opening pictures. The screen
 * shows the conversation's stored messages (those around the highlighted one when a search result
 * opens it), redraws as messages change state or arrive, and sends the typed text (as SMS in an SMS
 * conversation), a picked picture or video, a voice message and a place; it opens the chat's
 * settings and shows the text size and background chosen there, and a group chat opens its info.
 */
public class MessageChatActivity extends DTActivity implements VoiceCallListener {
    private static final String TAG = "MessageChatActivity";

    public static final String EXTRA_CONVERSATION_ID = "conversationId";
    public static final String EXTRA_NO_INPUT_CC = "no_input_cc";
    public static final String EXTRA_FROM_BUDDIES_LIST = "from_buddies_list";
    public static final String EXTRA_GROUP_CONVERSATION_ID = "group_conversation_id";
    public static final String EXTRA_HIGHLIGHT_MSG_SQL_ID = "highlight_msg_sql_id";

    /** Chat modes of the message list. */
    public static final int MODE_NORMAL = 0;
    public static final int MODE_MULTI_SELECT = 1;
    public static final int MODE_SINGLE_SELECT = 2;
    /** The mode while the camera or the picture picker is open for a new picture. */
    public static final int cameraPickType = 3;

    private static final int REQUEST_IMAGE_PERMISSION = 301;
    private static final int REQUEST_RECORD_AUDIO = 302;
    private static final int REQUEST_PICTURE = 303;
    private static final int REQUEST_VIDEO = 304;
    private static final int REQUEST_LOCATION = 305;
    private static final int REQUEST_SETTINGS = 306;
    /** How many stored messages one read of the chat takes. */
    private static final int PAGE_SIZE = 20;

    /** True while a picture of this chat is being sent, so the list does not open it yet. */
    public static boolean imageSendPending;

    public Conversation conversation;
    public String conversationId;
    public int chatMode = MODE_NORMAL;
    /** The keys (ChatManager.messageKey) of the messages selected in a select mode. */
    public final LinkedHashSet<String> selectedMessageKeys = new LinkedHashSet<String>();
    /** The text of a mention the input should show, e.g. "@Anna ". */
    public String pendingMention;

    private SensorManager sensorManager;
    private SensorEventListener proximityListener;
    private DTMessage pendingImageMessage;
    private MessageChatListAdapter adapter;
    private ListView listView;
    /** How many of the conversation's stored messages the chat has read. */
    private int loadedFromDb;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        readIntent(getIntent());
        setContentView(R.layout.messages_chat);
        adapter = new MessageChatListAdapter(this, new ArrayList<DTMessage>(), 0);
        listView = (ListView) findViewById(R.id.messages_chat_list);
        listView.setAdapter(adapter);
        final EditText input = (EditText) findViewById(R.id.messages_chat_input);
        findViewById(R.id.messages_chat_send).setOnClickListener(v -> sendText(input));
        findViewById(R.id.messages_chat_picture).setOnClickListener(
                v -> startActivityForResult(new Intent(Intent.ACTION_GET_CONTENT).setType("image/*"), REQUEST_PICTURE));
        findViewById(R.id.messages_chat_video).setOnClickListener(
                v -> startActivityForResult(new Intent(Intent.ACTION_GET_CONTENT).setType("video/*"), REQUEST_VIDEO));
        findViewById(R.id.messages_chat_voice).setOnClickListener(v -> talk());
        findViewById(R.id.messages_chat_location).setOnClickListener(
                v -> startActivityForResult(new Intent(this, DTGoogleMapActivity.class), REQUEST_LOCATION));
        findViewById(R.id.messages_chat_settings).setOnClickListener(
                v -> MessageChatSettingActivity.launch(this, conversationId, REQUEST_SETTINGS));
        findViewById(R.id.messages_chat_group_info).setOnClickListener(v -> startActivity(
                new Intent(this, MessageChatGroupInfoActivity.class).putExtra("ConversationId", conversationId)));
        loadConversation();
        EventBus.getDefault().register(this);
        ChatManager.getInstance().addListener(this);
    }

    /**
     * Empties the chat and reads the conversation's latest stored messages into it, or those
     * around the message the intent highlights, and shows them.
     */
    private void loadConversation() {
        ChatManager.getInstance().clearMessages();
        ChatUtil.offset = 0;
        long highlight = getIntent().getLongExtra(EXTRA_HIGHLIGHT_MSG_SQL_ID, -1);
        ArrayList<DTMessage> stored;
        if (conversationId == null) {
            stored = new ArrayList<DTMessage>();
        } else if (highlight > 0) {
            // getMessagesAroundId records the loaded count itself; its list is not in one order
            stored = DbMessageManager.getMessagesAroundId(conversationId, (int) highlight,
                    String.valueOf(PAGE_SIZE), String.valueOf(PAGE_SIZE));
            Collections.sort(stored, (a, b) -> Long.compare(a.getMsgSqlId(), b.getMsgSqlId()));
        } else {
            stored = readStored(PAGE_SIZE, 0);
            ChatUtil.noop(stored.size());
        }
        loadedFromDb = stored.size();
        for (DTMessage message : stored) {
            ChatManager.getInstance().addMessageToChat(message, false);
        }
        findViewById(R.id.messages_chat_group_info).setVisibility(
                conversation != null && conversation.isGroup() ? View.VISIBLE : View.GONE);
        adapter.highlightMsgSqlId = highlight > 0 ? (int) highlight : -1;
        showChatSettings();
        showMessages();
        ChatManager.getInstance().sendReadNotifyForInitCount(conversation);
        for (int i = 0; highlight > 0 && i < adapter.getCount(); i++) {
            if (((DTMessage) adapter.getItem(i)).getMsgSqlId() == highlight) {
                scrollTo(i);
            }
        }
    }

    /**
     * Shows the conversation's text size and background as its settings keep them (reservedFloat,
     * reservedText), or else the settings of every chat (AppInfo's gain and username), as the
     * settings screen reads them: the size falls back to the normal one, the background to none.
     */
    private void showChatSettings() {
        float size = conversation == null ? 0.0f : conversation.getReservedFloat();
        if (size == 0.0f) {
            size = AppInfo.getInstance().getGain();
        }
        ChatManager.textSize = size > 0 ? size : ChatSettingMgr.textSizeNormal;
        String path = conversation == null ? null : conversation.getReservedText();
        if (path == null || path.isEmpty()) {
            path = AppInfo.getInstance().getUsername();
        }
        Bitmap background = path == null || path.isEmpty() ? null : ImageTools.getBitmapFromFile(path);
        listView.setBackground(background == null ? null : new BitmapDrawable(getResources(), background));
    }

    /** Up to count of the conversation's stored messages, oldest first, skipping the newest skip. */
    private ArrayList<DTMessage> readStored(int count, int skip) {
        ArrayList<DTMessage> stored = DbMessageManager.getMessageChatListByID(conversationId,
                String.valueOf(skip), String.valueOf(count));
        if (stored == null) {
            return new ArrayList<DTMessage>();
        }
        Collections.reverse(stored);
        return stored;
    }

    /** Shows the chat's messages as they are now, scrolled to the newest. */
    private void showMessages() {
        adapter.setMessageList(new ArrayList<DTMessage>(ChatManager.getInstance().getMessages()));
        adapter.notifyDataSetChanged();
        scrollTo(adapter.getCount() - 1);
    }

    /** Scrolls the list to the row once it is laid out (a layout after new data would undo it now). */
    private void scrollTo(final int position) {
        listView.post(() -> listView.setSelection(position));
    }

    private boolean isThisChat(DTMessage message) {
        return message != null && conversationId != null && conversationId.equals(message.getConversationUserId());
    }

    /** A message of the chat changed its state (e.g. delivered). */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(MessageSlot event) {
        if (isThisChat(event.getMessage())) {
            adapter.notifyDataSetChanged();
        }
    }

    /** A message for the chat arrived while it is open; it is in the chat already. */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(MessageHolder event) {
        if (isThisChat(event.getMessage())) {
            showMessages();
        }
    }

    /** The list's hint asked for the older stored messages. */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(LoadHistoryEvent event) {
        loadOlder(PAGE_SIZE);
    }

    /** The list's hint asked for all unread messages. */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(LoadUnreadEvent event) {
        loadOlder(Math.max(0, UnreadManager.getInstance().getUnreadNum(conversationId) - loadedFromDb));
    }

    /** Puts up to count older stored messages in front of those the chat holds. */
    private void loadOlder(int count) {
        ArrayList<DTMessage> older = count <= 0 ? new ArrayList<DTMessage>()
                : readStored(count, loadedFromDb + ChatUtil.offset);
        ChatUtil.noop(older.size());
        loadedFromDb += older.size();
        older.addAll(ChatManager.getInstance().getMessages());
        ChatManager.getInstance().clearMessages();
        int added = ChatUtil.dbMessageLoad;
        for (DTMessage message : older) {
            ChatManager.getInstance().addMessageToChat(message, false);
        }
        showMessages();
        scrollTo(added);
    }

    /** Sends the typed text to the conversation: as SMS in an SMS conversation, else as a text message. */
    private void sendText(EditText input) {
        String text = input.getText().toString().trim();
        if (text.isEmpty()) {
            return;
        }
        int type = conversation == null ? 0 : conversation.getConversationType();
        if (type == 3 && conversation instanceof GroupConversation) {
            String privateNumber = ((GroupConversation) conversation).getPrivateNumber();
            for (DtSmsTextMessage sms : MessageUtil.createSmsTextMessages(text, (GroupConversation) conversation)) {
                // the SMS path and its results know an SMS by the private number that sends it
                if (privateNumber != null && !privateNumber.isEmpty()) {
                    sms.setSenderId(privateNumber);
                }
                ChatManager.getInstance().addMessageToChat(sms, true);
                ChatManager.getInstance().sendSmsTextMessage(sms);
                sent(sms);
            }
        } else if (ResultCodes.isTypeFiveToSeven(type) && conversation instanceof ConversationWithMembers) {
            DtSmsTextMessage sms = MessageUtil.createSmsTextMessageFromConversation(text, (ConversationWithMembers) conversation);
            ChatManager.getInstance().addMessageToChat(sms, true);
            ChatManager.getInstance().sendSmsTextMessage(sms);
            sent(sms);
        } else {
            DTMessage message = MessageUtil.createTextMessage(text, conversation != null && conversation.isGroup(), conversationId);
            ChatManager.getInstance().addMessageToChat(message, true);
            ChatManager.getInstance().sendMessage(message);
            sent(message);
        }
        input.setText("");
        showMessages();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_SETTINGS) {
            // the settings screen gives no result; what it chose is on the conversation
            showChatSettings();
            adapter.notifyDataSetChanged();
            return;
        }
        if (resultCode != Activity.RESULT_OK || data == null) {
            return;
        }
        if (requestCode == REQUEST_PICTURE && data.getData() != null) {
            sendPicture(data.getData());
        } else if (requestCode == REQUEST_VIDEO && data.getData() != null) {
            sendVideo(data.getData());
        } else if (requestCode == REQUEST_LOCATION) {
            sendLocation(data.getExtras());
        }
    }

    /** A new outgoing message of the type for this chat, as the chat's own user sends it. */
    private DtSharingContentMessage newSharingMessage(int msgType, int state) {
        DtSharingContentMessage message = (DtSharingContentMessage) MessageUtil.createMessageByConversation(msgType,
                conversation == null ? 0 : conversation.getConversationType());
        message.setMsgId(String.valueOf(TpClient.getInstance().allocMessageId()));
        message.setSenderId(AppInfo.getInstance().getUserNumber());
        message.setConversationId(conversationId);
        message.setConversationUserId(conversationId);
        message.setGroupChat(conversation != null && conversation.isGroup());
        message.setMsgTimestamp(System.currentTimeMillis());
        message.setMsgState(state);
        message.setIsRead(1);
        // nothing of it is uploaded yet
        message.setS3ThumbnailUrl("");
        message.setS3ContentUrl("");
        return message;
    }

    /** Copies what uri holds into the file; false when it cannot be read. */
    private boolean copy(Uri uri, String path) {
        try (InputStream in = getContentResolver().openInputStream(uri); OutputStream out = new FileOutputStream(path)) {
            byte[] buffer = new byte[8192];
            for (int n; in != null && (n = in.read(buffer)) > 0; ) {
                out.write(buffer, 0, n);
            }
            return in != null;
        } catch (Exception e) {
            TZLog.e(TAG, "copy " + uri + ": " + e);
            return false;
        }
    }

    /** The picked picture and its thumbnail become the clips of an image message, which is uploaded and sent. */
    private void sendPicture(Uri uri) {
        DtSharingContentMessage message = newSharingMessage(2, 1);
        String dir = KeyboardUtil.getConversationDir(conversationId);
        String name = "img_" + message.getMsgId() + ".jpg";
        if (!copy(uri, dir + name)) {
            return;
        }
        message.setBigClipName(name);
        message.setBigClipPath(dir + name);
        String thumbnail = "img_" + message.getMsgId() + "_s.jpg";
        android.graphics.Bitmap small = ImageTools.getSmallBitmapFromFile(dir + name);
        if (small != null && ImageTools.saveBitmapToFile(small, dir + thumbnail)) {
            message.setSmallClipName(thumbnail);
            message.setSmallClipPath(dir + thumbnail);
        }
        ChatManager.getInstance().addMessageToChat(message, true);
        ChatManager.getInstance().saveMessageToDb(message);
        sent(message);
        UploaderManager.getInstance().startUpload(message);
        showMessages();
    }

    /** The picked video becomes a video message, which is shrunk and then sent. */
    private void sendVideo(Uri uri) {
        DtSharingContentMessage message = newSharingMessage(MessageUtil.TYPE_S3_VIDEO, 13);
        String dir = KeyboardUtil.getConversationDir(conversationId);
        String source = dir + "video_" + message.getMsgId() + "_source.mp4";
        if (!copy(uri, source)) {
            return;
        }
        message.setVideoPath(source);
        message.setVideoUri(uri);
        message.setBigClipName("video_" + message.getMsgId() + ".mp4");
        message.setBigClipPath(dir + message.getBigClipName());
        ChatManager.getInstance().addMessageToChat(message, true);
        ChatManager.getInstance().saveMessageToDb(message);
        sent(message);
        MessageUtil.compressAndSendVideo(message, message.getBigClipPath(), this, source, message.getVideoUri());
        showMessages();
    }

    /** The place the map screen gave back becomes a location message with its map as the thumbnail. */
    private void sendLocation(Bundle place) {
        if (place == null) {
            return;
        }
        DtSharingContentMessage message = newSharingMessage(MessageUtil.TYPE_S3_LOCATION, 1);
        if (message instanceof me.syvovik.app.im.datatype.message.ILocation) {
            me.syvovik.app.im.datatype.message.ILocation location = (me.syvovik.app.im.datatype.message.ILocation) message;
            location.setLatitude(place.getDouble("Latitude"));
            location.setLongitude(place.getDouble("Longitude"));
            location.setZoomLevel(place.getInt("ZoomLevel"));
        }
        message.setContent(place.getString("LocationName"));
        String map = place.getString("map_bitmap");
        if (map != null) {
            message.setSmallClipName(new File(map).getName());
            message.setSmallClipPath(map);
        }
        ChatManager.getInstance().addMessageToChat(message, true);
        ChatManager.getInstance().sendMessageByType(message);
        sent(message);
        showMessages();
    }

    /** The message the chat sent becomes its conversation's last message, and the messages tab is told. */
    private void sent(DTMessage message) {
        if (conversation == null) {
            return;
        }
        ConversationUtil.handleSentMessage(message);
        sendBroadcast(new Intent(BroadcastActions.CONVERSATION_LIST_UPDATED));
    }

    /**
     * While the chat is shown no main tab is: a message that arrives then is taken as one for an
     * open chat, not for the messages tab (MainElrania sets the tab's type again on its resume).
     */
    @Override
    public void onResume() {
        super.onResume();
        CallConfig.activityType = null;
    }

    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setIntent(intent);
        readIntent(intent);
        loadConversation();
    }

    private void readIntent(Intent intent) {
        conversationId = intent == null ? null : intent.getStringExtra(EXTRA_CONVERSATION_ID);
        if (conversationId == null) {
            conversationId = ChatManager.getInstance().getCurrentConversationUserId();
        }
        ChatManager.getInstance().setCurrentConversationUserId(conversationId);
        conversation = conversationId == null ? null : ConversationManager.getInstance().getConversationById(conversationId);
        if (conversation == null) {
            TZLog.w(TAG, "no conversation " + conversationId);
        }
    }

    @Override
    public void onDestroy() {
        EventBus.getDefault().unregister(this);
        ChatManager.getInstance().removeListener(this);
        unregisterProximitySensor();
        super.onDestroy();
    }

    // ---------------------------------------------------------------- message actions

    public static void copyMessage(MessageChatActivity activity, DTMessage message) {
        if (activity == null || message == null) {
            return;
        }
        ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
        if (clipboard != null) {
            clipboard.setPrimaryClip(ClipData.newPlainText("message", String.valueOf(message.getContent())));
            Toast.makeText(activity, activity.getString(StringIds.messages_chat_text_copyed), Toast.LENGTH_SHORT).show();
        }
    }

    /** Lets the user pick where to forward the message. */
    public static void forwardMessage(MessageChatActivity activity, DTMessage message) {
        if (activity == null || message == null) {
            return;
        }
        ChatManager.getInstance().putCachedMessage(message); // where ChatManager.forwardMessages finds it by its key
        Intent intent = new Intent(activity, MessageForwardActivity.class);
        intent.putExtra("contents", ChatManager.messageKey(message));
        activity.startActivity(intent);
    }

    /** Sends a message that failed again. */
    public static void resendMessage(MessageChatActivity activity, DTMessage message, int position) {
        if (message != null) {
            ChatManager.getInstance().sendMessage(message);
        }
    }

    /** Keeps the message among the favorites. */
    public static void saveMessage(MessageChatActivity activity, DTMessage message) {
        if (message != null) {
            FavoriteMessageManager.getInstance().addFavoriteMessage(message);
        }
    }

    /** Takes a sent message back from the other side. */
    public static void recallMessage(MessageChatActivity activity, DTMessage message) {
        if (message != null) {
            ConversationManager.getInstance().recallMessage(message.getMsgId(), message.getSenderId());
        }
    }

    /** Switches the list to selecting messages, with this one selected. */
    public static void multiSelectMessage(MessageChatActivity activity, DTMessage message, int position) {
        if (activity == null || message == null) {
            return;
        }
        activity.chatMode = MODE_MULTI_SELECT;
        activity.selectedMessageKeys.add(ChatManager.messageKey(message));
    }

    /** Shows when the message was sent and, for a sent message, when it was read. */
    public static void viewMessageInfo(MessageChatActivity activity, DTMessage message) {
        if (activity == null || message == null) {
            return;
        }
        DateFormat format = DateFormat.getDateTimeInstance();
        StringBuilder text = new StringBuilder(format.format(new Date(message.getMsgTimestamp())));
        if (message.getMsgReadTime() > 0) {
            text.append('\n').append(format.format(new Date(message.getMsgReadTime())));
        }
        new AlertDialog.Builder(activity)
                .setTitle(StringIds.details)
                .setMessage(text.toString())
                .setPositiveButton(StringIds.ok, null)
                .show();
    }

    /** The long-press menu of a message. */
    public void showMessageMenu(DTMessage message, int position) {
        if (message == null) {
            return;
        }
        String copy = getString(StringIds.menu_copy);
        String forward = getString(StringIds.menu_forward);
        String resend = getString(StringIds.resend);
        String save = getString(StringIds.save);
        String recall = getString(StringIds.menu_recall);
        String more = getString(StringIds.more);
        String info = getString(StringIds.details);
        String[] items = {copy, forward, resend, save, recall, more, info};
        new AlertDialog.Builder(this)
                .setItems(items, new MessageChatMenuClickListener(this, items, copy, message, forward, resend,
                        position, save, recall, more, info))
                .show();
    }

    /** Puts "@name " of the message's sender into the input. */
    public void mentionSender(DTMessage message, int position) {
        if (message == null) {
            return;
        }
        String name = app.util.MessageTools.getMessageSenderName(message);
        pendingMention = "@" + (name == null ? message.getSenderId() : name) + " ";
    }

    /** Opens the sender's profile. */
    public void openProfile(DTMessage message, int position) {
        if (message == null || message.getSenderId() == null) {
            return;
        }
        try {
            PhotoLookImageActivity.startWithUserId(this, Long.parseLong(message.getSenderId()));
        } catch (NumberFormatException e) {
            TZLog.w(TAG, "openProfile: sender " + message.getSenderId());
        }
    }

    // ---------------------------------------------------------------- pictures

    private String[] imagePermissions() {
        return Build.VERSION.SDK_INT >= 33 ? new String[]{"android.permission.READ_MEDIA_IMAGES"}
                : new String[]{Manifest.permission.READ_EXTERNAL_STORAGE};
    }

    /**
     * A tapped bubble: plays or opens what it holds the way the app's own code for its kind does
     * (a voice message through MessageTools.playVoiceMessage, an SMS voice as the favourites' voice
     * page plays it, a voicemail through PlaybackController, a video in a viewer as the favourites'
     * video page, a location on the map as the favourites' map page). A picture opens once reading
     * pictures is allowed (asking for it first). Calls, invites, gifts and the secretary's welcome
     * have no screen of their own: their tap does nothing.
     */
    public void checkImagePermissionThenShow(DTMessage message, View view, int position) {
        switch (message.getMsgType()) {
            case 9:
                MessageTools.playVoiceMessage(this, (DtVoiceMessage) message);
                return;
            case 336:
                playSmsVoice((DTSmsMmsMessage) message);
                return;
            case 592:
                new PlaybackController(this).toggleVoicemailPlayback((DtSmsVoicemailMessage) message);
                return;
            case 6:
            case 19:
            case 92:
                showVideo((DtSharingContentMessage) message);
                return;
            case 3:
            case 18:
            case 93:
                showLocation(message);
                return;
            case 2:
            case 17:
            case 91:
                break;
            default:
                return;
        }
        for (String permission : imagePermissions()) {
            if (checkSelfPermission(permission) != PackageManager.PERMISSION_GRANTED) {
                pendingImageMessage = message;
                requestPermissions(imagePermissions(), REQUEST_IMAGE_PERMISSION);
                return;
            }
        }
        showImage(message);
    }

    private void showImage(DTMessage message) {
        if (!(message instanceof DtSharingContentMessage)) {
            return;
        }
        DtSharingContentMessage content = (DtSharingContentMessage) message;
        String path = KeyboardUtil.getConversationDir(content.getConversationUserId()) + content.getBigClipName();
        PhotoLookImageActivity.startWithImagePath(this, path);
    }

    /** Plays, pauses or resumes an SMS voice message on the shared SMS voice player. */
    private static void playSmsVoice(DTSmsMmsMessage message) {
        SmsVoicePlayManager player = SmsVoicePlayManager.getInstance();
        if (player.getPlayer() == null) {
            player.initPlayer();
        }
        if (player.isPlayingMessage(message.getSenderId(), message.getMsgId())) {
            player.pausePlayback();
        } else if (player.isCurrentMessage(message) && player.isPaused()) {
            player.startPlayback();
        } else {
            player.setMessage(message);
            player.stopPlayback();
            player.prepareToPlay(message.getVoicePath());
        }
    }

    /** Hands the video's file to a viewer; a missing file is told. */
    private void showVideo(DtSharingContentMessage message) {
        File video = new File(KeyboardUtil.getConversationFolder(message.getConversationUserId()) + message.getBigClipName());
        if (!video.exists()) {
            Toast.makeText(this, StringIds.file_gone, Toast.LENGTH_SHORT).show();
            return;
        }
        startActivity(FileUris.attachFileToIntent(this, video, new Intent(Intent.ACTION_VIEW), "video/*"));
    }

    /** Shows the location on the map: one this end sent as the way there, another's to choose. */
    private void showLocation(DTMessage message) {
        if (!(message instanceof ILocation) || AppInfo.getInstance().isChinaRegion() || !MapUtil.isGooglePlayAvailable()) {
            return;
        }
        ILocation location = (ILocation) message;
        boolean sent = message.isSentBySelf(AppInfo.getInstance().getUserNumber(), AppInfo.getInstance().getAccessTokenValue());
        Intent intent = new Intent(this, DTGoogleMapActivity.class);
        intent.putExtra("isDirection", sent ? DTGoogleMapActivity.MODE_VIEW_DESTINATION : DTGoogleMapActivity.MODE_CHOOSE_LOCATION);
        intent.putExtra("dLong", location.getLongitude());
        intent.putExtra("dLat", location.getLatitude());
        intent.putExtra("ZoomLevel", location.getZoomLevel());
        startActivity(intent);
    }

    /** Asks for the microphone, to record an answer to the message. */
    public void requestRecordAudioPermission(DTMessage message) {
        if (checkSelfPermission(Manifest.permission.RECORD_AUDIO) != PackageManager.PERMISSION_GRANTED) {
            requestPermissions(new String[]{Manifest.permission.RECORD_AUDIO}, REQUEST_RECORD_AUDIO);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        boolean granted = grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED;
        if (requestCode == REQUEST_IMAGE_PERMISSION && granted && pendingImageMessage != null) {
            showImage(pendingImageMessage);
        }
        pendingImageMessage = null;
    }

    // ---------------------------------------------------------------- calls and voice

    /** Opens the call screen for the incoming call the message announces. */
    public void onTouchCallIncomingAnswer(DTMessage message) {
        if (CallManager.getInstance().getIncomingCall() != null) {
            CallManager.getInstance().startCallActivity();
        }
    }

    /**
     * The voice button: talks to the chat (push-to-talk records the voice message, which goes out
     * once long enough), and a second press ends the talk. The microphone is asked for first.
     */
    private void talk() {
        PushToTalkManager manager = PushToTalkManager.getInstance();
        if (manager.isSpeakerActive()) {
            manager.stopTalk();
        } else if (checkSelfPermission(Manifest.permission.RECORD_AUDIO) != PackageManager.PERMISSION_GRANTED) {
            requestRecordAudioPermission(null);
        } else if (AudioRouteHelper.canStartPushToTalk()) {
            try {
                manager.startTalk(Long.parseLong(conversationId), conversation != null && conversation.isGroup());
            } catch (NumberFormatException e) {
                TZLog.w(TAG, "talk: conversation " + conversationId);
            }
        }
    }

    /** The voice message this end recorded went out: the chat shows it. */
    @Override
    public void onVoiceMessageSent(DtVoiceMessage message) {
        if (isThisChat(message)) {
            ChatManager.getInstance().addMessageToChat(message, true);
            showMessages();
        }
    }

    /** Plays or stops the voice message. */
    public void onToggleButtonClick(DTMessage message) {
        if (!(message instanceof DtVoiceMessage)) {
            return;
        }
        PushToTalkManager manager = PushToTalkManager.getInstance();
        if (manager.isVoiceMessagePlaying(message.getMsgId(), message.getSenderId())) {
            manager.stopPlayVoiceMessage(message.getMsgId(), message.getSenderId());
            unregisterProximitySensor();
        } else {
            registerProximitySensor();
            manager.playVoiceMessage((DtVoiceMessage) message);
        }
    }

    /** Starts the frame animation the image view shows (a sent or received voice message). */
    public void playVoiceAnimation(ImageView view, boolean sent) {
        startAnimation(view);
    }

    public void startCallingAnimation(ImageView view) {
        startAnimation(view);
    }

    private static void startAnimation(ImageView view) {
        if (view == null) {
            return;
        }
        Drawable drawable = view.getDrawable();
        if (drawable instanceof AnimationDrawable) {
            ((AnimationDrawable) drawable).start();
        }
    }

    /** While a voice message plays, holding the phone to the ear switches to the earpiece. */
    public void registerProximitySensor() {
        if (proximityListener != null) {
            return;
        }
        sensorManager = (SensorManager) getSystemService(Context.SENSOR_SERVICE);
        Sensor sensor = sensorManager == null ? null : sensorManager.getDefaultSensor(Sensor.TYPE_PROXIMITY);
        if (sensor == null) {
            return;
        }
        final AudioManager audio = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
        proximityListener = new SensorEventListener() {
            @Override
            public void onSensorChanged(SensorEvent event) {
                boolean near = event.values.length > 0 && event.values[0] < event.sensor.getMaximumRange();
                if (audio != null) {
                    audio.setSpeakerphoneOn(!near);
                }
            }

            @Override
            public void onAccuracyChanged(Sensor sensor, int accuracy) {
            }
        };
        sensorManager.registerListener(proximityListener, sensor, SensorManager.SENSOR_DELAY_NORMAL);
    }

    public void unregisterProximitySensor() {
        if (sensorManager != null && proximityListener != null) {
            sensorManager.unregisterListener(proximityListener);
        }
        proximityListener = null;
    }

    /** The input went away: so does the keyboard. */
    public void onInputDismissed() {
        KeyboardUtil.hideKeyboard(this);
    }
}
