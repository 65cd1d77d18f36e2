/*
 * Paged list of posts for one user, whose id and display name arrive as intent extras. Pages of 10
 * are fetched from a web service, and the reply reaches ok() or err(); page 1 replaces the list,
 * later pages append to it. A pull-down resets pageIndex to 1; a pull-up advances it only while
 * fewer items are loaded than the server's total count, and err() rolls that advance back. Tapping
 * a row, or the adapter's callback, opens the detail screen for a result, and a RESULT_OK reply
 * removes that row.
 */
package com.bm.maotouying.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.AdapterView;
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
import com.bm.maotouying.adapter.ShangJiaShaihuoAdapter;
import com.bm.maotouying.bean.ShaihuoBean;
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

/**
 * 商家晒货
 */
public class ShangjiaShaihuoActivity extends AppCompatActivity implements PullToRefreshView.OnFooterRefreshListener, PullToRefreshView.OnHeaderRefreshListener, AdapterView.OnItemClickListener, ShangJiaShaihuoAdapter.DeleteCallback {


    private ImageView itemBack;
    private TextView itemTitle;
    private ListView lv_shangjia;
    private PullToRefreshView pull_refresh;
    /**
     * Shared backing list: the adapter is built on it and ok() clears and appends to it, so each
     * change is followed by notifyDataSetChanged.
     */
    private List<ShaihuoBean> ls;
    private String userid;
    /**
     * 1-based page number sent with each request; page 1 means a fresh load that clears ls.
     */
    private int pageIndex = 1;
    /**
     * Total item count reported by the server; onFooterRefresh compares ls.size() with it to
     * decide whether another page exists.
     */
    private int count = 0;
    /**
     * Either "refresh" or "more"; tells ok() and err() which pull indicator to end and whether
     * err() must undo a page increment.
     */
    private String refreshType = "refresh";
    private ShangJiaShaihuoAdapter adapter;
    private LoadingUtil loadingUtil;
    /**
     * Row index saved by getDetail so onActivityResult knows which item to remove; -1 until a row
     * is opened.
     */
    private int clickPosition = -1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_shangjia_shaihuo);
        loadingUtil = new LoadingUtil();
        showTitle();
        init();
    }

    private void showTitle() {
        itemBack = (ImageView) findViewById(R.id.item_back);
        itemTitle = (TextView) findViewById(R.id.item_title);
        itemBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    private void init() {
        Intent intent = getIntent();
        // Without extras userid stays null and is sent as the userId parameter, and the title
        // keeps the layout's text.
        if (intent != null && intent.getExtras() != null) {
            userid = intent.getExtras().getString("userid");
            String name = intent.getExtras().getString("name");
            itemTitle.setText(name);
        }
        lv_shangjia = (ListView) findViewById(R.id.lv_shangjia);
        pull_refresh = (PullToRefreshView) findViewById(R.id.pull_refresh);
        pull_refresh.setOnFooterRefreshListener(this);
        pull_refresh.setOnHeaderRefreshListener(this);
        ls = new ArrayList<ShaihuoBean>();
        // true shows the loading dialog only for this first load; pull refreshes rely on the pull
        // indicators instead.
        getShangjiaShaihuo(true);
        adapter = new ShangJiaShaihuoAdapter(ShangjiaShaihuoActivity.this, ls, ShangjiaShaihuoActivity.this);
        lv_shangjia.setAdapter(adapter);
        lv_shangjia.setOnItemClickListener(this);
    }

    private void getShangjiaShaihuo(boolean isFirst) {
        if (isFirst) {
            loadingUtil.showProgressDialog(ShangjiaShaihuoActivity.this, "加载中...");
        }
        LinkedHashMap<String, String> params = new LinkedHashMap<String, String>();
        params.put("userId", userid);
        params.put("pageSize", "10");
        params.put("pageIndex", pageIndex + "");
        InternetConfig config = new InternetConfig();
        // Key 0 is the only key ok() handles, so the response is parsed only with this tag.
        config.setKey(0);
        FastHttpHander.ajaxWebServer("http://203.0.113.20:8011/HomePageWebService.asmx", "GetUserShowGoodsList", params, config, this);
    }

    @InjectHttpOk
    public void ok(ResponseEntity re) {
        loadingUtil.dismissProgressDialog();
        if ("refresh".equals(refreshType)) {
            // Header refresh ends after a 500 ms delay, footer refresh at once.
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
                                // Page 1 replaces the list so a pull-down refresh does not
                                // duplicate rows.
                                if (pageIndex == 1) {
                                    ls.clear();
                                    adapter.notifyDataSetChanged();
                                }
                                // Saved before the data is parsed, so the next onFooterRefresh
                                // compares against the newest total.
                                count = jo.optInt("count");
                                JSONArray jsonArray = jo.optJSONArray("data");
                                if (jsonArray != null && jsonArray.length() > 0) {
                                    ShangjiaShaihuo(jsonArray);
                                }
                            } else {
                                // A server-side failure shows the server's msg only if it is
                                // non-empty; pageIndex is not rolled back on this path.
                                if (!Tools.isNull(msg)) {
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
        if ("refresh".equals(refreshType)) {
            pull_refresh.onHeaderRefreshComplete();
        } else {
            pull_refresh.onFooterRefreshComplete();
            // Undoes the increment from onFooterRefresh so the next pull-up asks for the same page
            // again.
            pageIndex--;
        }
        ToastUtil.showToast(getApplicationContext(), R.string.error_text);
        Ioc.getIoc().getLogger().d("请求错误！" + entry.toString());
    }

    private void ShangjiaShaihuo(JSONArray array) {
        for (int i = 0; i < array.length(); i++) {
            JSONObject obj = array.optJSONObject(i);
            ShaihuoBean bean = new ShaihuoBean();
            List<String> imgs = new ArrayList<String>();
            // An empty Img field splits into one empty string, so such a post still gets one image
            // entry.
            String[] imgArray = obj.optString("Img").split(",");
            for (int j = 0; j < imgArray.length; j++) {
                imgs.add(imgArray[j]);
            }
            // Pads the images to a multiple of three with "null" entries: 4 images become 6, and 5
            // become 6 through the second check; after the first check adds two, the second never
            // fires.
            if (imgs.size() % 3 == 1) {
                imgs.add("null");
                imgs.add("null");
            }
            if (imgs.size() % 3 == 2) {
                imgs.add("null");
            }
            bean.setId(obj.optString("Id"));
            bean.setUserid(obj.optString("userId"));
            bean.setImgurl(obj.optString("avatar"));
            bean.setName(obj.optString("user_name"));
            bean.setContent(obj.optString("content"));
            // Turns a date-time of the form yyyy-MM-ddTHH:mm:ss.fff into yyyy-MM-dd HH:mm:ss by
            // swapping T for a space and keeping 19 characters.
            String time = obj.optString("addTime").replace("T", " ").substring(0, 19);
            bean.setTime(time);
            bean.setImgls(imgs);
            bean.setType(obj.optString("type"));
            bean.setZannum(obj.optString("showGoodsPraiseCount"));
            bean.setMsgnum(obj.optString("showGoodsCommentCount"));
            ls.add(bean);
            adapter.setData(ls);
        }
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onFooterRefresh(PullToRefreshView view) {
        refreshType = "more";
        // Example: count 25 with 20 loaded moves pageIndex from 2 to 3 and fetches 5 more; with
        // all 25 loaded, only the no-data toast shows.
        if (ls.size() < count) {
            pageIndex++;
            getShangjiaShaihuo(false);
        } else {
            ToastUtil.showToast(getApplicationContext(), R.string.null_shuju);
            pull_refresh.onFooterRefreshComplete();
        }

    }

    @Override
    public void onHeaderRefresh(PullToRefreshView view) {
        refreshType = "refresh";
        // Resetting to page 1 makes ok() clear ls before adding the fresh rows.
        pageIndex = 1;
        getShangjiaShaihuo(false);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        getDetail(position);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 10010 && resultCode == RESULT_OK) {
            // Removes the row opened last, whose index getDetail saved before starting the detail
            // screen.
            ls.remove(clickPosition);
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void getDetail(int position) {
        clickPosition = position;
        Intent intent = new Intent(ShangjiaShaihuoActivity.this, ShangjiaShaihuoXiangqingActivity.class);
        intent.putExtra("time", ls.get(position).getName());
        intent.putExtra("type", ls.get(position).getType());
        intent.putExtra("id", ls.get(position).getId());
        startActivityForResult(intent, 10010);
    }
}
