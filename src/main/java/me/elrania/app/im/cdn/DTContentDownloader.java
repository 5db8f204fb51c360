package me.elrania.app.im.cdn;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.RandomAccessFile;

import me.elrania.app.im.tp.TpClient;
import me.syvovik.app.im.cdn.TZContentDownloaderForJNI;
import me.syvovik.app.im.log.TZLog;

/**
 * Downloads one content object (a clip of a media message) through the native content downloader
 * into dir + fileName, the counterpart of DTContentUploader. A download that finds part of the
 * file on disk goes on from there. Every block received is written at its offset and reported to
 * the listener; when the expected size is reached the download is complete.
 */
public class DTContentDownloader implements TZContentDownloaderForJNI.NativeCallback {
    public static String tag = "DTContentDownloader";

    public interface ContentDownloaderListener {
        void onDownloadComplete(long objectId);

        void onDownloadDataReceived(long objectId, int dataLength);

        void onDownloadFailed(long objectId);
    }

    public long objectId;
    public long contentSize;
    public String fileName;
    public String filePath;
    public long downloadedSize;
    public RandomAccessFile outFile;
    public boolean finished = false;
    public ContentDownloaderListener listener;
    public TZContentDownloaderForJNI downloaderJNI;

    /**
     * Goes on with a file already begun under dir + fileName.
     */
    public DTContentDownloader(long objectId, int contentSize, String dir, String fileName) throws FileNotFoundException {
        this(objectId, contentSize, dir, fileName, true);
    }

    /**
     * With resume false any earlier content of the file is dropped and the download starts at 0.
     */
    public DTContentDownloader(long objectId, int contentSize, String dir, String fileName, boolean resume) throws FileNotFoundException {
        this.objectId = objectId;
        this.contentSize = contentSize;
        this.fileName = fileName;
        File folder = new File(dir);
        if (!folder.exists()) {
            folder.mkdirs();
        }
        File file = new File(folder, fileName);
        this.filePath = file.getAbsolutePath();
        outFile = new RandomAccessFile(file, "rw");
        try {
            if (!resume) {
                outFile.setLength(0);
            }
            downloadedSize = outFile.length();
        } catch (IOException e) {
            throw new FileNotFoundException("open " + filePath + " failed: " + e.getMessage());
        }
        downloaderJNI = new TZContentDownloaderForJNI();
        downloaderJNI.setNativeCallback(this);
        TZLog.i(tag, String.format("create downloader objectId(%d) size(%d) file(%s) have(%d)", objectId, contentSize, filePath, downloadedSize));
    }

    public long getObjectId() {
        return objectId;
    }

    public String getFileName() {
        return fileName;
    }

    public void setListener(ContentDownloaderListener listener) {
        this.listener = listener;
    }

    public void startDownload() {
        TZLog.i(tag, String.format("startDownload objectId(%d) offset(%d)", objectId, downloadedSize));
        if (downloaderJNI.getmPtr() == 0) {
            downloaderJNI.nativeCreateDownloader(TpClient.getInstance().getNativeClientPtr(), objectId);
        }
        downloaderJNI.nativeStartDownload(downloaderJNI.getmPtr(), downloadedSize);
    }

    public void cancelDownload() {
        TZLog.i(tag, String.format("cancelDownload objectId(%d)", objectId));
        close();
    }

    public void closeDownload() {
        TZLog.i(tag, String.format("closeDownload objectId(%d)", objectId));
        close();
    }

    private void close() {
        if (downloaderJNI.getmPtr() != 0) {
            downloaderJNI.nativeCloseDownloader(downloaderJNI.getmPtr());
            downloaderJNI.cleanPtr();
        }
        if (outFile != null) {
            try {
                outFile.close();
            } catch (IOException e) {
                TZLog.e(tag, "close file failed " + e);
            }
            outFile = null;
        }
    }

    @Override
    public void onStartDownload(int opResult, long contentLength) {
        TZLog.i(tag, String.format("onStartDownload objectId(%d) result(%d) length(%d)", objectId, opResult, contentLength));
        if (opResult != 0) {
            close();
            if (listener != null) {
                listener.onDownloadFailed(objectId);
            }
            return;
        }
        if (contentSize <= 0) {
            contentSize = contentLength;
        }
    }

    @Override
    public void onDownloadData(long offset, byte[] data, int size) {
        if (outFile == null || finished) {
            return;
        }
        try {
            outFile.seek(offset);
            outFile.write(data, 0, size);
        } catch (IOException e) {
            TZLog.e(tag, "write objectId " + objectId + " failed " + e);
            close();
            if (listener != null) {
                listener.onDownloadFailed(objectId);
            }
            return;
        }
        downloadedSize = offset + size;
        if (listener != null) {
            listener.onDownloadDataReceived(objectId, size);
        }
        if (downloadedSize >= contentSize) {
            complete();
        }
    }

    @Override
    public void onDownloadFinished(long length) {
        if (!finished && downloadedSize >= length) {
            complete();
        }
    }

    private void complete() {
        if (finished) {
            return;
        }
        finished = true;
        TZLog.i(tag, String.format("download complete objectId(%d) size(%d)", objectId, downloadedSize));
        if (outFile != null) {
            try {
                outFile.getFD().sync();
            } catch (IOException e) {
                TZLog.e(tag, "sync failed " + e);
            }
        }
        if (listener != null) {
            listener.onDownloadComplete(objectId);
        }
    }
}
