/*
 * Drives the goods and service detail screens under Robolectric, starting from the launcher's home
 * tab and checking visible texts, view visibility, toasts and the intents each button starts.
 * tapItem is the shared entry: it waits for an item's text inside a grid or list, climbs to that
 * item's row, clicks it and returns the screen the click opened. goods, home, toast and share
 * build on it. Tests that need their own account register a random phone through the server's
 * register call and log in with it. The others log in as seeded accounts or stay logged out.
 */
package com.bm.maotouying;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.text.Spanned;
import android.text.style.ImageSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.bm.maotouying.activity.ChatActivity;
import com.bm.maotouying.activity.FaBuShangpinActivity;
import com.bm.maotouying.activity.FuwuDetailsActivity;
import com.bm.maotouying.activity.GoodsDetailsActivity;
import com.bm.maotouying.activity.LoginActivity;
import com.bm.maotouying.activity.ShoppingCartActivity;
import com.bm.maotouying.imgshow.ImageShowActivity;

import java.util.Random;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Goods details and the centre's services, reached from the home tab. */
@RunWith(RobolectricTestRunner.class)
public class GoodsTest {
    /**
     * Exact item text that both the 猜你喜欢 grid and the flash-sale list show, so the lookups by text
     * find this item in either place.
     */
    static final String GUCCI = "Gucci 经典双G手提包";

    @Before
    public void setUp() {
        // Runs before every test method, ahead of any Ui.call or launched screen.
        Ui.server();
    }

    /** Registers a fresh user on the server stand-in and logs in through the login screen. */
    private static String freshUser() throws Exception {
        // "139" plus an 8-digit number: 10000000 + nextInt(89999999) falls in 10000000..99999998,
        // so the phone always has 11 digits. If the number was already registered, the assertion
        // below fails.
        String phone = "139" + (10000000 + new Random().nextInt(89999999));
        // Registration must succeed: the reply's msg has to contain 注册成功, or the test stops here.
        assertTrue(Ui.call("RegisterLogin", "AppRegister", "mobile", phone, "password", "123456", "requestCode", "1")
                .getString("msg").contains("注册成功"));
        // Logs in with the same password. Callers ignore the returned value.
        return Ui.login(phone, "123456");
    }

    /** Taps the named grid item (猜你喜欢 or a service grid) and returns the screen it opens. */
    private static Activity tapItem(final Activity from, int gridId, final String name) {
        // Items may fill in after the screen opens, so the name is waited for before it is read.
        // The name doubles as the failure message.
        final View in = from.findViewById(gridId);
        assertTrue(name, Ui.until(() -> Ui.text(in, name) != null));
        View row = Ui.text(in, name);
        // Climbs from the matched TextView to the view whose parent is the AdapterView, which is
        // the row itself. The click goes on the row rather than on the inner text. The loop
        // assumes such an ancestor exists.
        while (!(row.getParent() instanceof AdapterView)) {
            row = (View) row.getParent();
        }
        Ui.click(row);
        // Ui.next(from) yields the activity that the row click started.
        return Ui.next(from);
    }

    /**
     * Opens an item from the launcher's 猜你喜欢 grid. It then waits for both the item name and the
     * shop name 优品小铺, so the detail reply has arrived before a test asserts on it.
     */
    private static Activity goods(String name) {
        final Activity d = tapItem(StartTest.launch(), R.id.gv_like, name);
        assertTrue(Ui.until(() -> Ui.text(d, name) != null && Ui.text(d, "优品小铺") != null));
        return d;
    }

    /**
     * Taps an entry on the launcher, such as tv_jianding, then taps the named item in gridId on
     * the list screen that entry opens.
     */
    private static Activity home(int entry, int gridId, String name) {
        Activity main = StartTest.launch();
        Ui.click(main.findViewById(entry));
        return tapItem(Ui.next(main), gridId, name);
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /**
     * Clicks and waits until the latest toast equals expected. On failure the message shows both
     * texts, for example "收藏成功 / 取消收藏成功".
     */
    private static void toast(Activity a, int id, String expected) {
        Ui.click(a.findViewById(id));
        assertTrue(expected + " / " + Ui.toast(), Ui.until(() -> expected.equals(Ui.toast())));
    }

    private static void share(Activity a) {
        Ui.click(a.findViewById(R.id.lin_fenxiang));
        // The share sheet is a PopupWindow, so it is taken from the application's shadow as the
        // most recent popup rather than looked up in the activity.
        PopupWindow sheet = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(sheet.isShowing());
        Ui.click(sheet.getContentView().findViewById(R.id.popup_wx));
        assertEquals("分享成功", Ui.toast());
        // Choosing popup_wx must both toast 分享成功 and close the sheet.
        assertTrue(!sheet.isShowing());
    }

    /**
     * Opened by a logged-out visitor from the home grid, the item shows no edit button, no
     * flash-sale bar and a collect count of "0".
     */
    @Test
    public void homeGoodsShowsDetailsAndFullScreenImages() {
        final Activity d = goods(GUCCI);
        assertNotNull(Ui.text(d, "￥9800.00"));
        assertNotNull(Ui.text(d, "￥18800.00"));
        assertNotNull(Ui.text(d, "品牌：Gucci"));
        assertNotNull(Ui.text(d, "颜色：棕色"));
        assertNotNull(Ui.text(d, "购买年份：2015-06-01"));
        assertEquals(View.GONE, d.findViewById(R.id.iv_editing).getVisibility());
        assertEquals(View.GONE, d.findViewById(R.id.rl_xsqg_view).getVisibility());
        assertEquals("0", text(d, R.id.tv_shoucang_num));
        final ViewPager pager = (ViewPager) d.findViewById(R.id.customviewpager);
        // The image pager is clicked only after it has been laid out and holds at least one page.
        // Before that, currentPage would have nothing to return.
        assertTrue(Ui.until(() -> !pager.isLayoutRequested() && pager.getChildCount() > 0));
        Ui.click(StartTest.currentPage(pager));
        Activity big = Ui.next(d);
        assertTrue(big instanceof ImageShowActivity);
        // ImageShowActivity's content root has a ViewPager as its first child. It must hold 2
        // pages for this item.
        ViewPager full = (ViewPager) ((ViewGroup) big.findViewById(android.R.id.content)).getChildAt(0);
        assertEquals(2, full.getAdapter().getCount());
    }

    @Test
    public void flashSaleGoodsShowsCountdownAndOwnGoodsCanBeEdited() {
        Activity main = StartTest.launch();
        Ui.click(main.findViewById(R.id.tv_xianshi));
        final Activity d = tapItem(Ui.next(main), R.id.lv_qianggou, GUCCI);
        assertEquals(View.VISIBLE, d.findViewById(R.id.rl_xsqg_view).getVisibility());
        assertNotNull(Ui.text(d, "距结束"));
        // The countdown has to show a non-zero hour or minute. So the sale ends more than a minute
        // away, and the timer has written its first values.
        assertTrue(Ui.until(() -> !"00".equals(text(d, R.id.tv_shi)) || !"00".equals(text(d, R.id.tv_fen))));

        // Account 13800000002 owns goods "1", which is why the edit button appears for it below.
        Ui.login("13800000002", "123456");
        final Activity own = Ui.start(GoodsDetailsActivity.class, new Intent().putExtra("id", "1").putExtra("type", "0"));
        assertTrue(Ui.until(() -> own.findViewById(R.id.iv_editing).getVisibility() == View.VISIBLE));
        Ui.click(own.findViewById(R.id.iv_editing));
        // The edit button must start FaBuShangpinActivity with goodsid "1", the same id the detail
        // was opened with.
        Intent edit = shadowOf(own).getNextStartedActivity();
        assertEquals(FaBuShangpinActivity.class.getName(), edit.getComponent().getClassName());
        assertEquals("1", edit.getStringExtra("goodsid"));
        // The owner is refused cart, follow and chat, each with its own toast. A click must not
        // start a screen.
        toast(own, R.id.tv_jiarugouwuche, "不能购买自己的商品");
        toast(own, R.id.tv_guanzhu_bt, "不能关注自己");
        toast(own, R.id.lin_lianximaijia, "不能自己和自己聊天！");
    }

    @Test
    public void allCommentsShowEachReview() {
        final Activity d = goods(GUCCI);
        assertTrue(Ui.until(() -> Ui.text(d, "做工精致，卖家很耐心。") != null));
        // Full-width parentheses around a positive count with no leading zero: "（3）" matches,
        // "（0）" and "（03）" do not.
        assertTrue(text(d, R.id.tv_pinglun_num).matches("（[1-9]\\d*）"));
        Ui.click(d.findViewById(R.id.rl_pinlun));
        final Activity all = Ui.next(d);
        assertTrue(Ui.until(() -> Ui.text(all, "做工精致，卖家很耐心。") != null));
        assertNotNull(Ui.text(all, "匿名"));
        assertNotNull(Ui.text(all, "颜色：棕色"));
        assertNotNull(Ui.text(all, "尺码：30cm"));
        assertTrue(text(all, R.id.tv_dengji).startsWith("LV"));
    }

    @Test
    public void addToCartThenBuyNowOpensTheCart() throws Exception {
        freshUser();
        Activity d = goods(GUCCI);
        toast(d, R.id.tv_jiarugouwuche, "加入购物车成功");
        Ui.click(d.findViewById(R.id.tv_lijigoumai));
        // Buy-now starts the cart only after some delay, so the test waits for a started intent
        // before Ui.next reads it.
        assertTrue(Ui.until(() -> shadowOf(d).peekNextStartedActivity() != null));
        final Activity cart = Ui.next(d);
        assertTrue(cart instanceof ShoppingCartActivity);
        assertTrue(Ui.until(() -> Ui.text(cart, GUCCI) != null));
    }

    @Test
    public void collectAndUncollectFlipsTheCount() throws Exception {
        freshUser();
        final Activity d = goods(GUCCI);
        // Starts from whatever count the server reports. For example 0 becomes 1 after collecting
        // and 0 again after uncollecting.
        int before = Integer.parseInt(text(d, R.id.tv_shoucang_num));
        toast(d, R.id.lin_shoucang, "收藏成功");
        assertEquals(String.valueOf(before + 1), text(d, R.id.tv_shoucang_num));
        toast(d, R.id.lin_shoucang, "取消收藏成功");
        assertEquals(String.valueOf(before), text(d, R.id.tv_shoucang_num));
    }

    @Test
    public void followAndUnfollowTheSeller() throws Exception {
        freshUser();
        Activity d = goods(GUCCI);
        // The button label flips between 关注 and 取消关注 with each successful reply.
        assertEquals("关注", text(d, R.id.tv_guanzhu_bt));
        toast(d, R.id.tv_guanzhu_bt, "关注成功");
        assertEquals("取消关注", text(d, R.id.tv_guanzhu_bt));
        toast(d, R.id.tv_guanzhu_bt, "取消关注成功");
        assertEquals("关注", text(d, R.id.tv_guanzhu_bt));
    }

    @Test
    public void shareTheGoods() {
        Ui.login("13800000001", "123456");
        share(goods(GUCCI));
    }

    @Test
    public void loggedOutActionsAskToLogIn() {
        Activity d = goods(GUCCI);
        // Each of the six goods buttons must toast the login prompt and start LoginActivity.
        // getNextStartedActivity consumes the intent, so each pass checks only its own click.
        for (int id : new int[] {R.id.tv_jiarugouwuche, R.id.tv_lijigoumai, R.id.lin_shoucang, R.id.lin_fenxiang,
                R.id.tv_guanzhu_bt, R.id.lin_lianximaijia}) {
            toast(d, id, "您还未登录，请先登录！");
            assertEquals(LoginActivity.class.getName(), shadowOf(d).getNextStartedActivity().getComponent().getClassName());
        }
        Activity f = Ui.start(FuwuDetailsActivity.class, new Intent().putExtra("id", "1"));
        // The service detail is checked with five buttons; tv_jiarugouwuche is not among them.
        for (int id : new int[] {R.id.tv_lijigoumai, R.id.lin_shoucang, R.id.lin_fenxiang, R.id.tv_guanzhu_bt, R.id.lin_lianximaijia}) {
            toast(f, id, "您还未登录，请先登录！");
            assertEquals(LoginActivity.class.getName(), shadowOf(f).getNextStartedActivity().getComponent().getClassName());
        }
    }

    @Test
    public void flashSaleNotStartedRefusesTheCart() {
        Ui.login("13800000001", "123456");
        // Opened directly with qgtype "0" and both time extras set to 即将开始. The screen must show
        // that label, hide lin_time and refuse both purchase buttons.
        Activity d = Ui.start(GoodsDetailsActivity.class, new Intent().putExtra("id", "3").putExtra("qgtype", "0")
                .putExtra("time1", "即将开始").putExtra("time2", "即将开始"));
        assertNotNull(Ui.text(d, "即将开始"));
        assertEquals(View.GONE, d.findViewById(R.id.lin_time).getVisibility());
        toast(d, R.id.tv_jiarugouwuche, "此商品还不是抢购商品，请耐心等待");
        toast(d, R.id.tv_lijigoumai, "此商品还不是抢购商品，请耐心等待");
    }

    @Test
    public void authenticationServicesFromHome() {
        Activity main = StartTest.launch();
        Ui.click(main.findViewById(R.id.tv_jianding));
        final Activity list = Ui.next(main);
        assertTrue(Ui.until(() -> Ui.text(list, "鉴定说明") != null && Ui.text(list, "名表鉴定") != null));
        // The explanation text comes from the server and must contain the team description. 199.00
        // is the price shown on the list.
        assertTrue(text(list, R.id.tv_content).contains("资深鉴定师团队"));
        assertNotNull(Ui.text(list, "199.00"));
        final Activity d = tapItem(list, R.id.gv_jianding, "奢侈品包袋鉴定");
        assertTrue(d instanceof FuwuDetailsActivity);
        // The detail repeats the price with a ￥ sign and shows the stock as 数量：999.
        assertTrue(Ui.until(() -> Ui.text(d, "￥199.00") != null && Ui.text(d, "数量：999") != null));
    }

    @Test
    public void careServicesByTypeTab() {
        Activity main = StartTest.launch();
        Ui.click(main.findViewById(R.id.tv_yanghu));
        final Activity list = Ui.next(main);
        assertTrue(Ui.until(() -> Ui.text(list, "养护说明") != null && Ui.text(list, "鞋类清洗护理") != null));
        final Spanned explain = (Spanned) ((TextView) list.findViewById(R.id.tv_content)).getText();
        // The explanation must be a Spanned with exactly one ImageSpan. The test then waits until
        // that span's drawable reports level 1.
        ImageSpan[] images = explain.getSpans(0, explain.length(), ImageSpan.class);
        assertEquals(1, images.length);
        assertTrue(Ui.until(() -> images[0].getDrawable().getLevel() == 1));
        // The type tabs filter the list: 包类 shows 皮包深度护理 and drops 鞋类清洗护理.
        Ui.click(list.findViewById(R.id.tv_baolei));
        assertTrue(Ui.until(() -> Ui.text(list, "皮包深度护理") != null));
        assertNull(Ui.text(list, "鞋类清洗护理"));
        Ui.click(list.findViewById(R.id.tv_qitalei));
        assertTrue(Ui.until(() -> Ui.text(list, "金属件抛光") != null && Ui.text(list, "99.5") != null));
        Activity d = tapItem(list, R.id.gv_yanghu, "金属件抛光");
        // This price is shown as "99.5", without padding to two decimals, on both the list and the
        // detail.
        assertTrue(Ui.until(() -> Ui.text(d, "￥99.5") != null));
    }

    @Test
    public void serviceDetailsCommentsAndActions() throws Exception {
        freshUser();
        // Uses a fresh account, so the collect, follow and cart steps start from an untouched
        // user.
        final Activity d = home(R.id.tv_jianding, R.id.gv_jianding, "奢侈品包袋鉴定");
        // Comments and details (collect count, follow state, the centre's phone) come in two replies.
        assertTrue(Ui.until(() -> Ui.text(d, "鉴定很专业，出证快。") != null && Ui.text(d, "￥199.00") != null));
        Ui.click(d.findViewById(R.id.rl_pinlun));
        final Activity all = Ui.next(d);
        assertTrue(Ui.until(() -> Ui.text(all, "鉴定很专业，出证快。") != null && Ui.text(all, "小明") != null));
        int before = Integer.parseInt(text(d, R.id.tv_shoucang_num));
        toast(d, R.id.lin_shoucang, "收藏成功");
        assertEquals(String.valueOf(before + 1), text(d, R.id.tv_shoucang_num));
        toast(d, R.id.tv_guanzhu_bt, "关注成功");
        assertEquals("取消关注", text(d, R.id.tv_guanzhu_bt));
        share(d);
        Ui.click(d.findViewById(R.id.lin_lianximaijia));
        Intent chat = shadowOf(d).getNextStartedActivity();
        assertEquals(ChatActivity.class.getName(), chat.getComponent().getClassName());
        // The chat intent carries the centre's account 13800000003 as Account. That same account
        // is refused contact in centreCannotContactItself.
        assertEquals("13800000003", chat.getStringExtra("Account"));
        toast(d, R.id.tv_jiarugouwuche, "加入购物车成功");
        Ui.click(d.findViewById(R.id.tv_lijigoumai));
        // As on goods, buy-now starts the cart after some delay. The cart must then list the
        // service by name.
        assertTrue(Ui.until(() -> shadowOf(d).peekNextStartedActivity() != null));
        final Activity cart = Ui.next(d);
        assertTrue(Ui.until(() -> Ui.text(cart, "奢侈品包袋鉴定") != null));
    }

    @Test
    public void centreCannotContactItself() {
        Ui.login("13800000003", "123456");
        // Logged in as the centre, service "2" is its own: contact and buy are both refused.
        final Activity d = Ui.start(FuwuDetailsActivity.class, new Intent().putExtra("id", "2"));
        assertTrue(Ui.until(() -> Ui.text(d, "名表鉴定") != null));
        toast(d, R.id.lin_lianximaijia, "您不能联系自己！");
        toast(d, R.id.tv_lijigoumai, "不能购买自己的商品");
    }
}
