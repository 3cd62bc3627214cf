/*
 * Mutable holder with one getter and one setter per field and no checks. Values stay null or 0
 * until set, and a product is joined to the server's product by productId.
 */
package vlive.itap.model;

import com.android.billingclient.api.SkuDetails;

/**
 * A store product joined with the server's product of the same id.
 */
public class ProductInfo {
    /**
     * The key shared by the store product and the server product.
     */
    private String productId;
    /**
     * Kept as text, so no arithmetic is done on it here.
     */
    private String productPrice;
    private String productName;
    private String productDescription;
    /**
     * The billing library's details for this product, as the store returned them.
     */
    private SkuDetails skuDetails;
    private String itemId;
    private int vXu;
    private int appAmount;

    public String getProductId() {
        return productId;
    }

    public void setProductId(String productId) {
        this.productId = productId;
    }

    public String getProductPrice() {
        return productPrice;
    }

    public void setProductPrice(String productPrice) {
        this.productPrice = productPrice;
    }

    public String getProductName() {
        return productName;
    }

    public void setProductName(String productName) {
        this.productName = productName;
    }

    public String getProductDescription() {
        return productDescription;
    }

    public void setProductDescription(String productDescription) {
        this.productDescription = productDescription;
    }

    public SkuDetails getSkuDetails() {
        return skuDetails;
    }

    public void setSkuDetails(SkuDetails skuDetails) {
        this.skuDetails = skuDetails;
    }

    public String getItemId() {
        return itemId;
    }

    public void setItemId(String itemId) {
        this.itemId = itemId;
    }

    public int getvXu() {
        return vXu;
    }

    public void setvXu(int vXu) {
        this.vXu = vXu;
    }

    public int getAppAmount() {
        return appAmount;
    }

    public void setAppAmount(int appAmount) {
        this.appAmount = appAmount;
    }
}
