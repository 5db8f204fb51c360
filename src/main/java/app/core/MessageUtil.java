package app.core;

import android.content.Context;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.util.ArrayList;
import java.util.Date;

import app.codes.ResultCodes;
import app.conversation.Conversation;
import app.conversation.ConversationWithMembers;
import app.conversation.GroupConversation;
import app.group.S3GroupMessageManager;
import app.util.FfmpegHelper;
import me.elrania.app.im.activity.MessageChatActivity;
import me.elrania.app.im.datatype.GaldeRiaItemOfMine;
import me.elrania.app.im.datatype.message.DTSmsLocationMessage;
import me.elrania.app.im.datatype.message.DTSmsMmsMessage;
import me.elrania.app.im.datatype.message.DtContactMessage;
import me.elrania.app.im.datatype.message.DtImageMessage;
import me.elrania.app.im.datatype.message.DtLocationMessage;
import me.elrania.app.im.datatype.message.DtSmsTextMessage;
import me.elrania.app.im.datatype.message.DtVideoMessage;
import me.elrania.app.im.tp.TpClient;
import me.syvovik.app.im.datatype.message.DTMessage;
import me.syvovik.app.im.datatype.message.DtClientPropertyChangedNotifyMessage;
import me.syvovik.app.im.datatype.message.DtS3ContactMessage;
import me.syvovik.app.im.datatype.message.DtS3ImageMessage;
import me.syvovik.app.im.datatype.message.DtS3LocationMessage;
import me.syvovik.app.im.datatype.message.DtS3VideoMessage;
import me.syvovik.app.im.datatype.message.DtSharingContentMessage;
import me.syvovik.app.im.datatype.message.DtVoiceMessage;
import me.syvovik.app.im.datatype.message.ILocation;
import me.syvovik.app.im.log.TZLog;
import app.conversation.ConversationMember;

/**
 * Building, copying and classifying chat messages.
 *
 * Message types by family (the app's own S3 kind, the older app kind, the SMS/MMS kind):
 * image 91 / 2 / 17, video 92 / 6 / 19, location 93 / 3 / 18, contact 94 / 5, voice 9 and voice
 * MMS 336, text 1, gift notice 14. A copy into a conversation takes the kind the conversation
 * uses: SMS conversations (type 3, or 5 to 7) the SMS kind, others the S3 kind. Copies are new
 * outgoing messages: a new id, this user as sender, the given time, state 4 (sending) and read.
 */
public class MessageUtil {
    private static final String TAG = "MessageUtil";

    public static final int TYPE_TEXT = 1;
    public static final int TYPE_GIFT = 14;
    public static final int TYPE_VOICE = 9;
    public static final int TYPE_VOICE_MMS = 336;
    public static final int TYPE_S3_IMAGE = 91;
    public static final int TYPE_S3_VIDEO = 92;
    public static final int TYPE_S3_LOCATION = 93;
    public static final int TYPE_S3_CONTACT = 94;
    public static final int TYPE_SMS_IMAGE = 17;
    public static final int TYPE_SMS_LOCATION = 18;
    public static final int TYPE_SMS_VIDEO = 19;

    /** property category of a private number setting, sent to the SMS gateways and group service */
    public static final int CATEGORY_PRIVATE_NUMBER = 2;

    /** GSM text fits 160 characters in one SMS, 153 per part when split; other text 70 / 67. */
    private static final int SMS_SINGLE_GSM = 160;
    private static final int SMS_PART_GSM = 153;
    private static final int SMS_SINGLE_UCS2 = 70;
    private static final int SMS_PART_UCS2 = 67;

    private static final int STATE_SENDING = 4;

    // ------------------------------------------------------------ types

    public static boolean isImageType(int type) {
        return type == 2 || type == TYPE_SMS_IMAGE || type == TYPE_S3_IMAGE;
    }

    public static boolean isVideoType(int type) {
        return type == 6 || type == TYPE_SMS_VIDEO || type == TYPE_S3_VIDEO;
    }

    public static boolean isLocationType(int type) {
        return type == 3 || type == TYPE_SMS_LOCATION || type == TYPE_S3_LOCATION;
    }

    public static boolean isContactType(int type) {
        return type == 5 || type == TYPE_S3_CONTACT;
    }

    /** The S3 sharing types (image, video, location, contact). */
    public static boolean isSharingType(int type) {
        return type >= TYPE_S3_IMAGE && type <= TYPE_S3_CONTACT;
    }

    public static boolean isSharingMessage(DTMessage message) {
        return message != null && (message instanceof DtSharingContentMessage) && isSharingType(message.getMsgType());
    }

    private static boolean isSmsConversationType(int conversationType) {
        return conversationType == 3 || ResultCodes.isTypeFiveToSeven(conversationType);
    }

    /**
     * Whether a received message counts as unread and may notify: user content from somebody else,
     * not a local tip.
     */
    public static boolean isNotifiableMessage(DTMessage message) {
        if (message == null || message.isTipMessage()) {
            return false;
        }
        if (message.isSentMsg(AppInfo.getInstance().getUserNumber(), AppInfo.getInstance().getUserId())) {
            return false;
        }
        int type = message.getMsgType();
        return type == TYPE_TEXT || type == TYPE_GIFT || type == TYPE_VOICE || type == TYPE_VOICE_MMS
                || isImageType(type) || isVideoType(type) || isLocationType(type) || isContactType(type)
                || type == 592;
    }

    /** The text a chat bubble or list preview shows for the message. */
    public static String getMessageContent(DTMessage message) {
        if (message == null || message.getContent() == null) {
            return "";
        }
        return message.getContent();
    }

    // ------------------------------------------------------------ creating

    /** An empty message of the class that goes with the type and the conversation. */
    public static DTMessage createMessageByConversation(int msgType, int conversationType) {
        DTMessage message;
        boolean sms = isSmsConversationType(conversationType);
        switch (msgType) {
            case TYPE_TEXT:
                message = sms ? new DtSmsTextMessage() : new DTMessage();
                break;
            case TYPE_VOICE:
                message = new DtVoiceMessage();
                break;
            case 2:
                message = new DtImageMessage();
                break;
            case TYPE_S3_IMAGE:
                message = new DtS3ImageMessage();
                break;
            case 6:
                message = new DtVideoMessage();
                break;
            case TYPE_S3_VIDEO:
                message = new DtS3VideoMessage();
                break;
            case 3:
                message = new DtLocationMessage();
                break;
            case TYPE_S3_LOCATION:
                message = new DtS3LocationMessage();
                break;
            case TYPE_SMS_LOCATION:
                message = new DTSmsLocationMessage();
                break;
            case 5:
                message = new DtContactMessage();
                break;
            case TYPE_S3_CONTACT:
                message = new DtS3ContactMessage();
                break;
            case TYPE_SMS_IMAGE:
            case TYPE_SMS_VIDEO:
            case TYPE_VOICE_MMS:
                message = new DTSmsMmsMessage();
                break;
            default:
                message = new DTMessage();
                break;
        }
        message.setMsgType(msgType);
        message.setConversationType(conversationType);
        return message;
    }

    private static void fillOutgoing(DTMessage message, String conversationId, boolean group, long time) {
        message.setMsgId(String.valueOf(TpClient.getInstance().allocMessageId()));
        message.setSenderId(AppInfo.getInstance().getUserNumber());
        message.setConversationId(conversationId);
        message.setConversationUserId(conversationId);
        message.setGroupChat(group);
        message.setMsgTimestamp(time);
        message.setMsgState(STATE_SENDING);
        message.setIsRead(1);
    }

    public static DTMessage createTextMessage(String content, boolean isGroup, String conversationId) {
        DTMessage message = new DTMessage();
        message.setMsgType(TYPE_TEXT);
        message.setContent(content);
        fillOutgoing(message, conversationId, isGroup, System.currentTimeMillis());
        return message;
    }

    /** A gift notice (type 14) to a user; the content is the amount. */
    public static DTMessage createNoticeMessage(String content, String userId) {
        DTMessage message = new DTMessage();
        message.setMsgType(TYPE_GIFT);
        message.setContent(content);
        fillOutgoing(message, userId, false, System.currentTimeMillis());
        return message;
    }

    /** One SMS text to a multi-party SMS conversation (types 5 to 7). */
    public static DtSmsTextMessage createSmsTextMessageFromConversation(String content, ConversationWithMembers conversation) {
        DtSmsTextMessage message = new DtSmsTextMessage();
        message.setContent(content);
        fillOutgoing(message, conversation.getConversationId(), true, System.currentTimeMillis());
        message.setConversationType(conversation.getConversationType());
        ArrayList<ConversationMember> members = conversation.getMembers();
        if (members != null && members.size() == 1) {
            message.setConversationPhoneNumber(members.get(0).getUserId());
        }
        return message;
    }

    /**
     * The text as SMS to a private-number conversation (type 3), split into as many messages as
     * SMS parts it needs (160 characters, or 70 for text outside the GSM alphabet; 153 / 67 per
     * part once split). Never empty.
     */
    public static ArrayList<DtSmsTextMessage> createSmsTextMessages(String content, GroupConversation conversation) {
        ArrayList<DtSmsTextMessage> list = new ArrayList<>();
        String phone = null;
        if (conversation.getTargetPhoneNumbers() != null && !conversation.getTargetPhoneNumbers().isEmpty()) {
            phone = conversation.getTargetPhoneNumbers().get(0);
        }
        long now = System.currentTimeMillis();
        for (String part : splitSms(content == null ? "" : content)) {
            DtSmsTextMessage message = new DtSmsTextMessage();
            message.setContent(part);
            fillOutgoing(message, conversation.getConversationId(), conversation.isGroup(), now++);
            message.setConversationType(conversation.getConversationType());
            message.setConversationPhoneNumber(phone);
            list.add(message);
        }
        return list;
    }

    static ArrayList<String> splitSms(String text) {
        ArrayList<String> parts = new ArrayList<>();
        boolean gsm = isGsm7(text);
        int single = gsm ? SMS_SINGLE_GSM : SMS_SINGLE_UCS2;
        int per = gsm ? SMS_PART_GSM : SMS_PART_UCS2;
        int length = 0;
        for (int k = 0; k < text.length(); k++) {
            length += unitsOf(text.charAt(k), gsm);
        }
        if (length <= single) {
            parts.add(text);
            return parts;
        }
        int i = 0;
        while (i < text.length()) {
            int end = i;
            int units = 0;
            while (end < text.length() && units + unitsOf(text.charAt(end), gsm) <= per) {
                units += unitsOf(text.charAt(end), gsm);
                end++;
            }
            // keep surrogate pairs together
            if (end < text.length() && Character.isHighSurrogate(text.charAt(end - 1))) {
                end--;
            }
            parts.add(text.substring(i, end));
            i = end;
        }
        return parts;
    }

    /** Extension-table characters take two GSM units. */
    private static int unitsOf(char c, boolean gsm) {
        return gsm && "^{}\\[~]|€".indexOf(c) >= 0 ? 2 : 1;
    }

    private static boolean isGsm7(String text) {
        final String gsm = "@£$¥èéùìòÇ\nØø\rÅåΔ_ΦΓΛΩΠΨΣΘΞÆæßÉ !\"#¤%&'()*+,-./0123456789:;<=>?"
                + "¡ABCDEFGHIJKLMNOPQRSTUVWXYZÄÖÑÜ§¿abcdefghijklmnopqrstuvwxyzäöñüà^{}\\[~]|€";
        for (int i = 0; i < text.length(); i++) {
            if (gsm.indexOf(text.charAt(i)) < 0) {
                return false;
            }
        }
        return true;
    }

    /**
     * Tells an SMS gateway or the group service that a private number's settings changed: the
     * number is the content (with its forwarding and suspension as JSON when the item is given)
     * and tag carries the changed bits.
     */
    public static DtClientPropertyChangedNotifyMessage createGaldeRiaChangedMessage(String privateNumber, int tag, GaldeRiaItemOfMine item) {
        DtClientPropertyChangedNotifyMessage message = new DtClientPropertyChangedNotifyMessage();
        message.setMsgId(String.valueOf(TpClient.getInstance().allocMessageId()));
        message.setGroupChat(false);
        message.setSenderId(AppInfo.getInstance().getUserNumber());
        message.setCategory(CATEGORY_PRIVATE_NUMBER);
        message.setTag(tag);
        message.setMsgTimestamp(System.currentTimeMillis());
        String content = privateNumber;
        if (item != null) {
            try {
                JSONObject json = new JSONObject();
                json.put("phoneNumber", privateNumber);
                json.put("suspend", item.suspendFlag ? 1 : 0);
                json.put("callForward", item.callForwardFlag ? 1 : 0);
                json.put("forwardNumber", item.forwardNumber == null ? "" : item.forwardNumber);
                json.put("callBlockHandle", item.callBlockHandle);
                json.put("doNotDisturb", item.doNotDisturbFlag ? 1 : 0);
                content = json.toString();
            } catch (JSONException e) {
                TZLog.e(TAG, "createGaldeRiaChangedMessage " + e);
            }
        }
        message.setContent(content);
        return message;
    }

    // ------------------------------------------------------------ copying

    private static DtSharingContentMessage newSharing(int family, Conversation conversation) {
        boolean sms = isSmsConversationType(conversation.getConversationType());
        if (family == 0) {
            return sms ? withType(new DTSmsMmsMessage(), TYPE_SMS_IMAGE) : withType(new DtS3ImageMessage(), TYPE_S3_IMAGE);
        } else if (family == 1) {
            return sms ? withType(new DTSmsMmsMessage(), TYPE_SMS_VIDEO) : withType(new DtS3VideoMessage(), TYPE_S3_VIDEO);
        } else {
            return sms ? withType(new DTSmsLocationMessage(), TYPE_SMS_LOCATION) : withType(new DtS3LocationMessage(), TYPE_S3_LOCATION);
        }
    }

    private static DtSharingContentMessage withType(DtSharingContentMessage message, int type) {
        message.setMsgType(type);
        return message;
    }

    private static void copyContent(DtSharingContentMessage from, DtSharingContentMessage to) {
        to.setContent(from.getContent());
        to.setSmallClipId(from.getSmallClipId());
        to.setSmallClipName(from.getSmallClipName());
        to.setSmallClipPath(from.getSmallClipPath());
        to.setSmallClipSize(from.getSmallClipSize());
        to.setBigClipId(from.getBigClipId());
        to.setBigClipName(from.getBigClipName());
        to.setBigClipPath(from.getBigClipPath());
        to.setBigClipSize(from.getBigClipSize());
        // the uploaded copies can be shared again without uploading
        to.setS3ThumbnailUrl(from.getS3ThumbnailUrl() == null ? "" : from.getS3ThumbnailUrl());
        to.setS3ContentUrl(from.getS3ContentUrl() == null ? "" : from.getS3ContentUrl());
        to.setVideoPath(from.getVideoPath());
        if (from instanceof ILocation && to instanceof ILocation) {
            ((ILocation) to).setLatitude(((ILocation) from).getLatitude());
            ((ILocation) to).setLongitude(((ILocation) from).getLongitude());
            ((ILocation) to).setZoomLevel(((ILocation) from).getZoomLevel());
        }
    }

    /**
     * Copies a sharing message of the source's family (image, video or location, whichever the
     * source type says) into the conversation.
     */
    private static DTMessage copySharing(DTMessage source, Conversation conversation, Date date) {
        int type = source.getMsgType();
        int family = isImageType(type) ? 0 : isVideoType(type) ? 1 : isLocationType(type) ? 2 : -1;
        if (family < 0) {
            TZLog.w(TAG, "copySharing unexpected type " + type);
            return null;
        }
        DtSharingContentMessage copy = newSharing(family, conversation);
        if (source instanceof DtSharingContentMessage) {
            copyContent((DtSharingContentMessage) source, copy);
        } else {
            copy.setContent(source.getContent());
        }
        fillOutgoing(copy, conversation.getConversationId(), conversation.isGroup(), date.getTime());
        copy.setConversationType(conversation.getConversationType());
        return copy;
    }

    public static DTMessage copyImageMessage(DTMessage source, Conversation conversation, Date date) {
        return copySharing(source, conversation, date);
    }

    public static DTMessage copyVideoMessage(DTMessage source, Conversation conversation, Date date) {
        return copySharing(source, conversation, date);
    }

    public static DTMessage copyLocationMessage(DTMessage source, Conversation conversation, Date date) {
        return copySharing(source, conversation, date);
    }

    /** A contact card copy; the caller sets the addressing fields. */
    public static DTMessage copyContactMessage(DTMessage source, String conversationUserId, Date date) {
        DtSharingContentMessage copy = new DtS3ContactMessage();
        copy.setMsgType(TYPE_S3_CONTACT);
        if (source instanceof DtSharingContentMessage) {
            copyContent((DtSharingContentMessage) source, copy);
        } else {
            copy.setContent(source.getContent());
        }
        copy.setConversationUserId(conversationUserId);
        copy.setMsgTimestamp(date.getTime());
        return copy;
    }

    /** A voice message copy, or null when the source's recording is not on this phone. */
    public static DTMessage copyVoiceMessage(DTMessage source, String conversationUserId, Date date) {
        if (!(source instanceof DtVoiceMessage)) {
            return null;
        }
        DtVoiceMessage voice = (DtVoiceMessage) source;
        String path = voice.getVoiceFilePath();
        if (path == null || !new File(path).exists()) {
            TZLog.w(TAG, "copyVoiceMessage no voice file " + path);
            return null;
        }
        DtVoiceMessage copy = new DtVoiceMessage();
        copy.setMsgType(TYPE_VOICE);
        copy.setVoiceFilePath(path);
        copy.setDuration(voice.getDuration());
        copy.setContent(voice.getContent());
        copy.setIsForwarded(true);
        copy.setConversationUserId(conversationUserId);
        copy.setMsgTimestamp(date.getTime());
        return copy;
    }

    /** A voice MMS (type 336) copy into an SMS conversation. */
    public static DTMessage copyMmsMessage(DTMessage source, Conversation conversation, Date date) {
        DTSmsMmsMessage copy = new DTSmsMmsMessage();
        copy.setMsgType(TYPE_VOICE_MMS);
        if (source instanceof DtSharingContentMessage) {
            copyContent((DtSharingContentMessage) source, copy);
        } else {
            copy.setContent(source.getContent());
        }
        if (source instanceof DTSmsMmsMessage) {
            DTSmsMmsMessage mms = (DTSmsMmsMessage) source;
            copy.setVoicePath(mms.getVoicePath());
            copy.setDurationTime(mms.getDurationTime());
            copy.setContentUrl(mms.getContentUrl());
            copy.setThumbnailUrl(mms.getThumbnailUrl());
        }
        if (conversation instanceof GroupConversation && ((GroupConversation) conversation).getTargetPhoneNumbers() != null
                && !((GroupConversation) conversation).getTargetPhoneNumbers().isEmpty()) {
            copy.setTargetPhoneNumber(((GroupConversation) conversation).getTargetPhoneNumbers().get(0));
        }
        fillOutgoing(copy, conversation.getConversationId(), conversation.isGroup(), date.getTime());
        copy.setConversationType(conversation.getConversationType());
        return copy;
    }

    // ------------------------------------------------------------ sending

    /** Group sharing messages go out through the group S3 sender. */
    public static void sendGroupMessage(DTMessage message) {
        if (message instanceof DtSharingContentMessage) {
            S3GroupMessageManager.getInstance().sendMessage2((DtSharingContentMessage) message);
        } else {
            TZLog.w(TAG, "sendGroupMessage not a sharing message, type " + message.getMsgType());
        }
    }

    /**
     * After a forwarded voice message was sent: it is stored as forwarded, so its recording is
     * kept with the new message.
     */
    public static void sendVoiceMessages(DTMessage message) {
        if (message instanceof DtVoiceMessage) {
            ((DtVoiceMessage) message).setIsForwarded(true);
            ChatManager.getInstance().saveMessageToDb(message);
        }
    }

    /**
     * Shrinks the picked video to the size CallConfig allows (FfmpegHelper, into bigClipPath),
     * then sends the message. Runs in the background; MessageChatActivity.imageSendPending is set
     * meanwhile so the chat does not start a second compression.
     */
    public static void compressAndSendVideo(final DtSharingContentMessage message, final String bigClipPath,
                                            final MessageChatActivity activity, final String videoPath, final String videoUri) {
        MessageChatActivity.imageSendPending = true;
        final Context context = activity == null ? null : activity.getApplicationContext();
        new Thread(new Runnable() {
            @Override
            public void run() {
                boolean compressed = false;
                try {
                    Uri uri = videoUri == null || videoUri.isEmpty() ? null : Uri.parse(videoUri);
                    FfmpegHelper.scaleVideo(uri, videoPath, bigClipPath, context);
                    File out = new File(bigClipPath);
                    if (out.exists()) {
                        message.setBigClipSize((int) out.length());
                    }
                    compressed = true;
                } catch (Throwable e) {
                    TZLog.e(TAG, "compressAndSendVideo " + e);
                }
                final boolean send = compressed;
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        MessageChatActivity.imageSendPending = false;
                        if (!send) {
                            return;
                        }
                        message.setVideoPath(null);
                        SharingMessageManager.getInstance().sendMessage(message);
                    }
                });
            }
        }, "compress-video").start();
    }

    // ------------------------------------------------------------ video

    /** Size, length and rotation of a video. */
    public static class VideoInfo {
        public int videoWidth;
        public int videoHeight;
        public long duration;
        public int rotation;

        public int getVideoWidth() {
            return videoWidth;
        }

        public int getVideoHeight() {
            return videoHeight;
        }

        public long getDuration() {
            return duration;
        }

        public int getRotation() {
            return rotation;
        }
    }

    /**
     * Reads the video's size (turned for a rotated video), length and rotation, from the file or
     * else the content URI; null when neither can be read.
     */
    public static VideoInfo getVideoInfo(String videoPath, Context context, Uri videoUri) {
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            if (videoPath != null && new File(videoPath).exists()) {
                retriever.setDataSource(videoPath);
            } else if (videoUri != null && context != null) {
                retriever.setDataSource(context, videoUri);
            } else {
                return null;
            }
            VideoInfo info = new VideoInfo();
            info.videoWidth = parseInt(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH));
            info.videoHeight = parseInt(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT));
            info.duration = parseInt(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION));
            info.rotation = parseInt(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_ROTATION));
            if (info.rotation == 90 || info.rotation == 270) {
                int w = info.videoWidth;
                info.videoWidth = info.videoHeight;
                info.videoHeight = w;
            }
            return info;
        } catch (RuntimeException e) {
            TZLog.e(TAG, "getVideoInfo " + e);
            return null;
        } finally {
            try {
                retriever.release();
            } catch (Exception ignored) {
            }
        }
    }

    /** Whether the file is a video this phone can read (a video track with a length). */
    public static boolean isVideoPlayable(String path) {
        if (path == null || !new File(path).exists()) {
            return false;
        }
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            retriever.setDataSource(path);
            String hasVideo = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_HAS_VIDEO);
            long duration = parseInt(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION));
            return "yes".equals(hasVideo) && duration > 0;
        } catch (RuntimeException e) {
            return false;
        } finally {
            try {
                retriever.release();
            } catch (Exception ignored) {
            }
        }
    }

    private static int parseInt(String value) {
        if (value == null) {
            return 0;
        }
        try {
            return Integer.parseInt(value.trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }
}
