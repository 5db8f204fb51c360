/*
 * Tracks one native connection attempt from start to end. doConnect moves the status to
 * Connecting, posts the connecting events to the main thread, arms a 15-second timeout and calls
 * nativeConnect. The native callbacks onClientConnected and onClientDisconnected cancel that
 * timeout and settle the status. The timeout, a failed nativeConnect and onClientDisconnected all
 * finish in doDisconnect. Every status change goes through setStatus, which returns the previous
 * status so repeated calls can be spotted. All callback and ConnectStatusNotifier events are
 * posted to the main-thread Handler rather than run on the calling thread.
 */
package me.syvovik.im.core.connect.manager

import android.text.TextUtils

import im.sdk.core.net.connect.ConnectCallback
import im.sdk.core.net.connect.tracker.ConnectStatusNotifier
import im.sdk.core.net.connect.tracker.ConnectionTracker

import java.util.concurrent.atomic.AtomicLong

import me.syvovik.app.im.log.TZLog
import me.syvovik.app.im.tp.TpClientForJNI
import me.syvovik.app.im.util.TZAsyncTaskHelper
import me.syvovik.im.core.connect.ConnectReason
import me.syvovik.im.core.connect.ConnectStatus
import me.syvovik.im.core.connect.DisconnectedExtCode

import org.apache.commons.lang3.exception.ExceptionUtils

/**
 * 跟踪单一的 "连" 对象.
 *
 * 每个连接被断开时 , 必须创建一个新的连接对象进行跟踪 .
 */
class Connection (
        //internal
        val ipAndPort: Pair<String, Int>,

        //passed
        val connectReason: ConnectReason,

        // Callback or Event
        val callback: ConnectCallback?
){

    companion object {
        /**
         * Shared by every Connection, so ids count up from 0 across the process and the tag tells
         * connections apart in logs.
         */
        private val idCounter = AtomicLong(0L)
    }

    class ConnectedResult (
            val userId:Long, val serverId:Int, val localAddress:Long, val result:Int,
            val redirectServerIp:String?, val port:Int){
        /**
         * Set when the result object is built, so it records when the native callback arrived.
         */
        val time = System.currentTimeMillis()
        override fun toString() = "ConnectedResult(userId=$userId, serverId=$serverId, localAddress=$localAddress, result=$result, redirectServerIp=$redirectServerIp, port=$port, time=$time)"
    }

    class DisconnectedResult(val result: Int, val extCode: DisconnectedExtCode){
        val time = System.currentTimeMillis()
        override fun toString() = "DisconnectedResult(result=$result, extCode=$extCode, time=$time)"
    }

    val id = idCounter.getAndIncrement()
    val tag = "ConnectModule.Connection#$id"
    val time = System.currentTimeMillis()
    /**
     * Stays 0 until doConnect gets past its repeated-call guard.
     */
    var startConnectTime = 0L
    var disconnectedResult:DisconnectedResult? = null
    var connectedResult: ConnectedResult? = null
    var nativeConnectTime = 0L

    /**
     * Read and written only while holding the ConnectStatus class monitor, which every Connection
     * shares.
     */
    private var status = ConnectStatus.Unknown

    /**
     * 15 * 1000 = 15000 ms.
     */
    val timeOutMillis = 15 * 1000L
    /**
     * Runs on the main thread once the delay passes; if the connection is already Disconnected,
     * doDisconnect only logs.
     */
    val timeOutTask = object : Runnable {
        override fun run() {
            val logTag = "$tag.timeOutTask.run"
            TZLog.i(logTag, "timeOut reached , call doDisconnect")
             doDisconnect(Int.MIN_VALUE, DisconnectedExtCode.JavaTimeoutCheck)
        }
    }

    fun cancelTimeoutTask() {
        val logTag = "$tag.cancelTimeoutTask"
        TZAsyncTaskHelper.getInstance().mainHandler.removeCallbacks(timeOutTask)
        TZLog.i(logTag, "removed")
    }

    fun doConnect() {
        val logTag = "$tag.doConnect"

        // setStatus returns the old status, so a second doConnect while Connecting is ignored.
        // From any other status, for example Unknown, the attempt goes ahead.
        val lastStatus = setStatus { ConnectStatus.Connecting }
        if(lastStatus == ConnectStatus.Connecting) {
            TZLog.i(logTag, "curr connection is doing connect , ignore this call")
        } else {
            startConnectTime = System.currentTimeMillis()

            TZLog.i(logTag, "--------------connection life bgn--------------")
            TZLog.i(logTag, "bgn")

            // Posted, so onConnecting and the notifier run later on the main thread, not inside
            // this call.
            TZAsyncTaskHelper.getInstance().mainHandler.post(object:Runnable{
                override fun run() {
                    callback?.onConnecting()

                    ConnectStatusNotifier.onStatusChanged(this@Connection, ConnectStatus.Connecting)
                }
            })

            // Only logged; the connect below still goes ahead.
            if(TpClientForJNI.nativeIsConnecting(TpClientForJNI.getmPtr())) {
                TZLog.i(logTag, "nativeIsConnecting , why ?")
            }

            // Armed before nativeConnect so a call that never reports back still ends after the
            // timeout. A false return cancels it and disconnects at once.
            startTimeoutTask()

            nativeConnectTime = System.currentTimeMillis()
            val result = TpClientForJNI.nativeConnect(TpClientForJNI.getmPtr(), ipAndPort.first, ipAndPort.second, 0)
            TZLog.i(logTag, "call nativeConnect with:${ipAndPort} , result is ${result}")
            if (!result) {
                cancelTimeoutTask()
                // A false result ends the attempt at once with the same ext code the timeout uses.
                doDisconnect(Int.MIN_VALUE, DisconnectedExtCode.JavaTimeoutCheck)
            }
            TZLog.i(logTag, "end")
        }
    }


    fun doDisconnect(result: Int, extCode: DisconnectedExtCode) {
        val logTag = "$tag.doDisconnect"

        // Repeats, such as the timeout firing after a native disconnect, find Disconnected already
        // set and only log.
        val lastStatus = setStatus { ConnectStatus.Disconnected }
        if(lastStatus == ConnectStatus.Disconnected) {
            TZLog.i(logTag, "already Disconnected , ignore this call .")
            TZLog.i(logTag, "steady-state : $this)")
            TZLog.i(logTag, "--------------connection life end(12)--------------")
        } else {
            // The stack is captured only to log which path asked for the disconnect.
            val stackTrace = ExceptionUtils.getStackTrace(Exception("Record Connect Stacktrace"))

            disconnectedResult = DisconnectedResult(result, extCode)
            TZLog.i(logTag, "stackTrace:\n--bgn\n\n$stackTrace\n--end")

            // Only the tracker's current connection calls nativeDisconnect and posts
            // onDisconnected. An older connection just records its result and goes quiet, with no
            // callback.
            if(ConnectionTracker.getCurrentConnection(0) == this) {
                TZLog.i(logTag, "I am THE CURR CONN, do call nativeDisconnect")
                TpClientForJNI.nativeDisconnect(TpClientForJNI.getmPtr())

                TZAsyncTaskHelper.getInstance().mainHandler.post(object : Runnable {
                    override fun run() {
                        callback?.onDisconnected(result, extCode)

                        ConnectStatusNotifier.onStatusChanged(this@Connection, ConnectStatus.Disconnected)
                    }
                })

                TZLog.i(logTag, "steady-state : $this)")
                TZLog.i(logTag, "--------------connection life end--------------")
            } else {
                TZLog.i(logTag, "I am not THE CURR CONN, OVER!")
                TZLog.i(logTag, "steady-state : $this)")
                TZLog.i(logTag, "--------------connection life end(11)--------------")
            }
        }
    }

    /**
     * Uses the same monitor as setStatus, so the read sees the latest write.
     */
    fun getStatus() = synchronized(ConnectStatus::class) { status }

    fun isConnected () = getStatus() == ConnectStatus.ConnectSuccess
    fun isConnecting () = getStatus() == ConnectStatus.Connecting
    fun isConnectedOrConnecting() = getStatus().let{ it == ConnectStatus.ConnectSuccess || it == ConnectStatus.Connecting }

    fun onClientConnected(userId:Long, serverId:Int, localAddress:Long, result:Int,
                          redirectServerIp:String?, port:Int) {
        val logTag = "$tag.onClientConnected"
        TZLog.i(logTag, "bgn")

        //cancel timeout check
        cancelTimeoutTask()

        //record connect result
        connectedResult = ConnectedResult(userId, serverId, localAddress, result, redirectServerIp, port)
        TZLog.i(logTag, "connectedResult=$connectedResult")


        // Maps the native result. 0 gives ConnectSuccess. 10 or 15 give Redirected if
        // redirectServerIp is non-empty and RedirectFailed if it is null or empty. Anything else
        // gives ConnectFailed. For example, result 15 with a null IP gives RedirectFailed.
        setStatus {
            if (result == 0)
                ConnectStatus.ConnectSuccess
            else if (result == 10 || result == 15) //redirect
            {
                if (!TextUtils.isEmpty(redirectServerIp))
                    ConnectStatus.Redirected
                else
                    ConnectStatus.RedirectFailed
            } else
                ConnectStatus.ConnectFailed
        }


        // Branches on the stored status rather than on the setStatus return value. Redirected and
        // RedirectFailed reach the else branch, which posts no callback.
        when (getStatus()) {
            ConnectStatus.ConnectSuccess -> {
                TZLog.i(logTag, "steady-state : $this")
                TZLog.i(logTag, "--------------connection life living--------------")

                // onConnected is posted to the main thread, so it runs after this method returns.
                TZAsyncTaskHelper.getInstance().mainHandler.post(object: Runnable {
                    override fun run() {
                        callback?.onConnected()

                        ConnectStatusNotifier.onStatusChanged(this@Connection, ConnectStatus.ConnectSuccess)
                    }})
            }
            ConnectStatus.ConnectFailed -> {
                TZLog.i(logTag, "steady-state : $this")
                TZLog.i(logTag, "--------------connection life end--------------")

                // The native result code is passed through so the callback can tell why the
                // connect failed.
                TZAsyncTaskHelper.getInstance().mainHandler.post(object: Runnable {
                    override fun run() {
                        callback?.onConnectFailed(result)

                        ConnectStatusNotifier.onStatusChanged(this@Connection, ConnectStatus.ConnectFailed)
                    }})
            }
            else -> {
                TZLog.i(logTag, "steady-state : $this")
                TZLog.i(logTag, "--------------connection life end(01)--------------")
            }
        }

        TZLog.i(logTag, "end")
    }

    fun onClientDisconnected(result:Int) {
        val logTag = "$tag.onClientDisconnected"
        TZLog.i(logTag, "bgn")

        //cancel timeout check
        cancelTimeoutTask()

        // If the timeout already disconnected this connection, this call only logs.
        doDisconnect(result, DisconnectedExtCode.CppSocketCallback)

        TZLog.i(logTag, "end")
    }

    /**
     * newStatusFun runs outside the lock, and lastStatus is read inside it. Writing an equal status changes
     * nothing but still returns it, which callers use to spot repeated calls.
     */
    fun setStatus(newStatusFun: () -> ConnectStatus): ConnectStatus {
        val logTag = "$tag.setStatus"

        val newStatus = newStatusFun.invoke()
        return synchronized(ConnectStatus::class) {
            val lastStatus = status
            if (status == newStatus) {
                TZLog.i(logTag, "currStatus:$status , ignore this call")
            } else {
                TZLog.i(logTag, "$status -> $newStatus")
                status = newStatus
            }
            // For example, a first doDisconnect from Connecting returns Connecting, and a second
            // call returns Disconnected.
            lastStatus
        }
    }

    fun startTimeoutTask() {
        val logTag = "$tag.startTimeoutTask"
        // Removing first means re-arming restarts the 15-second window instead of leaving two
        // pending runs.
        TZAsyncTaskHelper.getInstance().mainHandler.removeCallbacks(timeOutTask)
        TZAsyncTaskHelper.getInstance().mainHandler.postDelayed(timeOutTask, timeOutMillis)

        TZLog.i(logTag, "posted")
    }

    override fun toString(): String {
        synchronized(time) {
            // status is read once, so the string shows a single value even if it changes during
            // formatting.
            val tmpStatus = status
            return "Connection(id=$id, time=$time, startConnTime=$startConnectTime, ipAndPort=$ipAndPort" +
                    ", connectReason=$connectReason" +
                    ", connectStatus=$tmpStatus" +
                    ", disconnectedResult=$disconnectedResult, connectedResult=$connectedResult" +
                    ", callNativeConnectTime=$nativeConnectTime)"
        }
    }
}
