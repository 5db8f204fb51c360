/*
 * Tracks whether the device reaches the network over wifi, over mobile data, or not at all, and
 * reacts when that changes. onConnectionChange is the entry point: it records the last reachable
 * status and re-reads the status from ConnectivityManager, then notifyReachabilityChanged informs
 * AppConnectionManager, TpClient and EventBus subscribers. Two signal listeners, registered in the
 * constructor, call runPreCallTest when the wifi or mobile signal shifts. Query methods such as
 * getNetworkType, isReachable and getSignalLevel each read the status from the system again
 * instead of using currentStatus.
 */
package me.elrania.app.im.manager;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;

import org.greenrobot.eventbus.EventBus;

import app.call.CallManager;
import me.elrania.app.im.event.NetworkReachableEvent;
import me.elrania.app.im.log.DTLog;
import me.elrania.app.im.tp.TpClient;
import me.elrania.app.im.util.DtUtil;

/**
 * Reachability class and network state identification
 */
public class NetworkMonitor {
    public enum NetworkStatus {
        NotReachable,
        ReachableViaWifi,
        ReachableViaWWAN

    };
    
    /**
     * Both listeners are created and registered by initSignalListeners, so they are non-null once
     * the constructor returns. getStatusDescription and getSignalLevel rely on this.
     */
    private MobileSignalListener mobileListener = null;
    private WifiSignalListener wifiListener = null;
    /**
     * Starts at 0 and changes only through setLastPingTime, so the first reachable notification
     * always passes the five-minute check in notifyReachabilityChanged.
     */
    private long lastPingTime ;
    
    /**
     * Holds only a reachable status or null. onConnectionChange skips NotReachable, so this field
     * keeps the last network the device was actually on across an outage.
     */
    private NetworkStatus previousStatus;
    private NetworkStatus currentStatus;
    
    /**
     * currentStatus is filled from the system here. previousStatus stays null until the first
     * onConnectionChange that leaves a reachable status.
     */
    public NetworkMonitor() {
        currentStatus = getNetworkStatus();
        initSignalListeners();
    }
    
    private void initSignalListeners() {
        mobileListener = new MobileSignalListener();
        wifiListener = new WifiSignalListener();
        // Each listener fires this only under its own conditions, and both lead to the same
        // guarded pre-call test.
        mobileListener.setSignalListener(new SignalChangeListener() {
            @Override
            public void onSignalChanged(int newLevel) {
                DTLog.i("NetworkMonitor", "try to start pre-call test on mobile signal changed");
                runPreCallTest();
            }
        });
        
        wifiListener.setSignalListener(new SignalChangeListener() {
            @Override
            public void onSignalChanged(int newLevel) {
                DTLog.i("NetworkMonitor", "try to start pre-call test on wifi signal changed");
                runPreCallTest();
                
            }
        });
        
        mobileListener.startListening();
        wifiListener.startListening();
    }
    
    /**
     * Starts a pre-call test only when CallManager has a pre-call test config, the app connection
     * is up, and no test is already running. Repeated signal changes while a test runs therefore
     * start nothing new.
     */
    private void runPreCallTest() {
        if (CallManager.getInstance().getPreCallTestConfig() == null) {
            return;
        }

        if (!AppConnectionManager.getInstance().isConnected()) {
            return;
        }

        if (!CallManager.getInstance().isPreCallTestRunning()) {
            CallManager.getInstance().startPreCallTest();
        }
    }
    
    public void onConnectionChange() {
        // Saving old before currentStatus is overwritten is what lets notifyReachabilityChanged
        // tell a first connection (previousStatus null) from a switch between wifi and mobile.
        NetworkStatus old = currentStatus;
        
        if (old != NetworkStatus.NotReachable) {
            previousStatus = old;
        }
        
        currentStatus = getNetworkStatus();
        DTLog.i("NetworkMonitor", "onConnectionChange old network status = " + old + " currentStatus = " + currentStatus);
        notifyReachabilityChanged();
    }
    
    private void notifyReachabilityChanged() {
        
        DTLog.i("NetworkMonitor", String.format("reachabilityChanged NetworkStatus(%s)", currentStatus.toString()));
        // NotReachable is reported only to AppConnectionManager; no EventBus event is posted and
        // no TpClient call is made.
        if (currentStatus == NetworkStatus.NotReachable) {
            AppConnectionManager.getInstance().onNetworkUnreachable();
        } else if (currentStatus == NetworkStatus.ReachableViaWifi) {
            EventBus.getDefault().post(new NetworkReachableEvent());
            TpClient.getInstance().SetDataUsageMonitorNetworkType(1);
            // Because previousStatus is never NotReachable, a value other than wifi here can only
            // be mobile, which is why the switch is fixed at 16 to 1. Trace: on wifi, an outage
            // sets previousStatus to wifi, and on a return to wifi previous equals current, so
            // changeNetworkType is not called. A null value means there was no earlier reachable
            // network, and it is reported as 0 to 1.
            if (previousStatus == null) {
                TpClient.getInstance().changeNetworkType(0, 1);
            } else if (previousStatus != currentStatus) {
                int oldNetType = 16;
                int newNetType = 1;
                TpClient.getInstance().changeNetworkType(oldNetType, newNetType);
            }
            // When the app is in the background and idle, onNetworkReachable is skipped, but the
            // event and the TpClient updates above still happen.
            if (DTApplication.getInstance().isInBackground() && DTApplication.getInstance().isIdle()) {
                DTLog.d("NetworkMonitor", "app in background and in idle state");
                // do nothing.
            } else {
                AppConnectionManager.getInstance().onNetworkReachable();
            }
            
            // The time since lastPingTime is compared with 5 * 60 * 1000 = 300000 ms.
            if((System.currentTimeMillis()- lastPingTime) > 5 * 60 * 1000) {
                DtUtil.getGADInfoAndPingTime();
            }
        } else if (currentStatus == NetworkStatus.ReachableViaWWAN) {
            TpClient.getInstance().SetDataUsageMonitorNetworkType(16);
            EventBus.getDefault().post(new NetworkReachableEvent());
            // Mirrors the wifi branch with the codes reversed: a first connection reports 0 to 16,
            // and a switch from wifi reports 1 to 16.
            if (previousStatus == null) {
                TpClient.getInstance().changeNetworkType(0, 16);
            } else if (previousStatus != currentStatus) {
                int oldNetType = 1;
                int newNetType = 16;
                TpClient.getInstance().changeNetworkType(oldNetType, newNetType);
            }
            
            if (DTApplication.getInstance().isInBackground() && DTApplication.getInstance().isIdle()) {
                DTLog.d("NetworkMonitor", "app in background and in idle state");
                // do nothing.
            } else {
                AppConnectionManager.getInstance().onNetworkReachable();
            }
            
            if((System.currentTimeMillis()- lastPingTime) > 5 * 60 * 1000) {
                DtUtil.getGADInfoAndPingTime();
            }
        }
    }
    
    /**
     * Only a connected active network of type mobile or wifi counts as reachable. A connected
     * network of any other type, a missing ConnectivityManager, no active network, or any
     * Throwable during the lookup all give NotReachable.
     */
    public NetworkStatus getNetworkStatus() {
        NetworkStatus status = NetworkStatus.NotReachable;
        
        DTApplication app = DTApplication.getInstance();
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        try {
            
            NetworkInfo activeNetInfo = cm != null ? cm.getActiveNetworkInfo() : null;
            
            if (activeNetInfo != null) {
                String info = String.format("activeNetInfo type(%d) typeName(%s) isConnected(%b) subTypeName(%s)", 
                		activeNetInfo.getType(), activeNetInfo.getTypeName(),
                		activeNetInfo.isConnected(), activeNetInfo.getSubtypeName());
                DTLog.d("NetworkMonitor", info);
                
                if (activeNetInfo.isConnected()) {
                    if (activeNetInfo.getType() == ConnectivityManager.TYPE_MOBILE) {
                        status = NetworkStatus.ReachableViaWWAN;
                    } else if (activeNetInfo.getType() == ConnectivityManager.TYPE_WIFI) {
                        status = NetworkStatus.ReachableViaWifi;
                    }
                }
            } else {
            	String info = String.format("Network become not reachable");
                DTLog.d("NetworkMonitor", info);
                status = NetworkStatus.NotReachable;
            }
        } catch (Throwable e) {
            status = NetworkStatus.NotReachable;
        }
        
        return status;
    }
    
    // Returns true when the mobile network is one of the 2G-class types.
    public boolean isHighSpeedMobile() {
        // Returns false when the device is not on mobile data or no TelephonyManager is available.
        // Otherwise the result depends only on the telephony network type checked below.
        NetworkStatus cs = getNetworkStatus();
        if (cs == NetworkStatus.ReachableViaWWAN) {
        	TelephonyManager tm = (TelephonyManager) DTApplication.getInstance()
					.getSystemService(Context.TELEPHONY_SERVICE);
            if (tm != null) {
                int tmNetType = tm.getNetworkType();
				if (tmNetType == TelephonyManager.NETWORK_TYPE_EDGE
						|| tmNetType == TelephonyManager.NETWORK_TYPE_GPRS
						|| tmNetType == TelephonyManager.NETWORK_TYPE_CDMA
						|| tmNetType == TelephonyManager.NETWORK_TYPE_1xRTT
						|| tmNetType == TelephonyManager.NETWORK_TYPE_IDEN) {
					return true;
				} else {
					return false;
				}
            }
        }
        return false;
    }
    
    /**
     * Goes through getNetworkType, where wifi maps to 16.
     */
    public boolean isWifiConnected() {
        return (getNetworkType() == 16);
    }
    
    /**
     * Maps the current status to an int code: 0 when not reachable and 16 for wifi. For mobile the
     * code comes from the telephony network type: EDGE gives 34, GPRS 35, CDMA 33, and the listed
     * HSPA, UMTS, EVDO and EHRPD types 37, LTE 38. Any other type, or no TelephonyManager, gives
     * 41.
     */
    public int getNetworkType() {
        NetworkStatus ns = getNetworkStatus();
        if (ns == NetworkStatus.NotReachable) {
            return 0;
        } else if (ns == NetworkStatus.ReachableViaWifi) {
            return 16;
        } else if (ns == NetworkStatus.ReachableViaWWAN) {
            TelephonyManager tm = (TelephonyManager) DTApplication.getInstance()
					.getSystemService(Context.TELEPHONY_SERVICE);
			if (tm == null) {
				return 41;
			}
			int tmNetType = tm.getNetworkType();
			DTLog.d("NetworkMonitor", String.format(
					"Telphony network type(%d)", tmNetType));
			if (tmNetType == TelephonyManager.NETWORK_TYPE_EDGE) {
				DTLog.d("NetworkMonitor", "2G or GSM");
				return 34;
			} else if (tmNetType == TelephonyManager.NETWORK_TYPE_GPRS) {
				DTLog.d("NetworkMonitor", "Gprs");
				return 35;
			} else if (tmNetType == TelephonyManager.NETWORK_TYPE_CDMA) {
				DTLog.d("NetworkMonitor", "2G or CDMA");
				return 33;
			} else if (tmNetType == TelephonyManager.NETWORK_TYPE_HSDPA
					|| tmNetType == TelephonyManager.NETWORK_TYPE_HSPA
					|| tmNetType == TelephonyManager.NETWORK_TYPE_HSUPA
					|| tmNetType == TelephonyManager.NETWORK_TYPE_HSPAP
					|| tmNetType == TelephonyManager.NETWORK_TYPE_UMTS
					|| tmNetType == TelephonyManager.NETWORK_TYPE_EVDO_0
					|| tmNetType == TelephonyManager.NETWORK_TYPE_EVDO_A
					|| tmNetType == TelephonyManager.NETWORK_TYPE_EVDO_B
					|| tmNetType == TelephonyManager.NETWORK_TYPE_EHRPD) {
				DTLog.d("NetworkMonitor", "3G Network available.");
				return 37;
			} else if (tmNetType == TelephonyManager.NETWORK_TYPE_LTE) {
				return 38;
			}
			return 41;
        }
        return 0;
    }
    
    public boolean isReachable() {
        NetworkStatus cs = getNetworkStatus();
        if (cs == NetworkStatus.NotReachable) {
            return false;
        }
        else {
            return true;
        }
    }
    
    /**
     * Uses the listeners' toString. Any reachable status other than wifi is described as mobile.
     */
    public String getStatusDescription() {
        if (!isReachable())  {
            return "Network is not reachable";
        } else if (getNetworkType() == 16) {
            return "wifi - " + wifiListener;
        } else {
            return "mobile - " + mobileListener;
        }
    }
    
    /**
     * Returns 0 when not reachable. On wifi it returns the wifi listener's level, which is -1 once
     * that listener finds wifi unavailable; otherwise it returns the mobile listener's level.
     */
    public int getSignalLevel() {
        if (!isReachable()) {
            return 0;
        } else if (getNetworkType() == 16) {
            return wifiListener.getCurrentLevel();
        } else {
            return mobileListener.getCurrentLevel();
        }
    }

	public long getLastPingTime() {
		return lastPingTime;
	}

	public void setLastPingTime(long lastPingTime) {
		this.lastPingTime = lastPingTime;
	}
}
