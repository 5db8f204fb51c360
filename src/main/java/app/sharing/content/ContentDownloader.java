/*
 * Fetches a shared-content message's thumbnail and then its main content from S3 into the
 * conversation directory, and records the local paths on the message and in the database.
 * startDownload marks the state as downloading and runs doDownload on an AsyncTask worker.
 * doDownload runs downloadThumbnail, then a network gate for type 92 video, then downloadContent,
 * and stops at the first step that returns false. The downloader field holds the active
 * S3FileDownloader so cancelDownload can stop it from another thread. Outcomes reach the listener
 * through a Handler, whose posted task also sets the final state.
 */
package app.sharing.content;

import android.os.AsyncTask;
import android.os.Handler;

import app.callhistory.db.DatabaseHelper;
import app.core.ChatManager;
import app.core.MessageUtil;
import app.util.FfmpegHelper;
import app.util.FilePathUtil;
import app.util.NetworkUtil;
import app.util.VariousStatusPrefs;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import me.elrania.app.im.cdn.S3FileDownloader;
import me.elrania.app.im.manager.DTApplication;
import me.syvovik.app.im.datatype.message.DtS3VideoMessage;
import me.syvovik.app.im.datatype.message.DtSharingContentMessage;
import me.syvovik.app.im.log.TZLog;

public class ContentDownloader {

    /**
     * Callbacks are posted through the handler, so they run on the thread that built the
     * downloader; onSmsContentCanceled reports both cancellation and any other failed step.
     */
    public interface DownloadListener {
        public void onSmsContentDownloadComplete(DtSharingContentMessage message);
        public void onSmsContentCanceled(DtSharingContentMessage message);
        public void onSmsContentDownloadProgress(DtSharingContentMessage message, int percentage);
        public void onSmsContentDownloadForbiddenBy3G(DtSharingContentMessage message);
    }

    /**
     * startDownload starts a new task only when the state is not DOWNLOING or SUCCEEDED, so IDLE,
     * FAILED and NEED3G all allow another attempt.
     */
    public static final int DONWLOAD_STATE_IDLE = 0;
    public static final int DONWLOAD_STATE_DOWNLOING = 1;
    public static final int DONWLOAD_STATE_FAILED = 2;
    public static final int DONWLOAD_STATE_SUCCEEDED = 3;
    public static final int DONWLOAD_STATE_NEED3G= 4;

    /**
     * Active downloader for the current step, or null between steps; the worker creates and clears
     * it, while cancelDownload reads it from another thread.
     */
    private S3FileDownloader downloader;
    private int state = DONWLOAD_STATE_IDLE;
    /**
     * Created on the constructing thread, which must have a Looper; every listener callback and
     * every final state change run on that thread.
     */
    private Handler handler = new Handler();
    private DtSharingContentMessage message;

    private DownloadListener listener;

    public ContentDownloader(DtSharingContentMessage message) {
        setMessage(message);
    }

    public void setListener(DownloadListener l) {
        this.listener = l;
    }

    public void setMessage(DtSharingContentMessage message) {
        this.message = message;
    }

    public void startDownload() {
        TZLog.i("DtMessageContentDownloader", "startDownload downloadState = " + getState());
        // The state leaves DOWNLOING only when a posted notify task runs, so calls that come
        // before that are ignored.
        if (getState() != DONWLOAD_STATE_DOWNLOING && getState() != DONWLOAD_STATE_SUCCEEDED) {
            setState(DONWLOAD_STATE_DOWNLOING);
            new DownloadTask().execute();
        }
    }

    public void cancelDownload() {
        TZLog.i("DtMessageContentDownloader", "cancelDownload ");
        // The field is copied first because the worker sets it to null in its finally block; the
        // local copy keeps the null check and the stop call on the same object.
        S3FileDownloader current = downloader;
        if (current != null) {
            current.stopDownload();
        }
    }

    private class DownloadTask extends AsyncTask<Void, Integer, Boolean> {
        @Override
        protected Boolean doInBackground(Void... params) {
            return doDownload();
        }
    }

    /**
     * Runs on the worker thread, and each path posts exactly one outcome: failed, need-consent or
     * succeeded.
     */
    private boolean doDownload() {
        TZLog.i("DtMessageContentDownloader", "doDownload begin");
        if (!downloadThumbnail()) {
            notifyFailed();
            return false;
        }

        // Video content (type 92) waits for the user's consent on this network type
        if (!VariousStatusPrefs.isReserved() && NetworkUtil.getNetworkType(DTApplication.getInstance().getBaseContext()) == 0) {
            // Only the message's consent flag lets video through here; returning without
            // notifyFailed leaves the NEED3G state, so a later startDownload can retry and will
            // skip a thumbnail that is still on disk.
            if (message != null && message.getMsgType() == 92 && !((DtS3VideoMessage) message).getBContinueBy3G()) {

                notifyNeed3gConfirm();
                return false;
            }
        }

        if (!downloadContent()) {
            notifyFailed();
            return false;
        }

        notifySucceeded();
        TZLog.i("DtMessageContentDownloader", "doDownload end");
        return true;
    }

    private boolean downloadContent() {
        TZLog.i("DtMessageContentDownloader", "downloadContent begin content url = " + message.getS3ContentUrl());

        // No content URL means there is nothing to fetch, and that counts as success.
        if (message.getS3ContentUrl() == null || message.getS3ContentUrl().isEmpty()) {
            return true;
        }

        // Any non-empty big clip name counts as content already stored, and the file on disk is
        // not checked.
        if (message.getBigClipName() != null && !message.getBigClipName().isEmpty()) {
            return true;
        }

        // Type 92 content is saved with an mp4 ending and every other type with jpg.
        String filename = buildFileName(message.getMsgType() == 92 ? "_b.mp4" : "_b.jpg");
        final String downloadFilePath = FilePathUtil.getConversationDir(message.getConversationId()) + filename;
        TZLog.d("DtMessageContentDownloader", "downloadContent downloadFilePath " + downloadFilePath);
        downloader = new S3FileDownloader(downloadFilePath, message.getS3ContentUrl());

        downloader.setDownloaderListener(new S3FileDownloader.DownloaderListener() {

            @Override
            public void onDownloadProgress(int percentage) {
                // Only content progress reaches the listener, because the thumbnail listener
                // discards its progress.
                reportProgress(percentage);
            }

            @Override
            public void onDownloadComplete() {
                TZLog.d("DtMessageContentDownloader", "onDownload content complete ");

                String downloadPath = downloadFilePath;
                // An unplayable type 92 file is passed to FfmpegHelper.replaceWithTranscoded, and
                // the same path is stored afterwards.
                if (message.getMsgType() == 92 && !MessageUtil.isVideoPlayable(downloadPath)) {

                    FfmpegHelper.replaceWithTranscoded(DTApplication.getInstance(), downloadPath);
                }

                // Path and name are set before the database update, so the field written as 5
                // carries them.
                message.setBigClipPath(downloadPath);
                message.setBigClipName(new File(downloadPath).getName());

                DatabaseHelper.getInstance().updateMessageField(message, 5);

                // Type 94 also records the file size, cast to int, and writes it as field 8.
                if (message.getMsgType() == 94) {
                    message.setBigClipSize((int) FilePathUtil.getFileSize(downloadPath));
                    DatabaseHelper.getInstance().updateMessageField(message, 8);
                }
            }

            @Override
            public void onDownloadCanceled() {
                TZLog.d("DtMessageContentDownloader", "onDownload content canceled ");
            }
        });

        try {
            downloader.startDownload();
            // A stop through cancelDownload is detected only after startDownload returns, and the
            // false result makes doDownload post a failure.
            if (downloader.isCanceled()) {
                return false;
            }
        } finally {
            TZLog.d("DtMessageContentDownloader", "release content downloader obj");
            downloader.release();
            downloader = null;
        }

        return true;
    }

    private boolean downloadThumbnail() {
        TZLog.i("DtMessageContentDownloader", "downloadThumbnail begin thumbnail url = " + message.getS3ThumbnailUrl());

        if (message.getS3ThumbnailUrl() == null || message.getS3ThumbnailUrl().isEmpty()) {
            return true;
        }

        // A stored thumbnail counts only when its name is set and its path still exists on disk;
        // otherwise it is fetched again under a new timestamped name.
        if (message.getSmallClipName() != null && !message.getSmallClipName().isEmpty()) {

            if (message.getSmallClipPath() != null && new File(message.getSmallClipPath()).exists()) {
                return true;
            }
        }

        final String filename = buildFileName("_s.jpg");
        final String downloadFilePath = FilePathUtil.getConversationDir(message.getConversationId()) + filename;
        TZLog.d("DtMessageContentDownloader", "downloadThumbnail downloadFilePath " + filename);
        downloader = new S3FileDownloader(downloadFilePath, message.getS3ThumbnailUrl());

        downloader.setDownloaderListener(new S3FileDownloader.DownloaderListener() {

            @Override
            public void onDownloadProgress(int percentage) {

            }

            @Override
            public void onDownloadComplete() {
                TZLog.d("DtMessageContentDownloader", "onDownload thumbnail complete ");
                // Path and name are recorded and written as field 4 before the type-specific work
                // below.
                message.setSmallClipPath(downloadFilePath);
                message.setSmallClipName(filename);

                DatabaseHelper.getInstance().updateMessageField(message, 4);

                switch (message.getMsgType()) {
                    case 91:
                        ChatManager.getInstance().markMessageRead(message);
                        break;
                    case 93:
                        // Type 93 also stores the thumbnail's size, cast to int, as field 7.
                        message.setSmallClipSize((int) FilePathUtil.getFileSize(downloadFilePath));
                        DatabaseHelper.getInstance().updateMessageField(message, 7);
                        break;
                }
            }

            @Override
            public void onDownloadCanceled() {
                TZLog.d("DtMessageContentDownloader", "onDownload thumbnail canceled ");
            }
        });

        try {
            downloader.startDownload();
            if (downloader.isCanceled()) {
                return false;
            }
        } finally {
            TZLog.d("DtMessageContentDownloader", "release thumbnail downloader obj");
            downloader.release();
            downloader = null;
        }

        return true;
    }

    private String buildFileName(String suffix) {
        // Locale.US keeps the timestamp digits ASCII on any device locale, so message id 42 yields
        // 42-yyyy-MM-dd-HH-mm-ss plus the suffix; the resolution is one second.
        String ts = new SimpleDateFormat("yyyy-MM-dd-HH-mm-ss", Locale.US).format(new Date());
        String normalCast = message.getMsgId() + "-" + ts;
        return normalCast + suffix;
    }

    private int getState() {
        return state;
    }

    private void setState(int state) {
        this.state = state;
    }

    private void notifyFailed() {
        // The listener is called before the state changes, so a startDownload call made from
        // inside the callback still sees DOWNLOING and is ignored.
        handler.post(new Runnable() {
            public void run() {
                listener.onSmsContentCanceled(message);
                setState(DONWLOAD_STATE_FAILED);
            }
        });
    }

    private void notifySucceeded() {
        handler.post(new Runnable() {
            public void run() {
                listener.onSmsContentDownloadComplete(message);
                setState(DONWLOAD_STATE_SUCCEEDED);
            }
        });
    }

    private void notifyNeed3gConfirm() {
        handler.post(new Runnable() {
            public void run() {
                listener.onSmsContentDownloadForbiddenBy3G(message);
                setState(DONWLOAD_STATE_NEED3G);
            }
        });
    }

    private void reportProgress(final int progress) {
        handler.post(new Runnable() {
            public void run() {
                listener.onSmsContentDownloadProgress(message, progress);
            }
        });
    }
}
