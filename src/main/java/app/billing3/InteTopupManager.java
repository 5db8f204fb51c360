/*
 * Runs the international top-up client flow through one shared manager. Request methods build
 * commands and send them through TpClient, and the matching handle methods receive the server
 * answers, cache what they carry and re-post them on the EventBus for screens. The caches are kept
 * in fields: products keyed by ISO code plus number, country support and promotions keyed by ISO
 * code, charge history, and pushed reminder promotions. Database and reminder-file work runs on
 * DbWriteThread, and the results are swapped into memory on the main thread. A screen registers
 * through setActivity so dialogs can be shown, and calls release when it leaves.
 */
package app.billing3;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.widget.Toast;

import app.core.AppInfo;
import app.util.PendingIntentFlags;
import app.util.TimeUtils;
import app.util.AppStorage;
import app.util.KeyboardUtil;
import app.util.BroadcastActions;
import app.util.LocalInfoPrefs;
import app.util.CountryCodes;
import app.util.ToolsForEmail;
import app.resources.StringIds;
import app.callhistory.db.DbWriteThread;
import app.dialog2.CustomDialog;
import app.data.setting.TextFlagHolder;
import app.billing2.BillingManager;
import app.analytics.AnalyticsLogger;

import java.io.File;
import java.text.NumberFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Currency;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.TimeZone;

import org.apache.commons.lang.StringUtils;

import me.elrania.app.im.activity.DTActivity;
import me.elrania.app.im.activity.WebViewHelpActivity;
import me.elrania.app.im.datatype.BillingKeyInfoCmd;
import me.elrania.app.im.datatype.BillingKeyInfoResponse;
import me.elrania.app.im.datatype.CreditCardInfo;
import me.elrania.app.im.datatype.DTInteTopupCheckCountryCmd;
import me.elrania.app.im.datatype.DTInteTopupCheckCountryResponse;
import me.elrania.app.im.datatype.DTInteTopupCheckUserEnableCmd;
import me.elrania.app.im.datatype.DTInteTopupCheckUserEnableResponse;
import me.elrania.app.im.datatype.DTInteTopupChooseProductCmd;
import me.elrania.app.im.datatype.DTInteTopupChooseProductResponse;
import me.elrania.app.im.datatype.DTInteTopupGetChargeHistoryCmd;
import me.elrania.app.im.datatype.DTInteTopupGetChargeHistoryResponse;
import me.elrania.app.im.datatype.DTInteTopupGetProductListCmd;
import me.elrania.app.im.datatype.DTInteTopupGetProductListResponse;
import me.elrania.app.im.datatype.DTInteTopupGetPromotionCountryListResponse;
import me.elrania.app.im.datatype.InteTopupChargeModel;
import me.elrania.app.im.datatype.InteTopupProduct;
import me.elrania.app.im.intetopup.InteTopupAlarmReceiver;
import me.elrania.app.im.intetopup.InteTopupCustomer;
import me.elrania.app.im.intetopup.InteTopupPromotion;
import me.elrania.app.im.manager.DTApplication;
import me.elrania.app.im.tp.TpClient;
import me.elrania.app.im.util.DTTimer;
import me.elrania.app.im.util.DtUtil;
import me.syvovik.app.im.datatype.DTRestCallBase;
import me.syvovik.app.im.log.TZLog;

import org.json.JSONArray;
import org.json.JSONObject;

public class InteTopupManager {
    /**
     * Screen used for wait and error dialogs, set by setActivity and cleared by release. While it
     * is null, handleChooseProductResponse shows no error dialog and hideWaitDialog falls back to
     * the application's current activity.
     */
    public DTActivity activity;
    /**
     * Server answers to checkCountrySupport keyed by ISO code. Once a code is present, later
     * checks answer from this map without a new request, and nothing in this class removes an
     * entry.
     */
    public HashMap<String, Boolean> countrySupport = new HashMap<>();
    /**
     * Promotions carried by check-country responses, keyed by ISO code. Only non-empty lists are
     * stored, so a later empty answer leaves an earlier list in place.
     */
    public HashMap<String, ArrayList<InteTopupPromotion>> promotionsByCountry = new HashMap<>();

    public InteTopupPromotion pendingPromotion;
    /**
     * The last check-country request sent. handleCheckCountryResponse takes the ISO code from it
     * to know which country an answer belongs to. Only one request is tracked, so a second check
     * sent before the first answer overwrites it.
     */
    public DTInteTopupCheckCountryCmd checkCountryCmd;

    public void reset() {
    }

    /**
     * Holder-class idiom: InstanceHolder is initialised on the first call, and JVM class
     * initialisation creates the single instance exactly once, even under concurrent first calls.
     */
    public static InteTopupManager getInstance() {
        return InstanceHolder.instance;
    }

    public static final class InstanceHolder {
        public static final InteTopupManager instance = new InteTopupManager();
    }

    public InteTopupManager() {
        String appDir = KeyboardUtil.y();
        // Only a non-empty result sets the reminder file path. Otherwise remindPromFilePath stays
        // null, loadRemindPromotionsFromFile returns null and savePromotionToLocal returns false.
        if (appDir != null && !appDir.isEmpty()) {
            remindPromFilePath = appDir + "/remind_prom.txt";
        }
    }

    /**
     * The product-list request in flight. While it is non-null, requestProductList sends nothing.
     * It is cleared by handleProductListResponse or by the 30-second timeout.
     */
    public DTInteTopupGetProductListCmd productListCmd;
    /**
     * Successful, non-empty product lists keyed by ISO code concatenated with the target number,
     * e.g. "MX" and "5512345678" give "MX5512345678". Entries stay until clearProductCache is
     * called.
     */
    public HashMap<String, ArrayList<InteTopupProduct>> productsByCountry = new HashMap<>();
    // 网络请求超时的定时器
    public DTTimer productListTimer;

    public final DTInteTopupGetProductListCmd createProductListCmd(String countryCode, String isoCountryCode, String number) {
        DTInteTopupGetProductListCmd cmd = new DTInteTopupGetProductListCmd();
        cmd.countryCode = countryCode;
        cmd.isoCountryCode = isoCountryCode;
        cmd.targetNumber = number;
        return cmd;
    }

    /**
     * Stores cmd as the pending request only; it starts no timer and sends nothing.
     */
    public static DTInteTopupGetProductListCmd setProductListCmdFor(InteTopupManager manager, DTInteTopupGetProductListCmd cmd) {
        manager.productListCmd = cmd;
        return cmd;
    }

    /**
     * Answers from the cache by posting a synthetic response on the EventBus. Otherwise it sends a
     * request whose answer arrives through handleProductListResponse. If the key is cached but
     * holds a null or empty list, nothing is posted and nothing is sent.
     */
    public void getProductList(String countryCode, String isoCountryCode, String number, DTTimer.OnTimerListener timedOutListener) {
        TZLog.i("InteTopupManager", "getProductList, " + String.format("%s-%s-%s", countryCode, isoCountryCode, number));
        DTInteTopupGetProductListCmd cmd = this.createProductListCmd(countryCode, isoCountryCode, number);
        // Must build the key the same way as handleProductListResponse, or cached lists are never
        // found.
        String key = isoCountryCode + number;
        if (this.productsByCountry.containsKey(key)) {
            ArrayList<InteTopupProduct> products = this.productsByCountry.get(key);
            if (products != null && products.size() > 0) {
                DTInteTopupGetProductListResponse resp = new DTInteTopupGetProductListResponse();
                resp.productList = products;
                org.greenrobot.eventbus.EventBus.getDefault().post(resp);
            }
        } else {
            this.requestProductList(cmd, timedOutListener);
        }

    }

    /**
     * Allows one request at a time. While productListCmd is set, a new call is dropped and its
     * listener is never called.
     */
    public final void requestProductList(DTInteTopupGetProductListCmd cmd, final DTTimer.OnTimerListener listener) {
        if (cmd != null && this.productListCmd == null) {
            this.productListCmd = cmd;
            // When 30000 ms pass without a response, productListCmd is cleared so a later call can
            // send again, and then the caller's listener is told.
            this.productListTimer = new DTTimer(30000L, false, new DTTimer.OnTimerListener() {
                @Override
                public void onTimer(DTTimer timer) {
                    InteTopupManager.this.productListCmd = null;
                    if (listener != null) {
                        listener.onTimer(timer);
                        return;
                    }
                }
            });
            // The timer is started before sending, so a request that is never answered still frees
            // the slot.
            this.productListTimer.start();
            TpClient.getInstance().inteTopupGetProductList(cmd);
        }
    }

    /**
     * Stops the timeout and caches the list on success. The response is posted whatever its error
     * code. productListCmd is cleared only after posting, because the cache key is read from it.
     */
    public void handleProductListResponse(DTInteTopupGetProductListResponse response) {
        if (response != null) {
            TZLog.d("InteTopupManager", "handleGetProductListResponse, response = " + response.toString());
            if (this.productListTimer != null) {
                this.productListTimer.stop();
            }

            if (response.getErrCode() == 0) {
                ArrayList<InteTopupProduct> products = response.productList;
                if (products != null && products.size() > 0 && this.productListCmd != null) {
                    // Matches the key built in getProductList. If the timeout has already cleared
                    // productListCmd, the list is posted but not cached.
                    String key = this.productListCmd.isoCountryCode + this.productListCmd.targetNumber;
                    this.productsByCountry.put(key, products);
                }
            }

            org.greenrobot.eventbus.EventBus.getDefault().post(response);
            this.productListCmd = null;
        }
    }

    // cache country info
    public ArrayList<String> countryList;

    public void setCountryList(ArrayList<String> countryList) {
        this.countryList = countryList;
    }

    public ArrayList<String> getCountryList() {
        return this.countryList;
    }

    public void clearProductCache() {
        this.productsByCountry.clear();
    }

    /**
     * Charge records, newest first when filled by handleChargeHistoryResponse. The same list
     * object is refilled in place, so a reference taken from getChargeHistory sees later updates.
     */
    public ArrayList<InteTopupChargeModel> chargeHistory = new ArrayList<>();

    /**
     * Copies into the existing list. The argument must not be null. Passing the list returned by
     * getChargeHistory leaves it empty, because it is cleared before the copy.
     */
    public void setChargeHistory(ArrayList<InteTopupChargeModel> chargeHistory) {
        this.chargeHistory.clear();
        this.chargeHistory.addAll(chargeHistory);
    }

    public ArrayList<InteTopupChargeModel> getChargeHistory() {
        return this.chargeHistory;
    }

    public ArrayList<CreditCardInfo> getCreditCards() {
        return this.creditCards;
    }

    public ArrayList<CreditCardInfo> creditCards = new ArrayList<>();

    /**
     * Returns null, never an empty list, for a null code, an unknown code or a stored empty list.
     */
    public ArrayList<InteTopupPromotion> getPromotionsByCountry(String countryIso) {
        if (countryIso != null && this.promotionsByCountry != null && this.promotionsByCountry.size() != 0) {
            if (this.promotionsByCountry.containsKey(countryIso)) {
                ArrayList<InteTopupPromotion> proms = this.promotionsByCountry.get(countryIso);
                if (proms != null && proms.size() != 0) {
                    return proms;
                }
                return null;
            }
        }
        return null;
    }

    public void setRemindPromotions(ArrayList<InteTopupPromotion> list) {
        this.remindPromotions = list;
    }

    /**
     * Unexpired pushed promotions, replaced as a whole by readPushedPromotionsAsync through
     * setRemindPromotions.
     */
    public ArrayList<InteTopupPromotion> remindPromotions = new ArrayList<>();
    public String remindPromFilePath;

    public ArrayList<InteTopupPromotion> getRemindPromotions() {
        return this.remindPromotions;
    }

    /**
     * Reads a JSON object whose "remindProms" array holds one object per promotion. Entries that
     * fromJSONObject turns into null are skipped. It returns null, never an empty list, when the
     * path is unset, the file is missing or empty, parsing fails, or no entry is valid. It does
     * file I/O, and its caller runs it on DbWriteThread.
     */
    public ArrayList<InteTopupPromotion> loadRemindPromotionsFromFile() {
        if (this.remindPromFilePath != null && !this.remindPromFilePath.isEmpty()) {
            File remindPromFile = new File(this.remindPromFilePath);
            if (!remindPromFile.exists()) {
                return null;
            }

            String savedContent = KeyboardUtil.s(remindPromFile);
            if (savedContent != null && !savedContent.isEmpty()) {
                ArrayList<InteTopupPromotion> promsFromLocal = new ArrayList<>();

                try {
                    JSONObject jsonObj = new JSONObject(savedContent);
                    JSONArray remindPromArr = jsonObj.getJSONArray("remindProms");

                    int i = 0;
                    for (int len = remindPromArr.length(); i < len; ++i) {
                        JSONObject remindPromObj = remindPromArr.getJSONObject(i);
                        InteTopupPromotion prom = InteTopupPromotion.fromJSONObject(remindPromObj);
                        if (prom != null) {
                            promsFromLocal.add(prom);
                        }
                    }

                    if (promsFromLocal.size() > 0) {
                        return promsFromLocal;
                    }

                    return null;
                } catch (Exception ex) {
                    return null;
                }
            } else {
                return null;
            }
        } else {
            return null;
        }
    }

    /**
     * Returns null when CountryCodes has no resource for the code. Otherwise the resource name
     * becomes the file name, e.g. a resource "abc" gives ".../countrylogo/abc.png".
     */
    public String getCountryLogoUrl(String isoCountry) {
        String resId = CountryCodes.getCountryResource(isoCountry);
        return null == resId ? null : "http://res.example/countrylogo/" + resId + ".png";
    }

    public void openWebHelp(Activity activity, int resId, String url) {
        Bundle bundle = new Bundle();
        // WebViewHelpActivity receives the title resource id and the URL as extras under the keys
        // "Title" and "URL".
        bundle.putInt("Title", resId);
        bundle.putString("URL", url);

        Intent intent = new Intent(activity, WebViewHelpActivity.class);
        intent.putExtras(bundle);
        activity.startActivity(intent);
    }

    /**
     * Normalises the locale's short date to slash separators. It strips one leading and one
     * trailing non-digit, then turns every other non-digit into "/". Example: "12.05.24." becomes
     * "12.05.24", then "12/05/24".
     */
    public String formatDate(long timestamp) {
        String date = TimeUtils.formatDateShort(new Date(timestamp));

        try {
            date = date.replaceAll("^\\D", "");
            date = date.replaceAll("\\D$", "");
            date = date.replaceAll("\\D", "/");
            return date;
        } catch (Exception e) {
            return TimeUtils.formatDateShort(new Date(timestamp));
        }
    }

    public int getTimezoneOffsetSeconds() {
        // Includes any daylight-saving shift in force now, e.g. UTC+5:30 gives 19800.
        return TimeZone.getDefault().getOffset(System.currentTimeMillis()) / 1000;
    }

    /**
     * Strips the prefix once, only when the number starts with it, e.g. ("1", "15551234") gives
     * "5551234". A null argument returns the number unchanged.
     */
    public static String removePrefix(String prefix, String phoneNumber) {
        if (phoneNumber != null && prefix != null && phoneNumber.startsWith(prefix)) {
            phoneNumber = phoneNumber.substring(prefix.length());
        }
        return phoneNumber;
    }

    /**
     * Groups the number from the left, and the last group takes the remainder. Example:
     * "5551234567" with 3 and " " gives k = ceil(10/3) = 4, so "555 123 456 7". A null number, or
     * one shorter than groupSize, is returned as is. groupSize must be positive.
     */
    public String insertSeparatorEvery(String phoneNumber, int groupSize, String token) {
        if(phoneNumber != null && phoneNumber.length() >= groupSize) {
            StringBuilder sb = new StringBuilder();
            char[] ch = phoneNumber.toCharArray();
            int k = (int)Math.ceil((double)ch.length / (double)groupSize);
            int i = 0;

            while(i < k) {
                String temp;
                int start = i * groupSize;
                if (i == k - 1) {
                    temp = phoneNumber.substring(start);
                } else {
                    temp = phoneNumber.substring(start, start + groupSize);
                }

                if (i == 0) {
                    sb.append(temp);
                } else {
                    sb.append(token + temp);
                }

                ++i;
            }

            return sb.toString();
        } else {
            return phoneNumber;
        }
    }

    public void setUserEnable(boolean enable) {
    }

    public boolean isUserEnabled() {
        return false;
    }

    /**
     * Closes the wait dialog first. Only error code 50101 marks the country unsupported; every
     * other code, including other errors, is cached as supported. resp must not be null.
     */
    public void handleCheckCountryResponse(DTInteTopupCheckCountryResponse resp) {
        TZLog.i("InteTopupManager", "handleCheckCountrySupportResponse, response = " + resp);
        this.hideWaitDialog();
        boolean isSupport = true;
        if (resp.getErrCode() == 50101) {
            isSupport = false;
        }

        // Without a recorded request the answer is dropped. The request is not cleared afterward,
        // so a later stray answer would be filed under the same country.
        if (this.checkCountryCmd != null) {
            String isoCode = this.checkCountryCmd.isoCountryCode;
            ArrayList<InteTopupPromotion> promList = resp.promotionList;
            if (promList != null && promList.size() > 0) {
                this.promotionsByCountry.put(isoCode, promList);
            }

            this.countrySupport.put(isoCode, isSupport);
            this.postCountrySupport(isoCode, isSupport);
        }

    }

    /**
     * The answer always comes back as a TextFlagHolder event from postCountrySupport. It is posted
     * at once for a cached country, and otherwise after the server replies through
     * handleCheckCountryResponse. A new request shows a 20-second wait dialog when a screen is
     * registered.
     */
    public void checkCountrySupport(String countryCode, String isoCountryCode, DTActivity.TimeoutListener timeoutListener) {
        TZLog.i("InteTopupManager", "checkCountrySupport, isoCountryCode:" + isoCountryCode);
        if (this.countrySupport.containsKey(isoCountryCode)) {
            TZLog.i("InteTopupManager", "checkCountrySupport, has requested.");
            boolean isSupport = (Boolean)this.countrySupport.get(isoCountryCode);
            this.postCountrySupport(isoCountryCode, isSupport);
        } else {
            DTInteTopupCheckCountryCmd cmd = new DTInteTopupCheckCountryCmd();
            cmd.isoCountryCode = isoCountryCode;
            if (this.activity != null) {
                this.activity.showTimedDialogSimple(20000, StringIds.wait, timeoutListener);
            }

            TZLog.i("InteTopupManager", "checkCountrySupport, cmd info:" + cmd.toString());
            TpClient.getInstance().inteTopupCheckCountry(cmd);
            // Recorded so handleCheckCountryResponse can tell which country the answer is for.
            this.checkCountryCmd = cmd;
        }

    }

    /**
     * Subscribers match the event by its text, the ISO code, and read support from its flag.
     */
    public final void postCountrySupport(String isoCountryCode, boolean isSupport) {
        TZLog.i("InteTopupManager", "onCheckCountrySupport, isoCountryCode:" + isoCountryCode + ", isSupport:" + isSupport);
        TextFlagHolder eventData = new TextFlagHolder();
        eventData.setText(isoCountryCode);
        eventData.setFlag(isSupport);
        org.greenrobot.eventbus.EventBus.getDefault().post(eventData);
    }

    /**
     * On success, it broadcasts INTE_TOPUP_USER_ENABLE_CHANGED only when the new value differs
     * from isUserEnabled, then stores and persists the value. Whatever the error code, the charge
     * history is requested if top-up is enabled and none is in memory.
     */
    public void handleCheckUserEnableResponse(DTInteTopupCheckUserEnableResponse response) {
        if (response != null) {
            TZLog.i("InteTopupManager", "onCheckUserEnableResponse, response:" + response.toString());
            if (response.getErrCode() == 0) {
                boolean isEnable = response.enable;
                if (this.isUserEnabled() != isEnable) {
                    DTApplication.getInstance().sendBroadcast(new Intent(BroadcastActions.INTE_TOPUP_USER_ENABLE_CHANGED));
                }

                this.setUserEnable(isEnable);
                TZLog.i("InteTopupManager", "onCheckUserEnableResponse, isEnable:" + isEnable);
                LocalInfoPrefs.saveInteTopupEnable(isEnable);
            }

            if (this.isUserEnabled()) {
                ArrayList<InteTopupChargeModel> models = this.getChargeHistory();
                if (models != null && models.size() != 0) {
                    TZLog.i("InteTopupManager", "onCheckUserEnableResponse, charge history in memory:" + models.size());
                } else {
                    TZLog.i("InteTopupManager", "onCheckUserEnableResponse, request charge history from server");
                    this.requestChargeHistory();
                }
            }

        }
    }

    /**
     * Command tag 1, set by chooseProduct for an "AF" selection, is logged as a product-selection
     * result, and every other tag as a payment transaction. On success the response is posted. On
     * failure the wait dialog closes and an error dialog appears only while a screen is registered
     * and the app is in the foreground.
     */
    public void handleChooseProductResponse(final DTInteTopupChooseProductResponse resp) {
        TZLog.i("InteTopupManager", "handleChooseProductResponse, response = " + resp);
        int errCode = resp.getErrCode();
        if (resp.getCommandTag() == 1) {
            AnalyticsLogger.getInstance().logEventFull("inte_topup", "topup_select_product_errorcode", "" + errCode, 0L);
        } else {
            AnalyticsLogger.getInstance().logEventFull("inte_topup", "topup_pay_apply_transaction_errorcode", "" + errCode, 0L);
        }

        if (errCode == 0) {
            org.greenrobot.eventbus.EventBus.getDefault().post(resp);
        } else {
            if (this.activity != null) {
                this.activity.cancelPendingDialog();
            }
            if (this.activity != null && !DTApplication.getInstance().isInBackground()) {
                Resources res = DTApplication.getInstance().getResources();
                String errMsg;
                // Error codes 50201–50204 and 50220–50222 each map to their own message, and any
                // other failure shows the generic unreachable-server text.
                if (resp.getErrCode() == 50201) {
                    errMsg = res.getString(StringIds.inte_topup_anti_fraud_one_phone_money_limit);
                } else if (resp.getErrCode() == 50202) {
                    errMsg = res.getString(StringIds.inte_topup_anti_fraud_all_phone_money_limit);
                } else if (resp.getErrCode() == 50203) {
                    errMsg = res.getString(StringIds.inte_topup_anti_fraud_one_weak_count_limit);
                } else if (resp.getErrCode() == 50204) {
                    errMsg = res.getString(StringIds.inte_topup_anti_fraud_one_month_phones_limit);
                } else if (resp.getErrCode() == 50220) {
                    errMsg = res.getString(StringIds.inte_topup_anti_fraud_low_credit_line);
                } else if (resp.getErrCode() == 50221) {
                    errMsg = res.getString(StringIds.inte_topup_anti_fraud_illegal_ip);
                } else if (resp.getErrCode() == 50222) {
                    errMsg = res.getString(StringIds.inte_topup_anti_fraud_pending_transaction);
                } else {
                    errMsg = res.getString(StringIds.server_response_unreached);
                }

                CustomDialog.createWithNoteAndPrimaryButton(this.activity, res.getString(StringIds.error), errMsg, (String)null, res.getString(StringIds.ok), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
            }

        }
    }

    /**
     * With no registered screen, it dismisses the dialog on the application's current DTActivity,
     * if there is one.
     */
    public final void hideWaitDialog() {
        if (this.activity != null) {
            this.activity.cancelPendingDialog();
        } else {
            DTActivity curActivity = DTApplication.getInstance().getDtActivity();
            if (curActivity != null) {
                curActivity.cancelPendingDialog();
            }
        }

    }

    /**
     * Sends nothing if customer or product is null. isAF alone sets action "AF" and command tag 1,
     * and isOrder alone sets "order". When both or neither are set, action and tag are left at
     * their defaults.
     */
    public void chooseProduct(InteTopupCustomer customer, InteTopupProduct product, boolean isAF, boolean isOrder) {
        TZLog.i("InteTopupManager", "chooseProduct");
        if (customer != null && product != null) {
            DTInteTopupChooseProductCmd cmd = new DTInteTopupChooseProductCmd();
            cmd.deviceId = TpClient.getInstance().getDeviceId();
            cmd.isoCountryCode = customer.getIsoCode();
            cmd.countryCode = customer.getCountryCode();
            cmd.targetNumber = customer.getTargetPhoneNumber();
            cmd.productInfo = product.getProductInfo();
            if (!isAF || !isOrder) {
                if (isAF) {
                    cmd.action = "AF";
                    cmd.setCommandTag(1);
                } else if (isOrder) {
                    cmd.action = "order";
                }
            }
            TpClient.getInstance().inteTopupChooseProduct(cmd);
        }
    }

    /**
     * Stores the Braintree info and posts the response only when braintreeInfo is non-null.
     * Otherwise subscribers receive no event.
     */
    public void handleBillingKeyInfoResponse(BillingKeyInfoResponse resp) {
        TZLog.i("InteTopupManager", "handleBillinfKeyInfo, response:" + resp.toString());
        String bkey = resp.braintreeInfo;
        if (bkey != null) {
            BillingManager.getInstance().setBraintreeAccountInfo(bkey);
            org.greenrobot.eventbus.EventBus.getDefault().post(resp);
        }
    }

    /**
     * If BillingManager already holds the account, an empty response is posted at once so
     * subscribers can go on without a server call. Otherwise the request is answered through
     * handleBillingKeyInfoResponse.
     */
    public void requestBillingKeyInfo() {
        TZLog.i("InteTopupManager", "getBillingKeyInfo");
        if (BillingManager.getInstance().getBraintreeAccount() == null) {
            BillingKeyInfoCmd cmd = new BillingKeyInfoCmd();
            cmd.deviceId = TpClient.getInstance().getDeviceId();
            TZLog.i("InteTopupManager", "start getBillingKeyInfo");
            TpClient.getInstance().billingKeyInfo(cmd);
        } else {
            BillingKeyInfoResponse response = new BillingKeyInfoResponse();
            org.greenrobot.eventbus.EventBus.getDefault().post(response);
        }

    }

    public long getLastChargeHistoryTime() {
        return this.lastChargeHistoryTime;
    }

    public void setLastChargeHistoryTime(long lastChargeHistoryTime) {
        this.lastChargeHistoryTime = lastChargeHistoryTime;
    }

    /**
     * Wall-clock milliseconds of the last successful history fetch, 0 until one succeeds.
     */
    public long lastChargeHistoryTime;

    /**
     * Run after login: asks whether top-up is open to this user in the user's country (the answer
     * goes to handleCheckUserEnableResponse) and which countries have promotions (to
     * handlePromotionCountryListResponse).
     */
    public void requestTopupInfo() {
        DTInteTopupCheckUserEnableCmd cmd = new DTInteTopupCheckUserEnableCmd();
        cmd.countryCode = String.valueOf(AppInfo.getInstance().getCountryCode());
        TZLog.i("InteTopupManager", "requestTopupInfo, countryCode:" + cmd.countryCode);
        TpClient.getInstance().inteTopupCheckUserEnable(cmd);
        TpClient.getInstance().inteTopupGetPromotionCountryList();
    }

    public void requestChargeHistory() {
        DTInteTopupGetChargeHistoryCmd cmd = new DTInteTopupGetChargeHistoryCmd();
        cmd.deviceId = TpClient.getInstance().getDeviceId();
        // Asks for charges of every status; the answer arrives through
        // handleChargeHistoryResponse.
        cmd.statusType = InteTopupChargeModel.STATUS_ALL;
        TpClient.getInstance().inteTopupGetChargeHistory(cmd);
    }

    /**
     * On success it stamps the fetch time even when the list is null. A non-null list is sorted,
     * replaces the in-memory history and is saved to the database. The response is posted for
     * every error code.
     */
    public void handleChargeHistoryResponse(DTInteTopupGetChargeHistoryResponse response) {
        if (response != null) {
            int errCode = response.getErrCode();
            TZLog.i("InteTopupManager", "onGetChargeHistoryFromServer, errorCode:" + errCode);
            if (errCode == 0) {
                this.setLastChargeHistoryTime(System.currentTimeMillis());
                ArrayList<InteTopupChargeModel> chargeHistory = response.chargeHistoryList;
                if (chargeHistory != null) {
                    TZLog.i("InteTopupManager", "onGetChargeHistoryFromServer, size:" + chargeHistory.size());
                    Collections.sort(chargeHistory, new Comparator<InteTopupChargeModel>() {
                        @Override
                        public int compare(InteTopupChargeModel m1, InteTopupChargeModel m2) {
                            // Arguments reversed, so the newest comes first: pay times 100, 300,
                            // 200 sort to 300, 200, 100. The list is sorted in place, so
                            // subscribers also receive it sorted.
                            return Long.compare(m2.payTime, m1.payTime);
                        }
                    });
                    this.setChargeHistory(chargeHistory);
                    BillingDatabase.getInstance().saveCharges(chargeHistory);
                }
            }

            org.greenrobot.eventbus.EventBus.getDefault().post(response);
        }
    }

    public void handlePromotionCountryListResponse(DTInteTopupGetPromotionCountryListResponse response) {
        if (response != null) {
            TZLog.i("InteTopupManager", "oninteTopupGetPromotionCountryList" + response.toString());
            // A null list is stored as is, and shouldShowPromotionIcon then returns false.
            this.setCountryList(response.countryList);
            boolean showIcon = this.shouldShowPromotionIcon();
            TZLog.i("InteTopupManager", "oninteTopupGetPromotionCountryList, showPromotionIcon:" + showIcon);
            this.onPromotionIconChanged(showIcon);
        }
    }

    public void handleReportRechargeFailCardInfoResponse(DTRestCallBase response) {
        if (response != null) {
            TZLog.i("InteTopupManager", "onReportRechargeFailCardInfo " + response.toString());
            if (response.getErrCode() == 0) {
                // Tag 0 and any other tag set separate persisted flags, and a failed response sets
                // neither.
                if (response.getCommandTag() == 0) {
                    LocalInfoPrefs.setFailCardInfoReported();
                } else {
                    LocalInfoPrefs.setTaggedFailCardInfoReported();
                }
            }
        }
    }

    /**
     * Loads charges on DbWriteThread, then on the main thread replaces the in-memory history
     * before calling back. loadCharges must not return null, since its size is logged.
     */
    public void readChargeHistoryAsync(final ChargeHistoryReadCallback callback) {
        DbWriteThread.getInstance().post(new Runnable() {
            @Override
            public void run() {
                TZLog.i("InteTopupManager", "readChargeHistorySync");
                final ArrayList<InteTopupChargeModel> charges = BillingDatabase.getInstance().loadCharges();
                TZLog.i("InteTopupManager", "readChargeHistorySync, charge history size in db:" + charges.size());
                DTApplication.getInstance().postOnMain(new Runnable() {
                    @Override
                    public void run() {
                        InteTopupManager.this.setChargeHistory(charges);
                        if (callback != null) {
                            callback.onFinished();
                        }
                    }
                });
            }
        });
    }

    public void readPushedPromotionsAsync(final PromotionsReadCallback callback) {
        DbWriteThread.getInstance().post(new Runnable() {
            @Override
            public void run() {
                TZLog.i("InteTopupManager", "readPushedPromSync");
                final ArrayList<InteTopupPromotion> pushedProms = BillingDatabase.getInstance().loadPromotions();
                TZLog.i("InteTopupManager", "readPushedPromSync, pushed prom size in db:" + pushedProms.size());
                final ArrayList<InteTopupPromotion> validProms = new ArrayList<>();
                if (pushedProms.size() > 0) {
                    for (InteTopupPromotion prom : pushedProms) {
                        // Compared with the device clock. A promotion whose end equals the current
                        // millisecond counts as expired.
                        if (prom.getDateTo() > System.currentTimeMillis()) {
                            validProms.add(prom);
                        }
                    }
                }
                TZLog.i("InteTopupManager", "readPushedPromSync, valid Prom List size:" + validProms.size());
                DTApplication.getInstance().postOnMain(new Runnable() {
                    @Override
                    public void run() {
                        InteTopupManager.this.setRemindPromotions(validProms);
                        if (callback != null) {
                            // The callback runs before the database rewrite below, on the main
                            // thread, and sees the filtered list already in memory.
                            callback.onFinished();
                        }
                        // drop expired promotions from the database
                        if (validProms.size() < pushedProms.size()) {
                            BillingDatabase.getInstance().savePromotions(validProms);
                        }
                    }
                });
            }
        });
    }

    public boolean shouldShowPromotionIcon() {
        ArrayList<String> countryList = this.getCountryList();
        ArrayList<InteTopupChargeModel> chargeHistory = this.getChargeHistory();
        return this.isPromotionIconNeeded(countryList, chargeHistory);
    }

    /**
     * True when any charge's customer ISO code is in countryList. Example: list ["MX", "PH"] and a
     * charge for a "PH" customer give true. Null or empty inputs and null charges or customers
     * count as no match.
     */
    public boolean isPromotionIconNeeded(ArrayList<String> countryList, ArrayList<InteTopupChargeModel> chargeHistory) {
        TZLog.i("InteTopupManager", "showPromotionIcon");
        if (countryList != null && countryList.size() != 0 && chargeHistory != null && chargeHistory.size() != 0) {
            Iterator<InteTopupChargeModel> it = chargeHistory.iterator();

            while(it.hasNext()) {
                InteTopupChargeModel charge = it.next();
                if (charge != null) {
                    InteTopupCustomer customer = charge.getCustomer();
                    if (customer != null) {
                        String countryCode = customer.getIsoCode();
                        if (countryList.contains(countryCode)) {
                            return true;
                        }
                    }
                }
            }

            return false;
        } else {
            return false;
        }
    }

    /**
     * Posts a PromotionReminderTask to DbWriteThread. That task saves the promotion to the
     * reminder file there and then schedules the start alarm on the main thread.
     */
    public void remindMeWhenPromStart(Context context, InteTopupPromotion promotion) {
        if (promotion != null) {
            TZLog.i("InteTopupManager", "remindMeWhenPromStart, savePath:" + this.remindPromFilePath);
            TZLog.i("InteTopupManager", "remindMeWhenPromStart, ISO:" + promotion.getIsoCountryCode() + ", Carrier:" + promotion.getCarrier());
            DbWriteThread.getInstance().post(new PromotionReminderTask(this, promotion, context));
        }
    }

    /**
     * Uses server time to decide, and does nothing once the promotion has started. Alarm type 0
     * (AlarmManager.RTC_WAKEUP) fires at dateFrom on the device's wall clock. The request code is
     * dateFrom cast to int, which keeps only its low 32 bits.
     */
    public void scheduleRemindAlarm(Context context, InteTopupPromotion promotion) {
        if (promotion != null) {
            long currentTime = TimeUtils.getServerTimeMillis();
            long promStartTime = promotion.getDateFrom();
            TZLog.d("InteTopupManager", "remindMeWhenPromStart, currentTime:" + TimeUtils.formatFileTimestamp(currentTime));
            TZLog.d("InteTopupManager", "remindMeWhenPromStart, promStartTime:" + TimeUtils.formatFileTimestamp(promStartTime));
            if (currentTime <= promStartTime) {
                Intent intent = new Intent(context, InteTopupAlarmReceiver.class);
                intent.setAction(BroadcastActions.INTE_TOPUP_PROM_ALARM);
                intent.putExtra("promId", promotion.getPlatformId());
                PendingIntent alarmIntent = PendingIntent.getBroadcast(context, (int)promotion.getDateFrom(), intent, PendingIntentFlags.getImmutableFlag());
                AlarmManager alarmMgr = (AlarmManager)context.getSystemService("alarm");
                alarmMgr.set(0, promotion.getDateFrom(), alarmIntent);
            }
        }
    }

    public static boolean savePromotionFor(InteTopupManager manager, InteTopupPromotion promotion) {
        return manager.savePromotionToLocal(promotion);
    }

    /**
     * Puts the new promotion first and the file's existing entries after it, with no duplicate
     * check, so reminding twice stores two copies. It returns false when the path is unset or the
     * promotion has no JSON form, and true once savePromotionsToLocal has been called.
     */
    public final boolean savePromotionToLocal(InteTopupPromotion prom) {
        TZLog.i("InteTopupManager", "savePromotionToLocal");
        if (this.remindPromFilePath != null && !this.remindPromFilePath.isEmpty()) {
            if (prom.toJSONObject() == null) {
                return false;
            } else {
                ArrayList<InteTopupPromotion> remindPromList = new ArrayList<>();
                remindPromList.add(prom);
                ArrayList<InteTopupPromotion> cachedRemindProms = this.loadRemindPromotionsFromFile();
                if (cachedRemindProms != null) {
                    TZLog.i("InteTopupManager", "savePromotionToLocal, cachedRemindProms:" + cachedRemindProms.size());
                    remindPromList.addAll(cachedRemindProms);
                }

                TZLog.i("InteTopupManager", "savePromotionToLocal, remindPromList:" + remindPromList.size());
                this.savePromotionsToLocal(remindPromList);
                return true;
            }
        } else {
            return false;
        }
    }

    /**
     * Builds {"remindProms": [...]} and hands it with the path to KeyboardUtil.R, skipping
     * promotions whose JSON is null. A null or empty list hands over "" instead, which
     * loadRemindPromotionsFromFile reads back as null.
     */
    public void savePromotionsToLocal(ArrayList<InteTopupPromotion> promotions) {
        TZLog.i("InteTopupManager", "savePromotionsToLocal");
        if (promotions != null && promotions.size() != 0) {
            JSONArray remindPromArr = new JSONArray();
            Iterator it = promotions.iterator();

            while(it.hasNext()) {
                InteTopupPromotion prom = (InteTopupPromotion)it.next();
                JSONObject remindPromObj = prom.toJSONObject();
                if (remindPromObj != null) {
                    remindPromArr.put(remindPromObj);
                }
            }

            try {
                JSONObject obj = new JSONObject();
                obj.put("remindProms", remindPromArr);
                KeyboardUtil.R(obj.toString(), this.remindPromFilePath);
            } catch (Exception e) {
                ;
            }

        } else {
            KeyboardUtil.R("", this.remindPromFilePath);
        }
    }

    public static void sendPaymentFailedReportFor(InteTopupManager manager, Activity activity, InteTopupChargeModel model, int errorCode) {
        manager.sendPaymentFailedReport(activity, model, errorCode);
    }

    /**
     * Runs off the main thread through processChargeModelAsync, since it zips earlier logs. It
     * does nothing unless the model has a customer and a product.
     */
    public final void sendPaymentFailedReport(Activity context, InteTopupChargeModel model, int errorCode) {
        if (model != null && model.getCustomer() != null && model.getProduct() != null) {
            KeyboardUtil.q();
            KeyboardUtil.p();
            String logDirPath = TZLog.getLogDirPath();
            TZLog.zipPreviousLogs(logDirPath, false, false);
            String appName = context.getString(StringIds.app_name);
            String phoneNumber = model.getCustomer().getTargetPhoneNumber();
            String countryCode = DtUtil.getCountryCodeByPhoneNumber(phoneNumber);
            // Splits off the detected calling code, e.g. "525512345678" with code "52" gives "+52
            // 5512345678". With no code found it gives "+525512345678".
            if (!"".equals(countryCode)) {
                phoneNumber = phoneNumber.substring(countryCode.length());
                phoneNumber = "+" + countryCode + " " + phoneNumber;
            } else {
                phoneNumber = "+" + phoneNumber;
            }

            Date now = new Date();
            SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            String accountId = AppInfo.getInstance().getAccountId() + " " + df.format(now);
            String subject = context.getString(StringIds.inte_topup_payment_failed_report_subject, new Object[]{phoneNumber, appName});
            String productId = model.getProduct().productId;
            // The cast truncates the local amount, e.g. 199.99 gives "199".
            String localFeeAmount = model.getProduct().localCurrency + " " + (int)model.getProduct().localAmount;
            String usdFeeAmount = "$" + model.getProduct().amount;
            String amountStr = usdFeeAmount + " (" + localFeeAmount + ")";
            String content = "Product Id: " + productId + "\nRecharge Amount: " + amountStr + "\nExchange: " + model.getProduct().platformId + "\nRecharge Error: " + errorCode + "\n";
            ToolsForEmail.sendLogReportEmail(context, accountId, content, true, subject);
        }
    }

    /**
     * Does nothing without a screen or while the app is in the background. Otherwise it shows a
     * wait dialog, builds the report on a new thread and dismisses the dialog on the main thread.
     */
    public void processChargeModelAsync(final DTActivity activity, final InteTopupChargeModel model, final int errorCode) {
        if (activity != null && !DTApplication.getInstance().isInBackground()) {
            activity.showWaitingDialog(StringIds.wait);
            Runnable task = new Runnable() {
                public void run() {
                    InteTopupManager.sendPaymentFailedReportFor(InteTopupManager.this, activity, model, errorCode);
                    DTApplication.getInstance().postOnMain(new Runnable() {
                        public void run() {
                            if (activity != null) {
                                activity.cancelPendingDialog();
                            }

                        }
                    });
                }
            };
            Thread thread = new Thread(task);
            thread.start();
        }
    }

    public void setPendingPromotion(InteTopupPromotion promotion) {
        this.pendingPromotion = promotion;
    }

    public InteTopupPromotion getPendingPromotion() {
        return this.pendingPromotion;
    }

    /**
     * The activity is cleared first, so hideWaitDialog dismisses the dialog on the application's
     * current activity.
     */
    public void release() {
        this.setActivity((DTActivity)null);
        this.hideWaitDialog();
    }

    public final void setActivity(DTActivity activity) {
        this.activity = activity;
    }

    public void showNetworkPoorToast() {
        Toast.makeText(DTApplication.getInstance(), DTApplication.getInstance().getString(StringIds.operation_not_allowed_network_poor), Toast.LENGTH_LONG).show();
    }

    public String getLogoBaseUrl() {
        return AppStorage.flatPath;
    }

    /**
     * Concatenates without a separator, so AppStorage.flatPath must end with one.
     */
    public String getCountryLogoPath(String isoCountry) {
        String resId = CountryCodes.getCountryResource(isoCountry);
        return null == resId ? null : this.getLogoBaseUrl() + resId + ".png";
    }

    /**
     * Keeps the last count characters, e.g. ("4111111111111111", 4) gives "1111". A null, shorter
     * or equal-length string is returned unchanged.
     */
    public String lastDigits(String content, int count) {
        String result = content;
        if (content != null && content.length() > count) {
            result = content.substring(content.length() - count);
        }

        return result;
    }

    /**
     * The symbol depends on the default locale, e.g. "USD" may give "$" or "US$". An unknown code,
     * or a null one, makes Currency.getInstance throw, and the code itself is returned.
     */
    public static String currencySymbol(String code) {
        try {
            Currency currency = Currency.getInstance(code);
            String symbol = currency.getSymbol();
            return symbol;
        } catch (Exception e) {
            return code;
        }
    }

    /**
     * Caps fraction digits at decimal, e.g. 1234.567 with 2 gives "1,234.57" in an English locale.
     * An invalid code falls back to String.valueOf(value), e.g. "12.5".
     */
    public static String formatCurrency(String code, double value, int decimal) {
        try {
            Currency currency = Currency.getInstance(code);
            NumberFormat nf = NumberFormat.getInstance();
            nf.setCurrency(currency);
            nf.setMaximumFractionDigits(decimal);
            return nf.format(value);
        } catch (Exception e) {
            return String.valueOf(value);
        }
    }

    /**
     * The card's network from its first digit, the ones CardNumberValidator accepts: 3 JCB, 4 Visa,
     * 5 MasterCard, 6 Discover; 0 for any other or an empty number.
     */
    public static int getCardType(String cardNumber) {
        if (cardNumber == null || cardNumber.length() == 0) {
            return 0;
        }
        char first = cardNumber.charAt(0);
        if (first >= '3' && first <= '6') {
            // Char arithmetic gives the digit itself, e.g. '4' - '0' is 4.
            return first - '0';
        }
        return 0;
    }

    public static int getChunkSize(String iso) {
        int chunksize = 100;
        return chunksize;
    }

    public InteTopupManager(BillingPlaceholder placeholder) {
        this();
    }

    /**
     * Divides by 1000 and then 60, so the input is read as milliseconds. Under one minute gives
     * null. Integer division truncates: 5,400,000 ms is 90 minutes and gives the hours text with
     * 1. Anything from 36 hours up is shown as 36.
     */
    public String getEstimatedProcessTime(long chargePendingMinutes) {
        long chargePendingSecond = chargePendingMinutes / 1000L;
        long chargePendingMinute = chargePendingSecond / 60L;
        if(chargePendingMinute <= 0L) {
            return null;
        } else {
            int chargePendingHour = (int)(chargePendingMinute / 60L);
            Resources res = DTApplication.getInstance().getResources();
            if(chargePendingHour < 1) {
                return res.getString(StringIds.inte_topup_estimated_process_time_minutes, new Object[]{Long.valueOf(chargePendingMinute)});
            } else if(chargePendingHour >= 1 && chargePendingHour < 36) {
                return res.getString(StringIds.inte_topup_estimated_process_time_hours, new Object[]{Integer.valueOf(chargePendingHour)});
            } else if(chargePendingHour >= 36) {
                return res.getString(StringIds.inte_topup_estimated_process_time_hours, new Object[]{Integer.valueOf(36)});
            } else {
                return null;
            }
        }
    }

    public String getCountryCodeOrIso(InteTopupCustomer selectedCustomer) {
        String isoCountryCode = selectedCustomer.getIsoCode();
        String countryCode = selectedCustomer.getCountryCode();
        // Calling code 1 is shared by several countries, so for it the customer's own ISO code is
        // kept. Any other non-empty code is mapped to its ISO code.
        if (!StringUtils.isEmpty(countryCode) && !"1".equals(countryCode)) {
            isoCountryCode = CountryCodes.getIsoForCode(countryCode);
        }

        return isoCountryCode;
    }

    public String getEstimatedTimeText(Context context, long chargePendingMinutes) {
        long chargePendingMinute = chargePendingMinutes / 1000L / 60L;
        // The division by 60 is on longs, so it truncates before Math.ceil sees it: 90 minutes
        // gives 1 hour, and 59 minutes gives the minutes text.
        int chargePendingHour = (int)Math.ceil(chargePendingMinute / 60L);
        if (chargePendingHour >= 1) {
            return context.getResources().getString(StringIds.inte_topup_estimated_process_time_hours, new Object[]{Integer.valueOf(chargePendingHour)});
        } else {
            return context.getResources().getString(StringIds.inte_topup_estimated_process_time_minutes, new Object[]{Long.valueOf(chargePendingMinute)});
        }
    }

    /**
     * Here the input really is minutes (1440 per day). It builds day, hour and minute parts, with
     * each number wrapped in a grey font tag, and omits zero parts. Example: 1500 is 1 day, which
     * leaves 60, then 1 hour, which leaves 0, so only day and hour text appear.
     */
    public String getPendingTimeTip(long chargePendingMinutes) {
        TZLog.d("InteTopupManager", "getPendingTimeTip, chargePendingMinutes:" + chargePendingMinutes);
        if (chargePendingMinutes <= 0L) {
            return null;
        } else {
            Resources res = DTApplication.getInstance().getResources();
            long minutes = chargePendingMinutes;
            String time = "";
            long minutesPerDay = 1440L;
            long minutesPerHour = 60L;
            int chargePendingDay = (int)(chargePendingMinutes / minutesPerDay);
            // Plural only above one, so 0 and 1 use the singular word.
            String day = DTApplication.getInstance().getString(chargePendingDay > 1 ? StringIds.days : StringIds.day) ;
            String dayStr = res.getString(StringIds.inte_topup_estimated_process_time_days, "<font color=\"#999999\">" + chargePendingDay + "</font>" + day);
            if (chargePendingDay > 0) {
                time = time + dayStr;
                minutes -= chargePendingDay * 60 * 24;
            }

            long chargePendingHour = minutes / minutesPerHour;
            String hourStr = res.getString(StringIds.inte_topup_estimated_process_time_hours, "<font color=\"#999999\">" + chargePendingHour + "</font>");
            if (chargePendingHour > 0L) {
                if (chargePendingDay > 0) {
                    time = time + " ";
                }

                minutes -= chargePendingHour * 60L;
                time = time + hourStr;
            }

            // After the hours are taken off, fewer than 60 minutes remain, so the modulo leaves
            // the value unchanged.
            long chargePendingMinute = minutes % minutesPerHour;
            String minuteStr = res.getString(StringIds.inte_topup_estimated_process_time_minutes, "<font color=\"#999999\">" + chargePendingMinute + "</font>");
            if (chargePendingMinute > 0L) {
                if (chargePendingHour > 0L) {
                    time = time + " ";
                }

                time = time + minuteStr;
            }

            return time;
        }
    }

    public void onPromotionIconChanged(boolean show) {
    }

    /**
     * Called on the main thread after readChargeHistoryAsync has replaced the in-memory history.
     */
    public static interface ChargeHistoryReadCallback {
        void onFinished();
    }

    /**
     * Called on the main thread after readPushedPromotionsAsync has stored the unexpired
     * promotions, before expired ones are removed from the database.
     */
    public static interface PromotionsReadCallback {
        void onFinished();
    }
}
