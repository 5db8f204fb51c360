/*
 * Runs the voicemail download pipeline as three AsyncTasks. Each does its network or disk work in
 * doInBackground and hands the same message object to its listener in onPostExecute. ParseM3u8Task
 * fills the message's RecordingModel from the playlist, and ParseKeyTask fetches the playlist key
 * from the model's key URL unless keyCache already has it. DownloadMp3Task reads that key only
 * from keyCache to download, merge and save the mp3, then stores the saved path on the model.
 * keyCache is the state shared by the last two tasks, so a download happens only after a key was
 * cached for that URL.
 */
package app.voicemail;

import android.os.AsyncTask;

import app.call.recording.M3uParser;
import app.call.recording.RecordingFileUtil;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

import me.elrania.app.im.call.recording.RecordingModel;
import me.elrania.app.im.chat.voicemail.DtSmsVoicemailMessage;
import me.syvovik.app.im.log.TZLog;

public class VoicemailM3u8Manager {
    /**
     * Maps a key URL to its fetched key bytes. Entries are never removed, so messages that share a
     * key URL reuse one fetch.
     */
    private Map<String, byte[]> keyCache = new HashMap<>();

    private VoicemailM3u8Manager() {
    }

    /**
     * The instance is created when this holder class is first initialized, on the first
     * getInstance call, and class initialization runs once.
     */
    private static final class InstanceHolder {
        private static final VoicemailM3u8Manager INSTANCE = new VoicemailM3u8Manager();

        public static VoicemailM3u8Manager getInstance() {
            return INSTANCE;
        }
    }

    public static VoicemailM3u8Manager getInstance() {
        return VoicemailM3u8Manager.InstanceHolder.getInstance();
    }

    public void parseM3u8(DtSmsVoicemailMessage voicemailMsg,  M3u8ParseListener listener) {
        if (voicemailMsg == null) {
            return;
        }
        ParseM3u8Task task = new ParseM3u8Task(listener);
        // Only the first argument is read by the tasks; the two nulls are extra varargs that are
        // ignored.
        task.execute(voicemailMsg, null, null);
    }

    public void parseKey(DtSmsVoicemailMessage voicemailMsg, KeyParseListener listener) {
        if (voicemailMsg == null) {
            return;
        }
        ParseKeyTask task = new ParseKeyTask(listener);
        task.execute(voicemailMsg, null, null);
    }

    public void downloadMp3(DtSmsVoicemailMessage voicemailMsg, Mp3DownloadListener listener) {
        if (voicemailMsg == null) {
            return;
        }
        DownloadMp3Task task = new DownloadMp3Task(listener);
        task.execute(voicemailMsg, null, null);
    }

    private class ParseM3u8Task extends AsyncTask<DtSmsVoicemailMessage, Void, DtSmsVoicemailMessage> {
        private M3u8ParseListener listener;

        public ParseM3u8Task(M3u8ParseListener listener) {
            this.listener = listener;
        }

        @Override
        protected DtSmsVoicemailMessage doInBackground(DtSmsVoicemailMessage... params) {
            if (params[0] == null) {
                return null;
            }

            TZLog.d("ChatVoicemailM3U8ParseMgr", "ParseM3U8Task...start...url=" + params[0].getUrl());
            RecordingModel model = M3u8Parser.parseRecording( params[0].getUrl());
            // The model may be null; the message is still returned so the listener can check it
            // and stop the chain.
            params[0].setRecordingModel(model);
            return params[0];
        }

        @Override
        protected void onPostExecute(DtSmsVoicemailMessage voicemailMsg) {
            super.onPostExecute(voicemailMsg);
            if (listener != null) {
                listener.onM3u8Parsed(voicemailMsg);
            }
        }
    }

    private class ParseKeyTask extends AsyncTask<DtSmsVoicemailMessage, Void, DtSmsVoicemailMessage> {
        private KeyParseListener listener;

        public ParseKeyTask(KeyParseListener listener) {
            this.listener = listener;
        }

        @Override
        protected DtSmsVoicemailMessage doInBackground(DtSmsVoicemailMessage... params) {
            TZLog.d("ChatVoicemailM3U8ParseMgr", "ParseKeyTask...start...");
            if (params[0] == null) {
                TZLog.i("ChatVoicemailM3U8ParseMgr", "ParseKeyTask...params[0] == null");
                return null;
            }

            try {
                RecordingModel model = params[0].getRecordingModel();
                if (model != null) {
                    String keyUrl = model.getKeyUrl();
                    // The cache is checked first, so a second message with the same key URL skips
                    // the network fetch.
                    byte[] key = getKey(keyUrl);
                    if (key == null) {
                        key = M3uParser.fetchKeyFromUrl(keyUrl);
                        // A null key is not cached, so a later message retries the fetch. The
                        // download task then finds no key for this one and leaves its file path
                        // unset.
                        if (key != null) {
                            putKey(keyUrl, key);
                        }
                    }
                } else {
                    TZLog.i("ChatVoicemailM3U8ParseMgr", "ParseKeyTask...lists=null..."
                            + "id=" + params[0].getRecordingId());
                }
            } catch (IndexOutOfBoundsException  e) {
                TZLog.e("ChatVoicemailM3U8ParseMgr", "ParseKeyTask...IndexOutOfBoundsException");
            }

            // The message is returned even without a key, so the chain still reaches the download
            // task, which decides from the cache.
            return params[0];
        }

        @Override
        protected void onPostExecute(DtSmsVoicemailMessage voicemailMsg) {
            super.onPostExecute(voicemailMsg);
            TZLog.d("ChatVoicemailM3U8ParseMgr", "ParseKeyTask...onPostExecute...start...");
            if (listener != null) {
                listener.onKeyParsed(voicemailMsg);
            }
        }
    }

    private class DownloadMp3Task extends AsyncTask<DtSmsVoicemailMessage, Void, DtSmsVoicemailMessage> {
        private Mp3DownloadListener listener;

        public DownloadMp3Task(Mp3DownloadListener listener) {
            this.listener = listener;
        }

        @Override
        protected DtSmsVoicemailMessage doInBackground(DtSmsVoicemailMessage... params) {
            if (params[0] == null) {
                TZLog.i("ChatVoicemailM3U8ParseMgr", "DownMP3Task...params[0] == null");
                return null;
            }

            try {
                RecordingModel model = params[0].getRecordingModel();
                if (model != null) {
                    TZLog.d("ChatVoicemailM3U8ParseMgr", "...keyUrl=" + model.getKeyUrl()
                            + "; mapUrl=" + model.getMp3Url());
                    // Only the cache is consulted here; this task never fetches a key itself.
                    byte[] key = getKey(model.getKeyUrl());
                    if (key != null) {
                        String filePath = saveMp3(params[0].getConversationId(), model, key, params[0].getRecordingId());
                        if (filePath != null) {
                            // With no saved path, the model's file path stays as it was, which the
                            // callback then reads as state 3 when it is empty.
                            model.setFilePath(filePath);
                        }
                    }
                } else {
                    TZLog.i("ChatVoicemailM3U8ParseMgr", "DownMP3Task...modelList.size() == 0");
                }
            } catch (IndexOutOfBoundsException  e) {
                TZLog.e("ChatVoicemailM3U8ParseMgr", "DownMP3Task...IndexOutOfBoundsException");
            }

            return params[0];
        }

        @Override
        protected void onPostExecute(DtSmsVoicemailMessage voicemailMsg) {
            super.onPostExecute(voicemailMsg);
            TZLog.d("ChatVoicemailM3U8ParseMgr", "DownMP3Task...onPostExecute...start...");
            if (listener != null) {
                listener.onMp3Downloaded(voicemailMsg);
            }
        }

        /**
         * Returns the save path when the file already exists, without downloading, or after
         * downloadMergeAndSave reports success. Returns null when the path is null or empty, or
         * when saving failed. An existing file is reused without checking its contents.
         */
        private String saveMp3(String conId, RecordingModel model, byte[] key, long id) {
            String mp3Url = model.getMp3Url();
            String savePath = VoicemailUtil.getSaveFilePath(conId, String.valueOf(id));
            TZLog.i("ChatVoicemailM3U8ParseMgr", "DownMP3Task...url=" + mp3Url
                    + "; id=" + id
                    + "; filePath=" + savePath);
            if (savePath != null && !"".equals(savePath)) {
                File file = new File(savePath);
                if (!file.exists()) {
                    TZLog.d("ChatVoicemailM3U8ParseMgr", "DownMP3Task...!file.exists()");
                    boolean isSaved = RecordingFileUtil.downloadMergeAndSave(mp3Url, savePath, key);
                    TZLog.i("ChatVoicemailM3U8ParseMgr", "DownMP3Task...save=" + isSaved);
                    if (isSaved) {
                        return savePath;
                    }
                } else {
                    TZLog.d("ChatVoicemailM3U8ParseMgr", "DownMP3Task...file.exists()");
                    return savePath;
                }
            }

            return null;
        }
    }

    /**
     * Three listener types, one per stage, each receiving the message that its task returned; that
     * message may be null when the task got null.
     */
    public interface M3u8ParseListener {
        void onM3u8Parsed(DtSmsVoicemailMessage voicemailMsg);
    }

    public interface KeyParseListener {
        void onKeyParsed(DtSmsVoicemailMessage voicemailMsg);
    }

    public interface Mp3DownloadListener {
        void onMp3Downloaded(DtSmsVoicemailMessage voicemailMsg);
    }

    /**
     * When the cache is null it is recreated empty and null is returned, the same result as a
     * missing entry.
     */
    public byte[] getKey(String url) {
        if (keyCache == null) {
            keyCache = new HashMap<>();
            return null;
        }
        return keyCache.get(url);
    }

    /**
     * A repeat URL overwrites the earlier key.
     */
    public void putKey(String url, byte[] key) {
        if (keyCache == null) {
            keyCache = new HashMap<>();
        }
        keyCache.put(url, key);
    }
}
