// Stand-in for the Facebook SDK's GraphRequest: "me" is answered from the user that the login returned.
package com.facebook;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONException;
import org.json.JSONObject;

public class GraphRequest {
    private final AccessToken accessToken;
    private final GraphJSONObjectCallback callback;
    private Bundle parameters = new Bundle();

    private GraphRequest(AccessToken accessToken, GraphJSONObjectCallback callback) {
        this.accessToken = accessToken;
        this.callback = callback;
    }

    public static GraphRequest newMeRequest(AccessToken accessToken, GraphJSONObjectCallback callback) {
        return new GraphRequest(accessToken, callback);
    }

    public void setParameters(Bundle parameters) {
        this.parameters = parameters;
    }

    public void executeAsync() {
        JSONObject me = null;
        // Without a token the Graph API answers with an error and no object.
        if (accessToken != null) {
            try {
                // The id always comes back; the other fields asked for come back where the user has them.
                me = new JSONObject().put("id", accessToken.user.optString("id"));
                String fields = parameters.getString("fields", "");
                for (String field : fields.split(",")) {
                    if (accessToken.user.has(field)) {
                        me.put(field, accessToken.user.get(field));
                    }
                }
            } catch (JSONException e) {
                me = null;
            }
        }
        final GraphResponse response = new GraphResponse(me);
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                callback.onCompleted(response.getJSONObject(), response);
            }
        });
    }

    public interface GraphJSONObjectCallback {
        void onCompleted(JSONObject object, GraphResponse response);
    }
}
