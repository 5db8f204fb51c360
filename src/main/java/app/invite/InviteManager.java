/*
 * Asks a web endpoint, at most once every 300 seconds, whether the logged-in user came through an
 * invite, and sends an automatic friend request when the reply names a user. queryInviteInfo
 * checks the OS level, the login state and the throttle on the calling thread, stamps
 * lastQueryTime, then builds a GET URL from stored app values and runs the request on a new
 * thread. A matching reply is parsed with Gson into InviterInfoFromWeb. The friend request and the
 * clearing of the stored invite parameter are then posted back to the main thread.
 * resetLastQueryTime lets the next call through at once.
 */
package app.invite;

import android.net.Uri;
import android.os.Build;

import app.analytics.AnalyticsEvents;
import app.analytics.AnalyticsLogger;
import app.core.AppInfo;
import app.util.CallConfig;
import app.util.DebugLogger;
import app.util.LocalInfoPrefs;

import com.google.gson.Gson;
import com.zhy.http.okhttp.OkHttpUtils;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.Date;
import java.util.LinkedList;

import me.elrania.app.im.invite.InviterInfoFromWeb;
import me.elrania.app.im.manager.AppConnectionManager;
import me.elrania.app.im.manager.DTApplication;
import me.elrania.app.im.tp.TpClient;
import me.elrania.app.im.util.DtUtil;
import me.syvovik.app.im.log.TZLog;

import okhttp3.Response;

public class InviteManager {

    /**
     * Holds the System.nanoTime value from when the last query started. A nanoTime value only has
     * meaning as a difference, which is how queryInviteInfo uses it.
     */
    public long lastQueryTime;

    private InviteManager() {
        new LinkedList<>();
        // Set 300 seconds before now, so the first queryInviteInfo already sees a gap of at least
        // 300 seconds and is not throttled.
        lastQueryTime = System.nanoTime() - (30 * 10) * 1000000000L;
    }

    /**
     * The JVM initializes this holder class once, on first access, so every caller gets the same
     * instance without locking.
     */
    private static final class InstanceHolder {
        public static final InviteManager instance = new InviteManager();

        public static InviteManager getInstance() {
            return instance;
        }
    }

    public static InviteManager getInstance() {
        return InstanceHolder.getInstance();
    }


    public void queryInviteInfo() {
        // Below API 21 the method returns before touching lastQueryTime, so no state changes.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            TZLog.i("Inivte", "android version small 5.0 return");
            return;
        }

        boolean isLogined = AppConnectionManager.getInstance().isLogined();
        if (!isLogined) {
            TZLog.i("Inivte", "queryInviteInfo app is not logined");
            return;
        }
        // differ is whole seconds since the last query, truncated by integer division. For
        // example, a gap of 299.9 s gives 299 and returns, while 300.0 s gives 300 and goes on.
        long now = System.nanoTime();
        long differ = (now - lastQueryTime) / (1000 * 1000 * 1000);
        if (differ < 30 * 10) {
            return;
        }

        TZLog.i("Inivte", " query invite info");

        DtUtil.checkAndGetUserAgent();

        // Stamped before the thread starts, so a second call within 300 seconds returns even if
        // this request is still running or later fails.
        lastQueryTime = System.nanoTime();

        // execute() below is synchronous, so the request runs on a fresh thread rather than the
        // caller's. Each call that passes the throttle starts its own thread.
        new Thread(new Runnable() {
            public void run() {
                BufferedReader bufferedReader = null;

                Uri.Builder builder = new Uri.Builder();
                builder.scheme("https")
                        .authority(CallConfig.tempDir)
                        .path("d/match");

                // Adds d=1 only when getSortIndex returns 1. Any other value leaves the parameter
                // out.
                int roleType = AppInfo.getInstance().getSortIndex();
                if (roleType == 1) {
                    builder.appendQueryParameter("d", String.valueOf(1));
                }

                // Date.getTimezoneOffset gives the minutes that local time is behind UTC, so a
                // device on UTC+8 sends tzOffset=-480.
                int offset = (new Date()).getTimezoneOffset();

                builder.appendQueryParameter("tzOffset", String.valueOf(offset));

                TZLog.d("Inivte", "queryInviteInfo builder:  " + builder.toString());

                // The optional parameters i, token, deviceId and userId are each added only when
                // their value is non-null and non-empty.
                String inviteeParam = AppInfo.getInstance().getTempText();
                TZLog.i("Inivte", "queryInviteInfo InviteeParamI:  " + inviteeParam);
                if (inviteeParam != null && !inviteeParam.isEmpty()) {
                    builder.appendQueryParameter("i", AppInfo.getInstance().getTempText());
                }

                String token = TpClient.getInstance().getLoginToken();
                // The token value never reaches the log; only whether it is null does.
                TZLog.d("Inivte", "getLoginToken:  " + (token == null ? null : "***"));
                if (token != null && !token.isEmpty()) {
                    TZLog.i("Inivte", "token ***");
                    builder.appendQueryParameter("token", token);
                }

                String deviceid = TpClient.getInstance().getDeviceId();
                TZLog.d("Inivte", "queryInviteInfo deviceid:  " + deviceid);
                if (deviceid != null && !deviceid.isEmpty()) {
                    builder.appendQueryParameter("deviceId", deviceid);
                }

                final String userId = AppInfo.getInstance().getUserNumber();
                if (userId != null && !userId.isEmpty()) {
                    builder.appendQueryParameter("userId", userId);
                }

                try {
                    // query is left out of the log because it carries the login token
                    TZLog.i("Inivte", "queryInviteInfo http get url =  " + builder.build().buildUpon().clearQuery().build().toString());
                    // The User-Agent header takes its value from AppInfo.getRedirectUrl. execute()
                    // blocks this worker thread until the response arrives.
                    Response response =
                            OkHttpUtils.get().addHeader("User-Agent", AppInfo.getInstance().getRedirectUrl())
                                    .url(builder.build().toString())
                                    .build()
                                    .execute();

                    TZLog.d("Inivte", "Begin Request");
                    // Only records whether the header value was non-empty. It runs after the
                    // request has been sent, so it does not stop a request that had an empty
                    // value.
                    DebugLogger.logFlag("user agent should not be empty", AppInfo.getInstance().getRedirectUrl() != null
                            && !AppInfo.getInstance().getRedirectUrl().isEmpty());
                    int code = response.code();
                    // Only status 200 is read. Any other code closes the body and ends the attempt
                    // with no retry, and the 300-second throttle still applies.
                    if (code == 200) {

                        TZLog.d("Inivte", "http  status ok, appinfo.getUserId..." + userId);

                        // Reads the body line by line in the platform default charset and adds a
                        // newline after each line.
                        bufferedReader = new BufferedReader(new InputStreamReader(response.body().byteStream()));

                        StringBuilder responseString = new StringBuilder();
                        String line;
                        while ((line = bufferedReader.readLine()) != null) {
                            responseString.append(line + "\n");
                        }
                        String content = responseString.toString();

                        TZLog.i("Inivte", "queryInviterInfo, content:" + content);

                        // A plain substring check on the raw text decides whether there is a
                        // match, so a reply without UserId never reaches Gson.
                        if (content.contains("UserId")) {
                            TZLog.i("Inivte", "httpget response: contains UserId");
                            //send analytics event
                            AnalyticsLogger.getInstance().logEventWithDetails("friend", AnalyticsEvents.friendAddEvent, null, 0L);

                            Gson gson = new Gson();
                            final InviterInfoFromWeb inviterInfo = gson.fromJson(content, InviterInfoFromWeb.class);

                            TZLog.i("Inivte", "invitee info: result=" + inviterInfo.getResult() + " UserId=" + inviterInfo.getUserId() + " ElraniaId="
                                    + inviterInfo.getElraniaId() + " DisplayName=" + inviterInfo.getDisplayName() + " InviteKey" + inviterInfo.getInviteKey());

                            // Runs on the worker thread before the main-thread step, so it happens
                            // even if the user is logged out by the time the posted Runnable runs.
                            LocalInfoPrefs.saveAutoInviteFailedUrl();

                            // Login is checked again on the main thread because it may have
                            // changed while the request was in flight.
                            DTApplication.getInstance().postOnMain(new Runnable() {
                                @Override
                                public void run() {
                                    boolean isLogined = AppConnectionManager.getInstance().isLogined();
                                    if (!isLogined) {
                                        TZLog.e("Inivte", " add auto friend message app is not logined");
                                    } else {
                                        TZLog.i("Inivte", "Try to auto add friend userId " + inviterInfo.getUserId() + " displayname = " + inviterInfo.getDisplayName());
                                        InviteFriendUtil.sendAutoFriendRequest(inviterInfo);
                                        // Emptying the temp text means later queries no longer
                                        // send the i parameter, because empty values are skipped
                                        // when the URL is built.
                                        AppInfo.getInstance().setTempText("");
                                        LocalInfoPrefs.saveInviteParam();
                                    }

                                }
                            });
                        } else {
                            TZLog.i("Inivte", "no matching people to add...");
                        }
                    } else {
                        TZLog.i("Inivte", "queryInviteInfo response code " + response.code());
                        response.body().close();
                    }
                } catch (Exception e) {
                    TZLog.e("Inivte", "queryInviteInfo exception " + e.toString());
                } finally {
                    // The reader exists only on the 200 path. Closing it also closes the body
                    // stream it wraps.
                    if (bufferedReader != null) {
                        try {
                            bufferedReader.close();
                        } catch (IOException e) {
                            TZLog.d("Inivte", " reader clode exception " + e + " " + java.util.Arrays.toString(e.getStackTrace()));
                        }
                    }
                }
            }
        }).start();
    }

    /**
     * Moves the timestamp back 300 seconds, the same start value the constructor uses, so the next
     * queryInviteInfo is not throttled.
     */
    public void resetLastQueryTime() {
        lastQueryTime = System.nanoTime() - (30 * 10) * 1000000000L;
    }
}
