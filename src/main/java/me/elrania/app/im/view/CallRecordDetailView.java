/*
 * Shows the detail screen for one call record: a header with the matched contact's data or a
 * reduced unknown-number layout, action bars for calling, SMS, top-up, favorite or add-contact,
 * block and invite, and incoming and outgoing record lists that a date picker popup can filter by
 * month or week. The host must call setActivity, then setSystemContact, then bindCallRecord,
 * because binding reads the activity and treats a null systemContact as an unknown number. For a
 * known contact, setSystemContact starts asynchronous contact-data queries, and RecordQueryHandler
 * turns their cursors into rows in the phone, email, address and other layouts. Tapping a phone
 * row goes through callWithPopWindow, which either calls directly or opens the credit call popup.
 * Clicks from the bars and from the picker popup all reach the single onClick dispatcher, and
 * release detaches the popup and the SMS gateway listener.
 */
package me.elrania.app.im.view;

import android.content.AsyncQueryHandler;
import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.drawable.ColorDrawable;
import android.os.Handler;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.style.UnderlineSpan;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import app.billing3.InteTopupManager;
import app.analytics.AnalyticsLogger;
import app.call.PstnCallManager;
import app.callhistory.db.DBContactManager;
import app.callhistory.db.FavoriteManager;
import app.core.AppInfo;
import app.core.ContactDataMgr;
import app.dialog.MenuDialogs;
import app.dialog2.CustomDialog;
import app.dialog2.DialogActionListener;
import app.invite.InviteUtil;
import app.galderia.GaldeRiaDataManager;
import app.galderia.GaldeRiaNumberManager;
import app.galderia.GaldeRiaUtil;
import app.resources.IdRes;
import app.resources.LayoutRes2;
import app.resources.StringIds;
import app.ui.datepicker.DateTimePicker;
import app.util.BroadcastActions;
import app.util.CallConfig;
import app.util.CallRecordHelper;
import app.util.DialogUtil;
import app.util.InputValidator;
import app.util.KeyboardUtil;
import app.util.PhoneTypeUtil;
import contacts.ContactFieldKeys;
import contacts.ContactInfoViews;
import i.a.a.a.sms.SmsManager;
import i.a.a.a.sms.SmsUtil;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import me.elrania.app.im.activity.ContactInfoActivity;
import me.elrania.app.im.activity.DTActivity;
import me.elrania.app.im.activity.InteTopupSendMoneyActivity;
import me.elrania.app.im.call.CallUtil;
import me.elrania.app.im.call.PreCallTestMgr;
import me.elrania.app.im.contact.ContactBean;
import me.elrania.app.im.dialog.CreditCallPopupWindow;
import me.elrania.app.im.entity.ContactListItemModel;
import me.elrania.app.im.headimg.HeadImgMgr;
import me.elrania.app.im.history.CallRecord;
import me.elrania.app.im.layouts.LayoutContacts;
import me.elrania.app.im.manager.AppConnectionManager;
import me.elrania.app.im.manager.DTApplication;
import me.elrania.app.im.util.DtUtil;
import me.elrania.app.im.util.PhoneNumberParser;
import me.syvovik.app.im.log.TZLog;
import me.syvovik.im.core.connect.NetworkMonitor;

/**
 * The view is its own click listener, so every bar, tab and popup button registered in initViews
 * and initDatePicker is handled in onClick by matching the view id.
 */
public class CallRecordDetailView extends FrameLayout implements View.OnClickListener {
	public View dividerView; // divider under header
	public View infoLayout; // user info layout
	public ImageView headImage; // user head image
	public TextView nameText; // user name
	public TextView companyText; // user company
	public View cheapCallBar; // cheap call bar
	public View smsBar; // cheap sms bar
	public View sendMoneyBar; // send money bar
	public TextView addContactText; // add contact bar
	public TextView blockContactText; // block contact bar
	public TextView inviteView; // invite elrania bar
	public TextView callTypeText; // call type

	public LinearLayout phoneLayout; // phone numbers layout
	public LinearLayout emailLayout; // emails layout
	public LinearLayout homepageLayout; // homepage layout
	public LinearLayout addressLayout; // address layout
	public LinearLayout dateLayout; // dates layout
	public LinearLayout memberLayout; // member layout
	public LinearLayout imLayout; // im layout
	public LinearLayout notesLayout; // notes layout
	public LinearLayout birthdayLayout; // birthday layout
	public LinearLayout bottomLayout; // bottom margin layout
	public View noRecordsView; // no call records view
	public CallRecordsListView incomingList; // incoming call records list view
	public CallRecordsListView outgoingList; // outgoing call records list view
	public TextView dateLabelText; // date picker label
	public ScrollView scrollView; // the scroll view
	public View datePickerLayout; // the time picker view
	public DateTimePicker dateTimePicker; // for change date
	public PopupWindow datePickerPopup; // date_pick_both.xml
	public TextView monthTab; // for select month
	public TextView weekTab; // for select week

	/**
	 * Host activity from setActivity; string lookups, dialogs, activity starts and invite text
	 * measuring all use it, so it must be set before setSystemContact or bindCallRecord.
	 */
	public DTActivity activity;
	/**
	 * Null when the record's number has no matching contact; onClick, startTopup and
	 * bindCallRecord choose their number-only branches on that null.
	 */
	public ContactListItemModel systemContact;

	/**
	 * Set by bindCallRecord and read by onClick, the block helpers and callNumber, so those paths
	 * rely on a record having been bound first.
	 */
	public CallRecord callRecord;
	/**
	 * Built by inviteBySms with just the record's call id and read later by sendInviteSms, which
	 * may run from the SMS gateway callback after the query finishes.
	 */
	public ArrayList<String> inviteTargets;
	/**
	 * Written only by findGaldeRia when a number is confirmed as one of the user's own; the block,
	 * unblock and blocked-check calls pass it unchanged.
	 */
	public String galdeRia; // current private phone number
	/**
	 * Holds the shown period as "yyyy/MM/dd" after bindCallRecord or the picker's Done button, and
	 * the month or week string after a list change; getCurrentMonth splits it on "/".
	 */
	public String currentDate; // current date

	/**
	 * Created on the thread that builds the view; its posted runnables scroll the screen back to
	 * the top after list content changes.
	 */
	public Handler handler = new Handler();
	/**
	 * Once a list reports a new month or week this stays true, and bindCallRecord then keeps the
	 * lists' current visibility instead of choosing it from the record.
	 */
	public boolean queriedOtherDate = false; // whether user query records by other date
	public CreditCallPopupWindow creditCallPopup; // credit call popup
	/**
	 * Kept in fields because the credit call popup's callbacks run later and read the number and
	 * user id from the last callWithPopWindow call.
	 */
	public String parsedPhoneNumber; // parsed phone number
	public long callUserId; // user id of the number to call


	/**
	 * initViews runs from the constructor, before setActivity, so nothing it does may touch the
	 * activity field.
	 */
	public CallRecordDetailView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initViews(context);
	}

	/**
	 * Builds a contact holding only this number and opens ContactInfoActivity in CARD mode, so the
	 * user starts from a prefilled entry.
	 */
	public final void addNumberToContacts(String phoneNumber) {
		ContactBean contact = new ContactBean();

		ArrayList<Map<String, String>> phoneMapList = new ArrayList<Map<String, String>>();
		// The label is the string resource PhoneTypeUtil gives for type 1, the same lookup the
		// phone rows use for their type labels.
		String phoneType = activity.getString(PhoneTypeUtil.getPhoneType(1));
		Map<String, String> phoneMap = new HashMap<String, String>();
		phoneMap.put(ContactFieldKeys.personPhoneLabel, phoneType);
		phoneMap.put(ContactFieldKeys.personPhone, phoneNumber);
		phoneMapList.add(phoneMap);

		contact.setPhoneArray(phoneMapList);
		ContactInfoActivity.startContactInfo(activity, ContactInfoActivity.Type.CARD, contact, 0);
	}

	/**
	 * Routes the top-up flow: a known contact goes through its phone rows, an unknown number goes
	 * straight to InteTopupSendMoneyActivity with the call id.
	 */
	public final void startTopup() {
		// When the bind dialog is shown, the flow stops here and nothing is started.
		if (DialogUtil.showTopUpMustBindDialog(activity)) {
			return;
		}
		if (systemContact != null) {
			// Numbers are read back from the rows RecordQueryHandler added for query 2, so if that
			// query has not finished yet the count is zero and nothing happens.
			int phoneCount = phoneLayout.getChildCount();
			if (phoneCount > 0) {
				String[] labels = new String[phoneCount];
				final String[] phoneNumbers = new String[phoneCount];
				for (int i = 0; i < phoneCount; i++) {
					View view = phoneLayout.getChildAt(i);
					TextView tvPhoneLabel = (TextView) view.findViewById(IdRes.contacts_info_item_type);
					TextView tvPhoneNumber = (TextView) view.findViewById(IdRes.contacts_info_item_value);
					String label = tvPhoneLabel.getText().toString();
					String str = tvPhoneNumber.getText().toString();
					// Menu entries join label and number with four spaces, such as "Mobile"
					// followed by the number; phoneNumbers keeps the bare number at the same
					// index.
					labels[i] = label + "    " + str;
					phoneNumbers[i] = str;
				}
				// With exactly one number the activity gets only the contact model and no
				// phoneNumber extra.
				if (phoneCount == 1) {
					Intent it = new Intent(activity, InteTopupSendMoneyActivity.class);
					it.putExtra("contactModel", systemContact);
					activity.startActivity(it);
					AnalyticsLogger.getInstance().logEventFull("inte_topup",
							"topup_entrance_call_record", null, 0L);
				} else {
					String phone = phoneNumbers[0];
					String contactName = systemContact.getContactNameForUI();
					// Uses the contact name, or the first number when the name is empty, cut by
					// KeyboardUtil.ellipsize to 12 before it is placed in the title and tip.
					String name = KeyboardUtil.ellipsize(contactName.isEmpty() ? phone : contactName, 12);
					MenuDialogs.showMenuDialog(activity,
							activity.getResources().getString(StringIds.inte_topup_recharge_for,
									name),
							activity.getResources().getString(StringIds.inte_topup_contact_info_recharge_tip, name),
							labels, null, new MenuDialogs.MenuSelectListener() {
								@Override
								public void onItemSelected(int position) {
									// Checked again on selection because the menu stays open
									// between the first check and the user's choice.
									if (DialogUtil.showTopUpMustBindDialog(activity)) {
										return;
									}
									if (position < labels.length) {
										String phoneNum = phoneNumbers[position];
										Intent it = new Intent(activity, InteTopupSendMoneyActivity.class);
										it.putExtra("contactModel", systemContact);
										it.putExtra("phoneNumber", phoneNum);
										activity.startActivity(it);
										AnalyticsLogger.getInstance().logEventFull("inte_topup",
												"topup_entrance_call_record", null, 0L);
									}
								}
							});
				}
			}
		} else {
			// An unknown number without a call id starts nothing.
			if (callRecord.getCallId() != null) {
				Intent it = new Intent(activity, InteTopupSendMoneyActivity.class);
				it.putExtra("phoneNumber", callRecord.getCallId());
				activity.startActivity(it);
			}
		}

	}

	/**
	 * Inflates the picker layout once from initViews and wraps it in a full-screen focusable popup
	 * that onClick shows at the bottom and dismisses on Done or Cancel.
	 */
	public final void initDatePicker() {
		LayoutInflater inflater = LayoutInflater.from(getContext());
		// init date picker
		View timePickerView = inflater.inflate(LayoutRes2.date_pick_both, null);
		Button btnDone = (Button) timePickerView.findViewById(IdRes.btn_done);
		Button btnCancel = (Button) timePickerView.findViewById(IdRes.btn_cancel);
		monthTab = (TextView) timePickerView.findViewById(IdRes.tv_month);
		weekTab = (TextView) timePickerView.findViewById(IdRes.tv_week);

		// Done, Cancel and both tabs live inside the popup content, not in this view's layout, yet
		// still reach onClick through these registrations.
		btnDone.setOnClickListener(this);
		btnCancel.setOnClickListener(this);
		monthTab.setOnClickListener(this);
		weekTab.setOnClickListener(this);

		View timePickerView2 = timePickerView.findViewById(IdRes.time_picker);
		dateTimePicker = new DateTimePicker(timePickerView2, IdRes.year, IdRes.month, IdRes.day, 2);
		int width = LayoutParams.MATCH_PARENT;
		int height = LayoutParams.MATCH_PARENT;
		datePickerPopup = new PopupWindow(timePickerView, width, height);
		datePickerPopup.setFocusable(true);
		// Gives the popup a fully transparent background drawable, so only the inflated layout is
		// visible.
		datePickerPopup.setBackgroundDrawable(new ColorDrawable(0));

		// The week tab starts selected and the month tab unselected.
		monthTab.setSelected(false);
		weekTab.setSelected(true);
	}

	/**
	 * Creates the popup only once; later calls reuse it, and its callbacks read parsedPhoneNumber
	 * and callUserId when an action fires, not when it is created.
	 */
	public final void initCreditCallPopup() {
		if (null == creditCallPopup) {
			creditCallPopup = new CreditCallPopupWindow(activity);
			creditCallPopup.setClickListeners(new DialogActionListener() {

				@Override
				public void onTertiaryAction() {
					CallUtil.makeCall(activity, parsedPhoneNumber, systemContact);
				}

				@Override
				public void onSecondaryAction() {
					// The activity is finished only when the SMS chat was actually started.
					boolean res = SmsUtil.startSmsChatWithPhoneNumber(activity, parsedPhoneNumber);
					if (res) {
						activity.finish();
					}
				}

				@Override
				public void onQuaternaryAction() {
					// Runs the pre-call quality check for the user id saved by the last
					// callWithPopWindow call.
					startPreCall(callUserId);
				}

				@Override
				public void onPrimaryAction() {
				}
			});
		}
	}

	// Shortens the name with "..." until the invite text fits into the available width
	public final String buildInviteText(String phone) {
		// Builds the full sentence first so its measured width can be compared with the budget
		// taken from CallConfig.mode minus 10 dp of padding.
		String string = activity.getString(StringIds.invite_contact_use_elrania, phone);

		int good_text_length = CallConfig.mode;
		TextPaint paint = inviteView.getPaint();
		int len = (int) paint.measureText(string);
		float density = getResources().getDisplayMetrics().density;
		int outside_padding = (int) (10 * density);
		// len becomes the overflow in pixels; with density 2, padding is 20, so a budget of 400
		// and text measuring 500 give len = 500 - 380 = 120.
		len = len - (good_text_length - outside_padding);
		float atom = paint.measureText(phone);
		// Average width of one character of the name or number; 15 characters measuring 300 px
		// give 20 px each.
		int count_atom = (int) atom / phone.length();
		String dot_string = "...";
		int count_dot = (int) paint.measureText(dot_string);
		// Trimming starts only when the overflow is wider than one average character; otherwise
		// the full text is returned.
		if (len > count_atom) {
			String prefix = phone;
			int tmp_len2 = len + count_dot;
			// tmp_len2 is the overflow plus the width of "..."; with 120 and a 30 px ellipsis that
			// is 150, and 150 / 20 = 7 characters to cut first.
			int tmp_len = tmp_len2 / count_atom;
			while (true) {
				int new_length = prefix.length() - tmp_len;
				int real_last_len = 0;
				// When a cut would leave fewer than two characters, the prefix is cut to that
				// length, or to empty when the result is negative, and the loop ends.
				if (new_length < 2) {
					prefix = prefix.substring(0, Math.max(new_length, 0));
					break;
				}

				prefix = prefix.substring(0, prefix.length() - tmp_len);
				int len_without_dot = (int) paint.measureText(prefix);
				// Continuing the example, 8 kept characters measuring 160 give 160 - 150 = 10,
				// which is under one character, so the next cut is forced up to 1.
				int last_len = len_without_dot - tmp_len2;
				tmp_len = last_len / count_atom;

				if (0 == tmp_len) {
					tmp_len = 1;
				}

				real_last_len = len_without_dot - tmp_len2;

				// The loop ends once the prefix is narrower than overflow plus ellipsis; in the
				// example 7 characters at 140 give -10 and stop it.
				if (real_last_len < 0) {
					break;
				}
			}

			// After trimming, "..." is appended and the text is measured again. If it still
			// overflows, the trimmed prefix goes through the same routine once more, unless it
			// came back unchanged.
			prefix = prefix + dot_string;
			string = activity.getString(StringIds.invite_contact_use_elrania, prefix);

			len = (int) paint.measureText(string);
			len = len - (good_text_length - outside_padding);

			if (len > 0 && !prefix.equals(phone)) {
				string = buildInviteText(prefix);
			}
		}

		return string;
	}

	/**
	 * Broadcasts a layout switch to index 2 carrying the raw number and closes this screen, so the
	 * number is handed to another layout instead of being called here.
	 */
	public final void openDialpad(String phone) {
		TZLog.d("CallRecordDetailView", "no country code for this phone number=" + phone);
		Intent intent = new Intent(BroadcastActions.ACTION_SWITCH_LAYOUT);
		intent.putExtra("layout_index", 2);
		intent.putExtra("phone_number", phone);
		activity.sendBroadcast(intent);
		activity.finish();
	}

	/**
	 * Returns at once for an empty target list; otherwise keeps only targets whose gateway status
	 * is available for the sending number.
	 */
	public final void sendInviteSms(String phoneNumber) {
		if (inviteTargets.size() == 0)
			return;

		ArrayList<String> numbers = SmsUtil.getNumbersWithGatewayStatusAvailable(inviteTargets, phoneNumber);

		TZLog.i("CallRecordDetailView", " handleSmsGatewayReady available list " + Arrays.toString(numbers.toArray()));

		// The invite link joins the language-specific invite URL with AppInfo's temp path and is
		// placed into the invite SMS text.
		String accesstoken = DtUtil.getInviteUrlByLanguage() + AppInfo.getInstance().getTempPath();
		String smsContent = getResources().getString(StringIds.invite_sms_content, accesstoken);

		if (numbers.size() > 0) {
			// Targets are grouped by gateway, and each group gets its own send call with the same
			// content.
			Map<String, ArrayList<String>> pids = SmsManager.getInstance().groupTargetsByGateway(phoneNumber, numbers);

			for (String key : pids.keySet()) {
				TZLog.d("CallRecordDetailView", "pids= " + key + " and value= " + pids.get(key));
				SmsManager.getInstance().sendInviteSmsMessages(phoneNumber, pids.get(key), smsContent);
			}
			// The count passed on is the number of gateway groups, not the number of targets.
			InviteUtil.sendInvite(1, pids.size(), false);
		} else {
			// When no target has an available gateway, the unsupported destination dialog is shown
			// and nothing is sent.
			SmsUtil.showUnsupportedDestinationDialog();
		}
	}

	/**
	 * Fills the header from systemContact and starts the asynchronous detail queries; the rows
	 * appear later, when RecordQueryHandler receives the cursors.
	 */
	public final void bindSystemContact() {
		HeadImgMgr.getInstance().loadHeadImage(systemContact.getContactId(), systemContact.getUserId(),
				systemContact.getSocialID(), systemContact.getPhotoUrl(), headImage);
		nameText.setText(systemContact.getContactNameForUI());
		addContactText.setText(StringIds.contacts_operations_bar_text_favorite);
		blockContactText.setText(StringIds.block_contact);
		// The invite bar appears only when the name is not the fixed "99999999999" string and the
		// contact has no user id (0); otherwise it is hidden.
		if (!("99999999999".equals(systemContact.getContactNameForUI()) || systemContact.getUserId() != 0)) {
			inviteView.setVisibility(VISIBLE);
			setInviteText(systemContact.getContactNameForUI());
		} else {
			inviteView.setVisibility(GONE);
			// With the invite bar gone, the bottom spacer loses its bottom margin so no empty gap
			// stays below the content.
			LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) bottomLayout
					.getLayoutParams();
			lp.bottomMargin = 0;
			bottomLayout.setLayoutParams(lp);
		}
		ContentResolver contentResolver = DTApplication.getInstance().getContentResolver();
		// A fresh handler per bind; its callbacks write into this view's layouts, which each case
		// clears before adding rows.
		RecordQueryHandler queryHandler = new RecordQueryHandler(contentResolver);
		ContactInfoViews.startContactDataQueries(String.valueOf(systemContact.getContactId()), queryHandler);
		// The favorite label is set to the plain text first and replaced with the remove text only
		// when the contact is already a local favorite.
		if (FavoriteManager.getInstance().isLocalFavorite(systemContact.getContactId())) {
			addContactText.setText(StringIds.contacts_operations_bar_text_remove_favorite);
		}
	}

	/**
	 * Hides the header and divider, since there is no contact data, and relabels the bars to
	 * add-to-contact and block-number.
	 */
	public final void bindUnknownNumber() {
		dividerView.setVisibility(GONE);
		infoLayout.setVisibility(GONE);
		addContactText.setText(StringIds.add_to_contact);
		blockContactText.setText(StringIds.block_number);
	}

	public final void initViews(Context context) {
		LayoutInflater.from(context).inflate(LayoutRes2.call_records_detail, this);

		dividerView = findViewById(IdRes.v_divider);
		infoLayout = findViewById(IdRes.ll_info);
		headImage = (ImageView) findViewById(IdRes.iv_head);
		nameText = (TextView) findViewById(IdRes.tv_name);
		companyText = (TextView) findViewById(IdRes.tv_company);
		cheapCallBar = findViewById(IdRes.ll_cheap_call);
		smsBar = findViewById(IdRes.ll_sms);
		sendMoneyBar = findViewById(IdRes.ll_send_money);
		addContactText = (TextView) findViewById(IdRes.tv_add_contact);
		blockContactText = (TextView) findViewById(IdRes.tv_block_contact);
		inviteView = (TextView) findViewById(IdRes.tv_invite_use_elrania);
		callTypeText = (TextView) findViewById(IdRes.call_type_textView);
		phoneLayout = (LinearLayout) findViewById(IdRes.ll_phone);
		emailLayout = (LinearLayout) findViewById(IdRes.ll_email);
		homepageLayout = (LinearLayout) findViewById(IdRes.ll_homepage);
		addressLayout = (LinearLayout) findViewById(IdRes.ll_address);
		dateLayout = (LinearLayout) findViewById(IdRes.ll_date);
		memberLayout = (LinearLayout) findViewById(IdRes.ll_member);
		imLayout = (LinearLayout) findViewById(IdRes.ll_im);
		notesLayout = (LinearLayout) findViewById(IdRes.ll_notes);
		birthdayLayout = (LinearLayout) findViewById(IdRes.ll_birthday);
		noRecordsView = findViewById(IdRes.rl_no_records);
		incomingList = (CallRecordsListView) findViewById(IdRes.v_incoming_list);
		outgoingList = (CallRecordsListView) findViewById(IdRes.v_outgoing_list);
		dateLabelText = (TextView) findViewById(IdRes.tv_date_picker);
		scrollView = (ScrollView) findViewById(IdRes.scrollview);
		datePickerLayout = findViewById(IdRes.ll_date_picker);
		bottomLayout = (LinearLayout) findViewById(IdRes.ll_bottom);

		// The top-up bar is shown only when InteTopupManager reports the user as enabled, and it
		// is not checked again later.
		sendMoneyBar.setVisibility(InteTopupManager.getInstance().isUserEnabled() ? VISIBLE : GONE);
		cheapCallBar.setOnClickListener(this);
		smsBar.setOnClickListener(this);
		sendMoneyBar.setOnClickListener(this);
		addContactText.setOnClickListener(this);
		blockContactText.setOnClickListener(this);
		inviteView.setOnClickListener(this);
		datePickerLayout.setOnClickListener(this);

		initDatePicker();
		// Users with no numbers of their own lose the block bar here; bindCallRecord still sets it
		// visible when findGaldeRia succeeds.
		if (!GaldeRiaNumberManager.getInstance().hasAnyNumber()) {
			blockContactText.setVisibility(GONE);
		}
		// The incoming list is type 1 and the outgoing list type 2; queryTimeListener uses these
		// values to decide which list to requery.
		incomingList.setType(1);
		outgoingList.setType(2);
		incomingList.setOnQueryRecordsTimeChangedListener(queryTimeListener);
		outgoingList.setOnQueryRecordsTimeChangedListener(queryTimeListener);
		// Only the incoming list shows its date picker at first; bindCallRecord and
		// CallRecordHelper switch this afterwards.
		outgoingList.setDatePickerVisibility(GONE);
	}

	/**
	 * Keeps both lists on the same period: when one list reports a new month or week, the other
	 * list is queried for it, and the label, tabs and scroll position follow.
	 */
	public CallRecordsListView.QueryRecordsTimeListener queryTimeListener = new CallRecordsListView.QueryRecordsTimeListener() {

		@Override
		public void onMonthChanged(String month, int type) {
			queriedOtherDate = true;
			currentDate = month;
			// Type 1 is the incoming list, so its change is mirrored to the outgoing list, and any
			// other type is mirrored to the incoming list.
			if (type == 1) {
				outgoingList.queryRecordsMonth(month);
			} else {
				incomingList.queryRecordsMonth(month);
			}
			// Passes 1 to updateDateLabel and setTabSelection for a month; onWeekChanged passes 2
			// for the same helpers.
			CallRecordHelper.toggleDatePicker(incomingList, outgoingList);
			CallRecordHelper.showDatePickerIfFirstVisible(incomingList, outgoingList);
			CallRecordHelper.updateDateLabel(incomingList, outgoingList, noRecordsView, dateLabelText,
					1, currentDate);
			CallRecordHelper.setTabSelection(dateTimePicker, monthTab, weekTab, 1);
			// Posted instead of run at once, so the scroll happens on a later pass of the message
			// loop, after the requeried lists have been laid out.
			handler.post(new Runnable() {

				@Override
				public void run() {
					scrollView.scrollTo(0, 0);
				}
			});
		}

		@Override
		public void onWeekChanged(String date, int type) {
			queriedOtherDate = true;
			currentDate = date;
			if (type == 1) {
				outgoingList.queryRecordsWeek(date);
			} else {
				incomingList.queryRecordsWeek(date);
			}
			CallRecordHelper.toggleDatePicker(incomingList, outgoingList);
			CallRecordHelper.showDatePickerIfFirstVisible(incomingList, outgoingList);
			CallRecordHelper.updateDateLabel(incomingList, outgoingList, noRecordsView, dateLabelText,
					2, currentDate);
			CallRecordHelper.setTabSelection(dateTimePicker, monthTab, weekTab, 2);
			handler.post(new Runnable() {

				@Override
				public void run() {
					scrollView.scrollTo(0, 0);
				}
			});
		}
	};

	public final boolean isCallerBlocked() {
		// Checks the pair formed by the user's own number found by findGaldeRia and the record's
		// call id.
		return GaldeRiaUtil.isNumberBlocked(galdeRia, callRecord.getCallId());
	}

	public final boolean isOwnGaldeRia(String galdeRia) {
		// A null number is never treated as one of the user's own; otherwise a match from
		// GaldeRiaNumberManager decides.
		if (null == galdeRia) {
			return false;
		}

		return null != GaldeRiaNumberManager.getInstance().findMineByNumber(galdeRia);
	}

	/**
	 * Returns true and stores galdeRia only when a number is confirmed as the user's own; on false
	 * the field keeps its old value.
	 */
	public final boolean findGaldeRia() {
		String numberInCallRecord = callRecord.getToGaldeRiaNumber();
		// When the record names a receiving number, only that number is tried; the caller id
		// fallback is used only when the record has none.
		if (numberInCallRecord != null) {
			// private phone number is in the call record
			boolean valid = isOwnGaldeRia(numberInCallRecord);
			if (valid) {
				galdeRia = numberInCallRecord;
				return true;
			}
		} else {
			// private phone number is not in the call record, check the caller id
			String primary = AppInfo.getInstance().getCallerId();
			boolean valid = isOwnGaldeRia(primary);
			if (valid) {
				galdeRia = primary;
				return true;
			}
		}
		return false;
	}

	/**
	 * Flips the favorite state of the whole contact and updates the bar label to the opposite
	 * action.
	 */
	public final void toggleFavorite() {
		if (!FavoriteManager.getInstance().isLocalFavorite(systemContact.getContactId())) {
			FavoriteManager.getInstance().addFavorite(systemContact.getUserId(), systemContact.getContactId());
			addContactText.setText(StringIds.contacts_operations_bar_text_remove_favorite);
		} else {
			FavoriteManager.getInstance().removeFavorite(systemContact.getUserId(), systemContact.getContactId());
			addContactText.setText(StringIds.contacts_operations_bar_text_favorite);
		}
		// Raises flag 2 through LayoutContacts.addUiFlags after every change, whichever way the
		// favorite moved.
		LayoutContacts.addUiFlags(2);
	}

	public final void blockCaller() {
		GaldeRiaUtil.gotoBlockSettingsChecked(activity, galdeRia, callRecord.getCallId());
	}

	public final void startPreCall(long userId) {
		PreCallTestMgr.checkQualityAndCall(activity, userId, false);
	}

	/**
	 * Call type 2 is placed as a local call with the record's call id; every other type goes
	 * through the PSTN pre-call check with the given number.
	 */
	public final void callNumber(String phoneNumber) {
		boolean isLocalCall = false;
		if (callRecord != null && callRecord.getCallType() == 2) {
			isLocalCall = true;
		}
		if (isLocalCall) {
			if (callRecord != null) {
				CallUtil.makeLocalCall(callRecord.getCallId(), null, null);
			}
		} else {
			ContactListItemModel contactModel = DBContactManager
					.getFirstContactByPhone(phoneNumber);
			// The record's receiving number is set as the caller number only around this call
			// attempt and cleared to null right after, so later calls do not inherit it.
			PstnCallManager.getInstance().setCallerNumber(callRecord.getToGaldeRiaNumber());
			AnalyticsLogger.getInstance().logEventWithDetails("pstn_call",
					"pstn_call_entrance_history", null, 0L);
			PreCallTestMgr.checkQualityAndStartPstnCall(activity, phoneNumber, contactModel);
			PstnCallManager.getInstance().setCallerNumber(null);
		}
	}

	/**
	 * Parses the number, sends numbers that cannot be used here to the dialpad, then either calls
	 * directly or opens the credit call popup.
	 */
	public final void callWithPopWindow(String phoneNumber, long userId, View view, boolean isBlockCall) {
		AnalyticsLogger.getInstance().logEventWithDetails("pstn_call",
				"pstn_call_entrance_history", null, 0L);
		TZLog.d("CallRecordDetailView", "onClickForCallWithPopWindow phone = "
				+ phoneNumber);

		String call_id = PhoneNumberParser.parserPhoneNumber(phoneNumber);

		TZLog.d("CallRecordDetailView", "Parsed number " + call_id);

		// When parsing fails but the number has a non-empty country code and is longer than 10
		// characters, the raw number is used as the call id.
		if (null == call_id && !"".equals(DtUtil.getCountryCodeByPhoneNumber(phoneNumber)) && phoneNumber.length() > 10) {
			call_id = phoneNumber;
		}
		boolean bPureDigital = DtUtil
				.isPureDigitalOrStartWithPlus(phoneNumber);
		// Either an isValidNumber result of true or a number that is not purely digits (with an
		// optional leading +) ends in openDialpad, which also finishes this screen.
		if (InputValidator.isValidNumber(call_id) || !bPureDigital) {
			openDialpad(phoneNumber);
			return;
		}

		parsedPhoneNumber = call_id;
		callUserId = userId;
		// A tap on the row's image view with no user id (0 or less) calls at once; every other tap
		// shows the popup, told whether a user id is present.
		if (isBlockCall && userId <= 0) {
			// Call directly without showing the credit call popup.
			CallUtil.makeCall(activity, call_id, systemContact);
		} else {
			initCreditCallPopup();
			creditCallPopup.setupForNumber(callUserId > 0, parsedPhoneNumber);
			creditCallPopup.show(view);
		}
	}

	/**
	 * A ready SIM sends the invite through the device's SMS intent; otherwise it goes through the
	 * app's gateway after network, number and provisioning checks.
	 */
	public final void inviteBySms(String phoneNumber) {
		AnalyticsLogger.getInstance().logEventWithDetails("invite_friends",
				"invite_sms", null, 0L);
		if (DtUtil.isSimReady(activity)) {
			app.util.SmsUtil.sendInviteSmsIntent(activity, phoneNumber, false);
		} else {
			// Either an unreachable network or a missing app connection shows the network error
			// dialog and stops.
			if (NetworkMonitor.Companion.getInstance().isReachable() == false
					|| AppConnectionManager.getInstance().isConnected() == false) {
				DialogUtil.showNetworkErrorDialog(activity);
				return;
			}

			// Without a primary number of the user's own, a warning dialog explains the SMS cannot
			// be sent.
			if (GaldeRiaNumberManager.getInstance().getPrimaryNumber() == null) {
				String title = activity.getString(StringIds.warning);
				String message = activity.getString(StringIds.more_invite_sms_cannot_send);
				String positive = activity.getString(StringIds.ok);
				CustomDialog.createWithNoteAndPrimaryButton(activity, title, message,
						null, positive, new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialogInterface, int i) {
								dialogInterface.dismiss();
							}
						});
				return;
			}

			// The sending number comes from GaldeRiaDataManager's primary item, while the check
			// just above asks GaldeRiaNumberManager.
			final String galdeRiaNumber = GaldeRiaDataManager.getInstance().getPrimaryItem().getPhoneNumber();

			// A number still provisioning, with time left above zero, shows the provisioning
			// dialog instead of sending.
			if (GaldeRiaNumberManager.getInstance().getRestProvisioningTimeByNumber(galdeRiaNumber) > 0) {
				SmsUtil.showProvisioningNumberDialog(activity, galdeRiaNumber);
				return;
			}

			TZLog.d("CallRecordDetailView", "galderia " + galdeRiaNumber);

			inviteTargets = new ArrayList<String>();
			inviteTargets.add(callRecord.getCallId());
			// Targets with no gateway status yet need a gateway query first; targets that already
			// have one go straight to sendInviteSms.
			ArrayList<String> notReceived = SmsUtil.getNumbersWithGatewayStatusNone(inviteTargets, galdeRiaNumber);
			TZLog.i("CallRecordDetailView", "onQuerySMSGateway isSuccess size" + notReceived.size());
			if (notReceived.size() > 0) {

				SmsManager.getInstance().showIndicator(activity);

				// The listener is removed after its single result, and release also clears it if
				// the view goes away first.
				SmsManager.getInstance().setListener(new SmsManager.GatewayCallback() {
					@Override
					public void onGatewayResult(boolean isSuccess) {
						TZLog.i("CallRecordDetailView", "onQuerySMSGateway isSuccess " + isSuccess);
						SmsManager.getInstance().dismissIndicator();
						if (isSuccess) {
							sendInviteSms(galdeRiaNumber);
						} else {
							Toast.makeText(activity, StringIds.prepare_sms_chat_failed,
									Toast.LENGTH_LONG).show();
						}
						SmsManager.getInstance().setListener(null);
					}
				});

				SmsManager.getInstance().querySMSGatewayOfPhoneNumberList(notReceived, galdeRiaNumber);

			} else {
				sendInviteSms(galdeRiaNumber);
			}
		}
	}

	public final void unblockCaller() {
		GaldeRiaUtil.gotoUnblockSettingsChecked(activity, galdeRia, callRecord.getCallId());
	}

	/**
	 * Removes the popup's registrations and the SMS indicator and listener, so no pending callback
	 * acts on this view after it leaves.
	 */
	public void release() {
		dismissCreditCallPopup();
		SmsManager.getInstance().dismissIndicator();
		SmsManager.getInstance().setListener(null);
	}

	/**
	 * Numbers accepted by matchPhoneNumber are returned unchanged; others are processed (leading
	 * "+") or parsed, and the result may be null.
	 */
	public final String formatPhoneNumber(String num) {
		if (null != InputValidator.matchPhoneNumber(num)) {
			return num;
		} else {
			if (num.startsWith("+")) {
				num = PhoneNumberParser.getProcessedString(num);
			} else {
				num = PhoneNumberParser.parserPhoneNumber(num);
			}
			return num;
		}
	}

	/**
	 * Picks one of four labels: unblock or block, each worded for a saved contact or for a bare
	 * number, depending on a contact lookup by call id.
	 */
	public final void updateBlockText() {
		ContactListItemModel contact = ContactDataMgr.getInstance().findContactByPhone(callRecord.getCallId());
		if (isCallerBlocked()) {
			if (null != contact) {
				blockContactText.setText(StringIds.unblock_contact);
			} else {
				blockContactText.setText(StringIds.unblock_number);
			}
		} else {
			if (null != contact) {
				blockContactText.setText(StringIds.block_contact);
			} else {
				blockContactText.setText(StringIds.block_number);
			}
		}
	}

	/**
	 * callRecord is stored first because findGaldeRia and updateBlockText read it.
	 */
	public void bindCallRecord(CallRecord record, boolean isQuickCall) {
		callRecord = record;
		boolean isMyGaldeRia = findGaldeRia();
		if (isMyGaldeRia) {
			blockContactText.setVisibility(VISIBLE);
			updateBlockText();
		} else {
			blockContactText.setVisibility(GONE);
		}
		// The first shown period is the record's own start day in "yyyy/MM/dd".
		currentDate = new SimpleDateFormat("yyyy/MM/dd").format(new Date(callRecord.getStartTime()));
		// Both lists receive the same record, then the helpers decide which picker is visible and
		// what the date label and empty view show.
		incomingList.setCallRecord(record, isQuickCall);
		outgoingList.setCallRecord(record, isQuickCall);
		CallRecordHelper.toggleDatePicker(incomingList, outgoingList);
		CallRecordHelper.showDatePickerIfFirstVisible(incomingList, outgoingList);
		CallRecordHelper.updateDateLabel(incomingList, outgoingList, noRecordsView, dateLabelText,
				1, currentDate);
		// Only unknown numbers reach this branch, so a contact set after this call leaves the
		// header unchanged.
		if (null == systemContact) {
			// The fixed "99999999999" call id hides top-up, invite and add-contact and refreshes
			// the block label; any other number gets the invite bar.
			if ("99999999999".equals(callRecord.getCallId())) {
				sendMoneyBar.setVisibility(GONE);
				inviteView.setVisibility(GONE);
				addContactText.setVisibility(GONE);
				updateBlockText();
			} else {
				// it can invite others
				inviteView.setVisibility(VISIBLE);
				setInviteText(callRecord.getCallId());
			}
		}
		// Delayed by 50 ms so the scroll runs after the lists have had time to take their new
		// records.
		handler.postDelayed(new Runnable() {

			@Override
			public void run() {
				scrollView.scrollTo(0, 0);
			}
		}, 50);

		if (!queriedOtherDate) {
			// Keeps only the list chosen by isCallRecordVisible and shows that list's date picker;
			// this runs only before any other period was queried.
			if (CallRecordHelper.isCallRecordVisible(record)) {
				outgoingList.setVisibility(GONE);
				incomingList.setDatePickerVisibility(VISIBLE);
			} else {
				incomingList.setVisibility(GONE);
				outgoingList.setDatePickerVisibility(VISIBLE);
			}
		}
		// Local calls (type 2) hide the SMS bar, invite bar and empty-records view and show the
		// local call label.
		if (callRecord.getCallType() == 2) {
			smsBar.setVisibility(GONE);
			inviteView.setVisibility(GONE);
			callTypeText.setText(StringIds.keypad_localcall);
			noRecordsView.setVisibility(GONE);
		}
	}

	/**
	 * Single-button dialog whose only action dismisses it, used for numbers that cannot be called
	 * or messaged.
	 */
	public final void showAlert(String title, String message) {
		String positive = activity.getResources().getString(StringIds.ok);
		CustomDialog.createWithNoteAndPrimaryButton(activity, title, message, null,
				positive, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialogInterface, int i) {
						dialogInterface.dismiss();
					}
				});
	}

	public void dismissCreditCallPopup() {
		// Does nothing when the popup was never created.
		if (null != creditCallPopup) {
			creditCallPopup.unregisterAll();
		}
	}

	public void refreshLists() {
		incomingList.refreshAdapter();
		outgoingList.refreshAdapter();
	}

	/**
	 * Refreshes only when the bar is visible, which after binding means a number of the user's own
	 * was found.
	 */
	public void refreshBlockStatus() {
		if (blockContactText.getVisibility() == View.VISIBLE) {
			updateBlockText();
		}
	}

	/**
	 * Falls back to the record's start month when no period is stored; otherwise turns the first
	 * two "/" parts into "yyyy-MM".
	 */
	public String getCurrentMonth() {
		if (null == currentDate || currentDate.isEmpty()) {
			return new SimpleDateFormat("yyyy-MM").format(new Date(callRecord
					.getStartTime()));
		}
		String[] yearMonth = currentDate.split("/");
		return yearMonth[0] + "-" + yearMonth[1];
	}

	public String getGaldeRia() {
		return galdeRia;
	}

	/**
	 * The three actions on the call id refuse the fixed "99999999999" number: call and SMS show an
	 * alert, invite does nothing.
	 */
	@Override
	public void onClick(View v) {
		int id = v.getId();
		if (id == IdRes.ll_cheap_call) {
			if (!callRecord.getCallId().equals("99999999999")) {
				callNumber(callRecord.getCallId());
			} else {
				showAlert(activity.getResources().getString(StringIds.call_failed),
						activity.getResources().getString(StringIds.call_failed_invalid_number));
			}
		} else if (id == IdRes.ll_sms) {
			if (!callRecord.getCallId().equals("99999999999")) {
				SmsUtil.startSmsChatWithPhoneNumber(activity, callRecord.getCallId());
			} else {
				showAlert(activity.getResources().getString(StringIds.send_failed),
						activity.getResources().getString(StringIds.sms_failed_sms_provider_number_anonymous));
			}
		} else if (id == IdRes.tv_add_contact) {
			// The same bar toggles the favorite for a known contact and adds the number to
			// contacts for an unknown one.
			if (null != systemContact) {
				toggleFavorite();
			} else {
				addNumberToContacts(callRecord.getCallId());
			}
		} else if (id == IdRes.tv_block_contact) {
			if (isCallerBlocked()) {
				unblockCaller();
			} else {
				blockCaller();
			}
		} else if (id == IdRes.tv_invite_use_elrania) {
			if (!callRecord.getCallId().equals("99999999999")) {
				inviteBySms(callRecord.getCallId());
			}
		} else if (id == IdRes.ll_date_picker) {
			datePickerPopup.showAtLocation(this, Gravity.BOTTOM, 0, 0);
		} else if (id == IdRes.tv_month) {
			CallRecordHelper.setTabSelection(dateTimePicker, monthTab, weekTab, 1);
			// After a tab switch both lists get the picker's hide-day mode, so their date pickers
			// follow the selected month or week mode.
			incomingList.setDatePickerMode(dateTimePicker.getHideDayMode());
			outgoingList.setDatePickerMode(dateTimePicker.getHideDayMode());
		} else if (id == IdRes.tv_week) {
			CallRecordHelper.setTabSelection(dateTimePicker, monthTab, weekTab, 2);
			incomingList.setDatePickerMode(dateTimePicker.getHideDayMode());
			outgoingList.setDatePickerMode(dateTimePicker.getHideDayMode());
		} else if (id == IdRes.btn_cancel) {
			datePickerPopup.dismiss();
		} else if (id == IdRes.btn_done) {
			// The picker's formatted selection becomes currentDate and is applied to both lists
			// before the popup closes; Cancel closes it without changes.
			String date = dateTimePicker.formatSelection();
			currentDate = date;
			CallRecordHelper.filterAllCallRecords(incomingList, outgoingList, scrollView, noRecordsView,
					dateLabelText, dateTimePicker, handler, date);
			datePickerPopup.dismiss();
		} else if (id == IdRes.ll_send_money) {
			startTopup();
		}
 	}

	public void setActivity(DTActivity act) {
		activity = act;
	}

	/**
	 * Binds the header right away, so the activity must already be set; null selects the
	 * unknown-number layout.
	 */
	public void setSystemContact(ContactListItemModel contact) {
		systemContact = contact;
		if (null != systemContact) {
			bindSystemContact();
		} else {
			bindUnknownNumber();
		}
	}

	/**
	 * Receives the contact-data cursors started in bindSystemContact; each token fills one layout,
	 * clearing it first so repeated results do not duplicate rows.
	 */
	public class RecordQueryHandler extends AsyncQueryHandler {

		public RecordQueryHandler(ContentResolver cr) {
			super(cr);
		}

		@Override
		public void onQueryComplete(int token, Object cookie, Cursor cursor) {
			// Tokens 1 to 10 map to company, phone, email, homepage, address, birthday, date,
			// member, IM and notes; any other token is ignored.
			switch (token) {
				case 1:

					if (cursor != null) {
						ContactInfoViews.bindAddressText(cursor, companyText);
						cursor.close();
					}
					break;
				case 3:

					emailLayout.removeAllViews();

					if (cursor != null) {
						while (cursor.moveToNext()) {
							int type = cursor.getInt(0);
							String value = cursor.getString(1);

							// Types below 1 are raised to 1, so the index type - 1 into the label
							// array never goes below 0.
							if (type < 1) {
								type = 1;
							}

							ContactInfoViews.addEmailItem(emailLayout, activity,
									PhoneTypeUtil.emailTypes[type - 1], value);

						}
						cursor.close();
						ContactInfoViews.hideLastDivider(emailLayout);
					}
					break;
				case 4:
					homepageLayout.removeAllViews();

					if (cursor != null) {
						while (cursor.moveToNext()) {
							int type = cursor.getInt(0);
							String value = cursor.getString(1);

							if (type < 1) {
								type = 1;
							}

							ContactInfoViews.addInfoItem(homepageLayout, activity,
									PhoneTypeUtil.homepageTypes[type - 1], value);
						}
						cursor.close();
						ContactInfoViews.hideLastDivider(homepageLayout);
					}
					break;
				case 5:
					addressLayout.removeAllViews();

					if (cursor != null) {
						while (cursor.moveToNext()) {
							int type = cursor.getInt(0);
							String street = cursor.getString(1);
							String city = cursor.getString(2);
							String region = cursor.getString(3);
							String postCode = cursor.getString(4);
							String country = cursor.getString(5);

							if (type < 1) {
								type = 1;
							}

							ContactInfoViews.addAddressItem(addressLayout, activity,
									PhoneTypeUtil.addressTypes[type - 1], street, city,
									region, postCode, country);
						}
						cursor.close();
						ContactInfoViews.hideLastDivider(addressLayout);

					}
					break;
				case 6:
					birthdayLayout.removeAllViews();

					if (cursor != null) {

						while (cursor.moveToNext()) {
							String value = cursor.getString(0);
							ContactInfoViews.addInfoItemIfNotEmpty(birthdayLayout, activity, activity
									.getResources().getString(
											StringIds.profile_birthday), value);
						}
						cursor.close();
						ContactInfoViews.hideLastDivider(birthdayLayout);
					}
					break;
				case 2:
					phoneLayout.removeAllViews();

					if (cursor != null) {
						while (cursor.moveToNext()) {
							int type = cursor.getInt(0);
							final String number = cursor.getString(1);
							// Rows without a number are skipped and get no phone item.
							if (number == null) {
								continue;

							}
							boolean isFavorite = FavoriteManager.isContactFavorite(systemContact.getContactId(), number);
							if (type < 1) {
								type = 1;
							}

							// Phone types above 20 are shown with the label for type 6.
							if (type > 20) {
								type = 6;
							}

							String displayNumber = formatPhoneNumber(number);

							// When formatting yields null, the raw number from the cursor is shown
							// and used for calls.
							if (null == displayNumber) {
								displayNumber = number;
							}

							long tmpUserId = DBContactManager
									.getUserIdByPhoneNum(number);
							final String clickedNumber = displayNumber;
							ContactInfoViews.addPhoneItem(phoneLayout, activity,
									PhoneTypeUtil.getPhoneType(type), displayNumber,
									tmpUserId, isFavorite, new View.OnClickListener() {

										@Override
										public void onClick(View v) {
											// A tap on the row's image view counts as a block
											// call, which with no user id calls without the popup.
											boolean isBlockCall = (v instanceof ImageView) ? true : false;
											callWithPopWindow(clickedNumber, tmpUserId, v, isBlockCall);
										}
									});
						}

						cursor.close();
						ContactInfoViews.hideLastDivider(phoneLayout);
					}
					break;
				case 9:
					imLayout.removeAllViews();

					if (cursor != null) {
						while (cursor.moveToNext()) {
							final int type = cursor.getInt(0);
							final String value = cursor.getString(1);
							int newType = type;

							if (newType < 1) {
								newType = 1;
							}
							ContactInfoViews.addInfoItem(imLayout, activity,
									PhoneTypeUtil.addressTypes[newType - 1], value);

						}
						cursor.close();
						ContactInfoViews.hideLastDivider(imLayout);
					}
					break;
				case 10:
					notesLayout.removeAllViews();

					if (cursor != null) {
						while (cursor.moveToNext()) {
							final String value = cursor.getString(0);

							ContactInfoViews.addInfoItemIfNotEmpty(notesLayout, activity, activity
									.getResources().getString(
											StringIds.contacts_add_notes), value);
						}
						cursor.close();
						ContactInfoViews.hideLastDivider(notesLayout);
					}
					break;
				case 7:

					dateLayout.removeAllViews();

					if (cursor != null) {
						while (cursor.moveToNext()) {
							int type = cursor.getInt(0);
							String startDate = cursor.getString(1);

							if (type < 1) {
								type = 1;
							}

							ContactInfoViews.addInfoItem(dateLayout, activity,
									PhoneTypeUtil.dateTypes[type - 1], startDate);

						}
						cursor.close();
					}
					break;
				case 8:

					memberLayout.removeAllViews();

					if (cursor != null) {
						while (cursor.moveToNext()) {
							int type = cursor.getInt(0);
							String name = cursor.getString(1);

							if (type < 1) {
								type = 1;
							}

							ContactInfoViews.addInfoItem(memberLayout, activity,
									PhoneTypeUtil.relationTypes[type - 1], name);

						}
						cursor.close();
						ContactInfoViews.hideLastDivider(memberLayout);
					}
					break;
				default:
					break;
			}
		}
	}

	/**
	 * Underlines everything except the last three characters, which after trimming are the
	 * appended "...".
	 */
	private void setInviteText(String phone) {
		String text = buildInviteText(phone);
		SpannableString s = new SpannableString(text);
		s.setSpan(new UnderlineSpan(), 0, text.length() - 3,
				Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
		inviteView.setText(s);
	}

}
