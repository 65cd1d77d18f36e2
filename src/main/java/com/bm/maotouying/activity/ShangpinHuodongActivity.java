/*
 * Shows one goods activity: its title, banner image and description, with a paged grid of its
 * goods. The activity id comes from the launching intent and is sent with a page index to a web
 * service. The same method handles the first load, pull-down refresh and pull-up load-more, and
 * the annotated ok and err callbacks receive every response. Those callbacks share two fields with
 * the refresh listeners: refreshType, which decides which indicator to close and whether to undo a
 * page step, and p, the page to fetch.
 */
package com.bm.maotouying.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AppCompatActivity;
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
import com.bm.maotouying.adapter.ShangpinHuodongAdapter;
import com.bm.maotouying.bean.ShangpinHuodongBean;
import com.bm.maotouying.util.LoadingUtil;
import com.bm.maotouying.util.ToastUtil;
import com.bm.maotouying.util.Tools;
import com.bm.maotouying.view.MyGridView;
import com.bm.maotouying.view.PullToRefreshView;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 功能: 商品活动页面
 */

public class ShangpinHuodongActivity extends AppCompatActivity implements PullToRefreshView.OnFooterRefreshListener, PullToRefreshView.OnHeaderRefreshListener, AdapterView.OnItemClickListener {
    private ImageView itemBack;
    private TextView itemTitle;
    private MyGridView gv_huodong;
    private ShangpinHuodongAdapter adapter;
    private PullToRefreshView pull_refresh;
    /**
     * One-based page index sent as pageIndex. It is incremented before a load-more request and
     * decremented again if that request fails, so the same page is asked for on the next pull.
     */
    private int p = 1;
    private List<ShangpinHuodongBean> ls;
    private ImageView iv;
    private TextView tv;
    private TextView tv_fold;
    private String title,id;
    /**
     * Total number of goods reported by the server. Load-more only sends a request while fewer
     * items than this are held.
     */
    private int count = 0;
    private LoadingUtil loadingUtil;
    /**
     * Either "refresh" or "more". It is set by the refresh listeners before each request and read
     * by ok and err to decide how to finish.
     */
    private String refreshType = "refresh";//刷新标记

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_shangpin_huodong);
        loadingUtil = new LoadingUtil();
        showTitle();
        gv_huodong = (MyGridView)findViewById(R.id.gv_huodong);
        pull_refresh = (PullToRefreshView)findViewById(R.id.pull_refresh);
        init();

    }

    private void showTitle() {
        itemBack = (ImageView) findViewById(R.id.item_back);
        itemTitle = (TextView) findViewById(R.id.item_title);
        iv = (ImageView) findViewById(R.id.iv);
        tv = (TextView) findViewById(R.id.tv);
        tv_fold = (TextView) findViewById(R.id.tv_fold);

        itemBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
    }

    /**
     * The id extra stays null when the intent carries no extras, and it is still sent as the Id
     * parameter.
     */
    private void init(){
        Intent it = getIntent();
        if (it!=null&&it.getExtras()!=null){
            id = it.getExtras().getString("id");
        }
        ls = new ArrayList<>();
        // The first load passes true so a progress dialog is shown. Pull-to-refresh requests pass
        // false because the pull view already shows progress.
        gethuodong(true);

        // The adapter is given the list that ok fills and clears, which is why ok calls
        // notifyDataSetChanged after each change.
        adapter = new ShangpinHuodongAdapter(ShangpinHuodongActivity.this,ls);
        gv_huodong.setAdapter(adapter);
        gv_huodong.setFocusable(false);

        gv_huodong.setOnItemClickListener(this);
        pull_refresh.setOnFooterRefreshListener(this);
        pull_refresh.setOnHeaderRefreshListener(this);
    }

    /**
     * Requests one page of ten goods for the current id and page p. The result is delivered to ok
     * or err on this activity.
     */
    private void gethuodong(boolean type) {
        if (type) {
            /**进度条*/
            loadingUtil.showProgressDialog(this,"加载中...");
        }
        LinkedHashMap<String, String> params = new LinkedHashMap<String, String>();
        params.put("Id",id);
        params.put("pageSize","10");
        params.put("pageIndex", p + "");
        InternetConfig config = new InternetConfig();
        // The key comes back through ResponseEntity.getKey, and ok uses it to choose its case 0
        // parser.
        config.setKey(0);
        FastHttpHander.ajaxWebServer("http://203.0.113.10:8011/HomePageWebService.asmx", "GetDiscountGoodsListById", params, config, this);
    }

    @InjectHttpOk
    public void ok(ResponseEntity re) {
        loadingUtil.dismissProgressDialog();
        // The header indicator is closed after a 500 ms delay. The footer indicator is closed at
        // once.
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
            case 0: // 联网成功

                int key = re.getKey();
                String content = re.getContentAsString();//Json

                switch (key) {
                    case 0://商品活动

                        try{
                            JSONObject jo = new JSONObject(content);
                            String status = jo.optString("status");
                            String msg = jo.optString("msg");
                            if ("0".equals(status)) {
                                // Page 1 means a first load or a pull-down refresh, so old items
                                // are dropped before the new page is appended.
                                if (p==1) {//清除所有数据
                                    ls.clear();
                                    adapter.notifyDataSetChanged();
                                }
                                count = jo.optInt("count");
                                JSONArray jsonArray = jo.optJSONArray("data");
                                JSONObject goodsActivity = jo.optJSONObject("goodsActivity");
                                itemTitle.setText(goodsActivity.optString("title"));
                                String description = goodsActivity.optString("description");
                                // org.json's optString returns the text "null" for a JSON null. In
                                // that case the description view is hidden, although its text is
                                // still set.
                                if ("null".equals(description)){
                                    tv_fold.setVisibility(View.GONE);
                                }else{
                                    tv_fold.setVisibility(View.VISIBLE);
                                }
                                tv_fold.setText(description);
                                Glide.with(this)
                                        .load(goodsActivity.optString("activityImg"))
                                        .diskCacheStrategy(DiskCacheStrategy.ALL)
                                        .placeholder(R.drawable.loading_on_img).error(R.drawable.loading_on_img).into(iv);
                                // A page with no data leaves the list unchanged and keeps the
                                // header fields already set above.
                                if (jsonArray != null && jsonArray.length() > 0) {

                                    ls.addAll(ShangpinHuodongBean.getHuodong(jsonArray));
                                    adapter.notifyDataSetChanged();
                                }
                            }else{
                                // A rejected load-more request undoes its page step. For example,
                                // if p was raised from 2 to 3 and the request fails, p returns to
                                // 2.
                                if ("more".equals(refreshType)) {
                                    p--;
                                }
                                if (!Tools.isNull(msg)){
                                    ToastUtil.showToast(getApplicationContext(),msg);
                                }
                            }
                        }catch (JSONException e){
                            if ("more".equals(refreshType)) {
                                p--;
                            }
                            e.printStackTrace();
                            Ioc.getIoc().getLogger().d("解析异常！");
                        }

                        break;
                    default:
                        break;
                }

                break;
            default:
                // A non-zero network status also undoes a load-more page step. It does so without
                // a toast.
                if ("more".equals(refreshType)) {
                    p--;
                }
                break;
        }
    }

    @InjectHttpErr
    public void err(ResponseEntity entry) {

        loadingUtil.dismissProgressDialog();
        // Unlike ok, err closes the header indicator without a delay and rolls back p only for
        // load-more requests.
        if ("refresh".equals(refreshType)) {
            pull_refresh.onHeaderRefreshComplete();
        } else {
            pull_refresh.onFooterRefreshComplete();
            p--;
        }
        ToastUtil.showToast(getApplicationContext(), R.string.error_text);
        Ioc.getIoc().getLogger().d("请求错误！" + entry.toString());

    }

    @Override
    public void onFooterRefresh(PullToRefreshView view) {
        refreshType = "more";
        // For example, with count 25 and 20 items held, page 3 is requested. With 25 items held, a
        // no-more-data toast is shown and no request is made.
        if (ls.size()<count){
            p++;
            gethuodong(false);
        }else {
            ToastUtil.showToast(getApplicationContext(),R.string.null_shuju);
            pull_refresh.onFooterRefreshComplete();
        }
    }

    @Override
    public void onHeaderRefresh(PullToRefreshView view) {
        refreshType = "refresh";
        // Resetting to page 1 makes ok clear the list before it adds the fresh first page.
        p =1;
        gethuodong(false);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Intent it = new Intent(ShangpinHuodongActivity.this,GoodsDetailsActivity.class);
        it.putExtra("id",ls.get(position).getId());
        it.putExtra("name",ls.get(position).getName());
        // A fixed type of "0" is passed along with the goods id and name to the details screen.
        it.putExtra("type","0");
        startActivity(it);//跳转商品详情
    }
}
