package app.ptt;

import me.elrania.app.im.ptt.DTPttSession;

/**
 * 对讲信息的监听接口
 */
public interface PttSessionListener {
    /**
     * 录制信息到达
     */
    void onPttSesionRecordingDataArrived();

    /**
     * session关闭
     */
    void onPttSessionClosed(DTPttSession session);

    /**
     * 数据已保存
     */
    void onPttSessionDataSaved(int Count);

    /**
     * session创建失败
     */
    void onPttSessionFailedToCreateSession();

    /**
     * session加入失败
     */
    void onPttSessionFailedToJoinSession();

    /**
     * 开始录制，设置sessionId和streamId
     */
    void onPttSessionRecordStart(long sessionId, long streamId);
}
