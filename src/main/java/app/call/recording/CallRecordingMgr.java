/*
 * Downloads a call recording in three background stages chained by callbacks. First the playlist
 * at the item's url is parsed into segment models, then each segment's decryption key is fetched
 * and cached by key URL, and finally each segment is downloaded, AES-decrypted and saved to a
 * local file. Each stage is an AsyncTask whose onPostExecute passes the same item to the next
 * stage's callback on the main thread. Success or failure is reported through EventBus events, and
 * the item leaves CallRecordingPool's active set when the chain ends or stops early. The key cache
 * is the state shared by the key and download stages.
 */
package app.call.recording;

import android.os.AsyncTask;

import com.zhy.http.okhttp.OkHttpUtils;

import app.util.CallConfig;
import app.util.CallRecordingPool;

import app.data.setting.CallRecordingDownloadFailedEvent;
import app.data.setting.CallRecordingDownloadedEvent;

import java.io.File;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import me.elrania.app.im.call.recording.CallRecordingItem;
import me.elrania.app.im.call.recording.RecordingModel;
import me.syvovik.app.im.log.TZLog;
import okhttp3.Response;

public class CallRecordingMgr {
    public static final class Holder {
        public static final CallRecordingMgr INSTANCE = new CallRecordingMgr();
        public static CallRecordingMgr getInstance() {
            return INSTANCE;
        }
    }
    /**
     * Maps a key URL to its key bytes. ParseKeyTask fills it and DownMp3Task reads it. Entries
     * persist across recordings, so segments that share a key URL cause a single fetch.
     */
    public Map<String, byte[]> keyCache = new HashMap<>();
    public static CallRecordingMgr getInstance() {
        return Holder.getInstance();
    }

    /**
     * Returns null for an uncached URL. The map is recreated if it was set to null.
     */
    public byte[] getKeyBytes(String keyURL) {
        if (keyCache == null) {
            keyCache = new HashMap<>();
        }
        return keyCache.get(keyURL);
    }

    public void parseM3u8(CallRecordingItem item, ParseM3u8Callback callback) {
        new ParseM3u8Task(callback).execute(item, null, null);
    }

    public void parseKey(CallRecordingItem item, ParseKeyCallback callback) {
        new ParseKeyTask(callback).execute(item, null, null);
    }

    public void downMp3(CallRecordingItem item, DownMp3Callback callback) {
        new DownMp3Task(callback).execute(item, null, null);
    }

    /**
     * Queues every item CallRecordingDataMgr holds with CallRecordingPool and marks
     * currentRecordingId. The pool, not this method, decides which items start.
     */
    public void parseRecordingUrl(long currentRecordingId) {
        ArrayList<CallRecordingItem> list = CallRecordingDataMgr.getInstance().getItems();
        TZLog.i("CallRecordingMgr", "parseRecordingUrl...listData=" + list.size());
        CallRecordingPool.setPendingQueue(list);
        CallRecordingPool.setCurrentRecordingId(currentRecordingId);
        CallRecordingPool.processQueue();
    }

    /**
     * Same hand-off as parseRecordingUrl, but through the pool's id-based queue and its pending
     * id.
     */
    public void parseRecordingUrlById(long pendingRecordingId) {
        ArrayList<CallRecordingItem> list = CallRecordingDataMgr.getInstance().getItems();
        TZLog.i("CallRecordingMgr", "parseRecordingUrlById...listData=" + list.size());
        CallRecordingPool.setPendingIdQueue(list);
        CallRecordingPool.setPendingRecordingId(pendingRecordingId);
        CallRecordingPool.processQueueById();
    }

    /**
     * Starts the pipeline for one item and returns true only when it did. A null item, a status of
     * 0, or a sign lifetime that CallRecordingDataMgr rejects returns false without touching the
     * pool.
     */
    public boolean parseUrlForTask(CallRecordingItem item) {
        if (item == null) {
            return false;
        }

        if (item.status == 0) {
            return false;
        }

        if (CallRecordingDataMgr.isSignLifeTimeValid(item)) {
            TZLog.d("CallRecordingMgr", "parseURLForTask...id=" + item.recordingId);
            // Uses the shared parseM3u8Callback, so each item started here goes on into key
            // fetching and download.
            getInstance().parseM3u8(item, parseM3u8Callback);
            return true;
        }

        return false;
    }

    public void putKeyBytes(String key, byte[] keyBytes) {
        if (keyCache == null) {
            keyCache = new HashMap<>();
        }
        keyCache.put(key,keyBytes);
    }

    public interface ParseM3u8Callback {
        void onM3u8Parsed(CallRecordingItem item);
    }

    /**
     * Result of step one. A null or empty segment list ends the chain with CallRecordingDownloadFailedEvent;
     * otherwise key fetching starts.
     */
    public ParseM3u8Callback parseM3u8Callback = new ParseM3u8Callback() {
        @Override
        public void onM3u8Parsed(CallRecordingItem item) {
            if (item == null) {
                return;
            }
            List<RecordingModel> lists = item.getModelList();
            if (lists != null && lists.size() > 0) {
                CallRecordingMgr.getInstance().parseKey(item, parseKeyCallback);
            } else {
                TZLog.i("CallRecordingMgr", "ParseM3U8...lists=null...id=" + item.recordingId);
                CallRecordingPool.removeActiveItem(item);
                org.greenrobot.eventbus.EventBus.getDefault().post(new CallRecordingDownloadFailedEvent(item.recordingId, item.transactionId));
            }
        }
    };

    public interface ParseKeyCallback {
        void onKeyParsed(CallRecordingItem item);
    }

    /**
     * Result of step two. The segment list is checked again because ParseKeyTask returns the item
     * even when its loop stopped part-way. An empty list ends the chain with
     * CallRecordingDownloadFailedEvent, otherwise downloading starts. Missing keys do not stop the
     * chain here.
     */
    public ParseKeyCallback parseKeyCallback = new ParseKeyCallback() {
        @Override
        public void onKeyParsed(CallRecordingItem item) {
            if (item == null) {
                return;
            }
            List<RecordingModel> lists = item.getModelList();
            if (lists != null && lists.size() > 0) {
                CallRecordingMgr.getInstance().downMp3(item, downMp3Callback);
            } else {
                TZLog.i("CallRecordingMgr", "ParseKeyTask...lists=null...id=" + item.recordingId);
                CallRecordingPool.removeActiveItem(item);
                org.greenrobot.eventbus.EventBus.getDefault().post(new CallRecordingDownloadFailedEvent(item.recordingId, item.transactionId));
            }
        }
    };

    public interface DownMp3Callback {
        void onDownMp3Done(CallRecordingItem item);
    }

    /**
     * Result of step three and the only place where the chain can succeed. In both branches the
     * item is removed from the pool's active set at the end.
     */
    public DownMp3Callback downMp3Callback = new DownMp3Callback() {
        @Override
        public void onDownMp3Done(CallRecordingItem item) {
            if (item == null) {
                return;
            }
            boolean isAllDownloaded = RecordingFileUtil.hasAllFilesDownloaded(item);
            if (isAllDownloaded) {
                RecordingTimeoutTracker.cancelTimeout(String.valueOf(item.recordingId));
                List<RecordingModel> lists = item.getModelList();
                // Sorts the item's own list in place, so insertAnchors below and later playback
                // see segments in position order.
                Collections.sort(lists, new RecordingPositionComparator());
                item.setProgress(0);
                org.greenrobot.eventbus.EventBus.getDefault().post(new CallRecordingDownloadedEvent(item.recordingId, item.transactionId));
                RecordingDao.insertAnchors(item.getModelList(), item.recordingId);
                TZLog.i("CallRecordingMgr", "DownMP3Task...exit...id=" + item.recordingId);
            } else {
                org.greenrobot.eventbus.EventBus.getDefault().post(new CallRecordingDownloadFailedEvent(item.recordingId, item.transactionId));
                TZLog.i("CallRecordingMgr", "DownMP3Task...isShowBtnLayout() = false...id=" + item.recordingId);
            }
            CallRecordingPool.removeActiveItem(item);
        }
    };

    public class ParseM3u8Task extends AsyncTask<CallRecordingItem, Void, CallRecordingItem> {
        public ParseM3u8Callback callback;

        public ParseM3u8Task(ParseM3u8Callback callback) {
            this.callback = callback;
        }
        @Override
        public CallRecordingItem doInBackground(CallRecordingItem... params) {
            TZLog.d("CallRecordingMgr", "ParseM3U8Task...start...url=" + params[0].url);
            // Runs on a background thread. The parsed list, which may be null or empty, is stored
            // on the item and checked by parseM3u8Callback.
            List<RecordingModel> lists = M3uParser.parsePlaylist(params[0].url);
            params[0].setModelList(lists);
            return params[0];
        }

        @Override
        public void onPostExecute(CallRecordingItem item) {
            super.onPostExecute(item);
            if (callback != null) {
                callback.onM3u8Parsed(item);
            }
        }
    }
    public class ParseKeyTask extends AsyncTask<CallRecordingItem, Void, CallRecordingItem> {
        public ParseKeyCallback callback;
        public ParseKeyTask(ParseKeyCallback callback) {
            this.callback = callback;
        }
        @Override
        public CallRecordingItem doInBackground(CallRecordingItem... params) {
            TZLog.d("CallRecordingMgr", "ParseKeyTask...start...");
            try {
                List<RecordingModel> beanList = params[0].getModelList();
                if (beanList != null) {
                    for (int i = 0; i < beanList.size(); i++) {
                        RecordingModel model = beanList.get(i);
                        String key = model.getKeyUrl();
                        // A cached key skips the network fetch. A failed fetch (null) is not
                        // cached, so the next run tries that URL again.
                        byte[] keyBytes = CallRecordingMgr.this.getKeyBytes(key);
                        if (keyBytes != null) {
                            continue;
                        }
                        keyBytes = M3uParser.fetchKeyFromUrl(key);
                        if (keyBytes != null) {
                            CallRecordingMgr.this.putKeyBytes(key, keyBytes);
                        }
                    }
                } else {
                    TZLog.i("CallRecordingMgr", "ParseKeyTask...lists=null...id=" + params[0].recordingId);
                }
            } catch (IndexOutOfBoundsException e) {
                TZLog.e("CallRecordingMgr", "ParseKeyTask...IndexOutOfBoundsException");
            }
            return params[0];
        }
        @Override
        public void onPostExecute(CallRecordingItem item) {
            super.onPostExecute(item);
            TZLog.d("CallRecordingMgr", "ParseKeyTask...onPostExecute...start...");
            if (callback != null) {
                callback.onKeyParsed(item);
            }
        }
    }
    public class DownMp3Task extends AsyncTask<CallRecordingItem, Void, CallRecordingItem> {
        public DownMp3Callback callback;
        public DownMp3Task(DownMp3Callback callback) {
            this.callback = callback;
        }
        @Override
        public CallRecordingItem doInBackground(CallRecordingItem... params) {
            if (params[0] == null) {
                TZLog.i("CallRecordingMgr", "DownMP3Task...params[0] == null");
                return null;
            }
            try {
                List<RecordingModel> beanList = params[0].getModelList();
                if (beanList != null) {
                    // Segments whose key is not cached are skipped. They, and segments whose
                    // resolveFilePath returns null, keep whatever file path they already had.
                    for (int i = 0; i < beanList.size(); i++) {
                        RecordingModel model = beanList.get(i);
                        TZLog.d("CallRecordingMgr", "...i=" + i + "; keyUrl=" + model.getKeyUrl() + "; mapUrl=" + model.getMp3Url());
                        byte[] keyBytes = CallRecordingMgr.this.getKeyBytes(model.getKeyUrl());
                        if (keyBytes != null) {
                            String filePath = resolveFilePath(model, keyBytes, params[0].recordingId, params[0].isPaid, i);
                            if (filePath != null) {
                                model.setFilePath(filePath);
                            }
                        }
                    }
                } else {
                    TZLog.i("CallRecordingMgr", "DownMP3Task...modelList.size() == 0");
                }
            } catch (IndexOutOfBoundsException e) {
                TZLog.e("CallRecordingMgr", "DownMP3Task...IndexOutOfBoundsException");
            }
            return params[0];
        }

        /**
         * Blocking OkHttp GET, with connect and read timeouts both set to
         * CallConfig.connectTimeoutMs. The whole body is read into memory, decrypted with the
         * segment's key and written to savePath. Any exception, including a decryption or write
         * failure, returns false.
         */
        public boolean downloadAndSave(String url, String savePath, byte[] key) {
            try {
                Response response = OkHttpUtils.get()
                        .url(url)
                        .build()
                        .connTimeOut(CallConfig.connectTimeoutMs).readTimeOut(CallConfig.connectTimeoutMs)
                        .execute();
                InputStream inputStream = response.body().byteStream();
                if (inputStream != null) {
                    byte[] encrypt = RecordingFileUtil.readAllBytes(inputStream);
                    TZLog.d("CallRecordingMgr", "DownMP3Task...data.length=" + encrypt.length);
                    byte[] data = AesDecryptor.decrypt(key, encrypt);
                    TZLog.d("CallRecordingMgr", "DownMP3Task...result.length=" + data.length);
                    return RecordingFileUtil.saveBytesToFile(savePath, data);
                } else {
                    TZLog.i("CallRecordingMgr", "DownMP3Task...stream==null");
                }
            } catch (Exception ex) {
                TZLog.e("CallRecordingMgr", "DownMP3Task...Exception..." + org.apache.commons.lang.exception.ExceptionUtils.getStackTrace(ex));
                ex.printStackTrace();
            }
            return false;
        }

        /**
         * Returns the local file for one segment, downloading only when needed. For a paid item,
         * the first two segments (index 0 and 1) first look for an existing file at the unpaid
         * path and reuse it. Otherwise the path for the item's paid flag is used: an existing file
         * is returned as is, and a missing one is downloaded. Example: for a paid item at index 1
         * with no unpaid file, the paid path is built, downloaded and returned, while index 2 goes
         * straight to the paid path. Null means an empty path or a failed download.
         */
        public String resolveFilePath(RecordingModel model, byte[] key, long recordingId, boolean paid, int index) {
            String targetUrl = model.getMp3Url();
            String targetId = "" + recordingId;
            String targetIndex = "" + index;
            if (paid && index < 2) {
                String filePath = RecordingFileUtil.buildMp3Path(targetId, false, targetIndex);
                if (filePath != null && !"".equals(filePath) && new File(filePath).exists()) {
                    TZLog.d("CallRecordingMgr", "DownMP3Task...isPaid && position < 2...file.exists()");
                    return filePath;
                }
            }
            String savePath = RecordingFileUtil.buildMp3Path(targetId, paid, targetIndex);
            TZLog.i("CallRecordingMgr", "DownMP3Task...url=" + targetUrl + "; id=" + recordingId + "; position=" + index + "; filePath=" + savePath);
            if (savePath != null && !"".equals(savePath)) {
                if (new File(savePath).exists()) {
                    TZLog.d("CallRecordingMgr", "DownMP3Task...file.exists()");
                    return savePath;
                }
                TZLog.d("CallRecordingMgr", "DownMP3Task...!file.exists()");
                boolean saveSuccess = downloadAndSave(targetUrl, savePath, key);
                TZLog.i("CallRecordingMgr", "DownMP3Task...save=" + saveSuccess);
                if (saveSuccess) {
                    return savePath;
                }
            }
            return null;
        }

        @Override
        public void onPostExecute(CallRecordingItem item) {
            super.onPostExecute(item);
            TZLog.d("CallRecordingMgr", "DownMP3Task...onPostExecute...start...");
            // onPostExecute runs on the main thread, so the callback and its EventBus posts run
            // there too.
            if (callback != null) {
                callback.onDownMp3Done(item);
            }
        }
    }
}
