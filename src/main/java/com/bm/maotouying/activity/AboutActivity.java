/*
 * Shows an about page whose title and body come from a web service. onCreate binds the title bar
 * and the agreement link, then getguanyu sends a single request with type "2" and key 0. The
 * result arrives in the methods annotated InjectHttpOk and InjectHttpErr. On success the first
 * data entry's title and HTML content fill the header and the WebView; on any other outcome a
 * toast or log entry is the only feedback.
 */
package com.bm.maotouying.activity;

import android.content.Intent;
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

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AboutActivity extends AppCompatActivity {
    private ImageView itemBack;
    private TextView itemTitle;
    private TextView tv_xieyi;
    private LoadingUtil loadingUtil;
    private WebView wv_xieyi;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_about);

        // The loading helper must exist before getguanyu, because getguanyu opens the progress
        // dialog straight away.
        loadingUtil=new LoadingUtil();
        // The views have to be bound before the request goes out, because ok writes into itemTitle
        // and wv_xieyi.
        showTitle();
        getguanyu();
    }

    private void showTitle() {
        itemBack = (ImageView) findViewById(R.id.item_back);
        itemTitle = (TextView) findViewById(R.id.item_title);
        tv_xieyi= (TextView) findViewById(R.id.tv_xieyi);
        wv_xieyi= (WebView) findViewById(R.id.wv_xieyi);
        itemTitle.setText("关于");
        itemBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // 售卖协议
        tv_xieyi.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent=new Intent(getApplicationContext(),ShoumaiXieyiActivity.class);
                startActivity(intent);
            }
        });
    }
    private void getguanyu() {
        loadingUtil.showProgressDialog(this, "加载中...");
        LinkedHashMap<String, String> params = new LinkedHashMap<String, String>();
        params.put("type", "2");
        InternetConfig config = new InternetConfig();
        // Key 0 is the value ok switches on; a response with any other key only closes the dialog.
        config.setKey(0);
        FastHttpHander.ajaxWebServer("http://203.0.113.1:8011/UserWebService.asmx", "GetHelpAndAbout",
                params, config, this);

    }
    @InjectHttpOk
    public void ok(ResponseEntity re){
        // The dialog is closed before any check, so it goes away whatever the status or parse
        // result.
        loadingUtil.dismissProgressDialog();
        switch (re.getStatus()) {
            case 0:
                int key = re.getKey();
                String content = re.getContentAsString();
                switch (key) {
                    case 0:
                        try {
                            JSONObject jo=new JSONObject(content);
                            String status=jo.optString("status");
                            String msg=jo.optString("msg");
                            // optString returns an empty string when status is absent, so a reply
                            // without it takes the else branch and toasts msg, which may also be
                            // empty.
                            if (status!=null&&"0".equals(status)){
                                JSONArray ja=jo.optJSONArray("data");
                                // Only the first element of data is used. A missing or empty array
                                // leaves the default title and a blank WebView.
                                if (ja!=null&&ja.length()>0){
                                    JSONObject jData=ja.optJSONObject(0);
                                    String title=jData.optString("title");
                                    itemTitle.setText(title);
                                    wv_xieyi.getSettings().setJavaScriptEnabled(true);
                                    // JavaScript is enabled before loading so scripts inside the
                                    // returned HTML can run; the markup is loaded as UTF-8
                                    // text/html with an empty base URL.
                                    wv_xieyi.loadDataWithBaseURL("",jData.optString("content"), "text/html","utf-8",null );
                                }
                            }else{
                                ToastUtil.showToast(getApplicationContext(),msg);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            // A parse failure is only logged, so the page simply stays blank.
                            Ioc.getIoc().getLogger().d("解析异常！");}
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
    public void err(ResponseEntity entry){
        loadingUtil.dismissProgressDialog();
        ToastUtil.showToast(getApplicationContext(),R.string.error_text);
        Ioc.getIoc().getLogger().d("请求错误！"+entry.toString());
    }
}
