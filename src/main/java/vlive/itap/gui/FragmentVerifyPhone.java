/*
 * Runs a two-step phone verification screen: the user requests an OTP for a phone number, then
 * submits the received code to be verified. initView wires the inputs, the text watcher and the
 * three click handlers. doSendOTP enables OTP entry and starts a resend countdown that locks the
 * phone field and the request button. doVerifyPhone checks the code against the number stored in
 * tmpPhoneNumber. If a request fails with code 86, a token refresh runs, and refreshTokenSuccess
 * replays whichever step the step field recorded.
 */
package vlive.itap.gui;

import android.os.CountDownTimer;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.HashMap;

import vlive.itap.R;
import vlive.itap.VGameSDK;
import vlive.itap.domain.listener.Listener;
import vlive.itap.domain.repository.OtpPhoneRepository;
import vlive.itap.domain.repository.UpdateRespository;
import vlive.itap.domain.repository.VerifyOtpRepository;
import vlive.itap.domain.response.BaseResponse;
import vlive.itap.domain.response.DataWrapper;
import vlive.itap.gui.core.BaseFragment;
import vlive.itap.model.AppInfo;
import vlive.itap.utils.Logger;
import vlive.itap.utils.Utils;

public class FragmentVerifyPhone extends BaseFragment {

    /**
     * Countdown length in milliseconds. 100000 ms with 1000 ms ticks is 100 seconds, during which
     * the OTP request button stays locked.
     */
    private final int TOTAL_TIME = 100000;
    private EditText edtPhone, edtOtp;
    private Button btnReceiveOtp, btnUpdate;
    /**
     * Non-null exactly while a resend countdown runs. onFinish resets it to null, and both the
     * text watcher and sendOtpAgainTimer test it to decide whether a new request is allowed.
     */
    private CountDownTimer countDownTimer = null;
    /**
     * Can be set before the view is built so initView prefills the phone field. After a successful
     * OTP send it holds the number the code went to, and doVerifyPhone sends that number rather
     * than whatever is in the field now.
     */
    public String  tmpPhoneNumber;
    private int counter = 0;

    private LinearLayout llHolderOtp;
    private TextView txtError;

    //1. request otp
    //2. verify otp

    private int step=1;

    @Override
    protected View getViewBinding(LayoutInflater inflater, ViewGroup parent) {
        return inflater.inflate(R.layout.fragment_verify_phone, parent, false);
    }

    @Override
    protected void initData() {
        counter = 0;
    }

    @Override
    protected void initView() {
        edtPhone = contentView.findViewById(R.id.ui_fragment_common_edt_phone);
        edtPhone.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // The request button follows whether the field has text, but the check below
                // overrides it so typing cannot re-enable the button mid-countdown.
                if (s.length() != 0) {
                    btnReceiveOtp.setEnabled(true);
                } else {
                    btnReceiveOtp.setEnabled(false);
                }

                //if countdown timer is running then disable button
                if (countDownTimer != null) {
                    btnReceiveOtp.setEnabled(false);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });


        edtOtp = contentView.findViewById(R.id.ui_fragment_common_edt_otp);
        btnReceiveOtp = contentView.findViewById(R.id.btn_otp);
        btnUpdate = contentView.findViewById(R.id.btn_submit);
        llHolderOtp = contentView.findViewById(R.id.ui_fragment_common_holder_otp);

        // default llHolderOtp is disable
        llHolderOtp.setBackgroundResource(R.drawable.bgr_shape_button_receive_otp_disable);

        txtError = contentView.findViewById(R.id.txt_error);


        //close form
        contentView.findViewById(R.id.iv_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (avoidDuplicateClick())
                    return;

                onBackPressed();
            }
        });

        // Starts disabled; the prefill below or typing into the phone field is what enables it.
        btnReceiveOtp.setEnabled(false);

        // prefill a phone number that was passed in
        if (!TextUtils.isEmpty(tmpPhoneNumber)) {
            // setText also fires the text watcher above, which already enables the button unless a
            // countdown is running.
            edtPhone.setText(tmpPhoneNumber);
            btnReceiveOtp.setEnabled(true);
        }

        //default btnSubmit Disable
        btnUpdate.setEnabled(false);
        // OTP entry and the submit button stay off until doSendOTP succeeds, so verification
        // cannot run before a code has been requested.
        edtOtp.setEnabled(false);

        btnUpdate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (avoidDuplicateClick())
                    return;

                doVerifyPhone();

            }
        });

        btnReceiveOtp.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (avoidDuplicateClick())
                    return;

                guiReceiveOtp();
            }
        });
    }

    //-----------------------------------------------------------------
    // cac phan get
    String getPhoneNumber() {
        // Looks the view up again if initView has not assigned it yet, and falls back to an empty
        // string so callers can use TextUtils.isEmpty without a null check.
        if (edtPhone == null) {
            edtPhone = contentView.findViewById(R.id.ui_fragment_common_edt_phone);
        }

        return edtPhone != null ? edtPhone.getText().toString() : "";
    }

    String getOtp() {
        if (edtOtp == null) {
            edtOtp = contentView.findViewById(R.id.ui_fragment_common_edt_otp);
        }

        return edtOtp != null ? edtOtp.getText().toString() : "";
    }


    //-----------------------------------------------------------------
    private void showError(String message, EditText eT) {
        // Shows the message and, when a field is given, paints that field's parent with the error
        // background. A null field shows the text only.
        txtError.setText(message);
        txtError.setVisibility(View.VISIBLE);

        if (eT!=null) {
            ((ViewGroup)eT.getParent()).setBackground(getResources().getDrawable(R.drawable.bgr_shape_input_error));
        }
    }

    private void hideError() {
        txtError.setText("");
        txtError.setVisibility(View.INVISIBLE);

        // While the OTP field is still disabled its parent background is left alone, so the
        // disabled styling set in initView is not replaced.
        if (edtOtp!=null&&edtOtp.isEnabled()) {
            ((ViewGroup)edtOtp.getParent()).setBackground(getResources().getDrawable(R.drawable.bgr_shape_input_normal));
        }

        ((ViewGroup)edtPhone.getParent()).setBackground(getResources().getDrawable(R.drawable.bgr_shape_input_normal));
    }

    //-----------------------------------------------------------------
    // Start CountDownTimer
    void sendOtpAgainTimer() {
        // Does nothing if a countdown already exists, so repeated successful sends never stack
        // timers.
        if (countDownTimer == null) {
            btnReceiveOtp.setEnabled(false);
            countDownTimer = new CountDownTimer(TOTAL_TIME, 1000) {
                @Override
                public void onFinish() {
                    Logger.d("TAG", "onFinish");
                    btnReceiveOtp.setText(getString(R.string.sdk_vgame_string_update_phone_receive));
                    counter = 0;
                    // Clearing the reference is what lets the text watcher and the next
                    // sendOtpAgainTimer call treat the countdown as over.
                    countDownTimer = null;
                    btnReceiveOtp.setEnabled(true);
                    edtPhone.setEnabled(true);
                }

                @Override
                public void onTick(long millisUntilFinished) {
                    // millisUntilFinished / 1000 is long division and truncates before rounding,
                    // so 45600 ms remaining shows as 45.
                    int counter = Math.round(millisUntilFinished / 1000);
                    String timeLock = String.format("%s(%d)",getString( R.string.sdk_vgame_string_update_phone_receive_after),counter );
                    Logger.d("TAG", timeLock);
                    btnReceiveOtp.setText(timeLock);
                    // Keeps the phone number fixed while the code sent to it is pending; onFinish
                    // unlocks it.
                    edtPhone.setEnabled(false);
                }
            }.start();
        }
    }
//-----------------------------------------------------------------------------------------------

    void doUpdatePhone(final String phoneNumber) {
        // Posts the number as "mobile" with the client id and access token. A failure with code 86
        // refreshes the token through Utils.doRefeshToken and, on success, calls itself again with
        // the same number; other failures are not handled here.
        AppInfo appInfo = VGameSDK.getInstance().getAppInfo();
        String token = VGameSDK.getInstance().getAccessToken();
        HashMap<String, Object> data = new HashMap<>();
        data.put("mobile", phoneNumber);
        data.put("cid", appInfo.clientId);
        data.put("client_id", appInfo.clientId);
        data.put("jwt", token);

        new UpdateRespository(data).execute(new Listener<BaseResponse<Object>>() {
            @Override
            public void showLoading() {
                showLoadingDialog();
            }

            @Override
            public void hideLoading() {
                hideLoadingDialog();
            }

            @Override
            public void onSuccess(BaseResponse<Object> objectBaseResponse) {

            }

            @Override
            public void onFailure(int code, Throwable throwable) {
                if (code == 86) {
                    Utils.doRefeshToken(new Listener<BaseResponse<DataWrapper>>() {
                        @Override
                        public void showLoading() {

                        }

                        @Override
                        public void hideLoading() {

                        }

                        @Override
                        public void onSuccess(BaseResponse<DataWrapper> objectBaseResponse) {
                            // The retry re-reads the access token inside doUpdatePhone, so it
                            // picks up the refreshed value.
                            doUpdatePhone(phoneNumber);
                        }

                        @Override
                        public void onFailure(int code, Throwable throwable) {

                        }
                    }, activity);

                }
            }
        }, Object.class);

    }

    void guiReceiveOtp() {
        // The step is recorded before validation, so a refresh triggered later replays this
        // request.
        step = 1;
        String phoneNumber = getPhoneNumber();
        hideError();
        // An empty number gets the hint message. A non-empty one must be ten digits starting with
        // 0 and a non-zero digit, e.g. "0912345678" passes while "0012345678" and "912345678"
        // fail.
        if (TextUtils.isEmpty(phoneNumber)) {
            showError(getString(R.string.sdk_vgame_string_update_phone_hint1), edtPhone);
        } else if (!phoneNumber.matches("^(0[1-9])([0-9]{8})$")) {
            showError(getString(R.string.sdk_vgame_string_update_phone_invalid_format), edtPhone);
        } else {
            doSendOTP(phoneNumber);
        }
    }

    @Override
    public void refreshTokenSuccess() {
        super.refreshTokenSuccess();
        // Re-runs the step that hit the token failure. A step-1 replay re-validates the current
        // field text.
        if (step==1) guiReceiveOtp();
        if (step==2) doVerifyPhone();
    }

    @Override
    public void refreshTokenFail(int code, Throwable throwable) {
        super.refreshTokenFail(code, throwable);
        // No retry after a failed refresh; the failure goes to the shared base handler.
        onBaseFailure(code, throwable, null);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Cancels the countdown so its callbacks no longer touch this fragment's views after it
        // leaves.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        // Same cancellation as in onBackPressed, covering destruction that does not pass through
        // the back action.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
    }

    /**
     * Sends the token, number and client id with "type" 0 to request a code. On success the OTP
     * stage is unlocked; code 86 starts a token refresh, and any other code goes to onBaseFailure.
     */
    void doSendOTP(String phone) {
        String token = VGameSDK.getInstance().getAccessToken();
        AppInfo info = VGameSDK.getInstance().getAppInfo();
        HashMap<String, Object> data = new HashMap<>();
        data.put("jwt", token);
        data.put("phone", phone);
        data.put("cid", info.clientId);
        data.put("client_id", info.clientId);
        data.put("type", 0);

        new OtpPhoneRepository(data).execute(new Listener<BaseResponse<String>>() {
            @Override
            public void showLoading() {
                showLoadingDialog();
            }

            @Override
            public void hideLoading() {
                hideLoadingDialog();
            }

            @Override
            public void onSuccess(BaseResponse<String> response) {
                // Called with an empty message and no field, this shows the error view with empty
                // text and highlights no input.
                showError("", null);

                // edt cho phep nhap
                edtOtp.setEnabled(true);
                llHolderOtp.setBackgroundResource(R.drawable.bgr_shape_input_normal);

                btnUpdate.setEnabled(true);

                // kich hoat ham dem so giay de gui lai otp
                sendOtpAgainTimer();
                // Saved only after the send succeeds, so verification always pairs the code with
                // the number it was actually sent to.
                tmpPhoneNumber = phone;
            }

            @Override
            public void onFailure(int code, Throwable throwable) {
                Logger.d("TAG", "errorCode:" + code);
                Logger.d("TAG", "throwable:" + throwable.getMessage());
                // The refresh result comes back through refreshTokenSuccess or refreshTokenFail,
                // which either replay step 1 or report the error.
                if (code == 86) {
                    // reFesh ID Token
                    doRefreshToken();
                } else {
                    onBaseFailure(code, throwable, null);
                }
            }
        }, String.class);
    }

    void doVerifyPhone() {
        // Set before the empty check, so a later token refresh replays verification even if this
        // call stopped at validation.
        step = 2;
        String otp = getOtp();
        if (TextUtils.isEmpty(otp)) {
            showError(getString(R.string.sdk_vgame_string_update_phone_hint2), edtOtp);
            return;
        }

        AppInfo info = VGameSDK.getInstance().getAppInfo();
        String token = VGameSDK.getInstance().getAccessToken();
        HashMap<String, Object> data = new HashMap<>();
        data.put("otp", otp);
        data.put("cid", info.clientId);
        data.put("client_id", info.clientId);
        data.put("jwt", token);
        // Uses the stored number from the last successful send, not the editable field.
        data.put("phone", tmpPhoneNumber);

        new VerifyOtpRepository(data).execute(new Listener<BaseResponse<Object>>() {
            @Override
            public void showLoading() {
                showLoadingDialog();
            }

            @Override
            public void hideLoading() {
                hideLoadingDialog();
            }

            @Override
            public void onSuccess(BaseResponse<Object> objectBaseResponse) {
                // Skips the dialog when the fragment has no context, since getString and the
                // dialog need one.
                if (getContext() != null) {
                    showDialogWithMessage(null, getString(R.string.sdk_vgame_string_notification_update_successful), new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Reports "callback_success" to the host's callback, if any, before
                            // leaving the screen.
                            if (fragmentCallback != null) {
                                fragmentCallback.onFragmentResult("callback_success", null);
                            }
                            onBackPressed();
                        }
                    });
                }
            }


            @Override
            public void onFailure(int code, Throwable throwable) {
                Logger.d("TAG", "errorCode:" + code);
                Logger.d("TAG", "throwable:" + throwable.getMessage());
                if (code == 86) {
                    // reFesh ID Token
                    doRefreshToken();
                } else {
                    onBaseFailure(code, throwable, null);
                }
            }
        }, Object.class);
    }

}
