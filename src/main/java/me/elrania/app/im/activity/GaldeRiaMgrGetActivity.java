/*
 * Shows a screen about one phone number, passed in as an extra, and moves on from it to another
 * screen. The launch helpers pack the number, an optional apply-info item, an optional owned item,
 * a plan and a free flag into the intent, and onCreate reads them back under the same keys.
 * Pressing continue looks up the number among the locally stored owned items. If it is found and
 * both the owned item and plan extras were given, the settings screen opens; every other path
 * opens the phone list, and each path finishes this activity. A broadcast registered in onCreate
 * and removed in onDestroy lets other screens close this one.
 */
package me.elrania.app.im.activity;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import app.analytics.AnalyticsLogger;
import app.galderia.GaldeRiaDataManager;
import app.galderia.GaldeRiaNumberManager;
import app.resources.IdRes;
import app.resources.LayoutRes2;
import app.util.BroadcastActions;

import java.io.Serializable;
import java.util.ArrayList;

import me.elrania.app.im.telos.model.PhoneNumberPlan;
import me.telos.app.im.module.phone.TelosGaldeRiaActivity;
import me.telos.app.im.module.phone.TelosGaldeRiaSettingActivity;
import me.elrania.app.im.datatype.GaldeRiaInfoCanApply;
import me.elrania.app.im.datatype.GaldeRiaItemOfMine;
import me.syvovik.app.im.log.TZLog;

public class GaldeRiaMgrGetActivity extends DTActivity {
    public static String TAG = GaldeRiaMgrGetActivity.class.getSimpleName();
    public LinearLayout backLayout;
    public Button continueButton;
    public String phoneNumber;
    public GaldeRiaItemOfMine itemOfMine;
    public GaldeRiaInfoCanApply infoCanApply;
    /**
     * Holds the "plan" extra as given; openSettings casts it to PhoneNumberPlan.
     */
    public Serializable plan;
    public RelativeLayout previousLayout;

    /**
     * When true, previousLayout is hidden no matter what the other checks decide.
     */
    public boolean isFree;

    /**
     * Finishes the activity on message 9. The receiver posts this message instead of calling
     * finish itself, so finish runs on the looper this handler was created on, which is the thread
     * that constructed the activity.
     */
    public Handler finishHandler = new Handler() {
        public void handleMessage(Message message) {
            super.handleMessage(message);
            if (message.what == 9) {
                finish();
            }
        }
    };

    /**
     * The filter registered in onCreate holds only this action, so the check below matches any
     * delivered broadcast with that action.
     */
    public BroadcastReceiver closeReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (action.equals(BroadcastActions.ACTION_FINISH_PRIVATE_PHONE_GET)) {
                finishHandler.sendEmptyMessage(9);
            }
        }
    };

    /**
     * Passes no owned item and no plan, so openSettings from a screen opened this way always goes
     * to the phone list.
     */
    public static void launch(Activity activity, GaldeRiaInfoCanApply infoCanApply, String number) {
        startWithExtras(activity, infoCanApply, null, number, null, false);
    }

    public static void launchWithMine(Activity activity, GaldeRiaInfoCanApply infoCanApply, GaldeRiaItemOfMine itemOfMine, String number, Serializable plan) {
        startWithExtras(activity, infoCanApply, itemOfMine, number, plan, false);
    }

    /**
     * Does nothing for a null activity. The extra keys must stay in step with those read in
     * onCreate. Both helpers above pass isFree as false.
     */
    public static void startWithExtras(Activity activity, GaldeRiaInfoCanApply infoCanApply, GaldeRiaItemOfMine itemOfMine, String phoneNumber, Serializable plan, boolean isFree) {
        if (activity != null) {
            Intent intent = new Intent(activity, GaldeRiaMgrGetActivity.class);
            intent.putExtra("GaldeRiaInfoCanApply", infoCanApply);
            intent.putExtra("GaldeRiaItemOfMine", itemOfMine);
            intent.putExtra("GaldeRiaNum", phoneNumber);
            intent.putExtra("plan", plan);
            intent.putExtra("private_phone_is_free", isFree);
            activity.startActivity(intent);
        }
    }

    /**
     * Scans the sorted local list for the first item whose number equals phoneNumber. For example,
     * with items [A, B] and phoneNumber B, it calls openSettings(B, 1) and returns. A null list or
     * no match falls through to the phone list.
     */
    public final void findAndOpenMine() {
        ArrayList<GaldeRiaItemOfMine> mineList = GaldeRiaDataManager.getInstance().getSortedLocalListInPlace();
        if (mineList != null) {
            int size = mineList.size();
            for (int index = 0; index < size; index ++) {
                GaldeRiaItemOfMine item = mineList.get(index);
                // Calls equals on the item's number, so every non-null item must have a non-null
                // number.
                if (item != null && item.getPhoneNumber().equals(phoneNumber)) {
                    openSettings(item, index);
                    return;
                }
            }
        }
        openPhoneList();
    }

    public void openPhoneList() {
        startActivity(new Intent(this, TelosGaldeRiaActivity.class));
        finish();
    }


    /**
     * Decides from the fields read in onCreate, not from the arguments. Settings open only when
     * both the owned item and the plan extras were present; otherwise the phone list opens.
     */
    public final void openSettings(GaldeRiaItemOfMine item, int index) {
        if (itemOfMine != null && plan != null) {
            // plan must be a PhoneNumberPlan here, because any other Serializable makes this cast
            // throw.
            TelosGaldeRiaSettingActivity.startSettingActivity(this, itemOfMine, (PhoneNumberPlan) plan);
        } else {
            startActivity(new Intent(this, TelosGaldeRiaActivity.class));
        }
        finish();
    }

    /**
     * Must run after setContentView; setUpButtons uses all three views.
     */
    public final void bindViews() {
        backLayout = (LinearLayout) findViewById(IdRes.private_mgr_get_back);
        continueButton = (Button) findViewById(IdRes.private_mgr_get_continue_btn);
        previousLayout = (RelativeLayout) findViewById(IdRes.previous_layout);
    }

    /**
     * Hides previousLayout when the apply info is not supported for its country or, failing that,
     * when the owned item is not a US number. For example, with supported apply info and isFree
     * true, the layout is still hidden by the later check.
     */
    public final void setUpButtons() {
        if (infoCanApply != null) {
            if (!GaldeRiaNumberManager.getInstance().isSupportedForCountry(infoCanApply)) {
                previousLayout.setVisibility(View.GONE);
            }
        } else if (itemOfMine != null) {
            if (!GaldeRiaNumberManager.getInstance().isUsNumber(itemOfMine)) {
                previousLayout.setVisibility(View.GONE);
            }
        } else {
            TZLog.d(TAG, "itemApply is null");
        }
        if (isFree) {
            previousLayout.setVisibility(View.GONE);
        }

        continueButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                findAndOpenMine();
            }
        });

        backLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

    }

    /**
     * The receiver is registered before any early exit, so onDestroy always has a registration to
     * remove.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        TZLog.i(TAG, "onCreate...");
        setContentView(LayoutRes2.activity_private_phone_mgr_get);
        registerReceiver(closeReceiver, new IntentFilter(BroadcastActions.ACTION_FINISH_PRIVATE_PHONE_GET));
        AnalyticsLogger.getInstance().logScreenView("private_phone_get");
        AnalyticsLogger.getInstance().logEventWithDetails("private_phone", "private_phone_get_view", null, 0L);
        AnalyticsLogger.getInstance().logEventWithValue("GaldeRia", "private_phone_get_view", 0L);
        Intent intent = getIntent();
        if (intent != null) {
            phoneNumber = intent.getStringExtra("GaldeRiaNum");
            itemOfMine = (GaldeRiaItemOfMine) intent.getSerializableExtra("GaldeRiaItemOfMine");
            infoCanApply = (GaldeRiaInfoCanApply) intent.getSerializableExtra("GaldeRiaInfoCanApply");
            intent.getBooleanExtra("from_phone_expired_dialog", false);
            plan = intent.getSerializableExtra("plan");
            isFree = intent.getBooleanExtra("private_phone_is_free", false);
            // A number is required because findAndOpenMine compares against it. Without one, the
            // screen skips view setup, opens the phone list and finishes.
            if (phoneNumber != null) {
                bindViews();
                setUpButtons();
            } else {
                TZLog.e(TAG, "onCreate GaldeRiaItemOfMine == null");
                openPhoneList();
            }
        } else {
            TZLog.e(TAG, "onCreate intent == null");
            openPhoneList();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        TZLog.i(TAG, "onDestory...");
        if (closeReceiver != null) {
            unregisterReceiver(closeReceiver);
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        TZLog.i(TAG, "onStart...");
    }
}
