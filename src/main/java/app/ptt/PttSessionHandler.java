package app.ptt;

import me.elrania.app.im.ptt.DTPttSession;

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
    void onSessionStarted(String groupId, int msgId, String code, String message);

    /**
     * session状态
     */
    void onSessionState(int stateCode);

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
}
