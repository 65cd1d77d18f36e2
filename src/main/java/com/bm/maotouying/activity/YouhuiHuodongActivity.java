/*
 * Lists the platform's coupon offers page by page for the stored user id and lets the user claim
 * one from a row. The adapter calls back through getYhq(int), which records the row in
 * selectedPosition and sends a claim request. The list load and the claim share the ok and err
 * callbacks, told apart by InternetConfig key 0 (list) and key 1 (claim). Pull-to-refresh gestures
 * set refreshType and currentPage before reloading, and the callbacks read both to close the right
 * indicator, replace or append rows, and undo a failed page step.
 */
package com.bm.maotouying.activity;

import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.android.pc.ioc.inject.InjectHttpErr;
import com.android.pc.ioc.inject.InjectHttpOk;
import com.android.pc.ioc.internet.FastHttpHander;
import com.android.pc.ioc.internet.InternetConfig;
import com.android.pc.ioc.internet.ResponseEntity;
import com.bm.maotouying.R;
import com.bm.maotouying.adapter.YouhuiHuodongAdapter;
import com.bm.maotouying.bean.YouhuiquanBean;
import com.bm.maotouying.util.LoadingUtil;
import com.bm.maotouying.util.SpUtils;
import com.bm.maotouying.util.ToastUtil;
import com.bm.maotouying.util.Tools;
import com.bm.maotouying.view.PullToRefreshView;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class YouhuiHuodongActivity extends AppCompatActivity implements PullToRefreshView.OnFooterRefreshListener,
        PullToRefreshView.OnHeaderRefreshListener, YouhuiHuodongAdapter.YhqHuodongCallBack {

    private ImageView itemBack;
    private ListView lvYouhuiquan;
    private TextView itemTitle;
    private YouhuiHuodongAdapter adapter;
    private List<YouhuiquanBean> youhuiList;
    /**
     * 1-based page sent as pageIndex; reset to 1 by header refresh, incremented by footer refresh,
     * and decremented by err after a failed footer load.
     */
    private int currentPage = 1;// 当前页面，从1开始
    /**
     * Total coupons reported by the last successful list response: with count 14 and page size 6,
     * pages fill the list to 6, 12 and 14 rows, after which footer refresh only shows a toast.
     */
    private int count = 0;// 总条数
    /**
     * "1" for header refresh and the initial load, "2" for footer refresh.
     */
    private String refreshType = "1";
    private LoadingUtil loadingUtil;
    private PullToRefreshView lvYouhuiquanRefresh;
    /**
     * Row whose coupon is being claimed; ok marks this row as claimed when the claim succeeds.
     */
    private int selectedPosition = 0;

    // 控件初始化
    private void assignViews() {
        itemBack = (ImageView) findViewById(R.id.item_back);
        itemTitle = (TextView) findViewById(R.id.item_title);
        lvYouhuiquanRefresh = (PullToRefreshView) this
                .findViewById(R.id.lv_youhuiquan_refresh);
        lvYouhuiquan = (ListView) findViewById(R.id.lv_youhuiquan);

        itemBack.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // 返回
                YouhuiHuodongActivity.this.finish();
            }
        });

        itemTitle.setText("平台优惠活动");
        lvYouhuiquanRefresh.setOnHeaderRefreshListener(this);
        lvYouhuiquanRefresh.setOnFooterRefreshListener(this);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_youhui_huodong);
        loadingUtil = new LoadingUtil();
        assignViews();

        youhuiList = new ArrayList<YouhuiquanBean>();
        // The adapter gets this activity as its callback, so claim taps arrive at getYhq(int).
        adapter = new YouhuiHuodongAdapter(getApplicationContext(),
                youhuiList, this);
        lvYouhuiquan.setAdapter(adapter);
        // 获取数据列表
        loadingUtil.showProgressDialog(this);
        initData();
    }


    // 获取平台优惠券数据
    private void initData() {
        LinkedHashMap<String, String> params = new LinkedHashMap<String, String>();
        // The user id stored under "userid", or an empty string when none is stored.
        params.put("loginUserId", (String) SpUtils.get(this, "userid", ""));
        params.put("pageSize", "6");
        params.put("pageIndex", currentPage + "");
        InternetConfig config = new InternetConfig();
        config.setKey(0);
        FastHttpHander.ajaxWebServer("http://203.0.113.10:8011/UserWebService.asmx",
                "GetCenterCouponList", params, config, this);
    }

    // 领取优惠券
    private void limgquYouhui(String couponId) {
        LinkedHashMap<String, String> params = new LinkedHashMap<String, String>();
        params.put("loginUserId", (String) SpUtils.get(this, "userid", ""));
        params.put("couponId", couponId);
        InternetConfig config = new InternetConfig();
        config.setKey(1);
        FastHttpHander.ajaxWebServer("http://203.0.113.10:8011/UserWebService.asmx", "AddToMyCoupon", params, config,
                this);
    }


    @InjectHttpOk
    public void ok(ResponseEntity entry) {
        String JSONString = entry.getContentAsString();
        try {
            JSONObject jsonObj = new JSONObject(JSONString);// 获取json对象
            String status = jsonObj.optString("status");// 获取状态码
            // The body is parsed before the key switch, so an unparsable body for either request
            // goes straight to the catch, which only dismisses the dialog.
            switch (entry.getKey()) {
                case 0:// 获取优惠券数据
                    loadingUtil.dismissProgressDialog();
                    // 关闭刷新界面
                    if ("1".equals(refreshType)) {
                        // 头部刷新
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                lvYouhuiquanRefresh.onHeaderRefreshComplete();
                            }
                        }, 500);
                    } else {
                        // 底部刷新
                        lvYouhuiquanRefresh.onFooterRefreshComplete();
                    }

                    // 处理拿到的数据
                    if ("0".equals(status)) {
                        // 获取数据成功
                        // 设置总条目数
                        count = jsonObj.optInt("count");

                        // 刷新
                        if (currentPage == 1) {
                            // Page 1 replaces the list so header refresh does not duplicate rows;
                            // later pages append through getYhq.
                            youhuiList.clear();
                            adapter.notifyDataSetChanged();
                        }

                        JSONArray array = jsonObj.optJSONArray("data");
                        if (array != null && array.length() > 0) {
                            // 添加数据
                            getYhq(array);

                        }
                    } else {
                        // The toast shows a fixed text, and only when the server's msg is
                        // non-empty; msg itself is not displayed.
                        if (!Tools.isNull(jsonObj.optString("msg"))) {
                            ToastUtil.showToast(getApplicationContext(),
                                    "获取商品失败");
                        }
                    }
                    break;
                case 1:// 领取优惠券
                    loadingUtil.dismissProgressDialog();
                    if ("0".equals(status)) {
                        // The claimed row is updated locally to status "1" instead of reloading
                        // the list.
                        youhuiList.get(selectedPosition).setStatus("1");
                        adapter.notifyDataSetChanged();
                        ToastUtil.showToast(getApplicationContext(), "领取成功");
                    } else {
                        if (!Tools.isNull(jsonObj.optString("msg"))) {
                            ToastUtil.showToast(getApplicationContext(),
                                    "获取商品失败");
                        }
                    }
                    break;
                default:
                    break;
            }
        } catch (Exception e) {
            loadingUtil.dismissProgressDialog();
            e.printStackTrace();
        }
    }

    /**
     * Turns each array entry into a bean and appends it; an exception thrown here propagates to
     * the catch in ok.
     */
    private void getYhq(JSONArray array) {
        for (int i = 0; i < array.length(); i++) {
            JSONObject obj = array.optJSONObject(i);

            YouhuiquanBean bean = new YouhuiquanBean();
            bean.setId(obj.optString("Id"));
            bean.setStatus(obj.optString("couponStatus"));
            // Keeps the amount up to its decimal point, so "20.00" becomes "20".
            bean.setUseMoney(obj.optString("mount").substring(0, obj.optString("mount").indexOf(".")));
            bean.setFullMoney(obj.optString("condition"));
            // Keeps the first ten characters of endTime.
            bean.setTimeLimit(obj.optString("endTime").substring(0, 10));
            bean.setLeftNum(obj.optString("count"));

            youhuiList.add(bean);

        }
        adapter.notifyDataSetChanged();
    }

    @InjectHttpErr
    public void err(ResponseEntity entry) {
        loadingUtil.dismissProgressDialog();
        // Only list failures touch the refresh views; a failed footer load steps currentPage back
        // so the next pull asks for the same page again, while a failed claim only shows the error
        // toast.
        if (entry.getKey() == 0) {
            if ("1".equals(refreshType)) {
                lvYouhuiquanRefresh.onHeaderRefreshComplete();
            } else {
                lvYouhuiquanRefresh.onFooterRefreshComplete();
                currentPage--;
            }
        }
        ToastUtil.showToast(getApplicationContext(),
                R.string.error_text);
    }

    @Override
    public void onFooterRefresh(PullToRefreshView view) {
        refreshType = "2";
        // More rows remain while the list is shorter than count; otherwise the footer is closed
        // here, since no request will reach ok.
        if (youhuiList.size() < count) {
            currentPage++;
            initData();
        } else {
            ToastUtil.showToast(getApplicationContext(),
                    R.string.null_shuju);
            lvYouhuiquanRefresh.onFooterRefreshComplete();
        }

    }

    @Override
    public void onHeaderRefresh(PullToRefreshView view) {
        refreshType = "1";
        currentPage = 1;
        initData();
    }

    @Override
    public void getYhq(int position) {
        selectedPosition = position;
        limgquYouhui(youhuiList.get(position).getId());
    }
}
