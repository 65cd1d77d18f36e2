/*
 * Loads the current user's followed goods from a web service, page by page, into a pull-to-refresh
 * list, and opens a detail screen for a tapped row. The loaded rows are copied into
 * Constants.GUANZHU_LIST. onResume resets to page 1 and calls getGuanZhu; that request names this
 * fragment as the handler, so the annotated ok and err receive the reply. The pull callbacks and
 * the handlers share refreshType ("refresh" or "more") and p, which decide the indicator to close
 * and whether rows are replaced or appended. count from each successful reply bounds footer
 * paging.
 */
package com.bm.maotouying.fragment;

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
import com.bm.maotouying.util.SpUtils;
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

public class GuanZhuFragment extends Fragment implements
        PullToRefreshView.OnFooterRefreshListener, PullToRefreshView.OnHeaderRefreshListener,
        ShaihuoAdapter.GetDetailCallBack {
    private PullToRefreshView pull_refresh;
    private MyListView lv_guanzhu;
    private ShaihuoAdapter adapter;
    private List<ShaihuoBean> ls;
    private View view;
    /**
     * One-based page index, sent as pageIndex. onFooterRefresh raises it and err rolls it back
     * after a failed footer load.
     */
    private int p = 1;
    /**
     * Total row count from the last successful reply. onFooterRefresh compares it with ls.size()
     * to stop paging.
     */
    private int count = 0;
    private LoadingUtil loadingUtil;
    /**
     * Read once in onCreateView from the SpUtils key "userid", with an empty default, and sent as
     * loginUserId.
     */
    private String userId;
    private String refreshType = "refresh";

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.frag_guanzhu, null);
        userId = (String) SpUtils.get(getActivity(), "userid", "");
        loadingUtil = new LoadingUtil();
        lv_guanzhu = (MyListView) view.findViewById(R.id.lv_guanzhu);
        pull_refresh = (PullToRefreshView) view.findViewById(R.id.pull_refresh);
        pull_refresh.setOnFooterRefreshListener(this);
        pull_refresh.setOnHeaderRefreshListener(this);
        ls = new ArrayList<ShaihuoBean>();
        adapter = new ShaihuoAdapter(getActivity(), ls, this);
        lv_guanzhu.setFocusable(false);
        lv_guanzhu.setAdapter(adapter);
        lv_guanzhu.setOnItemClickListener(new AdapterView.OnItemClickListener() {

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
        // Every resume drops the loaded rows and fetches page 1 again with the loading dialog
        // shown.
        p = 1;
        ls.clear();
        adapter.notifyDataSetChanged();
        getGuanZhu(true);
    }

    /**
     * 关注商品
     */
    public void getGuanZhu(boolean isFirst) {
        // Only the onResume path passes true. Pull refreshes show only the pull indicator, not the
        // dialog.
        if (isFirst) {
            loadingUtil.showProgressDialog(getActivity(), "加载中...");
        }
        LinkedHashMap<String, String> params = new LinkedHashMap<String, String>();
        params.put("loginUserId", userId);
        // Four rows are asked for per page. If the server honours that, count 10 is reached after
        // pages 1, 2 and 3 (4 + 4 + 2 rows).
        params.put("pageSize", "4");
        params.put("pageIndex", "" + p);
        InternetConfig config = new InternetConfig();
        // Key 0 is the only key that ok parses.
        config.setKey(0);
        FastHttpHander.ajaxWebServer("http://203.0.113.10:8011/HomePageWebService.asmx",
                "GetMyfocusOnUserShowGoodsList", params, config, this);
    }

    @InjectHttpOk
    public void ok(ResponseEntity re) {
        // The dialog and the matching indicator are closed before any status is checked, so they
        // close for every reply that reaches ok.
        loadingUtil.dismissProgressDialog();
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

        // Only transport status 0 is parsed. Any other status just leaves the indicators closed,
        // with no message.
        int resultStatus = re.getStatus();
        switch (resultStatus) {
            case 0:// 访问成功
                int key = re.getKey();
                String content = re.getContentAsString();
                switch (key) {
                    case 0:
                        try {
                            JSONObject jo = new JSONObject(content);
                            String status = jo.optString("status");
                            String msg = jo.optString("msg");
                            if ("0".equals(status)) {
                                // A successful page-1 reply clears both ls and the shared
                                // Constants.GUANZHU_LIST, so the two lists keep the same rows.
                                if (p == 1) {
                                    ls.clear();
                                    Constants.GUANZHU_LIST.clear();
                                    adapter.notifyDataSetChanged();
                                }
                                count = jo.optInt("count");
                                JSONArray jsonArray = jo.optJSONArray("data");
                                if (jsonArray != null && jsonArray.length() > 0) {
                                    // For example, with 4 rows already loaded and 4 more parsed,
                                    // start is 4, so indices 4 to 7 are copied.
                                    int start = ls.size();
                                    ls.addAll(ShaihuoUtils.shaihuoData(jsonArray));
                                    // Only the newly added rows are appended to the shared list.
                                    Constants.GUANZHU_LIST.addAll(ls.subList(start, ls.size()));
                                    adapter.notifyDataSetChanged();
                                }
                            } else {
                                if (!Tools.isNull(msg)) {
                                    // Unlike the order lists, this shows the server's own msg
                                    // text.
                                    ToastUtil.showToast(getActivity(), msg);
                                }
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            // A parse error is only logged; the dialog and indicators were already
                            // closed above.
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
        // A failed footer load rolls p back so the next pull asks for the same page again. The p >
        // 1 guard keeps it at 1 or above.
        if ("more".equals(refreshType) && p > 1) {
            p--;
        }
        // Both indicators are closed because either one may be active.
        pull_refresh.onHeaderRefreshComplete();
        pull_refresh.onFooterRefreshComplete();
        ToastUtil.showToast(getActivity(), R.string.error_text);
        Ioc.getIoc().getLogger().d("请求错误！" + entry.toString());
    }

    @Override
    public void onFooterRefresh(PullToRefreshView view) {
        refreshType = "more";
        // For example, with count 8 and 8 rows loaded, no request is sent and only the no-data
        // toast appears.
        if (ls.size() < count) {
            p++;
            getGuanZhu(false);
        } else {
            ToastUtil.showToast(getActivity(), R.string.null_shuju);
            pull_refresh.onFooterRefreshComplete();
        }
    }

    @Override
    public void onHeaderRefresh(PullToRefreshView view) {
        refreshType = "refresh";
        p = 1;
        getGuanZhu(false);
    }

    @Override
    public void getDetail(int position) {
        Intent intent = new Intent(getActivity(), ShangjiaShaihuoXiangqingActivity.class);
        // The row's getName() value is passed under the "time" key, along with its type and id.
        intent.putExtra("time", ls.get(position).getName());
        intent.putExtra("type", ls.get(position).getType());
        intent.putExtra("id", ls.get(position).getId());
        startActivity(intent);
    }
}
