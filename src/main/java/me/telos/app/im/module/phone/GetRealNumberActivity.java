/*
 * Full-screen guide page that offers the user a number, with text and icon picked by the "entry"
 * extra (1 or 2, default 1). Tapping the button logs an analytics event for the entry and opens
 * the number chooser, which replaces this screen. When the network is down it first asks the app
 * to reconnect and waits. A connected broadcast then opens the chooser only while the connecting
 * flag is set, and the dialog timeout clears that flag.
 */
package me.telos.app.im.module.phone;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.Html;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import app.analytics.AnalyticsLogger;
import app.resources.DrawableRes;
import app.resources.IdRes;
import app.resources.LayoutRes2;
import app.resources.StringIds;
import app.util.BroadcastActions;
import app.util.NetworkUtil;
import app.util.ToastUtil;

import me.elrania.app.im.activity.DTActivity;
import me.elrania.app.im.activity.GaldeRiaChooseActivity;
import me.elrania.app.im.manager.AppConnectionManager;
import me.elrania.app.im.manager.DTApplication;
import me.telos.app.im.config.base.BaseTelosActivity;
import me.syvovik.app.im.log.TZLog;

public class GetRealNumberActivity extends BaseTelosActivity implements View.OnClickListener {

    public TextView titleText;
    public TextView hintText;
    public ImageView iconImage;
    public Button getButton;
    public TextView skipText;

    /**
     * 1 and 2 select the texts and analytics; other values leave the layout defaults and log
     * nothing, but the button still opens the chooser.
     */
    public int entryType;
    /**
     * True from a reconnect request until its timeout; it gates the connected broadcast.
     */
    public boolean connecting;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(LayoutRes2.activity_get_real_number);
        // -1 is MATCH_PARENT, so the window fills the screen in both directions.
        getWindow().setLayout(-1, -1);

        // The receiver is a field initializer, so it already exists here even though it is
        // declared further down; onDestroy unregisters it.
        registerReceiver(receiver, new IntentFilter(BroadcastActions.ACTION_CONNECTED));
        initRealNumberViews();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        unregisterReceiver(receiver);
    }

    // Back key is swallowed on this screen
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // 4 is KeyEvent.KEYCODE_BACK; returning true consumes it, while other keys get the default
        // handling.
        if (keyCode == 4) return true;
        return super.onKeyDown(keyCode, event);
    }

    public final void initRealNumberViews() {
        entryType = getIntent().getIntExtra("entry", 1);

        titleText = (TextView) findViewById(IdRes.activity_real_number_title);
        hintText = (TextView) findViewById(IdRes.activity_real_number_hint);
        iconImage = (ImageView) findViewById(IdRes.activity_real_number_icon);
        getButton = (Button) findViewById(IdRes.activity_real_number_get);
        skipText = (TextView) findViewById(IdRes.activity_real_number_skip);

        getButton.setOnClickListener(this);
        skipText.setOnClickListener(this);

        // Skip starts hidden, so the skip branch in onClick runs only once the view is made
        // visible.
        skipText.setVisibility(View.GONE);

        switch (entryType) {
            case 1:
                titleText.setText(StringIds.real_number_us_title);
                hintText.setText(Html.fromHtml(getString(StringIds.real_number_us_hint)));
                iconImage.setImageResource(DrawableRes.icon_telosus);
                getButton.setText(StringIds.real_number_us_btn);
                break;

            case 2:
                titleText.setText(StringIds.real_number_other_title);
                hintText.setText(Html.fromHtml(getString(StringIds.real_number_other_hint)));
                iconImage.setImageResource(DrawableRes.icon_telosfree);
                getButton.setText(StringIds.real_number_other_btn);
                break;
        }
    }

    @Override
    public void onClick(View v) {
        if (v == getButton) {
            switch (entryType) {
                case 1:
                    AnalyticsLogger.getInstance().logEvent("new_user_guide",
                            "new_user_guide_us_to_choose_number");
                    break;

                case 2:
                    AnalyticsLogger.getInstance().logEvent("new_user_guide",
                            "new_user_guide_non_us_to_choose_number");
                    break;
            }

            // While offline the chooser is not opened directly; it waits for the connected
            // broadcast that the receiver handles.
            if (!NetworkUtil.isConnected()) {
                TZLog.d("AppConnectionManager", "GaldeRiaGetActivity status:: " + AppConnectionManager
                        .getInstance().getConnectionStatus());
                DTApplication.reconnectNow();
                connecting = true;

                showDialogWithCallback(StringIds.telos_connecting_to_telos,
                        new DTActivity.TimeoutListener() {
                            @Override
                            public void onTimeout() {
                                cancelPendingDialog();
                                ToastUtil.showToast(GetRealNumberActivity.this,
                                        StringIds.telos_connecting_to_telos_failed);

                                // Clearing the flag stops a later connected broadcast from opening
                                // the chooser after the user was told the attempt failed.
                                connecting = false;
                            }
                        });
            } else {
                openChooseActivity();
            }
        } else if (v == skipText) {
            switch (entryType) {
                case 1:
                    AnalyticsLogger.getInstance().logEvent("new_user_guide",
                            "new_user_guide_us_close");
                    break;

                case 2:
                    AnalyticsLogger.getInstance().logEvent("new_user_guide",
                            "new_user_guide_non_us_close");
                    break;
            }

            finish();
        }
    }

    public final void openChooseActivity() {
        Intent i = new Intent(this, GaldeRiaChooseActivity.class);
        i.putExtra("applyPhoneType", 1);
        startActivity(i);

        // Finishing here takes the guide off the back stack, since its own back key is blocked.
        finish();
    }

    // Opens the number chooser once the pending connection attempt succeeds
    public BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals(BroadcastActions.ACTION_CONNECTED)) {
                // Connected broadcasts that arrive while no tap is waiting are ignored.
                if (connecting) {
                    openChooseActivity();
                }
            }
        }
    };


}
