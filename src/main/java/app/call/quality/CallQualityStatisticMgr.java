/*
 * Turns the periodic network statistics of a call into quality ratings, diagnostic strings and a
 * post-call decision. updateStatistics keeps the loss percentage, the peak jitter and a
 * packet-flow check, and rates quality on every second update through detectCallQuality; five bad
 * ratings in a row play a warning sound once per call. evaluate fills the shared CallQuality
 * object with display strings for the active stream mode and sets the static uplinkTcp and p2pMode
 * flags. Both rating paths go through evaluateQualityLevel, which also feeds samples to
 * CallQualityFeedbackMgr.
 */
package app.call.quality;

import app.cache.connect.Connector;
import app.call.feedback.CallQualityFeedbackMgr;
import app.resources.RawResIds;
import app.util.AudioPlayerManager;

import me.elrania.app.im.call.CallQuality;
import me.elrania.app.im.call.DTCall;
import me.elrania.app.im.manager.DTApplication;
import me.elrania.app.im.util.DTSystemContext;
import me.elrania.app.im.call.NetwrokStatistics;
import me.syvovik.app.im.log.TZLog;
import me.syvovik.im.core.connect.NetworkMonitor;

/**
 * Per-call quality tracking: startStatistic() resets it, updateStatistics() feeds it, and
 * endStatistic() snapshots the end state that needPromptUserBadQuality() compares against.
 */
public class CallQualityStatisticMgr {

	public static CallQualityStatisticMgr instance;

	/**
	 * Number of ratings equal to 2 during the call; used with callDurationSeconds in the prompt
	 * ratio.
	 */
	public int totalBadQualityCount = 0;
	public int badQualityContinuousCount = 0;
	/**
	 * Longest run of consecutive bad ratings; needPromptUserBadQuality needs at least 5.
	 */
	public int maxBadQualityContinuousCount = 0;
	/**
	 * Incremented once per updateStatistics call, so it counts updates rather than measuring time.
	 */
	public int callDurationSeconds = 0;

	/**
	 * Whole percent lost out of lost plus received, truncated; 15 lost and 85 received give 15.
	 */
	public int packetLossRate = 0;
	public boolean isPstnCall = false;

	/**
	 * Counts ratings where both the previous and the current rating were bad; it reaches 4 on the
	 * fifth bad rating in a row.
	 */
	public int continuousBadQualityTimes = 0;
	/**
	 * Received-packet baseline for the flow check in updateStatistics.
	 */
	public int lastPacketsReceived = 0;
	public int networkType;
	public String localIp;
	public String targetPhoneNumber;
	public CallQuality callQuality = new CallQuality();
	public int maxReceivedJitter = 0;

	/**
	 * Set to 0 by startStatistic and to the current time by endStatistic; needPromptUserBadQuality
	 * measures its 120-second window from here.
	 */
	public long callStartNanoTime;

	public boolean packetsStalled = false;

	/**
	 * Both start at -1, so the first rating can never count as bad following bad.
	 */
	public int currentQuality;
	public int lastQuality;
	/**
	 * Cycles 1..4 inside updateStatistics to schedule ratings.
	 */
	public int sampleCounter;
	public boolean badQualitySoundPlayed = false;

	public boolean promptPending = false;

	/**
	 * Static, so they keep the values from the last evaluate call across calls; startStatistic
	 * does not reset them.
	 */
	public static boolean uplinkTcp = false;
	public static boolean p2pMode = false;

	public static CallQualityStatisticMgr getInstance() {
		if (instance == null) {
			instance = new CallQualityStatisticMgr();
		}
		return instance;
	}

	/**
	 * Call when the call ends; needPromptUserBadQuality later compares the network type and local
	 * IP against what is captured here. The loss rate is recomputed only when packets were
	 * received; otherwise the value from updateStatistics stays.
	 */
	public void endStatistic(NetwrokStatistics networkStatistic) {
		callStartNanoTime = System.nanoTime();
		networkType = NetworkMonitor.Companion.getInstance().getNetworkType();
		localIp = DTSystemContext.getLocalIpAddress();
		setPacketsStalled(false);

		if (networkStatistic != null) {
			if(networkStatistic.getGlobaltotalPacketsReceived() > 0) {
				this.packetLossRate = (int) ((float) networkStatistic.getGlobaltotalPacketsLost() / (networkStatistic.getGlobaltotalPacketsLost() + networkStatistic.getGlobaltotalPacketsReceived()) * 100.0F);
			}
		}
		
		TZLog.i("CallQualityStatisticMgr", "endStatistic networkType = "+ networkType + " localIp = "+localIp +" mPacketLossRate = "+packetLossRate);
	}

	public int getCheckCount() {
		return callDurationSeconds;
	}

	/**
	 * Only modes 1, 2 and 3 fill the round-trip, loss and delay strings and the quality; for any
	 * other mode those fields keep their earlier values.
	 */
	public void evaluate(DTCall call, NetwrokStatistics statistics) {
		// -1 stays for any negative source rate, so the display shows -1 instead of a scaled
		// value.
		int p2ppktLossMax = -1, p2ppktLossAvg = -1, cloudPktLossMax = -1, cloudPktLossAvg = -1;
		if(statistics.getP2p_packetLossRate()>=0){
			// Multiplies by 100 and shifts right by 10: a raw 512 becomes 51200, then 50.
			p2ppktLossMax = statistics.getP2p_packetLossRate() * 100 >> 10;
		}
		if(statistics.getP2p_avergagePacketLossRate()>=0){
			p2ppktLossAvg = statistics.getP2p_avergagePacketLossRate() * 100 >> 10;
		}
		if(statistics.getCloud_packetLossRate()>=0){
			cloudPktLossMax = statistics.getCloud_packetLossRate() * 100 >> 10;
		}
		if(statistics.getCloud_avergagePacketLossRate()>=0){
			cloudPktLossAvg = statistics.getCloud_avergagePacketLossRate() * 100 >> 10;
		}
		// Mode 3 shows the p2p and cloud figures side by side but rates quality from the cloud
		// figures.
		if(statistics.getStreamTransferMode() == 3){
			callQuality.setRoudtrip(String.format("P:%d v C:%d ms", (int)statistics.getP2p_averageRoundTripMs(),(int) statistics.getCloud_averageRoundTripMs()));
			callQuality.setPacketloss(String.format("P:%d%% v C:%d%%",p2ppktLossMax, cloudPktLossMax));
			callQuality.setOveralldelay(String.format("Jit:%d v %dms", (int)statistics.getP2p_averageJitterMs(), (int) statistics.getCloud_averageJitterMs()));
			// The raw loss rate is rated here, not the shifted display value.
			int quality = evaluateQualityLevel(call, (int)statistics.getCloud_averageJitterMs(), (int) statistics.getCloud_avergagePacketLossRate(),(int) statistics.getCloud_averageRoundTripMs());
			callQuality.setQuality(quality);
		}else if(statistics.getStreamTransferMode() == 2){
			callQuality.setRoudtrip(String.format("Cloud:%dms", (int) statistics.getCloud_averageRoundTripMs()));
			callQuality.setPacketloss(String.format("(%d,%d,core:%d,%d)%%",cloudPktLossMax, cloudPktLossAvg,statistics.getNeteq_packetLossRate(),statistics.getNeteq_discardRate()));
			callQuality.setOveralldelay(String.format("[%d %d]ms,core:%d %d", (int)statistics.getCloud_averageJitterMs(), statistics.getCloud_maxJitterMs(), statistics.getNeteq_currentJitterMs(), statistics.getNeteq_currentPeakJitterPkts()));
			int quality = evaluateQualityLevel(call, (int)statistics.getCloud_averageJitterMs(), (int) statistics.getCloud_avergagePacketLossRate(),(int) statistics.getCloud_averageRoundTripMs());
			callQuality.setQuality(quality);
		}else if(statistics.getStreamTransferMode() == 1){
			callQuality.setRoudtrip(String.format("P2P:%dms", (int) statistics.getP2p_averageRoundTripMs()));
			callQuality.setPacketloss(String.format("(%d,%d,core:%d,%d)%%",p2ppktLossMax, p2ppktLossAvg,statistics.getNeteq_packetLossRate(),statistics.getNeteq_discardRate()));
			callQuality.setOveralldelay(String.format("%d %dms,core:%d %d", (int)statistics.getP2p_averageJitterMs(), statistics.getP2p_maxJitterMs(), statistics.getNeteq_currentJitterMs(), statistics.getNeteq_currentPeakJitterPkts()));
			int quality = evaluateQualityLevel(call, (int)statistics.getP2p_averageJitterMs(), (int) statistics.getP2p_avergagePacketLossRate(),(int) statistics.getP2p_averageRoundTripMs());
			callQuality.setQuality(quality);
		}

		String netAddr = Connector.INSTANCE.getConnectingAddress();
		if (netAddr != null) {
			callQuality.setCloud_node(String.format("%s", netAddr));
		} else {
			callQuality.setCloud_node(String.format("unknown"));
		}

		// A protocol value of 1 is shown as tcp and any other value as udp.
		String uplink = statistics.getStreamTransferDownProtocol() == 1 ? "tcp" : "udp";
		String downlink = statistics.getStreamTransferUpProtocol() == 1 ? "tcp" : "udp";

		String delivery = String.format("^:%s,v:%s",downlink, uplink);
		// True when getStreamTransferUpProtocol() returned 1.
		uplinkTcp = downlink.equals("tcp");
		boolean isHost = statistics.getIs_host() > 0 ;

		// The label defaults to auto, which covers mode 3, and is replaced for modes 2 and 1; ":H"
		// is appended when getIs_host() is positive.
		String protocol = isHost ? "auto:H" : "auto";

		if (statistics.getStreamTransferMode() == 2){
			protocol = isHost ? "cloud:H" : "cloud";
		} else if (statistics.getStreamTransferMode() == 1){
			protocol = isHost ? "p2p:H" : "p2p";
		}

		p2pMode = (statistics.getStreamTransferMode() == 1);
		// A conference value above 1 appends its count, for example "^:udp,v:udp;cloud,G(4)".
		if(statistics.getIs_in_conference() > 1){
			callQuality.setPackey_delivery(String.format("%s;%s,G(%d)",delivery, protocol, (int) statistics.getIs_in_conference()));
		}else {
			callQuality.setPackey_delivery(String.format("%s;%s",delivery, protocol));
		}


		callQuality.setWait_time(String.format("%d-%d,buf:%d,%d",statistics.getNeteq_minWaitingTimeMs(),statistics.getNeteq_maxWaitingTimeMs(),statistics.getNeteq_currentBufferSize(),statistics.getNeteq_preferredBufferSize()));
	}

	public int getMaxReceivedJitter() {
		return maxReceivedJitter;
	}

	public CallQuality getCallQuality() {
		return callQuality;
	}

	public boolean isNoPacketReceived() {
		return packetsStalled;
	}

	public boolean isPromptPending() {
		return promptPending;
	}

	/**
	 * Returns true only for the tracked PSTN number (a null number skips that match), within 120
	 * seconds of endStatistic, on the same network type and local IP (a null current IP skips that
	 * match), and with a nonzero duration; then either loss of at least 15% over at least 10
	 * updates, or a bad run of 5 or more with a ratio of at least 15, triggers the prompt.
	 */
	public boolean needPromptUserBadQuality(String phoneNumber) {
        TZLog.i("CallQualityStatisticMgr", "needPromptUserBadQuality targetPhoneNumber = "+phoneNumber+" previous targetPhoneNumber = "+this.targetPhoneNumber);
		if (phoneNumber != null && !phoneNumber.equals(this.targetPhoneNumber)) {
			return false;
		}

        TZLog.i("CallQualityStatisticMgr", "needPromptUserBadQuality isPstnCall = "+isPstnCall);
        if (!isPstnCall) {
            return false;
        }

        // Whole seconds since endStatistic set callStartNanoTime.
        long ellapsedTime = (System.nanoTime() - callStartNanoTime) / 1000000000L;

        TZLog.i("CallQualityStatisticMgr", "needPromptUserBadQuality ellapsedTime = " + ellapsedTime);

        if (ellapsedTime > 120) {
            return false;
        }

        int currentNetworkType = NetworkMonitor.Companion.getInstance().getNetworkType();

        TZLog.i("CallQualityStatisticMgr", "needPromptUserBadQuality previous network type = " + networkType + " currentNetworkType = " + currentNetworkType);
        if (currentNetworkType != networkType) {
            return false;
        }

        String currentIp = DTSystemContext.getLocalIpAddress();

        TZLog.i("CallQualityStatisticMgr", "needPromptUserBadQuality localIp = " + currentIp + " previous localIp = " + localIp);
        if (currentIp != null && !currentIp.equals(localIp)) {
            return false;
        }

        if (callDurationSeconds == 0) {
            return false;
        }

        // Bad ratings are doubled and divided by the duration to the power 1.1, so longer calls
        // need more bad ratings per update. Example: 5 bad ratings over 20 updates gives 10 /
        // 20^1.1 (about 27) * 100 = 37.
        int badCallQualityRatio = (int) (totalBadQualityCount * 2.0 / Math.pow(callDurationSeconds, 1.1) * 100);
        TZLog.i("CallQualityStatisticMgr", "needPromptUserBadQuality mTotalBadCallQualityCount = " + totalBadQualityCount + " mMaxBadCallqualityContinuousCount = " + maxBadQualityContinuousCount + " mCallDuration = " + callDurationSeconds + " badCallQualityRatio = " + badCallQualityRatio + " packetLoss = " + packetLossRate);

        if (packetLossRate >= 15 && callDurationSeconds >= 10) {
            return true;
        }

        if (maxBadQualityContinuousCount >= 5 && badCallQualityRatio >= 15) {
            return true;
        }

        return false;
	}

	public void setPacketsStalled(boolean packetsStalled) {
		this.packetsStalled = packetsStalled;
	}

	public void setPromptPending(boolean promptPending) {
		this.promptPending = promptPending;
	}

	/**
	 * Must run at the start of each call: it clears every per-call counter, sets both quality
	 * values to -1, and stores the number that needPromptUserBadQuality later matches.
	 */
	public void startStatistic(boolean isPstnCall, String targetPhoneNumber) {
		TZLog.i("CallQualityStatisticMgr", "startStaticstic isPstncall = " + isPstnCall);
		this.totalBadQualityCount = 0;
		this.badQualityContinuousCount = 0;
		this.maxBadQualityContinuousCount = 0;
		this.callDurationSeconds = 0;
		this.currentQuality = -1;
		this.lastQuality = -1;
		this.isPstnCall = isPstnCall;
		this.callStartNanoTime = 0;
		this.targetPhoneNumber = targetPhoneNumber;
		this.packetLossRate = 0;
		this.sampleCounter = 0;
		this.continuousBadQualityTimes = 0;
		this.lastPacketsReceived = 0;
		this.promptPending = false;
		this.badQualitySoundPlayed = false;
		setPacketsStalled(false);
		this.maxReceivedJitter = 0;
	}

	/**
	 * Called once per statistics update; each call advances callDurationSeconds and triggers a
	 * rating on every second call.
	 */
	public void updateStatistics(DTCall call, NetwrokStatistics statistic) {
		// With no packets received the previous loss rate is kept, which also avoids dividing by
		// zero when nothing was lost.
		if (statistic.getGlobaltotalPacketsReceived() != 0) {
			this.packetLossRate = (int) ((float) statistic.getGlobaltotalPacketsLost() / (statistic.getGlobaltotalPacketsLost() + statistic.getGlobaltotalPacketsReceived()) * 100.0F);
		}

		if (statistic.getGlobalMaxReceivedJitter() > maxReceivedJitter) {
			maxReceivedJitter = statistic.getGlobalMaxReceivedJitter();
		}

		// Flow check: the count at update 0 is the baseline; at counts 10, 20 and 30, fewer than
		// 30 new packets since the baseline marks the call stalled and keeps the old baseline,
		// otherwise the baseline moves up. Example: 0 at start and 25 at count 10 gives 25 < 30,
		// so stalled. Once set, the flag stays until startStatistic or endStatistic clears it.
		if (callDurationSeconds == 0) {
			lastPacketsReceived = statistic.getGlobaltotalPacketsReceived();
			TZLog.d("CallQualityStatisticMgr", "0 seconds packetReceived " + lastPacketsReceived);
		} else if (callDurationSeconds == 10 || callDurationSeconds == 20 || callDurationSeconds == 30) {
			int totalPacketReceived = statistic.getGlobaltotalPacketsReceived() - lastPacketsReceived;
			TZLog.d("CallQualityStatisticMgr", "" + callDurationSeconds + " seconds packetReceived " + statistic.getGlobaltotalPacketsReceived() + " totalPacketReceived = " + totalPacketReceived);
			if (totalPacketReceived < 30) {
				setPacketsStalled(true);
			} else {
				lastPacketsReceived = statistic.getGlobaltotalPacketsReceived();
				TZLog.d("CallQualityStatisticMgr", "" + callDurationSeconds + " seconds reset mLastTimePacketReceived " + lastPacketsReceived);
			}
		}

		// Incremented after the flow check, so the check at count 10 runs on the eleventh update.
		callDurationSeconds++;

		sampleCounter++;
		// Trace: counter 1 skips, 2 rates, 3 skips, 4 rates and resets to 0, so ratings fall on
		// every second update.
		if (sampleCounter == 2) {
			detectCallQuality(call, statistic);
		}

		if (sampleCounter >= 4) {
			sampleCounter = 0;
			detectCallQuality(call, statistic);
		}
	}

	/**
	 * Picks jitter, loss and round trip for the active mode, rates them, and updates the bad-run
	 * counters and the one-time warning sound.
	 */
	public final void detectCallQuality(DTCall call, NetwrokStatistics statistic) {
		
		// Cloud figures are the default for any mode other than 1.
		int jitter = (int) statistic.getCloud_averageJitterMs();
		int packetloss = (int) statistic.getCloud_avergagePacketLossRate();
		int roundtrip = (int) statistic.getCloud_averageRoundTripMs();

		if(statistic.getStreamTransferMode() == 3){
			jitter = (int) statistic.getCloud_averageJitterMs();
			packetloss = (int) statistic.getCloud_avergagePacketLossRate();
			roundtrip = (int) statistic.getCloud_averageRoundTripMs();
		}else if(statistic.getStreamTransferMode() == 1){
			jitter = (int) statistic.getP2p_averageJitterMs();
			packetloss = (int) statistic.getP2p_avergagePacketLossRate();
			roundtrip = (int) statistic.getP2p_averageRoundTripMs();
		}else if(statistic.getStreamTransferMode() == 2){
			jitter = (int) statistic.getCloud_averageJitterMs();
			packetloss = (int) statistic.getCloud_avergagePacketLossRate();
			roundtrip = (int) statistic.getCloud_averageRoundTripMs();
		}

		int currentCallQuality = evaluateQualityLevel(call, jitter, packetloss,roundtrip);

		TZLog.d("CallQualityStatisticMgr", "lastCallQuality = " + lastQuality + " currentCallQuality = "+ currentCallQuality);
		if (currentCallQuality == 2) {

			totalBadQualityCount++;
			badQualityContinuousCount++;

			TZLog.d("CallQualityStatisticMgr", " mBadCallqualityContinuousCount = " + badQualityContinuousCount);
			if (badQualityContinuousCount > maxBadQualityContinuousCount) {
				TZLog.d("CallQualityStatisticMgr", "detectCallQuality set mBadCallqualityContinuousCount = "+ badQualityContinuousCount);
				maxBadQualityContinuousCount = badQualityContinuousCount;
			}

		} else {
			badQualityContinuousCount = 0;
		}

		// The previous rating moves into lastQuality before the new one is stored, so the
		// bad-after-bad test compares two consecutive ratings.
		lastQuality = currentQuality;
		currentQuality = currentCallQuality;

		TZLog.d("CallQualityStatisticMgr", "detect call quality lastCallQuality = " + lastQuality + " current call quality = " + currentQuality);
		if ((lastQuality == 2) && (currentQuality == 2)) {
			TZLog.d("CallQualityStatisticMgr", "detect call quality become continus bad");
			continuousBadQualityTimes++;
		} else {
			continuousBadQualityTimes = 0;
		}

		TZLog.d("CallQualityStatisticMgr", " call quality becomes continus bad times = " + continuousBadQualityTimes + " mBadQualityPromptSoundPlayed " + badQualitySoundPlayed);
		// Plays the warning at most once per call; badQualitySoundPlayed is cleared only by
		// startStatistic.
		if (continuousBadQualityTimes >= 4 && !badQualitySoundPlayed) {
			TZLog.d("CallQualityStatisticMgr", "detectCallQuality create MediaPlayer");
			AudioPlayerManager.getInstance().playSound(DTApplication.getInstance(), RawResIds.poor_call_quality);
			badQualitySoundPlayed = true;
		}
	}

	// 0: good, 1: normal, 2: bad; group calls are always rated good
	public final int evaluateQualityLevel(DTCall call, int jitter, int packetLoss, int roundTripMs) {
	
		int quality = 2;

		// lastQuality is set here too, but detectCallQuality overwrites it right after with the
		// previous rating.
		if ((call != null) && call.isGroupCall()) {
			quality = 0;
			lastQuality = quality;
			return quality;
		}

		// Every non-group evaluation is recorded, including those from evaluate, so
		// one update can add two samples.
		CallQualityFeedbackMgr.getInstance().recordQualitySample(jitter, roundTripMs, packetLoss);

		// Example: jitter 400, loss 60, round trip 200 fails the first test and passes the second
		// with jitter at most 500 and loss at most 102, giving 1; jitter 600 or loss 150, still
		// within the second limits, leaves 2.
		if (jitter <= 300 && packetLoss <= 51 && roundTripMs <= 300) {
			quality = 0;
		} else if (jitter < 1000 && packetLoss < 204 && roundTripMs < 1000) {
			if (jitter <= 500 && packetLoss <= 102) {
				quality = 1;
			} else if (packetLoss <= 102 && jitter <= 500) {
				quality = 1;
			}
		}
		return quality;
	}
}
