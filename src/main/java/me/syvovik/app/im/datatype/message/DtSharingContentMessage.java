package me.syvovik.app.im.datatype.message;

import android.net.Uri;

/**
 * A message that shares a file: a small clip (thumbnail) and a big clip (the content), each with
 * its object id, name, local path and size, the S3 addresses they were uploaded to, and for videos
 * the video file.
 */
public class DtSharingContentMessage extends DTMessage {

    private static final long serialVersionUID = 1L;

    private long smallClipId;
    private String smallClipName;
    private String smallClipPath;
    private int smallClipSize;
    private long bigClipId;
    private String bigClipName;
    private String bigClipPath;
    private int bigClipSize;
    private String s3ThumbnailUrl;
    private String s3ContentUrl;
    private String videoPath;
    /** Kept as text so that the message stays serializable. */
    private String videoUri;
    private int progressImg;

    public long getSmallClipId() {
        return smallClipId;
    }

    public void setSmallClipId(long smallClipId) {
        this.smallClipId = smallClipId;
    }

    public String getSmallClipName() {
        return smallClipName;
    }

    public void setSmallClipName(String smallClipName) {
        this.smallClipName = smallClipName;
    }

    public String getSmallClipPath() {
        return smallClipPath;
    }

    public void setSmallClipPath(String smallClipPath) {
        this.smallClipPath = smallClipPath;
    }

    public int getSmallClipSize() {
        return smallClipSize;
    }

    public void setSmallClipSize(int smallClipSize) {
        this.smallClipSize = smallClipSize;
    }

    public long getBigClipId() {
        return bigClipId;
    }

    public void setBigClipId(long bigClipId) {
        this.bigClipId = bigClipId;
    }

    public String getBigClipName() {
        return bigClipName;
    }

    public void setBigClipName(String bigClipName) {
        this.bigClipName = bigClipName;
    }

    public String getBigClipPath() {
        return bigClipPath;
    }

    public void setBigClipPath(String bigClipPath) {
        this.bigClipPath = bigClipPath;
    }

    public int getBigClipSize() {
        return bigClipSize;
    }

    public void setBigClipSize(int bigClipSize) {
        this.bigClipSize = bigClipSize;
    }

    public String getS3ThumbnailUrl() {
        return s3ThumbnailUrl;
    }

    public void setS3ThumbnailUrl(String s3ThumbnailUrl) {
        this.s3ThumbnailUrl = s3ThumbnailUrl;
    }

    public String getS3ContentUrl() {
        return s3ContentUrl;
    }

    public void setS3ContentUrl(String s3ContentUrl) {
        this.s3ContentUrl = s3ContentUrl;
    }

    public String getVideoPath() {
        return videoPath;
    }

    public void setVideoPath(String videoPath) {
        this.videoPath = videoPath;
    }

    /** The content URI of the video, as text. */
    public String getVideoUri() {
        return videoUri;
    }

    public void setVideoUri(Uri videoUri) {
        this.videoUri = videoUri == null ? null : videoUri.toString();
    }

    /** Upload or download progress, in percent. */
    public int getProgressImg() {
        return progressImg;
    }

    public void setProgressImg(int progressImg) {
        this.progressImg = progressImg;
    }

    @Override
    public String toString() {
        return super.toString() + " smallClipId=" + smallClipId + " smallClipName=" + smallClipName
                + " smallClipSize=" + smallClipSize + " bigClipId=" + bigClipId + " bigClipName=" + bigClipName
                + " bigClipSize=" + bigClipSize + " s3ThumbnailUrl=" + s3ThumbnailUrl
                + " s3ContentUrl=" + s3ContentUrl + " videoPath=" + videoPath;
    }
}
