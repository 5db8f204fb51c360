/*
 * Shows a country-choice screen for applying for a number and sends the user on to the next step.
 * onCreate reads the UI type, init type and message action from the launching intent. For UI type
 * 3 it may skip the choice screen: it opens the choose or UK apply screen, or the intro screen,
 * and then finishes. Otherwise initChoiceViews inflates the choice layout, hides every country
 * row, and shows rows chosen by initType and by the country codes the number manager reports. A
 * tapped row goes through applyNumberByType, which checks the network and the purchase rules
 * before opening the next activity. Broadcasts, an EventBus event and the back key can close the
 * screen, and TabSwitcher.subLayoutStack is static state that onDestroy clears.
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
import android.view.KeyEvent;
import android.view.View;
import android.widget.LinearLayout;

import app.analytics.AnalyticsLogger;
import app.galderia.GaldeRiaDialog;
import app.galderia.GaldeRiaNumberManager;
import app.resources.R;
import app.telos.galderia.CallRateInfo;
import app.util.BroadcastActions;
import app.util.NetworkUtil;
import app.util.TabSwitcher;
import app.util.ToastUtil;

import java.util.ArrayList;

import me.elrania.app.im.manager.AppConnectionManager;
import me.elrania.app.im.manager.DTApplication;
import me.syvovik.app.im.log.TZLog;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class GaldeRiaGetActivity extends DTActivity implements View.OnClickListener {
    public static String TAG = GaldeRiaGetActivity.class.getSimpleName();

    /**
     * Intent extra keys: initTypeKey carries one of the type constants below, and msgActionKey
     * carries defaultMsgAction or msgActionStart.
     */
    public static String initTypeKey = "init_key";
    public static String msgActionKey = "msg_action";
    public static int defaultInitType = 0;

    /**
     * Init types that choose which country rows initChoiceViews shows; any value it does not
     * match, including defaultInitType 0, shows the full list.
     */
    public static int typeUs = 1;
    public static int typeUk = 2;
    public static int typeGv = 3;

    public static int typeBelgium = 4;
    public static int typeRussia = 5;
    public static int typeSpain = 6;
    public static int typeSweden = 7;
    public static int typeNetherlands = 8;
    public static int typeChina = 9;
    public static int typeCanada = 10;
    /**
     * typeUsOrCanada is acted on only in onCreate, where UI type 3 with the start action sends the
     * user to the choose screen; in initChoiceViews it falls through to the full list.
     */
    public static int typeUsOrCanada = 11;


    /**
     * Replaced by the "TypeUI" extra in onCreate; the value 3 turns on the direct-routing path and
     * makes onActivityResult finish on any non-OK result.
     */
    public int typeUi = 1;
    public int initType = defaultInitType;

    public static int defaultMsgAction = 0;
    public static int msgActionStart = 1;
    public int msgAction = defaultMsgAction;

    /**
     * Set to this in onCreate and used as the context for dialogs and startActivity calls; it is
     * null until onCreate assigns it.
     */
    public Activity activity;
    /**
     * Holds the apply type of the row last tapped, written in onClick just before
     * applyNumberByType runs.
     */
    public int selectedApplyType;
    public LinearLayout ukLayout;
    public LinearLayout caLayout;
    public LinearLayout usLayout;
    public LinearLayout helpLayout;
    public LinearLayout gvBackLayout;
    public LinearLayout welcomeChoiceLayout;
    public LinearLayout gvLayout;

    public LinearLayout belgiumLayout;
    public LinearLayout russiaLayout;
    public LinearLayout spainLayout;
    public LinearLayout swedenLayout;
    public LinearLayout netherlandsLayout;
    public LinearLayout chinaLayout;

    /**
     * Message 9 finishes the screen; the close broadcast posts it here, so the finish runs on the
     * looper this handler was created on.
     */
    public Handler finishHandler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 9:
                    GaldeRiaGetActivity.getActivity(GaldeRiaGetActivity.this).finish();
                    break;
            }
        }
    };

    /**
     * Filled in initChoiceViews; the Belgium, Russia, Spain, Sweden and Netherlands rows are shown
     * only when their code string is in this list.
     */
    public ArrayList<String> supportedCcList;

    /**
     * Opens the full country list.
     */
    public static void start(Activity activity) {
        GaldeRiaGetActivity.startWithType(activity, defaultInitType);
    }

    /**
     * Any type outside 0..3 is reset to defaultInitType, so typeBelgium 4 or typeUsOrCanada 11
     * passed here both become 0 and show the full list.
     */
    public static void startWithType(Activity activity, int intentType) {
        if (intentType < 0 || intentType > 3) {
            intentType = defaultInitType;
        }
        Intent intent = new Intent(activity, GaldeRiaGetActivity.class);
        intent.putExtra(initTypeKey, intentType);
        activity.startActivity(intent);
    }

    /**
     * Returns the activity field assigned in onCreate.
     */
    public static Activity getActivity(GaldeRiaGetActivity activity) {
        return activity.activity;
    }

    /**
     * Pops the top layout off the shared stack and re-attaches listeners; onKeyDown calls it only
     * when the stack holds more than one layout.
     */
    public void restoreWelcome() {
        welcomeChoiceLayout = TabSwitcher.popLayout(TabSwitcher.subLayoutStack, welcomeChoiceLayout, this);
        refreshWelcomeLayout();
    }

    /**
     * A close broadcast finishes the screen through finishHandler; a connected broadcast dismisses
     * the connecting dialog that onCreate shows when offline.
     */
    public BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (BroadcastActions.ACTION_CLOSE_PRIVATE_PHONE_GET.equals(intent.getAction())) {
                finishHandler.sendEmptyMessage(9);
            } else if (BroadcastActions.ACTION_CONNECTED.equals(intent.getAction())) {
                cancelPendingDialog();
            }
        }
    };

    /**
     * Returns true only when canBuyMoreNumbers and hasNoTrilNumber are both true. If more numbers
     * can be bought but hasNoTrilNumber is false, it shows the applying dialog and returns false;
     * if no more can be bought, it returns false without a dialog.
     */
    public boolean isApplyAllowed() {
        boolean result = false;

        if (GaldeRiaNumberManager.getInstance().canBuyMoreNumbers()) {
            if (!GaldeRiaNumberManager.getInstance().hasNoTrilNumber()) {
                GaldeRiaDialog.showApplyingDialog(activity);
            } else {
                result = true;
            }
        } else {
            result = false;
        }

        return result;
    }

    /**
     * Opens the number manager and closes this screen; onActivityResult reaches it on RESULT_OK
     * for request code 100.
     */
    public void gotoGaldeRiaMgr() {
        Intent intent = new Intent(this, GaldeRiaMgrActivity.class);
        activity.startActivity(intent);
        activity.finish();
    }

    /**
     * Used for every apply type except 1 and 2; the type travels in the "applyPhoneType" extra.
     */
    public void openApplyUkPage(int applyType) {
        Intent intent = new Intent(this, ApplyUKGaldeRiaActivity.class);
        intent.putExtra("applyPhoneType", applyType);
        activity.startActivity(intent);
    }

    public void openChooseNumber(int applyType) {
        Intent intent = new Intent(this, GaldeRiaChooseActivity.class);
        intent.putExtra("applyPhoneType", applyType);
        activity.startActivity(intent);
    }

    /**
     * The choice is logged before any check, so it is recorded even when there is no network.
     * Apply types 1 (US) and 2 (Canada) go to the choose screen; all others, for example 3 (UK) or
     * 5 (Belgium), go to the apply page.
     */
    public void applyNumberByType(int applyType) {
        AnalyticsLogger.getInstance().logEventFull("choose_number", "choose_number_choose_country", String.valueOf(applyType), applyType);
        if (!NetworkUtil.checkNetwork(activity)) {
            return;
        }

        if (isApplyAllowed()) {
            AnalyticsLogger.getInstance().logEventWithDetails("private_phone", "apply_private_phone_type", "" + applyType, 0L);
            if(applyType == 1 || applyType == 2){
                openChooseNumber(applyType);
            }else{
                openApplyUkPage(applyType);
            }
        }
    }

    /**
     * Inflates the choice layout and pushes it onto the layout stack, so after this the stack
     * holds one entry and back simply finishes.
     */
    public void initChoiceViews() {
        TabSwitcher.inflateIntoGroup(this, R.id.private_welcome_choice, R.layout.activity_gv_or_private_phone_choice);
        welcomeChoiceLayout = (LinearLayout) findViewById(R.id.private_welcome_choice);
        TabSwitcher.pushLayout(TabSwitcher.subLayoutStack, welcomeChoiceLayout);
        gvBackLayout = (LinearLayout) findViewById(R.id.private_gv_back);
        helpLayout = (LinearLayout) findViewById(R.id.apply_private_phone_help);
        usLayout = (LinearLayout)findViewById(R.id.apply_number_us_layout);
        gvLayout = (LinearLayout)findViewById(R.id.apply_number_gv_layout);
        ukLayout = (LinearLayout)findViewById(R.id.apply_number_uk_layout);
        caLayout = (LinearLayout)findViewById(R.id.apply_number_ca_layout);

        belgiumLayout = (LinearLayout)findViewById(R.id.apply_number_belgium_layout);
        russiaLayout = (LinearLayout)findViewById(R.id.apply_number_russian_layout);
        spainLayout = (LinearLayout)findViewById(R.id.apply_number_spain_layout);
        swedenLayout = (LinearLayout)findViewById(R.id.apply_number_sweden_layout);
        netherlandsLayout = (LinearLayout)findViewById(R.id.apply_number_netherlands_layout);
        chinaLayout = (LinearLayout)findViewById(R.id.apply_number_china_layout);

        supportedCcList = GaldeRiaNumberManager.getInstance().getSupportBicsCountries();
        TZLog.i(TAG, "initApplyNumberType, supportBicsCCList:" + supportedCcList.toString());

        // Every row is hidden first, so each branch below only has to turn on the rows it wants.
        gvLayout.setVisibility(View.GONE);
        caLayout.setVisibility(View.GONE);
        ukLayout.setVisibility(View.GONE);
        usLayout.setVisibility(View.GONE);
        belgiumLayout.setVisibility(View.GONE);
        russiaLayout.setVisibility(View.GONE);
        spainLayout.setVisibility(View.GONE);
        swedenLayout.setVisibility(View.GONE);
        netherlandsLayout.setVisibility(View.GONE);
        chinaLayout.setVisibility(View.GONE);

        // Example: initType 2 (typeUk) shows only the UK row; initType 4 shows the Belgium row
        // only if "32" is in the supported list, and otherwise leaves every row hidden.
        if (initType == typeUs) {
            usLayout.setVisibility(View.VISIBLE);
        } else if (initType == typeCanada) {
            caLayout.setVisibility(View.VISIBLE);
        } else if (initType == typeUk) {
            ukLayout.setVisibility(View.VISIBLE);
        } else if (initType == typeGv) {
            gvLayout.setVisibility(View.VISIBLE);
        } else if (initType == typeBelgium) {
            if (supportedCcList.contains("32")) {
                belgiumLayout.setVisibility(View.VISIBLE);
            } else {
                belgiumLayout.setVisibility(View.GONE);
            }
        } else if (initType == typeRussia) {
            if (supportedCcList.contains("7")) {
                russiaLayout.setVisibility(View.VISIBLE);
            } else {
                russiaLayout.setVisibility(View.GONE);
            }
        } else if (initType == typeSpain) {
            if (supportedCcList.contains("34")) {
                spainLayout.setVisibility(View.VISIBLE);
            } else {
                spainLayout.setVisibility(View.GONE);
            }
        } else if (initType == typeSweden) {
            if (supportedCcList.contains("46")) {
                swedenLayout.setVisibility(View.VISIBLE);
            } else {
                swedenLayout.setVisibility(View.GONE);
            }
        } else if (initType == typeNetherlands) {
            if (supportedCcList.contains("31")) {
                netherlandsLayout.setVisibility(View.VISIBLE);
            } else {
                netherlandsLayout.setVisibility(View.GONE);
            }
        } else if (initType == typeChina) {
            // The China row stays hidden in every branch, including this one.
            chinaLayout.setVisibility(View.GONE);
        } else {
            ukLayout.setVisibility(View.VISIBLE);
            caLayout.setVisibility(View.VISIBLE);
            usLayout.setVisibility(View.VISIBLE);
            if (supportedCcList.contains("32")) {
                belgiumLayout.setVisibility(View.VISIBLE);
            } else {
                belgiumLayout.setVisibility(View.GONE);
            }
            if (supportedCcList.contains("7")) {
                russiaLayout.setVisibility(View.VISIBLE);
            } else {
                russiaLayout.setVisibility(View.GONE);
            }
            if (supportedCcList.contains("34")) {
                spainLayout.setVisibility(View.VISIBLE);
            } else {
                spainLayout.setVisibility(View.GONE);
            }
            if (supportedCcList.contains("46")) {
                swedenLayout.setVisibility(View.VISIBLE);
            } else {
                swedenLayout.setVisibility(View.GONE);
            }
            if (supportedCcList.contains("31")) {
                netherlandsLayout.setVisibility(View.VISIBLE);
            } else {
                netherlandsLayout.setVisibility(View.GONE);
            }

            chinaLayout.setVisibility(View.GONE);
        }

        // Listeners go on all rows, including hidden ones, which cannot be tapped while GONE.
        setClickListeners();
    }

    /**
     * If any view was not found, its setOnClickListener throws, and the catch then finishes the
     * activity instead of leaving a half-wired screen. refreshWelcomeLayout calls this again.
     */
    public void setClickListeners() {
        try {
            gvBackLayout.setOnClickListener(this);
            helpLayout.setOnClickListener(this);
            usLayout.setOnClickListener(this);
            ukLayout.setOnClickListener(this);
            caLayout.setOnClickListener(this);
            belgiumLayout.setOnClickListener(this);
            russiaLayout.setOnClickListener(this);
            spainLayout.setOnClickListener(this);
            swedenLayout.setOnClickListener(this);
            netherlandsLayout.setOnClickListener(this);
            chinaLayout.setOnClickListener(this);
        } catch (Exception e) {
            finish();
        }
    }

    /**
     * Re-attaches listeners only when the current layout is the choice layout; the other two ids
     * do nothing. It runs after restoreWelcome and onRestart.
     */
    public void refreshWelcomeLayout() {
        if (welcomeChoiceLayout != null) {
            int id = welcomeChoiceLayout.getId();
            if (id == R.id.private_welcome_get) {

            } else if (id == R.id.private_welcome_why) {

            } else if (id == R.id.private_welcome_choice) {
                setClickListeners();
            }
        }
    }

    /**
     * RESULT_OK with request 100 opens the manager, while OK for other codes such as the help
     * screen's 101 is ignored. Any non-OK result closes this screen when typeUi is 3.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case 100:
                    gotoGaldeRiaMgr();
                    break;
                default:
                    break;
            }
        } else {
            if (typeUi == 3) {
                finish();
            }
        }
    }

    /**
     * Row-to-apply-type mapping: US 1, Canada 2, UK 3, Belgium 5, Russia 6, Spain 7, Sweden 8,
     * Netherlands 9, China 11. These differ from the init type constants; UK is typeUk 2 here but
     * apply type 3.
     */
    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == R.id.apply_number_us_layout) {
            selectedApplyType = 1;
            applyNumberByType(1);
        } else if (id == R.id.apply_number_uk_layout) {
            selectedApplyType = 3;
            applyNumberByType(3);
        } else if (id == R.id.apply_number_belgium_layout) {
            selectedApplyType = 5;
            applyNumberByType(5);
        } else if (id == R.id.apply_number_russian_layout) {
            selectedApplyType = 6;
            applyNumberByType(6);
        } else if (id == R.id.apply_number_spain_layout) {
            selectedApplyType = 7;
            applyNumberByType(7);
        } else if (id == R.id.apply_number_netherlands_layout) {
            selectedApplyType = 9;
            applyNumberByType(9);
        } else if (id == R.id.apply_number_sweden_layout) {
            selectedApplyType = 8;
            applyNumberByType(8);
        } else if (id == R.id.apply_number_china_layout) {
            selectedApplyType = 11;
            applyNumberByType(11);
        } else if (id == R.id.private_gv_back) {
            activity.finish();
        } else if (id == R.id.apply_private_phone_help) {
            // Opens the intro screen with the default init type and request code 101.
            IntroducingGaldeRiaGetActivity.launch(this, typeUi,
                    GaldeRiaGetActivity.defaultInitType,
                    101);
        } else if (id == R.id.apply_number_ca_layout) {
            selectedApplyType = 2;
            applyNumberByType(2);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        TZLog.i(TAG, "onCreate...");
        setContentView(R.layout.activity_private_phone_welcome);
        // make sure telos is available.
        if (!NetworkUtil.isConnected()) {
            TZLog.d("AppConnectionManager", "GaldeRiaGetActivity status:: " + AppConnectionManager.getInstance().getConnectionStatus());
            DTApplication.reconnectNow();
            // If no connection arrives in time, the timeout dismisses the dialog and shows a
            // failure toast; an earlier connected broadcast dismisses it through the receiver.
            showDialogWithCallback(R.string.telos_connecting_to_telos, new TimeoutListener() {
                @Override
                public void onTimeout() {
                    GaldeRiaGetActivity.this.cancelPendingDialog();
                    ToastUtil.showToast(GaldeRiaGetActivity.this, R.string.telos_connecting_to_telos_failed);
                }
            });
        }
        // Must be set before initChoiceViews, openApplyUkPage or startActivity calls below, which
        // all use this field.
        activity = this;

        // Both actions share one receiver, so the single unregisterReceiver in onDestroy removes
        // both registrations.
        registerReceiver(receiver, new IntentFilter(BroadcastActions.ACTION_CLOSE_PRIVATE_PHONE_GET));
        registerReceiver(receiver, new IntentFilter(BroadcastActions.ACTION_CONNECTED));
        // Needs the @Subscribe method onEvent; it is unregistered in onDestroy.
        EventBus.getDefault().register(this);
        Intent intent = getIntent();
        if (intent != null) {
            // Missing extras fall back to TypeUI 1, init type 0 and action 0, which leads to the
            // full choice list.
            typeUi = intent.getIntExtra("TypeUI", 1);
            initType = intent.getIntExtra(initTypeKey, defaultInitType);
            TZLog.i(TAG, "onCreate typeUI = " + typeUi);
            msgAction = intent.getIntExtra(msgActionKey, defaultMsgAction);
        }
        AnalyticsLogger.getInstance().logEvent("choose_number", "choose_number_choose_country_enter_page");

        if (typeUi == 3) {
            TZLog.d(TAG, "onCreate, msgAction:" + msgAction + ", initType:" + initType);
            if (msgAction == msgActionStart) {
                if (initType == typeUsOrCanada) {
                    TZLog.d(TAG, "onCreate, init us or ca.");
                    Intent intentToChoose = new Intent(this, GaldeRiaChooseActivity.class);
                    // Apply type 12 is the one used for the combined US-or-Canada choice.
                    intentToChoose.putExtra("applyPhoneType", 12);
                    activity.startActivity(intentToChoose);
                    // Finishing after the launch keeps this screen off the back stack.
                    finish();
                } else if (initType == typeUk) {
                    openApplyUkPage(3);
                    finish();
                } else {
                    initChoiceViews();
                }
            } else {
                // Without the start action, the intro screen receives the init type and this
                // screen closes at once.
                IntroducingGaldeRiaGetActivity.launch(this, typeUi,
                        initType,
                        101);
                finish();
            }
        } else {
            initChoiceViews();
        }
    }

    /**
     * Clearing the static layout stack lets the next instance start empty.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        TZLog.i(TAG, "onDestory...");
        TabSwitcher.subLayoutStack.clear();
        if (receiver != null) {
            unregisterReceiver(receiver);
        }
        EventBus.getDefault().unregister(this);
    }

    /**
     * A CallRateInfo of type 4 closes the screen; delivery is on the main thread.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(CallRateInfo rateEvent) {
        TZLog.d("Telos", "GaldeRiaGetActivity onEvent -- TelosEvent: " + rateEvent.getType());
        if (rateEvent.getType() == 4) {
            finish();
        }
    }

    /**
     * Back pops a sub-layout while the stack holds more than one; with only the choice layout
     * pushed, back finishes.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            TZLog.d(TAG, "--- : " + TabSwitcher.subLayoutStack.size());
            if (TabSwitcher.subLayoutStack.size() > 1) {
                restoreWelcome();
            } else {
                finish();
            }
            // Returning true consumes back, so the default back handling never runs here.
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Re-attaches the choice-row listeners when the user returns to this screen.
     */
    @Override
    public void onRestart() {
        super.onRestart();
        refreshWelcomeLayout();
    }

    @Override
    public void onStart() {
        super.onStart();
    }
}
