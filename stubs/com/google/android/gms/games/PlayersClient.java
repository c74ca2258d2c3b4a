// Stand-in for play-services-games' PlayersClient: the player is the signed-in Google account's.
package com.google.android.gms.games;

import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.tasks.Task;

public class PlayersClient {
    /** The status code of a call made without a signed-in account. */
    private static final int SIGN_IN_REQUIRED = 4;

    private final GoogleSignInAccount account;

    PlayersClient(GoogleSignInAccount account) {
        this.account = account;
    }

    public Task<Player> getCurrentPlayer() {
        if (account == null || account.getId() == null) {
            return new Task<>(null, new ApiException(SIGN_IN_REQUIRED, "Sign-in required"));
        }
        final String playerId = account.getId();
        return new Task<Player>(new Player() {
            @Override
            public String getPlayerId() {
                return playerId;
            }
        }, null);
    }
}
