package me.syvovik.app.im.datatype.enums;

/**
 * What the wave animation of a voice message shows.
 */
public enum VoiceMessageWaveState {
    PLAY,
    PAUSE,
    STOP,
    MUTE
}
