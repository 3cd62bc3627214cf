/*
 * Stand-in for the Facebook SDK (a sign-in and analytics service, not rebuilt here). See LoginManager.
 */
package com.facebook;

public class FacebookRequestError {
    private final String errorMessage;

    FacebookRequestError(String errorMessage) {
        this.errorMessage = errorMessage;
    }

    public String getErrorMessage() {
        return errorMessage;
    }
}
