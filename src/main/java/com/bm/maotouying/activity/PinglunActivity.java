/*
 * Shows a paged list of comments for one item whose id arrives in the "id" extra. Each call to
 * getpinglun asks the comment list service for page p with 10 items per page, using key 0. A
 * header pull resets p to 1 and replaces the list; a footer pull moves to the next page only while
 * fewer items are loaded than the total count the server reported. The handlers share ls, p, count
 * and refreshType: ok appends to ls and stops the right pull indicator, and err rolls p back when
 * a page load fails.
 */
package com.bm.maotouying.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.android.pc.ioc.app.Ioc;
import com.android.pc.ioc.inject.InjectHttpErr;
import com.android.pc.ioc.inject.InjectHttpOk;
import com.android.pc.ioc.internet.FastHttpHander;
import com.android.pc.ioc.internet.InternetConfig;
import com.android.pc.ioc.internet.ResponseEntity;
import com.bm.maotouying.R;
import com.bm.maotouying.adapter.GengduoPinglunAdapter;
import com.bm.maotouying.bean.GoodsPinglunBean;
import com.bm.maotouying.util.LoadingUtil;
import com.bm.maotouying.util.ToastUtil;
import com.bm.maotouying.util.Tools;
import com.bm.maotouying.view.PullToRefreshView;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PinglunActivity extends AppCompatActivity implements PullToRefreshView.OnFooterRefreshListener, PullToRefreshView.OnHeaderRefreshListener {

    private TextView itemTitle;
    private ImageView itemBack;
    private ListView lv_pinlun;
    /**
     * Shared with the adapter; ok changes it and then calls notifyDataSetChanged so the list view
     * redraws.
     */
    private List<GoodsPinglunBean> ls;
    private GengduoPinglunAdapter adapter;
    private LoadingUtil loadingUtil;
    private PullToRefreshView pull_refresh;
    /**
     * p is the 1-based page index sent to the server; count is the total the server reports, used
     * to decide whether another page exists.
     */
    private int p = 1, count = 0;
    /**
     * refreshType is "refresh" for a header pull and "more" for a footer pull; goodsid and type
     * are sent as they are.
     */
    private String refreshType = "refresh", goodsid = "",type="0";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_pinglun);

        loadingUtil = new LoadingUtil();
        showTitle();
        init();
    }
    private void showTitle(){
        itemBack = (ImageView) findViewById(R.id.item_back);
        itemTitle = (TextView) findViewById(R.id.item_title);
        itemTitle.setText("评论列表");

        itemBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }
    private void init(){
        lv_pinlun = (ListView) findViewById(R.id.lv_pinlun);
        pull_refresh = (PullToRefreshView) findViewById(R.id.pull_refresh);

        Intent intent = getIntent();
        if (intent != null && intent.getExtras() != null) {
            // goodsid stays empty when the activity is started without extras.
            goodsid = intent.getExtras().getString("id");
        }

        pull_refresh.setOnFooterRefreshListener(this);
        pull_refresh.setOnHeaderRefreshListener(this);

        ls = new ArrayList<>();
        // The first load shows the blocking dialog; pull-triggered loads pass false because the
        // pull indicator already shows progress.
        getpinglun(true);

        adapter = new GengduoPinglunAdapter(this,ls);
        lv_pinlun.setAdapter(adapter);
    }

    //获取商品评论列表
    private void getpinglun(boolean showLoading){
        if (showLoading) {
            loadingUtil.showProgressDialog(this, "加载中...");
        }
        LinkedHashMap<String,String> params = new LinkedHashMap<>();
        params.put("goodsId",goodsid);
        params.put("type",type);
        // Page size 10 is what makes a footer pull move exactly one block of 10 items ahead.
        params.put("pageSize","10");
        params.put("pageIndex",p+"");

        InternetConfig internetConfig = new InternetConfig();
        internetConfig.setKey(0);

        FastHttpHander.ajaxWebServer("http://203.0.113.1:8011/HomePageWebService.asmx", "GetGoodsCommentList", params, internetConfig, this);

    }

    @InjectHttpOk
    public void ok(ResponseEntity re) {
        loadingUtil.dismissProgressDialog();

        // Runs before the status check, so the indicator stops even when the reply is a failure;
        // the header completes after a 500 ms delay, the footer at once.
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
                                //获取评论成功
                                if (p == 1){
                                    ls.clear();
                                    adapter.notifyDataSetChanged();
                                }
                                // Updated on every successful reply, so onFooterRefresh always
                                // compares against the latest total.
                                count = jo.optInt("count");

                                JSONArray jsonArray = jo.optJSONArray("data");
                                // A missing or empty "data" array leaves the list unchanged.
                                if (jsonArray != null && jsonArray.length() > 0){
                                    ls.addAll(GoodsPinglunBean.getpinglun(jsonArray));
                                    adapter.notifyDataSetChanged();
                                }

                            } else {
                                //失败
                                if (!Tools.isNull(msg)){
                                    ToastUtil.showToast(getApplicationContext(), msg);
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
        pull_refresh.onHeaderRefreshComplete();
        pull_refresh.onFooterRefreshComplete();
        // A failed footer load undoes its page step: if loading page 3 fails, p goes back to 2, so
        // the next pull asks for page 3 again.
        if ("more".equals(refreshType) && p > 1) {
            p -= 1;
        }
        ToastUtil.showToast(getApplicationContext(), R.string.error_text);
        Ioc.getIoc().getLogger().d("请求错误！" + entry.toString());
    }

    @Override
    public void onFooterRefresh(PullToRefreshView view) {
        refreshType = "more";
        // With count 23, the pulls load pages 2 and 3, which makes ls 20 and then 23; the next
        // pull finds 23 < 23 false, shows the no-more-data toast and stops the indicator without a
        // request.
        if (ls.size() < count) {
            p += 1;
            getpinglun(false);
        } else {
            ToastUtil.showToast(getApplicationContext(),R.string.null_shuju);
            pull_refresh.onFooterRefreshComplete();
        }
    }

    @Override
    public void onHeaderRefresh(PullToRefreshView view) {
        refreshType = "refresh";
        // Going back to page 1 makes ok clear the list before adding the new results.
        p = 1;
        getpinglun(false);
    }
}
