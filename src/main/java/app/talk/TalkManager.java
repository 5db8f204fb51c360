package app.talk;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.ToneGenerator;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

import app.core.AppInfo;
import app.core.ChatManager;
import app.ptt.PushToTalkManager;
import app.util.TaskExecutor;
import me.elrania.app.im.activity.DTActivity;
import me.elrania.app.im.entity.ContactListItemModel;
import me.elrania.app.im.entity.GroupModel;
import me.elrania.app.im.manager.AppConnectionManager;
import me.elrania.app.im.manager.DTApplication;
import me.elrania.app.im.notification.AudioResourceForNotification;
import me.elrania.app.im.notification.CustomNotificationItem;
import me.elrania.app.im.notification.MoreNotificationRingtoneMgr;
import me.elrania.app.im.talk.TalkService;
import me.elrania.app.im.talk.TalkSoundType;
import me.syvovik.app.im.datatype.DTGroupContact;
import me.syvovik.app.im.datatype.message.DtVoiceMessage;
import me.syvovik.app.im.log.TZLog;

/**
 * The walkie-talkie: the talk channels (sessions) the user has, stored by TalkDao, the one the
 * user is in, the voice messages missed in it, a pending invitation, and the talk settings (night
 * mode, background mode, the sounds of received voice, beeps and invitations). Speaking and
 * listening go through PushToTalkManager; while a channel is open, TalkService keeps the app in
 * the foreground.
 */
public class TalkManager {
    private static final String TAG = "TalkManager";
    private static final String PREFS = "elrania_talk_settings";

    /** UI states for the talk screen: no channel, the channel list, talking in a channel. */
    public static final int UI_STATE_NONE = 0;
    public static final int UI_STATE_SESSION_LIST = 1;
    public static final int UI_STATE_TALKING = 2;

    /** Ringtone setting types of the talk sounds: voice received, beep, invitation. */
    public static final int RINGTONE_VOICE_RECEIVED = 4;
    public static final int RINGTONE_BEEP = 5;
    public static final int RINGTONE_INVITATION = 6;

    private static final TalkManager INSTANCE = new TalkManager();

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final ArrayList<TalkSession> sessions = new ArrayList<TalkSession>();
    private final ArrayList<DtVoiceMessage> missedVoiceMessages = new ArrayList<DtVoiceMessage>();
    private TalkSession currentSession;
    private DtVoiceMessage pendingMessage;
    private TalkSessionListener talkListener;
    private boolean sessionListLoaded;
    private boolean sessionListShown;
    private int talkUiState = UI_STATE_NONE;
    private String inviteSenderId;
    private String inviteMessageId;
    private TalkRoomSummary inviteRoom;
    private MediaPlayer soundPlayer;
    private ToneGenerator toneGenerator;

    public static TalkManager getInstance() {
        return INSTANCE;
    }

    private static SharedPreferences prefs() {
        return DTApplication.getInstance().getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    private void notifyRefresh() {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (talkListener != null) {
                    talkListener.onRefresh();
                }
            }
        });
    }

    public void setTalkListener(TalkSessionListener listener) {
        this.talkListener = listener;
    }

    // ---------------------------------------------------------------- sessions

    /** Reads the recent channels from the database in the background, then tells the listener. */
    public void loadTalkSessionList() {
        TaskExecutor.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                final ArrayList<TalkSession> loaded = TalkDao.getRecentTalkSessions();
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        synchronized (sessions) {
                            sessions.clear();
                            if (loaded != null) {
                                sessions.addAll(loaded);
                            }
                        }
                        sessionListLoaded = true;
                        if (currentSession == null && talkUiState == UI_STATE_NONE && !sessions.isEmpty()) {
                            talkUiState = UI_STATE_SESSION_LIST;
                        }
                        if (talkListener != null) {
                            talkListener.onRefresh();
                        }
                    }
                });
            }
        });
    }

    /** After a login the channels are read again. */
    public void refresh() {
        loadTalkSessionList();
    }

    public boolean isSessionListLoaded() {
        return sessionListLoaded;
    }

    public void setSessionListShown(boolean shown) {
        this.sessionListShown = shown;
    }

    public ArrayList<TalkSession> getSessions() {
        synchronized (sessions) {
            return new ArrayList<TalkSession>(sessions);
        }
    }

    public ArrayList<TalkSession> getSessionList() {
        return getSessions();
    }

    public ArrayList<TalkSession> getTalkSessions() {
        return getSessions();
    }

    public List<TalkSession> getTalkSessionList() {
        return getSessions();
    }

    /** The channels of groups only. */
    public ArrayList<TalkSession> getGroupSessionList() {
        ArrayList<TalkSession> groups = new ArrayList<TalkSession>();
        for (TalkSession session : getSessions()) {
            if (session.isGroup()) {
                groups.add(session);
            }
        }
        return groups;
    }

    public TalkSession findTalkSession(String sessionId) {
        if (sessionId == null) {
            return null;
        }
        for (TalkSession session : getSessions()) {
            if (sessionId.equals(session.getSessionId())) {
                return session;
            }
        }
        return null;
    }

    public TalkSession getTalkSessionById(String sessionId) {
        return findTalkSession(sessionId);
    }

    /** The channel with the user or group a conversation is with. */
    public TalkSession getTalkByConversationId(String conversationId) {
        if (conversationId == null) {
            return null;
        }
        for (TalkSession session : getSessions()) {
            if (conversationId.equals(session.getExtraId())) {
                return session;
            }
        }
        return null;
    }

    public String getTalkTitle(String conversationId) {
        TalkSession session = getTalkByConversationId(conversationId);
        return session == null || session.name == null ? "" : session.name;
    }

    public void deleteSession(String sessionId) {
        TalkSession session = findTalkSession(sessionId);
        if (session != null && session == currentSession) {
            quitTalk(false);
        }
        synchronized (sessions) {
            sessions.remove(session);
        }
        TalkDao.deleteTalkSession(sessionId);
        notifyRefresh();
    }

    /** Closes a channel: it is left when it is the current one, and its end time is stored. */
    public void endTalkSession(String sessionId) {
        TalkSession session = findTalkSession(sessionId);
        if (session == null) {
            return;
        }
        if (session == currentSession) {
            quitTalk(true);
        }
        session.setEndTime(System.currentTimeMillis());
        TalkDao.updateTalkSession(session);
    }

    // ---------------------------------------------------------------- groups and members

    public GroupModel getGroupModel(String groupId) {
        return groupId == null ? null : TalkDao.getGroupById(groupId);
    }

    public GroupModel getTalkGroup(String groupId) {
        return getGroupModel(groupId);
    }

    public boolean isTalkGroup(String groupId) {
        return getGroupModel(groupId) != null;
    }

    public GroupModel getGroupBySessionId(String sessionId) {
        TalkSession session = findTalkSession(sessionId);
        return session == null || !session.isGroup() ? null : getGroupModel(session.getExtraId());
    }

    /** A member of the channel, read from the database the first time. */
    public GroupMemberInfo getMemberInfo(TalkSession session, String userId) {
        if (session == null || userId == null) {
            return null;
        }
        if (session.members == null) {
            session.members = TalkDao.getTalkBuddies(session.getSessionId());
        }
        if (session.members != null) {
            for (GroupMemberInfo member : session.members) {
                if (userId.equals(member.getUserId())) {
                    return member;
                }
            }
        }
        return null;
    }

    public GroupMemberInfo findMemberInfo(TalkSession session, String userId) {
        return getMemberInfo(session, userId);
    }

    /** Takes a member out of the current channel. */
    public void kickOutMember(String userId) {
        GroupMemberInfo member = getMemberInfo(currentSession, userId);
        if (member != null) {
            currentSession.members.remove(member);
            currentSession.setMemberCount(Math.max(0, currentSession.getMemberCount() - 1));
            TalkDao.updateTalkSession(currentSession);
            notifyRefresh();
        }
    }

    public void onGroupUsersAdded(String groupId, ArrayList<DTGroupContact> added) {
        TalkSession session = getTalkByConversationId(groupId);
        if (session != null && added != null) {
            session.setMemberCount(session.getMemberCount() + added.size());
            session.members = null;
            TalkDao.updateTalkSession(session);
            notifyRefresh();
        }
    }

    /** A one-to-one channel became a group channel. */
    public void onTalkGroupCreated(GroupModel group, GroupModel previous) {
        if (currentSession == null || group == null) {
            return;
        }
        currentSession.setExtraId(String.valueOf(group.getGroupId()));
        currentSession.setGroup(true);
        currentSession.name = group.getGroupName();
        currentSession.members = null;
        TalkDao.updateTalkSession(currentSession);
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (talkListener != null) {
                    talkListener.onTypeChanged(1);
                }
            }
        });
    }

    // ---------------------------------------------------------------- the current channel

    public TalkSession getCurrentSession() {
        return currentSession;
    }

    public TalkSession getCurrentTalkSession() {
        return currentSession;
    }

    public TalkSession getCurrentTalk() {
        return currentSession;
    }

    public int getTalkUiState() {
        return talkUiState;
    }

    public boolean isInTalkChannel() {
        return currentSession != null;
    }

    public boolean isTalkActive() {
        return currentSession != null;
    }

    /** In a channel and connected to the server. */
    public boolean isTalkEnabled() {
        return currentSession != null && Boolean.TRUE.equals(AppConnectionManager.getInstance().isConnected());
    }

    /** The user is speaking in the current channel. */
    public boolean isSpeaking() {
        return currentSession != null && PushToTalkManager.getInstance().isRecordingForUser(currentSession.getExtraId());
    }

    public boolean isTalkRunning() {
        return isSpeaking();
    }

    /** Somebody else is speaking, so the talk button waits. */
    public boolean isTalkLocked() {
        return PushToTalkManager.getInstance().isAnyRealtimePlaying();
    }

    public boolean isUserTalking(String userId) {
        if (userId == null) {
            return false;
        }
        if (userId.equals(AppInfo.getInstance().getUserNumber())) {
            return isSpeaking();
        }
        return PushToTalkManager.getInstance().isPlayingForUser(userId);
    }

    /** Whether a voice message of sender belongs to the channel the user is in. */
    public boolean isTalkOnForSender(String senderId) {
        if (currentSession == null || senderId == null) {
            return false;
        }
        return senderId.equals(currentSession.getExtraId()) || getMemberInfo(currentSession, senderId) != null;
    }

    public boolean isTalkPlaying(DtVoiceMessage message) {
        return message != null && currentSession != null
                && (currentSession.getExtraId() != null && currentSession.getExtraId().equals(message.getConversationUserId()));
    }

    /** Opens a channel: it becomes the current one, is stored, and the talk service starts. */
    public void startTalk(TalkSession session) {
        if (session == null) {
            return;
        }
        currentSession = session;
        session.setActiveTime(System.currentTimeMillis());
        if (TalkDao.hasTalkSession(session.getSessionId())) {
            TalkDao.updateTalkSession(session);
        } else {
            TalkDao.insertTalkSession(session);
            synchronized (sessions) {
                sessions.add(0, session);
            }
        }
        talkUiState = UI_STATE_TALKING;
        missedVoiceMessages.clear();
        pendingMessage = null;
        startService(TalkService.startForegroundAction);
        notifyRefresh();
    }

    public void joinTalk(TalkSession session) {
        startTalk(session);
    }

    public void joinTalkSession(TalkSession session) {
        startTalk(session);
    }

    /** Opens (or reopens) the one-to-one channel with a contact. */
    public void startTalkWithContact(ContactListItemModel contact) {
        if (contact == null) {
            return;
        }
        String userId = String.valueOf(contact.getUserId());
        TalkSession session = getTalkByConversationId(userId);
        if (session == null) {
            session = new TalkSession();
            session.setSessionId(userId);
            session.setExtraId(userId);
            session.setGroup(false);
            session.name = contact.getContactNameForUI();
            session.setMemberCount(2);
        }
        startTalk(session);
    }

    /** Leaves the current channel; showList goes back to the channel list, else to no channel. */
    public void quitTalk(boolean showList) {
        if (isSpeaking()) {
            PushToTalkManager.getInstance().stopTalk();
        }
        if (currentSession != null) {
            currentSession.setEndTime(System.currentTimeMillis());
            TalkDao.updateTalkSession(currentSession);
        }
        currentSession = null;
        pendingMessage = null;
        missedVoiceMessages.clear();
        talkUiState = showList ? UI_STATE_SESSION_LIST : UI_STATE_NONE;
        startService(TalkService.stopForegroundAction);
        notifyRefresh();
    }

    /** Starts speaking in the current channel. */
    public void beginTalk() {
        if (currentSession == null || currentSession.getExtraId() == null) {
            return;
        }
        try {
            long chatId = Long.parseLong(currentSession.getExtraId());
            playTalkSound(TalkSoundType.TALK_SOUND_BEGIN_TALK);
            PushToTalkManager.getInstance().startTalk(chatId, currentSession.isGroup());
        } catch (NumberFormatException e) {
            TZLog.e(TAG, "beginTalk: bad channel id " + currentSession.getExtraId());
        }
    }

    /** Stops speaking. */
    public void endTalk() {
        PushToTalkManager.getInstance().stopTalk();
        playTalkSound(TalkSoundType.TALK_SOUND_TALK_STOP);
    }

    /** When the app comes back, the screen shows the channel the user is still in. */
    public void resumeTalk() {
        if (currentSession != null) {
            talkUiState = UI_STATE_TALKING;
            notifyRefresh();
        }
    }

    /** The talk screen went away; the listener it was is dropped. */
    public void releaseTalkView() {
        talkListener = null;
    }

    /** When the talk screen's activity finishes, its listener is dropped. */
    public void cleanupForActivity(DTActivity activity) {
        if (activity != null && activity.isFinishing() && talkListener != null) {
            talkListener = null;
        }
    }

    /** Beeps the members of a channel: the beep is heard here and the channel is marked active. */
    public void sendBeep(String fromId, String toId, boolean isGroup) {
        playTalkSound(TalkSoundType.TALK_SOUND_BEEP);
        TalkSession session = getTalkByConversationId(toId);
        if (session != null) {
            session.setActiveTime(System.currentTimeMillis());
            TalkDao.updateTalkSession(session);
        }
        TZLog.i(TAG, "beep from " + fromId + " to " + toId + (isGroup ? " (group)" : ""));
    }

    private void startService(String action) {
        try {
            Intent intent = new Intent(DTApplication.getInstance(), TalkService.class);
            intent.setAction(action);
            DTApplication.getInstance().startService(intent);
        } catch (Exception e) {
            TZLog.e(TAG, "talk service " + action + ": " + e);
        }
    }

    // ---------------------------------------------------------------- records and voice messages

    /** Who talked in the current channel, as stored. */
    public ArrayList<TalkMember> getTalkRecords() {
        return currentSession == null ? new ArrayList<TalkMember>() : TalkDao.getTalkBuddyRecords(currentSession.getSessionId());
    }

    /** Reads the voice messages of the current channel the user has not heard. */
    public void loadMissedVoice() {
        missedVoiceMessages.clear();
        if (currentSession != null) {
            ArrayList<DtVoiceMessage> list = TalkDao.getMissVoiceMessages(currentSession.getSessionId(), 0);
            if (list != null) {
                missedVoiceMessages.addAll(list);
            }
        }
    }

    public ArrayList<DtVoiceMessage> getMissedVoiceMessages() {
        return missedVoiceMessages;
    }

    public DtVoiceMessage getPendingMessage() {
        return pendingMessage;
    }

    public boolean hasPendingVoice() {
        return pendingMessage != null;
    }

    /** A voice message arrived while nobody listened live: it waits to be played. */
    public void onOfflineVoiceMessage(DtVoiceMessage message) {
        if (message == null) {
            return;
        }
        if (currentSession != null) {
            missedVoiceMessages.add(message);
            TalkDao.saveMissVoiceMessage(currentSession.getSessionId(), message.getMsgId(), message.getSenderId());
        }
        playTalkSound(TalkSoundType.TALK_SOUND_VOICE_MESSAGE);
        notifyRefresh();
    }

    public void onRealtimeVoicePlaying(DtVoiceMessage message) {
        notifyRefresh();
    }

    public void onVoiceMessageFinished(DtVoiceMessage message, boolean offline) {
        if (message != null) {
            missedVoiceMessages.remove(message);
            TalkDao.deleteMissVoiceMessage(message.getMsgId(), message.getSenderId());
            if (pendingMessage == message) {
                pendingMessage = null;
            }
        }
        playTalkSound(TalkSoundType.TALK_SOUND_VOICE_PLAY_END);
        notifyRefresh();
    }

    /** A voice message for the current channel is offered on the talk screen. */
    public void showTalkVoiceMessage(DtVoiceMessage message) {
        pendingMessage = message;
        notifyRefresh();
    }

    public void playVoice() {
        DtVoiceMessage message = pendingMessage != null ? pendingMessage
                : (missedVoiceMessages.isEmpty() ? null : missedVoiceMessages.get(0));
        if (message != null) {
            pendingMessage = message;
            PushToTalkManager.getInstance().playVoiceMessage(message);
        }
    }

    public void pauseVoice() {
        if (pendingMessage != null) {
            PushToTalkManager.getInstance().stopPlayVoiceMessage(pendingMessage.getMsgId(), pendingMessage.getSenderId());
        }
    }

    /** Drops the waiting voice messages of the current channel. */
    public void cancelVoice() {
        pauseVoice();
        pendingMessage = null;
        missedVoiceMessages.clear();
        if (currentSession != null) {
            TalkDao.deleteMissVoiceMessages(currentSession.getSessionId());
        }
        notifyRefresh();
    }

    // ---------------------------------------------------------------- invitations

    public void setInviteSenderId(String senderId) {
        this.inviteSenderId = senderId;
    }

    public void setInviteMessageId(String messageId) {
        this.inviteMessageId = messageId;
    }

    public TalkRoomSummary getInviteRoom() {
        return inviteRoom;
    }

    /** Opens the channel with the user who invited. */
    public void acceptInvite() {
        if (inviteSenderId == null) {
            return;
        }
        TalkSession session = getTalkByConversationId(inviteSenderId);
        if (session == null) {
            session = new TalkSession();
            session.setSessionId(inviteSenderId);
            session.setExtraId(inviteSenderId);
            session.setMemberCount(2);
            if (inviteRoom != null) {
                session.name = inviteRoom.getGroupName();
            }
        }
        clearInvite();
        startTalk(session);
    }

    public void ignoreInvite() {
        clearInvite();
    }

    /** Opens the chat with the user who invited, where the invitation message is. */
    public void viewInviteMessage() {
        DTActivity activity = DTApplication.getInstance().getDtActivity();
        if (inviteSenderId != null && activity != null) {
            ChatManager.getInstance().openChatWithRedirect(inviteSenderId, activity);
        }
        clearInvite();
    }

    /** Plays the invitation sound when an invitation is waiting; the talk screen shows it. */
    public void showInviteDialog(Activity activity) {
        if (inviteSenderId != null) {
            playTalkSound(TalkSoundType.TALK_SOUND_INVITE);
            notifyRefresh();
        }
    }

    private void clearInvite() {
        inviteSenderId = null;
        inviteMessageId = null;
        inviteRoom = null;
    }

    // ---------------------------------------------------------------- settings

    public boolean isNightModeEnabled() {
        return prefs().getBoolean("night_mode", false);
    }

    public void setNightModeEnabled(boolean enabled) {
        prefs().edit().putBoolean("night_mode", enabled).apply();
    }

    /** The start of the night (no talk sounds), "HH:mm". */
    public String getNightModeStartTime() {
        return prefs().getString("night_start", "22:00");
    }

    public void setNightModeStartTime(String time) {
        prefs().edit().putString("night_start", time).apply();
    }

    public String getNightModeEndTime() {
        return prefs().getString("night_end", "07:00");
    }

    public void setNightModeEndTime(String time) {
        prefs().edit().putString("night_end", time).apply();
    }

    public boolean isBackgroundModeEnabled() {
        return prefs().getBoolean("background_mode", true);
    }

    public void setBackgroundModeEnabled(boolean enabled) {
        prefs().edit().putBoolean("background_mode", enabled).apply();
    }

    public boolean isBgModeOn() {
        return isBackgroundModeEnabled();
    }

    /** The app is in the background with a channel open and background mode allowed. */
    public boolean isBackgroundMode() {
        return currentSession != null && isBackgroundModeEnabled() && DTApplication.getInstance().isInBackground();
    }

    private boolean isNightNow() {
        if (!isNightModeEnabled()) {
            return false;
        }
        int now = minutesOfDay(new java.text.SimpleDateFormat("HH:mm", java.util.Locale.US).format(new java.util.Date()));
        int start = minutesOfDay(getNightModeStartTime());
        int end = minutesOfDay(getNightModeEndTime());
        return start <= end ? (now >= start && now < end) : (now >= start || now < end);
    }

    private static int minutesOfDay(String time) {
        try {
            String[] parts = time.split(":");
            return Integer.parseInt(parts[0]) * 60 + Integer.parseInt(parts[1]);
        } catch (Exception e) {
            return 0;
        }
    }

    public boolean isRingtoneSettingType(int type) {
        return type == RINGTONE_VOICE_RECEIVED || type == RINGTONE_BEEP || type == RINGTONE_INVITATION;
    }

    public boolean hasNotificationItem(int type) {
        return isRingtoneSettingType(type);
    }

    private final android.util.SparseArray<CustomNotificationItem> notificationItems = new android.util.SparseArray<CustomNotificationItem>();

    /** The sound setting of a talk sound type, read from the settings the first time. */
    public CustomNotificationItem getNotificationItem(int type) {
        if (!isRingtoneSettingType(type)) {
            return null;
        }
        CustomNotificationItem item = notificationItems.get(type);
        if (item == null) {
            item = new CustomNotificationItem();
            item.isInit = 1;
            int position = prefs().getInt("ringtone_" + type, defaultRingtonePosition(type));
            AudioResourceForNotification audio = MoreNotificationRingtoneMgr.getInstance().getSystemRingtone(position);
            if (audio != null) {
                item.audioResourceForNotification = audio;
            }
            notificationItems.put(type, item);
        }
        return item;
    }

    private static int defaultRingtonePosition(int type) {
        return type - RINGTONE_VOICE_RECEIVED;
    }

    /** Stores the sound the item of the type now holds. */
    public void saveNotificationItem(int type) {
        CustomNotificationItem item = notificationItems.get(type);
        if (item != null && item.audioResourceForNotification != null) {
            prefs().edit().putInt("ringtone_" + type, item.audioResourceForNotification.mSystemAudioMetaData.position).apply();
        }
    }

    /** Plays one of the talk sounds (never at night when night mode is on). */
    public void playTalkSound(TalkSoundType type) {
        if (type == null || isNightNow()) {
            return;
        }
        int ringtoneType;
        switch (type) {
            case TALK_SOUND_VOICE_MESSAGE:
                ringtoneType = RINGTONE_VOICE_RECEIVED;
                break;
            case TALK_SOUND_BEEP:
                ringtoneType = RINGTONE_BEEP;
                break;
            case TALK_SOUND_INVITE:
                ringtoneType = RINGTONE_INVITATION;
                break;
            default:
                ringtoneType = 0;
                break;
        }
        if (ringtoneType != 0) {
            CustomNotificationItem item = getNotificationItem(ringtoneType);
            int res = item == null || item.audioResourceForNotification == null ? 0 : item.audioResourceForNotification.mSystemAudioMetaData.res;
            if (res != 0) {
                playResource(res);
                return;
            }
        }
        int tone = type == TalkSoundType.TALK_SOUND_BUSY ? ToneGenerator.TONE_PROP_NACK : ToneGenerator.TONE_PROP_BEEP;
        try {
            if (toneGenerator == null) {
                toneGenerator = new ToneGenerator(AudioManager.STREAM_MUSIC, 80);
            }
            toneGenerator.startTone(tone, 150);
        } catch (RuntimeException e) {
            TZLog.w(TAG, "tone unavailable: " + e);
        }
    }

    private void playResource(int res) {
        try {
            if (soundPlayer != null) {
                soundPlayer.release();
            }
            soundPlayer = MediaPlayer.create(DTApplication.getInstance(), res);
            if (soundPlayer != null) {
                soundPlayer.start();
            }
        } catch (RuntimeException e) {
            TZLog.w(TAG, "talk sound unavailable: " + e);
        }
    }
}
