package vlive.itap.gui;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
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
    private EditText edtUsername, edtPassword, edtConfirmPassword;
    private TextView txtError;

    @Override
    protected View getViewBinding(LayoutInflater inflater, ViewGroup container) {
        return inflater.inflate(R.layout.fragment_register, container, false);
    }

    @Override
    protected void initData() {
    }

    @Override
    protected void initView() {
        edtUsername = contentView.findViewById(R.id.ui_fragment_common_edt_username);
        edtPassword = contentView.findViewById(R.id.ui_fragment_common_edt_pwd);
        edtConfirmPassword = contentView.findViewById(R.id.ui_fragment_common_edt_confirm_pwd);
        txtError = contentView.findViewById(R.id.txt_error);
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
                if (avoidDuplicateClick())
                    return;
                if (!Utils.isOnline(getActivity())) {
                    showDialogWithMessage(null, getString(R.string.sdk_vgame_string_no_connect), null);
                    return;
                }
                register();
            }
        });
    }

    private void register() {
        String username = edtUsername.getText().toString().toLowerCase();
        String password = edtPassword.getText().toString();
        String confirmPassword = edtConfirmPassword.getText().toString();

        hideError();

        if (TextUtils.isEmpty(username)) {
            showError(getString(R.string.sdk_vgame_string_error_input_username), edtUsername);
            return;
        } else if (TextUtils.isEmpty(password)) {
            showError(getString(R.string.sdk_vgame_string_error_input_password), edtPassword);
            return;
        } else if (username.length() < 6) {
            showError(getString(R.string.sdk_vgame_string_error_input_username_short), edtUsername);
            return;
        } else if (password.length() < 6) {
            showError(getString(R.string.sdk_vgame_string_error_input_password_short), edtPassword);
            return;
        } else if (!username.matches("^[(a-z)|(0-9)_]{6,30}$")) {
            showError(getString(R.string.sdk_vgame_string_error_input_invalid), edtUsername);
            return;
        } else if (!password.matches("^.{6,30}$")) {
            showError(getString(R.string.sdk_vgame_string_error_input_password_invalid), edtPassword);
            return;
        } else if (!password.equals(confirmPassword)) {
            showError(getString(R.string.sdk_vgame_string_error_input_password_confirm), edtConfirmPassword);
            return;
        }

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
                params.put("passwordmd5", Utils.md5(password).toLowerCase());
                params.put("os", appInfo.platformOS.toLowerCase());

                params = Utils.createJwtFromJdt(appInfo, params, data);
                new RegisterRepository(params).execute(FragmentRegister.this, DataWrapper.class);
            }

            @Override
            public void onFailure(int code, Throwable throwable) {
                if (getContext() != null)
                    showDialogWithMessage(null, getString(R.string.E_CODE_89), null);
                Bundle bundle = new Bundle();
                bundle.putString("af_api", "id_get_time_api");
                VGameSDK.getInstance().trackingEvent("af_error_api", bundle);
            }
        });
    }

    /**
     * The new account is logged in as after a login; then the register and login screens close.
     */
    @Override
    public void onSuccess(BaseResponse<DataWrapper> data) {
        super.onSuccess(data);
        if (fragmentNavigation != null) {
            fragmentNavigation.clearAllFragment();
        }
    }

    private void showError(String message, EditText inputError) {
        txtError.setText(message);
        txtError.setVisibility(View.VISIBLE);
        ((ViewGroup) inputError.getParent()).setBackground(getResources().getDrawable(R.drawable.bgr_shape_input_error));
    }

    private void hideError() {
        txtError.setText("");
        txtError.setVisibility(View.GONE);
        for (EditText input : new EditText[]{edtUsername, edtPassword, edtConfirmPassword}) {
            ((ViewGroup) input.getParent()).setBackground(getResources().getDrawable(R.drawable.bgr_shape_input_normal));
        }
    }
}
