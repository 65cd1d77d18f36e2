/*
 * Registration screen: the user enters a phone number, requests an SMS code, fills in the
 * password, its confirmation and an optional referral code, then submits. Each server call goes
 * through FastHttpHander.ajaxWebServer with this activity as handler and an InternetConfig key
 * that ok() uses to tell replies apart: 0 for the code request, 1 for register, 2 for the coupon
 * push. err() handles failures of all three the same way. A successful code reply stores the code
 * and the phone it was sent to, which the submit checks compare locally before any register
 * request, and starts a 60-second resend countdown. A successful registration fires the coupon
 * request and moves on to LoginActivity.
 */
package com.bm.maotouying.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.jpush.android.api.JPushInterface;
import cn.jpush.android.api.TagAliasCallback;

import com.android.pc.ioc.app.Ioc;
import com.android.pc.ioc.inject.InjectHttpErr;
import com.android.pc.ioc.inject.InjectHttpOk;
import com.android.pc.ioc.internet.FastHttpHander;
import com.android.pc.ioc.internet.InternetConfig;
import com.android.pc.ioc.internet.ResponseEntity;
import com.bm.maotouying.R;
import com.bm.maotouying.util.LoadingUtil;
import com.bm.maotouying.util.ToastUtil;
import com.bm.maotouying.util.Tools;

import java.util.LinkedHashMap;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Use :注册页面
 */

public class RegisterActivity extends AppCompatActivity implements View.OnClickListener {

    private ImageView itemBack;
    private TextView itemTitle;

    private EditText edPhone;
    private Button btGetyanzhengma;
    private EditText edYanzhengma;
    private EditText edPassword;
    private EditText edQuerenPassword;
    private EditText edTuijianma;
    private LinearLayout linXieyi;
    private ImageView ivXieyi;
    private TextView tvXieyi;
    private Button btZhuce;

    /**
     * Flipped by taps on lin_xieyi and false at start. Registration is only sent while it is
     * false; a true value stops submit with the agreement toast.
     */
    private boolean isxieyi;

    private LoadingUtil loadingUtil;

    /**
     * Code returned by a successful key 0 reply. It stays empty until then, and the submit check
     * treats empty as "not yet requested".
     */
    private String yzm = "";
    // 验证码对应的手机号码
    private String yzmPhone = "";
    // 正在获取验证码的手机号码
    private String requestPhone = "";

    /**
     * Resend countdown, created anew on each successful code reply and cancelled in onDestroy.
     */
    private CountDownTimer timer;

    /**
     * Must run after setContentView, because the lookups search the inflated act_register layout.
     * It also creates loadingUtil before any click can start a request that shows the dialog.
     */
    private void assignViews() {

        loadingUtil = new LoadingUtil();

        edPhone = (EditText) findViewById(R.id.ed_phone);
        btGetyanzhengma = (Button) findViewById(R.id.bt_getyanzhengma);
        edYanzhengma = (EditText) findViewById(R.id.ed_yanzhengma);
        edPassword = (EditText) findViewById(R.id.ed_password);
        edQuerenPassword = (EditText) findViewById(R.id.ed_queren_password);
        edTuijianma = (EditText) findViewById(R.id.ed_tuijianma);
        linXieyi = (LinearLayout) findViewById(R.id.lin_xieyi);
        ivXieyi = (ImageView) findViewById(R.id.iv_xieyi);
        tvXieyi = (TextView) findViewById(R.id.tv_xieyi);
        btZhuce = (Button) findViewById(R.id.bt_zhuce);

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_register);
        showTitle();
        assignViews();
        init();
    }

    @Override
    protected void onDestroy() {
        // Cancelling stops pending ticks from updating the resend button after the activity is
        // gone.
        if (timer != null) {
            timer.cancel();
        }
        super.onDestroy();
    }

    private void showTitle() {
        itemBack = (ImageView) findViewById(R.id.item_back);
        itemTitle = (TextView) findViewById(R.id.item_title);
        itemTitle.setText("注册");
        itemBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    /**
     * 初始化页面数据资源
     */
    private void init() {
        // All four views share onClick, which dispatches on the view id.
        btGetyanzhengma.setOnClickListener(this);
        btZhuce.setOnClickListener(this);
        linXieyi.setOnClickListener(this);
        tvXieyi.setOnClickListener(this);
    }

    /**
     * 获取验证码
     */
    private void getYzm() {
        loadingUtil.showProgressDialog(this, "获取中...");

        LinkedHashMap<String, String> params = new LinkedHashMap<>();
        params.put("type", "1");
        // The number is captured at request time, so a later edit of the phone field cannot change
        // which number the returned code is tied to.
        requestPhone = Tools.getText(edPhone);
        params.put("mobile", requestPhone);

        InternetConfig config = new InternetConfig();
        // Key 0 routes the reply to the code branch in ok().
        config.setKey(0);
        FastHttpHander.ajaxWebServer("http://203.0.113.10:8011/SendSMSWebService.asmx", "PostRequest", params, config, this);
    }

    /**
     * 注册
     */
    private void setRegister() {
        loadingUtil.showProgressDialog(this, "注册中...");

        LinkedHashMap<String, String> params = new LinkedHashMap<>();
        params.put("mobile", Tools.getText(edPhone));
        params.put("password", Tools.getText(edPassword));
        // The referral field is not checked in onClick, so it is sent with whatever it holds.
        params.put("requestCode", Tools.getText(edTuijianma));

        InternetConfig config = new InternetConfig();
        // Key 1 selects the registration branch in ok().
        config.setKey(1);
        FastHttpHander.ajaxWebServer("http://203.0.113.10:8011/RegisterLoginWebService.asmx", "AppRegister", params, config, this);
    }

    /**
     * 获取数据的json
     *
     * @param re
     */
    @InjectHttpOk
    public void ok(ResponseEntity re) {
        // The dialog is dismissed for every reply, including key 2, which never showed one. Only a
        // response status of 0 is parsed further; any other status changes nothing else on screen.
        loadingUtil.dismissProgressDialog();
        int resultStatus = re.getStatus();
        switch (resultStatus) {
            case 0:
                int key = re.getKey();
                String content = re.getContentAsString();
                switch (key) {
                    case 0:
                        try {
                            JSONObject jo = new JSONObject(content);
                            String status = jo.optString("status");
                            String msg = jo.optString("msg");
                            // A status string of "0" in the JSON body means the server sent the
                            // code; data carries the code itself.
                            if (status != null && "0".equals(status)) {
                                yzm = jo.optString("data");
                                // Pairs the code with the number it was requested for. For
                                // example, if the code was requested for one number and the field
                                // is then changed to another, onClick shows the mismatch toast.
                                yzmPhone = requestPhone;
                                // The entered phone becomes the push alias, and the callback
                                // ignores its result.
                                JPushInterface.setAlias(this, Tools.getText(edPhone), new TagAliasCallback() {
                                    @Override
                                    public void gotResult(int i, String s, Set<String> set) {
                                    }
                                });
                                // Counts 60000 ms in 1000 ms ticks. With 8500 ms left, 8500 / 1000
                                // = 8, shown padded as 重发(08s); with 12000 ms left it shows
                                // 重发(12s). The button stays disabled until onFinish re-enables it.
                                timer = new CountDownTimer(60000, 1000) {
                                    @Override
                                    public void onTick(long millisUntilFinished) {
                                        long time = millisUntilFinished / 1000;
                                        btGetyanzhengma.setText("重发(" + (time > 9 ? time : ("0" + time)) + "s)");
                                        btGetyanzhengma.setEnabled(false);
                                    }

                                    @Override
                                    public void onFinish() {
                                        btGetyanzhengma.setEnabled(true);
                                        btGetyanzhengma.setText("重新获取");
                                    }
                                };
                                timer.start();
                                ToastUtil.showToast(getApplicationContext(), msg);
                            } else {
                                // On failure the button is re-enabled only when the server gave a
                                // message; with an empty msg nothing changes.
                                if (!Tools.isNull(msg)) {
                                    btGetyanzhengma.setEnabled(true);
                                    btGetyanzhengma.setText("重新获取");
                                    ToastUtil.showToast(getApplicationContext(), msg);
                                }
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            Ioc.getIoc().getLogger().d("解析异常！");
                        }
                        break;
                    case 1:
                        try {
                            JSONObject jo = new JSONObject(content);
                            String status = jo.optString("status");
                            String msg = jo.optString("msg");
                            if (status != null && "0".equals(status)) {
                                // Reads the Id field of the data object; that value identifies the
                                // new user for the coupon push.
                                String userId = jo.optJSONObject("data").optString("Id");
                                // Sent before leaving for login; a reply under key 2 is only shown
                                // as a toast.
                                pushCouponMessage(userId);
                                Intent intent = new Intent(this, LoginActivity.class);
                                // The extra tells LoginActivity it was opened after registration.
                                intent.putExtra("key", "Register");
                                startActivity(intent);
                                finish();
                                ToastUtil.showToast(getApplicationContext(), msg);
                            } else {
                                ToastUtil.showToast(getApplicationContext(), msg);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            Ioc.getIoc().getLogger().d("解析异常！");
                        }
                        break;
                    case 2:
                        try {
                            JSONObject jo = new JSONObject(content);
                            String msg = jo.optString("msg");
                            ToastUtil.showToast(this, msg);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        break;
                }
                break;
        }
    }

    private void pushCouponMessage(String userId) {
        LinkedHashMap<String, String> params = new LinkedHashMap<>();
        params.put("UserId", userId);

        InternetConfig config = new InternetConfig();
        // Key 2 routes the reply to the toast-only branch of ok().
        config.setKey(2);
        FastHttpHander.ajaxWebServer("http://203.0.113.10:8011/UserWebService.asmx", "PushCouponMessage", params, config, this);
    }

    @InjectHttpErr
    public void err(ResponseEntity entry) {
        // Every failure, whatever its key, gets the same generic error text; the code button and
        // countdown are left as they were.
        loadingUtil.dismissProgressDialog();
        ToastUtil.showToast(getApplicationContext(), R.string.error_text);
    }

    /**
     * 点击事件处理
     *
     * @param v
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_xieyi:
                startActivity(new Intent(this, ShoumaiXieyiActivity.class));
                break;
            case R.id.lin_xieyi:
                //是否同意了协议
                if (!isxieyi) {
                    // Each tap swaps the box image and flips isxieyi: kuang is shown when it
                    // becomes true, gou when it becomes false.
                    ivXieyi.setImageResource(R.drawable.kuang);
                    isxieyi = true;
                } else {
                    ivXieyi.setImageResource(R.drawable.gou);
                    isxieyi = false;
                }
                break;
            case R.id.bt_getyanzhengma:
                // A code is requested only for a non-empty number that passes Tools.validatePhone.
                if (Tools.isNull(edPhone)) {
                    ToastUtil.showToast(getApplicationContext(), "手机号不能为空");
                } else if (!Tools.validatePhone(Tools.getText(edPhone))) {
                    ToastUtil.showToast(getApplicationContext(), "手机号格式不正确");
                } else {
                    getYzm();
                }
                break;
            case R.id.bt_zhuce:
                // The checks run in this order and stop at the first failure, each with its own
                // toast; register is sent only when all of them pass.
                if (Tools.isNull(edPhone)) {
                    ToastUtil.showToast(getApplicationContext(), "手机号不能为空");
                } else if (!Tools.validatePhone(Tools.getText(edPhone))) {
                    ToastUtil.showToast(getApplicationContext(), "手机号格式不正确");
                } else if (Tools.isNull(edYanzhengma)) {
                    ToastUtil.showToast(getApplicationContext(), "验证码不能为空");
                } else if (Tools.isNull(yzm)) {
                    ToastUtil.showToast(getApplicationContext(), "请您先点击获取验证码");
                } else if (!yzm.equals(Tools.getText(edYanzhengma)) || !Tools.getText(edPhone).equals(yzmPhone)) {
                    ToastUtil.showToast(getApplicationContext(), "验证码输入不正确");
                } else if (Tools.isNull(edPassword)) {
                    ToastUtil.showToast(getApplicationContext(), "密码不能为空");
                } else if (Tools.getText(edPassword).length() < 6) {
                    ToastUtil.showToast(getApplicationContext(), "密码不能小于6位数");
                } else if (Tools.isNull(edQuerenPassword)) {
                    ToastUtil.showToast(getApplicationContext(), "确认密码不能为空");
                } else if (Tools.getText(edQuerenPassword).length() < 6) {
                    ToastUtil.showToast(getApplicationContext(), "确认密码不能小于6位数");
                } else if (!Tools.getText(edPassword).equals(Tools.getText(edQuerenPassword))) {
                    ToastUtil.showToast(getApplicationContext(), "两次输入密码不一致");
                } else if (isxieyi) {
                    ToastUtil.showToast(getApplicationContext(), "小鹰鉴定服务协议");
                } else {
                    setRegister();
                }
                break;
        }
    }
}
