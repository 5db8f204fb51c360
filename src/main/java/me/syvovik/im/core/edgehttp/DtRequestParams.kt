/*
 * Holds key-value parameters for an api-edge request and renders them as a query string, which
 * buildDeviceParams prefixes with device id, user id and login token from the native client and
 * config store. Parameters put on the shared INSTANCE remain for every later caller until
 * overwritten.
 */
package me.syvovik.im.core.edgehttp

import app.cache.connect.ConnectConfigStore
import me.syvovik.app.im.tp.TpClientForJNI

/**
 * api-edge请求的参数封装
 *
 */
class DtRequestParams {
    /**
     * Must be set before toString, which reads it.
     */
    lateinit var path: String
    var timeoutMillis: Long = 60_000L

    private val keyValueHeader: MutableMap<String, String> by lazy {
        mutableMapOf<String, String>()
    }

    private val keValueMap: MutableMap<String, Any?> by lazy {
        mutableMapOf<String, Any?>()
    }

    fun putParam(key: String, value: Any?) {
        keValueMap[key] = value
    }

    /**
     * 根据KeyValue，构建url参数
     * @return String key1=v1&key2=v2
     */
    fun buildQueryString(): String {
        val builder = StringBuilder()
        // Each value is appended via its string form, so null gives "key=null"; {a=1, b=x} builds
        // "a=1&b=x&" and the trailing & is then dropped.
        keValueMap.forEach { (key, value) ->
            builder.append(key)
            builder.append("=")
            builder.append(value)
            builder.append("&")
        }
        return builder.toString().let {
            if (it.endsWith("&")) {
                it.removeSuffix("&")
            } else {
                it
            }
        }
    }

    fun buildDeviceParams(): String {
        val ptr = TpClientForJNI.getmPtr()
        return "deviceId=${TpClientForJNI.nativeGetDeviceId(ptr)}&" +
                "userId=${ConnectConfigStore.INSTANCE.userId}&" +
                "token=${TpClientForJNI.nativeGetLoginToken(ptr)}&${buildQueryString()}"
    }


    override fun toString(): String {
        return "DtRequestParams(path='$path',edgeRequestParams=${buildQueryString()})"
    }

    companion object {
        val INSTANCE = DtRequestParams()
        fun getInstance(): DtRequestParams {
            return INSTANCE
        }
    }
}
