/*
 * Shows one order from the seller's side and lets the seller act on it. onCreate reads the order
 * id, a status label and isPush from the launching intent, then initData sends one web-service
 * request tagged with key 0. ok() hands a successful reply to setView, which fills the fields,
 * turns the numeric status into a label through getStataus, loads the goods into goodsList and
 * then calls initView to show or hide sections for that label. Clicks open the logistics,
 * price-adjustment or add-waybill screens, and onActivityResult patches the screen from their
 * results without reloading. The field orderStatus is shared state: getStataus and
 * onActivityResult write it, and initView and onClick branch on it.
 */
package com.bm.maotouying.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.pc.ioc.inject.InjectHttpErr;
import com.android.pc.ioc.inject.InjectHttpOk;
import com.android.pc.ioc.internet.FastHttpHander;
import com.android.pc.ioc.internet.InternetConfig;
import com.android.pc.ioc.internet.ResponseEntity;
import com.bm.maotouying.R;
import com.bm.maotouying.adapter.SalerOrderDetailAdapter;
import com.bm.maotouying.bean.CartBean;
import com.bm.maotouying.util.Constants;
import com.bm.maotouying.util.LoadingUtil;
import com.bm.maotouying.util.SpUtils;
import com.bm.maotouying.util.ToastUtil;
import com.bm.maotouying.util.Tools;
import com.bm.maotouying.view.MyListView;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 卖家端订单详情
 *
 */
public class SalerOrderDetailActivity extends AppCompatActivity implements View.OnClickListener, SalerOrderDetailAdapter.SalerOrderCallBack {

    private LoadingUtil loadingUtil;

    private String orderId = "";
    /**
     * Holds a Chinese status label, not the numeric code. It starts from the intent, falls back to
     * this default when the extra is absent, and is replaced by the server's status once the order
     * loads.
     */
    private String orderStatus = "待支付";

    private SalerOrderDetailAdapter adapter;
    /**
     * The list rows are built from this list, and it is also handed to the logistics screen
     * through a static field. Items are only appended in setView, so it is filled once per load.
     */
    private List<CartBean> goodsList;

    private ImageView ivBack;
    private ImageView ivLocation;
    private TextView tvAddress;
    private TextView tvName;
    private TextView tvPhone;
    private TextView tvOrderStatus;
    private TextView tvOrderNo;
    private TextView tvTime;
    private MyListView lvOrderGoods;
    private TextView tvModifyPrice;
    private TextView tvGoodsMoney;
    private TextView tvOtherMoney;
    private TextView tvYunfei;
    private TextView tvTotalMoney;
    private RelativeLayout rlWuliu;
    private ImageView ivWuliu;
    private TextView tvWuliuName;
    private TextView tvWuliuNo;
    private RelativeLayout rlTv;
    private RelativeLayout rl_wuliu_info;
    private TextView tvRight;
    private TextView tvLeft;
    private LinearLayout ll_price;
    private TextView tv_add_wuliu;

    private TextView tv_buyer_address;
    private TextView tv_buyer_phone;
    private TextView tv_buyer_name;
    private TextView tv;
    private RelativeLayout rl;


    /**
     * When this equals "0", leaving the screen first starts MainActivity, both from the back icon
     * and from the hardware back key.
     */
    private String isPush;
    /**
     * Must run after setContentView, or every lookup returns null. Only four views get this
     * activity as their click listener, so tvLeft never reaches onClick.
     */
    private void assignViews() {

        ivBack = (ImageView)findViewById(R.id.iv_back);
        ivLocation = (ImageView)findViewById(R.id.iv_location);
        tvName = (TextView)findViewById(R.id.tv_name);
        tvPhone = (TextView)findViewById(R.id.tv_phone);
        tvAddress = (TextView)findViewById(R.id.tv_address);
        tvOrderStatus = (TextView)findViewById(R.id.tv_order_status);
        tvOrderNo = (TextView)findViewById(R.id.tv_order_no);
        tvTime = (TextView)findViewById(R.id.tv_time);
        lvOrderGoods = (MyListView) findViewById(R.id.lv_order_goods);
        tvModifyPrice = (TextView)findViewById(R.id.tv_modify_price);
        tvGoodsMoney = (TextView)findViewById(R.id.tv_goods_money);
        tvOtherMoney = (TextView)findViewById(R.id.tv_other_money);
        tvYunfei = (TextView)findViewById(R.id.tv_yunfei);
        tvTotalMoney = (TextView)findViewById(R.id.tv_total_money);
        rlWuliu = (RelativeLayout)findViewById(R.id.rl_wuliu);
        ivWuliu = (ImageView)findViewById(R.id.iv_wuliu);
        tvWuliuName = (TextView)findViewById(R.id.tv_wuliu_name);
        tvWuliuNo = (TextView)findViewById(R.id.tv_wuliu_no);
        rlTv = (RelativeLayout)findViewById(R.id.rl_tv);
        rl_wuliu_info = (RelativeLayout) findViewById(R.id.rl_wuliu_info);
        tvRight = (TextView)findViewById(R.id.tv_right);
        tvLeft = (TextView)findViewById(R.id.tv_left);
        tv_add_wuliu = (TextView) findViewById(R.id.tv_add_wuliu);

        ll_price = (LinearLayout) findViewById(R.id.ll_price);

        tv_buyer_address = (TextView)findViewById(R.id.tv_buyer_address);
        tv_buyer_phone = (TextView)findViewById(R.id.tv_buyer_phone);
        tv_buyer_name = (TextView)findViewById(R.id.tv_buyer_name);
        tv = (TextView)findViewById(R.id.tv);
        rl = (RelativeLayout)findViewById(R.id.rl);

        ivBack.setOnClickListener(this);
        tvRight.setOnClickListener(this);
        tv_add_wuliu.setOnClickListener(this);
        tvModifyPrice.setOnClickListener(this);

    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_saler_order_detail);
        loadingUtil = new LoadingUtil();
        assignViews();

        Intent intent = getIntent();
        orderStatus = intent.getStringExtra("order_status");
        orderId = intent.getStringExtra("orderid");
        isPush = intent.getStringExtra("isPush");
        if (orderStatus == null) {
            orderStatus = "待支付";
        }
        goodsList = new ArrayList<CartBean>();
        // The adapter receives the label as it stands now. Later reassignments of orderStatus are
        // not seen by the adapter, because a String argument is passed as a reference to the
        // current value.
        adapter = new SalerOrderDetailAdapter(getApplicationContext(), goodsList, orderStatus, this);
        lvOrderGoods.setAdapter(adapter);
        // Tapping a goods row opens its detail page with type "0", using the item at the same
        // position in goodsList.
        lvOrderGoods.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(getApplicationContext(), GoodsDetailsActivity.class);
                Bundle bundle = new Bundle();
                bundle.putString("id",goodsList.get(position).getId());
                bundle.putString("name",goodsList.get(position).getName());
                bundle.putString("type","0");
                intent.putExtras(bundle);
                startActivity(intent);
            }
        });

        initData();
    }

    /**
     * Called only at the end of setView, after getStataus has set the label. ll_price is hidden
     * first, so only "待支付" shows the price block. A label matching no branch leaves the other
     * sections as the layout declares them.
     */
    private void initView() {
        tvOrderStatus.setText(orderStatus);

        ll_price.setVisibility(View.GONE);
        if ("待支付".equals(orderStatus)) {
            ll_price.setVisibility(View.VISIBLE);
            rlTv.setVisibility(View.GONE);
            rlWuliu.setVisibility(View.GONE);
        } else if ("已取消".equals(orderStatus)) {//已取消
            rlTv.setVisibility(View.GONE);
            rlWuliu.setVisibility(View.GONE);
        } else if ("待发货".equals(orderStatus)) {
            rlTv.setVisibility(View.GONE);
            rlWuliu.setVisibility(View.VISIBLE);
            rl_wuliu_info.setVisibility(View.INVISIBLE);
            tv_add_wuliu.setVisibility(View.VISIBLE);
        } else if ("待鉴定".equals(orderStatus)) {
            rlTv.setVisibility(View.VISIBLE);
            rlWuliu.setVisibility(View.VISIBLE);
            rl_wuliu_info.setVisibility(View.VISIBLE);
            tv_add_wuliu.setVisibility(View.GONE);
            tvLeft.setVisibility(View.GONE);
            tvRight.setText("查看物流");
        } else if ("待收货".equals(orderStatus)) {
            rlTv.setVisibility(View.VISIBLE);
            rlWuliu.setVisibility(View.VISIBLE);
            rl_wuliu_info.setVisibility(View.VISIBLE);
            tv_add_wuliu.setVisibility(View.GONE);
            tvLeft.setVisibility(View.GONE);
            tvRight.setText("查看物流");
        } else if ("已完成".equals(orderStatus)) {
            rlTv.setVisibility(View.VISIBLE);
            rlWuliu.setVisibility(View.VISIBLE);
            rl_wuliu_info.setVisibility(View.VISIBLE);
            tv_add_wuliu.setVisibility(View.GONE);
            tvLeft.setVisibility(View.GONE);
            tvRight.setText("查看物流");
        }
    }
    /**
     * The progress dialog opened here is closed in ok() or err(). Key 0 tags this request so that
     * ok() handles it in case 0. The user id comes from shared preferences and defaults to "".
     */
    private void initData() {
        loadingUtil.showProgressDialog(this);
        LinkedHashMap<String, String> params = new LinkedHashMap<String, String>();
        params.put("loginUserId", (String) SpUtils.get(this, "userid", ""));
        params.put("sellUserOrderId", orderId);
        InternetConfig config = new InternetConfig();
        config.setKey(0);
        FastHttpHander.ajaxWebServer("http://203.0.113.1:8011/UserWebService.asmx","GetSellUserOrderInfo",params,config, this);
    }

    @InjectHttpOk
    public void ok(ResponseEntity entry) {
        String JSONString = entry.getContentAsString();
        Log.e("tag",JSONString);
        try {
            JSONObject jsonObj = new JSONObject(JSONString);
            String status = jsonObj.optString("status");
            switch (entry.getKey()) {
                case 0:
                    loadingUtil.dismissProgressDialog();
                    if ("0".equals(status)) {
                        JSONObject data = jsonObj.optJSONObject("data");
                        setView(data);
                    } else {
                        ToastUtil.showToast(getApplicationContext(), "订单信息获取失败");
                    }
                    break;

                default:
                    break;
            }

        } catch (Exception e1) {
            loadingUtil.dismissProgressDialog();
            ToastUtil.showToast(SalerOrderDetailActivity.this, R.string.error_text);
            e1.printStackTrace();
        }
    }

    /**
     * Fills the view from the "data" object. The formatted amount texts are read back later by
     * onClick and onActivityResult, which strip the "￥" and "-￥" prefixes by position, so those
     * prefixes must stay the same here.
     */
    private void setView(JSONObject data) {
        tvName.setText(data.optString("centerName"));
        tvPhone.setText(data.optString("centerMobile"));
        tvAddress.setText(data.optString("centreAddress"));
        getStataus(data.optString("status"));
        tvGoodsMoney.setText("￥"+ Tools.setMoney(data.optString("originalOrderTotalPrice")));
        tvOtherMoney.setText("-￥"+Tools.setMoney(data.optString("otherDiscount")));
        tvOrderNo.setText(data.optString("orderId"));
        // Replacing the "T" and keeping the first 19 characters turns a value like
        // "YYYY-MM-DDTHH:MM:SS.fff" into "YYYY-MM-DD HH:MM:SS". A string shorter than 19
        // characters throws, and ok() catches it.
        tvTime.setText(data.optString("addTime").replace("T"," ").substring(0,19));
        tvTotalMoney.setText(Tools.setMoney(data.optString("orderTotalPrice"))+"元");
        tvWuliuName.setText(data.optString("expressCompanyName"));
        tvWuliuNo.setText(data.optString("expressNo"));

        int status = data.optInt("status");
        // Buyer contact details and their block are shown only for numeric status 4 or 5.
        if (status ==5 || status ==4){
            tv_buyer_address.setText(data.optString("receiverAddress"));
            tv_buyer_name.setText(data.optString("receiverName"));
            tv_buyer_phone.setText(data.optString("receiverMobile"));
            rl.setVisibility(View.VISIBLE);
            tv.setVisibility(View.VISIBLE);
        }

        JSONArray array = data.optJSONArray("CommonOrderGoodsList");
        if (array != null && array.length() > 0) {
            for (int i = 0; i < array.length(); i++) {
                JSONObject obj = array.optJSONObject(i);
                CartBean bean = new CartBean();
                bean.setId(obj.optString("goodsId"));
                String imgurl = obj.optString("goodsImg");
                // goodsImg may list several URLs separated by commas. Only the first one is kept,
                // so "a.jpg,b.jpg" becomes "a.jpg".
                if(imgurl.contains(",")){
                    String goodsImg = imgurl.substring(0,imgurl.indexOf(","));
                    bean.setImageUrl(goodsImg);
                }else {
                    bean.setImageUrl(imgurl);
                }
                bean.setName(obj.optString("goodsName"));
                bean.setChengse(obj.optString("chengse"));
                bean.setPrice(obj.optString("sellingPrice"));
                bean.setNum(obj.optString("goodsCount"));
                bean.setStatus(obj.optString("resultStatus"));
                bean.setResultUrl(obj.optString("resultUrl"));
                goodsList.add(bean);
            }
        }
        // Runs even when no goods came back, so the list always reflects the current contents of
        // goodsList.
        adapter.notifyDataSetChanged();

        initView();

    }

    /**
     * Maps codes "0" to "5" onto their labels. Any other code leaves orderStatus as it was,
     * meaning the intent value or the default.
     */
    private void getStataus(String status) {
        if ("0".equals(status)) {
            orderStatus = "待支付";
        } else if ("1".equals(status)) {
            orderStatus = "已取消";
        } else if ("2".equals(status)) {
            orderStatus = "待发货";
        } else if ("3".equals(status)) {
            orderStatus = "待鉴定";
        } else if ("4".equals(status)) {
            orderStatus = "待收货";
        } else if ("5".equals(status)) {
            orderStatus = "已完成";
        }
    }

    @InjectHttpErr
    public void err(ResponseEntity entry) {
        loadingUtil.dismissProgressDialog();
        ToastUtil.showToast(this,R.string.error_text);
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_back:
                if("0".equals(isPush)){
                    startActivity(new Intent(this,MainActivity.class));
                }
                this.finish();
                break;
            // Only the three shipped states open the logistics screen. The goods list goes through
            // the static Constants.Char.wuliuGoodsLiebiao field rather than through the intent.
            case R.id.tv_right:
                if ("待鉴定".equals(orderStatus)||"待收货".equals(orderStatus)||"已完成".equals(orderStatus)) {//查看物流
                    Intent intent = new Intent(getApplicationContext(), WuliuActivity.class);
                    intent.putExtra("orderId", orderId);
                    intent.putExtra("orderStatus", orderStatus);
                    intent.putExtra("zongMoney", Tools.getText(tvTotalMoney));
                    intent.putExtra("key", "saler");
                    Constants.Char.wuliuGoodsLiebiao = goodsList;
                    startActivity(intent);
                }
                break;
            case R.id.tv_modify_price://调价
                if("待支付".equals(orderStatus)){
                    //订单在待支付的状态下允许调价
                    Intent intent = new Intent(getApplicationContext(),ModifyOrderMoneyActivity.class);
                    Bundle bundle = new Bundle();
                    bundle.putString("order_id",orderId);
                    // substring(1) drops the leading "￥" that setView adds, and substring(2) drops
                    // "-￥", so "-￥5.00" becomes "5.00". The result comes back in onActivityResult
                    // with request code 1.
                    bundle.putString("goods_money",tvGoodsMoney.getText().toString().substring(1));
                    bundle.putString("other_money",tvOtherMoney.getText().toString().substring(2));
                    //判断是否包邮
                    if(tvYunfei.getText().toString().contains("包邮")){
                        bundle.putString("yunfei","包邮");
                    }else {
                        bundle.putString("yunfei",tvYunfei.getText().toString());
                    }
                    bundle.putString("zongji",tvTotalMoney.getText().toString());
                    intent.putExtras(bundle);
                    startActivityForResult(intent,1);
                }
                break;
            case R.id.tv_add_wuliu://添加物流单号
                // The result comes back in onActivityResult with request code 0, carrying the
                // courier name and the waybill number.
                Intent intent = new Intent(getApplicationContext(),AddWuliuActivity.class);
                intent.putExtra("type","1");
                intent.putExtra("orderId",orderId);
                startActivityForResult(intent,0);
                break;
        }
    }

    @Override
    public void click(int position) {
        Intent intent = new Intent(getApplicationContext(),WebActivity.class);
        intent.putExtra("name", "鉴定结果");
        intent.putExtra("url", goodsList.get(position).getResultUrl());
        startActivity(intent);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        //发货
        if(requestCode == 0&& resultCode== RESULT_OK&& data != null){
            Bundle bundle = data.getBundleExtra("result");
            rlWuliu.setVisibility(View.VISIBLE);
            rl_wuliu_info.setVisibility(View.VISIBLE);
            tv_add_wuliu.setVisibility(View.GONE);
            tvWuliuName.setText(bundle.getString("name"));
            tvWuliuNo.setText(bundle.getString("no"));
            rlTv.setVisibility(View.VISIBLE);
            tvLeft.setVisibility(View.GONE);
            tvRight.setText("查看物流");
            orderStatus = "待鉴定";
            tvOrderStatus.setText("待鉴定");
        }
        //调价
        if(requestCode == 1 && resultCode== RESULT_OK && data != null){
            // The new total is the old total plus the old discount minus the new discount. For
            // example, a total of 90元 with an old discount of 10 and a new discount of 15 gives 90
            // + 10 − 15 = 85元. The discount text is overwritten only afterwards, because this line
            // still reads the old value.
            String tMoney = tvTotalMoney.getText().toString().replace("元","").trim();//实际支付价格
            tvTotalMoney.setText(Tools.setMoney(""+(Double.parseDouble(tMoney)
                    + Double.parseDouble(tvOtherMoney.getText().toString().trim().substring(2))//优惠
                    - Double.parseDouble(data.getStringExtra("result")))//实际调价
            )+"元");
            tvOtherMoney.setText("-￥"+Tools.setMoney(data.getStringExtra("result")));
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Checking that the repeat count is 0 makes a held back key act once. super.onKeyDown is
        // still called afterwards.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
            if("0".equals(isPush)){
                startActivity(new Intent(this,MainActivity.class));
            }
            this.finish();
        }
        return super.onKeyDown(keyCode, event);
    }
}
