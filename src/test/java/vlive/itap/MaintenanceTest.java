/*
 * Checks that the app config decides what the login flow shows: a maintained app shows the
 * server's message with no fragment and closes on confirm, and a config with Google login off
 * hides only that button. Each test points the API at its own server and stops it at the end.
 */
package vlive.itap;

import android.view.View;

import gameserver.GameServer;

import org.junit.Test;

import vlive.itap.gui.HostActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

public class MaintenanceTest extends SdkTestCase {

    @Test
    public void maintainedAppShowsTheMessageAndClosesInsteadOfTheLoginForm() throws Exception {
        GameServer maintained = serverWith("\"isMaintained\": false", "\"isMaintained\": true");
        pointApiAt(maintained.baseUrl());
        user.login();
        HostActivity host = openHost(game);

        assertEquals("Máy chủ đang bảo trì, vui lòng quay lại sau", awaitMessage(host));
        // No current fragment means the login form was never shown behind the message.
        assertNull(host.getCurrentFragment());
        confirm(host);
        assertTrue(host.isFinishing());
        maintained.stop();
    }

    @Test
    public void loginButtonsFollowTheAppConfig() throws Exception {
        GameServer noGoogle = serverWith("\"enableGoogleLogin\": true", "\"enableGoogleLogin\": false");
        pointApiAt(noGoogle.baseUrl());
        HostActivity host = openLogin();

        assertEquals(View.GONE, host.findViewById(R.id.ui_fragment_login_btn_play_google).getVisibility());
        assertEquals(View.VISIBLE, host.findViewById(R.id.ui_fragment_login_btn_play_facebook).getVisibility());
        noGoogle.stop();
    }
}
