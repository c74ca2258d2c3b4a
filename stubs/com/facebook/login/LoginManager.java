// Stand-in for the Facebook SDK's LoginManager: opens the login screen and reads the token it returns.
package com.facebook.login;

import android.app.Activity;
import android.content.Intent;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookAuthorizationException;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Collection;

public class LoginManager {
    /** The request code of the login screen, as the real SDK uses. */
    public static final int REQUEST_CODE = 64206;
    /** The login screen's action. Its result carries "access_token", "user_id" and the user's
     *  fields ("email", "name"), or "error" when the login was refused. */
    public static final String ACTION_LOGIN = "com.facebook.LOGIN";

    private static LoginManager instance;

    public static synchronized LoginManager getInstance() {
        if (instance == null) {
            instance = new LoginManager();
        }
        return instance;
    }

    public void logOut() {
        AccessToken.setCurrentAccessToken(null);
    }

    public void logInWithReadPermissions(Activity activity, Collection<String> permissions) {
        // Any activity that answers this action acts as the login screen, where the SDK opens its
        // own login activity or the Facebook app.
        Intent intent = new Intent(ACTION_LOGIN)
                .putStringArrayListExtra("permissions", new ArrayList<>(permissions));
        activity.startActivityForResult(intent, REQUEST_CODE);
    }

    public void registerCallback(CallbackManager callbackManager, final FacebookCallback<LoginResult> callback) {
        callbackManager.registerCallback(REQUEST_CODE, new CallbackManager.Callback() {
            @Override
            public void onActivityResult(int resultCode, Intent data) {
                if (data != null && data.hasExtra("error")) {
                    callback.onError(new FacebookAuthorizationException(data.getStringExtra("error")));
                } else if (resultCode != Activity.RESULT_OK || data == null || !data.hasExtra("access_token")) {
                    callback.onCancel();
                } else {
                    // This token carries no permissions or expiry, unlike the SDK's, which records
                    // granted and declined permissions.
                    AccessToken token = new AccessToken(data.getStringExtra("access_token"), userFrom(data));
                    AccessToken.setCurrentAccessToken(token);
                    callback.onSuccess(new LoginResult(token));
                }
            }
        });
    }

    private static JSONObject userFrom(Intent data) {
        try {
            JSONObject user = new JSONObject().put("id", data.getStringExtra("user_id"));
            for (String field : new String[] {"email", "name"}) {
                if (data.hasExtra(field)) {
                    user.put(field, data.getStringExtra(field));
                }
            }
            return user;
        } catch (JSONException e) {
            throw new FacebookException(e.getMessage());
        }
    }
}
