import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import androidx.fragment.app.Fragment;

import com.u8.sdk.ITapPay;
import com.u8.sdk.ITapUser;
import com.u8.sdk.U8SDK;
import com.u8.sdk.logic.SDKParams;

import gameserver.GameServer;

import java.util.HashMap;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import vlive.itap.domain.api.BaseRestfulApi;
import vlive.itap.gui.FragmentMessage;
import vlive.itap.gui.HostActivity;

import static org.robolectric.Shadows.shadowOf;

/**
 * The start: does the U8SDK host's part once under Robolectric, Android's stand-in here. It starts
 * the game server's stand-in on 127.0.0.1, points the API setting at it, creates the game's
 * Activity, hands the U8SDK stand-in that Activity and the SDK params, builds ITapUser and ITapPay as
 * the host does, calls login() and prints what the host received and which screen shows.
 * Run with: mvn -q -Pstart test   (add -Dgameserver.data=FILE for another data file)
 */
@RunWith(RobolectricTestRunner.class)
public class StartExample {

    @Test
    public void start() throws Exception {
        GameServer server = GameServer.start();
        // BaseRestfulApi reads this property only in its constructor, and the API classes keep
        // their first instance, so it must be set before any of them is first used.
        System.setProperty(BaseRestfulApi.API_URL_PROPERTY, server.baseUrl());
        System.out.println("[example] game server stand-in at " + server.baseUrl());

        Activity game = Robolectric.buildActivity(Activity.class).setup().get();
        Map<String, String> params = new HashMap<>();
        params.put("CLIENT_ID", "itap-demo");
        params.put("CLIENT_SECRET", "itap-demo-secret-0123456789abcdefghij");
        params.put("PLATFORM_OS", "Android");
        params.put("LOCALE", "vi");
        params.put("SDK_VERSION", "1.0.0");
        params.put("AF_DEV_KEY", "demo-appsflyer-key");
        params.put("GOOGLE_WEBCLIENT_ID", "demo.apps.googleusercontent.com");
        params.put("PACKAGE_ID", "vn.itap.demo");
        params.put("FB_URL", "https://www.facebook.com/itap.demo");
        U8SDK.getInstance().init(game, new SDKParams(params));

        ITapUser user = new ITapUser(game);
        new ITapPay(game);
        user.login();

        // Robolectric only records the Intent that login() started, so the HostActivity is built
        // from that Intent here.
        Intent started = shadowOf(game).getNextStartedActivity();
        HostActivity host = Robolectric.buildActivity(HostActivity.class, started).setup().get();
        String screen = null;
        // Up to 500 rounds of 20 ms, about 10 seconds. Each round idles the main looper, where the
        // REST callbacks are posted.
        for (int i = 0; i < 500 && screen == null; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Fragment alert = host.getSupportFragmentManager().findFragmentByTag("FRAGMENT_TAG_ALERT");
            Fragment current = host.getCurrentFragment();
            // The alert dialog is checked before the current fragment because it shows over it. It
            // counts only once its view exists.
            if (alert instanceof FragmentMessage && alert.getView() != null) {
                screen = "message \"" + alert.getArguments().getString("content") + "\"";
            } else if (current != null && current.isResumed()) {
                screen = current.getClass().getSimpleName();
            } else {
                Thread.sleep(20);
            }
        }
        System.out.println("[example] host received: " + U8SDK.getInstance().results);
        System.out.println("[example] screen shown: " + screen);
        // Stopped last, after every request of the run has been answered.
        server.stop();
    }
}
