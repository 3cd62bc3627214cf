/*
 * Plain holder of an account's id and name, filled through the setters; the id is 0 and the name
 * null until set.
 */
package vlive.itap.model;

/**
 * The logged-in account, read from the access token's payload.
 */
public class UserInfo {
    private long accountID;
    private String accountName;

    public long getAccountID() {
        return accountID;
    }

    public void setAccountID(long accountID) {
        this.accountID = accountID;
    }

    public String getAccountName() {
        return accountName;
    }

    public void setAccountName(String accountName) {
        this.accountName = accountName;
    }
}
