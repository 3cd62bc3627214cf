/*
 * Stand-in for the U8SDK host (the game's SDK framework, not served anywhere): it holds the game's
 * Activity and the SDK params that the plug-in reads, and prints and keeps what the plug-in hands
 * back (results, login JSON, logout) and the application calls it receives.
 */
package com.u8.sdk;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.res.Configuration;

import com.u8.sdk.logic.SDKParams;

import java.util.ArrayList;
import java.util.List;

public class U8SDK {
    private static U8SDK instance;

    private Activity context;
    private SDKParams sdkParams;

    /** Each result as "code message", oldest first. */
    public final List<String> results = new ArrayList<>();
    public final List<String> loginResults = new ArrayList<>();
    public int logoutCount;
    /** The application calls, by name, oldest first. */
    public final List<String> appCalls = new ArrayList<>();

    public static U8SDK getInstance() {
        if (instance == null) {
            instance = new U8SDK();
        }
        return instance;
    }

    /** What the host does before it builds the plug-in's adapters. */
    public void init(Activity context, SDKParams sdkParams) {
        this.context = context;
        this.sdkParams = sdkParams;
    }

    public Activity getContext() {
        return context;
    }

    public SDKParams getSDKParams() {
        return sdkParams;
    }

    public void onResult(int code, String msg) {
        System.out.println("[U8SDK host] onResult " + code + " " + msg);
        results.add(code + " " + msg);
    }

    public void onLoginResult(String result) {
        System.out.println("[U8SDK host] onLoginResult " + result);
        loginResults.add(result);
    }

    public void onLogout() {
        System.out.println("[U8SDK host] onLogout");
        logoutCount++;
    }

    public void onAppCreate(Application application) {
        appCall("onAppCreate");
    }

    public void onAppAttachBaseContext(Application application, Context base) {
        appCall("onAppAttachBaseContext");
    }

    public void onAppConfigurationChanged(Application application, Configuration newConfig) {
        appCall("onAppConfigurationChanged");
    }

    public void onTerminate() {
        appCall("onTerminate");
    }

    private void appCall(String name) {
        System.out.println("[U8SDK host] " + name);
        appCalls.add(name);
    }
}
