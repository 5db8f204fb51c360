/*
 * Keeps one process-wide record of the socket connection state and the login flags. Callbacks such
 * as onConnecting, onConnected, onLoggedIn and onDisconnected update it as events arrive. login2
 * sends a login command built from device and presence data, but only once the app is activated
 * and the connection is CONNECTED or LOGIN_FAIL. Reconnection runs on a timer: startReconnecting
 * schedules one call to DTApplication.reconnectNow after a delay that doubles with each attempt,
 * and onNormalLogin stops it and resets the count. A server message from the login answer is held
 * here until it is read once.
 */
package me.elrania.app.im.manager;

import android.content.Intent;

import app.core.AppInfo;
import app.util.BroadcastActions;
import app.util.StatusTools;
import app.util.VariousStatusPrefs;

import me.elrania.app.im.tp.TpClient;
import me.elrania.app.im.util.DTSystemContext;
import me.elrania.app.im.util.DTTimer;
import me.syvovik.app.im.datatype.DTLoginCmd;
import me.syvovik.app.im.log.TZLog;

/**
 * 程序连接管理器，管理程序与服务器的连接状态，
 * 连接不上时通过定时器重连。
 */
public class AppConnectionManager implements DTTimer.OnTimerListener {
    public static String TAG = "AppConnectionManager";
    /**
     * The highest attempt count that still gets a timer; with the counter starting at 0, this
     * allows five delays before startReconnecting resets.
     */
    public static int MAX_RECONNECT_TIMES = 4;

    public static final AppConnectionManager getInstance() {
        return InstanceHolder.get();
    }

    // socket connection status
    public enum ConnectionStatus {
        DISCONNECTED,   //未初始化/断开连接
        CONNECTING,     //连接中
        CONNECTED_FAIL,     //连接失败
        CONNECTED,      //连接成功
        LOGING,         //正在登录
        LOGIN_FAIL,     //登录失败
        LOGINED         //已经成功登录
    }

    /**
     * The constructor sets this to DISCONNECTED, so the toString calls in logging never see null.
     */
    public ConnectionStatus connectionStatus;
    public int serverCode;
    public boolean inBackground = false;
    /**
     * Starts true; onNormalLogin clears it, and login2 sets it again only while the app is in the
     * foreground.
     */
    public boolean needLogin = true;
    public boolean loginPending = false;

    /**
     * 重连接timer
     */
    public DTTimer reconnectTimer;
    public int reconnectAttempts = 0;

    /**
     * The single instance is created when InstanceHolder is first used, that is on the first get
     * call, and class initialization runs that creation once.
     */
    public static class InstanceHolder {
        public static final AppConnectionManager INSTANCE = new AppConnectionManager();

        public static AppConnectionManager get() {
            return INSTANCE;
        }
    }

    public AppConnectionManager() {
        setConnectionStatus(ConnectionStatus.DISCONNECTED);
    }

    /**
     * 停止重连，归零重连次数，cancel重连定时器
     */
    public final void stopReconnecting() {
        TZLog.d(TAG, String.format("stopReconnecting times(%d)", reconnectAttempts));
        // Stops and drops any pending timer, then resets the count so the next startReconnecting
        // waits 1 second again.
        cancelReconnectTimer();
        reconnectAttempts = 0;
    }

    public final void cancelReconnectTimer(){
        // Nulling the field makes repeated calls do nothing when no timer is pending.
        if (reconnectTimer != null) {
            reconnectTimer.stop();
            reconnectTimer = null;
        }
    }

    /**
     * 已连接时向服务器发送登录命令
     */
    public final void login2() {
        TZLog.i(TAG, String.format("login connectStatus(%s)", connectionStatus.toString()));
        // The activation flag in AppInfo gates every login; without it the call only logs an
        // error.
        if (!AppInfo.getInstance().getRewardFlag()) {
            TZLog.e(TAG, String.format("Call login() when is not activated"));
            return;
        }

        // Only CONNECTED or LOGIN_FAIL proceed, so a call made while connecting, logging in,
        // already logged in or disconnected does nothing.
        if (connectionStatus != ConnectionStatus.CONNECTED && connectionStatus != ConnectionStatus.LOGIN_FAIL)
            return;

        TZLog.i(TAG, "Login isApp in background " + DTApplication.getInstance().isInBackground() + " needLogin " + isNeedLogin());
        // In the foreground a login is always forced; in the background it happens only if
        // needLogin is still set, so after onNormalLogin cleared it a background call returns
        // below.
        if (!DTApplication.getInstance().isInBackground()) {
            setNeedLogin(true);
        }

        if (!isNeedLogin()) {
            return;
        }

        // Status becomes LOGING and the broadcast goes out before the command is sent, so a second
        // login2 call now fails the status check above.
        onLoggingIn();
        float latitude = 30.279305f;
        float longitude = 120.12606f;
        DTLoginCmd loginCmd = new DTLoginCmd(2, "", latitude, longitude);
        // A non-empty register URL switches the command's activation type.
        if(AppInfo.getInstance().getRegisterUrl() != null && !AppInfo.getInstance().getRegisterUrl().isEmpty()){
            loginCmd.activationType = 3;
        }

        // set the presence status according to the online status sharing setting
        if(VariousStatusPrefs.isShareOnlineStatus()) {
            loginCmd.presenceStatus = 2;
            loginCmd.presenceMessage = StatusTools.buildStatusOffJson(true);
        } else {
            //hide online status
            loginCmd.presenceStatus = 6;
            loginCmd.presenceMessage = StatusTools.buildStatusOffJson(false);
        }
        // Device identifiers and client info from DTSystemContext are attached before TpClient
        // sends the command.
        loginCmd.androidId = DTSystemContext.getAndroidId();
        loginCmd.macAddress = DTSystemContext.getWifiMacAddress();
        loginCmd.IMEI = DTSystemContext.getDeviceId();
        loginCmd.clientInfo = DTSystemContext.getLoginClientInfo();

        TpClient.getInstance().login(loginCmd);
    }

    public final void onConnectFailed() {
        if (DTApplication.getInstance().isInBackground()) {
            setInBackground(false);
        } else {
            setInBackground(true);
        }
        setConnectionStatus(ConnectionStatus.CONNECTED_FAIL);
    }

    public final void onConnected() {
        setConnectionStatus(ConnectionStatus.CONNECTED);

    }

    public final void onConnecting() {
        setConnectionStatus(ConnectionStatus.CONNECTING);
    }

    public ConnectionStatus getConnectionStatus() {
        return connectionStatus;
    }

    public int getServerCode() {
        return serverCode;
    }

    /**
     * Any state after the socket opened counts as connected, including logging in and a failed
     * login.
     */
    public Boolean isConnected() {
        if (connectionStatus == ConnectionStatus.CONNECTED ||
                connectionStatus == ConnectionStatus.LOGIN_FAIL ||
                connectionStatus == ConnectionStatus.LOGINED ||
                connectionStatus == ConnectionStatus.LOGING)
            return true;
        else
            return false;
    }

    /**
     * CONNECTED and LOGING fall under both this check and isConnected, while LOGINED and the
     * failure states do not count as connecting.
     */
    public Boolean isConnecting() {
        if (connectionStatus == ConnectionStatus.CONNECTING ||
                connectionStatus == ConnectionStatus.LOGING ||
                connectionStatus == ConnectionStatus.CONNECTED)
            return true;
        else
            return false;
    }

    /**
     * 服务器连接断开
     */
    public final void onDisconnected() {
        TZLog.i(TAG, "appDisconnected connectionStatus = " + connectionStatus.toString());
        // A repeated disconnect event leaves the state and the background flag untouched.
        if (connectionStatus == ConnectionStatus.DISCONNECTED) {
            return;
        }
        if (DTApplication.getInstance().isInBackground()) {
            setInBackground(false);
        } else {
            setInBackground(true);
        }
        setConnectionStatus(ConnectionStatus.DISCONNECTED);
    }

    /**
     * 登录失败
     */
    public final void onLoginFailed() {
        // Status is set before the broadcast, so receivers that read it already see LOGIN_FAIL.
        setConnectionStatus(ConnectionStatus.LOGIN_FAIL);

        DTApplication.getInstance().sendBroadcast(new Intent(BroadcastActions.LOGIN_FAILED));

        if (DTApplication.getInstance().isInBackground()) {
            setInBackground(false);
        } else {
            setInBackground(true);
        }

    }

    /**
     * 服务器登录成功
     */
    public final void onLoggedIn() {
        // Same ordering: receivers of LOGIN_SUCCESS already see LOGINED.
        setConnectionStatus(ConnectionStatus.LOGINED);

        DTApplication.getInstance().sendBroadcast(new Intent(BroadcastActions.LOGIN_SUCCESS));

        if (DTApplication.getInstance().isInBackground()) {
            setInBackground(false);
        } else {
            setInBackground(true);
        }
    }

    /**
     * 开始登陆
     */
    public final void onLoggingIn() {
        setConnectionStatus(ConnectionStatus.LOGING);
        DTApplication.getInstance().sendBroadcast(new Intent(BroadcastActions.LOGGING_IN));
    }

    public boolean isDisconnected() {
        // CONNECTED_FAIL counts as disconnected here, yet isActive below still counts it as
        // active, since that check excludes only DISCONNECTED.
        return connectionStatus == ConnectionStatus.DISCONNECTED ||
                connectionStatus == ConnectionStatus.CONNECTED_FAIL ? true : false;
    }

    public boolean isActive() {
        return connectionStatus != ConnectionStatus.DISCONNECTED ? true : false;
    }

    /**
     * 开启重连定时器
     */
    public final void startReconnecting() {
        TZLog.i(TAG, String.format("startReconnecting total reconnecting times(%d)", reconnectAttempts));
        cancelReconnectTimer();
        // Once the count passes the maximum, it is reset and no timer starts, ending this round;
        // the next call starts again from a 1-second delay.
        if (reconnectAttempts > MAX_RECONNECT_TIMES) {
            reconnectAttempts = 0;
            return;
        }

        // The delay doubles per attempt: attempts 0 to 4 give 1, 2, 4, 8 and 16 seconds, for
        // example attempt 3 gives 2^3 = 8 seconds, or 8000 ms.
        long seconds = (long)Math.pow(2, reconnectAttempts);
        reconnectTimer = new DTTimer(seconds*1000, false, this);
        reconnectTimer.start();
    }

    /**
     * 定时器到点回调函数
     */
    @Override
    public void onTimer(DTTimer timer) {
        // The fired timer is dropped and the count raised before reconnecting, so the next
        // startReconnecting uses the doubled delay; this callback schedules no further timer
        // itself.
        cancelReconnectTimer();
        reconnectAttempts++;
        TZLog.i(TAG, String.format("reconnect to server total times(%d)", reconnectAttempts));
        DTApplication.reconnectNow();
    }

    public Boolean isLogined() {
        return connectionStatus == ConnectionStatus.LOGINED;
    }

    public boolean isLoggedIn() {
        return isLogined();
    }

    /**
     * Starts a fresh connection to the service.
     */
    public void connect() {
        DTApplication.reconnectNow();
    }

    /**
     * A first login in this process went through: no login is pending or needed any more, and
     * reconnecting stops.
     */
    public void onNormalLogin() {
        // Clearing needLogin makes later background login2 calls return early until something sets
        // it again.
        setLoginPending(false);
        setNeedLogin(false);
        stopReconnecting();
    }

    /**
     * A login made again on an existing connection went through; the same state as a first login.
     */
    public void onRelogin() {
        onNormalLogin();
    }

    public Boolean isLoggingIn() {
        return connectionStatus == ConnectionStatus.LOGING;
    }

    public boolean isLoginPending() {
        return loginPending;
    }

    public boolean isNeedLogin() {
        return needLogin;
    }

    public boolean isInBackground() {
        return inBackground;
    }

    public final void setConnectionStatus(ConnectionStatus connectionStatus) {
        this.connectionStatus = connectionStatus;
    }

    public void setNeedLogin(boolean needLogin) {
        this.needLogin = needLogin;
    }

    public void setInBackground(boolean inBackground) {
        this.inBackground = inBackground;
    }

    public void setServerCode(int serverCode) {
        this.serverCode = serverCode;
    }

    public void setLoginPending(boolean loginPending) {
        this.loginPending = loginPending;
    }

    /**
     * The text the server's login answer carried for this client, kept until the main screen has
     * read it; null when there is none.
     */
    public String serverCallbackMessage;

    /**
     * True only for a non-null, non-empty message; unlike the getter, it leaves the message in
     * place.
     */
    public boolean hasServerCallback() {
        return serverCallbackMessage != null && !serverCallbackMessage.isEmpty();
    }

    /** The server's text, handed out once: the main screen shows it, later reads get null. */
    public String getServerCallbackMessage() {
        String message = serverCallbackMessage;
        serverCallbackMessage = null;
        return message;
    }

    public void setServerCallbackMessage(String serverCallbackMessage) {
        this.serverCallbackMessage = serverCallbackMessage;
    }

}
