package me.elrania.app.im.manager;

import app.core.AppInfo;

/**
 * The signed-in account's identifiers, read from AppInfo, which keeps them.
 */
public class AccountManager {

    public static final class SingletonHolder {
        public static final AccountManager INSTANCE = new AccountManager();
    }

    public static AccountManager getInstance() {
        return SingletonHolder.INSTANCE;
    }

    /**
     * The user id, null before activation.
     */
    public String getUserId() {
        return AppInfo.getInstance().getUserId();
    }

    /**
     * The account's number on the service, null before activation.
     */
    public String getElraniaId() {
        return AppInfo.getInstance().getAccountId();
    }
}
