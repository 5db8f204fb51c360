/*
 * Keeps the offer wall tip configuration and decides which tip, if any, to show. loadOfferTips
 * requests the configuration through TpClient. handleTipConfigResponse replaces the stored tips
 * when the signature changes and reports to the registered TipConfigCallback. showTipByType
 * filters stored tips by type and by canShowTip, then either opens an OfferTipDialog directly or,
 * for type 1, hands the tip and its offer to the registered TipListener. One shared instance is
 * reached through getInstance, and its public fields have no synchronization.
 */
package app.lorvilor;

import android.app.Activity;
import android.os.Handler;

import app.resources.AppResources;
import app.core.AppInfo;
import app.dialog2.OfferTipDialog;
import app.util.DebugLogger;
import app.util.TimeUtils;

import java.util.ArrayList;

import me.elrania.app.im.lorvilor.DTLorviLorObject;
import me.elrania.app.im.tp.TpClient;
import me.syvovik.app.im.datatype.DTGetOWTipConfigResponse;
import me.syvovik.app.im.datatype.OfferTip;
import me.syvovik.app.im.log.TZLog;

import org.json.JSONException;
import org.json.JSONObject;

public class OfferTipManager {
    /**
     * Read only to avoid stacking dialogs. showTipByType never sets it, so it must be kept current
     * through setCurrentDialog.
     */
    public OfferTipDialog currentDialog = null;
    public int currentTipType;
    public TipConfigCallback tipCallback = null;
    /**
     * Holds at most one listener, because addListener clears the list before adding.
     */
    public ArrayList<TipListener> listeners = new ArrayList<TipListener>();
    public ArrayList<OfferTip> offerTips = new ArrayList<OfferTip>();

    public static OfferTipManager getInstance() {
        return SingletonHolder.INSTANCE;
    }

    /**
     * Replaces any earlier listener rather than adding a second one.
     */
    public void addListener(TipListener tipListener) {
        listeners.clear();
        listeners.add(tipListener);
    }

    public void removeListener(TipListener tipListener) {
        listeners.remove(tipListener);
    }

    public interface TipListener {
        void onTipReady(OfferTip offerTip, DTLorviLorObject offer);
    }

    public void loadOfferTips() {
        loadOfferTips(null);
    }

    /**
     * The callback set here is the one that handleTipConfigResponse reports to. Passing null keeps
     * whatever callback was set before.
     */
    public void loadOfferTips(TipConfigCallback callback) {
        if (callback != null) {
            setCallback(callback);
        }

        TpClient.getInstance().getOfferWallTipConfig();
    }

    /**
     * Decides from a stored JSON object that maps tip ids to a recorded time. A null or empty
     * stored string allows the tip, and so does a tip id missing from it, because getLong throws
     * and the time stays 0. Otherwise lifeTime 3 blocks the tip, 2 allows it only on a later
     * calendar day, 1 always allows it, and any other value blocks it.
     */
    public final boolean canShowTip(OfferTip offerTip) {
        if (offerTip == null) {
            return false;
        }
        String sinkJson = AppInfo.getInstance().getAppVersion();
        if (sinkJson == null || "".equals(sinkJson)) {
            return true;
        }

        long sinkTime = 0;
        try {
            JSONObject jo = new JSONObject(sinkJson);
            sinkTime = jo.getLong(offerTip.tipId);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        if (sinkTime == 0) {
            return true;
        }
        if (offerTip.lifeTime == 3) {
            return false;
        } else if (offerTip.lifeTime == 2) {
            long now = System.currentTimeMillis();
            // Example: a time recorded this morning blocks the tip for the rest of today and
            // allows it again from tomorrow.
            return !TimeUtils.isSameCalendarDay(sinkTime, now);
        } else if (offerTip.lifeTime == 1) {
            return true;
        } else {
            return false;
        }
    }

    public int getCurrentTipType() {
        return currentTipType;
    }

    /**
     * new Handler() binds to the calling thread's Looper, so the first getInstance call must come
     * from a thread that has one, or construction throws.
     */
    public OfferTipManager() {
        Handler handler = new Handler();
        listeners.clear();
    }

    /**
     * Error code 0 with an md5Key equal to the stored signature means nothing changed: the tips
     * are kept and the callback gets count 0. A new key is stored before the tips are replaced,
     * and the callback gets the new list size. A non-zero error code is passed on with count 0.
     */
    public void handleTipConfigResponse(DTGetOWTipConfigResponse response) {
        TZLog.d("OfferTipManager", "handleOfferWallTipConfig");
        if (response.getErrCode() == 0) {
            if (response.md5Key != null
                && response.md5Key.equals(AppInfo.getInstance().getSignature())) {
                if (tipCallback != null) {
                    tipCallback.onConfigResult(0, 0);
                }
                return;
            }
            AppInfo.getInstance().setSignature(response.md5Key);
            ArrayList<OfferTip> list = response.offerTipList;
            updateTipList(list);
            if (tipCallback != null) {
                tipCallback.onConfigResult(0, list.size());
            }
        } else {
            TZLog.d("OfferTipManager", "handleOfferWallTipConfig, response errorCode:" + response.getErrCode());
            if (tipCallback != null) {
                tipCallback.onConfigResult(response.getErrCode(), 0);
            }
        }
    }

    /**
     * A null or empty list keeps the current tips instead of clearing them.
     */
    public final void updateTipList(ArrayList<OfferTip> list) {
        if (list != null && list.size() > 0) {
            offerTips.clear();
            offerTips.addAll(list);
        }
    }

    public void setCurrentTipType(int type) {
        currentTipType = type;
    }

    public void setCurrentDialog(OfferTipDialog dialog) {
        currentDialog = dialog;
    }

    public final ArrayList<OfferTip> filterTipsByType(int tipType) {
        ArrayList<OfferTip> list = new ArrayList<OfferTip>();
        for (OfferTip offerTip : offerTips) {
            if (offerTip.tipType == tipType) {
                list.add(offerTip);
            }
        }
        return list;
    }

    public OfferTipDialog getCurrentDialog() {
        return currentDialog;
    }

    public void setCallback(TipConfigCallback tipCallback) {
        this.tipCallback = tipCallback;
    }

    public void clearCallback() {
        this.tipCallback = null;
    }

    public interface TipConfigCallback{
        public void onConfigResult(int errorCode, int count);
    }

    /**
     * Returns false when the activity is null or finishing, a tip dialog is already showing, or no
     * tip of this type passes canShowTip. Type 2 shows the first showable tip with no offer, and
     * types 3 and 4 show the tip that matches the given offer. Type 1 notifies the listener but
     * still returns false, as does any other type.
     */
    public boolean showTipByType(final Activity activity, int type, DTLorviLorObject offer) {
        DebugLogger.logObject("showOfferTipByType activity should not be null", activity);
        if (activity == null || activity.isFinishing()) {
            return false;
        }
        TZLog.d("OfferTipManager", "showOfferTipByType, tipType:" + type);
        if (currentDialog != null && currentDialog.isShowing()) {
            return false;
        }
        ArrayList<OfferTip> tempList = filterTipsByType(type);
        TZLog.d("OfferTipManager", "showOfferTipByType, allOfferTipList size:" + tempList.size());
        if (tempList.size() == 0) {
            return false;
        }
        ArrayList<OfferTip> canShowOfferTips = new ArrayList<OfferTip>();
        for (OfferTip offerTip : tempList) {
            if (canShowTip(offerTip)) {
                canShowOfferTips.add(offerTip);
            }
        }
        TZLog.d("OfferTipManager", "showOfferTipByType, canShowOfferTipList size:" + canShowOfferTips.size());
        if (canShowOfferTips.size() == 0) {
            return false;
        }

        if (type == 2) {
            OfferTipDialog offerTipDialog = new OfferTipDialog(activity, AppResources.StyleRes.dialog, canShowOfferTips.get(0), null);
            return offerTipDialog.showTip();
        } else if (type == 1) {
            showTipAfterLorviLor(activity, canShowOfferTips);
        } else if (type == 3 || type == 4) {
            return showTipForLorviLorItem(activity, canShowOfferTips, offer);
        }
        return false;
    }

    /**
     * A tip matches when its adType equals the offer's provider type and either formatted title
     * contains the other. For example, titles formatting to "puzzle" and "puzzle quest" match. The
     * first match in list order wins.
     */
    public final boolean showTipForLorviLorItem(final Activity activity, final ArrayList<OfferTip> canShowList,
        final DTLorviLorObject offer) {
        TZLog.d("OfferTipManager", "showOfferTipOneLorviLorBefor");
        if (offer == null) {
            return false;
        }
        if (offer.getName() == null) {
            return false;
        }
        String offerWallItemName = OfferHelper.formatOfferTitle(offer.getName());
        TZLog.d("OfferTipManager", "showOfferTipOneLorviLorBefor, offerWallItemName:" + offerWallItemName);

        OfferTip beforeOneTip = null;
        for (OfferTip tip : canShowList) {
            String tipName = OfferHelper.formatOfferTitle(tip.offerName);
            if (offer.getAdProviderType() == tip.adType && (org.apache.commons.lang.StringUtils.contains(offerWallItemName, tipName)
                || org.apache.commons.lang.StringUtils.contains(tipName, offerWallItemName))) {
                beforeOneTip = tip;
                break;
            }
        }
        if (beforeOneTip == null) {
            return false;
        }
        OfferTipDialog offerTipDialog = new OfferTipDialog(activity, AppResources.StyleRes.dialog, beforeOneTip, offer);
        return offerTipDialog.showTip();
    }

    /**
     * Picks the first tip whose offer LorviLorManager can find and for which containsOffer is
     * false, then passes the tip and the offer to each listener. Because offer is reset after each
     * skipped tip, a loop that ends without a pick leaves it null, and nothing is sent.
     */
    public final void showTipAfterLorviLor(final Activity activity, final ArrayList<OfferTip> offerTipList) {
        TZLog.d("OfferTipManager", "showOfferTipAfterLorviLor");
        if (offerTipList == null || offerTipList.size() == 0) {
            return;
        }
        TZLog.d("OfferTipManager", "showOfferTipAfterLorviLor, offerTipList size:" + offerTipList.size());
        OfferTip afterTip = null;
        DTLorviLorObject offer = null;
        for (OfferTip offerTip : offerTipList) {
            if (offerTip == null) {
                continue;
            }
            TZLog.d("OfferTipManager",
                "showOfferTipAfterLorviLor, adType:" + offerTip.adType + "; offerName:" + offerTip.offerName);

            offer = LorviLorManager.getInstance().getOfferByTip(offerTip);
            if (offer == null) {
                TZLog.d("OfferTipManager", "showOfferTipAfterLorviLor, not find in super offer wall.");
                continue;
            }
            TZLog.d("OfferTipManager", "showOfferTipAfterLorviLor, find in super offer wall.");
            if (!LorviLorManager.getInstance().containsOffer(offer)) {
                afterTip = offerTip;
                break;
            }
            // this offer is skipped, keep looking
            offer = null;
        }
        TZLog.d("OfferTipManager", "showOfferTipAfterLorviLor, for end");
        if (offer == null) {
            TZLog.d("OfferTipManager", "showOfferTipAfterLorviLor, not find in super offer wall list");
            return;
        }
        TZLog.d("OfferTipManager", "showOfferTipAfterLorviLor, find in super offer wall list");
        for (TipListener listener : listeners) {
            if (listener!= null) {
                listener.onTipReady(afterTip, offer);
            }
        }
    }

    /**
     * The JVM initializes INSTANCE once, when getInstance first touches this holder class.
     */
    public static final class SingletonHolder {

        public static final OfferTipManager INSTANCE = new OfferTipManager();
    }
}
