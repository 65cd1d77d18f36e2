/*
 * Shows the current user's own posts of goods in a paged pull-to-refresh list, ten per page,
 * loaded from a web service. onResume resets to page 1, clears the list and calls initData, and
 * the injected ok callback parses the JSON reply, appends beans through getShowGoods and ends the
 * header or footer animation chosen by refreshType. A footer pull asks for the next page only
 * while fewer items are loaded than the server's count, and err steps the page back after a failed
 * footer load. Tapping a row opens a detail screen with that post's id and type, and the add icon
 * opens a screen for a new post.
 */
package com.bm.maotouying.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;

import com.android.pc.ioc.inject.InjectHttpErr;
import com.android.pc.ioc.inject.InjectHttpOk;
import com.android.pc.ioc.internet.FastHttpHander;
import com.android.pc.ioc.internet.InternetConfig;
import com.android.pc.ioc.internet.ResponseEntity;
import com.bm.maotouying.R;
import com.bm.maotouying.adapter.MyShowGoodsAdapter;
import com.bm.maotouying.bean.ShaihuoBean;
import com.bm.maotouying.util.LoadingUtil;
import com.bm.maotouying.util.SpUtils;
import com.bm.maotouying.util.ToastUtil;
import com.bm.maotouying.util.Tools;
import com.bm.maotouying.view.MyListView;
import com.bm.maotouying.view.PullToRefreshView;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class MyShowGoodsActivity extends AppCompatActivity implements PullToRefreshView.OnFooterRefreshListener,
        PullToRefreshView.OnHeaderRefreshListener, View.OnClickListener {
    private ImageView ivBack, ivAdd;
    private PullToRefreshView lvShowGoodsRefresh;
    private MyListView lvShowGoods;
    private List<ShaihuoBean> ls;
    private MyShowGoodsAdapter adapter;

    /**
     * currentPage is the 1-based page sent as pageIndex, count is the total the server reports,
     * and refreshType records which pull started the request: "1" for header or a fresh load, "2"
     * for footer.
     */
    private int currentPage = 1;
    private int count = 0;
    private String refreshType = "1";
    /*-负责小圈圈的类 -*/
    private LoadingUtil loadingUtil;

    private void assignViews() {
        ivBack = (ImageView) findViewById(R.id.iv_back);
        ivAdd = (ImageView) findViewById(R.id.iv_add);

        lvShowGoodsRefresh = (PullToRefreshView) findViewById(R.id.lv_show_goods_refresh);
        lvShowGoods = (MyListView) findViewById(R.id.lv_show_goods);
        lvShowGoodsRefresh.setOnFooterRefreshListener(this);
        lvShowGoodsRefresh.setOnHeaderRefreshListener(this);

        ivBack.setOnClickListener(this);
        ivAdd.setOnClickListener(this);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_show_goods);

        loadingUtil = new LoadingUtil();

        assignViews();
        ls = new ArrayList<ShaihuoBean>();

        adapter = new MyShowGoodsAdapter(MyShowGoodsActivity.this, ls);
        lvShowGoods.setAdapter(adapter);

        lvShowGoods.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(MyShowGoodsActivity.this, ShangjiaShaihuoXiangqingActivity.class);
                Bundle bundle = new Bundle();
                // position is used directly as an index into ls, the same list the adapter was
                // built on, so the row and the bean line up.
                bundle.putString("id", ls.get(position).getId());
                bundle.putString("time", "我的晒货");
                intent.putExtra("type", ls.get(position).getType());
                intent.putExtras(bundle);
                startActivity(intent);
            }
        });

        // The spinner is shown once here and dismissed by ok, by err or by ok's catch block.
        loadingUtil.showProgressDialog(MyShowGoodsActivity.this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // onResume also runs on every return to this screen, for example after adding a post, so
        // the list is always rebuilt from page 1.
        currentPage = 1;
        ls.clear();
        adapter.notifyDataSetChanged();
        initData();
    }

    private void initData() {

        LinkedHashMap<String, String> params = new LinkedHashMap<>();
        params.put("userId", (String) SpUtils.get(MyShowGoodsActivity.this, "userid", ""));
        params.put("pageSize", "10");
        params.put("pageIndex", currentPage + "");
        InternetConfig config = new InternetConfig();
        // Key 0 is how ok tells this reply apart through entry.getKey().
        config.setKey(0);
        FastHttpHander.ajaxWebServer("http://203.0.113.10:8011/HomePageWebService.asmx", "GetUserShowGoodsList", params, config, this);

    }

    /**
     * 成功时调用
     *
     * @param entry
     *            服务器端返回数据
     */
    @InjectHttpOk
    public void ok(ResponseEntity entry) {
        String JSONString = entry.getContentAsString();
        JSONObject jsonObj = null;
        try {
            jsonObj = new JSONObject(JSONString);
            String status = jsonObj.optString("status");
            switch (entry.getKey()) {
                case 0:
                    loadingUtil.dismissProgressDialog();
                    // The header animation is closed after a 500 ms delay, while the footer one is
                    // closed at once.
                    if ("1".equals(refreshType)) {
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                lvShowGoodsRefresh.onHeaderRefreshComplete();
                            }
                        }, 500);
                    } else {
                        lvShowGoodsRefresh.onFooterRefreshComplete();
                    }
                    if ("0".equals(status)) {
                        count = jsonObj.optInt("count");

                        // Page 1 replaces the list instead of appending, so a header refresh does
                        // not duplicate rows already shown.
                        if (currentPage == 1) {
                            ls.clear();
                            adapter.notifyDataSetChanged();
                        }

                        JSONArray array = jsonObj.optJSONArray("data");
                        if (array != null && array.length() > 0) {
                            getShowGoods(array);
                        }

                    } else {
                        // The toast appears only when the server sent a non-empty msg, and it
                        // shows fixed text rather than that msg.
                        if (!Tools.isNull(jsonObj.optString("msg"))) {
                            ToastUtil.showToast(getApplicationContext(), "获取商品失败");
                        }
                        adapter.notifyDataSetChanged();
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

    private void getShowGoods(JSONArray array) {
        for (int i = 0; i < array.length(); i++) {
            JSONObject obj = array.optJSONObject(i);
            ShaihuoBean bean = new ShaihuoBean();
            List<String> imgs = new ArrayList<String>();
            // Img holds comma-separated image addresses; an empty Img splits into one empty
            // string, so the list still has one entry.
            String[] imgArray = obj.optString("Img").split(",");
            for (int j = 0; j < imgArray.length; j++) {
                imgs.add(imgArray[j]);
            }

            // Pads the image list to a multiple of three with the text "null": 4 images get two
            // pads to make 6, 5 get one to make 6. After the first pad the size is a multiple of
            // three, so the second check cannot add more.
            if (imgs.size() % 3 == 1) {
                imgs.add("null");
                imgs.add("null");
            }
            if (imgs.size() % 3 == 2) {
                imgs.add("null");
            }
            bean.setId(obj.optString("Id"));
            bean.setImgurl(obj.optString("avatar"));
            bean.setName(obj.optString("user_name"));
            bean.setContent(obj.optString("content"));
            String time = obj.optString("addTime");
            bean.setType(obj.optString("type"));
            bean.setZannum(obj.optString("showGoodsPraiseCount"));
            bean.setMsgnum(obj.optString("showGoodsCommentCount"));

            // Turns a value of the form date + "T" + time into "yyyy-MM-dd HH:mm:ss" by swapping
            // the T and keeping 19 characters; a shorter addTime throws
            // StringIndexOutOfBoundsException, which lands in ok's catch.
            time = time.replace("T", " ").substring(0, 19);
            bean.setTime(time);

            bean.setImgls(imgs);
            ls.add(bean);
        }
        adapter.notifyDataSetChanged();
    }

    @InjectHttpErr
    public void err(ResponseEntity entry) {
        loadingUtil.dismissProgressDialog();
        if ("1".equals(refreshType)) {
            lvShowGoodsRefresh.onHeaderRefreshComplete();
        } else {
            lvShowGoodsRefresh.onFooterRefreshComplete();
            // Undoes the increment from onFooterRefresh, so the next footer pull asks for the same
            // page again.
            if (currentPage > 1) {
                currentPage--;
            }
        }
        ToastUtil.showToast(getApplicationContext(), R.string.error_text);
    }

    @Override
    public void onFooterRefresh(PullToRefreshView view) {
        refreshType = "2";
        // With count 25 and 20 rows loaded, page 3 is requested; once 25 rows are loaded, only the
        // "no data" toast is shown and the footer is closed.
        if (ls.size() < count) {
            currentPage++;
            initData();
        } else {
            ToastUtil.showToast(getApplicationContext(), R.string.null_shuju);
            lvShowGoodsRefresh.onFooterRefreshComplete();
        }
    }

    @Override
    public void onHeaderRefresh(PullToRefreshView view) {
        refreshType = "1";
        currentPage = 1;
        initData();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_back:
                finish();
                break;
            case R.id.iv_add:
                Intent intent = new Intent(getApplicationContext(), AddShowGoodsActivity.class);
                startActivity(intent);
                break;
            default:
                break;
        }
    }
}
