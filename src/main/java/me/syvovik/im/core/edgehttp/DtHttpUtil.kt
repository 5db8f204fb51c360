/*
 * Queues REST requests, sends them through the native client and routes each reply or timeout back
 * to its callback. Callers add requests with enqueueRequest. A background thread takes each one,
 * obtains a tag from RestCommandTags as its id, records it in pendingRequests and arms a
 * main-looper timeout, then makes the native call. handleResponse and RequestTimeout both remove
 * the id from both maps, so the callback hears from only one of them. Non-String replies are
 * parsed with Gson on a coroutine and delivered on Dispatchers.Main.
 */
package me.syvovik.im.core.edgehttp

import android.os.Handler
import android.os.Looper
import app.cache.connect.Connector
import app.cache.connect.LoginResponseHandler
import app.cache.net.core.rest.ConfigManager
import app.cache.net.core.rest.HttpRequest
import app.cache.net.core.rest.RequestCallBack
import app.cache.net.core.rest.RequestException
import app.cache.net.core.rest.RestCommandTags
import com.dt.client.android.analytics.DTEvent
import com.google.gson.Gson
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.LinkedBlockingQueue
import kotlin.concurrent.thread
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import me.syvovik.app.im.datatype.DTCommonRestCallCmd
import me.syvovik.app.im.log.TZLog
import me.syvovik.app.im.tp.TpClientForJNI

internal object DtHttpUtil {
    /**
     * Both maps are sized to the number of tags, because every pending id is a tag.
     */
    private val maxRequestCount = RestCommandTags.allTags().size

    /**
     *  request id to request
     */
    private val pendingRequests = ConcurrentHashMap<Int, HttpRequest>(
        maxRequestCount
    )

    /**
     * request id to timeout-task
     */
    private val timeoutTasks = ConcurrentHashMap<Int, Runnable>(
        maxRequestCount
    )

    private val gson by lazy {
        Gson()
    }

    private val requestQueue = LinkedBlockingQueue<HttpRequest>()
    /**
     * Requests to these paths go to configRequestQueue, whose thread does not wait for login.
     */
    private val configPaths = listOf(
        "/gwebsvr/GetConfigPropertyListEx",
    )
    private val configRequestQueue = LinkedBlockingQueue<HttpRequest>()

    private val handler by lazy {
        Handler(Looper.getMainLooper())
    }

    /**
     * The consumer threads start on first access to this object and loop for the life of the
     * process.
     */
    init {
        startConsumerLoops()
    }

    /**
     * This sets the path on the caller's params object. put never blocks because both queues are
     * unbounded.
     */
    fun <T> enqueueRequest(path: String, requestParams: DtRequestParams, requestCallBack: RequestCallBack<T>) {
        requestParams.path = path
        val request = HttpRequest(requestParams, requestCallBack)

        if (configPaths.contains(path)) {
            configRequestQueue.put(request)
        } else {
            requestQueue.put(request)
        }
    }

    /**
     * restCallType is the tag obtained by the consumer thread, and it is also the key
     * handleResponse uses to match the reply.
     */
    private fun sendRequest(restCallType: Int, request: HttpRequest) {
        val cmd = ConfigManager.newRestCallBuilder().let { cmd ->
            val requestParams = request.requestParams
            cmd.setRequestParams(requestParams)
            cmd.setRestCallType(restCallType)
            TZLog.i(
                "EdgeHttp.DtHttpUtil",
                "RestCallType : $restCallType, path = ${requestParams.path}" +
                        " request params = ${requestParams.buildDeviceParams()}"
            )
            cmd.build()
        }
        // The request is registered and its timeout armed before sendRestCall, so a reply that
        // arrives as soon as the call is made still finds its entry.
        pendingRequests[restCallType] = request
        scheduleTimeout(restCallType, requestParams = request.requestParams)
        sendRestCall(cmd)
    }

    private fun sendRestCall(cmd: DTCommonRestCallCmd) {
        with(TpClientForJNI.INSTANCE) {
            nativeRestCall(getmPtr(), 2304, cmd)
        }
    }

    /**
     * The timeout runs on the main looper. A later entry under the same id replaces the stored
     * task.
     */
    private fun scheduleTimeout(restCallType: Int, requestParams: DtRequestParams) {
        val timeoutTask = RequestTimeout(restCallType)
        timeoutTasks[restCallType] = timeoutTask
        handler.postDelayed(timeoutTask, requestParams.timeoutMillis)
    }

    /**
     * This runs on the main thread after timeoutMillis. If a response already claimed the request,
     * pendingRequests holds nothing for the id and no callback runs.
     */
    private class RequestTimeout(
        private val requestId: Int
    ) : Runnable {
        override fun run() {
            val request = pendingRequests.remove(requestId)
            timeoutTasks.remove(requestId)
            RestCommandTags.releaseTag(requestId)
            if (request != null) {
                request.requestCallBack?.apply {
                    onFailure(
                        RequestException(
                            "time out after ${request.requestParams.timeoutMillis}"
                        )
                    )
                }
            }
        }
    }

    /**
     * The requestId is the tag sent in sendRequest. An unknown or already timed-out id removes
     * nothing and calls nothing.
     */
    fun handleResponse(requestId: Int, responseData: String, syncId: Int) {
        val httpRequest = pendingRequests[requestId]
        // cancel timeout if on
        val timeoutTask = timeoutTasks.remove(requestId)
        timeoutTask?.let { handler.removeCallbacks(it) }

        // The tag is released only when a pending request was found.
        pendingRequests.remove(requestId)
        if (httpRequest != null) {
            RestCommandTags.releaseTag(requestId)
            val requestCallBack = httpRequest.requestCallBack
            if (requestCallBack != null) {
                val type = requestCallBack.type
                TZLog.i(
                    "EdgeHttp.DtHttpUtil",
                    "path = ${httpRequest.requestParams.path}," +
                            "response = $responseData "
                )
                // A callback whose type hashes like String.class gets the raw body, unparsed, on
                // the calling thread. For example, a RequestCallBack<String> receives the JSON
                // text itself.
                if (type.hashCode() == String::class.java.hashCode()) {
                    requestCallBack.onSuccess(responseData)
                } else {
                    // Parsing runs on the default dispatcher. Gson returns null for an empty body,
                    // which ends in onFailure just as a parse exception does. The exception itself
                    // is also reported as a stack-trace event.
                    GlobalScope.launch {
                        val responseObj: Any? =
                            try {
                                gson.fromJson(responseData, type)
                            } catch (e: Exception) {
                                DTEvent.event(
                                    "Stacktrace",
                                    "Exception",
                                    org.apache.commons.lang3.exception.ExceptionUtils.getStackTrace(
                                        Exception(
                                            "Gson Parse Type $type" +
                                                    " Exception Happened at request path = ${httpRequest.requestParams.path}" +
                                                    " with response data: $responseData",
                                            e
                                        )
                                    )
                                )
                                null
                            }
                        if (responseObj != null) {
                            withContext(Dispatchers.Main) {
                                requestCallBack.onSuccess(responseObj)
                            }
                        } else {
                            withContext(Dispatchers.Main) {
                                requestCallBack.onFailure(RequestException("Returned Object is null"))
                            }
                        }
                    }
                }
            }
        }
    }

    private fun startConsumerLoops() {
        thread {
            while (true) {
                // The loop checks the connection once a second until it is up.
                if (!Connector.isConnected) {
                    Thread.sleep(1000)
                    continue
                }
                // Once connected, the thread blocks here until login completes, checking once a
                // second.
                while (!LoginResponseHandler.INSTANCE.isLoggedIn()) {
                    Thread.sleep(1000)
                }
                // take blocks until a request arrives. The tag is obtained only after that, so an
                // idle thread holds no tag.
                val request = requestQueue.take()
                /*
                 * 待发送的请求队列,
                 */
                val id = RestCommandTags.obtainTag()

                sendRequest(id, request)
            }
        }

        // The config thread skips the login wait, so config requests can be sent before login.
        thread {
            while (true) {
                if (!Connector.isConnected) {
                    Thread.sleep(1000)
                    continue
                }
                val request = configRequestQueue.take()
                val id = RestCommandTags.obtainTag()

                sendRequest(id, request)
            }
        }
    }
}
