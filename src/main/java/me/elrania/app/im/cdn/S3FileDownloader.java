package me.elrania.app.im.cdn;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;

import me.syvovik.app.im.log.TZLog;

/**
 * Fetches one stored file (an uploaded message attachment, a head image, a chat background, a
 * backup file) from its address into a local file. startDownload blocks the calling thread until
 * the file is complete, fails or stopDownload is called from another thread; the listener hears
 * the progress in percent, the completion and a cancel. A failed or stopped download leaves no
 * file behind and counts as cancelled.
 */
public class S3FileDownloader {
    private static final String TAG = "S3FileDownloader";
    private static final int CONNECT_TIMEOUT_MS = 15000;
    private static final int READ_TIMEOUT_MS = 30000;

    public interface DownloaderListener {
        void onDownloadProgress(int percentage);

        void onDownloadComplete();

        void onDownloadCanceled();
    }

    public String filePath;
    public String url;
    public DownloaderListener listener;
    public volatile boolean canceled = false;
    public volatile URLConnection connection;

    public S3FileDownloader(String filePath, String url) {
        this.filePath = filePath;
        this.url = url;
    }

    /**
     * A file of the user's storage space (backups): the file key under the space's root address.
     */
    public S3FileDownloader(String filePath, String rootUrl, String key, String userId) {
        this.filePath = filePath;
        this.url = joinUrl(rootUrl, key);
        TZLog.d(TAG, "storage file of user " + userId + " url = " + url);
    }

    private static String joinUrl(String rootUrl, String key) {
        if (rootUrl == null) {
            return key;
        }
        if (key == null || key.isEmpty()) {
            return rootUrl;
        }
        if (rootUrl.endsWith("/") && key.startsWith("/")) {
            return rootUrl + key.substring(1);
        }
        if (!rootUrl.endsWith("/") && !key.startsWith("/")) {
            return rootUrl + "/" + key;
        }
        return rootUrl + key;
    }

    public void setDownloaderListener(DownloaderListener listener) {
        this.listener = listener;
    }

    public boolean isCanceled() {
        return canceled;
    }

    /**
     * Fetches the file; returns when it is complete, failed or stopped.
     */
    public void startDownload() {
        if (url == null || url.isEmpty() || filePath == null) {
            TZLog.e(TAG, "startDownload no url or path url = " + url + " path = " + filePath);
            cancel();
            return;
        }
        File target = new File(filePath);
        File parent = target.getParentFile();
        if (parent != null && !parent.exists()) {
            parent.mkdirs();
        }
        InputStream in = null;
        OutputStream out = null;
        boolean complete = false;
        try {
            URLConnection conn = new URL(url).openConnection();
            connection = conn;
            conn.setConnectTimeout(CONNECT_TIMEOUT_MS);
            conn.setReadTimeout(READ_TIMEOUT_MS);
            if (conn instanceof HttpURLConnection) {
                int code = ((HttpURLConnection) conn).getResponseCode();
                if (code != HttpURLConnection.HTTP_OK) {
                    TZLog.e(TAG, "startDownload http response " + code + " url = " + url);
                    return;
                }
            }
            long total = conn.getContentLength();
            in = conn.getInputStream();
            out = new FileOutputStream(target);
            byte[] buffer = new byte[8 * 1024];
            long received = 0;
            int lastPercent = -1;
            int read;
            while (!canceled && (read = in.read(buffer)) != -1) {
                out.write(buffer, 0, read);
                received += read;
                if (total > 0 && listener != null) {
                    int percent = (int) (received * 100 / total);
                    if (percent != lastPercent) {
                        lastPercent = percent;
                        listener.onDownloadProgress(percent);
                    }
                }
            }
            complete = !canceled;
        } catch (Exception e) {
            TZLog.e(TAG, "startDownload failed url = " + url + " " + e);
        } finally {
            close(in);
            close(out);
            connection = null;
            if (complete) {
                TZLog.d(TAG, "download complete " + filePath);
                if (listener != null) {
                    listener.onDownloadComplete();
                }
            } else {
                target.delete();
                cancel();
            }
        }
    }

    /**
     * Stops a running download from another thread; startDownload then returns and reports the
     * cancel.
     */
    public void stopDownload() {
        canceled = true;
        URLConnection conn = connection;
        if (conn instanceof HttpURLConnection) {
            ((HttpURLConnection) conn).disconnect();
        }
    }

    /** Closes the connection once the download is over. */
    public void release() {
        URLConnection conn = connection;
        if (conn instanceof HttpURLConnection) {
            ((HttpURLConnection) conn).disconnect();
        }
        connection = null;
    }

    private void cancel() {
        canceled = true;
        if (listener != null) {
            listener.onDownloadCanceled();
        }
    }

    private static void close(java.io.Closeable c) {
        if (c != null) {
            try {
                c.close();
            } catch (Exception e) {
                // nothing left to do with a stream that does not close
            }
        }
    }
}
