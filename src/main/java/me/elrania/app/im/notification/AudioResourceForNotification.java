package me.elrania.app.im.notification;

import java.io.Serializable;

/**
 * A sound a notification can play: one of the app's own ringtones (a raw resource, by its
 * position in the app's list) or a ringtone or music file of the user's.
 */
public class AudioResourceForNotification implements Serializable {
    private static final long serialVersionUID = 1L;

    public enum AudioResourcesType {
        SystemRingtone,
        CustomRingtone,
        CustomMusic
    }

    /** One of the app's own ringtones. */
    public static class SystemAudioMetaData implements Serializable {
        private static final long serialVersionUID = 1L;
        public String name;
        /** The raw resource of the sound. */
        public int res;
        /** The index in the app's ringtone list. */
        public int position;
    }

    /** A sound file of the user's. */
    public static class CustomAudioMetaData implements Serializable {
        private static final long serialVersionUID = 1L;
        public String name;
        public String path = "";
        public boolean isRingtone;
        public boolean isMusic;
    }

    public AudioResourcesType mAudioResourcesType = AudioResourcesType.SystemRingtone;
    public SystemAudioMetaData mSystemAudioMetaData = new SystemAudioMetaData();
    public CustomAudioMetaData mCustomAudioMetaData = new CustomAudioMetaData();

    @Override
    public String toString() {
        if (mAudioResourcesType == AudioResourcesType.SystemRingtone) {
            return "system ringtone " + mSystemAudioMetaData.position + " " + mSystemAudioMetaData.name;
        }
        return mAudioResourcesType + " " + mCustomAudioMetaData.path;
    }
}
