/*
 * Recharges the user's account balance with a typed amount, paid through Alipay or WeChat Pay. The
 * chosen method is kept in type; the button first asks the user web service for a recharge order
 * number, and the injected ok callback, dispatching on the request key, either starts Alipay on a
 * background thread or requests WeChat prepay data with key 1 and hands it to WaChatPayResult.
 * Alipay results return through mPayHandler and WeChat results through a broadcast caught by
 * PayBackReceiver; on success either one toasts and closes the screen. The receiver is registered
 * in onCreate and unregistered in onDestroy.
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
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alipay.sdk.app.PayTask;
import com.alipay.sdk.pay.AlipayHelper;
import com.alipay.sdk.pay.PayResult;
import com.android.pc.ioc.app.Ioc;
import com.android.pc.ioc.inject.InjectHttpErr;
import com.android.pc.ioc.inject.InjectHttpOk;
import com.android.pc.ioc.internet.FastHttpHander;
import com.android.pc.ioc.internet.InternetConfig;
import com.android.pc.ioc.internet.ResponseEntity;
import com.bm.maotouying.R;
import com.bm.maotouying.util.LoadingUtil;
import com.bm.maotouying.util.SpUtils;
import com.bm.maotouying.util.ToastUtil;
import com.bm.maotouying.util.Tools;

import java.util.LinkedHashMap;

import net.sourceforge.simcpux.wxapi.WaChatPayResult;

import org.json.JSONException;
import org.json.JSONObject;

public class ChongzhiActivity extends AppCompatActivity implements View.OnClickListener {
    private ImageView itemBack;
    private TextView itemTitle;
    private EditText etMoney;
    private LinearLayout llZhifubao;
    private ImageView ivZhifubao;
    private TextView tvZhifubao;
    private LinearLayout llWeixin;
    private ImageView ivWeixin;
    private TextView tvWeixin;
    private Button btnChongzhi;
    /**
     * Starts as 支付宝, so Alipay stays selected until the WeChat row is tapped; onClick and ok
     * compare against these exact labels.
     */
    private String type = "支付宝";
    private LoadingUtil loadingUtil;
    private PayBackReceiver payBackReceiver;
    /**
     * Static, so the WeChat throttle is shared by every instance of this activity in the process
     * and persists when the screen is reopened; 0 lets the first request through.
     */
    private static long lastTime = 0;
    private static long intervalTime = 5000;// 两次间隔，单位：毫秒

    private void assignViews() {
        itemBack = (ImageView) findViewById(R.id.item_back);
        itemTitle = (TextView) findViewById(R.id.item_title);
        etMoney = (EditText) findViewById(R.id.et_money);
        llZhifubao = (LinearLayout) findViewById(R.id.ll_zhifubao);
        ivZhifubao = (ImageView) findViewById(R.id.iv_zhifubao);
        tvZhifubao = (TextView) findViewById(R.id.tv_zhifubao);
        llWeixin = (LinearLayout) findViewById(R.id.ll_weixin);
        ivWeixin = (ImageView) findViewById(R.id.iv_weixin);
        tvWeixin = (TextView) findViewById(R.id.tv_weixin);
        btnChongzhi = (Button) findViewById(R.id.btn_chongzhi);
        itemBack.setOnClickListener(this);
        llZhifubao.setOnClickListener(this);
        llWeixin.setOnClickListener(this);
        btnChongzhi.setOnClickListener(this);
        itemTitle.setText("充值");
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_chongzhi);
        loadingUtil = new LoadingUtil();
        assignViews();
        payBackReceiver = new PayBackReceiver();
        IntentFilter intentFilter=new IntentFilter();
        // PayBackReceiver reads a pay result code from broadcasts with this action.
        intentFilter.addAction("OnlinePaymentActivity");
        registerReceiver(payBackReceiver, intentFilter);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with the registration in onCreate so the receiver does not outlive the activity.
        unregisterReceiver( payBackReceiver);
    }

    /**
     * 查询充值订单号
     */
    private void chongzhihao(String type) {
        // The dialog stays up until ok or err dismisses it.
        loadingUtil.showProgressDialog(this, "生成单号中...");
        LinkedHashMap<String, String> map = new LinkedHashMap<String, String>();
        // money is the raw text of etMoney, userId comes from preferences and is empty when unset,
        // and type is the channel code chosen in onClick.
        map.put("money", Tools.getText(etMoney));
        map.put("userId", (String) SpUtils.get(this, "userid", ""));
        map.put("type", type);
        InternetConfig config = new InternetConfig();
        config.setKey(0);
        // Key 0 routes the response to the order-number case in ok.
        FastHttpHander.ajaxWebServer("http://203.0.113.1:8011/UserWebService.asmx", "InsertAccountMoneyByAlipay", map, config, this);
    }

    @InjectHttpOk
    public void ok(ResponseEntity re) {
        loadingUtil.dismissProgressDialog();
        // Only transport status 0 is handled; any other status just leaves the dialog closed.
        switch (re.getStatus()) {
            case 0: {// 操作成功
                switch (re.getKey()) {
                    case 0://充值单号
                        String content = re.getContentAsString();
                        try {
                            JSONObject jo = new JSONObject(content);
                            String status = jo.optString("status");
                            String msg = jo.optString("msg");
                            // status is read as a string, so a missing field gives an empty string
                            // and falls through to the msg toast.
                            if ("0".equals(status)) {
                                String danhao = jo.optString("rechargeId");
                                if ("支付宝".equals(type)) {//支付宝
                                    // The order number becomes the Alipay subject, 充值 the body and
                                    // the typed amount the price.
                                    goAlipayPay(Tools.getText(etMoney),danhao, "充值");//订单号
                                } else if ("微信".equals(type)) {//微信
                                    // Example: a second WeChat order 3000 ms after the last
                                    // accepted one is dropped silently, since 3000 < 5000, and
                                    // lastTime keeps its old value; one at 5000 ms or later is
                                    // sent.
                                    long nowTime = System.currentTimeMillis();
                                    if (nowTime - lastTime >= intervalTime) {
                                        lastTime = nowTime;
                                        // Key 1 sends the prepay response to the second case
                                        // below.
                                        getPrepayId(1, danhao, Tools.getText(etMoney));
                                    }
                                }
                            } else {
                                if (!Tools.isNull(msg))
                                    ToastUtil.showToast(getApplicationContext(), msg);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            Ioc.getIoc().getLogger().d("解析异常！");
                        }
                        break;
                    case 1://微信
                        String content1 = re.getContentAsString();
                        try {
                            JSONObject jo = new JSONObject(content1);
                            String status = jo.optString("status");
                            String msg = jo.optString("msg");
                            if ("0".equals(status)) {
                                // Unlike optString, getString throws when weixinPayId is missing,
                                // which lands in the catch and is only logged.
                                String contents = jo.getString("weixinPayId");
                                WaChatPayResult w = new WaChatPayResult();
                                w.weChatPay(this, contents);
                            } else {
                                if (!Tools.isNull(msg))
                                    ToastUtil.showToast(getApplicationContext(), msg);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            Ioc.getIoc().getLogger().d("解析异常！");
                        }
                        break;
                }
            }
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
        switch (v.getId()) {
            case R.id.ll_zhifubao:
                // The guard skips restyling when this row is already selected; setView resets both
                // rows before the chosen one is marked.
                if (!"支付宝".equals(type)) {
                    setView();
                    ivZhifubao.setImageResource(R.drawable.gou);
                    tvZhifubao.setTextColor(getResources().getColor(R.color.text_black));
                    type = "支付宝";
                }
                break;
            case R.id.ll_weixin:
                if (!"微信".equals(type)) {
                    setView();
                    ivWeixin.setImageResource(R.drawable.gou);
                    tvWeixin.setTextColor(getResources().getColor(R.color.text_black));
                    type = "微信";
                }
                break;
            case R.id.btn_chongzhi:
                // An empty amount stops here; otherwise the code "3" goes with Alipay and "2" with
                // WeChat into the order request.
                if (Tools.isNull(etMoney)) {
                    ToastUtil.showToast(getApplicationContext(), "请输入充值金额");
                } else if ("支付宝".equals(type)) {
                    chongzhihao("3");
                } else if ("微信".equals(type)) {
                    chongzhihao("2");
                }
                break;
            case R.id.item_back:
                finish();
                break;
        }
    }

    /**
     * Puts both rows in the unselected style so the caller only has to mark the chosen one.
     */
    private void setView() {
        ivZhifubao.setImageResource(R.drawable.kuang);
        tvZhifubao.setTextColor(getResources().getColor(R.color.text_black_light));
        ivWeixin.setImageResource(R.drawable.kuang);
        tvWeixin.setTextColor(getResources().getColor(R.color.text_black_light));
    }


    private static final int PAY_FLAG = 1;
    private static final int PAY_FLAG_TWO = 2;
    /**
     * Created while the activity is constructed on the main thread, so results posted from the pay
     * thread are handled where finish and toasts can run.
     */
    private Handler mPayHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            // The raw result string is parsed before the switch; the PAY_FLAG_TWO case differs
            // only in having no separate cancel message.
            PayResult payResult = new PayResult((String) msg.obj);
            switch (msg.what) {
                case PAY_FLAG:// 支付宝支付
                    String payInfo = payResult.getCodeInfo();// 返回码信息
                    // Only the exact text 订单支付成功 closes the screen; 取消支付 gives a cancel toast and
                    // any other text a failure toast.
                    if("订单支付成功".equals(payInfo)){
                        finish();
                        ToastUtil.showToast(getApplicationContext(), "充值成功");
                    }else if ("取消支付".equals(payInfo)) {
                        ToastUtil.showToast(getApplicationContext(), "取消充值！", Toast.LENGTH_SHORT);
                    }else {
                        ToastUtil.showToast(getApplicationContext(), "充值失败！", Toast.LENGTH_SHORT);
                    }
                    break;
                case PAY_FLAG_TWO:
                    String payInfo1 = payResult.getCodeInfo();// 返回码信息
                    if("订单支付成功".equals(payInfo1)){
                        finish();
                        ToastUtil.showToast(getApplicationContext(), "充值成功");
                    }else {
                        ToastUtil.showToast(getApplicationContext(), "充值失败！", Toast.LENGTH_SHORT);
                    }
                    break;
                default:
                    break;
            }
            // Returning false lets Handler's own handleMessage run as well, and that method does
            // nothing by default.
            return false;
        }
    });

    /**
     * 支付宝支付
     */
    private void goAlipayPay(String price, String orderSn, final String body) {
        // Closes any dialog still showing before handing off to Alipay.
        loadingUtil.dismissProgressDialog();
        String notifyUrl = "http://203.0.113.1:8012/WebServicePay/alipay.aspx";//支付结果回调接口
        String subject = orderSn;
        // Declared final so the runnable below can read it; the order number is passed as the
        // subject.
        final String orderInfo = AlipayHelper.getInstance().getPayInfoAll(subject, body, price, notifyUrl);
        Runnable payRunnable = new Runnable() {
            @Override
            public void run() {
                // PayTask.pay blocks until the Alipay flow ends, so it runs on a new thread and
                // posts its result string to mPayHandler as PAY_FLAG.
                PayTask alipay = new PayTask(ChongzhiActivity.this);//构造PayTask 对象
                String result = alipay.pay(orderInfo);//调用支付接口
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
     * 微信支付
     */
    private void getPrepayId(int key, String danhao, String getText) {
        // 金额换算成分，四舍五入避免浮点误差少算一分
        String payMony = "" + (int) Math.round(Double.parseDouble(getText) * 100);
        // Example for the amount above: 0.29 * 100 is 28.999999999999996 in double arithmetic, so
        // a plain cast would send 28 fen while rounding sends 29; the text must parse as a number.
        LinkedHashMap<String, String> map = new LinkedHashMap<String, String>();
        map.put("groupOrderId", danhao);
        map.put("money", payMony);
        InternetConfig config = new InternetConfig();
        // The caller passes key 1, which routes the reply to the WeChat case in ok; this call's
        // timeout is set to 30000 ms.
        config.setKey(key);
        config.setTimeout(30000);
        FastHttpHander.ajaxWebServer("http://203.0.113.1:8011/UserWebService.asmx", "WeixinBeforePay", map, config, this);
    }

    /**
     * Inner class so it can finish the activity. intent_key 0 is success, -1 failure and -2
     * cancel; a missing extra defaults to 0 and counts as success, and any other value does
     * nothing.
     */
    private class PayBackReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            int ret = intent.getIntExtra("intent_key", 0);
            if (ret == 0) {
                finish();
                ToastUtil.showToast(getApplicationContext(), "充值成功");
            }else if (ret == -1) {
                ToastUtil.showToast(getApplicationContext(), "支付失败！", Toast.LENGTH_SHORT);
            } else if (ret == -2) {
                ToastUtil.showToast(getApplicationContext(), "取消支付！", Toast.LENGTH_SHORT);
            }
        }
    }
}
