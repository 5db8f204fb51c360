/*
 * Process-wide registry that starts raw-resource sounds and holds each AudioPlayer until it
 * finishes or is stopped. Players that fail to load are never added. Finished players remove
 * themselves through onFinished, while stopSound and stopAll stop, release and drop them directly.
 * All list changes are made under the list's own monitor.
 */
package app.util;

import android.content.Context;
import android.media.MediaPlayer;

import java.util.ArrayList;

import me.syvovik.app.im.log.TZLog;

public class AudioPlayerManager implements AudioPlayer.Listener {

    /**
     * Also serves as the monitor for every add, remove and iteration.
     */
    public ArrayList<AudioPlayer> audioPlayers = new ArrayList<>();

    public static AudioPlayerManager getInstance() {
        return InstanceHolder.getInstance();
    }

    @Override
    public void onFinished(AudioPlayer player) {
        TZLog.d("DTAudioPlayerManager", "onCompletion before remove size = " + audioPlayers.size());
        synchronized (audioPlayers) {
            // Removing an absent player, such as one stopSound already dropped, leaves the list
            // unchanged.
            audioPlayers.remove(player);
        }
        TZLog.d("DTAudioPlayerManager", "onCompletion after remove size = " + audioPlayers.size());
    }

    public void playSound(Context context, int raw) {
        AudioPlayer audioPlayer = new AudioPlayer(context, raw);
        MediaPlayer player = audioPlayer.getPlayer();
        if (player == null) {
            return;
        }
        audioPlayer.setLooping(false);
        // false selects the stream from TpClient.getVolumeMode rather than the ring stream.
        audioPlayer.play(false);
        audioPlayer.setListener(this);
        synchronized (audioPlayers) {
            audioPlayers.add(audioPlayer);
        }
        TZLog.d("DTAudioPlayerManager", "playSound audioPlayerList size = " + audioPlayers.size());
    }

    public void playSoundWithLoops(Context context, int raw, int loops) {
        AudioPlayer audioPlayer = new AudioPlayer(context, raw);
        MediaPlayer player = audioPlayer.getPlayer();
        if (player == null) {
            return;
        }
        audioPlayer.setLooping(false);
        audioPlayer.play(false);
        audioPlayer.setListener(this);
        // loops is the number of replays after the first play.
        audioPlayer.setLoopTimes(loops);
        synchronized (audioPlayers) {
            audioPlayers.add(audioPlayer);
        }
        TZLog.d("DTAudioPlayerManager", "playSoundWithLoops audioPlayerList size = " + audioPlayers.size());
    }

    public void stopSound(int raw) {
        AudioPlayer toAudioPlayer = null;
        String audioId = String.valueOf(raw);
        synchronized (audioPlayers) {
            for (AudioPlayer audioPlayer : audioPlayers) {
                // Only the first player with this resource id is stopped, so a sound started twice
                // needs two calls.
                if (audioPlayer.getSourceId().equals(audioId)) {
                    audioPlayer.stop();
                    audioPlayer.release();
                    toAudioPlayer = audioPlayer;
                    break;
                }
            }
            if (toAudioPlayer != null) {
                // Removed after the loop because removing inside a for-each over an ArrayList
                // throws ConcurrentModificationException.
                audioPlayers.remove(toAudioPlayer);
            }
        }
    }

    public void stopAll() {
        synchronized (audioPlayers) {
            for (AudioPlayer audioPlayer : audioPlayers) {
                audioPlayer.stop();
                audioPlayer.release();
            }
            audioPlayers.clear();
        }
    }

    /**
     * INSTANCE is created when getInstance first touches this class, and JVM class initialization
     * makes that happen once.
     */
    public static final class InstanceHolder {
        public static final AudioPlayerManager INSTANCE = new AudioPlayerManager();

        public static AudioPlayerManager getInstance() {
            return INSTANCE;
        }
    }
}
