/*
 * Keeps in-memory histories of connectivity, Wi-Fi and mobile signal snapshots, and tells
 * registered listeners when they change. Broadcasts and signal callbacks enter through
 * handleConnectivityChange, handleWifiChange and handleSignalStrengthsChange. Each of these builds
 * a snapshot, appends it to a history list and compares it with an earlier entry before notifying.
 * The Wi-Fi and phone paths both pass through handleSignalLevelChange, which keeps a separate
 * record list that only grows when the level changes. History lists are cut back to their newest
 * entry once they pass a fixed size, and each listener list is locked on itself while listeners
 * are added or notified.
 */
package app.cache.connect

import android.content.Context
import android.content.Intent
import android.net.ConnectivityManager
import android.net.NetworkInfo
import android.telephony.SignalStrength
import me.syvovik.app.im.log.TZLog
import me.syvovik.app.im.tp.TpClientForJNI
import me.syvovik.im.core.connect.SignalLevelChangeType

class NetworkStateMonitor {

    /**
     * Base tag for instance-level log lines; each method builds its own local tag instead, by
     * appending its name to NetworkMonitor2.getTag().
     */
    var tag = NetworkMonitor2.getTag().toString()

    /**
     * Each handleConnectivityChange call appends exactly one snapshot, even a placeholder when no
     * network info is found, so the last two entries are the current and previous states used for
     * change detection and by isRapidConnectivityChange.
     */
    val connectivityHistory: MutableList<NetworkSnapshot> = mutableListOf()

    //历史记录超过50条、变化记录超过100条时自动清理
    val wifiHistory: MutableList<WifiSnapshot> = mutableListOf()
    /**
     * Unlike wifiHistory, which receives every Wi-Fi snapshot, this list only grows when the level
     * differs from its last entry; a snapshot with an equal level overwrites that last entry
     * instead.
     */
    val wifiSignalLevelChangeRecords: MutableList<WifiSnapshot> = mutableListOf()

    //历史记录超过50条、变化记录超过100条时自动清理
    val phoneSignalLevelHistory: MutableList<PhoneSignalSnapshot> = mutableListOf()
    /**
     * Mirrors wifiSignalLevelChangeRecords for mobile signal: it grows only on level transitions,
     * while phoneSignalLevelHistory above keeps every callback's snapshot.
     */
    val phoneSignalLevelChangeRecords: MutableList<PhoneSignalSnapshot> = mutableListOf()

    /**
     * Both add and notify paths synchronize on the list object itself, so a registration from
     * another thread waits until a notification pass has finished.
     */
    val signalLevelListeners = mutableListOf<SignalLevelListener>()
    val connectivityListeners = mutableListOf<NetworkSnapshotListener>()

    /**
     * Runs after the property initializers above, so the lists already exist when the initial
     * snapshot is recorded; without an application context, no snapshot is taken and
     * connectivityHistory starts empty.
     */
    init {
        TZLog.i(tag, "init historySize=${connectivityHistory.size}")
        if (TpClientForJNI.applicationContext != null) {
            handleConnectivityChange(TpClientForJNI.applicationContext, null, "init {}")
        }
    }

    /**
     * Reads only the newest entry of phoneSignalLevelHistory. Returns 0 when nothing has been
     * recorded, and also when reading throws, because level keeps its initial value.
     */
    fun getLastPhoneSignalLevel(): Int {
        val tag = NetworkMonitor2.getTag() + ".getLastPhoneSignalLevel"
        var level = 0
        try {
            if (phoneSignalLevelHistory.size > 0) {
                level = phoneSignalLevelHistory[phoneSignalLevelHistory.size - 1].getSignalLevel()
            } else {
                level = 0
            }
        } catch (e: Throwable) {
            TZLog.i(tag, e.toString())
        }
        TZLog.i(tag, "return $level")
        return level
    }

    /**
     * Same pattern as getLastPhoneSignalLevel, but returns the newest snapshot's describe() text.
     * The no-record text comes back when the history is empty or reading fails.
     */
    fun getLastPhoneSignalStrengthDescription(): String {
        val tag = NetworkMonitor2.getTag() + ".getLastPhoneSignalStrengthDescription"
        var description = "mobile - no record"
        try {
            if (phoneSignalLevelHistory.size > 0) {
                description = phoneSignalLevelHistory[phoneSignalLevelHistory.size - 1].describe()
            } else {
                description = "mobile - no record"
            }
        } catch (e: Throwable) {
            TZLog.i(tag, e.toString())
        }
        TZLog.i(tag, "return $description")
        return description
    }

    /**
     * Returns the level of the newest wifiHistory entry, or 0 when the history is empty or the
     * read throws; the caught error is logged by message only.
     */
    fun getLastWifiSignalLevel(): Int {
        val tag = NetworkMonitor2.getTag() + ".getLastWifiSignalLevel"
        var level: Int = 0;
        try {
            if (wifiHistory.size > 0) {
                level = wifiHistory[wifiHistory.size - 1].getSignalLevel()
            } else {
                level = 0
            }
        } catch (e: Throwable) {
            TZLog.i(tag, e.message.toString())
        }
        TZLog.i(tag, "return $level")
        return level
    }

    /**
     * Returns describe() of the newest wifiHistory entry, falling back to the no-record text on an
     * empty history or a failure.
     */
    fun getWifiSignalStrengthDescription(): String {
        val tag = NetworkMonitor2.getTag() + ".getWifiSignalStrengthDescription"
        var description = "wifi - no record"
        try {
            if (wifiHistory.size > 0) {
                description = wifiHistory[wifiHistory.size - 1].describe()
            } else {
                description = "wifi - no record"
            }
        } catch (e: Throwable) {
            TZLog.i(tag, e.toString())
        }
        TZLog.i(tag, "return $description")
        return description
    }

    /*
     * 获取信号强度，如果获取不到，返回-1
     */
    fun getSignalLevel(context: Context?, info: NetworkInfo?): Int {
        // A connected network of any type other than Wi-Fi or mobile also falls through to -1; for
        // the two handled types the NetworkMonitor2 result is returned unchanged.
        if (info != null && info.isConnected) {
            if (info.type == ConnectivityManager.TYPE_WIFI) {
                return NetworkMonitor2.getWifiSignalLevel(context)
            } else if (info.type == ConnectivityManager.TYPE_MOBILE) {
                return NetworkMonitor2.getPhoneSignalStrength(context)
            }
        }
        return -1
    }

    /**
     * Builds a connectivity snapshot from the intent's networkInfo, or else from the system's
     * active network, and appends it to connectivityHistory. Listeners are notified only when it
     * differs from the previous entry. All diagnostics collect in sb and are logged once at the
     * end. init calls this with a null intent.
     */
    fun handleConnectivityChange(context: Context?, intent: Intent?, callFrom: String) {
        val tag =
            NetworkMonitor2.getTag() + ".handleConnectivityChange.callFrom=" + callFrom
        val sb = StringBuilder()
        sb.append("\n")
        var netInfo: NetworkInfo? = null;
        // Only the networkInfo extra feeds the snapshot; the other recognised keys are copied into
        // the log text only, and unknown keys are logged by name alone.
        intent?.let {
            try {
                val bundle = intent.extras;
                if (bundle != null) {
                    val keys = bundle.keySet()
                    if (keys != null) {
                        for (key in keys) {
                            if ("networkInfo" == key) {
                                val info =
                                    intent.getParcelableExtra<NetworkInfo>(key)
                                sb.append("\n(key : ").append(key).append(" value : ")
                                    .append(info).append(")")
                                netInfo = info;
                            } else if ("networkType" == key) {
                                val networkType = intent.getIntExtra(key, 0)
                                sb.append("\n(key : ").append(key).append(" value : ")
                                    .append(networkType).append(")")
                            } else if ("isFailover" == key) {
                                val isFailover = intent.getBooleanExtra(key, false)
                                sb.append("\n(key : ").append(key).append(" value : ")
                                    .append(isFailover).append(")")
                            } else if ("otherNetwork" == key) {
                                val others = intent.getParcelableExtra<NetworkInfo>(key)
                                sb.append("\n(key : ").append(key).append(" value : ")
                                    .append(others).append(")")
                            } else if ("noConnectivity" == key) {
                                val noConnectivity =
                                    intent.getBooleanExtra(key, false)
                                sb.append("\n(key : ").append(key).append(" value : ")
                                    .append(noConnectivity).append(")")
                            } else if ("reason" == key) {
                                val reason = intent.getStringExtra(key)
                                sb.append("\n(key : ").append(key).append(" value : ")
                                    .append(reason).append(")")
                            } else if ("extraInfo" == key) {
                                val extraInfo = intent.getStringExtra(key)
                                sb.append("\n(key : ").append(key).append(" value : ")
                                    .append(extraInfo).append(")")
                            } else if ("inetCondition" == key) {
                                val inetCondition =
                                    intent.getIntExtra(key, 0)
                                sb.append("\n(key : ").append(key).append(" value : ")
                                    .append(inetCondition).append(")")
                            } else {
                                sb.append("\n(key : ").append(key).append(")")
                            }
                        }
                    }
                }
            } catch (e: Throwable) {
                sb.append("\n(error:" + e.message + ")")
            }
        }
        try {
            // Falls back to the active network when the intent was null or carried no networkInfo.
            // If context is null the cast throws; the catch records the message and netInfo stays
            // null.
            if (netInfo == null) {
                val cm = context?.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
                netInfo = cm?.activeNetworkInfo
            }
        } catch (e: Throwable) {
            sb.append("\n(error when call cm?.activeNetworkInfo:" + e.message + ")")
        }
        //记录超过100条时只保留最后一条
        if (connectivityHistory.size > 100) {
            // Example: with 101 entries the list is reduced to the newest one, and the add below
            // makes it 2, so the new snapshot is still compared with the state just before it.
            var connectivity = connectivityHistory.get(connectivityHistory.size - 1)
            connectivityHistory.clear()
            connectivityHistory.add(connectivity)
        }
        var ns: NetworkSnapshot? = null
        // The signal level is measured at handling time through getSignalLevel, not read from the
        // intent.
        if (netInfo != null) {
            ns = NetworkSnapshot(
                netInfo!!.type,
                netInfo!!.typeName,
                netInfo!!.subtype,
                netInfo!!.extraInfo,
                netInfo!!.isConnected,
                getSignalLevel(context, netInfo!!),
                netInfo
            )
        } else {
            // With no network info, a placeholder snapshot is stored (type -1, not connected,
            // level -1). A lost connection is therefore recorded and compared like any other
            // state.
            ns = NetworkSnapshot(-1, "", -1, "", false, -1, null)
        }
        sb.append("\n(ns:" + ns + ")")

        connectivityHistory.add(ns!!)
        var hasChanged: Boolean = false;
        var latestNetSnapshot: NetworkSnapshot? = null
        var pastNetSnapshot: NetworkSnapshot? = null

        latestNetSnapshot = connectivityHistory[connectivityHistory.size - 1]
        // For the very first snapshot pastNetSnapshot stays null, and isDifferentFrom receives
        // null.
        if (connectivityHistory.size >= 2) {
            pastNetSnapshot = connectivityHistory[connectivityHistory.size - 2]
        }

        hasChanged = latestNetSnapshot.isDifferentFrom(pastNetSnapshot)

        if (hasChanged) {
            synchronized(connectivityListeners) {
                sb.append("\n(notify listeners x${connectivityListeners.size}")
                // Each listener runs in its own try, so a throwing listener does not stop the
                // rest; its error only goes into the log text.
                for (listener in connectivityListeners) {
                    if (listener != null) {
                        try {
                            listener.onNetworkChanged(latestNetSnapshot, pastNetSnapshot)
                        } catch (e: Throwable) {
                            sb.append("\nnotify listener error : " + e.message)
                        }
                    }
                }
            }
        }

        sb.append("\n" + "now networkSnapshotHistory size =" + connectivityHistory.size)
        // Calls tagged connectivityChangeCheckTask skip the log line, but history updates and
        // listener notification still happen.
        if ("connectivityChangeCheckTask" != callFrom) {
            TZLog.i(tag, sb.toString())
        }
    }

    /**
     * Accepts either snapshot type through Any?; anything else, including null, leaves type null,
     * so nothing is notified. The new level is compared with the last change record. Example: last
     * record 3, new 3 replaces that record silently; new 2 is appended and listeners get new 2,
     * old 3. The first snapshot of a type notifies with old level 0.
     */
    fun handleSignalLevelChange(snapshot: Any?) {
        val tag = NetworkMonitor2.getTag() + ".handleSignalLevelChange"
        var needNotify = true;
        var type: SignalLevelChangeType? = null;
        var oldSignalLevel: Int = 0;
        var newSignalLevel: Int = 0;
        try {
            if (snapshot is WifiSnapshot) {
                if (wifiSignalLevelChangeRecords.isEmpty()) {
                    type = SignalLevelChangeType.WifiSignalLevelChange
                    newSignalLevel = snapshot.getSignalLevel()
                    wifiSignalLevelChangeRecords.add(snapshot)
                } else {
                    // Trimming runs before the comparison and keeps the newest record, so the
                    // comparison below still sees the latest known level.
                    if (wifiSignalLevelChangeRecords.size > 100) {
                        var last =
                            wifiSignalLevelChangeRecords.get(wifiSignalLevelChangeRecords.size - 1)
                        wifiSignalLevelChangeRecords.clear()
                        wifiSignalLevelChangeRecords.add(last)
                        TZLog.i(tag, "wifiSignalLevelChangeRecord clear done ! ")
                    }
                    if (wifiSignalLevelChangeRecords.get(wifiSignalLevelChangeRecords.size - 1)
                            .getSignalLevel() != snapshot.getSignalLevel()
                    ) {
                        type = SignalLevelChangeType.WifiSignalLevelChange;
                        oldSignalLevel =
                            wifiSignalLevelChangeRecords.get(wifiSignalLevelChangeRecords.size - 1)
                                .getSignalLevel()
                        newSignalLevel =
                            snapshot.getSignalLevel()
                        wifiSignalLevelChangeRecords.add(snapshot)
                    } else {
                        // Overwriting keeps the newest snapshot as the reference without growing
                        // the list for repeated levels.
                        wifiSignalLevelChangeRecords.set(
                            wifiSignalLevelChangeRecords.size - 1,
                            snapshot
                        )
                        needNotify = false
                    }
                }
            } else if (snapshot is PhoneSignalSnapshot) {
                if (phoneSignalLevelChangeRecords.isEmpty()) {
                    type = SignalLevelChangeType.PhoneSignalLevelChange
                    newSignalLevel = snapshot.getSignalLevel()
                    phoneSignalLevelChangeRecords.add(snapshot)
                } else {
                    // Same trim-then-compare sequence as the Wi-Fi branch, applied to the phone
                    // records.
                    if (phoneSignalLevelChangeRecords.size > 100) {
                        var last =
                            phoneSignalLevelChangeRecords.get(phoneSignalLevelChangeRecords.size - 1)
                        phoneSignalLevelChangeRecords.clear()
                        phoneSignalLevelChangeRecords.add(last)
                        TZLog.i(tag, "phoneSignalLevelChangeRecord clear done ! ")
                    }
                    if (phoneSignalLevelChangeRecords.get(phoneSignalLevelChangeRecords.size - 1)
                            .getSignalLevel() != snapshot.getSignalLevel()
                    ) {
                        type = SignalLevelChangeType.PhoneSignalLevelChange;
                        oldSignalLevel =
                            phoneSignalLevelChangeRecords.get(phoneSignalLevelChangeRecords.size - 1)
                                .getSignalLevel()
                        newSignalLevel =
                            snapshot.getSignalLevel()
                        phoneSignalLevelChangeRecords.add(snapshot)
                    } else {
                        phoneSignalLevelChangeRecords.set(
                            phoneSignalLevelChangeRecords.size - 1,
                            snapshot
                        )
                        needNotify = false
                    }
                }
            }
        } catch (e: Throwable) {
            // needNotify is set back to true here, but listeners are only called if type had
            // already been assigned before the failure.
            TZLog.i(tag, e.message.toString());
            needNotify = true;
        }
        if (needNotify) {
            try {
                // Unlike the connectivity listeners, the try here wraps the whole loop, so the
                // first listener that throws ends notification for all listeners after it.
                if (type != null) {
                    synchronized(signalLevelListeners) {
                        TZLog.i(
                            tag,
                            "notify listeners x${signalLevelListeners.size} , type:${type} newSignalLevel:${newSignalLevel} oldSignalLevel:${oldSignalLevel}"
                        )
                        for (listener in signalLevelListeners) {
                            if (listener != null) {
                                listener.onSignalLevelChanged(type, newSignalLevel, oldSignalLevel);
                            }
                        }
                    }
                }
            } catch (e: Throwable) {
                TZLog.i(tag, e.message.toString())
            }
        }

    }

    //移动信号变化事件回调
    fun handleSignalStrengthsChange(signalStrength: SignalStrength?): Unit {
        val tag = NetworkMonitor2.getTag() + ".handleSignalStrengthsChange"
        //如果记录超过50条，则清理
        if (phoneSignalLevelHistory.size > 50) {
            var last = phoneSignalLevelHistory.get(phoneSignalLevelHistory.size - 1);
            phoneSignalLevelHistory.clear()
            phoneSignalLevelHistory.add(last)
            TZLog.i(tag, "phoneSignalLevelHistory clear done ! ")
        }
        // NetworkMonitor2 computes the level from the given SignalStrength, which may be null. The
        // snapshot is stored in the full history before the level-change filter runs, so
        // phoneSignalLevelHistory receives every callback.
        var phoneSignalSnapshot = PhoneSignalSnapshot(
            signalStrength, NetworkMonitor2.getSignalLevel(signalStrength)
        )
        phoneSignalLevelHistory.add(phoneSignalSnapshot)
        handleSignalLevelChange(phoneSignalSnapshot)
    }

    fun handleWifiChange(context: Context?, intent: Intent?) {
        val tag = NetworkMonitor2.getTag() + ".handleWifiChange"
        if (intent != null) {
            try {
                val bundle = intent.extras
                if (bundle != null) {
                    val keys: Set<String> = bundle.keySet()
                    for (key in keys) {
                        if ("networkInfo" == key) {
                            val networkInfo = intent.getParcelableExtra<NetworkInfo>(key)
                        } else if ("newRssi" == key) {
                            val newRssi = intent.getIntExtra(key, 0)
                        }
                    }
                }
            } catch (e: Throwable) {
                TZLog.e(tag, e.message)
            }
        }
        //如果记录超过50条，则清理
        if (wifiHistory.size > 50) {
            var last = wifiHistory.get(wifiHistory.size - 1);
            wifiHistory.clear()
            wifiHistory.add(last)
            TZLog.i(tag, "wifiHistory clear done ! ")
        }
        // SSID, level and RSSI are queried from NetworkMonitor2 through the context rather than
        // taken from the intent. The snapshot then goes into wifiHistory and on to the
        // level-change filter.
        var wifiSnapshot: WifiSnapshot = WifiSnapshot(
            NetworkMonitor2.getWifiSsid(context),
            NetworkMonitor2.getWifiSignalLevel(context),
            NetworkMonitor2.getWifiRssi(context)
        )
        wifiHistory.add(wifiSnapshot)
        TZLog.i(tag, wifiSnapshot.toString() + " wifiHistory size : " + wifiHistory.size)
        handleSignalLevelChange(wifiSnapshot)
    }

    /**
     * 检查连接变化是否过于频繁：最近两次快照为同一网络，且时间差小于检查间隔
     *
     * @param connectivityChangeCheckInterval 检查间隔
     */
    fun isRapidConnectivityChange(connectivityChangeCheckInterval: Int): Boolean {
        if (connectivityHistory.size >= 2) {
            var ns1 = connectivityHistory[connectivityHistory.size - 2]
            var ns2 = connectivityHistory[connectivityHistory.size - 1]
            if (ns1 != null && ns2 != null) {
                // Example: with an interval of 3000, and the last two snapshots on the same
                // network with time values 1200 apart, the result is true. With fewer than two
                // entries the result is false. The interval is compared in whatever unit the
                // snapshots' time uses.
                if (ns2.isSameNetwork(ns1) && (ns2.time - ns1.time < connectivityChangeCheckInterval)) {
                    return true
                }
            }
        }
        return false
    }

    /**
     * The list does not check for duplicates, so a listener added twice is called twice per
     * change.
     */
    fun addConnectivityListener(listener: NetworkSnapshotListener) {
        synchronized(connectivityListeners, {
            connectivityListeners.add(listener)
        })
    }

    /**
     * Registers with the same lock that handleSignalLevelChange holds while iterating, and
     * likewise performs no duplicate check.
     */
    fun addSignalLevelListener(listener: SignalLevelListener) {
        synchronized(signalLevelListeners, {
            signalLevelListeners.add(listener)
        })
    }

}
