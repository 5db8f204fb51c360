/*
 * Keeps one shared in-memory map from string keys to DTMessage objects, reached through
 * getInstance. Callers build voicemail keys with getMapKeyForDeductedCreditsEnableVoicemail, then
 * put, look up and remove messages under them.
 */
package me.elrania.app.im.secretary;

import java.util.HashMap;
import java.util.Map;

import me.syvovik.app.im.datatype.message.DTMessage;
import me.syvovik.app.im.log.TZLog;

public class SecretaryDataMgr {

    public static volatile SecretaryDataMgr instance = null;
    /**
     * Double-checked locking: the volatile field lets later calls skip the lock. The second null
     * check stops two threads that both saw null from each creating an instance.
     */
    public static SecretaryDataMgr getInstance() {
        if (instance == null) {
            synchronized (SecretaryDataMgr.class) {
                if (instance == null) {
                	instance = new SecretaryDataMgr();
                }
            }
        }
        return instance;
    }

	public SecretaryDataMgr() {
		super();
	}
	
	public String tag = "SecretaryDataMgr";

	//UnsentDeductedCredits message cache secretary used
	public Map<String, DTMessage> UnsentDeductedCreditsSecretaryMap = new HashMap<String, DTMessage>();
	
	public String getMapKeyForDeductedCreditsEnableVoicemail(String name){
		// For example, "abc" gives "Voicemailabc", and a null name gives "Voicemailnull".
		return String.format("Voicemail%s", name);
	}
	
	public DTMessage getUnsentMsgFormDeductedCreditsSecretaryMap(String key) {
		// The map field is public and not final, so it can become null; then lookups return null,
		// and put and remove do nothing.
		if (UnsentDeductedCreditsSecretaryMap == null) {
			return null;
		}
		return UnsentDeductedCreditsSecretaryMap.get(key);
	}
	
	public void putMsgToDeductedCreditsSecretaryMap(String key, DTMessage msg) {
		// Logs the key before the null check, so a put is logged even when nothing is stored.
		TZLog.d(tag, "put..key=" + key);
		if (UnsentDeductedCreditsSecretaryMap == null) {
			return;
		}
		UnsentDeductedCreditsSecretaryMap.put(key, msg);
	}
	
	public void removeMsgFromDeductedCreditsSecretaryMap(String key) {
		TZLog.d(tag, "remove..key=" + key);
		if (UnsentDeductedCreditsSecretaryMap == null) {
			return;
		}
		UnsentDeductedCreditsSecretaryMap.remove(key);
	}
	
}
