/*
 * Base class for fragments that ties lifecycle steps to a fixed setup order. onAttach creates the
 * progress dialog and seeds the click timer, onCreateView builds the content view once through the
 * subclass's getViewBinding and sets up navigation and the device id, and onViewCreated then calls
 * initData before initView. Shared helpers cover child fragment transactions, alert dialogs, a
 * loading dialog, debounced clicks, a greeting toast and error messages keyed by code.
 * doRefreshToken exchanges the stored refresh token for a new access token, saves it to shared
 * preferences and reports progress through four empty hooks that subclasses may override.
 */
package vlive.itap.gui.core;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import java.util.HashMap;

import vlive.itap.R;
import vlive.itap.VGameSDK;
import vlive.itap.domain.listener.FragmentCallback;
import vlive.itap.domain.listener.Listener;
import vlive.itap.domain.repository.RefreshTokenRepository;
import vlive.itap.domain.response.BaseResponse;
import vlive.itap.domain.response.DataWrapper;
import vlive.itap.gui.FragmentMessage;
import vlive.itap.gui.FragmentMessageWith2Action;
import vlive.itap.gui.custom.MyProgressDialog;
import vlive.itap.model.AppInfo;
import vlive.itap.utils.DeviceUtils;
import vlive.itap.utils.FragmentNavigation;
import vlive.itap.utils.Logger;
import vlive.itap.utils.NavConstant;
import vlive.itap.utils.SharedPref;
import vlive.itap.utils.Utils;

public abstract class BaseFragment extends Fragment implements BackPressedListener {
    public final String TAG = this.getClass().getSimpleName();
    private MyProgressDialog progressDialog;
    protected FragmentNavigation fragmentNavigation;
    protected FragmentActivity activity;
    /**
     * Time of the last accepted click in milliseconds; avoidDuplicateClick compares against it.
     */
    private long lastClickTime;
    /**
     * Cached root view; it is built only while null.
     */
    protected View contentView;
    public FragmentCallback fragmentCallback;
    /**
     * Filled in onCreateView; it keeps its previous value if the lookup throws.
     */
    protected String deviceId;

    /**
     * Called from onViewCreated after initData, so views can rely on data prepared there.
     */
    protected abstract void initView();

    /**
     * Runs first in onViewCreated, before initView.
     */
    protected abstract void initData();

    /**
     * Must return the fragment's root view; it is called only while contentView is null.
     */
    protected abstract View getViewBinding(LayoutInflater inflater, ViewGroup container);

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        Log.d("onAttach", "Screen =====> " + TAG);
        // Seeding the timer here means avoidDuplicateClick also rejects a click within 300 ms of
        // attaching. The dialog is built from the attach context, so the loading helpers work as
        // soon as the fragment is attached.
        lastClickTime = System.currentTimeMillis();
        progressDialog = new MyProgressDialog(context);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onBackPressed() {
        // Navigation is created only in onCreateView when an activity exists, so before that a
        // back press does nothing.
        if (fragmentNavigation != null) {
            fragmentNavigation.popFragment();
        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        if (contentView == null) {
            contentView = getViewBinding(inflater, container);
        }
        // The activity and navigation are reset on every view creation, even when contentView was
        // already set.
        if (getActivity() != null) {
            activity = getActivity();
            fragmentNavigation = new FragmentNavigation(activity);
        }
        getDeviceId();
        return contentView;
    }

    private void getDeviceId() {
        try {
            // If activity is still null or the lookup fails, the exception is caught and printed,
            // and deviceId keeps its previous value.
            deviceId = DeviceUtils.getDeviceIdAllVersion(activity.getApplication());
            Log.d("TAGs", "deviceId = " + deviceId);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initData();
        initView();
    }

    protected boolean avoidDuplicateClick() {
        long currentTimeMills = System.currentTimeMillis();

        // Returns true for a duplicate when under 300 ms have passed, and leaves the stored time
        // unchanged, so the window counts from the last accepted click. With a last time of 1000,
        // a click at 1200 is rejected, while one at 1350 is accepted and becomes the new
        // reference.
        if (currentTimeMills - lastClickTime < 300) {
            return true;
        }
        lastClickTime = currentTimeMills;

        return false;
    }

    public void showLoadingDialog() {
        // Showing is skipped if the dialog is already up, so repeated calls do not stack it.
        if (progressDialog != null && !progressDialog.isShowing()) {
            progressDialog.show();
        }
    }

    public void hideLoadingDialog() {
        // No dismiss is tried once the activity is gone or finishing.
        if (getActivity() == null || getActivity().isFinishing()) {
            return;
        }
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Dismissing here keeps the dialog from outliving the view. Clearing contentView makes the
        // next onCreateView inflate a fresh view.
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
        contentView = null;
    }

    public void addChildFragment(int containerId, BaseFragment fragment, String tag, String lastTagFragment) {
        FragmentManager fragmentManager = getChildFragmentManager();
        if (fragmentManager != null) {
            FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
            fragmentTransaction.add(containerId, fragment, tag);
            // The back stack entry takes lastTagFragment as its name. commitAllowingStateLoss lets
            // the commit go through even after the host saved its state, at the cost of the change
            // being lost on restore.
            fragmentTransaction.addToBackStack(lastTagFragment);
            fragmentTransaction.commitAllowingStateLoss();
        }
    }

    public void replaceChildFragment(int containerId, BaseFragment fragment, String tag, String lastTagFragment) {
        FragmentManager fragmentManager = getChildFragmentManager();
        if (fragmentManager != null) {
            FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
            // Works like addChildFragment, but the new fragment replaces whatever occupies the
            // container until the back stack is popped.
            fragmentTransaction.replace(containerId, fragment, tag);
            fragmentTransaction.addToBackStack(lastTagFragment);
            fragmentTransaction.commitAllowingStateLoss();
        }
    }

    public void showDialogWithMessage(String titleErr, String msgErr, View.OnClickListener okClickListener) {
        FragmentManager fragmentManager = getChildFragmentManager();
        if (fragmentManager != null) {
            FragmentMessage fragmentMessage = FragmentMessage.newInstance(titleErr, msgErr);
            fragmentMessage.setOkClickListener(okClickListener);
            fragmentMessage.setStyle(DialogFragment.STYLE_NORMAL, R.style.AppDialogTheme);
            // Both dialog helpers show their dialogs under the same tag in the child fragment
            // manager.
            fragmentMessage.show(fragmentManager, NavConstant.FRAGMENT_TAG_ALERT);
        }
    }

    public void showDialogMessageWith2Action(String titleErr, String msgErr, View.OnClickListener ok, View.OnClickListener cancel) {
        FragmentManager fragmentManager = getChildFragmentManager();
        if (fragmentManager != null) {
            FragmentMessageWith2Action fragmentMessage = FragmentMessageWith2Action.newInstance(titleErr, msgErr);
            fragmentMessage.setOkOnClickListener(ok);
            fragmentMessage.setCancelOnClickListener(cancel);
            fragmentMessage.setStyle(DialogFragment.STYLE_NORMAL, R.style.AppDialogTheme);
            fragmentMessage.show(fragmentManager, NavConstant.FRAGMENT_TAG_ALERT);
        }
    }

    protected void doRefreshToken() {
        String currentToken = VGameSDK.getInstance().getRefreshToken();
        AppInfo appInfo = VGameSDK.getInstance().getAppInfo();
        // Nothing is sent and no hook is called unless both a refresh token and a client id are
        // present.
        if (!TextUtils.isEmpty(currentToken) && appInfo != null && !TextUtils.isEmpty(appInfo.clientId)) {
            HashMap<String, Object> params = new HashMap<>();
            params.put("jwt", currentToken);
            params.put("cid", appInfo.clientId);
            // The client id is sent under both the cid and client_id keys, and the OS name is
            // lowercased.
            params.put("client_id", appInfo.clientId);
            params.put("os", appInfo.platformOS.toLowerCase());
            new RefreshTokenRepository(params).execute(new Listener<BaseResponse<DataWrapper>>() {
                @Override
                public void showLoading() {
                    // The repository's loading callbacks map to refreshTokenInit and
                    // refreshTokenDone, so subclasses can show and hide progress around the call.
                    refreshTokenInit();
                }

                @Override
                public void hideLoading() {
                    refreshTokenDone();
                }

                @Override
                public void onSuccess(BaseResponse<DataWrapper> dataBaseResponse) {
                    // A response without a non-empty access token calls neither
                    // refreshTokenSuccess nor refreshTokenFail.
                    if (dataBaseResponse != null && dataBaseResponse.getData() != null && !TextUtils.isEmpty(dataBaseResponse.getData().getAccessToken())) {
                        // The new token is saved before the success hook runs, so the hook can
                        // read it from preferences.
                        SharedPref.saveData(activity, SharedPref.PREF_ACCESS_TOKEN, dataBaseResponse.getData().getAccessToken());
                        refreshTokenSuccess();
                    }
                }

                @Override
                public void onFailure(int code, Throwable error) {
                    refreshTokenFail(code, error);
                }
            }, DataWrapper.class);
        }
    }

    /**
     * Empty hooks for subclasses to override; doRefreshToken calls them around the token request.
     */
    public void refreshTokenInit() {

    }

    public void refreshTokenSuccess() {

    }

    public void refreshTokenFail(int code, Throwable error) {

    }

    public void refreshTokenDone() {

    }

    public void onBaseFailure(int code, Throwable throwable, View.OnClickListener onClickPositive) {
        if (throwable != null) {
            Log.d(TAG, "throwable = " + throwable.getMessage());
        }
        // Nothing is shown when the fragment is detached, since the dialog needs the context and
        // the child fragment manager.
        if (getContext() != null && isAdded()) {
            String msg;
            try {
                // The string resource name is built from the code, so code 401 gives E_CODE_401.
                // If the lookup throws, the dialog shows the throwable's message instead, or the
                // generic undefined-error text when there is no throwable or its message is empty.
                msg = Utils.getStringResourceByName(getContext(), "E_CODE_" + code);
                Logger.d("TAG", "msg:" + msg);
                showDialogWithMessage(null, msg, onClickPositive);
            } catch (Exception e) {
                String undefinitionError = getString(R.string.sdk_vgame_string_undifined_error);
                if (throwable != null) {
                    Log.d(TAG, "throwable = " + throwable.getMessage());
                    if (TextUtils.isEmpty(throwable.getMessage())) {
                        showDialogWithMessage(null, undefinitionError, onClickPositive);
                    } else {
                        showDialogWithMessage(null, throwable.getMessage(), onClickPositive);
                    }
                } else {
                    showDialogWithMessage(null, undefinitionError, onClickPositive);
                }
            }
        }
    }

    public void sayHi(String name) {
        if (getContext() != null) {
            View layout = getLayoutInflater().inflate(R.layout.custom_toast,
                    getActivity().findViewById(R.id.tv_hello));
            TextView text = layout.findViewById(R.id.tv_hello);
            // The greeting is followed by the name, and only the greeting is coloured black.
            text.setText(formatTextColor(getString(R.string.sdk_vgame_say_hi), name));

            // The custom-laid-out toast shows at the top of the screen for a short duration.
            Toast toast = new Toast(activity.getApplicationContext());
            toast.setView(layout);
            toast.setDuration(Toast.LENGTH_SHORT);
            toast.setGravity(Gravity.TOP, 0, 0);
            toast.show();
        }
    }

    private Spannable formatTextColor(String hello, String textToShow) {
        // Joins the two parts with a space and colours characters 0 to hello.length black. For
        // "Hi" and "Ann" the text is "Hi Ann", with indices 0–1 ("Hi") black and "Ann" left in the
        // view's own colour.
        String stringOriginal = String.format("%s %s", hello, textToShow);
        Spannable spannableTxtOriginal = new SpannableString(stringOriginal);
        spannableTxtOriginal.setSpan(new ForegroundColorSpan(Color.BLACK), 0, hello.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        return spannableTxtOriginal;
    }
}
