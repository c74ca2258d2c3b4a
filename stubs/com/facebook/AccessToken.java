// Stand-in for the Facebook SDK's AccessToken: the token the login screen returned, kept on the device.
package com.facebook;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONException;
import org.json.JSONObject;

public class AccessToken {
    private static final String STORE = "com.facebook.AccessTokenManager.SharedPreferences";
    private static final String KEY = "com.facebook.AccessTokenManager.CachedAccessToken";

    private final String token;
    /** The user's id and the profile fields that the login screen returned with the token. */
    final JSONObject user;

    /**
     * Takes only the token and user fields; the SDK's constructor also takes the application id,
     * user id, permissions and expiry times.
     */
    public AccessToken(String token, JSONObject user) {
        this.token = token;
        this.user = user;
    }

    public String getToken() {
        return token;
    }

    public static AccessToken getCurrentAccessToken() {
        String saved = store().getString(KEY, null);
        if (saved == null) {
            return null;
        }
        try {
            // The stored form is this stub's own JSON of token and user, and a value in any other
            // form gives null.
            JSONObject json = new JSONObject(saved);
            return new AccessToken(json.getString("token"), json.getJSONObject("user"));
        } catch (JSONException e) {
            return null;
        }
    }

    public static void setCurrentAccessToken(AccessToken accessToken) {
        SharedPreferences.Editor editor = store().edit();
        if (accessToken == null) {
            editor.remove(KEY);
        } else {
            try {
                editor.putString(KEY, new JSONObject().put("token", accessToken.token)
                        .put("user", accessToken.user).toString());
            } catch (JSONException e) {
                throw new FacebookException(e.getMessage());
            }
        }
        editor.apply();
    }

    /** With no Facebook server to ask, the saved token is handed back as it is. */
    public static void refreshCurrentAccessTokenAsync(final AccessTokenRefreshCallback callback) {
        final AccessToken current = getCurrentAccessToken();
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (current == null) {
                    callback.OnTokenRefreshFailed(new FacebookException("No current access token to refresh"));
                } else {
                    callback.OnTokenRefreshed(current);
                }
            }
        });
    }

    private static SharedPreferences store() {
        return FacebookSdk.getApplicationContext().getSharedPreferences(STORE, Context.MODE_PRIVATE);
    }

    @Override
    public String toString() {
        return "{AccessToken user:" + user.optString("id") + "}";
    }

    public interface AccessTokenRefreshCallback {
        void OnTokenRefreshed(AccessToken accessToken);

        void OnTokenRefreshFailed(FacebookException exception);
    }
}
