/*
 * Test helper that registers an account synchronously. It waits for the server time, signs the
 * request fields with it, sends the register request and waits for the tokens; any failure throws
 * through Quiet.
 */
package vlive.itap;

import java.util.HashMap;
import java.util.concurrent.atomic.AtomicReference;

import vlive.itap.domain.listener.Listener;
import vlive.itap.domain.repository.RegisterRepository;
import vlive.itap.domain.response.BaseResponse;
import vlive.itap.domain.response.DataWrapper;
import vlive.itap.model.AppInfo;
import vlive.itap.utils.Utils;

/**
 * Makes accounts on the server stand-in through the SDK's own register request.
 */
final class Accounts {
    private Accounts() {
    }

    /** Registers the account and returns its tokens. */
    static DataWrapper register(String username, String password) {
        // Set inside the callback and polled by await, so an atomic holder is used.
        AtomicReference<Long> time = new AtomicReference<>();
        Utils.doGetTimeServer(new Quiet<Long>() {
            @Override
            public void onSuccess(Long seconds) {
                time.set(seconds);
            }
        });
        // Blocks until the time arrives, because the signed request below needs it.
        SdkTestCase.await("the server time", () -> time.get() != null);
        AppInfo appInfo = VGameSDK.getInstance().getAppInfo();
        HashMap<String, Object> jdt = new HashMap<>();
        jdt.put("username", username);
        jdt.put("passwordmd5", Utils.md5(password));
        // os is fixed to android, and the MD5 digest is sent as Utils.md5 returns it.
        jdt.put("os", "android");
        AtomicReference<DataWrapper> tokens = new AtomicReference<>();
        new RegisterRepository(Utils.createJwtFromJdt(appInfo, jdt, time.get())).execute(new Quiet<BaseResponse<DataWrapper>>() {
            @Override
            public void onSuccess(BaseResponse<DataWrapper> response) {
                tokens.set(response.getData());
            }
        }, DataWrapper.class);
        // Only a non-null data field in the reply ends this wait.
        SdkTestCase.await("the registration", () -> tokens.get() != null);
        return tokens.get();
    }

    /** A listener that only hears success; a failure fails the test. */
    abstract static class Quiet<T> implements Listener<T> {
        @Override
        public void onFailure(int code, Throwable throwable) {
            // Throwing turns any failed request into a test error carrying the code and message.
            throw new AssertionError("request failed: " + code + " " + throwable.getMessage());
        }

        @Override
        public void showLoading() {
        }

        @Override
        public void hideLoading() {
        }
    }
}
