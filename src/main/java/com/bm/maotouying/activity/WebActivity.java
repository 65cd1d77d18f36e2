/*
 * Opens a page in a WebView with JavaScript enabled, using the "name" extra as the title and the
 * "url" extra as the address.
 */
package com.bm.maotouying.activity;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.TextView;

import com.bm.maotouying.R;
import com.bm.maotouying.util.Tools;

/**
 * 网页（鉴定结果、通知链接）
 */
public class WebActivity extends AppCompatActivity {

    private ImageView itemBack;
    private TextView itemTitle;
    private WebView webView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_web);
        itemBack = (ImageView) findViewById(R.id.item_back);
        itemTitle = (TextView) findViewById(R.id.item_title);
        webView = (WebView) findViewById(R.id.web_view);
        itemBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // SalerOrderDetailActivity starts this page without extras, so both may be null.
        String name = getIntent().getStringExtra("name");
        String url = getIntent().getStringExtra("url");
        itemTitle.setText(name == null ? "" : name);
        webView.getSettings().setJavaScriptEnabled(true);
        // A plain WebViewClient makes taps on links load inside this WebView instead of leaving
        // for a browser app.
        webView.setWebViewClient(new WebViewClient());
        // With no url the view stays blank and only the title, or "", shows.
        if (!Tools.isNull(url)) {
            webView.loadUrl(url);
        }
    }
}
