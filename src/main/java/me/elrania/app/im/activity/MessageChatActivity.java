package me.elrania.app.im.activity;

import android.Manifest;
import android.app.AlertDialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.drawable.AnimationDrawable;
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

import java.text.DateFormat;
import java.util.Date;
import java.util.LinkedHashSet;

import app.call.CallManager;
import app.conversation.Conversation;
import app.conversation.ConversationManager;
import app.core.ChatManager;
import app.core.FavoriteMessageManager;
import app.core.MessageUtil;
import app.ptt.PushToTalkManager;
import app.resources.R;
import app.resources.StringIds;
import app.ui.adapter.MessageChatListAdapter;
import app.util.KeyboardUtil;
import me.syvovik.app.im.datatype.message.DTMessage;
import me.syvovik.app.im.datatype.message.DtSharingContentMessage;
import me.syvovik.app.im.datatype.message.DtVoiceMessage;
import me.syvovik.app.im.log.TZLog;

/**
 * The chat screen of one conversation (the intent names it with EXTRA_CONVERSATION_ID). It holds
 * the chat mode (normal, or selecting messages), the actions on a message that its menu and the
 * message list offer (copy, forward, resend, save, recall, select, info, mention, profile), voice
 * playback with the proximity sensor switching to the earpiece, and opening pictures. The screen
 * shows the chat's messages and an input whose text the send button sends.
 */
public class MessageChatActivity extends DTActivity {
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

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        readIntent(getIntent());
        setContentView(R.layout.messages_chat);
        adapter = new MessageChatListAdapter(this, ChatManager.getInstance().getMessages(), 0);
        ((ListView) findViewById(R.id.messages_chat_list)).setAdapter(adapter);
        final EditText input = (EditText) findViewById(R.id.messages_chat_input);
        findViewById(R.id.messages_chat_send).setOnClickListener(v -> sendText(input));
    }

    /** Sends the typed text to the conversation, as a text message in the chat's list. */
    private void sendText(EditText input) {
        String text = input.getText().toString().trim();
        if (text.isEmpty()) {
            return;
        }
        DTMessage message = MessageUtil.createTextMessage(text, conversation != null && conversation.isGroup(), conversationId);
        ChatManager.getInstance().addMessageToChat(message, true);
        ChatManager.getInstance().sendMessage(message);
        input.setText("");
        adapter.setMessageList(ChatManager.getInstance().getMessages());
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setIntent(intent);
        readIntent(intent);
    }

    private void readIntent(Intent intent) {
        conversationId = intent == null ? null : intent.getStringExtra(EXTRA_CONVERSATION_ID);
        if (conversationId == null) {
            conversationId = ChatManager.getInstance().getCurrentConversationUserId();
        }
        conversation = conversationId == null ? null : ConversationManager.getInstance().getConversationById(conversationId);
        if (conversation == null) {
            TZLog.w(TAG, "no conversation " + conversationId);
        }
    }

    @Override
    public void onDestroy() {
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
                .setItems(items, new MessageChatActivity$MenuClickListener(this, items, copy, message, forward, resend,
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

    /** Opens the message's picture once reading pictures is allowed (asking for it first). */
    public void checkImagePermissionThenShow(DTMessage message, View view, int position) {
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
