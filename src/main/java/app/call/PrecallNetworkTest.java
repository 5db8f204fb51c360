/*
 * Runs a pre-call network quality test as a process-wide singleton that drives
 * NetworkQualityMonitor and receives its results as the quality callback. startPrecallTest skips
 * first logins, then startNetworkTest registers this object as listener, starts a probe and counts
 * it. Each onQualityResult stores the result, uses shouldRetest to either probe again or stop,
 * records time, network type, local IP and signal level, and broadcasts the quality with an "R J
 * L" summary. testCount and testRunning are shared by these paths; resetPrecallTest zeroes the
 * count, and results that arrive while it is zero are dropped. When DtUtil.isMiddleEastUser()
 * holds, mobile data is off and device config has RUDP disabled, the loss rate also switches the
 * client's RUDP setting.
 */
package app.call;

import android.content.Intent;

import app.core.LoginManager2;
import app.core.NetworkQualityMonitor;
import app.deviceconfig.DeviceConfigManager;
import app.util.BroadcastActions;
import app.util.ClockUtil;
import app.util.DebugLogger;

import me.elrania.app.im.manager.DTApplication;
import me.elrania.app.im.tp.TpClient;
import me.elrania.app.im.util.DTSystemContext;
import me.elrania.app.im.util.DtUtil;
import me.syvovik.app.im.log.TZLog;
import me.syvovik.im.core.connect.NetworkMonitor;

public class PrecallNetworkTest implements NetworkQualityMonitor.QualityCallback {
	private static final String TAG = "PrecallNetworkTest";
	
	/**
	 * Caps probes per cycle: the count reaches 1 on the first start, each result below quality 3
	 * triggers another start until the count is 8, and the result of that eighth probe stops the
	 * test.
	 */
	private static final int MAX_TEST_TIMES = 8;
	
	/**
	 * Probes started since the last reset; incremented only when the monitor was idle, and zero
	 * makes onQualityResult ignore incoming results.
	 */
	public int testCount = 0;

	public boolean testRunning;
	public String localIp;

	public long lastTestTime;
	public NetworkQualityResult lastResult;
	public int networkType;
	/**
	 * Stays -1 until the first accepted result copies the live level from NetworkMonitor.
	 */
	public int signalLevel = -1;
	
	/**
	 * Holder idiom: the instance is created when this class is first initialised, which the JVM
	 * does once, so all callers share one object.
	 */
	public static final class SingletonHolder {
		 public static final PrecallNetworkTest instance = new PrecallNetworkTest();
		 public static PrecallNetworkTest getInstance() {
			 return instance;
		 }
	}
	
	public static PrecallNetworkTest getInstance() {
		return SingletonHolder.getInstance();
	}
	
	/**
	 * True when there is no stored result or no probe has been counted; otherwise only while the
	 * last quality is below 3 and fewer than 8 probes ran, e.g. quality 2 with count 5 gives true,
	 * quality 3 gives false. Unlike shouldRetest it ignores signal level.
	 */
	public boolean canRetest() {
		NetworkQualityResult quality = getCurrentQuality(); 
		if (quality == null) {
			return true;
		}
		if (testCount == 0) {
			return true;
		}
		return quality.quality < 3 && testCount < MAX_TEST_TIMES;
	}
	
	/**
	 * Drops the stored result and broadcasts quality -1 with an all -1 summary, so receivers of
	 * ACTION_NETWORK_QUALITY see a cleared value.
	 */
	public void clearResult() {
		this.lastResult = null;
		Intent intent = new Intent(BroadcastActions.ACTION_NETWORK_QUALITY);
		intent.putExtra(BroadcastActions.EXTRA_NETWORK_QUALITY, -1);
		intent.putExtra("indexData", "R:-1 J:-1 L:-1");
		DTApplication.getInstance().sendBroadcast(intent);
	}
	/**
	 * Returns the stored result or null, logging its values each time it is called.
	 */
	public NetworkQualityResult getCurrentQuality() {
		if (this.lastResult == null) {
			return null;
		}
		int ret = lastResult.quality;
		TZLog.i(TAG, "currentNetworkQuality jitter = " + lastResult.jitter + " rtt = " + lastResult.rttMs + 
				" lossRate = " + lastResult.lossRate + " quality = " + ret);
		return this.lastResult;
	}
	
	public String getLocalIp() {
		return this.localIp;
	}
	public int getNetworkType() {
		return this.networkType;
	}
	
	public long getLastTestTime() {
		return lastTestTime;
	}


	public int getSignalLevel() {
		return signalLevel;
	}

	public boolean isTestRunning() {
		return testRunning;
	}
	/**
	 * After this, results still in flight are ignored because the count is 0, until
	 * startNetworkTest counts a new probe.
	 */
	public void resetPrecallTest() {
		TZLog.d(TAG, "resetPreCallTest mTestTimes = " + testCount + " mIsPrecallTestRunning = " + this.testRunning);
		NetworkQualityMonitor.getInstance().reset();
		this.testRunning = false;
		this.testCount = 0;
	}

	/**
	 * Quality 3 or more ends the cycle; otherwise a retest needs the live signal level, not the
	 * stored field, to be at least 4 and the count below 8, e.g. quality 1, signal 4, count 3
	 * gives true, while signal 3 gives false.
	 */
	public final boolean shouldRetest(int quality) {
		
		if (quality >= 3){
			return false;
		}
		int signalLevel = NetworkMonitor.Companion.getInstance().getSignalLevel();
		TZLog.i(TAG, "retestIsRequired - signal level=" + signalLevel + ", times=" + testCount);

		if (signalLevel < 4)
			return false;
		else if (testCount >= MAX_TEST_TIMES)
			return false;
		else
			return true;
	}
	
	public void setLocalIp(String localIp) {
		this.localIp = localIp;
	}
	
	public void setNetworkType(int networkType) {
		this.networkType = networkType;
	}
	
	public void setLastTestTime(long lastTestTime) {
		this.lastTestTime = lastTestTime;
	}
	public void setSignalLevel(int signalLevel) {
		this.signalLevel = signalLevel;
	}

	/**
	 * Skipped on the first login when the login count is at most 1, and ignored while a test is
	 * already flagged as running.
	 */
	public void startPrecallTest() {
		if (ClockUtil.getInstance().isFirstLogin() && LoginManager2.getLoginCount() <= 1) {
			TZLog.i(TAG, "first time login we don't do precall test" );
			return;
		}
		TZLog.i(TAG, "startPreCallTest isTestRunning = " + NetworkQualityMonitor.getInstance().isTesting() + " mIsPrecallTestRunning = " + this.testRunning);
		if (this.testRunning) {
			return;
		}
		
		startNetworkTest();
		this.testRunning = true;
	}
	
	/**
	 * The listener is set before startTest so the result comes back to onQualityResult; if the
	 * monitor is already testing nothing starts and the count is unchanged.
	 */
	public final void startNetworkTest() {
		DebugLogger.logFlag("udpping test should not running", !NetworkQualityMonitor.getInstance().isTesting());
		if (!NetworkQualityMonitor.getInstance().isTesting()) {
			NetworkQualityMonitor.getInstance().setListener(this);
			NetworkQualityMonitor.getInstance().startTest();
			this.testCount++;
		}
	}
	
	
	/**
	 * Inner class, so each instance is tied to the singleton; toString scales loss by 1000, e.g.
	 * lossRate 0.25 prints "L:250.0".
	 */
	public class NetworkQualityResult{
		public int quality;
		public long rttMs;
		public long	jitter;
		public float 	lossRate;
		@Override
		public String toString() { 
			return "R:" 
					+ rttMs
					+ ",J:"
					+ jitter
					+ ",L:"
					+ lossRate * 1000
					+ ",S:"
					+ quality;
		}
	}
	@Override
	public void onQualityResult(int quality, long rttMs, long jitter, float lossRate) {
		TZLog.i(TAG, "onNotifyNetworkQuality quality = " + quality + " rtt = " + rttMs + " jitter = " + jitter +
				" lossRate = " + lossRate + " mTestTimes = " + testCount );
		// A count of zero means no probe was started by this object since the last reset.
		if (testCount == 0) {
			return ;
		}
		NetworkQualityResult result = new NetworkQualityResult();
		result.quality = quality;
		result.rttMs = rttMs;
		result.jitter = jitter;
		result.lossRate = lossRate;
		
		this.lastResult = result;
		
		TZLog.i(TAG, "quality = " + result.quality + " testTimes = " + testCount);
		// Decides on a retest or a stop before the metadata below is recorded, so a new probe may
		// already be running when the broadcast goes out.
		if (shouldRetest(quality)) {
			startNetworkTest();
		} else {
			stopPrecallTest();
		}

		// nanoTime is monotonic rather than wall-clock time, so this value is only meaningful when
		// compared with another nanoTime reading.
		this.setLastTestTime(System.nanoTime());
		this.setNetworkType(NetworkMonitor.Companion.getInstance().getNetworkType());
		this.setLocalIp(DTSystemContext.getLocalIpAddress());
		this.setSignalLevel(NetworkMonitor.Companion.getInstance().getSignalLevel());
		
        // Space-separated summary that omits the quality, e.g. rtt 120, jitter 15, loss 0.25 gives
        // "R:120 J:15 L:250.0"; this differs from NetworkQualityResult.toString, which uses
        // commas.
        String indexData = "R:" 
		+
		rttMs
		+
		" J:"
		+
		jitter
		+
		" L:"
		+
		lossRate * 1000;
		
		Intent intent = new Intent(BroadcastActions.ACTION_NETWORK_QUALITY);
		intent.putExtra(BroadcastActions.EXTRA_NETWORK_QUALITY, quality);
		intent.putExtra("indexData", indexData);
		DTApplication.getInstance().sendBroadcast(intent);
		boolean isMobileDataEnabled = NetworkMonitor.Companion.getInstance().isMobileDataEnabled();
		// RUDP is switched here only when mobile data is off, the user check passes and device
		// config has RUDP disabled; in every other case the client setting is left as it is.
		if (!isMobileDataEnabled && DtUtil.isMiddleEastUser() && 
                !DeviceConfigManager.getInstance().isRudpEnabled()) {
		    // Loss as a truncated whole percentage, e.g. 0.125 becomes 12.
		    int packetLossRate = (int) (lossRate * 100);
		    TZLog.i(TAG, " onNotifyNetworkQuality packetLossRate " + packetLossRate);
		    // Enables RUDP for loss of 5 to 20 percent inclusive; anything outside that range
		    // disables it, including 0 and, for example, 25.
		    if (packetLossRate >= 5 && packetLossRate <= 20) {
		        TpClient.getInstance().setClientMcsRUDPEnabled(true);
		        TZLog.i(TAG, " middle user enable rudp");
		    } else {
                TZLog.i(TAG, " middle user disable rudp");
                TpClient.getInstance().setClientMcsRUDPEnabled(false);
		    }
        } 
	}
	
	/**
	 * Keeps testCount, so canRetest and shouldRetest still see the cycle's count until
	 * resetPrecallTest clears it.
	 */
	public void stopPrecallTest() {
		TZLog.i(TAG, "stopPreCallTest isTestRunning = " + NetworkQualityMonitor.getInstance().isTesting() + " testTimes = " + testCount);
		NetworkQualityMonitor.getInstance().stopTest();
		this.testRunning = false;
	}
}
