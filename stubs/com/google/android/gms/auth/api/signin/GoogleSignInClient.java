// Stand-in for play-services-auth's GoogleSignInClient: the intent of the sign-in screen.
package com.google.android.gms.auth.api.signin;

import android.content.Intent;

public class GoogleSignInClient {
    private final GoogleSignInOptions options;

    GoogleSignInClient(GoogleSignInOptions options) {
        this.options = options;
    }

    public Intent getSignInIntent() {
        // Any activity that answers this action acts as the sign-in screen, not the library's own
        // sign-in activity.
        return new Intent(GoogleSignIn.ACTION_SIGN_IN)
                .putExtra("games", options.games)
                .putExtra("requestEmail", options.email)
                .putExtra("serverClientId", options.serverClientId);
    }
}
