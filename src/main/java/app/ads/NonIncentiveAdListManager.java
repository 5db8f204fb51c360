/*
 * Holds the ordered list of non-incentive ad provider entries and the ad refresh interval, both
 * seeded from AdConfig when the singleton is built. If no list can be parsed from config, a
 * default list of four provider types is used. setAdList replaces the contents in place, so
 * holders of the getAdList reference, such as NonincentiveAdShowManager, see the new entries.
 * Interval changes are forwarded to NonincentiveAdShowManager.
 */
package app.ads;

import app.data.setting.ContactSync;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;

import me.elrania.app.im.ad.AdConfig;
import me.syvovik.app.im.datatype.DTOfferWallInfoType;
import me.syvovik.app.im.log.TZLog;

import org.greenrobot.eventbus.EventBus;

public class NonIncentiveAdListManager {
    private ArrayList<DTOfferWallInfoType> adList;
    /**
     * The value 30 is only an initial default; the constructor replaces it with AdConfig's refresh
     * period.
     */
    private int showIntervalSeconds = 30;
    public ArrayList<DTOfferWallInfoType> getAdList() {
        return adList;
    }

    private static class Holder {
        private static NonIncentiveAdListManager instance = new NonIncentiveAdListManager();
    }

    private NonIncentiveAdListManager() {
        new HashMap<>();
        new HashMap<>();

        initAdList();
        showIntervalSeconds = AdConfig.getInstance().nonincentiveAdRefreshPeriod;
    }

    public static NonIncentiveAdListManager getInstance() {
        return NonIncentiveAdListManager.Holder.instance;
    }

    public int getShowIntervalSeconds() {
        return showIntervalSeconds;
    }

    private void initAdList() {
        adList = AdConfig.getInstance().parseOfferWallList(AdConfig.getInstance().nonIncentiveAdList);
        if (adList == null) {
            adList = new ArrayList<>();
            // These are used in this order, so type 22 becomes the first, preferred type for
            // NonincentiveAdShowManager. Each entry gets weight 1.
            int[] types = {22, 27, 26, 28};
            for (int type : types) {
                DTOfferWallInfoType info = new DTOfferWallInfoType();
                info.adType = type;
                info.adWeight = 1;
                adList.add(info);
            }
        }
        TZLog.i("NonIncentiveAdListManager", "initAdList adList: " + Arrays.toString(adList.toArray()));
    }

    public void setAdList(ArrayList<DTOfferWallInfoType> newList)
    {
        // equals compares the lists element by element, so an identical list skips both the clear
        // and the ContactSync event.
        if (this.adList.equals(newList)) {
            return;
        }
        this.adList.clear();
        this.adList.addAll(newList);
        TZLog.i("NonIncentiveAdListManager", "setAdList adList: " + Arrays.toString(adList.toArray()));

        try {
            // Any exception from posting is swallowed, so the list update still stands.
            EventBus.getDefault().post(new ContactSync());
        } catch (Throwable throwable) {
        }
    }

    public void setShowIntervalSeconds(int showTimeSeconds) {
        // An unchanged value returns early and does not notify the show manager.
        if (showIntervalSeconds == showTimeSeconds) {
            return;
        }
        showIntervalSeconds = showTimeSeconds;
        NonincentiveAdShowManager.getInstance().setDelaySeconds(showTimeSeconds);
    }

    /**
     * Group 6 gives types 28 and 26, and group 7 gives types 22 and 27, each as a new list in list
     * order. Group 8 and any other value return the live shared list itself, not a copy.
     */
    public ArrayList<DTOfferWallInfoType> getAdListByType(int type)
    {
        switch (type) {
            case 6: {
                ArrayList<DTOfferWallInfoType> list = new ArrayList<>();
                for (DTOfferWallInfoType item : adList) {
                    if (item.adType == 28 || item.adType == 26) {
                        list.add(item);
                    }
                }
                return list;
            }
            case 7: {
                ArrayList<DTOfferWallInfoType> list = new ArrayList<>();
                for (DTOfferWallInfoType item : adList) {
                    if (item.adType == 22 || item.adType == 27) {
                        list.add(item);
                    }
                }
                return list;
            }
            case 8:
            default:
                return adList;
        }
    }
}
