package app.ptt;

import me.syvovik.app.im.datatype.message.DtVoiceMessage;

/**
 * Voice message events. Most of them name the message by a group id and message id string pair.
 */
public interface VoiceMessageCallback {
    void onFileSaved(String groupId, String msgId);

    void onPlayError(int result, String groupId, String msgId);

    void onAutoPlayChanged(boolean autoPlay);

    void onProgress(int seconds);

    void onPathChanged(String filePath);

    void onDownloadStarted(String groupId, String msgId);

    /**
     * Only a progress value is passed, with no ids, so the receiver must know which download is
     * running.
     */
    void onDownloadProgress(int progress);

    void onMessageReceived(DtVoiceMessage message);

    void onRecordCancelled(String groupId, String path);

    void onRecordFinished(String groupId, String path);

    void onStart();

    void onStop();

    void onPlayStarted(String groupId, String msgId);

    void onPlayFinished(String groupId, String msgId);

    void onSeek(int progress);

    void onMessagePlayed(DtVoiceMessage message);

    void onPause();

    void onResume();

    void onMessageDeleted(DtVoiceMessage message);

    void onSendProgress(String groupId, String msgId, int progress);

    void onClear();

    void onUserUpdated(String userId, String filePath);

    void onGroupUpdated(String groupId, String filePath);
}
