package me.elrania.app.im.call.recording;

import java.io.Serializable;

/**
 * One piece of a call recording, as its m3u8 playlist lists it: its place in the list, its length
 * in seconds, the URLs of its MP3 data and of the key it is encrypted with, and the local file it
 * is kept in once downloaded.
 */
public class RecordingModel implements Serializable {
    private static final long serialVersionUID = 1L;

    private int position;
    private int duration;
    private String mp3Url;
    private String keyUrl;
    private String filePath;

    public int getPosition() {
        return position;
    }

    public void setPosition(int position) {
        this.position = position;
    }

    public int getDuration() {
        return duration;
    }

    public void setDuration(int duration) {
        this.duration = duration;
    }

    public String getMp3Url() {
        return mp3Url;
    }

    public void setMp3Url(String mp3Url) {
        this.mp3Url = mp3Url;
    }

    public String getKeyUrl() {
        return keyUrl;
    }

    public void setKeyUrl(String keyUrl) {
        this.keyUrl = keyUrl;
    }

    public String getFilePath() {
        return filePath;
    }

    public void setFilePath(String filePath) {
        this.filePath = filePath;
    }

    @Override
    public String toString() {
        return "RecordingModel{position=" + position + ", duration=" + duration + ", mp3=" + mp3Url + "}";
    }
}
