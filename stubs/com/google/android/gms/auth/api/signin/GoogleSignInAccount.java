/*
 * Stand-in for Google Sign-In (a sign-in service, not rebuilt here). See GoogleSignIn.
 */
package com.google.android.gms.auth.api.signin;

import java.io.Serializable;

/**
 * Serializable in this stub, whereas the Google library's account class is Parcelable.
 */
public class GoogleSignInAccount implements Serializable {
    private final String id;
    private final String email;
    private final String displayName;
    private final String serverAuthCode;

    public GoogleSignInAccount(String id, String email, String displayName, String serverAuthCode) {
        this.id = id;
        this.email = email;
        this.displayName = displayName;
        this.serverAuthCode = serverAuthCode;
    }

    public String getId() {
        return id;
    }

    public String getEmail() {
        return email;
    }

    public String getDisplayName() {
        return displayName;
    }

    public String getServerAuthCode() {
        return serverAuthCode;
    }
}
