/*
 * Lists users in pages of 5. The "type" intent extra chooses between the followers of a user and
 * the users the signed-in user follows. A "shangjiaid" extra makes the follower request use that
 * id instead of the stored user id. onResume and the header pull reload page 1. The footer pull
 * adds a page while fewer rows than count are shown. ok passes each reply to getFans, which builds
 * ShangjiaLiebiaoBean rows with up to two goods images each. Tapping a row opens
 * ShangjiaXiangqingActivity for that user.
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
import com.bm.maotouying.adapter.ShopAdapter;
import com.bm.maotouying.bean.ShangjiaLiebiaoBean;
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

/**
 * 我的粉丝
 */
public class MyFansActivity extends AppCompatActivity implements PullToRefreshView.OnFooterRefreshListener, PullToRefreshView.OnHeaderRefreshListener {
    private ImageView itemBack;
    private TextView itemTitle;
    private MyListView lvFans;
    private LoadingUtil loadingUtil;

    /**
     * Shared with ShopAdapter as the same instance; every change here is followed by
     * notifyDataSetChanged.
     */
    private List<ShangjiaLiebiaoBean> shopList;

    private ShopAdapter adapter;

    /**
     * 1-based page index sent as pageIndex; err never lets it drop below 1.
     */
    private int currentPage = 1;
    /**
     * Total rows reported by the last successful reply; compared with shopList.size() before
     * loading more.
     */
    private int count = 0;
    /**
     * "1" marks a header refresh and "2" a footer load; ok and err read it to choose which
     * indicator to close.
     */
    private String refreshType = "1";

    private PullToRefreshView lvFansRefresh;
    /**
     * assignViews replaces this default with the intent's "type" extra. initData sends the
     * follower request only for exactly "粉丝" and the follow-list request for any other value,
     * including null.
     */
    private String type = "粉丝";

    private void assignViews() {
        itemBack = (ImageView) findViewById(R.id.item_back);
        itemTitle = (TextView) findViewById(R.id.item_title);
        lvFansRefresh = (PullToRefreshView) findViewById(R.id.lv_fans_refresh);
        lvFans = (MyListView) findViewById(R.id.lv_fans);

        itemBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // The title is set only for the two known values; any other value keeps the layout's
        // title.
        type = getIntent().getStringExtra("type");

        if ("关注".equals(type)) {
            itemTitle.setText("我的关注");
        } else if ("粉丝".equals(type)) {
            itemTitle.setText("我的粉丝");
        }

        lvFansRefresh.setOnFooterRefreshListener(this);
        lvFansRefresh.setOnHeaderRefreshListener(this);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_fans);

        loadingUtil = new LoadingUtil();

        assignViews();

        shopList = new ArrayList<ShangjiaLiebiaoBean>();
        adapter = new ShopAdapter(this, shopList);
        lvFans.setAdapter(adapter);

        lvListener();
    }

    @Override
    protected void onResume() {
        super.onResume();

        // On every resume the rows are cleared and page 1 is reloaded behind the progress dialog.
        shopList.clear();
        adapter.notifyDataSetChanged();
        currentPage = 1;

        loadingUtil.showProgressDialog(this);

        initData();
    }

    private void initData() {

        if ("粉丝".equals(type)) {
            LinkedHashMap<String, String> params = new LinkedHashMap<>();
            // The extra is read again on every request, so it applies to all pages and also
            // overrides the title.
            String shangjiaid = getIntent().getStringExtra("shangjiaid");
            if (shangjiaid == null) {
                params.put("userId", (String) SpUtils.get(this, "userid", ""));
            } else {
                params.put("userId", shangjiaid);
                itemTitle.setText("他的粉丝");
            }
            // Page size 5 here must match the paging check in onFooterRefresh, which compares
            // loaded rows with count.
            params.put("pageSize", "5");
            params.put("pageIndex", "" + currentPage);

            InternetConfig config = new InternetConfig();
            config.setKey(0);

            FastHttpHander.ajaxWebServer("http://203.0.113.10:8011/UserWebService.asmx", "GetFansUserList", params, config, this);
        } else {
            // The follow list always uses the stored user id, whatever extras were passed.
            LinkedHashMap<String, String> params = new LinkedHashMap<>();
            params.put("userId", (String) SpUtils.get(this, "userid", ""));
            params.put("pageSize", "5");
            params.put("pageIndex", "" + currentPage);

            InternetConfig config = new InternetConfig();
            config.setKey(0);

            FastHttpHander.ajaxWebServer("http://203.0.113.10:8011/UserWebService.asmx", "GetFocusOnUserList", params, config, this);

        }


    }

    @InjectHttpOk
    public void ok(ResponseEntity entry) {
        String JSONString = entry.getContentAsString();
        try {
            JSONObject jsonObj = new JSONObject(JSONString);
            String status = jsonObj.optString("status");
            JSONArray array = null;
            // Only key 0, set in initData for both requests, is handled.
            switch (entry.getKey()) {
                case 0:
                    loadingUtil.dismissProgressDialog();

                    // The header indicator closes after a 500 ms delay; the footer indicator
                    // closes at once.
                    if ("1".equals(refreshType)) {
                        //刷新数据
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                lvFansRefresh.onHeaderRefreshComplete();
                            }
                        }, 500);
                    } else {
                        lvFansRefresh.onFooterRefreshComplete();
                    }

                    if ("0".equals(status)) {

                        // count is taken before the list is touched, so the next footer pull
                        // compares against the newest total.
                        count = jsonObj.optInt("count");

                        // A header pull keeps the old rows until its page-1 reply arrives; here
                        // they are replaced.
                        if (currentPage == 1) {
                            shopList.clear();
                            adapter.notifyDataSetChanged();
                        }

                        array = jsonObj.optJSONArray("data");
                        if (array != null && array.length() > 0) {
                            getFans(array);
                        }
                    } else {
                        // The toast text depends on the mode, and it appears only when
                        // Tools.isNull rejects the msg field.
                        if (!Tools.isNull(jsonObj.optString("msg"))) {
                            if ("粉丝".equals(type)) {
                                ToastUtil.showToast(getApplicationContext(), "获取粉丝失败");
                            } else {
                                ToastUtil.showToast(getApplicationContext(), "获取关注失败");
                            }
                        }

                        adapter.notifyDataSetChanged();//用于当没有数据时刷新
                    }

                    break;

            }

        } catch (Exception e) {
            // A parse or fill error only closes the dialog and logs the stack trace.
            loadingUtil.dismissProgressDialog();
            e.printStackTrace();
        }

    }

    /**
     * Builds one row per element of data, copying the id, avatar, name and the fans, goods and
     * sold counts as strings, then appends the rows to shopList and notifies the adapter once.
     */
    private void getFans(JSONArray array) {
        for (int i = 0; i < array.length(); i++) {
            JSONObject obj = array.optJSONObject(i);
            ShangjiaLiebiaoBean shop = new ShangjiaLiebiaoBean();

            shop.setId(obj.optString("Id"));
            shop.setImage(obj.optString("avatar"));
            shop.setName(obj.optString("user_name"));

            shop.setFansNum(obj.optString("fansCount"));
            shop.setGoodsNum(obj.optString("goodsCount"));
            shop.setTradedNum(obj.optString("sellCount"));

            // Takes at most the first two entries of userGoodsList and keeps only the text before
            // the first comma of each goodsImg. Example: three entries give two images, one entry
            // gives one image.
            JSONArray ja = obj.optJSONArray("userGoodsList");
            List<String> imgs = new ArrayList<String>();
            if (ja.length() >= 2) {
                String goodsImg;
                for (int j = 0; j < 2; j++) {
                    String imgurl = ja.optJSONObject(j).optString("goodsImg");
                    if(imgurl.contains(",")){
                        goodsImg = imgurl.substring(0,imgurl.indexOf(","));
                        imgs.add(goodsImg);
                    } else {
                        imgs.add(imgurl);
                    }
                }
            } else if (ja.length() >= 1) {
                String goodsImg;
                for (int j = 0; j < 1; j++) {
                    String imgurl = ja.optJSONObject(j).optString("goodsImg");
                    if(imgurl.contains(",")){
                        goodsImg = imgurl.substring(0, imgurl.indexOf(","));
                        imgs.add(goodsImg);
                    } else {
                        imgs.add(imgurl);
                    }
                }
            }
            // An odd count gets the literal "mty" appended, so the list always has even length:
            // one image becomes two entries, while zero and two stay unchanged.
            int size = imgs.size();
            if(size % 2 != 0){
                imgs.add("mty" );
            }
            shop.setGoodsImages(imgs);

            shopList.add(shop);
        }

        adapter.notifyDataSetChanged();

    }

    /**
     * On failure the matching indicator is closed. A footer failure steps currentPage back, but
     * not below 1, so the next pull repeats the page that failed.
     */
    @InjectHttpErr
    public void err(ResponseEntity entry) {
        loadingUtil.dismissProgressDialog();
        if ("1".equals(refreshType)) {
            lvFansRefresh.onHeaderRefreshComplete();
        } else {
            lvFansRefresh.onFooterRefreshComplete();
            if (currentPage > 1) {
                currentPage--;
            }
        }
        ToastUtil.showToast(getApplicationContext(), R.string.error_text);
    }

    @Override
    public void onFooterRefresh(PullToRefreshView view) {
        // Example: with count 12 and 10 rows shown, page 3 is requested; at 12 rows the toast
        // shows and no request is sent.
        refreshType = "2";

        if (shopList.size() < count) {
            currentPage++;

            initData();
        } else {
            ToastUtil.showToast(getApplicationContext(), R.string.null_shuju);
            lvFansRefresh.onFooterRefreshComplete();
        }

    }

    /**
     * Resets to page 1; the current rows stay until ok replaces them.
     */
    @Override
    public void onHeaderRefresh(PullToRefreshView view) {
        refreshType = "1";
        currentPage = 1;

        initData();
    }

    private void lvListener() {
        // Opens ShangjiaXiangqingActivity with the tapped row's name and id as extras.
        lvFans.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                Intent intent = new Intent(getApplicationContext(), ShangjiaXiangqingActivity.class);
                Bundle bundle = new Bundle();
                bundle.putString("name", shopList.get(position).getName());
                bundle.putString("id", shopList.get(position).getId());
                intent.putExtras(bundle);

                startActivity(intent);

            }
        });
    }
}
