/*
 * Sends sharing-content messages to hybrid groups. sendMessage2 registers this singleton as
 * SharingMessageManager's listener and hands the message over. When SharingMessageManager reports
 * the message ready through onMessageReady, a copy is built and wrapped in a DTGroupIMMessage. The
 * wrapper carries the user's own raw id and type in the group and goes to TpClient and then to
 * GroupServiceManager. For type-8 groups the message type becomes a group-chat type, the reverse
 * of GroupTypeMapper's mapping when S3 transform is enabled.
 */
package app.group;

import android.util.Pair;

import app.core.SharingMessageManager;
import app.core.AppInfo;
import app.util.DebugLogger;
import app.util.LocalInfoPrefs;
import app.util.MessageDeliveryMonitor;

import me.elrania.app.im.group.HybridGroup;
import me.elrania.app.im.tp.TpClient;
import me.elrania.app.im.datatype.message.DTGroupIMMessage;
import me.syvovik.app.im.datatype.message.DTMessage;
import me.syvovik.app.im.datatype.message.DtS3LocationMessage;
import me.syvovik.app.im.datatype.message.DtSharingContentMessage;
import me.syvovik.app.im.datatype.message.ILocation;
import me.syvovik.app.im.log.TZLog;

public class S3GroupMessageManager extends MessageDeliveryMonitor implements SharingMessageManager.MessageListener {

    // Only groups of type 8 use the group-chat message types.
    private static int mapMsgTypeForGroup(int msgType, int groupType) {
        if(groupType != 8){
            return msgType;
        }
        // For type-8 groups, every unlisted type falls back to 11.
        if(msgType == 1){
            return 11;
        }else if(msgType == 91){
            return 12;
        }else if(msgType == 93){
            // For example, a type-93 location message in a type-8 group goes out as 13, which
            // GroupTypeMapper maps back to 93 when S3 transform is enabled; in any other group it
            // is sent as 93.
            return 13;
        }else if(msgType == 94){
            return 14;
        }else if ((msgType == 92)) {
            return 15;
        }else{
            return 11;
        }
    }

    /**
     * The holder class creates the single instance when getInstance is first called, and the JVM's
     * class initialization handles concurrent first calls.
     */
    private static class InstanceHolder {
        private static S3GroupMessageManager INSTANCE = new S3GroupMessageManager();

        public static S3GroupMessageManager getInstance() {
            return INSTANCE;
        }
    }

    public static S3GroupMessageManager getInstance() {
        return InstanceHolder.getInstance();
    }

    /**
     * Only cancels the message's upload in SharingMessageManager; nothing is sent from here.
     */
    public void forwardMessage(DtSharingContentMessage message){
        SharingMessageManager.getInstance().cancelUpload(message);
    }

    /**
     * Registers this manager as the listener before sending so that onMessageReady receives the
     * result. If the callback flag is unset at this point, the send also sets it and records that
     * an app-to-app message was sent.
     */
    public void sendMessage2(DtSharingContentMessage message) {
        TZLog.d("S3GroupIMMessageMgr", "sendMessage ");
        SharingMessageManager.getInstance().setListener(this);
        SharingMessageManager.getInstance().sendMessage(message);
        if(!AppInfo.getInstance().getCallback()){
            AppInfo.getInstance().setCallback(true);
            LocalInfoPrefs.saveHasSentAppToAppMessage();
        }
    }

    @Override
    public void onMessageReady(final DtSharingContentMessage message) {
        // The conversation id must be the decimal group id; a non-numeric id throws
        // NumberFormatException.
        final long groupId = Long.valueOf(message.getConversationId());
        HybridGroup group = GroupServiceManager.getInstance().getGroup(groupId);
        DebugLogger.logObject(" Can't find group object of groupId = " + groupId, group);
        if (group == null) {
            TZLog.e("S3GroupIMMessageMgr", " Can't not find Group groupId = " + groupId);
            return;
        }

        DtSharingContentMessage newMsg = null;
        // Type 93 is treated as a location message: the incoming message is cast to ILocation and
        // its longitude, latitude and zoom level are copied, so a type-93 message that does not
        // implement ILocation throws ClassCastException.
        if (message.getMsgType() == 93) {
            newMsg = new DtS3LocationMessage();
            ((DtS3LocationMessage) newMsg).setLongitude(((ILocation)message).getLongitude());
            ((DtS3LocationMessage) newMsg).setLatitude(((ILocation)message).getLatitude());
            ((DtS3LocationMessage) newMsg).setZoomLevel(((ILocation)message).getZoomLevel());
        } else {
            newMsg = new DtSharingContentMessage();
        }

        // The copy takes the current user's number as its sender and is marked unread and not
        // group chat; the group-chat flag is set on the wrapper in sendGroupMessage instead.
        newMsg.setMsgType(message.getMsgType());
        newMsg.setSenderId(AppInfo.getInstance().getUserNumber());
        newMsg.setConversationType(0);
        newMsg.setIsRead(0);
        newMsg.setContent(message.getContent());
        newMsg.setConversationId(message.getConversationId());
        newMsg.setConversationUserId(message.getConversationUserId());
        newMsg.setGroupChat(false);
        newMsg.setMsgState(message.getMsgState());
        newMsg.setMsgId(message.getMsgId());
        newMsg.setBigClipId(message.getBigClipId());
        newMsg.setBigClipSize(message.getBigClipSize());
        newMsg.setBigClipName(message.getBigClipName());
        newMsg.setBigClipPath(message.getBigClipPath());
        newMsg.setSmallClipId(message.getSmallClipId());
        newMsg.setSmallClipSize(message.getSmallClipSize());
        newMsg.setSmallClipName(message.getSmallClipName());
        newMsg.setSmallClipPath(message.getSmallClipPath());
        newMsg.setS3ThumbnailUrl(message.getS3ThumbnailUrl());
        newMsg.setS3ContentUrl(message.getS3ContentUrl());
        sendGroupMessage(newMsg, message.getMsgType(), group, message.getConversationId());
    }

    /**
     * The user's own raw id and type in the group fill both the target and the source fields, and
     * the sender id must parse as a long for setSenderUserId.
     */
    private void sendGroupMessage(DTMessage msg, int msgType, HybridGroup group, String conversationId) {
        DTGroupIMMessage messageObj = new DTGroupIMMessage();
        messageObj.setGroupIMMsgType(mapMsgTypeForGroup(msgType,group.getGroupType()));
        messageObj.setMsgObj(msg);
        messageObj.setMsgId(msg.getMsgId());
        messageObj.setSenderId(msg.getSenderId());
        messageObj.setGroupChat(true);
        messageObj.setConversationUserId(conversationId);
        Pair<String, Integer> rawIdType = group.getMyRawIdAndTypeInGroup();
        messageObj.setTargetRawType(rawIdType.second);
        messageObj.setTargetRawId(rawIdType.first);
        messageObj.setAppLevel(1);
        messageObj.setGroupVersionCode(group.getGroupVersion());
        messageObj.setRawType(rawIdType.second);
        messageObj.setSrcRawId(rawIdType.first);
        messageObj.setGroupFlag(group.getGroupFlag());
        messageObj.setGroupId(group.getGroupId());
        messageObj.setGroupType(group.getGroupType());
        messageObj.setSenderUserId(Long.parseLong(msg.getSenderId()));
        // The same wrapper object goes to TpClient first and then to GroupServiceManager.
        TpClient.getInstance().sendSMSGroupMessage(messageObj);
        GroupServiceManager.getInstance().sendGroupMessage(messageObj);
    }
}
