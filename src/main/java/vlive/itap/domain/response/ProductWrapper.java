/*
 * Plain Gson model for one product entry with two text fields, a platform string and two integer
 * amounts. Unlike the other response types it does not extend DataWrapper.
 */
package vlive.itap.domain.response;

import com.google.gson.annotations.SerializedName;

public class ProductWrapper {
    @SerializedName("productId")
    private String productId;
    /**
     * The wire key is platform, but the Java field and its accessors use platformOS, so code and
     * JSON names differ here.
     */
    @SerializedName("platform")
    private String platformOS;
    @SerializedName("description")
    private String description;
    /**
     * Both amounts are ints, so Gson rejects a JSON value with a fraction or one outside int range
     * instead of rounding it.
     */
    @SerializedName("appAmount")
    private int appAmount;
    @SerializedName("amount")
    private int amount;

    public String getProductId() {
        return productId;
    }

    public void setProductId(String productId) {
        this.productId = productId;
    }

    public String getPlatformOS() {
        return platformOS;
    }

    public void setPlatformOS(String platformOS) {
        this.platformOS = platformOS;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public int getAppAmount() {
        return appAmount;
    }

    public void setAppAmount(int appAmount) {
        this.appAmount = appAmount;
    }

    public int getAmount() {
        return amount;
    }

    public void setAmount(int amount) {
        this.amount = amount;
    }
}
