/*
 * A contact picker for starting an SMS conversation. It loads the SMS compose list in the
 * background, puts two fixed rows (group and broadcast) ahead of the contacts, which are sorted
 * favorites-first, and shows a permission prompt when contacts access is missing. When a row is
 * picked, or the compose button turns the typed search text into a contact, onContactSelected
 * normalizes and checks the number. It updates the SMS tip counters and then either shows an
 * invalid-number or continue dialog or calls startSmsChat. startSmsChat chooses a sending number
 * from the unsuspended private numbers, and queryGatewayAndStartChat checks gateway status,
 * querying SmsManager asynchronously when needed, before opening the chat and finishing the
 * activity.
 */
package me.elrania.app.im.view;

import com.hjq.permissions.OnPermissionCallback;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Paint;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewStub;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;

import com.hjq.permissions.XXPermissions;

import app.ui.adapter.ContactSectionAdapter3;
import i.a.a.a.sms.SmsManager;
import i.a.a.a.sms.SmsUtil;
import app.analytics.AnalyticsLogger;
import app.call.CallEventListener;
import app.core.ChatManager;
import app.core.ContactDataMgr;
import app.util.DebugLogger;
import app.util.SmsTipsPrefs;
import app.util.KeyboardUtil;
import app.util.TaskExecutor;
import app.permission.PermissionHelper;
import app.ui.guide.MessageComposeView;
import app.resources.IdRes;
import app.resources.StringIds;
import app.callhistory.db.DBContactManager;
import app.callhistory.db.FavoriteManager;
import app.galderia.GaldeRiaDataManager;
import app.galderia.GaldeRiaNumberManager;
import app.dialog2.CustomDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import me.elrania.app.im.activity.DTActivity;
import me.elrania.app.im.activity.GaldeRiaGetActivity;
import me.elrania.app.im.activity.SmsSelectGaldeRiaNumberActivity;
import me.elrania.app.im.dialog.requestcontact.ContactsScene;
import me.elrania.app.im.dialog.requestcontact.RequestContactsUtilKt;
import me.elrania.app.im.entity.ContactListItemModel;
import me.elrania.app.im.manager.DTApplication;
import me.elrania.app.im.util.DTSystemContext;
import me.elrania.app.im.util.DtUtil;
import me.elrania.app.im.util.PhoneNumberParser;
import me.syvovik.app.im.log.TZLog;

/**
 * The constructor sets groupType to 2 and marks contactPicker as coming from the SMS view.
 * Inherited fields such as contacts, adapter, listView, searchText and noResultView hold the list
 * state shared by the methods below.
 */
public class MessageComposeSMSView extends MessageComposeView implements View.OnClickListener, CallEventListener {

    /**
     * This Handler is bound to the looper of the thread that constructs the view. Background tasks
     * post their UI updates back through it.
     */
    public Handler uiHandler = new Handler();
    public ProgressBar progressBar;
    public TextView emptyView;
    public Button composeButton;
    /**
     * It stays null until checkContactPermission runs, and that method uses it as a flag, so the
     * lookup and the prompt inflation happen once per view.
     */
    public ViewStub permissionStub;
    public Context context;

    public MessageComposeSMSView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        this.emptyView = (TextView) findViewById(IdRes.tv_empty);
        this.progressBar = (ProgressBar) findViewById(IdRes.messages_all_users_progressBar);
        this.composeButton = (Button) findViewById(IdRes.btn_compose_message);
        composeButton.setOnClickListener(this);
        // The same value 2 is passed to ContactSectionAdapter3 in showContactList.
        groupType = 2;
        // This runs before checkContactPermission, so permissionStub is still null here. The load
        // only starts if ContactDataMgr already reports everything loaded.
        loadContactsAsync(context);
        contactPicker.setIsFromSMSView(true);
        checkContactPermission();
    }

    /**
     * This is called from the XXPermissions grant callback. It hides the prompt, shows the
     * spinner, runs one sync on the TaskExecutor off the UI thread and then posts
     * reloadContactList, which runs a further sync before rebuilding the list.
     */
    public final void reloadAfterPermissionGrant() {
        // permissionStub is set by this point, because the prompt that leads here only exists
        // after checkContactPermission assigned it.
        permissionStub.setVisibility(GONE);
        if (null != progressBar) progressBar.setVisibility(VISIBLE);
        TaskExecutor.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                DTApplication.getInstance().runSyncOnce();
                uiHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        reloadContactList();
                    }
                });
            }
        });
    }

    /**
     * Each call installs a fresh ContactSectionAdapter3 and refreshes the side index. A null or
     * empty list goes to showEmptyViewIfNoContacts instead. Lists from buildContactListWithGroups
     * always carry the two fixed rows, so through ContactsLoadTask the empty branch is not taken.
     */
    public final void showContactList(ArrayList<ContactListItemModel> contactList) {
        if ((contactList != null) && (contactList.size() != 0)) {
            emptyView.setVisibility(GONE);
            adapter = new ContactSectionAdapter3(getContext(), contactList, 2);
            listView.setAdapter((ContactSectionAdapter3) adapter);
            updateSideBar();
            if (null != progressBar) progressBar.setVisibility(VISIBLE);
        } else {
            showEmptyViewIfNoContacts();
        }
    }

    /**
     * Later calls return at once because permissionStub is already set. Without READ_CONTACTS it
     * inflates the prompt with an underlined link that runs the SMS contacts guide. Only when the
     * guide reports a grant does it ask the system through requestContactPermissions. With the
     * permission already held, it only hides the stub.
     */
    public final void checkContactPermission() {
        if (null != permissionStub) {
            return;
        }
        permissionStub = (ViewStub) findViewById(IdRes.v_elrania_msg_compose_permission);
        boolean hasPermission = PermissionHelper.hasPermissions(android.Manifest.permission.READ_CONTACTS);
        if (!hasPermission) {
            View permissionView = permissionStub.inflate();
            TextView openPermission = (TextView) permissionView.findViewById(IdRes.id_contact_openpermission);
            openPermission.setPaintFlags(Paint.UNDERLINE_TEXT_FLAG);
            openPermission.setOnClickListener(view -> {
                // The guide callback is a Kotlin function, so the Java lambda has to return
                // something and returns null. A denied result from the guide leaves the prompt in
                // place.
                RequestContactsUtilKt.requestContactsGuide(ContactsScene.SMS, permissionGranted -> {
                    if (permissionGranted) {
                        requestContactPermissions();
                    }
                    return null;
                });
            });
            TZLog.i("MessageComposeSMSView", "mPermissionContent visible");
            // The spinner is hidden so that only the permission prompt is visible while access is
            // missing.
            if (null != progressBar) {
                progressBar.setVisibility(GONE);
            }
        } else {
            TZLog.i("MessageComposeSMSView", "mPermissionContent gone");
            permissionStub.setVisibility(GONE);
        }
    }

    /**
     * This requests READ_CONTACTS and WRITE_CONTACTS together. onGranted reloads without looking
     * at its boolean flag, so any call to it triggers the reload. On denial only the interface's
     * default handling runs.
     */
    public final void requestContactPermissions() {
        XXPermissions xPermission = XXPermissions.with(context);
        xPermission.permission(android.Manifest.permission.READ_CONTACTS, android.Manifest.permission.WRITE_CONTACTS);
        xPermission.request(new OnPermissionCallback() {
            @Override
            public void onGranted(List<String> list, boolean b) {
                reloadAfterPermissionGrant();
            }

            @Override
            public void onDenied(@NonNull List<String> list, boolean b) {
                OnPermissionCallback.super.onDenied(list, b);
            }
        });

    }

    /**
     * The load task starts only when ContactDataMgr reports all contacts loaded. Otherwise the
     * method returns without showing the spinner, so nothing is refreshed.
     */
    public final void loadContactsAsync(Context context) {
        if (!ContactDataMgr.getInstance().isLoadedAll()) {
            return;
        }
        // The AsyncTask reads the list off the UI thread, and its onPostExecute rebuilds the list
        // on the UI thread.
        new ContactsLoadTask().execute(null, null, null);
        if (null != progressBar) progressBar.setVisibility(VISIBLE);
    }

    /**
     * Everything is posted to uiHandler first, so callers on any thread are handled. The
     * background step syncs once and reads the compose list from memory. It then gives that list
     * to ContactDataMgr.resetPendingContacts on the UI thread before loadContactsAsync reloads
     * from the database.
     */
    public final void reloadContactList() {
        uiHandler.post(new Runnable() {
            @Override
            public void run() {
                permissionStub.setVisibility(GONE);
                if (null != progressBar) progressBar.setVisibility(VISIBLE);
                TaskExecutor.getInstance().execute(new Runnable() {
                    @Override
                    public void run() {
                        DTApplication.getInstance().runSyncOnce();
                        final ArrayList<ContactListItemModel> list = DBContactManager.loadSmsComposeListFromMemory();
                        uiHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                ContactDataMgr.getInstance().resetPendingContacts(list);
                                loadContactsAsync(getContext());
                            }
                        });

                    }
                });

            }
        });

    }

    /**
     * This is a non-static inner task, so it writes straight into the view's inherited contacts
     * field and reads the view's progress bar.
     */
    public class ContactsLoadTask extends AsyncTask<Void, Void, ArrayList<ContactListItemModel>> {

        @Override
        public ArrayList<ContactListItemModel> doInBackground(Void... params) {
            return DBContactManager.loadSmsComposeList(null);
        }

        @Override
        public void onPostExecute(ArrayList<ContactListItemModel> result) {
            // contacts is replaced by a new list that sortContactsFavoritesFirst fills from
            // result. buildContactListWithGroups and showEmptyViewIfNoContacts both read that
            // sorted field.
            contacts = new ArrayList<>();
            FavoriteManager.getInstance().sortContactsFavoritesFirst(result, contacts);
            ArrayList<ContactListItemModel> contactList = buildContactListWithGroups();
            showContactList(contactList);
            if (null != progressBar) {
                progressBar.setVisibility(GONE);
            }
        }

    }

    /**
     * Two synthetic rows with user ids 1 and 2, labelled with the group and broadcast strings,
     * always come first, followed by the sorted contacts. For example, three contacts produce a
     * five-row list whose indices 0 and 1 are fixed. When contacts is null, only the two fixed
     * rows are returned.
     */
    public final ArrayList<ContactListItemModel> buildContactListWithGroups() {
        ArrayList<ContactListItemModel> contactList = new ArrayList<>();
        ContactListItemModel defaultGroupContact = new ContactListItemModel();
        defaultGroupContact.setUserId(1L);
        defaultGroupContact.setContactName(getContext().getString(StringIds.message_compose_sms_group));
        contactList.add(0, defaultGroupContact);
        ContactListItemModel defaultbroadcast = new ContactListItemModel();
        defaultbroadcast.setUserId(2L);
        defaultbroadcast.setContactName(getContext().getString(StringIds.message_compose_sms_broadcast));
        contactList.add(1, defaultbroadcast);
        if (contacts != null) {
            contactList.addAll(contacts);
        }
        return contactList;
    }


    /**
     * Turns free-typed search text into a ContactListItemModel whose number and name are the same
     * string. userId is left untouched unless the parsed form differs from the input.
     */
    public final ContactListItemModel buildContactModel(String phoneNumber) {
        String processedPhoneNumber = PhoneNumberParser.getProcessedString(phoneNumber);

        // For numbers accepted by parseMexicoPhoneNumber, a 1 or 01 right after 52 is dropped,
        // with or without a leading plus. For example, 5215512345678 becomes 525512345678 and
        // +52015512345678 becomes +525512345678. The 521 and 5201 tests cannot both match, because
        // the third digit differs.
        if (PhoneNumberParser.parseMexicoPhoneNumber(processedPhoneNumber) != null) {//mexico
            if (processedPhoneNumber.startsWith("521")) {
                processedPhoneNumber = "52" + processedPhoneNumber.substring(3);
            } else if (processedPhoneNumber.startsWith("+521")) {
                processedPhoneNumber = "+52" + processedPhoneNumber.substring(4);
            } else if (processedPhoneNumber.startsWith("5201")) {
                processedPhoneNumber = "52" + processedPhoneNumber.substring(4);
            } else if (processedPhoneNumber.startsWith("+5201")) {
                processedPhoneNumber = "+52" + processedPhoneNumber.substring(5);
            }
        }

        // This is true only when parserPhoneNumber returns exactly the processed input, meaning
        // the typed text was already the complete form.
        boolean isMatchedWholePhonumer = false;
        String wholePhoneNumber = PhoneNumberParser.parserPhoneNumber(processedPhoneNumber);

        if (wholePhoneNumber != null) {
            if (wholePhoneNumber.equals(processedPhoneNumber)) {
                isMatchedWholePhonumer = true;
            }
        }

        // If full parsing fails, the processed string is cleaned once more and used instead.
        if (wholePhoneNumber == null) {
            wholePhoneNumber = PhoneNumberParser.getProcessedString(processedPhoneNumber);
        }
        // Both branches below give userId -2 when the parse did not reproduce the input exactly.
        // onContactSelected reads -2 as isContinue.
        final ContactListItemModel contact;
        // This branch is reached only when both the parser and getProcessedString returned null,
        // so the processed input is stored as it is.
        if (wholePhoneNumber == null) {
            contact = new ContactListItemModel();
            contact.setContactNum(processedPhoneNumber);
            contact.setContactName(processedPhoneNumber);
            // -2 marks a number that did not parse to the same complete number
            if (!isMatchedWholePhonumer) {
                contact.setUserId(-2);
            }
        } else {
            TZLog.d("MessageComposeSMSView", "onClickForSystemDone add wholePhoneNumber = " + wholePhoneNumber + " into select list");
            contact = new ContactListItemModel();
            contact.setContactNum(wholePhoneNumber);
            contact.setContactName(wholePhoneNumber);
            // -2 marks a number that did not parse to the same complete number
            if (!isMatchedWholePhonumer) {
                contact.setUserId(-2);
            }
        }
        return contact;
    }

    @Override
    public void onContactSelected(final ContactListItemModel item) {
        AnalyticsLogger.getInstance().logEventWithDetails("sms", "start_sms_in_compse", null, 0L);
        boolean isContinue = false;
        int firstUseCount = SmsTipsPrefs.getFirstUseCount();

        short smsCountryCode = DTSystemContext.getCountryCode();
        DebugLogger.logObject("phone number should not be null", item.getContactNum());

        String phoneNumber = item.getContactNum();
        String temString = item.getContactShowNumString();

        TZLog.d("MessageComposeSMSView", "onClickForSystemDone phoneNumber = " + item.getContactNum());

        // When the system country code is 1 or 44, a stored number shorter than 7 characters
        // counts as a short local number. For it, firstUseCount is not raised and isContinue stays
        // false.
        boolean isShortLocalNumber = false;
        if (smsCountryCode == 1 || smsCountryCode == 44) {
            if (phoneNumber != null && phoneNumber.length() < 7) {
                isShortLocalNumber = true;
            }
        }
        if (!isShortLocalNumber) {
            // The counter only grows while it is below 2, and only for entries with no contact id,
            // such as numbers built from typed text, so it caps at 2. It is saved later, and only
            // if the number survives the checks below.
            if (firstUseCount < 2) {
                if (item.getContactId() <= 0) {
                    firstUseCount++;
                }
            }
            // userId -2 comes from buildContactModel when the number did not parse to its own
            // complete form.
            if (item.getUserId() == -2) {
                isContinue = true;
            } else {
                isContinue = false;
            }
        }
        // A null number reaches showInvalidNumberDialog, which returns at once on null, so only
        // the keyboard is hidden.
        if (phoneNumber == null || !DtUtil.isPhoneNumberLengthValid(phoneNumber)) {
            showInvalidNumberDialog(phoneNumber);
            KeyboardUtil.hideKeyboard(getContext());
            return;
        }

        // The display string may wrap the number in parentheses, for example (+442071234567).
        // After stripping them, a plus-prefixed display number replaces the stored number, so its
        // explicit country code is used.
        if (temString != null) {
            if (temString.startsWith("(") && temString.endsWith(")")){
                temString = temString.substring(1, temString.length() - 1);
            }
            if (!temString.isEmpty() && DtUtil.isPhoneNumberStartWithPlus(temString)) {
                phoneNumber = temString;
            }
        }

        // A leading plus is removed, so +442071234567 becomes 442071234567. Without a plus, a 4 to
        // 6 character number is kept as a short code. Anything else is taken from the stored
        // number with leading zeros and non-digits removed. The parse in that branch only feeds
        // the log.
        String processedPhoneNumber = phoneNumber;
        if (DtUtil.isPhoneNumberStartWithPlus(processedPhoneNumber)) {
            processedPhoneNumber = processedPhoneNumber.substring(1);
        } else {
            if (phoneNumber.length() >= 4 && phoneNumber.length() <= 6) {
                processedPhoneNumber = phoneNumber;
                TZLog.i("MessageComposeSMSView", "short code = " + phoneNumber + " processedPhoneNumber " + processedPhoneNumber);
            } else {
                String wholePhoneNumber = PhoneNumberParser.parserPhoneNumber(item.getContactNum());
                if (wholePhoneNumber == null) {
                    TZLog.d("MessageComposeSMSView", "the phone number = " + item.getContactNum() + " entered is not valid no country code ");
                }
                processedPhoneNumber = DtUtil.removePrefixZeroAndNonDigialCharacterOfPhoneNumber(item.getContactNum());
            }
        }

        // An empty result, for example input made only of separators, is reported as an invalid
        // number.
        if ("".equals(processedPhoneNumber)) {
            showInvalidNumberDialog(phoneNumber);
            KeyboardUtil.hideKeyboard(getContext());
            return;
        }
        // The tip counters are written only after the empty check. A not-input-country-code count
        // of exactly 1 is reset to 0, and the last use time is stamped.
        SmsTipsPrefs.setFirstUseCount(firstUseCount);
        if (SmsTipsPrefs.getNotInputCountryCodeCount() == 1) {
            SmsTipsPrefs.setNotInputCountryCodeCount(0);
        }
        SmsTipsPrefs.setLastUseTime(System.currentTimeMillis());

        // The country code comes from the digits. A missing or non-numeric code leaves prefix at
        // 0, and the catch swallows the parse failure, so the number then takes the non-1 branch
        // below.
        String temPrefix = DtUtil.getCountryCodeByPhoneNumber(processedPhoneNumber);
        int prefix = 0;
        if (temPrefix != null && !temPrefix.isEmpty()) {
            try {
                prefix = Integer.parseInt(temPrefix);
            } catch (Exception e) {

            }
        }
        boolean isValid = PhoneNumberParser.getInstance().googleLibIsValidPhoneNumber(processedPhoneNumber, prefix);

        // For prefix 1, an invalid number longer than 6 characters is rejected, while shorter ones
        // fall through to startSmsChat. For other prefixes, an invalid number gets the continue
        // dialog unless the system country code is 1, in which case it goes straight to
        // startSmsChat.
        if (prefix == 1) {
            if (!isValid && processedPhoneNumber.length() > 6) {
                showInvalidNumberDialog(phoneNumber);
                KeyboardUtil.hideKeyboard(getContext());
                return;
            }
        } else {
            if (!isValid && smsCountryCode != 1) {
                showContinueDialog(phoneNumber, processedPhoneNumber, isContinue);
                KeyboardUtil.hideKeyboard(getContext());
                return;
            }
        }

        startSmsChat(processedPhoneNumber, isContinue);
        KeyboardUtil.hideKeyboard(getContext());
    }

    /**
     * Shows a one-button info dialog containing the formatted number. Nothing is shown for a null
     * number, while the app is in the background, or when there is no current activity.
     */
    public final void showInvalidNumberDialog(String phoneNumber) {

        if (phoneNumber == null) {
            return;
        }
        Activity activity = DTApplication.getInstance().getDtActivity();
        // activity may be null
        if (DTApplication.getInstance().isInBackground() || null == activity) {
            return;
        }
        String action = activity.getResources().getString(StringIds.info);
        String formatString = DtUtil.getFormatedGaldeRiaNumber(phoneNumber);
        String message = getContext().getString(StringIds.sms_incorrect_format_phone_number, formatString);
        CustomDialog.createWithNoteAndPrimaryButton(activity,
                action, message, null, activity.getResources().getString(StringIds.ok), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
    }

    /**
     * This uses the same guards as showInvalidNumberDialog. Continue calls startSmsChat with the
     * already processed number and the caller's isContinue, and Cancel only dismisses.
     */
    public final void showContinueDialog(String phoneNumber, final String processedPhoneNumber, final boolean isContinue) {
        if (phoneNumber == null) {
            return;
        }
        final Activity activity = DTApplication.getInstance().getDtActivity();
        // activity may be null
        if (DTApplication.getInstance().isInBackground() || null == activity) {
            return;
        }
        String action = activity.getResources().getString(StringIds.info);
        String formatString = DtUtil.getFormatedGaldeRiaNumber(phoneNumber);
        String message = getContext().getString(StringIds.sms_incorrect_format_phone_number_continue, formatString);
        CustomDialog.create(activity,
                action, message, Gravity.CENTER, null, Gravity.CENTER, activity.getResources().getString(StringIds.btn_continue), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        startSmsChat(processedPhoneNumber, isContinue);
                        dialog.dismiss();
                    }
                }, null, null, activity.getResources().getString(StringIds.cancel), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
    }

    @Override
    public void updateNoResultView(ArrayList<ContactListItemModel> contacts, String searchContent) {
        if (contacts == null || contacts.isEmpty()) {
            // The pattern is compiled on every call. It accepts only an optional single plus
            // followed by digits, anchored by matches().
            Pattern p = Pattern.compile("\\+[0-9]*|[0-9]*");
            Matcher isNum = p.matcher(searchContent);
            if (isNum.matches()) {
                if (searchContent.startsWith("+")) {
                    searchContent = searchContent.substring(1);
                }
                if (searchContent.length() >= 5) {
                    composeButton.setVisibility(View.VISIBLE);
                    noResultView.setVisibility(View.GONE);
                } else {
                    composeButton.setVisibility(GONE);
                    noResultView.setVisibility(View.VISIBLE);
                }
            } else {
                composeButton.setVisibility(GONE);
                noResultView.setVisibility(View.VISIBLE);
            }
        } else {
            composeButton.setVisibility(GONE);
            noResultView.setVisibility(View.GONE);
        }
    }

    @Override
    public void resetAdapter() {
        super.resetAdapter();
        composeButton.setVisibility(GONE);
    }

    /**
     * Only a non-null empty contacts list shows the empty view. A null list leaves it as it is,
     * and this method never hides it.
     */
    public final void showEmptyViewIfNoContacts() {
        if (contacts != null && contacts.size() == 0) {
            emptyView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Reloads through loadContactsAsync, which is still subject to the all-loaded check.
     */
    public void onDone() {
        loadContactsAsync(getContext());
    }

    @Override
    public void onClick(View v) {//compose button
        ContactListItemModel contact = buildContactModel(searchText);
        if (contact != null) {
            onContactSelected(contact);
        } else {
            showInvalidNumberDialog(searchText);
        }
    }

    /**
     * Targets SmsSelectGaldeRiaNumberActivity and casts the view's context to an Activity. If the
     * hosting activity was started with both an action and a type, it copies them and forwards the
     * shared stream: one parcelable for ACTION_SEND, or a list for ACTION_SEND_MULTIPLE.
     */
    public final Intent buildSmsShareIntent() {
        Activity activity = (Activity) getContext();
        Intent intent = new Intent(getContext(), SmsSelectGaldeRiaNumberActivity.class);
        Intent startIntent = activity.getIntent();
        String action = startIntent.getAction();
        String type = startIntent.getType();

        if (action != null && type != null) {
            intent.setAction(action);
            intent.setType(type);

            if (action.equals(Intent.ACTION_SEND)) {
                Bundle extras = new Bundle();
                extras.putParcelable(Intent.EXTRA_STREAM, startIntent.getParcelableExtra(Intent.EXTRA_STREAM));
                intent.putExtras(extras);

            } else if (action.equals(Intent.ACTION_SEND_MULTIPLE)) {
                intent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, startIntent.getParcelableArrayListExtra(Intent.EXTRA_STREAM));
            }
        }
        return intent;
    }

    /**
     * 这里是检查目标手机号是否支持发短信并自动选择合适的私有手机号(如果有多个私有手机号，弹选择框)
     *
     * @param targetPhoneNumber
     */
    public final void startSmsChat(String targetPhoneNumber, final boolean isContinue) {
        TZLog.i("MessageComposeSMSView",
                "checkTargetPhoneNumbersAndStartSmsChat targetPhoneNumber " + targetPhoneNumber);
        // The target is normalized for SMS before routing, and every branch below uses this
        // normalized copy.
        targetPhoneNumber = SmsUtil.processPhoneNumberForSms(targetPhoneNumber);
        final String targetPhoneNumberF = targetPhoneNumber;
        ArrayList<String> numbers = GaldeRiaDataManager.getInstance().getUnsuspendedPhoneNumbers();
        final Activity activity = (Activity) getContext();
        //这里是没有私有手机号
        if (numbers.size() == 0) {
            String countryCode = DtUtil.getCountryCodeByPhoneNumber(targetPhoneNumberF);
            int codeForSMS = DtUtil.getCountryCodeForSMS();
            // With no private numbers, a target with country code 1, or an SMS country code of 1,
            // opens the get-number screen in its US/Canada mode. Only when both codes are 44 does
            // it open the UK mode. Every other case queries the gateway using the fixed sender
            // string.
            if ("1".equals(countryCode) || 1 == codeForSMS) {//如果这个手机号在usa 或canada
                Intent it = new Intent(activity, GaldeRiaGetActivity.class);
                it.putExtra("TypeUI", 3);
                it.putExtra(GaldeRiaGetActivity.initTypeKey, GaldeRiaGetActivity.typeUsOrCanada);
                activity.startActivity(it);
            } else if (codeForSMS == 44 && "44".equals(countryCode)) {
                Intent it = new Intent(activity, GaldeRiaGetActivity.class);
                it.putExtra("TypeUI", 3);
                it.putExtra(GaldeRiaGetActivity.initTypeKey, GaldeRiaGetActivity.typeUk);
                activity.startActivity(it);
            } else {
                String testNumber = "140800000000";
                queryGatewayAndStartChat(testNumber, targetPhoneNumberF, isContinue);
            }
        } else if (numbers.size() == 1) {//这里是只有一个私有手机号
            final String number = numbers.get(0);
            // the number is still being provisioned
            long time = GaldeRiaNumberManager.getInstance().getRestProvisioningTimeByNumber(number);
            // A positive remaining provisioning time stops here with the provisioning dialog, and
            // the gateway is not queried.
            if (time > 0) {
                SmsUtil.showProvisioningNumberDialog(activity, number);
                return;
            }
            queryGatewayAndStartChat(number, targetPhoneNumberF, isContinue);
        } else {//这里说明有多个私有手机号
            // With several numbers, the chooser receives the target in a one-item list plus
            // isContinue as usernoinputcc. It is started for result with request code 7000, so the
            // result returns to the hosting activity.
            ArrayList<String> targetPNList = new ArrayList<>();
            targetPNList.add(targetPhoneNumberF);
            Intent intent = buildSmsShareIntent();
            intent.putExtra("targetPNList", targetPNList);
            intent.putExtra("usernoinputcc", isContinue);
            activity.startActivityForResult(intent, 7000);
        }
    }

    /**
     * 查询号码支持发短信的可用性，并执行下一步。
     *
     * @param testNumber
     * @param targetPhoneNumber
     */
    public final void queryGatewayAndStartChat(String testNumber, String targetPhoneNumber, final boolean isContinue) {
        final DTActivity activity = (DTActivity) getContext();
        final ArrayList<String> targetPhoneNumberList = new ArrayList<>();
        targetPhoneNumberList.add(targetPhoneNumber);
        final ArrayList<String> queryList = SmsUtil.getNumbersWithGatewayStatusNone(targetPhoneNumberList, testNumber);
        final ArrayList<String> notAnavaiblelist = SmsUtil.getNumbersWithGatewayStatusUnavailable(targetPhoneNumberList, testNumber);
        TZLog.i("MessageComposeSMSView",
                "querySmsGatewayOfTargetPhoneNumbersAndStartSmsChat need query size = " + queryList.size()
                        + " not available list size = " + notAnavaiblelist.size());

        if (queryList.size() == 0) {
            ArrayList<String> smsGatewayAvailableList = SmsUtil.getNumbersWithGatewayStatusAvailable(targetPhoneNumberList, testNumber);
            TZLog.i("MessageComposeSMSView", " smsGatewayAvailableList " + Arrays.toString(smsGatewayAvailableList.toArray()));
            if (smsGatewayAvailableList.size() > 0) {
                // The chat is opened only after redirectToLoginAndFinish. When the activity was
                // launched with an intent action, as when sharing, a waiting dialog covers the
                // transition, and the activity finishes once the chat has been opened.
                ChatManager.getInstance().redirectToLoginAndFinish(activity);
                if (activity.getIntent().getAction() != null) {
                    // sharing case
                    activity.showWaitingDialog(StringIds.wait);
                }
                SmsUtil.openSmsChatWithNumbersAndOptions(activity, testNumber, smsGatewayAvailableList, isContinue);
                activity.finish();
            } else {
                SmsUtil.showUnsupportedDestinationDialog();
            }
        } else {

            SmsManager.getInstance().showIndicator(activity);
            // The listener is shared state on the SmsManager singleton. It is set before the query
            // starts and cleared at the end of the callback, so a later query does not call back
            // into this view.
            SmsManager.getInstance().setListener(new SmsManager.GatewayCallback() {
                @Override
                public void onGatewayResult(boolean isSuccess) {
                    TZLog.i("MessageComposeSMSView", "onQuerySMSGateway isSuccess " + isSuccess);
                    SmsManager.getInstance().dismissIndicator();
                    if (isSuccess) {
                        ArrayList<String> availableList = SmsUtil.getNumbersWithGatewayStatusAvailable(targetPhoneNumberList, testNumber);
                        TZLog.i("MessageComposeSMSView", " OnQuerySmsGateway available list " + Arrays.toString(availableList.toArray()));
                        if (availableList.size() > 0) {
                            if (activity.getIntent().getAction() != null) {
                                // sharing case
                                activity.showWaitingDialog(StringIds.wait);
                            }
                            ChatManager.getInstance().redirectToLoginAndFinish(activity);
                            SmsUtil.openSmsChatWithNumbersAndOptions(activity, testNumber, availableList, isContinue);
                            activity.finish();
                        } else {
                            SmsUtil.showUnsupportedDestinationDialog();
                        }
                    } else {
                        // If the query fails, a toast is shown and the user stays on this screen.
                        // The listener is still cleared afterwards.
                        Toast.makeText(activity, StringIds.prepare_sms_chat_failed, Toast.LENGTH_LONG).show();
                    }
                    SmsManager.getInstance().setListener(null);
                }
            });
            SmsManager.getInstance().querySMSGatewayOfPhoneNumberList(queryList, testNumber);
        }

    }
}
