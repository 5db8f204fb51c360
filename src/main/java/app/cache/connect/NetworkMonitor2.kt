/*
 * Reads the device's connectivity and radio state from the Android system services and reduces it
 * to simple values: a reachability status, 0–4 signal levels, raw dBm or RSSI readings, an SSID
 * and a numeric network-type code. The methods are stateless and fetch the service they need on
 * every call. Those that query a service catch Throwable, so a null context, a missing service or
 * a refused permission yields a fixed default rather than an exception. getNetworkType and
 * isUsing2GNetwork call getNetworkStatus first and only query TelephonyManager when the connection
 * is mobile.
 */
@file:SuppressLint("MissingPermission")

package app.cache.connect

import android.annotation.SuppressLint
import android.content.Context
import android.net.ConnectivityManager
import android.net.wifi.WifiManager
import android.os.Build
import android.telephony.CellInfo
import android.telephony.CellInfoCdma
import android.telephony.CellInfoGsm
import android.telephony.CellInfoLte
import android.telephony.CellInfoWcdma
import android.telephony.SignalStrength
import android.telephony.TelephonyManager
import me.syvovik.app.im.log.TZLog
import me.syvovik.im.core.connect.NetworkStatus

// Signal levels, from no signal (0) to full bars (4)
private const val SIGNAL_STRENGTH_NONE_OR_UNKNOWN = 0
/**
 * The levels rise with quality, so taking the smaller of two levels below always keeps the weaker
 * reading.
 */
private const val SIGNAL_STRENGTH_POOR = 1
private const val SIGNAL_STRENGTH_MODERATE = 2
private const val SIGNAL_STRENGTH_GOOD = 3
private const val SIGNAL_STRENGTH_GREAT = 4

@JvmField
val TAG = "ConnectModule.NetworkMonitorImpl"

object NetworkMonitor2 {

/**
 * Rates CDMA signal with two separate tables, one on received power in dBm and one on Ec/Io, and
 * returns the worse of the two. Example: cdmaDbm -80 lies in [-85, -75) and gives GOOD (3), while
 * cdmaEcio -120 lies in [-130, -110) and gives MODERATE (2), so the result is 2.
 */
fun getCdmaLevel(paramSignalStrength: SignalStrength): Int {
    val cdmaDbm = paramSignalStrength.cdmaDbm
    val cdmaEcio = paramSignalStrength.cdmaEcio

    val i: Int
    val j: Int

    if (cdmaDbm >= -75) {
        i = SIGNAL_STRENGTH_GREAT
    } else if (cdmaDbm >= -85) {
        i = SIGNAL_STRENGTH_GOOD
    } else if (cdmaDbm >= -95) {
        i = SIGNAL_STRENGTH_MODERATE
    } else if (cdmaDbm >= -100) {
        i = SIGNAL_STRENGTH_POOR
    } else {
        i = SIGNAL_STRENGTH_NONE_OR_UNKNOWN
    }

    if (cdmaEcio >= -90) {
        j = SIGNAL_STRENGTH_GREAT
    } else if (cdmaEcio >= -110) {
        j = SIGNAL_STRENGTH_GOOD
    } else if (cdmaEcio >= -130) {
        j = SIGNAL_STRENGTH_MODERATE
    } else if (cdmaEcio >= -150) {
        j = SIGNAL_STRENGTH_POOR
    } else {
        j = SIGNAL_STRENGTH_NONE_OR_UNKNOWN
    }

    return if (i < j) {
        i
    } else {
        j
    }
}

/**
 * Uses the same scheme as getCdmaLevel for EVDO: power in dBm and signal-to-noise are rated
 * separately, and the lower level wins. Example: evdoDbm -70 gives GOOD (3) and evdoSnr 2 gives
 * POOR (1), so 1 is returned.
 */
fun getEvdoLevel(paramSignalStrength: SignalStrength): Int {
    val evdoDbm = paramSignalStrength.evdoDbm
    val evdoSnr = paramSignalStrength.evdoSnr

    val i: Int
    val j: Int

    if (evdoDbm >= -65) {
        i = SIGNAL_STRENGTH_GREAT
    } else if (evdoDbm >= -75) {
        i = SIGNAL_STRENGTH_GOOD
    } else if (evdoDbm >= -90) {
        i = SIGNAL_STRENGTH_MODERATE
    } else if (evdoDbm >= -105) {
        i = SIGNAL_STRENGTH_POOR
    } else {
        i = SIGNAL_STRENGTH_NONE_OR_UNKNOWN
    }

    if (evdoSnr >= 7) {
        j = SIGNAL_STRENGTH_GREAT
    } else if (evdoSnr >= 5) {
        j = SIGNAL_STRENGTH_GOOD
    } else if (evdoSnr >= 3) {
        j = SIGNAL_STRENGTH_MODERATE
    } else if (evdoSnr >= 1) {
        j = SIGNAL_STRENGTH_POOR
    } else {
        j = SIGNAL_STRENGTH_NONE_OR_UNKNOWN
    }

    return if (i < j) {
        i
    } else {
        j
    }
}

/**
 * ASU bands are 3–4 POOR, 5–7 MODERATE, 8–11 GOOD and 12 or more GREAT. Example: ASU 10 is below
 * 12 but at least 8, so the result is GOOD (3).
 */
fun getGsmLevel(paramSignalStrength: SignalStrength): Int {
    val asu = paramSignalStrength.gsmSignalStrength

    var level: Int

    // An ASU of 2 or less, or the value 99, counts as no signal.
    if (asu <= 2 || asu == 99) {
        level = SIGNAL_STRENGTH_NONE_OR_UNKNOWN
    } else if (asu >= 12) {
        level = SIGNAL_STRENGTH_GREAT
    } else if (asu >= 8) {
        level = SIGNAL_STRENGTH_GOOD
    } else if (asu >= 5) {
        level = SIGNAL_STRENGTH_MODERATE
    } else {
        level = SIGNAL_STRENGTH_POOR
    }

    return level
}


fun getTag(): String? {
    return TAG
}

/**
 * Stays NotReachable unless the active network reports itself connected, and then the network type
 * selects Wi-Fi, mobile or other. The result and a short reason are logged on every call.
 */
fun getNetworkStatus(context: Context?): NetworkStatus {
    var result = NetworkStatus.NotReachable

    val funName = "$TAG.getNetworkStatus"

    var msg: String? = null

    try {
        // With a null context, the cast of null to a non-null ConnectivityManager throws, and the
        // catch leaves the result at NotReachable with the exception message as the logged reason.
        val cm = context?.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        if (cm != null) {
            val ani = cm.activeNetworkInfo

            if (ani != null) {
                msg = "activeNetworkInfo : " + ani
                if (ani.isConnected) {
                    val networkType = ani.type
                    when (networkType) {
                        ConnectivityManager.TYPE_WIFI -> result = NetworkStatus.ReachableViaWifi
                        ConnectivityManager.TYPE_MOBILE -> result = NetworkStatus.ReachableViaWWAN
                        else -> result = NetworkStatus.ReachableOtherWay
                    }
                }
            } else {
                msg = "ani is null"
            }
        } else {
            msg = "cm is null"
        }
    }
    catch (ex: Throwable) {
        msg = ex.message
    }

    TZLog.i(funName, "return $result ; msg=$msg")
    return result
}


/**
 * Buckets the current Wi-Fi RSSI into 5 levels, 0 to 4, the same range as the constants above. Any
 * failure along the way, such as null connection info, returns 0.
 */
fun getWifiSignalLevel(context: Context?): Int {
    var signalLevel = 0
    val funName = "$TAG.getWifiSignalLevel"
    try {
        val wifiManager = context?.getSystemService(Context.WIFI_SERVICE) as WifiManager
        val wifiInfo = wifiManager?.connectionInfo
        signalLevel = WifiManager.calculateSignalLevel(wifiInfo!!.rssi, 5)
    }
    catch (ex: Throwable) {
        TZLog.i(funName, ex.message)
    }

    return signalLevel
}

/**
 * From API 23 the platform's own level is used as given. Below that, GSM gets the ASU table and
 * CDMA merges its CDMA and EVDO levels. A null argument or any exception returns 0.
 */
fun getSignalLevel(signalStrengthLevel: SignalStrength?): Int {
    var result = SIGNAL_STRENGTH_NONE_OR_UNKNOWN
    val funName = "$TAG.getSignalLevel"

    if (signalStrengthLevel != null) {
        try {
            // the returned value could be in {0, 1, 2, 3, 4}
            if (Build.VERSION.SDK_INT >= 23) {
                result = signalStrengthLevel.level
            }else {
                if (signalStrengthLevel.isGsm) {
                    result = getGsmLevel(signalStrengthLevel)
                } else {
                    val cdmaLevel = getCdmaLevel(signalStrengthLevel)
                    val evdoLevel = getEvdoLevel(signalStrengthLevel)
                    // A 0 on one side counts as missing rather than as the worst value, so the
                    // other side decides. Example: cdma 3 and evdo 0 give 3, while cdma 3 and evdo
                    // 2 give 2.
                    if (evdoLevel == SIGNAL_STRENGTH_NONE_OR_UNKNOWN) {
                        /* We don't know evdo, use cdma */
                        result = cdmaLevel
                    } else if (cdmaLevel == SIGNAL_STRENGTH_NONE_OR_UNKNOWN) {
                        /* We don't know cdma, use evdo */
                        result = evdoLevel
                    } else {
                        /* We know both, use the lowest level */
                        result = if (cdmaLevel < evdoLevel) cdmaLevel else evdoLevel
                    }
                }
            }
        } catch (ex: Throwable) {
            TZLog.i(funName, ex.message)
        }

    }
    return result
}

/**
 * Returns the dBm of the first entry in allCellInfo when it is a GSM, CDMA, LTE or WCDMA cell, and
 * -1 otherwise. It also returns -1 on API 17 and below, for a null list, and for an empty list,
 * where allList[0] throws and is caught.
 */
fun getPhoneSignalStrength(context: Context?): Int {
    var result = -1
    val funName = "$TAG.getPhoneSignalStrength"
    try {
        var cellInfo: CellInfo? = null
        val tm = context?.getSystemService(Context.TELEPHONY_SERVICE) as TelephonyManager
        if (Build.VERSION.SDK_INT > 17) {
            val allList = tm?.allCellInfo
            if (allList != null) {
                cellInfo = allList[0]
            }
            if (cellInfo is CellInfoGsm) {
                result = (cellInfo as CellInfoGsm).cellSignalStrength.dbm
            } else if (cellInfo is CellInfoCdma) {
                result = (cellInfo as CellInfoCdma).cellSignalStrength.dbm
            } else if (cellInfo is CellInfoLte) {
                result = (cellInfo as CellInfoLte).cellSignalStrength.dbm
            } else if (cellInfo is CellInfoWcdma) {
                result = (cellInfo as CellInfoWcdma).cellSignalStrength.dbm
            }

        }
    }
    catch (ex: Throwable) {
        TZLog.i(funName, ex.message)
    }

    return result
}

/**
 * Returns the raw RSSI of the current Wi-Fi connection, or 0 if any step fails. Unlike
 * getWifiSignalLevel, it does not bucket the value.
 */
fun getWifiRssi(context: Context?): Int {
    var signalStrengths = 0
    val funName = "$TAG.getWifiSignalStrengths"
    try {
        val wifiManager = context?.getSystemService(Context.WIFI_SERVICE) as WifiManager
        val wifiInfo = wifiManager?.connectionInfo
        signalStrengths = wifiInfo!!.rssi
    } catch (ex: Throwable) {
        TZLog.i(funName, ex.message)
    }

    return signalStrengths
}

// Maps the connection to the app's network subcategory code.
fun getNetworkType(context: Context?): Int {
    var networkType = 0
    val funName = "$TAG.getNetworkType"
    try {
        val status = getNetworkStatus(context)
        // Codes are 0 for not reachable and 16 for Wi-Fi. Code 41 covers any other status, an
        // unmatched mobile radio type and a caught exception. Example: a mobile connection on LTE
        // yields 38, and one on HSPA yields 37.
        when (status) {
            NetworkStatus.NotReachable -> networkType = 0
            NetworkStatus.ReachableViaWifi -> networkType = 16
            NetworkStatus.ReachableViaWWAN -> {
                val tm = context?.getSystemService(Context.TELEPHONY_SERVICE) as TelephonyManager
                var networkCode = TelephonyManager.NETWORK_TYPE_UNKNOWN
                if (tm != null) {
                    networkCode = tm.networkType
                }
                when {
                    networkCode == TelephonyManager.NETWORK_TYPE_EDGE -> networkType = 34
                    networkCode == TelephonyManager.NETWORK_TYPE_GPRS -> networkType = 35
                    networkCode == TelephonyManager.NETWORK_TYPE_CDMA -> networkType = 33
                    listOf(TelephonyManager.NETWORK_TYPE_UMTS,
                            TelephonyManager.NETWORK_TYPE_EVDO_0,
                            TelephonyManager.NETWORK_TYPE_EVDO_A,
                            TelephonyManager.NETWORK_TYPE_EVDO_B,
                            TelephonyManager.NETWORK_TYPE_EHRPD,
                            TelephonyManager.NETWORK_TYPE_HSDPA,
                            TelephonyManager.NETWORK_TYPE_HSPA,
                            TelephonyManager.NETWORK_TYPE_HSPAP,
                            TelephonyManager.NETWORK_TYPE_HSUPA)
                            .contains(networkCode) -> networkType = 37
                    networkCode == TelephonyManager.NETWORK_TYPE_LTE -> networkType = 38
                    else -> networkType = 41
                }
            }
            else -> networkType = 41
        }
    }
    catch (ex: Throwable) {
        TZLog.i(funName, ex.message)
        networkType = 41
    }

    TZLog.i(funName, "return " + networkType)
    return networkType
}

/**
 * Returns the SSID from the current connection info unchanged, or the string unknown if any step
 * throws.
 */
fun getWifiSsid(context: Context?): String {
    var ssid = "unknown"
    val funName = "$TAG.getWifiSsid"
    try {
        val wifiManager = context?.getSystemService(Context.WIFI_SERVICE) as WifiManager
        val wifiInfo = wifiManager?.connectionInfo
        ssid = wifiInfo!!.ssid
    }
    catch (ex: Throwable) {
        TZLog.i(funName, ex.message)
    }

    return ssid
}

/**
 * True only when the connection is mobile and the radio type is GPRS, EDGE, CDMA, 1xRTT or IDEN.
 * Any other status, any other radio type or a failure gives false.
 */
fun isUsing2GNetwork(context: Context?): Boolean {
    var ret = false
    val tag = "$TAG.is2GNetwork"

    val networkStatus = getNetworkStatus(context)
    if (networkStatus == NetworkStatus.ReachableViaWWAN) {
        try {
            val tm = context?.getSystemService(Context.TELEPHONY_SERVICE) as TelephonyManager
            var networkCode = TelephonyManager.NETWORK_TYPE_UNKNOWN
            if (tm != null) {
                networkCode = tm.networkType
            }
            TZLog.i(tag, "networkType=$networkCode")

            if (networkCode == TelephonyManager.NETWORK_TYPE_GPRS
                    || networkCode == TelephonyManager.NETWORK_TYPE_EDGE
                    || networkCode == TelephonyManager.NETWORK_TYPE_CDMA
                    || networkCode == TelephonyManager.NETWORK_TYPE_1xRTT
                    || networkCode == TelephonyManager.NETWORK_TYPE_IDEN) {
                ret = true
            }
        }
        catch (ex: Throwable) {
            TZLog.i(tag, "return " + ex.message)
        }

    }

    return ret
}
}
