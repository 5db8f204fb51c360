/*
 * Shows the detail screen for one call-history entry: the caller's name, photo and ID, the
 * contact's address-book data, and incoming and outgoing call lists filtered by month or week.
 * onCreate reads the CallRecord and flags from the Intent, binds the views, then setupContent and
 * refreshHeader decide which sections are visible from what the contact caches know about the call
 * id. Address-book rows arrive through CallRecordQueryHandler, and tapping a phone row leads to
 * dialPhoneNumber and a lazily built popup of SMS and call actions. Block, unblock, delete and
 * nickname edits send requests and show a wait dialog; refreshReceiver listens for the completion
 * broadcasts, cancels that dialog, and redraws or finishes the screen. The date picker popup, the
 * two call-record lists and needsRefresh together decide how onResume filters the records.
 */
package me.elrania.app.im.activity;

import android.app.Activity;
import android.content.AsyncQueryHandler;
import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.ScrollView;
import android.widget.TextView;

import app.analytics.AnalyticsLogger;
import app.call.CallManager;
import contacts.ContactInfoViews;
import app.callhistory.db.DBContactManager;
import app.callhistory.db.FavoriteManager;
import app.dialog2.CloseClickListener;
import app.dialog2.DialogActionListener;
import app.data.setting.EmptyModelF;
import app.invite.InviteFriendUtil;
import app.core.AppInfo;
import app.core.ChatManager;
import app.core.ContactDataMgr;
import app.core.ContactIdCache;
import app.core.ContactManager;
import app.core.ContactUtil;
import app.core.DeactiveUserManager;
import app.core.DeviceManager;
import app.core.UnblockUserManager;
import app.core.UnknownUserManager;
import app.resources.DrawableRes;
import app.resources.IdRes;
import app.resources.LayoutRes2;
import app.resources.StringIds;
import i.a.a.a.sms.SmsUtil;
import app.util.BroadcastActions;
import app.util.CallRecordHelper;
import app.util.DialogUtil;
import app.util.InputValidator;
import app.util.KeyboardUtil;
import app.util.MessageTools;
import app.util.NameTextUtil;
import app.util.PhoneTypeUtil;
import app.ui.guide.PopupMenu;
import app.ui.datepicker.DateTimePicker;

import java.text.SimpleDateFormat;
import java.util.Date;

import me.elrania.app.im.call.CallUtil;
import me.elrania.app.im.call.PreCallTestMgr;
import me.elrania.app.im.dialog.CreditCallPopupWindow;
import me.elrania.app.im.entity.ContactListItemModel;
import me.elrania.app.im.entity.GroupModel;
import me.elrania.app.im.headimg.HeadImgMgr;
import me.elrania.app.im.history.CallRecord;
import me.elrania.app.im.invite.InviteFriendMgr;
import me.elrania.app.im.layouts.LayoutContacts;
import me.elrania.app.im.manager.AppConnectionManager;
import me.elrania.app.im.manager.DTApplication;
import me.elrania.app.im.tp.TpClient;
import me.elrania.app.im.util.DtUtil;
import me.elrania.app.im.util.PhoneNumberParser;
import me.elrania.app.im.view.CallRecordsListView;
import me.elrania.app.im.view.RecyclingImageView;
import me.syvovik.app.im.log.TZLog;

/**
 * Every view and piece of screen state is a field so the anonymous listeners, refreshReceiver and
 * the inner query handler can reach them. bindViews must run before any method that touches a view
 * field, or those fields are still null.
 */
public class HistoryItemDetailActivity extends DTActivity implements View.OnClickListener {
    /**
     * Set to this in onCreate; the dial popup and its listener use it as the Context, and
     * confirmBlockUser casts it to DTActivity.
     */
    public Activity activity;
    /**
     * User id that detailPopup's fourth action passes to startPreCall; startPreCall does nothing
     * unless CallManager allows calling that id.
     */
    public long pendingCallId = 0;

    public LinearLayout backButtonLayout;
    public LinearLayout msgButtonLayout;
    public LinearLayout callButtonLayout;
    public LinearLayout pttButtonLayout;
    public LinearLayout inviteLayout;
    public TextView usernameText;
    public LinearLayout unblockLayout;
    public RecyclingImageView photoView;
    public TextView nameText;
    public TextView companyText;
    public TextView idText;
    public LinearLayout phoneLayout;
    public LinearLayout emailLayout;
    public LinearLayout homepageLayout;
    public LinearLayout addressLayout;
    public LinearLayout dateLayout;
    public LinearLayout memberLayout;
    public LinearLayout imLayout;
    public LinearLayout notesLayout;
    public LinearLayout birthLayout;
    public CallRecordsListView incomingList;
    public CallRecordsListView outgoingList;
    public TextView favoriteText;
    public TextView deleteUserText;
    public View operationLayout;
    public ImageView fbIconView;
    public View idLayout;
    public View idTipView;
    public Handler handler;
    public View noRecordsView;
    public ScrollView scrollView;
    public TextView datePickerText;
    public View datePickerLayout;
    public DateTimePicker datePicker;
    public PopupWindow datePickerPopup;
    public TextView monthText;
    public TextView weekText;
    public String dateString;
    public View editLayout;
    public LinearLayout editMenuLayout;
    public View displayLayout;
    public EditText nicknameEditText;
    public Button editNicknameButton;
    public View cancelButton;
    /**
     * Set by either records-time callback once the user changes the month or week; onResume then
     * re-filters both lists instead of only the list that the call record belongs to.
     */
    public boolean needsRefresh = false;

    /**
     * Read from the ismissed extra, false when absent, and passed with callRecord to both lists in
     * setupContent.
     */
    public boolean missed;
    /**
     * Number used by detailPopup's actions; its second action dials tel:+ followed by this value,
     * and only when the value is non-empty.
     */
    public String callNumber = "";
    public CreditCallPopupWindow detailPopup;
    public View displayOperateLayout;
    public LinearLayout historyInfoLayout;
    /**
     * Optional title extra; when non-null and non-empty it replaces the title that MessageTools
     * derives from the user id.
     */
    public String title;
    /**
     * Current async handler for the address-book queries; onDestroy drops its queued messages so
     * no onQueryComplete result is handled after the screen is destroyed.
     */
    public AsyncQueryHandler queryHandler;
    /**
     * Record from the callrecord extra; most methods treat its call id as a numeric user or group
     * id, and the ones using Long.valueOf throw NumberFormatException if it is not numeric.
     */
    public CallRecord callRecord;
    /**
     * Contact for the call id, looked up once in onCreate and never re-fetched by the shown code;
     * it may be null, so the nickname, favorite and delete paths either check it or run only after
     * a check.
     */
    public ContactListItemModel contactModel;

    /**
     * User id of the number last tapped in dialPhoneNumber; dialPopup's fourth action reads it at
     * click time, so it has to be set before the popup is shown.
     */
    public long pendingUserId;

    /**
     * Builds the date picker popup once from its own layout. The done, cancel, month and week
     * views route their clicks to this activity's onClick, and setupContent later reads
     * datePicker.getHideDayMode, so this must run before both.
     */
    public final void initDatePicker() {
        LayoutInflater inflater = LayoutInflater.from(this);
        View picker = inflater.inflate(LayoutRes2.date_pick_both, null);
        Button done = picker.findViewById(IdRes.btn_done);
        Button cancel = picker.findViewById(IdRes.btn_cancel);
        monthText = picker.findViewById(IdRes.tv_month);
        weekText = picker.findViewById(IdRes.tv_week);

        done.setOnClickListener(this);
        cancel.setOnClickListener(this);
        monthText.setOnClickListener(this);
        weekText.setOnClickListener(this);
        datePicker = new DateTimePicker(picker.findViewById(IdRes.time_picker), IdRes.year, IdRes.month, IdRes.day, 2);
        // The popup fills the screen and is focusable, so it takes touch and key input until
        // btn_done or btn_cancel dismisses it; the ColorDrawable built from 0 gives it a fully
        // transparent background.
        datePickerPopup = new PopupWindow(picker, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        datePickerPopup.setFocusable(true);
        datePickerPopup.setBackgroundDrawable(new ColorDrawable(0));

        // The picker opens with the week tab marked as selected and the month tab unselected.
        monthText.setSelected(false);
        weekText.setSelected(true);
    }

    /**
     * Wires the inline nickname editor: losing focus closes it, every text change is validated,
     * and the Done key saves. setupContent calls this only for non-group records, and the Done
     * path dereferences contactModel, which showNicknameEditor only opens the editor for when
     * contactModel is non-null.
     */
    public final void initNicknameEditor() {
        nicknameEditText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // Leaving the field without Done swaps back to the display layout and hides the
                // keyboard; the typed text is not saved on this path, only on Done.
                if (!hasFocus) {
                    editLayout.setVisibility(View.GONE);
                    displayLayout.setVisibility(View.VISIBLE);
                    KeyboardUtil.hideKeyboard(HistoryItemDetailActivity.this, nicknameEditText);
                }
            }
        });
        nicknameEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence str, int start, int before, int count) {
                // Both checks run on the trimmed text, so leading and trailing spaces never count
                // toward the 64-byte limit and never trigger the special-character warning.
                String trim = str.toString().trim();

                //非法字符回调
                if (NameTextUtil.containsSpecialChars(trim) ||
                        NameTextUtil.exceedsBytes(trim, 64)) {
                    // Runs when the warning dialog is closed: the window switches to adjust-pan
                    // mode and the keyboard is reopened 200 ms later through handler, on a later
                    // turn of the main loop rather than inside the dialog callback.
                    CloseClickListener listener = new CloseClickListener() {
                        @Override
                        public void onCloseClick() {
                            getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
                            handler.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    KeyboardUtil.showKeyboard(HistoryItemDetailActivity.this);
                                }
                            }, 200);
                        }
                    };
                    // validateName also gets the start and count of the edited range and the close
                    // listener, so it can build the replacement text from that range and show the
                    // warning dialog itself.
                    String NewName = NameTextUtil.validateName(trim, HistoryItemDetailActivity.this, listener, start, count);
                    TZLog.d("HistoryItemDetailActivity", "onTextChanged...str=" + str.toString() + "; toShow=" + NewName);
                    // Setting the text runs this watcher again with the replacement; the cursor is
                    // then placed at the length of the trimmed replacement.
                    nicknameEditText.setText(NewName);
                    nicknameEditText.setSelection(nicknameEditText.getText().toString().trim().length());
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
            @Override
            public void afterTextChanged(Editable s) {}
        });
        nicknameEditText.setImeOptions(EditorInfo.IME_ACTION_DONE);
        nicknameEditText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Saves only when the text differs from both the raw contact name and the current
                // nickname. For example, with raw name Robert and nickname Bob, typing Robert or
                // Bob changes nothing, while Rob updates the model, the local data store, the name
                // label, the server and the name cache.
                if (actionId == EditorInfo.IME_ACTION_DONE) {

                    final String nickname = nicknameEditText.getText().toString();
                    if (!nickname.equals(contactModel.getContactNameRaw()) && !nickname.equals(contactModel.getNickName())) {
                        // The model is updated first because resetNameText and
                        // getContactNameForUI, called below, read the new nickname back from it.
                        contactModel.setNickName(nickname);
                        ContactDataMgr.getInstance().updateNickName(contactModel.getUserId(), nickname);
                        resetNameText();
                        TpClient.getInstance().changeFriendNickname(0, 0, contactModel.getUserId(), nickname);
                        //设置nickname后需要重新显示，将其存入名称缓存中
                        ContactIdCache.getInstance().putId(contactModel.getUserId(), contactModel.getContactNameForUI());
                    } else {
                        //两者相等（不更新）
                        nickname.length();
                    }
                    // Whether or not anything was saved, Done closes the editor, restores the
                    // display layout and hides the keyboard.
                    editLayout.setVisibility(View.GONE);
                    displayLayout.setVisibility(View.VISIBLE);
                    KeyboardUtil.hideKeyboard(HistoryItemDetailActivity.this, nicknameEditText);
                }
                // Returning false leaves the IME action unconsumed, so the framework's default
                // Done handling still runs after this.
                return false;
            }
        });
    }

    /**
     * Hides all nine address-book sections; the DEACTIVE_USER branch of refreshReceiver calls it
     * so details of a deactivated user no longer show.
     */
    public final void hideDetailLayouts() {
        phoneLayout.setVisibility(View.GONE);
        emailLayout.setVisibility(View.GONE);
        homepageLayout.setVisibility(View.GONE);
        addressLayout.setVisibility(View.GONE);
        dateLayout.setVisibility(View.GONE);
        memberLayout.setVisibility(View.GONE);
        imLayout.setVisibility(View.GONE);
        notesLayout.setVisibility(View.GONE);
        birthLayout.setVisibility(View.GONE);
    }

    /**
     * Looks up every view by id and then builds the date picker popup; it needs setContentView to
     * have run, and setupContent reads almost every field it sets.
     */
    public final void bindViews() {
        backButtonLayout = findViewById(IdRes.history_item_detail_back);
        photoView = findViewById(IdRes.contacts_info_photo);
        fbIconView = findViewById(IdRes.iv_fb);

        nameText = findViewById(IdRes.contacts_info_name);
        companyText = findViewById(IdRes.contacts_info_company);
        idText = findViewById(IdRes.contacts_info_id);

        editNicknameButton = findViewById(IdRes.profile_btn_edit_nickname);
        editLayout = findViewById(IdRes.contact_info_edit_layout);
        displayLayout = findViewById(IdRes.contact_info_display_layout);
        nicknameEditText = findViewById(IdRes.profile_et_inputnick);
        cancelButton = findViewById(IdRes.profile_btn_cancle);

        idLayout = findViewById(IdRes.contacts_info_id_layout);
        idTipView = findViewById(IdRes.tv_id_tip);
        displayOperateLayout = findViewById(IdRes.contact_info_display_operate);

        historyInfoLayout = findViewById(IdRes.history_info);
        msgButtonLayout = findViewById(IdRes.contacts_info_elrania_btn_msg);
        callButtonLayout = findViewById(IdRes.contacts_info_elrania_btn_call);
        pttButtonLayout = findViewById(IdRes.contacts_info_elrania_btn_ptt);
        inviteLayout = findViewById(IdRes.history_detail_info_invite);
        usernameText = findViewById(IdRes.history_detail_info_btn_username);
        unblockLayout = findViewById(IdRes.history_detail_info_unblock);

        phoneLayout = findViewById(IdRes.history_info_phone_layout);
        emailLayout = findViewById(IdRes.history_info_email_layout);
        homepageLayout = findViewById(IdRes.history_info_homepage_layout);
        addressLayout = findViewById(IdRes.history_info_address_layout);
        dateLayout = findViewById(IdRes.history_info_date_layout);
        memberLayout = findViewById(IdRes.history_info_member_layout);
        imLayout = findViewById(IdRes.history_info_im_layout);
        notesLayout = findViewById(IdRes.history_info_notes_layout);
        birthLayout = findViewById(IdRes.history_info_birth_layout);

        incomingList = findViewById(IdRes.v_incoming_list);
        outgoingList = findViewById(IdRes.v_outgoing_list);
        favoriteText = findViewById(IdRes.tv_add_favorite);
        deleteUserText = findViewById(IdRes.tv_delete_user);

        operationLayout = findViewById(IdRes.ll_history_operation);
        noRecordsView = findViewById(IdRes.rl_no_records);
        scrollView = findViewById(IdRes.history_detail_scrollView);
        datePickerText = findViewById(IdRes.tv_date_picker);
        datePickerLayout = findViewById(IdRes.ll_date_picker);
        editMenuLayout = findViewById(IdRes.contacts_info_edit);
        initDatePicker();
    }

    /**
     * Asks for confirmation, then blocks the contact, removes them from favorites and shows a wait
     * dialog. The BLOCK_UNBLOCK_FRIEND_COMPLETE branch of refreshReceiver cancels that dialog and
     * finishes the screen when the broadcast user id matches this record; if nothing arrives in
     * time the timeout shows a network error dialog instead.
     */
    public final void confirmBlockUser() {
        // activity is this screen, which extends DTActivity, so the cast holds.
        final DTActivity dtActivity = (DTActivity) activity;

        DialogUtil.showBlockFriendDialog(dtActivity, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

                UnblockUserManager.getInstance().blockUser2(contactModel.getUserId());
                FavoriteManager.getInstance().removeElraniaFavorite(contactModel.getUserId());
                dtActivity.showDialogWithCallback(StringIds.wait, new TimeoutListener() {
                    @Override
                    public void onTimeout() {
                        DialogUtil.showNetworkHttpErrorDialog();
                    }
                });

            }
        });
    }

    /**
     * Used when a tapped number cannot be dialled as it stands: broadcasts OPEN_PHONE_NUMBER_ENTRY
     * with layout_index 2 and the raw number for a receiver elsewhere, then closes this screen.
     */
    public final void openPhoneNumberEntry(String numberStr) {
        TZLog.d("HistoryItemDetailActivity", "no country code for this phone number=" + numberStr);
        Intent broadcastIntent = new Intent(BroadcastActions.OPEN_PHONE_NUMBER_ENTRY);
        broadcastIntent.putExtra("layout_index", 2);
        broadcastIntent.putExtra("phone_number", numberStr);
        activity.sendBroadcast(broadcastIntent);
        finish();
    }

    /**
     * Starts a free call only when CallManager allows calling this user; the network quality check
     * runs before any call is placed.
     */
    public final void startPreCall(long userId) {
        if (CallManager.getInstance().canCallUser(userId)) {
            PreCallTestMgr.checkNetworkQualityBeforeFreeCall(this, userId);
        }
    }

    /**
     * Number prepared by dialPhoneNumber; dialPopup's SMS and call actions read it at click time,
     * not when the popup is built.
     */
    public String phoneNumber;

    public CreditCallPopupWindow dialPopup;

    /**
     * Creates dialPopup on first use and keeps it for later taps. Its listener reads phoneNumber
     * and pendingUserId from the fields each time, so one popup serves every phone row; onDestroy
     * unregisters it.
     */
    public final void ensureDialPopup() {
        if (dialPopup == null) {
            dialPopup = new CreditCallPopupWindow(activity);
            dialPopup.setClickListeners(new DialogActionListener() {
                // The first action has no behaviour in this popup.
                @Override public void onPrimaryAction() {}

                @Override
                public void onSecondaryAction() {
                    // The screen closes only when the SMS chat actually started; otherwise it
                    // stays open.
                    if (SmsUtil.startSmsChatWithPhoneNumber(activity, phoneNumber)) {
                        activity.finish();
                    }
                }

                @Override
                public void onTertiaryAction() {
                    // Chooses the call route in order: with sync enabled it logs the analytics
                    // event and lets PreCallTestMgr place the call with contactModel; otherwise it
                    // dials in when supported, and else starts the call directly.
                    if (AppInfo.getInstance().getSyncEnabled()) {
                        AnalyticsLogger.getInstance().logEventWithDetails("pstn_call", "pstn_call_entrance_contact_info", null, 0L);
                        PreCallTestMgr.placeCall(activity, phoneNumber, contactModel);
                    } else if (AppInfo.getInstance().isDialInSupported()) {
                        CallUtil.dialInCall(activity, phoneNumber);
                    } else {
                        CallUtil.startCall(phoneNumber, null);
                    }
                }

                @Override
                public void onQuaternaryAction() {
                    // Free call to the user id that owns the tapped number, subject to the same
                    // CallManager check as startPreCall.
                    startPreCall(pendingUserId);
                }
            });
        }
    }

    /**
     * Decides how a tapped contact number is called. The parsed number is used when the parser
     * accepts it; otherwise a raw number with a recognised country code may be used as is. If no
     * number results, or the raw text holds anything but digits or a leading plus, the user goes
     * to manual number entry; otherwise the popup opens anchored at the tapped view.
     */
    public final void dialPhoneNumber(String numberStr, long userId, View v) {
        AnalyticsLogger.getInstance().logEventWithDetails("pstn_call", "pstn_call_entrance_history", null, 0L);
        String provePhoneNumber = PhoneNumberParser.parserPhoneNumber(numberStr);

        // Use the raw number when it already carries a country code
        if (provePhoneNumber == null && !("".equals(DtUtil.getCountryCodeByPhoneNumber(numberStr))) && numberStr.length() > 10) {
            provePhoneNumber = numberStr;
        }

        // The digit check tests the original numberStr, not provePhoneNumber, so raw text with
        // spaces or dashes goes to manual entry even when parsing succeeded.
        if (InputValidator.isEmptyNumber(provePhoneNumber) || !DtUtil.isPureDigitalOrStartWithPlus(numberStr)) {
            openPhoneNumberEntry(numberStr);
        } else {
            phoneNumber = provePhoneNumber;
            pendingUserId = userId;
            ensureDialPopup();
            // The first argument is true only when the number resolved to a user id above 0; both
            // fields are set before this so the popup's actions see the new number.
            dialPopup.setupForNumber(pendingUserId > 0, phoneNumber);
            dialPopup.show(v);
        }
    }

    /**
     * Starts the address-book queries for one contact id; the results come back in
     * CallRecordQueryHandler.onQueryComplete, one token per section. Each call replaces
     * queryHandler with a fresh handler.
     */
    public final void queryContactDetails(String contactId) {
        queryHandler = new CallRecordQueryHandler(DTApplication.getInstance().getContentResolver());
        ContactInfoViews.startContactDataQueries(contactId, queryHandler);
    }

    /**
     * Opens the inline editor prefilled with the name shown in the UI and shows the keyboard. With
     * no contactModel it only logs an error and leaves the display layout as it is.
     */
    public final void showNicknameEditor() {
        if (contactModel != null) {
            displayLayout.setVisibility(View.GONE);
            editLayout.setVisibility(View.VISIBLE);
            nicknameEditText.requestFocus();
            nicknameEditText.setText(contactModel.getContactNameForUI());
            // Selecting from 0 to the text length selects the whole prefilled name, so the first
            // keystroke replaces it.
            nicknameEditText.setSelection(0, nicknameEditText.getText().length());
            KeyboardUtil.showKeyboard(HistoryItemDetailActivity.this);
        } else {
            TZLog.e("HistoryItemDetailActivity", "model is null while mType is Elrania");
        }
    }

    /**
     * Confirms, then asks the server to end the friendship, removes the favorite and any friend
     * request, and shows the wait dialog. FRIEND_ACTION_COMPLETE or FRIEND_DELETED in
     * refreshReceiver later closes the dialog or the screen; if contactModel is null when the user
     * confirms, nothing is sent.
     */
    public final void confirmDeleteFriend() {
        DialogUtil.showDeleteFriendDialog(this, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (contactModel == null) {
                    return;
                }
                // The user id is stored in ContactManager.lastCheckTime before the delete request
                // goes out.
                ContactManager.lastCheckTime = contactModel.getUserId();
                TpClient.getInstance().deleteFriendRelationship(0, 0, contactModel.getUserId());
                FavoriteManager.getInstance().removeElraniaFavorite(contactModel.getUserId());
                InviteFriendMgr.getInstance().removeFriendRequest(String.valueOf(contactModel.getUserId()));
                showWaitDialog();
            }
        });
    }

    /**
     * Rebuilds the name label from contactModel, which must be non-null. Without a nickname it
     * shows the raw name; with one it shows nickname(raw), so Bob and Robert give Bob(Robert).
     * When the number must be shown, the show-number string is concatenated instead: raw name then
     * number, or nickname, number, raw name.
     */
    public final void resetNameText() {
        boolean noNick = false;
        // A null or empty nickname counts as no nickname.
        if (contactModel.getNickName() == null || contactModel.getNickName().isEmpty()) {
            noNick = true;
        }

        TZLog.d("HistoryItemDetailActivity", "resetElraniaNameTextView, noNick:" + noNick);

        String contactNameRaw = contactModel.getContactNameRaw();
        String contactShowNumString = contactModel.getContactShowNumString();
        String nickName = contactModel.getNickName();

        TZLog.d("HistoryItemDetailActivity", "resetElraniaNameTextView, contactNameRaw:" + contactNameRaw);
        TZLog.d("HistoryItemDetailActivity", "resetElraniaNameTextView, contactShowNum:" + contactShowNumString);
        TZLog.d("HistoryItemDetailActivity", "resetElraniaNameTextView, nickName:" + nickName);
        TZLog.d("HistoryItemDetailActivity", "resetElraniaNameTextView, isNeedShowNum:" + contactModel.isNeedShowNum());

        if (contactModel.isNeedShowNum()) {
            String nameNumStr = "";
            if (noNick) {
                nameNumStr = contactModel.getContactNameRaw() + contactModel.getContactShowNumString();
            } else {
                nameNumStr = contactModel.getNickName() + contactModel.getContactShowNumString() + contactModel.getContactNameRaw();
            }
            nameText.setText(nameNumStr);
        } else {
            String nameStr = "";
            if (noNick) {
                nameStr = contactModel.getContactNameRaw();
            } else {
                nameStr = contactModel.getNickName() + "(" + contactModel.getContactNameRaw() + ")";
            }

            // Fall back to the user's ID when no name is available
            if (nameStr == null || nameStr.isEmpty()) {
                // Reached when no nickname exists and the raw name is null or empty, since a
                // nickname always yields a non-empty string; the ID row is hidden because the ID
                // now appears in the name label.
                nameStr = getResources().getString(StringIds.elrania_id) + contactModel.getElraniaId();
                if (idLayout != null) {
                    idLayout.setVisibility(View.GONE);
                }
            }

            nameText.setText(nameStr);
        }
    }

    /**
     * With a login it opens a walkie-talkie session for the record's id and closes this screen.
     * Without one it shows the network error dialog only when the app is in the foreground and has
     * a current DtActivity, and otherwise does nothing.
     */
    public final void startPttCall() {
        if (AppConnectionManager.getInstance().isLogined()) {
            // Long.valueOf requires the call id to be numeric text.
            DeviceManager.getInstance().openWalkieTalkie(Long.valueOf(callRecord.getCallId()), false, this);
            HistoryItemDetailActivity.this.finish();
        } else if (DTApplication.getInstance().isInBackground() == false
                && DTApplication.getInstance().getDtActivity() != null) {
            DialogUtil.showNetworkErrorDialog(DTApplication.getInstance().getDtActivity());
        }
    }

    /**
     * Returns the input unchanged when InputValidator finds a valid number in it. Otherwise a
     * plus-prefixed number goes through getProcessedString and any other through
     * parserPhoneNumber; the result can be null, and the phone query case then falls back to the
     * raw number.
     */
    public final String normalizePhoneNumber(String phoneNumberStr) {

        String numberStr = phoneNumberStr;
        if (InputValidator.findValidNumber(phoneNumberStr) == null) {
            if (phoneNumberStr.startsWith("+")) {
                numberStr = PhoneNumberParser.getProcessedString(phoneNumberStr);
            } else {
                numberStr = PhoneNumberParser.parserPhoneNumber(phoneNumberStr);
            }
        }

        return numberStr;
    }

    /**
     * Sets the title and picks visible sections from what the caches know about the id. Group
     * calls hide ID, history info, operations and nickname editing. For a person, a cached id with
     * a contact shows full details; an id that is neither unknown nor blocked is handled as
     * deactivated or, without a contact, offered an invite; unknown or blocked ids get only the
     * invite. REFRESH_COMPLETE runs this again.
     */
    public final void refreshHeader(long callId) {
        if (title != null && !title.isEmpty()) {
            nameText.setText(title);
        } else {
            nameText.setText(MessageTools.getTitleForUserId(callId));
        }
        // Group records show the group's account avatar when the group is known, else a local
        // avatar for the id.
        if (callRecord.isGroupCall()) {
            idLayout.setVisibility(View.GONE);
            historyInfoLayout.setVisibility(View.GONE);
            operationLayout.setVisibility(View.GONE);
            editNicknameButton.setVisibility(View.GONE);
            GroupModel group = ContactDataMgr.getInstance().getGroupById(callId);
            if (group != null) {
                HeadImgMgr.getInstance().displayHeadImg(group.getGroupId(), HeadImgMgr.HeaderType.Elrania, photoView);
            } else {
                HeadImgMgr.getInstance().displayHeadImg(callId, HeadImgMgr.HeaderType.Local, photoView);
            }
        } else {
            idLayout.setVisibility(View.VISIBLE);
            editNicknameButton.setVisibility(View.VISIBLE);
            // A cache hit whose contact is missing from ContactDataMgr falls back to the invite
            // layout with an avatar drawn from the title.
            if (ContactIdCache.getInstance().containsId(callId)) {
                ContactListItemModel contact = ContactDataMgr.getInstance().getElraniaContactByUserId(callId);
                if (contact != null) {
                    idLayout.setVisibility(View.VISIBLE);
                    historyInfoLayout.setVisibility(View.VISIBLE);
                    operationLayout.setVisibility(View.VISIBLE);
                    idText.setText(String.valueOf(contact.getElraniaId()));
                    inviteLayout.setVisibility(View.GONE);
                    HeadImgMgr.getInstance().displayContactHeadImg(contact.getContactId(), contact.getUserId(), contact.getSocialID(), contact.getPhotoUrl(), photoView);
                    // The social-network icon shows only for a positive social id.
                    if (contact.getSocialID() > 0) {
                        fbIconView.setVisibility(View.VISIBLE);
                    } else {
                        fbIconView.setVisibility(View.GONE);
                    }
                } else {
                    TZLog.e("HistoryItemDetailActivity", "callid = " + callId + " ContactListItemModel of getElraniaItemFromMap is null");
                    HeadImgMgr.getInstance().displayHeadImgWithName(0, callId, 0, null, null, MessageTools.getTitleForUserId(callId), photoView);
                    idLayout.setVisibility(View.GONE);
                    historyInfoLayout.setVisibility(View.GONE);
                    operationLayout.setVisibility(View.GONE);
                    inviteLayout.setVisibility(View.VISIBLE);
                }

            } else if (!UnknownUserManager.getInstance().containsContact(callId) && !UnblockUserManager.getInstance().isBlocked(callId)) {
                // A deactivated user keeps the ID row, but its text becomes the no-account
                // message, the tip is hidden and all action sections go away.
                if (DeactiveUserManager.getInstance().hasDeactiveUser(callRecord.getCallId())) {
                    idLayout.setVisibility(View.VISIBLE);
                    idTipView.setVisibility(View.GONE);
                    idText.setText(DTApplication.getInstance().getResources().getString(StringIds.history_detail_info_no_elrania));
                    historyInfoLayout.setVisibility(View.GONE);
                    inviteLayout.setVisibility(View.GONE);
                    operationLayout.setVisibility(View.GONE);
                    HeadImgMgr.getInstance().displayHeadImgWithName(0, callId, 0, null, null, MessageTools.getTitleForUserId(callId), photoView);
                } else {
                    // When a contact does exist on this path, the branch leaves every visibility
                    // as it already was.
                    if (ContactDataMgr.getInstance().getElraniaContactByUserId(callId) == null) {
                        TZLog.e("HistoryItemDetailActivity", "callid = " + callId + " ContactListItemModel of getElraniaItemFromMap is null");
                        idLayout.setVisibility(View.GONE);
                        historyInfoLayout.setVisibility(View.GONE);
                        operationLayout.setVisibility(View.GONE);
                        inviteLayout.setVisibility(View.VISIBLE);
                    }
                }
            } else {
                // Unknown or blocked users see only the invite layout and a name-based avatar.
                idLayout.setVisibility(View.GONE);
                historyInfoLayout.setVisibility(View.GONE);
                operationLayout.setVisibility(View.GONE);
                inviteLayout.setVisibility(View.VISIBLE);
                HeadImgMgr.getInstance().displayHeadImgWithName(0, callId, 0, null, null, MessageTools.getTitleForUserId(callId), photoView);
            }

            // contactModel comes from onCreate, so the address-book queries and the favorite label
            // use that contact even though the lookups above use callId; without it neither runs.
            if (contactModel != null) {
                queryContactDetails("" + contactModel.getContactId());
                if (FavoriteManager.getInstance().isElraniaFavorite(contactModel.getUserId())) {
                    favoriteText.setText(StringIds.contacts_operations_bar_text_remove_favorite);
                } else {
                    favoriteText.setText(StringIds.contacts_operations_bar_text_favorite);
                }
            }
        }
        // Runs after all the visibility above: the edit menu follows idLayout, and
        // updateBlockState can then replace the invite layout with the unblock layout for blocked
        // users.
        updateEditButtonVisibility();
        updateBlockState();
    }

    /**
     * Callbacks from either list when its month or week changes. Each marks needsRefresh, stores
     * the date, re-queries one list, lets CallRecordHelper sync the picker, the date label and the
     * tab (1 from the month callback, 2 from the week callback), and scrolls to the top.
     */
    public CallRecordsListView.QueryRecordsTimeListener recordsTimeListener
            = new CallRecordsListView.QueryRecordsTimeListener() {
        @Override
        public void onMonthChanged(String date, int type) {
            needsRefresh = true;
            dateString = date;
            // The type value picks the list to re-query: 1 goes to outgoingList and any other
            // value to incomingList.
            if (type == 1) {
                outgoingList.queryRecordsMonth(date);
            } else {
                incomingList.queryRecordsMonth(date);
            }
            CallRecordHelper.toggleDatePicker(incomingList, outgoingList);
            CallRecordHelper.showDatePickerIfFirstVisible(incomingList, outgoingList);
            CallRecordHelper.updateDateLabel(incomingList, outgoingList, noRecordsView,
                    datePickerText, 1, dateString);
            CallRecordHelper.setTabSelection(datePicker, monthText, weekText, 1);
            // Posted rather than called directly so the scroll runs after the list updates already
            // queued on the main thread.
            handler.post(new Runnable() {
                @Override
                public void run() {
                    scrollView.scrollTo(0, 0);
                }
            });
        }

        @Override
        public void onWeekChanged(String date, int type) {
            // Same sequence as the month callback, with week queries and 2 passed for the label
            // and tab.
            needsRefresh = true;
            dateString = date;
            if (type == 1) {
                outgoingList.queryRecordsWeek(date);
            } else {
                incomingList.queryRecordsWeek(date);
            }
            CallRecordHelper.toggleDatePicker(incomingList, outgoingList);
            CallRecordHelper.showDatePickerIfFirstVisible(incomingList, outgoingList);
            CallRecordHelper.updateDateLabel(incomingList, outgoingList, noRecordsView,
                    datePickerText, 2, dateString);
            CallRecordHelper.setTabSelection(datePicker, monthText, weekText, 2);
            handler.post(new Runnable() {
                @Override
                public void run() {
                    scrollView.scrollTo(0, 0);
                }
            });
        }
    };

    /**
     * Flips the favorite state of contactModel and the label text to match; a null contactModel
     * does nothing. LayoutContacts flags 1 and 2 are added whichever way the state flipped.
     */
    public final void toggleFavorite() {
        if (contactModel == null) {
            return;
        }
        long contactId = contactModel.getContactId();
        long userId = contactModel.getUserId();
        if (FavoriteManager.getInstance().isElraniaFavorite(userId)) {
            FavoriteManager.getInstance().removeFavorite(userId, contactId);
            favoriteText.setText(StringIds.contacts_operations_bar_text_favorite);
        } else {
            FavoriteManager.getInstance().addFavorite(userId, contactId);
            favoriteText.setText(StringIds.contacts_operations_bar_text_remove_favorite);
        }
        LayoutContacts.addUiFlags(1);
        LayoutContacts.addUiFlags(2);
    }

    /**
     * Fills the screen once from callRecord, after bindViews: header, click listeners, list types,
     * the starting filter date and the date label.
     */
    public final void setupContent() {
        long userId = 0;
        // A non-numeric call id leaves userId at 0, and the header is then built for id 0.
        try {
            userId = Long.parseLong(callRecord.getCallId());
        } catch (NumberFormatException exception) {

        }
        if (title != null && !title.isEmpty()) {
            nameText.setText(title);
        } else {
            nameText.setText(MessageTools.getTitleForUserId(userId));
        }

        refreshHeader(userId);

        // Group records never get the nickname editor listeners.
        if (!callRecord.isGroupCall()) {
            initNicknameEditor();
        }

        backButtonLayout.setOnClickListener(this);
        msgButtonLayout.setOnClickListener(this);
        callButtonLayout.setOnClickListener(this);
        pttButtonLayout.setOnClickListener(this);
        inviteLayout.setOnClickListener(this);
        favoriteText.setOnClickListener(this);
        deleteUserText.setOnClickListener(this);
        datePickerLayout.setOnClickListener(this);

        editNicknameButton.setOnClickListener(this);
        cancelButton.setOnClickListener(this);

        // Making the photo focusable in touch mode and requesting focus places the initial focus
        // on it; it also opens the photo preview on click.
        photoView.setFocusable(true);
        photoView.setFocusableInTouchMode(true);
        photoView.requestFocus();
        photoView.setOnClickListener(this);
        // incomingList gets type 1 and outgoingList type 2; both report date changes to the same
        // recordsTimeListener.
        incomingList.setType(1);
        outgoingList.setType(2);

        incomingList.setOnQueryRecordsTimeChangedListener(recordsTimeListener);
        outgoingList.setOnQueryRecordsTimeChangedListener(recordsTimeListener);

        // Only the incoming list shows its own date picker at first.
        outgoingList.setDatePickerVisibility(View.GONE);

        incomingList.setCallRecord(callRecord, missed);
        outgoingList.setCallRecord(callRecord, missed);

        // The call's start time, formatted as yyyy/MM/dd in the default time zone, is the first
        // filter date.
        dateString = new SimpleDateFormat("yyyy/MM/dd").format(new Date(callRecord.getStartTime()));

        // Delayed by 50 ms on the main handler so the scroll to the top follows the list content
        // set above.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                scrollView.scrollTo(0, 0);
            }
        }, 50);

        // Sync the picker and label for the starting date; the label uses the picker's current
        // mode, the week tab chosen in initDatePicker.
        CallRecordHelper.showDatePickerIfFirstVisible(incomingList, outgoingList);
        CallRecordHelper.toggleDatePicker(incomingList, outgoingList);
        CallRecordHelper.updateDateLabel(incomingList, outgoingList, noRecordsView,
                datePickerText, datePicker.getHideDayMode(), dateString);

        displayOperateLayout.setVisibility(View.VISIBLE);

        // The unblock and edit-menu views also report their clicks to onClick.
        unblockLayout.setOnClickListener(this);
        editMenuLayout.setOnClickListener(this);
    }

    /**
     * Shows the unblock layout instead of the invite layout when the record's user is blocked, and
     * hides unblock otherwise. Each view changes only when its current visibility differs, and a
     * null callRecord or view does nothing.
     */
    public final void updateBlockState() {
        if (callRecord == null) {
            return;
        }

        TZLog.d("HistoryItemDetailActivity", "showBlockUserInfo " + callRecord.getCallId());
        if (UnblockUserManager.getInstance().isBlocked(KeyboardUtil.parseLongValue(callRecord.getCallId()))) {
            if (inviteLayout != null && inviteLayout.getVisibility() == View.VISIBLE) {
                inviteLayout.setVisibility(View.GONE);
            }
            if (unblockLayout != null && unblockLayout.getVisibility() == View.GONE) {
                unblockLayout.setVisibility(View.VISIBLE);
            }
        } else {
            if (unblockLayout != null && unblockLayout.getVisibility() == View.VISIBLE) {
                unblockLayout.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Shows the edit, delete and block menu below the edit button for a positive user id;
     * otherwise it only logs. Switch positions follow the order of the items array, so the two
     * must change together.
     */
    public final void showContactMenu() {
        long userId = KeyboardUtil.parseLongValue(callRecord.getCallId());
        String editName = getResources().getString(StringIds.menu_edit_name);
        getResources().getString(StringIds.contacts_edit_title);
        String delete = getResources().getString(StringIds.menu_delete);
        String block = getResources().getString(StringIds.menu_block);
        final PopupMenu popupMenu = new PopupMenu(this);
        if (userId > 0) {
            popupMenu.addItems(new String[] {editName, delete, block},
                    new int[] {DrawableRes.popup_menu_icon_edit,DrawableRes.icon_group_del,DrawableRes.popup_menu_icon_delete});
            popupMenu.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    switch (position) {
                        case 0: {
                            // rename
                            showNicknameEditor();
                            break;
                        }
                        case 1: {
                            confirmDeleteFriend();
                            break;
                        }
                        case 2: {
                            // Block this user to prevent call/msg
                            confirmBlockUser();
                            break;
                        }
                        default: {
                            break;
                        }
                    }
                    popupMenu.dismiss();
                }
            });
            popupMenu.showBelow(editMenuLayout);
        } else {
            TZLog.e("HistoryItemDetailActivity", "User ID is " + userId);
        }
    }

    /**
     * Opens a full-size photo when one is available. Groups open by group id when an HD image
     * record or a downloaded head image exists. For a person, a local contact photo opens by file
     * path once the file exists; otherwise the account photo opens by user id under the same
     * HD-or-downloaded test. No group or contact means nothing opens.
     */
    public final void showPhotoPreview() {
        long userId = 0;
        try {
            // A non-numeric call id leaves userId at 0, and the lookups below are then made for id
            // 0.
            userId = Long.parseLong(callRecord.getCallId());
        } catch (NumberFormatException exception) {

        }

        if (callRecord.isGroupCall()) {
            //是群聊
            GroupModel group = ContactDataMgr.getInstance().getGroupById(userId);
            if (group != null) {
                boolean isExist = HeadImgMgr.getInstance().isHeadImgExist(group.getGroupId(), HeadImgMgr.HeaderType.Elrania, 1);
                if (DBContactManager.getHdImageInfo(group.getGroupId()) != null || isExist) {
                    PhotoLookImageActivity.startWithUserId(this, group.getGroupId());
                }
            }
        } else {
            //不是群聊
            ContactListItemModel item = ContactDataMgr.getInstance().getElraniaContactByUserId(userId);
            if (item != null) {
                // hasHeadImg alone does not open the preview; the file must also pass
                // isHeadImgExist before its path is used.
                boolean isExist = HeadImgMgr.getInstance().hasHeadImg(item.getContactId(), HeadImgMgr.HeaderType.Local);
                if (isExist) {
                    isExist = HeadImgMgr.getInstance().isHeadImgExist(item.getContactId(), HeadImgMgr.HeaderType.Local, 2);
                    if (isExist) {
                        String path = HeadImgMgr.getInstance().getHeadImgPath(HeadImgMgr.HeaderType.Local, item.getContactId(), 2);
                        PhotoLookImageActivity.startWithImagePath(this, path);
                    }
                } else {
                    boolean isDownload = HeadImgMgr.getInstance().isHeadImgExist(item.getUserId(), HeadImgMgr.HeaderType.Elrania, 1);
                    if (DBContactManager.getHdImageInfo(item.getUserId()) != null || isDownload) {
                        PhotoLookImageActivity.startWithUserId(this, item.getUserId());
                    }
                }
            }
        }
    }

    /**
     * The edit menu shows exactly when the ID row does, so call this only once idLayout's
     * visibility is final.
     */
    public final void updateEditButtonVisibility() {
        if (idLayout.getVisibility() == View.VISIBLE) {
            editMenuLayout.setVisibility(View.VISIBLE);
        } else {
            editMenuLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Shows the wait dialog with a network error dialog on timeout; broadcast handlers in
     * refreshReceiver close it with cancelPendingDialog.
     */
    public final void showWaitDialog() {
        showDialogWithCallback(StringIds.wait, new TimeoutListener() {
            @Override
            public void onTimeout() {
                DialogUtil.showNetworkHttpErrorDialog();
            }
        });
    }

    /**
     * Sends the unblock request and waits; BLOCK_UNBLOCK_FRIEND_COMPLETE for this user closes the
     * dialog and the screen.
     */
    public final void unblockUser() {
        long userId = KeyboardUtil.parseLongValue(callRecord.getCallId());
        TZLog.d("HistoryItemDetailActivity", "unblock user " + userId);
        UnblockUserManager.getInstance().unblockFriend(userId);
        showWaitDialog();
    }

    /**
     * Routes every click registered with this listener by view id, including the buttons inside
     * the date picker popup.
     */
    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == IdRes.history_item_detail_back) {
            this.finish();
        } else if (id == IdRes.contacts_info_elrania_btn_call) {
            // Free-call button: uses the latest contact item for the call id; no item, or a user
            // CallManager will not call, does nothing.
            ContactListItemModel model = ContactUtil.getLatestContactItem(Long.valueOf(callRecord.getCallId()));
            if (model != null) {
                if (!CallManager.getInstance().canCallUser(model.getUserId())) {
                    return;
                }

                PreCallTestMgr.checkNetworkQualityBeforeFreeCall(HistoryItemDetailActivity.this, model.getUserId());
            }
        } else if (id == IdRes.contacts_info_elrania_btn_msg) {
            // Opens the chat for the call id and closes this screen.
            ChatManager.getInstance().changeViewToChat(callRecord.getCallId(), HistoryItemDetailActivity.this);
            HistoryItemDetailActivity.this.finish();
        } else if (id == IdRes.contacts_info_elrania_btn_ptt) {
            startPttCall();
        } else if (id == IdRes.history_detail_info_invite) {
            // Before inviting, a blocked user gets the unblock dialog and an unknown contact its
            // own dialog; when either dialog is shown, no invite is sent.
            if (UnblockUserManager.showUnblockDialog(this, Long.valueOf(callRecord.getCallId()))) {
                return;
            }
            if (ContactManager.showUnknownContactDialog(this, Long.valueOf(callRecord.getCallId()))) {
                return;
            }

            InviteFriendUtil.openInviteElraniaUser(this, Long.valueOf(callRecord.getCallId()), false);
        } else if (id == IdRes.tv_add_favorite) {
            toggleFavorite();
        } else if (id == IdRes.tv_delete_user) {
            confirmDeleteFriend();
        } else if (id == IdRes.ll_date_picker) {
            // Shows the full-screen picker popup anchored at the bottom of the scroll view's
            // window.
            datePickerPopup.showAtLocation(scrollView, Gravity.BOTTOM, 0, 0);
        } else if (id == IdRes.tv_month) {
            // Switching tabs only updates the picker mode and passes it to both lists; filtering
            // waits for Done.
            CallRecordHelper.setTabSelection(datePicker, monthText, weekText, 1);
            incomingList.setDatePickerMode(datePicker.getHideDayMode());
            outgoingList.setDatePickerMode(datePicker.getHideDayMode());
        } else if (id == IdRes.tv_week) {
            CallRecordHelper.setTabSelection(datePicker, monthText, weekText, 2);
            incomingList.setDatePickerMode(datePicker.getHideDayMode());
            outgoingList.setDatePickerMode(datePicker.getHideDayMode());
        } else if (id == IdRes.btn_cancel) {
            datePickerPopup.dismiss();
        } else if (id == IdRes.btn_done) {
            // Done reads the chosen date, applies the mode to both lists, filters both and then
            // closes the popup.
            dateString = datePicker.formatSelection();
            incomingList.setDatePickerMode(datePicker.getHideDayMode());
            outgoingList.setDatePickerMode(datePicker.getHideDayMode());
            CallRecordHelper.filterAllCallRecords(incomingList, outgoingList, scrollView,
                    noRecordsView, datePickerText, datePicker, handler, dateString);
            datePickerPopup.dismiss();
        } else if (id == IdRes.profile_btn_edit_nickname) {
            showNicknameEditor();
        } else if (id == IdRes.profile_btn_cancle) {
            // Cancel only clears the field; the editor stays open until focus leaves or Done is
            // pressed.
            nicknameEditText.setText("");
        } else if (id == IdRes.contacts_info_photo) {
            showPhotoPreview();
        } else if (id == IdRes.history_detail_info_unblock) {
            unblockUser();
        } else if (id == IdRes.contacts_info_edit) {
            showContactMenu();
        }
    }

    /**
     * Order matters: the receiver is registered, the intent is read, contactModel is looked up,
     * handler is created, then views are bound and filled, and detailPopup is built last.
     * bindViews and setupContent need callRecord, title and handler already set.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AnalyticsLogger.getInstance().logScreenView("history_detail_info");
        setContentView(LayoutRes2.history_item_detail);
        activity = this;

        IntentFilter filter = new IntentFilter();
        filter.addAction(BroadcastActions.FRIEND_ACTION_COMPLETE);
        filter.addAction(BroadcastActions.REFRESH_COMPLETE);
        filter.addAction(BroadcastActions.DEACTIVE_USER);
        filter.addAction(BroadcastActions.BLOCK_UNBLOCK_FRIEND_COMPLETE);
        filter.addAction(BroadcastActions.FRIEND_DELETED);
        registerReceiver(refreshReceiver, filter);

        Intent intent = getIntent();
        // callRecord must be present in the intent, since the lookup below parses its id with
        // Long.valueOf.
        callRecord = (CallRecord) intent.getSerializableExtra("callrecord");
        missed = intent.getBooleanExtra("ismissed", false);

        contactModel = ContactDataMgr.getInstance().getElraniaContactByUserId(Long.valueOf(callRecord.getCallId()));
        title = intent.getStringExtra("title");
        handler = new Handler();

        bindViews();
        setupContent();
        // A second popup, separate from dialPopup, whose actions use callNumber and pendingCallId
        // instead of phoneNumber and pendingUserId.
        detailPopup = new CreditCallPopupWindow(this);
        detailPopup.setClickListeners(new DialogActionListener() {
            @Override
            public void onPrimaryAction() {

            }

            @Override
            public void onSecondaryAction() {
                // ACTION_CALL dials directly without a dialer screen; on Android this needs the
                // CALL_PHONE permission, and the screen finishes after starting it.
                if (callNumber.length() > 0) {
                    Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:+" + callNumber));
                    startActivity(intent);
                    finish();
                }
            }

            @Override
            public void onTertiaryAction() {
                // Same route choice as dialPopup, but the analytics entrance differs and no
                // contact model is passed.
                if (AppInfo.getInstance().getSyncEnabled()) {
                    AnalyticsLogger.getInstance().logEventWithDetails("pstn_call", "pstn_call_entrance_history_detail", null, 0L);
                    PreCallTestMgr.placeCall(HistoryItemDetailActivity.this, callNumber, null);
                } else if (AppInfo.getInstance().isDialInSupported()) {
                    CallUtil.dialInCall(HistoryItemDetailActivity.this, callNumber);
                } else {
                    CallUtil.startCall(callNumber, null);
                }
            }

            @Override
            public void onQuaternaryAction() {
                startPreCall(pendingCallId);
            }
        });
    }

    /**
     * Unregisters the receiver from onCreate, drops queued query results, unregisters both popups
     * if they were built, and posts an EmptyModelF on the default EventBus for its subscribers.
     */
    @Override
    public void onDestroy() {
        unregisterReceiver(refreshReceiver);
        super.onDestroy();
        if (queryHandler != null) {
            queryHandler.removeCallbacksAndMessages(null);
            queryHandler = null;
        }
        if (detailPopup != null) {
            detailPopup.unregisterAll();
        }
        if (dialPopup != null) {
            dialPopup.unregisterAll();
        }
        org.greenrobot.eventbus.EventBus.getDefault().post(new EmptyModelF());
    }

    /**
     * Once the user has changed the period, both lists are filtered by the stored date; before
     * that, only one list is filtered.
     */
    @Override
    public void onResume() {
        super.onResume();
        if (needsRefresh) {
            CallRecordHelper.filterAllCallRecords(incomingList, outgoingList, scrollView,
                    noRecordsView, datePickerText, datePicker, handler, dateString);
        } else {
            // isCallRecordVisible picks the list: true filters incomingList and hides
            // outgoingList, false does the opposite.
            boolean visible = CallRecordHelper.isCallRecordVisible(callRecord);
            CallRecordHelper.filterCallRecords(visible ? incomingList : outgoingList,
                    scrollView, noRecordsView, datePickerText,
                    datePicker, handler, dateString);
            if (visible) {
                outgoingList.setVisibility(View.GONE);
            } else {
                incomingList.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Registered in onCreate and unregistered in onDestroy; each branch handles one of the five
     * actions in the filter, and most only act when the broadcast user id equals the record's call
     * id.
     */
    public BroadcastReceiver refreshReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (BroadcastActions.REFRESH_COMPLETE.equals(action)) {
                // A refresh closes any wait dialog and redraws the header for the record's id.
                long callId = Long.valueOf(callRecord.getCallId());
                TZLog.d("HistoryItemDetailActivity", "onReceive, ELRANIA_REFRESH_COMPLETE callid=" + callId);
                cancelPendingDialog();

                refreshHeader(callId);
            } else if (BroadcastActions.DEACTIVE_USER.equals(action)) {
                // A missing UserId extra reads as 0 and is ignored, since only positive ids that
                // match the record are handled.
                long userId = intent.getLongExtra("UserId", 0L);
                TZLog.d("HistoryItemDetailActivity", "deactive...userId=" + userId);
                if (userId > 0 && Long.valueOf(callRecord.getCallId()) == userId) {
                    idLayout.setVisibility(View.VISIBLE);
                    idTipView.setVisibility(View.GONE);
                    idText.setText(DTApplication.getInstance().getString(StringIds.history_detail_info_no_elrania));

                    historyInfoLayout.setVisibility(View.GONE);
                    inviteLayout.setVisibility(View.GONE);
                    operationLayout.setVisibility(View.GONE);

                    hideDetailLayouts();
                }
            } else if (BroadcastActions.FRIEND_ACTION_COMPLETE.equals(action)) {
                cancelPendingDialog();
                // errorCode defaults to -1 when absent, which counts as failure. On 0 the
                // friend-related sections hide and the invite shows; the screen then closes if the
                // broadcast user id matches the record.
                int errorCode = intent.getIntExtra("errorCode", -1);
                if (errorCode == 0) {
                    historyInfoLayout.setVisibility(View.GONE);
                    operationLayout.setVisibility(View.GONE);

                    inviteLayout.setVisibility(View.VISIBLE);
                    LayoutContacts.addUiFlags(1);
                    long userid = intent.getLongExtra("extra_userid", 0);
                    if (callRecord != null && KeyboardUtil.parseLongValue(callRecord.getCallId()) == userid) {
                        HistoryItemDetailActivity.this.finish();
                    }
                } else {
                    DialogUtil.showNetworkHttpErrorDialog();
                }
            } else if (BroadcastActions.BLOCK_UNBLOCK_FRIEND_COMPLETE.equals(action)) {
                // Only a positive id that matches the record closes the wait dialog and the
                // screen; other users' results are ignored.
                long userId = intent.getLongExtra("extra_userid", 0);
                TZLog.d("HistoryItemDetailActivity", "onReceive, ELRANIA_BLOCK_UNBLOCK_FRIEND_COMPLETE callid=" + userId);
                if (userId > 0 && Long.valueOf(callRecord.getCallId()) == userId) {

                    cancelPendingDialog();
                    finish();
                }
            } else if (BroadcastActions.FRIEND_DELETED.equals(action)) {
                // A matching deleted friend closes the screen without further UI changes.
                long userid = intent.getLongExtra("extra_userid", 0);
                if (userid > 0 && Long.valueOf(callRecord.getCallId()) == userid) {
                    HistoryItemDetailActivity.this.finish();
                }
            }
        }
    };

    /**
     * Receives the contact's address-book cursors on the main thread, one token per section from 1
     * company to 10 notes. Each case clears its layout, adds one row per cursor row, closes the
     * cursor and hides the last divider.
     */
    public class CallRecordQueryHandler extends AsyncQueryHandler {
        public CallRecordQueryHandler(ContentResolver cr) {
            super(cr);
        }

        @Override
        public void onQueryComplete(int token, Object cookie, Cursor cursor) {
            switch (token) {
                case 1:
                    // company
                    if (cursor != null) {
                        // The company cursor is bound to companyText by bindAddressText and closed
                        // right after.
                        ContactInfoViews.bindAddressText(cursor, companyText);
                        cursor.close();
                    }
                    break;
                case 2:
                    // phone numbers
                    phoneLayout.removeAllViews();
                    if (cursor != null) {
                        while (cursor.moveToNext()) {
                            // Type indexes below 1 become 1 and above 20 become 6, so 0 maps to 1
                            // and 25 to 6, and getTypeLabel only ever sees 1 to 20.
                            int typeIndex = cursor.getInt(0);
                            String phoneNumber = cursor.getString(1);
                            if (phoneNumber != null) {
                                // contactModel is non-null here because refreshHeader starts the
                                // queries only when it is set.
                                boolean isFavoriate = FavoriteManager.isContactFavorite(contactModel.getContactId(), phoneNumber);
                                if (typeIndex < 1) {
                                    typeIndex = 1;
                                }
                                if (typeIndex > 20) {
                                    typeIndex = 6;
                                }

                                int type = PhoneTypeUtil.getTypeLabel(typeIndex);
                                String processedNumber = normalizePhoneNumber(phoneNumber);
                                if (processedNumber == null) {
                                    processedNumber = phoneNumber;
                                }
                                // Each row captures its own number and user id in final locals, so
                                // its click listener dials that row's number.
                                final long pusrid_final = DBContactManager.getUserIdByPhoneNum(phoneNumber);
                                final String pnumber_final = processedNumber;
                                View.OnClickListener l = new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        dialPhoneNumber(pnumber_final, pusrid_final, v);
                                    }
                                };
                                ContactInfoViews.addPhoneItem(phoneLayout, HistoryItemDetailActivity.this, type, processedNumber,
                                        pusrid_final, isFavoriate, l);
                            }
                        }
                        cursor.close();
                        ContactInfoViews.hideLastDivider(phoneLayout);
                    }
                    break;
                case 3:
                    // e-mails
                    emailLayout.removeAllViews();
                    if (cursor != null) {
                        while (cursor.moveToNext()) {
                            int typeIndex = cursor.getInt(0);
                            String email = cursor.getString(1);
                            if (typeIndex < 1) {
                                typeIndex = 1;
                            }
                            // Index 1 maps to emailTypes[0]; only the low side is clamped, so the
                            // array must cover every type the cursor can return.
                            int type = PhoneTypeUtil.emailTypes[typeIndex - 1];
                            ContactInfoViews.addEmailItem(emailLayout, HistoryItemDetailActivity.this, type, email);
                        }
                        cursor.close();
                        ContactInfoViews.hideLastDivider(emailLayout);
                    }
                    break;
                case 4:
                    // homepages
                    homepageLayout.removeAllViews();
                    if (cursor != null) {
                        while (cursor.moveToNext()) {
                            int typeIndex = cursor.getInt(0);
                            String website = cursor.getString(1);
                            if (typeIndex < 1) {
                                typeIndex = 1;
                            }
                            int type = PhoneTypeUtil.homepageTypes[typeIndex - 1];
                            ContactInfoViews.addInfoItem(homepageLayout, HistoryItemDetailActivity.this, type, website);
                        }
                        cursor.close();
                        ContactInfoViews.hideLastDivider(homepageLayout);
                    }
                    break;
                case 5:
                    // postal addresses
                    addressLayout.removeAllViews();
                    if (cursor != null) {
                        while (cursor.moveToNext()) {
                            int typeIndex = cursor.getInt(0);
                            String address = cursor.getString(1);
                            String city = cursor.getString(2);
                            String region = cursor.getString(3);
                            String country = cursor.getString(4);
                            String postcode = cursor.getString(5);
                            if (typeIndex < 1) {
                                typeIndex = 1;
                            }
                            int type = PhoneTypeUtil.addressTypes[typeIndex - 1];
                            ContactInfoViews.addAddressItem(addressLayout, HistoryItemDetailActivity.this, type,
                                    address, city, region, country, postcode);
                        }
                        cursor.close();
                        ContactInfoViews.hideLastDivider(addressLayout);
                    }
                    break;
                case 6:
                    // birthday
                    birthLayout.removeAllViews();
                    if (cursor != null) {
                        while (cursor.moveToNext()) {
                            String data = cursor.getString(0);
                            // Every birthday row gets the same profile_birthday label; rows with
                            // no data add nothing.
                            String type = getResources().getString(StringIds.profile_birthday);
                            ContactInfoViews.addInfoItemIfNotEmpty(birthLayout, HistoryItemDetailActivity.this, type, data);
                        }
                        cursor.close();
                    }
                    // hideLastDivider runs here even when the cursor is null.
                    ContactInfoViews.hideLastDivider(birthLayout);
                    break;
                case 7:
                    // dates
                    dateLayout.removeAllViews();
                    if (cursor != null) {
                        while (cursor.moveToNext()) {
                            int typeIndex = cursor.getInt(0);
                            String data = cursor.getString(1);
                            if (typeIndex < 1) {
                                typeIndex = 1;
                            }
                            // Dates use labelTypes with the same one-based index and low-side
                            // clamp as the other sections.
                            int type = PhoneTypeUtil.labelTypes[typeIndex - 1];
                            ContactInfoViews.addInfoItem(dateLayout, HistoryItemDetailActivity.this, type, data);
                        }
                        cursor.close();
                        ContactInfoViews.hideLastDivider(dateLayout);
                    }
                    break;
                case 8:
                    // members
                    memberLayout.removeAllViews();
                    if (cursor != null) {
                        while (cursor.moveToNext()) {
                            int typeIndex = cursor.getInt(0);
                            String data = cursor.getString(1);
                            if (typeIndex < 1) {
                                typeIndex = 1;
                            }
                            // Member rows take their label from relationTypes, index 1 mapping to
                            // entry 0.
                            int type = PhoneTypeUtil.relationTypes[typeIndex - 1];
                            ContactInfoViews.addInfoItem(memberLayout, HistoryItemDetailActivity.this, type, data);
                        }
                        cursor.close();
                        ContactInfoViews.hideLastDivider(memberLayout);
                    }
                    break;
                case 9:
                    // instant messaging accounts
                    imLayout.removeAllViews();
                    if (cursor != null) {
                        while (cursor.moveToNext()) {
                            int typeIndex = cursor.getInt(0);
                            String address = cursor.getString(1);
                            if (typeIndex < 1) {
                                typeIndex = 1;
                            }
                            int type = PhoneTypeUtil.addressTypes[typeIndex - 1];
                            ContactInfoViews.addInfoItem(imLayout, HistoryItemDetailActivity.this, type, address);
                        }
                        cursor.close();
                        ContactInfoViews.hideLastDivider(imLayout);
                    }
                    break;
                case 10:
                    // notes
                    notesLayout.removeAllViews();
                    if (cursor != null) {
                        while (cursor.moveToNext()) {
                            String data = cursor.getString(0);
                            // Empty notes are skipped before the row is added;
                            // addInfoItemIfNotEmpty checks the data again.
                            if (!"".equals(data)) {
                                String type = getResources().getString(StringIds.contacts_add_notes);
                                ContactInfoViews.addInfoItemIfNotEmpty(notesLayout, HistoryItemDetailActivity.this, type, data);
                            }
                        }
                        cursor.close();
                    }
                    // As with birthdays, the last divider is hidden even without a cursor.
                    ContactInfoViews.hideLastDivider(notesLayout);
                    break;
                default:
                    break;
            }
        }
    }
}
