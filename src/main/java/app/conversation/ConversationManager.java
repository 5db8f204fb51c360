/*
 * Routes incoming chat, SMS, group and control messages into in-memory conversations, storage, UI
 * events and local notifications, and applies delivery, read and recall updates to messages
 * already stored. handleMessage is the main dispatcher: it switches on the numeric message type,
 * and most paths end in handleReceivedMessage. That method drops duplicates, syncs group versions,
 * and then either feeds the open chat screen through newChatForReceive or files the message
 * through saveMessageToConversation and raises a notification. The SMS entry points build typed
 * message objects from transport messages and feed them back through handleMessage. The shared
 * state is the singleton's conversationList and conversationMap; many database writes are posted
 * to DbWriteThread and UI work is posted back with postOnMain.
 */
package app.conversation;

import android.app.Activity;
import android.content.Intent;

import com.google.gson.Gson;

import app.callhistory.db.DBContactManager;
import app.callhistory.db.DatabaseHelper;
import app.callhistory.db.DbMessageManager;
import app.callhistory.db.DbWriteThread;
import app.analytics.AnalyticsLogger;
import app.analytics.EventTracker;
import app.call.RateManager;
import app.codes.ResultCodes;
import app.core.AppInfo;
import app.core.BlockInboundSmsManager;
import app.core.ChatEventDispatcher;
import app.core.ChatManager;
import app.core.ContactDataMgr;
import app.core.DownloaderMgr;
import app.core.FavoriteMessageManager;
import app.core.GroupManager;
import app.core.GroupManager2;
import app.core.MessageCache;
import app.core.MessageTimeoutManager;
import app.core.NetUsageManager;
import app.core.SharingMessageManager;
import app.core.UnreadManager;
import app.data.setting.MessageHolder;
import app.data.setting.MessageSlot;
import app.data.setting.RecallMessageEvent;
import app.data.setting.TextHolder;
import app.group.GroupUtils;
import app.galderia.GaldeRiaNumberManager;
import app.ptt.PushToTalkManager;
import app.resources.StringIds;
import i.a.a.a.sms.SmsMessageRouter;
import i.a.a.a.sms.SmsUtil;
import app.task.SaveMessagesTask;
import app.telos.galderia.GaldeRiaHelper;
import app.tips.TipsUtil;
import app.util.AppStorage;
import app.util.BroadcastActions;
import app.util.CallConfig;
import app.util.DebugLogger;
import app.util.DialogUtil;
import app.util.FileUtil;
import app.util.MessageTools;
import app.util.NetworkUtil;
import app.util.NotificationSoundController;
import app.util.ToolsForNotification;
import app.util.VariousStatusPrefs;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import me.elrania.app.im.datatype.BOOL;
import me.elrania.app.im.datatype.enums.DTActivityType;
import me.elrania.app.im.datatype.message.DTSmsLocationMessage;
import me.elrania.app.im.datatype.message.DTSmsMmsMessage;
import me.elrania.app.im.datatype.message.DtLocationMessage;
import me.elrania.app.im.datatype.message.DtSmsTextMessage;
import me.elrania.app.im.entity.ContactListItemModel;
import me.elrania.app.im.entity.GroupModel;
import me.elrania.app.im.entity.LocationEntity;
import me.elrania.app.im.group.HybridGroup;
import me.elrania.app.im.group.HybridGroupMember;
import me.elrania.app.im.manager.DTApplication;
import me.elrania.app.im.secretary.UtilSecretary;
import me.elrania.app.im.tp.TpClient;
import me.elrania.app.im.util.DtUtil;
import me.elrania.app.im.datatype.message.DTBroadcastReadUserInfo;
import me.elrania.app.im.datatype.message.DTGroupBaseMessage;
import me.syvovik.app.im.datatype.message.DTMessage;
import me.syvovik.app.im.datatype.message.DTReadNotifyMessage;
import me.syvovik.app.im.datatype.message.DtS3LocationMessage;
import me.syvovik.app.im.datatype.message.DtSharingContentMessage;
import me.syvovik.app.im.datatype.message.DtSmsToAppMessage;
import me.elrania.app.im.datatype.message.DtSmsToPstnMessage;
import me.syvovik.app.im.datatype.message.DtVoiceMessage;
import me.syvovik.app.im.log.TZLog;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Instance methods sometimes reach state through getInstance() instead of this, so they always act
 * on the singleton's list and map.
 */
public class ConversationManager {
    public static String TAG = "ConversationMgr";
    public static volatile ConversationManager instance = null;
    /**
     * The live list iterated by onFriendDeactivation, copyConversationState and
     * deleteConversationsContaining; getConversationList hands out this same object, so callers
     * see and share every change to it.
     */
    public ArrayList<Conversation> conversationList = new ArrayList<>();//最近聊天
    /**
     * Keyed by each conversation's getUserId(), as addConversationToList puts it; in this class,
     * entries are added only by that method and removed only by clear, so the map mirrors the list
     * for lookups through getConversationById.
     */
    public Map<String, Conversation> conversationMap = new HashMap<>();//避免频繁在conversationList中查询

    /**
     * Gives the anonymous Runnables below a static way to reach the log tag.
     */
    public static String getTag() {
        return TAG;
    }

    /**
     * Double-checked locking: the volatile field lets the unsynchronized first check see a fully
     * built instance, and the second check inside the lock stops two threads that both saw null
     * from each creating one.
     */
    public static ConversationManager getInstance() {
        if (instance == null) {
            synchronized (ConversationManager.class) {
                if (instance == null) {
                    instance = new ConversationManager();
                }
            }
        }

        return instance;
    }

    /**
     * The key is the decimal form of groupId, so group 12345 is looked up as "12345"; on a miss
     * the result comes from ConversationUtil.createPstnSmsGroupConversation. Callers such as
     * updatePstnSmsGroupConversation and buildPstnGroupMessage dereference or cast the result
     * without a null check.
     */
    public Conversation getPstnSmsGroupConversation(long groupId, int groupType) {
        String conversationId = String.valueOf(groupId);
        TZLog.d(TAG, "getPstnSmsGroupConversation conversationId = " + conversationId);
        Conversation con = conversationMap.get(conversationId);
        if (con == null) {
            TZLog.d(TAG, "getPstnSmsGroupConversation not exit create it conversationId = " + conversationId);
            con = ConversationUtil.createPstnSmsGroupConversation(groupId, groupType);
        }

        return con;

    }


    /**
     * The id comes from ConversationUtil.joinPhoneNumbers, so argument order matters: every caller
     * here passes the own (private) number first and the remote number second. On a miss it falls
     * back to ConversationUtil.createSmsConversation.
     */
    public Conversation getSmsConversation(String galdeRiaNumber, String targetPhoneNumber) {
        String conversationId = ConversationUtil.joinPhoneNumbers(galdeRiaNumber, targetPhoneNumber);
        TZLog.d(TAG, "getSMSConversation conversationId = " + conversationId);
        Conversation con = conversationMap.get(conversationId);
        if (con == null) {
            TZLog.d(TAG, "getSMSConversation conversation not exist create it");
            con = ConversationUtil.createSmsConversation(galdeRiaNumber, targetPhoneNumber);

        }
        return con;
    }

    /**
     * Same lookup-or-create pattern as getSmsConversation, with an id built from the private
     * number and the whole list of targets by ConversationUtil.makeSmsGroupId.
     */
    public Conversation getSmsGroupConversation(String privateNumber, ArrayList<String> targetNumbers) {
        String conversationId = ConversationUtil.makeSmsGroupId(privateNumber, targetNumbers);
        TZLog.d(TAG, "getSMSGroupConversation conversationId = " + conversationId);
        Conversation con = conversationMap.get(conversationId);
        if (con == null) {
            TZLog.d(TAG, "getConversation convesation not exist create it");
            con = ConversationUtil.createSmsGroupConversation(privateNumber, targetNumbers);
        }
        return con;
    }


    /**
     * Reached from handleMessage for tip-type messages. For types 1048607 and 1048606, the
     * existing conversation is wiped first, so the incoming message becomes its only content. In
     * every case the message then goes through handleReceivedMessage. If the conversation is not
     * in the map, getConversationById yields null and the delete step returns at once.
     */
    public void handleConversationDeletion(DTMessage object) {
        if (object == null) {

            return;
        }

        int msgType = object.getMsgType();
        // Both types take the same path; the split only names them separately.
        if (msgType == 1048607) {
            deleteConversationAndMessage(getConversationById(object.getConversationUserId()));
        } else if (msgType == 1048606) {

            deleteConversationAndMessage(getConversationById(object.getConversationUserId()));
        }

        handleReceivedMessage(object);

    }

    /**
     * object must not be null, since its type is read before any check. The return value is false
     * only when a type from the long case list is dropped by handleReceivedMessage as a duplicate.
     * Every other branch, including unknown types that fall to default, returns true even when
     * nothing is stored.
     */
    public boolean handleMessage(DTMessage object) {

        int msgType = object.getMsgType();
        TZLog.i(TAG, "handleMessage msgType:" + object.getMsgType() + ", conversationType:" + object.getConversationType()
                + " conversationId " + object.getConversationId());
        // Rewriting conversationId to the conversation user id before dispatch means every later
        // lookup and store in this class uses the same key for the message.
        object.setConversationId(object.getConversationUserId());
        boolean isHandleMessageSuccess = true;

        // The order of checks matters: a gift is matched before the secretary and tip tests, and
        // those before the switch, so a type matching several goes only to the first.
        if (msgType == 14) {//Gift MESSAGE_TYPE send
            handleGiftMessage(object);
        } else if (UtilSecretary.isSecretaryMsg(msgType)) {
            // The welcome runs at most once: the flag is set before activation, so a second
            // secretary message does not repeat it, and it needs both a newly registered user and
            // an unset flag.
            if (!VariousStatusPrefs.isFirstShowWelcomeSecretary() && VariousStatusPrefs.isUserNewRegister()) {
                VariousStatusPrefs.setFirstShowWelcomeSecretary(true);

                UtilSecretary.secretaryWelcomeActivation();
                TipsUtil.getInstance().showFirstTip();

            }
            handleReceivedMessage(object);
        } else if (TipsUtil.getInstance().isTipType(msgType)) {
            handleConversationDeletion(object);
        } else {
            switch (msgType) {


                case 3:
                    handleLocationMessage(object);
                    break;

                case 93:
                    handleS3LocationMessage(object);
                    break;
                case 266:
                    handleElraniaNoteMessage(object);
                    break;
                case 280:
                    handleFacebookJoinMessage(object);
                    break;
                case 258://消息读取
                    handleReadNotifyMessage(object);
                    break;
                case 256://消息录入
                    // Typing events echoed from the own account are ignored, so the user never
                    // sees themselves as typing.
                    if (!object.getSenderId().equals(AppInfo.getInstance().getUserNumber())) {
                        handleTypingMessage(object);
                    }
                    break;

                // These types are stored as ordinary received messages. Their result is the only
                // one handleMessage passes back to its caller. 1048602 is also the type
                // recallMessage gives to a recalled message.
                case 1:
                case 2:
                case 5:
                case 6:
                case 9:
                case 17:
                case 18:
                case 19:
                case 91:
                case 92:
                case 94:
                case 298:
                case 308:
                case 336:
                case 592:
                case 1027:
                case 1028:
                case 1035:
                case 2513:
                case 8200:
                case 8204:
                case 8292:
                case 8294:
                case 8296:
                case 8298:
                case 8300:
                case 8302:
                case 8304:
                case 8308:
                case 8310:
                case 8316:
                case 10008:
                case 1048600:
                case 1048601:
                case 1048602:
                case 1048608:
                case 1048625:
                case 1048626:
                case 1048629:
                    isHandleMessageSuccess = handleReceivedMessage(object);
                    break;
                // Types not listed anywhere above are ignored and still count as handled.
                default:
                    break;
            }
        }

        return isHandleMessageSuccess;


    }


    /**
     * Gifts sent by the own account are dropped entirely. For others, the sender name comes from
     * Long.parseLong of the conversation user id, so a non-numeric id throws
     * NumberFormatException. The dialog and balance refresh happen only when the flag is 0.
     */
    public void handleGiftMessage(DTMessage object) {
        if (!object.getSenderId().equals(AppInfo.getInstance().getUserNumber())) {
            if (object.getMsgFlag() == 0) {//no resend, show gift success message
                // The balance request is skipped offline, and nothing retries it later.
                if (NetworkUtil.isNetworkAvailable()) {
                    TpClient.getInstance().getMyBalance();//获取余额
                }

                //发送成功提示
                String name = MessageTools.getNameForUserId(Long.parseLong(object.getConversationUserId()));
                TZLog.d(TAG, "MSG_TYPE_GIFT_SEND......name=" + name);
                String giftName = object.getContent();

                // Content may hold extra data after '#'; only the part before the first '#' is
                // shown, so "Rose#3" gives the name "Rose". Content with no '#' is used whole.
                if (object.getContent().contains("#")) {
                    giftName = object.getContent().split("#")[0];
                }

                DialogUtil.showGiftOkDialog(DTApplication.getInstance().getDtActivity(), name, giftName);
            }

            //将gift消息显示为tips
            object.setConversationId("10000");
            // The conversation id, the conversation user id and the type are all changed, so
            // handleReceivedMessage files the gift under conversation "10000" with type 4.
            // tellUserMessageIn names type 4 conversations by chat title.
            object.setConversationUserId("10000");
            object.setConversationType(4);


            TZLog.d(TAG, "gift send object.isread=" + object.getIsRead());
            handleReceivedMessage(object);
        }
    }

    /**
     * The cast throws ClassCastException if the object is not a DtLocationMessage, and that
     * exception is not caught. Gson returns null for null content, and then the getters throw the
     * NullPointerException that is caught and logged with the raw content. Malformed JSON raises
     * Gson's own exception, which is not caught here. Coordinates are copied onto the message
     * before it is stored.
     */
    public void handleLocationMessage(DTMessage object) {
        try {
            DtLocationMessage messageLocation = (DtLocationMessage) object;
            Gson gson = new Gson();
            LocationEntity locationEntity = gson.fromJson(object.getContent(), LocationEntity.class);
            messageLocation.setLongitude(locationEntity.getLongtitude());
            messageLocation.setLatitude(locationEntity.getLatitude());
            messageLocation.setZoomLevel(locationEntity.getZoomLevel());
            handleReceivedMessage(messageLocation);
        } catch (NullPointerException e) {
            e.printStackTrace();
            AnalyticsLogger.getInstance().logBooleanEvent("ConversationMgr...handleMessage.MSG_TYPE_MAP...NullPointerException...object.getContent()="
                    + object.getContent(), false);
        }
    }

    /**
     * Same flow as handleLocationMessage, but for the DtS3LocationMessage subtype (type 93), whose
     * content newChatForReceive later downloads through SharingMessageManager.
     */
    public void handleS3LocationMessage(DTMessage object) {
        try {
            DtS3LocationMessage messageLocation = (DtS3LocationMessage) object;
            Gson gson = new Gson();
            LocationEntity locationEntity = gson.fromJson(object.getContent(), LocationEntity.class);
            messageLocation.setLongitude(locationEntity.getLongtitude());
            messageLocation.setLatitude(locationEntity.getLatitude());
            messageLocation.setZoomLevel(locationEntity.getZoomLevel());
            handleReceivedMessage(messageLocation);

        } catch (NullPointerException e) {
            e.printStackTrace();
            AnalyticsLogger.getInstance().logBooleanEvent("ConversationMgr...handleMessage.MSG_TYPE_MAP...NullPointerException...object.getContent()="
                    + object.getContent(), false);
        }
    }

    /**
     * The content is replaced by a localized sentence naming the sender; the name comes from
     * Long.parseLong of the conversation user id. The message is stored as already read, so it
     * adds nothing to the unread count. Messages from the own account are skipped.
     */
    public void handleElraniaNoteMessage(DTMessage object) {
        TZLog.i(TAG, "message type: DTMESSAGE_TYPE.kMsgTypeUsingElraniaNote");
        if (!object.getSenderId().equals(AppInfo.getInstance().getUserNumber())) {
            object.setContent(String.format(DTApplication.getInstance().getResources().getString(StringIds.messages_join_elrania_to_followers), MessageTools.getNameForUserId(Long.valueOf(Long.parseLong(object.getConversationUserId())))));
            object.setMsgType(266);
            object.setIsRead(1);
            handleReceivedMessage(object);
        }
    }

    /**
     * Like handleElraniaNoteMessage, but the message is retyped to 1. From then on it is handled
     * as that type, which newChatForReceive treats as read and tellUserMessageIn does not exclude
     * from notifications.
     */
    public void handleFacebookJoinMessage(DTMessage object) {
        if (!object.getSenderId().equals(AppInfo.getInstance().getUserNumber())) {
            object.setContent(String.format(DTApplication.getInstance().getResources().getString(StringIds.messages_join_elrania_to_followers_facebook), MessageTools.getNameForUserId(Long.valueOf(Long.parseLong(object.getConversationUserId())))));
            object.setMsgType(1);
            object.setIsRead(1);
            handleReceivedMessage(object);
        }
    }

    /**
     * A delivered result maps to state 7 and a failed one to 5. The pending timeout is removed
     * first, so no timeout fires for a message that already has a result. The in-memory copy is
     * updated and announced with a MessageSlot event only when ChatManager still caches it, while
     * the database row is updated in every case.
     */
    public void handleMessageStatus(String sendMsgId, long receivedMsgId, boolean delivered) {
        TZLog.i(TAG, "handleMessageStatus......messageId=" + receivedMsgId + " sendId = " + sendMsgId + ", delivered = " + delivered);

        String msgId = String.valueOf(receivedMsgId);
        MessageTimeoutManager.removeTimeout(sendMsgId, msgId);
        int msgState = (delivered) ? 7 : 5;

        //从列表中
        DTMessage object = ChatManager.getInstance().getMessageBySenderAndId(sendMsgId, msgId);
        if (object != null) {
            object.setMsgState(msgState);
            NetUsageManager.getInstance().countReceivedMessage(object);
            MessageSlot msgEvt = new MessageSlot();
            msgEvt.setMessage(object);
            org.greenrobot.eventbus.EventBus.getDefault().post(msgEvt);
        }
        //更新存放到本地数据库
        DatabaseHelper.getInstance().updateMessageStateBySender(msgId, sendMsgId, msgState);

        // Only a successful delivery resets the event tracker; failures leave it as it is.
        if (msgState == 7) {
            EventTracker.reset();
        }
    }

    /**
     * Read receipts are applied the same way whether or not a chat screen is open; only the log
     * line differs. Any exception, including a ClassCastException for a non-DTReadNotifyMessage,
     * is caught and logged, so a bad receipt never reaches the caller.
     */
    public void handleReadNotifyMessage(DTMessage object) {
        try {
            if (DtUtil.isCurrentActivityChat()) {
                TZLog.d(TAG, "handleReadNotifyMessage app is in chat ui");
                updateMessagesToReadState((DTReadNotifyMessage) object);
            } else {
                updateMessagesToReadState((DTReadNotifyMessage) object);
                TZLog.d(TAG, "handleReadNotifyMessage......not chat view");
            }
        } catch (Exception ex) {
            TZLog.e(TAG, "handleReadNotifyMessage exception " + ex);
        }

    }

    /**
     * The content must be JSON holding "RecallMsgId"; for {"RecallMsgId":"42"} the recalled id is
     * "42". A parse failure or a missing key leaves the id empty and the method returns without
     * doing anything.
     */
    public void handleRecallMessage(DTMessage object) {
        if (object == null) {
            return;
        }
        String toId = object.getConversationUserId();
        String fromId = object.getSenderId();
        String messageId = "";
        String content = object.getContent();
        try {
            JSONObject jsonObject = new JSONObject(content);
            messageId = jsonObject.getString("RecallMsgId");
        } catch (JSONException e) {
            e.printStackTrace();
        }

        if (messageId.isEmpty()) {
            return;
        }

        // When the open chat is this conversation, the chat UI is left to apply the recall through
        // a RecallMessageEvent. Otherwise recallMessage updates memory and storage directly.
        if (DtUtil.isCurrentActivityChat() && toId.equals(ChatManager.getInstance().getCurrentConversationUserId())) {
            postRecallEvent(messageId, fromId);
        } else {
            //update local db and conv
            recallMessage(messageId, fromId);
        }
    }

    /**
     * The cached copy is evicted at once on the caller thread. The stored message is then reworked
     * on DbWriteThread: its unread counts are cut, it is retyped, and it is saved. Voice playback
     * is cancelled on the main thread for type 9. A null id or sender returns at once, and a
     * message not found in the database leaves storage unchanged.
     */
    public void recallMessage(final String msgId, final String fromId) {
        if (fromId == null || msgId == null) {
            return;
        }

        ChatManager.getInstance().removeCachedMessage(ChatManager.makeKey(fromId, msgId));
        DbWriteThread.getInstance().post(new Runnable() {
            @Override
            public void run() {
                DTMessage msgIndb = DbMessageManager.getLastMessageBySender(fromId, msgId);
                if (msgIndb == null) {
                    return;
                }

                // if voice message, cancel play record
                if (msgIndb.getMsgType() == 9) {
                    DTApplication.getInstance().postOnMain(new Runnable() {
                        @Override
                        public void run() {
                            PushToTalkManager manager = PushToTalkManager.getInstance();
                            manager.recallVoiceMessage(msgId, fromId);
                        }
                    });
                }

                String conversationId = msgIndb.getConversationUserId();
                Conversation conversation = getConversationById(conversationId);
                // Unread counters drop by exactly one, and only for a received message still
                // marked unread. The voice counter drops too when the type is 592.
                if (!msgIndb.isSentMsg(AppInfo.getInstance().getUserNumber(), AppInfo.getInstance().getAccessTokenValue()) && msgIndb.getIsRead() == 0) {
                    UnreadManager.getInstance().deleteUnreadMsgNum(msgIndb.getConversationId(), 1);
                    if (msgIndb.getMsgType() == 592) {
                        UnreadManager.getInstance().deleteVoiceNum(msgIndb.getConversationId(), 1);
                    }
                }

                // The retype to 1048602 is what storage and the list see from now on; the same
                // object may become the conversation's last message just below.
                msgIndb.setMsgType(1048602);
                DTMessage lastMessage = conversation != null ? conversation.getLastMessage() : null;
                if (lastMessage != null) {
                    // The preview is replaced only when the recalled message is the current last
                    // message, matched on both sender and id. An older recalled message leaves the
                    // preview alone.
                    if (lastMessage.getSenderId().equals(fromId) && lastMessage.getMsgId().equals(msgId)) {
                        conversation.setLastMessage(msgIndb);
                    }
                }

                DatabaseHelper.getInstance().updateMessageReadAndState(msgIndb);
                DTApplication.getInstance().sendBroadcast(new Intent(BroadcastActions.CONVERSATION_LIST_UPDATED));
            }
        });

        // This runs on the caller thread right after the post, so it does not wait for the
        // DbWriteThread work above to finish.
        DatabaseHelper.getInstance().notifyMessage(msgId, fromId);

    }

    /**
     * 处理收到的消息（信息储存到内存）
     *
     * @param object
     */
    public final boolean handleReceivedMessage(DTMessage object) {
        // fromId here is the conversation user id, which handleMessage has also copied into
        // conversationId. The method returns false only for duplicates and true once the message
        // has been routed. The flow is: dedup against memory and then against storage, record the
        // message, sync the group version, choose a route by the visible screen, and finally raise
        // the extra gift notification.
        String fromId = object.getConversationUserId();
        String senderId = object.getSenderId();
        String msgId = object.getMsgId();
        int conversationType = object.getConversationType();

        TZLog.i(TAG, "handleReceivedMessage, conUserId:" + fromId + ", msgId:" + msgId + " msgType:" + object.getMsgType()+ ", senderId:" + senderId + ", timestamp:" + object.getMsgTimestamp() + ", conversationType:" + conversationType);

        if (object instanceof DtSharingContentMessage) {
            DtSharingContentMessage contentMessage = (DtSharingContentMessage) object;
            TZLog.i(TAG, "handleReceivedMessage, thumbnail url:" + contentMessage.getS3ThumbnailUrl() + " content url:" + contentMessage.getS3ContentUrl());
        }

        // Duplicates are caught at two levels: the in-memory SignalDedupCache first, then
        // ConversationUtil.isSameMember, which the log line ties to the database. Either hit
        // returns false, so a redelivered message is neither stored nor notified twice.
        if (SignalDedupCache.getInstance().contains(senderId, msgId)) {
            TZLog.i(TAG, "handleReceivedMessage, message is exist in memory cache");
            return false;
        }

        if (ConversationUtil.isSameMember(senderId, msgId)) {
            TZLog.i(TAG, "handleReceivedMessage, message is exist in db");
            return false;
        }

        // The message is recorded only after both duplicate checks pass. Its type is passed along,
        // so the cache can decide which messages to track.
        SignalDedupCache.getInstance().addIfTracked(senderId, msgId, object.getMsgType());
        // Tip messages in groups do not trigger a version check, so they never cause a group info
        // request.
        if (object.isGroupChat() && !object.isTipMessage()) {
            syncGroupVersion(object);
        }

        TZLog.i(TAG, "handleReceivedMessage Global.CurActivityType = " + CallConfig.activityType);

        // Three routes. On the message list screen, the message is saved with isActivity true and
        // notified. On the chat screen of this conversation, it goes to newChatForReceive and is
        // notified only if the app is in the background. Anywhere else, it is saved with
        // isActivity false and notified.
        if (CallConfig.activityType == DTActivityType.ACTIVITY_TYPE_MESSAGE) {
            TZLog.i(TAG, "handleReceivedMessage CurActivityType = Message ");
            saveMessageToConversation(object, true);
            tellUserMessageIn(object, object.getMsgType());
        } else if(DtUtil.isCurrentActivityChat()) {
            //判断发送者是不是当前正在聊天中的对象
            if (fromId.equals(ChatManager.getInstance().getCurrentConversationUserId())) {
                TZLog.i(TAG, "handleReceivedMessage the app is in the chat ui of the message sender");
                newChatForReceive(senderId, msgId, object);
                if (DTApplication.getInstance().isInBackground()){
                    tellUserMessageIn(object, object.getMsgType());
                }
            } else {
                TZLog.i(TAG, "handleReceivedMessage the app is not in the chat ui of the message sender");
                saveMessageToConversation(object, false);
                tellUserMessageIn(object, object.getMsgType());
            }

        } else {
            TZLog.i(TAG, "handleReceivedMessage not in (Message chat) ui");
            saveMessageToConversation(object, false);
            tellUserMessageIn(object, object.getMsgType());
        }

        // tellUserMessageIn skips type 14, so this is the only notification a gift gets, and only
        // while the app is in the background.
        if (object.getMsgType() == 14) {
            //弹出礼物发送通知
            if (DTApplication.getInstance().isInBackground()) {
                tellUserMessageInForGift(object, object.getMsgType());
            }
        }

        return true;
    }

    /**
     * Typing events are shown only while the chat screen shows this exact one-to-one conversation;
     * group typing and other conversations are only logged. The event is passed to the chat screen
     * as event 289.
     */
    public void handleTypingMessage(DTMessage object) {
        if (DtUtil.isCurrentActivityChat()) {
            if (object.getConversationUserId().equals(ChatManager.getInstance().getCurrentConversationUserId()) && !object.isGroupChat()) {
                TZLog.i(TAG, "Chat...Typing......is current chat, not group chat");
                if (!object.getSenderId().equals(AppInfo.getInstance().getUserNumber())) {
                    //发送消息到聊天菜单
                    ChatEventDispatcher.getInstance().dispatchEvent(289, object);
                }
            } else {
                TZLog.i(TAG, "Chat...Typing......not current chat");
            }
        }
    }

    /**
     * 处理发送撤回消息的返回结果
     *
     * @param object
     * @return
     */
    public boolean handleSendRecallResult(String object) {
        // The argument is a message id. A match counts only when the cached message has type 340.
        // Its JSON content names the original message, and that id is posted as a TextHolder; if
        // parsing fails, the posted id is an empty string. A true return tells
        // onDeliverSmsMessageResult to skip its normal status update.
        if (object == null || object.isEmpty()) {
            return false;
        }

        DTMessage message = MessageCache.getInstance().findMessageById(String.valueOf(object));
        if (message == null || message.getMsgType() != 340) {
            return false;
        } else {
            TZLog.i(TAG, "handleSendRecallMessageResult msgType:" + message.getMsgType() + " msgContent:" + message.getContent());
            String originMsgId = "";
            try {
                JSONObject contentJson = new JSONObject(message.getContent());
                originMsgId = contentJson.getString("RecallMsgId");
            } catch (JSONException e) {
                e.printStackTrace();
            }
            TextHolder holder = new TextHolder(originMsgId);
            org.greenrobot.eventbus.EventBus.getDefault().post(holder);
            return true;
        }
    }

    /**
     * Conversations that are not groups always pass. The group id comes from Long.valueOf of the
     * user id, so a non-numeric id throws. With type bits 1, only the owner passes. With bits 6,
     * the owner passes, and so do members unless adding is disabled for members; a group model
     * missing from ContactDataMgr blocks everyone. Any other bits pass. A failure shows an error
     * dialog and returns false.
     */
    public boolean checkGroupSendPermission(Conversation current, Activity activity) {
        if (current.isGroup()) {
            long groupId = Long.valueOf(current.getUserId());
            int groupType = GroupUtils.getGroupTypeBits(groupId);
            if (groupType == 1) {
                if (!AppInfo.getInstance().getUserNumber().equals(current.getGroupOwnerId())) {
                    DialogUtil.showGroupAddErrorDialog(activity, MessageTools.getConversationNameByType(current, 3));
                    return false;
                }
            } else if (groupType == 6) {
                //only the owner may add members when adding is disabled for members
                GroupModel groupItem = ContactDataMgr.getInstance().findGroupById(groupId);
                if (groupItem == null || (!AppInfo.getInstance().getUserNumber().equals(current.getGroupOwnerId()) && groupItem.isMemberAddUserDisabled())) {
                    DialogUtil.showGroupAddErrorDialog(activity, MessageTools.getConversationNameByType(current, 3));
                    return false;
                }
            }
        }
        return true;
    }

    /**
     * An unknown conversation asks for group info from version 0. A message carrying a newer
     * version asks from the stored version, so a stored 3 with an incoming 5 requests from 3. An
     * equal or older version sends no request.
     */
    public final void syncGroupVersion(DTMessage dtMessage) {
        Conversation conversation = getConversationById(dtMessage.getConversationUserId());
        if (conversation == null) {
            GroupManager2.getInstance().requestGroupInfo(dtMessage.getSenderId(), Long.parseLong(dtMessage.getConversationUserId()), 0);
        } else if (dtMessage.getGroupVersion() > conversation.getGroupVersion()) {
            GroupManager2.getInstance().requestGroupInfo(dtMessage.getSenderId(), Long.parseLong(dtMessage.getConversationUserId()), conversation.getGroupVersion());
        }
    }


    /**
     * 聊天页面，保存消息，无UI提示消息
     */
    public void newChatForReceive(String fromId, String msgId, DTMessage object) {
        // The server time is not used here: the receive timestamp is replaced with the local clock
        // before the message enters the chat. The message is added to the chat memory and posted
        // as a MessageHolder for the open chat view. Read state is worked out, media downloads
        // start, and finally the conversation is updated through handleExistingConversation with
        // isActivity false.
        object.setMsgTimestamp(System.currentTimeMillis());
        TZLog.i(TAG, "newChatForReceive msgState:" + object.getMsgState());

        //往内存里面存
        ChatManager.getInstance().addMessageToChat(object, true);//the user is in current chat

        MessageHolder holder = new MessageHolder();
        holder.setMessage(object);
        org.greenrobot.eventbus.EventBus.getDefault().post(holder);

        // In the background the message stays unread and no download starts, because everything
        // below is skipped.
        int read = BOOL.FALSE;

        if (!DTApplication.getInstance().isInBackground()) {//the user is in current chat
            int msgType = object.getMsgType();
            // A message already marked read stays read. Otherwise it is marked read when it is of
            // one of the listed types or a secretary message. Types absent from the list, such as
            // media, stay unread even though the chat is open.
            if (object.getIsRead() == BOOL.TRUE){
                read = BOOL.TRUE;
            }else if (msgType == 1 ||
                    msgType == 14 ||
                    UtilSecretary.isSecretaryMsg(msgType) ||
                    msgType == 1048608 ||
                    msgType == 1048625 ||
                    msgType == 1048626)
                read = BOOL.TRUE;
            if (read == BOOL.TRUE)
                NotificationSoundController.setAtUserFlag(object.getConversationId(), true);

            // The braceless if guards only the switch, so with no mounted storage the read flag
            // still applies but nothing is downloaded. Each case casts to the subtype its type
            // implies, and a mismatched object throws ClassCastException.
            if (AppStorage.isStorageMounted())
                //download video thumbnails & content
                switch (msgType) {
                    case 2:
                    case 3:
                    case 5:
                    case 6:
                        TZLog.i(TAG, "newChatForReceive.........downloading");
                        DownloaderMgr.getInstance().startDownload((DtSharingContentMessage) object);
                        break;
                    case 17:
                    case 18:
                    case 19:
                    case 336:
                        SmsMessageRouter.routeStartUpload((DTSmsMmsMessage) object);
                        break;
                    case 91:
                    case 92:
                    case 93:
                    case 94:
                        TZLog.i(TAG, "newChatForReceive new message.........downloading");
                        SharingMessageManager.getInstance().downloadContent((DtSharingContentMessage) object);
                        break;
                    default:
                        break;
                }
        }

        ConversationUtil.handleExistingConversation(object, false, read);
    }

    /**
     * Sends a bare MESSAGE_UPDATED broadcast with no extras; receivers must reload whatever they
     * show.
     */
    public void sendMessageUpdateBroadcast() {
        Intent intent = new Intent(BroadcastActions.MESSAGE_UPDATED);
        DTApplication.getInstance().sendBroadcast(intent);
    }

    /**
     * seq is used as the message id in decimal form. The in-memory copy can only be updated when
     * the open conversation matches the message kind. For SMS (type 3), the sender key is the
     * conversation's private number. For types 5 to 7, the sender key is the own user number. The
     * database is updated by message id in every case except the early return for a recall result.
     */
    public void onDeliverSmsMessageResult(long seq, boolean isSuccess) {
        TZLog.d(TAG, "onDeliverSMSMessageResult msgId = " + seq + " delivered = " + isSuccess);
        int msgState = (isSuccess) ? 7 : 5;
        Conversation curCon = ChatManager.getInstance().getCurrentConversation();
        if (curCon != null && curCon.getConversationType() == 3) {//pstn sms
            // update in memory cache
            GroupConversation temp = (GroupConversation) curCon;
            String currentUserId = temp.getPrivateNumber();
            DTMessage m = ChatManager.getInstance().getMessageBySenderAndId(currentUserId, String.valueOf(seq));
            if (m != null) {
                m.setMsgState(msgState);
                MessageSlot msgEvt = new MessageSlot();
                msgEvt.setMessage(m);
                org.greenrobot.eventbus.EventBus.getDefault().post(msgEvt);
            }

            // The hop count is incremented for each result in an open SMS conversation, whether
            // the delivery succeeded or failed and whether or not the message was found in memory.
            temp.incrementHopNumber();
            TZLog.d(TAG, "incrementTotal message count = " + temp.getHopNumber() + " conId = " + temp.getConversationId());

        } else if (curCon != null && ResultCodes.isTypeFiveToSeven(curCon.getConversationType())) {
            // For a conversation of type 7, an acknowledgement that matches a pending recall (type
            // 340) is handled only as a recall and returns before the database update.
            if (curCon.getConversationType() == 7
                    && handleSendRecallResult(String.valueOf(seq))) {
                return;
            }
            String currentUserId = AppInfo.getInstance().getUserNumber();
            //update in memory cache
            DTMessage m = ChatManager.getInstance().getMessageBySenderAndId(currentUserId, String.valueOf(seq));
            if (m != null) {
                m.setMsgState(msgState);
                MessageSlot msgEvt = new MessageSlot();
                msgEvt.setMessage(m);
                org.greenrobot.eventbus.EventBus.getDefault().post(msgEvt);
            }

        }

        DatabaseHelper.getInstance().updateMessageStateByMsgId(String.valueOf(seq), msgState);

    }


    /**
     * Builds a plain DTMessage under the PSTN group conversation and dispatches it like any other
     * message, so its type decides how it is handled.
     */
    public void onReceivePstnGroupMemberAdded(DTGroupBaseMessage msg, String content) {
        TZLog.d(TAG, "onReceivePstnSmsGroupMemberAddedBroadcastMessage content = " + content);
        DTMessage message = buildPstnGroupMessage(msg, content);
        handleMessage(message);
    }

    /**
     * The conversation is found or created from the own number and the remote number. It is cast
     * to GroupConversation, so any other conversation class throws ClassCastException. The message
     * is built unread with state 11 and the local time as timestamp, and the server time is kept
     * separately in msgTime.
     */
    public void onReceiveSmsTextMessage(DtSmsToAppMessage message) {

        String fromPhoneNumber = message.getFromNumber();
        String galdeRiaNumber = message.getTargetNumber();
        TZLog.d(TAG, "onReceiveSMSTextMessage fromPhoneNum = " + fromPhoneNumber
                + " galdeRiaNum = " + galdeRiaNumber + " msgId = " + message.getMsgId());

        Conversation smsCon = getSmsConversation(galdeRiaNumber, fromPhoneNumber);
        DebugLogger.logObject("smsCon shold not be null", smsCon);
        DtSmsTextMessage object = new DtSmsTextMessage();
        object.setContent(message.getContent());
        object.setMsgId(message.getMsgId());
        object.setGroupChat(false);
        object.setConversationId(smsCon.getConversationId());
        object.setConversationUserId(smsCon.getConversationId());
        object.setConversationType(smsCon.getConversationType());
        object.setIsRead(0);

        object.setSenderId(fromPhoneNumber);
        object.setConversationPhoneNumber(fromPhoneNumber);
        object.setMsgTimestamp(new Date().getTime());
        object.setMsgTime(message.getMsgTime());
        object.setMsgFlag(message.getMsgFlag());
        object.setMsgState(11);
        //更新hopnumber统计
        ((GroupConversation) smsCon).incrementHopNumber();
        handleMessage(object);
    }

    /**
     * Mirrors onReceiveSmsTextMessage for multimedia: sms type 2 gets the location subclass, and
     * every other type gets the plain MMS class. The message type comes from
     * SmsUtil.mapCodeToMsgType. The state is 8, and the body is parsed from the MMS content by
     * SmsUtil.setSmsMmsMessageContent.
     */
    public void onReceiveSmsMmsMessage(DtSmsToAppMessage message) {
        String fromPhoneNumber = message.getFromNumber();
        String galdeRiaNumber = message.getTargetNumber();
        TZLog.d(TAG, "onReceiveSmsMmsMessage fromPhoneNum = " + fromPhoneNumber + " galdeRiaNum = " + galdeRiaNumber + " msgId = " + message.getMsgId() + " content = " + message.getContent() + " mmsContent = " + message.getMmsContent());

        Conversation smsCon = getSmsConversation(galdeRiaNumber, fromPhoneNumber);
        DebugLogger.logObject("smsCon shold not be null", smsCon);
        DTSmsMmsMessage object;
        if (message.getSmsType() == 2) {
            object = new DTSmsLocationMessage();
        } else {
            object = new DTSmsMmsMessage();
        }

        object.setMsgType(SmsUtil.mapCodeToMsgType(message.getSmsType()));
        object.setMsgId(message.getMsgId());
        object.setGroupChat(false);
        object.setConversationId(smsCon.getConversationId());
        object.setConversationUserId(smsCon.getConversationId());
        object.setConversationType(smsCon.getConversationType());
        object.setIsRead(0);
        object.setSenderId(fromPhoneNumber);
        object.setTargetPhoneNumber(galdeRiaNumber);
        object.setMsgTimestamp(new Date().getTime());
        object.setMsgTime(message.getMsgTime());
        object.setMsgFlag(message.getMsgFlag());
        object.setMsgState(8);


        // parse content as json.
        SmsUtil.setSmsMmsMessageContent(object, message.getMmsContent());

        //更新hopnumber统计
        ((GroupConversation) smsCon).incrementHopNumber();
        handleMessage(object);
    }

    /**
     * A null or empty target list ends the method with nothing stored. Only the first target is
     * used. Both numbers lose every non-digit character before the lookup, so "(12) 34-56" becomes
     * "123456". The numbers must be normalized this way to build the same conversation id as the
     * other SMS paths.
     */
    public void onReceiveSmsToPstnMessage(DtSmsToPstnMessage message) {
        String publicPhoneNumber = message.getGaldeRiaNumber();
        if (message.getTargetPhoneNumberList() == null) {
            return;
        } else if (message.getTargetPhoneNumberList().size() <= 0) {
            return;
        }

        String targetPhoneNumber = ((String) message.getTargetPhoneNumberList().get(0)).replaceAll("[^\\d]*", "");
        String privateNumber = publicPhoneNumber.replaceAll("[^\\d]*", "");
        TZLog.d(TAG, "onReceiveSmsToPstnMessage targetPhoneNumber = " + targetPhoneNumber
                + " galdeRiaNum = " + privateNumber
                + " msgId = " + message.getMsgId()
                + " smsTytpe = " + message.getSmsType() +
                " isSync " + message.getMsgIsSync());
        Conversation smsCon = getSmsConversation(privateNumber, targetPhoneNumber);
        //conversation should not be null.
        DebugLogger.logObject("smsCon shold not be null", smsCon);

        // Sms type 0 is plain text; every other type goes down the multimedia path.
        if (message.getSmsType() == 0) {
            handleSmsToPstnText(message, targetPhoneNumber, privateNumber, smsCon);
        } else {
            //receive mms.
            handleSmsToPstnMms(message, targetPhoneNumber, privateNumber, smsCon);
        }


    }

    /**
     * Only posts the event; the chat screen that receives it is left to update memory and storage.
     */
    public void postRecallEvent(String messageId, String fromId) {
        RecallMessageEvent msgEvt = new RecallMessageEvent(messageId,fromId);
        org.greenrobot.eventbus.EventBus.getDefault().post(msgEvt);
        TZLog.i(TAG, "HandleRecallMessageInChat we post a ReceiveCallMessageEvent");
    }

    /**
     * With the sync flag set, the message is recorded as sent from the own private number and
     * already read; otherwise it comes from the remote number and is unread. The state is 8 either
     * way, and the flag is copied onto the message.
     */
    public final void handleSmsToPstnMms(DtSmsToPstnMessage message, String targetPhoneNumber, String privateNumber, Conversation smsCon) {
        DTSmsMmsMessage object;
        if (message.getSmsType() == 2) {
            object = new DTSmsLocationMessage();
        } else {
            object = new DTSmsMmsMessage();
        }

        object.setMsgType(SmsUtil.mapCodeToMsgType(message.getSmsType()));
        object.setMsgId(message.getMsgId());
        object.setGroupChat(false);
        object.setConversationId(smsCon.getConversationId());
        object.setConversationUserId(smsCon.getConversationId());

        object.setTargetPhoneNumber(targetPhoneNumber);
        object.setConversationType(smsCon.getConversationType());
        object.setMsgTimestamp(System.currentTimeMillis());
        object.setMsgTime(message.getMsgTime());
        object.setMsgFlag(message.getMsgFlag());
        object.setMsgState(8);
        object.setMsgIsSync(message.getMsgIsSync());
        if (message.getMsgIsSync() == BOOL.TRUE) {
            object.setSenderId(privateNumber);
            object.setIsRead(BOOL.TRUE);

        } else {
            object.setSenderId(targetPhoneNumber);
            object.setIsRead(BOOL.FALSE);
        }


        // parse content as json.
        SmsUtil.setSmsMmsMessageContent(object, message.getMmsContent());
        handleMessage(object);
    }

    /**
     * For every group conversation of type 0, the deactivated user is removed as a member. When
     * they owned a group with type bits 1 or 6, the whole private group is deleted through
     * GroupManager. The conversation id is parsed with Long.parseLong, so every such conversation
     * must have a numeric id.
     */
    public void onFriendDeactivation(long userId, String name) {
        TZLog.i(TAG, "OnFriendDeactivation userId = " + userId + " name = " + name);
        String userIdStr = String.valueOf(userId);
        for (Conversation con : conversationList) {
            if (con.isGroup() && con.getConversationType() == 0) {
                ConversationUtil.removeMember(con, userIdStr);
                long groupId = Long.parseLong(con.getConversationId());
                if (userIdStr.equals(con.getGroupOwnerId())) {
                    if (GroupUtils.getGroupTypeBits(groupId) == 1
                            || GroupUtils.getGroupTypeBits(groupId) == 6) {

                        TZLog.i(TAG, "OnFriendDeactivation make group conversation invalid groupId = " + groupId);
                        GroupManager.getInstance().deletePrivateGroup(String.valueOf(groupId));
                    }
                }
            }
        }
    }


    /**
     * Follows the same sync rule as handleSmsToPstnMms, with one difference: a synced text is
     * stored delivered (state 7) and read, and an incoming one is stored with state 11 and unread.
     */
    public final void handleSmsToPstnText(DtSmsToPstnMessage message, String targetPhoneNumber, String privateNumber, Conversation smsCon) {
        DtSmsTextMessage object = new DtSmsTextMessage();
        object.setContent(message.getSmsContent());
        object.setMsgId(message.getMsgId());
        object.setGroupChat(false);
        object.setConversationId(smsCon.getConversationId());
        object.setConversationUserId(smsCon.getConversationId());
        object.setConversationPhoneNumber(targetPhoneNumber);
        object.setConversationType(smsCon.getConversationType());
        object.setMsgTimestamp(System.currentTimeMillis());
        object.setMsgTime(message.getMsgTime());
        object.setMsgFlag(message.getMsgFlag());
        if (message.getMsgIsSync() == BOOL.TRUE) {
            object.setSenderId(privateNumber);
            object.setIsRead(BOOL.TRUE);
            object.setMsgState(7);
        } else {
            object.setSenderId(targetPhoneNumber);
            object.setIsRead(BOOL.FALSE);
            object.setMsgState(11);
        }

        object.setMsgIsSync(message.getMsgIsSync());

        handleMessage(object);
    }


    // shows a local notification for an incoming message unless its type is excluded or the sms number is muted
    public final void tellUserMessageIn(DTMessage object, int msgType) {
        // Listed types are never notified; gifts (14) have their own path through
        // tellUserMessageInForGift.
        if (msgType == 14
                || msgType == 1028
                || msgType == 1027
                || msgType == 8308
                || msgType == 8310
                || msgType == 8204
                || msgType == 8302
                || msgType == 8292
                || msgType == 8294
                || msgType == 8316
                || msgType == 8296
                || msgType == 8304
                || msgType == 10008
                || msgType == 298
        ) {
            return;
        }

        TZLog.i(TAG, "TellUserMessageIn type = " + msgType + " conversationType = " + object.getConversationType());

        try {

            // For SMS conversations, the notification is dropped in three cases: the stored
            // conversation has another type, which is also logged, the own number is in
            // do-not-disturb mode, or SmsUtil reports that the sender is silenced. If the
            // conversation is not in memory, these checks are skipped and the notification still
            // goes out.
            if (object.getConversationType() == 3) {
                Conversation con = getInstance().getConversationById(object.getConversationId());
                if (con != null) {
                    if (con.getConversationType() != 3) {
                        DebugLogger.logFlag("conversation type should not be " + con.getConversationType(), false);
                        AnalyticsLogger.getInstance().logBooleanEvent("TellUserMessageIn convesation type should be sms " + con.getConversationType() + " actually", false);
                        return;
                    }
                    GroupConversation smsCon = (GroupConversation) con;

                    String sourcePhoneNumber = object.getSenderId();
                    String galdeRiaNumber = smsCon.getPrivateNumber();

                    if (GaldeRiaHelper.isNoDisturbEnabled(galdeRiaNumber)) {
                        TZLog.e("Telos", "TellUserMessageIn PhoneNumber " + galdeRiaNumber + " in no disturb mode!!");
                        return;
                    } else if (SmsUtil.isSilentForBlockSms(galdeRiaNumber, sourcePhoneNumber)) {
                        TZLog.d(TAG, " tellUserMessageIn galdeRiaNumber = " + galdeRiaNumber + " is silence");
                        return;
                    }
                }
            }


            String name;
            // Conversation types 1, 3 and 4 are titled by conversation; all others use the
            // sender's name. Any exception is only logged, so a failed notification never
            // interrupts message handling.
            if (object.getConversationType() != 1 && object.getConversationType() != 4
                    && object.getConversationType() != 3) {
                name = MessageTools.getMessageSenderName(object);
            } else {
                name = MessageTools.getChatTitle(getInstance().getConversationById(object.getConversationId()));
            }
            ToolsForNotification.showLocalNotification(DTApplication.getInstance().getBaseContext(), name, object);


        } catch (Exception e) {
            TZLog.e(TAG, "tellUserMessageIn exception " + e);
        }

    }

    /**
     * Carries the conversation id as an extra, so receivers can refresh one row instead of the
     * whole list.
     */
    public void sendConversationChangedBroadcast(String conversationId) {
        Intent intent = new Intent(BroadcastActions.CONVERSATION_CHANGED);
        intent.putExtra(BroadcastActions.EXTRA_CONVERSATION_ID, conversationId);
        DTApplication.getInstance().sendBroadcast(intent);
    }

    /**
     * No type filter and no mute checks apply here. Type 1 conversations are titled by chat title.
     * Otherwise the sender id is parsed with Long.parseLong, so a non-numeric sender throws.
     */
    public final void tellUserMessageInForGift(DTMessage object, int msgType) {
        TZLog.i(TAG, "TellUserMessageInForGift...type");
        String name = null;
        if (object.getConversationType() == 1) {
            Conversation c = getInstance().getConversationById(object.getConversationId());
            name = MessageTools.getChatTitle(c);
        } else {
            name = MessageTools.getNameForUserId(Long.valueOf(Long.parseLong(object.getSenderId())));
        }

        ToolsForNotification.showLocalNotification(DTApplication.getInstance().getBaseContext(), name, object);
    }

    /**
     * Copies the four reserved fields of c onto every conversation in the list, c itself included
     * if it is there; the per-conversation values are overwritten.
     */
    public void copyConversationState(Conversation c) {
        for (Conversation con : conversationList) {
            con.setReservedInt1(c.getReservedInt1());
            con.setReservedText(c.getReservedText());
            con.setReservedFloat(c.getReservedFloat());
            con.setReservedInt2(c.getReservedInt2());
        }
    }

    /**
     * Runs on the main thread, posted by updateMessagesToReadState. The unread count drops by the
     * number of infos, so three infos remove three. Then each message is marked read in memory,
     * the database is updated in one call, and the list is refreshed.
     */
    public final void syncReadMessageState(ArrayList<DTReadNotifyMessage.MsgReadNotifyInfo> msgReadNofityInfoList, long msgTime, String conversationId) {

        UnreadManager.getInstance().deleteUnreadMsgNum(conversationId, msgReadNofityInfoList.size());

        TZLog.d(TAG, "syncReadMessageState receive sync read notify message after delete unreadCount " + UnreadManager.getInstance().getUnreadNum(conversationId));


        for (DTReadNotifyMessage.MsgReadNotifyInfo info : msgReadNofityInfoList) {
            ChatManager.getInstance().updateMessageReadState(msgTime, conversationId, info.getMsgId(), info.getSenderId());

        }


        DatabaseHelper.getInstance().updateMessagesToReadState(conversationId, msgReadNofityInfoList, msgTime);

        DTApplication.getInstance().sendBroadcast(new Intent(BroadcastActions.CONVERSATION_LIST_UPDATED));
    }

    public void updatePstnSmsGroupConversation(HybridGroup group) {

        TZLog.d(TAG, "updagePstnSmsGroupConversation groupId = " + group.getGroupId() + " groupName = " + group.getGroupName() +
                " groupType = " + group.getGroupType());
        // The cast assumes the looked-up or created conversation is a ConversationWithMembers. The
        // header fields are set in memory first; a missing background URL is stored as "".
        ConversationWithMembers con = (ConversationWithMembers) getPstnSmsGroupConversation(group.getGroupId(), group.getGroupType());
        con.setGroupOwnerId(String.valueOf(group.getGroupOwnerId()));
        con.setGroupVersion((int) group.getGroupVersion());
        con.setPrivateGroupName(group.getGroupName());
        con.setMemberCount(group.getUserCount());
        con.setExtraText(group.getGroupBackGroundUrl() == null ? "" : group.getGroupBackGroundUrl());

        ArrayList<ContactListItemModel> subUserList = group.getSubUserList();
        DebugLogger.logObject("subUserList should not be null", subUserList);
        // When the member list is null, the header changes above stay in memory only, because the
        // database write at the end is never reached.
        if (subUserList == null) {
            return;
        }

        ArrayList<ConversationMember> conMemList = new ArrayList<ConversationMember>();
        for (ContactListItemModel contactListItemModel : subUserList) {
            HybridGroupMember member = (HybridGroupMember) contactListItemModel;
            RawConversationMember conMember = new RawConversationMember();

            long elraniaId = Long.valueOf(member.getUserId());
            // Members with a non-zero user id are skipped only when they are the current user.
            // Members with id 0 are matched by raw id instead and skipped when that matches the
            // voip number, the value from getLastMessage, or one of the own private numbers.
            if (elraniaId != 0) {
                if (elraniaId == AppInfo.getInstance().getUserNumberLong()) {
                    TZLog.i(TAG, " updagePstnSmsGroupConversation is myself ignore it");
                    continue;
                }
            } else {
                String srcRawId = member.getRawId();
                TZLog.d(TAG, " Raw id is " + srcRawId);

                if (srcRawId.equals(AppInfo.getInstance().getVoipNumber())) {//your main number
                    TZLog.i(TAG, " rawId is equal to main phone number = " + srcRawId);
                    continue;
                }

                if (srcRawId.equals(AppInfo.getInstance().getLastMessage())) {//your main number
                    TZLog.i(TAG, " rawId is equal to main phone number " + srcRawId);
                    continue;
                }

                if (GaldeRiaNumberManager.getInstance().findMineByNumber(srcRawId) != null) {
                    TZLog.i(TAG, " rawId is private phone number" + srcRawId);
                    continue;
                }
            }

            conMember.setConversationId(con.getConversationId());
            conMember.setUserId(String.valueOf(member.getUserId()));
            // The name is chosen in order: the display name, then the profile name, then the
            // alias, skipping null or empty values.
            if (member.getDisplayName() != null && !"".equals(member.getDisplayName())) {
                conMember.setUsername(member.getDisplayName());
            } else if (member.getProfileName() != null && !"".equals(member.getProfileName())) {
                conMember.setUsername(member.getProfileName());
            } else {
                conMember.setUsername(member.getAliasName());
            }
            TZLog.i(TAG, "userName is " + conMember.getUsername());
            conMember.setSrcRawId(member.getRawId());
            conMember.setSrcRawType(member.getRawType());
            TZLog.d(TAG, " conMember " + conMember.toString());
            conMemList.add(conMember);
        }
        // The owner is added as a separate member only when it is not the current user, using the
        // owner's private number and raw type 2.
        if (group.getGroupOwnerId() != AppInfo.getInstance().getUserNumberLong()) {//add the owner when it is not yourself
            RawConversationMember conMember = new RawConversationMember();
            conMember.setConversationId(con.getConversationId());
            conMember.setUserId(String.valueOf(group.getGroupOwnerId()));
            conMember.setUsername(group.getGroupOwnerName());
            conMember.setSrcRawId(group.getOwnerPrivateNumber());//private phone number.
            conMember.setSrcRawType(2);//private phone number
            TZLog.d(TAG, "Add owner conMember " + conMember.toString());
            conMemList.add(conMember);
        }


        // The member list is replaced wholesale, not merged, before the conversation is written to
        // the database.
        con.setMembers(conMemList);

        DatabaseHelper.getInstance().updatePstnSmsGroupConversation(con);
    }

    public final void updateBroadcastReadUsers(DTMessage message, String readUser) {
        // Only conversations of type 7 keep per-user read records. Each call appends a new record
        // stamped with the local time, so the same reader reported twice gets two entries. The
        // reader id is parsed with Long.parseLong, and the list is saved in serialized form.
        if (message.getConversationType() == 7) {//broadcast group
            if (message.broadcastReadUsers == null) {
                message.broadcastReadUsers = new ArrayList<>();
            }
            DTBroadcastReadUserInfo readUserInfo = new DTBroadcastReadUserInfo();
            readUserInfo.readTime = System.currentTimeMillis();
            readUserInfo.userId = Long.parseLong(readUser);
            message.broadcastReadUsers.add(readUserInfo);
            DatabaseHelper.getInstance().updateMessageReserved5(message.getMsgId(), message.broadcastReadUserToString());
        }
    }

    /**
     * The key is getUserId(). A new conversation goes into both the list and the map. For a known
     * one, the incoming object is not stored; only its last message and members are copied over.
     * The copy happens when the stored conversation has no last message, or when the incoming one
     * is strictly newer by timestamp. An equal timestamp keeps the stored data.
     */
    public void addConversationToList(Conversation conTemp) {
        Conversation tempCon = getConversationById(conTemp.getUserId());
        if (tempCon == null) {
            TZLog.d(TAG, "addConversationToList conversaitonId = " + conTemp.getConversationId());
            conversationList.add(conTemp);
            conversationMap.put(conTemp.getUserId(), conTemp);
        } else if (tempCon.getLastMessage() != null) {
            if (conTemp.getLastMessage() != null) {
                if (conTemp.getLastMessage().getMsgTimestamp() > tempCon.getLastMessage().getMsgTimestamp()) {
                    TZLog.i(TAG, "conversationManager... conTemp.getDtMessage() != null");
                    tempCon.setLastMessage(conTemp.getLastMessage());
                    tempCon.setMembers(conTemp.getMembers());
                }
            }
        } else {
            TZLog.i(TAG, "conversationManager... conTemp.getDtMessage() == null");
            tempCon.setLastMessage(conTemp.getLastMessage());
            tempCon.setMembers(conTemp.getMembers());
        }
    }

    /**
     * Memory is updated, and a change broadcast sent, only when the conversation is loaded. The
     * database row is written in every case, so state stays right for conversations not in memory.
     */
    public void updateIsValidByUserId(long userId, String conName, int isValid) {
        Conversation con = getInstance().getConversationById(String.valueOf(userId));
        if (con != null) {
            con.setValidState(isValid);
            con.setPrivateGroupName(conName);
            TZLog.i(TAG, "updateIsValidByConId name = " + conName+" uerId "+userId+" isValid "+isValid);
            sendConversationChangedBroadcast(String.valueOf(userId));
        }
        DatabaseHelper.getInstance().updateConversationValidity(String.valueOf(userId), isValid, conName);
    }

    /**
     * Members already present by raw id are skipped, as are the own entries under the same rules
     * as updatePstnSmsGroupConversation. New members take the alias name only. Each one is added
     * to memory as soon as it is built, while all of them go to the database in one batch, and
     * only when at least one was added.
     */
    public void addPstnSmsGroupConversationMembers(ArrayList<HybridGroupMember> members, long groupId) {
        ConversationWithMembers con = (ConversationWithMembers) getConversationById(String.valueOf(groupId));
        DebugLogger.logObject("addPstnSmsGroupConversationMembers conversatoin should not be null of gorup = " + groupId, con);
        if (con == null) {
            return;
        }
        ArrayList<RawConversationMember> convMlist = new ArrayList<RawConversationMember>();
        for (HybridGroupMember member : members) {
            ConversationMember cm = con.getMemberById(member.getRawId());
            if (cm == null) {
                TZLog.i(TAG, "addPstnSmsGroupConversationMembers srcRawId  " + member.getRawId() + " into conversation");
                RawConversationMember conMember = new RawConversationMember();
                long elraniaId = Long.valueOf(member.getUserId());
                if (elraniaId != 0) {
                    if (elraniaId == AppInfo.getInstance().getUserNumberLong()) {
                        TZLog.i(TAG, " updagePstnSmsGroupConversation is myself ignore it");
                        continue;
                    }
                } else {
                    String srcRawId = member.getRawId();
                    TZLog.d(TAG, " Raw id is " + srcRawId);

                    if (srcRawId.equals(AppInfo.getInstance().getVoipNumber())) {//your main number
                        TZLog.i(TAG, " rawId is equal to main phone number = " + srcRawId);
                        continue;
                    }

                    if (srcRawId.equals(AppInfo.getInstance().getLastMessage())) {//your main number
                        TZLog.i(TAG, " rawId is equal to main phone number " + srcRawId);
                        continue;
                    }

                    if (GaldeRiaNumberManager.getInstance().findMineByNumber(srcRawId) != null) {
                        TZLog.i(TAG, " rawId is private phone number" + srcRawId);
                        continue;
                    }
                }


                conMember.setConversationId(con.getConversationId());
                conMember.setUserId(String.valueOf(member.getUserId()));
                conMember.setUsername(member.getAliasName());
                conMember.setSrcRawId(member.getRawId());
                conMember.setSrcRawType(member.getRawType());

                convMlist.add(conMember);
                //内存中的数据结构也必须改变
                con.addMember(conMember);
            }
        }

        if (convMlist.size() > 0) {
            DatabaseHelper.getInstance().updatePstnSmsGroupMembers(convMlist);
        }
    }

    /**
     * Like updateIsValidByUserId, but the name is passed to the database as null.
     */
    public void updateIsValidByConId(String conId, int isValid) {
        Conversation con = getInstance().getConversationById(conId);
        if (con != null) {
            con.setValidState(isValid);
            sendConversationChangedBroadcast(conId);
        } else {
            TZLog.d(TAG, "updateIsValidByConId con == null conId = " + conId);
        }
        DatabaseHelper.getInstance().updateConversationValidity(conId, isValid, null);
    }

    /**
     * Empties both collections together, so the map never keeps entries the list has lost.
     */
    public void clear() {
        if (conversationList != null) {
            conversationList.clear();
        }

        if (conversationMap != null) {
            conversationMap.clear();
        }
    }

    public void updateMessagesToReadState(final DTReadNotifyMessage object) {
        // The content holds colon-separated ids, so "11:12:13" gives three ids. Only the last
        // branch uses them.
        final String[] msgIds = object.getContent().split(":");
        int msgIdCount = msgIds.length;

        // Three cases. When the receipt comes from the own account, the conversation is found from
        // the first info whose message exists in the database. Its bulk read sync is then posted
        // back to the main thread. If no listed message is found, nothing changes.
        if (AppInfo.getInstance().getUserNumber().equals(object.getSenderId())) {
            final ArrayList<DTReadNotifyMessage.MsgReadNotifyInfo> msgReadNofityInfoList = object.getMsgReadNofityInfoList();
            if (msgReadNofityInfoList == null || msgReadNofityInfoList.size() == 0) {
                return;
            }
            DbWriteThread.getInstance().post(new Runnable() {
                @Override
                public void run() {
                    String conversationUserId = null;
                    DTMessage message = null;
                    for (DTReadNotifyMessage.MsgReadNotifyInfo info : msgReadNofityInfoList) {
                        message = DbMessageManager.getMessageBySenderAndMsgId(info.getSenderId(), info.getMsgId());
                        if (message != null) {
                            break;
                        }
                    }
                    if (message != null) {
                        conversationUserId = message.getConversationUserId();
                        TZLog.d(getTag(), "updateMessagesToReadState found conversation Id = " + conversationUserId);
                        final String conversationId = conversationUserId;
                        DTApplication.getInstance().postOnMain(new Runnable() {
                            @Override
                            public void run() {
                                syncReadMessageState(msgReadNofityInfoList, object.getMsgTime(), conversationId);
                            }
                        });
                    }

                }
            });


        } else if (object.getMsgReadNofityInfoList() != null && object.getMsgReadNofityInfoList().size() > 0) {
            TZLog.d(TAG, " readNofity info list size = " + object.getMsgReadNofityInfoList().size());
            final String currentId = AppInfo.getInstance().getUserNumber();
            for (final DTReadNotifyMessage.MsgReadNotifyInfo info : object.getMsgReadNofityInfoList()) {
                TZLog.d(TAG, "updateMessagesToReadState...msgId=" + info.getMsgId() + " senderId = " + info.getSenderId());
                if (currentId.equals(info.getSenderId())) {
                    DbWriteThread.getInstance().post(new Runnable() {
                        @Override
                        public void run() {
                            DTMessage m = ChatManager.getInstance().getMessageBySenderAndId(currentId, info.getMsgId());
                            if (m == null) {
                                m = DbMessageManager.getLastMessageBySender(currentId, info.getMsgId());
                            }

                            if (m != null) {
                                m.setIsRead(BOOL.TRUE);
                                m.setMsgReadTime(object.getMsgTime());
                                ToolsForNotification.cancelNotificationMessage(m);

                                updateBroadcastReadUsers(m, object.getSenderId());

                                //update in conversation memory cache
                                MessageSlot msgEvt = new MessageSlot();
                                msgEvt.setMessage(m);
                                org.greenrobot.eventbus.EventBus.getDefault().post(msgEvt);
                            }
                            // The database row is updated even when the message was found neither
                            // in memory nor in the database.
                            DatabaseHelper.getInstance().updateMessageRead(info.getSenderId(), info.getMsgId(), object.getMsgTime());
                        }
                    });
                }
            }

        } else {

            // Without an info list, each id from the content is treated as the own account's
            // message and updated the same way, one posted task per id.
            final String currentId = AppInfo.getInstance().getUserNumber();
            for (int i = 0; i < msgIdCount; i++) {
                final int index = i;
                DbWriteThread.getInstance().post(new Runnable() {
                    @Override
                    public void run() {
                        //update in read list in memory cache
                        DTMessage m = ChatManager.getInstance().getMessageBySenderAndId(currentId, msgIds[index]);
                        if (m == null) {
                            m = DbMessageManager.getLastMessageBySender(currentId, msgIds[index]);
                        }

                        if (m != null) {
                            TZLog.d(getTag(), "updateMessagesToReadState...msgId=" + msgIds[index]);
                            m.setIsRead(BOOL.TRUE);
                            m.setMsgReadTime(object.getMsgTime());
                            ToolsForNotification.cancelNotificationMessage(m);

                            updateBroadcastReadUsers(m, object.getSenderId());

                            //update in conversation memory cache
                            MessageSlot msgEvt = new MessageSlot();
                            msgEvt.setMessage(m);
                            org.greenrobot.eventbus.EventBus.getDefault().post(msgEvt);
                        }

                        DatabaseHelper.getInstance().updateMessageRead(currentId, msgIds[index], object.getMsgTime());
                    }
                });
            }
        }

    }


    /**
     * Stores a received message in its conversation, creating the conversation when needed.
     *
     * @param dTMessage  the received message
     * @param isActivity whether the message list is currently shown
     */
    public final void saveMessageToConversation(DTMessage dTMessage, boolean isActivity) {

        // A conversation in memory takes the message only when its valid state is 0; otherwise the
        // message is dropped. When it is missing and ConversationManager2 has finished loading, a
        // new conversation is created. When loading has not finished, the database is checked. A
        // stored valid conversation gets the message through handleSentMessage, a stored invalid
        // one drops it, and an absent one is created.
        String fromId = dTMessage.getConversationUserId();
        String msgId = dTMessage.getMsgId();


        Conversation oldConversation = getConversationById(fromId);

        if (oldConversation == null) {
            if (ConversationManager2.getInstance().isLoaded()) {
                TZLog.i(TAG, "Global.DB_INIT == 0...new conversation conId=" + fromId + ",msgId=" + msgId);
                ConversationUtil.handleReceivedConversation(dTMessage, isActivity);
            } else {
                Conversation olddb = ConversationManager2.getInstance().loadConversation(fromId);
                if (olddb != null) {
                    TZLog.i(TAG, "selectConversationById...old conversation conId=" + fromId + ",msgId=" + msgId + "; isValid=" + olddb.getValidState());
                    if (olddb.getValidState() == 0) {//有效
                        ConversationUtil.handleSentMessage(dTMessage);
                    }
                } else {
                    TZLog.i(TAG, "selectConversationById...new conversation conId=" + fromId + ",msgId=" + msgId);
                    ConversationUtil.handleReceivedConversation(dTMessage, isActivity);
                }
            }

        } else {

            TZLog.i(TAG, "old conversation conId=" + fromId + ",msgId=" + msgId + "; isValid=" + oldConversation.getValidState() +
                    " isRead = " + dTMessage.getIsRead());
            if (oldConversation.getValidState() == 0) {
                ConversationUtil.handleExistingConversation(dTMessage, isActivity, dTMessage.getIsRead());
            }
        }
    }

    public void updateHopNumberByPhone(String privateNumber, String targetPhoneNumber, String hopNumber, int hopType) {
        // The conversation is found or created from the two numbers, so the hop update never meets
        // a null conversation on this path.
        applyHopNumber(getInstance().getSmsConversation(privateNumber, targetPhoneNumber), hopNumber, hopType);


    }

    /**
     * The message is attached to the PSTN group conversation with the source raw id as sender.
     * Types 8300 and 8298 arrive unread and every other type arrives already read. The state is 11
     * and the timestamp is the local time.
     */
    public DTMessage buildPstnGroupMessage(DTGroupBaseMessage object, String message) {
        Conversation smsCon = getPstnSmsGroupConversation(object.getGroupId(), object.getGroupType());
        DTMessage dTMessage = new DTMessage();
        dTMessage.setMsgType(object.getMsgType());
        dTMessage.setContent(message);
        dTMessage.setMsgId(object.getMsgId());
        dTMessage.setGroupChat(false);
        dTMessage.setConversationId(smsCon.getConversationId());
        dTMessage.setConversationUserId(smsCon.getConversationId());

        if (object.getMsgType() != 8300
                && object.getMsgType() != 8298) {
            dTMessage.setIsRead(1);
        } else {
            dTMessage.setIsRead(0);
        }

        dTMessage.setSenderId(object.getSrcRawId());
        dTMessage.setConversationType(smsCon.getConversationType());
        dTMessage.setMsgTimestamp(System.currentTimeMillis());
        dTMessage.setMsgTime(object.getMsgTime());
        dTMessage.setMsgFlag(object.getMsgFlag());
        dTMessage.setMsgState(11);

        return dTMessage;
    }


    /**
     * Updates the hop number and provider type of an sms conversation when they changed.
     *
     * @param smsCon                the sms conversation
     * @param hopNumber             the new hop number
     * @param hopNumberProviderType the new provider type, ignored when not positive
     */
    public void applyHopNumber(Conversation smsCon, String hopNumber, int hopNumberProviderType) {

        // The hop number lives in the conversation's group name. An update happens when the number
        // differs, or when a positive provider type differs from the stored one. For a stored "A"
        // with type 2, the new pair ("A", 0) changes nothing, while ("A", 3) updates. A null
        // hopNumber throws NullPointerException, and the conversation must be a GroupConversation
        // with at least one target number.
        if (smsCon != null) {
            GroupConversation temp = (GroupConversation) smsCon;

            TZLog.i(TAG, " updateSmsConversationHopNumber hopNUmber = " + hopNumber + " hopNumberProviderType = " + hopNumberProviderType +
                    " conversationHopNumber = " + temp.getGroupName() + " conversationHopNumberProviderType = " + temp.getHopType());
            if (!hopNumber.equals(temp.getGroupName()) || (temp.getHopType() != hopNumberProviderType && hopNumberProviderType > 0)) {
                //hop number changed;
                String targetPhoneNumber = temp.getTargetPhoneNumbers().get(0);
                TZLog.i(TAG, "updateSmsConversationHopNumber hopNUmber or prover type changed targetPhoneNumber = " + targetPhoneNumber);
                if (hopNumberProviderType > 0) {//having valid provider type, the rate is right to be stored.
                    // This runs before setGroupName, so the rate pair saved is the old hop number
                    // with the target.
                    RateManager.getInstance().storeRatePair(temp.getGroupName(), temp.getTargetPhoneNumbers().get(0));
                }
                temp.setGroupName(hopNumber);
                // A provider type of 0 or below keeps the stored type, and that stored type is
                // what goes to the database and decides whether a new rate is queried.
                int hopTypeToStore = temp.getHopType();
                if (hopNumberProviderType > 0) {
                    temp.setHopType(hopNumberProviderType);
                    hopTypeToStore = hopNumberProviderType;
                }
                DatabaseHelper.getInstance().updateConversationNameAndUnknown(smsCon.getConversationId(), hopNumber, hopTypeToStore);
                Intent i = new Intent(BroadcastActions.SMS_HOP_NUMBER_CHANGED);
                i.putExtra("conversationId", smsCon.getConversationId());
                DTApplication.getInstance().sendBroadcast(i);
                if (hopTypeToStore > 0) {
                    RateManager.getInstance().querySmsRateWithHopNumber(hopNumber, hopTypeToStore, targetPhoneNumber, null);
                }
            }

        } else {
            TZLog.e(TAG, " updateSmsConversationHopNumber conversaiton is null");
        }
    }

    /**
     * Null is ignored. Stored messages are handed to background cleanup, and the conversation's
     * messages and blocked SMS are deleted. The conversation stays in the list and map with its
     * preview, extra data and timestamp cleared, so it remains listed but empty. Type 10 also
     * wipes every blocked SMS, not only this conversation's.
     */
    public void deleteConversationAndMessage(Conversation con) {
        if (con == null)
            return;

        TZLog.d(TAG, "deleteConversationAndMessage, conversationType:" + con.getConversationType());

        deleteMessagesInDb(con.getConversationId());
        //delete all blocked SMS
        if (con.getConversationType() == 10) {
            BlockInboundSmsManager.getInstance().deleteAllBlockedSms();
        }
        DatabaseHelper.getInstance().deleteConversationMessages(con);
        BlockInboundSmsManager.getInstance().deleteBlockedSmsByConversationId(con.getConversationId());

        // One-to-one SMS conversations also drop their entry from the ad cache.
        if (!con.isGroup() && con.getConversationType() == 3) {
            PrivateNumberSmsCloseAdCache.getInstance().remove(con.getConversationId());
        }
        Conversation conversation = getInstance().getConversationById(con.getUserId());
        if (conversation != null) {
            conversation.setLastMessage(null);
            conversation.setExtra(null);
            conversation.setLatestMessage(null);
            conversation.setPendingMessage(null);
            conversation.setTimestamp(0L);
        }

        TZLog.d(TAG, "deleteConversationAndMessage remove conversaiton messages = " + con.getConversationId());
        // Both counters are cut by the conversation's whole unread count, so three unread messages
        // remove three from each.
        Integer unreadCount = UnreadManager.getInstance().getUnreadNum(con.getConversationId());
        if (unreadCount != null && unreadCount.intValue() > 0) {
            UnreadManager.getInstance().deleteUnreadMsgNum(con.getConversationId(), unreadCount);
            UnreadManager.getInstance().deleteVoiceNum(con.getConversationId(), unreadCount);
        }
        DTApplication.getInstance().sendBroadcast(new Intent(BroadcastActions.CONVERSATION_LIST_UPDATED));
    }

    /**
     * User id 0 returns at once. Every conversation whose id equals the decimal user id is emptied
     * through deleteConversationAndMessage, which leaves it in the list, so iterating the list
     * here does not remove from it.
     */
    public void deleteAllMessagesByUser(long userId) {
        TZLog.d(TAG, "delete all message by userId " + userId);
        String userIdStr = Long.valueOf(userId).toString();
        if (userId == 0 || userIdStr == null) {
            return;
        }

        ArrayList<Conversation> conList = getConversationList();
        if (conList != null) {
            for (Conversation con : conList) {
                if (userIdStr.equals(con.getConversationId())) {
                    //delete all messages
                    deleteConversationAndMessage(con);
                }
            }
        }
    }

    /**
     * 删除消息贮存
     *
     * @param conversationUserId conversation id
     */
    public final void deleteMessagesInDb(final String conversationUserId) {
        // The conversation's messages are loaded on DbWriteThread, and an empty result ends there.
        // Otherwise the list is passed to a new SaveMessagesTask as the first of three array
        // slots, with the other two null.
        DbWriteThread.getInstance().post(new Runnable() {

            @Override
            public void run() {
                ArrayList<DTMessage> list = DbMessageManager.getMessagesByConversation(conversationUserId);
                if (list == null || list.isEmpty()) return;

                new SaveMessagesTask().execute(new ArrayList[]{list, null, null});
            }
        });
    }

    /**
     * 删除文件和清理缓存
     *
     * @param msgs 信息
     */
    public void deleteMessageFiles(ArrayList<DTMessage> msgs) {
        // Favorites keep their files. Which files are deleted depends on the type. Types 2, 6, 17,
        // 19, 91 and 92 lose both clips, 3, 5, 18 and 93 lose the small clip, 94 loses the big
        // clip, and 9 loses its voice file. Each cast assumes the matching subtype, and other
        // types are left untouched.
        for (DTMessage message : msgs) {
            if (FavoriteMessageManager.getInstance().isFavorite(message)) {
                continue;
            }

            String path = null;
            switch (message.getMsgType()) {
                case 2:
                case 6:
                case 17:
                case 19:
                case 91:
                case 92:
                    path = ((DtSharingContentMessage) message).getSmallClipPath();
                    FileUtil.deleteFile(path);
                    path = ((DtSharingContentMessage) message).getBigClipPath();
                    FileUtil.deleteFile(path);
                    break;
                case 3:
                case 5:
                    path = ((DtSharingContentMessage) message).getSmallClipPath();
                    FileUtil.deleteFile(path);
                    break;
                case 18:
                case 93:
                    path = ((DtSharingContentMessage) message).getSmallClipPath();
                    FileUtil.deleteFile(path);
                    break;
                case 94:
                    path = ((DtSharingContentMessage) message).getBigClipPath();
                    FileUtil.deleteFile(path);
                    break;
                case 9:
                    path = ((DtVoiceMessage) message).getVoiceFilePath();
                    FileUtil.deleteFile(path);
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * The member is found by raw id, so a member added under another raw id is not matched. A
     * missing conversation or member returns at once. Otherwise the member is removed from memory
     * before the database row is deleted.
     */
    public void removePstnGroupMember(HybridGroupMember object, long groupId) {
        ConversationWithMembers cons = (ConversationWithMembers) getConversationById(String.valueOf(groupId));
        DebugLogger.logObject("addPstnSmsGroupConversationMembers conversatoin should not be null of gorup = " + groupId, cons);
        if (cons == null) {
            return;
        }
        RawConversationMember cm = (RawConversationMember) cons.getMemberById(object.getRawId());

        if (cm == null) {
            return;
        }

        cons.removeMember(cm);
        DatabaseHelper.getInstance().deletePstnSmsGroupMember(cm);

    }

    /**
     * The match is by substring, so "123" selects "123" and also "5551234". Matches are collected
     * first and deleted in a second pass.
     */
    public void deleteConversationsContaining(String invalidId) {
        ArrayList<Conversation> toDeleteConList = new ArrayList<>();
        for (Conversation con : conversationList) {
            if (con.getConversationId().contains(invalidId)) {
                toDeleteConList.add(con);
            }
        }

        if (toDeleteConList.size() > 0) {
            for (Conversation con : toDeleteConList) {
                deleteConversationAndMessage(con);
            }
        }
    }

    /**
     * A plain map read: nothing is created, and an unknown id yields null.
     */
    public Conversation getConversationById(String conId) {
        return conversationMap.get(conId);
    }

    /**
     * The conversation is keyed by ownerId, and a miss is created through
     * ConversationUtil.createFacebookConversation. An empty name is filled with targetNumber in
     * memory and in the database; a name already set is never replaced.
     */
    public Conversation getConversationByNumber(String ownerId, String targetNumber) {
        Conversation con = conversationMap.get(ownerId);
        if (con == null) {
            con = ConversationUtil.createFacebookConversation(ownerId, targetNumber);
        }

        if (con != null && targetNumber != null && !targetNumber.isEmpty()) {
            if (con.getPrivateGroupName() == null || con.getPrivateGroupName().isEmpty()) {
                con.setPrivateGroupName(targetNumber);
                DatabaseHelper.getInstance().updateConversationPrivateGroupName(ownerId, targetNumber);
            }
        }
        return con;
    }

    /**
     * A miss starts a group download and returns a placeholder with an empty owner and a count and
     * version of 0. Because of that version, the next syncGroupVersion with any positive version
     * requests fresh info.
     */
    public Conversation getGroupConversation(String groupId) {
        Conversation con = conversationMap.get(groupId);
        if (con == null) {
            TZLog.i(TAG, "getConversationFromMapForGroup conversation is null create it " + groupId);
            GroupManager.getInstance().downloadGroup(Long.parseLong(groupId));
            con = ConversationUtil.createGroupConversation(groupId, "", 0, 0);
        }
        return con;
    }

    /**
     * An existing conversation is updated only for a strictly newer version, and the change is
     * written asynchronously. An equal or older version returns it unchanged.
     */
    public Conversation getOrUpdateGroupConversation(String groupId, String groupOwnerId, int groupCount, int groupVersion) {
        Conversation con = conversationMap.get(groupId);
        if (con == null) {
            con = ConversationUtil.createGroupConversation(groupId, groupOwnerId, groupCount, groupVersion);
        } else if (groupVersion > con.getGroupVersion()) {//version changed.
            con.setGroupOwnerId(groupOwnerId);
            con.setMemberCount(groupCount);
            con.setGroupVersion(groupVersion);

            TZLog.i("GroupMgr", "GroupMgr...groupId=" + groupId + ",groupOwnerId=" + groupOwnerId
                    + ",groupCount=" + groupCount);

            DBContactManager.updateConversationAsync(null, groupVersion, groupCount, groupId, groupOwnerId);
        }
        return con;
    }

    /**
     * With no model and no cached conversation, this returns null. A created conversation takes
     * its id from the model, not from the groupId argument.
     */
    public Conversation getGroupConversationFromModel(String groupId, GroupModel tempGroup) {
        Conversation con = conversationMap.get(groupId);
        if (con == null && tempGroup != null) {
            con = ConversationUtil.createGroupConversation(String.valueOf(tempGroup.getGroupId()),
                    String.valueOf(tempGroup.getGroupOwnerId()), tempGroup.getUserCount(), (int) tempGroup.getGroupVersion());
        }
        return con;
    }

    /**
     * Returns the conversation for the id, creating it when it is not in memory.
     *
     * @param senderId conversation id
     * @return the conversation
     */
    public Conversation getConversationOrLoad(String senderId) {
        // A miss goes to ConversationUtil.createConversation; this method itself reads no storage.
        Conversation con = conversationMap.get(senderId);
        if (con == null) {
            con = ConversationUtil.createConversation(senderId);
        }
        return con;
    }

    /**
     * Returns the live list, not a copy, so changes by callers show up here and in every loop over
     * it.
     */
    public ArrayList<Conversation> getConversationList() {
        return conversationList;
    }
}
