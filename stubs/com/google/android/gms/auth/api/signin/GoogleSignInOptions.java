// Stand-in for play-services-auth's GoogleSignInOptions: what the sign-in screen is asked for.
package com.google.android.gms.auth.api.signin;

public class GoogleSignInOptions {
    /**
     * Only games, email and server client id are kept; the library's options also hold scopes and
     * its default's id and profile requests.
     */
    public static final GoogleSignInOptions DEFAULT_SIGN_IN = new GoogleSignInOptions(false, false, null);
    public static final GoogleSignInOptions DEFAULT_GAMES_SIGN_IN = new GoogleSignInOptions(true, false, null);

    final boolean games;
    final boolean email;
    final String serverClientId;

    private GoogleSignInOptions(boolean games, boolean email, String serverClientId) {
        this.games = games;
        this.email = email;
        this.serverClientId = serverClientId;
    }

    public static final class Builder {
        private boolean games;
        private boolean email;
        private String serverClientId;

        public Builder(GoogleSignInOptions options) {
            games = options.games;
            email = options.email;
            serverClientId = options.serverClientId;
        }

        public Builder requestEmail() {
            email = true;
            return this;
        }

        public Builder requestIdToken(String serverClientId) {
            this.serverClientId = serverClientId;
            return this;
        }

        public GoogleSignInOptions build() {
            return new GoogleSignInOptions(games, email, serverClientId);
        }
    }
}
