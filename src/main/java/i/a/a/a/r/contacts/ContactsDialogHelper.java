/*
 * Shows the contacts-upload consent flow: a two-button dialog whose OK runs the friend-page hook
 * and the caller's callback. Its Cancel opens a ContactsWarningDialog that offers a second chance,
 * a final decline, or the privacy policy in a WebViewActivity. The callback runs only after an OK
 * on either dialog. A decline in the warning dialog is recorded in AppInfo and LocalInfoPrefs
 * instead.
 */
package i.a.a.a.r.contacts;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import app.analytics.AnalyticsLogger;
import app.core.AppInfo;
import app.core.ContactManager;
import app.dialog2.ContactsWarningDialog;
import app.dialog2.CustomDialog;
import app.resources.StringIds;
import app.resources.StyleRes;
import app.settings.AppConstants;
import app.util.LocalInfoPrefs;

import me.elrania.app.im.activity.WebViewActivity;
import me.elrania.app.im.manager.DTApplication;

public class ContactsDialogHelper {
    
    /**
     * Launches WebViewActivity for a result with request code 4021; the bundle carries the URL,
     * the title as a resource id, and isContact set to true.
     */
    public static void openWebView(Activity context, String url, int title) {
        Bundle bundle = new Bundle();
        bundle.putInt("Title", title);
        bundle.putString("URL", url);
        bundle.putBoolean("isContact", true);

        Intent intent = new Intent(context, WebViewActivity.class);
        intent.putExtras(bundle);
        context.startActivityForResult(intent, 4021);
    }


    public static void showContactsPermissionDialog(final Activity activity, final Runnable onPermitted) {

        // Nothing is shown while the app is in the background or when there is no activity, and in
        // that case onPermitted is never run.
        if (DTApplication.getInstance().isInBackground() || null == activity) {
            return;
        }

        CustomDialog.createWithNoteAndTwoButtons(activity,
                activity.getResources().getString(StringIds.main_first_dialog_find),
                activity.getResources().getString(StringIds.main_first_dialog_find_text),
                null,
                activity.getResources().getString(StringIds.cancel),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                        // The first decline is logged but not stored; only a decline in the
                        // warning dialog below is persisted.
                        AnalyticsLogger.getInstance().logEventDetails("friend",
                                "upload_system_contacts_notallowed", null, 0L);
                        dialog.dismiss();

                        final ContactsWarningDialog cancelDialog = new ContactsWarningDialog(activity, StyleRes.dialog);
                        cancelDialog.show();
                        // The warning dialog's three buttons are wired after show(), and each
                        // handler dismisses the dialog itself.
                        cancelDialog.getCancelButton().setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                AnalyticsLogger.getInstance().logEventDetails("friend",
                                        "upload_system_contacts_notallowed", null, 0L);
                                // A decline in the warning dialog logs the same event again, sets
                                // the premium-verified flag and saves that the upload question was
                                // answered.
                                AppInfo.getInstance().setPremiumVerified(true);
                                LocalInfoPrefs.saveTakenActionOnAskUpload(true);
                                cancelDialog.dismiss();
                            }
                        });
                        cancelDialog.getOkButton().setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {

                                // Accepting here mirrors the first dialog's OK: friend-page hook,
                                // then dismiss, then the optional callback.
                                ContactManager.onFriendPageShown(activity);
                                cancelDialog.dismiss();
                                if (null != onPermitted) {
                                    onPermitted.run();
                                }
                            }
                        });

                        cancelDialog.getPrivacyButton().setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // open webview
                                cancelDialog.dismiss();

                                // Viewing the policy closes the warning dialog without recording a
                                // choice or running the callback.
                                openWebView(activity, AppConstants.PRIVACY_POLICY_URL, StringIds.more_help_about_privacy);
                            }
                        });
                    }
                },
                activity.getResources().getString(StringIds.ok),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        // The order here is dismiss, then the friend-page hook, then the callback;
                        // the warning dialog's OK runs the hook before dismissing.
                        ContactManager.onFriendPageShown(activity);

                        if (null != onPermitted) {
                            onPermitted.run();
                        }
                    }
                });
    }
}
