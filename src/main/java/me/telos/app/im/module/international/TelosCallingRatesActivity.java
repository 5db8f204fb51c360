/*
 * Looks up calling and SMS rates, either for a whole country or for one phone number, and shows
 * them with connection-fee notes. A country code from the launching intent or the device drives
 * queryCountryCallRateAsync. That method reads RateManager's local data and falls back to a server
 * query whose answer arrives through countryRateCallback. Typing a number switches to search mode;
 * the search button or the contact picker then leads to queryPhoneCallRateAsync and rateCallback,
 * ending in showPhoneNumberRate. The countryCode and isoCode fields and the cached rate lists are
 * shared by these paths, and callbackMode picks whether callback or ordinary rates are requested
 * and shown.
 */
package me.telos.app.im.module.international;

import android.app.Activity;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Resources;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.text.Editable;
import android.text.Html;
import android.text.InputFilter;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import app.resources.R;
import app.activation.ActivationUtil;
import app.analytics.AnalyticsLogger;
import app.settings.AppConstants;
import app.dialog.MenuDialogs;
import app.core.AppInfo;
import app.core.MultiRatesDialogConfigManager;
import app.core.PhoneBindHelper;
import app.core.UserSettingManager;
import app.call.CallRateInfo;
import app.call.CarrierRate;
import app.call.CarrierRateInfo;
import app.call.RateConfig;
import app.call.RateManager;
import app.util.BroadcastActions;
import app.util.CallRatesUtil;
import app.util.CallerIdSettingsHelper;
import app.util.CountryCodes;
import app.util.DialogUtil;
import app.util.InputValidator;
import app.util.KeyboardUtil;
import app.util.NetworkUtil;
import app.util.VariousStatusPrefs;
import app.calling.adapter.CallingRatesAdapter;
import app.calling.adapter.StandardRatesAdapter;

import java.util.ArrayList;
import java.util.Map;

import me.elrania.app.im.activity.DTActivity;
import me.elrania.app.im.activity.SelectContactActivity;
import me.elrania.app.im.activity.SelectCountryActivity;
import me.elrania.app.im.activity.StandardCallQualityActivity;
import me.elrania.app.im.activity.WebViewActivity;
import me.elrania.app.im.call.CallUtil;
import me.elrania.app.im.entity.ContactListItemModel;
import me.elrania.app.im.manager.AppConnectionManager;
import me.elrania.app.im.manager.DTApplication;
import me.elrania.app.im.telos.model.InternationalPlan;
import me.elrania.app.im.util.DTSystemContext;
import me.elrania.app.im.util.DtUtil;
import me.elrania.app.im.util.PhoneNumberParser;
import me.telos.app.im.manager.view.CompatibleHeightListView;
import me.syvovik.app.im.log.TZLog;

/**
 * Implements View.OnClickListener so the back, contact, country, search, tip and help views all
 * share one onClick handler that dispatches on view id.
 */
public class TelosCallingRatesActivity extends DTActivity implements View.OnClickListener {
    private static String TAG = "TelosCallingRatesActivity";
    private TextView countryNameView;
    private TextView countryCodeView;
    private EditText phoneNumberEdit;
    /**
     * True while the caller ID dialog opened by showCountrySelectDialog is on screen. It is reset
     * when an item is picked, when the dialog is cancelled, and when the stored dialog is found no
     * longer showing.
     */
    boolean dialogShowing = false;
    private TextWatcher phoneNumberWatcher;

    private CompatibleHeightListView ratesListView;
    private CallingRatesAdapter ratesAdapter;
    private CompatibleHeightListView smsListView;
    private StandardRatesAdapter smsAdapter;
    private View smsHeaderView;

    private RelativeLayout codeLayout;
    private View countryLayout;

    /**
     * Last country, callback and SMS rate lists from a local or server load. The toggle listener
     * redisplays from these without a new query only when all three are non-empty.
     */
    private ArrayList<CarrierRateInfo> countryRates;
    private ArrayList<CarrierRateInfo> callbackRates;
    private ArrayList<CarrierRate> smsRates;
    /**
     * The CallRateInfo last passed to updateConnectFee, possibly null, kept so onRestart can
     * rebuild the fee tip.
     */
    private CallRateInfo lastCallRate;

    private LinearLayout backLayout;
    private ImageView selectContactView;

    private Button searchButton;
    private TextView tipView;
    private TextView hintView;
    /**
     * Standard call quality preference as it stood at creation; leaving through back compares
     * against it and pushes a user-setting update only when it changed.
     */
    private boolean savedMainMode;

    private String phoneNumber;
    private int countryCode;
    private String isoCode;
    private String fullPhoneNumber;
    private String countryName;
    private String countryNameSaved;
    private BroadcastReceiver loginReceiver;

    /**
     * Length caps for the number field chosen by setPhoneInputFilter: 14 characters when the
     * country code is "1" and 11 otherwise.
     */
    private InputFilter[] nameLengthFilters = new InputFilter[] { new InputFilter.LengthFilter(14) };
    private InputFilter[] phoneLengthFilters = new InputFilter[] { new InputFilter.LengthFilter(11) };
    private LinearLayout helpLayout;

    /**
     * Country passed in the launching intent. A code of 0 or a null name means none was given, and
     * initListeners then uses the device country.
     */
    private int initialCountryCode = 0;
    private String initialCountryName = "";

    /**
     * Caller ID option picked in the caller ID dialog. It is used again when the callback toggle
     * re-queries a number whose country code CallerIdSettingsHelper rejects, and cleared whenever
     * a query goes out with an accepted code.
     */
    String pendingRegion;

    private RelativeLayout phoneLayout;
    private TextView phoneTitleView;
    private TextView phoneQueryTitleView;
    private TextView ratesTitleView;
    private TextView phoneTextView;
    private LinearLayout connectFeeLayout;
    private RelativeLayout phoneTipLayout;
    private TextView connectFeeStarView;
    /**
     * Connection fee divided by AppInfo's getBrightness value, written by showPhoneNumberRate.
     */
    private float connectFeeValue;
    private CompatibleHeightListView phonePlanListView;
    private ArrayList<InternationalPlan> internationalPlans;

    private View smsRatesView;
    private TextView smsTextView;

    private TextView callbackTextView;
    private ToggleButton callbackToggle;
    /**
     * Copied from AppInfo in initViews; when true, the callback text and toggle are hidden.
     */
    private boolean dialInSupported;
    
    /**
     * True to request and show callback rates instead of ordinary rates; set in onCreate and
     * changed by the toggle.
     */
    private boolean callbackMode;

    /**
     * Receives the server result started by queryPhoneCallRateAsync. It unregisters itself on
     * every result, so each server query registers it again through queryRateInfoByPhoneNumber; a
     * null result is reported as a failed query.
     */
    private RateManager.RateQueryCallback rateCallback = new RateManager.RateQueryCallback() {

        @Override
        public void onRateResult(CallRateInfo callRate) {
            // Dismisses the querying dialog before either outcome is handled.
            cancelPendingDialog();
            RateManager.getInstance().removeCallback(rateCallback);
            if (callRate == null) {
                TZLog.e(TAG, " query call rate failed");
                Toast.makeText(TelosCallingRatesActivity.this, R.string.query_rate_failed, Toast.LENGTH_SHORT).show();
            } else {
                TZLog.d(TAG, "query phone number call rate complete");
                showPhoneNumberRate(callRate);
            }
        }
    };

    /**
     * Receives server country rates requested by queryCountryRateLocalAsync. Failure means all
     * three main lists are null; otherwise every list, null ones included, replaces the cached
     * copy and the list matching callbackMode is shown.
     */
    RateManager.RateQueryListener countryRateCallback = new RateManager.RateQueryListener() {

        @Override
        public void onRatesLoaded(ArrayList<CarrierRateInfo> countryRate, ArrayList<CarrierRateInfo> callbackCountryRate,
                                  ArrayList<CarrierRate> smsRateList, ArrayList<InternationalPlan> interPlans) {
            cancelPendingDialog();
            RateManager.getInstance().removeCountryRateCallback(countryRateCallback);

            // One or two null lists still count as success here.
            if (countryRate == null && callbackCountryRate == null && smsRateList == null) {
                TZLog.e(TAG, " query country rate failed");
                Toast.makeText(TelosCallingRatesActivity.this, R.string.query_rate_failed, Toast.LENGTH_SHORT).show();
            } else {
                countryRates = countryRate;
                callbackRates = callbackCountryRate;
                smsRates = smsRateList;
                internationalPlans = interPlans;
                // showRatesResult ignores a null or empty list, so the screen keeps its previous
                // rates in that case.
                if (callbackMode) {
                    showRatesResult(callbackCountryRate, smsRateList);
                }
                else {
                    showRatesResult(countryRate, smsRateList);
                }
            }
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_calling_rates_telos);
        AnalyticsLogger.getInstance().logScreenView("more_calling_rates");
        AnalyticsLogger.getInstance().logEventWithDetails("multi_rate", "check_rate_calling_rates", null, 0);
        AnalyticsLogger.getInstance().logEvent("calling_rate", "calling_rate_enter_page");
        // Registered with EventBus for the activity's whole life; onDestroy unregisters it.
        org.greenrobot.eventbus.EventBus.getDefault().register(this);
        savedMainMode = VariousStatusPrefs.isStandardCallQualityButtonStatus();
        // callbackMode stays false when dial-in is supported or there is no current call id.
        // Otherwise it is the inverse of the sync flag, so a current call id with sync disabled
        // starts in callback mode.
        if (AppInfo.getInstance().isDialInSupported()) {
            callbackMode = false;
        }
        else {
            String callId = CallUtil.getCurrentCallId();
            if (callId == null || "".equals(callId)) {
                callbackMode = false;
            }
            else {
                callbackMode = !AppInfo.getInstance().getSyncEnabled();
            }
        }

        // Extras are read before initViews and initListeners, because initListeners chooses
        // between the passed country and the device country.
        Intent intent = getIntent();
        if (intent != null) {
            initialCountryCode = intent.getIntExtra("countryCode", 0);
            initialCountryName = intent.getStringExtra("countryName");
        }

        // Order matters: initListeners reads views bound by initViews and starts the first country
        // query.
        initViews();
        initListeners();
        registerLoginReceiver();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Both listeners reference this activity, so they are taken off the RateManager singleton
        // here. The login receiver and the EventBus registration made in onCreate are released as
        // well.
        RateManager.getInstance().removeCallback(rateCallback);
        RateManager.getInstance().removeCountryRateCallback(countryRateCallback);
        if (loginReceiver != null) {
            unregisterReceiver(loginReceiver);
            loginReceiver = null;
        }
        org.greenrobot.eventbus.EventBus.getDefault().unregister(this);
    }

    @Override
    public void onNewIntent(Intent intent) {
        // Reuses the activity for a new country: the extras replace the initial country, the field
        // is cleared, and initListeners runs again to swap the watcher and query the new country.
        // Clearing a non-empty field first fires the existing watcher.
        super.onNewIntent(intent);
        if (intent != null) {
            initialCountryCode = intent.getIntExtra("countryCode", 0);
            initialCountryName = intent.getStringExtra("countryName");
            TZLog.d("Telos", "TelosCallingRatesActivity onNewIntent:: countryCode="+countryCodeView+", countryName="+countryNameView);
            phoneNumberEdit.setText("");
            initListeners();
        }
    }

    /**
     * Re-runs the country rate lookup after a login success broadcast, passing true so a needed
     * server query also shows its progress dialog. Nothing happens while a number is typed in the
     * field.
     */
    public void registerLoginReceiver() {
        loginReceiver = new BroadcastReceiver() {
            
            @Override
            public void onReceive(Context context, Intent intent) {
                    if (BroadcastActions.LOGIN_SUCCESS.equals(intent.getAction())) {
                        TZLog.d(TAG, "receive app login success broadcast call rate intCountryCode = " + countryCode + " isoCode = " + isoCode);
                        phoneNumber = phoneNumberEdit.getText().toString();
                        if (phoneNumber.isEmpty()) {
                            queryCountryRateLocalAsync(String.valueOf(countryCode), isoCode, true);
                        }
                    }
            }
        };
        registerReceiver(loginReceiver, new IntentFilter(BroadcastActions.LOGIN_SUCCESS));
    }

    /**
     * Binds views once and hides the SMS header, the connect-fee and phone-tip areas and the
     * search button.
     */
    private void initViews() {
        backLayout = (LinearLayout) findViewById(R.id.calling_rates_back);
        selectContactView = (ImageView) findViewById(R.id.calling_rates_select_contact);
        countryNameView = (TextView) findViewById(R.id.calling_rates_tv_country);
        countryCodeView = (TextView) findViewById(R.id.calling_rates_tv_code);
        phoneNumberEdit = (EditText) findViewById(R.id.calling_rates_phone_number);
        codeLayout = (RelativeLayout) findViewById(R.id.calling_rates_code_layout);

        countryLayout = findViewById(R.id.calling_rates_country_layout);
        ratesListView = (CompatibleHeightListView) findViewById(R.id.calling_rates_listview);
        hintView = (TextView) findViewById(R.id.calling_rates_hint_text);
        ratesTitleView = (TextView) findViewById(R.id.call_devider_title_rates_query);
        phoneQueryTitleView = (TextView) findViewById(R.id.call_devider_title_phone_query);
        smsListView = (CompatibleHeightListView) findViewById(R.id.sms_rates_listview);
        smsHeaderView = (View) findViewById(R.id.sms_rates_list_header);
        smsHeaderView.setVisibility(View.GONE);
        smsHeaderView.setVisibility(View.GONE);

        connectFeeLayout = (LinearLayout) findViewById(R.id.calling_connect_fee_layout);
        phoneTipLayout = (RelativeLayout) findViewById(R.id.calling_rates_phone_tip_layout);
        connectFeeLayout.setVisibility(View.GONE);
        phoneTipLayout.setVisibility(View.GONE);

        phoneLayout = (RelativeLayout) findViewById(R.id.calling_rates_phone_layout);
        phoneTitleView = (TextView) findViewById(R.id.calling_rates_phone_text_title);
        phoneTextView = (TextView) findViewById(R.id.calling_rates_phone_text_text);
        connectFeeStarView = (TextView) findViewById(R.id.calling_rates_phone_text_star);
        phonePlanListView = (CompatibleHeightListView) findViewById(R.id.calling_rates_phone_plan_list);
        smsRatesView =  (View) findViewById(R.id.rl_phonenumber_sms_rates);
        smsTextView = (TextView) findViewById(R.id.sms_rates_phone_text_text);

        callbackTextView = (TextView) findViewById(R.id.call_rate_callback_text);
        callbackToggle = (ToggleButton) findViewById(R.id.call_rate_callback_tb);
        dialInSupported = AppInfo.getInstance().isDialInSupported();
        TZLog.d("Telos", "TelosCallingRatesActivity:: hasMainPhoneNum="+AppInfo.getInstance().hasVoipNumber()+", dialInSupport="+dialInSupported);
        // The callback option is hidden when there is no VoIP number or when dial-in is supported.
        if (!AppInfo.getInstance().hasVoipNumber() || dialInSupported) {
            callbackTextView.setVisibility(View.GONE);
            callbackToggle.setVisibility(View.GONE);
        }


        helpLayout = (LinearLayout) findViewById(R.id.call_rates_help_layout);
        helpLayout.setOnClickListener(TelosCallingRatesActivity.this);
        searchButton = (Button) findViewById(R.id.call_rate_search_btn);
        searchButton.setVisibility(View.GONE);
        tipView = (TextView)findViewById(R.id.tv_tip_bottom);
        // Must follow the tipView lookup, since updateConnectFee writes to it; with no rates
        // adapter yet, the tip starts hidden.
        updateConnectFee(null);
        tipView.setOnClickListener(this);
    }

    /**
     * Sets the starting country, starts its rate query, and installs the number watcher and the
     * callback toggle. It can run more than once (from onNewIntent), so the old watcher is removed
     * first to keep a single watcher on the field.
     */
    private void initListeners() {
        backLayout.setOnClickListener(this);
        selectContactView.setOnClickListener(this);
        callbackTextView.setOnClickListener(this);
        searchButton.setOnClickListener(this);

        // A non-zero code with a null name, such as an intent without "countryName", also falls
        // back to the device country.
        if (initialCountryCode != 0 && initialCountryName != null) {
            countryCode = initialCountryCode;
            countryName = initialCountryName;
        } else {
            // countryName is read back from the view, which setCountryCodeAndName updates only
            // when a name was found for the device's ISO code.
            countryCode = setCountryCodeAndName();
            countryName = countryNameView.getText().toString().trim();
        }

        setPhoneInputFilter(String.valueOf(countryCode));
        codeLayout.setOnClickListener(this);
        // Starts the country rate query, then writes the chosen name and code into the views.
        refreshCountryState();
        countryLayout.setVisibility(View.VISIBLE);
        phoneLayout.setVisibility(View.GONE);

        if (phoneNumberWatcher != null) {
            phoneNumberEdit.removeTextChangedListener(phoneNumberWatcher);
        }
        // Validates and formats each edit. Any rejected input is cleared with s.clear(), which
        // re-enters this watcher with empty text and so returns to the country view and re-queries
        // the country.
        phoneNumberWatcher = new TextWatcher() {
            String lastText = "";
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                // Remembers the text before the edit so afterTextChanged can tell whether a
                // setText call is needed.
                lastText = s.toString();
            }

            @Override
            public void afterTextChanged(Editable s) {
                String phoneNum = s.toString();

                // Empty field: leave search mode and reload the country rates.
                if (phoneNum.isEmpty()) {
                    setSearchMode(false);
                    refreshCountryState();
                } else {

                    //input is not empty, check the validation, show the search button
                    setSearchMode(true);

                    // The rules below depend on the code shown in the country code view, not on
                    // the countryCode field.
                    String countryCodeText = countryCodeView.getText().toString();
                    if (null != countryCodeText && !countryCodeText.isEmpty()) {
                        //invalid phone number
                        if (ActivationUtil.checkInterPrefix(TelosCallingRatesActivity.this, phoneNum)) {
                            s.clear();
                            return;
                        }
                        // USA phone number input limitation
                        if ("1".equals(countryCodeText)) {
                            // For code "1", a rejected US prefix clears the field; otherwise the
                            // number is reformatted and put back with the cursor at the end.
                            boolean valid = ActivationUtil.checkUsaPhoneNumberPrefix(phoneNum,TelosCallingRatesActivity.this);
                            if (!valid) {
                                s.clear();
                                return;
                            }

                            // USA Phone number input format 
                            if (!lastText.equals(phoneNum)) {
                                // Formatting runs only when the text changed since the previous
                                // callback, and setText re-enters this watcher. An empty formatted
                                // result leaves the field as typed.
                                phoneNum = ActivationUtil.formatUsaPhoneNumber(phoneNum);
                                if (!phoneNum.isEmpty()) {
                                    phoneNumberEdit.setText(phoneNum);
                                    phoneNumberEdit.setSelection(phoneNumberEdit.length());
                                }
                            }
                        } else {
                            // For code "86", a number flagged by checkPhoneNumberCountryCode is
                            // cleared; every non-US number must also pass checkCanActivate.
                            if ("86".equals(countryCodeText)
                                    && ActivationUtil.checkPhoneNumberCountryCode(TelosCallingRatesActivity.this,countryCodeText,phoneNum)) {
                                s.clear();
                                return;
                            }
                            //check can activate
                            boolean canActivate = ActivationUtil.checkCanActivate(Short.valueOf(countryCodeText), phoneNum,TelosCallingRatesActivity.this);
                            if (!canActivate) {
                                s.clear();
                                return;
                            }
        
                            // Writes the same text back and moves the cursor to the end. The
                            // nested watcher call then sees identical before and after text and
                            // skips this step.
                            if (!lastText.equals(phoneNum)) {
                                //update phone number after
                                phoneNumberEdit.setText(phoneNum);
                                phoneNumberEdit.setSelection(phoneNumberEdit.length());
                            }
                        }
                    }
                }
            }
        };
        phoneNumberEdit.addTextChangedListener(phoneNumberWatcher);
        
        //add the listener to the toggle button.
        String voipNumber = AppInfo.getInstance().getVoipNumber();
        // The toggle is usable only with a non-empty VoIP number, and then starts at the current
        // callbackMode.
        if (voipNumber != null && !voipNumber.isEmpty()) {
            callbackToggle.setEnabled(true);
            callbackToggle.setChecked(callbackMode);
        }
        else {
            callbackToggle.setEnabled(false);
        }
        // Switches between callback and ordinary rates. With 7 or fewer characters in the field it
        // redisplays or reloads country rates; with more it re-queries the full number. While the
        // search button is visible, meaning a number is typed but not yet searched, only
        // callbackMode changes here.
        callbackToggle.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                callbackMode = isChecked;
                if (phoneNumberEdit.getText().length() <= 7) {// phone number length is not long enough to conduct the query;
                    String countryCodeText = countryCodeView.getText().toString();
                    String countryIso = CountryCodes.getIsoForCode(countryCodeText);
                    // All three cached lists must be non-empty to redisplay from memory. Otherwise
                    // the country is queried again, with the ISO code looked up from the code
                    // text.
                    if (countryRates != null && countryRates.size() > 0 && callbackRates != null && callbackRates.size() > 0
                            && smsRates != null && smsRates.size() > 0) {
                        if (searchButton.getVisibility() != View.VISIBLE) {
                            if (callbackMode == true) {
                                showRatesResult(callbackRates, smsRates);
                            }
                            else {
                                showRatesResult(countryRates, smsRates);
                            }
                        }
                    }
                    else {
                        if (searchButton.getVisibility() != View.VISIBLE) {
                            queryCountryCallRateAsync(countryCodeText, countryIso);
                        }
                    }
                    if (searchButton.getVisibility() != View.VISIBLE) {
                        phoneLayout.setVisibility(View.GONE);
                    }
                }
                else {// phone number is entered, need to query again;
                    // Code plus typed number as digits only; this call also overwrites the
                    // countryCode and phoneNumber fields.
                    String phoneNumber = buildPhoneNumberDigits();
                    // When caller ID settings reject the code, the number is re-queried only if a
                    // caller ID was picked earlier. That choice is set on RateManager just for
                    // this query and then reset to null.
                    if(!CallerIdSettingsHelper.isCountryCodeValid(TelosCallingRatesActivity.this.countryCodeView.getText().toString().trim())){
                        if (pendingRegion != null) {
                            RateManager.getInstance().setCallerPhoneNumber(pendingRegion);
                            if (searchButton.getVisibility() != View.VISIBLE) {
                                queryPhoneCallRateAsync(phoneNumber);
                            }
                            RateManager.getInstance().setCallerPhoneNumber(null);
                        }
                    }else{
                        pendingRegion = null;
                        if (searchButton.getVisibility() != View.VISIBLE) {
                            queryPhoneCallRateAsync(phoneNumber);
                        }
                    }
                }
                updateHintVisibility();
            }
        });
    }

    /**
     * Search mode shows only the search button; leaving it shows the phone result area. Both
     * branches hide the country area and the tip, and showCountryRates is what makes the country
     * area visible again.
     */
    private void setSearchMode(boolean inSearchMode) {
        if (inSearchMode) {
            searchButton.setVisibility(View.VISIBLE);
            phoneLayout.setVisibility(View.GONE);
            countryLayout.setVisibility(View.GONE);
            tipView.setVisibility(View.GONE);
        } else {
            searchButton.setVisibility(View.GONE);
            phoneLayout.setVisibility(View.VISIBLE);
            countryLayout.setVisibility(View.GONE);
            tipView.setVisibility(View.GONE);
        }
    }

    /**
     * "1" gets nameLengthFilters and any other code gets phoneLengthFilters.
     */
    private void setPhoneInputFilter(String code) {
        if ("1".equals(code)) {
            phoneNumberEdit.setFilters(nameLengthFilters);
        } else {
            phoneNumberEdit.setFilters(phoneLengthFilters);
        }
    }

    /**
     * Request 2010 returns from the country picker and request 12 from the contact picker; other
     * codes and non-OK results are ignored.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 2010) {
            if (resultCode == Activity.RESULT_OK) {
                tipView.setVisibility(View.GONE);

                String countryName = data.getStringExtra("CountryName");
                String countryCode = data.getStringExtra("CountryCode");
                // The ISO code is looked up from the returned country name, not from the code.
                String iso = CountryCodes.getIsoForName(countryName);

                // When the last selection has expired, the current time is stored through
                // setLastSelectCountryCode and the multi-rates dialog is shown.
                if (MultiRatesDialogConfigManager.getInstance().isLastSelectExpired()) {
                    MultiRatesDialogConfigManager.getInstance().setLastSelectCountryCode(System.currentTimeMillis());
                    DialogUtil.showMultiRatesQueryDialog(this);
                }

                handleCountrySelected(countryName, countryCode, iso);
            }
        } else if (requestCode == 12) {
            if (resultCode == Activity.RESULT_OK) {
                ContactListItemModel itemModel = (ContactListItemModel) data.getSerializableExtra("ContactModel");
                String phoneNumber = itemModel.getContactNum();
                if (phoneNumber != null && !phoneNumber.isEmpty()) {
                    // -1 means no single entry was picked from a contact with several numbers. A
                    // failing lookup of the picked index falls back to the contact's default
                    // number.
                    int phoneIndex = data.getIntExtra("Contact_multi_phone_number_select_one", -1);
                    if (phoneIndex != -1) {
                        try {
                            phoneNumber = ((ContactListItemModel.ContactDataEntry) itemModel.getPhoneNumberArray()
                                    .get(phoneIndex)).getData();
                        } catch (Exception e) {
                            TZLog.e(TAG, e.toString());
                            TZLog.e(TAG, "use default phone number");
                            phoneNumber = itemModel.getContactNum();
                        }
                    } else {
                        phoneNumber = itemModel.getContactNum();
                    }

                    TZLog.d(TAG, "onActivity result phone number = " + phoneNumber);

                    // Normalizes the number, then drops every non-digit so the country code can be
                    // read from its front.
                    String validNummber = InputValidator.normalizePhoneNumber(phoneNumber);
                    validNummber = validNummber.replaceAll("[^\\d]*", "");
                    // An empty code means none was found, so the current countryCode is used and
                    // the whole digit string is the national number. Otherwise the code's digits
                    // are cut off, for example "447911123456" with "44" leaves "7911123456".
                    String countryCode = DtUtil.getCountryCodeByPhoneNumber(validNummber);
                    String realPhoneNumber;
                    if ("".equals(countryCode)) {
                        countryCode = String.valueOf(this.countryCode);
                        realPhoneNumber = validNummber;
                    } else {
                        realPhoneNumber = validNummber.substring(countryCode.length());
                    }
                    short cc = Short.valueOf(countryCode);

                    // For codes 1, 7 and 44 the shown country comes from the region
                    // PhoneNumberParser finds for the full number; other codes map straight to a
                    // name.
                    if (cc == 1 || cc == 7 || cc == 44) {
                        applyRegionFromNumber(validNummber, cc);
                    } else {
                        applyCountryName(Short.valueOf(countryCode));
                    }

                    //update ui
                    setPhoneInputFilter(countryCode);
                    // Setting the text fires the watcher, which validates and may reformat it.
                    // Search mode is then set, so no query runs until the search button is
                    // pressed.
                    phoneNumberEdit.setText(realPhoneNumber);
                    phoneNumberEdit.setSelection(phoneNumberEdit.length());
                    setSearchMode(true);
                    // Display form of the number with its code, shown above the result.
                    fullPhoneNumber = PhoneBindHelper.formatPhoneWithCode(Short.valueOf(countryCode), (short) 0, realPhoneNumber);
                    phoneQueryTitleView.setText(fullPhoneNumber);
                }
            }
        }
    }

    /**
     * Shows the country rate list and, when it has entries, the SMS list. Adapters are created on
     * first use and updated in place afterwards. smsRate must not be null, and the code view must
     * hold digits because it is parsed for the display mode.
     */
    private void showCountryRates(ArrayList<CarrierRateInfo> countryRate, ArrayList<CarrierRate> smsRate) {
        countryLayout.setVisibility(View.VISIBLE);
        phoneLayout.setVisibility(View.GONE);
        String countryName = countryNameView.getText().toString().trim();
        String countryCode = countryCodeView.getText().toString().trim();

        if (ratesAdapter == null) {
            ratesAdapter = new CallingRatesAdapter(this, countryName, countryRate, internationalPlans);
            ratesListView.setAdapter(ratesAdapter);
        } else {
            ratesAdapter.setDefaultTitle(countryName);
            ratesAdapter.setDisplayMode(Integer.parseInt(countryCode));
            ratesAdapter.setRates(countryRate);
            ratesAdapter.setInterPlans(internationalPlans);
            ratesAdapter.notifyDataSetChanged();
        }

        // Rebuilds the tip from the adapter now that it holds the new rates.
        updateConnectFee(null);
        if (smsRate.size() > 0) {
            smsHeaderView.setVisibility(View.VISIBLE);
            smsListView.setVisibility(View.VISIBLE);
            if (smsAdapter == null) {
                smsAdapter = new StandardRatesAdapter(this, smsRate, Integer.parseInt(countryCode));
                smsListView.setAdapter(smsAdapter);
            } else {
                smsAdapter.setDisplayMode(Integer.parseInt(countryCode));
                smsAdapter.setRates(smsRate);
                smsAdapter.notifyDataSetChanged();
            }
        } else {
            smsHeaderView.setVisibility(View.GONE);
            smsListView.setVisibility(View.GONE);
        }
    }

    /**
     * Only a non-empty list is shown. The first entry's code and currency, joined by "#", go to
     * the log.
     */
    private void showRatesResult(ArrayList<CarrierRateInfo> countryRate, ArrayList<CarrierRate> smsRate) {
        if (countryRate != null && countryRate.size() != 0) {
            String queryCode = String.format("%s#%s", String.valueOf(countryRate.get(0).getCountryCode()),
                    countryRate.get(0).getCurrency());
            TZLog.d(TAG, "onComplete...queryCode=" + queryCode);
            updateConnectFee(null);
            showCountryRates(countryRate, smsRate);
            ratesTitleView.setText(R.string.phone_call);
            return;
        }
        TZLog.d(TAG, "onComplete...null or size == 0");
    }

    /**
     * Builds the HTML tip. With an empty field it lists connection fees for indices 1 to 3 from
     * the adapter's rate index map, plus a low-rates note when the adapter reports an extra
     * charge. With a number it uses callRate's fee and adds the note when the per-second rate is
     * non-zero. Fees are multiplied by 50 for display, so 0.5 becomes "25.0". Lines are joined
     * with "<br>", and empty text hides the tip.
     */
    private void updateConnectFee(CallRateInfo callRate) {
        // Stored first so onRestart can redraw the tip from the same rate.
        lastCallRate = callRate;
        String paragraphTexts = "";
        String paraghraph = "";
        if (TextUtils.isEmpty(phoneNumberEdit.getText().toString())) {
            if (ratesAdapter != null) {
                Map<Integer, Float> rateIndexMap = ratesAdapter.getRateIndexMap();
                if (rateIndexMap != null && rateIndexMap.size() > 0) {
                    // Missing indices are skipped, so a map with keys 1 and 3 gives two fee lines.
                    for (int index = 1; index <= 3; index++) {
                        float connectFee = 0;
                        if (rateIndexMap.containsKey(index)) {
                            connectFee = rateIndexMap.get(index);
                            paraghraph = getCountryFeeText(index, connectFee);
                            paragraphTexts += paraghraph;
                            paragraphTexts += "<br>";
                        }
                    }
                }
                if (ratesAdapter.hasExtraCharge()) {
                    paraghraph = getLowRatesDescription();
                    paragraphTexts += paraghraph;
                }
            }
        } else {
            float connectFee = 0;
            if (callRate != null) {
                connectFee = callRate.getConnectFee();
            }
            if (connectFee > 0) {
                paraghraph = "" + getString(R.string.telos_connection_fee, "" + connectFee * 50);
                paragraphTexts += paraghraph;
                paragraphTexts += "<br>";
            }

            if (callRate != null && callRate.getRatePerSecond() != 0) {
                paraghraph = getLowRatesDescription();
                paragraphTexts += paraghraph;
            }
        }
        if (!TextUtils.isEmpty(paragraphTexts)) {
            tipView.setVisibility(View.VISIBLE);
            tipView.setText(Html.fromHtml(paragraphTexts));
        } else {
            tipView.setVisibility(View.GONE);
        }
    }

    /**
     * Picks the string for the first, second or third fee line. Any other index returns null, and
     * updateConnectFee never passes one.
     */
    private String getCountryFeeText(int index, float connectFee) {
        String fee = null;
        switch (index) {
        case 1:
            fee = getString(R.string.telos_connection_fee, "" + connectFee * 50);
            break;
        case 2:
            fee = getString(R.string.telos_connection_fee_two, "" + connectFee * 50);
            break;
        case 3:
            fee = getString(R.string.telos_connection_fee_three, "" + connectFee * 50);
            break;
        default:
            break;
        }
        return fee;
    }

    /**
     * The note's wording follows the current standard call quality preference.
     */
    private String getLowRatesDescription() {
        if (VariousStatusPrefs.isStandardCallQualityButtonStatus()) {
            return getString(R.string.multi_rates_low_rates_standard_open_descript);
        } else {
            return getString(R.string.multi_rates_low_rates_standard_off_descript);
        }
    }

    /**
     * Same preference sync as the back button, done after the default back handling.
     */
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        if (savedMainMode != VariousStatusPrefs.isStandardCallQualityButtonStatus()) {
            UserSettingManager.getInstance().updateUserSetting(VariousStatusPrefs.isStandardCallQualityButtonStatus());
        }
        finish();
    }

    /**
     * The help layout opens the rate FAQ page, the code view opens the country picker, the contact
     * icon opens the contact picker, and the search button runs a phone query.
     */
    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.calling_rates_back) {
            if (savedMainMode != VariousStatusPrefs.isStandardCallQualityButtonStatus()) {
                UserSettingManager.getInstance().updateUserSetting(VariousStatusPrefs.isStandardCallQualityButtonStatus());
            }
            finish();
        } else if (id != R.id.call_rates_help_layout) {
            if (id == R.id.calling_rates_select_contact) {
                Intent intent = new Intent(this, SelectContactActivity.class);
                intent.putExtra("title", getResources().getString(R.string.calling_rates_selector_title));
                intent.putExtra("from_which_activity", 12);
                startActivityForResult(intent, 12);
            } else if (id == R.id.calling_rates_code_layout) {
                // Stores the current code before opening the picker, so updateCountrySelection can
                // detect a change.
                countryCode = Integer.parseInt(countryCodeView.getText().toString().trim());

                SelectCountryActivity.startWithCode(
                        this, countryNameView.getText().toString(),
                        countryCodeView.getText().toString().trim(),
                        2010);
                hideKeyboard();
            } else if (id == R.id.call_rate_search_btn) {
                // Parses the code and keeps only the digits of the number. Leading zeros are
                // removed except for code 242 numbers starting "06", so "0123" becomes "123" while
                // "000" keeps one "0".
                countryCode = Integer.parseInt(countryCodeView.getText().toString().trim());
                phoneNumber = phoneNumberEdit.getText().toString().replaceAll("\\D", "");

                boolean trimZero = true;
                //some country need prefix zero.
                if (242 == countryCode  && phoneNumber.startsWith("06")) {
                    trimZero = false;
                }

                if (trimZero) {
                    phoneNumber = phoneNumber.replaceAll("^0+(?!$)", "");
                }

                fullPhoneNumber = PhoneBindHelper.formatPhoneWithCode((short) countryCode, (short) 0, phoneNumber);
                hideKeyboard();
                // A code that caller ID settings reject first asks for a caller ID through the
                // dialog, which then runs the query; otherwise the query uses the code followed by
                // the digits.
                if(!CallerIdSettingsHelper.isCountryCodeValid(TelosCallingRatesActivity.this.countryCodeView.getText().toString().trim())){
                    showCountrySelectDialog();
                    return;
                }else{
                    pendingRegion = null;
                    String fullNumber = "" + countryCode + phoneNumber;
                    queryPhoneCallRateAsync(fullNumber);
                }
                updateHintVisibility();
            } else if (id == R.id.call_rate_callback_text) {
                // Tapping the label acts like tapping the toggle.
                callbackToggle.performClick();
            } else if (id == R.id.tv_tip_bottom) {
                Intent intent = new Intent();
                intent.setClass(TelosCallingRatesActivity.this, StandardCallQualityActivity.class);
                startActivity(intent);
            }else if (id == R.id.calling_rates_phone_tip_text_bottom) {
                Intent intent = new Intent();
                intent.setClass(TelosCallingRatesActivity.this, StandardCallQualityActivity.class);
                startActivity(intent);

            }
        } else {
            openWebPage(AppConstants.rateFaqUrl, R.string.rate_faq);
        }
    }

    /**
     * Shows the name for a positive code. When that name equals the default country name resource,
     * the code displayed becomes 86; nothing changes when no name is found.
     */
    public void applyCountryName(short countryCode) {
        Resources resources = DTApplication.getInstance().getResources();
        String globalCountry = resources.getString(R.string.default_country_name);

        if (countryCode > 0) {
            String ccName = CountryCodes.getCountryNameForCode(countryCode);
	
            if (globalCountry.equals(ccName)) {
                countryCode = (short) 86;
            }
	
            if (ccName != null && !ccName.isEmpty()) {
                countryNameView.setText(ccName);
                countryCodeView.setText(String.valueOf(countryCode));
            }
        }
    }

    /**
     * Fills the views from the device's country code and ISO code only when a name exists for that
     * ISO code. It always records the ISO code and name, and always returns the code.
     */
    public int setCountryCodeAndName() {
        short cc = DTSystemContext.getCountryCode();
        String ciso = DTSystemContext.getISOCode();
        String cn = CountryCodes.getCountryNameForIso(ciso);
        TZLog.i(TAG, "setCountryCodeAndName cc = " + cc + " countryName = " + cn + " isoCode = " + ciso);

        countryNameSaved = cn;
        isoCode = ciso;
        if (cn != null && !cn.isEmpty()) {
            countryNameView.setText(cn);
            countryCodeView.setText(String.valueOf(cc));
        }
        return cc;
    }

    /**
     * Shows the country for the region PhoneNumberParser finds in the full digits, keeping the
     * given code; no region or no name leaves the views unchanged.
     */
    public void applyRegionFromNumber(String validNummber, short countryCode) {
        PhoneNumberParser csPhone = PhoneNumberParser.getInstance();
        String isoCode = csPhone.googleLibPhoneNumberGetRegionForSpecialCountryCode(validNummber, countryCode);

        if (isoCode != null && !isoCode.isEmpty()) {
            String cnn = CountryCodes.getCountryNameForIso(isoCode);
            if (cnn != null && !cnn.isEmpty()) {
                countryNameView.setText(cnn);
                countryCodeView.setText(String.valueOf(countryCode));
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();

    }

    @Override
    public void onStart() {
        super.onStart();
        // Hint visibility depends on the current network, so it is refreshed each time the screen
        // starts.
        updateHintVisibility();
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        // Redraws the tip from the rate saved by the last updateConnectFee call.
        updateConnectFee(lastCallRate);
    }

    private void updateHintVisibility() {
        // The hint is hidden only on Wi-Fi; any other network type value shows it.
        if (NetworkUtil.getNetworkType(this) == ConnectivityManager.TYPE_WIFI) {
            hintView.setVisibility(View.GONE);
        } else {
            hintView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Opens the web view, passing the title resource and URL in the "Title" and "URL" extras.
     */
    private void openWebPage(String url,int titleId) {
        Bundle bundle = new Bundle();
        bundle.putInt("Title", titleId);
        bundle.putString("URL", url);
        Intent webIntent = new Intent(TelosCallingRatesActivity.this, WebViewActivity.class);
        webIntent.putExtras(bundle);
        startActivity(webIntent);
    }

    public void hideKeyboard() {
        if (phoneNumberEdit != null) {
            KeyboardUtil.hideKeyboard(this, phoneNumberEdit);
        }
    }
    /**
     * Offers the caller ID options. A stored dialog that is no longer showing is dropped so a new
     * one can open. Picking an option sets it on RateManager only for the following query, keeps
     * it in pendingRegion, and queries code plus digits with leading zeros stripped. The cancel
     * button's tag must hold the dialog.
     */
    private void showCountrySelectDialog(){
        final String[] callerIds = CallerIdSettingsHelper.getCallerIdOptions();
        if (dialog != null && dialog.isShowing() == false) {
            dialogShowing = false;
            dialog = null;
        }
        if (dialogShowing == false) {
            dialogShowing = true;
            dialog = MenuDialogs.showCallerIdDialog(this, getString(R.string.callerid_setting_select_dialog_title) , null, callerIds, null,new MenuDialogs.MenuSelectListener(){
                @Override
                public void onItemSelected(int which) {
                    RateManager.getInstance().setCallerPhoneNumber(callerIds[which]);
                    pendingRegion = callerIds[which];
                    String phoneNumber = phoneNumberEdit.getText().toString().replaceAll("\\D", "");
                    phoneNumber = phoneNumber.replaceAll("^0+(?!$)", "");
                    queryPhoneCallRateAsync(TelosCallingRatesActivity.this.countryCodeView.getText().toString().trim() + phoneNumber);
                    RateManager.getInstance().setCallerPhoneNumber(null);
                    dialogShowing = false;
                }
            }, new View.OnClickListener(){
                @Override
                public void onClick(View v) {
                    dialogShowing = false;
                    ((Dialog)v.getTag()).dismiss();
                }
            });
        }
    }
    /**
     * The caller ID dialog last opened by showCountrySelectDialog.
     */
    private Dialog dialog = null;

    /**
     *get the phone's rate by country code and phone number
     */
    private void queryPhoneCallRateAsync(String phoneNum) {
        TZLog.d("Telos", "queryPhoneCallRateAsync phoneNum = " + phoneNum +" isCallback = " + callbackMode);
        AnalyticsLogger.getInstance().logEventFull("calling_rate", "calling_rate_search", phoneNum,0);

        // Local rates come first: the callback or ordinary rate according to callbackMode, plus
        // the SMS rate. Both must exist to show a result at once, and rateCallback's callback flag
        // is set to match the mode.
        CallRateInfo callRate;
        if (callbackMode) {
            rateCallback.setCallbackFlag(true);
            callRate = RateManager.getInstance().getCallbackCallRate(phoneNum);
        }
        else {
            rateCallback.setCallbackFlag(false);
            callRate = RateManager.getInstance().getCallRateOfPhoneNumber(phoneNum);
        }
        CallRateInfo smsRate = RateManager.getInstance().getPrimarySmsRate(phoneNum);
        // Plans are replaced on every query, before it is known whether a server round trip
        // follows.
        internationalPlans = RateManager.getInstance().getInternationalPlans(phoneNum);
        if (callRate != null && smsRate != null) {
            TZLog.d(TAG, "queryPhoneCallRateAsync sms rate = " + smsRate.getSmsRate());
            callRate.setSmsRate(smsRate.getSmsRate());
            showPhoneNumberRate(callRate);
        } else {
            // Without a network, nothing is shown and no message appears.
            if (!NetworkUtil.isNetworkAvailable(this)) {
                return;
            }
            TZLog.d(TAG, " query calling rates from server");
            // The timeout unregisters rateCallback and reports failure; a normal result dismisses
            // this dialog through rateCallback.
            this.showTimedDialogSimple(0, R.string.calling_rate_querying,
                    new DTActivity.TimeoutListener() {

                        @Override
                        public void onTimeout() {
                            RateManager.getInstance().removeCallback(rateCallback);
                            Toast.makeText(TelosCallingRatesActivity.this, R.string.query_rate_failed, Toast.LENGTH_SHORT).show();

                        }

                    });
            RateManager.getInstance().queryRateInfoByPhoneNumber(phoneNum, null, rateCallback, null);
        }
    }

    /**
     * get the country's rate by country code and iso code
     */
    private void queryCountryCallRateAsync(String countryCode, String countryIso) {
        TZLog.d(TAG, "queryCCodeCallRateAsync--countryCode=" + countryCode
                + ";\n  isoCountryCode="+ countryIso+"\n isCallbackMode? "+callbackMode);
        // A null code does nothing. Otherwise a progress dialog opens before the local lookup,
        // which dismisses it once it can show rates.
        if (countryCode == null)
            return;
        this.showTimedDialogSimple(0, R.string.calling_rate_querying,
                new DTActivity.TimeoutListener() {

                    @Override
                    public void onTimeout() {
                        RateManager.getInstance().removeCountryRateCallback(countryRateCallback);
                        Toast.makeText(TelosCallingRatesActivity.this, R.string.query_rate_failed, Toast.LENGTH_SHORT).show();
                    }

                });
        queryCountryRateLocalAsync(countryCode, countryIso, false);
    }

    /**
     * Local lookup of country rates. Rates are shown when the list for the current mode and the
     * SMS list are both non-empty. A server request through countryRateCallback follows, only
     * while logged in, when the mode's list or the SMS list is empty or RateConfig reports expiry.
     * When not logged in, the dialog is dismissed. needQueryFromServer adds its own progress
     * dialog for the login receiver path, which opens none.
     */
    private void queryCountryRateLocalAsync(final String countryCode, final String countryIso, final boolean needQueryFromServer) {
        RateManager.getInstance().queryCallCountryRateAsync(countryCode, countryIso, callbackMode, new RateManager.RateQueryListener() {
            @Override
            public void onRatesLoaded(ArrayList<CarrierRateInfo> countryRate, ArrayList<CarrierRateInfo> callbackCountryRate,
                                      ArrayList<CarrierRate> smsRateList, ArrayList<InternationalPlan> interPlans) {
                TZLog.i(TAG, "queryCallCountryRateLocalAsync complete countryRate size " + countryRate.size()
                        + " callbackCountryRate size = " + callbackCountryRate.size() + " smsCountryRateList size = " + smsRateList.size());

                internationalPlans = interPlans;
                boolean needQueryFromNetwork = false;
                if (callbackMode) {
                    needQueryFromNetwork = callbackCountryRate.size() == 0;
                    if (callbackCountryRate.size() > 0 && smsRateList.size() > 0){
                        showRatesResult(callbackCountryRate, smsRateList);
                        cancelPendingDialog();
                    }
                }
                else {
                    needQueryFromNetwork = countryRate.size() == 0;
                    if (countryRate.size() > 0 && smsRateList.size() > 0){
                        showRatesResult(countryRate, smsRateList);
                        cancelPendingDialog();
                    }
                }
                // All three lists are cached even when empty, so the toggle can switch modes from
                // memory.
                countryRates = countryRate;
                callbackRates = callbackCountryRate;
                smsRates = smsRateList;
                
                needQueryFromNetwork = smsRateList.size() == 0 ? true : needQueryFromNetwork;

                if (RateConfig.getInstance().isExpired()) {
                    TZLog.i(TAG, "need query from server to check rate version");
                    needQueryFromNetwork = true;
                }
                if (needQueryFromNetwork) {
                    TZLog.i(TAG, "queryCallCountryRate need query from server");
                    if(AppConnectionManager.getInstance().isLogined()){
                        RateManager.getInstance().queryCountryRateInfoSafely(countryCode, countryIso, countryRateCallback);
                        if (needQueryFromServer && !isFinishing()) {
                            TelosCallingRatesActivity.this.showTimedDialogSimple(0, R.string.calling_rate_querying,
                                    new DTActivity.TimeoutListener() {

                                @Override
                                public void onTimeout() {
                                    RateManager.getInstance().removeCountryRateCallback(countryRateCallback);
                                    Toast.makeText(TelosCallingRatesActivity.this, R.string.query_rate_failed, Toast.LENGTH_SHORT).show();
                                }

                            });
                        }
                    } else {
                        cancelPendingDialog();
                        if (!NetworkUtil.isNetworkAvailable(TelosCallingRatesActivity.this)){
                        }
                    }
                }

            }
        });
    }

    /**
     * Sets the VoIP number as the caller number on RateManager before querying the current
     * country. It then stores that country's ISO code and writes the name and code into the views.
     */
    private void refreshCountryState() {
        String countryCodeIso = CountryCodes.getIsoForCode(countryCode+"");
        RateManager.getInstance().setCallerPhoneNumber(AppInfo.getInstance().getVoipNumber());
        queryCountryCallRateAsync(String.valueOf(countryCode), countryCodeIso);
        isoCode = countryCodeIso;
        countryNameSaved = countryName;
        countryNameView.setText(countryName);
        countryCodeView.setText(""+countryCode);
    }

    /**
     * Shows the number's call and SMS rates in the phone area and leaves search mode. A call rate
     * of 10 or more reads as an unsupported destination, and a non-zero per-second rate adds a
     * second, red "S" line. An SMS rate below 10 is shown; otherwise the SMS row is hidden.
     */
    private void showPhoneNumberRate(CallRateInfo callRate) {
        TZLog.d(TAG, "updateCallPhoneNumberRate...PSTNCallRate");
        if (callRate == null) {
            TZLog.d(TAG, "updateCallPhoneNumberRate...callRate == null");
            return;
        }
        phoneQueryTitleView.setText(fullPhoneNumber);
        setSearchMode(false);
        phoneTitleView.setText(R.string.phone_call);
        if (callRate.getRate() >= 10) {
            phoneTextView.setText(getString(R.string.call_rates_unsupported_destination));
        }else if(callRate.getRatePerSecond() != 0){
            phoneTextView.setText(Html.fromHtml("&nbsp &nbsp "+CallRatesUtil.formatUnits(callRate.getRate())+" "
                    +getString(R.string.creidts_per_min)+"<font color=\"#ff0000\"><br\\>S </font>"
                    + CallRatesUtil.formatUnits(callRate.getRatePerSecond()) + " " + getString(R.string.creidts_per_min)));
        } else{
            phoneTextView.setText(CallRatesUtil.formatUnits(callRate.getRate()) + " " + getString(R.string.creidts_per_min));
        }

        // Connection fee handling runs only when the fee tip flag in AppConstants is on.
        if (phoneTipLayout != null && AppConstants.connectFeeTipEnabled) {
            float connectFee = callRate.getConnectFee();
            TZLog.d(TAG, "updateCallPhoneNumberRate, connectFee:" + connectFee);
            // The ratio goes to connectFeeValue; the star appears only for a positive fee.
            connectFeeValue = connectFee / AppInfo.getInstance().getBrightness();
            TZLog.d(TAG, "updateCallPhoneNumberRate, m_connectFee:" + connectFeeValue);
            if (connectFee > 0) {
                connectFeeStarView.setVisibility(View.VISIBLE);
                connectFeeStarView.setText("*");

            } else {
                connectFeeStarView.setVisibility(View.GONE);
                phoneTipLayout.setVisibility(View.GONE);
            }

            updateConnectFee(callRate);
        }
        
        TZLog.i(TAG, " smsRate = " + callRate.getSmsRate());
        if (Float.compare(callRate.getSmsRate(), 10f) < 0) {
            smsRatesView.setVisibility(View.VISIBLE);
            String smsTest = CallRatesUtil.formatUnits(callRate.getSmsRate()) + " " + getString(R.string.creidts_per_text);
            smsTextView.setText(smsTest);
        }else {
            smsRatesView.setVisibility(View.GONE);
            TZLog.i(TAG, " doens't support sms rate ");
        }


        // A new adapter lists only international plans, with no rate rows.
        phonePlanListView.setAdapter(new CallingRatesAdapter(this, countryNameView.getText().toString(), null, internationalPlans));
    }

    /**
     * Applies a picked country and queries its rates. A NullPointerException in either step is
     * logged to analytics instead of being thrown.
     */
    private void handleCountrySelected(String countryName, String countryCode, String iso) {
        tipView.setVisibility(View.GONE);
        String queryCode = String.format("%s#%s", countryCodeView, iso);

        try {
            updateCountrySelection(countryName, countryCode, iso);
            TZLog.d(TAG, "onActivityResult...queryCode=" + queryCode);
            queryCountryCallRateAsync(countryCode, iso);
        } catch (NullPointerException e) {
            AnalyticsLogger.getInstance().logBooleanEvent("onActivityResult...calling rates: select country code...selected code is"
                    + countryCode + "; old code is" + this.countryCode, false);
        }
    }

    /**
     * When the code or name differs from the current one, the field is cleared with the watcher
     * detached, so clearing does not query the old country, and the result areas are hidden. The
     * new values always replace the stored ones afterwards, and countryCode must be numeric.
     */
    private void updateCountrySelection(String countryName, String countryCode, String iso) {
        int newCountryCode = Integer.parseInt(countryCode);
        if (newCountryCode != this.countryCode || !countryName.equals(countryNameSaved)) {
            phoneNumberEdit.removeTextChangedListener(phoneNumberWatcher);
            phoneNumberEdit.setText("");
            phoneNumberEdit.addTextChangedListener(phoneNumberWatcher);
            countryLayout.setVisibility(View.GONE);
            phoneLayout.setVisibility(View.GONE);
            tipView.setVisibility(View.GONE);
        }
        setPhoneInputFilter(countryCode);

        this.countryCode = newCountryCode;
        isoCode = iso;
        countryNameSaved = countryName;
        this.countryName = countryName;
        countryNameView.setText(countryName);
        countryCodeView.setText(countryCode);
    }
    

    /**
     * Joins the code view's value with the typed text and keeps digits only, so "1" and "(212)
     * 555-0100" give "12125550100".
     */
    private String buildPhoneNumberDigits() {
        countryCode = Integer.parseInt(countryCodeView.getText().toString().trim());
        phoneNumber = phoneNumberEdit.getText().toString();
        String phoneNumberNew = countryCode + phoneNumber;

        return phoneNumberNew.replaceAll("\\D", "");
    }
}
