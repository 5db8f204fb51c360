/*
 * Tracks connectivity and signal strength for one shared instance and forwards connectivity
 * changes to the native connection layer. Construction runs initTask. It waits until
 * TpClientForJNI has an application context and is on the main looper, then registers a receiver
 * for Wi-Fi RSSI and network-state broadcasts, subscribes a PhoneStateListener to signal
 * strengths, and starts a one-second polling loop. Broadcasts, polls and signal callbacks are all
 * handed to one NetworkStateMonitor, which keeps the latest readings and the registered listeners.
 * The query methods read status and type through NetworkMonitor2 and read signal levels and
 * descriptions from that monitor.
 */
package me.syvovik.im.core.connect

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.net.ConnectivityManager
import android.net.wifi.WifiManager
import android.os.Handler
import android.os.Looper
import android.telephony.CellInfo
import android.telephony.CellLocation
import android.telephony.PhoneStateListener
import android.telephony.ServiceState
import android.telephony.SignalStrength
import android.telephony.TelephonyManager
import app.cache.connect.NetworkMonitor2
import app.cache.connect.NetworkSnapshotListener
import app.cache.connect.NetworkStateMonitor
import app.cache.connect.SignalLevelListener
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlin.LazyThreadSafetyMode
import me.syvovik.app.im.log.TZLog
import me.syvovik.app.im.tp.TpClientForJNI

/**
 * The constructor is private, so the only instance comes from INSTANCE or getInstance().
 */
class NetworkMonitor private constructor() {
    private val tag = "ConnectModule.NetworkMonitor"
    /**
     * Bound to the main looper, so init retries and every poll of the connectivity loop run on the
     * main thread.
     */
    private val handler = Handler(Looper.getMainLooper())
    private var phoneStateListener: PhoneStateListener? = null
    /**
     * Holds the state shared by broadcasts, polls and signal callbacks, and the listeners added
     * through addNetworkListener and addSignalListener.
     */
    private val connectHelper = NetworkStateMonitor()

    /**
     * Retries every 50 ms until the context exists. For example, if it appears 120 ms after
     * construction, the attempts at 0, 50 and 100 ms return early and the one at 150 ms proceeds.
     * A call from any other thread is reposted to the main looper before any registration happens.
     */
    private val initTask = object : Runnable {
        override fun run() {
            val tag = "$tag.initTask"

            if (TpClientForJNI.INSTANCE.applicationContext == null) {
                handler.postDelayed(this, 50)
                TZLog.i(tag, "delay 50ms run")
                return
            }
            if (Looper.myLooper() != Looper.getMainLooper()) {
                handler.post(this)
                return
            }
            TZLog.i(tag, "bgn")
            val intentFilter = IntentFilter()
            intentFilter.addAction(WifiManager.RSSI_CHANGED_ACTION)
            intentFilter.addAction(WifiManager.NETWORK_STATE_CHANGED_ACTION)
            TpClientForJNI.INSTANCE.applicationContext.registerReceiver(connectivityReceiver, intentFilter)
            // The listener is created only once, so a repeated run of this task reuses the same
            // object. Only onSignalStrengthsChanged does real work; the other overrides only log.
            if (this@NetworkMonitor.phoneStateListener == null) {
                this@NetworkMonitor.phoneStateListener = object : PhoneStateListener() {
                    override fun onCallForwardingIndicatorChanged(cfi: Boolean) {
                        TZLog.i(tag, "onCallForwardingIndicatorChanged : $cfi")
                    }

                    override fun onCallStateChanged(state: Int, phoneNumber: String?) {
                        TZLog.i(tag, "onCallStateChanged : $state,$phoneNumber")
                    }

                    override fun onCellInfoChanged(cellInfo: MutableList<CellInfo>?) {
                        TZLog.i(tag, "onCellInfoChanged : \n")
                        cellInfo?.forEach {
                            TZLog.i(tag, "${it.toString()}\n")
                        }
                    }

                    override fun onCellLocationChanged(location: CellLocation?) {
                        TZLog.i(tag, "onCellLocationChanged : ${location.toString()}")
                    }

                    override fun onDataActivity(direction: Int) {
                        TZLog.i(tag, "onDataActivity : $direction")
                    }

                    override fun onDataConnectionStateChanged(state: Int) {
                        TZLog.i(tag, "onDataConnectionStateChanged : $state")
                    }

                    override fun onMessageWaitingIndicatorChanged(mwi: Boolean) {
                        TZLog.i(tag, "onMessageWaitingIndicatorChanged : $mwi")
                    }

                    override fun onServiceStateChanged(state: ServiceState?) {
                        TZLog.i(tag, "onServiceStateChanged : ${state.toString()}")
                    }

                    override fun onSignalStrengthChanged(asu: Int) {
                        TZLog.i(tag, "onSignalStrengthChanged : $asu")
                    }

                    override fun onSignalStrengthsChanged(signalStrength: SignalStrength?) {
                        this@NetworkMonitor.updateSignalStrength(signalStrength)
                    }

                    override fun onUserMobileDataStateChanged(enabled: Boolean) {
                        TZLog.i(tag, "onUserMobileDataStateChanged : $enabled")
                    }

                    override fun onDataConnectionStateChanged(state: Int, networkType: Int) {
                        TZLog.i(tag, "onDataConnectionStateChanged : $state , $networkType")
                    }
                }
            }
            // The mask requests only signal-strength updates, so the other overridden callbacks
            // are not subscribed here.
            with(TpClientForJNI.INSTANCE.applicationContext.getSystemService(Context.TELEPHONY_SERVICE) as TelephonyManager) {
                listen(phoneStateListener, PhoneStateListener.LISTEN_SIGNAL_STRENGTHS)
            }
            
            // Runs the first poll right away; from then on the task reposts itself every second.
            connectivityCheckTask.run()
            TZLog.i(tag, "end")
        }
    }

    /**
     * Every received broadcast goes through handleIntent.
     */
    private val connectivityReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent?) {
            handleIntent(context, intent)
        }
    }

    // Polls the connectivity state once per second
    private val connectivityCheckTask = object : Runnable {
        // Each poll passes a null intent, so it refreshes connectHelper but never notifies the
        // native layer. postDelayed comes after the catch, so a failed poll still schedules the
        // next one.
        override fun run() {
            try {
                handleConnectivityChange(TpClientForJNI.INSTANCE.applicationContext, null, "connectivityChangeCheckTask")
            } catch (t: Throwable) {
                TZLog.e(tag, "connectivityChangeCheckTask error:${t.message}")
            }
            handler.postDelayed(this, 1000)
        }
    }

    /**
     * Property initializers run before this block, so handler, connectivityReceiver and
     * connectivityCheckTask already exist when initTask runs.
     */
    init {
        initTask.run()
    }

    fun getNetworkStatus(): NetworkStatus {
        return NetworkMonitor2.getNetworkStatus(TpClientForJNI.INSTANCE.applicationContext)
    }

    fun getNetworkType(): Int {
        return NetworkMonitor2.getNetworkType(TpClientForJNI.INSTANCE.applicationContext)
    }

    /**
     * Returns 0 whenever the network is unreachable. Otherwise a type of 16 returns the last Wi-Fi
     * level, and any other type returns the last phone level.
     */
    fun getSignalLevel(): Int {
        if (!isReachable()) {
            return 0
        }
        return if (getNetworkType() == 16) {
            connectHelper.getLastWifiSignalLevel()
        } else {
            connectHelper.getLastPhoneSignalLevel()
        }
    }

    /**
     * Uses the same branching as getSignalLevel, but returns text instead of a level.
     */
    fun getSignalDescription(): String {
        if (!isReachable()) {
            return "Network is not reachable"
        }
        return if (getNetworkType() == 16) {
            connectHelper.getWifiSignalStrengthDescription()
        } else {
            connectHelper.getLastPhoneSignalStrengthDescription()
        }
    }

    /**
     * Broadcasts that arrive before the context is set are dropped after being logged. The two
     * action checks are independent, and any one action matches at most one of them.
     */
    fun handleIntent(context: Context?, intent: Intent?) {
        val tag = "$tag.handleActions"

        TZLog.i(tag, intent?.action)
        if (TpClientForJNI.INSTANCE.applicationContext == null) {
            TZLog.i(tag, "TpClientForJNI.INSTANCE.applicationContext == null")
            return
        }
        if (intent?.action == ConnectivityManager.CONNECTIVITY_ACTION) {
            handleConnectivityChange(context, intent, "handleActions")
        }
        if (intent?.action == WifiManager.RSSI_CHANGED_ACTION || intent?.action == WifiManager.NETWORK_STATE_CHANGED_ACTION) {
            handleWifiStateChange(context, intent)
        }
    }

    /**
     * connectHelper is always updated first. Only intent-driven calls can notify the native layer,
     * and only when the helper does not report a rapid change within 10 * 1000 = 10000 ms.
     */
    private fun handleConnectivityChange(context: Context?, intent: Intent?, callFrom: String) {
        val tag = "$tag.handleConnectivityChange.callFrom=$callFrom"
        connectHelper.handleConnectivityChange(context, intent, callFrom)
        intent?.let {
            if (connectHelper.isRapidConnectivityChange(10 * 1000)) {
                TZLog.i(tag, "notify connect layer is canceled cause isJustStrengthChange in 10 seconds")
            } else {
                // The native call runs on a new Default-dispatcher scope, so the caller, often the
                // main thread, does not wait for it.
                CoroutineScope(Dispatchers.Default).launch {
                    TZLog.i(tag, "notify connect layer")
                    TpClientForJNI.INSTANCE.onNetworkChange(TpClientForJNI.INSTANCE.getmPtr())
                }
            }
        }
    }

    private fun updateSignalStrength(signalStrength: SignalStrength?) {
        connectHelper.handleSignalStrengthsChange(signalStrength)
    }

    fun handleWifiStateChange(context: Context?, intent: Intent?) {
        connectHelper.handleWifiChange(context, intent)
    }

    /**
     * Any status other than NotReachable counts as reachable.
     */
    fun isReachable(): Boolean {
        return getNetworkStatus() != NetworkStatus.NotReachable
    }

    fun isMobileDataEnabled(): Boolean {
        return NetworkMonitor2.isUsing2GNetwork(TpClientForJNI.INSTANCE.applicationContext)
    }

    fun isReachableViaWifi(): Boolean {
        return getNetworkStatus() == NetworkStatus.ReachableViaWifi
    }

    fun addNetworkListener(networkSnapshotListener: NetworkSnapshotListener) {
        connectHelper.addConnectivityListener(networkSnapshotListener)
    }

    fun addSignalListener(listener: SignalLevelListener) {
        connectHelper.addSignalLevelListener(listener)
    }

    companion object {
        /**
         * SYNCHRONIZED lazy initialization means concurrent first accesses build exactly one
         * instance, and so start initTask only once.
         */
        val INSTANCE: NetworkMonitor by lazy(LazyThreadSafetyMode.SYNCHRONIZED) {
            NetworkMonitor()
        }

        fun getInstance(): NetworkMonitor = INSTANCE
    }
}
