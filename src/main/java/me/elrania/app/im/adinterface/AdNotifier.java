package me.elrania.app.im.adinterface;

/**
 * Told about a video ad of the given provider type: playing, failed to start, closed.
 */
public interface AdNotifier {

    void onPlayingVideo(int adType);

    void onStartVideoFailed(int adType);

    void adViewDidClose(int adType);
}
