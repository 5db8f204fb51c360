/*
 * Lets the user pick phone contacts or type a number, and returns the choice to the calling
 * activity. startPickerForGroup puts the raw ids of a group's members into "excludeNumberList";
 * onCreate reads that list before initViews, which passes it to the SmsComposeContactsView
 * constructor. In group mode, selection changes update the title. On Done, typed text becomes an
 * extra contact and every entry is screened. Numbers the parser rejects are listed in a confirm
 * dialog, and the kept models are returned under "pnlist" with RESULT_OK.
 */
package me.elrania.app.im.activity;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.TextView;

import app.dialog2.CustomDialog;
import app.resources.IdRes;
import app.resources.LayoutRes2;
import app.resources.StringIds;
import app.util.DebugLogger;
import app.ui.guide.SmsComposeContactsView;

import java.util.ArrayList;

import me.elrania.app.im.entity.ContactListItemModel;
import me.elrania.app.im.entity.GroupModel;
import me.elrania.app.im.group.HybridGroupMember;
import me.elrania.app.im.manager.DTApplication;
import me.elrania.app.im.util.DtUtil;
import me.elrania.app.im.util.PhoneNumberParser;
import me.syvovik.app.im.log.TZLog;

public class PhoneContactsPickerActivity extends DTActivity implements View.OnClickListener {

    public SmsComposeContactsView picker;

    /**
     * Does nothing when activity or group is null. Every group member is cast to
     * HybridGroupMember, so any other ContactListItemModel subtype throws. Callers must match the
     * result against the requestCode they pass.
     */
    public static void startPickerForGroup(Activity activity, GroupModel groupModel, int requestCode, boolean toGroup) {
        DebugLogger.logObject("activity should not be null", activity);
        DebugLogger.logObject("groupModel should note be null", groupModel);
        if (activity == null || groupModel == null) {
            return;
        }

        Intent intent = new Intent(activity, PhoneContactsPickerActivity.class);
        ArrayList<String> excludeNumbers = new ArrayList<String>();
        for (ContactListItemModel phoneModel : groupModel.getAllUserList()) {
            HybridGroupMember member = (HybridGroupMember) phoneModel;
            String rawId = member.getRawId();
            excludeNumbers.add(rawId);
        }
        intent.putExtra("toGroup", toGroup);
        // Read back in onCreate as excludeNumbers; the list holds one getRawId value per member,
        // with duplicates kept.
        intent.putExtra("excludeNumberList", excludeNumbers);
        activity.startActivityForResult(intent, requestCode);
    }

    public ArrayList<String> excludeNumbers;
    public boolean toGroup;
    public TextView titleView;
    public Button cancelButton;
    public Button doneButton;
    public TextView emptyView;
    public FrameLayout container;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(LayoutRes2.activity_contacts_picker);
        // This is null when the activity is started without startPickerForGroup, and it is handed
        // unchanged to the picker view.
        excludeNumbers = (ArrayList<String>) getIntent().getSerializableExtra("excludeNumberList");
        // Defaults to false, so only group callers get the group title and the member count from
        // updateTitle.
        toGroup = getIntent().getBooleanExtra("toGroup", false);
        // initViews must follow the read of excludeNumbers, because the list goes into the
        // picker's constructor.
        initViews();

        if (toGroup) {
            titleView.setText(StringIds.add_members_to_group);
        }

        // The soft keyboard stays hidden when the screen opens.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    public void initViews() {
        cancelButton = (Button) findViewById(IdRes.contacts_pick_cancel);
        doneButton = (Button) findViewById(IdRes.contacts_pick_done);
        cancelButton.setOnClickListener(this);
        doneButton.setOnClickListener(this);

        emptyView = (TextView) findViewById(IdRes.tv_empty);
        titleView = (TextView) findViewById(IdRes.tv_title);

        container = (FrameLayout) findViewById(IdRes.container);

        picker = new SmsComposeContactsView(this, excludeNumbers);
        container.addView(picker);
        picker.setShowSelectTip(false);
        // contactSelectListener is a field initialised at construction, so it is already set here.
        picker.setOnSelectContactChangedListener(contactSelectListener);
    }

    /**
     * No setResult is called, so the caller receives the default RESULT_CANCELED.
     */
    public final void cancel() {
        finish();
    }


    public final void handleDoneClick() {
        ArrayList<ContactListItemModel> selectedList = picker.getSelectedList();

        TZLog.d("PhoneContactsPickerActivity", "onClickDoneButton size = " + (selectedList != null ? selectedList.size() : 0));
        String lastInputText = picker.getLastInputText();

        // With nothing chosen and nothing typed, the screen closes with RESULT_OK and no data
        // extra.
        if ((selectedList == null || selectedList.size() == 0) && (lastInputText == null || lastInputText.length() == 0)) {
            setResult(RESULT_OK);
            finish();
            return;
        }


        // Typed text is normalised first. The checks below decide whether and how it becomes a
        // contact, and text that fails them is not added.
        String inputPhoneNumber = PhoneNumberParser.getProcessedString(lastInputText);
        TZLog.i("PhoneContactsPickerActivity", "onClickForSystemDone process number = " + inputPhoneNumber + " userCountryCode = " + DtUtil.getCountryCodeForSMS());


        // Example, if the length check passes: "+15551234567" takes the plus branch and is stored
        // as "15551234567"; "12345" of pure digits takes the short-code branch. A longer digit
        // string goes to the parser, whose full form is used when it returns one, and the input as
        // typed otherwise.
        if (DtUtil.isPhoneNumberLengthValid(inputPhoneNumber) && (DtUtil.isPureDigital(inputPhoneNumber) || DtUtil.isPhoneNumberStartWithPlus(inputPhoneNumber))) {
            if (DtUtil.isPhoneNumberStartWithPlus(inputPhoneNumber)) {
                TZLog.d("PhoneContactsPickerActivity", "inputPhoneNumber start with + = " + inputPhoneNumber);
                inputPhoneNumber = inputPhoneNumber.substring(1);

                ContactListItemModel contactListItemModel = new ContactListItemModel();
                contactListItemModel.setContactNum(inputPhoneNumber);
                contactListItemModel.setContactName(inputPhoneNumber);
                // The typed number is appended to the same list object the picker returned.
                selectedList.add(contactListItemModel);
            } else if (inputPhoneNumber.length() >= 4 && inputPhoneNumber.length() <= 6) {
                TZLog.d("PhoneContactsPickerActivity", "Add short code = " + inputPhoneNumber);
                ContactListItemModel contactListItemModel = new ContactListItemModel();
                contactListItemModel.setContactNum(inputPhoneNumber);
                contactListItemModel.setContactName(inputPhoneNumber);
                selectedList.add(contactListItemModel);
            } else {
                String wholePhoneNumber = PhoneNumberParser.parserPhoneNumber(inputPhoneNumber);
                if (wholePhoneNumber != null) {
                    TZLog.d("PhoneContactsPickerActivity", "onClickForSystemDone add wholePhoneNumber = " + wholePhoneNumber + " into select list");
                    ContactListItemModel contactListItemModel = new ContactListItemModel();
                    contactListItemModel.setContactNum(wholePhoneNumber);
                    contactListItemModel.setContactName(wholePhoneNumber);
                    selectedList.add(contactListItemModel);
                } else {
                    ContactListItemModel contactListItemModel = new ContactListItemModel();
                    contactListItemModel.setContactNum(inputPhoneNumber);
                    contactListItemModel.setContactName(inputPhoneNumber);
                    selectedList.add(contactListItemModel);
                }
            }
        }

        // Second pass over every entry, picked and typed alike. stripedPhone only decides whether
        // an entry is kept; the model added to outList keeps its original number.
        if (selectedList.size() > 0) {
            ArrayList<ContactListItemModel> outList = new ArrayList<ContactListItemModel>();
            ArrayList<String> invalidList = new ArrayList<String>();
            for (ContactListItemModel contactListItemModel : selectedList) {
                DebugLogger.logObject("phone number should not be null", contactListItemModel.getContactNum());
                String stripedPhone = contactListItemModel.getContactNum();
                TZLog.d("PhoneContactsPickerActivity", "onClickForSystemDone phoneNumber = " + contactListItemModel.getContactNum());
                // Entries with no number or a failed length check are dropped silently and never
                // appear in invalidList.
                if (stripedPhone == null || !DtUtil.isPhoneNumberLengthValid(stripedPhone)) {
                    //Invalid phone
                    continue;
                }
                // The plus is removed only for the empty check below.
                if (DtUtil.isPhoneNumberStartWithPlus(stripedPhone)) {
                    //Ensure that start with a digit
                    stripedPhone = stripedPhone.substring(1);
                } else if (stripedPhone.length() >= 4 && stripedPhone.length() <= 6) {
                    //This is a short code and we will do nothing.
                    TZLog.i("PhoneContactsPickerActivity", "short code = " + stripedPhone + " processedPhoneNumber " + stripedPhone);
                } else {
                    // A parser failure puts the number in the warning dialog but does not drop it.
                    // It is still kept unless stripping leaves an empty string.
                    String parsedPhone = PhoneNumberParser.parserPhoneNumber(contactListItemModel.getContactNum());
                    TZLog.i("PhoneContactsPickerActivity", "parsedPhone = " + parsedPhone);
                    if (parsedPhone == null) {
                        invalidList.add(contactListItemModel.getContactNum());
                    }
                    stripedPhone = DtUtil.removePrefixZeroAndNonDigialCharacterOfPhoneNumber(contactListItemModel.getContactNum());
                }
                // some phone number like: "*111#", the result maybe "" after striped
                if ("".equals(stripedPhone)) {
                    continue;
                }

                outList.add(contactListItemModel);
            }

            // With invalid numbers the result waits for the user. Continue returns validList,
            // which still holds those numbers; Cancel leaves the screen open.
            if (invalidList.size() > 0) {
                final ArrayList<ContactListItemModel> validList = outList;
                confirmInvalidNumbers(invalidList, new Runnable() {
                    @Override
                    public void run() {
                        finishWithResult(validList);
                    }
                });
            } else {
                finishWithResult(outList);
            }

        } else {
            // Reached when every entry was dropped, for example typed text that failed the checks
            // with nothing picked; the dialog quotes the raw typed text.
            showInvalidInputDialog(lastInputText);
        }
    }

    public final void finishWithResult(ArrayList<ContactListItemModel> phoneNumbers) {
        // For a null or empty list no result is set, so the caller receives the default
        // RESULT_CANCELED.
        if (phoneNumbers != null && phoneNumbers.size() > 0) {
            Intent intent = new Intent();
            intent.putExtra("pnlist", phoneNumbers);
            setResult(RESULT_OK, intent);
        }
        finish();
    }

    public final void confirmInvalidNumbers(final ArrayList<String> numbers, final Runnable onContinue) {
        // While the app is in the background no dialog is shown and onContinue never runs, so this
        // call neither finishes the screen nor sets a result.
        if (DTApplication.getInstance().isInBackground()) {
            return;
        }

        String notes = "";
        // Example: ["123"] gives the single-number message, and ["123","456"] is joined to
        // "123,456" for the plural message. An empty list leaves notes as "".
        if (numbers.size() == 1) {
            notes = getString(StringIds.sms_incorrect_format_phone_number_continue, numbers.get(0));
        } else if (numbers.size() > 1) {
            notes = numbers.get(0);
            for (int i = 1; i < numbers.size(); i++) {
                notes = notes + "," + numbers.get(i);
            }
            notes = getString(StringIds.sms_incorrect_format_phone_numbers_continue, notes);
        }
        CustomDialog.createWithNoteAndTwoButtons(this,
                getResources().getString(StringIds.warning),
                notes,
                null,
                getResources().getString(StringIds.btn_continue),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        if (onContinue != null) {
                            onContinue.run();
                        }
                    }
                },
                getResources().getString(StringIds.cancel),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
    }

    public final void showInvalidInputDialog(String text) {
        // Nothing is shown for null text or while the app is in the background; the screen just
        // stays open.
        if (text == null || DTApplication.getInstance().isInBackground()) {
            return;
        }

        CustomDialog.createWithNoteAndPrimaryButton(this,
                getResources().getString(StringIds.warning),
                getString(StringIds.sms_incorrect_format_phone_number, text),
                null,
                getResources().getString(StringIds.cancel),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
    }


    public SmsComposeContactsView.OnSelectContactChangedListener contactSelectListener = new SmsComposeContactsView.OnSelectContactChangedListener() {

        @Override
        public void onContactSelected(ContactListItemModel toAddContact) {
            updateTitle();
        }

        @Override
        public void onContactDeselected(ContactListItemModel toDelContact) {
            updateTitle();
        }
    };

    public final void updateTitle() {
        // Only in group mode. For example, 3 selected shows add_member_count with 3, and dropping
        // back to 0 restores the default group title.
        if (toGroup) {
            ArrayList<ContactListItemModel> selectedList = picker.getSelectedList();
            if (selectedList != null && selectedList.size() > 0) {
                titleView.setText(getString(StringIds.add_member_count, selectedList.size()));
            } else {
                titleView.setText(StringIds.add_members_to_group);
            }
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == IdRes.contacts_pick_cancel) {
            cancel();
        } else if (v.getId() == IdRes.contacts_pick_done) {
            handleDoneClick();
            // Runs as soon as handleDoneClick returns, including while a confirmation dialog is
            // still open.
            picker.clearSelectedContacts();
        }
    }
}
