/*
 * Shows the signed-in user's profile and turns taps into edit, verify, convert, deactivate, logout
 * and contact actions. initView binds the views and click handlers, then calls loadData, which
 * fetches the user through UserInfoRepository. On success the response is stored in userWrapper
 * and showData fills each row with masked values. userWrapper is the state the handlers share: its
 * status decides whether checkGuest blocks an action and what the change-password row opens, and
 * its confirm code decides whether the email and phone rows still open editors. Child screens get
 * this fragment as their callback and report back through onFragmentResult, which either reloads
 * or forces a logout.
 */
package vlive.itap.gui;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.UnderlineSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.core.widget.NestedScrollView;

import java.util.Date;
import java.util.HashMap;

import vlive.itap.R;
import vlive.itap.VGameSDK;
import vlive.itap.domain.listener.FragmentCallback;
import vlive.itap.domain.listener.Listener;
import vlive.itap.domain.repository.UserInfoRepository;
import vlive.itap.domain.response.BaseResponse;
import vlive.itap.domain.response.UserWrapper;
import vlive.itap.gui.core.BaseFragment;
import vlive.itap.model.AppInfo;
import vlive.itap.utils.NavConstant;
import vlive.itap.utils.TypeUpdateSetting;
import vlive.itap.utils.Utils;

@SuppressWarnings("all")
public class FragmentProfile extends BaseFragment implements FragmentCallback {
    /**
     * Stays null until the first successful load, and a failed or empty response leaves the
     * previous value in place. Every handler and show method reads it, so each one checks it for
     * null first.
     */
    private UserWrapper userWrapper = null;
    private TextView txtEmail;
    private TextView txtUserName;
    private TextView txtEmailVerified;
    private TextView txtPhone;
    private TextView txtDeActive;
    private TextView txtPhoneVerified;
    private View llHolderHomepage, llHolderFanpage, llHolderGroup, llHolderChat, llHolderHotline;
    private View llLogout, llEmail, llPhone, llBirthday, llIdNumber;
    private TextView txtBirthday, txtIdNumber;
    private TextView txtChangePass;
    private ProgressBar progressBar;
    private NestedScrollView scrollView;

    @Override
    protected View getViewBinding(LayoutInflater layoutInflater, ViewGroup viewGroup) {
        // Passing false means the inflated view is not attached to viewGroup here; viewGroup only
        // supplies the layout parameters, and the view goes back to the caller.
        return layoutInflater.inflate(R.layout.fragment_dashboard_profile, viewGroup, false);
    }

    /**
     * Fetches the user from the server again rather than redrawing the cached userWrapper, so rows
     * edited in child screens show their new values.
     */
    public void refreshDisplay() {
        loadData();
    }

    @Override
    protected void initData() {

    }

    @Override
    protected void initView() {
        // Every lookup reads contentView, so it must already hold the inflated layout when
        // initView runs.
        progressBar = contentView.findViewById(R.id.progressBar);
        scrollView = contentView.findViewById(R.id.scrollView);
        // The content stays hidden until hideLoading reveals it after a load returns, so stale or
        // empty rows are never shown.
        scrollView.setVisibility(View.GONE);
        txtUserName = contentView.findViewById(R.id.txtUserName);
        txtEmail = contentView.findViewById(R.id.tv_email);
        txtIdNumber = contentView.findViewById(R.id.tv_cccd);
        txtBirthday = contentView.findViewById(R.id.tv_birthday);
        txtPhone = contentView.findViewById(R.id.tv_phone);
        txtChangePass = contentView.findViewById(R.id.txtChangePass);
        txtEmailVerified = contentView.findViewById(R.id.tv_not_verified);
        txtPhoneVerified = contentView.findViewById(R.id.tv_not_verified_phone);
        txtDeActive = contentView.findViewById(R.id.txtDeActive);
        SpannableString spanTxtDeactive = new SpannableString("Vô hiệu hóa TK");
        // The underline spans the whole label, from index 0 to its full length, with no span
        // flags.
        spanTxtDeactive.setSpan(new UnderlineSpan(), 0, spanTxtDeactive.length(), 0);
        txtDeActive.setText(spanTxtDeactive);
        txtDeActive.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // checkGuest shows its own transfer prompt and returns true for statuses 21, 31 or
                // 51, so the handler must stop here.
                if (checkGuest()) return;
                if (fragmentNavigation != null) {
                    FragmentDeAcitve fragment = new FragmentDeAcitve();
                    // Setting the callback lets the deactivate screen report back through
                    // onFragmentResult.
                    fragment.fragmentCallback = FragmentProfile.this;
                    fragmentNavigation.addFragment(R.id.hostContainer, fragment, NavConstant.FRAGMENT_TAG_UPDATE, NavConstant.FRAGMENT_TAG_UPDATE);
                }
            }
        });
        txtChangePass.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A tap before the first load has finished does nothing, because the action
                // depends on the status.
                if (userWrapper == null) return;
                // Status 1 opens the password screen and statuses 21, 31 and 51 open the transfer
                // screen; any other status ignores the tap. The same status split picks the row's
                // label in displayTextChangePass.
                if (userWrapper.getStatus() == 1) {
                    if (fragmentNavigation != null) {
                        FragmentChangePwd fragment = new FragmentChangePwd();
                        fragmentNavigation.addFragment(R.id.hostContainer, fragment, NavConstant.FRAGMENT_TAG_UPDATE, NavConstant.FRAGMENT_TAG_UPDATE);
                    }
                } else if (userWrapper.getStatus() == 21 || userWrapper.getStatus() == 31
                        || userWrapper.getStatus() == 51) {
                    if (fragmentNavigation != null) {
                        FragmentTransferAccount fragment = new FragmentTransferAccount();
                        fragment.fragmentCallback = FragmentProfile.this;
                        fragmentNavigation.addFragment(R.id.hostContainer, fragment, NavConstant.FRAGMENT_TAG_TRANSFER_ACCOUNT, NavConstant.FRAGMENT_TAG_TRANSFER_ACCOUNT);
                    }
                }
            }
        });
        llEmail = contentView.findViewById(R.id.ui_fragment_dashboard_ll_email);
        llEmail.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (checkGuest()) return;
                if (userWrapper != null) {
                    // Confirm codes 1 and 5 lock the email row. showEmail hides the arrow for the
                    // same two codes, so the two checks must change together. If userWrapper is
                    // still null, the editor opens with a null wrapper.
                    if (userWrapper.getConfirmCode() == 1 || userWrapper.getConfirmCode() == 5)
                        return;
                }
                if (fragmentNavigation != null) {
                    FragmentUpdate fragment = FragmentUpdate.newInstance(TypeUpdateSetting.EMAIL);
                    fragment.setUserWrapper(userWrapper);
                    fragment.fragmentCallback = FragmentProfile.this;
                    fragmentNavigation.addFragment(R.id.hostContainer, fragment, NavConstant.FRAGMENT_TAG_UPDATE, NavConstant.FRAGMENT_TAG_UPDATE);
                }
            }
        });
        llPhone = contentView.findViewById(R.id.ui_fragment_dashboard_ll_phone);
        llPhone.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (checkGuest()) return;
                if (userWrapper != null) {
                    // Confirm codes 2 and 5 lock the phone row, matching the branch in showPhone
                    // that turns the number green and hides the arrow.
                    if (userWrapper.getConfirmCode() == 2 || userWrapper.getConfirmCode() == 5)
                        return;
                }
                if (fragmentNavigation != null) {
                    FragmentVerifyPhone fragment = new FragmentVerifyPhone();
                    // A tap before the profile has loaded opens the screen with no number filled in.
                    fragment.tmpPhoneNumber = userWrapper != null ? userWrapper.getMobile() : null;
                    fragment.fragmentCallback = FragmentProfile.this;
                    fragmentNavigation.addFragment(R.id.hostContainer, fragment, NavConstant.FRAGMENT_TAG_UPDATE, NavConstant.FRAGMENT_TAG_UPDATE);
                }
            }
        });
        llIdNumber = contentView.findViewById(R.id.ui_fragment_dashboard_ll_id_number);
        llIdNumber.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (checkGuest()) return;
                // The id number and birthday rows have no confirm-code lock; once checkGuest
                // passes they always open the update screen, possibly with a null wrapper before
                // the first load.
                if (fragmentNavigation != null) {
                    FragmentUpdate fragment = FragmentUpdate.newInstance(TypeUpdateSetting.CCCD);
                    fragment.setUserWrapper(userWrapper);
                    fragment.fragmentCallback = FragmentProfile.this;
                    fragmentNavigation.addFragment(R.id.hostContainer, fragment, NavConstant.FRAGMENT_TAG_UPDATE, NavConstant.FRAGMENT_TAG_UPDATE);
                }
            }
        });

        llBirthday = contentView.findViewById(R.id.ui_fragment_dashboard_ll_birthday);
        llBirthday.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (checkGuest()) return;
                if (fragmentNavigation != null) {
                    FragmentUpdate fragment = FragmentUpdate.newInstance(TypeUpdateSetting.BIRTH_DAY);
                    fragment.setUserWrapper(userWrapper);
                    fragment.fragmentCallback = FragmentProfile.this;
                    fragmentNavigation.addFragment(R.id.hostContainer, fragment, NavConstant.FRAGMENT_TAG_UPDATE, NavConstant.FRAGMENT_TAG_UPDATE);
                }
            }
        });

        llLogout = contentView.findViewById(R.id.ui_fragment_dashboard_ll_logout);
        llLogout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Logout needs confirmation: only the dialog's first action calls signOut, and the
                // second action is null.
                showDialogMessageWith2Action(null, getString(R.string.sdk_vgame_string_logout_noti), new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        signOut();
                    }
                }, null);

            }
        });

        llHolderHomepage = contentView.findViewById(R.id.ui_fragment_dashboard_ll_homepage);
        llHolderHomepage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The app info is read at tap time, so updated links apply without reloading the
                // profile. While it is null the tap is a no-op.
                AppInfo appInfo = VGameSDK.getInstance().getAppInfo();
                if (appInfo == null) return;

                openUrl(appInfo.hotLinkHomepage);
            }
        });

        llHolderFanpage = contentView.findViewById(R.id.ui_fragment_dashboard_ll_fanpage);
        llHolderFanpage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AppInfo appInfo = VGameSDK.getInstance().getAppInfo();
                if (appInfo == null) return;

                openUrl(appInfo.hotLinkFanpage);
            }
        });

        llHolderGroup = contentView.findViewById(R.id.ui_fragment_dashboard_ll_group);
        llHolderGroup.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AppInfo appInfo = VGameSDK.getInstance().getAppInfo();
                if (appInfo == null) return;

                openUrl(appInfo.hotLinkGroup);
            }
        });

        llHolderChat = contentView.findViewById(R.id.ui_fragment_dashboard_ll_chat);
        llHolderChat.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AppInfo appInfo = VGameSDK.getInstance().getAppInfo();
                if (appInfo == null) return;

                openUrl(appInfo.hotLinkChat);
            }
        });

        llHolderHotline = contentView.findViewById(R.id.ui_fragment_dashboard_ll_hotline);
        llHolderHotline.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AppInfo appInfo = VGameSDK.getInstance().getAppInfo();
                if (appInfo == null) return;

                // The hotline goes to the dialer instead of a browser, unlike the other contact
                // rows.
                callNumber(appInfo.hotline);
            }
        });

        // The load starts last, after every view field has been assigned, because showData and the
        // loading callbacks write to those views.
        loadData();
    }

    private void loadData() {
        getUserInfo();
    }

    /**
     * Leaves the label untouched until a user has loaded; afterwards the label matches the status
     * split used by the txtChangePass click handler.
     */
    private void displayTextChangePass() {
        if (userWrapper != null) {
            if (userWrapper.getStatus() == 21 || userWrapper.getStatus() == 31
                    || userWrapper.getStatus() == 51)
                txtChangePass.setText(R.string.sdk_vgame_string_convert_account);
            else
                txtChangePass.setText(R.string.sdk_vgame_string_change_pass);
        }
    }

    private void openUrl(String url) {
        // Any exception from startActivity is swallowed, for example ActivityNotFoundException
        // when no app can handle the intent, so a failed open just leaves the screen as it is.
        try {
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
        } catch (Exception ignored) {
        }
    }

    private void callNumber(String number) {
        try {
            // ACTION_DIAL only opens the dialer with the number filled in and does not place the
            // call. fromParts keeps the number as the opaque part of a tel URI.
            startActivity(new Intent(Intent.ACTION_DIAL, Uri.fromParts("tel", number, null)));
        } catch (Exception ignored) {
        }
    }

    private void signOut() {
        // This screen is popped first, then the SDK logout runs.
        onBackPressed();
        VGameSDK.getInstance().logout();
    }

    private void forceSignOut() {
        // The Handler posts to the calling thread's looper, so the pop and forced logout run about
        // 100 ms later, after onFragmentResult has returned.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                onBackPressed();
                VGameSDK.getInstance().forceLogout();
            }
        }, 100);
    }

    /**
     * Returns true only when a user is loaded and its status is 21, 31 or 51, after showing a
     * prompt whose first action opens the transfer screen. With no user loaded it returns false,
     * so the caller goes ahead.
     */
    private boolean checkGuest() {
        if (userWrapper != null) {
            if (userWrapper.getStatus() == 21 || userWrapper.getStatus() == 31
                    || userWrapper.getStatus() == 51) {
                showDialogMessageWith2Action(null, getString(R.string.sdk_vgame_string_transfer_guest), new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (fragmentNavigation != null) {
                            FragmentTransferAccount fragment = new FragmentTransferAccount();
                            fragment.fragmentCallback = FragmentProfile.this;
                            fragmentNavigation.addFragment(R.id.hostContainer, fragment, NavConstant.FRAGMENT_TAG_TRANSFER_ACCOUNT, NavConstant.FRAGMENT_TAG_TRANSFER_ACCOUNT);
                        }
                    }
                }, null);
                return true;
            }

        }
        return false;
    }

    @Override
    public void refreshTokenSuccess() {
        super.refreshTokenSuccess();
        getUserInfo();
    }

    @Override
    public void refreshTokenFail(final int errorCode, Throwable throwable) {
        super.refreshTokenFail(errorCode, throwable);
        // The listener handed to onBaseFailure forces a logout only for codes 86, 85 or 98; for
        // any other code, using it does nothing further.
        onBaseFailure(errorCode, throwable, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (errorCode == 86 || errorCode == 85 ||
                        errorCode == 98) {
                    VGameSDK.getInstance().forceLogout();
                }
            }
        });
    }

    private void getUserInfo() {
        // The request carries the SDK's current access token, and the same client id under both
        // "cid" and "client_id".
        String jwt = VGameSDK.getInstance().getAccessToken();
        AppInfo appInfo = VGameSDK.getInstance().getAppInfo();
        HashMap<String, Object> hashMap = new HashMap<>();
        hashMap.put("jwt", jwt);
        hashMap.put("cid", appInfo.clientId);
        hashMap.put("client_id", appInfo.clientId);
        new UserInfoRepository(hashMap).execute(new Listener<BaseResponse<UserWrapper>>() {
            @Override
            public void onSuccess(BaseResponse<UserWrapper> value) {
                try {
                    // A null context means the fragment is detached, so the result is dropped. The
                    // finally block still schedules hideLoading.
                    if (getContext() == null) return;
                    // A null response or null data keeps the previous userWrapper and whatever is
                    // already displayed.
                    if (value != null && value.getData() != null) {
                        userWrapper = value.getData();
                        showData();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    // Runs even when showData throws, so the progress bar never stays up after a
                    // successful response.
                    hideLoading();
                }
            }

            @Override
            public void onFailure(final int errorCode, Throwable throwable) {
                // Code 86 starts a token refresh, whose outcome arrives in refreshTokenSuccess or
                // refreshTokenFail. Every other code goes to onBaseFailure with no follow-up
                // action.
                if (errorCode == 86) {
                    doRefreshToken();
                } else
                    onBaseFailure(errorCode, throwable, null);
            }

            @Override
            public void showLoading() {
                // The content is hidden while a request is in flight, so a reload never shows
                // half-updated rows.
                progressBar.setVisibility(View.VISIBLE);
                scrollView.setVisibility(View.GONE);
            }

            @Override
            public void hideLoading() {
                // The swap back from progress to content waits 300 ms. INVISIBLE keeps the
                // progress bar's space in the layout, unlike the GONE used for the scroll view.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        progressBar.setVisibility(View.INVISIBLE);
                        scrollView.setVisibility(View.VISIBLE);
                    }
                }, 300);
            }
        }, UserWrapper.class);
    }

    /**
     * Each show method reads the shared userWrapper and guards its own nulls, so the order here
     * only decides which row is written first.
     */
    private void showData() {
        showDisplayName();
        showEmail();
        showBirthday();
        showPhone();
        showDisplayName();
        showIdNumber();
        displayTextChangePass();
    }

    private void showDisplayName() {
        if (txtUserName != null && userWrapper != null) {
            String displayName = userWrapper.getAccountName();
            txtUserName.setText(displayName);
        }
    }

    private void showEmail() {
        if (txtEmail != null && userWrapper != null) {
            // The status label is cleared first so that text from an earlier load does not stay
            // when the new data takes another branch.
            txtEmailVerified.setText("");
            if (TextUtils.isEmpty(userWrapper.getEmail())) {
                txtEmail.setText(String.format("(%s)", getString(R.string.sdk_vgame_empty)));
            } else {
                // A confirm code other than 1 or 5 shows the masked email with a red unverified
                // label. Codes 1 and 5 turn the email green, remove the label and hide the row's
                // arrow, matching the click guard that locks the row.
                if (userWrapper.getConfirmCode() != 1 && userWrapper.getConfirmCode() != 5) {
                    txtEmail.setText(Utils.maskEmail(userWrapper.getEmail()));
                    txtEmailVerified.setText(getString(R.string.sdk_vgame_not_verified));
                    txtEmailVerified.setTextColor(ContextCompat.getColor(getContext(), R.color.sdk_vgame_color_red));
                } else {
                    txtEmail.setText(Utils.maskEmail(userWrapper.getEmail()));
                    txtEmailVerified.setVisibility(View.GONE);
                    txtEmail.setTextColor(ContextCompat.getColor(getContext(), R.color.sdk_vgame_color_green));
                    llEmail.findViewById(R.id.iv_back).setVisibility(View.INVISIBLE);

                }
            }
        }
    }

    private void showPhone() {
        if (txtPhone != null && userWrapper != null) {
            txtPhoneVerified.setText("");
            if (TextUtils.isEmpty(userWrapper.getMobile())) {
                txtPhone.setText(String.format("(%s)", getString(R.string.sdk_vgame_empty)));
            } else {
                // Same scheme as showEmail, but with confirm codes 2 and 5. In the verified branch
                // the status label keeps the empty text set above instead of being removed.
                if (userWrapper.getConfirmCode() != 2 && userWrapper.getConfirmCode() != 5) {
                    txtPhone.setText(Utils.maskPhone(userWrapper.getMobile(), 3));
                    txtPhoneVerified.setText(getString(R.string.sdk_vgame_not_verified));
                    txtPhoneVerified.setTextColor(ContextCompat.getColor(getContext(), R.color.sdk_vgame_color_red));
                } else {
                    txtPhone.setText(Utils.maskPhone(userWrapper.getMobile(), 3));
                    txtPhone.setTextColor(ContextCompat.getColor(getContext(), R.color.sdk_vgame_color_green));
                    llPhone.findViewById(R.id.iv_back).setVisibility(View.INVISIBLE);
                }
            }
        }
    }

    private void showBirthday() {
        if (txtBirthday != null && userWrapper != null) {
            if (TextUtils.isEmpty(userWrapper.getBirthday())) {
                txtBirthday.setText(String.format("(%s)", getString(R.string.sdk_vgame_empty)));
            } else {
                // The stored value is parsed as yyyy-MM-dd'T'HH:mm:ss and reformatted as
                // dd/MM/yyyy, so the day, month and year are reordered before maskLastNumber runs.
                // If parsing yields null, the row keeps its previous text.
                Date date = Utils.convertDateFromString(userWrapper.getBirthday(), "yyyy-MM-dd'T'HH:mm:ss");
                if (date != null) {
                    String text = Utils.formatLocalDate("dd/MM/yyyy", date);
                    txtBirthday.setText(Utils.maskLastNumber(text, 2));
                }

            }
        }
    }

    private void showIdNumber() {
        if (txtIdNumber != null && userWrapper != null) {
            if (TextUtils.isEmpty(userWrapper.getPassport())) {
                txtIdNumber.setText(String.format("(%s)", getString(R.string.sdk_vgame_empty)));
            } else {
                // The id number goes through the same Utils.maskPhone call, with the same
                // argument, as the phone row.
                txtIdNumber.setText(Utils.maskPhone(userWrapper.getPassport(), 3));

            }
        }
    }

    @Override
    public void onFragmentResult(String requestKey, Bundle result) {
        // The two keys are checked independently. "callback_success" reloads the profile from the
        // server, and "callback_logout" starts the delayed forced logout.
        if (requestKey.equals("callback_success")) {
            refreshDisplay();
        }

        if(requestKey.equals("callback_logout")){
            forceSignOut();
        }
    }
}
