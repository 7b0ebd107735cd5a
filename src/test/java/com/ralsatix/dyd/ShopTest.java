/*
 * Drives the shop journeys end to end against the shared test server: the home list or a formatted
 * link opens the shop page, goods rows are clicked into the cart, and the cart's state is read
 * back from the page, the cached cart and the started intents. The carts of the three shops these
 * tests fill are shared state, so they are emptied before each test. Most tests wait on the main
 * looper with idleUntil before reading views, because loads and clicks finish asynchronously. The
 * helpers at the end locate rows by scrolling them into view and fire the clicks a finger would
 * make.
 */
package com.ralsatix.dyd;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.dianyadian.consumer.R;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.ralsatix.dyd.activity.GoodsListActivity;
import com.ralsatix.dyd.activity.GoodsSearchActivity;
import com.ralsatix.dyd.activity.ItemDetailActivity;
import com.ralsatix.dyd.activity.ItemViewPagerActivity;
import com.ralsatix.dyd.activity.LoginActivity;
import com.ralsatix.dyd.activity.MainActivity;
import com.ralsatix.dyd.activity.NewUserSubmitOrderActivity;
import com.ralsatix.dyd.activity.OrderConfirmActivity;
import com.ralsatix.dyd.activity.ShopCommentListActivity;
import com.ralsatix.dyd.applicationclass.OrderConfirmInfo;
import com.ralsatix.dyd.applicationclass.ShopGoods;
import com.ralsatix.dyd.config.API;
import com.ralsatix.dyd.util.PreferenceUtil;
import com.ralsatix.dyd.views.viewPager.HackyViewPager;
import com.ralsatix.dyd.views.viewflow.ViewFlow;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;


/** J15 shop page, J16 search in a shop, J17 item detail, J18 shop reviews, and the cart's rules. */
public class ShopTest extends AppTestCase {

    /**
     * Empties the cart of each shop the tests below fill, so every count and amount a test asserts
     * comes only from what that test adds.
     */
    @Before
    public void emptyCarts() {
        // The three shop ids are the ones the tests open, by home link or by shopPage.
        for (String shop : new String[]{"S51001", "S51003", "S11001"}) {
            DydApplication.updateShopCart(shop, null);
        }
    }

    @Test
    public void j15_fromHomeACategoryOpensTheShopWhoseGoodsGoIntoTheCartAndOnToTheOrder() {
        // A logged-in user with no orders yet is what later routes the order to the new-user
        // screen.
        loginAs("13900070001");
        MainActivity main = homeInChengdu();
        ((ViewGroup) homeRow(main, 2).findViewById(R.id.cus_home_category_hot)).getChildAt(0).performClick();
        GoodsListActivity shop = follow(main);
        RecyclerView goods = shop.findViewById(R.id.rv_goods_list_goods);
        // The page loads its goods asynchronously, so nothing is read until the first goods name
        // shows.
        idleUntil(() -> texts(goods).contains("可口可乐"));

        String head = texts(shop.findViewById(R.id.ll_goods_list_shop_info));
        assertEquals("点呀点金融城店", text(shop, R.id.tv_goods_list_title));
        // Each string is matched as a substring of the header's joined texts, so its layout and
        // order inside the header don't matter.
        for (String shown : new String[]{"满39元免运费", "营业时间 08:00-22:00", "起送¥20　配送费¥5　满¥39免配送费",
                "满30减5　满60减12", "4.8分　已售128单"}) {
            assertTrue(shown + " in\n" + head, head.contains(shown));
        }
        // Opening the shop must also log the visit with the server.
        assertNotNull(server.lastRequest("/Shop/ShopVisitLog"));
        // the category of the link: its group opens and the goods of its three children follow
        ExpandableListView catalog = shop.findViewById(R.id.elv_goods_list_catalog);
        // The link's category is group 1, so that group is expanded and its three child categories
        // are sent together as lmxhs.
        assertTrue(catalog.isGroupExpanded(1));
        assertEquals(Arrays.asList("1201", "1202", "1203"), server.lastRequest("/Goods/ManyCategoryGoodList").form.get("lmxhs"));
        String list = allTexts(goods);
        // The goods arrive grouped under their child category's title, in the children's order.
        assertTrue(list, list.indexOf("碳酸饮料") < list.indexOf("可口可乐") && list.indexOf("可口可乐") < list.indexOf("茶饮果汁")
                && list.indexOf("饮用水") < list.indexOf("农夫山泉饮用天然水"));

        // Two of the first item and one of the second add up to 3 items and ¥7, which is ¥13 short
        // of the ¥20 minimum order, so the submit button reads as a shortfall and stays disabled.
        add(goodsRow(goods, "可口可乐"), 2);
        add(goodsRow(goods, "农夫山泉饮用天然水"), 1);
        assertEquals("2", text(goodsRow(goods, "可口可乐"), R.id.tv_item_shop_goods_list_item_goods_selected_amount));
        assertEquals("3", text(shop, R.id.tv_goods_list_cart_count));
        assertEquals("¥7", text(shop, R.id.tv_goods_list_cart_amount));
        assertEquals("还差¥13起送", text(shop, R.id.tv_goods_list_cart_submit));
        assertFalse(shop.findViewById(R.id.tv_goods_list_cart_submit).isEnabled());

        // another group, without children
        clickGroup(catalog, 6);
        idleUntil(() -> allTexts(goods).contains("清风抽纸"));
        // A group without children sends only its own id.
        assertEquals(Collections.singletonList("1700"), server.lastRequest("/Goods/ManyCategoryGoodList").form.get("lmxhs"));
        // Two packs raise the amount from ¥7 to ¥26.8, so they add ¥19.8; that passes the ¥20
        // minimum and the button turns to the ready label.
        add(goodsRow(goods, "清风抽纸"), 2);
        assertEquals("¥26.8", text(shop, R.id.tv_goods_list_cart_amount));
        assertEquals("选好了", text(shop, R.id.tv_goods_list_cart_submit));

        // the cart's contents, over the page
        shop.findViewById(R.id.tv_goods_list_cart_count).performClick();
        // Lets the panel's pending work run before its visibility is checked.
        idleUntil(() -> true);
        View panel = shop.findViewById(R.id.ll_goods_list_cart_panel);
        assertTrue(panel.isShown());
        String cart = allTexts(shop.findViewById(R.id.rv_goods_list_cart));
        assertTrue(cart, cart.contains("可口可乐") && cart.contains("农夫山泉饮用天然水") && cart.contains("清风抽纸"));
        // With the panel open, back closes only the panel and the page stays.
        shop.onBackPressed();
        assertFalse(panel.isShown());

        // a user without an order yet confirms it on the new-user screen
        shop.findViewById(R.id.tv_goods_list_cart_submit).performClick();
        Intent order = nextStarted(shop);
        assertEquals(NewUserSubmitOrderActivity.class.getName(), order.getComponent().getClassName());
        // The order model carries the cart: shop, user, the amount of ¥26.8 and a postage of ¥5,
        // which still applies because the amount is below the ¥39 free-delivery line.
        OrderConfirmInfo info = order.getParcelableExtra(API.DataKey.KEY_ORDER_MODEL);
        assertEquals("S51001", info.getShopid());
        assertEquals("13900070001", info.getUserid());
        assertEquals(26.8, info.getAmount(), 0.001);
        assertEquals(5, info.getPostage(), 0.001);
        // Each cart item is serialized with its barcode as sptm and its quantity as spsl.
        assertTrue(info.getGoodsJson(), info.getGoodsJson().contains("\"sptm\":\"6928804011012\"")
                && info.getGoodsJson().contains("\"spsl\":2"));
    }

    @Test
    public void j16_searchInTheShopFindsGoodsThatGoIntoItsCartAndKeepsTheHistory() {
        MainActivity main = homeInChengdu();
        ((ViewGroup) homeRow(main, 2).findViewById(R.id.cus_home_category_hot)).getChildAt(0).performClick();
        // The controller is kept so the page can be paused and resumed later, after the search has
        // changed the cart.
        ActivityController<GoodsListActivity> shopPage = followController(main);
        GoodsListActivity shop = shopPage.get();
        RecyclerView goods = shop.findViewById(R.id.rv_goods_list_goods);
        idleUntil(() -> texts(goods).contains("可口可乐"));
        add(goodsRow(goods, "可口可乐"), 1);

        shop.findViewById(R.id.tv_goods_list_search).performClick();
        GoodsSearchActivity search = follow(shop);
        search("可乐", search);
        RecyclerView results = search.findViewById(R.id.rv_search_result_list);
        idleUntil(() -> texts(results).contains("可口可乐"));
        // The search is scoped to the shop it was opened from, sent as shzh.
        assertEquals("S51001", server.lastRequest("/Goods/SearchShopGoods").get("shzh"));
        assertEquals(1, results.getAdapter().getItemCount());
        // the count it has in the shop's cart, and one more
        View row = goodsRow(results, "可口可乐");
        // The result row starts from the count already in this shop's cart, and adding there
        // writes through to the same cached cart.
        assertEquals("1", text(row, R.id.tv_item_shop_goods_list_item_goods_selected_amount));
        add(row, 1);
        assertEquals("2", text(goodsRow(results, "可口可乐"), R.id.tv_item_shop_goods_list_item_goods_selected_amount));
        assertEquals(2, DydApplication.getCachedCart("S51001").get(0).getSelectedCount());

        // the word is kept; picking it searches again, and clearing empties the history
        search.findViewById(R.id.et_goods_search_input).performClick();
        // Tapping the input opens a popup holding the input and its history list.
        PopupWindow pop = latestPopup();
        ListView history = pop.getContentView().findViewById(R.id.lv_pop_goods_search_input_history);
        idleUntil(() -> true);
        assertEquals(1, history.getCount());
        assertTrue(texts(history).contains("可乐"));
        // Picking a history entry closes the popup and runs the search again.
        history.performItemClick(history.getChildAt(0), 0, 0);
        assertFalse(pop.isShowing());
        idleUntil(() -> texts(results).contains("可口可乐"));
        search.findViewById(R.id.et_goods_search_input).performClick();
        latestPopup().getContentView().findViewById(R.id.tv_goods_search_clear).performClick();
        search.findViewById(R.id.et_goods_search_input).performClick();
        assertEquals(0, ((ListView) latestPopup().getContentView().findViewById(R.id.lv_pop_goods_search_input_history)).getCount());

        // back on the shop page, the cart has what the search added
        search.onBackPressed();
        // Pausing and resuming makes the shop page reload its cart from the cache, so the count
        // added in search shows.
        shopPage.pause().resume();
        assertEquals("2", text(shop, R.id.tv_goods_list_cart_count));
    }

    @Test
    public void j17_homesActivityGoodsOpensItsDetailWhoseCartGoesBackToTheShop() {
        MainActivity main = homeInChengdu();
        // The left activity tile of home row 2 links to an activity item's detail page.
        homeRow(main, 2).findViewById(R.id.layout_activities_left_root).performClick();
        ItemDetailActivity detail = follow(main);
        idleUntil(() -> text(detail, R.id.tv_item_detail_name).contains("康师傅红烧牛肉面"));
        // The detail is fetched by barcode.
        assertEquals("6920152400012", server.lastRequest("/Goods/SearchShopGoodsForSptm").get("barcode"));
        assertEquals("9.9", text(detail, R.id.tv_item_detail_real_price));
        assertEquals("每人每天限购2件", text(detail, R.id.tv_item_detail_name_subtitle));
        assertTrue(text(detail, R.id.tv_item_detail_description).contains("五连包"));

        // three photos, with the indicator; a tap opens the viewer on them
        ViewFlow photos = detail.findViewById(R.id.vf_item_detail);
        // The item has three photos; the pager the photo tap opens shows the same three.
        assertEquals(3, photos.getAdapter().getCount());
        assertTrue(detail.findViewById(R.id.indicator_home_banner).isShown());
        photos.getSelectedView().findViewById(R.id.iv_item_detail_view_flow).performClick();
        ItemViewPagerActivity viewer = follow(detail);
        assertEquals(3, ((HackyViewPager) viewer.findViewById(R.id.view_pager)).getAdapter().getCount());

        // at most the daily limit of 2
        detail.findViewById(R.id.btn_item_detail_add_count).performClick();
        assertEquals("2", text(detail, R.id.tv_item_detail_count));
        detail.findViewById(R.id.btn_item_detail_add_count).performClick();
        assertEquals("已达到限购数量", ShadowToast.getTextOfLatestToast());
        assertEquals("2", text(detail, R.id.tv_item_detail_count));

        // share: the choices pop up and WeChat goes to its stand-in
        detail.findViewById(R.id.ll_item_detail_share_friend).performClick();
        PopupWindow share = latestPopup();
        assertTrue(share.isShowing());
        share.getContentView().findViewById(R.id.tv_item_detail_share_weixin_friend).performClick();
        assertFalse(share.isShowing());

        // into the cart, and back to the shop page with its cart open, as the link says
        detail.findViewById(R.id.btn_item_detail_add_shopping_car).performClick();
        // Adding finishes the detail, returns the goods with their count as the result, and opens
        // the shop page for the item's shop with its cart panel shown.
        assertTrue(detail.isFinishing());
        ShopGoods added = shadowOf(detail).getResultIntent().getParcelableExtra("goods");
        assertEquals(2, added.getSelectedCount());
        Intent next = shadowOf(detail).peekNextStartedActivity();
        assertEquals("dyd://native-app/goodslist/S51001/", next.getDataString());
        assertTrue(next.getBooleanExtra("isShowCart", false));
        GoodsListActivity shop = follow(detail);
        idleUntil(() -> texts(shop.findViewById(R.id.rv_goods_list_goods)).contains("康师傅红烧牛肉面"));
        assertTrue(shop.findViewById(R.id.ll_goods_list_cart_panel).isShown());
        assertTrue(texts(shop.findViewById(R.id.rv_goods_list_cart)).contains("康师傅红烧牛肉面"));
        assertEquals("2", text(shop, R.id.tv_goods_list_cart_count));

        // a link whose activity flag is no number asks for the goods as ordinary ones
        Uri link = Uri.parse(detail.getIntent().getDataString().replaceFirst("/[^/]*$", "/x"));
        Robolectric.buildActivity(ItemDetailActivity.class, new Intent(Intent.ACTION_VIEW, link)).setup();
        idleUntil(() -> "0".equals(server.lastRequest("/Goods/SearchShopGoodsForSptm").get("isActivity")));
    }

    @Test
    public void j18_theShopsReviewsPageOnScroll() {
        // Seeds 45 extra reviews so the shop's total runs past one 40-row page.
        int total = fillReviews("S51003", 45);
        MainActivity main = homeInChengdu();
        ViewGroup partners = homeRow(main, 3).findViewById(R.id.gv_cooperation_shop);
        // The second tile of the partner row on home opens the bakery shop.
        partners.getChildAt(1).performClick();
        GoodsListActivity shop = follow(main);
        idleUntil(() -> "麦香园面包坊".equals(text(shop, R.id.tv_goods_list_title)));
        shop.findViewById(R.id.ll_goods_list_shop_info).performClick();
        ShopCommentListActivity reviews = follow(shop);
        ListView list = reviews.findViewById(R.id.lv_shop_comments);
        idleUntil(() -> list.getAdapter().getCount() > 1);

        // newest first, 40 a page
        assertEquals("S51003", server.lastRequest("/Shop/GetRateList").get("shopid"));
        // The adapter counts one row more than the reviews, so one is subtracted; the first page
        // holds 40.
        assertEquals(40, list.getAdapter().getCount() - 1);
        assertTrue(texts(list), texts(list).contains("可颂很香"));
        assertTrue(texts(list), texts(list).contains("感谢支持"));
        scrollToEnd(list);
        // The second page brings the list to the total, capped at two pages of 40.
        idleUntil(() -> list.getAdapter().getCount() - 1 == Math.min(total, 80));
        scrollToEnd(list);
        idleUntil(() -> reviews.findViewById(R.id.tv_footer_no_more_data).isShown());
        // After the third page the footer reports no more data.
        assertEquals("3", server.lastRequest("/Shop/GetRateList").get("pageIndex"));
    }

    @Test
    public void cartHoldsActivityGoodsToTheDailyLimitAndTheActivityStockAndSoldOutGoodsOut() {
        // Opened by link straight to category 1100, which holds the activity noodles.
        GoodsListActivity shop = shopPage("S51001", "1100");
        RecyclerView goods = shop.findViewById(R.id.rv_goods_list_goods);
        idleUntil(() -> allTexts(goods).contains("康师傅红烧牛肉面"));
        // Three clicks against a daily limit of 2 stop at 2 with the limit toast.
        add(goodsRow(goods, "康师傅红烧牛肉面"), 3);
        assertEquals("已达到限购数量", ShadowToast.getTextOfLatestToast());
        assertEquals("2", text(goodsRow(goods, "康师傅红烧牛肉面"), R.id.tv_item_shop_goods_list_item_goods_selected_amount));
        add(goodsRow(goods, "金龙鱼东北大米"), 2);
        assertEquals("3", text(shop, R.id.tv_goods_list_cart_count));
        // down to none leaves the cart
        for (int i = 0; i < 2; i++) {
            goodsRow(goods, "康师傅红烧牛肉面").findViewById(R.id.ib_item_shop_goods_sub).performClick();
        }
        List<ShopGoods> cart = DydApplication.getCachedCart("S51001");
        assertEquals(1, cart.size());
        assertEquals("金龙鱼东北大米", cart.get(0).getSpmc());
        assertFalse(goodsRow(goods, "康师傅红烧牛肉面").findViewById(R.id.ib_item_shop_goods_sub).isShown());

        // an activity with one left: the daily limit of 3 doesn't reach
        GoodsListActivity beijing = shopPage("S11001", "4100");
        RecyclerView bjGoods = beijing.findViewById(R.id.rv_goods_list_goods);
        idleUntil(() -> allTexts(bjGoods).contains("伊利安慕希"));
        add(goodsRow(bjGoods, "伊利安慕希"), 2);
        assertEquals("1", text(beijing, R.id.tv_goods_list_cart_count));

        // sold-out goods come last, under their tip, and can't be added
        GoodsListActivity daily = shopPage("S51001", "1700");
        RecyclerView dailyGoods = daily.findViewById(R.id.rv_goods_list_goods);
        idleUntil(() -> allTexts(dailyGoods).contains("舒肤佳香皂"));
        String list = allTexts(dailyGoods);
        // Sold-out goods sort after the available ones, under a tip row, and show no add button.
        assertTrue(list, list.indexOf("清风抽纸") < list.indexOf("以下商品已售罄")
                && list.indexOf("以下商品已售罄") < list.indexOf("舒肤佳香皂"));
        View soldOut = goodsRow(dailyGoods, "舒肤佳香皂");
        assertEquals("已售罄", text(soldOut, R.id.tv_goods_item_sell_out));
        assertFalse(soldOut.findViewById(R.id.ib_item_shop_goods_add).isShown());
    }

    @Test
    public void searchWithNoMatchOrNoWordShowsItsTip() {
        // The catalog segment of the link is the literal string null.
        GoodsListActivity shop = shopPage("S51001", "null");
        idleUntil(() -> texts(shop.findViewById(R.id.rv_goods_list_goods)).contains("康师傅红烧牛肉面"));
        shop.findViewById(R.id.tv_goods_list_search).performClick();
        GoodsSearchActivity search = follow(shop);

        // Counts the search requests so far, to show that an empty word sends none.
        int searches = count("/Goods/SearchShopGoods");
        search("", search);
        assertEquals("请输入搜索内容", ShadowToast.getTextOfLatestToast());
        // An empty word only toasts and leaves the input popup open.
        assertTrue(latestPopup().isShowing());
        assertEquals(searches, count("/Goods/SearchShopGoods"));

        // The popup left open by the empty search is closed so the next search opens a fresh one.
        latestPopup().dismiss();
        RecyclerView results = search.findViewById(R.id.rv_search_result_list);
        search("可乐", search);
        idleUntil(() -> texts(results).contains("可口可乐"));
        search("榴莲", search);
        // A word with no match toasts, and it is still sent to the server.
        idleUntil(() -> "没有找到相关商品".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("榴莲", server.lastRequest("/Goods/SearchShopGoods").get("keyword"));
        assertEquals(0, results.getAdapter().getItemCount());
        // the rows of the search before are gone too
        assertEquals("", texts(results));
    }

    @Test
    public void theOrderNeedsALoginAndAUserWithAnOrderConfirmsOnTheUsualScreen() {
        // Clears the saved member, so the page has no logged-in user.
        PreferenceUtil.saveMemberInfo(null);
        GoodsListActivity shop = shopPage("S51001", "1600");
        RecyclerView goods = shop.findViewById(R.id.rv_goods_list_goods);
        idleUntil(() -> allTexts(goods).contains("新鲜鸡蛋"));
        add(goodsRow(goods, "新鲜鸡蛋"), 2);
        shop.findViewById(R.id.tv_goods_list_cart_submit).performClick();
        assertEquals(LoginActivity.class.getName(), shadowOf(shop).getNextStartedActivity().getComponent().getClassName());

        loginAs("13900070002");
        // Giving the user one order on the server moves the confirmation from the new-user screen
        // to the usual one.
        JsonArray orders = new JsonArray();
        orders.add(new JsonObject());
        server.users.get("13900070002").add("orders", orders);
        shop.findViewById(R.id.tv_goods_list_cart_submit).performClick();
        assertEquals(OrderConfirmActivity.class.getName(), nextStarted(shop).getComponent().getClassName());
    }

    // --- helpers

    /** The home tab, at the Chengdu shop. */
    private MainActivity homeInChengdu() {
        // Places the phone in Chengdu, then waits until home row 3 lists the bakery partner shop,
        // which marks the home list as loaded.
        HomeTest.placePhone(30.5728, 104.0668, "四川省", "成都市", "高新区", "成都金融城");
        MainActivity main = startMain().get();
        idleUntil(() -> {
            View partners = homeRow(main, 3);
            return partners != null && texts(partners).contains("麦香园面包坊");
        });
        return main;
    }

    /** The row at position of the home list, scrolled into view; null while it has none. */
    private static View homeRow(MainActivity main, int position) {
        RecyclerView list = main.findViewById(R.id.rv_shop_list);
        // The row is null until the list and its adapter exist and hold more items than position.
        return list == null || list.getAdapter() == null || list.getAdapter().getItemCount() <= position
                ? null : row(list, position);
    }

    /** The shop page as its link opens it. */
    private static GoodsListActivity shopPage(String shopId, String catalogId) {
        // Formats the shop's link from the shop id and catalog id, and limits the intent to this
        // app so it resolves to its own page.
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(String.format(API.Local.ACT_FMT_GOODS_LIST, shopId, catalogId)));
        intent.setPackage(RuntimeEnvironment.getApplication().getPackageName());
        return Robolectric.buildActivity(GoodsListActivity.class, intent).setup().get();
    }

    /** The row of the goods named name, scrolled into view. */
    private static View goodsRow(RecyclerView list, String name) {
        // Walks every adapter position through row, which scrolls each into view; rows with no
        // goods name view, such as category titles and the sold-out tip, are skipped.
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            View row = row(list, i);
            View nameView = row == null ? null : row.findViewById(R.id.tv_item_shop_goods_list_item_goods_name);
            if (nameView != null && name.equals(((TextView) nameView).getText().toString())) {
                return row;
            }
        }
        // Fails with the list's full text, so a missing name shows what was on the page.
        throw new AssertionError(name + " not in\n" + allTexts(list));
    }

    /**
     * Clicks the row's add button times times, then runs the main looper once so the cart views
     * and totals update.
     */
    private static void add(View goodsRow, int times) {
        for (int i = 0; i < times; i++) {
            goodsRow.findViewById(R.id.ib_item_shop_goods_add).performClick();
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void clickGroup(ExpandableListView catalog, int group) {
        // Group indexes differ from list positions once groups expand, so the packed group
        // position is turned into a flat one first.
        int flat = catalog.getFlatListPosition(ExpandableListView.getPackedPositionForGroup(group));
        // Selecting the flat position scrolls the group into view, and idling lays it out before
        // its view is looked up.
        catalog.setSelection(flat);
        shadowOf(Looper.getMainLooper()).idle();
        // getChildAt counts only visible children, hence the offset by the first visible position.
        catalog.performItemClick(catalog.getChildAt(flat - catalog.getFirstVisiblePosition()), flat, group);
    }

    /** A finger scrolling the list to its last row. */
    private static void scrollToEnd(ListView list) {
        // Scrolls half a screen at a time and idles after each step, so any further page the
        // scroll loads is counted before the loop checks again.
        while (list.getLastVisiblePosition() < list.getAdapter().getCount() - 1) {
            list.scrollListBy(list.getHeight() / 2);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /** Types word into the search box's popup and presses the keyboard's search key. */
    private static void search(String word, GoodsSearchActivity search) {
        search.findViewById(R.id.et_goods_search_input).performClick();
        TextView input = latestPopup().getContentView().findViewById(R.id.et_pop_goods_search_input);
        input.setText(word);
        input.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
    }

    private static PopupWindow latestPopup() {
        return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
    }

    /** Gives the shop count older reviews (once a run), so that they fill more than a page; answers its review count. */
    private static int fillReviews(String shopId, int count) {
        // Finds the shop by its shzh in the server's seed data, which persists across tests.
        for (com.google.gson.JsonElement e : server.seed.getAsJsonArray("shops")) {
            JsonObject shop = e.getAsJsonObject();
            if (!shop.get("shzh").getAsString().equals(shopId)) {
                continue;
            }
            // A marker on the seeded shop keeps the reviews from being added again by later tests
            // in the same run.
            if (!shop.has("filledByShopTest")) {
                shop.addProperty("filledByShopTest", true);
                for (int i = 0; i < count; i++) {
                    JsonObject review = new JsonObject();
                    // Each review gets a distinct masked user and a time one minute apart.
                    review.addProperty("yhzh", "139****70" + (10 + i));
                    review.addProperty("pjjg", 4);
                    review.addProperty("pjnr", "第" + (i + 1) + "次光顾");
                    review.add("pjtpurl", new JsonArray());
                    review.addProperty("pjsj", String.format("2023-01-01 10:%02d:00", i));
                    review.addProperty("pjxgsj", "");
                    review.addProperty("shsfhfpj", 0);
                    review.addProperty("shpjhfnr", "");
                    shop.getAsJsonArray("comments").add(review);
                }
            }
            // Answers the shop's full review count, seeded ones included.
            return shop.getAsJsonArray("comments").size();
        }
        throw new AssertionError("no shop " + shopId);
    }
}
