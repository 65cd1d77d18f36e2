/*
 * Runs the first step of password recovery: the user enters a phone number, asks a web service to
 * send an SMS code, types the code back, and moves on to ResetPasswrodActivity once it matches.
 * getYzm sends the request through FastHttpHander with this activity as the receiver, and the IoC
 * library delivers the reply to the @InjectHttpOk method ok or the @InjectHttpErr method err. When
 * a reply reports success, ok stores the returned code and the phone number it was sent to, then
 * starts a 60-second countdown that keeps the request button disabled. onClick checks what the
 * user typed against those stored values before it passes the phone number on in the Intent.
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
import android.widget.TextView;

import com.android.pc.ioc.app.Ioc;
import com.android.pc.ioc.inject.InjectHttpErr;
import com.android.pc.ioc.inject.InjectHttpOk;
import com.android.pc.ioc.internet.FastHttpHander;
import com.android.pc.ioc.internet.InternetConfig;
import com.android.pc.ioc.internet.ResponseEntity;
import com.bm.maotouying.R;
import com.bm.maotouying.app.AppManager;
import com.bm.maotouying.util.LoadingUtil;
import com.bm.maotouying.util.ToastUtil;
import com.bm.maotouying.util.Tools;

import java.util.LinkedHashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 找回密码第一步
 */
public class RetrievePasswrodActivity extends AppCompatActivity implements View.OnClickListener {

    // 标题
    private ImageView itemBack;
    private TextView itemTitle;

    // 手机号码
    private EditText edPhone;
    // 获取验证码按钮 60秒倒计时
    private Button btGetyanzhengma;
    // 验证码
    private EditText edYanzhengma;
    // 获取短信验证码
    private String yzm = "";
    // 验证码对应的手机号码
    private String yzmPhone = "";
    // 正在获取验证码的手机号码
    private String requestPhone = "";
    // 60秒倒计时
    private CountDownTimer timer;
    // 下一步
    private Button btXiayibu;

    /**
     * Holds the progress dialog. getYzm shows it, and both ok and err dismiss it, so any reply or
     * error closes it.
     */
    private LoadingUtil loadingUtil;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_retrieve_password);
        AppManager.getAppManager().addActivity(this);
        // setContentView has to run first, because showTitle, assignViews and init all look views
        // up with findViewById. init also needs the buttons that assignViews has already assigned.
        showTitle();
        assignViews();
        init();
    }

    /**
     * 显示标题
     */
    private void showTitle() {
        itemBack = ((ImageView) findViewById(R.id.item_back));
        itemTitle = ((TextView) findViewById(R.id.item_title));
        itemTitle.setText("找回密码");
        itemBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The back arrow only closes this screen and keeps nothing that was typed.
                finish();
            }
        });
    }

    private void assignViews() {
        edPhone = ((EditText) findViewById(R.id.ed_phone));
        btGetyanzhengma = ((Button) findViewById(R.id.bt_getyanzhengma));
        edYanzhengma = ((EditText) findViewById(R.id.ed_yanzhengma));
        btXiayibu = ((Button) findViewById(R.id.bt_xiayibu));
    }

    private void init() {
        loadingUtil = new LoadingUtil();
        // Both buttons share the onClick method below, which tells them apart by view id.
        btGetyanzhengma.setOnClickListener(this);
        btXiayibu.setOnClickListener(this);
    }

    /**
     * 获取验证码
     */
    private void getYzm() {
        // The dialog stays up until the reply reaches ok or err.
        loadingUtil.showProgressDialog(RetrievePasswrodActivity.this, "获取中...");

        LinkedHashMap<String, String> params = new LinkedHashMap<>();
        params.put("type", "2");
        // The number is captured now and not read again in ok. So if the user edits the number
        // while the request is pending, the edited number does not become yzmPhone.
        requestPhone = Tools.getText(edPhone);
        params.put("mobile", requestPhone);
        InternetConfig config = new InternetConfig();
        // Key 0 tags this request. The same key comes back through ResponseEntity.getKey, which is
        // how ok picks its key 0 branch.
        config.setKey(0);
        // Passing this activity as the last argument makes it the receiver, so the reply reaches
        // ok or err through their annotations.
        FastHttpHander.ajaxWebServer("http://203.0.113.10:8011/SendSMSWebService.asmx", "PostRequest", params, config, this);
    }

    @InjectHttpOk
    public void ok(ResponseEntity re) {
        // The dialog is dismissed before the status switch, so it closes for every status,
        // including ones the switch does not handle.
        loadingUtil.dismissProgressDialog();
        int resultStatus = re.getStatus();
        // Only status 0 is handled. Any other status ends here with no message to the user.
        switch (resultStatus) {
            case 0:
                JSONObject jo = null;
                int key = re.getKey();
                String statusCode = null;
                String msg = null;
                String content = re.getContentAsString();
                // Branches on the key that was set in InternetConfig when the request was made.
                switch (key) {
                    case 0:
                        try {
                            jo = new JSONObject(content);
                            statusCode = jo.optString("status");
                            msg = jo.optString("msg");
                            // A status of "0" means success, and "data" then holds the code. The
                            // code is kept together with the phone number it was sent to, so the
                            // Next check needs both to match.
                            if (statusCode != null && "0".equals(statusCode)) {
                                yzm = jo.optString("data");
                                yzmPhone = requestPhone;
                                // 获取验证码成功之后不让再次获取 60秒
                                if (timer != null) {
                                    // Cancels any earlier countdown so that two timers do not both
                                    // write to the button.
                                    timer.cancel();
                                }
                                // Counts down 60000 ms in total and ticks every 1000 ms.
                                timer = new CountDownTimer(60000, 1000) {
                                    @Override
                                    public void onTick(long millisUntilFinished) {
                                        // Shows whole seconds left, padded with a zero below 10.
                                        // For example, 8500 ms gives 8 and is shown as "重发(08s)",
                                        // while 15000 ms is shown as "重发(15s)".
                                        long time = millisUntilFinished / 1000;
                                        btGetyanzhengma.setText("重发(" + (time > 9 ? time : "0" + time) + "s)");
                                        // The button is disabled again on every tick, so it stays
                                        // off for the whole countdown.
                                        btGetyanzhengma.setEnabled(false);
                                    }

                                    @Override
                                    public void onFinish() {
                                        // The button becomes usable again once the 60 seconds have
                                        // run out.
                                        btGetyanzhengma.setEnabled(true);
                                        btGetyanzhengma.setText("重新获取");
                                    }
                                };
                                timer.start();
                                ToastUtil.showToast(getApplicationContext(), msg);
                            } else {
                                // On failure, the button is reset and the message shown only when
                                // the server sent a non-empty msg. In every failure case, yzm and
                                // yzmPhone keep whatever values they held before.
                                if (!Tools.isNull(msg)) {
                                    btGetyanzhengma.setEnabled(true);
                                    btGetyanzhengma.setText("重新获取");
                                    ToastUtil.showToast(getApplicationContext(), msg);
                                }


                            }
                        } catch (JSONException e) {
                            // Malformed JSON is only logged. The user sees no toast, and the
                            // stored code stays unchanged.
                            e.printStackTrace();
                            Ioc.getIoc().getLogger().d("解析异常！");
                        }
                        break;
                    // Replies tagged key 1 only show the server message on failure; a status of
                    // "0" does nothing here.
                    case 1:
                        try {
                            jo = new JSONObject(content);
                            statusCode = jo.optString("status");
                            msg = jo.optString("msg");
                            if (statusCode != null && "0".equals(statusCode)) {
                            } else {
                                ToastUtil.showToast(getApplicationContext(), msg);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            Ioc.getIoc().getLogger().d("解析异常！");
                        }
                        break;
                }
                break;
        }
    }

    @InjectHttpErr
    public void err(ResponseEntity entry) {
        // On a transport error, this dismisses the dialog and shows the generic error string. The
        // countdown and the stored code are left as they were.
        loadingUtil.dismissProgressDialog();
        ToastUtil.showToast(getApplicationContext(), R.string.error_text);
        Ioc.getIoc().getLogger().d("请求错误！" + entry.toString());
    }

    @Override
    public void onClick(View v) {
        Intent intent;
        switch (v.getId()) {
            // 获取验证码
            case R.id.bt_getyanzhengma:
                // The code is only requested for a non-empty number that passes
                // Tools.validatePhone, which is the same pair of checks that Next runs.
                if (Tools.isNull(edPhone)) {
                    ToastUtil.showToast(getApplicationContext(), "手机号不能为空");
                } else if (!Tools.validatePhone(Tools.getText(edPhone))) {
                    ToastUtil.showToast(getApplicationContext(), "手机号格式不正确");
                } else {
                    getYzm();
                }
                break;
            // 下一步
            case R.id.bt_xiayibu:
                // The checks run in order and stop at the first failure: empty phone, bad format,
                // empty code, no code fetched yet (yzm still ""), and finally a mismatch. The
                // mismatch check needs the typed code to equal yzm and the current phone to equal
                // yzmPhone. So changing the number after fetching a code fails, even with the
                // right digits.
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
                } else {
                    // The checked phone number goes to the next step as the "phone" extra. This
                    // activity is not finished, so it stays on the back stack.
                    intent = new Intent(RetrievePasswrodActivity.this, ResetPasswrodActivity.class);
                    intent.putExtra("phone", Tools.getText(edPhone));
                    startActivity(intent);
                }
                break;
        }
    }

    @Override
    protected void onDestroy() {
        // Stops the countdown so that onTick does not keep updating the button of a destroyed
        // activity.
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
        super.onDestroy();
    }
}
