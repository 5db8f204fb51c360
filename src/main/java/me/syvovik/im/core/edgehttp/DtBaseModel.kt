/*
 * Gson-mapped response envelope: error code, reason text, a result read from "Result" or "result",
 * and an optional typed payload.
 */
package me.syvovik.im.core.edgehttp

import androidx.annotation.Keep
import com.google.gson.annotations.SerializedName

@Keep
data class DtBaseModel<T>(

    @SerializedName("ErrCode")
    val errCode: Int = 0,

    @SerializedName("Reason")
    val reason: String = "",

    @SerializedName(value = "Result", alternate = ["result"])
    val result: Int = 0,

    val data: T? = null
)
