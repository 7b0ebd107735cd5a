package com.ralsatix.dyd;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.android.volley.VolleyError;
import com.ralsatix.dyd.applicationclass.ServerConfig;
import com.ralsatix.dyd.applicationclass.ShopGoods;
import com.ralsatix.dyd.applicationclass.XXLocation;
import com.ralsatix.dyd.config.Configuration;
import com.ralsatix.dyd.events.CreateCommonOrderSuccessEvent;
import com.ralsatix.dyd.events.CreatePreOrderSuccessEvent;
import com.ralsatix.dyd.util.AuthUtil;
import com.ralsatix.dyd.util.CustomRequest;
import com.ralsatix.dyd.util.JsonUtil;
import com.ralsatix.dyd.util.PreferenceUtil;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowSystemClock;

import java.time.Duration;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import de.greenrobot.event.EventBus;

/** The layers every job rests on: signed requests, host balancing, the shop carts. */
public class CoreTest extends AppTestCase {

    private final String[] reply = new String[1];

    private CustomRequest send(String api, Map<String, Object> params) {
        reply[0] = null;
        CustomRequest request = new CustomRequest(api, AuthUtil.convertAuth(params),
                response -> reply[0] = response, (VolleyError e) -> reply[0] = "error " + e);
        return request;
    }

    private int code() throws Exception {
        idleUntil(() -> reply[0] != null);
        return new JSONObject(reply[0]).getInt("code");
    }

    @Test
    public void signedRequestPassesAndAChangedParameterFails() throws Exception {
        Map<String, Object> params = new HashMap<>();
        params.put("key", "MapUser");
        DydApplication.getRequestQueue().add(send("/Common/FGetSystemConfig", params));
        assertEquals(1, code());
        assertEquals("MapUser", new JSONObject(reply[0]).getJSONArray("data").getJSONObject(0).getString("f_key"));

        Map<String, Object> changed = new HashMap<>();
        changed.put("key", "MapUser");
        CustomRequest request = send("/Common/FGetSystemConfig", changed);
        changed.put("key", "AndroidPhonePushType");
        DydApplication.getRequestQueue().add(request);
        assertEquals(-6, code());
    }

    @Test
    public void cachedHostFromRedirectHostTakesTheNextRequests() throws Exception {
        // reach the stand-in under another name, so that the host it answers can be told apart
        String local = Configuration.APPURL.replace("127.0.0.1", "localhost");
        Configuration.APPURL = local;
        try {
            XXLocation location = new XXLocation();
            location.cityCode = "510100";
            DydApplication.sAppLogicLocation = location;
            DydApplication.loadHostAction(true);
            idleUntil(() -> PreferenceUtil.getCachedHost() != null);
            assertEquals(local, PreferenceUtil.getCachedHostAPI());

            Configuration.APPURL = "http://127.0.0.1:1";
            DydApplication.getRequestQueue().add(send("/Common/FGetSystemConfig", new HashMap<>()));
            assertEquals(1, code());
            assertTrue(server.lastRequest("/Common/FGetSystemConfig").host.contains("localhost"));
        } finally {
            Configuration.APPURL = local.replace("localhost", "127.0.0.1");
            PreferenceUtil.saveCachedHost(null);
        }
    }

    private static ShopGoods goods(String id, boolean preSale, int count) {
        ShopGoods goods = JsonUtil.fromJson("{spid:'" + id + "',sptm:'" + id + "',lmxh:'1',spmc:'g" + id
                + "',sptp:'',sptpxgsj:'',sfmg:'0',lmmc:'c',spfbt:'',isPreorderGood:" + preSale + "}", ShopGoods.class);
        goods.setSelectedCount(count);
        return goods;
    }

    @Test
    @Config(instrumentedPackages = "com.ralsatix.dyd")    // so that the app's clock is the test's
    public void shopCartUpdatesExpiresAndIsClearedByOrderEvents() {
        DydApplication.sConfigs.clear();
        DydApplication.updateShopCart("s1", goods("a", false, 1));
        DydApplication.updateShopCart("s1", goods("a", false, 3));
        DydApplication.updateShopCart("s1", goods("b", true, 2));
        List<ShopGoods> cart = DydApplication.getCachedCart("s1");
        assertEquals(2, cart.size());
        assertEquals(3, cart.get(0).getSelectedCount());
        DydApplication.updateShopCart("s1", goods("a", false, 0));
        assertEquals(1, cart.size());

        // an ordinary order takes the ordinary goods only, a pre-sale order the pre-sale ones
        DydApplication.updateShopCart("s1", goods("a", false, 1));
        EventBus.getDefault().post(new CreateCommonOrderSuccessEvent("s1"));
        idleUntil(() -> cart.size() == 1);
        assertTrue(cart.get(0).isPreorderGood());
        EventBus.getDefault().post(new CreatePreOrderSuccessEvent("s1"));
        idleUntil(cart::isEmpty);

        // a cart lives client_cart_validate_timeout seconds, but never less than an hour
        ServerConfig timeout = new ServerConfig();
        timeout.f_key = "client_cart_validate_timeout";
        timeout.f_value = "60";
        DydApplication.sConfigs.add(timeout);
        DydApplication.updateShopCart("s2", goods("a", false, 1));
        ShadowSystemClock.advanceBy(Duration.ofMinutes(59));
        assertEquals(1, DydApplication.getCachedCart("s2").size());
        ShadowSystemClock.advanceBy(Duration.ofMinutes(2));
        assertEquals(0, DydApplication.getCachedCart("s2").size());
    }
}
