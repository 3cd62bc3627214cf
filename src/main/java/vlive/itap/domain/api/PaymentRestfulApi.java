/*
 * Singleton client of the payment server, created on the first getInstance call with its
 * production and dev base URLs.
 */
package vlive.itap.domain.api;

public class PaymentRestfulApi extends BaseRestfulApi {
    private static PaymentRestfulApi instance;

    private PaymentRestfulApi() {
        super("https://pay.sdk.example/", "https://dev-pay.sdk.example/");
    }

    public static PaymentRestfulApi getInstance() {
        if (instance == null) {
            instance = new PaymentRestfulApi();
        }
        return instance;
    }
}
