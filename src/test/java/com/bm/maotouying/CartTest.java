/*
 * Robolectric tests that drive the cart, order submission, coupon and delivery-address screens,
 * starting from a goods or service details page, from the my tab of the main screen, or from a
 * screen started directly. Most tests register a fresh user with fresh() and seed server data
 * through Ui.call. They then act on views by id and wait for late replies with Ui.until or settle
 * before asserting on shown text, toasts, started screens or the server's own lists. The helpers
 * keep no state of their own, and picker() reads whichever popup the application shadow saw last,
 * so it must be called right after the click that opens the area picker.
 */
package com.bm.maotouying;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.bm.maotouying.activity.AddressActivity;
import com.bm.maotouying.activity.AddressEditActivity;
import com.bm.maotouying.activity.AddressSelectActivity;
import com.bm.maotouying.activity.FuwuDetailsActivity;
import com.bm.maotouying.activity.GoodsDetailsActivity;
import com.bm.maotouying.activity.OrderPayActivity;
import com.bm.maotouying.activity.OrderSubmitActivity;
import com.bm.maotouying.activity.ShoppingCartActivity;
import com.bm.maotouying.activity.YouhuiHuodongActivity;
import com.bm.maotouying.activity.YouhuiquanActivity;

import java.time.Duration;
import java.util.Random;

import androidx.test.platform.app.InstrumentationRegistry;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Cart, checkout, coupons and delivery addresses, driven from where a user reaches them. */
@RunWith(RobolectricTestRunner.class)
public class CartTest {

    @Before
    public void setUp() {
        Ui.server();
    }


    /** Registers a new user with a random phone and logs in through the login screen; returns the user id. */
    private static String fresh() throws Exception {
        // nextInt(89999999) gives 0 to 89999998, so the added part runs from 10000000 to 99999998
        // and always has eight digits, making an eleven-digit phone; for example a draw of 0 gives
        // 13910000000.
        String phone = "139" + (10000000 + new Random().nextInt(89999999));
        // Registration must report status "0" before logging in, so a clash with an existing phone
        // stops the test here instead of logging in to someone else's account.
        assertEquals("0", Ui.call("RegisterLogin", "AppRegister", "mobile", phone, "password", "123456").optString("status"));
        return Ui.login(phone, "123456");
    }

    /**
     * Seeds a receiver address on the server with a fixed phone, detail and area ids, asserting
     * status "0" so a failed seed fails here rather than later at checkout.
     */
    private static void address(String user, String name) throws Exception {
        assertEquals("0", Ui.call("User", "AddReceiverAddress", "userId", user, "receiverName", name, "receiverMobile",
                "13900000000", "receiverAddress", "光谷大道1号", "provinceId", "2", "cityId", "201", "districtId", "20101")
                .optString("status"));
    }

    /** Waits as a user would, running the main looper with its clock moving, so replies and delayed posts arrive. */
    private static void settle(long ms) {
        // The deadline is taken from the wall clock, not from the looper's clock.
        long end = System.currentTimeMillis() + ms;
        Ui.until(() -> {
            // Each pass moves the main looper's clock on by 50 ms and runs what has fallen due;
            // because the loop ends by wall time, the looper clock moves by 50 ms per pass, for as
            // many passes as fit into ms.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            return System.currentTimeMillis() > end;
        });
    }

    /** The screen started last from the given one, once it has been started (replies arrive late). */
    private static Activity opened(Activity from) {
        // peekNextStartedActivity only looks and does not consume, so the test fails here if
        // nothing was started in time, and Ui.next then takes the started screen.
        assertTrue(Ui.until(() -> shadowOf(from).peekNextStartedActivity() != null));
        return Ui.next(from);
    }

    /** Buys from a goods or service page: 立即购买 puts it in the cart and opens the cart. */
    private static Activity buy(Class<? extends Activity> page, String id) {
        // Both goods and service pages are opened with the same id and type "0" extras.
        Activity details = Ui.start(page, new Intent().putExtra("id", id).putExtra("type", "0"));
        Ui.click(details.findViewById(R.id.tv_lijigoumai));
        Activity cart = opened(details);
        // The details page must hand over to the cart screen, not to any other.
        assertTrue(cart instanceof ShoppingCartActivity);
        return cart;
    }

    private static View row(Activity screen, int list, int index) {
        ListView lv = (ListView) screen.findViewById(list);
        // The list has child views only once its data has arrived and been laid out, so this waits
        // for at least index + 1 children; getChildAt counts shown children, which here start at
        // the first row.
        assertTrue(Ui.until(() -> lv.getChildCount() > index));
        return lv.getChildAt(index);
    }

    private static String shown(Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    /** A finger's drag up on an area wheel by the given rows; nothing else runs in between. */
    private static void spin(View wheel, int rows) {
        float x = wheel.getWidth() / 2f;
        float y = wheel.getHeight() / 2f;
        // The drag length is rows times what Tools.DPtoPX returns for 36; rows 2 gives twice that
        // length.
        float up = rows * com.bm.maotouying.util.Tools.DPtoPX(36, wheel.getContext());
        long t = SystemClock.uptimeMillis();
        // All three events share down time t and carry times t, t+50 and t+100; moving to y - up
        // drags the finger upward, and dispatching directly lets no looper task run between them.
        wheel.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        wheel.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, x, y - up, 0));
        wheel.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, x, y - up, 0));
    }

    private static PopupWindow picker() {
        return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
    }

    @Test
    public void cartFromGoodsPageChangesCountAndDeletes() throws Exception {
        // The user id is kept to read this user's cart back from the server.
        String user = fresh();
        final Activity cart = buy(GoodsDetailsActivity.class, "2");
        assertTrue(Ui.until(() -> Ui.text(cart, "LV Neverfull 购物袋") != null));
        assertNotNull(Ui.text(cart, "8600.00"));
        assertEquals("结算 (1)", shown(cart, R.id.btn_jiesuan));
        // One line selected at one unit: count 1 and the line's price as the total.
        assertEquals("￥8600.0", shown(cart, R.id.tv_total_money));

        Ui.click(row(cart, R.id.lv_goods, 0).findViewById(R.id.iv_add));
        // Plus on the only row doubles the total at once, 8600 × 2 = 17200, before the server
        // hears of it.
        assertEquals("￥17200.0", shown(cart, R.id.tv_total_money));
        // The new count reaches the server later, so the looper is run first and the server cart
        // is then polled for goodsCount 2.
        settle(1100);
        assertTrue(Ui.until(() -> Ui.call("User", "GetShoppingCarList", "loginUserId", user, "pageSize", "10")
                .getJSONArray("data").getJSONObject(0).getInt("goodsCount") == 2));

        // Edit mode retitles the screen and turns the checkout button into a delete button.
        Ui.click(cart.findViewById(R.id.iv_edit));
        assertEquals("购物车整理", shown(cart, R.id.tv_top_title));
        assertEquals("删除", shown(cart, R.id.btn_jiesuan));
        // A pause and resume reloads the list (hence the wait for the row) while keeping edit
        // mode, so the button still deletes.
        InstrumentationRegistry.getInstrumentation().callActivityOnPause(cart);
        InstrumentationRegistry.getInstrumentation().callActivityOnResume(cart);
        assertTrue(Ui.until(() -> Ui.text(cart, "LV Neverfull 购物袋") != null));
        assertEquals("删除", shown(cart, R.id.btn_jiesuan));
        Ui.click(cart.findViewById(R.id.btn_jiesuan));
        assertTrue(Ui.until(() -> "删除成功".equals(Ui.toast())));
        // The deleted line must disappear from the list; a second press on the now empty cart
        // gives the empty-cart toast instead.
        assertTrue(Ui.until(() -> Ui.text(cart, "LV Neverfull 购物袋") == null));
        Ui.click(cart.findViewById(R.id.btn_jiesuan));
        assertEquals("您的购物车没有商品", Ui.toast());
    }

    @Test
    public void cartRefusesConsignmentCountsKeepsCountsAtLeastOneAndNeedsASelection() throws Exception {
        String user = fresh();
        // Three buys leave three rows; row 0 is a consignment line, so plus there is refused and
        // its count stays 1.
        buy(FuwuDetailsActivity.class, "1");
        buy(FuwuDetailsActivity.class, "2");
        final Activity cart = buy(GoodsDetailsActivity.class, "6");
        // Both a goods line and a service line must show before any row is touched.
        assertTrue(Ui.until(() -> Ui.text(cart, "Chanel CF 口盖包") != null && Ui.text(cart, "奢侈品包袋鉴定") != null));
        Ui.click(row(cart, R.id.lv_goods, 0).findViewById(R.id.iv_add));
        assertEquals("该商品为寄卖商品，禁止修改数量", Ui.toast());
        assertEquals("1", ((TextView) row(cart, R.id.lv_goods, 0).findViewById(R.id.tv_num)).getText().toString());

        // one row raised to 2, then minus on another row at 1: that row stays 1, here and on the server
        Ui.click(row(cart, R.id.lv_goods, 1).findViewById(R.id.iv_add));
        settle(1200);
        Ui.click(row(cart, R.id.lv_goods, 2).findViewById(R.id.iv_reduce));
        assertEquals("1", ((TextView) row(cart, R.id.lv_goods, 2).findViewById(R.id.tv_num)).getText().toString());
        settle(1200);
        // The counts go to the server from a delayed post, in a request of their own.
        assertTrue(Ui.until(() -> {
            org.json.JSONArray lines = Ui.call("User", "GetShoppingCarList", "loginUserId", user, "pageSize", "10").getJSONArray("data");
            return lines.getJSONObject(1).getInt("goodsCount") == 2 && lines.getJSONObject(2).getInt("goodsCount") == 1;
        }));

        // All rows start selected, so ll_all clears every selection: count 0 and total ￥0, and
        // checkout is then refused with no screen started.
        Ui.click(cart.findViewById(R.id.ll_all));
        assertEquals("结算 (0)", shown(cart, R.id.btn_jiesuan));
        assertEquals("￥0", shown(cart, R.id.tv_total_money));
        Ui.click(cart.findViewById(R.id.btn_jiesuan));
        assertEquals("您还没有选中商品", Ui.toast());
        assertNull(shadowOf(cart).peekNextStartedActivity());
    }

    @Test
    public void submitOrderWithAddressChosenAtCheckout() throws Exception {
        String user = fresh();
        // The first seeded address is the one checkout shows first; the second is later picked as
        // row 1 of the select list.
        address(user, "小王");
        address(user, "小李");
        Activity cart = buy(FuwuDetailsActivity.class, "1");
        assertTrue(Ui.until(() -> Ui.text(cart, "奢侈品包袋鉴定") != null));
        Ui.click(cart.findViewById(R.id.btn_jiesuan));
        // Ui.next is used without waiting, as the submit screen is started straight from the
        // click.
        final Activity submit = Ui.next(cart);
        assertTrue(submit instanceof OrderSubmitActivity);
        assertTrue(Ui.until(() -> Ui.text(submit, "小王") != null));
        assertEquals("￥199.00", shown(submit, R.id.tv_goods_money));
        // Goods money shows two decimals while the total shows one, both 199.
        assertEquals("199.0", shown(submit, R.id.tv_total_money));

        Ui.click(submit.findViewById(R.id.rl_address));
        Activity select = Ui.next(submit);
        assertTrue(select instanceof AddressSelectActivity);
        assertEquals("小李", ((TextView) row(select, R.id.lv_address, 1).findViewById(R.id.tv_name)).getText().toString());
        // iv_select in row 1 picks that address, and Ui.back returns to the submit screen with it
        // shown.
        Ui.click(row(select, R.id.lv_address, 1).findViewById(R.id.iv_select));
        Ui.back(submit, select);
        assertNotNull(Ui.text(submit, "小李"));
        assertNotNull(Ui.text(submit, "湖北省武汉市洪山区光谷大道1号"));

        Ui.click(submit.findViewById(R.id.btn_submit_order));
        // The pay screen comes after a server reply, hence opened(); its money extra equals the
        // total, and the server cart is empty afterwards.
        Activity pay = opened(submit);
        assertTrue(pay instanceof OrderPayActivity);
        assertEquals("199.0", pay.getIntent().getStringExtra("money"));
        assertNotNull(Ui.text(pay, "199.0"));
        assertEquals(0, Ui.call("User", "GetShoppingCarList", "loginUserId", user, "pageSize", "10").getJSONArray("data").length());
    }

    @Test
    public void checkoutWithoutAddressIsRefused() throws Exception {
        fresh();
        Activity cart = buy(FuwuDetailsActivity.class, "2");
        assertTrue(Ui.until(() -> Ui.text(cart, "名表鉴定") != null));
        Ui.click(cart.findViewById(R.id.btn_jiesuan));
        final Activity submit = Ui.next(cart);
        // Waits for the dialog the submit screen shows while loading to close; this relies on a
        // dialog having been shown, as getLatestDialog has none otherwise.
        assertTrue(Ui.until(() -> !ShadowDialog.getLatestDialog().isShowing()));
        assertNotNull(Ui.text(submit, "请选择收货地址"));
        Ui.click(submit.findViewById(R.id.btn_submit_order));
        // Without an address, submitting is refused with a toast and no screen is started.
        assertEquals("请您先选择地址", Ui.toast());
        assertNull(shadowOf(submit).peekNextStartedActivity());
    }

    @Test
    public void couponPickedForOrderLowersTheTotal() throws Exception {
        String user = fresh();
        address(user, "小王");
        // Two coupons are given to the user; the replies' statuses are not checked.
        Ui.call("User", "AddToMyCoupon", "loginUserId", user, "couponId", "1");
        Ui.call("User", "AddToMyCoupon", "loginUserId", user, "couponId", "3");
        Activity cart = buy(FuwuDetailsActivity.class, "1");
        assertTrue(Ui.until(() -> Ui.text(cart, "奢侈品包袋鉴定") != null));
        Ui.click(cart.findViewById(R.id.btn_jiesuan));
        final Activity submit = Ui.next(cart);
        assertTrue(Ui.until(() -> Ui.text(submit, "小王") != null));

        Ui.click(submit.findViewById(R.id.rl_youhuiquan));
        final Activity coupons = Ui.next(submit);
        assertTrue(coupons instanceof YouhuiquanActivity);
        assertTrue(Ui.until(() -> Ui.text(coupons, "满5000元可用") != null && Ui.text(coupons, "满100元可用") != null));
        // Row 0's condition is not met by a 199 order and is refused with a toast; row 1 is then
        // chosen and carried back.
        Ui.click(row(coupons, R.id.lv_youhuiquan, 0).findViewById(R.id.rl_choose));
        assertEquals("使用条件不满足", Ui.toast());
        Ui.click(row(coupons, R.id.lv_youhuiquan, 1).findViewById(R.id.rl_choose));
        Ui.back(submit, coupons);
        assertEquals("10 元", shown(submit, R.id.tv_use_money));
        assertEquals("-￥10.00", shown(submit, R.id.tv_youhui_money));
        // 199 less the 10 off gives 189.0, which is also the money passed to the pay screen.
        assertEquals("189.0", shown(submit, R.id.tv_total_money));

        Ui.click(submit.findViewById(R.id.btn_submit_order));
        Activity pay = opened(submit);
        assertTrue(pay instanceof OrderPayActivity);
        assertEquals("189.0", pay.getIntent().getStringExtra("money"));
        // Of the two coupons claimed, only the unused one is still effective after the order.
        assertEquals(1, Ui.call("User", "GetMyEffectiveCouponList", "loginUserId", user, "pageSize", "6").getJSONArray("data").length());
    }

    @Test
    public void myCouponsFromTheMyTab() {
        // Logs in to an existing account whose coupons are expected to show, rather than a fresh
        // one.
        Ui.login("13800000001", "123456");
        final Activity main = StartTest.launch();
        Ui.click(main.findViewById(R.id.tv_tab_my));
        Ui.click(main.findViewById(R.id.tv_youhuiquan));
        final Activity coupons = Ui.next(main);
        assertTrue(coupons instanceof YouhuiquanActivity);
        assertTrue(Ui.until(() -> Ui.text(coupons, "满100元可用") != null));
        assertNotNull(Ui.text(coupons, "满5000元可用"));
        assertNotNull(Ui.text(coupons, "200"));
        assertNotNull(Ui.text(coupons, "有效期至2030-12-31"));
    }

    @Test
    public void claimCouponFromTheCentreShowsInMyCoupons() throws Exception {
        fresh();
        final Activity main = StartTest.launch();
        Ui.click(main.findViewById(R.id.tv_tab_my));
        Ui.click(main.findViewById(R.id.tv_youhuiquan));
        final Activity mine = Ui.next(main);
        // tv_right is pressed twice on my coupons, giving two centre screens that both list the
        // coupon as unclaimed.
        Ui.click(mine.findViewById(R.id.tv_right));
        final Activity centre = Ui.next(mine);
        assertTrue(centre instanceof YouhuiHuodongActivity);
        assertNotNull(Ui.text(centre, "平台优惠活动"));
        Ui.click(mine.findViewById(R.id.tv_right));
        final Activity again = Ui.next(mine);
        assertTrue(Ui.until(() -> Ui.text(centre, "满1000元可用") != null));
        View first = row(centre, R.id.lv_youhuiquan, 0);
        assertEquals("立即领取", ((TextView) first.findViewById(R.id.tv_status)).getText().toString());
        Ui.click(first.findViewById(R.id.tv_status));
        assertTrue(Ui.until(() -> "领取成功".equals(Ui.toast())));
        // The row is looked up anew on each poll, as the list may redraw its rows after the claim.
        assertTrue(Ui.until(() -> "已领取".equals(((TextView) row(centre, R.id.lv_youhuiquan, 0).findViewById(R.id.tv_status)).getText().toString())));

        // the same coupon claimed again from a screen opened before: the server refuses
        Ui.click(row(again, R.id.lv_youhuiquan, 0).findViewById(R.id.tv_status));
        assertTrue(Ui.until(() -> "获取商品失败".equals(Ui.toast())));

        // Opening my coupons again from the main screen shows the coupon just claimed.
        Ui.click(main.findViewById(R.id.tv_youhuiquan));
        final Activity mineAgain = Ui.next(main);
        assertTrue(Ui.until(() -> Ui.text(mineAgain, "满100元可用") != null));
    }

    @Test
    public void addressesFromTheMyTab() throws Exception {
        String user = fresh();
        final Activity main = StartTest.launch();
        Ui.click(main.findViewById(R.id.tv_tab_my));
        Ui.click(main.findViewById(R.id.tv_address));
        final Activity list = Ui.next(main);
        assertTrue(list instanceof AddressActivity);
        assertNotNull(Ui.text(list, "地址管理"));
        Ui.click(list.findViewById(R.id.item_tv_right));
        final Activity add = Ui.next(list);
        // The looper runs first so the area data is there when the picker opens.
        settle(1500);
        ((EditText) add.findViewById(R.id.et_name)).setText("小张");
        ((EditText) add.findViewById(R.id.et_phone)).setText("13912345678");
        ((EditText) add.findViewById(R.id.et_address_detail)).setText("长安街1号");
        Ui.click(add.findViewById(R.id.tv_area));
        View popup = picker().getContentView();
        // Pressing finish without turning a wheel takes the rows shown at first.
        Ui.click(popup.findViewById(R.id.tv_finish));
        assertEquals("北京北京市朝阳区", shown(add, R.id.tv_area));
        // Opened again, turned to another district and closed by Back: the area shown is the one saved.
        Ui.click(add.findViewById(R.id.tv_area));
        PopupWindow again = picker();
        spin(again.getContentView().findViewById(R.id.wl_district), 1);
        View decor = again.getContentView().getRootView();
        // Back, sent as down then up to the popup's root view, closes the picker without saving
        // the district turned to.
        decor.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        decor.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        assertTrue(!again.isShowing());
        assertEquals("北京北京市朝阳区", shown(add, R.id.tv_area));
        // Saving finishes the screen only after the server accepts it.
        Ui.click(add.findViewById(R.id.item_tv_right));
        assertTrue(Ui.until(() -> add.isFinishing()));
        assertEquals("添加成功", Ui.toast());
        // A second address is seeded after the form's one, so the list shows the form's address in
        // row 0.
        address(user, "小李");

        Ui.click(main.findViewById(R.id.tv_address));
        final Activity list2 = Ui.next(main);
        assertTrue(Ui.until(() -> Ui.text(list2, "小李") != null));
        assertEquals("小张", ((TextView) row(list2, R.id.lv_address, 0).findViewById(R.id.tv_name)).getText().toString());
        assertNotNull(Ui.text(list2, "北京北京市朝阳区长安街1号"));
        Ui.click(row(list2, R.id.lv_address, 1).findViewById(R.id.tv_set_moren));
        assertTrue(Ui.until(() -> "设置成功".equals(Ui.toast())));

        // The edit screen fills its fields from the server, including the area from the seeded
        // ids.
        Ui.click(row(list2, R.id.lv_address, 1).findViewById(R.id.tv_edit));
        final Activity edit = Ui.next(list2);
        assertTrue(edit instanceof AddressEditActivity);
        assertTrue(Ui.until(() -> "小李".equals(shown(edit, R.id.et_name))));
        assertEquals("湖北省武汉市洪山区", shown(edit, R.id.tv_area));
        ((EditText) edit.findViewById(R.id.et_name)).setText("李四");
        Ui.click(edit.findViewById(R.id.item_tv_right));
        assertTrue(Ui.until(() -> edit.isFinishing()));
        assertEquals("保存成功", Ui.toast());

        Ui.click(row(list2, R.id.lv_address, 0).findViewById(R.id.tv_delete));
        // Deleting asks first; the dialog's positive button confirms.
        Ui.click(((android.app.AlertDialog) ShadowDialog.getLatestDialog()).getButton(android.content.DialogInterface.BUTTON_POSITIVE));
        assertTrue(Ui.until(() -> "删除成功".equals(Ui.toast())));

        Ui.click(main.findViewById(R.id.tv_address));
        final Activity list3 = Ui.next(main);
        // The reopened list shows the renamed address and no longer the deleted one.
        assertTrue(Ui.until(() -> Ui.text(list3, "李四") != null));
        assertNull(Ui.text(list3, "小张"));
    }

    @Test
    public void addressFormsCheckEmptyFieldsRegionAndPhone() throws Exception {
        String user = fresh();
        address(user, "小王");
        final Activity add = Ui.start(com.bm.maotouying.activity.AddressAddActivity.class, new Intent());
        settle(1500);
        // With every field empty, saving gives the incomplete toast.
        Ui.click(add.findViewById(R.id.item_tv_right));
        assertEquals("请将您的信息填写完整", Ui.toast());
        ((EditText) add.findViewById(R.id.et_name)).setText("小张");
        ((EditText) add.findViewById(R.id.et_phone)).setText("1391234");
        ((EditText) add.findViewById(R.id.et_address_detail)).setText("长安街1号");
        // Cleared so the next check sees a new toast, not the earlier one with the same text; with
        // name, a seven-digit phone and detail filled but no area yet, the incomplete toast comes
        // again.
        ShadowToast.reset();
        Ui.click(add.findViewById(R.id.item_tv_right));
        assertEquals("请将您的信息填写完整", Ui.toast());
        Ui.click(add.findViewById(R.id.tv_area));
        Ui.click(picker().getContentView().findViewById(R.id.tv_finish));
        // A province turned to before its cities came: the city wheel and 完成 wait for them.
        Ui.click(add.findViewById(R.id.tv_area));
        View wheels = picker().getContentView();
        // Province and city are turned at once, with no looper run between; finish is then pressed
        // through performClick while the cities are still loading, and again after the looper
        // runs.
        spin(wheels.findViewById(R.id.wl_province), 1);
        spin(wheels.findViewById(R.id.wl_city), 1);
        wheels.findViewById(R.id.tv_finish).performClick();
        settle(1500);
        Ui.click(wheels.findViewById(R.id.tv_finish));
        assertEquals("湖北省武汉市洪山区", shown(add, R.id.tv_area));
        Ui.click(add.findViewById(R.id.item_tv_right));
        // With the area set, the seven-digit phone now gives the format toast and the screen stays
        // open.
        assertEquals("手机号码格式不正确", Ui.toast());
        assertTrue(!add.isFinishing());

        // The id of the user's first address is read from the server list under the key "Id".
        String id = Ui.call("User", "GetMyReceiverAddress", "userId", user, "pageSize", "10").getJSONArray("data")
                .getJSONObject(0).getString("Id");
        final Activity edit = Ui.start(AddressEditActivity.class, new Intent().putExtra("id", id));
        assertTrue(Ui.until(() -> "小王".equals(shown(edit, R.id.et_name))));
        // Cancelled before the cities of the province turned to came: they are kept under that province.
        settle(1500);
        Ui.click(edit.findViewById(R.id.tv_area));
        View first = picker().getContentView();
        // The province is turned two rows and the picker cancelled before that province's cities
        // arrive; the looper then runs so they can arrive.
        spin(first.findViewById(R.id.wl_province), 2);
        first.findViewById(R.id.tv_cancle).performClick();
        settle(1500);
        Ui.click(edit.findViewById(R.id.tv_area));
        View second = picker().getContentView();
        // Reopened, the province is turned one row, its cities are waited for, and finish shows
        // the expected area.
        spin(second.findViewById(R.id.wl_province), 1);
        settle(1500);
        Ui.click(second.findViewById(R.id.tv_finish));
        assertEquals("湖北省武汉市洪山区", shown(edit, R.id.tv_area));
        ((EditText) edit.findViewById(R.id.et_address_detail)).setText("");
        Ui.click(edit.findViewById(R.id.item_tv_right));
        assertEquals("请将您的信息填写完整", Ui.toast());
        ((EditText) edit.findViewById(R.id.et_address_detail)).setText("光谷大道2号");
        ((EditText) edit.findViewById(R.id.et_phone)).setText("2391234567");
        Ui.click(edit.findViewById(R.id.item_tv_right));
        assertEquals("手机号码格式不正确", Ui.toast());
        assertTrue(!edit.isFinishing());
    }
}
