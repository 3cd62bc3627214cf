/*
 * Singleton client of the game server, created on the first getInstance call with its production
 * and dev base URLs.
 */
package vlive.itap.domain.api;

public class GameRestfulApi extends BaseRestfulApi {
    private static GameRestfulApi instance;

    private GameRestfulApi() {
        super("https://game.sdk.example/", "https://dev-game.sdk.example/");
    }

    public static GameRestfulApi getInstance() {
        if (instance == null) {
            instance = new GameRestfulApi();
        }
        return instance;
    }
}
