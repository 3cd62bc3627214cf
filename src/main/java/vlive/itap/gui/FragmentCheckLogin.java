/*
 * Refreshes a saved login without user input: initData sends the stored refresh token and app info
 * to DeviceLoginRepository, with this fragment as the Listener. On success it stores any non-empty
 * new tokens, reads the account id and name from the access token, saves them, and, if a
 * VGameListener is set, starts the timer task, reports the login, calls authenGame and fires
 * tracking. The finally block pops the fragment after any success path. On failure the base error
 * handling runs, with a click handler that forces logout for five specific codes and then pops the
 * fragment.
 */
package vlive.itap.gui;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.google.gson.Gson;

import java.util.HashMap;

import org.json.JSONObject;

import vlive.itap.R;
import vlive.itap.VGameListener;
import vlive.itap.VGameSDK;
import vlive.itap.domain.listener.Listener;
import vlive.itap.domain.repository.DeviceLoginRepository;
import vlive.itap.domain.response.BaseResponse;
import vlive.itap.domain.response.DataWrapper;
import vlive.itap.gui.core.BaseFragment;
import vlive.itap.model.AppInfo;
import vlive.itap.model.UserInfo;
import vlive.itap.utils.SharedPref;
import vlive.itap.utils.TrackingRegisterWorker;
import vlive.itap.utils.Utils;

public class FragmentCheckLogin extends BaseFragment implements Listener<BaseResponse<DataWrapper>> {
    /**
     * Closing only pops this fragment from fragmentNavigation and does nothing when that is null.
     */
    @Override
    public void onBackPressed() {
        if (fragmentNavigation != null) {
            fragmentNavigation.popFragment();
        }
    }

    @Override
    protected View getViewBinding(LayoutInflater inflater, ViewGroup container) {
        return inflater.inflate(R.layout.fragment_check_login, container, false);
    }

    @Override
    protected void initView() {

    }

    @Override
    protected void initData() {
        // The check starts as soon as data is set up; the layout has no controls, so initView
        // binds nothing.
        checkLogin();
    }

    private void checkLogin() {
        String refreshToken = VGameSDK.getInstance().getRefreshToken();
        AppInfo appInfo = VGameSDK.getInstance().getAppInfo();

        HashMap<String, Object> params = new HashMap<>();
        // The refresh token, not the access token, is sent under the jwt key here.
        params.put("jwt", refreshToken);
        params.put("cid", appInfo.clientId);
        params.put("client_id", appInfo.clientId);
        params.put("os", appInfo.platformOS.toLowerCase());

        DeviceLoginRepository deviceLoginRepository = new DeviceLoginRepository(params);
        deviceLoginRepository.execute(this, DataWrapper.class);
    }

    @Override
    public void showLoading() {
        showLoadingDialog();
    }

    @Override
    public void hideLoading() {
        hideLoadingDialog();
    }

    @Override
    public void onSuccess(BaseResponse<DataWrapper> data) {
        try {
            if (getContext() != null) {
                // Tokens are saved only when present and non-empty, so an empty value leaves the
                // previously stored token in place.
                if (data.getData() != null && !TextUtils.isEmpty(data.getData().getAccessToken())) {
                    SharedPref.saveData(getContext(), SharedPref.PREF_ACCESS_TOKEN, data.getData().getAccessToken());
                }

                if (data.getData() != null && !TextUtils.isEmpty(data.getData().getRefreshToken())) {
                    SharedPref.saveData(getContext(), SharedPref.PREF_REFRESH_TOKEN, data.getData().getRefreshToken());
                }

                VGameSDK vgameSdk = VGameSDK.getInstance();
                if (vgameSdk != null) {
                    VGameListener listener = vgameSdk.getVGameListener();

                    if (listener != null) {
                        UserInfo result = new UserInfo();
                        // If reading the token payload throws, the error is ignored: result keeps
                        // its default id and name, PREF_USER_INFO is not saved, and the login is
                        // still reported.
                        try {
                            JSONObject jsonPayLoad = Utils.getPayloadInToken(data.getData().getAccessToken());
                            long account_id = Utils.getAccountIdInPayload(data.getData().getAccessToken(), jsonPayLoad);
                            String account_name = Utils.getAccountNameInPayload(data.getData().getAccessToken(), jsonPayLoad);

                            result.setAccountID(account_id);
                            result.setAccountName(account_name);
                            SharedPref.saveData(getContext(), "PREF_USER_INFO", new Gson().toJson(result));

                        } catch (Exception ex) {

                        }

                        // These steps run only when a listener is registered, so without one,
                        // tokens are stored but no login is reported or tracked.
                        VGameSDK.getInstance().registerTimerTask();
                        listener.onLoginSuccessful(result, data.getData().getAccessToken(), data.getData().getRefreshToken());

                        Utils.authenGame(getActivity());

                        Bundle params = new Bundle();
                        params.putString("af_login_method", "Refresh");
                        VGameSDK.getInstance().trackingEvent("af_login", params);

                        TrackingRegisterWorker trackingRegisterWorker = new TrackingRegisterWorker();
                        trackingRegisterWorker.execute();
                    }
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        } finally {
            // The fragment closes in every success path, including when an exception was caught or
            // no listener exists.
            onBackPressed();
        }
    }

    @Override
    public void onFailure(final int errorCode, Throwable error) {

        // The logout and close wait for the user to tap the error dialog that onBaseFailure shows.
        onBaseFailure(errorCode, error, new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Only these five codes clear the session; any other code just closes the fragment
                // and keeps the stored login.
                if (errorCode == 86
                        || errorCode == 98
                        || errorCode == 85
                        || errorCode == -99
                        || errorCode == 83) {
                    VGameSDK.getInstance().forceLogout();
                }

                onBackPressed();
            }
        });

        // The error event is sent right away, before the user taps the dialog.
        Bundle params = new Bundle();
        params.putString("af_api", "id_check_token_api");
        VGameSDK.getInstance().trackingEvent("af_error_api", params);
    }
}
