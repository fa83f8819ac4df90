// Stand-in for the Facebook SDK: see FacebookSdk. The /me request answers, on a worker thread,
// with the requested fields of the token's user (picture as {"data":{"url":...}}), or null
// without a token.
package com.facebook;

import android.os.Bundle;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Answers /me from the token without any network call, knowing only id, name and picture, and
 * calls back on a new thread, not on the SDK's main thread.
 */
public class GraphRequest {
    public interface GraphJSONObjectCallback {
        void onCompleted(JSONObject object, GraphResponse response);
    }

    private final AccessToken token;
    private final GraphJSONObjectCallback callback;
    private Bundle parameters = new Bundle();

    private GraphRequest(AccessToken token, GraphJSONObjectCallback callback) {
        this.token = token;
        this.callback = callback;
    }

    public static GraphRequest newMeRequest(AccessToken token, GraphJSONObjectCallback callback) {
        return new GraphRequest(token, callback);
    }

    public void setParameters(Bundle parameters) {
        this.parameters = parameters;
    }

    private JSONObject me() throws JSONException {
        if (token == null) {
            return null;
        }
        JSONObject user = new JSONObject();
        for (String field : parameters.getString("fields", "id").split(",")) {
            if (field.equals("id")) {
                user.put("id", token.userId);
            } else if (field.equals("name")) {
                user.put("name", token.name);
            } else if (field.equals("picture")) {
                user.put("picture", new JSONObject().put("data", new JSONObject().put("url", token.pictureUrl)));
            }
        }
        return user;
    }

    public void executeAsync() {
        new Thread(() -> {
            JSONObject object = null;
            try {
                object = me();
            } catch (JSONException e) {
                e.printStackTrace();
            }
            callback.onCompleted(object, new GraphResponse());
        }).start();
    }
}
