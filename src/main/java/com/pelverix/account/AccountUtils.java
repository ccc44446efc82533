package com.pelverix.account;

import android.accounts.Account;
import android.accounts.AccountManager;

/**
 * The app's accounts in the system's AccountManager (name = user id, password = the user's password).
 */
public class AccountUtils {

    public static final String ACCOUNT_TYPE = "com.pelverix";

    public static Account[] getAccounts(AccountManager accountManager) {
        return accountManager.getAccountsByType(ACCOUNT_TYPE);
    }
}
