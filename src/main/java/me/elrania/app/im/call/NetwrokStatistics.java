/*
 * Mutable holder of integer call network measurements: transfer mode and protocols, host and
 * conference markers, and groups of p2p, cloud, neteq and global counters. Every field starts at 0
 * and is written and read only through its own setter and getter, so callers fill it piecemeal in
 * any order. toString turns just the five global fields into a one-line summary and derives a
 * packet loss rate from the lost and received totals. The other groups are carried but never
 * printed here.
 */
package me.elrania.app.im.call;

import java.util.Locale;

public class NetwrokStatistics {

	/**
	 * Mode and up and down protocol are stored as raw ints; no values are defined or checked here.
	 */
	private int streamTransferMode;
	
	private int streamTransferUpProtocol;
	
	private int streamTransferDownProtocol;
	
	/**
	 * Kept as int rather than boolean; nothing here limits it to 0 or 1.
	 */
	private int is_host;
	
	private int is_in_conference;
	
	/**
	 * The p2p group of six measurements; the cloud_ fields that follow mirror it name for name.
	 */
	private int p2p_averageJitterMs;
	
	private int p2p_maxJitterMs;
	
	/**
	 * Two loss-rate ints sit side by side, one plain and one marked as an average; neither is
	 * scaled or bounded here.
	 */
	private int p2p_packetLossRate;
	
	private int p2p_avergagePacketLossRate;
	
	private int p2p_averageRoundTripMs;
	
	private int p2p_averageSequenceNumReceived;
	
	private int cloud_averageJitterMs;
	
	private int cloud_maxJitterMs;
	
	private int cloud_packetLossRate;
	
	private int cloud_avergagePacketLossRate;
	
	private int cloud_averageRoundTripMs;
	
	private int cloud_averageSequenceNumReceived;
	
	/**
	 * The neteq group holds fourteen ints: waiting times, rates, buffer sizes, jitter readings and
	 * a timestamp, each set one by one.
	 */
	private int neteq_avgWaitingTimeMs;
	
	private int neteq_medianWaitingTimeMs;
	
	private int neteq_minWaitingTimeMs;
	
	private int neteq_maxWaitingTimeMs;
	
	private int neteq_packetLossRate;
	
	private int neteq_discardRate;
	
	private int neteq_currentExpandRate;
	
	private int neteq_currentPreemptiveRate;
	
	private int neteq_currentAccelerateRate;
	
	/**
	 * Current and preferred buffer sizes are separate ints; nothing here compares them.
	 */
	private int neteq_currentBufferSize;
	
	private int neteq_preferredBufferSize;
	
	private int neteq_currentJitterMs;
	
	private int neteq_currentPeakJitterPkts;
	
	private int neteq_timeStampOfNexPlay;
	
	/**
	 * The five global fields are the only ones toString prints; lost and received also feed the
	 * loss rate.
	 */
	private int globaltotalPacketsSendOut;
	
	private int globaltotalPacketsReceived;
	
	private int globaltotalPacketsLost;

	/**
	 * These two are maxima, not totals, and print as jitter and sendjitter.
	 */
	private int globalMaxReceivedJitter;

	private int globalMaxSendoutJitter;

	public int getStreamTransferMode() {
		return streamTransferMode;
	}

	/**
	 * Setters store the value as given, with no range or sign check, and the same holds for every
	 * setter below.
	 */
	public void setStreamTransferMode(int streamTransferMode) {
		this.streamTransferMode = streamTransferMode;
	}

	public int getStreamTransferUpProtocol() {
		return streamTransferUpProtocol;
	}

	public void setStreamTransferUpProtocol(int streamTransferUpProtocol) {
		this.streamTransferUpProtocol = streamTransferUpProtocol;
	}

	public int getStreamTransferDownProtocol() {
		return streamTransferDownProtocol;
	}

	public void setStreamTransferDownProtocol(int streamTransferDownProtocol) {
		this.streamTransferDownProtocol = streamTransferDownProtocol;
	}

	public int getIs_host() {
		return is_host;
	}

	public void setIs_host(int is_host) {
		this.is_host = is_host;
	}

	public int getIs_in_conference() {
		return is_in_conference;
	}

	public void setIs_in_conference(int is_in_conference) {
		this.is_in_conference = is_in_conference;
	}

	public int getP2p_averageJitterMs() {
		return p2p_averageJitterMs;
	}

	public void setP2p_averageJitterMs(int p2p_averageJitterMs) {
		this.p2p_averageJitterMs = p2p_averageJitterMs;
	}

	public int getP2p_maxJitterMs() {
		return p2p_maxJitterMs;
	}

	public void setP2p_maxJitterMs(int p2p_maxJitterMs) {
		this.p2p_maxJitterMs = p2p_maxJitterMs;
	}

	public int getP2p_packetLossRate() {
		return p2p_packetLossRate;
	}

	public void setP2p_packetLossRate(int p2p_packetLossRate) {
		this.p2p_packetLossRate = p2p_packetLossRate;
	}

	public int getP2p_avergagePacketLossRate() {
		return p2p_avergagePacketLossRate;
	}

	public void setP2p_avergagePacketLossRate(int p2p_avergagePacketLossRate) {
		this.p2p_avergagePacketLossRate = p2p_avergagePacketLossRate;
	}

	public int getP2p_averageRoundTripMs() {
		return p2p_averageRoundTripMs;
	}

	public void setP2p_averageRoundTripMs(int p2p_averageRoundTripMs) {
		this.p2p_averageRoundTripMs = p2p_averageRoundTripMs;
	}

	public int getP2p_averageSequenceNumReceived() {
		return p2p_averageSequenceNumReceived;
	}

	public void setP2p_averageSequenceNumReceived(
			int p2p_averageSequenceNumReceived) {
		this.p2p_averageSequenceNumReceived = p2p_averageSequenceNumReceived;
	}

	public int getCloud_averageJitterMs() {
		return cloud_averageJitterMs;
	}

	public void setCloud_averageJitterMs(int cloud_averageJitterMs) {
		this.cloud_averageJitterMs = cloud_averageJitterMs;
	}

	public int getCloud_maxJitterMs() {
		return cloud_maxJitterMs;
	}

	public void setCloud_maxJitterMs(int cloud_maxJitterMs) {
		this.cloud_maxJitterMs = cloud_maxJitterMs;
	}

	public int getCloud_packetLossRate() {
		return cloud_packetLossRate;
	}

	public void setCloud_packetLossRate(int cloud_packetLossRate) {
		this.cloud_packetLossRate = cloud_packetLossRate;
	}

	public int getCloud_avergagePacketLossRate() {
		return cloud_avergagePacketLossRate;
	}

	public void setCloud_avergagePacketLossRate(int cloud_avergagePacketLossRate) {
		this.cloud_avergagePacketLossRate = cloud_avergagePacketLossRate;
	}

	public int getCloud_averageRoundTripMs() {
		return cloud_averageRoundTripMs;
	}

	public void setCloud_averageRoundTripMs(int cloud_averageRoundTripMs) {
		this.cloud_averageRoundTripMs = cloud_averageRoundTripMs;
	}

	public int getCloud_averageSequenceNumReceived() {
		return cloud_averageSequenceNumReceived;
	}

	public void setCloud_averageSequenceNumReceived(
			int cloud_averageSequenceNumReceived) {
		this.cloud_averageSequenceNumReceived = cloud_averageSequenceNumReceived;
	}

	public int getNeteq_avgWaitingTimeMs() {
		return neteq_avgWaitingTimeMs;
	}

	public void setNeteq_avgWaitingTimeMs(int neteq_avgWaitingTimeMs) {
		this.neteq_avgWaitingTimeMs = neteq_avgWaitingTimeMs;
	}

	public int getNeteq_medianWaitingTimeMs() {
		return neteq_medianWaitingTimeMs;
	}

	public void setNeteq_medianWaitingTimeMs(int neteq_medianWaitingTimeMs) {
		this.neteq_medianWaitingTimeMs = neteq_medianWaitingTimeMs;
	}

	public int getNeteq_minWaitingTimeMs() {
		return neteq_minWaitingTimeMs;
	}

	public void setNeteq_minWaitingTimeMs(int neteq_minWaitingTimeMs) {
		this.neteq_minWaitingTimeMs = neteq_minWaitingTimeMs;
	}

	public int getNeteq_maxWaitingTimeMs() {
		return neteq_maxWaitingTimeMs;
	}

	public void setNeteq_maxWaitingTimeMs(int neteq_maxWaitingTimeMs) {
		this.neteq_maxWaitingTimeMs = neteq_maxWaitingTimeMs;
	}

	public int getNeteq_packetLossRate() {
		return neteq_packetLossRate;
	}

	public void setNeteq_packetLossRate(int neteq_packetLossRate) {
		this.neteq_packetLossRate = neteq_packetLossRate;
	}

	public int getNeteq_discardRate() {
		return neteq_discardRate;
	}

	public void setNeteq_discardRate(int neteq_discardRate) {
		this.neteq_discardRate = neteq_discardRate;
	}

	public int getNeteq_currentExpandRate() {
		return neteq_currentExpandRate;
	}

	public void setNeteq_currentExpandRate(int neteq_currentExpandRate) {
		this.neteq_currentExpandRate = neteq_currentExpandRate;
	}

	public int getNeteq_currentPreemptiveRate() {
		return neteq_currentPreemptiveRate;
	}

	public void setNeteq_currentPreemptiveRate(int neteq_currentPreemptiveRate) {
		this.neteq_currentPreemptiveRate = neteq_currentPreemptiveRate;
	}

	public int getNeteq_currentAccelerateRate() {
		return neteq_currentAccelerateRate;
	}

	public void setNeteq_currentAccelerateRate(int neteq_currentAccelerateRate) {
		this.neteq_currentAccelerateRate = neteq_currentAccelerateRate;
	}

	public int getNeteq_currentBufferSize() {
		return neteq_currentBufferSize;
	}

	public void setNeteq_currentBufferSize(int neteq_currentBufferSize) {
		this.neteq_currentBufferSize = neteq_currentBufferSize;
	}

	public int getNeteq_preferredBufferSize() {
		return neteq_preferredBufferSize;
	}

	public void setNeteq_preferredBufferSize(int neteq_preferredBufferSize) {
		this.neteq_preferredBufferSize = neteq_preferredBufferSize;
	}

	public int getNeteq_currentJitterMs() {
		return neteq_currentJitterMs;
	}

	public void setNeteq_currentJitterMs(int neteq_currentJitterMs) {
		this.neteq_currentJitterMs = neteq_currentJitterMs;
	}

	public int getNeteq_currentPeakJitterPkts() {
		return neteq_currentPeakJitterPkts;
	}

	public void setNeteq_currentPeakJitterPkts(int neteq_currentPeakJitterPkts) {
		this.neteq_currentPeakJitterPkts = neteq_currentPeakJitterPkts;
	}

	public int getNeteq_timeStampOfNexPlay() {
		return neteq_timeStampOfNexPlay;
	}

	public void setNeteq_timeStampOfNexPlay(int neteq_timeStampOfNexPlay) {
		this.neteq_timeStampOfNexPlay = neteq_timeStampOfNexPlay;
	}

	public int getGlobaltotalPacketsSendOut() {
		return globaltotalPacketsSendOut;
	}

	public void setGlobaltotalPacketsSendOut(int globaltotalPacketsSendOut) {
		this.globaltotalPacketsSendOut = globaltotalPacketsSendOut;
	}

	public int getGlobaltotalPacketsReceived() {
		return globaltotalPacketsReceived;
	}

	public void setGlobaltotalPacketsReceived(int globaltotalPacketsReceived) {
		this.globaltotalPacketsReceived = globaltotalPacketsReceived;
	}

	public int getGlobaltotalPacketsLost() {
		return globaltotalPacketsLost;
	}

	public void setGlobaltotalPacketsLost(int globaltotalPacketsLost) {
		this.globaltotalPacketsLost = globaltotalPacketsLost;
	}

	public int getGlobalMaxReceivedJitter() {
		return globalMaxReceivedJitter;
	}

	/**
	 * Stored as globalMaxReceivedJitter and printed after jitter: in toString.
	 */
	public void setGlobalMaxReceivedJitter(int jitter) {
		this.globalMaxReceivedJitter = jitter;
	}

	/**
	 * Builds a fresh string on each call from the current field values, so a summary taken
	 * mid-update can mix old and new numbers.
	 */
	@Override
	public String toString() {
		// Stays 0 when nothing was lost or received, so an empty sample never divides by zero.
		float lossRate = 0;
		// The denominator is lost plus received, not packets sent out; for example 5 lost and 95
		// received give 5/100 = 0.05.
		if(this.globaltotalPacketsLost + this.globaltotalPacketsReceived > 0) {
			// Casting the sum to float before dividing avoids int division, which would give 0 for
			// any rate below 1.
			lossRate = this.globaltotalPacketsLost / (float)(this.globaltotalPacketsLost +this.globaltotalPacketsReceived);
		}
		String lossRateStr;

		// Locale.US keeps a dot as the decimal separator whatever the device locale; %.2f rounds,
		// so 1 lost of 3 gives 0.33, and a whole line reads like
		// out:100,in:95,lost:5,jitter:20,sendjitter:10,lossRate:0.05.
		lossRateStr = String.format(Locale.US, "out:%d,in:%d,lost:%d,jitter:%d,sendjitter:%d,lossRate:%.2f",
				globaltotalPacketsSendOut,globaltotalPacketsReceived,globaltotalPacketsLost,globalMaxReceivedJitter,globalMaxSendoutJitter,lossRate);

		return lossRateStr;
	}

	public int getGlobalMaxSendoutJitter() {
		return globalMaxSendoutJitter;
	}

	/**
	 * Its value prints after sendjitter: in toString; it sits after toString but belongs with the
	 * other global fields.
	 */
	public void setGlobalMaxSendoutJitter(int globalMaxSendoutJitter) {
		this.globalMaxSendoutJitter = globalMaxSendoutJitter;
	}
}
