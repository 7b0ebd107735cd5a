/*
 * Robolectric tests of two layers the other tests build on: requests signed by
 * AuthUtil.convertAuth and sent through the app's request queue, and the per-shop carts kept in
 * DydApplication. The request test waits with idleUntil for the server's reply and reads its JSON.
 * The cart test drives updateShopCart, the order-success events posted on EventBus, the server
 * config list sConfigs and the shadow clock in that order, since each step reads the cart the step
 * before left.
 */
package com.ralsatix.dyd;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.ralsatix.dyd.applicationclass.ServerConfig;
import com.ralsatix.dyd.applicationclass.ShopGoods;
import com.ralsatix.dyd.events.CreateCommonOrderSuccessEvent;
import com.ralsatix.dyd.events.CreatePreOrderSuccessEvent;
import com.ralsatix.dyd.util.AuthUtil;
import com.ralsatix.dyd.util.CustomRequest;

import org.json.JSONObject;

import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowSystemClock;

import java.time.Duration;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import de.greenrobot.event.EventBus;

/** The layers every job rests on: signed requests, the shop carts. */
public class CoreTest extends AppTestCase {

    @Test
    public void signedRequestPassesAndAChangedParameterFails() throws Exception {
        // A one-slot array rather than a String, because the response and error lambdas may
        // capture only effectively final locals; both write into it, so a non-null slot means the
        // request ended either way.
        String[] reply = new String[1];
        Map<String, Object> params = new HashMap<>();
        params.put("key", "MapUser");
        CustomRequest request = new CustomRequest("/Common/FGetSystemConfig", AuthUtil.convertAuth(params),
                response -> reply[0] = response, error -> reply[0] = "error " + error);
        DydApplication.getRequestQueue().add(request);
        idleUntil(() -> reply[0] != null);
        // The config lookup answers with a data array whose first entry carries back the key that
        // was asked for, which shows the signed request got through.
        assertEquals("MapUser", new JSONObject(reply[0]).getJSONArray("data").getJSONObject(0).getString("f_key"));

        // the same request with a value changed after signing
        reply[0] = null;
        Map<String, Object> changed = new HashMap<>();
        changed.put("key", "MapUser");
        request = new CustomRequest("/Common/FGetSystemConfig", AuthUtil.convertAuth(changed),
                response -> reply[0] = response, error -> reply[0] = "error " + error);
        // The map is changed only after convertAuth has run, which is how the parameters sent come
        // to differ from those signed; the server then answers with code -6 instead of data.
        changed.put("key", "AndroidPhonePushType");
        DydApplication.getRequestQueue().add(request);
        idleUntil(() -> reply[0] != null);
        assertEquals(-6, new JSONObject(reply[0]).getInt("code"));
    }

    @Test
    @Config(instrumentedPackages = "com.ralsatix.dyd")    // so that the app's clock is the test's
    public void shopCartUpdatesExpiresAndIsClearedByOrderEvents() {
        // Emptied first, so no cart timeout from the server's config applies until the test adds
        // one below.
        DydApplication.sConfigs.clear();
        DydApplication.updateShopCart("s1", goods("a", false, 1));
        // A second update of the same goods replaces its count instead of adding a row: 1 then 3
        // leaves one row of 3, and b makes the second row.
        DydApplication.updateShopCart("s1", goods("a", false, 3));
        DydApplication.updateShopCart("s1", goods("b", true, 2));
        List<ShopGoods> cart = DydApplication.getCachedCart("s1");
        assertEquals(2, cart.size());
        assertEquals(3, cart.get(0).getSelectedCount());
        // A count of 0 drops the row, and the list read above shrinks with it, so getCachedCart
        // hands out the live cart, not a snapshot.
        DydApplication.updateShopCart("s1", goods("a", false, 0));
        assertEquals(1, cart.size());

        // an ordinary order takes the ordinary goods only, a pre-sale order the pre-sale ones, at
        // once and on the main thread, where the screens read and change the cart
        DydApplication.updateShopCart("s1", goods("a", false, 1));
        EventBus.getDefault().post(new CreateCommonOrderSuccessEvent("s1"));
        assertEquals(1, cart.size());
        assertTrue(cart.get(0).isPreorderGood());
        EventBus.getDefault().post(new CreatePreOrderSuccessEvent("s1"));
        assertTrue(cart.isEmpty());

        // a cart lives client_cart_validate_timeout seconds, but never less than an hour
        ServerConfig timeout = new ServerConfig();
        timeout.f_key = "client_cart_validate_timeout";
        timeout.f_value = "60";
        DydApplication.sConfigs.add(timeout);
        DydApplication.updateShopCart("s2", goods("a", false, 1));
        // The config asks for 60 seconds, raised to the hour: after 59 minutes the cart is still
        // there, after 61 it is gone.
        ShadowSystemClock.advanceBy(Duration.ofMinutes(59));
        assertEquals(1, DydApplication.getCachedCart("s2").size());
        ShadowSystemClock.advanceBy(Duration.ofMinutes(2));
        assertEquals(0, DydApplication.getCachedCart("s2").size());
    }
}
