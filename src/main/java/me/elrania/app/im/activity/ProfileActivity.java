/*
 * Lets the signed-in user edit their own profile: display name, photo, gender, birthday, company,
 * school, country, city, state and an about text. onCreate binds the views, wires the listeners,
 * registers a broadcast receiver and EventBus, and then copies the stored profile from
 * MyProfileManager.getMyProfile() into the fields. A new photo goes from the source menu to the
 * system picker or the camera, then through ImageCropActivity via cropLauncher to onPhotoPicked,
 * which uploads the bytes at once; the outcome comes back as FlagTimeHolder or ToggleCallback
 * events. Leaving the screen runs saveAndExit, which compares the fields with the stored profile,
 * writes any changes into that shared profile object and uploads it. photoChanged and photoBytes
 * are shared by the picker, upload, broadcast and event paths.
 */
package me.elrania.app.im.activity;

import com.hjq.permissions.XXPermissions;
import com.hjq.permissions.OnPermissionCallback;
import android.Manifest;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnFocusChangeListener;
import android.view.View.OnLongClickListener;
import android.view.ViewGroup.LayoutParams;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RadioGroup.OnCheckedChangeListener;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.TextView.OnEditorActionListener;
import android.widget.Toast;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultCallback;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.PickVisualMediaRequest;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.annotation.NonNull;

import kotlin.Unit;

import app.resources.R;
import app.analytics.AnalyticsLogger;
import app.dialog2.CustomDialog;
import app.data.setting.FlagTimeHolder;
import app.data.setting.ToggleCallback;
import app.core.AppInfo;
import app.core.CameraPhotoManager;
import app.core.ContactManager;
import app.core.MyProfileManager;
import app.dialog.MenuDialogs;
import app.ui.datepicker.DateTimePicker;
import app.util.AppStorage;
import app.util.BroadcastActions;
import app.util.CallConfig;
import app.util.CountryCodes;
import app.util.CurrentActivity;
import app.util.DialogUtil;
import app.util.KeyboardUtil;
import app.util.NameTextUtil;
import app.util.RefreshPreferences;

import java.io.File;
import java.util.List;

import me.elrania.app.im.datatype.DTGetPrivateNumberListCmd;
import me.elrania.app.im.headimg.HeadImgMgr;
import me.elrania.app.im.manager.AppConnectionManager;
import me.elrania.app.im.profile.TakePhotoContract;
import me.elrania.app.im.tp.TpClient;
import me.elrania.app.im.util.DTTimer;
import me.syvovik.app.im.log.TZLog;

import org.greenrobot.eventbus.ThreadMode;

/**
 * Handles its own clicks and long clicks. onClick dispatches by view id, and taps on the photo are
 * forwarded to onLongClick, so a tap and a long press open the same menu.
 */
public class ProfileActivity extends DTActivity
        implements OnClickListener, OnLongClickListener {

    private static final String TAG = "ProfileActivity";

    /**
     * 2 * 60 * 1000 = 120000 ms. It serves both as the window within which a stored private-number
     * request time counts as fresh, and as the delay of the one-shot refresh timer.
     */
    private static final long MY_TOKEN_REQUEST_INTERVAL = 2 * 60 * 1000;

    /**
     * launch always starts the screen with this code rather than its requestCode argument, so
     * callers must match results against 5030.
     */
    private static final int PROFILE_REQUEST_CODE = 5030;
    /**
     * The message that hides the keyboard. LengthLimitWatcher sends it with a 200 ms delay after
     * one of its dialogs is dismissed, and onDestroy removes any that are still pending.
     */
    private static final int NAME_NOT_VALID_MESSAGE = 1;

    public LinearLayout backLayout;
    public ImageView photoImage;
    public EditText nameEdit;
    public LinearLayout nameClearView;
    public EditText companyEdit;
    public EditText schoolEdit;
    public EditText countryEdit;
    public EditText cityEdit;
    public EditText stateEdit;
    public EditText aboutEdit;
    public TextView aboutLimitText;
    /**
     * Raw bytes of the last cropped image. onPhotoPicked sets them and uploadPhoto sends them;
     * after a successful upload they are also copied into CallConfig.dataBuffer.
     */
    public byte[] photoBytes;
    /**
     * 0 is male and 1 is female, matching loadProfile and the radio listener. -1 means nothing was
     * chosen, and it stays -1 when the stored gender is any other value.
     */
    public int gender = -1;
    public LinearLayout birthLayout;
    public TextView birthText;
    public RadioGroup genderGroup;
    public RadioButton manRadio, womanRadio;
    public RelativeLayout photoLayout, genderArrowLayout, birthArrowLayout;
    /**
     * Set to this in onCreate. The inner listeners and LengthLimitWatcher use it for dialogs,
     * resources and hiding the keyboard.
     */
    public Activity hostActivity;
    /**
     * The display layout shows the current gender. The change layout holds the radio group;
     * onClick toggles it, and it hides again once a choice is made.
     */
    public RelativeLayout genderDisplayLayout, genderChangeLayout;
    public ImageView genderIcon;
    public TextView genderText;
    /**
     * Read-only copy of the name, shown in place of nameEdit while the name is not being edited.
     * The name watcher keeps it in sync with the trimmed text.
     */
    public TextView nameCover;
    /**
     * The pending private-number refresh timer, or null when none is running.
     */
    public DTTimer timer;
    /**
     * True from the moment a new photo is picked until the upload outcome arrives. saveAndExit and
     * the ACTION_PHOTO_SAVE broadcast use it to decide between uploading again and simply
     * finishing.
     */
    public boolean photoChanged;
    public PopupWindow popupWindow;
    /**
     * The popup and picker are built once in initDatePicker and reused for every birthday edit.
     */
    public DateTimePicker datePicker;

    /**
     * The length-limit dialog created by the name watcher. It is kept so that further over-limit
     * keystrokes do not open a second dialog while this one is showing.
     */
    public CustomDialog dialog;

    /**
     * Returns without starting anything when no profile is loaded; onCreate repeats the same
     * check.
     */
    public static void launch(Activity activity, int requestCode) {
        if (MyProfileManager.getMyProfile() == null) {
            return;
        }
        Intent profileIntent = new Intent(activity, ProfileActivity.class);

        activity.startActivityForResult(profileIntent, PROFILE_REQUEST_CODE);
    }

    /**
     * Bound to the looper of the thread that constructs the activity. Besides
     * NAME_NOT_VALID_MESSAGE, it also runs the delayed keyboard-hiding Runnables posted by the
     * name listeners.
     */
    public Handler messageHandler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case NAME_NOT_VALID_MESSAGE:
                    KeyboardUtil.hideKeyboard(hostActivity);
                    break;
            }
        }
    };

    /**
     * Registered three times in onCreate, once per action; the single unregisterReceiver in
     * onDestroy removes all three. ACTION_PROFILE_UPDATED only dismisses the dialog and sets the
     * result, leaving the screen open.
     */
    public BroadcastReceiver actionReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals(BroadcastActions.ACTION_PHOTO_SAVE)) {
                if (photoChanged) {
                    AppInfo.getInstance().setRinging(true);
                    // The flag is cleared right after the upload starts, so a repeated
                    // ACTION_PHOTO_SAVE finishes the screen instead of uploading again.
                    uploadPhoto();
                    photoChanged = false;
                } else {
                    cancelPendingDialog();
                    hostActivity.setResult(RESULT_OK);
                    finish();
                }
            } else if (intent.getAction().equals(BroadcastActions.ACTION_PROFILE_UPDATED)) {
                cancelPendingDialog();
                hostActivity.setResult(RESULT_OK);
            } else if (intent.getAction().equals(BroadcastActions.ACTION_PROFILE_CLOSE)) {
                finish();
            }
        }
    };

    /**
     * Done and back inside the popup are routed to this activity's onClick: done writes
     * datePicker.formatSelection() into birthText and back just dismisses. The popup is full
     * screen and focusable so it takes input, and ColorDrawable(0) gives it a fully transparent
     * background.
     */
    public final void initDatePicker() {
        View birthDateView = getLayoutInflater().inflate(R.layout.date_pick_dialog, null);

        LinearLayout doneView = (LinearLayout) birthDateView.findViewById(R.id.date_pick_done);
        LinearLayout backView = (LinearLayout) birthDateView.findViewById(R.id.date_pick_back);
        doneView.setOnClickListener(this);
        backView.setOnClickListener(this);

        datePicker = new DateTimePicker(birthDateView.findViewById(R.id.timePicker), R.id.year, R.id.month,
                R.id.day);

        popupWindow = new PopupWindow(birthDateView, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        popupWindow.setFocusable(true);
        popupWindow.setBackgroundDrawable(new ColorDrawable(0));
    }

    /**
     * Only started from onCreate, when the last request is still inside the interval. The timer
     * always waits the full two minutes from now, not the time remaining.
     */
    public final void startPrivateNumberTimer() {
        // periodically request the private number list
        stopTimer();
        timer = new DTTimer(MY_TOKEN_REQUEST_INTERVAL, false, new DTTimer.OnTimerListener() {

            @Override
            public void onTimer(DTTimer dtimer) {
                // Stopping first clears the field and keeps this callback from running again, so
                // each timer fires at most once.
                stopTimer();
                TpClient.getInstance().GetPrivateNumberList(new DTGetPrivateNumberListCmd());
                RefreshPreferences.setPrivateNumberTime(System.currentTimeMillis());
            }
        });
        timer.start();
    }

    /**
     * Does nothing when no timer is running, so onCreate, onDestroy and the timer callback may all
     * call it.
     */
    public final void stopTimer() {
        if (timer != null) {
            timer.stop();
            timer = null;
        }
    }

    /**
     * The choice is matched on the selected string rather than its index. "Choose existing" opens
     * the system photo picker for images only, or shows a no-sdcard toast when storage is not
     * mounted. "New" goes to requestCameraPermission, which repeats the storage check.
     */
    public final void showPhotoSourceDialog(final Activity context) {
        final String chooseExist = context.getResources().getString(R.string.messages_chat_choose_exist);
        final String chooseNew = context.getResources().getString(R.string.messages_chat_choose_photo_new);
        final String[] items = new String[] {chooseExist, chooseNew};
        MenuDialogs.showMenuDialog(context, null, null, items, null, new MenuDialogs.MenuSelectListener() {

            @Override
            public void onItemSelected(int nItemIndex) {
                // Indexes past the two items are ignored.
                if (nItemIndex < items.length) {
                    String item = items[nItemIndex];
                    if (item.equals(chooseExist)) {
                        if (AppStorage.isStorageMounted()) {
                            pickLauncher.launch(new PickVisualMediaRequest.Builder()
                                    .setMediaType(ActivityResultContracts.PickVisualMedia.ImageOnly.INSTANCE).build());
                        } else {
                            Toast.makeText(context, context.getResources().getString(R.string.no_sdcard), Toast.LENGTH_SHORT).show();
                        }
                    } else if (item.equals(chooseNew)) {
                        requestCameraPermission();
                    }
                }
            }
        });

    }

    /**
     * Must run after setContentView and before setupListeners and loadProfile, because both
     * dereference these fields. It ends by building the birthday popup.
     */
    public final void bindViews() {
        backLayout = (LinearLayout) this.findViewById(R.id.profile_back);
        photoLayout = (RelativeLayout) this.findViewById(R.id.profile_set_photo_layout);
        photoLayout.setOnClickListener(this);
        photoImage = (ImageView) this.findViewById(R.id.profile_set_photo_img);
        nameEdit = (EditText) this.findViewById(R.id.profile_name);
        nameCover = (TextView) this.findViewById(R.id.profile_name_cover);
        nameClearView = (LinearLayout) this.findViewById(R.id.profile_name_clear);

        genderIcon = (ImageView) this.findViewById(R.id.profile_info_display_gender_icon);
        genderText = (TextView) this.findViewById(R.id.profile_info_display_gender_tv);

        genderArrowLayout = (RelativeLayout) this.findViewById(R.id.profile_gender_arrow_layout);
        genderDisplayLayout = (RelativeLayout) this.findViewById(R.id.profile_info_gender_display_layout);
        genderChangeLayout = (RelativeLayout) this.findViewById(R.id.profile_gender_change_layout);
        genderGroup = (RadioGroup) this.findViewById(R.id.profile_radiogroup);
        manRadio = (RadioButton) this.findViewById(R.id.profile_radiogroup_man_radio);
        womanRadio = (RadioButton) this.findViewById(R.id.profile_radiogroup_woman_radio);

        birthArrowLayout = (RelativeLayout) this.findViewById(R.id.profile_change_birth_arrow);
        birthLayout = (LinearLayout) this.findViewById(R.id.profile_birth_layout);
        birthText = (TextView) this.findViewById(R.id.profile_birth_text);

        companyEdit = (EditText) this.findViewById(R.id.profile_company);
        schoolEdit = (EditText) this.findViewById(R.id.profile_school);
        countryEdit = (EditText) this.findViewById(R.id.profile_country);
        cityEdit = (EditText) this.findViewById(R.id.profile_city);
        stateEdit = (EditText) this.findViewById(R.id.profile_state);
        aboutEdit = (EditText) this.findViewById(R.id.profile_about);
        aboutLimitText = (TextView) this.findViewById(R.id.profile_about_limit);

        initDatePicker();
    }

    /**
     * Assumes getMyProfile() is non-null; onCreate finishes before reaching this otherwise.
     * setupListeners has already run, so each setText here also passes through the fields'
     * watchers.
     */
    public final void loadProfile() {
        // load photo

        HeadImgMgr.getInstance().displayHeadImage(MyProfileManager.getMyProfile().getUserID(),
                HeadImgMgr.HeaderType.Elrania, photoImage, MyProfileManager.getMyProfile().getFullName());

        // load display name
        nameEdit.setText("");
        // Everything is cleared first so that a null or empty stored name leaves an empty edit box
        // and a hidden clear button.
        nameCover.setText("");
        nameClearView.setVisibility(View.GONE);
        if (MyProfileManager.getMyProfile().getFullName() != null && !"".equals(MyProfileManager.getMyProfile().getFullName())) {
            nameEdit.setText(MyProfileManager.getMyProfile().getFullName());
            nameCover.setText(MyProfileManager.getMyProfile().getFullName());
            nameClearView.setVisibility(View.VISIBLE);
        }

        // load gender
        if (MyProfileManager.getMyProfile().gender == 0) {
            // male
            gender = 0;
            // Checking the radio button also fires genderGroup's listener, which repeats these
            // updates and collapses the gender chooser.
            manRadio.setChecked(true);
            genderIcon.setImageResource(R.drawable.icon_profile_male);
            genderText.setText(hostActivity.getResources().getString(R.string.male));
        } else if (MyProfileManager.getMyProfile().gender == 1) {
            // female
            gender = 1;
            womanRadio.setChecked(true);
            genderIcon.setImageResource(R.drawable.icon_profile_female);
            genderText.setText(hostActivity.getResources().getString(R.string.female));
        }

        // load birthday
        birthText.setText(MyProfileManager.getMyProfile().birthday);

        // load company
        companyEdit.setText(MyProfileManager.getMyProfile().company);

        // load school
        schoolEdit.setText(MyProfileManager.getMyProfile().school);

        // load country
        String country = MyProfileManager.getMyProfile().address_country;
        // When no country is stored, the value from AppInfo.getDeviceToken() is used as an ISO
        // code to fill in a country name. If that name is non-empty it differs from the stored
        // value, so hasProfileChanged reports a change even when the user edits nothing.
        if (country != null && !country.isEmpty()) {
            countryEdit.setText(country);
        } else {
            String isoCode = AppInfo.getInstance().getDeviceToken();
            String countryName = CountryCodes.getCountryNameForIso(isoCode);
            countryEdit.setText(countryName);
        }

        // load city
        cityEdit.setText(MyProfileManager.getMyProfile().address_city);

        // load state
        stateEdit.setText(MyProfileManager.getMyProfile().address_state);

        // load about
        aboutEdit.setText(MyProfileManager.getMyProfile().aboutme);
    }

    /**
     * Delegates straight to loadProfile.
     */
    public final void reloadProfile() {
        loadProfile();
    }

    /**
     * Returns true at the first field that differs. It compares the raw, untrimmed text, whereas
     * saveProfileFields stores trimmed text, so a trailing space counts as a change. A stored null
     * field never equals the edit's text, so it also reads as changed.
     */
    public final boolean hasProfileChanged() {
        String name = nameEdit.getText().toString();
        // an empty name is not treated as a change
        if (!"".equals(name)) {
            if (!name.equals(MyProfileManager.getMyProfile().getFullName())) {
                return true;
            }
        }

        // With a stored gender of, say, 2, loadProfile leaves gender at -1, so this check is true.
        if (gender != MyProfileManager.getMyProfile().gender) {
            return true;
        }

        if (!birthText.getText().toString().equals(MyProfileManager.getMyProfile().birthday)) {
            return true;
        }

        if (!companyEdit.getText().toString().equals(MyProfileManager.getMyProfile().company)) {
            return true;
        }

        if (!schoolEdit.getText().toString().equals(MyProfileManager.getMyProfile().school)) {
            return true;
        }

        if (!cityEdit.getText().toString().equals(MyProfileManager.getMyProfile().address_city)) {
            return true;
        }

        if (!stateEdit.getText().toString().equals(MyProfileManager.getMyProfile().address_state)) {
            return true;
        }

        if (!aboutEdit.getText().toString().equals(MyProfileManager.getMyProfile().aboutme)) {
            return true;
        }

        if (!countryEdit.getText().toString().equals(MyProfileManager.getMyProfile().address_country)) {
            return true;
        }

        return false;
    }

    /**
     * Reads the image through KeyboardUtil.readUriBytes, deletes the camera's temporary file, and
     * uploads straight away, so the photo is sent as soon as cropping returns rather than waiting
     * for exit. A null uri clears the flag and shows a failure toast.
     */
    public void onPhotoPicked(Uri uri) {
        TZLog.i(TAG, "onPhotoPicked");

        if (uri != null) {
            photoBytes = KeyboardUtil.readUriBytes(uri);
            photoChanged = true;

            CameraPhotoManager.getInstance().deleteTakePhotoFile();

            uploadPhoto();
        } else {
            photoChanged = false;
            Toast.makeText(ProfileActivity.this,
                    "Save photo image failed!", Toast.LENGTH_SHORT)
                    .show();
        }

    }

    /**
     * Fields and photo are handled in two independent steps. When the user is not logged in, each
     * step finishes the screen and shows the upload-failed dialog on the top activity. When logged
     * in and no photo is pending, the screen finishes right after the profile upload starts.
     */
    public final void saveAndExit() {
        if (hasProfileChanged()) {
            if (!AppConnectionManager.getInstance().isLogined()) {
                finish();
                showTopActivityDialog();
            } else {
                saveProfileFields();
            }
        }

        // With a photo pending and the user logged in, the screen is not finished here; it stays
        // open behind the 30 s timed dialog while the upload runs.
        if (photoChanged) {
            AppInfo.getInstance().setRinging(true);
            if (!AppConnectionManager.getInstance().isLogined()) {
                finish();
                showTopActivityDialog();
            } else {
                startUploadTimeout();
                TZLog.d(TAG, "click back upload image");
                uploadPhoto();
            }
        } else {
            AppInfo.getInstance().setRinging(false);
            finish();
        }
    }

    /**
     * Opens the photo source menu with this activity as its context.
     */
    public void showPhotoMenu() {
        showPhotoSourceDialog(hostActivity);
        getResources().getDimension(R.dimen.dip_photo_height);
    }

    /**
     * Each profile field gets a LengthLimitWatcher with a byte limit: 48 for company, school and
     * state, 24 for country and city, and 128 for about.
     */
    public final void setupListeners() {
        backLayout.setOnClickListener(this);
        photoImage.setOnClickListener(this);
        photoImage.setOnLongClickListener(this);

        nameCover.setOnClickListener(this);

        companyEdit.addTextChangedListener(new LengthLimitWatcher(companyEdit, 48));
        schoolEdit.addTextChangedListener(new LengthLimitWatcher(schoolEdit, 48));
        countryEdit.addTextChangedListener(new LengthLimitWatcher(countryEdit, 24));
        cityEdit.addTextChangedListener(new LengthLimitWatcher(cityEdit, 24));
        stateEdit.addTextChangedListener(new LengthLimitWatcher(stateEdit, 48));
        aboutEdit.addTextChangedListener(new LengthLimitWatcher(aboutEdit, 128));

        // A non-null Enter key event is consumed, so no newline reaches the about text. IME
        // actions arrive with a null event and fall through to default handling.
        aboutEdit.setOnEditorActionListener(new OnEditorActionListener() {

            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (event != null) {
                    if (event.getKeyCode() == KeyEvent.KEYCODE_ENTER) {
                        return true;
                    }
                }
                return false;
            }
        });

        genderDisplayLayout.setOnClickListener(this);
        genderArrowLayout.setOnClickListener(this);

        birthLayout.setOnClickListener(this);

        // Gaining focus hides the keyboard after 250 ms. Losing focus swaps back to the read-only
        // cover; onClick clears this focus on every click, so tapping anything else returns the
        // name to its cover.
        nameEdit.setOnFocusChangeListener(new OnFocusChangeListener() {

            @Override
            public void onFocusChange(View v, boolean hasFocus) {

                if (hasFocus) {
                    messageHandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            KeyboardUtil.hideKeyboard(hostActivity);
                        }
                    }, 250);
                } else {
                    nameEdit.setVisibility(View.INVISIBLE);
                    nameCover.setVisibility(View.VISIBLE);
                }

            }
        });
        // Mirrors the trimmed name into the cover on every edit. Special characters open a dialog
        // whose OK removes them from the inserted range (start, count). Names over 64 bytes open a
        // dialog whose OK truncates the name to 64 bytes. The setText calls in those handlers
        // re-enter this watcher, which stays quiet once the text is valid.
        nameEdit.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(final CharSequence s, final int start, int before, final int count)
            {
                String nameValue = s.toString().trim();
                nameCover.setText(nameValue);
                // The about counter is made visible by any edit to the name, not only by edits to
                // the about text.
                aboutLimitText.setVisibility(View.VISIBLE);
                if (NameTextUtil.containsSpecialChars(nameValue)) {
                    DialogUtil.showGroupNameSpecialCharDialog(hostActivity, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                            String removedText = NameTextUtil.removeSpecialChars(s.toString(), start, count);
                            nameEdit.setText(removedText);
                            nameEdit.setSelection(removedText.length());
                            nameCover.setText(removedText);
                            messageHandler.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    KeyboardUtil.hideKeyboard(hostActivity);
                                }
                            }, 250);
                        }
                    });
                } else if (NameTextUtil.exceedsBytes(nameValue, 64)) {
                    // Only the length dialog is guarded against stacking; the special-character
                    // dialog opens on each offending edit.
                    if (dialog != null && dialog.isShowing()) {
                        return;
                    }
                    dialog = DialogUtil.createNameLimitDialog(hostActivity, 64, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            dialogInterface.dismiss();
                            // Truncates the trimmed text, whereas LengthLimitWatcher truncates the
                            // untrimmed text.
                            String truncated = NameTextUtil.truncateToBytes(s.toString().trim(), 64);
                            nameEdit.setText(truncated);
                            nameEdit.setSelection(truncated.length());
                            nameCover.setText(truncated);
                            messageHandler.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    KeyboardUtil.hideKeyboard(hostActivity);
                                }
                            }, 250);
                        }
                    });
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                String newName = s.toString();

                // INVISIBLE keeps the clear button's space in the layout, while loadProfile uses
                // GONE for the same case.
                if (newName.equals("")) {
                    nameClearView.setVisibility(View.INVISIBLE);
                } else {
                    nameClearView.setVisibility(View.VISIBLE);
                }
            }

        });

        nameClearView.setOnClickListener(this);

        // The selection only changes the local gender field; it reaches the stored profile when
        // saveProfileFields runs.
        genderGroup
                .setOnCheckedChangeListener(new OnCheckedChangeListener() {

                    @Override
                    public void onCheckedChanged(RadioGroup group, int checkedId) {
                        if (checkedId == R.id.profile_radiogroup_man_radio) {
                            gender = 0;
                            genderIcon.setImageResource(R.drawable.icon_profile_male);
                            genderText.setText(hostActivity.getResources().getString(R.string.male));
                        } else if (checkedId == R.id.profile_radiogroup_woman_radio) {
                            gender = 1;
                            genderIcon.setImageResource(R.drawable.icon_profile_female);
                            genderText.setText(hostActivity.getResources().getString(R.string.female));
                        }
                        genderChangeLayout.setVisibility(View.GONE);
                    }
                });

        birthArrowLayout.setOnClickListener(this);

    }

    @Override
    public void onRestart() {
        super.onRestart();
    }

    /**
     * Quietly does nothing when no activity is on top. It is called after finish(), so the dialog
     * is anchored to whichever activity CurrentActivity reports.
     */
    public final void showTopActivityDialog() {
        Activity topActivity = CurrentActivity.getTopActivity();
        if (topActivity == null) {
            return;
        }
        DialogUtil.showUploadFailedDialog(topActivity);
    }

    /**
     * Shows a 30000 ms timed dialog with the update_profile text. On timeout the only action here
     * is a failure toast; the upload itself is not cancelled by this method.
     */
    public final void startUploadTimeout() {
        showTimedDialogSimple(30 * 1000, R.string.update_profile, new TimeoutListener() {
            @Override
            public void onTimeout() {
                Toast.makeText(hostActivity, "Upload My Profile failed!", Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Registered as a field initializer so it exists before the activity starts, as the Activity
     * Result API requires. The crop screen's "clipImagePath" extra is turned into a file uri for
     * onPhotoPicked; when the extra is missing, nothing happens.
     */
    public ActivityResultLauncher<Intent> cropLauncher = registerForActivityResult(
            new ActivityResultContracts.StartActivityForResult(),
            new ActivityResultCallback<ActivityResult>() {
                @Override
                public void onActivityResult(ActivityResult result) {
                    if (result.getResultCode() == Activity.RESULT_OK && result.getData() != null) {
                        TZLog.i(TAG, "User Profile, onActivityResult, CROP_BIG_PICTURE");
                        String clipPath = result.getData().getStringExtra("clipImagePath");
                        if (clipPath != null) {

                            File cCropFile = new File(clipPath);
                            onPhotoPicked(Uri.fromFile(cCropFile));
                        }
                    } else {
                        TZLog.e(TAG, "User Profile, onActivityResult, CROP_BIG_PICTURE. result error code = " + result.getResultCode());
                    }
                }
            }
    );

    /**
     * The storage check runs first because the captured photo is stored on external storage before
     * cropping.
     */
    public final void requestCameraPermission() {
        if (!AppStorage.isStorageMounted()) {
            Toast.makeText(this, getResources().getString(R.string.no_sdcard), Toast.LENGTH_SHORT).show();
            return;
        }

        String[] permissions;
        // On API 33 and above only CAMERA is requested; below that, the storage read and write
        // permissions are requested as well.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            // Android 13 (API 33) and above only needs the camera permission
            permissions = new String[]{Manifest.permission.CAMERA};
        } else {
            permissions = new String[]{Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE};
        }
        XXPermissions permissionRequest = XXPermissions.with(this);
        permissionRequest.permission(permissions);
        permissionRequest.request(new OnPermissionCallback() {
            @Override
            public void onGranted(List<String> granted, boolean all) {
                // The camera opens only when every requested permission is granted; a partial
                // grant does nothing.
                if (all) {
                    takePhotoLauncher.launch(null);
                }
            }

            @Override
            public void onDenied(@NonNull List<String> denied, boolean never) {
                // Denial is left to the library's default handling.
                OnPermissionCallback.super.onDenied(denied, never);
            }
        });
    }

    /**
     * The picker returns a uri, or null on cancel. A uri with an empty path is rejected. Otherwise
     * the crop screen receives the uri string, its path and CameraPhotoManager.clipPath, and its
     * result returns through cropLauncher.
     */
    public ActivityResultLauncher<PickVisualMediaRequest> pickLauncher = registerForActivityResult(
            new ActivityResultContracts.PickVisualMedia(),
            new ActivityResultCallback<Uri>() {
                @Override
                public void onActivityResult(Uri uri) {
                    TZLog.i(TAG, "User Profile, onActivityResult, GET_IMAGE_FROM_FILE");
                    if (uri != null) {
                        if (TextUtils.isEmpty(uri.getPath())) {
                            TZLog.e(TAG, " startClipPhoto failed : path is empty");
                            return;
                        }
                        String croppedFileUri = uri.toString();
                        Intent cropActIntent = ImageCropActivity.createCropIntent(ProfileActivity.this, croppedFileUri, uri.getPath(), CameraPhotoManager.clipPath);
                        cropLauncher.launch(cropActIntent);
                    } else {
                        TZLog.i(TAG, "User Profile, onActivityResult, GET_IMAGE_FROM_FILE, data is null");
                    }
                }
            }
    );

    /**
     * The input type is Unit, so requestCameraPermission launches it with null. On success it
     * makes the same hand-off to the crop screen as pickLauncher; a null uri, as on cancel, is
     * ignored without a log.
     */
    public ActivityResultLauncher<Unit> takePhotoLauncher = registerForActivityResult(
            new TakePhotoContract(),
            new ActivityResultCallback<Uri>() {
                @Override
                public void onActivityResult(Uri uri) {
                    if (uri != null) {
                        if (TextUtils.isEmpty(uri.getPath())) {
                            TZLog.e(TAG, " startClipPhoto failed : path is empty");
                            return;
                        }
                        String croppedFileUri = uri.toString();
                        Intent cropActIntent = ImageCropActivity.createCropIntent(ProfileActivity.this, croppedFileUri, uri.getPath(), CameraPhotoManager.clipPath);
                        cropLauncher.launch(cropActIntent);
                    }
                }
            }
    );

    /**
     * super is not called, so the screen closes only through the finish calls and broadcasts
     * reached from saveAndExit.
     */
    @Override
    public void onBackPressed() {
        saveAndExit();
    }

    /**
     * Every click first hides the keyboard and clears the name's focus; through the focus
     * listener, that puts the read-only cover back. The remaining work is chosen by view id.
     */
    @Override
    public void onClick(View v) {
        //hide keyboard
        KeyboardUtil.hideKeyboardFor(this, nameEdit);

        nameEdit.clearFocus();

        int id = v.getId();
        if (id == R.id.profile_back) {
            saveAndExit();
        } else if (id == R.id.profile_set_photo_img || id == R.id.profile_set_photo_layout) {
            // Photo taps reuse the long-press path, so both gestures show the same source menu.
            onLongClick(photoImage);
        } else if (id == R.id.profile_name_clear) {
            nameEdit.setText("");
        } else if (id == R.id.profile_change_birth_arrow || id == R.id.profile_birth_layout) {
            KeyboardUtil.hideKeyboardFor(this, nameEdit);
            popupWindow.showAtLocation(birthLayout, Gravity.BOTTOM, 0, 0);
        }
        else if (id == R.id.profile_gender_arrow_layout || id == R.id.profile_info_gender_display_layout) {
            // The gender rows toggle the chooser: a second tap while it is visible hides it.
            if (genderChangeLayout.getVisibility() == View.VISIBLE) {
                genderChangeLayout.setVisibility(View.GONE);
                return;
            }
            genderChangeLayout.setVisibility(View.VISIBLE);
        } else if (id == R.id.date_pick_back) {
            popupWindow.dismiss();
        } else if (id == R.id.date_pick_done) {
            // Only done writes the picked date; back leaves birthText unchanged.
            birthText.setText(datePicker.formatSelection());
            popupWindow.dismiss();
        } else if (id == R.id.profile_name_cover) {
            // Swaps the cover for the edit box and places the cursor at the end. The resulting
            // focus gain still schedules a keyboard hide after 250 ms.
            nameCover.setVisibility(View.GONE);
            nameEdit.setVisibility(View.VISIBLE);
            nameEdit.setFocusable(true);
            nameEdit.setFocusableInTouchMode(true);
            nameEdit.requestFocus();
            nameEdit.setSelection(nameEdit.getText().length());
        }
    }

    /**
     * setContentView must come before bindViews. Receivers and EventBus are registered before the
     * null-profile check, so an early finish still goes through onDestroy, which unregisters both.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        AnalyticsLogger.getInstance().logScreenView("my_profile");
        setContentView(R.layout.activity_my_profile);
        onActivityChanged(this);
        hostActivity = this;

        registerReceiver(actionReceiver, new IntentFilter(BroadcastActions.ACTION_PHOTO_SAVE));
        registerReceiver(actionReceiver, new IntentFilter(BroadcastActions.ACTION_PROFILE_CLOSE));
        registerReceiver(actionReceiver, new IntentFilter(BroadcastActions.ACTION_PROFILE_UPDATED));

        bindViews();
        setupListeners();
        org.greenrobot.eventbus.EventBus.getDefault().register(this);

        // without a profile there is nothing to edit
        if (MyProfileManager.getMyProfile() == null) {
            finish();
            return;
        }

        // If the last request is older than 120 s, a new one is sent now and the time is stored.
        // Otherwise the timer waits a full 120 s; for example, with a request 30 s ago the next
        // one goes out 150 s after it.
        if (RefreshPreferences.isTimeExpired(RefreshPreferences.getPrivateNumberTime(), MY_TOKEN_REQUEST_INTERVAL)) {
            TpClient.getInstance().GetPrivateNumberList(new DTGetPrivateNumberListCmd());
            RefreshPreferences.setPrivateNumberTime(System.currentTimeMillis());
        } else {
            startPrivateNumberTimer();
        }

        // Fills the fields last, after the listeners exist.
        reloadProfile();
    }

    /**
     * One unregisterReceiver covers all three registrations. Pending NAME_NOT_VALID_MESSAGE
     * messages and the refresh timer are cleared so neither fires after the screen is gone.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (org.greenrobot.eventbus.EventBus.getDefault().isRegistered(this)) {
            org.greenrobot.eventbus.EventBus.getDefault().unregister(this);
        }

        unregisterReceiver(actionReceiver);
        messageHandler.removeMessages(NAME_NOT_VALID_MESSAGE);
        stopTimer();
    }

    /**
     * A true flag only dismisses the waiting dialog. False is handled as a successful upload: a
     * success toast, a reload of the head image, clearing photoChanged, copying photoBytes into
     * CallConfig.dataBuffer and setting the ringing flag.
     */
    @org.greenrobot.eventbus.Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(FlagTimeHolder flag) {
        if (flag.getFlag()) {
            cancelPendingDialog();
        } else {
            cancelPendingDialog();
            Toast.makeText(this, getResources().getString(R.string.upload_profile_hdimage_succ), Toast.LENGTH_SHORT).show();
            HeadImgMgr.getInstance().displayHeadImage(MyProfileManager.getMyProfile().getUserID(),
                    HeadImgMgr.HeaderType.Elrania, photoImage, MyProfileManager.getMyProfile().getFullName());
            photoChanged = false;
            CallConfig.dataBuffer = photoBytes;
            AppInfo.getInstance().setRinging(true);

        }
    }

    /**
     * A failed upload clears photoChanged, so leaving the screen does not retry; photoBytes is
     * kept.
     */
    @org.greenrobot.eventbus.Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(ToggleCallback toggle) {
        cancelPendingDialog();
        Toast.makeText(this, getResources().getString(R.string.upload_profile_hdimage_fail), Toast.LENGTH_SHORT).show();
        photoChanged = false;
    }

    /**
     * Only the photo ids open the menu, but true is returned for every view.
     */
    @Override
    public boolean onLongClick(View v) {
        int id = v.getId();
        if (id == R.id.profile_set_photo_img || id == R.id.profile_set_photo_layout) {
            KeyboardUtil.hideKeyboardFor(this, nameEdit);
            showPhotoMenu();
        }
        // Returns true, so the long press is consumed and the tap does not open the menu again.
        return true;
    }

    /**
     * Shows the waiting dialog, then hands photoBytes to CameraPhotoManager. Completion arrives
     * through the EventBus handlers, which dismiss the dialog. Called from onPhotoPicked,
     * saveAndExit and the ACTION_PHOTO_SAVE broadcast.
     */
    public final void uploadPhoto() {
        showWaitingDialog(R.string.uploading_hdimage);
        CameraPhotoManager.getInstance().uploadHeadImage(photoBytes);
    }

    /**
     * Writes straight into the shared profile object before uploading, so anything reading
     * getMyProfile() sees the new values even if the upload later fails. The name is replaced only
     * when it is non-empty after trimming; every other field is trimmed and overwritten, empty
     * values included.
     */
    public final void saveProfileFields() {
        startUploadTimeout();
        String displayName = nameEdit.getText().toString().trim();
        if (displayName != null && !displayName.isEmpty()) {
            MyProfileManager.getMyProfile().fullName = (displayName);
        }

        MyProfileManager.getMyProfile().gender = (gender);
        MyProfileManager.getMyProfile().birthday = (birthText.getText().toString().trim());
        MyProfileManager.getMyProfile().company = (companyEdit.getText().toString().trim());
        MyProfileManager.getMyProfile().school = (schoolEdit.getText().toString().trim());
        MyProfileManager.getMyProfile().address_state = (stateEdit.getText().toString().trim());
        MyProfileManager.getMyProfile().address_city = (cityEdit.getText().toString().trim());
        MyProfileManager.getMyProfile().aboutme = (aboutEdit.getText().toString().trim());
        MyProfileManager.getMyProfile().address_country = (countryEdit.getText().toString().trim());

        // Sends the updated profile once every field has been copied in.
        ContactManager.uploadMyProfile2();
    }

    /**
     * One instance per field, keyed to its own EditText and byte limit. A maxLength of -1 turns
     * off the length check.
     */
    public class LengthLimitWatcher implements TextWatcher {

        public EditText target;
        public int maxLength;

        public LengthLimitWatcher(EditText et, int maxLength) {
            target = et;
            this.maxLength = maxLength;
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count,
                                      int after) {
        }

        @Override
        public void onTextChanged(final CharSequence s, int start, int before, int count) {
            // Unlike the name watcher, special characters are stripped immediately and the dialog
            // is only a notice. Its OK switches the window to adjust-pan and schedules the
            // keyboard hide. The setText below re-enters this watcher with clean text.
            String trimmedName = s.toString().trim();
            if (NameTextUtil.containsSpecialChars(trimmedName)) {
                DialogUtil.showGroupNameSpecialCharDialog(hostActivity, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        hostActivity.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
                        messageHandler.sendEmptyMessageDelayed(NAME_NOT_VALID_MESSAGE, 200);
                    }
                });
                String removedText = NameTextUtil.removeSpecialChars(s.toString(), start, count);
                target.setText(removedText);
                target.setSelection(removedText.length());
            }

            // Checks the trimmed text against the byte limit. The dialog's OK truncates the
            // untrimmed text, and any exception during that step is swallowed, leaving the text as
            // it was.
            if (maxLength != -1 && NameTextUtil.exceedsBytes(s.toString().trim(), maxLength)) {
                DialogUtil.createNameLimitDialog(hostActivity, maxLength, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        dialogInterface.dismiss();
                        messageHandler.sendEmptyMessageDelayed(NAME_NOT_VALID_MESSAGE, 200);
                        try {
                            String truncated = NameTextUtil.truncateToBytes(s.toString(), maxLength);
                            target.setText(truncated);
                            target.setSelection(truncated.length());
                        } catch (Exception e) {
                        }
                    }
                });
            }

            // The counter shows characters, not bytes, left out of 128, never going below 0. For
            // example, 100 characters shows "28" and 140 characters shows "0".
            if (target.getId() == aboutEdit.getId()) {
                int aboutContentLength = aboutEdit.getText().length();
                int remaining = 128 - aboutContentLength;
                if (remaining < 0) {
                    remaining = 0;
                }
                aboutLimitText.setText(String.valueOf(remaining));
            }
        }

        @Override
        public void afterTextChanged(Editable s) {
        }
    }

}
