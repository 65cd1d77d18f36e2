/*
 * Shows the wallet screen: a balance text and a paged list of account transactions, both loaded
 * from a web service. onResume fires two requests, tagged with key 0 (balance) and key 1
 * (transaction page), and the annotated ok and err callbacks use that key to tell the replies
 * apart. moneyList is shared with MoneyAdapter. Each page reply adds to it, or first clears it
 * when pageIndex is 1. The get-more button raises pageIndex only while fewer items are loaded than
 * the server's count. Other buttons open withdrawal or top-up screens or close the activity.
 */
package com.bm.maotouying.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.pc.ioc.app.Ioc;
import com.android.pc.ioc.inject.InjectHttpErr;
import com.android.pc.ioc.inject.InjectHttpOk;
import com.android.pc.ioc.internet.FastHttpHander;
import com.android.pc.ioc.internet.InternetConfig;
import com.android.pc.ioc.internet.ResponseEntity;
import com.bm.maotouying.R;
import com.bm.maotouying.adapter.MoneyAdapter;
import com.bm.maotouying.bean.MoneyBean;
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

/**
 * @description 我的钱包
 */
public class MyMoneyActivity extends AppCompatActivity implements View.OnClickListener {

    /**
     * One progress dialog helper serves both requests. Each reply or error dismisses it, so the
     * first reply to arrive hides it while the other request may still be pending.
     */
    private LoadingUtil loadingUtil;

    private ImageView itemBack;
    private TextView itemTitle;
    private TextView tvYue;
    private TextView tvTixian;
    private TextView tvChongzhi;
    private MyListView lvTradeDetail;
    private TextView tvGetMore;

    private MoneyAdapter adapter;
    private List<MoneyBean> moneyList;

    /**
     * pageIndex is the 1-based transaction page last asked for. count is the server's total number
     * of transactions, compared with moneyList.size() to decide whether another page exists.
     */
    private int pageIndex = 1;
    private int count = 0;

    private void assignViews() {
        itemBack = (ImageView) findViewById(R.id.item_back);
        itemTitle = (TextView) findViewById(R.id.item_title);
        tvYue = (TextView) findViewById(R.id.tv_yue);
        tvTixian = (TextView) findViewById(R.id.tv_tixian);
        tvChongzhi = (TextView) findViewById(R.id.tv_chongzhi);
        lvTradeDetail = (MyListView) findViewById(R.id.lv_trade_detail);
        tvGetMore = (TextView) findViewById(R.id.tv_get_more);

        itemTitle.setText("我的钱包");
        itemBack.setOnClickListener(this);
        tvChongzhi.setOnClickListener(this);
        tvTixian.setOnClickListener(this);
        tvGetMore.setOnClickListener(this);

        // The "yue" extra is shown at once and is later overwritten by the GetMyAccountMoney reply
        // if its status is "0".
        Intent intent = getIntent();
        tvYue.setText(intent.getStringExtra("yue"));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_money);
        loadingUtil=new LoadingUtil();
        assignViews();
        // The adapter holds this list instance, so it is changed in place and followed by
        // notifyDataSetChanged, never reassigned.
        moneyList = new ArrayList<>();
        adapter=new MoneyAdapter(getApplicationContext(),moneyList);
        lvTradeDetail.setAdapter(adapter);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Resetting to page 1 on every resume makes the next list reply clear and rebuild the
        // list, for example after coming back from TixianActivity.
        pageIndex = 1;
        getmoney();//钱包
        getjiaoyiliebao();//交易详情
    }
    //钱包
    private void getmoney() {
        loadingUtil.showProgressDialog(this,"加载中...");
        LinkedHashMap<String,String> params=new LinkedHashMap<>();
        params.put("loginUserId", (String) SpUtils.get(this, "userid", ""));
        InternetConfig config=new InternetConfig();
        // The key is echoed back in ResponseEntity.getKey(), letting ok and err tell this balance
        // request (0) from the list request (1).
        config.setKey(0);
        FastHttpHander.ajaxWebServer("http://203.0.113.10:8011/UserWebService.asmx", "GetMyAccountMoney", params, config, this);
    }
    //交易列表
    private void getjiaoyiliebao() {
        loadingUtil.showProgressDialog(this,"加载中...");
        LinkedHashMap<String,String> params=new LinkedHashMap<>();
        params.put("loginUserId", (String) SpUtils.get(this, "userid", ""));
        params.put("pageSize", "10");
        params.put("pageIndex", pageIndex+"");
        InternetConfig config=new InternetConfig();
        config.setKey(1);
        FastHttpHander.ajaxWebServer("http://203.0.113.10:8011/UserWebService.asmx", "GetMyAccountMoneyTransactionList", params, config, this);
    }
    @InjectHttpOk
    public void ok(ResponseEntity entry){
        loadingUtil.dismissProgressDialog();
        // Only status 0 is handled; any other transport status leaves the screen unchanged apart
        // from the dismissed dialog.
        switch (entry.getStatus()){
            case 0://请求成功
                switch (entry.getKey()){//判断哪个接口
                    case 0://钱包接口
                        try {
                            JSONObject jo=new JSONObject(entry.getContentAsString());
                            String status=jo.optString("status");
                            String msg=jo.optString("msg");
                            if("0".equals(status)){
                                String data=jo.optString("data");
                                // Pads one trailing decimal, e.g. "12.0" becomes "12.00". "12.5"
                                // or "12" pass through unchanged.
                                if(data.endsWith(".0")){
                                    data=data+"0";
                                }
                                tvYue.setText(data);
                            }else{
                                //加载失败提示
                                if(!Tools.isNull(msg)){
                                    ToastUtil.showToast(getApplicationContext(),msg);
                                }
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            Ioc.getIoc().getLogger().d("解析异常！");
                        }
                        break;
                    case 1://交易列表接口
                        try {
                            JSONObject jo=new JSONObject(entry.getContentAsString());
                            String status=jo.optString("status");
                            String msg=jo.optString("msg");
                            if("0".equals(status)){
                                // The check uses pageIndex at the time the reply arrives, so only
                                // a first-page reply wipes the old rows.
                                if(pageIndex==1){
                                    moneyList.clear();
                                    adapter.notifyDataSetChanged();
                                }
                                // count is updated even when the page's data array is empty or
                                // missing.
                                count = jo.optInt("count");
                                JSONArray jsonArray = jo.optJSONArray("data");
                                if(jsonArray != null && jsonArray.length() > 0){
                                    moneyList.addAll(MoneyBean.getmoney(jsonArray));
                                    adapter.notifyDataSetChanged();
                                }
                            }else{
                                //加载失败
                                if(!Tools.isNull(msg)){
                                    ToastUtil.showToast(getApplicationContext(),msg);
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
    public void err(ResponseEntity entry){
        loadingUtil.dismissProgressDialog();
        // Undoes the increment made by get-more so the next tap asks for the same page again.
        // Failures of the balance request or of page 1 leave pageIndex as it is.
        if (entry.getKey() == 1 && pageIndex > 1) {
            pageIndex--;
        }
        ToastUtil.showToast(getApplicationContext(), R.string.error_text);
        Ioc.getIoc().getLogger().d("请求错误！" + entry.toString());
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_tixian:
                Intent intent = new Intent(getApplicationContext(),TixianActivity.class);
                // Hands over the balance text exactly as currently displayed, including any "0"
                // padding added in ok.
                intent.putExtra("yue",tvYue.getText().toString());
                startActivity(intent);
                break;
            case R.id.tv_chongzhi:
                Intent  chongzhiIntent =new Intent(getApplicationContext(),ChongzhiActivity.class);
                startActivity(chongzhiIntent);
                break;
            case R.id.tv_get_more:
                // E.g. with count 25 and 20 rows loaded, page 3 is requested. Once 25 rows are
                // loaded, only the no-more-data toast appears.
                if (moneyList.size() < count) {
                    pageIndex++;
                    getjiaoyiliebao();
                } else {
                    ToastUtil.showToast(getApplicationContext(), R.string.null_shuju);
                }
                break;
            case R.id.item_back:
                finish();
                break;
        }
    }
}
