/*
 * Drives the dial-pad tab. Key presses go through onTouch or onClick into appendKeyText or
 * deleteLastDigit, which edit numberInput and call refreshSearch. refreshSearch fills the small
 * match list asynchronously through ContactSearchManager. A press on a call button goes to
 * onClickCallButton, which checks the number against country-specific rules. It may show a
 * confirmation dialog, then calls startCall, which picks an internet call, a callback or a DIN
 * call based on the Switcher state. Most state sits in public fields that the listener, task and
 * handler objects created here read and change through the static pass-through methods.
 * contactModel, lastPhoneNumber, countryCode and the Boolean tag on contactNameText are shared
 * across nearly every method. The credit and connection text in the header is rebuilt by
 * refreshRemainCredit whenever login state or input changes.
 */
package me.elrania.app.im.layouts;

import android.Manifest;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.text.InputType;
import android.util.TypedValue;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import client.app.core.lib.analytics.AnalyticsTracker;
import client.app.core.lib.call.CallStats;
import client.app.core.lib.call.CallStatsManager;
import client.app.core.lib.call.PreCallNetworkTester;
import client.app.core.lib.call.UserAccount;
import client.app.core.lib.call.UserAccountManager;
import client.app.core.lib.calllog.CallLogManager;
import client.app.core.lib.config.FeatureConfig;
import client.app.core.lib.credit.CreditPurchaseLauncher;
import client.app.core.lib.dialog.CallAlerts;
import client.app.core.lib.dialog.DialogHelper;
import client.app.core.lib.dialog.HistoryTabTracker;
import client.app.core.lib.dialog.KeypadWarningDialog;
import client.app.core.lib.dialog.StarCodeDialer;
import client.app.core.lib.image.HdImageStore;
import client.app.core.lib.layout.AreaCodeNoListener;
import client.app.core.lib.layout.AreaCodeYesListener;
import client.app.core.lib.layout.ArgentinaNumberNoListener;
import client.app.core.lib.layout.ArgentinaNumberYesListener;
import client.app.core.lib.layout.BaseTabLayout;
import client.app.core.lib.layout.ContactSearchCallback;
import client.app.core.lib.layout.CreditPopupListener;
import client.app.core.lib.layout.DeleteLongClickListener;
import client.app.core.lib.layout.InternationalPrefixListener;
import client.app.core.lib.layout.KeypadGestureListener;
import client.app.core.lib.layout.KeypadHandler;
import client.app.core.lib.layout.KeypadNumberTextWatcher;
import client.app.core.lib.layout.KeypadTabsHost;
import client.app.core.lib.layout.KeypadTouchHandler;
import client.app.core.lib.layout.LongPressRunnable;
import client.app.core.lib.layout.LowCreditPopClickListener;
import client.app.core.lib.layout.MatchedContactLookupTask;
import client.app.core.lib.layout.MexicoNumberNoListener;
import client.app.core.lib.layout.MexicoNumberYesListener;
import client.app.core.lib.layout.NumberOperationListener;
import client.app.core.lib.layout.PrefixWithCountryCodeListener;
import client.app.core.lib.layout.RoamingCancelListener;
import client.app.core.lib.layout.RoamingContinueListener;
import client.app.core.lib.layout.SearchTimerListener;
import client.app.core.lib.layout.SignalQualityView;
import client.app.core.lib.layout.StartCallRefreshTask;
import client.app.core.lib.layout.StrippedNumberClickListener;
import client.app.core.lib.layout.StrippedNumberTextClickListener;
import client.app.core.lib.layout.SwitcherActionListener;
import client.app.core.lib.layout.WarningDialogCloseListener;
import client.app.core.lib.layout.WholeNumberClickListener;
import client.app.core.lib.layout.WholeNumberTextClickListener;
import client.app.core.lib.layout.WrongNumberDialogListener;
import im.core.app.shared.manager.BalanceManager;
import client.app.core.lib.manager.ContactCache;
import client.app.core.lib.manager.KeypadStatsManager;
import client.app.core.lib.privatephone.PrivatePhoneManager;
import app.resources.ColorRes;
import app.resources.DrawableRes;
import app.resources.StringIds;
import app.resources.StyleRes;
import app.resources.IdRes;
import client.app.core.lib.util.CountryUtil;
import client.app.core.lib.util.CreditRefresher;
import client.app.core.lib.util.DialPrefixUtil;
import client.app.core.lib.util.DinHelper;
import client.app.core.lib.util.DtmfTonePlayer;
import client.app.core.lib.util.LayoutStack;
import client.app.core.lib.util.LoginState;
import client.app.core.lib.util.NumberRuleChecker;
import client.app.core.lib.util.RoamingChecker;
import app.util.TaskExecutor;

import java.util.ArrayList;
import java.util.Vector;

import me.elrania.app.im.activity.CallTestActivity;
import me.elrania.app.im.activity.ChooseDinActivity;
import me.elrania.app.im.activity.KeypadSelectContactActivity;
import me.elrania.app.im.activity.MainElrania;
import me.elrania.app.im.activity.PhotoLookImageActivity;
import me.elrania.app.im.activity.SelectCountryActivity;
import me.elrania.app.im.adapter.KeypadMatchContactSmallListAdapter;
import me.elrania.app.im.baselib.permission.annotation.CheckPermission;
import me.elrania.app.im.call.CallUtil;
import me.elrania.app.im.call.PreCallTestMgr;
import me.elrania.app.im.database.ContactSearchManager;
import me.elrania.app.im.datatype.DTHdImageInfo;
import me.elrania.app.im.dialog.CreditCallPopupWindow;
import me.elrania.app.im.entity.ContactListItemModel;
import me.elrania.app.im.entity.InviteContactListItemModel;
import me.elrania.app.im.headimg.HeadImgMgr;
import me.elrania.app.im.localcall.Switcher;
import me.elrania.app.im.manager.AppConnectionManager;
import me.elrania.app.im.manager.DTApplication;
import me.elrania.app.im.tp.TpClient;
import me.elrania.app.im.util.DTSystemContext;
import me.elrania.app.im.util.DTTimer;
import me.elrania.app.im.util.DtUtil;
import me.elrania.app.im.util.PhoneNumberParser;
import me.elrania.app.im.view.KeypadNumberTextView;
import me.elrania.app.im.datatype.GaldeRiaItemOfMine;
import me.syvovik.app.im.log.TZLog;

@TargetApi(Build.VERSION_CODES.HONEYCOMB)
public class LayoutKeypad extends BaseTabLayout implements KeypadTouchHandler, View.OnClickListener, AdapterView.OnItemClickListener {

	/**
	 * Assigned once in the constructor and used as the tag for every log line this class writes.
	 */
	public final String logTag;
	public ViewGroup keypadRoot;
	public LinearLayout callLayout;
	/**
	 * Read once from DtUtil in initViews. It decides whether keys get click listeners (small
	 * screen) or touch listeners with pressed-state images (large screen).
	 */
	public boolean isSmallScreen = false;
	public LinearLayout smallMatchLayout;
	public LinearLayout countryLayout;
	public View dividerLine;
	/**
	 * codeText shows the country code as "+<digits>", or just "+" when no country is chosen.
	 * getDialedNumber and getCountryCodeText take its digits from this text, not from the
	 * countryCode field.
	 */
	public TextView codeText, countryText, nameText;
	public KeypadNumberTextView numberInput;
	public ImageView photoImage;
	public ImageView selectContactButton;
	public ListView resultListView;
	public TextView disconnectText, contactNameText, qualityHint, contactNameLabel;
	public ImageView keyOne, keyTwo, keyThree, keyFour, keyFive, keySix, keySeven, keyEight, keyNine, keyAsterisk, keyZero;
	public TextView callText;
	public LinearLayout historyLayout;
	public ImageView delImage;
	public ImageView showHideIcon;
	public Switcher switcher;
	public DtmfTonePlayer tonePlayer;
	public KeypadTabsHost tabsHost;
	public LinearLayout numbersLayout;
	public RelativeLayout switcherLayout;
	public ImageView showButton;
	public LinearLayout switcherCallLayout;
	public RelativeLayout signalCreditsHint;
	public LinearLayout tabsSwitcherLayout;
	public ImageView tabsSwitcherImage;
	/**
	 * Written by setSavedPosition only when its third argument is true. searchContacts checks
	 * savedX against 0 to decide which call to make.
	 */
	public float savedX, savedY;
	public DTTimer searchTimer;
	/**
	 * The contact chosen from the picker or set through setContactModelFor. Every manual digit
	 * entry or deletion clears it, and a non-null value with userId > 0 routes the call button to
	 * the free-call path.
	 */
	public ContactListItemModel contactModel;
	/**
	 * Holds the number from the last call attempt or picked contact. When the input is empty, the
	 * call button and displayLastPhoneNumber restore it into numberInput instead of dialing, then
	 * set it back to null.
	 */
	public String lastPhoneNumber;
	/**
	 * -1 means no country is selected. setCountry and setCountryCode update it and also persist it
	 * through CreditRefresher.
	 */
	public short countryCode = -1;
	public Button missedNumButton;
	public SignalQualityView signalInfoView;
	/**
	 * The credit text last written to contactNameText. onClick compares the visible text against
	 * it, case-insensitively, before it opens the credit purchase screen.
	 */
	public String contactDisplayTextValue = "";
	public KeypadMatchContactSmallListAdapter matchContactAdapter;
	public ArrayList<InviteContactListItemModel> matchContacts = new ArrayList<InviteContactListItemModel>();
	public boolean keypadEnabled = true;
	/**
	 * When true, the next ACTION_UP on the asterisk or delete key skips its append or delete. The
	 * flag is reset to false on that same event, so it covers one release only.
	 */
	public boolean suppressStar = false;

	/**
	 * Despite its name, this holds the view id of the key whose long-press runnable is pending. It
	 * is 0 after cancelPendingRepeat.
	 */
	public int pendingCount = 0;
	public Runnable pendingRunnable = null;

	public GestureDetector gestureDetector;

	public CreditCallPopupWindow creditPopup;

	public final int stateOne = 1;
	public final int stateTwo = 2;
	public final int stateThree = 3;
	public final int stateFour = 4;
	/**
	 * Holds the too-long-number dialog. While it is non-null, isNumberLengthValid shows no second
	 * dialog, and setDialogFor is the only way shown here to change it.
	 */
	public Dialog dialog;

	public View popLayout;
	public ViewGroup showHideLayout;

	/**
	 * Field initializers, including handler and gestureListener declared at the end of the class,
	 * run before this body. That is why initViews can pass gestureListener to the GestureDetector.
	 */
	public LayoutKeypad(MainElrania activity, KeypadTabsHost tabsHost, ViewGroup keyparLayout) {
		// Set first so the log call just below and every later log line have their tag.
		logTag = "LayoutKeypad";
		TZLog.d(logTag, "begin LayoutKeypad()");
		this.activity = activity;
		this.tabsHost = tabsHost;
		// All view lookups, listener wiring and the default country load happen here. The
		// analytics and stats calls after it run only once the layout is fully bound.
		initViews(keyparLayout);
		AnalyticsTracker.getInstance().trackScreen("keypad");
		KeypadStatsManager.getInstance().onKeypadCreated();
		TZLog.d(logTag, "end LayoutKeypad()");
	}

	/**
	 * Static pass-throughs that take the keypad as an argument, giving outside code one-line
	 * access to fields and methods. Each setter below stores the given value and returns it
	 * unchanged.
	 */
	public static String dialedNumberOf(LayoutKeypad keypad) {
		return keypad.getDialedNumber();
	}

	public static KeypadNumberTextView numberInputOf(LayoutKeypad keypad) {
		return keypad.numberInput;
	}

	public static ContactListItemModel contactModelOf(LayoutKeypad keypad) {
		return keypad.contactModel;
	}

	public static void startSearchTimerFor(LayoutKeypad keypad) {
		keypad.startSearchTimer();
	}

	public static int pendingCountOf(LayoutKeypad keypad) {
		return keypad.pendingCount;
	}

	public static boolean clearNumberInputFor(LayoutKeypad keypad) {
		return keypad.clearNumberInput();
	}

	public static boolean keypadEnabledOf(LayoutKeypad keypad) {
		return keypad.keypadEnabled;
	}

	public static Switcher switcherOf(LayoutKeypad keypad) {
		return keypad.switcher;
	}

	public static Handler handlerOf(LayoutKeypad keypad) {
		return keypad.handler;
	}

	public static boolean smallScreenOf(LayoutKeypad keypad) {
		return keypad.isSmallScreen;
	}

	public static ImageView delImageOf(LayoutKeypad keypad) {
		return keypad.delImage;
	}

	public static View popLayoutOf(LayoutKeypad keypad) {
		return keypad.popLayout;
	}

	public static void refreshSearchFor(LayoutKeypad keypad) {
		keypad.refreshSearch();
	}

	public static TextView contactNameLabelOf(LayoutKeypad keypad) {
		return keypad.contactNameLabel;
	}

	public static void clearLastInputFor(LayoutKeypad keypad) {
		keypad.clearLastInputPhoneNumberInfo();
	}

	public static String lastPhoneNumberOf(LayoutKeypad keypad) {
		return keypad.lastPhoneNumber;
	}

	public static String contactDisplayTextOf(LayoutKeypad keypad) {
		return keypad.contactDisplayTextValue;
	}

	public static TextView contactNameTextOf(LayoutKeypad keypad) {
		return keypad.contactNameText;
	}

	public static LinearLayout numbersLayoutOf(LayoutKeypad keypad) {
		return keypad.numbersLayout;
	}

	public static RelativeLayout signalCreditsHintOf(LayoutKeypad keypad) {
		return keypad.signalCreditsHint;
	}

	public static KeypadMatchContactSmallListAdapter matchContactAdapterOf(LayoutKeypad keypad) {
		return keypad.matchContactAdapter;
	}

	public static void updateSmallScreenKeysFor(LayoutKeypad keypad) {
		keypad.updateSmallScreenKeys();
	}

	public static void resetSearchResultsFor(LayoutKeypad keypad) {
		keypad.resetSearchResults();
	}

	public static void setCallButtonTextFor(LayoutKeypad keypad, boolean fromContactList) {
		keypad.setCallButtonText(fromContactList);
	}

	public static void showKeypadPanelFor(LayoutKeypad keypad, boolean show) {
		keypad.showKeypadPanel(show);
	}

	public static void displayLastPhoneNumberFor(LayoutKeypad keypad) {
		keypad.displayLastPhoneNumber();
	}

	/**
	 * Only the field changes here. No view is enabled or disabled by this call.
	 */
	public static boolean setKeypadEnabledFor(LayoutKeypad keypad, boolean enabled) {
		keypad.keypadEnabled = enabled;
		return enabled;
	}

	public static void setContactNameVisibleFor(LayoutKeypad keypad, boolean visible) {
		keypad.setContactNameVisible(visible);
	}

	public static ContactListItemModel setContactModelFor(LayoutKeypad keypad, ContactListItemModel model) {
		keypad.contactModel = model;
		return model;
	}

	public static String setLastPhoneNumberFor(LayoutKeypad keypad, String phoneNumber) {
		keypad.lastPhoneNumber = phoneNumber;
		return phoneNumber;
	}

	public static boolean setSuppressStarFor(LayoutKeypad keypad, boolean suppress) {
		keypad.suppressStar = suppress;
		return suppress;
	}

	public static String setContactDisplayTextFor(LayoutKeypad keypad, String text) {
		keypad.contactDisplayTextValue = text;
		return text;
	}

	public static void dialNumberFor(LayoutKeypad keypad, String dialedNumber) {
		keypad.dialNumber(dialedNumber);
	}

	public static void appendKeyTextFor(LayoutKeypad keypad, String text) {
		keypad.appendKeyText(text);
	}

	public static void startCallFor(LayoutKeypad keypad, String dialedNumber) {
		keypad.startCall(dialedNumber);
	}

	public static Dialog setDialogFor(LayoutKeypad keypad, Dialog dialog) {
		keypad.dialog = dialog;
		return dialog;
	}

	/**
	 * Finds every view under the keypad_first root and pushes that root onto LayoutStack, so
	 * onBackPressed can tell whether a deeper layout is showing. It then wires listeners and sets
	 * up the switcher, credit text, country and match adapter. The steps run in order:
	 * bindListeners needs the switcher and missed-call views found above, and
	 * loadDefaultCountryCode runs after bindListeners so the saved default replaces the
	 * unknown-country label set there.
	 */
	public final void initViews(ViewGroup keyparLayout) {
		this.keypadRoot = (ViewGroup) keyparLayout.findViewById(IdRes.keypad_first);
		this.isSmallScreen = DtUtil.isSmallScreen();
		LayoutStack.push(LayoutStack.views, this.keypadRoot);
		this.callLayout = (LinearLayout) this.keypadRoot.findViewById(IdRes.ll_call);
		this.smallMatchLayout = (LinearLayout) this.keypadRoot.findViewById(IdRes.ll_small_match_list);
		this.countryLayout = (LinearLayout) this.keypadRoot.findViewById(IdRes.keypad_first_top_country_layout);
		this.dividerLine = this.keypadRoot.findViewById(IdRes.keyapd_top_divider_line);
		this.codeText = (TextView) this.keypadRoot.findViewById(IdRes.keypad_first_top_code_text);
		this.countryText = (TextView) this.keypadRoot.findViewById(IdRes.keypad_first_top_country_text);
		this.photoImage = (ImageView) this.keypadRoot.findViewById(IdRes.keypad_first_top_elrania_photo);
		this.photoImage.setOnClickListener(this);

		this.nameText = (TextView) this.keypadRoot.findViewById(IdRes.keypad_first_top_elrania_name);
		this.numberInput = (KeypadNumberTextView) this.keypadRoot.findViewById(IdRes.keypad_first_top_contact_num);

		// Either branch keeps numberInput from acting as a normal editable field. On Honeycomb and
		// later the text becomes selectable, and on older releases the input type is TYPE_NULL.
		// Digits arrive only through appendKeyText.
		if (DtUtil.hasHoneycomb()) {
			this.numberInput.setTextIsSelectable(true);
		} else {
			this.numberInput.setInputType(InputType.TYPE_NULL);
		}

		// Operations on the number field, such as text pasted or removed through its selection
		// menu, are forwarded to NumberOperationListener, which holds this keypad.
		this.numberInput.setOperationListener(new NumberOperationListener(this));

		this.disconnectText = (TextView) this.keypadRoot.findViewById(IdRes.keypad_first_top_disconnect);
		this.contactNameText = (TextView) this.keypadRoot.findViewById(IdRes.tv_contact_name);
		qualityHint = (TextView) this.keypadRoot.findViewById(IdRes.tv_quality_hint);
		// The quality hint with the raw RTT, jitter and loss figures is shown only when TpClient
		// reports build type 1.
		if (TpClient.getBuildType() == 1) {
			qualityHint.setVisibility(View.VISIBLE);
		} else {
			qualityHint.setVisibility(View.GONE);
		}

		this.contactNameLabel = (TextView) this.keypadRoot.findViewById(IdRes.keypad_contact_name);
		this.selectContactButton = (ImageView) this.keypadRoot.findViewById(IdRes.keypad_first_select_contact);
		this.resultListView = (ListView) this.keypadRoot.findViewById(IdRes.keypad_first_result_small);

		this.keyOne = (ImageView) this.keypadRoot.findViewById(IdRes.keypad_one);
		this.keyTwo = (ImageView) this.keypadRoot.findViewById(IdRes.keypad_two);
		this.keyThree = (ImageView) this.keypadRoot.findViewById(IdRes.keypad_three);
		this.keyFour = (ImageView) this.keypadRoot.findViewById(IdRes.keypad_four);
		this.keyFive = (ImageView) this.keypadRoot.findViewById(IdRes.keypad_five);
		this.keySix = (ImageView) this.keypadRoot.findViewById(IdRes.keypad_six);
		this.keySeven = (ImageView) this.keypadRoot.findViewById(IdRes.keypad_seven);
		this.keyEight = (ImageView) this.keypadRoot.findViewById(IdRes.keypad_eight);
		this.keyNine = (ImageView) this.keypadRoot.findViewById(IdRes.keypad_nine);
		this.keyAsterisk = (ImageView) this.keypadRoot.findViewById(IdRes.keypad_asterisk);
		this.historyLayout = (LinearLayout) this.keypadRoot.findViewById(IdRes.keypad_histroy);
		this.keyZero = (ImageView) this.keypadRoot.findViewById(IdRes.keypad_zero);

		// Uses the application base context rather than the activity. The listener is the
		// gestureListener field, which already exists because field initializers run before the
		// constructor body.
		this.gestureDetector = new GestureDetector(DTApplication.getInstance().getBaseContext(), this.gestureListener);

		this.delImage = (ImageView) this.keypadRoot.findViewById(IdRes.keypad_del_image);
		this.showHideLayout = (LinearLayout) this.keypadRoot.findViewById(IdRes.keypad_show_hide);
		this.showHideIcon = (ImageView) this.keypadRoot.findViewById(IdRes.keypad_show_hide_icon);
		this.callText = (TextView) this.keypadRoot.findViewById(IdRes.keypad_call_text);
		this.switcher = (Switcher) this.keypadRoot.findViewById(IdRes.keypad_mode);
		this.tonePlayer = new DtmfTonePlayer(this.activity);

		this.numbersLayout = (LinearLayout) this.keypadRoot.findViewById(IdRes.keypad_numbers);
		this.switcherLayout = (RelativeLayout) this.keypadRoot.findViewById(IdRes.keypad_switcher);
		this.showButton = (ImageView) this.keypadRoot.findViewById(IdRes.keypad_show_button);
		this.switcherCallLayout = (LinearLayout) this.keypadRoot.findViewById(IdRes.keypad_switcher_call);
		// Touches that land on the digit panel background are consumed in onTouch, so they do not
		// fall through to views behind it.
		this.numbersLayout.setOnTouchListener(this);
		this.signalCreditsHint = (RelativeLayout) this.keypadRoot.findViewById(IdRes.keypad_signal_credits_hint);
		this.tabsSwitcherLayout = (LinearLayout) this.keypadRoot.findViewById(IdRes.keypad_tabs_switcher);
		this.tabsSwitcherImage = (ImageView) this.keypadRoot.findViewById(IdRes.keypad_tabs_switcher_image);

		// The runnable that postPendingRepeat schedules 500 ms after the asterisk or delete key
		// goes down.
		this.pendingRunnable = new LongPressRunnable(this);

		this.missedNumButton = (Button) this.keypadRoot.findViewById(IdRes.keypad_miss_num);
		this.updateMissedCallBadge();
		// Touching the result list while the digit panel is visible hides the panel, as onTouch
		// handles it.
		this.resultListView.setOnTouchListener(this);

		this.initSwitchUI();
		// Start with the enabled flag that CreditRefresher reports. Callers can change it later
		// through setKeypadEnabledFor.
		this.keypadEnabled = CreditRefresher.isKeypadEnabled();

		this.bindListeners();

		this.loadDefaultCountryCode();

		this.matchContactAdapter = new KeypadMatchContactSmallListAdapter(this.activity, this.matchContacts);
		this.resultListView.setAdapter(this.matchContactAdapter);
	}

	/**
	 * Applies the saved default country only when CreditRefresher returns a positive code. With 0
	 * or a negative value, the unknown-country label set earlier stays in place.
	 */
	public final void loadDefaultCountryCode() {
		int defaultCodeCountry = CreditRefresher.getDefaultCountryCode(this.activity);
		if (defaultCodeCountry > 0) {
			// The int is narrowed to short. Country calling codes are at most three digits, so
			// they fit.
			setCountryCode((short) defaultCodeCountry);
		}
	}

	/**
	 * The low-credit banner lives in a ViewStub and is inflated only on first need. After
	 * inflation the stub is gone from the tree, so findViewById returns null and popLayout keeps
	 * the inflated view.
	 */
	public final void inflatePopLayout() {
		ViewStub popStub = (ViewStub) this.keypadRoot.findViewById(IdRes.keypad_first_pop_layout);
		if (popStub != null) {
			this.popLayout = popStub.inflate();
		}
	}

	/**
	 * Syncs the Switcher with BalanceManager's current DIN and internet-call flags and attaches
	 * SwitcherActionListener, which holds this keypad.
	 */
	public void initSwitchUI() {
		bindSwitcherClick(true);

		TZLog.i(logTag, "initSwitchUI Is internet call " + BalanceManager.getInstance().isInternetCallMode());

		this.switcher.setDinMode(BalanceManager.getInstance().isDinMode());
		this.switcher.setInternetCallStatus(BalanceManager.getInstance().isInternetCallMode());
		this.switcher.setMyActionListener(new SwitcherActionListener(this));
	}

	/**
	 * Small screens get plain click listeners on the digits, so a tap plays its tone and appends
	 * in onClick with no pressed image. Large screens get touch listeners, so onTouch can swap in
	 * the pressed image on ACTION_DOWN and append on release. The asterisk always uses touch, and
	 * so does delete on large screens, because long-press detection needs the down and up events.
	 */
	public final void bindListeners() {
		this.smallMatchLayout.setOnClickListener(this);
		this.smallMatchLayout.setClickable(true);
		// countryCode is still -1 on first construction, so this shows the unknown-country label
		// and persists -1. loadDefaultCountryCode later replaces both when a saved default exists.
		setCountryCode(this.countryCode);
		this.countryLayout.setOnClickListener(this);
		this.selectContactButton.setOnClickListener(this);
		this.resultListView.setOnItemClickListener(this);
		this.numberInput.setOnClickListener(this);
		if (this.isSmallScreen) {
			this.keyOne.setOnClickListener(this);
			this.keyTwo.setOnClickListener(this);
			this.keyThree.setOnClickListener(this);
			this.keyFour.setOnClickListener(this);
			this.keyFive.setOnClickListener(this);
			this.keySix.setOnClickListener(this);
			this.keySeven.setOnClickListener(this);
			this.keyEight.setOnClickListener(this);
			this.keyZero.setOnClickListener(this);
			this.keyNine.setOnClickListener(this);

			this.delImage.setOnClickListener(this);
			this.delImage.setOnLongClickListener(new DeleteLongClickListener(this));

			this.keyAsterisk.setOnTouchListener(this);
			this.tabsSwitcherLayout.setOnClickListener(this);
		} else {
			this.keyOne.setOnTouchListener(this);
			this.keyTwo.setOnTouchListener(this);
			this.keyThree.setOnTouchListener(this);
			this.keyFour.setOnTouchListener(this);
			this.keyFive.setOnTouchListener(this);
			this.keySix.setOnTouchListener(this);
			this.keySeven.setOnTouchListener(this);
			this.keyEight.setOnTouchListener(this);
			this.keyZero.setOnTouchListener(this);
			this.keyNine.setOnTouchListener(this);

			this.delImage.setOnTouchListener(this);
			this.keyAsterisk.setOnTouchListener(this);

			this.historyLayout.setOnClickListener(this);
		}

		// The big call button lives in the activity and may be absent, so each part is wired only
		// when the activity returns it.
		if (this.activity.getBigCallButtonImage() != null) {
			this.activity.getBigCallButtonImage().setOnClickListener(this);
		}

		if (this.activity.getBigCallButtonBackground() != null) {
			this.activity.getBigCallButtonBackground().setOnTouchListener(this);
		}

		this.switcherLayout.setOnClickListener(this);
		this.showButton.setOnClickListener(this);
		this.switcherCallLayout.setOnClickListener(this);
		this.callLayout.setOnClickListener(this);
		if (this.isSmallScreen) {
			this.showHideLayout.setOnClickListener(this);
		} else {
			// On large screens the show/hide strip and the big call button background feed the
			// GestureDetector through onTouch, so swipes on them reach KeypadGestureListener.
			this.showHideLayout.setOnTouchListener(this);
		}

		this.contactNameText.setOnClickListener(this);

		// Fills the header with credit or disconnected text before the first input.
		// setSavedPosition with false changes nothing.
		refreshRemainCredit();
		setSavedPosition(0, 0, false);

		// Added last, so the text changes made during setup above do not reach the watcher.
		this.numberInput.addTextChangedListener(new KeypadNumberTextWatcher(this));
	}

	/**
	 * Only logs. onBackPressed calls it after popping LayoutStack, and no listener is re-attached
	 * here.
	 */
	@Override
	public void rebindListeners() {
		TZLog.d(logTag, "LayoutKeyPad rebindListeners ");
	}

	/**
	 * Posts message code 3 to the keypad's handler, which KeypadHandler processes. Nothing is sent
	 * when the handler is null.
	 */
	public void sendRefreshMessage() {
		Message m;
		if (this.handler != null) {
			m = Message.obtain();
			m.what = 3;
			this.handler.sendMessage(m);
		}

	}

	/**
	 * Acts only on small screens. The show/hide toggle is greyed out and disabled when there are
	 * no match results or the number field is hidden, because then there is nothing to reveal by
	 * hiding the digits.
	 */
	public final void updateSmallScreenKeys() {
		if (DtUtil.isSmallScreen()) {
			if (this.resultListView.getCount() == 0 || this.numberInput.getVisibility() == View.GONE) {
				showHideLayout.setEnabled(false);
				showHideLayout.setBackgroundColor(activity.getResources().getColor(ColorRes.gray_cbcbcb));
				showHideIcon.setImageResource(DrawableRes.hide_keypad_4small_invalid);
			} else {
				showHideIcon.setImageResource(DrawableRes.hide_keypad_4small);
				showHideLayout.setBackgroundResource(DrawableRes.keypad_switcher_del_bg_xml_4small);
				showHideLayout.setEnabled(true);
			}
		}
	}

	/**
	 * Reduces the input to digits before searching, so "+1 (212)" becomes "1212". With at least
	 * one digit, the old matches are cleared and ContactSearchManager is started, and
	 * ContactSearchCallback later receives the two result vectors. With no digits, the match list,
	 * call label and credit hint return to their idle state.
	 */
	public final void searchContacts() {

		String searchText = this.numberInput.getText().toString().trim().replaceAll("\\D", "");

		int textLen = searchText.length();

		if (textLen >= 1) {
			// A savedX of exactly 0 selects the call with false, which stores nothing. Otherwise
			// the current position is written back to itself.
			if (Float.compare(this.savedX, 0) == 0) {
				setSavedPosition(0, 0, false);
			} else {
				setSavedPosition(this.savedX, this.savedY, true);
			}
			this.matchContacts.clear();
			this.searchContactsAndRecents(searchText);
			this.numberInput.setCursorVisible(true);
		} else {
			resetSearchResults();
			setSavedPosition(this.savedX, this.savedY, false);
			setCallButtonText(false);
			this.smallMatchLayout.setVisibility(View.GONE);
			this.signalCreditsHint.setVisibility(View.VISIBLE);
			this.numberInput.setCursorVisible(false);
			// With the input empty there are no results to look at, so the digit panel is brought
			// back if it was hidden.
			if (!isNumbersVisible()) {
				this.showKeypadPanel(true);
			}
			this.matchContactAdapter.resetItems();
		}
	}

	/**
	 * Opens the photo viewer only when the selected contact has an HD image record or a stored
	 * head image. When an HD record exists, its userOrGroupId is used in place of the contact's
	 * user id.
	 */
	public final void showContactPhoto() {
		if (contactModel != null) {
			boolean hasHeader = HeadImgMgr.getInstance().hasHeadImage(this.contactModel.getUserId(), HeadImgMgr.HeaderType.Elrania, 1);
			DTHdImageInfo hdImage = HdImageStore.getHdImageInfo(contactModel.getUserId());
			if (hdImage != null || hasHeader) {
				PhotoLookImageActivity.start(this.activity, hdImage != null ? hdImage.userOrGroupId : contactModel.getUserId());
			}
		}

	}

	/**
	 * Always returns true. If the number field is hidden, nothing changes. If it is already empty,
	 * the method returns before touching any state.
	 */
	public final boolean clearNumberInput() {
		if (numberInput.getVisibility() != View.GONE) {
			if (numberInput.getText().toString().length() == 0) {
				return true;
			}

			this.contactNameLabel.setText("");
			this.contactNameLabel.setVisibility(View.GONE);

			// numberInput.clearAll decides how much text goes. If text remains afterwards, only
			// the search is refreshed. If the field is now empty, the contact, last number and
			// header are fully reset.
			this.numberInput.clearAll();
			if (this.numberInput.getText().length() > 0) {
				refreshSearch();
			} else if (this.numberInput.getText().length() == 0) {
				this.contactModel = null;
				this.lastPhoneNumber = null;
				setSavedPosition(0, 0, false);
				refreshRemainCredit();
				setCallButtonText(false);
				this.smallMatchLayout.setVisibility(View.GONE);
				this.matchContactAdapter.resetItems();

				this.signalCreditsHint.setVisibility(View.VISIBLE);
				if (!isNumbersVisible()) {
					this.showKeypadPanel(true);
				}
			}
		}

		return true;
	}

	public void refreshInputDisplay() {
		refreshSearch();
	}

	/**
	 * Appends a key's text after the 25-character length check, first clearing any picked contact,
	 * so a typed digit always turns the header back into number mode. Text that is null or empty
	 * only refreshes the search.
	 */
	public final void appendKeyText(String text) {
		// there is a limit of length of the text
		if (!isNumberLengthValid()) {
			return;
		}

		this.contactModel = null;
		// A false tag marks contactNameText as no longer showing credit text, so
		// updateRemainCreditText leaves it alone.
		this.contactNameText.setTag(Boolean.valueOf(false));
		this.contactNameLabel.setText("");
		this.contactNameLabel.setVisibility(View.GONE);

		setElraniaContactMode(false);

		this.disconnectText.setVisibility(View.GONE);
		this.numberInput.setVisibility(View.VISIBLE);

		if (text != null && text.length() > 0) {
			this.numberInput.appendText(text);
		}
		refreshSearch();

		String content = this.numberInput.getText().toString();
		TZLog.d(logTag, "addText content = " + content);

		// Typing exactly "#102" opens CallTestActivity. The digits stay in the field.
		if ("#102".equals(content)) {
			Intent i = new Intent(activity, CallTestActivity.class);
			activity.startActivity(i);
		}

	}

	public void onTextInputChanged() {
		refreshSearch();
	}

	/**
	 * true switches the header to the app-contact look, with photo and name shown and the country
	 * selector and divider hidden. false restores the country selector. When leaving contact mode,
	 * the delete icon is set to its disabled image only when the number field is empty, so
	 * existing digits keep the enabled icon.
	 */
	public final void setElraniaContactMode(boolean enable) {
		if (enable) {
			this.photoImage.setVisibility(View.VISIBLE);
			this.nameText.setVisibility(View.VISIBLE);
			this.countryLayout.setVisibility(View.GONE);
			// dividerLine is checked for null because its lookup uses a different id from the
			// other views and may be missing from the layout.
			if (this.dividerLine != null) {
				this.dividerLine.setVisibility(View.GONE);
			}
			if (this.isSmallScreen) {
				this.delImage.setImageResource(DrawableRes.ele_keypad_12_4small);
			} else {
				this.delImage.setImageResource(DrawableRes.ele_keypad_12);
			}
		} else {
			this.photoImage.setVisibility(View.GONE);
			this.nameText.setVisibility(View.GONE);
			this.countryLayout.setVisibility(View.VISIBLE);
			if (this.dividerLine != null) {
				this.dividerLine.setVisibility(View.VISIBLE);
			}
			String dialedNumber = this.numberInput.getText().toString();
			if (dialedNumber.length() == 0) {
				this.delImage.setImageResource(DrawableRes.ele_keypad_12_disabled);
			}
		}
	}

	/**
	 * Counts the country code digits plus the typed text. For example, "44" plus a 24-character
	 * input gives 26, which is over 25, so the wrong-number dialog is shown and false is returned.
	 * The dialog is built once, cannot be cancelled by touch or back, and closes only through
	 * WrongNumberDialogListener.
	 */
	public final boolean isNumberLengthValid() {
		String dialNumberText = this.getCountryCodeText() + this.numberInput.getText().toString();
		if (dialNumberText.length() > 25) {
			String istrNumber = this.codeText.getText().toString() + " " + this.numberInput.getText().toString();
			if (dialog == null) {
				dialog = DialogHelper.showAlertDialog(activity, activity.getString(StringIds.keypad_wrong_number_dialog_title),
						activity.getString(StringIds.keypad_wrong_number_dialog_content, istrNumber), null,
						activity.getString(StringIds.ok),
						new WrongNumberDialogListener(this));
				if (dialog != null) {
					dialog.setCanceledOnTouchOutside(false);
					dialog.setCancelable(false);
				}
			}
			return false;
		}
		return true;
	}

	/**
	 * Returns the digits of codeText without "+". With no country selected the label is "+", so
	 * the result is an empty string, which onClickCallButton treats as no country.
	 */
	public final String getCountryCodeText() {
		return this.codeText.getText().toString().replace("+", "");
	}

	/**
	 * Empties the field with its cursor hidden, clears both name views and the match list, drops
	 * the contact and restores the plain call label and credit header. lastPhoneNumber is left as
	 * is, so the call button can still restore it.
	 */
	public final void clearLastInputPhoneNumberInfo() {
		TZLog.d(logTag, "clearLastInputPhoneNumberInfo");
		this.numberInput.setTextAndHideCursor("");
		this.contactNameLabel.setText("");
		this.contactNameLabel.setVisibility(View.GONE);
		this.contactNameText.setText("");
		this.contactNameText.setClickable(false);
		resetSearchResults();
		this.contactModel = null;
		setCallButtonText(false);
		setSavedPosition(0, 0, false);
		refreshRemainCredit();
	}

	/**
	 * When logged in, the number field is shown only if the contact name view is hidden, so
	 * app-contact mode keeps its header. When logged out, the low-credit banner is hidden and the
	 * disconnected text is shown.
	 */
	public void refreshRemainCredit() {
		TZLog.d(logTag, "initRemainCredit");
		if (LoginState.isLoggedIn()) {
			if (this.nameText.getVisibility() == View.GONE) {
				this.numberInput.setVisibility(View.VISIBLE);
			}
			initRemainCreditWhenLogined();
		} else {
			hidePopAndShowDisconnected();
		}
	}

	public final void hidePopAndShowDisconnected() {
		if (this.popLayout != null) {
			this.popLayout.setVisibility(View.GONE);
		}

		showDisconnectedState();
	}

	/**
	 * With a contact that has a number, the header shows that number without its country code.
	 * Without a contact, contactNameText gets the credit text and a true tag, which makes it
	 * tappable and refreshable. The low-credit check runs in both cases.
	 */
	public void initRemainCreditWhenLogined() {
		TZLog.d(logTag, "initRemainCreditWhenLogined");
		disconnectText.setVisibility(View.GONE);
		if (this.contactModel != null) {
			if (this.contactModel.getContactNum() != null && !this.contactModel.getContactNum().isEmpty()) {

				String number = this.contactModel.getContactNum();

				disconnectText.setVisibility(View.GONE);
				if (nameText.getVisibility() == View.GONE) {
					numberInput.setVisibility(View.VISIBLE);
					numberInput.setTextAndHideCursor(stripCountryCode(number));
				}
				contactNameText.setTag(Boolean.valueOf(false));
			}
		} else {
			this.contactDisplayTextValue = getRemainCreditText();
			this.contactNameText.setText(this.contactDisplayTextValue);
			this.contactNameText.setClickable(true);
			this.contactNameText.setTag(Boolean.valueOf(true));
		}
		setContactNameVisible(true);
		showLowCreditHint();
	}

	public final boolean isNumbersVisible() {
		return (this.numbersLayout.getVisibility() == View.VISIBLE);
	}

	/**
	 * A negative balance is shown as 0. For example, a balance of 250 with an exchange ratio of
	 * 100 is formatted as 2.5 credits through the keypad_credit_remain string.
	 */
	public String getRemainCreditText() {
		float remainCostVal = BalanceManager.getInstance().getBalance();
		if (remainCostVal < 0) {
			remainCostVal = 0;
		}
		float remainCredits = remainCostVal / BalanceManager.getInstance().getCreditExchangeRatio();
		return activity.getString(StringIds.keypad_credit_remain, remainCredits);
	}

	/**
	 * Refreshes the credit text only when contactNameText is visible and its tag is Boolean true.
	 * A null tag means it was never marked, and false means it holds a contact name, so both are
	 * left unchanged. The low-credit banner is hidden first and shown again by showLowCreditHint
	 * only when needed.
	 */
	public void updateRemainCreditText() {
		if (this.popLayout != null) {
			this.popLayout.setVisibility(View.GONE);
		}
		if (this.contactNameText == null) {
			return;
		}
		if (this.contactNameText.getVisibility() == View.GONE) {
			return;
		}
		Boolean isCreditText = (Boolean) this.contactNameText.getTag();
		if (isCreditText == null) {
			return;
		}
		if (isCreditText) {
			this.contactDisplayTextValue = getRemainCreditText();
			this.contactNameText.setText(this.contactDisplayTextValue);
			this.contactNameText.setClickable(true);
			this.contactNameText.setTag(Boolean.valueOf(true));
			showLowCreditHint();
		}
	}

	/**
	 * Showing the panel also restores the credit header when the dialed number matches a cached
	 * contact. Hiding it is refused when there are no results or the number field is hidden. Small
	 * screens swap the toggle icon, while large screens show or hide the separate show/hide strip.
	 */
	public final void showKeypadPanel(boolean show) {
		boolean isSmallScreen = DtUtil.isSmallScreen();
		if (show) {
			if (this.numbersLayout.getVisibility() != View.VISIBLE) {
				this.numbersLayout.setVisibility(View.VISIBLE);
				if (ContactCache.getInstance().findByPhoneNumber(getDialedNumber()) != null) {
					this.contactDisplayTextValue = getRemainCreditText();
					this.contactNameText.setText(this.contactDisplayTextValue);
					this.contactNameText.setClickable(true);
					this.contactNameText.setTag(Boolean.valueOf(true));
					this.contactNameText.setVisibility(View.VISIBLE);
					this.signalCreditsHint.setVisibility(View.VISIBLE);
				}
			}

			if (isSmallScreen) {
				updateSmallScreenKeys();
			} else {
				this.showHideLayout.setVisibility(View.GONE);
			}
		} else {
			if (this.resultListView.getCount() == 0 || this.numberInput.getVisibility() == View.GONE) {
				return;
			}
			this.numbersLayout.setVisibility(View.GONE);
			this.signalCreditsHint.setVisibility(View.GONE);
			if (isSmallScreen) {
				showHideIcon.setImageResource(DrawableRes.show_keypad_4small);
			} else {
				this.showHideLayout.setVisibility(View.VISIBLE);
			}
		}
	}

	/**
	 * Uses a 200 ms DTTimer with SearchTimerListener. The first call creates and starts it, and
	 * later calls stop and restart the same timer, so calls made close together start the interval
	 * again.
	 */
	public final void startSearchTimer() {
		if (this.searchTimer == null) {
			this.searchTimer = new DTTimer(200, false, new SearchTimerListener(this));
			this.searchTimer.start();
		} else {
			this.searchTimer.stop();
			this.searchTimer.start();
		}
	}

	public final void refreshSearch() {
		searchContacts();
	}

	/**
	 * true shows the free-call label at 18 sp. false shows the normal call label at 23 sp.
	 */
	public final void setCallButtonText(boolean fromContactList) {
		if (fromContactList) {
			this.callText.setText(DTApplication.getInstance().getResources().getString(StringIds.free_call_keypad));
			this.callText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18.0f);
			setSavedPosition(0, 0, false);
		} else {
			this.callText.setText(DTApplication.getInstance().getResources().getString(StringIds.call));
			this.callText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 23.0f);
		}
	}

	/**
	 * Shows the missed-call count from CallLogManager on the badge and hides the badge at zero.
	 * The null check allows a layout without the badge.
	 */
	public void updateMissedCallBadge() {
		if (this.missedNumButton == null) {
			return;
		}
		int unreadCount = CallLogManager.getInstance().getMissedCallCount();
		if (unreadCount > 0) {
			this.missedNumButton.setText(unreadCount + "");
			this.missedNumButton.setVisibility(View.VISIBLE);
		} else {
			this.missedNumButton.setVisibility(View.GONE);
		}
	}

	/**
	 * The two Vectors are filled by ContactSearchManager and given to ContactSearchCallback
	 * together, so the callback reads the same instances the search writes to.
	 */
	public final void searchContactsAndRecents(String text) {
		Vector searchContacts = new Vector();
		Vector searchRecents = new Vector();

		ContactSearchManager.getInstance().searchDefault(text, searchContacts, searchRecents, new ContactSearchCallback(this, searchContacts, searchRecents));
	}

	/**
	 * The position is stored only when canChangeSavedText is true. Calls with false change
	 * nothing.
	 */
	public final void setSavedPosition(float fixedX, float fixedY, boolean canChangeSavedText) {
		if (canChangeSavedText) {
			this.savedX = fixedX;
			this.savedY = fixedY;
		}
	}

	/**
	 * Bundles a search string with its matched contacts and recents so they travel as one object.
	 */
	public class SearchResult {
		public String text;
		public Vector matchedContacts;
		public Vector matchedRecents;

		public SearchResult(String text, Vector matchedContacts, Vector matchedRecents) {
			this.text = text;
			this.matchedContacts = matchedContacts;
			this.matchedRecents = matchedRecents;
		}
	}

	public Switcher getSwitcherInstance() {
		return this.switcher;
	}

	/**
	 * On small screens keys have no pressed image, so both key-state methods return at once.
	 */
	public final void setKeyUp(View button) {
		if (this.isSmallScreen) {
			return;
		}
		this.setKeyImage((ImageView) button, false);
	}

	public final void pressKeyDown(View button) {
		if (this.isSmallScreen) {
			return;
		}
		this.setKeyImage((ImageView) button, true);
	}

	/**
	 * Maps each key id to its normal or pressed image. The delete key instead shows its disabled
	 * image whenever the field is empty, pressed or not. For an unknown id resId stays 0 and the
	 * image is left unchanged.
	 */
	public final void setKeyImage(ImageView button, boolean isDown) {
		int resId = 0;
		if (button.getId() == IdRes.keypad_one) {
			resId = isDown ? DrawableRes.num_1_p : DrawableRes.num_1;
		} else if (button.getId() == IdRes.keypad_two) {
			resId = isDown ? DrawableRes.num_2_p : DrawableRes.num_2;
		} else if (button.getId() == IdRes.keypad_three) {
			resId = isDown ? DrawableRes.num_3_p : DrawableRes.num_3;
		} else if (button.getId() == IdRes.keypad_four) {
			resId = isDown ? DrawableRes.num_4_p : DrawableRes.num_4;
		} else if (button.getId() == IdRes.keypad_five) {
			resId = isDown ? DrawableRes.num_5_p : DrawableRes.num_5;
		} else if (button.getId() == IdRes.keypad_six) {
			resId = isDown ? DrawableRes.num_6_p : DrawableRes.num_6;
		} else if (button.getId() == IdRes.keypad_seven) {
			resId = isDown ? DrawableRes.num_7_p : DrawableRes.num_7;
		} else if (button.getId() == IdRes.keypad_eight) {
			resId = isDown ? DrawableRes.num_8_p : DrawableRes.num_8;
		} else if (button.getId() == IdRes.keypad_nine) {
			resId = isDown ? DrawableRes.num_9_p : DrawableRes.num_9;
		} else if (button.getId() == IdRes.keypad_zero) {
			resId = isDown ? DrawableRes.num_0_p : DrawableRes.num_0;
		} else if (button.getId() == IdRes.keypad_asterisk) {
			resId = isDown ? DrawableRes.num_fh_p : DrawableRes.num_fh;
		} else if (button.getId() == IdRes.keypad_del_image) {
			String dialedNumber = this.numberInput.getText().toString();
			if (dialedNumber.length() > 0) {
				resId = isDown ? DrawableRes.ele_keypad_12_p : DrawableRes.ele_keypad_12;
			} else {
				resId = DrawableRes.ele_keypad_12_disabled;
			}
		}
		if (resId > 0) {
			button.setImageResource(resId);
		}
	}

	/**
	 * Cancels any pending run and schedules pendingRunnable 500 ms ahead, recording the key id in
	 * pendingCount. A new press therefore replaces the previous timing instead of adding a second
	 * run.
	 */
	public final void postPendingRepeat(int btnId) {
		if (null != pendingRunnable) {
			pendingCount = btnId;
			handler.removeCallbacks(pendingRunnable);
			handler.postDelayed(pendingRunnable, 500);
		}
	}

	public final void cancelPendingRepeat() {
		if (null != pendingRunnable) {
			handler.removeCallbacks(pendingRunnable);
			pendingCount = 0;
		}
	}

	/**
	 * Makes the Switcher its own click listener.
	 */
	public void bindSwitcherClick(boolean bound) {
		this.switcher.setOnClickListener(this.switcher);
	}

	/**
	 * Fills the header from a tapped match. The country comes from the normalized full number, and
	 * the field gets the rest. Codes 1, 7 and 44 are each used by several regions, so the country
	 * label comes from the whole number. In that case only the labels change, and countryCode and
	 * the saved code keep their old values. MatchedContactLookupTask then runs on TaskExecutor
	 * with the full number.
	 */
	@Override
	public void onItemClick(AdapterView<?> l, View v, int position, long id) {
		if (l.getId() == IdRes.keypad_first_result_small) {
			InviteContactListItemModel contactModel = (InviteContactListItemModel) this.matchContactAdapter.getItem(position);

			if (contactModel == null) {
				return;
			}

			String number = contactModel.getRawData();
			String wholePhoneNumber = normalizePhoneNumber(contactModel.getData());
			String strCountyCode = DtUtil.getCountryCodeByPhoneNumber(wholePhoneNumber);
			TZLog.d(logTag, "onItemClick wholePhoneNumber " + wholePhoneNumber + " strCountryCode = " + strCountyCode);
			// An empty code means DtUtil found no country, so the country is cleared to -1 and the
			// raw number is shown as typed.
			if ("".equals(strCountyCode)) {
				setCountryCode((short) -1);
				this.disconnectText.setVisibility(View.GONE);
				this.numberInput.setVisibility(View.VISIBLE);
				this.numberInput.setTextAndHideCursor(number);
				this.contactNameText.setTag(Boolean.valueOf(false));
			} else {
				short countryCodeInt = Short.valueOf(strCountyCode);
				if (countryCodeInt == 1 || countryCodeInt == 7 || countryCodeInt == 44) {
					setRegionForCountryCode(wholePhoneNumber, Short.valueOf(strCountyCode));
				} else {
					setCountryCode(countryCodeInt);
				}
				String justNumber = "";

				// For example, a whole number "442079460000" with code "44" leaves "2079460000".
				// If the whole number is no longer than the code, justNumber stays empty.
				if (wholePhoneNumber.length() > strCountyCode.length()) {
					justNumber = wholePhoneNumber.substring(strCountyCode.length());
				}

				TaskExecutor.getInstance().execute(new MatchedContactLookupTask(this, contactModel, wholePhoneNumber));

				this.disconnectText.setVisibility(View.GONE);
				this.numberInput.setVisibility(View.VISIBLE);
				this.numberInput.setTextAndHideCursor(justNumber);
				this.contactNameText.setTag(Boolean.valueOf(false));
			}
		}
	}

	/**
	 * Joins the country digits and the typed number, so "+44" and "2079460000" give
	 * "442079460000". When the number field is hidden, as in app-contact mode, the result is
	 * empty, which startCall and onClickCallButton treat as nothing to dial.
	 */
	public final String getDialedNumber() {
		if (this.numberInput.getVisibility() == View.VISIBLE) {
			String dialedNumber = this.numberInput.getText().toString();
			return this.codeText.getText().toString().replace("+", "") + dialedNumber;
		}
		return "";
	}

	/**
	 * Removes a leading country code that DtUtil detects, but only when digits remain after it.
	 * For example, "8613800000000" with a detected "86" becomes "13800000000", and an input equal
	 * to the code alone is returned unchanged.
	 */
	public final String stripCountryCode(String num) {
		String wholeNumb = num;
		String strCountyCode = DtUtil.getCountryCodeByPhoneNumber(wholeNumb);
		if (wholeNumb.startsWith(strCountyCode) && wholeNumb.length() > String.valueOf(strCountyCode).length()) {
			wholeNumb = wholeNumb.substring(String.valueOf(strCountyCode).length(), wholeNumb.length());
		}
		return wholeNumb;
	}

	/**
	 * The annotation requests READ_PHONE_STATE before the DIN chooser opens.
	 */
	@CheckPermission(permissions = Manifest.permission.READ_PHONE_STATE)
	private void startChooseDinActivity() {
		Intent intent = new Intent(this.activity, ChooseDinActivity.class);
		this.activity.startActivity(intent);
	}

	/**
	 * Refills an empty field with lastPhoneNumber, shows it and refreshes the search.
	 * lastPhoneNumber is then cleared, so this happens at most once per stored number.
	 */
	public final void displayLastPhoneNumber() {
		if (numberInput.length() == 0) {
			if (this.lastPhoneNumber != null && !this.lastPhoneNumber.isEmpty()) {
				TZLog.d(logTag, "displayLastPhoneNumber phone number = " + this.lastPhoneNumber + " countyCode = " + this.countryCode);
				numberInput.setTextAndHideCursor(this.lastPhoneNumber);
				numberInput.setVisibility(View.VISIBLE);
				disconnectText.setVisibility(View.GONE);
				refreshSearch();
				this.lastPhoneNumber = null;
			}
		}
	}

	/**
	 * Shows the number with an unknown country, with code label "+" and country code unset. The
	 * contact and previous input are cleared first so nothing from the old number stays in the
	 * header.
	 */
	public void handleCallPhoneNumberWithoutCountryCode(String number) {
		TZLog.d(logTag, "handleCallPhoneNumberWithoutCountryCode " + number);
		clearLastInputPhoneNumberInfo();
		setElraniaContactMode(false);
		this.contactModel = null;
		String countryName = activity.getString(StringIds.keypad_contrycode_name);
		this.countryText.setText(countryName);
		this.codeText.setText("+");
		this.disconnectText.setVisibility(View.GONE);
		this.numberInput.setVisibility(View.VISIBLE);
		this.numberInput.setTextAndHideCursor(number);
		refreshSearch();
	}

	/**
	 * Persists the given code and sets the labels from the given name. When the name equals the
	 * default-country resource, code 86 is stored and shown instead. A non-positive code shows the
	 * unknown-country label. For code 1, the region of the given name is saved too, because
	 * several regions share that code.
	 */
	public void setCountry(short code, String countryName) {
		String defaultCountryName = DTApplication.getInstance().getResources().getString(StringIds.default_country_name);
		if (code > 0) {
			if (defaultCountryName.equals(countryName)) {
				code = 86;
			}
			this.countryText.setText(countryName);
			this.codeText.setText("+" + (int) code);
		} else {
			String unknownCountryName = activity.getString(StringIds.keypad_contrycode_name);
			this.countryText.setText(unknownCountryName);
			this.codeText.setText("+");
		}
		this.countryCode = code;
		CreditRefresher.saveCountryCode(code);
		if (code == 1) {
			CreditRefresher.saveRegionCode(CountryUtil.getRegionCode(countryName));
		}
	}

	/**
	 * Handles only codes 1, 44 and 7. It updates the two labels from the region that
	 * PhoneNumberParser finds for the whole number, or falls back to the unknown label when no
	 * region is found. countryCode and the persisted values are left unchanged.
	 */
	public void setRegionForCountryCode(String phoneNumber, short code) {
		if (code == 1 || code == 44 || code == 7) {
			String region = PhoneNumberParser.getInstance().googleLibPhoneNumberGetRegionForSpecialCountryCode(phoneNumber, code);
			if (region != null && !region.isEmpty()) {
				String countryName = CountryUtil.getCountryNameByRegion(region);
				this.countryText.setText(countryName);
				this.codeText.setText("+" + (int) code);
			} else {
				String unknownCountryName = activity.getString(StringIds.keypad_contrycode_name);
				this.countryText.setText(unknownCountryName);
				this.codeText.setText("+");
			}
		}
	}

	/**
	 * Like setCountry, but the name is looked up from the code. For code 1, a saved country index
	 * is preferred, so a choice between regions sharing +1 survives. If the name is the default
	 * country, code 86 is used. A non-positive code shows the unknown label, and an empty name is
	 * used for any region lookup.
	 */
	public void setCountryCode(short code) {
		String defaultCountryName = DTApplication.getInstance().getResources().getString(StringIds.default_country_name);
		String countryName;
		if (code > 0) {
			if (code == 1) {
				int savedIndex = CreditRefresher.getSavedCountryIndex(activity);
				if (savedIndex > -1) {
					countryName = CountryUtil.getCountryName(savedIndex);
				} else {
					countryName = CountryUtil.getCountryName(code);
				}
			} else {
				countryName = CountryUtil.getCountryName(code);
			}
			if (defaultCountryName.equals(countryName)) {
				code = 86;
			}
			this.countryText.setText(countryName);
			this.codeText.setText("+" + (int) code);
		} else {
			String unknownCountryName = activity.getString(StringIds.keypad_contrycode_name);
			this.countryText.setText(unknownCountryName);
			this.codeText.setText("+");
			countryName = "";
		}
		this.countryCode = code;
		CreditRefresher.saveCountryCode(code);
		if (code == 1) {
			CreditRefresher.saveRegionCode(CountryUtil.getRegionCode(countryName));
		}
	}

	public void setCountryAndRefresh(short code, String countryName) {
		setCountry(code, countryName);
		refreshSearch();
	}

	/**
	 * Loads the contact from the "ContactModel" extra of a picker result after clearing the
	 * current input. A contact with an all-digit number is shown as that number, with the country
	 * set from it and its name as a label. Any other contact switches to app-contact mode with
	 * photo and name, and the number field is hidden. The free-call label is used only when the
	 * contact has positive app and user ids and the switcher is in internet-call mode.
	 */
	public void setContactInfo(Intent data) {
		clearLastInputPhoneNumberInfo();
		showKeypadPanel(true);
		this.contactModel = (ContactListItemModel) data.getSerializableExtra("ContactModel");
		if (this.contactModel == null) {
			Toast.makeText(DTApplication.getInstance(), "Can not get contact info!", Toast.LENGTH_SHORT).show();
			TZLog.e(logTag, "Can not get contact info!");
			return;
		}

		TZLog.d(logTag, "setContactInfo contact=" + this.contactModel.toString());

		if (this.contactModel.getContactNum() != null && !this.contactModel.getContactNum().isEmpty() && DtUtil.isPureDigital(this.contactModel.getContactNum())) {
			setElraniaContactMode(false);

			setContactNameVisible(true);

			String number = this.contactModel.getContactNum();
			String strCountyCode = DtUtil.getCountryCodeByPhoneNumber(number);
			if (!"".equals(strCountyCode)) {
				short countryCodeInt = Short.valueOf(strCountyCode);
				if (countryCodeInt == 1 || countryCodeInt == 7 || countryCodeInt == 44) {
					setRegionForCountryCode(number, Short.valueOf(strCountyCode));
				} else {
					setCountryCode(Short.valueOf(strCountyCode));
				}

				// Stored so that, if the field is later emptied, the call button can restore the
				// whole number.
				this.lastPhoneNumber = number;
			}

			disconnectText.setVisibility(View.GONE);
			this.numberInput.setVisibility(View.VISIBLE);
			this.numberInput.setTextAndHideCursor(stripCountryCode(number));
			this.contactNameText.setTag(Boolean.valueOf(false));

			this.contactNameLabel.setVisibility(View.VISIBLE);
			this.contactNameLabel.setText(this.contactModel.getContactNameForUI());

		} else {

			disconnectText.setVisibility(View.GONE);

			setElraniaContactMode(true);

			this.numberInput.setVisibility(View.GONE);
			resetSearchResults();
			HeadImgMgr.getInstance().loadHeadImage(this.contactModel.getContactId(), this.contactModel.getUserId(), photoImage);
			nameText.setText(this.contactModel.getContactNameForUI());
			this.lastPhoneNumber = null;
		}

		if (this.contactModel.getElraniaId() > 0 && this.contactModel.getUserId() > 0 && switcher.getIsInternetCallStatus()) {
			setCallButtonText(true);
		} else {
			setCallButtonText(false);
		}

	}

	/**
	 * Hiding the contact name also brings up the small match list and hides the signal and credit
	 * hint and the low-credit banner. Showing it changes only its own visibility.
	 */
	public final void setContactNameVisible(boolean visible) {
		if (visible) {
			this.contactNameText.setVisibility(View.VISIBLE);
		} else {
			this.contactNameText.setVisibility(View.GONE);
			this.smallMatchLayout.setVisibility(View.VISIBLE);
			this.signalCreditsHint.setVisibility(View.GONE);
			if (this.popLayout != null) {
				this.popLayout.setVisibility(View.GONE);
			}
		}
	}

	/**
	 * Clears the match adapter, brings back the digit panel and rewrites the credit header with a
	 * true tag, so later credit updates refresh it.
	 */
	public final void resetSearchResults() {
		if (popLayout != null) {
			popLayout.setVisibility(View.GONE);
		}
		this.matchContactAdapter.clearItems();
		this.matchContactAdapter.notifyDataSetChanged();
		showKeypadPanel(true);
		this.contactDisplayTextValue = getRemainCreditText();
		this.contactNameText.setText(this.contactDisplayTextValue);
		this.contactNameText.setClickable(true);
		this.contactNameText.setTag(Boolean.valueOf(true));

		this.contactNameText.setVisibility(View.VISIBLE);
		this.signalCreditsHint.setVisibility(View.VISIBLE);
	}

	/**
	 * Rounds credits to two decimals. For example, a balance of 750 with ratio 100 gives 7.5,
	 * which is under 10, so the banner shows. Otherwise the banner shows when five calls at the
	 * last call cost need at least 10 credits and the balance is below that. A call cost of 300
	 * gives 3 per call and 15 for five, so 12 credits would show it. The banner appears only while
	 * the digit panel is visible, and the method returns early when the hint is disabled, the
	 * ratio is not positive or there is no account.
	 */
	public final void showLowCreditHint() {
		if (popLayout != null) {
			popLayout.setVisibility(View.GONE);
		}

		if (FeatureConfig.getInstance().isCreditHintDisabled()) {
			return;
		}
		if (BalanceManager.getInstance().getCreditExchangeRatio() <= 0) {
			return;
		}
		// Multiplying by 100, rounding and dividing by 100 keeps two decimal places. The ratio was
		// checked positive above, so this division is by a positive number.
		float totalCreditNew = Math.round(BalanceManager.getInstance().getBalance() * 100.0F / BalanceManager.getInstance().getCreditExchangeRatio()) / 100.0F;
		UserAccount iUserAccount = UserAccountManager.getInstance().getCurrentAccount();
		if (iUserAccount == null) {
			return;
		}
		CallStats callStats = CallStatsManager.getInstance().getCallStats(iUserAccount.getAccountKey(), (CallStatsManager.StatsListener) null);
		float oneCallCost = 0;
		if (callStats != null) {
			oneCallCost = Math.round(callStats.getCallCost() * 100.0F / BalanceManager.getInstance().getCreditExchangeRatio()) / 100.0F;
		}
		// credits needed for five calls
		float totalNeedCreditNew = oneCallCost * 5;
		if (totalCreditNew < 10 && isNumbersVisible()) {
			if (popLayout == null) {
				inflatePopLayout();
			}
			if (popLayout != null) {
				popLayout.setVisibility(View.VISIBLE);
			}
		} else if (totalNeedCreditNew >= 10 && totalCreditNew < totalNeedCreditNew && isNumbersVisible()) {
			if (popLayout == null) {
				inflatePopLayout();
			}
			if (popLayout != null) {
				popLayout.setVisibility(View.VISIBLE);
			}
		}
		// The click listener is attached whenever the banner has been inflated, even on calls that
		// leave it hidden.
		if (popLayout != null) {
			popLayout.setOnClickListener(new LowCreditPopClickListener(this));
		}
	}

	/**
	 * In app-contact mode, when the photo is visible, the header is left alone so the contact view
	 * is not replaced by status text.
	 */
	public void showConnecting() {
		if (photoImage.getVisibility() == View.VISIBLE) {
			return;
		}
		this.numberInput.setVisibility(View.GONE);
		this.disconnectText.setVisibility(View.VISIBLE);
		this.setContactNameVisible(true);
		this.disconnectText.setText(StringIds.dialog_disconnected_connecting);
		this.contactNameText.setClickable(false);
	}

	/**
	 * Has the same app-contact guard as showConnecting. Unlike that method, it also puts credit
	 * text into contactNameText with a true tag, so the credit stays tappable while disconnected.
	 */
	public final void showDisconnectedState() {
		if (photoImage.getVisibility() == View.VISIBLE) {
			return;
		}
		this.numberInput.setVisibility(View.GONE);
		this.disconnectText.setVisibility(View.VISIBLE);
		this.setContactNameVisible(true);
		this.disconnectText.setText(StringIds.keypad_disconnected);

		this.contactDisplayTextValue = getRemainCreditText();
		this.contactNameText.setText(this.contactDisplayTextValue);
		this.contactNameText.setClickable(true);
		this.contactNameText.setTag(Boolean.valueOf(true));
	}

	public void onPreCallTestComplete() {
		TZLog.d(logTag, "handlePreCallTestComplete ");
		updateSignalInfo();
	}

	/**
	 * Leaves app-contact mode, schedules StartCallRefreshTask 500 ms later and tells the activity
	 * a call started.
	 */
	public void onStartCall() {
		TZLog.d(logTag, "handleStartCall ");
		setElraniaContactMode(false);
		postDelayedRefresh();
		activity.onKeypadCallStarted();
	}

	public final void postDelayedRefresh() {
		this.handler.postDelayed(new StartCallRefreshTask(this), 500);
	}

	/**
	 * Whenever the keypad becomes visible, it starts a pre-call network test if the user is logged
	 * in, testing is enabled and no test is already running. It then updates the signal view and
	 * redraws the header for the current state: logged in, connecting or disconnected.
	 */
	@Override
	public void setVisible(int flag) {
		TZLog.d(logTag, "LayoutKeypad set visible flag = " + flag);
		if (keypadRoot == null) {
			return;
		}
		keypadRoot.setVisibility(flag);

		if (flag == View.VISIBLE) {
			// start the pre call test
			if (AppConnectionManager.getInstance().isLoggedIn()) {
				TZLog.d("PrecallNetworkTest", "startPreCallTest when keypad visible ");
				if (PreCallNetworkTester.getInstance().isTestEnabled()) {
					if (!PreCallNetworkTester.getInstance().isTesting()) {
						PreCallNetworkTester.getInstance().startTest();
					}
				}
			}
			updateSignalInfo();

			try {
				// top credit area
				if (AppConnectionManager.getInstance().isLoggedIn()) {
					this.refreshRemainCredit();
				} else if (AppConnectionManager.getInstance().isConnecting()) {
					this.showConnecting();
				} else {
					this.hidePopAndShowDisconnected();
				}
			} catch (Exception e) {

			}
		}
	}

	/**
	 * Hides the signal view when no quality data exists yet. Otherwise the view is created once
	 * and then reused, and the hint text is built from the figures. For example, rtt 120, jitter 8
	 * and lossRate 0.02 give "R:120 J:8 L:20.0", because loss is multiplied by 1000.
	 */
	public final void updateSignalInfo() {
		PreCallNetworkTester.QualityInfo qualityInfo = PreCallNetworkTester.getInstance().getQualityInfo();
		if (qualityInfo == null) {
			if (signalInfoView != null) {
				signalInfoView.setSignalVisible(false);
			}
			return;
		}

		String qualityTime = "R:" + qualityInfo.rtt + " J:" + qualityInfo.jitter + " L:" + qualityInfo.lossRate * 1000.0F;
		if (signalInfoView == null) {
			signalInfoView = new SignalQualityView(this.keypadRoot);
		}
		signalInfoView.setSignalVisible(true);
		signalInfoView.setSignalLevel(qualityInfo.signalLevel);

		this.qualityHint.setText(qualityTime);
	}

	public void dismissCreditPopup() {
		if (this.creditPopup != null) {
			this.creditPopup.dismiss();
		}
	}

	/**
	 * Returns true for every view it handles, so touch listeners here consume those events. For
	 * each key the tone plays and the pressed image shows on ACTION_DOWN, while the digit is
	 * appended only on ACTION_UP or ACTION_CANCEL. Gesture input is forwarded only for the
	 * show/hide strip and the big call button background, and only on large screens. Unknown views
	 * return false.
	 */
	@Override
	public boolean onTouch(View button, MotionEvent event) {

		TZLog.d(logTag, "event action is " + event.getAction());

		// Touching the result list while the digits are showing hides the digit panel, and that
		// touch is consumed instead of selecting an item.
		if ((button.getId() == IdRes.keypad_first_result_small) && isNumbersVisible()) {
			showKeypadPanel(false);
			return true;
		}

		if (button.getId() == IdRes.keypad_numbers) {
			return true;
		}

		if (button.getId() == IdRes.keypad_one) {
			if (event.getAction() == MotionEvent.ACTION_DOWN) {
				pressKeyDown(button);
				tonePlayer.play(1);
			} else if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
				setKeyUp(button);
				appendKeyText("1");
			}
			return true;
		} else if (button.getId() == IdRes.keypad_two) {
			if (event.getAction() == MotionEvent.ACTION_DOWN) {
				pressKeyDown(button);
				tonePlayer.play(2);
			} else if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
				setKeyUp(button);
				appendKeyText("2");
			}
			return true;
		} else if (button.getId() == IdRes.keypad_three) {
			if (event.getAction() == MotionEvent.ACTION_DOWN) {
				pressKeyDown(button);
				tonePlayer.play(3);
			} else if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
				setKeyUp(button);
				appendKeyText("3");
			}
			return true;
		} else if (button.getId() == IdRes.keypad_four) {
			if (event.getAction() == MotionEvent.ACTION_DOWN) {
				pressKeyDown(button);
				tonePlayer.play(4);
			} else if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
				setKeyUp(button);
				appendKeyText("4");
			}
			return true;
		} else if (button.getId() == IdRes.keypad_five) {
			if (event.getAction() == MotionEvent.ACTION_DOWN) {
				pressKeyDown(button);
				tonePlayer.play(5);
			} else if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
				setKeyUp(button);
				appendKeyText("5");
			}
			return true;
		} else if (button.getId() == IdRes.keypad_six) {
			if (event.getAction() == MotionEvent.ACTION_DOWN) {
				pressKeyDown(button);
				tonePlayer.play(6);
			} else if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
				setKeyUp(button);
				appendKeyText("6");
			}
			return true;
		} else if (button.getId() == IdRes.keypad_seven) {
			if (event.getAction() == MotionEvent.ACTION_DOWN) {
				pressKeyDown(button);
				tonePlayer.play(7);
			} else if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
				setKeyUp(button);
				appendKeyText("7");
			}
			return true;
		} else if (button.getId() == IdRes.keypad_eight) {
			if (event.getAction() == MotionEvent.ACTION_DOWN) {
				pressKeyDown(button);
				tonePlayer.play(8);
			} else if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
				setKeyUp(button);
				appendKeyText("8");
			}
			return true;
		} else if (button.getId() == IdRes.keypad_nine) {
			if (event.getAction() == MotionEvent.ACTION_DOWN) {
				pressKeyDown(button);
				tonePlayer.play(9);
			} else if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
				setKeyUp(button);
				appendKeyText("9");
			}
			return true;
		} else if (button.getId() == IdRes.keypad_zero) {
			if (event.getAction() == MotionEvent.ACTION_DOWN) {
				pressKeyDown(button);
				tonePlayer.play(0);
			} else if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
				setKeyUp(button);
				appendKeyText("0");
			}
			return true;
		} else if (button.getId() == IdRes.keypad_asterisk) {
			if (event.getAction() == MotionEvent.ACTION_DOWN) {
				pressKeyDown(button);
				tonePlayer.play(11);
				// The asterisk and delete keys also schedule the long-press runnable. Releasing
				// cancels it, and the tap's own action runs unless suppressStar was set in the
				// meantime.
				postPendingRepeat(button.getId());
			} else if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
				cancelPendingRepeat();
				setKeyUp(button);
				if (!suppressStar) {
					appendKeyText("*");
				}
				suppressStar = false;
			}
			return true;
		} else if (button.getId() == IdRes.keypad_del_image) {
			if (event.getAction() == MotionEvent.ACTION_DOWN) {
				pressKeyDown(button);
				postPendingRepeat(button.getId());
			} else if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
				cancelPendingRepeat();
				setKeyUp(button);
				if (!suppressStar) {
					deleteLastDigit();
				}
				suppressStar = false;
			}
			return true;
		} else if ((button.getId() == IdRes.keypad_show_hide || button.getId() == IdRes.keypad_call_btn_big_bg) && !this.isSmallScreen) {
			gestureDetector.onTouchEvent(event);
			return true;
		}

		return false;
	}

	/**
	 * In app-contact mode, when the number field is hidden, the first delete only drops the
	 * contact and shows the field again, without removing any character. Otherwise one character
	 * is removed, the search refreshes, and the credit header returns once the field is empty.
	 */
	public final void deleteLastDigit() {
		if (numberInput.getVisibility() == View.GONE) {
			this.contactModel = null;
			this.contactNameText.setTag(Boolean.valueOf(false));
			setElraniaContactMode(false);
			this.disconnectText.setVisibility(View.GONE);
			this.numberInput.setVisibility(View.VISIBLE);
		} else {
			this.contactModel = null;
			this.contactNameLabel.setText("");
			this.contactNameLabel.setVisibility(View.GONE);
			this.disconnectText.setVisibility(View.GONE);
			this.numberInput.deleteLastChar();
			refreshSearch();
			String content = this.numberInput.getText().toString().trim();
			if (content.length() == 0) {
				refreshRemainCredit();
			}
		}

	}

	/**
	 * Pops LayoutStack while it holds more than one view and returns false. On the root, it marks
	 * the app as in background, moves the task back and returns true.
	 */
	@Override
	public boolean onBackPressed() {
		if (LayoutStack.views.size() > 1) {
			this.keypadRoot = LayoutStack.pop(LayoutStack.views, this.keypadRoot, activity);
			rebindListeners();
			return false;
		}
		DTApplication.getInstance().setInBackground(true);
		this.activity.moveTaskToBack(true);
		return true;
	}

	/**
	 * Returns null without showing anything when the app is in background or context is null.
	 * Otherwise it offers to dial the number with the area code, and both answers are handled by
	 * listeners holding this keypad.
	 */
	public Dialog showAreaCodeDialog(final Activity context, final String areaCode, final String phoneNumer) {
		if (!DTApplication.getInstance().isInBackground() && context != null) {
			Dialog alertDialog = DialogHelper.showConfirmDialog(context,
					context.getString(StringIds.warning),
					context.getString(StringIds.keypad_no_area_code_intelligent_prompt, areaCode, phoneNumer),
					null,
					context.getString(StringIds.yes),
					new AreaCodeYesListener(this, areaCode, phoneNumer),
					context.getString(StringIds.no),
					new AreaCodeNoListener(this));
			alertDialog.setCanceledOnTouchOutside(false);
			return alertDialog;
		}
		return null;
	}

	public final void createCreditPopup() {
		creditPopup = new CreditCallPopupWindow(activity);
		this.creditPopup.setPopupListener(new CreditPopupListener(this));
	}

	/**
	 * Ignores an empty number. In internet-call mode it records analytics and starts a PSTN call
	 * through PreCallTestMgr with the current contact. In callback mode it dials at once unless
	 * the device is roaming, in which case a confirm dialog decides.
	 */
	public final void startCall(final String dialedNumber) {

		if (dialedNumber.isEmpty()) {
			return;
		}

		if (switcher.getIsInternetCallStatus()) {
			//record the click info
			AnalyticsTracker.getInstance().trackLabeledEvent("pstn_call", "pstn_call_entrance_keypad", null, 0L);
			PreCallTestMgr.startPstnCall(activity, dialedNumber, contactModel);
		} else if (!switcher.getIsInternetCallStatus()) { // call back
			if (RoamingChecker.isRoaming()) {
				DialogHelper.showConfirmDialog(activity, activity.getResources()
						.getString(StringIds.warning),
						activity.getResources()
						.getString(StringIds.roaming_alert), null,
						activity.getResources().getString(StringIds.Continue_call), new RoamingContinueListener(this, dialedNumber), activity.getResources().getString(StringIds.Cancle_call), new RoamingCancelListener(this));
			} else {
				dialNumber(dialedNumber);
			}
		}
	}

	/**
	 * In DIN mode it calls with the selected DIN, opens the DIN chooser when DINs exist but none
	 * is selected, or shows the no-DIN dialog when none exist. Outside DIN mode it dials directly.
	 */
	public final void dialNumber(String dialedNumber) {
		TZLog.d(logTag, "balance" + BalanceManager.getInstance().getBalance());
		TZLog.d(logTag, "getCreditExchangeRatio" + BalanceManager.getInstance().getCreditExchangeRatio());
		if (switcher.getIsDinMode()) {
			if (BalanceManager.getInstance().hasSelectedDin()) {
				CallUtil.callWithDin(dialedNumber, null, null);
			} else if (BalanceManager.getInstance().hasDinNumbers()) {
				startChooseDinActivity();
			} else {
				DinHelper.showNoDinDialog(activity);
			}
		} else {
			CallUtil.callNumber(dialedNumber, (String) null);
		}
	}

	/**
	 * Checks the typed number before any call is placed, and the RECORD_AUDIO permission is
	 * requested first through the annotation. The rules run in order: restore a stored number,
	 * star codes, the length limit, known app users, a missing country, fewer than three digits,
	 * short numbers for +1, an international prefix, a repeated country code, and the Mexico and
	 * Argentina rules. Every rule that shows a dialog returns early, and any number that passes
	 * them all reaches startCall.
	 */
	@CheckPermission(permissions = { Manifest.permission.RECORD_AUDIO })
	private void onClickCallButton() {
		// With an empty field, the first press only brings back lastPhoneNumber. A second press is
		// needed to call it.
		if (this.numberInput.length() == 0) {
			if (this.lastPhoneNumber != null && !this.lastPhoneNumber.isEmpty()) {
				TZLog.d(logTag, "onClickCallButton phone number = " + this.lastPhoneNumber + " countyCode = " + this.countryCode);
				numberInput.setTextAndHideCursor(this.lastPhoneNumber);
				numberInput.setVisibility(View.VISIBLE);
				disconnectText.setVisibility(View.GONE);
				refreshSearch();
				this.lastPhoneNumber = null;
				return;
			}
		}
		this.lastPhoneNumber = this.numberInput.getText().toString().trim();

		// Any number containing "*" goes to StarCodeDialer, skipping the country and length rules.
		if (lastPhoneNumber.contains("*")) {
			StarCodeDialer.dial(activity, lastPhoneNumber);
			return;
		}

		if (!this.isNumberLengthValid()) {
			return;
		}

		final String dialedNumber = getDialedNumber();

		final String strCountyCode = getCountryCodeText();

		long userId = 0;
		if (this.contactModel != null) {
			userId = this.contactModel.getUserId();
		}
		TZLog.d(logTag, "onClickCallButton userId = " + userId + " switch call status = " + switcher.getIsInternetCallStatus());
		// A picked app user with a number gets the credit popup above the call label. A picked
		// user with no visible number gets a free call by user id.
		if (userId > 0) {
			if (!switcher.getIsInternetCallStatus()) {
				// call back case
				TZLog.i(logTag, "Elrania user is trying to make a phone call with calling type callback");
			}
			if (!dialedNumber.isEmpty()) {
				if (this.creditPopup == null) {
					createCreditPopup();
				}
				this.creditPopup.setCallInfo(true, dialedNumber);
				this.creditPopup.showAbove(this.callText);
			} else {
				PreCallTestMgr.startFreeCall(this.activity, this.contactModel.getUserId());
			}
		} else {
			if (strCountyCode == null || strCountyCode.isEmpty()) {
				CallAlerts.showSelectCountryAlert(this.activity);
				return;
			}

			String phoneNum = this.numberInput.getText().toString();
			// Numbers under three digits are ignored without any message.
			if (phoneNum.length() < 3) {
				return;
			}

			// For +1 numbers under ten digits, only a seven-digit number on a device whose system
			// country is 1 can be saved. The area code is taken from the account's main number or
			// from the owned private number, and the user is asked to confirm it. In every other
			// case the invalid US number alert is shown. For example, "5551234" with a main number
			// in area 212 offers "212" plus that number.
			if (strCountyCode.equals("1") && phoneNum.length() < 10) {
				TZLog.i(logTag, "PhoneNum = " + phoneNum.length());
				if (DTSystemContext.getCountryCode() == 1 && phoneNum.length() == 7) {
					String elraniaMainNumber = BalanceManager.getInstance().getMainPhoneNumber();
					if (elraniaMainNumber != null && !elraniaMainNumber.equals("")) {
						TZLog.i(logTag, "mainWholePhoneNum = " + elraniaMainNumber);
						//US User
						if (setAreaCodeFromUsNumber(elraniaMainNumber)) {
							TZLog.i(logTag, "mainWholePhoneNum is a US User");
							return;
						}
					}


					if (PrivatePhoneManager.getInstance().hasGaldeRiaNumber()) {
						GaldeRiaItemOfMine myGaldeRia = PrivatePhoneManager.getInstance().getGaldeRia();
						if (myGaldeRia != null) {
							TZLog.i(logTag, "hasGaldeRiaNumber, galdeRia.phoneNumber = " + myGaldeRia.phoneNumber);
							String areaCode = PhoneNumberParser.isAmericaNumber(myGaldeRia.phoneNumber);
							if (areaCode != null) {
								//US User
								TZLog.i(logTag, "galdeRia is a US User");
								showAreaCodeDialog(activity, myGaldeRia.areaCode + "", lastPhoneNumber);
								return;
							}
						}
					}
				}
				CallAlerts.showInvalidUsNumberAlert(this.activity);
				return;
			}
			// An international dialing prefix at the start of the number triggers the notice
			// dialog. Whether the prefix is followed by the selected country code decides which
			// listener handles the answer. A prefix as long as the whole number does not count.
			final String dialInterCode = DialPrefixUtil.getInternationalPrefix(lastPhoneNumber);
			if (dialInterCode != null && dialInterCode.length() != lastPhoneNumber.length()) {
				if (lastPhoneNumber.startsWith(dialInterCode + strCountyCode)) {
					DialogHelper.showAlertDialog(activity, activity.getString(StringIds.important_notice), activity.getString(StringIds.keypad_call_international_prefix), null,
							activity.getString(StringIds.ok),
							new PrefixWithCountryCodeListener(this, dialInterCode, strCountyCode));
				} else {
					DialogHelper.showAlertDialog(activity, activity.getString(StringIds.important_notice), activity.getString(StringIds.keypad_call_international_prefix), null,
							activity.getString(StringIds.ok),
							new InternationalPrefixListener(this, dialInterCode));
				}
				return;
			} else if (lastPhoneNumber.startsWith(strCountyCode)) {
				final String numberExcludeCountryCode;
				if ("1".equals(strCountyCode) || "86".equals(strCountyCode)) {
					numberExcludeCountryCode = lastPhoneNumber.substring(strCountyCode.length());
				} else {
					numberExcludeCountryCode = lastPhoneNumber;
				}

				if ("1".equals(strCountyCode) || "86".equals(strCountyCode)) {
					lastPhoneNumber = numberExcludeCountryCode;
					numberInput.setTextAndHideCursor(numberExcludeCountryCode);
					startCall(getDialedNumber());
				} else {
					final String strCountyCodeString = codeText.getText().toString().replace("+", "");
					final String countryString = countryText.getText().toString();
					final String phoneNumberString = numberInput.getText().toString();
					// Cut from the untrimmed field text by the length of the country digits. For
					// example, code "44" and input "442079460000" give "2079460000".
					final String number1 = phoneNumberString.substring(strCountyCodeString.length());
					String number2 = "+" + strCountyCodeString + "(" + countryString + ") " + number1;
					String toMatchNumber = "+" + strCountyCodeString + "(" + countryString + ") " + phoneNumberString;

					if (NumberRuleChecker.getInstance().isValidNumber(phoneNumberString)) {
						lastPhoneNumber = numberInput.getText().toString();
						startCall(getDialedNumber());
						return;
					}

					final KeypadWarningDialog warningDialog = new KeypadWarningDialog(this.activity, StyleRes.KeyPadWarningDialog);
					warningDialog.setCancelBehavior(false, true);
					warningDialog.setTitleText(this.activity.getResources().getString(StringIds.warning));
					warningDialog.setStrippedNumber(strCountyCodeString, countryString, number1);
					warningDialog.setWholeNumber(strCountyCodeString, countryString, phoneNumberString);
					warningDialog.show();

					warningDialog.getCloseButton().setOnClickListener(new WarningDialogCloseListener(this, warningDialog));

					warningDialog.getHintView().setVisibility(View.GONE);
					warningDialog.getStrippedNumberButton().setOnClickListener(new StrippedNumberClickListener(this, warningDialog, number1));

					warningDialog.getStrippedNumberLayout().setOnClickListener(new StrippedNumberTextClickListener(this, warningDialog, number1));

					warningDialog.getWholeNumberButton().setOnClickListener(new WholeNumberClickListener(this, warningDialog));

					warningDialog.getWholeNumberLayout().setOnClickListener(new WholeNumberTextClickListener(this, warningDialog));
				}

				return;
			} else if ("52".equals(strCountyCode) && (!lastPhoneNumber.startsWith("1"))) {

				if (NumberRuleChecker.getInstance().isValidMexicoNumber(lastPhoneNumber)) {
					startCall(getDialedNumber());
				} else {
					DialogHelper.showConfirmDialog(activity, activity.getString(StringIds.important_notice), activity.getString(StringIds.mexico_phone_number_not_startwith_1), null,
							activity.getString(StringIds.no), new MexicoNumberNoListener(this),
							activity.getString(StringIds.yes), new MexicoNumberYesListener(this));
				}
				return;
			} else if ("54".equals(strCountyCode) && (!lastPhoneNumber.startsWith("9"))) {

				if (NumberRuleChecker.getInstance().isValidArgentinaNumber(lastPhoneNumber)) {
					startCall(getDialedNumber());
				} else {
					DialogHelper.showConfirmDialog(activity, activity.getString(StringIds.important_notice), activity.getString(StringIds.argentina_phone_number_not_startwith_9), null,
							activity.getString(StringIds.no), new ArgentinaNumberNoListener(this),
							activity.getString(StringIds.yes), new ArgentinaNumberYesListener(this));
				}
				return;
			}
			startCall(getDialedNumber());
		}
	}

	/**
	 * Returns true only when an area-code dialog was shown. It takes the three digits after the
	 * country digit from the main number. For example, "+12125551234" (12 chars) gives
	 * substring(2, 5) = "212", "12125551234" (11 chars) gives substring(1, 4), and "2125551234"
	 * (10 chars) gives substring(0, 3). Any other length, or a null result from PhoneNumberParser,
	 * returns false.
	 */
	public final boolean setAreaCodeFromUsNumber(String mainWholePhoneNum) {
		boolean displayed = false;
		String areaCode = PhoneNumberParser.isAmericaNumber(mainWholePhoneNum);
		if (areaCode != null) {
			//US User
			if (areaCode.startsWith("+")) {
				if (areaCode.length() == 12) {
					String istrAreaCode = areaCode.substring(2, 5);
					showAreaCodeDialog(this.activity, istrAreaCode, lastPhoneNumber);
					displayed = true;
				} else if (areaCode.length() == 11) {
					String istrAreaCode = areaCode.substring(1, 4);
					showAreaCodeDialog(this.activity, istrAreaCode, lastPhoneNumber);
					displayed = true;
				}
			} else {
				if (areaCode.length() == 11) {
					String istrAreaCode = areaCode.substring(1, 4);
					showAreaCodeDialog(this.activity, istrAreaCode, lastPhoneNumber);
					displayed = true;
				} else if (areaCode.length() == 10) {
					String istrAreaCode = areaCode.substring(0, 3);
					showAreaCodeDialog(this.activity, istrAreaCode, lastPhoneNumber);
					displayed = true;
				}
			}

		}
		return displayed;
	}

	/**
	 * On small screens the digit keys arrive here, playing the tone and appending in one step. The
	 * asterisk plays tone 10 here but 11 in onTouch. The other ids open the country picker
	 * (request 2030) or contact picker (request 2050), toggle the digit panel, place a call, open
	 * credit purchase or switch tabs.
	 */
	@Override
	public void onClick(View button) {
		if (button.getId() == IdRes.keypad_one) {
			tonePlayer.play(1);
			appendKeyText("1");
		} else if (button.getId() == IdRes.keypad_two) {
			tonePlayer.play(2);
			appendKeyText("2");
		} else if (button.getId() == IdRes.keypad_three) {
			tonePlayer.play(3);
			appendKeyText("3");
		} else if (button.getId() == IdRes.keypad_four) {
			tonePlayer.play(4);
			appendKeyText("4");
		} else if (button.getId() == IdRes.keypad_five) {
			tonePlayer.play(5);
			appendKeyText("5");
		} else if (button.getId() == IdRes.keypad_six) {
			tonePlayer.play(6);
			appendKeyText("6");
		} else if (button.getId() == IdRes.keypad_seven) {
			tonePlayer.play(7);
			appendKeyText("7");
		} else if (button.getId() == IdRes.keypad_eight) {
			tonePlayer.play(8);
			appendKeyText("8");
		} else if (button.getId() == IdRes.keypad_nine) {
			tonePlayer.play(9);
			appendKeyText("9");
		} else if (button.getId() == IdRes.keypad_asterisk) {
			tonePlayer.play(10);
			appendKeyText("*");
		} else if (button.getId() == IdRes.keypad_zero) {
			tonePlayer.play(0);
			appendKeyText("0");
		} else if (button.getId() == IdRes.keypad_first_top_contact_num) {
			this.numberInput.setCursorVisible(true);
			showKeypadPanel(true);
		} else if (button.getId() == IdRes.keypad_first_top_country_layout) {
			AnalyticsTracker.getInstance().trackEvent("keypadTabView", "selectCountry", 0L);
			SelectCountryActivity.start(activity, countryText.getText().toString(), 2030);
			AnalyticsTracker.getInstance().trackLabeledEvent("keypad", "keypad_select_country", null, 0L);

		} else if (button.getId() == IdRes.keypad_first_select_contact) {
			AnalyticsTracker.getInstance().trackEvent("keypadTabView", "selectContact", 0L);
			Intent listIntent = new Intent(activity, KeypadSelectContactActivity.class);
			activity.startActivityForResult(listIntent, 2050);
			AnalyticsTracker.getInstance().trackLabeledEvent("keypad", "keypad_select_contact", null, 0L);
		} else if (button.getId() == IdRes.keypad_switcher_call || button.getId() == IdRes.ll_call || button.getId() == IdRes.keypad_call_btn_big_img) {
			AnalyticsTracker.getInstance().trackEvent("keypadTabView", "callBtn", 0L);
			onClickCallButton();

		} else if (button.getId() == IdRes.keypad_del_image) {
			deleteLastDigit();
		} else if (button.getId() == IdRes.ll_small_match_list) {
			resetSearchResults();
			showKeypadPanel(false);
		} else if (button.getId() == IdRes.keypad_show_button) {
			showKeypadPanel(true);
		} else if (button.getId() == IdRes.keypad_show_hide) {
			if (isNumbersVisible()) {
				showKeypadPanel(false);
			} else {
				showKeypadPanel(true);
			}
		} else if (button.getId() == IdRes.tv_contact_name) {
			// Opens credit purchase only while the label still shows the stored credit text, so
			// tapping a contact name does nothing.
			String name = this.contactNameText.getText().toString();
			if (this.contactDisplayTextValue.equalsIgnoreCase(name)) {
				CreditPurchaseLauncher.start(activity);
			}
		} else if (button.getId() == IdRes.keypad_tabs_switcher) {
			this.tabsHost.switchToRecents();
			activity.setKeypadTabSelected(false);
			activity.setRecentTabSelected(true);
			this.tabsHost.refreshTabs();
		} else if (button.getId() == IdRes.keypad_first_top_elrania_photo) {
			showContactPhoto();
		} else if (button.getId() == IdRes.keypad_histroy && !tabsHost.isSwitching()) {
			if (isSmallScreen) {
				this.tabsHost.switchToRecents();
				activity.setKeypadTabSelected(false);
				activity.setRecentTabSelected(true);
				tabsHost.refreshTabs();
			} else {
				this.tabsHost.switchToHistory();
				activity.setKeypadTabSelected(false);
				activity.setRecentTabSelected(true);
				tabsHost.refreshTabs();
			}
			HistoryTabTracker.onHistoryOpened();
		}
	}

	/**
	 * Produces a digits-only number or null. Numbers starting with "+" go through
	 * getProcessedString, and a result of one character or less is discarded. Other numbers go
	 * through parserPhoneNumber. When parsing gives nothing, the input is kept only if it is all
	 * digits or starts with "+", so "12345" stays "12345" and "abc" gives null. Every non-digit is
	 * removed at the end.
	 */
	public final String normalizePhoneNumber(String phoneNum) {
		if (phoneNum == null) {
			return null;
		}
		String standardNumber = null;
		String modiPhoneNum = null;
		if (phoneNum.startsWith("+")) {
			standardNumber = PhoneNumberParser.getProcessedString(phoneNum);
			if (standardNumber != null && !"".equals(standardNumber)) {
				if (standardNumber.length() <= 1) {
					standardNumber = null;
				}
			}
		} else {
			standardNumber = PhoneNumberParser.parserPhoneNumber(phoneNum);
		}

		if (standardNumber == null) {
			modiPhoneNum = phoneNum;
		} else {
			modiPhoneNum = standardNumber;
		}

		if (standardNumber == null) {
			if (!DtUtil.isPureDigitalOrStartWithPlus(phoneNum)) {
				modiPhoneNum = null;
			}
		} else {
			modiPhoneNum = standardNumber;
		}

		if (modiPhoneNum != null) {
			modiPhoneNum = modiPhoneNum.replaceAll("[^\\d]*", "");
		}
		return modiPhoneNum;
	}

	/**
	 * Declared last but initialized before the constructor body runs, so postPendingRepeat,
	 * postDelayedRefresh and sendRefreshMessage can use it from construction on.
	 */
	public Handler handler = new KeypadHandler(this);
	public GestureDetector.SimpleOnGestureListener gestureListener = new KeypadGestureListener(this);
}
