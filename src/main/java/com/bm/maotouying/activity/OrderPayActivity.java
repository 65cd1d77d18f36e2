/*
 * Pays for an order group with account balance, an external channel, or both. onCreate reads the
 * money and orderGroupId extras, registers a broadcast receiver and requests the balance with key
 * 0. The pay button leads to confirmPay: with balance selected, the pay password is checked with
 * key 1 before the PayRecord call with key 2; otherwise PayRecord is called at once. When
 * PayRecord succeeds, thridPayWay chooses the next step: the Alipay SDK on a worker thread
 * reporting to mPayHandler, a prepay request with key 3 followed by WaChatPayResult, or direct
 * success. Success on any of these paths reaches paySuccess, which opens BuyerOrderActivity and
 * closes this screen.
 */
package com.bm.maotouying.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.alipay.sdk.app.PayTask;
import com.alipay.sdk.pay.AlipayHelper;
import com.alipay.sdk.pay.PayResult;
import com.android.pc.ioc.inject.InjectHttpErr;
import com.android.pc.ioc.inject.InjectHttpOk;
import com.android.pc.ioc.internet.FastHttpHander;
import com.android.pc.ioc.internet.InternetConfig;
import com.android.pc.ioc.internet.ResponseEntity;
import com.bm.maotouying.R;
import com.bm.maotouying.util.LoadingUtil;
import com.bm.maotouying.util.SpUtils;
import com.bm.maotouying.util.ToastUtil;
import com.bm.maotouying.view.MyDialogView;

import java.util.LinkedHashMap;

import net.sourceforge.simcpux.wxapi.WaChatPayResult;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * @function 处理支付
 */
public class OrderPayActivity extends AppCompatActivity implements View.OnClickListener {
    /**
     * Values of msg.what that mPayHandler dispatches on.
     */
    private static final int PAY_FLAG = 1;
    private static final int PAY_FLAG_TWO = 2;
    private String orderGroupId;
    private String loginId;
    /**
     * The three amounts are kept as strings; confirmPay sets the balance part and otherMoney,
     * which PayRecord receives, and otherMoney is also the amount given to Alipay and, in cents,
     * to the prepay request.
     */
    private String payMoney;//总支付金额
    private String payByAccountMoney;//余额的金额
    private String otherMoney;//其他方式的金额
    private TextView tv_title;
    private TextView tv_order_money;
    private TextView tv_blance;
    private EditText et_pay_by_blance;
    private EditText et_pay_pwd;
    private ImageView iv_blance;
    private TextView tv_zhifubao;
    private TextView tv_weixin;
    /**
     * Besides 1 and 0, the click handlers set 3 when balance alone pays; the value is sent to
     * PayRecord as otherPayMethod.
     */
    private int thridPayWay = 1;//第三方支付方式，1表示支付宝，0表示微信
    /**
     * Set from the balance reply: true when the balance is at least the order amount.
     */
    private boolean isBlanceEnough;
    private PayBackReceiver payBackReceiver;
    private LoadingUtil loadingUtil;// 加载进度条

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_order_pay);
        init();
    }

    private void init() {
        findView();
        initReceiver();
        initView();
        initData();
    }

    private void initView() {
        loadingUtil = new LoadingUtil();
        tv_title.setText("支付");
        Intent intent = getIntent();
        // Assumes the starting intent carries extras; payMoney must parse as a double for later
        // arithmetic.
        payMoney = intent.getExtras().getString("money");
        orderGroupId = intent.getExtras().getString("orderGroupId");
        tv_order_money.setText(payMoney);
        // Alipay starts selected, matching the initial thridPayWay of 1.
        tv_zhifubao.setSelected(true);

    }

    private void findView() {
        tv_title = (TextView) findViewById(R.id.item_title);
        tv_order_money = (TextView) findViewById(R.id.tv_order_money);
        tv_blance = (TextView) findViewById(R.id.tv_yu_e);
        et_pay_by_blance = (EditText) findViewById(R.id.et_yu_e);
        et_pay_pwd = (EditText) findViewById(R.id.et_pay_pwd);
        iv_blance = (ImageView) findViewById(R.id.iv_select_yu_e);
        tv_zhifubao = (TextView) findViewById(R.id.tv_zhifubao);
        tv_weixin = (TextView) findViewById(R.id.tv_weixin);
        tv_zhifubao.setOnClickListener(this);
        tv_weixin.setOnClickListener(this);
        findViewById(R.id.ll_bance_pay).setOnClickListener(this);
        findViewById(R.id.btn_pay).setOnClickListener(this);
        findViewById(R.id.item_back).setOnClickListener(this);
        findViewById(R.id.tv_pay_way).setOnClickListener(this);
    }

    private void initData() {

        loginId = (String) SpUtils.get(OrderPayActivity.this, "userid", "");
        getBlance();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_zhifubao:
                // With enough balance, picking a channel is exclusive and clears balance. Without
                // it, balance may be combined with a channel, and tapping the already chosen
                // channel while balance is on switches to balance-only mode 3.
                if (isBlanceEnough) {
                    thridPayWay = 1;
                    tv_zhifubao.setSelected(true);
                    tv_weixin.setSelected(false);
                    iv_blance.setSelected(false);
                } else {
                    if (thridPayWay == 1 && iv_blance.isSelected()) {
                        tv_zhifubao.setSelected(false);
                        thridPayWay = 3;
                    } else {
                        tv_zhifubao.setSelected(true);
                        tv_weixin.setSelected(false);
                        thridPayWay = 1;
                    }
                }
                break;
            case R.id.tv_weixin:
                if (isBlanceEnough) {
                    thridPayWay = 0;
                    tv_weixin.setSelected(true);
                    tv_zhifubao.setSelected(false);
                    iv_blance.setSelected(false);
                } else {
                    if (thridPayWay == 0 && iv_blance.isSelected()) {
                        tv_weixin.setSelected(false);
                        thridPayWay = 3;
                    } else {
                        tv_weixin.setSelected(true);
                        tv_zhifubao.setSelected(false);
                        thridPayWay = 0;
                    }
                }
                break;
            case R.id.ll_bance_pay:
                // With enough balance this selects balance alone (mode 3); otherwise it toggles
                // the balance option unless mode 3 is already set.
                if (isBlanceEnough) {
                    tv_weixin.setSelected(false);
                    tv_zhifubao.setSelected(false);
                    iv_blance.setSelected(true);
                    thridPayWay = 3;
                } else {
                    if (thridPayWay == 3) {
                    } else {
                        iv_blance.setSelected(iv_blance.isSelected() ? false : true);
                    }
                }

                break;
            case R.id.btn_pay:
                // 双击不可点击
                long currentTime = System.currentTimeMillis();
                // Taps less than 700 ms after the last accepted one are ignored, so a double tap
                // does not start two payments.
                if (currentTime - onclickTime < 700) {
                    Log.i("tag", "fanhui");
                    return;
                }
                onclickTime = currentTime;
                confirmPay();
                break;

            case R.id.tv_pay_way:
                MyDialogView dialogPayWay = new MyDialogView(OrderPayActivity.this);

                break;
            case R.id.item_back:
                finish();
                break;
        }
    }

    private void confirmPay() {
        // The balance part is whatever the user typed, prefilled by the balance reply.
        payByAccountMoney = et_pay_by_blance.getText().toString().trim();
        if (iv_blance.isSelected()) {//使用余额
            double accountMoney;
            try {
                accountMoney = Double.parseDouble(payByAccountMoney);
            } catch (NumberFormatException e) {
                ToastUtil.showToast(OrderPayActivity.this, "请输入正确的余额金额");
                return;
            }
            // Example: order "100.00", balance entry "30" in mode 3 gives the toast; in mode 1
            // with balance on, otherMoney becomes "70.00" and the password is checked.
            if (thridPayWay == 3 && accountMoney < Double.parseDouble(payMoney)) {//余额不足
                ToastUtil.showToast(OrderPayActivity.this, "您的余额不足，请选择其他支付方式");
            } else {
                otherMoney = String.format("%.2f", Double.parseDouble(payMoney) - accountMoney);
                verifyPayPsw();
            }
        } else {
            // Without balance the whole amount goes to the channel, the balance part is "0" and no
            // password is needed.
            otherMoney = payMoney;
            payByAccountMoney = "0";
            payOrder();
        }
    }

    /**
     * Starts at 0, so the first tap on pay always passes the 700 ms check.
     */
    private long onclickTime; //定义全局变量

    private void initReceiver() {
        payBackReceiver = new PayBackReceiver();
        IntentFilter filter = new IntentFilter();
        // Results from the external channel arrive as broadcasts with this action; onDestroy
        // unregisters the receiver registered here.
        filter.addAction("OnlinePaymentActivity");
        registerReceiver(payBackReceiver, filter);
    }


    /**
     * 获取余额
     */
    private void getBlance() {
        loadingUtil.showProgressDialog(OrderPayActivity.this, "加载中...");
        LinkedHashMap<String, String> params = new LinkedHashMap<>();
        params.put("loginUserId", loginId);

        InternetConfig config = new InternetConfig();
        config.setKey(0);
        FastHttpHander.ajaxWebServer("http://203.0.113.10:8011/UserWebService.asmx", "GetMyAccountMoney", params, config, this);

    }

    /**
     * 验证密码
     */
    private void verifyPayPsw() {

        String payPsw = et_pay_pwd.getText().toString();
        // An empty password stops here with a toast and no request.
        if (TextUtils.isEmpty(payPsw)) {
            ToastUtil.showToast(OrderPayActivity.this, "支付密码不能为空");
        } else {
            loadingUtil.showProgressDialog(OrderPayActivity.this, "检验支付密码中...");
            LinkedHashMap<String, String> params = new LinkedHashMap<>();
            params.put("loginUserId", loginId);
            params.put("PayPwd", payPsw);
            InternetConfig config = new InternetConfig();
            config.setKey(1);
            FastHttpHander.ajaxWebServer("http://203.0.113.10:8011/UserWebService.asmx", "CheckPayPwd", params, config, this);
        }
    }

    /**
     * 支付
     */
    private void payOrder() {
        loadingUtil.showProgressDialog(OrderPayActivity.this, "加载中...");
        LinkedHashMap<String, String> params = new LinkedHashMap<>();
        params.put("orderGroupId", orderGroupId);
        params.put("loginUserId", loginId);
        params.put("payByAccountMoney", payByAccountMoney);
        params.put("otherMoney", otherMoney);
        params.put("otherPayMethod", thridPayWay + "");

        InternetConfig config = new InternetConfig();
        config.setKey(2);
        FastHttpHander.ajaxWebServer("http://203.0.113.10:8011/UserWebService.asmx", "PayRecord", params, config, this);

    }

    /**
     * 服务器端有数据返回时执行
     */

    @InjectHttpOk
    public void ok(ResponseEntity entity) {

        // The spinner is dismissed for every reply before dispatching on the request key.
        loadingUtil.dismissProgressDialog();

        switch (entity.getKey()) {
            case 0:
                try {
                    JSONObject jsonObject = new JSONObject(entity.getContentAsString());
                    String msg = jsonObject.optString("msg");
                    if (jsonObject.getInt("status") == 0) {
                        String blance = jsonObject.optString("data");
                        // Pads one trailing decimal ending in zero: "12.0" becomes "12.00"; "11.2"
                        // does not end in ".0" and stays as is.
                        if (blance.endsWith(".0")) {// 1.00,11.20
                            blance = blance + "0";
                        }

                        tv_blance.setText(blance);
                        // Balance 50 against an order of 80 gives false and prefills 50; balance
                        // 100 gives true and prefills 80, so the prefill never exceeds what is
                        // owed.
                        isBlanceEnough = Double.parseDouble(blance) < Double.parseDouble(payMoney) ? false : true;//余额是否可以完全付款
                        String s1 = isBlanceEnough ? payMoney : blance;
                        et_pay_by_blance.setText(s1);
                    } else {
                        ToastUtil.showToast(OrderPayActivity.this, "获取余额异常");
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                    ToastUtil.showToast(OrderPayActivity.this, "获取余额异常");
                }
                break;
            case 1:
                try {
                    JSONObject jsonObject = new JSONObject(entity.getContentAsString());
                    String msg = jsonObject.optString("msg");
                    if (jsonObject.optInt("status") == 0) {
                        payOrder();
                    } else {
                        ToastUtil.showToast(OrderPayActivity.this, msg);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                break;
            case 2:
                // 0 表示成功；1表示失败
                try {
                    JSONObject jo = new JSONObject(entity.getContentAsString());
                    String status = jo.optString("status");
                    String msg = jo.optString("msg");

                    if ("0".equals(status)) {
                        // PayRecord succeeded; thridPayWay now decides whether Alipay, the prepay
                        // request or immediate success follows.
                        if (thridPayWay == 1) {
                            goAlipayPay();
                        } else if (thridPayWay == 0) {
                            long nowTime = System.currentTimeMillis();
                            // A prepay request goes out only if 5 s have passed since the last
                            // one; taps inside that window are dropped without a message.
                            if ((nowTime - lastTime) >= intervalTime) {
                                lastTime = nowTime;
                                getPrepayId();
                            }
                        } else {
                            paySuccess();
                        }
                    } else {
                        ToastUtil.showToast(getApplicationContext(), msg);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                break;
            case 3:
                try {
                    JSONObject jo = new JSONObject(entity.getContentAsString());
                    String status = jo.optString("status");
                    String msg = jo.optString("msg");

                    if ("0".equals(status)) {
                        // The server's weixinPayId is handed to WaChatPayResult.weChatPay;
                        // outcomes reach PayBackReceiver as broadcasts.
                        String weixinPayId = jo.optString("weixinPayId");

                        WaChatPayResult w = new WaChatPayResult();
                        w.weChatPay(this, weixinPayId);
                    } else {
                        ToastUtil.showToast(getApplicationContext(), msg);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                break;
            default:
                break;
        }
    }

    @InjectHttpErr
    public void err(ResponseEntity entry) {
        loadingUtil.dismissProgressDialog();
        ToastUtil.showToast(getApplicationContext(), R.string.error_text);
    }


    private void goAlipayPay() {
        loadingUtil.dismissProgressDialog();

        String notifyUrl = "http://203.0.113.10:8012/WebServicePay/alipay.aspx";
        final String subject = orderGroupId;
        String body = "测试";
        // Subject is the order group id and the amount is otherMoney, the part not paid from
        // balance.
        final String orderInfo = AlipayHelper.getInstance().getPayInfoAll(subject, body, otherMoney, notifyUrl);
        Runnable payRunnable = new Runnable() {
            @Override
            public void run() {
                // 构造PayTask 对象
                PayTask alipay = new PayTask(OrderPayActivity.this);
                // PayTask.pay blocks until the payment UI finishes, so it runs on its own thread,
                // and the result string is posted to mPayHandler, which was created on the main
                // thread.
                String result = alipay.pay(orderInfo);
                Message msg = new Message();
                msg.what = PAY_FLAG;
                msg.obj = result;
                mPayHandler.sendMessage(msg);
            }
        };
        Thread payThread = new Thread(payRunnable);
        payThread.start();


    }

    /**
     * Opens the buyer's order list and closes this screen, so back does not return to payment.
     */
    private void paySuccess() {
        Intent intent = new Intent(getApplicationContext(), BuyerOrderActivity.class);
        startActivity(intent);
        finish();
        ToastUtil.showToast(getApplicationContext(), "支付成功");
    }

    /**
     * alipayhander
     */
    private Handler mPayHandler = new Handler(new Handler.Callback() {
        public boolean handleMessage(Message msg) {
            PayResult payResult = null;
            String payInfo = "";
            switch (msg.what) {
                case PAY_FLAG:
                    payResult = new PayResult((String) msg.obj);
                    payInfo = payResult.getCodeInfo();
                    // Success or cancel is decided by comparing the text from
                    // PayResult.getCodeInfo with fixed messages.
                    if ("订单支付成功".equals(payInfo)) {
                        paySuccess();
                    } else {
                        if ("取消支付".equals(payInfo)) {
                            ToastUtil.showToast(getApplicationContext(), "取消支付！", Toast.LENGTH_SHORT);
                        } else {
                            ToastUtil.showToast(getApplicationContext(), "支付失败！", Toast.LENGTH_SHORT);
                        }
                    }
                    break;
                case PAY_FLAG_TWO:
                    payResult = new PayResult((String) msg.obj);
                    payInfo = payResult.getCodeInfo();
                    if ("订单支付成功".equals(payInfo)) {
                        paySuccess();
                    } else {
                        ToastUtil.showToast(getApplicationContext(), "失败！", Toast.LENGTH_SHORT);
                    }
                    break;
            }
            return false;

        }
    });
    /**
     * Static, so the 5 s prepay throttle is shared by all instances of this screen within the
     * process.
     */
    private static long lastTime;
    private static long intervalTime = 5000L;

    /**
     * 微信支付后台的签名
     */
    private void getPrepayId() {
        LinkedHashMap<String, String> params = new LinkedHashMap<>();
        params.put("groupOrderId", orderGroupId);
        // Converts yuan to cents: "70.00" becomes 7000; Math.round absorbs floating-point error
        // such as 0.29 * 100 being slightly under 29.
        params.put("money", Math.round(Double.parseDouble(otherMoney) * 100) + "");

        InternetConfig configs = new InternetConfig();
        configs.setKey(3);
        // This call alone gets a 30 s timeout.
        configs.setTimeout(30000);
        FastHttpHander.ajaxWebServer("http://203.0.113.10:8011/UserWebService.asmx", "WeixinBeforePay", params,
                configs, this);

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        unregisterReceiver(payBackReceiver);
    }

    private class PayBackReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {

            // 0 means success, -1 failure and -2 cancel; any other code is ignored, and a missing
            // extra reads as 0.
            int code = intent.getIntExtra("intent_key", 0);
            if (code == 0) {
                paySuccess();
            } else if (code == -1) {
                ToastUtil.showToast(getApplicationContext(), "支付失败！", Toast.LENGTH_SHORT);
            } else if (code == -2) {
                ToastUtil.showToast(getApplicationContext(), "取消支付！", Toast.LENGTH_SHORT);
            }
        }
    }
}
