package vlive.itap.domain.response;

import com.google.gson.annotations.SerializedName;

/**
 * The profile. status 1 is an account with a password; 21, 31 and 51 are guest accounts. confirmCode
 * 1 means the email is verified, 2 the phone, 5 both.
 */
public class UserWrapper {
    @SerializedName("accountName")
    private String accountName;
    @SerializedName("email")
    private String email;
    @SerializedName("mobile")
    private String mobile;
    /**
     * Kept as text. No date parsing happens here.
     */
    @SerializedName("birthday")
    private String birthday;
    @SerializedName("passport")
    private String passport;
    /**
     * A missing status reads as 0, which is neither the password value nor a guest value.
     */
    @SerializedName("status")
    private int status;
    /**
     * A missing confirmCode reads as 0, which matches none of 1, 2 or 5.
     */
    @SerializedName("confirmCode")
    private int confirmCode;

    public String getAccountName() {
        return accountName;
    }

    public String getEmail() {
        return email;
    }

    public String getMobile() {
        return mobile;
    }

    public String getBirthday() {
        return birthday;
    }

    public String getPassport() {
        return passport;
    }

    public int getStatus() {
        return status;
    }

    public int getConfirmCode() {
        return confirmCode;
    }
}
