/*
 * Exercises the order screens reached from the my tab's 我的订单: buyer, seller and service order
 * lists, their detail screens, and the pay, review, logistics, price-edit and shipping screens
 * those open. orderTypes logs in and returns the order-type screen. open clicks a button found by
 * bar and returns the next screen. row switches a list tab, finds that tab's fragment by class and
 * clicks the ListView row holding an order number. Accounts 13800000001 and 13800000002 act as
 * buyer or seller depending on the order. Some tests first move an order's state through direct
 * Ui.call requests, then open its screen. Others start detail screens with the same extras their
 * callers pass, to reach refusal and load-failure branches.
 */
package com.bm.maotouying;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.bm.maotouying.activity.*;
import com.bm.maotouying.fragment.*;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class OrderTest {

    @Before
    public void setUp() {
        // Runs before every test method, ahead of any login or screen.
        Ui.server();
    }

    /** Logs in, opens the my tab from the launcher and taps 我的订单: the order type screen. */
    private static Activity orderTypes(String phone) {
        Ui.login(phone, "123456");
        final Activity main = StartTest.launch();
        Ui.click(main.findViewById(R.id.tv_tab_my));
        // After switching to the my tab, its tv_order view may not exist yet, so the test waits
        // for it before clicking.
        assertTrue(Ui.until(() -> main.findViewById(R.id.tv_order) != null));
        Ui.click(main.findViewById(R.id.tv_order));
        Activity types = Ui.next(main);
        // Asserts the title 订单管理 to confirm the right screen opened before any tab button on it is
        // used.
        assertNotNull(Ui.text(types, "订单管理"));
        return types;
    }

    private static Activity open(Activity from, int id) {
        // Looks the button up with bar over the whole decor view rather than findViewById. List
        // rows on the detail screens reuse ids such as tv_right, and findViewById could return a
        // row's view.
        Ui.click(bar(from.getWindow().getDecorView(), id));
        return Ui.next(from);
    }

    /** The last view with the id: the screen's own button, not a goods row's button of the same id. */
    private static View bar(View root, int id) {
        // Depth-first and pre-order: the root is checked first, then each child subtree in order.
        // Any later match replaces the earlier one, so the result is the last match in traversal
        // order, or null when there is none. Example: three goods rows each holding a tv_right,
        // followed by the screen's bottom bar with its own tv_right. The bar's view is found last
        // and returned.
        View found = root.getId() == id ? root : null;
        for (int i = 0; root instanceof ViewGroup && i < ((ViewGroup) root).getChildCount(); i++) {
            View v = bar(((ViewGroup) root).getChildAt(i), id);
            found = v == null ? found : v;
        }
        return found;
    }

    /** Shows a tab of an order list screen and taps the row that holds the text; returns the detail screen. */
    private static Activity row(Activity list, int tab, Class<? extends Fragment> type, String text) {
        // The tab click only starts the switch. The lookup below is repeated until the fragment's
        // view and its rows exist.
        Ui.click(list.findViewById(tab));
        assertTrue(text, Ui.until(() -> {
            // The manager's fragment list can hold null entries; type.isInstance(null) is false,
            // so those are skipped along with other tabs' fragments.
            for (Fragment f : ((FragmentActivity) list).getSupportFragmentManager().getFragments()) {
                if (type.isInstance(f) && f.getView() != null) {
                    ListView lv = (ListView) f.getView().findViewById(R.id.lv_order);
                    // Only the ListView's current children, the rows laid out now, are searched.
                    // An order must sit in the visible rows to be found.
                    for (int i = 0; i < lv.getChildCount(); i++) {
                        if (Ui.text(lv.getChildAt(i), text) != null) {
                            Ui.click(lv.getChildAt(i));
                            // Returning true ends the waiting as soon as the row is clicked.
                            // Returning false below makes Ui.until try again.
                            return true;
                        }
                    }
                }
            }
            return false;
        }));
        // The screen the row click started.
        return Ui.next(list);
    }

    private static boolean shows(Activity a, String text) {
        return Ui.until(() -> Ui.text(a, text) != null);
    }

    /** The item button with the text inside the goods list of a detail screen. */
    private static TextView item(Activity a, String text) {
        // The text doubles as the failure message, so a missing button names itself.
        assertTrue(text, shows(a, text));
        return Ui.text(a, text);
    }

    /** Opens the courier list of the shipping screen and picks the row at the index. */
    private static void courier(Activity add, int index, String name) {
        Ui.click(add.findViewById(R.id.lin_wuliu_name));
        // The courier list is a PopupWindow's ListView, reached through the application's latest
        // popup.
        View popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        ListView companies = (ListView) popup.findViewById(R.id.lv_popup_item);
        assertTrue(Ui.until(() -> Ui.text(popup, name) != null));
        Ui.tapRow(companies, index);
        // The row index and the expected name must agree, for example 1 with 圆通速递 and 0 with 顺丰速运.
        // The chosen name must appear in tv_wuliu_name.
        assertEquals(name, ((TextView) add.findViewById(R.id.tv_wuliu_name)).getText().toString());
    }

    /**
     * Sets text directly. The tests rely on screens reacting to setText, such as the price
     * editor's new amount.
     */
    private static void type(Activity a, int id, String text) {
        ((EditText) a.findViewById(id)).setText(text);
    }

    @Test
    public void buyerOrdersByState() {
        Activity list = open(orderTypes("13800000001"), R.id.tv_buyer_order);
        assertNotNull(Ui.text(list, "买家订单管理"));
        // The default tab lists every order, so an order from another state already shows there.
        assertTrue(shows(list, "20240604200001"));
        Activity detail = row(list, R.id.ll_finish, FinishBuyerOrderFragment.class, "20240510100001");
        assertTrue(shows(detail, "Omega 海马300腕表"));
        assertNotNull(Ui.text(detail, "已完成"));
        assertNotNull(Ui.text(detail, "28000.00元"));
        assertNotNull(Ui.text(detail, "95新"));
        // The list row writes the amount with a space before 元; the detail writes it without one.
        assertNotNull(Ui.text(list, "28000.00 元"));
        Ui.click(detail.findViewById(R.id.iv_back));
        Ui.back(list, detail);
        // After going back, the list must still show two decimals: 28000.000 must not appear.
        assertNull(Ui.text(list, "28000.000 元"));
        assertNotNull(Ui.text(list, "28000.00 元"));
        row(list, R.id.ll_pay, PayBuyerOrderFragment.class, "20240606200000");
    }

    @Test
    public void buyerPaysCancelsAndDeletes() {
        Activity types = orderTypes("13800000001");
        Activity list = open(types, R.id.tv_buyer_order);
        Activity detail = row(list, R.id.ll_pay, PayBuyerOrderFragment.class, "20240601200000");
        assertTrue(shows(detail, "鞋类清洗护理"));
        // On an unpaid buyer order, tv_right opens OrderPayActivity, which must show the 159.00
        // amount.
        Activity pay = open(detail, R.id.tv_right);
        assertTrue(pay instanceof OrderPayActivity);
        assertTrue(shows(pay, "159.00"));

        Ui.click(bar(detail.getWindow().getDecorView(), R.id.tv_left));
        assertTrue(Ui.until(() -> "订单取消成功".equals(Ui.toast())));
        // After cancelling, the same tv_right button turns into 删除.
        assertEquals("删除", ((TextView) bar(detail.getWindow().getDecorView(), R.id.tv_right)).getText().toString());
        // The order-type screen is still open, so a new list is started from it. The cancelled
        // order is then found in the all tab as 已取消.
        list = open(types, R.id.tv_buyer_order);
        detail = row(list, R.id.ll_all, AllBuyerOrderFragment.class, "20240601200000");
        assertTrue(shows(detail, "已取消"));
        Ui.click(bar(detail.getWindow().getDecorView(), R.id.tv_right));
        assertTrue(Ui.until(() -> "订单删除成功".equals(Ui.toast())));
        // A successful delete finishes the detail screen.
        assertTrue(detail.isFinishing());
    }

    @Test
    public void buyerReturnsAnItem() {
        Activity list = open(orderTypes("13800000001"), R.id.tv_buyer_order);
        Activity detail = row(list, R.id.ll_get, GetBuyerOrderFragment.class, "20240604200001");
        // 退货 is a button inside a goods row of the detail, not in the bottom bar. After the
        // request the detail must show 退货中.
        Ui.click(item(detail, "退货"));
        assertTrue(Ui.until(() -> "退货申请已提交".equals(Ui.toast())));
        assertTrue(shows(detail, "退货中"));
    }

    /** A bought order, shipped (sellerShipsAndTheBuyerTracksIt drives that screen) and passed by the centre: buyer and seller see its result, the buyer confirms. */
    @Test
    public void buyerAndSellerSeeTheAuthenticationResult() throws Exception {
        String order = "20240521100001";
        // Puts shipping data on the order and has the centre pass it (resultStatus "1"), both
        // through direct server calls. The buyer's list then shows the order in its receive tab.
        Ui.call("User", "UpdateExpressInfo", "type", "1", "orderId", order, "expressCompanyName", "顺丰速运", "expressNo", "SF52");
        assertEquals("处理成功", Ui.call("User", "CenterCheck", "type", "1", "id", order, "resultStatus", "1").getString("msg"));
        Activity list = open(orderTypes("13800000002"), R.id.tv_buyer_order);
        Activity detail = row(list, R.id.ll_get, GetBuyerOrderFragment.class, order);
        // The whole text of the goods row's button containing 鉴定成功, used below as the expected
        // line on the result page.
        String line = item(detail, "鉴定成功").getText().toString();
        Activity web = Ui.next(detailClick(detail, "鉴定结果"));
        assertNotNull(Ui.text(web, "鉴定结果"));
        // The result screen is a WebView; its shadow gives the last URL it was told to load.
        String url = shadowOf((android.webkit.WebView) web.findViewById(R.id.web_view)).getLastLoadedUrl();
        // Fetches that URL and reads the whole body: the \A delimiter makes next() return
        // everything. The page must contain the item name, a full-width colon and the button text
        // read above.
        try (java.util.Scanner page = new java.util.Scanner(new java.net.URL(url).openStream(), "UTF-8")) {
            assertTrue(url, page.useDelimiter("\\A").next().contains("Tiffany T系列项链：" + line));
        }
        Ui.click(bar(detail.getWindow().getDecorView(), R.id.tv_right));
        assertTrue(Ui.until(() -> "确认收货成功".equals(Ui.toast())));

        // 13800000001 sold this order. After the buyer confirms receipt it sits in the seller's
        // finished tab, and the seller's result button must pass the same URL as the url extra.
        list = open(orderTypes("13800000001"), R.id.tv_saler_order);
        detail = row(list, R.id.ll_finish, FinishSalerOrderFragment.class, order);
        assertEquals(url, Ui.next(detailClick(detail, "鉴定结果")).getIntent().getStringExtra("url"));
    }

    private static Activity detailClick(Activity a, String text) {
        // Returns the same activity, so Ui.next on the result gives the screen this click opened.
        Ui.click(item(a, text));
        return a;
    }

    @Test
    public void buyerReviewsAnItem() {
        Activity list = open(orderTypes("13800000001"), R.id.tv_buyer_order);
        Activity detail = row(list, R.id.ll_finish, FinishBuyerOrderFragment.class, "20240510100001");
        Activity review = Ui.next(detailClick(detail, "评价"));
        assertNotNull(Ui.text(review, "Omega 海马300腕表"));
        Ui.click(review.findViewById(R.id.bt_submit));
        // Submitting is checked in order: empty content, then a rating of 0, then success with 4
        // stars.
        assertEquals("请输入评价内容", Ui.toast());
        // System.nanoTime makes the text unique, so finding it on the goods page proves this
        // review was saved, not an older one.
        String words = "表况很好" + System.nanoTime();
        type(review, R.id.et_content, words);
        ((RatingBar) review.findViewById(R.id.rb_star)).setRating(0);
        Ui.click(review.findViewById(R.id.bt_submit));
        assertEquals("请选择评分", Ui.toast());
        ((RatingBar) review.findViewById(R.id.rb_star)).setRating(4);
        Ui.click(review.findViewById(R.id.bt_submit));
        assertTrue(Ui.until(() -> "评价成功".equals(Ui.toast())));
        assertTrue(review.isFinishing());

        ListView goods = (ListView) detail.findViewById(R.id.lv_order_goods);
        // The first goods row of the detail opens the item's GoodsDetailsActivity, where the new
        // review must be listed.
        Ui.tapRow(goods, 0);
        Activity page = Ui.next(detail);
        assertTrue(page instanceof GoodsDetailsActivity);
        assertTrue(shows(page, words));
    }

    @Test
    public void buyerTracksLogistics() {
        Activity list = open(orderTypes("13800000001"), R.id.tv_buyer_order);
        Activity detail = row(list, R.id.ll_finish, FinishBuyerOrderFragment.class, "20240510100001");
        assertTrue(shows(detail, "查看物流"));
        Activity wuliu = open(detail, R.id.tv_right);
        assertNotNull(Ui.text(wuliu, "物流查看"));
        // Both waybill numbers and the signed-for line must be listed, along with the item name
        // and the order number.
        assertTrue(shows(wuliu, "SF1000002"));
        assertNotNull(Ui.text(wuliu, "SF1000001"));
        assertNotNull(Ui.text(wuliu, "2024-05-14 15:00   已签收"));
        assertNotNull(Ui.text(wuliu, "Omega 海马300腕表"));
        assertNotNull(Ui.text(wuliu, "20240510100001"));
    }

    @Test
    public void serviceOrders() {
        Activity list = open(orderTypes("13800000001"), R.id.tv_serve_order);
        assertNotNull(Ui.text(list, "已购服务订单"));
        assertTrue(shows(list, "使用中"));
        Activity detail = row(list, R.id.ll_finish, FinishServeFragment.class, "20240603200001");
        assertNotNull(Ui.text(detail, "服务订单详情"));
        assertTrue(shows(detail, "已使用"));
        // A finished service order can be reviewed. It needs only content and a 5-star rating
        // here.
        Activity review = Ui.next(detailClick(detail, "评价"));
        assertNotNull(Ui.text(review, "名表鉴定"));
        type(review, R.id.et_content, "服务周到");
        ((RatingBar) review.findViewById(R.id.rb_star)).setRating(5);
        Ui.click(review.findViewById(R.id.bt_submit));
        assertTrue(Ui.until(() -> "评价成功".equals(Ui.toast())));

        // An unpaid service order, opened as the serve fragments open their rows.
        Intent unpaid = new Intent().putExtra("order_status", "待支付").putExtra("orderid", "20240602200001");
        // Opens the detail the way the service list opens rows, with the order_status and orderid
        // extras.
        detail = Ui.start(ServeOrderDetailActivity.class, unpaid);
        assertTrue(shows(detail, "399.00元"));
        // On unpaid service orders the buttons are the other way round from buyer goods orders:
        // tv_left pays and tv_right cancels. The pay screen prefills et_yu_e with 399.00.
        final Activity pay = open(detail, R.id.tv_left);
        assertTrue(pay instanceof OrderPayActivity);
        assertTrue(Ui.until(() -> "399.00".equals(((EditText) pay.findViewById(R.id.et_yu_e)).getText().toString())));
        Ui.click(bar(detail.getWindow().getDecorView(), R.id.tv_right));
        assertTrue(Ui.until(() -> "订单已取消".equals(Ui.toast())));
        // Reopened with the same extras, which still say 待支付, the screen must show 已取消. The status
        // shown comes from the loaded order, not from the extra, and tv_left now deletes.
        detail = Ui.start(ServeOrderDetailActivity.class, unpaid);
        assertTrue(shows(detail, "已取消"));
        Ui.click(bar(detail.getWindow().getDecorView(), R.id.tv_left));
        assertTrue(Ui.until(() -> "订单已删除".equals(Ui.toast())));
    }

    @Test
    public void sellerOrdersByStateAndDetail() {
        Activity list = open(orderTypes("13800000002"), R.id.tv_saler_order);
        assertNotNull(Ui.text(list, "卖家订单管理"));
        Activity detail = row(list, R.id.ll_finish, FinishSalerOrderFragment.class, "20240510100001");
        // Waits until both addresses and the centre name are shown. These come from the loaded
        // detail, not from the list row.
        assertTrue(shows(detail, "湖北省武汉市洪山区珞喻路1号鉴定中心"));
        assertNotNull(Ui.text(detail, "小鹰鉴定中心"));
        assertNotNull(Ui.text(detail, "湖北省武汉市洪山区珞喻路100号"));
        assertNotNull(Ui.text(detail, "28000.00元"));
    }

    @Test
    public void sellerChangesThePriceAndTheBuyerPaysIt() {
        Activity list = open(orderTypes("13800000002"), R.id.tv_saler_order);
        Activity detail = row(list, R.id.ll_pay, PaySalerOrderFragment.class, "20240606200001");
        assertTrue(shows(detail, "￥2100.00"));
        // Repeated twice, and both passes must give 1999.75: 2100.00 minus 100.25. So the discount
        // applies to the unchanged goods amount each time instead of stacking on the previous
        // total, which would give 1899.50.
        for (int i = 0; i < 2; i++) {
            Activity edit = open(detail, R.id.tv_modify_price);
            assertNotNull(Ui.text(edit, "订单金额编辑"));
            type(edit, R.id.et_youhui_money, "100.25");
            // The new amount appears as soon as the discount is typed, before saving.
            assertEquals("1999.75", ((TextView) edit.findViewById(R.id.tv_new_goods_money)).getText().toString());
            Ui.click(edit.findViewById(R.id.btn_save));
            assertTrue(Ui.until(() -> "金额修改成功".equals(Ui.toast())));
            // Robolectric does not deliver activity results by itself, so the editor's result
            // intent is handed to the detail. Only then does the detail show 1999.75元.
            shadowOf(detail).receiveResult(edit.getIntent(), Activity.RESULT_OK, shadowOf(edit).getResultIntent());
            assertNotNull(Ui.text(detail, "1999.75元"));
        }
        // The buyer's unpaid order must carry the seller's new amount, both on its detail and on
        // the pay screen.
        list = open(orderTypes("13800000001"), R.id.tv_buyer_order);
        detail = row(list, R.id.ll_pay, PayBuyerOrderFragment.class, "20240606200000");
        assertTrue(shows(detail, "1999.75元"));
        Activity pay = open(detail, R.id.tv_right);
        assertNotNull(Ui.text(pay, "1999.75"));
    }

    @Test
    public void sellerShipsAndTheBuyerTracksIt() {
        Activity list = open(orderTypes("13800000002"), R.id.tv_saler_order);
        Activity detail = row(list, R.id.ll_send, SendSalerOrderFragment.class, "20240605200001");
        assertTrue(shows(detail, "待发货"));
        Activity add = open(detail, R.id.tv_add_wuliu);
        assertNotNull(Ui.text(add, "物流编辑"));
        // The shipping form checks in order: no company, then no waybill number.
        Ui.click(add.findViewById(R.id.btn_sure));
        assertEquals("请您先选择物流公司", Ui.toast());
        courier(add, 1, "圆通速递");
        Ui.click(add.findViewById(R.id.btn_sure));
        assertEquals("请您先填写物流单号", Ui.toast());
        // A unique waybill number, so the buyer's logistics screen can only match this submission.
        String no = "YT" + System.nanoTime();
        type(add, R.id.et_wuliu_no, no);
        Ui.click(add.findViewById(R.id.btn_sure));
        assertTrue(Ui.until(() -> "物流信息已提交".equals(Ui.toast())));

        list = open(orderTypes("13800000001"), R.id.tv_buyer_order);
        // Once shipped, the buyer finds the order in the 鉴定 tab. tv_right there opens logistics,
        // which shows the number and the chosen company.
        detail = row(list, R.id.ll_jianding, JiandingBuyerOrderFragment.class, "20240605200001");
        Activity wuliu = open(detail, R.id.tv_right);
        assertTrue(shows(wuliu, no));
        assertNotNull(Ui.text(wuliu, "圆通速递"));
    }

    /** Screens opened as their callers open them, on orders in the wrong state or of another user. */
    @Test
    public void refusalsAndLoadFailures() {
        Ui.login("13800000002", "123456");
        // As 13800000002, the seller detail of an order this account bought fails to load and
        // toasts 订单信息获取失败.
        Ui.start(SalerOrderDetailActivity.class, new Intent().putExtra("order_status", "待发货").putExtra("orderid", "20240521100001"));
        assertTrue(Ui.until(() -> "订单信息获取失败".equals(Ui.toast())));

        // Extras as the detail passes them for a finished order.
        Intent price = new Intent().putExtra("order_id", "20240510100001").putExtra("goods_money", "28000.00")
                .putExtra("other_money", "0.00").putExtra("yunfei", "包邮").putExtra("zongji", "28000.00元");
        Activity edit = Ui.start(ModifyOrderMoneyActivity.class, price);
        type(edit, R.id.et_youhui_money, "30000");
        // A discount larger than the goods amount floors the new amount at zero, shown with one
        // decimal as "0.0". Example: 28000.00 minus 30000 gives "0.0".
        assertEquals("0.0", ((TextView) edit.findViewById(R.id.tv_new_goods_money)).getText().toString());
        type(edit, R.id.et_youhui_money, "10");
        Ui.click(edit.findViewById(R.id.btn_save));
        // The server refuses repricing this order. The editor toasts a failure and stays open.
        assertTrue(Ui.until(() -> "金额修改失败".equals(Ui.toast())));
        assertFalse(edit.isFinishing());

        Activity add = Ui.start(AddWuliuActivity.class, new Intent().putExtra("type", "1").putExtra("orderId", "20240510100001"));
        courier(add, 0, "顺丰速运");
        type(add, R.id.et_wuliu_no, "SF42");
        Ui.click(add.findViewById(R.id.btn_sure));
        // Shipping a finished order is refused with 当前状态不可发货, and the form stays open.
        assertTrue(Ui.until(() -> "当前状态不可发货".equals(Ui.toast())));
        assertFalse(add.isFinishing());

        Ui.login("13800000001", "123456");
        Ui.start(ServeOrderDetailActivity.class, new Intent().putExtra("order_status", "使用中").putExtra("orderid", "0"));
        // The service detail words its failure as 获取订单信息失败, while the buyer and seller details say
        // 订单信息获取失败.
        assertTrue(Ui.until(() -> "获取订单信息失败".equals(Ui.toast())));
        // Here order_status is "2", a code rather than a label. The order belongs to the other
        // account, so loading fails.
        Ui.start(BuyerOrderDetailActivity.class, new Intent().putExtra("order_status", "2").putExtra("orderid", "20240521100001"));
        assertTrue(Ui.until(() -> "订单信息获取失败".equals(Ui.toast())));
    }
}
