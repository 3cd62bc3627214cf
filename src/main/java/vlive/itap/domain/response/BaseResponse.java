package vlive.itap.domain.response;

import com.google.gson.annotations.SerializedName;

/**
 * The server's reply: code 0 means success, any other code comes with a message.
 */
public class BaseResponse<T> {
    /**
     * A reply without "code" reads as 0, which is the success value.
     */
    @SerializedName("code")
    private int code;
    @SerializedName("message")
    private String message;
    /**
     * Null when the reply has no data, even on success.
     */
    @SerializedName("data")
    private T data;

    public int getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }

    public T getData() {
        return data;
    }
}
