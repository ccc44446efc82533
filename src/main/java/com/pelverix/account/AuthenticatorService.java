/*
 * Gives the system an authenticator for the app's account type: onBind builds a fresh
 * Authenticator and returns its binder. Every request the system may send throws
 * UnsupportedOperationException, and the token label is null. So the only accounts are those added
 * directly by AccountUtils.saveAccount.
 */
package com.pelverix.account;

import android.accounts.AbstractAccountAuthenticator;
import android.accounts.Account;
import android.accounts.AccountAuthenticatorResponse;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;

/**
 * The authenticator of AccountUtils.ACCOUNT_TYPE, which Android asks for before the app may keep accounts of
 * that type. Accounts are added only by a login (AccountUtils.saveAccount); the authenticator serves no requests.
 */
public class AuthenticatorService extends Service {

    @Override
    public IBinder onBind(Intent intent) {
        // A new authenticator for each bind means no state is carried between binds; getIBinder
        // returns the binder that AbstractAccountAuthenticator implements.
        return new Authenticator(this).getIBinder();
    }

    /**
     * Static, so it keeps no reference to the enclosing service beyond the context passed to the
     * base class.
     */
    private static class Authenticator extends AbstractAccountAuthenticator {

        Authenticator(Context context) {
            super(context);
        }

        @Override
        public Bundle editProperties(AccountAuthenticatorResponse response, String accountType) {
            // Property editing is refused like every other request below, so the system cannot
            // edit, add, confirm, update or query accounts through this authenticator.
            throw new UnsupportedOperationException();
        }

        @Override
        public Bundle addAccount(AccountAuthenticatorResponse response, String accountType, String authTokenType,
                String[] requiredFeatures, Bundle options) {
            throw new UnsupportedOperationException();
        }

        @Override
        public Bundle confirmCredentials(AccountAuthenticatorResponse response, Account account, Bundle options) {
            throw new UnsupportedOperationException();
        }

        @Override
        public Bundle getAuthToken(AccountAuthenticatorResponse response, Account account, String authTokenType,
                Bundle options) {
            throw new UnsupportedOperationException();
        }

        @Override
        public String getAuthTokenLabel(String authTokenType) {
            // No label is returned because getAuthToken always throws, so there is no token to
            // describe.
            return null;
        }

        @Override
        public Bundle updateCredentials(AccountAuthenticatorResponse response, Account account, String authTokenType,
                Bundle options) {
            throw new UnsupportedOperationException();
        }

        @Override
        public Bundle hasFeatures(AccountAuthenticatorResponse response, Account account, String[] features) {
            throw new UnsupportedOperationException();
        }
    }
}
