/*
 * Shows one help article. It takes the title and id passed in by the list screen, then requests
 * GetGonggaoContent for that id. It renders the returned HTML in a WebView. findView must run
 * before initData, because initData writes the title into the header view. loadData creates the
 * loading dialog helper that both callbacks later dismiss.
 */
package com.bm.maotouying.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.pc.ioc.inject.InjectHttpErr;
import com.android.pc.ioc.inject.InjectHttpOk;
import com.android.pc.ioc.internet.FastHttpHander;
import com.android.pc.ioc.internet.InternetConfig;
import com.android.pc.ioc.internet.ResponseEntity;
import com.bm.maotouying.R;
import com.bm.maotouying.util.LoadingUtil;
import com.bm.maotouying.util.ToastUtil;

import java.util.LinkedHashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 帮助中心详情
 */
public class HelpDetailActivity extends Activity implements View.OnClickListener {
    private TextView item_title;
    /**
     * Taken from the "id" extra and sent as the "Id" parameter of the content request.
     */
    private String id;
    private LoadingUtil loadingUtil;
    private WebView wv_content;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_help_detail);
        findView();
        initData();
    }

    private void initData() {
        Intent intent = getIntent();
        String title = intent.getStringExtra("title");
        id = intent.getStringExtra("id");
        item_title.setText(title);
        loadData();
    }

    private void loadData() {
        // Created here, before the request is sent, so that httpOk and err always have an instance
        // to dismiss.
        loadingUtil = new LoadingUtil();
        loadingUtil.showProgressDialog(this, "加载中...");
        LinkedHashMap<String, String> params = new LinkedHashMap<>();
        params.put("Id", id);
        InternetConfig config = new InternetConfig();
        // Key 0 is echoed back in the response and selects the single parsing branch in httpOk.
        config.setKey(0);
        FastHttpHander.ajaxWebServer("http://203.0.113.10:8011/UserWebService.asmx", "GetGonggaoContent", params, config, this);
    }

    private void findView() {
        ImageView item_back = (ImageView) findViewById(R.id.item_back);
        item_title = (TextView) findViewById(R.id.item_title);
        wv_content = (WebView) findViewById(R.id.wv_content);
        item_back.setOnClickListener(this);
    }

    @InjectHttpOk
    private void httpOk(ResponseEntity entity) {
        loadingUtil.dismissProgressDialog();
        String contentAsString = entity.getContentAsString();
        switch (entity.getKey()) {
            case 0:
                try {
                    JSONObject jsonObject = new JSONObject(contentAsString);
                    // optInt returns 0 for a missing or non-numeric status. A string "0" also
                    // converts to 0, so both "0" and 0 count as success.
                    if (jsonObject.optInt("status") == 0) {
                        JSONArray contentObject = jsonObject.optJSONArray("data");
                        // Only the first element of data is used; an empty array or a non-object
                        // first element renders nothing.
                        if (contentObject != null && contentObject.optJSONObject(0) != null) {
                            String content = contentObject.optJSONObject(0).optString("content");
                            setWeb(content);
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                break;
        }
    }

    private void setWeb(String content) {
        loadingUtil = new LoadingUtil();
        WebSettings webSettings = wv_content.getSettings();
        // JavaScript is enabled so that scripts embedded in the returned HTML can run.
        webSettings.setJavaScriptEnabled(true);
        webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
        webSettings.setAppCacheEnabled(true);
        // Serves cached content whenever it exists, even if stale, and goes to the network only
        // when nothing is cached.
        webSettings.setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
        webSettings.setSupportZoom(true);
        webSettings.setUseWideViewPort(true);
        // SINGLE_COLUMN together with the wide viewport fits the article text to the screen width.
        webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
        webSettings.setDisplayZoomControls(true);
        webSettings.setDefaultFontSize(12);
        // The HTML string is loaded directly with an empty base URL, text/html as the type, utf-8
        // encoding and no history URL.
        wv_content.loadDataWithBaseURL("", content, "text/html", "utf-8", null);
    }

    @InjectHttpErr
    private void err(ResponseEntity entity) {
        loadingUtil.dismissProgressDialog();
        // Unlike the list screen, failures show a fixed text here rather than the shared error
        // string.
        ToastUtil.showToast(this, "网络异常");
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.item_back:
                finish();
                break;
        }
    }

}
