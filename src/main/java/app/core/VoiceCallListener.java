package app.core;

import me.syvovik.app.im.datatype.message.DtVoiceMessage;

/**
 * Told by ChatManager (its listener list) of voice messages being recorded, sent, downloaded and
 * played, of walkie-talkie talks, and of the voice call that carries them. Voice messages are
 * named by their server id and client id (or message id and sender id). Every method does nothing
 * by default, so a listener overrides only what it shows.
 */
public interface VoiceCallListener {
    // ------------------------------------------------------------ voice messages
    default void onVoiceMessageReceived(DtVoiceMessage message) {}

    default void onVoiceMessageSent(DtVoiceMessage message) {}

    default void onRecordStarted() {}

    default void onRecordStopped() {}

    default void onRecordCanceled() {}

    default void onRecordCancelled(String serverId, String clientId) {}

    default void onRecordFinished(String serverId, String clientId) {}

    default void onRecordProgress(int progress) {}

    default void onRecordVolume(int volume) {}

    default void onRecordTimeLimit(int seconds) {}

    default void onRecordError(int error) {}

    default void onRecordResult(int result) {}

    default void onSendProgress(String serverId, String clientId, int progress) {}

    default void onVoiceFileSaved(String serverId, String clientId) {}

    default void onDownloadStarted(String serverId, String clientId) {}

    default void onDownloadProgress(int percent) {}

    default void onDownloadProgress(String messageId, String senderId, int percent) {}

    default void onDownloadFinished(String messageId, String senderId) {}

    default void onVoiceDownloaded(String uri, String userId, int result) {}

    // ------------------------------------------------------------ playing
    default void onPlayStarted(String serverId, String clientId) {}

    default void onPlayProgress(int playTime) {}

    default void onPlayProgress(int progress, String messageId, String senderId) {}

    default void onPlayPaused(String messageId, String senderId) {}

    default void onPlayResumed(String messageId, String senderId) {}

    default void onPlayFinished(String serverId, String clientId) {}

    default void onPauseVoice() {}

    default void onResumeVoice() {}

    default void onSeek(int position) {}

    default void onPathChanged(String path) {}

    default void onAutoPlayChanged(boolean autoPlay) {}

    default void onAudioRouteChanged(String messageId, String senderId) {}

    default void onSpeakerChanged(boolean speakerOn) {}

    default void onVoicePlayProgress(int progress, String messageId, String senderId) {}

    default void onVoicePlayFinished(String messageId, String senderId) {}

    default void onVoicePlayError(int error, String serverId, String clientId) {}

    default void onError(String message) {}

    // ------------------------------------------------------------ talks (walkie-talkie)
    default void onTalkReady() {}

    default void onTalkStarted() {}

    default void onTalkStopped() {}

    default void onTalkEnded() {}

    default void onUserUpdated(String userId, String data) {}

    default void onGroupUpdated(String groupId, String data) {}

    default void onInviteReceived(String groupId, String userId) {}

    default void onInviteCanceled(String groupId, String userId) {}

    default void onInviteResult(int result) {}

    default void onJoinResult(boolean success) {}

    default void onLeaveResult(int result) {}

    default void onMemberJoined(String groupId, String userId) {}

    default void onMemberLeft(String groupId, String userId) {}

    default void onSpeakerStarted(String groupId, String userId) {}

    default void onSpeakerStopped(String groupId, String userId) {}

    default void onMuteAllChanged(int muteAll) {}

    default void onStatusChanged(String status) {}

    // ------------------------------------------------------------ the call and the list
    default void onCallConnected() {}

    default void onCallEnded() {}

    default void onCallQualityChanged(int quality) {}

    default void onMessageListChanged() {}
}
