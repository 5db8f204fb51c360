/*
 * Uploads a shared-content message's thumbnail and then its main content to S3, and saves each
 * returned URL on the message and in the database. startUpload marks the state as uploading and
 * runs doUpload on an AsyncTask worker. doUpload calls uploadThumbnail and then uploadContent and
 * stops at the first one that returns false. Subclasses override either protected step to skip it.
 * Progress from both steps is merged into one percentage weighted by the stored clip sizes, and
 * every listener call is posted through a Handler.
 */
package app.sharing.content;

import android.os.AsyncTask;
import android.os.Handler;

import app.callhistory.db.DatabaseHelper;

import me.elrania.app.im.cdn.NewS3FileUploader;
import me.syvovik.app.im.datatype.message.DtSharingContentMessage;
import me.syvovik.app.im.log.TZLog;

public class ContentUploader {
    /**
     * Sum of the thumbnail and content sizes, set when doUpload begins; both progress listeners
     * divide by it.
     */
    private int totalSize;
    /**
     * Active uploader, or null between steps; the worker creates and clears it, while cancelUpload
     * reads it from another thread.
     */
    private NewS3FileUploader uploader;

    /**
     * Created on the constructing thread, which must have a Looper; listener callbacks and state
     * changes run there.
     */
    private Handler handler = new Handler();
    private int state = UPLOAD_STATE_IDLE;
    private UploadListener listener;

    protected DtSharingContentMessage message;

    private static final int UPLOAD_STATE_IDLE = 0;
    private static final int UPLOAD_STATE_UPLODAING = 1;
    private static final int UPLOAD_STATE_FAILED = 2;
    private static final int UPLOAD_STATE_SUCCEEDED = 3;

    public interface UploadListener {
        public void onProgress(DtSharingContentMessage message, int percentage);
        public void onComplete(DtSharingContentMessage photoMessage);
        public void onCanceled(DtSharingContentMessage photoMessage);
    }

    public ContentUploader(DtSharingContentMessage message) {
        setMessage(message);
    }

    public void setMessage(DtSharingContentMessage message) {
        this.message = message;
    }

    public void setListener(UploadListener listener) {
        this.listener = listener;
    }

    public void startUpload() {
        TZLog.i("DtMessageContentUploader", "start upload messageId = " + message.getMsgId() + " user = " + message.getConversationUserId()
                + " type = " + message.getMsgType() + " uploadState = " + getState());
        // A new task starts only from IDLE or FAILED; while posted results are pending the state
        // is still UPLODAING.
        if (getState() != UPLOAD_STATE_UPLODAING && getState() != UPLOAD_STATE_SUCCEEDED) {
            setState(UPLOAD_STATE_UPLODAING);
            new UploadTask().execute();
        }
    }

    public void cancelUpload() {
        TZLog.i("DtMessageContentUploader", "cancelUpload messageId = " + message.getMsgId() + " user = " + message.getConversationUserId()
                + " type = " + message.getMsgType());
        // The field is copied first because the worker nulls it in a finally block, which keeps
        // the check and the stop on one object.
        NewS3FileUploader current = this.uploader;
        if (current != null) {
            current.stopUpload();
        }
    }

    private class UploadTask extends AsyncTask<Void, Integer, Boolean> {
        @Override
        protected Boolean doInBackground(Void... params) {
            return doUpload();
        }
    }

    private boolean doUpload() {
        TZLog.i("DtMessageContentUploader", "Begin doUpload");
        // Sizes are read once here as progress weights; a 200-byte thumbnail and an 800-byte
        // content give a total of 1000.
        totalSize = message.getSmallClipSize() + message.getBigClipSize();
        if (!uploadThumbnail()) {
            notifyCanceled();
            return false;
        }

        if (!uploadContent()) {
            notifyCanceled();
            return false;
        }

        // The state changes to SUCCEEDED only when a listener is set; without one it stays
        // UPLODAING and startUpload ignores later calls.
        handler.post(new Runnable() {
            public void run() {
                if (listener != null) {
                    listener.onComplete(message);
                    setState(UPLOAD_STATE_SUCCEEDED);
                }
            }
        });
        TZLog.i("DtMessageContentUploader", "End doUpload");
        return true;
    }

    protected boolean uploadThumbnail() {
        TZLog.i("DtMessageContentUploader", "begin upload thumbnail url = " + message.getS3ThumbnailUrl());
        // A non-empty URL means an earlier attempt already uploaded the thumbnail, so it is not
        // sent again; the URL must not be null, since isEmpty is called on it.
        if (message.getS3ThumbnailUrl().isEmpty()) {
            TZLog.i("DtMessageContentUploader", "doUpload start upload thumbnail path = " + message.getSmallClipPath());
            uploader = new NewS3FileUploader(message.getSmallClipPath(), false);
            // The _0 ending separates the thumbnail's object name from the content's _1.
            String thumbnailName = System.currentTimeMillis() + message.getSenderId() + "_" + message.getMsgId() + "_0";
            uploader.setS3FileName(thumbnailName);
            uploader.setObjectDomain(32);
            uploader.setObjectLifecycle(6);

            uploader.SetS3FileUploaderListener(new NewS3FileUploader.S3UploadListener() {
                @Override
                public void onProgress(int progress) {
                     TZLog.d("DtMessageContentUploader", "onUpdateProgress thumbnial progress = " + progress);
                       // The thumbnail fills the first share of the total: at 50% of a 200-byte
                       // thumbnail, p is 100 and per is 100 / 1000 * 100 = 10.
                       int p = (int)(progress / 100.0 * message.getSmallClipSize());
                       int per = (int) (p / (float)totalSize * 100);
                       notifyProgress(per);
                }

                @Override
                public void onCanceled() {
                    TZLog.i("DtMessageContentUploader", "onCanceled thumbnial canceled");
                }

                @Override
                public void onComplete(String url) {
                    TZLog.i("DtMessageContentUploader", "onComplete thumbnail url = " + url);
                    // Persisting the URL at once lets a retry after a failed content step skip
                    // this upload.
                    message.setS3ThumbnailUrl(url);
                    DatabaseHelper.getInstance().updateMessageS3Urls(message);
                }
            });

            try {
                uploader.startUpload();
                // A stop through cancelUpload is detected after startUpload returns, and the false
                // result makes doUpload post onCanceled.
                if (uploader.isCanceled()) {
                    TZLog.i("DtMessageContentUploader", "User canceled upload thumbnail");
                    return false;
                }
            } finally {
                // The uploader is closed and cleared on every path, so cancelUpload finds null
                // once the step is over.
                uploader.close();
                uploader = null;
            }
            TZLog.i("DtMessageContentUploader", "doUpload end upload thumbnail ");
        }
        TZLog.i("DtMessageContentUploader", "end upload thumbnail url = " + message.getS3ThumbnailUrl());
        return true;
    }

    protected boolean uploadContent() {
        TZLog.i("DtMessageContentUploader", "begin upload content url = " + message.getS3ContentUrl());
        // A non-empty content URL means the content was already uploaded; as with the thumbnail,
        // the URL must not be null.
        if (message.getS3ContentUrl().isEmpty()) {
            TZLog.i("DtMessageContentUploader", "doUpload start upload content path = " + message.getBigClipPath());
            uploader = new NewS3FileUploader(message.getBigClipPath(), false);
            String contentName = System.currentTimeMillis() + message.getSenderId() + "_" + message.getMsgId() + "_1";
            uploader.setS3FileName(contentName);
            uploader.setObjectDomain(32);
            uploader.setObjectLifecycle(6);
            uploader.SetS3FileUploaderListener(new NewS3FileUploader.S3UploadListener() {
                @Override
                public void onProgress(int progress) {
                    TZLog.d("DtMessageContentUploader", "onUpdateProgress content progress = " + progress);
                    int p = (int)(progress / 100.0 * message.getBigClipSize());
                    // Content progress is offset by the thumbnail size: at 50% of 800 bytes, p is
                    // 400 and per is (400 + 200) / 1000 * 100 = 60.
                    int per = (int) ((p + message.getSmallClipSize()) / (float)totalSize * 100);
                    notifyProgress(per);
                }

                @Override
                public void onCanceled() {
                    TZLog.i("DtMessageContentUploader", "onCanceled content canceled");
                }

                @Override
                public void onComplete(String url) {
                    TZLog.i("DtMessageContentUploader", "onComplete content url = " + url);
                    // Storing and persisting the URL here lets a retried upload skip this step.
                    message.setS3ContentUrl(url);
                    DatabaseHelper.getInstance().updateMessageS3Urls(message);
                }
            });

            try {
                uploader.startUpload();

                if (uploader.isCanceled()) {
                    TZLog.i("DtMessageContentUploader", "User canceled upload content");
                    return false;
                }
            } finally {
                uploader.close();
                uploader = null;
            }
        }
        TZLog.i("DtMessageContentUploader", "end upload content url = " + message.getS3ContentUrl());
        return true;
    }

    private int getState() {
        return state;
    }

    private void setState(int state) {
        this.state = state;
    }

    /**
     * Posted both for a user cancellation and for a step that returns false; the state becomes
     * FAILED only when a listener is set, which then lets startUpload try again.
     */
    private void notifyCanceled() {
        TZLog.d("DtMessageContentUploader", "notify upload canceled");
        handler.post(new Runnable() {
            public void run() {
                if (listener != null) {
                    listener.onCanceled(message);
                    setState(UPLOAD_STATE_FAILED);
                }
            }
        });
    }

    private void notifyProgress(final int progress) {
        handler.post(new Runnable() {
            public void run() {
                if (listener != null) {
                    listener.onProgress(message, progress);
                }
            }
        });
    }
}
