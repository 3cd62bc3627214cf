/*
 * Lets the user change one profile field (ID number, email or birthday), chosen by an int that
 * newInstance stores in the arguments and initData reads into typeUpdate before initView uses it.
 * initView picks the input type, icon and texts for that field, prefills it from the UserWrapper
 * given through setUserWrapper, and routes the submit button to the matching validator. Each
 * validator checks the text, shows an inline error or builds a parameter map with the access token
 * and client id, and runs a repository with this fragment as listener. Email takes two requests:
 * an OTP mail first, then, from onSuccess, the save of tempEmail. A failure with code 86 leads to
 * a token refresh, after which refreshTokenSuccess runs the same submit again.
 */
package vlive.itap.gui;

import android.app.DatePickerDialog;
import android.os.Bundle;
import android.text.InputType;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;

import vlive.itap.R;
import vlive.itap.VGameSDK;
import vlive.itap.domain.listener.Listener;
import vlive.itap.domain.repository.OtpEmailRepository;
import vlive.itap.domain.repository.UpdatePassportRepository;
import vlive.itap.domain.repository.UpdateRespository;
import vlive.itap.domain.response.BaseResponse;
import vlive.itap.domain.response.DataWrapper;
import vlive.itap.domain.response.UserWrapper;
import vlive.itap.gui.core.BaseFragment;
import vlive.itap.model.AppInfo;
import vlive.itap.utils.TypeUpdateSetting;
import vlive.itap.utils.Utils;

/**
 * As the Listener, it gets the loading and result callbacks from the passport, OTP mail and
 * birthday requests; the email save in doUpdateEmail uses its own anonymous listener instead.
 */
public class FragmentUpdate extends BaseFragment implements Listener<BaseResponse<String>> {
    /**
     * Written by newInstance and read back by initData, so both sides must use this same key.
     */
    public static final String KEY_BUNDLE_TYPE = "key_bundle_type";
    private TextView txtTitle, txtError;
    private EditText edtInput;
    private ImageView ivIcon;
    private Button btnSubmit;
    /**
     * Set by updateEmail once the address passes validation; doSendEmail and onSuccess both read
     * the address from here, so it must be set before the OTP request goes out.
     */
    private String tempEmail;
    /**
     * Optional; when null, or when the matching field is empty, the input starts blank.
     */
    private UserWrapper userInfo;
    /**
     * Stays UNKNOWN when no type argument was given; then no switch case below matches, so no
     * texts are set and submit does nothing.
     */
    private int typeUpdate = TypeUpdateSetting.UNKNOWN;

    public static FragmentUpdate newInstance(int type) {
        FragmentUpdate fragment = new FragmentUpdate();
        Bundle bundle = new Bundle();
        bundle.putInt(KEY_BUNDLE_TYPE, type);
        fragment.setArguments(bundle);
        return fragment;
    }

    /**
     * Only read in initView, so it must be called before the view is built for the prefill to
     * show.
     */
    public void setUserWrapper(UserWrapper userWrapper) {
        userInfo = userWrapper;
    }

    @Override
    protected View getViewBinding(LayoutInflater inflater, ViewGroup container) {
        return inflater.inflate(R.layout.fragment_update, container, false);
    }

    @Override
    protected void initData() {
        // Without the key, typeUpdate keeps its UNKNOWN default.
        if (getArguments() != null && getArguments().containsKey(KEY_BUNDLE_TYPE)) {
            typeUpdate = getArguments().getInt(KEY_BUNDLE_TYPE);
        }
    }

    @Override
    protected void initView() {
        txtTitle = contentView.findViewById(R.id.tv_title);
        txtError = contentView.findViewById(R.id.tv_wrong);
        edtInput = contentView.findViewById(R.id.edt_input);
        // For birthdays the field can't be typed into; the click listener below opens a date
        // picker instead.
        if (typeUpdate == TypeUpdateSetting.BIRTH_DAY) { // neu la năm sinh thì hiện dialog cho chọn
            //khong cho edit
            edtInput.setClickable(false);
            edtInput.setCursorVisible(false);
            edtInput.setFocusable(false);
            edtInput.setFocusableInTouchMode(false);

            edtInput.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    final Calendar c = Calendar.getInstance();
                    try {
                        // An empty field opens the picker at 01/01/1995 (day 1, month 0, year
                        // 1995); if the field text fails to parse, the exception skips setTime and
                        // the calendar stays at the current date.
                        Date dateRef = new SimpleDateFormat("dd/MM/yyyy").parse("01/01/1995");
                        c.setTime(!TextUtils.isEmpty(edtInput.getText().toString()) ?
                                new SimpleDateFormat("dd/MM/yyyy").parse(edtInput.getText().toString()) : dateRef);
                    } catch (ParseException e) {
                    }
                    final int mDay = c.get(Calendar.DAY_OF_MONTH);
                    // Calendar.MONTH is zero-based, so January is 0, and the picker gets it
                    // unchanged.
                    final int mMonth = c.get(Calendar.MONTH);
                    final int mYear = c.get(Calendar.YEAR);
                    // The picker reads its start date and title from these keys through
                    // newInstance.
                    Bundle args = new Bundle();
                    args.putInt("year", mYear);
                    args.putInt("month", mMonth);
                    args.putInt("day", mDay);
                    args.putString("title", getString(R.string.sdk_vgame_string_choose_birthday));
                    picker = FragmentDatePickerSpinner.newInstance(args);
                    picker.setStyle(0, R.style.AppDialogTheme);
                    picker.setOnDateSetListener(new DatePickerDialog.OnDateSetListener() {
                        @Override
                        public void onDateSet(DatePicker view, int year, int month, int dayOfMonth) {
                            // Turns the zero-based month back into dd/MM/yyyy; day 5, month 0,
                            // year 1995 becomes "05/01/1995", which passes the updateBirthday
                            // pattern.
                            edtInput.setText(String.format("%02d", dayOfMonth) + "/" + String.format("%02d",month+1) + "/" + year);
                        }
                    });
                    // Showing it through the child fragment manager ties the dialog to this
                    // fragment's lifecycle.
                    picker.show(getChildFragmentManager(), "");
                }
            });
        }
        ivIcon = contentView.findViewById(R.id.iv_type);
        contentView.findViewById(R.id.iv_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Drops rapid repeat taps so the screen is not popped twice.
                if (avoidDuplicateClick()) {
                    return;
                }
                onBackPressed();
            }
        });
        btnSubmit = contentView.findViewById(R.id.btn_submit);
        btnSubmit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (avoidDuplicateClick()) {
                    return;
                }
                // Any other type, UNKNOWN included, matches no case, so the tap does nothing.
                switch (typeUpdate) {
                    case TypeUpdateSetting.CCCD:
                        updateNumberId();
                        break;
                    case TypeUpdateSetting.EMAIL:
                        updateEmail();
                        break;
                    case TypeUpdateSetting.BIRTH_DAY:
                        updateBirthday();
                        break;
                }
            }
        });
        // Per-type setup; the input type picks the soft keyboard, numeric for the ID and an email
        // layout for email.
        switch (typeUpdate) {
            case TypeUpdateSetting.CCCD:
                edtInput.setInputType(InputType.TYPE_CLASS_NUMBER);
                if (userInfo != null && !TextUtils.isEmpty(userInfo.getPassport())) {
                    edtInput.setText(userInfo.getPassport());
                }
                updateView(R.string.sdk_vgame_title_update_cccd, R.drawable.icon_cccd, R.string.sdk_vgame_hint_cccd, R.string.sdk_vgame_submit_birth_day);
                break;
            case TypeUpdateSetting.BIRTH_DAY:
                edtInput.setInputType(InputType.TYPE_CLASS_DATETIME);
                if (userInfo != null && !TextUtils.isEmpty(userInfo.getBirthday())) {
                    // The stored birthday uses yyyy-MM-dd'T'HH:mm:ss, while the field shows
                    // dd/MM/yyyy; if it can't be converted, the field stays empty.
                    Date date = Utils.convertDateFromString(userInfo.getBirthday(), "yyyy-MM-dd'T'HH:mm:ss");
                    if (date != null) {
                        String strBirtday = Utils.formatLocalDate("dd/MM/yyyy", date);
                        edtInput.setText(strBirtday);
                    }
                }
                updateView(R.string.sdk_vgame_title_update_birth_day, R.drawable.icon_birthday, R.string.sdk_vgame_hint_birth_day, R.string.sdk_vgame_submit_birth_day);
                break;
            case TypeUpdateSetting.EMAIL:
                edtInput.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
                if (userInfo != null && !TextUtils.isEmpty(userInfo.getEmail())) {
                    edtInput.setText(userInfo.getEmail());
                }
                updateView(R.string.sdk_vgame_title_update_email, R.drawable.ic_email, R.string.sdk_vgame_hint_email, R.string.sdk_vgame_submit_email);
                break;
        }
    }

    /**
     * All four arguments are resource ids, not literal text.
     */
    private void updateView(int title, int resIcon, int hint, int ttBtn) {
        txtTitle.setText(title);
        ivIcon.setImageResource(resIcon);
        edtInput.setHint(hint);
        btnSubmit.setText(ttBtn);
    }

    /**
     * Validates the ID number and sends it as "passport"; the result comes back to this fragment's
     * onSuccess or onFailure.
     */
    void updateNumberId() {
        String uId = getUpdateValue();
        // Clears any earlier error first, so only the result of this check is shown.
        hideError();
        if (TextUtils.isEmpty(uId)) {
            showError(getString(R.string.sdk_vgame_hint_cccd), edtInput);
            return;
        }

        // Digits only, 9 to 12 of them: "123456789" passes, while "12345678" (8 digits) or
        // "12-345678" fail.
        if (!uId.matches("^[0-9]{9,12}$")) {
            showError(getString(R.string.sdk_vgame_string_update_id_error), edtInput);
            return;
        }

        HashMap<String, Object> params = new HashMap<>();
        AppInfo info = VGameSDK.getInstance().getAppInfo();
        params.put("jwt", VGameSDK.getInstance().getAccessToken());
        params.put("mkc2", "sdk");
        params.put("passport", uId);
        params.put("cid", info.clientId);
        params.put("client_id", info.clientId);
        UpdatePassportRepository cmd = new UpdatePassportRepository(params);
        cmd.execute(this, String.class);
    }

    /**
     * Validates the address, keeps it in tempEmail and asks for an OTP mail; the address is only
     * saved later, from onSuccess.
     */
    void updateEmail() {
        String email = getUpdateValue();
        hideError();
        if (TextUtils.isEmpty(email)) {
            showError(getString(R.string.sdk_vgame_hint_email), edtInput);
            return;
        }
        if (!email.matches("^[\\w-]+(\\.[\\w-]+)*@([a-z0-9-]+(\\.[a-z0-9-]+)*?\\.[a-z]{2,6}|(\\d{1,3}\\.){3}\\d{1,3})(:\\d{4})?$")) {
            showError(getString(R.string.sdk_vgame_string_update_email_error), edtInput);
            return;
        }
        tempEmail = email;
        doSendEmail(email);
    }

    /**
     * Sends the OTP mail request; the address put in the map is tempEmail, so updateEmail must set
     * it first.
     */
    void doSendEmail(String email) {
        String jwt = VGameSDK.getInstance().getAccessToken();
        AppInfo info = VGameSDK.getInstance().getAppInfo();
        HashMap<String, Object> params = new HashMap<>();
        params.put("jwt", jwt);
        params.put("cid", info.clientId);
        params.put("client_id", info.clientId);
        params.put("mail", tempEmail);
        params.put("type", 1);
        OtpEmailRepository repository = new OtpEmailRepository(params);
        repository.execute(this, String.class);
    }

    /**
     * Saves the email through its own listener, so its result never reaches this fragment's
     * onSuccess or onFailure and shows no loading dialog or message.
     */
    void doUpdateEmail(String email) {
        HashMap<String, Object> params = new HashMap<>();
        AppInfo info = VGameSDK.getInstance().getAppInfo();
        params.put("jwt", VGameSDK.getInstance().getAccessToken());
        params.put("mkc2", "sdk");
        params.put("email", email);
        params.put("cid", info.clientId);
        params.put("client_id", info.clientId);
        UpdateRespository repository = new UpdateRespository(params);
        repository.execute(new Listener<BaseResponse<String>>() {
            @Override
            public void showLoading() {

            }

            @Override
            public void hideLoading() {

            }

            @Override
            public void onSuccess(BaseResponse<String> data) {

            }

            @Override
            public void onFailure(int code, Throwable err) {
                // 86: token expired, refresh it and retry
                if (code == 86) {
                    // On code 86 it refreshes the token through Utils and then calls itself again
                    // with the same address; any other failure code is dropped silently.
                    Utils.doRefeshToken(new Listener<BaseResponse<DataWrapper>>() {
                        @Override
                        public void showLoading() {

                        }

                        @Override
                        public void hideLoading() {

                        }

                        @Override
                        public void onSuccess(BaseResponse<DataWrapper> data) {
                            // Each retry that again fails with 86 starts another refresh, with no
                            // cap on the number of attempts.
                            doUpdateEmail(email);
                        }

                        @Override
                        public void onFailure(int code, Throwable err) {

                        }
                    }, activity);
                }
            }
        }, String.class);
    }

    /**
     * Validates the date, converts it to the server pattern and sends it as "birthDay" through the
     * same update repository used for email.
     */
    void updateBirthday() {
        String birthday = getUpdateValue();
        hideError();
        if (TextUtils.isEmpty(birthday)) {
            showError(getString(R.string.sdk_vgame_hint_birth_day), edtInput);
            return;
        }
        // Checks only the shape: 1 or 2 digit day and month and a 4-digit year, so "5/1/1995"
        // passes and "05-01-1995" fails; day and month ranges are not checked here.
        if (!birthday.matches("^(\\d{1,2})\\/(\\d{1,2})\\/(\\d{4})$")) {
            showError(getString(R.string.sdk_vgame_string_update_birthday_error), edtInput);
            return;
        }
        Date date = Utils.convertDateFromString(birthday, "dd/MM/yyyy");
        // Uses the same yyyy-MM-dd'T'HH:mm:ss pattern that initView reads the stored birthday
        // with.
        String strDate = Utils.formatLocalDate("yyyy-MM-dd'T'HH:mm:ss", date);
        AppInfo info = VGameSDK.getInstance().getAppInfo();
        HashMap<String, Object> objectMap = new HashMap<>();
        objectMap.put("jwt", VGameSDK.getInstance().getAccessToken());
        objectMap.put("mkc2", "sdk");
        objectMap.put("cid", info.clientId);
        objectMap.put("client_id", info.clientId);
        objectMap.put("birthDay", strDate);
        UpdateRespository req = new UpdateRespository(objectMap);
        req.execute(this, String.class);
    }

    /**
     * Shows the message and switches the input's parent container to the error background; a null
     * target keeps the background unchanged.
     */
    private void showError(String str, EditText target) {
        txtError.setText(str);
        txtError.setVisibility(View.VISIBLE);
        if (target != null) {
            ((ViewGroup) target.getParent()).setBackground(getResources().getDrawable(R.drawable.bgr_shape_input_error));
        }
    }

    /**
     * INVISIBLE rather than GONE keeps the layout from jumping when the error text comes and goes.
     */
    private void hideError() {
        txtError.setText("");
        txtError.setVisibility(View.INVISIBLE);
        ((ViewGroup) edtInput.getParent()).setBackground(getResources().getDrawable(R.drawable.bgr_shape_input_normal));
    }

    /**
     * Looks the field up again if it is not bound yet, and returns "" when it can't be found,
     * which the validators treat as empty input.
     */
    private String getUpdateValue() {
        if (edtInput == null)
            edtInput = contentView.findViewById(R.id.edt_input);
        return edtInput != null ? edtInput.getText().toString() : "";
    }

    @Override
    public void onBackPressed() {
        // Without navigation set, going back does nothing.
        if (fragmentNavigation != null) {
            fragmentNavigation.popFragment();
        }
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
     * For email this fires when the OTP request succeeds, so the success message is shown right
     * away, while the save runs in the background; for ID and birthday it follows the save itself.
     */
    @Override
    public void onSuccess(BaseResponse<String> data) {
        // The mail OTP went out for the new address, which is then saved to the account.
        if (typeUpdate == TypeUpdateSetting.EMAIL) doUpdateEmail(tempEmail);
        try {
            // getContext() is null once the fragment is detached, in which case no dialog is
            // shown.
            if (getContext() != null) {
                showDialogWithMessage(null, getString(R.string.sdk_vgame_string_notification_update_successful), new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The caller is told "callback_success" before the screen is popped.
                        if (fragmentCallback != null)
                            fragmentCallback.onFragmentResult("callback_success", null);
                        onBackPressed();
                    }
                });
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    @Override
    public void onFailure(int code, Throwable err) {
        // 86: token expired
        if (code == 86) {
            // Other codes go to the shared failure handling in BaseFragment.
            doRefreshToken();
        } else
            onBaseFailure(code, err, null);
    }

    @Override
    public void refreshTokenSuccess() {
        super.refreshTokenSuccess();
        // Reruns the submit for typeUpdate, which reads the field again and calls getAccessToken
        // again; for email this sends a new OTP mail.
        switch (typeUpdate) {
            case TypeUpdateSetting.CCCD:
                updateNumberId();
                break;
            case TypeUpdateSetting.EMAIL:
                updateEmail();
                break;
            case TypeUpdateSetting.BIRTH_DAY:
                updateBirthday();
                break;
        }
    }

    @Override
    public void refreshTokenFail(int errCode, Throwable err) {
        super.refreshTokenFail(errCode, err);
        // A failed refresh is reported through the same shared failure handling as other errors.
        onBaseFailure(errCode, err, null);
    }

    /**
     * Holds the most recent date picker; each tap on the birthday field replaces it with a new
     * one.
     */
    FragmentDatePickerSpinner picker = null;
}
