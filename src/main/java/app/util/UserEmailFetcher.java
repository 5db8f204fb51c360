/*
 * Picks an e-mail for the device user from the AccountManager: the first "com.google" account
 * wins, otherwise the first account of any type whose name matches Android's e-mail pattern, and
 * null is returned when neither exists or anything is thrown.
 */
package app.util;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.Context;
import android.util.Patterns;

import java.util.regex.Pattern;

import me.syvovik.app.im.log.TZLog;

public class UserEmailFetcher {
    public static String fetchEmail(Context context) {
        try {
            AccountManager accountManager = AccountManager.get(context);
            Account account;
            Pattern emailPattern = android.util.Patterns.EMAIL_ADDRESS;
            account = getGoogleAccount(accountManager);
            // A Google account's name is returned as is, without the e-mail pattern check used in
            // the fallback.
            if (account != null) {
                TZLog.d("UserEmailFetcher", "google eamil:" + account.name);
                return account.name;
            } else {
                Account[] accounts = AccountManager.get(context).getAccounts();

                // Fall back to the first account whose name looks like an e-mail address
                for (Account account1 : accounts) {
                    if (emailPattern.matcher(account1.name).matches()) {
                        String possibleEmail = account1.name;
                        TZLog.d("UserEmailFetcher", "no google eamil:" + account1.name);
                        return possibleEmail;
                    }
                }
            }
        } catch (Throwable t) {
            // Any Throwable from the lookups is printed and swallowed, so the method falls through
            // to return null.
            t.printStackTrace();
        }
        return null;
    }

    public static Account getGoogleAccount(AccountManager accountManager) {
        Account[] accounts = accountManager
                .getAccountsByType("com.google");
        // An empty array yields null, which sends fetchEmail to its fallback.
        return accounts.length > 0 ? accounts[0] : null;
    }

}
