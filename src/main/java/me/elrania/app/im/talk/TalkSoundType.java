/*
 * Enumerates seven talk sound kinds and holds no behaviour of its own.
 */
package me.elrania.app.im.talk;

public enum TalkSoundType {
    TALK_SOUND_BEGIN_TALK, TALK_SOUND_BUSY, TALK_SOUND_BEEP, TALK_SOUND_INVITE, TALK_SOUND_TALK_STOP, TALK_SOUND_VOICE_MESSAGE, TALK_SOUND_VOICE_PLAY_END
}
