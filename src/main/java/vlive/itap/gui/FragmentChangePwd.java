/*
 * Shows a change-password form, checks the three inputs on the client and sends the request
 * through ChangePwdRepository, with this fragment as its Listener. A tap on the submit button, or
 * a successful token refresh, runs changePassword, which checks the fields one rule at a time and
 * stops at the first failure, showing one message and marking that field's container. On success a
 * dialog opens, and tapping it reports callback_success to fragmentCallback and closes the
 * fragment. Error code 86 starts a token refresh and then repeats the whole check and request with
 * freshly read inputs and token; other failures go to onBaseFailure.
 */
package vlive.itap.gui;

import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import java.util.HashMap;

import vlive.itap.R;
import vlive.itap.VGameSDK;
import vlive.itap.domain.listener.Listener;
import vlive.itap.domain.repository.ChangePwdRepository;
import vlive.itap.domain.response.BaseResponse;
import vlive.itap.gui.core.BaseFragment;
import vlive.itap.model.AppInfo;
import vlive.itap.utils.Utils;

public class FragmentChangePwd extends BaseFragment implements Listener<BaseResponse<String>> {
    private Button btnUpdate;
    /**
     * Each field is looked up in initView, and the getters below look it up again if it is still
     * null.
     */
    private EditText edtOldPassword, edtPassword, edtConfirmPassword;
    private TextView txtError;

    @Override
    public void showLoading() {
        showLoadingDialog();
    }

    @Override
    public void hideLoading() {
        hideLoadingDialog();
    }

    @Override
    public void onSuccess(BaseResponse<String> data) {
        try {

            if(getContext() != null) {

                // The getContext check guards getString and the dialog, which need an attached
                // fragment; if the fragment is detached, nothing is shown and the fragment stays
                // open.
                showDialogWithMessage(null, getString(R.string.sdk_vgame_string_notification_update_successful), new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {

                        // The parent is told of success before the fragment closes itself, so it
                        // can react while the fragment still exists.
                        if (fragmentCallback != null) {
                            fragmentCallback.onFragmentResult("callback_success", null);
                        }

                        FragmentChangePwd.this.onBackPressed();
                    }
                });
            }

        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    @Override
    public void onFailure(int errorCode, Throwable error) {

        // 86: token het han => lam moi token roi thu lai
        if(errorCode == 86) {
            doRefreshToken();
            return;
        }

        // A null click handler is passed, so no extra action runs after the base error handling.
        onBaseFailure(errorCode, error, null);
    }

    @Override
    public void refreshTokenSuccess() {
        super.refreshTokenSuccess();

        // The retry calls changePassword again instead of resending old params, so it reads the
        // current inputs and fetches the access token anew from VGameSDK.
        changePassword();
    }

    @Override
    public void refreshTokenFail(int errorCode, Throwable error) {
        super.refreshTokenFail(errorCode, error);
        // After the base refresh handling, the refresh error is also shown through onBaseFailure
        // as if the change itself had failed.
        onBaseFailure(errorCode, error, null);
    }

    @Override
    protected View getViewBinding(LayoutInflater inflater, ViewGroup container) {
        return inflater.inflate(R.layout.fragment_change_pwd, container, false);
    }

    @Override
    protected void initView() {
        btnUpdate = contentView.findViewById(R.id.btn_submit);
        edtOldPassword = contentView.findViewById(R.id.ui_fragment_common_edt_old_pwd);
        edtPassword = contentView.findViewById(R.id.ui_fragment_common_edt_pwd);
        edtConfirmPassword = contentView.findViewById(R.id.ui_fragment_common_edt_confirm_pwd);
        txtError = contentView.findViewById(R.id.txt_error);

        contentView.findViewById(R.id.iv_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });

        btnUpdate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Taps that avoidDuplicateClick rejects are dropped, so one burst of clicks sends
                // one request.
                if(avoidDuplicateClick()) return;

                changePassword();
            }
        });
    }

    @Override
    protected void initData() {

    }

    /**
     * Kiem tra du lieu nhap va gui yeu cau doi mat khau
     */
    void changePassword() {
        // The three reads come before hideError because each getter re-finds its EditText when the
        // field is null, and hideError uses those same fields.
        String oldPassword = getOldPassword();
        String password = getPassword();
        String confirmPassword = getConfirmPassword();

        // Clearing first means that at most one error message and one marked field remain after
        // each attempt.
        hideError();

        if(TextUtils.isEmpty(oldPassword)) {
            showError(getString(R.string.sdk_vgame_string_error_input_password), edtOldPassword);
            return;
        }

        if(TextUtils.isEmpty(password)) {
            showError(getString(R.string.sdk_vgame_string_error_input_password), edtPassword);
            return;
        }

        if(TextUtils.isEmpty(confirmPassword)) {
            showError(getString(R.string.sdk_vgame_string_error_input_password), edtConfirmPassword);
            return;
        }

        // The length > 0 part always holds here since empty inputs already returned; these checks
        // only catch 1 to 5 characters, so "abc" gives the short-password error.
        if(oldPassword.length() > 0 && oldPassword.length() < 6) {
            showError(getString(R.string.sdk_vgame_string_error_input_password_short), edtOldPassword);
            return;
        }

        if(password.length() > 0 && password.length() < 6) {
            showError(getString(R.string.sdk_vgame_string_error_input_password_short), edtPassword);
            return;
        }

        if(confirmPassword.length() > 0 && confirmPassword.length() < 6) {
            showError(getString(R.string.sdk_vgame_string_error_input_password_short), edtConfirmPassword);
            return;
        }

        // Matching is checked before the length limit, so a 31-character new password typed twice
        // gets past this step and fails later at the 6-to-30 rule.
        if(!password.equals(confirmPassword)) {
            showError(getString(R.string.sdk_vgame_string_error_input_password_confirm), edtConfirmPassword);
            return;
        }

        // The pattern accepts 6 to 30 characters of any kind except line breaks; a 31-character
        // old password passes the short check above but fails here.
        if(!oldPassword.matches("^.{6,30}$")) {
            showError(getString(R.string.sdk_vgame_string_error_input_password_invalid), edtOldPassword);
            return;
        }

        // Reuse is checked before the new password's own format, and the error marks the
        // old-password field, e.g. old "abcdef" and new "abcdef".
        if(password.equals(oldPassword)) {
            showError(getString(R.string.sdk_vgame_string_error_input_password_different), edtOldPassword);
            return;
        }

        if(!password.matches("^.{6,30}$")) {
            showError(getString(R.string.sdk_vgame_string_error_input_password_invalid), edtPassword);
            return;
        }

        // Only the values from Utils.md5 are sent; the typed passwords never go into the params.
        String oldPwdMd5 = Utils.md5(oldPassword);
        String pwdMd5 = Utils.md5(password);

        HashMap<String, Object> params = new HashMap<>();
        String accessToken = VGameSDK.getInstance().getAccessToken();
        AppInfo appInfo = VGameSDK.getInstance().getAppInfo();

        // The access token goes under jwt, and the client id is sent twice under both cid and
        // client_id.
        params.put("jwt", accessToken);
        params.put("cid", appInfo.clientId);
        params.put("client_id", appInfo.clientId);
        params.put("passwordmd5", pwdMd5);
        // The new password's value goes under passwordmd5 and the old one's under mkc2.
        params.put("mkc2", oldPwdMd5);

        ChangePwdRepository repository = new ChangePwdRepository(params);
        // String.class is the data type the response is parsed into, matching the
        // BaseResponse<String> that onSuccess receives.
        repository.execute(this,  String.class);
    }

    /**
     * Get old password input
     * @return
     */
    private String getOldPassword() {
        // When the view cannot be found, an empty string is returned, so changePassword reports
        // that field as not entered.
        if(edtOldPassword == null) edtOldPassword = contentView.findViewById(R.id.ui_fragment_common_edt_old_pwd);

        if(edtOldPassword != null) {
            return edtOldPassword.getText().toString();
        }
        else {
            return "";
        }
    }

    private String getPassword() {
        if(edtPassword == null) edtPassword = contentView.findViewById(R.id.ui_fragment_common_edt_pwd);

        if(edtPassword != null) {
            return edtPassword.getText().toString();
        }
        else {
            return "";
        }
    }

    private String getConfirmPassword() {
        if(edtConfirmPassword == null) edtConfirmPassword = contentView.findViewById(R.id.ui_fragment_common_edt_confirm_pwd);

        if(edtConfirmPassword != null) {
            return edtConfirmPassword.getText().toString();
        }
        else {
            return "";
        }
    }

    /**
     * The error is drawn on the EditText's parent, which the code assumes is a ViewGroup.
     */
    private void showError(String messageError, EditText target) {
        txtError.setText(messageError);
        txtError.setVisibility(View.VISIBLE);

        if(target != null) {
            ((ViewGroup)target.getParent()).setBackground(getResources().getDrawable(R.drawable.bgr_shape_input_error));
        }
    }

    private void hideError() {
        txtError.setText("");
        // INVISIBLE keeps the error line's space in the layout, so the form does not shift when a
        // message appears.
        txtError.setVisibility(View.INVISIBLE);

        ((ViewGroup)edtOldPassword.getParent()).setBackground(getResources().getDrawable(R.drawable.bgr_shape_input_normal));
        ((ViewGroup)edtPassword.getParent()).setBackground(getResources().getDrawable(R.drawable.bgr_shape_input_normal));
        ((ViewGroup)edtConfirmPassword.getParent()).setBackground(getResources().getDrawable(R.drawable.bgr_shape_input_normal));
    }
}
