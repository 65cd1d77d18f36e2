/*
 * Covers setting, changing and SMS recovery of the pay password, paying an order from the balance,
 * the cancelled Alipay and WeChat paths, and the wallet's balance, top-up and withdrawal screens.
 * Every test uses freshly registered accounts. State the screens cannot create, a balance or the
 * SMS code just sent, is written or read directly in stubserver.Api's static fields through
 * reflection. Outcomes are checked back through Ui.call: balance, pay password, unpaid-order
 * count. buyer chains freshUser, fund, a pay-password reset and a default address. payScreen walks
 * from the home tab through service detail, cart and order submit to the pay screen.
 */
package com.bm.maotouying;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.bm.maotouying.activity.BuyerOrderActivity;
import com.bm.maotouying.activity.InfoActivity;
import com.bm.maotouying.activity.PayPasswrodCzActivity;

import java.util.Random;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PayTest {

    @Before
    public void setUp() {
        // Runs before every test method, ahead of any Ui.call, reflection read or screen.
        Ui.server();
    }


    /** Registers a new user with password 123456; returns {id, phone}. */
    private static String[] freshUser() throws Exception {
        // "139" plus 10000000 + nextInt(90000000), which lies in 10000000..99999999, so the phone
        // always has 11 digits.
        String phone = "139" + (10000000 + new Random().nextInt(90000000));
        JSONObject r = Ui.call("RegisterLogin", "AppRegister", "mobile", phone, "password", "123456");
        // Status 0 means registered. On failure the message shows the whole reply.
        assertEquals(r.toString(), 0, r.getInt("status"));
        // The new user's Id, taken from data.Id, comes first, then the phone.
        return new String[]{r.getJSONObject("data").getString("Id"), phone};
    }

    private static Object store(String name) throws Exception {
        // Reads a static field of stubserver.Api by name. setAccessible lets it read a non-public
        // field, and get(null) works because the field is static.
        java.lang.reflect.Field f = Class.forName("stubserver.Api").getDeclaredField(name);
        f.setAccessible(true);
        return f.get(null);
    }

    /** Gives a user a balance in the server's store, as the seed does for its users (top-ups can't be paid here). */
    private static void fund(String id, double money) throws Exception {
        // Locks the Api class object, the same monitor any static synchronized method of Api
        // holds, while editing the store.
        synchronized (Class.forName("stubserver.Api")) {
            for (com.google.gson.JsonElement u : ((com.google.gson.JsonObject) store("db")).getAsJsonArray("users")) {
                // Sets money on the user whose Id matches. An unknown id changes nothing and
                // raises no error.
                if (u.getAsJsonObject().get("Id").getAsString().equals(id)) {
                    u.getAsJsonObject().addProperty("money", money);
                }
            }
        }
    }

    /** The SMS code the server sent to the phone. */
    private static String sms(String phone) throws Exception {
        // The codes map is keyed by phone. It gives null if no code was requested for that phone
        // yet.
        return (String) ((java.util.Map<?, ?>) store("codes")).get(phone);
    }

    private static String balance(String id) throws Exception {
        // The server formats the balance with one decimal, for example "301.0", while screens show
        // "500.00".
        return Ui.call("User", "GetMyAccountMoney", "loginUserId", id).getString("data");
    }

    private static boolean payPwd(String id, String pwd) throws Exception {
        // Status 0 means the server accepted the password as the current pay password.
        return Ui.call("User", "CheckPayPwd", "loginUserId", id, "PayPwd", pwd).getInt("status") == 0;
    }

    /** Logs in and goes from the launcher to the my tab. */
    private static Activity myTab(String phone) {
        Ui.login(phone, "123456");
        Activity main = StartTest.launch();
        Ui.click(main.findViewById(R.id.tv_tab_my));
        return main;
    }

    private static Activity open(Activity from, int id) {
        Ui.click(from.findViewById(id));
        return Ui.next(from);
    }

    private static void type(Activity a, int id, String text) {
        ((EditText) a.findViewById(id)).setText(text);
    }

    /** Taps the button and waits for the given toast. */
    private static void toast(Activity a, int button, final String expected) {
        // Clears earlier toasts first, so a repeated message such as 验证码已发送 must be raised anew by
        // this click.
        org.robolectric.shadows.ShadowToast.reset();
        Ui.click(a.findViewById(button));
        assertTrue(Ui.until(() -> expected.equals(Ui.toast())));
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /** A fresh user with a balance, pay password 123456 and a default address; returns {id, phone}. */
    private static String[] buyer(double money) throws Exception {
        String[] u = freshUser();
        fund(u[0], money);
        Ui.call("User", "ResetPayPwd", "userId", u[0], "payPwd", "123456");
        Ui.call("User", "AddReceiverAddress", "userId", u[0], "receiverName", "买家", "receiverMobile", u[1],
                "receiverAddress", "珞喻路1号", "provinceId", "2", "cityId", "201", "districtId", "20101");
        return u;
    }

    /** Home tab, 鉴定, the first service (199), 立即购买, the cart, 结算, 提交订单: the pay screen once the balance shows. */
    private static Activity payScreen(String phone) {
        Ui.login(phone, "123456");
        Activity list = open(StartTest.launch(), R.id.tv_jianding);
        final android.widget.GridView grid = (android.widget.GridView) list.findViewById(R.id.gv_jianding);
        // Waits for the grid's adapter to hold items, then taps row 0, the first service. Its name
        // is confirmed below.
        assertTrue(Ui.until(() -> grid.getAdapter() != null && grid.getAdapter().getCount() > 0));
        Ui.tapRow(grid, 0);
        final Activity detail = Ui.next(list);
        assertTrue(Ui.until(() -> Ui.text(detail, "奢侈品包袋鉴定") != null));
        Ui.click(detail.findViewById(R.id.tv_lijigoumai));
        assertTrue(Ui.until(() -> shadowOf(detail).peekNextStartedActivity() != null));
        final Activity cart = Ui.next(detail);
        // "结算 (1)" shows the one item just added is selected, so 结算 submits only that.
        assertTrue(Ui.until(() -> Ui.text(cart, "结算 (1)") != null));
        final Activity submit = open(cart, R.id.btn_jiesuan);
        assertTrue(Ui.until(() -> Ui.text(submit, "买家") != null));
        Ui.click(submit.findViewById(R.id.btn_submit_order));
        // Submitting finishes the submit screen and starts the pay screen. That screen is read
        // only after tv_yu_e has a balance, so the balance reply has arrived.
        assertTrue(Ui.until(() -> submit.isFinishing()));
        final Activity pay = Ui.next(submit);
        assertTrue(Ui.until(() -> text(pay, R.id.tv_yu_e).length() > 0));
        return pay;
    }

    private static int unpaidOrders(String id) throws Exception {
        // Counts only the first page of six unpaid orders. Up to six, the count is exact.
        return Ui.call("User", "GetBuyUserOrderList", "type", "1", "loginUserId", id, "pageSize", "6", "pageIndex", "1")
                .getJSONArray("data").length();
    }

    @Test
    public void setPayPasswordFromAccountAndSecurity() throws Exception {
        String[] u = buyer(0);
        // Fresh user via my tab, then account info, then tv_set_pay_pwd.
        Activity set = open(open(myTab(u[1]), R.id.tv_info), R.id.tv_set_pay_pwd);
        assertEquals("设置支付密码", text(set, R.id.item_title));
        // Checked in order: empty, shorter than 6, the two entries differing, then success.
        toast(set, R.id.bt_queren, "密码不能为空");
        type(set, R.id.ed_chongzhimia, "12345");
        type(set, R.id.ed_querenmima, "12345");
        toast(set, R.id.bt_queren, "密码不能小于6位");
        type(set, R.id.ed_chongzhimia, "123456");
        toast(set, R.id.bt_queren, "两次密码不一致");
        type(set, R.id.ed_chongzhimia, "654321");
        type(set, R.id.ed_querenmima, "654321");
        toast(set, R.id.bt_queren, "支付密码重置成功");
        assertTrue(set.isFinishing());
        // The new password must hold on the server and the old one must no longer pass.
        assertTrue(payPwd(u[0], "654321"));
        assertFalse(payPwd(u[0], "123456"));
    }

    @Test
    public void changePayPassword() throws Exception {
        String[] u = buyer(0);
        Activity info = open(myTab(u[1]), R.id.tv_info);
        // The info screen shows the logged-in phone.
        assertEquals(u[1], text(info, R.id.tv_phone));
        Activity amend = open(info, R.id.tv_pay_pwd);
        assertEquals("修改支付密码", text(amend, R.id.item_title));
        type(amend, R.id.et_old_pwd, "123456");
        type(amend, R.id.et_new_pwd, "654321");
        type(amend, R.id.et_new_pwd_again, "654321");
        toast(amend, R.id.btn_sure, "修改成功");
        assertTrue(amend.isFinishing());
        assertTrue(payPwd(u[0], "654321"));
    }

    @Test
    public void payPasswordChangeChecksItsFieldsAndTheOldPassword() throws Exception {
        String[] u = buyer(0);
        Activity amend = open(open(myTab(u[1]), R.id.tv_info), R.id.tv_pay_pwd);
        // Checked in order: missing fields, new password shorter than 6, the two new entries
        // differing, then a wrong old password. Only the last goes to the server and fails with
        // 修改失败.
        toast(amend, R.id.btn_sure, "请将信息填写完整");
        type(amend, R.id.et_old_pwd, "123456");
        type(amend, R.id.et_new_pwd, "65432");
        type(amend, R.id.et_new_pwd_again, "65432");
        toast(amend, R.id.btn_sure, "请输入6~12位密码");
        type(amend, R.id.et_new_pwd, "654321");
        toast(amend, R.id.btn_sure, "两次输入的新密码不一致");
        type(amend, R.id.et_old_pwd, "111111");
        type(amend, R.id.et_new_pwd_again, "654321");
        toast(amend, R.id.btn_sure, "修改失败");
        assertFalse(amend.isFinishing());
        // After the failed change the server still holds 123456.
        assertTrue(payPwd(u[0], "123456"));
    }

    @Test
    public void recoverPayPasswordBySms() throws Exception {
        // A fresh user without a pay password can still recover one by SMS.
        String[] u = freshUser();
        Activity find = open(open(open(myTab(u[1]), R.id.tv_info), R.id.tv_pay_pwd), R.id.tv_forgot_pay_pwd);
        assertEquals("找回支付密码", text(find, R.id.item_title));
        type(find, R.id.ed_phone, u[1]);
        toast(find, R.id.bt_getyanzhengma, "验证码已发送");
        // The code the server just stored for this phone, read straight from its map.
        type(find, R.id.ed_yanzhengma, sms(u[1]));
        Activity reset = open(find, R.id.bt_xiayibu);
        assertEquals("重置支付密码", text(reset, R.id.item_title));
        type(reset, R.id.ed_chongzhimia, "246810");
        type(reset, R.id.ed_querenmima, "246810");
        toast(reset, R.id.bt_queren, "支付密码重置成功");
        // After a recovery reset the app returns to InfoActivity.
        assertTrue(Ui.next(reset) instanceof InfoActivity);
        assertTrue(payPwd(u[0], "246810"));
    }

    @Test
    public void payPasswordRecoveryChecksPhoneCodeAndPasswords() throws Exception {
        String[] u = freshUser();
        Activity find = open(open(open(myTab(u[1]), R.id.tv_info), R.id.tv_pay_pwd), R.id.tv_forgot_pay_pwd);
        // The phone and code checks run in this order: empty phone, bad format, an unregistered
        // phone, empty code, a code before any was requested, then a wrong code.
        toast(find, R.id.bt_xiayibu, "手机号不能为空");
        type(find, R.id.ed_phone, "1234");
        toast(find, R.id.bt_getyanzhengma, "手机号格式不正确");
        type(find, R.id.ed_phone, "13700009999");
        toast(find, R.id.bt_getyanzhengma, "该手机号未注册");
        toast(find, R.id.bt_xiayibu, "验证码不能为空");
        type(find, R.id.ed_yanzhengma, "000000");
        // The unregistered phone got no code, so this check still fires.
        toast(find, R.id.bt_xiayibu, "请您先点击获取验证码");
        type(find, R.id.ed_phone, u[1]);
        toast(find, R.id.bt_getyanzhengma, "验证码已发送");
        type(find, R.id.ed_yanzhengma, "000000");
        toast(find, R.id.bt_xiayibu, "验证码输入不正确");
        type(find, R.id.ed_yanzhengma, sms(u[1]));
        Activity reset = open(find, R.id.bt_xiayibu);
        assertTrue(reset instanceof PayPasswrodCzActivity);
        // The reset screen checks: empty first field, short first field, empty confirmation, short
        // confirmation, then the two differing.
        toast(reset, R.id.bt_queren, "重置密码不能为空");
        type(reset, R.id.ed_chongzhimia, "24681");
        toast(reset, R.id.bt_queren, "重置密码不能小于6位数");
        type(reset, R.id.ed_chongzhimia, "246810");
        toast(reset, R.id.bt_queren, "确认密码不能为空");
        type(reset, R.id.ed_querenmima, "24681");
        toast(reset, R.id.bt_queren, "确认密码不能小于6位数");
        type(reset, R.id.ed_querenmima, "246811");
        toast(reset, R.id.bt_queren, "两次密码输入不一致");
        // None of those attempts reached the server, so 246810 is not the pay password.
        assertFalse(payPwd(u[0], "246810"));
    }

    @Test
    public void payAnOrderWithTheBalanceAndPayPassword() throws Exception {
        String[] u = buyer(500);
        Activity pay = payScreen(u[1]);
        // et_yu_e is prefilled with the smaller of order and balance. With 199 and 500 it shows
        // "199.0"; with 199 and 100 it shows "100.00", in a different number format.
        assertEquals("199.0", text(pay, R.id.tv_order_money));
        assertEquals("500.00", text(pay, R.id.tv_yu_e));
        assertEquals("199.0", text(pay, R.id.et_yu_e));
        Ui.click(pay.findViewById(R.id.ll_bance_pay));
        assertTrue(pay.findViewById(R.id.iv_select_yu_e).isSelected());
        // getCurrent resolves the state drawable to the one now shown, which must come from
        // xuanzekuangxuanzhong.
        assertEquals(R.drawable.xuanzekuangxuanzhong,
                shadowOf(((ImageView) pay.findViewById(R.id.iv_select_yu_e)).getDrawable().getCurrent()).getCreatedFromResId());
        // With the balance covering the whole order, Alipay is deselected.
        assertFalse(pay.findViewById(R.id.tv_zhifubao).isSelected());
        type(pay, R.id.et_pay_pwd, "123456");
        Ui.click(pay.findViewById(R.id.btn_pay));
        assertTrue(Ui.until(() -> pay.isFinishing()));
        assertEquals("支付成功", Ui.toast());
        assertEquals(BuyerOrderActivity.class.getName(), shadowOf(pay).getNextStartedActivity().getComponent().getClassName());
        // 500 minus 199 leaves 301.0 on the server.
        assertEquals("301.0", balance(u[0]));
        assertEquals(0, unpaidOrders(u[0]));
        // The paid service order is the first record of service list type 0, and its status is
        // "2".
        assertEquals("2", Ui.call("User", "GetServiceOrderList", "type", "0", "loginUserId", u[0], "pageSize", "6", "pageIndex", "1")
                .getJSONArray("data").getJSONObject(0).getString("status"));
    }

    @Test
    public void balancePaymentNeedsEnoughBalanceAndTheRightPayPassword() throws Exception {
        String[] u = buyer(100);
        Activity pay = payScreen(u[1]);
        assertEquals("100.00", text(pay, R.id.et_yu_e));
        Ui.click(pay.findViewById(R.id.ll_bance_pay));
        // With 100 short of 199, Alipay stays selected beside the balance until clicked. This
        // click deselects it, and paying then reports the shortfall.
        Ui.click(pay.findViewById(R.id.tv_zhifubao));
        assertFalse(pay.findViewById(R.id.tv_zhifubao).isSelected());
        toast(pay, R.id.btn_pay, "您的余额不足，请选择其他支付方式");
        Ui.click(pay.findViewById(R.id.tv_zhifubao));
        assertTrue(pay.findViewById(R.id.tv_zhifubao).isSelected());
        // Each later tap on btn_pay in these tests follows a 750 ms wall-clock pause.
        Thread.sleep(750);
        toast(pay, R.id.btn_pay, "支付密码不能为空");
        Thread.sleep(750);
        type(pay, R.id.et_pay_pwd, "654321");
        toast(pay, R.id.btn_pay, "支付密码错误");
        assertFalse(pay.isFinishing());
        // Neither the balance nor the unpaid order changed.
        assertEquals("100.0", balance(u[0]));
        assertEquals(1, unpaidOrders(u[0]));
    }

    @Test
    public void alipayAndWeChatAreCancelledAndTheOrderStaysUnpaid() throws Exception {
        String[] u = buyer(100);
        Activity pay = payScreen(u[1]);
        // Alipay is selected by default when the pay screen opens. Paying with it toasts 取消支付！.
        assertTrue(pay.findViewById(R.id.tv_zhifubao).isSelected());
        toast(pay, R.id.btn_pay, "取消支付！");
        Ui.click(pay.findViewById(R.id.ll_bance_pay));
        Ui.click(pay.findViewById(R.id.tv_weixin));
        // Balance and WeChat can be selected together. With a pay password entered the result is
        // still 取消支付！, and nothing is charged.
        assertTrue(pay.findViewById(R.id.iv_select_yu_e).isSelected());
        assertTrue(pay.findViewById(R.id.tv_weixin).isSelected());
        type(pay, R.id.et_pay_pwd, "123456");
        Thread.sleep(750);
        toast(pay, R.id.btn_pay, "取消支付！");
        assertFalse(pay.isFinishing());
        assertEquals("100.0", balance(u[0]));
        assertEquals(1, unpaidOrders(u[0]));
    }

    /** A fresh user whose wallet holds 300 and one withdrawal of 100; returns {id, phone}. */
    private static String[] walletUser() throws Exception {
        String[] u = buyer(300);
        // Withdraws 100 of the 300 through the server, so the wallet shows 200.00 and one -100.00
        // record.
        Ui.call("User", "WithdrawDeposit", "money", "100", "loginUserId", u[0], "type", "1", "payPwd", "123456",
                "otherAccount", "a@b.cn", "otherAccountName", "张三");
        return u;
    }

    /** My tab, 我的钱包, once the balance shows. */
    private static Activity wallet(Activity main, final String balance) {
        final Activity wallet = open(main, R.id.tv_money);
        // Waits for the balance text to equal the expected one, for example "200.00", which also
        // means the wallet's data has loaded.
        assertTrue(Ui.until(() -> balance.equals(text(wallet, R.id.tv_yue))));
        return wallet;
    }

    private static int tick(Activity a, int id) {
        // The drawable resource the ImageView shows, such as R.drawable.gou for the ticked method
        // and R.drawable.kuang for the other.
        return shadowOf(((ImageView) a.findViewById(id)).getDrawable()).getCreatedFromResId();
    }

    @Test
    public void walletShowsBalanceAndTransactions() throws Exception {
        String[] u = walletUser();
        final Activity wallet = wallet(myTab(u[1]), "200.00");
        assertEquals("我的钱包", text(wallet, R.id.item_title));
        assertTrue(Ui.until(() -> Ui.text(wallet, "-100.00") != null));
        // One record fits on the first page, so asking for more toasts 没有更多数据了.
        toast(wallet, R.id.tv_get_more, "没有更多数据了");
    }

    @Test
    public void topUpGoesToBillingWhichCancelsAndTheBalanceStays() throws Exception {
        String[] u = freshUser();
        Activity top = open(wallet(myTab(u[1]), "0.00"), R.id.tv_chongzhi);
        assertEquals("充值", text(top, R.id.item_title));
        // Alipay is ticked by default. Tapping ll_weixin moves the tick to WeChat.
        assertEquals(R.drawable.gou, tick(top, R.id.iv_zhifubao));
        assertEquals(R.drawable.kuang, tick(top, R.id.iv_weixin));
        toast(top, R.id.btn_chongzhi, "请输入充值金额");
        type(top, R.id.et_money, "50");
        // Top-up is cancelled on both methods, with different messages, and the balance stays
        // "0.0".
        toast(top, R.id.btn_chongzhi, "取消充值！");
        Ui.click(top.findViewById(R.id.ll_weixin));
        assertEquals(R.drawable.kuang, tick(top, R.id.iv_zhifubao));
        assertEquals(R.drawable.gou, tick(top, R.id.iv_weixin));
        toast(top, R.id.btn_chongzhi, "取消支付！");
        assertFalse(top.isFinishing());
        assertEquals("0.0", balance(u[0]));
    }

    @Test
    public void withdrawLowersTheBalanceAndAddsARecord() throws Exception {
        String[] u = buyer(300);
        Activity main = myTab(u[1]);
        Activity out = open(wallet(main, "300.00"), R.id.tv_tixian);
        assertEquals("申请提现", text(out, R.id.item_title));
        // The hint carries the current balance, for example "请输入小于300.00金额" for 300.
        assertEquals("请输入小于300.00金额", ((EditText) out.findViewById(R.id.et_money)).getHint().toString());
        assertEquals(R.drawable.gou, tick(out, R.id.iv_zhifubao));
        type(out, R.id.et_money, "120");
        type(out, R.id.et_pwd, "123456");
        type(out, R.id.et_zfb_no, "a@b.cn");
        type(out, R.id.et_zfb_no_again, "a@b.cn");
        type(out, R.id.et_zfb_name, "张三");
        // The code has to be requested before submitting; the test reads it from the server's map.
        toast(out, R.id.bt_getyanzhengma, "验证码已发送");
        type(out, R.id.ed_yanzhengma, sms(u[1]));
        toast(out, R.id.btn_tixian, "提现申请已提交");
        assertTrue(out.isFinishing());
        // Reopened from the my tab, the wallet shows 300 minus 120 = 180.00 and a -120.00 提现
        // record.
        final Activity wallet = wallet(main, "180.00");
        assertTrue(Ui.until(() -> Ui.text(wallet, "-120.00") != null));
        assertTrue(Ui.text(wallet, "提现") != null);
    }

    @Test
    public void withdrawChecksBalanceFieldsCodeAmountAndPayPassword() throws Exception {
        String[] none = freshUser();
        // A user with no balance is refused before any field is checked.
        toast(open(wallet(myTab(none[1]), "0.00"), R.id.tv_tixian), R.id.btn_tixian, "您的账户上没有余额");
        String[] u = buyer(300);
        Activity out = open(wallet(myTab(u[1]), "300.00"), R.id.tv_tixian);
        type(out, R.id.et_money, "120");
        // Checked in order: missing fields, empty code, wrong code, amount above the balance
        // (300.01 against 300.00), pay password shorter than 6, account entries differing, then a
        // wrong pay password.
        toast(out, R.id.btn_tixian, "请将信息填写完整");
        type(out, R.id.et_pwd, "12345");
        type(out, R.id.et_zfb_no, "a@b.cn");
        type(out, R.id.et_zfb_no_again, "a@b.cm");
        type(out, R.id.et_zfb_name, "张三");
        toast(out, R.id.btn_tixian, "验证码不能为空");
        type(out, R.id.ed_yanzhengma, "000000");
        // A wrong code is refused even before any code was requested.
        toast(out, R.id.btn_tixian, "验证码输入不正确");
        toast(out, R.id.bt_getyanzhengma, "验证码已发送");
        type(out, R.id.ed_yanzhengma, sms(u[1]));
        type(out, R.id.et_money, "300.01");
        toast(out, R.id.btn_tixian, "请输入小于300.00金额");
        type(out, R.id.et_money, "120");
        toast(out, R.id.btn_tixian, "请输入6~12位支付密码");
        type(out, R.id.et_pwd, "654321");
        toast(out, R.id.btn_tixian, "两次账号输入不一致");
        type(out, R.id.et_zfb_no_again, "a@b.cn");
        toast(out, R.id.btn_tixian, "支付密码错误");
        assertFalse(out.isFinishing());
        // Every step was refused, so the server balance is still 300.0.
        assertEquals("300.0", balance(u[0]));
    }
}
