/*
 * Sends invite, share and plain SMS in one of two ways. One hands an smsto: intent to the device's
 * messaging app. The other, used when no SIM is ready, sends through the app's gateway from an own
 * number supplied by GaldeRiaNumberManager. On the gateway path, targets with no gateway status
 * are queried first, SmsManager's callback resumes the flow, and handleSmsGatewayReady sends
 * batches grouped by SmsManager. Invite senders report their counts to InviteUtil.
 * sendSmsToContact routes a contact either to in-app chat or to SMS chat, asking which number to
 * use when the contact has several.
 */
package app.util;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Map;

import app.core.AppInfo;
import app.core.ChatManager;
import app.dialog.MenuDialogs;
import app.invite.InviteUtil;
import app.galderia.GaldeRiaNumberManager;
import app.resources.AppResources;
import app.sms.SmsChatUtil;
import i.a.a.a.sms.SmsManager;
import me.elrania.app.im.datatype.DTGetInviteLinkCmd;
import me.elrania.app.im.entity.ContactListItemModel;
import me.elrania.app.im.manager.AppConnectionManager;
import me.elrania.app.im.manager.DTApplication;
import me.elrania.app.im.tp.TpClient;
import me.elrania.app.im.util.DtUtil;
import me.elrania.app.im.util.PhoneNumberParser;
import me.elrania.app.im.datatype.GaldeRiaItemOfMine;
import me.syvovik.app.im.log.TZLog;
import me.syvovik.im.core.connect.NetworkMonitor;

public class SmsUtil {

    public static void sendInviteSms(final Activity activity, final String phoneNumbers, boolean isInAppFlow) {
        // This text is used only by the gateway path; sendInviteSmsIntent builds its own copy from
        // the same invite URL and temp path.
        final String smsContent = activity.getResources().getString(AppResources.StringIds.invite_sms_content, (DtUtil.getInviteUrlByLanguage() + AppInfo.getInstance().getTempPath()));

        ArrayList<String> targetPhoneNumber = new ArrayList<String>();
        //parse target string to phone number string
        StringBuffer allPhoneNumber = new StringBuffer();
        // The whole input is parsed as one number, and the raw input is kept if parsing fails.
        // Either way a trailing ';' is added, e.g. "123" becomes "123;".
        String target = PhoneNumberParser.parserPhoneNumber(phoneNumbers);
        if (target != null) {
            allPhoneNumber.append(target + ";");
        } else {
            allPhoneNumber.append(phoneNumbers + ";");
        }

        // With a ready SIM the messaging app opens. Without one, sending needs network
        // reachability, a login and a usable own number.
        if (DtUtil.isSimReady(activity)) {
            sendInviteSmsIntent(activity, allPhoneNumber.toString(), isInAppFlow);
        } else {// no SIM card in device or not activated
            // Without network or login, the error dialog shows and nothing is sent.
            if (!NetworkMonitor.Companion.getInstance().isReachable() || !AppConnectionManager.getInstance().isLogined()) {
                DialogUtil.showNetworkErrorDialog(activity);
                return;
            }
            // With no usable own number, the method ends with nothing sent and no message shown.
            if (GaldeRiaNumberManager.getInstance().getUsableNumber() != null) {
                String privateNum = GaldeRiaNumberManager.getInstance().getUsableNumber().getPhoneNumber();
                TZLog.d("ToolsForSMS", "galderia " + privateNum);

                // Splitting on ';' drops the trailing empty piece. Each piece is parsed, then
                // processed if parsing returns null, and pieces that are still null or empty are
                // skipped.
                final String[] targetPhoneNum = allPhoneNumber.toString().split(";");
                final ArrayList<String> targetPhoneList = new ArrayList<String>();
                for (String s : targetPhoneNum) {
                    String targetNumber = PhoneNumberParser.parserPhoneNumber(s);
                    if (null == targetNumber) {
                        targetNumber = PhoneNumberParser.getProcessedString(s);
                    }

                    if (null != targetNumber && !"".equals(targetNumber)) {
                        targetPhoneList.add(targetNumber);
                    }
                }

                TZLog.i("ToolsForSMS", "targetPhoneNumber is " + targetPhoneList.toString());
                final String filterPrivateNum = privateNum;

                // Only targets with no gateway status need a query. If every target already has a
                // status, sending goes ahead at once.
                final ArrayList<String> noGatewayList = SmsChatUtil.getNumbersWithGatewayStatusNone(targetPhoneList, filterPrivateNum);
                TZLog.i("ToolsForSMS", "onQuerySMSGateway isSuccess size" + noGatewayList.size());
                if (noGatewayList.size() > 0) {
                    SmsManager.getInstance().showIndicator(activity);
                    // The listener is installed before the query is issued, so it is in place when
                    // the result arrives. It clears itself after handling one result.
                    SmsManager.getInstance().setListener(new SmsManager.GatewayCallback() {
                        @Override
                        public void onGatewayResult(boolean isSuccess) {
                            TZLog.i("ToolsForSMS", "onQuerySMSGateway isSuccess " + isSuccess);
                            SmsManager.getInstance().dismissIndicator();

                            // On success the whole target list goes to handleSmsGatewayReady, not
                            // just the queried numbers, so targets that already had a status are
                            // also sent.
                            if (isSuccess) {
                                handleSmsGatewayReady(targetPhoneList, filterPrivateNum, smsContent);

                            } else {
                                //show failed toast
                                Toast.makeText(activity, AppResources.StringIds.prepare_sms_chat_failed, Toast.LENGTH_LONG).show();
                            }
                            // Clearing the listener keeps a later gateway result from reaching
                            // this callback with these captured targets.
                            SmsManager.getInstance().setListener(null);

                        }
                    });

                    SmsManager.getInstance().querySMSGatewayOfPhoneNumberList(noGatewayList, filterPrivateNum);

                } else {
                    handleSmsGatewayReady(targetPhoneList, filterPrivateNum, smsContent);
                }
            }
        }
    }

    public static void sendInviteSmsIntent(Context context, String phoneNum, boolean isInAppFlow) {
        try {

            // The number string, which may hold several numbers separated by ';', goes into the
            // smsto: URI unchanged.
            Uri uri = Uri.parse("smsto:" + phoneNum);
            Intent it = new Intent(Intent.ACTION_SENDTO, uri);
            String inviteUrlByLanguage = DtUtil.getInviteUrlByLanguage();
            String smsContent = context.getResources().getString(AppResources.StringIds.invite_sms_content, inviteUrlByLanguage + AppInfo.getInstance().getTempPath());
            TZLog.i("invite", "invite key: " + AppInfo.getInstance().getTempPath());
            it.putExtra("sms_body", smsContent);
            // The reported count is the number of ';'-separated pieces. split drops trailing empty
            // strings, so "a;b;" counts 2.
            String[] phoneNumArray = phoneNum.split(";");
            int smsCount = 0;
            if (phoneNumArray != null) {
                smsCount = phoneNumArray.length;
            }
            //send invite message notify
            InviteUtil.sendInvite(1, smsCount, isInAppFlow);
            // If no app handles the intent, startActivity throws and the catch shows a toast. The
            // invite has already been reported by then, and the invite-link request below runs
            // only if the activity starts.
            context.startActivity(it);
            TpClient.getInstance().getInviteLink(new DTGetInviteLinkCmd());
        } catch (Throwable e) {
            TZLog.e("ToolsForSMS", "SendSMS...Error starting sms intent.");
            Toast.makeText(context, "Sorry, we couldn't find any app to send an SMS!", Toast.LENGTH_SHORT).show();
        }
    }

    //send sms according to give the sms content
    public static void sendSmsWithBody(Context context, String phoneNum, boolean isInAppFlow, String sms) {
        try {

            Uri uri = Uri.parse("smsto:" + phoneNum);
            Intent it = new Intent(Intent.ACTION_SENDTO, uri);
            // Unlike sendInviteSmsIntent, the caller supplies the body, and no invite link is
            // requested afterwards.
            it.putExtra("sms_body", sms);
            String[] phoneNumArray = phoneNum.split(";");
            int smsCount = 0;
            if (phoneNumArray != null) {
                smsCount = phoneNumArray.length;
            }
            //send invite message notify
            InviteUtil.sendInvite(1, smsCount, isInAppFlow);
            context.startActivity(it);
        } catch (Throwable e) {
            TZLog.e("ToolsForSMS", "SendSMS...Error starting sms intent.");
            Toast.makeText(context, "Sorry, we couldn't find any app to send an SMS!", Toast.LENGTH_SHORT).show();
        }
    }

    public static void sendGroupInviteSms(Context context, String phoneNum, long groupId) {
        try {
            Uri uri = Uri.parse("smsto:" + phoneNum);
            Intent it = new Intent(Intent.ACTION_SENDTO, uri);

            String inviteUrlByLanguage = DtUtil.getInviteUrlByLanguage();
            // Uses the group invite wording with the same URL and temp path, and reports through
            // sendInviteToInvitee with the group id.
            String smsContent = context.getResources().getString(AppResources.StringIds.group_add_friend_to_group_sms_content, inviteUrlByLanguage + AppInfo.getInstance().getTempPath());
            TZLog.d("sendSMS invitegroup", "invite key: " + AppInfo.getInstance().getTempPath());
            it.putExtra("sms_body", smsContent);
            String[] phoneNumArray = phoneNum.split(";");
            int smsCount = 0;
            if (phoneNumArray != null) {
                smsCount = phoneNumArray.length;
            }
            //send invite message notify
            InviteUtil.sendInviteToInvitee(1, smsCount, false, groupId);
            context.startActivity(it);
            TpClient.getInstance().getInviteLink(new DTGetInviteLinkCmd());
        } catch (Exception e) {
            e.printStackTrace();
            TZLog.e("ToolsForSMS", "SendSMS...Error starting sms intent.");
            Toast.makeText(context, "Sorry, we couldn't find any app to send an SMS!", Toast.LENGTH_SHORT).show();
        }
    }

    public static void sendShareSms(Context context, String phoneNum) {
        String shareContent;
        try {
            Uri uri = Uri.parse("smsto:" + phoneNum);

            // The share text includes this user's formatted own number, or an empty string when
            // none is usable.
            GaldeRiaItemOfMine usablePhone = GaldeRiaNumberManager.getInstance().getUsableNumber();
            String privateNumber;
            if (usablePhone != null) {
                privateNumber = DtUtil.getFormatedGaldeRiaNumber(usablePhone.getPhoneNumber());
            } else {
                privateNumber = "";
            }

            Intent it = new Intent(Intent.ACTION_SENDTO, uri);
            shareContent = context.getResources().getString(AppResources.StringIds.share_comments, privateNumber);
            it.putExtra("sms_body", shareContent);
            String[] phoneNumArray = phoneNum.split(";");
            if (null != phoneNumArray) {
                int smsCount = phoneNumArray.length;
            }
            context.startActivity(it);
        } catch (Throwable e) {
            TZLog.e("ToolsForSMS", "SendSMS...Error starting sms intent.");
            Toast.makeText(context, "Sorry, we couldn't find any app to send an SMS!", Toast.LENGTH_SHORT).show();
        }
    }


    /**
     * Opens the messaging app with a recipient and no body. A missing handler gets the toast; any
     * other failure is only logged.
     */
    public static void startSmsIntent(Context context, String phoneNumber) {

        try {
            Uri uri = Uri.parse("smsto:" + phoneNumber);
            Intent it = new Intent(Intent.ACTION_SENDTO, uri);

            context.startActivity(it);
        } catch (ActivityNotFoundException ae) {
            TZLog.e("ToolsForSMS", "StartSmsIntent...Error starting sms intent.");
            Toast.makeText(context, "Sorry, we couldn't find any app to send an SMS!", Toast.LENGTH_SHORT).show();
        } catch (Exception e) {
            TZLog.e("ToolsForSMS", "StartSmsIntent...Error :" + e + " " + Arrays.toString(e.getStackTrace()));

        }


    }


    public static void handleSmsGatewayReady(ArrayList<String> targetList, String sendPhoneNum, String content) {

        // An empty target list sends nothing and reports nothing.
        if (targetList.size() == 0) {
            return;
        }

        // Only targets whose gateway status is available are sent to. If none are, the
        // unsupported-destination dialog shows instead.
        ArrayList<String> available = SmsChatUtil.getNumbersWithGatewayStatusAvailable(targetList, sendPhoneNum);
        TZLog.i("ToolsForSMS", " handleSmsGatewayReady available list " + Arrays.toString(available.toArray()));
        if (available.size() > 0) {

            // One batch is sent per group key. The count reported to InviteUtil is the number of
            // groups, not of recipients, e.g. 5 numbers over 2 groups report 2.
            Map<String, ArrayList<String>> groups = SmsManager.getInstance().groupTargetsByGateway(sendPhoneNum, available);
            for (String pid : groups.keySet()) {
                TZLog.d("ToolsForSMS", "pids= " + pid + " and value= " + groups.get(pid));
                SmsManager.getInstance().sendInviteSmsMessages(sendPhoneNum, groups.get(pid), content);
            }
            InviteUtil.sendInvite(1, groups.size(), false);
            // Broadcasts that the invite SMS went out, but only after at least one batch was sent.
            DTApplication.getInstance().sendBroadcast(new Intent(BroadcastActions.INVITE_SMS_SENT_ACTION));
        } else {
            SmsChatUtil.showUnsupportedDestinationDialog();
        }
    }


    /**
     * send sms message to contact
     */
    public static void sendSmsToContact(final Activity activity, final ContactListItemModel contact) {

        if (contact == null) {
            return;
        }

        boolean smsGaldeRiaEnabled = GaldeRiaNumberManager.getInstance().hasAnyNumber();
        // A contact with a non-zero user id goes straight to in-app chat, but only when this user
        // owns no number. With any own number, or a user id of 0, SMS chat is used.
        if (contact.getUserId() != 0 && !smsGaldeRiaEnabled) {
            ChatManager.getInstance().changeViewToChat(contact.getUserId() + "", activity);

        } else {
            // More than one number shows a menu of type label plus formatted number. One number,
            // or none, goes straight to SMS chat.
            if ((contact.hasPhoneNumber()) && (contact.getPhoneNumberArray() != null && contact.getPhoneNumberArray().size() > 1)) {
                String title = activity.getString(AppResources.StringIds.send_sms_to, contact.getContactNameForUI());
                String[] selections;

                selections = new String[contact.getPhoneNumberArray().size()];
                for (int i = 0; i < contact.getPhoneNumberArray().size(); i++) {
                    ContactListItemModel.ContactDataEntry item = (ContactListItemModel.ContactDataEntry) contact.getPhoneNumberArray().get(i);
                    int type = item.getType();
                    selections[i] = activity.getResources().getString(PhoneTypeUtil.getTypeTextResId(type)) + ":"
                            + DtUtil.getFormatedPhoneNumber(item.getData());
                    TZLog.d("ContactAdapter", "item = " + selections[i]);
                }

                MenuDialogs.showMenuDialog(activity, title, null, selections, null, new MenuDialogs.MenuSelectListener() {
                    @Override
                    public void onItemSelected(int position) {
                        // Ignores a position beyond the contact's current number list.
                        if (position < contact.getPhoneNumberArray().size()) {
                            ContactListItemModel.ContactDataEntry _contactData = (ContactListItemModel.ContactDataEntry) contact.getPhoneNumberArray().get(position);
                            String parsedNum = _contactData.getData();
                            // An unparsed entry is parsed now, falling back to its raw data if
                            // parsing fails. A parsed entry is used as stored.
                            if (!_contactData.hasParsed()) {
                                //the original data have not been parsed, we should parse them here
                                TZLog.d("ContactAdapter", " the phone number has not parsed " + _contactData.getData());
                                parsedNum = PhoneNumberParser.parserPhoneNumber(_contactData.getData());
                                if (parsedNum == null) {
                                    parsedNum = _contactData.getData();
                                }
                            }
                            SmsChatUtil.startSmsChatWithPhoneNumber(activity, parsedNum);
                        }
                    }

                });
            } else {
                // Starts from the contact's own number and replaces it only when the first entry
                // is unparsed. A parsed first entry keeps getContactNum rather than that entry's
                // data.
                String contactNum = contact.getContactNum();
                if ((contact.getPhoneNumberArray() != null) &&
                        (contact.getPhoneNumberArray().size() >= 1)) {
                    ContactListItemModel.ContactDataEntry _contactData = (ContactListItemModel.ContactDataEntry) contact.getPhoneNumberArray().get(0);
                    if (!_contactData.hasParsed()) {
                        //the original data have not been parsed, we should parse them here
                        contactNum = PhoneNumberParser.parserPhoneNumber(_contactData.getData());
                        if (contactNum == null) {
                            contactNum = _contactData.getData();
                        }
                    }
                }
                SmsChatUtil.startSmsChatWithPhoneNumber(activity, contactNum);
            }
        }
    }
}
