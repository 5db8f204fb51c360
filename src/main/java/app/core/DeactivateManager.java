/*
 * Tears down a user's local account state and runs the device deactivation flow with its dialogs.
 * A user deactivating their own device goes through deactivateMyself, which wipes local stores
 * with resetAfterDeactivate and then shows a non-cancelable dialog that exits the app.
 * Deactivating another device goes through deactivateDevice: it starts a timeout timer, shows a
 * progress dialog, messages the target device and sends a server request. Whichever comes first,
 * handleDeactivateResponse or onTimer, dismisses the progress dialog and stops the timer. A device
 * that receives such a message passes it to handleDeactivatedMessage, which deactivates only when
 * the message targets this device.
 */
package app.core;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.res.Resources;

import app.analytics.AnalyticsLogger;
import app.billing2.BillingDatabase;
import app.billing2.BrainTreeQuota;
import app.billing2.GooglePlayQuota;
import app.billing2.PaypalQuota;
import call.dialin.NumberIdPrefs;
import app.call.feedback.CallQualityFeedbackStore;
import app.callhistory.db.DatabaseHelper;
import app.conversation.ConversationManager;
import app.dialog2.CustomDialog;
import app.group.GroupServiceManager;
import app.resources.StringIds;
import app.ui.guide.CountdownProgressDialog;
import app.util.AppIconBadger;
import app.util.CallPrefs;
import app.util.CallerIdStore;
import app.checkin.CheckinManager;
import app.util.ConferenceStore;
import app.util.CountryCodePrefs;
import app.util.CreditsRemindStore;
import app.util.CurrentActivity;
import app.util.LocalInfoPrefs;
import app.util.LocalInfoStore;
import app.util.MoreSettingsStore;
import app.util.MoreUsagePrefs;
import app.util.PopularizeTips;
import app.util.RefreshPreferences;
import app.util.SecurePrefs;
import app.util.SmsTipsPrefs;
import app.util.ToolsForNotification;
import app.util.VariousStatusPrefs;

import java.io.File;
import java.util.ArrayList;

import me.elrania.app.im.ad.AdConfig;
import me.elrania.app.im.datatype.message.DTMessageFactory;
import me.elrania.app.im.manager.DTApplication;
import me.elrania.app.im.tp.TpClient;
import me.elrania.app.im.util.DTSystemContext;
import me.elrania.app.im.util.DTTimer;
import me.elrania.app.im.util.DtUtil;
import me.syvovik.app.im.datatype.DTRestCallBase;
import me.syvovik.app.im.datatype.message.DTMessage;
import me.syvovik.app.im.log.TZLog;

import org.json.JSONException;
import org.json.JSONObject;

public class DeactivateManager implements DTTimer.OnTimerListener {

	private static final String TAG = "DeactivateMgr";
	
	/**
	 * Lazily created singleton; volatile lets the unsynchronized first null check in getInstance
	 * see a fully built object.
	 */
	private volatile static DeactivateManager instance = null;
	
	/**
	 * Timeout for the pending deactivateDevice request; null when none is pending.
	 */
	private DTTimer deactivateTimer;
	/**
	 * Progress dialog shown while a device deactivation is pending; replaced or cleared by
	 * showProgressDialog and dismissProgressDialog.
	 */
	CountdownProgressDialog progressDialog = null;
	
	/**
	 * Receives the outcome of each deactivateDevice request from handleDeactivateResponse. The
	 * timeout path does not notify these listeners.
	 */
	private ArrayList<StateListener> listeners = new ArrayList<StateListener>();

	private DeactivateManager() {
		
	}

	/**
	 * Double-checked locking that uses TpClient.class as the lock, so it shares that monitor with
	 * any other code locking on the same class object.
	 */
	public static DeactivateManager getInstance() {
		if (null == instance) {
			synchronized (TpClient.class) {
				if (null == instance) {
					instance = new DeactivateManager();
				}
			}
		}
		return instance;
	}
	
	public void addListener(StateListener l) {
		// contains uses equals, so a second registration of an equal listener is logged and
		// dropped, and each listener is notified once per response.
		if (!listeners.contains(l)) {
			listeners.add(l);
		} else {
			TZLog.e(TAG, "the listener already in list");
		}
	}
	
	public void removeListener(StateListener l) {
		listeners.remove(l);
	}
	
	/**
	 * deactiveMyself
	 * 
	 * use when the user deactive itself
	 */
	public static void deactivateMyself() {
		// Local data is wiped before the dialog is attempted, so the wipe still happens when the
		// app is in the background and the dialog is skipped.
		TZLog.i(TAG, "DeactivateMyself...");
		resetAfterDeactivate();
		showDeactivateConfirmDialog();
	}
	
	/**
	 * On resume: a deactivation that came while the app was in the background wiped the local
	 * data but could not show its dialog; it is shown now, and its button leaves the app.
	 */
	public static void check() {
		if (AppInfo.getInstance().isDeactivated()) {
			TZLog.i(TAG, "check: deactivated while in the background");
			showDeactivateConfirmDialog();
		}
	}

	public static void showDeactivateFailedDialog() {
		// No dialog can be shown without a foreground activity, so the failure is then reported
		// only through the listeners.
		if (DTApplication.getInstance().isInBackground() || DTApplication.getInstance().getDtActivity() == null) {
			return;
		}
		Resources resource = DTApplication.getInstance().getResources();
		CustomDialog.createWithNoteAndPrimaryButton(DTApplication.getInstance().getDtActivity(), 
				resource.getString(StringIds.warning), 
				resource.getString(StringIds.deactivate_text_failed), 
				null, 
				resource.getString(StringIds.close), 
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				}
		);
	}
	
    /**
     * showDeactivateDialog
     * 
     * when the user deactivate itself, show this dialog
     */
    public static void showDeactivateConfirmDialog() {
    	TZLog.i(TAG, "ShowDialogForDeactivateMyself...");

    	// When this returns early, setHidden(false) at the end is also skipped.
    	if (DTApplication.getInstance().isInBackground() || DTApplication.getInstance().getDtActivity() == null) {
			return;
		}
		
    	Resources resource = DTApplication.getInstance().getResources();
    	Dialog dialog = CustomDialog.createWithNoteAndPrimaryButton(DTApplication.getInstance().getDtActivity(),
				resource.getString(StringIds.warning),
				resource.getString(StringIds.deactivate_text_ok),
				null,
				resource.getString(StringIds.ok),
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						
						// Clears the launcher badge count before exiting, because the local data
						// behind it has already been wiped.
						AppIconBadger.applyCount(DTApplication.getInstance().getDtActivity(), 0);
						DtUtil.exit();
					}
				});
		// With cancel and outside touch disabled, the OK button, which exits the app, is the only
		// way to close this dialog.
		dialog.setCancelable(false);
		dialog.setCanceledOnTouchOutside(false);
		// Reverses the setHidden(true) made at the start of resetAfterDeactivate, and is reached
		// only once the dialog has been created.
		AppInfo.getInstance().setHidden(false);
    }
    
    public static CustomDialog showDeactivateTimeoutDialog() {
        // Returns null when there is no foreground activity, so callers must null-check the result
        // before using the dialog.
        if (DTApplication.getInstance().isInBackground()
                || DTApplication.getInstance().getDtActivity() == null) {
            return null;
        }
        Resources resource = DTApplication.getInstance().getResources();
        CustomDialog dialog = CustomDialog.createWithNoteAndTwoButtons(
                DTApplication.getInstance().getDtActivity(),
                resource.getString(StringIds.tips),
                resource.getString(StringIds.deactivate_text_failed_timeout),
                null, resource.getString(StringIds.close),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                }, resource.getString(StringIds.dialog_disconnected_retry),
                null);
        return dialog;
    }
    
    /**
     * showDeactivateInCallDialog
     * 
     * When the user wants to deactivate itself when in call, show this dialog
     */
    public static void showDeactivateInCallDialog(Activity activity) {
    	// Unlike the other dialog helpers, this one has no background check and relies on the
    	// caller passing a live activity.
    	Resources resource = activity.getResources();
    	CustomDialog.createWithNoteAndPrimaryButton(
    			activity,
    			resource.getString(StringIds.warning),
    			resource.getString(StringIds.deactivate_text_incall),
    			null,
    			resource.getString(StringIds.ok),
    			new DialogInterface.OnClickListener() {	
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				});
    }
	
    /**
     * resetAfterDeactivate
     * called when the user has deactivated himself/herself
     */
    public static void resetAfterDeactivate() {
		TZLog.i(TAG, "initDeactivate...");
		
		// reset Preference
		AppInfo.getInstance().setHidden(true); //hide it first
		AppInfo.getInstance().setRewardFlag(false);
		// Disconnects before the tables and preferences below are cleared.
		TpClient.getInstance().disconnect();
		
		DatabaseHelper.getInstance().clearAllTables();
		
		BillingDatabase.getInstance().clearAll();
		ToolsForNotification.cancelAllNotifications(DTApplication.getInstance().getBaseContext());
		
		LocalInfoPrefs.clearLocalPreferences();
		CountryCodePrefs.clearCountryCodePrefs();
		SecurePrefs.clearAllSecureValues();

		CallerIdStore.clearAll();
		ConferenceStore.clearAll();
		LocalInfoStore.clearAll();
		NumberIdPrefs.clearAll();
		
		PopularizeTips.clearAllTips();
		
		MoreSettingsStore.clearSettings();
		MoreUsagePrefs.clearUsage();
		
		CheckinManager.clearCheckinData();
		
		CallPrefs.clearCallPrefs();
		
		RefreshPreferences.clearPrefs();
		CallQualityFeedbackStore.clearState();
		CreditsRemindStore.clearExpiredCreditsRemind();
		SmsTipsPrefs.clearPrefs();
		VariousStatusPrefs.clearAll();
		
		AppConfig.getInstance().clearPreferences();
		AdConfig.getInstance().clearPreferences();
		GroupServiceManager.getInstance().clearConfig();
		
		PaypalQuota.getInstance().clearConfig();
		GooglePlayQuota.getInstance().clearConfig();
		BrainTreeQuota.getInstance().clearConfig();
		
		// delete all files in the document folder
		String folder = DTSystemContext.getDocumentHomeFolder();
		File dir = new File(folder);
		if (dir.isDirectory()) {
			String[] files = dir.list();
			for (int i = 0; i < files.length; i++) {
				TZLog.d("deactiveMgr", String.format("delete file(%s)", files[i]));
				new File(dir, files[i]).delete();
			}
		}
    }

	public static void resetForSwitchElrania() {
		// Clears most of the same stores as resetAfterDeactivate, with these differences: it
		// leaves the account visible, keeps the connection open and reloads local properties. It
		// also clears conversations, but keeps the reward flag, the payment quotas and the
		// document folder.
		TZLog.i(TAG, "initDeactivateForSwitchElrania...");
		
		// reset Preference
		AppInfo.getInstance().setHidden(false);
		
		DatabaseHelper.getInstance().clearAllTables();
		
		BillingDatabase.getInstance().clearAll();
		ToolsForNotification.cancelAllNotifications(DTApplication.getInstance().getBaseContext());
		
		LocalInfoPrefs.clearLocalPreferences();
		// Local properties are reloaded right after being cleared, so later readers find freshly
		// loaded values rather than an empty store.
		LocalInfoPrefs.loadLocalProperties();
		CountryCodePrefs.clearCountryCodePrefs();
		SecurePrefs.clearAllSecureValues();

		CallerIdStore.clearAll();
		ConferenceStore.clearAll();
		LocalInfoStore.clearAll();
		NumberIdPrefs.clearAll();
		
		MoreSettingsStore.clearSettings();
		MoreUsagePrefs.clearUsage();
		
		CheckinManager.clearCheckinData();
		
		CallPrefs.clearCallPrefs();
		
		RefreshPreferences.clearPrefs();
		PopularizeTips.clearAllTips();
		CallQualityFeedbackStore.clearState();
		CreditsRemindStore.clearExpiredCreditsRemind();
		SmsTipsPrefs.clearPrefs();
		VariousStatusPrefs.clearAll();

		ConversationManager.getInstance().clear();
		
		AppConfig.getInstance().clearPreferences();
		AdConfig.getInstance().clearPreferences();
		GroupServiceManager.getInstance().clearConfig();
	}
	
	/**
	 * deactivate the specified device
	 * 
	 * @param deviceId: the deviceId that need to be deactivated
	 */
	public void deactivateDevice(String deviceId) {
		TZLog.i(TAG, "deactivateSpecifiedDevice, deviceId:" + deviceId);
		// A null or empty id returns before any timer, dialog or request is started, so no
		// response or timeout will follow.
		if (deviceId == null || "".equals(deviceId)) {
			return;
		}
		
		// The timer starts before anything is sent, so a request that never gets an answer still
		// ends in the server-unreachable dialog.
		startDeactivateTimer();
		showProgressDialog(StringIds.deactivate_progess_tip);
		sendDeactivatedMessage(deviceId);
		
		// The peer message above and this server request are both sent, and only this request's
		// response reaches handleDeactivateResponse.
		TpClient.getInstance().deactivateSpecifiedDevice(0, 0, deviceId);
	}
	
	public void handleDeactivateResponse(DTRestCallBase response) {
		TZLog.i(TAG, "handleDeactivateSpecifiedDeviceResponse, response:" + response.toString());
		
		// Runs before the error-code check, so the progress dialog and the timeout are cleared on
		// success and on failure alike.
		dismissProgressDialog();
		stopDeactivateTimer();
		
		boolean isSucc = false;
		// Only error code 0 counts as success; any other code shows the failure dialog, and every
		// listener is told the result either way.
		if (response.getErrCode() == 0) {
			// deactive success
			isSucc = true;
		} else {
			showDeactivateFailedDialog();
		}
		
		// inform all the listeners
		for (StateListener l : listeners) {
			l.onStateChanged(isSucc);
		}
	}
	
	
	/**
	 * send a deactivate message to the specified device
	 * 
	 * @param deviceId: the device id to deactivate
	 */
	public void sendDeactivatedMessage(String deviceId) {
		// Long.valueOf throws NumberFormatException if the stored user number is not numeric, and
		// the message is never sent.
		DTMessage message = DTMessageFactory.createMessage(
				330,
				Long.valueOf(AppInfo.getInstance().getUserNumber()), 
				false);
		
		String jsonContent = buildDeactivateContent(deviceId);
		TZLog.i(TAG, "sendMessageToDeactivatedDevice, jsonContent : " + jsonContent);
		
		// buildDeactivateContent returns null for an empty id or a JSON error, and no message is
		// sent in that case.
		if (jsonContent != null) {
			message.setContent(jsonContent);
			TpClient.getInstance().sendMessage(message);
		}
	}
	
	public void handleDeactivatedMessage(DTMessage message) {
		TZLog.i(TAG, "handleDeactivatedMessage msgId = " + message.getMsgId()
				+ " senderId = " + message.getSenderId()
				+ " content = " + message.getContent());
		
		// parseDeviceId yields null for empty content, invalid JSON or a missing key, and all of
		// these end in the early return below.
		String deviceId = parseDeviceId(message.getContent());
		if (deviceId != null) {
			// The message must name this device's id and must come from this device's own user
			// number. For example, a message from a different user number that names this device
			// is still ignored.
			if (!deviceId.equals(TpClient.getInstance().getDeviceId())
					|| !AppInfo.getInstance().getUserNumber().equals(message.getSenderId())) {
				return;
			}
		} else {
			TZLog.e(TAG, "handleDeactivatedMessage deviceId is null");
			return;
		}
		
		deactivateMyself();
	}
	
	/**
	 * For the id "abc", this produces the JSON text {"deactivateDeviceID":"abc"}, which
	 * parseDeviceId reads back under the same key.
	 */
	private String buildDeactivateContent(String deviceId) {
		if (deviceId == null || "".equals(deviceId)) {
			return null;
		}
		
		String jsonContent = null;
		JSONObject jsonObject = new JSONObject();
		try {
			jsonObject.put("deactivateDeviceID", deviceId);
			jsonContent = jsonObject.toString();
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		return jsonContent;
	}
	
	/**
	 * getString throws JSONException when the key is absent, so a missing key also returns null
	 * here.
	 */
	public String parseDeviceId(String jsonString) {
		if (jsonString == null || "".equals(jsonString)) {
			return null;
		}
		
		JSONObject jsonObject;
		String deviceId = null;
		try {
			jsonObject = new JSONObject(jsonString);
			deviceId = jsonObject.getString("deactivateDeviceID");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return deviceId;
	}
	
	// timeout fired
	@Override
	public void onTimer(DTTimer timer) {
		// Only the current deactivateTimer triggers the timeout. Any other timer that reaches this
		// listener is ignored.
		if (timer.equals(deactivateTimer)) {
			// The timer is stopped and cleared first, so deactivateTimer is null before the dialog
			// work begins.
			stopDeactivateTimer();
			handleDeactivateTimeout();
		}
	}
	
	private void handleDeactivateTimeout() {
		dismissProgressDialog();

		showServerUnreachedDialog();
	}
	
	/**
	 * Safe to call repeatedly: once the field is null, later calls do nothing.
	 */
	private void dismissProgressDialog() {
		if (progressDialog != null) {
			if (progressDialog.isShowing()) {
				try {
					progressDialog.dismiss();
				} catch (Exception e) {
					// An exception from dismiss is reported as an analytics event carrying the
					// stack trace instead of being rethrown.
					String stack = org.apache.commons.lang.exception.ExceptionUtils.getStackTrace(e);
					AnalyticsLogger.getInstance().logBooleanEvent(stack, false);
				}
			} else {
				TZLog.e(TAG, "dimissProgressDialog dialog is not showing");
			}
			// The reference is dropped even if dismiss failed or the dialog was not showing, so a
			// later call will not touch it again.
			progressDialog = null;
		}
	}
	
	private void showProgressDialog(int resID) {
	    // Without a top activity no dialog is shown, but deactivateDevice still sends its message
	    // and request.
	    Activity activity = CurrentActivity.getTopActivity();
	    if (activity == null) {
	        return;
        }
	    // Dismisses any earlier progress dialog so that at most one is held in the field.
	    dismissProgressDialog();
		
		progressDialog = new CountdownProgressDialog(activity);
		progressDialog.setMessage(activity.getResources().getString(resID));
		progressDialog.setCancelable(false);
		progressDialog.setCanceledOnTouchOutside(false);
		progressDialog.show();
	}
	
	private void showServerUnreachedDialog() {
        if (DTApplication.getInstance().isInBackground()) {
            TZLog.d(TAG, "showResponseUnReachedDialog can't show");
            return;
        }
        Activity activity = CurrentActivity.getTopActivity();
        if (activity == null) {
            return;
        }
        CustomDialog.createWithNoteAndPrimaryButton(activity, activity.getString(StringIds.warning),
                activity.getString(StringIds.server_response_unreached), null,
                activity.getString(StringIds.ok), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
	}
	
	private void startDeactivateTimer() {
		// Stops any earlier timer first, so repeated deactivateDevice calls leave only the newest
		// timeout pending.
		stopDeactivateTimer();
		TZLog.i(TAG, "startDeactivateDeviceTimer");
		deactivateTimer = new DTTimer(20000L, false, this);
		deactivateTimer.start();
	}
	
	private void stopDeactivateTimer() {
		TZLog.i(TAG, "stopDeactivateDeviceTimer");
		if (deactivateTimer != null) {
			deactivateTimer.stop();
			deactivateTimer = null;
		}
	}

    public static void showDeactiveNoDialog(Activity activity) {
        // Float division never throws: a zero brightness gives Infinity or NaN, which is then
        // formatted into the content string.
        float ratio = AppInfo.getInstance().computeVolume() / AppInfo.getInstance().getBrightness();
        Resources resource = activity.getResources();
        CustomDialog.createWithNoteAndPrimaryButton(activity, resource.getString(StringIds.deactive_no_title),
                resource.getString(StringIds.deactive_no_content, ratio), null, resource.getString(StringIds.ok),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
    }
	
}
