/*
 * Shows a title-less confirmation screen with a continue button, keeps the "vpnIntent" extra it
 * was launched with, and binds to this package's IVpnStateService through an AllowConnection. The
 * static accessors at the end let helper classes read vpnIntent and store the service reference.
 * Permission results come back through onActivityResult. A result of OK on request 0 or 1 stops
 * the VPN through the service and finishes. A cancel on request 0 asks again with request 1. A
 * cancel on request 1 records USER_CANCELED on the service and finishes. The back key is
 * swallowed, so these result paths are the only ways out shown here.
 */
package me.elrania.app.vpn.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.Process;
import android.os.RemoteException;
import android.view.KeyEvent;
import android.view.Window;
import android.widget.Button;

import app.resources.LayoutRes2;
import app.resources.IdRes;
import vpn.sdk.core.lib.stats.StatsTracker;
import vpn.sdk.core.lib.ui.AllowClickListener;
import vpn.sdk.core.lib.ui.AllowConnection;
import vpn.sdk.core.lib.ui.VpnPrepareHelper;
import vpn.sdk.core.lib.util.Logger;

import me.elrania.app.vpn.data.VpnError;
import me.elrania.app.vpn.logic.IVpnStateService;

/**
 * AllowActivity used ask user to confirm VPN usage.
 */
public class AllowActivity extends Activity {
    /**
     * Log tag used by every Logger call in this class; getTag also returns it.
     */
    public static final String L = AllowActivity.class.getSimpleName();
    public IVpnStateService vpnStateService;
    public Button continueButton;
    public Intent vpnIntent;
    /**
     * onActivityResult compares against the literal 0, not this field, so changing this value
     * alone would stop the first request from matching.
     */
    public final int permissionRequestCode = 0;

    /**
     * Created with this activity so it can hand the service back. It is bound in onCreate and
     * unbound in onDestroy.
     */
    public final ServiceConnection serviceConnection = new AllowConnection(this);

    /**
     * Holds the bindService result so onDestroy only unbinds a bind that succeeded. Unbinding a
     * connection that was never bound throws IllegalArgumentException.
     */
    private boolean serviceBound;

    public static String getTag() {
        return L;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(LayoutRes2.vpn_activity_allow);

        Intent i = getIntent();
        if (i != null) {
            // get the vpnIntent
            Intent vpnIntent = (Intent) i.getParcelableExtra("vpnIntent");
            Logger.debug(L, "onCreate() vpnIntent:", vpnIntent);
            this.vpnIntent = vpnIntent;
        }

        continueButton = (Button) findViewById(IdRes.btnContinue);
        continueButton.setOnClickListener(new AllowClickListener(this));

        Logger.debug(L, "onCreate() bindService, pid:", Process.myPid());
        // The action name together with setPackage makes the intent explicit to this app.
        // bindService rejects implicit service intents on Android 5.0 and later.
        Intent intent = new Intent(IVpnStateService.class.getName());
        intent.setPackage(getPackageName());
        // Binds on the application context, so onDestroy must unbind on that same context.
        boolean ret = getApplicationContext().bindService(intent, serviceConnection,
                Context.BIND_AUTO_CREATE);
        Logger.debug(L, "onCreate(),bindService, ret:", ret);
        serviceBound = ret;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Unbinds whenever the bind succeeded, whether or not a service reference has arrived.
        if (serviceBound) {
            Logger.debug(L, "onDestroy() unbindService");
            getApplicationContext().unbindService(serviceConnection);
            serviceBound = false;
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Returning true consumes the back key so the screen cannot be dismissed before a
        // permission result arrives.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onActivityResult(int request, int result, Intent data) {
        Logger.debug(L, "onActivityResult() requestCode:", request);
        // Two-step flow: request 0 cancelled leads to requestPermission(this, 1); when request 1
        // is also cancelled, the cancel is reported and the screen finishes. The user therefore
        // sees at most two prompts from this method.
        if (request == 0) {
            if (result == Activity.RESULT_OK) {
                // Does nothing if the service connection has not delivered a reference yet.
                stopVpn();
                StatsTracker.getInstance().trackEvent("vpn2", "allowactivity_agree", null, 0L);
                finish();
            } else {
                StatsTracker.getInstance().trackEvent("vpn2", "allowactivity_cancel", null, 0L);
                // if user cancel, need to confirm again
                VpnPrepareHelper.requestPermission(this, 1);
            }
        } else if (request == 1) {
            if (result == Activity.RESULT_OK) {
                stopVpn();
                StatsTracker.getInstance().trackEvent("vpn2", "allowactivity_agree", null, 0L);
                finish();
            } else {
                // user cancelled again, report the cancellation
                reportUserCanceled();
                StatsTracker.getInstance().trackEvent("vpn2", "allowactivity_cancel", null, 0L);
                finish();
            }
        } else {
            // Unknown request codes fall through to the default Activity handling.
            super.onActivityResult(request, result, data);
        }
    }

    /**
     * Calls stop on the bound service. It is skipped when the reference is null, and a
     * RemoteException is logged rather than rethrown.
     */
    public final void stopVpn() {
        if (vpnStateService != null) {
            try {
                vpnStateService.stop();
            } catch (RemoteException e) {
                Logger.error(L, "RemoteException:", e);
            }
        }
    }

    /**
     * Same guard and error handling as stopVpn, but it stores USER_CANCELED as the service's error
     * instead of stopping.
     */
    public final void reportUserCanceled() {
        if (vpnStateService != null) {
            try {
                vpnStateService.setError(VpnError.USER_CANCELED);
            } catch (RemoteException e) {
                Logger.error(L, "RemoteException:", e);
            }
        }
    }

    // accessors used by the helper classes
    public static IVpnStateService setVpnStateService(AllowActivity activity, IVpnStateService service) {
        // Returns its argument so a caller can assign and use the reference in one expression.
        activity.vpnStateService = service;
        return service;
    }

    /**
     * Null when onCreate found no "vpnIntent" extra.
     */
    public static Intent getVpnIntent(AllowActivity activity) {
        return activity.vpnIntent;
    }
}
