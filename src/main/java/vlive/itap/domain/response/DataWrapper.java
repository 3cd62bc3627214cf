package vlive.itap.domain.response;

import com.google.gson.annotations.SerializedName;

/**
 * Tokens that the login, refresh and check calls return.
 */
public class DataWrapper {
    /**
     * Either token is null when the reply lacks it.
     */
    @SerializedName("accessToken")
    private String accessToken;
    @SerializedName("refreshToken")
    private String refreshToken;

    public String getAccessToken() {
        return accessToken;
    }

    public String getRefreshToken() {
        return refreshToken;
    }
}
