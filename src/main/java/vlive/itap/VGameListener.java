package vlive.itap;

import vlive.itap.model.UserInfo;

/**
 * Receives the results of login, logout and payment from VGameSDK.
 */
public interface VGameListener {
    /**
     * userInfo is read from the access token's payload.
     */
    void onLoginSuccessful(UserInfo userInfo, String accessToken, String refreshToken);

    void onLogoutSuccessful(UserInfo userInfo);

    void onPayProductSuccess(String productName, String productPrice);

    void onPayProductError(Error errorMessage);
}
