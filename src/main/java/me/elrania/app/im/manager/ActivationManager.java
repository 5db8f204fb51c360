package me.elrania.app.im.manager;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.widget.Toast;

import app.activation.ActivationUtil;
import app.activation.BindingPhoneNumberManager;
import app.analytics.AnalyticsLogger;
import app.analytics.EventTracker;
import app.analytics.FirebaseEvents;
import app.callhistory.db.DBContactManager;
import app.callhistory.db.DbWriteThread;
import app.core.ActivationListener;
import app.core.AppInfo;
import app.core.CallAndSmsUploader;
import app.core.VoiceActivationManager;
import app.core.ContactDataMgr;
import app.core.DeactivateManager;
import app.core.MessageHandler;
import app.core.MyProfileManager;
import app.core.NotificationSettings;
import app.core.SmsObserverMgr;
import app.data.setting.ActivationEndEvent;
import app.data.setting.ActivationHolder;
import app.data.setting.BaseModel;
import app.data.setting.Name;
import app.dialog2.CustomDialog;
import app.facebook.FacebookManager;
import app.group.GroupServiceManager;
import app.invite.InviteUtil;
import app.push.PushManager;
import app.resources.StringIds;
import app.settings.AppConstants;
import app.task.BindPhoneNumberLaterTask;
import app.util.BroadcastActions;
import app.util.CallConfig;
import app.util.CallPrefs;
import app.util.DialogUtil;
import app.util.LocalInfoPrefs;
import app.util.ModeConstants;
import app.util.RootDetector;
import app.util.TelephonyUtil;
import app.util.ToolsForEmail;
import call.dialin.DialInNumberManager;
import dialog.action.DialogAction;
import dialog.action.DialogActionQueue;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

import me.elrania.app.im.activity.DTActivity;
import me.elrania.app.im.activity.LinkEmailAddressActivity;
import me.elrania.app.im.activity.VerifyPhoneNumberActivity;
import me.elrania.app.im.datatype.BOOL;
import me.elrania.app.im.datatype.DTActivateEmailLaterCmd;
import me.elrania.app.im.datatype.DTActivateFacebookCmd;
import me.elrania.app.im.datatype.DTActivatePhoneNumberCmd;
import me.elrania.app.im.datatype.DTActivatePrimaryPhoneNumberWithFacebookOrDevice;
import me.elrania.app.im.datatype.DTActivateReplacePrimaryPhoneNumberCmd;
import me.elrania.app.im.datatype.DTActivationCmd;
import me.elrania.app.im.datatype.DTActivationPasswardCmd;
import me.elrania.app.im.datatype.DTBindEmailWithFacebookCmd;
import me.elrania.app.im.datatype.DTQueryEmailValidatedCmd;
import me.elrania.app.im.datatype.DTRegisterCmd;
import me.elrania.app.im.datatype.DTRegisterEmailCmd;
import me.elrania.app.im.datatype.DTRegisterEmailLaterCmd;
import me.elrania.app.im.datatype.DTRegisterPhoneNumberCmd;
import me.elrania.app.im.datatype.DTRegisterPrimaryPhoneNumberWithFacebookOrDevice;
import me.elrania.app.im.datatype.DTReplaceRegisterPrimaryPhoneNumberCmd;
import me.elrania.app.im.datatype.DTUnbindFacebookAccountCmd;
import me.elrania.app.im.datatype.DTUpdateClientLinkCmd;
import me.elrania.app.im.tp.TpClient;
import me.elrania.app.im.util.DTSystemContext;
import me.elrania.app.im.util.DTTimer;
import me.elrania.app.im.util.DtUtil;
import me.elrania.app.im.util.PhoneNumberParser;
import me.syvovik.app.im.datatype.DTActivateFacebookResponse;
import me.syvovik.app.im.datatype.DTActivationResponse;
import me.syvovik.app.im.datatype.DTCheckActivatedUserResponse;
import me.syvovik.app.im.datatype.DTQueryEmailValidatedResponse;
import me.syvovik.app.im.datatype.DTRegisterPhoneNumberResponse;
import me.syvovik.app.im.datatype.DTRegisterResponse;
import me.syvovik.app.im.datatype.DTReplaceRegisterPrimaryPhoneNumberResponse;
import me.syvovik.app.im.datatype.DTRestCallBase;
import me.syvovik.app.im.log.TZLog;

/**
 * Implements DTTimer.OnTimerListener so that the rest-call, email-query, post-activate,
 * check-activated-user and call-listener timers all call back into onTimer, which tells them apart
 * by comparing the firing timer with each field. The only instance comes from getInstance, so
 * every caller shares the fields below.
 */
public class ActivationManager implements DTTimer.OnTimerListener {
	private static final String TAG = "ActivationManager";
	/**
	 * Sent as osType in the device, Facebook, email and phone register commands; activatePassword
	 * writes the literal 2 instead of reading this field.
	 */
	public static int			OS_TYPE = 2;
	/**
	 * Set to the phone number or email from a successful register response, and reset to "" after
	 * activation succeeds or the first-number register fails; isCurrentAccount compares against
	 * it.
	 */
	public String 				activatingAccount;
	/**
	 * The activity set through attachActivity and cleared by detachActivity. Dialogs gated by
	 * canShowDialog draw on it, while other dialogs use DTApplication's current DTActivity, so the
	 * two can differ.
	 */
	public Activity 			hostActivity;
	/**
	 * Kept after sending so resendAccessCode can send it again with a new count and actionType.
	 * onActivatePhoneNumber and onActivateDevice copy the area code, country code and numbers from
	 * it; clearRegisterCmds sets it to null.
	 */
	public DTRegisterCmd 		registerCmd;
	public DTRegisterEmailCmd	registerEmailCmd;

	/**
	 * Holds the last command built by createActivationCmd; clearActivationCmd passes the response
	 * on to PushManager and then drops it.
	 */
	public DTActivationCmd		activationCmd;
	/**
	 * Becomes true only in registerDevice2 and false again in onActivateDevice or any phone or
	 * email register call. handleRestCallTimeout checks it first, so a timeout during device
	 * registration shows the device failure dialog whatever activationType says.
	 */
	public boolean				isDeviceActivating = false;
	public DTTimer				restCallTimer;
	public DTTimer				queryEmailTimer;
	/**
	 * Counts ticks of queryEmailTimer since startQueryEmailTimer reset it to 0;
	 * onQueryEmailValidateTick stops the timer once it reaches 20.
	 */
	public int					queryEmailCount;
	/**
	 * True while an email-validated query is outstanding; onQueryEmailValidated clears it, and
	 * queryUnverifiedEmailAfterActivated sends nothing while it is true, so post-activate ticks do
	 * not stack queries.
	 */
	public boolean 				isQueryingEmail;
	/**
	 * One-shot gate for the verify-email prompt in onQueryEmailValidated; registerEmail2 and the
	 * prompt itself set it false, and it starts true.
	 */
	public boolean 				canShowVerifyEmailDialog = true;
	/**
	 * Changes how success is handled in onActivate, onActivatePhoneNumber, onActivateFacebook and
	 * onActivateEmail; success handlers and the rest-call timeout clear it.
	 */
	public boolean 				isSwitchingAccount = false; 
	/**
	 * Incremented by each registerEmail2 and stamped on every email query; onQueryEmailValidated
	 * drops a response whose tag differs unless its cookie is 101. A poll left over from an
	 * earlier address therefore cannot activate the new one.
	 */
	public int 					commandTag = 0;
	public DTActivationPasswardCmd activatePasswordCmd;
	/**
	 * Put on the device register and device activate commands; onRegisterResponse and onActivate
	 * look for this tag to route replies to the device handlers. The email query reuses the value
	 * 101 as a cookie, which is a separate field.
	 */
	public static int 			DEVICE_COMMAND_TAG = 101;
	public DTActivateFacebookCmd	activateFacebookCmd;
	public DTRegisterEmailLaterCmd registerEmailLaterCmd;
	public DTRegisterPrimaryPhoneNumberWithFacebookOrDevice registerPhoneLaterCmd;
	public DTReplaceRegisterPrimaryPhoneNumberCmd registerPhoneChangeCmd;
	public DTRegisterPhoneNumberCmd 	registerSecondPhoneCmd;
	public DTBindEmailWithFacebookCmd bindEmailFacebookCmd;
	public DTTimer 				postActivateTimer;
	public DTTimer				checkActivatedUserTimer;
	/**
	 * Stamped when a register response succeeds.
	 */
	public long 				registerSuccessTime = 0L;
	/**
	 * Set when the per-account request count first reaches 1. getWaitTimeForReport subtracts it
	 * from secondApplyCodeTime to get the first wait.
	 */
	public long 				firstApplyCodeTime = 0L;
	/**
	 * Set on every resend; getWaitTimeForReport measures the second wait from it to the present.
	 */
	public long 				secondApplyCodeTime = 0L;
	/**
	 * Numbers supplied from outside through setLocalPhoneNumbers; isLocalPhoneNumber skips its
	 * loop when this is null.
	 */
	public List<String>			localPhoneNumbers = null;
	/**
	 * One-shot timer armed by startCallListener; when it fires, onTimer stops call listening and
	 * voice activation.
	 */
	public DTTimer 				callListenerTimer;

	/**
	 * Notified from the response handlers. The callback each handler uses is fixed per handler and
	 * does not always match the outcome, so read the handler before relying on a callback name.
	 */
	public ArrayList<ActivationListener> listeners = new ArrayList<ActivationListener>();
	/**
	 * Register methods set REGISTERING, register responses set REGISTER_SUCCESS or REGISTER_FAIL,
	 * and activate methods set ACTIVATING before activate responses settle on ACTIVATE_SUCCESS or
	 * ACTIVATE_FAIL. activate2 and activateByCall refuse to run while the state is ACTIVATING, and
	 * sendSmsRequest does nothing in INIT or ACTIVATE_SUCCESS.
	 */
	public static enum ActivationState
	{
		INIT,
		REGISTERING,
		REGISTER_SUCCESS,
		REGISTER_FAIL,
		ACTIVATING,
		ACTIVATE_SUCCESS,
		ACTIVATE_FAIL,
	}
	/**
	 * Decides which stored register command the shared methods read: FIRST_PHONENUMBER uses
	 * registerCmd, the LATER and CHANGE values use registerPhoneLaterCmd and
	 * registerPhoneChangeCmd, SECOND_PHONENUMBER uses registerSecondPhoneCmd, and EMAIL and
	 * EMAIL_LATER use the two email commands. Spellings are kept as written because callers
	 * compare against them.
	 */
	public static enum ActivationType
	{
		INVALID,
		FIRST_PHONENUMBER,
		SECOND_PHONENUMBER,
		EMAIL,
		FACEBOOK,
		FISRT_PHONENUMBER_LATER,
		FISRT_PHONENUMBER_CHANGE,
		EMAIL_LATER,
		PASSWORD
	}
	/**
	 * Set by each register method and by onActivatePhoneNumber, which moves it to
	 * SECOND_PHONENUMBER after the first number activates.
	 */
	public ActivationType		activationType;
	public ActivationState 		activationState;
	/**
	 * Counts code requests per account key, either a whole phone number or an email address.
	 * Register handlers add to it, the reaskActiveCode fields carry the count to the server, and
	 * successful activations reset it.
	 */
	public BindingPhoneNumberManager accessCodeStore;
	/**
	 * Cache keyed by whole phone number; filled only through putActivatedUsers and emptied by
	 * clearActivatedUsers.
	 */
	public HashMap<String, ArrayList<DTCheckActivatedUserResponse.ActivatedUser>> activatedUsers;
	public void				setSwitchingAccount(boolean isSwitchingAccount) {
		this.isSwitchingAccount = isSwitchingAccount;
	}
	/**
	 * Holder-class singleton: the JVM builds INSTANCE the first time getInstance touches this
	 * class, and class initialisation runs once, so no explicit locking is needed.
	 */
	public static final class InstanceHolder {
		public static final ActivationManager INSTANCE = new ActivationManager();
	}

	public static ActivationManager getInstance()
	{
		return InstanceHolder.INSTANCE;
	}
	/**
	 * Starts as INVALID and INIT, so getRegisterPhoneNumber, getRegisterEmail and
	 * getRegisterCountryCode return "" or 0 until a register method picks a flow.
	 */
	private ActivationManager() 
	{
		setActivationType(ActivationType.INVALID);
		setActivationState(ActivationState.INIT);
		accessCodeStore = new BindingPhoneNumberManager();
		
		activatedUsers = new HashMap<String, ArrayList<DTCheckActivatedUserResponse.ActivatedUser>>();
	}
	/**
	 * Taken from register responses only when their actionType is 1. The values 1 and 2 pick the
	 * "_a" and "_b" analytics names in the activate-by-call paths.
	 */
	public int		phoneNumberType;

	/**
	 * Sends the received code, plus the number the verification call came from, to the activate
	 * command that fits activationType. Each branch needs its flow's register command to still be
	 * present, since the number, country and area code are copied from it.
	 */
	public void activateByCall(int confirmCode, String callerPhoneNumber) {
		TZLog.i(TAG, "activateCall state : " + activationState.toString());
		// Stops a second activation while one is in flight; the response handlers move the state
		// off ACTIVATING.
		if (ActivationState.ACTIVATING == activationState) {
			TZLog.e(TAG, "activate  activation state invalid currentState is activating");
			return;
		}
		// The wait dialog goes up before the branch checks, so it also appears when a branch
		// returns early or when activationType matches none of the four branches.
		showWaitDialog(StringIds.welcome_access_code_to_activation);
		if (activationType == ActivationType.FIRST_PHONENUMBER) {
			// For the first number the common activation command is used; verifyType 2 together
			// with the caller number is what separates this from activate2, which sends verifyType
			// 1 with no caller.
			activationCmd = createActivationCmd(confirmCode);
			activationCmd.verifyType = 2;
			activationCmd.callerPhoneNumber = callerPhoneNumber;
			
			TZLog.d(TAG, "activate Activation cmd : " + activationCmd.toString());
			// The reply goes to onActivate, which routes it to onActivatePhoneNumber because this
			// command does not carry DEVICE_COMMAND_TAG.
			TpClient.getInstance().activate(activationCmd);
			setActivationState(ActivationState.ACTIVATING);
			startRestCallTimer();
			// phoneNumberType comes from the register response; the type 3 value that the register
			// handlers log has no event here.
			if (getPhoneNumberType() == 1) {
				AnalyticsLogger.getInstance().logEventWithDetails("activation_new", "activate_phone_bycall_a", null, 0L);
			} else if (getPhoneNumberType() == 2) {
				AnalyticsLogger.getInstance().logEventWithDetails("activation_new", "activate_phone_bycall_b", null, 0L);
			}
		} else if (activationType == ActivationType.FISRT_PHONENUMBER_CHANGE) {
			// The change flow needs the command from registerPhoneNumberChange for the new
			// number's parts.
			if (registerPhoneChangeCmd == null) {
				TZLog.e(TAG, "activatePhoneNumberChange register cmd is null");
				return;
			}
			// The current primary number in AppInfo is sent as the number to replace; with none
			// stored there is nothing to replace, so the call gives up.
			String oldPhoneNum = AppInfo.getInstance().getVoipNumber();
			if (oldPhoneNum == null || oldPhoneNum.isEmpty()) {
				TZLog.e(TAG, "activatePhoneNumberChange oldPhoneNum is null");
				return;
			}
			DTActivateReplacePrimaryPhoneNumberCmd activateReplacePrimaryPhoneNumberCmd = new DTActivateReplacePrimaryPhoneNumberCmd();
			activateReplacePrimaryPhoneNumberCmd.confirmCode = confirmCode;			
			activateReplacePrimaryPhoneNumberCmd.verifyType = 2;
			activateReplacePrimaryPhoneNumberCmd.callerPhoneNumber = callerPhoneNumber;
			activateReplacePrimaryPhoneNumberCmd.wholePhoneNumber = registerPhoneChangeCmd.wholePhoneNumber;
			activateReplacePrimaryPhoneNumberCmd.countryCode = registerPhoneChangeCmd.countryCode;
			activateReplacePrimaryPhoneNumberCmd.areaCode = registerPhoneChangeCmd.areaCode;
			activateReplacePrimaryPhoneNumberCmd.oldWholePhoneNumber = oldPhoneNum;
			
			// Both this and activatePhoneNumberChange send ActivateReplacePrimaryPhoneNumber; the
			// reply goes to onActivatePhoneNumberChange.
			TpClient.getInstance().ActivateReplacePrimaryPhoneNumber(activateReplacePrimaryPhoneNumberCmd);
			setActivationState(ActivationState.ACTIVATING);
			startRestCallTimer();
			if (getPhoneNumberType() == 1) {
				AnalyticsLogger.getInstance().logEventWithDetails("activation_new", "activate_phone_change_bycall_a", null, 0L);
			} else if (getPhoneNumberType() == 2) {
				AnalyticsLogger.getInstance().logEventWithDetails("activation_new", "activate_phone_change_bycall_b", null, 0L);
			}
		} else if (activationType == ActivationType.SECOND_PHONENUMBER) {
			// The second-number command is built from registerSecondPhoneNumber's stored fields.
			if (registerSecondPhoneCmd == null) {
				TZLog.e(TAG, "activateSeoncdPhoneNumber register second phone number cmd is null");
				return;
			}
			DTActivatePhoneNumberCmd activatePhoneNumberCmd = new DTActivatePhoneNumberCmd();
			activatePhoneNumberCmd.areaCode  = registerSecondPhoneCmd.areaCode;
			activatePhoneNumberCmd.countryCode = registerSecondPhoneCmd.countryCode;
			activatePhoneNumberCmd.wholephoneNum = registerSecondPhoneCmd.wholephoneNum;
			activatePhoneNumberCmd.confirmCode  = confirmCode;
			activatePhoneNumberCmd.verifyType = 2;
			activatePhoneNumberCmd.callerPhoneNumber = callerPhoneNumber;
			// The BOOL constants carry the emulator and rooted checks; simCC is the SIM's ISO
			// country from TelephonyUtil.
			activatePhoneNumberCmd.isSimulator = DtUtil.isRunningOnEmulator() ? BOOL.TRUE : BOOL.FALSE;
			activatePhoneNumberCmd.isRooted = RootDetector.isRooted() ? BOOL.TRUE : BOOL.FALSE;
			activatePhoneNumberCmd.simCC = TelephonyUtil.getIsoCountryCode();
			TpClient.getInstance().activatePhoneNumber(activatePhoneNumberCmd);
			setActivationState(ActivationState.ACTIVATING);
			startRestCallTimer();
			if (getPhoneNumberType() == 1) {
				AnalyticsLogger.getInstance().logEventWithDetails("activation_new", "activate_second_phone_bycall_a", null, 0L);
			} else if (getPhoneNumberType() == 2) {
				AnalyticsLogger.getInstance().logEventWithDetails("activation_new", "activate_second_phone_bycall_b", null, 0L);
			}
		} else if (activationType == ActivationType.FISRT_PHONENUMBER_LATER) {
			// The later flow needs the command from registerPhoneNumberLater or from
			// activateUsingPhoneNumberLater's rebuild.
			if (registerPhoneLaterCmd == null) {
				TZLog.e(TAG, "activatePhoneNumberLater register cmd is null");
				return;
			}
			DTActivatePrimaryPhoneNumberWithFacebookOrDevice activatePrimaryPhoneNumberWithFacebookOrDeviceCmd = 
					new DTActivatePrimaryPhoneNumberWithFacebookOrDevice();
			activatePrimaryPhoneNumberWithFacebookOrDeviceCmd.verifyType = 2;
			activatePrimaryPhoneNumberWithFacebookOrDeviceCmd.confirmCode = confirmCode;
			activatePrimaryPhoneNumberWithFacebookOrDeviceCmd.callerPhoneNumber = callerPhoneNumber;
			activatePrimaryPhoneNumberWithFacebookOrDeviceCmd.wholePhoneNumber = registerPhoneLaterCmd.wholePhoneNumber;
			activatePrimaryPhoneNumberWithFacebookOrDeviceCmd.countryCode = registerPhoneLaterCmd.countryCode;
			activatePrimaryPhoneNumberWithFacebookOrDeviceCmd.areaCode  = registerPhoneLaterCmd.areaCode;
			// type 0 matches the type the later register command was sent with.
			activatePrimaryPhoneNumberWithFacebookOrDeviceCmd.type = 0;
			activatePrimaryPhoneNumberWithFacebookOrDeviceCmd.isSimulator = DtUtil.isRunningOnEmulator() ? BOOL.TRUE : BOOL.FALSE;
			activatePrimaryPhoneNumberWithFacebookOrDeviceCmd.isRooted = RootDetector.isRooted() ? BOOL.TRUE : BOOL.FALSE;
			activatePrimaryPhoneNumberWithFacebookOrDeviceCmd.simCC = TelephonyUtil.getIsoCountryCode();
			
			TpClient.getInstance().activatePrimaryPhoneNumberWithFacebookOrDevice(activatePrimaryPhoneNumberWithFacebookOrDeviceCmd);
			setActivationState(ActivationState.ACTIVATING);
			startRestCallTimer();
			if (getPhoneNumberType() == 1) {
				AnalyticsLogger.getInstance().logEventWithDetails("activation_new", "activate_phone_later_bycall_a", null, 0L);
			} else if (getPhoneNumberType() == 2) {
				AnalyticsLogger.getInstance().logEventWithDetails("activation_new", "activate_phone_later_bycall_b", null, 0L);
			}
		}
	}
	/**
	 * Shows nothing when no DTActivity is current.
	 */
	public final void showToast(int resId) {
		Activity ac = DTApplication.getInstance().getDtActivity();
		if (ac != null) {
			Toast.makeText(ac, ac.getString(resId), Toast.LENGTH_LONG).show();
		}
	}
	public void clearActivatedUsers() {
		activatedUsers.clear();
	}
	/**
	 * Returns null for a number that putActivatedUsers never stored.
	 */
	public ArrayList<DTCheckActivatedUserResponse.ActivatedUser> getActivatedUsers(String wholePhoneNumber) {
		return activatedUsers.get(wholePhoneNumber);
	}
	/**
	 * Treats both a missing entry and an empty list as "no activated user".
	 */
	public boolean hasActivatedUser(String wholePhoneNumber) {
		ArrayList<DTCheckActivatedUserResponse.ActivatedUser> au = getActivatedUsers(wholePhoneNumber);
		if (au == null || au.size() <= 0) {
			return false;
		}
		return true;
	}
	public void putActivatedUsers(String wholePhoneNumber, ArrayList<DTCheckActivatedUserResponse.ActivatedUser> activatedUsers2) {
		activatedUsers.put(wholePhoneNumber, activatedUsers2);
	}
	public void setPhoneNumberType(int type) {
		this.phoneNumberType = type;
	}
	public int getPhoneNumberType() {
		return this.phoneNumberType;
	}
	/**
	 * Cancels the listener timer and also stops VoiceActivationManager; onTimer calls this when
	 * the listener times out.
	 */
	public void stopCallListening() {
		stopCallListener();
		VoiceActivationManager.getInstance().stop();
	}
	public long getSecondApplyCodeTime() {
		return secondApplyCodeTime;
	}
	public void setSecondApplyCodeTime(long secondApplyCodeTime) {
		this.secondApplyCodeTime = secondApplyCodeTime;
	}
	public long getRegisterSuccessTime() {
		return registerSuccessTime;
	}
	public void setRegisterSuccessTime(long registerSuccessTime) {
		this.registerSuccessTime = registerSuccessTime;
	}
	public long getFirstApplyCodeTime() {
		return firstApplyCodeTime;
	}
	public void setFirstApplyCodeTime(long firstApplyCodeTime) {
		this.firstApplyCodeTime = firstApplyCodeTime;
	}
	/**
	 * Sent after the later-number and change-number activations succeed.
	 */
	public final void sendActivatePhoneLaterBroadcast() {
		TZLog.d(TAG, "sendActivatePhoneLaterBroadcast");

		Intent intent = new Intent();
		intent.setAction(BroadcastActions.ACTIVATE_PHONE_LATER);
		DTApplication.getInstance().sendBroadcast(intent);
	}

	/**
	 * Activates the later-bound primary number through a queued network task rather than a direct
	 * TpClient call. If no register command is left, it rebuilds one from the account already
	 * stored in AppInfo. Unlike the other activate paths, it sets no ACTIVATING state and starts
	 * no rest-call timer.
	 */
	public void activateUsingPhoneNumberLater(int verifyType, int confirmCode, String callerPhoneNumber) {
		TZLog.i(TAG, "activatePhoneNumberLaterByCall begin");
		
		if (registerPhoneLaterCmd == null) {
			TZLog.i(TAG, "activatePhoneNumberLaterByCall register cmd is null");
			String wholePhoneNumber = AppInfo.getInstance().getUserIdentity();
			String localNumber = "";
			// The local part is the tail of the stored identity, as long as AppInfo's flag value.
			// For example "15551234567" with a flag value of 7 gives "1234567"; a flag value
			// longer than the string makes substring throw.
			if (wholePhoneNumber != null && !"".equals(wholePhoneNumber)) {
				localNumber = wholePhoneNumber.substring(wholePhoneNumber
						.length()
						- AppInfo.getInstance().getFlagValue());
			}
			registerPhoneLaterCmd = new DTRegisterPrimaryPhoneNumberWithFacebookOrDevice();
			// Area and country code come from the AppInfo getters that saveActivatedPhoneNumber
			// and onActivateDevice fill with those values.
			registerPhoneLaterCmd.areaCode = AppInfo.getInstance()
					.getMsgLimit();
			registerPhoneLaterCmd.countryCode = AppInfo.getInstance()
					.getLanguageId();
			registerPhoneLaterCmd.localNumber = localNumber;
			registerPhoneLaterCmd.wholePhoneNumber = wholePhoneNumber;
			// Carries how many times a code has already been requested for this number.
			int applyAccessCodeCount = accessCodeStore
					.getBindTimes(AppInfo.getInstance().getUserIdentity());
			registerPhoneLaterCmd.reaskActiveCode = applyAccessCodeCount;
			registerPhoneLaterCmd.type = 0;
			registerPhoneLaterCmd.howToGetCode = 2;
		}

		DTActivatePrimaryPhoneNumberWithFacebookOrDevice activatePrimaryPhoneNumber = new DTActivatePrimaryPhoneNumberWithFacebookOrDevice();
		activatePrimaryPhoneNumber.wholePhoneNumber = registerPhoneLaterCmd.wholePhoneNumber;
		activatePrimaryPhoneNumber.countryCode = registerPhoneLaterCmd.countryCode;
		activatePrimaryPhoneNumber.areaCode = registerPhoneLaterCmd.areaCode;
		activatePrimaryPhoneNumber.confirmCode = confirmCode;
		activatePrimaryPhoneNumber.type = 0;

		// 2 also sends the caller number and 1 sends the code only; any other value leaves
		// verifyType at the command's default.
		if (verifyType == 2) {
			activatePrimaryPhoneNumber.verifyType = 2;
			activatePrimaryPhoneNumber.callerPhoneNumber = callerPhoneNumber;
		} else if (verifyType == 1) {
			activatePrimaryPhoneNumber.verifyType = 1;
		}

		// onActivatePhoneNumberLater later calls finishCommand with the response cookie to release
		// this task from the network helper.
		BindPhoneNumberLaterTask laterTask = new BindPhoneNumberLaterTask(
				activatePrimaryPhoneNumber);
		DTApplication.getInstance().getNetworkHelper().postCommand(laterTask);
		// Logs the same by-call events as activateByCall's later branch, even when verifyType is
		// 1.
		if (getPhoneNumberType() == 1) {
			AnalyticsLogger.getInstance().logEventWithDetails("activation_new", "activate_phone_later_bycall_a", null, 0L);
		} else if (getPhoneNumberType() == 2) {
			AnalyticsLogger.getInstance().logEventWithDetails("activation_new", "activate_phone_later_bycall_b", null, 0L);
		}
	}

	/**
	 * Call-based verification for the "bind a phone number later" flow.
	 */
	public void activatePhoneNumberLaterByCall(int verifyType, int confirmCode, String callerPhoneNumber) {
		activateUsingPhoneNumberLater(verifyType, confirmCode, callerPhoneNumber);
	}

	/**
	 * Looks up which account owns a Facebook id. The reply goes to onCheckActivatedUser, where
	 * handleActivatedFacebookUser acts on command tag 4. Unlike the phone and email lookups, this
	 * one shows no wait dialog and starts no check timer, so onCheckActivatedUser is the only
	 * thing that clears the progress state.
	 */
	public void checkActivatedUserByFacebook(String facebookId) {
		if (facebookId == null || "".equals(facebookId)) {
			return;
		}
		TZLog.i(TAG, "checkActivatedUserByFackbook, facebookId:" + facebookId);
		TpClient.getInstance().checkActivatedUser(0, 4, 4, facebookId, null, null);
	}

	/**
	 * Signs in with a password. It sets the PASSWORD type but not the ACTIVATING state, so
	 * activate2's re-entry guard does not see it; the reply goes to onActivatePassword.
	 */
	public void activatePassword(String password, int isPrivateNum) {
		setActivationType(ActivationType.PASSWORD);
		showWaitDialog(StringIds.welcome_access_code_to_activation);
		activatePasswordCmd = new DTActivationPasswardCmd();
		activatePasswordCmd.countryCode = DTSystemContext.getCountryCode();
		activatePasswordCmd.pushMessageToken = PushManager.getInstance().getPushToken();
		// The stored value is a digit string that maps to the provider type one higher: "1" gives
		// 2 and "5" gives 6. Any other string leaves pushProviderType at its default, and the call
		// to equals throws if the getter returns null.
		String providerType = NotificationSettings.getInstance().getRingtoneUri();
		if (providerType.equals("1")) {
			activatePasswordCmd.pushProviderType = 2;
		} else if (providerType.equals("2")) {
			activatePasswordCmd.pushProviderType = 3;
		} else if (providerType.equals("3")) {
			activatePasswordCmd.pushProviderType = 4;
		}  else if (providerType.equals("4")) {
			activatePasswordCmd.pushProviderType = 5;
		} else if (providerType.equals("5")) {
			activatePasswordCmd.pushProviderType = 6;
		}
		// Fills the device fields from the AppInfo getters used for them in every command here:
		// getCountry for the model, getLocale for the name and getAppName for the OS version.
		activatePasswordCmd.deviceModel = AppInfo.getInstance().getCountry();
		// Long.valueOf throws NumberFormatException when the stored user number is empty or not
		// numeric, which would end the method after the wait dialog is already shown.
		activatePasswordCmd.userId = Long.valueOf(AppInfo.getInstance().getUserNumber());
		activatePasswordCmd.deviceName = AppInfo.getInstance().getLocale();
		activatePasswordCmd.deviceOsVersion = AppInfo.getInstance().getAppName();
		activatePasswordCmd.osType = 2;
		activatePasswordCmd.password = password;
		activatePasswordCmd.isPrivateNumber = isPrivateNum;
		// Uri.encode percent-encodes the password, so "a b&c" becomes "a%20b%26c"; the plain
		// password is sent in its own field as well.
		activatePasswordCmd.urlEncodedPwd = Uri.encode(password);
		activatePasswordCmd.clientInfo = DTSystemContext.getClientInfo();
		TpClient.getInstance().activatePassword(activatePasswordCmd);
		startRestCallTimer();
		AnalyticsLogger.getInstance().logEventFull("activation_new", "activate_password_private_number", String.valueOf(isPrivateNum), 0L);
	}
	/**
	 * Second half of device sign-up: onRegisterDevice calls it with the access code returned by
	 * the device register response. A device whose reward flag is already set is not activated
	 * again.
	 */
	public void activateDevice2(int accessCode) 
	{
		if (AppInfo.getInstance().getRewardFlag()) {
			TZLog.e(TAG, "activateDevice this device already activated");
			return;
		}
		TZLog.i(TAG, "activateDevice state : " + activationState.toString());
		if (ActivationState.REGISTER_SUCCESS != activationState) {
			TZLog.e(TAG, "activateDevice  activation state invalid");
		}
		// DEVICE_COMMAND_TAG makes onActivate hand the reply to onActivateDevice instead of
		// onActivatePhoneNumber.
		activationCmd = createActivationCmd(accessCode);
		activationCmd.setCommandTag(DEVICE_COMMAND_TAG);
		TZLog.d(TAG, "activateDevice Activation cmd : " + activationCmd.toString());
		TpClient.getInstance().activateDevice(activationCmd);
		setActivationState(ActivationState.ACTIVATING);
		startRestCallTimer();
		// The analytics name follows the flow chosen before device sign-up; PASSWORD and the later
		// types log nothing.
		if (getActivationType() == ActivationType.FIRST_PHONENUMBER) {
			AnalyticsLogger.getInstance().logEventWithDetails("activation_new", "activate_device_phone", null, 0L);
		} else if (getActivationType() == ActivationType.EMAIL) {
			AnalyticsLogger.getInstance().logEventWithDetails("activation_new", "activate_device_email", null, 0L);
		} else if (getActivationType() == ActivationType.FACEBOOK) {
			AnalyticsLogger.getInstance().logEventWithDetails("activation_new", "activate_device_facebook", null, 0L);
		}
	}
	/**
	 * Links an email to the Facebook account. All three values must be non-empty, and the command
	 * is kept because onBindEmailWithFacebook reads the address from it.
	 */
	public void bindEmailWithFacebook2(String emailAddress, String facebookId, String facebookToken) {
		if (emailAddress == null || emailAddress.isEmpty()) {
			TZLog.e(TAG, "bindEmailWithFacebook emailAddress is null " + emailAddress);
			return;
		}
		
		if (facebookId == null || facebookId.isEmpty()) {
			TZLog.e(TAG, "bindEmailWithFacebook facebookId is null " + facebookId);
			return;
		}
		
		if (facebookToken == null || facebookToken.isEmpty()) {
			TZLog.e(TAG, "bindEmailWithFacebook facebookToken is null " + facebookToken);
			return;
		}
		
		TZLog.i(TAG, "bindEmailWithFacebook email " + emailAddress + " facebookId " + facebookId);
		bindEmailFacebookCmd = new DTBindEmailWithFacebookCmd();
		bindEmailFacebookCmd.emailAddress = emailAddress;
		bindEmailFacebookCmd.facebookId = facebookId;
		bindEmailFacebookCmd.facebookToken = facebookToken;
		TpClient.getInstance().bindEmailWithFacebook(bindEmailFacebookCmd);
	}
	/**
	 * Restarts, never stacks, a 10-second timer built with the same arguments as the email-query
	 * timer. Its ticks run queryUnverifiedEmailAfterActivated until no unverified email is left or
	 * onActivateEmailLater stops it.
	 */
	public void startPostActivateTimer() {
		stopPostActivateTimer();		
		postActivateTimer = new DTTimer(10000L, true, this);
		postActivateTimer.start();
	}

	/**
	 * Replaces any running listener with a one-shot timer of the given length in milliseconds.
	 */
	public void startCallListener(long timeout) {
		stopCallListener();
		TZLog.i(TAG, "start call listener timer");
		AnalyticsLogger.getInstance().logEventWithDetails("activation_new", "call_listener_start", null, 0L);
		callListenerTimer = new DTTimer(timeout, false, this);
		callListenerTimer.start();
	}
	public void stopCallListener() {
		TZLog.i(TAG, "stop call listener timer");
		AnalyticsLogger.getInstance().logEventWithDetails("activation_new", "call_listener_stop", null, 0L);
		if (callListenerTimer != null) {
			callListenerTimer.cancel();
			callListenerTimer = null;
		}
	}

	/**
	 * 10 * 60 * 1000 ms is 600000 ms, the same ten-minute window handleRegisterPhoneType uses. The
	 * listener start time is recorded, voice activation begins, and the code is requested again
	 * with actionType 3.
	 */
	public void prepareCallActivation() {
		startCallListener(10 * 60 * 1000L);
		CallPrefs.setListenerTime(System.currentTimeMillis());
		VoiceActivationManager.getInstance().startVoiceActivate();
		resendAccessCodeWithType(false, 3);
	}
	public void stopPostActivateTimer() {
		if (postActivateTimer != null) {
			postActivateTimer.cancel();
			postActivateTimer = null;
		}
	}
	/**
	 * Removes the Facebook-linked account data. The five AppInfo fields set to "" here are the
	 * ones onActivateFacebook fills from the Facebook id, name and email.
	 */
	public void clearAccountData() {
		AppInfo.getInstance().setInCall(true);
		LocalInfoPrefs.clearLocalPreferences();
		AppInfo.getInstance().setAccessToken("");
		AppInfo.getInstance().setServerNote("");
		AppInfo.getInstance().setRegionCode("");
		AppInfo.getInstance().setRegisterUrl("");
		AppInfo.getInstance().setChannelName("");
		AppInfo.getInstance().updateAcceptCall(false);
		ContactDataMgr.getInstance().clearSocialContacts();
		// Friend rows are deleted on DbWriteThread, so this runs on another thread and may finish
		// after the broadcast below.
		DbWriteThread.getInstance().post(new Runnable() {
			@Override
			public void run() {
				DBContactManager.deleteAllFbFriends();
			}
		});
		AppInfo.getInstance().setWaiting(false);
		LocalInfoPrefs.saveFbFriendsDownloaded();
		LocalInfoPrefs.saveAccountInfoToPrefs(DTApplication.getInstance());
		// The broadcast goes last so receivers read preferences that were already saved.
		DTApplication.getInstance().sendBroadcast(new Intent(BroadcastActions.ACCOUNT_CLEARED));
	}

	/**
	 * Drops the link between this account and Facebook. The id is read with getAccessTokenValue;
	 * an empty id stops the call before any dialog appears.
	 */
	public void unbindFacebook() {
		String facebookId = AppInfo.getInstance().getAccessTokenValue();		
		TZLog.i(TAG, "current facebook Id is " + facebookId);
		
		if (facebookId ==  null || facebookId.isEmpty()) {
			return;
		}
		
		// A 15-second wait dialog whose timeout shows the unreachable-server toast;
		// onUnbindFacebook hides it when the reply arrives.
		showWaitDialogWithTimeout(StringIds.wait, new Runnable() {
			
			@Override
			public void run() {
				showToast(StringIds.server_response_unreached);
			}
		});
		
		DTUnbindFacebookAccountCmd cmd = new DTUnbindFacebookAccountCmd();
		// Long.valueOf throws NumberFormatException when the stored id is not numeric.
		cmd.facebookId = Long.valueOf(facebookId);
		TpClient.getInstance().unbindFacebookAccount(cmd);
	}
	/**
	 * First half of device sign-up. It sets isDeviceActivating, sends a register command tagged
	 * DEVICE_COMMAND_TAG, and lets onRegisterResponse continue into onRegisterDevice and
	 * activateDevice2.
	 */
	public void registerDevice2() {
		if (AppInfo.getInstance().getRewardFlag()) {
			TZLog.e(TAG, "activateDevice this device already activated");
			return;
		}
		TZLog.i(TAG, "register device");
		if (!isDeviceActivating) {
			isDeviceActivating = true;
		} else if (ActivationState.REGISTERING == activationState) {
			TZLog.e(TAG, "registerDeive already in registring device state");
		}
		// Stops any email polling so a tick cannot start an email activation during device
		// sign-up.
		stopQueryEmailTimer();
		showWaitDialog(StringIds.welcome_access_code_to_activation);
		// This local command shadows the registerCmd field, so the field keeps its earlier value;
		// resends and getRegisterPhoneNumber still see that value, not this command.
		DTRegisterCmd registerCmd = new DTRegisterCmd();
		registerCmd.osType = OS_TYPE;
		registerCmd.deviceModel = AppInfo.getInstance().getCountry();
		registerCmd.deviceOSVer = AppInfo.getInstance().getAppName();
		registerCmd.deviceName = AppInfo.getInstance().getLocale();
		registerCmd.countryCode = DTSystemContext.getCountryCode();
		registerCmd.setCommandTag(DEVICE_COMMAND_TAG);
		registerCmd.simCC = TelephonyUtil.getIsoCountryCode();
		registerCmd.isSimulator = DtUtil.isRunningOnEmulator();
		// The rooted flag mixes BOOL.TRUE with a literal 0 for false.
		registerCmd.isRooted = RootDetector.isRooted() ? BOOL.TRUE : 0;
		registerCmd.clientInfo = DTSystemContext.getClientInfo();
		TpClient.getInstance().registerDevice(registerCmd);
		// The state is set after sending, and the rest-call timer then gives the server 35 seconds
		// to reply.
		setActivationState(ActivationState.REGISTERING);
		startRestCallTimer();
		if(getActivationType() == ActivationType.FIRST_PHONENUMBER) {
			AnalyticsLogger.getInstance().logEventWithDetails("activation_new", "register_device_phone", null, 0L);
		} else if (getActivationType() == ActivationType.EMAIL) {
			AnalyticsLogger.getInstance().logEventWithDetails("activation_new", "register_device_email", null, 0L);
		} else if (getActivationType() == ActivationType.FACEBOOK) {
			AnalyticsLogger.getInstance().logEventWithDetails("activation_new", "register_device_facebook", null, 0L);
		}
	}
	/**
	 * Signs in with Facebook. Every stored register command is dropped first, so
	 * onActivateFacebook reads the command built here. activationType is set to FACEBOOK only in
	 * the success handler.
	 */
	public void activateFacebook2(String facebookId, String displayName, String accessToken) {
		TZLog.i(TAG, "activateFacebook facebookId : " + facebookId + " displayName : " + displayName);			
		clearRegisterCmds();
		showWaitDialog(StringIds.welcome_access_code_to_activation);
		// The rest-call timer starts before the command is built, unlike most methods here, which
		// start it after sending.
		startRestCallTimer();
		short countryCode = AppInfo.getInstance().getLanguageId();
		activateFacebookCmd = new DTActivateFacebookCmd();
		activateFacebookCmd.countryCode = countryCode;
		activateFacebookCmd.devicePushMsgToken = PushManager.getInstance().getPushToken();
		// "1", "3", "4" and "5" map to 2, 4, 5 and 6 as in createActivationCmd; this copy has no
		// "2" branch, so "2" leaves the field at its default.
		String providerType = NotificationSettings.getInstance().getRingtoneUri();
		if (providerType.equals("1")) {
			activateFacebookCmd.pushServerProviderType = 2;
		} else if (providerType.equals("3")) {
			activateFacebookCmd.pushServerProviderType = 4;
		} else if (providerType.equals("4")) {
			activateFacebookCmd.pushServerProviderType = 5;
		} else if (providerType.equals("5")) {
			activateFacebookCmd.pushServerProviderType = 6;
		}	
		activateFacebookCmd.osType = OS_TYPE;
		activateFacebookCmd.deviceModel = AppInfo.getInstance().getCountry();
		activateFacebookCmd.deviceName = AppInfo.getInstance().getLocale();
		activateFacebookCmd.deviceOSVer = AppInfo.getInstance().getAppName();
		activateFacebookCmd.facebookId = facebookId;
		activateFacebookCmd.facebookAppUserToken = accessToken;
		activateFacebookCmd.facebookName = displayName;
		// The email comes from FacebookManager rather than from a parameter; onActivateFacebook
		// stores it with setRegionCode.
		activateFacebookCmd.facebookEmail = FacebookManager.getInstance().getEmail();
		activateFacebookCmd.simCC = TelephonyUtil.getIsoCountryCode();
		activateFacebookCmd.isSimulator = DtUtil.isRunningOnEmulator();
		activateFacebookCmd.isRooted = RootDetector.isRooted() ? 1 : 0;
		activateFacebookCmd.clientInfo = DTSystemContext.getClientInfo();
		
		TpClient.getInstance().activateFacebook(activateFacebookCmd);
		setActivationState(ActivationState.ACTIVATING);
		AnalyticsLogger.getInstance().logEventWithDetails("activation_new", "activate_facebook", null, 0L);
	}
	/**
	 * Starts email registration. commandTag is incremented so that email-query responses stamped
	 * with the old tag are dropped. canShowVerifyEmailDialog is cleared so the verify prompt
	 * cannot appear during this flow.
	 */
	public void registerEmail2(String emailAddress, boolean isShow)
	{
		canShowVerifyEmailDialog = false;
		TZLog.i(TAG, "register email " + emailAddress);
		isDeviceActivating = false;
		commandTag++;
		stopQueryEmailTimer();
		clearRegisterCmds();
		setActivationType(ActivationType.EMAIL);
		registerEmailCmd = new DTRegisterEmailCmd();
		registerEmailCmd.countryCode = AppInfo.getInstance().getLanguageId();
		registerEmailCmd.email = emailAddress;
		registerEmailCmd.osType = OS_TYPE;
		registerEmailCmd.deviceModel = AppInfo.getInstance().getCountry();
		registerEmailCmd.deviceName = AppInfo.getInstance().getLocale();
		registerEmailCmd.deviceOSVer = AppInfo.getInstance().getAppName();
		// Sends the stored count unchanged; onRegisterEmail raises it after success and
		// resendAccessCode later sends count + 1.
		int applyAccessCodeCount = accessCodeStore.getBindTimes(emailAddress);
		registerEmailCmd.reaskActiveCode = applyAccessCodeCount;
		registerEmailCmd.activeLanguageId = ActivationUtil.getLanguageCode();
		// showAccessCode is set to 1 only when asked for; otherwise it keeps the command's
		// default.
		if(isShow){
			registerEmailCmd.showAccessCode = 1;
		}
		registerEmailCmd.simCC = TelephonyUtil.getIsoCountryCode();
		registerEmailCmd.isRooted = RootDetector.isRooted() ? BOOL.TRUE : BOOL.FALSE;
		registerEmailCmd.isSimulator = DtUtil.isRunningOnEmulator();
		registerEmailCmd.clientInfo = DTSystemContext.getClientInfo();
		TZLog.d(TAG, "registerEmail cmd : " + registerEmailCmd.toString());

		showWaitDialog(StringIds.bind_email_sending_verification_email);
		// The reply goes to onRegisterEmail, which ignores it unless activationType is still
		// EMAIL.
		TpClient.getInstance().registerEmail(registerEmailCmd);
		setActivationState(ActivationState.REGISTERING);
		startRestCallTimer();

		AnalyticsLogger.getInstance().logEventWithDetails("activation_new", "register_email", null, 0L);
	}
	/**
	 * Adds an email to an account that is already active. The reply goes to onRegisterEmailLater,
	 * which stores the address and starts polling for the confirmation code.
	 */
	public void registerEmailLater2(String emailAddress) 
	{
		TZLog.i(TAG, "registerEmailLater emailAddress " + emailAddress);
		isDeviceActivating = false;
		stopQueryEmailTimer();
		clearRegisterCmds();
		setActivationType(ActivationType.EMAIL_LATER);
		showWaitDialog(StringIds.bind_email_sending_verification_email);
		startRestCallTimer();
		registerEmailLaterCmd = new DTRegisterEmailLaterCmd();
		registerEmailLaterCmd.emailAddress = emailAddress;
		int applyAccessCodeCount = accessCodeStore.getBindTimes(emailAddress);
		registerEmailLaterCmd.reaskAccessCode = applyAccessCodeCount;
		registerEmailLaterCmd.isSimulator = DtUtil.isRunningOnEmulator() ? BOOL.TRUE : BOOL.FALSE;
		registerEmailLaterCmd.isRooted = RootDetector.isRooted() ? BOOL.TRUE : BOOL.FALSE;
		registerEmailLaterCmd.simCC = TelephonyUtil.getIsoCountryCode();
		// The state becomes REGISTERING only after sending, and the rest-call timer was started
		// above before the command was built.
		TpClient.getInstance().registerEmailLater(registerEmailLaterCmd);
		setActivationState(ActivationState.REGISTERING);
		TZLog.i(TAG, "registerEmailLater " + registerEmailLaterCmd.toString());
		AnalyticsLogger.getInstance().logEventWithDetails("activation_new", "register_email_later", null, 0L);
	}
	/**
	 * Builds the same command as registerEmailLater2 and keeps the EMAIL_LATER type, but sends it
	 * through registerEmailReplace; the reply goes to onRegisterEmailReplace. resendAccessCode's
	 * EMAIL_LATER branch resends through registerEmailLater, not the replace call.
	 */
	public void registerEmailReplace(String emailAddress) 
	{
		TZLog.i(TAG, "emailReplace emailAddress " + emailAddress);
		isDeviceActivating = false;
		stopQueryEmailTimer();
		clearRegisterCmds();
		setActivationType(ActivationType.EMAIL_LATER);
		showWaitDialog(StringIds.bind_email_sending_verification_email);
		startRestCallTimer();
		registerEmailLaterCmd = new DTRegisterEmailLaterCmd();
		registerEmailLaterCmd.emailAddress = emailAddress;
		int applyAccessCodeCount = accessCodeStore.getBindTimes(emailAddress);
		registerEmailLaterCmd.reaskAccessCode = applyAccessCodeCount;
		registerEmailLaterCmd.isSimulator = DtUtil.isRunningOnEmulator() ? BOOL.TRUE : BOOL.FALSE;
		registerEmailLaterCmd.isRooted = RootDetector.isRooted() ? BOOL.TRUE : BOOL.FALSE;
		registerEmailLaterCmd.simCC = TelephonyUtil.getIsoCountryCode();
		TpClient.getInstance().registerEmailReplace(registerEmailLaterCmd);
		setActivationState(ActivationState.REGISTERING);
		TZLog.i(TAG, "emailReplace " + registerEmailLaterCmd.toString());
		AnalyticsLogger.getInstance().logEventWithDetails("activation_new", "register_email_replace", null, 0L);
	}
	// 通过电话号码的方式进行注册
	public void registerUsingPhoneNumber2(String areaCode,
										  String localPhoneNumber, String wholephoneNum) {
		// Registers the first phone number; the code arrives later and is sent back through
		// activate2 or activateByCall.
		TZLog.i(TAG, "registerUsingPhoneNumber areaCode: " + areaCode + " wholePhoneNumber: "
				+ wholephoneNum);
		isDeviceActivating = false;
		clearRegisterCmds();
		registerCmd = new DTRegisterCmd();
		registerCmd.localPhoneNumber = localPhoneNumber;
		registerCmd.osType = OS_TYPE;
		registerCmd.deviceModel = AppInfo.getInstance().getCountry();
		registerCmd.deviceOSVer = AppInfo.getInstance().getAppName();
		registerCmd.deviceName = AppInfo.getInstance().getLocale();
		// Integer.parseInt throws NumberFormatException for an empty or non-numeric area code,
		// before any state changes.
		registerCmd.areaCode = Integer.parseInt(areaCode);
		registerCmd.countryCode = AppInfo.getInstance().getLanguageId();
		registerCmd.wholephoneNum = wholephoneNum;
		// The per-number request count tells the server how many codes were already requested for
		// this number.
		int applyAccessCodeCount = accessCodeStore
				.getBindTimes(wholephoneNum);
		registerCmd.reaskActiveCode = applyAccessCodeCount;
		registerCmd.howToGetAccessCode = 1;
		registerCmd.simCC = TelephonyUtil.getIsoCountryCode();
		registerCmd.isSimulator = DtUtil.isRunningOnEmulator();
		registerCmd.isRooted = RootDetector.isRooted() ? 1 : 0;
		// The number counts as local either when TelephonyUtil reports it registered or, failing
		// that, when isLocalPhoneNumber matches it against localPhoneNumbers by the last seven
		// digits.
		if (TelephonyUtil.isRegisteredPhone(wholephoneNum)) {
			registerCmd.isLocalPhone = 1;
			AnalyticsLogger.getInstance().logEventWithDetails(
					"activation_new", "voice_is_localphonenum_true", null, 0L);
		} else {
			if (isLocalPhoneNumber(wholephoneNum)) {
				registerCmd.isLocalPhone = 1;
				AnalyticsLogger.getInstance().logEventWithDetails(
						"activation_new",
						"voice_is_localphonenum_profile_true", null, 0L);
			} else {
				registerCmd.isLocalPhone = 0;
				AnalyticsLogger.getInstance().logEventWithDetails(
						"activation_new", "voice_is_localphonenum_false", null,
						0L);
			}
		}
		registerCmd.isZeroFeeActivationSuppted = 1;
		registerCmd.actionType = 1;
		registerCmd.activeCodeLanguage = InviteUtil.getLanguageCode();
		// Sets the rooted flag a second time with the same expression.
		registerCmd.isRooted = RootDetector.isRooted() ? 1 : 0;
		registerCmd.clientInfo = DTSystemContext.getClientInfo();
		
		TZLog.i(TAG, "registerPhoneNumber access code times : "
				+ applyAccessCodeCount + " phoneNumber = "
				+ registerCmd.wholephoneNum + " simCC = " + registerCmd.simCC + 
				" isSimulator = " + registerCmd.isSimulator +
				" islocalPhone = " + registerCmd.isLocalPhone);
		TZLog.d(TAG, "registerCmd : " + registerCmd.toString());

		// Type, state and timer are set after sending. clearRegisterCmds ran above, so only this
		// registerCmd is visible to resendAccessCode and onRegisterFirstPhoneNumber.
		TpClient.getInstance().register(registerCmd);
		stopQueryEmailTimer();
		setActivationType(ActivationType.FIRST_PHONENUMBER);
		// showWaitDialog hides any dialog already shown, so this replaces nothing but the wait
		// dialog.
		showWaitDialog(StringIds.welcome_bind_phone_to_access);
		setActivationState(ActivationState.REGISTERING);
		startRestCallTimer();
		//set start time, first time, last time
		CallPrefs.setStartTime(System.currentTimeMillis());	
		CallPrefs.setLastTime(System.currentTimeMillis());	
		// On the first registration ever, the first time and a deadline five minutes (300000 ms)
		// ahead are recorded, and the uploader timer starts. On later registrations, a deadline
		// still in the future is pushed to five minutes from now. For example, a deadline of
		// 1000000 at time 900000 becomes 1200000, while a deadline already passed stays as it is.
		if (CallPrefs.getFirstTime() == 0L) {
			CallPrefs.setFirstTime(System.currentTimeMillis());
			CallPrefs.setDeadline(System.currentTimeMillis() + 5 * 60 * 1000L);
			CallAndSmsUploader.getInstance().startTimer(5 * 60 * 1000L);
		} else {
			long deadline = CallPrefs.getDeadline();
			if (System.currentTimeMillis() - deadline < 0L) {
				CallPrefs.setDeadline(System.currentTimeMillis() + 5 * 60 * 1000L);
			}
		}
		AnalyticsLogger.getInstance().logEventWithDetails("activation_new", "register_phone", null, 0L);
	}

	/**
	 * Starts replacing the primary number. The type is set before clearRegisterCmds, so resends
	 * and activation read the change command built below; the reply goes to
	 * onRegisterPhoneNumberChange.
	 */
	public void registerPhoneNumberChange(int countryCode, int areaCode, String localNumber, String wholePhoneNumber) {
		TZLog.i(TAG, "registerPhoneNumberChange, wholePhoneNumber:" + wholePhoneNumber);
		setActivationType(ActivationType.FISRT_PHONENUMBER_CHANGE);
		clearRegisterCmds();
		showWaitDialog(StringIds.welcome_bind_phone_to_access);
		setActivationState(ActivationState.REGISTERING);
		startRestCallTimer();
		registerPhoneChangeCmd = new DTReplaceRegisterPrimaryPhoneNumberCmd();
		registerPhoneChangeCmd.areaCode = areaCode;
		registerPhoneChangeCmd.localNumber = localNumber;
		registerPhoneChangeCmd.countryCode = countryCode;
		registerPhoneChangeCmd.wholePhoneNumber = wholePhoneNumber;
		// Carries how many codes were already requested for the new number.
		int applyAccessCodeCount = accessCodeStore.getBindTimes(wholePhoneNumber);
		registerPhoneChangeCmd.reaskActiveCode = applyAccessCodeCount;
		// Only TelephonyUtil is asked here; the first-number flow's fallback to localPhoneNumbers
		// is not used.
		if (TelephonyUtil.isRegisteredPhone(wholePhoneNumber)) {
			registerPhoneChangeCmd.isLoalPhone = 1;
			AnalyticsLogger.getInstance().logEventWithDetails("activation_new", "voice_is_localphonenum_change_true", null, 0L);
		} else {
			registerPhoneChangeCmd.isLoalPhone = 0;
			AnalyticsLogger.getInstance().logEventWithDetails("activation_new", "voice_is_localphonenum_change_false", null, 0L);
		}
		// These literals match the first-number command; actionType 1 is the plain register that
		// the response handlers check before notifying listeners.
		registerPhoneChangeCmd.isZeroFeeActivationSuppted = 1;
		registerPhoneChangeCmd.actionType = 1;
		registerPhoneChangeCmd.lanCode = InviteUtil.getLanguageCode();
		registerPhoneChangeCmd.simCC = TelephonyUtil.getIsoCountryCode();
		registerPhoneChangeCmd.isSimulator = DtUtil.isRunningOnEmulator() ? BOOL.TRUE : BOOL.FALSE;
		registerPhoneChangeCmd.isRooted = RootDetector.isRooted() ? BOOL.TRUE : BOOL.FALSE;
		TpClient.getInstance().replaceRegisterPrimaryPhoneNumber(registerPhoneChangeCmd);
		TZLog.i(TAG, "registerPoneNumberChange cmd : " + registerPhoneChangeCmd.toString());
		AnalyticsLogger.getInstance().logEventWithDetails("activation_new", "register_phone_change", null, 0L);
	}

	/**
	 * Binds a primary number to an account activated some other way. The reply goes to
	 * onRegisterPhoneNumberLater, and the code is sent back through activatePhoneNumberLater or
	 * activateByCall.
	 */
	public void registerPhoneNumberLater(int countryCode, int areaCode, String localNumber, String wholePhoneNumber) {
		isDeviceActivating = false;
		stopQueryEmailTimer();
		setActivationType(ActivationType.FISRT_PHONENUMBER_LATER);
		clearRegisterCmds();
		showWaitDialog(StringIds.welcome_bind_phone_to_access);
		setActivationState(ActivationState.REGISTERING);
		startRestCallTimer();
		registerPhoneLaterCmd = new DTRegisterPrimaryPhoneNumberWithFacebookOrDevice();
		registerPhoneLaterCmd.areaCode = areaCode;
		registerPhoneLaterCmd.countryCode = countryCode;
		registerPhoneLaterCmd.localNumber = localNumber;
		registerPhoneLaterCmd.wholePhoneNumber = wholePhoneNumber;
		int applyAccessCodeCount = accessCodeStore.getBindTimes(wholePhoneNumber);
		registerPhoneLaterCmd.reaskActiveCode = applyAccessCodeCount;
		registerPhoneLaterCmd.type = 0;
		// actionType is set to 1 here and again below with the same value.
		registerPhoneLaterCmd.actionType = 1;
		registerPhoneLaterCmd.howToGetCode = 1;
		if (TelephonyUtil.isRegisteredPhone(wholePhoneNumber)) {
			registerPhoneLaterCmd.isLoalPhone = 1;
			AnalyticsLogger.getInstance().logEventWithDetails("activation_new", "voice_is_localphonenum_later_true", null, 0L);
		} else {
			registerPhoneLaterCmd.isLoalPhone = 0;
			AnalyticsLogger.getInstance().logEventWithDetails("activation_new", "voice_is_localphonenum_later_false", null, 0L);
		}
		registerPhoneLaterCmd.isZeroFeeActivationSuppted = 1;
		registerPhoneLaterCmd.actionType = 1;
		registerPhoneLaterCmd.accessCodeLanguage = InviteUtil.getLanguageCode();
		registerPhoneLaterCmd.simCC = TelephonyUtil.getIsoCountryCode();
		registerPhoneLaterCmd.isSimulator = DtUtil.isRunningOnEmulator() ? BOOL.TRUE : BOOL.FALSE;
		registerPhoneLaterCmd.isRooted = RootDetector.isRooted() ? BOOL.TRUE : BOOL.FALSE;
		// Uses the same TpClient call that resendAccessCode and resendAccessCodeWithType use for
		// this flow.
		TpClient.getInstance().registerPrimaryPhoneNumberWithFacebookOrDevice(registerPhoneLaterCmd);
		TZLog.i(TAG, "registerPoneNumberLater cmd : " + registerPhoneLaterCmd.toString());
		AnalyticsLogger.getInstance().logEventWithDetails("activation_new", "register_phone_later", null, 0L);
	}

	/**
	 * Adds a second number to the account. The reply goes to onRegisterSecondPhoneNumber, and
	 * activation continues in activateSeoncdPhoneNumber or activateByCall.
	 */
	public void registerSecondPhoneNumber(int countryCode, int areaCode, String wholephoneNum) {
		isDeviceActivating = false;
		setActivationType(ActivationType.SECOND_PHONENUMBER);
		stopQueryEmailTimer();
		clearRegisterCmds();
		showWaitDialog(StringIds.welcome_bind_phone_to_access);
		setActivationState(ActivationState.REGISTERING);
		startRestCallTimer();
		registerSecondPhoneCmd = new DTRegisterPhoneNumberCmd();
		registerSecondPhoneCmd.areaCode = areaCode;
		registerSecondPhoneCmd.countryCode = countryCode;
		registerSecondPhoneCmd.wholephoneNum = wholephoneNum;
		// Carries how many codes were already requested for this number.
		int applyAccessCodeCount = accessCodeStore.getBindTimes(wholephoneNum);
		registerSecondPhoneCmd.reaskActiveCode = applyAccessCodeCount;
		registerSecondPhoneCmd.howToGetCode = 1;
		if (TelephonyUtil.isRegisteredPhone(wholephoneNum)) {
			registerSecondPhoneCmd.isLoalPhone = 1;
			AnalyticsLogger.getInstance().logEventWithDetails("activation_new", "voice_is_localphonenum_true", null, 0L);
		} else {
			registerSecondPhoneCmd.isLoalPhone = 0;
			AnalyticsLogger.getInstance().logEventWithDetails("activation_new", "voice_is_localphonenum_false", null, 0L);
		}
		registerSecondPhoneCmd.isZeroFeeActivationSuppted = 1;
		registerSecondPhoneCmd.actionType = 1;
		registerSecondPhoneCmd.accessCodeLanguage = InviteUtil.getLanguageCode();
		registerSecondPhoneCmd.actionType = 1;
		registerSecondPhoneCmd.isSimulator = DtUtil.isRunningOnEmulator() ? BOOL.TRUE : BOOL.FALSE;
		registerSecondPhoneCmd.isRooted = RootDetector.isRooted() ? BOOL.TRUE : BOOL.FALSE;
		registerSecondPhoneCmd.simCC = TelephonyUtil.getIsoCountryCode();
		// The rest-call timer started above is stopped by onRegisterSecondPhoneNumber or fires
		// handleRestCallTimeout, which shows the send-failed dialog while REGISTERING.
		TpClient.getInstance().registerPhoneNumber(registerSecondPhoneCmd);
		TZLog.i(TAG, "registerSecondPhoneNumber " + registerSecondPhoneCmd.toString());
		AnalyticsLogger.getInstance().logEventWithDetails("activation_new", "register_second_phone", null, 0L);
	}

	// 重新发送验证码
	public void resendAccessCodeWithType(boolean isShow,int phoneNumberActionType) {

		// Resends the register command of the current phone flow with a caller-chosen actionType.
		// For FIRST_PHONENUMBER the analytics branch below names 2, 3 and 4 as call, voice and SMS
		// requests. Email types are not handled here and fall through without effect.
		if(isShow){
			showWaitDialog(StringIds.welcome_bind_phone_to_access);
		}
		
	
		if (activationType == ActivationType.FIRST_PHONENUMBER) {
			if (registerCmd != null) {				
				TZLog.i(TAG, "getAccessCodeByType, mRegisterCmd : " + registerCmd.toString());			
				int applyAccessCodeCount = accessCodeStore.getBindTimes(registerCmd.wholephoneNum);
				TZLog.d(TAG, "getAccessCodeByType, resend access code times : " + applyAccessCodeCount + " phoneNumber = " + registerCmd.wholephoneNum);
				
				// The first-number branch sends the stored count as it is, while the other
				// branches send count + 1; a stored count of 2 gives 2 here and 3 there.
				registerCmd.reaskActiveCode = applyAccessCodeCount;
				// The overwritten actionType stays on the stored command.
				// onRegisterFirstPhoneNumber reads it back: after a resend with 2, a failure
				// returns silently and listeners are not told.
				registerCmd.actionType = phoneNumberActionType;
								
				TpClient.getInstance().register(registerCmd);
				setActivationState(ActivationState.REGISTERING);
				startRestCallTimer();
				TZLog.d(TAG, "getAccessCodeByType, setSecondApplyCodeTime");
				// Marks the resend time that getWaitTimeForReport uses as the start of the second
				// wait.
				setSecondApplyCodeTime(System.currentTimeMillis());
				if (registerCmd.actionType == 2) {
					AnalyticsLogger.getInstance().logEventWithDetails("activation_new", "register_phone_a_call_request", null, 0L);
				} else if (registerCmd.actionType == 3) {
					AnalyticsLogger.getInstance().logEventWithDetails("activation_new", "register_phone_b_voice_request", null, 0L);
				} else if (registerCmd.actionType == 4) {
					AnalyticsLogger.getInstance().logEventWithDetails("activation_new", "register_phone_sms_request", null, 0L);
				}
			} else {
				TZLog.e(TAG, "resendAccessCode mRegisterCmd is null");
			}			
		} else if (activationType == ActivationType.FISRT_PHONENUMBER_CHANGE) {
			if (registerPhoneChangeCmd != null) {
				int applyAccessCodeCount = accessCodeStore.getBindTimes(registerPhoneChangeCmd.wholePhoneNumber);
				TZLog.d(TAG, "first phone number change resend access code times : " + applyAccessCodeCount);
				
				// The server is told one more than the recorded count, since the count is only
				// raised again when the register response arrives.
				registerPhoneChangeCmd.reaskActiveCode = applyAccessCodeCount + 1;
				// The actionType stays on the stored command, and onRegisterPhoneNumberChange
				// notifies listeners only when it is 1 or 4.
				registerPhoneChangeCmd.actionType = phoneNumberActionType;
				TpClient.getInstance().replaceRegisterPrimaryPhoneNumber(registerPhoneChangeCmd);
				
				setActivationState(ActivationState.REGISTERING);
				startRestCallTimer();
				
				setSecondApplyCodeTime(System.currentTimeMillis());
				AnalyticsLogger.getInstance().logEventWithDetails("activation_new", "register_resend_phone_change", null, 0L);
			} else {
				TZLog.e(TAG, "resendAccessCode mRegisterPhoneNumberChangeCmd is null");
			}
		} else if (activationType == ActivationType.FISRT_PHONENUMBER_LATER) {
			if (registerPhoneLaterCmd != null) {
				int applyAccessCodeCount = accessCodeStore.getBindTimes(registerPhoneLaterCmd.wholePhoneNumber);
				TZLog.d(TAG, "first phone number later resend access code times : " + applyAccessCodeCount);
				
				// Same count + 1 rule; onRegisterPhoneNumberLater checks the stored actionType
				// before notifying listeners.
				registerPhoneLaterCmd.reaskActiveCode = applyAccessCodeCount + 1;
				registerPhoneLaterCmd.actionType = phoneNumberActionType;
				TpClient.getInstance().registerPrimaryPhoneNumberWithFacebookOrDevice(registerPhoneLaterCmd);
				
				setActivationState(ActivationState.REGISTERING);
				startRestCallTimer();
				
				setSecondApplyCodeTime(System.currentTimeMillis());
				AnalyticsLogger.getInstance().logEventWithDetails("activation_new", "register_resend_phone_later", null, 0L);
			} else {
				TZLog.e(TAG, "resendAccessCode mRegisterPhoneNumberLaterCmd is null");
			}
		}else if (activationType == ActivationType.SECOND_PHONENUMBER) {
			if (registerSecondPhoneCmd != null) {
				int applyAccessCodeCount = accessCodeStore.getBindTimes(registerSecondPhoneCmd.wholephoneNum);
				TZLog.d(TAG, "second phone number resend access code times : " + applyAccessCodeCount);
				
				// Same count + 1 rule; onRegisterSecondPhoneNumber checks the stored actionType
				// before notifying listeners.
				registerSecondPhoneCmd.reaskActiveCode = applyAccessCodeCount + 1;
				registerSecondPhoneCmd.actionType = phoneNumberActionType;
				TpClient.getInstance().registerPhoneNumber(registerSecondPhoneCmd);
				
				setActivationState(ActivationState.REGISTERING);
				startRestCallTimer();
				setSecondApplyCodeTime(System.currentTimeMillis());
				AnalyticsLogger.getInstance().logEventWithDetails("activation_new", "register_resend_second_phone", null, 0L);
			}else {
				TZLog.e(TAG, "resendAccessCode mRegisterSecondPhoneNumberCmd is null");
			}
		}

	}	
	// 重新发送验证码
	public void resendAccessCode(boolean isShow) {

		// Resends the current flow's register command with actionType fixed at 4, the value
		// resendAccessCodeWithType's analytics name as an SMS request. Unlike that method, it also
		// covers both email types.
		TZLog.i(TAG, "resendAccessCode activateType : " + activationType.toString());			
		if(isShow){
			showWaitDialog(StringIds.welcome_bind_phone_to_access);
		}
		if (activationType == ActivationType.FIRST_PHONENUMBER) {
			if (registerCmd != null) {
				int applyAccessCodeCount = accessCodeStore.getBindTimes(registerCmd.wholephoneNum);
				TZLog.d(TAG, "resendAccessCode, resend access code times : " + applyAccessCodeCount + " phoneNumber = " + registerCmd.wholephoneNum);
				
				// As in resendAccessCodeWithType, the first-number branch sends the count
				// unchanged while every other branch adds one.
				registerCmd.reaskActiveCode = applyAccessCodeCount;
				registerCmd.actionType = 4;
								
				TpClient.getInstance().register(registerCmd);
				setActivationState(ActivationState.REGISTERING);
				startRestCallTimer();
				TZLog.d(TAG, "resendAccessCode, setSecondApplyCodeTime");
				setSecondApplyCodeTime(System.currentTimeMillis());
				AnalyticsLogger.getInstance().logEventWithDetails("activation_new", "register_resend_phone", null, 0L);
			} else {
				TZLog.e(TAG, "resendAccessCode mRegisterCmd is null");
			}			
		} else if (activationType == ActivationType.FISRT_PHONENUMBER_LATER) {
			if (registerPhoneLaterCmd != null) {
				int applyAccessCodeCount = accessCodeStore.getBindTimes(registerPhoneLaterCmd.wholePhoneNumber);
				TZLog.d(TAG, "first phone number later resend access code times : " + applyAccessCodeCount);
				
				registerPhoneLaterCmd.reaskActiveCode = applyAccessCodeCount + 1;
				registerPhoneLaterCmd.actionType = 4;
				TpClient.getInstance().registerPrimaryPhoneNumberWithFacebookOrDevice(registerPhoneLaterCmd);
				
				setActivationState(ActivationState.REGISTERING);
				startRestCallTimer();
				
				setSecondApplyCodeTime(System.currentTimeMillis());
				AnalyticsLogger.getInstance().logEventWithDetails("activation_new", "register_resend_phone_later", null, 0L);
			} else {
				TZLog.e(TAG, "resendAccessCode mRegisterPhoneNumberLaterCmd is null");
			}
		} else if (activationType == ActivationType.FISRT_PHONENUMBER_CHANGE) {
			if (registerPhoneChangeCmd != null) {
				int applyAccessCodeCount = accessCodeStore.getBindTimes(registerPhoneChangeCmd.wholePhoneNumber);
				TZLog.d(TAG, "first phone number change resend access code times : " + applyAccessCodeCount);
				
				registerPhoneChangeCmd.reaskActiveCode = applyAccessCodeCount + 1;
				registerPhoneChangeCmd.actionType = 4;
				TpClient.getInstance().replaceRegisterPrimaryPhoneNumber(registerPhoneChangeCmd);
				
				setActivationState(ActivationState.REGISTERING);
				startRestCallTimer();
				
				setSecondApplyCodeTime(System.currentTimeMillis());				
				AnalyticsLogger.getInstance().logEventWithDetails("activation_new", "register_resend_phone_change", null, 0L);
			} else {
				TZLog.e(TAG, "resendAccessCode mRegisterPhoneNumberChangeCmd is null");
			}
		} else if (activationType == ActivationType.SECOND_PHONENUMBER) {
			if (registerSecondPhoneCmd != null) {
				int applyAccessCodeCount = accessCodeStore.getBindTimes(registerSecondPhoneCmd.wholephoneNum);
				TZLog.d(TAG, "second phone number resend access code times : " + applyAccessCodeCount);
				
				registerSecondPhoneCmd.reaskActiveCode = applyAccessCodeCount + 1;
				registerSecondPhoneCmd.actionType = 4;
				TpClient.getInstance().registerPhoneNumber(registerSecondPhoneCmd);
				
				setActivationState(ActivationState.REGISTERING);
				startRestCallTimer();
				setSecondApplyCodeTime(System.currentTimeMillis());
				AnalyticsLogger.getInstance().logEventWithDetails("activation_new", "register_resend_second_phone", null, 0L);
			}else {
				TZLog.e(TAG, "resendAccessCode mRegisterSecondPhoneNumberCmd is null");
			}
		} else if (activationType == ActivationType.EMAIL_LATER) {
			// The email-later command has no actionType, so only the count changes before it is
			// sent again.
			if (registerEmailLaterCmd != null) {
				int applyAccessCodeCount = accessCodeStore.getBindTimes(registerEmailLaterCmd.emailAddress);
				TZLog.d(TAG, "Email later resend access code times : " + applyAccessCodeCount);
				
				registerEmailLaterCmd.reaskAccessCode = applyAccessCodeCount + 1;
				TpClient.getInstance().registerEmailLater(registerEmailLaterCmd);
				
				setActivationState(ActivationState.REGISTERING);
				startRestCallTimer();
				
				setSecondApplyCodeTime(System.currentTimeMillis());
				AnalyticsLogger.getInstance().logEventWithDetails("activation_new", "register_resend_email_later", null, 0L);
			} else {
				TZLog.e(TAG, "resendAccessCode mRegisterEmailLaterCmd is null");
			}
		} else if (activationType == ActivationType.EMAIL) {
			// The EMAIL branch resends the stored command, which still holds the same
			// commandTag-independent fields; commandTag is not bumped, so email polling already
			// running keeps matching.
			if (registerEmailCmd != null) {
				int applyAccessCodeCount = accessCodeStore.getBindTimes(registerEmailCmd.email);
				TZLog.d(TAG, "Email later resend access code times : " + applyAccessCodeCount);
				
				registerEmailCmd.reaskActiveCode = applyAccessCodeCount + 1;
				TpClient.getInstance().registerEmail(registerEmailCmd);
				
				setActivationState(ActivationState.REGISTERING);
				startRestCallTimer();
				
				setSecondApplyCodeTime(System.currentTimeMillis());
				AnalyticsLogger.getInstance().logEventWithDetails("activation_new", "register_resend_email", null, 0L);
			} else {
				TZLog.e(TAG, "resendAccessCode mRegisterEmailCmd is null");
			}
		}

	}
	
	/**
	 * Builds "firstWait, secondWait" in seconds for the error report: the first wait runs from the
	 * first code request to the resend, the second from the resend to now. For example, first 1000
	 * s, resend 1060 s and now 1100 s give "60, 40". With no first request recorded, the first
	 * value is 0.
	 */
	public String getWaitTimeForReport() {
		long currentTime = System.currentTimeMillis() / 1000L;
		// getInstance returns this same object, so these read this instance's fields; dividing
		// milliseconds by 1000 drops the remainder.
		long firstApplyCodeTime = getInstance().getFirstApplyCodeTime() / 1000L;
		long secondApplyCodeTime = getInstance().getSecondApplyCodeTime() / 1000L;
		
		TZLog.i(TAG, "getWaitTimeForReport, firstApplyCodeTime:" + firstApplyCodeTime + ", secondApplyCodeTime:" + secondApplyCodeTime);
		
		long firstWaitTime = (secondApplyCodeTime - firstApplyCodeTime);
		long secondWaitTime = (currentTime - secondApplyCodeTime);
		if (firstApplyCodeTime == 0L) {
			firstWaitTime = 0L;
		}else if (secondApplyCodeTime == 0L) {
			secondWaitTime = 0L;
		}

		return firstWaitTime + ", " + secondWaitTime;
	}

	/**
	 * Returns the address of whichever email flow is active, or "" when none is or its command is
	 * gone.
	 */
	public String getRegisterEmail() {
		if (getActivationType() == ActivationType.EMAIL) {
			if (registerEmailCmd == null) {
				TZLog.e(TAG, "getRegisterEmail cmd is null");
				return "";
			} else {
				return registerEmailCmd.email; 
			}			
		} else if (getActivationType() == ActivationType.EMAIL_LATER) {
			if (registerEmailLaterCmd == null) {
				TZLog.e(TAG, "getRegisterEmail cmd is null");
				return "";
			} else {
				return registerEmailLaterCmd.emailAddress;
			}
		} else {
			TZLog.e(TAG, "can't go here");
			return "";
		}
	}	
	/**
	 * Keys are phone numbers or email addresses, as the register methods use both.
	 */
	public int getApplyAccessCodeCount(String phoneNumber) {
		return accessCodeStore.getBindTimes(phoneNumber);
	}
	public HashMap<String, Integer> getAccessCodeCountMap() {
		return accessCodeStore.getPhoneTimes();
	}
	/**
	 * Returns BindingPhoneNumberManager.canBindPhoneNumber as it is.
	 */
	public boolean isAccessCodeApplied(String phoneNumber) {
		return accessCodeStore.canBindPhoneNumber(phoneNumber);
	}
	public ActivationType getActivationType() {
		return activationType;
	}
	public void setActivationType(ActivationType activationType) {
		this.activationType = activationType;
	}
	
	/**
	 * Returns the whole number of the current phone flow from its register command, or "" when the
	 * type is not a phone type or the command was cleared.
	 */
	public String getRegisterPhoneNumber() {
		if (getActivationType() == ActivationType.FIRST_PHONENUMBER) {
			if (registerCmd == null) {
				TZLog.e(TAG, "getRegisterPhoneNumber cmd is null");
				return "";
			} else {
				return registerCmd.wholephoneNum; 
			}			
		} else if (getActivationType() == ActivationType.FISRT_PHONENUMBER_LATER) {
			if (registerPhoneLaterCmd == null) {
				TZLog.e(TAG, "getRegisterPhoneNumber registerPhoneLaterCmd is null");
				return "";
			} else {
				return registerPhoneLaterCmd.wholePhoneNumber;
			}
		} else if (getActivationType() == ActivationType.FISRT_PHONENUMBER_CHANGE) {
			if (registerPhoneChangeCmd == null) {
				TZLog.e(TAG, "getRegisterPhoneNumber registerPhoneChangeCmd is null");
				return "";
			} else {
				return registerPhoneChangeCmd.wholePhoneNumber;
			}			
		} 		
		else if (getActivationType() == ActivationType.SECOND_PHONENUMBER) {
			if (registerSecondPhoneCmd == null) {
				TZLog.e(TAG, "getRegisterPhoneNumber registerSecondPhoneNumber cmd is null");
				return "";
			} else {
				return registerSecondPhoneCmd.wholephoneNum; 
			}			
		} else {
			TZLog.e(TAG, "getRegisterPhoneNumber can't go here");
			return "";
		}
	}
	
	/**
	 * Casts the stored int country code to short; a type that is not a phone type, or a cleared
	 * command, gives 0.
	 */
	public short getRegisterCountryCode() {
		if (getActivationType() == ActivationType.FIRST_PHONENUMBER) {
			if (registerCmd == null) {
				TZLog.e(TAG, "getRegisterCountryCode cmd is null");
				return 0;
			} else {
				return (short)registerCmd.countryCode; 
			}			
		} else if (getActivationType() == ActivationType.FISRT_PHONENUMBER_LATER) {
			if (registerPhoneLaterCmd == null) {
				TZLog.e(TAG, "getRegisterCountryCode registerPhoneLaterCmd is null");
				return 0;
			} else {
				return (short)registerPhoneLaterCmd.countryCode;
			}
		} else if (getActivationType() == ActivationType.FISRT_PHONENUMBER_CHANGE) {
			if (registerPhoneChangeCmd == null) {
				TZLog.e(TAG, "getRegisterCountryCode registerPhoneChangeCmd is null");
				return 0;
			} else {
				return (short)registerPhoneChangeCmd.countryCode;
			}
		} 		
		else if (getActivationType() == ActivationType.SECOND_PHONENUMBER) {
			if (registerSecondPhoneCmd == null) {
				TZLog.e(TAG, "getRegisterPhoneNumber registerSecondPhoneNumber cmd is null");
				return 0;
			} else {
				return (short)registerSecondPhoneCmd.countryCode; 
			}			
		} else {
			return 0;
		}
	}
	
	public void setActivatingAccount(String activatingAccount) {// 正在注册中的帐号
		this.activatingAccount = activatingAccount;
	}

	public String getActivatingAccount() {
		return activatingAccount;
	}

	/**
	 * Null-safe on both sides; after success handlers reset activatingAccount to "", an empty
	 * argument matches.
	 */
	public boolean isCurrentAccount(String account) {
		if (account == null) {
			return false;
		}

		if (getActivatingAccount() == null) {
			return false;
		}

		return account.equals(getActivatingAccount());
	}

	/**
	 * 1 shows the phone number formatted by DtUtil, 2 the email and 3 the Facebook name; any other
	 * value shows nothing.
	 */
	public final void showAccountExistDialog(int accountType, String account) {
		if (accountType == 1) {
			DialogUtil.showResourceWarningDialog(StringIds.activate_account_exist_phone, DtUtil.getFormatedPhoneNumber(account));
		} else if (accountType == 2) {
			DialogUtil.showResourceWarningDialog(StringIds.activate_account_exist_email, account);
		} else if (accountType == 3) {
			DialogUtil.showResourceWarningDialog(StringIds.activate_account_exist_facebook, account);
		}
	}
	
	/**
	 * Shows the phone-account-exists warning. It is queued on DialogActionQueue when there is no
	 * current activity, the app is in the background, or VerifyPhoneNumberActivity is in front;
	 * otherwise it is shown on the current activity.
	 */
	public void handleRegisteredPhoneNumber(final String account) {
		DialogAction action = new DialogAction() {
			@Override
			public void show(Activity ac) {
				showAccountExistDialog(1, account);
			}
		};

		DTActivity ac = DTApplication.getInstance().getDtActivity();
		if (ac == null || DTApplication.getInstance().isInBackground() ||
				(ac != null && (ac instanceof VerifyPhoneNumberActivity))
			) {
			// queue the dialog action
			DialogActionQueue.getInstance().enqueue(action);
		} else {
			// show the dialog action directly
			action.show(ac);
		}
	}
	
	/**
	 * Nothing is shown when no activity is current.
	 */
	public final void showLogoutFacebookFailDialog() {
		Activity ac = DTApplication.getInstance().getDtActivity();
		if (ac == null) {
			return;
		}
		CustomDialog.createWithNoteAndPrimaryButton(ac, ac.getString(StringIds.title_top_Info),
				ac.getString(StringIds.logout_facebook_account_fail),
				null, ac.getString(StringIds.ok), new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
	}

	/**
	 * Warns that the account already belongs to another app. activate_account_from picks the
	 * source name for codes 0, 3, 5, 6, 7, 8 and 11, and AppConstants.MODE_NUMBER picks the target
	 * for 0, 3 and 5; other codes give "". account_name 2, 1 and 4 pick the phone, email and
	 * Facebook wording, and isRegister picks the registered or bound template.
	 */
	public void showHaveRegisteredOtherAppDialog(int activate_account_from, int account_name, boolean isRegister) {
		if (!canShowDialog()) {
			TZLog.d(TAG, "showHaveRegisteredOtherAppDialog can't show");
			return;
		}
		String nameFromTip = "";
		String accountMovedFromName;
		switch (activate_account_from) {
		case 0:
			accountMovedFromName = hostActivity.getString(StringIds.app_name_elrania);
			break;
		case 3:
			accountMovedFromName = hostActivity.getString(StringIds.app_name_talku);
			break;
		case 11:
			accountMovedFromName = hostActivity.getString(StringIds.app_name_coverme);
			break;
		case 5:
			accountMovedFromName = hostActivity.getString(StringIds.app_name_telos);
			break;
		case 6:
			accountMovedFromName = hostActivity.getString(StringIds.app_name_dingcredit);
			break;
		case 7:
			accountMovedFromName = hostActivity.getString(StringIds.app_name_skyvpn);
			break;
		case 8:
			accountMovedFromName = hostActivity.getString(StringIds.app_name_godap);
			break;
		default:
			accountMovedFromName = "";
			break;
		}
		String accountMovedToName;
		switch(AppConstants.MODE_NUMBER) {
		case 0:
			accountMovedToName = hostActivity.getString(StringIds.app_name_elrania);
			break;
		case 3:
			accountMovedToName = hostActivity.getString(StringIds.app_name_talku);
			break;
		case 5:
			accountMovedToName = hostActivity.getString(StringIds.app_name_telos);
			break;
		default:
			accountMovedToName = "";
			break;
		}

		if (account_name == 2) {
			nameFromTip = hostActivity.getString(StringIds.telos_account_move_have_registered_phone_number);
		} else if (account_name == 1) {
			nameFromTip = hostActivity.getString(StringIds.telos_account_move_have_registered_email_account);
		} else if (account_name == 4) {
			nameFromTip = hostActivity.getString(StringIds.telos_account_move_have_registered_facebook_name);
		}
		// Both templates receive the wording, source name and target name in that order.
		String message2Show = isRegister
				? String.format(hostActivity.getString(StringIds.telos_account_move_have_registered_dialog_tip), nameFromTip, accountMovedFromName, accountMovedToName)
				: String.format(hostActivity.getString(StringIds.telos_account_move_have_binded_dialog_tip), nameFromTip, accountMovedFromName, accountMovedToName);
		CustomDialog.createWithNoteAndPrimaryButton(hostActivity, hostActivity.getString(StringIds.warning), message2Show, null, hostActivity.getString(StringIds.ok), new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
	}

	/**
	 * Needs both an attached hostActivity and the app in the foreground; dialogs that depend on it
	 * are skipped otherwise.
	 */
	public final boolean canShowDialog() {
		if (hostActivity == null) {
			TZLog.e(TAG, "mActivity is null");
			return false;
		}

		if (DTApplication.getInstance().isInBackground()) {
			TZLog.i(TAG, "app is in background");
			return false;
		}

		return true;
	}

	public void attachActivity(Activity ac) {
		setActivity(ac);		
	}
	/**
	 * The argument is not compared with hostActivity, so detaching any activity clears the host
	 * and cancels the pending dialog.
	 */
	public void detachActivity(Activity ac) {
		setActivity(null);
		hideProgressDialog();
	}
	/**
	 * Same body as hideProgressDialog; both cancel the pending dialog on the current DTActivity.
	 */
	public final void hideWaitingDialog() {
		DTActivity ac = DTApplication.getInstance().getDtActivity();
		if (ac != null) {
			ac.cancelPendingDialog(); 
		}
	}
	public final void hideProgressDialog() {
		DTActivity ac = DTApplication.getInstance().getDtActivity();
		if (ac != null) {
			ac.cancelPendingDialog(); 
		}
	}
	public final void setActivity(Activity ac) {
		hostActivity = ac;
	}
	/**
	 * Formats the address from registerEmailCmd; when that command is null, nothing is shown.
	 */
	public final void showInvalidEmailDialog() {
		if (!canShowDialog()) {
			TZLog.d(TAG, "showInvalidEmailDialog can't show");
			return;
		}

		if (registerEmailCmd == null) {
			TZLog.e(TAG, "showInvalidEmailDialog mRegisterEmailCmd is null");
			return;
		}

		CustomDialog.createWithNoteAndPrimaryButton(hostActivity, hostActivity.getString(StringIds.warning),
				hostActivity.getString(StringIds.register_email_email_address_invalid, registerEmailCmd.email), null, hostActivity.getString(StringIds.ok),
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				});
	}

	public void showEmailServerDownDialog() {
		if (!canShowDialog()) {
			TZLog.d(TAG, "showEmailServerDownDialog can't show");
			return;
		}

		CustomDialog.createWithNoteAndPrimaryButton(hostActivity, hostActivity.getString(StringIds.warning),
				hostActivity.getString(StringIds.register_email_email_service_down), null, hostActivity.getString(StringIds.ok),
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				});
	}
	public void showQQEmailDialog() {
		if (!canShowDialog()) {
			TZLog.d(TAG, "showQQEmailDialog can't show");
			return;
		}

		CustomDialog.createWithNoteAndPrimaryButton(hostActivity, hostActivity.getString(StringIds.warning),
				hostActivity.getString(StringIds.register_email_unable), null, hostActivity.getString(StringIds.ok),
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				});
	}
	public final void showSendLimitDialog() {
		if (!canShowDialog()) {
			TZLog.d(TAG, "showActivationCodeSendLimitDialog can't show");
			return;
		}

		CustomDialog.createWithNoteAndPrimaryButton(hostActivity, hostActivity.getString(StringIds.warning),
				hostActivity.getString(StringIds.register_code_limit), null, hostActivity.getString(StringIds.ok),
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				});
	}

	public boolean isLocalNumberMatched(String number){
		
		return false;
		
	}
	
	/**
	 * Builds the activation command shared by activate2, activateByCall, activateDevice2 and
	 * activateEmail2 from the access code and the current push token. The stored provider string
	 * maps to one higher, so "3" becomes 4, and an unlisted string leaves pushServerProviderType
	 * at its default.
	 */
	public final DTActivationCmd createActivationCmd(int accessCode) {
		DTActivationCmd activationCmd = new DTActivationCmd(accessCode, PushManager.getInstance().getPushToken());
		String providerType = NotificationSettings.getInstance().getRingtoneUri();
		if (providerType.equals("1")) {
			activationCmd.pushServerProviderType = 2;
		} else if (providerType.equals("2")) {
			activationCmd.pushServerProviderType = 3;
		} else if (providerType.equals("3")) {
			activationCmd.pushServerProviderType = 4;
		}  else if (providerType.equals("4")) {
			activationCmd.pushServerProviderType = 5;
		} else if (providerType.equals("5")) {
			activationCmd.pushServerProviderType = 6;
		}
		
		activationCmd.simCC = TelephonyUtil.getIsoCountryCode();
		activationCmd.isSimulator = DtUtil.isRunningOnEmulator();
		activationCmd.isRooted = RootDetector.isRooted() ? BOOL.TRUE : BOOL.FALSE;
		activationCmd.clientInfo = DTSystemContext.getClientInfo();
		return activationCmd;
	}

	/**
	 * When the command carried a push token, the successful response is also handed to
	 * PushManager.onRegisterResult; the command is dropped in both cases.
	 */
	public final void clearActivationCmd(DTRestCallBase respond) {
		if (activationCmd != null) {
			if (activationCmd.pushMsgToken != null && !activationCmd.pushMsgToken.isEmpty()) {
				PushManager.getInstance().onRegisterResult(respond);
			}
			activationCmd = null;
		}
	}
	public void setActivationState(ActivationState state) {
		activationState = state;
	}

	/**
	 * Drops the seven register and activate commands at once. activationCmd, activatePasswordCmd
	 * and bindEmailFacebookCmd are left alone.
	 */
	public final void clearRegisterCmds() {
		registerCmd = null;
		registerEmailCmd = null;
		registerPhoneLaterCmd = null;
		registerPhoneChangeCmd = null;
		registerSecondPhoneCmd = null;
		registerEmailLaterCmd = null;
		activateFacebookCmd = null;
	}
	
	/**
	 * Checks whether a typed number matches one of localPhoneNumbers by its last seven digits. It
	 * returns false when the SIM is not ready, and also when TelephonyUtil does report a whole
	 * number of its own.
	 */
	public boolean isLocalPhoneNumber(String wholePhonenumber) {
		TZLog.i(TAG, "isPossibleNum begin");
		
		if (!DtUtil.isSimReady(DTApplication.getInstance())) {
			TZLog.i(TAG, "sim card is not ready");
			return false;
		}
		
		String number = TelephonyUtil.getWholePhoneNumber();
		
		if (number != null && !"".equals(number)) {
			return false;
		}
		
		if (localPhoneNumbers != null) {
			for (int index = 0; index < localPhoneNumbers.size(); index++) {
				// Each entry is parsed with PhoneNumberParser first. If that yields nothing,
				// non-digit characters are stripped, so "(555) 123-4567" becomes "5551234567".
				String result = PhoneNumberParser.parserPhoneNumber(localPhoneNumbers.get(index));
				if ((result == null || "".equals(result))) {
					result = localPhoneNumbers.get(index).replaceAll("[^\\d]*",	"");
				}

				// Entries shorter than seven digits are skipped. For a longer one the last seven
				// are compared: "5551234567" gives "1234567", which matches a typed "15551234567".
				if (result.length() >= 7) {
					TZLog.i(TAG, "wholePhonenumber is " + wholePhonenumber + " possible is " + result);
					if (wholePhonenumber.endsWith(result.substring(result.length() - 7))) {
						return true;
					}
				}
			}
		}
		return false;
	}
	
	public void setLocalPhoneNumbers(List<String> localPhoneNumbers) {
		this.localPhoneNumbers = localPhoneNumbers;
	}
	
	/**
	 * Runs on each tick of queryEmailTimer. It asks the server whether the address of the active
	 * email flow has been confirmed, using cookie 0, which onQueryEmailValidated filters by
	 * commandTag.
	 */
	public final void onQueryEmailValidateTick() {
		TZLog.d(TAG, "handleQueryEmailValidateTimer activatin type " + activationType);
		// query the email validated
		if (getActivationType() == ActivationType.EMAIL) {
			if (registerEmailCmd != null && queryEmailCount < 20) {
				isQueryingEmail = true;
				queryUnverifiedEmailValidated(registerEmailCmd.email, 0);
			}
		} else if (getActivationType() == ActivationType.EMAIL_LATER) {
			if (registerEmailLaterCmd != null && queryEmailCount < 20) {
				isQueryingEmail = true;
				queryUnverifiedEmailValidated(registerEmailLaterCmd.emailAddress, 0);
			}
		}

		// The count rises on every tick, even when no query was sent because the command is
		// missing or the type is not an email type.
		queryEmailCount++;

		// stop query timer after 200s
		if (queryEmailCount >= 20) {
			TZLog.d(TAG, "stop query eamil validate timer ");
			stopQueryEmailTimer();
		}
	}
	/**
	 * Runs on each post-activate tick. AppInfo.getPushId holds the unverified email that
	 * onActivateDevice, onRegisterEmail and onRegisterEmailLater store there. isEmpty is called on
	 * it directly, so the getter must not return null.
	 */
	public void queryUnverifiedEmailAfterActivated() {
		String unverifiedEmail = AppInfo.getInstance().getPushId();
		
		TZLog.i(TAG, "queryUnverifiedEmailValidatedAfterActivated unverifiedEmail : " + unverifiedEmail + 
				"activationType " + activationType + " isQueryEmailValidate " + isQueryingEmail);

		if (!unverifiedEmail.isEmpty() && !isQueryingEmail) {
			isQueryingEmail = true;

			// query the unverified email, cookie 101 marks it as unverified
			queryUnverifiedEmailValidated(unverifiedEmail, 101);
		} else if (unverifiedEmail.isEmpty()) {
			TZLog.i(TAG, "stop query email validate after device activated");
			// No unverified email is left, so the post-activate polling ends.
			stopPostActivateTimer();
		}
	}
	/**
	 * Reads commandTag once so the log and the command carry the same value. A non-empty
	 * AppInfo.getDeviceId, which the email success handlers set to the activated address, means an
	 * email is already active and no query is sent.
	 */
	public final void 			queryUnverifiedEmailValidated(String unverifiedEmail, int cookie) {
		int tag = commandTag;
		TZLog.i(TAG, "queryUnverifiedEmailValidated email " + unverifiedEmail + " cookie " + cookie + " commandTag " + tag);
		if (!AppInfo.getInstance().getDeviceId().isEmpty()) {
			TZLog.e(TAG, "queryUnverifiedEmailValidated email has activated return");
			return;
		}

		DTQueryEmailValidatedCmd cmd = new DTQueryEmailValidatedCmd();
		cmd.setCommandCookie(cookie);
		cmd.setCommandTag(tag);
		cmd.emailAddress = unverifiedEmail;
		TpClient.getInstance().queryEmailValidated(cmd);
	}

	/**
	 * Prompts the user to confirm the unverified address. OK opens LinkEmailAddressActivity with
	 * the address and isFromDialog set; the activity is looked up again at click time, not taken
	 * from ac.
	 */
	public final void showVerifyEmailDialog(final String unverifiedEmail, final Context ac){
		String content = String.format(ac.getString(StringIds.verifyemaildialogtext), unverifiedEmail);
		CustomDialog.Builder builder = new CustomDialog.Builder(ac);
		builder.setTitle(StringIds.verifyemaildialogtitle);
		builder.setMessage(content);
		builder.setNeutralButton(StringIds.ok, new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();

				Intent intent = new Intent(DTApplication.getInstance().getDtActivity(), LinkEmailAddressActivity.class);
				intent.putExtra("isFromDialog",true);
				intent.putExtra("email", unverifiedEmail);
				DTApplication.getInstance().getDtActivity().startActivity(intent);
			}
		});

		builder.setShowCloseButton(true);
		builder.showDialog();
	}

	/**
	 * Resets queryEmailCount so each registration gets its own 20 ticks.
	 */
	public void startQueryEmailTimer() {
		TZLog.d(TAG, "startQueryingEmailValidteTimer");
		stopQueryEmailTimer();
		TZLog.d(TAG, "startQueryingEmailValidteTimer");
		queryEmailCount = 0;
		queryEmailTimer = new DTTimer(10000L, true, this);
		queryEmailTimer.start();
	}
	public void stopQueryEmailTimer() {
		TZLog.d(TAG, "stopQueryingEmailValidteTimer");
		if (queryEmailTimer != null) {
			queryEmailTimer.cancel();
			queryEmailTimer = null;
		}
	}
	/**
	 * Restarting cancels any earlier timer, so only the latest request's 35-second deadline can
	 * fire handleRestCallTimeout.
	 */
	public final void startRestCallTimer() {
		stopRestCallTimer();
		TZLog.i(TAG, "start rest call timer");
		restCallTimer = new DTTimer(35 * 1000L, false, this);
		restCallTimer.start();
	}

	public final void stopRestCallTimer() {
		TZLog.i(TAG, "stop rest call timer");
		if (restCallTimer != null) {
			restCallTimer.cancel();
			restCallTimer = null;
		}
	}

	@Override
	public void onTimer(DTTimer timer) {
		// The timeout handler runs before the timer is stopped, so it still sees the state of the
		// request that timed out; stopping afterwards only nulls the field, and isSwitchingAccount
		// is dropped with it.
		if (timer.equals(restCallTimer)) {
			TZLog.e(TAG, "Http call time out activateType :" + activationType.toString() + " activate state: " + activationState.toString());									
			handleRestCallTimeout();
			stopRestCallTimer();
			isSwitchingAccount = false;
		} else if (timer.equals(queryEmailTimer)) {
			onQueryEmailValidateTick();
		} else if (timer.equals(postActivateTimer)) {
			onPostActivateTimeout();
		} else if (timer.equals(checkActivatedUserTimer)) {
			TZLog.i(TAG, "mCheckActivatedUserTimer onTimer");
			// The timer is cleared first so that a later startCheckActivatedUserTimer does not
			// cancel a timer that already fired.
			stopCheckActivatedUserTimer();
			handleCheckActivatedUserTimeout();
		} else if (timer.equals(callListenerTimer)) {
			// A listener time of 0 records that no call listener is running.
			CallPrefs.setListenerTime(0L);
			stopCallListening();
			AnalyticsLogger.getInstance().logEventWithDetails("activation_new", "call_listener_timeout", null, 0L);
		}
	}

	public final void onPostActivateTimeout() {
		queryUnverifiedEmailAfterActivated();
	}

	/**
	 * Turns a missed reply into a dialog and a state change. A device sign-up always shows the
	 * activation-failed dialog and sets ACTIVATE_FAIL. Otherwise FIRST_PHONENUMBER and EMAIL pick
	 * a send-failed or activate-failed dialog by state, FACEBOOK shows the activate-failed dialog,
	 * and the later and second-number types show a dialog only while REGISTERING. EMAIL_LATER,
	 * CHANGE and PASSWORD get only the progress dialog hidden.
	 */
	public final void handleRestCallTimeout() {
		TZLog.i(TAG, "handleRestCallTimeout activationType " + activationType.toString() + " isDeviceActivate " + isDeviceActivating + " activateState " + activationState.toString());
		hideProgressDialog();
		if (!isDeviceActivating) {
			if (activationType == ActivationType.FIRST_PHONENUMBER) {			
				if (activationState == ActivationState.REGISTERING) {
					showFailedToSendAccessCodeDialog();
					AnalyticsLogger.getInstance().logEventWithParams("register_main", "rigister_timeout");
				} else if (activationState == ActivationState.ACTIVATING) {
					showFailedToActivateDialog();
					setActivationState(ActivationState.ACTIVATE_FAIL);
					AnalyticsLogger.getInstance().logEventWithParams("register_main", "activation_timeout");
				}                         
			} else if (activationType == ActivationType.FACEBOOK) {
				showFailedToActivateDialog();
				AnalyticsLogger.getInstance().logEventWithParams("activate", "activation_timeout");
			} else if (activationType == ActivationType.EMAIL) {
				if (activationState == ActivationState.REGISTERING) {
					showFailedToSendVerificationEmailDialog();
					AnalyticsLogger.getInstance().logEventWithParams("register_email", "rigister_timeout");
				} else if (activationState == ActivationState.ACTIVATING) {
					showFailedToActivateDialog();
					setActivationState(ActivationState.ACTIVATE_FAIL);
					AnalyticsLogger.getInstance().logEventWithParams("register_email", "activation_timeout");
				}
			} else if (activationType == ActivationType.FISRT_PHONENUMBER_LATER ||
					   activationType == ActivationType.SECOND_PHONENUMBER) {		
				if (activationState == ActivationState.REGISTERING) {
					showFailedToSendAccessCodeDialog();
				} else if (activationState == ActivationState.ACTIVATING) {
					setActivationState(ActivationState.ACTIVATE_FAIL);
				}
			}
		} else {
			TZLog.i(TAG, "handleRestCallTimeout activating device");
			showActivationFailedDialog();
			AnalyticsLogger.getInstance().logEventWithParams("device", "timeout");
			setActivationState(ActivationState.ACTIVATE_FAIL);
		}
		
	}
	
	/**
	 * Hides the wait dialog from the phone or email lookup and shows the unreachable-server
	 * warning.
	 */
	public final void handleCheckActivatedUserTimeout() {
		TZLog.d(TAG, "handlerCheckActivatedUserTimer");
		hideProgressDialog();
		showResponseUnreachedDialog();
	}
	
	/**
	 * Builds an access-code problem report. The local named email holds the email or phone number
	 * of the current flow, and stays "" for the CHANGE, FACEBOOK, PASSWORD and device flows.
	 * actionType 2 or 3 on registerCmd reports 2, anything else 1. Any exception is logged and
	 * swallowed, so the dialog button never crashes.
	 */
	public void reportActivationError(final Activity ac) {
		try {
			String email = "";
			if (activationType == ActivationType.EMAIL || activationType == ActivationType.EMAIL_LATER) {
				email = getRegisterEmail();
			} else if (activationType == ActivationType.FIRST_PHONENUMBER || activationType == ActivationType.FISRT_PHONENUMBER_LATER
					|| activationType == ActivationType.SECOND_PHONENUMBER) {
				email = getRegisterPhoneNumber();
			}
			
			int accessCodeRequestCount = accessCodeStore.getBindTimes(email);
			int phoneNumberActionType = 1;
			if (registerCmd != null && (registerCmd.actionType == 3 || registerCmd.actionType == 2)) {
				phoneNumberActionType = 2;
			}

			ToolsForEmail.sendAccessCodeEmail(email, phoneNumberActionType, getWaitTimeForReport(), accessCodeRequestCount, ac);
		} catch (Exception e) {
			TZLog.e(TAG, "report occurs exception");
		}
	}
	
	public void onAccessCodeReceived(int accessCode) {
	}
	
	/**
	 * Posts a Name event whose name is "FACEBOOK_UNBIND_SUCCESS" or "FACEBOOK_UNBIND_FAILED";
	 * account data is cleared only on error code 0.
	 */
	public void onUnbindFacebook(DTRestCallBase response) {
		hideWaitingDialog();
		if (response.getErrCode() == 0) {
			clearAccountData();
			Name name = new Name();
			name.setName("FACEBOOK_UNBIND_SUCCESS");
			org.greenrobot.eventbus.EventBus.getDefault().post(name);
		} else {
			showLogoutFacebookFailDialog();
			Name name = new Name();
			name.setName("FACEBOOK_UNBIND_FAILED");
			org.greenrobot.eventbus.EventBus.getDefault().post(name);
		}
	}
	/**
	 * On success the unverified-email slot is emptied and the lowercased address becomes the
	 * device id, which stops later email polling; failures change nothing.
	 */
	public void onBindEmailWithFacebook(DTRestCallBase response) {
		TZLog.i(TAG, "onBindEmailWithFacebook " + response.toString());
		if ((response.getErrCode() == 0) && (bindEmailFacebookCmd != null)) {
			AppInfo.getInstance().updatePushId("");
			String email = bindEmailFacebookCmd.emailAddress.toLowerCase(Locale.US);
			AppInfo.getInstance().updateDeviceId(email);
			AppInfo.getInstance().updateAcceptCall(true);						
			bindEmailFacebookCmd = null;
			DTApplication.getInstance().sendBroadcast(new Intent(BroadcastActions.ACCOUNT_CHANGED));
		} 
	}	
	/**
	 * Handles a confirmation-code poll reply. With a code, it activates the matching email flow
	 * and stops polling; without one, it may show the verify-email prompt.
	 */
	public void onQueryEmailValidated(DTQueryEmailValidatedResponse respond) {
		TZLog.i(TAG, "onQueryEmailValided response ; " + respond.toString());
		isQueryingEmail = false;
		// A reply is dropped only when its tag differs and its cookie is not 101, so post-activate
		// queries, which use cookie 101, pass whatever commandTag is.
		if (respond.getCommandTag() != commandTag && respond.getCommandCookie() != 101) {
			TZLog.e(TAG, "onQueryEmailValided command tag is not equal to current tag : " + commandTag);
			return;
		}
		String confirmCode = respond.confirmCode;
		if (confirmCode != null && !confirmCode.isEmpty()) {
			if (respond.getErrCode() == 0) {
				// Stop query email timer
				stopQueryEmailTimer();
				// An activated reward flag means the account exists and the email is being added,
				// so activateEmailLater2 is used. Otherwise the account is new and activateEmail2
				// signs it in.
				if (AppInfo.getInstance().getRewardFlag()) {
					TZLog.i(TAG,
							"onQueryEmailValided when app is activated");
					if (respond.getCommandCookie() == 101) {
						String unverifiedEmail = AppInfo.getInstance().getPushId();
						if (!unverifiedEmail.isEmpty()) {
							// For a post-activate query there may be no register command, so one
							// is rebuilt from the stored unverified address before activating.
							registerEmailLaterCmd = new DTRegisterEmailLaterCmd();
							registerEmailLaterCmd.emailAddress = unverifiedEmail;
							// Integer.valueOf throws NumberFormatException if the server's code is
							// not numeric.
							activateEmailLater2(Integer.valueOf(respond.confirmCode));
						} else {
							TZLog.w(TAG, "onQueryEmailValidate unverified email is empty");
						}
					} else if (registerEmailLaterCmd != null) {
						AppInfo.getInstance().setLastError(respond.confirmCode);
						activateEmailLater2(Integer.valueOf(respond.confirmCode));
					} else {
						TZLog.e(TAG, "onQueryEmailValidated register cmd is null");
					}
				} else {
					TZLog.i(TAG,
							"onQueryEmailValided when app not activated");
					if (registerEmailCmd != null && !registerEmailCmd.email.isEmpty()) {
						activateEmail2(registerEmailCmd.email, Integer.valueOf(respond.confirmCode));
						AnalyticsLogger.getInstance().logEventWithDetails("activation_new", "activate_eamil_onquery", null, 0L);
					} else {
						TZLog.e(TAG, "onQueryEmailValided register cmd is null");
					}
				}
			}
			// With a code, nothing below runs, whatever the error code was.
			return;
		}

		// No code yet: the prompt is offered at most once per gate opening, and only in the
		// modeTwo quota.
		String unverifiedEmail = AppInfo.getInstance().getPushId();
		if (unverifiedEmail != null && !unverifiedEmail.isEmpty()
				&& DTApplication.getInstance().getCurrentActivity() != null
				&& canShowVerifyEmailDialog) {
			canShowVerifyEmailDialog = false;

			int messageCount = AppInfo.getInstance().getMessageCount();
			if (AppInfo.getInstance().getQuota() == ModeConstants.modeTwo) {
				// Limits how often the prompt appears. With no recorded time, the count is stored
				// plus one with the current time and the prompt shows. On the same day as that
				// time, at most two prompts show in total. Later days fall back to the last-login
				// time, which is set and prompts on first use, and prompts again only on that same
				// day while the count is under 2.
				if (AppInfo.getInstance().getTotalDuration() == 0L) {
					AppInfo.getInstance().updateMessageTotal(
							messageCount + 1, System.currentTimeMillis());
					showVerifyEmailDialog(unverifiedEmail, DTApplication.getInstance()
							.getCurrentActivity());
					return;
				}
				if (DtUtil.daysBetween(AppInfo.getInstance().getTotalDuration(),
						System.currentTimeMillis()) == 0 && messageCount < 2) {
					AppInfo.getInstance().updateMessageCount(
							messageCount + 1);
					showVerifyEmailDialog(unverifiedEmail, DTApplication.getInstance()
							.getCurrentActivity());
					return;
				}
				if (DtUtil.daysBetween(AppInfo.getInstance().getTotalDuration(),
						System.currentTimeMillis()) == 0) {
					return;
				}
				if (AppInfo.getInstance().getLastLoginTime() == 0L) {
					AppInfo.getInstance().updateLastLogin(
							1, System.currentTimeMillis());
					showVerifyEmailDialog(unverifiedEmail, DTApplication.getInstance()
							.getCurrentActivity());
					return;
				}
				if (DtUtil.daysBetween(AppInfo.getInstance().getLastLoginTime(),
						System.currentTimeMillis()) == 0 && messageCount < 2) {
					AppInfo.getInstance().updateMessageCount(
							messageCount + 1);
					showVerifyEmailDialog(unverifiedEmail, DTApplication.getInstance()
							.getCurrentActivity());
				}
			}
		}
	}

	/**
	 * Device replies keep the wait dialog open because onRegisterDevice goes straight on to
	 * activateDevice2; phone replies hide it here.
	 */
	public void onRegisterResponse(DTRegisterResponse respond) {
		stopRestCallTimer();
		if (respond.getCommandTag() == DEVICE_COMMAND_TAG) {
			onRegisterDevice(respond);
		} else {
			hideProgressDialog();
			onRegisterFirstPhoneNumber(respond);
		}
	}

	/**
	 * On success, updates the client link when TpClient knows an xip address, then activates the
	 * device with the code the server returned. On failure, shows the activation-failed dialog and
	 * stays at REGISTER_FAIL.
	 */
	public void onRegisterDevice(DTRegisterResponse respond) {
		TZLog.i(TAG, "onRegister device response: " + respond.toString());
		if (respond.getErrCode() == 0) {			
			setActivationState(ActivationState.REGISTER_SUCCESS);
			if (getActivationType() == ActivationType.FIRST_PHONENUMBER) {
				AnalyticsLogger.getInstance().logEventWithDetails("activation_new", "register_device_phone_success", null, 0L);
			} else if (getActivationType() == ActivationType.EMAIL) {
				AnalyticsLogger.getInstance().logEventWithDetails("activation_new", "register_device_email_success", null, 0L);
			} else if (getActivationType() == ActivationType.FACEBOOK) {
				AnalyticsLogger.getInstance().logEventWithDetails("activation_new", "register_device_facebook_success", null, 0L);
			}
			String xip = TpClient.getInstance().getXipAddress();
			if (xip != null && !"".equals(xip)) {
				DTUpdateClientLinkCmd cmd = new DTUpdateClientLinkCmd();
				cmd.xip = xip;
				TpClient.getInstance().updateClientLink(cmd);
			}
			activateDevice2(respond.getReturnedAccessCode());
		} else {
			hideProgressDialog();
			setActivationState(ActivationState.REGISTER_FAIL);
			showActivationFailedDialog();
			if (getActivationType() == ActivationType.FIRST_PHONENUMBER) {
				AnalyticsLogger.getInstance().logEventWithDetails("activation_new", "register_device_phone_failed", String.valueOf(respond.getErrCode()), 0L);
			} else if (getActivationType() == ActivationType.EMAIL) {
				AnalyticsLogger.getInstance().logEventWithDetails("activation_new", "register_device_email_failed", String.valueOf(respond.getErrCode()), 0L);
			} else if (getActivationType() == ActivationType.FACEBOOK) {
				AnalyticsLogger.getInstance().logEventWithDetails("activation_new", "register_device_facebook_failed", String.valueOf(respond.getErrCode()), 0L);
			}
		}
	}
	
	/**
	 * Handles the first-number register reply: it counts the request, records timings, and for
	 * phoneNumberType 1 switches to call verification before returning, without telling listeners.
	 */
	public final void onRegisterFirstPhoneNumber(DTRegisterResponse respond) {
        TZLog.i(TAG, "onRegisterFirstPhoneNumber response: " + respond.toString());
        boolean bSuccess;
        if (respond.getErrCode() == 0) {
        	// Without the command there is no number to record; the state stays REGISTERING until
        	// the rest-call timer, already stopped by onRegisterResponse, would have fired, so it
        	// simply stays.
        	if (registerCmd == null) {
        		TZLog.e(TAG, "onRegisterFirstPhoneNumber registerCmd is null");
        		return;
        	}
        	setActivationState(ActivationState.REGISTER_SUCCESS);
        	CallConfig.count = respond.howToGetCode;
        	TZLog.i(TAG, "onRegister response : " + respond.toString());
        	// The request count rises for SMS resends (actionType 4) and for first registrations
        	// unless the number is type 1; type-1 numbers are counted when
        	// handleRegisterPhoneType's resend returns with actionType 2 and is not counted here
        	// either.
        	if (respond.actionType == 4 ||
        			(respond.actionType == 1 &&
        				respond.phoneNumberType != 1)) {
        		accessCodeStore.addBindPhoneNumber(registerCmd.wholephoneNum);
        	}

        	if (respond.actionType == 1) {
        		setPhoneNumberType(respond.phoneNumberType);
        	}

        	if (respond.phoneNumberType == 1) {
        		AnalyticsLogger.getInstance().logEventWithDetails("activation_new", "register_phonenum_type_a", null, 0L);
        	} else if (respond.phoneNumberType == 2) {
        		AnalyticsLogger.getInstance().logEventWithDetails("activation_new", "register_phonenum_type_b", null, 0L);
        	} else if (respond.phoneNumberType == 3) {
        		AnalyticsLogger.getInstance().logEventWithDetails("activation_new", "register_phonenum_type_c", null, 0L);
        	}

        	setActivatingAccount(registerCmd.wholephoneNum);

        	String xip = TpClient.getInstance().getXipAddress();
        	if (xip != null && !"".equals(xip)) {
        		DTUpdateClientLinkCmd cmd = new DTUpdateClientLinkCmd();
        		cmd.xip = xip;
        		TpClient.getInstance().updateClientLink(cmd);
        	}
        	setRegisterSuccessTime(System.currentTimeMillis());

        	int applyAccessCodeCount = accessCodeStore.getBindTimes(registerCmd.wholephoneNum);
        	TZLog.d(TAG, "onRegisterFirstPhoneNumber, phoneNumber:" + registerCmd.wholephoneNum + ", applyAccessCodeCount:" + applyAccessCodeCount);
        	// A count of exactly 1 marks the first request, so getWaitTimeForReport measures from
        	// here; later requests leave it alone.
        	if (applyAccessCodeCount == 1) {
        		setFirstApplyCodeTime(System.currentTimeMillis());
        	}

        	int phoneNumberType = respond.phoneNumberType;
        	handleRegisterPhoneType(phoneNumberType, respond.callerIdLength, respond.maskCallPhoneNumber);

        	// Type-1 numbers wait for the verification call started by handleRegisterPhoneType, so
        	// listeners are not told yet.
        	if (phoneNumberType == 1) {
        		return;
        	}
        	bSuccess = true;
        } else {
        	AnalyticsLogger.getInstance().logEventWithDetails("activation_new", "register_phone_failed", String.valueOf(respond.getErrCode()), 0L);
            setActivationState(ActivationState.REGISTER_FAIL);
            
        	// After a resend with actionType 2, failures are not shown or reported to listeners.
        	if (registerCmd != null && registerCmd.actionType == 2) {
        		return;
        	}
        	
            // 60095 shows the send-limit dialog, 60220 the phone-account-exists dialog, and 60330
            // goes to ActivationUtil.handleRegisterError; any other code shows the send-failed
            // dialog.
            if (respond.getErrCode() == 60095) {
            	showSendLimitDialog();
            } else if (respond.getErrCode() == 60220) {
            	if (registerCmd != null) {
            		showAccountExistDialog(1, registerCmd.wholephoneNum);
            	}
            } else if (respond.getErrCode() == 60330) {
				ActivationUtil.handleRegisterError(respond.getErrCode(), hostActivity);
			} else {
				showFailedToSendAccessCodeDialog();
			}
            setActivatingAccount("");
            bSuccess = false;
        }
		// Listeners hear the result only for the plain register, actionType 1; resends change
		// actionType on the stored command and so skip this.
		if (registerCmd != null && registerCmd.actionType == 1) {
			for(ActivationListener listener : listeners) {
				listener.onVerifyResult(bSuccess);
			}
		}
    }
	/**
	 * Type 2 stores the caller-id mask details for VoiceActivationManager and returns. Type 1 also
	 * starts a ten-minute call listener and voice activation, asks for a call with actionType 2,
	 * and opens VerifyPhoneNumberActivity. Any other type does nothing.
	 */
	public void handleRegisterPhoneType(int type,int maskCount,String calledNumber) {
		if (type != 1) {
			if (type == 2) {
				VoiceActivationManager.getInstance().setMaskCallInfo(maskCount, calledNumber);
			}
			return;
		}
		startCallListener(600000L);
		CallPrefs.setListenerTime(System.currentTimeMillis());
		VoiceActivationManager.getInstance().setMaskCallInfo(maskCount, calledNumber);
		VoiceActivationManager.getInstance().startVoiceActivate();
		resendAccessCodeWithType(false, 2);
		if (DTApplication.getInstance().getDtActivity() != null) {
			Intent intent = new Intent(DTApplication.getInstance().getDtActivity(), VerifyPhoneNumberActivity.class);
			DTApplication.getInstance().getDtActivity().startActivity(intent);
		}
	}
	/**
	 * Shared reply handler for activate2, activateByCall's first-number branch and
	 * activateDevice2. The common success and failure work is done here, and DEVICE_COMMAND_TAG
	 * then picks the device or phone handler.
	 */
	public void onActivate(DTActivationResponse respond) {
		TZLog.i(TAG, "onActivate response: " + respond.toString());
		hideProgressDialog();
		stopRestCallTimer();
		if (respond.getErrCode() == 0) {
			setActivationState(ActivationState.ACTIVATE_SUCCESS);
			accessCodeStore.reset();
			setActivatingAccount("");
			if (isSwitchingAccount) {
				DeactivateManager.resetForSwitchElrania();
			}

			// Only on success is the command dropped and the response passed to PushManager when
			// it carried a push token.
			clearActivationCmd(respond);
			EventTracker.getInstance().logEvent("register_activate");
		} else {
			setActivationState(ActivationState.ACTIVATE_FAIL);
		}
		if (respond.getCommandTag() == DEVICE_COMMAND_TAG) {
			onActivateDevice(respond);
		} else {
			onActivatePhoneNumber(respond);
		}
	}

	/**
	 * Stores a phone-activated identity in AppInfo. The country code is cast to short, and the
	 * local number's length is saved twice, so "5551234" stores 7. The empty push-id slot stops
	 * post-activate email polling, and the profile is uploaded before the account is saved to
	 * preferences.
	 */
	public final void saveActivatedPhoneNumber(long userId, long publicUserId, int areaCode, int countryCode, String localNumber, String wholePhoneNumber) {
		AppInfo.getInstance().updatePushId("");
		AppInfo.getInstance().updateNickName("");
		AppInfo.getInstance().setUserNumber(String.valueOf(userId));
		AppInfo.getInstance().setAccountId(String.valueOf(publicUserId));
		AppInfo.getInstance().setRewardFlag(Boolean.TRUE);
		AppInfo.getInstance().setMsgLimit(areaCode);
		AppInfo.getInstance().setDialMode(areaCode);
		short shortCountryCode = (short) countryCode;
		AppInfo.getInstance().setLanguageId(shortCountryCode);
		AppInfo.getInstance().setUserIdentity(wholePhoneNumber);
		AppInfo.getInstance().setPinnedFlag(shortCountryCode);
		AppInfo.getInstance().setVoipNumber(wholePhoneNumber);
		AppInfo.getInstance().setFlagValue((short) localNumber.length());
		AppInfo.getInstance().setPriorityLevel((short) localNumber.length());
		AppInfo.getInstance().setSipPort(1);
		MyProfileManager.updateMyProfileAndUpload(userId, Long.valueOf(publicUserId), shortCountryCode);
		LocalInfoPrefs.saveAccountInfoToPrefs(DTApplication.getInstance());
	}
	
	public final void onActivatePhoneNumber(DTActivationResponse respond) {
		TZLog.i(TAG, "onActivatePhoneNumber : " + respond.toString());

		if (respond.getErrCode() == 0) {
			TZLog.d(TAG, "onActivatePhoneNumber -- isSwitchElraniaAccount:" + isSwitchingAccount());
			// Switching accounts takes the number from the later or change command; a normal
			// sign-up takes it from registerCmd.
			if (isSwitchingAccount()) {
				if (activationType == ActivationType.FIRST_PHONENUMBER) {
					TZLog.d(TAG, "onActivatePhoneNumber -- FIRST_PHONENUMBER");
					if (registerPhoneLaterCmd == null) {
						TZLog.e(TAG, "mRegisterPhoneNumberLaterCmd cmd is null");
						return;
					}
					GroupServiceManager.getInstance().notifyPhoneNumberBind(registerPhoneLaterCmd.wholePhoneNumber);
					saveActivatedPhoneNumber(respond.userID, respond.publicUserID, registerPhoneLaterCmd.areaCode,
							registerPhoneLaterCmd.countryCode, registerPhoneLaterCmd.localNumber, registerPhoneLaterCmd.wholePhoneNumber);
				} else if (activationType == ActivationType.FISRT_PHONENUMBER_CHANGE) {
					if (registerPhoneChangeCmd == null) {
						TZLog.e(TAG, "mRegisterPhoneNumberChangeCmd cmd is null");
						return;
					}
					TZLog.d(TAG, "onActivatePhoneNumber -- FISRT_PHONENUMBER_CHANGE");
					GroupServiceManager.getInstance().notifyPhoneNumberUnbind(AppInfo.getInstance().getVoipNumber());
					GroupServiceManager.getInstance().notifyPhoneNumberBind(registerPhoneChangeCmd.wholePhoneNumber);
					saveActivatedPhoneNumber(respond.userID, respond.publicUserID, registerPhoneChangeCmd.areaCode,
							registerPhoneChangeCmd.countryCode, "" + registerPhoneChangeCmd.localNumber, registerPhoneChangeCmd.wholePhoneNumber);
				}
			} else {
				if (registerCmd == null) {
					TZLog.e(TAG, "onActivatePhoneNumber register cmd is null");
					return;
				}
				AnalyticsLogger.getInstance().logEventWithDetails("activation_new", "activate_phone_success", null, 0L);
				FirebaseEvents.INSTANCE.logLogin("phoneNumber", true);
				saveActivatedPhoneNumber(respond.userID, respond.publicUserID, registerCmd.areaCode,
						registerCmd.countryCode, "" + registerCmd.localPhoneNumber, registerCmd.wholephoneNum);
				GroupServiceManager.getInstance().notifyPhoneNumberActivated();
			}
			isSwitchingAccount = false;
			// A positive deviceBaseId sets two AppInfo flags; zero or less clears only the
			// auto-renew flag.
			if (respond.deviceBaseId > 0) {
				TZLog.i(TAG, "onActivatePhoneNumber not the first device join elrania rest the flag");
				AppInfo.getInstance().setAutoRenew(Boolean.TRUE);
				AppInfo.getInstance().setVipFlag(Boolean.TRUE);
			} else {
				AppInfo.getInstance().setAutoRenew(Boolean.FALSE);
			}
			// ActivationEndEvent is posted on every outcome of this handler that is not cut short
			// by a missing command.
			org.greenrobot.eventbus.EventBus.getDefault().post(new ActivationEndEvent());
			for(ActivationListener listener : listeners) {
				listener.onActivationCodeSent(respond);
			}
			// After success the next phone flow on this account is the second number, and all
			// register commands are dropped.
			AppInfo.getInstance().setRewardFlag(Boolean.TRUE);
			setActivationType(ActivationType.SECOND_PHONENUMBER);
			clearRegisterCmds();
		} else if (respond.getErrCode() == 60220) {
			org.greenrobot.eventbus.EventBus.getDefault().post(new ActivationEndEvent());
			// The number is taken from the first stored command found among registerCmd,
			// registerPhoneLaterCmd and registerPhoneChangeCmd.
			if (registerCmd != null) {
				handleRegisteredPhoneNumber(registerCmd.wholephoneNum);
			} else if (registerPhoneLaterCmd != null) {
				handleRegisteredPhoneNumber(registerPhoneLaterCmd.wholePhoneNumber);
			} else if (registerPhoneChangeCmd != null) {
				handleRegisteredPhoneNumber(registerPhoneChangeCmd.wholePhoneNumber);
			}
		} else {
			org.greenrobot.eventbus.EventBus.getDefault().post(new ActivationEndEvent());
			AnalyticsLogger.getInstance().logEventWithDetails("activation_new", "activate_phone_failed", String.valueOf(respond.getErrCode()), 0L);
			FirebaseEvents.INSTANCE.logLogin("phoneNumber", false);
			Activity ac = DTApplication.getInstance().getDtActivity();
			// With VerifyPhoneNumberActivity in front, the error dialog goes to hostActivity
			// instead.
			Activity dialogActivity = ac != null && ac instanceof VerifyPhoneNumberActivity ? hostActivity : ac;
			// Listeners hear of the failure only when ActivationUtil did not handle the error
			// itself.
			if (!ActivationUtil.handleActivatedError(respond.getErrCode(), dialogActivity)) {
				for(ActivationListener listener : listeners) {
					listener.onActivationCodeSent(respond);
				}
			}
		}
	}

	/**
	 * Completes device sign-up: it fills AppInfo with the new identity, keeps the registered phone
	 * or email as an unverified contact, and starts post-activate polling so a later email
	 * confirmation can still activate it.
	 */
	public final void onActivateDevice(DTActivationResponse respond) {
		TZLog.i(TAG, "onActivate device response: " + respond.toString());

		// Cleared first so a later rest-call timeout is not treated as a device failure.
		isDeviceActivating = false;

		if (respond.getErrCode() == 0) {
			LocalInfoPrefs.saveIsNewUser(true);
			if (activationType == ActivationType.FIRST_PHONENUMBER) {
				// 120000 ms is two minutes of SMS observing, started only for the phone flow.
				SmsObserverMgr.getInstance().startTimer(120000L);
			}
			if (registerCmd != null) {
				AppInfo.getInstance().setMsgLimit(registerCmd.areaCode);
				AppInfo.getInstance().setLanguageId((short)registerCmd.countryCode);
				AppInfo.getInstance().setUserIdentity(registerCmd.wholephoneNum);				
				AppInfo.getInstance().setFlagValue((short)registerCmd.localPhoneNumber.length());	
			}
			AppInfo.getInstance().setUserNumber(String.valueOf(respond.userID));
			AppInfo.getInstance().setAccountId(String.valueOf(respond.publicUserID));				
			AppInfo.getInstance().setRewardFlag(Boolean.TRUE);
			TZLog.d(TAG, "onActivateDevice activate country code : " + (int) AppInfo.getInstance().getLanguageId());
			AppInfo.getInstance().setPinnedFlag(AppInfo.getInstance().getLanguageId());
			AppInfo.getInstance().setSipPort(4);
			MyProfileManager.updateMyProfileAndUpload(respond.userID, respond.publicUserID, AppInfo.getInstance().getLanguageId());
			LocalInfoPrefs.saveAccountInfoToPrefs(DTApplication.getInstance());
			TZLog.d(TAG, "activated deivice id " + TpClient.getInstance().getDeviceId());
			FirebaseEvents.INSTANCE.logLogin("device", true);
			if (respond.deviceBaseId > 0) {
				TZLog.i(TAG, "onActivatePhoneNumber not the first device join elrania rest the flag");
				AppInfo.getInstance().setAutoRenew(Boolean.TRUE);
				AppInfo.getInstance().setVipFlag(Boolean.TRUE);
			}
			// the activated device's id is the session id; getDeviceId holds the activated email
			AppInfo.getInstance().setSessionId(TpClient.getInstance().getDeviceId());
			AppInfo.getInstance().updateJoinTime(System.currentTimeMillis());
			// The registered number is kept as the unverified phone number, and the registered
			// email goes into the push-id slot that queryUnverifiedEmailAfterActivated reads.
			if (getActivationType() == ActivationType.FIRST_PHONENUMBER) {
				if (registerCmd == null) {
					TZLog.e(TAG, "onActivate device register cmd is null");
				} else if (registerCmd.wholephoneNum == null) {
					TZLog.e(TAG, "onActivateDevice phone number is null");
				}  else {
					TZLog.d(TAG, "onActivateDevice set unverified phone number : " + registerCmd.wholephoneNum);
					AppInfo.getInstance().updateNickName(registerCmd.wholephoneNum);
					AnalyticsLogger.getInstance().logEventWithDetails("activation_new", "activate_device_phone_success", null, 0L);
				}	
			} else if (getActivationType() == ActivationType.EMAIL) {				
				if (registerEmailCmd != null) {
					AppInfo.getInstance().updatePushId(registerEmailCmd.email);
					AnalyticsLogger.getInstance().logEventWithDetails("activation_new", "activate_device_email_success", null, 0L);
				} else {
					TZLog.e(TAG, "onActivateDevice register email cmd is null");
				}
			} else {
				TZLog.e(TAG, "onActivateDevice invalid activaiton type");
			}
			
			// Begins the ten-second polling described at startPostActivateTimer.
			startPostActivateTimer();						
			for(ActivationListener listener : listeners) {
				listener.onActivationResponse(respond);
			}
		} else {
			respond.getErrCode();
			showActivationFailedDialog();
			AnalyticsLogger.getInstance().logEventWithDetails("activation_new", "activate_device_failed", null, 0L);
			FirebaseEvents.INSTANCE.logLogin("device", false);
		}

	}
	/**
	 * On success it stores the Facebook identity in AppInfo. The id goes into setRegisterUrl and
	 * setAccessToken, the name into setChannelName and setServerNote, and the email into
	 * setRegionCode, which are the five fields clearAccountData later empties.
	 */
	public void onActivateFacebook(DTActivateFacebookResponse respond) {
		TZLog.i(TAG, "onActivateFacebook response : " + respond.toString());
		stopRestCallTimer();
		hideProgressDialog();
		if (respond.getErrCode() == 0) {
			// Switching accounts resets the old account's state before the new identity is
			// written.
			if (isSwitchingAccount) {
				DeactivateManager.resetForSwitchElrania();
			}	
			if (activateFacebookCmd != null) {
				AppInfo.getInstance().updatePushId("");	
				AppInfo.getInstance().updateNickName("");
				
				AppInfo.getInstance().setUserNumber(String.valueOf(respond.userID));					
				AppInfo.getInstance().setAccountId(String.valueOf(respond.elraniaID));
			    AppInfo.getInstance().setRewardFlag(Boolean.TRUE);
				AppInfo.getInstance().setPinnedFlag(AppInfo.getInstance().getLanguageId());
				AppInfo.getInstance().setSipPort(2);
				AppInfo.getInstance().setRegisterUrl(activateFacebookCmd.facebookId);
				AppInfo.getInstance().setChannelName(activateFacebookCmd.facebookName);
				AppInfo.getInstance().setAccessToken(activateFacebookCmd.facebookId);			
				AppInfo.getInstance().setServerNote(activateFacebookCmd.facebookName);
				AppInfo.getInstance().setRegionCode(activateFacebookCmd.facebookEmail);
				TZLog.i(TAG, "ActivatedFacebookCmd - id: " + activateFacebookCmd.facebookId
						+ ", name: " + activateFacebookCmd.facebookName + ", email: " + activateFacebookCmd.facebookEmail);
				MyProfileManager.updateMyProfileCountry(respond.userID, respond.elraniaID, AppInfo.getInstance().getLanguageId());
				// A positive device_base_msg_id sets four AppInfo flags; otherwise only the
				// new-message flag is set to false.
				if (respond.device_base_msg_id > 0) {
					TZLog.i(TAG, "onActivateFacebook not the first device join elrania rest the flag");
					AppInfo.getInstance().setAutoRenew(Boolean.TRUE);
					AppInfo.getInstance().setVipFlag(Boolean.TRUE);
					AppInfo.getInstance().setPremium(Boolean.TRUE);
					AppInfo.getInstance().setHasNewMsg(Boolean.TRUE);
				}	else {
					AppInfo.getInstance().setHasNewMsg(Boolean.FALSE);
				}

				if (activateFacebookCmd.devicePushMsgToken != null && !activateFacebookCmd.devicePushMsgToken.isEmpty()) {
					PushManager.getInstance().onRegisterResult(respond);
				}									
				// The register commands are cleared before listeners run, and the type is set to
				// FACEBOOK afterwards, so the shared methods see the Facebook flow.
				clearRegisterCmds();
				accessCodeStore.reset();
				setActivatingAccount("");

				ActivationManager.getInstance().setActivationType(ActivationType.FACEBOOK);
				LocalInfoPrefs.saveAccountInfoToPrefs(DTApplication.getInstance());
				for(ActivationListener listener : listeners) {
					listener.onFacebookActivated(respond);
				}
				setActivationState(ActivationState.ACTIVATE_SUCCESS);
				AnalyticsLogger.getInstance().logEventWithDetails("activation_new", "activate_facebook_success", null, 0L);
				FirebaseEvents.INSTANCE.logLogin("facebook", true);
			} else {
				TZLog.e(TAG, "onActivaeFacebook mActivateFacebookCmd is null");
			}

		} else if (respond.getErrCode() == 60220) {			
			// 60220 shows the Facebook-account-exists dialog with the display name.
			if (activateFacebookCmd != null) {
				showAccountExistDialog(3, activateFacebookCmd.facebookName);
			}
		} else {
			AnalyticsLogger.getInstance().logEventWithDetails("activation_new", "activate_facebook_failed", String.valueOf(respond.getErrCode()), 0L);
			FirebaseEvents.INSTANCE.logLogin("facebook", false);
			// The generic failure dialog appears only when ActivationUtil did not handle the code.
			if (!ActivationUtil.handleActivatedError(respond.getErrCode(), hostActivity)) {
				showActivationFailedDialog();
			}
		}
	}

	/**
	 * A result of 1 passes the user list to listeners, and Facebook lookups also store the found
	 * account; any other result passes null. The command tag of the response goes to listeners
	 * unchanged.
	 */
	public void onCheckActivatedUser(DTCheckActivatedUserResponse respond) {
		TZLog.i(TAG, "handleCheckActivatedUserResponse, response:" + respond.toString()
				+ ",errorCode:" + respond.getErrCode() + ", resultCode:" + respond.getResult());
		hideProgressDialog();
		stopCheckActivatedUserTimer();
		if (respond.getResult() == 1) {
			handleActivatedFacebookUser(respond);
			for(ActivationListener listener : listeners) {
				listener.onActivatedUsersLoaded(respond.getCommandTag(), respond.activatedUserList);
			}
		} else {
			TZLog.e(TAG, "handleCheckActivatedUserResponse failed, errorCode:" + respond.getErrCode());
			for(ActivationListener listener : listeners) {
				listener.onActivatedUsersLoaded(respond.getCommandTag(), null);
			}
		}
	}
	public final void handleActivatedFacebookUser(DTCheckActivatedUserResponse response) {
		TZLog.i(TAG, "handleCheckActivatedFacebookUser, response:" + response.toString());
		// Only replies tagged 4 are handled here. The loop keeps the last user in the list, so
		// with two users the second one's id and name are stored.
		if (response.getCommandTag() == 4) {
			ArrayList<DTCheckActivatedUserResponse.ActivatedUser> activatedUsers = response.activatedUserList;
			
			if (activatedUsers != null && activatedUsers.size() > 0) {
				TZLog.i(TAG, "handleCheckActivatedFacebookUser, is elrania user");
				String elraniaId = null;
				String elraniaName = null;
				for(DTCheckActivatedUserResponse.ActivatedUser user : activatedUsers) {				
					elraniaId = String.valueOf(user.elraniaId);
					elraniaName = user.displayName;
				}
				TZLog.i(TAG, "handleCheckActivatedFacebookUser, elraniaId:" + elraniaId + ", elraniaName:" + elraniaName);
				AppInfo.getInstance().setSecondaryAddress(elraniaId);
				AppInfo.getInstance().setFileName(elraniaName);
			} else {
				TZLog.i(TAG, "handleCheckActivatedFacebookUser, the facebook account is not elrania user ");
			}
		}
	}
	/**
	 * Error dialog with OK and Report buttons; Report sends reportActivationError for the activity
	 * captured here.
	 */
	public final void showFailedToSendAccessCodeDialog() {	
		if (DTApplication.getInstance().isInBackground()) {
			TZLog.i(TAG, "showFailedToSendAccessCodeDialog app is in background");
			return;
		}
		Activity ac = DTApplication.getInstance().getDtActivity();
		if (ac == null) {
			TZLog.e(TAG, "showFailedToSendAccessCodeDialog mActivity is null");
			// Asks getDtActivity a second time, which gives the same null, so the check below then
			// returns.
			ac = DTApplication.getInstance().getDtActivity();
		}
		
		final Activity dialogActivity = ac;
		if (dialogActivity == null) {
			TZLog.e(TAG, "showFailedToSendAccessCodeDialog current activity is null");
			return;
		}
		
		CustomDialog.createWithNoteAndTwoButtons(dialogActivity,
				dialogActivity.getString(StringIds.error), dialogActivity.getString(StringIds.failed_to_send_access_code),
				null, dialogActivity.getString(StringIds.ok), new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						AnalyticsLogger.getInstance().logEventWithParams("link_email", "link_email_address_dialog_send_access_code_failed_ok");
						dialog.dismiss();
					}
				}, dialogActivity.getString(StringIds.report), new DialogInterface.OnClickListener() {
					
					@Override
					public void onClick(DialogInterface dialog, int which) {
						AnalyticsLogger.getInstance().logEventWithParams("link_email", "link_email_address_dialog_send_access_code_failed_report");
						dialog.dismiss();
						reportActivationError(dialogActivity);
					}
				});
	}
	
	/**
	 * Needs canShowDialog; the message is formatted with AppConstants.supportEmail.
	 */
	public final void showActivationFailedDialog() {
		TZLog.i(TAG, "showActivationFailedDailog");
		if (!canShowDialog()) {
			TZLog.i(TAG, "showActivationFailedDailog can't show");
			return;
		}
		Activity ac = hostActivity;
		CustomDialog.createWithNoteAndPrimaryButton(ac, ac.getString(StringIds.activation_failed_title),
				ac.getString(StringIds.activation_failed_promot_content, AppConstants.supportEmail), null,
				ac.getString(StringIds.close), new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				});
	}

	/**
	 * Shown on the current DTActivity, not on hostActivity.
	 */
	public final void showFailedToActivateDialog() {
		if (DTApplication.getInstance().isInBackground()) {
			TZLog.i(TAG, "showFailedToActivateElraniaDialog app is in background");
			return;
		}

		Activity ac = DTApplication.getInstance().getDtActivity();
		if (ac == null) {
			TZLog.e(TAG, "showFailedToActivateElraniaDialog current activity is null");
			return;
		}

		CustomDialog.createWithNoteAndPrimaryButton(ac, ac.getString(StringIds.error), ac.getString(StringIds.failed_to_activate_elrania), null, 
				ac.getString(StringIds.close), new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				});
	}

	/**
	 * Like showFailedToSendAccessCodeDialog, but with the email message and no analytics on the
	 * buttons.
	 */
	public final void showFailedToSendVerificationEmailDialog() {
		if (DTApplication.getInstance().isInBackground()) {
			TZLog.i(TAG, "showFailedToSendVerificationEmailDialog app is in background");
			return;
		}
		
		final Activity dialogActivity = DTApplication.getInstance().getDtActivity();
		if (dialogActivity == null) {
			TZLog.e(TAG, "showFailedToSendVerificationEmailDialog current activity is null");
			return;
		}
		
		CustomDialog.createWithNoteAndTwoButtons(dialogActivity,
				dialogActivity.getString(StringIds.error), dialogActivity.getString(StringIds.register_email_failed_to_send_verificaiotn_eamil),
				null, dialogActivity.getString(StringIds.ok), new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				}, dialogActivity.getString(StringIds.report), new DialogInterface.OnClickListener() {
					
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						reportActivationError(dialogActivity);
					}
				});
	}
	/**
	 * canShowDialog has already proved hostActivity is not null, so the fallback below is not
	 * reached.
	 */
	public final void showResponseUnreachedDialog() {
		if (!canShowDialog()) {
			TZLog.d(TAG, "showResponseUnReachedDialog can't show");
			return;
		}

		TZLog.d(TAG, "showResponseUnReachedDialog show");
		Activity ac = hostActivity;
		if (ac == null) {
			TZLog.e(TAG, "showFailedToSendAccessCodeDialog mActivity is null");
			ac = DTApplication.getInstance().getDtActivity();
		}
		
		if (ac == null) {
			TZLog.e(TAG, "showFailedToSendAccessCodeDialog current activity is null");
			return;
		}
		
		CustomDialog.createWithNoteAndPrimaryButton(ac, ac.getString(StringIds.warning),
				ac.getString(StringIds.server_response_unreached), null, ac.getString(StringIds.ok),
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				});
	}
	
	/**
	 * contains compares with equals, so an equal listener is not added twice.
	 */
	public void addListener(ActivationListener listener) {
		if (!listeners.contains(listener)) {
			listeners.add(listener);
		} else {
			TZLog.e(TAG, "the listener already in list");
		}
		
	}
	public void removeListener(ActivationListener listener) {
		listeners.remove(listener);
	}
	/**
	 * Gives the phone or email lookup 35 seconds; onCheckActivatedUser stops it, otherwise
	 * handleCheckActivatedUserTimeout runs.
	 */
	public final void startCheckActivatedUserTimer() {
		stopCheckActivatedUserTimer();
		TZLog.i(TAG, "startCheckActivatedUserTimer");
		checkActivatedUserTimer = new DTTimer(35 * 1000L, false, this);
		checkActivatedUserTimer.start();
	}
	
	public final void stopCheckActivatedUserTimer() {
		TZLog.i(TAG, "stopCheckActivatedUserTimer");
		if (checkActivatedUserTimer != null) {
			checkActivatedUserTimer.cancel();
			checkActivatedUserTimer = null;
		}
	}
	
	/**
	 * Sends the MD5 hex of the number together with the plain number; an empty number sends
	 * nothing.
	 */
	public void checkActivatedUserByPhoneNumber(String wholePhoneNumber) {
		if (wholePhoneNumber == null || "".equals(wholePhoneNumber)) {
			return;
		}
		
		showWaitDialog(StringIds.wait);
		startCheckActivatedUserTimer();
		String tempString= wholePhoneNumber;
		String encryString = DtUtil.md5HexDigest(tempString);
		TZLog.i(TAG, "checkActivatedUserByPhoneNumber, wholePhoneNumber:" + wholePhoneNumber);
		TpClient.getInstance().checkActivatedUser(0, 2, 2, encryString, null, wholePhoneNumber);
	}
	
	/**
	 * Sends two MD5 hashes, one of the lowercased address and one of the address as typed, so
	 * "A@x" and "a@x" give the same first hash but different second hashes.
	 */
	public void checkActivatedUserByEmail(String email) {
		if (email == null || "".equals(email)) {
			return;
		}
		showWaitDialog(StringIds.wait);
		startCheckActivatedUserTimer();
		String tempString= email.toLowerCase(Locale.US);
		String encryptLowerString = DtUtil.md5HexDigest(tempString);
		String encryptString = DtUtil.md5HexDigest(email);
		TZLog.i(TAG, "checkActivatedUserByEmail, email:" + email);
		TpClient.getInstance().checkActivatedUser(0, 1, 1, encryptLowerString, encryptString, null);
	}

	/**
	 * Hides any pending dialog and shows a 60-second timed dialog with no timeout action; nothing
	 * is shown when no DTActivity is current.
	 */
	public final void showWaitDialog(final int textId) {
		DTActivity activity = DTApplication.getInstance().getDtActivity();
		if (activity != null) {
			hideProgressDialog();
			activity.showTimedDialog(1000 * 60, textId, null);
		}
	}
	
	/**
	 * A 15-second timed dialog that runs the callback if it times out; unlike showWaitDialog, it
	 * does not hide a dialog already showing.
	 */
	public final void showWaitDialogWithTimeout(int textId, final Runnable timeoutCallback) {
		DTActivity activity = DTApplication.getInstance().getDtActivity();
		if (activity != null) {
			activity.showTimedDialog(15 * 1000, textId, new DTActivity.TimeoutListener() {
				
				@Override
				public void onTimeout() {
					if (timeoutCallback != null) {
						timeoutCallback.run();
					}
				}
			});
		}
	}

	public boolean isSwitchingAccount() {
		return isSwitchingAccount;
	}
	/**
	 * Asks for the code by SMS, actionType 4, in the current phone flow. Listeners are told of
	 * success at once, from locally built responses with error code 0, before the server replies.
	 * Nothing happens in the INIT or ACTIVATE_SUCCESS states.
	 */
	public void sendSmsRequest() {
		TZLog.i(TAG, "smsRequest cmd is " + registerCmd);
		if (activationState == ActivationState.ACTIVATE_SUCCESS || activationState == ActivationState.INIT) {
			return;
		}
		
		// Any stored registerCmd takes this path first, whatever activationType is.
		if (registerCmd != null) {
			resendAccessCodeWithType(false, 4);
			for (ActivationListener listener : listeners) {
				listener.onVerifyResult(true);
			}
			return;
		}
		
		if (activationType == ActivationType.FISRT_PHONENUMBER_LATER) {
			if (registerPhoneLaterCmd != null) {
				resendAccessCodeWithType(false, 4);
				DTRegisterPhoneNumberResponse dtRegisterPhoneNumberResponse = new DTRegisterPhoneNumberResponse();
				dtRegisterPhoneNumberResponse.setErrorCode(0);
				for(ActivationListener listener : listeners) {
					listener.onPhoneNumberRegistered(dtRegisterPhoneNumberResponse);
				}
			}
		}
		else if(activationType == ActivationType.FISRT_PHONENUMBER_CHANGE) {
			if(registerPhoneChangeCmd != null) {
				resendAccessCodeWithType(false, 4);
				DTReplaceRegisterPrimaryPhoneNumberResponse dtReplaceRegisterPrimaryPhoneNumberResponse = new DTReplaceRegisterPrimaryPhoneNumberResponse();
				dtReplaceRegisterPrimaryPhoneNumberResponse.setErrorCode(0);
				for(ActivationListener listener : listeners) {
					listener.onPrimaryNumberReplaced(dtReplaceRegisterPrimaryPhoneNumberResponse);
				}
			}
		}
		else if(activationType == ActivationType.SECOND_PHONENUMBER) {
			if(registerSecondPhoneCmd != null) {
				resendAccessCodeWithType(false, 4);
				DTRegisterPhoneNumberResponse dtRegisterPhoneNumberResponse = new DTRegisterPhoneNumberResponse();
				dtRegisterPhoneNumberResponse.setErrorCode(0);
				for(ActivationListener listener : listeners) {
					listener.onPhoneNumberRegistered(dtRegisterPhoneNumberResponse);
				}
			}
		}
	}


	/**
	 * Typed-code activation of a replacement primary number. Unlike activateByCall's change
	 * branch, it sets no verifyType. It needs both the change command and a current primary number
	 * in AppInfo.
	 */
	public void activatePhoneNumberChange(int confirmCode) {
		TZLog.i(TAG, "activatePhoneNumberChange accessCode " + confirmCode + 
				"activateType " + activationType + " activationState " + activationState);
		if (registerPhoneChangeCmd == null) {
			TZLog.e(TAG, "activatePhoneNumberChange register cmd is null");
			return;
		}
		
		String oldPhoneNum = AppInfo.getInstance().getVoipNumber();
		if (oldPhoneNum == null || oldPhoneNum.isEmpty()) {
			TZLog.e(TAG, "activatePhoneNumberChange oldPhoneNum is null");
			return;
		}
		DTActivateReplacePrimaryPhoneNumberCmd cmd = new DTActivateReplacePrimaryPhoneNumberCmd();
		cmd.confirmCode = confirmCode;
		cmd.wholePhoneNumber = registerPhoneChangeCmd.wholePhoneNumber;
		cmd.countryCode = registerPhoneChangeCmd.countryCode;
		cmd.areaCode = registerPhoneChangeCmd.areaCode;
		cmd.oldWholePhoneNumber = oldPhoneNum;
		
		cmd.isSimulator = DtUtil.isRunningOnEmulator() ? BOOL.TRUE : BOOL.FALSE;
		cmd.isRooted = RootDetector.isRooted() ? BOOL.TRUE : BOOL.FALSE;
		cmd.simCC = TelephonyUtil.getIsoCountryCode();
		TpClient.getInstance().ActivateReplacePrimaryPhoneNumber(cmd);
		showWaitDialog(StringIds.welcome_access_code_to_activation);
		setActivationState(ActivationState.ACTIVATING);
		startRestCallTimer();					
		AnalyticsLogger.getInstance().logEventWithDetails("activation_new", "activate_phone_change", null, 0L);
	}
	
	/**
	 * Typed-code activation of a later-bound primary number with verifyType 1; the reply goes to
	 * onActivatePhoneNumberLater.
	 */
	public void activatePhoneNumberLater(int confirmCode) {
		TZLog.i(TAG, "activatePhoneNumberLater accessCode " + confirmCode + 
				"activateType " + activationType + " activationState " + activationState);
		
		if (registerPhoneLaterCmd == null) {
			TZLog.e(TAG, "activatePhoneNumberLater register cmd is null");
			return;
		}
		DTActivatePrimaryPhoneNumberWithFacebookOrDevice activatePhoneNumber = new DTActivatePrimaryPhoneNumberWithFacebookOrDevice();
		activatePhoneNumber.verifyType = 1;
		activatePhoneNumber.confirmCode = confirmCode;
		activatePhoneNumber.wholePhoneNumber = registerPhoneLaterCmd.wholePhoneNumber;
		activatePhoneNumber.countryCode = registerPhoneLaterCmd.countryCode;
		activatePhoneNumber.areaCode = registerPhoneLaterCmd.areaCode;
		activatePhoneNumber.type = 0; 
		activatePhoneNumber.isSimulator = DtUtil.isRunningOnEmulator() ? BOOL.TRUE : BOOL.FALSE;
		activatePhoneNumber.isRooted = RootDetector.isRooted() ? BOOL.TRUE : BOOL.FALSE;
		activatePhoneNumber.simCC = TelephonyUtil.getIsoCountryCode();
		
		TpClient.getInstance().activatePrimaryPhoneNumberWithFacebookOrDevice(activatePhoneNumber);
		
		showWaitDialog(StringIds.welcome_access_code_to_activation);
		setActivationState(ActivationState.ACTIVATING);
		startRestCallTimer();
		
		AnalyticsLogger.getInstance().logEventWithDetails("activation_new", "activate_phone_later", null, 0L);
	}

	/**
	 * Typed-code activation of the second number, setting no verifyType; the reply goes to
	 * onActivateSecondPhoneNumber.
	 */
	public void activateSeoncdPhoneNumber(int confirmCode) {
		TZLog.i(TAG, "activateSeoncdPhoneNumber accessCode " + confirmCode +
				" activationType "+activationType + " state " + activationState);
		
		if (registerSecondPhoneCmd == null) {
			TZLog.e(TAG, "activateSeoncdPhoneNumber register second phone number cmd is null");
			return;
		}
		
		DTActivatePhoneNumberCmd activatePhoneNumberCmd = new DTActivatePhoneNumberCmd();
		activatePhoneNumberCmd.areaCode  = registerSecondPhoneCmd.areaCode;
		activatePhoneNumberCmd.countryCode = registerSecondPhoneCmd.countryCode;
		activatePhoneNumberCmd.wholephoneNum = registerSecondPhoneCmd.wholephoneNum;
		activatePhoneNumberCmd.confirmCode  = confirmCode;
		activatePhoneNumberCmd.isSimulator = DtUtil.isRunningOnEmulator() ? BOOL.TRUE : BOOL.FALSE;
		activatePhoneNumberCmd.isRooted = RootDetector.isRooted() ? BOOL.TRUE : BOOL.FALSE;
		activatePhoneNumberCmd.simCC = TelephonyUtil.getIsoCountryCode();
		
		TpClient.getInstance().activatePhoneNumber(activatePhoneNumberCmd);
		
		showWaitDialog(StringIds.welcome_access_code_to_activation);
		setActivationState(ActivationState.ACTIVATING);
		startRestCallTimer();
		
		AnalyticsLogger.getInstance().logEventWithDetails("activation_new", "activate_second_phone", null, 0L);
	}
	/**
	 * Typed-code activation of the first number with verifyType 1; the reply goes to onActivate,
	 * then onActivatePhoneNumber.
	 */
	public void activate2(int accessCode) {

		TZLog.i(TAG, "activate state : " + activationState.toString());
		if (ActivationState.ACTIVATING == activationState) {
			TZLog.e(TAG, "activate  activation state invalid currentState is activating");
			return;
		}
		
		showWaitDialog(StringIds.welcome_access_code_to_activation);
		activationCmd = createActivationCmd(accessCode);
		activationCmd.verifyType = 1;			
		TZLog.d(TAG, "activate Activation cmd : " + activationCmd.toString());
		TpClient.getInstance().activate(activationCmd);
		setActivationState(ActivationState.ACTIVATING);
		startRestCallTimer();
		AnalyticsLogger.getInstance().logEventWithDetails("activation_new", "activate_phone", null, 0L);
	}

	/**
	 * Handles the later-number register reply, following the same counting, timing and type-1
	 * rules as onRegisterFirstPhoneNumber.
	 */
	public void onRegisterPhoneNumberLater(DTRegisterPhoneNumberResponse respond) {
		TZLog.i(TAG, "onRegisterPhoneNumberLaterResponse : " + respond.toString());
		stopRestCallTimer();
		hideProgressDialog();

		if (respond.getErrCode() == 0) {
			if (registerPhoneLaterCmd == null) {
				TZLog.e(TAG, "onRegisterPhoneNumberLaterResponse mRegisterPhoneNumberLaterCmd is null");
				return;
			}
			AnalyticsLogger.getInstance().logEventWithDetails("activation_new", "register_phone_later_success", null, 0L);
			
			onAccessCodeReceived(respond.howToGetAccessCode);
			setActivationState(ActivationState.REGISTER_SUCCESS);
			setActivatingAccount(this.registerPhoneLaterCmd.wholePhoneNumber);
			if (respond.actionType == 4 ||
					(respond.actionType == 1 &&
					 respond.phoneNumberType != 1)) {
				// Counted for SMS resends and for non-type-1 first requests, as in the
				// first-number handler.
				accessCodeStore.addBindPhoneNumber(registerPhoneLaterCmd.wholePhoneNumber);
			}
			if (respond.actionType == 1) {
				setPhoneNumberType(respond.phoneNumberType);
			}
			if (respond.phoneNumberType == 1) {
				AnalyticsLogger.getInstance().logEventWithDetails("activation_new", "register_phonenum_later_type_a", null, 0L);
			} else if (respond.phoneNumberType == 2) {
				AnalyticsLogger.getInstance().logEventWithDetails("activation_new", "register_phonenum_later_type_b", null, 0L);
			} else if (respond.phoneNumberType == 3) {
				AnalyticsLogger.getInstance().logEventWithDetails("activation_new", "register_phonenum_later_type_c", null, 0L);
			}
			
			registerSuccessTime = System.currentTimeMillis();
			// A count of exactly 1 marks the first request for getWaitTimeForReport.
			if (accessCodeStore.getBindTimes(this.registerPhoneLaterCmd.wholePhoneNumber) == 1) {								
				setFirstApplyCodeTime(System.currentTimeMillis());
			}
			
			int phoneNumberType = respond.phoneNumberType;
			handleRegisterPhoneType(phoneNumberType, respond.callerIdLength, respond.maskCallPhoneNumber);
			// Type-1 numbers move to call verification and return before listeners are told.
			if (phoneNumberType == 1) {
				return;
			}
		} else {
			// 60095 shows the send-limit dialog and 60330 goes to ActivationUtil; anything else
			// shows the send-failed dialog.
			if (respond.getErrCode() == 60095) {
				showSendLimitDialog();
			} else if(respond.getErrCode() == 60330) {
				ActivationUtil.handleRegisterError(respond.getErrCode(), hostActivity);
			} else {
				showFailedToSendAccessCodeDialog();
			}
			
			setActivationState(ActivationState.REGISTER_FAIL);
			AnalyticsLogger.getInstance().logEventWithDetails("activation_new", "register_phone_later_failed", String.valueOf(respond.getErrCode()), 0L);
		}
		// Listeners hear only replies to a command whose stored actionType is 1 or 4; a resend
		// with 2 or 3 overwrote it and so stays silent.
		if (this.registerPhoneLaterCmd != null && (this.registerPhoneLaterCmd.actionType == 1 
				|| this.registerPhoneLaterCmd.actionType == 4)) {
			for(ActivationListener listener : listeners) {
				listener.onPhoneNumberRegistered(respond);
			}
		}		
	}
	
	/**
	 * Handles the change-number register reply, with the same counting, timing and type-1 rules as
	 * the later-number handler.
	 */
	public void onRegisterPhoneNumberChange(DTReplaceRegisterPrimaryPhoneNumberResponse respond) {
		TZLog.i(TAG, "onRegisterPhoneNumberChangeResponse : " + respond.toString());
		stopRestCallTimer();
		hideProgressDialog();

		if (respond.getErrCode() == 0) {
			if (registerPhoneChangeCmd == null) {
				TZLog.e(TAG, "onRegisterPhoneNumberChangeResponse mRegisterPhoneNumberChangeCmd is null");
				return;
			}
			AnalyticsLogger.getInstance().logEventWithDetails("activation_new", "register_phone_change_success", null, 0L);
			
			onAccessCodeReceived(respond.howgetActiveCode);		
			setActivationState(ActivationState.REGISTER_SUCCESS);
			
			setActivatingAccount(registerPhoneChangeCmd.wholePhoneNumber);
			if (respond.actionType == 4 ||
        			(respond.actionType == 1 && 
        			 respond.phoneNumberType != 1)) {
        		accessCodeStore.addBindPhoneNumber(registerPhoneChangeCmd.wholePhoneNumber);
        	}
			registerSuccessTime = System.currentTimeMillis();
			if( respond.actionType == 1 ){
				setPhoneNumberType(respond.phoneNumberType);
			}
	        if(respond.phoneNumberType == 1){
	        	AnalyticsLogger.getInstance().logEventWithDetails("activation_new", "register_phone_change_type_a_success", null, 0L);
	        }else if(respond.phoneNumberType == 2){
	        	AnalyticsLogger.getInstance().logEventWithDetails("activation_new", "register_phone_change_type_b_success", null, 0L);
	        }else if(respond.phoneNumberType == 3){
	        	AnalyticsLogger.getInstance().logEventWithDetails("activation_new", "register_phone_change_type_c_success", null, 0L);	
	        }							

			// A count of exactly 1 marks the first request for getWaitTimeForReport.
			if (accessCodeStore.getBindTimes(registerPhoneChangeCmd.wholePhoneNumber) == 1) {								
				setFirstApplyCodeTime(System.currentTimeMillis());
			}
			
			int phoneNumberType = respond.phoneNumberType;
			handleRegisterPhoneType(phoneNumberType, respond.callerIdLength, respond.maskCallPhoneNumber);
			if( phoneNumberType == 1 ){
            	return;
            }
		} else {
			if (respond.getErrCode() == 60095) {
				showSendLimitDialog();
			} else if (respond.getErrCode() == 60330) {
				ActivationUtil.handleRegisterError(respond.getErrCode(), hostActivity);
			} else {
				showFailedToSendAccessCodeDialog();
			}
			
			setActivationState(ActivationState.REGISTER_FAIL);
			AnalyticsLogger.getInstance().logEventWithDetails("activation_new", "register_phone_change_failed", String.valueOf(respond.getErrCode()), 0L);
		}	
		
		// Listeners hear only when the stored actionType is 1 or 4.
		if (this.registerPhoneChangeCmd != null && (this.registerPhoneChangeCmd.actionType == 1 
				|| this.registerPhoneChangeCmd.actionType == 4)) {
			for(ActivationListener listener : listeners) {
				listener.onPrimaryNumberReplaced(respond);
			}
		}		
	}

	/**
	 * Handles the second-number register reply, with the same counting, timing and type-1 rules as
	 * the other phone register handlers.
	 */
	public void onRegisterSecondPhoneNumber(DTRegisterPhoneNumberResponse respond) {
		TZLog.i(TAG, "onRegisterSecondPhoneNumber response : " + respond.toString());
		stopRestCallTimer();
		hideProgressDialog();
		if (respond.getErrCode() == 0) {
			if (registerSecondPhoneCmd == null) {
				TZLog.e(TAG, "onRegisterSecondPhoneNumber register second phone number cmd is null");
				return;
			}
			AnalyticsLogger.getInstance().logEventWithDetails("activation_new", "register_second_phone_SUCCESS", null, 0L);
			
			onAccessCodeReceived(respond.howToGetAccessCode);		
			setActivationState(ActivationState.REGISTER_SUCCESS);		
			setActivatingAccount(registerSecondPhoneCmd.wholephoneNum);
			if (respond.actionType == 4 ||
        			(respond.actionType == 1 && 
        			 respond.phoneNumberType != 1)) {
        		accessCodeStore.addBindPhoneNumber(registerSecondPhoneCmd.wholephoneNum);
        	}
			
			registerSuccessTime = System.currentTimeMillis();
			if(respond.actionType == 1 ){
				setPhoneNumberType(respond.phoneNumberType);
			}
			if(respond.phoneNumberType == 1){
	        	AnalyticsLogger.getInstance().logEventWithDetails("activation_new", "register_phone_second_type_a_success", null, 0L);
		    }else if(respond.phoneNumberType == 2){
		        AnalyticsLogger.getInstance().logEventWithDetails("activation_new", "register_phone_second_type_b_success", null, 0L);
		    }else if(respond.phoneNumberType == 3){
		        AnalyticsLogger.getInstance().logEventWithDetails("activation_new", "register_phone_second_type_c_success", null, 0L);	
		    }							

			if (accessCodeStore.getBindTimes(registerSecondPhoneCmd.wholephoneNum) == 1) {								
				setFirstApplyCodeTime(System.currentTimeMillis());
			}
			
			int phoneNumberType = respond.phoneNumberType;
			handleRegisterPhoneType(phoneNumberType, respond.callerIdLength, respond.maskCallPhoneNumber);
			if( phoneNumberType == 1 ){
				 return;
			}
			
		} else {
			// 60095 shows the send-limit dialog and 60330 goes to ActivationUtil; anything else
			// shows the send-failed dialog.
			if (respond.getErrCode() == 60095) {
				showSendLimitDialog();
			} else if (respond.getErrCode() == 60330) {
				ActivationUtil.handleRegisterError(respond.getErrCode(), hostActivity);
			} else {
				showFailedToSendAccessCodeDialog();
			}
			AnalyticsLogger.getInstance().logEventWithDetails("activation_new", "register_second_phone_FAILED", String.valueOf(respond.getErrCode()), 0L);
		}	
		
		// Listeners hear only when the stored actionType is 1 or 4.
		if (this.registerSecondPhoneCmd != null && (this.registerSecondPhoneCmd.actionType == 1 
				|| this.registerSecondPhoneCmd.actionType == 4)) {
			for(ActivationListener listener : listeners) {
				listener.onPhoneNumberRegistered(respond);
			}
		}		
	}
	
	/**
	 * Finishes activation of a later-bound primary number: it stores the number in AppInfo, leaves
	 * the modeTwo quota for modeOne, and broadcasts the change.
	 */
	public void onActivatePhoneNumberLater(DTRestCallBase respond) {
		TZLog.i(TAG, "onActivatePhoneNumberLaterResponse " + respond.toString() + 
				" activationType " + activationType + " state " + activationState);		
		
		stopRestCallTimer();
		hideProgressDialog();
		// Releases the queued task posted by activateUsingPhoneNumberLater, whatever the outcome.
		DTApplication.getInstance().getNetworkHelper().finishCommand(respond.getCommandCookie(), true);
		if (respond.getErrCode() == 0) {
			TZLog.i(TAG, "response success");
			
			if (registerPhoneLaterCmd == null) {
				TZLog.e(TAG, "onActivatePhoneNumberLaterResponse register cmd is null");
				return;
			}
			
			AnalyticsLogger.getInstance().logEventWithDetails("activation_new", "activate_phone_later_success", null, 0L);
			AppInfo.getInstance().updateNickName("");
			// Unmutes when there are no social contacts other than the user.
			if (ContactDataMgr.getInstance().getSocialContactsWithoutUser().size() == 0) {
				AppInfo.getInstance().setMuted(false);
			}
			
			int areaCode = registerPhoneLaterCmd.areaCode;
			AppInfo.getInstance().setDialMode(areaCode);
			int countryCode = registerPhoneLaterCmd.countryCode;
			AppInfo.getInstance().setPinnedFlag((short) countryCode);
			AppInfo.getInstance().setVoipNumber(registerPhoneLaterCmd.wholePhoneNumber);
	
			// Local length is the whole number minus the digits of the country code and, when
			// positive, of the area code. For example "15551234567" (11) with country 1 and area
			// 555 gives 11 - 1 - 3 = 7.
			int localNumberLen = registerPhoneLaterCmd.wholePhoneNumber.length() - String.valueOf(countryCode).length();
			if (areaCode > 0) {
				localNumberLen = localNumberLen - String.valueOf(areaCode).length();
			}
			
			TZLog.d(TAG, "onActivatePhoneNumberLaterResponse countryCode " + countryCode + " areaCode " + areaCode + " localNumLen " + localNumberLen);
			AppInfo.getInstance().setPriorityLevel((short) localNumberLen);

			// Private numbers are unsuspended only when leaving modeTwo; the quota then becomes
			// modeOne in every successful case.
			if(AppInfo.getInstance().getQuota() == ModeConstants.modeTwo) {
				TZLog.i(TAG, "onActivatePhoneNumberLaterResponse from unbind status unSuspendAllPrivateNumberWhenBinded ");
				DtUtil.unSuspendAllPrivateNumberWhenBinded();
			}
			AppInfo.getInstance().setQuota(ModeConstants.modeOne);
			MessageHandler.sendBindPrimaryPhoneMessage();
			LocalInfoPrefs.saveAccountInfoToPrefs(DTApplication.getInstance());
			AppInfo.getInstance().setAutoRenew(Boolean.FALSE);	
			GroupServiceManager.getInstance().notifyPhoneNumberBind(registerPhoneLaterCmd.wholePhoneNumber);
			clearRegisterCmds();
			setActivationState(ActivationState.ACTIVATE_SUCCESS);
			DialInNumberManager.requestDialInNumber();
			accessCodeStore.reset();
			sendActivatePhoneLaterBroadcast();
			setActivatingAccount("");
			org.greenrobot.eventbus.EventBus.getDefault().post(new BaseModel());
		} else {
			TZLog.i(TAG, "response failed, errorcode = " + respond.getErrCode());
			setActivationState(ActivationState.ACTIVATE_FAIL);
			AnalyticsLogger.getInstance().logEventWithDetails("activation_new", "activate_phone_later_failed", String.valueOf(respond.getErrCode()), 0L);			
		}
		// The end event and the listener callback follow both outcomes; only a missing command
		// returns before them.
		org.greenrobot.eventbus.EventBus.getDefault().post(new ActivationEndEvent());
		for(ActivationListener listener : listeners) {
			listener.onVerifyFailed(respond);
		}
		
	}
	/**
	 * Finishes second-number activation by storing its area code, country code, number and local
	 * length in AppInfo.
	 */
	public void onActivateSecondPhoneNumber(DTRestCallBase respond) {
		TZLog.i(TAG, "onActivateSecondPhoneNumber response : " + respond.toString());
		stopRestCallTimer();
		hideProgressDialog();
		
		if (respond.getErrCode() == 0) {
			if (registerSecondPhoneCmd == null) {
				TZLog.e(TAG, "register second phone number cmd is null");
				return;
			}
			
			AppInfo.getInstance().setSecondPhoneAreaCode(registerSecondPhoneCmd.areaCode);	
			AppInfo.getInstance().setRingtoneId((short)registerSecondPhoneCmd.countryCode);	
			AppInfo.getInstance().setLastMessage(registerSecondPhoneCmd.wholephoneNum);
			
			DTRegisterPhoneNumberCmd cmd = registerSecondPhoneCmd;
			
			int areaCode = cmd.areaCode;
			int countryCode = cmd.countryCode;
			
			// Same length rule as the later-number handler: "15551234567" with country 1 and area
			// 555 gives 7.
			int localNumberLen = cmd.wholephoneNum.length() - String.valueOf(countryCode).length();
			if (areaCode > 0) {
				localNumberLen = localNumberLen - String.valueOf(areaCode).length();
			}
			
			TZLog.d(TAG, "onActivateSecondPhoneNumber countryCode " + countryCode 
						+ " areaCode " + areaCode + " localNumLen " + localNumberLen);
			AppInfo.getInstance().setBadgeCount((short) localNumberLen);
			MessageHandler.sendBindSecondActivateMessage();
			
			LocalInfoPrefs.saveCountryAreaInfo(DTApplication.getInstance());
			AppInfo.getInstance().setVipFlag(Boolean.FALSE);		
			GroupServiceManager.getInstance().notifyPhoneNumberBind(registerSecondPhoneCmd.wholephoneNum);
			setActivationState(ActivationState.ACTIVATE_SUCCESS);
			AnalyticsLogger.getInstance().logEventWithDetails("activation_new", "activate_second_phone_success", null, 0L);
			
			clearRegisterCmds();
			accessCodeStore.reset();
			setActivatingAccount("");
			org.greenrobot.eventbus.EventBus.getDefault().post(new ActivationEndEvent());
			for(ActivationListener listener : listeners) {
				// Listeners are called with the same response on success and on unhandled failure.
				listener.onActivationFailed(respond);
			}
		} else {
			org.greenrobot.eventbus.EventBus.getDefault().post(new ActivationEndEvent());
			setActivationState(ActivationState.ACTIVATE_FAIL);
			AnalyticsLogger.getInstance().logEventWithDetails("activation_new", "activate_second_phone_failed", String.valueOf(respond.getErrCode()), 0L);	
			if (!ActivationUtil.handleActivatedError(respond.getErrCode(), hostActivity)) {
				for(ActivationListener listener : listeners) {
					listener.onActivationFailed(respond);
				}
			}
		}
	}
	/**
	 * Finishes replacing the primary number. Group service is told to unbind the old number and
	 * bind the new one before AppInfo's voip number is overwritten.
	 */
	public void onActivatePhoneNumberChange(DTRestCallBase respond) {
		TZLog.i(TAG, "onActivatePhoneNumberChangeResponse " + respond.toString() + 
				" activationType " + activationType + " state " + activationState);
		
		stopRestCallTimer();
		hideProgressDialog();
		
		if (respond.getErrCode() == 0) {		
			if (registerPhoneChangeCmd == null) {
				TZLog.e(TAG, "onActivatePhoneNumberChangeResponse register cmd is null");
				return;
			}				
			GroupServiceManager.getInstance().notifyPhoneNumberUnbind(AppInfo.getInstance().getVoipNumber());
			GroupServiceManager.getInstance().notifyPhoneNumberBind(registerPhoneChangeCmd.wholePhoneNumber);
			AppInfo.getInstance().updateNickName("");

			int areaCode = registerPhoneChangeCmd.areaCode;
			AppInfo.getInstance().setDialMode(areaCode);
			int countryCode = registerPhoneChangeCmd.countryCode;
			AppInfo.getInstance().setPinnedFlag((short) countryCode);					
			// A group name equal to the old number follows the number change; this check has to
			// run before setVoipNumber replaces the old value.
			if (AppInfo.getInstance().getGroupName().equals(AppInfo.getInstance().getVoipNumber())) {
				AppInfo.getInstance().updateGroupName(registerPhoneChangeCmd.wholePhoneNumber);
			}
			
			AppInfo.getInstance().setVoipNumber(registerPhoneChangeCmd.wholePhoneNumber);
			
			// Same local-length rule as the other activation handlers.
			int localNumberLen = registerPhoneChangeCmd.wholePhoneNumber.length() - String.valueOf(countryCode).length();
			if (areaCode > 0) {
				localNumberLen = localNumberLen - String.valueOf(areaCode).length();
			}
			
			TZLog.d(TAG, "onActivatePhoneNumberChangeResponse countryCode " + countryCode + " areaCode " + areaCode + " localNumLen " + localNumberLen);
			AppInfo.getInstance().setPriorityLevel((short) localNumberLen);
			
			MessageHandler.sendBindPrimaryPhoneMessage();
			LocalInfoPrefs.saveAccountInfoToPrefs(DTApplication.getInstance());
			AppInfo.getInstance().setAutoRenew(Boolean.FALSE);						
			clearRegisterCmds();
			setActivationState(ActivationState.ACTIVATE_SUCCESS);
			AnalyticsLogger.getInstance().logEventWithDetails("activation_new", "activate_phone_change_success", null, 0L);
			DialInNumberManager.requestDialInNumber();
			accessCodeStore.reset();
			sendActivatePhoneLaterBroadcast();
			
			setActivatingAccount("");
		} else {
			setActivationState(ActivationState.ACTIVATE_FAIL);
			AnalyticsLogger.getInstance().logEventWithDetails("activation_new", "activate_phone_change_failed", String.valueOf(respond.getErrCode()), 0L);			
		}		
		// End event and listener callback follow both outcomes, unless the command was missing.
		org.greenrobot.eventbus.EventBus.getDefault().post(new ActivationEndEvent());
		for(ActivationListener listener : listeners) {
			listener.onNetworkError(respond);
		}
	}
	/**
	 * On success it stores the signed-in identity; on both outcomes it posts an ActivationHolder
	 * carrying the response for whoever subscribes.
	 */
	public void onActivatePassword(DTActivationResponse response) {
		hideProgressDialog();
		stopRestCallTimer();
		if (response.getErrCode() == 0) {
			AnalyticsLogger.getInstance().logEventWithDetails("activate", "activate_password_success", null, 0L);
			FirebaseEvents.INSTANCE.logLogin("password", true);
			TZLog.i(TAG, "onActivatePassword "+response);
			AppInfo.getInstance().updatePushId("");
			AppInfo.getInstance().updateNickName("");
			AppInfo.getInstance().setUserNumber(String.valueOf(response.userID));					
			AppInfo.getInstance().setAccountId(String.valueOf(response.publicUserID));
		    AppInfo.getInstance().setRewardFlag(Boolean.TRUE);
			AppInfo.getInstance().setPinnedFlag(AppInfo.getInstance().getLanguageId());
			MyProfileManager.updateMyProfileCountryOnly(response.userID, response.publicUserID, AppInfo.getInstance().getLanguageId());
			setActivationState(ActivationState.ACTIVATE_SUCCESS);
			ActivationHolder holder = new ActivationHolder();
			holder.setResponse(response);
			org.greenrobot.eventbus.EventBus.getDefault().post(holder);
		} else {
			AnalyticsLogger.getInstance().logEventWithDetails("activate", "activate_password_failed", null, 0L);
			FirebaseEvents.INSTANCE.logLogin("password", false);
			// ActivationUtil shows what it handles; there is no other failure dialog here.
			ActivationUtil.handleActivatedError(response.getErrCode(), hostActivity);
			ActivationHolder holder = new ActivationHolder();
			holder.setResponse(response);
			org.greenrobot.eventbus.EventBus.getDefault().post(holder);
		}
		
	}	
	/**
	 * emailAddress is only logged; the command carries just the code, the push token and device
	 * checks from createActivationCmd.
	 */
	public void activateEmail2(String emailAddress, int accessCode) {
		
		TZLog.i(TAG, "activate email : " + emailAddress + " confirmCode : " + accessCode);
		showWaitDialog(StringIds.welcome_access_code_to_activation);
		activationCmd =  createActivationCmd(accessCode);
		
		TZLog.i(TAG, "activateEmail activation cmd=" + activationCmd.toString());
		
		// The reply goes to onActivateEmail, which reads the address back from registerEmailCmd or
		// registerEmailLaterCmd.
		TpClient.getInstance().activateEmail(activationCmd);
		setActivationState(ActivationState.ACTIVATING);
		startRestCallTimer();
	}
	/**
	 * Activates an email added to an existing account using the stored email-later command; the
	 * reply goes to onActivateEmailLater.
	 */
	public void activateEmailLater2(int accessCode) {
		TZLog.i(TAG,"activateEmailLater : " + accessCode);
		AnalyticsLogger.getInstance().logEventWithDetails("activation_new", "activate_email_later", null, 0L);
		if (registerEmailLaterCmd == null) {
			TZLog.e(TAG, "activateEmailLater regiser email later cmd is null");
			return;					
		}
		DTActivateEmailLaterCmd cmd = new DTActivateEmailLaterCmd();
		cmd.emailAddress = registerEmailLaterCmd.emailAddress;
		cmd.confirmCode = accessCode;
		cmd.isSimulator = DtUtil.isRunningOnEmulator() ? BOOL.TRUE : BOOL.FALSE;
		cmd.isRooted = RootDetector.isRooted() ? BOOL.TRUE : BOOL.FALSE;
		cmd.simCC = TelephonyUtil.getIsoCountryCode();
		TpClient.getInstance().activateEmailLater(cmd);
		
		showWaitDialog(StringIds.welcome_access_code_to_activation);
		startRestCallTimer();
		setActivationState(ActivationState.ACTIVATING);		
		TZLog.i(TAG, "activateEmailLater : " + cmd.toString());
	}
	/**
	 * Same command as activateEmailLater2 sent through activateEmailReplace; it needs the same
	 * stored email-later command.
	 */
	public void activateEmailReplace2(int accessCode) {
		TZLog.i(TAG,"activateEmailReplace : " + accessCode);
		AnalyticsLogger.getInstance().logEventWithDetails("activation_new", "activate_email_replace", null, 0L);
		if (registerEmailLaterCmd == null) {
			TZLog.e(TAG, "activateEmailLater regiser email later cmd is null");
			return;					
		}
		DTActivateEmailLaterCmd cmd = new DTActivateEmailLaterCmd();
		cmd.emailAddress = registerEmailLaterCmd.emailAddress;
		cmd.confirmCode = accessCode;
		cmd.isSimulator = DtUtil.isRunningOnEmulator() ? BOOL.TRUE : BOOL.FALSE;
		cmd.isRooted = RootDetector.isRooted() ? BOOL.TRUE : BOOL.FALSE;
		cmd.simCC = TelephonyUtil.getIsoCountryCode();
		TpClient.getInstance().activateEmailReplace(cmd);
		
		showWaitDialog(StringIds.welcome_access_code_to_activation);
		startRestCallTimer();
		setActivationState(ActivationState.ACTIVATING);		
		TZLog.i(TAG, "activateEmailReplace : " + cmd.toString());
	}
	/**
	 * On success, writes the email-activated identity into AppInfo. The lowercased address becomes
	 * the device id, which stops further email queries. The switching path reads
	 * registerEmailLaterCmd and the normal path reads registerEmailCmd.
	 */
	public void onActivateEmail(DTActivationResponse respond) {
		
		TZLog.i(TAG, "onActivateEmail response : " + respond.toString());	
		hideProgressDialog();
		stopRestCallTimer();
		if (respond.getErrCode() == 0) {		
			if (this.isSwitchingAccount()) {
	        	DeactivateManager.resetForSwitchElrania();
	        	if (registerEmailLaterCmd == null) {
	        		TZLog.e(TAG, "mRegisterPhoneNumberLaterCmd is null");
					return;
	        	}
	        	String email = registerEmailLaterCmd.emailAddress.toLowerCase(Locale.US);
	        	AppInfo.getInstance().updateDeviceId(email);
	        } else {
	        	if (registerEmailCmd == null) {
	        		TZLog.e(TAG, "mRegisterEmailCmd is null");
	        		return;
	        	}
	        	String email = registerEmailCmd.email.toLowerCase(Locale.US);
	        	AppInfo.getInstance().updateDeviceId(email);
	        }
		 	isSwitchingAccount = false;
			AppInfo.getInstance().updatePushId("");
			AppInfo.getInstance().updateNickName("");				
			AppInfo.getInstance().setUserNumber(String.valueOf(respond.userID));					
			AppInfo.getInstance().setAccountId(String.valueOf(respond.publicUserID));				
		    AppInfo.getInstance().setRewardFlag(Boolean.TRUE);
			MyProfileManager.updateMyProfileWithDefaultName(respond.userID, respond.publicUserID, AppInfo.getInstance().getLanguageId());
			
			TZLog.d(TAG, "onActivateDevice activate country code : " + (int) AppInfo.getInstance().getLanguageId());	
			// The pinned country is set only when none is stored yet.
			if (AppInfo.getInstance().getPinnedFlag() == 0) {
				AppInfo.getInstance().setPinnedFlag(AppInfo.getInstance().getLanguageId());
			}
			AppInfo.getInstance().setSipPort(3);
			LocalInfoPrefs.saveAccountInfoToPrefs(DTApplication.getInstance());
			if (respond.deviceBaseId > 0) {
				TZLog.i(TAG,"onActivateEmail not the first device join elrania rest the flag");
				AppInfo.getInstance().setAutoRenew(Boolean.TRUE);
				AppInfo.getInstance().setVipFlag(Boolean.TRUE);
				AppInfo.getInstance().setPremium(Boolean.TRUE);
			} else {
				AppInfo.getInstance().setPremium(Boolean.FALSE);
			}
			accessCodeStore.reset();
			setActivatingAccount("");
			clearActivationCmd(respond);		
			clearRegisterCmds();
			setActivationState(ActivationState.ACTIVATE_SUCCESS);
			
			AnalyticsLogger.getInstance().logEventWithDetails("activation_new", "activate_email_success", null, 0L);
			
			FirebaseEvents.INSTANCE.logLogin("email", true);			
			for(ActivationListener listener : listeners) {
				listener.onActivated(respond);
			}
			
		} else if (respond.getErrCode() == 60220) {
			if (registerEmailCmd != null) {
				showAccountExistDialog(2, registerEmailCmd.email);
			} else if (registerEmailLaterCmd != null) {
				showAccountExistDialog(2, registerEmailLaterCmd.emailAddress);					
			}
		} else {
			AnalyticsLogger.getInstance().logEventWithDetails("activation_new", "activate_email_failed", String.valueOf(respond.getErrCode()), 0L);
			FirebaseEvents.INSTANCE.logLogin("email", false);
			setActivationState(ActivationState.ACTIVATE_FAIL);
			// Listeners hear of the failure only when ActivationUtil did not handle the code.
			if (!ActivationUtil.handleActivatedError(respond.getErrCode(), hostActivity)) {
				for(ActivationListener listener : listeners) {
					listener.onActivated(respond);
				}
			}
		}		
	}

	/**
	 * Completes adding an email: polling stops, the unverified-email slot empties, the lowercased
	 * address becomes the device id, and the modeTwo quota becomes modeOne.
	 */
	public void onActivateEmailLater(DTRestCallBase respond) {
		TZLog.i(TAG, "onActivateEmailLaterResponse : " + respond.toString());
		stopRestCallTimer();
		hideProgressDialog();
		if (respond.getErrCode() == 0) {
			if (registerEmailLaterCmd == null) {
				TZLog.e(TAG, "onActivateEmailLaterResponse register email later cmd is null");
				return;
			}
			stopQueryEmailTimer();
			stopPostActivateTimer();
			accessCodeStore.reset();
			setActivatingAccount("");
			AppInfo.getInstance().updatePushId("");
			String email = registerEmailLaterCmd.emailAddress.toLowerCase(Locale.US);
			AppInfo.getInstance().updateDeviceId(email);
			AppInfo.getInstance().setPremium(Boolean.FALSE);
			if (AppInfo.getInstance().getQuota() == ModeConstants.modeTwo) {
				TZLog.i(TAG, "onActivateEmailLaterResponse from unbind status unSuspendAllPrivateNumberWhenBinded ");
				DtUtil.unSuspendAllPrivateNumberWhenBinded();
			}
			AppInfo.getInstance().setQuota(ModeConstants.modeOne);
			MessageHandler.sendBindEmailActivateMessage();
			setActivationState(ActivationState.ACTIVATE_SUCCESS);
			AnalyticsLogger.getInstance().logEventWithDetails("activation_new", "activate_email_later_success", null, 0L);
			DTApplication.getInstance().sendBroadcast(new Intent(BroadcastActions.ACCOUNT_CHANGED));
			org.greenrobot.eventbus.EventBus.getDefault().post(new BaseModel());
			for(ActivationListener listener : listeners) {
				listener.onNetworkError(respond);
			}
		} else {
			setActivationState(ActivationState.ACTIVATE_FAIL);
			AnalyticsLogger.getInstance().logEventWithDetails("activation_new", "activate_email_later_failed", String.valueOf(respond.getErrCode()), 0L);
			if (!ActivationUtil.handleActivatedError(respond.getErrCode(), hostActivity)) {
				for(ActivationListener listener : listeners) {
					listener.onNetworkError(respond);
				}
			}
		}
	}

	/**
	 * On success, counts the request, stores the address as the unverified email, and starts
	 * polling for its confirmation code. Listeners are called with the response on both outcomes.
	 */
	public void onRegisterEmailLater(DTRestCallBase respond) {
		TZLog.i(TAG, "onRegisterEmailLaterResponse : " + respond.toString());
		stopRestCallTimer();
		hideProgressDialog();
		if (respond.getErrCode() == 0) {
			if (registerEmailLaterCmd == null) {
				TZLog.e(TAG, "onRegisterEmailLaterResponse register email later cmd is null");
				return;
			}
			AnalyticsLogger.getInstance().logEventWithDetails("activation_new", "register_email_later_success", null, 0L);
			accessCodeStore.addBindPhoneNumber(registerEmailLaterCmd.emailAddress);
			setActivatingAccount(registerEmailLaterCmd.emailAddress);
			setActivationState(ActivationState.REGISTER_SUCCESS);
			registerSuccessTime = System.currentTimeMillis();
			// The push-id slot now holds the unverified address that the post-activate poll and
			// the verify-email prompt read.
			AppInfo.getInstance().updatePushId(registerEmailLaterCmd.emailAddress);
			if (accessCodeStore.getBindTimes(registerEmailLaterCmd.emailAddress) == 1) {
				setFirstApplyCodeTime(System.currentTimeMillis());
			}
			startQueryEmailTimer();
		} else {
			// 60109 shows the invalid-email dialog, 60095 the send-limit dialog and 60110 the
			// dialog built from register_email_unable; any other code shows the send-failed
			// dialog.
			if (respond.getErrCode() == 60109) {
				AnalyticsLogger.getInstance().logEventWithDetails("activation_new", "register_email_later_failed", String.valueOf(60109), 0L);
				showInvalidEmailDialog();
			} else if (respond.getErrCode() == 60095) {
				showSendLimitDialog();
			} else if (respond.getErrCode() == 60110) {
				AnalyticsLogger.getInstance().logEventWithDetails("activation_new", "register_email_later_failed", String.valueOf(60110), 0L);
				showQQEmailDialog();
			} else {
				AnalyticsLogger.getInstance().logEventWithDetails("activation_new", "register_email_later_failed", String.valueOf(respond.getErrCode()), 0L);
				showFailedToSendAccessCodeDialog();
			}
			setActivationState(ActivationState.REGISTER_FAIL);
		}
		for(ActivationListener listener : listeners) {
			listener.onCheckFailed(respond);
		}
	}

	/**
	 * Same handling as onRegisterEmailLater for the replace request, except that the
	 * unverified-email slot is not updated.
	 */
	public void onRegisterEmailReplace(DTRestCallBase respond) {
		TZLog.i(TAG, "onRegisterEmailReplaceResponse : " + respond.toString());
		stopRestCallTimer();
		hideProgressDialog();
		if (respond.getErrCode() == 0) {
			if (registerEmailLaterCmd == null) {
				TZLog.e(TAG, "onRegisterEmailReplaceResponse register email later cmd is null");
				return;
			}
			AnalyticsLogger.getInstance().logEventWithDetails("activation_new", "register_email_replace_success", null, 0L);
			accessCodeStore.addBindPhoneNumber(registerEmailLaterCmd.emailAddress);
			setActivatingAccount(registerEmailLaterCmd.emailAddress);
			setActivationState(ActivationState.REGISTER_SUCCESS);
			registerSuccessTime = System.currentTimeMillis();
			if (accessCodeStore.getBindTimes(registerEmailLaterCmd.emailAddress) == 1) {
				setFirstApplyCodeTime(System.currentTimeMillis());
			}
			startQueryEmailTimer();
		} else {
			if (respond.getErrCode() == 60109) {
				AnalyticsLogger.getInstance().logEventWithDetails("activation_new", "register_email_replace_failed", String.valueOf(60109), 0L);
				showInvalidEmailDialog();
			} else if (respond.getErrCode() == 60095) {
				showSendLimitDialog();
			} else if (respond.getErrCode() == 60110) {
				AnalyticsLogger.getInstance().logEventWithDetails("activation_new", "register_email_replace_failed", String.valueOf(60110), 0L);
				showQQEmailDialog();
			} else {
				AnalyticsLogger.getInstance().logEventWithDetails("activation_new", "register_email_replace_failed", String.valueOf(respond.getErrCode()), 0L);
				showFailedToSendAccessCodeDialog();
			}
			setActivationState(ActivationState.REGISTER_FAIL);
		}
		for(ActivationListener listener : listeners) {
			listener.onCheckFailed(respond);
		}
	}

	/**
	 * A reply that arrives after the flow moved to another type is ignored, though the dialog and
	 * timer are already cleared.
	 */
	public void onRegisterEmail(DTRestCallBase respond) {
		TZLog.i(TAG, "onRegisterEmailResponse : " + respond.toString() + " activationType " + activationType);
		hideProgressDialog();
		stopRestCallTimer();
		if (activationType != ActivationType.EMAIL) {
			TZLog.e(TAG, "onRegisterEmailResponse current activation type is not email ignore it");
			return;
		}
		if (respond.getErrCode() == 0) {
			if (registerEmailCmd == null) {
				setActivatingAccount("");
				TZLog.e(TAG, "onRegisterEmailResponse register email cmd is null");
				setActivationState(ActivationState.REGISTER_FAIL);
				AnalyticsLogger.getInstance().logEventWithDetails("activation_new", "register_email_failed", null, 0L);
				return;
			}
			// Counts the request, records the first-request time on a count of 1, and starts the
			// 20-tick poll that activates the account once the confirmation code appears.
			accessCodeStore.addBindPhoneNumber(registerEmailCmd.email);
			setActivatingAccount(registerEmailCmd.email);
			if (accessCodeStore.getBindTimes(registerEmailCmd.email) == 1) {
				setFirstApplyCodeTime(System.currentTimeMillis());
			}
			startQueryEmailTimer();
			AppInfo.getInstance().updatePushId(registerEmailCmd.email);
			for(ActivationListener listener : listeners) {
				listener.onStatusChanged(true);
			}
			setActivationState(ActivationState.REGISTER_SUCCESS);
			AnalyticsLogger.getInstance().logEventWithDetails("activation_new", "register_email_success", null, 0L);
			registerSuccessTime = System.currentTimeMillis();
		} else if (respond.getErrCode() == 60220) {
			if (registerEmailCmd != null) {
				showAccountExistDialog(2, registerEmailCmd.email);
			}
		} else {
			setActivationState(ActivationState.REGISTER_FAIL);
			// 60108, 60109, 60110 and 60095 each have their own dialog; anything else shows the
			// failed-verification-email dialog.
			if (respond.getErrCode() == 60108) {
				AnalyticsLogger.getInstance().logEventWithDetails("activation_new", "register_email_failed", String.valueOf(60108), 0L);
				showEmailServerDownDialog();
			} else if (respond.getErrCode() == 60109) {
				AnalyticsLogger.getInstance().logEventWithDetails("activation_new", "register_email_failed", String.valueOf(60109), 0L);
				showInvalidEmailDialog();
			} else if (respond.getErrCode() == 60110) {
				AnalyticsLogger.getInstance().logEventWithDetails("activation_new", "register_email_failed", String.valueOf(60110), 0L);
				showQQEmailDialog();
			} else if (respond.getErrCode() == 60095) {
				showSendLimitDialog();
			} else {
				AnalyticsLogger.getInstance().logEventWithDetails("activation_new", "register_email_failed", String.valueOf(respond.getErrCode()), 0L);
				showFailedToSendVerificationEmailDialog();
			}
		}
	}
}
