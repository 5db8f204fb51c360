/*
 * Screen where the user searches for a phone number to take, either as a new number or in place of
 * one they already own, and then confirms a choice. A search either sends a three-digit numeric
 * code to requestNumberByNpa, which comes back as an NXX digit list, or sends a code to
 * requestNumberByCode, which comes back as a list of numbers to apply for. Both results arrive
 * through onResultReceived, which hands each to showNxxList or showApplyList. Those methods swap
 * one shared ListView between the two lists and set listMode. The continue button then searches
 * again with the chosen digits, or starts a purchase or a number change for the chosen number.
 * Registration with ChatEventDispatcher and EventBus happens in onCreate and is undone in
 * onDestroy, and the finishing flag keeps late responses from touching the UI.
 */
package me.elrania.app.im.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import app.analytics.AnalyticsLogger;
import app.core.ChatEventDispatcher;
import app.core.ResponseCallback;
import app.dialog2.CustomDialog;
import app.galderia.GaldeRiaComparator;
import app.galderia.GaldeRiaNumberManager;
import app.galderia.GaldeRiaDialog;
import app.galderia.GaldeRiaUtil;
import app.resources.ColorRes;
import app.resources.IdRes;
import app.resources.LayoutRes2;
import app.resources.StringIds;
import app.telos.galderia.CallRateInfo;
import app.telos.galderia.GaldeRiaHelper;
import app.ui.adapter.PrivateNumberAdapter;
import app.ui.adapter.GaldeRiaChoosePremiumCodeAdapter;
import app.util.KeyboardUtil;
import app.util.NetworkUtil;
import app.util.ToastUtil;

import java.util.ArrayList;
import java.util.Collections;

import me.elrania.app.im.telos.model.PhoneNumberPlan;
import me.syvovik.app.im.datatype.DTRequestNXXListResponse;
import me.syvovik.app.im.datatype.DTRequestSpecialNumberListResponse;
import me.elrania.app.im.datatype.GaldeRiaInfoCanApply;
import me.elrania.app.im.datatype.GaldeRiaItemOfMine;
import me.syvovik.app.im.log.TZLog;

/**
 * Receives server responses through ResponseCallback and clicks on the back, clear, search and
 * continue controls through View.OnClickListener.
 */
public class GaldeRiaChoosePremiumActivity extends DTActivity implements ResponseCallback, View.OnClickListener {
    public static String TAG = "GaldeRiaChoosePremiumActivity";
    public ListView listView;
    public View tipView;
    public EditText searchEdit;
    public TextView searchText;
    public TextView continueButton;
    public Button searchButton;
    public LinearLayout searchClearLayout;
    public LinearLayout searchTextLayout;
    public LinearLayout backLayout;
    public LinearLayout textHintLayout;
    public TextView tollFreeHint;
    /**
     * Adapter for the number list. It is rebuilt by each showApplyList call and read by
     * submitSelection when listMode is 0.
     */
    public PrivateNumberAdapter applyAdapter;
    /**
     * Adapter for the NXX digit list. It is rebuilt by each showNxxList call and read by
     * submitSelection when listMode is 1.
     */
    public GaldeRiaChoosePremiumCodeAdapter nxxAdapter;
    /**
     * Last code tapped in the NXX list. onSearchTextChanged compares the search text with it, so
     * text filled in by a tap shows only the clear control and not the search button.
     */
    public String selectedNumber;

    /**
     * Code taken from the "SearchCode" extra. onStart searches it once and then sets it to null,
     * so later starts open with an empty, focused search box.
     */
    public String searchCode;
    /**
     * 1 by default. Mode 2 rejects toll-free prefixes and hides the toll-free hint; mode 3 accepts
     * only toll-free prefixes (see checkNumberTypeAllowed).
     */
    public int selectMode = 1;

    /**
     * Number the user already owns. When it is not null, submitSelection starts a number change
     * instead of a new purchase.
     */
    public GaldeRiaItemOfMine ownedPhone;
    /**
     * Number picked in the apply list. It is also passed to GaldeRiaHelper on every response.
     */
    public GaldeRiaInfoCanApply selectedApply;
    public PhoneNumberPlan numberPlan;

    /**
     * 0 while the screen is alive; onDestroy sets 1 and onStart resets 0. Request methods and
     * error displays check it, so a response that comes after destruction neither sends requests
     * nor touches views.
     */
    public int finishing = 0;
    public int listMode = 0; // 0 - number list, 1 - digital list.
    /**
     * True only while a number change started by submitSelection is in progress; it is passed to
     * GaldeRiaHelper.handleCouponPurchaseResult with every response.
     */
    public boolean waitingChange = false;

    // variables used for NPA requests.
    public DTRequestNXXListResponse nxxResponse;
    /**
     * Area code of the last NPA request, kept as text so the back button can put it back in the
     * search box when it returns to the NXX list.
     */
    public String npaCode;

    /**
     * Code of the last search, used by the error paths to choose a message. Numeric codes of
     * length 3, 6 or 10 keep their full text; other codes keep their full text when toll-free, or
     * only their first seven characters.
     */
    public String curSearchCode;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        TZLog.i(TAG, "onCreate...");
        setContentView(LayoutRes2.activity_private_phone_choose_premium);

        AnalyticsLogger.getInstance().logScreenView("private_phone_choose_premium");
        AnalyticsLogger.getInstance().logEventWithDetails("private_phone", "private_phone_choose_premium_view", null, 0);
        AnalyticsLogger.getInstance().logEventWithValue("GaldeRia",  "private_phone_choose_premium_view", 0);
        AnalyticsLogger.getInstance().logEvent("choose_number", "choose_number_premium_page_enter");

        // Results for request types 537 and 538 are handled in onResultReceived. Every registered
        // type also passes through GaldeRiaHelper.handleCouponPurchaseResult there.
        ChatEventDispatcher.getInstance().registerListener(537, this);
        ChatEventDispatcher.getInstance().registerListener(538, this);
        ChatEventDispatcher.getInstance().registerListener(1001, this);
        ChatEventDispatcher.getInstance().registerListener(1102, this);
        // Needed for the @Subscribe onEvent method below. It is unregistered in onDestroy.
        org.greenrobot.eventbus.EventBus.getDefault().register(this);
        Intent intent = getIntent();
        if (intent != null) {
            searchCode = intent.getStringExtra("SearchCode");
            TZLog.i(TAG, "onCreate searchCode = " + searchCode);
            ownedPhone = (GaldeRiaItemOfMine) intent.getSerializableExtra("GaldeRiaItemOfMine");
            numberPlan = (PhoneNumberPlan) intent.getSerializableExtra("PhoneNumberPlan");
            selectMode = intent.getIntExtra("field_select_mode", 1);
        }
        // The views must be bound here, before onStart, because initSearchState uses them without
        // null checks.
        initViews();
    }

    public final void initViews() {
        backLayout = (LinearLayout) findViewById(IdRes.private_choose_premium_back);
        textHintLayout = (LinearLayout) findViewById(IdRes.private_choose_premium_text_hint);
        tollFreeHint = (TextView) findViewById(IdRes.private_choose_premium_toll_free_hint);
        searchEdit = (EditText) findViewById(IdRes.private_choose_premium_search_edit);
        searchButton = (Button) findViewById(IdRes.private_choose_premium_search_btn);
        searchClearLayout = (LinearLayout) findViewById(IdRes.private_choose_premium_search_clear);
        searchTextLayout = (LinearLayout) findViewById(IdRes.private_choose_premium_search_text_layout);
        searchText = (TextView) findViewById(IdRes.private_choose_premium_search_text);
        listView = (ListView) findViewById(IdRes.private_choose_premium_listview);
        continueButton = (TextView) findViewById(IdRes.private_choose_premium_continue_btn);

        tollFreeHint.setVisibility(selectMode == 2 ? View.GONE : View.VISIBLE);
    }

    @Override
    public void onStart() {
        // Resets the flag before anything else so a restarted activity can send requests again.
        finishing = 0;
        super.onStart();
        // Must run before the search below so the box already holds searchCode when onSearchClick
        // reads it.
        initSearchState();
        // A code passed in as "SearchCode" is searched once, on the first start. Otherwise the
        // search box gets focus and the keyboard after 300 ms.
        if (searchCode != null && (!searchCode.isEmpty()) ) {
            onSearchClick();
            searchCode = null;
        } else {
            // The focus is posted through delayHandler instead of applied directly, so the
            // keyboard opens only after a short delay.
            delayHandler.sendEmptyMessageDelayed(MSG_FOCUS_SEARCH_EDIT, 300);
        }
    }

    @Override
    public void onDestroy() {
        // Set first so responses that arrive during teardown skip requests and error dialogs.
        finishing = 1;
        super.onDestroy();
        TZLog.i(TAG, "onDestory...");
        hideKeyboard();
        // A single call drops every request type registered for this listener.
        ChatEventDispatcher.getInstance().unregisterListener(this);

        org.greenrobot.eventbus.EventBus.getDefault().unregister(this);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == IdRes.private_choose_premium_back) {
            // When the number list was reached from an NXX list, back returns to that list instead
            // of closing. The area code goes back into the box before showNxxList runs, because
            // the text watcher shows the search button and showNxxList then hides it again.
            if (listMode == 0 && nxxResponse != null) {
                if (searchEdit != null) {
                    searchEdit.setText(npaCode);
                    searchEdit.setSelection(searchEdit.length());
                }
                showNxxList(nxxResponse);
            } else {
                finish();
            }
        } else if (id == IdRes.private_choose_premium_search_clear) {
            if (searchEdit != null) {
                searchEdit.setText("");
            }
        } else if (id == IdRes.private_choose_premium_search_btn) {
            onSearchClick();
        } else if (id == IdRes.private_choose_premium_continue_btn) {
            onContinueClick();
        }
    }

    /* Methods for search.*/
    public final void initSearchState() {
        backLayout.setOnClickListener(this);
        if (searchCode != null && !searchCode.isEmpty()) {
            searchEdit.setText(searchCode);
            searchEdit.setSelection(searchEdit.length());
        }
        onSearchTextChanged(searchEdit.getText().toString().trim());
        searchButton.setVisibility(View.GONE);
        searchEdit.removeTextChangedListener(searchWatcher);
        searchEdit.addTextChangedListener(searchWatcher);
        searchEdit.setOnEditorActionListener(editorActionListener);
    }

    /**
     * Hides the keyboard before showing it again, so it reopens for the box even if it was open
     * for another view.
     */
    public final void focusSearchEdit() {
        if (searchEdit != null) {
            KeyboardUtil.hideKeyboard(this, searchEdit);
            searchEdit.setFocusable(true);
            searchEdit.requestFocus();
            KeyboardUtil.showKeyboard(this);
        }
    }

    /**
     * Only message code this handler handles; any other code is ignored.
     */
    private static final int MSG_FOCUS_SEARCH_EDIT = 12;
    /**
     * Created with no Looper argument, so it binds to the Looper of the thread that builds the
     * activity, and focusSearchEdit runs there.
     */
    public Handler delayHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == MSG_FOCUS_SEARCH_EDIT) {
                focusSearchEdit();
            }
        }
    };

    public TextWatcher searchWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        @Override
        public void afterTextChanged(Editable s) {
            String text = s.toString().trim();
            onSearchTextChanged(text);
            setSearchButtonText();
        }
    };

    public TextView.OnEditorActionListener editorActionListener = new TextView.OnEditorActionListener() {
        @Override
        public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
            // The keyboard's search action runs the same search as the button and consumes the
            // event; other actions go on to default handling.
            if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                onSearchClick();
                return true;
            }
            return false;
        }
    };

    public final void setSearchButtonText() {
        searchButton.setText(getResources().getString(StringIds.search));
    }

    // search text watch.
    public final void onSearchTextChanged(String s) {
        if (s.startsWith("0") || s.startsWith("1")) {
            s = s.substring(1);
            searchEdit.setText(s);
            searchEdit.setSelection(searchEdit.length());
        }

        // Empty text shows the hint and hides both buttons. Text equal to the last tapped NXX code
        // shows only the clear control. Any other text shows the search and clear controls.
        if ("".equals(s)) {
            showEmptySearch();
        } else if (s.equals(selectedNumber)) {
            searchClearLayout.setVisibility(View.VISIBLE);
            searchClearLayout.setOnClickListener(this);
        } else {
            showSearchButtons();
        }
    }

    public final void showEmptySearch() {
        searchButton.setVisibility(View.GONE);
        setSearchButtonText();
        searchClearLayout.setVisibility(View.GONE);
        showSearchHint();
    }

    public final void showSearchButtons() {
        searchButton.setVisibility(View.VISIBLE);
        searchButton.setOnClickListener(this);
        searchClearLayout.setVisibility(View.VISIBLE);
        searchClearLayout.setOnClickListener(this);
    }

    // click the search.
    public final void onSearchClick() {
        if (searchEdit != null) {
            KeyboardUtil.hideKeyboard(this, searchEdit);
            String searchEditStr = searchEdit.getText().toString().trim();
            // A blank box is ignored without any message, after the keyboard is hidden.
            if (org.apache.commons.lang.StringUtils.isEmpty(searchEditStr)) {
                return;
            }
            AnalyticsLogger.getInstance().logEventFull("choose_number", "choose_number_premium_page_search", searchEditStr, 0);
            int len = searchEditStr.length();
                TZLog.i(TAG, "onClickSearchBtn, searchEditStr:"+ searchEditStr);
            // Lengths 3, 6 and 10 are checked first; every other length of seven or more goes to
            // the branch further down.
            if (len == 3 || len == 6|| len == 10) {
                //is all digital, may be area code.
                if (KeyboardUtil.isNumeric(searchEditStr)) {
                    // Stored before the type check, so it changes even when checkNumberTypeAllowed
                    // rejects the prefix and no request goes out.
                    curSearchCode = searchEditStr;
                    String tfn = searchEditStr.substring(0,3);
                    if (checkNumberTypeAllowed(tfn)) {
                        if (GaldeRiaUtil.isTollFreeNumber(tfn)) {
                            String tollSearchStr = searchEditStr.substring(0,2) + "*";
                            requestNumberByCode(tollSearchStr, true);
                        } else {
                            if (len == 6 || len == 10) {
                                requestNumberByCode(searchEditStr, false);
                            } else {
                                requestNumberByNpa(Integer.parseInt(searchEditStr));
                            }
                        }
                    }
                } else {
                    // has word, may be toll free or starting with digitals.
                    if (len >= 7) {
                        String starting = searchEditStr.substring(0,3);
                        if (checkNumberTypeAllowed(starting)) {
                            if (GaldeRiaUtil.isTollFreeNumber(starting)) {
                                curSearchCode = searchEditStr;
                                String tollSearchStr = searchEditStr.substring(0,2) + "*";
                                requestNumberByCode(tollSearchStr, true);
                            } else {
                                curSearchCode = searchEditStr.substring(0,7);
                                requestNumberByCode(curSearchCode, true);
                            }
                        }
                    } else {
                        showDigitalsError();
                    }

                }
            } else if (len >= 7) {
                String starting = searchEditStr.substring(0,3);
                if (checkNumberTypeAllowed(starting)) {
                    if (GaldeRiaUtil.isTollFreeNumber(starting)) {
                        curSearchCode = searchEditStr;
                        String tollSearchStr = searchEditStr.substring(0,2) + "*";
                        requestNumberByCode(tollSearchStr, true);
                    } else if (KeyboardUtil.isNumeric(searchEditStr)) {
                        showDigitalsError();
                    } else {
                        curSearchCode = searchEditStr.substring(0,7);
                        requestNumberByCode(curSearchCode, true);
                    }
                }
            } else {
                showDigitalsError();
            }
        }
    }

    /**
     * Returns false, after showing a hint dialog with a single dismiss button, when the prefix
     * does not fit selectMode: mode 2 refuses toll-free prefixes and mode 3 accepts only toll-free
     * ones. Callers stop their search quietly on false.
     */
    public final boolean checkNumberTypeAllowed(String tfn) {
        boolean tf = GaldeRiaUtil.isTollFreeNumber(tfn);
        if (selectMode == 2 && tf) {
            CustomDialog.createWithNoteAndPrimaryButton(this, "Hint", "抱歉,您只能选择靓号进行更换", null,
                    "Sure",new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    });
            return false;
        }
        if (selectMode == 3 && !tf) {
            CustomDialog.createWithNoteAndPrimaryButton(this, "Hint", "抱歉,您只能选择Toll Free号码进行更换", null,
                    "Sure",new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    });
            return false;
        }
        return true;
    }

    // request for number list
    public final void requestNumberByCode(String code, boolean isNotStartWith) {
        TZLog.d(TAG, "code length:  " +code.length());
        if (finishing != 0) {
            TZLog.d(TAG, "requestPrivateNumberForCode activity is finishing");
            return;
        }
        if (NetworkUtil.isNetworkAvailable(this)) {
            try {
                showWaitDialog();
                GaldeRiaNumberManager.getInstance().requestSpecialNumberList2(code, isNotStartWith);
            }catch (Exception e) {
                TZLog.e(TAG, "requestPrivateNumberForCode exception = " + org.apache.commons.lang.exception.ExceptionUtils.getFullStackTrace(e));
            }
        }
    }
    /**
     * Requests the NXX list for a numeric area code; the answer comes back as type 537. The code
     * is saved in npaCode before the network check so that back navigation can restore it later.
     */
    public final void requestNumberByNpa(int npa) {
        TZLog.d(TAG, "requestPrivateNumberForNpaCode...npaCode" + npa);
        if (finishing != 0) {
            TZLog.d(TAG, "requestPrivateNumberForNpaCode activity is finishing");
            return;
        }

        // A zero area code sends no request.
        if (npa == 0)
            return;

        npaCode = String.valueOf(npa);

        if (NetworkUtil.isNetworkAvailable(this)) {
            try {
                showWaitDialog();
                GaldeRiaNumberManager.getInstance().requestNpaPhoneNumberList(npa);
            } catch (Exception e) {
                TZLog.e(TAG, "requestPrivateNumberForCode exception = " + org.apache.commons.lang.exception.ExceptionUtils.getFullStackTrace(e));
            }
        }
    }

    @Override
    public void onResultReceived(int requestType, Object responseObj)  {
        // Every response, not only 537 and 538, goes to the helper first. The helper returns the
        // new requestPending value, using the change flag and the selected number set by
        // submitSelection.
        requestPending = GaldeRiaHelper.handleCouponPurchaseResult(requestType, responseObj, this, waitingChange, requestPending, selectedApply);
        switch (requestType) {
            case 537: {
            TZLog.i(TAG, "REQUEST_SPECIAL_NUMBER_LIST...");
            // The wait dialog from showWaitDialog is closed before the result is checked, so it
            // closes on both success and error.
            cancelPendingDialog();
            DTRequestNXXListResponse nxxListResponse = (DTRequestNXXListResponse) responseObj;
            if (nxxListResponse != null && nxxListResponse.getErrCode() == 0) {
                // The successful response is kept so the back button can rebuild this NXX list
                // from the number list.
                nxxResponse = nxxListResponse;
                showNxxList(nxxListResponse);
            } else {
                if (finishing == 0) {
                    // With a three-character search code the area code error is shown; with any
                    // other length the starting-with error shows the code itself.
                    if (curSearchCode != null) {
                        int len = curSearchCode.length();
                        if (len == 3) {
                            showAreaCodeError();
                        } else {
                            showStartingWithError(curSearchCode);
                        }
                    }
                }
                if (nxxListResponse != null) {
                    TZLog.i(TAG, "REQUEST_SPECIAL_NUMBER_LIST...errCode=" + nxxListResponse.getErrCode());
                    AnalyticsLogger.getInstance().logEventWithDetails("private_phone", "private_phone_choose_request_private_number_error", "ErrorCode", nxxListResponse.getErrCode());
                    AnalyticsLogger.getInstance().logEventWithValue("GaldeRia", "private_phone_choose_request_private_number_error", nxxListResponse.getErrCode());
                }
            }
            break;  }
            case 538:{
                TZLog.i(TAG, "REQUEST_SPECIAL_NUMBER_LIST...");
                cancelPendingDialog();
                DTRequestSpecialNumberListResponse numberListResponse = (DTRequestSpecialNumberListResponse) responseObj;
                if (numberListResponse != null && numberListResponse.getErrCode() == 0) {
                    TZLog.i(TAG, "REQUEST_SPECIAL_NUMBER_LIST...freeChance = " + numberListResponse.freeChance);
                    // The boolean is turned into 0 or 1 for the analytics value and for storage by
                    // saveFreeChance.
                    int freeChance = numberListResponse.freeChance? 1 : 0;
                    AnalyticsLogger.getInstance().logEventWithDetails("private_phone", "private_phone_choose_request_private_number_ok", "freeChance", freeChance);
                    AnalyticsLogger.getInstance().logEventWithValue("GaldeRia", "private_phone_choose_request_private_number_ok", freeChance);
                    GaldeRiaNumberManager.getInstance().saveFreeChance(freeChance);
                    showApplyList(numberListResponse.phoneNumberList);
                } else {
                    TZLog.i(TAG, "REQUEST_SPECIAL_NUMBER_LIST...err");

                    if (finishing == 0) {
                        // The error text is chosen from curSearchCode by showNoMatchCode.
                        showNoMatchCode();
                    }
                    if (numberListResponse != null) {
                        TZLog.i(TAG, "REQUEST_PRIVATE_NUMBER...errCode=" + numberListResponse.getErrCode());
                        AnalyticsLogger.getInstance().logEventWithDetails("private_phone", "private_phone_choose_request_private_number_error", "ErrorCode", numberListResponse.getErrCode());
                        AnalyticsLogger.getInstance().logEventWithValue("GaldeRia", "private_phone_choose_request_private_number_error", numberListResponse.getErrCode());
                    }
                }
                break;
            }
        }
    }

    /**
     * Follows the same length and content checks as onSearchClick, but picks an error message. For
     * example a numeric "2125550100" (length 10, not toll-free) shows showThisError, and "212555C"
     * (length 7, not numeric) shows the toll-free error. An empty or null code shows nothing.
     */
    public final void showNoMatchCode() {
        TZLog.d(TAG, "showNoMatchCode...curSearchCodeStr=" + curSearchCode);
        if (curSearchCode != null && !curSearchCode.isEmpty()) {
            int len = curSearchCode.length();
            if (len == 3 || len == 6|| len == 10) {
                //is all digital, may be area code.
                boolean isdigtial = KeyboardUtil.isNumeric(curSearchCode);
                TZLog.d(TAG, "search_btn...isNum=" + isdigtial);

                if (isdigtial) {
                    String tfn = curSearchCode.substring(0,3);
                    if (GaldeRiaUtil.isTollFreeNumber(tfn)) {
                        showTollFreeError();
                    } else {
                        if (len == 10) {
                            showThisError();
                        } else if (len == 3) {
                            showAreaCodeError();
                        } else {
                            showStartingWithError(curSearchCode);
                        }
                    }
                } else {
                    // has word, may be toll free or starting with digitals.
                    if (len >= 7) {
                        showTollFreeError();
                    } else {
                        showDigitalsError();
                    }

                }
            } else if (len >= 7) {
                if(KeyboardUtil.isNumeric(curSearchCode)) {
                    showDigitalsError();
                } else {
                    showTollFreeError();
                }
            } else {
                showDigitalsError();
            }
        }
    }


    /**
     * Asks GaldeRiaNumberManager to lock the number, but only when its phoneType is 2 and the
     * manager's type for it is neither 2 nor 3. A null number is ignored.
     */
    public final void recordApplyNumber(GaldeRiaInfoCanApply number) {
        if (number ==  null)
            return;

        int numberInfoType = GaldeRiaNumberManager.getInstance().getPhoneTypeForApply(number);
        if (numberInfoType != 3 &&
                numberInfoType != 2 &&
                number.phoneType == 2) {
            GaldeRiaNumberManager.getInstance().lockSelectedNumber2(number.countryCode, number.areaCode,
                    number.phoneNumber);
        }
    }

    /**
     * Timeout action for a number change: it closes the pending dialog and shows a failure toast.
     */
    public final void showChangeNumberFail() {
        cancelPendingDialog();
        ToastUtil.showToast(this, StringIds.telos_change_number_fail);
    }

    public final void onContinueClick() {
        submitSelection();
    }

    /**
     * In the NXX list the selected code is put in the search box and searched, which is the same
     * as tapping the row. In the number list the selected number is recorded and then either
     * replaces ownedPhone through startPurchase or is bought through purchaseWithCouponOrPlan.
     * Nothing happens when no row is selected.
     */
    public final void submitSelection() {
        if (listMode == 1) {
            if(nxxAdapter!=null && nxxAdapter.getSelectedPosition()>-1){
                String code = nxxAdapter.getSelectedCode();
                if(code!=null && (!code.isEmpty())) {
                    searchEdit.setText(code);
                    searchEdit.setSelection(searchEdit.length());
                    onSearchClick();
                }
            }
        } else {
            if(applyAdapter!=null && applyAdapter.getSelectedPosition()>-1){
                selectedApply = applyAdapter.getSelectedNumber();
                if(selectedApply!=null){
                    AnalyticsLogger.getInstance().logEventFull("choose_number", "choose_number_premium_page_choose", selectedApply.packageServiceId, 0 );
                    boolean isTollFree = GaldeRiaUtil.isTollFreeNumber(String.valueOf(selectedApply.areaCode));
                    recordApplyNumber(selectedApply);
                    if (ownedPhone != null) {
                        // Set before the purchase starts so the helper in onResultReceived treats
                        // the answers as part of a number change.
                        waitingChange = true;
                        // The wait dialog's timeout action reports the change as failed.
                        showDialogWithCallback(StringIds.wait, new TimeoutListener() {
                            @Override
                            public void onTimeout() {
                                showChangeNumberFail();
                            }
                        });
                        GaldeRiaHelper.startPurchase(2, selectedApply, ownedPhone, true, numberPlan, 6);
                    } else {
                        waitingChange = false;
                        // Toll-free numbers are passed with selectURNumber false; all other
                        // numbers pass true.
                        boolean selectURNumber = true;
                        if (isTollFree) {
                            selectURNumber = false;
                        }
                        GaldeRiaHelper.purchaseWithCouponOrPlan(this, selectedApply, selectURNumber, isTollFree);
                    }
                }
            }
        }
    }
    /**
     * Updated only from the value returned by GaldeRiaHelper.handleCouponPurchaseResult in
     * onResultReceived.
     */
    public boolean requestPending = false;

    /* number list */
    public final void showApplyList(ArrayList<GaldeRiaInfoCanApply> list){
        listMode = 0;
        searchButton.setVisibility(View.GONE);
        if (list != null && list.size() > 0) {
            TZLog.d(TAG, "setListenerForCodeList...size=" + list.size());

            showResultList();

            // The old adapter is removed before the header is added, so the header can be added
            // even when an adapter was set before.
            listView.setAdapter(null);
            // The list is sorted and each blank isoCountryCode is set to "US" before the adapter
            // is built, so the adapter sees both changes.
            Collections.sort(list, new GaldeRiaComparator());
            // default the country to US where it is missing.
            for (GaldeRiaInfoCanApply number : list) {
                if(org.apache.commons.lang.StringUtils.isEmpty(number.isoCountryCode))
                    number.isoCountryCode = "US";
            }
            applyAdapter = new PrivateNumberAdapter(this, list);
            // The tip header is inflated once and added only while the list has no header, so
            // switching lists never stacks headers.
            if (listView.getHeaderViewsCount() == 0) {
                if (tipView == null)
                    tipView = View.inflate(this, LayoutRes2.layout_search_apply_phone_choose_tip, null);
                listView.addHeaderView(tipView, null, true);
            } else {
                TextView tipText = (TextView) tipView.findViewById(IdRes.apply_number_tip);
                tipText.setText(StringIds.private_phone_choose_select_num);
            }

            listView.setAdapter(applyAdapter);
            listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int pos, long id) {
                    // Position 0 is the tip header and is ignored. Other positions are shifted by
                    // the header count: with one header, tapping position 3 selects adapter row 2.
                    if (pos == 0)
                        return;
                    pos -= listView.getHeaderViewsCount();
                    applyAdapter.setSelectedPosition(pos);
                    applyAdapter.notifyDataSetChanged();
                    setContinueBtnEnabled();
                }
            });

            // The continue button is enabled only when the new adapter reports a selection.
            if(applyAdapter!=null && applyAdapter.getSelectedPosition()>-1){
                setContinueBtnEnabled();
            }else{
                setContinueBtnDisabled();
            }
        } else {
            showNoMatchCode();
        }
    }

    /**
     * Switches the shared ListView to the NXX digit list for the response's npa and sets listMode
     * to 1. An empty or missing list shows the no-match error.
     */
    public final void showNxxList(DTRequestNXXListResponse nxxList) {
        searchButton.setVisibility(View.GONE);
        listMode = 1;
        if (nxxList != null && nxxList.nxxList != null && nxxList.nxxList.size() > 0) {
            showResultList();

            listView.setAdapter(null);

            nxxAdapter = new GaldeRiaChoosePremiumCodeAdapter(this, nxxList.npa, nxxList.nxxList);
            if (listView.getHeaderViewsCount() == 0) {
                if (tipView == null) {
                    tipView = View.inflate(this,
                            LayoutRes2.layout_search_apply_phone_choose_tip, null);
                }
                TextView tipText = (TextView) tipView.findViewById(IdRes.apply_number_tip);
                tipText.setText(StringIds.private_phone_choose_premium_select_digitals);
                listView.addHeaderView(tipView, null, true);
            } else {
                TextView tipText = (TextView) tipView.findViewById(IdRes.apply_number_tip);
                tipText.setText(StringIds.private_phone_choose_premium_select_digitals);
            }
            listView.setAdapter(nxxAdapter);

            listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view,
                                        int pos, long id) {
                    TZLog.d(TAG, "listviewWhat on clicked");
                    if (pos == 0)
                        return;

                    pos -= listView.getHeaderViewsCount();

                    nxxAdapter.setSelectedPosition(pos);
                    nxxAdapter.notifyDataSetChanged();

                    String code = nxxAdapter.getSelectedCode();
                    if(code != null && (!code.isEmpty())) {
                        // Recorded before setText, so the watcher sees text equal to
                        // selectedNumber and shows only the clear control. The search then runs at
                        // once with the tapped code.
                        selectedNumber = code;
                        searchEdit.setText(code);
                        searchEdit.setSelection(searchEdit.length());
                        onSearchClick();
                    }
                }
            });
            if(nxxAdapter!=null && nxxAdapter.getSelectedPosition()>-1){
                setContinueBtnEnabled();
            }else{
                setContinueBtnDisabled();
            }
        } else {
            showNoMatchCode();
        }
    }

    /**
     * Removes the click listener as well as disabling the button, so continue cannot run
     * submitSelection until a row is chosen.
     */
    public final void setContinueBtnDisabled(){
        TZLog.d(TAG, "setContinueBtnDisabled");
        if(continueButton!=null){
            continueButton.setEnabled(false);
            continueButton.setTextColor(getResources().getColor(ColorRes.btn_top_blue_gray_text_color));
            continueButton.setOnClickListener(null);
        }
    }
    public final void setContinueBtnEnabled(){
        TZLog.d(TAG, "setContinueBtnEnabled");
        if(continueButton!=null){
            continueButton.setEnabled(true);
            continueButton.setTextColor(getResources().getColor(ColorRes.white));
            continueButton.setOnClickListener(this);
        }
    }

    /**
     * Hint state: it hides the error text and the list together with the continue button.
     */
    public final void showSearchHint(){
        textHintLayout.setVisibility(View.VISIBLE);
        searchTextLayout.setVisibility(View.GONE);
        hideListViews();
    }

    /**
     * List state: it hides the hint and the error text and shows the list and the continue button.
     */
    public final void showResultList(){
        textHintLayout.setVisibility(View.GONE);
        searchTextLayout.setVisibility(View.GONE);
        showListViews();
    }

    public final void hideListViews(){
        listView.setVisibility(View.GONE);
        continueButton.setVisibility(View.GONE);
    }

    public final void showListViews(){
        listView.setVisibility(View.VISIBLE);
        continueButton.setVisibility(View.VISIBLE);
    }

    public final void showAreaCodeError(){
        showErrorMessage(getString(StringIds.private_phone_choose_premium_error_area_code));
    }

    public final void showDigitalsError(){
        showErrorMessage(getString(StringIds.private_phone_choose_premium_error_digitals));
    }

    public final void showStartingWithError(String startingDigital){
        showErrorMessage(getString(StringIds.private_phone_choose_premium_error_starting_with,
                startingDigital));
    }

    public final void showThisError(){
        showErrorMessage(getString(StringIds.private_phone_choose_premium_error_this));
    }

    public final void showTollFreeError(){
        showErrorMessage(getString(StringIds.private_phone_choose_premium_error_toll));
    }

    /**
     * Error state: it shows the message and hides the hint and the list, so an earlier result
     * cannot be continued from.
     */
    public final void showErrorMessage(String msg){
        textHintLayout.setVisibility(View.GONE);
        searchTextLayout.setVisibility(View.VISIBLE);
        searchText.setText(msg);
        hideListViews();
    }

    public final void hideKeyboard(){
        if(searchEdit!=null){
            KeyboardUtil.hideKeyboard(this, searchEdit);
        }
    }
    
    /**
     * The timed dialog is skipped once the activity is finishing. If no response closes it before
     * the timeout, the timeout is logged and a search-failed dialog is shown.
     */
    public final void showWaitDialog() {
        if (finishing == 0)
            showTimedDialogSimple(30000, StringIds.wait,
                    new TimeoutListener() {
                        @Override
                        public void onTimeout() {
                            AnalyticsLogger.getInstance().logEventWithDetails("private_phone", "private_phone_choose_request_private_number_timeout", null, 0);
                            AnalyticsLogger.getInstance().logEventWithValue("GaldeRia", "private_phone_choose_request_private_number_timeout", 0);
                            GaldeRiaDialog.showSearchPhoneFailedDialog(GaldeRiaChoosePremiumActivity.this);
                        }
                    });
    }

    /**
     * A CallRateInfo event of type 4 closes the screen; all other types are ignored.
     */
    @org.greenrobot.eventbus.Subscribe
    public void onEvent(CallRateInfo callRate) {
        int type = callRate.getType();
        if (type == 4) {
            finish();
        }
    }

    @Override
    public void onResume(){
        super.onResume();
        // Registers for type 1102 again each time the screen resumes.
        ChatEventDispatcher.getInstance().registerListener(1102, this);
    }

    @Override
    public void onErrorReceived(int notifyType, Object notifyObj) {
    }
}
