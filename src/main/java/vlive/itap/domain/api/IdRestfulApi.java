/*
 * Singleton client of the id server, created on the first getInstance call with its two base URLs.
 */
package vlive.itap.domain.api;

public class IdRestfulApi extends BaseRestfulApi {
    private static IdRestfulApi instance;

    private IdRestfulApi() {
        super("https://id.sdk.example/", "https://dev-id.sdk.example/");
    }

    public static IdRestfulApi getInstance() {
        if (instance == null) {
            instance = new IdRestfulApi();
        }
        return instance;
    }
}
