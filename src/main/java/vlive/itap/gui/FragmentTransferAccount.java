package vlive.itap.gui;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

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
    private NewAccountForm form;

    @Override
    protected View getViewBinding(LayoutInflater inflater, ViewGroup container) {
        return inflater.inflate(R.layout.fragment_transfer_account, container, false);
    }

    @Override
    protected void initView() {
        form = new NewAccountForm(contentView);

        contentView.findViewById(R.id.iv_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Closing has no duplicate-click guard. Only submit has one.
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
        // An invalid form shows its error, and nothing is sent.
        if (!form.check()) {
            return;
        }
        AppInfo appInfo = VGameSDK.getInstance().getAppInfo();
        HashMap<String, Object> params = new HashMap<>();
        // The current account is named by its access token, sent under "jwt".
        params.put("jwt", VGameSDK.getInstance().getAccessToken());
        // The client id goes under both "cid" and "client_id".
        params.put("cid", appInfo.clientId);
        params.put("client_id", appInfo.clientId);
        params.put("username", form.getUsername());
        // The digest is sent as Utils.md5 returns it, without lowercasing.
        params.put("passwordmd5", Utils.md5(form.getPassword()));

        // This fragment is the listener, so results, the refresh on code 86 and the retry follow
        // the inherited handling.
        new TransferAccountRepository(params).execute(this, String.class);
    }
}
