/*
 * Robolectric tests of the login routes other than the username form: guest play, registration,
 * Google and Facebook results, forgotten password, a stored token and logout. Each successful
 * route ends in the host's login callback, which awaitLogin reads as JSON, while the server's
 * account records show which route made the account. Error paths are checked through the shown
 * message and the host's logout count.
 */
package vlive.itap;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.EditText;

import com.appsflyer.AppsFlyerLib;
import com.facebook.login.LoginManager;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.u8.sdk.U8SDK;

import org.json.JSONObject;
import org.junit.Test;

import vlive.itap.gui.FragmentRegister;
import vlive.itap.gui.HostActivity;
import vlive.itap.utils.SharedPref;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class LoginOptionsTest extends SdkTestCase {

    /**
     * Waits for the host's first login result, checks that a success was reported, and parses that
     * result; only index 0 is read, so each test is expected to log in once.
     */
    private JSONObject awaitLogin() throws Exception {
        await("the login result", () -> !U8SDK.getInstance().loginResults.isEmpty());
        assertTrue(U8SDK.getInstance().results.contains("4 login success"));
        return new JSONObject(U8SDK.getInstance().loginResults.get(0));
    }

    @Test
    public void playNowLogsInAGuestOfThisDevice() throws Exception {
        HostActivity host = openLogin();
        tap(host.findViewById(R.id.ui_fragment_login_btn_play_now));

        String name = awaitLogin().getString("account_name");
        // In these tests each route leaves its own status on the server account: 21 for a guest, 1
        // for a registered name, 51 for Google and 31 for Facebook.
        assertEquals(21, server.account(name).status);
    }

    @Test
    public void registerOpensFromTheLoginFormAndLogsTheNewAccountIn() throws Exception {
        HostActivity host = openLogin();
        tap(host.findViewById(R.id.txtLoginBy));
        // The form is filled only once the register fragment is both current and resumed, so the
        // views found next belong to that form.
        await("the register form", () -> host.getCurrentFragment() instanceof FragmentRegister && host.getCurrentFragment().isResumed());
        View form = host.getCurrentFragment().getView();
        ((EditText) form.findViewById(R.id.ui_fragment_common_edt_username)).setText("new_player");
        ((EditText) form.findViewById(R.id.ui_fragment_common_edt_pwd)).setText("secret-9");
        ((EditText) form.findViewById(R.id.ui_fragment_common_edt_confirm_pwd)).setText("secret-9");
        tap(form.findViewById(R.id.btn_submit));

        assertEquals("new_player", awaitLogin().getString("account_name"));
        assertEquals(1, server.account("new_player").status);
        // A successful registration also closes the login screens.
        await("the screens to close", host::isFinishing);
    }

    @Test
    public void googleSignInResultLogsIn() throws Exception {
        HostActivity host = openLogin();
        tap(host.findViewById(R.id.ui_fragment_login_btn_play_google));
        // Google sign-in is started for a result, so its intent is captured and a result holding
        // the account is returned through that same request.
        Intent signIn = shadowOf(host).getNextStartedActivityForResult().intent;

        Intent result = new Intent().putExtra(GoogleSignIn.EXTRA_ACCOUNT,
                new GoogleSignInAccount("g-42", "gamer@example.com", "Gamer", "auth-code"));
        shadowOf(host).receiveResult(signIn, Activity.RESULT_OK, result);

        String name = awaitLogin().getString("account_name");
        assertEquals(51, server.account(name).status);
        assertEquals("gamer@example.com", server.account(name).email);
    }

    @Test
    public void facebookLoginResultGoesThroughTheGraphToTheServer() throws Exception {
        HostActivity host = openLogin();
        tap(host.findViewById(R.id.ui_fragment_login_btn_play_facebook));
        Intent login = shadowOf(host).getNextStartedActivityForResult().intent;
        // Facebook login starts an activity with the login action; its result carries the user id,
        // name and email that end up on the server account.
        assertEquals(LoginManager.ACTION_LOGIN, login.getAction());

        Intent result = new Intent().putExtra(LoginManager.EXTRA_USER_ID, "fb-7")
                .putExtra(LoginManager.EXTRA_NAME, "Fan").putExtra(LoginManager.EXTRA_EMAIL, "fan@example.com");
        shadowOf(host).receiveResult(login, Activity.RESULT_OK, result);

        String name = awaitLogin().getString("account_name");
        assertEquals(31, server.account(name).status);
        assertEquals("fan@example.com", server.account(name).email);
    }

    @Test
    public void forgotPasswordOpensTheIdSitesPage() {
        HostActivity host = openLogin();
        tap(host.findViewById(R.id.ui_fragment_login_btn_forget_pass));

        Intent browser = shadowOf(host).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        // The forgotten-password button opens a page of the ID site in a browser, not a screen of
        // the SDK.
        assertEquals(Uri.parse("https://id.sdk.example/Account/ForgotPassword"), browser.getData());
    }

    @Test
    public void storedTokenLogsInThroughTheCheckScreen() throws Exception {
        storeLogin("returning_player", "secret-5");
        user.login();
        // The login call starts the host screen, and opening it runs the check screen, which logs
        // in with the stored token and records a Refresh login event.
        openHost(game);

        assertEquals("returning_player", awaitLogin().getString("account_name"));
        assertTrue(AppsFlyerLib.getInstance().events.contains("af_login {af_login_method=Refresh}"));
        assertEquals("returning_player", VGameSDK.getInstance().getCurrentUser().getAccountName());
    }

    @Test
    public void unknownStoredTokenForcesALogoutAfterTheMessage() {
        // Tokens the server never issued make the stored-token check fail with error 86, and its
        // message must be confirmed before the forced logout happens.
        SharedPref.saveData(game, "PREF_ACCESS_TOKEN", "old-access");
        SharedPref.saveData(game, "PREF_REFRESH_TOKEN", "old-refresh");
        user.login();
        HostActivity host = openHost(game);

        assertEquals(host.getString(R.string.E_CODE_86), awaitMessage(host));
        confirm(host);
        assertEquals(1, U8SDK.getInstance().logoutCount);
        assertTrue(U8SDK.getInstance().results.contains("8 logout success"));
        assertNull(SharedPref.getString(game, "PREF_ACCESS_TOKEN"));
    }

    @Test
    public void logoutFromTheHostSignsOutOnTheServer() throws Exception {
        storeLogin("leaving_player", "secret-6");
        String refresh = SharedPref.getString(game, "PREF_REFRESH_TOKEN");
        user.logout();

        assertEquals(1, U8SDK.getInstance().logoutCount);
        assertTrue(U8SDK.getInstance().results.contains("8 logout success"));
        assertNull(SharedPref.getString(game, "PREF_REFRESH_TOKEN"));
        // The old refresh token is put back with a dummy access token, and the next login fails
        // with error 86, which shows that the server revoked that refresh token and the app did
        // not just forget it.
        SharedPref.saveData(game, "PREF_ACCESS_TOKEN", "x");
        SharedPref.saveData(game, "PREF_REFRESH_TOKEN", refresh);
        user.login();
        HostActivity host = openHost(game);
        assertEquals(host.getString(R.string.E_CODE_86), awaitMessage(host));
    }
}
