/*
 * Callback contract for one upload: cancellation, failure with an exception, byte progress, and
 * success with a result URL string.
 */
package app.s3;

public interface UploadCallback {
    void onCanceled();
    void onFailure(Exception transferException);
    void onProgress(long bytesCurrent, long bytesTotal);
    void onSuccess(String resultUrl);
}
