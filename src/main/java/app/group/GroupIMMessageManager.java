/*
 * Sends outgoing group messages and turns incoming group IM messages into conversation messages.
 * Text goes straight to sendToGroup; SMS/MMS and sharing messages are first handed to an uploader,
 * and their completion callbacks (onMessageReady, onSharingSent) lead to sendGroupMessage. That
 * method wraps the inner message in a DTGroupIMMessage, sends it through TpClient and records it
 * with the inherited addMessage, so that onGroupAckReceived can later find it by request id,
 * remove it and report success or failure. Incoming messages go through onGroupIMReceived and
 * onPstnSmsReceived, which add unknown senders to the conversation. They then build a text or
 * SMS/MMS message and pass it to ConversationManager.handleMessage.
 */
package app.group;

import android.util.Pair;

import i.a.a.a.sms.SmsMmsMessageManager;
import i.a.a.a.sms.SmsUtil;

import app.callhistory.db.DatabaseHelper;
import app.conversation.Conversation;
import app.conversation.ConversationManager;
import app.conversation.ConversationWithMembers;
import app.conversation.RawConversationMember;
import app.core.AppInfo;
import app.util.DebugLogger;
import app.util.LocalInfoPrefs;
import app.util.MessageDeliveryMonitor;
import app.util.ModeConstants;

import java.util.Date;

import me.elrania.app.im.datatype.BOOL;
import me.elrania.app.im.datatype.message.DTSmsLocationMessage;
import me.elrania.app.im.datatype.message.DTSmsMmsMessage;
import me.elrania.app.im.datatype.message.DtLocationMessage;
import me.elrania.app.im.datatype.message.DtSmsTextMessage;
import me.elrania.app.im.group.HybridGroup;
import me.elrania.app.im.manager.DTApplication;
import me.elrania.app.im.tp.TpClient;
import me.elrania.app.im.util.DtUtil;
import me.syvovik.app.im.datatype.message.DTGroupAckMessage;
import me.elrania.app.im.datatype.message.DTGroupIMMessage;
import me.syvovik.app.im.datatype.message.DTMessage;
import me.syvovik.app.im.datatype.message.DtSharingContentMessage;
import me.elrania.app.im.datatype.message.DtSmsToPstnMessage;
import me.syvovik.app.im.datatype.message.ILocation;
import me.syvovik.app.im.log.TZLog;

/**
 * Interface for sending group sms message to PSTN and receiving result
 */

public class GroupIMMessageManager extends MessageDeliveryMonitor implements SmsMmsMessageManager.UploadCompleteListener, PendingSharingManager.SharingListener {
    /**
     * Created by the constructor with this manager as its listener; it handles every message whose
     * conversation type is not 7.
     */
    public SmsMmsMessageManager smsSender;
    /**
     * The process-wide singleton, not a private copy.
     */
    public PendingSharingManager sharingManager;

    public GroupIMMessageManager() {
        smsSender = new SmsMmsMessageManager();
        smsSender.setListener(this);
        sharingManager = PendingSharingManager.getInstance2();
        // setListener keeps a single listener, so constructing another GroupIMMessageManager moves
        // onSharingSent callbacks to the newest instance.
        sharingManager.setListener(this);
    }

    /**
     * Resolves the HybridGroup from the conversation, builds the inner message for that group type
     * and sends it. A null conversation throws NullPointerException at the first call on it.
     */
    public final void sendToGroup(ConversationWithMembers conversation,
                             final String msgId,
                             final String smsContent,
                             int smsType,
                             String mmsContent) {

        TZLog.i("GroupIMMessageMgr", " msgId = " + msgId + " smsContent = " + smsContent + " smsType = " + smsType + " mmsContent = " + mmsContent);

        // The conversation id is used directly as the numeric group id, so a non-numeric id throws
        // NumberFormatException.
        long groupId = Long.valueOf(conversation.getConversationId());
        final HybridGroup group = GroupServiceManager.getInstance().getGroup(groupId);
        DebugLogger.logObject(" Can't find group object of groupId = " + groupId, group);
        // With no group the method returns without sending and without any status update.
        if (group == null) {
            TZLog.e("GroupIMMessageMgr", " Can't not find Group groupId = " + groupId);
            return;
        }

        // sms type 4 is sent as type 0
        if (smsType == 4) {
            smsType = 0;
        }
        // Built before the sub-user check because the failure callback below reads the sender id
        // and message id from it.
        final DTMessage message = createSmsMessage(conversation.getUserId(), smsContent, smsType, mmsContent, msgId, group.getGroupType());
        // Only a null sub-user list counts as failure here; an empty list still goes on to
        // sendGroupMessage.
        if (group.getSubUserList() == null) {
            TZLog.e("GroupIMMessageMgr", " The group has no sub users groupId = " + groupId);
            // Failure is reported one second later on the main thread rather than inline.
            // Long.parseLong requires a numeric message id.
            DTApplication.getInstance().postDelayedOnMain(new Runnable() {
                @Override
                public void run() {
                    ConversationManager.getInstance().handleMessageStatus(message.getSenderId(), Long.parseLong(message.getMsgId()), false);
                }
            }, 1000L);
            return;
        }

        sendGroupMessage(message, smsType, group, conversation.getUserId());
    }

    /**
     * Neither branch sends the group message itself. Conversation type 7 goes to the sharing
     * uploader, which later calls onSharingSent; everything else goes to smsSender, whose listener
     * callback is onMessageReady.
     */
    public void sendSmsMms(DTSmsMmsMessage msg){
        TZLog.d("GroupIMMessageMgr", "sendSmsMmsMessage msg: " + msg.toString());
        if (msg.getConversationType() != 7) {
            smsSender.sendSmsMessage(msg);
        } else {
            sharingManager.startUpload(msg);
        }

        // Only the first send after the flag is false sets it and saves the marker; later sends
        // skip both steps.
        if (!AppInfo.getInstance().getCallback()) {
            AppInfo.getInstance().setCallback(true);
            LocalInfoPrefs.saveHasSentAppToAppMessage();
        }
    }

    public void sendSmsText(DtSmsTextMessage msg) {
        TZLog.i("GroupIMMessageMgr", "sendSmsTextMessage message = " + msg.toString());
        // The conversation must be a ConversationWithMembers or the cast throws. A null result
        // throws only inside sendToGroup.
        ConversationWithMembers conversation = (ConversationWithMembers) ConversationManager.getInstance().
                getConversationById(msg.getConversationUserId());

        // Plain text needs no upload, so it goes out at once with sms type 0 and empty MMS
        // content.
        sendToGroup(conversation, msg.getMsgId(), msg.getContent(), 0,"");

        if (!AppInfo.getInstance().getCallback()) {
            AppInfo.getInstance().setCallback(true);
            LocalInfoPrefs.saveHasSentAppToAppMessage();
        }
    }

    @Override
    public void onMessageReady(DTSmsMmsMessage msg) {
        ConversationWithMembers conversation = (ConversationWithMembers) ConversationManager.getInstance().getConversationById(msg.getConversationUserId());
        TZLog.i("GroupIMMessageMgr", "sendSmsMessageAfterUploaded msgId = " + msg.getMsgId() + " msgType = " +msg.getMsgType());
        sendToGroup(conversation, msg.getMsgId(), SmsUtil.getHtmlMessageText(msg), SmsUtil.mapMsgTypeToCode(msg.getMsgType()),SmsUtil.getSmsMmsContent(msg));
    }

    @Override
    public void onSharingSent(DtSharingContentMessage msg) {
        //Send group sharing message
        long groupId = Long.valueOf(msg.getConversationId());
        final HybridGroup group = GroupServiceManager.getInstance().getGroup(groupId);
        DebugLogger.logObject(" Can't find group object of groupId = " + groupId, group);
        if (group == null) {
            TZLog.e("GroupIMMessageMgr", " Can't not find Group groupId = " + groupId);
            return;
        }
        // For example, message type 18 maps to 3, which takes the location branch; 17 maps to 2,
        // 19 to 6 and any other value to 1.
        int newMsgType = mapMsgType(msg.getMsgType());
        DtSharingContentMessage sharingMessage;
        if (newMsgType == 3) {
            sharingMessage = new DtLocationMessage();
            // Assumes that an original whose type maps to 3 implements ILocation; otherwise the
            // cast throws ClassCastException.
            ILocation locationMsg = (ILocation) msg;
            ((DtLocationMessage) sharingMessage).setLongitude(locationMsg.getLongitude());
            ((DtLocationMessage) sharingMessage).setLatitude(locationMsg.getLatitude());
            ((DtLocationMessage) sharingMessage).setZoomLevel(locationMsg.getZoomLevel());
        } else {
            sharingMessage = new DtSharingContentMessage();
        }
        sharingMessage.setMsgType(newMsgType);
        sharingMessage.setSenderId(AppInfo.getInstance().getUserNumber());
        sharingMessage.setConversationType(0);
        sharingMessage.setIsRead(0);
        sharingMessage.setContent(msg.getContent());
        sharingMessage.setConversationId(msg.getConversationId());
        sharingMessage.setConversationUserId(msg.getConversationUserId());
        sharingMessage.setGroupChat(false);
        sharingMessage.setMsgState(msg.getMsgState());
        sharingMessage.setMsgId(msg.getMsgId());

        // Both the big and the small clip descriptors are copied so the group message points at
        // the same uploaded clips.
        sharingMessage.setBigClipId(msg.getBigClipId());
        sharingMessage.setBigClipSize(msg.getBigClipSize());
        sharingMessage.setBigClipName(msg.getBigClipName());
        sharingMessage.setBigClipPath(msg.getBigClipPath());

        sharingMessage.setSmallClipId(msg.getSmallClipId());
        sharingMessage.setSmallClipSize(msg.getSmallClipSize());
        sharingMessage.setSmallClipName(msg.getSmallClipName());
        sharingMessage.setSmallClipPath(msg.getSmallClipPath());

        // The sms type comes from the original message type, not from newMsgType.
        int smsType = SmsUtil.mapMsgTypeToCode(msg.getMsgType());
        // The conversation id stands in as the conversation user id here, while sendToGroup passes
        // conversation.getUserId().
        sendGroupMessage(sharingMessage, smsType, group, msg.getConversationId());
    }

    /**
     * Wraps the inner message in a DTGroupIMMessage. Its group IM type comes from mapGroupIMType,
     * and both the target and the source raw fields are filled with the current user's own raw id
     * and type in the group.
     */
    public final void sendGroupMessage(DTMessage message, int smsType, HybridGroup group, String conversationUserId) {
        DTGroupIMMessage groupIMMessage = new DTGroupIMMessage();
        groupIMMessage.setGroupIMMsgType(mapGroupIMType(smsType, group.getGroupType()));
        groupIMMessage.setMsgObj(message);
        groupIMMessage.setMsgId(message.getMsgId());
        groupIMMessage.setSenderId(message.getSenderId());
        groupIMMessage.setGroupChat(true);
        groupIMMessage.setConversationUserId(conversationUserId);
        // Pair.first is the raw id and Pair.second the raw type; a null pair throws at the next
        // line.
        Pair<String, Integer> myRawIdAndTypeInGroup = group.getMyRawIdAndTypeInGroup();
        groupIMMessage.setTargetRawType(myRawIdAndTypeInGroup.second);
        groupIMMessage.setTargetRawId(myRawIdAndTypeInGroup.first);
        groupIMMessage.setAppLevel(1);
        groupIMMessage.setGroupVersionCode(group.getGroupVersion());
        groupIMMessage.setRawType(myRawIdAndTypeInGroup.second);
        groupIMMessage.setSrcRawId(myRawIdAndTypeInGroup.first);
        groupIMMessage.setGroupFlag(group.getGroupFlag());
        groupIMMessage.setGroupId(group.getGroupId());
        groupIMMessage.setGroupType(group.getGroupType());
        // The sender id must be numeric; otherwise Long.parseLong throws before anything is sent.
        groupIMMessage.setSenderUserId(Long.parseLong(message.getSenderId()));

        TpClient.getInstance().sendSMSGroupMessage(groupIMMessage);
        // Recorded so that onGroupAckReceived can look it up by request id and clear it.
        addMessage(groupIMMessage);
    }

    /**
     * Maps 17 to 2, 18 to 3, 19 to 6 and every other type to 1.
     */
    public final int mapMsgType(int midMsgType){
        int msgType;
        switch (midMsgType){
            case 17:
                msgType = 2;
                break;
            case 18:
                msgType = 3;
                break;
            case 19:
                msgType = 6;
                break;
            default:
                msgType = 1;
                break;
        }
        return msgType;
    }

    /**
     * Group type 8 gets a plain DTMessage of type 1 in state 4 that carries only the text; smsType
     * and mmsContent are ignored. Any other group type gets a DtSmsToPstnMessage carrying the sms
     * type, MMS content, a fixed gateway id and a timestamp.
     */
    public final DTMessage createSmsMessage(String conversationUserId, String smsContent, int smsType, String mmsContent,
                                       String msgId, long groupType) {
        if (groupType != 8L) {
            DtSmsToPstnMessage smsMessage = new DtSmsToPstnMessage();
            smsMessage.setMsgId(msgId);
            smsMessage.setGroupChat(false);
            smsMessage.setSenderId(AppInfo.getInstance().getUserNumber());
            smsMessage.setConversationUserId(conversationUserId);
            smsMessage.setSmsContent(smsContent);
            smsMessage.setGaldeRiaNumber("");
            smsMessage.setSmsGatewayPids("2000");
            // Wall-clock time in epoch milliseconds.
            smsMessage.setMsgTimestamp(System.currentTimeMillis());
            smsMessage.setSmsType(smsType);
            smsMessage.setMmsContent(mmsContent);

            // The same text is set both as SMS content and as generic content, so readers of
            // either field see it.
            smsMessage.setContent(smsContent);
            TZLog.d("GroupIMMessageMgr", " sms content = " + smsMessage.getContent());

            return smsMessage;
        }else{
            DTMessage message = new DTMessage();
            message.setMsgType(1);
            message.setContent(smsContent);

            // In this branch the single id argument fills both the conversation id and the
            // conversation user id.
            message.setConversationId(conversationUserId);
            message.setConversationUserId(conversationUserId);
            message.setGroupChat(false);
            message.setIsRead(0);

            message.setMsgState(4);
            message.setSenderId(AppInfo.getInstance().getUserNumber());
            message.setMsgId(msgId);
            return message;
        }
    }

    public void retrySms(DTSmsMmsMessage message){
        smsSender.cancelDownload(message);
    }

    /**
     * Uses the same conversation-type-7 split as sendSmsMms. For sharing messages the cancel has
     * an effect only while an uploader is registered for the message key.
     */
    public void cancelSms(DTSmsMmsMessage message){
        if (message.getConversationType() != 7) {
            //Sms/Mms
            smsSender.cancelSend(message);
        } else {
            //sharing
            sharingManager.cancelPending(message);
        }
    }

    /**
     * Builds the stored SMS/MMS message: group IM type 2 yields a location subclass, and the
     * message type comes from SmsUtil.mapCodeToMsgType. The state is 8 and the sender is the
     * source raw id unless the current user sent it, in which case it is marked read.
     */
    public final DTMessage buildSmsMmsMessage(DTGroupIMMessage groupIMMessage, String msgId, String content) {

        DTSmsMmsMessage smsMmsMessage;
        if (groupIMMessage.getGroupIMMsgType() == 2) {
            smsMmsMessage = new DTSmsLocationMessage();
        } else {
            smsMmsMessage = new DTSmsMmsMessage();
        }

        long groupId = groupIMMessage.getGroupId();
        // Not null-checked here; a null conversation throws NullPointerException at the next
        // calls.
        Conversation conversation = ConversationManager.getInstance().getPstnSmsGroupConversation(groupId, groupIMMessage.getGroupType());

        smsMmsMessage.setMsgType(SmsUtil.mapCodeToMsgType(groupIMMessage.getGroupIMMsgType()));
        smsMmsMessage.setMsgId(msgId);
        smsMmsMessage.setGroupChat(conversation.isGroup());
        smsMmsMessage.setConversationId(conversation.getConversationId());
        smsMmsMessage.setConversationUserId(conversation.getConversationId());
        smsMmsMessage.setIsRead(0);
        smsMmsMessage.setSenderId(groupIMMessage.getSrcRawId());
        smsMmsMessage.setConversationType(conversation.getConversationType());
        smsMmsMessage.setTargetPhoneNumber(groupIMMessage.getTargetRawId());
        smsMmsMessage.setMsgTimestamp(System.currentTimeMillis());
        smsMmsMessage.setMsgTime(groupIMMessage.getMsgTime());
        smsMmsMessage.setMsgFlag(groupIMMessage.getMsgFlag());
        smsMmsMessage.setMsgState(8);

        if (AppInfo.getInstance().getUserNumber().equals(groupIMMessage.getSenderId())) {
            smsMmsMessage.setSenderId(groupIMMessage.getSenderId());
            smsMmsMessage.setIsRead(BOOL.TRUE);
        }

        // Empty content, as passed by createPstnPushMessage, skips the body entirely and keeps the
        // mapped type.
        if (content != null && !"".equals(content)) {
            //Sms to pstn
            if (groupIMMessage.getMsgObj() != null && groupIMMessage.getMsgObj() instanceof DtSmsToPstnMessage) {
                // Inner sms type 4 forces message type 336, so the check below keeps it and
                // SmsUtil then fills it from content.
                if (4 == ((DtSmsToPstnMessage) groupIMMessage.getMsgObj()).getSmsType()) {
                    TZLog.d("GroupIMMessageMgr", "content:"+groupIMMessage.getContent()+" msgObjectcontent:"+groupIMMessage.getMsgObj().getContent());
                    TZLog.d("GroupIMMessageMgr", "sms content:"+((DtSmsToPstnMessage)groupIMMessage.getMsgObj()).getSmsContent());
                    smsMmsMessage.setMsgType(336);
                    smsMmsMessage.setContent(((DtSmsToPstnMessage) groupIMMessage.getMsgObj()).getSmsContent());
                }
            }

            // Only types 17, 18, 19 and 336 keep their type and have content parsed by SmsUtil.
            // Any other type becomes 1 and takes the inner SMS text when the inner message is a
            // DtSmsToPstnMessage.
            if (smsMmsMessage.getMsgType() == 18
                    || smsMmsMessage.getMsgType() == 17
                    || smsMmsMessage.getMsgType() == 19
                    || smsMmsMessage.getMsgType() == 336){

                SmsUtil.setSmsMmsMessageContent(smsMmsMessage, content);
            } else {
                smsMmsMessage.setMsgType(1);
                if (groupIMMessage.getMsgObj() != null && groupIMMessage.getMsgObj() instanceof DtSmsToPstnMessage) {
                    smsMmsMessage.setContent(((DtSmsToPstnMessage) groupIMMessage.getMsgObj()).getSmsContent());
                }
            }
        }

        return smsMmsMessage;
    }

    /**
     * Builds the stored text message. If the current user sent it, it is marked read in state 7;
     * otherwise it stays unread in state 11. The timestamp is local time and the message time
     * comes from the IM.
     */
    public final DTMessage buildTextMessage(DTGroupIMMessage groupIMMessage, String msgId, String content) {
        DTMessage textMessage = new DtSmsTextMessage();
        long groupId = groupIMMessage.getGroupId();
        Conversation conversation = ConversationManager.getInstance().getPstnSmsGroupConversation(groupId, groupIMMessage.getGroupType());

        textMessage.setContent(content);
        textMessage.setMsgId(msgId);
        textMessage.setGroupChat(conversation.isGroup());
        textMessage.setConversationId(conversation.getConversationId());
        textMessage.setConversationUserId(conversation.getConversationId());
        textMessage.setIsRead(0);
        textMessage.setSenderId(groupIMMessage.getSrcRawId());
        textMessage.setConversationType(conversation.getConversationType());
        textMessage.setMsgTimestamp(new Date().getTime());
        textMessage.setMsgTime(groupIMMessage.getMsgTime());
        textMessage.setMsgFlag(groupIMMessage.getMsgFlag());

        if (AppInfo.getInstance().getUserNumber().equals(groupIMMessage.getSenderId())) {
            textMessage.setSenderId(groupIMMessage.getSenderId());
            textMessage.setIsRead(BOOL.TRUE);
            textMessage.setMsgState(7);
        } else {
            textMessage.setMsgState(11);
        }
        return textMessage;
    }

    /**
     * Group IM types 0 and 4 yield a text message with the IM content. Types 1, 2 and 3 yield an
     * SMS/MMS message with empty content, so no body is parsed; for example, type 2 gives a
     * bodiless DTSmsLocationMessage. Any other type returns null.
     */
    public DTMessage createPstnPushMessage(DTGroupIMMessage groupIMMessage){
        TZLog.i("GroupIMMessageMgr", "createPstnGroupRemotePushNotificationIMMessage " +
                " msg type = " + groupIMMessage.getGroupIMMsgType());
        if (groupIMMessage.getGroupIMMsgType() == 0
                || groupIMMessage.getGroupIMMsgType() == 4) {
            //text message
            return buildTextMessage(groupIMMessage, groupIMMessage.getMsgId(), groupIMMessage.getContent());
        } else if (groupIMMessage.getGroupIMMsgType() == 1
                || groupIMMessage.getGroupIMMsgType() == 3
                || groupIMMessage.getGroupIMMsgType() == 2) {

            //SMS/MMS
            return buildSmsMmsMessage(groupIMMessage, groupIMMessage.getMsgId(), "");
        }

        return null;
    }

    public void resendSms(DTSmsMmsMessage msg) {
        smsSender.downloadContent(msg);
    }

    /**
     * Same type-7 split as cancelSms: pending means an uploader is still registered for the
     * message.
     */
    public boolean isSmsPending(DTSmsMmsMessage msg) {
        if (msg.getConversationType() != 7) {
            //sms/mms
            return smsSender.isUploading(msg);
        } else {
            //sharing
            return sharingManager.isPending(msg);
        }
    }

    /**
     * Handles a group IM ack message received from the server.
     */
    public void onGroupAckReceived(DTGroupAckMessage ack) {
        TZLog.i("GroupIMMessageMgr", "onReceiveGroupIMAckMessage message " + ack.toString());
        long requestId = ack.getRequestMessageId();

        // A hit means this manager sent the message. A result of 0 counts as success in both
        // branches.
        DTGroupIMMessage deliveringMsg = (DTGroupIMMessage) this.getMessage(String.valueOf(requestId));
        if (deliveringMsg != null) {
            // Removed before the status update, so a repeated ack for the same id falls into the
            // else branch.
            this.removeMessage(String.valueOf(requestId));
            ConversationManager.getInstance().handleMessageStatus(deliveringMsg.getSenderId(), requestId, ack.getResult() == 0L);
            // In quota mode two, a successful ack for group type 7 or 9 updates the private-number
            // count, derived here from the stored message's group id.
            if (AppInfo.getInstance().getQuota() == ModeConstants.modeTwo) {
                if (ack.getResult() == 0L && (ack.getGroupType() == 7
                        || ack.getGroupType() == 9)) {
                    DtUtil.updateTheCountOfPrivateNumberSMSMessage(DtUtil.getPrivateNumberFromSmsGroupID(String.valueOf(deliveringMsg.getGroupId())));
                }
            }

        } else {
            TZLog.e("GroupIMMessageMgr", "onReceiveGroupIMAckMessage can't find the delivering message");
            // With no recorded message, the result is reported by request id alone, and the group
            // id for the count comes from the ack.
            ConversationManager.getInstance().onDeliverSmsMessageResult(requestId, ack.getResult() == 0L);
            if (AppInfo.getInstance().getQuota() == ModeConstants.modeTwo) {
                if (ack.getResult() == 0L && (ack.getGroupType() == 7
                        || ack.getGroupType() == 9)) {
                    String groupIdStr = String.valueOf(ack.getGroupId());
                    String privateNumber = DtUtil.getPrivateNumberFromSmsGroupID(groupIdStr);
                    TZLog.i("GroupIMMessageMgr", "onReceiveGroupIMAckMessage can't find the delivering message " +
                            "unbind user save count groupId:" + groupIdStr +
                            " groupType:" + ack.getGroupType() + " prvateNumber:" + privateNumber);
                    DtUtil.updateTheCountOfPrivateNumberSMSMessage(privateNumber);
                }
            }
        }
    }

    /**
     * Types up to 3, and type 5, go straight to onPstnSmsReceived. Type 4 first gets a synthesized
     * inner message, and other types are dropped.
     */
    public void onGroupIMReceived(DTGroupIMMessage groupIMMessage) {
        TZLog.i("GroupIMMessageMgr", "onReceiveGroupIMMessage " + groupIMMessage.toString());
        if (groupIMMessage.getGroupIMMsgType() <= 3) {
            onPstnSmsReceived(groupIMMessage);
        } else if (groupIMMessage.getGroupIMMsgType() == 4) {
            TZLog.d("GroupIMMessageMgr", "onReceiveGroupIMMessage msgContent " + groupIMMessage.getContent());
            //Convert text message to Sms to pstn message
            DtSmsToPstnMessage smsToPstnMessage = new DtSmsToPstnMessage();
            smsToPstnMessage.setMsgId(groupIMMessage.getMsgId());
            smsToPstnMessage.setSmsType(0);
            smsToPstnMessage.setSmsContent(groupIMMessage.getContent());

            // Replaces any existing inner object so the IM content is handled as sms type 0 text.
            groupIMMessage.setMsgObj(smsToPstnMessage);
            onPstnSmsReceived(groupIMMessage);
        }else if(groupIMMessage.getGroupIMMsgType() == 5){
            onPstnSmsReceived(groupIMMessage);
        }
    }

    /**
     * The inner object must be a DtSmsToPstnMessage or the cast throws. A null inner object or a
     * missing conversation drops the message, and an unknown sender is added and persisted before
     * the message is passed on.
     */
    public final void onPstnSmsReceived(DTGroupIMMessage groupIMMessage){
        DebugLogger.logObject("Innser msg obj should not be null", groupIMMessage.getMsgObj());
        if (groupIMMessage.getMsgObj() == null) {
            TZLog.e("GroupIMMessageMgr", "onReceivePstnSmsGroupIMMessage msgObj is null");
            return;
        }
        DtSmsToPstnMessage smsToPstnMessage = (DtSmsToPstnMessage) groupIMMessage.getMsgObj();
        TZLog.i("GroupIMMessageMgr", "onReceivePstnSmsGroupIMMessage Sms to pstn message msgId = " + smsToPstnMessage.getMsgId()
                + " smsContent = " + smsToPstnMessage.getContent() + " mmsConent = " + smsToPstnMessage.getMmsContent());

        long groupId = groupIMMessage.getGroupId();
        Conversation conversation = ConversationManager.getInstance().getPstnSmsGroupConversation(groupId, groupIMMessage.getGroupType());
        if (conversation != null) {
            // Assumes that group conversations are always ConversationWithMembers.
            ConversationWithMembers conversationWithMembers = (ConversationWithMembers) conversation;
            if (conversationWithMembers.getMemberById(groupIMMessage.getSrcRawId()) == null) {
                //Unknown member: create it here and store it in the database.
                TZLog.e("GroupIMMessageMgr", "onReceivePstnSmsGroupIMMessage can't find conversation member rawId = " + groupIMMessage.getSrcRawId()
                        + " groupId = " + groupIMMessage.getGroupId());

                RawConversationMember conversationMember = new RawConversationMember();
                conversationMember.setConversationId(conversation.getConversationId());
                conversationMember.setSrcRawId(groupIMMessage.getSrcRawId());
                conversationMember.setSrcRawType(groupIMMessage.getRawType());

                TZLog.d("GroupIMMessageMgr", " conMember " + conversationMember.toString());

                conversationWithMembers.addMember(conversationMember);

                DatabaseHelper.getInstance().updatePstnSmsGroupMember(conversationMember);
            }
        } else {
            TZLog.e("GroupIMMessageMgr", "onReceivePstnSmsGroupIMMessage can't find conversation groupId = " + groupId);
            return;
        }

        // Sms type 0 is handled as text and types 1 to 4 as SMS/MMS; any other type is logged and
        // falls back to text.
        if (smsToPstnMessage.getSmsType() == 0) {
            //text
            onSmsTextReceived(groupIMMessage);
        } else if (smsToPstnMessage.getSmsType() == 1
                || smsToPstnMessage.getSmsType() == 2
                || smsToPstnMessage.getSmsType() == 3
                || smsToPstnMessage.getSmsType() == 4) {
            //Sms/Mms
            onSmsMmsReceived(groupIMMessage);
        } else {
            DebugLogger.logFlag("unknown sms type = " + smsToPstnMessage.getSmsType(), false);
            onSmsTextReceived(groupIMMessage);
        }
    }

    public final void onSmsTextReceived(DTGroupIMMessage groupIMMessage) {
        // The message id and text come from the inner message, not from the group IM wrapper.
        DtSmsToPstnMessage smsMessage = (DtSmsToPstnMessage) groupIMMessage.getMsgObj();

        DTMessage textMessage = buildTextMessage(groupIMMessage, smsMessage.getMsgId(), smsMessage.getSmsContent());

        ConversationManager.getInstance().handleMessage(textMessage);
    }

    public final void onSmsMmsReceived(DTGroupIMMessage groupIMMessage) {
        DtSmsToPstnMessage smsMessage = (DtSmsToPstnMessage) groupIMMessage.getMsgObj();

        // The MMS content is the body, so empty MMS content leaves the message without one.
        DTMessage smsMmsMessage = buildSmsMmsMessage(groupIMMessage, smsMessage.getMsgId(), smsMessage.getMmsContent());
        ConversationManager.getInstance().handleMessage(smsMmsMessage);
    }

    /**
     * For example, sms type 2 in group type 8 maps to 13, and sms type 3 in any other group type
     * maps to 3. An unknown sms type falls back to 0, or to 11 for group type 8.
     */
    public static int mapGroupIMType(int smsMsgType, int groupType){
        if (groupType != 8) {
            if (smsMsgType == 0) {
                return 0;
            } else if (smsMsgType == 1) {
                return 1;
            } else if (smsMsgType == 2) {
                return 2;
            } else if (smsMsgType == 3) {
                return 3;
            }
            return 0;
        } else {
            //Group type 8 uses its own set of group IM message types.
            if (smsMsgType == 0) {
                return 11;
            } else if (smsMsgType == 1) {
                return 12;
            } else if (smsMsgType == 2) {
                return 13;
            } else if (smsMsgType == 3) {
                return 15;
            }
            return 11;
        }
    }
}
