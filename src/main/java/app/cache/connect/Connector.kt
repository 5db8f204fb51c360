/*
 * Drives the client's connection lifecycle: it gates connect requests, chooses the target address
 * and passes it to a connection manager, and reacts to native-client callbacks and network
 * changes. The init block registers the login response handler, a REST forwarder, a ping handler,
 * a connectivity receiver, and connect listeners for analytics, login state and reconnection.
 * startConnect asks canConnect first, lets a tester-selected address on port 443 override the
 * caller's, and records the caller's stack for reporting once connecting begins. ReconnectListener
 * runs two retry tasks on the main looper, and they coordinate only through flags kept in
 * CacheStore.
 */
package app.cache.connect

import android.content.IntentFilter
import android.os.Handler
import android.os.Looper
import app.analytics2.AnalyticsTracker
import app.cache.CacheStore
import app.cache.net.core.rest.RestCommandTags
import lib.util.ExceptionUtil as StackTraceUtils
import com.dt.client.android.analytics.DTEvent
import me.syvovik.app.im.datatype.DTCommonRestCallResponse
import me.syvovik.app.im.datatype.DTRestCallBase
import me.syvovik.app.im.log.TZLog
import me.syvovik.app.im.tp.TpClientForJNI
import me.syvovik.im.core.connect.ConnectReason
import me.syvovik.im.core.connect.ConnectionManagerImpl
import me.syvovik.im.core.connect.DisconnectedExtCode
import me.syvovik.im.core.connect.NetWorkChangeReceiverForConnect
import me.syvovik.im.core.connect.NetworkMonitor
import me.syvovik.im.core.edgehttp.DtHttpUtil

internal object Connector {

    /**
     * All reconnect tasks are posted through this handler, so their runs execute one at a time on
     * the main thread.
     */
    private val mainHandler = Handler(Looper.getMainLooper())

    private val connectionManager: ConnectionManagerImpl = ConnectionManagerImpl()

    var primaryConnectCheck: (() -> Boolean)? = null

    var secondaryConnectCheck: (() -> Boolean)? = null

    // 用来区别是不是第一次Connect
    private const val KEY_IS_FIRST_CONNECT = "ConnectModule.Connector.connectPrepare isFirstConnect"

    /**
     * Runs once, on first access to the object, so each callback and listener below is registered
     * a single time.
     */
    init {
        // TpClient回调的ClientLogin相关的回调也在此注册
        TpClientForJNI.INSTANCE.addNativeCallback(LoginResponseHandler.INSTANCE)

        val filter = IntentFilter()
        filter.addAction("android.net.conn.CONNECTIVITY_CHANGE")
        TpClientForJNI.INSTANCE.applicationContext.registerReceiver(NetWorkChangeReceiverForConnect(), filter)

        // 把 DtHttpUtil 关心的通用 REST 回调结果转交给它处理
        TpClientForJNI.INSTANCE.addNativeCallback(object : TpClientForJNI.NativeCallback {
            override fun onRestCallResponse(commandCode: Int, restCallBase: DTRestCallBase?) {
                val response = restCallBase as? DTCommonRestCallResponse
                // Forwards only command code 2304 when it carries a DTCommonRestCallResponse whose
                // tag is in RestCommandTags. Any other response is ignored by this callback.
                if (2304 == commandCode && response != null &&
                    RestCommandTags.getTags().contains(response.commandTag)
                ) {
                    DtHttpUtil.handleResponse(response.commandTag, response.responseData, response.commandCookie)
                }
            }
        })

        TpClientForJNI.INSTANCE.addNativeCallback(object : TpClientForJNI.NativeCallback {
            override fun onPingRespond(
                errCode: Int,
                pingRequestId: Int,
                serverAddr: String?,
                port: Int,
                ipToIsoCountryCode: String?
            ) {
                TZLog.i(
                    "ConnectModule.Connector.onPingRespond",
                    "errCode=$errCode pingRequestId=$pingRequestId serverAddr=$serverAddr port=$port IPtoISOCountryCode=$ipToIsoCountryCode "
                )
                // A non-negative errCode stores the country code (an empty string when null). It
                // then connects to the ping's address if that has both a host and a non-zero port,
                // and otherwise passes null. Any other negative code also connects with null,
                // except -99, which does nothing.
                if (errCode >= 0) {
                    ConnectConfigStore.INSTANCE.setIpToIsoCountryCode(ipToIsoCountryCode ?: "")
                    if (!serverAddr.isNullOrEmpty() && port != 0) {
                        startConnect(Pair(serverAddr, port), ConnectReason.PingResponse)
                    } else {
                        startConnect(null, ConnectReason.PingResponse)
                    }
                } else if (errCode != -99) {
                    startConnect(null, ConnectReason.PingResponse)
                }
            }
        })

        // 连接过程的统计上报
        addConnectListener(object : ConnectListener {

            // getLastHandled(0) is the connection the manager handled last, and getLastHandled(1)
            // the one before it. Either can be null, and the templates then print "null".
            override fun onDisconnected(errCode: Int, extCode: DisconnectedExtCode) {
                AnalyticsTracker.getInstance().trackEventRealtime(
                    "dt_connect",
                    "onClientDisconnected",
                    "result:$errCode",
                    "connectingServerAddr:${connectionManager.getLastHandled(0)?.ipAndPort?.first}"
                )
            }

            override fun onConnectFailed(errCode: Int) {
                val address = connectionManager.getLastHandled(0)?.ipAndPort?.first
                val port = connectionManager.getLastHandled(0)?.ipAndPort?.second
                // Both branches send the same argument; only the event name differs. A true result
                // from ConnectGuard.isRetryAllowed() selects the uae_user name and false selects
                // the normal_user name. onConnecting and onConnected split the same way.
                if (ConnectGuard.isRetryAllowed()) {
                    AnalyticsTracker.getInstance().sendSslEvent(
                        "RTC_SSL",
                        "connection_failed_uae_user_server_address_and_port",
                        serverAddressAndPort(),
                        0L
                    )
                } else {
                    AnalyticsTracker.getInstance().sendSslEvent(
                        "RTC_SSL",
                        "connection_failed_normal_user_server_address_and_port",
                        serverAddressAndPort(),
                        0L
                    )
                }
                // Sent after either branch, so every failure yields two events. It reads
                // "null:null" when no connection has been handled.
                AnalyticsTracker.getInstance().sendEvent("connection", "connection_failed", "$address:$port", 0L)
            }

            override fun onConnecting() {
                AnalyticsTracker.getInstance().trackEvent(
                    "dt_connect",
                    "user_connect",
                    connectionManager.getLastHandled(0)?.ipAndPort?.first
                )
                if (ConnectGuard.isRetryAllowed()) {
                    AnalyticsTracker.getInstance().sendSslEvent(
                        "RTC_SSL",
                        "start_connect_uae_user_server_address_and_port",
                        serverAddressAndPort(),
                        0L
                    )
                } else {
                    AnalyticsTracker.getInstance().sendSslEvent(
                        "RTC_SSL",
                        "start_connect_normal_user_server_address_and_port",
                        serverAddressAndPort(),
                        0L
                    )
                }
            }

            /**
             * 上一个连接的地址端口 -> 当前连接的地址端口
             */
            fun serverAddressAndPort(): String {
                // Example: previous host a on port 80 and current host b on port 443 give "a : 80
                // -> b : 443". A missing entry prints as "null : null".
                val current =
                    "${connectionManager.getLastHandled(0)?.ipAndPort?.first} : ${connectionManager.getLastHandled(0)?.ipAndPort?.second}"
                val previous =
                    "${connectionManager.getLastHandled(1)?.ipAndPort?.first} : ${connectionManager.getLastHandled(1)?.ipAndPort?.second}"
                return "$previous -> $current"
            }

            override fun onConnected() {
                if (ConnectGuard.isRetryAllowed()) {
                    AnalyticsTracker.getInstance().sendSslEvent(
                        "RTC_SSL",
                        "connect_success_uae_user_server_address_and_port",
                        serverAddressAndPort(),
                        0L
                    )
                } else {
                    AnalyticsTracker.getInstance().sendSslEvent(
                        "RTC_SSL",
                        "connect_success_normal_user_server_address_and_port",
                        serverAddressAndPort(),
                        0L
                    )
                }
            }
        })

        // 连接失败或断开时，登录状态置为未登录
        addConnectListener(object : ConnectListener {

            override fun onDisconnected(errCode: Int, extCode: DisconnectedExtCode) {
                LoginResponseHandler.loggedIn = false
            }

            override fun onConnectFailed(errCode: Int) {
                LoginResponseHandler.loggedIn = false
            }

            override fun onConnecting() {}

            override fun onConnected() {}
        })

        // Passes this object so the reconnect tasks can read isConnecting and isConnected and call
        // startConnect.
        addConnectListener(ReconnectListener(this))

        NetworkMonitor.getInstance().addNetworkListener(object : NetworkSnapshotListener {
            override fun onNetworkChanged(previousSnapshot: NetworkSnapshot, currentSnapshot: NetworkSnapshot) {
                // When the network becomes available and nothing is connected, this connects to
                // the manager's best reconnect candidate, or null if there is none. When the
                // network is gone but a connection still counts as successful, it disconnects.
                // Other transitions do nothing.
                if (currentSnapshot.networkInfo?.isAvailable == true) {
                    if (!isConnected) {
                        TZLog.i(
                            "ConnectModule.Connector",
                            "network available , but we don't have a connected connection , so we call startConnect"
                        )
                        startConnect(connectionManager.getBestReConn()?.ipAndPort, ConnectReason.Default)
                    }
                } else if (isConnected) {
                    TZLog.i(
                        "ConnectModule.Connector",
                        "network not available , but we still have a connected connection , so we call disConnect"
                    )
                    disconnect()
                }
            }
        })
    }

    /**
     * Both properties fall back to "" and 0 until the manager has handled a connection.
     */
    val connectingAddress: String
        get() = connectionManager.getLastHandled(0)?.ipAndPort?.first ?: ""

    val connectingPort: Int
        get() = connectionManager.getLastHandled(0)?.ipAndPort?.second ?: 0

    /**
     * 是否正在连接中
     */
    internal val isConnecting: Boolean
        get() = connectionManager.getLastHandled(0)?.isConnecting ?: false

    /**
     * 是否已连接成功
     */
    internal val isConnected: Boolean
        get() = connectionManager.getLastHandled(0)?.isConnectSuccess ?: false

    /**
     * 可以进行连接的标准:
     * 1.当前手机有(任意类型)的网络连接
     * 2.没有被强制禁止连接
     */
    internal fun canConnect(): Boolean {

        val connectPrepare = "ConnectModule.Connector.connectPrepare"

        // setIfNotExist stores true and returns true only on the first call in the process. That
        // makes the first-connect log appear once, and later calls leave the entry unchanged.
        val isFirstConnect = CacheStore.setIfNotExist(KEY_IS_FIRST_CONNECT, true)
        if (isFirstConnect) {
            TZLog.i(connectPrepare, "this is the first connect")
        }

        var hasNet = NetworkMonitor.getInstance().isReachable()
        if (!hasNet) {
            TZLog.i(connectPrepare, "no network")
            hasNet = false
        }

        // Example: a guard result of false with a reachable network gives true. A guard result of
        // true gives false whatever the network state.
        val connectAllowed = !ConnectGuard.isGuardAllowed() && hasNet

        if (ConnectGuard.isGuardAllowed()) {
            TZLog.i(connectPrepare, "forceProhibitConnect, so this connect will not be done")
        }

        TZLog.i(connectPrepare, "return $connectAllowed")

        return connectAllowed
    }

    /**
     * Delegates to ConnectionManager.addConnectListener; every listener added in init goes through
     * this call.
     */
    fun addConnectListener(connectListener: ConnectListener) {

        ConnectionManager.addConnectListener(connectListener)
    }

    /**
     * 连接
     */
    fun startConnect(
        ipAndPort: Pair<String, Int>? = null,
        reason: ConnectReason? = null,
        needPing: Boolean = false) {

        TZLog.i(
            "ConnectModule.Connector.startConnect",
            "bgn : ipAndPort=$ipAndPort connectReason=$reason needPing=$needPing "
        )

        // When canConnect() is false, the request is dropped with only the logs from canConnect;
        // nothing is queued or retried here.
        if (canConnect()) {

            // The stack is captured at request time but reported only when this request's listener
            // receives onConnecting.
            val stacktrace =
                StackTraceUtils.getStackTrace(Exception("Record Connect Stacktrace"))

            var realIpAndPort: Pair<String, Int>? = null

            val lastSelectedServerAddr =
                ConnectConfigStore.INSTANCE.lastSelectedServerAddr

            // A non-empty tester-selected address overrides the caller's ipAndPort and is always
            // paired with port 443.
            if (lastSelectedServerAddr.length > 0) {
                TZLog.i(
                    "ConnectModule.Connector.startConnect",
                    "Tester last selected server address is not empty, use it : $lastSelectedServerAddr"
                )
                realIpAndPort = Pair(lastSelectedServerAddr, 443)
            }


            var connectReason: ConnectReason =
                ConnectReason.Default

            // An override forces the Specified reason. Otherwise the caller's pair is passed as
            // given, possibly null, and a null reason falls back to Default.
            if (null != realIpAndPort) {
                connectReason = ConnectReason.Specified
            } else {
                realIpAndPort = ipAndPort
                connectReason = reason ?: ConnectReason.Default
            }

            // A fresh listener is built for each request and handed to reqConnect together with
            // it.
            val connectStacktraceListener = ConnectStacktraceListener(stacktrace)

            connectionManager.reqConnect(realIpAndPort,
                connectReason,
                needPing,
                connectStacktraceListener
            )
        }
    }

    /**
     * Reports only onConnecting, sending the stack captured in startConnect; the other three
     * callbacks do nothing.
     */
    internal class ConnectStacktraceListener(private val stacktrace: String) :
        ConnectListener {

        override fun onConnecting() {
            val connectTag = "ConnectModule.Connector.Connect"
            DTEvent.event("Stacktrace", connectTag, stacktrace)
        }

        override fun onConnected() {}

        override fun onConnectFailed(errCode: Int) {}

        override fun onDisconnected(errCode: Int, extCode: DisconnectedExtCode) {}
    }

    fun disconnect() {
        // 约定：
        // 调用ConnectionManager主动发起断开链接时，使用 JavaCallDisconnect

        val disconnectTag = "ConnectModule.Connector.DisConnect"

        // The caller's stack is reported before the disconnect is requested.
        DTEvent.event("Stacktrace", disconnectTag, StackTraceUtils.getStackTrace(Exception("Record Disconnect Stacktrace")))

        // ReconnectListener restarts only for JavaTimeoutCheck and CppSocketCallback. A disconnect
        // made here with JavaCallDisconnect is therefore not undone by reconnection.
        connectionManager.disconnectCurrent(4, DisconnectedExtCode.JavaCallDisconnect)
    }

    /**
     * A connect failure starts the failure-retry task, and a timeout or socket-callback disconnect
     * starts the drop-retry task. The tasks share state only through CacheStore entries keyed by
     * the flag strings below. A limit flag, once set, blocks its task until onConnected removes
     * it.
     */
    private class ReconnectListener(private val connector: Connector) : ConnectListener {
        /**
         * 连接失败重连 达到次数上限 标志
         */
        private var connectFailedReachLimitFlag = "flag_reconnectTask4ConnectFailed_reach_limit"

        /**
         * 断开重连 达到次数上限 标志
         */
        private var disconnectReachLimitFlag = "flag_reconnectTask4Disconnect_reach_limit"

        /**
         * 连接失败重连任务 运行中 标志
         */
        private var connectFailedRunningFlag = "reconnectTask4ConnectFailed_runningFlag"

        /**
         * 断开重连任务 运行中 标志
         */
        private var disconnectRunningFlag = "reconnectTask4Disconnect_runningFlag"

        /**
         * Each task object is created once and reused across start/stop cycles, so retryCount
         * carries over between runs.
         */
        private var connectFailedTask: ConnectFailedReconnectTask = ConnectFailedReconnectTask()

        private var disconnectTask: DisconnectReconnectTask = DisconnectReconnectTask()

        /**
         * 连接失败后，用上一次使用的 ipAndPort 重连
         */
        private inner class ConnectFailedReconnectTask : Runnable {

            var retryCount = 0
            var retryLimit = 10
            var retryDelayMillis = 300L
            var logTag = "ConnectModule.Connector.reconnectTask4ConnectFailed"

            // Marks this task as running and stops the disconnect task if it runs, so a failed
            // connect takes precedence. removeCallbacks before post leaves at most one pending run
            // of this task.
            fun start() {
                CacheStore.put(connectFailedRunningFlag, true)
                if (CacheStore.contains(disconnectRunningFlag)) {
                    disconnectTask.stop()
                }
                mainHandler.removeCallbacks(this)
                mainHandler.post(this)
                TZLog.i(logTag, "started")
            }

            fun stop() {
                // Rounds retryCount down to a multiple of retryLimit. For example, 13 with a limit
                // of 10 becomes 10, so the next cycle starts a fresh block of ten.
                retryCount -= (retryCount % retryLimit)
                mainHandler.removeCallbacks(this)
                CacheStore.remove(connectFailedRunningFlag)
                TZLog.i(logTag, "stopped")
            }

            override fun run() {

                // Stays stopped after the limit was reached, until onConnected clears the flag.
                if (CacheStore.contains(connectFailedReachLimitFlag)) {
                    TZLog.i(
                        logTag,
                        "task over cause flag_reconnectTask4ConnectFailed_reach_limit was set"
                    )
                    stop()
                    return
                }

                // Ends the run if the running flag has been removed, for example by stop().
                if (!CacheStore.contains(connectFailedRunningFlag)) {
                    TZLog.i(logTag, "task over cause no reconnectTask4ConnectFailed_runningFlag set")
                    stop()
                    return
                }

                // While an attempt is in progress, the run is re-posted after retryDelayMillis
                // (300 ms) without using a retry. This check comes before the limit check, so
                // waiting never reaches the limit.
                if (connector.isConnecting) {
                    TZLog.i(logTag, "cause isConnecting() rtn true, so we delay this try")
                    mainHandler.removeCallbacks(this)
                    mainHandler.postDelayed(this, retryDelayMillis)
                    return
                }

                TZLog.i(logTag, "Try :${retryCount + 1}")

                try {

                    // Starting from 0, connects happen at retryCount 0 through 8, and the run at 9
                    // hits (9+1) % 10 == 0. That gives at most nine connects per cycle before the
                    // limit flag is set.
                    if ((retryCount + 1) % retryLimit == 0) {
                        TZLog.i(logTag, "reach limit , over !")
                        CacheStore.put(connectFailedReachLimitFlag, true)
                        stop()
                        return
                    }

                    if (!connector.isConnected) {

                        TZLog.i(
                            logTag,
                            "isConnected() return false , so we call startConnect with last used ip-port"
                        )
                        // Retries the most recently handled address, which may be null, and passes
                        // needPing = true through to reqConnect.
                        val ipAndPort = connectionManager.getLastHandled(0)?.ipAndPort
                        connector.startConnect(
                            ipAndPort, ConnectReason.Default, needPing = true
                        )
                        // The count rises even when startConnect did nothing because canConnect()
                        // was false, so an offline period still uses up the limit.
                        retryCount++
                        mainHandler.removeCallbacks(this)
                        mainHandler.postDelayed(this, retryDelayMillis)

                    } else {
                        TZLog.i(logTag, "isConnected() return true , so we stop reconnect")
                        stop()
                    }

                } catch (t: Throwable) {
                    // Any exception in a retry step stops the task, so it is not left scheduled.
                    TZLog.i(logTag, "${t.message}")
                    stop()
                }
            }
        }

        /**
         * 连接断开后，用当前最佳连接的 ipAndPort 重连
         */
        private inner class DisconnectReconnectTask : Runnable {

            /**
             * Uses the same counting and rounding as the failure task: at most nine connects per
             * cycle with the 10 limit.
             */
            var retryCount = 0
            var retryLimit = 10
            var retryDelayMillis = 300L
            var logTag = "ConnectModule.Connector.reconnectTask4Disconnect"

            /**
             * Unlike the failure task, starting this task does not stop the other one. Instead,
             * run() gives way when the failure task's running flag exists.
             */
            fun start() {
                CacheStore.put(disconnectRunningFlag, true)
                mainHandler.removeCallbacks(this)
                mainHandler.post(this)
                TZLog.i(logTag, "started")
            }

            fun stop() {
                retryCount -= (retryCount % retryLimit)
                mainHandler.removeCallbacks(this)
                CacheStore.remove(disconnectRunningFlag)
                TZLog.i(logTag, "stopped")
            }

            override fun run() {

                if (CacheStore.contains(disconnectReachLimitFlag)) {
                    TZLog.i(
                        logTag,
                        "task over cause flag_reconnectTask4Disconnect_reach_limit was set"
                    )
                    stop()
                    return
                }

                if (!CacheStore.contains(disconnectRunningFlag)) {
                    TZLog.i(logTag, "task over cause no reconnectTask4Disconnect_runningFlag set")
                    stop()
                    return
                }

                // The failure task has priority: while its running flag is set, this task stops
                // instead of retrying.
                if (CacheStore.contains(connectFailedRunningFlag)) {
                    TZLog.i(logTag, "task cancel cause reconnectTask4ConnectFailed_runningFlag exist")
                    stop()
                    return
                }

                TZLog.i(logTag, "Try :${retryCount + 1}")

                try {

                    if ((retryCount + 1) % retryLimit == 0) {
                        TZLog.i(logTag, "reach limit , over !")
                        CacheStore.put(disconnectReachLimitFlag, true)
                        stop()
                        return
                    }

                    // Here the in-progress check follows the limit check, so a run that hits the
                    // limit stops even while an attempt is in progress.
                    if (connector.isConnecting) {
                        TZLog.i(logTag, "cause isConnecting() rtn true, so we delay this try")
                        mainHandler.removeCallbacks(this)
                        mainHandler.postDelayed(this, retryDelayMillis)
                        return
                    }

                    if (!connector.isConnected) {

                        TZLog.i(logTag, "isConnected() return false , so we call startConnect")
                        // Uses the manager's best reconnect candidate rather than the last handled
                        // address, and passes a null result on as is.
                        val nextIpAndPort = connectionManager.getBestReConn()?.ipAndPort
                        connector.startConnect(
                            ipAndPort = nextIpAndPort, reason = ConnectReason.Default, needPing = true
                        )

                        retryCount++
                        mainHandler.removeCallbacks(this)
                        mainHandler.postDelayed(this, retryDelayMillis)

                    } else {
                        TZLog.i(logTag, "isConnected() return true , so we stop reconnect")
                        stop()
                    }
                } catch (t: Throwable) {
                    TZLog.i(logTag, "${t.message}")
                    stop()
                }
            }
        }

        override fun onConnecting() {}

        /**
         * Clearing both limit flags lets later failures or drops run a full retry cycle again.
         * Tasks still pending see the success on their next run through isConnected and stop.
         */
        override fun onConnected() {

            CacheStore.remove(disconnectReachLimitFlag)
            CacheStore.remove(connectFailedReachLimitFlag)
        }

        override fun onConnectFailed(errCode: Int) {
            // Each failure calls start() again, which replaces any pending run but keeps
            // retryCount.
            connectFailedTask.start()
        }

        override fun onDisconnected(errCode: Int,
                                    extCode: DisconnectedExtCode
        ) {
            // 以下两种不是主动断开链接的情况需要重连
            // * 连接超时检测机制判定超时而断开
            // * IM-Core 的 socket 回调了断开

            if (extCode == DisconnectedExtCode.JavaTimeoutCheck ||
                extCode == DisconnectedExtCode.CppSocketCallback
            ) {
                // Any other ext code leaves the drop-retry task as it is.
                disconnectTask.start()
            }
        }
    }
}
