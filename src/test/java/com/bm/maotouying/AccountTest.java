/*
 * Robolectric tests that drive the account screens as a user would: filling EditTexts, tapping
 * buttons, then checking the messages, dialogs, started screens and stored preferences that
 * result. The account 13800000001 with password 123456 serves as the existing user; tests that
 * change a password or phone first create a fresh account with register(), whose number comes from
 * newPhone(). Screens are reached by chaining open() from the main screen that StartTest.launch()
 * or myTab() returns.
 */
package com.bm.maotouying;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.KeyEvent;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.bm.maotouying.activity.GoodsDetailsActivity;
import com.bm.maotouying.activity.MainActivity;
import com.bm.maotouying.activity.RegisterActivity;
import com.bm.maotouying.activity.ShangjiaXiangqingActivity;
import com.bm.maotouying.util.SpUtils;
import com.bm.maotouying.util.UpdateService;

import java.io.File;
import java.util.Random;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** Account and user centre: register, log in, passwords, phone, settings and the my tab's lists. */
@RunWith(RobolectricTestRunner.class)
public class AccountTest {

    @Before
    public void setUp() {
        Ui.server();
    }

    /**
     * Always eleven digits: "139" plus a number from 10000000 to 99999999, so it fits the
     * one-then-ten-digits pattern, and the random part makes a clash with an existing account
     * unlikely.
     */
    private static String newPhone() {
        return "139" + (10000000 + new Random().nextInt(90000000));
    }

    /**
     * Throws ClassCastException if the id does not name an EditText.
     */
    private static void set(Activity screen, int id, String text) {
        ((EditText) screen.findViewById(id)).setText(text);
    }

    /** Taps the view and waits for the given toast (network replies arrive on the main looper). */
    private static void tapFor(Activity screen, int id, String toast) {
        Ui.click(screen.findViewById(id));
        assertTrue("wanted " + toast + ", got " + Ui.toast(), Ui.until(() -> toast.equals(Ui.toast())));
    }

    /** The code the SMS brings: the screen keeps it as sent by PostRequest. */
    private static String sms(Activity screen) {
        try {
            // getDeclaredField looks only at fields declared by the activity's own class, not
            // inherited ones; setAccessible lets the private field be read, and any reflection
            // failure fails the test as an AssertionError.
            java.lang.reflect.Field f = screen.getClass().getDeclaredField("yzm");
            f.setAccessible(true);
            return (String) f.get(screen);
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    /**
     * Callers treat the result of Ui.next as the screen this tap started.
     */
    private static Activity open(Activity from, int id) {
        Ui.click(from.findViewById(id));
        return Ui.next(from);
    }

    /** Registers a new user through the register screen. */
    private static String register(String password) {
        String phone = newPhone();
        Activity reg = Ui.start(RegisterActivity.class, new Intent());
        set(reg, R.id.ed_phone, phone);
        tapFor(reg, R.id.bt_getyanzhengma, "验证码已发送");
        set(reg, R.id.ed_yanzhengma, sms(reg));
        set(reg, R.id.ed_password, password);
        set(reg, R.id.ed_queren_password, password);
        // iv_xieyi is never tapped here; registerChecksItsInput shows that tapping it once makes
        // submit stop with an agreement message, so this helper relies on its initial state.
        Ui.click(reg.findViewById(R.id.bt_zhuce));
        // Success is judged only by the register screen finishing; the phone is returned so the
        // caller can log in with the given password.
        assertTrue(Ui.until(reg::isFinishing));
        return phone;
    }

    /** Logs in, launches the app and opens the my tab. */
    private static Activity myTab(String phone, String password) {
        Ui.login(phone, password);
        final Activity main = StartTest.launch();
        Ui.click(main.findViewById(R.id.tv_tab_my));
        // The tab is returned only once Ui.text finds the value stored under user_name on the main
        // screen.
        String name = (String) SpUtils.get(main, "user_name", "");
        assertTrue(Ui.until(() -> Ui.text(main, name) != null));
        return main;
    }

    private static AlertDialog confirm(String message) {
        // Matches the newest alert dialog by its exact message text, then presses its positive
        // button; the dialog is returned for callers that want it.
        assertTrue(Ui.until(() -> ShadowAlertDialog.getLatestAlertDialog() != null
                && message.equals(String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage()))));
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        Ui.click(dialog.getButton(DialogInterface.BUTTON_POSITIVE));
        Ui.until(() -> true);
        return dialog;
    }

    /**
     * Reads the item_title header that tests use to tell which screen opened.
     */
    private static String title(Activity screen) {
        return ((TextView) screen.findViewById(R.id.item_title)).getText().toString();
    }

    @Test
    public void registerFromTheLoginScreen() {
        Activity main = StartTest.launch();
        // Logged out, the my tab is expected to open the login screen, not the profile.
        Activity login = open(main, R.id.tv_tab_my);
        Activity reg = open(login, R.id.tv_zhuce);
        // The agreement page opens from the register screen; its title must end with "服务协议"
        // (service agreement).
        final Activity agreement = open(reg, R.id.tv_xieyi);
        assertTrue(Ui.until(() -> title(agreement).endsWith("服务协议")));

        String phone = newPhone();
        set(reg, R.id.ed_phone, phone);
        tapFor(reg, R.id.bt_getyanzhengma, "验证码已发送");
        // Once a code is sent, the button label becomes a resend countdown beginning "重发(".
        assertTrue(((TextView) reg.findViewById(R.id.bt_getyanzhengma)).getText().toString().startsWith("重发("));
        set(reg, R.id.ed_yanzhengma, sms(reg));
        set(reg, R.id.ed_password, "abc123");
        set(reg, R.id.ed_queren_password, "abc123");
        set(reg, R.id.ed_tuijianma, "13800000001");
        // ed_tuijianma holds the existing account's phone; with it filled, success is expected to
        // toast "新人优惠券已发放", a new-user coupon.
        tapFor(reg, R.id.bt_zhuce, "新人优惠券已发放");
        assertTrue(reg.isFinishing());

        Activity back = Ui.next(reg);
        // The login screen opened after registering learns its origin from the "key" extra, here
        // "Register".
        assertEquals("Register", back.getIntent().getStringExtra("key"));
        set(back, R.id.ed_phone, phone);
        set(back, R.id.ed_password, "abc123");
        tapFor(back, R.id.bt_dl_log, "登录成功");
        // Logging in on this path must start MainActivity, unlike the my-tab login, which only
        // finishes (see logInAtTheMyTabGateStoresTheUser).
        assertTrue(Ui.next(back) instanceof MainActivity);
    }

    @Test
    public void registerChecksItsInput() {
        Activity reg = Ui.start(RegisterActivity.class, new Intent());
        // Each step fixes the previous error and expects the next message, so the order of the
        // screen's checks is itself tested: empty phone, format, already registered, then on
        // submit empty code, code typed before any was requested, wrong code, short password,
        // mismatch.
        tapFor(reg, R.id.bt_getyanzhengma, "手机号不能为空");
        set(reg, R.id.ed_phone, "1380000");
        tapFor(reg, R.id.bt_getyanzhengma, "手机号格式不正确");
        set(reg, R.id.ed_phone, "13800000002");
        // 13800000002 must already be registered for this check.
        tapFor(reg, R.id.bt_getyanzhengma, "该手机号已注册");
        set(reg, R.id.ed_phone, newPhone());
        tapFor(reg, R.id.bt_zhuce, "验证码不能为空");
        set(reg, R.id.ed_yanzhengma, "123456");
        // A typed code is refused until the get-code button has been used.
        tapFor(reg, R.id.bt_zhuce, "请您先点击获取验证码");
        tapFor(reg, R.id.bt_getyanzhengma, "验证码已发送");
        set(reg, R.id.ed_yanzhengma, "000000");
        tapFor(reg, R.id.bt_zhuce, "验证码输入不正确");
        set(reg, R.id.ed_yanzhengma, sms(reg));
        set(reg, R.id.ed_password, "12345");
        tapFor(reg, R.id.bt_zhuce, "密码不能小于6位数");
        set(reg, R.id.ed_password, "123456");
        set(reg, R.id.ed_queren_password, "654321");
        tapFor(reg, R.id.bt_zhuce, "两次输入密码不一致");
        set(reg, R.id.ed_queren_password, "123456");
        // With every field valid, one tap on iv_xieyi must make submit show an agreement message
        // and leave the screen open.
        Ui.click(reg.findViewById(R.id.iv_xieyi));
        Ui.click(reg.findViewById(R.id.bt_zhuce));
        assertTrue(Ui.toast().endsWith("服务协议"));
        assertFalse(reg.isFinishing());
    }

    @Test
    public void logInAtTheMyTabGateStoresTheUser() {
        Activity main = StartTest.launch();
        Activity login = open(main, R.id.tv_tab_my);
        // Login checks in this order: empty phone, format ("12345" is too short), empty password,
        // wrong password.
        tapFor(login, R.id.bt_dl_log, "手机号不能为空");
        set(login, R.id.ed_phone, "12345");
        tapFor(login, R.id.bt_dl_log, "手机号格式不正确");
        set(login, R.id.ed_phone, "13800000001");
        tapFor(login, R.id.bt_dl_log, "密码不能为空");
        set(login, R.id.ed_password, "654321");
        tapFor(login, R.id.bt_dl_log, "密码错误");
        set(login, R.id.ed_password, "123456");
        tapFor(login, R.id.bt_dl_log, "登录成功");
        assertTrue(login.isFinishing());
        // No new activity is started; the login screen just finishes back to the tab that opened
        // it.
        assertEquals(null, shadowOf(login).getNextStartedActivity());
        // A successful login stores the user id, phone, password as typed, display name and avatar
        // URL; the fixed account is expected to have id "3".
        assertEquals("3", SpUtils.get(login, "userid", ""));
        assertEquals("13800000001", SpUtils.get(login, "user_phone", ""));
        assertEquals("123456", SpUtils.get(login, "user_pwd", ""));
        assertEquals("小明", SpUtils.get(login, "user_name", ""));
        assertTrue(((String) SpUtils.get(login, "user_avatar", "")).startsWith("http://127.0.0.1:"));
    }

    @Test
    public void recoverTheLoginPassword() {
        // A fresh account gives a known old password that the reset must replace.
        String phone = register("oldpw1");
        Activity main = StartTest.launch();
        Activity login = open(main, R.id.tv_tab_my);
        Activity find = open(login, R.id.tv_wangjimima);
        set(find, R.id.ed_phone, newPhone());
        // Recovery refuses an unregistered number before sending any code.
        tapFor(find, R.id.bt_getyanzhengma, "该手机号未注册");
        set(find, R.id.ed_phone, phone);
        set(find, R.id.ed_yanzhengma, "123456");
        tapFor(find, R.id.bt_xiayibu, "请您先点击获取验证码");
        tapFor(find, R.id.bt_getyanzhengma, "验证码已发送");
        // 123456 was typed before the code was sent, so now it must be refused as wrong.
        tapFor(find, R.id.bt_xiayibu, "验证码输入不正确");
        set(find, R.id.ed_yanzhengma, sms(find));
        set(find, R.id.ed_phone, "13800000001");
        // The right code with a different registered phone must still fail, so the code is checked
        // against the number it was sent to. The expected message equals the previous one, so the
        // toast record is cleared first; otherwise the older toast could meet the check without
        // this tap.
        ShadowToast.reset();
        tapFor(find, R.id.bt_xiayibu, "验证码输入不正确");
        set(find, R.id.ed_phone, phone);
        // With phone and code matching again, the next-step button opens the reset-password
        // screen.
        Activity reset = open(find, R.id.bt_xiayibu);
        set(reset, R.id.ed_chongzhimia, "12345");
        tapFor(reset, R.id.bt_queren, "重置密码不能小于6位数");
        set(reset, R.id.ed_chongzhimia, "newpw1");
        set(reset, R.id.ed_querenmima, "newpw2");
        tapFor(reset, R.id.bt_queren, "两次密码输入不一致");
        set(reset, R.id.ed_querenmima, "newpw1");
        tapFor(reset, R.id.bt_queren, "密码重置成功");

        Activity again = Ui.next(reset);
        assertEquals("ResetPasswrod", again.getIntent().getStringExtra("key"));
        set(again, R.id.ed_phone, phone);
        set(again, R.id.ed_password, "oldpw1");
        // After the reset, only the new password may log in.
        tapFor(again, R.id.bt_dl_log, "密码错误");
        set(again, R.id.ed_password, "newpw1");
        tapFor(again, R.id.bt_dl_log, "登录成功");
        assertTrue(Ui.next(again) instanceof MainActivity);
    }

    @Test
    public void aboutFromSettingsAndTheAgreement() {
        Activity setting = open(myTab("13800000001", "123456"), R.id.tv_setting);
        final Activity about = open(setting, R.id.rl_guanyuwomen);
        assertTrue(Ui.until(() -> "关于我们".equals(title(about))));
        assertTrue(shadowOf((WebView) about.findViewById(R.id.wv_xieyi)).getLastLoadDataWithBaseURL().data.contains("鉴定"));
        // The agreement can also be reached from the about page, not only from registration.
        final Activity agreement = open(about, R.id.tv_xieyi);
        assertTrue(Ui.until(() -> title(agreement).endsWith("服务协议")));
        assertTrue(shadowOf((WebView) agreement.findViewById(R.id.wv_xieyi)).getLastLoadDataWithBaseURL().data.contains("正品"));
    }

    @Test
    public void changeTheLoginPasswordFromAccountAndSecurity() {
        String phone = register("pass11");
        Activity info = open(myTab(phone, "pass11"), R.id.tv_info);
        assertNotNull(Ui.text(info, phone));
        Activity amend = open(info, R.id.tv_login_pwd);
        // Any empty field gives the fill-everything message before the other checks.
        tapFor(amend, R.id.btn_sure, "请将信息填写完整");
        set(amend, R.id.et_old_pwd, "pass11");
        set(amend, R.id.et_new_pwd, "12345");
        set(amend, R.id.et_new_pwd_again, "12345");
        // Length is checked before the two new passwords are compared: 12345 fails as outside 6 to
        // 12 characters.
        tapFor(amend, R.id.btn_sure, "请输入6~12位密码");
        set(amend, R.id.et_new_pwd, "pass22");
        tapFor(amend, R.id.btn_sure, "两次输入的新密码不一致");
        set(amend, R.id.et_new_pwd_again, "pass22");
        set(amend, R.id.et_old_pwd, "wrong1");
        // Every local check passes here, so "修改失败" reflects the old password being rejected.
        tapFor(amend, R.id.btn_sure, "修改失败");
        set(amend, R.id.et_old_pwd, "pass11");
        tapFor(amend, R.id.btn_sure, "修改成功");
        assertTrue(amend.isFinishing());
        Ui.login(phone, "pass22");
    }

    @Test
    public void bindAnotherPhoneFromAccountAndSecurity() {
        String phone = register("pass11");
        final Activity info = open(myTab(phone, "pass11"), R.id.tv_info);
        Activity bind = open(info, R.id.tv_binding_phone);
        // With the phone field empty, sending a code asks for an 11-digit number.
        tapFor(bind, R.id.btn_send_vcode, "请输入11位手机号码");
        set(bind, R.id.et_phone, "13800000002");
        tapFor(bind, R.id.btn_send_vcode, "该手机号已注册");
        String phone2 = newPhone();
        set(bind, R.id.et_phone, phone2);
        tapFor(bind, R.id.btn_send_vcode, "验证码已发送");
        set(bind, R.id.et_vcode, "000000");
        set(bind, R.id.et_pwd, "pass11");
        // A wrong code is reported before the login password is checked.
        tapFor(bind, R.id.btn_sure, "验证码输入有误");
        set(bind, R.id.et_vcode, sms(bind));
        set(bind, R.id.et_pwd, "wrong1");
        tapFor(bind, R.id.btn_sure, "登录密码错误");
        set(bind, R.id.et_pwd, "pass11");
        tapFor(bind, R.id.btn_sure, "手机号修改成功");
        assertTrue(bind.isFinishing());
        // The bind screen finishes with RESULT_OK; after Ui.back the info screen must show the new
        // number and user_phone must hold it.
        assertEquals(Activity.RESULT_OK, shadowOf(bind).getResultCode());
        Ui.back(info, bind);
        assertNotNull(Ui.text(info, phone2));
        assertEquals(phone2, SpUtils.get(info, "user_phone", ""));
        Ui.login(phone2, "pass11");
    }

    @Test
    public void logOutFromSettings() {
        Activity setting = open(myTab("13800000001", "123456"), R.id.tv_setting);
        Ui.click(setting.findViewById(R.id.bt_zhuxiao));
        // Logging out asks for confirmation first.
        confirm("确认退出登录？");
        assertTrue(setting.isFinishing());
        // Logout clears the stored user id to the empty string.
        assertEquals("", SpUtils.get(setting, "userid", ""));
        Activity login = Ui.next(setting);
        assertEquals("setting", login.getIntent().getStringExtra("key"));
        // Back on this login screen, opened with key "setting", must lead to MainActivity rather
        // than back to settings.
        login.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertTrue(Ui.next(login) instanceof MainActivity);
    }

    @Test
    public void checkForANewVersionAndDownloadIt() throws Exception {
        Activity main = myTab("13800000001", "123456");
        Activity setting = open(main, R.id.tv_setting);
        Ui.click(setting.findViewById(R.id.rl_jianchagengxin));
        // With the installed version code unchanged, the check reports that the app is current.
        confirm("当前已为最新版本");

        // an older install: the server's version 1.0 is newer
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                .getInternalMutablePackageInfo("com.bm.maotouying").versionCode = 0;
        Activity old = open(main, R.id.tv_setting);
        Ui.click(old.findViewById(R.id.rl_jianchagengxin));
        confirm("有新版本1.0啦，请您及时更新");
        // Confirming the update must show a background-download toast and start UpdateService with
        // the download address in apk_url.
        assertEquals("正在后台进行下载，稍后会提示您安装", Ui.toast());
        Intent download = shadowOf(old).getNextStartedService();
        assertEquals("http://203.0.113.10:8114/uploads/app_tc.apk", download.getStringExtra("apk_url"));
        // The service is built and its onStartCommand called directly with start id 1; its
        // download runs on its own thread, so the test waits for the install activity before
        // checking it.
        UpdateService service = Robolectric.buildService(UpdateService.class, download).create().get();
        File apk = new File(service.getFilesDir(), "update.apk");
        service.onStartCommand(download, 0, 1);
        assertTrue(Ui.until(() -> shadowOf(service).peekNextStartedActivity() != null));
        Intent install = shadowOf(service).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("application/vnd.android.package-archive", install.getType());
        assertEquals("update.apk", install.getData().getLastPathSegment());
        // The install intent must carry exactly the read grant and NEW_TASK flags, and the file it
        // names must be the non-empty update.apk in the service's files directory.
        assertEquals(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_ACTIVITY_NEW_TASK, install.getFlags());
        assertTrue(apk.length() > 0);
    }

    @Test
    public void clearTheCache() throws Exception {
        Activity setting = open(myTab("13800000001", "123456"), R.id.tv_setting);
        // A file inside a subdirectory checks that clearing reaches nested content.
        File cached = new File(setting.getCacheDir(), "img/a.png");
        cached.getParentFile().mkdirs();
        assertTrue(cached.createNewFile());
        Ui.click(setting.findViewById(R.id.rl_qingchuhuancun));
        confirm("确认清除缓存？");
        assertEquals("清除成功", Ui.toast());
        // After clearing, the cache directory must have no entries at all, so the subdirectory
        // itself goes too.
        assertEquals(0, setting.getCacheDir().listFiles().length);
    }

    @Test
    public void readAHelpArticle() {
        Activity setting = open(myTab("13800000001", "123456"), R.id.tv_setting);
        final Activity help = open(setting, R.id.rl_bangzhuzhongxin);
        assertTrue(Ui.until(() -> Ui.text(help, "如何寄卖商品") != null));
        ListView list = (ListView) help.findViewById(R.id.lv_help);
        // Row 1 is expected to be the article "如何寄卖商品"; the opened screen's title must match that
        // row.
        Ui.tapRow(list, 1);
        final Activity article = Ui.next(help);
        assertEquals("如何寄卖商品", title(article));
        WebView web = (WebView) article.findViewById(R.id.wv_content);
        // The article body must eventually reach the WebView through loadDataWithBaseURL and
        // contain the expected phrase.
        assertTrue(Ui.until(() -> shadowOf(web).getLastLoadDataWithBaseURL() != null));
        assertTrue(shadowOf(web).getLastLoadDataWithBaseURL().data.contains("寄往鉴定中心"));
    }

    @Test
    public void followsAndFansFromTheMyTab() {
        Activity main = myTab("13800000001", "123456");
        // Follows and fans open from two entries on the same tab; for the fixed account both lists
        // are expected to show the same shop name.
        final Activity follows = open(main, R.id.tv_guanzhu);
        assertEquals("我的关注", title(follows));
        assertTrue(Ui.until(() -> Ui.text(follows, "优品小铺") != null));
        final Activity fans = open(main, R.id.tv_fans);
        assertEquals("我的粉丝", title(fans));
        assertTrue(Ui.until(() -> Ui.text(fans, "优品小铺") != null));
        ListView list = (ListView) fans.findViewById(R.id.lv_fans);
        // Tapping a fan row opens that shop's detail screen, ShangjiaXiangqingActivity.
        Ui.tapRow(list, 0);
        assertTrue(Ui.next(fans) instanceof ShangjiaXiangqingActivity);
    }

    @Test
    public void myCollectionFromTheMyTab() {
        final Activity collect = open(myTab("13800000001", "123456"), R.id.tv_collect);
        assertEquals("我的收藏", title(collect));
        // The collection mixes goods and services: a product name, a service title and the "服务"
        // label must all appear.
        assertTrue(Ui.until(() -> Ui.text(collect, "Gucci 经典双G手提包") != null));
        assertNotNull(Ui.text(collect, "奢侈品包袋鉴定"));
        assertNotNull(Ui.text(collect, "服务"));
    }

    @Test
    public void goodsIBoughtFromTheMyTab() {
        final Activity bought = open(myTab("13800000001", "123456"), R.id.tv_buy_goods);
        assertEquals("买的商品", title(bought));
        assertTrue(Ui.until(() -> Ui.text(bought, "Burberry 经典格纹围巾") != null));
        assertNotNull(Ui.text(bought, "Omega 海马300腕表"));
        ListView list = (ListView) bought.findViewById(R.id.lv_goods);
        // Tapping the first bought item opens GoodsDetailsActivity.
        Ui.tapRow(list, 0);
        assertTrue(Ui.next(bought) instanceof GoodsDetailsActivity);
    }
}
