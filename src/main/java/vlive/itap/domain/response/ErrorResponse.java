/*
 * Gson holder of a refusal's code and message; code is 0 when the body has none.
 */
package vlive.itap.domain.response;

import com.google.gson.annotations.SerializedName;

/**
 * The body of a refused request.
 */
public class ErrorResponse {
    @SerializedName("code")
    private int code;
    @SerializedName("message")
    private String message;

    public int getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }
}
