/*
 * Part of the backend stand-in (see StubServer): shops, catalogs, goods, search and reviews.
 *
 * It reads the seed's "shops" (see HomeCalls for their fields). A goods may carry "spft", its
 * photos; one without shows its one picture. A shop's reviews are its "comments" (ShopComment:
 * yhzh, pjjg, pjnr, pjtpurl, pjsj "yyyy-MM-dd HH:mm:ss", pjxgsj, shsfhfpj, shpjhfnr); a review made
 * later (an order's comment) is added to that array, and /Shop/GetRateList lists them newest first.
 */
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

class ShopCalls {

    /** The fields of a seed goods that ShopGoods does not read. */
    private static final String[] DETAIL_ONLY = {"spms", "spft"};

    static void register(StubServer s) {
        s.on("/Shop/GetShopDetails", req -> {
            JsonObject shop = shop(s, req.get("shzh"));
            if (shop == null) {
                return noShop(s);
            }
            JsonObject info = new JsonObject();
            for (String key : new String[]{"shzh", "shmc", "sjgg", "lxsj", "shdz", "yyzt", "yykssj", "yyjssj",
                    "yf", "meby", "ddzs", "star", "qsje", "sfxsgnq"}) {
                info.add(key, shop.get(key));
            }
            JsonObject data = new JsonObject();
            data.add("shopInfo", info);
            data.add("decCashActivitys", shop.get("decCashActivitys"));
            return s.ok(data);
        });
        // Counts the visits of a shop.
        s.on("/Shop/ShopVisitLog", req -> {
            JsonObject shop = shop(s, req.get("shzh"));
            if (shop == null) {
                return noShop(s);
            }
            shop.addProperty("visits", shop.has("visits") ? shop.get("visits").getAsInt() + 1 : 1);
            return s.ok(new JsonObject());
        });
        s.on("/Goods/ListVersionTwoPointTwo", req -> {
            JsonObject shop = shop(s, req.get("shzh"));
            if (shop == null) {
                return noShop(s);
            }
            JsonObject data = new JsonObject();
            data.add("catalogGroups", byCatenum(shop.getAsJsonArray("catalogGroups")));
            data.add("catalogChildren", byCatenum(shop.getAsJsonArray("catalogChildren")));
            return s.ok(CommonCalls.withHost(data, req));
        });
        // lmxhs: the categories, each sent as its own field or joined with ","; the goods come
        // category by category in that order, those on sale (goodstate 0, or 3 not begun) first.
        s.on("/Goods/ManyCategoryGoodList", req -> {
            JsonObject shop = shop(s, req.get("shzh"));
            if (shop == null) {
                return noShop(s);
            }
            List<JsonObject> goods = new ArrayList<>();
            for (String lmxhs : req.form.getOrDefault("lmxhs", new ArrayList<>())) {
                for (String lmxh : lmxhs.split(",")) {
                    List<JsonObject> catalog = new ArrayList<>();
                    for (JsonElement e : shop.getAsJsonArray("goods")) {
                        if (e.getAsJsonObject().get("lmxh").getAsString().equals(lmxh)) {
                            catalog.add(e.getAsJsonObject());
                        }
                    }
                    catalog.sort(Comparator.comparingInt(ShopCalls::soldOut));
                    goods.addAll(catalog);
                }
            }
            return s.ok(CommonCalls.withHost(page(goods, req), req));
        });
        // A user is new until the order area has kept an order for it.
        s.onUser("/Common/FJudgeUserIsNew", req -> {
            JsonArray orders = req.user.getAsJsonArray("orders");
            JsonObject data = new JsonObject();
            data.addProperty("sfxyh", orders == null || orders.size() == 0);
            return s.ok(data);
        });
        // keyword: a part of the goods' name, or its barcode
        s.on("/Goods/SearchShopGoods", req -> {
            JsonObject shop = shop(s, req.get("shzh"));
            if (shop == null) {
                return noShop(s);
            }
            String keyword = req.get("keyword", "").trim().toLowerCase();
            List<JsonObject> found = new ArrayList<>();
            for (JsonElement e : shop.getAsJsonArray("goods")) {
                JsonObject g = e.getAsJsonObject();
                if (!keyword.isEmpty() && (g.get("spmc").getAsString().toLowerCase().contains(keyword)
                        || g.get("sptm").getAsString().equals(keyword))) {
                    found.add(g);
                }
            }
            found.sort(Comparator.comparingInt(ShopCalls::soldOut));
            JsonObject goods = new JsonObject();
            goods.add("search", page(found, req));
            JsonObject data = new JsonObject();
            data.add("goods", goods);
            return s.ok(CommonCalls.withHost(data, req));
        });
        // ItemDetail of the goods with this barcode (or id) and activity flag; -5 when there is none
        s.on("/Goods/SearchShopGoodsForSptm", req -> {
            JsonObject shop = shop(s, req.get("shzh"));
            String barcode = req.get("barcode", "");
            int isActivity = req.getInt("isActivity", 0);
            for (JsonElement e : shop == null ? new JsonArray() : shop.getAsJsonArray("goods")) {
                JsonObject g = e.getAsJsonObject();
                if ((g.get("sptm").getAsString().equals(barcode) || g.get("spid").getAsString().equals(barcode))
                        && g.get("isActivity").getAsInt() == isActivity) {
                    return s.ok(CommonCalls.withHost(detail(shop, g, req), req));
                }
            }
            return s.fail(-5, "该商品已下架");
        });
        s.on("/Shop/GetRateList", req -> {
            JsonObject shop = shop(s, req.get("shopid"));
            if (shop == null) {
                return noShop(s);
            }
            List<JsonObject> comments = new ArrayList<>();
            for (JsonElement e : shop.getAsJsonArray("comments")) {
                comments.add(e.getAsJsonObject());
            }
            // "yyyy-MM-dd HH:mm:ss" sorts as text
            comments.sort(Comparator.comparing((JsonObject c) -> c.get("pjsj").getAsString()).reversed());
            return s.ok(CommonCalls.withHost(page(comments, req), req));
        });
    }

    static JsonObject shop(StubServer s, String shopId) {
        for (JsonElement e : s.seed.getAsJsonArray("shops")) {
            if (e.getAsJsonObject().get("shzh").getAsString().equals(shopId)) {
                return e.getAsJsonObject();
            }
        }
        return null;
    }

    static StubServer.Reply noShop(StubServer s) {
        return s.fail(StubServer.CODE_FAILED, "店铺不存在");
    }

    /** 0 for goods that can be bought or are not begun, 1 for those sold out. */
    private static int soldOut(JsonObject goods) {
        int state = goods.get("goodstate").getAsInt();
        return state == 0 || state == 3 ? 0 : 1;
    }

    private static JsonArray byCatenum(JsonArray catalogs) {
        List<JsonObject> sorted = new ArrayList<>();
        for (JsonElement e : catalogs) {
            sorted.add(e.getAsJsonObject());
        }
        sorted.sort(Comparator.comparingInt(c -> c.get("catenum").getAsInt()));
        JsonArray out = new JsonArray();
        sorted.forEach(out::add);
        return out;
    }

    /** The page of items that the request asks for (StubServer.page); goods go as ShopGoods. */
    private static JsonArray page(List<JsonObject> items, StubServer.Req req) {
        JsonArray out = new JsonArray();
        for (JsonObject item : StubServer.page(items, req)) {
            JsonObject copy = item.deepCopy();
            for (String key : DETAIL_ONLY) {
                copy.remove(key);
            }
            out.add(copy);
        }
        return out;
    }

    /**
     * ItemDetail: the goods with its description, photos and what a share of it says (its link is
     * not served: nothing here opens it).
     */
    private static JsonObject detail(JsonObject shop, JsonObject goods, StubServer.Req req) {
        JsonObject d = new JsonObject();
        for (String key : new String[]{"spid", "sptm", "spmc", "ggxh", "jldw", "sptp", "lsj", "original_lsj",
                "isActivity", "hdzsl", "mrxgsl", "goodstate", "statemsg", "spfbt", "spms", "lmxh", "lmmc"}) {
            d.add(key, goods.get(key));
        }
        JsonArray photos = goods.has("spft") ? goods.getAsJsonArray("spft").deepCopy() : new JsonArray();
        if (photos.size() == 0) {
            photos.add(goods.get("sptp"));
        }
        d.add("spft", photos);
        d.addProperty("sharetitle", shop.get("shmc").getAsString() + " " + goods.get("spmc").getAsString());
        d.add("sharecontent", goods.get("spms"));
        d.addProperty("shareurl", req.host + "/share/goods/" + shop.get("shzh").getAsString() + "/"
                + goods.get("sptm").getAsString());
        return d;
    }
}
