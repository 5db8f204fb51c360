/*
 * Measures link quality with a burst of UDP pings and grades it from 0 (no data) to 5. startTest
 * fills a 200-slot array and starts a 40 ms timer that sends one numbered ping per tick through
 * TpClient. onUdpPingConfirm writes each reply's send and receive times into the slot with that
 * number. Once 200 pings are out, a one-second timer runs calculateQuality, which derives RTT,
 * jitter and loss, stores them and posts the grade to the listener on the main thread. One lock
 * object guards the array, both timers and the stored results.
 */
package app.core;

import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Timer;
import java.util.TimerTask;

import me.elrania.app.im.tp.TpClient;
import me.syvovik.app.im.log.TZLog;
import me.syvovik.im.core.connect.NetworkMonitor;
import app.analytics.AnalyticsLogger;

public class NetworkQualityMonitor {
    /**
     * One slot per ping; sendTime and recvTime stay 0 until a confirmation arrives, and
     * calculateQuality counts a slot left at 0 as a lost packet.
     */
    private final class PingPacket {
        int seqNo;
        long sendTime;
        long recvTime;
    }

    /**
     * Holder idiom: the JVM initialises this class once, on first use, so every getInstance call
     * returns the same monitor.
     */
    public static final class MonitorHolder {
        public static final NetworkQualityMonitor INSTANCE = new NetworkQualityMonitor();
        public static NetworkQualityMonitor getInstance() {return INSTANCE;}
    }

    /**
     * Called on the main thread after a finished test; RTT comes before jitter, and lossRate is a
     * fraction from 0 to 1, not per mille.
     */
    public static interface QualityCallback {
        public void onQualityResult(int quality, long rtt, long jitter, float lossRate);
    }
    public static final String TAG = "NetworkQualityMonitor";

    public static NetworkQualityMonitor getInstance() {
        return MonitorHolder.getInstance();
    }

    /**
     * Shared across tests, so numbers keep rising from one test to the next; startTest restarts it
     * from 0 once it exceeds 60000.
     */
    private int pingSeq = 0;
    private int sentCount = 0;
    /**
     * -1 in all three last* fields means no stored result, which computeQuality grades 0.
     */
    private long lastJitter = -1;
    private long lastRtt = -1;
    private float lastLoss = -1;
    private boolean testing;
    /**
     * Created by startTest and set to null by calculateQuality, so confirmations that arrive after
     * the result is computed are dropped.
     */
    private PingPacket[] monitorPackets;
    private Object lock = new Object();
    private Timer udpPingTimer;
    private Timer timeoutTimer;
    private int testRounds = 0;
    private Handler handler = new Handler(Looper.getMainLooper());
    private QualityCallback listener;

    /**
     * Tiers are checked from best to worst and the first whose three limits all hold wins, with
     * loss compared in per mille. Example: jitter 100, RTT 350, loss 0.05 (50 per mille) fails
     * tier 5 on jitter but passes tier 4 (100≤150, 50≤60, 350≤400). Inputs beyond tier 2 stay at
     * 1, and tier 2 uses strict limits where the others allow equality.
     */
    public static int computeQuality(long avgJitter, long avgRtt, float lossRate) {
        //Unknown
        if (avgJitter < 0 && avgRtt < 0 && lossRate < 0) {
            return 0;
        }
        int quality = 1;
        if (avgJitter <= 80 && lossRate * 1000 <= 40 && avgRtt <= 300) {
            quality = 5;
        } else if (avgJitter <= 150 && lossRate * 1000 <= 60 && avgRtt <= 400) {
            quality = 4;
        } else if (avgJitter <= 200 && lossRate * 1000 <= 80 && avgRtt <= 500) {
            quality = 3;
        } else if (avgJitter <= 550 && lossRate * 1000 < 100 && avgRtt < 800) {
            quality = 2;
        }
        quality = adjustForNetworkType(quality);
        TZLog.d(TAG, "getNetworkQuality quality = " + quality);
        return quality;
    }

    /**
     * Reads the network type and signal level at call time, so the same measurements can grade
     * differently after the network changes. The cut floors at 1: a 5 becomes 3, while a 2 or a 1
     * becomes 1.
     */
    private static int adjustForNetworkType(int quality) {
        int networkType = NetworkMonitor.Companion.getInstance().getNetworkType();
        int signalLevel = NetworkMonitor.Companion.getInstance().getSignalLevel();
        int adjustedQuality = quality;
        // lower the quality on network types 34 and 35, and on type 16 with a weak signal
        switch (networkType) {
            case 34: {
                adjustedQuality = Math.max(quality -2, 1);
                break;
            }
            case 35: {
                adjustedQuality = Math.max(quality -2, 1);
                break;
            }
            case 16: {
                if (signalLevel <= 1) {
                    adjustedQuality = Math.max(quality -2, 1);
                }
                break;
            }
        }
        if (quality != adjustedQuality) {
            TZLog.i(TAG, "current network type=" + networkType + ", signal level=" + signalLevel + ", decreasing quality by 2, " + quality + " --> " + adjustedQuality);
        }
        return adjustedQuality;
    }

    /**
     * Expects jitters sorted largest first and averages the worst of them: the top eighth when
     * there are at least 8, otherwise all, each weighted up by its size. Example: 16 samples give
     * a count of 2; top values 600 and 300 sum to 600×1.5 + 300×1.2 = 1260, average 630. An empty
     * list returns 10000, which fails every tier.
     */
    private long calculateJitter(ArrayList<Long> jitters) {
        long tempTotalJitter = 0;
        int calculateJitterCount = 0;
        if (jitters.size() == 0) {
            return 10000;
        }
        if (jitters.size() / 8 > 0) {
            calculateJitterCount = jitters.size() / 8;
        } else {
            calculateJitterCount = jitters.size();
        }

        for (int i = 0; i < calculateJitterCount; i++) {
            long temp = jitters.get(i);
            if (temp >= 200 && temp < 500) {
                tempTotalJitter += temp * 1.2;
            } else if (temp >= 500 && temp < 1000) {
                tempTotalJitter += temp * 1.5;
            } else if (temp >= 1000) {
                tempTotalJitter += temp * 2;
            } else {
                tempTotalJitter += temp;
            }
        }

        long averageJitter = 0;
        averageJitter = tempTotalJitter / calculateJitterCount;
        TZLog.d(TAG, "calculateJitter averageJitter = " + averageJitter + " calculateJitterCount = " + calculateJitterCount);
        return averageJitter;
    }

    /**
     * Same scheme as calculateJitter with milder weights. Example: 200 replies give a count of 25,
     * so only the 25 slowest RTTs count; 5 replies use all 5. No replies at all return 10000.
     */
    private long calculateRtt(ArrayList<Long> rtts) {
        long tempTotalRtt = 0;
        int calculateRttCount = 0;
        long averageRtt = 0;

        if (rtts.size() == 0) {
            return 10000;
        }
        if (rtts.size() / 8 > 0) {
            calculateRttCount = rtts.size() / 8;
        } else {
            calculateRttCount = rtts.size();
        }

        for (int i = 0; i < calculateRttCount; i++) {
            long temp = rtts.get(i);
            if (temp >= 500 && temp < 1000) {
                tempTotalRtt += temp * 1.2;
            } else if (temp >= 1000) {
                tempTotalRtt += temp * 1.5;
            } else {
                tempTotalRtt += temp;
            }
        }

        averageRtt = tempTotalRtt / calculateRttCount;
        TZLog.d(TAG, "calculateRtt averageRtt = " + averageRtt + " calculateRttCount = " + calculateRttCount);
        return averageRtt;
    }

    /**
     * 计算网络质量
     */
    private void calculateQuality() {
        // Runs inside the timeout task, which already holds lock; Java monitors are reentrant, so
        // the block below does not wait, and cancelling that timer from its own task is allowed.
        TZLog.d(TAG, "begin calculateNetowrkQuality ");
        long avgJitter;
        long avgRtt;
        float lossRate;
        ArrayList<Long> delays = new ArrayList<>();
        ArrayList<Long> jitters = new ArrayList<>();

        synchronized (lock) {
            if (timeoutTimer != null) {
                timeoutTimer.cancel();
                timeoutTimer.purge();
                timeoutTimer = null;
            }

            // Jitter compares each replied packet with the previous replied one, skipping lost
            // ones, so n replies yield n−1 samples. Example: sent at 1000 and 1040, received at
            // 1100 and 1160, gives interval 40, receive gap 60, jitter 20.
            int lastIndex = -1;
            //获取Rtt和Jitter.
            int recvCount = 0;
            for (int i = 0; i < monitorPackets.length; i++) {
                PingPacket packet = monitorPackets[i];
                if (packet.sendTime > 0 && packet.recvTime > 0 && lastIndex >= 0) {
                    long interval = packet.sendTime - monitorPackets[lastIndex].sendTime;
                    long jitter = Math.abs(packet.recvTime - monitorPackets[lastIndex].recvTime - interval);
                    jitters.add(jitter);
                }
                if (packet.sendTime > 0 && packet.recvTime > 0) {
                    long rtt = packet.recvTime - packet.sendTime;
                    recvCount++;
                    delays.add(rtt);
                    lastIndex = i;
                }
            }

            // sort in descending order
            Comparator<Long> comparator = new Comparator<Long>() {
                @Override
                public int compare(Long lhs, Long rhs) {
                    int l = lhs.intValue();
                    int r = rhs.intValue();
                    if (l > r) {
                        return -1;
                    } else if (l < r) {
                        return 1;
                    } else {
                        return 0;
                    }
                }
            };
            // Largest first, the order calculateJitter and calculateRtt rely on to pick the worst
            // samples.
            Collections.sort(jitters, comparator);
            Collections.sort(delays, comparator);
            avgJitter = calculateJitter(jitters);

            avgRtt = calculateRtt(delays);

            // The fixed 200 matches the array size: 190 replies give (200 − 190) / 200 = 0.05.
            // recvCount cannot exceed 200, so the rate stays within 0 to 1.
            lossRate = (200 - recvCount) / 200.0F;

            TZLog.d(TAG, " average jitter = " + avgJitter + " average RTT = " + avgRtt + " packetLossRate = " + lossRate);

            lastLoss = lossRate;
            lastJitter = avgJitter;
            lastRtt = avgRtt;
            testing = false;
            monitorPackets = null;
        }
        final int quality = computeQuality(avgJitter, avgRtt, lossRate);
        AnalyticsLogger.getInstance().logEventWithDetails("call_test", "precall_test_quality", String.valueOf(quality), 0L);

        // The runnable reports the values computed by this test, captured when it is posted.
        handler.post(new Runnable() {
            @Override
            public void run() {
                // Read when the runnable runs, so whichever listener is set at that moment,
                // possibly null, gets the result.
                QualityCallback callback = listener;
                if (callback != null) {
                    callback.onQualityResult(quality, avgRtt, avgJitter, lossRate);
                }
            }
        });
        TZLog.d(TAG, "end calculateNetowrkQuality currentQuality = " + quality);
    }

    public String describe() {
        return "R:" + lastRtt + " J:" + lastJitter + " L:" + lastLoss*1000;
    }

    /**
     * Re-grades the stored result with the current network type, so it can change without a new
     * test; 0 when nothing is stored.
     */
    public int getQuality() {
        return computeQuality(lastJitter, lastRtt, lastLoss);
    }

    public boolean isTesting() {
        return testing;
    }

    /**
     * Linear scan by sequence number: an unknown number changes nothing, and a repeated one
     * overwrites the earlier times.
     */
    public void onUdpPingConfirm(int seqNo, long sendTime, long recvTime) {
        synchronized (lock) {
            if (monitorPackets == null) {
                TZLog.e(TAG, "onUDPPingConfirm mTestPackets is null");
                return;
            }
            for (int i = 0; i < monitorPackets.length; i++) {
                PingPacket packet = monitorPackets[i];
                if (null == packet) {
                    break;
                }
                if (packet.seqNo == seqNo) {
                    packet.sendTime = sendTime;
                    packet.recvTime = recvTime;
                    break;
                }
            }
        }
    }

    /**
     * Clears the stored result so getQuality returns 0, without any callback; monitorPackets,
     * sentCount and pingSeq are left as they are.
     */
    public void reset() {
        TZLog.d(TAG, "reset test mTestTimes = " + testRounds);
        synchronized (lock) {
            testRounds = 0;
            if (udpPingTimer != null) {
                udpPingTimer.cancel();
                udpPingTimer = null;
            }
            if (timeoutTimer != null) {
                timeoutTimer.cancel();
                timeoutTimer = null;
            }
            lastJitter = -1;
            lastRtt = -1;
            lastLoss = -1;
            testing = false;
        }
    }

    /**
     * Called with lock held. The identity check turns a fired task into a no-op if stopTest or
     * reset nulled the field or a newer timer replaced it; the one-second delay lets the last
     * replies arrive.
     */
    private void scheduleCalculation() {
        TZLog.d(TAG, "scheduleToCalculateNetworkQuality");
        final Timer timer = new Timer();
        timeoutTimer = timer;
        timeoutTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                synchronized (lock) {
                    if (timeoutTimer != timer) {
                        return;
                    }
                    calculateQuality();
                }
            }
        }, 1000);
    }

    /**
     * Ticks at 0 to 7960 ms send slots 0 to 199; the tick at 8000 ms finds 200, stops the timer
     * and schedules the calculation. The number is stored in the slot before sending so the reply
     * can be matched.
     */
    private void sendUdpPacket() {
        synchronized (lock) {
            if (sentCount >= 200) {
                TZLog.i(TAG, "sendUDPPacket reached the max count");
                if (udpPingTimer != null) {
                    udpPingTimer.cancel();
                    udpPingTimer = null;
                }
                scheduleCalculation();
                return;
            }

            PingPacket packet = monitorPackets[sentCount];
            sentCount++;
            packet.seqNo = ++pingSeq;
            TpClient.getInstance().sendUDPPingRequest(null, packet.seqNo);
        }
    }

    public void setListener(QualityCallback callback) {
        this.listener = callback;
    }

    /**
     * The testing check and the pingSeq wrap run before taking the lock; each test gets a fresh
     * array so no times carry over from the previous one.
     */
    public void startTest() {
        TZLog.d(TAG, "startTest mIsTesting = " + testing + " test times = " + testRounds);
        if (testing) {
            return;
        }
        testRounds++;
        if (pingSeq > 60000) {
            pingSeq = 0;
        }
        synchronized (lock) {
            testing = true;
            sentCount = 0;
            monitorPackets = new PingPacket[200];
            for (int i=0; i<200; i++) {
                monitorPackets[i] = new PingPacket();
            }
            udpPingTimer = new Timer("UDPPingTimer");
            udpPingTimer.schedule(new TimerTask() {
                @Override
                public void run() {
                    sendUdpPacket();
                }
            }, 0, 40);
        }
    }

    /**
     * Stops sending and any pending calculation without producing a result, so the listener hears
     * nothing and the last* values stay. testRounds drops only if a test was running, and never
     * below 0.
     */
    public void stopTest() {
        TZLog.d(TAG, "stop test mTestTimes = " + testRounds + " isTesting = " + testing);
        synchronized (lock) {
            if (udpPingTimer != null) {
                udpPingTimer.cancel();
                udpPingTimer = null;
            }
            if (timeoutTimer != null) {
                timeoutTimer.cancel();
                timeoutTimer = null;
            }
            if (testing) {
                testRounds--;
                if (testRounds < 0) {
                    testRounds = 0;
                }
                testing = false;
            }
        }
    }
}
