package com.bm.maotouying;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.TextView;

import com.bm.maotouying.activity.GoodsDetailsActivity;
import com.bm.maotouying.activity.ShangjiaXiangqingActivity;
import com.bm.maotouying.activity.ShangpinHuodongActivity;
import com.bm.maotouying.activity.SousuoActivity;
import com.bm.maotouying.fenleibrand.OuterBrandBean;
import com.bm.maotouying.view.PullToRefreshView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Random;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SearchTest {

    @Before
    public void setUp() {
        Ui.server();
    }

    /** The search screen as a user opens it: category tab, then the search bar. */
    private static Activity openSearch() {
        // The search bar sits inside the category tab, so that tab is opened first. `Ui.next` then
        // returns the activity the bar's click started.
        Activity main = StartTest.launch();
        Ui.click(main.findViewById(R.id.tv_tab_fenlei));
        Ui.click(main.findViewById(R.id.lin_sousuo));
        return Ui.next(main);
    }

    /** Taps the row or cell showing the text, as a finger would: an item click when it sits in a list. */
    private static void tap(View root, String text) {
        View v = Ui.text(root, text);
        assertTrue("no " + text, v != null);
        // Walks up from the text view to the first ancestor with a click listener. The walk stops
        // early when `v` is a direct child of an `AdapterView` (a row) or has no `View` parent; in
        // that case the row itself is clicked below.
        while (v.getParent() instanceof View && !(v.getParent() instanceof AdapterView)) {
            if (v.hasOnClickListeners()) {
                Ui.click(v);
                return;
            }
            v = (View) v.getParent();
        }
        Ui.click(v);
        // This `until` returns at once on its first check. It only runs on the row path; the early
        // return above skips it.
        Ui.until(() -> true);
    }

    private static View popup() {
        // Robolectric keeps the most recently shown popup, so this must be called after the click
        // that opens the wanted one.
        return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
    }

    /** What the list's rows show in the given text view, in order. */
    private static List<String> rows(Activity a, int list, int field) {
        AdapterView<?> v = (AdapterView<?>) a.findViewById(list);
        List<String> r = new ArrayList<String>();
        // `getView(i, null, v)` builds a fresh row for each position, so every row is read,
        // including off-screen ones. A list with no adapter yields an empty list.
        for (int i = 0; v.getAdapter() != null && i < v.getAdapter().getCount(); i++) {
            r.add(((TextView) v.getAdapter().getView(i, null, v).findViewById(field)).getText().toString());
        }
        return r;
    }

    private static void search(Activity s, String words) {
        ((EditText) s.findViewById(R.id.ed_sousuo)).setText(words);
        Ui.click(s.findViewById(R.id.iv_sousuo));
    }

    private static void pullUp(Activity a) {
        PullToRefreshView pull = (PullToRefreshView) a.findViewById(R.id.pull_refresh);
        // Child 1 is scrolled far down first, so the drag that follows starts from the bottom of
        // the content.
        pull.getChildAt(1).scrollTo(0, 100000);
        long t = SystemClock.uptimeMillis();
        // The down at y=1000, move to y=0 and up form one 1000-pixel upward drag, all at the same
        // timestamp, fed straight to the refresh view.
        pull.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 0, 1000, 0));
        pull.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, 0, 0, 0));
        pull.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 0, 0, 0));
    }

    /** A new account on the server stand-in, named 用户 + the phone's last four digits. */
    private static void register(String phone) throws Exception {
        // Status "0" is taken as a successful registration.
        assertEquals("0", Ui.call("RegisterLogin", "AppRegister", "mobile", phone, "password", "123456", "requestCode", "")
                .getString("status"));
    }

    private static String phone() {
        // `nextInt(89999999)` gives 0..89999998, so the suffix is an eight-digit number from
        // 10000000 to 99999998. The phone is therefore 11 digits; for example, a draw of 5 gives
        // "13910000005".
        return "139" + (10000000 + new Random().nextInt(89999999));
    }

    @Test
    public void brandsFromAtoZOpenABrandsGoods() {
        final Activity main = StartTest.launch();
        Ui.click(main.findViewById(R.id.tv_tab_fenlei));
        // The brand index is ready once a group header letter shows.
        assertTrue(Ui.until(() -> Ui.text(main, "G") != null));
        AdapterView<?> brands = (AdapterView<?>) main.findViewById(R.id.country_lvcountry);
        List<String> letters = new ArrayList<String>();
        for (int i = 0; i < brands.getAdapter().getCount(); i++) {
            letters.add(((OuterBrandBean) brands.getAdapter().getItem(i)).getName());
        }
        // Only letters that have brands get a group, and the groups come in alphabetical order.
        assertEquals(Arrays.asList("B", "C", "G", "H", "L", "O", "P", "R", "T"), letters);

        // The header text's parent is the group row. Its `gv_brand` grid holds that letter's
        // brands, and cell 0 is tapped.
        AdapterView<?> gucci = (AdapterView<?>) ((View) Ui.text(main, "G").getParent()).findViewById(R.id.gv_brand);
        Ui.tapRow(gucci, 0);
        final Activity goods = Ui.next(main);
        assertEquals("Gucci", ((EditText) goods.findViewById(R.id.ed_sousuo)).getText().toString());
        assertTrue(Ui.until(() -> rows(goods, R.id.gv_shangpin, R.id.tv_name).contains("Gucci 经典双G手提包")));

        View bar = main.findViewById(R.id.sidrbar);
        long t = SystemClock.uptimeMillis();
        // The touch lands in the middle of the 15th of 27 equal slots of the side bar. The
        // assertion ties that slot to the letter O shown in the overlay.
        bar.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 1, bar.getHeight() * 14.5f / 27, 0));
        assertEquals("O", ((TextView) main.findViewById(R.id.dialog)).getText().toString());
        // the list scrolls as far towards O as it can: O's group shows, the first ones have gone
        assertTrue(Ui.until(() -> brands.getFirstVisiblePosition() > 0
                && brands.getLastVisiblePosition() >= letters.indexOf("O")));
    }

    @Test
    public void categoryShowsItsKindsAndTheirGoods() {
        final Activity main = StartTest.launch();
        Ui.click(main.findViewById(R.id.tv_tab_fenlei));
        // Tapping a top-level kind fills in its sub-kinds on the same screen; tapping a sub-kind
        // then opens a result list.
        tap(main.getWindow().getDecorView(), "腕表");
        assertTrue(Ui.until(() -> Ui.text(main, "机械表") != null));
        assertTrue(Ui.text(main, "石英表") != null);
        tap(main.getWindow().getDecorView(), "机械表");
        final Activity list = Ui.next(main);
        // The sub-kind name is put into the result screen's search box, and only goods of that
        // kind are listed.
        assertEquals("机械表", ((EditText) list.findViewById(R.id.ed_sousuo)).getText().toString());
        assertTrue(Ui.until(() -> rows(list, R.id.gv_shangpin, R.id.tv_name).contains("Rolex 潜航者型腕表")));
        assertFalse(rows(list, R.id.gv_shangpin, R.id.tv_name).contains("Gucci 经典双G手提包"));
        AdapterView<?> grid = (AdapterView<?>) list.findViewById(R.id.gv_shangpin);
        // Taps the wanted item by its position, not by row 0, because the list order is not fixed
        // here.
        Ui.tapRow(grid, rows(list, R.id.gv_shangpin, R.id.tv_name).indexOf("Rolex 潜航者型腕表"));
        Intent detail = shadowOf(list).getNextStartedActivity();
        assertEquals(GoodsDetailsActivity.class.getName(), detail.getComponent().getClassName());
        // The detail screen receives the item's id as the string extra "id".
        assertEquals("3", detail.getStringExtra("id"));
    }

    @Test
    public void keywordSearchFindsGoodsAndMerchants() {
        final Activity s = openSearch();
        assertTrue(Ui.until(() -> Ui.text(s, "劳力士") != null));
        // Tapping a suggested word runs a search for it without typing.
        tap(s.getWindow().getDecorView(), "劳力士");
        assertTrue(Ui.until(() -> rows(s, R.id.gv_shangpin, R.id.tv_name).contains("Rolex 潜航者型腕表")));
        Ui.tapRow((AdapterView<?>) s.findViewById(R.id.gv_shangpin), 0);
        assertEquals(GoodsDetailsActivity.class.getName(), shadowOf(s).getNextStartedActivity().getComponent().getClassName());

        // `tv_caidan` opens a popup that switches between goods and merchants; the label takes the
        // chosen mode, and the next search uses `lv_shangjia` instead of the goods grid.
        Ui.click(s.findViewById(R.id.tv_caidan));
        tap(popup(), "商家");
        assertEquals("商家", ((TextView) s.findViewById(R.id.tv_caidan)).getText().toString());
        search(s, "优品");
        assertTrue(Ui.until(() -> rows(s, R.id.lv_shangjia, R.id.tv_shop_name).equals(Arrays.asList("优品小铺"))));
        Ui.tapRow((AdapterView<?>) s.findViewById(R.id.lv_shangjia), 0);
        Intent shop = shadowOf(s).getNextStartedActivity();
        assertEquals(ShangjiaXiangqingActivity.class.getName(), shop.getComponent().getClassName());
        assertEquals("1", shop.getStringExtra("id"));
    }

    @Test
    public void searchHistoryIsKeptPerUserAndCleared() throws Exception {
        Activity guest = Ui.start(SousuoActivity.class, new Intent());
        // A guest has no history, so the clear control stays hidden, and an empty search is
        // refused with a toast.
        assertTrue(guest.findViewById(R.id.tv_qingchulishi).getVisibility() != View.VISIBLE);
        search(guest, "");
        assertEquals("请您先输入搜索内容", Ui.toast());

        String phone = phone();
        register(phone);
        Ui.login(phone, "123456");
        final Activity s = Ui.start(SousuoActivity.class, new Intent());
        // Once logged in, the screen waits for its server-filled content. Clearing with no history
        // yet gives the "nothing to clear" toast.
        assertTrue(Ui.until(() -> Ui.text(s, "Gucci") != null));
        Ui.click(s.findViewById(R.id.tv_qingchulishi));
        assertEquals("没有可清理的搜索历史", Ui.toast());

        search(s, "Gucci");
        assertTrue(Ui.until(() -> rows(s, R.id.gv_shangpin, R.id.tv_name).contains("Gucci 经典双G手提包")));
        search(s, "香奈儿");
        assertTrue(Ui.until(() -> rows(s, R.id.gv_shangpin, R.id.tv_name).contains("Chanel CF 口盖包")));
        ((EditText) s.findViewById(R.id.ed_sousuo)).setText("");
        assertTrue(Ui.until(() -> rows(s, R.id.lv_lishi, R.id.tv_name).equals(Arrays.asList("香奈儿", "Gucci"))));

        AdapterView<?> history = (AdapterView<?>) s.findViewById(R.id.lv_lishi);
        // Row 1 is the older entry. Its delete icon removes only that entry and raises a success
        // toast.
        Ui.click(Ui.row(history, 1).findViewById(R.id.iv_delete));
        assertTrue(Ui.until(() -> rows(s, R.id.lv_lishi, R.id.tv_name).equals(Arrays.asList("香奈儿"))));
        assertEquals("清除成功", Ui.toast());
        Ui.click(s.findViewById(R.id.tv_qingchulishi));
        assertTrue(Ui.until(() -> rows(s, R.id.lv_lishi, R.id.tv_name).isEmpty()));
        // After the full clear, a second clear falls back to the "nothing to clear" toast.
        Ui.click(s.findViewById(R.id.tv_qingchulishi));
        assertEquals("没有可清理的搜索历史", Ui.toast());

        // A history entry is tapped like a search word and runs that search again.
        tap(s.getWindow().getDecorView(), "香奈儿");
        assertTrue(Ui.until(() -> rows(s, R.id.gv_shangpin, R.id.tv_name).contains("Chanel CF 口盖包")));
    }

    @Test
    public void resultsAreSortedAndFilteredByBrand() {
        final Activity s = openSearch();
        search(s, "包");
        assertTrue(Ui.until(() -> rows(s, R.id.gv_shangpin, R.id.tv_name).contains("Chanel CF 口盖包")));
        // `all` is the unsorted count; sorting must keep exactly as many rows.
        int all = rows(s, R.id.gv_shangpin, R.id.tv_name).size();

        Ui.click(s.findViewById(R.id.lin_paixu_bt));
        tap(popup(), "价格↑");
        assertEquals("价格↑", ((TextView) s.findViewById(R.id.tv_paixu_w)).getText().toString());
        assertTrue(Ui.until(() -> rows(s, R.id.gv_shangpin, R.id.tv_name).size() == all));
        List<String> prices = rows(s, R.id.gv_shangpin, R.id.tv_money);
        for (int i = 1; i < prices.size(); i++) {
            // Checks adjacent pairs in ascending order. Prices are parsed as doubles, so
            // `tv_money` must hold a plain number.
            assertTrue(prices.toString(), Double.parseDouble(prices.get(i - 1)) <= Double.parseDouble(prices.get(i)));
        }

        Ui.click(s.findViewById(R.id.lin_pinpai_bt));
        assertTrue(Ui.until(() -> Ui.text(popup(), "Chanel/香奈儿") != null));
        tap(popup(), "Chanel/香奈儿");
        assertEquals("Chanel/香奈儿", ((TextView) s.findViewById(R.id.tv_pinpai_w)).getText().toString());
        assertTrue(Ui.until(() -> rows(s, R.id.gv_shangpin, R.id.tv_name).equals(Arrays.asList("Chanel CF 口盖包"))));

        // With a brand chosen, tapping the brand button again clears the filter and resets its
        // label instead of opening the popup. The price sort chosen earlier stays in force.
        Ui.click(s.findViewById(R.id.lin_pinpai_bt));
        assertEquals("品牌", ((TextView) s.findViewById(R.id.tv_pinpai_w)).getText().toString());
        assertTrue(Ui.until(() -> rows(s, R.id.gv_shangpin, R.id.tv_name).size() == all));
        assertEquals("价格↑", ((TextView) s.findViewById(R.id.tv_paixu_w)).getText().toString());
    }

    @Test
    public void categoryFilterNarrowsAndItsLabelResetsIt() {
        // This test starts the search screen directly, not through the main screen, and searches
        // right away.
        final Activity s = Ui.start(SousuoActivity.class, new Intent());
        search(s, "包");
        assertTrue(Ui.until(() -> rows(s, R.id.gv_shangpin, R.id.tv_name).contains("Chanel CF 口盖包")));

        Ui.click(s.findViewById(R.id.lin_leibie_bt));
        assertTrue(Ui.until(() -> Ui.text(popup(), "手提包") != null));
        tap(popup(), "手提包");
        assertEquals("手提包", ((TextView) s.findViewById(R.id.tv_leibie_w)).getText().toString());
        assertTrue(Ui.until(() -> rows(s, R.id.gv_shangpin, R.id.tv_name).contains("Gucci 经典双G手提包")
                && !rows(s, R.id.gv_shangpin, R.id.tv_name).contains("Chanel CF 口盖包")));
        // A second tap on the category button clears the filter the same way, bringing back the
        // rows it removed.
        Ui.click(s.findViewById(R.id.lin_leibie_bt));
        assertTrue(Ui.until(() -> rows(s, R.id.gv_shangpin, R.id.tv_name).contains("Chanel CF 口盖包")));
    }

    @Test
    public void screenFilterNarrowsAndResetsTheResults() {
        // A screen of its own: every popup of the bar starts the price, people and condition requests, and late
        // replies to an earlier popup's requests would add groups to this one's list.
        final Activity s = Ui.start(SousuoActivity.class, new Intent());
        search(s, "包");
        assertTrue(Ui.until(() -> rows(s, R.id.gv_shangpin, R.id.tv_name).contains("Chanel CF 口盖包")));
        Ui.click(s.findViewById(R.id.lin_shaixuan_bt));
        assertTrue(Ui.until(() -> Ui.text(popup(), "95新") != null));
        tap(popup(), "￥5000~20000");
        tap(popup(), "女士");
        Ui.click(popup().findViewById(R.id.tv_queding));
        // The label joins the chosen values, each followed by a tab character. The price option
        // loses its currency sign here.
        assertEquals("5000~20000\t女士\t", ((TextView) s.findViewById(R.id.tv_shaixuan_w)).getText().toString());
        assertTrue(Ui.until(() -> !rows(s, R.id.gv_shangpin, R.id.tv_name).contains("Chanel CF 口盖包")
                && rows(s, R.id.gv_shangpin, R.id.tv_name).contains("Gucci 经典双G手提包")));

        // With a screen filter set, the bar button resets it instead of opening the popup.
        Ui.click(s.findViewById(R.id.lin_shaixuan_bt));
        assertEquals("筛选", ((TextView) s.findViewById(R.id.tv_shaixuan_w)).getText().toString());
        assertTrue(Ui.until(() -> rows(s, R.id.gv_shangpin, R.id.tv_name).contains("Chanel CF 口盖包")));
        Ui.click(s.findViewById(R.id.lin_shaixuan_bt));
        assertTrue(Ui.until(() -> Ui.text(popup(), "95新") != null));
        tap(popup(), "95新");
        // Resetting inside the popup before confirming clears the pick, so the label stays at its
        // default.
        Ui.click(popup().findViewById(R.id.tv_chongzhi));
        Ui.click(popup().findViewById(R.id.tv_queding));
        assertEquals("筛选", ((TextView) s.findViewById(R.id.tv_shaixuan_w)).getText().toString());
    }

    @Test
    public void pullingUpPagesAndANewSearchStartsAtPageOne() throws Exception {
        // All 11 accounts share the four-digit `tail`. Each phone is "13", three random digits,
        // the two-digit index and the tail, for example "13" "457" "03" "1234". Their generated
        // names all contain "用户" + tail, so one search matches them all.
        String tail = String.valueOf(1000 + new Random().nextInt(9000));
        for (int i = 0; i < 11; i++) {
            register("13" + (100 + new Random().nextInt(900)) + String.format("%02d", i) + tail);
        }
        final Activity s = Ui.start(SousuoActivity.class, new Intent());
        Ui.click(s.findViewById(R.id.tv_caidan));
        tap(popup(), "商家");
        search(s, "用户" + tail);
        // The first page holds 10 merchants, one fewer than were registered, so a second page must
        // exist.
        assertTrue(Ui.until(() -> rows(s, R.id.lv_shangjia, R.id.tv_shop_name).size() == 10));
        pullUp(s);
        // The second page brings in at least the 11th match; a third pull finds none and raises
        // the "no more data" toast.
        assertTrue(Ui.until(() -> rows(s, R.id.lv_shangjia, R.id.tv_shop_name).size() >= 11));
        pullUp(s);
        assertEquals("没有更多数据了", Ui.toast());

        // Switching back to goods and searching again starts from page one, so the expected item
        // is found.
        Ui.click(s.findViewById(R.id.tv_caidan));
        tap(popup(), "商品");
        search(s, "Rolex");
        assertTrue(Ui.until(() -> rows(s, R.id.gv_shangpin, R.id.tv_name).contains("Rolex 潜航者型腕表")));
    }

    @Test
    public void newArrivalsOpenFromHome() {
        Activity main = StartTest.launch();
        Ui.click(main.findViewById(R.id.tv_xinpin));
        final Activity s = Ui.next(main);
        assertTrue(Ui.until(() -> rows(s, R.id.gv_shangpin, R.id.tv_name).contains("Gucci 经典双G手提包")));
        // The new-arrivals screen reuses the search screen's grid with the search bar hidden.
        assertTrue(s.findViewById(R.id.lin_sousuo).getVisibility() != View.VISIBLE);
        Ui.tapRow((AdapterView<?>) s.findViewById(R.id.gv_shangpin), 0);
        assertEquals(GoodsDetailsActivity.class.getName(), shadowOf(s).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void flashSaleShowsRunningAndUpcomingSlots() {
        Activity main = StartTest.launch();
        Ui.click(main.findViewById(R.id.tv_xianshi));
        final Activity q = Ui.next(main);
        assertTrue(Ui.until(() -> Ui.text(q, "Chanel CF 口盖包") != null));
        // The first slot is always running. The second may be upcoming or running, depending on
        // the clock when the test runs.
        assertEquals(" 00:00:00正在进行", ((TextView) q.findViewById(R.id.tv_time1)).getText().toString());
        String second = ((TextView) q.findViewById(R.id.tv_time2)).getText().toString();
        assertTrue(second, second.equals(" 20:00:00即将开抢") || second.equals(" 20:00:00正在进行"));
        Ui.tapRow((AdapterView<?>) q.findViewById(R.id.lv_qianggou), 0);
        Intent detail = shadowOf(q).getNextStartedActivity();
        // A row tap passes the slot type and the slot's time string to the next screen.
        assertEquals("1", detail.getStringExtra("qgtype"));
        assertEquals(" 00:00:00", detail.getStringExtra("time1"));

        // Tapping the second slot's time swaps the list to that slot's goods, removing the first
        // slot's item.
        Ui.click(q.findViewById(R.id.tv_time2));
        assertTrue(Ui.until(() -> Ui.text(q, "Rolex 潜航者型腕表") != null));
        assertNull(Ui.text(q, "Chanel CF 口盖包"));
    }

    @Test
    public void promotionShowsItsBannerAndGoods() {
        Activity main = StartTest.launch();
        Ui.click(main.findViewById(R.id.tv_huodong));
        final Activity h = Ui.next(main);
        assertTrue(Ui.until(() -> Ui.text(h, "LV Neverfull 购物袋") != null));
        assertTrue(Ui.text(h, "夏季大促") != null);
        assertTrue(Ui.text(h, "精选包袋首饰，限时低至五折") != null);
        assertTrue(Ui.text(h, "Tiffany T系列项链") != null);
        Ui.tapRow((AdapterView<?>) h.findViewById(R.id.gv_huodong), 0);
        assertEquals(GoodsDetailsActivity.class.getName(), shadowOf(h).getNextStartedActivity().getComponent().getClassName());

        // An unknown promotion id yields a not-found toast instead of content.
        Activity none = Ui.start(ShangpinHuodongActivity.class, new Intent().putExtra("id", "999"));
        assertTrue(Ui.until(() -> "活动不存在".equals(Ui.toast())));
    }
}
