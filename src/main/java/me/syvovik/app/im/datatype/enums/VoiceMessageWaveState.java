package me.syvovik.app.im.datatype.enums;

public class VoiceMessageWaveState {
}
