/*
 * Turns connection requests into connections on the native transport client and keeps two
 * histories of them, both guarded by handledRequestList's monitor. reqConnect passes a request
 * straight to enqueueRequest, or first pings on a background coroutine to learn an address.
 * enqueueRequest records every request in cachedRequestList and appends accepted ones to
 * handledRequestList, whose newest entry is the current connection. Native connect and disconnect
 * callbacks, registered at construction, are passed to that newest entry. getBestReConn and
 * getLastHandled read the same histories to pick earlier connections.
 */
package me.syvovik.im.core.connect

import app.cache.CacheStore
import app.cache.connect.ConnectListener
import java.util.LinkedList
import java.util.concurrent.atomic.AtomicLong
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import lib.util.ExceptionUtil as StackTraceUtils
import me.syvovik.app.im.log.TZLog
import me.syvovik.app.im.tp.PingResult
import me.syvovik.app.im.tp.TpClientForJNI

internal class ConnectionManagerImpl {

    private val tag = "ConnectModule.ConnectionManager.ConnectionManagerImpl"

    /**
     * Numbers each reqConnect call so its log lines can be told apart; the tag built from it is
     * also the value stored under the lock key.
     */
    private val requestCounter = AtomicLong(0)
    private val handledRequestList = LinkedList<Connection>()
    private val cachedRequestList = LinkedList<Connection>()

    /**
     * Native events carry no request identity, so each is handed to whichever connection is newest
     * in handledRequestList at the time it arrives.
     */
    private val nativeCallback = object : TpClientForJNI.NativeCallback {
        override fun onClientConnected(
            userId: Long, serverId: Int, channelId: Long,
            result: Int, serverIp: String?, port: Int
        ) {
            TZLog.i(
                "$tag.onClientConnected",
                "userId=$userId serverId=$serverId localAddress=$channelId result=$result redirectServerIp=$serverIp port=$port"
            )

            synchronized(handledRequestList) {
                val lastConn = if (handledRequestList.isEmpty() || handledRequestList.size <= 0) {
                    null
                } else {
                    handledRequestList[handledRequestList.size - 1]
                }

                lastConn?.onClientConnected(userId, serverId, channelId, result, serverIp, port)

                // Any other non-empty result is only passed to the connection. For 10 or 15 with
                // an address, a Redirect request is made while the monitor is held; reqConnect and
                // enqueueRequest re-enter the same monitor on this thread.
                if (result == 10 || result == 15) {
                    if (!serverIp.isNullOrEmpty()) {
                        reqConnect(Pair(serverIp, port), ConnectReason.Redirect)
                    }
                }
            }
        }

        override fun onClientDisconnected(result: Int) {
            TZLog.i("$tag.onClientDisconnected", "result=$result")

            synchronized(handledRequestList) {
                val lastConn = if (handledRequestList.isEmpty() || handledRequestList.size <= 0) {
                    null
                } else {
                    handledRequestList[handledRequestList.size - 1]
                }

                lastConn?.onClientDisconnected(result)
            }
        }
    }

    init {
        TpClientForJNI.INSTANCE.addNativeCallback(nativeCallback)
    }

    /**
     * Caller must pass a non-null address; the whole decision runs under handledRequestList's
     * monitor so callbacks never see a half-updated list.
     */
    private fun enqueueRequest(
        ipAndPort: Pair<String, Int>,
        connectReason: ConnectReason,
        connectListener: ConnectListener?
    ) {
        val tag = "$tag.enqueueRequest"
        synchronized(handledRequestList) {
            val newRequest = Connection(ipAndPort, connectReason, connectListener)

            // Every request reaches cachedRequestList, even one that the check below drops;
            // getBestReConn searches it for PingResponse entries.
            cachedRequestList.resizeIfNeed()
            cachedRequestList.add(newRequest)

            TZLog.i("$tag", "newRequest=$newRequest; cachedRequestList.size=${cachedRequestList.size}")

            /** 检查列表中最后一条记录，
             * 如果原先没有连接，则直接把这次连接请求加入列表，
             * 如果原先已经连接或已经在连接中了，
             * 需要根据新请求的原因做出反应：
             * 原因是 Specified 或 Redirect 时，先断开旧连接，再把新的连接请求加入列表，
             * 其他原因则不加入列表。
             */
            val lastConn = if (handledRequestList.isEmpty() || handledRequestList.size <= 0) {
                null
            } else {
                handledRequestList[handledRequestList.size - 1]
            }

            TZLog.i("$tag", "lastConn=$lastConn")

            // A previous connection that is not connecting or connected counts as absent, so the
            // new request is appended (branch a) rather than dropped.
            if (null != lastConn && lastConn.isConnectingOrConnected) {
                when (connectReason) {
                    ConnectReason.Specified -> {
                        lastConn.doDisconnect(Int.MIN_VALUE, DisconnectedExtCode.JavaSpecifiedIpAndPort)
                        handledRequestList.resizeIfNeed()
                        handledRequestList.add(newRequest)

                        TZLog.i("$tag", "branch c : handledRequestList.size=${handledRequestList.size}")
                    }
                    ConnectReason.Redirect -> {
                        lastConn.doDisconnect(Int.MIN_VALUE, DisconnectedExtCode.CppStrategyRedirect)
                        handledRequestList.resizeIfNeed()
                        handledRequestList.add(newRequest)

                        TZLog.i("$tag", "branch b : handledRequestList.size=${handledRequestList.size}")
                    }
                    else -> {
                    }
                }
            } else {
                handledRequestList.resizeIfNeed()
                handledRequestList.add(newRequest)

                TZLog.i("$tag", "branch a : handledRequestList.size=${handledRequestList.size}")
            }

            // After branch a, b or c this is newRequest; it is only started when not already
            // connecting or connected.
            val currConn = if (handledRequestList.isEmpty() || handledRequestList.size <= 0) {
                null
            } else {
                handledRequestList[handledRequestList.size - 1]
            }

            TZLog.i("$tag", "currConn=$currConn")

            if (null != currConn) {
                if (currConn.isConnectingOrConnected) {
                    TZLog.i(
                        "$tag",
                        "currConn.isConnectionWorking() return true , will not call currConn.doConnect()."
                    )
                } else {
                    TZLog.i(
                        "$tag",
                        "currConn.isConnectionWorking() return false, so we call currConn.doConnect()."
                    )
                    currConn.doConnect()
                }
            } else {
                TZLog.i("$tag", "currConn is null , why ?")
            }

        }
    }

    /** 超过 100 条时只保留最后一条 */
    private inline fun <T> MutableList<T>.resizeIfNeed() {
        // Trimming runs before the add, so a list can reach 101 entries. With 101 entries the next
        // add leaves 2: the previous newest and the new one. This discards older history used by
        // getLastHandled and getBestReConn.
        if (this.size > 100) {
            val lastElement = this.last()
            this.clear()
            this.add(lastElement)
        }
    }

    /**
     * Compares the newest handled connection whose connectedResult.result is 0 with the newest
     * cached PingResponse request, choosing the later createTime. A missing side counts as time 0
     * and ties favour the handled one, so with neither present the result is null.
     */
    fun getBestReConn(): Connection? {

        val tag = "$tag.getBestReConn"

        synchronized(handledRequestList) {
            var lastHandled: Connection? = null
            var lastPingResponse: Connection? = null

            for (i in handledRequestList.size - 1 downTo 0) {
                val connectResult = handledRequestList[i].connectedResult?.result ?: Int.MIN_VALUE
                if (connectResult == 0) {
                    lastHandled = handledRequestList[i]
                    break
                }
            }

            for (i in cachedRequestList.size - 1 downTo 0) {
                if (cachedRequestList[i].connectReason == ConnectReason.PingResponse) {
                    lastPingResponse = cachedRequestList[i]
                    break
                }
            }

            val rtn = if ((lastHandled?.createTime ?: 0L)
                >= (lastPingResponse?.createTime ?: 0L)
            ) {
                lastHandled
            } else {
                lastPingResponse
            }

            TZLog.i(
                "$tag",
                "optional conn ：\nlastHandled=$lastHandled\nlastPingResponse=$lastPingResponse\nrtn=$rtn"
            )

            return rtn
        }
    }

    /**
     * Index 0 is the newest entry: with 3 entries, index 1 returns element 1 and index 3 returns
     * null.
     */
    fun getLastHandled(indexFromNewest: Int): Connection? {
        synchronized(handledRequestList) {
            return if (handledRequestList.isEmpty()
                || indexFromNewest >= handledRequestList.size
            ) {
                null
            } else {
                handledRequestList[handledRequestList.size - (1 + indexFromNewest)]
            }
        }
    }

    /**
     * Runs on the calling thread. With an address and no ping the request is enqueued at once;
     * otherwise enqueueing happens later on Dispatchers.Default. connectListener is passed through
     * to the Connection.
     */
    fun reqConnect(
        ipAndPort: Pair<String, Int>?,
        connectReason: ConnectReason,
        needPing: Boolean = false,
        connectListener: ConnectListener? = null
    ) {
        val tag = "$tag.reqConnect#${requestCounter.incrementAndGet()}#"

        TZLog.i("$tag", "ipAndPort:$ipAndPort connectReason=$connectReason needPing=$needPing")

        // The exception is only built to capture the caller's stack for the log and is never
        // thrown.
        val stackTrace = StackTraceUtils.getStackTraceString(Exception("Record Connect Stacktrace"))

        TZLog.i("$tag", "stackTrace:\n--bgn\n\n$stackTrace\n--end")

        val currHandleReq = "reqConnectLock"
        // Entry goes ahead only when setIfNotExist returns true; any other call is ignored and
        // logged, not queued. The key is removed once handling ends, after the try/catch, so a
        // failure does not leave it set.
        if (CacheStore.setIfNotExist(currHandleReq, tag)) {
            TZLog.i("$tag", "req accepted , currHandleReq=${CacheStore.get(currHandleReq)}")

            if (null == ipAndPort || needPing) {
                CoroutineScope(Dispatchers.Default).launch {
                    try {
                        TZLog.i("$tag", "no ipAndPort specified or needPing , so we call TpClientForJNI.INSTANCE.nativePing")

                        // The newest handled connection's address is passed to the ping; with
                        // none, an empty host and port 0 are sent.
                        val lastHandled = getLastHandled(0)
                        // Runs inside the coroutine, so the ping, with its 12000 ms argument,
                        // holds up only that coroutine. The lock key stays set until it finishes.
                        val pingResult: PingResult = TpClientForJNI.INSTANCE.nativePing(
                            TpClientForJNI.INSTANCE.getmPtr(),
                            12 * 1000L,
                            lastHandled?.ipAndPort?.first ?: "",
                            lastHandled?.ipAndPort?.second ?: 0
                        )

                        if (null != pingResult) {

                            TZLog.i(
                                "$tag",
                                "pingResult : result=${pingResult.result} serverAddress=${pingResult.serverAddress} port=${pingResult.port}"
                            )

                            // The request is enqueued only when the ping returns result 0 with a
                            // non-empty address, using the original connectReason and listener.
                            if (pingResult.result == 0
                                && !pingResult.serverAddress.isNullOrEmpty()
                            ) {
                                enqueueRequest(
                                    Pair(
                                        pingResult.serverAddress,
                                        pingResult.port
                                    ), connectReason, connectListener
                                )
                            } else {
                                TZLog.i("$tag", "pingResult has no immediate result .")
                            }
                        } else {
                            TZLog.i(
                                "$tag",
                                "TpClientForJNI.INSTANCE.nativePing return null . why ?"
                            )
                        }
                    } catch (thr: Throwable) {
                        TZLog.i("$tag", "error=${thr.message}")
                    }
                    TZLog.i(
                        "$tag",
                        "req handled asynchronously, clear currHandleReq=${CacheStore.remove(
                            currHandleReq
                        )}"
                    )
                }
            } else {
                try {
                    enqueueRequest(ipAndPort, connectReason, connectListener)
                } catch (thr: Throwable) {
                    TZLog.i("$tag", "error=${thr.message}")
                }
                TZLog.i(
                    "$tag",
                    "req handled immediately , clear currHandleReq=${CacheStore.remove(
                        currHandleReq
                    )}"
                )
            }
        } else {
            TZLog.i("$tag", "req ignored , currHandleReq=${CacheStore.get(currHandleReq)}")
        }
    }

    /**
     * Acts only on the newest handled connection; does nothing when the history is empty.
     */
    fun disconnectCurrent(reason: Int, extCode: DisconnectedExtCode) {
        getLastHandled(0)?.doDisconnect(reason, extCode)
    }
}
