/*
 * Shows a two-slot flash-sale goods list. Pages of goods come from a web service and the user
 * switches slots by tapping a slot's time label. getXianshi sends key 0 for the first slot or 1
 * for the second, and the injected ok/err callbacks get the same key back, so the key picks which
 * element of the "data" array fills the shared list ls. Each successful parse stores the slot
 * times in time1..time4 and posts to mHandler. That restarts a one-second Timer comparing the
 * clock (network time when known) with the first slot's start and end, and reaching either reloads
 * the first slot through tickHandler.
 */
package com.bm.maotouying.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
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
import com.bm.maotouying.adapter.XianShiQiangGouAdapter;
import com.bm.maotouying.bean.XianShiQiangGouBean;
import com.bm.maotouying.util.DateUtils;
import com.bm.maotouying.util.LoadingUtil;
import com.bm.maotouying.util.ToastUtil;
import com.bm.maotouying.util.Tools;
import com.bm.maotouying.view.PullToRefreshView;

import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class XianShiQiangGouActivity extends AppCompatActivity implements View.OnClickListener, PullToRefreshView.OnFooterRefreshListener, PullToRefreshView.OnHeaderRefreshListener, AdapterView.OnItemClickListener {

    private ListView lv_qianggou;
    private ImageView itemBack;
    private TextView itemTitle;
    private LoadingUtil loadingUtil;
    private TextView tv_time1;
    private TextView tv_time2;
    private PullToRefreshView pull_refresh;
    private ImageView iv_time1, iv_time2;

    /**
     * 1-based page index. A header refresh or a tab switch resets it to 1, and a footer refresh
     * raises it only while the list holds fewer than count items.
     */
    private int p = 1;
    /**
     * Total goods for the current slot, read from "count1" (key 0) or "count2" (key 1);
     * onFooterRefresh only asks for another page while ls holds fewer items than this.
     */
    private int count = 0;
    /**
     * Either "refresh" or "more", set by the header and footer listeners. ok uses it to pick which
     * pull indicator to close, and err steps p back only for "more". Tab switches do not reset it.
     */
    private String refreshType = "refresh";
    /**
     * Selected slot, "1" or "2"; onResume and both pull listeners map it to request key 0 or 1.
     */
    private String type = "1";
    /**
     * Flag of the slot whose goods are shown; "1" selects the "seckillingGoods" array and label
     * suffix 正在进行, anything else "ToSeckillGoods" and 即将开抢.
     */
    private String IsSeckill = "";

    /**
     * time1/time2 are the first slot's start and end, time3/time4 the second's. Each keeps a
     * leading space because time() appends it to today's date string, and the defaults mean
     * midnight until a response arrives.
     */
    private String time1 = " 00:00:00";
    private String time2 = " 00:00:00";
    private String time3 = " 00:00:00";
    private String time4 = " 00:00:00";
    //1秒执行一次
    private Timer timer;
    //网络时间毫秒数，获取失败时为0
    private long Wltime;

    /**
     * Backing list handed to the adapter; every change must be followed by notifyDataSetChanged so
     * the ListView stays in step.
     */
    private List<XianShiQiangGouBean> ls;
    private XianShiQiangGouAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_xianshiqianggou);
        loadingUtil = new LoadingUtil();
        showTitle();
        initView();

        ls = new ArrayList<XianShiQiangGouBean>();
        adapter = new XianShiQiangGouAdapter(this, ls);
        lv_qianggou.setAdapter(adapter);
        lv_qianggou.setOnItemClickListener(this);

    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on a background thread, so Wltime may still be 0 on the first ticks; time() then
        // falls back to the device clock.
        getTimt();
        // Cleared before reloading, which starts again from page 1, so that coming back from a
        // detail screen does not append a second copy of the goods.
        ls.clear();
        adapter.notifyDataSetChanged();
        p = 1;
        // Only "1" and "2" are ever assigned to type, so exactly one branch runs and the dialog is
        // shown for this load.
        if ("1".equals(type)) {
            getXianshi(0, true);
        } else if ("2".equals(type)) {
            getXianshi(1, true);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // A fresh timer is built by time() when the next successful load posts to mHandler.
        if (timer != null) {
            timer.cancel();
        }
    }

    /**
     * Builds the request with optionId 3, page size 10 and the current p, so p = 3 asks for the
     * third page of ten. The key travels in InternetConfig and comes back through
     * ResponseEntity.getKey, which is how ok knows the slot; isFirst only decides whether the
     * loading dialog appears.
     */
    private void getXianshi(int key, boolean isFirst) {
        if (isFirst) {
            loadingUtil.showProgressDialog(this, "加载中...");
        }
        LinkedHashMap<String, String> params = new LinkedHashMap<String, String>();
        params.put("optionId", "3");
        params.put("pageSize", "10");
        params.put("pageIndex", p + "");
        InternetConfig config = new InternetConfig();
        config.setKey(key);
        // The library delivers the reply to this object's @InjectHttpOk or @InjectHttpErr method.
        FastHttpHander.ajaxWebServer("http://203.0.113.10:8011/HomePageWebService.asmx", "GetNewGoodsList", params, config, this);
    }

    @InjectHttpOk
    public void ok(ResponseEntity re) {
        loadingUtil.dismissProgressDialog();
        if ("refresh".equals(refreshType)) {
            // Header completion is posted 500 ms later on a new Handler, while the footer
            // indicator is closed at once.
            new Handler().postDelayed(new Runnable() {
                public void run() {
                    pull_refresh.onHeaderRefreshComplete();
                }
            }, 500);
        } else {
            pull_refresh.onFooterRefreshComplete();
        }
        // Only status 0 is handled; any other status just leaves the dialog and indicator closed.
        switch (re.getStatus()) {
            case 0: // 请求成功
                int key = re.getKey();
                String content = re.getContentAsString();
                JSONObject jo;
                String status, msg;
                // Key 0 fills the list from data[0] (first slot); key 1 from data[1] (second
                // slot), while still refreshing the other slot's label from the other element.
                switch (key) {
                    case 0:
                        try {
                            jo = new JSONObject(content);
                            status = jo.optString("status");
                            msg = jo.optString("msg");
                            // The JSON "status" must be "0"; otherwise a non-empty "msg" is shown
                            // as a toast and the list is left untouched.
                            if ("0".equals(status)) {
                                // Page 1 replaces the list, later pages are appended to it.
                                if (p == 1) {
                                    ls.clear();
                                    adapter.notifyDataSetChanged();
                                }
                                count = jo.optInt("count1");
                                JSONArray jsonArray = jo.optJSONArray("data");
                                // With a missing or empty array no times change, no goods are
                                // added and the timer is not restarted.
                                if (jsonArray != null && jsonArray.length() > 0) {
                                    JSONObject jData = jsonArray.optJSONObject(0);
                                    jData.optString("Id");
                                    // If startTime were "10:00", time1 becomes " 10:00:00", which
                                    // time() joins to today's date to parse.
                                    time1 = " " + jData.optString("startTime") + ":00";
                                    time2 = " " + jData.optString("endTime") + ":00";
                                    IsSeckill = jData.optString("IsSeckill");
                                    if ("1".equals(IsSeckill)) {
                                        tv_time1.setText(time1 + "正在进行");
                                    } else {
                                        tv_time1.setText(time1 + "即将开抢");
                                    }
                                    //解析第二个时间
                                    if (jsonArray.length() > 1) {
                                        JSONObject jData1 = jsonArray.optJSONObject(1);
                                        time3 = " " + jData1.optString("startTime") + ":00";
                                        time4 = " " + jData1.optString("endTime") + ":00";
                                        String LsIsSeckill = jData1.optString("IsSeckill");
                                        if ("1".equals(LsIsSeckill)) {
                                            tv_time2.setText(time3 + "正在进行");
                                        } else {
                                            tv_time2.setText(time3 + "即将开抢");
                                        }
                                    }
                                    JSONArray seckillingGoods = jData.optJSONArray("seckillingGoods");
                                    JSONArray ToSeckillGoods = jData.optJSONArray("ToSeckillGoods");
                                    // The flag of data[0] decides which of its two goods arrays is
                                    // appended; the converted items carry that flag into
                                    // getMiaosha.
                                    if ("1".equals(IsSeckill)) {
                                        if (seckillingGoods != null && seckillingGoods.length() > 0) {
                                            ls.addAll(XianShiQiangGouBean.getMiaosha(seckillingGoods, IsSeckill));
                                        }
                                    } else {
                                        if (ToSeckillGoods != null && ToSeckillGoods.length() > 0) {
                                            ls.addAll(XianShiQiangGouBean.getMiaosha(ToSeckillGoods, IsSeckill));
                                        }
                                    }
                                    // Each successful page restarts the one-second check with the
                                    // times just parsed.
                                    mHandler.sendEmptyMessage(0);
                                    adapter.notifyDataSetChanged();
                                }
                                // When both labels read the same, the second one is reduced to
                                // just 即将开抢.
                                if (Tools.getText(tv_time2).equals(Tools.getText(tv_time1))) {
                                    tv_time2.setText("即将开抢");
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
                        try {
                            jo = new JSONObject(content);
                            status = jo.optString("status");
                            msg = jo.optString("msg");
                            if ("0".equals(status)) {
                                if (p == 1) {
                                    ls.clear();
                                    adapter.notifyDataSetChanged();
                                }
                                count = jo.optInt("count2");
                                JSONArray jsonArray = jo.optJSONArray("data");
                                // Needs at least two elements, because the second slot's goods sit
                                // at index 1; with fewer nothing is parsed for key 1.
                                if (jsonArray != null && jsonArray.length() > 1) {
                                    JSONObject jData = jsonArray.optJSONObject(1);
                                    jData.optString("Id");
                                    time3 = " " + jData.optString("startTime") + ":00";
                                    time4 = " " + jData.optString("endTime") + ":00";
                                    IsSeckill = jData.optString("IsSeckill");
                                    if ("1".equals(IsSeckill)) {
                                        tv_time2.setText(time3 + "正在进行");
                                    } else {
                                        tv_time2.setText(time3 + "即将开抢");
                                    }
                                    // IsSeckill keeps the second slot's flag here, while the first
                                    // slot's flag only sets tab 1's label text.
                                    JSONObject jData1 = jsonArray.optJSONObject(0);
                                    time1 = " " + jData1.optString("startTime") + ":00";
                                    time2 = " " + jData1.optString("endTime") + ":00";
                                    String LsIsSeckill = jData1.optString("IsSeckill");
                                    if ("1".equals(LsIsSeckill)) {
                                        tv_time1.setText(time1 + "正在进行");
                                    } else {
                                        tv_time1.setText(time1 + "即将开抢");
                                    }
                                    JSONArray seckillingGoods = jData.optJSONArray("seckillingGoods");
                                    JSONArray ToSeckillGoods = jData.optJSONArray("ToSeckillGoods");
                                    if ("1".equals(IsSeckill)) {
                                        if (seckillingGoods != null && seckillingGoods.length() > 0) {
                                            ls.addAll(XianShiQiangGouBean.getMiaosha(seckillingGoods, IsSeckill));
                                        }
                                    } else {
                                        if (ToSeckillGoods != null && ToSeckillGoods.length() > 0) {
                                            ls.addAll(XianShiQiangGouBean.getMiaosha(ToSeckillGoods, IsSeckill));
                                        }
                                    }
                                    mHandler.sendEmptyMessage(0);
                                    adapter.notifyDataSetChanged();
                                }
                                if (Tools.getText(tv_time2).equals(Tools.getText(tv_time1))) {
                                    tv_time2.setText("即将开抢");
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
                }
                break;
        }
    }

    /**
     * Dismisses the dialog, closes the pull indicators, steps a failed next page back and shows a
     * toast. The list and the timer are left as they were.
     */
    @InjectHttpErr
    public void err(ResponseEntity entry) {
        loadingUtil.dismissProgressDialog();
        // A failed page-1 load keeps p at 1; a failed next page returns p to the last page that
        // loaded.
        if ("more".equals(refreshType) && p > 1) {
            p--;
        }
        pull_refresh.onHeaderRefreshComplete();
        pull_refresh.onFooterRefreshComplete();
        ToastUtil.showToast(getApplicationContext(), R.string.error_text);
        Ioc.getIoc().getLogger().d("请求错误！" + entry.toString());
    }

    private void showTitle() {
        itemBack = (ImageView) findViewById(R.id.item_back);
        itemTitle = (TextView) findViewById(R.id.item_title);
        iv_time1 = (ImageView) findViewById(R.id.iv_time1);
        iv_time2 = (ImageView) findViewById(R.id.iv_time2);
        itemTitle.setText("限时抢购");
        itemBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                finish();
            }
        });
    }

    private void initView() {
        lv_qianggou = (ListView) findViewById(R.id.lv_qianggou);
        tv_time1 = (TextView) findViewById(R.id.tv_time1);
        tv_time2 = (TextView) findViewById(R.id.tv_time2);

        pull_refresh = (PullToRefreshView) findViewById(R.id.pull_refresh);
        tv_time1.setOnClickListener(this);
        tv_time2.setOnClickListener(this);
        pull_refresh.setOnFooterRefreshListener(this);
        pull_refresh.setOnHeaderRefreshListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_time1:
                type = "1";
                clickTime1();
                break;
            case R.id.tv_time2:
                type = "2";
                // Same steps as clickTime1 but for the second slot: highlight tab 2, clear the
                // list, reload page 1 with key 1 and no dialog.
                pull_refresh.onHeaderRefreshComplete();
                pull_refresh.onFooterRefreshComplete();
                chushi();
                tv_time2.setTextColor(getResources().getColor(R.color.text_orange));
                iv_time2.setVisibility(View.VISIBLE);
                tv_time1.setTextColor(getResources().getColor(R.color.text_sgrey));
                iv_time1.setVisibility(View.INVISIBLE);
                ls.clear();
                adapter.notifyDataSetChanged();
                p = 1;
                getXianshi(1, false);
                break;
        }
    }

    /**
     * Selects the first slot. It stops any pull animation, highlights tab 1, clears the list and
     * reloads page 1 with key 0 without a dialog. The tick handler also calls this at the start and
     * end of the slot.
     */
    private void clickTime1() {
        pull_refresh.onHeaderRefreshComplete();
        pull_refresh.onFooterRefreshComplete();
        chushi();
        tv_time1.setTextColor(getResources().getColor(R.color.text_orange));
        iv_time1.setVisibility(View.VISIBLE);
        tv_time2.setTextColor(getResources().getColor(R.color.text_sgrey));
        iv_time2.setVisibility(View.INVISIBLE);
        ls.clear();
        adapter.notifyDataSetChanged();
        p = 1;
        type = "1";
        getXianshi(0, false);
    }

    /**
     * 初始化状态
     */
    private void chushi() {
        tv_time2.setTextColor(getResources().getColor(R.color.text_sgrey));
        tv_time1.setTextColor(getResources().getColor(R.color.text_sgrey));
        iv_time1.setVisibility(View.INVISIBLE);
        iv_time2.setVisibility(View.INVISIBLE);
    }

    /**
     * Reads the Date header of a fixed web address through URLConnection.getDate, which yields 0
     * when the header is absent. Any exception also leaves 0, and time() treats 0 as "no network
     * time".
     */
    private void getTimt() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    URL timeUrl = new URL("http://www.baidu.com");
                    URLConnection uc = timeUrl.openConnection();
                    uc.connect();
                    Wltime = uc.getDate();

                } catch (Exception e) {
                    Wltime = 0;
                    e.printStackTrace();
                }
            }
        }).start();
    }

    /**
     * Created as a field on the main thread, so time() and its Timer start from there; ok sends
     * message 0 to reach it.
     */
    Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 0:
                    time();
                    break;
            }
        }
    };


    /**
     * Reused by every tick of the current timer and replaced on each call to time().
     */
    Calendar startCalendar1, endCalendar1, startCalendar2, endCalendar2;

    /**
     * Cancels the previous timer first, so only one task ticks at a time. The task then runs at
     * once and every 1000 ms on the Timer's own thread.
     */
    private void time() {
        if (timer != null) {
            timer.cancel();
        }
        startCalendar1 = Calendar.getInstance();
        endCalendar1 = Calendar.getInstance();
        startCalendar2 = Calendar.getInstance();
        endCalendar2 = Calendar.getInstance();
        timer = new Timer();
        TimerTask task = new TimerTask() {
            @Override
            public void run() {
                // Rebuilt every tick from today's date string plus the stored times, so the slot
                // times always refer to the current day.
                startCalendar1.setTime(DateUtils.stringToDate(DateUtils.dateToString(new Date()) + time1));
                endCalendar1.setTime(DateUtils.stringToDate(DateUtils.dateToString(new Date()) + time2));
                startCalendar2.setTime(DateUtils.stringToDate(DateUtils.dateToString(new Date()) + time3));
                endCalendar2.setTime(DateUtils.stringToDate(DateUtils.dateToString(new Date()) + time4));
                long currentMS = System.currentTimeMillis();
                // When network time is known it replaces the device clock and is advanced by 1000
                // ms per tick. A first value T is used as T, then T+1000 on the next tick, and so
                // on.
                if (Wltime != 0 && Wltime != currentMS) {
                    currentMS = Wltime;
                    Wltime = Wltime + 1000;
                }
                // A new Message per tick; obj carries the one-letter code for tickHandler.
                Message msgMessage=new Message();
                // Only the first slot's start and end are compared. Within 500 ms either side of
                // the start gives "a", strictly between start+500 and end−500 gives "b", within
                // 500 ms of the end gives "c", and anything else, including exact ±500 boundaries,
                // gives "s". With a start of 10:00:00.000, a tick at 09:59:59.800 sends "a" and
                // one at 10:00:00.600 sends "b".
                if (currentMS < (startCalendar1.getTimeInMillis() + 500) && currentMS > (startCalendar1.getTimeInMillis() - 500)) {
                    // 开始时
                    msgMessage.obj="a";
                    tickHandler.sendMessage(msgMessage);
                } else if (currentMS > (startCalendar1.getTimeInMillis() + 500) && currentMS < (endCalendar1.getTimeInMillis() - 500)) {
                    // 进行中
                    msgMessage.obj="b";
                    tickHandler.sendMessage(msgMessage);
                } else if (currentMS < (endCalendar1.getTimeInMillis() + 500) && currentMS > (endCalendar1.getTimeInMillis() - 500)) {
                    // 结束时
                    msgMessage.obj="c";
                    tickHandler.sendMessage(msgMessage);
                } else {
                    msgMessage.obj="s";
                    tickHandler.sendMessage(msgMessage);
                }
            }
        };

        timer.schedule(task, 0, 1000);
    }

    /**
     * Handles the tick codes on the main thread, where clickTime1 may touch the views.
     */
    @SuppressLint("HandlerLeak")
    private Handler tickHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            String code=(String)msg.obj;
            if(code.equals("a")){
                // 开始时
                try {
                    // Pauses the handling thread 300 ms, then clears the list and reloads slot 1
                    // from page 1 so the labels and goods match the new state.
                    Thread.sleep(300);
                    ls.clear();
                    clickTime1();
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }

            }else if(code.equals("b")){
            }else if(code.equals("c")){
                // 结束时
                try {
                    Thread.sleep(300);
                    ls.clear();
                    clickTime1();
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }else if(code.equals("s")){

            }
        }
    };

    @Override
    public void onFooterRefresh(PullToRefreshView view) {
        //刷新类型
        refreshType = "more";
        // With count 25 and 20 items loaded, p goes from 2 to 3 and one more page is requested.
        // Once the list reaches count, a toast says there is no more data and the footer closes.
        if (ls.size() < count) {
            p += 1;
            if ("1".equals(type)) {
                getXianshi(0, false);
            } else if ("2".equals(type)) {
                getXianshi(1, false);
            }
        } else {
            ToastUtil.showToast(getApplicationContext(), R.string.null_shuju);
            pull_refresh.onFooterRefreshComplete();
        }
    }

    @Override
    public void onHeaderRefresh(PullToRefreshView view) {
        refreshType = "refresh";
        // Back to page 1, so ok clears the list before adding the fresh results.
        p = 1;
        if ("1".equals(type)) {
            getXianshi(0, false);
        } else if ("2".equals(type)) {
            getXianshi(1, false);
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Intent intent = new Intent(this, GoodsDetailsActivity.class);
        intent.putExtra("name", ls.get(position).getName());
        intent.putExtra("id", ls.get(position).getId());
        if ("1".equals(ls.get(position).getState())) {
            intent.putExtra("qgtype", "1");
            intent.putExtra("time1", time1);
            intent.putExtra("time2", time2);
            startActivity(intent);
        } else if ("0".equals(ls.get(position).getState())) {
            intent.putExtra("qgtype", "0");
            intent.putExtra("time1", "即将开始");
            intent.putExtra("time2", "即将开始");
            startActivity(intent);
        }
    }
}
