/*
 * Robolectric tests that drive the goods publishing, editing and consignment screens against the
 * server that Ui talks to; setUp calls Ui.server before each test. Most tests register and log in
 * a fresh user, seed goods through Ui.call on the HomePage and User services, then click through
 * the screens and check texts, toasts and started intents. A screen opened by another is built
 * from the intent Robolectric recorded for it, and results are handed back with receiveResult, so
 * a caller only refreshes after that or after a pause and resume. fromMyTab and next reach
 * screens; pick, chooseCategory and addPhoto fill the publish form; tapRow, open and page find
 * list rows.
 */
package com.bm.maotouying;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.TextView;

import com.bm.maotouying.activity.FaBuShangpinActivity;
import com.bm.maotouying.activity.GoodsDetailsActivity;
import com.bm.maotouying.activity.IssueShoppingChoose2;
import com.bm.maotouying.activity.JiShouGoodsActivity;
import com.bm.maotouying.activity.JimaiXiangqingActivity;
import com.bm.maotouying.activity.LoginActivity;
import com.bm.maotouying.activity.SaleGoodsActivity;
import com.bm.maotouying.activity.WebActivity;
import com.bm.maotouying.fragment.*;
import com.bm.maotouying.pic.Bimp;
import com.bm.maotouying.pic.TestPicActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Random;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

@RunWith(RobolectricTestRunner.class)
public class PublishTest {

    @Before
    public void setUp() {
        Ui.server();
    }


    /** Registers a fresh user and logs in as them through the login screen; returns the user id. */
    private static String newUser() {
        // nextInt(89999999) yields 0 to 89999998, so the suffix runs from 10000000 to 99999998 and
        // is always eight digits, e.g. a draw of 42 gives 13910000042.
        String phone = "139" + (10000000 + new Random().nextInt(89999999));
        // The register reply is ignored; the user id is whatever Ui.login returns for the same
        // phone and password.
        Ui.call("RegisterLogin", "AppRegister", "mobile", phone, "password", "123456");
        return Ui.login(phone, "123456");
    }

    /** Goods of the user in a given consignment state: added, then moved on by the centre. */
    private static String consigned(String uid, String name, int state) {
        // Added as a consignment (sellType 1) with originalPrice 6000 and sellingPrice 5000, which
        // the consignment details later show as 6000.0 and 5000.0; the id is the reply's data
        // field, or empty if it is absent.
        String id = Ui.call("HomePage", "AddGoods", "userId", uid, "goodsName", name, "sellingPrice", "5000",
                "originalPrice", "6000", "sellType", "1", "chengse", "95新", "goodsImg", "").optString("data");
        // Each step moves the goods one state on: step 1 records shipping, every other step is a
        // centre approval. State 0 leaves it just added, 1 gives one approval, and 4 runs
        // approval, shipping, approval, approval.
        for (int s = 0; s < state; s++) {
            if (s == 1) {
                Ui.call("User", "UpdateExpressInfo", "type", "0", "goodsId", id, "expressCompanyName", "顺丰速运",
                        "expressNo", "SF1");
            } else {
                Ui.call("User", "CenterCheck", "type", "0", "id", id, "resultStatus", "1");
            }
        }
        return id;
    }

    private static void tapRow(Activity screen, String text) {
        tapRow(screen.getWindow().getDecorView(), text);
    }

    /**
     * The text must sit inside an AdapterView: the loop climbs parents until it reaches the direct
     * child of one, so the click lands on the row the list owns, not on a view inside it. The text
     * is the assertion message, so a failed wait names the missing row.
     */
    private static void tapRow(View root, String text) {
        assertTrue(text, Ui.until(() -> Ui.shown(root, text) != null));
        View row = Ui.shown(root, text);
        while (!(row.getParent() instanceof AdapterView)) {
            row = (View) row.getParent();
        }
        Ui.click(row);
        // The condition is already true, so this call adds only whatever Ui.until does besides
        // checking it; its result is ignored.
        Ui.until(() -> true);
    }

    /** Opens the picker the form started for a result, taps a row and hands the result back. */
    private static void pick(Activity form, String row) {
        // The request is captured before the picker is opened so its intent can later route the
        // picker's answer back to the form.
        ShadowActivity.IntentForResult asked = shadowOf(form).getNextStartedActivityForResult();
        final Activity picker = Ui.next(form);
        assertTrue(row, Ui.until(() -> Ui.text(picker, row) != null));
        tapRow(picker, row);
        // The picker has to close itself after the tap; its result code and data are read only
        // after that.
        assertTrue(picker.isFinishing());
        // Delivers the picker's code and data to the form as the answer to the captured request,
        // which is how the form learns the choice.
        shadowOf(form).receiveResult(asked.intent, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
    }

    /** A screen opened from an entry of the my tab, reached from the launcher. */
    private static <T extends Activity> ActivityController<T> fromMyTab(int entry, Class<T> type) {
        // StartTest.launch supplies the main screen; the tab click shows the my page so the entry
        // view can be clicked.
        Activity main = StartTest.launch();
        Ui.click(main.findViewById(R.id.tv_tab_my));
        Ui.click(main.findViewById(entry));
        return next(main, type);
    }

    private static <T extends Activity> ActivityController<T> next(Activity from, Class<T> type) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        // Fails unless the screen started is exactly the expected class; an intent without a
        // component would fail here too.
        assertEquals(type.getName(), intent.getComponent().getClassName());
        // setup runs the activity through create, start and resume with the started intent, as the
        // real navigation would.
        return Robolectric.buildActivity(type, intent).setup();
    }

    private static void addPhoto(ActivityController<FaBuShangpinActivity> form) throws Exception {
        // The last cell of the photo grid is tapped, which must start TestPicActivity; that picker
        // is never run.
        AdapterView<?> grid = (AdapterView<?>) form.get().findViewById(R.id.gv_img);
        Ui.tapRow(grid, grid.getAdapter().getCount() - 1);
        assertEquals(TestPicActivity.class.getName(),
                shadowOf(form.get()).getNextStartedActivity().getComponent().getClassName());
        // Instead a 40 by 40 PNG is written to the cache dir under a nanoTime name, so repeated
        // calls make distinct files.
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), "pic_" + System.nanoTime() + ".png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // The path goes straight into Bimp.selectedPaths, and pause then resume makes the form run
        // its resume step again so it sees the new entry.
        Bimp.selectedPaths.add(file.getAbsolutePath());
        form.pause().resume();
    }

    /** Fills the form through its pickers (bag / handbag / Gucci, 9成新, 女士) and submits it. */
    private static void fillAndSubmit(ActivityController<FaBuShangpinActivity> form, String name) throws Exception {
        FaBuShangpinActivity screen = form.get();
        // Photo and category come first; the condition and people fields each open a picker whose
        // answer pick hands back.
        addPhoto(form);
        chooseCategory(form);
        Ui.click(screen.findViewById(R.id.tv_chengse));
        pick(screen, "9成新");
        Ui.click(screen.findViewById(R.id.tv_renqun));
        pick(screen, "女士");
        ((EditText) screen.findViewById(R.id.et_name)).setText(name);
        ((EditText) screen.findViewById(R.id.et_price)).setText("4200");
        ((EditText) screen.findViewById(R.id.et_miaoshu)).setText("九成新，配件齐全");
        Ui.click(screen.findViewById(R.id.bt_submit));
        // Submitting has to finish the form; the last toast is the failure message, so a rejected
        // submit shows its reason.
        assertTrue(Ui.toast(), Ui.until(() -> screen.isFinishing()));
    }

    /**
     * The category chain: category, then sub-category, then brand (left once by its back arrow and opened again),
     * which hands the choice back to the form.
     */
    private static void chooseCategory(ActivityController<FaBuShangpinActivity> form) {
        FaBuShangpinActivity screen = form.get();
        // Each level is a separate screen opened from the one before, found with Ui.next once its
        // row text has loaded.
        Ui.click(screen.findViewById(R.id.tv_fenlei));
        Activity sorts = Ui.next(screen);
        assertTrue(Ui.until(() -> Ui.text(sorts, "包袋") != null));
        tapRow(sorts, "包袋");
        Activity inside = Ui.next(sorts);
        assertTrue(Ui.until(() -> Ui.text(inside, "手提包") != null));
        tapRow(inside, "手提包");
        // The sub-category tap opens IssueShoppingChoose2, built here by hand; its back arrow is
        // clicked and it is torn down, and tapping the same row again must open the brand screen
        // anew.
        ActivityController<IssueShoppingChoose2> back = Robolectric.buildActivity(IssueShoppingChoose2.class,
                shadowOf(inside).getNextStartedActivity()).setup();
        Ui.click(back.get().findViewById(R.id.item_back));
        back.pause().stop().destroy();
        tapRow(inside, "手提包");
        Activity brand = Ui.next(inside);
        assertTrue(Ui.until(() -> Ui.text(brand, "Gucci/古驰") != null));
        tapRow(brand, "Gucci/古驰");
        // The brand screen returns no result; it starts the form again, so its intent reaches the
        // already open form through newIntent.
        form.newIntent(shadowOf(brand).getNextStartedActivity());
        assertEquals("包袋/手提包 Gucci/古驰", text(screen, R.id.tv_fenlei) + " " + text(screen, R.id.tv_pinpai));
    }

    /**
     * Returns the view of the first fragment of the given type, so that fragment must already be
     * added; otherwise the test fails naming the class.
     */
    private static View page(FragmentActivity screen, Class<? extends Fragment> type) {
        for (Fragment f : screen.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(f)) {
                return f.getView();
            }
        }
        throw new AssertionError("no page " + type.getSimpleName());
    }

    @Test
    public void publishTabPublishesGoodsThatShowInMySalesAndSearch() throws Exception {
        String uid = newUser();
        Activity main = StartTest.launch();
        Ui.click(main.findViewById(R.id.rl_tab_fabu));
        // The publish tab shows its steps before the publish button is used.
        assertTrue(Ui.until(() -> Ui.text(main, "第一步：填写商品信息并上传图片") != null));
        Ui.click(main.findViewById(R.id.bt_fabu));
        ActivityController<FaBuShangpinActivity> form = next(main, FaBuShangpinActivity.class);
        // These titles tell the personal-sale form apart from the consignment form reached from
        // the home screen.
        assertNotNull(Ui.text(form.get(), "发布商品"));
        assertNotNull(Ui.text(form.get(), "个人售卖"));
        // Appending the user id makes the name unique, which lets the search below expect a count
        // of exactly 1.
        String name = "发布测试包" + uid;
        fillAndSubmit(form, name);
        assertEquals("发布成功，等待审核", Ui.toast());

        Ui.click(main.findViewById(R.id.tv_tab_my));
        Ui.click(main.findViewById(R.id.tv_sale_goods));
        // The new user's sales list must show the goods, still pending review.
        Activity sales = Ui.next(main);
        assertTrue(Ui.until(() -> Ui.text(sales, name) != null));
        assertNotNull(Ui.text(sales, "待审核"));

        // Once the centre has reviewed it, buyers find it.
        String id = Ui.call("User", "GetMySellGoodsList", "type", "1", "userId", uid).getJSONArray("data")
                .getJSONObject(0).getString("Id");
        // The id comes from the new user's sell list, where this goods is the only row; the
        // centre's approval is what the search then depends on.
        Ui.call("User", "CenterCheck", "type", "0", "id", id, "resultStatus", "1");
        assertEquals(1, Ui.call("HomePage", "GetSearchResultList", "keywords", name, "type", "1").getInt("count"));
        JSONObject g = Ui.call("HomePage", "GetGoodsModelByGoodsId", "goodsId", id).getJSONObject("data");
        // Prices come back as doubles, so 4200 typed into the form reads 4200.0; the other fields
        // are the picker choices and the description typed in fillAndSubmit.
        assertEquals("Gucci 手提包 9成新 女士 九成新，配件齐全 4200.0", g.get("brandEnglishName") + " "
                + g.get("goodsTypeDetailsName") + " " + g.get("chengse") + " " + g.get("forPeople") + " "
                + g.get("description") + " " + g.get("sellingPrice"));
    }

    @Test
    public void homeConsignmentIsSentToTheCentreAndShowsInMyConsignments() throws Exception {
        String uid = newUser();
        Activity main = StartTest.launch();
        // The home page's consignment entry leads to its own step screen and the same publish
        // form, opened as a consignment.
        Ui.click(main.findViewById(R.id.tv_jishou));
        Activity jishou = Ui.next(main);
        assertTrue(Ui.until(() -> Ui.text(jishou, "第一步：提交寄卖申请") != null));
        Ui.click(jishou.findViewById(R.id.bt_fabu));
        ActivityController<FaBuShangpinActivity> form = next(jishou, FaBuShangpinActivity.class);
        assertNotNull(Ui.text(form.get(), "寄售商品"));
        assertNotNull(Ui.text(form.get(), "中心寄卖"));
        String name = "寄售测试表" + uid;
        fillAndSubmit(form, name);
        assertEquals("发布成功，等待审核", Ui.toast());

        Ui.click(main.findViewById(R.id.tv_tab_my));
        Ui.click(main.findViewById(R.id.tv_jishou_goods));
        Activity mine = Ui.next(main);
        assertTrue(Ui.until(() -> Ui.text(mine, name) != null));
        tapRow(mine, name);
        Activity detail = Ui.next(mine);
        assertTrue(Ui.until(() -> Ui.text(detail, name) != null && Ui.text(detail, "待审核") != null));
        // The form takes one price and both money fields of the consignment details show it, 4200
        // becoming 4200.0.
        assertEquals("4200.0 4200.0 9成新", text(detail, R.id.tv_qidai_money) + " "
                + text(detail, R.id.tv_xieshang_money) + " " + text(detail, R.id.tv_chengse));
    }

    /**
     * Throws ClassCastException unless the id names a TextView; an EditText is one, so form fields
     * can be read too.
     */
    private static String text(Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    /** Opens a row of a list screen that starts its details for a result. */
    private static ShadowActivity.IntentForResult open(Activity list, View page, String name) {
        // Waits on the page view, not the whole activity, so rows on other tabs are not matched;
        // the list must have started details for a result, otherwise the returned request is null.
        assertTrue(name, Ui.until(() -> Ui.text(page, name) != null));
        tapRow(page, name);
        return shadowOf(list).getNextStartedActivityForResult();
    }

    @Test
    public void publishGatesAndFormChecks() throws Exception {
        // No user is registered here, so the first complete publish attempt hits the login gate.
        Activity main = StartTest.launch();
        Ui.click(main.findViewById(R.id.rl_tab_fabu));
        View tick = main.findViewById(R.id.iv_xieyi);
        // The agreement tick starts checked, shown with the gou drawable; the first click clears
        // it.
        assertEquals(R.drawable.gou, shadowOf(((android.widget.ImageView) tick).getDrawable()).getCreatedFromResId());
        Ui.click(tick);
        Ui.click(main.findViewById(R.id.bt_fabu));
        assertEquals("您还未勾选小鹰鉴定服务协议", Ui.toast());
        Ui.click(tick);
        Ui.click(main.findViewById(R.id.bt_fabu));
        // With the tick restored the next gate is login, which must start LoginActivity.
        assertEquals("您还未登录，请先登录！", Ui.toast());
        assertEquals(LoginActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());

        // Once logged in, the same button opens the form.
        Ui.login("13800000001", "123456");
        Ui.click(main.findViewById(R.id.bt_fabu));
        ActivityController<FaBuShangpinActivity> form = next(main, FaBuShangpinActivity.class);
        FaBuShangpinActivity screen = form.get();
        // Each submit reports only the first missing field: after the name message the name is set
        // to 0, after the price message the price; the category message sets the price again,
        // since 名称 is not in it, which changes nothing.
        String[] checks = {"请输入商品名称", "请输入商品价格", "请选择商品分类"};
        for (String check : checks) {
            Ui.click(screen.findViewById(R.id.bt_submit));
            assertEquals(check, Ui.toast());
            ((EditText) screen.findViewById(check.contains("名称") ? R.id.et_name : R.id.et_price)).setText("0");
        }
        // The brand field refuses to open before a category is chosen.
        Ui.click(screen.findViewById(R.id.tv_pinpai));
        assertEquals("请先选择商品分类", Ui.toast());
        chooseCategory(form);
        Ui.click(screen.findViewById(R.id.bt_submit));
        // Checks run in the order name, price, category, condition, photo, then the rest, each
        // empty one stopping the submit.
        assertEquals("请选择商品成色", Ui.toast());
        Ui.click(screen.findViewById(R.id.tv_chengse));
        pick(screen, "全新");
        Ui.click(screen.findViewById(R.id.bt_submit));
        assertEquals("请添加商品图片", Ui.toast());
        addPhoto(form);
        Ui.click(screen.findViewById(R.id.bt_submit));
        // The last message is awaited rather than read at once; the people field was never picked,
        // so the form stays open.
        assertTrue(Ui.until(() -> "请将商品信息填写完整".equals(Ui.toast())));
        assertTrue(!screen.isFinishing());

        // The consignment entry has the same agreement gate; one click clears its tick, so that
        // tick also starts checked.
        Ui.click(main.findViewById(R.id.tv_tab_main));
        Ui.click(main.findViewById(R.id.tv_jishou));
        Activity jishou = Ui.next(main);
        Ui.click(jishou.findViewById(R.id.iv_xieyi));
        Ui.click(jishou.findViewById(R.id.bt_fabu));
        assertEquals("您还未勾选小鹰鉴定服务协议", Ui.toast());
    }

    @Test
    public void editMyGoodsFromItsDetails() throws Exception {
        String uid = newUser();
        // Added with raw ids for type, sub-type and brand and a photo on the local server, so the
        // form has to turn the ids into names.
        String id = Ui.call("HomePage", "AddGoods", "userId", uid, "goodsName", "编辑前" + uid, "sellingPrice", "3000",
                "sellType", "0", "goodsTypeId", "1", "goodsTypeDetailsId", "11", "brandId", "1", "chengse", "95新",
                "forPeople", "女士", "goodsImg", "http://127.0.0.1:" + Ui.PORT + "/uploads/g1a.png").optString("data");
        Activity sales = fromMyTab(R.id.tv_sale_goods, SaleGoodsActivity.class).get();
        assertTrue(Ui.until(() -> Ui.text(sales, "编辑前" + uid) != null));
        tapRow(sales, "编辑前" + uid);
        Activity details = Ui.next(sales);
        // The edit button is awaited until visible, since the details load before showing it.
        assertTrue(Ui.until(() -> details.findViewById(R.id.iv_editing).getVisibility() == View.VISIBLE));
        Ui.click(details.findViewById(R.id.iv_editing));
        ActivityController<FaBuShangpinActivity> form = next(details, FaBuShangpinActivity.class);
        FaBuShangpinActivity screen = form.get();
        assertTrue(Ui.until(() -> text(screen, R.id.et_name).equals("编辑前" + uid)));
        // Edit mode has its own title; ids 1, 11 and 1 come back as 包袋/手提包 and Gucci, and the
        // price 3000 as 3000.0.
        assertEquals("编辑商品 3000.0 包袋/手提包 Gucci 95新 女士", text(screen, R.id.item_title) + " " + text(screen, R.id.et_price)
                + " " + text(screen, R.id.tv_fenlei) + " " + text(screen, R.id.tv_pinpai) + " "
                + text(screen, R.id.tv_chengse) + " " + text(screen, R.id.tv_renqun));
        ((EditText) screen.findViewById(R.id.et_name)).setText("编辑后" + uid);
        Ui.click(screen.findViewById(R.id.bt_submit));
        assertTrue(Ui.until(() -> screen.isFinishing()));
        assertEquals("保存成功", Ui.toast());
        JSONObject g = Ui.call("HomePage", "GetGoodsModelByGoodsId", "goodsId", id).getJSONObject("data");
        // Only the name changed; condition and the brand and sub-type ids stay as added.
        assertEquals("编辑后" + uid + " 95新 1 11", g.getString("goodsName") + " " + g.getString("chengse") + " "
                + g.getString("brandId") + " " + g.getString("goodsTypeDetailsId"));
    }

    @Test
    public void mySalesTabsShowGoodsByState() {
        String uid = newUser();
        String[] names = {"待审" + uid, "在售" + uid, "下架" + uid};
        // The three goods take different paths: the first stays pending, the second is approved,
        // the third is approved and then set to status 3.
        for (int i = 0; i < 3; i++) {
            String id = Ui.call("HomePage", "AddGoods", "userId", uid, "goodsName", names[i], "sellingPrice", "100",
                    "sellType", "0").optString("data");
            if (i > 0) {
                Ui.call("User", "CenterCheck", "type", "0", "id", id, "resultStatus", "1");
            }
            if (i > 1) {
                Ui.call("HomePage", "UpdateGoodsStatus", "goodsId", id, "type", "3");
            }
        }
        FragmentActivity sales = fromMyTab(R.id.tv_sale_goods, SaleGoodsActivity.class).get();
        // tabs, states and pages line up by index with names, one tab per goods.
        int[] tabs = {R.id.ll_shenhe, R.id.ll_saling, R.id.ll_finish};
        String[] states = {"待审核", "售卖中", "已下架"};
        Class<?>[] pages = {ShenheSaleFragment.class, SalingFragment.class, XiajiaFragment.class};
        for (int i = 0; i < 3; i++) {
            Ui.click(sales.findViewById(tabs[i]));
            @SuppressWarnings("unchecked")
            View page = page(sales, (Class<? extends Fragment>) pages[i]);
            final String name = names[i];
            // Each page must show its own goods with that tab's state label and none of the other
            // two.
            assertTrue(name, Ui.until(() -> Ui.text(page, name) != null));
            assertNotNull(Ui.text(page, states[i]));
            for (String other : names) {
                assertTrue(other.equals(name) || Ui.text(page, other) == null);
            }
        }
        // A row on the off-shelf page opens the generic goods details screen.
        tapRow(page(sales, XiajiaFragment.class), names[2]);
        assertEquals(GoodsDetailsActivity.class.getName(),
                shadowOf(sales).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void myConsignmentCancelledThenReappliedThroughTheForm() throws Exception {
        String uid = newUser();
        String name = "寄卖取消" + uid;
        // State 0 leaves the goods pending, with the prices 6000 and 5000 set in consigned.
        consigned(uid, name, 0);
        ActivityController<JiShouGoodsActivity> list = fromMyTab(R.id.tv_jishou_goods, JiShouGoodsActivity.class);
        FragmentActivity mine = list.get();
        View all = page(mine, AllJishouFragment.class);
        // The list starts details for a result, so the request is kept to feed the details' answer
        // back.
        ShadowActivity.IntentForResult asked = open(mine, all, name);
        Activity detail = Ui.start(JimaiXiangqingActivity.class, asked.intent);
        assertTrue(Ui.until(() -> Ui.text(detail, "待审核") != null));
        // A pending consignment hides the contact-centre link and shows originalPrice then
        // sellingPrice.
        assertEquals(View.GONE, detail.findViewById(R.id.tv_lianxizhongxin).getVisibility());
        assertEquals("6000.0 5000.0", text(detail, R.id.tv_qidai_money) + " " + text(detail, R.id.tv_xieshang_money));
        Ui.click(Ui.text(detail, "取消寄卖"));
        assertTrue(Ui.until(() -> detail.isFinishing()));
        assertEquals("已取消寄卖", Ui.toast());
        // The details' result is delivered by hand and the list paused and resumed, after which
        // the same row must read 已取消.
        shadowOf(mine).receiveResult(asked.intent, shadowOf(detail).getResultCode(), shadowOf(detail).getResultIntent());
        list.pause().resume();
        assertTrue(Ui.until(() -> Ui.text(all, "已取消") != null));

        // The request variable is reused, so the final check below reopens the details of this
        // second request.
        asked = open(mine, all, name);
        Activity cancelled = Ui.start(JimaiXiangqingActivity.class, asked.intent);
        assertTrue(Ui.until(() -> Ui.text(cancelled, "申请寄卖") != null));
        assertNotNull(Ui.text(cancelled, "删除"));
        // A cancelled consignment offers to apply again, which opens the form filled from the
        // goods.
        Ui.click(Ui.text(cancelled, "申请寄卖"));
        ActivityController<FaBuShangpinActivity> form = next(cancelled, FaBuShangpinActivity.class);
        FaBuShangpinActivity screen = form.get();
        assertTrue(Ui.until(() -> text(screen, R.id.et_name).equals(name)));
        // Sale type and condition come from the goods; consigned never set a category or photo, so
        // submit asks for those in turn.
        assertEquals("中心寄卖 95新", text(screen, R.id.tv_sale_type) + " " + text(screen, R.id.tv_chengse));
        Ui.click(screen.findViewById(R.id.bt_submit));
        assertEquals("请选择商品分类", Ui.toast());
        chooseCategory(form);
        Ui.click(screen.findViewById(R.id.bt_submit));
        assertEquals("请添加商品图片", Ui.toast());
        addPhoto(form);
        Ui.click(screen.findViewById(R.id.bt_submit));
        assertTrue(Ui.until(() -> screen.isFinishing()));
        assertEquals("保存成功", Ui.toast());
        // Reopening with the same intent shows the reapplied goods pending review again.
        Activity again = Ui.start(JimaiXiangqingActivity.class, asked.intent);
        assertTrue(Ui.until(() -> Ui.text(again, "待审核") != null));
    }

    @Test
    public void consignmentActionsFollowItsState() {
        String uid = newUser();
        // One goods is taken to state 4, on sale at the centre, and one is cancelled straight
        // after being added.
        String selling = consigned(uid, "中心在售" + uid, 4);
        String gone = consigned(uid, "待删除" + uid, 0);
        Ui.call("HomePage", "CancelCenterSellGoods", "goodsId", gone);
        ActivityController<JiShouGoodsActivity> list = fromMyTab(R.id.tv_jishou_goods, JiShouGoodsActivity.class);
        FragmentActivity mine = list.get();
        View all = page(mine, AllJishouFragment.class);

        Activity detail = Ui.start(JimaiXiangqingActivity.class, open(mine, all, "中心在售" + uid).intent);
        assertTrue(Ui.until(() -> Ui.text(detail, "中心出售中") != null));
        // The appraisal entry opens WebActivity with a url ending in /result/ and the goods id.
        Ui.click(Ui.text(detail, "鉴定结果"));
        Intent web = shadowOf(detail).getNextStartedActivity();
        assertEquals(WebActivity.class.getName(), web.getComponent().getClassName());
        assertTrue(web.getStringExtra("url").endsWith("/result/" + selling));
        // Starting that web screen must show the same title text.
        assertNotNull(Ui.text(Ui.start(WebActivity.class, web), "鉴定结果"));

        ShadowActivity.IntentForResult asked = open(mine, all, "待删除" + uid);
        Activity cancelled = Ui.start(JimaiXiangqingActivity.class, asked.intent);
        assertTrue(Ui.until(() -> Ui.text(cancelled, "删除") != null));
        Ui.click(Ui.text(cancelled, "删除"));
        assertTrue(Ui.until(() -> cancelled.isFinishing()));
        assertEquals("删除成功", Ui.toast());
        // After the delete the result goes back and the list reloads; the deleted row must vanish
        // while the other stays.
        shadowOf(mine).receiveResult(asked.intent, shadowOf(cancelled).getResultCode(), shadowOf(cancelled).getResultIntent());
        list.pause().resume();
        assertTrue(Ui.until(() -> Ui.text(all, "待删除" + uid) == null && Ui.text(all, "中心在售" + uid) != null));
    }

    @Test
    public void shipConsignedGoodsToTheCentre() {
        String uid = newUser();
        String name = "待发货" + uid;
        // State 1 is one approval, leaving the goods waiting for the owner to ship it.
        consigned(uid, name, 1);
        FragmentActivity mine = fromMyTab(R.id.tv_jishou_goods, JiShouGoodsActivity.class).get();
        // Switches to the to-ship tab, whose fragment page then finds.
        Ui.click(mine.findViewById(R.id.ll_send));
        View send = page(mine, SendJishouFragment.class);
        ShadowActivity.IntentForResult asked = open(mine, send, name);
        Activity detail = Ui.start(JimaiXiangqingActivity.class, asked.intent);
        // With no tracking added, the logistics field shows the prompt to add it.
        assertTrue(Ui.until(() -> "未添加物流信息，请添加".equals(text(detail, R.id.tv_wuliu_show))
                && Ui.text(detail, "待发货") != null));
        Ui.click(Ui.text(detail, "确认发货"));
        // Confirming shipment opens the logistics screen for a result, which is fed back below.
        ShadowActivity.IntentForResult ship = shadowOf(detail).getNextStartedActivityForResult();
        Activity add = Ui.next(detail);
        // Submitting checks the company before the number.
        Ui.click(add.findViewById(R.id.btn_sure));
        assertEquals("请您先选择物流公司", Ui.toast());
        Ui.click(add.findViewById(R.id.lin_wuliu_name));
        // The company list is a popup window, read as the latest one the application shows.
        View popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        assertTrue(Ui.until(() -> Ui.text(popup, "顺丰速运") != null));
        tapRow(popup, "顺丰速运");
        Ui.click(add.findViewById(R.id.btn_sure));
        assertEquals("请您先填写物流单号", Ui.toast());
        ((EditText) add.findViewById(R.id.et_wuliu_no)).setText("SF" + uid);
        Ui.click(add.findViewById(R.id.btn_sure));
        assertTrue(Ui.until(() -> add.isFinishing()));
        assertEquals("物流信息已提交", Ui.toast());
        // The returned result alone fills the company and number fields without reloading the
        // details.
        shadowOf(detail).receiveResult(ship.intent, shadowOf(add).getResultCode(), shadowOf(add).getResultIntent());
        assertEquals("顺丰速运 SF" + uid, text(detail, R.id.tv_wuliu_name) + " " + text(detail, R.id.tv_wuliu_no));

        // A fresh details screen from the original request must show the shipped line, the
        // waiting-receipt state and the tracking link.
        Activity again = Ui.start(JimaiXiangqingActivity.class, asked.intent);
        // Details and tracking come in two replies.
        assertTrue(Ui.until(() -> Ui.text(again, "已发货：顺丰速运 SF" + uid) != null && Ui.text(again, "待收货") != null
                && Ui.text(again, "查看物流") != null));
    }
}
