/*
 * Shows one scheduled conference call and lets its creator edit the subject, description, planned
 * time, reminder and attendee list. The conference is loaded from the local ConferenceStore by the
 * id in the launching intent and refreshed from the server through TpClient. Server replies come
 * back as EventBus holder events, which this activity receives only between onResume and onPause.
 * Each reply handler dismisses the waiting dialog, updates `conference` and the store, and redraws
 * through showConference. showConference parses JSON into both `conference` and
 * `originalConference`; isModified compares their JSON to decide whether leaving hands the edited
 * conference back as a result. Sub-screens for the reminder, attendees, contact picking and reuse
 * are started for results under request codes 1002, 1003, 1005 and 1000, which onActivityResult
 * handles.
 */
package me.elrania.app.im.activity;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Paint;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import app.analytics.AnalyticsLogger;
import app.call.PstnCall;
import app.call.PstnCallManager;
import app.core.AppInfo;
import app.core.ContactDataMgr;
import app.data.setting.CallStateHolder;
import app.data.setting.ConferenceCallDeleteHolder;
import app.data.setting.ConferenceCallListHolder;
import app.data.setting.ConferenceCallModifyHolder;
import app.data.setting.ConferenceCancelHolder;
import app.data.setting.NameRecord;
import app.dialin.AppIdManager;
import app.dialog.MenuDialogs;
import app.dialog2.CustomDialog;
import app.invite.InviteUtil;
import app.resources.ColorRes;
import app.resources.Dimens;
import app.resources.DrawableRes;
import app.resources.IdRes;
import app.resources.LayoutRes2;
import app.resources.StringIds;
import app.ui.datepicker.ConferenceCallTimePicker;
import app.util.CallConfig;
import app.util.ConferenceStore;
import app.util.DialogUtil;
import app.util.KeyboardUtil;
import app.util.NameTextUtil;
import app.util.TimeUtils;
import i.a.a.a.wechat.WxManager;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Iterator;
import java.util.Map;

import me.elrania.app.im.call.DTCall;
import me.elrania.app.im.call.PreCallTestMgr;
import me.elrania.app.im.datatype.DTConferenceCallCancelCmd;
import me.elrania.app.im.datatype.DTConferenceCallListCmd;
import me.elrania.app.im.datatype.DTConferenceCallListResponse;
import me.elrania.app.im.datatype.DTConferenceCallModifyCmd;
import me.elrania.app.im.datatype.DTConferenceCallModifyResponse;
import me.elrania.app.im.datatype.DTConferenceCallNotifyPushCmd;
import me.elrania.app.im.datatype.conference.Conference;
import me.elrania.app.im.datatype.conference.ConferenceCallContactModel;
import me.elrania.app.im.datatype.conference.ElraniaUser;
import me.elrania.app.im.datatype.conference.EmailUser;
import me.elrania.app.im.datatype.conference.PhoneUser;
import me.elrania.app.im.entity.ContactListItemModel;
import me.elrania.app.im.headimg.HeadImgMgr;
import me.elrania.app.im.tp.TpClient;
import me.elrania.app.im.util.DTSystemContext;
import me.elrania.app.im.util.DtUtil;
import me.elrania.app.im.view.RoundTimeView;
import me.syvovik.app.im.datatype.DTRestCallBase;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Serves as the click listener for every tappable view on the screen and for the done and back
 * buttons of the date picker popup; onClick dispatches on the view id.
 */
public class ConferenceDetailActivity extends DTActivity implements View.OnClickListener {
    public EditText subjectText;
    public EditText descriptionText;
    public String conferenceId;
    /**
     * Working copy of the shown conference, into which edits to subject, description, time and
     * reminder are written. It stays null until showConference runs, and most handlers return
     * early while it is null.
     */
    public Conference conference;
    /**
     * Parsed from the same JSON as `conference` in showConference and not edited anywhere else, so
     * it serves as the baseline that isModified compares against.
     */
    public Conference originalConference;
    /**
     * Copy of `conference` with newly picked attendees appended, held while a modify request is
     * pending; the modify reply handler installs it as `conference` on success and clears it on
     * failure.
     */
    public Conference modifiedConference;
    public RelativeLayout attendeesLayout;
    public PopupWindow datePickerWindow;
    public ConferenceCallTimePicker timePicker;
    public RelativeLayout cancelMeetingLayout;
    /**
     * Built from planTime in initCalendar and handed to the time picker when the picker is first
     * created.
     */
    public Calendar planCalendar;
    public WxManager wxManager;
    public View rootLayout;
    public View reminderDivider;
    public RoundTimeView attendeesNumView;
    public ImageView attendeeImg1;
    public ImageView attendeeImg2;
    public ImageView attendeeImg3;
    public ImageView reminderImg;
    public ImageView attendeesArrowImg;
    public ImageView callingImg;
    public LinearLayout backLayout;
    public LinearLayout notifyLayout;
    public TextView subjectEditBtn;
    public TextView dateText;
    public TextView dateEditBtn;
    public TextView reminderText;
    public TextView hostText;
    public TextView dialInNumberText;
    public TextView accessCodeText;
    public TextView descriptionEditBtn;
    public TextView startMeetingBtn;
    public TextView cancelMeetingBtn;
    /**
     * From the intent, defaulting to true; when true, onCreate queries the server even if the
     * conference is already cached.
     */
    public boolean needRefresh = true;
    /**
     * True when the intent says so or when an ongoing PSTN conference call exists. In that case
     * the bottom area shows a single call button, and the keyboard layout listener leaves the
     * buttons alone.
     */
    public boolean fromCall = false;
    /**
     * Selects the on-call label over the calling label for the call button; a CallStateHolder
     * event also sets it while fromCall is true.
     */
    public boolean isConnected = false;
    /**
     * Written by the global layout listener; showConference reads it so that a redraw while the
     * keyboard is open keeps the bottom buttons hidden.
     */
    public boolean keyboardShown = false;
    /**
     * Attendees other than the current user, rebuilt by refreshAttendees; passed to the attendee
     * list screen and used to build the exclude list for the contact picker.
     */
    public ArrayList<ConferenceCallContactModel> attendeeList;
    /**
     * Contacts picked in the contact picker, kept until the modify reply arrives so they can be
     * appended to attendeeList on success.
     */
    public ArrayList<ConferenceCallContactModel> addedAttendees;

    public ConferenceDetailActivity() {
        attendeeList = new ArrayList<ConferenceCallContactModel>();
        addedAttendees = new ArrayList<ConferenceCallContactModel>();
    }

    /**
     * Sends the cancel request and shows a waiting dialog. The reply arrives as a
     * ConferenceCancelHolder event, whose handler dismisses the dialog. Nothing is sent while no
     * conference is loaded.
     */
    public final void cancelConference() {
        if (conference == null) {
            return;
        }

        AnalyticsLogger.getInstance().logEventWithDetails("conference", "conference_cancel", null, 0L);
        showWaitingDialog(StringIds.wait);

        DTConferenceCallCancelCmd cmd = new DTConferenceCallCancelCmd();
        cmd.conferenceId = conference.conferenceId;
        cmd.fromCountryCode= DTSystemContext.getISOCode();
        TpClient.getInstance().cancelConferenceCall(cmd);
    }

    /**
     * Used by both the on-screen back button and the hardware back key. A result is set only when
     * isModified finds a difference; otherwise the caller gets no result data.
     */
    public final void exitWithResult() {
        if (isModified()) {
            setResetResult();
        }
        finish();
    }

    /**
     * Builds the date picker popup once; later calls return at the guard, so the picker is only
     * ever constructed with the planCalendar present at the first showConference.
     */
    public final void initDatePicker() {
        if (timePicker != null) {
            return;
        }

        View view = this.getLayoutInflater().inflate(LayoutRes2.date_pick_dialog_for_conference_call, null);
        LinearLayout done = (LinearLayout) view.findViewById(IdRes.date_pick_done);
        LinearLayout cancel = (LinearLayout) view.findViewById(IdRes.date_pick_back);
        // Both buttons route to onClick, which validates and applies the picked date or simply
        // dismisses the popup.
        done.setOnClickListener(this);
        cancel.setOnClickListener(this);

        timePicker = new ConferenceCallTimePicker(view.findViewById(IdRes.timePicker), IdRes.year, IdRes.month, IdRes.day, IdRes.hour, IdRes.min, IdRes.ampm, planCalendar);

        datePickerWindow = new PopupWindow(view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        // Making the popup focusable lets it take key and touch input while it is shown over the
        // activity.
        datePickerWindow.setFocusable(true);
        datePickerWindow.setBackgroundDrawable(new ColorDrawable(0x000000));
    }

    /**
     * Created lazily on the first invite menu, since only that path needs it.
     */
    public final void initWxManager() {
        if (wxManager == null) {
            wxManager = WxManager.create(this);
        }
    }

    /**
     * Clears the unread marker for this conference in the store; it is called each time the
     * conference is loaded from the cache, refreshed from the server, or signalled by a NameRecord
     * event.
     */
    public final void clearUnread() {
        if (conference != null) {
            ConferenceStore.removeUnread(conference.conferenceId);
        }
    }

    /**
     * Copies the typed subject and description into the working copy. Callers run it before
     * comparing or handing off `conference`, so that text typed but not yet saved is included.
     */
    public final void updateConferenceFromInput() {
        if (conference == null) {
            return;
        }

        this.conference.theme = this.subjectText.getText().toString();
        this.conference.outline = this.descriptionText.getText().toString();
    }

    /**
     * Missing extras fall back to defaults: refresh on, not from a call, not connected. onCreate
     * may still turn on fromCall and isConnected afterwards from the live call state.
     */
    public final void readIntent() {
        Intent intent = getIntent();
        this.conferenceId = intent.getStringExtra("conference_id");
        this.needRefresh = intent.getBooleanExtra("need refresh", true);
        this.fromCall = intent.getBooleanExtra("from_call", false);
        this.isConnected = intent.getBooleanExtra("is_connected", false);
    }

    /**
     * Binds every view and attaches listeners; it must run before showConference, which writes
     * into these fields.
     */
    public final void initViews() {
        this.rootLayout = findViewById(IdRes.conference_call_detail_root);
        this.attendeesNumView = (RoundTimeView) findViewById(IdRes.conference_call_detail_round_attendees_num);
        this.attendeeImg1 = (ImageView) findViewById(IdRes.conference_call_detail_round_attendees_img1);
        this.attendeeImg2 = (ImageView) findViewById(IdRes.conference_call_detail_round_attendees_img2);
        this.attendeeImg3 = (ImageView) findViewById(IdRes.conference_call_detail_round_attendees_img3);

        this.backLayout = (LinearLayout) findViewById(IdRes.conference_call_detail_back);
        backLayout.setOnClickListener(this);

        this.notifyLayout = (LinearLayout) findViewById(IdRes.conference_call_detail_notify);
        notifyLayout.setOnClickListener(this);

        this.subjectText = (EditText) findViewById(IdRes.conference_call_detail_subject_text);
        subjectText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(final CharSequence charSequence, int start, int before, int count) {
                // The trimmed text is checked; when a disallowed character is found, a dialog is
                // shown and the text is cleaned, passing the start and count of the characters
                // just changed.
                if (NameTextUtil.containsSpecialChars(charSequence.toString().trim())) {
                    DialogUtil.showGroupNameSpecialCharDialog(ConferenceDetailActivity.this, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            dialogInterface.dismiss();

                            // The keyboard is reopened 200 ms after the dialog is dismissed.
                            subjectText.postDelayed(new Runnable() {
                                public void run() {
                                    KeyboardUtil.showKeyboard(ConferenceDetailActivity.this);
                                }
                            }, 200L);
                        }
                    });

                    String name = NameTextUtil.removeSpecialChars(charSequence.toString(), start, count);
                    // setText fires this watcher again with the cleaned text; the cursor is then
                    // put at the end so typing continues after the last character.
                    subjectText.setText(name);
                    subjectText.setSelection(name.length());
                }
            }

            @Override
            public void afterTextChanged(Editable editable) {
                // Caps the subject at 100 characters; for example, pasting 130 characters keeps
                // the first 100, and the setText call re-enters the watcher, which then sees
                // length 100 and leaves it.
                if (editable.toString().length() > 100) {
                    String str = editable.toString().substring(0, 100);
                    subjectText.setText(str);
                }
            }
        });

        this.subjectEditBtn = (TextView) findViewById(IdRes.conference_call_detail_subject_edit);
        subjectEditBtn.setOnClickListener(this);

        this.dateText = (TextView) findViewById(IdRes.conference_call_detail_date_text);

        this.dateEditBtn = (TextView) findViewById(IdRes.conference_call_detail_date_edit);
        dateEditBtn.setOnClickListener(this);

        this.reminderText = (TextView) findViewById(IdRes.conference_call_detail_reminder_text);
        reminderText.setOnClickListener(this);
        this.reminderImg = (ImageView) findViewById(IdRes.conference_call_detail_reminder_img);

        this.callingImg = (ImageView) findViewById(IdRes.conference_call_detail_calling_img);

        this.hostText = (TextView) findViewById(IdRes.conference_call_detail_host_text);
        this.dialInNumberText = (TextView) findViewById(IdRes.conference_call_detail_diain_num_text);
        this.dialInNumberText.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
        this.dialInNumberText.setOnClickListener(this);

        this.accessCodeText = (TextView) findViewById(IdRes.conference_call_detail_access_code_text);

        this.descriptionText = (EditText) findViewById(IdRes.conference_call_detail_description_text);
        descriptionText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(final CharSequence charSequence, int start, int before, int count) {
                // Same special-character handling as the subject field, applied to the
                // description.
                if (NameTextUtil.containsSpecialChars(charSequence.toString().trim())) {
                    DialogUtil.showGroupNameSpecialCharDialog(ConferenceDetailActivity.this, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            dialogInterface.dismiss();

                            descriptionText.postDelayed(new Runnable() {
                                public void run() {
                                    KeyboardUtil.showKeyboard(ConferenceDetailActivity.this);
                                }
                            }, 200L);
                        }
                    });

                    String name = NameTextUtil.removeSpecialChars(charSequence.toString(), start, count);
                    descriptionText.setText(name);
                    descriptionText.setSelection(name.length());
                }
            }

            @Override
            public void afterTextChanged(Editable editable) {
                // Caps the description at 1000 characters in the same way the subject is capped at
                // 100.
                if (editable.toString().length() > 1000) {
                    String str = editable.toString().substring(0, 1000);
                    descriptionText.setText(str);
                }
            }
        });
        // Let the description scroll by itself inside the scrolling parent
        descriptionText.setOnTouchListener(
                new View.OnTouchListener() {
                    @Override
                    public boolean onTouch(View v, MotionEvent event) {
                        if (v.getId() == IdRes.conference_call_detail_description_text) {
                            v.getParent().requestDisallowInterceptTouchEvent(true);
                            // Interception is allowed again when the finger lifts, so the parent
                            // can scroll on the next gesture that starts outside this field.
                            if ((event.getAction() & MotionEvent.ACTION_MASK) == MotionEvent.ACTION_UP) {
                                v.getParent().requestDisallowInterceptTouchEvent(false);
                            }
                        }
                        // Returning false lets the EditText still handle the touch itself, for
                        // cursor placement and its own scrolling.
                        return false;
                    }
                }
        );

        this.descriptionEditBtn = (TextView) findViewById(IdRes.conference_call_detail_description_edit);
        descriptionEditBtn.setOnClickListener(this);

        this.startMeetingBtn = (TextView) findViewById(IdRes.conference_call_detail_start_meeting);
        startMeetingBtn.setOnClickListener(this);
        this.cancelMeetingBtn = (TextView) findViewById(IdRes.conference_call_detail_cancel_meeting);
        cancelMeetingBtn.setOnClickListener(this);
        cancelMeetingLayout = (RelativeLayout) findViewById(IdRes.conference_call_detail_cancel_meeting_layout);

        attendeesLayout = (RelativeLayout) findViewById(IdRes.conference_call_detail_attendees_layout);
        reminderDivider = findViewById(IdRes.conference_call_detail_reminder_text_devider);
        attendeesLayout.setOnClickListener(this);
        this.attendeesArrowImg = (ImageView) findViewById(IdRes.conference_call_detail_round_attendees_img_arrow);

        // Styles the ring that shows the attendee count in the theme blue.
        attendeesNumView.enableConferenceMode();
        attendeesNumView.setCircleColor(getResources().getColor(ColorRes.app_theme_base_blue));
        attendeesNumView.setTextColor(getResources().getColor(ColorRes.app_theme_base_blue));

        // Hide the bottom buttons while the soft keyboard is shown
        rootLayout.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // The root layout shrinks when the soft keyboard opens, so a gap of more than 100
                // pixels against the window height is taken as keyboard shown. For example, a
                // window of 1920 and a layout of 1100 gives 820, which hides the buttons.
                int heightDiff = rootLayout.getRootView().getHeight() - rootLayout.getHeight();

                // No buttons are touched before a conference is loaded, and during a call the
                // buttons set by showConference stay as they are.
                if (conference == null) {
                    return;
                }

                if (fromCall) {
                    return;
                }

                if (heightDiff > 100) {
                    startMeetingBtn.setVisibility(View.GONE);
                    cancelMeetingLayout.setVisibility(View.GONE);
                    keyboardShown = true;
                } else {

                    // Restores the buttons by status, matching showConference. Status 0 shows
                    // start and, for the creator only, the cancel layout; status 1 shows only the
                    // join layout; any other status shows both, which then carry reuse and delete.
                    if (conference.status == 0) {
                        startMeetingBtn.setVisibility(View.VISIBLE);
                        if (conference.creatorId.equals(AppInfo.getInstance().getUserNumber())) {
                            cancelMeetingLayout.setVisibility(View.VISIBLE);
                        } else {
                            cancelMeetingLayout.setVisibility(View.GONE);
                        }

                    } else if (conference.status == 1) {
                        startMeetingBtn.setVisibility(View.GONE);
                        cancelMeetingLayout.setVisibility(View.VISIBLE);
                    } else {
                        startMeetingBtn.setVisibility(View.VISIBLE);
                        cancelMeetingLayout.setVisibility(View.VISIBLE);
                    }

                    keyboardShown = false;
                }
            }
        });
    }

    /**
     * Returns false while nothing is loaded. Otherwise it first syncs the typed text, so any field
     * that getJson serializes and that differs from the baseline counts as a change.
     */
    public final boolean isModified() {
        if (conference == null) {
            return false;
        }

        updateConferenceFromInput();

        return !originalConference.getJson().equals(conference.getJson());
    }

    /**
     * Arranges three avatars around the count ring: img1 is shown, and img2 and img3 are placed as
     * mirror images left and right of centre.
     */
    public final void layoutThreeAttendees() {
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) attendeesNumView.getLayoutParams();
        // The ring is lifted by 50 scaled units here, against 70 in the two-avatar layout.
        int ratio = (int) (50 * CallConfig.ratio);
        params.bottomMargin = ratio;
        attendeesNumView.setLayoutParams(params);
        attendeeImg1.setVisibility(View.VISIBLE);
        RelativeLayout.LayoutParams params2 = (RelativeLayout.LayoutParams) attendeeImg2.getLayoutParams();
        // Distance between the centres of the middle and side circles: the two radii plus the gap
        // above the middle circle.
        int margin = (int) (getResources().getDimension(Dimens.conference_detail_middle_round_circle) / 2 + getResources().getDimension(Dimens.conference_detail_side_round_circle) / 2 + getResources().getDimension(Dimens.conference_datail_middle_round_circle_margin_top));
        // The side avatars sit 30 degrees below horizontal from the centre. For example, a margin
        // of 100 gives a left offset of 100 × 1.732 / 2 = 86 after truncation and a top offset of
        // 150.
        int j2leftMargin = (int) (margin * Math.sqrt(3) / 2);
        int j2topMargin = (int) (1.5f * margin);
        params2.leftMargin = j2leftMargin;
        params2.topMargin = j2topMargin;

        attendeeImg2.setLayoutParams(params2);
        RelativeLayout.LayoutParams params3 = (RelativeLayout.LayoutParams) attendeeImg3.getLayoutParams();
        // The same offsets are negated horizontally to mirror img3 on the other side.
        params3.leftMargin = -j2leftMargin;
        params3.topMargin = j2topMargin;

        attendeeImg3.setLayoutParams(params3);
    }

    /**
     * Arranges two avatars; img1 becomes INVISIBLE rather than GONE, so it keeps its space in the
     * RelativeLayout that the others are positioned against.
     */
    public final void layoutTwoAttendees() {
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) attendeesNumView.getLayoutParams();
        int ratio = (int) (70 * CallConfig.ratio);
        params.bottomMargin = ratio;
        attendeesNumView.setLayoutParams(params);
        attendeeImg1.setVisibility(View.INVISIBLE);
        RelativeLayout.LayoutParams params2 = (RelativeLayout.LayoutParams) attendeeImg2.getLayoutParams();
        int margin = (int) (getResources().getDimension(Dimens.conference_detail_middle_round_circle) / 2 + getResources().getDimension(Dimens.conference_detail_side_round_circle) / 2 + getResources().getDimension(Dimens.conference_datail_middle_round_circle_margin_top));
        // With two avatars both offsets equal the centre distance, placing them diagonally; for
        // example, a margin of 100 puts img2 at left 100, top 100 and img3 at left −100, top 100.
        params2.leftMargin = margin;
        params2.topMargin = margin;

        attendeeImg2.setLayoutParams(params2);
        RelativeLayout.LayoutParams params3 = (RelativeLayout.LayoutParams) attendeeImg3.getLayoutParams();
        params3.leftMargin = -margin;
        params3.topMargin = margin;

        attendeeImg3.setLayoutParams(params3);
    }

    /**
     * Parses each non-empty JSON entry and shows the first one whose id matches conferenceId. If
     * none matches, a dialog says the conference cannot be found and finishes the activity on OK.
     * A null or empty array returns without a dialog.
     */
    public final void findConference(String[] conferenceCallList) {
        if (conferenceCallList == null || conferenceCallList.length == 0) {
            return;
        }
        boolean find = false;
        if (conferenceCallList.length > 0) {
            for (int i = 0; i < conferenceCallList.length; ++i) {
                if (conferenceCallList[i] != null && !conferenceCallList[i].isEmpty()) {
                    Conference item = new Conference();
                    item.parseJson(conferenceCallList[i]);
                    if (conferenceId.equals(item.conferenceId)) {
                        // The raw string is passed on, so showConference parses it again into both
                        // the working copy and the baseline.
                        showConference(conferenceCallList[i]);
                        find = true;

                        break;
                    }
                }
            }

            if (!find) {
                CustomDialog.createWithNoteAndPrimaryButton(this, getString(StringIds.notification), getString(StringIds.can_not_find_conference), null,
                        getString(StringIds.ok),
                        new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();

                                ConferenceDetailActivity.this.finish();
                            }
                        });
            }
        }
    }

    /**
     * Returns the working conference under reset_data with RESULT_OK.
     */
    public final void setResetResult() {
        Intent intent = new Intent();
        intent.putExtra("reset_data", conference);
        setResult(Activity.RESULT_OK, intent);
    }

    /**
     * Requests the conference list from the server, with isOwner sent as 3. The reply arrives as a
     * ConferenceCallListHolder event, which saves the whole list to the store and looks this
     * conference up in it.
     */
    public final void queryConferenceList() {
        DTConferenceCallListCmd cmd = new DTConferenceCallListCmd();
        cmd.isOwner  = 3;
        TpClient.getInstance().queryConferenceCallList(cmd);
    }

    /**
     * Parses the JSON twice so the working copy and the baseline are separate objects, then
     * redraws every field and sets the visibility of the edit controls and bottom buttons from
     * status, creator and call state. Null or empty input leaves the screen as it was.
     */
    public final void showConference(String conferenceJson) {
        if (conferenceJson == null || conferenceJson.isEmpty()) {
            return;
        }

        conference = new Conference();
        conference.parseJson(conferenceJson);
        originalConference = new Conference();
        originalConference.parseJson(conferenceJson);

        // Shows one less than the combined size of the three attendee lists. For example, 3
        // Elrania, 1 phone and 1 email shows 4.
        attendeesNumView.setAttendeesNum(String.valueOf(conference.elraniaUsers.size() + conference.phoneUsers.size() + conference.emailUsers.size() -1));

        // Runs after `conference` is assigned, since refreshAttendees reads its user lists.
        refreshAttendees();

        if (conference.theme != null && !conference.theme.trim().isEmpty()) {
            subjectText.setText(conference.theme);
        } else {
            // A null or whitespace-only theme shows the default conference-call label in place of
            // the subject.
            subjectText.setText(StringIds.conference_call);
        }

        // planTime is in seconds; multiplying by 1000L makes the product a long in milliseconds,
        // so a planTime of 90 becomes 90000 ms.
        dateText.setText(TimeUtils.formatLocalDateTime(new Date(conference.planTime * 1000L), false));

        // Reminder codes 1, 2 and 3 map to quarter hour, half hour and one hour. Any other value
        // means no reminder: the row is then shown empty only to the creator of a status-0
        // conference, and otherwise it is hidden together with its divider.
        if (conference.remind == 1) {
            reminderText.setText(StringIds.conference_call_schedule_remind_quarter_hour);
        } else if (conference.remind == 2) {
            reminderText.setText(StringIds.conference_call_schedule_remind_half_hour);
        } else if (conference.remind == 3) {
            reminderText.setText(StringIds.conference_call_schedule_remind_one_hour);
        } else {
            if (conference.creatorId.equals(AppInfo.getInstance().getUserNumber())
                    && conference.status == 0) {
                ((LinearLayout)reminderText.getParent()).setVisibility(View.VISIBLE);
                reminderDivider.setVisibility(View.VISIBLE);
                reminderText.setText(StringIds.null_string);
            } else {
                ((LinearLayout)reminderText.getParent()).setVisibility(View.GONE);
                reminderDivider.setVisibility(View.GONE);
            }
        }

        // Edit controls appear only for the creator, only while status is 0, and only while the
        // planned time is still in the future; in every other case the reminder row also loses its
        // tap listener.
        if (conference.status == 0
                && conference.creatorId.equals(AppInfo.getInstance().getUserNumber())
                && System.currentTimeMillis() < conference.planTime * 1000L) {
            subjectEditBtn.setVisibility(View.VISIBLE);
            dateEditBtn.setVisibility(View.VISIBLE);
            reminderImg.setVisibility(View.VISIBLE);
            descriptionEditBtn.setVisibility(View.VISIBLE);
        } else {
            reminderText.setOnClickListener(null);
            subjectEditBtn.setVisibility(View.GONE);
            dateEditBtn.setVisibility(View.GONE);
            reminderImg.setVisibility(View.GONE);
            descriptionEditBtn.setVisibility(View.GONE);
        }

        // The invite row is shown to the creator while the status is 0 or 1.
        if ((conference.status == 0 || conference.status == 1)
                && conference.creatorId.equals(AppInfo.getInstance().getUserNumber())) {
            notifyLayout.setVisibility(View.VISIBLE);
        } else {
            notifyLayout.setVisibility(View.GONE);
        }

        // The button labels set here double as state: onClick compares the button text against
        // these strings to decide what a tap does.
        if (conference.status == 0) {
            startMeetingBtn.setText(StringIds.conference_call_start_meeting);
            cancelMeetingBtn.setText(StringIds.conference_call_cancel_meeting);
            if (conference.creatorId.equals(AppInfo.getInstance().getUserNumber())) {
                cancelMeetingLayout.setVisibility(View.VISIBLE);
            } else {
                cancelMeetingLayout.setVisibility(View.GONE);
            }
        } else if (conference.status == 1) {
            // For status 1 the start button is hidden and the cancel button is relabelled as join;
            // the layout visibility is left as the keyboard listener or an earlier branch set it.
            startMeetingBtn.setVisibility(View.GONE);
            cancelMeetingBtn.setText(StringIds.conference_call_join_conference);
        } else {
            // Any other status offers reuse on the start button and delete on the cancel button.
            startMeetingBtn.setVisibility(View.VISIBLE);
            cancelMeetingLayout.setVisibility(View.VISIBLE);
            cancelMeetingBtn.setVisibility(View.VISIBLE);

            startMeetingBtn.setText(StringIds.conference_call_reuse);
            cancelMeetingBtn.setText(StringIds.conference_call_delete);
        }

        // An ongoing conference call overrides the status layout with a single call button and an
        // animated calling icon. The icon's background must be an AnimationDrawable for the cast
        // to succeed.
        if (fromCall) {
            cancelMeetingLayout.setVisibility(View.VISIBLE);
            startMeetingBtn.setVisibility(View.GONE);
            callingImg.setVisibility(View.VISIBLE);
            ((AnimationDrawable) callingImg.getBackground()).start();
            if (isConnected) {
                cancelMeetingBtn.setText(StringIds.conference_call_on_call);
            } else {
                cancelMeetingBtn.setText(StringIds.conference_call_calling);
            }
        }

        if (conference.creatorId.equals(AppInfo.getInstance().getUserNumber())) {
            hostText.setText(StringIds.me);
        } else {
            hostText.setText(conference.creatorName);
        }

        // The dial-in number is shown formatted, and the bridge id is shown as the access code.
        dialInNumberText.setText(DtUtil.getFormatedGaldeRiaNumber(conference.dialInNumber));
        accessCodeText.setText(conference.bridgeId);
        descriptionText.setText(conference.outline);

        // The calendar must be set before initDatePicker, because the picker is constructed from
        // planCalendar.
        initCalendar();

        initDatePicker();

        // The layout listener fires only on layout changes, so a redraw while the keyboard is open
        // re-hides the buttons here.
        if (keyboardShown) {
            cancelMeetingLayout.setVisibility(View.GONE);
            startMeetingBtn.setVisibility(View.GONE);
        }
    }

    /**
     * Converts planTime from seconds to milliseconds into a fresh Calendar on each call.
     */
    public final void initCalendar() {
        planCalendar = Calendar.getInstance();
        planCalendar.setTimeInMillis(conference.planTime * 1000L);
    }

    /**
     * Clears the app-wide can-retry flag; callers do this only when the flag is set and a
     * conference list has just been loaded from the cache or the server.
     */
    public final void resetCanRetry() {
        AppInfo.getInstance().updateCanRetry(false);
    }

    /**
     * Rebuilds attendeeList from the conference's three user lists and collects up to three
     * contacts, in list order, as avatar candidates. Known contacts are used where the contact
     * data manager finds them, and placeholders otherwise.
     */
    public final void refreshAttendees() {
        if (conference == null) {
            return;
        }

        attendeeList.clear();

        // At most three attendees are kept for the avatars
        ArrayList<ContactListItemModel> attendees = new ArrayList<ContactListItemModel>();

        for (ElraniaUser elraniaUser : conference.elraniaUsers) {
            // userId is parsed as a long, so every Elrania attendee id must be numeric.
            ContactListItemModel contactListItemModel = ContactDataMgr.getInstance().getElraniaUserById(Long.parseLong(elraniaUser.userId));
            if (contactListItemModel != null) {
                if (attendees.size() < 3) {
                    attendees.add(contactListItemModel);
                }
            } else {
                contactListItemModel = new ContactListItemModel();
                contactListItemModel.setUserId(Long.parseLong(elraniaUser.userId));
                contactListItemModel.setContactName(elraniaUser.userName);

                if (attendees.size() < 3) {
                    attendees.add(contactListItemModel);
                }
            }
            // Type 1, 2 and 3 mark Elrania, phone and email attendees. showInviteMenu and
            // onActivityResult read them back with the same codes.
            ConferenceCallContactModel ccModel = new ConferenceCallContactModel();
            ccModel.setContactModel(contactListItemModel);
            ccModel.setType(1);
            ccModel.setUserId(elraniaUser.userId);
            ccModel.setUserName(elraniaUser.userName);

            // The current user is left out of attendeeList but can still be one of the avatar
            // candidates.
            if (!elraniaUser.userId.equals(AppInfo.getInstance().getUserNumber())) {
                attendeeList.add(ccModel);
            }
        }

        // Phone attendees are matched by number; unknown numbers get a placeholder named by the
        // number with no ids set.
        for (PhoneUser phoneUser : conference.phoneUsers) {
            ContactListItemModel contactListItemModel = ContactDataMgr.getInstance().findContactByPhone(phoneUser.phoneNumber);
            if (contactListItemModel != null) {

                if (attendees.size() < 3) {
                    attendees.add(contactListItemModel);
                }
            } else {
                // Placeholders set no contact or user id, and the avatar code below draws a
                // name-based local avatar when both ids are 0.
                contactListItemModel = new ContactListItemModel();
                contactListItemModel.setContactName(phoneUser.phoneNumber);
                if (attendees.size() < 3) {
                    attendees.add(contactListItemModel);
                }
            }
            ConferenceCallContactModel ccModel = new ConferenceCallContactModel();
            ccModel.setContactModel(contactListItemModel);
            ccModel.setType(2);
            ccModel.setPhoneNum(phoneUser.phoneNumber);
            ccModel.setCountryCode(phoneUser.countryCode);
            attendeeList.add(ccModel);
        }

        // Email attendees are handled like phone attendees, keyed by address.
        for (EmailUser emailUser : conference.emailUsers) {
            ContactListItemModel contactListItemModel = ContactDataMgr.getInstance().findContactByEmail(emailUser.email);
            if (contactListItemModel != null) {

                if (attendees.size() < 3) {
                    attendees.add(contactListItemModel);
                }
            } else {
                contactListItemModel = new ContactListItemModel();
                contactListItemModel.setContactName(emailUser.email);
                if (attendees.size() < 3) {
                    attendees.add(contactListItemModel);
                }
            }
            ConferenceCallContactModel ccModel = new ConferenceCallContactModel();
            ccModel.setContactModel(contactListItemModel);
            ccModel.setType(3);
            ccModel.setEmail(emailUser.email);
            attendeeList.add(ccModel);
        }

        // With three or more candidates, the creator's avatar goes in the centre slot img1.
        if (attendees.size() >= 3) {
            layoutThreeAttendees();
            HeadImgMgr.getInstance().loadHeadImg(0L, Long.parseLong(conference.creatorId), 0L, null, attendeeImg1);

            // Up to two attendees that are neither the host nor the current user
            ContactListItemModel[] otherAttendees = new ContactListItemModel[2];
            int found = 0;
            for (int i = 0; i < attendees.size(); i++) {
                ContactListItemModel attendee = attendees.get(i);
                if(!String.valueOf(attendee.getUserId()).equals(conference.creatorId) && !String.valueOf(attendee.getUserId()).equals(AppInfo.getInstance().getUserNumber())){
                    otherAttendees[found] = attendee;
                    // The loop stops once the second slot is filled. For example, candidates
                    // [creator, A, B] give A and B; when the current user is the creator they fill
                    // img2 and img3.
                    if (found == 1) {
                        break;
                    }
                    found++;
                }
            }
            ContactListItemModel otherAttendee = otherAttendees[0];
            ContactListItemModel otherThirdAttendee = otherAttendees[1];
            if (conference.creatorId.equals(AppInfo.getInstance().getUserNumber())) {
                // A candidate with neither a contact id nor a user id is drawn as a local avatar
                // from its name.
                if(otherAttendee.getContactId() == 0L && otherAttendee.getUserId() == 0L){
                    HeadImgMgr.getInstance().loadHeadImgByType(0L, HeadImgMgr.HeaderType.Local, attendeeImg2, otherAttendee.getContactName());
                } else {
                    HeadImgMgr.getInstance().loadHeadImg(otherAttendee.getContactId(), otherAttendee.getUserId(),
                            otherAttendee.getSocialID(), otherAttendee.getPhotoUrl(), attendeeImg2);
                }

                if(otherThirdAttendee.getContactId() == 0L && otherThirdAttendee.getUserId() == 0L){
                    HeadImgMgr.getInstance().loadHeadImgByType(0L, HeadImgMgr.HeaderType.Local, attendeeImg3, otherThirdAttendee.getContactName());
                } else {
                    HeadImgMgr.getInstance().loadHeadImg(otherThirdAttendee.getContactId(), otherThirdAttendee.getUserId(),
                            otherThirdAttendee.getSocialID(), otherThirdAttendee.getPhotoUrl(), attendeeImg3);
                }
            } else {
                // When the current user is not the creator, img3 shows the current user and img2
                // shows the first other candidate.
                HeadImgMgr.getInstance().loadHeadImg(0L, Long.parseLong(AppInfo.getInstance().getUserNumber()), 0L, null, attendeeImg3);

                if(otherAttendee.getContactId() == 0L && otherAttendee.getUserId() == 0L){
                    HeadImgMgr.getInstance().loadHeadImgByType(0L, HeadImgMgr.HeaderType.Local, attendeeImg2, otherAttendee.getContactName());
                } else {
                    HeadImgMgr.getInstance().loadHeadImg(otherAttendee.getContactId(), otherAttendee.getUserId(),
                            otherAttendee.getSocialID(), otherAttendee.getPhotoUrl(), attendeeImg2);
                }
            }
        } else if (attendees.size() == 2) {
            // With exactly two candidates, the creator goes to img3. If the current user is the
            // creator, img2 shows whichever candidate is not the creator; otherwise img2 shows the
            // current user. Fewer than two candidates leaves the avatars untouched.
            layoutTwoAttendees();
            HeadImgMgr.getInstance().loadHeadImg(0L, Long.parseLong(conference.creatorId), 0L, null, attendeeImg3);
            if (conference.creatorId.equals(AppInfo.getInstance().getUserNumber())) {
                ContactListItemModel attendee = attendees.get(0);
                if(String.valueOf(attendee.getUserId()).equals(conference.creatorId)) {
                    attendee = attendees.get(1);
                }
                if(attendee.getContactId() == 0L && attendee.getUserId() == 0L){
                    HeadImgMgr.getInstance().loadHeadImgByType(0L, HeadImgMgr.HeaderType.Local, attendeeImg2, attendee.getContactName());
                } else {
                    HeadImgMgr.getInstance().loadHeadImg(attendee.getContactId(), attendee.getUserId(),
                            attendee.getSocialID(), attendee.getPhotoUrl(), attendeeImg2);
                }
            } else {
                HeadImgMgr.getInstance().loadHeadImg(0L, Long.parseLong(AppInfo.getInstance().getUserNumber()), 0L, null, attendeeImg2);
            }
        }
    }

    /**
     * Confirming calls cancelConference; declining only closes the dialog.
     */
    public final void showCancelDialog() {
        CustomDialog.createWithNoteAndTwoButtons(this, getString(StringIds.conference_call_cancel_meeting), getString(StringIds.conference_call_cancel_meeting_dialog_content), null,
                getString(StringIds.yes),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        dialogInterface.dismiss();
                        cancelConference();
                    }
                },
                getString(StringIds.no), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        dialogInterface.dismiss();
                    }
                });
    }

    /**
     * The first menu item always opens the contact picker for adding attendees. Further items are
     * added only for messenger apps found installed, and a selection is dispatched by comparing
     * its label text.
     */
    public final void showInviteMenu() {
        initWxManager();
        ArrayList<String> array = new ArrayList<String>();
        if (DtUtil.isPackageInstalled("com.whatsapp", this)) {
            array.add(getString(StringIds.invite_via_whatsapp));
        }
        if (DtUtil.isPackageInstalled("com.tencent.mobileqq", this)) {
            array.add(getString(StringIds.invite_via_qq));
        }

        if (wxManager.isWeChatInstalled()) {
            array.add(getString(StringIds.invite_via_wechat));
        }

        // Both arrays hold one extra slot for the fixed first item; for example, two installed
        // messengers give three items.
        final String[] itemNames = new String[array.size() + 1];
        int[] pics = new int[array.size() + 1];

        itemNames[0] = getString(StringIds.conference_call_share_remind_via_sms_or_email);
        pics[0] = DrawableRes.icon_no_schedule;
        for (int i = 0; i < array.size(); i++) {
            itemNames[i + 1] = array.get(i);
            if (itemNames[i + 1].equals(getString(StringIds.invite_via_whatsapp))) {
                pics[i + 1] = DrawableRes.icon_invite_whatsapp;
            } else if (itemNames[i + 1].equals(getString(StringIds.invite_via_qq))) {
                pics[i + 1] = DrawableRes.icon_invite_qq;
            } else if (itemNames[i + 1].equals(getString(StringIds.invite_via_wechat))) {
                pics[i + 1] = DrawableRes.icon_invite_wechat;
            }
        }

        MenuDialogs.showMenuDialogWithIcons(this, getString(StringIds.conference_call_contact_list), null, itemNames,
                pics, getString(StringIds.cancel), new MenuDialogs.MenuSelectListener() {

                    @Override
                    public void onItemSelected(int num) {
                        // Each messenger item shares the creator name, theme, planned time,
                        // dial-in number and bridge id.
                        if (itemNames[num].equals(getString(StringIds.invite_via_whatsapp))) {
                            InviteUtil.shareConferenceToWhatsApp(ConferenceDetailActivity.this, conference.creatorName, conference.theme, conference.planTime, conference.dialInNumber, conference.bridgeId);
                        } else if (itemNames[num].equals(getString(StringIds.invite_via_qq))) {
                            InviteUtil.shareToQQ(ConferenceDetailActivity.this, conference.creatorName, conference.theme, conference.planTime, conference.dialInNumber, conference.bridgeId);
                        } else if (itemNames[num].equals(getString(StringIds.invite_via_wechat))) {
                            wxManager.sendConferenceInvite(conference.creatorName, conference.theme, conference.planTime, conference.dialInNumber, conference.bridgeId);
                        } else {
                            // The picker receives the ids, numbers and emails of current attendees
                            // to exclude, keyed by types 1, 2 and 3; its selection returns under
                            // request code 1005.
                            Intent intent = new Intent(ConferenceDetailActivity.this, ConferenceContactListActivity.class);
                            ArrayList<String> excludeList = new ArrayList<String>();

                            for (ConferenceCallContactModel contactModel : attendeeList) {
                                if (contactModel.getType() == 1) {
                                    excludeList.add(contactModel.getUserId());
                                } else if (contactModel.getType() == 2) {
                                    excludeList.add(contactModel.getPhoneNum());
                                } else if (contactModel.getType() == 3) {
                                    excludeList.add(contactModel.getEmail());
                                }
                            }
                            intent.putExtra("exclude_list", excludeList);

                            startActivityForResult(intent, 1005);
                        }
                    }
                }, new DialogInterface.OnCancelListener() {

                    @Override
                    public void onCancel(DialogInterface dialog) {
                        dialog.dismiss();
                    }
                });
    }

    /**
     * Reads every stored conference, decrypts each entry and opens the list screen, passing the
     * given id as the starting conference. Nothing is opened when the store is empty.
     */
    public final void openConferenceList(String exceptConferenceId) {
        Map<String, ?> conferenceInfos = ConferenceStore.getAllConferences();

        if (conferenceInfos.size() > 0) {
            int i = 0;
            String[] conferenceList = new String[conferenceInfos.size()];
            for (Iterator iter = conferenceInfos.entrySet().iterator(); iter.hasNext(); ) {
                Map.Entry element = (Map.Entry) iter.next();
                String strObj = (String) element.getValue();
                strObj = DtUtil.decryptText(strObj);

                conferenceList[i] = strObj;
                ++i;
            }

            Intent intent = new Intent(this, ConferenceListActivity.class);
            intent.putExtra("conference_info", conferenceList);
            intent.putExtra("need_detial", true);
            intent.putExtra("start_conference_id", exceptConferenceId);
            this.startActivity(intent);
        }
    }

    /**
     * Every result needs a loaded conference; results arriving before one is loaded are dropped.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (conference == null) {
            return;
        }

        // The reminder screen returns remind_state, defaulting to 0 (no reminder). The new value
        // goes only into the working copy and reaches the caller through exitWithResult.
        if (requestCode == 1002 && resultCode == Activity.RESULT_OK) {
            if (data != null) {
                conference.remind = (short) data.getIntExtra("remind_state", 0);
                if (conference.remind == 1) {
                    reminderText.setText(StringIds.conference_call_schedule_remind_quarter_hour);
                } else if (conference.remind == 2) {
                    reminderText.setText(StringIds.conference_call_schedule_remind_half_hour);
                } else if (conference.remind == 3) {
                    reminderText.setText(StringIds.conference_call_schedule_remind_one_hour);
                } else {
                    reminderText.setText(StringIds.null_string);
                }
            }
        } else if (requestCode == 1003 && resultCode == Activity.RESULT_OK) {
            if (data != null) {
                String reConferenceCall = data.getStringExtra("conference_id");
                String oldConferenceJson = ConferenceStore.getConference(reConferenceCall);
                showConference(oldConferenceJson);
            }
        } else if (requestCode == 1005 && resultCode == Activity.RESULT_OK) {
            // Picked contacts are appended to a fresh copy of the conference, which is sent as a
            // modify request; the screen changes only when the modify reply succeeds.
            if (data != null && data.getSerializableExtra("selected_list") != null) {
                addedAttendees.clear();

                modifiedConference = new Conference();
                modifiedConference.parseJson(conference.getJson());

                ArrayList<ConferenceCallContactModel> modelList = (ArrayList<ConferenceCallContactModel>) data.getSerializableExtra("selected_list");
                addedAttendees.addAll(modelList);

                if (addedAttendees.size() > 0) {
                    for (ConferenceCallContactModel contactModel : addedAttendees) {
                        if (contactModel.getType() == 1) {
                            ElraniaUser elraniaUser = new ElraniaUser();
                            elraniaUser.userId = contactModel.getUserId();
                            elraniaUser.userName = contactModel.getUserName();
                            modifiedConference.elraniaUsers.add(elraniaUser);
                        } else if (contactModel.getType() == 2) {
                            PhoneUser phoneUser = new PhoneUser();
                            phoneUser.phoneNumber = contactModel.getPhoneNum();

                            // The phone country code comes from the contact if it is set,
                            // otherwise from the number itself, and otherwise from the device's
                            // country code.
                            if (contactModel.getCountryCode() != null && !contactModel.getCountryCode().isEmpty()) {
                                phoneUser.countryCode = contactModel.getCountryCode();
                            } else {
                                String iso = DtUtil.getCountryCodeByPhoneNumber(contactModel.getPhoneNum());
                                if (iso == null || iso.isEmpty()) {
                                    iso = String.valueOf(DTSystemContext.getCountryCode());
                                }
                                phoneUser.countryCode = iso;
                            }

                            modifiedConference.phoneUsers.add(phoneUser);
                        } else if (contactModel.getType() == 3) {
                            EmailUser emailUser = new EmailUser();
                            emailUser.email = contactModel.getEmail();
                            modifiedConference.emailUsers.add(emailUser);
                        }
                    }
                }

                modifyConference(modifiedConference);
            }
        } else if (requestCode == 1000 && resultCode == Activity.RESULT_OK) {
            if (data != null) {
                openConferenceList(data.getStringExtra("conference_id"));
                finish();
            }
        }
    }

    @Override
    public void onClick(View view) {
        // Back works even before a conference is loaded; every other tap needs one.
        int id = view.getId();
        if (id == IdRes.conference_call_detail_back) {
            exitWithResult();
            return;
        }
        if (conference == null) {
            return;
        }
        if (id == IdRes.conference_call_detail_notify) {
            showInviteMenu();
        } else if (id == IdRes.conference_call_detail_attendees_layout) {
            openAttendeeList();
        } else if (id == IdRes.conference_call_detail_cancel_meeting) {
            TextView button = (TextView) view;
            // The label set in showConference selects the action: cancel asks for confirmation,
            // delete shows the delete dialog, and join, calling and on call all start a call to
            // the bridge.
            if (button.getText().toString().equals(getString(StringIds.conference_call_cancel_meeting))) {
                showCancelDialog();
            } else if (button.getText().toString().equals(getString(StringIds.conference_call_delete))) {
                DialogUtil.showDeleteConferenceDialog(this, conference.conferenceId);
            } else if (button.getText().toString().equals(getString(StringIds.conference_call_join_conference))) {
                PreCallTestMgr.requestPermissionAndStartCheapCall(this, conference.dialInNumber, conference.bridgeId, conference.conferenceId);
            } else if (button.getText().toString().equals(getString(StringIds.conference_call_calling))
                        || button.getText().toString().equals(getString(StringIds.conference_call_on_call))) {
                PreCallTestMgr.requestPermissionAndStartCheapCall(this, conference.dialInNumber, conference.bridgeId, conference.conferenceId);
            }
        } else if (id == IdRes.conference_call_detail_start_meeting) {
            TextView startBtn = (TextView) view;
            // The start label dials into the bridge, and the reuse label opens the schedule screen
            // prefilled with this conference.
            if (startBtn.getText().toString().equals(getString(StringIds.conference_call_start_meeting))) {
                PreCallTestMgr.requestPermissionAndStartCheapCall(this, conference.dialInNumber, conference.bridgeId, conference.conferenceId);
            } else if (startBtn.getText().toString().equals(getString(StringIds.conference_call_reuse))) {
                Intent intent = new Intent(this, ConferenceScheduleActivity.class);
                intent.putExtra(ConferenceScheduleActivity.EXTRA_IS_REUSE, true);
                intent.putExtra(ConferenceScheduleActivity.EXTRA_CONFERENCE, conference);
                startActivityForResult(intent, 1000);
            }
        } else if (id == IdRes.conference_call_detail_subject_edit) {
            // Turns the subject into an editable single-line text field with the cursor at the end
            // and the keyboard open.
            subjectText.setEnabled(true);
            subjectText.setFocusable(true);
            subjectText.setFocusableInTouchMode(true);
            subjectText.requestFocus();
            subjectText.setCursorVisible(true);
            subjectText.setInputType(InputType.TYPE_CLASS_TEXT);
            subjectText.setSelection(subjectText.getText().toString().length());
            KeyboardUtil.showKeyboard(this);
        } else if (id == IdRes.conference_call_detail_date_edit) {
            // The keyboard is hidden before the popup opens at the bottom of the window; the popup
            // does not exist until showConference has run.
            KeyboardUtil.hideKeyboard(this);
            if (datePickerWindow != null) {
                datePickerWindow.showAtLocation(descriptionText.getRootView(), Gravity.BOTTOM, 0, 0);
            }
        } else if (id == IdRes.conference_call_detail_description_edit) {
            descriptionText.setEnabled(true);
            descriptionText.setFocusable(true);
            descriptionText.setFocusableInTouchMode(true);
            descriptionText.requestFocus();
            descriptionText.setCursorVisible(true);
            // The description is limited to 8 visible lines while editing and scrolls inside
            // itself through the touch listener.
            descriptionText.setMaxLines(8);
            descriptionText.setSelection(descriptionText.getText().toString().length());
            KeyboardUtil.showKeyboard(this);
        } else if (id == IdRes.conference_call_detail_reminder_text) {
            openRemindState();
        } else if (id == IdRes.date_pick_done) {
            // A time earlier than now is rejected with a toast and the popup stays open. Otherwise
            // planTime is stored in seconds, with integer division dropping the milliseconds, so
            // 90500 ms becomes 90.
            if (timePicker.getDate().getTime() < System.currentTimeMillis()) {
                Toast.makeText(this, StringIds.conference_call_schedule_wrong_date, Toast.LENGTH_SHORT).show();
            } else {
                dateText.setText(TimeUtils.formatLocalDateTime(timePicker.getDate(), false));
                conference.planTime = timePicker.getDate().getTime() / 1000;
                datePickerWindow.dismiss();
            }
        } else if (id == IdRes.date_pick_back) {
            datePickerWindow.dismiss();
        } else if (id == IdRes.conference_call_detail_diain_num_text) {
            // Builds a tel: URI from the dial-in number followed by the DTMF pattern filled with
            // the bridge id, so the dialer enters the access code after connecting.
            String dialin = "tel:" + conference.dialInNumber + getString(StringIds.conference_call_dtmf_patten_local, conference.bridgeId);
            AppIdManager.dial(dialin, this);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(LayoutRes2.activity_conference_call_detail);
        initViews();
        // The intent is read after the views are bound, and its call flags can then be overridden
        // by the live call state below.
        readIntent();

        PstnCall pstnCall = PstnCallManager.getInstance().getInternetCall();
        if (pstnCall != null && pstnCall.isConference()) {
            fromCall = true;
            if (pstnCall.getCall() != null && pstnCall.getCall().getCallState() == DTCall.CallState.CONNECTED) {
                isConnected = true;
            }
        }

        // A cached conference is shown at once; without one, a waiting dialog stays up until the
        // list reply arrives.
        String conferenceJson = ConferenceStore.getConference(conferenceId);
        if (conferenceJson != null && !conferenceJson.isEmpty()) {
            showConference(conferenceJson);
            clearUnread();
            if (AppInfo.getInstance().getCanRetry()) {
                resetCanRetry();
            }
        } else {
            showWaitingDialog(StringIds.wait);
        }
        // The server is queried when a refresh is asked for, or when the cache has no entry for
        // this id.
        if (needRefresh || conferenceJson == null || conferenceJson.isEmpty()) {
            queryConferenceList();
        }
        // Sends a notify push to the creator once per conference, only when the viewer is not the
        // creator and a conference is loaded. The list reply handler repeats this check for
        // conferences loaded later.
        if (!ConferenceStore.isNotified(conferenceId)) {
            if (conference == null || conference.creatorId.equals(AppInfo.getInstance().getUserNumber())) {
                return;
            }

            DTConferenceCallNotifyPushCmd cmd = new DTConferenceCallNotifyPushCmd(conference.creatorId, conferenceId, null);
            TpClient.getInstance().sendConferenceCallNotityPush(cmd);
            ConferenceStore.markNotified(conferenceId);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Unregisters here as well as in onPause, so the activity is never left registered after
        // it is destroyed.
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
    }

    /**
     * A NameRecord whose name equals this conference id triggers a fresh list query and clears the
     * unread marker.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(NameRecord nr) {
        if (conference == null) {
            return;
        }
        if (nr.name.equals(conference.conferenceId)) {
            queryConferenceList();
            clearUnread();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key goes through exitWithResult, so edits are returned the same way as with the
        // on-screen back button.
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                exitWithResult();
                return true;
            default:
                return super.onKeyDown(keyCode, event);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // While the activity is paused it is unregistered, so server replies posted during that
        // time are not delivered to it.
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Registers on each resume, guarded so that a second registration is not attempted.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }

    /**
     * Sends the full conference, including every attendee list as JSON, as a modify request with
     * platformType sent as 1. The reply arrives as a ConferenceCallModifyHolder event.
     */
    public final void modifyConference(Conference modifyConference) {
        if (modifyConference == null) {
            return;
        }
        showWaitingDialog(StringIds.wait);

        DTConferenceCallModifyCmd cmd = new DTConferenceCallModifyCmd();
        cmd.conferenceId = modifyConference.conferenceId;
        cmd.thmem = modifyConference.theme;
        cmd.outLine = modifyConference.outline;
        cmd.planTime = modifyConference.planTime;
        cmd.remind = modifyConference.remind;
        cmd.language = DTSystemContext.getISOLanguageCode();
        cmd.platformType = 1;
        cmd.fromCountryCode = DTSystemContext.getISOCode();

        String attendeesRep = DTConferenceCallModifyCmd.toJsonRep(modifyConference.elraniaUsers, modifyConference.phoneUsers, modifyConference.emailUsers);
        cmd.attendees = attendeesRep;

        TpClient.getInstance().modifyConferenceCall(cmd);
    }

    /**
     * Passes the attendee list and the conference with the typed text synced; the screen returns
     * under request code 1003.
     */
    public final void openAttendeeList() {
        if (conference == null) {
            return;
        }

        Intent intent = new Intent(this, ConferenceRemindListActivity.class);

        intent.putExtra("attendees_list", attendeeList);
        intent.putExtra("conference_id", conferenceId);
        updateConferenceFromInput();
        intent.putExtra("conference", conference);
        startActivityForResult(intent, 1003);
    }

    /**
     * Opens the reminder picker with the current code; the choice returns under request code 1002.
     */
    public final void openRemindState() {
        if (conference == null) {
            return;
        }
        Intent intent = new Intent(this, ConferenceRemindStateActivity.class);
        intent.putExtra("remind_state", (int) conference.remind);
        startActivityForResult(intent, 1002);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(ConferenceCancelHolder holder) {
        cancelPendingDialog();
        DTRestCallBase response = holder.getResponse();
        // Success requires errCode 0 and result 1. On success the conference is stored with status
        // 3 and the screen closes without setting a result.
        if (response.getErrCode() == 0 && response.getResult() == 1) {
            if (conference != null) {
                conference.status = 3;
                String conferenceJson = conference.getJson();
                ConferenceStore.putConference(conference.conferenceId, conferenceJson);
                finish();
            } else {
                Toast.makeText(this, StringIds.conference_call_cancel_error, Toast.LENGTH_SHORT).show();
            }
        } else {
            Toast.makeText(this, StringIds.conference_call_cancel_error, Toast.LENGTH_SHORT).show();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(CallStateHolder holder) {
        // Any call-state event while fromCall is true is treated as connected and switches the
        // button to the on-call label.
        if (fromCall) {
            cancelMeetingLayout.setVisibility(View.VISIBLE);
            startMeetingBtn.setVisibility(View.GONE);
            callingImg.setVisibility(View.VISIBLE);
            cancelMeetingBtn.setText(StringIds.conference_call_on_call);
            isConnected = true;
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(ConferenceCallModifyHolder holder) {
        cancelPendingDialog();
        DTConferenceCallModifyResponse response = holder.getResponse();
        // On success the modified copy becomes the working conference and is stored.
        // showConference then reparses it, so the baseline also takes the new attendee list.
        if (response.getErrCode() == 0 && response.getResult() == 1) {
            if (modifiedConference == null) {
                return;
            }
            String modifyConferenceJson = modifiedConference.getJson();
            conference = modifiedConference;
            modifiedConference = null;
            ConferenceStore.putConference(conference.conferenceId, modifyConferenceJson);
            attendeeList.addAll(addedAttendees);
            showConference(modifyConferenceJson);
        } else if (response.getErrCode() == 2503) {
            modifiedConference = null;
            String text = getString(StringIds.conference_call_schedule_max_attendees_response, response.maxAttendees);
            Toast.makeText(this, text, Toast.LENGTH_SHORT).show();
        } else {
            modifiedConference = null;
            Toast.makeText(this, StringIds.conference_call_modify_error, Toast.LENGTH_SHORT).show();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(ConferenceCallDeleteHolder holder) {
        cancelPendingDialog();
        DTRestCallBase response = holder.getResponse();
        // On success the conference is stored with status 4, its unread marker is dropped, and its
        // id is returned with RESULT_OK before closing.
        if (response.getErrCode() == 0 && response.getResult() == 1) {
            if (conference != null) {
                conference.status = 4;
                String conferenceJson = conference.getJson();
                ConferenceStore.putConference(conference.conferenceId, conferenceJson);

                ConferenceStore.removeUnread(conference.conferenceId);

                Intent intent = new Intent();
                intent.putExtra("conference_id", conference.conferenceId);
                setResult(Activity.RESULT_OK, intent);

                finish();
            } else {
                Toast.makeText(this, StringIds.conference_call_delete_error, Toast.LENGTH_SHORT).show();
            }
        } else {
            Toast.makeText(this, StringIds.conference_call_delete_error, Toast.LENGTH_SHORT).show();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(ConferenceCallListHolder holder) {
        cancelPendingDialog();
        DTConferenceCallListResponse response = holder.getResponse();
        // On success the whole list replaces the stored conferences, this conference is looked up
        // and shown, and the unread and retry state are cleared.
        if (response.getErrCode() == 0 && response.getResult() == 1) {
            ConferenceStore.saveConferences(response.localCache);
            findConference(response.localCache);
            clearUnread();
            if (AppInfo.getInstance().getCanRetry()) {
                resetCanRetry();
            }

            // Repeats onCreate's one-time notify push for conferences that were not in the cache
            // when the screen opened.
            if (!ConferenceStore.isNotified(conferenceId)) {
                if (conference == null || conference.creatorId.equals(AppInfo.getInstance().getUserNumber())) {
                    return;
                }

                DTConferenceCallNotifyPushCmd cmd = new DTConferenceCallNotifyPushCmd(conference.creatorId, conferenceId, null);
                TpClient.getInstance().sendConferenceCallNotityPush(cmd);
                ConferenceStore.markNotified(conferenceId);
            }
        } else {
            Toast.makeText(this, StringIds.conference_call_get_list_error, Toast.LENGTH_SHORT).show();
        }
    }
}
