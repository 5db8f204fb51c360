/*
 * Shared state for loading and playing a set of ad instances. adQueue holds the full list, and the
 * load, play and preload queues are working copies that reset refills from it. adInstanceMap and
 * enabledFlags are keyed by provider type plus placement id, and reset turns every flag off. reset
 * also clears the two success counters according to its argument, while clearQueues only empties
 * the working queues.
 */
package ads.manager.data;

import androidx.collection.ArrayMap;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

import ads.config.AdInstanceConfigKeyData;
import ad.instance.service.AdInstanceService;

public class AdInstanceLoadAndPlayManagerData {
	
	public BlockingQueue<AdInstanceService> loadAdQueue = new LinkedBlockingQueue<AdInstanceService>();
	public BlockingQueue<AdInstanceService> playAdQueue = new LinkedBlockingQueue<AdInstanceService>();
	public BlockingQueue<AdInstanceService> preloadAdQueue  = new LinkedBlockingQueue<AdInstanceService>();
	public BlockingQueue<AdInstanceService> adQueue  = new LinkedBlockingQueue<AdInstanceService>();
    public Map<AdInstanceConfigKeyData, AdInstanceService> adInstanceMap = new LinkedHashMap<AdInstanceConfigKeyData, AdInstanceService>();
	
	public int loadSucceedTimes;
	public int playSucceedTimes;

	/**
	 * ArrayMap, which reset walks by index with valueAt; each value must be a non-null Toggle or
	 * that walk throws.
	 */
	public ArrayMap<AdInstanceConfigKeyData, Toggle> enabledFlags  = new ArrayMap<AdInstanceConfigKeyData, Toggle>();

	/**
	 * Empties the three working queues but leaves adQueue, adInstanceMap, the counters and the
	 * flags untouched.
	 */
	public void clearQueues() {
		loadAdQueue.clear();
		playAdQueue.clear();
		preloadAdQueue.clear();
	}

	public BlockingQueue<AdInstanceService> getAdQueue() {
		return adQueue;
	}

	public Map<AdInstanceConfigKeyData, AdInstanceService> getAdInstanceMap() {
		return adInstanceMap;
	}

	public BlockingQueue<AdInstanceService> getPreloadAdQueue() {
		return preloadAdQueue;
	}

	public BlockingQueue<AdInstanceService> getLoadAdQueue() {
		return loadAdQueue;
	}

	public ArrayMap<AdInstanceConfigKeyData, Toggle> getEnabledFlags() {
		return enabledFlags;
	}
	
	public BlockingQueue<AdInstanceService> getPlayAdQueue() {
		return playAdQueue;
	}
	
	public int getLoadSucceedTimes() {
		return loadSucceedTimes;
	}
	
	public int getPlaySucceedTimes() {
		return playSucceedTimes;
	}
	
	public void reset(int resetType) {
		// 0 resets the load count, 1 the play count, anything else both
		if(resetType == 0) {
			setLoadSucceedTimes(0);
		} else if (resetType == 1) {
			setPlaySucceedTimes(0);
		} else {
			setLoadSucceedTimes(0);
			setPlaySucceedTimes(0);
		}
		
		ArrayMap<AdInstanceConfigKeyData, Toggle> enabledFlags = getEnabledFlags();
		int size = enabledFlags.size();
		
		// Clearing first keeps the refill from appending duplicates: with adQueue [A, B] and
		// loadAdQueue [B], the result is [A, B], not [B, A, B].
		loadAdQueue.clear();
		playAdQueue.clear();
		preloadAdQueue.clear();
		
		// Each working queue gets adQueue's elements in adQueue's order, so afterwards all three
		// hold the same instances as adQueue.
		loadAdQueue.addAll(adQueue);
		playAdQueue.addAll(adQueue);
		preloadAdQueue.addAll(adQueue);
		
		// Turns every flag off but keeps its entry, so each key stays present with enabled set to
		// false.
		for(int i = 0; i < size; i++) {
			Toggle toggle = enabledFlags.valueAt(i);
			toggle.setEnabled(false);
		}
	}
	
	public void setLoadSucceedTimes(int loadSucceedTimes) {
		this.loadSucceedTimes = loadSucceedTimes;
	}
	
	public void setPlaySucceedTimes(int playSucceedTimes) {
		this.playSucceedTimes = playSucceedTimes;
	}

	/**
	 * Prints only the two counters, not the contents of the queues or maps.
	 */
	@Override
	public String toString() {
		return "AdInstanceLoadAndPlayManagerData{" +
				"loadSucceedTimes=" + loadSucceedTimes +
				", playSucceedTimes=" + playSucceedTimes +
				'}';
	}
}
