/*
 * Presents the account login screen and runs four sign-in routes: username and password, guest
 * (fast) registration by device id, Facebook and Google. Each route first fetches the server time
 * through Utils.doGetTimeServer. It then puts its fields in a map that Utils.createJwtFromJdt
 * turns into the request parameters, and runs a repository with this fragment as listener, so
 * every server reply ends in the shared onSuccess or onFailure. The typeLogin field, set by each
 * route before its request, tells onSuccess which route answered; that decides whether credentials
 * are saved and which method is tracked. Facebook and Google results come back through
 * onActivityResult. Saved credentials are read in initView and written after a successful username
 * login, both with a key made of the app's client secret followed by the username.
 */
package vlive.itap.gui;

import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.text.HtmlCompat;

import com.appsflyer.AppsFlyerLib;
import com.facebook.AccessToken;
import com.facebook.AccessTokenTracker;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.HttpMethod;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.tasks.Task;
import com.google.gson.Gson;

import java.security.GeneralSecurityException;
import java.security.MessageDigest;
import java.util.Arrays;
import java.util.Base64;
import java.util.HashMap;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import org.json.JSONException;
import org.json.JSONObject;

import vlive.itap.R;
import vlive.itap.VGameListener;
import vlive.itap.VGameSDK;
import vlive.itap.crypto.AESCrypt;
import vlive.itap.domain.listener.Listener;
import vlive.itap.domain.repository.FacebookLoginRepository;
import vlive.itap.domain.repository.FastRegisterRepository;
import vlive.itap.domain.repository.GoogleLoginRepository;
import vlive.itap.domain.repository.LoginRepository;
import vlive.itap.domain.response.BaseResponse;
import vlive.itap.domain.response.DataWrapper;
import vlive.itap.gui.core.BaseFragment;
import vlive.itap.model.AppInfo;
import vlive.itap.model.UserInfo;
import vlive.itap.utils.Logger;
import vlive.itap.utils.NavConstant;
import vlive.itap.utils.SharedPref;
import vlive.itap.utils.TrackingRegisterWorker;
import vlive.itap.utils.Utils;

/**
 * Acts as the listener for every login repository, so the username, guest, Facebook and Google
 * requests all share the showLoading, hideLoading, onSuccess and onFailure methods below.
 */
public class FragmentLogin extends BaseFragment implements Listener<BaseResponse<DataWrapper>> {


    private EditText edtUsername;
    private EditText edtPassword;
    private RelativeLayout btnGoogleLogin;
    private RelativeLayout btnFacebookLogin;
    private TextView txtError;
    private TextView txtLoginBy;

    private LoginRepository repository;
    private FastRegisterRepository fastRegisterRepository;

    private CheckBox chkSaveAcount;

    /**
     * Login route of the latest attempt: 1 username, 2 guest, 3 Facebook, 4 Google; onSuccess
     * reads it to pick the tracked method and saves credentials only for 1.
     */
    int typeLogin = 1;

    private GoogleSignInClient mGoogleSignInClient;
    /**
     * Request code given to startActivityForResult in loginByGoogle and matched in
     * onActivityResult to recognise the Google sign-in result.
     */
    private static final int GOOGLE_LOGIN = 101;

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Ends the Facebook token tracker that onCreate created, tying its lifetime to this
        // fragment.
        if (accessTokenTracker != null) {
            accessTokenTracker.stopTracking();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The Facebook login result arrives here and must be forwarded to the callback manager so
        // the callback registered in onCreate runs; the Google check below is independent of it.
        if (callbackManager != null) {
            callbackManager.onActivityResult(requestCode, resultCode, data);
        }
        if (requestCode == GOOGLE_LOGIN) {
            // getSignedInAccountFromIntent wraps the returned intent in a completed Task whose
            // getResult either yields the account or throws ApiException.
            Task<GoogleSignInAccount> task = GoogleSignIn.getSignedInAccountFromIntent(data);
            handleSignInResult(task);
        }

    }

    /**
     * Turns the finished Google task into a login: success passes the account on, and failure
     * passes null, which updateUIFromGoogleLogin ignores, so a cancelled or failed sign-in sends
     * no request.
     */
    private void handleSignInResult(Task<GoogleSignInAccount> completedTask) {
        try {
            GoogleSignInAccount account = completedTask.getResult(ApiException.class);

            // Signed in successfully, show authenticated UI.
            updateUIFromGoogleLogin(account);
        } catch (ApiException e) {
            // The ApiException status code indicates the detailed failure reason.
            Log.w(TAG, "signInResult:failed code=" + e.getStatusCode());
            updateUIFromGoogleLogin(null);
        }
    }

    /**
     * Collects Facebook login results; created in onCreate and fed by onActivityResult.
     */
    CallbackManager callbackManager;
    AccessTokenTracker accessTokenTracker;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Must exist before the callback is registered below and before any result is forwarded in
        // onActivityResult.
        callbackManager = CallbackManager.Factory.create();

        accessTokenTracker = new AccessTokenTracker() {
            @Override
            protected void onCurrentAccessTokenChanged(
                    AccessToken oldAccessToken,
                    AccessToken currentAccessToken) {
                if (oldAccessToken != null)
                    Log.d("TAG", "old access token present");
                if (currentAccessToken != null)
                    Log.d("TAG", "new access token present");
            }
        };

        // Only onSuccess continues the flow, by querying the Graph API for profile fields; cancel
        // and error just log and leave the screen as it is.
        LoginManager.getInstance().registerCallback(callbackManager,
                new FacebookCallback<LoginResult>() {
                    @Override
                    public void onSuccess(LoginResult loginResult) {
                        Logger.d(TAG, "onSuccess");
                        businessTokenByGraphAPI();
                    }

                    @Override
                    public void onCancel() {
                        Logger.d(TAG, "onCancel");
                    }

                    @Override
                    public void onError(FacebookException exception) {
                        Logger.d(TAG, "onError");
                    }
                });

        Logger.d(TAG, "onCreate");
    }

    @Override
    protected View getViewBinding(LayoutInflater inflater, ViewGroup container) {
        return inflater.inflate(R.layout.fragment_login, container, false);
    }

    @Override
    protected void initData() {
        // Builds the Google client once. Requesting a server auth code for the app's web client id
        // is what lets getServerAuthCode return the value later sent as code, and requestEmail
        // fills getEmail.
        if (mGoogleSignInClient == null) {
            AppInfo appInfo = VGameSDK.getInstance().getAppInfo();
            GoogleSignInOptions gso = new GoogleSignInOptions
                    .Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                    .requestServerAuthCode(appInfo.googleWebClientId)
                    .requestEmail()
                    .build();
            mGoogleSignInClient = GoogleSignIn.getClient(getActivity(), gso);
        }
    }

    @Override
    protected void initView() {
        edtUsername = contentView.findViewById(R.id.ui_fragment_common_edt_username);
        edtPassword = contentView.findViewById(R.id.ui_fragment_common_edt_pwd);
        btnGoogleLogin = contentView.findViewById(R.id.ui_fragment_login_btn_play_google);
        btnFacebookLogin = contentView.findViewById(R.id.ui_fragment_login_btn_play_facebook);
        txtError = contentView.findViewById(R.id.txt_error);
        txtLoginBy = contentView.findViewById(R.id.txtLoginBy);
        SharedPreferences sharedPreferences = SharedPref.getSharedPreferences(getContext());
        txtLoginBy.setText(HtmlCompat.fromHtml(getString(R.string.sdk_vgame_register), HtmlCompat.FROM_HTML_MODE_LEGACY));
        // Stays empty unless decryption succeeds, so a failed decrypt leaves the password field
        // blank.
        String passDecode = "";
        AppInfo appInfo = VGameSDK.getInstance().getAppInfo();

        chkSaveAcount = contentView.findViewById(R.id.checkbox_save_account);
        if (chkSaveAcount != null) {
            // The save-account box starts checked each time the view is built, so credentials are
            // saved after a username login unless the user unticks it.
            chkSaveAcount.setChecked(true);
        }
        String username = sharedPreferences.getString("USERNAME", "");
        if (!TextUtils.isEmpty(username)) {
            edtUsername.setText(username);
            // Must match the key used when saving in onSuccess: client secret, then account name.
            // Because the saved USERNAME is that account name, the two line up; for example,
            // secret S and name player_01 give the key Splayer_01.
            String secureKey = String.format("%s%s", appInfo.clientSecret, username);
            String pass = sharedPreferences.getString("PASSWORD", "");
            if (!TextUtils.isEmpty(pass)) {
                try {
                    passDecode = AESCrypt.decrypt(secureKey, pass);
                } catch (GeneralSecurityException e) {
                    e.printStackTrace();
                }
                if (!TextUtils.isEmpty(passDecode)) {
                    edtPassword.setText(passDecode);
                }
            }
        }
        // Each social button is shown unless its stored GOOGLE or FACEBOOK flag is false; a
        // missing flag defaults to true.
        boolean isUseGoogle = sharedPreferences.getBoolean("GOOGLE", true);
        boolean isUseFacebook = sharedPreferences.getBoolean("FACEBOOK", true);
        if (isUseGoogle) {
            btnGoogleLogin.setVisibility(View.VISIBLE);
        } else {
            btnGoogleLogin.setVisibility(View.GONE);
        }
        if (isUseFacebook) {
            btnFacebookLogin.setVisibility(View.VISIBLE);
        } else {
            btnFacebookLogin.setVisibility(View.GONE);
        }

        contentView.findViewById(R.id.iv_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // avoidDuplicateClick makes the handler ignore a quick second tap.
                if (avoidDuplicateClick())
                    return;
                // The close event is tracked even when there is no navigation to pop.
                if (fragmentNavigation != null) {
                    fragmentNavigation.popFragment();
                }
                Bundle bundle = new Bundle();
                bundle.putString("af_click_button", "close");
                VGameSDK.getInstance().trackingEvent("af_click_login", bundle);
            }
        });
        txtLoginBy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (avoidDuplicateClick())
                    return;
                if (fragmentNavigation != null) {
                    // The register screen is added to the host container, with the register tag
                    // passed for both tag arguments.
                    FragmentRegister fragmentRegister = new FragmentRegister();
                    fragmentNavigation.addFragment(R.id.hostContainer, fragmentRegister, NavConstant.FRAGMENT_TAG_REGISTER, NavConstant.FRAGMENT_TAG_REGISTER);
                }

                Bundle bundle = new Bundle();
                bundle.putString("af_click_button", "register");
                VGameSDK.getInstance().trackingEvent("af_click_login", bundle);
            }
        });
        contentView.findViewById(R.id.ui_fragment_login_btn_login).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (avoidDuplicateClick())
                    return;
                // Offline, a dialog is shown and nothing is requested, not even the server time.
                if (!Utils.isOnline(getActivity())) {
                    showDialogWithMessage(null, getString(R.string.sdk_vgame_string_no_connect), null);
                    return;
                }
                login();
            }
        });
        contentView.findViewById(R.id.ui_fragment_login_btn_play_now).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Logger.d(TAG, "uiFragmentLoginBtnPlayNow onClick");
                if (avoidDuplicateClick())
                    return;
                if (!Utils.isOnline(getActivity())) {
                    showDialogWithMessage(null, getString(R.string.sdk_vgame_string_no_connect), null);
                    return;
                }
                // Goes straight to guest login with no input checks; the device id is the only
                // identity sent.
                loginAsGuest();
            }
        });
        contentView.findViewById(R.id.ui_fragment_login_btn_play_google).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Logger.d(TAG, "uiFragmentLoginBtnPlayNow onClick");
                if (avoidDuplicateClick())
                    return;
                if (!Utils.isOnline(getActivity())) {
                    showDialogWithMessage(null, getString(R.string.sdk_vgame_string_no_connect), null);
                    return;
                }
                loginByGoogle();
            }
        });
        contentView.findViewById(R.id.ui_fragment_login_btn_play_facebook).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Logger.d(TAG, "uiFragmentLoginBtnPlayNow onClick");
                if (avoidDuplicateClick())
                    return;
                if (!Utils.isOnline(getActivity())) {
                    showDialogWithMessage(null, getString(R.string.sdk_vgame_string_no_connect), null);
                    return;
                }
                // Both social handlers make the same duplicate-click and connection checks as the
                // login button before starting their SDK flow.
                loginByFacebook();
            }
        });
        contentView.findViewById(R.id.ui_fragment_login_btn_forget_pass).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Chooses the production or development account site from isProdEnv and opens its
                // forgot-password page through openUrl; this handler makes no duplicate-click or
                // connection check.
                String baseUrl = VGameSDK.getInstance().isProdEnv() ? "https://id.sdk.example/" : "https://dev-id.sdk.example/";
                openUrl(String.format("%s%s", baseUrl, "Account/ForgotPassword"));
                Bundle bundle = new Bundle();
                bundle.putString("af_click_button", "forget_pass");
                VGameSDK.getInstance().trackingEvent("af_click_login", bundle);
            }
        });
    }


    /**
     * Starts an ACTION_VIEW intent for the address; if no app can handle it, startActivity throws
     * ActivityNotFoundException.
     */
    private void openUrl(String url) {
        Intent i = new Intent(Intent.ACTION_VIEW);
        i.setData(Uri.parse(url));
        startActivity(i);
    }

    /**
     * Shows the message and gives the input's parent container the error background; the cast
     * assumes the input sits directly inside a ViewGroup.
     */
    private void showError(String message, EditText inputError) {
        txtError.setText(message);
        txtError.setVisibility(View.VISIBLE);

        ViewGroup parent = (ViewGroup) inputError.getParent();
        parent.setBackground(getResources().getDrawable(R.drawable.bgr_shape_input_error));
    }

    /**
     * Resets both inputs' containers, since showError may have marked either one; login calls this
     * before validating, so only the newest error is shown.
     */
    private void hideError() {
        txtError.setText("");
        txtError.setVisibility(View.GONE);

        ViewGroup parent = (ViewGroup) edtUsername.getParent();
        parent.setBackground(getResources().getDrawable(R.drawable.bgr_shape_input_normal));
        parent = (ViewGroup) edtPassword.getParent();
        parent.setBackground(getResources().getDrawable(R.drawable.bgr_shape_input_normal));
    }

    /**
     * Validates in a fixed order, so the first failing rule sets the message: empty username,
     * empty password, username under 6, password under 6, username pattern, password pattern.
     */
    private void login() {
        typeLogin = 1;

        String username = getUserName();
        String password = getPassword();
        // Lowercasing happens before the checks, so capitals pass the pattern: Player_01 becomes
        // player_01, nine allowed characters.
        username = username.toLowerCase();

        hideError();

        if (TextUtils.isEmpty(username)) {
            showError(getString(R.string.sdk_vgame_string_error_input_username), edtUsername);
            return;
        } else if (TextUtils.isEmpty(password)) {
            showError(getString(R.string.sdk_vgame_string_error_input_password), edtPassword);
            return;
        } else if (username.length() > 0 && username.length() < 6) {
            showError(getString(R.string.sdk_vgame_string_error_input_username_short), edtUsername);
            return;
        } else if (password.length() > 0 && password.length() < 6) {
            showError(getString(R.string.sdk_vgame_string_error_input_password_short), edtPassword);
            return;
        } else if (!username.matches("^[a-z0-9_]{6,30}$")) {
            showError(getString(R.string.sdk_vgame_string_error_input_invalid), edtUsername);
            return;
        } else if (!password.matches("^.{6,30}$")) {
            showError(getString(R.string.sdk_vgame_string_error_input_password_invalid), edtPassword);
            return;
        }

        Logger.d(TAG, "uiFragmentLoginBtnLogin onClick");
        // The server time is needed before the signed parameters can be built; the empty
        // showLoading and hideLoading mean no spinner is shown while it is fetched.
        Utils.doGetTimeServer(new Listener<Long>() {
            @Override
            public void showLoading() {
            }

            @Override
            public void hideLoading() {
            }

            @Override
            public void onSuccess(Long data) {
                AppInfo appInfo = VGameSDK.getInstance().getAppInfo();
                HashMap<String, Object> params = new HashMap<>();
                // The inputs are read again when the time arrives; the password is sent only as
                // the lowercased result of Utils.md5.
                String password = Utils.md5(getPassword()).toLowerCase();
                params.put("username", getUserName());
                params.put("passwordmd5", password);
                params.put("os", appInfo.platformOS.toLowerCase());

                // The map is replaced by what Utils.createJwtFromJdt builds from the app info,
                // these fields and the server time; the repository sees only that result.
                params = Utils.createJwtFromJdt(appInfo, params, data);
                repository = new LoginRepository(params);
                // This fragment is the listener, so the reply lands in onSuccess or onFailure
                // below.
                repository.execute(FragmentLogin.this, DataWrapper.class);
            }

            @Override
            public void onFailure(int code, Throwable throwable) {
                onServerTimeFailure();
            }
        });
        // The click is tracked as soon as the time request starts, whatever the later outcome.
        Bundle bundle = new Bundle();
        bundle.putString("af_click_button", "login");
        VGameSDK.getInstance().trackingEvent("af_click_login", bundle);
    }

    /**
     * Without the server time no signed request can be sent: the error is shown and tracked.
     */
    protected void onServerTimeFailure() {
        // getString needs an attached fragment, so the dialog is skipped once detached; the
        // tracking event is still sent.
        if (getContext() != null)
            showDialogWithMessage(null, getString(R.string.E_CODE_89), null);
        Bundle bundle = new Bundle();
        bundle.putString("af_api", "id_get_time_api");
        VGameSDK.getInstance().trackingEvent("af_error_api", bundle);
    }

    /**
     * Finds the view again if the field is still null, and returns empty text when the view is
     * absent, so the result is not null.
     */
    private String getUserName() {
        if (edtUsername == null)
            edtUsername = contentView.findViewById(R.id.ui_fragment_common_edt_username);
        String username = "";
        if (edtUsername != null)
            username = edtUsername.getText().toString();
        return username;
    }

    /**
     * Same lookup and empty-text fallback as getUserName, for the password input.
     */
    private String getPassword() {
        if (edtPassword == null)
            edtPassword = contentView.findViewById(R.id.ui_fragment_common_edt_pwd);
        String password = "";
        if (edtPassword != null)
            password = edtPassword.getText().toString();
        return password;
    }

    @Override
    public void showLoading() {
        showLoadingDialog();
    }

    @Override
    public void hideLoading() {
        hideLoadingDialog();
    }

    /**
     * Handles every successful login reply: stores tokens, builds UserInfo from the access token
     * payload, notifies the game listener, starts follow-up SDK work and tracks the method. The
     * finally block hides loading and leaves the screen in every case, including the early return
     * and any exception.
     */
    @Override
    public void onSuccess(BaseResponse<DataWrapper> data) {
        try {
            // With no context nothing is stored or reported, but finally still closes the screen.
            if (getContext() == null)
                return;
            // An empty token is not written, so any earlier stored value stays in place.
            if (!TextUtils.isEmpty(data.getData().getAccessToken())) {
                SharedPref.saveData(getContext(), SharedPref.PREF_ACCESS_TOKEN, data.getData().getAccessToken());
            }
            if (!TextUtils.isEmpty(data.getData().getRefreshToken())) {
                SharedPref.saveData(getContext(), SharedPref.PREF_REFRESH_TOKEN, data.getData().getRefreshToken());
            }

            VGameSDK vGameSDK = VGameSDK.getInstance();
            if (vGameSDK != null) {
                UserInfo userInfo = new UserInfo();
                try {
                    JSONObject payLoad = Utils.getPayloadInToken(data.getData().getAccessToken());
                    long accountId = Utils.getAccountIdInPayload(data.getData().getAccessToken(), payLoad);
                    String accountName = Utils.getAccountNameInPayload(data.getData().getAccessToken(), payLoad);
                    // The account id becomes the AppsFlyer customer user id only when positive; a
                    // zero id is still put into UserInfo.
                    if (accountId > 0) {
                        AppsFlyerLib.getInstance().setCustomerUserId(String.valueOf(accountId));
                    }
                    userInfo.setAccountID(accountId);
                    userInfo.setAccountName(accountName);
                    SharedPref.saveData(getContext(), "PREF_USER_INFO", new Gson().toJson(userInfo));
                    sayHi(accountName);

                    // Credentials are saved only for the username route; guest, Facebook and
                    // Google logins leave the stored USERNAME and PASSWORD alone.
                    if (typeLogin == 1) {
                        if (chkSaveAcount != null && chkSaveAcount.isChecked()) {
                            // Stores the account name from the token, not the typed text; it is
                            // also part of the encryption key built below.
                            SharedPref.saveData(getContext(), "USERNAME", accountName);
                            String password = getPassword();
                            if (!TextUtils.isEmpty(password)) {
                                String secureKey = String.format("%s%s", VGameSDK.getInstance().getAppInfo().clientSecret, accountName);
                                String passEncrypt = AESCrypt.encrypt(secureKey, password);
                                SharedPref.saveData(getContext(), "PASSWORD", passEncrypt);
                            }
                        }
                        // Unticking the box overwrites both saved values with empty strings, which
                        // initView treats as nothing saved.
                        if (chkSaveAcount != null && !chkSaveAcount.isChecked()) {
                            SharedPref.saveData(getContext(), "USERNAME", "");
                            SharedPref.saveData(getContext(), "PASSWORD", "");
                        }
                    }
                } catch (Exception e) {
                    // a bad token payload or failed credential save does not block the login callback
                }

                // The listener receives userInfo even if token parsing failed above; its fields
                // then keep whatever UserInfo starts with.
                VGameListener vGameListener = vGameSDK.getVGameListener();
                if (vGameListener != null) {
                    vGameListener.onLoginSuccessful(userInfo, data.getData().getAccessToken(), data.getData().getRefreshToken());
                }
                // Follow-up work after the listener is told: the SDK timer task, push id update,
                // game authentication and register tracking.
                VGameSDK.getInstance().registerTimerTask();

                Utils.updatePushId(getActivity(), null);
                Utils.authenGame(getActivity());

                TrackingRegisterWorker trackingRegisterWorker = new TrackingRegisterWorker();
                trackingRegisterWorker.execute();
            }

            Bundle bundle = new Bundle();
            // Maps typeLogin to the tracked method; any value other than 2, 3 or 4 is tracked as
            // Username.
            String loginBy = "Username";
            if (typeLogin == 2) {
                loginBy = "Fast";
            } else if (typeLogin == 3) {
                loginBy = "Facebook";
            } else if (typeLogin == 4) {
                loginBy = "Google";
            }
            bundle.putString("af_login_method", loginBy);
            VGameSDK.getInstance().trackingEvent("af_login", bundle);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // Runs even after the early return or an exception, so the loading dialog never stays
            // up after a reply.
            hideLoadingDialog();
            onBackPressed();
        }
    }


    @Override
    public void onFailure(int code, Throwable throwable) {
        // Server or network failures go to the base fragment's shared handling, with no extra
        // callback.
        onBaseFailure(code, throwable, null);
    }

    /**
     * Guest login sends only the device id and os, signed with the server time, to the
     * fast-register repository; the reply reaches the same onSuccess with typeLogin 2.
     */
    private void loginAsGuest() {
        typeLogin = 2;
        Utils.doGetTimeServer(new Listener<Long>() {
            @Override
            public void showLoading() {
            }

            @Override
            public void hideLoading() {
            }

            @Override
            public void onSuccess(Long data) {
                AppInfo appInfo = VGameSDK.getInstance().getAppInfo();
                HashMap<String, Object> params = new HashMap<>();
                params.put("dvId", deviceId);
                params.put("os", appInfo.platformOS.toLowerCase());

                params = Utils.createJwtFromJdt(appInfo, params, data);
                fastRegisterRepository = new FastRegisterRepository(params);
                fastRegisterRepository.execute(FragmentLogin.this, DataWrapper.class);
            }

            @Override
            public void onFailure(int code, Throwable throwable) {
                onServerTimeFailure();
            }

        });
        Bundle bundle = new Bundle();
        bundle.putString("af_click_button", "fast");
        VGameSDK.getInstance().trackingEvent("af_click_login", bundle);
    }

    private void loginByFacebook() {
        typeLogin = 3;
        // Starts the Facebook SDK login for this fragment, asking for public_profile and email;
        // the result returns through onActivityResult and the callback registered in onCreate.
        LoginManager.getInstance().logIn(this,
                Arrays.asList("public_profile", "email"));
        Logger.d(TAG, "loginByFacebook");
        Bundle bundle = new Bundle();
        bundle.putString("af_click_button", "facebook");
        VGameSDK.getInstance().trackingEvent("af_click_login", bundle);
    }

    private void businessTokenByGraphAPI() {
        final AccessToken accessToken = AccessToken.getCurrentAccessToken();
        // Runs only with a current, unexpired token and does nothing otherwise; it asks /me for
        // four fields asynchronously and passes them to doLoginFacebook.
        if (accessToken != null && !accessToken.isExpired()) {
            Bundle parameters = new Bundle();
            parameters.putString("fields", "id,name,email,token_for_business");
            GraphRequest graphRequest = new GraphRequest(AccessToken.getCurrentAccessToken(),
                    "/me",
                    parameters,
                    HttpMethod.GET, new GraphRequest.Callback() {
                @Override
                public void onCompleted(GraphResponse response) {
                    // A Graph error is only logged, so the login stops there with no message on
                    // screen.
                    if (response.getError() != null) {
                        Logger.d("TAG", response.getError().getErrorMessage());
                    } else {
                        Logger.d("TAG", response.getRawResponse());
                        JSONObject responseJson = response.getJSONObject();
                        if (responseJson != null) {
                            try {
                                // id, name and business token stay null when missing and are sent
                                // as null; email starts empty instead.
                                String facebookId = null;
                                String facebookName = null;
                                String businessToken = null;
                                String facebookEmail = "";

                                if (responseJson.has("id")) {
                                    facebookId = responseJson.getString("id");
                                }
                                if (responseJson.has("name")) {
                                    facebookName = responseJson.getString("name");
                                }
                                if (responseJson.has("token_for_business")) {
                                    businessToken = responseJson.getString("token_for_business");
                                }
                                if (responseJson.has("email")) {
                                    facebookEmail = responseJson.getString("email");
                                }

                                // Passes on the token captured before the request, not a fresh
                                // lookup.
                                doLoginFacebook(accessToken.getToken(), facebookId, facebookName, facebookEmail, businessToken);

                            } catch (JSONException e) {
                                // A JSON read error stops the flow with only a printed trace.
                                e.printStackTrace();
                            }
                        }
                    }
                }
            });
            graphRequest.executeAsync();
        }
    }

    /**
     * Sends the Facebook token and profile fields, signed with the server time, to the Facebook
     * login repository; loginByFacebook already set typeLogin to 3.
     */
    private void doLoginFacebook(String access_token, final String facebookId, final String facebookName, final String facebookEmail, final String businessToken) {
        Utils.doGetTimeServer(new Listener<Long>() {
            @Override
            public void showLoading() {
            }

            @Override
            public void hideLoading() {
            }

            @Override
            public void onSuccess(Long data) {
                HashMap<String, Object> params = new HashMap<>();
                AppInfo appInfo = VGameSDK.getInstance().getAppInfo();
                params.put("fbId", facebookId);
                params.put("fbEmail", facebookEmail);
                params.put("fbName", facebookName);
                params.put("fbToken", access_token);
                params.put("businessToken", businessToken);
                params.put("os", appInfo.platformOS.toLowerCase());

                params = Utils.createJwtFromJdt(appInfo, params, data);
                FacebookLoginRepository facebookLoginRepository = new FacebookLoginRepository(params);
                facebookLoginRepository.execute(FragmentLogin.this, DataWrapper.class);
            }

            @Override
            public void onFailure(int code, Throwable throwable) {
                onServerTimeFailure();
            }
        });
    }

    private void doLoginGoogle(final String ggId, final String ggEmail, final String ggName, final String authCode) {
        // Set only once a Google account is known, unlike Facebook, which sets its value when the
        // login starts.
        typeLogin = 4;
        Utils.doGetTimeServer(new Listener<Long>() {
            @Override
            public void showLoading() {
            }

            @Override
            public void hideLoading() {
            }

            @Override
            public void onSuccess(Long data) {
                HashMap<String, Object> params = new HashMap<>();
                AppInfo appInfo = VGameSDK.getInstance().getAppInfo();
                params.put("ggId", ggId);
                params.put("ggEmail", ggEmail);
                params.put("ggName", ggName);
                // The server auth code from Google sign-in goes under the code key and may be null
                // if none came back.
                params.put("code", authCode);
                params.put("os", appInfo.platformOS.toLowerCase());

                params = Utils.createJwtFromJdt(appInfo, params, data);
                GoogleLoginRepository googleLoginRepository = new GoogleLoginRepository(params);
                googleLoginRepository.execute(FragmentLogin.this, DataWrapper.class);
            }

            @Override
            public void onFailure(int code, Throwable throwable) {
                onServerTimeFailure();
            }
        });
    }


    /**
     * Tracks the click in every case, but opens the Google chooser only when initData has created
     * the client; the result returns under GOOGLE_LOGIN.
     */
    private void loginByGoogle() {

        if (mGoogleSignInClient != null) {
            Intent signInIntent = mGoogleSignInClient.getSignInIntent();
            startActivityForResult(signInIntent, GOOGLE_LOGIN);
        }
        Bundle bundle = new Bundle();
        bundle.putString("af_click_button", "google");
        VGameSDK.getInstance().trackingEvent("af_click_login", bundle);
    }


    /**
     * A null account from a failed sign-in sends nothing; the log records only whether a code came
     * back, not the code itself.
     */
    void updateUIFromGoogleLogin(GoogleSignInAccount account) {
        if (account != null) {
            final String ggId = account.getId();
            String ggEmail = account.getEmail();
            String ggName = account.getDisplayName();
            String authCode = account.getServerAuthCode();
            Logger.d(TAG, "ggId: " + ggId);
            Logger.d(TAG, "ggEmail: " + ggEmail);
            Logger.d(TAG, "ggName: " + ggName);
            Logger.d(TAG, "code received: " + (authCode != null));
            doLoginGoogle(ggId, ggEmail, ggName, authCode);
        }
    }

    /**
     * Derives an AES-128 key from the user name: SHA-1 gives 20 bytes, of which the first 16 are
     * kept. It then encrypts the UTF-8 password with AES in ECB mode with PKCS5 padding,
     * Base64-encodes the result and hands name, result and save flag to
     * SharedPref.saveUserNameAndPassWord.
     */
    private void encryptPassword(String userName, String password, boolean save) {
        try {
            MessageDigest sha = MessageDigest.getInstance("SHA-1");
            byte[] key = sha.digest(userName.getBytes("UTF-8"));
            key = Arrays.copyOf(key, 16); // use only first 128 bit
            SecretKeySpec secretKeySpec = new SecretKeySpec(key, "AES");
            Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
            cipher.init(Cipher.ENCRYPT_MODE, secretKeySpec);
            // For example, a 10-byte password pads to one 16-byte block, which Base64 turns into
            // 24 characters.
            String passwordEncrypt = Base64.getEncoder().encodeToString(cipher.doFinal(password.getBytes("UTF-8")));
            SharedPref.saveUserNameAndPassWord(getContext(), userName, passwordEncrypt, save);
        } catch (Exception e) {
            // Any failure, such as an unsupported algorithm or encoding, is only printed, and
            // nothing is saved.
            System.out.println(e.toString());
        }
    }

}
