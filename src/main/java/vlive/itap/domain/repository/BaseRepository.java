/*
 * Contract for repositories that build their own request body and run themselves, plus a helper
 * that turns a failed Retrofit response into an ErrorResponse.
 */
package vlive.itap.domain.repository;

import com.google.gson.Gson;

import java.util.HashMap;

import retrofit2.Response;

import vlive.itap.domain.response.ErrorResponse;

public abstract class BaseRepository {
    public abstract HashMap<String, Object> getRequestBody();
    public abstract void execute();

    /**
     * Returns null when the error body is missing or is not ErrorResponse JSON, because any
     * exception is caught and only printed.
     */
    public <T> ErrorResponse handleErrorResponse(Response<T> response) {
        ErrorResponse result = null;
        try {
            result = new Gson().fromJson(response.errorBody().charStream(), ErrorResponse.class);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }
}
