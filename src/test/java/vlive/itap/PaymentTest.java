/*
 * Tests in-app purchases, from the host's pay call to the result the host hears back. A
 * stored-token login fetches the server's products joined with the store's SkuDetails. Pay then
 * starts the payment screen, the billing client's next purchase state decides the outcome, and the
 * server's last order shows whether the order was made and confirmed. Holding the server's lock
 * stops a payment just after the order is created, so token expiry or a lost network can be set up
 * before confirmation.
 */
package vlive.itap;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.SkuDetails;
import com.appsflyer.AppsFlyerLib;
import com.u8.sdk.ITapPay;
import com.u8.sdk.ITapUser;
import com.u8.sdk.U8SDK;
import com.u8.sdk.logic.PayParams;

import java.util.Collections;
import java.util.List;

import org.json.JSONException;
import org.junit.Test;
import org.robolectric.Robolectric;

import gameserver.GameServer;
import vlive.itap.gui.HostActivity;
import vlive.itap.model.ProductInfo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class PaymentTest extends SdkTestCase {
    /**
     * The store's product: its price text is what the app shows, and 4990000 micros give the 4.99
     * revenue that the purchase event must report.
     */
    private static final String GEM_100 = "{\"productId\":\"gem_100\",\"price\":\"22.000 ₫\",\"title\":\"100 gems\","
            + "\"description\":\"store text\",\"price_amount_micros\":4990000,\"price_currency_code\":\"VND\"}";

    /** Logs in with a stored token, which lists the products joined with the store's details. */
    private List<ProductInfo> loginWithStoreProducts(String name) throws JSONException {
        BillingClient.setStoreProducts(Collections.singletonList(new SkuDetails(GEM_100)));
        storeLogin(name, "secret-1");
        user.login();
        openHost(game);
        // Products arrive after the login, so the list is awaited before it is returned.
        await("the products", () -> !VGameSDK.getInstance().getAvailableProducts().isEmpty());
        return VGameSDK.getInstance().getAvailableProducts();
    }

    /** Pays as the host does and opens the payment screen, not drawn, so the clock moves only when the test moves it. */
    private HostActivity pay(String productId) {
        new ITapPay(game).pay(new PayParams(productId, "role-1", "7", "host-order-1"));
        // The activity is moved through create, start, post-create and resume by hand, on the
        // intent that pay started.
        return Robolectric.buildActivity(HostActivity.class, shadowOf(game).getNextStartedActivity())
                .create().start().postCreate(null).resume().get();
    }

    @Test
    public void productsAreTheServersJoinedWithTheStoresDetails() throws Exception {
        ProductInfo gem = loginWithStoreProducts("product_player").get(0);
        assertEquals("gem_100", gem.getItemId());
        assertEquals("22.000 ₫", gem.getProductPrice());
        // The description and the 100 coins come from the server, not from the store's description
        // text.
        assertEquals("100 kim cương", gem.getProductDescription());
        assertEquals(100, gem.getvXu());
    }

    @Test
    public void paidPurchaseIsConsumedAndConfirmed() throws Exception {
        loginWithStoreProducts("paying_player");
        BillingClient.setNextPurchaseState(Purchase.PurchaseState.PURCHASED);
        HostActivity host = pay("gem_100");

        awaitTicking("the payment result", () -> U8SDK.getInstance().results.contains("10 pay success"));
        GameServer.Order order = server.lastOrder();
        assertTrue(order.confirmed);
        // The character and server ids given in PayParams must reach the order on the server.
        assertEquals("role-1", order.characterId);
        assertEquals("7", order.serverId);
        assertTrue(AppsFlyerLib.getInstance().events.stream().anyMatch(e -> e.startsWith("af_purchase") && e.contains("af_revenue=4.99")));
    }

    /** Pays until the server has made the order, before the app hears of it. */
    private HostActivity payUntilTheOrderIsMade(String name) throws JSONException {
        loginWithStoreProducts(name);
        // Order identity, not equality, is compared below, so any new order the server records
        // ends the wait.
        GameServer.Order before = server.lastOrder();
        BillingClient.setNextPurchaseState(Purchase.PurchaseState.PURCHASED);
        HostActivity host = pay("gem_100");
        // The server stand-in answers under its own lock: while the test holds it, the main looper
        // sends the order request but cannot hear the reply.
        synchronized (server) {
            idle();
        }
        // Spins for up to 10 seconds (10,000,000,000 ns) and returns even if no order appeared, so
        // a later assertion is what fails in that case.
        long end = System.nanoTime() + 10_000_000_000L;
        while (server.lastOrder() == before && System.nanoTime() < end) {
            Thread.yield();
        }
        return host;
    }

    @Test
    public void confirmRefusalFailsThePaymentAndNoNetworkOffersARetry() throws Exception {
        HostActivity refused = payUntilTheOrderIsMade("refused_player");
        // Expiring the tokens once the order exists makes the server refuse the confirm call,
        // which fails the payment and shows a session message.
        server.expireAccessTokens();
        awaitTicking("the payment result", () -> U8SDK.getInstance().results.contains("11 pay fail"));
        assertEquals("Phiên đăng nhập đã hết hạn", alert(refused).getArguments().getString("content"));

        HostActivity host = payUntilTheOrderIsMade("offline_player");
        ConnectivityManager connectivity = (ConnectivityManager) game.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo network = connectivity.getActiveNetworkInfo();
        // With no active network the confirm fails and the screen offers a retry; the network is
        // restored before confirming, so the retry succeeds.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        awaitTicking("the retry question", () -> alert(host) != null);
        assertEquals(host.getString(R.string.sdk_vgame_string_error_iap_server), alert(host).getArguments().getString("content"));
        shadowOf(connectivity).setActiveNetworkInfo(network);
        confirm(host);
        awaitTicking("the payment result", () -> U8SDK.getInstance().results.contains("10 pay success"));
        assertTrue(server.lastOrder().confirmed);
    }

    @Test
    public void unpaidFlowClosesWithoutAResult() throws Exception {
        loginWithStoreProducts("window_shopper");
        HostActivity host = pay("gem_100");

        awaitTicking("the payment screen to close", host::isFinishing);
        // The screen closes without adding a pay result, so the login's success is still the last
        // entry.
        assertEquals("4 login success", U8SDK.getInstance().results.get(U8SDK.getInstance().results.size() - 1));
    }

    @Test
    public void pendingPurchaseIsAFailure() throws Exception {
        loginWithStoreProducts("pending_player");
        BillingClient.setNextPurchaseState(Purchase.PurchaseState.PENDING);
        pay("gem_100");

        // A pending purchase is reported as a failure rather than left waiting.
        awaitTicking("the payment result", () -> U8SDK.getInstance().results.contains("11 pay fail"));
    }

    @Test
    public void unknownProductShowsAnError() throws Exception {
        loginWithStoreProducts("lost_player");
        HostActivity host = pay("gem_999");
        assertEquals(host.getString(R.string.sdk_vgame_string_error_no_product), awaitMessage(host));
    }

    @Test
    public void payingBeforeTheStoreConnectsShowsAnError() throws Exception {
        // Clearing the singleton and building a new user gives an SDK whose store has not
        // connected yet, so paying at once hits the init error.
        clearStatic(VGameSDK.class, "INSTANCE");
        new ITapUser(game);
        HostActivity host = pay("gem_100");
        assertEquals(host.getString(R.string.sdk_vgame_string_error_init_iap), awaitMessage(host));
    }
}
