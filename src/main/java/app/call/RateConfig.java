/*
 * Persists the call and SMS rate versions and the last rate-query time in the DTRateConfig
 * SharedPreferences file. The singleton loads the stored values in its constructor, using 0 for
 * anything missing, so a fresh install counts as expired. Setters change only memory; save or
 * markQueried must run to persist them.
 */
package app.call;

import android.content.Context;
import android.content.SharedPreferences;

import me.elrania.app.im.manager.DTApplication;

/**
 * 记录费率的版本及查询时间
 */
public class RateConfig {

    public static final class Holder {
        public static final RateConfig INSTANCE = new RateConfig();
        public static RateConfig getInstance() {
            return INSTANCE;
        }
    }

    public static RateConfig getInstance(){
        return Holder.getInstance();
    }


    private RateConfig() {
        load();
    }

    public int getCallRateVersion() {
        return callRateVersion;
    }

    public int getSmsRateVersion() {
        return smsRateVersion;
    }

    public void setCallRateVersion(int callRateVersion) {
        this.callRateVersion = callRateVersion;
    }

    public void setSmsRateVersion(int smsRateVersion) {
        this.smsRateVersion = smsRateVersion;
    }

    public int callRateVersion;
    public int smsRateVersion;

    public long queryRateTime;//费率的查询时间

    public void setQueryRateTime(long queryRateTime) {
        this.queryRateTime = queryRateTime;
    }

    // 费率默认过期是 1 day
    public boolean isExpired() {
        // The day is 86,400,000 ms, which fits in an int. Example: a query 25 hours ago is
        // 90,000,000 ms old and counts as expired, and a query time of 0 is always expired.
        return System.currentTimeMillis() - queryRateTime > 24 * 60 * 60 * 1000;
    }

    public void save() {
        SharedPreferences sh = DTApplication.getInstance().getSharedPreferences("DTRateConfig", Context.MODE_PRIVATE);
        SharedPreferences.Editor e = sh.edit();
        e.putInt("callRateVersion", callRateVersion);
        e.putInt("smsRateVersion", smsRateVersion);
        e.putLong("queryRateTime",queryRateTime);

        // apply returns before the write reaches disk, though reads through the same
        // SharedPreferences see the new values at once.
        e.apply();
    }
    
    // 标记查询的时间，只标记时间
    public void markQueried() {
        // Only the time changes; save also rewrites both versions with whatever is in memory.
        this.queryRateTime = System.currentTimeMillis();
        save();

    }

    /**
     * load
     */
    public void load() {

        SharedPreferences sh = DTApplication.getInstance().getSharedPreferences("DTRateConfig", Context.MODE_PRIVATE);
        setCallRateVersion(sh.getInt("callRateVersion", 0));
        setSmsRateVersion(sh.getInt("smsRateVersion", 0));
        setQueryRateTime(sh.getLong("queryRateTime", 0));

    }

}
