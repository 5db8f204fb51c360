/*
 * Lets the user pick conference call attendees from a contact list view, or type one phone number
 * or email address. The choice goes back to the caller as the "selected_list" extra with
 * RESULT_OK. onCreate passes the intent's exclude and selected lists to
 * ContactsListViewForConferenceCall before contacts load. Pressing OK returns the view's own
 * selection when it has one. Otherwise onClick builds one attendee from the last typed text and
 * refuses entries already in excludeList with a warning dialog. A typed number that cannot be
 * normalized needs a confirm dialog before the result is sent.
 */
package me.elrania.app.im.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;

import app.dialog2.CustomDialog;
import app.resources.IdRes;
import app.resources.LayoutRes2;
import app.resources.StringIds;
import app.util.EmailUtil;
import app.util.InputValidator;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Map;

import me.elrania.app.im.datatype.conference.ConferenceCallContactModel;
import me.elrania.app.im.entity.ContactListItemModel;
import me.elrania.app.im.util.DtUtil;
import me.elrania.app.im.util.PhoneNumberParser;
import me.elrania.app.im.view.ContactsListViewForConferenceCall;

public class ConferenceContactListActivity extends DTActivity implements View.OnClickListener{
    public LinearLayout backLayout;
    public LinearLayout okLayout;
    public ContactsListViewForConferenceCall contactsListView;
    /**
     * Stays null when the caller passes no exclude list; every lookup below checks for null first.
     */
    public ArrayList<String> excludeList;
    /**
     * Starts empty, so the list view always receives a list even when the caller sends none.
     */
    public ArrayList<ConferenceCallContactModel> selectedList = new ArrayList<ConferenceCallContactModel>();

    /**
     * Both extras are read as serializable collections and copied into this activity's own lists.
     */
    public final void loadIntentLists() {
        if (getIntent().getSerializableExtra("exclude_list") != null) {
            excludeList = new ArrayList<String>();
            excludeList.addAll((Collection<? extends String>) getIntent().getSerializableExtra("exclude_list"));
        }

        if (getIntent().getSerializableExtra("selected_list") != null) {
            selectedList.addAll((Collection<? extends ConferenceCallContactModel>) getIntent().getSerializableExtra("selected_list"));
        }
    }

    /**
     * Trims the input, lets PhoneNumberParser process it, strips the extra Mexico prefix digit or
     * digits, then parses the result. A null return is handled in onClick as a number that could
     * not be normalized.
     */
    public final String normalizePhoneNumber(String input) {
        input = input.trim();
        String processedInput = PhoneNumberParser.getProcessedString(input);
        // Drop the extra "1" / "01" that may follow Mexico's country code
        if (PhoneNumberParser.isMexicoNumber(processedInput) != null) {
            // Example: 5219876543210 becomes 529876543210, and +5201987654321 becomes
            // +52987654321. A processed string starting with "521" cannot start with "5201", so
            // the order of these checks changes no result.
            if (processedInput.startsWith("521")) {
                processedInput = "52" + processedInput.substring(3);
            } else if (processedInput.startsWith("+521")) {
                processedInput = "+52" + processedInput.substring(4);
            } else if (processedInput.startsWith("5201")) {
                processedInput = "52" + processedInput.substring(4);
            } else if (processedInput.startsWith("+5201")) {
                processedInput = "+52" + processedInput.substring(5);
            }
        }

        return PhoneNumberParser.parserPhoneNumber(processedInput);
    }

    /**
     * Asks the user to confirm input that only looks like a phone number. Only OK writes the
     * result and closes the screen; Cancel just dismisses the dialog and leaves the screen open.
     */
    public final void showConfirmAddDialog(final Intent intent, final ArrayList<ConferenceCallContactModel> selected) {
        CustomDialog.createWithNoteAndTwoButtons(ConferenceContactListActivity.this,
                getString(StringIds.warning),
                getString(StringIds.looks_phone_number_content),
                null,
                getString(StringIds.cancel),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                },
                getString(StringIds.ok),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        intent.putExtra("selected_list", selected);
                        setResult(RESULT_OK, intent);
                        finish();
                    }
                });
    }

    /**
     * Shown when OK is pressed with nothing selected and no usable typed text.
     */
    public final void showNoAttendeesDialog() {
        CustomDialog.createWithNoteAndPrimaryButton(ConferenceContactListActivity.this,
                getString(StringIds.conference_call_contact_list),
                getString(StringIds.conference_call_schedule_no_attendees_dialog_content),
                null,
                getString(StringIds.ok),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
    }

    @Override
    public void onClick(final View v) {
        int vId = v.getId();
        // The list view's own selection takes priority. Typed text is examined only when that
        // selection is null or empty.
        if (vId == IdRes.conference_call_contact_list_ok) {
                final Intent intent = new Intent();
                if (contactsListView.getSelectedList() != null && contactsListView.getSelectedList().size() > 0) {
                    intent.putExtra("selected_list", contactsListView.getSelectedList());
                    setResult(RESULT_OK, intent);
                    finish();
                } else {
                    // Holds the single attendee built from the typed text.
                    final ArrayList<ConferenceCallContactModel> selected = new ArrayList<ConferenceCallContactModel>();
                    String text = contactsListView.getLastInputText();

                    if (text != null && !text.trim().isEmpty()) {
                        // parse the number or email firstly
                        Map<String, Object> returnMap = contactsListView.parsePhoneInput(text);
                        // The parse map's "position" is -1 when the text matches no entry in the
                        // list. Otherwise its "model" is the matched attendee, which is returned
                        // as it is.
                        ConferenceCallContactModel model = (ConferenceCallContactModel) returnMap.get("model");
                        int position = (Integer) returnMap.get("position");
                        if (position != -1) {
                            selected.add(model);
                            intent.putExtra("selected_list", selected);
                            setResult(RESULT_OK, intent);
                            finish();
                        } else {
                            final String theInput = text;
                            // not an existing contact: treat the input as a phone number or an email address
                            if (InputValidator.isPhoneNumber(theInput)) {
                                // A typed phone number becomes a type 2 attendee with contact id
                                // -1.
                                ConferenceCallContactModel contact = new ConferenceCallContactModel();
                                contact.setContactModel(new ContactListItemModel());
                                contact.setType(2);
                                contact.getContactModel().setContactId(-1L);
                                // Name, number, display string and phone all get the same string:
                                // the raw input when normalization returns null, otherwise the
                                // normalized number.
                                String fixedNumber = normalizePhoneNumber(text);

                                // Normalization failed: the raw input is kept and checked against
                                // excludeList, then the user is asked to confirm. The method
                                // returns here, so the finish at the end of this branch is
                                // skipped.
                                if (fixedNumber == null) {
                                    contact.getContactModel().setContactName(theInput);
                                    contact.getContactModel().setContactNum(theInput);
                                    contact.getContactModel().setContactShowNumString(theInput);
                                    contact.setPhoneNum(theInput);
                                    String countryId = DtUtil.getCountryCodeByPhoneNumber(theInput);
                                    contact.setCountryCode(countryId);
                                    // Matches by exact string, so an excluded entry is caught only
                                    // when it is written in the same form as the input.
                                    if (excludeList != null) {
                                        for (String number : excludeList) {
                                            if (number.equals(theInput)) {
                                                CustomDialog.createWithNoteAndPrimaryButton(ConferenceContactListActivity.this,
                                                        getString(StringIds.warning),
                                                        getString(StringIds.conference_call_already_invited),
                                                        null,
                                                        getString(StringIds.ok),
                                                        new DialogInterface.OnClickListener() {
                                                            @Override
                                                            public void onClick(DialogInterface dialog, int which) {
                                                                dialog.dismiss();
                                                            }
                                                        });
                                                // Returning keeps the screen open so the user can
                                                // edit the input.
                                                return;
                                            }
                                        }
                                    }
                                    selected.add(contact);
                                    showConfirmAddDialog(intent, selected);
                                    return;
                                } else {
                                    // Normalization worked: the normalized number is stored and
                                    // checked against excludeList. The attendee is then returned
                                    // without a confirm dialog by falling through to the finish
                                    // below.
                                    contact.getContactModel().setContactName(fixedNumber);
                                    contact.getContactModel().setContactNum(fixedNumber);
                                    contact.getContactModel().setContactShowNumString(fixedNumber);
                                    contact.setPhoneNum(fixedNumber);
                                    String countryId = DtUtil.getCountryCodeByPhoneNumber(fixedNumber);
                                    contact.setCountryCode(countryId);
                                    if (excludeList != null) {
                                        for (String number : excludeList) {
                                            if (number.equals(fixedNumber)) {
                                                CustomDialog.createWithNoteAndPrimaryButton(ConferenceContactListActivity.this,
                                                        getString(StringIds.warning),
                                                        getString(StringIds.conference_call_already_invited),
                                                        null,
                                                        getString(StringIds.ok),
                                                        new DialogInterface.OnClickListener() {
                                                            @Override
                                                            public void onClick(DialogInterface dialog, int which) {
                                                                dialog.dismiss();
                                                            }
                                                        });
                                                return;
                                            }
                                        }
                                    }
                                    selected.add(contact);
                                }
                            } else if (EmailUtil.isValidEmail(theInput)) {
                                // An email becomes a type 3 attendee. The same excludeList is
                                // searched with the email text.
                                ConferenceCallContactModel contact = new ConferenceCallContactModel();
                                contact.setContactModel(new ContactListItemModel());
                                contact.setType(3);
                                contact.getContactModel().setContactId(-1L);
                                contact.getContactModel().setContactName(theInput);
                                contact.getContactModel().setContactNum(theInput);
                                contact.getContactModel().setContactShowNumString(theInput);
                                contact.setEmail(theInput);

                                if (excludeList != null) {
                                    for (String number : excludeList) {
                                        if (number.equals(theInput)) {
                                            CustomDialog.createWithNoteAndPrimaryButton(ConferenceContactListActivity.this,
                                                    getString(StringIds.warning),
                                                    getString(StringIds.conference_call_already_invited),
                                                    null,
                                                    getString(StringIds.ok),
                                                    new DialogInterface.OnClickListener() {
                                                        @Override
                                                        public void onClick(DialogInterface dialog, int which) {
                                                            dialog.dismiss();
                                                        }
                                                    });
                                            return;
                                        }
                                    }
                                }

                                selected.add(contact);
                            } else {
                                // Text that is neither a phone number nor a valid email is
                                // refused.
                                showNoAttendeesDialog();
                                return;
                            }
                            // Reached by a normalized phone number or an email; either way exactly
                            // one attendee is returned.
                            intent.putExtra("selected_list", selected);
                            setResult(RESULT_OK, intent);
                            finish();
                        }
                    } else {
                        // Blank or missing text counts as no attendees.
                        showNoAttendeesDialog();
                        return;
                    }
                }
        } else if (vId == IdRes.conference_call_contact_list_back) {
                // Back finishes without calling setResult, so the caller receives RESULT_CANCELED
                // and no data.
                finish();
        }

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(LayoutRes2.activity_conference_call_contact_list);
        // The exclude and selected lists must reach the list view before loadContacts runs.
        contactsListView = (ContactsListViewForConferenceCall) findViewById(IdRes.conference_call_contact_list_listview);
        backLayout = (LinearLayout) findViewById(IdRes.conference_call_contact_list_back);
        backLayout.setOnClickListener(this);
        okLayout = (LinearLayout) findViewById(IdRes.conference_call_contact_list_ok);
        okLayout.setOnClickListener(this);
        loadIntentLists();
        contactsListView.setExcludeList(excludeList);
        contactsListView.setSelectedList(selectedList);
        contactsListView.loadContacts();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // refreshPicker runs on every destroy, whether the screen closed with a result or not.
        contactsListView.refreshPicker();
    }
}
