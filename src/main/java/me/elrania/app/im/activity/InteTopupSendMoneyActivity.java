/*
 * Runs a multi-page flow for topping up a foreign phone number. The user picks a country and
 * number, confirms it, chooses a product, picks a payment method, confirms and pays, and then sees
 * the result; a charge-history list and a detail page sit alongside. Each page is inflated into
 * the activity through TabSwitcher and recorded in pageStack, while currentPageLayout holds the
 * visible page and decides how clicks and events are handled. Requests go out through
 * InteTopupManager and TpClient, and replies come back as EventBus events on the main thread,
 * routed by the current page's id. One charge model carries customer, product, transaction id and
 * card between pages, and payment submission waits on the Braintree device collector's state.
 */
package me.elrania.app.im.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Paint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.Html;
import android.text.InputFilter;
import android.text.Selection;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.FileCallBack;

import app.activation.ActivationUtil;
import app.analytics.AnalyticsLogger;
import app.billing2.BillingManager;
import app.billing2.BraintreeAccount;
import app.billing3.InteTopupManager;
import app.core.ContactDataMgr;
import app.core.PhoneBindHelper;
import app.data.setting.TextFlagHolder;
import app.data.setting.TextSink;
import app.dialog2.CustomDialog;
import app.dialog2.KeypadDuplicateCountryCodeDialog;
import app.resources.ColorRes;
import app.resources.DrawableRes;
import app.resources.IdRes;
import app.resources.LayoutRes2;
import app.resources.StringIds;
import app.resources.StyleRes;
import app.settings.AppConstants;
import app.ui.adapter.InteTopupChargeHistoryAdapter;
import app.ui.adapter.InteTopupProductAdapter;
import app.ui.guide.InteTopupDisplayViews;
import app.util.ContactListUtils;
import app.util.CountryCodes;
import app.util.DebugLogger;
import app.util.InputValidator;
import app.util.KeyboardUtil;
import app.util.NetworkUtil;
import app.util.TabSwitcher;
import app.util.TimeUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.apache.commons.lang.StringUtils;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import me.elrania.app.im.braintree.IBraintree;
import me.elrania.app.im.braintree.ICollectListener;
import me.elrania.app.im.datatype.BillingKeyInfoResponse;
import me.elrania.app.im.datatype.CreditCardInfo;
import me.elrania.app.im.datatype.DTBrainTreePurchaseCmd;
import me.elrania.app.im.datatype.DTInteTopupChooseProductResponse;
import me.elrania.app.im.datatype.DTInteTopupGetChargeHistoryResponse;
import me.elrania.app.im.datatype.DTInteTopupGetProductListResponse;
import me.elrania.app.im.datatype.InteTopupChargeModel;
import me.elrania.app.im.datatype.InteTopupProduct;
import me.elrania.app.im.entity.ContactListItemModel;
import me.elrania.app.im.intetopup.InteTopupCustomer;
import me.elrania.app.im.intetopup.InteTopupPromotion;
import me.elrania.app.im.manager.DTApplication;
import me.elrania.app.im.tp.TpClient;
import me.elrania.app.im.util.DTTimer;
import me.elrania.app.im.util.DtUtil;
import me.elrania.app.im.util.LocationHelper;
import me.elrania.app.im.view.AdjustPanLinearLayout;
import me.elrania.app.im.view.DispatchTouchEventLinearLayout;
import me.elrania.app.im.view.InteTopupBannerTipView;
import me.syvovik.app.im.datatype.DTBrainTreePurchaseResponse;
import me.syvovik.app.im.log.TZLog;

import okhttp3.Call;

import org.greenrobot.eventbus.ThreadMode;

/**
 * Acts as the click listener for most page buttons, dispatching on view id in onClick. It is the
 * device collector's callback target through ICollectListener, and it receives keyboard show/hide
 * states from the number page's AdjustPanLinearLayout.
 */
public class InteTopupSendMoneyActivity extends UploadAntiFraudActivity
        implements OnClickListener, ICollectListener,
        AdjustPanLinearLayout.KeyboardStateListener {
    private final static String TAG = "InteTopupSendMoneyActivity";

    /**
     * Set to this in onCreate and nulled in onDestroy. Dialogs, keyboard helpers and network
     * checks all receive this reference, and several dialog methods return early when it is null.
     */
    public DTActivity activity;

    // select number page
    public LinearLayout sendMoneyBackLayout;
    public LinearLayout sendMoneyHelpLayout;
    public RelativeLayout countryLayout;
    public RelativeLayout countryDisplayLayout;
    public LinearLayout countryTipLayout;
    public TextView countryCodeText;
    public TextView countryNameText;
    public EditText phoneNumberInput;
    public Button nextButton;
    public ImageView selectContactIcon;

    /**
     * Country and number state of the select-number page, filled by the country picker, contact
     * selection and submitPhoneNumber, and read by createChargeModel and the confirmation dialog.
     * After submitPhoneNumber, phoneNumber holds digits only.
     */
    public String countryName;
    public String countryCode;
    public String isoCode;
    public String phoneNumber;
    public ScrollView selectNumberScroll;

    public LinearLayout tipContainer;
    public AdjustPanLinearLayout selectPhoneParentView;

    // charge history page
    public LinearLayout chargeHistoryBackLayout;
    public LinearLayout chargeHistoryHelpLayout;
    public ListView chargeHistoryList;
    public Button chargeHistoryRechargeNew;
    public TextView chargeHistoryMore;
    public InteTopupChargeHistoryAdapter chargeHistoryAdapter;

    // charge history detail page
    public LinearLayout chargeDetailBackLayoutRef;
    public LinearLayout chargeDetailHelpLayout;
    public TextView chargeResultTipText;
    public LinearLayout rechargeDetailChargeInfoLayout;
    public LinearLayout rechargeDetailPayAmountLayout;
    public LinearLayout rechargeDetailInviteLayout;
    public LinearLayout chargeDetailPaycardInfoLayout;
    public View chargeDetailPinNoteView;
    public Button rechargeDetailPayAmountLayoutButtonRef;
    /**
     * Copied from the history record in initChargeHistoryDetail so the background contact lookup
     * thread can read it.
     */
    public String targetPhoneNumber;
    /**
     * Record shown on the history detail page; startRechargeAgain clones it instead of changing
     * it, and MSG_BIND_CHARGE attaches a contact to it.
     */
    public InteTopupChargeModel historyChargeModel;
    /**
     * Written by the background lookup thread in initChargeHistoryDetail and read on the main
     * thread once MSG_BIND_CHARGE is handled.
     */
    public ContactListItemModel selectedContactForHistoryRecord;

    // select product page
    public LinearLayout selectProductBackLayout;
    public LinearLayout customerInfoLayout;
    public View customerInfoView;
    public ScrollView recommendAmountScroll;
    public ListView productList;
    public ProgressBar productLoading;
    public InteTopupBannerTipView productBannerTip;
    public InteTopupProductAdapter productAdapter;
    /**
     * Product whose chooseProduct request is in flight. The DTInteTopupChooseProductResponse
     * handler copies it into chargeModel and does nothing while it is null.
     */
    public InteTopupProduct selectedProduct;

    // select pay page
    public LinearLayout selectPayBackLayout;
    public LinearLayout selectPayChargeInfoLayout;
    public LinearLayout selectPayPayInfoLayout;
    public DispatchTouchEventLinearLayout selectPayTypesLayout;
    public GridView cardGridView;
    public InteTopupBannerTipView selectPayBannerTip;
    public LinearLayout selectPayCardListLayout;

    // confirm payment page
    public LinearLayout confirmPaymentBackLayout;
    public LinearLayout confirmPayChargeInfoLayout;
    public LinearLayout confirmPayPayInfoLayout;
    public DispatchTouchEventLinearLayout confirmPaySelectedPayLayout;
    public InteTopupBannerTipView confirmPayBannerTip;
    public Button confirmSubmitButton;
    /**
     * CVV field inside the credit card view on the confirm payment page; read on submit only when
     * the chosen card has no stored CVV.
     */
    public EditText cvvEditText = null;
    /**
     * Set by initConfirmPaymentPage; on submit it only decides which analytics event is logged.
     */
    public boolean rechargeAgain;

    // credit card confirm page
    public View creditCardBackView;
    public LinearLayout creditCardPaymentInfoLayout;
    public Button creditCardOkButton;
    public EditText cvvInput;
    public LinearLayout confirmPaymentEditLayout;

    // charge result page
    public TextView chargeResultTitleRef;
    public LinearLayout resultBackLayout;
    public LinearLayout resultOkLayout;
    public Button resultOkButton;
    public ImageView resultHelpIcon;
    public LinearLayout rechargeResultLayout;
    public LinearLayout rechargeResultInfoLayoutRef;
    public TextView resultPendingNoteRef;
    public TextView resultSuccessfulNoteRef;
    /**
     * Charge shown on the result page while pending or paid; a later charge-history response finds
     * its fresh copy by transactionId and redraws the result page.
     */
    public InteTopupChargeModel pendingChargeModel;

    /**
     * Page currently on screen. Its id selects the branch taken by goBack, refreshCurrentPage and
     * every EventBus handler, so each init method must set it before touching page views.
     */
    public LinearLayout currentPageLayout;
    /**
     * Pages pushed by the init methods through TabSwitcher. goBack finishes the activity once it
     * holds one page or fewer, and the entry under key 0 is checked as the root page.
     */
    public Map<Integer, LinearLayout> pageStack;

    /**
     * Applied by applyPhoneFilter: 14 characters for country code "1", whose input is reformatted
     * with separators, and 11 for every other code.
     */
    public InputFilter[] maxLength14Filters = {new InputFilter.LengthFilter(14)};
    public InputFilter[] maxLength11Filters = {new InputFilter.LengthFilter(11)};
    /**
     * Charge being built or shown. It is created from the entered number, cloned from history for
     * a recharge, or taken from the result event, and later pages read its customer, product,
     * transactionId, payType and creditCardInfo.
     */
    public InteTopupChargeModel chargeModel;
    /**
     * Request codes for startActivityForResult; onActivityResult tells the returning screens apart
     * by these values, so they must stay distinct.
     */
    private final int GET_CONTACT = 12;
    private final int GET_CREDITCARD_COMEBACK = 100;
    private final int GET_COUNTRY_NAME_CODE = 200;
    private final static int HISTROY_COMEBACK = 102;
    private final static int BUY_GET_CREDITCARD = 103;
    public ContactListItemModel contactModel;

    /**
     * Message ids for uiHandler; MSG_BIND_CHARGE lets the background contact lookup hand its
     * result to the main thread.
     */
    private static final int MSG_SHOW_KEYBOARD = 0;
    private static final int MSG_HIDE_KEYBOARD = 1;
    private static final int MSG_BIND_CHARGE = 2;

    /**
     * Country code that gets an extra check in the number watcher; applyCountryCode also uses the
     * same digits when the code maps to the default country name.
     */
    private final static String PHONE_NUMBER_COUNTRY_CODE = "86";

    /**
     * Network-poor dialog created by RechargeRequestTimer; the product list response dismisses it,
     * and it is reset to null before each new product request.
     */
    public CustomDialog loadingDialog;

    public IBraintree braintree;
    /**
     * When set, the next return to the select pay page reloads the card list once and clears the
     * flag.
     */
    public boolean pendingReset = false;
    /**
     * Set by confirmPayment while the collector is RUNNING; onCollectorSuccess or onCollectorError
     * clears it and submits the payment then.
     */
    public boolean mNeedSubmitPurchaseRequest = false;
    /**
     * Taken from braintree when collection starts and sent as deviceData with the purchase; it
     * stays null if the collector was never started.
     */
    public String mDeviceSessionId = null;
    public RechargeRequestTimer rechargeRequestTimer;
    /**
     * Moves INIT to RUNNING in startDeviceCollector, then to FINISHED or FAILED in the collector
     * callbacks; confirmPayment defers submission only in RUNNING.
     */
    public DeviceCollectorState collectorState = DeviceCollectorState.INIT;
    /**
     * Promotion offered for the chosen country, coming from a pushed promotion or the first
     * promotion of the country check. checkPromotionThenRecharge applies it only when its ISO code
     * equals isoCode.
     */
    public InteTopupPromotion promotion;

    /**
     * Created on the main thread with the activity, so queued messages run on the UI thread. This
     * lets the background contact lookup and the delayed keyboard requests touch views.
     */
    public Handler uiHandler = new Handler() {
        @Override
        public void dispatchMessage(Message msg) {
            switch (msg.what) {
                case MSG_SHOW_KEYBOARD:
                    KeyboardUtil.showKeyboard(activity);
                    break;
                case MSG_HIDE_KEYBOARD:
                    KeyboardUtil.hideKeyboard(activity);
                    break;
                case MSG_BIND_CHARGE:
                    // Reads the fields filled by the lookup thread; bindContactToChargeView
                    // ignores the message when either is null.
                    bindContactToChargeView(historyChargeModel, selectedContactForHistoryRecord);
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Shows the "more" link only when the cached history has more than 10 records (11 records
     * shows it, 10 hides it), then redraws the list from the cache in InteTopupManager.
     */
    public final void initChargeHistoryPage() {
        ArrayList<InteTopupChargeModel> chargeRecordList = InteTopupManager.getInstance()
                .getChargeHistory();
        if (chargeRecordList != null && chargeRecordList.size() > 10) {
            chargeHistoryMore.setVisibility(View.VISIBLE);
            chargeHistoryMore.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
            chargeHistoryMore.getPaint().setAntiAlias(true);
            chargeHistoryMore.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The chosen record comes back to onActivityResult under HISTROY_COMEBACK and
                    // opens its detail page.
                    InteTopupSelectRechargeActivity.launchForResult(activity,
                            HISTROY_COMEBACK);
                }
            });
        } else {
            chargeHistoryMore.setVisibility(View.GONE);
        }

        TZLog.d(TAG, "initChargeHistoryPage, memory chargeHistory list size:"
                + (chargeRecordList == null ? 0 : chargeRecordList.size()));
        showChargeHistoryList(chargeRecordList);
    }

    /**
     * With force set, the history page becomes the stack root and every page above it is popped,
     * which goBack uses after a completed charge. Otherwise the page is pushed like any other.
     */
    public final void showChargeHistory(boolean force) {
        TabSwitcher.inflateIntoGroup(
                this,
                IdRes.send_money_charge_history,
                LayoutRes2.activity_inte_topup_charge_history);

        currentPageLayout = (LinearLayout) findViewById(IdRes.send_money_charge_history);
        if (force) {
            TabSwitcher.setRootLayout(pageStack, currentPageLayout);
            currentPageLayout = TabSwitcher.popToRoot(pageStack, activity);
        } else {
            TabSwitcher.pushLayout(pageStack, currentPageLayout);
        }

        chargeHistoryBackLayout = (LinearLayout) currentPageLayout
                .findViewById(IdRes.charge_history_back);
        chargeHistoryHelpLayout = (LinearLayout) currentPageLayout
                .findViewById(IdRes.charge_history_help);
        chargeHistoryList = (ListView) currentPageLayout
                .findViewById(IdRes.charge_history_list);
        chargeHistoryRechargeNew = (Button) currentPageLayout
                .findViewById(IdRes.charge_history_recharge_new);
        chargeHistoryMore = (TextView) currentPageLayout
                .findViewById(IdRes.charge_history_more);

        initChargeHistoryPage();

        // A zero time counts as never read and also triggers a request; the reply arrives as
        // DTInteTopupGetChargeHistoryResponse, which redraws this list.
        long lastReadTime = InteTopupManager.getInstance()
                .getLastChargeHistoryTime();

        if (lastReadTime == 0 || (System.currentTimeMillis() - lastReadTime > 5 * 60 * 1000)) {
            // Request the history again if the last read is older than 5 minutes
            InteTopupManager.getInstance().requestChargeHistory();
        }

        bindChargeHistoryListeners();
    }

    public final void bindChargeHistoryListeners() {
        chargeHistoryBackLayout.setOnClickListener(this);
        chargeHistoryHelpLayout.setOnClickListener(this);
        chargeHistoryRechargeNew.setOnClickListener(this);
    }

    /**
     * Empty or null input leaves the list as it was. Otherwise a new adapter is built each call,
     * and item clicks open either the invite screen (footer) or the record's detail page.
     */
    public final void showChargeHistoryList(ArrayList<InteTopupChargeModel> chargeRecordList) {
        TZLog.d(TAG, "showChargeHistoryList, charge history size:"
                + (chargeRecordList == null ? 0 : chargeRecordList.size()));
        if (chargeRecordList == null || chargeRecordList.size() == 0) {
            return;
        }

        View footView = InteTopupDisplayViews.getInviteView(activity);
        chargeHistoryAdapter = new InteTopupChargeHistoryAdapter(activity,
                chargeRecordList);

        // This method runs again on every refresh, so the invite footer is added only the first
        // time.
        if (chargeHistoryList.getFooterViewsCount() == 0) {
            chargeHistoryList.addFooterView(footView, null, true);
        }

        chargeHistoryList.setAdapter(chargeHistoryAdapter);
        chargeHistoryList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                // Once a footer is added, ListView.getAdapter returns the wrapping adapter, whose
                // count includes the footer. With 3 records the count is 4, so position 3 is the
                // invite footer and 0 to 2 are records.
                int footCount = chargeHistoryList.getAdapter().getCount();
                if (position == footCount - 1) {
                    Intent intent = new Intent(activity, InviteCreidtActivity.class);
                    intent.putExtra("forSendMoney", true);
                    activity.startActivity(intent);

                } else {
                    InteTopupChargeModel chargeModel = chargeHistoryAdapter.getItem(position);
                    initChargeHistoryDetail(chargeModel);
                }
            }
        });
    }

    /**
     * Shows the name and code for a numeric country code. Codes of zero or less, and codes without
     * a known country name, leave the page unchanged.
     */
    public void applyCountryCode(short code) {

        String defaultCountryName = DTApplication.getInstance().getResources().getString(StringIds.default_country_name);
        if (code <= 0) {
            return;
        }

        String countryName = CountryCodes.getCountryNameForCode(code);
        String countryCode = "";

        // A code whose name matches the app's default country name is shown as "86" instead of its
        // own digits.
        if (defaultCountryName.equals(countryName)) {
            countryCode = "86";
        } else {
            countryCode = String.valueOf(code);
        }

        if (countryName == null || countryName.isEmpty()) {
            return;
        }

        // Swaps the "choose a country" tip for the name/code display the first time a country is
        // applied.
        if (countryDisplayLayout.getVisibility() == View.GONE) {
            countryDisplayLayout.setVisibility(View.VISIBLE);
            countryTipLayout.setVisibility(View.GONE);
        }

        this.countryCode = countryCode;
        this.countryName = countryName;

        countryNameText.setText(countryName);
        countryCodeText.setText(String.valueOf(countryCode));
    }


    /**
     * Only draws when the product page is on screen, because the carrier view exists only in that
     * page's layout.
     */
    public final void showCarrierInfo(InteTopupCustomer customerInfo) {
        if (currentPageLayout.getId() == IdRes.send_money_select_product) {
            TextView carrierTextView = (TextView) currentPageLayout.findViewById(IdRes.customer_info_carrier);
            carrierTextView.setText(customerInfo.getCarrier());
            carrierTextView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Back handling for both the back key and the back buttons. Leaving the result page depends on
     * the charge status. Any other page pops one level, and with one page or fewer left the
     * activity finishes.
     */
    public void goBack() {

        TZLog.d(TAG, "backView");

        if (pageStack.size() > 1) {

            // Only the result page with a known charge takes the status-based path.
            if (currentPageLayout.getId() == IdRes.send_money_charge_result && chargeModel != null) {

                // A completed charge returns to history. If history is already the root it is
                // popped to and reloaded; otherwise it is built and forced as the new root.
                if (chargeModel.status == InteTopupChargeModel.STATUS_COMPLETE) {

                    LinearLayout preLayout = this.pageStack.get(0);
                    if (preLayout != null && preLayout.getId() == IdRes.send_money_charge_history) {
                        currentPageLayout = TabSwitcher.popToRoot(pageStack, activity);
                        initChargeHistoryPage();
                    } else {
                        showChargeHistory(true);
                    }

                } else if (chargeModel.status == InteTopupChargeModel.STATUS_PENDDING
                        || chargeModel.status == InteTopupChargeModel.STATUS_PAYD) {
                    finish();
                } else {
                    // Failed or other statuses drop back to the root page and re-attach its
                    // listeners.
                    currentPageLayout = TabSwitcher.popToRoot(pageStack, activity);
                    refreshCurrentPage();
                }

            } else {
                // The keyboard is hidden after 10 ms so a field on the popped page does not leave
                // it open.
                uiHandler.sendEmptyMessageDelayed(MSG_HIDE_KEYBOARD, 10);
                currentPageLayout = TabSwitcher.popLayout(pageStack,
                        currentPageLayout, activity);
                refreshCurrentPage();
            }


        } else {
            finish();
        }
    }

    /**
     * Called after a pop. It re-attaches the click listeners of the page that is now visible, and
     * reloads the history list when that page is shown.
     */
    public final void refreshCurrentPage() {
        LinearLayout page = currentPageLayout;
        if (page == null) {
            return;
        }
        int id = page.getId();
        if (id == IdRes.send_money_select_number) {
            bindSelectNumberListeners();
        } else if (id == IdRes.send_money_select_product) {
            bindSelectProductListeners();
        } else if (id == IdRes.send_money_select_pay) {
            // pendingReset is consumed here so the card list reloads only once.
            if (pendingReset) {
                refreshCardList();
                pendingReset = false;
            }
            bindSelectPayListeners();
        } else if (id == IdRes.send_money_charge_history) {
            showChargeHistoryList(InteTopupManager.getInstance().getChargeHistory());
            bindChargeHistoryListeners();
        }
    }


    /**
     * Fills the number field from a picked contact; contacts without a number are ignored.
     */
    public final void handleSelectedContact(ContactListItemModel contactModel) {
        if (null != contactModel) {

            if (contactModel.getContactNum() == null || contactModel.getContactNum().isEmpty()) {
                return;
            }
            String phoneNumber = contactModel.getContactNum();
            fillPhoneNumber(phoneNumber);
        }
    }

    /**
     * Asks the server whether the country is supported; the answer arrives as a TextFlagHolder
     * event. Without a network it returns silently, and a timeout opens the poor-network dialog,
     * whose retry calls this again.
     */
    public final void requestPhoneCountryInfo(String countryCode, String isoCode) {

        if (!NetworkUtil.isNetworkAvailable(activity)) {
            return;
        }

        InteTopupManager.getInstance().checkCountrySupport(countryCode, isoCode,
                new DTActivity.TimeoutListener() {

                    @Override
                    public void onTimeout() {
                        showNetworkPoorDialog();

                    }
                });


    }

    /**
     * Splits a full number into country code and national part, then applies the country as if the
     * user had picked it. Null or empty input is ignored.
     */
    public final void fillPhoneNumber(String number) {
        if (number == null || number.isEmpty()) {
            return;
        }
        // The pattern removes every non-digit, so "+44 7700 900123" becomes "447700900123".
        String copied = InputValidator.normalizeInput(number).replaceAll("[^\\d]*", "");

        // When DtUtil finds a leading code such as "44", it is removed, leaving "7700900123" for
        // the field.
        String countryCode = DtUtil.getCountryCodeByPhoneNumber(copied);
        if (!"".equals(countryCode)) {
            copied = copied.substring(countryCode.length());
            this.countryCode = countryCode;
        }

        // A recognised code also sets the display, the length filter and the ISO code, and starts
        // the server support check.
        if (!StringUtils.isEmpty(countryCode)) {
            this.applyCountryCode(Short.valueOf(countryCode));
            this.applyPhoneFilter(countryCode);
            this.isoCode = CountryCodes.getIsoForCode(countryCode);
            this.requestPhoneCountryInfo(countryCode, this.isoCode);
        }
        phoneNumberInput.setText(copied);
        phoneNumberInput.setSelection(phoneNumberInput.length());
    }

    /**
     * Validates the entered number before confirmation. A missing country shows a dialog, fewer
     * than 7 digits shows the invalid-number dialog, and a number that repeats the country code
     * asks which form to use. Every other case goes to checkPromotionThenRecharge.
     */
    public final void submitPhoneNumber() {

        KeyboardUtil.hideKeyboard(activity);

        String countryCode = countryCodeText.getText().toString().trim();
        // A visible country tip means no country was applied, even if the code text is not empty.
        if (countryCode == null || countryCode.isEmpty() || countryTipLayout.getVisibility() == View.VISIBLE) {
            this.showNoCountryCodeDialog();
            return;
        }
        this.countryCode = countryCode;

        countryName = countryNameText.getText().toString().trim();
        phoneNumber = phoneNumberInput.getText().toString().trim().replaceAll("[^\\d]*", "");

        // For example "12345" has 5 digits and is rejected here with the number formatted for that
        // country.
        if (phoneNumber.length() < 7) {
            String nationalNumber = PhoneBindHelper.formatNationalNumber(Short.valueOf(countryCode), phoneNumber);

            PhoneBindHelper.showInvalidNumberDialog(activity, countryCode, nationalNumber);

        } else if (phoneNumber.startsWith(countryCode)) {
            // With code "44" and input "447700900123", option one offers "7700900123" and option
            // two keeps the full digits.
            final String phoneNumberNew = phoneNumber.substring(countryCode.length());
            final KeypadDuplicateCountryCodeDialog dialog = new KeypadDuplicateCountryCodeDialog(activity, StyleRes.KeyPadWarningDialog);
            dialog.setHighlights(false, true);
            dialog.setTitle(activity.getResources().getString(StringIds.warning));
            dialog.setDescription(activity.getResources().getString(StringIds.inte_topup_recharge_phone_number_duplicate_country_code));
            dialog.setNumber1(countryCode, countryName, phoneNumberNew);
            dialog.setNumber2(countryCode, countryName, phoneNumber);
            dialog.show();

            dialog.getCloseButton().setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            dialog.getTryCallView().setVisibility(View.GONE);
            dialog.getCallIcon1().setVisibility(View.GONE);
            dialog.getCallIcon2().setVisibility(View.GONE);

            dialog.getLayout1().setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                    // Both options re-run the international-prefix check on the chosen digits and
                    // clear the field when it fails.
                    if (ActivationUtil.checkInterPrefix(activity, phoneNumberNew)) {
                        phoneNumberInput.setText("");
                        return;
                    }
                    phoneNumberInput.setText(phoneNumberNew);
                    phoneNumberInput.requestFocus();
                    phoneNumberInput.setSelection(phoneNumberInput.length());

                    // Stores the stripped number so the confirmation dialog and createChargeModel
                    // use it.
                    phoneNumber = phoneNumberNew;

                    if (phoneNumberNew.length() < 7) {
                        String nationalNumber = PhoneBindHelper.formatNationalNumber(
                                Short.valueOf(InteTopupSendMoneyActivity.this.countryCode), phoneNumberNew);

                        PhoneBindHelper.showInvalidNumberDialog(activity,
                                InteTopupSendMoneyActivity.this.countryCode, nationalNumber);

                    } else {

                        checkPromotionThenRecharge();
                    }
                }
            });

            dialog.getLayout2().setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {
                    dialog.dismiss();

                    // Option two keeps phoneNumber as entered, country code digits included.
                    String phoneNumberTmp = phoneNumber;
                    if (ActivationUtil.checkInterPrefix(activity, phoneNumberTmp)) {
                        phoneNumberInput.setText("");
                        return;
                    }

                    phoneNumberInput.setText(phoneNumberTmp);
                    phoneNumberInput.requestFocus();
                    phoneNumberInput.setSelection(phoneNumberInput.length());

                    if (phoneNumberTmp.length() < 7) {
                        String nationalNumber = PhoneBindHelper.formatNationalNumber(
                                Short.valueOf(InteTopupSendMoneyActivity.this.countryCode), phoneNumberTmp);

                        PhoneBindHelper.showInvalidNumberDialog(activity,
                                InteTopupSendMoneyActivity.this.countryCode, nationalNumber);

                    } else {
                        checkPromotionThenRecharge();
                    }
                }
            });

        } else {
            this.checkPromotionThenRecharge();
        }
    }

    /**
     * Attaches a contact found in the background to the record's customer and rebuilds the detail
     * page's charge info so the contact appears.
     */
    public final void bindContactToChargeView(InteTopupChargeModel chargeModel, ContactListItemModel contactListItemModel) {
        if (chargeModel == null || contactListItemModel == null) {
            return;
        }

        InteTopupCustomer customer = chargeModel.getCustomer();
        customer.setContactModel(contactListItemModel);
        rechargeDetailChargeInfoLayout.removeAllViews();
        rechargeDetailChargeInfoLayout.addView(InteTopupDisplayViews.getChargeInfoView(activity, chargeModel));

    }

    /**
     * Starts a new charge from the history record shown on the detail page. CashU goes straight to
     * confirmation. A credit card goes to confirmation only if a saved card matches the record's
     * last four digits, otherwise to payment selection. Other pay types open no page but are still
     * logged.
     */
    public final void startRechargeAgain() {

        if (!NetworkUtil.isNetworkAvailable(activity)) {
            return;
        }

        // A clone, so editing the new charge leaves the history record unchanged.
        chargeModel = InteTopupChargeModel.cloneModel(historyChargeModel);

        if (chargeModel.getPayType() == InteTopupChargeModel.PAY_TYPE_CASHU) {
            initConfirmPaymentPage(true);
        } else if (chargeModel.getPayType() == InteTopupChargeModel.PAY_TYPE_CREDIT_CARD) {
            ArrayList<CreditCardInfo> creditCards = InteTopupManager.getInstance().getCreditCards();
            CreditCardInfo findCreditCard = null;
            if(creditCards != null && creditCards.size() > 0){
                // Cards are scanned in order and each checked card's CVV is cleared before
                // comparing, so up to and including the match the user must re-enter the CVV. Last
                // digits "1111" match a card number ending in "1111".
                String creditCardNumber = chargeModel.cardLast4Figure;
                if(creditCardNumber != null){
                    for( CreditCardInfo creditCardInfo : creditCards){
                        creditCardInfo.setCvvCvc("");
                        if(creditCardInfo.getCardNumber().endsWith(creditCardNumber)){
                            findCreditCard = creditCardInfo;
                            break;
                        }
                    }
                }
            }

            // No match leaves creditCardInfo null, which sends the user to choose a payment
            // method.
            chargeModel.creditCardInfo = findCreditCard;
            if(chargeModel.creditCardInfo == null){
                initSelectPayPage(true);
            }else{
                initConfirmPaymentPage(true);
            }
        }

        AnalyticsLogger.getInstance().logEventFull("inte_topup", "topup_recharge_again", null,0);
    }


    /**
     * Checks a repeated charge against the fresh product list. If the product is gone, payment is
     * blocked and a banner leads back to product selection. If it still exists, its fresh copy
     * replaces the old one, and a banner reports an ended promotion or a larger promoted product.
     */
    public final void checkProductPromotion(InteTopupChargeModel chargeModel,
                                       final ArrayList<InteTopupProduct> interTopupProductList) {

        String chargedProductId = chargeModel.getProduct().productId;
        String promotionId = chargeModel.getProduct().promotion != null ? chargeModel.getProduct().promotion.getPromotionId() : null;
        boolean hasPromotion = promotionId != null;

        InteTopupProduct currentProduct = null;
        InteTopupProduct betterProduct = null;
        boolean match = false;
        ArrayList<InteTopupProduct> betterList = new ArrayList<InteTopupProduct>();

        // currentProduct is the list entry with the same productId. match is true only when that
        // entry carries the same promotion id. betterList collects every entry that has any
        // promotion.
        for (InteTopupProduct interTopupProduct : interTopupProductList) {

            InteTopupPromotion promotion = interTopupProduct.promotion;

            if (interTopupProduct.productId.equals(chargedProductId)) {
                currentProduct = interTopupProduct;
                match = promotion != null && promotion.getPromotionId().equals(promotionId);
            }

            if (promotion != null) {
                betterList.add(interTopupProduct);
            }
        }

        // betterProduct is the first promoted product with a larger amount than the current one.
        // For example, current A is 10, and B is 20 with a promotion, so B is chosen.
        if (currentProduct != null) {
            if (betterList.size() > 0) {
                for (InteTopupProduct betterProductIterator : betterList) {
                    if (betterProductIterator.amount > currentProduct.amount) {
                        betterProduct = betterProductIterator;
                        break;
                    }
                }
            }


            // The list's copy replaces the stored product, so the pay info shows current prices.
            this.chargeModel.product = currentProduct;
            this.refreshPayInfoView(this.chargeModel);

            // When the charged promotion is gone and no product has one, the banner reports the
            // promotion as invalid. If some product has one, the banner appears only when a larger
            // promoted product exists.
            if (hasPromotion) {

                if (!match) {
                    if (betterList.size() == 0) {
                        if (currentPageLayout.getId() == IdRes.send_money_select_pay) {

                            selectPayBannerTip.setVisibility(View.VISIBLE);
                            selectPayBannerTip.setTipText(
                                    activity.getString(StringIds.inte_topup_recharge_product_prom_invalid));
                            selectPayBannerTip.setIconVisibility(View.GONE);
                        } else if (currentPageLayout.getId() == IdRes.send_money_confirm_payment) {
                            confirmPayBannerTip.setVisibility(View.VISIBLE);
                            confirmPayBannerTip.setTipText(
                                    activity.getString(StringIds.inte_topup_recharge_product_prom_invalid));
                            confirmPayBannerTip.setIconVisibility(View.GONE);
                        }
                    } else {

                        if(betterProduct != null) {
                            showOtherProductPromotionTip(interTopupProductList);
                        }

                    }
                }
            } else {
                // Without an earlier promotion, a tip appears only when a larger promoted product
                // exists.
                if (betterProduct != null) {
                    showOtherProductPromotionTip(interTopupProductList);
                }
            }


        } else {
            // Touches on the pay types are blocked, and the banner click pops this page and opens
            // product selection with the same list. The confirm branch also disables submit.
            if (currentPageLayout.getId() == IdRes.send_money_select_pay) {
                selectPayTypesLayout.setDispatchTouchEvent(false);
                selectPayBannerTip.setVisibility(View.VISIBLE);
                selectPayBannerTip.setTipText(
                        activity.getString(StringIds.inte_topup_recharge_match_history_product_invalid, chargeModel.getProduct().localAmount));
                selectPayBannerTip.setIconVisibility(View.VISIBLE);
                selectPayBannerTip.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        TabSwitcher.popLayout(pageStack, currentPageLayout, activity);
                        initSelectProductPage(interTopupProductList);
                    }
                });
            } else if (currentPageLayout.getId() == IdRes.send_money_confirm_payment) {

                confirmPaySelectedPayLayout.setDispatchTouchEvent(false);
                confirmSubmitButton.setEnabled(false);
                confirmPayBannerTip.setVisibility(View.VISIBLE);
                confirmPayBannerTip.setTipText(activity.getString(
                        StringIds.inte_topup_recharge_match_history_product_invalid, chargeModel.getProduct().localAmount));
                confirmPayBannerTip.setIconVisibility(View.VISIBLE);
                confirmPayBannerTip.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        TabSwitcher.popLayout(pageStack, currentPageLayout, activity);
                        initSelectProductPage(interTopupProductList);
                    }
                });
            }
        }

    }

    /**
     * Rebuilds the pay info view inside whichever pay page is current; on other pages the built
     * view is dropped.
     */
    public final void refreshPayInfoView(InteTopupChargeModel chargeModel) {
        View payInfoView = InteTopupDisplayViews.getPayInfoView(activity, chargeModel, false, true, true);

        if (currentPageLayout.getId() == IdRes.send_money_select_pay) {
            selectPayPayInfoLayout.removeAllViews();
            selectPayPayInfoLayout.addView(payInfoView);
        } else if (currentPageLayout.getId() == IdRes.send_money_confirm_payment) {
            confirmPayPayInfoLayout.removeAllViews();
            confirmPayPayInfoLayout.addView(payInfoView);
        }
    }

    /**
     * Applies the country's promotion before the number confirmation. A promotion that has not
     * started shows a dialog offering to continue without it or to be reminded, and clears the
     * pending promotion. A started one is stored as pending. Without a matching promotion,
     * confirmation follows directly.
     */
    public final void checkPromotionThenRecharge(){
        if (promotion != null && promotion.getIsoCountryCode().equals(isoCode)) {
            long now = TimeUtils.getServerTimeMillis();
            long startTime = promotion.getDateFrom();
            // Both times come from server time, so the wait is startTime - now, for example
            // 7200000 ms for two hours, turned into text by the manager.
            if (startTime > now) {
                InteTopupManager.getInstance().setPendingPromotion(null);
                // The same highlighted time is passed for both placeholders of the tip string.
                String estimatedStartTime = highlightText("" + InteTopupManager.getInstance().getEstimatedTimeText(activity, startTime - now));
                String showInfo = activity.getString(StringIds.inte_topup_prom_not_start_recharge_tip, estimatedStartTime, estimatedStartTime);
                CustomDialog.createWithNoteAndTwoButtons(activity, activity.getString(StringIds.warning), Html.fromHtml(showInfo), null, activity.getString(StringIds.inte_topup_prom_not_start_continue), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        verifyRechargedPhoneNumber(countryCode, countryName, phoneNumber);
                    }
                }, activity.getString(StringIds.inte_topup_remind_me), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        InteTopupManager.getInstance().remindMeWhenPromStart(activity, promotion);
                    }
                });
            } else {
                // The pending promotion is later compared with the product list in
                // showProductList.
                InteTopupManager.getInstance().setPendingPromotion(promotion);
                verifyRechargedPhoneNumber(countryCode, countryName, phoneNumber);
            }
        } else {
            verifyRechargedPhoneNumber(countryCode, countryName, phoneNumber);
        }
    }

    /**
     * Opens a 30-second wait dialog, whose timeout releases the manager, and then submits or
     * defers the purchase by collector state. Without a network it returns before any dialog.
     */
    public final void confirmPayment(){
        if(!NetworkUtil.isNetworkAvailable(this)){
            return;
        }

        TZLog.i(TAG, "initConfirmPaymentPage, click confirm");
        activity.showTimedDialogSimple(
                30000,
                StringIds.wait, new DTActivity.TimeoutListener() {
                    @Override
                    public void onTimeout() {
                        InteTopupManager.getInstance().release();
                    }
                });

        // FINISHED, FAILED and INIT submit at once; only RUNNING defers, leaving the submit to
        // whichever collector callback arrives.
        if (collectorState.equals(DeviceCollectorState.FINISHED)) {
            TZLog.i(TAG, "initConfirmPaymentPage, click confirm, collect state: finished");
            onClickSubmitPayment();
        } else if (collectorState.equals(DeviceCollectorState.RUNNING)) {
            TZLog.i(TAG, "initConfirmPaymentPage, click confirm, collect state: running");
            mNeedSubmitPurchaseRequest = true;
        } else if(collectorState.equals(DeviceCollectorState.FAILED) || collectorState.equals(DeviceCollectorState.INIT)){
            TZLog.i(TAG, "initConfirmPaymentPage, click confirm, collect state: init or failed");
            onClickSubmitPayment();
        }

    }


    /**
     * States of the Braintree device data collection that gate payment submission.
     */
    public enum DeviceCollectorState {
        INIT, RUNNING, FINISHED, FAILED
    }

    /**
     * Shows the card chosen on the add-card screen as a read-only page, then requires a CVV before
     * moving to payment confirmation. Returns early without a charge model.
     */
    public final void showCreditCardConfirm() {
        if (chargeModel == null) {
            return;
        }

        TabSwitcher.inflateIntoGroup(
                this,
                IdRes.send_money_creditcard_confirm_payment,
                LayoutRes2.activity_inte_topup_creditcard_confirm_payment);
        currentPageLayout = (LinearLayout) findViewById(IdRes.send_money_creditcard_confirm_payment);
        TabSwitcher.pushLayout(pageStack, currentPageLayout);

        creditCardBackView = currentPageLayout.findViewById(IdRes.confirm_creditcard_payment_back);
        creditCardPaymentInfoLayout = (LinearLayout) currentPageLayout
                .findViewById(IdRes.confirm_creditcard_payment_info);
        showCreditCardInfo();
        cvvInput = (EditText) creditCardPaymentInfoLayout
                .findViewById(IdRes.credit_card_info_cvv);
        confirmPaymentEditLayout = (LinearLayout) currentPageLayout
                .findViewById(IdRes.confirm_payment_edit_layout);
        creditCardOkButton = (Button) currentPageLayout
                .findViewById(IdRes.confirm_creditcard_payment_ok);

        bindCreditCardListeners();

        // setOnClickListener replaces the listener set by bindCreditCardListeners, so the OK
        // button runs this handler with its CVV check.
        creditCardOkButton.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                String cvv = cvvInput.getText().toString();
                // An empty CVV keeps the user on this page with a required-field dialog.
                if (cvv.isEmpty()) {
                    showRequiredFieldDialog(StringIds.pay_creditcard_cvv);
                    return;
                }

                CreditCardInfo currentCreditCard = chargeModel.creditCardInfo;
                if (currentCreditCard != null) {
                    currentCreditCard.setCvvCvc(cvv);
                }
                // This page is popped before the confirm page is pushed, so back from confirmation
                // skips it.
                TabSwitcher.popLayout(pageStack, currentPageLayout, activity);
                initConfirmPaymentPage(false);
                AnalyticsLogger.getInstance().logEventFull("inte_topup", "topup_creditcard_confirm_ok", null,
                        0);
            }
        });
    }

    /**
     * Starts device data collection once the billing key arrives and records its session id.
     * Without braintree it does nothing, and outside INIT a repeated billing key event does not
     * restart it.
     */
    public final void startDeviceCollector(){

        TZLog.d(TAG, "start collect collector state " + collectorState);
        if( braintree == null){
            return;
        }

        // Moving to RUNNING before startCollect means confirmPayment defers submission until a
        // collector callback arrives.
        if(collectorState == DeviceCollectorState.INIT){
            collectorState = DeviceCollectorState.RUNNING;
            braintree.startCollect();
            this.mDeviceSessionId = braintree.getSessionId();
            TZLog.d(TAG, "enter start collect device session id = " + mDeviceSessionId);
            AnalyticsLogger.getInstance().logEventFull("get_credits", "brain_tree_start_device_collector",
                    null, 0);
            TZLog.d(TAG, "leave start collect device seesion id");
        }

    }


    /**
     * Pushes the number entry page with country and promotion state reset. A promotion from a push
     * message, when given, fills in its country and offers the promotion. The stored pending
     * promotion is always cleared.
     */
    public final void showSelectNumber(InteTopupPromotion promotionFromPushbox){

        TabSwitcher.inflateIntoGroup(
                this,
                IdRes.send_money_select_number,
                LayoutRes2.activity_inte_topup_select_number);

        currentPageLayout = (LinearLayout) findViewById(IdRes.send_money_select_number);
        TabSwitcher.pushLayout(pageStack, currentPageLayout);

        selectPhoneParentView =(AdjustPanLinearLayout)currentPageLayout.findViewById(IdRes.select_phone_parent_view);
        selectPhoneParentView.setKeyBordStateListener(this);
        sendMoneyBackLayout = (LinearLayout) currentPageLayout
                .findViewById(IdRes.send_money_back);
        tipContainer = (LinearLayout) currentPageLayout
                .findViewById(IdRes.select_number_tip_layout);
        countryLayout = (RelativeLayout) currentPageLayout
                .findViewById(IdRes.send_money_country_layout);
        countryTipLayout = (LinearLayout) currentPageLayout
                .findViewById(IdRes.send_money_country_tip_layout);
        countryDisplayLayout = (RelativeLayout) currentPageLayout
                .findViewById(IdRes.send_money_country_display_layout);
        sendMoneyHelpLayout = (LinearLayout) currentPageLayout
                .findViewById(IdRes.send_money_help);
        countryCodeText = (TextView) currentPageLayout
                .findViewById(IdRes.send_money_country_code);
        countryNameText = (TextView) currentPageLayout
                .findViewById(IdRes.send_money_country_name);
        phoneNumberInput = (EditText) currentPageLayout
                .findViewById(IdRes.send_money_phone_number);
        selectNumberScroll = (ScrollView) currentPageLayout.findViewById(IdRes.select_number_scroolview);
        selectContactIcon = (ImageView) currentPageLayout
                .findViewById(IdRes.send_money_select_contact);
        nextButton = (Button) currentPageLayout.findViewById(IdRes.send_money_next);

        // Starting with no country keeps Next disabled and forces a country choice before submit.
        countryTipLayout.setVisibility(View.VISIBLE);
        countryDisplayLayout.setVisibility(View.GONE);
        nextButton.setEnabled(false);
        countryCode = null;
        isoCode = null;
        countryName = null;
        showDefaultTip();
        // Pushed promotions are loaded from storage only when none are cached.
        if(InteTopupManager.getInstance().getRemindPromotions().size() == 0){
            InteTopupManager.getInstance().readPushedPromotionsAsync(null);
        }

        // The pushed promotion's ISO code fills the country display directly, without the server
        // support check.
        if(promotionFromPushbox != null){
            long now = TimeUtils.getServerTimeMillis();

            ArrayList<InteTopupPromotion> interTopupPromotionArrayList = new ArrayList<InteTopupPromotion>();
            interTopupPromotionArrayList.add(promotionFromPushbox);
            showSupportedPromotions(interTopupPromotionArrayList);

            countryTipLayout.setVisibility(View.GONE);
            countryDisplayLayout.setVisibility(View.VISIBLE);

            countryCodeText.setText(CountryCodes.getCodeForIso(promotionFromPushbox.getIsoCountryCode()));
            countryNameText.setText(CountryCodes.getCountryNameForIso(promotionFromPushbox.getIsoCountryCode()));

            this.isoCode =  promotionFromPushbox.getIsoCountryCode();
            // It becomes the active promotion only if it has not ended by server time; an ended
            // one is still displayed.
            if(promotionFromPushbox.getDateTo() > now) {
                promotion = promotionFromPushbox;
            }
        }

        InteTopupManager.getInstance().setPendingPromotion(null);
        bindSelectNumberListeners();
    }

    /**
     * Attaches click listeners and a watcher that validates and formats the number while it is
     * typed. It runs on first show and again when the page is revealed by a pop.
     */
    public final void bindSelectNumberListeners() {

        sendMoneyHelpLayout.setOnClickListener(this);
        sendMoneyBackLayout.setOnClickListener(this);
        countryLayout.setOnClickListener(this);
        selectContactIcon.setOnClickListener(this);
        nextButton.setOnClickListener(this);
        // previousText is filled in beforeTextChanged, so afterTextChanged can tell a real edit
        // from the re-entry caused by its own setText.
        phoneNumberInput.addTextChangedListener(new TextWatcher() {
            String previousText = "";
            private int cursorPos = 0;

            @Override
            public void afterTextChanged(Editable s) {
                String phone = s.toString();

                // The cursor position is saved before any rewrite; the code then moves the cursor
                // to the end anyway.
                cursorPos = phoneNumberInput.getSelectionEnd();
                if (phone.isEmpty() ) {
                    nextButton.setEnabled(false);
                    return;
                }
                nextButton.setEnabled(true);

                if (countryCode == null || countryCode.isEmpty()) {
                    return;
                }

                // Numbers starting with 0, 1 or 9 are checked for an international prefix, and the
                // field is cleared when the check reports one.
                if ((phone.startsWith("0") || phone.startsWith("1") || phone.startsWith("9"))
                        && ActivationUtil.checkInterPrefix(activity, phone)) {
                    s.clear();
                    return;
                }

                // For code "1", an invalid prefix clears the field, and a changed number is
                // reformatted.
                if ("1".equals(countryCode)) {

                    boolean isValide = ActivationUtil.checkUsaPhoneNumberPrefix(phone, activity);
                    if (!isValide) {
                        s.clear();
                        return;
                    }
                    // US number format
                    if (!previousText.equals(phone)) {
                        String formatedNumber = "";
                        formatedNumber = ActivationUtil.formatUsaPhoneNumber(phone);
                        TZLog.d(TAG, "formatedNumber:" + formatedNumber);

                        // setText re-enters this watcher; beforeTextChanged then records the new
                        // text, so once formatting returns the same string the previousText check
                        // ends the recursion.
                        if (!formatedNumber.isEmpty()) {
                            phoneNumberInput.setText(formatedNumber);
                            Selection.setSelection(phoneNumberInput.getText(), cursorPos);
                            phoneNumberInput.setSelection(phoneNumberInput.length());
                        }
                    }

                } else {
                    // Numbers for country code "86" get an extra check that may clear the field.
                    if (countryCode.equals(PHONE_NUMBER_COUNTRY_CODE)) {
                        boolean shouldClearContent = ActivationUtil.checkPhoneNumberCountryCode(activity, countryCode,
                                phone);
                        if (shouldClearContent) {
                            s.clear();
                            return;
                        }
                    }

                    // A number that checkCanActivate rejects for the chosen code is cleared.
                    if (!ActivationUtil.checkCanActivate(Short.valueOf(countryCode), phone, activity)) {
                        s.clear();
                        return;
                    }

                    // Rewriting the same text re-enters the watcher once, and previousText then
                    // equals the text, which stops it; the cursor ends at the end of the field.
                    if (!previousText.equals(phone)) {
                        phoneNumberInput.setText(phone);
                        Selection.setSelection(phoneNumberInput.getText(), cursorPos);
                        phoneNumberInput.setSelection(phoneNumberInput.length());
                    }
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {
                previousText = s.toString();

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {
            }
        });
    }

    public final void bindCreditCardListeners() {
        creditCardBackView.setOnClickListener(this);
        creditCardOkButton.setOnClickListener(this);
        confirmPaymentEditLayout.setOnClickListener(this);
    }

    public final void editCreditCardInfo(CreditCardInfo creditCard) {
    }

    /**
     * Builds the card summary without a CVV field or edit button; showCreditCardConfirm finds the
     * CVV input inside this view afterwards.
     */
    public final void showCreditCardInfo(){
        boolean showCvvEdit = false;
        boolean showEditButton = false;

        View view = InteTopupDisplayViews.getCreditCardInfoView(activity, chargeModel, showCvvEdit, showEditButton);
        creditCardPaymentInfoLayout.removeAllViews();
        creditCardPaymentInfoLayout.addView(view);
    }

    /**
     * The field name is the title string without its last character, so a title "CVV:" becomes
     * "CVV" in the warning.
     */
    public final void showRequiredFieldDialog(int titleId) {
        String dialogTitle = getString(titleId);
        String text = dialogTitle.substring(0, dialogTitle.length() - 1);
        String warning = getString(StringIds.pay_credit_field_cant_empty, text);

        CustomDialog.createWithNoteAndPrimaryButton(this,
                getResources().getString(StringIds.error), warning, null,
                getResources().getString(StringIds.close),
                new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
    }

    /**
     * Same dialog as showRequiredFieldDialog, but closing it returns focus to the given field.
     */
    public final void showRequiredFieldDialogFocus(final EditText currentFocus, int titleId) {
        String dialogTitle = getString(titleId);
        String text = dialogTitle.substring(0, dialogTitle.length() - 1);
        String warning = getString(StringIds.pay_credit_field_cant_empty, text);

        CustomDialog.createWithNoteAndPrimaryButton(this,
                getResources().getString(StringIds.error), warning, null,
                getResources().getString(StringIds.close),
                new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        if (currentFocus != null) {
                            currentFocus.requestFocus();
                            // The 400 ms delay lets the dialog close before the keyboard is
                            // requested.
                            uiHandler.sendEmptyMessageDelayed(MSG_SHOW_KEYBOARD, 400);
                        }
                    }
                });
    }

    /**
     * Pushes the detail page for one history record. It shows charge, pay and card info, looks up
     * the target's contact in the background, and sets the status text and action button. Null
     * input is ignored.
     */
    public final void initChargeHistoryDetail(final InteTopupChargeModel chargeModel) {

        if (chargeModel == null) {
            return;
        }

        // Stored so startRechargeAgain and MSG_BIND_CHARGE can work on this record.
        historyChargeModel = chargeModel;
        TabSwitcher.inflateIntoGroup(
                this,
                IdRes.send_money_charge_history_detail,
                LayoutRes2.activity_inte_topup_charge_detail);

        currentPageLayout = (LinearLayout) findViewById(IdRes.send_money_charge_history_detail);
        TabSwitcher.pushLayout(pageStack, currentPageLayout);

        chargeDetailBackLayoutRef = (LinearLayout) currentPageLayout
                .findViewById(IdRes.charge_detail_back);
        chargeDetailHelpLayout = (LinearLayout) currentPageLayout
                .findViewById(IdRes.charge_detail_help);
        chargeResultTipText = (TextView) currentPageLayout
                .findViewById(IdRes.recharge_detail_charge_result_tip);
        rechargeDetailChargeInfoLayout = (LinearLayout) currentPageLayout
                .findViewById(IdRes.recharge_detail_charge_info);
        rechargeDetailChargeInfoLayout.removeAllViews();
        rechargeDetailChargeInfoLayout.addView(InteTopupDisplayViews.getChargeInfoView(activity,
                chargeModel));

        rechargeDetailPayAmountLayout = (LinearLayout) currentPageLayout
                .findViewById(IdRes.recharge_detail_pay_amount_info);
        rechargeDetailPayAmountLayout.addView(InteTopupDisplayViews.getPayInfoView(activity,
                chargeModel, false, true, true));

        rechargeDetailInviteLayout = (LinearLayout) currentPageLayout
                .findViewById(IdRes.recharge_detail_invite_layout);

        chargeDetailPaycardInfoLayout = (LinearLayout) currentPageLayout
                .findViewById(IdRes.charge_detail_paycard_info);

        View rechargeDetailCardInfoView = InteTopupDisplayViews.getRechargeDetailCardInfoView(activity, chargeModel);
        if (rechargeDetailCardInfoView != null) {
            chargeDetailPaycardInfoLayout.addView(rechargeDetailCardInfoView);
        }

        chargeDetailPinNoteView = (TextView) currentPageLayout
                .findViewById(IdRes.charge_detail_pin_note);

        targetPhoneNumber = chargeModel.getCustomer().getTargetPhoneNumber();
        // Contact lookup runs off the UI thread; a match is stored in a field and handed back
        // through uiHandler, because views may only change on the main thread.
        if (chargeModel.getCustomer().getContactModel() == null) {
            TZLog.d(TAG, "initChargeHistoryDetail, contact model is null.");
            new Thread(new Runnable() {
                @Override
                public void run() {
                    selectedContactForHistoryRecord = ContactDataMgr.getInstance().findContactByPhone(targetPhoneNumber);
                    if (selectedContactForHistoryRecord != null) {
                        TZLog.d(TAG, "initChargeHistoryDetail, find contact in system list.");
                        uiHandler.sendEmptyMessage(MSG_BIND_CHARGE);
                    } else {
                        TZLog.d(TAG, "initChargeHistoryDetail, not find contact in system list.");
                    }
                }
            }).start();
        }

        rechargeDetailPayAmountLayoutButtonRef = (Button) currentPageLayout.findViewById(IdRes.charge_detail_recharge);
        // The button, invite block and PIN note start hidden, and each status branch shows what it
        // needs.
        rechargeDetailPayAmountLayoutButtonRef.setVisibility(View.GONE);
        rechargeDetailInviteLayout.setVisibility(View.GONE);
        chargeDetailPinNoteView.setVisibility(View.GONE);

        // Complete charges offer an invite block and a "recharge" button, plus the PIN note for
        // PIN top-ups.
        if (chargeModel.status == InteTopupChargeModel.STATUS_COMPLETE) {
            chargeResultTipText.setText(StringIds.inte_topup_recharge_successful);
            chargeResultTipText.setTextColor(activity.getResources().getColor(
                    ColorRes.app_theme_base_blue));
            rechargeDetailInviteLayout.setVisibility(View.VISIBLE);
            rechargeDetailInviteLayout.removeAllViews();
            rechargeDetailInviteLayout.addView(InteTopupDisplayViews.getClickableInviteView(activity));

            if (chargeModel.topupType == InteTopupChargeModel.TOPUP_TYPE_PIN) {
                chargeDetailPinNoteView.setVisibility(View.VISIBLE);
            }

            rechargeDetailPayAmountLayoutButtonRef.setVisibility(View.VISIBLE);
            rechargeDetailPayAmountLayoutButtonRef.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {
                    startRechargeAgain();
                }
            });
        } else if (chargeModel.status == InteTopupChargeModel.STATUS_PAYD) {
            // Paid charges that are still processing show no action button.
            chargeResultTipText.setText(StringIds.inte_topup_recharge_processing);
            chargeResultTipText.setTextColor(activity.getResources().getColor(ColorRes.orange));
        } else {
            // Every other status counts as failed, and the same button becomes "report".
            chargeResultTipText.setText(StringIds.inte_topup_recharge_fail);
            chargeResultTipText.setTextColor(activity.getResources().getColor(ColorRes.red));

            rechargeDetailPayAmountLayoutButtonRef.setVisibility(View.VISIBLE);
            rechargeDetailPayAmountLayoutButtonRef.setText(StringIds.report);
            rechargeDetailPayAmountLayoutButtonRef.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {
                    InteTopupManager.getInstance().processChargeModelAsync(activity, chargeModel, -1);
                }
            });
        }

        // Clears any pending promotion so a recharge from here is not matched against an older
        // one.
        InteTopupManager.getInstance().setPendingPromotion(null);
        bindChargeDetailListeners();

    }

    public final void bindChargeDetailListeners() {
        chargeDetailBackLayoutRef.setOnClickListener(this);
        chargeDetailHelpLayout.setOnClickListener(this);
    }

    public final void bindSelectPayListeners() {
        TZLog.d(TAG, "setListenersForSelectPay");
        selectPayBackLayout.setOnClickListener(this);
    }

    public final void bindSelectProductListeners() {
        selectProductBackLayout.setOnClickListener(this);
    }

    /**
     * Shows the loaded products, or keeps the list hidden when there are none. It fills in the
     * carrier from the first product when unknown, makes item clicks reserve the product, and
     * warns when a pushed promotion is missing from the list.
     */
    public final void showProductList(ArrayList<InteTopupProduct> interTopupProductList) {
        productLoading.setVisibility(View.GONE);
        if (interTopupProductList == null || interTopupProductList.size() <= 0) {
            return;
        }
        recommendAmountScroll.setVisibility(View.VISIBLE);

        // The first product's carrier is used as the customer's carrier when none is known.
        if (chargeModel.getCustomer().getCarrier() == null) {
            InteTopupProduct defaultProduct = interTopupProductList.get(0);
            if (defaultProduct != null && defaultProduct.carrier != null) {
                chargeModel.getCustomer().setCarrier(defaultProduct.carrier);
                showCarrierInfo(chargeModel.getCustomer());
            }
        }

        // The adapter is created once and reused, getting new data on later loads.
        if (productAdapter == null) {
            productAdapter = new InteTopupProductAdapter(activity, interTopupProductList);
            productList.setAdapter(productAdapter);
        } else {
            productList.setAdapter(productAdapter);
            productAdapter.setListData(interTopupProductList);
            productAdapter.notifyDataSetChanged();
        }
        // The list sits in a ScrollView, so its height is set from its children.
        ContactListUtils.setListViewHeightByChildren(productList);

        productList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position,
                                    long id) {
                if (!NetworkUtil.isNetworkAvailable(activity)) {
                    return;
                }

                TZLog.i(TAG, "clientInfo:" + BillingManager.buildClientInfo().toString());

                InteTopupProduct selectedProduct = productAdapter.getItem(position);
                // Choosing a product asks the server for a transaction; the
                // DTInteTopupChooseProductResponse handler moves to payment using selectedProduct.
                InteTopupManager.getInstance()
                        .chooseProduct(chargeModel.getCustomer(), selectedProduct, true, false);

                InteTopupSendMoneyActivity.this.selectedProduct = selectedProduct;

                AnalyticsLogger.getInstance().logEventFull("inte_topup", "topup_select_product", null, 0);

                // The 20-second wait dialog releases the manager on timeout; the choose-product
                // response cancels it.
                activity.showTimedDialogSimple(
                        20000,
                        StringIds.wait, new DTActivity.TimeoutListener() {
                            @Override
                            public void onTimeout() {
                                InteTopupManager.getInstance().release();
                            }
                        });
            }
        });

        // The banner appears only when no product has a promotion and a pending pushed promotion
        // is not in the list.
        boolean showProductHasPromotionTip = false;

        for (InteTopupProduct topupProduct : interTopupProductList) {
            if (topupProduct.promotion != null) {
                showProductHasPromotionTip = true;
                break;
            }
        }

        if (!showProductHasPromotionTip) {
            InteTopupPromotion pushedPromotion = InteTopupManager.getInstance().getPendingPromotion();
            if (pushedPromotion != null) {
                boolean pushedPromotionInList = false;

                for (InteTopupProduct topupProduct : interTopupProductList) {
                    InteTopupPromotion promotion = topupProduct.promotion;
                    if (promotion != null && promotion.getPromotionId().equals(pushedPromotion.getPromotionId())) {
                        pushedPromotionInList = true;
                        break;
                    }
                }

                if (!pushedPromotionInList) {
                    productBannerTip.setVisibility(View.VISIBLE);
                    productBannerTip.setTipText(activity.getString(StringIds.inte_topup_pushed_prom_not_exit_in_product_list));
                    productBannerTip.setIcon(DrawableRes.icon_pop_close_white);
                    productBannerTip.setIconListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            productBannerTip.setVisibility(View.GONE);
                        }
                    });

                }
            }
        }
    }

    /**
     * Posted after a country flag image is downloaded. On the product page the customer info view
     * is rebuilt so it can show the image.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(TextSink textNotifyEvent) {
        if (textNotifyEvent == null) {
            return;
        }
        if (currentPageLayout == null) {
            return;
        }
        if (currentPageLayout.getId() == IdRes.send_money_select_product) {
            customerInfoView = InteTopupDisplayViews.getCustomerInfoView(activity,
                    chargeModel.getCustomer());
            customerInfoLayout.removeAllViews();
            customerInfoLayout.addView(customerInfoView);
        }
    }

    /**
     * Tells the user the country is not supported. The OK button clears country, code and number,
     * and brings back the country tip. Nothing is shown while the app is in the background.
     */
    public final void showCountryNotSupportedDialog() {
        if (activity == null || DTApplication.getInstance().isInBackground()) {
            return;
        }
        TZLog.i(TAG, "showCountryNotSupportedDialog");
        Dialog dialog = CustomDialog.createWithNoteAndPrimaryButton(
                activity,
                activity.getString(StringIds.info),
                activity.getString(StringIds.inte_topup_recharge_country_not_supported),
                null,
                activity.getString(StringIds.ok),
                new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        countryNameText.setText("");
                        countryCodeText.setText("");
                        phoneNumberInput.setText("");
                        countryName = null;
                        countryCode = null;
                        phoneNumber = null;
                        countryTipLayout.setVisibility(View.VISIBLE);
                        countryDisplayLayout.setVisibility(View.GONE);
                    }
                });
        if (dialog != null) {
            // The dialog cannot be dismissed by back, so the reset in OK always runs.
            dialog.setCancelable(false);
        }
    }


    /**
     * The tag records which tip is shown; the country check handler reads it to decide whether to
     * restore this default.
     */
    public final void showDefaultTip(){
        tipContainer.removeAllViews();
        View bannerView = InteTopupDisplayViews.getTipBackgroundView(activity);
        tipContainer.addView(bannerView);
        tipContainer.setTag("default");
    }

    /**
     * Replaces the tips with promotion info and tags the container "supportProms"; if no view is
     * built, the current tip stays.
     */
    public final void showSupportedPromotions(
            ArrayList<InteTopupPromotion> interTopupPromotionList) {

        View interTopupBannerTipView =
                InteTopupDisplayViews.getSupportedPromotionsView(activity, interTopupPromotionList);
        if (interTopupBannerTipView != null) {
            tipContainer.removeAllViews();
            tipContainer.addView(interTopupBannerTipView);
            tipContainer.setTag("supportProms");
        }
    }

    /**
     * Shows a tip that another product has a promotion on the current pay page; tapping it pushes
     * product selection with the given list.
     */
    public final void showOtherProductPromotionTip(final ArrayList<InteTopupProduct> interTopupProductList) {

        if (currentPageLayout.getId() == IdRes.send_money_select_pay) {
            selectPayBannerTip.setVisibility(View.VISIBLE);
            selectPayBannerTip.setTipText(
                    activity.getString(StringIds.inte_topup_recharge_other_product_has_prom));
            selectPayBannerTip.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    initSelectProductPage(interTopupProductList);
                }
            });
        } else if (currentPageLayout.getId() == IdRes.send_money_confirm_payment) {
            confirmPayBannerTip.setVisibility(View.VISIBLE);
            confirmPayBannerTip.setTipText(
                    activity.getString(StringIds.inte_topup_recharge_other_product_has_prom));
            confirmPayBannerTip.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    initSelectProductPage(interTopupProductList);
                }
            });
        }
    }

    public final void applyPhoneFilter(String selectedCountryCode) {
        if ("1".equals(selectedCountryCode)) {
            phoneNumberInput.setFilters(maxLength14Filters);
        } else {
            phoneNumberInput.setFilters(maxLength11Filters);
        }
    }

    /**
     * Pushes the product page for chargeModel's customer. Given products are shown at once.
     * Otherwise a request goes out with a RechargeRequestTimer that reports a poor network if no
     * list arrives.
     */
    public final void initSelectProductPage(ArrayList<InteTopupProduct> products) {

        if (chargeModel == null) {
            return;
        }

        TZLog.i(TAG, "initSelectProductPage");

        TabSwitcher.inflateIntoGroup(
                this,
                IdRes.send_money_select_product,
                LayoutRes2.activity_inte_topup_recharge_amount);
        currentPageLayout = (LinearLayout) findViewById(IdRes.send_money_select_product);
        TabSwitcher.pushLayout(pageStack, currentPageLayout);

        productBannerTip = (InteTopupBannerTipView) currentPageLayout.
                findViewById(IdRes.select_product_banner_layout);

        customerInfoLayout = (LinearLayout) currentPageLayout
                .findViewById(IdRes.intetopup_customer_info_layout);
        customerInfoView = InteTopupDisplayViews.getCustomerInfoView(activity,
                chargeModel.getCustomer());
        customerInfoLayout.removeAllViews();
        customerInfoLayout.addView(customerInfoView);

        recommendAmountScroll = (ScrollView) currentPageLayout
                .findViewById(IdRes.recharge_amount_layout);

        productList = (ListView) currentPageLayout
                .findViewById(IdRes.recharge_amount_list);
        selectProductBackLayout = (LinearLayout) currentPageLayout
                .findViewById(IdRes.select_product_back);
        productLoading = (ProgressBar) currentPageLayout
                .findViewById(IdRes.recharge_products_loading);

        // request product list
        String countryCode = chargeModel.getCustomer().getCountryCode();
        String isoCode = chargeModel.getCustomer().getIsoCode();
        String phoneNumber = chargeModel.getCustomer().getTargetPhoneNumber();
        productLoading.setVisibility(View.VISIBLE);
        recommendAmountScroll.setVisibility(View.GONE);
        LocationHelper.getInstance().getCurrentLocation(30);
        // loadingDialog is reset before the request so the response handler only dismisses a
        // dialog from this attempt.
        if (products == null || products.size() == 0) {
            rechargeRequestTimer =
                    new RechargeRequestTimer(countryCode, isoCode, phoneNumber);
            loadingDialog = null;
            InteTopupManager.getInstance().getProductList(countryCode, isoCode, phoneNumber, rechargeRequestTimer);
        } else {
            showProductList(products);
        }

        bindSelectProductListeners();
    }

    /**
     * Timer listener for a product list request; it keeps the request parameters so its retry
     * button can repeat the same request.
     */
    public class RechargeRequestTimer implements DTTimer.OnTimerListener {

        public String countryCode;
        public String isoCode;
        public String phoneNumber;

        public RechargeRequestTimer(String countryCode, String isoCode, String phoneNumber) {
            this.countryCode = countryCode;
            this.isoCode = isoCode;
            this.phoneNumber = phoneNumber;
        }

        /**
         * Acts only while this activity is the app's current one: it hides the loader and shows a
         * cancel/retry dialog. The dialog is stored in loadingDialog so a late product list
         * response closes it.
         */
        @Override
        public void onTimer(DTTimer timer) {
            DTActivity dtActivity = DTApplication.getInstance().getDtActivity();
            if (dtActivity == null) {
                return;
            }
            if (dtActivity != null && !(dtActivity instanceof InteTopupSendMoneyActivity)) {
                return;
            }

            productLoading.setVisibility(View.GONE);
            loadingDialog = CustomDialog.createWithNoteAndTwoButtons(dtActivity,
                    DTApplication.getInstance().getString(StringIds.error),
                    DTApplication.getInstance().getString(StringIds.operation_not_allowed_network_poor),
                    null,
                    DTApplication.getInstance().getString(StringIds.cancel),
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                            goBack();
                        }
                    },
                    DTApplication.getInstance().getString(StringIds.dialog_disconnected_retry),
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();

                            productLoading.setVisibility(View.VISIBLE);
                            loadingDialog = null;
                            // Retry passes this same timer, so another timeout shows the dialog
                            // again.
                            InteTopupManager.getInstance().getProductList(countryCode, isoCode, phoneNumber, RechargeRequestTimer.this);
                        }
                    });
        }
    }

    /**
     * Returns true when no page in pageStack has the select pay id; the confirm page's edit
     * buttons use it to push that page only when it is missing.
     */
    public final boolean hasNoSelectPayPage(){
        boolean noPayPage = true;

        for (Map.Entry<Integer, LinearLayout> entry : pageStack.entrySet()) {

            int layoutId = entry.getKey();
            LinearLayout layout = entry.getValue();

            if(layout.getId() == IdRes.send_money_select_pay){
                noPayPage = false;
                break;
            }
        }

        return noPayPage;
    }


    /**
     * Pushes payment method selection for a charge that already has a product. It requests billing
     * key info, whose reply starts the device collector. For a recharge it also reloads products
     * so checkProductPromotion can compare them.
     */
    public final void initSelectPayPage(boolean rechargeAgain) {

        TZLog.d(TAG, "initSelectPayPage, rechargeAgain:" + rechargeAgain);

        if (chargeModel == null) {
            TZLog.d(TAG, "initSelectPayPage, mTopupChargeModel is null, return");
            return;
        }

        if(chargeModel.getProduct() == null){
            TZLog.d(TAG, "initSelectPayPage, mTopupChargeModel product is null, return");
            return;
        }

        TabSwitcher.inflateIntoGroup(
                this,
                IdRes.send_money_select_pay,
                LayoutRes2.activity_inte_topup_select_pay);
        currentPageLayout = (LinearLayout) findViewById(IdRes.send_money_select_pay);
        TabSwitcher.pushLayout(pageStack, currentPageLayout);

        selectPayBannerTip = (InteTopupBannerTipView) currentPageLayout
                .findViewById(IdRes.select_pay_banner_layout);

        selectPayChargeInfoLayout = (LinearLayout) currentPageLayout
                .findViewById(IdRes.select_pay_charge_info);
        View chargeInfoView = InteTopupDisplayViews.getChargeInfoView(activity, chargeModel);
        selectPayChargeInfoLayout.addView(chargeInfoView);

        selectPayPayInfoLayout = (LinearLayout) currentPageLayout
                .findViewById(IdRes.select_pay_pay_info);
        View payInfoView = InteTopupDisplayViews.getPayInfoView(activity, chargeModel, false, false, true);
        selectPayPayInfoLayout.addView(payInfoView);

        selectPayTypesLayout = (DispatchTouchEventLinearLayout) currentPageLayout.findViewById(IdRes.select_pay_pay_types);
        cardGridView = (GridView) currentPageLayout.findViewById(IdRes.select_pay_card_gridview);
        selectPayBackLayout = (LinearLayout) currentPageLayout.findViewById(IdRes.select_pay_back);
        selectPayCardListLayout = (LinearLayout) currentPageLayout.findViewById(IdRes.select_pay_card_list_layout);

        InteTopupManager.getInstance().requestBillingKeyInfo();

        refreshCardList();
        // The timer only cancels the waiting dialog; the product list reply is handled by the
        // product list event handler.
        if (rechargeAgain) {
            String spCountryCode = chargeModel.getCustomer().getCountryCode();
            String spIsoCode = chargeModel.getCustomer().getIsoCode();
            String spPhoneNumber = chargeModel.getCustomer().getTargetPhoneNumber();

            activity.showWaitingDialog(StringIds.inte_topup_matching_recharge_product);
            InteTopupManager.getInstance().getProductList(spCountryCode, spIsoCode, spPhoneNumber,
                    new DTTimer.OnTimerListener() {

                        @Override
                        public void onTimer(DTTimer timer) {
                            DTActivity dtActivity = DTApplication.getInstance().getDtActivity();
                            if (dtActivity != null && dtActivity instanceof InteTopupSendMoneyActivity) {
                                dtActivity.cancelPendingDialog();
                            }
                        }
                    });
        }

        bindSelectPayListeners();
    }

    /**
     * Pushes payment confirmation for chargeModel, showing the CashU or credit card block with an
     * edit button that returns to method selection. A recharge also requests billing key info and
     * reloads products to check the stored product.
     */
    public final void initConfirmPaymentPage(boolean rechargeAgain1) {
        TZLog.i(TAG, "initConfirmPaymentPage, rechargeAgain:" + rechargeAgain1);

        if (chargeModel == null) {
            return;
        }

        this.rechargeAgain = rechargeAgain1;
        TabSwitcher.inflateIntoGroup(
                this,
                IdRes.send_money_confirm_payment,
                LayoutRes2.activity_inte_topup_confirm_payment);
        currentPageLayout = (LinearLayout) findViewById(IdRes.send_money_confirm_payment);
        TabSwitcher.pushLayout(pageStack, currentPageLayout);

        confirmPayBannerTip = (InteTopupBannerTipView) currentPageLayout.
                findViewById(IdRes.confirm_pay_banner_layout);
        confirmPaymentBackLayout = (LinearLayout) currentPageLayout
                .findViewById(IdRes.confirm_payment_back);

        confirmPayChargeInfoLayout = (LinearLayout) currentPageLayout
                .findViewById(IdRes.confirm_pay_charge_info);
        confirmPayPayInfoLayout = (LinearLayout) currentPageLayout
                .findViewById(IdRes.confirm_pay_pay_info);
        View chargeInfoView = InteTopupDisplayViews.getChargeInfoView(activity, chargeModel);
        confirmPayChargeInfoLayout.addView(chargeInfoView);

        View payInfoView = InteTopupDisplayViews.getPayInfoView(activity,
                chargeModel, false, true, true);
        confirmPayPayInfoLayout.addView(payInfoView);
        confirmPaySelectedPayLayout = (DispatchTouchEventLinearLayout) currentPageLayout
                .findViewById(IdRes.confirm_pay_selected_pay_info);
        if (chargeModel.getPayType() == InteTopupChargeModel.PAY_TYPE_CASHU) {
            View cashuInfoView = InteTopupDisplayViews.getCashuInfoView(activity);
            confirmPaySelectedPayLayout.addView(cashuInfoView);
            Button editCashuInfoButton = (Button) currentPageLayout.findViewById(IdRes.pay_cashu_info_edit);
            editCashuInfoButton.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The edit button pops confirmation and pushes method selection only if it is
                    // not already in the stack.
                    currentPageLayout = TabSwitcher.popLayout(pageStack, currentPageLayout, activity);
                    if (hasNoSelectPayPage()) {
                        initSelectPayPage(false);
                    }
                    AnalyticsLogger.getInstance().logEventFull("inte_topup", "topup_recharge_change", null, 0);
                }
            });
        } else if (chargeModel.getPayType() == InteTopupChargeModel.PAY_TYPE_CREDIT_CARD) {
            // The card view here includes a CVV field and edit button; cvvEditText is taken from
            // it for the submit check.
            boolean editCard = true;
            boolean showEditButton = true;
            View creditCardInfoView = InteTopupDisplayViews.getCreditCardInfoView(activity,
                    chargeModel, editCard, showEditButton);
            confirmPaySelectedPayLayout.addView(creditCardInfoView);

            if (creditCardInfoView != null) {
                cvvEditText = (EditText) creditCardInfoView.findViewById(IdRes.credit_card_info_cvv);
            }

            Button creditCardInfoEditButton = (Button) creditCardInfoView
                    .findViewById(IdRes.credit_card_info_edit);
            creditCardInfoEditButton.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // When the pop reveals method selection, its card list is reloaded; otherwise
                    // a new selection page is pushed.
                    LinearLayout selectCardPage = TabSwitcher.popLayout(pageStack, currentPageLayout, activity);
                    currentPageLayout = selectCardPage;
                    if(selectCardPage != null && selectCardPage.getId() == IdRes.send_money_select_pay ){
                        refreshCardList();
                    }
                    boolean hasNoPayPage = hasNoSelectPayPage();
                    TZLog.i(TAG, "initConfirmPaymentPage, goToSelectPay:" + hasNoPayPage);

                    if (hasNoPayPage) {
                        initSelectPayPage(false);
                    }
                    AnalyticsLogger.getInstance().logEventFull("inte_topup", "topup_recharge_change", null, 0);
                }
            });
        }

        confirmSubmitButton = (Button) currentPageLayout
                .findViewById(IdRes.confirm_payment_submit);

        // The product list reply, or the timer's retry dialog, closes the matching wait dialog
        // opened here.
        if (rechargeAgain1) {
            InteTopupManager.getInstance().requestBillingKeyInfo();

            String producCountryCode = chargeModel.getCustomer().getCountryCode();
            String productIsoCode = chargeModel.getCustomer().getIsoCode();
            String productPhoneNumber = chargeModel.getCustomer().getTargetPhoneNumber();

            activity.showWaitingDialog(StringIds.inte_topup_matching_recharge_product);
            rechargeRequestTimer =
                    new RechargeRequestTimer(producCountryCode, productIsoCode, productPhoneNumber);
            loadingDialog = null;
            InteTopupManager.getInstance().getProductList(producCountryCode, productIsoCode, productPhoneNumber, rechargeRequestTimer);
        }
        bindConfirmPaymentListeners();
        AnalyticsLogger.getInstance().logEventFull("inte_topup", "topup_pay_submit_page", null, 0);
    }

    public final void bindConfirmPaymentListeners() {
        confirmPaymentBackLayout.setOnClickListener(this);
        confirmSubmitButton.setOnClickListener(this);
    }

    /**
     * Shown when the country support check times out. Cancel clears the chosen country and brings
     * back the tip; retry repeats the check with the stored code and ISO code.
     */
    public final void showNetworkPoorDialog() {
        CustomDialog.createWithNoteAndTwoButtons(
                activity,
                activity.getString(StringIds.info),
                activity.getString(StringIds.operation_not_allowed_network_poor),
                null,
                activity.getString(StringIds.cancel),
                new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        countryCode = null;
                        isoCode = null;
                        countryName = null;
                        countryNameText.setText("");
                        countryCodeText.setText("");

                        countryTipLayout.setVisibility(View.VISIBLE);
                        countryDisplayLayout.setVisibility(View.GONE);
                    }
                },
                activity.getString(StringIds.dialog_disconnected_retry),
                new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(
                            DialogInterface dialog,
                            int which) {
                        dialog.dismiss();
                        // Retry reads the current fields, so the same country is checked again.
                        requestPhoneCountryInfo(countryCode, isoCode);
                    }
                });
    }

    /**
     * Tells the user to choose a country first; nothing is shown while the app is in the
     * background.
     */
    public final void showNoCountryCodeDialog() {
        if (activity == null) {
            return;
        }

        if (!DTApplication.getInstance().isInBackground()) {
            TZLog.i(TAG, "showNoCountryCodeDialog");
            CustomDialog.createWithNoteAndPrimaryButton(
                    activity,
                    activity.getString(StringIds.info),
                    activity.getString(StringIds.inte_topup_recharge_no_country),
                    null,
                    activity.getString(StringIds.ok),
                    new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(
                                DialogInterface dialog,
                                int which) {
                            dialog.dismiss();
                        }
                    });

        }

    }

    /**
     * Shows a disconnected message with the server error code; closing it pops the current page.
     */
    public void showPayErrorDialog(String errorCode) {
        String message = activity.getString(StringIds.operation_not_allowed_disconnected) + " "
                + activity.getString(StringIds.pay_creditcard_error_code, errorCode);
        CustomDialog.createWithNoteAndPrimaryButton(
                activity,
                activity.getString(StringIds.info),
                message,
                null,
                activity.getString(StringIds.ok),
                new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        currentPageLayout = TabSwitcher.popLayout(pageStack, currentPageLayout, activity);
                    }
                });
    }

    /**
     * Shown for the two product list error codes handled this way and for an empty list. Closing
     * it goes back one page, and nothing is shown while the app is in the background.
     */
    public void showPhoneNumberCanotCharged() {
        TZLog.i(TAG, "showPhoneNumberCanotCharged");
        if (activity == null || DTApplication.getInstance().isInBackground()) {
            return;
        }
        CustomDialog.createWithButton(
                activity,
                activity.getString(StringIds.error),
                activity.getString(StringIds.inte_topup_recharge_phone_number_not_supported),
                3,
                activity.getString(StringIds.ok),
                new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        goBack();
                    }
                });
    }

    /**
     * Billing key info arrives after a pay page requests it; it starts the device collector, which
     * only leaves INIT once.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(BillingKeyInfoResponse billingKeyInfoResponse) {
        onBillingKeyLoaded();
        startDeviceCollector();
    }

    public final void onBillingKeyLoaded(){

    }

    public final void refreshCardList(){

    }

    /**
     * Sends the Braintree purchase for chargeModel. The card, product, transaction id and
     * Braintree account must all be present; otherwise nothing is sent and the wait dialog from
     * confirmPayment is closed.
     */
    public final void onClickSubmitPayment() {

        CreditCardInfo creditCardInfo = chargeModel.creditCardInfo;
        InteTopupProduct interTopupProduct = chargeModel.getProduct();
        String orderId = chargeModel.transactionId;
        BraintreeAccount account = BillingManager.getInstance().getBraintreeAccount();

        TZLog.d(TAG, "transactionId:" + orderId);
        TZLog.d(TAG, "account:" + account);

        boolean bValidate = false;
        if (creditCardInfo != null && interTopupProduct != null
                && orderId != null && account != null) {

            TZLog.i(TAG, "onClickSubmitPayment");
            bValidate = true;

            String number = null;
            String cvv = null;
            String encodedMonth = null;
            String encodedYear = null;
            String cardholderName = null;

            String[] expiration;				// <month, year>

            String postCode = null;
            String country = null;

            // Card number, CVV, expiry and holder name are encrypted by braintree, while post code
            // and country are sent as they are.
            number = encryptField( creditCardInfo.getCardNumber());
            cvv = encryptField(creditCardInfo.getCvvCvc());

            // Index 0 holds the month and index 1 the year, as the declaration's comment states.
            expiration = creditCardInfo.getExpiration();
            encodedMonth = encryptField(expiration[0]);
            encodedYear = encryptField(expiration[1]);

            cardholderName = encryptField(creditCardInfo.getCardholderName());

            postCode = creditCardInfo.getPostCode();
            country = creditCardInfo.getCountry();

            DTBrainTreePurchaseCmd cmd = new DTBrainTreePurchaseCmd();

            cmd.transactionId = orderId;
            cmd.productType = 8;
            cmd.platformId = interTopupProduct.platformId;
            cmd.targetNumber = chargeModel.getCustomer().getTargetPhoneNumber();
            cmd.asynTopup = 1;
            cmd.productId = interTopupProduct.productId;
            cmd.isoCountryCode = interTopupProduct.isoCountryCode;
            double fee = 0.0;

            // The fee depends on the pay type: CashU commission or credit card fee, and 0.0 for
            // any other type.
            if (chargeModel.getPayType() == InteTopupChargeModel.PAY_TYPE_CASHU) {
                fee = interTopupProduct.cashuCommission;
            } else if (chargeModel.getPayType() == InteTopupChargeModel.PAY_TYPE_CREDIT_CARD) {
                fee = interTopupProduct.creditCardFee;
            }

            // With takeCommission set, the fee is added to the charge, so amount 10.0 with fee 0.5
            // sends 10.5. Otherwise the amount is sent alone.
            if (interTopupProduct.takeCommission) {
                cmd.amount = interTopupProduct.amount + fee;
            } else {
                cmd.amount = interTopupProduct.amount;
            }

            // The command flag is the inverse of the product flag: true sends 0 and false sends 1.
            cmd.takeCommission = interTopupProduct.takeCommission ? 0 : 1;
            cmd.currency = interTopupProduct.currencyCode;

            cmd.number = number;
            cmd.cvv = cvv;
            cmd.month = encodedMonth;
            cmd.year = encodedYear;
            cmd.cardholderName = cardholderName;
            cmd.cardPostCode = postCode;
            cmd.cardCountry = country;

            cmd.setCommandTag(8);

            chargeModel.payTime = System.currentTimeMillis();

            DebugLogger.logObject("onClickSubmitPayment, device session id should not be null", this.mDeviceSessionId);
            // Null when the collector was never started; the debug log above records that value.
            cmd.deviceData = this.mDeviceSessionId;

            TpClient.getInstance().brainTreePurchase(cmd);

            AnalyticsLogger.getInstance().logEventFull("inte_topup", "topup_recharge_pay", null, 0);

        }

        if (!bValidate) {
            activity.cancelPendingDialog();
        }
    }


    /**
     * Returns null when the input is null or braintree is not set, so the command field then
     * carries null.
     */
    public final String encryptField(String raw) {
        String encrypt = null;
        if (raw != null && braintree != null) {
            encrypt = braintree.getEncryptString(this.getEncryptKey(), raw);
        }

        return encrypt;
    }

    public final String getEncryptKey() {
        String key = "";
        return key;
    }

    /**
     * Builds a new charge whose customer holds the entered country, contact and number; the target
     * number is the code followed by the national digits, so "44" and "7700900123" give
     * "447700900123".
     */
    public final InteTopupChargeModel createChargeModel() {
        InteTopupChargeModel chargeModel = new InteTopupChargeModel();
        InteTopupCustomer customer = new InteTopupCustomer();
        customer.setContactModel(contactModel);
        customer.setCountryCode(countryCode);
        customer.setCountryName(countryName);
        customer.setIsoCode(isoCode);
        customer.setTargetPhoneNumber(countryCode + phoneNumber);
        chargeModel.customer = customer;

        return chargeModel;
    }

    /**
     * Looks up a contact by the full number, stores a new charge model, and pushes product
     * selection with no products so the list is requested from the server.
     */
    public final void prepareCustomerAndSelectProduct() {
        contactModel = ContactDataMgr.getInstance().findContactByPhone(countryCode + phoneNumber);

        chargeModel = createChargeModel();
        chargeModel.getCustomer().setContactModel(contactModel);
        this.initSelectProductPage(null);
    }


    /**
     * Asks the user to confirm the highlighted country code, country name and number. Confirm
     * starts the charge if the network is available; cancel puts focus and the keyboard back on
     * the number field. Nothing is shown while the app is in the background.
     */
    public void verifyRechargedPhoneNumber(String countryCode, String countryName,
                                            String phoneNumberReceived
    ) {
        TZLog.i(TAG, "verifyRechargedPhoneNumber");
        if (activity == null || DTApplication.getInstance().isInBackground()) {
            return;
        }

        String countryCodeString1 = highlightText(countryCode);
        String numberString = highlightText(phoneNumberReceived);
        // Produces a line like +44 (country) 7700900123, with the code and number wrapped in
        // highlight tags.
        String phoneInfo = String.format("+%s (%s) %s", countryCodeString1, countryName, numberString);
        StringBuilder showMessage = new StringBuilder();
        showMessage.append(activity.getString(StringIds.inte_topup_confirm_phone_number_tip));
        showMessage.append("\n");
        showMessage.append(phoneInfo);
        showMessage.append("\n");

        String content = showMessage.toString();
        // Html.fromHtml ignores plain newlines, so they become <br> tags to keep the lines apart.
        content = content.replaceAll("\n", "<br>");

        CustomDialog.createWithNoteAndTwoButtons(
                activity,
                activity.getString(StringIds.inte_topup_confirm_phone_number),
                Html.fromHtml(content),
                null,
                activity.getString(StringIds.deactivate_confirm),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        if (!NetworkUtil.isNetworkAvailable(activity)) {
                            return;
                        }

                        prepareCustomerAndSelectProduct();
                        AnalyticsLogger.getInstance().logEventFull("inte_topup", "topup_input_number_confirm", null, 0);
                    }
                },
                activity.getString(StringIds.cancel),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        phoneNumberInput.requestFocus();
                        phoneNumberInput.setSelection(phoneNumberInput.length());
                        // The 300 ms delay lets the dialog close before the keyboard is shown.
                        uiHandler.sendEmptyMessageDelayed(MSG_SHOW_KEYBOARD, 300);
                        AnalyticsLogger.getInstance().logEventFull("inte_topup", "topup_input_number_cancel", null, 0);
                    }
                });
    }

    /**
     * Wraps text in an HTML font tag with a fixed highlight colour, for use with Html.fromHtml.
     */
    public final String highlightText(String text) {
        return "<font color=" + "\"#FFA500\"" + ">" + text + "</font>";
    }

    /**
     * Pushes the result page for a charge and adopts it as chargeModel. The title, buttons and
     * body follow the status, and pending or paid charges are kept for later refresh.
     */
    public final void initChargeResultPage(InteTopupChargeModel chargeModel) {

        if (chargeModel == null) {
            return;
        }

        TZLog.i(TAG, "initChargeResultPage");
        // Cleared first, and set again only for pending and paid statuses.
        pendingChargeModel = null;

        this.chargeModel = chargeModel;

        TabSwitcher.inflateIntoGroup(
                this,
                IdRes.send_money_charge_result,
                LayoutRes2.activity_inte_topup_charge_result);

        currentPageLayout = (LinearLayout) findViewById(IdRes.send_money_charge_result);
        TabSwitcher.pushLayout(pageStack, currentPageLayout);

        chargeResultTitleRef = (TextView) currentPageLayout.findViewById(IdRes.charge_result_title);

        resultBackLayout = (LinearLayout) currentPageLayout
                .findViewById(IdRes.charge_result_back);
        resultOkLayout = (LinearLayout) currentPageLayout.findViewById(IdRes.charge_result_ok_layout);

        resultOkButton = (Button) currentPageLayout.findViewById(IdRes.charge_result_ok);

        resultHelpIcon = (ImageView) currentPageLayout.findViewById(IdRes.charge_result_help);

        rechargeResultLayout = (LinearLayout) currentPageLayout.findViewById(IdRes.recharge_result);

        rechargeResultInfoLayoutRef = (LinearLayout) currentPageLayout.findViewById(IdRes.recharge_result_recharge_info);
        rechargeResultInfoLayoutRef.removeAllViews();

        rechargeResultInfoLayoutRef.addView(InteTopupDisplayViews.getRechargeInfoView(activity, chargeModel));
        resultPendingNoteRef = (TextView) currentPageLayout.findViewById(IdRes.charge_result_pending_note);
        resultSuccessfulNoteRef = (TextView) currentPageLayout.findViewById(IdRes.charge_result_successful_note);

        resultPendingNoteRef.setVisibility(View.GONE);
        resultSuccessfulNoteRef.setVisibility(View.GONE);
        resultHelpIcon.setVisibility(View.GONE);
        // Completed charges hide back, since goBack moves to history from here, and show the note
        // only for topupType 1.
        if (chargeModel.status == InteTopupChargeModel.STATUS_COMPLETE) {
            resultBackLayout.setVisibility(View.GONE);
            chargeResultTitleRef.setText(StringIds.inte_topup_recharge_successful);
            int dp16 = KeyboardUtil.dipToPx(activity, 16.0F);
            chargeResultTitleRef.setPadding(dp16,0,dp16,0);
            rechargeResultLayout.addView(InteTopupDisplayViews.getRechargeSuccessfulView(activity));

            if (chargeModel.topupType == 1) {
                resultSuccessfulNoteRef.setVisibility(View.VISIBLE);
            }
        } else if (chargeModel.status == InteTopupChargeModel.STATUS_PENDDING) {
            chargeResultTitleRef.setText(StringIds.inte_topup_recharge_pending);
            resultOkButton.setVisibility(View.GONE);
            resultHelpIcon.setVisibility(View.VISIBLE);
            rechargeResultLayout.addView(InteTopupDisplayViews.getRechargePendingView(activity, chargeModel));

            // Pending and paid charges are kept so the charge history handler can redraw this page
            // when the status changes.
            pendingChargeModel = chargeModel;
            resultPendingNoteRef.setVisibility(View.VISIBLE);
        } else if (chargeModel.status == InteTopupChargeModel.STATUS_REFUND_FAILED
                || chargeModel.status == InteTopupChargeModel.STATUS_TRANSFER_FAILED) {
            chargeResultTitleRef.setText(StringIds.inte_topup_recharge_fail);
            resultOkButton.setText(StringIds.report);
            rechargeResultLayout.addView(InteTopupDisplayViews.getRechargeFailedView(activity, chargeModel));
        } else if (chargeModel.status == InteTopupChargeModel.STATUS_PAYD) {
            chargeResultTitleRef.setText(StringIds.inte_topup_dealing_payment);
            resultOkButton.setVisibility(View.GONE);
            resultHelpIcon.setVisibility(View.VISIBLE);
            pendingChargeModel = chargeModel;
            TZLog.d(TAG, "initChargeResultPage, status payed, commission:" + chargeModel.commission
                    + ", takeCommission:" + chargeModel.getProduct().takeCommission);
            rechargeResultLayout.addView(InteTopupDisplayViews.getRechargeProcessingView(activity, chargeModel));
        }

        bindChargeResultListeners();
    }

    public final void bindChargeResultListeners() {

        resultBackLayout.setOnClickListener(this);
        resultOkLayout.setOnClickListener(this);
    }

    /**
     * Handles results from the card, contact, history and country screens; every result other than
     * RESULT_OK is ignored.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        if (Activity.RESULT_OK == resultCode) {

            switch (requestCode) {

                // A card bought on the add-card path goes straight to confirmation as the credit
                // card payment.
                case BUY_GET_CREDITCARD:

                    CreditCardInfo creditCardInfo = (CreditCardInfo) intent.getSerializableExtra("creditCard");
                    if (creditCardInfo != null) {
                        chargeModel.payType = InteTopupChargeModel.PAY_TYPE_CREDIT_CARD;
                        chargeModel.creditCardInfo = creditCardInfo;
                        initConfirmPaymentPage(false);

                    }
                    break;

                // A picked contact fills the number field only while the network is available.
                case GET_CONTACT:
                    if (!NetworkUtil.isNetworkAvailable(activity)) {
                        return;
                    }
                    ContactListItemModel contactModel = (ContactListItemModel) intent
                            .getSerializableExtra("ContactModel");
                    handleSelectedContact(contactModel);
                    break;

                // A card returned from the card screen is shown on the read-only confirm page
                // before payment confirmation.
                case GET_CREDITCARD_COMEBACK:
                    creditCardInfo = (CreditCardInfo) intent.getSerializableExtra("creditCard");
                    if (creditCardInfo == null) {
                        return;
                    }

                    chargeModel.payType = InteTopupChargeModel.PAY_TYPE_CREDIT_CARD;
                    chargeModel.creditCardInfo = creditCardInfo;

                    showCreditCardConfirm();
                    refreshCardList();
                    AnalyticsLogger.getInstance().logEventFull("inte_topup", "topup_pay_new_creditcard_comeback",
                            null, 0);

                    break;

                // A record picked from the full history list opens its detail page.
                case HISTROY_COMEBACK:
                    InteTopupChargeModel rechargeItem = (InteTopupChargeModel) intent.getSerializableExtra("rechargeItem");
                    if (rechargeItem != null) {
                        initChargeHistoryDetail(rechargeItem);
                    }
                    break;
                // The country display replaces the tip when code or name changed. The new country
                // then sets the state, the length filter and the server support check.
                case GET_COUNTRY_NAME_CODE:
                    if (!NetworkUtil.isNetworkAvailable(activity)) {
                        return;
                    }

                    String countryName = intent.getStringExtra("CountryName");
                    String countryCode = intent.getStringExtra("CountryCode");
                    String isoCode = CountryCodes.getIsoForName(countryName);

                    TZLog.i(TAG, "onActivityResult, selected country info:"
                            + String.format("%s-%s", countryCode, isoCode));
                    if ((!countryCode.equals(this.countryCode)
                            || !countryName.equals(this.countryName))) {
                        countryTipLayout.setVisibility(View.GONE);
                        countryDisplayLayout.setVisibility(View.VISIBLE);
                    }

                    this.countryCode = countryCode;
                    this.isoCode = isoCode;
                    this.countryName = countryName;
                    countryNameText.setText(countryName);
                    countryCodeText.setText(countryCode);
                    applyPhoneFilter(countryCode);
                    requestPhoneCountryInfo(countryCode, isoCode);
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Releases the manager, drops its product cache and stops EventBus delivery, so later events
     * do not reach this activity.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        activity = null;
        this.pageStack = null;
        InteTopupManager.getInstance().release();
        InteTopupManager.getInstance().clearProductCache();
        EventBus.getDefault().unregister(this);
    }


    /**
     * Routes clicks of the buttons registered with this listener by view id; buttons with their
     * own anonymous listeners do not reach here.
     */
    @Override
    public void onClick(View v) {

        if (v.getId() == IdRes.charge_history_back) {
            finish();
        } else if (v.getId() == IdRes.send_money_country_layout) {
            // The picker starts with the displayed country only when one is shown; the stored code
            // and name are set to the same values before it opens.
            String code = "";
            String name = "";
            if (countryDisplayLayout.getVisibility() == View.VISIBLE) {
                name = countryNameText.getText().toString().trim();
                code = countryCodeText.getText().toString().trim();
            }
            this.countryCode = code;
            this.countryName = name;
            SelectCountryActivity.startWithCode(this, name, code, GET_COUNTRY_NAME_CODE);
            KeyboardUtil.hideKeyboard(activity);

        } else if (v.getId() == IdRes.send_money_select_contact) {
            if (!NetworkUtil.isNetworkAvailable(activity)) {
                return;
            }
            Intent intent = new Intent(this, SelectContactActivity.class);
            intent.putExtra("title", this.getResources().getString(StringIds.calling_rates_selector_title));
            this.startActivityForResult(intent, GET_CONTACT);
        } else if (v.getId() == IdRes.send_money_next) {
            submitPhoneNumber();
        } else if (v.getId() == IdRes.send_money_help) {
            InteTopupManager.getInstance().openWebHelp(activity, StringIds.inte_topup_help_title, AppConstants.sendMoneyHelpUrl);
        } else if (v.getId() == IdRes.charge_history_help) {
            InteTopupManager.getInstance().openWebHelp(activity, StringIds.inte_topup_help_title,
                    AppConstants.sendMoneyHelpUrl);
        } else if (v.getId() == IdRes.charge_detail_help) {
            InteTopupManager.getInstance().openWebHelp(activity, StringIds.inte_topup_help_title,
                    AppConstants.sendMoneyHistoryUrl);
        } else if (v.getId() == IdRes.send_money_back
                || v.getId() == IdRes.select_product_back
                || v.getId() == IdRes.select_pay_back
                || v.getId() == IdRes.confirm_payment_back
                || v.getId() == IdRes.charge_detail_back
                ||v.getId() == IdRes.send_money_back
                || v.getId() == IdRes.confirm_creditcard_payment_back) {

            // Back buttons on every page except history and result share goBack, which picks the
            // page to reveal.
            goBack();

        } else if (v.getId() == IdRes.charge_result_back) {
            this.goBack();

        } else if (v.getId() == IdRes.credit_card_info_edit) {

            TZLog.i(TAG, "onClick, credit card info payment, click edit.");

            initSelectPayPage(false);

        } else if (v.getId() == IdRes.confirm_payment_submit) {

            // A card without a stored CVV needs the one typed on this page; an empty field shows a
            // dialog and focuses it.
            CreditCardInfo currentCreditCard = chargeModel.creditCardInfo;
            if (currentCreditCard != null
                    && StringUtils.isEmpty(currentCreditCard.getCvvCvc())) {
                String cvv = cvvEditText.getText().toString();
                if (cvv == null || cvv.isEmpty()) {
                    showRequiredFieldDialogFocus(cvvEditText, StringIds.pay_creditcard_cvv);
                    return;
                } else {
                    currentCreditCard.setCvvCvc(cvv);
                }
            }

            if (rechargeAgain) {
                AnalyticsLogger.getInstance().logEventFull("inte_topup", "topup_recharge_again_submit", null, 0);
            } else {
                AnalyticsLogger.getInstance().logEventFull("inte_topup", "topup_recharge_submit", null, 0);
            }

            // Without a transaction id the product is chosen again first; the choose-product reply
            // on this page then calls confirmPayment. With an id, CashU only shows a toast and
            // credit card payment proceeds.
            if (StringUtils.isEmpty(this.chargeModel.transactionId)) {
                InteTopupProduct topupProduct = chargeModel.getProduct();
                if (topupProduct == null) {
                    return;
                }
                InteTopupManager.getInstance().chooseProduct(chargeModel.getCustomer(),
                        topupProduct, true, true);
                selectedProduct = topupProduct;
                activity.showTimedDialogSimple(
                        20000,
                        StringIds.wait, new DTActivity.TimeoutListener() {
                            @Override
                            public void onTimeout() {
                                InteTopupManager.getInstance().release();
                            }
                        });
            } else {
                if (chargeModel.getPayType() == InteTopupChargeModel.PAY_TYPE_CASHU) {
                    Toast.makeText(activity, "Temporarily does not support CashU payment", Toast.LENGTH_SHORT).show();
                } else {
                    confirmPayment();
                }

            }
        } else if (v.getId() == IdRes.charge_result_ok_layout) {
            // Failed charges are reported, pending or paid ones open the pending help page, and
            // completed ones go back through goBack.
            int status = chargeModel.status;
            if( status == InteTopupChargeModel.STATUS_TRANSFER_FAILED || status == InteTopupChargeModel.STATUS_REFUND_FAILED ){
                InteTopupManager.getInstance().processChargeModelAsync(activity, chargeModel, 10001);
            }else if(status == InteTopupChargeModel.STATUS_PENDDING || status == InteTopupChargeModel.STATUS_PAYD){
                InteTopupManager.getInstance().openWebHelp(activity, StringIds.inte_topup_help_title, AppConstants.sendMoneyPendingUrl);
            }else{
                this.goBack();
            }


        } else if (v.getId() == IdRes.charge_history_recharge_new) {
            this.showSelectNumber(null);
        } else if (v.getId() == IdRes.charge_detail_recharge) {
            this.startRechargeAgain();
        } else if (v.getId() == IdRes.confirm_creditcard_payment_ok) {
            TabSwitcher.popLayout(pageStack, currentPageLayout, activity);
            initConfirmPaymentPage(false);
            AnalyticsLogger.getInstance().logEventFull("inte_topup", "topup_creditcard_confirm_ok", null, 0);
        } else if (v.getId() == IdRes.confirm_payment_edit_layout) {
            editCreditCardInfo(chargeModel.creditCardInfo);
            AnalyticsLogger.getInstance().logEventFull("inte_topup", "topup_creditcard_confirm_edit", null, 0);
        }
    }


    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        // Back is consumed and goes through goBack instead of finishing; other keys get the
        // default handling.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            goBack();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Collection counts as failed, and a deferred purchase is sent anyway; the session id taken at
     * start is still attached.
     */
    @Override
    public void onCollectorError(Exception exception) {
        if (exception != null) {
            TZLog.i(TAG, "onCollectorError  exception e = " + exception.getMessage() + " mNeedSubmitPurchaseRequest =" + mNeedSubmitPurchaseRequest);
            AnalyticsLogger.getInstance().logEventFull("get_credits", "brain_tree_device_collector_failed", exception.getMessage(), 0);
        }
        collectorState = DeviceCollectorState.FAILED;
        if (mNeedSubmitPurchaseRequest) {
            mNeedSubmitPurchaseRequest = false;
            onClickSubmitPayment();
        }
    }

    @Override
    public void onCollectorStart() {
        TZLog.i(TAG, "onCollectorStart");
    }

    /**
     * Sends a purchase deferred by confirmPayment while collection was running; the flag is
     * cleared first so it runs only once.
     */
    @Override
    public void onCollectorSuccess() {
        TZLog.d(TAG, "onCollectorSuccess device collector state = " + collectorState + " mNeedSubmitPurchaseRequest = " + mNeedSubmitPurchaseRequest);
        collectorState = DeviceCollectorState.FINISHED;
        if (mNeedSubmitPurchaseRequest) {
            mNeedSubmitPurchaseRequest = false;
            onClickSubmitPayment();
        }
        AnalyticsLogger.getInstance().logEventFull("get_credits", "brain_tree_device_collector_success", null, 0);
    }


    /**
     * Sets the container layout, creates the empty page map and points activity at this instance
     * for the page methods.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(LayoutRes2.activity_inte_topup_send_money);
        this.pageStack = new HashMap<Integer, LinearLayout>();

        activity = this;
        this.finish();
    }

    /**
     * Redraws the history page, or refreshes the result page when the pending charge appears in
     * the new history.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(DTInteTopupGetChargeHistoryResponse getChargeHistoryResponse) {
        if (getChargeHistoryResponse == null) {
            return;
        }
        TZLog.i(TAG, "onEventMainThread, DTInteTopupGetChargeHistoryResponse");
        ArrayList<InteTopupChargeModel> chargeRecordList = InteTopupManager
                .getInstance().getChargeHistory();

        if (this.currentPageLayout.getId() == IdRes.send_money_charge_history) {
            showChargeHistoryList(chargeRecordList);
        } else if (this.currentPageLayout.getId() == IdRes.send_money_charge_result) {
            if (pendingChargeModel == null) {
                return;
            }
            boolean find = false;
            // Records are matched by transactionId; a match replaces pendingChargeModel with the
            // fresh record.
            for (InteTopupChargeModel chargeRecord : chargeRecordList) {
                if (chargeRecord.transactionId.equals(pendingChargeModel.transactionId)) {
                    find = true;
                    pendingChargeModel = chargeRecord;
                    break;
                }
            }
            // The refreshed result page is pushed as a new page.
            if (find) {
                initChargeResultPage(pendingChargeModel);
            }
        }
    }


    /**
     * Handles every product list reply. It closes the network-poor dialog, clears the loading
     * state of the page that asked, shows errors or an empty-list dialog, and sends the list to
     * the product page or to the promotion check.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(DTInteTopupGetProductListResponse getProductListResponse) {

        // Dismissed before the null check, so any reply closes the timer's dialog.
        if(loadingDialog != null) {
            loadingDialog.dismiss();
            loadingDialog = null;
        }

        if (getProductListResponse == null) {
            return;
        }

        TZLog.i(TAG, "onEventMainThread, DTInteTopupGetProductListResponse, errorCode:"
                + getProductListResponse.getErrCode());

        // The product page uses an inline loader, and the pay pages use the waiting dialog.
        if (this.currentPageLayout.getId() == IdRes.send_money_select_product) {
            productLoading.setVisibility(View.GONE);
        } else if (this.currentPageLayout.getId() == IdRes.send_money_select_pay) {
            activity.cancelPendingDialog();
        } else if (this.currentPageLayout.getId() == IdRes.send_money_confirm_payment) {
            activity.cancelPendingDialog();
        }

        AnalyticsLogger.getInstance().logEventFull("inte_topup","topup_get_products_errorcode" , "" + getProductListResponse.getErrCode(), 0);
        if (getProductListResponse.getErrCode() != 0) {

            // These two error codes mean the number cannot be charged; any other non-zero code
            // gets the generic error dialog with the code.
            if ((getProductListResponse.getErrCode() == 50110) || (getProductListResponse.getErrCode() == 50111)) {
                showPhoneNumberCanotCharged();
            }else {

                showPayErrorDialog("" + getProductListResponse.getErrCode());
            }

        } else {
            ArrayList<InteTopupProduct> interTopupProductList = getProductListResponse.productList;
            // An empty list is treated as a number that cannot be charged.
            if (interTopupProductList == null || interTopupProductList.size() == 0) {
                showPhoneNumberCanotCharged();
                AnalyticsLogger.getInstance().logEventFull("inte_topup","topup_get_products_empty" , null, 0);
                return;
            }

            // Off the product page, a list can only be the recharge reload, so it is checked
            // against the stored product.
            if (this.currentPageLayout.getId() == IdRes.send_money_select_product) {
                showProductList(interTopupProductList);
            }else {
                checkProductPromotion(chargeModel, interTopupProductList);
            }
        }
    }

    /**
     * Takes the transaction id for a chosen product. On the product page it moves to confirmation
     * when a card is already chosen, otherwise to method selection. On the confirm page it submits
     * payment once an id is present.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(DTInteTopupChooseProductResponse chooseProductResponse) {
        if (chooseProductResponse == null) {
            return;
        }
        TZLog.i(TAG, "onEventMainThread, DTInteTopupChooseProductResponse");
        activity.cancelPendingDialog();

        if (this.currentPageLayout.getId() == IdRes.send_money_select_product) {
            if (selectedProduct == null) {
                return;
            }

            String orderId = chooseProductResponse.transactionId;
            TZLog.d(TAG, "onEventMainThread, DTInteTopupChooseProductResponse, transactionId:" + orderId);
            chargeModel.transactionId = orderId;
            chargeModel.product = selectedProduct;

            // A card kept from a recharge skips method selection.
            if(chargeModel.getPayType() == InteTopupChargeModel.PAY_TYPE_CREDIT_CARD && chargeModel.creditCardInfo != null){
                initConfirmPaymentPage(false);
            }else {
                initSelectPayPage(false);
            }

        } else if (this.currentPageLayout.getId() == IdRes.send_money_confirm_payment) {

            if (selectedProduct == null) {
                return;
            }

            String orderId = chooseProductResponse.transactionId;
            // An empty id stops here, leaving the user on the confirm page without submitting.
            if (StringUtils.isEmpty(orderId)) {
                return;
            }

            chargeModel.transactionId = orderId;
            chargeModel.product = selectedProduct;
            confirmPayment();
        }
    }

    /**
     * Closes the wait dialog and logs the purchase error code; no page changes here.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(DTBrainTreePurchaseResponse brainTreePurchaseResponse) {
        activity.cancelPendingDialog();
        if (brainTreePurchaseResponse == null) {
            return;
        }
        TZLog.i(TAG, "onEventMainThread, DTBrainTreePurchaseResponse");

        int errorCode = brainTreePurchaseResponse.getErrCode();
        AnalyticsLogger.getInstance().logEventFull("inte_topup", "topup_pay_errorcode", "" + errorCode, 0);

    }

    /**
     * Result of requestPhoneCountryInfo: the flag says whether the country is supported and the
     * text carries its ISO code.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(TextFlagHolder inteTopupCheckCountryEvent) {
        TZLog.i(TAG, "onEventMainThread, InteTopupCheckCountryEvent");

        if (inteTopupCheckCountryEvent == null) {
            return;
        }

        // Any earlier promotion is dropped before the new country's promotions are checked.
        InteTopupManager.getInstance().setPendingPromotion(null);
        promotion = null;
        if (!inteTopupCheckCountryEvent.getFlag()) {
            // Country not supported
            showCountryNotSupportedDialog();
        } else {
            // A supported country starts a background download of its flag image, if not stored
            // yet.
            String isoCountry = inteTopupCheckCountryEvent.getText();
            this.downloadFlatFromS3Server(isoCountry);

            ArrayList<InteTopupPromotion> interTopupPromotionList = InteTopupManager.getInstance().getPromotionsByCountry(isoCountry);
            if (interTopupPromotionList == null || interTopupPromotionList.size() == 0) {
                // Promotion tips from an earlier country are replaced by the default tip.
                String tipType = (String) tipContainer.getTag();
                if ("supportProms".equals(tipType) || "pushedProms".equals(tipType)) {
                    showDefaultTip();
                }
            } else {
                TZLog.i(TAG, "onEventMainThread, InteTopupCheckCountryEvent. promotion size:" + interTopupPromotionList.size());
                // The first promotion of the country becomes the one checkPromotionThenRecharge
                // applies.
                promotion = interTopupPromotionList.get(0);
                showSupportedPromotions(interTopupPromotionList);
                phoneNumberInput.requestFocus();
            }
        }

    }

    /**
     * State 0 shows the tip container and state 1 hides it; any other value leaves it unchanged.
     */
    @Override
    public void onKeyboardStateChanged(int state) {

        switch (state) {
            case 0:
                tipContainer.setVisibility(View.VISIBLE);
                break;
            case 1:
                tipContainer.setVisibility(View.GONE);
                break;
        }
    }

    /**
     * Downloads the country's flag image into the manager's logo directory unless a non-empty file
     * already exists at the local path. On success it posts a TextSink with the saved path so the
     * product page can redraw its customer info.
     */
    public final void downloadFlatFromS3Server(String isoName){
        String localFlatPath = InteTopupManager.getInstance().getCountryLogoPath(isoName);
        // The file name is the part after the last '/', so "/dir/logo.png" gives "logo.png".
        String fileName=localFlatPath.substring(localFlatPath.lastIndexOf("/")+1,localFlatPath.length());
        TZLog.d(TAG, "fileName is ---> " + fileName);
        TZLog.d(TAG, "downloadFlatFromS3Server, localFlatPath:" + localFlatPath);

        if(StringUtils.isEmpty(localFlatPath)){
            return;
        }
        File file = new File(localFlatPath);
        // An existing non-empty file means the image is already stored, so nothing is requested.
        if(file.exists() && file.isFile() && file.length() > 0){
            TZLog.d(TAG, "downloadFlatFromS3Server, local flat file exists.");
            return;
        }

        String s3FlatPath = InteTopupManager.getInstance().getCountryLogoUrl(isoName);
        TZLog.d(TAG, "downloadFlatFromS3Server, s3FlatPath:" + s3FlatPath);

        if(StringUtils.isEmpty(s3FlatPath)){
            return;
        }

        // OkHttpUtils runs the GET request asynchronously, and FileCallBack saves the body under
        // the logo directory with the same file name.
        OkHttpUtils//
                .get()//
                .url(s3FlatPath)//
                .build()//
                .execute(new FileCallBack(InteTopupManager.getInstance().getLogoBaseUrl(), fileName){
                    @Override
                    public void onResponse(File response, int id) {
                        String path = response.getAbsolutePath();
                        TZLog.d(TAG, "downloadFlatFromS3Server, downloadAsyn completed, absolutePath:" + path);

                        // The saved path goes out as a TextSink event, which the TextSink
                        // subscriber uses to rebuild the customer info view.
                        TextSink textSink = new TextSink();
                        textSink.accept(path);
                        EventBus.getDefault().post(textSink);

                    }

                    @Override
                    public void onError(Call call, Exception e, int id) {
                        TZLog.d(TAG, "downloadFlatFromS3Server, downloadAsyn failed.");
                    }
                });
    }

}
