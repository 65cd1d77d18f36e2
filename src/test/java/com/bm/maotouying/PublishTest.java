package com.bm.maotouying;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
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
import com.bm.maotouying.activity.JiShouGoodsActivity;
import com.bm.maotouying.activity.JimaiXiangqingActivity;
import com.bm.maotouying.activity.LoginActivity;
import com.bm.maotouying.activity.SaleGoodsActivity;
import com.bm.maotouying.activity.WebActivity;
import com.bm.maotouying.pic.Bimp;
import com.bm.maotouying.pic.TestPicActivity;
import com.bm.maotouying.util.SpUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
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

    /** A web method of the server stand-in, called the way the centre's own tools would (no screen here). */
    private static JSONObject call(String svc, String method, String... kv) {
        try {
            StringBuilder body = new StringBuilder();
            for (int i = 0; i < kv.length; i += 2) {
                body.append(i == 0 ? "" : "&").append(kv[i]).append('=').append(URLEncoder.encode(kv[i + 1], "UTF-8"));
            }
            HttpURLConnection c = (HttpURLConnection) new URL("http://127.0.0.1:" + Ui.PORT + "/" + svc
                    + "WebService.asmx/" + method).openConnection();
            c.setDoOutput(true);
            try (OutputStream out = c.getOutputStream()) {
                out.write(body.toString().getBytes("UTF-8"));
            }
            return new JSONObject(new java.util.Scanner(c.getInputStream(), "UTF-8").useDelimiter("\\A").next());
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    /** Registers a fresh user and logs in as them through the login screen; returns the user id. */
    private static String newUser() {
        String phone = "139" + (10000000 + new Random().nextInt(89999999));
        call("RegisterLogin", "AppRegister", "mobile", phone, "password", "123456");
        return Ui.login(phone, "123456");
    }

    /** Goods of the user in a given consignment state: added, then moved on by the centre. */
    private static String consigned(String uid, String name, int state) {
        String id = call("HomePage", "AddGoods", "userId", uid, "goodsName", name, "sellingPrice", "5000",
                "originalPrice", "6000", "sellType", "1", "chengse", "95新", "goodsImg", "").optString("data");
        for (int s = 0; s < state; s++) {
            if (s == 1) {
                call("User", "UpdateExpressInfo", "type", "0", "goodsId", id, "expressCompanyName", "顺丰速运",
                        "expressNo", "SF1");
            } else {
                call("User", "CenterCheck", "type", "0", "id", id, "resultStatus", "1");
            }
        }
        return id;
    }

    private static void tapRow(Activity screen, String text) {
        tapRow(screen.getWindow().getDecorView(), text);
    }

    private static void tapRow(View root, String text) {
        View row = Ui.text(root, text);
        assertNotNull(text, row);
        while (!(row.getParent() instanceof AdapterView)) {
            row = (View) row.getParent();
        }
        AdapterView<?> list = (AdapterView<?>) row.getParent();
        int pos = list.getPositionForView(row);
        list.performItemClick(row, pos, list.getItemIdAtPosition(pos));
        Ui.until(() -> true);
    }

    /** Opens the picker the form started for a result, taps a row and hands the result back. */
    private static void pick(Activity form, String row) {
        ShadowActivity.IntentForResult asked = shadowOf(form).getNextStartedActivityForResult();
        final Activity picker = Ui.start(classOf(asked.intent), asked.intent);
        assertTrue(row, Ui.until(() -> Ui.text(picker, row) != null));
        tapRow(picker, row);
        assertTrue(picker.isFinishing());
        shadowOf(form).receiveResult(asked.intent, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
    }

    @SuppressWarnings("unchecked")
    private static Class<? extends Activity> classOf(Intent intent) {
        try {
            return (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    private static ActivityController<FaBuShangpinActivity> form(Activity from) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(FaBuShangpinActivity.class.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(FaBuShangpinActivity.class, intent).setup();
    }

    private static void addPhoto(ActivityController<FaBuShangpinActivity> form) throws Exception {
        AdapterView<?> grid = (AdapterView<?>) form.get().findViewById(R.id.gv_img);
        int last = grid.getAdapter().getCount() - 1;
        grid.performItemClick(null, last, 0);
        assertEquals(TestPicActivity.class.getName(),
                shadowOf(form.get()).getNextStartedActivity().getComponent().getClassName());
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), "pic_" + System.nanoTime() + ".png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        Bimp.drr.add(file.getAbsolutePath());
        form.pause().resume();
    }

    /** Fills the form through its pickers (bag / handbag / Gucci, 9成新, 女士) and submits it. */
    private static void fillAndSubmit(ActivityController<FaBuShangpinActivity> form, String name) throws Exception {
        FaBuShangpinActivity screen = form.get();
        addPhoto(form);
        Ui.click(screen.findViewById(R.id.tv_fenlei));
        ShadowActivity.IntentForResult asked = shadowOf(screen).getNextStartedActivityForResult();
        Activity sorts = Ui.start(classOf(asked.intent), asked.intent);
        assertTrue(Ui.until(() -> Ui.text(sorts, "包袋") != null));
        tapRow(sorts, "包袋");
        Activity inside = Ui.next(sorts);
        assertTrue(Ui.until(() -> Ui.text(inside, "手提包") != null));
        tapRow(inside, "手提包");
        Activity brand = Ui.next(inside);
        assertTrue(Ui.until(() -> Ui.text(brand, "Gucci/古驰") != null));
        tapRow(brand, "Gucci/古驰");
        form.newIntent(shadowOf(brand).getNextStartedActivity());
        assertEquals("包袋/手提包", ((TextView) screen.findViewById(R.id.tv_fenlei)).getText().toString());
        assertEquals("Gucci/古驰", ((TextView) screen.findViewById(R.id.tv_pinpai)).getText().toString());
        Ui.click(screen.findViewById(R.id.tv_chengse));
        pick(screen, "9成新");
        Ui.click(screen.findViewById(R.id.tv_renqun));
        pick(screen, "女士");
        ((EditText) screen.findViewById(R.id.et_name)).setText(name);
        ((EditText) screen.findViewById(R.id.et_price)).setText("4200");
        ((EditText) screen.findViewById(R.id.et_miaoshu)).setText("九成新，配件齐全");
        Ui.click(screen.findViewById(R.id.bt_submit));
        assertTrue(Ui.toast(), Ui.until(() -> screen.isFinishing()));
    }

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
        assertTrue(Ui.until(() -> Ui.text(main, "第一步：填写商品信息并上传图片") != null));
        Ui.click(main.findViewById(R.id.bt_fabu));
        ActivityController<FaBuShangpinActivity> form = form(main);
        assertNotNull(Ui.text(form.get(), "发布商品"));
        assertNotNull(Ui.text(form.get(), "个人售卖"));
        String name = "发布测试包" + uid;
        fillAndSubmit(form, name);
        assertEquals("发布成功，等待审核", Ui.toast());

        Ui.click(main.findViewById(R.id.tv_tab_my));
        Ui.click(main.findViewById(R.id.tv_sale_goods));
        Activity sales = Ui.next(main);
        assertTrue(Ui.until(() -> Ui.text(sales, name) != null));
        assertNotNull(Ui.text(sales, "待审核"));

        // Once the centre has reviewed it, buyers find it by its brand and category.
        JSONObject mine = call("User", "GetMySellGoodsList", "type", "1", "userId", uid);
        String id = mine.getJSONArray("data").getJSONObject(0).getString("Id");
        call("User", "CenterCheck", "type", "0", "id", id, "resultStatus", "1");
        JSONObject found = call("HomePage", "GetSearchResultList", "keywords", "发布测试包" + uid, "type", "1");
        assertEquals(1, found.getInt("count"));
        JSONObject g = call("HomePage", "GetGoodsModelByGoodsId", "goodsId", id).getJSONObject("data");
        assertEquals("Gucci 手提包 9成新 女士 九成新，配件齐全 4200.0", g.getString("brandEnglishName") + " "
                + g.getString("goodsTypeDetailsName") + " " + g.getString("chengse") + " " + g.getString("forPeople")
                + " " + g.getString("description") + " " + g.getString("sellingPrice"));
    }

    @Test
    public void homeConsignmentIsSentToTheCentreAndShowsInMyConsignments() throws Exception {
        String uid = newUser();
        Activity main = StartTest.launch();
        Ui.click(main.findViewById(R.id.tv_jishou));
        Activity jishou = Ui.next(main);
        assertTrue(Ui.until(() -> Ui.text(jishou, "第一步：提交寄卖申请") != null));
        Ui.click(jishou.findViewById(R.id.bt_fabu));
        ActivityController<FaBuShangpinActivity> form = form(jishou);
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
        assertTrue(Ui.until(() -> Ui.text(detail, "待审核") != null));
        assertNotNull(Ui.text(detail, name));
        assertEquals("4200.0 4200.0 9成新", ((TextView) detail.findViewById(R.id.tv_qidai_money)).getText() + " "
                        + ((TextView) detail.findViewById(R.id.tv_xieshang_money)).getText() + " "
                        + ((TextView) detail.findViewById(R.id.tv_chengse)).getText());
    }
}
