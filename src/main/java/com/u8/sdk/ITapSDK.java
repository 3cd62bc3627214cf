/*
 * Wraps VGameSDK for the U8 framework behind one shared instance. initSDK must run first: it
 * copies keys from SDKParams into an AppInfo, starts VGameSDK and registers a listener that turns
 * login, logout and payment callbacks into U8SDK result calls. The other methods forward game
 * requests to VGameSDK and map U8 numeric data and log types to specific VGameSDK calls.
 * externalLinks opens the FB_URL value read during init. login and logout use the field set by
 * initSDK, while the remaining calls fetch VGameSDK.getInstance() themselves.
 */
package com.u8.sdk;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.util.Log;

import com.u8.sdk.logic.PayParams;
import com.u8.sdk.logic.SDKParams;
import com.u8.sdk.logic.U8LogFunction;
import com.u8.sdk.logic.UserExtraData;

import org.json.JSONException;
import org.json.JSONObject;

import vlive.itap.VGameListener;
import vlive.itap.VGameSDK;
import vlive.itap.model.AppInfo;
import vlive.itap.model.UserInfo;

/**
 * 单例模式
 */
public class ITapSDK {

    private static final String TAG = "U8-VGameSDK";

    /**
     * Address read from the FB_URL parameter in initSDK and opened by externalLinks; it stays null
     * until initSDK runs.
     */
    private String fb_url;
    // 实例
    private static ITapSDK instance;

    /**
     * Assigned only in initSDK; login and logout dereference it, so calling either before initSDK
     * throws a NullPointerException.
     */
    private VGameSDK vGameSDK;

    /*定义为私有方法, 不能被外部调用, 这样保证了外部只能通过该方法获取实例, 从而达到单例模式*/
    private ITapSDK() {

    }

    /**
     * 获取单例的访问方法, 提供唯一供外部获取ITapSDK实例的接口
     * @return 返回实例
     */
    public static ITapSDK getInstance() {

        // Created lazily on the first call; later calls return the same object, so state set by
        // initSDK is seen by every caller.
        if (instance == null) {
            instance = new ITapSDK();
        }
        return instance;
    }

    /**
     * 初始化
     */
    public void initSDK(SDKParams sdkParams,Activity context) {
        Log.d(TAG, "initSDK");
        Log.d(TAG, "parseParams: " + sdkParams.toString());

        this.fb_url = sdkParams.getString("FB_URL");

        vGameSDK = VGameSDK.getInstance();
        vGameSDK.setEnableProdEnv(true);

        AppInfo appInfo = new AppInfo();
        appInfo.version = sdkParams.getString("SDK_VERSION");
        appInfo.clientId = sdkParams.getString("CLIENT_ID");
        appInfo.clientSecret = sdkParams.getString("CLIENT_SECRET");
        appInfo.platformOS = sdkParams.getString("PLATFORM_OS");
        appInfo.locale = sdkParams.getString("LOCALE");
        appInfo.afDevKey = sdkParams.getString("AF_DEV_KEY");
        appInfo.googleWebClientId = sdkParams.getString("GOOGLE_WEBCLIENT_ID");
        appInfo.packageId = sdkParams.getString("PACKAGE_ID");
        // No achieved levels or VIP tiers are supplied; both arrays are empty rather than null.
        appInfo.achievedLevels = new String[]{};
        appInfo.achievedVips = new String[]{};

        Log.d(TAG, "appInfo" + appInfo.afDevKey);
        Log.d(TAG, "appInfo" + appInfo.version);
        Log.d(TAG, "appInfo" + appInfo.packageId);
        Log.d(TAG, "appInfo" + appInfo.googleWebClientId);
        Log.d(TAG, "appInfo" + appInfo.locale);

        vGameSDK.init(context, appInfo); //初始化vgame sdk
        // Code 1 with "init success" is reported as soon as vGameSDK.init returns; no outcome from
        // init is read first.
        U8SDK.getInstance().onResult(1, "init success");
        // Callbacks from VGameSDK arrive here and become U8SDK calls, each outcome with its own
        // onResult code: 4 for login, 8 for logout, 10 and 11 for pay.
        vGameSDK.setVGameListener(new VGameListener() {

            @Override
            public void onLoginSuccessful(UserInfo userInfo, String accessToken, String refreshToken) {

                // Tokens are logged only as "***" or null, so their values never appear in the
                // log.
                Log.d(TAG, "onLoginSuccessful accessToken: " + (accessToken != null ? "***" : null));
                Log.d(TAG, "onLoginSuccessful refreshToken: " + (refreshToken != null ? "***" : null));

                // After each successful login the product list is requested, passing null.
                VGameSDK.getInstance().listProducts(null);
                Log.d(TAG, "listProducts:");
                try {
                    // Builds an object with access_token, account_name and account_id, hands its
                    // string form to U8SDK.onLoginResult, then reports code 4.
                    JSONObject userJson = new JSONObject();
                    userJson.put("access_token", accessToken);
                    userJson.put("account_name", userInfo.getAccountName());
                    userJson.put("account_id", userInfo.getAccountID());


                    userJson.toString().replaceAll("\\\"", "");
                    U8SDK.getInstance().onLoginResult(userJson.toString());
                    U8SDK.getInstance().onResult(4, "login success");
                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }

            @Override
            public void onLogoutSuccessful(UserInfo userInfo) {

                // U8SDK is told of the logout before code 8 is reported.
                U8SDK.getInstance().onLogout();
                U8SDK.getInstance().onResult(8, "logout success");
                Log.d(TAG, "onLogoutSuccessful: ");

            }

            @Override
            public void onPayProductSuccess(String productName, String productPrice) {
                // Only the product name is logged; code 10 carries a fixed text and no product
                // details.
                Log.d(TAG, "onPayProductSuccess: ");
                Log.d(TAG, "onSuccess: " + productName);
                U8SDK.getInstance().onResult(10, "pay success");
            }

            @Override
            public void onPayProductError(Error errorMessage) {
                // The error's message is logged, and code 11 is reported with the fixed text "pay
                // fail".
                Log.d(TAG, "onPayProductError: " + errorMessage.getMessage());
                U8SDK.getInstance().onResult(11, "pay fail");
            }

        });
    }

    /**
     * 登录
     */
    public void login() {
        Log.d(TAG, "login: ");
        vGameSDK.login();
    }

    /**
     * 充值
     */
    public void pay(PayParams payParams) {
        // Logs the parameters, then forwards only the product, role and server IDs to payProduct;
        // the order ID is logged and not passed on.
        Log.d(TAG, "pay: ");
        Log.d(TAG, "getProductId: " + payParams.getProductId());
        Log.d(TAG, "getRoleId: " + payParams.getRoleId());
        Log.d(TAG, "getServerId: " + payParams.getServerId());
        Log.d(TAG, "getOrderID: " + payParams.getOrderID());
        VGameSDK.getInstance().payProduct(payParams.getProductId(),payParams.getRoleId(),payParams.getServerId());
    }

    /**
     * 退出登录
     */
    public void logout() {
        Log.d(TAG, "logout: ");
        vGameSDK.logout();
    }

    /**
     * 提交扩展数据
     */
    public void submitExtraData(UserExtraData userExtraData) {
        // Data types 2 and 3 fall through to the same mappingUser call, 4 calls levelUpUser, and
        // any other type is ignored. The server ID is passed in its String.valueOf form, so 1001
        // becomes "1001".
        switch (userExtraData.getDataType()){

            case 2:

            case 3:

                Log.d(TAG, "mappingUser: ");
                VGameSDK.getInstance().mappingUser(userExtraData.getRoleName(),userExtraData.getRoleID(),userExtraData.getRoleLevel(),userExtraData.getServerName(), String.valueOf(userExtraData.getServerID()));

                break;

            case 4:

                Log.d(TAG, "levelUpUser: ");
                // The last argument to levelUpUser is always the literal "vip".
                VGameSDK.getInstance().levelUpUser(userExtraData.getRoleName(),userExtraData.getRoleID(),userExtraData.getRoleLevel(),userExtraData.getServerName(), String.valueOf(userExtraData.getServerID()),"vip");

                break;

        }
    }

    /**
     * 提交日志
     */
    public void submitLogFunction(U8LogFunction logFunction) {
        // Each log type from 1 to 10 triggers its own VGameSDK logging call; any other value does
        // nothing.
        switch (logFunction.getLogType()){
            case 1:
                Log.d(TAG, "logStartedExtraction: ");
                VGameSDK.getInstance().logStartedExtraction();
                break;
            case 2:
                Log.d(TAG, "logFinishedExtraction: ");
                VGameSDK.getInstance().logFinishedExtraction();
                break;
            case 3:
                Log.d(TAG, "logStartedResource: ");
                VGameSDK.getInstance().logStartedResource();
                break;
            case 4:
                Log.d(TAG, "logFinishedResource: ");
                VGameSDK.getInstance().logFinishedResource();
                break;
            case 5:
                Log.d(TAG, "logStartTutorial: ");
                VGameSDK.getInstance().logStartTutorial();
                break;
            case 6:
                Log.d(TAG, "logCompleteTutorial: ");
                VGameSDK.getInstance().logCompleteTutorial();
                break;
            case 7:
                Log.d(TAG, "logStartedCharacterCreation: ");
                VGameSDK.getInstance().logStartedCharacterCreation();
                break;
            case 8:
                Log.d(TAG, "logFinishedCharacterCreation: ");
                VGameSDK.getInstance().logFinishedCharacterCreation();
                break;
            case 9:
                Log.d(TAG, "logStartGameScreen: ");
                VGameSDK.getInstance().logStartGameScreen();
                break;
            // Type 10 also calls showOrHideFloatingButton after logEnterGamePlay.
            case 10:

                Log.d(TAG, "logEnterGamePlay: ");
                VGameSDK.getInstance().logEnterGamePlay();
                Log.d(TAG, "showOrHideFloatingButton: ");
                VGameSDK.getInstance().showOrHideFloatingButton(); //显示或隐藏浮窗按钮
                break;
        }
    }

    /**
     * 外部链接
     */
    public void externalLinks() {

        try
        {
            Log.e(TAG, "startBrowser url=" + fb_url);

            // Parse and startActivity failures, such as no app able to view the URI, are caught
            // below and only logged.
            Uri uri = Uri.parse(fb_url);

            Intent it=new Intent(Intent.ACTION_VIEW,uri);

            // The intent is started from U8SDK's context, not from an Activity passed to this
            // method.
            U8SDK.getInstance().getContext().startActivity(it);

        }
        catch (Exception e)
        {
            Log.e(TAG, "startBrowser " + e.getMessage());
        }
    }
}
