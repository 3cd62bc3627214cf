/*
 * Registration screen built on FragmentLogin. A submit click checks connectivity and the form,
 * fetches the server time, builds a signed request from the new credentials and runs it with this
 * fragment as listener. The reply then goes through FragmentLogin's success handling before the
 * screens are cleared.
 */
package vlive.itap.gui;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.HashMap;

import vlive.itap.R;
import vlive.itap.VGameSDK;
import vlive.itap.domain.listener.Listener;
import vlive.itap.domain.repository.RegisterRepository;
import vlive.itap.domain.response.BaseResponse;
import vlive.itap.domain.response.DataWrapper;
import vlive.itap.model.AppInfo;
import vlive.itap.utils.DeviceUtils;
import vlive.itap.utils.Utils;

/**
 * Registers a new account with user name and password, then logs it in the way FragmentLogin
 * does and closes the login screens.
 */
public class FragmentRegister extends FragmentLogin {
    /**
     * Created in initView, so it is null until the view exists.
     */
    private NewAccountForm form;

    @Override
    protected View getViewBinding(LayoutInflater inflater, ViewGroup container) {
        return inflater.inflate(R.layout.fragment_register, container, false);
    }

    /**
     * An empty body keeps the parent's initData from running for this screen.
     */
    @Override
    protected void initData() {
    }

    @Override
    protected void initView() {
        form = new NewAccountForm(contentView);
        TextView txtTerms = contentView.findViewById(R.id.txt_terms);
        txtTerms.setText(DeviceUtils.getTermsHtml(getContext()));

        contentView.findViewById(R.id.iv_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (avoidDuplicateClick())
                    return;
                onBackPressed();
            }
        });
        contentView.findViewById(R.id.btn_submit).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Ignores a quick second tap, so one click starts at most one registration.
                if (avoidDuplicateClick())
                    return;
                // Offline is reported before the form is checked, so no field errors show then.
                if (!Utils.isOnline(getActivity())) {
                    showDialogWithMessage(null, getString(R.string.sdk_vgame_string_no_connect), null);
                    return;
                }
                if (form.check()) {
                    register(form.getUsername(), form.getPassword());
                }
            }
        });
    }

    private void register(String username, String password) {
        // The server time is fetched first because the signed request is built with it.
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
                params.put("username", username);
                // The password goes as a lower-case MD5 hex digest; the plain password is not put
                // in the request.
                params.put("passwordmd5", Utils.md5(password).toLowerCase());
                params.put("os", appInfo.platformOS.toLowerCase());

                // The plain fields are handed to createJwtFromJdt with the time, and only its
                // result is sent.
                params = Utils.createJwtFromJdt(appInfo, params, data);
                new RegisterRepository(params).execute(FragmentRegister.this, DataWrapper.class);
            }

            @Override
            public void onFailure(int code, Throwable throwable) {
                // Without the server time, no request is sent.
                onServerTimeFailure();
            }
        });
    }

    /**
     * The new account is logged in as after a login; then the register and login screens close.
     */
    @Override
    public void onSuccess(BaseResponse<DataWrapper> data) {
        // The login handling runs before the screens close.
        super.onSuccess(data);
        if (fragmentNavigation != null) {
            fragmentNavigation.clearAllFragment();
        }
    }
}
