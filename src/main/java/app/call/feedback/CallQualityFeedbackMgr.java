/*
 * Decides whether to show a call-quality feedback dialog after a free call or a PSTN call, and
 * keeps the counters and timestamps that limit how often such dialogs appear. A check first
 * applies the remote configuration and the current network (isFreecallFeedbackEnabled or
 * isPstnFeedbackEnabled), then a percentage roll, then a per-day cap that is reset when the last
 * recorded feedback falls on another day. The record methods update a timestamp and a daily count
 * and persist them at once through CallQualityFeedbackStore, which reads the fields back through
 * the getters of the same singleton. Quality samples are summed in memory and averaged by
 * getCallQualityLevel.
 */
package app.call.feedback;

import app.call.PstnCall;
import app.deviceconfig.DeviceConfigManager;
import app.util.DateUtils;

import java.util.Date;
import java.util.Random;

import me.elrania.app.im.manager.DTApplication;
import me.syvovik.app.im.log.TZLog;
import me.syvovik.im.core.connect.NetworkMonitor;

public class CallQualityFeedbackMgr {

    /**
     * Shared singleton; CallQualityFeedbackStore loads into and saves from this same instance, so
     * both classes see one set of fields.
     */
    public static CallQualityFeedbackMgr instance;

    // common
    public int phoneCallCount;
    public int feedbackDisabled;

    // the most recent dialog shown time
    public long lastShowTime;

    //0:good; 1: normal; 2:bad
    public int sampleCount;
    /**
     * Running sums added by recordQualitySample and divided by sampleCount in getCallQualityLevel;
     * they live only in memory and are not saved by CallQualityFeedbackStore.
     */
    public int roundTripSum;
    public int jitterSum;
    public int packetLossSum;

    // free call
    public long lastFreecallFeedbackTime;

    // free call
    public int freecallHasFeedbackCountToday;

    // pstn call
    public long lastPstncallFeedbackTime;

    // pstn call
    public int pstnCalllHasFeedbackCountToday;

    /**
     * Updated together by recordWeakWifiShown, which stamps the current time, adds one and then
     * saves.
     */
    public long lastWeakWifiBeforCallShowTime;
    public int weakWifiBeforCallShowedCountToday;

    // bad quality pretest dialog
    public long last_bad_pretest_dialog_show_time; // show time pretest
    public int bad_pretest_dialog_showcount_today; // show count for pretest


    // singleton
    public static CallQualityFeedbackMgr getInstance() {
        // The second null check inside the lock keeps two threads that both saw null from creating
        // separate instances.
        if (instance == null) {
            synchronized (CallQualityFeedbackMgr.class) {
                if (instance == null) {
                    instance = new CallQualityFeedbackMgr();
                }
            }
        }
        return instance;
    }

    public void setLastBadPretestDialogShowTime(long last_bad_pretest_dialog_show_time) {
        this.last_bad_pretest_dialog_show_time = last_bad_pretest_dialog_show_time;
    }

    public void setLastFreecallFeedbackTime(long lastFreecallFeedbackTime) {
        this.lastFreecallFeedbackTime = lastFreecallFeedbackTime;
    }

    public void setLastPstncallFeedbackTime(long lastPstncallFeedbackTime) {
        this.lastPstncallFeedbackTime = lastPstncallFeedbackTime;
    }

    public void setLastWeakWifiShowTime(long lastWeakWifiShowTime) {
        this.lastWeakWifiBeforCallShowTime = lastWeakWifiShowTime;
    }

    public void setPstnFeedbackCountToday(int pstnCalllHasFeedbackCountToday) {
        this.pstnCalllHasFeedbackCountToday = pstnCalllHasFeedbackCountToday;
    }

    public void setWeakWifiShowCountToday(int weakWifiBeforCallShowedCountToday) {
        this.weakWifiBeforCallShowedCountToday = weakWifiBeforCallShowedCountToday;
    }

    public void setFeedbackDisabled(int feedbackDisabled) {
        this.feedbackDisabled = feedbackDisabled;
    }

    public void setLastShowTime(long lastShowTime) {
        this.lastShowTime = lastShowTime;
    }

    public void setPhoneCallCount(int phoneCallCount) {
        this.phoneCallCount = phoneCallCount;
    }

    /**
     * Returns true only when all three gates pass in order: the configuration and network check, a
     * roll against getFreecallQualityProbrate() as a percentage, and the daily cap. It does not
     * count the dialog; the caller must call recordFreecallFeedback once the dialog is shown, or
     * the cap never fills. Example: probrate 50, max 3, two feedbacks recorded today: the roll
     * passes about half the time and 2 < 3 gives true; after a third record it gives false until
     * the day changes.
     */
    public boolean shouldFeedbackFreecall(String countryCallCode) {
        boolean result = false;
        if (isFreecallFeedbackEnabled(countryCallCode)) {
            int probrate = DeviceConfigManager.getInstance().getFreecallQualityProbrate();
            if (rollChance(probrate)) {
                // A stored time of 0, as loaded when nothing was saved, is a date in 1970, so the
                // first check takes the new-day branch.
                Date lastFreecallFeedbackTimeDate = new Date(this.lastFreecallFeedbackTime);
                Date currentTime = new Date();
                if (!DateUtils.isSameDay(lastFreecallFeedbackTimeDate, currentTime)) {
                    TZLog.i("CallQualityFeedbackMgr", "shouldFeedbackFreeCallQuality, not in same day");
                    // On a new day the counter is reset and persisted, and the result is true
                    // only when getFreecallMaxPerDay() allows at least one dialog that day.
                    setFreecallFeedbackCountToday(0);
                    saveState();
                    result = DeviceConfigManager.getInstance().getFreecallMaxPerDay() > 0;
                } else {
                    int maxEnableCount = DeviceConfigManager.getInstance().getFreecallMaxPerDay();
                    TZLog.i("CallQualityFeedbackMgr", "shouldFeedbackFreeCallQuality, in same day, maxEnableCount:" + maxEnableCount + "; freecallHasFeedbackCountToDay:" + freecallHasFeedbackCountToday);
                    // A maximum of 0 or less blocks every free-call dialog on the same day as
                    // well.
                    if (freecallHasFeedbackCountToday < maxEnableCount) {
                        result = true;
                    }
                }
            }
        }
        return result;
    }

    /**
     * Same three gates as shouldFeedbackFreecall, using the PSTN probability, the PSTN daily
     * counter and getPstncallMaxPerDay(); pstnCall and its call result must be non-null, since
     * isPstnFeedbackEnabled reads both.
     */
    public boolean shouldFeedbackPstnCall(PstnCall pstnCall) {

        boolean result = false;
        if (isPstnFeedbackEnabled(pstnCall)) {
            int probrate = DeviceConfigManager.getInstance().getPstncallQualityProbrate();
            if (rollChance(probrate)) {
                Date lastPstncallFeedbackTimeDate = new Date(this.lastPstncallFeedbackTime);
                Date currentTime = new Date();
                // On a new day the PSTN counter is reset and saved, and the result then depends
                // only on the configured maximum being positive.
                if (!DateUtils.isSameDay(lastPstncallFeedbackTimeDate, currentTime)) {
                    setPstnFeedbackCountToday(0);
                    saveState();
                    result = DeviceConfigManager.getInstance().getPstncallMaxPerDay() > 0;
                } else {
                    int maxEnableCount = DeviceConfigManager.getInstance().getPstncallMaxPerDay();
                    if (pstnCalllHasFeedbackCountToday < maxEnableCount) {
                        result = true;
                    }
                }
            }
        }

        return result;
    }

    /**
     * Counts each phone call and saves at once, so the total survives a restart.
     */
    public void recordPhoneCall() {
        phoneCallCount++;
        saveState();
    }

    /**
     * Adds one sample to the running sums without saving; evaluateQualityLevel in
     * CallQualityStatisticMgr calls this for each non-group rating.
     */
    public void recordQualitySample(int jitter, int rtt, int loss) {
        sampleCount++;
        jitterSum += jitter;
        roundTripSum += rtt;
        packetLossSum += loss;
    }

    /**
     * Only this method clears the sums, so unless it runs between calls the averages in
     * getCallQualityLevel include samples from earlier calls.
     */
    public void resetQualitySamples() {
        sampleCount = 0;
        packetLossSum = 0;
        jitterSum = 0;
        roundTripSum = 0;

    }

    /**
     * return 0 or 1 or 2,
     * 0: good
     * 1: normal
     * 2: bad
     */
    public int getCallQualityLevel() {
        // With no samples the level is 1 (normal), which also avoids dividing by zero.
        if (sampleCount <= 0) {
            return 1;
        }

        // Integer averages truncate: jitter sum 650 over 2 samples gives 325. With loss 40 and
        // round trip 200, 325 fails the first test (above 300), passes the second, and with jitter
        // at most 500 and loss at most 102 the level is 1; jitter 600 would give 2.
        int avgPacketsLoss = packetLossSum / sampleCount;
        int avgJitter = jitterSum / sampleCount;
        int avgRoundTripMs = roundTripSum / sampleCount;

        if (avgJitter <= 300 && avgPacketsLoss <= 51 && avgRoundTripMs <= 300) {
            return 0;
        } else if (avgJitter < 1000 && avgPacketsLoss < 204 && avgRoundTripMs < 1000) {
            if (avgJitter <= 500 && avgPacketsLoss <= 102) {
                return 1;
            } else if (avgPacketsLoss <= 102 && avgJitter <= 500) {
                return 1;
            }
        }
        return 2;
    }

    /**
     * Draws 1..100 uniformly and succeeds when the draw is at most chance, so chance acts as a
     * percentage: 0 or less never succeeds, 100 or more always does, and 30 succeeds for 30 of the
     * 100 values.
     */
    public final boolean rollChance(int chance) {
        boolean result = false;

        Random random = new Random();
        int value = random.nextInt(100);
        value += 1;
        if (value <= chance) {
            result = true;
        }
        return result;
    }

    /**
     * When isMobileDataEnabled() is true only the 2G flag and the country match count and the
     * Wi-Fi branch is never reached; otherwise Wi-Fi with a signal level of 1 or less also needs
     * the weak-Wifi flag, and any other state needs just the country match. Example: Wi-Fi at
     * level 1 with the weak-Wifi flag off gives false even when the country matches.
     */
    public final boolean isFreecallFeedbackEnabled(String countryCallCode) {
        boolean result = false;
        if (DeviceConfigManager.getInstance().isFreecallQualityEnable()) {

            boolean countryMatched = DeviceConfigManager.getInstance().isQualityDialogForToCountryEnable("freecall", countryCallCode);
            boolean freecall2gEnable = DeviceConfigManager.getInstance().isFreecallQuality2GEnable();
            boolean isMobileDataOn = NetworkMonitor.Companion.getInstance().isMobileDataEnabled();
            if (isMobileDataOn) {
                if (freecall2gEnable && countryMatched) {
                    result = true;
                }
            } else {
                boolean freecallWeakWifiEnable = DeviceConfigManager.getInstance().isFreecallWeakWifiEnable();
                boolean isWifiOn = NetworkMonitor.Companion.getInstance().isReachableViaWifi();
                int signalLevel = NetworkMonitor.Companion.getInstance().getSignalLevel();

                if (isWifiOn && signalLevel <= 1) {
                    if (freecallWeakWifiEnable) {
                        if (countryMatched) {
                            result = true;
                        }
                    }
                } else {
                    if (countryMatched) {
                        result = true;
                    }
                }
            }
        }

        return result;
    }

    public int getBadPretestDialogShowCountToday() {
        return bad_pretest_dialog_showcount_today;
    }

    public int getFreecallFeedbackCountToday() {
        return freecallHasFeedbackCountToday;
    }

    public long getLastBadPretestDialogShowTime() {
        return last_bad_pretest_dialog_show_time;
    }

    public long getLastFreecallFeedbackTime() {
        return lastFreecallFeedbackTime;
    }

    public long getLastPstncallFeedbackTime() {
        return lastPstncallFeedbackTime;
    }

    public long getLastWeakWifiShowTime() {
        return lastWeakWifiBeforCallShowTime;
    }

    public int getPstnFeedbackCountToday() {
        return pstnCalllHasFeedbackCountToday;
    }

    public int getWeakWifiShowCountToday() {
        return weakWifiBeforCallShowedCountToday;
    }

    public int getFeedbackDisabled() {
        return feedbackDisabled;
    }

    public long getLastShowTime() {
        return lastShowTime;
    }

    public int getPhoneCallCount() {
        return phoneCallCount;
    }

    /**
     * Stamps the time and adds one in the same step, then saves at once, so the stored pair
     * reflects the latest pretest dialog.
     */
    public void recordBadPretestDialogShown() {
        this.setLastBadPretestDialogShowTime(System.currentTimeMillis());
        bad_pretest_dialog_showcount_today += 1;
        saveState();
    }

    /**
     * Must follow each shown free-call dialog: the timestamp sets the day that
     * shouldFeedbackFreecall compares with today, and the count is what the daily cap is checked
     * against.
     */
    public void recordFreecallFeedback() {
        this.setLastFreecallFeedbackTime(System.currentTimeMillis());
        freecallHasFeedbackCountToday += 1;
        saveState();

    }

    /**
     * PSTN counterpart of recordFreecallFeedback; its timestamp and count are read by
     * shouldFeedbackPstnCall.
     */
    public void recordPstnFeedback() {
        this.setLastPstncallFeedbackTime(System.currentTimeMillis());
        pstnCalllHasFeedbackCountToday += 1;
        saveState();

    }

    public void recordWeakWifiShown() {
        this.setLastWeakWifiShowTime(System.currentTimeMillis());
        weakWifiBeforCallShowedCountToday += 1;
        saveState();

    }

    /**
     * Follows the same network branches as isFreecallFeedbackEnabled, but each enabling branch
     * also needs the provider of the call result to be enabled; the provider ID is passed to the
     * configuration as a decimal string.
     */
    public final boolean isPstnFeedbackEnabled(PstnCall pstnCall) {
        boolean result = false;
        if (DeviceConfigManager.getInstance().isPstncallQualityEnable()) {

            boolean countryMatched = DeviceConfigManager.getInstance().isQualityDialogForToCountryEnable("pstn", pstnCall.getCountryCode());
            int providerID = pstnCall.getCallResult().getProviderId();
            boolean providerEnable = DeviceConfigManager.getInstance().isPstncallQualityDialogForProviderEnable(String.valueOf(providerID));
            boolean pstncall2gEnable = DeviceConfigManager.getInstance().isPstncallQuality2GEnable();

            boolean isMobileDataOn = NetworkMonitor.Companion.getInstance().isMobileDataEnabled();
            if (isMobileDataOn) {
                if (pstncall2gEnable && countryMatched && providerEnable) {
                    result = true;
                }
            } else {
                boolean pstncallWeakWifiEnable = DeviceConfigManager.getInstance().isPstncallQualityWeakWifiEnable();

                boolean isWifiOn = NetworkMonitor.Companion.getInstance().isReachableViaWifi();
                int signalLevel = NetworkMonitor.Companion.getInstance().getSignalLevel();

                if (isWifiOn && signalLevel <= 1) {
                    if (pstncallWeakWifiEnable) {
                        if (countryMatched && providerEnable) {
                            result = true;
                        }
                    }
                } else {
                    if (countryMatched && providerEnable) {
                        result = true;
                    }
                }
            }
        }

        return result;
    }

    /**
     * Writes every persisted field, not only the one that changed, using the application base
     * context.
     */
    public void saveState() {
        CallQualityFeedbackStore.saveState(DTApplication.getInstance().getBaseContext());
    }

    public void setBadPretestDialogShowCountToday(int bad_pretest_dialog_showcount_today) {
        this.bad_pretest_dialog_showcount_today = bad_pretest_dialog_showcount_today;
    }

    public void setFreecallFeedbackCountToday(int freecallHasFeedbackCountToday) {
        this.freecallHasFeedbackCountToday = freecallHasFeedbackCountToday;
    }
}
