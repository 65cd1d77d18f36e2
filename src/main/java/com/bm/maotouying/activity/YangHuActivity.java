/*
 * Shows a paged grid of upkeep-service entries from a web service, filtered by one of four
 * category tabs, above an HTML explanation block whose inline images load in the background. Both
 * requests go through FastHttpHander with an InternetConfig key, and the shared ok and err
 * callbacks branch on that key: 0 for the list page, 1 for the explanation. Tab clicks and
 * pull-to-refresh gestures set the shared pageIndex, type and refreshType fields before
 * requesting. The callbacks read those fields to decide whether to replace or append rows and
 * which refresh indicator to close.
 */
package com.bm.maotouying.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LevelListDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AppCompatActivity;
import android.text.Html;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.pc.ioc.app.Ioc;
import com.android.pc.ioc.image.AsyncTask;
import com.android.pc.ioc.inject.InjectHttpErr;
import com.android.pc.ioc.inject.InjectHttpOk;
import com.android.pc.ioc.internet.FastHttpHander;
import com.android.pc.ioc.internet.InternetConfig;
import com.android.pc.ioc.internet.ResponseEntity;
import com.bm.maotouying.R;
import com.bm.maotouying.adapter.YanghuAdapter;
import com.bm.maotouying.bean.YanghuBean;
import com.bm.maotouying.util.LoadingUtil;
import com.bm.maotouying.util.ToastUtil;
import com.bm.maotouying.util.Tools;
import com.bm.maotouying.view.MyGridView;
import com.bm.maotouying.view.PullToRefreshView;

import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 小鹰鉴定养护
 *
 */
public class YangHuActivity extends AppCompatActivity implements
        PullToRefreshView.OnFooterRefreshListener, PullToRefreshView.OnHeaderRefreshListener, AdapterView.OnItemClickListener, View.OnClickListener {

    //下拉刷新
    private PullToRefreshView pull_refresh;

    /**
     * Grid the entries are shown in; an item click opens details for the bean at the same position
     * in dataList.
     */
    private MyGridView gv_yanghu;
    private YanghuAdapter adapter;
    /**
     * Backing list shared by reference with the adapter, so it is changed in place and followed by
     * notifyDataSetChanged rather than replaced.
     */
    private List<YanghuBean> dataList;

    private ImageView itemBack;
    private TextView itemTitle, tv_title, tv_content, tv_xielei, tv_baolei, tv_piyilei, tv_qitalei;

    private ImageView iv_xielei, iv_baolei, iv_piyilei, iv_qitalei;

    private LoadingUtil loadingUtil;

    /**
     * 1-based page number sent as pageIndex; footer refresh increments it, header refresh and tab
     * switches reset it to 1, and err rolls it back after a failed load-more.
     */
    private int pageIndex = 1;// 初始显示第一页

    /**
     * Total rows reported by the server in the last successful list response; onFooterRefresh
     * stops paging once dataList holds this many.
     */
    private int count = 0;// 总条数

    /**
     * Either "refresh" or "more"; ok uses it to choose which pull indicator to close, and err uses
     * "more" to decide whether to roll back pageIndex.
     */
    private String refreshType = "refresh";

    /**
     * Current category tab, one of "1" to "4"; it starts at "1" so the first load matches the
     * first tab.
     */
    private String type = "1";

    /**
     * showTitle must run before init because init issues the requests whose callbacks write into
     * tv_title and tv_content.
     */
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.act_yanghu);

        loadingUtil = new LoadingUtil();

        showTitle();

        init();
    }

    private void showTitle() {
        itemBack = (ImageView) findViewById(R.id.item_back);

        itemTitle = (TextView) findViewById(R.id.item_title);

        tv_title = (TextView) findViewById(R.id.tv_title);

        tv_content = (TextView) findViewById(R.id.tv_content);

        itemTitle.setText("小鹰鉴定养护");

        itemBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                YangHuActivity.this.finish();
            }
        });
    }

    private void init() {

        gv_yanghu = (MyGridView) findViewById(R.id.gv_yanghu);

        tv_xielei = (TextView) findViewById(R.id.tv_xielei);
        tv_baolei = (TextView) findViewById(R.id.tv_baolei);
        tv_piyilei = (TextView) findViewById(R.id.tv_piyilei);
        tv_qitalei = (TextView) findViewById(R.id.tv_qitalei);

        iv_xielei = (ImageView) findViewById(R.id.iv_xielei);
        iv_baolei = (ImageView) findViewById(R.id.iv_baolei);
        iv_piyilei = (ImageView) findViewById(R.id.iv_piyilei);
        iv_qitalei = (ImageView) findViewById(R.id.iv_qitalei);

        pull_refresh = (PullToRefreshView) findViewById(R.id.pull_refresh);

        tv_xielei.setOnClickListener(this);
        tv_baolei.setOnClickListener(this);
        tv_piyilei.setOnClickListener(this);
        tv_qitalei.setOnClickListener(this);

        pull_refresh.setOnFooterRefreshListener(this);
        pull_refresh.setOnHeaderRefreshListener(this);

        dataList = new ArrayList<YanghuBean>();

        adapter = new YanghuAdapter(this, dataList);
        gv_yanghu.setAdapter(adapter);
        gv_yanghu.setFocusable(false);

        gv_yanghu.setOnItemClickListener(this);

        // Loads page 1 of category "1" and the explanation text; both calls show the same progress
        // dialog, and the first response to arrive dismisses it.
        initData(type);

        getShuoming(true);
    }

    /**
     * 清空列表后从第一页重新获取数据；刷新适配器
     */
    private void initData(String type) {
        // Clearing here empties the grid at once on a tab switch, before the asynchronous response
        // arrives; ok clears again for page 1.
        dataList.clear();
        pageIndex = 1;
        getYangHu(type, true);

        // The request above is asynchronous, so at this point the adapter only reflects the
        // cleared list; rows appear when ok appends them.
        gv_yanghu.setAdapter(adapter);
        adapter.notifyDataSetChanged();
    }

    /**
     * 获取养护鉴定说明
     */
    private void getShuoming(boolean showLoading) {

        if (showLoading) {
            loadingUtil.showProgressDialog(this);
        }

        LinkedHashMap<String, String> params = new LinkedHashMap<>();
        // The explanation is always requested with type "1", whatever tab is selected, and key 1
        // routes its response to the title/content branch of ok.
        params.put("type", "1");

        InternetConfig config = new InternetConfig();
        config.setKey(1);
        FastHttpHander.ajaxWebServer("http://203.0.113.10:8011/HomePageWebService.asmx",
                "GetUpkeepAuthenticateExplain", params, config, this);
    }

    /**
     * 获取数据
     */
    private void getYangHu(String type, boolean showLoading) {

        if (showLoading) {
            loadingUtil.showProgressDialog(this);
        }

        LinkedHashMap<String, String> params = new LinkedHashMap<>();
        params.put("type", type);
        // Fixed page size of 10: with a server count of 23, pages 1, 2 and 3 bring dataList to 10,
        // 20 and 23 rows, after which footer refresh only shows a no-data toast.
        params.put("pageSize", "10");
        params.put("pageIndex", pageIndex + "");

        InternetConfig config = new InternetConfig();
        // Key 0 marks this as a list request for ok and err.
        config.setKey(0);
        FastHttpHander.ajaxWebServer("http://203.0.113.10:8011/HomePageWebService.asmx",
                "GetCenterKeepServiceByKeepType", params, config, this);
    }

    @InjectHttpOk
    public void ok(ResponseEntity response) {

        // 请求成功

        loadingUtil.dismissProgressDialog();
        // refreshType starts as "refresh", so the initial load and tab loads also close the header
        // indicator; the 500 ms delay keeps the header visible briefly before it collapses.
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

        // Only transport status 0 is processed; any other status has already dismissed the dialog
        // and ended the refresh, but changes no data.
        int resultStatus = response.getStatus();
        switch (resultStatus) {
            case 0:
                int key = response.getKey();
                String content = response.getContentAsString();

                switch (key) {
                    case 0:
                        // 解析数据

                        try {

                            JSONObject jo = new JSONObject(content);

                            String status = jo.optString("status");
                            String msg = jo.optString("msg");

                            // Business status "0" in the JSON body means success; otherwise a
                            // non-empty msg is shown as a toast and the list is left as it was.
                            if ("0".equals(status)) {

                                // Page 1 replaces the list, which covers header refresh since it
                                // does not clear beforehand; later pages append.
                                if (pageIndex == 1) {
                                    dataList.clear();
                                    adapter.notifyDataSetChanged();
                                }

                                count = jo.optInt("count");

                                JSONArray jsonArray = jo.optJSONArray("data");
                                // An empty or absent data array leaves the list unchanged, but
                                // count has still been updated from this response.
                                if (jsonArray != null && jsonArray.length() > 0) {
                                    dataList.addAll(YanghuBean.getYanghu(jsonArray));

                                    adapter.notifyDataSetChanged();
                                }

                            } else {
                                if (!Tools.isNull(msg)) {
                                    ToastUtil.showToast(getApplicationContext(), msg);
                                }
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            Ioc.getIoc().getLogger().d("解析异常！");
                        }
                        break;
                    case 1:
                        // 解析数据

                        try {

                            JSONObject jo = new JSONObject(content);

                            String status = jo.optString("status");
                            String msg = jo.optString("msg");

                            if ("0".equals(status)) {

                                // Here data is an object holding title and HTML content, unlike
                                // the array returned for key 0.
                                JSONObject json = jo.optJSONObject("data");

                                String title = json.optString("title");
                                String contents = json.optString("content");

                                tv_title.setText(title);

                                // HtmlImageGetter returns placeholder drawables at once and swaps
                                // in downloaded bitmaps later, so the text appears before its
                                // images.
                                tv_content.setText(Html.fromHtml(contents, new HtmlImageGetter(), null));

                            } else {
                                if (!Tools.isNull(msg)) {
                                    ToastUtil.showToast(getApplicationContext(), msg);
                                }
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            Ioc.getIoc().getLogger().d("解析异常！");
                        }
                        break;

                    default:
                        break;
                }

                break;

            default:

                break;
        }
    }

    @InjectHttpErr
    public void err(ResponseEntity entry) {
        loadingUtil.dismissProgressDialog();

        // Rolls back only a failed load-more of the list: if page 3 fails, pageIndex returns to 2
        // so the next pull asks for page 3 again; a failed explanation or page-1 load leaves it
        // unchanged.
        if (entry.getKey() == 0 && "more".equals(refreshType) && pageIndex > 1) {
            pageIndex--;
        }

        // Both indicators are closed because refreshType is not consulted here.
        pull_refresh.onHeaderRefreshComplete();
        pull_refresh.onFooterRefreshComplete();

        ToastUtil.showToast(getApplicationContext(), R.string.error_text);
        Ioc.getIoc().getLogger().d("请求错误！" + entry.toString());
    }

    @Override
    public void onFooterRefresh(PullToRefreshView view) {

        refreshType = "more";

        // The server has more rows while dataList is shorter than count; otherwise the footer is
        // closed here, since no request will reach ok.
        if (dataList.size() < count) {

            pageIndex++;

            // 获取更多数据
            if ("1".equals(type)) {
                // Only the four tab values issue a request; pull gestures pass false, so no
                // loading dialog is shown.
                getYangHu("1", false);
            } else if ("2".equals(type)) {
                getYangHu("2", false);
            } else if ("3".equals(type)) {
                getYangHu("3", false);
            } else if ("4".equals(type)) {
                getYangHu("4", false);
            }

        } else {
            ToastUtil.showToast(getApplicationContext(), R.string.null_shuju);
            pull_refresh.onFooterRefreshComplete();
        }

    }

    @Override
    public void onHeaderRefresh(PullToRefreshView view) {

        refreshType = "refresh";

        // Reset before the request; ok then clears dataList because pageIndex is 1, so the
        // refreshed page replaces the old rows.
        pageIndex = 1;

        // 重新获取数据
        if ("1".equals(type)) {
            getYangHu("1", false);
        } else if ("2".equals(type)) {
            getYangHu("2", false);
        } else if ("3".equals(type)) {
            getYangHu("3", false);
        } else if ("4".equals(type)) {
            getYangHu("4", false);
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position,
                            long id) {
        // position indexes dataList directly, which matches the grid because the adapter was built
        // on the same list.
        Intent intent = new Intent(this, FuwuDetailsActivity.class);
        intent.putExtra("id", dataList.get(position).getId());
        startActivity(intent);
    }

    /**
     * Resets all four tabs to grey text with hidden indicators so onClick can highlight just the
     * selected one.
     */
    private void chushi() {
        tv_xielei.setTextColor(getResources().getColor(R.color.text_sgrey));
        tv_baolei.setTextColor(getResources().getColor(R.color.text_sgrey));
        tv_piyilei.setTextColor(getResources().getColor(R.color.text_sgrey));
        tv_qitalei.setTextColor(getResources().getColor(R.color.text_sgrey));

        iv_xielei.setVisibility(View.INVISIBLE);
        iv_baolei.setVisibility(View.INVISIBLE);
        iv_piyilei.setVisibility(View.INVISIBLE);
        iv_qitalei.setVisibility(View.INVISIBLE);
    }

    @Override
    public void onClick(View v) {

        // Each tab case sets type, highlights its own text and indicator, and reloads from page 1
        // through initData.
        switch (v.getId()) {
            case R.id.tv_xielei:

                type = "1";

                // 初始化
                chushi();

                tv_xielei.setTextColor(getResources().getColor(R.color.text_orange));

                iv_xielei.setVisibility(View.VISIBLE);

                initData(type);

                break;

            case R.id.tv_baolei:

                type = "2";

                // 初始化
                chushi();

                tv_baolei.setTextColor(getResources().getColor(R.color.text_orange));

                iv_baolei.setVisibility(View.VISIBLE);

                initData(type);

                break;
            case R.id.tv_piyilei:

                type = "3";

                // 初始化
                chushi();

                tv_piyilei.setTextColor(getResources().getColor(R.color.text_orange));

                iv_piyilei.setVisibility(View.VISIBLE);

                initData(type);

                break;
            case R.id.tv_qitalei:

                type = "4";

                // 初始化
                chushi();

                tv_qitalei.setTextColor(getResources().getColor(R.color.text_orange));

                iv_qitalei.setVisibility(View.VISIBLE);

                initData(type);

                break;

            default:
                break;
        }

    }

    /**
     * 获取网页中的图片
     *
     */
    class HtmlImageGetter implements Html.ImageGetter {

        /**
         * Returns a LevelListDrawable whose level 0 is the log_bg placeholder, sized to screen
         * width by the placeholder's height; the download later adds level 1 and switches to it,
         * so the same object Html holds changes what it draws.
         */
        public Drawable getDrawable(String source) {

            LevelListDrawable levelDrawable = new LevelListDrawable();
            Drawable empty = getResources().getDrawable(R.drawable.log_bg);
            levelDrawable.addLevel(0, 0, empty);
            levelDrawable.setBounds(0, 0, Tools.getScreenSize(YangHuActivity.this)[0], empty.getIntrinsicHeight());

            // Arguments are positional: doInBackground reads index 0 as the URL string and index 1
            // as the drawable to update.
            new LoadImage().execute(source, levelDrawable);

            return levelDrawable;
        }

        class LoadImage extends AsyncTask<Object, Void, Bitmap> {

            /**
             * Set in doInBackground from the execute arguments and read in onPostExecute.
             */
            private LevelListDrawable mDrawable;

            @Override
            protected Bitmap doInBackground(Object... params) {
                // Any failure while opening or decoding the URL returns null, and onPostExecute
                // then keeps the placeholder.
                String source = (String) params[0];
                mDrawable = (LevelListDrawable) params[1];
                InputStream is = null;
                try {
                    is = new URL(source).openStream();
                    return BitmapFactory.decodeStream(is);
                } catch (Exception e) {
                    e.printStackTrace();
                    return null;
                } finally {
                    // The stream is closed in finally whether decoding succeeded or threw; errors
                    // while closing are ignored.
                    if (is != null) {
                        try {
                            is.close();
                        } catch (Exception ignored) {
                        }
                    }
                }
            }

            @Override
            protected void onPostExecute(Bitmap bitmap) {

                if (bitmap != null) {
                    BitmapDrawable d = new BitmapDrawable(bitmap);
                    // The bitmap is added as level 1 and then selected, leaving the placeholder at
                    // level 0.
                    mDrawable.addLevel(1, 1, d);
                    mDrawable = getDrawableAdapter(YangHuActivity.this, mDrawable, bitmap.getWidth(), bitmap.getHeight());
                    mDrawable.setLevel(1);

                    // Setting the same text again makes the TextView lay out its image spans anew
                    // so they pick up the drawable's new bounds.
                    tv_content.invalidate();
                    CharSequence t = tv_content.getText();
                    tv_content.setText(t);
                }
            }

            /**
             * 按屏幕宽度等比缩放图片
             *
             * @param context
             * @param drawable
             * @param width
             * @param height
             * @return
             */
            public LevelListDrawable getDrawableAdapter(Context context,
                                                        LevelListDrawable drawable, int width, int height) {
                // Changes and returns the same drawable instance; context is used only to read the
                // screen width.
                LevelListDrawable mDrawable = drawable;

                // Scales to full screen width and keeps the aspect ratio: a 600x400 bitmap on a
                // 1080-pixel-wide screen gets bounds 1080x720 (1080 * 400 / 600, integer
                // division).
                int imageWidth = Tools.getScreenSize(context)[0];
                int imageHeight = imageWidth * height / width;

                mDrawable.setBounds(0, 0, imageWidth, imageHeight);
                return mDrawable;
            }
        }
    }

}
