/*
 * Translates TransferUtility state, progress and error events for one transfer into UploadCallback
 * calls, doing nothing when the callback is null. The failureReported flag, shared by
 * onStateChanged and onError, stops a FAILED state and an error from both reaching onFailure;
 * entering IN_PROGRESS clears it so a retried transfer can report failure again.
 */
package app.s3;

import com.amazonaws.mobileconnectors.s3.transferutility.TransferListener;
import com.amazonaws.mobileconnectors.s3.transferutility.TransferState;

/**
 * Listener of TransferUtility.
 * Will do the callback if task state change.
 */
public final class S3TransferListener implements TransferListener {


    public final UploadCallback callback;

    private boolean failureReported;

    public S3TransferListener(UploadCallback callback) {
        this.callback = callback;
    }

    @Override
    public void onStateChanged(int id, TransferState state) {
        if (callback != null) {
            if (state == TransferState.COMPLETED) {
                // Success carries an empty string as its result.
                callback.onSuccess("");
            } else if (state == TransferState.FAILED) {
                if (!failureReported) {
                    // The state change carries no cause, so a generic exception is passed; an
                    // earlier onError suppresses this call.
                    callback.onFailure(new Exception("amazon s3 library inner failed ! log by kestrel"));
                }
                failureReported = true;
            } else if (state == TransferState.IN_PROGRESS) {
                failureReported = false;
            } else if (state == TransferState.CANCELED) {
                callback.onCanceled();
            }
        }
    }

    @Override
    public void onProgressChanged(int id, long bytesCurrent, long bytesTotal) {

        if (callback != null) {
            // Progress is forwarded on every update, even after a failure was reported.
            callback.onProgress(bytesCurrent, bytesTotal);
        }
    }

    @Override
    public void onError(int id, Exception ex) {
        if (callback != null && !failureReported) {
            failureReported = true;
            callback.onFailure(ex);
        }
    }

}
