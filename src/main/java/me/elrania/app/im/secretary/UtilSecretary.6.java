package me.elrania.app.im.secretary;

import android.content.Intent;
import android.os.Bundle;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.Toast;

import app.ads.MediabrixManager;
import app.analytics.AnalyticsLogger;
import app.core.AppInfo;
import app.galderia.GaldeRiaDataManager;
import app.galderia.GaldeRiaNumberManager;
import app.galderia.GaldeRiaUtil;
import app.resources.StringIds;
import app.lorvilor.AdTypeChecker;
import app.telos.plan.PhonePlanManager;
import app.telos.plan.PlanDao;
import app.telos.galderia.GaldeRiaHelper;
import app.util.ConferenceStore;
import app.util.DialogUtil;

import me.elrania.app.im.activity.ApplyPortoutNumberActivity;
import me.elrania.app.im.activity.ApplyUKGaldeRiaActivity;
import me.elrania.app.im.activity.CallRecordingsActivity;
import me.elrania.app.im.activity.ConferenceDetailActivity;
import me.elrania.app.im.activity.ConferenceRemindListActivity;
import me.elrania.app.im.activity.DTActivity;
import me.elrania.app.im.activity.InteTopupSendMoneyActivity;
import me.elrania.app.im.activity.LinkSecondPhoneActivity;
import me.elrania.app.im.activity.MoreBindSecondPhoneNumActivity;
import me.elrania.app.im.activity.GaldeRiaBuyActivity;
import me.elrania.app.im.activity.GaldeRiaChooseActivity;
import me.elrania.app.im.activity.GaldeRiaConditionsActivity;
import me.elrania.app.im.activity.GaldeRiaGetActivity;
import me.elrania.app.im.activity.GaldeRiaSettingActivity;
import me.elrania.app.im.activity.GaldeRiaVoiceMailActivity;
import me.elrania.app.im.activity.RenewFreeTwoWeaksPhoneActivity;
import me.elrania.app.im.activity.LorvilorActivity;
import me.elrania.app.im.activity.TransferGVNumberActivity;
import me.elrania.app.im.activity.TransferGVNumberStateActivity;
import me.elrania.app.im.activity.WebViewActivity;
import me.elrania.app.im.datatype.InteTopupChargeModel;
import me.elrania.app.im.datatype.conference.Conference;
import me.elrania.app.im.intetopup.InteTopupPromotion;
import me.elrania.app.im.manager.DTApplication;
import me.elrania.app.im.telos.model.PhoneNumberPlan;
import me.elrania.app.im.tp.TpClient;
import me.elrania.app.im.util.DtUtil;
import me.elrania.app.im.datatype.GaldeRiaItemOfMine;
import me.syvovik.app.im.log.TZLog;

/**
 * Clickable spans for secretary message text. Each click looks up the current DTActivity at that
 * moment instead of holding one, so a span can outlive the screen it was made on.
 */
public class UtilSecretary {

    public static class SpanGetCredits extends ClickableSpan {
        /**
         * The constructor is private, so only code inside UtilSecretary can create this span.
         */
        private SpanGetCredits() {

        }

        public void onClick(View view) {
            //get credits
            TZLog.d("UtilSecretary", "get credits...link");
            AnalyticsLogger.getInstance().logEventWithDetails("secretary", "get_balance", null, 0);
            DTActivity activity = DTApplication.getInstance().getDtActivity();
            if (activity == null) {
                return;
            }

            // The balance refresh is requested before the credits dialog opens.
            TpClient.getInstance().getMyBalance();
            GaldeRiaHelper.showCreditsDialog(activity);
        }
    }

    public static class SpanPurchaseBalance extends ClickableSpan {
        private SpanPurchaseBalance() {

        }

        public void onClick(View view) {
            //get credits
            TZLog.d("UtilSecretary", "purchase balance...link");
            AnalyticsLogger.getInstance().logEventWithDetails("secretary", "get_balance", null, 0);
            DTActivity activity = DTApplication.getInstance().getDtActivity();
            if (activity == null) {
                return;
            }


            TpClient.getInstance().getMyBalance();
            // The credits page opens with no preset values: null fields and 0.
            GaldeRiaHelper.openCreditsPage(activity, null, 0, null, null);
        }
    }

    public static class SpanCheckBalance extends ClickableSpan {
        private SpanCheckBalance() {

        }

        public void onClick(View view) {
            //get credits
            TZLog.d("UtilSecretary", "check balance...link");
            AnalyticsLogger.getInstance().logEventWithDetails("secretary", "get_balance", null, 0);
            DTActivity activity = DTApplication.getInstance().getDtActivity();
            if (activity == null) {
                return;
            }

            //get latest balance first
            TpClient.getInstance().getMyBalance();
            // Passing -1 opens the watch flow with no particular ad type.
            GaldeRiaHelper.launchSecretaryWatch(activity, -1, null);
        }
    }

    public static class SpanNewTask extends ClickableSpan {
        /**
         * Any int is accepted. The value decides the branch at click time, not at construction.
         */
        public int adType = 0;

        public SpanNewTask(int type) {
            adType = type;
        }

        public void onClick(View view) {
            TZLog.d("UtilSecretary", "NewTask... ad....link...adType=" + adType);
            AnalyticsLogger.getInstance().logEventWithDetails("secretary", "ad_task", null, 0);
            DTActivity activity = DTApplication.getInstance().getDtActivity();
            if (activity == null) {
                return;
            }

            // The AdTypeChecker test runs before the switch. A type it accepts always opens
            // LorvilorActivity, even if the same number is listed as a case below.
            if (AdTypeChecker.isSupportedAdType(adType)) {
                Intent experienceAdIntent = new Intent(activity, LorvilorActivity.class);
                activity.startActivity(experienceAdIntent);
            } else {
                switch (adType) {
                    case 11:
                    case 15:
                    case 12:
                    case 1:
                        // Types 11, 15, 12 and 1 pass their own value on to the watch flow.
                        GaldeRiaHelper.launchSecretaryWatch(activity, adType, null);
                        break;
                    case 17:
                        MediabrixManager.getSharedManager().showViews(activity, true);
                        break;
                    // Unlisted types do not pass their own adType on. They go through the same
                    // watch flow as -1, tagged "secretary_watch_ad".
                    default:
                        GaldeRiaHelper.launchSecretaryWatch(activity, -1, "secretary_watch_ad");
                }
            }
        }
    }


    public static class SpanToBlockForSencondInboundCall extends ClickableSpan {
        public String content = "";

        public SpanToBlockForSencondInboundCall(String con) {
            content = con;
        }

        @Override
        public void onClick(View view) {
            TZLog.d("UtilSecretary", "SpanToBlockForSencondInboundCall...link" + "...content=" + content);
            DTActivity activity = DTApplication.getInstance().getDtActivity();
            if (activity == null) {
                return;
            }


            // A value with no "&" makes contentArray[1] throw ArrayIndexOutOfBoundsException. A
            // null content throws on split. Both land in the catch below, so the click only logs.
            // Text after a second "&" is ignored.
            try {
                // content is "<private number>&<number to block>"
                String[] contentArray = content.split("&");
                String phoneNumber = contentArray[0];
                String blockPhone = contentArray[1];
                GaldeRiaItemOfMine priItem = GaldeRiaDataManager.getInstance().getItemByPhoneNumber(phoneNumber);
                // The block page opens only for a number that is found and has getIsExpire() == 0.
                // Any other expiry value also makes the click do nothing.
                if (priItem == null || priItem.getIsExpire() != 0) {
                    return;
                }
                Intent intent = GaldeRiaUtil.buildBlockNumberIntent(priItem, blockPhone);
                activity.startActivity(intent);
            } catch (Exception e) {
                TZLog.d("UtilSecretary", "SpanToBlockForSencondInboundCall...link" + "...Exception");
            }

        }
    }

    public static class SpanRecordingWillExpire extends ClickableSpan {
        private SpanRecordingWillExpire() {

        }

        public void onClick(View view) {
            TZLog.d("UtilSecretary", "SpanRecordingWillExpire....link");
            DTActivity activity = DTApplication.getInstance().getDtActivity();
            if (activity == null) {
                return;
            }

            Intent intent = new Intent(activity, CallRecordingsActivity.class);
            activity.startActivity(intent);
        }
    }

    public static class SpanCallRecordPlay extends ClickableSpan {
        private SpanCallRecordPlay() {

        }

        public void onClick(View view) {
            TZLog.d("UtilSecretary", "toplay call record....link");
            AnalyticsLogger.getInstance().logEventWithDetails("secretary", "record_play", null, 0);
            DTActivity activity = DTApplication.getInstance().getDtActivity();
            if (activity == null) {
                return;
            }

            Intent intent = new Intent(activity, CallRecordingsActivity.class);
            activity.startActivity(intent);
        }
    }

    public static class SpanEnableVoicemail extends ClickableSpan {
        public String phoneNumber;

        public SpanEnableVoicemail(String phone) {
            phoneNumber = phone;
        }

        public void onClick(View view) {
            TZLog.d("UtilSecretary", "SpanEnableVoicemail....link");
            AnalyticsLogger.getInstance().logEventWithDetails("secretary", "secretary_enable_voicemail", null, 0);
            DTActivity activity = DTApplication.getInstance().getDtActivity();
            if (activity == null) {
                return;
            }

            // The voicemail page opens only for a found number with getIsExpire() == 0. A null
            // item or any other expiry value returns silently.
            GaldeRiaItemOfMine priItem = GaldeRiaDataManager.getInstance().getItemByPhoneNumber(phoneNumber);
            if (priItem == null || priItem.getIsExpire() != 0) {
                return;
            }

            Intent intent = new Intent(activity, GaldeRiaVoiceMailActivity.class);
            intent.putExtra("GaldeRiaItemOfMine", priItem);
            // VoicemailType 1 is the same value used by RenewSpannVociemail.
            intent.putExtra("VoicemailType", 1);
            activity.startActivity(intent);

        }
    }


    public static class SpanExpireCredit extends ClickableSpan {

        public String url = "";
        public String title = "";

        public SpanExpireCredit(String ti, String temp) {
            title = ti;
            url = temp;
        }

        public void onClick(View view) {
            Bundle bundle = new Bundle();
            bundle.putString("title_text", title);
            bundle.putString("URL", url);

            Intent intent = new Intent(DTApplication.getInstance().getDtActivity(), WebViewActivity.class);
            intent.putExtras(bundle);
            DTApplication.getInstance().getDtActivity().startActivity(intent);
        }
    }

    public static class SpanPortoutGuide extends ClickableSpan {
        public String phoneNumber;
        public int messageType;

        public SpanPortoutGuide(String phone, int msgType) {
            phoneNumber = phone;
            messageType = msgType;
        }

        public void onClick(View view) {
            GaldeRiaItemOfMine item = GaldeRiaNumberManager.getInstance().getMineByPhoneNumber(phoneNumber);
            if (null != item) {
                DTActivity activity = DTApplication.getInstance().getDtActivity();
                // For message types 1048632, 1048633 and 1048634, a number already ported out gets
                // the success dialog and stops. This check comes before the expiry check, so an
                // expired number that was ported out still sees success.
                if (messageType == 1048632 || messageType == 1048634 || messageType == 1048633) {
                    if (item.portouted) {
                        DialogUtil.showPortedOutSucceedDialog(activity);
                        return;
                    }
                }

                // Only getIsExpire() == 1 blocks the port-out request. Other values go on to the
                // apply page.
                if (item.getIsExpire() == 1) {
                    String phoneNumberForPort = DtUtil.getFormatedGaldeRiaNumber(phoneNumber);
                    //show port out in expire state dialog
                    DialogUtil.showPortedOutNotAllowedDialog(activity, phoneNumberForPort);
                    return;
                }

                Intent intent = new Intent(activity, ApplyPortoutNumberActivity.class);
                intent.putExtra("GaldeRiaItemOfMine", item);
                // Only type 1048634 marks the request as a resubmission.
                if (1048634 == messageType) {
                    // The extra is set only for this type. Other types leave it absent rather than
                    // false.
                    intent.putExtra("reSubmit", true);
                }
                activity.startActivity(intent);
            } else {
                DTActivity activity = DTApplication.getInstance().getDtActivity();
                if (messageType == 1048632 || messageType == 1048634 || messageType == 1048633) {
                    String phoneNumberForPort = DtUtil.getFormatedGaldeRiaNumber(phoneNumber);
                    DialogUtil.showPortedOutNumberDeletedDialog(activity, phoneNumberForPort);
                }
            }

        }
    }

    public static class SpanGetPrivateNumberWillExpire extends ClickableSpan {
        public String phoneNumber;

        public SpanGetPrivateNumberWillExpire(String phone) {
            phoneNumber = phone;
        }

        public void onClick(View view) {
            AnalyticsLogger.getInstance().logEventWithDetails("secretary", "private_num_will_expire", null, 0);
            DTActivity activity = DTApplication.getInstance().getDtActivity();
            if (activity == null) {
                return;
            }


            GaldeRiaItemOfMine item = GaldeRiaNumberManager.getInstance().getMineByPhoneNumber(phoneNumber);
            if (null != item) {
                // Pay type 1 always goes to the renew page. Other pay types open the buy page only
                // when getPayTypeForUi gives a value above 0. Zero or below does nothing.
                if (item.getPayType() == 1) {
                    Intent intent = new Intent(activity, RenewFreeTwoWeaksPhoneActivity.class);
                    intent.putExtra("GaldeRiaItemOfMine", item);
                    activity.startActivity(intent);
                } else {
                    int UIType = GaldeRiaUtil.getPayTypeForUi(item.getPayType());
                    // The UI type comes from the pay type, and a non-positive result means no
                    // page.
                    if (UIType > 0) {
                        // An Intent's component needs only the package, so the application context
                        // names the same target as the activity would. The activity still does the
                        // start.
                        Intent intent = new Intent(DTApplication.getInstance(), GaldeRiaBuyActivity.class);
                        intent.putExtra("GaldeRiaItemOfMine", item);
                        intent.putExtra("TypeUI", UIType);
                        activity.startActivity(intent);
                    }
                }
            }
        }
    }

    public static class SpanPrivateNumberExpired extends ClickableSpan {
        public String phoneNumber;

        public SpanPrivateNumberExpired(String phone) {
            phoneNumber = phone;
        }

        public void onClick(View view) {
            AnalyticsLogger.getInstance().logEventWithDetails("secretary", "private_num_expired", null, 0);
            DTActivity activity = DTApplication.getInstance().getDtActivity();
            if (activity == null) {
                return;
            }

            GaldeRiaItemOfMine item = GaldeRiaNumberManager.getInstance().getMineByPhoneNumber(phoneNumber);
            TZLog.d("UtilSecretary", "item:" + item);
            // A number that is found but whose getIsExpire() is not 1 does nothing. A number that
            // is not found sends the user to get a new one.
            if (null != item) {
                Intent intent = new Intent(activity, GaldeRiaBuyActivity.class);
                TZLog.i("UtilSecretary", "SpanPrivateNumberExpired...click...payType=" + item.getPayType() + "; phoneNumber=" + phoneNumber);
                if (item.getIsExpire() == 1) {
                    // The UI type for an expired number is worked out from its pay type.
                    int UIType = GaldeRiaUtil.getUiTypeForExpired(item.getPayType());
                    intent.putExtra("GaldeRiaItemOfMine", item);
                    intent.putExtra("TypeUI", UIType);
                    activity.startActivity(intent);
                }
            } else {
                Intent intent = new Intent(activity, GaldeRiaGetActivity.class);
                activity.startActivity(intent);
            }
        }
    }


    public static class SpanConditionOfPrivateNumber extends ClickableSpan {
        public String phonenumber;

        public SpanConditionOfPrivateNumber(String number) {
            phonenumber = number;
        }

        public void onClick(View view) {
            AnalyticsLogger.getInstance().logEventWithDetails("secretary", "private_num_condition", null, 0);
            DTActivity activity = DTApplication.getInstance().getDtActivity();
            if (activity == null) {
                return;
            }

            GaldeRiaItemOfMine item = GaldeRiaNumberManager.getInstance().getMineByPhoneNumber(phonenumber);
            if (null != item) {
                // Pay type 1 goes to the renew page here too. Every other pay type sees the
                // conditions page.
                if (item.getPayType() == 1) {
                    Intent intent = new Intent(activity, RenewFreeTwoWeaksPhoneActivity.class);
                    intent.putExtra("GaldeRiaItemOfMine", item);
                    activity.startActivity(intent);
                } else {
                    // This is reached only for numbers whose pay type is not 1.
                    GaldeRiaConditionsActivity.startWithPhoneItem(activity, item);
                }
            }
        }
    }


    /**
     * go to check out prom.
     */
    public static class SpanCheckOutProm extends ClickableSpan {


        public InteTopupPromotion prom;

        public SpanCheckOutProm(InteTopupPromotion prom) {
            this.prom = prom;
        }

        @Override
        public void onClick(View view) {
            DTActivity activity = DTApplication.getInstance().getDtActivity();
            if (activity == null) {
                return;
            }


            // A true result stops the click. The send-money page opens only when this returns
            // false.
            if (DialogUtil.showTopUpMustBindDialog(activity)) {
                return;
            }

            Intent intent = new Intent(activity, InteTopupSendMoneyActivity.class);
            // The promotion is handed to the send-money page under "pushedProm".
            intent.putExtra("pushedProm", prom);
            activity.startActivity(intent);
        }
    }


    /**
     * For topup service charge
     */
    public static class SpanChargeDetail extends ClickableSpan {
        public InteTopupChargeModel model;

        public SpanChargeDetail(InteTopupChargeModel model) {
            this.model = model;
        }

        @Override
        public void onClick(View view) {
            DTActivity activity = DTApplication.getInstance().getDtActivity();
            if (activity == null) {
                return;
            }
            Intent intent = new Intent(activity, InteTopupSendMoneyActivity.class);
            // The charge model is handed to the send-money page under "chargeModel", with no
            // binding check.
            intent.putExtra("chargeModel", model);
            activity.startActivity(intent);
        }
    }


    /**
     * go to link a second phone.
     */
    public static class SpanBindPhone extends ClickableSpan {

        private SpanBindPhone() {

        }

        @Override
        public void onClick(View view) {
            DTActivity activity = DTApplication.getInstance().getDtActivity();
            Intent intent;
            // A user with an empty VoIP number goes to the link page with TypeLinkPhone 1. Anyone
            // else goes to the page for adding more numbers.
            if(AppInfo.getInstance().getVoipNumber().isEmpty()){
                Bundle bundle = new Bundle();
                bundle.putInt("TypeLinkPhone",1);
                intent = new Intent(activity,LinkSecondPhoneActivity.class);
                intent.putExtras(bundle);
            }else{
                intent = new Intent(activity,MoreBindSecondPhoneNumActivity.class);
            }

            activity.startActivity(intent);


        }
    }

    //call enable for china
    public static class SpanCallEnableChina extends ClickableSpan {

        private SpanCallEnableChina() {

        }

        @Override
        public void onClick(View view) {
            DialogUtil.showCallerIdChinaDialog(DTApplication.getInstance().getDtActivity());
        }
    }

    /**
     * opens the conference details, unless the conference was cancelled
     */
    public static class SpanConferenceDetail extends ClickableSpan {

        public String conferenceId;

        public SpanConferenceDetail(String conferenceId) {
            this.conferenceId = conferenceId;
        }

        @Override
        public void onClick(View view) {
            // The stored JSON is parsed again on every click, so the status check sees the store
            // as it is at click time, not when the span was made.
            String conferenceStr = ConferenceStore.getConference(conferenceId);
            Conference conference = new Conference();
            conference.parseJson(conferenceStr);
            // Status 4 shows a toast instead of opening the page.
            if (conference.status == 4) {
                Toast.makeText(DTApplication.getInstance().getDtActivity(), DTApplication.getInstance().getDtActivity().getString(StringIds.conference_call_not_exist),
                        Toast.LENGTH_SHORT).show();
                return ;
            }
            Intent intent = new Intent(DTApplication.getInstance().getDtActivity(), ConferenceDetailActivity.class);
            intent.putExtra("conference_id", conferenceId);
            // The key "need refresh" contains a space. It must match the reading side exactly.
            intent.putExtra("need refresh", true);
            DTApplication.getInstance().getDtActivity().startActivity(intent);
        }

    }

    /**
     * opens the conference reminders, unless the conference was cancelled
     */
    public static class SpanConferenceRemind extends ClickableSpan {

        public String conferenceId;

        public SpanConferenceRemind(String conferenceId) {
            this.conferenceId = conferenceId;
        }

        @Override
        public void onClick(View view) {
            // The same store lookup and status-4 check guard the reminder list as the detail page.
            String conferenceStr = ConferenceStore.getConference(conferenceId);
            Conference conference = new Conference();
            conference.parseJson(conferenceStr);
            if (conference.status == 4) {
                Toast.makeText(DTApplication.getInstance().getDtActivity(), DTApplication.getInstance().getDtActivity().getString(StringIds.conference_call_not_exist),
                        Toast.LENGTH_SHORT).show();
                return ;
            }
            Intent intent = new Intent(DTApplication.getInstance().getDtActivity(), ConferenceRemindListActivity.class);
            intent.putExtra("conference_id", conferenceId);
            DTApplication.getInstance().getDtActivity().startActivity(intent);
        }
    }

    /**
     * the span for an expired private number
     *
     */
    public static class CAPrivateNumberExpiredSpan extends ClickableSpan {
        public String phoneNumber;

        public CAPrivateNumberExpiredSpan(String phone) {
            phoneNumber = phone;
        }

        public void onClick(View view) {
            DTActivity activity = DTApplication.getInstance().getDtActivity();
            Intent intent = new Intent(activity, GaldeRiaChooseActivity.class);
            // The apply type is always 2 here. The span's phoneNumber plays no part in the click.
            intent.putExtra("applyPhoneType", 2);
            activity.startActivity(intent);
        }
    }

    /**
     * the span for an expired UK private number
     *
     */
    public static class SpanUKPrivateNumberExpired extends ClickableSpan {
        public String phoneNumber;

        public SpanUKPrivateNumberExpired(String phone) {
            phoneNumber = phone;
        }

        public void onClick(View view) {
            // Opens the apply page with mode 3. The span's phoneNumber plays no part in the click.
            ApplyUKGaldeRiaActivity.launch(DTApplication.getInstance().getDtActivity(), 3);
        }
    }


    public static class SpanForgGoogleVoice extends ClickableSpan {
        public String phoneNumber;
        public int msgType;

        public SpanForgGoogleVoice(String phone, int mType) {
            phoneNumber = phone;
            msgType = mType;
        }

        public void onClick(View view) {
            DTActivity activity = DTApplication.getInstance().getDtActivity();
            if (activity == null) {
                return;
            }


            GaldeRiaItemOfMine item = GaldeRiaNumberManager.getInstance().getMineByPhoneNumber(phoneNumber);

            if (null != item) {
                // The message type picks the action, and each case applies its own checks. Types
                // 319 to 321 open the transfer page with its condition page whatever the number's
                // expiry or suspend state. The other cases first stop on an expired number. An
                // unknown type does nothing, and so does a number not found in
                // GaldeRiaNumberManager.
                switch (msgType) {
                    case 319:
                    case 320:
                    case 321: {
                        Intent intent = new Intent(activity, TransferGVNumberActivity.class);
                        // The condition page is shown first, not the transfer form.
                        intent.putExtra("initConditionPage", true);
                        activity.startActivity(intent);
                    }
                    break;
                    case 318:
                    case 10100: {
                        // Types 318 and 10100 share this block. Expired or suspended numbers end
                        // the click silently.
                        if (item.getIsExpire() == 1) {
                            return;
                        }

                        if (item.isSuspendFlag()) {
                            return;
                        }

                        // Only port status 2 or 0 opens the state page for type 318 or 10100. Any
                        // other status falls through to break, so the click does nothing.
                        if (item.getPortStatus() == 2 || item.getPortStatus() == 0)
                        {
                            Intent intent = new Intent(activity, TransferGVNumberStateActivity.class);
                            intent.putExtra("GaldeRiaItemOfMine", item);
                            activity.startActivity(intent);
                            return;
                        }
                    }
                    break;
                    case 324: {
                        TZLog.d("UtilSecretary", "isSuspend:" + item.isSuspendFlag() + "; isExpire:" + item.getIsExpire());
                        if (item.getIsExpire() == 1) {
                            return;
                        }

                        // For type 324 the only visible action is the reactivate dialog for a
                        // suspended, unexpired number. An active number does nothing here.
                        if (item.isSuspendFlag()) {
                            GaldeRiaNumberManager.getInstance().showGvSuspendedReactivateDialog();
                            return;
                        }
                    }
                    break;
                    case 317: {
                        if (item.getIsExpire() == 1) {
                            return;
                        }

                        if (item.isSuspendFlag()) {
                            return;
                        }

                        // Type 317 opens the settings page only for port status 1. Expired or
                        // suspended numbers were already turned away above.
                        if (item.getPortStatus() == 1)
                        {
                            Intent intent = new Intent(activity, GaldeRiaSettingActivity.class);
                            intent.putExtra("GaldeRiaItemOfMine", item);
                            activity.startActivity(intent);
                            return;
                        }
                    }
                    break;
                    default:
                        break;
                }
            } else {
                TZLog.i("UtilSecretary", "item is null");
            }
        }
    }


    public static class SpanWatchVedio extends ClickableSpan {
        private SpanWatchVedio() {
        }

        public void onClick(View view) {
            TZLog.d("UtilSecretary", "WatchVedioSpan....link");
            AnalyticsLogger.getInstance().logEventWithDetails("secretary", "watch_vedio", null, 0);
            DTActivity activity = DTApplication.getInstance().getDtActivity();
            if (activity == null) {
                return;
            }
            // The watch flow gets -1 and the "secretary_watch_vedio" tag, so it can be told apart
            // from the ad task flow.
            GaldeRiaHelper.launchSecretaryWatch(activity, -1, "secretary_watch_vedio");
        }
    }


    /**
     * go to the voicemail page of the number.
     */
    public static class RenewSpannVociemail extends ClickableSpan {

        public String _phonenumber;

        public RenewSpannVociemail(String numb) {
            _phonenumber = numb;
        }

        @Override
        public void onClick(View view) {
            // The number is checked before the activity. Only a found number with getIsExpire() ==
            // 0 opens voicemail, with VoicemailType 1 as in SpanEnableVoicemail.
            GaldeRiaItemOfMine priItem = GaldeRiaDataManager.getInstance().getItemByPhoneNumber(_phonenumber);
            if (priItem == null || priItem.getIsExpire() != 0) {
                return;
            }

            DTActivity activity = DTApplication.getInstance().getDtActivity();
            if (activity == null) {
                return;
            }

            Intent intent = new Intent(activity, GaldeRiaVoiceMailActivity.class);
            intent.putExtra("GaldeRiaItemOfMine", priItem);
            intent.putExtra("VoicemailType", 1);
            activity.startActivity(intent);
        }
    }


    /**
     * order international plan
     */
    public static class SpanOrderInternationalPlan extends ClickableSpan {
        private SpanOrderInternationalPlan() {
        }

        public void onClick(View view) {
            DTApplication.getInstance().getDtActivity();
        }
    }
    /**
     * pick number for plan
     */
    public static class SpanPickNumberForPlan extends ClickableSpan {
        public String phoneNumber;
        public SpanPickNumberForPlan(String phone) {
            phoneNumber = phone;
        }

        public void onClick(View view) {
            // A throwaway item with only phoneNumber set serves as the lookup key for PlanDao. No
            // stored number is read.
            GaldeRiaItemOfMine privateNumber = new GaldeRiaItemOfMine();
            privateNumber.phoneNumber = phoneNumber;
            PhoneNumberPlan plan = PlanDao.getPlanForPhoneNumber(privateNumber);
            if (plan != null) {
                // The plan page opens only when a plan exists and its status is 4. Any other
                // status does nothing.
                if (plan.getStatus() == 4) {
                    PhonePlanManager.openPlanActivity(DTApplication.getInstance().getDtActivity(), plan);
                }
            }
        }
    }


    /**
     * choose plan for number
     */
    public static class SpanChoosePlanForNumber extends ClickableSpan {
        public String phoneNumber;
        public SpanChoosePlanForNumber(String phone) {
            phoneNumber = phone;
        }

        public void onClick(View view) {
            // The lookup uses findItemByPhoneNumber rather than getItemByPhoneNumber. A number
            // that is not found ends the click.
            GaldeRiaItemOfMine privateNumber = GaldeRiaDataManager.getInstance().findItemByPhoneNumber(phoneNumber);
            if (privateNumber == null) {
                return;
            }

            PhoneNumberPlan plan = PlanDao.getPlanForPhoneNumber(privateNumber);
            if (plan != null) {
                // A found plan of type 2 does nothing. Any other type opens the number's page. A
                // number with no plan also does nothing.
                if (plan.getType() != 2) {
                    GaldeRiaHelper.openGaldeRiaFromMine(DTApplication.getInstance().getDtActivity(), privateNumber);
                }
            }
        }
    }
}
