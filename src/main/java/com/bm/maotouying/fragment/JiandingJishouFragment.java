/*
 * Shows goods in a pull-to-refresh list, one page at a time, with the status and want counts
 * displayed. Tapping a row opens its detail screen for a result, and the row is removed when that
 * screen returns success. onResume resets to page 1 and calls initData, which passes this fragment
 * to GoodsAndOrderUtils.getJiShouGoods so that the annotated ok and err receive replies.
 * refreshType ("1" header, "2" footer) and currentPage are shared between the pull callbacks and
 * the handlers to pick the indicator to close and to choose between replacing and appending. count
 * from each reply bounds footer paging.
 */
package com.bm.maotouying.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.android.pc.ioc.inject.InjectHttpErr;
import com.android.pc.ioc.inject.InjectHttpOk;
import com.android.pc.ioc.internet.ResponseEntity;
import com.bm.maotouying.R;
import com.bm.maotouying.activity.JimaiXiangqingActivity;
import com.bm.maotouying.adapter.GoodsAdapter;
import com.bm.maotouying.bean.GoodsBean;
import com.bm.maotouying.util.GoodsAndOrderUtils;
import com.bm.maotouying.util.LoadingUtil;
import com.bm.maotouying.util.ToastUtil;
import com.bm.maotouying.util.Tools;
import com.bm.maotouying.view.PullToRefreshView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class JiandingJishouFragment extends Fragment implements
        PullToRefreshView.OnFooterRefreshListener, PullToRefreshView.OnHeaderRefreshListener {

    private PullToRefreshView lvGoodsRefresh;
    private ListView lvGoods;
    private LoadingUtil loadingUtil;
    private GoodsAdapter adapter;
    private List<GoodsBean> goodsList;
    /**
     * One-based page index. A footer pull raises it and err lowers it after a failed footer load.
     */
    private int currentPage = 1;
    /**
     * Total goods reported by the last successful reply. Footer paging stops when goodsList.size()
     * reaches it.
     */
    private int count = 0;
    /**
     * Index of the row last tapped. It is set before the detail screen starts, and
     * onActivityResult removes that row.
     */
    private int clickPosition = -1;
    private String refreshType = "1";

    private void assignViews(View v) {
        lvGoodsRefresh = (PullToRefreshView) v.findViewById(R.id.lv_goods_refresh);
        lvGoods = (ListView) v.findViewById(R.id.lv_goods);
        lvGoodsRefresh.setOnFooterRefreshListener(this);
        lvGoodsRefresh.setOnHeaderRefreshListener(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_goods, container, false);
        loadingUtil = new LoadingUtil();
        assignViews(view);
        goodsList = new ArrayList<GoodsBean>();
        adapter = new GoodsAdapter(getActivity(), goodsList);
        // Turns on the adapter's status and want-count display for this list.
        adapter.setShowStatus(true);
        adapter.setShowWantNums(true);
        lvGoods.setAdapter(adapter);
        lvGoods.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                Intent intent = new Intent(getActivity(), JimaiXiangqingActivity.class);
                intent.putExtra("id", goodsList.get(position).getId());
                // The position is saved before the screen starts so that the result can be matched
                // to its row.
                clickPosition = position;
                startActivityForResult(intent, 0);
            }
        });

        // This dialog is closed by ok or err for the first request, which onResume sends.
        loadingUtil.showProgressDialog(getActivity());
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Every resume clears the list and requests again from the first page.
        currentPage = 1;
        goodsList.clear();
        adapter.notifyDataSetChanged();
        initData();
    }

    private void initData() {
        GoodsAndOrderUtils.getJiShouGoods(getActivity(), "5", currentPage,
                JiandingJishouFragment.this);
    }

    @InjectHttpOk
    public void ok(ResponseEntity entry) {
        String JSONString = entry.getContentAsString();
        try {
            JSONObject jsonObj = new JSONObject(JSONString);
            String status = jsonObj.optString("status");

            switch (entry.getKey()) {
                case 0:
                    loadingUtil.dismissProgressDialog();
                    // Header completion is posted 500 ms later; footer completion is immediate.
                    if ("1".equals(refreshType)) {
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                lvGoodsRefresh.onHeaderRefreshComplete();
                            }
                        }, 500);
                    } else {
                        lvGoodsRefresh.onFooterRefreshComplete();
                    }

                    if ("0".equals(status)) {
                        count = jsonObj.optInt("count");
                        // A page-1 reply replaces the rows, and later pages are appended.
                        if (currentPage == 1) {
                            goodsList.clear();
                            adapter.notifyDataSetChanged();
                        }

                        JSONArray array = jsonObj.optJSONArray("data");
                        if (null != array && array.length() > 0) {
                            goodsList.addAll(GoodsAndOrderUtils
                                    .getJishouGoods(array));
                            adapter.notifyDataSetChanged();
                        }
                    } else {
                        if (!Tools.isNull(jsonObj.optString("msg"))) {
                            // The toast text is fixed; the server's msg only controls whether it
                            // appears.
                            ToastUtil.showToast(getActivity(), "获取商品失败");
                        }
                    }
                    break;

            }
        } catch (Exception e) {
            // Routing a parse failure through err closes the dialog and indicator, rolls back a
            // footer page, and shows the error toast.
            err(entry);
            e.printStackTrace();
        }
    }

    @InjectHttpErr
    public void err(ResponseEntity entry) {
        loadingUtil.dismissProgressDialog();
        if ("1".equals(refreshType)) {
            lvGoodsRefresh.onHeaderRefreshComplete();
        } else {
            lvGoodsRefresh.onFooterRefreshComplete();
            // The guard keeps the page at 1 or above. For example, a failed footer pull that moved
            // the page from 2 to 3 sets it back to 2.
            if (currentPage > 1) {
                currentPage--;
            }
        }
        ToastUtil.showToast(getActivity(), R.string.error_text);
    }

    @Override
    public void onFooterRefresh(PullToRefreshView view) {
        refreshType = "2";
        // For example, with count 10 and 10 rows loaded, the footer shows the no-data toast and
        // sends no request.
        if (goodsList.size() < count) {
            currentPage++;
            initData();
        } else {
            ToastUtil.showToast(getActivity(), R.string.null_shuju);
            lvGoodsRefresh.onFooterRefreshComplete();
        }
    }

    @Override
    public void onHeaderRefresh(PullToRefreshView view) {
        refreshType = "1";
        currentPage = 1;
        initData();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any RESULT_OK (-1) on request 0 removes the tapped row; the returned Intent is not read.
        if (0 == requestCode && -1 == resultCode) {
            goodsList.remove(clickPosition);
            adapter.notifyDataSetChanged();
        }
    }
}
