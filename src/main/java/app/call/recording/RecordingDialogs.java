/*
 * Shows the call-recording dialogs: one-button notices for push expiry, delete failure, forwarding
 * state and purchase results, a low-balance prompt, a purchase confirmation that sends a buy
 * command, and a first-use dialog and a disclaimer dialog that lead to starting a recording. Each
 * method does nothing while the app is in the background or no activity is available. The
 * first-use and disclaimer dialogs can open each other, and both of their confirm buttons mark the
 * call as recording before handing it to CallRecordingController.startRecording. The disclaimer's
 * link is built with makeLinkText, and its toggle enables or disables the confirm button.
 */
package app.call.recording;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.TextView;
import android.widget.ToggleButton;

import app.core.AppInfo;
import app.util.BroadcastActions;
import app.dialog2.CustomDialog;
import app.resources.ColorRes;
import app.resources.IdRes;
import app.resources.LayoutRes2;
import app.resources.StringIds;
import app.telos.galderia.GaldeRiaHelper;
import app.analytics.AnalyticsLogger;

import me.elrania.app.im.call.DTCall;
import me.elrania.app.im.datatype.DTBuyUserCallRecordingCmd;
import me.elrania.app.im.manager.DTApplication;
import me.elrania.app.im.secretary.UtilSecretary;
import me.elrania.app.im.tp.TpClient;

/**
 * 通话录音相关对话框
 *
 * 提供以下对话框：
 * - 推送过期提示
 * - 删除失败提示
 * - 首次录音提示
 * - 转发成功/失败提示
 * - 低余额提示
 * - 购买相关提示
 * - 免责声明对话框
 */
public class RecordingDialogs {

    /**
     * 显示推送过期提示对话框
     */
    public static void showPushExpireDialog() {
        // Methods with no parameters use the application's current activity and return silently
        // when there is none or the app is in the background.
        final Activity activity = DTApplication.getInstance().getCurrentActivity();
        if (DTApplication.getInstance().isInBackground() || activity == null) {
            return;
        }

        // Arguments are title, message, a null third value and one OK button whose listener only
        // dismisses the dialog; the other single-button notices below use the same form.
        CustomDialog.createWithNoteAndPrimaryButton(
                activity,
                activity.getString(StringIds.info),
                activity.getString(StringIds.call_recordings_push_expire),
                null,
                activity.getString(StringIds.ok),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        dialogInterface.dismiss();
                    }
                }
        );
    }

    /**
     * 显示删除失败提示对话框
     */
    public static void showDeleteErrorDialog() {
        final Activity activity = DTApplication.getInstance().getCurrentActivity();
        if (DTApplication.getInstance().isInBackground() || activity == null) {
            return;
        }

        // Uses the shared error title with the delete-failure text.
        CustomDialog.createWithNoteAndPrimaryButton(
                activity,
                activity.getString(StringIds.more_gift_dialog_error),
                activity.getString(StringIds.more_gift_dialog_error_delete),
                null,
                activity.getString(StringIds.ok),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        dialogInterface.dismiss();
                    }
                }
        );
    }

    /**
     * 显示首次录音提示对话框
     * @param activity 当前活动
     * @param dtCall 通话对象
     */
    public static void showFirstClickDialog(final Activity activity, final DTCall dtCall) {
        // Here the caller supplies the activity; dtCall is not checked for null and is only used
        // inside the button listeners.
        if (DTApplication.getInstance().isInBackground() || activity == null) {
            return;
        }

        CustomDialog.createWithNoteAndTwoButtons(
                activity,
                activity.getString(StringIds.record_first_click_dialog_title),
                activity.getString(StringIds.record_first_click_dialog_text),
                null,
                activity.getString(StringIds.cancel),
                new DialogInterface.OnClickListener() {
                    // Cancel does not end the flow; it opens the disclaimer dialog, whose link can
                    // lead back here, so the two dialogs can take turns.
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        dialogInterface.dismiss();
                        showDisclaimerDialog(activity, dtCall);
                    }
                },
                activity.getString(StringIds.recording),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        dialogInterface.dismiss();

                        // Confirming runs the same steps as the disclaimer's confirm button: set
                        // the demo flag, broadcast RECORDING_UPDATED, mark the call as recording,
                        // broadcast RECORDING_STARTED, then start recording.
                        AppInfo.getInstance().setDemo(true);

                        DTApplication.getInstance().sendBroadcast(new Intent(BroadcastActions.RECORDING_UPDATED));

                        // 设置通话录音标志
                        dtCall.setRecording(true);

                        // setRecording(true) has to come before startRecording, which returns at
                        // once for a call that is not recording.
                        DTApplication.getInstance().sendBroadcast(new Intent(BroadcastActions.RECORDING_STARTED));

                        // 发送开始录音请求
                        CallRecordingController.startRecording(dtCall);
                    }
                }
        );
    }

    /**
     * 显示转发失败提示对话框
     */
    public static void showForwardFailedDialog() {
        // Uses the shared error title with the forward-failed text.
        final Activity activity = DTApplication.getInstance().getCurrentActivity();
        if (DTApplication.getInstance().isInBackground() || activity == null) {
            return;
        }

        CustomDialog.createWithNoteAndPrimaryButton(
                activity,
                activity.getString(StringIds.more_gift_dialog_error),
                activity.getString(StringIds.record_dialog_forward_failed_text),
                null,
                activity.getString(StringIds.ok),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        dialogInterface.dismiss();
                    }
                }
        );
    }

    /**
     * 显示转发成功提示对话框
     */
    public static void showForwardedDialog() {
        // Uses the info title with the forwarded text.
        final Activity activity = DTApplication.getInstance().getCurrentActivity();
        if (DTApplication.getInstance().isInBackground() || activity == null) {
            return;
        }

        CustomDialog.createWithNoteAndPrimaryButton(
                activity,
                activity.getString(StringIds.info),
                activity.getString(StringIds.record_dialog_forwarded_text),
                null,
                activity.getString(StringIds.ok),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        dialogInterface.dismiss();
                    }
                }
        );
    }

    /**
     * 显示正在转发提示对话框
     * @param activity 当前活动
     */
    public static void showForwardingDialog(final Activity activity) {
        // Unlike the other forwarding notices, this one takes its activity from the caller.
        if (DTApplication.getInstance().isInBackground() || activity == null) {
            return;
        }

        CustomDialog.createWithNoteAndPrimaryButton(
                activity,
                activity.getString(StringIds.info),
                activity.getString(StringIds.record_dialog_forwarding_text),
                null,
                activity.getString(StringIds.ok),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        dialogInterface.dismiss();
                    }
                }
        );
    }

    /**
     * 显示低余额提示对话框
     * @param activity 当前活动
     */
    public static void showLowBalanceDialog(final Activity activity) {
        if (DTApplication.getInstance().isInBackground() || activity == null) {
            return;
        }
        // GaldeRiaHelper builds the low-balance dialog from this screen's text; no listener is
        // passed from here.
        GaldeRiaHelper.createLowBalanceDialog(
                activity,
                activity.getString(StringIds.record_dialog_low_balance_text)
        );
    }

    /**
     * 显示购买错误提示对话框
     * @param activity 当前活动
     */
    public static void showBuyErrorDialog(final Activity activity) {
        // Uses the shared error title with the buy-error text.
        if (DTApplication.getInstance().isInBackground() || activity == null) {
            return;
        }

        CustomDialog.createWithNoteAndPrimaryButton(
                activity,
                activity.getString(StringIds.more_gift_dialog_error),
                activity.getString(StringIds.record_buy_error_text),
                null,
                activity.getString(StringIds.ok),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        dialogInterface.dismiss();
                    }
                }
        );
    }

    /**
     * 显示购买成功提示对话框
     * @param activity 当前活动
     */
    public static void showBuyOkDialog(final Activity activity) {
        // Uses the info title with the buy-ok text.
        if (DTApplication.getInstance().isInBackground() || activity == null) {
            return;
        }

        CustomDialog.createWithNoteAndPrimaryButton(
                activity,
                activity.getString(StringIds.info),
                activity.getString(StringIds.record_buy_ok_text),
                null,
                activity.getString(StringIds.ok),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        dialogInterface.dismiss();
                    }
                }
        );
    }

    /**
     * 显示购买录音提示对话框
     * @param activity 当前活动
     * @param callerId 呼叫者ID
     * @param recordId 录音ID
     */
    public static void showPurchaseDialog(final Activity activity, final String callerId, final String recordId) {
        if (DTApplication.getInstance().isInBackground() || activity == null) {
            return;
        }

        // The callerId fills the format argument of the purchase message text.
        CustomDialog.createWithNoteAndTwoButtons(
                activity,
                activity.getString(StringIds.record_dialog_purchase_title),
                activity.getString(StringIds.record_dialog_purchase_text, callerId),
                null,
                activity.getString(StringIds.cancel),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        dialogInterface.dismiss();
                    }
                },
                activity.getString(StringIds.record_dialog_purchase),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        // Confirming dismisses the dialog, logs the event, sends the buy command
                        // and then creates the secretary entry; no reply is awaited here, and this
                        // method does not show the buy-ok or buy-error dialog.
                        dialogInterface.dismiss();

                        // 记录购买行为
                        AnalyticsLogger.getInstance().logEventWithDetails(
                                "call_recordings",
                                "call_recordings_buy_record",
                                null, 0L);

                        // 发送购买请求
                        DTBuyUserCallRecordingCmd cmd = new DTBuyUserCallRecordingCmd();
                        // The command carries only recordId; callerId goes only to the secretary
                        // entry, together with the number 10023.
                        cmd.recordID = recordId;
                        TpClient.getInstance().buyUserCallRecording(cmd);

                        // 创建秘书消息
                        UtilSecretary.createSecretaryForDeductedCredits(
                                recordId, callerId, 10023);
                    }
                }
        );
    }

    /**
     * 显示免责声明对话框
     * 用户确认后才能开始录音
     * @param activity 当前活动
     * @param dtCall 通话对象
     */
    public static void showDisclaimerDialog(final Activity activity, final DTCall dtCall) {
        if (DTApplication.getInstance().isInBackground() || activity == null) {
            return;
        }

        // The dirty flag is set when the dialog opens, before any button is pressed, so it stays
        // set even if the user cancels; startRecording depends on it.
        AppInfo.getInstance().setDirty(true);

        // 创建自定义视图
        View customView = View.inflate(activity,
                LayoutRes2.dialog_call_record_cost, null);

        // Both views come from the inflated custom layout and are wired up after the dialog is
        // shown.
        final ToggleButton disclaimerCheckBox = (ToggleButton) customView.findViewById(IdRes.disclaimer_call_recording_tb);
        final TextView disclaimerText = (TextView) customView.findViewById(IdRes.disclaimer_call_recording_text);

        final CustomDialog.Builder builder = new CustomDialog.Builder(activity);
        builder.setCustomView(customView);
        // Cancel dismisses the dialog and broadcasts RECORDING_UPDATED; it leaves the call's
        // recording flag and the dirty flag unchanged.
        builder.setNegativeButton(
                activity.getString(StringIds.cancel),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        dialogInterface.dismiss();

                        DTApplication.getInstance().sendBroadcast(new Intent(BroadcastActions.RECORDING_UPDATED));
                    }
                }
        );

        builder.setPositiveButton(
                activity.getString(StringIds.recording),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        // The dismiss is skipped while the activity is finishing, but the rest of
                        // the confirm steps still run.
                        if (!activity.isFinishing()) {
                            dialogInterface.dismiss();
                        }

                        // Same order as in showFirstClickDialog: the call must be marked as
                        // recording before startRecording, or that method returns at once.
                        AppInfo.getInstance().setDemo(true);

                        DTApplication.getInstance().sendBroadcast(new Intent(BroadcastActions.RECORDING_UPDATED));

                        // 设置通话录音标志
                        dtCall.setRecording(true);

                        DTApplication.getInstance().sendBroadcast(new Intent(BroadcastActions.RECORDING_STARTED));

                        // 发送开始录音请求
                        CallRecordingController.startRecording(dtCall);
                    }
                }
        );

        // The dialog has to exist before the link span is made, because the span's listener closes
        // this same instance; a touch outside the dialog does not cancel it.
        final CustomDialog dialog = builder.showDialog();
        dialog.setCanceledOnTouchOutside(false);

        // 设置免责声明链接文本
        disclaimerText.setText(makeLinkText(
                new ClickableSpan() {
                    @Override
                    public void onClick(View view) {
                        // Tapping the link swaps this dialog for the first-use dialog for the same
                        // call.
                        dialog.dismiss();
                        showFirstClickDialog(activity, dtCall);
                    }
                },
                activity.getResources().getString(StringIds.disclaimer_of_call_recording),
                activity.getResources().getString(StringIds.disclaimer_of_call_recording_link)
        ));

        // Without LinkMovementMethod, the ClickableSpan would not respond to taps.
        disclaimerText.setMovementMethod(LinkMovementMethod.getInstance());
        // The toggle is checked before the listener is attached, so this first state fires no
        // listener and the confirm button keeps its default look.
        disclaimerCheckBox.setChecked(true);

        // 根据复选框状态启用/禁用确定按钮
        disclaimerCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isSelected) {
                // Checking enables the confirm button in the theme blue; unchecking disables it
                // and turns it gray. The button view is fetched from the builder on every change.
                if (isSelected) {
                    builder.getPositiveButtonView().setEnabled(true);
                    builder.getPositiveButtonView().setTextColor(
                            activity.getResources().getColor(ColorRes.app_theme_base_blue));
                } else {
                    builder.getPositiveButtonView().setEnabled(false);
                    builder.getPositiveButtonView().setTextColor(Color.GRAY);
                }
            }
        });
    }

    /**
     * 创建可点击的文本链接
     * @param clickableSpan 点击事件处理
     * @param text 完整文本
     * @param linkText 链接文本
     * @return 可点击的 SpannableString
     */
    public static SpannableString makeLinkText(ClickableSpan clickableSpan, String text, String linkText) {
        // Only the first occurrence of linkText gets the span; for example, text "Read the terms"
        // with linkText "terms" gives start 9 and end 14. If linkText is not found, the text is
        // returned with no span.
        SpannableString spannableString = new SpannableString(text);
        if (text.contains(linkText)) {
            int start = text.indexOf(linkText);
            spannableString.setSpan(clickableSpan, start, start + linkText.length(),
                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        return spannableString;
    }
}
