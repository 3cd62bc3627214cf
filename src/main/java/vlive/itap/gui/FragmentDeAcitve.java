/*
 * Lets the user confirm a deactivation request that is sent with the current access token under
 * the "jwt" key. The close icon and the think-more button both just go back. After confirmation
 * the request runs with this fragment as its listener, and loading shows the shared loading
 * dialog. On success the server's message is shown, and dismissing it sends "callback_logout" to
 * fragmentCallback before going back. A failure with code 86 triggers a token refresh; any other
 * code goes to the shared failure handling.
 */
package vlive.itap.gui;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;

import java.util.HashMap;

import vlive.itap.R;
import vlive.itap.VGameSDK;
import vlive.itap.domain.listener.Listener;
import vlive.itap.domain.repository.DeActiveRepository;
import vlive.itap.domain.response.BaseResponse;
import vlive.itap.gui.core.BaseFragment;

public class FragmentDeAcitve extends BaseFragment implements Listener<BaseResponse<String>> {
    ImageView ivClose;
    Button btnDeActive;
    Button btnThinkmore;
    /**
     * A new repository is built on every confirmation, so repeated confirmations send separate
     * requests.
     */
    DeActiveRepository repository;

    @Override
    protected View getViewBinding(LayoutInflater inflater, ViewGroup container) {
        return inflater.inflate(R.layout.fragment_de_active, container, false);
    }

    @Override
    protected void initView() {
        btnDeActive = contentView.findViewById(R.id.btnDeActive);
        btnThinkmore = contentView.findViewById(R.id.btnThinkMore);
        ivClose = contentView.findViewById(R.id.ivClose);
        ivClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        btnThinkmore.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        btnDeActive.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog has no title, and only the confirm action is given; the second action
                // is null.
                showDialogMessageWith2Action(null, getString(R.string.sdk_vgame_string_de_active), new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        HashMap<String, Object> params = new HashMap<>();
                        params.put("jwt", VGameSDK.getInstance().getAccessToken());
                        repository = new DeActiveRepository(params);
                        // String.class is the payload type the response is parsed into, matching
                        // BaseResponse<String>.
                        repository.execute(FragmentDeAcitve.this, String.class);
                    }
                }, null);

            }
        });
    }

    @Override
    protected void initData() {

    }


    @Override
    public void showLoading() {
        showLoadingDialog();
    }

    @Override
    public void hideLoading() {
        hideLoadingDialog();
    }

    @Override
    public void onSuccess(final BaseResponse<String> data) {
        try {
            // The response can arrive after the fragment has lost its context; in that case no
            // dialog is shown and nothing else happens.
            if (getContext() != null) {
                showDialogWithMessage(null, data.getMessage(), new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (fragmentCallback != null) {
                            fragmentCallback.onFragmentResult("callback_logout", null);
                        }
                        onBackPressed();

                    }
                });
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    @Override
    public void onFailure(int resultCode, Throwable e) {
        // 86: access token expired
        if (resultCode == 86) {
            doRefreshToken();
        } else {
            onBaseFailure(resultCode, e, null);
        }
    }

    private void signOut() {
        onBackPressed();
        VGameSDK.getInstance().forceLogout();
    }
}
