// Stand-in for play-services-auth's GoogleAuthUtil: the token is the one the device's account store holds.
package com.google.android.gms.auth;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.Context;

import java.io.IOException;
import java.util.Arrays;

public final class GoogleAuthUtil {
    private GoogleAuthUtil() {
    }

    public static String getToken(Context context, Account account, String scope)
            throws IOException, GoogleAuthException {
        AccountManager accountManager = AccountManager.get(context);
        if (!Arrays.asList(accountManager.getAccountsByType(account.type)).contains(account)) {
            throw new GoogleAuthException("BadUsername");
        }
        String token = accountManager.peekAuthToken(account, scope);
        if (token == null) {
            // With no cached token this throws a plain GoogleAuthException; the library throws
            // UserRecoverableAuthException to ask the user.
            throw new GoogleAuthException("NeedPermission");
        }
        return token;
    }
}
