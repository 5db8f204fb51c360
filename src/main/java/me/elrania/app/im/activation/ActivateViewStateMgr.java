/*
 * Keeps one activation-screen state per phone number in a map. A lookup of a number not yet in the
 * map stores INIT for it and returns INIT. A bulk update applies one state to every number whose
 * access-code count in ActivationManager is positive.
 */
package me.elrania.app.im.activation;

import java.util.HashMap;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Set;

import me.elrania.app.im.manager.ActivationManager;
import me.syvovik.app.im.log.TZLog;

public class ActivateViewStateMgr {
	
	public static enum ActivateViewState {
		INIT,
		RESEND,
		VOICE_ACTIVATION,
		SKIP_ENTERING_CODE,
		AFTER_RESEND,
		REPORT_US
	}
	
	public HashMap<String, ActivateViewState> states = new HashMap<String, ActivateViewState>();
	
	public ActivateViewState getState(String phoneNumber) {
		ActivateViewState state = states.get(phoneNumber);
		
		if (state == null) {
			//newly use this phone number
			states.put(phoneNumber, ActivateViewState.INIT);
			return ActivateViewState.INIT;
		}
		
		return state;
	}
	
	public void setStateOfAllPhoneNumbers(ActivateViewState state) {
		// applies the state to every phone number whose count is positive
		ActivationManager activationManager = ActivationManager.getInstance();
		Map<String, Integer> numbers = activationManager.getAccessCodeCountMap();
		Set<Entry<String, Integer>> numberSet = numbers.entrySet();
		for (Entry<String, Integer> numberEntry : numberSet) {
			
			String phoneNumber = numberEntry.getKey();
			int count = numberEntry.getValue();
			
			// Numbers with a count of zero or less keep the state they already had, or stay absent
			// from the map.
			if (count > 0){
				setStateOfPhoneNumber(phoneNumber, state);
			}
		}
	}
	
	public void setStateOfPhoneNumber(String phoneNumber, ActivateViewState state) {
		TZLog.d("ActivateViewStateMgr", String.format("setStateOfPhoneNumber phoneNumber = %s state = %s", phoneNumber, state));
		states.put(phoneNumber, state);
	}
}
