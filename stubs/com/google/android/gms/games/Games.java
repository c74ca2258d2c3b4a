// Stand-in for play-services-games' Games entry point.
package com.google.android.gms.games;

import android.app.Activity;

import com.google.android.gms.auth.api.signin.GoogleSignInAccount;

public final class Games {
    private Games() {
    }

    public static PlayersClient getPlayersClient(Activity activity, GoogleSignInAccount account) {
        // The activity argument is ignored in this stub, unlike the real method, which builds the
        // client for that activity.
        return new PlayersClient(account);
    }
}
