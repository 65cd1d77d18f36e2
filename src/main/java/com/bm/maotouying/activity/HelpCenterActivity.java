/*
 * Shows a list of help-centre titles fetched from a web service and opens the matching detail
 * screen when one is tapped. onCreate builds an adapter over the empty helpList, then gethelp
 * sends a GetGonggao request tagged with key 0. The framework delivers the reply to ok or err,
 * which both dismiss the loading dialog. ok fills helpList in place and refreshes the adapter.
 * onItemClick hands the tapped row's title and id to HelpDetailActivity.
 */
package com.bm.maotouying.activity;

import android.content.Intent;
import android.os.Bundle;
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
import com.bm.maotouying.adapter.HelpAdapter1;
import com.bm.maotouying.bean.HelpBean;
import com.bm.maotouying.util.LoadingUtil;
import com.bm.maotouying.util.ToastUtil;
import com.bm.maotouying.util.Tools;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 帮助中心
 */
public class HelpCenterActivity extends AppCompatActivity implements AdapterView.OnItemClickListener {
    private ImageView itemBack;
    private TextView itemTitle;
    private ListView lvHelp;
    /**
     * Shared with the adapter: ok appends into this same list, so new rows appear only after
     * notifyDataSetChanged.
     */
    private List<HelpBean> helpList;
    private HelpAdapter1 adapter;
    private LoadingUtil loadingUtil;

    /**
     * Needs setContentView to have run first, because every view is looked up in the inflated
     * layout.
     */
    private void assignViews() {
        itemBack = (ImageView) findViewById(R.id.item_back);
        itemTitle = (TextView) findViewById(R.id.item_title);
        lvHelp = (ListView) findViewById(R.id.lv_help);
        itemTitle.setText("帮助中心");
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
        setContentView(R.layout.act_help_center);
        // Created before gethelp runs, because gethelp shows the dialog and the ok and err
        // callbacks dismiss it through this same instance.
        loadingUtil = new LoadingUtil();
        assignViews();
        helpList = new ArrayList<>();
        // The adapter keeps a reference to helpList rather than a snapshot, so filling the list
        // later is enough once the adapter is notified.
        adapter = new HelpAdapter1(getApplicationContext(), helpList);
        lvHelp.setAdapter(adapter);
        lvHelp.setOnItemClickListener(this);
        gethelp();
    }

    /**
     * 帮助中心
     */
    private void gethelp() {
        loadingUtil.showProgressDialog(this, "加载中...");
        InternetConfig config = new InternetConfig();
        // The key comes back through ResponseEntity.getKey, which is how ok picks the branch for
        // this request.
        config.setKey(0);
        FastHttpHander.ajaxWebServer("http://203.0.113.10:8011/UserWebService.asmx", "GetGonggao", config, this);
    }

    @InjectHttpOk
    public void ok(ResponseEntity re) {
        loadingUtil.dismissProgressDialog();
        // Only status 0 is parsed; any other status just leaves the dialog dismissed and the list
        // unchanged.
        switch (re.getStatus()) {
            case 0:
                int key = re.getKey();
                String content = re.getContentAsString();
                switch (key) {
                    case 0:
                        try {
                            JSONObject jo = new JSONObject(content);
                            String status = jo.optString("status");
                            String msg = jo.optString("msg");
                            // Status is compared as the string "0". A missing status gives "" from
                            // optString and falls to the message branch.
                            if ("0".equals(status)) {
                                JSONArray jsonArray = jo.optJSONArray("data");
                                // A missing or empty data array leaves the list as it was, with no
                                // refresh.
                                if (jsonArray != null && jsonArray.length() > 0) {
                                    int count = jsonArray.length();
                                    for (int i = 0; i < count; i++) {
                                        HelpBean bean = new HelpBean();
                                        JSONObject obj = jsonArray.optJSONObject(i);
                                        bean.setId(obj.optString("Id"));
                                        bean.setTitle(obj.optString("title"));
                                        // Rows are appended to whatever the list already holds;
                                        // for example, two entries in data add two rows after any
                                        // earlier ones.
                                        helpList.add(bean);
                                    }
                                    adapter.notifyDataSetChanged();
                                }
                            } else {
                                // The server message is shown only when it is not empty by
                                // Tools.isNull's test.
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
        // Dismissed first so the dialog does not stay over the screen after a failed request.
        loadingUtil.dismissProgressDialog();
        ToastUtil.showToast(getApplicationContext(), R.string.error_text);
        Ioc.getIoc().getLogger().d("请求错误！" + entry.toString());
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Position indexes helpList directly, which matches the row order because the adapter was
        // built over this list.
        HelpBean helpBean = helpList.get(position);
        Intent intent = new Intent(this, HelpDetailActivity.class);
        intent.putExtra("title", helpBean.getTitle());
        intent.putExtra("id", helpBean.getId());
        startActivity(intent);
    }
}
