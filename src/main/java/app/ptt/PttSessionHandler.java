/*
 * Callback set for a push-to-talk session: binding, download results, talkback level, per-message
 * progress and errors, info, and receiver message changes. Most of them name the message by group
 * id and message id strings.
 */
package app.ptt;

import me.elrania.app.im.ptt.DTPttSession;
import me.syvovik.app.im.datatype.message.DtVoiceMessage;

/**
 * ptt session回调接口
 */
public interface PttSessionHandler {
    /**
     * 绑定session
     */
    void onSessionBound(DTPttSession session);

    /**
     * session开始
     */
    void onDownloadResultSession(String downloadPath, int errcode, String msgId, String senderId);

    /**
     * session状态
     */
    void onTalkbackLevelChanged(int level);

    /**
     * session操作
     */
    void onSessionProgress(String groupId, String msgId, int status);

    /**
     * session错误
     */
    void onSessionError(String groupId, String msgId);

    /**
     * session信息
     */
    void onSessionInfo(String message, String filePath);

    /**
     * Passes the changed message object itself instead of id strings.
     */
    void onReceiverVoiceMessageChanged(DtVoiceMessage message);
}
