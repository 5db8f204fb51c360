/*
 * Keeps the open chat's messages in memory and turns chat, read and call events into changes to
 * that list, the database and the network. Two structures hold the chat: `messages` in display
 * order, and `messageByKey`, which indexes the same objects by "senderId#msgId". Every add or
 * remove must touch both. `currentConversationUserId` decides which incoming events reach the
 * list. `addMessageToChat` clears the list when a message from another conversation arrives. Call
 * events become call-state bubble messages (type 263), are written to the database and are shown
 * only when their conversation is on screen. Push-to-talk callbacks are relayed to each registered
 * `VoiceCallListener`.
 */
package app.core;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.widget.Toast;

import app.analytics.AnalyticsLogger;
import app.call.CallEventListener;
import me.elrania.app.im.call.CallParticipant;
import app.callhistory.db.DatabaseHelper;
import app.callhistory.db.DbMessageManager;
import app.codes.ResultCodes;
import app.conversation.Conversation;
import app.conversation.ConversationManager;
import app.conversation.ConversationMember;
import app.conversation.ConversationManager2;
import app.conversation.ConversationUtil;
import app.conversation.ConversationWithMembers;
import app.conversation.GroupConversation;
import app.data.setting.Label;
import app.data.setting.MessageReadEvent;
import app.followlist.FollowListManager;
import app.group.S3GroupMessageManager;
import app.invite.InviteFriendUtil;
import user.profile.UserProfileManager;
import app.ptt.PushToTalkManager;
import app.ptt.VoiceMessageCallback;
import app.resources.Dimens;
import app.resources.StringIds;
import app.settings.AppConstants;
import i.a.a.a.sms.SmsMessageRouter;
import app.sort.MessageTimeComparator;
import app.util.AppStorage;
import app.util.BroadcastActions;
import app.util.DebugLogger;
import app.util.NetworkUtil;
import app.util.NotificationSoundController;
import app.util.ToolsForNotification;
import app.util.VariousStatusPrefs;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import me.elrania.app.im.activity.MessageChatActivity;
import me.elrania.app.im.call.DTCall;
import me.elrania.app.im.chat.voicemail.DtSmsVoicemailMessage;
import me.elrania.app.im.datatype.BOOL;
import me.elrania.app.im.datatype.message.DTSmsMmsMessage;
import me.elrania.app.im.datatype.message.DtCallStateBubbleMessage;
import me.elrania.app.im.datatype.message.DtSmsTextMessage;
import me.elrania.app.im.entity.ContactListItemModel;
import me.elrania.app.im.entity.GroupModel;
import me.elrania.app.im.manager.DTApplication;
import me.elrania.app.im.secretary.UtilSecretary;
import me.elrania.app.im.tp.TpClient;
import me.elrania.app.im.util.DtUtil;
import me.elrania.app.im.util.PhoneNumberParser;
import me.syvovik.app.im.contact.DTContact;
import me.syvovik.app.im.datatype.DTFriend;
import me.syvovik.app.im.datatype.message.DTMessage;
import me.syvovik.app.im.datatype.message.DTReadNotifyMessage;
import me.syvovik.app.im.datatype.message.DTReadNotifyMessage.MsgReadNotifyInfo;
import me.syvovik.app.im.datatype.message.DtSharingContentMessage;
import me.syvovik.app.im.datatype.message.DtVoiceMessage;
import me.syvovik.app.im.log.TZLog;

/**
 * Singleton that keeps the messages of the current chat in memory and
 * handles call and voice message events for it.
 */
public class ChatManager  implements CallEventListener , VoiceMessageCallback{
    /**
     * Tag passed to every `TZLog` call in this class; it is a public mutable field, so any caller
     * can change it.
     */
    public String logTag = "ChatMgr";
    /**
     * User id of the conversation the chat screen shows. `getCurrentConversation` treats both null
     * and "" as no conversation. The chat checks compare message and call ids against it with
     * `equals`.
     */
    public String currentConversationUserId = "";

    /** The user id of the conversation the chat screen shows, "" when none. */
    public String getCurrentChatId() {
        // Null becomes "", so callers can run `equals` on the result without a null check.
        return currentConversationUserId == null ? "" : currentConversationUserId;
    }

    /**
     * Volatile so that the double-checked locking in `getInstance` never hands another thread a
     * partly built instance.
     */
    public static volatile ChatManager instance = null;
    /**
     * Read once, when the class is loaded. Loading therefore calls
     * `DTApplication.getInstance().getResources()`, so the application object must exist before
     * anything first touches `ChatManager`.
     */
    public static float textSize = DTApplication.getInstance().getResources()
            .getDimension(Dimens.Chat_TextView_Normal);
    /**
     * Messages of the current chat in list order, which is not necessarily timestamp order until
     * `getSortedMessages` runs. `getLastMessage` and `nextMsgSqlId` read its tail.
     */
    public ArrayList<DTMessage> messages = new ArrayList<DTMessage>();
    /**
     * Index over the same objects as `messages`, keyed by `messageKey`. `clearMessages`,
     * `removeMessageFromChat` and `removeCallMessage` remove from both structures together. A
     * lookup through this map and a scan of `messages` must agree.
     */
    public Map<String, DTMessage> messageByKey = new HashMap<String, DTMessage>();
    /**
     * Receivers of relayed voice and call callbacks. `addListener` skips duplicates by `equals`,
     * and each relay loop walks this list in registration order.
     */
    public ArrayList<VoiceCallListener> listeners = new ArrayList<VoiceCallListener>();

    public Set<String> msgKeys = new HashSet<String>();
    /**
     * Last time, in epoch milliseconds, an unread reminder was sent for each conversation user id.
     * `sendReadNotify` reads it to allow at most one reminder per 24 hours per user.
     */
    public HashMap<String, Long> lastAlertTimes = new HashMap<String, Long>();

    /**
     * Messages picked for forwarding, keyed by `messageKey`. `putCachedMessage` fills it,
     * `forwardMessages` reads it by the keys it receives, and it is emptied only by
     * `clearCachedMessages` or `removeCachedMessage`.
     */
    public Map<String, DTMessage> cachedMessages = new HashMap<String, DTMessage>();

    public ChatManager() {
        // Building the instance registers it as the push-to-talk listener. Voice events therefore
        // arrive only after the first `getInstance` call.
        PushToTalkManager.getInstance().setListener(this);
    }

    public static ChatManager getInstance() {
        // Double-checked locking: the unsynchronized check skips the lock once the instance
        // exists, and the second check inside the lock stops two threads from each building one.
        if (instance == null) {
            synchronized (ChatManager.class) {
                if (instance == null) {
                    instance = new ChatManager();
                }
            }
        }
        return instance;
    }

    public Set<String> getMsgKeys() {
        return msgKeys;
    }

    /**
     * No normalization happens here. A null stored through this setter is what
     * `getCurrentConversationUserId` returns, while `getCurrentChatId` turns it into "".
     */
    public void setCurrentConversationUserId(String userId) {
        this.currentConversationUserId = userId;
    }

    /**
     * start to chat with the object which is identified by userId.
     * 
     * @param userId the id of Conversation
     * @param activity the Activity to process the message
     */
    public void startChat(String userId, Activity activity) {
        // Looks the conversation up, loading it if needed. A null result is only logged, so
        // nothing opens for an unknown user id.
        Conversation con = ConversationManager.getInstance()
                .getConversationOrLoad(userId);
        if (con != null) {
            ChatUtil.startChat(con, activity);
        } else {
            TZLog.e(logTag, "startChat userId = " + userId);
        }
    }

    /**
     * The analytics event is logged before the lookup, so it is counted even when no conversation
     * is found and no screen opens.
     */
    public void startTalkChat(String userId, Activity activity) {
        AnalyticsLogger.getInstance().logEventFull("Talk", "enter_chat", null, 0L);
        Conversation con = ConversationManager.getInstance()
                .getConversationOrLoad(userId);
        if (con != null) {
            Intent chatIntent = new Intent(activity, MessageChatActivity.class);
            // The "extra_is_talk" flag marks the chat screen as opened for talk mode;
            // `ChatUtil.launchChatActivity` receives the conversation id separately.
            chatIntent.putExtra("extra_is_talk", true);
            ChatUtil.launchChatActivity(activity, chatIntent, con.getConversationId());
        } else {
            TZLog.e(logTag, "startChat can not find cnoversation from userId = " + userId);
        }
    }

    public void startGroupTalkChat(String groupId, Activity activity) {
        if (groupId == null || activity == null) {
            TZLog.e(logTag, "startGroupChatFormTalk...groupId == null || activity == null");
            return;
        }
        AnalyticsLogger.getInstance().logEventFull("Talk", "enter_chat", null, 0L);
        // The result of `getGroupConversation` is used directly on the next lines, without the
        // null check that `startTalkChat` makes.
        Conversation con = ConversationManager.getInstance().getGroupConversation(groupId);
        Intent chatIntent = new Intent(activity, MessageChatActivity.class);
        chatIntent.putExtra("extra_is_talk", true);
        ChatUtil.launchChatActivity(activity, chatIntent, con.getConversationId());
    }

    public void startChatForCall(String userId, Activity activity) {
        if (userId == null || activity == null) {
            TZLog.e(logTag,
                    "StartChatWithUserForCall...userId == null || activity == null");
            return;
        }
        // `Long.valueOf` throws `NumberFormatException` for an id that is not numeric. When no
        // contact matches, the method does nothing.
        DTContact contact = ContactUtil.findContact(Long.valueOf(userId));
        if (contact != null) {
            // The contact's group flag picks the path: a single contact goes through
            // `changeViewToChat`, a group through `changeViewToGroupChat` with its `GroupModel`.
            if (!contact.isGroup()) {
                changeViewToChat(userId, activity);
            } else {
                GroupModel groupModel = ContactUtil.getGroupModel(Long
                        .valueOf(userId));
                changeViewToGroupChat(userId, groupModel, activity);
            }
        }
    }

    /** begin chat for facebook message contact */
    public void changeViewToChatForFacebook(String facebookId, String contactName,
            Context context) {
        // `facebookId` is used as a number for the conversation lookup, and `contactName` goes
        // along with it. The chat starts from a plain `Context` rather than an `Activity`.
        if (facebookId == null || context == null) {
            TZLog.e(logTag,
                    "chanageViewToChatForFacebook...facebookId == null || activity == null");
            return;
        }

        Conversation con = ConversationManager
                .getInstance()
                .getConversationByNumber(facebookId,
                        contactName);

        ChatUtil.startChatFromContext(con, context);

    }

    /** begin chat for a contact */
    public void changeViewToChat(String userId, Activity activity) {

        // Only null arguments stop this method. A null conversation from the lookup is logged and
        // still passed to `ChatUtil.startChat`.
        if (userId == null || activity == null) {
            TZLog.e(logTag, "chanageViewToChat...userId == null || activity == null");
            return;
        }

        // When no activity is in the foreground, this starts the main activity and finishes the
        // caller. The chat is then still started below from that finishing activity.
        redirectToLoginAndFinish(activity);

        Conversation con = ConversationManager
                .getInstance()
                .getConversationOrLoad(userId);
        TZLog.i(logTag, "con == null?" + (con == null));
        ChatUtil.startChat(con, activity);

    }

    public void startSmsChat(Activity activity, String galdeRiaNumber, String targetPhoneNumber) {
        TZLog.i(logTag, "start sms chat galdeRiaNumber = " + galdeRiaNumber + " targetPhoneNumber = " + targetPhoneNumber);
        // The number is normalized in two passes, Mexico-specific parsing and then removal of
        // leading zeros and non-digit characters, so the SMS conversation is found by the cleaned
        // number.
        targetPhoneNumber = PhoneNumberParser.parseMexicoPhoneNumber(targetPhoneNumber);
        targetPhoneNumber = DtUtil.removePrefixZeroAndNonDigialCharacterOfPhoneNumber(targetPhoneNumber);
        TZLog.d(logTag, "after process start sms chat galdeRiaNumber = " + galdeRiaNumber + " targetPhoneNumber = " + targetPhoneNumber);
        Conversation con = ConversationManager.getInstance().getSmsConversation(galdeRiaNumber, targetPhoneNumber);
        ChatUtil.startChat(con, activity);
    }

    public void startSmsChatForGroupItem(Activity activity, String galdeRiaNumber, String targetPhoneNumber, String groupConId) {
        // Same normalization as `startSmsChat`, but the chat opens through
        // `ChatUtil.startGroupChat` with `groupConId` as extra context.
        TZLog.i(logTag, "start sms chat galdeRiaNumber = " + galdeRiaNumber + " targetPhoneNumber = " + targetPhoneNumber + ", groupConId = " + groupConId);
        targetPhoneNumber = PhoneNumberParser.parseMexicoPhoneNumber(targetPhoneNumber);
        targetPhoneNumber = DtUtil.removePrefixZeroAndNonDigialCharacterOfPhoneNumber(targetPhoneNumber);
        TZLog.d(logTag, "after process start sms chat galdeRiaNumber = " + galdeRiaNumber + " targetPhoneNumber = " + targetPhoneNumber);
        Conversation con = ConversationManager.getInstance().getSmsConversation(galdeRiaNumber, targetPhoneNumber);
        ChatUtil.startGroupChat(con, activity, groupConId);
    }

    public void startSmsChatWithFlag(Activity activity, String galdeRiaNumber, String targetPhoneNumber, boolean fromBuddiesList) {
        // Same normalization as `startSmsChat`; the chat opens through `startChatNoInputCc` and
        // passes `fromBuddiesList` on.
        TZLog.i(logTag, "start sms chat galdeRiaNumber = " + galdeRiaNumber + " targetPhoneNumber = " + targetPhoneNumber);
        targetPhoneNumber = PhoneNumberParser.parseMexicoPhoneNumber(targetPhoneNumber);
        targetPhoneNumber = DtUtil.removePrefixZeroAndNonDigialCharacterOfPhoneNumber(targetPhoneNumber);
        TZLog.d(logTag, "after process start sms chat galdeRiaNumber = " + galdeRiaNumber + " targetPhoneNumber = " + targetPhoneNumber);
        Conversation con = ConversationManager.getInstance().getSmsConversation(galdeRiaNumber, targetPhoneNumber);
        ChatUtil.startChatNoInputCc(con, activity, fromBuddiesList);
    }

    public void startSmsGroupChat(Activity activity, String galdeRiaNumber, ArrayList<String> targetPhoneNumber) {
        // Group numbers get only the Mexico-specific parse. Unlike the single-number methods,
        // leading zeros and non-digit characters are kept. Both logged sizes are equal, since
        // every number is added once.
        TZLog.i(logTag, "start sms chat startSMSGroupChat = " + galdeRiaNumber + " targetPhoneNumbers size = " + targetPhoneNumber.size());

        ArrayList<String> tempTargetList = new ArrayList<String>();
        for (String number : targetPhoneNumber) {
            number = PhoneNumberParser.parseMexicoPhoneNumber(number);
            tempTargetList.add(number);
        }
        TZLog.i(logTag, "start sms chat startSMSGroupChat = " + galdeRiaNumber + " tempTargetList size = " + tempTargetList.size());
        Conversation con = ConversationManager.getInstance().getSmsGroupConversation(galdeRiaNumber, tempTargetList);
        // `DebugLogger.logObject` receives the conversation with a note that it should not be
        // null. The conversation is passed to `ChatUtil.startChat` either way.
        DebugLogger.logObject("con should not be null", con);
        ChatUtil.startChat(con, activity);
    }

    public void startSmsGroupChatWithFlag(Activity activity, String galdeRiaNumber, ArrayList<String> targetPhoneNumber, boolean fromBuddiesList) {
        // Same conversion as `startSmsGroupChat`; only the final `startChatNoInputCc` call with
        // `fromBuddiesList` differs.
        TZLog.i(logTag, "start sms chat startSMSGroupChat = " + galdeRiaNumber + " targetPhoneNumbers size = " + targetPhoneNumber.size());

        ArrayList<String> tempTargetList = new ArrayList<String>();
        for (String number : targetPhoneNumber) {
            number = PhoneNumberParser.parseMexicoPhoneNumber(number);
            tempTargetList.add(number);
        }
        TZLog.i(logTag, "start sms chat startSMSGroupChat = " + galdeRiaNumber + " tempTargetList size = " + tempTargetList.size());
        Conversation con = ConversationManager.getInstance().getSmsGroupConversation(galdeRiaNumber, tempTargetList);
        DebugLogger.logObject("con should not be null", con);
        ChatUtil.startChatNoInputCc(con, activity, fromBuddiesList);
    }

    /** begin chatting for a group contact */
    public void changeViewToGroupChat(String userId, GroupModel groupModel,
            Activity activity) {
        // Group counterpart of `changeViewToChat`. Here a null conversation from
        // `getGroupConversationFromModel` is only logged, and no chat starts.
        if (userId == null || activity == null) {
            TZLog.e(logTag,
                    "chanageViewToChatForGroup...userId == null || activity == null");
            return;
        }

        // Runs before the lookup, so a cold start finishes the caller, yet the chat can still be
        // started from it below.
        redirectToLoginAndFinish(activity);

        Conversation con = ConversationManager.getInstance()
                .getGroupConversationFromModel(userId, groupModel);
        TZLog.i(logTag, "(group)con==null?" + (con == null));
        if (con != null) {
            ChatUtil.startChat(con, activity);
        }
    }

    public void changeViewToGroupChatWithFlag(String userId, GroupModel groupModel,
            Activity activity, boolean fromBuddiesList) {
        // Same flow as `changeViewToGroupChat`, opening through `startChatNoInputCc` with
        // `fromBuddiesList`.
        if (userId == null || activity == null) {
            TZLog.e(logTag,
                    "chanageViewToChatForGroup...userId == null || activity == null");
            return;
        }

        redirectToLoginAndFinish(activity);

        Conversation con = ConversationManager.getInstance()
                .getGroupConversationFromModel(userId, groupModel);
        TZLog.i(logTag, "(group)con==null?" + (con == null));
        if (con != null) {
            ChatUtil.startChatNoInputCc(con, activity, fromBuddiesList);
        }
    }

    public void goChatForPush(String conId, Activity activity, boolean isGroup,
            String msgId,String senderId,int conversationType) {
        String.format("GoChatForPush convId(%s) isGroup(%b) msgId(%s) senderId(%s)", conId, isGroup, msgId, senderId);
        if (conId == null || activity == null) {
            TZLog.e(logTag, "GoChatForPush...conid == null || activity == null");
            return;
        }

        // Conversation type 3 is never loaded on demand here. If it is not already in memory, an
        // analytics event is logged and nothing opens.
        if (conversationType == 3
                && ConversationManager.getInstance().getConversationById(conId) == null) {
            AnalyticsLogger.getInstance().logBooleanEvent("GoChatForPush can't find the conversation in memory conId = " + conId, false);
            return;
        }

        // A group push is resolved with `getGroupConversation`; any other push is looked up or
        // loaded by `conId` as a user id.
        Conversation con = null;
        if (isGroup) {
            con = ConversationManager.getInstance().getGroupConversation(conId);
        } else {
            con = ConversationManager.getInstance().getConversationOrLoad(conId);
        }
        if (con == null) {
            TZLog.e(logTag, "GoChatForPush can not find conversation conId = " + conId);
            return;
        }

        // Set before the screen launches, so call and read events that arrive meanwhile already
        // count this conversation as the current one.
        ChatManager.getInstance().setCurrentConversationUserId(con.getUserId());
        // With an activity in the foreground, the chat opens directly. Otherwise the main activity
        // starts with "message"="pushToChat" plus the message and sender ids, so the chat can be
        // reached from there.
        if (DTApplication.getInstance().getCurrentActivity() != null) {
            Intent chatIntent = new Intent(activity, MessageChatActivity.class);
            chatIntent.putExtra("msgId", msgId);
            chatIntent.putExtra("sndId", senderId);
            chatIntent.addFlags(Intent.FLAG_ACTIVITY_NO_USER_ACTION);
            activity.startActivity(chatIntent);
        } else {
            Intent mainIntent = new Intent(activity, AppConstants.mainActivityClass);
            mainIntent.addFlags(Intent.FLAG_ACTIVITY_NO_USER_ACTION);
            mainIntent.putExtra("message", "pushToChat");
            mainIntent.putExtra("msgId", msgId);
            mainIntent.putExtra("sndId", senderId);
            activity.startActivity(mainIntent);
        }
    }

    public void changeViewToChatItem(String userId, Activity activity, String path) {
        if (userId == null || activity == null) {
            TZLog.e(logTag, "chanageViewToChatForGroupItemName...userId == null || activity == null");
            return;
        }
        // May start the main activity and finish this one; the group chat below is started from
        // the same activity either way.
        openChatWithRedirect(userId, activity);
        Conversation con = ConversationManager.getInstance().getConversationOrLoad(userId);
        ChatUtil.startGroupChat(con, activity, path);
    }

    public void openChatWithRedirect(String userId, Activity activity) {
        // Differs from `redirectToLoginAndFinish` in two ways: the intent carries
        // `FLAG_ACTIVITY_NO_USER_ACTION`, and a null activity is not checked first.
        if (DTApplication.getInstance().getCurrentActivity() == null) {
            Intent intent = new Intent(activity, AppConstants.mainActivityClass);
            intent.addFlags(Intent.FLAG_ACTIVITY_NO_USER_ACTION);
            activity.startActivity(intent);
            activity.finish();
        }
    }

    /**
     * if the app is not running, start the main activity and finish the
     * caller activity.
     * @param activity
     */
    public void redirectToLoginAndFinish(Activity activity) {
        if (activity == null) {
            return;
        }

        // `getCurrentActivity()` returning null is the test for "app not running". Then the main
        // activity starts and the caller finishes.
        if (DTApplication.getInstance().getCurrentActivity() == null) {
            Intent intent = new Intent(activity, AppConstants.mainActivityClass);
            activity.startActivity(intent);
            activity.finish();
        }
    }

    /**
     * if the app is not running, start the main activity and finish the
     * caller activity.
     * @param activity
     */
    public void redirectToLoginIfNeeded(Activity activity) {
        if (activity == null) {
            return;
        }

        // Same body as `redirectToLoginAndFinish`: null activity ignored, otherwise main activity
        // started and caller finished when no activity is current.
        if (DTApplication.getInstance().getCurrentActivity() == null) {
            Intent intent = new Intent(activity, AppConstants.mainActivityClass);
            activity.startActivity(intent);
            activity.finish();
        }
    }

    public boolean isCurrentChatActivity() {
        // Delegates entirely to `DtUtil.isCurrentActivityChat`.
        if (DtUtil.isCurrentActivityChat()) {
            return true;
        }
        return false;
    }

    public void forwardMessages(Conversation con, String messageKeys) {

        if (con == null) {
            return;
        }

        // `messageKeys` is a colon-separated list of keys into `cachedMessages`. For example,
        // "100#7:100#8" splits into "100#7" and "100#8". A null string throws here, because only
        // `con` is checked.
        String[] keys = messageKeys.split(":");
        int size = keys.length;
        TZLog.i(logTag, "ChatMgr...SendMessageForForward...size =" + size);
        for (int i = 0; i < size; i++) {
            TZLog.i(logTag, "ChatMgr...SendMessageForForward...str[" + i
                    + "] =" + keys[i]);
            DTMessage item = cachedMessages.get(keys[i]);
            // A missing key ends the whole call, not just this item: later keys are skipped and
            // the chat event at the end is not dispatched.
            if (item == null) {
                TZLog.i(logTag,
                        "ChatMgr...SendMessageForForward...item == null");
                return;
            }

            String conUserId = null;
            // For a group conversation of type 3, the content with signature becomes one or more
            // SMS text messages. Each one is sent, and only the first becomes the last message and
            // is shown in the chat.
            if (con.getConversationType() == 3 && con.isGroup()) {
                ArrayList<DtSmsTextMessage> messageList = MessageUtil.createSmsTextMessages(getContentWithSignature(item, con), (GroupConversation) con);
                for (DtSmsTextMessage message : messageList) {
                    sendSmsTextMessage(message);
                }
                con.setLastMessage(messageList.get(0));
                conUserId = con.getUserId();
                // The chat list is touched only when the target conversation is the one on screen;
                // the `Label` event then asks the screen to refresh.
                if (conUserId != null && conUserId.equals(currentConversationUserId)) {
                    addMessageToChat(messageList.get(0), true);
                    org.greenrobot.eventbus.EventBus.getDefault().post(new Label(currentConversationUserId));
                }
            } else {
                // Any other target gets a typed copy. A null copy, for an unsupported type or a
                // failed voice copy, ends the loop the same way a missing key does.
                DTMessage copyMsg = copyMessageToConversation(item, con);
                if (copyMsg == null) {
                    TZLog.i(logTag,
                            "ChatMgr...SendMessageForForward...copyMessage item == null");
                    return;
                }
                con.setLastMessage(copyMsg);
                conUserId = copyMsg.getConversationUserId();
                if (conUserId != null && conUserId.equals(currentConversationUserId)) {
                    addMessageToChat(copyMsg, true);
                    org.greenrobot.eventbus.EventBus.getDefault().post(new Label(currentConversationUserId));
                }
                // Dispatches on the source message's type, while the copy may carry a different
                // type; see `copyMessageToConversation`.
                sendMessageForForward(item.getMsgType(), copyMsg,
                        con.getConversationType());
            }
        }
        // Sent once, after every key has been handled, for the target conversation's user id.
        ChatEventDispatcher.getInstance().notifyChatEvent288(con.getUserId());
    }

    public void forwardToContact(ContactListItemModel model, String messageKeys) {
        // The contact's numeric user id, turned into its decimal string, doubles as the
        // conversation user id.
        long contactUserId = model.getUserId();
        String userId = "" + contactUserId;

        Conversation con = ConversationManager.getInstance().getConversationOrLoad(userId);
        forwardMessages(con, messageKeys);
    }

    public void forwardToGroup(GroupModel model, String messageKeys) {
        long contactUserId = model.getGroupId();
        String userId = "" + contactUserId;

        // The group id, as a decimal string, is used with the model to find or build the group
        // conversation.
        Conversation con = ConversationManager.getInstance().getGroupConversationFromModel(userId, model);
        forwardMessages(con, messageKeys);
    }

    public void sendForwardSms(String senderPhoneNumber, ArrayList<String> targetPhoneNumbers, String messageKeys) {
        if (targetPhoneNumbers == null || targetPhoneNumbers.isEmpty()) {
            return;
        }

        Conversation con = null;
        // Several numbers map to an SMS group conversation and are used unchanged. A single number
        // first has leading zeros and non-digit characters removed.
        if (targetPhoneNumbers.size() > 1) {
            con = ConversationManager.getInstance().getSmsGroupConversation(senderPhoneNumber, targetPhoneNumbers);
        } else {
            String targetPhoneNumber = DtUtil.removePrefixZeroAndNonDigialCharacterOfPhoneNumber(targetPhoneNumbers.get(0));
            TZLog.d(logTag, "sendMessageForForwardSMS after process galdeRiaNumber = " + senderPhoneNumber + " targetPhoneNumber = " + targetPhoneNumber);
            con = ConversationManager.getInstance().getSmsConversation(senderPhoneNumber, targetPhoneNumber);
        }
        forwardMessages(con, messageKeys);
    }

    public void forwardToGroupType(GroupModel model, String messageKeys) {

        // Looked up by group id and group type, without converting either to a string.
        Conversation con = ConversationManager.getInstance().getPstnSmsGroupConversation(model.getGroupId(), model.getGroupType());
        forwardMessages(con, messageKeys);
    }

    public final String getContentWithSignature(DTMessage message, Conversation con) {

        // The signature of the message's own conversation is removed first. `String.replace`
        // removes every occurrence of the formatted signature text, not only the last one.
        Conversation conversation = ConversationManager.getInstance().getConversationById(message.getConversationId());
        String content = message.getContent();

        // Example: content "Hi" plus the source signature text S1 becomes "Hi". If the target
        // conversation has its signature flag set, the result is "Hi" followed by S2, its own
        // formatted signature.
        if (conversation != null && conversation.isSignatureFlag()) {
            String signature = conversation.getSignature();
            content = content.replace(DTApplication.getInstance().getString(StringIds.signature, signature), "");
        }
        if (con.isSignatureFlag()) {
            String signature = con.getSignature();
            content += DTApplication.getInstance().getString(StringIds.signature, signature);
        }
        return content;
    }

    public void putCachedMessage(DTMessage item) {
        // Stored under `messageKey`, the same "senderId#msgId" form that `forwardMessages` expects
        // in its colon-separated list.
        cachedMessages.put(messageKey(item), item);
    }

    /**
     * remove one message from the current chat.
     * 
     * @param message the DTMessage need to be removed from view.
     * @param refresh true to also move the chat offset
     */
    public boolean removeMessageFromChat(DTMessage message, boolean refresh) {
        // Only messages of the current conversation are removed. A null conversation user id is
        // reported to `DebugLogger` and then returns false.
        DebugLogger.logObject("conversaiton user id should not be null", message.getConversationUserId());
        if (message.getConversationUserId() == null) {
            return false;
        }
        if (!message.getConversationUserId().equals(currentConversationUserId)) {
            TZLog.d(logTag, "removeMessageToChat msg is not belong to current conversation");
            return false;
        }
        // The position is found by sender and message id, so a different object with the same key
        // is still found. The map entry is removed by the same key.
        int position = findMessageIndex(
                message.getSenderId(), message.getMsgId());
        TZLog.d(logTag, "removeMessageToChat, position:" + position);
        if (position >= 0) {
            messageByKey.remove(messageKey(message));
            messages.remove(position);
            // `refresh` undoes the `ChatUtil.increaseOffset(1)` that `addMessageToChat` makes when
            // `needSave` is true, keeping the offset in step with the list.
            if (refresh) {
                ChatUtil.decreaseOffset(1);
            }
            return true;
        }
        return false;
    }

    public DTMessage copyMessageToConversation(DTMessage sourceMessage, Conversation conversation) {
        if (sourceMessage == null) {
            return null;
        }
        // One timestamp is shared by every branch, so a copy's time is the moment of copying, not
        // the source's time.
        Date date = new Date(System.currentTimeMillis());
        int type = sourceMessage.getMsgType();
        DTMessage copyMessage = null;

        switch (type) {
            case 1:
                // Text picks its target form by conversation type: an SMS text for types that
                // `ResultCodes.isTypeFiveToSeven` accepts, the first of the split SMS messages for
                // type 3, and otherwise a plain text message built with the group flag and
                // conversation id.
                if (ResultCodes.isTypeFiveToSeven(conversation.getConversationType())) {
                    copyMessage = MessageUtil.createSmsTextMessageFromConversation(getContentWithSignature(sourceMessage, conversation), (ConversationWithMembers) conversation);
                } else if (conversation.getConversationType() == 3) {
                    ArrayList<DtSmsTextMessage> messageList = MessageUtil.createSmsTextMessages(getContentWithSignature(sourceMessage, conversation), (GroupConversation) conversation);
                    copyMessage = messageList.get(0);
                } else {
                    copyMessage = MessageUtil.createTextMessage(getContentWithSignature(sourceMessage, conversation), conversation.isGroup(), conversation.getConversationId());
                }
                break;
            case 2:
            case 17:
            case 91:
                copyMessage = MessageUtil.copyImageMessage(sourceMessage, conversation, date);
                break;
            case 3:
            case 18:
            case 93:
                copyMessage = MessageUtil.copyVideoMessage(sourceMessage, conversation, date);
                break;
            case 5:
            case 94:
                // Contact messages are copied from the target user id only. The fields below are
                // then set so the copy is an unread outgoing message of the source type in the
                // target conversation.
                copyMessage = MessageUtil.copyContactMessage(sourceMessage, conversation.getUserId(), date);
                copyMessage.setContent(sourceMessage.getContent());
                copyMessage.setMsgState(4);
                copyMessage.setMsgType(sourceMessage.getMsgType());
                copyMessage.setMsgTimestamp(date.getTime());
                copyMessage.setConversationId(conversation.getConversationId());
                // Conversation user id is set to the conversation id, not to
                // `conversation.getUserId()`, matching the voice branch below.
                copyMessage.setConversationUserId(conversation.getConversationId());
                copyMessage.setGroupChat(conversation.isGroup());
                copyMessage.setIsRead(0);
                copyMessage.setSenderId(AppInfo.getInstance().getUserNumber());
                // Each copy gets a fresh id from `TpClient.allocMessageId`, so its key ("own
                // number#new id") differs from the source's.
                copyMessage.setMsgId(String.valueOf(TpClient.getInstance().allocMessageId()));
                break;
            case 6:
            case 19:
            case 92:
                copyMessage = MessageUtil.copyLocationMessage(sourceMessage, conversation, date);
                break;
            case 9:
                copyMessage = MessageUtil.copyVoiceMessage(sourceMessage, conversation.getUserId(), date);
                // The voice copy can come back null. Returning null here makes `forwardMessages`
                // stop.
                if (copyMessage == null) {
                    return null;
                }
                copyMessage.setMsgState(4);
                copyMessage.setMsgType(sourceMessage.getMsgType());
                copyMessage.setMsgTimestamp(date.getTime());
                copyMessage.setConversationId(conversation.getConversationId());
                copyMessage.setConversationUserId(conversation.getConversationId());
                copyMessage.setGroupChat(conversation.isGroup());
                copyMessage.setIsRead(0);
                copyMessage.setSenderId(AppInfo.getInstance().getUserNumber());
                copyMessage.setMsgId(String.valueOf(TpClient.getInstance().allocMessageId()));
                break;
            case 336:
                copyMessage = MessageUtil.copyMmsMessage(sourceMessage, conversation, date);
                break;
            // Any other type gives a null result, which `forwardMessages` treats as a failed copy.
            default:
                break;

        }
        if (copyMessage != null) {
            TZLog.i(logTag, "ChatMgr...CopyMessage...conId=" + copyMessage.getConversationId());
        }
        return copyMessage;
    }

    /**
     * find an message from all messages in the list, and return the position
     * of it.
     * 
     * @param senderId ,the senderId of the message
     * @param id ,the message id
     * @return position, if msgId is equal to the message id of messages[i]
     *         and the senderId is also equals.
     */
    public int findMessageIndex(String senderId, String id) {
        // Linear scan over `messages` in list order; the first match wins. A null `senderId` or
        // `id` never matches, so the result is -1.
        int size = messages.size();
        for (int i = 0; i < size; i++) {
            if (senderId != null
                && id != null
                && senderId.equals(messages.get(i).getSenderId())
                && id.equals(messages.get(i).getMsgId())) {
                    return i;
            }
        }
        return -1;
    }

    /**
     * find an message from all messages in the list, and return the position
     * of it.
     * 
     * @param id ,the database id of the message
     * @return position, if id is equal to the database id of messages[i],
     *         otherwise -1.
     */

    public int findMessageIndexById(String id) {
        int size = messages.size();
        for (int i = 0; i < size; i++) {
            // Compares against the decimal string of `getMsgSqlId()`. For example, "42" matches a
            // message whose SQL id is 42. A null id returns -1.
            if (id != null && id.equals(String.valueOf(messages.get(i).getMsgSqlId()))) {
                return i;
            }
        }
        return -1;
    }

    /**
     * adds a message to the current chat in memory. if the chat holds
     * messages of another conversation they are cleared first.
     * 
     * @param message
     * @param needSave, if true the chat offset is increased
     */
    public void addMessageToChat(DTMessage message, boolean needSave) {
        // Only the first message is compared: if its conversation user id differs from the new
        // message's, the whole list and index are cleared, so the list never mixes two
        // conversations.
        if (messages == null) {
            return;
        }
        if (messages != null && messages.size() > 0) {
            DTMessage frontMsg = messages.get(0);
            if (frontMsg != null && frontMsg.getConversationUserId() != null) {
                if (!frontMsg.getConversationUserId().equals(message.getConversationUserId())) {
                    clearMessages();
                }
            }
        }
        // A SQL id of 0 is replaced by the last message's id plus one. For example, a last id of
        // 41 gives 42. On an empty list, the id stays 0.
        if (message.getMsgSqlId() == 0) {
            DTMessage lastMessage = getInstance().getLastMessage();
            if (lastMessage != null) {
                message.setMsgSqlId(lastMessage.getMsgSqlId() + 1);
            }
        }
        messages.add(message);
        // Added to the index under the same key that removal uses, so later key lookups find this
        // object.
        messageByKey.put(messageKey(message), message);

        if (needSave) {
            ChatUtil.increaseOffset(1);
        }
    }

    public void addFriendByMessage(DTMessage message) {

        // The conversation user id must parse as a long, or `NumberFormatException` propagates to
        // the caller. Only conversation type 0 goes any further.
        long contactUserId = Long.valueOf(message.getConversationUserId());
        if (message.getConversationType() == 0) {
            // For a group chat, the group owner, when its id parses, takes the place of the
            // conversation id as the user to check. A failed parse keeps the conversation id and
            // only logs.
            if (message.isGroupChat()) {
                Conversation con = ConversationManager.getInstance().getConversationById(String.valueOf(contactUserId));
                if (con != null && (con.getGroupOwnerId() != null && !con.getGroupOwnerId().isEmpty())) {
                    try {
                        contactUserId = Long.valueOf(con.getGroupOwnerId());
                    } catch (NumberFormatException e) {
                        e.printStackTrace();
                        TZLog.i(logTag, "addNewAppFriendByMessage format conversation group owner id to long exception. id = " + con.getGroupOwnerId());
                    }
                }
            }
            // Only users found in the follow list have their profile downloaded. The lookup id is
            // fetched, logged when positive, and passed to the download whatever its value.
            if (FollowListManager.getInstance().findFollower(contactUserId) != null) {
                long psId = InviteFriendUtil.getContactElraniaId(contactUserId);
                if (psId > 0) {
                    TZLog.d(logTag, "addNewAppFriendByMessage: unknown user in FollowList " + contactUserId);
                }
                UserProfileManager.downloadUserProfile(contactUserId, psId);
            } else {
                TZLog.d(logTag, "addNewAppFriendByMessage: user not in FollowList " + contactUserId);
            }
        }
    }

    /**
     * change the type of a message in the current chat
     * 
     * @param senderId the senderid of message
     * @param id the msgId of the message
     * @param type the new type
     */
    public void changeMessageType(String senderId, String id, int type) {
        // `position` comes from a scan, while `message` comes from the key index. Both use sender
        // and id, so they point at the same entry while the two structures are in step.
        int position = findMessageIndex(senderId, id);
        DTMessage message = getMessageBySenderAndId(senderId, id);
        if (message == null) {
            return;
        }
        // A received, still unread message is counted out of the unread total before its type
        // changes. Type 592 also lowers the conversation's voicemail count.
        if (!message.isSentMsg(AppInfo.getInstance().getUserNumber(), AppInfo.getInstance()
                .getAccessTokenValue())
            && message.getIsRead() == 0) {
            UnreadManager.getInstance().deleteUnreadMsgNum(message.getConversationId(), 1);
            if (message.getMsgType() == 592) {
                UnreadManager.getInstance().deleteVoiceNum(
                        message.getConversationId(), 1);

            }
        }
        message.setMsgType(type);
        messages.set(position, message);
        messageByKey.put(messageKey(message), message);

        // The changed type is persisted through `updateMessageReadAndState`.
        DatabaseHelper.getInstance().updateMessageReadAndState(message);
    }

    public DTMessage getMessageByKey(String key) {
        return messageByKey.get(key);
    }

    public DTMessage getMessageBySenderAndId(String senderId, String id) {
        // Builds the key the same way `messageKey` does. Unlike `makeKey`, a null part becomes the
        // text "null" rather than giving "".
        String key = senderId + "#" + id;
        return messageByKey.get(key);
    }

    public DtSmsVoicemailMessage findVoicemailMessage(long recordingId) {
        // Only type 592 messages are cast to `DtSmsVoicemailMessage`; the first one with the given
        // recording id is returned.
        for (DTMessage message : messages) {
            if (message.getMsgType() == 592) {
                DtSmsVoicemailMessage voicemailMessage = (DtSmsVoicemailMessage) message;
                if (voicemailMessage.getRecordingId() == recordingId) {
                    return voicemailMessage;
                }
            }
        }
        return null;
    }

    /**
     * save the message to database
     * 
     * @param message
     */
    public void saveMessageToDb(DTMessage message) {
        // Every message is saved. Call bubbles (263) skip the conversation timestamp update, so
        // call-state changes do not move their conversation by time.
        DatabaseHelper.getInstance().saveMessage(message);
        if (message.getMsgType() != 263) {
            DatabaseHelper.getInstance().updateConversationTimestampAsync(message);
        }
    }

    /**
     * saves the conversation's send-facebook flag to database
     * 
     * @param conversation
     */
    public void markConversationRead(Conversation conversation) {
        // Despite the name, this writes only the conversation's send-Facebook flag, keyed by its
        // conversation id.
        DatabaseHelper.getInstance().updateConversationFacebookFlag(conversation.getSendFacebookMsg(),
                conversation.getConversationId());
    }

    /**
     * marks a received message as read if its conversation is loaded.
     * 
     * @param message , the received message
     */
    public void sendMessageIfConversationExists(DTMessage message) {
        // The message is marked read only when its conversation is already loaded in
        // `ConversationManager`; otherwise the case is just logged.
        Conversation con = ConversationManager.getInstance()
                .getConversationById(message.getConversationId());
        if (con != null) {
            markMessageRead(message);
        } else {
            String err = String.format("Conversation object not exist %s",
                    message.getConversationId());
            TZLog.e(logTag, err);
        }
    }

    public void markMessageRead(DTMessage message) {
        // Acts only on received messages that are unread or whose read notify has not been sent.
        // The second case also lowers the unread count, even though the message was already read.
        boolean isSentMsg = message.isSentMsg(AppInfo.getInstance().getUserNumber(), AppInfo
                .getInstance().getAccessTokenValue());
        if (!isSentMsg
                && (message.getIsRead() == 0 || !message
                        .isReadNotifySent())) {
            message.setIsRead(1);
            NotificationSoundController.setAtUserFlag(message.getConversationId(), true);
            // The chat may hold a different object with the same key; that copy is updated too, so
            // the screen shows it as read.
            DTMessage item = messageByKey.get(messageKey(message));
            if (item != null && item.getIsRead() == 0) {
                item.setIsRead(1);
                NotificationSoundController.setAtUserFlag(item.getConversationId(), true);
            }
            // update notification if need.
            ToolsForNotification.cancelNotificationMessage(message);
            DatabaseHelper.getInstance().updateMessageRead(
                    message.getSenderId(), message.getMsgId(), 0);

            // decrease ui unread num
            UnreadManager.getInstance().deleteUnreadMsgNum(message.getConversationId(), 1);

            // notify that the unread count changed
            DTApplication.getInstance().sendBroadcast(new Intent(BroadcastActions.ACTION_UNREAD_COUNT_CHANGED));

            // Voicemail (592) sends no read notify to the peer and lowers the voicemail count
            // instead. Every other type notifies the peer through `sendReadNotifyForChat`.
            if (message.getMsgType() != 592) {
                // send read notify message to peer
                sendReadNotifyForChat(message);
            } else {
                // decrease unread voicemail num
                UnreadManager.getInstance().deleteVoiceNum(
                        message.getConversationId(), 1);
            }
        }
    }

    public void updateMessageReadState(long readTime, String conversationUserId, String msgId, String senderId) {
        TZLog.d(logTag, "updateMessagesToReadState curConId " + currentConversationUserId + " msg conversationUserId = " + conversationUserId);
        // Handles a peer's read receipt. It does nothing on an empty list or for another
        // conversation; `conversationUserId` must not be null once the list has entries.
        if (messages != null && messages.size() != 0) {
            if (!conversationUserId.equals(currentConversationUserId)) {
                return;
            }
            for (DTMessage message : messages) {
                // Only the first message with this id and sender is updated. Its read time is set
                // and a `MessageReadEvent` is posted for the screen.
                if (message.getMsgId().equals(msgId) && message.getSenderId().equals(senderId)) {
                    TZLog.d(logTag, "updateMessagesToReadState found the msg  msgId = " + msgId + " type = "
                            + message.getMsgType() + " content " + message.getContent());
                    message.setIsRead(BOOL.TRUE);
                    message.setMsgReadTime(readTime);
                    MessageReadEvent event = new MessageReadEvent();
                    event.setMessage(message);
                    org.greenrobot.eventbus.EventBus.getDefault().post(event);
                    return;
                }
            }
        }
    }

    /** send read notify message when mark unread messages read */
    public void sendReadNotifyForUnreadClicked(Conversation conversation,
            ArrayList<DTMessage> messages) {
        // Only text messages (type 1) in the given list are considered. Each received one that is
        // unread, or still lacks a read notify, is marked read, grouped by sender and updated in
        // the database.
        if (conversation == null) {
            return;
        }

        int readCount = 0;
        String strRead = "";
        int size = messages.size();
        if (size == 0) {
            TZLog.e(logTag, "sendReadNotifyForUnreadClicked message size is 0");
            return;
        }
        Map<String, ArrayList<MsgReadNotifyInfo>> sendersMap = new HashMap<String, ArrayList<MsgReadNotifyInfo>>();
        ArrayList<MsgReadNotifyInfo> readList = new ArrayList<MsgReadNotifyInfo>();
        for (int i = 0; i < size; i++) {
            DTMessage msg = messages.get(i);
            int type = msg.getMsgType();
            final String strType = "sendReadNotifyForUnreadClicked conversation message type = ";
            TZLog.d(logTag, strType + type);
            if (type == 1) {
                String strTemp = "sendReadNotifyForUnreadClicked msg.isSentMsg() = ";
                String strTemp2 = ", msg.getIsRead() = ";
                String strTemp3 = ", msg.isReadNotifySent() = ";
                String strTemp4 = " messageId = ";
                TZLog.d(logTag,
                        strTemp
                                + msg.isSentMsg(
                                        AppInfo.getInstance()
                                                .getUserNumber(),
                                        AppInfo.getInstance()
                                                .getAccessTokenValue())
                                + strTemp2 + msg.getIsRead() + strTemp3
                                + msg.isReadNotifySent() + strTemp4
                                + msg.getMsgId());
                if (!msg.isSentMsg(
                        AppInfo.getInstance()
                                .getUserNumber(),
                        AppInfo.getInstance()
                                .getAccessTokenValue())
                        && (msg.getIsRead() == 0 || !msg
                                .isReadNotifySent())) {
                    msg.setIsRead(1);
                    readCount++;
                    MsgReadNotifyInfo info = new MsgReadNotifyInfo();
                    // `strRead` collects every marked id across all senders. For example, ids 7
                    // and 9 give ":7:9".
                    strRead += ":" + msg.getMsgId();
                    info.setMsgId(msg.getMsgId());
                    info.setSenderId(msg.getSenderId());
                    readList.add(info);
                    ArrayList<MsgReadNotifyInfo> list = sendersMap.get(msg
                            .getSenderId());
                    if (list != null) {
                        TZLog.d(logTag,
                                "list not null msgSenderId:" + msg.getSenderId()
                                        + " size:" + list.size());
                        list.add(info);
                        sendersMap.put(msg.getSenderId(), list);
                    } else {
                        list = new ArrayList<MsgReadNotifyInfo>();
                        list.add(info);
                        sendersMap.put(msg.getSenderId(), list);
                        TZLog.d(logTag, "list is null msgSenderId:"
                                + msg.getSenderId() + " size:" + list.size());
                    }

                    DatabaseHelper.getInstance().updateMessageRead(msg.getSenderId(), msg.getMsgId(), 0);
                }
            }
        }
        TZLog.d(logTag, "sendReadNotifyForUnreadClicked strRead = " + strRead);

        "".equals(strRead);

        // One notify is sent per sender with that sender's info list. `temp` only decides whether
        // to send: its text is replaced by `strRead` minus the leading colon ("7:9" in the
        // example), so every sender's notify carries all ids.
        if (sendersMap.size() > 0) {
            Iterator<HashMap.Entry<String, ArrayList<MsgReadNotifyInfo>>> iter = sendersMap
                    .entrySet().iterator();
            while (iter.hasNext()) {
                HashMap.Entry<String, ArrayList<MsgReadNotifyInfo>> entry = iter.next();
                ArrayList<MsgReadNotifyInfo> list = entry.getValue();
                if (list == null) {
                    continue;
                }
                Iterator<MsgReadNotifyInfo> i = list.iterator();
                String temp = "";
                while (i.hasNext()) {
                    MsgReadNotifyInfo info = i.next();
                    temp += ":" + info.getMsgId();
                }
                if (!"".equals(temp)) {
                    temp = strRead.substring(1);
                    final String strLog = " sendReadNotifyForUnreadClicked temp:";
                    final String strSend = " senderId:";
                    final String strConversation = " conversationType:";
                    TZLog.i(logTag, strLog + temp + strSend
                            + entry.getKey() + strConversation
                            + conversation.getConversationType());
                    sendReadNotify(temp, list, conversation,
                            conversation.isGroup());
                }
            }
        }

        // The unread total drops by the number of messages marked here. Unlike
        // `sendReadNotifyForConversation`, no unread-changed broadcast follows.
        if (readCount > 0) {
            TZLog.d(logTag,
                    "sendReadNotifyForUnreadClicked set read message num = "
                            + readCount);
            UnreadManager.getInstance().deleteUnreadMsgNum(conversation.getConversationId(), readCount);
        }
    }

    public final String resolveCallUserIdForChat(DTCall call) {
        // For PSTN calls, including those switched to free calls, the calling phone number stands
        // in for the user id. This is the form that `isCurrentChatConversation` matches against a
        // single SMS conversation.
        String userId = call.getUserId();
        if (call.isPstnCall() || call.isPstnChangeToFreeCall()) {
            userId = call.getCallingPhoneNumber();
        }

        TZLog.d(logTag, "call user id: " + userId);
        return userId;
    }

    /**
     * user id of the conversation a call bubble belongs to; for a PSTN call
     * to the number of the current single SMS conversation it is that
     * conversation's id.
     */
    public static String resolveConversationUserId(DTCall call) {
        // Non-PSTN calls keep the call's user id. PSTN calls are moved to the current
        // conversation's id only when it is a single (non-group) type 3 conversation whose first
        // target number equals the calling number.
        String userId = call.getUserId();
        if (call.isPstnCall() || call.isPstnChangeToFreeCall()) {
            Conversation currentConversation = getInstance().getCurrentConversation();
            if (currentConversation != null
                    && currentConversation.getConversationType() == 3
                    && !currentConversation.isGroup()) {
                GroupConversation con = (GroupConversation) currentConversation;
                // Example: the current single SMS conversation targets "5551234" and the call
                // comes from "5551234", so the bubble's conversation user id becomes that
                // conversation's id. Any other number leaves the call's user id.
                if (con.getTargetPhoneNumbers().get(0).equals(call.getCallingPhoneNumber())) {
                    userId = con.getConversationId();
                }
            }
        }
        return userId;
    }

    public int sendReadNotifyForChat(DTMessage msg) {
        // Every path returns 0, whether or not a notify is sent.
        if (msg == null) {
            return 0;
        }

        Conversation conversation = ConversationManager.getInstance().getConversationById(msg.getConversationId());
        DebugLogger.logObject("conversation should not be null", conversation);
        if (conversation == null) {
            return 0;
        }
        TZLog.d(logTag, "sendReadNotifyMsgForChat: isread:" + msg.getIsRead()
                + " messageType:" + msg.getMsgType() + " isReadNotifySend:"
                + msg.isReadNotifySent() + " messageId:" + msg.getMsgId()
                + " messageIsGroup:" + msg.isGroupChat());

        // Types 266 and 336 get no read notify. All other types send one entry made of this
        // message's id and sender.
        if (msg.getMsgType() == 266) {
            return 0;
        }

        if (msg.getMsgType() == 336) {
            return 0;
        }
        ArrayList<MsgReadNotifyInfo> arrayList = new ArrayList<MsgReadNotifyInfo>();
        MsgReadNotifyInfo msgReadNotifyInfo = new MsgReadNotifyInfo();
        msgReadNotifyInfo.setMsgId(msg.getMsgId());
        msgReadNotifyInfo.setSenderId(msg.getSenderId());
        arrayList.add(msgReadNotifyInfo);
        sendReadNotify(msg.getMsgId(), arrayList, conversation, conversation.isGroup());
        return 0;
    }

    public int sendReadNotifyForInitCount(Conversation conversation) {
        if (conversation == null) {
            return 0;
        }

        // The unread count is read before any marking, so the return value is the count from
        // before this call's decrement. A missing entry returns 0.
        Integer unreadNum = UnreadManager.getInstance().getUnreadNum(conversation.getConversationId());
        TZLog.i(logTag, "sendReadNotifyMsgForInit conversation = " + conversation.getConversationId() + " unreadnum = " + unreadNum);

        int readCount = 0;
        String strRead = "";
        int size = messages.size();
        if (size == 0) {
            TZLog.e(logTag, "sendReadNotifyMsgForInit message size is 0");
            return 0;
        }
        Map<String, ArrayList<MsgReadNotifyInfo>> sendersMap = new HashMap<String, ArrayList<MsgReadNotifyInfo>>();
        ArrayList<MsgReadNotifyInfo> readList = new ArrayList<MsgReadNotifyInfo>();
        for (int i = 0; i < size; i++) {
            DTMessage msg = messages.get(i);
            int type = msg.getMsgType();
            TZLog.d(logTag, "sendReadNotifyMsgForInit conversation message type = " + type);
            // Scans the in-memory chat, not the database. Of the types handled, those in the
            // exclusion check below, which include every handled type except 1, are marked read
            // without a read notify, so only type 1 messages that are not secretary messages are
            // queued for a notify.
            if (type == 1
                    || type == 308
                    || type == 8300
                    || type == 8298
                    || type == 1048629
                    || UtilSecretary.isSecretaryMsg(type)) {
                String strTemp = "sendReadNotifyMsgForInit msg.isSentMsg() = ";
                String strTemp2 = ", msg.getIsRead() = ";
                String strTemp3 = ", msg.isReadNotifySent() = ";
                String strTemp4 = " messageId = ";
                TZLog.d(logTag, strTemp + msg.isSentMsg(AppInfo.getInstance().getUserNumber(), AppInfo.getInstance().getAccessTokenValue())
                        + strTemp2 + msg.getIsRead() + strTemp3 + msg.isReadNotifySent() + strTemp4 + msg.getMsgId());
                if (!msg.isSentMsg(AppInfo.getInstance().getUserNumber(), AppInfo.getInstance().getAccessTokenValue())
                        && (msg.getIsRead() == 0 || !msg.isReadNotifySent())) {
                    msg.setIsRead(1);
                    NotificationSoundController.setAtUserFlag(msg.getConversationId(), true);
                    readCount++;
                    ToolsForNotification.cancelNotificationMessage(msg);
                    if ( type == 308
                            || type == 8300
                            || type == 8298
                            || UtilSecretary.isSecretaryMsg(type)
                            || type == 592
                            || type == 1048629) {
                        // don't send read notify to peer
                    } else {
                        MsgReadNotifyInfo info = new MsgReadNotifyInfo();
                        strRead += ":" + msg.getMsgId();
                        info.setMsgId(msg.getMsgId());
                        info.setSenderId(msg.getSenderId());
                        readList.add(info);
                        ArrayList<MsgReadNotifyInfo> list = sendersMap.get(msg.getSenderId());
                        if (list != null) {
                            TZLog.d(logTag, "list not null msgSenderId:" + msg.getSenderId() + " size:" + list.size());
                            list.add(info);
                            sendersMap.put(msg.getSenderId(), list);
                        } else {
                            list = new ArrayList<MsgReadNotifyInfo>();
                            list.add(info);
                            sendersMap.put(msg.getSenderId(), list);
                            TZLog.d(logTag, "list is null msgSenderId:" + msg.getSenderId() + " size:" + list.size());
                        }
                    }

                    DatabaseHelper.getInstance().updateMessageRead(msg.getSenderId(), msg.getMsgId(), 0);
                }
            }
        }
        TZLog.d(logTag, "sendReadNotifyMsgForInit strRead = " + strRead);

        "".equals(strRead);

        // Same per-sender sending as `sendReadNotifyForUnreadClicked`. Each notify carries all
        // queued ids from `strRead`, with that sender's own info list.
        if (sendersMap.size() > 0) {
            Iterator<HashMap.Entry<String, ArrayList<MsgReadNotifyInfo>>> iter = sendersMap
                    .entrySet().iterator();
            while (iter.hasNext()) {
                HashMap.Entry<String, ArrayList<MsgReadNotifyInfo>> entry = iter.next();
                ArrayList<MsgReadNotifyInfo> list = entry.getValue();
                if (list == null) {
                    continue;
                }
                Iterator<MsgReadNotifyInfo> i = list.iterator();
                String temp = "";
                while (i.hasNext()) {
                    MsgReadNotifyInfo info = i.next();
                    temp += ":" + info.getMsgId();
                }
                if (!"".equals(temp)) {
                    temp = strRead.substring(1);
                    TZLog.i(logTag, " sendReadNotifyMsgForInit temp:" + temp
                            + " senderId:" + entry.getKey()
                            + " conversationType:" + conversation.getConversationType());
                    sendReadNotify(temp, list, conversation, conversation.isGroup());
                }
            }
        }

        if (readCount > 0) {
            TZLog.d(logTag, "sendReadNotifyMsgForInit set read message num = " + readCount);
            UnreadManager.getInstance().deleteUnreadMsgNum(conversation.getConversationId(), readCount);
        }
        return unreadNum == null ? 0 : unreadNum.intValue();
    }

    public void sendReadNotifyForConversation(Conversation conversation) {

        if (conversation == null) {
            return;
        }

        // Unlike the two methods above, this one works from the database's unread messages for the
        // conversation's user id, so messages not loaded in the chat are covered too.
        ArrayList<DTMessage> allMessages = DbMessageManager.getUnreadMessages(conversation.getUserId());

        if (allMessages == null || allMessages.size() == 0) {
            return;
        }

        int readCount = 0;
        String strRead = "";
        int size = allMessages.size();
        Map<String, ArrayList<MsgReadNotifyInfo>> sendersMap = new HashMap<String, ArrayList<MsgReadNotifyInfo>>();
        ArrayList<MsgReadNotifyInfo> readList = new ArrayList<MsgReadNotifyInfo>();
        for (int i = 0; i < size; i++) {
            DTMessage msg = allMessages.get(i);
            int type = msg.getMsgType();
            final String strType = "sendReadNotifyMsgForInit conversation message type = ";
            TZLog.d(logTag, strType + type);
            // A wider set of types is marked read here, including images, video, contacts,
            // locations, voice, MMS and voicemail. Those in the exclusion below (308, 8300, 8298,
            // secretary types, 592) get no peer notify.
            if (type == 1
                    || type == 2
                    || type == 17
                    || type == 5
                    || type == 3
                    || type == 18
                    || type == 6
                    || type == 91
                    || type == 92
                    || type == 94
                    || type == 93
                    || type == 19
                    || type == 9
                    || type == 336
                    || type == 592
                    || type == 308
                    || type == 8300
                    || type == 8298
                    || UtilSecretary.isSecretaryMsg(type)) {
                String strTemp = "sendReadNotifyMsgForInit msg.isSentMsg() = ";
                String strTemp2 = ", msg.getIsRead() = ";
                String strTemp3 = ", msg.isReadNotifySent() = ";
                String strTemp4 = " messageId = ";
                TZLog.d(logTag, strTemp + msg.isSentMsg(AppInfo.getInstance().getUserNumber(), AppInfo.getInstance().getAccessTokenValue())
                        + strTemp2 + msg.getIsRead() + strTemp3 + msg.isReadNotifySent() + strTemp4 + msg.getMsgId());
                if (!msg.isSentMsg(AppInfo.getInstance().getUserNumber(), AppInfo.getInstance().getAccessTokenValue())
                        && (msg.getIsRead() == 0 || !msg.isReadNotifySent())) {
                    msg.setIsRead(1);
                    NotificationSoundController.setAtUserFlag(msg.getConversationId(), true);
                    readCount++;
                    ToolsForNotification.cancelNotificationMessage(msg);
                    if ( type == 308
                            || type == 8300
                            || type == 8298
                            || UtilSecretary.isSecretaryMsg(type)
                            || type == 592) {
                        // don't send read notify to peer
                    } else {
                        MsgReadNotifyInfo info = new MsgReadNotifyInfo();
                        strRead += ":" + msg.getMsgId();
                        info.setMsgId(msg.getMsgId());
                        info.setSenderId(msg.getSenderId());
                        readList.add(info);
                        ArrayList<MsgReadNotifyInfo> list = sendersMap.get(msg.getSenderId());
                        if (list != null) {
                            TZLog.d(logTag,
                                    "list not null msgSenderId:" + msg.getSenderId()
                                            + " size:" + list.size());
                            list.add(info);
                            sendersMap.put(msg.getSenderId(), list);
                        } else {
                            list = new ArrayList<MsgReadNotifyInfo>();
                            list.add(info);
                            sendersMap.put(msg.getSenderId(), list);
                            TZLog.d(logTag, "list is null msgSenderId:"
                                    + msg.getSenderId() + " size:" + list.size());
                        }
                    }

                    DatabaseHelper.getInstance().updateMessageRead(msg.getSenderId(), msg.getMsgId(), 0);

                }
            }
        }
        TZLog.d(logTag, "sendReadNotifyMsgForInit strRead = " + strRead);

        "".equals(strRead);

        if (sendersMap.size() > 0) {
            Iterator<HashMap.Entry<String, ArrayList<MsgReadNotifyInfo>>> iter = sendersMap
                    .entrySet().iterator();
            while (iter.hasNext()) {
                HashMap.Entry<String, ArrayList<MsgReadNotifyInfo>> entry = iter.next();
                ArrayList<MsgReadNotifyInfo> list = entry.getValue();
                if (list == null) {
                    continue;
                }
                Iterator<MsgReadNotifyInfo> i = list.iterator();
                String temp = "";
                while (i.hasNext()) {
                    MsgReadNotifyInfo info = i.next();
                    temp += ":" + info.getMsgId();
                }
                if (!"".equals(temp)) {
                    temp = strRead.substring(1);
                    final String strLog = " sendReadNotifyMsgForInit temp:";
                    final String strSend = " senderId:";
                    final String strConvType = " conversationType:";
                    TZLog.i(logTag, strLog + temp + strSend
                            + entry.getKey() + strConvType
                            + conversation.getConversationType());
                    // Goes through `sendReadNotifyForInit`, so no unread reminder is sent from
                    // this path, unlike `sendReadNotify`.
                    sendReadNotifyForInit(temp, list, conversation,
                            conversation.isGroup());
                }
            }
        }

        if (readCount > 0) {
            TZLog.d(logTag,
                    "sendReadNotifyMsgForInit set read message num = " + readCount);
            UnreadManager.getInstance().deleteUnreadMsgNum(conversation.getConversationId(), readCount);
        }
        // The unread-changed broadcast goes out even when nothing was marked. It is skipped only
        // when the database had no unread messages.
        Intent intent = new Intent(BroadcastActions.ACTION_UNREAD_COUNT_CHANGED);
        DTApplication.getInstance().sendBroadcast(intent);
    }

    /**
     * send read notify message to the conversation, or to the user's other
     * devices for non-peer conversations.
     * 
     * @param readMsgList the read message ids
     * @param senderId the read notify infos
     */
    public final void sendReadNotifyForInit(String readMsgList,
            ArrayList<MsgReadNotifyInfo> senderId,
            Conversation conversation, boolean isGroup) {

        // Conversation type 0 notifies the conversation itself. Any other type sends the notify to
        // the user's own other devices. `isGroup` is not read, and the parameter named `senderId`
        // holds the info list.
        if (conversation.getConversationType() == 0) {

            TZLog.i(logTag, "sendReadNotifyMessage sender userId: " + AppInfo.getInstance().getUserNumber() + " receiverUserId:" + conversation.getUserId());

            sendReadNotifyToConversation(readMsgList, senderId, conversation);

        } else {

            sendReadNotifyToOtherDevice(readMsgList, senderId, conversation);
        }
    }

    /**
     * send read notify message to others; for a single peer that is not
     * online also sends an unread reminder at most once a day.
     * 
     * @param readMsgList the read message ids
     * @param senderId the read notify infos
     */
    public final void sendReadNotify(String readMsgList,
            ArrayList<MsgReadNotifyInfo> senderId,
            Conversation conversation, boolean isGroup) {

        // Same routing as `sendReadNotifyForInit`, plus the unread reminder. The reminder goes
        // only when the read-alert setting allows it, the conversation is not a group, and the
        // peer is not online.
        if (conversation.getConversationType() == 0) {

            TZLog.i(logTag, "sendReadNotifyMessage sender userId: " + AppInfo.getInstance().getUserNumber() + " receiverUserId:" + conversation.getUserId());

            boolean settingsAllow = VariousStatusPrefs.isSendReadAlert();
            sendReadNotifyToConversation(readMsgList, senderId, conversation);
            if (settingsAllow && !isGroup) {
                String uid = conversation.getUserId();
                // A user id that fails to parse stays 0, so no friend lookup happens and the peer
                // counts as offline.
                long uidLong = 0;
                try {
                    uidLong = Long.valueOf(uid);
                } catch (NumberFormatException e) {
                    TZLog.i(logTag,
                            "send read notify parse conversationUser error:"
                                    + uid);
                }
                boolean isOnline = false;

                if (uidLong != 0) {
                    DTFriend friend = ContactDataMgr.getInstance()
                            .getFriend(uidLong);
                    // Online means a known friend whose `presenceStatus` equals 2; any other
                    // status, or no friend record, means offline.
                    isOnline = friend != null
                            && friend.presenceStatus == 2;
                }

                TZLog.i(logTag, "send read alert conversationUserId:" + uid
                        + " online status:" + isOnline);

                if (!isOnline) {
                    if (lastAlertTimes.containsKey(uid)) {
                        long curTime = System.currentTimeMillis();
                        long lastTime = lastAlertTimes.get(uid);
                        // Example: a reminder sent at T allows the next one only after T plus
                        // 86,400,000 ms, that is 24 hours. `curTime > lastTime` blocks a reminder
                        // when the clock reads earlier than the stored time.
                        if (curTime > lastTime && curTime - lastTime > 86400000) {
                            sendUnreadRemindMessage(conversation);
                            lastAlertTimes.put(uid, curTime);
                        }
                    } else {
                        // The first read for a user always sends a reminder, subject to the
                        // setting and offline checks above, and stores the time.
                        sendUnreadRemindMessage(conversation);
                        long curTime = System.currentTimeMillis();
                        lastAlertTimes.put(uid, curTime);
                    }
                }
            }

        } else {

            sendReadNotifyToOtherDevice(readMsgList, senderId, conversation);
        }
    }

    public final void sendUnreadRemindMessage(Conversation conversation) {
        // A type 306 message to the peer with a fresh id. It is only sent through `TpClient`,
        // never saved to the database or added to the chat.
        DTMessage message = new DTMessage();
        message.setConversationUserId(conversation.getUserId());
        message.setGroupChat(false);
        message.setSenderId(AppInfo.getInstance().getUserNumber());
        message.setMsgId(String.valueOf(TpClient.getInstance().allocMessageId()));
        message.setMsgType(306);
        TpClient.getInstance().sendMessage(message);
    }

    /**
     * send read notify message to the conversation
     * 
     * @param read the read message ids
     * @param msgInfos the read notify infos
     */
    public final void sendReadNotifyToConversation(String read,
            ArrayList<MsgReadNotifyInfo> msgInfos, Conversation conversation) {

        String temp = "sendReadNotifyMessageToConversation readMsgList = ";
        final String strType = " conversaitonType = ";
        TZLog.d(logTag, temp + read + strType + conversation.getConversationType());
        // A group in conversation type 0 is not sent to the group. Its notify goes to the user's
        // other devices instead.
        if (conversation.isGroup() && conversation.getConversationType() == 0) {
            sendReadNotifyToOtherDevice(read, msgInfos, conversation);
            return;
        }
        // The notify carries both the colon-separated id text as content and the structured info
        // list, and is addressed to the conversation's user id.
        DTReadNotifyMessage imMessage = new DTReadNotifyMessage();
        imMessage.setConversationUserId(conversation.getUserId());
        imMessage.setGroupChat(conversation.isGroup());
        imMessage.setSenderId(AppInfo.getInstance().getUserNumber());
        imMessage.setMsgId(String.valueOf(TpClient.getInstance().allocMessageId()));
        imMessage.setContent(read);
        imMessage.setMsgReadNofityInfoList(msgInfos);
        TpClient.getInstance().sendMessage(imMessage);
    }

    /**
     * send read notify message to other device
     * 
     * @param read the read message ids
     * @param msgInfos the read notify infos
     */
    public final void sendReadNotifyToOtherDevice(String read,
            ArrayList<MsgReadNotifyInfo> msgInfos, Conversation conversation) {

        String temp = "sendReadNotifyMessageToOtherDevice readMsgList = ";
        final String strType = " conversaitonType = ";
        TZLog.d(logTag, temp + read + strType + conversation.getConversationType());
        DTReadNotifyMessage imMessage = new DTReadNotifyMessage();
        // Addressed to the user's own number as a non-group message, so it reaches the same
        // account on other devices.
        imMessage.setConversationUserId(AppInfo.getInstance().getUserNumber());
        imMessage.setGroupChat(false);
        imMessage.setSenderId(AppInfo.getInstance().getUserNumber());
        imMessage.setMsgId(String.valueOf(TpClient.getInstance().allocMessageId()));
        imMessage.setContent(read);
        imMessage.setMsgReadNofityInfoList(msgInfos);
        TpClient.getInstance().sendMessage(imMessage);
    }

    /**
     * send message by TP and save it to database
     */
    public void sendMessage(DTMessage message) {
        // Order: the friend check first, then the network send, then the database save.
        // `addFriendByMessage` can throw for a conversation user id that is not numeric, and
        // nothing would then be sent.
        addFriendByMessage(message);
        TpClient.getInstance().sendMessage(message);
        saveMessageToDb(message);
    }

    /**
     * Null parts give "" instead of a key, while `messageKey` concatenates without checking.
     */
    public static String makeKey(String senderId, String msgId) {
        if (senderId == null || msgId == null) {
            return "";
        }
        return senderId + "#" + msgId;
    }

    /**
     * Same "senderId#msgId" form as `makeKey`, but a null part is written as "null". For example,
     * sender "100" and id "7" give "100#7".
     */
    public static String messageKey(DTMessage message) {
        return message.getSenderId() + "#" + message.getMsgId();
    }

    /**
     * Each push-to-talk callback below is relayed to every registered listener in list order. A
     * listener that adds or removes listeners inside the callback makes the for-each loop throw
     * `ConcurrentModificationException`.
     */
    @Override
    public void onMessageReceived(DtVoiceMessage message) {
        for (VoiceCallListener l : listeners) {
            l.onVoiceMessageReceived(message);
        }
    }

    @Override
    public void onRecordCancelled(String serverId, String clientId) {
        for (VoiceCallListener l : listeners) {
            l.onRecordCancelled(serverId, clientId);
        }
    }

    @Override
    public void onRecordFinished(String serverId, String clientId) {
        for (VoiceCallListener l : listeners) {
            l.onRecordFinished(serverId, clientId);
        }
    }

    /**
     * Talk start and stop reach listeners as `onTalkStarted` and `onTalkStopped`.
     */
    @Override
    public void onStart() {
        for (VoiceCallListener l : listeners) {
            l.onTalkStarted();
        }

    }

    @Override
    public void onStop() {
        for (VoiceCallListener l : listeners) {
            l.onTalkStopped();
        }

    }

    @Override
    public void onUserUpdated(String extra, String data) {
        for (VoiceCallListener l : listeners) {
            l.onUserUpdated(extra, data);
        }
    }

    @Override
    public void onSendProgress(String serverId, String clientId, int progress) {
        for (VoiceCallListener l : listeners) {
            l.onSendProgress(serverId, clientId, progress);
        }
    }

    @Override
    public void onGroupUpdated(String extra, String data) {
        for (VoiceCallListener l : listeners) {
            l.onGroupUpdated(extra, data);
        }
    }

    @Override
    public void onDownloadStarted(String serverId, String clientId) {
        for (VoiceCallListener l : listeners) {
            l.onDownloadStarted(serverId, clientId);
        }
    }

    @Override
    public void onFileSaved(String serverId, String clientId) {
        try {
            // The stored message is looked up with `clientId` as the sender and `serverId` as the
            // message id, then marked read if its conversation is loaded.
            DtVoiceMessage msg = (DtVoiceMessage) DbMessageManager.getMessageBySenderAndMsgId(clientId, serverId);
            if (msg != null) {
                // marks the voice message read
                ChatManager.getInstance().sendMessageIfConversationExists(
                        msg);
            }
        } catch (ClassCastException e) {
            TZLog.e(logTag, "onVoicePlayerStarted...ClassCastException");
        }
        for (VoiceCallListener l : listeners) {
            l.onVoiceFileSaved(serverId, clientId);
        }
    }

    @Override
    public void onPlayStarted(String serverId, String clientId) {
        for (VoiceCallListener l : listeners) {
            l.onPlayStarted(serverId, clientId);
        }
    }

    @Override
    public void onPauseVoice() {
        for (VoiceCallListener l : listeners) {
            l.onPauseVoice();
        }
    }

    @Override
    public void onResumeVoice() {
        for (VoiceCallListener l : listeners) {
            l.onResumeVoice();
        }
    }

    @Override
    public void onPlayFinished(String serverId, String clientId) {
        for (VoiceCallListener l : listeners) {
            l.onPlayFinished(serverId, clientId);
        }
    }

    @Override
    public void onDownloadProgress(int percent) {
        for (VoiceCallListener l : listeners) {
            l.onDownloadProgress(percent);
        }
    }

    @Override
    public void onProgress(int playTime) {
        for (VoiceCallListener l : listeners) {
            l.onPlayProgress(playTime);
        }
    }

    @Override
    public void onPathChanged(String path) {
        for (VoiceCallListener l : listeners) {
            l.onPathChanged(path);
        }
    }

    @Override
    public void onSeek(int position) {
        for (VoiceCallListener l : listeners) {
            l.onSeek(position);
        }
    }

    @Override
    public void onAutoPlayChanged(boolean value) {
        for (VoiceCallListener l : listeners) {
            l.onAutoPlayChanged(value);
        }
    }

    @Override
    public void onMessagePlayed(DtVoiceMessage message) {
        // A null message is reported to `DebugLogger` and then ignored.
        DebugLogger.logObject("onPttVoiceMessageCreate param msg should not be null", message);
        if (message == null) {
            return;
        }

        // Saved before listeners hear `onVoiceMessageSent`, then set as its conversation's last
        // message when that conversation is loaded.
        saveMessageToDb(message);

        for (VoiceCallListener l : listeners) {
            l.onVoiceMessageSent(message);
        }

        Conversation conversation = ConversationManager.getInstance().getConversationById(message.getConversationId());
        if (conversation != null) {
            conversation.setLastMessage(message);
        }
    }

    @Override
    public void onMessageDeleted(DtVoiceMessage message) {
        // Treated as a deletion by the user, so the database row is removed too; see
        // `deleteMessageInternal`.
        deleteMessageByUser(message);
    }

    @Override
    public void onStartTalkFailed() {
        // The failure shows a long toast on the application context and changes no state.
        Toast.makeText(DTApplication.getInstance(), StringIds.walkie_talkie_fail_to_start_talk,
                Toast.LENGTH_LONG).show();
    }

    public void clearMessages() {
        // Clears the list and its key index together, keeping the two in step.
        messages.clear();
        messageByKey.clear();
    }

    public void addListener(VoiceCallListener callback) {
        // Uses `equals` through `contains`, so the same listener registered twice is called once.
        if (!listeners.contains(callback)) {
            listeners.add(callback);
        }
    }

    public void removeListener(VoiceCallListener callback) {
        listeners.remove(callback);
    }

    @Override
    public void onPlayError(int error, String serverId, String clientId) {
        // Playback errors reach listeners as `onVoicePlayError` with the error code and both ids.
        for (VoiceCallListener l : listeners) {
            l.onVoicePlayError(error, serverId, clientId);
        }
    }

    public DTMessage getLastMessage() {
        // The last element in list order. After `addMessageToChat` appends, this is the newest
        // added, not necessarily the newest by timestamp.
        int size = messages.size();
        if (size > 0) {
            return messages.get(size - 1);
        }
        return null;
    }

    public DtCallStateBubbleMessage findCallBubbleMessage(String id) {
        DtCallStateBubbleMessage message;
        // Only call bubbles (263) are checked; the first one whose call id equals `id` is
        // returned. A null `id` never matches.
        for (DTMessage dtm : messages) {
            if (dtm.getMsgType() == 263) {
                message = (DtCallStateBubbleMessage) dtm;
                if (message.getCallId() != null && id != null && message.getCallId().equals(id)) {
                    return message;
                }
            }
        }
        return null;
    }

    public static String makeSystemId(String id) {
        // Call bubble message ids use this prefix. For example, call id "12" gives "sys12", so
        // each call's bubble has the key "sender#sys12".
        return "sys" + id;
    }

    public DTMessage findLastForwardableMessage() {
        // Scans from the end and returns the newest message of a displayable type.
        // `deleteMessageInternal` uses this to pick the conversation's new last message.
        for (int i = messages.size() - 1; i > -1; i--) {
            int type = messages.get(i).getMsgType();
            if (isChatMessageType(type) || isSmsMmsMessageType(type)
                    || type == 308
                    || type == 592
                    || type == 8300
                    || type == 8298
                    || type == 1048601
                    || type == 1048602
                    || type == 1048608
                    || type == 1048629
                    || UtilSecretary.isSecretaryMsg(type)
                    || type == 2513) {
                return messages.get(i);
            }
        }
        return null;
    }

    public int getMessageCount() {
        return messages.size();
    }

    public ArrayList<DTMessage> getMessages() {
        // Returns the live list, so changes through it bypass `messageByKey` and break the pairing
        // of the two structures.
        return messages;
    }

    public ArrayList<DTMessage> getSortedMessages() {
        // Sorts in place. Indexes from `findMessageIndex` taken before the sort no longer hold,
        // while `messageByKey` stays valid because it holds references.
        Collections.sort(messages, new MessageTimeComparator());
        return messages;
    }

    @Override
    public void onCallBusy(DTCall call) {
        // A busy callee only shows a long toast; no call bubble is written.
        Toast.makeText(DTApplication.getInstance(), StringIds.call_call_failed,
                Toast.LENGTH_LONG).show();
    }

    @Override
    public void onJoinCallFailed(DTCall call) {
        Toast.makeText(DTApplication.getInstance(), StringIds.call_fail_to_join_call,
                Toast.LENGTH_LONG).show();
    }

    @Override
    public void onCallFailed(String reason) {

    }

    @Override
    public void onCallStarted(DTCall call) {

    }

    @Override
    public void onCallDialing(DTCall call) {
        if (call == null) {
            return;
        }

        // PSTN and inbound calls get no bubble when dialing.
        if (call.isPstnCall()) {
            return;
        }

        if(call.isInboundCall()){
            return;
        }

        DtCallStateBubbleMessage message = null;

        // A call with an incoming-call message gets state 8 sent by that message's sender. A plain
        // outgoing dial gets state 0 sent by the call's user id.
        if (call.getIncomingCallMsg() != null) {
            message = createCallStateMessage(call,
                    8, call.getIncomingCallMsg()
                            .getSenderId());
        } else {
            // dialing
            message = createCallStateMessage(
                    call, 0, call.getUserId());
        }

        if (message != null) {
            // Always saved. It is added to the chat, followed by chat event 288, only when the
            // call's conversation is on screen.
            saveMessageToDb(message);
            boolean bRet2 = getInstance()
                    .isCurrentChatConversation(resolveCallUserIdForChat(call));
            if (bRet2) {
                // need to show the message on the chat view
                addMessageToChat(message, true);
                ChatEventDispatcher.getInstance().dispatchEvent(
                        288,
                        message);

            }
        }

    }

    @Override
    public void onCallRinging(DTCall call) {

    }

    @Override
    public void onCallAnswered(DTCall call) {
        // Answer sets state 8 with the user's own number as sender, through
        // `updateCallStateMessage`.
        updateCallStateMessage(call, 8,
                AppInfo.getInstance().getUserNumber());
    }

    @Override
    public void onCallMissed(DTCall call) {
        // Missed sets state 7 with the incoming-call message's sender, so `getIncomingCallMsg()`
        // must not be null here.
        updateCallStateMessage(call, 7,
                call.getIncomingCallMsg().getSenderId());
    }

    @Override
    public void onCallDeclined(DTCall call) {
        // The bubble leaves the in-memory chat, then the database rows whose data2 equals the call
        // id are deleted.
        removeCallMessage(call.getCallId());
        DatabaseHelper.getInstance().deleteMessagesByData2(call.getCallId());
    }

    @Override
    public void onCallCancelled(DTCall call) {

    }

    @Override
    public void onCallEnded(DTCall call) {
        // Ended sets state 6 with the user's own number as sender.
        updateCallStateMessage(call, 6,
                AppInfo.getInstance().getUserNumber());
    }

    @Override
    public void onCallTerminated(DTCall call) {
        // Only listeners are told, and only when the call's conversation is on screen; no bubble
        // changes here.
        if (isCurrentChatConversation(resolveCallUserIdForChat(call))) {
            for (VoiceCallListener l : listeners) {
                l.onCallEnded();
            }
        }
    }

    @Override
    public void onCallReconnected(DTCall call) {

    }

    @Override
    public void onCallVideoStarted(DTCall call) {
        // Nothing is written if the bubble in the chat, or the one stored on the call, is already
        // in state 0.
        DtCallStateBubbleMessage message = findCallBubbleMessage(call
                .getCallId());
        if (message != null
                && message.getCallState() == 0) {
            return;
        }

        if (call.getCallStateMsg() != null
                && call.getCallStateMsg().getCallState() == 0) {
            return;
        }

        // A new state-0 bubble is created rather than updating one found above. It is added to the
        // chat when on screen, and otherwise stored on the call through `setCallStateMsg`.
        message = createCallStateMessage(call,
                0, AppInfo.getInstance().getUserNumber());
        saveMessageToDb(message);
        boolean bRet = getInstance().isCurrentChatConversation(
                resolveCallUserIdForChat(call));
        if (bRet) {
            // need to show the message on the chat view
            addMessageToChat(message, true);
            ChatEventDispatcher.getInstance().dispatchEvent(
                    288,
                    message);

        } else {
            call.setCallStateMsg(message);
        }
    }

    @Override
    public void onCallConnecting(DTCall call) {

    }

    @Override
    public void onCallConnected(DTCall call) {

    }

    @Override
    public void onCallTimeout(DTCall call) {

    }

    @Override
    public void onCallHeld(DTCall call) {

    }

    @Override
    public void onCallResumed(DTCall call) {

    }

    public DTMessage getCachedMessage(String key) {
        // Null-safe only against a null map; a null key is passed to `HashMap.get`.
        return cachedMessages != null ? cachedMessages.get(key) : null;
    }

    public void clearCachedMessages() {
        cachedMessages.clear();
    }

    public void removeCachedMessage(String key) {
        cachedMessages.remove(key);
    }

    public void sendSmsTextMessage(DtSmsTextMessage message) {
        TZLog.i(logTag, "sendSMSMessage msgId = " + message.getMsgId() + " sendId = " + message.getSenderId() + " conversation type = " + message.getConversationType());
        // `getSenderId()` must not be null here, since `isEmpty()` is called on it. An empty
        // sender is only reported.
        DebugLogger.logBoolean("sender id should not be empty", message.getSenderId().isEmpty());

        // Saved first, then handed to `SmsMessageRouter` for sending.
        saveMessageToDb(message);
        SmsMessageRouter.routeSendTextMessage(message);

    }

    public void sendSmsMmsMessage(DTSmsMmsMessage message) {
        TZLog.i(logTag, "sendSmsMmsMessage msgId = " + message.getMsgId() + " sendId = " + message.getSenderId() + " type = " + message.getMsgType());
        DebugLogger.logBoolean("sender id should not be empty", message.getSenderId().isEmpty());

        // Same order as `sendSmsTextMessage`: saved, then routed through `routeSendMessage`.
        saveMessageToDb(message);
        SmsMessageRouter.routeSendMessage(message);

    }

    public static DtCallStateBubbleMessage createCallStateMessage(DTCall call,
            int callType, String senderId) {

        DtCallStateBubbleMessage message;
        // Builds a bubble without saving or showing it. Its id "sys"+callId gives one key per call
        // and sender, and callers later find it by call id.
        message = new DtCallStateBubbleMessage();
        message.setMsgType(263);
        message.setMsgId(makeSystemId(call.getCallId()));
        message.setCallId(call.getCallId());
        // Conversation id and conversation user id get the same value from
        // `resolveConversationUserId`, so a PSTN call can land in the open single SMS
        // conversation.
        message.setConversationUserId(resolveConversationUserId(call));
        message.setConversationId(resolveConversationUserId(call));
        message.setSenderId(senderId);
        message.setCallState(callType);
        // Created already read, so a bubble never raises the unread count by itself.
        message.setIsRead(1);
        message.setGroupChat(call.isGroupCall());
        message.setMsgTimestamp(new Date().getTime());

        return message;
    }

    public final int nextMsgSqlId() {
        // Last in-memory SQL id plus one, or 0 on an empty list. For example, a last id of 10
        // gives 11.
        DTMessage message = getInstance().getLastMessage();
        if (message != null) {
            return message.getMsgSqlId() + 1;
        }
        return 0;
    }

    public final void updateCallStateMessage(DTCall call, int callType, String senderId) {
        // Finds the call's bubble, or creates one and shows it when on screen, then rewrites
        // sender, state, time and SQL id and writes it through `replaceCallStateMessage`.
        DtCallStateBubbleMessage message = findCallBubbleMessage(call
                .getCallId());
        if (message == null) {
            TZLog.d(
                            logTag,
                            String.format(
                                    "updateCallStateMessageOfCall state %d can't find call bubble message in memory",
                                    callType));
            message = createCallStateMessage(call, callType, senderId);
            boolean bRet1 = getInstance().isCurrentChatConversation(
                    resolveCallUserIdForChat(call));
            if (bRet1) {
                // need to show the message on the chat view
                addMessageToChat(message, true);
            }
        }

        message.setSenderId(senderId);
        message.setCallState(callType);
        message.setMsgTimestamp(new Date().getTime());
        // For a bubble just added, `addMessageToChat` already gave it last+1. Example: last id 10,
        // the new bubble gets 11, and `nextMsgSqlId` then returns 12, since the bubble itself is
        // now last.
        message.setMsgSqlId(nextMsgSqlId());
        DatabaseHelper.getInstance().replaceCallStateMessage(message);

        boolean bRet = getInstance().isCurrentChatConversation(
                resolveCallUserIdForChat(call));
        // Chat event 288 is dispatched only when the call's conversation is on screen.
        if (bRet) {
            ChatEventDispatcher.getInstance().dispatchEvent(
                    288,
                    message);

        }
    }

    public void updateMissedCallMessage(DTCall call) {
        // A missed call is state 5, sent by the incoming-call message's sender when a new bubble
        // is created. An existing bubble keeps its sender.
        DtCallStateBubbleMessage message = findCallBubbleMessage(call.getCallId());
        if (message == null) {
            message = createCallStateMessage(call, 5, call.getIncomingCallMsg().getSenderId());
            boolean bRet1 = getInstance().isCurrentChatConversation(resolveCallUserIdForChat(call));
            if (bRet1) {
                // need to show the message on the chat view
                addMessageToChat(message, true);
            }
        } else {
            message.setCallState(5);
            message.setMsgTimestamp(new Date().getTime());
            message.setMsgSqlId(nextMsgSqlId());
        }
        Conversation conversation = ConversationManager.getInstance().getConversationById(message.getConversationUserId());
        // For a received group-chat bubble, a member record is built from the message and the
        // conversation found by its user id, and inserted when one is returned.
        if (message.isGroupChat()
                && !message.isSentMsg(AppInfo.getInstance().getUserNumber(), AppInfo.getInstance().getAccessTokenValue())) {
            ConversationMember member = ConversationUtil.createMemberForMessage(message, conversation);
            if (member != null) {
                DatabaseHelper.getInstance().insertConversationManager(member);
            }
        }
        DatabaseHelper.getInstance().replaceCallStateMessage(message);
        boolean bRet = getInstance().isCurrentChatConversation(resolveCallUserIdForChat(call));
        if (bRet) {
            ChatEventDispatcher.getInstance().dispatchEvent(288, message);
        }
    }

    @Override
    public void onCallDeclinedByUser(DTCall call, String senderId) {
        TZLog.d(logTag, String.format("onCallDeclinedByUser"));
        DtCallStateBubbleMessage message;
        // A call that the user did not start and that never connected reuses or creates the call's
        // bubble, set to state 4 and written with `replaceCallStateMessage`.
        if (!call.isCallingUser() && !call.isCallConnected()) {
            message = findCallBubbleMessage(call.getCallId());
            if (message == null) {
                TZLog.d(logTag, String.format("onCallDeclinedByUser can't find call bubble message in memory"));
                message = createCallStateMessage(call, 4, senderId);
                boolean bRet1 = getInstance().isCurrentChatConversation(resolveCallUserIdForChat(call));
                if (bRet1) {
                    // need to show the message on the chat view
                    addMessageToChat(message, true);
                }
            }
            message.setSenderId(senderId);
            message.setCallState(4);
            message.setMsgTimestamp(new Date().getTime());
            message.setMsgSqlId(nextMsgSqlId());
            DatabaseHelper.getInstance().replaceCallStateMessage(message);
        } else {
            // Otherwise a separate bubble is made. Its id is the call id followed by the current
            // millisecond time, so it never replaces the call's own "sys" bubble, and it is saved
            // as a new row.
            message = createCallStateMessage(call, 4, senderId);
            message.setMsgId(call.getCallId() + new Date().getTime());
            message.setSenderId(senderId);
            message.setCallState(4);
            message.setMsgTimestamp(new Date().getTime());
            message.setMsgSqlId(nextMsgSqlId());
            boolean bRet1 = getInstance().isCurrentChatConversation(resolveCallUserIdForChat(call));
            if (bRet1) {
                // need to show the message on the chat view
                addMessageToChat(message, true);
            }
            saveMessageToDb(message);
        }
        boolean bRet = getInstance().isCurrentChatConversation(resolveCallUserIdForChat(call));
        if (bRet) {
            ChatEventDispatcher.getInstance().dispatchEvent(288, message);
        }
    }

    @Override
    public void onParticipantsInvited(DTCall call, ArrayList<Long> participants) {

    }

    @Override
    public void onParticipantJoined(DTCall call, long participant) {

    }

    @Override
    public void onParticipantLeft(DTCall call, long participant) {

        // A participant leaving sets state 3 with that participant as sender and the call duration
        // taken from the call.
        DtCallStateBubbleMessage message = findCallBubbleMessage(call
                .getCallId());
        if (message == null) {
            TZLog.d(
                            logTag,
                            String.format("onCallEndedByUser can't find call bubble message in memory"));
            message = createCallStateMessage(
                    call, 3, AppInfo.getInstance().getUserNumber());

            boolean bRet1 = getInstance().isCurrentChatConversation(
                    resolveCallUserIdForChat(call));
            if (bRet1) {
                // need to show the message on the chat view
                addMessageToChat(message, true);
            }
        }

        message.setSenderId(String.valueOf(participant));
        message.setCallState(3);
        message.setMsgTimestamp(new Date().getTime());
        message.setMsgSqlId(nextMsgSqlId());
        TZLog.d(logTag, String.format("onCallEndedByUser %d", call.getCallDurationMillis()));
        message.setCallDuration(call.getCallDurationMillis());

        DatabaseHelper.getInstance().replaceCallStateMessage(message);

        boolean bRet = getInstance().isCurrentChatConversation(resolveCallUserIdForChat(call));
        // When on screen, chat event 288 is dispatched and listeners get `onCallEnded`, even if
        // other participants remain.
        if (bRet) {
            // need to show the message on the chat view
           ChatEventDispatcher.getInstance().dispatchEvent(
                    288,
                    message);
            for (VoiceCallListener l : listeners) {
                l.onCallEnded();
            }
        }

    }

    @Override
    public void onParticipantMuted(DTCall call, long participantId) {

    }

    @Override
    public void onParticipantUnmuted(DTCall call, long participantId) {

    }

    @Override
    public void onParticipantRemoved(DTCall call, long participantId) {

    }

    @Override
    public void onParticipantListUpdated(ArrayList<CallParticipant> participants) {

    }

    @Override
    public void onSpeakingChanged(DTCall call, boolean isMuted) {

    }

    @Override
    public void onParticipantVideoOn(DTCall call, long participantId) {
        // The sender is the user's own number, except for a group-call host, where the participant
        // who turned on video is recorded.
        String sender = AppInfo.getInstance().getUserNumber();
        if (call.isGroupCallHost()) {
            sender = String.valueOf(participantId);
        }
        DtCallStateBubbleMessage message = findCallBubbleMessage(call.getCallId());
        if (message == null) {
            TZLog.d(logTag, String.format("onCallConnected can\'t find call bubble message in memory"));
            message = createCallStateMessage(call, 2, sender);
            boolean bRet1 = getInstance().isCurrentChatConversation(resolveCallUserIdForChat(call));
            if (bRet1) {
                // need to show the message on the chat view
                addMessageToChat(message, true);
            }
        } else {
            message.setSenderId(sender);
        }
        // State 2 is set on both the found and the new bubble. When on screen, listeners then get
        // `onCallConnected`.
        message.setCallState(2);
        message.setMsgTimestamp(new Date().getTime());
        message.setMsgSqlId(nextMsgSqlId());
        DatabaseHelper.getInstance().replaceCallStateMessage(message);
        boolean bRet = getInstance().isCurrentChatConversation(resolveCallUserIdForChat(call));
        if (bRet) {
            // need to show the message on the chat view
           ChatEventDispatcher.getInstance().dispatchEvent(288, message);
            for (VoiceCallListener l : listeners) {
                l.onCallConnected();
            }
        }
    }

    @Override
    public void onMuteChanged(DTCall call, boolean isMuted) {
        TZLog.d(logTag, String.format("onCallCanceled"));

        // Muted maps to state 9 and unmuted to state 1. The bubble's sender becomes the user's own
        // number in both cases.
        int state;
        if (isMuted) {
            state = 9;
        } else {
            state = 1;
        }

        DtCallStateBubbleMessage message = findCallBubbleMessage(call.getCallId());
        if (message == null) {
            TZLog.d(logTag, "onCallCanceled can't find call bubble message in memory");
            message = createCallStateMessage(call, state, AppInfo.getInstance().getUserNumber());
            boolean bRet1 = getInstance().isCurrentChatConversation(resolveCallUserIdForChat(call));
            if (bRet1) {
                // need to show the message on the chat view
                addMessageToChat(message, true);
            }
        }
        message.setSenderId(AppInfo.getInstance().getUserNumber());
        message.setCallState(state);
        message.setMsgTimestamp(new Date().getTime());
        message.setMsgSqlId(nextMsgSqlId());
        DatabaseHelper.getInstance().replaceCallStateMessage(message);
        boolean bRet = getInstance().isCurrentChatConversation(resolveCallUserIdForChat(call));
        if (bRet) {
            // need to show the message on the chat view
          ChatEventDispatcher.getInstance().dispatchEvent(
                    288,
                    message);
            // Listeners receive `onCallEnded` for a mute change as well, whenever the call's
            // conversation is on screen.
            for (VoiceCallListener l : listeners) {
                l.onCallEnded();

            }
        }
    }

    @Override
    public void onCallQualityChanged(DTCall call, int quality) {
        // Quality changes reach listeners only for the conversation on screen.
        boolean bRet = isCurrentChatConversation(
                resolveCallUserIdForChat(call));
        if (bRet) {

            for (VoiceCallListener l : listeners) {
                l.onCallQualityChanged(quality);
            }
        }
    }

    @Override
    public void onNetworkStateChanged(boolean available) {
    }

    public void removeCallMessage(String callId) {
        // Removed from the list and the index together when found. Listeners hear
        // `onMessageListChanged` even when no bubble matched.
        DtCallStateBubbleMessage message = findCallBubbleMessage(callId);
        if (message != null) {
            messages.remove(message);
            messageByKey.remove(messageKey(message));
        }
        for (VoiceCallListener l : listeners) {
            l.onMessageListChanged();
        }
    }

    public void deleteMessageByUser(DTMessage msg) {
        // User deletions also delete the database row and sync the deletion to other devices; see
        // `deleteMessageInternal`.
        deleteMessageInternal(msg, true);
    }

    public void deleteMessageInternal(DTMessage msg, boolean deleteByUser) {
        TZLog.d(logTag, "deleteOneMessage deleteByUer = " + deleteByUser);

        try {
            // The in-memory removal happens first and is limited to the current conversation. Its
            // result matters only for non-user deletions.
            boolean ret = removeMessageFromChat(msg, true);
            if (deleteByUser) {
                DatabaseHelper.getInstance().deleteMessage(msg.getConversationId(), msg.getMsgId(), msg.getSenderId());
                ArrayList<DTMessage> tmpMessages = new ArrayList<DTMessage>();
                tmpMessages.add(msg);
                // Messages not sent by this device are synced as deleted to the user's other
                // devices; the database row is removed either way.
                if (!msg.isSentByLocal()) {
                    MultipleDeviceSyncManager.getInstance().syncDeleteChatMessages(tmpMessages);
                }
            } else {
                TZLog.d(logTag, "deleteOneMessage delete msg msgId = " + msg.getMsgId() + " msgSenderId = " + msg.getSenderId() + " ret = " + ret);
                // A non-user deletion leaves the database alone and redraws the chat (event 288
                // with no message) only if something was removed and the chat is on screen.
                if (ret && DtUtil.isCurrentActivityChat()) {
                    ChatEventDispatcher.getInstance().dispatchEvent(288, null);
                }
            }

            // Deleting a received unread message lowers the unread count by one, and voicemail
            // (592) also lowers the voicemail count.
            if (!msg.isSentMsg(AppInfo.getInstance().getUserNumber(), AppInfo.getInstance().getAccessTokenValue()) && msg.getIsRead() == 0) {
                UnreadManager.getInstance().deleteUnreadMsgNum(msg.getConversationId(), 1);
                if (msg.getMsgType() == 592) {
                    UnreadManager.getInstance().deleteVoiceNum(
                            msg.getConversationId(), 1);
                }
            }
            final Conversation conversation = ConversationManager.getInstance().getConversationById(msg.getConversationId());
            if (conversation != null) {
                int size = getInstance().getMessageCount();
                TZLog.d(logTag, "deleteOneMessage size = " + size);
                // With messages still in memory, the newest displayable one becomes the last
                // message, which can be null. With none left, the latest message is loaded
                // asynchronously and listeners are told again once it arrives.
                if (size > 0) {
                    conversation.setLastMessage(findLastForwardableMessage());
                } else {
                    ConversationManager2.loadLatestMessageAsync(conversation.getConversationId(), new ConversationManager2.MessageListener() {

                        @Override
                        public void onMessageLoaded(DTMessage message) {
                            conversation.setLastMessage(message);

                            Intent intent = new Intent(BroadcastActions.ACTION_LAST_MESSAGE_CHANGED);
                            DTApplication.getInstance().sendBroadcast(intent);

                            // `getListeners` returns the same list as the `listeners` field, read
                            // when the async load finishes.
                            for (VoiceCallListener l : (ArrayList<VoiceCallListener>) ChatManager.getListeners(ChatManager.this)) {
                                l.onMessageListChanged();
                            }
                        }
                    });
                }
            }
            for (VoiceCallListener l : listeners) {
                l.onMessageListChanged();
            }
        } catch (Exception ex) {

        }
    }

    public static ArrayList getListeners(ChatManager chatManager) {
        // Raw-typed access to the live listener list; callers must cast the elements, as the loop
        // in `deleteMessageInternal` does.
        return chatManager.listeners;
    }

    /**
     * 
     * @param type , the msgType of the forward message.
     * @param copyMsg , the message need to be forward.
     */
    public final void sendMessageForForward(int type, DTMessage copyMsg, int conversationType) {

        // `type` is the source message's type, while `copyMsg` is the copy. Conversation type 3,
        // and types that `ResultCodes.isTypeFiveToSeven` accepts, use the SMS paths.
        switch (type) {
            case 1:
                // Forwarded text goes through `sendMessageByType` to `sendMessage` for IM
                // conversations, and as an SMS text for SMS conversations.
                if (conversationType != 3
                        && !ResultCodes.isTypeFiveToSeven(conversationType)) {
                    sendMessageByType(copyMsg);
                } else {
                    sendSmsTextMessage((DtSmsTextMessage) copyMsg);
                }
                break;
            case 2:
            case 3:
            case 6:
            case 91:
            case 92:
            case 93:
                // Image, video and location copies use plain `sendMessage` in IM conversations.
                // SMS conversations go through `sendMessageByType`, which routes these types to
                // `sendSharingMessage`.
                if (conversationType != 3
                        && !ResultCodes.isTypeFiveToSeven(conversationType)) {
                    sendMessage(copyMsg);
                } else {
                    sendMessageByType(copyMsg);
                }
                break;
            case 5:
            case 94:
                TZLog.i(logTag, "ChatMgr...SendMessageForForward...insertDBForSendMsg msgtype:"
                        + type);
                sendMessage(copyMsg);
                break;
            case 9:
                // Voice copies are sent and saved. For conversation type 0, they are also passed
                // to `MessageUtil.sendVoiceMessages`.
                sendMessage(copyMsg);
                if (conversationType == 0) {
                    MessageUtil.sendVoiceMessages(copyMsg);
                }
                break;
            case 17:
            case 18:
            case 19:
            case 336:
                // SMS/MMS media types reach `sendSmsMmsMessage` through `sendMessageByType`, which
                // casts them to `DTSmsMmsMessage`.
                sendMessageByType(copyMsg);
                break;
            default:
                break;
        }

    }

    public void sendMessageByType(DTMessage msg) {
        int type = msg.getMsgType();
        switch (type) {
            // Type 14 is marked read and then falls through to the text path, so both go through
            // `sendMessage`.
            case 14:
                msg.setIsRead(1);
                // falls through
            case 1:
                sendMessage(msg);
                break;
            case 2:
            case 3:
            case 5:
            case 6:
            case 91:
            case 92:
            case 93:
            case 94:
                // Shared media is sent through `sendSharingMessage`, with the same friend check
                // and database save as `sendMessage`.
                sendSharingMessage(msg);
                break;
            case 17:
            case 18:
            case 19:
            case 336:
                sendSmsMmsMessage((DTSmsMmsMessage) msg);
                break;
            default:
                break;
        }
    }

    public void sendSharingMessage(DTMessage message) {
        // Always checked and saved first. Sending happens only with network available and storage
        // mounted; otherwise the message stays saved and is not sent from here.
        addFriendByMessage(message);
        saveMessageToDb(message);
        if (NetworkUtil.isNetworkAvailable() && AppStorage.isStorageMounted()) {
            int type = message.getMsgType();
            // Types other than 91–94 go to `SharingMessageManager`. Types 91–94 go to the S3 group
            // manager for conversation type 7, and otherwise to `SharingMessageQueue`, skipping a
            // message already queued.
            if (type != 94 && type != 91 && type != 92 && type != 93) {
                SharingMessageManager.getInstance().sendMessage((DtSharingContentMessage) message);
            } else if (message.getConversationType() == 7) {
                TZLog.d(logTag, " S3GroupIMMessageMgr send message");
                S3GroupMessageManager.getInstance().sendMessage2((DtSharingContentMessage) message);
            } else {
                SharingMessageQueue queue = SharingMessageQueue.getInstance();
                DtSharingContentMessage sharingMessage = (DtSharingContentMessage) message;
                if (!queue.contains(sharingMessage)) {
                    SharingMessageQueue.getInstance().add(sharingMessage);
                }
            }
        }
    }

    public boolean isCurrentChatConversation(String conversationId) {

        // True only when a chat screen is in front: a null id, no DT activity, or an activity of
        // another class, even a subclass of `MessageChatActivity`, gives false.
        if (conversationId == null) {
            return false;
        }

        Activity dtActivity = DTApplication.getInstance().getDtActivity();
        if (dtActivity == null) {
            return false;
        }

        if (!dtActivity.getClass().equals(MessageChatActivity.class)) {
            return false;
        }

        Conversation currentConversation = getCurrentConversation();
        // A single SMS conversation also matches its first target number. This lets the phone
        // number from `resolveCallUserIdForChat` match the open chat for a PSTN call.
        if (currentConversation != null
                && currentConversation.getConversationType() == 3
                && !currentConversation.isGroup()) {
            GroupConversation con = (GroupConversation) currentConversation;
            if (conversationId.equals(con.getTargetPhoneNumbers().get(0))) {
                return true;
            }
        }
        // The general case compares against the stored id. A null stored id never matches, because
        // `conversationId` is the receiver of `equals`.
        if (conversationId.equals(getCurrentConversationUserId())) {
            return true;
        }
        return false;
    }

    public Conversation getCurrentConversation() {

        // Null and "" both mean no current conversation; any other id is looked up without
        // loading.
        if (currentConversationUserId != null && !"".equals(currentConversationUserId)) {
            return ConversationManager.getInstance().getConversationById(currentConversationUserId);
        }

        return null;
    }

    public String getCurrentConversationUserId() {
        // Raw field value, which can be null, unlike `getCurrentChatId`.
        return currentConversationUserId;
    }

    public static boolean isChatMessageType(int type) {
        // The IM types that `copyMessageToConversation` and `sendMessageForForward` handle. Voice
        // (9) is included; SMS/MMS media and voicemail are not.
        return type == 1
                || type == 2
                || type == 3
                || type == 5
                || type == 6
                || type == 9
                || type == 91
                || type == 93
                || type == 92
                || type == 94;
    }

    /**
     * The call state bubble (263), the one message the app's own call code puts in a
     * conversation (createCallStateMessage); call signals (8) only pass between the parties.
     */
    public static boolean isCallMessageType(int type) {
        return type == 263;
    }

    public static boolean isSmsMmsMessageType(int type) {
        // SMS/MMS media types, all of which `sendMessageByType` routes to `sendSmsMmsMessage`.
        return type == 17
                || type == 19
                || type == 18
                || type == 336;
    }

}
