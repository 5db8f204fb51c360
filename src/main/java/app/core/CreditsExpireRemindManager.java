/*
 * Tracks promotional credit bonuses and reminds the user before the most urgent one expires.
 * updateCreditBonuses skips excluded types and bonuses whose credit ratio is under 10. It stores
 * the remaining bonus that expires earliest and passes it to checkExpireRemind. A reminder is sent
 * as a secretary message when exactly 7 or 1 days remain, at most once per server calendar day.
 */
package app.core;

import app.util.CallRatesUtil;
import app.util.CreditsRemindStore;
import app.util.TimeUtils;

import java.util.ArrayList;
import java.util.HashMap;

import me.elrania.app.im.secretary.UtilSecretary;
import me.syvovik.app.im.datatype.DTCreditBonus;
import me.syvovik.app.im.log.TZLog;

public class CreditsExpireRemindManager {

    public void checkExpireRemind(DTCreditBonus bonus) {
        // A null bonus or a ratio under 10 clears any stored reminder instead of reminding.
        if (bonus == null || toCreditRatio(bonus.remainCredits) < 10) {
            CreditsRemindStore.clearExpiredCreditsRemind();
            return;
        }

        TZLog.i("CreditsExpireRemindManager", " creditType:" + bonus.theType + " creditCount:" + CallRatesUtil.formatUnits(bonus.remainCredits) + "currentTime:" + TimeUtils.formatDate(TimeUtils.getServerTimeMillis()) + " expireTime:" + TimeUtils.formatDate(bonus.expiredTime * 1000L));
        long expireTime = bonus.expiredTime * 1000L;
        // expiredTime is in seconds and is scaled to milliseconds before the day gap is counted
        // from the server clock.
        int gapDay  = TimeUtils.daysBetween(TimeUtils.getServerTimeMillis(), expireTime);

        // The stored remind time, written by showExpireRemind, limits reminders to one per
        // calendar day.
        boolean hasRemindToday = TimeUtils.isSameCalendarDay(CreditsRemindStore.getRemindTime(), TimeUtils.getServerTimeMillis());
        TZLog.i("CreditsExpireRemindManager", "currentTime:" + TimeUtils.formatDate(TimeUtils.getServerTimeMillis()) + " expireTime:" + TimeUtils.formatDate(expireTime) + " gapDay:" + gapDay + " hasRemindedToday:" + hasRemindToday);
        if (!hasRemindToday) {
            if (gapDay == 7 || gapDay == 1) {
                showExpireRemind(bonus);
            }
        }
    }

    /**
     * Divides credits by the AppInfo brightness value and rounds to two decimals. For example,
     * 1234 credits with brightness 100 gives round(1234)/100 = 12.34. A brightness of zero or less
     * returns 0, which is under the threshold of 10.
     */
    public float toCreditRatio(float remainCredits) {
        float brightness = AppInfo.getInstance().getBrightness();
        if (brightness > 0) {
            return (float)Math.round(remainCredits * 100 / brightness)/100;
        }

        return 0;
    }
   /**
    * creditBonusMap keeps the last bonus seen per type and is never cleared here, so types missing
    * from a later list stay in it.
    */
   public void updateCreditBonuses(ArrayList<DTCreditBonus> bonusList) {
        if (bonusList == null || bonusList.isEmpty()) {
            return;
        }

        // An expiredTime of -1 marks that no qualifying bonus has been found yet.
        nearestExpiringBonus = new DTCreditBonus();
        nearestExpiringBonus.expiredTime = -1;

        for (DTCreditBonus bonus : bonusList) {
            // these bonus types are never reminded about
            if (bonus.theType == 5 || bonus.theType == 10 || bonus.theType == 122) {
                continue;
            }

            creditBonusMap.put(bonus.theType, bonus);
            String date = TimeUtils.formatDateOnly(bonus.expiredTime * 1000L);
            TZLog.d("CreditsExpireRemindManager", " creditType:" + bonus.theType + " orignaCredits:" + bonus.originalCredits + " remainCredits:" + bonus.remainCredits + " expiredTime:" + bonus.expiredTime + "date:" + date);
            if (toCreditRatio(bonus.remainCredits) >= 10) {
                // 找到最早过期的赠送额度
                if (nearestExpiringBonus.expiredTime == -1) {
                    // The first qualifying bonus replaces the sentinel, and later ones replace the
                    // current pick only if they expire earlier. For example, expiries 500, 300 and
                    // 400 leave 300.
                    nearestExpiringBonus = bonus;
                }
                if (bonus.expiredTime < nearestExpiringBonus.expiredTime) {
                    nearestExpiringBonus = bonus;
                }
            }
        }

        if (nearestExpiringBonus == null || nearestExpiringBonus.expiredTime == -1) {
            // 没有符合提醒条件的额度
            CreditsRemindStore.clearExpiredCreditsRemind();
            return;
        }

        CreditsRemindStore.saveExpiredCreditsBonus(nearestExpiringBonus);
        // 检查是否是候选提醒额度
        checkExpireRemind(nearestExpiringBonus);
    }

    public void showExpireRemind(DTCreditBonus bonus) {
        if (bonus == null) {
            return;
        }

        TZLog.i("CreditsExpireRemindManager", "showCreditExpireRemind creditType:" + bonus.theType + " creditCount:" + bonus.remainCredits + " expireTime:" + bonus.expiredTime);
        UtilSecretary.sendSecretaryForExpiredCredits(bonus);
        // Saving the time after sending is what suppresses further reminders on the same day.
        CreditsRemindStore.saveRemindTime(TimeUtils.getServerTimeMillis());
    }


    public DTCreditBonus nearestExpiringBonus = null;

    public HashMap<Integer, DTCreditBonus> creditBonusMap = new HashMap<>();


    public CreditsExpireRemindManager() {

    }

    public static final class InstanceHolder {
        public static CreditsExpireRemindManager instance = new CreditsExpireRemindManager();
    }

    public static CreditsExpireRemindManager getInstance() {
        return InstanceHolder.instance;
    }
}
