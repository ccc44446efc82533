/*
 * Keeps at most one account of the app's type in the system AccountManager. saveAccount first
 * removes every existing account, then adds the new user under the user id.
 */
package com.pelverix.account;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.os.Bundle;

/**
 * The app's accounts in the system's AccountManager (name = user id, password = the user's password).
 */
public class AccountUtils {

    public static final String ACCOUNT_TYPE = "com.pelverix";

    public static Account[] getAccounts(AccountManager accountManager) {
        return accountManager.getAccountsByType(ACCOUNT_TYPE);
    }

    /** Keeps the logged-in user as the app's only account, its password also in the user data "pwd". Not on the UI thread. */
    public static void saveAccount(AccountManager accountManager, String uid, String pwd) throws Exception {
        for (Account old : getAccounts(accountManager)) {
            // getResult waits until each removal has finished, so the old account is gone before
            // the new one is added; the wait blocks the calling thread.
            accountManager.removeAccount(old, null, null).getResult();
        }
        Bundle userData = new Bundle();
        userData.putString("pwd", pwd);
        // The password is stored twice, as the account password and under "pwd" in the user data.
        accountManager.addAccountExplicitly(new Account(uid, ACCOUNT_TYPE), pwd, userData);
    }
}
