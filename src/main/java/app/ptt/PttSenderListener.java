package app.ptt;

import me.elrania.app.im.ptt.DTPttSession;
import me.syvovik.app.im.datatype.message.DtVoiceMessage;

/**
 * 发送监听接口
 */
public interface PttSenderListener {
    /**
     * 录制数据到达
     */
    void onRecordingDataArrived();

    /**
     * 声音变化
     */
    void onVolumeChanged(int progress);

    /**
     * 时长变化
     */
    void onDurationProgress(int duration);

    /**
     * 达到最大时长
     */
    void onMaxDurationReached(PttSender pttSender);

    /**
     * 发送取消
     */
    void onSendCancelled(PttSender pttSender);

    /**
     * 发送失败
     */
    void onSendFailed(PttSender pttSender);

    /**
     * session关闭
     */
    void onSessionClosed(DTPttSession dtSession);

    /**
     * sender停止
     */
    void onSenderStopped(PttSender pttSender);

    /**
     * 语音准备好
     */
    default void onVoiceMessageReady(DtVoiceMessage message) {
    }
}
