/*
 * Fetches an agreement from a web service and shows its title in the header and its HTML content
 * in a WebView. onCreate binds the back button, then init binds the WebView and starts the request
 * with a loading dialog that the injected ok or err callback closes. The views are filled only
 * when the framework status is 0, the key is 0 and the JSON status is "0"; a different JSON status
 * shows the server's msg as a toast.
 */
package com.bm.maotouying.activity;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.pc.ioc.app.Ioc;
import com.android.pc.ioc.inject.InjectHttpErr;
import com.android.pc.ioc.inject.InjectHttpOk;
import com.android.pc.ioc.internet.FastHttpHander;
import com.android.pc.ioc.internet.InternetConfig;
import com.android.pc.ioc.internet.ResponseEntity;
import com.bm.maotouying.R;
import com.bm.maotouying.util.LoadingUtil;
import com.bm.maotouying.util.ToastUtil;

import java.util.LinkedHashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class ShoumaiXieyiActivity extends AppCompatActivity {
    private ImageView itemBack;
    private TextView itemTitle;
    private WebView wv_xieyi;
    private LoadingUtil loadingUtil;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_shoumai_xieyi);
        loadingUtil = new LoadingUtil();
        showTitle();
        init();
    }
    private void showTitle(){
        itemBack = (ImageView) findViewById(R.id.item_back);
        itemTitle = (TextView) findViewById(R.id.item_title);

        itemBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

    }

    private void init(){
        wv_xieyi = (WebView) findViewById(R.id.wv_xieyi);
        getXieyi();
    }


    /**
     * The request sends no parameters; key 0 matches the inner case in ok.
     */
    private void getXieyi(){
        loadingUtil.showProgressDialog(this,"加载中...");
        LinkedHashMap<String,String> params = new LinkedHashMap<String,String>();

        InternetConfig config = new InternetConfig();
        config.setKey(0);

        FastHttpHander.ajaxWebServer("http://203.0.113.1:8011/RegisterLoginWebService.asmx", "GetRegisterAgreement", params, config, this);
    }

    @InjectHttpOk
    public void ok(ResponseEntity re) {
        loadingUtil.dismissProgressDialog();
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
                            if (status != null && "0".equals(status)) {
                                JSONObject jData = jo.optJSONObject("data");
                                String title = jData.optString("title");
                                itemTitle.setText(title);
                                wv_xieyi.getSettings().setJavaScriptEnabled(true);
                                // An empty base URL with loadDataWithBaseURL renders the HTML
                                // string itself as the page.
                                wv_xieyi.loadDataWithBaseURL("", jData.optString("content"), "text/html", "utf-8", null);

                            } else {
                                ToastUtil.showToast(getApplicationContext(),msg);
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
        ToastUtil.showToast(getApplicationContext(), R.string.error_text);
        Ioc.getIoc().getLogger().d("请求错误！" + entry.toString());
    }
}
