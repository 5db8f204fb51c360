/*
 * Manages the user's private numbers in a list with an "add" footer button, and keeps that list in
 * sync with local data and with the server. onResume starts two paths: loadData reads local
 * numbers and plans on a worker thread and posts them to the handler as message 3, which redraws
 * the list; fetchNumbers asks the server for the number list, and the 1102 result clears stale
 * local auto-suspend flags. Broadcasts post message 1, which enables or disables the add button by
 * network state, and onStart posts message 2, which suspends or unsuspends numbers based on the
 * quota mode. EventBus events can reload the list or close the screen, and item taps open a screen
 * chosen from the number's state.
 */
package me.telos.app.im.module.phone;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;

import app.analytics.AnalyticsLogger;
import app.calling.adapter.GaldeRiaAdapter2;
import app.core.AppInfo;
import app.core.ChatEventDispatcher;
import app.core.ResponseCallback;
import app.phone.model.PhoneItemSlot;
import app.galderia.GaldeRiaNumberManager;
import app.galderia.GaldeRiaDataManager;
import app.galderia.GaldeRiaDbUtil;
import app.galderia.GaldeRiaDialog;
import app.galderia.GaldeRiaUtil;
import app.resources.IdRes;
import app.resources.LayoutRes2;
import app.resources.StringIds;
import app.telos.plan.PhonePlanManager;
import app.telos.plan.PlanDao;
import app.util.BroadcastActions;
import app.util.DialogUtil;
import app.util.ModeConstants;
import app.util.NetworkUtil;

import java.util.ArrayList;
import java.util.Iterator;

import me.elrania.app.im.activity.GaldeRiaBuyActivity;
import me.elrania.app.im.activity.GaldeRiaGetActivity;
import me.elrania.app.im.activity.TransferGVNumberStateActivity;
import me.elrania.app.im.datatype.DTGetPrivateNumberListCmd;
import me.elrania.app.im.telos.model.PhoneNumberPlan;
import me.elrania.app.im.tp.TpClient;
import me.elrania.app.im.util.DtUtil;
import me.telos.app.im.config.base.BaseTelosActivity;
import me.syvovik.app.im.datatype.DTGetPrivateNumberListResponse;
import me.elrania.app.im.datatype.GaldeRiaItemOfMine;
import me.syvovik.app.im.log.TZLog;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class TelosGaldeRiaActivity extends BaseTelosActivity implements ResponseCallback, View.OnClickListener, AdapterView.OnItemClickListener {
    public ListView numberList;
    public Button addButton;

    /**
     * myNumbers and plans are replaced only together on the handler thread, by message 3, and are
     * then passed to the adapter as a pair.
     */
    public ArrayList<GaldeRiaItemOfMine> myNumbers;
    public ArrayList<PhoneNumberPlan> plans;
    public GaldeRiaAdapter2 adapter;

    /**
     * Both registered actions lead to the same handler message, so either one only refreshes the
     * add button's enabled state from the current network.
     */
    public BroadcastReceiver receiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {

            String action = intent.getAction();
            if (action.equals(BroadcastActions.galdeRiaUpdateAction)) {
                handler.sendEmptyMessage(1);
            } else if (action.equals(BroadcastActions.galdeRiaChangeAction)) {
                handler.sendEmptyMessage(1);
            }
        }
    };

    /**
     * Every case returns false, so the message counts as unhandled by this callback and the
     * Handler's own handleMessage still runs after it.
     */
    public Handler handler = new Handler(new Handler.Callback() {

        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
                case 1: {
                    boolean avaiable = NetworkUtil.isNetworkAvailable();
                    setAddButtonEnabled(avaiable);
                    break;
                }
                case 2: {
                    AppInfo info = AppInfo.getInstance();
                    // When the quota matches modeOne, all private numbers are unsuspended; any
                    // other quota value suspends them, with this activity passed as the context.
                    if (info.getQuota() == ModeConstants.modeOne) {
                        DtUtil.unSuspendAllPrivateNumberWhenBinded();
                    } else {
                        DtUtil.suspendPrivateNumberWhenNotBind(TelosGaldeRiaActivity.this);
                    }
                    break;
                }
                case 3: {
                    // The array layout must match loadData: index 0 holds the number list and
                    // index 1 holds the plan list.
                    Object[] data = (Object[]) msg.obj;
                    myNumbers = (ArrayList<GaldeRiaItemOfMine>) data[0];
                    plans = (ArrayList<PhoneNumberPlan>) data[1];
                    updateList();
                    break;
                }
            }
            return false;
        }
    });

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(LayoutRes2.activity_private_phone);

        AnalyticsLogger analyticsLogger = AnalyticsLogger.getInstance();
        analyticsLogger.logScreenView("private_phone_mgr");

        analyticsLogger.logEventWithDetails("private_phone",
                "private_phone_mgr_view", null, 0L);
        analyticsLogger.logEventWithValue("GaldeRia",
                "private_phone_mgr_view", 0L);

        // The same receiver is registered once for each action; the single unregisterReceiver call
        // in onDestroy removes both registrations.
        registerReceiver(receiver, new IntentFilter(BroadcastActions.galdeRiaUpdateAction));
        registerReceiver(receiver, new IntentFilter(BroadcastActions.galdeRiaChangeAction));
        // Both 1102 and 2052 are routed to onResultReceived, but only 1102 has a case there, so
        // 2052 results fall to the default branch and do nothing.
        ChatEventDispatcher.getInstance().registerListener(1102, this);
        ChatEventDispatcher.getInstance().registerListener(2052, this);
        EventBus.getDefault().register(this);
        initViews10();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The receiver field is set when the activity is created, so in practice this check always
        // passes and the receiver is unregistered.
        if (this.receiver != null) {
            unregisterReceiver(this.receiver);
        }
        ChatEventDispatcher.getInstance().unregisterListener(this);

        EventBus.getDefault().unregister(this);
    }

    @Override
    public void onResultReceived(int cmdID, Object param) {
        switch (cmdID) {
            // get private number list from server
            case 1102: {
                DTGetPrivateNumberListResponse resp = (DTGetPrivateNumberListResponse) param;
                // A null response or any non-zero error code leaves the local auto-suspend state
                // untouched.
                if (resp == null || resp.getErrCode() != 0) {
                    return;
                }

                ArrayList<GaldeRiaItemOfMine> a_phone_list = resp.a_phone_list;
                GaldeRiaDataManager manager = GaldeRiaDataManager.getInstance();
                ArrayList<GaldeRiaItemOfMine> autoSuspendList = manager.getAutoSuspendList();
                // Work is done only when both lists are non-empty. For each locally auto-suspended
                // item, the full server list is scanned for an entry with the same number.
                if (autoSuspendList != null && autoSuspendList.size() > 0 && a_phone_list != null && a_phone_list.size() > 0) {
                    TZLog.i("Telos", "autoSuspendList size:" + autoSuspendList.size());
                    Iterator<GaldeRiaItemOfMine> iterator = autoSuspendList.iterator();
                    while (true) {
                        if (iterator.hasNext()) {
                            GaldeRiaItemOfMine item =  iterator.next();
                            Iterator<GaldeRiaItemOfMine> it = a_phone_list.iterator();
                            while (it.hasNext()) {
                                GaldeRiaItemOfMine serverItem = it.next();
                                // The local flag is cleared only when the server has that number
                                // and it is not suspended there. For example, with local {A, B}
                                // and server {A suspended, B active}, only B is cleared, both in
                                // the in-memory manager and in the database.
                                if (!serverItem.isSuspendFlag() && item.getPhoneNumber().equals(serverItem.getPhoneNumber())) {
                                    /*
                                        item is not suspend in server,
                                        we think we should resume it, and set suspend tag to false in local.
                                     */
                                    GaldeRiaDataManager.getInstance().updateAutoSuspend(item.getPhoneNumber(), false);
                                    GaldeRiaDbUtil.updateAutoSuspend(item.getPhoneNumber(), false);
                                }
                            }
                        } else {
                            break;
                        }
                    }
                }
                break;
            }
            default: {
                break;
            }
        }
    }

    @Override
    public void onErrorReceived(int cmdID, Object flag) {

    }


    /**
     * Runs from onCreate. The button is inflated into a list footer, not placed in the main
     * layout, so it scrolls as the last row of the number list.
     */
    public final void initViews10() {
        initViews();
        setTitleResource(StringIds.private_phone_title, null);

        numberList = (ListView) findViewById(IdRes.activity_private_phone_list);
        View addView = LayoutInflater.from(this).inflate(LayoutRes2.activity_private_phone_btn_add, null);
        addButton = (Button) addView.findViewById(IdRes.activity_private_phone_btn_add);
        numberList.addFooterView(addView);
        addButton.setOnClickListener(this);
    }

    /**
     * Clearing the listener along with disabling the button means a disabled button cannot start
     * onClick, even if it gets re-enabled visually somewhere else. The null check covers messages
     * that arrive before the views exist.
     */
    public final void setAddButtonEnabled(boolean enabled) {
        if (this.addButton != null) {
            this.addButton.setEnabled(enabled);
            this.addButton.setOnClickListener(enabled ? this : null);
        }
    }

    public final void loadData() {
        // Loading runs off the main thread. The class-wide lock serializes overlapping loads from
        // onResume and the delayed EventBus reload. Each load hands its own lists to message 3,
        // which assigns myNumbers and plans as a pair on the handler thread.
        new Thread() {
            @Override
            public void run() {
                synchronized (TelosGaldeRiaActivity.class) {
                    ArrayList<GaldeRiaItemOfMine> numbers = GaldeRiaDataManager.getInstance().getSortedLocalList();
                    ArrayList<PhoneNumberPlan> planList = PlanDao.getPlansOrDefaultForPhoneNumbers(numbers);
                    // The plan list holds the per-number plans (or defaults) first, followed by
                    // every phone number plan, and the adapter receives the combined list.
                    planList.addAll(PlanDao.getPhoneNumberPlans());
                    handler.obtainMessage(3, new Object[]{numbers, planList}).sendToTarget();
                }
            }
        }.start();
    }

    /**
     * The adapter is created on the first load and reused afterwards, so later loads just swap its
     * data. The footer button's visibility is reset on every load from whether more numbers can be
     * bought.
     */
    public final void updateList() {
        if (adapter == null) {
            // firstly come here
            adapter = new GaldeRiaAdapter2(this, myNumbers, plans);
            numberList.setAdapter(adapter);
        } else {
            adapter.setData(myNumbers, plans);
        }

        numberList.setOnItemClickListener(this);

        if (GaldeRiaNumberManager.getInstance().canBuyMoreNumbers()) {
            addButton.setVisibility(View.VISIBLE);
        } else {
            addButton.setVisibility(View.GONE);
        }
    }

    public final boolean isPortingNumber(GaldeRiaItemOfMine galdeRiaItemOfMine) {
        // Returns true only when the pay type is 7 and the port status is 0 or 2.
        if (galdeRiaItemOfMine.getPayType() == 7 &&
                (galdeRiaItemOfMine.getPortStatus() == 2 || galdeRiaItemOfMine.getPortStatus() == 0)) {
            return true;
        } else {
            return false;
        }
    }


    @Override
    public void onClick(View v) {
        if (v.getId() == IdRes.activity_private_phone_btn_add) {
            // With no connection the tap is ignored and no message is shown.
            if (!NetworkUtil.isNetworkConnected(this))
                return;

            // When both manager checks hold, an applying dialog appears in place of the get-number
            // screen.
            if (GaldeRiaNumberManager.getInstance().isGoogleVoiceActive() &&
                    !GaldeRiaNumberManager.getInstance().hasNoTrilNumber()) {
                GaldeRiaDialog.showApplyingDialog(this);
            } else {
                GaldeRiaGetActivity.start(this);
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(PhoneItemSlot event) {
        // Index 4 reloads the list after a 500 ms delay on a new main-thread Handler; index 9
        // closes the screen; any other index is ignored.
        if (event.getIndex() == 4) {
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    loadData();
                }
            }, 500L);
        } else if (event.getIndex() == 9) {
            finish();
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

        GaldeRiaItemOfMine item = adapter.getPhoneItem(position);
        PhoneNumberPlan plan = adapter.getPlan(position);

        // A null item means the tapped row has no number and only a plan, so that plan's screen is
        // opened.
        if (item != null) {
            if (!GaldeRiaNumberManager.getInstance().isPayTypeKnown(item)) {
                DialogUtil.showGaldeRiaUpdateDialog(this, item.getPhoneNumber());
            } else {
                // The order of checks matters: a ported-out number goes to the buy screen with UI
                // type 14 before the expiry checks run, and the porting check runs only for
                // numbers that are not expired.
                if (item.portouted) {
                    Intent intent = new Intent(this, GaldeRiaBuyActivity.class);
                    intent.putExtra("TypeUI", 14);
                    intent.putExtra("GaldeRiaItemOfMine", item);
                    startActivity(intent);
                } else if (item.getIsExpire() == 1 || (item.payType == 6 && GaldeRiaNumberManager.getInstance().isPastGracePeriod(item))) {
                    int typeUI = GaldeRiaUtil.getUiTypeForExpired(item.getPayType());
                    // A UI type of 0 falls back to 12. Type 12 opens the expire screen with the
                    // plan; any other type opens the buy screen with that type.
                    if (typeUI == 0) {
                        typeUI = 12;
                    }

                    if (typeUI == 12) {
                        TelosGaldeRiaExpireActivity.start(this, item, plan);
                    } else {
                        Intent intent = new Intent(this, GaldeRiaBuyActivity.class);
                        intent.putExtra("TypeUI", typeUI);
                        intent.putExtra("GaldeRiaItemOfMine", item);
                        startActivity(intent);
                    }
                } else if (isPortingNumber(item)) {
                    Intent intent = new Intent(this, TransferGVNumberStateActivity.class);
                    intent.putExtra("GaldeRiaItemOfMine", item);
                    startActivity(intent);
                } else {
                    TelosGaldeRiaSettingActivity.startSettingActivity(this, item, plan);
                }
            }
        } else {
            PhonePlanManager.openPlanActivity(this, plan);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Both paths run on every resume: the local list is shown right away, and the server
        // request runs alongside it.
        loadData();
        fetchNumbers();
    }

    /**
     * Without an available network nothing is sent. Results for 1102 come back to onResultReceived
     * through the listener registered in onCreate.
     */
    public final void fetchNumbers() {
        if(NetworkUtil.isNetworkAvailable()) {
            DTGetPrivateNumberListCmd cmd = new DTGetPrivateNumberListCmd();
            TpClient.getInstance().GetPrivateNumberList(cmd);
        }
    }

    @Override
    public void onStart() {
        super.onStart();

        // Suspend state is re-checked each time the screen starts, not only when it is created.
        handler.sendEmptyMessage(2);
    }
}
