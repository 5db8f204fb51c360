/*
 * Lets the user search for phone numbers by area-code digits or by city text, pick one candidate
 * from a list, and continue into a purchase or change-number flow. Typed text goes through
 * SearchTextWatcher: text that is not all digits starts a background CityMatchTask whose results
 * come back on the main thread as a city list, and tapping a city, or running a numeric search
 * through onSearchClicked, ends in requestPhoneNumbers. Server replies arrive in onResultReceived
 * for the event ids registered with ChatEventDispatcher. Event 2048 fills the phone list through
 * showPhoneResults, and event 2050 handles the order result and opens the buy page. isFinishing
 * stops dialogs and requests after destroy, and every view-switching helper calls hideResultViews
 * first so only one result panel is visible at a time.
 */
package me.elrania.app.im.activity;

import android.Manifest;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Paint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;

import app.analytics.AnalyticsLogger;
import app.areacode.manager.AreaCodeEntry;
import app.areacode.manager.AreaCodeManager;
import app.core.ChatEventDispatcher;
import app.core.ResponseCallback;
import app.data.setting.BaseModel;
import app.dialog2.CustomDialog;
import app.galderia.GaldeRiaComparator;
import app.galderia.GaldeRiaDataManager;
import app.galderia.GaldeRiaDialog;
import app.galderia.GaldeRiaNumberManager;
import app.resources.ColorRes;
import app.resources.DrawableRes;
import app.resources.IdRes;
import app.resources.LayoutRes2;
import app.resources.StringIds;
import app.telos.galderia.CallRateInfo;
import app.telos.galderia.GaldeRiaHelper;
import app.ui.adapter.PrivateNumberAdapter;
import app.ui.adapter.GaldeRiaChooseAdapter;
import app.util.BroadcastActions;
import app.util.DialogUtil;
import app.util.KeyboardUtil;
import app.util.NetworkUtil;
import app.util.TaskExecutor;
import app.util.ToastUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

import me.elrania.app.im.datatype.DTGetPrivateNumberListCmd;
import me.elrania.app.im.telos.model.PhoneNumberPlan;
import me.elrania.app.im.tp.TpClient;
import me.elrania.app.im.util.DtUtil;
import me.syvovik.app.im.datatype.DTOrderPrivateNumberResponse;
import me.syvovik.app.im.datatype.DTRequestPrivateNumberResponse;
import me.elrania.app.im.datatype.GaldeRiaInfoCanApply;
import me.elrania.app.im.datatype.GaldeRiaItemOfMine;
import me.syvovik.app.im.log.TZLog;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Screen that receives server responses as a ResponseCallback and handles its own clicks as a
 * View.OnClickListener. Its state lives in public fields shared by the inner listeners, the
 * watcher and the CityMatchTask, which all reach it through the outer instance.
 */
public class GaldeRiaChooseActivity extends UploadAntiFraudActivity implements ResponseCallback, View.OnClickListener {
    public static String LOG_TAG = "GaldeRiaChooseActivity";

    public LinearLayout backButtonLayout;
    public LinearLayout premiumHintLayout;
    public TextView premiumTextView;
    public EditText searchEdit;
    public Button searchButton;
    public LinearLayout clearLayout;
    public LinearLayout searchTextLayout;
    public TextView searchTextView;

    public RelativeLayout listHintLayout;
    public ListView phoneListView;
    public ListView cityListView;
    public Button continueButton;
    /**
     * Initial search text taken from the "SearchCode" extra. When it is non-empty, onStart writes
     * it into the box and runs the search at once. openBuyPage and openBuyPageWithPayType
     * overwrite it with the current numeric input, or with "" when the input is not numeric.
     */
    public String searchCode;
    /**
     * Read by the timeout listener in startRequestTimeout. A value of 0 takes the search-timeout
     * branch, and any other value takes the buy-timeout branch.
     */
    public int requestStep = 0;

    /**
     * Set to 1 in onDestroy and back to 0 in onStart. requestPhoneNumbers, startRequestTimeout and
     * the search-failed dialog all check it, so they do nothing once the activity is being torn
     * down.
     */
    public int isFinishing = 0;
    public Activity activity;
    public CustomDialog dialog = null;
    /**
     * Read from the "from_phone_expired_dialog" extra and only forwarded unchanged to the buy
     * page.
     */
    public boolean fromExpiredDialog = false;
    public PrivateNumberAdapter phoneAdapter;
    public GaldeRiaChooseAdapter cityAdapter;
    /**
     * Owned number passed in by the caller. When it is non-null, onContinueClicked takes the
     * change-number path and logs under the change_number category. It is also forwarded to the
     * premium and buy pages.
     */
    public GaldeRiaItemOfMine phoneItemOfMine;
    public PhoneNumberPlan phoneNumberPlan;

    /**
     * Number taken from the adapter in onContinueClicked, possibly null. It is passed to
     * GaldeRiaHelper.handleCouponPurchaseResult on every response.
     */
    public GaldeRiaInfoCanApply selectedPhoneInfo;
    /**
     * True only while the change-number path is running. It is passed to
     * handleCouponPurchaseResult so that helper can tell the two purchase paths apart.
     */
    public boolean isOrdering = false;
    /**
     * Comes from the "applyPhoneType" extra and defaults to 1. A value of 1 makes isDefaultType
     * true, 2 makes isCanadaType true and 12 makes isPremiumType true. It is also the type
     * argument of AreaCodeManager.getAreaCodes.
     */
    public int applyPhoneType;
    public SearchTextWatcher searchWatcher;
    /**
     * City name of the last tapped city row, or null. When set, showPhoneResults puts numbers from
     * that city ahead of the rest. Typing digits-only text clears it.
     */
    public String searchCondition;
    /**
     * Exact text written into the box when a city row is tapped. SearchTextWatcher returns early
     * when the trimmed input equals it, so that programmatic setText does not start another city
     * lookup.
     */
    public String searchText;

    public boolean isChangeNumber;
    /**
     * Passed into handleCouponPurchaseResult on each response and replaced by its return value.
     */
    public boolean telosState = false;
    /**
     * A GaldeRiaComparator created in onCreate. It sorts every phone list shown by
     * showPhoneResults.
     */
    public Comparator phoneComparator;
    /**
     * City lookup currently running, or null when idle. It is read and written only on the main
     * thread, by the watcher and by the Runnable that CityMatchTask posts, so at most one lookup
     * runs at a time.
     */
    public CityMatchTask cityMatchTask = null;

    /**
     * Header and footer are inflated once and reused on every search. Together with the header and
     * footer count checks, this keeps the list from gaining a second copy.
     */
    public View headerView;
    public View footerView;
    /**
     * Newest city keyword waiting for the running lookup to finish. Each keystroke replaces it, so
     * intermediate inputs typed during a lookup are never searched.
     */
    public CityMatchTask pendingCityTask = null;

    /**
     * Main-thread handler. Message 9 finishes the activity, and message 12 focuses the search box
     * and raises the keyboard.
     */
    public Handler handler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 9:
                    activity.finish();
                    break;

                case 12:
                    focusSearchEdit();
                    break;

                default:
                    break;
            }
        }

    };

    /**
     * Turns the close broadcast into message 9, so finishing runs through the handler rather than
     * directly inside onReceive.
     */
    public BroadcastReceiver telosReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (BroadcastActions.ACTION_CLOSE_PRIVATE_PHONE.equals(intent.getAction())) {
                handler.sendEmptyMessage(9);
            }
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        TZLog.i(LOG_TAG, "onCreate");
        setContentView(LayoutRes2.activity_private_phone_choose);
        activity = this;
        // Registered here and unregistered in onDestroy. The two calls must stay paired.
        registerReceiver(telosReceiver, new IntentFilter(BroadcastActions.ACTION_CLOSE_PRIVATE_PHONE));

        AnalyticsLogger.getInstance().logScreenView("private_phone_choose");
        AnalyticsLogger.getInstance().logEventWithDetails("private_phone", "private_phone_choose_view", null, 0);
        AnalyticsLogger.getInstance().logEventWithValue("GaldeRia", "private_phone_choose_view", 0);

        AnalyticsLogger.getInstance().logEvent("choose_number", "choose_number_us_page_enter");
        // These registrations are undone by unregisterListener(this) in onDestroy. Id 1102 is
        // registered again in every onResume.
        ChatEventDispatcher.getInstance().registerListener(2048, this);
        ChatEventDispatcher.getInstance().registerListener(2050, this);
        ChatEventDispatcher.getInstance().registerListener(1001, this);
        ChatEventDispatcher.getInstance().registerListener(1102, this);

        Intent intent = getIntent();
        if (intent != null) {
            searchCode = intent.getStringExtra("SearchCode");
            TZLog.i(LOG_TAG, "onCreate searchCode = " + searchCode);
            phoneItemOfMine = (GaldeRiaItemOfMine) intent.getSerializableExtra("GaldeRiaItemOfMine");
            phoneNumberPlan = (PhoneNumberPlan) intent.getSerializableExtra("PhoneNumberPlan");
            fromExpiredDialog = intent.getBooleanExtra("from_phone_expired_dialog", false);
            // Extras that are absent fall back to a default. applyPhoneType becomes 1, the default
            // type, and both boolean flags become false.
            applyPhoneType = intent.getIntExtra("applyPhoneType", 1);
            isChangeNumber = intent.getBooleanExtra("field_is_change_number", false);
            TZLog.d("Telos", "GaldeRiaChooseActivity isChangeNumber:" + isChangeNumber);
        }

        // The view fields stay null until bindViews runs, so it must come before the hint and
        // visibility setup below.
        bindViews();
        // The search hint names the region for the type. The premium link is hidden for type 2 in
        // every case, and for the other types only in the change-number flow.
        if (isPremiumType()) {
            String usa = activity.getString(StringIds.apply_number_entrance_us_ca);
            searchEdit.setHint(activity.getString(StringIds.search_us_private_phone_input_hint, usa));
            premiumTextView.setVisibility(isChangeNumber ? View.GONE : View.VISIBLE);
        } else if (isCanadaType()) {
            String usa = activity.getString(StringIds.canada);
            searchEdit.setHint(activity.getString(StringIds.search_us_private_phone_input_hint, usa));
            premiumTextView.setVisibility(View.GONE);
        } else {
            String usa = activity.getString(StringIds.usa);
            searchEdit.setHint(activity.getString(StringIds.search_us_private_phone_input_hint, usa));
            premiumTextView.setVisibility(isChangeNumber ? View.GONE : View.VISIBLE);
        }
        // Subscribes onEventMainThread for BaseModel and CallRateInfo. It is unregistered in
        // onDestroy.
        EventBus.getDefault().register(this);
        phoneComparator = new GaldeRiaComparator();
        // Requests coarse location, fine location and phone state together, under request code 0.
        ActivityCompat.requestPermissions(this, new String[]{
                        Manifest.permission.ACCESS_COARSE_LOCATION,
                        Manifest.permission.ACCESS_FINE_LOCATION,
                        Manifest.permission.READ_PHONE_STATE},
                0);
    }

    public final boolean isCanadaType() {
        return applyPhoneType == 2;
    }

    public final boolean isPremiumType() {
        return applyPhoneType == 12;
    }

    public final boolean isDefaultType() {
        return applyPhoneType == 1;
    }

    // Locks the chosen number when its phone type is 2.
    public final void lockSelectedNumber(GaldeRiaInfoCanApply phoneInfo) {
        // This log runs for every call, even when the type check below skips locking.
        TZLog.i(LOG_TAG, "lockSelectedNumber, number:" + phoneInfo.phoneNumber + "; phoneType:" + phoneInfo.phoneType);
        if (phoneInfo.phoneType == 2) {
            GaldeRiaNumberManager.getInstance().lockSelectedNumber2(phoneInfo.countryCode, phoneInfo.areaCode, phoneInfo.phoneNumber);
        }
    }

    @Override
    public void onDestroy() {
        // The flag is raised before super.onDestroy, so results or timeouts that arrive during
        // teardown already see 1.
        isFinishing = 1;
        super.onDestroy();
        EventBus.getDefault().unregister(this);
        hideKeyboard();
        ChatEventDispatcher.getInstance().unregisterListener(this);
        if (telosReceiver != null) {
            unregisterReceiver(telosReceiver);
        }
        // Drops the reference to the dialog that onEventMainThread(BaseModel) would otherwise
        // dismiss.
        dialog = null;
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(BaseModel baseModel) {
        TZLog.i(LOG_TAG, "onEventMainThread ActivateLaterEvent");
        TZLog.d("Telos", "GaldeRiaChooseActivity onEvent ActivateLaterEvent.");
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(CallRateInfo callRateInfo) {
        TZLog.d("Telos", "GaldeRiaChooseActivity onEvent TelosEvent: " + callRateInfo.getType());
        // Only CallRateInfo types 2 and 4 close this screen. Every other type is just logged.
        if (callRateInfo.getType() == 2 || callRateInfo.getType() == 4) {
            finish();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        ChatEventDispatcher.getInstance().registerListener(1102, this);
    }

    @Override
    public void onStart() {
        // The flag is cleared before anything else, so a restart after stop can search again. The
        // listeners are rewired on each start.
        isFinishing = 0;
        super.onStart();
        refreshSearchState();
        // With a preset searchCode, the search runs immediately. Otherwise an empty box is focused
        // 300 ms later through message 12, after onStart has returned.
        if (searchCode != null && !searchCode.isEmpty()) {
            onSearchClicked();
        } else {
            if (searchEdit != null && org.apache.commons.lang.StringUtils.isEmpty(searchEdit.getText().toString())) {
                handler.sendEmptyMessageDelayed(12, 300);
            }
        }
    }

    /**
     * Called from the change-number dialog's timeout. It removes the wait dialog and reports the
     * failure.
     */
    public final void onChangeNumberFailed() {
        cancelPendingDialog();
        ToastUtil.showToast(GaldeRiaChooseActivity.this, StringIds.telos_change_number_fail);
    }

    /**
     * Safe to call on every onStart, because it removes the previous watcher before adding a new
     * one. On the first call no watcher is attached yet when searchCode is written into the box.
     */
    public final void refreshSearchState() {
        backButtonLayout.setOnClickListener(this);
        if (searchCode != null && !searchCode.isEmpty()) {
            searchEdit.setText(searchCode);
        }
        // Whitespace-only text counts as empty and shows the premium hint state rather than the
        // search controls.
        if (searchEdit.getText().toString().trim().isEmpty()) {
            showEmptyState();
        } else {
            TZLog.d(LOG_TAG, "search text:" + searchEdit.getText().toString() + " searchCode:" + searchEdit.getText());
            showSearchControls();
        }
        if (searchWatcher != null) {
            searchEdit.removeTextChangedListener(searchWatcher);
        }
        searchWatcher = new SearchTextWatcher();
        searchEdit.addTextChangedListener(searchWatcher);

        searchEdit.setOnEditorActionListener(editorActionListener);
    }

    /**
     * Hides both search controls, then shows the premium hint. showPremiumHintLayout clears every
     * result panel first.
     */
    public final void showEmptyState() {
        searchButton.setVisibility(View.GONE);
        clearLayout.setVisibility(View.GONE);
        showPremiumHintLayout();
    }

    /**
     * The click listeners are attached again each time, which is harmless because
     * setOnClickListener replaces the previous one.
     */
    public final void showSearchControls() {
        searchButton.setVisibility(View.VISIBLE);
        searchButton.setOnClickListener(this);
        clearLayout.setVisibility(View.VISIBLE);
        clearLayout.setOnClickListener(this);
    }

    public final void hideSearchButton() {
        searchButton.setVisibility(View.GONE);
    }

    /**
     * Shows the phone list together with Continue. The button's enabled state is set afterwards by
     * showPhoneResults.
     */
    public final void showPhoneList() {
        hideResultViews();
        phoneListView.setVisibility(View.VISIBLE);
        continueButton.setVisibility(View.VISIBLE);
        continueButton.setOnClickListener(this);
    }

    @Override
    public void onResultReceived(int eventType, Object result) {
        // Every event passes through handleCouponPurchaseResult first, and its return value
        // becomes the new telosState. Only ids 2048 and 2050 get further handling here.
        telosState = GaldeRiaHelper.handleCouponPurchaseResult(eventType, result, this, isOrdering, telosState, selectedPhoneInfo);

        switch (eventType) {
            case 2048:
                TZLog.i(LOG_TAG, "REQUEST_PRIVATE_NUMBER...");
                // Dismisses the wait dialog that startRequestTimeout opened for the search.
                cancelPendingDialog();

                DTRequestPrivateNumberResponse resp = (DTRequestPrivateNumberResponse) result;
                // A null response or any non-zero error code counts as failure. The dialog appears
                // only while the activity is alive, and the error code is logged only when a
                // response exists.
                if (resp == null || resp.getErrCode() != 0) {
                    cancelPendingDialog();
                    if (isFinishing == 0) {
                        GaldeRiaDialog.showSearchPhoneFailedDialog(this);
                    }

                    if (resp != null) {
                        TZLog.i(LOG_TAG, "REQUEST_PRIVATE_NUMBER...errCode=" + resp.getErrCode());
                        AnalyticsLogger.getInstance().logEventWithDetails("private_phone", "private_phone_choose_request_private_number_error", "ErrorCode", resp.getErrCode());
                        AnalyticsLogger.getInstance().logEventWithValue("GaldeRia", "private_phone_choose_request_private_number_error", resp.getErrCode());
                    }
                } else {
                    TZLog.i(LOG_TAG, "Request Available Private PhoneNumber freeChance + " + resp.freeChance);
                    int freeChance = resp.freeChance;
                    AnalyticsLogger.getInstance().logEventWithDetails("private_phone", "private_phone_choose_request_private_number_ok", "freeChance", freeChance);
                    AnalyticsLogger.getInstance().logEventWithValue("GaldeRia", "private_phone_choose_request_private_number_ok", freeChance);
                    // The free chance count is stored before the list is built. The numbers in
                    // resp.phones go to showPhoneResults, which may sort that list in place.
                    GaldeRiaNumberManager.getInstance().saveFreeChance(freeChance);
                    showPhoneResults(resp.phones);
                }
                break;

            case 2050:
                TZLog.i(LOG_TAG, "ORDER_PRIVATE_NUMBER...");
                cancelPendingDialog();

                DTOrderPrivateNumberResponse orderResp = (DTOrderPrivateNumberResponse) result;
                // A null order response only dismisses the dialog. Code 630 shows an unavailable
                // dialog with the formatted number, code 631 opens the buy page with TypeUI 3 for
                // the number selected in the adapter, and any other code shows a toast.
                if (orderResp == null || orderResp.getErrCode() != 0) {
                    if (orderResp != null) {
                        int errCode = orderResp.getErrCode();
                        TZLog.i(LOG_TAG, "ORDER_PRIVATE_NUMBER...errCode=" + errCode);
                        AnalyticsLogger.getInstance().logEventWithDetails("private_phone", "private_phone_choose_order_private_number_error", "ErrorCode", errCode);
                        AnalyticsLogger.getInstance().logEventWithValue("GaldeRia", "private_phone_choose_order_private_number_error", errCode);

                        if (errCode == 630) {
                            String formatedPhone = DtUtil.getFormatedGaldeRiaNumber(orderResp.getPhoneNumber());
                            CustomDialog.createWithNoteAndPrimaryButton(
                                    activity,
                                    activity.getString(StringIds.private_phone_dialog_unavailable),
                                    activity.getString(StringIds.private_phone_dialog_unavailable_text, formatedPhone),
                                    null,
                                    activity.getString(StringIds.ok),
                                    new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            dialog.dismiss();
                                        }
                                    });
                        } else if (errCode == 631) {
                            if (phoneAdapter != null) {
                                GaldeRiaInfoCanApply selectNumber = phoneAdapter.getSelectedNumber();
                                if (selectNumber != null) {
                                    openBuyPage(3, selectNumber);
                                }
                            }
                        } else {
                            Toast.makeText(this, "Buy Private Number failed!\nErrorCode:" + errCode, Toast.LENGTH_SHORT).show();
                        }
                    }
                } else {
                    // On success, the owned-number list is refreshed only when the network is
                    // connected. The buy page then opens with TypeUI 1 and the server's pay type.
                    if (NetworkUtil.isNetworkConnected()) {
                        TpClient.getInstance().GetPrivateNumberList(new DTGetPrivateNumberListCmd());
                    }
                    TZLog.i(LOG_TAG, "ORDER_PRIVATE_NUMBER...phoneNum=" + orderResp.getPhoneNumber() + "; PayType=" + orderResp.getPayType());
                    AnalyticsLogger.getInstance().logEventWithDetails("private_phone", "private_phone_choose_order_private_number_ok", null, 0);
                    AnalyticsLogger.getInstance().logEventWithValue("GaldeRia", "private_phone_choose_order_private_number_ok", 0);

                    if (phoneAdapter != null) {
                        GaldeRiaInfoCanApply selectNumber = phoneAdapter.getSelectedNumber();
                        if (selectNumber != null) {
                            openBuyPageWithPayType(1, selectNumber, orderResp.getPayType());
                        }
                    }
                }
                break;

            default:
                break;
        }
    }

    @Override
    public void onErrorReceived(int type, Object result) {

    }

    /**
     * Country is "CA" for type 2 and "US" otherwise. No state or city is sent for a typed-number
     * search.
     */
    public final void searchForPhoneNumbers(String digits) {
        String country = "US";
        if (isCanadaType()) {
            country = "CA";
        }
        requestPhoneNumbers(country, digits, null, null);
    }

    /**
     * digits must parse as an int. For "212555", addition becomes "212555" and the area code
     * becomes 212. For "2125", addition stays "" and the area code is 212. For "21", the value 21
     * is sent unchanged. Only a length of exactly 6 fills addition.
     */
    public final void requestPhoneNumbers(String country, String digits, String stateCode, String city) {
        TZLog.d(LOG_TAG, "code length:  " + digits.length());
        if (isFinishing != 0) {
            TZLog.d(LOG_TAG, "requestPrivateNumberForCode activity is finishing");
            return;
        }
        String addition = "";
        if (digits.length() == 6) {
            addition = digits;
        }
        if (digits.length() > 2) {
            digits = digits.substring(0,3);
        }

        // Without a network nothing is sent and no wait dialog appears. Otherwise the dialog is
        // started before the request so that it covers the whole round trip.
        if (NetworkUtil.isNetworkAvailable(GaldeRiaChooseActivity.this)) {
            try {
                startRequestTimeout(0);
                GaldeRiaNumberManager.getInstance().requestPrivateNumber2(1, country, Integer.parseInt(digits), addition, null, stateCode, city);
            } catch (Exception e) {

            }
        }
    }

    /**
     * The click listener is removed along with enabling, so a disabled Continue cannot trigger
     * onContinueClicked.
     */
    public final void disableContinueButton() {
        if (continueButton != null) {
            continueButton.setEnabled(false);
            continueButton.setOnClickListener(null);
        }
    }

    public final void enableContinueButton() {
        if (continueButton != null) {
            continueButton.setEnabled(true);
            continueButton.setOnClickListener(this);
        }
    }

    /**
     * An empty or null list shows the not-matched tip. Otherwise the list is rebuilt: the header
     * row, then the sorted numbers, then a premium footer for US results outside change-number.
     * isUs is decided by the first number's isoCountryCode alone.
     */
    public final void showPhoneResults(ArrayList<GaldeRiaInfoCanApply> phones) {
        hideSearchButton();
        hideCityList();
        int phonesCount = phones == null ? 0 : phones.size();
        TZLog.i(LOG_TAG, "setListenerForCodeList, matched phone numbers size:" + phonesCount);

        if (phones != null && phones.size() > 0) {
            showPhoneList();
            final boolean isUs = "US".equalsIgnoreCase(phones.get(0).isoCountryCode);

            // Clearing the adapter first lets header and footer views be added or removed before
            // the new adapter is attached.
            phoneListView.setAdapter(null);
            if (!org.apache.commons.lang.StringUtils.isEmpty(searchCondition)) {
                ArrayList<GaldeRiaInfoCanApply> matchedCityList = new ArrayList<>();
                ArrayList<GaldeRiaInfoCanApply> unmatchedCityList = new ArrayList<>();
                for (GaldeRiaInfoCanApply phoneInfo : phones) {
                    // The city match ignores case. With searchCondition "austin", a number whose
                    // cityName is "Austin" lands in the first group. Numbers with an empty
                    // cityName always fall into the second group, and each group is sorted on its
                    // own.
                    if (!org.apache.commons.lang.StringUtils.isEmpty(phoneInfo.cityName) && searchCondition.toLowerCase().equals(phoneInfo.cityName.toLowerCase())) {
                        matchedCityList.add(phoneInfo);
                    } else {
                        unmatchedCityList.add(phoneInfo);
                    }
                }

                Collections.sort(matchedCityList, phoneComparator);
                Collections.sort(unmatchedCityList, phoneComparator);

                ArrayList<GaldeRiaInfoCanApply> sortedList = new ArrayList<>();
                sortedList.addAll(matchedCityList);
                sortedList.addAll(unmatchedCityList);

                phoneAdapter = new PrivateNumberAdapter(this, sortedList);
            } else {
                // Without a city condition, the incoming list itself is sorted in place and handed
                // to the adapter.
                Collections.sort(phones, phoneComparator);

                phoneAdapter = new PrivateNumberAdapter(this, phones);
            }
            // The header is added only when the list has none. It occupies position 0, which the
            // click handler ignores.
            if (phoneListView.getHeaderViewsCount() == 0) {
                if (headerView == null) {
                    headerView = View.inflate(activity, LayoutRes2.layout_search_apply_phone_choose_tip, null);
                }

                phoneListView.addHeaderView(headerView, null, true);
            }
            if (isUs) {
                if (!isChangeNumber && phoneListView.getFooterViewsCount() == 0) {
                    if (footerView == null) {
                        footerView = View.inflate(activity, LayoutRes2.layout_search_apply_phone_choose_tip, null);
                    }

                    // The footer is styled each time it is added. Non-US results remove it again
                    // so it cannot stay behind from an earlier search.
                    footerView.setBackgroundResource(DrawableRes.bg_tranf_item);
                    TextView tipView = (TextView) footerView.findViewById(IdRes.apply_number_tip);
                    tipView.setText(StringIds.private_phone_choose_text_hint_premium);
                    tipView.setGravity(Gravity.CENTER);
                    tipView.setTextColor(activity.getResources().getColor(ColorRes.app_theme_base_blue));

                    phoneListView.addFooterView(footerView, null, true);
                }
            } else {
                if (phoneListView.getFooterViewsCount() > 0) {
                    phoneListView.removeFooterView(footerView);
                }
            }

            phoneListView.setAdapter(phoneAdapter);
            phoneListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

                @Override
                public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                    TZLog.d(LOG_TAG, "onItemClick, position:" + position);
                    if (position == 0) return;
                    int clickPosition = 0;
                    // The last row is the premium footer, which exists only outside the change-number flow
                    if (isUs && !isChangeNumber && position == phoneListView.getAdapter().getCount() - 1) {
                        openPremiumPage(false);
                    } else {
                        // Header rows shift positions. With one header, tapping list position 3
                        // selects adapter index 2.
                        clickPosition = position - phoneListView.getHeaderViewsCount();
                        phoneAdapter.setSelectedPosition(clickPosition);
                        phoneAdapter.notifyDataSetChanged();
                        enableContinueButton();
                    }
                }
            });

            // A selected position of -1 or lower keeps Continue disabled until a row is tapped.
            if (phoneAdapter == null || phoneAdapter.getSelectedPosition() <= -1) {
                disableContinueButton();
            } else {
                enableContinueButton();
            }
        } else {
            showNotMatchedTip();
        }
    }

    public final void showCityList() {
        hideResultViews();
        cityListView.setVisibility(View.VISIBLE);
    }

    /**
     * Replaces the city adapter with the new matches. A fling hides the keyboard. Tapping a city
     * writes its text into the box, requests numbers for its area code, state and city, and then
     * clears the match list.
     */
    public final void showMatchedCityInfo(final ArrayList<AreaCodeEntry> matchedCities) {
        int cityCount = matchedCities == null ? 0 : matchedCities.size();
        TZLog.d(LOG_TAG, "showMatchedCityInfoData, mathed city size: " + cityCount);
        showCityList();
        cityAdapter = new GaldeRiaChooseAdapter(this, matchedCities, true);
        cityListView.setAdapter(cityAdapter);
        cityListView.setOnScrollListener(new AbsListView.OnScrollListener() {

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                switch (scrollState) {
                    case AbsListView.OnScrollListener.SCROLL_STATE_FLING:
                        KeyboardUtil.hideSoftKeyboard(activity);
                        break;
                    default:
                        break;
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
            }
        });

        cityListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                AreaCodeEntry entry = cityAdapter.getItem(position);
                if (entry == null) {
                    return;
                }

                // searchText is assigned before setText, so the watcher can recognise this text
                // and skip a new lookup. An area code of 415 is sent as "415".
                searchCondition = entry.getCity();
                searchText = entry.toString();
                searchEdit.setText(searchText);
                searchEdit.setSelection(searchText.length());
                KeyboardUtil.hideKeyboard(activity, searchEdit);
                String country = "US";
                if (isCanadaType()) {
                    country = "CA";
                }

                int areaCode = entry.getCode();
                requestPhoneNumbers(country, String.valueOf(areaCode), entry.getStateCode(), entry.getCity());
                matchedCities.clear();
            }
        });
    }

    /**
     * Shown when a city lookup finds nothing. showNotMatchedTip is the version used for number
     * searches that return nothing or are rejected.
     */
    public final void showNoMatchHint() {
        String searchNumberHint = GaldeRiaChooseActivity.this.getString(StringIds.search_private_phone_no_match_hint);
        showStatus(searchNumberHint);
    }

    public final void showNotMatchedTip() {
        String searchNumberHint = GaldeRiaChooseActivity.this.getString(StringIds.apply_phone_number_not_matched_tip);
        showStatus(searchNumberHint);
    }

    /**
     * Only default and premium types get the underlined, clickable premium link. For type 2 the
     * link gets no listener here.
     */
    public final void showPremiumHintLayout() {
        hideResultViews();
        premiumHintLayout.setVisibility(View.VISIBLE);
        if (isDefaultType() || isPremiumType()) {
            premiumTextView.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
            premiumTextView.getPaint().setAntiAlias(true);
            premiumTextView.setOnClickListener(this);
        }

        searchTextLayout.setVisibility(View.GONE);
    }

    /**
     * Replaces every result panel with a single status line.
     */
    public final void showStatus(String statusInfo) {
        hideResultViews();
        searchTextLayout.setVisibility(View.VISIBLE);
        searchTextView.setText(statusInfo);
    }

    /**
     * The keyboard is hidden before focusing and shown again afterwards. This runs from message
     * 12, after a start or after the box is cleared.
     */
    public final void focusSearchEdit() {
        if (searchEdit != null) {
            KeyboardUtil.hideKeyboard(this, searchEdit);
            searchEdit.setFocusable(true);
            searchEdit.requestFocus();
            KeyboardUtil.showKeyboard(GaldeRiaChooseActivity.this);
        }
    }

    public final void startRequestTimeout(int timeoutDelay) {
        if (isFinishing == 0) {
            // The wait dialog lasts 60 * 1000 = 60000 ms. On expiry, requestStep decides whether
            // the search-failed dialog or the network error dialog appears. Nothing is shown once
            // isFinishing is non-zero.
            showTimedDialogSimple(60 * 1000, StringIds.wait, new DTActivity.TimeoutListener() {
                @Override
                public void onTimeout() {
                    if (requestStep == 0) {
                        // search number timeout
                        AnalyticsLogger.getInstance().logEventWithDetails("private_phone", "private_phone_choose_request_private_number_timeout", null, 0);
                        AnalyticsLogger.getInstance().logEventWithValue("GaldeRia", "private_phone_choose_request_private_number_timeout", 0);
                        GaldeRiaDialog.showSearchPhoneFailedDialog(GaldeRiaChooseActivity.this);
                    } else {
                        // buy number timeout
                        AnalyticsLogger.getInstance().logEventWithDetails("private_phone", "private_phone_choose_order_private_number_timeout", null, 0);
                        AnalyticsLogger.getInstance().logEventWithValue("GaldeRia", "private_phone_choose_order_private_number_timeout", 0);
                        DialogUtil.showNetworkHttpErrorDialog();
                    }
                }
            });
        }
    }

    public final void setSearchButtonText() {
        searchButton.setText(getResources().getString(StringIds.search));
    }

    @Override
    public void onClick(View v) {
        // Clearing the text lets the watcher show the empty state, and message 12 then refocuses
        // the box 100 ms later. The premium link opens the premium page without finishing this
        // screen.
        int id = v.getId();
        if (id == IdRes.private_choose_back) {
            finish();
        } else if (id == IdRes.private_choose_search_clear) {
            if (searchEdit != null) {
                searchEdit.setText("");
                handler.sendEmptyMessageDelayed(12, 100);
            }
        } else if (id == IdRes.private_choose_search_btn) {
            onSearchClicked();
        } else if (id == IdRes.private_choose_list_refresh) {
        } else if (id == IdRes.private_choose_continue_btn) {
            onContinueClicked();
        } else if (id == IdRes.private_choose_text_premium) {
            openPremiumPage(false);
        }
    }

    /**
     * Returns early when no adapter exists or nothing is selected. With an owned number, it shows
     * a wait dialog whose timeout calls onChangeNumberFailed and starts the change purchase.
     * Otherwise it starts a coupon-or-plan purchase and may lock the number.
     */
    public final void onContinueClicked() {
        if (phoneAdapter == null) return;
        GaldeRiaInfoCanApply phoneInfo = phoneAdapter.getSelectedNumber();
        selectedPhoneInfo = phoneInfo;
        if (phoneInfo == null) return;

        if (phoneItemOfMine != null) {
            AnalyticsLogger.getInstance().logEventFull("change_number", "change_number_choose_new_phone", phoneInfo.packageServiceId, 0);
        } else {
            AnalyticsLogger.getInstance().logEventFull("choose_number", "choose_number_us_page_choose", phoneInfo.packageServiceId, 0);
        }
        if (phoneItemOfMine != null) {
            showDialogWithCallback(StringIds.wait, new DTActivity.TimeoutListener() {
                @Override
                public void onTimeout() {
                    onChangeNumberFailed();
                }
            });
            // isOrdering is set to true only on this path, so later responses passed to
            // handleCouponPurchaseResult know a change is in progress.
            isOrdering = true;
            GaldeRiaHelper.startPurchase(2, phoneInfo, phoneItemOfMine, false, phoneNumberPlan, 6);
        } else {
            isOrdering = false;
            GaldeRiaHelper.purchaseWithCouponOrPlan(this, phoneInfo, false, false);
            // A number is locked only for US numbers when the buy type is not 1 and no number is
            // already selected in GaldeRiaDataManager. lockSelectedNumber then also requires
            // phone type 2.
            if (!org.apache.commons.lang.StringUtils.equals("US", phoneInfo.isoCountryCode)
                    || GaldeRiaNumberManager.getInstance().getGaldeRiaBuyType() == 1
                    || !TextUtils.isEmpty(GaldeRiaDataManager.getInstance().getSelectedNumber())) {
                ;
            } else {
                lockSelectedNumber(phoneInfo);
            }
        }
    }

    public final void hideKeyboard() {
        if (searchEdit != null) {
            KeyboardUtil.hideKeyboard(GaldeRiaChooseActivity.this, searchEdit);
        }
    }

    /**
     * Returns the trimmed text only when KeyboardUtil.isNumber accepts it, and "" otherwise. It
     * also hides the keyboard as a side effect.
     */
    public final String getValidSearchNumber() {
        if (searchEdit != null) {
            KeyboardUtil.hideKeyboard(this, searchEdit);
            String searchEditStr = searchEdit.getText().toString().trim();
            TZLog.i(LOG_TAG, "search_btn...searchEditStr=" + searchEditStr);
            boolean isNum = KeyboardUtil.isNumber(searchEditStr);
            TZLog.i(LOG_TAG, "search_btn...isNum=" + isNum);
            if (!isNum) {
                return "";
            }
            return searchEditStr;
        }
        return "";
    }

    /**
     * Hides every result panel and both buttons. Each show helper calls this first and then makes
     * its own panel visible.
     */
    public final void hideResultViews() {
        phoneListView.setVisibility(View.GONE);
        cityListView.setVisibility(View.GONE);
        searchButton.setVisibility(View.GONE);
        searchTextLayout.setVisibility(View.GONE);
        listHintLayout.setVisibility(View.GONE);
        premiumHintLayout.setVisibility(View.GONE);

        continueButton.setVisibility(View.GONE);
    }

    public final void hideCityList() {
        cityListView.setVisibility(View.GONE);
    }

    /**
     * Every call in this file passes false, so the chooser stays on the back stack beneath the
     * premium page.
     */
    public final void openPremiumPage(boolean fromSearch) {
        AnalyticsLogger.getInstance().logEvent("choose_number", "choose_number_us_page_click_premium");
        Intent intent = new Intent(GaldeRiaChooseActivity.this, GaldeRiaChoosePremiumActivity.class);
        intent.putExtra("GaldeRiaItemOfMine", phoneItemOfMine);
        intent.putExtra("PhoneNumberPlan", phoneNumberPlan);
        startActivity(intent);
        if (fromSearch) {
            finish();
        }
    }

    /**
     * Carries the numeric search text back to the buy page, so that screen can return to the same
     * search.
     */
    public final void openBuyPage(int typeUI, GaldeRiaInfoCanApply phoneInfo) {
        searchCode = getValidSearchNumber();
        Intent issueIntent = new Intent(GaldeRiaChooseActivity.this, GaldeRiaBuyActivity.class);
        issueIntent.putExtra("GaldeRiaItemOfMine", phoneItemOfMine);
        issueIntent.putExtra("GaldeRiaInfoCanApply", phoneInfo);
        issueIntent.putExtra("TypeUI", typeUI);
        issueIntent.putExtra("SearchCode", searchCode);
        issueIntent.putExtra("from_phone_expired_dialog", fromExpiredDialog);
        startActivity(issueIntent);
    }

    /**
     * Same intent as openBuyPage, plus the PayType extra from the successful order response.
     */
    public final void openBuyPageWithPayType(int typeUI, GaldeRiaInfoCanApply phoneInfo, int payType) {
        searchCode = getValidSearchNumber();
        Intent issueIntent = new Intent(GaldeRiaChooseActivity.this, GaldeRiaBuyActivity.class);
        issueIntent.putExtra("GaldeRiaItemOfMine", phoneItemOfMine);
        issueIntent.putExtra("GaldeRiaInfoCanApply", phoneInfo);
        issueIntent.putExtra("TypeUI", typeUI);
        issueIntent.putExtra("SearchCode", searchCode);
        issueIntent.putExtra("PayType", payType);
        issueIntent.putExtra("from_phone_expired_dialog", fromExpiredDialog);
        startActivity(issueIntent);
    }

    public final void bindViews() {
        backButtonLayout = (LinearLayout) findViewById(IdRes.private_choose_back);
        premiumHintLayout = (LinearLayout) findViewById(IdRes.private_choose_text_hint);
        premiumTextView = (TextView) findViewById(IdRes.private_choose_text_premium);
        // isChangeNumber has already been read from the intent at this point. onCreate may still
        // change this visibility according to the phone type.
        premiumTextView.setVisibility(isChangeNumber ? View.GONE : View.VISIBLE);

        searchEdit = (EditText) findViewById(IdRes.private_choose_search_edit);
        searchButton = (Button) findViewById(IdRes.private_choose_search_btn);
        clearLayout = (LinearLayout) findViewById(IdRes.private_choose_search_clear);
        searchTextLayout = (LinearLayout) findViewById(IdRes.private_choose_search_text_layout);

        searchTextView = (TextView) findViewById(IdRes.private_choose_search_text);

        listHintLayout = (RelativeLayout) findViewById(IdRes.private_choose_list_hint);
        phoneListView = (ListView) findViewById(IdRes.private_choose_listview);
        cityListView = (ListView) findViewById(IdRes.private_area_listview);
        continueButton = (Button) findViewById(IdRes.private_choose_continue_btn);
    }

    /**
     * Only afterTextChanged does any work. It routes the input to the empty state, to a city
     * lookup, or, for digits-only text, to no lookup at all.
     */
    public class SearchTextWatcher implements TextWatcher {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        public String inputText;

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        @Override
        public void afterTextChanged(Editable s) {
            // Trimmed input is stored in inputText so the checks below all compare the same value.
            inputText = s.toString().trim();
            if (inputText != null && inputText.length() != 0) {
                TZLog.d(LOG_TAG, "afterTextChanged, inputContent:" + inputText + ", searchCondition:" + searchText + ", isEquals:" + inputText.equals(searchText));
                if (inputText.equals(searchText)) {
                    return;
                }
                setSearchButtonText();
                showSearchControls();
                // "[0-9]+" must match the whole string. "212" skips the lookup, while "212a" or
                // "Aus" start a city search.
                if (!inputText.matches("[0-9]+")) {
                    hideCityList();
                    String searchByNumber = GaldeRiaChooseActivity.this.getString(StringIds.private_phone_choose_searching_text);
                    showStatus(searchByNumber);

                    // Only one city lookup runs at a time; the newest input waits as the pending task
                    pendingCityTask = new CityMatchTask(inputText);
                    if (cityMatchTask != null) {
                        return;
                    }
                    cityMatchTask = pendingCityTask;
                    pendingCityTask = null;
                    TaskExecutor.getInstance().execute(cityMatchTask);
                } else {
                    // For type 2, digits bring back the premium hint, and the search controls are
                    // shown again because the hint hides the search button.
                    if (isCanadaType()) {
                        showPremiumHintLayout();
                        showSearchControls();
                    }

                    searchCondition = null;
                }
            } else {
                // Dropping the pending task stops a stale keyword from running after the box is
                // cleared. showEmptyState still runs on the main thread through handler.post.
                pendingCityTask = null;
                TaskExecutor.getInstance().execute(new Runnable() {
                    @Override
                    public void run() {
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                showEmptyState();
                            }
                        });
                    }
                });
            }
        }
    }

    /**
     * The keyboard's search action runs the same search as the button. Returning true marks the
     * action as consumed.
     */
    public TextView.OnEditorActionListener editorActionListener = new TextView.OnEditorActionListener() {

        @Override
        public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
            if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                onSearchClicked();
                return true;
            }
            return false;
        }
    };

    /**
     * Non-numeric input does nothing here, because city text is handled by the watcher. For
     * digits, a 3-digit prefix must suit the type: type 2 needs a Canadian code, type 1 rejects
     * one, and type 12 is not checked. For example, under type 1, a prefix that AreaCodeManager
     * reports as Canadian shows the not-matched tip and sends nothing.
     */
    public final void onSearchClicked() {
        if (searchEdit == null) {
            return;
        }

        KeyboardUtil.hideKeyboard(this, searchEdit);
        String inputContent = searchEdit.getText().toString().trim();

        searchEdit.setSelection(searchEdit.length());
        boolean isNumberInput = KeyboardUtil.isNumber(inputContent);
        TZLog.i(LOG_TAG, "onClickSearchBtn, input" + inputContent + ", isNumber:" + isNumberInput);
        AnalyticsLogger.getInstance().logEventFull("choose_number", "choose_number_us_page_search", inputContent, 0);

        if (isNumberInput) {
            if (inputContent.length() > 2) {
                String areaCode = inputContent.substring(0, 3);
                if ((isCanadaType() && !AreaCodeManager.getInstance().isCanadianAreaCode(areaCode))
                        || (isDefaultType() && AreaCodeManager.getInstance().isCanadianAreaCode(areaCode))) {
                    showNotMatchedTip();
                    return;
                }
            }
            searchForPhoneNumbers(inputContent);
            hideCityList();
        }
    }

    /**
     * Runs on a TaskExecutor thread. It fetches area codes for applyPhoneType and the keyword,
     * then sorts them by AreaCodeEntry's own compareTo. All UI work and the hand-off to the next
     * task happen in the Runnable it posts to the main handler.
     */
    public class CityMatchTask implements Runnable {
        public String cityKeyword;
        public ArrayList<AreaCodeEntry> matchedCities;

        public CityMatchTask(String keywords) {
            this.cityKeyword = keywords;
        }

        @Override
        public void run() {
            // The final true argument is passed straight to AreaCodeManager.getAreaCodes. A null
            // or empty result skips sorting and leads to the no-match hint.
            matchedCities = AreaCodeManager.getInstance().getAreaCodes(applyPhoneType, cityKeyword, true);

            if (matchedCities != null && matchedCities.size() > 0) {
                Collections.sort(matchedCities, new Comparator<AreaCodeEntry>() {
                    @Override
                    public int compare(AreaCodeEntry lhs, AreaCodeEntry rhs) {
                        return lhs.compareTo(rhs);
                    }
                });
            }
            handler.post(new Runnable() {
                @Override
                public void run() {
                    // Results are only shown while the box still holds text.
                    if (!searchEdit.getText().toString().trim().isEmpty()) {
                        clearLayout.setVisibility(View.VISIBLE);
                        if (matchedCities == null || matchedCities.size() == 0) {
                            hideResultViews();
                            showNoMatchHint();
                        } else {
                            showMatchedCityInfo(matchedCities);
                        }
                    }
                    // This is the only place that clears cityMatchTask after a lookup. The next
                    // queued keyword, if any, starts here, still on the main thread.
                    if (pendingCityTask != null) {
                        cityMatchTask = pendingCityTask;
                        pendingCityTask = null;
                        TaskExecutor.getInstance().execute(cityMatchTask);
                    } else {
                        cityMatchTask = null;
                    }
                }
            });
        }

    }
}
