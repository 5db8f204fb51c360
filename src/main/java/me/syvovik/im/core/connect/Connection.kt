/*
 * Runs one connection attempt to one host and port, then follows that attempt to its end.
 * doConnect marks the attempt Connecting under the lock. It then works on a background coroutine:
 * it posts a Connecting notice, arms a 15-second timeout and calls nativeConnect. The native
 * callbacks onClientConnected and onClientDisconnected cancel the timeout and settle the status.
 * Both the timeout and the disconnect callback end in doDisconnect, which allows one run at a time
 * per connection id through a CacheStore key. Every listener and
 * ConnectionManager.notifyConnectStatus call is posted to ConnectionManager.mainHandler, so
 * notices arrive in posting order on that handler's thread.
 */
package me.syvovik.im.core.connect

import android.text.TextUtils

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

import app.cache.CacheStore
import app.cache.connect.ConnectListener
import app.cache.connect.ConnectionManager

import me.syvovik.app.im.log.TZLog
import me.syvovik.app.im.tp.TpClientForJNI

@Suppress("DuplicatedCode")
internal class Connection(ipAndPort: Pair<String, Int>, connectReason: ConnectReason, listener: ConnectListener?) {

    /**
     * Takes the next value of the shared ConnectionManager counter. The logTag and the
     * doDisconnect CacheStore key are built from it.
     */
    val connectionId = ConnectionManager.connectCounter.getAndIncrement()

    val logTag = "ConnectModule.ConnectionManager.Connection#$connectionId"

    val createTime = System.currentTimeMillis()

    /**
     * 连接状态读写共用的锁
     */
    private val lock = Any()

    var startConnectTime: Long = 0

    val ipAndPort: Pair<String, Int> = ipAndPort

    val connectReason = connectReason

    /**
     * Starts as Unknown. doConnect sets Connecting, a false nativeConnect result or
     * onClientConnected sets a result status, and doDisconnect sets Disconnected.
     */
    var connectStatus: ConnectStatus = ConnectStatus.Unknown

    /**
     * Written only by doDisconnect, at the moment the status changes to Disconnected.
     */
    var disconnectedResult: DisconnectedResult? = null
        private set

    var connectedResult: ConnectedResult? = null
        private set

    val listener: ConnectListener? = listener

    var callNativeConnectTime: Long = 0

    /**
     * 连接超时后主动断开连接
     */
    private val timeoutTask = Runnable {
        TZLog.i("$logTag.timeOutTask.run", "timeOut reached , call doDisconnect")
        doDisconnect(Int.MIN_VALUE, DisconnectedExtCode.JavaTimeoutCheck)
    }

    private val timeoutMillis = 15000L

    fun doConnect() {
        val caller = "$logTag.doConnect"

        // todo, 如果两个地方同时调用时, 如何处理?
        synchronized(lock) {
            // Only a call made while Connecting is dropped. From any other status, including
            // ConnectSuccess or Disconnected, a new attempt starts on this same object.
            if (connectStatus == ConnectStatus.Connecting) {
                TZLog.i(caller, "curr connection is doing 'doConnect' , ignore this call")
                return
            }

            startConnectTime = System.currentTimeMillis()
            connectStatus = ConnectStatus.Connecting

            // The lock is released as soon as launch returns, so the native calls below run
            // without holding it.
            CoroutineScope(Dispatchers.Default).launch {
                TZLog.i(caller, "--------------connection life bgn--------------")
                TZLog.i(caller, "bgn")

                ConnectionManager.mainHandler.post {
                    listener?.onConnecting()
                    ConnectionManager.notifyConnectStatus(this@Connection, ConnectStatus.Connecting)
                }

                if (TpClientForJNI.nativeIsConnecting(TpClientForJNI.getmPtr())) {
                    TZLog.i(caller, "nativeIsConnecting , why ?")
                }

                // Cancelling before posting leaves only one pending timeout when doConnect runs
                // again.
                cancelTimeoutTask()
                startTimeoutTask()

                callNativeConnectTime = System.currentTimeMillis()

                val result = TpClientForJNI.nativeConnect(
                    TpClientForJNI.getmPtr(),
                    ipAndPort.first,
                    ipAndPort.second,
                    0
                )

                TZLog.i(caller, "call nativeConnect with:${ipAndPort} , result is ${result}")

                // The timeout is kept only while nativeConnect reported true; on false the status
                // becomes ConnectFailed and the listener is told.
                if (!result) {
                    cancelTimeoutTask()
                    // The status is checked again under the lock. If a callback or doDisconnect
                    // has already moved it away from Connecting, no failure is reported on top of
                    // that state.
                    synchronized(lock) {
                        if (connectStatus == ConnectStatus.Connecting) {
                            connectStatus = ConnectStatus.ConnectFailed
                            ConnectionManager.mainHandler.post {
                                listener?.onConnectFailed(Int.MIN_VALUE)
                                ConnectionManager.notifyConnectStatus(this@Connection, ConnectStatus.ConnectFailed)
                            }
                        }
                    }
                }

                TZLog.i(caller, "end")
            }
        }
    }

    fun doDisconnect(disconnectReason: Int, disconnectedCode: DisconnectedExtCode) {
        val caller = "$logTag.doDisconnect"
        // The stack trace is built only for the log, so the log shows which path asked for the
        // disconnect.
        val stackTrace = org.apache.commons.lang3.exception.ExceptionUtils.getStackTrace(Exception("Record Connect Stacktrace"))
        TZLog.i(caller, "stackTrace:\n--bgn\n\n${stackTrace}\n--end")

        // 同一连接同时只处理一个断开调用
        val callLock = "Connection#${connectionId}.doDisconnect"
        // setIfNotExist returns true only for the first caller. The key is removed either on the
        // early return below or after nativeDisconnect, so a second call made during the native
        // disconnect is ignored.
        val isFirstDisconnectCall = CacheStore.setIfNotExist(callLock, caller)

        if (!isFirstDisconnectCall) {
            TZLog.i(caller, "disconnect doing , ignore this call ; currDisconnectCall=${CacheStore.get(callLock)} .")
            return
        }

        synchronized(lock) {
            if (connectStatus == ConnectStatus.Disconnected) {
                TZLog.i(caller, "already Disconnected , ignore this call .")
                CacheStore.remove(callLock)
                return
            }

            disconnectedResult = DisconnectedResult(disconnectReason, disconnectedCode)

            // Setting Disconnected before the coroutine starts makes any later doDisconnect return
            // early, even after the CacheStore key has been removed.
            connectStatus = ConnectStatus.Disconnected

            CoroutineScope(Dispatchers.Default).launch {

                TZLog.i(caller, "call nativeDisconnect")
                // The disconnect callback posted below carries the reason and code given to
                // doDisconnect. For a timeout these are Int.MIN_VALUE and JavaTimeoutCheck.
                TpClientForJNI.nativeDisconnect(TpClientForJNI.getmPtr())

                ConnectionManager.mainHandler.post {
                    listener?.onDisconnected(disconnectReason, disconnectedCode)
                    ConnectionManager.notifyConnectStatus(this@Connection, ConnectStatus.Disconnected)
                }

                CacheStore.remove(callLock)

                TZLog.i(caller, "end")

                TZLog.i(caller, "steady-state : ${this@Connection})")
                TZLog.i(caller, "--------------connection life end--------------")
            }
        }
    }

    val isConnectSuccess
        get() = synchronized(lock) { connectStatus == ConnectStatus.ConnectSuccess }

    val isConnecting
        get() = synchronized(lock) { connectStatus == ConnectStatus.Connecting }

    val isConnectingOrConnected
        get() = synchronized(lock) { connectStatus == ConnectStatus.ConnectSuccess || connectStatus == ConnectStatus.Connecting }

    fun onClientConnected(
        onConnectUserId: Long,
        serverId: Int,
        localAddress: Long,
        result: Int,
        outerIp: String?,
        outerPort: Int
    ) {
        val caller = "$logTag.onClientConnected"
        TZLog.i(caller, "bgn")

        // The timeout is cancelled first, so it cannot fire doDisconnect after the native side has
        // already reported a result.
        cancelTimeoutTask()

        connectedResult = ConnectedResult(onConnectUserId, serverId, localAddress, result, outerIp, outerPort)
        TZLog.i(caller, "connectedResult=$connectedResult")

        synchronized(lock) {

            // For example, result 0 gives ConnectSuccess. Result 15 with a non-empty outerIp gives
            // Redirected, and result 15 with a null or empty outerIp gives RedirectFailed. Result
            // 3 gives ConnectFailed, which is then reported as onConnectFailed(3).
            connectStatus = when {
                result == 0 -> ConnectStatus.ConnectSuccess
                result == 10 || result == 15 -> {
                    if (!TextUtils.isEmpty(outerIp)) {
                        ConnectStatus.Redirected
                    } else {

                        // 重定向没有带 ip 时, 记为重定向失败

                        ConnectStatus.RedirectFailed
                    }
                }
                else -> ConnectStatus.ConnectFailed
            }

            // Only ConnectSuccess and ConnectFailed post listener notices. Redirected and
            // RedirectFailed are only logged.
            when (connectStatus) {
                ConnectStatus.ConnectSuccess -> {
                    TZLog.i(caller, "steady-state : $this")
                    TZLog.i(caller, "--------------connection life living--------------")

                    ConnectionManager.mainHandler.post {
                        listener?.onConnected()
                        ConnectionManager.notifyConnectStatus(this@Connection, ConnectStatus.ConnectSuccess)
                    }
                }
                else -> {
                    TZLog.i(caller, "steady-state : $this")
                    TZLog.i(caller, "--------------connection life end--------------")

                    when (connectStatus) {
                        ConnectStatus.ConnectFailed -> {
                            ConnectionManager.mainHandler.post {
                                listener?.onConnectFailed(result)
                                ConnectionManager.notifyConnectStatus(this@Connection, ConnectStatus.ConnectFailed)
                            }
                        }
                        else -> {}
                    }
                }
            }
        }

        TZLog.i(caller, "end")
    }

    fun onClientDisconnected(disconnectedCode: Int) {
        val caller = "$logTag.onClientDisconnected"
        TZLog.i(caller, "bgn")

        cancelTimeoutTask()

        // The native reason code is passed on as the disconnect reason. doDisconnect still calls
        // nativeDisconnect and notifies the listener.
        doDisconnect(disconnectedCode, DisconnectedExtCode.CppSocketCallback)

        TZLog.i(caller, "end")
    }

    private fun startTimeoutTask() {
        val caller = "$logTag.startTimeoutTask"
        // The task runs on the main handler's thread after timeoutMillis, unless
        // onClientConnected, onClientDisconnected or a false nativeConnect result removes it
        // first.
        ConnectionManager.mainHandler.postDelayed(timeoutTask, timeoutMillis)
        TZLog.i(caller, "posted")
    }

    private fun cancelTimeoutTask() {
        val caller = "$logTag.cancelTimeoutTask"
        ConnectionManager.mainHandler.removeCallbacks(timeoutTask)
        TZLog.i(caller, "removed")
    }

    override fun toString(): String {
        // The fields are read under the lock, so the text does not interleave with the status
        // changes that are made under that lock.
        synchronized(lock) {
            return "Connection(id=$connectionId," +
                    " time=$createTime," +
                    " startConnTime=$startConnectTime," +
                    " ipAndPort=$ipAndPort," +
                    " connectReason=$connectReason," +
                    " connectStatus=$connectStatus," +
                    " disconnectedResult=$disconnectedResult," +
                    " connectedResult=$connectedResult," +
                    " callNativeConnectTime=$callNativeConnectTime)"
        }
    }

    /**
     * time is the creation moment in epoch milliseconds, which is when doDisconnect recorded the
     * result.
     */
    class DisconnectedResult(val result: Int, val extCode: DisconnectedExtCode) {

        val time = System.currentTimeMillis()

        override fun toString(): String {
            return "DisconnectedResult(result=$result, extCode=$extCode, time=$time)"
        }
    }

    /**
     * Holds the onClientConnected arguments as received, with outerIp stored as redirectServerIp
     * and outerPort as port. time is when that callback arrived.
     */
    class ConnectedResult(val userId: Long, val serverId: Int, val localAddress: Long, val result: Int, val redirectServerIp: String?, val port: Int) {

        val time = System.currentTimeMillis()

        override fun toString(): String {
            return "ConnectedResult(userId=$userId, serverId=$serverId, localAddress=$localAddress, result=$result, redirectServerIp=$redirectServerIp, port=$port, time=$time)"
        }
    }

}
