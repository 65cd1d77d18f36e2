/*
 * Shows the consignment screen: it loads a list of step texts from a web service into a list view,
 * and lets the user toggle an agreement box, open the agreement page, or go on to the publish
 * screen. onCreate reads the stored user id, binds the views and sets the title. init then wires
 * the click listeners and the adapter before getLiucheng starts the request, so the list exists
 * before any reply arrives. The reply comes back through the injected ok or err method, and ok
 * appends rows to the same list the adapter holds.
 */
package com.bm.maotouying.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.pc.ioc.app.Ioc;
import com.android.pc.ioc.inject.InjectHttpErr;
import com.android.pc.ioc.inject.InjectHttpOk;
import com.android.pc.ioc.internet.FastHttpHander;
import com.android.pc.ioc.internet.InternetConfig;
import com.android.pc.ioc.internet.ResponseEntity;
import com.bm.maotouying.R;
import com.bm.maotouying.adapter.LiuchengAdapter;
import com.bm.maotouying.util.Constants;
import com.bm.maotouying.util.LoadingUtil;
import com.bm.maotouying.util.SpUtils;
import com.bm.maotouying.util.ToastUtil;
import com.bm.maotouying.util.Tools;
import com.bm.maotouying.view.MyListView;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class JishouActivity extends AppCompatActivity implements View.OnClickListener {
    // true while the agreement box is unchecked
    private boolean isxieyi;
    private ImageView itemBack;
    private TextView itemTitle;
    private Button btFabu;
    private LinearLayout linXieyi;
    private ImageView ivXieyi;
    private TextView tv_xieyi_bt;
    /**
     * An empty id means no one is logged in; the publish click tests exactly this value.
     */
    private String userid = "";
    private LiuchengAdapter adapter;
    /**
     * Shared with the adapter: ok appends to this same object and then notifies, so replacing the
     * list instead of adding to it would leave the adapter showing the old one.
     */
    private List<String> ls;
    private MyListView lv_shuoming;
    private LoadingUtil loadingUtil;

    private void assignViews() {
        // Must exist before getLiucheng runs, because that method shows the progress dialog
        // through it.
        loadingUtil = new LoadingUtil();
        linXieyi = (LinearLayout) findViewById(R.id.lin_xieyi);
        ivXieyi = (ImageView) findViewById(R.id.iv_xieyi);
        btFabu = (Button) findViewById(R.id.bt_fabu);
        tv_xieyi_bt = (TextView) findViewById(R.id.tv_xieyi_bt);
        lv_shuoming = (MyListView) findViewById(R.id.lv_shuoming);
    }

    private void showTitle() {
        itemBack = (ImageView) findViewById(R.id.item_back);
        itemTitle = (TextView) findViewById(R.id.item_title);
        itemTitle.setText("小鹰鉴定寄售");
        itemBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_jishou);
        userid = (String) SpUtils.get(this, "userid", "");
        assignViews();
        showTitle();
        init();
    }

    private void init() {
        btFabu.setOnClickListener(this);
        linXieyi.setOnClickListener(this);
        tv_xieyi_bt.setOnClickListener(this);
        ls = new ArrayList<>();
        adapter = new LiuchengAdapter(JishouActivity.this, ls);
        lv_shuoming.setAdapter(adapter);
        getLiucheng();
    }

    private void getLiucheng() {
        loadingUtil.showProgressDialog(this, "加载中...");
        LinkedHashMap<String, String> params = new LinkedHashMap<String, String>();
        // A page size of 100000 with page index 1 asks for the whole list in a single page.
        params.put("optionId", "5");
        params.put("pageSize", "100000");
        params.put("pageIndex", "1");
        InternetConfig config = new InternetConfig();
        // Key 0 tags this request; ok switches on the returned key, and only a key-0 reply is
        // parsed.
        config.setKey(0);
        FastHttpHander.ajaxWebServer("http://203.0.113.10:8011/HomePageWebService.asmx", "GetNewGoodsList", params,
                config, this);
    }

    @InjectHttpOk
    public void ok(ResponseEntity re) {
        // The dialog is dismissed before any status check, so it closes on every reply that
        // reaches ok.
        loadingUtil.dismissProgressDialog();
        int resultStatus = re.getStatus();
        // Only library status 0 is handled; any other status leaves the list unchanged and shows
        // no message.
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
                            // Server status "0" means success; any other value shows the server's
                            // msg, but only when it is not empty.
                            if ("0".equals(status)) {
                                JSONArray jsonArray = jo.optJSONArray("data");
                                int count = jsonArray.length();
                                // Each element's "content" is added after the existing rows; for
                                // example, a data array of three objects adds three rows.
                                for (int i = 0; i < count; i++) {
                                    JSONObject obj = jsonArray.optJSONObject(i);
                                    ls.add(new String(obj.optString("content")));
                                }
                                adapter.notifyDataSetChanged();
                            } else {
                                if (!Tools.isNull(msg)) {
                                    ToastUtil.showToast(getApplicationContext(), msg);
                                }
                            }

                        } catch (JSONException e) {
                            e.printStackTrace();
                            // A parse failure is only logged, and the list keeps whatever it held
                            // before.
                            Ioc.getIoc().getLogger().d("解析异常！");
                        }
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
        // Network errors close the dialog and show the generic error string.
        ToastUtil.showToast(getApplicationContext(), R.string.error_text);
        Ioc.getIoc().getLogger().d("请求错误！" + entry.toString());

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.bt_fabu:
                // A true flag means the box is unchecked, so publishing is refused with a toast.
                if (isxieyi) {
                    ToastUtil.showToast(JishouActivity.this, "您还未勾选小鹰鉴定服务协议");
                } else {
                    // The id is read again here rather than taken from onCreate, so a login
                    // completed after this screen opened is picked up.
                    userid = (String) SpUtils.get(this, "userid", "");
                    if (!"".equals(userid)) {
                        Intent intent = new Intent(JishouActivity.this, FaBuShangpinActivity.class);
                        intent.putExtra("key", "jishou");
                        startActivity(intent);
                    } else {
                        //没登陆，跳转至登陆界面
                        Constants.Char.cls = JishouActivity.class;
                        Intent loginIntent = new Intent(JishouActivity.this, LoginActivity.class);
                        startActivity(loginIntent);
                        ToastUtil.showToast(getApplicationContext(), "您还未登录，请先登录！");
                    }
                }
                break;
            case R.id.lin_xieyi:
                // Each tap flips the flag and the icon: unchecked shows the kuang image and sets
                // true, checked shows gou and sets false.
                if (!isxieyi) {
                    ivXieyi.setImageResource(R.drawable.kuang);
                    isxieyi = true;
                } else {
                    ivXieyi.setImageResource(R.drawable.gou);
                    isxieyi = false;
                }
                break;
            case R.id.tv_xieyi_bt:
                startActivity(new Intent(JishouActivity.this, ShoumaiXieyiActivity.class));
                break;
        }
    }

}
