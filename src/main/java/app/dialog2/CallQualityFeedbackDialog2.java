/*
 * Runs the rating dialog shown after a call, for callType 1 (uses pstnCallInfo) or callType 2
 * (uses freeCallInfo), then sends the user to a follow-up dialog or screen that depends on the
 * rating. show() inflates the layout, wires the rows and buttons to onClick, and keeps the
 * resulting CustomDialog in feedbackDialog, which later steps dismiss. Tapping a row stores 0 to 3
 * in rating and mirrors it on the radio buttons. Submit reports the rating and logs analytics.
 * Ratings 0 or 1 then go through handleDismiss; ratings 2 or 3 lead to a multi-rates, call-test,
 * recommend or report dialog. The call info setters must run before submit, or reporting and the
 * info-dependent follow-ups are skipped.
 */
package app.dialog2;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;

import app.resources.AppResources;
import app.activation.ActivationUtil;
import app.analytics.AnalyticsLogger;
import app.call.CallRateInfo;
import app.call.FreeCallInfo;
import app.call.PhoneNumberInfo;
import app.call.PstnCallInfo;
import app.call.PstnCallManager;
import app.call.RateManager;
import app.call.feedback.CallQualityFeedbackMgr;
import app.core.AppInfo;
import app.core.MultiRatesDialogConfigManager;
import dialog.action.DialogAction;
import dialog.action.DialogActionQueue;
import app.galderia.GaldeRiaNumberManager;
import app.settings.AppConstants;
import app.lorvilor.LorviLorManager;
import app.telos.galderia.GaldeRiaHelper;
import app.util.BroadcastActions;
import app.util.CallRatesUtil;
import app.util.DialogUtil;
import app.util.LocalInfoPrefs;

import java.util.Date;

import me.elrania.app.im.activity.CallActivity;
import me.elrania.app.im.activity.CallTestActivity;
import me.elrania.app.im.activity.DTActivity;
import me.elrania.app.im.activity.GaldeRiaGetActivity;
import me.elrania.app.im.call.PSTNCallBase;
import me.elrania.app.im.datatype.DTPstnCallQualityFeedbackCmd;
import me.elrania.app.im.manager.DTApplication;
import me.elrania.app.im.telos.model.PhoneNumberPlan;
import me.elrania.app.im.tp.TpClient;
import me.elrania.app.im.util.DTSystemContext;
import me.elrania.app.im.util.DtUtil;
import me.syvovik.app.im.log.TZLog;

/**
 * Extends BaseDialog but puts its content in a separate CustomDialog built in show(). The fields
 * hold that content's views and the per-call state that onClick and the follow-up methods share.
 */
public class CallQualityFeedbackDialog2 extends BaseDialog implements View.OnClickListener {
    /**
     * -1 means nothing chosen; 0 excellent, 1 good, 2 poor, 3 bad. Only the row clicks in onClick
     * set it.
     */
    public int rating = -1;
    /**
     * Reset in show() from AppInfo.getConfirmed(); while false, onKeyDown consumes the back key.
     */
    public boolean cancelable = false;
    /**
     * When true, the report dialog gets setNeedChangeSoftInput(true).
     */
    public boolean fullScreen = false;

    public ImageView closeButton;
    public Button submitButton;
    public LinearLayout excellentLayout;
    public LinearLayout goodLayout;
    public LinearLayout poorLayout;
    public LinearLayout badLayout;

    public RadioButton excellentRadio;
    public RadioButton goodRadio;
    public RadioButton poorRadio;
    public RadioButton badRadio;

    /**
     * Created in show(); onClick and showRecommendDialog dismiss it, so both must run after
     * show().
     */
    public CustomDialog feedbackDialog;
    public PstnCallInfo pstnCallInfo;
    public FreeCallInfo freeCallInfo;

    public Activity activity;
    /**
     * 1 selects the pstnCallInfo paths, 2 the freeCallInfo paths; any other value skips the
     * type-specific reporting and follow-ups.
     */
    public int callType;

    public CallQualityFeedbackDialog2(Context context, int theme, int callType) {
        super(context, theme);
        // The context must be an Activity, or this cast throws ClassCastException. The activity
        // inflates views, fetches strings and starts screens.
        this.activity = (Activity) context;
        this.callType = callType;
    }

    /**
     * Clears all four radios, then checks the one for the index. Any non-negative index enables
     * submit at full opacity. Only onClick calls this, with 0 to 3.
     */
    public final void selectRating(int selectedRating) {
        clearRatingSelection();

        switch (selectedRating) {
            case 0:
                excellentRadio.setChecked(true);
                break;
            case 1:
                goodRadio.setChecked(true);
                break;
            case 2:
                poorRadio.setChecked(true);
                break;
            case 3:
                badRadio.setChecked(true);
                break;
        }

        // Alpha 255 is fully opaque, undoing the 100 set in show() while nothing was chosen.
        if (selectedRating >= 0) {
            submitButton.setEnabled(true);
            submitButton.getBackground().setAlpha(255);
        }
    }

    public void setPstnCallInfo(PstnCallInfo pstnCallInfo) {
        this.pstnCallInfo = pstnCallInfo;
    }

    public void setFreeCallInfo(FreeCallInfo freeCallInfo) {
        this.freeCallInfo = freeCallInfo;
    }

    public void setFullScreen(boolean fullScreen) {
        this.fullScreen = fullScreen;
    }

    /**
     * Shows a CallQualityToGetCreditsDialog labelled with the country code, a space and the
     * number. Touch outside does not close it. A null info shows nothing.
     */
    public final void showCreditsDialog(PhoneNumberInfo info) {
        if (info == null) {
            return;
        }

        String countryCode = info.getCountryCode();
        String phoneNumber = info.getNumber();
        // Putting the literal first keeps a null country code from throwing. Only code "1"
        // reformats the number.
        if ("1".equals(countryCode)) {
            phoneNumber = ActivationUtil.formatUsaPhoneNumber(info.getNumber());
        }
        // For country code "44" and number "2071234567" the label is "44 2071234567".
        String numberText = String.format("%s %s", countryCode, phoneNumber);
        CallQualityToGetCreditsDialog dialog = new CallQualityToGetCreditsDialog(activity, AppResources.StyleRes.dialog, numberText);
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
    }

    /**
     * Offers to open CallTestActivity. Nothing shows while the app is in the background or without
     * an activity, and each button logs its own analytics event.
     */
    public void showPostCallTestDialog() {
        if (DTApplication.getInstance().isInBackground() || activity == null) {
            return;
        }

        AnalyticsLogger.getInstance().logEventWithDetails("pstn_call", "pstn_call_event_post_call_test_dialog", null, 0L);

        CustomDialog.createWithNoteAndTwoButtons(activity, activity.getString(AppResources.StringIds.post_call_test_dialog_title),
                activity.getString(AppResources.StringIds.post_call_test_dialog_content),
                null,
                activity.getString(AppResources.StringIds.cancel),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        AnalyticsLogger.getInstance().logEventWithDetails("pstn_call", "pstn_call_event_post_call_test_dialog_cancel", null, 0L);
                        dialog.dismiss();
                    }
                },
                activity.getString(AppResources.StringIds.post_call_test_dialog_btn_test),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        AnalyticsLogger.getInstance().logEventWithDetails("pstn_call", "pstn_call_event_post_call_test_dialog_launch", null, 0L);
                        dialog.dismiss();
                        Intent i = new Intent(activity, CallTestActivity.class);
                        activity.startActivity(i);
                    }
                });
    }

    /**
     * Dismisses the rating dialog, then offers another way to call. AppInfo's dial-in support
     * picks the dial-in strings; otherwise the callback strings are used. The positive button only
     * broadcasts ACTION_RECOMMEND_CALL_METHOD and does not dismiss the dialog itself.
     */
    public final void showRecommendDialog() {
        TZLog.d("CallQualityFeedbackDialog", "showRecommendDialog");
        feedbackDialog.dismiss();

        String reToRecharge;
        String recommendMsg;
        String positiveMsg;

        boolean isDialInSupport = AppInfo.getInstance().isDialInSupported();

        if (isDialInSupport) {
            reToRecharge = activity.getString(AppResources.StringIds.keypad_guide_third_sub3din);
            recommendMsg = activity.getString(AppResources.StringIds.call_quality_recommend_din);
            positiveMsg = activity.getString(AppResources.StringIds.call_quality_recommend_din_choose);
        } else {
            reToRecharge = activity.getString(AppResources.StringIds.keypad_callback);
            recommendMsg = activity.getString(AppResources.StringIds.call_quality_recommend_callback);
            positiveMsg = activity.getString(AppResources.StringIds.call_quality_recommend_callback_choose);
        }

        Dialog dialog = CustomDialog.createWithNoteAndTwoButtons(activity, reToRecharge,
                recommendMsg, null,
                activity.getString(AppResources.StringIds.cancel),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                },
                positiveMsg,
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        Intent i = new Intent();
                        i.setAction(BroadcastActions.ACTION_RECOMMEND_CALL_METHOD);
                        activity.sendBroadcast(i);
                    }
                });

        // Touch outside is disabled only when a dialog came back.
        if (dialog != null) {
            dialog.setCanceledOnTouchOutside(false);
        }
    }

    /**
     * Opens ReportCallQualityDialog with the call info for the given type. For type 2 or 1 it
     * returns without showing anything when that info is null. Any other type shows the dialog
     * with no call info attached.
     */
    public final void showReportCallQualityDialog(int callType) {
        TZLog.d("CallQualityFeedbackDialog", "toShowReportCallQualityDialog");

        ReportCallQualityDialog dialog = new ReportCallQualityDialog(activity, AppResources.StyleRes.dialog_new);
        if (fullScreen) {
            dialog.setNeedChangeSoftInput(true);
        }
        if (callType == 2) {
            if (freeCallInfo == null) {
                return;
            }
            dialog.setFreeCallInfo(freeCallInfo);
            // The current epoch milliseconds go to syncLastLogin for free calls and to
            // syncDuration for PSTN calls. Each runs only after its info is known to be present.
            AppInfo.getInstance().syncLastLogin(new Date().getTime());
        } else if (callType == 1) {
            if (pstnCallInfo == null) {
                return;
            }
            dialog.setCallInfo(pstnCallInfo);
            AppInfo.getInstance().syncDuration(new Date().getTime());
        }
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
    }

    /**
     * Close dismisses the dialog and runs handleDismiss. Each row records its rating index. Submit
     * reports, dismisses, then branches on the stored rating.
     */
    @Override
    public void onClick(View v) {
        int id = v.getId();

        if (id == AppResources.IdRes.iv_close) {
            feedbackDialog.dismiss();
            handleDismiss();

        } else if (id == AppResources.IdRes.ll_excellent) {
            rating = 0;
            selectRating(0);

        } else if (id == AppResources.IdRes.ll_good) {
            rating = 1;
            selectRating(1);

        } else if (id == AppResources.IdRes.ll_poor) {
            rating = 2;
            selectRating(2);

        } else if (id == AppResources.IdRes.ll_bad) {
            rating = 3;
            selectRating(3);

        } else if (id == AppResources.IdRes.btn_submit) {

            // With rating -1 no case matches and the event id stays empty, though show() disables
            // submit until a row is picked.
            String eventId = "";
            // Poor (2) and bad (3) count as bad. These also log an rtcping bad_call_quality event
            // when the call carries a signal tag or extra data.
            boolean isBadRating = false;

            switch (rating) {
                case 0:
                    eventId = "call_quality_excelent";
                    break;
                case 1:
                    eventId = "call_quality_good";
                    break;
                case 2:
                    eventId = "call_quality_poor";
                    isBadRating = true;
                    break;
                case 3:
                    eventId = "call_quality_bad";
                    isBadRating = true;
                    break;
            }

            // The rating is stored on the call info before the report method serialises that same
            // object.
            if (callType == 1) {
                AnalyticsLogger.getInstance().logEventWithDetails("pstn_call", eventId, null, 0L);
                if (pstnCallInfo != null) {
                    pstnCallInfo.setCallQuality(rating);
                    reportPstnCallQuality();

                    if (pstnCallInfo.getSignalTag() != null && isBadRating) {
                        AnalyticsLogger.getInstance().logEventFull("rtcping", "bad_call_quality", pstnCallInfo.getSignalTag(), 0L);
                    }
                }
            } else if (callType == 2) {
                AnalyticsLogger.getInstance().logEventWithDetails("free_elrania_call", eventId, null, 0L);
                TZLog.d("CallQualityFeedbackDialog", "onClick, click submit, dTCallConnectedInfo:" + eventId);
                if (freeCallInfo != null) {
                    freeCallInfo.setCallQuality(rating);
                    reportFreeCallQuality();
                    if (freeCallInfo.getExtraData() != null && isBadRating) {
                        AnalyticsLogger.getInstance().logEventFull("rtcping", "bad_call_quality", freeCallInfo.getExtraData(), 0L);
                    }
                }
            }

            feedbackDialog.dismiss();

            int currentRating = rating;

            // For ratings 0 and 1, if handleDismiss opened neither the GaldeRia screen nor a
            // credits dialog, a CallQualityFeedbackDialog is shown and
            // saveHasShowAfterCallShareDialog(true) is stored. LorviLorManager is notified either
            // way.
            if (currentRating == 0 || currentRating == 1) {

                boolean hasShow = this.handleDismiss();
                if (!hasShow) {
                    CallQualityFeedbackDialog callQualityFeedbackDialog = new CallQualityFeedbackDialog(activity, AppResources.StyleRes.dialog_new);
                    callQualityFeedbackDialog.setCanceledOnTouchOutside(false);
                    callQualityFeedbackDialog.show();
                    LocalInfoPrefs.saveHasShowAfterCallShareDialog(true);
                }

                LorviLorManager.getInstance().handleGoodCallQualitySelected();

            } else if (currentRating >= 2) {

                // For ratings 2 and 3, PSTN calls try in order: the multi-rates call-again dialog,
                // then the post-call test dialog while AppInfo.getDisplayed() is set, then
                // checkShowReportCallQualityDialog. Free calls go straight to the report dialog.
                int currentCallType = callType;
                if (currentCallType == 1) {

                    // The multi-rates dialog needs a session status of at least 2, rate level id
                    // 1001 and approval from MultiRatesDialogConfigManager. The rate shown is
                    // looked up for the calling phone number.
                    if (pstnCallInfo != null && pstnCallInfo.getSessionStatus() >= 2
                            && pstnCallInfo.getRateLevelId() == 1001
                            && MultiRatesDialogConfigManager.getInstance().canShowPoorQualityDialog()) {

                        CallRateInfo rateInfo = RateManager.getInstance()
                                .getCallRateOfPhoneNumber(pstnCallInfo.getCallingPhoneNumber());

                        // With no top activity, the app in the background, or CallActivity on top,
                        // the dialog is queued on DialogActionQueue; otherwise it shows now. The
                        // queued action fetches the top activity again when it runs instead of
                        // using the activity passed to show.
                        DTActivity topActivity = DTApplication.getInstance().getDtActivity();
                        if (topActivity == null || DTApplication.getInstance().isInBackground()
                                || (topActivity != null && topActivity instanceof CallActivity)) {

                            DialogActionQueue.getInstance().enqueue(new DialogAction() {
                                @Override
                                public void show(Activity activity) {
                                    DialogUtil.showMultiRatesCallAgainDialog(
                                            DTApplication.getInstance().getDtActivity(),
                                            CallRatesUtil.formatUnits(rateInfo.getRate()));
                                }
                            });
                        } else {
                            DialogUtil.showMultiRatesCallAgainDialog(
                                    DTApplication.getInstance().getDtActivity(),
                                    CallRatesUtil.formatUnits(rateInfo.getRate()));
                        }

                    } else if (AppInfo.getInstance().getDisplayed()) {

                        // Clearing the flag before showing makes the call-test prompt appear once
                        // until the flag is set again.
                        AppInfo.getInstance().setDisplayed(false);
                        showPostCallTestDialog();

                    } else {
                        checkShowReportCallQualityDialog(this.callType);
                    }

                } else if (currentCallType == 2) {

                    showReportCallQualityDialog(currentCallType);
                }
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Returning true consumes the back key, so this dialog cannot be backed out of until the
        // user is confirmed.
        if (KeyEvent.KEYCODE_BACK == keyCode && !cancelable) {
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Returns true when it opened a follow-up: the GaldeRia get screen for an eligible user, or a
     * credits dialog that shouldShowCreditsDialog shows itself. Enabling GaldeRiaNumberManager
     * first also makes isFreeCallbackEligible return false on later calls, since it checks
     * isEnabled().
     */
    public final boolean handleDismiss() {
        boolean handled = false;

        if (isFreeCallbackEligible()) {
            GaldeRiaNumberManager.getInstance().setEnabled(true);
            openGaldeRiaGet();
            handled = true;
        } else if (shouldShowCreditsDialog()) {
            handled = true;
        }

        return handled;
    }

    @Override
    public void show() {
        // The views are inflated fresh on each show() and the fields replaced, so selectRating and
        // clearRatingSelection work only after show().
        View root = View.inflate(activity, AppResources.LayoutRes2.call_quality_feedback_dialog, null);

        closeButton    = (ImageView) root.findViewById(AppResources.IdRes.iv_close);
        excellentLayout = (LinearLayout) root.findViewById(AppResources.IdRes.ll_excellent);
        goodLayout     = (LinearLayout) root.findViewById(AppResources.IdRes.ll_good);
        poorLayout     = (LinearLayout) root.findViewById(AppResources.IdRes.ll_poor);
        badLayout      = (LinearLayout) root.findViewById(AppResources.IdRes.ll_bad);

        excellentRadio = (RadioButton) root.findViewById(AppResources.IdRes.rb_excellent);
        goodRadio      = (RadioButton) root.findViewById(AppResources.IdRes.rb_good);
        poorRadio      = (RadioButton) root.findViewById(AppResources.IdRes.rb_poor);
        badRadio       = (RadioButton) root.findViewById(AppResources.IdRes.rb_bad);

        submitButton   = (Button) root.findViewById(AppResources.IdRes.btn_submit);

        // The close icon and back-key cancelling both follow AppInfo.getConfirmed(); an
        // unconfirmed user has to submit a rating.
        boolean isConfirmed = AppInfo.getInstance().getConfirmed();
        cancelable = isConfirmed;
        closeButton.setVisibility(isConfirmed ? View.VISIBLE : View.GONE);

        // Prevent interaction with radio buttons directly (selection handled by layout clicks)
        excellentRadio.setClickable(false);
        goodRadio.setClickable(false);
        poorRadio.setClickable(false);
        badRadio.setClickable(false);

        if (rating == -1) {
            submitButton.setEnabled(false);
            // Dim the submit button when no rating is selected
            submitButton.getBackground().setAlpha(100);
        }

        closeButton.setOnClickListener(this);
        submitButton.setOnClickListener(this);
        excellentLayout.setOnClickListener(this);
        goodLayout.setOnClickListener(this);
        poorLayout.setOnClickListener(this);
        badLayout.setOnClickListener(this);

        // Each show() tells CallQualityFeedbackMgr that feedback was requested for this call type.
        if (callType == 1) {
            CallQualityFeedbackMgr.getInstance().recordPstnFeedback();
        } else if (callType == 2) {
            CallQualityFeedbackMgr.getInstance().recordFreecallFeedback();
        }

        CustomDialog.Builder builder = new CustomDialog.Builder(activity);
        builder.setCustomView(root);
        // The returned dialog is the one later dismiss calls act on.
        feedbackDialog = builder.showDialog();
        feedbackDialog.setCanceledOnTouchOutside(false);
    }

    /**
     * Chooses between the recommend dialog and the report dialog for a poor PSTN call. With
     * dial-in support, a set getAllowed() flag shows the recommend dialog once and clears the
     * flag. Without it, a set getAutoSave() flag plus a VoIP number and a known rate show the
     * recommend dialog when the rate divided by getBrightness() is below 1.5. That flag is cleared
     * after any check made with a VoIP number.
     */
    public final void checkShowReportCallQualityDialog(int callType) {
        TZLog.d("CallQualityFeedbackDialog", "checkShowReportCallQualityDialog");

        if (AppInfo.getInstance().isDialInSupported()) {
            TZLog.d("CallQualityFeedbackDialog", "dian-in branch");
            boolean shown = AppInfo.getInstance().getAllowed();
            if (!shown) {
                showReportCallQualityDialog(callType);
            } else {
                showRecommendDialog();
                AppInfo.getInstance().setAllowed(false);
            }
        } else {
            TZLog.d("CallQualityFeedbackDialog", "callback branch");
            boolean callbackShown = AppInfo.getInstance().getAutoSave();
            if (!callbackShown) {
                showReportCallQualityDialog(callType);
            } else {
                if (AppInfo.getInstance().hasVoipNumber()) {
                    TZLog.d("CallQualityFeedbackDialog", "callback branch=====has activate by phone");

                    CallRateInfo rateInfo = RateManager.getInstance()
                            .queryCallRateByNumberWithCallback(AppInfo.getInstance().getVoipNumber(), null);

                    TZLog.d("CallQualityFeedbackDialog", "checkShowReportCallQualityDialog, rate:" + rateInfo);

                    if (rateInfo == null) {
                        showReportCallQualityDialog(callType);
                    } else {
                        // Example: a rate of 0.02 with getBrightness() 0.02 gives rateX 1.0, so
                        // the recommend dialog shows; a rate of 0.04 gives 2.0, so the report
                        // dialog shows. A zero divisor yields Infinity or NaN, which fails the
                        // test and leads to the report dialog.
                        float rateX = rateInfo.getRate() / AppInfo.getInstance().getBrightness();

                        TZLog.d("CallQualityFeedbackDialog", "checkShowReportCallQualityDialog, rateX:" + rateX);

                        if (rateX < 1.5) {
                            TZLog.d("CallQualityFeedbackDialog", "callback rate:  " + rateX);
                            showRecommendDialog();
                        } else {
                            showReportCallQualityDialog(callType);
                        }
                    }
                    AppInfo.getInstance().setAutoSave(false);

                } else {
                    TZLog.d("CallQualityFeedbackDialog", "callback branch=====not activate by phone");
                    showReportCallQualityDialog(callType);
                }
            }
        }
    }

    public final void clearRatingSelection() {
        excellentRadio.setChecked(false);
        goodRadio.setChecked(false);
        poorRadio.setChecked(false);
        badRadio.setChecked(false);
    }

    /**
     * Starts GaldeRiaGetActivity with the extra TypeUI set to 2.
     */
    public final void openGaldeRiaGet() {
        Intent intent = new Intent(activity, GaldeRiaGetActivity.class);
        intent.putExtra("TypeUI", 2);
        activity.startActivity(intent);
    }

    /**
     * Shows the credits dialog and returns true when credits are low for the dialled number and no
     * plan covers the call. Free calls return false at once. A non-positive getBrightness() also
     * returns false, which keeps the divisions below from dividing by zero.
     */
    public final boolean shouldShowCreditsDialog() {
        if (callType == 2) {
            return false;
        }

        if (AppInfo.getInstance().getBrightness() <= 0.0f) {
            return false;
        }

        // Round credits to 2 decimal places
        float credits = Math.round(AppInfo.getInstance().computeVolume() * 100.0f
                / AppInfo.getInstance().getBrightness()) / 100.0f;

        // Credits are computeVolume() divided by getBrightness(), rounded to cents: 7.256 over 1
        // becomes Math.round(725.6) = 726, so 7.26. Without dialled number info nothing is shown.
        PhoneNumberInfo numberInfo = PstnCallManager.getInstance().getNumberInfo();
        if (numberInfo == null) {
            return false;
        }

        TZLog.d("Telos", "isShowGetCreditsDialog:: " + numberInfo);
        TZLog.d("Telos", "isShowGetCreditsDialog:: current="
                + PstnCallManager.getInstance().getCallerNumber());

        String callerNumber = PstnCallManager.getInstance().getCallerNumber();
        String dialNumber = numberInfo.getFullNumber();

        // The plan checks run only when both the caller and dialled numbers are known. A supported
        // plan for the dialled country suppresses the dialog. Within the same country, so does a
        // caller plan of type 3, or of type 1 with minutes left.
        if (!TextUtils.isEmpty(callerNumber) && !TextUtils.isEmpty(dialNumber)) {

            boolean planSupported = GaldeRiaHelper.isPlanSupported(
                    GaldeRiaNumberManager.getInstance().getCountryIsoByCode(dialNumber));
            if (planSupported) {
                return false;
            }

            boolean sameCountry = DtUtil.getCountryCodeByPhoneNumber(callerNumber)
                    .equals(DtUtil.getCountryCodeByPhoneNumber(dialNumber));

            if (sameCountry) {
                PhoneNumberPlan plan = GaldeRiaHelper.getPlanForNumber(callerNumber);
                if (plan != null) {
                    int planType = plan.getType();

                    if (planType == 3) {
                        return false;
                    }
                    if (planType == 1 && plan.hasRemainingMinutes()) {
                        return false;
                    }
                }
            }
        }

        // Under 10 credits the dialog shows whatever the rate.
        if (credits < 10.0f) {
            showCreditsDialog(numberInfo);
            return true;
        }

        CallRateInfo rateInfo = RateManager.getInstance()
                .queryCallRateByNumberWithCallback(numberInfo.getFullNumber(), null);
        if (rateInfo == null) {
            TZLog.e("CallQualityFeedbackDialog", "callRate is null");
            return false;
        }

        // The threshold is five times the rate rounded to cents, plus the rounded connect fee when
        // AppConstants.chargeConnectFee is set. Example: rate 2.4 with getBrightness() 1 gives 12,
        // so 11 credits shows the dialog and 12 does not. A threshold below 10 never shows it,
        // because credits under 10 were handled above.
        float threshold = Math.round(rateInfo.getRate() * 100.0f
                / AppInfo.getInstance().getBrightness()) / 100.0f * 5.0f;

        if (AppConstants.chargeConnectFee) {
            threshold += Math.round(rateInfo.getConnectFee() * 100.0f
                    / AppInfo.getInstance().getBrightness()) / 100.0f;
        }

        if (threshold >= 10.0f && credits < threshold) {
            showCreditsDialog(numberInfo);
            return true;
        }
        return false;
    }

    /**
     * Eligible only when GaldeRiaNumberManager has no number and is not enabled, an internet call
     * exists, its country code is "1", and DTSystemContext.getCountryCode() is also 1.
     */
    public final boolean isFreeCallbackEligible() {
        if (GaldeRiaNumberManager.getInstance().hasAnyNumber()) {
            return false;
        }

        PSTNCallBase internetCall = PstnCallManager.getInstance().getInternetCall();
        if (internetCall == null) {
            return false;
        }

        if (GaldeRiaNumberManager.getInstance().isEnabled()) {
            return false;
        }

        boolean isEligible;

        if (!"1".equals(internetCall.getCountryCode())) {
            isEligible = false;
        } else {
            isEligible = 1 == DTSystemContext.getCountryCode();
        }

        return isEligible;
    }

    /**
     * Sends the free call's duration, extra info, other user id, JSON and host flag to TpClient.
     * Missing info or a null JSON sends nothing.
     */
    public final void reportFreeCallQuality() {
        TZLog.d("CallQualityFeedbackDialog", "reportFreeCallQualityFeedback");
        if (freeCallInfo == null) {
            TZLog.d("CallQualityFeedbackDialog", "reportFreeCallQualityFeedback callConnectedInfo is null");
            return;
        }

        String reportJson = freeCallInfo.toJsonString();
        TZLog.i("CallQualityFeedbackDialog", "reportFreeCallQualityFeedback, jsonRep:" + reportJson);
        if (reportJson != null) {
            TpClient.getInstance().reportCallQualityInfo(
                    freeCallInfo.getDuration(),
                    freeCallInfo.getExtraInfo(),
                    freeCallInfo.getOtherUserId(),
                    reportJson,
                    freeCallInfo.isHost());
        }
    }

    /**
     * Wraps the PSTN call's report JSON in a DTPstnCallQualityFeedbackCmd for TpClient. Missing
     * info logs an error; a null JSON sends nothing.
     */
    public final void reportPstnCallQuality() {
        if (pstnCallInfo == null) {
            TZLog.e("CallQualityFeedbackDialog", "reportPstnCallQualityFeedback callConnectedInfo is null");
            return;
        }

        String reportJson = pstnCallInfo.toReportJson();
        if (reportJson != null) {
            DTPstnCallQualityFeedbackCmd cmd = new DTPstnCallQualityFeedbackCmd();
            cmd.pstnCallQualityInfo = reportJson;
            TpClient.getInstance().feedbackPstnCallQuality(cmd);
        }
    }
}
