package vlive.itap.gui;

import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import java.util.HashMap;

import vlive.itap.R;
import vlive.itap.VGameSDK;
import vlive.itap.domain.repository.TransferAccountRepository;
import vlive.itap.model.AppInfo;
import vlive.itap.utils.Utils;

/**
 * Turns a guest account (status 21, 31 or 51) into one with a user name and password. The result,
 * the token refresh on code 86 and the retry are handled as in FragmentChangePwd.
 */
public class FragmentTransferAccount extends FragmentChangePwd {
    private EditText edtUsername, edtPassword, edtConfirmPassword;
    private TextView txtError;

    @Override
    protected View getViewBinding(LayoutInflater inflater, ViewGroup container) {
        return inflater.inflate(R.layout.fragment_transfer_account, container, false);
    }

    @Override
    protected void initView() {
        edtUsername = contentView.findViewById(R.id.ui_fragment_common_edt_username);
        edtPassword = contentView.findViewById(R.id.ui_fragment_common_edt_pwd);
        edtConfirmPassword = contentView.findViewById(R.id.ui_fragment_common_edt_confirm_pwd);
        txtError = contentView.findViewById(R.id.txt_error);

        contentView.findViewById(R.id.iv_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });
        contentView.findViewById(R.id.btn_submit).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (avoidDuplicateClick()) return;

                changePassword();
            }
        });
    }

    /**
     * Checks the input and sends the new user name and password for the current account.
     */
    @Override
    void changePassword() {
        String username = edtUsername.getText().toString().toLowerCase();
        String password = edtPassword.getText().toString();
        String confirmPassword = edtConfirmPassword.getText().toString();

        hideError();

        if (TextUtils.isEmpty(username)) {
            showError(getString(R.string.sdk_vgame_string_error_input_username), edtUsername);
            return;
        }
        if (TextUtils.isEmpty(password)) {
            showError(getString(R.string.sdk_vgame_string_error_input_password), edtPassword);
            return;
        }
        if (username.length() < 6) {
            showError(getString(R.string.sdk_vgame_string_error_input_username_short), edtUsername);
            return;
        }
        if (password.length() < 6) {
            showError(getString(R.string.sdk_vgame_string_error_input_password_short), edtPassword);
            return;
        }
        if (!username.matches("^[(a-z)|(0-9)_]{6,30}$")) {
            showError(getString(R.string.sdk_vgame_string_error_input_invalid), edtUsername);
            return;
        }
        if (!password.matches("^.{6,30}$")) {
            showError(getString(R.string.sdk_vgame_string_error_input_password_invalid), edtPassword);
            return;
        }
        if (!password.equals(confirmPassword)) {
            showError(getString(R.string.sdk_vgame_string_error_input_password_confirm), edtConfirmPassword);
            return;
        }

        AppInfo appInfo = VGameSDK.getInstance().getAppInfo();
        HashMap<String, Object> params = new HashMap<>();
        params.put("jwt", VGameSDK.getInstance().getAccessToken());
        params.put("cid", appInfo.clientId);
        params.put("client_id", appInfo.clientId);
        params.put("username", username);
        params.put("passwordmd5", Utils.md5(password));

        new TransferAccountRepository(params).execute(this, String.class);
    }

    private void showError(String messageError, EditText target) {
        txtError.setText(messageError);
        txtError.setVisibility(View.VISIBLE);
        ((ViewGroup) target.getParent()).setBackground(getResources().getDrawable(R.drawable.bgr_shape_input_error));
    }

    private void hideError() {
        txtError.setText("");
        txtError.setVisibility(View.INVISIBLE);
        for (EditText input : new EditText[]{edtUsername, edtPassword, edtConfirmPassword}) {
            ((ViewGroup) input.getParent()).setBackground(getResources().getDrawable(R.drawable.bgr_shape_input_normal));
        }
    }
}
