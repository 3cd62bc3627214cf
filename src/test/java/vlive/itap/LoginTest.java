/*
 * Username and password login through the login form. A success reaches the host and saves tokens
 * and an encrypted password, and these refill the form after logout. Bad input is refused on the
 * device before any request, and a wrong password shows the server's text.
 */
package vlive.itap;

import android.widget.EditText;
import android.widget.TextView;

import com.u8.sdk.U8SDK;

import org.json.JSONObject;
import org.junit.Test;

import vlive.itap.crypto.AESCrypt;
import vlive.itap.gui.HostActivity;
import vlive.itap.utils.SharedPref;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

public class LoginTest extends SdkTestCase {

    /**
     * Sets both fields every time, so each case starts from exactly the given values.
     */
    private void fill(HostActivity host, String username, String password) {
        ((EditText) host.findViewById(R.id.ui_fragment_common_edt_username)).setText(username);
        ((EditText) host.findViewById(R.id.ui_fragment_common_edt_pwd)).setText(password);
    }

    @Test
    public void usernameLoginReachesTheHostAndSavesTheAccount() throws Exception {
        Accounts.register("player_one", "secret-1");
        HostActivity host = openLogin();
        fill(host, "player_one", "secret-1");
        tap(host.findViewById(R.id.ui_fragment_login_btn_login));

        await("the login result", () -> !U8SDK.getInstance().loginResults.isEmpty());
        JSONObject login = new JSONObject(U8SDK.getInstance().loginResults.get(0));
        assertEquals("player_one", login.getString("account_name"));
        assertEquals(server.account("player_one").id, login.getLong("account_id"));
        // The access token sent to the host is the same one stored for later calls.
        assertEquals(login.getString("access_token"), SharedPref.getString(game, "PREF_ACCESS_TOKEN"));
        assertNotNull(SharedPref.getString(game, "PREF_REFRESH_TOKEN"));
        assertTrue(U8SDK.getInstance().results.contains("4 login success"));
        assertTrue(host.isFinishing());

        String saved = SharedPref.getString(game, "PASSWORD");
        // The saved password is AES-encrypted with a key made of the client secret followed by the
        // user name, so decrypting it needs both.
        assertEquals("secret-1", AESCrypt.decrypt(CLIENT_SECRET + "player_one", saved));

        user.logout();
        await("the logout", () -> U8SDK.getInstance().logoutCount == 1);
        // After logout the form is expected to be filled from the saved name and the decrypted
        // password.
        HostActivity again = openLogin();
        assertEquals("player_one", ((EditText) again.findViewById(R.id.ui_fragment_common_edt_username)).getText().toString());
        assertEquals("secret-1", ((EditText) again.findViewById(R.id.ui_fragment_common_edt_pwd)).getText().toString());
    }

    @Test
    public void inputErrorsShowBeforeAnyRequest() {
        HostActivity host = openLogin();
        // Each row is username, password and expected error: an empty name, an empty password, a
        // 3-character name, a 3-character password, a hyphen in the name, and a 31-character
        // password.
        String[][] cases = {
                {"", "secret-1", host.getString(R.string.sdk_vgame_string_error_input_username)},
                {"player_two", "", host.getString(R.string.sdk_vgame_string_error_input_password)},
                {"abc", "secret-1", host.getString(R.string.sdk_vgame_string_error_input_username_short)},
                {"player_two", "abc", host.getString(R.string.sdk_vgame_string_error_input_password_short)},
                {"player-two", "secret-1", host.getString(R.string.sdk_vgame_string_error_input_invalid)},
                {"player_two", "0123456789012345678901234567890", host.getString(R.string.sdk_vgame_string_error_input_password_invalid)},
        };
        TextView error = host.findViewById(R.id.txt_error);
        for (String[] input : cases) {
            fill(host, input[0], input[1]);
            tap(host.findViewById(R.id.ui_fragment_login_btn_login));
            // The same error view is reused, so each case must overwrite the text the previous
            // case left.
            assertEquals(input[2], error.getText().toString());
        }
        assertTrue(U8SDK.getInstance().loginResults.isEmpty());
    }

    @Test
    public void wrongPasswordShowsTheServersMessage() throws Exception {
        Accounts.register("player_three", "secret-3");
        HostActivity host = openLogin();
        fill(host, "player_three", "wrong-pass");
        tap(host.findViewById(R.id.ui_fragment_login_btn_login));

        assertEquals("Sai tên đăng nhập hoặc mật khẩu", awaitMessage(host));
        assertTrue(U8SDK.getInstance().loginResults.isEmpty());
        // The failure leaves the login screen open and sends no login result to the host.
        assertFalse(host.isFinishing());
    }
}
