/*
 * Lists the user's purchase requests from a web service method, four per page, in a
 * pull-to-refresh list, and opens a detail screen for a tapped row. onResume resets to page 1 and
 * loads with a progress dialog. Pulls load without the dialog: a header pull reloads page 1, and a
 * footer pull fetches page p+1 while fewer rows than count are held. Each response that adds rows
 * also copies the whole list into the shared Constants.QIUGOU_LIST. getDetail records the tapped
 * index and starts the detail activity for result, and an OK result removes that row from the
 * list.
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

/**
 * 我的求购
 */
public class QiugouFragment extends Fragment implements PullToRefreshView.OnFooterRefreshListener,
        PullToRefreshView.OnHeaderRefreshListener, ShaihuoAdapter.GetDetailCallBack {
    private ShaihuoAdapter adapter;
    private MyListView lv_qiugou;
    private PullToRefreshView pull_refresh;
    private LoadingUtil loadingUtil;
    private View view;

    private List<ShaihuoBean> ls;
    /**
     * 1-based page index sent as pageIndex; raised by footer pulls and stepped back by err after a
     * failed footer load.
     */
    private int p = 1;
    /**
     * Server-reported total. Footer pulls stop once ls holds this many rows, so with 0 no further
     * page is requested.
     */
    private int count = 0;
    /**
     * "refresh" marks a page-1 load and "more" a footer load; ok uses it to pick the indicator to
     * finish, and err uses it to decide whether to lower p.
     */
    private String refreshType = "refresh";
    /**
     * Index of the row last opened through getDetail, or -1 before any tap; onActivityResult
     * removes the row at this index.
     */
    private int clickPosition = -1;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated without a parent, and kept in a field for the lifetime of the fragment.
        view = inflater.inflate(R.layout.frag_qiugou, null);
        loadingUtil = new LoadingUtil();
        // 初始化
        lv_qiugou = (MyListView) view.findViewById(R.id.lv_qiugou);
        pull_refresh = (PullToRefreshView) view.findViewById(R.id.pull_refresh);
        pull_refresh.setOnFooterRefreshListener(this);
        pull_refresh.setOnHeaderRefreshListener(this);

        ls = new ArrayList<>();
        // The adapter shares ls, so list edits show after notifyDataSetChanged. Passing this lets
        // the adapter call getDetail.
        adapter = new ShaihuoAdapter(getActivity(), ls, this);
        lv_qiugou.setFocusable(false);
        lv_qiugou.setAdapter(adapter);
        lv_qiugou.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                getDetail(position);
            }
        });


        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Clears before reloading so a resume does not stack a second copy of page 1 onto the
        // rows.
        ls.clear();
        adapter.notifyDataSetChanged();
        p = 1;
        refreshType = "refresh";
        // Only this path shows the dialog; pull-driven loads pass false because the pull indicator
        // already shows progress.
        getQiugou(true);
    }

    // 获取求购列表
    public void getQiugou(boolean showLoading) {
        if (showLoading)
            loadingUtil.showProgressDialog(getActivity(), "加载中...");
        // Request parameters: typeId 2, pageSize 4 and the current page as a string. With p = 3
        // this asks for rows 9 to 12.
        LinkedHashMap<String, String> linkedHashMap = new LinkedHashMap<String, String>();
        linkedHashMap.put("typeId", "2");
        linkedHashMap.put("pageSize", "4");
        linkedHashMap.put("pageIndex", p + "");
        InternetConfig internetConfig = new InternetConfig();
        // Key 0 tags the response, and ok processes only key 0.
        internetConfig.setKey(0);
        FastHttpHander.ajaxWebServer("http://203.0.113.10:8011/HomePageWebService.asmx", "GetShowGoodsListByTypeId",
                linkedHashMap, internetConfig, QiugouFragment.this);
    }

    @InjectHttpOk
    public void ok(ResponseEntity re) {
        // The dialog and indicator are closed before the body is inspected, so they are closed
        // even when parsing later fails.
        loadingUtil.dismissProgressDialog();
        if ("refresh".equals(refreshType)) {
            new Handler().postDelayed(new Runnable() {
                public void run() {
                    pull_refresh.onHeaderRefreshComplete();
                }
            }, 500);
        } else {
            pull_refresh.onFooterRefreshComplete();
        }
        int resultStatus = re.getStatus();
        // Only transport status 0 with key 0 is parsed; any other status is ignored after the
        // indicators close.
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
                            if ("0".equals(status)) {
                                // Page 1 replaces the rows and later pages append.
                                if (p == 1) {
                                    ls.clear();
                                    adapter.notifyDataSetChanged();
                                }
                                count = jo.optInt("count");
                                JSONArray jsonArray = jo.optJSONArray("data");
                                if (jsonArray != null && jsonArray.length() > 0) {
                                    ls.addAll(ShaihuoUtils.shaihuoData(jsonArray));
                                    // The shared list is refilled from ls only when this page
                                    // added rows; an empty page leaves it unchanged.
                                    Constants.QIUGOU_LIST.clear();
                                    Constants.QIUGOU_LIST.addAll(ls);
                                    adapter.notifyDataSetChanged();
                                }
                            } else {
                                // On a non-zero status, the server's msg itself is shown when it
                                // is non-empty.
                                if (!Tools.isNull(msg)) {
                                    ToastUtil.showToast(getActivity(), msg);
                                }
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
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
        // Only a failed footer load lowers p, and never below 1, so the next bottom pull retries
        // the same page.
        if ("more".equals(refreshType) && p > 1) {
            p--;
        }
        // Both indicators are finished because err does not check which one is active.
        pull_refresh.onHeaderRefreshComplete();
        pull_refresh.onFooterRefreshComplete();
        ToastUtil.showToast(getActivity(), R.string.error_text);
        Ioc.getIoc().getLogger().d("请求错误！" + entry.toString());
    }

    // 滑动到底部更新数据
    @Override
    public void onFooterRefresh(PullToRefreshView view) {
        refreshType = "more";
        // With count 10 and 8 rows held, p goes from 2 to 3 and rows 9 to 12 are requested. With
        // 10 held, the footer indicator is closed here, because no request follows.
        if (ls.size() < count) {
            p++;
            getQiugou(false);
        } else {
            ToastUtil.showToast(getActivity(),
                    R.string.null_shuju);
            pull_refresh.onFooterRefreshComplete();
        }
    }

    // 滑动到顶部更新数据
    @Override
    public void onHeaderRefresh(PullToRefreshView view) {
        refreshType = "refresh";
        // p is reset but ls is kept; ok clears it when the page-1 reply arrives.
        p = 1;
        getQiugou(false);
    }

    // 详情
    @Override
    public void getDetail(int position) {
        clickPosition = position;
        Intent intent = new Intent(getActivity(), ShangjiaShaihuoXiangqingActivity.class);
        // The row's name is sent under the extra key "time", with its type and id under their own
        // keys.
        intent.putExtra("time", ls.get(position).getName());
        intent.putExtra("type", ls.get(position).getType());
        intent.putExtra("id", ls.get(position).getId());
        // Request code 8 is the one onActivityResult acts on.
        startActivityForResult(intent, 8);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (Activity.RESULT_OK == resultCode) {
            switch (requestCode) {
                case 8:
                    // Removes the row recorded by getDetail; count and the shared list are not
                    // changed here.
                    ls.remove(clickPosition);
                    adapter.notifyDataSetChanged();
                    break;

                default:
                    break;
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }
}
