/*
 * Part of the backend stand-in (see StubServer): area codes and the home page.
 *
 * Its seed data, which the shop, order and other areas read too:
 * - "areas": the cities the backend knows, dqbm (the area code the app keeps as XXLocation.cityCode)
 *   and city.
 * - "shops": each shop's details under the app's names (ShopModel, ShopModeV3.POSInfo: shzh, shmc,
 *   shdz, lxsj, yyzt, yykssj, yyjssj, sjgg, yf, meby, qsje, star, ddzs, mmtp, sfxsgnq), its area dqbm, where it is (wd latitude, jd longitude) and how far
 *   it delivers (psfw, metres); what its orders allow (OrderAmountResponse: mrzffs the default pay
 *   mode, isAllowUseWallet, sfyxzt self pick-up); decCashActivitys (ShopModeV3.CashStrategy); catalogGroups and
 *   catalogChildren (CatalogModelV3: lmxh, lmmc, sjlmxh "0" or the group's lmxh, ishdlm 1 for the
 *   activity group, catenum the order, lmtpmc an image, lmms a short line, spsl the goods count);
 *   goods (ShopGoods: spid = sptm, lmxh a child catalog or a group without children, goodstate 0 on
 *   sale or 1 sold out with statemsg, activity goods with hdxh, hdzsl, mrxgsl, spfbt; spms a
 *   description); comments (ShopComment).
 * - "homeBanners" (HomeItemBanner.HomeBanner), "homeMenus" (HomeItemFunction.Function, shown when
 *   f_sfxs is 1), "homeAds" (HomeAdVO, shown in the area dqbm).
 * Image urls and links name this server as {host}.
 */
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

class HomeCalls {

    /** How many goods the home page's hot sale shows. */
    private static final int HOT_GOODS = 6;

    static void register(StubServer s) {
        // address is province + city + district; a city the backend doesn't know takes the area of
        // the nearest shop
        s.on("/Common/GetAreaCode", req -> {
            String address = req.get("address", "");
            String dqbm = null;
            for (JsonElement e : s.seed.getAsJsonArray("areas")) {
                JsonObject area = e.getAsJsonObject();
                if (address.contains(area.get("city").getAsString())) {
                    dqbm = area.get("dqbm").getAsString();
                    break;
                }
            }
            if (dqbm == null) {
                List<JsonObject> shops = shopsByDistance(s, req.getDouble("wd", Double.NaN), req.getDouble("jd", Double.NaN), false);
                if (shops.isEmpty()) {
                    return s.fail(StubServer.CODE_FAILED, "无法识别所在地区");
                }
                dqbm = shops.get(0).get("dqbm").getAsString();
            }
            JsonObject data = new JsonObject();
            data.addProperty("dqbm", dqbm);
            return s.ok(data);
        });

        // The nearest shop that delivers to latitude/longitude is the main shop, the others that
        // deliver there are the partner shops; with none there is no main shop and no ads.
        s.on("/Home/AppHome", req -> {
            List<JsonObject> shops = shopsByDistance(s, req.getDouble("latitude", Double.NaN),
                    req.getDouble("longitude", Double.NaN), true);
            JsonObject data = new JsonObject();
            data.add("appHomeActivity", s.seed.getAsJsonArray("homeBanners"));
            JsonArray menus = new JsonArray();
            for (JsonElement e : s.seed.getAsJsonArray("homeMenus")) {
                if (e.getAsJsonObject().get("f_sfxs").getAsInt() == 1) {
                    menus.add(e);
                }
            }
            data.add("homeMenuList", menus);
            JsonArray partners = new JsonArray();
            JsonArray ads = new JsonArray();
            if (!shops.isEmpty()) {
                JsonObject main = shops.get(0);
                data.add("mainShop", mainShop(main));
                for (JsonObject shop : shops.subList(1, shops.size())) {
                    JsonObject partner = new JsonObject();
                    partner.add("shopId", shop.get("shzh"));
                    partner.add("shopName", shop.get("shmc"));
                    partner.add("shopImg", shop.get("mmtp"));
                    partners.add(partner);
                }
                for (JsonElement e : s.seed.getAsJsonArray("homeAds")) {
                    JsonObject ad = e.getAsJsonObject().deepCopy();
                    if (ad.remove("dqbm").equals(main.get("dqbm"))) {
                        ads.add(ad);
                    }
                }
            }
            data.add("listTenantShop", partners);
            data.add("advertData", ads);
            return s.ok(CommonCalls.withHost(data, req));
        });
    }

    /** The shops nearest first; inRange keeps only those whose delivery range reaches the place. */
    static List<JsonObject> shopsByDistance(StubServer s, double lat, double lng, boolean inRange) {
        List<JsonObject> shops = new ArrayList<>();
        if (Double.isNaN(lat) || Double.isNaN(lng)) {
            return shops;
        }
        for (JsonElement e : s.seed.getAsJsonArray("shops")) {
            JsonObject shop = e.getAsJsonObject();
            if (!inRange || distance(shop, lat, lng) <= shop.get("psfw").getAsDouble()) {
                shops.add(shop);
            }
        }
        shops.sort(Comparator.comparingDouble(shop -> distance(shop, lat, lng)));
        return shops;
    }

    /** Metres from the shop to the place, on a sphere. */
    static double distance(JsonObject shop, double lat, double lng) {
        double lat1 = Math.toRadians(shop.get("wd").getAsDouble()), lat2 = Math.toRadians(lat);
        double dLat = lat2 - lat1, dLng = Math.toRadians(lng - shop.get("jd").getAsDouble());
        double a = Math.pow(Math.sin(dLat / 2), 2) + Math.cos(lat1) * Math.cos(lat2) * Math.pow(Math.sin(dLng / 2), 2);
        return 2 * 6371000 * Math.asin(Math.sqrt(a));
    }

    /**
     * HomeMainDataVO: the first two activity goods on sale as the left and right activity, the
     * best-selling goods on sale as the hot sale, and the groups that are not the activity group.
     */
    private static JsonObject mainShop(JsonObject shop) {
        String shopId = shop.get("shzh").getAsString();
        List<JsonObject> onSale = new ArrayList<>();
        List<JsonObject> activity = new ArrayList<>();
        for (JsonElement e : shop.getAsJsonArray("goods")) {
            JsonObject goods = e.getAsJsonObject();
            if (goods.get("goodstate").getAsInt() == 0) {
                onSale.add(goods);
                if (goods.get("isActivity").getAsInt() == 1) {
                    activity.add(goods);
                }
            }
        }
        JsonObject main = new JsonObject();
        main.addProperty("shopId", shopId);
        if (activity.size() >= 2) {
            JsonObject left = new JsonObject();
            left.add("mainTitle", activity.get(0).get("lmmc"));
            left.add("goods", goodsVO(activity.get(0)));
            main.add("leftActItem", left);
            JsonObject right = new JsonObject();
            right.addProperty("saleCount", activity.get(1).get("spxl").getAsInt());
            right.addProperty("actionUri", String.format("dyd://native-app/goodslist/%s/%s", shopId,
                    activity.get(1).get("lmxh").getAsString()));
            right.add("goods", goodsVO(activity.get(1)));
            main.add("rightActItem", right);
        }
        onSale.sort(Comparator.comparingDouble((JsonObject goods) -> goods.get("spxl").getAsDouble()).reversed());
        JsonArray hot = new JsonArray();
        for (JsonObject goods : onSale.subList(0, Math.min(HOT_GOODS, onSale.size()))) {
            hot.add(goodsVO(goods));
        }
        JsonObject saleHot = new JsonObject();
        saleHot.add("mainTitle", shop.get("shmc"));
        saleHot.addProperty("subTitle", "本店热销");
        saleHot.addProperty("actionName", "进店逛逛");
        saleHot.add("goodsList", hot);
        main.add("saleHotItem", saleHot);
        JsonArray categories = new JsonArray();
        for (JsonElement e : shop.getAsJsonArray("catalogGroups")) {
            JsonObject group = e.getAsJsonObject();
            if (group.get("ishdlm").getAsInt() == 0) {
                JsonObject category = new JsonObject();
                category.add("categoryId", group.get("lmxh"));
                category.add("categoryName", group.get("lmmc"));
                category.add("categoryDesc", group.get("lmms"));
                category.add("categoryImg", group.get("lmtpmc"));
                categories.add(category);
            }
        }
        main.add("categoryList", categories);
        return main;
    }

    /** BaseGoodsVO of a goods of the seed. */
    private static JsonObject goodsVO(JsonObject goods) {
        JsonObject vo = new JsonObject();
        vo.add("goodsId", goods.get("spid"));
        vo.add("goodsName", goods.get("spmc"));
        vo.add("goodsImg", goods.get("sptp"));
        vo.add("onSalePrice", goods.get("lsj"));
        vo.add("originalPrice", goods.get("original_lsj"));
        vo.add("isActivity", goods.get("isActivity"));
        return vo;
    }
}
