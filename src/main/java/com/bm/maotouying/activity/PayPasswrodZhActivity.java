/*
 * Verifies the user's phone by SMS before the payment password is reset. The get-code button
 * checks the phone number, then getYzm posts it with type "2" to the SMS service with key 0. On a
 * successful reply ok stores the code from "data" in yzm and starts a 60-second countdown that
 * keeps the button disabled. The next button checks the phone again, then compares the typed code
 * with yzm; only a match opens PayPasswrodCzActivity. The countdown is the only state that
 * outlives a reply, and onDestroy cancels it.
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
import com.bm.maotouying.util.LoadingUtil;
import com.bm.maotouying.util.ToastUtil;
import com.bm.maotouying.util.Tools;

import java.util.LinkedHashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class PayPasswrodZhActivity extends AppCompatActivity implements View.OnClickListener {

    private TextView itemTitle;
    private ImageView itemBack;
    private EditText edPhone;
    private Button btGetyanzhengma;
    private EditText edYanzhengma;
    private Button btXiayibu;
    private LoadingUtil loadingUtil;

    /**
     * Holds the code from the last successful send and stays empty until then, which lets the
     * next-step check ask the user to request a code first; every later successful send overwrites
     * it.
     */
    private String yzm = "";

    /**
     * Kept as a field so onDestroy can stop it; a new timer is created on each successful send.
     */
    private CountDownTimer timer;

    private void assignViews(){
        edPhone = (EditText) findViewById(R.id.ed_phone);
        btGetyanzhengma = (Button) findViewById(R.id.bt_getyanzhengma);
        edYanzhengma = (EditText) findViewById(R.id.ed_yanzhengma);
        btXiayibu = (Button) findViewById(R.id.bt_xiayibu);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_retrieve_password);

        showTitle();
        assignViews();
        init();
    }

    private void showTitle(){
        itemBack = (ImageView) findViewById(R.id.item_back);
        itemTitle = (TextView) findViewById(R.id.item_title);
        itemTitle.setText("找回支付密码");

        itemBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    private void init(){
        loadingUtil = new LoadingUtil();
        btGetyanzhengma.setOnClickListener(this);
        btXiayibu.setOnClickListener(this);
    }

    @Override
    protected void onDestroy() {
        // Cancelling stops further onTick and onFinish calls, so they never update the button
        // after the activity is destroyed.
        if (timer != null) {
            timer.cancel();
        }
        super.onDestroy();
    }

    //获取验证码
    private void getYzm(){
        loadingUtil.showProgressDialog(this,"获取中...");

        LinkedHashMap<String,String> params = new LinkedHashMap<>();

        params.put("type","2"); // 2：找回支付密码
        // The raw field text is sent; onClick has already checked it with Tools.validatePhone
        // before calling here.
        params.put("mobile", Tools.getText(edPhone));

        InternetConfig internetConfig = new InternetConfig();
        // Key 0 is the only key ok handles.
        internetConfig.setKey(0);

        // This activity is passed as the receiver, so the reply reaches ok or err.
        FastHttpHander.ajaxWebServer("http://203.0.113.1:8011/SendSMSWebService.asmx", "PostRequest", params, internetConfig, this);

    }

    @InjectHttpOk
    public void ok(ResponseEntity re) {
        // Closed first so the dialog goes away whether or not the reply can be parsed.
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
                            if (status != null && "0".equals(status)) {
                                //获取成功
                                yzm = jo.optString("data");
                                // Runs for 60000 ms in total with a tick every 1000 ms.
                                timer = new CountDownTimer(60 * 1000, 1000) {

                                    @Override
                                    public void onTick(long millisUntilFinished) {
                                        //每隔countDownInterval毫秒回调一次onTick()方法
                                        long time = millisUntilFinished / 1000;
                                        // Integer division drops the leftover milliseconds and
                                        // single digits get a leading zero: 59000 ms gives
                                        // "重发(59s)" and 7000 ms gives "重发(07s)".
                                        btGetyanzhengma.setText("重发(" + (time > 9 ? time : ("0" + time)) + "s)");
                                        // Disabled on every tick so no second send can start while
                                        // the countdown runs.
                                        btGetyanzhengma.setEnabled(false);
                                    }

                                    @Override
                                    public void onFinish() {
                                        // When the countdown ends, the button accepts a new send
                                        // request again.
                                        btGetyanzhengma.setEnabled(true);
                                        btGetyanzhengma.setText("重新获取");
                                    }
                                };
                                timer.start();

                                ToastUtil.showToast(getApplicationContext(), msg);

                            } else {
                                //失败
                                if (!Tools.isNull(msg)) {
                                    btGetyanzhengma.setEnabled(true);
                                    btGetyanzhengma.setText("重新获取");
                                    ToastUtil.showToast(getApplicationContext(), msg);
                                }
                            }
                        } catch (JSONException e) {
                            // A parse error is only logged; the user sees no toast, and yzm keeps
                            // its earlier value.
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
        loadingUtil.dismissProgressDialog();
        ToastUtil.showToast(getApplicationContext(), R.string.error_text);
        Ioc.getIoc().getLogger().d("请求错误！" + entry.toString());
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.bt_getyanzhengma:
                // The phone must be non-empty and pass Tools.validatePhone before a send is
                // attempted.
                if(Tools.isNull(edPhone)){
                    ToastUtil.showToast(getApplicationContext(),"手机号不能为空");
                }else if (!Tools.validatePhone(Tools.getText(edPhone))){
                    ToastUtil.showToast(getApplicationContext(),"手机号格式不正确");
                }else {
                    getYzm();
                }
                break;
            case R.id.bt_xiayibu:
                // Checks run in order and the first failure wins; typing a code without ever
                // sending one stops at the yzm check with "请您先点击获取验证码".
                if(Tools.isNull(edPhone)){
                    ToastUtil.showToast(getApplicationContext(),"手机号不能为空");
                }else if (!Tools.validatePhone(Tools.getText(edPhone))){
                    ToastUtil.showToast(getApplicationContext(),"手机号格式不正确");
                }else if (Tools.isNull(edYanzhengma)){
                    ToastUtil.showToast(getApplicationContext(),"验证码不能为空");
                }else if (Tools.isNull(yzm)){
                    ToastUtil.showToast(getApplicationContext(),"请您先点击获取验证码");
                }else if (!yzm.equals(Tools.getText(edYanzhengma))){
                    ToastUtil.showToast(getApplicationContext(),"验证码输入不正确");
                }else {
                    //跳转下一页，重置密码
                    Intent intent = new Intent(this, PayPasswrodCzActivity.class);
                    // No extras are passed; the next screen takes the user id from stored
                    // preferences, and this screen stays behind it.
                    startActivity(intent);
                }
                break;

        }
    }
}
