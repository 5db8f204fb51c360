/*
 * Shows the account's activated devices and runs deactivation of this device. onCreate fills the
 * list from DeviceManager's cached elements, then asks TpClient for a fresh list; event 1027
 * delivers it, stores the count through AppInfo.setGender and redraws. A tap on the footer's
 * deactivate row walks a chain of dialogs: a wait for the list, a branch on the device count, a
 * wait for the balance when the count is one, a balance limit check, warning and confirm dialogs,
 * then a deactiveSelf request whose answer arrives as event 512. The boolean fields carry state
 * between these asynchronous steps, and DeactivateManager reports the result for the adapter's
 * device through onStateChanged.
 */
package me.elrania.app.im.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import app.ui.adapter.MoreDeviceAdapter;
import app.analytics.AnalyticsLogger;
import app.call.CallManager;
import app.core.AppInfo;
import app.core.ChatEventDispatcher;
import app.core.DeactivateManager;
import app.core.DeviceManager;
import app.core.ResponseCallback;
import app.core.StateListener;
import app.dialog2.CustomDialog;
import app.resources.IdRes;
import app.resources.LayoutRes2;
import app.resources.StringIds;
import app.util.BroadcastActions;
import app.util.CallRatesUtil;
import app.util.NetworkUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

import me.elrania.app.im.datatype.DTDeactiveSelf;
import me.elrania.app.im.tp.TpClient;
import me.syvovik.app.im.datatype.DTDeactivResponse;
import me.syvovik.app.im.datatype.DTDeviceElement;
import me.syvovik.app.im.datatype.DTGetDeviceListResponse;
import me.syvovik.app.im.log.TZLog;

import org.greenrobot.eventbus.EventBus;

public class MoreMyDevicesActivity extends DTActivity implements View.OnClickListener, ResponseCallback, StateListener {

    public static String TAG = "MoreMyDevicesActivity";
    public LinearLayout backView;
    public ListView deviceList;
    public LinearLayout footerView;

    public LinearLayout deactivateSelfLayout;

    /**
     * Assigned only from an event 1027 response and shrunk by onStateChanged; it stays null until
     * the first non-null list arrives.
     */
    public ArrayList<DTDeviceElement> devices;
    public MoreDeviceAdapter deviceAdapter;

    /**
     * Becomes true with the first non-null device list from the server and is never reset; the
     * deactivate tap uses it to decide whether to request the list and wait first.
     */
    public boolean deviceListLoaded = false;
    /**
     * Set only when a BALANCE_CHANGED broadcast arrives while waitingForBalance is true; once set,
     * later single-device deactivations skip the balance request.
     */
    public boolean balanceLoaded = false;
    /**
     * Marks an outstanding balance request; the receiver acts only while it is true, and the wait
     * dialog's timeout clears it, so a balance arriving after the timeout does not start
     * deactivateSingleDevice a second time.
     */
    public boolean waitingForBalance = false;

    // continues the pending deactivation once the requested balance has arrived
    public BroadcastReceiver balanceChangedReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // The action check keeps the receiver inert for other actions; waitingForBalance is
            // cleared before deactivateSingleDevice so a repeated broadcast cannot rerun the flow.
            if (BroadcastActions.BALANCE_CHANGED.equals(intent.getAction()) && waitingForBalance) {
                waitingForBalance = false;
                balanceLoaded = true;
                deactivateSingleDevice();
            }
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AnalyticsLogger.getInstance().logScreenView("my_device");
        setContentView(LayoutRes2.more_myaccount_mydevice);
        initViews();
        // Draws the cached list at once so the screen has content while the server request made
        // below is pending.
        updateDeviceList(DeviceManager.getInstance().getDeviceElements());

        // Event 1027 carries a DTGetDeviceListResponse and 512 a DTDeactivResponse, both handled
        // in onResultReceived; registration comes before the request that produces the 1027
        // response.
        ChatEventDispatcher.getInstance().registerListener(1027, this);
        ChatEventDispatcher.getInstance().registerListener(512, this);

        TpClient.getInstance().getDeviceList();

        DeactivateManager.getInstance().addListener(this);

        IntentFilter filter = new IntentFilter();
        filter.addAction(BroadcastActions.BALANCE_CHANGED);
        // The receiver stays registered for the activity's whole life; registerReceiver here and
        // unregisterReceiver in onDestroy must stay paired or unregistering throws.
        registerReceiver(balanceChangedReceiver, filter);
        EventBus.getDefault().register(this);
    }

    @Override
    public void onDestroy() {
        // Releases each registration made in onCreate: the deactivation listener, the event
        // listeners, EventBus and the balance receiver.
        super.onDestroy();
        DeactivateManager.getInstance().removeListener(this);
        ChatEventDispatcher.getInstance().unregisterListener(this);

        EventBus.getDefault().unregister(this);
        unregisterReceiver(balanceChangedReceiver);
        TZLog.i(TAG, "onDestory...");
    }

    public View createDeviceListHeader() {
        LinearLayout v = (LinearLayout) LayoutInflater.from(this).inflate(LayoutRes2.sample_text_view, null);
        TextView tv = (TextView) v.findViewById(IdRes.textview);
        tv.setText(StringIds.more_myaccount_mydevice_info);
        return v;
    }

    public final void initViews() {
        backView = (LinearLayout) findViewById(IdRes.more_myaccount_device_back);
        deviceList = (ListView) findViewById(IdRes.more_myaccount_devices);

        // isSelectable false keeps the explanatory header from acting as a clickable row; the
        // footer added next holds the deactivate row, whose click listener is set once here.
        deviceList.addHeaderView(createDeviceListHeader(), null, false);

        footerView = (LinearLayout) LayoutInflater.from(this).inflate(LayoutRes2.more_myaccount_mydevice_lv_footview, null);
        deviceList.addFooterView(footerView);

        deactivateSelfLayout = (LinearLayout) footerView.findViewById(IdRes.more_myaccount_mydevice_deactivate_self_layout);
        deactivateSelfLayout.setOnClickListener(this);
    }

    /**
     * Sorts the given list in place by activation time before handing it to the adapter; the first
     * call creates and attaches the adapter, later calls reuse it and notify the ListView. The
     * back listener is set again on every call.
     */
    public final void updateDeviceList(ArrayList<DTDeviceElement> devices) {
        backView.setOnClickListener(this);

        Collections.sort(devices, activationTimeComparator);

        if (deviceAdapter == null) {
            deviceAdapter = new MoreDeviceAdapter(this);
            deviceAdapter.refreshDevices(devices);
            deviceList.setAdapter(deviceAdapter);
        } else {
            deviceAdapter.refreshDevices(devices);
            deviceAdapter.notifyDataSetChanged();
        }

        // With two or more items the footer's rela_1 block is hidden, with zero or one it is
        // shown: a list of 1 leaves it visible, a list of 3 hides it.
        if (deviceAdapter.getCount() >= 2) {
            footerView.findViewById(IdRes.more_myaccount_mydevice_rela_1).setVisibility(View.GONE);
        } else {
            footerView.findViewById(IdRes.more_myaccount_mydevice_rela_1).setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onResultReceived(int event, Object data) {
        TZLog.i(TAG, "handleEvent");
        switch (event) {
            // cancelPendingDialog closes the progress started by deactivateSelf before either
            // outcome; error code 0 hands off to DeactivateManager.deactivateMyself, any other
            // value is logged and shown as a failure dialog.
            case 512: {
                DTDeactivResponse response = (DTDeactivResponse) data;
                cancelPendingDialog();
                int errorCode = response.getErrCode();
                if (errorCode == 0) {
                    DeactivateManager.deactivateMyself();
                } else {
                    TZLog.e(TAG, String.format("deactive failed!, errorCode=%d", errorCode));
                    DeactivateManager.showDeactivateFailedDialog();
                }
                break;
            }
            case 1027:
                devices = ((DTGetDeviceListResponse) data).aDevicesAlreadyActived;
                // A null device list leaves the previous list, the stored count and the loaded
                // flag untouched.
                if (devices != null) {
                    deviceListLoaded = true;
                    TZLog.i(TAG, "size:" + devices.size());
                    DeviceManager.getInstance().setDeviceElements(devices);
                    // the count deactivateCurrentDevice reads: all the account's devices, this one included
                    AppInfo.getInstance().setGender(devices.size());
                    updateDeviceList(devices);
                }
                break;
        }
    }

    @Override
    public void onErrorReceived(int event, Object data) {
    }

    /**
     * shown when more than one device is active
     */
    public final void showLastDeviceWarning() {
        // Used when the count is above one: cancel only dismisses, OK calls deactivateSelf
        // directly, skipping the balance check of the single-device path.
        String warning = getString(StringIds.warning);
        String content = getString(StringIds.deactive_not_last_content);
        String title = null;
        String cancelText = getString(StringIds.cancel);
        String rightText = getString(StringIds.ok);
        CustomDialog.createWithNoteAndTwoButtons(this, warning, content, title, cancelText, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        }, rightText, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                deactivateSelf();
            }
        });
    }

    /**
     * shown instead of deactivating when the balance is above the allowed limit
     */
    public final void showInsufficientBalanceDialog(float balance) {
        String title = getString(StringIds.deactive_no_title);
        // The rounded balance from deactivateSingleDevice fills the content string's format
        // argument; the single button only dismisses, so the deactivation flow ends here.
        String content = getString(StringIds.deactive_no_content, balance);
        String ok = getString(StringIds.ok);
        String leftButtonText = null;
        CustomDialog.createWithNoteAndPrimaryButton(this, title, content, leftButtonText, ok, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
    }

    /**
     * Step of the single-device path: OK leads on to showDeactivateConfirmDialog, cancel ends the
     * flow.
     */
    public final void showDeactivateWarning() {
        String warning = getString(StringIds.warning);
        String content = getString(StringIds.more_warning_deactivate);
        String title = null;
        String cancelText = getString(StringIds.cancel);
        String rightText = getString(StringIds.ok);
        CustomDialog.createWithNoteAndTwoButtons(this, warning, content, title, cancelText, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();

            }
        }, rightText, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                showDeactivateConfirmDialog();
            }
        });
    }

    /**
     * deactivate current app
     */
    public final void deactivateSelf() {
        // Without network nothing happens and no dialog appears; otherwise the timed progress goes
        // up before the request so event 512 or the timeout can close it.
        if (NetworkUtil.isNetworkAvailable(MoreMyDevicesActivity.this)) {
            showDeactivatingProgress();
            DTDeactiveSelf deactiveSelf = new DTDeactiveSelf();
            TpClient.getInstance().deactiveSelf(deactiveSelf);
        }
    }

    public final void showDeactivatingProgress() {
        // Passes 30000 as the timeout; if that fires first, DeactivateManager's timeout dialog
        // appears and its positive button is rewired to dismiss and call deactivateSelf again,
        // which restarts this same progress dialog.
        showTimedDialog(30000, StringIds.deactivating, new TimeoutListener() {
            @Override
            public void onTimeout() {
                final CustomDialog dialog = DeactivateManager.showDeactivateTimeoutDialog();
                if (dialog != null) {
                    // retry the deactivation from the timeout dialog
                    dialog.getBuilder().getPositiveButtonView().setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            dialog.dismiss();
                            deactivateSelf();
                        }
                    });
                }
            }
        });
    }

    /**
     * deactivate current device
     */
    public final void deactivateCurrentDevice() {
        cancelPendingDialog();

        // Reads the count stored from the last list response or from onStateChanged; a count of 0
        // or below matches neither branch, so the tap ends here.
        int count = AppInfo.getInstance().getGender();
        TZLog.i(TAG, "deactivateCurrentDevice " + count);
        if (count == 1) { // when user only have one device, deactivate the
            // current device
            // check credits
            if (!balanceLoaded) {
                // request the balance and continue when it arrives
                TpClient.getInstance().getMyBalance();
                waitingForBalance = true;
                // If no balance broadcast arrives first, the timeout clears the flag and continues
                // with the balance AppInfo reports at that point.
                showDialogWithCallback(StringIds.wait, new TimeoutListener() {
                    @Override
                    public void onTimeout() {
                        waitingForBalance = false;
                        deactivateSingleDevice();
                    }
                });
            } else {
                deactivateSingleDevice();
            }
        } else if (count > 1) { // more than one device
            showLastDeviceWarning();
        }
    }

    /**
     * Reached from the balance receiver, the wait timeout, or directly when the balance is already
     * loaded.
     */
    public final void deactivateSingleDevice() {
        TZLog.d(TAG, "deactivateSingleDevice");
        cancelPendingDialog();
        float balance = CallRatesUtil.calcUnitsRounded(AppInfo.getInstance().computeVolume());
        TZLog.d(TAG, "deactivateSingleDevice, balance=" + balance);
        // Float.compare is positive only when balance is strictly above 15.0: 15.5 shows the
        // balance dialog, while 15.0 or 3.2 go on to the deactivate warning.
        if (Float.compare(balance, 15.0f) > 0) {
            showInsufficientBalanceDialog(balance);
        } else {
            showDeactivateWarning();
        }
    }

    public final void showDeactivateConfirmDialog() {
        // Without network the confirm step ends silently before any dialog is built; Yes sends the
        // request through deactivateSelf.
        if (!NetworkUtil.isNetworkAvailable(MoreMyDevicesActivity.this)) {
            return;
        }
        String warning = getString(StringIds.more_warning_deactivate_confirm_title);
        String content = getString(StringIds.more_warning_deactivate_confirm);
        String title = null;
        String leftButtonText = getString(StringIds.no);
        String rightButtonText = getString(StringIds.yes);
        CustomDialog.createWithNoteAndTwoButtons(this, warning, content, title, leftButtonText, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        }, rightButtonText, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                deactivateSelf();
            }
        });
    }

    /**
     * Orders devices by activatedTime, earliest first. Equal times compare as 0.
     */
    public Comparator<DTDeviceElement> activationTimeComparator = new Comparator<DTDeviceElement>() {
        @Override
        public int compare(DTDeviceElement first, DTDeviceElement second) {
            // compareTo yields negative, zero or positive without subtracting the times: 100
            // against 200 is negative, so the device activated at 100 comes first.
            Long firstTime = Long.valueOf(first.activatedTime);
            Long secondTime = Long.valueOf(second.activatedTime);
            return firstTime.compareTo(secondTime);
        }
    };

    @Override
    public void onClick(View view) {
        int id = view.getId();
        // Back closes the screen; the deactivate row logs the tap, stops silently without network,
        // and during an active call shows DeactivateManager's in-call dialog instead of
        // deactivating.
        if (id == IdRes.more_myaccount_device_back) {
            finish();
        } else if (id == IdRes.more_myaccount_mydevice_deactivate_self_layout) {
            AnalyticsLogger.getInstance().logEventWithValue("moreTabView", "deactive", 0L);
            if (!NetworkUtil.isNetworkAvailable(this)) {
                return;
            }

            if (CallManager.getInstance().getCurrentCall() != null) {
                DeactivateManager.showDeactivateInCallDialog(this);
            } else {
                // device list not loaded yet, wait for the server response

                if (!deviceListLoaded) {
                    // Re-requests the list and shows a wait dialog; the flow resumes only from its
                    // timeout callback, by which time a 1027 response may have updated the stored
                    // count.
                    TZLog.d(TAG, " getDeviceList more account");
                    TpClient.getInstance().getDeviceList();
                    showDialogWithCallback(StringIds.wait, new TimeoutListener() {
                        @Override
                        public void onTimeout() {
                            deactivateCurrentDevice();
                        }
                    });
                } else {
                    deactivateCurrentDevice();
                }
            }
        }
    }

    @Override
    public void onStateChanged(boolean isSuccessful) {
        TZLog.i(TAG, "onDeactivateSpecifiedDeviceResult, isSuccessful:" + isSuccessful);
        if (isSuccessful) {
            // On success the first entry matching the adapter's device id is removed; the break
            // right after remove stops iterating a list just modified, which would otherwise throw
            // ConcurrentModificationException.
            String deviceId = deviceAdapter.getDeviceId();
            if (deviceId != null) {
                if (devices != null) {
                    for (DTDeviceElement temp : devices) {
                        if (deviceId.equals(temp.deviceId)) {
                            devices.remove(temp);
                            break;
                        }
                    }
                }
                if (devices != null) {
                    // Keeps the stored count in step with the list so a later tap takes the right
                    // branch: 2 devices minus 1 leaves 1 and the single-device path.
                    AppInfo.getInstance().setGender(devices.size());
                    updateDeviceList(devices);
                }

                if (deviceId != null) {
                    // The server is informed even when the local list is still null.
                    TpClient.getInstance().informMySpecificDeviceDeactivation(deviceId);
                }
            }
        }
    }
}
