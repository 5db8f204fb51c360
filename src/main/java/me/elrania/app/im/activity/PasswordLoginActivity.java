/*
 * Gates the app behind a password. When the "type" extra is "activate", the typed password goes to
 * ActivationManager and the result comes back as an ActivationHolder event; otherwise it is
 * checked locally against a stored MD5 hex digest. Local failures are counted and persisted, and
 * from the third one on, input is locked while a countdown runs in DTApplication; Duration events
 * update the hint and unlock the field when it reaches zero. The forget-password link builds a
 * DTRecoverPasswordCmd, sends it through TpClient, and routes the PasswordRecoverHolder reply to
 * an email or phone linking screen chosen by recoverType. EventBus is registered in onResume and
 * unregistered in onStop, so those replies are only handled in between.
 */
package me.elrania.app.im.activity;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import app.activation.ActivationUtil;
import app.analytics.AnalyticsLogger;
import app.core.AppInfo;
import app.core.DeactivateManager;
import app.core.NotificationSettings;
import app.data.setting.ActivationHolder;
import app.data.setting.Duration;
import app.data.setting.PasswordRecoverHolder;
import app.dialog.MenuDialogs;
import app.dialog2.CustomDialog;
import app.resources.ColorRes;
import app.resources.DrawableRes;
import app.resources.IdRes;
import app.resources.LayoutRes2;
import app.resources.StringIds;
import app.settings.AppConstants;
import app.util.KeyboardUtil;
import app.util.LocalInfoPrefs;
import app.util.MoreSettingsStore;
import app.util.NetworkUtil;

import java.util.ArrayList;

import me.elrania.app.im.datatype.DTRecoverPasswordCmd;
import me.elrania.app.im.manager.ActivationManager;
import me.elrania.app.im.manager.DTApplication;
import me.elrania.app.im.tp.TpClient;
import me.elrania.app.im.util.DTSystemContext;
import me.elrania.app.im.util.DtUtil;
import me.syvovik.app.im.datatype.DTActivationResponse;
import me.syvovik.app.im.datatype.DTRestCallBase;
import me.syvovik.app.im.log.TZLog;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONException;
import org.json.JSONObject;

public class PasswordLoginActivity extends DTActivity implements View.OnClickListener {

	private static final String TAG = "PasswordLoginActivity";
	public LinearLayout editLayout;
	public EditText passwordEdit;
	public Button loginButton;
	public TextView forgetPasswordView;
	public TextView activateTipView;
	/**
	 * "activate" switches the screen to server-side activation; null or any other value means a
	 * local password check against the stored hash.
	 */
	public String type;
	/**
	 * Compared with "email" and "phone" to pick the recovery command and which account field is
	 * filled after activation.
	 */
	public String phoneOrEmail;
	/**
	 * Account value from the intent; in private-number recovery it is replaced by the bind value
	 * the user picks.
	 */
	public String data;
	/**
	 * 1 for email recovery and 2 for phone, set whenever a command is built;
	 * navigateToLinkActivity reads it after the reply arrives to choose the next screen.
	 */
	public int recoverType;
	/**
	 * Filled by parseBindList, so the email (if any) comes first, then phone1 and phone2; null
	 * when nothing was parsed.
	 */
	public String[] bindValues;
	public String bindList;
	public String facebookId;
	public int isPrivateNumber;
	public String needFinishActivity;
	public ArrayList<String> needFinishActivities = new ArrayList<String>();
	public ImageButton hideButton;
	public ImageButton clearButton;
	/**
	 * Count of recover replies with result 0; sent in every recover command, reset to 0 on a
	 * successful reply and passed on to the linking screens.
	 */
	public int noCode = 0;
	/**
	 * Persisted through setLedMode and restored by loadRetryState, so the count survives the
	 * activity being recreated.
	 */
	public int wrongCount = 0;
	/**
	 * Countdown length restored from getLastNotifyTime; used only when a lock is resumed on create
	 * or on a new intent.
	 */
	public long remainingTime = 0;
	public boolean shouldFinish = false;
	public boolean inputMethodShown = false;
	public boolean hasEmail = false;
	
	/**
	 * Read by onLoginSuccess; callers change it through setStartMainOnFinish before the password
	 * is entered.
	 */
	public boolean startMainOnFinish = true;
	/**
	 * Posted 500 ms after a successful login finishes this screen; stays null unless
	 * setFinishRunnable is called.
	 */
	public Runnable finishRunnable = null;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(LayoutRes2.password_login);
		onScreenReady();
		setTopBarBackground(ColorRes.transparent);
		ViewGroup contentView = findViewById(android.R.id.content);
		View rootView = contentView.getChildAt(0);
		rootView.setPadding(0, getBottomInset(), 0, 0);
		
		TZLog.d(TAG, "oncreate");
		// The flag is raised while this screen is up and cleared by the hide button, a successful
		// login and onDestroy.
		DTApplication.getInstance().setConnectedToCall(true);	
		type = getIntent().getStringExtra("type");
		phoneOrEmail = getIntent().getStringExtra("phoneOrEmail");
		data = getIntent().getStringExtra("data");
		isPrivateNumber = getIntent().getIntExtra("isPrivateNumber", 0);
		shouldFinish = getIntent().getBooleanExtra("should_finished", false);
		needFinishActivity = getIntent().getStringExtra("need finish activity");
		if (needFinishActivity != null) {
			needFinishActivities.add(needFinishActivity);
		}
		// Bind values are only parsed for private numbers; otherwise bindValues stays null and
		// recoverPassword skips the chooser.
		if (isPrivateNumber == 1) {
			bindList = getIntent().getStringExtra("bindList");
			String[] bindValuesTemp = parseBindList(bindList);
			bindValues = bindValuesTemp;
			facebookId = getIntent().getStringExtra("facebookId");
		}
		// Must run before initViews, because initViews ends with updateLoginState(true), which
		// reads wrongCount and remainingTime; updateLayoutForType comes last because it needs the
		// views.
		loadRetryState();
		initViews();
		updateLayoutForType();
	}

	/**
	 * Reloads the persisted wrong-attempt count and remaining lock time into the fields.
	 */
	public final void loadRetryState() {
		wrongCount = NotificationSettings.getInstance().
				getLedMode();
		remainingTime = NotificationSettings.getInstance()
				.getLastNotifyTime();
	}

	public final void initViews() {
		editLayout = (LinearLayout) findViewById(IdRes.password_login_edit_layout);
		passwordEdit = (EditText) findViewById(IdRes.password_login_edit);		
		passwordEdit.setTypeface(Typeface.SANS_SERIF);
		passwordEdit.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}
			
			@Override
			public void afterTextChanged(Editable s) {
				// Shows the clear button only while the field holds text, so clearing the field
				// also hides it.
				if (s.toString() != null && !s.toString().isEmpty()) {
					getClearButton(PasswordLoginActivity.this).setVisibility(View.VISIBLE);
				} else {
					getClearButton(PasswordLoginActivity.this).setVisibility(View.GONE);
				}
			}
		});
		loginButton = (Button) findViewById(IdRes.password_login_btn);
		loginButton.setOnClickListener(this);
		forgetPasswordView = (TextView) findViewById(IdRes.password_login_forgetpassword);
		forgetPasswordView.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG); //下划线
		forgetPasswordView.getPaint().setAntiAlias(true);//抗锯齿
		forgetPasswordView.setOnClickListener(this);
		activateTipView = (TextView) findViewById(IdRes.password_login_activate_tip);
		hideButton = (ImageButton) findViewById(IdRes.password_login_hide_finishbtn);
		hideButton.setOnClickListener(this);
		clearButton = (ImageButton) findViewById(IdRes.password_login_edit_clear_btn);
		clearButton.setOnClickListener(this);
		// Despite the name, this toggles hideButton, which is visible only when the
		// should_finished extra was true.
		updateClearButtonVisibility();
		// needCheck true means an existing lock is resumed from the stored remaining time instead
		// of starting a new lock.
		updateLoginState(true);
	}

	/**
	 * Static accessors taking the activity instance; the menu-dialog callback in showBindChooser
	 * goes through them.
	 */
	public static ImageButton getClearButton(final PasswordLoginActivity mContext) {
		return mContext.clearButton;
	}

	public static String getData(final PasswordLoginActivity mContext) {
		return mContext.data;
	}

	public static String setData(final PasswordLoginActivity mContext, String s) {
		mContext.data = s;
		return s;
	}

	public static void callRecoverByEmail(final PasswordLoginActivity mContext, final String phoneNumber) {
		mContext.recoverPasswordByEmail(phoneNumber);
	}

	public static void callRecoverByPhone(final PasswordLoginActivity mContext, final String phoneNumber) {
		mContext.recoverPasswordByPhone(phoneNumber);
	}

	/**
	 * Splits milliseconds into minutes and seconds with localized units. Example: 90500 ms gives
	 * 90 s, then 1 minute and 30 seconds, so the result is "1 <min> 30 <sec>"; 120000 gives "2
	 * <min>"; 45000 gives "45 <sec>"; anything under 1000 ms gives "0 <sec>".
	 */
	public final String formatRemainingTime(long milliseconds) {
	    long totalSeconds = milliseconds / 1000;
	    int minutes = (int) (totalSeconds / 60);
	    int seconds = (int) totalSeconds % 60;
	    String minutesString = this.getResources().getString(StringIds.password_wrong_after_minutes);
	    String secondsString = this.getResources().getString(StringIds.password_wrong_after_seconds);
	    String formattedTime = null;
	    if (minutes != 0 && seconds != 0) {
	    	formattedTime = String.valueOf(minutes) + " " + minutesString + " "+ String.valueOf(seconds) + " " + secondsString;
	    } else if(minutes == 0) {
	    	formattedTime = String.valueOf(seconds) + " " + secondsString;
	    } else if(seconds == 0) {
	    	formattedTime = String.valueOf(minutes) + " " + minutesString;
	    } 
	    return formattedTime;
	}

	/**
	 * Reads email, phone1 and phone2 in that order and keeps the non-empty ones. Finding an email
	 * sets hasEmail, which guarantees the email sits at index 0; showBindChooser relies on that. A
	 * JSON parse error is printed, and the values collected up to that point are kept. The method
	 * returns null rather than an empty array when nothing was collected.
	 */
	public final String[] parseBindList(String bindList) {
		ArrayList<String> bindArrayList = new ArrayList<String>();
		try {
			JSONObject jsonObject = new JSONObject(bindList);
			if (jsonObject.optString("email") != null && !jsonObject.optString("email").isEmpty()) {
				hasEmail = true;
				bindArrayList.add(jsonObject.optString("email"));
			}
			if (jsonObject.optString("phone1") != null && !jsonObject.optString("phone1").isEmpty()) {
				bindArrayList.add(jsonObject.optString("phone1"));
			}
			if (jsonObject.optString("phone2") != null && !jsonObject.optString("phone2").isEmpty()) {
				bindArrayList.add(jsonObject.optString("phone2"));
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		String[] values = null;
		if (bindArrayList.size() > 0) {
			values = new String[bindArrayList.size()];
			for (int i = 0; i < bindArrayList.size(); i++) {
				values[i] = bindArrayList.get(i);
			}
		} 
		return values;
	}

	/**
	 * Builds a type 1 (email) recover command with the system country code and sends it at once;
	 * recoverType is set so the reply can be routed.
	 */
	public final void recoverPasswordByEmail(String email) {
		DTRecoverPasswordCmd cmd = new DTRecoverPasswordCmd();
		cmd.type = 1;
		cmd.json = DTRecoverPasswordCmd.toJsonRep("email", email, DTSystemContext.getCountryCode());
		cmd.userId = AppInfo.getInstance().getUserNumberLong();
		cmd.noCode = noCode;
		recoverType = cmd.type;
		TpClient.getInstance().recoverPassword(cmd);
	}
	
	/**
	 * Called only when bindValues holds more than one entry. With an email present, index 0 is
	 * shown raw and the phones are formatted; without one, every entry is formatted.
	 */
	public final void showBindChooser(){
		final String[] numbers;
		if (hasEmail) {
			numbers = new String[bindValues.length];
			for (int i = 0; i < bindValues.length; i++) {
				if (i > 0) {
					numbers[i] = DtUtil.getFormatedGaldeRiaNumber(bindValues[i]);
				} else {
					numbers[i] = bindValues[i];
				}
			}
		} else {
			numbers = new String[bindValues.length];
			for (int i = 0; i < bindValues.length; i++) {
				numbers[i] = DtUtil.getFormatedGaldeRiaNumber(bindValues[i]);
			}
		}
		
		// Defensive exit; parseBindList never produces an empty array.
		if (numbers.length == 0) {
			return;
		}

		// The chosen index maps back to the raw bindValues entry, not the formatted label. A value
		// containing "@" is treated as an email; anything else is treated as a phone number.
		MenuDialogs.showMenuDialog(this, null, null, numbers, null, (index) -> {
			if (index < numbers.length) {
				showWaitingDialog(StringIds.wait);
				data = bindValues[index];
				if (getData(PasswordLoginActivity.this).contains("@")) {
					callRecoverByEmail(PasswordLoginActivity.this, getData(PasswordLoginActivity.this));
				} else {
					callRecoverByPhone(PasswordLoginActivity.this, getData(PasswordLoginActivity.this));
				}
			}
		});
	}
	
	/**
	 * The dialog is hosted on the application's current DtActivity rather than on this instance;
	 * pressing OK dismisses it and finishes this screen.
	 */
	public final void showFacebookDialog(){
		Activity activity = DTApplication.getInstance().getDtActivity();
		String title = activity.getResources().getString(StringIds.tips);
		String message = activity.getResources().getString(StringIds.facebook_login_text);
		String ok = activity.getResources()
				.getString(StringIds.ok);
		CustomDialog.createWithNoteAndPrimaryButton(activity, title, message, null, ok, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				finish();
			  }
			});
	}
	
	/**
	 * Activation mode recovers the account from the intent data, for either email or phone. In
	 * phone mode for private numbers, the method first checks the bind values. Several values open
	 * a chooser; a single email value is sent at once; no values but a Facebook id open the
	 * Facebook dialog. The other private-number cases fall through to the phone command built from
	 * data. Outside activation mode, the stored account is used, tried in this order: the device
	 * id sent as an email, then the voip number, then the access token, which opens the Facebook
	 * recovery screen instead.
	 */
	public final void recoverPassword() {
		DTRecoverPasswordCmd cmd = new DTRecoverPasswordCmd();
		if (this.type != null && this.type.equals("activate")) {
			if (this.phoneOrEmail != null && this.phoneOrEmail.equals("email")) {
				cmd.type = 1;
				cmd.json = DTRecoverPasswordCmd.toJsonRep("email", this.data, DTSystemContext.getCountryCode());
				cmd.userId = AppInfo.getInstance().getUserNumberLong();
				cmd.noCode = noCode;
				recoverType = cmd.type;
			} else if (this.phoneOrEmail != null && this.phoneOrEmail.equals("phone")) {
				if (isPrivateNumber == 1) {
					String[] strings = bindValues;
					if (strings != null) {
						if (strings.length > 1) {
							showBindChooser();
							return;
						} else if (strings.length == 1) {
							// With one bind value, data becomes that value and the waiting dialog
							// is shown here, because onClick skips it for private numbers; a
							// single non-email value continues below as a phone command.
							data = strings[0];
							showWaitingDialog(StringIds.wait);
							if (hasEmail) {
								recoverPasswordByEmail(data);
								return;
							}
						}
					} else if (facebookId != null && !facebookId.isEmpty()) {
						showFacebookDialog();
						return;
					}
				}
				cmd.type = 2;
				// Derives the country code from the number itself and falls back to the system
				// code when none is found; for example, "44" becomes 44.
				String countryCodeStr = DtUtil.getCountryCodeByPhoneNumber(data);
				int countryCode = -1;
				if (countryCodeStr != null && !countryCodeStr.isEmpty()) {
					countryCode = Integer.parseInt(countryCodeStr);
				} else {
					countryCode = (int) DTSystemContext.getCountryCode();
				} 
				cmd.json = DTRecoverPasswordCmd.toJsonRep("phoneNumber", data, countryCode);
				cmd.userId = AppInfo.getInstance().getUserNumberLong();
				cmd.noCode = noCode;
				recoverType = cmd.type;
			}
		} else {
			if (AppInfo.getInstance().getDeviceId() != null && !AppInfo.getInstance().getDeviceId().isEmpty()) {
				cmd.type = 1;
				cmd.json = DTRecoverPasswordCmd.toJsonRep("email", AppInfo.getInstance().getDeviceId(), AppInfo.getInstance().getPinnedFlag());
				cmd.noCode = noCode;
				recoverType = cmd.type;
			} else if (AppInfo.getInstance().getVoipNumber() != null && !AppInfo.getInstance().getVoipNumber().isEmpty()) {
				cmd.type = 2;
				cmd.json = DTRecoverPasswordCmd.toJsonRep("phoneNumber", AppInfo.getInstance().getVoipNumber(), AppInfo.getInstance().getPinnedFlag());
				cmd.noCode = noCode;
				recoverType = cmd.type;
			} else if (AppInfo.getInstance().getAccessTokenValue() != null && !AppInfo.getInstance().getAccessTokenValue().isEmpty()) {
				// No request is sent on this path, so the waiting dialog opened in onClick is
				// cancelled here.
				Intent intent = new Intent(PasswordLoginActivity.this, RecoverPasswordWithFacebook.class);
        		intent.addFlags(Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
	        	startActivity(intent);
	        	cancelPendingDialog();
                return;
			}
		}
		TpClient.getInstance().recoverPassword(cmd);		
	}

	/**
	 * Same phone command as in recoverPassword, but for an explicitly chosen number, and it is
	 * sent immediately.
	 */
	public final void recoverPasswordByPhone(String phoneNumber) {
		DTRecoverPasswordCmd cmd = new DTRecoverPasswordCmd();
		cmd.type = 2;
		int countryCode = -1;
		String countryCodeStr = DtUtil.getCountryCodeByPhoneNumber(phoneNumber);
		if (countryCodeStr != null && !countryCodeStr.isEmpty()) {
			countryCode = Integer.parseInt(countryCodeStr);
		} else {
			countryCode = (int) DTSystemContext.getCountryCode();
		} 

		cmd.json = DTRecoverPasswordCmd.toJsonRep("phoneNumber",  phoneNumber ,countryCode);
		cmd.userId = AppInfo.getInstance().getUserNumberLong();
		cmd.noCode = noCode;
		recoverType = cmd.type;
		TpClient.getInstance().recoverPassword(cmd);
	}

	public void setFinishRunnable(Runnable finishRunnable) {
		this.finishRunnable = finishRunnable;
	}
	
	public void setStartMainOnFinish(boolean startMainOnFinish) {
		this.startMainOnFinish = startMainOnFinish;
	}
	
	@Override
	public void onClick(View v) {
		int id = v.getId();
		// An empty password only shows a toast. In activation mode, the password is sent to the
		// server only when a network is available.
		if (id == IdRes.password_login_btn) {
			String password = passwordEdit.getText().toString();
			if (password == null || password.isEmpty()) {
				Toast.makeText(PasswordLoginActivity.this, StringIds.password_is_empty, Toast.LENGTH_SHORT).show();
				return;
			}
			if (this.type != null && this.type.equals("activate")) {
				if (NetworkUtil.isNetworkAvailable(this)) {
					activateAccount(password, isPrivateNumber);
				}
			} else {
				// Both the MD5 digest of the raw password and that of its Uri-encoded form are
				// accepted. For example, "a b" is also tried as "a%20b".
				String str = DtUtil.md5HexDigest(password);
				String str2 = DtUtil.md5HexDigest(Uri.encode(password));
				String hashedPassword = NotificationSettings.getInstance().getSoundPath();
				
				if (str.equals(hashedPassword) || str2.equals(hashedPassword)) {
					onLoginSuccess();
				} else {
					Toast toast = Toast.makeText(PasswordLoginActivity.this, StringIds.password_wrong, Toast.LENGTH_SHORT);
				    toast.setGravity(Gravity.CENTER, 0, 0);
				    toast.show();
					onWrongPassword();
				}
			}
		} else if (id == IdRes.password_login_forgetpassword) {
			// For private numbers the waiting dialog is deferred, because recoverPassword may open
			// a chooser or the Facebook dialog instead of sending a request right away.
			if (NetworkUtil.isNetworkAvailable(this)) {
				if (isPrivateNumber != 1) {
					showWaitingDialog(StringIds.wait);
				} 
				recoverPassword();
				AnalyticsLogger.getInstance().logEventWithDetails("password_protection", "click_forget_password", null, 0);
			}
			
		} else if (id == IdRes.password_login_hide_finishbtn) {
			// Clears the flag set in onCreate before closing; this path exists only while
			// hideButton is visible.
			DTApplication.getInstance().setConnectedToCall(false);	
			this.finish();
		} else if (id == IdRes.password_login_edit_clear_btn) {
			passwordEdit.setText("");
		}
	}
	
	/**
	 * Activation mode gives the edit row a layout weight of 6 instead of 3, uses a different
	 * background and shows the activation tip.
	 */
	public final void updateLayoutForType() {
		if (this.type != null && this.type.equals("activate")) {
			passwordEdit.setBackgroundResource(DrawableRes.ellipse_bg_blue_loginpassword_for_activate);
			LinearLayout.LayoutParams param = (LinearLayout.LayoutParams)editLayout.getLayoutParams();
			param.weight = 6.0f;
			editLayout.setLayoutParams(param);
			
			activateTipView.setVisibility(View.VISIBLE);
		} else {
			passwordEdit.setBackgroundResource(DrawableRes.ellipse_bg_blue_loginpassword);
			LinearLayout.LayoutParams param = (LinearLayout.LayoutParams)editLayout.getLayoutParams();
			param.weight = 3.0f;
			editLayout.setLayoutParams(param);
			
			activateTipView.setVisibility(View.GONE);
		}
	}

	/**
	 * Increments and persists the count, clears the field, and calls updateLoginState(false), so
	 * from the third failure on a fresh lock starts.
	 */
	public final void onWrongPassword() {
		wrongCount++;
		NotificationSettings.getInstance()
				.setLedMode(wrongCount);
		MoreSettingsStore.saveSettings(this);
		passwordEdit.setText("");
		
		updateLoginState(false);
	}
	
	/**
	 * Resets and persists the wrong-attempt state. The main activity is started when no activity
	 * is current and this is the only tracked one, or when the main activity is not visible.
	 * finishRunnable is posted through a Handler on the calling thread's looper, 500 ms after
	 * finish.
	 */
	public final void onLoginSuccess() {
		DTApplication.getInstance().setNotifyPending(true);
		DTApplication.getInstance().setIdle(false);
		NotificationSettings.getInstance().setLedMode(0);
		NotificationSettings.getInstance().setLastNotifyTime(0);
		MoreSettingsStore.saveWrongPasswordState(this);
		if (startMainOnFinish) {
			if (DTApplication.getInstance().getCurrentActivity() == null && DTActivity.getActivities().size() == 1) {
				startActivity(new Intent(this, AppConstants.mainActivityClass));
			} else if(!isMainActivityVisible()) {
				startActivity(new Intent(this, AppConstants.mainActivityClass));
			}
		}
		DTApplication.getInstance().setConnectedToCall(false);	
		finish();
		if (finishRunnable != null) {
			new Handler().postDelayed(finishRunnable, 500);
		}
	}
	
	/**
	 * With 1 or 2 failures the hint shows the tries left, as 3 - wrongCount; for example, 1
	 * failure shows 2. At 3 or more, needCheck resumes a lock only if stored time remains, while a
	 * false value always starts a new one. With 0 failures the field and button are re-enabled.
	 */
	public final void updateLoginState(boolean needCheck) {
		if (wrongCount > 0 && wrongCount < 3) { 
			String retryTime = String.format(this.getResources().getString(StringIds.password_wrong_try), 3 - wrongCount);
			passwordEdit.setHint(retryTime);
		} else if(wrongCount >= 3) {
			if (needCheck) {
				if (remainingTime > 0) {
					TZLog.d(TAG, "remainingTime...." + remainingTime );
					lockLogin(true);
				}
			} else {
				lockLogin(false);
			}
		} else {
			passwordEdit.setHint(StringIds.dingtonepassword);
			passwordEdit.setEnabled(true);
			loginButton.setEnabled(true);
			loginButton.setTextColor(getResources().getColor(ColorRes.TextColorWhite));
		}
	}
	
	/**
	 * The lock lasts 2^(wrongCount - 3) minutes. For example, the 3rd failure locks for 1 minute,
	 * the 4th for 2 and the 5th for 4, because wrongCount is not reset when a countdown ends. When
	 * resuming, the stored remainingTime is used instead.
	 */
	public final void lockLogin(boolean needCheck) {
		int temp = 3;
		int i = wrongCount - temp;
		int minutes = (int) Math.pow(2, i);
		passwordEdit.setEnabled(false);
		loginButton.setEnabled(false);
		loginButton.setTextColor(getResources().getColor(ColorRes.gray));
		if (needCheck) {
			DTApplication.getInstance().startCountdown(remainingTime);
		} else {
			DTApplication.getInstance().startCountdown(minutes * 60 * 1000);
		}
		
	}
	
	public final void updateClearButtonVisibility() {
		if (shouldFinish) {
			hideButton.setVisibility(View.VISIBLE);
		} else {
			hideButton.setVisibility(View.GONE);
		}
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		DTApplication.getInstance().setConnectedToCall(false);	
		TZLog.d(TAG, "ondestroy");
	}
	
	/**
	 * A result of 1 records the time, resets noCode and opens the linking screen; a result of 0
	 * increments noCode and shows a failure toast. Any other result only closes the waiting
	 * dialog.
	 */
	@Subscribe(threadMode = ThreadMode.MAIN)
	public void onEventMainThread(PasswordRecoverHolder holder) {
		DTRestCallBase response = holder.getResponse();
		cancelPendingDialog();		
	
		if (response.getResult() == 1) {
			ActivationManager.getInstance().setRegisterSuccessTime(System.currentTimeMillis());
			noCode = 0;
			navigateToLinkActivity();
		} else if (response.getResult() == 0) {
			noCode++;
			Toast.makeText(PasswordLoginActivity.this, StringIds.recover_password_failed, Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * In activation mode the account comes from data; otherwise it is the stored device id for
	 * email or the voip number for phone. If the account is empty, a toast is shown instead of
	 * opening the screen.
	 */
	public final void navigateToLinkActivity() {
		if(recoverType == 1) {
			Intent intent = new Intent(PasswordLoginActivity.this, LinkEmailAddressForPasswordProtectionActivity.class);
			String account = "";
			if (this.type != null && this.type.equals("activate")) {
				intent.putExtra("type", "activate");
				account = this.data;
			} else {
				intent.putExtra("type", "recoverPassword");
				account = AppInfo.getInstance().getDeviceId();
			}
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			if (account != null && !account.isEmpty()) {
				intent.putExtra("email", account);
				intent.putExtra("noCode", noCode);
				startActivity(intent);
			} else {
				Toast.makeText(PasswordLoginActivity.this, StringIds.email_is_empty, Toast.LENGTH_SHORT).show();
			}
		} else if(recoverType == 2) {
			Intent intent = new Intent(PasswordLoginActivity.this, LinkPhoneForPasswordProtectionActivity.class);
			String account = "";
			if (this.type != null && this.type.equals("activate")) {
				intent.putExtra("type", "activate");
				account = this.data;
			} else {
				intent.putExtra("type", "recoverPassword");
				account = AppInfo.getInstance().getVoipNumber();
			}
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			if (account != null && !account.isEmpty()) {
				intent.putExtra("phoneNumber", account);
				intent.putExtra("noCode", noCode);
				startActivity(intent);
			} else {
				Toast.makeText(PasswordLoginActivity.this, StringIds.phone_is_empty, Toast.LENGTH_SHORT).show();
			}
			
		}
	
	}
	
	/**
	 * The back key is consumed, so this screen closes only through the hide button, a successful
	 * login, or the Facebook dialog.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
	
	/**
	 * Only non-empty string extras replace the current values, but should_finished is always
	 * re-read with a default of false. The retry state is then reloaded and every view is
	 * refreshed.
	 */
	@Override
	public void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		if (intent.getStringExtra("type") != null && !intent.getStringExtra("type").isEmpty() ) {
			this.type = intent.getStringExtra("type");
		}
		if (intent.getStringExtra("phoneOrEmail") != null && !intent.getStringExtra("phoneOrEmail").isEmpty()) {
			this.phoneOrEmail = intent.getStringExtra("phoneOrEmail");
		}
		if (intent.getStringExtra("data") != null && !intent.getStringExtra("data").isEmpty()) {
			this.data = intent.getStringExtra("data");
		}
		shouldFinish = intent.getBooleanExtra("should_finished", false);
		
		TZLog.d(TAG, "onNewIntent." + intent.getStringExtra("need finish activity"));
		
		needFinishActivity = intent.getStringExtra("need finish activity");
		if (needFinishActivity != null) {
			needFinishActivities.add(needFinishActivity);
		}
		shouldFinish = intent.getBooleanExtra("should_finished", false);
		loadRetryState();
		updateLoginState(true);
		updateClearButtonVisibility();
		updateLayoutForType();
	}

	@Override
	public void onResume() {
		super.onResume();
		// Registration here, paired with the unregistration in onStop, limits recovery, activation
		// and countdown events to the time the screen is between these callbacks.
		if (!EventBus.getDefault().isRegistered(this)) {
			EventBus.getDefault().register(this);
		}
		if (AppInfo.getInstance().getHidden()) {
			DeactivateManager.showDeactivateConfirmDialog();
		}
	}

	@Override
	public void onStop() {
		super.onStop();
		if (EventBus.getDefault().isRegistered(this)) {
			EventBus.getDefault().unregister(this);
		}
	}

	/**
	 * Toggles the soft keyboard using the local inputMethodShown flag, and does nothing while the
	 * field is disabled by a lock.
	 */
	public void showInputMethod(View v) {
		if (!passwordEdit.isEnabled()) {
			return;
		}
		if (!inputMethodShown) {
			inputMethodShown = true;
			KeyboardUtil.showKeyboard(this);
		} else {
			inputMethodShown = false;
			KeyboardUtil.hideKeyboard(this);
		}
	}
	
	/**
	 * A null response counts as failure. Error 0 stores the account kind through setSipPort (3 for
	 * email, 1 for phone), fills the device id or user identity only if it is empty, saves the
	 * prefs and hands off to ActivationUtil. For error 60303, a remainNum of 0 or less already
	 * means the limit is reached; for other errors only a negative remainNum does.
	 */
	@Subscribe(threadMode = ThreadMode.MAIN)
	public void onEventMainThread(ActivationHolder holder) {
		DTActivationResponse response = holder.getResponse();
		if (response == null) {
			Toast toast = Toast.makeText(PasswordLoginActivity.this, StringIds.password_activate_failed, Toast.LENGTH_SHORT);
		    toast.setGravity(Gravity.CENTER, 0, 0);
		    toast.show();
		    passwordEdit.setText("");
		    return;
		}
		if (response.getErrCode() == 0) {
			if (phoneOrEmail != null) {
				if (phoneOrEmail.equals("email")) {
					AppInfo.getInstance().setSipPort(3);
					if (AppInfo.getInstance().getDeviceId() == null || AppInfo.getInstance().getDeviceId().isEmpty()) {
						AppInfo.getInstance().updateDeviceId(data);
					}
				} else if(phoneOrEmail.equals("phone")) {
					AppInfo.getInstance().setSipPort(1);
					if (AppInfo.getInstance().getUserIdentity() == null || AppInfo.getInstance().getUserIdentity().isEmpty()) {
						AppInfo.getInstance().setUserIdentity(data);
					}
				}
			}
			
			LocalInfoPrefs.saveAccountInfoToPrefs(this);
			ActivationUtil.onActivationSucceeded(response,this);
		} else if(response.getErrCode() == 60303) {
			if (response.remainNum <= 0) {
				Toast toast = Toast.makeText(PasswordLoginActivity.this, StringIds.password_wrong_limited, Toast.LENGTH_SHORT);
			    toast.setGravity(Gravity.CENTER, 0, 0);
			    toast.show();
			    return;
			}
			int retryTimes = response.remainNum;
			String retryTime = String.format(this.getResources().getString(StringIds.password_wrong_try), retryTimes);
			Toast toast = Toast.makeText(PasswordLoginActivity.this, getResources().getString(StringIds.password_wrong)+ " " + retryTime, Toast.LENGTH_SHORT);
		    toast.setGravity(Gravity.CENTER, 0, 0);
		    toast.show();
		    passwordEdit.setText("");
		} else {
			if (response.remainNum < 0) {
				Toast toast = Toast.makeText(PasswordLoginActivity.this, StringIds.password_wrong_limited, Toast.LENGTH_SHORT);
			    toast.setGravity(Gravity.CENTER, 0, 0);
			    toast.show();
			    return;
			}
			Toast toast = Toast.makeText(PasswordLoginActivity.this, StringIds.password_activate_failed, Toast.LENGTH_SHORT);
		    toast.setGravity(Gravity.CENTER, 0, 0);
		    toast.show();
		    passwordEdit.setText("");
		}
	}

	public final void activateAccount(String password, int isPrivate) {
		ActivationManager.getInstance().activatePassword(password, isPrivate);
	}

	/**
	 * A duration of 0 or less ends the lock by re-enabling input and restoring the default hint;
	 * any other duration is written into the hint as the remaining time. The null checks cover
	 * events that arrive before initViews has assigned the views.
	 */
	@Subscribe(threadMode = ThreadMode.MAIN)
	public void onEventMainThread(Duration info) {
		if (info.getDuration() <= 0) {
			if (passwordEdit != null) {
				passwordEdit.setEnabled(true);
				passwordEdit.setHint(StringIds.dingtonepassword);
			}
			
			if (loginButton != null) {
				loginButton.setEnabled(true);
				loginButton.setTextColor(getResources().getColor(ColorRes.TextColorWhite));
			}
			
		} else {
			String countDownString = this.getResources().getString(StringIds.password_wrong_after);
			String remainningTimeString = String.format(countDownString, formatRemainingTime(info.getDuration()));
			passwordEdit.setHint(remainningTimeString);
		}
	}

}
