/*
 * Event set that spans a voice message's life: recording, download, playback and its routing,
 * sending, deletion, and who is listening. The events carry ids, paths, progress numbers or the
 * message object itself.
 */
package app.ptt;

import me.syvovik.app.im.datatype.message.DtVoiceMessage;

/**
 * Voice message events. Most of them name the message by a group id and message id string pair.
 * Each does nothing by default, so a listener provides only the events it follows.
 */
public interface VoiceMessageCallback {
    default void onFileSaved(String groupId, String msgId) {
    }

    /**
     * result is an int code whose values this interface does not define.
     */
    default void onPlayError(int result, String groupId, String msgId) {
    }

    default void onAutoPlayChanged(boolean autoPlay) {
    }

    default void onProgress(int seconds) {
    }

    default void onPathChanged(String filePath) {
    }

    default void onDownloadStarted(String groupId, String msgId) {
    }

    default void onDownloadProgress(int progress) {
    }

    default void onMessageReceived(DtVoiceMessage message) {
    }

    /**
     * The recording events carry a group id and a file path instead of a message id.
     */
    default void onRecordCancelled(String groupId, String path) {
    }

    default void onRecordFinished(String groupId, String path) {
    }

    default void onStart() {
    }

    default void onStop() {
    }

    default void onPlayStarted(String groupId, String msgId) {
    }

    default void onPlayFinished(String groupId, String msgId) {
    }

    default void onSeek(int progress) {
    }

    default void onMessagePlayed(DtVoiceMessage message) {
    }

    default void onPause() {
    }

    default void onResume() {
    }

    default void onMessageDeleted(DtVoiceMessage message) {
    }

    default void onSendProgress(String groupId, String msgId, int progress) {
    }

    default void onClear() {
    }

    /**
     * User and group updates each pair an id with a file path.
     */
    default void onUserUpdated(String userId, String filePath) {
    }

    default void onGroupUpdated(String groupId, String filePath) {
    }

    /**
     * These four playback events name the message by message id and sender id, not by group id.
     */
    default void onPlayPaused(String msgId, String senderId) {
    }

    default void onPlayResumed(String msgId, String senderId) {
    }

    default void onPlayStopped(String msgId, String senderId) {
    }

    default void onPlayFailed(String msgId, String senderId) {
    }

    default void onRouteToEarphone(String msgId, String senderId) {
    }

    default void onMaxPlayingReached() {
    }

    default void onRecordingVolumeChanged(int volume) {
    }

    /**
     * Gives the message object itself, like the other DtVoiceMessage events.
     */
    default void onVoiceMessageChanged(DtVoiceMessage message) {
    }

    /** The one user now listening to what this end says. */
    default void onListenerChanged(String userId) {
    }

    default void onPauseVoice() {
    }

    default void onResumeVoice() {
    }

    /**
     * Takes no arguments, so no cause is passed with the failure.
     */
    default void onStartTalkFailed() {
    }
}
