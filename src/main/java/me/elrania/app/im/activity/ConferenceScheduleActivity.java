/*
 * Collects the details of a conference call (theme, outline, start time, reminder and attendees),
 * sends a create command, and finishes with the new conference id once the server confirms. Intent
 * extras choose the mode: instant hides the date and reminder rows, and reuse pre-fills the form
 * from a passed Conference. onCreate reads the extras, builds the views, fills them on reuse, and
 * registers on EventBus. A finish tap validates the attendee count and calls submitConference.
 * That method builds and sends the command and keeps a local Conference in a field. The EventBus
 * handler completes that Conference, stores it and returns its id to the caller.
 */
package me.elrania.app.im.activity;

import android.Manifest;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import androidx.annotation.NonNull;

import com.hjq.permissions.XXPermissions;
import com.hjq.permissions.OnPermissionCallback;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

import app.analytics.AnalyticsLogger;
import app.core.AppInfo;
import app.core.ContactDataMgr;
import app.core.MyProfileManager;
import app.data.setting.ConferenceCreateHolder;
import app.dialog2.CustomDialog;
import app.resources.DrawableRes;
import app.resources.IdRes;
import app.resources.LayoutRes2;
import app.resources.StringIds;
import app.ui.datepicker.ConferenceCallTimePicker;
import app.util.ConferenceStore;
import app.util.DialogUtil;
import app.util.KeyboardUtil;
import app.util.NameTextUtil;
import app.util.TimeUtils;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import me.elrania.app.im.datatype.DTConferenceCallCreateCmd;
import me.elrania.app.im.datatype.DTConferenceCallCreateResponse;
import me.elrania.app.im.datatype.conference.Conference;
import me.elrania.app.im.datatype.conference.ConferenceCallContactModel;
import me.elrania.app.im.datatype.conference.ElraniaUser;
import me.elrania.app.im.datatype.conference.EmailUser;
import me.elrania.app.im.datatype.conference.PhoneUser;
import me.elrania.app.im.dialog.requestcontact.ContactsScene;
import me.elrania.app.im.dialog.requestcontact.RequestContactsUtilKt;
import me.elrania.app.im.entity.ContactListItemModel;
import me.elrania.app.im.tp.TpClient;
import me.elrania.app.im.util.DTSystemContext;
import me.elrania.app.im.util.DtUtil;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class ConferenceScheduleActivity extends DTActivity implements View.OnClickListener {

    /**
     * Intent extra keys read in readIntentExtras. Callers use them to select instant mode, reuse
     * mode, and the Conference to copy from.
     */
    public static String EXTRA_IS_INSTANT = "is_instant";
    public static String EXTRA_IS_REUSE = "is_reuse";
    public static String EXTRA_CONFERENCE = "conference";

    public EditText outlineEditText;
    public EditText themeEditText;
    public TextView dateText;
    public TextView attendeesText;
    public ToggleButton remindToggle;
    public LinearLayout backLayout;
    public LinearLayout dateLayout;
    public LinearLayout attendeesLayout;
    public LinearLayout finishLayout;
    public LinearLayout remindLayout;
    public LinearLayout remindOneHourLayout;
    public LinearLayout remindHalfHourLayout;
    public LinearLayout remindQuarterHourLayout;
    public PopupWindow datePopup;
    public ConferenceCallTimePicker timePicker;
    public ScrollView scrollView;
    public LinearLayout remindSection;

    public ImageButton outlineClearButton;
    public ImageButton themeClearButton;

    public ImageView remindOneHourIcon;
    public ImageView remindHalfHourIcon;
    public ImageView remindQuarterHourIcon;

    public View dateTopDivider;
    public View dateBottomDivider;
    public View remindTopDivider;
    public View remindBottomDivider;

    /**
     * Both flags are set once in readIntentExtras, before initViews. Many steps branch on them, so
     * they must be read first.
     */
    public boolean isInstant;
    public boolean isReuse;

    /*
     * remind type
     * 1: one quarter hour is remind type
     * 2: half hour is remind type
     * 3: one hour is remind type
     * 0: no remind
     */
    public int remindType = 0;
    /**
     * Starts as the Conference from the intent, which may be null when no extra is given.
     * submitConference replaces it with the conference being created, and the EventBus handler
     * later completes and stores that object.
     */
    public Conference conference;
    /**
     * The single attendee list. It is filled on reuse, replaced by the contact picker result, and
     * read by the finish checks and by submitConference. Each model's type selects its kind: 1 for
     * an in-app user, 2 for a phone number, 3 for an email.
     */
    public ArrayList<ConferenceCallContactModel> contactModels = new ArrayList<ConferenceCallContactModel>();
    /**
     * The initial date handed to the time picker. It is built in setDefaultDate and not updated
     * when the user picks a new date, because the picker holds that value itself.
     */
    public Calendar calendar;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(LayoutRes2.activity_conference_call_schedule);
        // The extras must be read before initViews, because view visibility, the reminder toggle
        // and the default date all depend on isInstant and isReuse.
        readIntentExtras();
        initViews();
        if (isReuse) {
            // This runs after initViews so that the edit texts, the toggle and its listener
            // already exist when the saved values are written into them.
            fillFromConference(conference);
        }

        //clear pending flag
        clearPendingFlag();
        // The subscription is made last, after the form is ready. From then on the
        // ConferenceCreateHolder events posted for the create request reach onEventMainThread.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The guard limits unregister to an activity that is actually subscribed.
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
    }

    public final void readIntentExtras() {
        isInstant = getIntent().getBooleanExtra(EXTRA_IS_INSTANT, false);
        isReuse = getIntent().getBooleanExtra(EXTRA_IS_REUSE, false);
        // This cast is unchecked, and the value is null when the extra is absent. The reuse path
        // dereferences it in setDefaultDate and fillFromConference, so a reuse intent must carry
        // it.
        conference = (Conference) getIntent().getSerializableExtra(EXTRA_CONFERENCE);
    }

    public final void initViews() {
        themeEditText = (EditText)findViewById(IdRes.conference_call_schedule_theme);
        themeEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // The check runs on the trimmed text. When it matches, a dialog is shown and the
                // field is rewritten at once.
                if (NameTextUtil.containsSpecialChars(s.toString().trim())) {
                    DialogUtil.showGroupNameSpecialCharDialog(ConferenceScheduleActivity.this, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();

                            // After the dialog is dismissed, hiding the keyboard is posted on the
                            // edit text with a 200 ms delay.
                            themeEditText.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    KeyboardUtil.hideKeyboard(ConferenceScheduleActivity.this);
                                }
                            }, 200);
                        }
                    });

                    // removeSpecialChars receives the full text plus the range just inserted
                    // (start and count). The caret is then moved to the end of the rewritten text.
                    String result = NameTextUtil.removeSpecialChars(s.toString(), start, count);
                    themeEditText.setText(result);
                    themeEditText.setSelection(result.length());
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
                if (s.toString() != null && !s.toString().isEmpty()) {
                    // The clear button shows only while the theme holds at least one character.
                    // Clearing through the button lands here and hides it again.
                    themeClearButton.setVisibility(View.VISIBLE);
                } else {
                    themeClearButton.setVisibility(View.GONE);
                }

                // setText re-runs the watcher with the shorter text. That text is within the limit,
                // so the recursion stops after one pass.
                if (s.toString().length() > 100) {
                    // Example: pasting text that makes the theme 130 characters long keeps only
                    // its first 100.
                    String restrictText = s.toString().substring(0, 100);
                    themeEditText.setText(restrictText);
                }
            }
        });

        outlineEditText = (EditText)findViewById(IdRes.conference_call_schedule_outline);
        outlineEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                //检查特殊字符
                if (NameTextUtil.containsSpecialChars(s.toString().trim())) {
                    DialogUtil.showGroupNameSpecialCharDialog(ConferenceScheduleActivity.this, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();

                            outlineEditText.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    KeyboardUtil.hideKeyboard(ConferenceScheduleActivity.this);
                                }
                            }, 200);
                        }
                    });

                    // This works like the theme field. The text and the inserted range are passed
                    // in, the field is rewritten, and the caret moves to the end.
                    String result = NameTextUtil.removeSpecialChars(s.toString(), start, count);
                    outlineEditText.setText(result);
                    outlineEditText.setSelection(result.length());
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
                if (s.toString() != null && !s.toString().isEmpty()) {
                    outlineClearButton.setVisibility(View.VISIBLE);
                } else {
                    outlineClearButton.setVisibility(View.GONE);
                }

                // The outline limit is 1000 characters. The rewrite re-enters this watcher once
                // with text at the limit, which the check lets through.
                if (s.toString().length() > 1000) {
                    String restrictText = s.toString().substring(0, 1000);
                    outlineEditText.setText(restrictText);
                }
            }
        });
        outlineEditText.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (v.getId() == IdRes.conference_call_schedule_outline) {
                    // While a finger is on the outline, its parents are asked not to intercept the
                    // touch. This lets the multi-line field scroll its own text inside the
                    // ScrollView.
                    v.getParent().requestDisallowInterceptTouchEvent(true);
                    // ACTION_MASK removes the pointer-index bits, so the release is seen for any
                    // pointer layout. Interception is allowed again from then on.
                    if ((event.getAction() & MotionEvent.ACTION_MASK) == MotionEvent.ACTION_UP) {
                        v.getParent().requestDisallowInterceptTouchEvent(false);
                    }
                }
                // Returning false leaves the event to the EditText's own handling, so the caret
                // and selection still work.
                return false;
            }
        });

        dateLayout = (LinearLayout)findViewById(IdRes.conference_call_schedule_date);
        dateText = (TextView)findViewById(IdRes.conference_call_schedule_date_text);
        dateText.setOnClickListener(this);
        remindToggle = (ToggleButton)findViewById(IdRes.conference_call_schedule_remind_button);
        backLayout = (LinearLayout)findViewById(IdRes.conference_call_schedule_back);
        backLayout.setOnClickListener(this);
        attendeesLayout = (LinearLayout)findViewById(IdRes.conference_call_schedule_attendees);
        attendeesLayout.setOnClickListener(this);
        attendeesText = (TextView)findViewById(IdRes.conference_call_schedule_attendees_text);
        finishLayout = (LinearLayout)findViewById(IdRes.conference_call_schedule_finish);
        finishLayout.setOnClickListener(this);
        scrollView = (ScrollView)findViewById(IdRes.conference_call_schedule_scroll);
        remindSection = (LinearLayout)findViewById(IdRes.conference_call_schedule_remind);
        remindLayout = (LinearLayout)findViewById(IdRes.conference_call_schedule_remind_layout);
        remindOneHourLayout = (LinearLayout)findViewById(IdRes.conference_call_schedule_remind_one_hour);
        remindOneHourLayout.setOnClickListener(this);
        remindOneHourIcon = (ImageView)findViewById(IdRes.conference_call_schedule_remind_one_hour_img);
        remindHalfHourLayout = (LinearLayout)findViewById(IdRes.conference_call_schedule_remind_half_hour);
        remindHalfHourLayout.setOnClickListener(this);
        remindHalfHourIcon = (ImageView)findViewById(IdRes.conference_call_schedule_remind_half_hour_img);
        remindQuarterHourLayout = (LinearLayout)findViewById(IdRes.conference_call_schedule_remind_quarter_hour);
        remindQuarterHourLayout.setOnClickListener(this);
        remindQuarterHourIcon = (ImageView)findViewById(IdRes.conference_call_schedule_remind_quarter_hour_img);
        outlineClearButton = (ImageButton)findViewById(IdRes.conference_call_schedule_outline_clear_btn);
        themeClearButton = (ImageButton)findViewById(IdRes.conference_call_schedule_theme_clear_btn);
        outlineClearButton.setOnClickListener(this);
        themeClearButton.setOnClickListener(this);
        dateTopDivider = findViewById(IdRes.conference_call_schedule_date_top_divider);
        dateBottomDivider = findViewById(IdRes.conference_call_schedule_date_bottom_divider);
        remindTopDivider = findViewById(IdRes.conference_call_schedule_remind_top_divider);
        remindBottomDivider = findViewById(IdRes.conference_call_schedule_remind_bottom_divider);

        if (isReuse) {
            // On reuse, the toggle is checked before its listener is attached, so the reminder
            // dialog is not shown. fillFromConference later applies the stored type, and a stored
            // 0 unchecks the toggle again.
            remindLayout.setVisibility(View.VISIBLE);
            remindToggle.setChecked(true);
        }

        remindToggle.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Each time the toggle is turned on, the reminder dialog is shown and the option
                // rows are revealed. Turning it off resets remindType to 0 through
                // clearRemindSelection, so a hidden choice is never submitted.
                if (isChecked) {

                    DialogUtil.showScheduleRemindDialog(ConferenceScheduleActivity.this);
                    remindLayout.setVisibility(View.VISIBLE);
                } else {
                    clearRemindSelection();
                    remindLayout.setVisibility(View.GONE);
                }
            }
        });

        // Instant calls have no start date or reminder. Their rows and dividers are hidden, so
        // remindType stays at 0 and the time comes from the clock at submit.
        if (isInstant) {
            dateLayout.setVisibility(View.GONE);
            remindSection.setVisibility(View.GONE);
            dateTopDivider.setVisibility(View.GONE);
            dateBottomDivider.setVisibility(View.GONE);
            remindTopDivider.setVisibility(View.GONE);
            remindBottomDivider.setVisibility(View.GONE);
        }

        // The order matters. setDefaultDate builds the calendar that initDatePicker passes to the
        // picker's constructor.
        setDefaultDate();
        initDatePicker();
    }

    /**
     * Marks one option and unmarks the other two, mapping the one-hour row to 3, half-hour to 2
     * and quarter-hour to 1. An id matching none of the rows changes nothing.
     */
    public final void selectRemindOption(int id) {
        if (id == IdRes.conference_call_schedule_remind_one_hour) {
            remindOneHourIcon.setImageResource(DrawableRes.icon_sel);
            remindHalfHourIcon.setImageResource(DrawableRes.icon_sel_no);
            remindQuarterHourIcon.setImageResource(DrawableRes.icon_sel_no);
            remindType = 3;
        } else if (id == IdRes.conference_call_schedule_remind_half_hour) {
            remindOneHourIcon.setImageResource(DrawableRes.icon_sel_no);
            remindHalfHourIcon.setImageResource(DrawableRes.icon_sel);
            remindQuarterHourIcon.setImageResource(DrawableRes.icon_sel_no);
            remindType = 2;
        } else if (id == IdRes.conference_call_schedule_remind_quarter_hour) {
            remindOneHourIcon.setImageResource(DrawableRes.icon_sel_no);
            remindHalfHourIcon.setImageResource(DrawableRes.icon_sel_no);
            remindQuarterHourIcon.setImageResource(DrawableRes.icon_sel);
            remindType = 1;
        }
    }

    public final void submitConference() {
        // Only scheduled calls are checked. A picker time already in the past stops the submit
        // with a toast before any dialog or request.
        if (!isInstant && timePicker.getDate().getTime() < System.currentTimeMillis()) {
            Toast.makeText(ConferenceScheduleActivity.this, StringIds.conference_call_schedule_wrong_date, Toast.LENGTH_SHORT).show();
            return;
        }
        if (isInstant) {
            AnalyticsLogger.getInstance().logEventFull("conference", "conference_instant", null, 0);
        } else {
            AnalyticsLogger.getInstance().logEventFull("conference", "conference_schedule", null, 0);
        }

        // The waiting dialog stays up until onEventMainThread calls cancelPendingDialog on the
        // server's reply.
        showWaitingDialog(StringIds.wait);

        ArrayList<ElraniaUser> elraniaUsers = new ArrayList<ElraniaUser>();
        ArrayList<PhoneUser> phoneUsers = new ArrayList<PhoneUser>();
        ArrayList<EmailUser> emailUsers = new ArrayList<EmailUser>();
        // The attendees are split by type into three lists. Models of any other type are left out
        // of the request.
        for (int i = 0; i < contactModels.size(); i++) {
            ConferenceCallContactModel model = contactModels.get(i);
            if (model.getType() == 1) {
                ElraniaUser elraniaUser = new ElraniaUser();
                elraniaUser.userId = model.getUserId();
                elraniaUser.userName = model.getUserName();
                elraniaUsers.add(elraniaUser);
            } else if (model.getType() == 2) {
                PhoneUser phoneUser = new PhoneUser();
                phoneUser.phoneNumber = model.getPhoneNum();
                // The country code comes from the first source that gives a non-empty value: the
                // model's own code, then a lookup from the phone number, then the system country
                // code as text.
                if (model.getCountryCode() != null && !model.getCountryCode().isEmpty()) {
                    phoneUser.countryCode = model.getCountryCode();
                } else {
                    String countryCode = DtUtil.getCountryCodeByPhoneNumber(model.getPhoneNum());
                    if (countryCode != null && !countryCode.isEmpty()) {
                        phoneUser.countryCode = countryCode;
                    } else {
                        phoneUser.countryCode = String.valueOf(DTSystemContext.getCountryCode());
                    }
                }
                phoneUsers.add(phoneUser);
            } else if (model.getType() == 3) {
                EmailUser emailUser = new EmailUser();
                emailUser.email = model.getEmail();
                emailUsers.add(emailUser);
            }
        }

        DTConferenceCallCreateCmd cmd = new DTConferenceCallCreateCmd();

        // The attendee JSON is built here from the three lists, before the creator is appended
        // below.
        cmd.attendees = DTConferenceCallCreateCmd.toJsonRep(elraniaUsers, phoneUsers, emailUsers);
        cmd.language = DTSystemContext.getISOLanguageCode();
        cmd.outLine = outlineEditText.getText().toString();
        if (isInstant) {
            // The time is current epoch seconds plus the value from getUnitType. Scheduled calls
            // use the picker's milliseconds divided by 1000 with the same addend.
            cmd.planTime = System.currentTimeMillis() / 1000 + AppInfo.getInstance().getUnitType();
        } else {
            // The submitted time is read from the picker, not from dateText. After the picker's
            // back button, the picker may still hold a value that dateText does not show. The
            // past-time check at date_pick_done is repeated at the start of this method.
            cmd.planTime = timePicker.getDate().getTime() / 1000 + AppInfo.getInstance().getUnitType();
        }
        // remindType is always 0 to 3 here, so the short cast keeps the value unchanged.
        cmd.remind = (short) remindType;
        cmd.platformType = 1;
        String theme = themeEditText.getText().toString();
        // An empty theme is replaced with the default conference title, so the stored and sent
        // theme is never the empty text.
        if (theme.isEmpty()) {
            theme = this.getString(StringIds.conference_call);
        }
        cmd.thmem = theme;
        cmd.fromCountryCode = DTSystemContext.getISOCode();

        // The request only starts here. Its outcome arrives later as a ConferenceCreateHolder
        // event on the main thread.
        TpClient.getInstance().createConferenceCall(cmd);

        // The current user is added to the local in-app user list after toJsonRep has run and the
        // command has been sent. Only the saved local copy lists the creator.
        ElraniaUser user = new ElraniaUser();
        user.userId = AppInfo.getInstance().getUserNumber();
        user.userName = MyProfileManager.getMyProfile().getFullName();
        elraniaUsers.add(user);
        Conference conference = new Conference();
        conference.emailUsers.addAll(emailUsers);
        conference.phoneUsers.addAll(phoneUsers);
        conference.elraniaUsers.addAll(elraniaUsers);
        conference.creatorId = AppInfo.getInstance().getUserNumber();
        // The creator's display name is the localized "me" string, not the profile name used for
        // the attendee entry above.
        conference.creatorName = this.getString(StringIds.me);
        conference.remind = cmd.remind;
        conference.outline = cmd.outLine;
        conference.theme = cmd.thmem;
        conference.planTime = cmd.planTime;
        // The field now points to this new object. On success, onEventMainThread adds the server
        // ids to it and stores it.
        this.conference = conference;
    }

    public final void fillFromConference(Conference conference) {
        // A reused conference with an empty theme shows the default title, which matches what
        // submitConference sends for an empty field.
        if (conference.theme.isEmpty()) {
            themeEditText.setText(this.getString(StringIds.conference_call));
        } else {
            themeEditText.setText(conference.theme);
        }

        if (!conference.outline.trim().isEmpty()) {
            outlineEditText.setText(conference.outline);
        }
        // planTime is in seconds, so it is multiplied by 1000 for Date.
        Date date = new Date(conference.planTime * 1000);
        dateText.setText(TimeUtils.formatLocalDateTime(date, false));

        // The current user is skipped, because submitConference adds the creator again on every
        // submit. Each other id must be a decimal number, since Long.parseLong throws otherwise.
        for (ElraniaUser elraniaUser : conference.elraniaUsers) {
            if (elraniaUser.userId.equals(AppInfo.getInstance().getUserNumber())) {
                continue;
            }
            // When the user is not found among known contacts, a bare contact is built from the
            // stored id and name.
            ContactListItemModel contact = ContactDataMgr.getInstance().getElraniaUserById(Long.parseLong(elraniaUser.userId));
            if (contact == null) {
                contact = new ContactListItemModel();
                contact.setUserId(Long.parseLong(elraniaUser.userId));
                contact.setContactName(elraniaUser.userName);
            }
            ConferenceCallContactModel contactModel = new ConferenceCallContactModel();
            contactModel.setContactModel(contact);
            contactModel.setType(1);
            contactModel.setUserId(elraniaUser.userId);
            contactModel.setUserName(elraniaUser.userName);
            contactModels.add(contactModel);
        }
        for (PhoneUser phoneUser : conference.phoneUsers) {
            // A number with no matching contact gets a placeholder contact whose name and number
            // are both the phone number, with a contact id of -1.
            ContactListItemModel contact = ContactDataMgr.getInstance().findContactByPhone(phoneUser.phoneNumber);
            if (contact == null) {
                contact = new ContactListItemModel();
                contact.setContactName(phoneUser.phoneNumber);
                contact.setContactNum(phoneUser.phoneNumber);
                contact.setContactId(-1);
            }
            ConferenceCallContactModel contactModel = new ConferenceCallContactModel();
            contactModel.setContactModel(contact);
            contactModel.setType(2);
            contactModel.setPhoneNum(phoneUser.phoneNumber);
            contactModel.setCountryCode(phoneUser.countryCode);
            contactModels.add(contactModel);
        }
        for (EmailUser emailUser : conference.emailUsers) {
            // This works like the phone case. An unmatched email becomes a placeholder contact
            // that uses the address for both its name and its number.
            ContactListItemModel contact = ContactDataMgr.getInstance().findContactByEmail(emailUser.email);
            if (contact == null) {
                contact = new ContactListItemModel();
                contact.setContactName(emailUser.email);
                contact.setContactNum(emailUser.email);
                contact.setContactId(-1);
            }
            ConferenceCallContactModel contactModel = new ConferenceCallContactModel();
            contactModel.setContactModel(contact);
            contactModel.setType(3);
            contactModel.setEmail(emailUser.email);
            contactModels.add(contactModel);
        }

        // The attendee count shown excludes the current user, because that user was skipped above.
        attendeesText.setText(String.format(this.getString(StringIds.conference_call_schedule_attendees_people), contactModels.size()));
        // A stored remind of 0 unchecks the toggle. Its listener then hides the row that initViews
        // opened for reuse.
        showRemindSelection(conference.remind);
    }

    public final void initDatePicker() {
        LayoutInflater inflater = this.getLayoutInflater();
        View view = inflater.inflate(LayoutRes2.date_pick_dialog_for_conference_call, null);
        // The done and back buttons inside the popup use this activity as their listener, so they
        // are handled in onClick by their ids.
        LinearLayout doneLayout = (LinearLayout) view.findViewById(IdRes.date_pick_done);
        LinearLayout backPickLayout = (LinearLayout) view.findViewById(IdRes.date_pick_back);
        doneLayout.setOnClickListener(this);
        backPickLayout.setOnClickListener(this);

        // The picker is built from the popup's views and starts at the calendar set by
        // setDefaultDate, or at the reused conference's time.
        timePicker = new ConferenceCallTimePicker(view.findViewById(IdRes.timePicker),
                IdRes.year, IdRes.month, IdRes.day, IdRes.hour, IdRes.min, IdRes.ampm, calendar);

        datePopup = new PopupWindow(view, WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);
        // A focusable popup takes key and touch input away from the form beneath it while it is
        // shown.
        datePopup.setFocusable(true);

        datePopup.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
    }

    public final void setDefaultDate() {
        calendar = Calendar.getInstance();
        // The fields are read with the instance, but they are Calendar's static constants.
        int hourOfDay = calendar.get(calendar.HOUR_OF_DAY);
        int minute = calendar.get(calendar.MINUTE);
        if (!isInstant) {
            // The default start is the second full hour after now. At 14:20 the hour becomes 17
            // and the minute 0, giving 17:00. At 14:00 it becomes 16:00. At 22:30 the hour is set
            // to 25, and the lenient calendar rolls it to 01:00 the next day.
            if (minute > 0) {
                hourOfDay += 3;
            } else {
                hourOfDay += 2;
            }
            calendar.set(calendar.HOUR_OF_DAY, hourOfDay);
            calendar.set(calendar.MINUTE, 0);
        }
        if (isReuse) {
            // On reuse, the computed default is discarded in favor of the conference's own time.
            // conference must be non-null here.
            calendar.setTimeInMillis(conference.planTime * 1000);
        }

        // dateText shows the initial value. From then on it changes only through the picker's done
        // button.
        dateText.setText(TimeUtils.formatLocalDateTime(calendar.getTime(), false));
    }

    public final void clearPendingFlag() {
        // The retry flag in AppInfo is set to false each time this screen is created.
        AppInfo.getInstance().updateCanRetry(false);
    }

    public final void clearRemindSelection() {
        // All icons are unmarked and remindType is reset to 0. The toggle listener calls this when
        // reminders are turned off.
        remindOneHourIcon.setImageResource(DrawableRes.icon_sel_no);
        remindHalfHourIcon.setImageResource(DrawableRes.icon_sel_no);
        remindQuarterHourIcon.setImageResource(DrawableRes.icon_sel_no);
        remindType = 0;
    }

    /**
     * The icons, the toggle and the remindType field change here. This parameter shadows the
     * field, so the field is set through this. For 0, unchecking the toggle fires its listener,
     * which clears the selection and hides the remind layout.
     */
    public final void showRemindSelection(int remindType) {
        this.remindType = remindType;
        remindOneHourIcon.setImageResource(DrawableRes.icon_sel_no);
        remindHalfHourIcon.setImageResource(DrawableRes.icon_sel_no);
        remindQuarterHourIcon.setImageResource(DrawableRes.icon_sel_no);

        // A value outside 0 to 3 leaves every icon unmarked while the field keeps that value.
        if (remindType == 3) {
            remindOneHourIcon.setImageResource(DrawableRes.icon_sel);
        } else if (remindType == 2) {
            remindHalfHourIcon.setImageResource(DrawableRes.icon_sel);
        } else if (remindType == 1) {
            remindQuarterHourIcon.setImageResource(DrawableRes.icon_sel);
        } else if (remindType == 0) {
            remindToggle.setChecked(false);
        }
    }

    public final void showNoAttendeesDialog() {
        // This dialog has one OK button, which only closes it. It is shown when finish is tapped
        // with no attendees.
        CustomDialog.createWithNoteAndPrimaryButton(ConferenceScheduleActivity.this,
                getString(StringIds.conference_call_contact_list),
                getString(StringIds.conference_call_schedule_no_attendees_dialog_content),
                null,
                getString(StringIds.ok), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
    }

    public final void showConfirmFinishDialog() {
        // This confirmation is used only when at least one phone attendee is present. OK submits,
        // and cancel just closes the dialog.
        CustomDialog.createWithNoteAndTwoButtons(ConferenceScheduleActivity.this,
                getString(StringIds.conference_call_contact_list),
                getString(StringIds.conference_call_schedule_finish_dialog_content),
                null, getString(StringIds.ok), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        submitConference();
                    }
                },
                getString(StringIds.cancel), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });;
    }

    public final void openContactList() {
        Intent intent = new Intent(ConferenceScheduleActivity.this, ConferenceContactListActivity.class);
        // The current list is passed so the picker opens with these attendees already selected.
        // Its result comes back under request code 2000.
        intent.putExtra("selected_list", contactModels);
        startActivityForResult(intent, 2000);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Any reply to request code 2000 that carries data replaces the whole attendee list. A
        // reply without data keeps the current list.
        if (requestCode == 2000 && data != null) {
            contactModels = (ArrayList<ConferenceCallContactModel>)data.getSerializableExtra("selected_list");
            attendeesText.setText(String.format(ConferenceScheduleActivity.this.getString(StringIds.conference_call_schedule_attendees_people), contactModels.size()));
        }
    }

    /**
     * Returns true on the first attendee of type 2, and false for an empty list.
     */
    public final boolean hasPhoneAttendees() {
        boolean hasPhone = false;
        for (int i = 0; i < contactModels.size(); i++) {
            if (contactModels.get(i).getType() == 2) {
                hasPhone = true;
                break;
            }
        }
        return hasPhone;
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == IdRes.conference_call_schedule_back) {
            finish();
        } else if (v.getId() == IdRes.conference_call_schedule_finish) {
            // Finish needs 1 to 50 attendees. For example, 0 shows the no-attendees note and 51
            // shows the list-full dialog, and neither sends anything.
            if (contactModels.size() == 0) {
                showNoAttendeesDialog();
            } else if (contactModels.size() > 50) {
                DialogUtil.showContactListFullDialog(ConferenceScheduleActivity.this);
            } else {
                // Lists that contain a phone attendee need an extra confirmation before
                // submitting. Lists without one are submitted at once.
                if (hasPhoneAttendees()) {
                    showConfirmFinishDialog();
                } else {
                    submitConference();
                }
            }

        } else if (v.getId() == IdRes.conference_call_schedule_date_text) {
            // The keyboard is closed first, so the full-screen picker popup is not covered when it
            // opens at the bottom of the scroll view.
            KeyboardUtil.hideKeyboardNow(this);
            datePopup.showAtLocation(scrollView, Gravity.BOTTOM, 0, 0);

        }

        else if (v.getId() == IdRes.date_pick_done) {
            // A past time keeps the popup open with a toast. Only a valid time updates dateText
            // and closes the picker.
            if (timePicker.getDate().getTime() < System.currentTimeMillis()) {
                Toast.makeText(ConferenceScheduleActivity.this, StringIds.conference_call_schedule_wrong_date, Toast.LENGTH_SHORT).show();
            } else {
                dateText.setText(TimeUtils.formatLocalDateTime(timePicker.getDate(), false));

                datePopup.dismiss();
            }
        } else if (v.getId() == IdRes.date_pick_back) {
            // The picker closes without touching dateText.
            datePopup.dismiss();
        } else if (v.getId() == IdRes.conference_call_schedule_attendees) {
            // The contacts guide runs first. Only when it reports success is the system permission
            // requested for reading and writing contacts.
            RequestContactsUtilKt.requestContactsGuide(ContactsScene.ConferenceCall, new Function1<Boolean, Unit>() {
                @Override
                public Unit invoke(Boolean isSuccess) {
                    // The boxed result is unboxed here. False ends the flow without opening the
                    // picker.
                    boolean isInnerPermissionGranted = isSuccess;
                    if (isInnerPermissionGranted) {
                        XXPermissions permissionRequest = XXPermissions.with(ConferenceScheduleActivity.this);
                        permissionRequest.permission(Manifest.permission.READ_CONTACTS, Manifest.permission.WRITE_CONTACTS);
                        permissionRequest.request(new OnPermissionCallback() {
                            @Override
                            public void onGranted(List<String> list, boolean allGranted) {
                                // The contact picker opens from the granted callback.
                                openContactList();
                            }

                            @Override
                            public void onDenied(@NonNull List<String> list, boolean isNoMoreTip) {
                                // Denial is left to the library's default behavior, so the picker
                                // does not open.
                                OnPermissionCallback.super.onDenied(list, isNoMoreTip);
                            }
                        });
                    }
                    return null;
                }
            });
        } else if ((v.getId() == IdRes.conference_call_schedule_remind_one_hour)
                || (v.getId() == IdRes.conference_call_schedule_remind_half_hour)
                || (v.getId() == IdRes.conference_call_schedule_remind_quarter_hour)) {
            // All three reminder rows share this handler. It marks the tapped one and sets
            // remindType to match.
            selectRemindOption(v.getId());
        } else if (v.getId() == IdRes.conference_call_schedule_theme_clear_btn) {
            // Setting empty text runs the field's watcher, which hides the clear button.
            themeEditText.setText("");
        } else if (v.getId() == IdRes.conference_call_schedule_outline_clear_btn) {
            outlineEditText.setText("");
        }
    }

    /**
     * The MAIN thread mode delivers the reply on the UI thread, so views, toasts and finish can be
     * used here directly.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(ConferenceCreateHolder object) {
        // The waiting dialog from submitConference closes for every outcome, whether it succeeds
        // or fails.
        cancelPendingDialog();
        DTConferenceCallCreateResponse response = object.getResponse();

        // Success needs both an error code of 0 and a result of 1. Anything else falls to one of
        // the failure branches, and the activity stays open so the user can edit and submit again.
        if (response.getErrCode() == 0 && response.getResult() == 1) {
            if (isInstant) {
                AnalyticsLogger.getInstance().logEventFull("conference", "conference_instant_complete", null, 0);
            } else {
                AnalyticsLogger.getInstance().logEventFull("conference", "conference_schedule_complete", null, 0);
            }

            // The server ids complete the conference built in submitConference. Its JSON is then
            // stored under the new conference id.
            conference.conferenceId = response.conferenceId;
            conference.bridgeId = response.bridgeId;
            conference.dialInNumber = response.dialInNumber;
            String strData = conference.getJson();
            ConferenceStore.putConference(response.conferenceId, strData);
            Intent intent = new Intent();
            intent.putExtra("conference_id", response.conferenceId);
            // The caller gets RESULT_OK with the new id under the "conference_id" key before the
            // screen closes.
            setResult(Activity.RESULT_OK, intent);
            ConferenceScheduleActivity.this.finish();
        } else if (response.getErrCode() == 2503) {
            // reached the max of attendees
            if (isInstant) {
                AnalyticsLogger.getInstance().logEventFull("conference", "conference_instant_failed_max_attendees", null, 0);
            } else {
                AnalyticsLogger.getInstance().logEventFull("conference", "conference_schedule_failed_max_attendees", null, 0);
            }
            // The toast formats the server's maxAttendees value into the message.
            Toast.makeText(this, this.getString(StringIds.conference_call_schedule_max_attendees_response, response.maxAttendees), Toast.LENGTH_SHORT).show();

        } else {
            if (isInstant) {
                // Any other failure logs its error code with the analytics event and shows a
                // generic error toast.
                AnalyticsLogger.getInstance().logEventFull("conference", "conference_instant_failed", String.valueOf(response.getErrCode()), 0);
            } else {
                AnalyticsLogger.getInstance().logEventFull("conference", "conference_schedule_failed", String.valueOf(response.getErrCode()), 0);
            }
            Toast.makeText(this, StringIds.conference_call_create_error, Toast.LENGTH_SHORT).show();
        }
    }
}
