/*
 * Checks the calls a host makes into the SDK and the Application lifecycle calls passed on to the
 * host, reading what the U8SDK and analytics classes recorded.
 */
package vlive.itap;

import android.content.Intent;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Bundle;

import com.appsflyer.AppsFlyerLib;
import com.facebook.appevents.AppEventsLogger;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.u8.sdk.U8SDK;

import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import vlive.itap.gui.HostActivity;
import vlive.itap.utils.SharedPref;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class HostCallsTest extends SdkTestCase {

    @Test
    public void externalLinkOpensTheFacebookPage() {
        user.externalLinks();
        Intent browser = shadowOf(game).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals(Uri.parse("https://www.facebook.com/itap.test"), browser.getData());
    }

    @Test
    public void applicationCallsReachTheHost() {
        RuntimeEnvironment.getApplication().onConfigurationChanged(new Configuration());
        RuntimeEnvironment.getApplication().onTerminate();
        List<String> calls = U8SDK.getInstance().appCalls;
        // Only the last four entries are compared, since setup may have recorded calls before
        // them; attach and create come from startup, and the other two come from the two lines
        // above.
        assertEquals(Arrays.asList("onAppAttachBaseContext", "onAppCreate", "onAppConfigurationChanged", "onTerminate"),
                calls.subList(calls.size() - 4, calls.size()));
    }

    @Test
    public void publicCallsOfTheSdk() {
        VGameSDK sdk = VGameSDK.getInstance();
        assertEquals("ver.3.0.0", sdk.sdkVersion());
        storeLogin("direct_player", "secret-1");
        assertEquals(SharedPref.getString(game, "PREF_ACCESS_TOKEN"), sdk.getAccessToken());

        Bundle params = new Bundle();
        params.putString("stage", "boss");
        // One tracking call is expected to reach all three analytics libraries, and only the
        // AppsFlyer record carries the parameters, written as a key=value map.
        sdk.trackingEvent("af_custom", params);
        assertEquals(Arrays.asList("af_custom"), FirebaseAnalytics.events);
        assertEquals(Arrays.asList("af_custom"), AppEventsLogger.events);
        assertTrue(AppsFlyerLib.getInstance().events.contains("af_custom {stage=boss}"));

        sdk.dialogConfirm("Hẹn gặp lại");
        // Idling lets the posted dialog request start the host activity before the test opens it.
        idle();
        HostActivity host = openHost(game);
        assertEquals("Hẹn gặp lại", awaitMessage(host));

        sdk.forceLogout();
        // forceLogout must clear the stored token and also report a logout to the host.
        assertNull(sdk.getAccessToken());
        assertTrue(U8SDK.getInstance().results.contains("8 logout success"));
    }
}
