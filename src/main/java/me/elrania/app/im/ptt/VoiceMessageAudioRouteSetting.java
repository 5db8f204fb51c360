package me.elrania.app.im.ptt;

import android.content.Context;
import android.content.SharedPreferences;

import me.elrania.app.im.manager.DTApplication;

/**
 * Where voice messages are played: through the loudspeaker or the earpiece. The choice is kept in
 * the application's "voice_message_audio_route" preferences, so it outlasts the process; the
 * loudspeaker is the default.
 */
public class VoiceMessageAudioRouteSetting {
    public enum VoiceMessageAudioRoute {
        SPEAKER,
        EARPHONE
    }

    private static final String PREFS_NAME = "voice_message_audio_route";
    private static final String ROUTE_KEY = "audio_route";

    private static final class Holder {
        private static final VoiceMessageAudioRouteSetting INSTANCE = new VoiceMessageAudioRouteSetting();
    }

    public static VoiceMessageAudioRouteSetting getInstance() {
        return Holder.INSTANCE;
    }

    private VoiceMessageAudioRoute route;

    private VoiceMessageAudioRouteSetting() {
    }

    private static SharedPreferences prefs() {
        return DTApplication.getInstance().getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    public synchronized VoiceMessageAudioRoute getAudioRoute() {
        if (route == null) {
            String saved = prefs().getString(ROUTE_KEY, VoiceMessageAudioRoute.SPEAKER.name());
            try {
                route = VoiceMessageAudioRoute.valueOf(saved);
            } catch (IllegalArgumentException e) {
                route = VoiceMessageAudioRoute.SPEAKER;
            }
        }
        return route;
    }

    public synchronized void setAudioRoute(VoiceMessageAudioRoute newRoute) {
        if (newRoute == null) {
            return;
        }
        route = newRoute;
        prefs().edit().putString(ROUTE_KEY, newRoute.name()).apply();
    }

    public VoiceMessageAudioRoute getRoute() {
        return getAudioRoute();
    }

    public void setRoute(VoiceMessageAudioRoute newRoute) {
        setAudioRoute(newRoute);
    }

    /** The route now in force, as a readable name for the logs. */
    public String getCurrentAudioRoute() {
        return getAudioRoute().name();
    }
}
