/*
 * Checks that building the ITap user initialises the SDK with the host's client id and package,
 * logs the launch event, and later loads the hotline and fanpage links.
 */
package vlive.itap;

import com.appsflyer.AppsFlyerLib;
import com.u8.sdk.U8SDK;

import org.junit.Test;

import vlive.itap.model.AppInfo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class InitTest extends SdkTestCase {

    @Test
    public void buildingITapUserInitsTheSdkWithTheHostParams() {
        assertEquals("1 init success", U8SDK.getInstance().results.get(0));
        AppInfo appInfo = VGameSDK.getInstance().getAppInfo();
        assertEquals(CLIENT_ID, appInfo.clientId);
        assertEquals("vn.itap.test", appInfo.packageId);
        assertTrue(AppsFlyerLib.getInstance().events.stream().anyMatch(e -> e.startsWith("af_app_launch")));
        // The hotlinks arrive after init, so the test waits for them before it reads the fanpage.
        await("hotlinks", () -> "19001234".equals(appInfo.hotline));
        assertEquals("https://game.example/fanpage", appInfo.hotLinkFanpage);
    }
}
