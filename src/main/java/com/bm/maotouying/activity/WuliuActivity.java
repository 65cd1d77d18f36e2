/*
 * Shows the logistics tracking for an order. initData reads the order details and a mode from the
 * launching intent, fills the header and goods list, chooses which tracking panels to show and
 * starts getwuliu. getwuliu sends an asynchronous web-service request tagged with key 0, passing
 * this activity as the callback target. The annotated ok method parses the JSON reply into one or
 * two tracking lists and refreshes the adapters; err dismisses the progress dialog and shows an
 * error toast. The keys field set in initData tells ok how many reply entries to read and which
 * panel each one fills.
 */
package com.bm.maotouying.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.pc.ioc.app.Ioc;
import com.android.pc.ioc.inject.InjectHttpErr;
import com.android.pc.ioc.inject.InjectHttpOk;
import com.android.pc.ioc.internet.FastHttpHander;
import com.android.pc.ioc.internet.InternetConfig;
import com.android.pc.ioc.internet.ResponseEntity;
import com.bm.maotouying.R;
import com.bm.maotouying.adapter.OrderListGoodsAdapter;
import com.bm.maotouying.adapter.WuliuAdapter;
import com.bm.maotouying.bean.CartBean;
import com.bm.maotouying.util.Constants;
import com.bm.maotouying.util.LoadingUtil;
import com.bm.maotouying.util.ToastUtil;
import com.bm.maotouying.util.Tools;
import com.bm.maotouying.view.MyListView;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class WuliuActivity extends AppCompatActivity {
    private ImageView itemBack;
    private TextView itemTitle;
    private TextView tvOrderNo;
    private TextView tvStatus;
    private TextView tvTotalNum;
    private TextView tvTotalPrice;
    private TextView tvWuliuNameSale;
    private TextView tv_left;
    private TextView tvWuliuOrderNoSale;
    private TextView tvWuliuNameBuy;
    private TextView tvWuliuOrderNoBuy;
    private LinearLayout lin_maijia_wu_view;
    private LinearLayout lin_zhongxin_wu_view;
    private MyListView lvOrderGoods, lvSale, lvBuy;

    private List<CartBean> goodsList;
    private OrderListGoodsAdapter olAdapter;//订单商品适配器

    /**
     * Backing lists for the two tracking ListViews; ok appends lines of the form "dtime
     * dcontent" to them, and the WuliuAdapter instances wrap these same list objects.
     */
    private List<String> SalewuliuList,BuywuliuList;//卖家/买家物流信息列表
    private WuliuAdapter SalewlAdapter,BuywlAdapter;
    private LoadingUtil loadingUtil;
    /**
     * All start as non-null strings and are overwritten from intent extras, where a missing extra
     * yields null; keys mirrors key so that ok can branch on the mode.
     */
    private String orderId = "",   jmid = "" ,    orderStatus = "", zongMoney = "0", key = "", keys = "";
    /**
     * Total goods quantity, summed in initData from each CartBean's num, starting from the default
     * 0.
     */
    private int num;

    /**
     * Binds the views once, after setContentView, so the later text and visibility calls in
     * initData find the inflated widgets.
     */
    private void assignViews() {
        itemBack = (ImageView) findViewById(R.id.item_back);
        itemTitle = (TextView) findViewById(R.id.item_title);
        tvOrderNo = (TextView) findViewById(R.id.tv_order_no);
        tvStatus = (TextView) findViewById(R.id.tv_status);
        lvOrderGoods = (MyListView) findViewById(R.id.lv_order_goods);
        tvTotalNum = (TextView) findViewById(R.id.tv_total_num);
        tvTotalPrice = (TextView) findViewById(R.id.tv_total_price);
        tvWuliuNameSale = (TextView) findViewById(R.id.tv_wuliu_name_sale);
        tv_left = (TextView) findViewById(R.id.tv_left);
        tvWuliuOrderNoSale = (TextView) findViewById(R.id.tv_wuliu_order_no_sale);
        lvSale = (MyListView) findViewById(R.id.lv_sale);
        tvWuliuNameBuy = (TextView) findViewById(R.id.tv_wuliu_name_buy);
        tvWuliuOrderNoBuy = (TextView) findViewById(R.id.tv_wuliu_order_no_buy);
        lin_maijia_wu_view = (LinearLayout) findViewById(R.id.lin_maijia_wu_view);
        lin_zhongxin_wu_view = (LinearLayout) findViewById(R.id.lin_zhongxin_wu_view);
        lvBuy = (MyListView) findViewById(R.id.lv_buy);
        itemBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        itemTitle.setText("物流查看");
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_wuliu);
        loadingUtil = new LoadingUtil();
        assignViews();
        initData();
    }
    /**
     * Shows a progress dialog that ok or err later dismisses, then posts type, objectId and
     * userType in insertion order, which is why a LinkedHashMap is used.
     */
    private void getwuliu(String type, String id, String userType) {
        loadingUtil.showProgressDialog(this, "加载中...");
        LinkedHashMap<String, String> params = new LinkedHashMap<String, String>();
        params.put("type", type);
        params.put("objectId", id);
        params.put("userType", userType);
        InternetConfig config = new InternetConfig();
        // Key 0 tags this request; ok only handles responses whose getKey() is 0.
        config.setKey(0);
        FastHttpHander.ajaxWebServer("http://203.0.113.1:8011/UserWebService.asmx", "GetExpressInfo", params, config, this);
    }

    /**
     * Called by the ioc library with the response, because this activity was passed as the
     * handler; status 0 means the HTTP call succeeded, and any other status falls through without
     * action.
     */
    @InjectHttpOk
    public void ok(ResponseEntity re) {
        loadingUtil.dismissProgressDialog();
        int resultStatus = re.getStatus();
        switch (resultStatus) {
            case 0:
                int key = re.getKey();
                String content = re.getContentAsString();
                switch (key) {
                    case 0:
                        try {
                            JSONObject jos = new JSONObject(content);
                            String status = jos.optString("status");
                            String msg = jos.optString("msg");
                            // Service-level status "0" means success; otherwise a non-empty msg is
                            // shown as a toast and the views stay unchanged.
                            if ("0".equals(status)) {
                                JSONArray wuliu;
                                JSONArray ja = jos.optJSONArray("data");
                                // In buyer mode, data[0] fills the seller-side panel (name,
                                // tracking number, lvSale) and data[1], if present, fills the
                                // buyer-side panel; e.g. a two-entry array fills both, a one-entry
                                // array leaves the buyer panel to the "暂无" placeholders below.
                                if ("buyer".equals(keys)) {
                                    if (ja != null && ja.length() > 0) {
                                        JSONObject jdata1 = ja.optJSONObject(0);
                                        tvWuliuNameSale.setText(jdata1.optString("expressCompanyName"));
                                        tvWuliuOrderNoSale.setText(jdata1.optString("expressNo"));
                                        wuliu = jdata1.optJSONArray("ExpressInfoList");
                                        if (wuliu != null && wuliu.length() > 0) {
                                            for (int i = 0; i < wuliu.length(); i++) {
                                                JSONObject wuliushow = wuliu.optJSONObject(i);
                                                SalewuliuList.add(wuliushow.optString("dtime") + "   " + wuliushow.optString("dcontent"));
                                            }
                                        }
                                    }
                                    if (ja != null && ja.length() > 1) {
                                        JSONObject jdata2 = ja.optJSONObject(1);
                                        tvWuliuNameBuy.setText(jdata2.optString("expressCompanyName"));
                                        tvWuliuOrderNoBuy.setText(jdata2.optString("expressNo"));
                                        wuliu = jdata2.optJSONArray("ExpressInfoList");
                                        if (wuliu != null && wuliu.length() > 0) {
                                            for (int i = 0; i < wuliu.length(); i++) {
                                                JSONObject wuliushow = wuliu.optJSONObject(i);
                                                BuywuliuList.add(wuliushow.optString("dtime") + "   " + wuliushow.optString("dcontent"));
                                            }
                                        }
                                    }
                                } else if ("jimai".equals(keys) || "saler".equals(keys)) {
                                    // In consignment and seller modes only data[0] is read, and it
                                    // goes to the seller-side panel, the only panel initData left
                                    // visible for these modes.
                                    if (ja != null && ja.length() > 0) {
                                        JSONObject jdata1 = ja.optJSONObject(0);
                                        tvWuliuNameSale.setText(jdata1.optString("expressCompanyName"));
                                        tvWuliuOrderNoSale.setText(jdata1.optString("expressNo"));
                                        wuliu = jdata1.optJSONArray("ExpressInfoList");
                                        if (wuliu != null && wuliu.length() > 0) {
                                            for (int i = 0; i < wuliu.length(); i++) {
                                                JSONObject wuliushow = wuliu.optJSONObject(i);
                                                SalewuliuList.add(wuliushow.optString("dtime") + "   " + wuliushow.optString("dcontent"));
                                            }
                                        }
                                    }
                                }
                                // Any express name or number view that Tools.isNull flags after
                                // parsing gets "暂无", so a reply with an empty data array still
                                // shows placeholders.
                                if (Tools.isNull(tvWuliuNameBuy)) {
                                    tvWuliuNameBuy.setText("暂无");
                                }
                                if (Tools.isNull(tvWuliuOrderNoBuy)) {
                                    tvWuliuOrderNoBuy.setText("暂无");
                                }
                                if (Tools.isNull(tvWuliuNameSale)) {
                                    tvWuliuNameSale.setText("暂无");
                                }
                                if (Tools.isNull(tvWuliuOrderNoSale)) {
                                    tvWuliuOrderNoSale.setText("暂无");
                                }
                                // An empty tracking list gets one "暂无" row, so each list shows at
                                // least one line after a successful reply.
                                if (SalewuliuList.size() == 0) {
                                    SalewuliuList.add("暂无");
                                }
                                if (BuywuliuList.size() == 0) {
                                    BuywuliuList.add("暂无");
                                }
                                // Refreshes all three lists after the data changes; the goods
                                // adapter is refreshed too, although ok does not change goodsList.
                                SalewlAdapter.notifyDataSetChanged();
                                BuywlAdapter.notifyDataSetChanged();
                                olAdapter.notifyDataSetChanged();
                            } else if (!Tools.isNull(msg)) {
                                ToastUtil.showToast(getApplicationContext(), msg);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            Ioc.getIoc().getLogger().d("解析异常！");
                        }
                        ;
                        break;
                }
                ;
                break;
        }
        ;
    }

    /**
     * Runs when the request fails, so the progress dialog opened in getwuliu is also closed on
     * this path.
     */
    @InjectHttpErr
    public void err(ResponseEntity entry) {
        loadingUtil.dismissProgressDialog();
        ToastUtil.showToast(getApplicationContext(), R.string.error_text);
        Ioc.getIoc().getLogger().d("请求错误！" + entry.toString());
    }
    /**
     * Reads the extras, fills the header texts, then picks the request parameters and the visible
     * panels from key, and finally builds the goods and tracking adapters.
     */
    private void initData() {
        Intent intent = getIntent();
        // Extras are read only when present; otherwise the fields keep their defaults, for example
        // zongMoney stays "0".
        if(intent!=null&&intent.getExtras()!=null){
            jmid = intent.getExtras().getString("jmid") ;
            orderId = intent.getExtras().getString("orderId") ;
            orderStatus = intent.getExtras().getString("orderStatus") ;
            zongMoney = intent.getExtras().getString("zongMoney") ;
            key = intent.getExtras().getString("key") ;
            keys = key;
        }
        tvOrderNo.setText(orderId);
        tvStatus.setText(orderStatus);
        tvTotalPrice.setText(zongMoney);

        // Consignment mode: queries type "0" with the consignment id jmid and userType "0", and
        // shows only the first tracking panel.
        if ("jimai".equals(key)) {
            tv_left.setText("寄卖");
            getwuliu("0", jmid, "0");
            lin_maijia_wu_view.setVisibility(View.VISIBLE);
            lin_zhongxin_wu_view.setVisibility(View.GONE);
        } else if ("buyer".equals(key)) {
            tv_left.setText("订单编号");
            getwuliu("1", orderId, "0");
            lin_maijia_wu_view.setVisibility(View.VISIBLE);
            lin_zhongxin_wu_view.setVisibility(View.VISIBLE);
        } else if ("saler".equals(key)) {
            tv_left.setText("订单编号");
            getwuliu("1", orderId, "1");
            lin_maijia_wu_view.setVisibility(View.VISIBLE);
            lin_zhongxin_wu_view.setVisibility(View.GONE);
        }
        // Uses the shared static goods list by reference when it has items; otherwise an empty
        // list is used, so the adapter and the sum loop below never see null.
        if (Constants.Char.wuliuGoodsLiebiao!=null&&Constants.Char.wuliuGoodsLiebiao.size()>0) {
            goodsList = Constants.Char.wuliuGoodsLiebiao;
        } else {
            goodsList =new ArrayList<>();
        }
        olAdapter = new OrderListGoodsAdapter(getApplicationContext(), goodsList);//订单商品列表适配器
        lvOrderGoods.setAdapter(olAdapter);
        // Adds each item's num, parsed as an int, to the running total; e.g. items with num "2"
        // and "3" give 5. A value that is not an integer would throw NumberFormatException.
        for (int i = 0; i < goodsList.size(); i++) {
            num = num + Integer.parseInt(goodsList.get(i).getNum());
        }
        tvTotalNum.setText("" + num);
        // The tracking lists start empty and are filled only when ok appends to them, which keeps
        // each list tied to the adapter created with it.
        SalewuliuList = new ArrayList<>();
        SalewlAdapter = new WuliuAdapter(getApplicationContext(), SalewuliuList);
        lvSale.setAdapter(SalewlAdapter);
        BuywuliuList = new ArrayList<>();
        BuywlAdapter = new WuliuAdapter(getApplicationContext(), BuywuliuList);
        lvBuy.setAdapter(BuywlAdapter);
    }
}
