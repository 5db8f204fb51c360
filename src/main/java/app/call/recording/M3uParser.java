/*
 * Downloads an HLS-style playlist over HTTP and turns each ".mp3" segment line into a
 * RecordingModel holding its position, duration, key URL and absolute segment URL; fetchKeyFromUrl
 * separately downloads the raw bytes behind a key URL. Parsing keeps state from line to line: the
 * latest #EXT-X-KEY and the latest #EXTINF apply to the segment lines that follow them. Errors are
 * logged and swallowed, so callers get null or the segments parsed before the failure.
 */
package app.call.recording;

import com.zhy.http.okhttp.OkHttpUtils;

import app.util.CallConfig;
import app.util.ImageTools;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

import me.elrania.app.im.call.recording.RecordingModel;
import me.syvovik.app.im.log.TZLog;

public class M3uParser {

    public static List<RecordingModel> parsePlaylist(String url) {
        String urlString = "parseStringFromUrl url=" + url;
        if (url == null)
            return null;

        int positon = url.indexOf(".net");
        if (positon < 0)
            return null;

        // The +4 keeps ".net" itself in urlHead, so key URIs starting with '/' resolve against the
        // host.
        String urlHead = url.substring(0, positon + 4);
        positon = url.lastIndexOf("/");

        List<RecordingModel> models = null;
        if (positon < 0)
            return models;

        String urlMain = url.substring(0, positon);
        urlString = "parseStringFromUrl urlMain=" + urlMain;
        TZLog.i("M3UParser", urlString);

        InputStream is = null;
        String line = null;

        // The connect and read timeouts both use the same configured value. If the request throws,
        // control jumps to the catch while models is still null.
        try {
            is = OkHttpUtils.get()
                    .url(url)
                    .build()
                    .connTimeOut(CallConfig.connectTimeoutMs)
                    .readTimeOut(CallConfig.connectTimeoutMs)
                    .execute()
                    .body()
                    .byteStream();

            if (is != null) {
                // The list is created only once a body stream exists, so a network failure returns
                // null and a playlist with no segments returns an empty list.
                models = new ArrayList<RecordingModel>();
                BufferedReader br = new BufferedReader(new InputStreamReader(is));
                // Both values carry over between lines. A segment line seen before any #EXTINF
                // parses an empty string, which throws NumberFormatException and ends parsing with
                // the segments collected so far.
                String keyUrl = "";
                String secondStr = "";
                while ((line = br.readLine()) != null) {
                    urlString = "parseStringFromUrl line=" + line;
                    if (line.startsWith("#EXT-X-KEY:")) {
                        // Takes the quoted text after URI= (skipping the opening quote) up to the
                        // next quote, e.g. URI="/k/1" gives "/k/1". A key line applies to every
                        // segment that follows it.
                        positon = line.indexOf("URI=\"") + 5;
                        int positonEnd = line.indexOf("\"", positon);
                        keyUrl = String.format("%s%s", urlHead, line.substring(positon, positonEnd));
                    } else if (line.startsWith("#EXTINF:")) {
                        // Keeps the text between "#EXTINF:" and the last '.', e.g.
                        // "#EXTINF:12.500," gives "12"; with no '.', up to the comma:
                        // "#EXTINF:12," gives "12".
                        positon = line.lastIndexOf(".");
                        if (positon < 0) {
                            positon = line.indexOf(",");
                        }
                        // 8 is the length of "#EXTINF:", so the duration is kept as whole seconds
                        // only.
                        secondStr = line.substring(8, positon);// 片段时长
                    } else if (line.length() > 0) {
                        // Other non-empty lines, such as unhandled tags or segments that do not
                        // end in ".mp3", are skipped.
                        if (line.endsWith(".mp3")) {
                            RecordingModel model = new RecordingModel();
                            // The position is the segment's index among the accepted segments,
                            // counted from 0 in playlist order.
                            model.setPosition(models.size());
                            model.setKeyUrl(keyUrl);
                            model.setDuration(Integer.parseInt(secondStr));
                            // Segment names are resolved against the playlist's directory, not the
                            // host root.
                            String urlMp3 = String.format("%s/%s", urlMain, line);
                            model.setMp3Url(urlMp3);

                            models.add(model);
                        }
                    }
                }
                is.close();
            } else {
                TZLog.e("M3UParser", "parseStringFromUrl InputStream == null...");
            }
        } catch (Exception e) {
            TZLog.e("M3UParser", "parseStringFromUrl Exception...");
            e.printStackTrace();
        } finally {
            // Closes the stream when an exception leaves the read loop before the close above.
            if (is != null) {
                try {
                    is.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

        return models;
    }

    /**
     * Returns the whole response body as bytes, or null if the request or the read throws.
     */
    public static byte[] fetchKeyFromUrl(String url) {
        byte[] data = null;

        try {
            InputStream is = null;

            is = OkHttpUtils.get()
                    .url(url)
                    .build()
                    .connTimeOut(CallConfig.connectTimeoutMs)
                    .readTimeOut(CallConfig.connectTimeoutMs)
                    .execute()
                    .body()
                    .byteStream();

            if (is != null) {
                data = ImageTools.readStreamToBytes(is);
            }
        } catch (Exception e) {
            TZLog.e("M3UParser", "parseKeyFromUrl Exception..." + org.apache.commons.lang.exception.ExceptionUtils.getStackTrace(e));
            e.printStackTrace();
        }
        return data;
    }
}
