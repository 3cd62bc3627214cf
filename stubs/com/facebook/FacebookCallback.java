/*
 * Stand-in for the Facebook SDK (a sign-in and analytics service, not rebuilt here). See LoginManager.
 */
package com.facebook;

public interface FacebookCallback<RESULT> {
    void onSuccess(RESULT result);

    void onCancel();

    void onError(FacebookException error);
}
