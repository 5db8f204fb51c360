/*
 * Pairs a total limit with a video list key name; both fields are public, so they can be changed
 * directly as well as read through the getters, and toString quotes the key name.
 */
package ads.manager.data;

public class VideoListLimitData {
    public int totalLimit;
    public String videoListKeyName;

    public VideoListLimitData(int totalLimit, String videoListKeyName) {
        this.totalLimit = totalLimit;
        this.videoListKeyName = videoListKeyName;
    }

    public int getTotalLimit() {
        return totalLimit;
    }

    public String getVideoListKeyName() {
        return videoListKeyName;
    }

    @Override
    public String toString() {
        return "VideoListLimitData{" +
                "totalLimit=" + totalLimit +
                ", videoListKeyName='" + videoListKeyName + '\'' +
                '}';
    }
}
