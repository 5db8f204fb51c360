package me.syvovik.app.im.tp;

import java.net.InetAddress;
import java.util.ArrayList;

import app.tasks.EventListener;

import me.syvovik.app.im.log.TZLog;

/**
 * Measures which media (RTC) server of a list answers fastest from the current network. Each
 * server is probed in turn on a background thread; the listener then gets the key the ping was
 * started with, the fastest server's address and a detail text with every server's round trip
 * ("ip:ms", -1 for no answer). When no server answers, the first one of the list is reported.
 */
public class RtcPingClient {
    private static final String TAG = "RtcPingClient";
    private static final int TIMEOUT_MS = 1000;

    public EventListener listener;

    public void setListener(EventListener listener) {
        this.listener = listener;
    }

    public void Ping(final String key, ArrayList<String> serverIps) {
        if (serverIps == null || serverIps.isEmpty()) {
            return;
        }
        final ArrayList<String> ips = new ArrayList<String>(serverIps);
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                String best = null;
                long bestRtt = Long.MAX_VALUE;
                StringBuilder detail = new StringBuilder();
                for (String ip : ips) {
                    long rtt = probe(ip);
                    if (detail.length() > 0) {
                        detail.append(';');
                    }
                    detail.append(ip).append(':').append(rtt);
                    if (rtt >= 0 && rtt < bestRtt) {
                        bestRtt = rtt;
                        best = ip;
                    }
                }
                if (best == null) {
                    best = ips.get(0);
                }
                TZLog.i(TAG, "ping result key = " + key + " best = " + best + " detail = " + detail);
                EventListener l = listener;
                if (l != null) {
                    l.onEvent(key, best, detail.toString());
                }
            }
        }, "RtcPingClient");
        thread.setDaemon(true);
        thread.start();
    }

    /**
     * Round trip in milliseconds, or -1 when the server does not answer within the timeout.
     */
    public final long probe(String ip) {
        String host = ip;
        int colon = ip.lastIndexOf(':');
        if (colon > 0 && ip.indexOf(':') == colon) {
            host = ip.substring(0, colon);
        }
        try {
            long start = System.nanoTime();
            boolean reachable = InetAddress.getByName(host).isReachable(TIMEOUT_MS);
            long rtt = (System.nanoTime() - start) / 1000000L;
            return reachable ? rtt : -1;
        } catch (Exception e) {
            return -1;
        }
    }
}
