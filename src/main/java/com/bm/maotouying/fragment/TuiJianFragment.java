/*
 * Shows a paged list of recommended show-goods items, four per page, fetched from a web service. A
 * pull-down reloads from page 1, and a pull-up asks for the next page only while fewer rows are
 * held than the server's count. Responses arrive in ok and err: ok closes the pull indicator
 * chosen by refreshType, then replaces the rows (page 1) or appends them, and copies the list into
 * Constants.TUIJIAN_LIST. The fields p, count, refreshType and ls carry state from each request to
 * its response. Opening a row starts the detail screen with request code 6, and an OK result
 * removes that row.
 */
package com.bm.maotouying.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import com.android.pc.ioc.app.Ioc;
import com.android.pc.ioc.inject.InjectHttpErr;
import com.android.pc.ioc.inject.InjectHttpOk;
import com.android.pc.ioc.internet.FastHttpHander;
import com.android.pc.ioc.internet.InternetConfig;
import com.android.pc.ioc.internet.ResponseEntity;
import com.bm.maotouying.R;
import com.bm.maotouying.activity.ShangjiaShaihuoXiangqingActivity;
import com.bm.maotouying.adapter.ShaihuoAdapter;
import com.bm.maotouying.bean.ShaihuoBean;
import com.bm.maotouying.util.Constants;
import com.bm.maotouying.util.LoadingUtil;
import com.bm.maotouying.util.ShaihuoUtils;
import com.bm.maotouying.util.ToastUtil;
import com.bm.maotouying.util.Tools;
import com.bm.maotouying.view.MyListView;
import com.bm.maotouying.view.PullToRefreshView;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TuiJianFragment extends Fragment implements PullToRefreshView.OnFooterRefreshListener,
        PullToRefreshView.OnHeaderRefreshListener, AdapterView.OnItemClickListener, ShaihuoAdapter.GetDetailCallBack {

    private ShaihuoAdapter adapter;
    private LoadingUtil loadingUtil;
    private List<ShaihuoBean> ls;
    private MyListView lv_tuijian;
    private PullToRefreshView pull_refresh;
    /**
     * p is the 1-based page index sent as pageIndex; count is the total from the last successful
     * reply, compared with ls.size() to decide whether another page exists.
     */
    private int p = 1, count = 0;
    /**
     * Either "refresh" or "more"; it picks which pull indicator ok closes and whether err steps p
     * back.
     */
    private String refreshType = "refresh";
    private View view;
    /**
     * Index of the row last opened for detail, read by onActivityResult to remove that row; -1
     * until a row is opened.
     */
    private int clickPosition = -1;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.frag_tuijian, null);
        loadingUtil = new LoadingUtil();
        lv_tuijian = (MyListView) view.findViewById(R.id.lv_tuijian);
        pull_refresh = (PullToRefreshView) view.findViewById(R.id.pull_refresh);
        pull_refresh.setOnFooterRefreshListener(this);
        pull_refresh.setOnHeaderRefreshListener(this);
        ls = new ArrayList<>();
        adapter = new ShaihuoAdapter(getActivity(), ls, this);
        lv_tuijian.setFocusable(false);
        lv_tuijian.setAdapter(adapter);
        lv_tuijian.setOnItemClickListener(this);
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // The list is emptied before each reload, which starts again from page 1.
        ls.clear();
        adapter.notifyDataSetChanged();
        p = 1;
        getTuiJian(true);
    }

    /**
     * Shows the loading dialog and posts pageSize 4 with the current p, so page p covers rows
     * (p-1)*4 to p*4-1.
     */
    public void getTuiJian(boolean b) {
        loadingUtil.showProgressDialog(getActivity(), "加载中...");
        LinkedHashMap<String,String> map = new LinkedHashMap<>();
        map.put("pageSize","4");
        map.put("pageIndex",p + "");
        InternetConfig config = new InternetConfig();
        // Key 0 tags this request, and ok parses only responses whose key is 0; a response with
        // any other key is ignored.
        config.setKey(0);
        FastHttpHander.ajaxWebServer("http://203.0.113.10:8011/HomePageWebService.asmx","GetRecommendShowGoodsList",map,config,this);
    }

    @InjectHttpOk
    public void ok(ResponseEntity re) {
        loadingUtil.dismissProgressDialog();
        // The header indicator closes after a 500 ms delay, while the footer indicator closes at
        // once.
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
        // Only status 0 is parsed; any other status leaves the list as it is, with the dialog and
        // indicator already closed.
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
                            if ("0".equals(status)) {
                                // On page 1 the old rows are dropped, so a header refresh replaces
                                // the list. Example: with 8 rows shown, a pull-down sets p to 1
                                // and the reply's 4 rows replace all 8.
                                if (p == 1) {
                                    ls.clear();
                                    adapter.notifyDataSetChanged();
                                }
                                count = jo.optInt("count");
                                JSONArray jsonArray = jo.optJSONArray("data");
                                if (jsonArray != null && jsonArray.length() > 0) {
                                    ls.addAll(ShaihuoUtils.shaihuoData(jsonArray));
                                    // The shared list is overwritten only after a non-empty page;
                                    // an empty reply leaves it unchanged.
                                    Constants.TUIJIAN_LIST.clear();
                                    Constants.TUIJIAN_LIST.addAll(ls);
                                    adapter.notifyDataSetChanged();
                                }
                            } else {
                                if (!Tools.isNull(msg))
                                    ToastUtil.showToast(getActivity(), msg);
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
        // A failed "more" request undoes the ++p from onFooterRefresh, so the next pull asks for
        // the same page again; p is never lowered below 1.
        if ("more".equals(refreshType) && p > 1) {
            p--;
        }
        // Both indicators are closed because err does not check which one is open.
        pull_refresh.onFooterRefreshComplete();
        pull_refresh.onHeaderRefreshComplete();
        ToastUtil.showToast(getActivity(), R.string.error_text);
        Ioc.getIoc().getLogger().d("请求错误！" + entry.toString());
    }

    @Override
    public void onFooterRefresh(PullToRefreshView view) {
        refreshType = "more";
        // Example: count 10 with 8 rows loaded moves p from 2 to 3 and fetches page 3; with 10
        // rows loaded, the toast is shown and no request is sent.
        if (ls.size() < count) {
            ++p;
            getTuiJian(false);
        } else {
            ToastUtil.showToast(getActivity(), R.string.null_shuju);
            pull_refresh.onFooterRefreshComplete();
        }
    }

    @Override
    public void onHeaderRefresh(PullToRefreshView view) {
        refreshType = "refresh";
        // The old rows stay visible until the reply arrives, when ok's page 1 branch clears them.
        p = 1;
        getTuiJian(false);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Request code 6 matches getDetail, so an OK result removes the row at clickPosition.
        if (Activity.RESULT_OK == resultCode) {
            switch (requestCode) {
                case 6:
                    ls.remove(clickPosition);
                    adapter.notifyDataSetChanged();
                    break;
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        getDetail(position);
    }

    @Override
    public void getDetail(int position) {
        // The position is kept so onActivityResult knows which row to remove.
        clickPosition = position;
        Intent detailIntent = new Intent(getActivity(),
                ShangjiaShaihuoXiangqingActivity.class);
        // The row's name goes under the key "time", and its type and id go under their own keys.
        detailIntent.putExtra("time", ls.get(position).getName());
        detailIntent.putExtra("type", ls.get(position).getType());
        detailIntent.putExtra("id", ls.get(position).getId());
        startActivityForResult(detailIntent,6);
    }
}
