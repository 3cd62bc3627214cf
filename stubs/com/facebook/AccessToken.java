/*
 * Stand-in for the Facebook SDK (a sign-in and analytics service, not rebuilt here). See LoginManager.
 */
package com.facebook;

import java.util.ArrayList;
import java.util.List;

public class AccessToken {
    private static AccessToken current;
    static final List<AccessTokenTracker> trackers = new ArrayList<>();

    private final String token;
    final String userId;
    final String name;
    final String email;

    public AccessToken(String token, String userId, String name, String email) {
        this.token = token;
        this.userId = userId;
        this.name = name;
        this.email = email;
    }

    public static AccessToken getCurrentAccessToken() {
        return current;
    }

    public static void setCurrentAccessToken(AccessToken accessToken) {
        AccessToken old = current;
        current = accessToken;
        for (AccessTokenTracker tracker : new ArrayList<>(trackers)) {
            tracker.onCurrentAccessTokenChanged(old, accessToken);
        }
    }

    public String getToken() {
        return token;
    }

    /**
     * Always false here, unlike the Facebook SDK, which compares the token's expiry time with now.
     */
    public boolean isExpired() {
        return false;
    }
}
