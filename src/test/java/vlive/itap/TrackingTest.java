/*
 * Checks what the SDK reports about play: the character sent to the server and achievement events
 * from submitExtraData, one event per log function code, play-time reports on the main looper's
 * clock after login, and retention, authentication and push id at login. Events are read from the
 * analytics libraries' static event lists, cleared by SdkTestCase before each test, and from the
 * server's account record.
 */
package vlive.itap;

import android.os.Looper;

import com.appsflyer.AppsFlyerLib;
import com.facebook.appevents.AppEventsLogger;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.messaging.FirebaseMessaging;
import com.u8.sdk.U8SDK;
import com.u8.sdk.logic.U8LogFunction;
import com.u8.sdk.logic.UserExtraData;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import org.junit.Test;

import gameserver.GameServer;
import vlive.itap.gui.HostActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class TrackingTest extends SdkTestCase {

    @Test
    public void extraDataMapsTheCharacterAndTracksLevels() {
        storeLogin("mapping_player", "secret-1");
        // With a first argument of 2, the character is sent to the server, where the server number
        // 7 is stored as the text "7".
        user.submitExtraData(new UserExtraData(2, "char-1", "Hero", "10", 7, "Server 7"));

        GameServer.Account account = server.account("mapping_player");
        await("the mapped character", () -> !account.characters.isEmpty());
        Map<String, Object> character = account.characters.get(0);
        assertEquals("char-1", character.get("characterId"));
        assertEquals("Hero", character.get("characterName"));
        assertEquals("10", character.get("characterLevel"));
        assertEquals("7", character.get("server"));
        assertEquals(Arrays.asList("af_level_achievement", "af_vip_achievement"), FirebaseAnalytics.events);
    }

    @Test
    public void achievementEventsFireOnlyWhenLevelOrVipChanges() {
        // Listing "11" makes reaching level 11 also fire af_level_achieved_at_11.
        VGameSDK.getInstance().getAppInfo().achievedLevels = new String[]{"11"};
        user.submitExtraData(new UserExtraData(4, "char-1", "Hero", "10", 7, "Server 7"));
        user.submitExtraData(new UserExtraData(4, "char-1", "Hero", "10", 7, "Server 7"));
        user.submitExtraData(new UserExtraData(4, "char-1", "Hero", "11", 7, "Server 7"));
        user.submitExtraData(new UserExtraData(3, "char-1", "Hero", "11", 7, "Server 7"));

        // Traced call by call: the first gives both events, the identical second gives none, level
        // 11 gives the level event and the level-11 event, and the last, which differs only in its
        // first argument, gives the vip event.
        assertEquals(Arrays.asList("af_level_achievement", "af_vip_achievement",
                "af_level_achievement", "af_level_achieved_at_11",
                "af_vip_achievement"), FirebaseAnalytics.events);
    }

    @Test
    public void logFunctionsTrackTheirEventsAndTenTogglesTheFloatingButton() {
        // Codes 1 to 10 each give one event, in this order, to both Firebase and Facebook; code 10
        // also shows the floating button.
        for (int code = 1; code <= 10; code++) {
            user.submitLogFunction(new U8LogFunction(code));
        }
        idle();
        assertEquals(Arrays.asList("af_extract_started", "af_extract_finished", "af_resource_started",
                "af_resource_finished", "af_start_tutorial", "af_complete_tutorial",
                "af_character_creation_started", "af_character_creation_finished",
                "af_show_start_game", "af_enter_gameplay"), FirebaseAnalytics.events);
        assertEquals(FirebaseAnalytics.events, AppEventsLogger.events);
        assertTrue(VGameSDK.getInstance().floatingButton.isShow());

        // A second code 10 hides the button again.
        user.submitLogFunction(new U8LogFunction(10));
        idle();
        assertFalse(VGameSDK.getInstance().floatingButton.isShow());
    }

    /** The play time that each af-tracking request reported, in order. */
    private static List<String> reportedPlayTimes(GameServer.Account account) {
        List<String> times = new ArrayList<>();
        for (Map<String, Object> event : account.trackedEvents) {
            // Keeps the digits after "af_play_time": in the event's value, e.g.
            // "…\"af_play_time\":900,…" gives "900"; a value without that key is kept whole.
            times.add(event.get("eventValue").toString().replaceAll(".*\"af_play_time\":(\\d+).*", "$1"));
        }
        return times;
    }

    @Test
    public void playTimeIsReportedAtEachStepAfterLogin() {
        storeLogin("playing_player", "secret-1");
        user.login();
        openHost(game);
        await("the login", () -> !U8SDK.getInstance().loginResults.isEmpty());
        GameServer.Account account = server.account("playing_player");

        // Cumulative times are 15, 900, 1800, 2700, 3600, 5400, 7200 and 10800 seconds: one report
        // at 15 seconds, then every 900 to an hour, every 1800 to two hours, then after 3600.
        long[] stepSeconds = {15, 885, 900, 900, 900, 1800, 1800, 3600};
        for (int step = 0; step < stepSeconds.length; step++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(stepSeconds[step]));
            int reported = step + 1;
            // Waiting for exactly step + 1 requests makes each clock step produce one report.
            await("play time report " + reported, () -> account.trackedEvents.size() == reported);
        }
        assertEquals(Arrays.asList("15", "900", "1800", "2700", "3600", "5400", "7200", "10800"), reportedPlayTimes(account));
        await("the partner event", () -> AppsFlyerLib.getInstance().events.contains(
                "af_play_time {af_customer_id=" + account.id + ", af_play_time=10800}"));
    }

    @Test
    public void loginTracksRetentionAuthenticatesAndRegistersThePushId() {
        HostActivity host = openLogin();
        tap(host.findViewById(R.id.ui_fragment_login_btn_play_now));
        await("the login", () -> !U8SDK.getInstance().loginResults.isEmpty());
        GameServer.Account account = server.account(VGameSDK.getInstance().getCurrentUser().getAccountName());

        await("the retention event", () -> AppsFlyerLib.getInstance().events.contains("af_retention_day_0 {}"));
        assertTrue(FirebaseAnalytics.events.contains("af_retention_day_0"));
        await("the authentication", () -> account.authenticated);
        // The Firebase messaging token is read at once; login must send that same value to the
        // server as the push id.
        String token = FirebaseMessaging.getInstance().getToken().getResult();
        await("the push id", () -> token.equals(account.pushId));
    }
}
