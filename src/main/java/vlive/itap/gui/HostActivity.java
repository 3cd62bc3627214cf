/*
 * Hosts the SDK's fragments and chooses the first one from the integer intent extra read in
 * initActivity. Value 1 first asks the app-config endpoint whether the app is under maintenance;
 * every outcome other than a maintenance notice falls through to realLogin. realLogin opens the
 * login form when no access token is stored and the check-login fragment otherwise. Back presses
 * go to the visible BaseFragment when there is one.
 */
package vlive.itap.gui;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import androidx.fragment.app.Fragment;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.HashMap;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import vlive.itap.R;
import vlive.itap.VGameSDK;
import vlive.itap.domain.api.BaseRestfulApi;
import vlive.itap.domain.api.GameRestfulApi;
import vlive.itap.domain.response.BaseResponse;
import vlive.itap.domain.response.MaitainCheckerWrapper;
import vlive.itap.gui.core.BaseActivity;
import vlive.itap.gui.core.BaseFragment;
import vlive.itap.model.AppInfo;
import vlive.itap.utils.Logger;
import vlive.itap.utils.NavConstant;
import vlive.itap.utils.SharedPref;

public class HostActivity extends BaseActivity {
    public final String TAG = getClass().getSimpleName();

    @Override
    protected int getLayoutView() {
        return R.layout.host_activity;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The first fragment is picked only after the base activity setup has run.
        initActivity();
    }

    //-----------------------------------------------------------

    private void maintainChecker() {
        // Requests app config with the app package and version. A successful body with code 0 and
        // data saves the Google and Facebook login flags, then either shows the maintenance
        // message or proceeds to login. Every other outcome goes to realLogin.
        BaseRestfulApi restfulApi = GameRestfulApi.getInstance();
        HashMap<String, Object> query = new HashMap<>();
        AppInfo info = VGameSDK.getInstance().getAppInfo();
        String version = "1.0";
        // Falls back to version "1.0" when the app info or its version is missing.
        if (info != null && info.version != null) version = info.version;
        query.put("appPackage", info.packageId);
        query.put("version", version);

        Call<ResponseBody> call = restfulApi.callGetUrl("sdk-api/service/app-config", query, null);

        // If the API returns no call object, the trailing else goes straight to realLogin without
        // any maintenance check.
        if (call != null) call.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                if (response.isSuccessful()) {
                    try {
                        String string = new String(response.body().bytes());
                        Logger.d("TAG", string);
                        BaseResponse<MaitainCheckerWrapper> resultObject = new Gson().fromJson(string, new TypeToken<BaseResponse<MaitainCheckerWrapper>>() {
                        }.getType());

                        // Null parse results, a non-zero code and missing data all proceed to
                        // login as if no maintenance were set.
                        if (resultObject != null && resultObject.getCode() == 0) {
                            MaitainCheckerWrapper wrapper = resultObject.getData();

                            if (wrapper != null) {
                                boolean googleLogin = wrapper.isEnableGoogleLogin();
                                boolean facebookLogin = wrapper.isEnableFacebookLogin();

                                //Lưu lại trạng thái các button login.
                                SharedPref.saveEnable(getApplicationContext(), facebookLogin, googleLogin);

                                // Under maintenance no fragment is added; the dialog's button
                                // finishes the activity.
                                if (wrapper.isMaintained()) {
                                    String messageMaintain = wrapper.getMessageMaintain();
                                    showDialogWithMessage(null, messageMaintain, new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            finish();
                                        }
                                    });
                                } else {
                                    realLogin();
                                }

                            } else {
                                realLogin();
                            }

                        } else {
                            realLogin();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        // A body read or JSON parse error is logged and treated like "not
                        // maintained".
                        realLogin();
                    }

                } else {
                    try {
                        String message = response.errorBody().string();
                        Logger.d("TAG", message);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    // HTTP error responses are logged from the error body and then also continue
                    // to login.
                    realLogin();
                }
            }

            // khi bi loi se vao truong hop onFailure
            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                Logger.d("TAG", t.getMessage());
                // Network failures still continue to login, and additionally record an
                // "af_error_api" tracking event tagged with the app-config API name.
                realLogin();

                Bundle auditData = new Bundle();
                auditData.putString("af_api", "hub_app_config_api");
                VGameSDK.getInstance().trackingEvent("af_error_api", auditData);

            }
        });
        else realLogin();
    }


    private void realLogin() {
        //Kiem tra tai khoan da dang nhap chua
        //Neu chua dang nhap thi mo form dang nhap
        //Neu da dang nhap, xac minh lai
        String jwt = VGameSDK.getInstance().getAccessToken();
        // An empty or null token means no session: the login form opens and an "af_open_login"
        // event is tracked. Otherwise FragmentCheckLogin handles the existing session.
        if (TextUtils.isEmpty(jwt)) {
            FragmentLogin newFragment = new FragmentLogin();
            fragmentNavigation.addFragment(R.id.hostContainer, newFragment, NavConstant.FRAGMENT_TAG_LOGIN, NavConstant.FRAGMENT_TAG_LOGIN);
            VGameSDK.getInstance().trackingEvent("af_open_login", new Bundle());
        } else {
            FragmentCheckLogin newFragment = new FragmentCheckLogin();
            fragmentNavigation.addFragment(R.id.hostContainer, newFragment, NavConstant.FRAGMENT_TAG_CHECKLOGIN, NavConstant.FRAGMENT_TAG_CHECKLOGIN);
        }

    }

    //-----------------------------------------------------------------------------------------------
    void initActivity() {
        // 1 runs the maintenance check, 2 opens the dashboard, 3 opens payment and 99 shows a
        // message. Missing or other values (default 0) add no fragment.
        int type = getIntent().getIntExtra(NavConstant.KEY_ACTIVITY_EXTRA_DATA, 0);
        switch (type) {
            // kiem tra bao tri roi mo form dang nhap
            case 1:
                maintainChecker();
                break;

            case 2:

                FragmentDashboard dashboard = new FragmentDashboard();
                fragmentNavigation.addFragment(R.id.hostContainer, dashboard, NavConstant.FRAGMENT_TAG_DASHBOARD, NavConstant.FRAGMENT_TAG_DASHBOARD);

                break;

            //Hiển thị fragment thanh toán
            case 3:
                FragmentPayment paymentForm = new FragmentPayment();
                // Product, character and server ids come from intent extras and are copied onto
                // the payment fragment before it is added. Any of them can be null if the sender
                // omitted it.
                String productId = getIntent().getStringExtra("LastProductId");
                String characterId = getIntent().getStringExtra("LastCharacterId");
                String serverId = getIntent().getStringExtra("LastServerId");

                paymentForm.productId = productId;
                paymentForm.characterId = characterId;
                paymentForm.serverId = serverId;


                fragmentNavigation.addFragment(R.id.hostContainer, paymentForm, NavConstant.FRAGMENT_TAG_PAYMENT, NavConstant.FRAGMENT_TAG_PAYMENT);
                break;
            case 99:
                String message = getIntent().getStringExtra(NavConstant.KEY_ACTIVITY_STRING_DATA);
                // A missing message is replaced by an empty string so the dialog still appears,
                // and closing it finishes the activity.
                if (TextUtils.isEmpty(message))
                    message = "";
                showDialogWithMessage(null, message, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        finish();
                    }
                });
                break;
            default:
                break;
        }
    }

    @Override
    public void onBackPressed() {
        // Only a visible BaseFragment receives the back action and decides what to do. With no
        // fragment or a non-visible one, the activity finishes.
        Fragment currentFragment = getCurrentFragment();
        if (currentFragment != null && currentFragment instanceof BaseFragment && getCurrentFragment().isVisible()) {
            BaseFragment delegate = (BaseFragment) currentFragment;
            delegate.onBackPressed();
        } else {
            finish();
        }
    }

}
