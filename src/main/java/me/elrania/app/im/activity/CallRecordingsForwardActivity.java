/*
 * Collects recipient addresses, a title and a body for forwarding one call recording by email, and
 * returns them to the caller as the activity result instead of sending anything itself. onCreate
 * reads the ItemId extra, looks the item up in CallRecordingDataMgr, and wires the views only when
 * the item exists; otherwise it finishes. The body is prefilled from the item's time, duration and
 * phone number. Send is enabled while the address field is not blank, and a contact picker started
 * with request code 22 can fill that field. On Send, the trimmed fields are checked and recordID,
 * mails, title and content are returned with RESULT_OK.
 */
package me.elrania.app.im.activity;

import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;

import com.hjq.permissions.XXPermissions;
import com.hjq.permissions.OnPermissionCallback;

import kotlin.Unit;

import kotlin.jvm.functions.Function1;

import app.analytics.AnalyticsLogger;
import app.call.recording.CallRecordingDataMgr;
import app.call.recording.RecordingFileUtil;
import app.core.InviteContactCache;
import app.util.TimeUtils;
import app.util.EmailUtil;
import app.resources.ColorRes;
import app.resources.StringIds;
import app.resources.IdRes;
import app.resources.LayoutRes2;
import app.callhistory.db.DBContactManager;

import java.util.List;

import me.elrania.app.im.call.recording.CallRecordingItem;
import me.elrania.app.im.dialog.requestcontact.ContactsScene;
import me.elrania.app.im.dialog.requestcontact.RequestContactsUtilKt;
import me.syvovik.app.im.log.TZLog;

public class CallRecordingsForwardActivity extends DTActivity implements View.OnClickListener {

    public static String TAG = "CallRecordingsForwardActivity";
    public LinearLayout sendLayout;
    public LinearLayout backButton;
    public Button sendButton;
    public EditText emailEditText;
    public EditText contentEditText;

    public ImageView selectContactButton;
    public EditText titleEditText;
    public Resources resources;

    /**
     * Read from the ItemId extra with 0 as the default; a value of 0 or less finishes the
     * activity.
     */
    public Long recordingItemId;

    public CallRecordingItem recordingItem;
    /**
     * String form of recordingItemId; it is used as the lookup key and returned as the recordID
     * extra.
     */
    public String recordId;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(LayoutRes2.activity_call_recordings_forward);
        resources = getResources();

        AnalyticsLogger.getInstance().logScreenView("more_call_recordings_forward");
        AnalyticsLogger.getInstance().logEventWithDetails("call_recordings_forward", "call_recordings_forward_view", null, 0L);

        Intent intent = getIntent();
        if (intent == null) {
            TZLog.e(TAG, "onCreate intent == null");
            finish();
            return;
        } else {
            recordingItemId = intent.getLongExtra("ItemId", 0L);
            recordId = String.valueOf(recordingItemId);
            if (recordingItemId > 0) {
                recordingItem = CallRecordingDataMgr.getInstance().getItemById(recordId);

                if (recordingItem != null) {
                    // findViews must run before setListeners, which dereferences every view it
                    // assigns.
                    findViews();
                    setListeners();
                } else {
                    TZLog.e(TAG, "onCreate CallRecordingItem == null");
                    finish();
                }
            } else {
                TZLog.e(TAG, "onCreate recordingId <= 0");
                finish();
            }


        }
    }

    @Override
    public void onStart() {
        super.onStart();
        TZLog.d(TAG, "onStart...");
    }

    @Override
    public void onPause() {
        super.onPause();
        TZLog.d(TAG, "onPause...");
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        TZLog.d(TAG, "onDestory...");
    }

    public final boolean isValidEmailList(String emails) {
        if (emails == null || emails.isEmpty()) {
            return false;
        }
        if (emails.contains(",")) {
            String[] tmpEmails = emails.split(",");
            for (int i = 0; i < tmpEmails.length; i++) {
                if (!EmailUtil.checkEmailValid(tmpEmails[i], this)) {
                    TZLog.e(TAG, "checkIsValidEmail emails[" + i + "]=" + tmpEmails[i]);
                    return false;
                }
            }
            return true;
        } else {
            return EmailUtil.checkEmailValid(emails, CallRecordingsForwardActivity.this);
        }
    }

    /**
     * Receives the trimmed address text, so input made only of spaces keeps Send disabled.
     */
    public final void updateSendButtonState(String content) {
        if (content != null && !content.isEmpty()) {
            enableSend();
        } else {
            disableSend();
        }
    }

    /**
     * Starts an asynchronous email read only when the invite cache returns a non-null, empty
     * selection, then opens the picker right away. Request code 22 is the value onActivityResult
     * matches.
     */
    public final void openContactPicker() {
        if (InviteContactCache.getInstance().getSelectedContacts() != null
                && InviteContactCache.getInstance().getSelectedContacts().size() == 0) {
            DBContactManager.readEmailArrayAsync();
        }
        Intent intent = new Intent(CallRecordingsForwardActivity.this, SelectElraniaUserEmailActivity.class);
        startActivityForResult(intent, 22);
    }

    public final void findViews() {
        backButton = (LinearLayout) this.findViewById(IdRes.forward_back);
        sendLayout = (LinearLayout) this.findViewById(IdRes.forward_send);
        sendButton = (Button) this.findViewById(IdRes.forward_send_btn);
        selectContactButton = (ImageView) this.findViewById(IdRes.forward_select_contact);
        emailEditText = (EditText) this.findViewById(IdRes.forward_editText);
        contentEditText = (EditText) findViewById(IdRes.forward_content);
        titleEditText = (EditText) findViewById(IdRes.forward_title);
    }

    public final void setListeners() {
        backButton.setOnClickListener(this);
        sendLayout.setOnClickListener(this);
        selectContactButton.setOnClickListener(this);

        // Send starts disabled; only the address watcher below enables it.
        disableSend();

        if (recordingItem != null) {
            // createTime is scaled by 1000 before formatting, so a createTime of 1.5 becomes 1500.
            // The duration is truncated to an int.
            String timeStr = TimeUtils.formatDateTimeLong((long)(recordingItem.createTime * 1000.0));
            String duration = RecordingFileUtil.formatDurationOrZero((int)recordingItem.duration);
            TZLog.d(TAG, "setListener timeStr="+timeStr+"; duration="+duration + "; phone="+recordingItem.phoneNum);
            // The template receives the time, the duration and the phone number, in that order.
            String content = String.format(resources.getString(StringIds.record_forward_content), timeStr, duration, recordingItem.phoneNum);
            contentEditText.setText(content);
        } else {
            TZLog.e(TAG, "setListener item == null");
            finish();
        }

        emailEditText.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                String emailTxt = s.toString();
                updateSendButtonState(emailTxt.trim());
                // Moves the cursor to the end after every change, including text placed by
                // onActivityResult.
                CallRecordingsForwardActivity.this.emailEditText.setSelection(emailTxt.length());

            }
        });
    }

    /**
     * The layout, which carries the click listener, and the button are toggled together, and the
     * text colour shows the state.
     */
    public final void disableSend() {
        sendLayout.setEnabled(false);
        sendButton.setEnabled(false);
        sendButton.setTextColor(resources.getColor(ColorRes.btn_top_blue_gray_text_color));
    }

    public final void enableSend() {
        sendLayout.setEnabled(true);
        sendButton.setEnabled(true);
        sendButton.setTextColor(resources.getColor(ColorRes.white));
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Only an OK result for the picker request replaces the whole address field with the mails
        // extra.
        if (requestCode == 22 && resultCode == RESULT_OK) {
            String stringExtra = data.getStringExtra("mails");

            if (emailEditText != null) {
                emailEditText.setText(stringExtra);
            }
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == IdRes.forward_back) {
            finish();
        } else if (id == IdRes.forward_send) {
            String emailEditString = emailEditText.getText().toString();
            emailEditString = emailEditString.trim();

            String titleString = titleEditText.getText().toString();
            titleString = titleString.trim();

            String contentString = contentEditText.getText().toString();
            contentString = contentString.trim();

            // An empty address, title or body, or any invalid address, makes the method return
            // with only a log entry, and the activity stays open.
            if (emailEditString == null || emailEditString.isEmpty()) {
                TZLog.e(TAG, "forward_send...email == null");
                return;
            }

            if (titleString == null || titleString.isEmpty()) {
                TZLog.e(TAG, "forward_send...title == null");
                return;
            }

            if (contentString == null || contentString.isEmpty()) {
                TZLog.e(TAG, "forward_send...content == null");
                return;
            }

            if (!isValidEmailList(emailEditString)) {
                return;
            }

            // The values go back through setResult before finish; nothing is sent from here.
            Intent intent = new Intent();
            intent.putExtra("recordID", recordId);
            intent.putExtra("mails", emailEditString);
            intent.putExtra("title", titleString);
            intent.putExtra("content", contentString);

            setResult(RESULT_OK, intent);
            finish();
        } else if (id == IdRes.forward_select_contact) {
            // The guide runs first, and only a true answer leads to the runtime request for the
            // contacts permissions. onGranted opens the picker whether or not all of them were
            // granted, and a denial only runs the library's default handling.
            RequestContactsUtilKt.requestContactsGuide(ContactsScene.CallRecord, new Function1<Boolean, Unit>() {
                @Override
                public Unit invoke(Boolean isPermiss) {
                    if (isPermiss) {
                        XXPermissions request = XXPermissions.with(CallRecordingsForwardActivity.this);
                        request.permission("android.permission.READ_CONTACTS", "android.permission.WRITE_CONTACTS");
                        request.request(new OnPermissionCallback() {

                            @Override
                            public void onGranted(List<String> permissions, boolean all) {
                                openContactPicker();
                            }

                            @Override
                            public void onDenied(@NonNull List<String> permissions, boolean never) {
                                OnPermissionCallback.super.onDenied(permissions, never);
                            }
                        });
                    }
                    return null;
                }
            });
        }
    }
}
