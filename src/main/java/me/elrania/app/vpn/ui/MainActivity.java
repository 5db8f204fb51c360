/*
 * Drives the main screen: it shows the connection state, a connect/disconnect button, a credit
 * line and an info text with two highlighted keywords. onCreate wires the views and binds
 * IVpnStateService through MainConnection. Helper listeners use the static accessors, and
 * updateVpnState routes state changes to applyVpnState, which swaps the button's listener and
 * look. onStart starts FloatViewService and onStop stops it, with floatOpen preventing repeated
 * starts and stops. onDestroy unregisters stateListener and unbinds.
 */
package me.elrania.app.vpn.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Process;
import android.os.RemoteException;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import app.resources.AnimationResIds;
import app.resources.ColorRes;
import app.resources.DrawableRes;
import app.resources.LayoutRes2;
import app.resources.StringIds;
import app.resources.IdRes;
import vpn.sdk.core.lib.config.BuildFlags;
import vpn.sdk.core.lib.callback.StateListener;
import vpn.sdk.core.lib.ui.ConnectClickListener;
import vpn.sdk.core.lib.ui.DisconnectClickListener;
import vpn.sdk.core.lib.ui.MainConnection;
import vpn.sdk.core.lib.ui.MainStateListener;
import vpn.sdk.core.lib.util.ActivityTracker;
import vpn.sdk.core.lib.util.Logger;

import me.elrania.app.vpn.data.VpnError;
import me.elrania.app.vpn.data.VpnProfile;
import me.elrania.app.vpn.data.VpnState;
import me.elrania.app.vpn.logic.IVpnStateService;

/**
 * MainActivity is the first UI user will see.
 */
public class MainActivity extends Activity {
    public static final String L = MainActivity.class.getSimpleName();

    public ImageView stateImage;
    public TextView infoText;
    public TextView creditText;
    public Button connectButton;
    public ImageView rotateImage;

    public IVpnStateService vpnStateService;
    /**
     * True after this activity has started FloatViewService and not yet stopped it. It is not
     * changed if the service stops for another reason.
     */
    public boolean floatOpen = false;

    public VpnProfile vpnProfile;

    /**
     * Both listeners are built once, and applyVpnState swaps them on the same button instead of
     * creating new ones.
     */
    public View.OnClickListener connectClickListener = new ConnectClickListener(MainActivity.this);
    public View.OnClickListener disconnectClickListener =
            new DisconnectClickListener(MainActivity.this);

    /**
     * Unregistered from the service in onDestroy.
     */
    public StateListener stateListener = new MainStateListener(this);

    public final ServiceConnection serviceConnection = new MainConnection(this);

    /**
     * Records the bindService result so onDestroy unbinds only a successful bind.
     */
    private boolean serviceBound;

    public static String getTag() {
        return L;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registers this activity with the shared ActivityTracker before the views are set up.
        ActivityTracker.getInstance().register(this);

        setContentView(LayoutRes2.vpn_activity_main);

        infoText = (TextView) findViewById(IdRes.txtInfo);
        creditText = (TextView) findViewById(IdRes.txtCredit);
        stateImage = (ImageView) findViewById(IdRes.imgState);
        rotateImage = (ImageView) findViewById(IdRes.imgRotate);

        connectButton = (Button) findViewById(IdRes.btnConn);

        // connect vpn click listener
        connectButton.setOnClickListener(connectClickListener);

        // set credit text
        int usedMinute = 3;
        // Fixed values passed straight to setCredit; creditText is not updated anywhere else in
        // this class.
        int totalMinute = 100;

        setCredit(usedMinute, totalMinute);
        // Requires infoText, so it must run after the findViewById calls above.
        highlightKeywords();

        Logger.debug(L, "onCreate() bindService, pid:", Process.myPid());
        Intent intent = new Intent(IVpnStateService.class.getName());
        intent.setPackage(getPackageName());
        // Establish a connection with the IVpnStateService.
        boolean ret = getApplicationContext().bindService(intent, serviceConnection,
                Context.BIND_AUTO_CREATE);
        Logger.debug(L, "onCreate(),bindService, ret:", ret);
        // False means no connection was made, so onDestroy skips unbindService.
        serviceBound = ret;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Unregisters before unbinding, while the remote reference is still usable.
        if (vpnStateService != null) {
            try {
                Logger.debug(L, "onDestroy() unregisterListener");
                vpnStateService.unregisterCallback(stateListener);
            } catch (RemoteException e) {
                Logger.error(L, "RemoteException:", e);
            }
        }
        if (serviceBound) {
            Logger.debug(L, "onDestroy() unbindService");
            getApplicationContext().unbindService(serviceConnection);
            serviceBound = false;
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // Runs on every start; openFloatView2 ignores the call if the overlay service is already
        // running.
        openFloatView2();
    }

    @Override
    public void onStop() {
        super.onStop();
        // Stops the overlay service each time the activity leaves the screen.
        closeFloatView2();
    }

    public final void closeFloatView2() {
        Logger.debug(L, "closeFloatView(),floatOpen:", floatOpen);
        if (floatOpen) {
            // Inside this guard the toggle always sets false.
            floatOpen = !floatOpen;
            // FloatViewService.onDestroy then removes its overlay and unbinds.
            stopService(new Intent(this, FloatViewService.class));
        }
    }

    public final void openFloatView2() {
        Logger.debug(L, "openFloatView(),floatOpen:", floatOpen);
        if (!floatOpen) {
            // Set before startService, so a second call before onStop does not start the service
            // again.
            floatOpen = !floatOpen;
            Intent intent = new Intent(this, FloatViewService.class);
            startService(intent);
        }
    }

    /**
     * Formats the dc_credit string with used, then total. The string may use at most two format
     * specifiers, or String.format throws MissingFormatArgumentException.
     */
    public final void setCredit(int used, int total) {
        String credit = getString(StringIds.dc_credit);
        String info = String.format(credit, used, total);
        creditText.setText(info);
    }

    /**
     * Colours the first occurrence of each keyword yellow and makes it bold. The info string must
     * contain both keyword strings, because a start of -1 from indexOf is not a valid span range.
     */
    public final void highlightKeywords() {
        int yellow = getResources().getColor(ColorRes.vpn_yellow);
        String info = getString(StringIds.dc_infomation);

        String youtube = getString(StringIds.dc_youtube);
        String netflix = getString(StringIds.dc_netflix);

        SpannableString spanString = new SpannableString(info);

        // highlight youtube
        int start = info.indexOf(youtube);
        // The end is exclusive: a keyword of length 7 found at index 10 gets the span 10..17.
        int end = start + youtube.length();
        spanString.setSpan(new ForegroundColorSpan(yellow), start, end,
                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        spanString.setSpan(new StyleSpan(Typeface.BOLD), start, end,
                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

        // highlight netflix
        start = info.indexOf(netflix);
        // Reuses start and end for the second keyword; the spans already set for the first one are
        // kept.
        end = start + netflix.length();
        spanString.setSpan(new ForegroundColorSpan(yellow), start, end,
                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        spanString.setSpan(new StyleSpan(Typeface.BOLD), start, end,
                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

        infoText.setText(spanString);
    }

    public final void applyVpnState(VpnState state, VpnError error) {
        // Shows the error's enum constant name as a toast only in debug builds and only when the
        // error is not NO_ERROR.
        if (BuildFlags.DEBUG && error != VpnError.NO_ERROR) {
            String text = error.name();
            Toast.makeText(this, text, Toast.LENGTH_LONG).show();
        }

        if (state == VpnState.CONNECTING) {
            Logger.debug(L, "state:", state.name());
            // Removing the listener makes taps do nothing until a later state puts one back.
            connectButton.setOnClickListener(null);
            connectButton.setText(StringIds.dc_connecting);
            // A new rotation animation is loaded on each CONNECTING update and cleared by the
            // CONNECTED and DISABLED branches.
            Animation animation = AnimationUtils.loadAnimation(this, AnimationResIds.rotating);
            rotateImage.setVisibility(View.VISIBLE);
            rotateImage.startAnimation(animation);
        } else if (state == VpnState.CONNECTED) {
            Logger.debug(L, "state:", state.name());
            stateImage.setImageResource(DrawableRes.img_connected);
            connectButton.setOnClickListener(disconnectClickListener);
            connectButton.setBackgroundResource(DrawableRes.btn_disconnect);
            connectButton.setTextColor(getResources().getColor(ColorRes.vpn_gray));
            connectButton.setText(StringIds.dc_disconnect);

            // Hides the spinner and stops its animation, since the connection attempt has ended.
            rotateImage.setVisibility(View.GONE);
            rotateImage.clearAnimation();
        } else if (state == VpnState.DISABLED) {
            Logger.debug(L, "state:", state.name());
            stateImage.setImageResource(DrawableRes.img_disconnected);
            connectButton.setOnClickListener(connectClickListener);
            connectButton.setBackgroundResource(DrawableRes.btn_connect);
            connectButton.setTextColor(getResources().getColor(ColorRes.vpn_blue));
            connectButton.setText(StringIds.dc_connect);

            rotateImage.setVisibility(View.GONE);
            rotateImage.clearAnimation();
        } else {
            // Any other state leaves images and text as they were and only makes the button
            // unclickable.
            Logger.debug(L, "state:", state.name());
            // not clickable in other states
            connectButton.setOnClickListener(null);
        }
    }

    // accessors used by the helper classes
    public static VpnProfile getVpnProfile(MainActivity activity) {
        return activity.vpnProfile;
    }

    public static StateListener getStateListener(MainActivity activity) {
        return activity.stateListener;
    }

    /**
     * Does nothing if floatOpen is already true.
     */
    public static void showFloatView(MainActivity activity) {
        activity.openFloatView2();
    }

    public static IVpnStateService getVpnStateService(MainActivity activity) {
        return activity.vpnStateService;
    }

    public static IVpnStateService setVpnStateService(MainActivity activity, IVpnStateService service) {
        activity.vpnStateService = service;
        return service;
    }

    public static VpnProfile setVpnProfile(MainActivity activity, VpnProfile profile) {
        activity.vpnProfile = profile;
        return profile;
    }

    /**
     * Entry point for helpers; all state-driven UI changes go through applyVpnState.
     */
    public static void updateVpnState(MainActivity activity, VpnState state, VpnError error) {
        activity.applyVpnState(state, error);
    }
}
