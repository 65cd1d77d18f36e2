/*
 * Shows a paged grid of items and an explanatory title and text, both loaded from the same web
 * service. init starts the list request with key 0 and getShuoming starts the explanation request
 * with key 1. Both replies come back through the annotated ok and err callbacks, which branch on
 * that key. The fields p, count, refreshType and ls hold the paging state. A pull-down resets to
 * page 1 and replaces the list, and a pull-up asks for the next page only while fewer items than
 * count are loaded.
 */
package com.bm.maotouying.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AppCompatActivity;
import android.text.Html;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.pc.ioc.app.Ioc;
import com.android.pc.ioc.inject.InjectHttpErr;
import com.android.pc.ioc.inject.InjectHttpOk;
import com.android.pc.ioc.internet.FastHttpHander;
import com.android.pc.ioc.internet.InternetConfig;
import com.android.pc.ioc.internet.ResponseEntity;
import com.bm.maotouying.R;
import com.bm.maotouying.adapter.JiandingAdapter;
import com.bm.maotouying.bean.JiandingBean;
import com.bm.maotouying.util.LoadingUtil;
import com.bm.maotouying.util.ToastUtil;
import com.bm.maotouying.util.Tools;
import com.bm.maotouying.view.MyGridView;
import com.bm.maotouying.view.PullToRefreshView;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 小鹰鉴定
 */
public class JianDingActivity extends AppCompatActivity  implements PullToRefreshView.OnFooterRefreshListener,
        PullToRefreshView.OnHeaderRefreshListener,AdapterView.OnItemClickListener{
    /**
     * One-based page index sent as pageIndex; onHeaderRefresh resets it to 1, onFooterRefresh
     * increments it, and err steps it back after a failed key-0 "more" load.
     */
    private int p = 1;
    /**
     * Total item count reported by the server, refreshed on every successful list page and
     * compared with ls.size() to decide whether another page exists.
     */
    private int count = 0 ;
    private MyGridView gv_jianding;
    private PullToRefreshView pull_refresh;
    /**
     * Backing list shared with the adapter; ok clears or appends to it and then notifies the
     * adapter.
     */
    private List<JiandingBean> ls;
    private JiandingAdapter adapter;
    // 上一次刷新类型
    private String refreshType = "refresh";
    private LoadingUtil loadingUtil;
    private TextView tv_title,tv_content;
    //返回键
    private ImageView itemBack;
    //标题
    private TextView itemTitle;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_jianding);
        // Must be created before init, because init calls getjianding, which shows the progress
        // dialog.
        loadingUtil = new LoadingUtil();
        showTitle();
        init();
        getShuoming();
    }

    private void showTitle() {
        itemBack= (ImageView) findViewById(R.id.item_back);
        itemTitle= (TextView) findViewById(R.id.item_title);
        itemTitle.setText("小鹰鉴定");
        itemBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    private void init() {
        gv_jianding = (MyGridView) findViewById(R.id.gv_jianding);
        pull_refresh = (PullToRefreshView) findViewById(R.id.pull_refresh);
        tv_title = (TextView) findViewById(R.id.tv_title);
        tv_content = (TextView) findViewById(R.id.tv_content);
        pull_refresh.setOnFooterRefreshListener(this);
        pull_refresh.setOnHeaderRefreshListener(this);
        ls = new ArrayList<JiandingBean>();
        // The list ls already exists here, so the adapter built below shares the same list that ok
        // fills.
        getjianding(true);
        adapter = new JiandingAdapter(JianDingActivity.this, ls);
        gv_jianding.setAdapter(adapter);
        gv_jianding.setFocusable(false);
        gv_jianding.setOnItemClickListener(this);
    }

    /**
     * showLoading is true only for the first load from init; the pull gestures pass false.
     */
    private void getjianding(boolean showLoading) {
        if (showLoading){
            loadingUtil.showProgressDialog(JianDingActivity.this, "加载中...");
        }
        LinkedHashMap<String, String> params = new LinkedHashMap<>();
        // optionId and page size are fixed at 4 and 10; pageIndex comes from p, so callers set p
        // before calling.
        params.put("optionId", 4+"");
        params.put("pageSize", 10+"");
        params.put("pageIndex",p+"");
        // 实例化配置对象
        InternetConfig config = new InternetConfig();
        // 配置key为0
        config.setKey(0);
        // The key set above comes back from ResponseEntity.getKey, which lets ok and err tell this
        // list request apart from getShuoming's key-1 request.
        FastHttpHander.ajaxWebServer("http://203.0.113.10:8011/HomePageWebService.asmx",
                "GetNewGoodsList", params, config, this);
    }
    /**
     * Requests the explanation (type 2) whose title and HTML content fill tv_title and tv_content.
     */
    private void getShuoming() {
        loadingUtil.showProgressDialog(JianDingActivity.this, "加载中...");
        LinkedHashMap<String, String> params = new LinkedHashMap<>();
        params.put("type", 2+"");
        // 实例化配置对象
        InternetConfig config = new InternetConfig();
        // 配置key为1
        config.setKey(1);
        FastHttpHander.ajaxWebServer("http://203.0.113.10:8011/HomePageWebService.asmx",
                "GetUpkeepAuthenticateExplain", params, config, this);
    }
    @InjectHttpOk
    public void ok(ResponseEntity re) {
        // Both requests end here, so the dialog is dismissed and a pull animation is completed
        // even for the key-1 reply.
        loadingUtil.dismissProgressDialog();
        if ("refresh".equals(refreshType)) {
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    pull_refresh.onHeaderRefreshComplete();
                }
            }, 500);
        } else {
            pull_refresh.onFooterRefreshComplete();
        }
        // Only status 0 is handled; any other response status is ignored without feedback.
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
                            if ("0".equals(status)) {
                                // On page 1 the old items are cleared, so a refresh replaces the
                                // list instead of appending to it; later pages append.
                                if (p == 1) {
                                    ls.clear();
                                    adapter.notifyDataSetChanged();
                                }
                                count = jo.optInt("count");
                                JSONArray jsonArray = jo.optJSONArray("data");
                                // A missing or empty data array leaves the list unchanged.
                                if (jsonArray != null && jsonArray.length() > 0) {
                                    ls.addAll(JiandingBean.getJianding(jsonArray));
                                    adapter.notifyDataSetChanged();
                                }
                            } else {
                                // A failure status shows a toast only when the server supplied a
                                // message that Tools.isNull does not reject.
                                if (!Tools.isNull(msg)) {
                                    ToastUtil.showToast(getApplicationContext(),
                                            msg);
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
                            if ("0".equals(status)) {
                                JSONObject json = jo.optJSONObject("data");
                                String  title = json.optString("title");
                                String contents = json.optString("content");
                                tv_title.setText(title);
                                // The content is rendered as HTML markup rather than shown as
                                // plain text.
                                tv_content.setText(Html.fromHtml(contents));

                            } else {
                                if (!Tools.isNull(msg)) {
                                    ToastUtil.showToast(getApplicationContext(),
                                            msg);
                                }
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
        loadingUtil.dismissProgressDialog();
        // Undoing the increment lets the next pull-up retry the same page. For example, if loading
        // page 3 fails, p drops to 2 and the next pull-up requests 3 again. The p > 1 check keeps
        // p at least 1.
        if (entry.getKey() == 0 && "more".equals(refreshType) && p > 1) {
            p--;
        }
        // Both animations are completed because err does not check which gesture, if any, is
        // pending.
        pull_refresh.onHeaderRefreshComplete();
        pull_refresh.onFooterRefreshComplete();
        ToastUtil.showToast(getApplicationContext(), R.string.error_text);
        Ioc.getIoc().getLogger().d("请求错误！" + entry.toString());
    }

    @Override
    public void onFooterRefresh(PullToRefreshView view) {
        // Set before the request so ok completes the footer animation rather than the header one.
        refreshType = "more";
        // With count 25 and pages of 10, ls holds 20 after two pages, so page 3 is requested. Once
        // it holds 25, the toast is shown and no request is made.
        if (ls.size() <count) {
            p++;
            getjianding(false);
        } else {
            ToastUtil.showToast(getApplicationContext(),R.string.null_shuju);
            pull_refresh.onFooterRefreshComplete();
        }
    }
    @Override
    public void onHeaderRefresh(PullToRefreshView view) {
        refreshType = "refresh";
        // Resetting p to 1 makes ok clear the old items before adding the fresh first page.
        p = 1;
        getjianding(false);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Intent intent = new Intent(JianDingActivity.this, FuwuDetailsActivity.class);
        // The position indexes ls directly, since the adapter shows the items in the same order.
        intent.putExtra("id", ls.get(position).getId());
        startActivity(intent);
    }
}
