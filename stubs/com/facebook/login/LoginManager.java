/*
 * Stand-in for the Facebook SDK (a sign-in and analytics service, not rebuilt here). Login
 * completes only from a result that a test or a try hands to onActivityResult with REQUEST_CODE:
 * RESULT_OK and the account in the extras EXTRA_USER_ID, EXTRA_NAME and EXTRA_EMAIL make the current
 * AccessToken, which the Graph "/me" request then answers from. RESULT_CANCELED cancels; any other
 * result is an error.
 */
package com.facebook.login;

import android.app.Activity;
import android.content.Intent;

import androidx.fragment.app.Fragment;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;

import java.util.Collection;
import java.util.UUID;

public class LoginManager {
    public static final int REQUEST_CODE = 64206;
    public static final String ACTION_LOGIN = "com.facebook.LOGIN";
    public static final String EXTRA_USER_ID = "fbUserId";
    public static final String EXTRA_NAME = "fbName";
    public static final String EXTRA_EMAIL = "fbEmail";

    private static LoginManager instance;

    public static LoginManager getInstance() {
        if (instance == null) {
            instance = new LoginManager();
        }
        return instance;
    }

    public void registerCallback(CallbackManager callbackManager, FacebookCallback<LoginResult> callback) {
        ((CallbackManager.CallbackManagerImpl) callbackManager).register(REQUEST_CODE, (resultCode, data) -> {
            String userId = data == null ? null : data.getStringExtra(EXTRA_USER_ID);
            if (resultCode == Activity.RESULT_OK && userId != null) {
                AccessToken token = new AccessToken(UUID.randomUUID().toString(), userId,
                        data.getStringExtra(EXTRA_NAME), data.getStringExtra(EXTRA_EMAIL));
                AccessToken.setCurrentAccessToken(token);
                callback.onSuccess(new LoginResult(token));
            } else if (resultCode == Activity.RESULT_CANCELED) {
                callback.onCancel();
            } else {
                callback.onError(new FacebookException("Facebook login failed"));
            }
        });
    }

    public void logIn(Fragment fragment, Collection<String> permissions) {
        // The permissions are ignored here; the SDK asks the user for them.
        fragment.startActivityForResult(new Intent(ACTION_LOGIN), REQUEST_CODE);
    }

    public void logOut() {
        AccessToken.setCurrentAccessToken(null);
    }
}
