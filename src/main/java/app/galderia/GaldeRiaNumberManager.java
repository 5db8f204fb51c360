/*
 * Keeps the user's GaldeRia numbers in step with the server and sends the order, delete, renew,
 * reactivate and setting commands for them. onGetGaldeRiaListFromServer fills in defaults on each
 * server item, picks the primary number and caller id in AppInfo, then hands the kept and dropped
 * items to GaldeRiaDataManager. GaldeRiaDataManager holds the local list that getMyNumbers,
 * findMineByNumber and getItemByNumber read. Commands go out through TpClient, and their answers
 * come back through onOrderPrivateNumberResponse, onDeletePrivateNumberResponse and
 * onReactivateResponse, which update the list, the database, secretary messages and dialogs.
 * Deletes and list refreshes share protectTimer and deletedNumbers, and a pending delete is
 * carried from request to answer in deletingNumber and deleteCallback.
 */
package app.galderia;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.text.TextUtils;
import android.widget.Toast;

import app.analytics.EventTracker;
import app.cache.store.CallHistoryManager;
import app.callhistory.db.DatabaseHelper;
import app.conversation.ConversationManager;
import app.core.AppInfo;
import app.core.BlockInboundSmsManager;
import app.core.ChatManager;
import app.core.ContactDataMgr;
import app.core.FreeSmsManager;
import app.core.OrderPriceManager;
import app.core.TransferGVManager;
import app.data.setting.GaldeRiaChangedEvent;
import app.dialog2.CustomDialog;
import app.http.HttpResponseCallback;
import app.phone.model.PhoneItemSlot;
import app.resources.StringIds;
import i.a.a.a.sms.SmsManager;
import app.sort.GaldeRiaComparator;
import app.telos.convert.TelosPreferences;
import app.telos.galderia.CallRateInfo;
import app.telos.galderia.GaldeRiaHelper;
import app.util.BroadcastActions;
import app.util.CallRatesUtil;
import app.util.ClockUtil;
import app.util.LocalInfoPrefs;
import app.util.ModeConstants;
import app.util.NetworkUtil;
import app.util.TimeUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashSet;

import org.apache.commons.lang3.StringUtils;
import org.greenrobot.eventbus.EventBus;

import me.elrania.app.im.activity.ApplyUKGaldeRiaActivity;
import me.elrania.app.im.activity.DTActivity;
import me.elrania.app.im.activity.GaldeRiaChooseActivity;
import me.elrania.app.im.activity.GaldeRiaMgrActivity;
import me.elrania.app.im.activity.GaldeRiaSettingActivity;
import me.elrania.app.im.datatype.DTCheckNumberStatusCmd;
import me.elrania.app.im.datatype.DTDeletePrivateNumberCmd;
import me.elrania.app.im.datatype.DTGetPrivateNumberListCmd;
import me.elrania.app.im.datatype.DTLockSelectedNumberCmd;
import me.elrania.app.im.datatype.DTOrderPrivateNumberCmd;
import me.elrania.app.im.datatype.DTPrivateNumberSettingCmd;
import me.elrania.app.im.datatype.DTReactivateGoogleVoiceNumberCmd;
import me.elrania.app.im.datatype.DTRequestNXXListCmd;
import me.elrania.app.im.datatype.DTRequestPrivateNumberCmd;
import me.elrania.app.im.datatype.DTRequestSpecialNumberListCmd;
import me.elrania.app.im.datatype.message.DtDeletePrivateNumberMessage;
import me.elrania.app.im.manager.DTApplication;
import me.elrania.app.im.secretary.SecretaryDataMgr;
import me.elrania.app.im.secretary.UtilSecretary;
import me.elrania.app.im.tp.TpClient;
import me.elrania.app.im.util.DTSystemContext;
import me.elrania.app.im.util.DTTimer;
import me.elrania.app.im.util.DtUtil;
import me.elrania.app.im.util.PhoneNumberParser;
import me.syvovik.app.im.datatype.DTGetPrivateNumberListResponse;
import me.syvovik.app.im.datatype.DTOrderPrivateNumberResponse;
import me.syvovik.app.im.datatype.DTRestCallBase;
import me.elrania.app.im.datatype.GaldeRiaInfoCanApply;
import me.elrania.app.im.datatype.GaldeRiaItemOfMine;
import me.syvovik.app.im.datatype.message.DTMessage;
import me.syvovik.app.im.log.TZLog;
import me.syvovik.im.core.edgehttp.DtBaseModel;
import me.syvovik.im.core.edgehttp.DtHttpUtil;
import me.syvovik.im.core.edgehttp.DtRequestParams;

import org.json.JSONArray;
import org.json.JSONObject;

public class GaldeRiaNumberManager {

    public static String logTag = "GaldeRiaNumberManager";
    /**
     * volatile so that the double-checked read in getInstance never sees a reference to a
     * half-built instance from another thread.
     */
    public static volatile GaldeRiaNumberManager instance;
    /**
     * Balance threshold, in the units calcUnitsRounded returns, at or above which
     * checkTrilPhoneToGift converts the single tril number with a payFlag 8 order.
     */
    public static int trilGiftBalance = 16;
    public static int defaultLimit = 10;
    /**
     * handleUKRenewal treats a number as renewable for this many days after expireTime; 5 days is
     * 432,000,000 ms.
     */
    public static int ukRenewWindowDays = 5;
    /**
     * getGracePeriodDays returns this for every pay type except 6, which gets specialGraceDays;
     * both are 7, so every grace period is currently 604,800,000 ms.
     */
    public static int defaultGraceDays = 7;
    public static int specialGraceDays = 7;

    /**
     * Set by deletePrivateNumber2 and called then cleared by onDeletePrivateNumberResponse on a
     * successful answer only; a failed answer leaves it in place until the next delete overwrites
     * it.
     */
    public DeleteCallback deleteCallback;
    /**
     * The one dialog dismissDialog closes before a new suspended-number or low-balance dialog
     * replaces it; the reactivate-succeeded dialog is not stored here.
     */
    public Dialog currentDialog;
    /**
     * The number being replaced by a new order; onOrderPrivateNumberResponse releases it after a
     * successful order and then sets it back to null.
     */
    public GaldeRiaItemOfMine currentItem;

    /**
     * Written together with LocalInfoPrefs by setEnabled; isEnabled returns only this in-memory
     * copy.
     */
    public boolean enabled = false;

    /**
     * Non-null only while a delete protection window is open; onGetGaldeRiaListFromServer tests it
     * before looking in deletedNumbers.
     */
    public DTTimer protectTimer = null;
    /**
     * Only one pending delete is tracked: a second deletePrivateNumber2 before the first answer
     * replaces this number, and the first answer then acts on the second number.
     */
    public String deletingNumber = null;
    /**
     * Created on the first startDeleteProtection call and may collect several numbers while one
     * window is open.
     */
    public HashSet<String> deletedNumbers = null;

    /**
     * Only canTryRenew changes this, and nothing in this class sets it back to zero, so at most
     * two tries are granted per process.
     */
    public int renewTryCount = 0;
    public ArrayList<String> supportBicsCountries = new ArrayList<>();
    /**
     * Counts delayed list refreshes that have actually run; scheduleNumberListRefresh stops
     * scheduling once it reaches 3.
     */
    public int refreshRetryCount = 0;
    /**
     * Floor used by isBalanceBelowMinimum; a balance under 50.00 after flooring to cents blocks
     * reactivation.
     */
    public float minBalance = 50.0F;


    /**
     * Lazily builds the single instance with double-checked locking: the unlocked check keeps the
     * common path free of synchronisation, and the second check inside the lock stops two threads
     * that both saw null from each creating one.
     */
    public static GaldeRiaNumberManager getInstance() {
        if (instance == null) {
            synchronized (GaldeRiaNumberManager.class) {
                if (instance == null)
                    instance = new GaldeRiaNumberManager();
            }
        }

        return instance;
    }


    /**
     * Handles a private number list answer from the server. It merges the regular and pay-type-7
     * lists, fills in defaults, splits items into kept and dropped lists, and sets the primary
     * number, user agent and caller id. It then saves them and passes both lists to
     * GaldeRiaDataManager, then broadcasts the change. A null answer or any error code returns
     * early and leaves all local state as it was.
     */
    public void onGetGaldeRiaListFromServer(DTGetPrivateNumberListResponse response) {
        TZLog.i(logTag, "onGetGaldeRiaListFromServer");

        if (response == null) {
            return;
        }

        if (response.getErrCode() != 0) {
            return;
        }
        ArrayList<GaldeRiaItemOfMine> phoneList = response.a_phone_list;
        ArrayList<GaldeRiaItemOfMine> googleVoicePhoneList = response.gvPhoneList;

        // Regular numbers come first and pay-type-7 numbers after them; a null or empty sub-list
        // adds nothing, so two empty lists give an empty finalList and skip straight to the caller
        // id fallback.
        ArrayList<GaldeRiaItemOfMine> allList = new ArrayList<GaldeRiaItemOfMine>();
        if (phoneList != null && phoneList.size() > 0) {
            allList.addAll(phoneList);
        }
        if (googleVoicePhoneList != null && googleVoicePhoneList.size() > 0) {
            allList.addAll(googleVoicePhoneList);
        }

        ArrayList<GaldeRiaItemOfMine> finalList = new ArrayList<GaldeRiaItemOfMine>();
        ArrayList<GaldeRiaItemOfMine> removeList = new ArrayList<GaldeRiaItemOfMine>();
        if (allList.size() > 0) {
            for (int i = 0; i < allList.size(); i++) {
                GaldeRiaItemOfMine item = allList.get(i);

                // Null entries are dropped without being added to either list, so they never reach
                // GaldeRiaDataManager.
                if (item == null) {
                    continue;
                }

                TZLog.i(logTag, "onGetGaldeRiaListFromServer, number:" + item.getPhoneNumber()
                        + ", serviceId:" + item.getPackageServiceId()
                        + ", autoRenew:" + item.autoRenew
                        + ", providerId: " + item.providerId);


                // Items without a package id are treated as package DT01001, which
                // getPhoneTypeForPackageId maps to type 1, so the type check below and later renew
                // logic see a known type.
                if (StringUtils.isEmpty(item.getPackageServiceId())) {
                    item.packageServiceId = "DT01001";
                }

                // A zero provider id becomes 2000, the same provider the order methods send when
                // they fall back to DT01001.
                if (item.providerId == 0) {
                    item.providerId = 2000;
                }


                boolean isKnownType = isPayTypeKnown(item);
                if (isKnownType) {
                    finalList.add(item);

                    // Reports the number once: markReported runs before logEvent, so later list
                    // answers find hasReported true and skip it; pay type 1 numbers are never
                    // reported.
                    if (item.getPayType() != 1 && !ClockUtil.getInstance().hasReported(item.getPhoneNumber())) {
                        ClockUtil.getInstance().markReported(item.getPhoneNumber());
                        EventTracker.getInstance().logEvent("phonenumber");
                    }
                } else {
                    removeList.add(item);
                }
            }
        }

        TZLog.i(logTag, "onGetGaldeRiaListFromServer, phone list size:" + finalList.size());
        if (finalList.size() > 0) {
            // The sorted order matters further down, because when no server item is primary the
            // first unsuspended item in this order becomes primary.
            Collections.sort(finalList, new GaldeRiaComparator());

            boolean primaryNumberExist = false;

            // A pending skip flag clears the caller id once and resets itself, so the loop below
            // can set a fresh caller id from the primary number.
            if (AppInfo.getInstance().getSkipped()) {
                AppInfo.getInstance().setCallerId(null);
                AppInfo.getInstance().setSkipped(false);
            }
            String callerId = AppInfo.getInstance().getCallerId();

            for (GaldeRiaItemOfMine item : finalList) {
                TZLog.d(logTag, "onGetPriviatePhoneNumber, portoutPrice:" + item.portoutPrice);
                String itemPhoneNumber = item.getPhoneNumber();

                response.getCommandTag();
                // During protection a deleted number is skipped only in this loop; it still stays
                // in finalList and is passed to syncWithServerList and updateServerList below.
                if (protectTimer != null) {
                    if (deletedNumbers != null && deletedNumbers.contains(item.getPhoneNumber())) {
                        TZLog.d(logTag, "onGetPriviatePhoneNumber, the number just deleted returns again because server delay, igore this number: " + item.getPhoneNumber());
                        continue;
                    }
                }

                // a suspended or expired number can't stay the caller id
                if (itemPhoneNumber.equals(callerId) && (item.isSuspendFlag() || (item.getIsExpire() == 1))) {
                    AppInfo.getInstance().setCallerId(null);
                }


                // The filter setting is a JSON string on the item; parsing it fills the item's
                // filter fields before the item is stored.
                String filterSetting = item.getFilterSetting();
                if (filterSetting != null && !filterSetting.isEmpty()) {
                    GaldeRiaJson.parseFilterSetting(filterSetting, item);
                }

                String portoutInfo = item.portoutInfo;
                if (!StringUtils.isEmpty(portoutInfo)) {
                    GaldeRiaJson.parsePortoutInfo(portoutInfo, item);
                }

                // For a primary, unsuspended item the user agent always follows it. For a paid
                // account the caller id is forced to it; otherwise it only fills an empty caller
                // id. The loop does not stop here, so if the server marks several numbers primary
                // the last one wins.
                if (item.primaryFlag && !item.isSuspendFlag()) {
                    primaryNumberExist = true;
                    TZLog.d(logTag, "has primary");

                    AppInfo.getInstance().setUserAgent(itemPhoneNumber);

                    if (AppInfo.getInstance().getPaid()) {
                        AppInfo.getInstance().setCallerId(itemPhoneNumber);
                    }
                    callerId = AppInfo.getInstance().getCallerId();
                    if (callerId == null || callerId.isEmpty()) {
                        AppInfo.getInstance().setCallerId(itemPhoneNumber);
                    }
                }

                // These hold the server's new values even though two are named old; the local copy
                // from getItemByNumber still has the previous state, because syncWithServerList
                // only runs after this loop.
                int oldBlock = item.getCallBlockHandle();
                boolean oldSuspend = item.isSuspendFlag();
                boolean nowExpire = item.getIsExpire() == 1;

                GaldeRiaItemOfMine localObj = getItemByNumber(item.getPhoneNumber());
                if (localObj != null) {
                    TZLog.d(logTag, "onGetGaldeRiaListFromServer, suspend:" + oldSuspend
                            + ", local suspend:" + localObj.isSuspendFlag());
                    // Only a change in call block handling or suspension between server and local
                    // copy triggers a notify, passing the server's values.
                    if (oldBlock != localObj.getCallBlockHandle()
                            || oldSuspend != localObj.isSuspendFlag()) {
                        TZLog.d(logTag, "onGetGaldeRiaListFromServer, update change to pgs.");
                        SmsManager.getInstance().notifyGaldeRiaNumberSuspendChanged(item.getPhoneNumber(), oldBlock, oldSuspend);
                    }
                    // An expired number is reported as suspended on every list answer, whether or
                    // not anything changed since the last one.
                    if (nowExpire) {
                        SmsManager.getInstance().notifyGaldeRiaNumberSuspendChanged(item.getPhoneNumber(), oldBlock, true);
                    }
                }
            }

            // no primary number from server: the first not suspended number becomes primary
            if (!primaryNumberExist) {
                for (GaldeRiaItemOfMine item : finalList) {
                    if (item.isSuspendFlag()) {
                        continue;
                    }

                    // The flag is set on the server item itself, so the chosen primary is carried
                    // into syncWithServerList with the rest of finalList.
                    item.primaryFlag = true;

                    AppInfo.getInstance().setUserAgent(item.getPhoneNumber());
                    if (AppInfo.getInstance().getPaid()) {
                        AppInfo.getInstance().setCallerId(item.getPhoneNumber());
                    }

                    if (AppInfo.getInstance().getCallerId() == null || "".equals(AppInfo.getInstance().getCallerId())) {
                        AppInfo.getInstance().setCallerId(item.getPhoneNumber());
                    }

                    // Only the first unsuspended item in sorted order is promoted; if all are
                    // suspended, none is and the caller id falls to the voip fallback below.
                    break;
                }
            }
        }

        //if there isn't a caller id and has voip number, set voip number to callerid
        TZLog.i(logTag, "befor, current caller id:" + AppInfo.getInstance().getCallerId());
        if (AppInfo.getInstance().getCallerId() == null || "".equals(AppInfo.getInstance().getCallerId())) {
            String voipNumber = AppInfo.getInstance().getVoipNumber();
            if (voipNumber != null && !voipNumber.isEmpty()) {
                AppInfo.getInstance().setCallerId(voipNumber);
            }
        }

        TZLog.i(logTag, "after, current caller id:" + AppInfo.getInstance().getCallerId());

        // Saved here first; changeCallerIdIfExpiredOrDelete saves both values again if it clears
        // the caller id.
        LocalInfoPrefs.saveCurrentPrimaryNumber();
        LocalInfoPrefs.saveCalleridPhoneNumber();
        // Runs before syncWithServerList, so getMyNumbers still returns the previous local list;
        // that is how it can find a caller id the server no longer lists.
        changeCallerIdIfExpiredOrDelete(finalList);
        // Also runs against the previous local list, to find numbers that were expired locally but
        // appear again in the new server list.
        deleteExpiredMessagesForEffectiveNumbers(finalList);

        // The answer's coupon and its expire time are stored as the selected number and time and
        // saved together.
        GaldeRiaDataManager.getInstance().setSelectedNumber(response.coupon);
        GaldeRiaDataManager.getInstance().setSelectedTime(response.couponExpireTime);
        GaldeRiaDataManager.getInstance().saveSelectedNumberAndTime();

        // syncWithServerList gets the kept items first, then updateServerList gets the dropped
        // items along with the kept ones.
        GaldeRiaDataManager.getInstance().syncWithServerList(finalList);
        GaldeRiaDataManager.getInstance().updateServerList(removeList, finalList);

        // Listeners are told only after AppInfo, prefs and GaldeRiaDataManager all hold the new
        // state.
        DTApplication.getInstance().sendBroadcast(new Intent(BroadcastActions.PRIVATE_PHONE_LIST_CHANGED));
        DTApplication.getInstance().sendBroadcast(new Intent(BroadcastActions.PRIVATE_PHONE_STATE_CHANGED));
        EventBus.getDefault().post(new PhoneItemSlot(4));
        EventBus.getDefault().post(new CallRateInfo(7));
    }

    /**
     * For each local number whose isExpire is 1, looks for the same number in phoneList and, if
     * found, deletes its expired secretary messages. Example: local 5551234 marked expired, server
     * list now containing 5551234, so its expired messages go. Presence is enough; the server
     * item's own expire flag is not checked. An empty phoneList or an empty local list does
     * nothing.
     */
    public final void deleteExpiredMessagesForEffectiveNumbers(ArrayList<GaldeRiaItemOfMine> phoneList) {
        if (phoneList == null || phoneList.size() == 0) {
            return;
        }

        ArrayList<GaldeRiaItemOfMine> allMyNumbers = getMyNumbers();
        if (allMyNumbers == null || allMyNumbers.size() <= 0) {
            return;
        }

        for (GaldeRiaItemOfMine item: allMyNumbers) {
            if (item.getIsExpire() == 1) {
                boolean effectived = false;
                String phoneNumber = item.getPhoneNumber();
                for (GaldeRiaItemOfMine nowItem: phoneList) {
                    if (phoneNumber.equals(nowItem.getPhoneNumber())) {
                        effectived = true;
                        break;
                    }
                }

                if (effectived) {
                    TZLog.d(logTag, "The phone number = " + phoneNumber + " become effectived");
                    //Delete secretary message of expired
                    UtilSecretary.deleteExpiredMessagesOfPhoneNumber(phoneNumber);
                }
            }
        }
    }

    /**
     * Clears the caller id when it is one of the user's local numbers and the server list either
     * lacks it or has it suspended, then clears the user agent for paid accounts and saves both. A
     * caller id that is not a local number, such as the voip number, is left alone. An empty local
     * list or a null phoneList returns at once.
     */
    public final void changeCallerIdIfExpiredOrDelete(ArrayList<GaldeRiaItemOfMine> phoneList) {
        ArrayList<GaldeRiaItemOfMine> allMyNumbers = getMyNumbers();
        if (allMyNumbers == null || allMyNumbers.size() == 0) {
            return;
        }

        if (phoneList == null) {
            return;
        }

        String callerId = AppInfo.getInstance().getCallerId();
        TZLog.d(logTag, "changeCallerIdIfExpiredOrDelete, callerId:" + callerId);

        if (callerId != null && !callerId.isEmpty()) {
            boolean currentCallerIdIsGaldeRia = false;
            boolean currentCallerIdExistServer = false;
            boolean currentCallerIdSuspended = false;
            // The check is against the local list, which onGetGaldeRiaListFromServer has not yet
            // synced, so a number just dropped by the server still counts as local here.
            if (findMineByNumber(callerId) != null) {
                currentCallerIdIsGaldeRia = true;
            }
            TZLog.d(logTag, "changeCallerIdIfExpiredOrDelete, currentCallerIdIsGaldeRia:" + currentCallerIdIsGaldeRia);

            if (currentCallerIdIsGaldeRia) {
                TZLog.d(logTag, "changeCallerIdIfExpiredOrDelete, lcoal current caller id is private phone");
                //find this callerId in server list
                for (GaldeRiaItemOfMine item : phoneList) {
                    if (callerId.equals(item.getPhoneNumber())) {
                        currentCallerIdExistServer = true;
                        if (item.isSuspendFlag()) {
                            currentCallerIdSuspended = true;
                        }
                    }
                }
            } else {
                return;
            }

            TZLog.d(logTag, "changeCallerIdIfExpiredOrDelete, currentCallerIdExistServer:" + currentCallerIdExistServer);
            // This returns only when the caller id is in the server list and not suspended. So the
            // caller id is cleared when it is one of the local numbers and the server no longer
            // lists it or has suspended it.
            if (currentCallerIdExistServer && !currentCallerIdSuspended) {
                return;
            }
            // The caller id becomes an empty string, not null; callers here treat both as unset.
            AppInfo.getInstance().setCallerId("");
            if (AppInfo.getInstance().getPaid()) {
                AppInfo.getInstance().setUserAgent("");
            }
            LocalInfoPrefs.saveCurrentPrimaryNumber();
            LocalInfoPrefs.saveCalleridPhoneNumber();
        }
    }

    /**
     * Returns computeVolume passed through calcUnitsRounded, the same value checkTrilPhoneToGift,
     * checkAndMarkPhoneNumberUsed and the renew checks compare against their thresholds.
     */
    public float getBalanceInDollars() {
        return CallRatesUtil.calcUnitsRounded(AppInfo.getInstance().computeVolume());
    }

    /**
     * The price depends on how many active numbers the user already holds; that count is what
     * getPriceForDays is given.
     */
    public int getBuyWithCreditPrice() {
        int nowNumberCount = GaldeRiaDataManager.getInstance().getActivePhoneNumbers().size();
        int price = OrderPriceManager.getInstance().getPriceForDays(nowNumberCount);
        TZLog.i(logTag, "getGaldeRiaBuyWithCredit, activatedPhoneNumbers:" + nowNumberCount + "; orderPrice:" + price);

        return price;
    }

    /**
     * Returns null when no local number has pay type 7.
     */
    public String getGoogleVoicePhoneNumber() {
        GaldeRiaItemOfMine googleVoiceNumber = getGoogleVoiceNumber();
        if (googleVoiceNumber != null) {
            return googleVoiceNumber.getPhoneNumber();
        }

        return null;
    }

    /**
     * Returns a number only when the user holds exactly one, it is not expired and its pay type is
     * 1; with two or more numbers this is null even if one of them qualifies.
     */
    public GaldeRiaItemOfMine getTrilNumber() {
        ArrayList<GaldeRiaItemOfMine> myNumbers = getMyNumbers();
        if (myNumbers != null && myNumbers.size() == 1) {
            GaldeRiaItemOfMine item = myNumbers.get(0);
            if (item != null && (item.getIsExpire() == 0) && item.getPayType() == 1) {
                return item;
            }
        }
        return null;
    }

    public boolean hasNoTrilNumber() {
        GaldeRiaItemOfMine item = getTrilNumber();
        return item == null;
    }

    /**
     * Example: a rounded balance of 16 or more with a single active pay type 1 number sends a
     * payFlag 8 order for it; onOrderPrivateNumberResponse answers payFlag 8 with
     * secretaryTransferTrilToGift.
     */
    public void checkTrilPhoneToGift() {
        float balance = CallRatesUtil.calcUnitsRounded(AppInfo.getInstance().computeVolume());
        TZLog.i(logTag, "checkTrilPhoneChangedToGift, myBalance:" + balance);
        // check whether to transfer tril gift phone to official number
        if (balance >= trilGiftBalance) {
            GaldeRiaItemOfMine item = getTrilNumber();
            if (item != null) {
                TZLog.i(logTag, "checkTrilPhoneChangedToGift, has tril phone, transfer tril to gift.");
                orderNumberForTwoWeekToOfficial(item);
            }
        }
    }


    /**
     * A plain order with no extra charge; msgType 0 would send the order without storing a
     * deducted-credits message.
     */
    public void orderNumberWithPrice(GaldeRiaItemOfMine item, boolean isSpecialNumber, int price, int msgType) {
        orderGaldeRia(item, isSpecialNumber, false, 0, price, msgType);
    }

    /**
     * Sends an extra-charge order, which orderGaldeRia tags with 1 so the answer is passed on to
     * BlockInboundSmsManager.
     */
    public void orderNumberWithExtraCharge(GaldeRiaItemOfMine item, int monthsCount, int price, int msgType) {
        orderGaldeRia(item, false, true, monthsCount, price, msgType);
    }

    /**
     * Builds one order command from an owned number and sends it. Expired numbers go as phoneType
     * 2 with payFlag 2, others with payFlag 3 and no phoneType. Any non-zero msgType then stores a
     * deducted-credits secretary message keyed by the number. A null item sends nothing.
     */
    public void orderGaldeRia(GaldeRiaItemOfMine item, boolean isSpecialNumber, boolean isExtraCharge, int monthsCount, int price, int msgType) {
        if (item == null) {
            return;
        }

        TZLog.i(logTag, "orderGaldeRia, " + String.format("%s", item.getPhoneNumber()));

        String phoneNumber = item.getPhoneNumber();
        DTOrderPrivateNumberCmd cmd = new DTOrderPrivateNumberCmd();
        cmd.countryCode = item.getCountryCode();
        cmd.areaCode = item.getAreaCode();
        cmd.phoneNumber = phoneNumber;
        cmd.payYears = 1;

        // Command tag 1 marks the extra-charge case; onOrderPrivateNumberResponse checks that tag
        // to forward the answer whether or not the order succeeded.
        if (isExtraCharge) {
            cmd.extraChargeMonthsCount = monthsCount;
            cmd.setCommandTag(1);
        }

        if (item.getPackageServiceId() == null || "".equals(item.getPackageServiceId())) {
            //默认续费直接打DT01001
            cmd.packageServiceId = "DT01001";
            // The provider id is paired with the fallback package so the command never carries an
            // empty provider.
            cmd.providerId = "2000";
        } else {
            cmd.packageServiceId = item.getPackageServiceId();
            cmd.providerId = "" + item.providerId;
        }
        cmd.isSpecialNumber = isSpecialNumber;
        if (item.getIsExpire() == 1) {
            cmd.phoneType = 2;

            cmd.payFlag = 2;
        } else {
            cmd.payFlag = 3;
        }

        TZLog.d(logTag, "orderGaldeRia, cmd info:" + cmd.toString());

        TpClient.getInstance().orderPrivateNumber(cmd);
        String newPrice = String.valueOf(price);
        String messageContent;

        // Content is the formatted number, the price and, for extra charge, the month count,
        // joined by colons; for example price 300 for 2 months gives the formatted number followed
        // by ":300:2".
        if (msgType != 0) {
            if (isExtraCharge) {
                messageContent = DtUtil.getFormatedGaldeRiaNumber(item.getPhoneNumber()) + ":" + newPrice + ":" + monthsCount;
            } else {
                messageContent = DtUtil.getFormatedGaldeRiaNumber(item.getPhoneNumber()) + ":" + newPrice;
            }
            TZLog.d(logTag, "orderGaldeRia, messageContent:" + messageContent);
            DTMessage saveMsg = UtilSecretary.createSecretaryMessage(msgType, messageContent);
            // Only stored here; onOrderPrivateNumberResponse calls sendSecretaryForDeductedCredits
            // for this number when the answer has payFlag 2, 3 or 6.
            SecretaryDataMgr.getInstance().putMsgToDeductedCreditsSecretaryMap(item.getPhoneNumber(), saveMsg);
        }
    }



    /**
     * Returns action 1 wrapping a phone-number JSON built from the forward number, area code, type
     * flag, the fixed values 11 and 2, and the device id.
     */
    public String buildOutTwoWeekJson(int areaCode,
                                      int typeFlag, String forwardNumber, int destCode) {
        String jsonStr = GaldeRiaJson.toActionJson(1, GaldeRiaJson.buildPhoneNumberJson(forwardNumber, areaCode,
                typeFlag, 11, 2, TpClient.getInstance().getDeviceId())).toString();
        TZLog.i(logTag, "getBuy500JsonStringForOutTwoWeek...strJson=" +
                jsonStr);

        return jsonStr;
    }

    /**
     * Same shape as buildOutTwoWeekJson, but with the fixed value 12 and the caller's destCode in
     * the two fixed slots.
     */
    public String buildNoUsBuyJson(int areaCode,
                                   int typeFlag, String forwardNumber, int destCode) {
        String jsonStr = GaldeRiaJson.toActionJson(1, GaldeRiaJson.buildPhoneNumberJson(forwardNumber, areaCode,
                typeFlag, 12, destCode, TpClient.getInstance().getDeviceId())).toString();
        TZLog.i(logTag, "getBuy500JsonStringForNoUs...strJson=" +
                jsonStr);

        return jsonStr;
    }

    /**
     * Retries the list request for answers tagged 1 only, 5 seconds later on the main thread, up
     * to three runs in all. Each retry is tagged 1 again, so its answer can schedule the next one.
     * The count rises inside the delayed runnable, so it counts runs, not schedules, and nothing
     * here resets it.
     */
    public void scheduleNumberListRefresh(DTGetPrivateNumberListResponse response) {
        if (response == null) {
            return;
        }

        if (response.getCommandTag() == 1) {
            int maxTryCount = 3;
            if (refreshRetryCount < maxTryCount) {
                DTApplication.getInstance().postDelayedOnMain(new Runnable() {
                    @Override
                    public void run() {
                        refreshRetryCount++;
                        DTGetPrivateNumberListCmd cmd = new DTGetPrivateNumberListCmd();
                        cmd.setCommandTag(1);
                        TpClient.getInstance().GetPrivateNumberList(cmd);
                    }
                }, 5000L);
            }
        }
    }


    /**
     * Sends a payFlag 8 order for the tril number under package DT01001, keeping its own pay type
     * and provider; the answer's payFlag 8 triggers the tril-to-gift secretary notice.
     */
    public void orderNumberForTwoWeekToOfficial(GaldeRiaItemOfMine item) {
        TZLog.i(logTag, "orderPrivateNumberForTwoWeekToOfficial phoneNumber = " + item.getPhoneNumber() + " phoneType = " + item.getPayType());
        DTOrderPrivateNumberCmd orderCmd = new DTOrderPrivateNumberCmd();
        orderCmd.countryCode = item.getCountryCode();
        orderCmd.areaCode = item.getAreaCode();
        orderCmd.phoneNumber = item.getPhoneNumber();
        orderCmd.phoneType = item.getPayType();
        orderCmd.providerId = "" + item.providerId;
        orderCmd.packageServiceId = "DT01001";
        orderCmd.payFlag = 8;
        TpClient.getInstance().orderPrivateNumber(orderCmd);
    }

    /**
     * Whole days left before expireTime, rounded up, by the device clock. Example: 1.5 days left
     * is 129,600,000 ms, and 129,600,000 / 86,400,000 = 1.5 rounds up to 2. A time already past
     * becomes 1 ms and so 1 day; null or expired items also give 1, so the result is never below
     * 1.
     */
    public int getDaysUntilExpire(GaldeRiaItemOfMine item) {
        if (item != null) {
            if (item.getIsExpire() == 0) {
                long expireTime = (long) item.expireTime;
                long currentTime = System.currentTimeMillis();

                String expireTimeStr = TimeUtils.formatFileTimestamp(expireTime);
                String currentTimeStr = TimeUtils.formatFileTimestamp(currentTime);
                TZLog.i(logTag, "getWillDaysForSpecalGaldeRia, expireTime:" + expireTimeStr + "; currentTime:" + currentTimeStr);

                long temp = expireTime - currentTime;

                if (temp <= 0) {
                    temp = 1;
                }

                // 8.64E07 is the milliseconds in one day, and the division is done in double so
                // Math.ceil sees the fraction.
                int durInt = (int) Math.ceil(temp / 8.64E07);

                TZLog.i(logTag, "getWillDaysForSpecalGaldeRia... ; durInt=" + durInt + "; durLong=" + temp);

                return durInt;
            } else {
                TZLog.i(logTag, "getWillDaysForSpecalGaldeRia...item.getIsExpire() != 0");
                return 1;
            }
        } else {
            TZLog.i(logTag, "getWillDaysForSpecalGaldeRia...item == null");
            return 1;
        }
    }

    /**
     * Days left of a 14-day period counted from gain time, by the device clock. durLong / 100
     * divides two longs, so durDouble holds whole elapsed days only. Example: 3.6 days gives 360,
     * then 3, so 14 - 3 = 11. Under one full day, or a future gain time, gives 14; 14 days gives 0
     * and 20 days gives -6. Null or expired items give 0.
     */
    public int getNextDaysForTwoWeek(GaldeRiaItemOfMine item) {
        if (item != null) {
            if (item.getIsExpire() == 0) {
                long gainTime = (long) item.getGainTime();
                long currentTime = System.currentTimeMillis();

                long temp = currentTime - gainTime;
                long dur = 1 * 24 * 60 * 60 * 1000;
                long durLong = temp * 100 / dur;
                double durDouble = durLong / 100;
                TZLog.i(logTag, "getNextDaysForTwoWeekGaldeRia...durDouble=" + durDouble + "; durLong=" + temp);

                if (durDouble <= 0) {
                    return 14;
                }
                double sub = (double) 14 - durDouble;

                int daysInt = (int) sub;
                if ((sub % (double) daysInt) > 0) {
                    daysInt++;
                }
                TZLog.i(logTag, "getNextDaysForTwoWeekGaldeRia...daysInt=" + daysInt);

                return daysInt;
            } else {
                TZLog.i(logTag, "getNextDaysForTwoWeekGaldeRia...item.getIsExpire() != 0");
                return 0;
            }
        } else {
            TZLog.i(logTag, "getNextDaysForTwoWeekGaldeRia...item == null");
            return 0;
        }
    }

    /**
     * Looks the number up in the local list; an unknown number reaches getNextDaysForTwoWeek as
     * null and gives 0.
     */
    public int getNextDaysForTwoWeekByNumber(String phoneNumber) {
        TZLog.i(logTag, "getNextDaysForTwoWeekGaldeRiaForNum...phoneNum=" + phoneNumber);
        GaldeRiaItemOfMine item = getItemByNumber(phoneNumber);
        return getNextDaysForTwoWeek(item);
    }

    /**
     * Picks a push type for a pay type 1 number from whole elapsed days since gain time: 0 for
     * under one day, 7 for 1 to 6 days, 14 for 7 to 13, and 15 from day 14 on or when expired.
     * Other pay types and unknown numbers give 0. Example: gained 8.2 days ago truncates to 8, so
     * the result is 14.
     */
    public int getLocalPushTypeForTwoWeek(String phoneNumber) {
        TZLog.i(logTag, "getLocalPushTypeForTwoWeekGaldeRia...phoneNum=" + phoneNumber);
        GaldeRiaItemOfMine item = getItemByNumber(phoneNumber);
        if (item != null) {
            if (item.getPayType() == 1) {
                if (item.getIsExpire() == 0) {
                    long gainTime = (long) item.getGainTime();
                    long currentTime = System.currentTimeMillis();

                    long temp = currentTime - gainTime;
                    TZLog.i(logTag, "getLocalPushTypeForTwoWeekGaldeRia...curTime=" + currentTime + "; gainTime=" + gainTime);

                    long dur = 1 * 24 * 60 * 60 * 1000;
                    long durLong = temp * 100 / dur;
                    double durDouble = durLong / 100;
                    TZLog.i(logTag, "getLocalPushTypeForTwoWeekGaldeRia...durDouble=" + durDouble + "; durLong=" + temp);

                    if (durDouble <= 0) {
                        return 0;
                    } else if (durDouble < 7) {
                        return 7;
                    } else if (durDouble < 14) {
                        return 14;
                    } else {
                        return 15;
                    }
                } else {
                    TZLog.i(logTag, "getLocalPushTypeForTwoWeekGaldeRia...item.getIsExpire() != 0");
                    return 15;
                }
            } else {
                TZLog.i(logTag, "getLocalPushTypeForTwoWeekGaldeRia...PayType=" + item.getPayType());
                return 0;
            }
        } else {
            TZLog.i(logTag, "getLocalPushTypeForTwoWeekGaldeRia...item == null");
            return 0;
        }
    }

    /**
     * Sends a message of type 1030 addressed to the user's own number, naming the deleted number;
     * onDeleteMessageReceive is the handler here for such a message. The message id comes from
     * TpClient's allocator so each notice is distinct.
     */
    public static void sendDeleteMessage(String number) {
        TZLog.d(logTag, "sendDeleteMessage, number = " + number);
        DtDeletePrivateNumberMessage message = new DtDeletePrivateNumberMessage();
        message.setConversationUserId(AppInfo.getInstance().getUserNumber());
        message.setPrivateNumber(number);
        message.setGroupChat(false);
        message.setSenderId(AppInfo.getInstance().getUserNumber());
        message.setMsgId(String.valueOf(TpClient.getInstance().allocMessageId()));
        message.setMsgType(1030);
        TpClient.getInstance().sendMessage(message);
    }

    /**
     * Starts a server delete. The number is stored before the command is sent and the callback
     * after, and onDeletePrivateNumberResponse later uses both. Only the latest pending delete is
     * remembered.
     */
    public void deletePrivateNumber2(final String phoneNumber, DeleteCallback deleteCallback) {
        TZLog.i(logTag, "deletePrivateNumber, number = " + phoneNumber);
        this.deletingNumber = phoneNumber;
        DTDeletePrivateNumberCmd cmd = new DTDeletePrivateNumberCmd();
        cmd.privateNumber = phoneNumber;
        TpClient.getInstance().deletePrivateNumber(cmd);
        this.deleteCallback = deleteCallback;
    }

    /**
     * On a successful delete answer, runs the callback once, then cleans up the pending number. If
     * it is still in the local list, subscribers are notified, protection starts, local data is
     * removed, peers get a delete message and the list is requested again. Otherwise only history
     * and conversations for that number are cleared. A non-zero error code returns before anything
     * changes, leaving deletingNumber and deleteCallback set.
     */
    public void onDeletePrivateNumberResponse(DTRestCallBase response) {
        if (response != null) {
            TZLog.d(logTag, "onDeletePrivateNumberResponse, number = " + response.getErrCode() + "  mDeleteNumberCache is null?" + (deletingNumber == null));

            if (response.getErrCode() != 0) {
                TZLog.e(logTag, "onDeletePrivateNumberResponse errorCode not 0");
                return;
            }
            if (deleteCallback != null) {
                deleteCallback.onDeleteComplete();
                this.deleteCallback = null;
            }
            if(deletingNumber != null) {
                String number = deletingNumber;
                // Cleared before the cleanup below so a second success answer finds nothing
                // pending and only logs.
                deletingNumber = null;
                GaldeRiaItemOfMine item = findMineByNumber(number);
                if (item != null) {
                    SmsManager.getInstance().notifyGaldeRiaNumberChanged();
                    // Protection starts before the list request below, so a list answer that still
                    // contains the deleted number does not reapply its caller id, primary or
                    // suspend handling.
                    startDeleteProtection(number);
                    deleteLocalHistory(item);
                    sendDeleteMessage(number);
                    //refresh my private number list now
                    DTGetPrivateNumberListCmd listCmd = new DTGetPrivateNumberListCmd();
                    TpClient.getInstance().GetPrivateNumberList(listCmd);
                }else {
                    deleteLocalNumberCache(number);
                }
            }else {
                TZLog.e(logTag, "onDeletePrivateNumberResponse, but can't find which privateNumber");
            }
        } else {
            TZLog.e(logTag, "onDeletePrivateNumberResponse, response is null");
        }
    }

    /**
     * Applies a delete made elsewhere. It does the same local cleanup as a delete answer, but
     * sends no server command, peer message or list refresh. A number not in the local list only
     * has its history and conversations cleared.
     */
    public void onDeleteMessageReceive(DTMessage message) {
        if (message != null) {
            TZLog.d(logTag, "onDeleteMessageReceive, message.privateNUmber = " + DtDeletePrivateNumberMessage.getGaldeRiaNumber(message));
            Toast.makeText(DTApplication.getInstance().getApplicationContext(), "receive delete privateNumber message", Toast.LENGTH_SHORT).show();
            String number = DtDeletePrivateNumberMessage.getGaldeRiaNumber(message);
            GaldeRiaItemOfMine mine = findMineByNumber(number);
            if (mine != null) {
                startDeleteProtection(mine.getPhoneNumber());
                deleteLocalHistory(mine);
            } else {
                deleteLocalNumberCache(number);
            }
        } else {
            TZLog.e(logTag, "onDeleteMessageReceive, message is null !");
        }
    }

    // ignores a just deleted number that the server still returns for a while
    public final void startDeleteProtection(String number) {
        TZLog.d(logTag, "createServerActionDelayProtecter");
        // The timer is one-shot and lasts 600000 ms, which is 10 minutes. While protectTimer is
        // non-null, onGetGaldeRiaListFromServer skips per-item handling for numbers in
        // deletedNumbers. When the timer fires, both fields reset together.
        protectTimer = new DTTimer(600000L, false, new DTTimer.OnTimerListener() {
            @Override
            public void onTimer(DTTimer dtTimer) {
                protectTimer = null;
                deletedNumbers = null;
            }
        });
        // The set is kept across deletes inside one window, so several numbers can be protected at
        // once; each call gives protectTimer a new timer.
        if (deletedNumbers == null) {
            deletedNumbers = new HashSet<>();
        }
        deletedNumbers.add(number);

    }

    /**
     * Removes every local trace of a deleted owned number, in order: database row, list entry,
     * call history, a PRIVATE_PHONE_REMOVED broadcast, conversations with their update broadcast,
     * and a secretary notice. A null item only logs.
     */
    public static void deleteLocalHistory(GaldeRiaItemOfMine item) {
        TZLog.i(logTag, "deletePrivateNumberLocalHistory !!");
        if (item == null) {
            TZLog.e(logTag, "deletePrivateNumberLocalHistory, item is null !");
            return;
        }
        GaldeRiaDbUtil.deleteItem(item);
        GaldeRiaDataManager.getInstance().removeItemFromList(item.getPhoneNumber());
        CallHistoryManager.getInstance().deleteHistoryByNumber(item.getPhoneNumber());
        DTApplication.getInstance().sendBroadcast(new Intent(BroadcastActions.PRIVATE_PHONE_REMOVED));
        ConversationManager.getInstance().deleteConversationsContaining(item.getPhoneNumber());
        ConversationManager.getInstance().sendMessageUpdateBroadcast();
        UtilSecretary.generateDeletePrivateNumberNotify(item.getPhoneNumber());
    }

    /**
     * Removes a number the server has just deleted, as onDeletePrivateNumberResponse does: delete
     * protection first, so a list answer that still holds the number does not bring back its
     * caller-id or primary handling, then the local row, list entry, history and conversations.
     */
    public static void removeNumber(GaldeRiaItemOfMine item) {
        if (item == null) {
            return;
        }
        getInstance().startDeleteProtection(item.getPhoneNumber());
        deleteLocalHistory(item);
    }

    /**
     * Same cleanup as deleteLocalHistory minus the database row and list entry, for a number that
     * is no longer in the local list.
     */
    public final void deleteLocalNumberCache(String number) {
        CallHistoryManager.getInstance().deleteHistoryByNumber(number);
        DTApplication.getInstance().sendBroadcast(new Intent(BroadcastActions.PRIVATE_PHONE_REMOVED));
        ConversationManager.getInstance().deleteConversationsContaining(number);
        ConversationManager.getInstance().sendMessageUpdateBroadcast();
        UtilSecretary.generateDeletePrivateNumberNotify(number);
    }

    /**
     * Only values above 1 use the plural string; 1, 0 and negatives all use the one-day string, so
     * 3 gives "3" plus the days text and 0 gives "0" plus the one-day text.
     */
    public String formatDaysText(int days) {
        String formatString = String.format("%d%s", days,
                days > 1 ? DTApplication.getInstance().getString(StringIds.days) : DTApplication.getInstance().getString(StringIds.one_day));
        return formatString;
    }

    /**
     * Shows the first suspended-number dialog for the pay type 7 number on the current activity.
     * Cancel does not just close; it opens the keep-number dialog as a second prompt. The keep
     * button goes to the balance check. Nothing is shown when there is no current activity.
     */
    public void showGvSuspendedReactivateDialog() {
        Activity activity = DTApplication.getInstance().getDtActivity();
        if (activity == null) {
            return;
        }

        dismissDialog();

        String title = activity.getResources().getString(StringIds.gv_number_suspended_reactive_suspended_number);
        String contentText = activity.getResources().getString(StringIds.gv_number_suspended_reactive_suspended_number_detail);
        String noteText = activity.getString(StringIds.gv_number_suspended_reactive_suspended_number_note);
        String closeBtnTxt = activity.getResources().getString(StringIds.cancel);
        String keepBtnTxt = activity.getResources().getString(StringIds.private_phone_buy_bottom_btn_text);
        currentDialog = CustomDialog.createWithNoteAndTwoButtons(activity, title, contentText, noteText, closeBtnTxt, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                showGvKeepNumberDialog();
            }
        }, keepBtnTxt, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                checkBalanceAndReactivate();
            }
        });
    }

    /**
     * Closes the stored dialog if it is showing but leaves currentDialog pointing at it, so a
     * later call on a closed dialog does nothing.
     */
    public final void dismissDialog() {
        Dialog dialog = this.currentDialog;
        if (dialog != null) {
            if (dialog.isShowing()) {
                this.currentDialog.dismiss();
            }
        }
    }

    /**
     * Sends the reactivate command behind a 15-second wait dialog; onReactivateResponse cancels
     * that dialog when the answer arrives. A null or empty number sends nothing and shows no
     * dialog.
     */
    public void reactivateSuspendedNumber(String googleVoiceNumber) {
        if (googleVoiceNumber == null || googleVoiceNumber.isEmpty()) {
            return;
        }

        TZLog.i(logTag, "reactivateSuspendedNumber, googleVoiceNumber:" + googleVoiceNumber);
        showWaitDialog(StringIds.wait, null);

        DTReactivateGoogleVoiceNumberCmd cmd = new DTReactivateGoogleVoiceNumberCmd();
        cmd.phoneNumber = googleVoiceNumber;
        TpClient.getInstance().reactivateGoogleVoiceNumber(cmd);
    }

    /**
     * The runnable runs only if the wait dialog times out after 15,000 ms; a null runnable means
     * the timeout just closes it. Without a current activity nothing is shown and the runnable is
     * never run.
     */
    public final void showWaitDialog(int waitString, final Runnable run) {
        DTActivity activity = DTApplication.getInstance().getDtActivity();
        if (activity != null) {
            int WAIT_DIALOG_TIME_OUT = 1000 * 15;
            activity.showTimedDialogSimple(WAIT_DIALOG_TIME_OUT, waitString, new DTActivity.TimeoutListener() {
                @Override
                public void onTimeout() {
                    if (run != null)
                        run.run();
                }
            });
        }
    }

    /**
     * Closes the wait dialog first on every answer. Success asks for a new number list and shows
     * the success dialog; error 696 shows the low-balance dialog; any other error code shows
     * nothing more.
     */
    public void onReactivateResponse(DTRestCallBase response) {
        notifyActivityRefresh();
        if (response.getErrCode() == 0) {
            DTGetPrivateNumberListCmd getpListcmd = new DTGetPrivateNumberListCmd();
            TpClient.getInstance().GetPrivateNumberList(getpListcmd);
            showReactivateSucceedDialog();
        } else if (response.getErrCode() == 696) {
            showLowBalanceDialog();
        }
    }

    public final void notifyActivityRefresh() {
        DTActivity activity = DTApplication.getInstance().getDtActivity();
        if (activity != null) {
            activity.cancelPendingDialog();
        }
    }

    /**
     * Skipped when the app is in the background or has no activity. On OK from the settings screen
     * it opens the number manager screen and finishes the settings one. This dialog is not stored
     * in currentDialog, so dismissDialog never closes it.
     */
    public final void showReactivateSucceedDialog() {
        final Activity activity = DTApplication.getInstance().getDtActivity();
        if (DTApplication.getInstance().isInBackground() || activity == null) {
            return;
        }

        String title = activity.getResources().getString(StringIds.info);
        String contentText = activity.getResources().getString(StringIds.gv_number_reactive_succeed_detail);
        String okBtnText = activity.getResources().getString(StringIds.ok);
        CustomDialog.createWithNoteAndPrimaryButton(activity, title, contentText, null, okBtnText, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                dialogInterface.dismiss();
                if (activity != null && activity instanceof GaldeRiaSettingActivity) {
                    Intent intent = new Intent(activity, GaldeRiaMgrActivity.class);
                    activity.startActivity(intent);
                    activity.finish();
                }
            }
        });
    }

    /**
     * Replaces any stored dialog with one whose text includes the current balance formatted by
     * formatUnits.
     */
    public final void showLowBalanceDialog() {
        Activity activity = DTApplication.getInstance().getDtActivity();
        if (activity == null) {
            return;
        }
        dismissDialog();
        String balanceText = CallRatesUtil.formatUnits(AppInfo.getInstance().computeVolume());
        String contentText = activity.getString(StringIds.gv_number_suspended_low_balance_detail, balanceText);
        currentDialog = GaldeRiaHelper.createLowBalanceDialog(activity, contentText);
    }

    /**
     * Second prompt for the pay type 7 number, telling the user how many days remain before
     * expiry. Without such a number getDaysUntilExpire receives null and the text reads 1 day.
     * Cancel just closes; keep runs the balance check.
     */
    public final void showGvKeepNumberDialog() {

        Activity activity = DTApplication.getInstance().getDtActivity();
        if (activity == null) {
            return;
        }

        dismissDialog();
        GaldeRiaItemOfMine googleVoiceNumber = getGoogleVoiceNumber();
        int days = getDaysUntilExpire(googleVoiceNumber);

        String title = activity.getResources().getString(StringIds.gv_number_suspended_keep_your_number);
        String contentText = activity.getResources().getString(StringIds.gv_number_suspended_keep_your_number_detail, getInstance().formatDaysText(days));
        String noteText = activity.getString(StringIds.gv_number_suspended_keep_your_number_note);

        String closeBtnTxt = activity.getResources().getString(StringIds.cancel);
        String keepBtnTxt = activity.getResources().getString(StringIds.private_phone_buy_bottom_btn_text);
        currentDialog = CustomDialog.createWithNoteAndTwoButtons(activity, title, contentText, noteText, closeBtnTxt, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        }, keepBtnTxt, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                checkBalanceAndReactivate();
            }
        });

    }

    /**
     * Runs the same reactivate path from both suspended-number dialogs, stopping at the
     * low-balance dialog when the balance is under minBalance.
     */
    public final void checkBalanceAndReactivate() {

        if (isBalanceBelowMinimum()) {
            showLowBalanceDialog();
        } else {
            reactivateSuspendedNumber(getGoogleVoicePhoneNumber());
        }
    }

    /**
     * Divides computeVolume by getBrightness and floors to two decimals before comparing with 50.
     * Example: 49.999 becomes 4999.9, floors to 4999, giving 49.99, which is below 50, so it
     * returns true; exactly 50.00 returns false.
     */
    public final boolean isBalanceBelowMinimum() {

        float balance = AppInfo.getInstance().computeVolume() / AppInfo.getInstance().getBrightness();
        TZLog.d(logTag, "balance=" + balance);
        float floorBalance = (float) Math.floor(balance * 100) / 100;
        if (Float.compare(floorBalance, minBalance) < 0) {
            return true;
        }
        return false;
    }

    /**
     * Null gives 0; pay type 6 uses specialGraceDays and every other type defaultGraceDays.
     */
    public int getGracePeriodDays(GaldeRiaItemOfMine item) {
        if (item == null) {
            return 0;
        }
        if (item.getPayType() == 6)
            return specialGraceDays;
        else
            return defaultGraceDays;
    }

    /**
     * True when server time has passed expireTime but the number is not yet flagged expired; this
     * stays true after the grace period too, as long as isExpire is 0.
     */
    public boolean isExpiredBeforeGrace(GaldeRiaItemOfMine item) {
        long now = TimeUtils.getServerTimeMillis();
        long expireTime = (long) item.expireTime;

        if (item.getIsExpire() == 0 && (now > expireTime)) {
            return true;
        }
        return false;
    }

    /**
     * Example: expireTime T with 7 grace days is true only after T + 604,800,000 ms of server
     * time. The isExpire flag is not consulted.
     */
    public boolean isPastGracePeriod(GaldeRiaItemOfMine item) {
        long now = TimeUtils.getServerTimeMillis();
        long expireTime = (long) item.expireTime;
        int gracePeriodDays = getGracePeriodDays(item);
        long graceDurationMillis = gracePeriodDays * 86400000;
        long gracePeriodEndTime = expireTime + graceDurationMillis;
        if (now > gracePeriodEndTime) {
            return true;
        }
        return false;
    }

    /**
     * The two branches together accept any server time after expireTime while isExpire is 0,
     * whether still inside the grace period or past its end. A number flagged expired, or one
     * whose expireTime has not come, is outside the window.
     */
    public boolean isInRenewWindow(GaldeRiaItemOfMine item) {
        long now = TimeUtils.getServerTimeMillis();
        long expireTime = (long) item.expireTime;
        int gracePeriodDays = getGracePeriodDays(item);
        long duration = now - expireTime;
        long graceDurationMillis = gracePeriodDays * 86400000;

        if ((item.getIsExpire() == 0 && (now > expireTime) && duration <= graceDurationMillis) ||
                (item.getIsExpire() == 0) && now >= expireTime + graceDurationMillis) {
            return true;
        }
        return false;
    }

    /**
     * Grace days minus whole days since expiry, by server time. Example: 2.5 days past expiry
     * truncates to 2, and 7 - 2 = 5. Before expiry the duration becomes 1 ms, so the full grace
     * period is returned; 7 or more days past gives 0.
     */
    public int getRemainingRenewDays(GaldeRiaItemOfMine item) {
        long now = TimeUtils.getServerTimeMillis();
        long expireTime = (long) item.expireTime;
        long duration = now - expireTime;
        if (duration < 0) {
            duration = 1;
        }
        int days = (int) (duration / 86400000);
        int remainDays = getGracePeriodDays(item) - days;
        if (remainDays <= 0) {
            return 0;
        }
        return remainDays;
    }

    /**
     * Returns the first local number with pay type 7, or null if there is none.
     */
    public GaldeRiaItemOfMine getGoogleVoiceNumber() {
        ArrayList<GaldeRiaItemOfMine> allMyNumbers = getMyNumbers();
        for (GaldeRiaItemOfMine item : allMyNumbers) {
            if (item.getPayType() == 7) {
                return item;
            }
        }
        return null;
    }

    /**
     * Replaces an owned number with a newly chosen one. The old number is dropped from the local
     * list and database, and cleared as caller id, before the new order is sent. The removal does
     * not wait for the order's answer. The new order carries the old number's settings so they
     * move across. A null former item or no network sends nothing and removes nothing.
     */
    public void orderNumberForChange(GaldeRiaInfoCanApply item, GaldeRiaItemOfMine formerItem, boolean isSpecialNumber) {
        if (formerItem == null) {
            return;
        }
        TZLog.i(logTag, "orderPrivateNumberForChange, oldNumber:" + formerItem.getPhoneNumber() + ", newNumber:" + item.phoneNumber);
        if (!NetworkUtil.isNetworkAvailable()) {
            return;
        }
        //delete old number
        releaseNumber(formerItem.getPhoneNumber());
        if (formerItem.getPhoneNumber().equals(AppInfo.getInstance().getCallerId())) {
            AppInfo.getInstance().setCallerId("");
            LocalInfoPrefs.saveCalleridPhoneNumber();
        }

        DTOrderPrivateNumberCmd cmd = new DTOrderPrivateNumberCmd();
        cmd.countryCode = item.countryCode;
        cmd.areaCode = item.areaCode;
        cmd.phoneNumber = item.phoneNumber;
        cmd.phoneType = item.phoneType;
        cmd.payFlag = 6;
        cmd.isSpecialNumber = isSpecialNumber;
        // The item's own package id wins. Otherwise it is picked by country code, with code 1
        // split by ISO code into Canada and the rest; other country codes leave the command's
        // package id as it was built.
        if (!StringUtils.isEmpty(item.packageServiceId)) {
            cmd.packageServiceId = item.packageServiceId;
        } else {
            if (item.countryCode == 1) {
                if (StringUtils.equals("CA", item.isoCountryCode)) {
                    cmd.packageServiceId = "DT02002";
                } else {
                    cmd.packageServiceId = "DT01001";
                }
            } else if (item.countryCode == 44) {
                cmd.packageServiceId = "DT02001";
            } else if (item.countryCode == 32) {
                cmd.packageServiceId = "DT03001";
            } else if (item.countryCode == 7) {
                cmd.packageServiceId = "DT03002";
            } else if (item.countryCode == 46) {
                cmd.packageServiceId = "DT03004";
            } else if (item.countryCode == 34) {
                cmd.packageServiceId = "DT03003";
            } else if (item.countryCode == 31) {
                cmd.packageServiceId = "DT03005";
            }
        }
        cmd.providerId = "" + item.providerId;
        cmd.payYears = 1;

        // formerPhoneNumber plus the copied display name, flags and forwarding let the server
        // apply the old number's settings to the new one.
        cmd.formerPhoneNumber = formerItem.getPhoneNumber();
        //request info
        cmd.displayName = formerItem.displayName;
        cmd.primaryFlag = formerItem.primaryFlag ? 1 : 0;
        cmd.silentFlag = formerItem.silentFlag ? 1 : 0;
        cmd.suspendFlag = formerItem.isSuspendFlag() ? 1 : 0;
        cmd.callForwardFlag = formerItem.callForwardFlag ? 1 : 0;
        cmd.forwardNumber = formerItem.getForwardNumber();
        cmd.forwardCountryCode = formerItem.forwardCountryCode;
        cmd.forwardDestCode = formerItem.forwardDestCode;
        TpClient.getInstance().orderPrivateNumber(cmd);
    }

    /**
     * Orders a new number paid from credits with payFlag 2 and stores a deducted-credits secretary
     * message for it. The price in the message and the message type depend on country. Example:
     * country code 44 uses getPriceType6, package DT02001 and message type 1048578, while US and
     * unlisted countries keep the caller's renewPrice with type 10021. A non-empty package id on
     * the item overrides the country choice.
     */
    public void orderNumberForCredit(GaldeRiaInfoCanApply item, int renewPrice) {
        TZLog.d(logTag, "orderPrivateNumberForCredit");

        DTOrderPrivateNumberCmd cmd = new DTOrderPrivateNumberCmd();
        cmd.countryCode = item.countryCode;
        cmd.areaCode = item.areaCode;
        cmd.phoneNumber = item.phoneNumber;
        cmd.phoneType = item.phoneType;
        cmd.payFlag = 2;
        cmd.payYears = 1;

        String priceStr = String.valueOf(renewPrice);
        String strPackageService;
        String deductedMsgContent = DtUtil.getFormatedGaldeRiaNumber(item.phoneNumber) + ":" + priceStr;
        // This default type stays for every country branch below except Canada, the non-Canada
        // code 1 case and unlisted countries.
        int msgType = 1048578;

        if (item.countryCode == 44) {
            priceStr = "" + OrderPriceManager.getInstance().getPriceType6();
            deductedMsgContent = DtUtil.getFormatedGaldeRiaNumber(item.phoneNumber) + ":" + priceStr;
            strPackageService = "DT02001";
        } else if (item.countryCode == 1) {
            if (StringUtils.equals("CA", item.isoCountryCode)) {
                priceStr = "" + OrderPriceManager.getInstance().getPriceType5();
                msgType = 1048579;
                deductedMsgContent = DtUtil.getFormatedGaldeRiaNumber(item.phoneNumber) + ":" + priceStr;
                strPackageService = "DT02002";
            } else {
                msgType = 10021;
                strPackageService = "DT01001";
            }
        } else if (item.countryCode == 32) {
            priceStr = "" + OrderPriceManager.getInstance().getPriceType11();
            deductedMsgContent = DtUtil.getFormatedGaldeRiaNumber(item.phoneNumber) + ":" + priceStr;
            strPackageService = "DT03001";
        } else if (item.countryCode == 31) {
            priceStr = "" + OrderPriceManager.getInstance().getPriceType10();
            deductedMsgContent = DtUtil.getFormatedGaldeRiaNumber(item.phoneNumber) + ":" + priceStr;
            strPackageService = "DT03005";
        } else if (item.countryCode == 7) {
            priceStr = "" + OrderPriceManager.getInstance().getPriceType8();
            deductedMsgContent = DtUtil.getFormatedGaldeRiaNumber(item.phoneNumber) + ":" + priceStr;
            strPackageService = "DT03002";
        } else if (item.countryCode == 34) {
            priceStr = "" + OrderPriceManager.getInstance().getPriceType9();
            deductedMsgContent = DtUtil.getFormatedGaldeRiaNumber(item.phoneNumber) + ":" + priceStr;
            strPackageService = "DT03003";
        } else if (item.countryCode == 46) {
            priceStr = "" + OrderPriceManager.getInstance().getPriceType7();
            deductedMsgContent = DtUtil.getFormatedGaldeRiaNumber(item.phoneNumber) + ":" + priceStr;
            strPackageService = "DT03004";
        } else if (item.countryCode == 86) {
            priceStr = "" + OrderPriceManager.getInstance().getPriceType14();
            deductedMsgContent = DtUtil.getFormatedGaldeRiaNumber(item.phoneNumber) + ":" + priceStr;
            strPackageService = "DT04001";
        } else {
            msgType = 10021;
            strPackageService = "DT01001";
        }

        if (StringUtils.isEmpty(item.packageServiceId)) {
            cmd.packageServiceId = strPackageService;
        } else {
            cmd.packageServiceId = item.packageServiceId;
        }
        // Writes 2000 back into the caller's item as well as the command when the provider id is
        // 0.
        if (item.providerId == 0) {
            item.providerId = 2000;
        }
        cmd.providerId = "" + item.providerId;
        TpClient.getInstance().orderPrivateNumber(cmd);
        DTMessage message = UtilSecretary.createSecretaryMessage(msgType, deductedMsgContent);
        SecretaryDataMgr.getInstance().putMsgToDeductedCreditsSecretaryMap(item.phoneNumber, message);
    }

    /**
     * Renews an owned number from credits and stores a type 10021 deducted-credits message built
     * from the formatted number and renewPrice, such as the formatted number followed by ":300"
     * for 300.
     */
    public void orderNumberForCreditRenew(GaldeRiaItemOfMine item, int renewPrice) {
        TZLog.d(logTag, "orderPrivateNumberForCredit");

        DTOrderPrivateNumberCmd cmd = new DTOrderPrivateNumberCmd();
        cmd.countryCode = item.getCountryCode();
        cmd.areaCode = item.getAreaCode();
        cmd.phoneNumber = item.getPhoneNumber();
        // This always orders as an expired-number purchase (phoneType 2, payFlag 2), like the
        // expired branch of orderGaldeRia.
        cmd.phoneType = 2;
        cmd.payFlag = 2;
        cmd.payYears = 1;

        if (item.getPackageServiceId() == null || "".equals(item.getPackageServiceId())){
            //默认续费直接打DT01001
            cmd.packageServiceId = "DT01001";
            cmd.providerId = "2000";
        }else {
            cmd.packageServiceId = item.getPackageServiceId();
            cmd.providerId = ""+item.providerId;
        }

        TpClient.getInstance().orderPrivateNumber(cmd);
        String priceStr = String.valueOf(renewPrice);
        String deductedMsgContent = DtUtil.getFormatedGaldeRiaNumber(item.getPhoneNumber()) + ":" + priceStr;
        DTMessage message = UtilSecretary.createSecretaryMessage(10021,deductedMsgContent);
        SecretaryDataMgr.getInstance().putMsgToDeductedCreditsSecretaryMap(item.getPhoneNumber(), message);
    }

    /**
     * Orders a special number under package DT01001. payFlag is 1 when the user has no local
     * numbers, the device country code is 1 and the selected type is 1, and no deducted-credits
     * message is stored then. In every other case it is 2, with a type 10021 message at renwPrice.
     */
    public void orderNumberForSpecial(GaldeRiaInfoCanApply item, int renwPrice) {
        TZLog.d(logTag, "orderPrivateNumberForSpecial");
        int payFlag = 2;

        short countryCode = DTSystemContext.getCountryCode();
        if (GaldeRiaDataManager.getInstance().getLocalListSize() == 0 && countryCode == 1 && GaldeRiaDataManager.getInstance().getSelectedType() == 1) {
            payFlag = 1;
        }

        DTOrderPrivateNumberCmd cmd = new DTOrderPrivateNumberCmd();
        cmd.countryCode = item.countryCode;
        cmd.areaCode = item.areaCode;
        cmd.phoneNumber = item.phoneNumber;
        cmd.phoneType = item.phoneType;
        cmd.payFlag = payFlag;
        cmd.payYears = 1;
        cmd.isSpecialNumber = true;

        cmd.providerId = "" + item.providerId;
        cmd.packageServiceId = "DT01001";

        TpClient.getInstance().orderPrivateNumber(cmd);
        if (payFlag == 2) {
            String priceStr = String.valueOf(renwPrice);
            String deductedMsgContent = DtUtil.getFormatedGaldeRiaNumber(item.phoneNumber) + ":" + priceStr;
            DTMessage message = UtilSecretary.createSecretaryMessage(10021, deductedMsgContent);
            SecretaryDataMgr.getInstance().putMsgToDeductedCreditsSecretaryMap(item.phoneNumber, message);
        }
    }

    /**
     * Sends a payFlag 20 order to mark the number as used and records the device time of the mark;
     * checkAndMarkPhoneNumberUsed compares that time by date to run at most once a day. The time
     * is saved when the command is sent, not when it is answered.
     */
    public void orderNumberForMarkUsed(GaldeRiaItemOfMine item) {
        TZLog.i(logTag, "orderPrivateNumberForMarkUsed countryCode = " + item.getCountryCode() + " areaCode = " + item.getAreaCode() + " phoneNumber = " + item.getPhoneNumber());

        DTOrderPrivateNumberCmd cmd = new DTOrderPrivateNumberCmd();
        cmd.countryCode = item.getCountryCode();
        cmd.areaCode = item.getAreaCode();
        cmd.phoneNumber = item.getPhoneNumber();
        if (item.getPackageServiceId() == null || "".equals(item.getPackageServiceId())){
            //默认续费直接打DT01001
            cmd.packageServiceId = "DT01001";
            cmd.providerId = "2000";
        }else {
            cmd.packageServiceId = item.getPackageServiceId();
            cmd.providerId = ""+item.providerId;
        }

        cmd.payFlag = 20;
        TpClient.getInstance().orderPrivateNumber(cmd);
        LocalInfoPrefs.saveTimeMarkGiftPhoneUsed(System.currentTimeMillis());
    }

    /**
     * True when more than 86,400,000 ms have passed since gain time, with getUnitType() multiplied
     * by 1000 added to the device time first. Example: gained 25 hours ago with an added value of
     * 0 gives 90,000,000 ms, so true. An empty number or one not in the local list gives false.
     */
    public boolean isGainedOverOneDay(String phoneNumber) {
        TZLog.d(logTag, "IsPrivateNumberGainedOverOneDay phonenumber:" + phoneNumber);
        if (phoneNumber == null || phoneNumber.isEmpty()) {
            return false;
        }

        GaldeRiaItemOfMine item = getItemByNumber(phoneNumber);
        if (item == null) {
            return false;
        }

        long gainTime = (long) item.getGainTime();
        long dur = 1 * 24 * 60 * 60 * 1000;
        long zoneGap = AppInfo.getInstance().getUnitType() * 1000;
        long currentTime = System.currentTimeMillis() + zoneGap;
        long temp = currentTime - gainTime;
        if (temp <= 0) {
            temp = 0;
        }

        boolean result = false;
        TZLog.d(logTag, "IsPrivateNumberGainedOverOneDay phonenumber:" + phoneNumber + " gainTime:"
                + TimeUtils.formatFileTimestamp(gainTime) + " currentTime:" + TimeUtils.formatFileTimestamp(currentTime));
        if (temp > dur) {
            result = true;
        }
        return result;
    }

    /**
     * Thirty days is 2,592,000,000 ms, larger than an int can hold, hence the long literals. A
     * time already past also returns true, as does one within the next 30 days by the device
     * clock.
     */
    public boolean isExpireWithinOneMonth(long expireTime) {
        TZLog.d(logTag, "checkExpireTimeIsLessThanOneMonth...expireTime=" + expireTime);
        long currentTime = System.currentTimeMillis();
        long temp = expireTime - currentTime;
        long dur = 30L * 24L * 60L * 60L * 1000L;

        TZLog.d(logTag, "checkExpireTimeIsLessThanOneMonth...curTime=" + currentTime + "; temp=" + temp + "; dur=" + dur);

        if (temp > 0) {
            if (temp <= dur) {
                TZLog.d(logTag, "checkExpireTimeIsLessThanOneMonth...true");
                return true;
            } else {
                TZLog.d(logTag, "checkExpireTimeIsLessThanOneMonth...false");
                return false;
            }
        } else {
            TZLog.d(logTag, "checkExpireTimeIsLessThanOneMonth...true");
            return true;
        }
    }

    /**
     * 1,296,000,000 ms is 15 days. Only a number not flagged expired whose expireTime is still
     * ahead by server time, and no more than that far ahead, qualifies.
     */
    public boolean isExpireWithinTwoWeeks(GaldeRiaItemOfMine item) {
        long currentTime = TimeUtils.getServerTimeMillis();
        long delta = (long) item.expireTime - currentTime;
        if (item.getIsExpire() == 0 && (delta <= 1296000000L) && (delta > 0)) {
            return true;
        }
        return false;
    }

    /**
     * 7 * 24 * 60 * 60 * 1000 is 604,800,000, which still fits in an int; as above, expireTime
     * must be ahead of server time and the number not flagged expired.
     */
    public boolean isExpiringWithinOneWeek(GaldeRiaItemOfMine item) {
        long currentTime = TimeUtils.getServerTimeMillis();
        long delta = (long) item.expireTime - currentTime;
        if (item.getIsExpire() == 0 && (delta <= 7 * 24 * 60 * 60 * 1000) && (delta > 0)) {
            return true;
        }
        return false;
    }

    /**
     * Only the expire flag is checked; a suspended pay type 7 number still counts as active here.
     */
    public boolean isGoogleVoiceActive() {
        GaldeRiaItemOfMine item = GaldeRiaNumberManager.getInstance().getGoogleVoiceNumber();
        if (item != null) {
            return item.getIsExpire() == 0 ? true : false;
        } else {
            return false;
        }

    }

    /**
     * Prompts to turn voicemail on only for an owned number whose voicemail is neither in use nor
     * in status 1.
     */
    public void secretaryForFirstInboundCall(String callNumber) {
        GaldeRiaItemOfMine item = GaldeRiaNumberManager.getInstance().getItemByNumber(callNumber);
        if (item != null && item.getUseVoicemail() != 1 && item.getVoicemailStatus() != 1) {
            UtilSecretary.secretaryToOpenVoicemailForFirstInboundCall(callNumber, item);
        }
    }

    /**
     * Offers blocking only when the caller is not in the contacts and the called number is one of
     * the user's own.
     */
    public void secretaryForSecondInboundCall(String callNumber, String fromNumber) {
        GaldeRiaItemOfMine item = GaldeRiaNumberManager.getInstance().getItemByNumber(callNumber);
        if (item != null && ContactDataMgr.getInstance().findContactByPhone(fromNumber) == null) {
            UtilSecretary.secretaryToBlockForSencondInboundCall(callNumber, item, fromNumber);
        }
    }

    /**
     * Maps a package id to the phone type used throughout this class. DT05002 shares type 2 with
     * DT02002 and DT05001 shares type 3 with DT02001. Null or unknown ids fall back to type 1, so
     * no id yields type 4.
     */
    public int getPhoneTypeForPackageId(String packageId) {
        if (StringUtils.equals("DT01001", packageId)) {
            return 1;
        } else if (StringUtils.equals("DT02002", packageId) || StringUtils.equals("DT05002", packageId)) {
            return 2;
        } else if (StringUtils.equals("DT02001", packageId) || StringUtils.equals("DT05001", packageId)) {
            return 3;
        } else if (StringUtils.equals("DT03001", packageId)) {
            return 5;
        } else if (StringUtils.equals("DT03002", packageId)) {
            return 6;
        } else if (StringUtils.equals("DT03003", packageId)) {
            return 7;
        } else if (StringUtils.equals("DT03004", packageId)) {
            return 8;
        } else if (StringUtils.equals("DT03005", packageId)) {
            return 9;
        } else if (StringUtils.equals("DT03006", packageId)) {
            return 10;
        } else if (StringUtils.equals("DT04001", packageId)) {
            return 11;
        } else {
            return 1;
        }
    }

    /**
     * isoCountryCode must be non-null, since switching on a String calls its hashCode. UK and GB
     * both give 3, and unlisted codes give 1.
     */
    public int getPhoneTypeForIsoCode(String isoCountryCode) {
        switch (isoCountryCode) {
            case "US":
                return 1;
            case "CA":
                return 2;
            case "UK":
            case "GB":
                return 3;
            case "BE":
                return 5;
            case "RU":
                return 6;
            case "ES":
                return 7;
            case "SE":
                return 8;
            case "NL":
                return 9;
            case "CN":
                return 11;
            default:
                return 1;
        }
    }

    /**
     * The two UK packages get different names, and ids outside this list, including DT05001 and
     * DT05002, give "unknow".
     */
    public String getRegionNameForPackageId(String packageId) {
        if (StringUtils.equals("DT01001", packageId)) {
            return "us";
        } else if (StringUtils.equals("DT02002", packageId)) {
            return "canada";
        } else if (StringUtils.equals("DT02001", packageId)) {
            return "uk_twillo";
        } else if (StringUtils.equals("DT03001", packageId)) {
            return "belgium";
        } else if (StringUtils.equals("DT03002", packageId)) {
            return "russian";
        } else if (StringUtils.equals("DT03003", packageId)) {
            return "spain";
        } else if (StringUtils.equals("DT03004", packageId)) {
            return "sweden";
        } else if (StringUtils.equals("DT03005", packageId)) {
            return "netherlands";
        } else if (StringUtils.equals("DT03006", packageId)) {
            return "uk_bics";
        } else {
            return "unknow";
        }
    }

    /**
     * Types 3 and 10 share the United Kingdom name; types 1, 2 and any unlisted type get the
     * combined US and Canada entry string.
     */
    public String getCountryNameForType(int type) {
        if (type == 3 || type == 10) {
            return DTApplication.getInstance().getString(StringIds.united_kingdom);
        } else if (type == 5) {
            return DTApplication.getInstance().getString(StringIds.belgium);
        } else if (type == 6) {
            return DTApplication.getInstance().getString(StringIds.russian);
        } else if (type == 7) {
            return DTApplication.getInstance().getString(StringIds.spain);
        } else if (type == 8) {
            return DTApplication.getInstance().getString(StringIds.sweden);
        } else if (type == 9) {
            return DTApplication.getInstance().getString(StringIds.netherlands);
        } else if (type == 11) {
            return DTApplication.getInstance().getString(StringIds.china);
        } else {
            return DTApplication.getInstance().getString(StringIds.apply_number_entrance_us_ca);
        }
    }

    /**
     * Takes the leading country code DtUtil finds in the number. An empty or non-numeric code
     * gives an empty string, and 44 maps to "UK", the code getPhoneTypeForIsoCode also accepts.
     */
    public String getCountryIsoByCode(String phoneNumber) {
        if (TextUtils.isEmpty(phoneNumber)) {
            return "";
        }
        String countryCodeStr = DtUtil.getCountryCodeByPhoneNumber(phoneNumber);
        if (TextUtils.isEmpty(countryCodeStr)) {
            return "";
        }
        int countryCode;
        try {
            countryCode = Integer.parseInt(countryCodeStr);
        } catch (Exception e) {
            return "";
        }
        switch (countryCode) {
            case 1:
                return "US";
            case 7:
                return "RU";
            case 31:
                return "NL";
            case 32:
                return "BE";
            case 34:
                return "ES";
            case 44:
                return "UK";
            case 46:
                return "SE";
            case 52:
                return "MX";
            case 53:
                return "CU";
            case 63:
                return "PH";
            case 91:
                return "IN";
            case 92:
                return "PK";
            case 234:
                return "NG";
            case 880:
                return "BD";
            case 977:
                return "NP";
            default:
                return "";
        }
    }

    /**
     * 3 when the user already has any number. Otherwise a device country code of 1 with an IP
     * country code of 0 or 1 gives 1 if the selected type is 1, else 3, and everyone else gets 2.
     */
    public int getGaldeRiaBuyType() {
        ArrayList<GaldeRiaItemOfMine> myNumbers = getMyNumbers();
        if (myNumbers != null && myNumbers.size() > 0) {
            return 3;
        }
        short countryCode = DTSystemContext.getCountryCode();
        int ipCountryCode = AppInfo.getInstance().getIpCountryCode();
        boolean isUsUser = countryCode == 1 && (ipCountryCode == 0 || ipCountryCode == 1);
        TZLog.i(logTag, "getGaldeRiaBuyType...code = " + (int) countryCode + " freeChance "
                + GaldeRiaDataManager.getInstance().getSelectedType() + " ip country Code = " + ipCountryCode);
        if (isUsUser) {
            if (GaldeRiaDataManager.getInstance().getSelectedType() == 1) {
                return 1;
            }
            return 3;
        }
        return 2;
    }

    /**
     * The type comes from the package id, not from getPayType; onGetGaldeRiaListFromServer fills
     * an empty id with DT01001 before calling this.
     */
    public boolean isPayTypeKnown(GaldeRiaItemOfMine item) {
        int payType = getPhoneTypeForMine(item);
        if (payType == 1 || payType == 3 || payType == 2 || payType == 5 || payType == 7
                || payType == 8 || payType == 6 || payType == 9 || payType == 10 || payType == 11) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * A package-id type, which is separate from getPayType; for example the pay type 7 tests
     * elsewhere compare against getPayType, not this.
     */
    public int getPhoneTypeForMine(GaldeRiaItemOfMine item) {
        return getPhoneTypeForPackageId(item.getPackageServiceId());
    }

    /**
     * Unlike getPhoneTypeForApply, country code 1 always gives 1 here with no Canada split, and
     * unlisted codes also give 1.
     */
    public int getPhoneTypeForCountryCode(int countryCode) {
        int phoneType = 1;
        if (countryCode == 44) {
            phoneType = 3;
        } else if (countryCode == 32) {
            phoneType = 5;
        } else if (countryCode == 7) {
            phoneType = 6;
        } else if (countryCode == 34) {
            phoneType = 7;
        } else if (countryCode == 46) {
            phoneType = 8;
        } else if (countryCode == 31) {
            phoneType = 9;
        } else if (countryCode == 86) {
            phoneType = 11;
        }

        return phoneType;
    }

    /**
     * Types 3 and 10 both give "uk"; type 2 is not listed, so it and any other unlisted type give
     * "unknow".
     */
    public String getRegionNameForType(int type) {
        if (type == 1) {
            return "us";
        } else if ((type == 3) || (type == 10)) {
            return "uk";
        } else if (type == 5) {
            return "belgium";
        } else if (type == 6) {
            return "russian";
        } else if (type == 7) {
            return "spain";
        } else if (type == 8) {
            return "sweden";
        } else if (type == 9) {
            return "netherlands";
        } else if (type == 11) {
            return "china";
        } else {
            return "unknow";
        }
    }

    /**
     * A non-empty package id decides the type through getPhoneTypeForPackageId. Otherwise it is
     * the country code, with code 1 split by ISO code into 1 for US and 2 for CA; a code 1 item
     * with another ISO code stays 1.
     */
    public int getPhoneTypeForApply(GaldeRiaInfoCanApply item) {
        String packageId = item.packageServiceId;
        if (!StringUtils.isEmpty(packageId)) {
            return getPhoneTypeForPackageId(packageId);
        }

        int countryCode = item.countryCode;
        String isoCountryCode = item.isoCountryCode;
        int phoneType = 1;
        if (countryCode == 44) {
            phoneType = 3;
            if ("DT03006".equals(item.packageServiceId)) {
                phoneType = 10;
            }
        } else if (countryCode == 1) {
            if (StringUtils.equals("US", isoCountryCode)) {
                phoneType = 1;
            } else if (StringUtils.equals("CA", isoCountryCode)) {
                phoneType = 2;
            }
        } else if (countryCode == 32) {
            phoneType = 5;
        } else if (countryCode == 31) {
            phoneType = 9;
        } else if (countryCode == 7) {
            phoneType = 6;
        } else if (countryCode == 34) {
            phoneType = 7;
        } else if (countryCode == 46) {
            phoneType = 8;
        }else if (countryCode == 86){
            phoneType = 11;
        }
        return phoneType;
    }

    /**
     * Handles the answer to every order sent from this class. On success it updates the number's
     * pay data in the list and database and releases any number being replaced. It then sends
     * secretary notices chosen by payFlag, may set the first caller id, asks for the balance again
     * and posts GaldeRiaChangedEvent. A null answer returns at once.
     */
    public void onOrderPrivateNumberResponse(DTOrderPrivateNumberResponse response) {
        if (response == null) {
            TZLog.i(logTag, "onOrderPrivateNumberResponse...response == null");
            return;
        }
        TZLog.d(logTag, "onOrderPrivateNumberResponse...Result = " + response.getResult());
        boolean success = response.getErrCode() == 0;
        if (success) {
            String expireTime = TimeUtils.formatFileTimestamp((long) response.getExpireTime());
            String phoneNumber = response.getPhoneNumber();
            TZLog.i(logTag, "onOrderPrivateNumberResponse...PhoneNumber = " + phoneNumber + "; ExpireTime" + expireTime);

            // The list entry and the database row get the same pay type, gain, pay, expire and
            // provision values from the answer.
            GaldeRiaDataManager.getInstance().updateItemFromList(phoneNumber, response.getPayType(), response.getGainTime(),
                    response.getPayTime(), response.getExpireTime(), response.getProvision());
            GaldeRiaDataManager.getInstance().saveSelectedNumberAndTime();

            GaldeRiaDbUtil.updateGaldeRia(phoneNumber, response.getPayType(),
                    response.getGainTime(), response.getPayTime(),
                    response.getExpireTime(), response.getProvision());
            // currentItem is the number the new one replaces. Its list entry and row go, it stops
            // being caller id, its expired messages are deleted, and the field is cleared so a
            // later answer does not release it again.
            GaldeRiaItemOfMine currentItem = getCurrentItem();
            if (currentItem != null) {
                String currNumber = currentItem.getPhoneNumber();
                GaldeRiaNumberManager.getInstance().releaseNumber(currNumber);

                if (currNumber.equals(AppInfo.getInstance().getCallerId())) {
                    AppInfo.getInstance().setCallerId("");
                    LocalInfoPrefs.saveCalleridPhoneNumber();
                }

                //delete expired message of this privateNumber
                UtilSecretary.deleteExpiredMessagesOfPhoneNumber(currNumber);

                setCurrentItem(null);
            }

            TZLog.i(logTag, "onOrderPrivateNumberResponse, payFlag:" + response.getPayFlag());
            // payFlag 8 comes from the tril-to-gift order. Renewals with payFlag 2 or 3 and
            // mark-used orders with payFlag 20 get no number-get notice; every other flag does.
            if (response.getPayFlag() == 8) {
                UtilSecretary.secretaryTransferTrilToGift(phoneNumber);
            } else if ((response.getPayFlag() != 3) && (response.getPayFlag() != 20) && (response.getPayFlag() != 2)) {
                UtilSecretary.secretaryPrivatenumberGet(phoneNumber);
            }
            //delete expired message of this privateNumber
            UtilSecretary.deleteExpiredMessagesOfPhoneNumber(phoneNumber);

            // A stored expired-number message of type 533 for this number is removed as well,
            // since the number is active again.
            DTMessage expiredMsg = DatabaseHelper.getInstance().getExpiredMessage(533, phoneNumber);
            if (expiredMsg != null) {
                ChatManager.getInstance().deleteMessageByUser(expiredMsg);
            }

            // orderGaldeRia, orderNumberForCredit, orderNumberForCreditRenew and
            // orderNumberForSpecial store a deducted-credits message by number before sending with
            // payFlag 2 or 3; this sends the notice for payFlag 2, 3 and 6.
            if (response.getPayFlag() == 2 || response.getPayFlag() == 6 || response.getPayFlag() == 3) {
                UtilSecretary.sendSecretaryForDeductedCredits(phoneNumber);
            }

            // The show-tip flag is cleared and saved in the same branch, so only the first
            // successful order becomes caller id this way.
            if (AppInfo.getInstance().getShowTip()) {
                TZLog.d(logTag, "First time apply private number, then set this private phone number as default caller id");
                AppInfo.getInstance().setCallerId(phoneNumber);

                LocalInfoPrefs.saveCalleridPhoneNumber();
                AppInfo.getInstance().setShowTip(false);
                LocalInfoPrefs.saveCalleridIsFirstApplyPrivatenumber();

            }

            // For quota modeTwo the user is told the purchase succeeded and the number is then
            // suspended through DtUtil.
            if (AppInfo.getInstance().getQuota() == ModeConstants.modeTwo) {
                UtilSecretary.secretaryPrivateNumberBuySucessForUnbindUser(phoneNumber);
                TZLog.i(logTag, "onOrderPrivateNumberResponse not bind we trigger suspendPrivateNumberWhenNotBind");
                DtUtil.suspendPrivateNumberWhenNotBind(DTApplication.getInstance().getApplicationContext());
            }

            // Only payFlag 12 asks for a full list refresh after the order.
            if (response.getPayFlag() == 12) {
                DTGetPrivateNumberListCmd listCmd = new DTGetPrivateNumberListCmd();
                TpClient.getInstance().GetPrivateNumberList(listCmd);
            }


            // Free SMS info is refreshed only for numbers whose country code parses as 1.
            if (PhoneNumberParser.getInstance().getCountryCode(phoneNumber) == 1) {
                FreeSmsManager.getInstance().requestFreeSmsInfo();
            }

            // balance changed, refresh balance
            TpClient.getInstance().getMyBalance();

            EventBus.getDefault().post(new GaldeRiaChangedEvent());

        } else {
            TZLog.i(logTag, "onOrderPrivateNumberResponse...errCode = " + response.getErrCode());
        }

        // Tag 1 is set by orderGaldeRia for extra-charge orders. It is forwarded whether or
        // not the order succeeded.
        if (response.getCommandTag() == 1) {
            BlockInboundSmsManager.getInstance().handleApplyExtendPhoneNumberResponse(response);
        }
    }

    /**
     * Posts the number, country code and provider id to /number/lock. Only a response whose data
     * is Boolean true counts as success; a null model or null data reports failure. The callback
     * may be null, in which case the result is only logged.
     */
    public void lockNumberOnServer(String phoneNumber, String countryCode, String provider, final LockNumberCallback callback) {
        DtRequestParams params = new DtRequestParams();
        params.putParam("phoneNumber", phoneNumber);
        params.putParam("countryCode", countryCode);
        params.putParam("providerId", provider);
        DtHttpUtil.INSTANCE.enqueueRequest("/number/lock", params, new HttpResponseCallback<DtBaseModel<Boolean>>() {
            @Override
            public void onResponse(DtBaseModel<Boolean> model) {
                if (model != null && model.getData() != null && model.getData().booleanValue()) {
                    TZLog.i(logTag, "newLockNumber lock success");
                    if (callback != null) {
                        callback.onLockSuccess();
                    }
                } else {
                    TZLog.i(logTag, "newLockNumber lock fail");
                    if (callback != null) {
                        callback.onLockFail();
                    }
                }
            }
        });
    }

    public void startApplyActivity(Activity activity, String packageId) {
        if (activity == null || activity.isFinishing()) {
            return;
        }

        // An empty or unknown package id maps to type 1 and so opens the choose screen.
        int type = getPhoneTypeForPackageId(packageId);

        // Types 1 and 2 open the choose screen; every other type opens
        // ApplyUKGaldeRiaActivity.
        if (type == 1 || type == 2) {
            Intent intent = new Intent(activity, GaldeRiaChooseActivity.class);
            intent.putExtra("applyPhoneType", type);
            activity.startActivity(intent);
        } else {
            Intent intent = new Intent(activity, ApplyUKGaldeRiaActivity.class);
            intent.putExtra("applyPhoneType", type);
            activity.startActivity(intent);
        }
    }

    /**
     * Despite its name, providerId holds the package id. Country codes 44, 32, 31, 7, 34 and 46,
     * or package DT02002, give false; every other country, including 1 and 86, gives true.
     */
    public boolean isSupportedForCountry(GaldeRiaInfoCanApply info) {
        boolean isSupported = true;
        int countryCode = info.countryCode;
        String providerId = info.packageServiceId;

        if ((countryCode == 44) ||
                (countryCode == 32) ||
                (countryCode == 31) ||
                (countryCode == 7) ||
                (countryCode == 34) ||
                (countryCode == 46) ||
                (StringUtils.equals("DT02002", providerId))) {
            isSupported = false;
        }

        return isSupported;
    }

    public ArrayList<GaldeRiaItemOfMine> getMyNumbers() {
        return GaldeRiaDataManager.getInstance().getLocalList();
    }

    /**
     * Works on a new list built from the local list, removing expired, suspended and other-country
     * entries. The index steps back after each removal so the element that slides into that slot
     * is still checked.
     */
    public ArrayList<GaldeRiaItemOfMine> getActiveNumbersByCountry(int countryCode) {
        ArrayList<GaldeRiaItemOfMine> countryPhoneNumbers = new ArrayList<>();
        countryPhoneNumbers.addAll(getMyNumbers());

        if (countryPhoneNumbers.size() > 0) {
            for (int i = 0; i < countryPhoneNumbers.size(); i++) {
                GaldeRiaItemOfMine number = countryPhoneNumbers.get(i);
                if ((number.getIsExpire() == 1) ||
                        (number.getCountryCode() != countryCode) || (number.isSuspendFlag())) {
                    countryPhoneNumbers.remove(i);
                    i--;
                }
            }
        }
        return countryPhoneNumbers;
    }

    /**
     * Decided by package id, so an item with an empty or unknown package id also counts as a US
     * number.
     */
    public boolean isUsNumber(GaldeRiaItemOfMine number) {
        return getPhoneTypeForMine(number) == 1;
    }

    /**
     * The limit is 20 active numbers as counted by GaldeRiaDataManager.getActivePhoneNumbers.
     */
    public boolean canBuyMoreNumbers() {
        return GaldeRiaDataManager.getInstance().getActivePhoneNumbers().size() < 20;
    }

    /**
     * For a number not flagged expired: before expiry it returns the full grace days, and after
     * expiry the days to the end of grace, rounded up and at least 1. Example: 2.5 days past
     * expiry with 7 grace days leaves 4.5 days, which becomes 5. A number flagged expired gives 1.
     */
    public int getRemainingDays(GaldeRiaItemOfMine item) {
        long now = TimeUtils.getServerTimeMillis();
        long expireTime = (long) item.expireTime;
        int gracePeriodDays = getGracePeriodDays(item);
        long gracePeriodEndTime = 86400000 * gracePeriodDays + expireTime;
        int remainingDays = 0;
        if (item.getIsExpire() == 0) {
            if (now >= expireTime) {
                long diff = gracePeriodEndTime - now;
                if (diff <= 0) {
                    remainingDays = 1;
                } else {
                    remainingDays = (int) Math.ceil(diff / 86400000.0);
                }
            } else {
                remainingDays = gracePeriodDays;
            }
        } else {
            remainingDays = 1;
        }
        return remainingDays;
    }

    /**
     * Any non-zero call block setting counts, whichever bits are set.
     */
    public boolean hasCallBlockSetting(GaldeRiaItemOfMine item) {
        return item.getCallBlockSetting() != 0;
    }

    /**
     * Bit 0, value 1, of the call block setting; the three methods below test bits 1, 2 and 3,
     * values 2, 4 and 8.
     */
    public boolean hasCallBlockBit1(GaldeRiaItemOfMine item) {
        int block = item.getCallBlockSetting();
        int bit = (block & (1 << 0));
        return bit != 0;
    }

    public boolean hasCallBlockBit2(GaldeRiaItemOfMine item) {
        int block = item.getCallBlockSetting();
        int bit = (block & (1 << 1));
        return bit != 0;
    }

    public boolean hasCallBlockBit4(GaldeRiaItemOfMine item) {
        int block = item.getCallBlockSetting();
        int bit = (block & (1 << 2));
        return bit != 0;
    }

    public boolean hasCallBlockBit8(GaldeRiaItemOfMine item) {
        int block = item.getCallBlockSetting();
        int bit = (block & (1 << 3));
        return bit != 0;
    }

    /**
     * Returns the setting with bit 2 (value 4) set or cleared and does not store it on the item.
     * Example: 3 set gives 7, and 7 cleared gives 3.
     */
    public int withCallBlockBit4(GaldeRiaItemOfMine item, boolean bit) {
        int block = item.getCallBlockSetting();
        int bit2 = 1 << 2;
        if (bit) {
            return block | bit2;
        } else {
            return block & ~bit2;
        }
    }

    /**
     * Same as withCallBlockBit4 for bit 3 (value 8): 3 set gives 11.
     */
    public int withCallBlockBit8(GaldeRiaItemOfMine item, boolean bit) {
        int block = item.getCallBlockSetting();
        int bit2 = 1 << 3;
        if (bit) {
            return block | bit2;
        } else {
            return block & ~bit2;
        }
    }

    /**
     * Toll-free area codes use the stored toll-free price, other numbers the normal price; a
     * missing or non-positive stored value falls back to 500 or 300. A null number gives 0.
     */
    public int getChangeNumberPrice(GaldeRiaItemOfMine number) {
        int dtPrice = 0;

        if(number == null) {
            return 0;
        }

        getPhoneTypeForMine(number);
        if (GaldeRiaUtil.isTollFreeNumber(String.valueOf(number.areaCode))) {
            dtPrice = TelosPreferences.getInstance().getInt("pref_change_toll_free_number_price");
            TZLog.d("Telos",  "ChangeTollFreePrice read from SF: " + dtPrice);
            if (dtPrice <= 0) {
                dtPrice = 500;
            }
        } else {
            dtPrice = TelosPreferences.getInstance().getInt("pref_change_normal_number_price");
            TZLog.d("Telos",  "ChangeNormalPrice read from SF: " + dtPrice);
            if (dtPrice <= 0) {
                dtPrice = 300;
            }
        }

        return dtPrice;
    }

    // 号码锁定
    public void lockSelectedNumber2(int countryCode, int areaCode, String phoneNumber) {
        DTLockSelectedNumberCmd cmd = new DTLockSelectedNumberCmd();
        cmd.areaCode = areaCode;
        cmd.countryCode = countryCode;
        cmd.phoneNumber = phoneNumber;
        TpClient.getInstance().lockSelectedNumber(cmd);
    }

    public void checkNumberStatus(int countryCode, int areaCode, int phoneType, String phoneNumber) {
        DTCheckNumberStatusCmd cmd = new DTCheckNumberStatusCmd();
        cmd.countryCode = countryCode;
        cmd.areaCode = areaCode;
        cmd.phoneType = phoneType;
        cmd.phoneNumber = phoneNumber;
        TpClient.getInstance().checkNumberStatus(cmd);
    }

    /**
     * Stores the new balance only when it exceeds the stored value by more than 25. Example:
     * stored 100, current 120 keeps 100, while 130 stores 130; a drop is never stored.
     */
    public void saveBalanceIfIncreased(float currentBalance) {
        float ratio = currentBalance - AppInfo.getInstance().getRatio();
        if (ratio > 0) {
            if (ratio > 25) {
                AppInfo.getInstance().setRatio(currentBalance);
                LocalInfoPrefs.saveMyAdEarnBalanceLastValue(currentBalance);
            }
        }
    }

    /**
     * The old list is cleared first, so anyone holding the list from getSupportBicsCountries sees
     * it emptied. A non-null argument then becomes the field itself, and null leaves the emptied
     * list; the result is then saved to prefs.
     */
    public void setSupportBicsCountries(ArrayList<String> countries) {
        this.supportBicsCountries.clear();
        if (countries != null) {
            this.supportBicsCountries = countries;
        }

        saveBicsCountryList(supportBicsCountries);
    }

    public ArrayList<String> getSupportBicsCountries() {
        return supportBicsCountries;
    }

    /**
     * Empty input leaves the list empty. Each array entry is cast to String, and any parse or cast
     * error stops parsing silently, keeping the entries added before it.
     */
    public void parseBicsCountryList(String info) {
        this.supportBicsCountries.clear();
        if (StringUtils.isEmpty(info)) {
            return;
        }
        try {
            JSONObject json = new JSONObject(info);
            JSONArray array = json.optJSONArray("SupportBicsCountryList");
            if (array != null) {
                for (int i = 0; i < array.length(); i++) {
                    String country = (String) array.get(i);
                    this.supportBicsCountries.add(country);
                }

            }
        } catch (Exception e) {
        }
    }

    /**
     * Writes the list as a JSON object under SupportBicsCountryList, the same key
     * parseBicsCountryList reads; a null list is saved as an empty array.
     */
    public void saveBicsCountryList(ArrayList<String> countries) {
        JSONObject json = new JSONObject();

        try {
            JSONArray array = new JSONArray();
            if (countries != null) {
                for (String country : countries) {
                    array.put(country);
                }
            }
            json.put("SupportBicsCountryList", array);
        } catch (Exception e) {
        }

        LocalInfoPrefs.saveSupportBicsCountryList(json.toString());
    }

    /**
     * Stored as the selected type, which getGaldeRiaBuyType and orderNumberForSpecial compare with
     * 1.
     */
    public void saveFreeChance(int freeChance) {
        TZLog.i(logTag, "saveGaldeRiaFreeChance freeChance = " + freeChance);
        GaldeRiaDataManager.getInstance().setSelectedType(freeChance);
        GaldeRiaDataManager.getInstance().saveSelectedType();
    }

    /**
     * Returns true on the first two calls and false from then on, counting each granted try.
     */
    public boolean canTryRenew() {
        int tryCount = renewTryCount;
        if (tryCount < 2) {
            renewTryCount = tryCount + 1;
            TZLog.i(logTag, "canTryRenew mTryRenewTime " + renewTryCount);
            return true;
        }
        return false;
    }

    /**
     * Runs at most once per calendar day, judged against the last mark time, and only with a
     * positive rounded balance. An unexpired pay type 3 number expiring within a month is marked
     * used with a payFlag 20 order. A pay type 7 number that is not suspended, with
     * activityEndTime within a month, is marked through TransferGVManager. Only the first path
     * saves a new mark time here.
     */
    public void checkAndMarkPhoneNumberUsed() {
        long currentTime = System.currentTimeMillis();
        boolean isSameDay = TimeUtils.isSameDateString(LocalInfoPrefs.getTimeMarkGiftPhoneUsed(), currentTime);
        if (isSameDay) {
            return;
        }

        float myBalance = CallRatesUtil.calcUnitsRounded(AppInfo.getInstance().computeVolume());
        TZLog.i(logTag, "checkAndMarkGaldeRiaNumberHasUsed, balance:" + myBalance);
        if (myBalance <= 0) {
            return;
        }

        TZLog.d(logTag, "checkAndMarkGaldeRiaNumberHasUsed ");

        ArrayList<GaldeRiaItemOfMine> myNumbers = GaldeRiaNumberManager.getInstance().getMyNumbers();

        for (GaldeRiaItemOfMine item : myNumbers) {
            if (item != null) {
                if (item.getPayType() == 3 && (item.getIsExpire() == 0)) {
                    boolean isExpireTimeLessOneMonth = isExpireWithinOneMonth((long) item.expireTime);
                    TZLog.i(logTag, "checkAndMarkGaldeRiaNumberHasUsed isLess one month = " + isExpireTimeLessOneMonth + " phoneNumber " + item.getPhoneNumber());
                    if (isExpireTimeLessOneMonth) {
                        orderNumberForMarkUsed(item);
                    }
                } else if (item.getPayType() == 7 && item.gvSuspend == 0) {
                    boolean isExpireTimeLessOneMonth = isExpireWithinOneMonth(item.activityEndTime);
                    TZLog.i(logTag, "checkAndMarkGaldeRiaNumberHasUsed isLess one month = " + isExpireTimeLessOneMonth + " gv phoneNumber " + item.getPhoneNumber());
                    if (isExpireTimeLessOneMonth) {
                        TransferGVManager.getInstance().markNumberUsed(item.getPhoneNumber());
                    }
                }
            }
        }

    }

    /**
     * Auto-renews one eligible number if the rounded balance is at least 100. Candidates are
     * auto-renew numbers with pay type 5 or 6, or pay type 2 with a package type of 1. The first
     * candidate in its renew window is chosen and renewed at its order price with message type
     * 10022, marked special for pay types 5 and 6. Returns false when there is no candidate or the
     * balance is below its price.
     */
    public boolean handleUSRenewalInBuffer(float myBalance) {
        double minimalCharge = 100.0f;

        float currentBalance = CallRatesUtil.calcUnitsRounded(myBalance);
        if (currentBalance < minimalCharge) {
            return false;
        }

        ArrayList<GaldeRiaItemOfMine> myNumbers = getMyNumbers();
        GaldeRiaItemOfMine item = null;
        for (GaldeRiaItemOfMine number : myNumbers) {
            if (!number.isAutoRenew()) {
                continue;
            }
            int payType = number.getPayType();
            if (payType != 5 &&
                    payType != 6) {
                // Reached only for pay types other than 5 and 6: anything but pay type 2 with a US
                // package type is skipped.
                if (payType != 2 ||
                        getInstance().getPhoneTypeForMine(number) != 1) {
                    continue;
                }
            }
            long currentTime = System.currentTimeMillis();
            double targetTime = number.expireTime;
            boolean inRenewWindow = isInRenewWindow(number);
            if (inRenewWindow) {
                item = number;
                break;
            }
        }

        if (item != null) {
            if (currentBalance < item.getOrderPrice()) {
                return false;
            }
            TZLog.i(logTag, "handleUSGaldeRiaRenewInBuffer, will renew:" + item.getPhoneNumber());
            int payType = item.getPayType();
            boolean special = false;
            if (payType == 5 || payType == 6) {
                special = true;
            }
            getInstance().renewNumber(item, special, item.getOrderPrice());
            return true;
        }

        return false;
    }

    /**
     * Auto-renews the first auto-renew number with package type 2 that is in its renew window. It
     * needs a rounded balance of at least getPriceType5, network access and a balance covering
     * that number's own order price. The renewal uses message type 1048610.
     */
    public boolean tryRenewAutoRenewNumber(float myBalance) {
        float currentBalance = CallRatesUtil.calcUnitsRounded(myBalance);
        double minCanUseCredits = OrderPriceManager.getInstance().getPriceType5();
        if (currentBalance < minCanUseCredits) {
            return false;
        }
        ArrayList<GaldeRiaItemOfMine> myNumbers = getMyNumbers();
        GaldeRiaItemOfMine caNumber = null;
        for (GaldeRiaItemOfMine galdeRiaNumber : myNumbers) {
            if (galdeRiaNumber.isAutoRenew()) {
                if (getPhoneTypeForMine(galdeRiaNumber) == 2) {
                    double targetTime = galdeRiaNumber.expireTime;
                    long currentTime = System.currentTimeMillis();
                    boolean isRenewing = isInRenewWindow(galdeRiaNumber);
                    if (isRenewing) {
                        caNumber = galdeRiaNumber;
                        break;
                    }
                }
            }
        }
        if (caNumber != null && NetworkUtil.isNetworkAvailable()) {
            double caPrice = caNumber.getOrderPrice();
            if (currentBalance >= caPrice) {
                renewNumberAtOrderPriceAlt(caNumber);
                return true;
            }
        }
        return false;
    }


    /**
     * Auto-renews at most one non-US number per call, needing a rounded balance of at least 50. A
     * number qualifies when it is auto-renew, not flagged expired, and its expireTime passed less
     * than ukRenewWindowDays ago by server time. Example: 3 days past is 259,200,000 ms, under
     * 432,000,000, so it qualifies. The first type in the order UK, Belgium, Russia, Sweden,
     * Spain, Netherlands, China whose number's price the balance covers is renewed.
     */
    public boolean handleUKRenewal(float myBalance) {
        double minimalCharge = 50;
        float currentBalance = CallRatesUtil.calcUnitsRounded(myBalance);

        if (currentBalance < minimalCharge) {
            return false;
        }

        ArrayList<GaldeRiaItemOfMine> myNumbers = getMyNumbers();
        if (myNumbers == null || myNumbers.size() == 0) {
            return false;
        }

        GaldeRiaItemOfMine ukNumber = null;
        GaldeRiaItemOfMine belgiumNumber = null;
        GaldeRiaItemOfMine russianNumber = null;
        GaldeRiaItemOfMine swedenNumber = null;
        GaldeRiaItemOfMine spainNumber = null;
        GaldeRiaItemOfMine nethelandNumber = null;
        GaldeRiaItemOfMine chinaNumber = null;
        for (GaldeRiaItemOfMine number : myNumbers) {
            if (!number.isAutoRenew()) {
                continue;
            }

            long targetTime = (long) number.expireTime;
            long duration = TimeUtils.getServerTimeMillis() - targetTime;
            int phoneType = getInstance().getPhoneTypeForPackageId(number.getPackageServiceId());
            // in buffer: expired less than the renew window days ago and not yet marked expired
            boolean inRenewWindow = true;
            if (duration <= 0 || number.getIsExpire() != 0 || duration >= 86400000 * ukRenewWindowDays) {
                inRenewWindow = false;
            }

            TZLog.i(logTag, "handleUKGaldeRiaReNew, phoneType:" + phoneType + ", inBuffer:" + inRenewWindow);
            // The loop has no break, so when several numbers of one type qualify, the last one in
            // the list is the one kept.
            if (phoneType == 3 || phoneType == 10) {
                if (inRenewWindow) {
                    ukNumber = number;
                }
            } else if (phoneType == 5) {
                if (inRenewWindow) {
                    belgiumNumber = number;
                }
            } else if (phoneType == 9) {
                if (inRenewWindow) {
                    nethelandNumber = number;
                }
            } else if (phoneType == 7) {
                if (inRenewWindow) {
                    spainNumber = number;
                }
            } else if (phoneType == 8) {
                if (inRenewWindow) {
                    swedenNumber = number;
                }
            } else if (phoneType == 6) {
                if (inRenewWindow) {
                    russianNumber = number;
                }
            } else if (phoneType == 11) {
                if (inRenewWindow) {
                    chinaNumber = number;
                }
            }
        }

        if (ukNumber != null) {
            double ukPrice = ukNumber.getOrderPrice();
            if (currentBalance >= ukPrice) {
                renewNumberAtOrderPrice(ukNumber);
                return true;
            }
        }

        if (belgiumNumber != null) {
            double belgiumPrice = belgiumNumber.getOrderPrice();
            if (currentBalance >= belgiumPrice) {
                renewNumberAtOrderPrice(belgiumNumber);
                return true;
            }
        }

        if (russianNumber != null) {
            double russianPrice = russianNumber.getOrderPrice();
            if (currentBalance >= russianPrice) {
                renewNumberAtOrderPrice(russianNumber);
                return true;
            }
        }

        if (swedenNumber != null) {
            double swedenPrice = swedenNumber.getOrderPrice();
            if (currentBalance >= swedenPrice) {
                renewNumberAtOrderPrice(swedenNumber);
                return true;
            }
        }

        if (spainNumber != null) {
            double spainPrice = spainNumber.getOrderPrice();
            if (currentBalance >= spainPrice) {
                renewNumberAtOrderPrice(spainNumber);
                return true;
            }
        }

        if (nethelandNumber != null) {
            double nethelandPrice = nethelandNumber.getOrderPrice();
            if (currentBalance >= nethelandPrice) {
                renewNumberAtOrderPrice(nethelandNumber);
                return true;
            }
        }
        if (chinaNumber != null) {
            double chinaPrice = chinaNumber.getOrderPrice();
            if (currentBalance >= chinaPrice) {
                renewNumberAtOrderPrice(chinaNumber);
                return true;
            }
        }

        return false;
    }

    public GaldeRiaItemOfMine getPrimaryNumber() {
        return GaldeRiaDataManager.getInstance().getPrimaryItem();
    }

    /**
     * A linear search with equals on each item's number, so a null argument matches nothing and
     * returns null.
     */
    public GaldeRiaItemOfMine findMineByNumber(String number) {
        for (GaldeRiaItemOfMine item : GaldeRiaDataManager.getInstance().getLocalList()) {
            if (item.getPhoneNumber().equals(number)) {
                return item;
            }
        }
        return null;
    }

    /**
     * Minutes of provisioning left, with provision read as minutes and elapsed time from the
     * device clock since gain time. One is always added after truncating. Example: provision 30
     * with 10 min 20 s elapsed leaves 1,180,000 ms, giving 19 + 1 = 20. An unknown number or
     * finished provisioning gives 0.
     */
    public int getRestProvisioningTimeByNumber(String phoneNumber) {
        GaldeRiaItemOfMine item = null;
        for (GaldeRiaItemOfMine next : GaldeRiaDataManager.getInstance().getLocalList()) {
            if (next.getPhoneNumber().equals(phoneNumber)) {
                item = next;
                break;
            }
        }
        if (item == null) {
            TZLog.e(logTag, "can't find phoneNumber = " + phoneNumber + " item");
            return 0;
        }
        long elapsed = (long) (new Date().getTime() - item.getGainTime());
        long provision = item.provision * 60 * 1000;
        long rest = provision - elapsed;
        TZLog.d(logTag, "provision = " + provision + " rest = " + rest);
        if (rest <= 0L) {
            return 0;
        }
        long restMinutes = rest / 60000L + 1L;
        TZLog.d(logTag, "getRestProvisioningTimeByNumber phoneNumber = " + phoneNumber + " restTime = " + restMinutes);
        return (int) restMinutes;
    }

    /**
     * Same calculation as getRestProvisioningTimeByNumber but measured with server time and given
     * the item directly.
     */
    public int getRestProvisioningTimeOfItem(GaldeRiaItemOfMine item) {
        if (item == null) {
            TZLog.e(logTag, "can't find galdeRiaItem...");
            return 0;
        }
        long elapsed = (long) (TimeUtils.getServerTimeMillis() - item.getGainTime());
        long provision = item.provision * 60 * 1000;
        long rest = provision - elapsed;
        TZLog.d(logTag, "provision = " + provision + " rest = " + rest);
        if (rest <= 0L) {
            return 0;
        }
        String phoneNumber = item.getPhoneNumber();
        long restMinutes = rest / 60000L + 1L;
        TZLog.d(logTag, "getRestProvisioningTimeByNumber phoneNumber = " + phoneNumber + " restTime = " + restMinutes);
        return (int) restMinutes;
    }

    /**
     * Prefers the primary number when it is neither suspended nor expired; otherwise the first
     * such number in the local list, or null when none qualifies or the list is empty.
     */
    public GaldeRiaItemOfMine getUsableNumber() {
        if (!hasAnyNumber()) {
            return null;
        }
        GaldeRiaItemOfMine primary = getPrimaryNumber();
        if (primary != null && !primary.isSuspendFlag() && primary.getIsExpire() == 0) {
            return primary;
        }
        for (GaldeRiaItemOfMine item : getMyNumbers()) {
            if (!item.isSuspendFlag() && item.getIsExpire() == 0) {
                return item;
            }
        }
        return null;
    }

    /**
     * How many of the user's numbers can be used now: neither suspended nor expired.
     */
    public int getAvailableNumberCount() {
        int count = 0;
        for (GaldeRiaItemOfMine item : getMyNumbers()) {
            if (!item.isSuspendFlag() && item.getIsExpire() == 0) {
                count++;
            }
        }
        return count;
    }

    /**
     * 3 for a suspended number, 2 for an expired one, 1 otherwise.
     */
    public int getPhoneStatus(GaldeRiaItemOfMine item) {
        // Null gives 0. Suspension is checked before expiry, so a number that is both reports 3.
        if (item == null) {
            return 0;
        }
        if (item.isSuspendFlag()) {
            return 3;
        }
        if (item.getIsExpire() != 0) {
            return 2;
        }
        return 1;
    }

    public boolean hasAvailableNumber() {
        return getUsableNumber() != null;
    }

    public boolean hasAnyNumber() {
        return GaldeRiaDataManager.getInstance().getLocalListSize() > 0;
    }

    /**
     * Renews at the number's own order price with deducted-credits message type 1048609.
     */
    public void renewNumberAtOrderPrice(GaldeRiaItemOfMine number) {
        if (number != null) {
            orderNumberWithPrice(number, false, number.getOrderPrice(), 1048609);
        }
    }

    /**
     * Renews at the given price (the buy screen's two-week renewal), with the same deducted-credits
     * message type as the one-argument renewal.
     */
    public void renewNumberAtOrderPrice(GaldeRiaItemOfMine number, int price) {
        if (number != null) {
            orderNumberWithPrice(number, false, price, 1048609);
        }
    }

    /**
     * Differs from renewNumberAtOrderPrice only in storing message type 1048610.
     */
    public void renewNumberAtOrderPriceAlt(GaldeRiaItemOfMine number) {
        if (number != null) {
            orderNumberWithPrice(number, false, number.getOrderPrice(), 1048610);
        }
    }

    /**
     * Renews with deducted-credits message type 10022.
     */
    public void renewNumber(GaldeRiaItemOfMine number, boolean isSpecialNumber, int orderPrice) {
        orderNumberWithPrice(number, isSpecialNumber, orderPrice, 10022);
    }

    /**
     * Renews with the caller's deducted-credits message type (the buy screen passes 10022).
     */
    public void renewNumber(GaldeRiaItemOfMine number, boolean isSpecialNumber, int orderPrice, int msgType) {
        orderNumberWithPrice(number, isSpecialNumber, orderPrice, msgType);
    }

    /**
     * Only the list entry goes; releaseNumber also deletes the database row.
     */
    public void removeLocalNumber(String mNumber) {
        GaldeRiaDataManager.getInstance().removeItemFromList(mNumber);
    }

    /**
     * Searches for numbers to buy. nxx must be all digits when non-empty, since Integer.parseInt
     * throws otherwise; empty or null sends -1. Providers 2000 and 2001 are always requested, and
     * state and city are used only for US requests that have both.
     */
    public void requestPrivateNumber2(int countryCode, String isoCountryCode, int areaCode, String nxx,
                                      ArrayList<String> areaCodes, String state, String city) {
        DTRequestPrivateNumberCmd cmd = new DTRequestPrivateNumberCmd();
        cmd.areaCode = areaCode;
        cmd.countryCode = countryCode;

        cmd.balance = AppInfo.getInstance().computeVolume();
        TZLog.i(logTag, "requireGaldeRiaNumber balance:" + AppInfo.getInstance().computeVolume());

        if (nxx != null && nxx.length() > 0) {
            cmd.npanxx = Integer.parseInt(nxx);
        } else {
            cmd.npanxx = -1;
        }

        cmd.nearByareaCodeList = areaCodes;


        ArrayList<String> providerIdList = new ArrayList<String>();
        providerIdList.add("2000");
        providerIdList.add("2001");
        cmd.providerIdList = providerIdList;

        cmd.isoCountryCode = isoCountryCode;


        cmd.supportCA = true;

        cmd.state = state;
        cmd.city = city;
        if ("US".equals(isoCountryCode) && !StringUtils.isEmpty(city) && !StringUtils.isEmpty(state)) {
            cmd.useStateCity = 1;
        } else {
            cmd.useStateCity = 0;
        }


        TZLog.d(logTag, "requireGaldeRiaNumber, cmd info:" + cmd.toString());
        TpClient.getInstance().requestPrivateNumber(cmd);
    }

    /**
     * Maps a non-US phone type to its country, ISO code and provider list, with area code 0. Types
     * 3 and 10 both search the UK with providers 2001 and 2007. Types not listed, such as 1 and 2,
     * send the command without country code, ISO code or provider list set here.
     */
    public void requestPrivateNumberByType(int type) {
        DTRequestPrivateNumberCmd cmd = new DTRequestPrivateNumberCmd();
        cmd.areaCode = 0;
        cmd.balance = AppInfo.getInstance().computeVolume();
        cmd.supportCA = true;

        ArrayList<String> providerList = new ArrayList<String>();
        if ((type == 3) || (type == 10)) {
            providerList.add("2001");
            providerList.add("2007");
            cmd.providerIdList = providerList;
            cmd.countryCode = 44;
            cmd.isoCountryCode = "UK";
        } else if (type == 5) {
            providerList.add("2002");
            cmd.providerIdList = providerList;
            cmd.countryCode = 32;
            cmd.isoCountryCode = "BE";
        } else if (type == 6) {
            providerList.add("2003");
            cmd.providerIdList = providerList;
            cmd.countryCode = 7;
            cmd.isoCountryCode = "RU";
        } else if (type == 7) {
            providerList.add("2004");
            cmd.providerIdList = providerList;
            cmd.countryCode = 34;
            cmd.isoCountryCode = "ES";
        } else if (type == 8) {
            providerList.add("2005");
            cmd.providerIdList = providerList;
            cmd.countryCode = 46;
            cmd.isoCountryCode = "SE";
        } else if (type == 9) {
            providerList.add("2006");
            cmd.providerIdList = providerList;
            cmd.countryCode = 31;
            cmd.isoCountryCode = "NL";
        }else if (type == 11) {
            providerList.add("2030");
            cmd.providerIdList = providerList;
            cmd.countryCode = 86;
            cmd.isoCountryCode = "CN";
        }
        TZLog.i(logTag, "requestGaldeRiaListByType, apply phone type:" + type);
        TpClient.getInstance().requestPrivateNumber(cmd);
    }

    /**
     * Always a country code 1 search; the toll-free flag and the current balance go with the
     * input.
     */
    public void requestSpecialNumberList2(String input, boolean isTollFree) {
        DTRequestSpecialNumberListCmd cmd = new DTRequestSpecialNumberListCmd();
        cmd.countryCode = 1;
        cmd.input = input;
        cmd.isTollFreeNumber = isTollFree;
        cmd.balance = AppInfo.getInstance().computeVolume();
        TpClient.getInstance().requestSpecialNumberList(cmd);
    }

    /**
     * Requests NXX values for one NPA, again fixed to country code 1 and sent with the balance.
     */
    public void requestNpaPhoneNumberList(int npa) {
        TZLog.i(logTag, "requestNpaGaldeRiaNumberList...npa=" + npa);
        DTRequestNXXListCmd cmd = new DTRequestNXXListCmd();
        cmd.countryCode = 1;
        cmd.npa = npa;
        cmd.balance = AppInfo.getInstance().computeVolume();
        TpClient.getInstance().requestNXXList(cmd);
    }

    /**
     * The flag is also saved to LocalInfoPrefs; isEnabled returns the in-memory value only.
     */
    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
        LocalInfoPrefs.saveIsShowedGaldeRiaGetDialogForCallEnd(enabled);
    }

    public boolean isEnabled() {
        return this.enabled;
    }

    public void setCurrentItem(GaldeRiaItemOfMine item) {
        this.currentItem = item;
    }

    public GaldeRiaItemOfMine getItemByNumber(String number) {
        return GaldeRiaDataManager.getInstance().getItemByPhoneNumber(number);
    }

    public GaldeRiaItemOfMine getCurrentItem() {
        return currentItem;
    }

    /**
     * Null or empty numbers are ignored; otherwise the list entry is removed before the database
     * row.
     */
    public void releaseNumber(String privateNumber) {
        if (privateNumber != null && !privateNumber.isEmpty()) {
            removeLocalNumber(privateNumber);
            GaldeRiaDbUtil.deleteByPhoneNumber(privateNumber);
        }
    }

    public void updateNumberSetting(GaldeRiaItemOfMine item) {
        DTPrivateNumberSettingCmd cmd = buildSettingCmd(item);
        if (cmd != null) {
            TpClient.getInstance().privateNumberSetting(cmd);
        }
    }

    public void updateNumberSettingWithTag(GaldeRiaItemOfMine item, int commandTag) {
        DTPrivateNumberSettingCmd cmd = buildSettingCmdWithTag(item, commandTag);
        if (cmd != null) {
            TpClient.getInstance().privateNumberSetting(cmd);
        }
    }

    public final DTPrivateNumberSettingCmd buildSettingCmd(GaldeRiaItemOfMine item) {
        return buildSettingCmdWithTag(item, -1);
    }

    /**
     * Copies the item's name, flags, forwarding, voicemail, auto SMS reply and auto-renew settings
     * into a setting command. The tag is set only when positive, so the -1 from buildSettingCmd
     * leaves it untagged. A null item gives null, which both update methods treat as nothing to
     * send.
     */
    public final DTPrivateNumberSettingCmd buildSettingCmdWithTag(GaldeRiaItemOfMine item, int commandTag) {
        if (item == null) {
            return null;
        }
        DTPrivateNumberSettingCmd cmd = new DTPrivateNumberSettingCmd();
        cmd.phoneNumber = item.getPhoneNumber();
        cmd.displayName = item.displayName;
        cmd.primaryFlag = item.primaryFlag;
        cmd.silentFlag = item.silentFlag;
        cmd.suspendFlag = item.isSuspendFlag();
        cmd.callForwardFlag = item.callForwardFlag;
        cmd.forwardNumber = item.getForwardNumber();
        cmd.forwardCountryCode = item.forwardCountryCode;
        cmd.forwardDestCode = item.forwardDestCode;
        cmd.useVoicemail = item.getUseVoicemail();
        cmd.defaultGreetings = item.defaultGreetings;
        cmd.voicemailId = item.getVoicemailId();
        cmd.autoSMSReply = item.autoSMSReply;
        cmd.autoSMSContent = item.autoSMSContent;
        cmd.autoRenew = item.autoRenew;
        if (commandTag > 0) {
            cmd.setCommandTag(commandTag);
        }
        TZLog.d(logTag, "privateNumberSetting...num=" + item.getPhoneNumber() + "; AutoSMSContent=" + item.autoSMSContent);
        TZLog.d(logTag, "FORWARD NUMBER...FLAG=" + item.callForwardFlag + "; FORWARD NUMBER=" + item.getForwardNumber()
                + ";  FORWARD DESCODE= " + item.forwardDestCode);
        // The filter JSON is rebuilt from the item's fields and written to both the item and the
        // command, so the local copy matches what is sent.
        String filterSetting = GaldeRiaJson.toFilterSettingJson(item).toString();
        TZLog.d(logTag, "privateNumberSetting...filterSetting=" + filterSetting);
        item.setFilterSetting(filterSetting);
        cmd.setFilterSetting(filterSetting);
        return cmd;
    }


    /**
     * Notified once, after a successful delete answer and before the local cleanup.
     */
    public interface DeleteCallback {
        void onDeleteComplete();
    }

    /**
     * Exactly one method runs per lockNumberOnServer response: success only when the server
     * returns data true.
     */
    public interface LockNumberCallback {
        void onLockFail();

        void onLockSuccess();
    }
}
