/*
 * User plugin whose construction initializes the ITapSDK singleton with U8SDK's parameters and
 * context; each supported user call is then forwarded to that singleton.
 */
package com.u8.sdk;

import android.app.Activity;
import android.util.Log;

import com.u8.sdk.logic.U8LogFunction;
import com.u8.sdk.logic.U8UserAdapter;
import com.u8.sdk.logic.UserExtraData;
import com.u8.sdk.utils.Arrays;

public class ITapUser extends U8UserAdapter {

    /**
     * isSupportMethod answers true only for these five names, matched by Arrays.contain.
     */
    private String[] supportedMethods = new String[]{
            "login",
            "logout",
            "submitExtraData",
            "submitLogFunction",
            "externalLinks",
    };

    public ITapUser(Activity context){
        Log.i("u8sdk", "ITapUser");
        // Creating this plugin is what runs initSDK, so it must be built before login or logout
        // are used.
        ITapSDK.getInstance().initSDK(U8SDK.getInstance().getSDKParams(),U8SDK.getInstance().getContext());}


    @Override
    public boolean isSupportMethod(String method) {
        return Arrays.contain(supportedMethods, method);
    }

    @Override
    public void login() {
        ITapSDK.getInstance().login();
    }

    @Override
    public void logout() {
        ITapSDK.getInstance().logout();
    }

    @Override
    public void submitExtraData(UserExtraData userExtraData) {
        ITapSDK.getInstance().submitExtraData(userExtraData);
    }

    @Override
    public void submitLogFunction(U8LogFunction logFunction) {
        ITapSDK.getInstance().submitLogFunction(logFunction);
    }

    @Override
    public void externalLinks() {
        ITapSDK.getInstance().externalLinks();
    }
}
