/*
 * POSTs the body to the iap/createorder path of the payment gate through PaymentRestfulApi's
 * singleton, with null as the third argument, for ApiRepository.execute.
 */
package vlive.itap.domain.repository;

import java.util.HashMap;

import okhttp3.ResponseBody;

import retrofit2.Call;

import vlive.itap.domain.api.PaymentRestfulApi;

public class CreateOrderIAPRepository extends ApiRepository {

    public CreateOrderIAPRepository(HashMap<String, Object> body) {
        super(body);
    }

    @Override
    public Call<ResponseBody> callApi() {
        return PaymentRestfulApi.getInstance().callPostUrl("api-core/v1/payment-service/gate/api/iap/createorder", body, null);
    }
}
