/*
 * Shows call and SMS rates either for a whole country or for one entered phone number, switching
 * between a country list view and a single-number result view. The country path runs from
 * refreshCountryRate or selectCountry into startCountryRateQuery and loadCountryRates. Those read
 * RateManager's local data first and fall back to a server query answered by countryRateListener.
 * The number path runs from the search button, the caller-ID dialog or the callback toggle into
 * queryPhoneRateAsync, is answered by cached rates or phoneRateListener, and ends in
 * updatePhoneRate. Fields such as countryCode, callbackMode, callbackNumber and the three cached
 * rate lists carry state between the paths, and findViews must run before setupViews.
 */
package me.elrania.app.im.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.Editable;
import android.text.Html;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import app.activation.ActivationUtil;
import app.analytics.AnalyticsLogger;
import app.call.CallRateInfo;
import app.call.CarrierRate;
import app.call.CarrierRateInfo;
import app.call.RateConfig;
import app.call.RateManager;
import app.core.AppInfo;
import app.core.ContactDataMgr;
import app.core.MultiRatesDialogConfigManager;
import app.core.PhoneBindHelper;
import app.core.UserSettingManager;
import app.dialog.MenuDialogs;
import app.resources.IdRes;
import app.resources.LayoutRes2;
import app.resources.StringIds;
import app.settings.AppConstants;
import app.ui.adapter.CallingRatesAdapter;
import app.ui.adapter.CallingRatesAdapter2;
import app.util.BroadcastActions;
import app.util.CallRatesUtil;
import app.util.CallerIdSettingsHelper;
import app.util.ContactListUtils;
import app.util.CountryCodes;
import app.util.DialogUtil;
import app.util.InputValidator;
import app.util.KeyboardUtil;
import app.util.NetworkUtil;
import app.util.TimeUtils;
import app.util.VariousStatusPrefs;

import java.util.ArrayList;

import me.elrania.app.im.call.CallUtil;
import me.elrania.app.im.entity.ContactListItemModel;
import me.elrania.app.im.manager.AppConnectionManager;
import me.elrania.app.im.manager.DTApplication;
import me.elrania.app.im.telos.model.InternationalPlan;
import me.elrania.app.im.util.DTSystemContext;
import me.elrania.app.im.util.DtUtil;
import me.elrania.app.im.util.PhoneNumberParser;
import me.syvovik.app.im.log.TZLog;

/**
 * The activity is its own click listener; onClick dispatches on view id to the back button, help,
 * contact picker, country picker, search button, callback label and the two rate-tip texts.
 */
public class CallingRatesActivity extends DTActivity implements View.OnClickListener {
    public static String TAG = "CallingRatesActivity";
    public ScrollView countryScrollView;
    public ListView countryListView;
    public TextView countryNameText;
    public TextView countryCodeText;
    public EditText phoneNumberEdit;
    public Button searchButton;
    public RelativeLayout phoneLayout;

    public RelativeLayout phoneTipLayout;
    public LinearLayout connectFeeLayout;
    public TextView bottomTipText;
    public TextView topTipText;
    public TextView phoneTipBottomText;

    /**
     * Tip rows for cost levels 1 to 3 and their star and text views are looked up only when
     * AppConstants.connectFeeEnabled is set and otherwise stay null, which is why each use checks
     * the layout first.
     */
    public RelativeLayout tipOneLayout;
    public RelativeLayout tipTwoLayout;
    public RelativeLayout tipThreeLayout;

    public TextView tipOneText;
    public TextView tipTwoText;
    public TextView tipThreeText;
    public TextView tipOneStar;
    public TextView tipTwoStar;
    public TextView tipThreeStar;
    public TextView phoneTextStar;

    public TextView phoneTipText;
    public TextView phoneTipStar;

    public TextView phoneTextTitle;
    public TextView phoneTextText;
    public View smsRatesLayout;
    public TextView smsRatesText;

    public TextView phoneQueryTitle;
    public TextView queryRatesTitle;
    public CallingRatesAdapter countryRateAdapter;

    public TextView callbackText;
    public ToggleButton callbackToggle;

    public TextWatcher textWatcher;

    public LinearLayout helpLayout;
    public ImageView selectContactButton;
    public LinearLayout backButton;
    public RelativeLayout codeLayout;
    public TextView hintText;
    /**
     * Same object as this, set in onCreate; used as the Context for the ActivationUtil checks and
     * the multi-rates dialog.
     */
    public Activity activity;
    /**
     * Name that refreshCountryRate writes back to countryNameText; countryDisplayName is the one
     * selectCountry compares against to decide whether a new query is needed.
     */
    public String countryName;
    public String phoneNumber;
    /**
     * Country-code-formatted number shown as the title of the single-number result; the search
     * button and the contact picker set it before updatePhoneRate displays it.
     */
    public String formattedPhoneNumber;

    public ListView smsRatesListView;
    public CallingRatesAdapter2 smsRatesAdapter;
    public View smsRatesHeader;

    /**
     * Chooses which rate set is shown and queried: callback rates when true, normal call rates
     * when false. It is set in onCreate and by the callback toggle.
     */
    public boolean callbackMode;
    /**
     * True when dial-in is supported; findViews hides the callback label and toggle in that case.
     */
    public boolean callbackDisabled;

    /**
     * Numeric code of the country in effect. Several handlers re-read it from countryCodeText with
     * Integer.parseInt, so that text must hold digits only.
     */
    public int countryCode;
    public String countryDisplayName;
    public String isoCode;
    /**
     * Caller ID picked in the caller-ID dialog. It is reset to null whenever isEmptyCode accepts
     * the code, and the callback toggle reuses it to re-query the same number.
     */
    public String callbackNumber;

    public BroadcastReceiver loginReceiver;
    /**
     * Connection fee of the last single-number result divided by AppInfo.getBrightness(); its
     * ceiling gives the star count.
     */
    public float connectFee;

    /**
     * Maximum input length of the number field: 14 characters when the country code is 1, 11
     * otherwise. setPhoneFilter applies these.
     */
    public InputFilter[] longPhoneFilters = {new InputFilter.LengthFilter(14)};
    public InputFilter[] shortPhoneFilters = {new InputFilter.LengthFilter(11)};

    /**
     * Last rate lists received, kept so the callback toggle can switch between normal and callback
     * rates without a new query. The toggle re-queries if any of the three is null or empty.
     */
    public ArrayList<CarrierRateInfo> countryRates;
    public ArrayList<CarrierRateInfo> callbackCountryRates;
    public ArrayList<CarrierRate> smsCountryRates;

    /**
     * Whether the last shown country list or single-number result has a per-second rate; onResume
     * uses these to re-show the matching tips.
     */
    public boolean hasConnectFee;
    public boolean hasSecondRate;

    /**
     * Standard-call-quality preference as it was at onCreate. When leaving, a current value that
     * differs from it is pushed through UserSettingManager.
     */
    public boolean savedModeFlag;

    /**
     * Request codes passed to startActivityForResult; onActivityResult dispatches on them.
     */
    private static final int REQUEST_ID_SELECT_COUNTRY = 2010;
    private static final int REQUEST_ID_SELECT_CONTANCT = 12;

    /**
     * Country passed in the launching Intent. A code of 0 means none was given, and setupViews
     * then falls back to the device's country.
     */
    public int intentCountryCode = 0;
    public String intentCountryName = "";

    /**
     * Answers a server query for one number. It removes itself from RateManager and closes the
     * pending dialog first; a null result shows a failure toast instead of updating the screen.
     */
    public RateManager.RateQueryCallback phoneRateListener = new RateManager.RateQueryCallback() {
        @Override
        public void onRateResult(CallRateInfo callRate) {
            CallingRatesActivity.this.cancelPendingDialog();
            RateManager.getInstance().removeCallback(phoneRateListener);
            if (callRate == null) {
                TZLog.e(TAG, " query call rate failed");
                Toast.makeText(CallingRatesActivity.this, StringIds.query_rate_failed,
                        Toast.LENGTH_SHORT).show();
                return;
            }
            TZLog.d(TAG, "query phone number call rate complete");
            updatePhoneRate(callRate);
        }
    };

    /**
     * Answers a server country-rate query issued by loadCountryRates. Only all three lists being
     * null counts as failure. Otherwise the lists replace the cached ones and the list for the
     * current callbackMode is shown: with callbackMode true, callbackCountryRateList is shown with
     * the SMS list.
     */
    public RateManager.RateQueryListener countryRateListener = new RateManager.RateQueryListener() {
        @Override
        public void onRatesLoaded(ArrayList<CarrierRateInfo> countryRateList, ArrayList<CarrierRateInfo> callbackCountryRateList,
                                  ArrayList<CarrierRate> smsCountryRateList, ArrayList<InternationalPlan> internationalPlanList) {
            CallingRatesActivity.this.cancelPendingDialog();
            RateManager.getInstance().removeCountryRateCallback(countryRateListener);
            if (null == countryRateList && null == callbackCountryRateList && null == smsCountryRateList) {
                TZLog.e(TAG, " query country rate failed");
                Toast.makeText(CallingRatesActivity.this, StringIds.query_rate_failed,
                        Toast.LENGTH_SHORT).show();
                return;
            }
            countryRates = countryRateList;
            callbackCountryRates = callbackCountryRateList;
            smsCountryRates = smsCountryRateList;

            if (callbackMode) {
                showCountryRates(callbackCountryRateList, smsCountryRateList);
            } else {
                showCountryRates(countryRateList, smsCountryRateList);
            }
        }
    };

    /**
     * The current caller-ID dialog and whether one is open; together they keep showCallerIdDialog
     * from stacking a second dialog.
     */
    public Dialog callerIdDialog = null;

    public boolean dialogOpen = false;

    /**
     * Applies a country picked in SelectCountryActivity. The queryCode built here only goes to the
     * log. A NullPointerException from selectCountry is reported to analytics with the new and old
     * codes instead of ending the activity.
     */
    public final void onCountrySelected(String countryName, String countryCode, String isoCountryCode) {
        String queryCode = String.format("%s#%s", countryCodeText.getText().toString(), isoCountryCode);
        try {
            selectCountry(countryName, countryCode, isoCountryCode);
            TZLog.d(TAG, "onActivityResult...queryCode=" + queryCode);
        } catch (NullPointerException e) {
            AnalyticsLogger.getInstance().logBooleanEvent("onActivityResult...calling rates: select country code...selected code is" + countryCode +
                    "; old code is" + this.countryCode, false);
        }
    }

    /**
     * Listens for login success so country rates can load once a session exists, because
     * loadCountryRates only reaches the server when logged in. Registered in onCreate and
     * unregistered in onDestroy.
     */
    public void registerLoginReceiver() {
        loginReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                if (BroadcastActions.APP_LOGIN_SUCCESS.equals(intent.getAction())) {
                    TZLog.d(TAG, "receive app login success broadcast call rate intCountryCode = " + countryCode + " isoCode = " +
                            isoCode);
                    phoneNumber = phoneNumberEdit.getText().toString();
                    // A typed number means the number view is in use, so the country list is not
                    // reloaded. The true argument makes loadCountryRates show its own progress
                    // dialog, since this path skips startCountryRateQuery.
                    if (phoneNumber.isEmpty()) {
                        loadCountryRates(String.valueOf(countryCode), isoCode, true);
                    }
                }
            }
        };
        registerReceiver(loginReceiver, new IntentFilter(BroadcastActions.APP_LOGIN_SUCCESS));
    }

    /**
     * Updates the country texts from a numeric code. Codes of 0 or below, and codes with no known
     * name, leave the texts unchanged. Only the texts change, not the countryCode field.
     */
    public void setCountryByCode(short countryCode) {
        String defaultCountryName = DTApplication.getInstance().getResources().getString(StringIds.default_country_name);
        if (countryCode > 0) {
            String countryName = CountryCodes.getCountryNameForCode(countryCode);
            // When the looked-up name equals the app's default country name, the code shown
            // becomes 86 instead of the one passed in.
            if (defaultCountryName.equals(countryName)) {
                countryCode = 86;
            }
            if (countryName != null && !countryName.isEmpty()) {
                countryNameText.setText(countryName);
                countryCodeText.setText(String.valueOf(countryCode));
            }
        }
    }

    /**
     * Takes the country code and ISO code from DTSystemContext and stores the ISO-derived name and
     * ISO code in the fields, even when the name is null. It returns the code for setupViews; the
     * texts change only when a name was found.
     */
    public int setDefaultCountry() {
        short cc = DTSystemContext.getCountryCode();
        String countryName;
        String isoCode;
        isoCode = DTSystemContext.getISOCode();
        countryName = CountryCodes.getCountryNameForIso(isoCode);

        TZLog.i(TAG, "setCountryCodeAndName cc = " + cc +
                " countryName = " + countryName + " isoCode = " + isoCode);
        this.countryDisplayName = countryName;
        this.isoCode = isoCode;
        if (countryName != null && !countryName.isEmpty()) {
            countryNameText.setText(countryName);
            countryCodeText.setText(String.valueOf(cc));
        }

        return cc;
    }

    /**
     * Wires the listeners, settles the starting country, starts the first country query, and
     * installs the number-field watcher and the callback toggle. Every view field it touches is
     * assigned in findViews.
     */
    public final void setupViews() {
        backButton.setOnClickListener(this);
        selectContactButton.setOnClickListener(this);
        callbackText.setOnClickListener(this);
        searchButton.setOnClickListener(this);

        // Intent values win only when the code is nonzero and the name is present. Otherwise the
        // device country is used, and its name is read back from the text that setDefaultCountry
        // just wrote.
        if (0 != intentCountryCode && intentCountryName != null) {
            countryCode = intentCountryCode;
            countryName = intentCountryName;
        } else {
            countryCode = setDefaultCountry();
            countryName = countryNameText.getText().toString().trim();
        }

        setPhoneFilter(String.valueOf(countryCode));

        codeLayout.setOnClickListener(this);

        // Starts the first country-rate query under a progress dialog; results arrive later
        // through loadCountryRates or countryRateListener.
        refreshCountryRate();

        countryScrollView.setVisibility(View.VISIBLE);
        if (tipOneLayout != null) {
            tipOneLayout.setVisibility(View.GONE);
            tipTwoLayout.setVisibility(View.GONE);
            tipThreeLayout.setVisibility(View.GONE);
        }
        phoneLayout.setVisibility(View.GONE);

        // Switches between the country list (empty field) and number-search mode (any text), and
        // rejects or reformats input per country code. Rejecting clears the Editable, which
        // re-enters afterTextChanged with empty text and so returns the screen to the country
        // list.
        textWatcher = new TextWatcher() {
            private String lastText = "";

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                // Records the text before each change. When this watcher's own setText re-enters
                // it, the comparison with lastText stops the nested call once the text no longer
                // changes.
                lastText = s.toString();
            }

            @Override
            public void afterTextChanged(Editable s) {
                String newText = s.toString();
                if (newText.isEmpty()) {
                    setPhoneSearchMode(false);
                    refreshCountryRate();
                } else {
                    setPhoneSearchMode(true);
                    String countryCode = countryCodeText.getText().toString();
                    if (countryCode != null && !countryCode.isEmpty()) {
                        // Input flagged by ActivationUtil.checkInterPrefix is cleared whatever the
                        // country code.
                        if (ActivationUtil.checkInterPrefix(activity, newText)) {
                            s.clear();
                            return;
                        }
                        // For code 1, a failing prefix check clears the field. Otherwise changed
                        // text is replaced by formatUsaPhoneNumber's result, unless that result is
                        // empty, and the cursor moves to the end.
                        if ("1".equals(countryCode)) {
                            if (!ActivationUtil.checkUsaPhoneNumberPrefix(newText, activity)) {
                                s.clear();
                                return;
                            }
                            if (!lastText.equals(newText)) {
                                String formatedNumber = ActivationUtil.formatUsaPhoneNumber(newText);
                                TZLog.d(TAG, "formatedNumber:" + formatedNumber);
                                if (!formatedNumber.isEmpty()) {
                                    phoneNumberEdit.setText(formatedNumber);
                                    phoneNumberEdit.setSelection(phoneNumberEdit.length());
                                }
                            }
                        } else if (("86".equals(countryCode)) && ActivationUtil.checkPhoneNumberCountryCode(activity, countryCode, newText)) {
                            // Reached for code 86 when checkPhoneNumberCountryCode flags the
                            // input. For codes other than 1 and 86, input rejected by
                            // checkCanActivate is cleared below; Short.valueOf there throws if the
                            // code text is not a short number.
                            s.clear();
                            return;
                        } else if (!ActivationUtil.checkCanActivate(Short.valueOf(countryCode), newText, activity)) {
                            s.clear();
                            return;
                        } else if (!lastText.equals(newText)) {
                            // Setting the same text again only moves the cursor to the end; the
                            // lastText check keeps the nested call from repeating it.
                            phoneNumberEdit.setText(newText);
                            phoneNumberEdit.setSelection(phoneNumberEdit.length());
                        }
                    }
                }
            }
        };
        phoneNumberEdit.addTextChangedListener(textWatcher);

        // The toggle is usable only when the account has a VoIP number; its starting state mirrors
        // callbackMode from onCreate.
        String callerNum = AppInfo.getInstance().getVoipNumber();
        if (callerNum == null || callerNum.isEmpty()) {
            callbackToggle.setEnabled(false);
        } else {
            callbackToggle.setEnabled(true);
            callbackToggle.setChecked(callbackMode);
        }

        // Flipping the toggle changes callbackMode and re-shows rates in the new mode. With more
        // than 7 characters in the field, the single-number rate is re-queried. Otherwise the
        // country list is redrawn from the cached lists, or re-queried when one is missing.
        // Nothing is queried or redrawn while the search button is visible.
        callbackToggle.setOnCheckedChangeListener(new ToggleButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                callbackMode = isChecked;
                if (phoneNumberEdit.getText().length() > 7) {
                    String queryNumber = buildQueryNumber();
                    String callerId = "";
                    // When isEmptyCode accepts the code, the number is queried without a caller
                    // ID. Otherwise it is re-queried only if a caller ID was picked earlier; that
                    // number is set on RateManager just around the query and cleared to null right
                    // after.
                    if (CallerIdSettingsHelper.isEmptyCode(countryCodeText.getText().toString().trim())) {
                        callbackNumber = null;
                        if (searchButton.getVisibility() != View.VISIBLE) {
                            queryPhoneRateAsync(queryNumber);
                        }
                    } else {
                        if (callbackNumber != null) {
                            callerId = callbackNumber;

                            RateManager.getInstance().setCallerPhoneNumber(callerId);
                            if (searchButton.getVisibility() != View.VISIBLE) {
                                queryPhoneRateAsync(queryNumber);
                            }
                            RateManager.getInstance().setCallerPhoneNumber(null);
                        }
                    }
                } else {
                    String countryCode = countryCodeText.getText().toString();
                    String isoCode = CountryCodes.getIsoForCode(countryCode);
                    if (countryRates == null || countryRates.size() <= 0 || callbackCountryRates == null ||
                            callbackCountryRates.size() <= 0 || smsCountryRates == null || smsCountryRates.size() <= 0) {
                        if (searchButton.getVisibility() != View.VISIBLE) {
                            startCountryRateQuery(countryCode, isoCode);
                        }
                    } else {
                        if (searchButton.getVisibility() != View.VISIBLE) {
                            if (callbackMode) {
                                showCountryRates(callbackCountryRates, smsCountryRates);
                            } else {
                                showCountryRates(countryRates, smsCountryRates);
                            }
                        }
                    }
                    if (searchButton.getVisibility() != View.VISIBLE) {
                        phoneLayout.setVisibility(View.GONE);
                    }
                }
                refreshHintVisibility();
            }
        });
    }

    /**
     * Hides the hint when NetworkUtil.getNetworkType returns 1 and shows it for any other value.
     * Called on start, after searches and after toggling.
     */
    public final void refreshHintVisibility() {
        if (NetworkUtil.getNetworkType(this) == 1) {
            hintText.setVisibility(View.GONE);
        } else {
            hintText.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Shows the country list view and fills both adapters. The adapters are created on first use
     * and updated in place afterwards. Integer.parseInt on countryCodeText throws if that text is
     * not a plain number. After the data changes, each list's height is set from its children.
     */
    public final void showCountryRateList(ArrayList<CarrierRateInfo> countryRateList, ArrayList<CarrierRate> smsCountryRateList) {
        countryScrollView.setVisibility(View.VISIBLE);
        phoneLayout.setVisibility(View.GONE);

        String countryName = countryNameText.getText().toString().trim();
        String countryCode = countryCodeText.getText().toString().trim();
        if (countryRateAdapter == null) {
            countryRateAdapter = new CallingRatesAdapter(this, countryName, Integer.parseInt(countryCode),
                    countryRateList);
            countryListView.setAdapter(countryRateAdapter);
        } else {
            countryRateAdapter.setDefaultText(countryName);
            countryRateAdapter.setRateType(Integer.parseInt(countryCode));
            countryRateAdapter.setListData(countryRateList);
            countryRateAdapter.notifyDataSetChanged();
        }

        ContactListUtils.setListViewHeightByChildren(countryListView);

        // set sms rate
        if (smsCountryRateList.size() > 0) {
            // SMS rows are shown only for a non-empty list; an empty list hides the header and the
            // list in the else branch. The SMS list must not be null here.
            smsRatesHeader.setVisibility(View.VISIBLE);
            smsRatesListView.setVisibility(View.VISIBLE);
            if (smsRatesAdapter == null) {
                smsRatesAdapter = new CallingRatesAdapter2(this, smsCountryRateList, Integer.parseInt(countryCode));
                smsRatesListView.setAdapter(smsRatesAdapter);
            } else {
                smsRatesAdapter.setRateType(Integer.parseInt(countryCode));
                smsRatesAdapter.setRates(smsCountryRateList);
                smsRatesAdapter.notifyDataSetChanged();
            }
            ContactListUtils.setListViewHeightByChildren(smsRatesListView);
        } else {
            smsRatesHeader.setVisibility(View.GONE);
            smsRatesListView.setVisibility(View.GONE);
        }

        // All tip rows are hidden first and shown again below only for the cost levels that occur
        // in this list.
        if (tipOneLayout != null) {
            tipOneLayout.setVisibility(View.GONE);
        }
        if (tipTwoLayout != null) {
            tipTwoLayout.setVisibility(View.GONE);
        }
        if (tipThreeLayout != null) {
            tipThreeLayout.setVisibility(View.GONE);
        }

        if (tipOneLayout != null) {

            // Each entry maps its rate to a cost level through CallRatesUtil.getCostLevel and
            // shows the matching tip; levels other than 1 to 3 show nothing. When two entries
            // share a level, the later cost overwrites the text: costs 0.20 then 0.30 at level 1
            // leave 0.30 shown.
            for (CarrierRateInfo carrierRate : countryRateList) {
                final float rate = carrierRate.getRate();
                float cost = CallRatesUtil.calcUnitsRounded(rate);
                int flag = (int) CallRatesUtil.getCostLevel(rate);
                switch (flag) {
                    case 1:
                        showTipOne(cost);
                        break;
                    case 2:
                        showTipTwo(cost);
                        break;
                    case 3:
                        showTipThree(cost);
                        break;
                    default:
                        break;
                }
            }
        }
    }

    /**
     * Example: "1" gets the 14-character filter, while "44" or "86" get the 11-character one.
     */
    public final void setPhoneFilter(String cc) {
        if ("1".equals(cc)) {
            phoneNumberEdit.setFilters(longPhoneFilters);
        } else {
            phoneNumberEdit.setFilters(shortPhoneFilters);
        }
    }

    /**
     * true means a number is typed but not yet queried: only the search button is visible. false
     * hides the search button and shows the single-number result view. Both settings hide the
     * country list; showCountryRateList and setupViews show it again.
     */
    public final void setPhoneSearchMode(boolean searchMode) {
        if (searchMode) {
            searchButton.setVisibility(View.VISIBLE);
            phoneLayout.setVisibility(View.GONE);
            countryScrollView.setVisibility(View.GONE);
        } else {
            searchButton.setVisibility(View.GONE);
            phoneLayout.setVisibility(View.VISIBLE);
            countryScrollView.setVisibility(View.GONE);
        }
    }

    /**
     * Used by onActivityResult for codes 1, 7 and 44: PhoneNumberParser resolves the full number's
     * region, and that region's name is shown with the given code. If no region or name is found,
     * the texts stay as they were.
     */
    public void setCountryFromRegion(String phoneNumber, short countryCode) {
        String isoCode = PhoneNumberParser.getInstance().googleLibPhoneNumberGetRegionForSpecialCountryCode(phoneNumber, countryCode);
        if (isoCode != null && !isoCode.isEmpty()) {
            String countryName = CountryCodes.getCountryNameForIso(isoCode);
            if (countryName != null && !countryName.isEmpty()) {
                countryNameText.setText(countryName);
                countryCodeText.setText(String.valueOf(countryCode));
            }
        }
    }

    /**
     * Shows or hides a tip text. The shown HTML depends on the standard-call-quality preference,
     * so onResume re-runs this to follow a changed preference.
     */
    public final void showRateTip(TextView textView, boolean condition) {
        if (condition) {
            textView.setVisibility(View.VISIBLE);
            if (VariousStatusPrefs.isStandardCallQualityButtonStatus()) {
                textView.setText(Html.fromHtml(getString(StringIds.multi_rates_low_rates_standard_open_descript)));
            } else {
                textView.setText(Html.fromHtml(getString(StringIds.multi_rates_low_rates_standard_off_descript)));
            }
        } else {
            textView.setVisibility(View.GONE);
        }
    }

    /**
     * Formats the cost with two decimals in the app locale and binds it into the connect-fee
     * template, so 0.5 becomes "0.50"; the row is marked with a one-star mask. showTipTwo and
     * showTipThree differ only in their views and star count.
     */
    public final void showTipOne(float cost) {
        if (tipOneLayout != null) {
            tipOneLayout.setVisibility(View.VISIBLE);
            String rawString = DTApplication.getInstance().getString(StringIds.calling_rates_text_connect);
            String formatString = String.format(TimeUtils.getAppLocale(), "%.2f", cost);
            String bindedString = String.format(rawString, formatString);
            tipOneText.setText(bindedString);
            tipOneStar.setText(CallRatesUtil.getStarMask(1));
        }
    }

    /**
     * Applies a picked country. A new query starts only when the code or the display name differs
     * from the current one; otherwise only the filter and texts are re-applied. The fields are
     * updated after the query call, so the query gets the new code through its parameters.
     */
    public final void selectCountry(String countryName, String countryCode, String iso) {
        int cc = Integer.parseInt(countryCode);
        if (cc != this.countryCode || !countryName.equals(this.countryDisplayName)) {
            // The watcher is detached while the field is cleared. Otherwise its empty-text branch
            // would call refreshCountryRate, which still reads the old countryCode and countryName
            // and would query and show the old country.
            phoneNumberEdit.removeTextChangedListener(textWatcher);
            phoneNumberEdit.setText("");
            phoneNumberEdit.addTextChangedListener(textWatcher);

            // Both result views stay hidden until the query for the new country answers.
            countryScrollView.setVisibility(View.GONE);
            phoneLayout.setVisibility(View.GONE);
            if (searchButton.getVisibility() == View.VISIBLE) {
                searchButton.setVisibility(View.GONE);
            }

            startCountryRateQuery(countryCode, iso);
        }

        setPhoneFilter(countryCode);

        this.countryCode = cc;
        this.countryName = countryName;
        this.isoCode = iso;

        this.countryDisplayName = countryName;
        countryNameText.setText(countryName);
        countryCodeText.setText(countryCode);


    }

    public final void showTipThree(float cost) {
        if (tipThreeLayout != null) {
            tipThreeLayout.setVisibility(View.VISIBLE);
            String rawString = DTApplication.getInstance().getString(StringIds.calling_rates_text_connect);
            String formatString = String.format(TimeUtils.getAppLocale(), "%.2f", cost);
            String bindedString = String.format(rawString, formatString);
            tipThreeText.setText(bindedString);
            tipThreeStar.setText(CallRatesUtil.getStarMask(3));
        }
    }

    public final void showTipTwo(float cost) {
        if (tipTwoLayout != null) {
            tipTwoLayout.setVisibility(View.VISIBLE);
            String rawString = DTApplication.getInstance().getString(StringIds.calling_rates_text_connect);
            String formatString = String.format(TimeUtils.getAppLocale(), "%.2f", cost);
            String bindedString = String.format(rawString, formatString);
            tipTwoText.setText(bindedString);
            tipTwoStar.setText(CallRatesUtil.getStarMask(2));
        }
    }

    /**
     * Offers the caller IDs from CallerIdSettingsHelper and queries the typed number with the
     * picked one. A stored dialog that is no longer showing is dropped first, so dialogOpen cannot
     * stay stuck at true. While a dialog is open, further calls do nothing.
     */
    public final void showCallerIdDialog() {
        final String[] callerIds = CallerIdSettingsHelper.getCallerIdOptions();

        if (callerIdDialog != null && !callerIdDialog.isShowing()) {
            dialogOpen = false;
            callerIdDialog = null;
        }

        if (!dialogOpen) {
            dialogOpen = true;
            callerIdDialog = MenuDialogs.showCallerIdDialog(this, getString(StringIds.callerid_setting_select_dialog_title), null,
                    callerIds, null, new MenuDialogs.MenuSelectListener() {
                        @Override
                        public void onItemSelected(int index) {
                            // The picked caller ID is set on RateManager only around the query,
                            // and callbackNumber keeps it for the toggle. The number is reduced to
                            // digits, and leading zeros are removed while a lone 0 is kept: "0 20
                            // 7946" becomes "207946", which is then prefixed with the code text.
                            RateManager.getInstance().setCallerPhoneNumber(callerIds[index]);
                            callbackNumber = callerIds[index];
                            final String TempNum = phoneNumberEdit.getText().toString().replaceAll("\\D", "").replaceAll("^0+(?!$)", "");
                            queryPhoneRateAsync(countryCodeText.getText().toString().trim() + TempNum);
                            RateManager.getInstance().setCallerPhoneNumber(null);
                            dialogOpen = false;
                        }
                    }, new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // The cancel control carries its dialog as its view tag.
                            dialogOpen = false;
                            ((Dialog) v.getTag()).dismiss();
                        }
                    });
        }
    }

    /**
     * Displays a country list. A null or empty list is ignored and leaves the screen as it was.
     * hasConnectFee turns true as soon as one entry has a nonzero getRateSecond, and it controls
     * the bottom tip here and again in onResume.
     */
    public final void showCountryRates(ArrayList<CarrierRateInfo> countryRateList, ArrayList<CarrierRate> smsCountryRateList) {
        if (null == countryRateList || 0 == countryRateList.size()) {
            TZLog.d(TAG, "onComplete...null or size == 0");
            return;
        }
        // The code and currency taken from the first entry only feed the log line.
        String country = String.valueOf(countryRateList.get(0).getCountryCode());
        String iso = String.valueOf(countryRateList.get(0).getCurrency());
        String queryCode = String.format("%s#%s", country, iso);
        TZLog.d(TAG, "onComplete...queryCode=" + queryCode);
        countryRateList.get(0).getRate();
        hasConnectFee = false;
        for (CarrierRateInfo info : countryRateList) {
            if (0 != info.getRateSecond()) {
                hasConnectFee = true;
                break;
            }
        }

        showRateTip(bottomTipText, hasConnectFee);
        showCountryRateList(countryRateList, smsCountryRateList);
        queryRatesTitle.setText(StringIds.phone_call);
    }

    /**
     * Fills the single-number result view with the call rate, an optional per-second rate,
     * connect-fee stars and the SMS rate. It turns search mode off, which hides the search button
     * and shows the result view.
     */
    public final void updatePhoneRate(CallRateInfo rate) {
        TZLog.d(TAG, "updateCallPhoneNumberRate...PSTNCallRate");
        if (rate == null) {
            TZLog.d(TAG, "updateCallPhoneNumberRate...callRate == null");
            return;
        }
        phoneQueryTitle.setText(formattedPhoneNumber);
        setPhoneSearchMode(false);
        phoneTextTitle.setText(StringIds.phone_call);
        //details of rates
        if (rate.getRate() >= 10) {
            // A rate of 10 or more is shown as an unsupported destination instead of a price.
            phoneTextText.setText(getString(StringIds.call_rates_unsupported_destination));
        } else {
            // A nonzero per-second rate adds a second line, marked S in red, below the per-minute
            // rate, and shows the tip that opens the call-quality screen. hasSecondRate lets
            // onResume re-show that tip.
            if (rate.getRatePerSecond() != 0) {
                phoneTipBottomText.setVisibility(View.VISIBLE);
                hasSecondRate = true;
                showRateTip(phoneTipBottomText, true);

                phoneTextText.setText(Html.fromHtml("&nbsp &nbsp " + CallRatesUtil.formatUnits(rate.getRate()) + " " + getString(StringIds.creidts_per_min)
                        + "<font color=\"#ff0000\"> <br\\>S </font>" + CallRatesUtil.formatUnits(rate.getRatePerSecond()) + " " + getString(StringIds.creidts_per_min)));
            } else {
                hasSecondRate = false;
                phoneTipBottomText.setVisibility(View.GONE);
                phoneTextText.setText(CallRatesUtil.formatUnits(rate.getRate()) + " " + getString(StringIds.creidts_per_min));
            }
        }

        // The fee views exist only with the feature flag on. Example: if getConnectFee() divided
        // by getBrightness() is 1.2, the star count is ceil(1.2) = 2. A fee of 0 or less hides
        // both the star and the tip. The tip text uses the raw fee, not the divided value.
        if (phoneTipLayout != null && AppConstants.connectFeeEnabled) {
            float fee = rate.getConnectFee();
            TZLog.d(TAG, "updateCallPhoneNumberRate, connectFee:" + fee);
            TZLog.d(TAG, "updateCallPhoneNumberRate, m_connectFee:" + connectFee);
            connectFee = rate.getConnectFee() / AppInfo.getInstance().getBrightness();
            if (fee > 0) {
                int starCount = (int) Math.ceil(connectFee);
                phoneTextStar.setText(CallRatesUtil.getStarMask(starCount));
                phoneTextStar.setVisibility(View.VISIBLE);

                phoneTipLayout.setVisibility(View.VISIBLE);
                phoneTipStar.setText(CallRatesUtil.getStarMask(starCount));

                String rawString = DTApplication.getInstance().getString(StringIds.calling_rates_text_connect);
                String bindedString = String.format(rawString, CallRatesUtil.formatUnits(fee));
                phoneTipText.setText(bindedString);
            } else {
                phoneTextStar.setVisibility(View.GONE);
                phoneTipLayout.setVisibility(View.GONE);
            }
        }

        TZLog.i(TAG, " smsRate = " + rate.getSmsRate());
        // Float.compare ranks NaN above 10, so a NaN SMS rate hides the row just as any rate of 10
        // or more does: 9.99 shows, 10.0 hides.
        if (Float.compare(rate.getSmsRate(), 10.0f) < 0) {
            smsRatesLayout.setVisibility(View.VISIBLE);
            String ratesText = CallRatesUtil.formatUnits(rate.getSmsRate()) + " " + getString(StringIds.creidts_per_text);
            smsRatesText.setText(ratesText);
        } else {
            smsRatesLayout.setVisibility(View.GONE);
            TZLog.i(TAG, " doens't support sms rate ");
        }
    }

    /**
     * Only RESULT_OK replies are handled, so a cancelled picker changes nothing. data is
     * dereferenced directly, so a RESULT_OK reply must carry an Intent.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                case REQUEST_ID_SELECT_COUNTRY:
                    String countryName = data.getStringExtra("CountryName");
                    String countryCode = data.getStringExtra("CountryCode");
                    String isoCode = CountryCodes.getIsoForName(countryName);
                    // The multi-rates dialog is shown only when MultiRatesDialogConfigManager
                    // reports the last selection as expired, and the current time is stored first
                    // to restart that check.
                    if (MultiRatesDialogConfigManager.getInstance().isLastSelectExpired()) {
                        MultiRatesDialogConfigManager.getInstance().setLastSelectCountryCode(System.currentTimeMillis());
                        DialogUtil.showMultiRatesQueryDialog(this.activity);
                    }
                    onCountrySelected(countryName, countryCode, isoCode);
                    break;
                case REQUEST_ID_SELECT_CONTANCT:
                    String contactNumber = null;
                    ContactListItemModel contactModel = (ContactListItemModel) data.getSerializableExtra("ContactModel");
                    contactNumber = contactModel.getContactNum();
                    if (null == contactNumber || contactNumber.isEmpty()) {
                        break;
                    }

                    // An index of -1 means no specific number was chosen. An index that fails
                    // falls back to the contact's main number.
                    int phoneIndex = data.getIntExtra("Contact_multi_phone_number_select_one", -1);
                    if (phoneIndex != -1) {
                        try {
                            contactNumber = contactModel.getPhoneNumberArray().get(phoneIndex).getData();
                        } catch (Exception ex) {
                            TZLog.e(TAG, ex.toString());
                            TZLog.e(TAG, "use default phone number");
                            contactNumber = contactModel.getContactNum();
                        }
                    }

                    TZLog.d(TAG, "onActivity result phone number = " + contactNumber);

                    contactNumber = InputValidator.filterPhoneInput(contactNumber);
                    // The pattern removes every non-digit, so "+44 (20) 7946" becomes "44207946".
                    String realNumber = contactNumber.replaceAll("[^\\d]*", "");

                    // An empty code from DtUtil means no code was recognised: the current
                    // countryCode is used and the whole number is kept. Otherwise the code digits
                    // are cut off the front, so code "44" and "442079460000" leave "2079460000".
                    String countryCodeString = DtUtil.getCountryCodeByPhoneNumber(realNumber);
                    String phoneNumberLeft;
                    if ("".equals(countryCodeString)) {
                        countryCodeString = String.valueOf(this.countryCode);
                        phoneNumberLeft = realNumber;
                    } else {
                        phoneNumberLeft = realNumber.substring(countryCodeString.length());
                    }

                    // Short.valueOf throws for a code outside the short range. Codes 1, 7 and 44
                    // take the country from the number's region; other codes take it from the code
                    // alone.
                    Short countryCode1 = Short.valueOf(countryCodeString);
                    if (countryCode1 == 1 || countryCode1 == 7 || countryCode1 == 44) {
                        setCountryFromRegion(realNumber, countryCode1);
                    } else {
                        setCountryByCode(Short.valueOf(countryCodeString));
                    }

                    setPhoneFilter(countryCodeString);

                    // Setting the text runs the watcher against the code now in countryCodeText.
                    // Search mode is then forced on, so the rate is queried only when the user
                    // presses search.
                    phoneNumberEdit.setText(phoneNumberLeft);
                    phoneNumberEdit.setSelection(phoneNumberEdit.length());
                    setPhoneSearchMode(true);

                    // The formatted number becomes the result title now; updatePhoneRate sets it
                    // again when the rate arrives.
                    formattedPhoneNumber = PhoneBindHelper.formatPhoneWithCode(Short.valueOf(countryCodeString), (short) 0, phoneNumberLeft);
                    phoneQueryTitle.setText(formattedPhoneNumber);

                    break;
                default:
                    break;
            }
        }

    }

    /**
     * Pushes a changed standard-call-quality preference to the user settings before leaving, as
     * the back button in onClick does.
     */
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        if (savedModeFlag != VariousStatusPrefs.isStandardCallQualityButtonStatus()) {
            UserSettingManager.getInstance().updateUserSetting(VariousStatusPrefs.isStandardCallQualityButtonStatus());
        }
        finish();
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();

        if (id == IdRes.calling_rates_back) {
            if (savedModeFlag != VariousStatusPrefs.isStandardCallQualityButtonStatus()) {
                UserSettingManager.getInstance().updateUserSetting(VariousStatusPrefs.isStandardCallQualityButtonStatus());
            }
            finish();
        } else if (id == IdRes.call_rates_help_layout) {
            openWebPage(AppConstants.rateFaqUrl, StringIds.rate_faq);
        } else if (id == IdRes.calling_rates_select_contact) {
            Intent i = new Intent(this, SelectContactActivity.class);
            i.putExtra("title", getResources().getString(StringIds.calling_rates_selector_title));
            i.putExtra("from_which_activity", REQUEST_ID_SELECT_CONTANCT);
            startActivityForResult(i, REQUEST_ID_SELECT_CONTANCT);
        } else if (id == IdRes.calling_rates_code_layout) {
            // The code is re-read from the text before the picker opens, and the picker receives
            // the current name and code.
            countryCode = Integer.parseInt(countryCodeText.getText().toString().trim());
            SelectCountryActivity.startWithCode(this,
                    countryNameText.getText().toString(), countryCodeText.getText().toString().trim(),
                    REQUEST_ID_SELECT_COUNTRY);

            hideKeyboard();
        } else if (id == IdRes.call_rate_search_btn) {
            // Search builds the number from digits only, with the code taken from the text.
            countryCode = Integer.parseInt(countryCodeText.getText().toString().trim());
            phoneNumber = phoneNumberEdit.getText().toString().replaceAll("\\D", "");
            // numbers of country code 242 starting with "06" keep their leading zero
            boolean keepLeadingZero = (countryCode == 242 && phoneNumber.startsWith("06"));
            // Otherwise all leading zeros are stripped but a lone 0 is kept, so "0123" becomes
            // "123" and "0" stays "0".
            if (!keepLeadingZero) {
                phoneNumber = phoneNumber.replaceAll("^0+(?!$)", "");
            }
            formattedPhoneNumber = PhoneBindHelper.formatPhoneWithCode((short) countryCode, (short) 0, phoneNumber);

            hideKeyboard();

            // When isEmptyCode accepts the code, the number is queried at once without a caller ID
            // and matched against contacts. Any other code asks for a caller ID first, and the
            // query then runs from the dialog.
            if (CallerIdSettingsHelper.isEmptyCode(countryCodeText.getText().toString().trim())) {
                callbackNumber = null;
                queryPhoneRateAsync(countryCode + phoneNumber);
                ContactDataMgr.getInstance().findContactByPhone(countryCode + phoneNumber);
                refreshHintVisibility();
            } else {
                showCallerIdDialog();
            }
        } else if (id == IdRes.call_rate_callback_text) {
            // The label forwards its tap to the toggle so the toggle's listener runs.
            callbackToggle.performClick();
        } else if (id == IdRes.tv_tip_bottom) {
            // Both tip texts open the standard-call-quality screen; onResume refreshes the tips on
            // return.
            Intent intent = new Intent();
            intent.setClass(this, StandardCallQualityActivity.class);
            startActivity(intent);
        } else if (id == IdRes.calling_rates_phone_tip_text_bottom) {
            Intent intent = new Intent();
            intent.setClass(this, StandardCallQualityActivity.class);
            startActivity(intent);
        }
    }

    /**
     * callbackMode and the Intent country are settled before findViews and setupViews, since
     * setupViews uses both for the toggle state and the first query.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AnalyticsLogger.getInstance().logScreenView("more_calling_rates");
        setContentView(LayoutRes2.activity_calling_rates);
        AnalyticsLogger.getInstance().logEventWithDetails("multi_rate", "check_rate_calling_rates", null, 0L);
        activity = this;
        savedModeFlag = VariousStatusPrefs.isStandardCallQualityButtonStatus();

        // Registered here and released in onDestroy.
        org.greenrobot.eventbus.EventBus.getDefault().register(this);

        // callbackMode starts true only when dial-in is not supported, a local number exists and
        // sync is disabled; every other case starts false.
        if (AppInfo.getInstance().isDialInSupported()) {
            callbackMode = false;
        } else {
            String localNum = CallUtil.getLocalNumber();
            if (localNum == null || "".equals(localNum)) {
                callbackMode = false;
            } else if (!AppInfo.getInstance().getSyncEnabled()) {
                callbackMode = true;
            } else {
                callbackMode = false;
            }
        }

        Intent intent = getIntent();
        if (null != intent) {
            intentCountryCode = intent.getIntExtra("countryCode", 0);
            intentCountryName = intent.getStringExtra("countryName");
        }

        TZLog.d(TAG, "isCallback: " + callbackMode);
        findViews();
        setupViews();
        registerLoginReceiver();
    }

    /**
     * Undoes onCreate's registrations: both rate callbacks are removed from RateManager, the login
     * receiver is unregistered once and its field cleared, and the EventBus registration is
     * released.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        RateManager.getInstance().removeCallback(phoneRateListener);
        RateManager.getInstance().removeCountryRateCallback(countryRateListener);
        if (loginReceiver != null) {
            unregisterReceiver(loginReceiver);
            loginReceiver = null;
        }
        org.greenrobot.eventbus.EventBus.getDefault().unregister(this);
    }

    /**
     * Re-applies both tips so their wording follows the current standard-call-quality preference.
     */
    @Override
    public void onResume() {
        super.onResume();
        showRateTip(bottomTipText, hasConnectFee);
        showRateTip(phoneTipBottomText, hasSecondRate);
    }

    /**
     * Hint visibility is re-checked against the network type each time the screen starts.
     */
    @Override
    public void onStart() {
        super.onStart();
        refreshHintVisibility();
    }

    public void hideKeyboard() {
        if (null != phoneNumberEdit) {
            KeyboardUtil.hideSoftKeyboard(this, phoneNumberEdit);
        }
    }

    /**
     * As side effects, countryCode and phoneNumber are also refreshed from the texts. Example:
     * code text "44" and field "020 7946" give "44020 7946" and then "440207946". Unlike the
     * search path, leading zeros of the number are kept.
     */
    public final String buildQueryNumber() {
        countryCode = Integer.parseInt(countryCodeText.getText().toString().trim());
        phoneNumber = phoneNumberEdit.getText().toString();

        String queryNumber = countryCode + phoneNumber;
        queryNumber = queryNumber.replaceAll("\\D", "");
        return queryNumber;
    }

    /**
     * Looks up every view and sets the initial visibility. Tip-row and phone-tip views are looked
     * up only with the connect-fee feature on; with it off, the fee layouts are hidden instead.
     * The callback label and toggle are hidden without a VoIP number or when dial-in is supported.
     */
    public final void findViews() {
        backButton = (LinearLayout) findViewById(IdRes.calling_rates_back);
        selectContactButton = (ImageView) findViewById(IdRes.calling_rates_select_contact);
        countryNameText = (TextView) findViewById(IdRes.calling_rates_tv_country);
        countryCodeText = (TextView) findViewById(IdRes.calling_rates_tv_code);
        phoneNumberEdit = (EditText) findViewById(IdRes.calling_rates_phone_number);
        codeLayout = (RelativeLayout) findViewById(IdRes.calling_rates_code_layout);
        countryScrollView = (ScrollView) findViewById(IdRes.calling_rates_country_layout);
        countryListView = (ListView) findViewById(IdRes.calling_rates_listview);
        hintText = (TextView) findViewById(IdRes.calling_rates_hint_text);
        queryRatesTitle = (TextView) findViewById(IdRes.call_devider_title_rates_query);
        phoneQueryTitle = (TextView) findViewById(IdRes.call_devider_title_phone_query);


        smsRatesListView = (ListView) findViewById(IdRes.sms_rates_listview);
        smsRatesHeader = findViewById(IdRes.sms_rates_list_header);
        smsRatesHeader.setVisibility(View.GONE);
        smsRatesHeader.setVisibility(View.GONE);
        //get connect fee pattern
        connectFeeLayout = (LinearLayout) findViewById(IdRes.calling_connect_fee_layout);
        phoneTipLayout = (RelativeLayout) findViewById(IdRes.calling_rates_phone_tip_layout);
        phoneTipBottomText = (TextView) findViewById(IdRes.calling_rates_phone_tip_text_bottom);
        phoneTipBottomText.setOnClickListener(this);

        if (AppConstants.connectFeeEnabled) {

            tipOneLayout = (RelativeLayout) findViewById(IdRes.calling_rates_item_tip_one_layout);
            tipOneStar = (TextView) findViewById(IdRes.calling_rates_item_tip_one_star);
            tipOneText = (TextView) findViewById(IdRes.calling_rates_item_tip_one_text);

            tipTwoLayout = (RelativeLayout) findViewById(IdRes.calling_rates_item_tip_two_layout);
            tipTwoStar = (TextView) findViewById(IdRes.calling_rates_item_tip_two_star);
            tipTwoText = (TextView) findViewById(IdRes.calling_rates_item_tip_two_text);

            tipThreeLayout = (RelativeLayout) findViewById(IdRes.calling_rates_item_tip_three_layout);
            tipThreeStar = (TextView) findViewById(IdRes.calling_rates_item_tip_three_star);
            tipThreeText = (TextView) findViewById(IdRes.calling_rates_item_tip_three_text);

            phoneTipStar = (TextView) findViewById(IdRes.calling_rates_phone_tip_star);
            phoneTipText = (TextView) findViewById(IdRes.calling_rates_phone_tip_text);

        } else {
            connectFeeLayout.setVisibility(View.GONE);
            phoneTipLayout.setVisibility(View.GONE);
        }

        phoneLayout = (RelativeLayout) findViewById(IdRes.calling_rates_phone_layout);
        phoneTextTitle = (TextView) findViewById(IdRes.calling_rates_phone_text_title);
        phoneTextText = (TextView) findViewById(IdRes.calling_rates_phone_text_text);
        phoneTextStar = (TextView) findViewById(IdRes.calling_rates_phone_text_star);
        smsRatesLayout = findViewById(IdRes.rl_phonenumber_sms_rates);
        smsRatesText = (TextView) findViewById(IdRes.sms_rates_phone_text_text);

        callbackText = (TextView) findViewById(IdRes.call_rate_callback_text);
        callbackToggle = (ToggleButton) findViewById(IdRes.call_rate_callback_tb);
        callbackDisabled = AppInfo.getInstance().isDialInSupported();
        if (!AppInfo.getInstance().hasVoipNumber() || callbackDisabled) {
            callbackText.setVisibility(View.GONE);
            callbackToggle.setVisibility(View.GONE);
        }

        helpLayout = (LinearLayout) findViewById(IdRes.call_rates_help_layout);
        helpLayout.setOnClickListener(this);

        searchButton = (Button) findViewById(IdRes.call_rate_search_btn);
        searchButton.setVisibility(View.GONE);

        topTipText = (TextView) findViewById(IdRes.tv_tip_top);
        bottomTipText = (TextView) findViewById(IdRes.tv_tip_bottom);
        showRateTip(bottomTipText, hasConnectFee);
        bottomTipText.setOnClickListener(this);
    }

    /**
     * Opens WebViewActivity with the title resource id under "Title" and the URL under "URL".
     */
    public final void openWebPage(String urlString, int titleID) {
        Bundle args = new Bundle();
        args.putInt("Title", titleID);
        args.putString("URL", urlString);

        Intent intent = new Intent(this, WebViewActivity.class);
        intent.putExtras(args);
        startActivity(intent);
    }

    /**
     * Shows a progress dialog and loads country rates; a null code returns before either happens.
     * If the dialog times out, countryRateListener is removed from RateManager and a failure toast
     * appears.
     */
    public final void startCountryRateQuery(final String countryCode, final String isoCode) {
        TZLog.d(TAG, "queryCCodeCallRateAsync--countryCode=" + countryCode + ";\n " +
                " isoCountryCode=" + isoCode +
                "\n isCallbackMode? " + callbackMode);
        if (countryCode == null) {
            return;
        }
        showDialogWithCallback(0, new DTActivity.TimeoutListener() {
            @Override
            public void onTimeout() {
                RateManager.getInstance().removeCountryRateCallback(countryRateListener);
                Toast.makeText(CallingRatesActivity.this, StringIds.query_rate_failed,
                        Toast.LENGTH_SHORT).show();
            }
        });
        loadCountryRates(countryCode, isoCode, false);
    }

    /**
     * Reads rates through queryCallCountryRateAsync. They are shown, and the dialog closed, when
     * both the current mode's list and the SMS list are non-empty. A server query follows when
     * either is empty or RateConfig reports expiry, so local data may show first and still be
     * refreshed. All three lists must be non-null, since their sizes are read at once.
     */
    public final void loadCountryRates(final String countryCode, final String isoCode, final boolean needShowNetworkFailedToast) {
        RateManager.getInstance().queryCallCountryRateAsync(countryCode, isoCode, callbackMode, new RateManager.RateQueryListener() {
            @Override
            public void onRatesLoaded(ArrayList<CarrierRateInfo> countryRateList,
                                      ArrayList<CarrierRateInfo> callbackCountryRateList,
                                      ArrayList<CarrierRate> smsCountryRateList,
                                      ArrayList<InternationalPlan> internationalPlanList) {
                TZLog.i(TAG, "queryCallCountryRateLocalAsync complete countryRate size " + countryRateList.size() +
                        " callbackCountryRate size = " + callbackCountryRateList.size() + " smsCountryRateList size = " + smsCountryRateList.size());

                boolean needQuery = false;

                if (callbackMode) {
                    needQuery = (callbackCountryRateList.size() == 0);
                    if (callbackCountryRateList.size() > 0 && smsCountryRateList.size() > 0) {
                        showCountryRates(callbackCountryRateList, smsCountryRateList);
                        CallingRatesActivity.this.cancelPendingDialog();
                    }
                } else {
                    needQuery = (countryRateList.size() == 0);
                    if (countryRateList.size() > 0 && smsCountryRateList.size() > 0) {
                        showCountryRates(countryRateList, smsCountryRateList);
                        CallingRatesActivity.this.cancelPendingDialog();
                    }
                }

                // Cached even when empty; the toggle listener treats an empty cached list as a
                // reason to re-query.
                countryRates = countryRateList;
                callbackCountryRates = callbackCountryRateList;
                smsCountryRates = smsCountryRateList;
                if (smsCountryRateList.size() == 0) {
                    needQuery = true;
                }

                if (RateConfig.getInstance().isExpired()) {
                    TZLog.i(TAG, "need query from server to check rate version");
                    needQuery = true;
                }

                if (needQuery) {
                    TZLog.i(TAG, "queryCallCountryRate need query from server");
                    // The server is asked only when logged in; otherwise the dialog closes, and
                    // the login receiver can reload once login succeeds. With
                    // needShowNetworkFailedToast set, a progress dialog with the same timeout
                    // handling as startCountryRateQuery is shown, because the login path has no
                    // dialog of its own.
                    if (AppConnectionManager.getInstance().isLogined()) {
                        RateManager.getInstance().queryCountryRateInfoSafely(countryCode, isoCode, countryRateListener);
                        if (needShowNetworkFailedToast) {
                            showDialogWithCallback(0, new TimeoutListener() {

                                @Override
                                public void onTimeout() {
                                    RateManager.getInstance().removeCountryRateCallback(countryRateListener);
                                    Toast.makeText(CallingRatesActivity.this, StringIds.query_rate_failed, Toast.LENGTH_SHORT).show();
                                }
                            });
                        }
                    } else {
                        CallingRatesActivity.this.cancelPendingDialog();
                        if (!NetworkUtil.isNetworkAvailable(CallingRatesActivity.this)) {

                        }
                    }
                }
            }
        });
    }

    /**
     * Queries rates for the countryCode and countryName fields and writes them back to the texts
     * and isoCode. It also sets the account's VoIP number as the caller number on RateManager,
     * where it stays set. Called at setup and whenever the number field becomes empty.
     */
    public final void refreshCountryRate() {
        String isoCode = CountryCodes.getIsoForCode(countryCode + "");
        RateManager.getInstance().setCallerPhoneNumber(AppInfo.getInstance().getVoipNumber());
        startCountryRateQuery(String.valueOf(countryCode), isoCode);
        this.isoCode = isoCode;
        this.countryDisplayName = this.countryName;
        countryNameText.setText(this.countryName);
        countryCodeText.setText(countryCode + "");
    }

    /**
     * Tries RateManager's local rates first: when both the mode's call rate and the primary SMS
     * rate are found, the SMS rate is merged into the call rate and shown at once. Otherwise the
     * server is asked under a progress dialog, but only with a network; without one nothing is
     * shown. keyNumber is the code plus national digits, e.g. "442079460000".
     */
    public final void queryPhoneRateAsync(final String keyNumber) {
        TZLog.d(TAG, "queryPhoneCallRateAsync phoneNum = " + keyNumber + " isCallback = " + callbackMode);
        CallRateInfo callRate = null;
        if (callbackMode) {
            // The listener's callback flag is set to the mode in effect when the query is made.
            phoneRateListener.setCallbackFlag(true);
            callRate = RateManager.getInstance().getCallbackCallRate(keyNumber);
        } else {
            phoneRateListener.setCallbackFlag(false);
            callRate = RateManager.getInstance().getCallRateOfPhoneNumber(keyNumber);
        }

        CallRateInfo smsRateInfo = RateManager.getInstance().getPrimarySmsRate(keyNumber);
        if (callRate != null && smsRateInfo != null) {
            TZLog.d(TAG, "queryPhoneCallRateAsync sms rate = " + smsRateInfo.getSmsRate());
            callRate.setSmsRate(smsRateInfo.getSmsRate());
            updatePhoneRate(callRate);
        } else {
            if (!NetworkUtil.isNetworkAvailable(this)) {
                return;
            }
            //show progress dialog
            TZLog.d(TAG, " query calling rates from server");
            // On timeout the listener is removed and a failure toast is shown; a normal answer
            // closes the dialog inside phoneRateListener.
            showDialogWithCallback(0, new TimeoutListener() {
                @Override
                public void onTimeout() {
                    RateManager.getInstance().removeCallback(phoneRateListener);
                    Toast.makeText(CallingRatesActivity.this, StringIds.query_rate_failed, Toast.LENGTH_SHORT).show();
                }
            });
            RateManager.getInstance().queryRateInfoByPhoneNumber(keyNumber, null, phoneRateListener, null);
        }
    }
}
