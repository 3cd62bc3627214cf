package vlive.itap;

import java.util.List;

import vlive.itap.model.ProductInfo;

/**
 * Receives the product list from listProducts: the server's products joined with the store's details.
 */
public interface VGameProductListener {
    /**
     * Each entry joins a server product with the store product of the same id.
     */
    void onProducts(List<ProductInfo> products);

    void onError(Error error);
}
