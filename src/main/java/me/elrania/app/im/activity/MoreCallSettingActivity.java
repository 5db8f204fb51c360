/*
 * Runs a call-settings screen whose toggles, radio rows and list rows read and write shared state
 * held by the AppInfo singleton and by preference helpers. onCreate binds every view, applies an
 * optional launch extra, and then runs the init methods in a fixed order: anonymous toggle,
 * call-type section, quality status, click listeners and calling-type visibility. Row clicks all
 * pass through one onClick, which dispatches by view id to other activities or dialogs. A dynamic
 * sub-view container carries a tag with the layout id it shows, and handleBack reads that tag to
 * decide what to save and whether back returns to the main view or finishes.
 */
package me.elrania.app.im.activity;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.text.style.ClickableSpan;
import android.view.KeyEvent;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ToggleButton;

import app.cache.store.CallHistoryManager;
import app.core.AppInfo;
import app.dialog2.CustomDialog;
import app.galderia.GaldeRiaDataManager;
import app.resources.DrawableRes;
import app.resources.IdRes;
import app.resources.LayoutRes;
import app.resources.StringIds;
import app.ui.adapter.ClickableListAdapter;
import app.ui.adapter.EmptyListAdapter;
import app.util.BroadcastActions;
import app.util.CallerIdSettingsHelper;
import app.util.ContactListUtils;
import app.util.DialogUtil;
import app.util.LocalInfoPrefs;
import app.util.ModeConstants;
import app.util.VariousStatusPrefs;

import java.util.ArrayList;

import me.elrania.app.im.manager.DTApplication;
import me.elrania.app.im.secretary.UtilSecretary;
import me.elrania.app.im.util.DtUtil;
import me.elrania.app.im.view.TextViewFixTouchConsume;
import me.elrania.app.im.datatype.GaldeRiaItemOfMine;

/**
 * Implements View.OnClickListener so that one onClick serves every row registered in
 * setClickListeners, plus rl_anonycall.
 */
public class MoreCallSettingActivity extends DTActivity implements View.OnClickListener {
    
    /**
     * Set to this instance in onCreate and used as the context for intents and dialogs;
     * getHostActivity returns it, so it is null before onCreate runs.
     */
    public Activity activity;
    public Resources resources;
    
    public LinearLayout callSettingLayout;
    /**
     * Its tag holds an Integer layout id for the sub-view shown, or 0 after
     * setMainViewVisible(true); onResume and handleBack branch on it.
     */
    public LinearLayout dynamicViewLayout;
    public TextView titleText;
    public ImageView learnIcon;
    public RelativeLayout anonymousCallLayout;
    public LinearLayout anonymousLayout;
    public ToggleButton anonymousToggle;
    public RelativeLayout typeLayout;
    public RelativeLayout voicemailLayout;

    public RelativeLayout forwardingLayout;
    public RelativeLayout unwantCallLayout;
    public LinearLayout callingTypeLayout;

    public LinearLayout standardCallQualityLayout;
    public TextView standardCallQualityStatus;

    public LinearLayout backLayout;
    public View clearHistoryView;
    
    public LinearLayout typeTextPhoneLayout;
    public ToggleButton typeToggle;
    public TextView typeText;
    public TextView typeTip;
    /**
     * Its tag mirrors the drawable id it shows, icon_sel or icon_sel_no; selectAnonymousCallerId
     * and applyAnonymousSetting both skip it while it is null.
     */
    public ImageView anonymousIcon;

    /**
     * These lists and adapters are refreshed and resized in applyAnonymousSetting, and only when
     * the adapter is non-null.
     */
    public ListView primaryListView;
    public ClickableListAdapter primaryAdapter;
    public EmptyListAdapter secondaryAdapter;
    public ListView secondaryListView;

    /**
     * Static accessor used by the dialog callback in showNoPhoneNumberDialog to reach the host
     * context from inside an anonymous listener.
     */
    public static Activity getHostActivity(MoreCallSettingActivity activity) {
        return activity.activity;
    }

    /**
     * Every view must be bound before the init calls at the end, because each of those methods
     * dereferences the fields found here.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(LayoutRes.activity_more_call_setting);
        // activity and resources are set first because onClick, dialogs and
        // showNoPhoneNumberDialog build intents and strings from them.
        activity = this;
        resources = getResources();
        callSettingLayout = (LinearLayout) findViewById(IdRes.ll_call_setting);
        dynamicViewLayout = (LinearLayout) findViewById(IdRes.ll_dynatic_view);
        titleText = (TextView) findViewById(IdRes.call_setting_title);
        learnIcon = (ImageView) findViewById(IdRes.call_setting_learn_icon);
        anonymousLayout = (LinearLayout) findViewById(IdRes.call_setting_anonymous);
        anonymousToggle = (ToggleButton) findViewById(IdRes.call_setting_anonymous_button);
        typeLayout = (RelativeLayout) findViewById(IdRes.call_setting_type);
        voicemailLayout = (RelativeLayout) findViewById(IdRes.call_setting_voicemail);
        unwantCallLayout = (RelativeLayout) findViewById(IdRes.call_setting_unwant_call);
        forwardingLayout = (RelativeLayout) findViewById(IdRes.call_setting_forwarding);
        callingTypeLayout = (LinearLayout) findViewById(IdRes.calling_type_and_choose_ll);

        standardCallQualityLayout = (LinearLayout) findViewById(IdRes.force_standard_call_quality);
        // The quality row is shown only when the option is enabled; setClickListeners repeats the
        // same check, so a hidden row never gets a listener.
        if(AppInfo.getInstance().isStandardCallQualityOptionEnabled()){
			standardCallQualityLayout.setVisibility(View.VISIBLE);
		} else {
			standardCallQualityLayout.setVisibility(View.GONE);
		}
        standardCallQualityStatus = (TextView) findViewById(IdRes.force_standard_call_quality_status);

        backLayout = (LinearLayout) findViewById(IdRes.call_setting_back);
        clearHistoryView = findViewById(IdRes.call_setting_clear_history);
        typeTextPhoneLayout = (LinearLayout) findViewById(IdRes.call_setting_type_text_phone_layout);
        typeToggle = (ToggleButton) findViewById(IdRes.call_setting_type_button);
        typeText = (TextView) findViewById(IdRes.call_setting_type_text);
        typeTip = (TextView) findViewById(IdRes.call_setting_type_tip);
        
        anonymousCallLayout = (RelativeLayout) findViewById(IdRes.rl_anonycall);
        // rl_anonycall gets its listener here instead of in setClickListeners; onClick acts on it
        // only for the modeTwo quota.
        anonymousCallLayout.setOnClickListener(this);
        
        Intent intent = getIntent();
        if(intent != null){
            // Only when the extra's value equals "secretary_china" is the VIP flag cleared and the
            // first caller ID click recorded; a missing extra or any other value changes nothing.
            String log = intent.getStringExtra("secretary_china");
            if("secretary_china".equals(log)){
                AppInfo.getInstance().setVip(false);
                LocalInfoPrefs.saveIsFirstClickCallerid();
            }
        }
        
        // Order matters: initCallTypeSection reads typeTip, typeToggle and typeText, and
        // updateCallingTypeVisibility relies on callingTypeLayout, all bound above.
        initAnonymousToggle();
        initCallTypeSection();
        updateStandardCallQualityStatus();
        setClickListeners();
        updateCallingTypeVisibility();
    }
    
    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Refreshed on each resume because StandardCallQualityActivity, started from onClick, can
        // change the stored status.
        updateStandardCallQualityStatus();
        // Returning to a caller-id sub-view empties its children, but the tag and the container's
        // visibility stay as they were.
        if (dynamicViewLayout != null && dynamicViewLayout.getTag() != null) {
            if (((Integer)dynamicViewLayout.getTag()).intValue() == LayoutRes.call_setting_callerid) {
                dynamicViewLayout.removeAllViews();
            }
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back goes through handleBack instead of the default finish. Other keys get the default
        // handling.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            handleBack();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Initialize the anonymous call toggle
     */
    public final void initAnonymousToggle() {
        // buyGaldeRia is true when there are no caller IDs. Example: zero caller IDs with quota
        // modeTwo leaves the toggle checked and unclickable and stores muted true; with one caller
        // ID the toggle stays clickable and shows the stored muted value.
        boolean buyGaldeRia = (CallerIdSettingsHelper.getCallerIds().length == 0);
        boolean haveFreePlan = AppInfo.getInstance().getQuota() == ModeConstants.modeTwo;
        // The non-short-circuit & evaluates both already computed booleans, so the result is the
        // same as with &&.
        if((buyGaldeRia & haveFreePlan)){
            anonymousToggle.setChecked(true);
            anonymousToggle.setClickable(false);
            AppInfo.getInstance().updateMuted(true);
        }else{
            anonymousToggle.setClickable(true);
            if (AppInfo.getInstance().getMuted()) {
                anonymousToggle.setChecked(true);
            } else {
                anonymousToggle.setChecked(false);
            }
        }
        // Attached after the initial setChecked calls, so those calls do not write muted back;
        // each later user change stores the new checked state.
        anonymousToggle.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    AppInfo.getInstance().updateMuted(true);
                } else {
                    AppInfo.getInstance().updateMuted(false);
                }
                
            }
        });
    }

    /**
     * For country codes 1 and 44 this returns true without looking at the number; for any other
     * code it needs a VoIP number that is non-null and non-empty.
     */
    public final boolean hasCallbackNumber() {
        int adCountry = DtUtil.getADCountryCode();
        boolean hasPhoneNumber = true;
        if(adCountry == 1 || adCountry == 44){
            hasPhoneNumber = true;
        }else{
            String voipNumber = AppInfo.getInstance().getVoipNumber();
            hasPhoneNumber = (voipNumber != null) && (!voipNumber.isEmpty());
        }
        
        return hasPhoneNumber;
    }

    public final void initCallTypeSection() {
        final LinearLayout numberLayout = (LinearLayout) findViewById(IdRes.select_phone_number_layout);
        final RelativeLayout layout1 = (RelativeLayout) findViewById(IdRes.select_phone_main);
        final RadioButton mainRadio = (RadioButton) findViewById(IdRes.select_phone_main_radio);
        final TextView mainText = (TextView) findViewById(IdRes.select_phone_main_text);
        final RelativeLayout layout2 = (RelativeLayout) findViewById(IdRes.select_phone_second);
        final RadioButton secondRadio = (RadioButton) findViewById(IdRes.select_phone_second_radio);
        final TextView secondText = (TextView) findViewById(IdRes.select_phone_second_text);

        if (AppInfo.getInstance().isDialInSupported()) {
            // LocalDialinSpan is the clickable help part of the tip; the main wording depends on
            // whether dial-in is supported.
            typeTip.setText(UtilSecretary.getNormalSpannableString(new LocalDialinSpan(), getString(StringIds.more_call_settings_localDialin_tip), getString(StringIds.more_call_settings_callback_tip_help)));
        } else {
            typeTip.setText(UtilSecretary.getNormalSpannableString(new LocalDialinSpan(), getString(StringIds.more_call_settings_callback_tip), getString(StringIds.more_call_settings_callback_tip_help)));
        }
        TextViewFixTouchConsume.ConsumingLinkMovementMethod touchConsumeMenthod = null;
        // A link movement method is required for the ClickableSpan in typeTip to receive taps.
        typeTip.setMovementMethod(touchConsumeMenthod.getInstance());

        // Checked means sync disabled, matching the listener below, where checked stores callState
        // 1 with sync false and unchecked stores callState 0 with sync true.
        if (AppInfo.getInstance().getSyncEnabled()) {
            typeToggle.setChecked(false);
            numberLayout.setVisibility(View.GONE);
        } else {
            typeToggle.setChecked(true);
            numberLayout.setVisibility(View.VISIBLE);
        }

        // Dial-in support overrides the visibility set just above, so the number rows stay hidden
        // even when the toggle is checked.
        if (AppInfo.getInstance().isDialInSupported()) {
            typeText.setText(getString(StringIds.more_call_type_local_dialin));
            numberLayout.setVisibility(View.GONE);
        } else {
            typeText.setText(getString(StringIds.more_call_type_call_back));
        }

        // The toggle is forced off and disabled when the VoIP number is null, or when it is empty
        // and dial-in is unsupported. Example: an empty number with dial-in supported keeps the
        // toggle enabled. The listener is not attached yet, so stored state is not rewritten.
        if (AppInfo.getInstance().getVoipNumber() == null || (AppInfo.getInstance().getVoipNumber().isEmpty() && !AppInfo.getInstance().isDialInSupported())) {
            typeToggle.setChecked(false);
            typeToggle.setEnabled(false);
        }
        // In dial-in mode, the modeTwo quota also locks the toggle off.
        if (AppInfo.getInstance().isDialInSupported()) {
            if (AppInfo.getInstance().getQuota() == ModeConstants.modeTwo) {
                typeToggle.setChecked(false);
                typeToggle.setEnabled(false);
            }
        }

        // Each user change sets the call state and the sync flag and then persists the type;
        // handleBack later broadcasts from that call state.
        typeToggle.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    if(AppInfo.getInstance().isDialInSupported()){
                        numberLayout.setVisibility(View.GONE);
                    }else{
                        numberLayout.setVisibility(View.VISIBLE);
                    }
                    AppInfo.getInstance().setCallState(1);
                    AppInfo.getInstance().setSyncEnabled(false);
                } else {
                    numberLayout.setVisibility(View.GONE);
                    AppInfo.getInstance().setCallState(0);
                    AppInfo.getInstance().setSyncEnabled(true);
                }
                LocalInfoPrefs.saveCallSettingType();
            }
        });
        
        // The group name is the number currently chosen for calls. When it is empty it defaults to
        // the VoIP number, which is also persisted; otherwise it falls back to an empty string,
        // which matches neither row.
        String groupName = AppInfo.getInstance().getGroupName();
        String voipNumber = AppInfo.getInstance().getVoipNumber();
        String lastNumber = AppInfo.getInstance().getLastMessage();
        if (groupName == null || groupName.isEmpty()) {
            if (voipNumber != null && !voipNumber.isEmpty()) {
                AppInfo.getInstance().updateGroupName(voipNumber);
                groupName = voipNumber;
            } else {
                groupName = "";
            }
        }
        
        if (voipNumber != null && !voipNumber.isEmpty()) {
            layout1.setVisibility(View.VISIBLE);
            mainText.setText(getString(StringIds.blocked_call_to)+":"+DtUtil.getFormatedGaldeRiaNumber(voipNumber));
            // The main radio starts checked only when the stored group name equals the VoIP
            // number.
            if (AppInfo.getInstance().getVoipNumber().equals(groupName)) {
                mainRadio.setChecked(true);
            }
        } else {
            layout1.setVisibility(View.GONE);
        }

        // The second row offers the number from getLastMessage and appears only when that value is
        // non-empty.
        if (lastNumber != null && !lastNumber.isEmpty()) {
            layout2.setVisibility(View.VISIBLE);
            secondText.setText(getString(StringIds.blocked_call_to)+":"+DtUtil.getFormatedGaldeRiaNumber(lastNumber));
            if (AppInfo.getInstance().getLastMessage().equals(groupName)) {
                secondRadio.setChecked(true);
            }
        } else {
            // With no second number, the second row and the main radio are hidden, and the group
            // name is reset to the VoIP number if it differs. Example: VoIP number X and group
            // name Y become group name X.
            layout2.setVisibility(View.GONE);
            mainRadio.setVisibility(View.GONE);
            if (voipNumber != null && !voipNumber.equals(groupName)) {
                AppInfo.getInstance().updateGroupName(AppInfo.getInstance().getVoipNumber());
            }
        }

        // A click on an already checked row returns early; otherwise it stores that row's number
        // and sets both radios explicitly so only one shows as checked.
        layout1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mainRadio.isChecked()) {
                    return;
                }
                AppInfo.getInstance().updateGroupName(AppInfo.getInstance().getVoipNumber());
                mainRadio.setChecked(true);
                secondRadio.setChecked(false);
            }
        });

        layout2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (secondRadio.isChecked()) {
                    return;
                }
                AppInfo.getInstance().updateGroupName(AppInfo.getInstance().getLastMessage());
                mainRadio.setChecked(false);
                secondRadio.setChecked(true);
            }
        });
    }

    /**
     * The null check lets this run before the status view is bound; onCreate calls it only after
     * binding.
     */
    public final void updateStandardCallQualityStatus() {
        if (standardCallQualityStatus != null) {
            boolean on = VariousStatusPrefs.isStandardCallQualityButtonStatus();
            if(on){
                standardCallQualityStatus.setText(getString(StringIds.on));
            }else{
                standardCallQualityStatus.setText(getString(StringIds.off));
            }
        }
    }
    
    /**
     * These listeners route the rows to onClick; standardCallQualityLayout is included only when
     * its option is enabled, matching its visibility set in onCreate.
     */
    public final void setClickListeners() {
        anonymousLayout.setOnClickListener(this);
        typeLayout.setOnClickListener(this);
        voicemailLayout.setOnClickListener(this);
        unwantCallLayout.setOnClickListener(this);
        forwardingLayout.setOnClickListener(this);
        backLayout.setOnClickListener(this);
        clearHistoryView.setOnClickListener(this);
        if(AppInfo.getInstance().isStandardCallQualityOptionEnabled()){
            standardCallQualityLayout.setOnClickListener(this);
        }
    }

    @Override
    public void onClick(View v) {
        // Dispatches on the clicked view id; any id without a branch is ignored.
        int id = v.getId();
        if (id == IdRes.call_setting_back) {
            handleBack();
        } else if (id == IdRes.call_setting_anonymous) {
            // nothing to do for this row
        } else if (id == IdRes.force_standard_call_quality) {
            Intent standardCallQualityIntent = new Intent(activity,StandardCallQualityActivity.class);
            activity.startActivity(standardCallQualityIntent);
        } else if (id == IdRes.rl_anonycall) {
            // The link-account dialog is shown only for the modeTwo quota; for any other quota
            // this click does nothing.
            if (AppInfo.getInstance().getQuota() == ModeConstants.modeTwo) {
                DialogUtil.showLinkAccountDialog(this,
                        getString(StringIds.unbind_buy_privatenum_sucess_secretary_after24hour_link));
            }
        } else if (id == IdRes.callerid_setting_anonymous) {
            selectAnonymousCallerId();
        } else if (id == IdRes.call_setting_clear_history) {
            showClearHistoryDialog();
        }else if(id == IdRes.call_setting_voicemail){
            // A null list is ignored. An empty list opens a dialog leading to getting a number,
            // one number opens its voicemail screen with VoicemailType 2, and more numbers open
            // the number list flagged AutoSetVoiceMail.
            ArrayList<GaldeRiaItemOfMine> list = GaldeRiaDataManager.getInstance().getUnsuspendedList();
            if (list != null) {
                if(list.size() == 0){
                    showNoPhoneNumberDialog(StringIds.more_setup_call_voicemail,StringIds.more_setup_call_voicemail_no_phone_number);
                }else if(list.size() == 1){
                    Intent intent = new Intent(activity, GaldeRiaVoiceMailActivity.class);
                    intent.putExtra("GaldeRiaItemOfMine", list.get(0));
                    intent.putExtra("VoicemailType", 2);
                    activity.startActivity(intent);
                }else{
                    Intent intent = new Intent(activity, MoreCallSettingNumberListActivity.class);
                    intent.putExtra("AutoSetVoiceMail", true);
                    activity.startActivity(intent);
                }
            }
        }else if(id == IdRes.call_setting_forwarding){
            // Same count-based routing as voicemail: one number opens its settings screen
            // directly, and several open the list flagged AutoSetCallForward.
            ArrayList<GaldeRiaItemOfMine> list = GaldeRiaDataManager.getInstance().getUnsuspendedList();
            if (list != null) {
                if(list.size() == 0){
                    showNoPhoneNumberDialog(StringIds.more_setup_call_forwarding,StringIds.more_setup_call_forwarding_no_phone_number);
                }else if(list.size() == 1){
                    Intent intent = new Intent(activity, GaldeRiaSettingActivity.class);
                    intent.putExtra("GaldeRiaItemOfMine", list.get(0));
                    activity.startActivity(intent);
                }else{
                    Intent intent = new Intent(activity, MoreCallSettingNumberListActivity.class);
                    intent.putExtra("AutoSetCallForward", true);
                    activity.startActivity(intent);
                }
            }
        }else if(id == IdRes.call_setting_unwant_call){
            // Same count-based routing: one number opens its mute screen with IncomingType 2, and
            // several open the list flagged AutoSetBlockCall.
            ArrayList<GaldeRiaItemOfMine> list = GaldeRiaDataManager.getInstance().getUnsuspendedList();
            if (list != null) {
                if(list.size() == 0){
                    showNoPhoneNumberDialog(StringIds.more_setup_call_block,StringIds.more_setup_call_block_no_phone_number);
                }else if(list.size() == 1){
                    Intent intent = new Intent(activity, GaldeRiaSettingMuteActivity.class);
                    intent.putExtra("GaldeRiaItemOfMine", list.get(0));
                    intent.putExtra("IncomingType", 2);
                    activity.startActivity(intent);
                }else{
                    Intent intent = new Intent(activity, MoreCallSettingNumberListActivity.class);
                    intent.putExtra("AutoSetBlockCall", true);
                    activity.startActivity(intent);
                }
            }
        }
    }
    
    /**
     * The first button, labelled No, only dismisses; the Yes button dismisses and then clears the
     * history.
     */
    public final void showClearHistoryDialog() {
        CustomDialog.createWithNoteAndTwoButtons(this, 
                getResources().getString(StringIds.history_clear_all_dialog_title), 
                getResources().getString(StringIds.history_clear_all_dialog_content), 
                null, 
                getResources().getString(StringIds.no), 
                new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                }, getResources().getString(StringIds.yes), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        
                        // clear history record
                        CallHistoryManager.getInstance().clearHistory(false);
                        // After clearing, message sync is disabled and the record list emptied,
                        // then updateOpen(false) runs, all before the broadcast goes out.
                        CallHistoryManager.getInstance().setMessageSyncEnabled(false);
                        CallHistoryManager.getInstance().clearRecordList();
                        
                        AppInfo.getInstance().updateOpen(false);
                        
                        // The broadcast goes through the application object so that receivers
                        // registered for CALL_HISTORY_CLEARED anywhere in the app get it.
                        DTApplication.getInstance().sendBroadcast(new Intent(BroadcastActions.CALL_HISTORY_CLEARED));
                    }
                });   
    }
    
    /**
     * Returns early when the icon's tag already says icon_sel; otherwise it marks the icon
     * selected and applies an unpaid anonymous caller ID. The tag is cast to Integer, so it must
     * already be set.
     */
    public void selectAnonymousCallerId() {
        if (anonymousIcon != null) {
            int tag = ((Integer) anonymousIcon.getTag()).intValue();
            if (tag == DrawableRes.icon_sel) {
                return;
            }

            anonymousIcon.setImageResource(DrawableRes.icon_sel);
            anonymousIcon.setTag(Integer.valueOf(DrawableRes.icon_sel));
            applyAnonymousSetting(false, "anonymous");
        }
    }
    
    /**
     * Stores the paid flag and caller ID, then refreshes both lists and recomputes their heights
     * from their children.
     */
    public final void applyAnonymousSetting(boolean isPaid, String callerId) {
        AppInfo info = AppInfo.getInstance();
        info.setPaid(isPaid);
        info.setCallerId(callerId);
        if(primaryAdapter != null){
            primaryAdapter.notifyDataSetChanged();
            ContactListUtils.setListViewHeightByChildren(primaryListView);
        }
        if(secondaryAdapter != null){
            secondaryAdapter.notifyDataSetChanged();
            ContactListUtils.setListViewHeightByChildren(secondaryListView);
        }
        // For "anonymous" it returns here, so an icon_sel set by selectAnonymousCallerId stays;
        // any other caller ID falls through and switches the icon to icon_sel_no.
        if ("anonymous".equals(callerId)) {
            return;
        }
        if (anonymousIcon != null) {
            anonymousIcon.setImageResource(DrawableRes.icon_sel_no);
            anonymousIcon.setTag(Integer.valueOf(DrawableRes.icon_sel_no));
        }
    }
    
    /**
     * Hides the learn icon, saves and broadcasts the call type, saves caller-id choices when that
     * sub-view is showing, then either returns to the main view or finishes.
     */
    public final void handleBack() {
        if (learnIcon != null) {
            learnIcon.setVisibility(View.GONE);
        }

        // The call type is saved and broadcast once on every back press, whichever view is showing;
        // for the call-type sub-view it is done below. State 0 announces the Wi-Fi type; any other
        // value announces callback.
        if (!Integer.valueOf(LayoutRes.call_setting_type).equals(dynamicViewLayout.getTag())) {
            LocalInfoPrefs.saveCallSettingType();
            if (AppInfo.getInstance().getCallState() == 0) {
                DTApplication.getInstance().sendBroadcast(new Intent(BroadcastActions.WIFI_CALL_TYPE_SELECTED));
            } else {
                DTApplication.getInstance().sendBroadcast(new Intent(BroadcastActions.CALLBACK_CALL_TYPE_SELECTED));
            }
        }
        // The tag is null when it was never set, and 0 after setMainViewVisible(true); neither
        // value matches a branch below.
        Integer num = (Integer) dynamicViewLayout.getTag();
        if (num != null) {
            if (num.intValue() == LayoutRes.call_setting_type) {
                LocalInfoPrefs.saveCallSettingType();
                if (AppInfo.getInstance().getCallState() == 0) {
                    DTApplication.getInstance().sendBroadcast(new Intent(BroadcastActions.WIFI_CALL_TYPE_SELECTED));
                } else {
                    DTApplication.getInstance().sendBroadcast(new Intent(BroadcastActions.CALLBACK_CALL_TYPE_SELECTED));
                }
            } else if (num.intValue() == LayoutRes.call_setting_callerid) {
                // Leaving the caller-id sub-view persists the chosen phone number and the primary
                // flag.
                LocalInfoPrefs.saveCalleridPhoneNumber();
                LocalInfoPrefs.saveIsCallerIdPrimary();
            }
        }
        // A hidden main layout means a sub-view is showing, so back restores the main view and its
        // title; otherwise the activity finishes.
        if (callSettingLayout.getVisibility() == View.GONE) {
            setMainViewVisible(true);
            titleText.setText(getString(StringIds.more_call_settings_title));
        } else {
            finish();
        }
    }
    /**
     * Showing the main view resets the tag to 0 and removes the sub-view's children; hiding it
     * only swaps visibility, leaving the tag and content to the caller.
     */
    public final void setMainViewVisible(boolean visible) {
        if(visible){
            callSettingLayout.setVisibility(View.VISIBLE);
            dynamicViewLayout.setVisibility(View.GONE);
            dynamicViewLayout.setTag(Integer.valueOf(0));
            dynamicViewLayout.removeAllViews();
        } else {
            callSettingLayout.setVisibility(View.GONE);
            dynamicViewLayout.setVisibility(View.VISIBLE);
        }
    }
    /**
     * Tapping the tip link opens the introduction screen with callType 1 when dial-in is
     * supported, or 2 otherwise.
     */
    public class LocalDialinSpan extends ClickableSpan{
        @Override
        public void onClick(View widget) {
            Intent intent = new Intent(MoreCallSettingActivity.this, IntroducingLocalCallCallActivity.class);
            if(AppInfo.getInstance().isDialInSupported()){
                intent.putExtra("callType", 1);
            }else{
                intent.putExtra("callType", 2);
            }
            MoreCallSettingActivity.this.startActivity(intent);
        }
    }
    /**
     * A one-button dialog whose Continue button dismisses it and starts GaldeRiaGetActivity from
     * the host activity; strings come from the resources field set in onCreate.
     */
    public final void showNoPhoneNumberDialog(int titleId,int messageId){
        CustomDialog.createWithNoteAndPrimaryButton(activity,
                resources.getString(titleId),
                resources.getString(messageId),
                null, resources.getString(StringIds.btn_continue),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        GaldeRiaGetActivity.start(MoreCallSettingActivity.getHostActivity(MoreCallSettingActivity.this));
                    }
                });
    }

    /**
     * The calling-type section is shown only when hasCallbackNumber is true; a null layout makes
     * this a no-op.
     */
    public final void updateCallingTypeVisibility() {
        if (callingTypeLayout == null) return;
        if (hasCallbackNumber()) {
            callingTypeLayout.setVisibility(View.VISIBLE);
        } else {
            callingTypeLayout.setVisibility(View.GONE);
        }
    }
}
