/*
 * Shows the signed-in user's collected goods and services in a grid, loaded page by page from a
 * web service. onResume empties the list and asks for page 1 through initData. The header pull
 * asks for page 1 again. The footer pull moves to the next page only while fewer items are shown
 * than the server's count. Replies come back to ok or err, which use refreshType to close the
 * right pull indicator. On page 1, ok replaces the list before getCollect turns the reply into
 * rows in goodsList. The adapter shares goodsList, so each change is followed by
 * notifyDataSetChanged.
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

import com.android.pc.ioc.inject.InjectHttpErr;
import com.android.pc.ioc.inject.InjectHttpOk;
import com.android.pc.ioc.internet.FastHttpHander;
import com.android.pc.ioc.internet.InternetConfig;
import com.android.pc.ioc.internet.ResponseEntity;
import com.bm.maotouying.R;
import com.bm.maotouying.adapter.CollectAdapter;
import com.bm.maotouying.bean.GoodsBean;
import com.bm.maotouying.util.LoadingUtil;
import com.bm.maotouying.util.SpUtils;
import com.bm.maotouying.util.ToastUtil;
import com.bm.maotouying.util.Tools;
import com.bm.maotouying.view.MyGridView;
import com.bm.maotouying.view.PullToRefreshView;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 我的收藏
 */
public class MyCollectActivity extends AppCompatActivity implements PullToRefreshView.OnHeaderRefreshListener,
        PullToRefreshView.OnFooterRefreshListener {
    private ImageView itemBack;
    private TextView itemTitle;
    private MyGridView gvCollect;
    private CollectAdapter adapter;
    /**
     * The same list instance is handed to CollectAdapter, so items are added to or cleared from it
     * here and then announced to the adapter.
     */
    private List<GoodsBean> goodsList;

    /**
     * 1-based page index sent as pageIndex; the footer pull advances it, and onResume and the
     * header pull reset it to 1.
     */
    private int currentPage = 1;
    /**
     * Total number of collected items from the last successful reply; it is compared with
     * goodsList.size() to decide whether another page exists.
     */
    private int count = 0;
    private String refreshType = "refresh";//refresh 刷新 more加载
    private PullToRefreshView gv_collect_refresh;
    private LoadingUtil loadingUtil;

    /**
     * Looks up views from the layout, so it must run after setContentView in onCreate; it also
     * wires the back button and registers this activity for both pull directions.
     */
    private void assignViews() {
        itemBack = (ImageView) findViewById(R.id.item_back);
        itemTitle = (TextView) findViewById(R.id.item_title);
        gv_collect_refresh = (PullToRefreshView) findViewById(R.id.gv_collect_refresh);
        gvCollect = (MyGridView) findViewById(R.id.gv_collect);


        itemBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        itemTitle.setText("我的收藏");

        gv_collect_refresh.setOnHeaderRefreshListener(this);
        gv_collect_refresh.setOnFooterRefreshListener(this);

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_collect);

        loadingUtil = new LoadingUtil();

        assignViews();

        goodsList = new ArrayList<GoodsBean>();
        // The adapter gets the application context and the shared goodsList created on the line
        // before.
        adapter = new CollectAdapter(getApplicationContext(), goodsList);

        gvCollect.setAdapter(adapter);

        gvCollect.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                // Picks the detail screen by the item's type: "0" opens the goods detail with
                // name, id and type, "1" opens the service detail with only the id, and any other
                // type does nothing.
                if ("0".equals(goodsList.get(position).getType())) {
                    Intent intent = new Intent(getApplicationContext(), GoodsDetailsActivity.class);
                    Bundle bundle = new Bundle();
                    bundle.putString("name", goodsList.get(position).getName());
                    bundle.putString("id", goodsList.get(position).getId());
                    bundle.putString("type", "0");

                    intent.putExtras(bundle);

                    startActivity(intent);
                } else if ("1".equals(goodsList.get(position).getType())) {
                    Intent intent = new Intent(getApplicationContext(), FuwuDetailsActivity.class);
                    Bundle bundle = new Bundle();
                    bundle.putString("id", goodsList.get(position).getId());

                    intent.putExtras(bundle);

                    startActivity(intent);
                }

            }
        });


    }

    @Override
    protected void onResume() {
        super.onResume();

        // Each time the activity resumes, the rows are cleared and the adapter is told before page
        // 1 is requested, so the grid starts empty while the reload runs.
        goodsList.clear();
        adapter.notifyDataSetChanged();
        currentPage = 1;
        refreshType = "refresh";

        // ok closes this dialog for key 0 replies or on an exception, and err closes it when the
        // request fails.
        loadingUtil.showProgressDialog(this);

        initData();

    }

    /**
     * Sends one page request with the stored user id (empty string if none is saved), a page size
     * of 6 and the current page. Key 0 tags the request so ok can match the reply. The call
     * returns at once, and the result arrives later in the annotated ok or err methods.
     */
    private void initData() {

        LinkedHashMap<String, String> params = new LinkedHashMap<>();
        params.put("userId", (String) SpUtils.get(this, "userid", ""));
        params.put("pageSize", "6");
        params.put("pageIndex", "" + currentPage);

        InternetConfig config = new InternetConfig();
        config.setKey(0);

        FastHttpHander.ajaxWebServer("http://203.0.113.10:8011/UserWebService.asmx", "GetMyCollection", params, config, this);


    }

    /**
     * Only resets the page and mode; the old rows stay on screen until ok replaces them for page
     * 1.
     */
    @Override
    public void onHeaderRefresh(PullToRefreshView view) {
        refreshType = "refresh";
        currentPage = 1;

        initData();
    }

    @Override
    public void onFooterRefresh(PullToRefreshView view) {
        refreshType = "more";

        // Example: with count 10 and 6 items shown, page 2 is requested; once 10 items are shown,
        // the toast appears and the footer closes without a request.
        if (goodsList.size() < count) {
            currentPage++;

            initData();
        } else {
            ToastUtil.showToast(getApplicationContext(), R.string.null_shuju);
            gv_collect_refresh.onFooterRefreshComplete();
        }

    }

    @InjectHttpOk
    public void ok(ResponseEntity entry) {
        String JSONString = entry.getContentAsString();
        try {
            JSONObject jsonObj = new JSONObject(JSONString);
            String status = jsonObj.optString("status");
            JSONArray array = null;
            // Only key 0, the tag set in initData, is handled; replies with any other key are
            // ignored.
            switch (entry.getKey()) {
                case 0:
                    loadingUtil.dismissProgressDialog();

                    // The header indicator is closed after a 500 ms delay through a Handler, while
                    // the footer indicator closes at once.
                    if ("refresh".equals(refreshType)) {
                        //刷新数据
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                gv_collect_refresh.onHeaderRefreshComplete();
                            }
                        }, 500);
                    } else {
                        gv_collect_refresh.onFooterRefreshComplete();
                    }

                    if ("0".equals(status)) {

                        // Replacement happens only for a page-1 reply; later pages are appended by
                        // getCollect.
                        if (currentPage == 1) {
                            goodsList.clear();
                            adapter.notifyDataSetChanged();
                        }

                        array = jsonObj.optJSONArray("data");
                        count = jsonObj.optInt("count");
                        // A missing or empty data array adds nothing, so an empty first page
                        // leaves an empty grid.
                        if (array != null && array.length() > 0) {
                            getCollect(array);
                        }

                    } else {
                        // The fixed failure toast appears only when Tools.isNull rejects the msg
                        // field; the msg text itself is never shown.
                        if (!Tools.isNull(jsonObj.optString("msg"))) {
                            ToastUtil.showToast(getApplicationContext(), "获取收藏失败");
                        }

                        adapter.notifyDataSetChanged();//用于当没有数据时刷新
                    }

                    break;

            }

        } catch (Exception e) {
            // Any exception while parsing or filling the list only closes the dialog and logs; no
            // toast is shown.
            loadingUtil.dismissProgressDialog();
            e.printStackTrace();
        }

    }

    /**
     * Each element of data is a group whose type chooses the inner array: "0" reads goodsList and
     * "1" reads centerServiceList. Every inner entry becomes one GoodsBean carrying the group's
     * type. Groups of other types are skipped. Beans are appended, so later pages extend the grid.
     */
    private void getCollect(JSONArray array) {
        for (int i = 0; i < array.length(); i++) {
            JSONObject obj = array.optJSONObject(i);

            String type = obj.optString("type");

            JSONArray ja;
            JSONObject jdata;

            if ("0".equals(type)) {
                ja = obj.optJSONArray("goodsList");
                for (int j = 0; j < ja.length(); j++) {
                    jdata = ja.optJSONObject(j);
                    GoodsBean bean = new GoodsBean();

                    bean.setType(type);
                    bean.setId(jdata.optString("Id"));
                    bean.setChengse(jdata.optString("chengse"));
                    bean.setPrice(jdata.optString("sellingPrice"));
                    bean.setName(jdata.optString("goodsName"));

                    // Only the part before the first comma is kept, e.g. "a.jpg,b.jpg" becomes
                    // "a.jpg"; a value without a comma is used whole.
                    String imgurl = jdata.optString("goodsImg");
                    String goodsImg;
                    if(imgurl.contains(",")){
                        goodsImg = imgurl.substring(0,imgurl.indexOf(","));
                        bean.setImage(goodsImg);
                    } else {
                        bean.setImage(imgurl);
                    }

                    goodsList.add(bean);

                }

            } else if ("1".equals(type)) {
                ja = obj.optJSONArray("centerServiceList");
                for (int j = 0; j < ja.length(); j++) {
                    jdata = ja.optJSONObject(j);
                    GoodsBean bean = new GoodsBean();

                    bean.setType(type);

                    bean.setId(jdata.optString("Id"));
                    // Service items put the fixed text "服务" in the chengse slot, which goods items
                    // fill from the reply.
                    bean.setChengse("服务");
                    bean.setPrice(jdata.optString("servicePrice"));
                    bean.setName(jdata.optString("serviceName"));

                    String imgurl = jdata.optString("serviceImg");
                    String goodsImg;
                    if(imgurl.contains(",")){
                        goodsImg = imgurl.substring(0,imgurl.indexOf(","));
                        bean.setImage(goodsImg);
                    } else {
                        bean.setImage(imgurl);
                    }

                    goodsList.add(bean);

                }

            }

        }

        // A single adapter notification after the whole reply is appended, not one per item.
        adapter.notifyDataSetChanged();

    }

    /**
     * On a failed request the matching indicator is closed; for a footer pull the page index is
     * stepped back so the next pull asks for the same page again.
     */
    @InjectHttpErr
    public void err(ResponseEntity entry) {
        loadingUtil.dismissProgressDialog();
        if ("refresh".equals(refreshType)) {
            gv_collect_refresh.onHeaderRefreshComplete();
        } else {
            currentPage--;
            gv_collect_refresh.onFooterRefreshComplete();
        }
        ToastUtil.showToast(getApplicationContext(), R.string.error_text);
    }

}
