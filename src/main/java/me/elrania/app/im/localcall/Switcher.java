/*
 * A compact control that switches between internet calling and a second mode, which setDinMode
 * makes either local dial-in or callback. Tapping it opens a three-entry menu. Choosing an entry
 * updates the shared AppInfo sync flag and the title text through updateSwitchState, then notifies
 * the registered SwitcherListener. When no VoIP number is stored, internet calling is forced, and
 * choosing the second mode starts phone verification instead. setDinMode must run before the title
 * shows the second mode, since it supplies that mode's label and icon.
 */
package me.elrania.app.im.localcall;

import android.content.Context;
import android.content.DialogInterface;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.core.AppInfo;
import app.dialog.MenuDialogs;
import app.resources.DrawableRes;
import app.resources.IdRes;
import app.resources.LayoutRes2;
import app.resources.StringIds;
import app.util.DialogUtil;

import java.util.ArrayList;
import java.util.List;

import me.elrania.app.im.util.DtUtil;
import me.syvovik.app.im.log.TZLog;

public class Switcher extends LinearLayout implements View.OnClickListener {

    /**
     * Resource ids that pair each call mode with its icon and keypad label; the internet ones are
     * fixed, and setDinMode picks the second mode's.
     */
    public static final int ICON_LOCALCALL = DrawableRes.icon_localcall;
    public static final int ICON_CALLBACK = DrawableRes.icon_keypad_callback;
    public static final int ICON_INTERNETCALL = DrawableRes.icon_internetcall;
    public static final int KEYPAD_LOCALCALL = StringIds.keypad_localcall;
    public static final int KEYPAD_CALLBACK = StringIds.keypad_callback;
    public static final int KEYPAD_INTERNET = StringIds.keypad_internet;
    public static final int KEYPAD_HELP = StringIds.keypad_help;
    public ImageView arrowView;

    /**
     * Callbacks from the menu: onSwitched after the mode has changed, onHelpRequested for the help
     * entry.
     */
    public interface SwitcherListener {
        void onSwitched();
        void onHelpRequested();
    }

    public TextView titleView;
    /**
     * Records which second mode applies; iconResId and labelResId hold its resources and stay 0
     * until setDinMode runs.
     */
    public boolean dinMode;
    public int iconResId;
    public int labelResId;
    /**
     * True for internet calling; copied into AppInfo's sync flag on every updateSwitchState.
     */
    public boolean internetCall;
    public Context context;
    public SwitcherListener listener;

    public Switcher(Context context, AttributeSet attr) {
        super(context, attr);

        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Either layout is inflated into this view itself, and both must contain the title and
        // arrow ids looked up next.
        if (DtUtil.isSmallScreen()) {
            inflater.inflate(LayoutRes2.ls_switcherlayout_4small, this);
        } else {
            inflater.inflate(LayoutRes2.ls_switcherlayout, this);
        }
        titleView = (TextView) this.findViewById(IdRes.textview_1_switch);
        arrowView = (ImageView) this.findViewById(IdRes.imageViewArrow);
        this.context = context;
        // Made clickable so taps reach a click listener, which setOnClickListener below installs.
        this.setClickable(true);
    }

    public boolean getIsDinMode() {
        return dinMode;
    }

    public boolean getIsInternetCallStatus() {
        return internetCall;
    }

    public final void updateSwitchState() {
        TZLog.d("Switcher", "onSwitcher Clicked !!!!!!switcher!!!!!!!!!!" + internetCall);
        // The mode is written to AppInfo before the view changes, so code reading the sync flag
        // sees the same mode as the title.
        AppInfo.getInstance().setSyncEnabled(internetCall);
        TZLog.d("Switcher", "isInterner??" + AppInfo.getInstance().getSyncEnabled());
        if (!internetCall) {
            //update the view
            titleView.setText(labelResId);
        } else {
            titleView.setText(KEYPAD_INTERNET);
        }
    }

    public Switcher useInternetCall(boolean mode) {
        // Without a VoIP number the requested mode is ignored and internet calling is forced; for
        // example, useInternetCall(false) with an empty number still sets internetCall to true.
        if (AppInfo.getInstance().getVoipNumber() == null || AppInfo.getInstance().getVoipNumber().isEmpty()) {
            internetCall = true;
        } else {
            internetCall = mode;
        }
        updateSwitchState();
        return this;
    }

    public Switcher setDinMode(boolean dinMode) {
        TZLog.i("Switcher", "setMode local dialin is available " + dinMode);
        this.dinMode = dinMode;
        if (dinMode) {
            iconResId = ICON_LOCALCALL;
            labelResId = KEYPAD_LOCALCALL;
        } else {
            iconResId = ICON_CALLBACK;
            labelResId = KEYPAD_CALLBACK;
        }
        return this;
    }

    /**
     * Gathers at most two candidate numbers, the VoIP number first and then the last stored one,
     * skipping null or empty values; count always equals the list size.
     */
    public final void showPhoneNumberPicker() {
        List<String> list = new ArrayList<String>();
        int count = 0;
        String voip = AppInfo.getInstance().getVoipNumber();
        if (voip != null && !voip.isEmpty()) {
            list.add(voip);
            count++;
        }
        String lastMsisdn = AppInfo.getInstance().getLastMessage();
        if (lastMsisdn != null && !lastMsisdn.isEmpty()) {
            count++;
            list.add(lastMsisdn);
        }

        final String[] numbers = new String[list.size()];
        String[] showNums = new String[list.size()];
        // numbers keeps the raw values that get saved, while showNums holds the formatted text
        // shown at the same index.
        for (int i = 0; i < list.size(); ++i) {
            numbers[i] = list.get(i);
            showNums[i] = DtUtil.getFormatedGaldeRiaNumber(list.get(i));
        }
        // The user is asked only when both numbers exist; for example, VoIP number A and last
        // number B show two formatted entries, and picking position 1 saves raw B as the group
        // name.
        if (count >= 2) {
            MenuDialogs.showMenuDialogWithIcons(context,
                    context.getResources().getString(StringIds.callback_phone_number_select_tip),
                    null,
                    showNums,
                    null, null,
                    new MenuDialogs.MenuSelectListener() {
                        @Override
                        public void onItemSelected(int position) {
                            AppInfo.getInstance().updateGroupName(numbers[position]);
                            TZLog.d("Switcher","callback phone number...."+AppInfo.getInstance().getGroupName());
                        }
                    },
                    new DialogInterface.OnCancelListener() {
                        @Override
                        public void onCancel(DialogInterface dialog) {
                            // Cancelling keeps any existing group name and falls back to the VoIP
                            // number only when none is set yet.
                            String mGroupName = AppInfo.getInstance().getGroupName();
                            if (mGroupName == null || mGroupName.isEmpty()) {
                                AppInfo.getInstance().updateGroupName(AppInfo.getInstance().getVoipNumber());
                            }
                            dialog.dismiss();
                        }
                    });
        } else {
            // With zero or one candidate the VoIP number is saved directly, and it is null or
            // empty when only the last stored number exists.
            AppInfo.getInstance().updateGroupName(AppInfo.getInstance().getVoipNumber());
        }
    }

    @Override
    public void onClick(View v) {

        // Positions are fixed: 0 is help, 1 is internet calling and 2 is the local or callback
        // mode; the icon array follows the same order.
        String[] items = new String[]{
                context.getResources().getString(KEYPAD_HELP),
                context.getResources().getString(KEYPAD_INTERNET),
                context.getResources().getString(labelResId)
        };

        int[] iconIds = new int[]{
                DrawableRes.icon_keypad_help,
                ICON_INTERNETCALL,
                iconResId
        };

        MenuDialogs.showMenuDialogWithIcons(context,
                null,
                null,
                items,
                iconIds,
                null,
                new MenuDialogs.MenuSelectListener() {
                    @Override
                    public void onItemSelected(int position) {
                        if (position == 0) {
                            if (listener != null) {
                                listener.onHelpRequested();
                            }
                        } else if (position == 1) {
                            internetCall = true;
                            updateSwitchState();
                            if (listener != null) {
                                listener.onSwitched();
                            }
                        } else if (position == 2) {
                            // Without a VoIP number the mode is not switched; the user is sent to
                            // the phone verification that matches dial-in or callback.
                            if (AppInfo.getInstance().getVoipNumber() == null || AppInfo.getInstance().getVoipNumber().isEmpty()) {
                                if (dinMode) {
                                    DialogUtil.verifyPhoneForKeypad(context);
                                } else {
                                    DialogUtil.verifyPhoneForCallback(context);
                                }
                            } else {
                                internetCall = false;
                                updateSwitchState();
                                if (listener != null) {
                                    listener.onSwitched();
                                }
                                // The number picker appears only when dial-in is not supported,
                                // and only after the listener has been told of the switch.
                                if (!AppInfo.getInstance().isDialInSupported()) {
                                    showPhoneNumberPicker();
                                }
                            }
                        }
                    }
                }, null);
    }

    public void setMyActionListener(SwitcherListener l) {
        listener = l;
    }

    @Override
    public void setOnClickListener(OnClickListener l) {
        // arrowView comes from the layout inflated in the constructor; showing it marks the
        // control as opening something when tapped.
        arrowView.setVisibility(View.VISIBLE);
        super.setOnClickListener(l);
    }

}
