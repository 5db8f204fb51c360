/*
 * Turns typed numbers or picked contacts into a list of SMS targets and starts a chat with them.
 * sendToContacts and buildContactForNumber normalize typed input into a contact.
 * startSmsChatForContacts validates each contact, rewrites its number and updates the SmsTipsPrefs
 * counters before handing the list to startSmsChat. startSmsChat picks the sender from the
 * unsuspended numbers held by GaldeRiaDataManager. queryGatewayAndStartChat checks each target's
 * gateway status in SmsUtil, querying through the SmsManager singleton when the status is unknown,
 * and posts the sender with the reachable targets on the default EventBus.
 */
package app.util;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import app.core.ChatManager;
import app.data.setting.StringListHolder;
import app.galderia.GaldeRiaDataManager;
import app.galderia.GaldeRiaNumberManager;
import app.resources.StringIds;
import i.a.a.a.sms.SmsManager;
import i.a.a.a.sms.SmsUtil;
import me.elrania.app.im.activity.DTActivity;
import me.elrania.app.im.activity.GaldeRiaGetActivity;
import me.elrania.app.im.activity.SmsSelectGaldeRiaNumberActivity;
import me.elrania.app.im.entity.ContactListItemModel;
import me.elrania.app.im.util.DTSystemContext;
import me.elrania.app.im.util.DtUtil;
import me.elrania.app.im.util.PhoneNumberParser;
import me.syvovik.app.im.log.TZLog;

public class ComposeSmsUtil {

    /**
     * Forwards to startSmsChat, passing its third argument as the isWithCC flag.
     */
    public static void startSmsChatForList(DTActivity activity, ArrayList<String> targets, boolean isClickFromSmsList, boolean isSmsForward){
        startSmsChat(activity,targets, isClickFromSmsList, isSmsForward);
    }

    public static void startSmsChat(final DTActivity activity, final ArrayList<String> targetPhoneNumberList, final boolean isWithCC, final boolean isMessageForward) {
        TZLog.i("ComposeSmsUtil", "checkTargetPhoneNumbersAndStartSmsChat targetPhoneNumberList " + Arrays.toString(targetPhoneNumberList.toArray()));

        // Every branch below works on this processed list, not on the raw input.
        final ArrayList<String> targetPhoneNumberListFinal = SmsUtil.processPhoneNumbers(targetPhoneNumberList);

        final ArrayList<String> unsuspendedPhoneNumberList = GaldeRiaDataManager.getInstance().getUnsuspendedPhoneNumbers();

        // The branch depends on how many unsuspended sender numbers exist: zero, exactly one, or
        // more.
        if(unsuspendedPhoneNumberList.size() == 0){
            boolean userTargetPhoneNumber = SmsUtil.containsUsNumber(targetPhoneNumberListFinal);
            int countryCodeForSMS = DtUtil.getCountryCodeForSMS();
            TZLog.d("ComposeSmsUtil", "has userTargetPhoneNumber " + userTargetPhoneNumber + " countryCode " + countryCodeForSMS);
            // A US target, or an SMS country code of 1, sends the user to the number-getting
            // screen instead of starting a chat.
            if ( userTargetPhoneNumber || countryCodeForSMS == 1) {
                startGaldeRiaGet(activity);
            }else if(countryCodeForSMS == 44 /* 44 is UK country code*/){
                // With code 44, a UK target opens the number-getting screen in its UK mode.
                // Otherwise the chat goes ahead with the same fixed sender string as the default
                // branch.
                if(SmsUtil.containsUkNumber(targetPhoneNumberListFinal)){
                    Intent intent = new Intent(activity, GaldeRiaGetActivity.class);
                    intent.putExtra("TypeUI", 3);
                    intent.putExtra(GaldeRiaGetActivity.initTypeKey, GaldeRiaGetActivity.typeUk);
                    activity.startActivity(intent);
                }else{
                    queryGatewayAndStartChat(activity, "140800000000", targetPhoneNumberListFinal, isWithCC);
                }
            }else {
                queryGatewayAndStartChat(activity, "140800000000", targetPhoneNumberListFinal, isWithCC);
            }

        }else if(unsuspendedPhoneNumberList.size() == 1){
            String senderNumber = unsuspendedPhoneNumberList.get(0);
            long restProvisioningTime = GaldeRiaNumberManager.getInstance().getRestProvisioningTimeByNumber(senderNumber);
            // A positive remaining provisioning time means the single sender cannot be used yet,
            // so a dialog is shown and no chat starts.
            if (restProvisioningTime > 0) {
                SmsUtil.showProvisioningNumberDialog(activity, senderNumber);
            } else {
                queryGatewayAndStartChat(activity, senderNumber, targetPhoneNumberListFinal, isWithCC);
            }
        }else{
            // With several senders the user picks one in another activity. The processed targets
            // and the forward flag travel as extras, and request code 7000 identifies the result.
            // isWithCC is not passed on this path.
            Intent intent = createSmsSelectIntent(activity);
            intent.putExtra("targetPNList", targetPhoneNumberListFinal);
            intent.putExtra("messageForward", isMessageForward);
            activity.startActivityForResult(intent, 7000);
        }
    }

    public static void sendToContacts(DTActivity activity, ArrayList<ContactListItemModel> phoneContactsList, String inputPhoneNumber, boolean isMessageForward){
        // When both the contact list and the typed number are empty, the activity is finished and
        // nothing else happens.
        if ((phoneContactsList != null && phoneContactsList.size() != 0) ||
                (inputPhoneNumber != null && inputPhoneNumber.length() != 0)) {
            ArrayList<ContactListItemModel> selectedContactList = new ArrayList<ContactListItemModel>();
            // For Mexican numbers, a 1 or 01 right after the 52 is removed, with or without a
            // leading plus. For example, "+521XXXXXXXXXX" becomes "+52XXXXXXXXXX", and
            // "5201XXXXXXXXXX" becomes "52XXXXXXXXXX".
            if (PhoneNumberParser.isMexicoNumber(inputPhoneNumber) != null) {
                if (inputPhoneNumber.startsWith("521")) {
                    inputPhoneNumber = "52" + inputPhoneNumber.substring(3);
                } else if (inputPhoneNumber.startsWith("+521")) {
                    inputPhoneNumber = "+52" + inputPhoneNumber.substring(4);
                } else if (inputPhoneNumber.startsWith("5201")) {
                    inputPhoneNumber = "52" + inputPhoneNumber.substring(4);
                } else if (inputPhoneNumber.startsWith("+5201")) {
                    inputPhoneNumber = "+52" + inputPhoneNumber.substring(5);
                }
            }

            // If the typed number yields a contact, it goes first in the list, ahead of the picked
            // contacts.
            ContactListItemModel inputContact = buildContactForNumber(inputPhoneNumber);
            if (inputContact != null) {
                selectedContactList.add(inputContact);
            }
            if (phoneContactsList != null && phoneContactsList.size() > 0) {
                selectedContactList.addAll(phoneContactsList);
            }
            // The invalid-format dialog appears only when neither the typed number nor the picked
            // contacts produced anything. The keyboard is hidden in both outcomes.
            if (selectedContactList.size() > 0) {
                startSmsChatForContacts(activity, selectedContactList,inputPhoneNumber,isMessageForward);
            } else {
                DialogUtil.showInvalidPhoneFormatDialog(activity, inputPhoneNumber);
            }
            KeyboardUtil.hideKeyboard(activity);
        } else {
            activity.finish();
        }
    }

    public static void startGaldeRiaGet(Activity activity) {
        Intent intent = new Intent(activity, GaldeRiaGetActivity.class);
        intent.putExtra("TypeUI", 3);
        intent.putExtra(GaldeRiaGetActivity.initTypeKey, GaldeRiaGetActivity.typeUsOrCanada);
        activity.startActivity(intent);
    }

    /**
     * Returns null when the processed number has an invalid length or is neither all digits nor
     * plus-prefixed.
     */
    public static ContactListItemModel buildContactForNumber(String inputPhoneNumber) {
        ContactListItemModel inputContact = null;

        String strLtr = InputValidator.normalizeDigits(inputPhoneNumber);
        // When digit normalization changed the input, the number is rebuilt as a plus followed by
        // the normalized digits.
        if(!strLtr.equals(inputPhoneNumber)) {
            inputPhoneNumber = "+" + strLtr;
        }

        String processedNumber = PhoneNumberParser.parseMexicoPhoneNumber(inputPhoneNumber);

        processedNumber = PhoneNumberParser.getProcessedString(processedNumber);

        TZLog.i("ComposeSmsUtil", "onClickForSystemDone process number = " + processedNumber + " userCountryCode = " + DtUtil.getCountryCodeForSMS());

        if (DtUtil.isPhoneNumberLengthValid(processedNumber)) {
            if (DtUtil.isPureDigital(processedNumber) || DtUtil.isPhoneNumberStartWithPlus(processedNumber)) {
                // Plus-prefixed numbers are taken as they are, and numbers of 4 to 6 characters
                // are kept as short codes without further parsing.
                if (DtUtil.isPhoneNumberStartWithPlus(processedNumber)) {
                    TZLog.d("ComposeSmsUtil", "inputPhoneNumber start with + = " + processedNumber);
                    inputContact = new ContactListItemModel();
                    inputContact.setContactNum(processedNumber);
                    inputContact.setContactName(processedNumber);
                }else if(processedNumber.length() >= 4 && processedNumber.length() <= 6) {
                    TZLog.d("ComposeSmsUtil", "Add short code = " + processedNumber);
                    inputContact = new ContactListItemModel();
                    inputContact.setContactNum(processedNumber);
                    inputContact.setContactName(processedNumber);
                } else {
                    // For other numbers, userId is set to -2 in two cases: when the parser returns
                    // a full number that differs from the processed input, and when it returns
                    // null and the processed input is kept. startSmsChatForContacts turns that -2
                    // into its isBwithCC flag.
                    String wholePhoneNumber = PhoneNumberParser.parserPhoneNumber(processedNumber);
                    boolean bInputatedNumberValid = (wholePhoneNumber != null) && wholePhoneNumber.equals(processedNumber);
                    if (wholePhoneNumber != null) {
                        TZLog.d("ComposeSmsUtil", "onClickForSystemDone add wholePhoneNumber = " + wholePhoneNumber + " into select list");
                        inputContact = new ContactListItemModel();
                        inputContact.setContactNum(wholePhoneNumber);
                        inputContact.setContactName(wholePhoneNumber);
                        if (!bInputatedNumberValid) {
                            inputContact.setUserId(-2);
                        }
                    } else {
                        inputContact = new ContactListItemModel();
                        inputContact.setContactNum(processedNumber);
                        inputContact.setContactName(processedNumber);
                        if (!bInputatedNumberValid) {
                            inputContact.setUserId(-2);
                        }
                    }
                }
            }
        }
        return inputContact;
    }

    public static void startSmsChatForContacts(final DTActivity activity, final ArrayList<ContactListItemModel> selectedContactList, final String inputPhoneNumber, final boolean isMessageForward) {
        final ArrayList<String> targetPhoneNumberList = new ArrayList<String>();
        ArrayList<String> incorrectNumberList = new ArrayList<String>();

        // A stored counter. It is raised at most once per call below and saved only when the chat
        // actually goes ahead.
        int firstUseCount = SmsTipsPrefs.getFirstUseCount();
        boolean countCounted = false;
        boolean isBwithCC = false;

        String userCountryCode = String.valueOf(DTSystemContext.getCountryCode());

        for (ContactListItemModel contact : selectedContactList) {
            DebugLogger.logObject("phone number should not be null", contact.getContactNum());

            String phoneNumber = contact.getContactNum();
            String contactShowNumString = contact.getContactShowNumString();
            TZLog.d("ComposeSmsUtil", "onClickForSystemDone phoneNumber = " + contact.getContactNum());

            boolean matchShortCodeRule = false;
            // Only for country codes 1 and 44 are numbers shorter than 7 characters treated as
            // short codes. Short codes skip the first-use count and the -2 check.
            if (userCountryCode.equals("1") || userCountryCode.equalsIgnoreCase("44")) {
                matchShortCodeRule = phoneNumber != null && phoneNumber.length() < 7;
            }
            if (!matchShortCodeRule) {
                // The count rises only while it is below 2, only once per call, and only for a
                // contact whose contactId is 0 or less. For example, a stored 1 with two typed
                // numbers becomes 2, not 3.
                if (firstUseCount < 2 && !countCounted && contact.getContactId() <= 0) {
                    ++firstUseCount;
                    countCounted = true;
                }

                if(!isBwithCC && contact.getUserId() == -2){
                    isBwithCC = true;
                }
            }

            // A single invalid contact ends the whole call with the invalid-format dialog and no
            // preference updates. When there are more contacts, the invalid one is collected and
            // skipped.
            if (phoneNumber == null || !DtUtil.isPhoneNumberLengthValid(phoneNumber)) {
                if (selectedContactList.size() == 1) {
                    DialogUtil.showInvalidPhoneFormatDialog(activity, inputPhoneNumber);
                    KeyboardUtil.hideKeyboard(activity);
                    return;
                }
                incorrectNumberList.add(phoneNumber);
                continue;
            }

            // A display string wrapped in parentheses is unwrapped. If it then starts with a plus,
            // it replaces the stored number.
            if (contactShowNumString != null) {
                if (contactShowNumString.startsWith("(") && contactShowNumString.endsWith(")")) {
                    contactShowNumString = contactShowNumString.substring(1, contactShowNumString.length() - 1);
                }

                if (!contactShowNumString.isEmpty() && DtUtil.isPhoneNumberStartWithPlus(contactShowNumString)) {
                    phoneNumber = contactShowNumString;
                }
            }

            // The plus is removed, so "+1XXXXXXXXXX" becomes "1XXXXXXXXXX". Short codes stay as
            // they are. Other numbers lose leading zeros and non-digits, and the parser result is
            // used only for logging.
            if(DtUtil.isPhoneNumberStartWithPlus(phoneNumber)){
                phoneNumber = phoneNumber.substring(1);
            }else if (phoneNumber.length() >= 4 && phoneNumber.length() <= 6) {
                TZLog.i("ComposeSmsUtil", "short code = " + phoneNumber + " processedPhoneNumber " + phoneNumber);
            }else{
                String wholePhoneNumber = PhoneNumberParser.parserPhoneNumber(contact.getContactNum());
                if (wholePhoneNumber == null) {
                    TZLog.d("ComposeSmsUtil", "the phone number = " + contact.getContactNum() + " entered is not valid no country code ");
                }

                phoneNumber = DtUtil.removePrefixZeroAndNonDigialCharacterOfPhoneNumber(contact.getContactNum());
            }

            // Numbers that end up empty are dropped from the targets.
            if (!"".equals(phoneNumber)) {
                targetPhoneNumberList.add(phoneNumber);
            }
        }

        // When some numbers were rejected, the preference updates and the chat start wait until
        // the user agrees to continue in the dialog. The count and flag are copied into final
        // locals so the Runnable can use them.
        if (incorrectNumberList.size() > 0) {
            final int count = firstUseCount;
            final boolean bWithCC = isBwithCC;

            DialogUtil.showIncorrectPhoneContinueDialog(activity, incorrectNumberList,
                    new Runnable() {
                        @Override
                        public void run() {
                            SmsTipsPrefs.setFirstUseCount(count);

                            if(SmsTipsPrefs.getNotInputCountryCodeCount() == 1){
                                SmsTipsPrefs.setNotInputCountryCodeCount(0);
                            }
                            SmsTipsPrefs.setLastUseTime(System.currentTimeMillis());
                            startSmsChatForList(activity, targetPhoneNumberList, bWithCC, isMessageForward);
                        }
                    }
            );
            KeyboardUtil.hideKeyboard(activity);
            return;
        }

        // Without rejected numbers the same updates happen at once. The first-use count is saved,
        // a not-input-country-code count of exactly 1 is reset to 0, and the last use time is
        // stamped.
        SmsTipsPrefs.setFirstUseCount(firstUseCount);
        if(SmsTipsPrefs.getNotInputCountryCodeCount() == 1){
            SmsTipsPrefs.setNotInputCountryCodeCount(0);
        }
        SmsTipsPrefs.setLastUseTime(System.currentTimeMillis());

        startSmsChat(activity, targetPhoneNumberList, isBwithCC, isMessageForward);
    }

    /**
     * Applies the same per-contact number processing as startSmsChatForContacts, but without the
     * short-code rule or preference updates. It returns a raw map under the keys "target",
     * "incorrect" and "bwithcc", or null when the only contact is invalid.
     */
    public static Map splitContactsByValidity(ArrayList<ContactListItemModel> selectedContactList) {
        final ArrayList<String> targetPhoneNumberList = new ArrayList<String>();
        ArrayList<String> incorrectNumberList = new ArrayList<String>();

        boolean isBwithCC = false;

        DTSystemContext.getCountryCode();

        for (ContactListItemModel contact : selectedContactList) {
            DebugLogger.logObject("phone number should not be null", contact.getContactNum());

            String phoneNumber = contact.getContactNum();
            String contactShowNumString = contact.getContactShowNumString();
            TZLog.d("ComposeSmsUtil", "onClickForSystemDone phoneNumber = " + contact.getContactNum());

            // Here the -2 check runs before validation, so an invalid contact can still set the
            // flag.
            if(!isBwithCC && contact.getUserId() == -2){
                isBwithCC = true;
            }

            if (phoneNumber == null || !DtUtil.isPhoneNumberLengthValid(phoneNumber)) {
                if (selectedContactList.size() == 1) {
                    return null;
                }
                incorrectNumberList.add(phoneNumber);
                continue;
            }

            if (contactShowNumString != null) {
                if (contactShowNumString.startsWith("(") && contactShowNumString.endsWith(")")) {
                    contactShowNumString = contactShowNumString.substring(1, contactShowNumString.length() - 1);
                }

                if (!contactShowNumString.isEmpty() && DtUtil.isPhoneNumberStartWithPlus(contactShowNumString)) {
                    phoneNumber = contactShowNumString;
                }
            }

            if(DtUtil.isPhoneNumberStartWithPlus(phoneNumber)){
                phoneNumber = phoneNumber.substring(1);
            }else if (phoneNumber.length() >= 4 && phoneNumber.length() <= 6) {
                TZLog.i("ComposeSmsUtil", "short code = " + phoneNumber + " processedPhoneNumber " + phoneNumber);
            }else{
                String wholePhoneNumber = PhoneNumberParser.parserPhoneNumber(contact.getContactNum());
                if (wholePhoneNumber == null) {
                    TZLog.d("ComposeSmsUtil", "the phone number = " + contact.getContactNum() + " entered is not valid no country code ");
                }

                phoneNumber = DtUtil.removePrefixZeroAndNonDigialCharacterOfPhoneNumber(contact.getContactNum());
            }

            if (!"".equals(phoneNumber)) {
                targetPhoneNumberList.add(phoneNumber);
            }
        }

        HashMap ret = new HashMap();
        ret.put("target", targetPhoneNumberList);
        ret.put("incorrect", incorrectNumberList);
        ret.put("bwithcc", Boolean.valueOf(isBwithCC));
        return ret;
    }


    public static void queryGatewayAndStartChat(final DTActivity activity, final String senderNumber, final ArrayList<String> allTargetPhoneNumberList, final boolean isWithCC) {
        // Targets whose gateway status is still none must be queried; the unavailable list is only
        // logged.
        final ArrayList<String> needQuerySMSGatewayList = SmsUtil.getNumbersWithGatewayStatusNone(allTargetPhoneNumberList, senderNumber);
        ArrayList<String> smsGatewayUnavailableList = SmsUtil.getNumbersWithGatewayStatusUnavailable(allTargetPhoneNumberList, senderNumber);

        TZLog.i("ComposeSmsUtil", "querySmsGatewayOfTargetPhoneNumbersAndStartSmsChat need query size = " + needQuerySMSGatewayList.size() + " not available list size = " + smsGatewayUnavailableList.size());
        if (needQuerySMSGatewayList.size() == 0) {
            ArrayList<String> smsGatewayAvailableList = SmsUtil.getNumbersWithGatewayStatusAvailable(allTargetPhoneNumberList, senderNumber);

            TZLog.i("ComposeSmsUtil", " smsGatewayAvailableList " + Arrays.toString(smsGatewayAvailableList.toArray()));
            // Only targets marked available are sent; when there are none, the
            // unsupported-destination dialog is shown instead.
            if (smsGatewayAvailableList.size() > 0) {
                ChatManager.getInstance().redirectToLoginAndFinish(activity);
                // The waiting dialog appears only when the intent that started the activity
                // carries an action.
                if (activity.getIntent().getAction() != null) {
                    activity.showWaitingDialog(StringIds.wait);
                }

                StringListHolder stringList = new StringListHolder();
                stringList.name = senderNumber;
                stringList.names = smsGatewayAvailableList;
                // The sender number and the reachable targets are posted together on the default
                // EventBus.
                org.greenrobot.eventbus.EventBus.getDefault().post(stringList);
            } else {
                SmsUtil.showUnsupportedDestinationDialog();
                return;
            }
        } else {
            SmsManager.getInstance().showIndicator(activity);

            // The listener is registered before the query starts, so the result cannot arrive
            // unheard. It removes itself after one result.
            SmsManager.getInstance().setListener(new SmsManager.GatewayCallback() {
                @Override
                public void onGatewayResult(boolean isSuccess) {
                    TZLog.i("ComposeSmsUtil", "onQuerySMSGateway isSuccess " + isSuccess);

                    SmsManager.getInstance().dismissIndicator();
                    if (isSuccess) {

                        // Statuses are read again after the query, so targets that became
                        // available are included.
                        ArrayList<String> smsGatewayAvailableList = SmsUtil.getNumbersWithGatewayStatusAvailable(allTargetPhoneNumberList, senderNumber);
                        TZLog.i("ComposeSmsUtil", " OnQuerySmsGateway available list " + Arrays.toString(smsGatewayAvailableList.toArray()));
                        if (smsGatewayAvailableList.size() > 0) {
                            if (activity.getIntent().getAction() != null) {
                                activity.showWaitingDialog(StringIds.wait);
                            }
                            StringListHolder stringList = new StringListHolder();
                            stringList.name = senderNumber;
                            stringList.names = smsGatewayAvailableList;
                            org.greenrobot.eventbus.EventBus.getDefault().post(stringList);
                        } else {
                            SmsUtil.showUnsupportedDestinationDialog();
                        }
                    } else {
                        // A failed query only shows a toast; no chat starts.
                        Toast.makeText(activity, StringIds.prepare_sms_chat_failed, Toast.LENGTH_LONG).show();
                    }
                    SmsManager.getInstance().setListener(null);
                }
            });
            SmsManager.getInstance().querySMSGatewayOfPhoneNumberList(needQuerySMSGatewayList, senderNumber);
        }
    }

    public static Intent createSmsSelectIntent(DTActivity activity) {
        Intent intent = new Intent(activity, SmsSelectGaldeRiaNumberActivity.class);

        Intent previousIntent = activity.getIntent();
        // Carry over shared content from the calling intent
        String action = previousIntent.getAction();
        String type = previousIntent.getType();
        // Content is copied only when the calling intent has both an action and a type. For
        // ACTION_SEND a single stream is copied, and for ACTION_SEND_MULTIPLE a list of streams.
        // For other actions, only the action and type are copied.
        if (action != null && type != null) {
            intent.setAction(action);
            intent.setType(type);
            if (action.equals(Intent.ACTION_SEND)) {
                Bundle extras = new Bundle();
                extras.putParcelable(Intent.EXTRA_STREAM, previousIntent.getParcelableExtra(Intent.EXTRA_STREAM));
                intent.putExtras(extras);
            } else if (action.equals(Intent.ACTION_SEND_MULTIPLE)) {
                ArrayList<Parcelable> mediaDataList = previousIntent.getParcelableArrayListExtra(Intent.EXTRA_STREAM);
                intent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, mediaDataList);
            }
        }
        return intent;
    }
}
