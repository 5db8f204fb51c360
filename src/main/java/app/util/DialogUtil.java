package app.util;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Bundle;
import android.os.SystemClock;
import android.provider.Settings;
import android.text.Editable;
import android.text.Html;
import android.text.Layout;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.style.AlignmentSpan;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import app.analytics.AnalyticsLogger;
import app.call.PstnCallInfo;
import app.call.PstnCallManager;
import app.conversation.Conversation;
import app.conversation.ConversationManager;
import app.conversation.GroupConversation;
import app.core.AppInfo;
import app.core.CallingPlanManager;
import app.core.ChatSettingMgr;
import app.core.ContactDataMgr;
import app.core.FreeSmsManager;
import app.core.GroupManager;
import app.core.UserSettingManager;
import app.callhistory.db.DatabaseHelper;
import app.dialog.MenuDialogs;
import app.dialog2.CustomDialog;
import app.dialog2.VpnCreditDialog;
import app.dialog2.WebErrorDialog;
import app.data.setting.VpnNotConnectedEvent;
import app.data.setting.VpnNotInstalledEvent;
import app.group.GroupServiceManager;
import app.group.GroupUtils;
import app.invite.InviteFriendUtil;
import dialog.action.DialogAction;
import dialog.action.DialogActionQueue;
import app.galderia.GaldeRiaDataManager;
import app.galderia.GaldeRiaNumberManager;
import app.resources.ColorRes;
import app.resources.DrawableRes;
import app.resources.IdRes;
import app.resources.LayoutRes2;
import app.resources.StringIds;
import app.settings.AppConstants;
import app.talk.TalkGroupCreator;
import app.talk.TalkManager;
import app.talk.TalkSession;
import app.telos.galderia.GaldeRiaHelper;
import i.a.a.a.webmessage.WebNotificationMessage;
import app.floatwindow.BigWindowManager;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import me.elrania.app.im.activity.CallTestActivity;
import me.elrania.app.im.activity.DTActivity;
import me.elrania.app.im.activity.LinkEmailAddressActivity;
import me.elrania.app.im.activity.LinkSecondPhoneActivity;
import me.elrania.app.im.activity.MoreCallSettingActivity;
import me.elrania.app.im.activity.TalkSelectMemberActivity;
import me.elrania.app.im.activity.WebViewActivity;
import me.elrania.app.im.datatype.DTConferenceCallDeleteCmd;
import me.elrania.app.im.datatype.DTConferenceCallRemindCmd;
import me.elrania.app.im.entity.ContactListItemModel;
import me.elrania.app.im.manager.AppConnectionManager;
import me.elrania.app.im.manager.DTApplication;
import me.elrania.app.im.telos.model.PhoneNumberPlan;
import me.elrania.app.im.tp.TpClient;
import me.elrania.app.im.util.DTSystemContext;
import me.elrania.app.im.util.DtUtil;
import me.elrania.app.im.util.VPNChecker;
import me.syvovik.app.im.datatype.DTCallingPlanProduct;
import me.syvovik.app.im.datatype.DTGroupContact;
import me.elrania.app.im.datatype.GaldeRiaItemOfMine;
import me.syvovik.app.im.log.TZLog;
import me.syvovik.im.core.connect.NetworkMonitor;

/**
 * Has only static members and keeps no reference to the dialogs it creates. A caller that needs to
 * hold or dismiss a dialog later must use one of the methods that return it:
 * showSmsBalanceNotEnoughDialog, showSmsCostDialog, createDeactivatedUserDialog,
 * createBackgroundSettingDialog or createNameLimitDialog.
 */
public class DialogUtil {
    /**
     * errorType value that showAccessCodeWrongDialog compares against to choose the single-message
     * wording. The field is not final, so assigning it at run time changes which errorType values
     * match.
     */
    public static int wrongCodeType = 0;
    /**
     * errorType value that selects the wrong-time wording with a second note in
     * showAccessCodeWrongDialog. An errorType equal to neither field leaves both messages null.
     */
    public static int wrongTimeType = 1;


    /**
     * Offers two ways to link the account, email or phone, with the caller's text as the body.
     * Each button dismisses first and opens its linking screen only while that identifier is still
     * empty. When it does open a screen, the calling activity is finished, so the user lands on
     * the linking screen with no return to the caller.
     */
    public static void showLinkAccountDialog(final Activity activity, String text) {

        // No dialog is created while the app reports itself in the background or when no activity
        // is given; the caller gets no signal either way.
        if (DTApplication.getInstance().isInBackground() || activity == null) {
            return;
        }

        Resources res = activity.getResources();
        CustomDialog.createWithNoteAndTwoButtons(activity, res.getString(StringIds.warning), text, null,
                res.getString(StringIds.email),
                new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();

                        // The device id is read again at click time, not when the dialog was
                        // built, so an email link completed while the dialog was open does not
                        // reopen the email screen.
                        if (AppInfo.getInstance().getDeviceId() == null || AppInfo.getInstance().getDeviceId().isEmpty()) {
                            Intent registerIntent = new Intent(activity, LinkEmailAddressActivity.class);
                            activity.startActivity(registerIntent);
                            activity.finish();
                        }
                    }
                }, res.getString(StringIds.phone),
                new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();

                        // Same click-time recheck for the VoIP number: the phone screen opens only
                        // if no number is linked yet.
                        if (AppInfo.getInstance().getVoipNumber() == null || AppInfo.getInstance().getVoipNumber().isEmpty()) {

                            Bundle bundle = new Bundle();
                            // These two extras, both 1, are what most link-phone paths in this
                            // class send to LinkSecondPhoneActivity. showChangeLinkPhoneDialog
                            // sends 3 and 2 instead, and showVerifyNumberDialog sends only
                            // TypeLinkPhone.
                            bundle.putInt("TypeLinkPhone", 1);
                            bundle.putInt("layoutcontact_find", 1);
                            Intent linkIntent = new Intent(activity, LinkSecondPhoneActivity.class);

                            linkIntent.putExtras(bundle);
                            activity.startActivity(linkIntent);
                            activity.finish();
                        }
                    }
                });

    }

    /**
     * One-button notice whose OK only dismisses. It has no background or null guard, so the caller
     * must pass a live activity.
     */
    public static void showInviteCreditSuccessDialog(Activity activity) {

        Dialog dialog = CustomDialog.createWithNoteAndPrimaryButton(activity,
                activity.getResources().getString(StringIds.more_invite_creidt_success_title),
                activity.getResources().getString(StringIds.more_invite_creidt_success_info), null,
                activity.getResources().getString(StringIds.ok), new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });

        // The factory result is treated as possibly null before the flag is set. With the flag
        // false, touches outside the dialog no longer close it.
        if (dialog != null) {
            dialog.setCanceledOnTouchOutside(false);
        }
    }

    /**
     * Guards on isFinishing instead of the background flag, so it can still appear while the app
     * is backgrounded as long as the activity itself is alive. showCreateTalkGroupDialog also
     * calls it when the server is unreachable.
     */
    public static void showNetworkErrorDialog(Activity activity) {
        if (activity == null || activity.isFinishing()) {
            return;
        }

        Dialog dialog = CustomDialog.createWithNoteAndPrimaryButton(activity,
                activity.getResources().getString(StringIds.network_error_title),
                activity.getResources().getString(StringIds.network_error_text), null,
                activity.getResources().getString(StringIds.ok), new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
        if (dialog != null) {
            dialog.setCanceledOnTouchOutside(false);
        }
    }

    /**
     * Asks to confirm removing userName from the group. Yes dismisses and then passes groupId,
     * userId and type unchanged to GroupServiceManager.kickoffGroupMember; No only dismisses.
     */
    public static void showKickoffDialog(final DTActivity activity, final long groupId, final String userId, final int type, String userName) {

        String title = activity.getString(StringIds.menu_kickoff);
        String message = activity.getString(StringIds.dialog_kickoff_message, userName);
        String yesBtn = activity.getString(StringIds.yes);
        String noBtn = activity.getString(StringIds.no);

        CustomDialog dialog = CustomDialog.createWithNoteAndTwoButtons(activity, title, message, null, yesBtn, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                GroupServiceManager.getInstance().kickoffGroupMember(groupId, userId, type);
            }
        }, noBtn, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        // This path calls show() on the returned dialog itself. The other callers of
        // createWithNoteAndTwoButtons in this class do not.
        dialog.show();
    }

    /**
     * Takes no activity argument. It resolves the current activity from DTApplication, so code
     * without a UI reference can call it, and it does nothing when there is no current activity or
     * the app is backgrounded.
     */
    public static void showNetworkHttpErrorDialog() {

        Activity activity = DTApplication.getInstance().getCurrentActivity();
        if (DTApplication.getInstance().isInBackground() || activity == null) {
            return;
        }

        CustomDialog.createWithNoteAndPrimaryButton(activity, activity.getResources().getString(StringIds.network_error_title),
                activity.getResources().getString(StringIds.network_http_Exception_text), null,
                activity.getResources().getString(StringIds.ok),
                new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });

    }

    /**
     * Formats number into the low-balance text and delegates to
     * GaldeRiaHelper.createLowBalanceDialog. The created dialog is discarded here, unlike in
     * showSmsBalanceNotEnoughDialog, which returns it.
     */
    public static void showLowBalanceDialog(Activity activity, String number) {

        if ((DTApplication.getInstance().isInBackground() || activity == null)) {
            return;
        }

        GaldeRiaHelper.createLowBalanceDialog(activity, activity.getString(StringIds.private_phone_buy_low_balance_text1, number));
    }


    /**
     * Same shape as showNetworkErrorDialog, with the no-data title and text: it is skipped for a
     * null or finishing activity and outside touches are disabled.
     */
    public static void showNoDataDialog(Activity activity) {
        if (activity == null || activity.isFinishing()) {
            return;
        }

        Dialog dialog = CustomDialog.createWithNoteAndPrimaryButton(activity,
                activity.getResources().getString(StringIds.network_no_data_title),
                activity.getResources().getString(StringIds.network_no_data_text), null,
                activity.getResources().getString(StringIds.ok), new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
        if (dialog != null) {
            dialog.setCanceledOnTouchOutside(false);
        }

    }

    /**
     * Returns the low-balance dialog with money formatted into the text, or null when the activity
     * is null or the app is backgrounded. showSmsCostDialog returns this result unchanged to its
     * own caller.
     */
    public static Dialog showSmsBalanceNotEnoughDialog(Activity activity, String money) {
        if ((activity == null || DTApplication.getInstance().isInBackground())) {
            return null;
        }

        return GaldeRiaHelper.createLowBalanceDialog(activity, activity.getString(StringIds.sms_banlance_not_enough, money));
    }

    /**
     * The left button is Cancel and only dismisses. The right one dismisses and then passes the
     * same dialog and which to the caller's listener, which may be null, so the listener receives
     * an already-dismissed dialog.
     */
    public static void showFreeMsgDialog(final Activity activity, final DialogInterface.OnClickListener listener) {

        if ((DTApplication.getInstance().isInBackground() || activity == null)) {
            return;
        }

        Resources res = activity.getResources();
        CustomDialog.createWithNoteAndTwoButtons(activity,
                res.getString(StringIds.sms_msg),
                res.getString(StringIds.free_msg_dialog_text), null,
                res.getString(StringIds.cancel),
                new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                }, res.getString(StringIds.free_msg_dialog_rightBtn),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                        dialog.dismiss();

                        if (listener != null) {
                            listener.onClick(dialog, which);
                        }
                    }
                });
    }

    /**
     * Decides whether sending a text should show the low-balance warning, and with what
     * per-message price. It returns null without showing anything for a type-3 conversation whose
     * first target number is non-empty, shares the sender's country code, and whose sender plan is
     * type 3, or type 1 with texts remaining. Otherwise the price is CallingPlanManager's rate for
     * a type-3 conversation, rounded to one decimal, or the fixed 0.5 for others. The result is
     * whatever showSmsBalanceNotEnoughDialog returns, including null when it is suppressed.
     */
    public static Dialog showSmsCostDialog(Activity activity, Conversation conv) {

        String str;
        if (conv != null && conv.getConversationType() == 3) {
            // The cast relies on every type-3 conversation being a GroupConversation instance.
            GroupConversation gConv = (GroupConversation) conv;

            String fromNumber = gConv.getPrivateNumber();
            // Only the first target number is compared. get(0) requires the target list to hold at
            // least one entry.
            String toNumber = gConv.getTargetPhoneNumbers().get(0);

            // The plan is looked up by the conversation's private number. A null plan skips the
            // exemption checks below, so the warning path runs.
            PhoneNumberPlan plan = GaldeRiaHelper.getPlanForNumber(gConv.getPrivateNumber());


            if (!TextUtils.isEmpty(toNumber)) {
                // Both numbers are reduced to their country codes. For example, two numbers that
                // both yield "1" count as same-country. The equals call requires the sender's code
                // to be non-null.
                String fromAreaCode = DtUtil.getCountryCodeByPhoneNumber(fromNumber);
                String toAreaCode = DtUtil.getCountryCodeByPhoneNumber(toNumber);

                if (fromAreaCode.equals(toAreaCode) && plan != null) {
                    // A type-3 plan exempts the message outright. A type-1 plan exempts it only
                    // while hasRemainingTexts is true; any other type falls through to the
                    // warning.
                    if (plan.getType() == 3 || (plan.getType() == 1 && plan.hasRemainingTexts())) {
                        return null;
                    }
                }
            }

            // The rate text is parsed as a float and printed with one decimal. Formatter rounds
            // half up, so a rate of "0.25" shows as "0.3". A non-numeric rate throws
            // NumberFormatException, and since the default locale is used, the decimal mark can be
            // a comma.
            str = String.format("%.1f", Float.parseFloat(CallingPlanManager.getInstance().getSmsRateText(gConv)));
        } else {
            // Fallback price for a null conversation and for every type other than 3.
            str = "0.5";
        }

        return showSmsBalanceNotEnoughDialog(activity, str);
    }

    /**
     * Warns before calling a user who is not in the contacts and offers to add them. Add opens the
     * invite only for a positive destId, so 0 or a negative id just closes the dialog.
     */
    public static void showUnknownCallWarningDialog(Activity activity, final long destId) {

        if ((DTApplication.getInstance().isInBackground() || activity == null)) {
            return;
        }

        // The parameter is not final, so it is copied into a final local for the anonymous
        // listener to capture.
        final Activity finalActivity = activity;

        Resources res = activity.getResources();
        CustomDialog.createWithNoteAndTwoButtons(activity,
                res.getString(StringIds.messages_chat_unknown_call_warning_title),
                res.getString(StringIds.messages_chat_unknown_call_warning_text), null,
                res.getString(StringIds.cancel),
                new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                }, res.getString(StringIds.messages_chat_unknown_tlak_warning_btn_add),
                new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        if (destId > 0) {
                            InviteFriendUtil.openInviteElraniaUser(finalActivity, destId, false);
                        }
                    }
                });
    }

    /**
     * Reads its strings from the application instance instead of the given context, while the
     * dialog itself is attached to context. It has no background or null guard.
     */
    public static void showContactListFullDialog(Context context) {

        CustomDialog.createWithNoteAndPrimaryButton(context,
                DTApplication.getInstance().getString(StringIds.conference_call_contact_list),
                DTApplication.getInstance().getString(StringIds.conference_call_schedule_max_attendees_dialog_content), null,
                DTApplication.getInstance().getString(StringIds.ok), new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
    }

    /**
     * Same flow as showUnknownCallWarningDialog with the voice-message wording. It reuses the talk
     * warning's add-button label.
     */
    public static void showUnknownVoiceWarningDialog(Activity activity, final long destId) {

        if (DTApplication.getInstance().isInBackground() || activity == null) {
            return;
        }

        final Activity finalActivity = activity;

        Resources res = activity.getResources();
        CustomDialog.createWithNoteAndTwoButtons(activity,
                res.getString(StringIds.messages_chat_unknown_voice_warning_title),
                res.getString(StringIds.messages_chat_unknown_voice_warning_text), null,
                res.getString(StringIds.cancel),
                new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                }, res.getString(StringIds.messages_chat_unknown_tlak_warning_btn_add),
                new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        if (destId > 0) {
                            InviteFriendUtil.openInviteElraniaUser(finalActivity, destId, false);
                        }
                    }
                });
    }

    /**
     * Talk variant of the unknown-user warning. Its add button, shared by the call and voice
     * variants, opens the invite only for a positive destId.
     */
    public static void showUnknownTalkWarningDialog(Activity activity, final long destId) {

        if (DTApplication.getInstance().isInBackground() || activity == null) {
            return;
        }

        final Activity finalActivity = activity;

        Resources res = activity.getResources();
        CustomDialog.createWithNoteAndTwoButtons(activity,
                res.getString(StringIds.messages_chat_unknown_tlak_warning_title),
                res.getString(StringIds.messages_chat_unknown_tlak_warning_text), null,
                res.getString(StringIds.cancel),
                new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                }, res.getString(StringIds.messages_chat_unknown_tlak_warning_btn_add),
                new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        if (destId > 0) {
                            InviteFriendUtil.openInviteElraniaUser(finalActivity, destId, false);
                        }
                    }
                });
    }


    /**
     * Routes a registration error carried by the web message to one of several dialogs. This
     * happens only for an account without a VoIP number but with a local number, and only when the
     * message names no phone or names that same local number. Codes 2, 7 and 10 go to the
     * invalid-number dialog. Code 6 goes to a suspended-number dialog chosen by account info and
     * languageId. Any other code goes to the undelivered-SMS dialog, and only when there is no
     * account info. Each routed case logs the error code to analytics first.
     */
    public static void showRegisterErrorDialog(final Activity activity, WebNotificationMessage msg) {

        final String number1 = AppInfo.getInstance().getVoipNumber();
        final String number2 = AppInfo.getInstance().getLocalNumber();
        final String deviceToken = AppInfo.getInstance().getDeviceId();
        final String serverUrl = AppInfo.getInstance().getRegisterUrl();
        final String regPhone = msg.getRegPhone();
        final short languageId = AppInfo.getInstance().getLanguageId();

        // A non-empty VoIP number ends the method with nothing shown or logged.
        if (number1 != null && !"".equals(number1)) {
            return;
        }

        // A missing or empty local number also ends it, since every dialog below is built around
        // that number.
        if (number2 == null || "".equals(number2)) {
            return;
        }

        // A message aimed at a different phone than the local number is ignored. A null or empty
        // regPhone passes this check.
        if (regPhone != null && !"".equals(regPhone) && !regPhone.equals(number2)) {
            return;
        }

        // The local number is formatted once, and this formatted form is what every routed dialog
        // displays.
        String number = DtUtil.getFormatedPhoneNumber(number2);
        TZLog.i("DialogUtil", "showMessageDialog errorCode is " + msg.getErrorCode());
        AnalyticsLogger.getInstance().logEventWithDetails("activation_new",
                                "register_phone_error_code_dialog", String.valueOf(msg.getErrorCode()), 0L);
        if (msg.getErrorCode() == 2 || msg.getErrorCode() == 7 || msg.getErrorCode() == 10) { //invalid number

            showInvalidNumberDialog(activity, number);

        } else if (msg.getErrorCode() == 6) { //suspend number

            // With account info present, the suspended dialog offers only "use another number".
            // Without account info, the email route is offered too.
            if (AppInfo.getInstance().hasAccountInfo()) {
                showSuspendNumberDialog(activity, number);
            } else {
                // languageId 1 selects showSuspendNumberAmericanDialog and any other value the
                // NoAmerican variant. The two differ only in their message string.
                if (languageId == 1) {
                    showSuspendNumberAmericanDialog(activity, number);
                } else {
                    showSuspendNumberNoAmericanDialog(activity, number);
                }
            }
        } else {

            if (!AppInfo.getInstance().hasAccountInfo()) {
                showSmsUndeliveredDialog(activity, number);
            }
        }
    }

    /**
     * Maps a forward error code to a message. -1 gives the generic failure. The listed codes fill
     * a message-type name into one of two unsupported-type templates. An unlisted code leaves the
     * message as the empty string and still shows the dialog with a title and OK. The OK button is
     * given a null listener.
     */
    public static void showMessageForwardErrorDialog(Activity activity, int errorCode) {
        String errorStr = "";

        switch (errorCode) {
            case -1:
                errorStr = activity.getString(StringIds.message_forward_failed);
                break;
            case 9:
                // Voice (9) and contact (5, 94) use the message_forward_unsupport template.
                // Voicemail, image, map and video use the _pstn template, and several codes share
                // one type, e.g. 2, 17 and 91 all name an image.
                String stringText = activity.getString(StringIds.message_type_voice);
                errorStr = activity.getString(StringIds.message_forward_unsupport, stringText);
                break;
            case 592:
                String voicemailText = activity.getString(StringIds.message_type_voicemail);
                errorStr = activity.getString(StringIds.message_forward_unsupport_pstn, voicemailText);
                break;
            case 2:
            case 17:
            case 91:
                String imageText = activity.getString(StringIds.message_type_image);
                errorStr = activity.getString(StringIds.message_forward_unsupport_pstn, imageText);
                break;
            case 3:
            case 18:
            case 93:
                String mapText = activity.getString(StringIds.message_type_map);
                errorStr = activity.getString(StringIds.message_forward_unsupport_pstn, mapText);
                break;
            case 6:
            case 19:
            case 92:
                String videoText = activity.getString(StringIds.message_type_video);
                errorStr = activity.getString(StringIds.message_forward_unsupport_pstn, videoText);
                break;
            case 5:
            case 94:
                String contactText = activity.getString(StringIds.message_type_contact);
                errorStr = activity.getString(StringIds.message_forward_unsupport, contactText);
                break;
            default:
                break;
        }

        CustomDialog.createWithNoteAndPrimaryButton(activity, activity.getString(StringIds.error), errorStr, null,
                activity.getString(StringIds.ok), null);
    }

    /**
     * The usual early-return guard is inverted into one if, so the dialog appears only in the
     * foreground with a non-null activity.
     */
    public static void showForwardSameNumberDialog(Activity activity) {
        if (!(DTApplication.getInstance().isInBackground() || activity == null)) {
            CustomDialog.createWithNoteAndPrimaryButton(activity,  activity.getString(StringIds.error),
                    activity.getString(StringIds.forward_number_sameas_private_number),
                    null, activity.getString(StringIds.ok),new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    });
        }
    }

    /**
     * Walks the running app processes and returns true at the first whose process name contains
     * the fixed substring. A null process list, or no match, gives false.
     */
    public static boolean isMagicJackRunning() {
        ActivityManager am = (ActivityManager) DTApplication.getInstance().getApplicationContext().getSystemService(Context.ACTIVITY_SERVICE);
        // getRunningAppProcesses can return null, which is why the loop is guarded.
        List<ActivityManager.RunningAppProcessInfo> appProcessList = am.getRunningAppProcesses();
        if (appProcessList != null) {
            for (ActivityManager.RunningAppProcessInfo appProcess : appProcessList) {
                String packageName = appProcess.processName;
                // Every scanned process name is logged at info level before the substring test.
                TZLog.i("DialogUtil", packageName);
                if (packageName.contains("magicjack")) {
                    TZLog.i("DialogUtil", "magicjack is running");
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Uses a BigWindowManager floating window instead of a dialog, so it needs only a Context, not
     * an activity. OK logs analytics, removes the window and opens the system app-details screen
     * for the fixed package. If that start throws anything, it falls back to the general
     * manage-applications settings, and a failure there is only logged.
     */
    public static void showMicrophoneMagicJackDialog(final Context context) {
        TZLog.i("DialogUtil", "showMicrophoneErrorToKillMagicJackDialog");
        String title = context.getResources().getString(StringIds.report_call_quality_title);
        String content = context.getResources().getString(StringIds.call_error_occurred_magicjack_detail);
        String btnText = context.getResources().getString(StringIds.ok);
        AnalyticsLogger.getInstance().logEventWithDetails("voice_quality",
                "open_microphone_fail_show_magicjack_dialog", null, 0L);
        BigWindowManager.showBigWindow(context, title, content, btnText, new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                TZLog.i("DialogUtil", "showMicrophoneErrorToKillMagicJackDialog, onClick than go to kill magicjack");
                AnalyticsLogger.getInstance().logEventWithDetails("voice_quality",
                        "open_microphone_fail_magicjack_dialog_click_ok", null, 0L);
                BigWindowManager.removeBigWindow(context);

                // Settings are started from DTApplication's DtActivity, not from context. If that
                // activity is null, startActivity throws inside the try, so control passes to the
                // fallback, whose own failure is logged.
                DTActivity activity = DTApplication.getInstance().getDtActivity();
                try {
                    Intent i = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                    // The package: URI is what makes ACTION_APPLICATION_DETAILS_SETTINGS open one
                    // app's page. If no activity handles it, the Throwable catch takes over.
                    Uri uri = Uri.parse("package:com.magicjack");
                    i.setData(uri);
                    activity.startActivity(i);
                } catch (Throwable e) {
                    TZLog.e("DialogUtil", "can not find activity of magicjack");
                    e.printStackTrace();
                    try {
                        activity.startActivity(new Intent(Settings.ACTION_MANAGE_APPLICATIONS_SETTINGS));
                    } catch (Exception exc) {
                        exc.printStackTrace();
                        TZLog.e("DialogUtil", "can not go to app setting activity");
                    }
                }
            }
        });
    }

    /**
     * type 0 selects the in-call push-to-talk warning. Every other value, negative ones included,
     * selects the in-call video warning.
     */
    public static void showPushToTalkWarningDialog(Activity activity, int type) {
        if (activity == null || activity.isFinishing()) {
            return;
        }

        String str = "";
        if (type == 0) {
            str = activity.getResources().getString(StringIds.messages_walkie_talkie_cant_push_to_talk_cause_in_call);
        } else {
            str = activity.getResources().getString(StringIds.message_warning_incall_video);
        }
        Dialog dialog = CustomDialog.createWithNoteAndPrimaryButton(activity,
                activity.getResources().getString(StringIds.warning),
                str, null,
                activity.getResources().getString(StringIds.close), new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
        if (dialog != null) {
            dialog.setCanceledOnTouchOutside(false);
        }
    }

    /**
     * Calls VoiceQualityPrefs.saveStartTime before showing the window. isRecentReboot later treats
     * any positive stored start time as a sign that this reboot advice was given. The window's OK
     * only removes it.
     */
    public static void showMicrophoneRebootDialog(final Context context) {
        TZLog.i("DialogUtil", "showMicrophoneErrorToRebootDialog");
        String title = context.getResources().getString(StringIds.report_call_quality_title);
        String content = context.getResources().getString(StringIds.call_error_occurred_suggest_reboot_detail);
        String btnText = context.getResources().getString(StringIds.ok);
        VoiceQualityPrefs.saveStartTime(context);
        BigWindowManager.showBigWindow(context, title, content, btnText, new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                BigWindowManager.removeBigWindow(context);
            }
        });
    }

    /**
     * Submit removes the window and passes emailContent to ToolsForEmail.sendCallErrorEmail. The
     * activity used is whatever DTApplication reports as current at click time, not when the
     * window was shown.
     */
    public static void showReportUnexpectedErrorDialog(final Context context, final String emailContent) {
        TZLog.i("DialogUtil", "showReportUnexpectedErrorDuringCallDialog");
        String title = context.getResources().getString(StringIds.report_call_quality_title);
        String content = context.getResources().getString(StringIds.call_error_occured);
        String btnText = context.getResources().getString(StringIds.submit);
        BigWindowManager.showBigWindow(context, title, content, btnText, new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                BigWindowManager.removeBigWindow(context);
                ToolsForEmail.sendCallErrorEmail(DTApplication.getInstance().getCurrentActivity(), emailContent);
            }
        });
    }

    /**
     * Returns the built dialog so the caller can hold it, or null under the background/null guard.
     * OK only dismisses.
     */
    public static CustomDialog createDeactivatedUserDialog(Activity activity) {

        if ((DTApplication.getInstance().isInBackground() || activity == null)) {
            return null;
        }

        Resources res = activity.getResources();
        return CustomDialog.createWithNoteAndPrimaryButton(activity,
                res.getString(StringIds.warning),
                res.getString(StringIds.contacts_info_user_deactive_dialog), null,
                res.getString(StringIds.ok),
                new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
    }

    /**
     * Builds a WebErrorDialog whose items are email at index 0 and another number at index 1.
     * Title, message and items are set before buildDialog and showDialog, the order every
     * WebErrorDialog use in this class follows. Neither item calls dismiss or finish here.
     */
    public static void showSuspendNumberNoAmericanDialog(final Activity activity, String number) {
        TZLog.i("DialogUtil", "showSuspendNumberNoAmericanDialog");

        String[] items = {activity.getResources().getString(StringIds.email),
                activity.getResources().getString(StringIds.use_another_number)
        };
        WebErrorDialog dialog = new WebErrorDialog(activity);
        dialog.setTitle(activity.getResources().getString(StringIds.suspended_number));
        dialog.setMessage(activity.getResources().getString(StringIds.suspended_number_no_american_dialog, number));
        dialog.setItems(items, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                // which is the row index into items, so reordering the array changes which screen
                // each row opens.
                switch (which) {
                    case 0:
                        TZLog.i("DialogUtil", "Register via Email");
                        Intent registerIntent = new Intent(activity, LinkEmailAddressActivity.class);
                        activity.startActivity(registerIntent);
                        break;
                    case 1:
                        TZLog.i("DialogUtil", "Use Another Number");

                        // Same first-phone extras as the other link paths; the calling activity is
                        // not finished, unlike in showLinkAccountDialog.
                        Bundle bundle = new Bundle();
                        bundle.putInt("TypeLinkPhone", 1);
                        bundle.putInt("layoutcontact_find", 1);
                        Intent linkIntent = new Intent(activity, LinkSecondPhoneActivity.class);

                        linkIntent.putExtras(bundle);
                        activity.startActivity(linkIntent);
                        break;
                    default:
                        break;
                }
            }
        });

        dialog.buildDialog();
        dialog.showDialog();

    }

    /**
     * Identical to showSuspendNumberNoAmericanDialog except for the message string id; its log tag
     * repeats the plain suspended method's name.
     */
    public static void showSuspendNumberAmericanDialog(final Activity activity, String number) {
        TZLog.i("DialogUtil", "showSuspendNumberDialog");

        String[] items = {activity.getResources().getString(StringIds.email),
                activity.getResources().getString(StringIds.use_another_number)
        };
        WebErrorDialog dialog = new WebErrorDialog(activity);
        dialog.setTitle(activity.getResources().getString(StringIds.suspended_number));
        dialog.setMessage(activity.getResources().getString(StringIds.suspended_number_american_dialog, number));
        dialog.setItems(items, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                switch (which) {
                    case 0:
                        TZLog.i("DialogUtil", "Register via Email");
                        Intent registerIntent = new Intent(activity, LinkEmailAddressActivity.class);
                        activity.startActivity(registerIntent);
                        break;
                    case 1:
                        TZLog.i("DialogUtil", "Use Another Number");

                        Bundle bundle = new Bundle();
                        bundle.putInt("TypeLinkPhone", 1);
                        bundle.putInt("layoutcontact_find", 1);
                        Intent linkIntent = new Intent(activity, LinkSecondPhoneActivity.class);

                        linkIntent.putExtras(bundle);
                        activity.startActivity(linkIntent);
                        break;
                    default:
                        break;
                }
            }
        });

        dialog.buildDialog();
        dialog.showDialog();

    }

    /**
     * Used when account info exists. Only the use-another-number item is offered, at index 0, and
     * it opens the first-phone linking screen.
     */
    public static void showSuspendNumberDialog(final Activity activity, String number) {
        TZLog.i("DialogUtil", "showSuspendNumberDialog");

        String[] items = {activity.getResources().getString(StringIds.use_another_number)};
        WebErrorDialog dialog = new WebErrorDialog(activity);
        dialog.setTitle(activity.getResources().getString(StringIds.suspended_number));
        dialog.setMessage(activity.getResources().getString(StringIds.suspended_number_content, number));
        dialog.setItems(items, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (which == 0) {
                    TZLog.i("DialogUtil", "Use Another Number");

                    Bundle bundle = new Bundle();
                    bundle.putInt("TypeLinkPhone", 1);
                    bundle.putInt("layoutcontact_find", 1);
                    Intent linkIntent = new Intent(activity, LinkSecondPhoneActivity.class);

                    linkIntent.putExtras(bundle);
                    activity.startActivity(linkIntent);
                }
            }
        });

        dialog.buildDialog();
        dialog.showDialog();

    }

    /**
     * Offers only the email route, at index 0. showSmsUndeliveredDialog reaches it through Yes
     * when the account still has no info.
     */
    public static void showUnverifiedNumberDialog(final Activity activity, String number) {
        TZLog.i("DialogUtil", "showUnverifiedNumberDialog");

        String[] items = {activity.getResources().getString(StringIds.email)};
        WebErrorDialog dialog = new WebErrorDialog(activity);
        dialog.setTitle(activity.getResources().getString(StringIds.unverified_number));
        dialog.setMessage(activity.getResources().getString(StringIds.unverified_number_content_dialog, number));
        dialog.setItems(items, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (which == 0) {
                    TZLog.i("DialogUtil", "Register via Email");
                    Intent registerIntent = new Intent(activity, LinkEmailAddressActivity.class);
                    activity.startActivity(registerIntent);
                }
            }
        });

        dialog.buildDialog();
        dialog.showDialog();

    }

    /** The user's own number is not verified yet: verifying it binds it as the account's phone. */
    public static void showVerifyLocalNumberDialog(Activity activity, String number) {
        // Passes 1 straight through as the TypeLinkPhone extra.
        showVerifyNumberDialog(activity, number, 1);
    }

    /** The user's second number is not verified yet: verifying it binds it as a second number. */
    public static void showVerifyAlternativeNumberDialog(Activity activity, String number) {
        // Passes 2 straight through as the TypeLinkPhone extra.
        showVerifyNumberDialog(activity, number, 2);
    }

    /** linkPhoneType is LinkSecondPhoneActivity's "TypeLinkPhone": 1 the first phone, 2 a second number. */
    private static void showVerifyNumberDialog(final Activity activity, String number, final int linkPhoneType) {
        if (DTApplication.getInstance().isInBackground() || activity == null) {
            return;
        }
        CustomDialog.createWithNoteAndTwoButtons(activity,
                activity.getString(StringIds.verify_phone_number_title),
                activity.getString(StringIds.unverified_number_content_dialog, number), null,
                activity.getString(StringIds.verify_phone),
                new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        Intent linkIntent = new Intent(activity, LinkSecondPhoneActivity.class);
                        // Verify opens LinkSecondPhoneActivity with only TypeLinkPhone set. It
                        // omits the layoutcontact_find extra that the other link paths add, and
                        // does not check whether a VoIP number already exists.
                        linkIntent.putExtra("TypeLinkPhone", linkPhoneType);
                        activity.startActivity(linkIntent);
                    }
                }, activity.getString(StringIds.cancel),
                new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
    }

    /** The number typed for a text message is not a phone number; only an OK button is offered. */
    public static void showInvalidPhoneFormatDialog(final Activity activity, String number) {
        TZLog.i("DialogUtil", "showInvalidPhoneFormatDialog");

        // Built with a null OK listener, unlike showInvalidNumberDialog, whose OK opens the
        // linking screen.
        CustomDialog.createWithNoteAndPrimaryButton(activity,
                activity.getResources().getString(StringIds.invalid_number),
                activity.getResources().getString(StringIds.sms_incorrect_format_phone_number, number), null,
                activity.getResources().getString(StringIds.ok), null);
    }

    /**
     * OK does more than close: it opens LinkSecondPhoneActivity with the first-phone extras and
     * only then dismisses, so the user is sent straight on to enter another number.
     * showRegisterErrorDialog calls it for codes 2, 7 and 10.
     */
    public static void showInvalidNumberDialog(final Activity activity, String number) {
        TZLog.i("DialogUtil", "showInvalidNumberDialog");

        CustomDialog.createWithNoteAndPrimaryButton(activity,
                activity.getResources().getString(StringIds.invalid_number),
                activity.getResources().getString(StringIds.invalid_number_content, number), null,
                activity.getResources().getString(StringIds.ok),
                new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        Bundle bundle = new Bundle();
                        bundle.putInt("TypeLinkPhone", 1);
                        bundle.putInt("layoutcontact_find", 1);
                        Intent linkIntent = new Intent(activity, LinkSecondPhoneActivity.class);

                        linkIntent.putExtras(bundle);
                        activity.startActivity(linkIntent);
                        dialog.dismiss();
                    }
                });
    }

    /**
     * Guarded notice shown when a phone action has no handler, per its string. OK only dismisses.
     */
    public static void showNoPhoneActivityDialog(Activity activity) {

        if ((DTApplication.getInstance().isInBackground() || activity == null)) {
            return;
        }

        Resources res = activity.getResources();
        CustomDialog.createWithNoteAndPrimaryButton(activity,
                res.getString(StringIds.info),
                res.getString(StringIds.no_phone_activity_found), null,
                res.getString(StringIds.ok), new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
    }

    /**
     * Shows AppInfo's status text in a VpnCreditDialog, with no background or null checks.
     */
    public static void showAccountStatusDialog(Activity activity) {
        String status = AppInfo.getInstance().getStatusText();

        new VpnCreditDialog(activity, status).show();
    }

    /**
     * Picks one floating window after a microphone failure during a call. If the process scan
     * matches, it records that in VoiceQualityPrefs and shows the process-specific window.
     * Otherwise it records no match and shows the reboot advice unless a recent reboot is
     * detected. After a recent reboot, the reboot advice appears again only when the
     * microphone-opened flag is set; otherwise the report window offers to mail emailContent. Any
     * Exception is logged and swallowed.
     */
    public static void showMicrophoneErrorDuringCallDialog(String emailContent) {
        TZLog.i("DialogUtil", "ShowMicrophoneErrorDialogDuringCall, " + emailContent);
        try {
            Context context = DTApplication.getInstance().getApplicationContext();
            // Computed and logged up front, but only the no-match branch reads it.
            boolean isReboot = isRecentReboot();
            TZLog.i("DialogUtil", "ShowMicrophoneErrorDialogDuringCall, isReboot:" + isReboot);
            if (isMagicJackRunning()) {
                TZLog.i("DialogUtil", "ShowMicrophoneErrorDialogDuringCall, has MagicJack");
                VoiceQualityPrefs.setHasMagicJack(context, true);
                showMicrophoneMagicJackDialog(context);
            } else {
                TZLog.i("DialogUtil", "ShowMicrophoneErrorDialogDuringCall, has not MagicJack");
                VoiceQualityPrefs.setHasMagicJack(context, false);
                // Not recently rebooted: the reboot advice is shown, and this also saves a fresh
                // start time.
                if (!isReboot) {
                    showMicrophoneRebootDialog(context);
                } else {
                    // Recently rebooted and the microphone did open at some point, so the reboot
                    // advice is repeated instead of asking for a report.
                    if (VoiceQualityPrefs.isMicrophoneOpened(DTApplication.getInstance().getApplicationContext())) {
                        showMicrophoneRebootDialog(context);
                    } else {
                        showReportUnexpectedErrorDialog(context, emailContent);
                    }
                }
            }
            // Cleared after whichever window was shown, so the next failure starts with the flag
            // false. If a show call throws first, the catch skips this and the flag keeps its
            // value.
            VoiceQualityPrefs.setMicrophoneOpened(context, false);
        } catch (Exception e) {
            TZLog.e("DialogUtil", "sth wrong in ShowUnexpectedErrorOccuredDuringCallDialog ");
        }
    }

    /**
     * Notice that phoneNumber may not be ported out; OK only dismisses, and there are no guards.
     */
    public static void showPortedOutNotAllowedDialog(final Activity activity, String phoneNumber) {
        CustomDialog.createWithNoteAndPrimaryButton(activity,
                activity.getString(StringIds.warning),
                activity.getString(StringIds.ported_out_not_allowed_be_port_out, phoneNumber),
                null,
                activity.getString(StringIds.ok),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
    }


    /**
     * Submit formats a subject with the account id and mails PstnCallManager's last call data.
     * That data is fetched at click time, not when the dialog opens.
     */
    public static void showCallTestSubmitDialog(final Activity activity) {

        if ((DTApplication.getInstance().isInBackground() || activity == null)) {
            return;
        }

        Resources res = activity.getResources();
        CustomDialog.createWithNoteAndTwoButtons(activity,
                res.getString(StringIds.call_test_submit_dialog_title),
                res.getString(StringIds.call_test_first_end_dialog_text), null,
                res.getString(StringIds.cancel),
                new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                }, res.getString(StringIds.submit),
                new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                        dialog.dismiss();

                        String title = activity.getString(StringIds.report_post_call_test_first_end_send_email_subject,
                                AppInfo.getInstance().getAccountId());
                        ToolsForEmail.sendPostCallTestEmail(activity, title, PstnCallManager.getInstance().getLastCallData());
                    }
                });
    }

    public static void showPortedOutNumberDeletedDialog(final Activity activity, String phoneNumber) {
        CustomDialog.createWithNoteAndPrimaryButton(activity,
                activity.getString(StringIds.warning),
                activity.getString(StringIds.ported_out_number_deleted, phoneNumber),
                null,
                activity.getString(StringIds.ok),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
    }

    /**
     * Does not show anything right away. It wraps the dialog in a DialogAction and enqueues it on
     * DialogActionQueue, which later calls show with an activity. The background and null checks
     * therefore run at that later moment, against the activity handed over then, and pstnCallInfo
     * is captured for the submit email.
     */
    public static void showCallTestResultDialog(final PstnCallInfo pstnCallInfo) {
        DialogAction dialogAction = new DialogAction() {
            @Override
            public void show(final Activity activity) {
                if ((DTApplication.getInstance().isInBackground() || activity == null)) {
                    return;
                }

                Resources res = activity.getResources();
                CustomDialog.createWithNoteAndTwoButtons(activity,
                        res.getString(StringIds.call_test_submit_dialog_title),
                        res.getString(StringIds.call_test_submit_dialog_text), null,
                        res.getString(StringIds.call_test_repeat_test),
                        new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                                // Repeat opens a new CallTestActivity. When the host is itself a
                                // CallTestActivity it is finished, so only the new test screen
                                // remains. The exact-class comparison means a subclass host is not
                                // finished.
                                Intent intent = new Intent(activity, CallTestActivity.class);
                                activity.startActivity(intent);

                                if (activity.getClass().equals(CallTestActivity.class)) {
                                    activity.finish();
                                }
                            }
                        }, res.getString(StringIds.submit),
                        new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();

                                // The subject embeds the account id; the report attaches the
                                // captured pstnCallInfo, not PstnCallManager's last call data as
                                // in showCallTestSubmitDialog.
                                String title = activity.getString(StringIds.report_post_call_test_send_email_subject,
                                        AppInfo.getInstance().getAccountId());
                                ToolsForEmail.sendPostCallTestReportEmail(activity, title, pstnCallInfo);
                            }
                        });
            }
        };
        DialogActionQueue.getInstance().enqueue(dialogAction);
    }

    public static void showPortedOutSucceedDialog(final Activity activity) {
        CustomDialog.createWithNoteAndPrimaryButton(activity,
                activity.getString(StringIds.warning),
                activity.getString(StringIds.ported_out_succeed_tip),
                null,
                activity.getString(StringIds.ok),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
    }

    /**
     * Plain one-button notice, skipped for a null or finishing activity, with outside touches
     * disabled.
     */
    public static void showWalkieReportDialog(final Activity activity) {
        if (activity == null || activity.isFinishing()) {
            return;
        }

        Dialog dialog = CustomDialog.createWithNoteAndPrimaryButton(activity,
                activity.getResources().getString(StringIds.report_call_quality_walkie_title),
                activity.getResources().getString(StringIds.report_call_quality_walkie_content), null,
                activity.getResources().getString(StringIds.ok), new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
        if (dialog != null) {
            dialog.setCanceledOnTouchOutside(false);
        }
    }

    /**
     * Shows a whole price without its fraction and keeps any other price as float text, then hands
     * both values to the low-balance dialog. userBalance goes in as a raw float, so its display
     * depends on the resource's placeholder.
     */
    public static void showCreditsNotEnoughDialog(final DTActivity activity, float planPrice, float userBalance) {
        int planPriceInt = (int) planPrice;
        // Casting truncates the fraction. For 5.0, the int is 5 and 5.0 > 5 is false, so "5" is
        // shown; for 4.99, the int is 4 and 4.99 > 4, so "4.99" is shown.
        String planPriceString = (planPrice > planPriceInt ? String.valueOf(planPrice) : String.valueOf(planPriceInt));
        GaldeRiaHelper.createLowBalanceDialog(activity,
                activity.getString(StringIds.dialog_purchase_plan_credits_not_enough,
                        planPriceString, userBalance));
    }

    /**
     * Builds a purchase prompt whose note links to the plan page and whose body colors the price
     * orange. Purchase re-reads the balance and the first plan's price at click time. A lower
     * balance redirects to showCreditsNotEnoughDialog. Otherwise, with the network available, it
     * starts the purchase and shows a waiting dialog that cancels itself on timeout. With no
     * network, Purchase only dismisses.
     */
    public static void showPurchaseUnlimitedTextsPlanDialog(final DTActivity activity) {
        String info = activity.getString(StringIds.unlimited_texts_plan_info);
        SpannableString infoSpan = new SpannableString(info);
        // The whole info text is one ClickableSpan, so a tap anywhere on it opens WebViewActivity
        // with the plan title and AppConstants.UNLIMITED_TEXTS_PLAN_URL.
        infoSpan.setSpan(new ClickableSpan() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(activity, WebViewActivity.class);
                intent.putExtra("title_text", activity.getString(StringIds.dialog_purchase_unlimited_texts_plan_title));
                intent.putExtra("URL", AppConstants.UNLIMITED_TEXTS_PLAN_URL);
                activity.startActivity(intent);
            }
        }, 0, info.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);

        // Requires getAvailablePlans to hold at least one entry, with a DTCallingPlanProduct
        // first. The price is then printed the same way as in showCreditsNotEnoughDialog.
        float planPrice = ((DTCallingPlanProduct) CallingPlanManager.getInstance().getAvailablePlans().get(0)).price;
        int planPriceInt = (int) planPrice;
        String planPriceString = (planPrice > planPriceInt ? String.valueOf(planPrice) : String.valueOf(planPriceInt));
        String credits = activity.getString(StringIds.dialog_purchase_plan_credits, planPriceString);
        String message = activity.getString(StringIds.dialog_purchase_unlimited_texts_plan_message, credits);
        SpannableString messageSpan = new SpannableString(message);
        // The credits phrase is found inside the formatted message so exactly those characters are
        // colored. For a message "Buy for 5 credits" with credits "5 credits", start is 8 and end
        // is 17. This relies on the message template containing the credits text verbatim.
        int start = message.indexOf(credits);
        int end = credits.length() + start;
        messageSpan.setSpan(new ForegroundColorSpan(activity.getResources().getColor(ColorRes.orange)), start, end,
                Spannable.SPAN_INCLUSIVE_EXCLUSIVE);

        CustomDialog.createWithNoteAndTwoButtons(activity,
                activity.getString(StringIds.dialog_purchase_unlimited_texts_plan_title),
                messageSpan,
                infoSpan,
                activity.getString(StringIds.purchase),
                new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        float balance = AppInfo.getInstance().getBalance();
                        float price = ((DTCallingPlanProduct) CallingPlanManager.getInstance().getAvailablePlans().get(0)).price;
                        // Only a strictly lower balance blocks; a balance equal to the price goes
                        // ahead.
                        if (balance < price) {
                            showCreditsNotEnoughDialog(activity, price, balance);
                            return;
                        }
                        if (NetworkUtil.isNetworkAvailable(activity)) {
                            CallingPlanManager.getInstance().purchaseUnlimitedTextsPlan();
                            // The waiting dialog's timeout callback just cancels the pending
                            // dialog.
                            activity.showDialogWithCallback(StringIds.wait, new DTActivity.TimeoutListener() {
                                @Override
                                public void onTimeout() {
                                    activity.cancelPendingDialog();
                                }
                            });
                        }
                    }
                }, activity.getString(StringIds.cancel),
                new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
    }


    /**
     * A recent reboot means a start time was saved (any value above 0) and the device has been up
     * less than 10 minutes, i.e. 600000 ms of elapsedRealtime, which counts from boot including
     * sleep. For example, a saved time with uptime 300000 gives true; the same with uptime 900000
     * gives false. The saved value is not compared with the uptime, only checked for being
     * positive.
     */
    public static boolean isRecentReboot() {
        long rebootDialogTime = VoiceQualityPrefs.getStartTime(DTApplication.getInstance().getApplicationContext());
        long timeAfterReboot = SystemClock.elapsedRealtime();
        boolean isReboot = (rebootDialogTime > 0 && timeAfterReboot < 10 * 60 * 1000);
        TZLog.d("DialogUtil", "rebootDialogTime:" + rebootDialogTime + "; timeAfterReboot:" + timeAfterReboot + "; isReboot:" + isReboot);
        return isReboot;
    }

    /**
     * Confirms leaving a group. No only dismisses; Yes branches on groupType.
     */
    public static void showQuitGroupDialog(final DTActivity activity, final long groupId, final int groupType) {

        CustomDialog.createWithNoteAndTwoButtons(activity, activity.getString(StringIds.quit_group_confirm_title),
                activity.getString(StringIds.quit_group_confirm_content), null,
                activity.getString(StringIds.no),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                }, activity.getString(StringIds.yes), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(final DialogInterface dialog, int which) {
                // Types that GroupUtils calls special send a leave request and close. Types 1, 2,
                // 5 and 6 call GroupManager.quitGroup, close, and show a waiting dialog whose
                // timeout toasts a failure. Any other type does nothing on Yes, not even dismiss.
                if (GroupUtils.isSpecialGroupType(groupType)) {
                    GroupServiceManager.getInstance().sendLeaveGroupRequest(groupId);
                    dialog.dismiss();
                } else if (groupType == 1 || groupType == 5
                        || groupType == 2 || groupType == 6) {
                    GroupManager.getInstance().quitGroup(groupId);
                    dialog.dismiss();
                    activity.showDialogWithCallback(StringIds.wait, new DTActivity.TimeoutListener() {
                        @Override
                        public void onTimeout() {
                            Toast.makeText(activity, StringIds.quit_group_failed, Toast.LENGTH_SHORT).show();
                        }
                    });
                }
            }
        });
    }


    /**
     * Returns false when a VoIP number exists, meaning the caller may go on. Otherwise it returns
     * true whether or not the prompt could be shown: in the background or with a null context the
     * prompt is skipped, but true still reports that no number is linked.
     */
    public static boolean verifyPhoneForCallback(final Context context) {

        final String number = AppInfo.getInstance().getVoipNumber();
        if (number != null && !number.isEmpty()) {
            return false;
        }

        if ((DTApplication.getInstance().isInBackground() || context == null)) {
            return true;
        }

        Resources res = context.getResources();
        CustomDialog.createWithNoteAndTwoButtons(context, res.getString(StringIds.warning),
                res.getString(StringIds.keypad_verify_phone_text_for_callback), null,
                res.getString(StringIds.cancel),
                new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                }, res.getString(StringIds.ok),
                new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();

                        // Read again at click time so the linking screen opens only if the number
                        // is still missing.
                        if (AppInfo.getInstance().getVoipNumber() == null || AppInfo.getInstance().getVoipNumber().isEmpty()) {

                            Bundle bundle = new Bundle();
                            bundle.putInt("TypeLinkPhone", 1);
                            bundle.putInt("layoutcontact_find", 1);
                            // Built and started from the given Context rather than an Activity
                            // reference.
                            Intent linkIntent = new Intent(context, LinkSecondPhoneActivity.class);

                            linkIntent.putExtras(bundle);
                            context.startActivity(linkIntent);
                        }
                    }
                });

        return true;
    }

    /**
     * Formats both userName and message into the receiver text; OK only dismisses.
     */
    public static void showGiftReceivedDialog(final Activity activity, String userName, String message) {
        if ((DTApplication.getInstance().isInBackground() || activity == null)) {
            return;
        }

        Resources res = activity.getResources();
        CustomDialog.createWithNoteAndPrimaryButton(activity,
                res.getString(StringIds.more_gift_dialog_ok_receiver_title),
                res.getString(StringIds.more_gift_dialog_ok_receiver_text, userName, message),
                null,
                res.getString(StringIds.ok),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
    }

    /**
     * Same contract as verifyPhoneForCallback with the keypad wording: false means a VoIP number
     * is linked, true means it is not, prompt or no prompt.
     */
    public static boolean verifyPhoneForKeypad(final Context context) {

        final String number = AppInfo.getInstance().getVoipNumber();
        if (number != null && !number.isEmpty()) {
            return false;
        }

        if ((DTApplication.getInstance().isInBackground() || context == null)) {
            return true;
        }

        Resources res = context.getResources();
        CustomDialog.createWithNoteAndTwoButtons(context, res.getString(StringIds.warning),
                res.getString(StringIds.keypad_verify_phone_text), null,
                res.getString(StringIds.cancel),
                new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                }, res.getString(StringIds.ok),
                new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();

                        if (AppInfo.getInstance().getVoipNumber() == null || AppInfo.getInstance().getVoipNumber().isEmpty()) {

                            Bundle bundle = new Bundle();
                            bundle.putInt("TypeLinkPhone", 1);
                            bundle.putInt("layoutcontact_find", 1);
                            Intent linkIntent = new Intent(context, LinkSecondPhoneActivity.class);

                            linkIntent.putExtras(bundle);
                            context.startActivity(linkIntent);
                        }
                    }
                });

        return true;
    }

    /**
     * Uses Context.getString, so any Context works; there are no guards and OK only dismisses.
     */
    public static void showScheduleRemindDialog(Context c) {

        CustomDialog.createWithNoteAndPrimaryButton(c,
                c.getString(StringIds.conference_call_schedule_remind_dialog_title),
                c.getString(StringIds.conference_call_schedule_remind_dialog_content), null,
                c.getString(StringIds.ok), new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
    }

    /**
     * Shows the link prompt and returns true only when the quota equals ModeConstants.modeTwo and
     * at least one own GaldeRia number exists. The first number, formatted, is put into the
     * warning. A null or empty list returns false.
     */
    public static boolean showUnbindPrivateNumberWarning(Activity activity) {
        if (AppInfo.getInstance().getQuota() != ModeConstants.modeTwo) {
            return false;
        }

        ArrayList<GaldeRiaItemOfMine> pstnList = GaldeRiaNumberManager.getInstance().getMyNumbers();
        if (pstnList == null || pstnList.size() <= 0) {
            return false;
        }

        // Only the first owned number is named in the warning, however many exist.
        GaldeRiaItemOfMine item = pstnList.get(0);
        final String number = DtUtil.getFormatedGaldeRiaNumber(item.getPhoneNumber());
        showLinkPhoneDialog(activity, activity.getString(StringIds.unbind_has_privatenum_make_phonecall_warning, number));
        return true;
    }

    /**
     * Returns true whenever the quota is modeTwo, even if showLinkPhoneDialog's own guard then
     * suppresses the prompt.
     */
    public static boolean showKeypadVerifyDialog(Activity activity) {
        if (AppInfo.getInstance().getQuota() == ModeConstants.modeTwo) {
            showLinkPhoneDialog(activity, activity.getString(StringIds.keypad_verify_dialog_text));
            return true;
        }
        return false;
    }

    /**
     * Same rule as showKeypadVerifyDialog with the top-up wording.
     */
    public static boolean showTopUpMustBindDialog(Activity activity) {
        if (AppInfo.getInstance().getQuota() == ModeConstants.modeTwo) {
            showLinkPhoneDialog(activity, activity.getString(StringIds.inte_topup_must_bind));
            return true;
        }
        return false;
    }

    /**
     * Because && short-circuits, getMyNumbers is fetched only for quota modeTwo, and then size()
     * is called directly, so that list must be non-null. The prompt appears only when no own
     * number exists.
     */
    public static boolean showSendMessageMustBindDialog(Activity activity) {
        if (AppInfo.getInstance().getQuota() == ModeConstants.modeTwo
                && GaldeRiaNumberManager.getInstance().getMyNumbers().size() == 0) {
            showLinkPhoneDialog(activity, activity.getString(StringIds.send_message_must_bind));
            return true;
        }
        return false;
    }


    /**
     * Formats phoneNumber into the wrong-code text for wrongCodeType, or into the wrong-time text
     * plus a second note for wrongTimeType. Any other value leaves both strings null. The left
     * button reports a wrong number by calling the caller's View listener with a null view, so the
     * listener must not rely on its argument; OK only closes.
     */
    public static void showAccessCodeWrongDialog(final Activity activity, final int errorType, final String phoneNumber, final View.OnClickListener onClickListener) {


        if ((DTApplication.getInstance().isInBackground() || activity == null)) {
            return;
        }

        String message1 = null;
        String message2 = null;
        if (errorType == wrongCodeType) {
            // Uses String.format on the raw resource string, not getString with arguments; both
            // substitute phoneNumber in the same way.
            message1 = String.format(activity.getString(StringIds.access_code_warning_wrong_code_text1), phoneNumber);

        } else if (errorType == wrongTimeType) {
            message1 = String.format(activity.getString(StringIds.access_code_warning_wrong_code_time_text1), phoneNumber);
            message2 = activity.getString(StringIds.access_code_warning_wrong_code_time_text2);
        }

        CustomDialog.createWithNoteAndTwoButtons(activity,
                activity.getString(StringIds.access_code_warning_wrong_code_title), message1, message2,
                activity.getString(StringIds.linkphone_btn_wrong_num),
                new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();

                        if (onClickListener != null) {
                            onClickListener.onClick(null);
                        }
                    }
                }, activity.getString(StringIds.ok),
                new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
    }

    /**
     * messageId is a caller-supplied string resource formatted with warningString, and it is shown
     * on DTApplication's current activity. The close button only dismisses.
     */
    public static void showResourceWarningDialog(int messageId, String warningString) {
        Context context = DTApplication.getInstance().getCurrentActivity();

        if ((DTApplication.getInstance().isInBackground() || context == null)) {
            return;
        }

        CustomDialog.createWithNoteAndPrimaryButton(context,
                context.getResources().getString(StringIds.warning),
                context.getResources().getString(messageId, warningString), null,
                context.getResources().getString(StringIds.close), new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
    }

    /**
     * Shows the downtime in minutes when under an hour, otherwise in whole hours rounded up. The
     * sign is dropped first, so -90 and 90 behave alike.
     */
    public static void showServerMaintenanceDialog(int minutes) {
        Context context = DTApplication.getInstance().getCurrentActivity();

        if ((DTApplication.getInstance().isInBackground() || context == null)) {
            return;
        }

        int t = Math.abs(minutes);
        int hours = t / 60;
        // h is the leftover minutes, not hours. For 45: minute text with 45. For 120: hours 2,
        // leftover 0, so 2. For 125: hours 2, leftover 5, so 3.
        int h = t % 60;

        String str = context.getResources().getString(StringIds.dialog_server_maintenance_minute, t);

        // At exactly 60 the hour text is used with 1; at 59 the minute text is kept.
        if (t >= 60)
            str = context.getResources().getString(StringIds.dialog_server_maintenance, (h > 0) ? hours + 1 : hours);

        CustomDialog.createWithNoteAndPrimaryButton(context,
                context.getResources().getString(StringIds.warning),
                str, null,
                context.getResources().getString(StringIds.ok), new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
    }

    /**
     * content is used verbatim as the body, not as a resource id; the caller builds the text.
     */
    public static void showSmsDeliverFailedDialog(final DTActivity activity, String content) {
        TZLog.i("DialogUtil", "showSMSDeliverFailedDialog content:" + content);
        CustomDialog.createWithNoteAndPrimaryButton(activity, activity.getString(StringIds.warning), content, null,
                activity.getString(StringIds.ok), new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
    }

    /**
     * Asks whether to install appName. No dismisses; Yes opens url with a VIEW intent.
     */
    public static void showInstallAppDialog(Context context, String appName, final String url) {

        if ((DTApplication.getInstance().isInBackground() || context == null)) {
            TZLog.e("DialogUtil", "showAppNotInstalledDailog context is null");
            return;
        }

        CustomDialog.createWithNoteAndTwoButtons(context,
                context.getResources().getString(StringIds.warning),
                context.getResources().getString(StringIds.prompt_install_app, appName), null,
                context.getResources().getString(StringIds.no),
                new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                }, context.getResources().getString(StringIds.yes),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                        dialog.dismiss();

                        Intent intent = new Intent();
                        intent.setAction("android.intent.action.VIEW");
                        // Uri.parse does not validate url; whatever string is passed becomes the
                        // intent data.
                        Uri content_url = Uri.parse(url);
                        intent.setData(content_url);

                        // The intent is started from DTApplication's DtActivity, not from the
                        // given context; when that activity is null, nothing opens.
                        DTActivity activity = DTApplication.getInstance().getDtActivity();
                        if (activity != null) {
                            activity.startActivity(intent);
                        }

                    }
                });

    }

    /**
     * Reached from showRegisterErrorDialog for unlisted error codes. No opens the first-phone
     * linking screen to enter another number. Yes leads to showUnverifiedNumberDialog, with its
     * email route, but only while there is still no account info.
     */
    public static void showSmsUndeliveredDialog(Activity activity, final String number) {
        TZLog.i("DialogUtil", "showSmsUndeliveredDialog");

        final Activity tempActivity = activity;
        CustomDialog.createWithNoteAndTwoButtons(activity,
                activity.getResources().getString(StringIds.sms_undelivered),
                activity.getResources().getString(StringIds.sms_undelivered_content, number), null,
                activity.getResources().getString(StringIds.no),
                new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();

                        Bundle bundle = new Bundle();
                        bundle.putInt("TypeLinkPhone", 1);
                        bundle.putInt("layoutcontact_find", 1);
                        Intent linkIntent = new Intent(tempActivity, LinkSecondPhoneActivity.class);

                        linkIntent.putExtras(bundle);
                        tempActivity.startActivity(linkIntent);
                    }
                }, activity.getResources().getString(StringIds.yes),
                new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        if (!AppInfo.getInstance().hasAccountInfo()) {
                            showUnverifiedNumberDialog(tempActivity, number);
                        }
                    }
                });
    }

    /**
     * Checks four package names in a fixed order and uses the first one installed to put an
     * app-specific name and steps into the prompt. If none is installed, a default prompt is
     * shown. Both variants are left-aligned with Gravity.START, and OK only dismisses.
     */
    public static void showIgnoreBatteryOptimizeDialog(Activity activity, boolean autoStart) {
        if (activity != null && !activity.isFinishing()) {
            String workActionStr = "";
            String appNameStr = "";

            if (DtUtil.isPackageInstalled("com.cleanmaster.mguard", activity)) {
                appNameStr = activity.getString(StringIds.clean_master_app);
                workActionStr = activity.getString(StringIds.clean_master_step);
            } else if (DtUtil.isPackageInstalled("com.qihoo.security", activity)) {
                appNameStr = activity.getString(StringIds.qihoo_security_app);
                workActionStr = activity.getString(StringIds.qihoo_security_step);
            } else if (DtUtil.isPackageInstalled("com.ijinshan.kbatterydoctor_en", activity)) {
                appNameStr = activity.getString(StringIds.cm_batter_doctor_app);
                workActionStr = activity.getString(StringIds.cm_battery_doctor_step);
            } else if (DtUtil.isPackageInstalled("com.dianxinos.optimizer.duplay", activity)) {
                appNameStr = activity.getString(StringIds.du_speed_booster_app);
                workActionStr = activity.getString(StringIds.du_speed_booster_step);
            }

            // An empty name marks that no listed package matched; the order of the checks decides
            // which steps are shown when several are installed.
            if (!"".equals(appNameStr)) {
                CustomDialog.createWithNoteAndButton(activity, activity.getString(StringIds.warning),
                        activity.getString(StringIds.add_to_ignore_list_prompt, appNameStr, workActionStr),
                        Gravity.START, null, activity.getString(StringIds.ok), new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        });
            } else {
                CustomDialog.createWithNoteAndButton(activity, activity.getString(StringIds.warning),
                        activity.getString(StringIds.add_to_ignore_list_prmopt_default),
                        Gravity.START, null, activity.getString(StringIds.ok), new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        });
            }
        }
    }

    /**
     * Verify opens the first-phone linking screen, but only if no VoIP number exists at click
     * time; Cancel only dismisses.
     */
    public static void showUnbindAmericanPhoneDialog(Activity activity, String phone) {
        if (DTApplication.getInstance().isInBackground() || activity == null) {
            return;
        }

        Resources res = activity.getResources();
        CustomDialog.createWithNoteAndTwoButtons(activity,
                res.getString(StringIds.warning),
                res.getString(StringIds.unbind_american_verify_phone_text, phone),
                null,
                res.getString(StringIds.verify_phone),
                new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                        dialog.dismiss();

                        if (AppInfo.getInstance().getVoipNumber() == null || AppInfo.getInstance().getVoipNumber().isEmpty()) {
                            Bundle bundle = new Bundle();
                            bundle.putInt("TypeLinkPhone", 1);
                            bundle.putInt("layoutcontact_find", 1);
                            Intent linkIntent = new Intent(activity, LinkSecondPhoneActivity.class);
                            linkIntent.putExtras(bundle);
                            activity.startActivity(linkIntent);
                        }
                    }
                }, res.getString(StringIds.cancel),
                new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
    }

    /**
     * Asks whether to call toNumber again at the premium rate. Yes shows a follow-up confirmation
     * and, if the standard call-quality flag was on, turns it off in VariousStatusPrefs and passes
     * false to UserSettingManager.updateUserSetting.
     */
    public static void showMultiRatesCallAgainDialog(final Activity activity, String toNumber) {
        String title = activity.getString(StringIds.multi_rates_call_again_descript);
        String tips1 = activity.getString(StringIds.multi_rates_call_again_descript2, new Object[]{toNumber});
        // HTML parsing folds plain newlines into spaces, so they are turned into <br> first to
        // keep the line breaks after Html.fromHtml.
        tips1 = tips1.replaceAll("\n", "<br>");
        SpannableString tips = new SpannableString(Html.fromHtml(tips1));

        CustomDialog.createWithNoteAndTwoButtons(activity, activity.getString(StringIds.multi_rates_call_again_title),
                title,
                tips,
                activity.getString(StringIds.cancel),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(final DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                },
                activity.getString(StringIds.yes),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(final DialogInterface dialog, int which) {
                        dialog.dismiss();
                        CustomDialog.createWithNoteAndPrimaryButton(activity,
                                null, activity.getString(StringIds.multi_rates_premium_call_confirm_descript), null,
                                activity.getString(StringIds.ok), new DialogInterface.OnClickListener() {

                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        dialog.dismiss();
                                    }
                                });
                        // The setting is written only when the flag was on, so repeated Yes clicks
                        // do not send repeated updates.
                        if (VariousStatusPrefs.isStandardCallQualityButtonStatus()) {
                            VariousStatusPrefs.setStandardCallQualityButtonStatus(false);
                            UserSettingManager.getInstance().updateUserSetting(false);
                        }
                    }
                });

    }

    /**
     * Retry dismisses and then calls the caller's View listener with a null view; Close only
     * dismisses.
     */
    public static void showActivationErrorDialog(final Activity activity, final View.OnClickListener listener) {
        if ((DTApplication.getInstance().isInBackground() || activity == null)) {
            return;
        }

        CustomDialog.createWithNoteAndTwoButtons(
                activity,
                activity.getString(StringIds.error_warning_activation_else_title),
                activity.getString(StringIds.error_warning_activation_else_text),
                null,
                activity.getString(StringIds.close),
                new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                },
                activity.getString(StringIds.dialog_disconnected_retry),
                new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        if (listener != null) {
                            listener.onClick(null);
                        }
                    }
                });
    }

    /**
     * Yes is the left button here. It dismisses and then forwards the dialog and which to the
     * listener, which may be null.
     */
    public static void showBlockFriendDialog(Activity activity, final DialogInterface.OnClickListener listener) {
        if ((DTApplication.getInstance().isInBackground() || activity == null)) {
            return;
        }

        CustomDialog.createWithNoteAndTwoButtons(activity,
                activity.getString(StringIds.block_friend),
                activity.getString(StringIds.block_friend_alert_dialog_content), null,
                activity.getString(StringIds.yes),
                new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();

                        if (listener != null) {
                            listener.onClick(dialog, which);
                        }
                    }
                }, activity.getString(StringIds.no),
                new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
    }

    /**
     * Same button layout as showBlockFriendDialog, with the delete-friend wording.
     */
    public static void showDeleteFriendDialog(Activity activity, final DialogInterface.OnClickListener listener) {
        if ((DTApplication.getInstance().isInBackground() || activity == null)) {
            return;
        }

        CustomDialog.createWithNoteAndTwoButtons(activity,
                activity.getString(StringIds.delete_friend),
                activity.getString(StringIds.delete_friend_alert_dialog_content), null,
                activity.getString(StringIds.yes),
                new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();

                        if (listener != null) {
                            listener.onClick(dialog, which);
                        }
                    }
                }, activity.getString(StringIds.no),
                new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
    }

    /**
     * The service refused to delete a friend. Shown on the current activity, as the deletion's
     * result arrives by broadcast; nothing is shown in the background.
     */
    public static void showDeleteFriendFailedDialog() {
        Activity activity = DTApplication.getInstance().getCurrentActivity();
        if (DTApplication.getInstance().isInBackground() || activity == null || activity.isFinishing()) {
            return;
        }

        CustomDialog.createWithNoteAndPrimaryButton(activity,
                activity.getString(StringIds.delete_friend),
                activity.getString(StringIds.failed), null,
                activity.getString(StringIds.ok),
                new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
    }

    /**
     * The message the server left for this client at login, shown as it came on the main screen.
     * An empty message shows nothing.
     */
    public static void showCallbackDialog(String message) {
        Activity activity = DTApplication.getInstance().getCurrentActivity();
        // The message is checked for null or empty before the activity state, so an empty message
        // never reaches the factory.
        if (message == null || message.isEmpty() || DTApplication.getInstance().isInBackground()
                || activity == null || activity.isFinishing()) {
            return;
        }

        CustomDialog.createWithNoteAndPrimaryButton(activity, activity.getString(StringIds.info),
                message, null,
                activity.getString(StringIds.ok),
                new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
    }

    /**
     * Resolves userId to a display name through MessageTools before formatting; there are no
     * guards.
     */
    public static void showCannotJoinGroupTalkDialog(Activity activity, long userId) {
        String name = MessageTools.getNameForUserId(userId);
        CustomDialog.createWithNoteAndPrimaryButton(activity, activity.getString(StringIds.info),
                activity.getString(StringIds.talk_cannot_join_group_talk, name),
                null,
                activity.getString(StringIds.ok),
                new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
    }

    /**
     * One-button explanation of callback calling; there are no guards.
     */
    public static void showCallbackDetailDialog(Activity activity) {
        CustomDialog.createWithNoteAndPrimaryButton(activity, activity.getString(StringIds.info),
                activity.getString(StringIds.callback_dialog_detail),
                null,
                activity.getString(StringIds.ok),
                new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
    }

    /**
     * Lists callerIdArray plus a trailing anonymous row and marks the caller id now in use with an
     * icon. A stored value of "anonymous" is mapped to the localized label so it can match the
     * last row. Choosing a row writes the contact's caller id to CallerIdStore, with the literal
     * "anonymous" for the last row. With a null contact, selecting a row does nothing.
     */
    public static void showContactCallerIdDialog(Activity activity, String[] callerIdArray, final ContactListItemModel contact, String currentCallerId) {
        if (activity == null) {
            return;
        }

        int count = callerIdArray.length + 1;
        final String[] fullCallerIdArray = new String[count];
        // Example: ids ["A","B"] give the rows A, B and the anonymous label, with anonymous at
        // index 2.
        System.arraycopy(callerIdArray, 0, fullCallerIdArray, 0, callerIdArray.length);
        fullCallerIdArray[callerIdArray.length] = activity.getString(StringIds.callerid_setting_contact_anonymous_call);

        int[] icons = null;
        if (currentCallerId != null && !currentCallerId.isEmpty()) {
            if (currentCallerId.equals("anonymous")) {
                currentCallerId = activity.getString(StringIds.callerid_setting_contact_anonymous_call);
            }
            Integer selectedIndex = null;
            // The loop does not break, so if the same id appears twice, the later row is marked.
            for (int i = 0; i < count; i++) {
                if (fullCallerIdArray[i].equals(currentCallerId)) {
                    selectedIndex = i;
                }
            }
            // mark the caller id currently in use
            if (selectedIndex != null) {
                // icons is allocated only when a row matches, and the other slots stay 0. When
                // nothing matches, icons stays null and no row is marked.
                icons = new int[count];
                icons[selectedIndex.intValue()] = DrawableRes.icon_sel;
            }
        }

        MenuDialogs.showCallerIdDialog(
                activity,
                activity.getString(StringIds.callerid_setting_select_dialog_title),
                activity.getString(StringIds.callerid_setting_select_dialog_note),
                fullCallerIdArray,
                icons,
                new MenuDialogs.MenuSelectListener() {

                    @Override
                    public void onItemSelected(int pos) {
                        if (contact == null) {
                            return;
                        }

                        // The last index is the anonymous row appended above, whatever the ids
                        // are.
                        if (pos == fullCallerIdArray.length - 1) { //anonymous call
                            AnalyticsLogger.getInstance().logEventFull("callid_setting", "callerid_user_set_callerid_anonymous", null, 0L);
                            CallerIdStore.putCallerId(String.valueOf(contact.getContactId()), "anonymous");
                        } else {
                            // Analytics tells a private GaldeRia number from a bound phone by
                            // whether GaldeRiaDataManager knows the selected number; the stored
                            // value is the same either way.
                            if (GaldeRiaDataManager.getInstance().getItemByPhoneNumber(fullCallerIdArray[pos]) != null) {
                                AnalyticsLogger.getInstance().logEventFull("callid_setting", "callerid_user_set_callerid_private_phone", null, 0L);
                            } else {
                                AnalyticsLogger.getInstance().logEventFull("callid_setting", "callerid_user_set_callerid_bind_phone", null, 0L);
                            }
                            CallerIdStore.putCallerId(String.valueOf(contact.getContactId()), fullCallerIdArray[pos]);
                        }
                    }
                },
                new View.OnClickListener() {

                    // Casts the view's tag to Dialog, so the close view must carry its dialog as
                    // its tag.
                    @Override
                    public void onClick(View v) {
                        ((Dialog) v.getTag()).dismiss();
                    }
                });
    }

    /**
     * The body is the fixed activation text, a newline, then the caller's message, with a fixed
     * if-clause as the note. Deactivate (left) and OK (right) each dismiss and then forward to
     * listener1 or listener2, either of which may be null.
     */
    public static void showDeactivateDialog(Activity activity, final String message,
                          final DialogInterface.OnClickListener listener1, final DialogInterface.OnClickListener listener2) {
        if ((DTApplication.getInstance().isInBackground() || activity == null)) {
            return;
        }

        CustomDialog.createWithNoteAndTwoButtons(activity, activity.getString(StringIds.warning),
                activity.getString(StringIds.devices_phonenum_activate_text)
                        + "\n" + message,
                activity.getString(StringIds.devices_activate_text_if),
                activity.getString(StringIds.more_deactivate),
                new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();

                        if (listener1 != null) {
                            listener1.onClick(dialog, which);
                        }
                    }
                }, activity.getString(StringIds.ok),
                new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();

                        if (listener2 != null) {
                            listener2.onClick(dialog, which);
                        }
                    }
                });
    }

    /**
     * Returns the dialog, or null under the usual guard. OK is given a null listener here, and
     * Cancel only dismisses.
     */
    public static CustomDialog createBackgroundSettingDialog(Activity activity) {

        if ((DTApplication.getInstance().isInBackground() || activity == null)) {
            return null;
        }

        Resources res = activity.getResources();
        return CustomDialog.createWithNoteAndTwoButtons(activity,
                res.getString(StringIds.info),
                res.getString(StringIds.messages_chat_menu_setting_bg_dialog_text), null,
                res.getString(StringIds.cancel),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                }, res.getString(StringIds.ok),
                null);
    }

    /**
     * OK opens the VPN settings through VPNChecker and logs the click. Its listener makes no
     * dismiss call.
     */
    public static void showVpnCloseDialog(final Activity activity, final Runnable onVPNCloseListener){
        String message = activity.getString(StringIds.vpn_close_dlg_content);
        CustomDialog.createWithNoteAndPrimaryButton(activity, activity.getString(StringIds.info),message, null,
                activity.getString(StringIds.ok), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        VPNChecker.getInstance().openVpnSettings(activity);
                        AnalyticsLogger.getInstance().logEventFull("VPNTipV2", "click_disable_vpn",null,0L);
                    }
                });
    }

    /**
     * OK dismisses and then posts VpnNotInstalledEvent on the default EventBus; subscribers decide
     * what follows.
     */
    public static void showVpnNotInstalledDialog(final Activity activity){
        CustomDialog.createWithNoteAndPrimaryButton(activity, activity.getString(StringIds.warning),
                activity.getString(StringIds.vpn_has_not_installd), null,
                activity.getString(StringIds.ok),
                new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        org.greenrobot.eventbus.EventBus.getDefault().post(new VpnNotInstalledEvent());
                    }
                });
    }


    /**
     * Same as showVpnNotInstalledDialog but posts VpnNotConnectedEvent.
     */
    public static void showVpnNotConnectedDialog(final Activity activity){
        CustomDialog.createWithNoteAndPrimaryButton(activity, activity.getString(StringIds.warning),
                activity.getString(StringIds.vpn_has_not_connected), null,
                activity.getString(StringIds.ok),
                new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        org.greenrobot.eventbus.EventBus.getDefault().post(new VpnNotConnectedEvent());
                    }
                });
    }

    /**
     * Guarded one-button notice for a gift that was not paid; it logs before showing.
     */
    public static void showGiftNoPaidDialog(Activity activity) {

        if ((DTApplication.getInstance().isInBackground() || activity == null)) {
            return;
        }

        TZLog.i("DialogUtil", "ShowDialogForGiftNoPaid");

        Resources res = activity.getResources();
        CustomDialog.createWithNoteAndPrimaryButton(activity,
                res.getString(StringIds.more_gift_dialog_no_paid),
                res.getString(StringIds.more_gift_dialog_no_paid_content),
                null,
                res.getString(StringIds.ok),
                new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
    }

    /**
     * Quit dismisses and then calls TalkManager.quitTalk(false); Cancel only dismisses.
     */
    public static void showTalkExitDialog(final Activity activity) {
        CustomDialog.createWithNoteAndTwoButtons(activity, activity.getString(StringIds.talk_exit_dialog_title),
                activity.getString(StringIds.talk_exit_dialog),
                null,
                activity.getString(StringIds.cancel),
                new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                },
                activity.getString(StringIds.quit),
                new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        TalkManager.getInstance().quitTalk(false);
                    }
                });
    }

    /**
     * Yes opens LinkSecondPhoneActivity with TypeLinkPhone 3 and layoutcontact_find 2, the only
     * such values in this class, and finishes the caller when isCloseActivity is true.
     * bandedVoipNumber appears in the text only.
     */
    public static void showChangeLinkPhoneDialog(final Activity activity, String bandedVoipNumber, final boolean isCloseActivity) {

        if ((DTApplication.getInstance().isInBackground() || activity == null)) {
            return;
        }

        Resources res = activity.getResources();
        CustomDialog.createWithNoteAndTwoButtons(activity, res.getString(StringIds.linkphone_bind_phone_title),
                res.getString(StringIds.change_linkphone_dialog_text, bandedVoipNumber), null,
                res.getString(StringIds.no),
                new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                }, res.getString(StringIds.yes),
                new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();

                        Bundle bundle = new Bundle();
                        bundle.putInt("TypeLinkPhone", 3);
                        bundle.putInt("layoutcontact_find", 2);
                        Intent linkIntent = new Intent(activity, LinkSecondPhoneActivity.class);

                        linkIntent.putExtras(bundle);
                        activity.startActivity(linkIntent);

                        if (isCloseActivity) {
                            activity.finish();
                        }
                    }
                });

    }

    /**
     * Decides which caller id an outgoing call uses for types other than 0. With no ids, or when
     * AppInfo reports muted, the call goes on as anonymous; with one id it goes on with that id,
     * and both cases return true. With two or more ids and an activity, it shows a picker and
     * returns false, and the call goes on only when a row is chosen. With a null activity it
     * returns false and shows nothing.
     */
    static public boolean chooseCallerId(final Activity activity, String[] callerIdArray, final String number, final ContactListItemModel contact, final String message, final int type) {
        // Type 0 is handled entirely by GaldeRiaHelper, and its result is returned unchanged.
        if (type == 0) {
            return GaldeRiaHelper.showCallerIdSelectDialog(activity, callerIdArray, number, contact, message, type);
        }

        // Muted forces anonymous even when ids exist; this check comes before the single-id
        // shortcut.
        if (callerIdArray.length == 0 || AppInfo.getInstance().getMuted()) {
            CallerIdSettingsHelper.setCallerId(number, "anonymous");
            CallerIdSettingsHelper.proceedWithCall(activity, number, contact, message, type);
            return true;
        }

        if (callerIdArray.length == 1) { //only one callerid
            CallerIdSettingsHelper.setCallerId(number, callerIdArray[0]);
            CallerIdSettingsHelper.proceedWithCall(activity, number, contact, message, type);
            return true;
        }


        if (activity != null) {
            // The picker appends the anonymous label as the last row, so the last index means
            // anonymous whatever the ids are.
            final String[] fullCallerIdArray = new String[callerIdArray.length + 1];
            System.arraycopy(callerIdArray, 0, fullCallerIdArray, 0, callerIdArray.length);
            fullCallerIdArray[callerIdArray.length] = activity.getString(StringIds.callerid_setting_contact_anonymous_call);

            AnalyticsLogger.getInstance().logEventFull("callid_setting", "callerid_show_select_dialog", null, 0L);

            Dialog dialog = MenuDialogs.showCallerIdDialog(
                    activity,
                    activity.getString(StringIds.callerid_setting_select_dialog_title),
                    activity.getString(StringIds.callerid_setting_select_dialog_note),
                    fullCallerIdArray,
                    null,
                    new MenuDialogs.MenuSelectListener() {

                        @Override
                        public void onItemSelected(int pos) {
                            if (pos == fullCallerIdArray.length - 1) { //anonymous call

                                CallerIdSettingsHelper.setCallerId(number, "anonymous");
                            } else {

                                // A chosen id is stored per contact. The number's MD5 hex digest
                                // is looked up first; if nothing matches, the digest of the number
                                // minus its country-code prefix is tried. Example: "15551234" with
                                // country code "1" retries as "5551234". Every matching contact
                                // gets the id; with no match, the id is stored against the number.
                                ArrayList<Integer> contactIds = ContactDataMgr.getInstance().findContactIdsByMd5(DtUtil.md5HexDigest(number));
                                if (contactIds == null || contactIds.size() == 0) {//try number without countrycode
                                    String countryCode = DtUtil.getCountryCodeByPhoneNumber(number);
                                    // Strips as many leading characters as the country code is
                                    // long, so it assumes the number begins with that code.
                                    String phoneNumber = number.substring(countryCode.length());
                                    contactIds = ContactDataMgr.getInstance().findContactIdsByMd5(DtUtil.md5HexDigest(phoneNumber));
                                }

                                if (contactIds != null && contactIds.size() > 0) { //found contact id(s)

                                    for (int contactId : contactIds) {
                                        CallerIdStore.putCallerId(String.valueOf(contactId), fullCallerIdArray[pos]);
                                    }
                                } else { //no contact id

                                    CallerIdSettingsHelper.setCallerId(number, fullCallerIdArray[pos]);
                                }
                            }

                            // Proceeds with the call after any row is chosen, anonymous included,
                            // once the choice is stored.
                            CallerIdSettingsHelper.proceedWithCall(activity, number, contact, message, type);
                        }
                    },
                    new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            // Closing with the cancel view logs the cancel and dismisses; the call
                            // does not proceed.
                            AnalyticsLogger.getInstance().logEventFull("callid_setting", "callerid_select_user_cancel", null, 0L);
                            final Dialog dialog = (Dialog) v.getTag();
                            dialog.dismiss();
                        }
                    });

            // The back key is not consumed. The listener logs the cancel on key-down and returns
            // false, so the dialog still handles back as usual.
            dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {

                @Override
                public boolean onKey(DialogInterface dialogInterface, int keyCode, KeyEvent event) {
                    if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
                        AnalyticsLogger.getInstance().logEventFull("callid_setting", "callerid_select_user_cancel", null, 0L);
                    }
                    return false;
                }
            });
        }
        return false;

    }


    /**
     * One-button error shown when joining a talk fails; there are no guards.
     */
    public static void showTalkJoinFailedDialog(final Activity activity) {
        CustomDialog.createWithNoteAndPrimaryButton(activity, activity.getString(StringIds.error),
                activity.getString(StringIds.talk_join_failed),
                null,
                activity.getString(StringIds.ok),
                new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });

    }

    /**
     * Yes shows a waiting dialog and sends a delete command carrying conferenceId and the device's
     * ISO country code through TpClient. Nothing here closes the waiting dialog.
     */
    public static void showDeleteConferenceDialog(final DTActivity activity, final String conferenceId) {
        CustomDialog.createWithNoteAndTwoButtons(activity, activity.getString(StringIds.conference_call_delete_meeting),
                activity.getString(StringIds.conference_call_delete_meeting_dialog_content),
                null,
                activity.getString(StringIds.yes),
                new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        activity.showWaitingDialog(StringIds.wait);

                        DTConferenceCallDeleteCmd deleteCmd = new DTConferenceCallDeleteCmd();
                        deleteCmd.conferenceId = conferenceId;
                        deleteCmd.fromCountryCode = DTSystemContext.getISOCode();
                        TpClient.getInstance().deleteConferenceCall(deleteCmd);
                    }
                }, activity.getString(StringIds.no),
                new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });

    }

    /**
     * The body embeds FreeSmsManager's daily free limit and over-limit rate. Yes toggles the mode
     * only when the network is available, with a waiting dialog that its timeout cancels; without
     * network, Yes just closes.
     */
    public static void showChangeToFreeDialog(final DTActivity activity) {
        CustomDialog.createWithNoteAndTwoButtons(activity, activity.getString(StringIds.dialog_change_mode_to_free_title),
                activity.getString(StringIds.dialog_change_mode_to_free,
                        FreeSmsManager.getInstance().getFreeSmsLimitPerDay(), FreeSmsManager.getInstance().getOverRate()),
                activity.getString(StringIds.dialog_change_mode_to_free_note),
                activity.getString(StringIds.yes),
                new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        if (NetworkUtil.isNetworkAvailable(activity)) {
                            FreeSmsManager.getInstance().toggleMode();
                            activity.showDialogWithCallback(StringIds.wait, new DTActivity.TimeoutListener() {
                                @Override
                                public void onTimeout() {
                                    activity.cancelPendingDialog();
                                }
                            });
                        }
                    }
                }, activity.getString(StringIds.no),
                new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });

    }

    /**
     * Joins two formatted strings with no separator, so any spacing must come from the resources.
     * The left button, labelled with ad_free, toggles the mode just as in showChangeToFreeDialog.
     */
    public static void showFreeOverDialog(final DTActivity activity) {
        String message = activity.getString(StringIds.dialog_free_over_message,
                FreeSmsManager.getInstance().getFreeSmsLimitPerDay(), FreeSmsManager.getInstance().getOverRate());
        String changeModeText = activity.getString(StringIds.dialog_change_mode_to_payment, FreeSmsManager.getInstance().getOverRate());
        CustomDialog.createWithNoteAndTwoButtons(activity, activity.getString(StringIds.dialog_free_over_title),
                message + changeModeText,
                null,
                activity.getString(StringIds.ad_free),
                new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        if (NetworkUtil.isNetworkAvailable(activity)) {
                            FreeSmsManager.getInstance().toggleMode();
                            activity.showDialogWithCallback(StringIds.wait, new DTActivity.TimeoutListener() {
                                @Override
                                public void onTimeout() {
                                    activity.cancelPendingDialog();
                                }
                            });
                        }
                    }
                }, activity.getString(StringIds.close),
                new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
    }

    /**
     * Delegates entirely to GaldeRiaHelper.showPlanDialog.
     */
    public static void showGaldeRiaPlanDialog(DTActivity activity) {
        GaldeRiaHelper.showPlanDialog(activity);
    }

    /**
     * Lists the contacts' names joined by commas, using the name for a contact's user id when it
     * has no UI name. Null or empty contacts show nothing. OK dismisses and then calls the View
     * listener with a null view.
     */
    public static void showTalkUnsupportedUsersDialog(Activity activity, ArrayList<ContactListItemModel> contacts, final View.OnClickListener listener) {

        if (DTApplication.getInstance().isInBackground() || activity == null || contacts == null || contacts.isEmpty()) {
            return;
        }

        StringBuilder nameListBuilder = new StringBuilder();
        for (ContactListItemModel contact : contacts) {
            String name = contact.getContactNameForUI();
            if (name == null || name.isEmpty()) {
                name = MessageTools.getNameForUserId(contact.getUserId());
            }
            nameListBuilder.append(name);
            nameListBuilder.append(",");
        }

        // For names A and B the builder holds "A,B,"; the last comma is cut to give "A,B". A
        // non-empty list always appends at least one comma, so lastIndex is not -1 here.
        int lastIndex = nameListBuilder.lastIndexOf(",");
        nameListBuilder.delete(lastIndex, nameListBuilder.length());
        String nameStr = nameListBuilder.toString();

        String message = activity.getString(StringIds.talk_user_unsupport, nameStr);
        CustomDialog.createWithButton(activity, activity.getString(StringIds.warning),
                message,
                Gravity.CENTER,
                activity.getString(StringIds.ok),
                new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        if (listener != null) {
                            listener.onClick(null);
                        }
                    }
                });
    }

    /**
     * Remind shows a waiting dialog and sends a remind command for conferenceId with the device's
     * ISO country code through TpClient.
     */
    public static void showRemindAttendeesDialog(final DTActivity activity, final String conferenceId, final boolean remindAll, final Object attendees) {
        CustomDialog.createWithNoteAndTwoButtons(activity,
                activity.getString(StringIds.conference_call_remind_attendees_dialog_title),
                activity.getString(StringIds.conference_call_remind_attendees_dialog_message),
                null,
                activity.getString(StringIds.conference_call_remind),
                new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        activity.showWaitingDialog(StringIds.wait);

                        DTConferenceCallRemindCmd remindCmd = new DTConferenceCallRemindCmd();
                        // remindAll sends type 1 with no attendee list. Otherwise type 0 is sent,
                        // with the untyped attendees object converted by
                        // DTConferenceCallRemindCmd.getAttends.
                        if (remindAll) {
                            remindCmd.remindType = 1;
                        } else {
                            remindCmd.remindType = 0;
                            remindCmd.attendees = DTConferenceCallRemindCmd.getAttends(attendees);
                        }

                        remindCmd.conferenceId = conferenceId;
                        remindCmd.fromCountryCode = DTSystemContext.getISOCode();
                        TpClient.getInstance().remindConferenceCallUsers(remindCmd);

                    }
                }, activity.getString(StringIds.cancel),
                new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                    }
                });
    }

    /**
     * Shows the date when the free mode becomes available again, computed as today plus
     * FreeSmsManager's remaining days.
     */
    public static void showFreeModeWaitDialog(final DTActivity activity) {
        Calendar calendar = Calendar.getInstance();
        // Calendar is lenient by default, so setting DATE past the month's end rolls over: day 30
        // of a 31-day month plus 5 becomes day 4 of the next month.
        calendar.set(Calendar.DATE, calendar.get(Calendar.DATE) + FreeSmsManager.getInstance().getChangeToFreeModeLeftTime());
        String date = TimeUtils.formatDateShort(calendar.getTime());

        CustomDialog.createWithNoteAndPrimaryButton(activity, activity.getString(StringIds.info),
                activity.getString(StringIds.dialog_change_mode_to_free_wait, date),
                null,
                activity.getString(StringIds.ok),
                new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });

    }

    /**
     * One-button notice that the user was removed from the talk; there are no guards.
     */
    public static void showTalkKickedOutDialog(final Activity activity) {
        CustomDialog.createWithNoteAndPrimaryButton(activity, activity.getString(StringIds.info),
                activity.getString(StringIds.talk_kicked_out),
                null,
                activity.getString(StringIds.ok),
                new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });

    }

    /**
     * One-button notice about the talk moving to another device, per its string; there are no
     * guards.
     */
    public static void showTalkKickoutOtherDeviceDialog(final Activity activity) {
        CustomDialog.createWithNoteAndPrimaryButton(activity, activity.getString(StringIds.info),
                activity.getString(StringIds.talk_kickout_other_device),
                null,
                activity.getString(StringIds.ok),
                new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });

    }

    /**
     * One-button warning that nobody else is in the talk; there are no guards.
     */
    public static void showTalkNoOneDialog(final Activity activity) {
        CustomDialog.createWithNoteAndPrimaryButton(activity, activity.getString(StringIds.warning),
                activity.getString(StringIds.talk_no_one_in_talk),
                null,
                activity.getString(StringIds.ok),
                new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });

    }

    /**
     * Join dismisses, shows a waiting dialog, then asks TalkManager to join talkSession. Nothing
     * here closes the waiting dialog.
     */
    public static void showJoinGroupTalkDialog(final DTActivity activity, final TalkSession talkSession) {
        CustomDialog.createWithNoteAndTwoButtons(activity,
                activity.getString(StringIds.confirm),
                activity.getString(StringIds.talk_join_group_dialog),
                null,
                activity.getString(StringIds.cancel),
                new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                }, activity.getString(StringIds.join),
                new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                        dialog.dismiss();
                        activity.showWaitingDialog(StringIds.wait);
                        TalkManager.getInstance().joinTalk(talkSession);
                    }
                });
    }

    /**
     * OK asks TalkGroupCreator to turn talkSession into a talk group, passing the activity along.
     */
    public static void showTalkGroupInvitationDialog(final DTActivity activity, final TalkSession talkSession) {
        CustomDialog.createWithNoteAndTwoButtons(activity,
                activity.getString(StringIds.talk_group_send_invitation),
                activity.getString(StringIds.talk_group_send_invitation_content),
                null,
                activity.getString(StringIds.cancel),
                new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                }, activity.getString(StringIds.ok),
                new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        TalkGroupCreator.getInstance().createTalkGroupFromPreTalk(activity, talkSession);
                    }
                });
    }

    /**
     * Guarded one-button warning that a profile upload failed.
     */
    public static void showUploadFailedDialog(final Activity activity) {
        if ((DTApplication.getInstance().isInBackground() || activity == null)) {
            return;
        }

        Resources res = activity.getResources();
        CustomDialog.createWithNoteAndPrimaryButton(activity, res.getString(StringIds.warning),
                res.getString(StringIds.myprofile_upload_failed), null,
                res.getString(StringIds.ok), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
    }

    /**
     * Guarded one-button warning about the balance running out during a PSTN call.
     */
    public static void showPstnBalanceNotEnoughDialog(Activity activity) {
        if ((DTApplication.getInstance().isInBackground() || activity == null)) {
            return;
        }

        activity.getResources().getString(StringIds.warning);
        activity.getResources().getString(StringIds.pstn_call_balance_not_enough_in_call);
        activity.getResources().getString(StringIds.ok);
        CustomDialog.createWithNoteAndPrimaryButton(activity, activity.getString(StringIds.warning),
                activity.getString(StringIds.pstn_call_balance_not_enough_in_call), null,
                activity.getString(StringIds.ok), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
    }

    /**
     * The caller's listener is the close button's only action; nothing in this method dismisses.
     */
    public static void showGroupNameSpecialCharDialog(Context context, DialogInterface.OnClickListener listener) {
        Resources res = context.getResources();
        CustomDialog.createWithNoteAndPrimaryButton(context,
                res.getString(StringIds.warning),
                res.getString(StringIds.group_name_contains_speical_char),
                null,
                res.getString(StringIds.close),
                listener);
    }


    /**
     * Here No is the left button and Yes the right one that forwards to the listener, the reverse
     * of showDeleteFriendDialog's order.
     */
    public static void showDeleteGroupUserDialog(Activity activity, final DialogInterface.OnClickListener listener) {

        if ((DTApplication.getInstance().isInBackground() || activity == null)) {
            return;
        }

        CustomDialog.createWithNoteAndTwoButtons(activity,
                activity.getResources().getString(StringIds.warning),
                activity.getResources().getString(StringIds.delete_groupuser_alert_dialog_content), null,
                activity.getResources().getString(StringIds.no),
                new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();

                    }
                },
                activity.getResources().getString(StringIds.yes),
                new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();

                        if (listener != null) {
                            listener.onClick(dialog, which);
                        }
                    }
                });
    }

    /**
     * Yes looks the group up by id and asks GroupServiceManager to delete it, then dismisses.
     * There is no guard, so the activity must be live.
     */
    public static void showDeleteGroupDialog(Activity activity, final long groupId) {
        CustomDialog.createWithNoteAndTwoButtons(activity,
                activity.getString(StringIds.group_dialog_delete_title),
                activity.getString(StringIds.group_dialog_delete_text), null,
                activity.getString(StringIds.no),
                new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                },
                activity.getString(StringIds.yes),
                new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        GroupServiceManager.getInstance().deleteGroup(GroupServiceManager.getInstance().getGroup(groupId));
                        dialog.dismiss();
                    }
                });
    }

    /**
     * Inflates a name field into a CustomDialog. Skip uses the default walkie-talkie group name
     * and OK the trimmed typed name. Either one reaches callback only when the network is
     * reachable and the app connection is up; otherwise the network error dialog is shown. A text
     * watcher strips disallowed characters as the user types.
     */
    public static void showCreateTalkGroupDialog(final DTActivity activity, final TalkSelectMemberActivity.GroupNameCallback callback) {
        LayoutInflater inflater = LayoutInflater.from(activity);
        View linearLayout = inflater.inflate(LayoutRes2.dialog_create_talk_group, null);

        final EditText editText = (EditText) linearLayout.findViewById(IdRes.edit_group_name);

        CustomDialog.Builder builder = new CustomDialog.Builder(activity);
        builder.setCustomView(linearLayout);
        builder.setTitle(activity.getString(StringIds.talk_group_dialog_title));
        builder.setNegativeButton(activity.getString(StringIds.skip), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();

                // Both reachability and an active app connection are required; either failing
                // shows showNetworkErrorDialog instead.
                if (NetworkMonitor.Companion.getInstance().isReachable() && AppConnectionManager.getInstance().isConnected()) {
                    if (callback != null) {
                        callback.onGroupNameEntered(activity.getString(StringIds.talk_group_walkie_talkie));
                    }
                } else {
                    showNetworkErrorDialog(activity);
                }
            }
        });

        builder.setPositiveButton(activity.getString(StringIds.ok), new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                if (NetworkMonitor.Companion.getInstance().isReachable() && AppConnectionManager.getInstance().isConnected()) {
                    String groupName = editText.getText().toString().trim();
                    // Names under two characters after trimming are rejected. For example, " a "
                    // trims to "a" (length 1) and shows the name error, while "ab" passes.
                    if (groupName.length() < 2) {
                        showGroupNameErrorDialog(activity);
                        return;
                    }

                    if (callback != null) {
                        callback.onGroupNameEntered(groupName);
                    }
                } else {
                    showNetworkErrorDialog(activity);
                }
            }
        });

        // The text watcher is attached after the dialog is shown; it works on the field directly,
        // so it still covers everything typed afterwards.
        builder.createDialog().show();

        editText.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence text, int start, int before,
                                      int count) {
                String groupName = editText.getText().toString();
                // The character class matches a single quote, a backslash, a semicolon or an
                // equals sign, so typing "a;b" leaves "ab". The result is also trimmed, so a
                // leading or trailing space counts as a change too: it is removed and the same
                // toast appears.
                String pattern = "[\\'\\\\;=]";
                Pattern p = Pattern.compile(pattern);
                Matcher m = p.matcher(groupName);
                String str = m.replaceAll("").trim();
                if (!str.equals(groupName)) {
                    // setText fires onTextChanged again. The second pass finds nothing to strip,
                    // so the rewrite happens once per offending edit, and the cursor is moved to
                    // the end.
                    editText.setText(str);
                    editText.setSelection(str.length());
                    String contentString = DTApplication.getInstance().getString(
                            StringIds.group_name_contains_speical_char);
                    Spannable content = new SpannableString(contentString);
                    // Centers the toast text by spanning an alignment over the message before the
                    // toast shows it.
                    content.setSpan(
                            new AlignmentSpan.Standard(
                                    Layout.Alignment.ALIGN_CENTER),
                            0, contentString.length() - 1,
                            Spannable.SPAN_INCLUSIVE_INCLUSIVE);
                    Toast.makeText(DTApplication.getInstance(), content,
                            Toast.LENGTH_SHORT).show();

                }
            }

            @Override
            public void beforeTextChanged(CharSequence text, int start, int count,
                                          int after) {
            }

            @Override
            public void afterTextChanged(Editable editable) {
            }
        });
    }

    /**
     * One-button warning about a connected VPN; OK only dismisses.
     */
    public static void showVpnConnectedDialog(final Activity activity){
        CustomDialog.createWithNoteAndPrimaryButton(activity, activity.getString(StringIds.warning),
                activity.getString(StringIds.vpn_has_connected), null,
                activity.getString(StringIds.ok),
                new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
    }

    /**
     * OK passes the conversation to ConversationManager.copyConversationState, then
     * DatabaseHelper.updateConversationExtra, then ChatSettingMgr.applyChatSettings, in that
     * order, and finishes the activity afterwards.
     */
    public static void showChatSettingApplyDialog(final Activity activity, final Conversation conversation) {
        if ((DTApplication.getInstance().isInBackground() || activity == null)) {
            return;
        }

        Resources res = activity.getResources();
        CustomDialog.createWithNoteAndTwoButtons(activity,
                res.getString(StringIds.warning),
                res.getString(StringIds.messages_chat_menu_setting_apply_dialog_text), null,
                res.getString(StringIds.cancel),
                new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                }, res.getString(StringIds.ok),
                new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();

                        ConversationManager.getInstance().copyConversationState(conversation);
                        DatabaseHelper.getInstance().updateConversationExtra(conversation);
                        ChatSettingMgr.getInstance().applyChatSettings(conversation, activity);

                        activity.finish();
                    }
                });
    }

    /**
     * Guarded error shown when setting a chat background fails; OK only dismisses.
     */
    public static void showBackgroundFailedDialog(Activity activity) {
        if ((DTApplication.getInstance().isInBackground() || activity == null)) {
            return;
        }

        Resources res = activity.getResources();
        CustomDialog.createWithNoteAndPrimaryButton(activity, res.getString(StringIds.error),
                res.getString(StringIds.messages_chat_menu_setting_bg_dialog_failed_text),
                null, res.getString(StringIds.ok), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
    }

    /**
     * Also skipped for a finishing activity, in addition to the background and null checks.
     */
    public static void showBadSignalWifiDialog(Activity activity) {
        if (DTApplication.getInstance().isInBackground() || activity == null || activity.isFinishing()) {
            return;
        }

        CustomDialog.createWithNoteAndPrimaryButton(activity, activity.getString(StringIds.warning),
                activity.getString(StringIds.signal_bad_warning_during_call_wifi),
                null, activity.getString(StringIds.ok), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
    }

    /**
     * Continue dismisses, optionally starts the given intent, and finishes the activity, logging
     * any exception from finish. It then sends the group invite SMS for name and friendId through
     * SmsUtil, using that same activity, and logs analytics.
     */
    public static void showAddFriendToGroupDialog(final Activity activity, final String name, final long friendId, final boolean startSelectActivity, final Intent i) {
        if ((DTApplication.getInstance().isInBackground() || activity == null)) {
            return;
        }

        CustomDialog.createWithNoteAndPrimaryButton(activity,
                activity.getResources().getString(StringIds.group_add_friend_to_group),
                activity.getResources().getString(StringIds.group_add_friend_to_group_send_message),
                null,
                activity.getResources().getString(StringIds.btn_continue),
                new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        if (startSelectActivity) {
                            activity.startActivity(i);
                        }
                        if (activity != null){
                            try
                            {
                                activity.finish();
                            } catch (Exception e) {
                                TZLog.e("ContactAddGroup", "cannot finish ContactAddGroupMembersActivity from DialogUtil");
                            }
                        }
                        SmsUtil.sendGroupInviteSms(activity, name, friendId);
                        AnalyticsLogger.getInstance().logEventWithDetails(
                                "contact",
                                "create_group_and_send_sms_invation",
                                null,
                                0L);
                    }
                });
    }

    /**
     * One-button error used by showCreateTalkGroupDialog for names under two characters.
     */
    public static void showGroupNameErrorDialog(Activity activity) {
        CustomDialog.createWithNoteAndPrimaryButton(activity,
                activity.getString(StringIds.error),
                activity.getString(StringIds.talk_group_name_error),
                null,
                activity.getString(StringIds.close),
                new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });

    }

    /**
     * One-button warning with outside touches disabled; there is no null or finishing check.
     */
    public static void showInviteFacebookFailedDialog(Activity activity) {
        Dialog dialog = CustomDialog.createWithNoteAndPrimaryButton(activity,
                activity.getResources().getString(StringIds.warning),
                activity.getResources().getString(StringIds.invite_facebook_failed_message), null,
                activity.getResources().getString(StringIds.ok), new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });

        if (dialog != null) {
            dialog.setCanceledOnTouchOutside(false);
        }
    }

    /**
     * Picks the region-specific pair of option labels, formats them into the tip, and joins the
     * tip to the note with a blank line between them.
     */
    public static void showGetCreditsTipDialog(Activity activity) {

        if ((DTApplication.getInstance().isInBackground() || activity == null)) {
            return;
        }

        String microPhilippine = null;
        String microEnglish = null;
        if (AppInfo.getInstance().isChinaRegion()) {
            microPhilippine = activity.getResources().getString(StringIds.more_get_credits_video_cn);
            microEnglish = activity.getResources().getString(StringIds.more_get_credits_offer_cn);
        } else {
            microPhilippine = activity.getResources().getString(StringIds.more_get_credits_video);
            microEnglish = activity.getResources().getString(StringIds.more_get_credits_offer);
        }

        String text = activity.getResources().getString(StringIds.more_get_credits_tip_text, microPhilippine, microEnglish);
        String note = activity.getResources().getString(StringIds.more_get_credits_tip_note);
        // The "%s\n\n%s" pattern puts exactly one empty line between text and note.
        String message = String.format("%s\n\n%s", text, note);

        Resources res = activity.getResources();
        CustomDialog.createWithNoteAndPrimaryButton(activity,
                res.getString(StringIds.tip), message, null,
                res.getString(StringIds.ok),
                new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });

    }

    /**
     * Lists the badly formatted numbers, comma-separated, using a single-number or a plural
     * template. Continue dismisses and runs r. A null or empty list returns before any other
     * check.
     */
    public static void showIncorrectPhoneContinueDialog(Activity activity, ArrayList<String> invalidNumberList, final Runnable r) {
        if (invalidNumberList == null || invalidNumberList.size() == 0) {
            return;
        }

        if ((DTApplication.getInstance().isInBackground() || activity == null)) {
            return;
        }

        String content = "";
        if (invalidNumberList.size() == 1) {
            String number = DtUtil.getFormatedGaldeRiaNumber(invalidNumberList.get(0));
            content = activity.getString(StringIds.sms_incorrect_format_phone_number_continue, number);
        } else if (invalidNumberList.size() > 1) {
            // Each number is formatted, and all after the first are joined with ", ", so three
            // numbers give "x, y, z".
            String numbers = DtUtil.getFormatedGaldeRiaNumber(invalidNumberList.get(0));
            for (int i = 1; i < invalidNumberList.size(); ++i) {
                numbers = numbers + ", " + DtUtil.getFormatedGaldeRiaNumber(invalidNumberList.get(i));
            }

            content = activity.getString(StringIds.sms_incorrect_format_phone_numbers_continue, numbers);
        }

        CustomDialog.createWithNoteAndTwoButtons(activity,
                activity.getResources().getString(StringIds.info),
                content, null,
                activity.getResources().getString(StringIds.cancel),
                new DialogInterface.OnClickListener() { // cancel

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                },
                activity.getResources().getString(StringIds.btn_continue),
                new DialogInterface.OnClickListener() { //Continue

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        // r runs without a null check, so it must be non-null whenever the list
                        // has entries.
                        r.run();
                    }
                });
    }

    /**
     * A null number is rejected together with the background and null-activity cases; the number
     * is formatted before display.
     */
    public static void showIncorrectPhoneNumberDialog(Activity activity, String invalidNumber) {
        if (invalidNumber == null || DTApplication.getInstance().isInBackground() || activity == null) {
            return;
        }

        CustomDialog.createWithNoteAndPrimaryButton(activity,
                activity.getResources().getString(StringIds.info),
                activity.getString(StringIds.sms_incorrect_format_phone_number,
                        DtUtil.getFormatedGaldeRiaNumber(invalidNumber)), null,
                activity.getResources().getString(StringIds.ok),
                new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
    }

    /**
     * Built with a null title, so only the rate description and OK appear.
     */
    public static void showMultiRatesQueryDialog(Activity activity) {

        if (activity == null) {
            return;
        }

        CustomDialog.createWithNoteAndPrimaryButton(activity, null,
                activity.getString(StringIds.multi_rates_query_rate_descript),
                null,
                activity.getString(StringIds.ok),
                new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
    }


    /**
     * Same email and phone choices as showLinkAccountDialog, but neither button finishes the
     * caller. Each opens its screen only while that identifier is empty at click time.
     */
    public static void showLinkPhoneDialog(Activity activity, String text) {

        if ((DTApplication.getInstance().isInBackground() || activity == null)) {
            return;
        }

        Resources res = activity.getResources();
        CustomDialog.createWithNoteAndTwoButtons(activity,
                res.getString(StringIds.warning),
                text, null,
                res.getString(StringIds.email),
                new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        if (AppInfo.getInstance().getDeviceId() == null || AppInfo.getInstance().getDeviceId().isEmpty()) {
                            Intent registerIntent = new Intent(activity, LinkEmailAddressActivity.class);

                            activity.startActivity(registerIntent);
                        }
                    }
                }, res.getString(StringIds.phone),
                new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();

                        if (AppInfo.getInstance().getVoipNumber() == null || AppInfo.getInstance().getVoipNumber().isEmpty()) {

                            Bundle bundle = new Bundle();
                            bundle.putInt("TypeLinkPhone", 1);
                            bundle.putInt("layoutcontact_find", 1);
                            Intent linkIntent = new Intent(activity, LinkSecondPhoneActivity.class);

                            linkIntent.putExtras(bundle);
                            activity.startActivity(linkIntent);
                        }
                    }
                });

    }

    /**
     * A one-button version: the phone button opens the first-phone linking screen when no VoIP
     * number exists at click time.
     */
    public static void showVerifyPhoneDialog(final Activity activity) {

        if ((DTApplication.getInstance().isInBackground() || activity == null)) {
            return;
        }

        Resources res = activity.getResources();
        CustomDialog.createWithNoteAndPrimaryButton(activity,
                res.getString(StringIds.warning),
                res.getString(StringIds.keypad_verify_phone_text), null,
                res.getString(StringIds.phone),
                new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();

                        if (AppInfo.getInstance().getVoipNumber() == null || AppInfo.getInstance().getVoipNumber().isEmpty()) {

                            Bundle bundle = new Bundle();
                            bundle.putInt("TypeLinkPhone", 1);
                            bundle.putInt("layoutcontact_find", 1);
                            Intent linkIntent = new Intent(activity, LinkSecondPhoneActivity.class);

                            linkIntent.putExtras(bundle);
                            activity.startActivity(linkIntent);
                        }
                    }
                });
    }

    /**
     * Enable opens MoreCallSettingActivity with the extra "secretary_china" whose value is the
     * same string; Cancel only dismisses.
     */
    public static void showCallerIdChinaDialog(final Activity activity) {

        if ((DTApplication.getInstance().isInBackground() || activity == null)) {
            return;
        }

        Resources res = activity.getResources();

        CustomDialog.createWithNoteAndTwoButtons(activity,
                res.getString(StringIds.callerid_china_dialog_title),
                res.getString(StringIds.callerid_china_dialog_content),
                null,
                res.getString(StringIds.cancel),
                new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                }, res.getString(StringIds.enable),
                new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();

                        Intent intent = new Intent(activity, MoreCallSettingActivity.class);
                        intent.putExtra("secretary_china", "secretary_china");
                        activity.startActivity(intent);
                    }
                }
        );
    }

    /**
     * Builds the list the same way as showIncorrectPhoneContinueDialog, but both the single and
     * the plural case use the single-number template, and only OK is offered.
     */
    public static void showIncorrectPhoneDialog(Activity activity, ArrayList<String> invalidNumberList) {
        if (invalidNumberList == null || invalidNumberList.size() == 0) {
            return;
        }

        if ((DTApplication.getInstance().isInBackground() || activity == null)) {
            return;
        }

        String content = "";
        if (invalidNumberList.size() == 1) {
            String number = DtUtil.getFormatedGaldeRiaNumber(invalidNumberList.get(0));
            content = activity.getString(StringIds.sms_incorrect_format_phone_number, number);
        } else if (invalidNumberList.size() > 1) {
            String numbers = DtUtil.getFormatedGaldeRiaNumber(invalidNumberList.get(0));
            for (int i = 1; i < invalidNumberList.size(); ++i) {
                numbers = numbers + ", " + DtUtil.getFormatedGaldeRiaNumber(invalidNumberList.get(i));
            }

            content = activity.getString(StringIds.sms_incorrect_format_phone_number, numbers);
        }

        CustomDialog.createWithNoteAndPrimaryButton(activity,
                activity.getResources().getString(StringIds.warning),
                content, null,
                activity.getResources().getString(StringIds.ok),
                new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
    }

    /**
     * Shows the fixed group-add error text with outside touches disabled; it is skipped for a null
     * or finishing activity.
     */
    public static void showGroupAddErrorDialog(Activity activity, String text) {
        if (activity == null || activity.isFinishing()) {
            return;
        }

        Dialog dialog = CustomDialog.createWithNoteAndPrimaryButton(activity,
                activity.getResources().getString(StringIds.warning),
                activity.getResources().getString(StringIds.messages_group_add_error), null,
                activity.getResources().getString(StringIds.ok), new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
        if (dialog != null) {
            dialog.setCanceledOnTouchOutside(false);
        }
    }

    /**
     * Repeats the guard and then delegates to showGiftReceivedDialog, which checks it again.
     */
    public static void showGiftOkDialog(Activity activity, String userName, String message) {

        if ((DTApplication.getInstance().isInBackground() || activity == null)) {
            return;
        }

        showGiftReceivedDialog(activity, userName, message);
    }

    /**
     * Guarded one-button gift error with the one-time wording.
     */
    public static void showGiftErrorOneTimeDialog(Activity activity) {

        if ((DTApplication.getInstance().isInBackground() || activity == null)) {
            return;
        }

        Resources res = activity.getResources();
        CustomDialog.createWithNoteAndPrimaryButton(activity,
                res.getString(StringIds.more_gift_dialog_error),
                res.getString(StringIds.more_gift_dialog_error_one_time),
                null,
                res.getString(StringIds.ok),
                new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
    }

    /**
     * Guarded one-button gift error with the three-friends wording.
     */
    public static void showGiftErrorThreeFriendsDialog(Activity activity) {

        if ((DTApplication.getInstance().isInBackground() || activity == null)) {
            return;
        }

        Resources res = activity.getResources();
        CustomDialog.createWithNoteAndPrimaryButton(activity,
                res.getString(StringIds.more_gift_dialog_error),
                res.getString(StringIds.more_gift_dialog_error_three_friends),
                null,
                res.getString(StringIds.ok),
                new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
    }

    /**
     * Resolves the current activity from DTApplication and skips a null or finishing one; there is
     * no background check. Outside touches are disabled.
     */
    public static void showFacebookIdMismatchDialog() {
        Activity activity = DTApplication.getInstance().getCurrentActivity();
        if (activity == null || activity.isFinishing()) {
            return;
        }

        Dialog dialog = CustomDialog.createWithNoteAndPrimaryButton(activity,
                activity.getResources().getString(StringIds.warning),
                activity.getResources().getString(StringIds.binding_facebook_id_not_equal_current_facebookid),
                null,
                activity.getResources().getString(StringIds.ok), new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
        if (dialog != null) {
            dialog.setCanceledOnTouchOutside(false);
        }
    }

    /**
     * Same shape as showFacebookIdMismatchDialog but takes the activity from the caller.
     */
    public static void showFacebookAlreadyBoundDialog(Activity activity) {

        if (activity == null || activity.isFinishing()) {
            return;
        }

        Dialog dialog = CustomDialog.createWithNoteAndPrimaryButton(activity,
                activity.getResources().getString(StringIds.warning),
                activity.getResources().getString(StringIds.facebook_already_bind),
                null,
                activity.getResources().getString(StringIds.ok), new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
        if (dialog != null) {
            dialog.setCanceledOnTouchOutside(false);
        }
    }

    /**
     * Guarded one-button gift error with the timeout wording.
     */
    public static void showGiftErrorTimeoutDialog(Activity activity) {

        if ((DTApplication.getInstance().isInBackground() || activity == null)) {
            return;
        }

        Resources res = activity.getResources();
        CustomDialog.createWithNoteAndPrimaryButton(activity,
                res.getString(StringIds.more_gift_dialog_error),
                res.getString(StringIds.more_gift_dialog_timeout_text),
                null,
                res.getString(StringIds.ok),
                new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
    }

    /**
     * allow is turned into text with String.valueOf, so 5.0f shows as "5.0", not "5".
     */
    public static void showGiftAllowDialog(Activity activity, float allow) {

        if ((DTApplication.getInstance().isInBackground() || activity == null)) {
            return;
        }

        Resources res = activity.getResources();
        CustomDialog.createWithNoteAndPrimaryButton(activity,
                res.getString(StringIds.more_gift_dialog_error),
                res.getString(StringIds.more_gift_tip_allow, String.valueOf(allow)),
                null,
                res.getString(StringIds.ok),
                new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
    }

    /**
     * Formats dtId into the gift user error; OK only dismisses.
     */
    public static void showGiftUserErrorDialog(Activity activity, String dtId) {

        if ((DTApplication.getInstance().isInBackground() || activity == null)) {
            return;
        }

        Resources res = activity.getResources();
        CustomDialog.createWithNoteAndPrimaryButton(activity,
                res.getString(StringIds.more_gift_dialog_error),
                res.getString(StringIds.more_gift_dialog_error_user, dtId),
                null,
                res.getString(StringIds.ok),
                new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
    }

    /**
     * The button label is the thanks text; pressing it only dismisses.
     */
    public static void showFeedbackTypeDialog(Activity activity) {

        if ((activity == null || DTApplication.getInstance().isInBackground())) {
            return;
        }

        CustomDialog.createWithNoteAndPrimaryButton(activity,
                activity.getString(StringIds.more_feedback_type),
                activity.getString(StringIds.more_feedback_select_type_tip_content),
                null,
                activity.getString(StringIds.more_feedback_select_type_tip_thanks),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
    }

    /**
     * Returns the dialog with the caller's listener as the close button's only action.
     */
    public static CustomDialog createNameLimitDialog(Context context, int limit, DialogInterface.OnClickListener listener) {
        Resources res = context.getResources();
        return CustomDialog.createWithNoteAndPrimaryButton(context,
                res.getString(StringIds.warning),
                res.getString(StringIds.name_limite_64),
                null,
                res.getString(StringIds.close),
                listener);
    }

    /**
     * allow is turned into a string before formatting, together with userName. OK dismisses and
     * also finishes the activity.
     */
    public static void showGiftOkCountDialog(Activity activity, String userName, int allow) {

        if ((DTApplication.getInstance().isInBackground() || activity == null)) {
            return;
        }

        Resources res = activity.getResources();
        CustomDialog.createWithNoteAndPrimaryButton(activity,
                res.getString(StringIds.more_gift_dialog_ok_title),
                res.getString(StringIds.more_gift_dialog_ok_text, String.valueOf(allow), userName),
                null,
                res.getString(StringIds.ok),
                new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        activity.finish();
                    }
                });
    }

    /**
     * There is no guard. Verify email opens the email screen only while the device id is empty;
     * Cancel only dismisses.
     */
    public static void showUnbindAmericanEmailDialog(Activity activity, String email) {

        Resources res = activity.getResources();
        CustomDialog.createWithNoteAndTwoButtons(activity,
                res.getString(StringIds.warning),
                res.getString(StringIds.unbind_american_verify_email_text, email),
                null,
                res.getString(StringIds.verify_email),
                new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();

                        if (AppInfo.getInstance().getDeviceId() == null || AppInfo.getInstance().getDeviceId().isEmpty()) {
                            Intent registerIntent = new Intent(activity, LinkEmailAddressActivity.class);
                            activity.startActivity(registerIntent);
                        }
                    }
                }, res.getString(StringIds.cancel),
                new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
    }

    /**
     * Retry dismisses and then hands groupType, groupName and groupContacts back to
     * callback.retry, unchanged, when a callback is given.
     */
    public static void showCreateGroupFailedDialog(final Activity activity, final String groupName, final ArrayList<DTGroupContact> groupContacts, final int groupType,
                                                   final TalkGroupCreator.RetryCallback callback) {
        CustomDialog.createWithNoteAndTwoButtons(activity,
                activity.getString(StringIds.error),
                activity.getString(StringIds.create_group_failed),
                null,
                activity.getString(StringIds.cancel),
                new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                },
                activity.getString(StringIds.dialog_disconnected_retry),
                new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        if (callback != null) {
                            callback.retry(groupType, groupName, groupContacts);
                        }
                    }
                });
    }

    /**
     * Formats privateNumber into the update tip. Yes dismisses and sends the user to the app store
     * through DtUtil.gotoAppStore.
     */
    public static void showGaldeRiaUpdateDialog(final Activity activity, String privateNumber) {

        if (DTApplication.getInstance().isInBackground() || activity == null) {
            return;
        }

        String pstn = DtUtil.getFormatedGaldeRiaNumber(privateNumber);
        CustomDialog.createWithNoteAndTwoButtons(activity,
                activity.getString(StringIds.warning),
                activity.getString(StringIds.unsupported_private_phone_update_tip, pstn),
                null,
                activity.getString(StringIds.no),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                },
                activity.getString(StringIds.yes),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        DtUtil.gotoAppStore(activity);
                    }
                });
    }

}
