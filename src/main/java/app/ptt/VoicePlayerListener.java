package app.ptt;

import me.elrania.app.im.ptt.DTVoicePlayer;

/**
 * 播放状态监听接口
 */
public interface VoicePlayerListener {
    /**
     * 播放器出错
     */
    void onPlayerError(DTVoicePlayer voicePlayer);

    /**
     * 播放器暂停
     */
    void onPlayerPaused(DTVoicePlayer voicePlayer);

    /**
     * 播放器停止
     */
    void onPlayerStopped(DTVoicePlayer voicePlayer);

    /**
     * 播放完成
     */
    void onPlayerCompleted(DTVoicePlayer voicePlayer);
}
