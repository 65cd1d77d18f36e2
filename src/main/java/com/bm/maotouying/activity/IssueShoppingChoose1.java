/*
 * Lets the user pick one option from a list and returns it to the calling screen as an activity
 * result. The "type" extra decides both the header text and where the options come from.
 * "salet_ype" uses two fixed local entries, while "necklack" and "use_crowd" fetch lists from the
 * server with keys 0 and 1. httpOk uses the echoed key to parse each reply into the shared list.
 * onItemClick sends back the chosen entry's id and content.
 */
package com.bm.maotouying.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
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
import com.bm.maotouying.adapter.FabuListViewAdapter;
import com.bm.maotouying.bean.FabuListBean;
import com.bm.maotouying.util.LoadingUtil;
import com.bm.maotouying.util.ToastUtil;
import com.bm.maotouying.util.Tools;

import java.util.ArrayList;
import java.util.LinkedHashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class IssueShoppingChoose1 extends Activity implements View.OnClickListener, AdapterView.OnItemClickListener {

    private ListView listView;
    private TextView itemTitle;
    private ArrayList<FabuListBean> list;
    private FabuListViewAdapter adapter;
    private LoadingUtil loadingUtil;
    /**
     * Any value other than the three handled ones leaves the title unset and the list empty.
     */
    private String type;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_fblistview);
        // initView must come first, because initData uses listView, itemTitle and loadingUtil,
        // which it creates.
        initView();
        initData();
    }

    private void initView() {
        loadingUtil = new LoadingUtil();
        listView = (ListView) findViewById(R.id.lv_xuanze);
        ImageView itemBack = (ImageView) findViewById(R.id.item_back);
        itemTitle = (TextView) findViewById(R.id.item_title);
        itemBack.setOnClickListener(this);
        listView.setOnItemClickListener(this);
    }

    private void initData() {
        list = new ArrayList<>();
        adapter = new FabuListViewAdapter(this, list);
        listView.setAdapter(adapter);
        type = getIntent().getStringExtra("type");
        if ("salet_ype".equals(type)) {
            itemTitle.setText("请选择售卖类型");
            addSaleType();
        } else if ("necklack".equals(type)) {
            itemTitle.setText("请选择成色(必填)");
            chooseChengse();
        } else if ("use_crowd".equals(type)) {
            itemTitle.setText("请选择使用人群");
            chooseUseCrowd();
        }
    }

    private void addSaleType() {
        // These options are built locally with ids "0" and "1", so no request or loading dialog is
        // involved.
        list.add(new FabuListBean("个人售卖", "0"));
        list.add(new FabuListBean("中心寄卖", "1"));
        adapter.notifyDataSetChanged();
    }

    /**
     * 选择成色
     */
    private void chooseChengse() {
        loadingUtil.showProgressDialog(this, "加载中...");
        LinkedHashMap<String, String> params = new LinkedHashMap<>();
        InternetConfig config = new InternetConfig();
        // Key 0 routes the reply to the branch that also reads each entry's description.
        config.setKey(0);
        FastHttpHander.ajaxWebServer("http://203.0.113.10:8011/HomePageWebService.asmx", "GetGoodsChengseList", params, config, this);
    }

    /**
     * 选择使用人群
     */
    private void chooseUseCrowd() {
        loadingUtil.showProgressDialog(this, "加载中...");
        LinkedHashMap<String, String> params = new LinkedHashMap<>();
        InternetConfig config = new InternetConfig();
        // Key 1 routes the reply to the branch that stores no description.
        config.setKey(1);
        FastHttpHander.ajaxWebServer("http://203.0.113.10:8011/HomePageWebService.asmx", "GetGoodsForPeopleList", params, config, this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.item_back:
                finish();
                break;
        }

    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The intent only carries the result back to the caller; setResult does not start
        // FaBuShangpinActivity.
        Intent intent = new Intent(this, FaBuShangpinActivity.class);
        intent.putExtra("id", list.get(position).getId());
        intent.putExtra("content", list.get(position).getContent());
        // -1 equals Activity.RESULT_OK, so the caller's onActivityResult receives this intent with
        // the "id" and "content" extras.
        setResult(-1, intent);
        finish();
    }

    @InjectHttpOk
    private void httpOk(ResponseEntity entity) {
        String content = entity.getContentAsString();
        loadingUtil.dismissProgressDialog();
        switch (entity.getKey()) {
            case 0:
                try {
                    JSONObject jsonObject = new JSONObject(content);
                    String msg = jsonObject.optString("msg");
                    // optInt yields 0 when status is missing or non-numeric, so the reply is then
                    // treated as a success.
                    if (jsonObject.optInt("status") == 0) {
                        JSONArray jsonArray = jsonObject.optJSONArray("data");
                        int count = jsonArray.length();
                        for (int i = 0; i < count; i++) {
                            JSONObject object = jsonArray.optJSONObject(i);
                            FabuListBean bean = new FabuListBean();
                            bean.setId(object.optString("Id"));
                            bean.setContent(object.optString("goodsAttributeDetailsName"));
                            bean.setMiaoshu(object.optString("description"));
                            // Entries from this list are tagged "1", while the use-crowd branch
                            // below tags its entries "0".
                            bean.setType("1");
                            list.add(bean);
                        }
                        // One refresh after the loop redraws all the appended rows at once.
                        adapter.notifyDataSetChanged();
                    } else {
                        if (!Tools.isNull(msg)) {
                            ToastUtil.showToast(getApplicationContext(), msg);
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                break;
            case 1:
                try {
                    JSONObject jsonObject = new JSONObject(content);
                    String msg = jsonObject.optString("msg");
                    if (jsonObject.optInt("status") == 0) {
                        JSONArray jsonArray = jsonObject.optJSONArray("data");
                        int count = jsonArray.length();
                        for (int i = 0; i < count; i++) {
                            JSONObject object = jsonArray.optJSONObject(i);
                            FabuListBean bean = new FabuListBean();
                            bean.setId(object.optString("Id"));
                            bean.setContent(object.optString("goodsAttributeDetailsName"));
                            // This branch reads the same name field as key 0 but sets no
                            // description.
                            bean.setType("0");
                            list.add(bean);
                        }
                        adapter.notifyDataSetChanged();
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
        }
    }

    @InjectHttpErr
    private void httpErr(ResponseEntity entity) {
        // Any transport failure for either request dismisses the dialog and shows the shared error
        // string, whatever the key.
        loadingUtil.dismissProgressDialog();
        ToastUtil.showToast(getApplicationContext(), R.string.error_text);
    }

}
