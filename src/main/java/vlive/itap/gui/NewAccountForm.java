/*
 * Wraps three input fields and an error label found in a given root view. check validates them in
 * a fixed order and marks only the first failing field, and the getters feed the request that
 * follows a true result.
 */
package vlive.itap.gui;

import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import vlive.itap.R;

/**
 * The user name, password and confirmation fields of a new account, as FragmentRegister and
 * FragmentTransferAccount show them, with the login form's rules.
 */
class NewAccountForm {
    private final EditText edtUsername, edtPassword, edtConfirmPassword;
    private final TextView txtError;

    NewAccountForm(View root) {
        edtUsername = root.findViewById(R.id.ui_fragment_common_edt_username);
        edtPassword = root.findViewById(R.id.ui_fragment_common_edt_pwd);
        edtConfirmPassword = root.findViewById(R.id.ui_fragment_common_edt_confirm_pwd);
        txtError = root.findViewById(R.id.txt_error);
    }

    String getUsername() {
        // Lower-cased, so User_01 is checked and sent as user_01.
        return edtUsername.getText().toString().toLowerCase();
    }

    String getPassword() {
        return edtPassword.getText().toString();
    }

    /**
     * Shows the first input error and returns false, or clears the errors and returns true.
     */
    boolean check() {
        String username = getUsername();
        String password = getPassword();

        // Clears the marks from the previous attempt before any new one is set.
        hideError();

        // The order decides which error shows: empty, then too short, then bad characters or too
        // long, then confirmation. For example, abc gives the short-name error, abc-def the
        // invalid-name error for its hyphen, and a 31-letter name also fails the pattern.
        if (TextUtils.isEmpty(username)) {
            return showError(R.string.sdk_vgame_string_error_input_username, edtUsername);
        } else if (TextUtils.isEmpty(password)) {
            return showError(R.string.sdk_vgame_string_error_input_password, edtPassword);
        } else if (username.length() < 6) {
            return showError(R.string.sdk_vgame_string_error_input_username_short, edtUsername);
        } else if (password.length() < 6) {
            return showError(R.string.sdk_vgame_string_error_input_password_short, edtPassword);
        } else if (!username.matches("^[a-z0-9_]{6,30}$")) {
            return showError(R.string.sdk_vgame_string_error_input_invalid, edtUsername);
        } else if (!password.matches("^.{6,30}$")) {
            // Fails for over 30 characters or for a line break, since the shorter case was caught
            // above.
            return showError(R.string.sdk_vgame_string_error_input_password_invalid, edtPassword);
        } else if (!password.equals(edtConfirmPassword.getText().toString())) {
            return showError(R.string.sdk_vgame_string_error_input_password_confirm, edtConfirmPassword);
        }
        return true;
    }

    private boolean showError(int message, EditText inputError) {
        // The field's parent view gets the error background, not the field itself; false is
        // returned so that check can return it directly.
        txtError.setText(message);
        txtError.setVisibility(View.VISIBLE);
        ((ViewGroup) inputError.getParent()).setBackground(inputError.getResources().getDrawable(R.drawable.bgr_shape_input_error));
        return false;
    }

    private void hideError() {
        txtError.setText("");
        txtError.setVisibility(View.GONE);
        for (EditText input : new EditText[]{edtUsername, edtPassword, edtConfirmPassword}) {
            ((ViewGroup) input.getParent()).setBackground(input.getResources().getDrawable(R.drawable.bgr_shape_input_normal));
        }
    }
}
