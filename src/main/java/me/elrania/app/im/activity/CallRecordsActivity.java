/*
 * Shows one month of phone-network call records, optionally narrowed to one raw number and call
 * type taken from the starting intent, and lets the user switch months, call, message, add a
 * contact, delete a record, or block and unblock the number on a private line. Records come from
 * the local record DAO or from a server query sent through TpClient; the reply comes back in
 * onResultReceived as command 1032, is saved locally under a month rule, filtered, and redrawn
 * through a REFRESH_LIST_UI message to the handler. The shared records list is the same list
 * object handed to the adapter, and each month load clears it first. A 30-second wait dialog is
 * started before each load and closed by every redraw. Block state is read through GaldeRiaUtil
 * and refreshed on resume, on the settings broadcasts and on one activity result.
 */
package me.elrania.app.im.activity;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.ui.adapter.CallRecordsAdapter;
import app.analytics.AnalyticsLogger;
import app.callhistory.db.DBContactManager;
import app.callhistory.db.DatabaseHelper;
import app.callhistory.db.PstnCallRecordDao;
import contacts.ContactFieldKeys;
import app.core.ChatEventDispatcher;
import app.core.ResponseCallback;
import app.dialog2.CustomDialog;
import app.galderia.GaldeRiaDataManager;
import app.galderia.GaldeRiaNumberManager;
import app.galderia.GaldeRiaUtil;
import app.resources.DrawableRes;
import app.resources.IdRes;
import app.resources.LayoutRes2;
import app.resources.StringIds;
import app.settings.AppConstants;
import i.a.a.a.sms.SmsManager;
import i.a.a.a.sms.SmsUtil;
import app.ui.datepicker.YearMonthPicker;
import app.util.BroadcastActions;
import app.util.CallRatesUtil;
import app.util.DialogUtil;
import app.util.DrawableUtil;
import app.util.NetworkUtil;
import app.util.PhoneTypeUtil;
import app.util.PstnCallRecordUtil;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;

import me.elrania.app.im.call.PreCallTestMgr;
import me.elrania.app.im.contact.ContactBean;
import me.elrania.app.im.datatype.DTDeletePstnCallRecordCmd;
import me.elrania.app.im.datatype.DTQueryPSTNCallRecordCmd;
import me.elrania.app.im.entity.ContactListItemModel;
import me.elrania.app.im.manager.AppConnectionManager;
import me.elrania.app.im.tp.TpClient;
import me.elrania.app.im.util.DtUtil;
import me.syvovik.app.im.datatype.DTQueryPSTNCallRecordResponse;
import me.elrania.app.im.datatype.PSTNCallRecord;
import me.elrania.app.im.datatype.GaldeRiaItemOfMine;
import me.syvovik.app.im.datatype.QueryPSTNCallRecordParam;
import me.elrania.app.im.datatype.QueryPSTNCallRecordResponse;
import me.syvovik.app.im.log.TZLog;

public class CallRecordsActivity extends DTActivity implements ResponseCallback, View.OnClickListener {
    public static String TAG = "CallRecordsActivity";
    public Activity activity;
    public LinearLayout backLayout;
    public LinearLayout dateLayout;
    public ListView listView;
    public CallRecordsAdapter recordAdapter;
    public LinearLayout noDataLayout;
    public LinearLayout bottomLayout;
    public TextView dateText;
    public RelativeLayout feeLayout;
    public RelativeLayout abortedLayout;
    public TextView abortedCallStar;
    /**
     * Number filter from the "RawPhoneNum" extra; when it or privateNumber is null or empty the
     * bottom SMS and block bar stays hidden.
     */
    public String rawPhoneNum = null;
    public int callType;
    /**
     * Month key built as "%d-%d" with no zero padding, so March becomes year, dash, 3; server
     * replies and stored months are compared to it as strings.
     */
    public String currentMonth;
    public String privateNumber;
    /**
     * From the "this_month_or_last_month" extra; false makes onStart open the previous month when
     * no month was passed in.
     */
    public boolean showThisMonth = true;
    public LinearLayout topLayout;
    /**
     * currentYear and currentMonthNumber are set only in onStart's last branch; onResultReceived
     * compares reply months against them to decide what to save.
     */
    public int currentYear;
    public int currentMonthNumber;
    /**
     * Month on screen; onStart reloads it first, so coming back to the activity keeps the month
     * the user picked.
     */
    public String selectedMonth;
    public Button blockButton;

    /**
     * Shared with the adapter through setListData, so it is cleared and refilled in place rather
     * than replaced.
     */
    public ArrayList<PSTNCallRecord> records = new ArrayList<PSTNCallRecord>();
    public PopupWindow datePickerPopup;
    public YearMonthPicker datePicker;
    public Button smsButton;
    public GaldeRiaItemOfMine galdeRiaItem;
    /**
     * Rate from the last loaded response, passed to the adapter with each redraw.
     */
    public float creditExchangeRatio;
    private static final int REFRESH_LIST_UI = 3;
    private static final int SETTINGS_CHANGE_SUCCESS = 22;
    private static final int SETTINGS_CHANGE_FAIL = 23;
    /**
     * 1 once onDestroy has run, reset to 0 by onStart; the timeout callback and the settings
     * messages check it before showing any UI.
     */
    public int destroyedFlag = 0;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(LayoutRes2.activity_call_records);
        onActivityChanged(this);
        activity = this;

        AnalyticsLogger.getInstance().logScreenView("more_call_records");
        // Intent values are read only when extras exist; otherwise every field keeps its default
        // and onStart falls back to the current or previous month.
        Bundle bundle = this.getIntent().getExtras();
        if (bundle != null) {
            rawPhoneNum = this.getIntent().getStringExtra("RawPhoneNum");
            callType = this.getIntent().getIntExtra("callType", 0);
            privateNumber = this.getIntent().getStringExtra("private_number");
            galdeRiaItem = GaldeRiaNumberManager.getInstance().getItemByNumber(privateNumber);
            showThisMonth = this.getIntent().getBooleanExtra("this_month_or_last_month", true);
            currentMonth = this.getIntent().getStringExtra("QueryMonth");
        }

        // Replies from TpClient are delivered to onResultReceived, which acts on command 1032;
        // both registrations are dropped in onDestroy.
        ChatEventDispatcher.getInstance().registerListener(1032, this);
        ChatEventDispatcher.getInstance().registerListener(786, this);

        IntentFilter broadcastFilter = new IntentFilter();
        broadcastFilter.addAction(BroadcastActions.PRIVATE_PHONE_SETTING_SUCCESS);
        broadcastFilter.addAction(BroadcastActions.PRIVATE_PHONE_SETTING_FAILED);
        // Receiver stays registered until onDestroy, so settings results can arrive while the
        // activity is in the background.
        registerReceiver(receiver, broadcastFilter);
        
        // initViews must run first, because refreshBottomButtons and updateListView use the views
        // it looks up.
        initViews();
        refreshBottomButtons();
    }

    /**
     * Runs on the main thread; deleteRecord and onResultReceived post REFRESH_LIST_UI here so the
     * list is redrawn there. The settings codes refresh the buttons and show a toast only while
     * destroyedFlag is 0.
     */
    public Handler handler = new Handler() {

        public void handleMessage(android.os.Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
            case REFRESH_LIST_UI:
                updateListView();
                break;
            case SETTINGS_CHANGE_SUCCESS:
                if (destroyedFlag == 0) {
                    refreshBottomButtons();
                    GaldeRiaUtil.showSetupResultToast(CallRecordsActivity.this, true);
                }
                break;
            case SETTINGS_CHANGE_FAIL:
                if (destroyedFlag == 0) {
                    refreshBottomButtons();
                    GaldeRiaUtil.showSetupResultToast(CallRecordsActivity.this, false);                    
                }
                break;
            default:
                break;
            }
        };
    };

    /**
     * On success it tells SmsManager about the changed number when an item is known, closes the
     * wait dialog and redraws the block button; on failure it only closes the dialog, and both
     * cases show a result toast.
     */
    public BroadcastReceiver receiver = new BroadcastReceiver() {
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (BroadcastActions.PRIVATE_PHONE_SETTING_SUCCESS.equals(action)) {
                if (galdeRiaItem != null) {              
                    SmsManager.getInstance().notifyGaldeRiaNumberSettingChanged(galdeRiaItem.getPhoneNumber(), 8, galdeRiaItem);                
                }
                cancelPendingDialog();
                refreshBlockUi();
                GaldeRiaUtil.showSetupResultToast(CallRecordsActivity.this, true);
            } else if (BroadcastActions.PRIVATE_PHONE_SETTING_FAILED.equals(action)) {
                cancelPendingDialog();
                GaldeRiaUtil.showSetupResultToast(CallRecordsActivity.this, false);
            }
        }
    };

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Set before the rest of the teardown so a wait timeout that fires later shows no error
        // dialog.
        destroyedFlag = 1;
        TZLog.d(TAG, "onDestory...");
        cancelPendingDialog();
        // Drops queued redraws so none of them touches the views after teardown.
        handler.removeMessages(REFRESH_LIST_UI);

        ChatEventDispatcher.getInstance().unregisterListener(this);

        unregisterReceiver(receiver);
    }

    @Override
    public void onStart() {
        super.onStart();
        // Month choice goes in this order: the month already on screen, then the intent's
        // QueryMonth, then the current month or the one before it.
        destroyedFlag = 0;
        if (selectedMonth != null) {
            selectMonth(selectedMonth);
        } else if (currentMonth != null && !currentMonth.isEmpty()) {
            selectMonth(currentMonth);
        } else {
            Calendar calendar = Calendar.getInstance();
            long time = System.currentTimeMillis();
            calendar.setTimeInMillis(time);
            currentYear = calendar.get(Calendar.YEAR);
            currentMonthNumber = (calendar.get(Calendar.MONTH) + 1);
            currentMonth = String.format("%d-%d", currentYear, (calendar.get(Calendar.MONTH) + 1));

            TZLog.d(TAG, "monthCurrent =" + currentMonth);

            if (!showThisMonth) {
                // Calendar rolls the year over, so from January this gives month 12 of the year
                // before.
                calendar.add(Calendar.MONTH, -1);
                selectMonth(String.format("%d-%d", calendar.get(Calendar.YEAR),
                        (calendar.get(Calendar.MONTH) + 1)));
            } else {
                selectMonth(currentMonth);
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        refreshBlockUi();
    }

    public void queryRecordsFromServer(String month) {
        startWaitTimeout();
        // Short standard-time name of the device zone in US form, such as "PST"; the server uses
        // it with the month to group records.
        String tzStr = TimeZone.getDefault().getDisplayName(false, TimeZone.SHORT, Locale.US);
        TZLog.d(TAG, "timezone id =" + tzStr);

        QueryPSTNCallRecordParam queryParam = new QueryPSTNCallRecordParam();
        queryParam.month = month;
        queryParam.timezone = tzStr;

        DTQueryPSTNCallRecordCmd cmd = new DTQueryPSTNCallRecordCmd();
        cmd.queryPSTNCallRecordParam = queryParam;
        // Sent asynchronously; the result comes back as command 1032 in onResultReceived, which
        // closes the wait dialog started above.
        TpClient.getInstance().queryPSTNCallRecord(cmd);
    }

    public final void deleteRecord(PSTNCallRecord record) {
        long transactionId = record.transactionId;
        // Local copy is deleted first, so the record stays gone even when the server call below is
        // skipped.
        PstnCallRecordDao.deleteByTransactionId(transactionId); 
        ArrayList<PSTNCallRecord> returnList = PstnCallRecordUtil.removeCallRecordByTransactionId(transactionId, records);

        // When the util returns null the list is left as it was and only a log line is written.
        if (returnList != null) {
            records.clear();
            records.addAll(returnList);
        } else {
            TZLog.d(TAG, "REFRESH_LIST_UI returnList == null");
        }

        // Redraw goes through the handler so it runs on the main thread after the current callback
        // ends.
        Message msg = new Message();
        msg.what = REFRESH_LIST_UI;
        handler.sendMessage(msg);

        // Only sent while connected; when offline only the local copy and the list entry are
        // removed here.
        if (AppConnectionManager.getInstance().isConnected()) {
            deletePstnRecord(transactionId);
        }
    }

    public final void selectMonth(String month) {
        TZLog.d(TAG, "current time =" + month);
        // Stored before loading so that a later server reply for this month matches it and
        // replaces the records.
        selectedMonth = month;
        dateText.setText(month);
        loadRecordsForMonth(month);
    }

    public void loadRecordsForMonth(String month) {
        // Clearing and redrawing first removes the previous month's rows; that redraw also closes
        // any open dialog before a new one is started.
        records.clear();
        updateListView();
        startWaitTimeout();

        // Past months use the stored response and ask the server only when none is stored. The
        // current month asks the server whenever the network is up and uses the stored copy only
        // offline. With no data and no network, the dialog is simply closed.
        if (!month.equals(currentMonth)) {
            QueryPSTNCallRecordResponse query = PstnCallRecordDao.queryCallRecords(month, rawPhoneNum);
            if (query != null) {
                if (query.callRecordList != null) {
                    records.clear();
                    records.addAll(query.callRecordList);
                }

                creditExchangeRatio = query.creditExchangeRatio;
                updateListView();
            } else if (NetworkUtil.isNetworkAvailable(this)) {
                queryRecordsFromServer(month);
            } else {
                cancelPendingDialog();
            }
        } else {
            if (NetworkUtil.isNetworkAvailable(this)) {
                queryRecordsFromServer(month);
            } else {
                QueryPSTNCallRecordResponse query = PstnCallRecordDao.queryCallRecords(month, rawPhoneNum);
                if (query != null) {
                    if (query.callRecordList != null) {
                        records.clear();
                        records.addAll(query.callRecordList);
                    }

                    creditExchangeRatio = query.creditExchangeRatio;
                    updateListView();
                } else {
                    cancelPendingDialog();
                }
            }
        }
    }

    public final void refreshBottomButtons() {
        backLayout.setOnClickListener(this);
        dateLayout.setOnClickListener(this);
        updateListView();
        // Both numbers are needed for SMS and block actions, so without either the bar is removed.
        if (rawPhoneNum == null || rawPhoneNum.isEmpty() || privateNumber == null || privateNumber.isEmpty()) {
            bottomLayout.setVisibility(View.GONE);
        } else {
            bottomLayout.setVisibility(View.VISIBLE);
            smsButton.setOnClickListener(this);
            blockButton.setOnClickListener(this);
            // Block button is shown only when the private number is among the unsuspended numbers;
            // its label then follows the current block state.
            if (!isInPrivateNumberList()) {
                blockButton.setVisibility(View.GONE);
            } else {
                if (isNumberMuted()) {
                    blockButton.setText(StringIds.private_phone_mute_unblock);
                } else {
                    blockButton.setText(StringIds.private_phone_mute_block);
                }
            }
            
            // Without an item of the user's own for this number the button is greyed out and
            // disabled; refreshBlockUi changes only visibility and text, so it stays disabled.
            if (GaldeRiaNumberManager.getInstance().findMineByNumber(privateNumber) == null) {
                DrawableUtil.setBackgroundDrawable(blockButton, getResources().getDrawable(DrawableRes.ellipse_bg_gray_addfriends));
                blockButton.setEnabled(false);
            }
        }
    }
    
    public final void refreshBlockUi() {
        TZLog.d(TAG, "refreshBlockUI");
        
        // Item is read again because block settings may have changed in another screen since
        // onCreate.
        galdeRiaItem = GaldeRiaNumberManager.getInstance().getItemByNumber(privateNumber);
        if (rawPhoneNum == null || rawPhoneNum.isEmpty() || privateNumber == null || privateNumber.isEmpty()) {
            // do nothing, already handled when initialization
        } else {
            bottomLayout.setVisibility(View.VISIBLE);
            if (!isInPrivateNumberList()) {
                blockButton.setVisibility(View.GONE);
            } else {
                // Unlike refreshBottomButtons, this makes the button visible again when the number
                // is back in the unsuspended list.
                blockButton.setVisibility(View.VISIBLE);
                if (isNumberMuted()) {
                    blockButton.setText(StringIds.private_phone_mute_unblock);
                } else {
                    blockButton.setText(StringIds.private_phone_mute_block);
                }
            }
        }
    }

    public final void startWaitTimeout() {
        // 30000 ms is 30 seconds; any redraw calls cancelPendingDialog, which closes the dialog
        // first, so the error appears only when no result arrives in time.
        showTimedDialogSimple(30000, StringIds.wait, new TimeoutListener() {

            @Override
            public void onTimeout() {
                if (destroyedFlag == 0) {
                    DialogUtil.showNetworkHttpErrorDialog();
                }
            }
        });
    }

    public final void updateListView() {
        // Every redraw closes the wait dialog, which is how both local and server loads end the
        // waiting state.
        cancelPendingDialog();

        // Fee and aborted rows are reset to hidden here; the loop below shows them again only if a
        // record needs them.
        if (topLayout != null && AppConstants.callRecordFeeInfoEnabled) {
            feeLayout.setVisibility(View.GONE);
            abortedLayout.setVisibility(View.GONE);
        }

        if (records != null && records.size() > 0) {
            noDataLayout.setVisibility(View.GONE);
            listView.setVisibility(View.VISIBLE);

            // oneBlock stays true only if every record with a target number has type 6 or 7 and
            // all of them share one target. Example: targets A (type 6) and A (type 7) keep it
            // true and the header shows formatted A instead of the month; A and B, or any type 5
            // record, make it false. Records with a null target are skipped.
            boolean oneBlock = true;
            // Adapter is created once and afterwards only given the new rate and list.
            if (recordAdapter == null) {
                recordAdapter = new CallRecordsAdapter(this, records, creditExchangeRatio);
                listView.setAdapter(recordAdapter);
            } else {
                recordAdapter.setRate(creditExchangeRatio);
                recordAdapter.setListData(records);
                recordAdapter.notifyDataSetChanged();
            }

            // A new listener is set on each redraw; it reads the tapped record from the adapter,
            // so it always sees the current list.
            listView.setOnItemLongClickListener(new RecordLongClickListener());

            String blockTarget = "";
            for (PSTNCallRecord record : records) {
                if (record.targetPhoneNum != null) {
                    // only missed calls (types 6 and 7) to a single number count as one block
                    if ((record.callType >= 6)
                            && (record.callType <= 7)) {
                        oneBlock &= true;
                    } else {
                        oneBlock &= false;
                    }

                    if (record.targetPhoneNum.equals(blockTarget) 
                            || blockTarget.length() == 0) {
                        oneBlock &= true;
                    } else {
                        oneBlock &= false;
                    }
                    blockTarget = record.targetPhoneNum;
                }
                // The fee and aborted rows are switched on here. They are hidden again at the
                // start of each redraw, so rows from another month do not stay visible.
                if (topLayout != null && AppConstants.callRecordFeeInfoEnabled) {
                    if (record.connectFee > 0) {
                        feeLayout.setVisibility(View.VISIBLE);
                    }
                    if (record.bAborted > 0) {
                        topLayout.setVisibility(View.VISIBLE);
                        abortedLayout.setVisibility(View.VISIBLE);
                        abortedCallStar.setText(CallRatesUtil.getStarMask(2));
                    }
                }
            }

            // Header then shows the single number in place of the month; the next selectMonth
            // writes the month back.
            if (oneBlock) {
                dateText.setText(DtUtil.getFormatedPhoneNumber(blockTarget));
            }
        } else {
            noDataLayout.setVisibility(View.VISIBLE);
            listView.setVisibility(View.GONE);
        }
    }

    public final void initViews() {
        backLayout = (LinearLayout) findViewById(IdRes.call_records_back);
        dateLayout = (LinearLayout) findViewById(IdRes.call_records_date);
        listView = (ListView) findViewById(IdRes.call_records_listview);
        noDataLayout = (LinearLayout) findViewById(IdRes.call_records_no_data);
        dateText = (TextView) findViewById(IdRes.call_records_date_text);
        topLayout = (LinearLayout) findViewById(IdRes.call_records_listview_top_layout);

        feeLayout = (RelativeLayout) findViewById(IdRes.call_records_connection_fee_layout);
        abortedLayout = (RelativeLayout) findViewById(IdRes.call_records_aborted_call_layout);
        abortedCallStar = (TextView) findViewById(IdRes.call_records_aborted_call_star);
        // When fee info is enabled, the top section is visible but both of its rows start hidden
        // until updateListView finds a record that needs them.
        if (AppConstants.callRecordFeeInfoEnabled) {
            topLayout.setVisibility(View.VISIBLE);
            feeLayout.setVisibility(View.GONE);
            abortedLayout.setVisibility(View.GONE);
        } else {
            topLayout.setVisibility(View.GONE);
        }

        // Popup is built once here and reused each time the date header is tapped.
        initDatePickerPopup();

        bottomLayout = (LinearLayout) findViewById(IdRes.call_records_listview_bottom_layout);
        smsButton = (Button) findViewById(IdRes.call_records_listview_bottom_sms);
        blockButton = (Button) findViewById(IdRes.call_records_listview_bottom_block);
    }

    public final void initDatePickerPopup() {
        View view = getLayoutInflater().inflate(LayoutRes2.date_pick_dialog_no_day, null);
        Button doneButton = (Button) view.findViewById(IdRes.btn_done);
        Button cancelButton = (Button) view.findViewById(IdRes.btn_cancel);
        doneButton.setOnClickListener(this);
        cancelButton.setOnClickListener(this);

        datePicker = new YearMonthPicker(view.findViewById(IdRes.no_day_timePicker), IdRes.no_day_year,
                IdRes.no_day_month);
        // Full-screen popup with a transparent background; being focusable it takes input while
        // shown, and the done and cancel buttons route back to onClick.
        datePickerPopup = new PopupWindow(view, ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT);
        datePickerPopup.setOutsideTouchable(false);
        datePickerPopup.setFocusable(true);
        datePickerPopup.setBackgroundDrawable(new ColorDrawable(0x00000000));
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == IdRes.call_records_back) {
            this.finish();
        } else if (v.getId() == IdRes.call_records_date) {
            datePickerPopup.showAtLocation(dateLayout, Gravity.BOTTOM, 0, 0);
        } else if (v.getId() == IdRes.btn_cancel) {
            datePickerPopup.dismiss();
        } else if (v.getId() == IdRes.btn_done) {
            // Loads the month from the picker's date string before closing the popup.
            selectMonth(datePicker.getDateString());
            datePickerPopup.dismiss();
        } else if (v.getId() == IdRes.call_records_listview_bottom_sms) {
            SmsUtil.startSmsChatWithPhoneNumber(this, rawPhoneNum);
        } else if (v.getId() == IdRes.call_records_listview_bottom_block) {
            // Item is read again so the block or unblock choice uses the latest state.
            galdeRiaItem = GaldeRiaNumberManager.getInstance().getItemByNumber(privateNumber);
            if (isNumberMuted()) {
                unblockNumber();
            } else {
                blockNumber();
            }
        }
    }

    @Override
    public void onResultReceived(int command, final Object response) {
        if (command == 1032) {
            cancelPendingDialog();
            final DTQueryPSTNCallRecordResponse resp = (DTQueryPSTNCallRecordResponse) response;
            // Only error code 0 with a body is used; every other case just closes the wait dialog.
            if (resp != null && resp.getErrCode() == 0) {

                QueryPSTNCallRecordResponse query = resp.queryInfo;
                TZLog.i(TAG, "response:" + resp.toString());

                if (query != null) {
                    String monthResponse = query.month;
                    TZLog.i(TAG, "handleEvent monthResponse = " + monthResponse + " monthCurrent:" + currentMonth);
                    // The current month is always saved; other months only when earlier than
                    // currentYear and currentMonthNumber. Example: with month 5 of the current
                    // year, a reply for month 4 is saved and one for month 6 is not.
                    if (!monthResponse.equals(currentMonth)) {
                        String[] split = monthResponse.split("-");
                        int year = Integer.parseInt(split[0]);
                        int month = Integer.parseInt(split[1]);
                        if (year < currentYear) {
                            saveQueryResponse(query);
                        } else if (year == currentYear && month < currentMonthNumber) {
                            saveQueryResponse(query);
                        }
                    } else {
                        saveQueryResponse(query);
                    }

                    // Replies for a month no longer on screen are only saved; the shown list is
                    // replaced only for the selected month, filtered by raw number and call type.
                    if (monthResponse.equals(selectedMonth)) {
                        TZLog.i(TAG, "rawPhone number = " + rawPhoneNum);
                        ArrayList<PSTNCallRecord> returnList = PstnCallRecordUtil.filterCallRecords(rawPhoneNum,
                                query.callRecordList, callType);
                        if (returnList != null) {
                            records.clear();
                            records.addAll(returnList);
                            creditExchangeRatio = query.creditExchangeRatio;
                        } else {
                            TZLog.d(TAG, "REFRESH_LIST_UI record == null");
                        }
                    }

                    // Posted even when the reply's month is not shown, so the redraw still closes
                    // the wait dialog.
                    Message msg = new Message();
                    msg.what = REFRESH_LIST_UI;
                    handler.sendMessage(msg);
                } else {
                    TZLog.d(TAG, "handleEvent QueryPSTNCallRecordResponse == null");
                    cancelPendingDialog();
                }
            } else {
                cancelPendingDialog();
            }
        }
    }

    @Override
    public void onErrorReceived(final int command, final Object response) {
    }

    public final void saveQueryResponse(QueryPSTNCallRecordResponse query) {
        // Stores the whole response so loadRecordsForMonth can later read it back by month.
        DatabaseHelper.getInstance().insertPstnCallRecords(query);
    }

    /**
     * Builds a long-press menu for one record; the number in the dialog title is the row's shown
     * text, while actions use the record's own number.
     */
    public class RecordLongClickListener implements AdapterView.OnItemLongClickListener {

        @Override
        public boolean onItemLongClick(AdapterView<?> adapter, View view, int position, long id) {

            final PSTNCallRecord selectedRecord = (PSTNCallRecord) adapter.getAdapter().getItem(position);

            TextView numText = (TextView) view.findViewById(IdRes.call_records_item_num);
            String phoneNumber = numText.getText().toString();
            // For inbound VoIP records the other party is the caller; for every other type it is
            // the target number.
            final String customerPhoneNum = PSTNCallRecord.CALL_TYPE_INBOUND_CALL_VOIP == selectedRecord.callType ? selectedRecord.callerPhoneNumber
                    : selectedRecord.targetPhoneNum;

            LinearLayout addLayout = (LinearLayout) view.findViewById(IdRes.call_records_item_add_user);
            String createContactLabel = activity.getResources().getString(StringIds.contact_info_create);
            String callLabel = activity.getResources().getString(StringIds.menu_call);
            String messageLabel = activity.getResources().getString(StringIds.menu_msg);
            String deleteLabel = activity.getResources().getString(StringIds.menu_delete);
            final String[] items;

            // Create-contact is offered only when the row shows its add-user view, so the menu has
            // three or four items.
            if (addLayout.getVisibility() == View.VISIBLE) {
                items = new String[] { createContactLabel, callLabel, messageLabel, deleteLabel };
            } else {
                items = new String[] { callLabel, messageLabel, deleteLabel };
            }

            CustomDialog.Builder builder = new CustomDialog.Builder(activity);
            builder.setTitle(phoneNumber);
            builder.setItems(items, new DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface dialog, int which) {

                    // The choice is matched by its label rather than by index, because the menu's
                    // length changes.
                    String selectedItem = items[which];
                    if (selectedItem.equals(activity.getResources().getString(StringIds.contact_info_create))) {
                        openContactCard(customerPhoneNum);
                    } else if (selectedItem.equals(activity.getResources().getString(StringIds.menu_call))) {             

                        // The first local contact with this number is passed to the call, or null
                        // when none is found.
                        ArrayList<ContactListItemModel> items = DBContactManager.getLocalContactsByPhone(customerPhoneNum);
                        ContactListItemModel person = (items != null && items.size() > 0) ? items.get(0) : null;
                        AnalyticsLogger.getInstance().logEventWithDetails("pstn_call", "pstn_call_entrance_call_records_long_click", null, 0);
                        PreCallTestMgr.startPstnCall(activity, customerPhoneNum, person);

                    } else if (selectedItem.equals(activity.getResources().getString(StringIds.menu_msg))) {
                        SmsUtil.startSmsChatWithPhoneNumber(activity, customerPhoneNum);
                    } else if (selectedItem.equals(activity.getResources().getString(StringIds.menu_delete))) {
                        // Deletion goes through deleteRecord, which removes it locally, redraws,
                        // and tells the server when connected.
                        if (selectedRecord != null) {
                            deleteRecord(selectedRecord);
                        }
                    }
                }
            });

            builder.showDialog().setCanceledOnTouchOutside(true);

            return true;
        }
    }

    /**
     * Opens a contact card prefilled with one phone entry whose label comes from phone type 1.
     */
    public final void openContactCard(String phoneNumber) {
        ContactBean cBean = new ContactBean();
        ArrayList<Map<String, String>> phoneArray = new ArrayList<Map<String, String>>();
        Map<String, String> map = new HashMap<String, String>();
        String label = activity.getString(PhoneTypeUtil.getPhoneTypeLabelRes(1));
        map.put(ContactFieldKeys.personPhoneLabel, label);
        map.put(ContactFieldKeys.personPhone, phoneNumber);
        phoneArray.add(map);
        cBean.setPhoneArray(phoneArray);

        ContactInfoActivity.startContactInfo(activity, ContactInfoActivity.Type.CARD, cBean, 0);
    }

    public final void deletePstnRecord(long transactionId) {
        // Wraps the single id in a list, which is the form the delete command takes.
        DTDeletePstnCallRecordCmd cmd = new DTDeletePstnCallRecordCmd();

        ArrayList<Long> cdrTransactionIdList = new ArrayList<Long>();
        cdrTransactionIdList.add(transactionId);

        cmd.cdrTransactionIdList = cdrTransactionIdList;

        TpClient.getInstance().deletePstnCallRecord(cmd);
    }

    public final void blockNumber() {
        GaldeRiaUtil.gotoBlockSettingsChecked(this, privateNumber, rawPhoneNum);
    }
    
    public final void unblockNumber() {
        GaldeRiaUtil.gotoUnblockSettingsChecked(this, privateNumber, rawPhoneNum);
    }
    
    /**
     * Uses both numbers, so the same raw number may be blocked on one private line and not on
     * another.
     */
    public final boolean isNumberMuted() {
        return GaldeRiaUtil.isNumberBlocked(privateNumber, rawPhoneNum);
    }
    
    public final boolean isInPrivateNumberList() {
        // Linear scan; a null private number is never in the list.
        if (privateNumber == null) {
            return false;
        }
        for (String phoneNumber : GaldeRiaDataManager.getInstance().getUnsuspendedPhoneNumbers()) {
            if (privateNumber.equals(phoneNumber)) {
                return true;
            }
        }
        return false;
    }
    
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK) {
            // Only an OK result for request 4101 redraws the block button; every other result is
            // ignored.
            if (requestCode == 4101) {
                refreshBlockUi();
            }
        }
    }
}
