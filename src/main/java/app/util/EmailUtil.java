/*
 * Checks email addresses against fixed regular expressions and, through checkEmailValid, shows a
 * one-button warning dialog on the given activity when an address fails.
 */
package app.util;

import android.app.Activity;
import android.content.DialogInterface;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import me.elrania.app.im.manager.DTApplication;
import app.dialog2.CustomDialog;
import app.resources.StringIds;

public class EmailUtil {
    /**
     * Returns the isValidEmail result and, when it is false, also shows the warning before
     * returning.
     */
    public static boolean checkEmailValid(String email, Activity activity){
        if(!EmailUtil.isValidEmail(email)){
            EmailUtil.showEmailWarning(email, activity);
            return false;
        }
        return true;
    }
    public static void showEmailWarning(String email, Activity activity) {
        // Skips the dialog while the app is in the background or when no activity is given, since
        // the dialog and its strings come from the activity.
        if (DTApplication.getInstance().isInBackground() || activity == null) {
            return;
        }

        String title = activity.getResources().getString(StringIds.contact_find_email_warning_tile);
        String content = activity.getResources().getString(StringIds.contact_find_email_warning_content);
        content = String.format(content, email);

        CustomDialog.createWithNoteAndPrimaryButton(
                activity, title, content,  null,
                activity.getResources().getString(StringIds.ok),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        dialogInterface.dismiss();
                    }
                });
    }
    /**
     * check the email is validdate email style
     * @param emails the address to check, at most 100 characters
     * @return true if the address matches the email style
     */
    public static boolean isValidEmail(String emails) {
        boolean ret = false;
        // Addresses over 100 characters are rejected without matching; a null argument throws
        // here, outside the try.
        if (!(emails.length() > 100)) {
            try {
                String emailStyle = "[a-zA-Z0-9]+([-+._][a-zA-Z0-9]+)*@[a-zA-Z0-9]+([-.+_][a-zA-Z0-9]+)*\\.[a-zA-Z0-9]+([-.+_][a-zA-Z0-9]+)*";
                Pattern emailPat = Pattern.compile(emailStyle);
                Matcher matcher = emailPat.matcher(emails);
                 ret = matcher.matches();
            } catch (Exception ex) {
                ret = false;
            }
        }
        return ret;
    }

    public static boolean isGmailAddress(String emails) {
        boolean ret = false;
        if (!(emails.length() > 100)) {
            try {
                String gmailFormat = "[a-zA-Z0-9]+([-+._][a-zA-Z0-9]+)*@gmail\\.com";
                Pattern gmailAddress = Pattern.compile(gmailFormat);
                Matcher matcher = gmailAddress.matcher(emails);
                 ret = matcher.matches();
            } catch (Exception ex) {
                ret = false;
            }
        }
        return ret;
    }
}
