/*
 * Lets the user pick a phone number of the type passed in the launch intent from a list fetched
 * from the server, filter it by digits, and start the purchase. onStart calls setupSearch, which
 * disables the search box and requests numbers; the 2048 result in onResultReceived fills the list
 * through showPhoneList, which sorts it, installs the adapter and wires up the search box. Each
 * keystroke runs a SearchTask on TaskExecutor, and searchTask and pendingSearchTask let one search
 * run at a time, with the newest waiting query next; results are posted back through handler.
 * Continue calls confirmChoice, which picks one of two purchase paths depending on whether an
 * owned number came in the intent.
 */
package me.elrania.app.im.activity;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.ui.adapter.PrivateNumberAdapter;
import app.telos.galderia.GaldeRiaHelper;
import app.telos.galderia.CallRateInfo;
import app.analytics.AnalyticsLogger;
import app.core.ResponseCallback;
import app.core.ChatEventDispatcher;
import app.util.KeyboardUtil;
import app.util.BroadcastActions;
import app.util.NetworkUtil;
import app.util.TaskExecutor;
import app.util.ToastUtil;
import app.resources.IdRes;
import app.resources.LayoutRes2;
import app.resources.StringIds;
import app.galderia.GaldeRiaComparator;
import app.galderia.GaldeRiaNumberManager;
import app.dialog2.CustomDialog;

import java.util.ArrayList;
import java.util.Collections;

import me.elrania.app.im.telos.model.PhoneNumberPlan;
import me.syvovik.app.im.datatype.DTRequestPrivateNumberResponse;
import me.elrania.app.im.datatype.GaldeRiaInfoCanApply;
import me.elrania.app.im.datatype.GaldeRiaItemOfMine;
import me.syvovik.app.im.log.TZLog;

public class ApplyUKGaldeRiaActivity extends UploadAntiFraudActivity
		implements ResponseCallback, View.OnClickListener {

	private static final String TAG = "ApplyUKGaldeRiaActivity";

	/**
	 * Handler message code that refocuses the search box and shows the keyboard; the clear icon
	 * sends it 100 ms after emptying the search text.
	 */
	public static final int APPLY_PHONE_SOLD_OUT = 1;
	/**
	 * Handler message code that finishes the activity; the finish broadcast goes through it
	 * instead of finishing from the receiver.
	 */
	public static final int HANDLER_MESSAGE_DISMISS_ACTIVITY = 9;

	public Activity activity;
	public Resources resources;

	/**
	 * Set to true only on the change-number path (ownedPhone not null) and passed to
	 * handleCouponPurchaseResult with every event.
	 */
	public boolean isApplying = false;
	/**
	 * Holds the value that handleCouponPurchaseResult returned for the previous event and is fed
	 * back into the next call.
	 */
	public boolean eventHandled = false;
	public PhoneNumberPlan phonePlan;
	/**
	 * Read from the intent; when it is not null, confirmChoice changes this owned number instead
	 * of buying through a coupon or plan.
	 */
	public GaldeRiaItemOfMine ownedPhone;
	/**
	 * Assigned in confirmChoice even when the adapter has no selection, so it can be null when
	 * events arrive.
	 */
	public GaldeRiaInfoCanApply selectedPhone;

	public LinearLayout noMatchLayout;
	public TextView soldOutText;
	public EditText searchEdit;

	public ImageView clearSearchIcon;
	public LinearLayout searchLayout;

	public RelativeLayout searchResultLayout;
	public ListView listView;
	public PrivateNumberAdapter adapter;
	public Button continueButton;
	public LinearLayout backLayout;
	/**
	 * Taken from the launch extra; 0, which is also the value when the extra is missing, makes
	 * onCreate finish. It picks which numbers are requested and the country named in the sold-out
	 * text.
	 */
	public int applyPhoneType;

	/**
	 * Created while the activity is constructed, so it is bound to that thread's looper, and every
	 * message and post runs on the UI thread.
	 */
	public Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case HANDLER_MESSAGE_DISMISS_ACTIVITY:
				activity.finish();
				break;
			case APPLY_PHONE_SOLD_OUT:
				if (searchEdit != null) {
					searchEdit.setFocusable(true);
					searchEdit.requestFocus();
				}
				KeyboardUtil.showInputMethod(ApplyUKGaldeRiaActivity.this);
				break;
			default:
			}
		}
	};

	public BroadcastReceiver phoneChangeReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if (BroadcastActions.ACTION_FINISH_APPLY_PHONE.equals(action)) {
				handler.sendEmptyMessage(HANDLER_MESSAGE_DISMISS_ACTIVITY);
			}
		}
	};

	/**
	 * Only the type is put in the intent, so ownedPhone and phonePlan stay null and confirmChoice
	 * takes the coupon-or-plan path.
	 */
	public static void launch(Activity activity, int applyPhoneType) {
		if (activity == null) {
			return;
		}
		Intent intent = new Intent(activity, ApplyUKGaldeRiaActivity.class);
		intent.putExtra("applyPhoneType", applyPhoneType);
		activity.startActivity(intent);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(LayoutRes2.activity_apply_uk_private_phone);
		activity = this;
		resources = getResources();
		// register receiver
		registerReceiver(phoneChangeReceiver, new IntentFilter(BroadcastActions.ACTION_FINISH_APPLY_PHONE));
		AnalyticsLogger.getInstance().logEvent("choose_number", "choose_number_uk_page_enter");
		// Listens for 2048 (the number-list response), 1001 and 1102; onDestroy removes every
		// registration of this listener with a single unregisterListener call.
		ChatEventDispatcher.getInstance().registerListener(2048, this);
		ChatEventDispatcher.getInstance().registerListener(1001, this);
		ChatEventDispatcher.getInstance().registerListener(1102, this);
		org.greenrobot.eventbus.EventBus.getDefault().register(this);

		Intent intent = getIntent();
		if (intent != null) {
			ownedPhone = (GaldeRiaItemOfMine) intent.getSerializableExtra("GaldeRiaItemOfMine");
			phonePlan = (PhoneNumberPlan) intent.getSerializableExtra("PhoneNumberPlan");
			intent.getBooleanExtra("from_phone_expired_dialog", false);
			applyPhoneType = intent.getIntExtra("applyPhoneType", 0);
			TZLog.i(TAG, "onCreate, applyPhoneType:" + applyPhoneType);
			// initViews still runs after finish() here, so the view fields are set even on an
			// activity that is closing.
			if (applyPhoneType == 0) {
				finish();
			}
		}
		initViews();
	}

	/**
	 * Only looks up views; it must run before onStart, because setupSearch and the list code
	 * dereference these fields without null checks.
	 */
	public final void initViews() {
		backLayout = (LinearLayout) this.findViewById(IdRes.private_choose_back);
		searchLayout = (LinearLayout) this.findViewById(IdRes.contacts_all_search_layout);
		clearSearchIcon = (ImageView) this.findViewById(IdRes.iv_search_clear);
		searchEdit = (EditText) this.findViewById(IdRes.search_contact_edit);
		noMatchLayout = (LinearLayout) this.findViewById(IdRes.search_result_no_matched);
		soldOutText = (TextView) this.findViewById(IdRes.search_result_numbers_sold_out);
		searchResultLayout = (RelativeLayout) this.findViewById(IdRes.search_result_layout);
		continueButton = (Button) this.findViewById(IdRes.private_choose_continue_btn);
		listView = (ListView) this.findViewById(IdRes.private_choose_listview);
	}

	@Override
	public void onStart() {
		super.onStart();
		// Running on every onStart means returning to the screen requests the number list again.
		setupSearch();
	}

	@Override
	public void onResume() {
		super.onResume();
		ChatEventDispatcher.getInstance().registerListener(1102, this);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		ChatEventDispatcher.getInstance().unregisterListener(this);
		if (phoneChangeReceiver != null) {
			unregisterReceiver(phoneChangeReceiver);
		}
		org.greenrobot.eventbus.EventBus.getDefault().unregister(this);
	}

	/**
	 * A null or empty list shows the sold-out message with the country name for applyPhoneType and
	 * logs the region. Otherwise the list is sorted in place, a new adapter replaces the old one,
	 * and the search box is enabled with a watcher bound to this list.
	 */
	public final void showPhoneList(ArrayList<GaldeRiaInfoCanApply> galdeRiaList) {
		if (galdeRiaList == null || galdeRiaList.size() == 0) {
			TZLog.i(TAG, "inflateListView, galdeRiaList is empty.");
			searchLayout.setVisibility(View.GONE);
			noMatchLayout.setVisibility(View.VISIBLE);
			String typeName = GaldeRiaNumberManager.getInstance().getCountryNameForType(applyPhoneType);
			soldOutText.setText(activity.getString(StringIds.private_phone_sold_out, typeName));
			searchResultLayout.setVisibility(View.GONE);
			String regionId = GaldeRiaNumberManager.getInstance().getRegionNameForType(applyPhoneType);
			AnalyticsLogger.getInstance().logEventWithDetails("private_phone", "apply_private_phone_empty", regionId, 0L);
			return;
		} else {
			TZLog.d(TAG, "inflateListView, private phone list size:" + galdeRiaList.size());
			searchResultLayout.setVisibility(View.VISIBLE);
			Collections.sort(galdeRiaList, new GaldeRiaComparator());
			setListAdapter(galdeRiaList);
			listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
					// position 0 is header
					if (position == 0) {
						return;
					}
					// Converts the list position to an adapter index. With the single header,
					// tapping position 3 selects adapter item 2.
					position -= listView.getHeaderViewsCount();
					adapter.setSelectedPosition(position);
					adapter.notifyDataSetChanged();
					enableContinueButton();
				}
			});
			// The adapter was just rebuilt, so the button is enabled only if the new adapter
			// already reports a selection.
			if (adapter != null && adapter.getSelectedPosition() > -1) {
				enableContinueButton();
			} else {
				disableContinueButton();
			}
			// Reverses the disabling done in setupSearch once numbers have arrived.
			searchEdit.setEnabled(true);
			searchEdit.setText("");
			searchEdit.setFocusable(true);
			searchEdit.setFocusableInTouchMode(true);
			searchEdit.requestFocus();
			searchEdit.requestFocusFromTouch();
			KeyboardUtil.showKeyboard(activity, searchEdit);
			searchEdit.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					KeyboardUtil.showKeyboardOnClick(activity, searchEdit);
					AnalyticsLogger.getInstance().logEventWithValue("contactTabView",
							"clickPhoneBookSearch", 0L);
				}
			});
			searchEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
				@Override
				public boolean onEditorAction(TextView view, int actionId,
						KeyEvent event) {
					if (actionId == EditorInfo.IME_ACTION_SEARCH) {
						KeyboardUtil.hideKeyboard(activity);
						return true;
					}
					return false;
				}
			});
			clearSearchIcon.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Emptying the text makes the watcher take its empty branch, which restores
					// the full list; the handler then refocuses the box 100 ms later.
					searchEdit.setText("");
					handler.sendEmptyMessageDelayed(APPLY_PHONE_SOLD_OUT,
							100);
				}
			});
			// The old watcher is removed so typing filters only the newest list; otherwise each
			// reload would add another watcher searching an older list.
			if (searchTextWatcher != null) {
				searchEdit.removeTextChangedListener(searchTextWatcher);
			}
			searchTextWatcher = new SearchTextWatcher(galdeRiaList);
			searchEdit.addTextChangedListener(searchTextWatcher);
		}
	}

	/**
	 * Runs when the wait dialog on the change-number path times out.
	 */
	public final void showChangeError() {
		cancelPendingDialog();
		ToastUtil.showToast(this, StringIds.telos_change_number_fail);
	}

	/**
	 * Does nothing without an adapter or a selected number.
	 */
	public final void confirmChoice() {
		if (adapter != null) {
			GaldeRiaInfoCanApply galdeRiaNumber = adapter.getSelectedNumber();
			selectedPhone = galdeRiaNumber;
			if (galdeRiaNumber != null) {
				AnalyticsLogger.getInstance().logEventFull("choose_number", "choose_number_uk_page_choose",
						galdeRiaNumber.phoneNumber, 0L);
				// With an owned number, a wait dialog is shown, its timeout reports failure, and
				// startPurchase is called with the owned number and plan. Without one, the number
				// is locked when its type is 2 and purchaseWithCouponOrPlan is called.
				if (ownedPhone != null) {
					isApplying = true;
					showDialogWithCallback(
							StringIds.wait,
							new TimeoutListener() {
								@Override
								public void onTimeout() {
									showChangeError();
								}
							});
					GaldeRiaHelper.startPurchase(
							2, galdeRiaNumber, ownedPhone,
                            false, phonePlan, 6);
				} else {
					isApplying = false;
					recordSelectedPhone(galdeRiaNumber);
					GaldeRiaHelper.purchaseWithCouponOrPlan(this, galdeRiaNumber, false, false);
				}
			}
		}
	}

	/**
	 * Numbers of any phoneType other than 2 are not locked.
	 */
	public final void recordSelectedPhone(GaldeRiaInfoCanApply phoneInfo) {
		if (phoneInfo.phoneType == 2) {
			GaldeRiaNumberManager.getInstance().lockSelectedNumber2(phoneInfo.countryCode, phoneInfo.areaCode, phoneInfo.phoneNumber);
		}
	}

	/**
	 * Builds a new adapter on each call, for both the full list and search matches. The header is
	 * added only when none exists, so the list keeps exactly one header and the index shift in the
	 * click handler stays at 1.
	 */
	public final void setListAdapter(ArrayList<GaldeRiaInfoCanApply> phoneInfo) {
		adapter = new PrivateNumberAdapter(this, phoneInfo);
		if (listView.getHeaderViewsCount() == 0) {
			View headerView = View.inflate(activity, LayoutRes2.layout_search_apply_phone_choose_tip, null);
			listView.addHeaderView(headerView, null, true);
		}
		listView.setAdapter(adapter);
	}

	/**
	 * The listener is removed along with disabling, so a disabled button can never reach
	 * confirmChoice.
	 */
	public final void disableContinueButton() {
		if (continueButton != null) {
			continueButton.setEnabled(false);
			continueButton.setOnClickListener(null);
		}
	}

	public final void enableContinueButton() {
		if (continueButton != null) {
			continueButton.setEnabled(true);
			continueButton.setOnClickListener(this);
		}
	}

	/**
	 * The box stays disabled until showPhoneList enables it. Input is numeric because SearchTask
	 * matches digits inside phoneNumber.
	 */
	public final void setupSearch() {
		backLayout.setOnClickListener(this);
		searchEdit.setEnabled(false);
		searchEdit.setHint(StringIds.apply_number_uk_search_hint);
		searchEdit.setInputType(InputType.TYPE_CLASS_NUMBER);
		requestPhoneNumbers();
	}

	/**
	 * Without a network nothing is requested and no dialog appears, so the search box stays
	 * disabled.
	 */
	public final void requestPhoneNumbers() {
		if (isFinishing()) {
			TZLog.d(TAG, "requestUKPhoneNumbers activity is finishing");
			return;
		}
		if (NetworkUtil.isNetworkAvailable(this)) {
			// If no 2048 response cancels this wait dialog within 30 seconds, a dialog reports
			// that the search failed.
			showTimedDialogSimple(30000, StringIds.wait,
					new TimeoutListener() {
						@Override
						public void onTimeout() {
							CustomDialog.createWithNoteAndPrimaryButton(
								activity,
								resources.getString(StringIds.more_get_elrania_phone_num),
								resources.getString(StringIds.private_phone_dialog_search_phone_failed),
								null,
								resources.getString(StringIds.close),
								new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog, int which) {
										dialog.dismiss();
									}
								});
						}
					});
			GaldeRiaNumberManager.getInstance().requestPrivateNumberByType(applyPhoneType);
		}
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		if (id == IdRes.private_choose_back) {
			KeyboardUtil.hideKeyboard(activity);
			activity.finish();
		} else if (id == IdRes.private_choose_continue_btn) {
			confirmChoice();
		}
	}

	@Override
	public void onResultReceived(int eventType, Object eventObj) {
		// Every event first goes through handleCouponPurchaseResult with the current flags, and
		// its return value replaces eventHandled.
		eventHandled = GaldeRiaHelper.handleCouponPurchaseResult(eventType, eventObj,
				this, isApplying, eventHandled, selectedPhone);
		switch (eventType) {
		case 2048:
			TZLog.d(TAG, "handleEvent, DTRESTCALL_TYPE_REQUEST_PRIVATE_NUMBER");
			// The wait dialog is cancelled before the error code is checked; on an error the list
			// is left as it was.
			cancelPendingDialog();
			DTRequestPrivateNumberResponse response = (DTRequestPrivateNumberResponse) eventObj;
			TZLog.d(TAG, "handleEvent, response error code:" + response.getErrCode() +
					", result code:" + response.getResult());
			if (response != null && response.getErrCode() == 0) {
				int freeChance = response.freeChance;
				TZLog.d(TAG, "handleEvent, freeChance:" + freeChance);
				// The free-chance count from the response is saved before the list is shown.
				GaldeRiaNumberManager.getInstance().saveFreeChance(freeChance);
				ArrayList<GaldeRiaInfoCanApply> galdeRiaList = response.phones;
				showPhoneList(galdeRiaList);
			}
			break;
		default:
		}
	}

	@Override
	public void onErrorReceived(int eventType, Object errObj) {
	}

	/**
	 * Keeps its own copy of the list loaded by showPhoneList, and every search filters that copy.
	 */
	public class SearchTextWatcher implements TextWatcher {

		public ArrayList<GaldeRiaInfoCanApply> phones = new ArrayList<GaldeRiaInfoCanApply>();
		public String keyword;

		public SearchTextWatcher(ArrayList<GaldeRiaInfoCanApply> galdeRiaList) {
			phones.clear();
			phones.addAll(galdeRiaList);
		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			long startTime = System.currentTimeMillis();
		}

		@Override
		public void afterTextChanged(Editable s) {
			long startTime = System.currentTimeMillis();
			searchEdit.requestFocus();
			keyword = s.toString().trim();
			TZLog.d(TAG, "inputContent:" + keyword);
			// An empty query drops any waiting search and restores the full list through the
			// executor and then the handler. A search that is already running finishes, but its
			// result is not shown because its posted code sees the cleared text.
			if (keyword == null || keyword.length() == 0) {
				pendingSearchTask = null;
				TaskExecutor.getInstance().execute(new Runnable() {
					@Override
					public void run() {
						handler.post(new Runnable() {
							@Override
							public void run() {
								noMatchLayout.setVisibility(View.GONE);
								clearSearchIcon.setVisibility(View.GONE);
								searchResultLayout.setVisibility(View.VISIBLE);
								setListAdapter(phones);
							}
						});
					}
				});
			} else {
				// A newer query replaces any waiting one. Typing "1", "12" and "123" while "1" is
				// searching leaves "123" pending, so "12" never runs.
				pendingSearchTask = new SearchTask(keyword, phones);
				// only one search runs at a time; a newer query waits as pending
				if (searchTask == null) {
					searchTask = pendingSearchTask;
					pendingSearchTask = null;
					TaskExecutor.getInstance().execute(searchTask);
				}
			}
		}
	}

	/**
	 * Runs on a TaskExecutor thread over its own copy of the list and hands the UI update to
	 * handler.
	 */
	public class SearchTask implements Runnable {
		public ArrayList<GaldeRiaInfoCanApply> phones = new ArrayList<GaldeRiaInfoCanApply>();
		public ArrayList<GaldeRiaInfoCanApply> matches = new ArrayList<GaldeRiaInfoCanApply>();
		public String keyword;
		public SearchTask(String keyword, ArrayList<GaldeRiaInfoCanApply> galdeRiaList) {
			this.keyword = keyword;
			this.phones.clear();
			this.phones.addAll(galdeRiaList);
		}
		@Override
		public void run() {
			TZLog.d(TAG, "SearchTextWatchThread, run...");
			// The matches are rebuilt from scratch on each run.
			matches.clear();
			for (GaldeRiaInfoCanApply item: phones) {
				TZLog.d(TAG, "item number:" + item.phoneNumber);
				// Matches the keyword anywhere in the number, not only at the start: "7123"
				// matches "447123456".
				if (item.phoneNumber.indexOf(keyword) != -1) {
					matches.add(item);
				}
			}
			handler.post(new Runnable() {
				@Override
				public void run() {
					TZLog.d(TAG, "mHandler, post run...");
					// A search field emptied meanwhile keeps the full list shown.
					boolean cleared = searchEdit.getText().toString().trim().length() == 0;
					if (!cleared) {
						clearSearchIcon.setVisibility(View.VISIBLE);
						if (matches.size() == 0) {
							noMatchLayout.setVisibility(View.VISIBLE);
							searchResultLayout.setVisibility(View.GONE);
						} else {
							noMatchLayout.setVisibility(View.GONE);
							searchResultLayout.setVisibility(View.VISIBLE);
							// The adapter is built on this task's own matches list.
							setListAdapter(matches);
						}
					}
					// start the query that arrived while this one was running
					if (pendingSearchTask != null) {
						searchTask = pendingSearchTask;
						pendingSearchTask = null;
						TaskExecutor.getInstance().execute(searchTask);
					} else {
						// Clearing the running task lets the next keystroke start a search at
						// once.
						searchTask = null;
					}
				}
			});
		}
	}

	/**
	 * Both fields are read and written only on the UI thread, in afterTextChanged and in code
	 * posted through handler.
	 */
	public SearchTask searchTask = null;
	public SearchTask pendingSearchTask = null;
	private SearchTextWatcher searchTextWatcher = null;

	/**
	 * Back hides the keyboard and finishes; any other key returns false.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			KeyboardUtil.hideKeyboard(activity);
			activity.finish();
			return true;
		}
		return false;
	}

	/**
	 * EventBus subscriber registered in onCreate; type 4 closes the screen and other types are
	 * ignored.
	 */
	@org.greenrobot.eventbus.Subscribe
	public void onEvent(CallRateInfo eventObject) {
		switch (eventObject.getType()) {
		case 4:
			finish();
			break;
		default:
		}
	}

}
