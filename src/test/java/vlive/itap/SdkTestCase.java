package vlive.itap;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import com.appsflyer.AppsFlyerLib;
import com.facebook.appevents.AppEventsLogger;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.u8.sdk.ITapSDK;
import com.u8.sdk.ITapUser;
import com.u8.sdk.U8SDK;
import com.u8.sdk.logic.SDKParams;

import gameserver.GameServer;

import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.Duration;
import java.util.HashMap;
import java.util.Map;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import vlive.itap.domain.api.BaseRestfulApi;
import vlive.itap.domain.api.GameRestfulApi;
import vlive.itap.domain.api.IdRestfulApi;
import vlive.itap.domain.api.PaymentRestfulApi;
import vlive.itap.domain.response.DataWrapper;
import vlive.itap.gui.FragmentLogin;
import vlive.itap.gui.FragmentMessage;
import vlive.itap.gui.FragmentMessageWith2Action;
import vlive.itap.gui.FragmentProfile;
import vlive.itap.gui.HostActivity;
import vlive.itap.utils.SharedPref;

import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

/**
 * Does the U8SDK host's part before each test, as the start does: a game Activity and the SDK
 * params in the U8SDK stand-in, the game server's stand-in (one for the run) behind the API
 * setting, and ITapUser built, which runs the SDK's init.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class SdkTestCase {
    /**
     * These go into the SDK params below.
     */
    public static final String CLIENT_ID = "itap-demo";
    public static final String CLIENT_SECRET = "itap-demo-secret-0123456789abcdefghij";

    /**
     * Static, so one server serves every test of the run and its accounts persist between tests.
     */
    protected static GameServer server;
    protected Activity game;
    protected ITapUser user;

    @Before
    public void startHost() throws Exception {
        if (server == null) {
            server = GameServer.start();
        }
        // The singletons outlive a test in Robolectric's sandbox; each test starts as a new process.
        pointApiAt(server.baseUrl());
        // Fields are cleared by name through reflection; a renamed field makes every test fail
        // with NoSuchFieldException.
        clearStatic(AppsFlyerLib.class, "instance");
        clearStatic(VGameSDK.class, "INSTANCE");
        clearStatic(VGameSDK.class, "activity");
        clearStatic(VGameSDK.class, "mCountDownTimer");
        clearStatic(ITapSDK.class, "instance");

        game = Robolectric.buildActivity(Activity.class).setup().get();
        U8SDK.getInstance().init(game, new SDKParams(params()));
        user = new ITapUser(game);
        // Init posts work to the main looper; it is run here so its events land before the lists
        // are cleared.
        idle();
        // Firebase and Facebook keep the events since init; AppsFlyer's, made anew above, keep init's too.
        FirebaseAnalytics.events.clear();
        AppEventsLogger.events.clear();
    }

    /** The host goes with the test; the next test's application starts with a new one. */
    @After
    public void stopHost() throws Exception {
        clearStatic(U8SDK.class, "instance");
    }

    /** Points the API setting at the server; the clients are made anew at the next use. */
    protected static void pointApiAt(String baseUrl) throws Exception {
        System.setProperty(BaseRestfulApi.API_URL_PROPERTY, baseUrl);
        // The clients are cached singletons that read the URL when built, so they are dropped
        // after the property changes.
        clearStatic(IdRestfulApi.class, "instance");
        clearStatic(GameRestfulApi.class, "instance");
        clearStatic(PaymentRestfulApi.class, "instance");
    }

    /** Starts another server stand-in, with a data file in which each pair's first text is replaced by its second. */
    protected static GameServer serverWith(String... replacements) throws Exception {
        String data = new String(GameServer.class.getResourceAsStream("server-data.json").readAllBytes(), StandardCharsets.UTF_8);
        // Arguments come in pairs; an odd count throws on the last index. String.replace replaces
        // every occurrence.
        for (int i = 0; i < replacements.length; i += 2) {
            data = data.replace(replacements[i], replacements[i + 1]);
        }
        Path file = Files.createTempFile("server-data", ".json");
        Files.write(file, data.getBytes(StandardCharsets.UTF_8));
        System.setProperty(GameServer.DATA_PROPERTY, file.toString());
        try {
            return GameServer.start();
        } finally {
            System.clearProperty(GameServer.DATA_PROPERTY);
        }
    }

    private Map<String, String> params() {
        Map<String, String> params = new HashMap<>();
        params.put("CLIENT_ID", CLIENT_ID);
        params.put("CLIENT_SECRET", CLIENT_SECRET);
        params.put("PLATFORM_OS", "Android");
        params.put("LOCALE", "vi");
        params.put("SDK_VERSION", "1.0.0");
        params.put("AF_DEV_KEY", "test-af-key");
        params.put("GOOGLE_WEBCLIENT_ID", "test.apps.googleusercontent.com");
        params.put("PACKAGE_ID", "vn.itap.test");
        params.put("FB_URL", "https://www.facebook.com/itap.test");
        return params;
    }

    protected static void clearStatic(Class<?> type, String name) throws Exception {
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        // A null receiver works only for static fields.
        field.set(null, null);
    }

    protected static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs the main looper until the condition holds, as replies from the server arrive. */
    protected static void await(String what, BooleanSupplier condition) {
        long end = System.nanoTime() + Duration.ofSeconds(10).toNanos();
        while (true) {
            idle();
            // The condition is checked before the deadline, so a condition that holds on the last
            // pass still passes.
            if (condition.getAsBoolean()) {
                return;
            }
            if (System.nanoTime() > end) {
                throw new AssertionError("timed out waiting for " + what);
            }
            try {
                // Server replies arrive on other threads in real time, so the wait sleeps rather
                // than spinning.
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** Like await, with the main looper's clock moving on, for steps that are posted with a delay. */
    protected static void awaitTicking(String what, BooleanSupplier condition) {
        await(what, () -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            return condition.getAsBoolean();
        });
    }

    /** Starts the HostActivity that the given Activity asked for, as Android would. */
    protected static HostActivity openHost(Activity from) {
        // Each call consumes the next started intent; it is null when nothing is left.
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertNotNull("no screen was started", intent);
        return Robolectric.buildActivity(HostActivity.class, intent).setup().get();
    }

    /** Calls the host's login and waits for the login form. */
    protected HostActivity openLogin() {
        user.login();
        HostActivity host = openHost(game);
        await("the login form", () -> host.getCurrentFragment() instanceof FragmentLogin && host.getCurrentFragment().isResumed());
        return host;
    }

    /** Taps a view a moment later than the last tap, past the screens' double-tap guard. */
    protected static void tap(View view) {
        try {
            // This costs 310 ms of real time per tap.
            Thread.sleep(310);
        } catch (InterruptedException e) {
            throw new AssertionError(e);
        }
        view.performClick();
        idle();
    }

    /** Stores a new account's login as a previous session would have left it. */
    protected void storeLogin(String username, String password) {
        DataWrapper tokens = Accounts.register(username, password);
        // With these tokens stored, the SDK starts as an account that is already logged in.
        SharedPref.saveData(game, "PREF_ACCESS_TOKEN", tokens.getAccessToken());
        SharedPref.saveData(game, "PREF_REFRESH_TOKEN", tokens.getRefreshToken());
    }

    /** Opens the dashboard as the floating button does. */
    protected HostActivity openDashboard() {
        // Extra value 2 is the one that opens the dashboard.
        Intent intent = new Intent(game, HostActivity.class).putExtra("KEY_ACTIVITY_EXTRA_DATA", 2);
        game.startActivity(intent);
        return openHost(game);
    }

    /** The dashboard's profile, once it shows the account's name. */
    protected FragmentProfile awaitProfile(HostActivity host, String name) {
        // A one-element array, because the lambda cannot assign a local.
        FragmentProfile[] profile = new FragmentProfile[1];
        await("the profile", () -> {
            profile[0] = (FragmentProfile) host.getCurrentFragment().getChildFragmentManager().findFragmentByTag("FRAGMENT_TAG_PROFILE");
            return profile[0] != null && profile[0].getView() != null
                    && name.equals(((TextView) profile[0].getView().findViewById(R.id.txtUserName)).getText().toString());
        });
        return profile[0];
    }

    protected static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /** The message that the screen's dialog shows, once it shows. */
    protected static String awaitMessage(FragmentActivity activity) {
        await("a message", () -> alert(activity) != null);
        // The dialog text is read from its "content" argument.
        return alert(activity).getArguments().getString("content");
    }

    /** The newest message dialog shown by the activity or any of its fragments, or null. */
    protected static DialogFragment alert(FragmentActivity activity) {
        return alert(activity.getSupportFragmentManager());
    }

    private static DialogFragment alert(FragmentManager manager) {
        DialogFragment found = null;
        for (Fragment fragment : manager.getFragments()) {
            // Only resumed dialogs count, so one already dismissed is skipped; a later match in
            // list order replaces an earlier one.
            if ((fragment instanceof FragmentMessage || fragment instanceof FragmentMessageWith2Action) && fragment.isResumed()) {
                found = (DialogFragment) fragment;
            } else if (fragment.isAdded() && alert(fragment.getChildFragmentManager()) != null) {
                found = alert(fragment.getChildFragmentManager());
            }
        }
        return found;
    }

    /** Taps the OK button of the newest message dialog. */
    protected static void confirm(FragmentActivity activity) {
        // This throws NullPointerException if no dialog is showing, so call it after awaitMessage.
        tap(alert(activity).getView().findViewById(R.id.ui_fragment_message_btn_ok));
    }
}
