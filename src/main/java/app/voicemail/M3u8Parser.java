/*
 * Downloads an HLS-style playlist over HTTP and reads it line by line to build one RecordingModel.
 * A key line supplies a key URI, which is resolved against the host part of the playlist URL. A
 * duration line supplies whole seconds, and an mp3 line, resolved against the playlist's
 * directory, creates a model with the key and duration seen so far. Each later mp3 line replaces
 * the earlier model, so the last one wins. An exception during download or parsing is logged, and
 * the method returns whatever model was built before it.
 */
package app.voicemail;

import com.zhy.http.okhttp.OkHttpUtils;

import app.util.CallConfig;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;

import me.elrania.app.im.call.recording.RecordingModel;
import me.syvovik.app.im.log.TZLog;

public class M3u8Parser {

    /**
     * Downloads the M3U8 playlist at url and builds a RecordingModel from its key, duration and mp3 entries.
     * @param url playlist url
     * @return the model of the last mp3 entry, or null
     */
    public static RecordingModel parseRecording(String url) {
        TZLog.d("ChatVoicemailM3U8Parser", "parseStringFromUrl url=" + url);
        if (url == null) {
            return null;
        }

        // urlRoot keeps everything up to and including the first ".net". A URL with no ".net"
        // returns null before any download is tried.
        int index = url.indexOf(".net");
        String urlRoot = "";
        if (index >= 0) {
            urlRoot = url.substring(0, index + ".net".length());
        } else {
            return null;
        }

        // urlMain is the URL up to its last '/', without the slash, so a playlist at
        // ".../v/x.m3u8" gives ".../v"; mp3 names are later joined to it with "/".
        index = url.lastIndexOf("/");
        String urlMain = "";
        if (index >= 0) {
            urlMain = url.substring(0, index);
        } else {
            return null;
        }
        TZLog.i("ChatVoicemailM3U8Parser", "parseStringFromUrl urlMain=" + urlMain);

        String key = "";
        String duration = "";
        RecordingModel model = null;
        InputStream inputStream = null;
        try {
            // The connect and read timeouts use the same configured value. execute() blocks, so
            // this must run off the main thread, as the manager's background task does.
            inputStream = OkHttpUtils.get()
                    .url(url)
                    .build()
                    .connTimeOut(CallConfig.connectTimeoutMs)
                    .readTimeOut(CallConfig.connectTimeoutMs)
                    .execute()
                    .body()
                    .byteStream();
            if (inputStream != null) {
                BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(inputStream));
                String line = "";
                while ((line = bufferedReader.readLine()) != null) {
                    TZLog.d("ChatVoicemailM3U8Parser", "parseStringFromUrl line=" + line);
                    if (line.startsWith("#EXT-X-KEY:")) {
                        index = line.indexOf("URI=\"");
                        int end = line.indexOf("\"", index + 5);
                        // Takes the quoted text after URI=, up to the next quote: URI="/k/1" gives
                        // "/k/1".
                        String tempKey = line.substring(index + 5, end);
                        // The URI is appended to the root with no separator, so a URI such as
                        // "/k/1" yields root + "/k/1".
                        key = String.format("%s%s", urlRoot, tempKey);
                        TZLog.d("ChatVoicemailM3U8Parser", "parseStringFromUrl key=" + key);
                    } else if (line.startsWith("#EXTINF:")) {
                        int end = line.lastIndexOf(".");
                        if (end < 0) {
                            end = line.indexOf(",");
                        }
                        // Keeps only the whole seconds: "#EXTINF:10.5," gives "10". A line with no
                        // '.' is cut at the comma: "#EXTINF:10," gives "10".
                        duration = line.substring("#EXTINF:".length(), end);
                    } else if (line.length() > 0 && line.endsWith(".mp3")) {
                        // A bare file name "a.mp3" under urlMain ".../v" becomes ".../v/a.mp3".
                        String downloadUrl = String.format("%s/%s", urlMain, line);
                        model = new RecordingModel();
                        model.setKeyUrl(key);
                        // If no #EXTINF line came first, duration is still "" and parseInt throws;
                        // the outer catch then ends reading, and no model is built from this line.
                        model.setDuration(Integer.parseInt(duration));
                        model.setMp3Url(downloadUrl);
                    }

                }

                inputStream.close();
            } else {
                TZLog.e("ChatVoicemailM3U8Parser", "parseStringFromUrl InputStream == null...");
            }
        } catch (Exception e) {
            TZLog.e("ChatVoicemailM3U8Parser", "parseStringFromUrl Exception...");
            e.printStackTrace();
        } finally {
            // The finally block also closes the stream when an exception left it open.
            if (inputStream != null) {
                try {
                    inputStream.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

        // Null when no mp3 line was read, when the response had no stream, or when an exception
        // came before the first mp3 line.
        return model;
    }
}
