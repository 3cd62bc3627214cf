/*
 * Stand-in for the Facebook SDK (a sign-in and analytics service, not rebuilt here). See LoginManager.
 */
package com.facebook;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Answers "/me" for the signed-in account with the fields asked for; any other path is an error.
 */
public class GraphRequest {
    private final AccessToken accessToken;
    private final String graphPath;
    private final Bundle parameters;
    private final Callback callback;

    public interface Callback {
        void onCompleted(GraphResponse response);
    }

    public GraphRequest(AccessToken accessToken, String graphPath, Bundle parameters, HttpMethod httpMethod, Callback callback) {
        this.accessToken = accessToken;
        this.graphPath = graphPath;
        this.parameters = parameters;
        this.callback = callback;
    }

    public void executeAsync() {
        new Handler(Looper.getMainLooper()).post(() -> callback.onCompleted(execute()));
    }

    /**
     * Answers from the current token's fields without any network call, unlike the Facebook SDK,
     * which queries the Graph API.
     */
    private GraphResponse execute() {
        if (accessToken == null || accessToken != AccessToken.getCurrentAccessToken()) {
            return new GraphResponse(null, new FacebookRequestError("Invalid OAuth access token."));
        }
        if (!"/me".equals(graphPath)) {
            return new GraphResponse(null, new FacebookRequestError("Unknown path " + graphPath));
        }
        JSONObject me = new JSONObject();
        try {
            for (String field : parameters.getString("fields", "id,name").split(",")) {
                // Other fields are skipped silently, where the Graph API rejects unknown fields.
                switch (field) {
                    case "id":
                        me.put("id", accessToken.userId);
                        break;
                    case "name":
                        me.put("name", accessToken.name);
                        break;
                    case "email":
                        me.putOpt("email", accessToken.email);
                        break;
                    case "token_for_business":
                        me.put("token_for_business", "business-" + accessToken.userId);
                        break;
                }
            }
        } catch (JSONException e) {
            return new GraphResponse(null, new FacebookRequestError(e.getMessage()));
        }
        return new GraphResponse(me, null);
    }
}
