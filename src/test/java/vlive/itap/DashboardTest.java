/*
 * Robolectric tests of the in-game floating button and the dashboard it opens. Touch events are
 * dispatched straight to the button's content view, and the dashboard's profile, links, token
 * refresh and logout are checked. Most tests log a player in first, so the access token in
 * SharedPref and the server's account records are the state the assertions read. Idling the main
 * looper between steps lets posted UI work and network replies land before each check.
 */
package vlive.itap;

import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.u8.sdk.U8SDK;
import com.u8.sdk.logic.U8LogFunction;

import gameserver.GameServer;

import java.time.Duration;

import org.junit.Test;

import vlive.itap.gui.FragmentDashboard;
import vlive.itap.gui.HostActivity;
import vlive.itap.utils.SharedPref;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class DashboardTest extends SdkTestCase {

    /**
     * Builds a one-pointer event stamped with the current uptime for both down and event time,
     * with no meta state, and hands it straight to the view's own touch handling.
     */
    private static void touch(View view, int action, float x, float y) {
        long now = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, action, x, y, 0));
    }

    /**
     * The test relies on log function 10 to show the floating button; idling lets that posted work
     * run, and the assertion fails at once if the button stayed hidden.
     */
    private View showFloatingButton() {
        user.submitLogFunction(new U8LogFunction(10));
        idle();
        assertTrue(VGameSDK.getInstance().floatingButton.isShow());
        return VGameSDK.getInstance().floatingButton.dragableButton.getContentView();
    }

    @Test
    public void floatingButtonTapOpensTheDashboard() {
        storeLogin("dash_player", "secret-1");
        View button = showFloatingButton();
        // A down and an up one pixel apart count as a tap rather than a drag, which is expected to
        // start the host activity on the dashboard.
        touch(button, MotionEvent.ACTION_DOWN, 10, 10);
        touch(button, MotionEvent.ACTION_UP, 11, 11);

        HostActivity host = openHost(game);
        assertTrue(host.getCurrentFragment() instanceof FragmentDashboard);
    }

    @Test
    public void draggingTheFloatingButtonOntoTheCancelStripDismissesIt() {
        View button = showFloatingButton();
        touch(button, MotionEvent.ACTION_DOWN, 100, 300);
        touch(button, MotionEvent.ACTION_MOVE, 60, 200);
        // Advances the main looper clock 300 ms so delayed work started by the first move has run
        // before any position is read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        int[] icon = new int[2];
        button.getLocationOnScreen(icon);
        int[] strip = new int[2];
        VGameSDK.getInstance().floatingButton.deleteButton.getContentView().getLocationOnScreen(strip);
        // Moves the pointer by the gap between the icon and a point 10 px inside the strip's
        // corner, so an icon that follows the pointer lands on the strip; for example, an icon at
        // (40, 180) and a strip at (0, 500) give x = 60 + 0 + 10 - 40 = 30 and y = 200 + 500 + 10
        // - 180 = 530.
        float x = 60 + strip[0] + 10 - icon[0];
        float y = 200 + strip[1] + 10 - icon[1];
        touch(button, MotionEvent.ACTION_MOVE, x, y);
        idle();
        touch(button, MotionEvent.ACTION_UP, x, y);

        assertFalse(VGameSDK.getInstance().floatingButton.isShow());
        // Dropping on the strip must not also count as a tap, so no activity may have been
        // started.
        assertNull(shadowOf(game).getNextStartedActivity());
    }

    @Test
    public void floatingButtonFollowsAStraightDragAndAQuickReleaseHidesTheStrip() {
        View button = showFloatingButton();
        int[] before = new int[2];
        button.getLocationOnScreen(before);
        touch(button, MotionEvent.ACTION_DOWN, 100, 300);
        touch(button, MotionEvent.ACTION_MOVE, 100, 200);
        touch(button, MotionEvent.ACTION_UP, 100, 200);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));

        int[] after = new int[2];
        button.getLocationOnScreen(after);
        // The pointer moved 100 px up, from y 300 to y 200, so the icon must sit exactly 100 px
        // higher, which shows it tracks the pointer one to one.
        assertEquals(before[1] - 100, after[1]);
        int[] strip = new int[2];
        VGameSDK.getInstance().floatingButton.deleteButton.getContentView().getLocationOnScreen(strip);
        // After the 400 ms wait, the strip's top is expected above the screen edge, which is how a
        // hidden strip is detected.
        assertTrue(strip[1] < 0);
    }

    @Test
    public void profileShowsMaskedFields() {
        storeLogin("masked_player", "secret-1");
        GameServer.Account account = server.account("masked_player");
        account.email = "player@example.com";
        account.mobile = "0912345678";
        account.passport = "123456789012";
        account.birthday = "1995-01-05T00:00:00";
        HostActivity host = openDashboard();
        View profile = awaitProfile(host, "masked_player").getView();

        // Expected masks for the values set above: the email keeps the first four characters of
        // its local part and hides the first two of the domain, the 10-digit phone and the
        // 12-digit passport keep three digits at each end, and the birthday is shown as
        // day/month/year with the last two year digits hidden.
        assertEquals("play**@**ample.com", text(profile, R.id.tv_email));
        assertEquals(host.getString(R.string.sdk_vgame_not_verified), text(profile, R.id.tv_not_verified));
        assertEquals("091****678", text(profile, R.id.tv_phone));
        assertEquals("123******012", text(profile, R.id.tv_cccd));
        assertEquals("05/01/19**", text(profile, R.id.tv_birthday));
        assertEquals(host.getString(R.string.sdk_vgame_string_change_pass), text(profile, R.id.txtChangePass));
    }

    @Test
    public void expiredTokenIsRefreshedAndTheProfileLoads() {
        storeLogin("expired_player", "secret-1");
        String oldToken = SharedPref.getString(game, "PREF_ACCESS_TOKEN");
        server.expireAccessTokens();
        HostActivity host = openDashboard();

        awaitProfile(host, "expired_player");
        assertNotEquals(oldToken, SharedPref.getString(game, "PREF_ACCESS_TOKEN"));
    }

    @Test
    public void tokenRefreshedAfterTheDashboardClosesIsKept() {
        storeLogin("closing_player", "secret-1");
        String oldToken = SharedPref.getString(game, "PREF_ACCESS_TOKEN");
        server.expireAccessTokens();
        // The server stand-in answers nothing while its lock is held, so the dashboard closes first.
        synchronized (server) {
            HostActivity host = openDashboard();
            host.onBackPressed();
            idle();
        }

        // The refresh reply can arrive only after the lock is released, and the new token must
        // still be saved even though the dashboard that asked for it has closed.
        await("the new token", () -> !oldToken.equals(SharedPref.getString(game, "PREF_ACCESS_TOKEN")));
    }

    @Test
    public void hotlinksAndHotlineOpenFromTheProfile() {
        storeLogin("link_player", "secret-1");
        // The test waits for the hotlinks to load, so the profile has a group link and a hotline
        // to open.
        await("hotlinks", () -> VGameSDK.getInstance().getAppInfo().hotline != null);
        HostActivity host = openDashboard();
        View profile = awaitProfile(host, "link_player").getView();

        profile.findViewById(R.id.ui_fragment_dashboard_ll_group).performClick();
        assertEquals(Uri.parse("https://game.example/group"), shadowOf(host).getNextStartedActivity().getData());
        profile.findViewById(R.id.ui_fragment_dashboard_ll_hotline).performClick();
        Intent dial = shadowOf(host).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals(Uri.parse("tel:19001234"), dial.getData());
    }

    @Test
    public void logoutFromTheDashboardAfterConfirming() {
        storeLogin("dash_leaver", "secret-1");
        HostActivity host = openDashboard();
        View profile = awaitProfile(host, "dash_leaver").getView();

        profile.findViewById(R.id.ui_fragment_dashboard_ll_logout).performClick();
        assertEquals(host.getString(R.string.sdk_vgame_string_logout_noti), awaitMessage(host));
        // Logout asks first, and only confirming the message makes the host's logout run once.
        confirm(host);

        assertEquals(1, U8SDK.getInstance().logoutCount);
        assertTrue(U8SDK.getInstance().results.contains("8 logout success"));
    }
}
