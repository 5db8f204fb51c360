/*
 * Keeps a small overlay window on screen that shows the VPN state as text or a spinning icon.
 * onCreate builds the overlay and draws the initial DISABLED state, then registers with
 * ActivityTracker and binds to IVpnStateService. Helper classes (connection, state listener, touch
 * and click listeners) receive this service and reach its fields through the static accessors. A
 * state change is applied by setVpnState followed by refreshState, which redraws through
 * updateState. onDestroy reverses the setup: it removes the overlay, unregisters stateListener
 * from the service, then unbinds. The service is started and stopped by MainActivity and refuses
 * binding itself.
 */
package me.elrania.app.vpn.ui;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Process;
import android.os.RemoteException;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.MeasureSpec;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.resources.AnimationResIds;
import app.resources.ColorRes;
import app.resources.LayoutRes2;
import app.resources.StringIds;
import app.resources.IdRes;
import vpn.sdk.core.lib.callback.StateListener;
import vpn.sdk.core.lib.ui.FloatClickListener;
import vpn.sdk.core.lib.ui.FloatConnection;
import vpn.sdk.core.lib.ui.FloatStateListener;
import vpn.sdk.core.lib.ui.FloatTouchListener;
import vpn.sdk.core.lib.util.ActivityTracker;
import vpn.sdk.core.lib.util.Logger;

import me.elrania.app.vpn.data.VpnProfile;
import me.elrania.app.vpn.data.VpnState;
import me.elrania.app.vpn.logic.IVpnStateService;

/**
 * FloatViewService control the display of FloatView.
 */
public class FloatViewService extends Service {
    public static final String L = FloatViewService.class.getSimpleName();

    public WindowManager windowManager;
    public WindowManager.LayoutParams layoutParams;
    public LinearLayout rootView;
    /**
     * Captured once in initView and not refreshed later, for example after rotation.
     */
    public int screenWidth;
    public int screenHeight;

    public ImageView stateIcon;
    public TextView stateText;
    /**
     * Created during field initialisation, so it runs on the thread that constructs the service,
     * the main thread. Helpers get it through getHandler.
     */
    public Handler handler = new Handler();

    public IVpnStateService vpnStateService = null;
    /**
     * Starts as DISABLED, so the first updateState in onCreate shows the "off" text before the
     * service has connected.
     */
    public VpnState vpnState = VpnState.DISABLED;
    public VpnProfile vpnProfile = null;

    public final ServiceConnection serviceConnection = new FloatConnection(this);

    private boolean serviceBound;

    /**
     * Passed in with this service. onDestroy unregisters it from IVpnStateService.
     */
    public StateListener stateListener = new FloatStateListener(this);

    public static String getTag() {
        return L;
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Returning null means this service cannot be bound; it only runs when started.
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // init widget
        initView();
        // init state
        updateState();
        // Registers this service with the shared ActivityTracker before binding to the state
        // service.
        ActivityTracker.getInstance().register(this);

        Intent i = new Intent(IVpnStateService.class.getName());
        i.setPackage(getPackageName());
        // bind to the IVpnStateService of this package
        Logger.debug(L, "onCreate(),bindService, pid:", Process.myPid());
        boolean ret = getApplicationContext().bindService(i, serviceConnection,
                Context.BIND_AUTO_CREATE);
        Logger.debug(L, "onCreate(),bindService, ret:", ret);
        serviceBound = ret;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // ORs START_FLAG_REDELIVERY into the flags handed to the base Service; the returned start
        // mode comes from the base implementation.
        return super.onStartCommand(intent, START_FLAG_REDELIVERY | flags, startId);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // rootView is non-null once initView has added it; removing it takes the overlay off the
        // screen.
        if (rootView != null) {
            windowManager.removeView(rootView);
        }
        // Unregisters the callback before unbinding, while the service reference can still reach
        // the remote side.
        if (vpnStateService != null) {
            try {
                Logger.debug(L, "onDestroy() unregisterListener");
                vpnStateService.unregisterCallback(stateListener);
            } catch (RemoteException e) {
                Logger.error(L, "RemoteException:", e);
            }
        }
        // Same bind guard as in the activities, on the application context used to bind.
        if (serviceBound) {
            Logger.debug(L, "onDestroy() unbindService");
            getApplicationContext().unbindService(serviceConnection);
            serviceBound = false;
        }
    }

    /**
     * Init float widget.
     */
    public final void initView() {
        layoutParams = new WindowManager.LayoutParams();
        windowManager = (WindowManager) getApplication().getSystemService(
                Context.WINDOW_SERVICE);
        // Display size in pixels, read through the default display's getWidth and getHeight.
        screenWidth = windowManager.getDefaultDisplay().getWidth();
        screenHeight = windowManager.getDefaultDisplay().getHeight();

        LayoutInflater inflater = LayoutInflater.from(getApplication());
        rootView = (LinearLayout) inflater.inflate(LayoutRes2.vpn_float_view, null);

        stateIcon = (ImageView) rootView.findViewById(IdRes.imgState);
        stateText = (TextView) rootView.findViewById(IdRes.txtState);

        // Chooses the overlay window type: TYPE_PHONE below KitKat, TYPE_TOAST from KitKat on.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
            layoutParams.type = WindowManager.LayoutParams.TYPE_PHONE;
        } else {
            layoutParams.type = WindowManager.LayoutParams.TYPE_TOAST;
        }

        layoutParams.format = 1;
        // FLAG_NOT_FOCUSABLE keeps the overlay from taking input focus, so key input goes to the
        // window behind it.
        layoutParams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;

        // With top-left gravity, x and y are offsets from the screen's top-left corner.
        layoutParams.gravity = Gravity.TOP | Gravity.LEFT;

        // Measures with UNSPECIFIED specs to get the view's natural size before it is added. That
        // size is needed to place the view bottom-right: on a 1080x1920 screen with a 200x100
        // view, x = 880 and y = 1820.
        rootView.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED),
                MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
        layoutParams.x = screenWidth - rootView.getMeasuredWidth();
        layoutParams.y = screenHeight - rootView.getMeasuredHeight();

        layoutParams.width = WindowManager.LayoutParams.WRAP_CONTENT;
        layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;

        // Shows the overlay. It stays on screen until onDestroy removes it.
        windowManager.addView(rootView, layoutParams);

        // Both listeners receive this service and drive dragging and clicks through the static
        // accessors.
        rootView.setOnTouchListener(new FloatTouchListener(this));
        rootView.setOnClickListener(new FloatClickListener(this));
    }

    /**
     * Update state icon and text.
     */
    public final void updateState() {
        // Only CONNECTED, CONNECTING and DISABLED change the view; any other VpnState leaves the
        // last drawing in place.
        if (vpnState == VpnState.CONNECTED) {
            stateText.setText(StringIds.dc_on);
            stateText.setVisibility(View.VISIBLE);
            stateText.setBackgroundColor(getResources().getColor(ColorRes.vpn_on));
            stateIcon.clearAnimation();
            stateIcon.setVisibility(View.GONE);
        } else if (vpnState == VpnState.CONNECTING) {
            stateText.setText(StringIds.dc_connecting);
            // INVISIBLE, unlike GONE, keeps the text's space in the layout, so the overlay size
            // does not change while the icon spins.
            stateText.setVisibility(View.INVISIBLE);
            // Loads a fresh rotation animation on every call; the CONNECTED and DISABLED branches
            // clear it again.
            Animation animation = AnimationUtils.loadAnimation(this, AnimationResIds.rotating);
            stateIcon.startAnimation(animation);
            stateIcon.setVisibility(View.VISIBLE);
        } else if (vpnState == VpnState.DISABLED) {
            stateText.setText(StringIds.dc_off);
            stateText.setVisibility(View.VISIBLE);
            stateText.setBackgroundColor(getResources().getColor(ColorRes.vpn_off));
            stateIcon.clearAnimation();
            stateIcon.setVisibility(View.GONE);
        }
    }

    // accessors used by the helper classes
    public static int getScreenHeight(FloatViewService service) {
        return service.screenHeight;
    }

    public static int getScreenWidth(FloatViewService service) {
        return service.screenWidth;
    }

    public static StateListener getStateListener(FloatViewService service) {
        return service.stateListener;
    }

    public static VpnProfile getVpnProfile(FloatViewService service) {
        return service.vpnProfile;
    }

    public static VpnState getVpnState(FloatViewService service) {
        return service.vpnState;
    }

    /**
     * Helpers call this after setVpnState to redraw the overlay from the new vpnState.
     */
    public static void refreshState(FloatViewService service) {
        service.updateState();
    }

    public static Handler getHandler(FloatViewService service) {
        return service.handler;
    }

    public static WindowManager.LayoutParams getLayoutParams(FloatViewService service) {
        return service.layoutParams;
    }

    public static LinearLayout getRootView(FloatViewService service) {
        return service.rootView;
    }

    public static WindowManager getWindowManager(FloatViewService service) {
        return service.windowManager;
    }

    public static IVpnStateService getVpnStateService(FloatViewService service) {
        return service.vpnStateService;
    }

    /**
     * Like the other setters here, it returns the value it stored.
     */
    public static IVpnStateService setVpnStateService(FloatViewService service, IVpnStateService stateService) {
        service.vpnStateService = stateService;
        return stateService;
    }

    public static VpnProfile setVpnProfile(FloatViewService service, VpnProfile profile) {
        service.vpnProfile = profile;
        return profile;
    }

    public static VpnState setVpnState(FloatViewService service, VpnState state) {
        service.vpnState = state;
        return state;
    }
}
