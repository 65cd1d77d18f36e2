/*
 * Shows buyer orders in a pull-to-refresh list, one page at a time, and opens an order's detail
 * screen for a result. That result is then used to update or remove the row. The first load starts
 * in onCreateView, and there is no onResume reload, so onActivityResult is what keeps an opened
 * row current. initData passes this fragment to GoodsAndOrderUtils.getBuyerOrder so the annotated
 * ok and err receive replies. refreshType ("1" header, "2" footer) and currentPage link those
 * handlers to the pull callbacks, and count from each reply bounds footer paging.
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

import com.android.pc.ioc.inject.InjectHttpErr;
import com.android.pc.ioc.inject.InjectHttpOk;
import com.android.pc.ioc.internet.ResponseEntity;
import com.bm.maotouying.R;
import com.bm.maotouying.activity.BuyerOrderDetailActivity;
import com.bm.maotouying.adapter.OrderAdapter;
import com.bm.maotouying.bean.OrderBean;
import com.bm.maotouying.util.GoodsAndOrderUtils;
import com.bm.maotouying.util.LoadingUtil;
import com.bm.maotouying.util.ToastUtil;
import com.bm.maotouying.util.Tools;
import com.bm.maotouying.view.MyListView;
import com.bm.maotouying.view.PullToRefreshView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class JiandingBuyerOrderFragment extends Fragment implements
        OrderAdapter.OrderCallBack, PullToRefreshView.OnHeaderRefreshListener,
        PullToRefreshView.OnFooterRefreshListener {

    private PullToRefreshView lvOrderRefresh;
    private MyListView lvOrder;
    private LoadingUtil loadingUtil;
    private OrderAdapter adapter;
    private List<OrderBean> orderList;
    /**
     * One-based page index. onFooterRefresh raises it and finishFailedRefresh lowers it after a
     * failed footer load.
     */
    private int currentPage = 1;
    /**
     * Total orders reported by the last successful reply. It limits footer paging.
     */
    private int count = 0;
    private String refreshType = "1";

    /**
     * Row index of the order last opened, or -1 before any tap. onActivityResult edits or removes
     * this row.
     */
    private int clickPosition = -1;

    private void assignViews(View v) {
        lvOrderRefresh = (PullToRefreshView) v.findViewById(R.id.lv_order_refresh);
        lvOrder = (MyListView) v.findViewById(R.id.lv_order);
        lvOrderRefresh.setOnFooterRefreshListener(this);
        lvOrderRefresh.setOnHeaderRefreshListener(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_order, container, false);

        loadingUtil = new LoadingUtil();
        assignViews(view);
        orderList = new ArrayList<OrderBean>();
        adapter = new OrderAdapter(getActivity(), orderList, this);
        lvOrder.setAdapter(adapter);
        lvOrder.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                forwardToDetail(position);
            }
        });

        // The dialog is closed by ok or err for this first request.
        loadingUtil.showProgressDialog(getActivity());
        currentPage = 1;
        initData();
        return view;
    }

    private void initData() {
        GoodsAndOrderUtils.getBuyerOrder(getActivity(), "3", currentPage,
                JiandingBuyerOrderFragment.this);
    }

    /**
     * Only responses with key 0 touch the list. A parse exception closes the dialog, ends the
     * refresh and shows an error.
     */
    @InjectHttpOk
    public void ok(ResponseEntity entry) {
        String JSONString = entry.getContentAsString();
        try {
            JSONObject jsonObj = new JSONObject(JSONString);
            String status = jsonObj.optString("status");

            switch (entry.getKey()) {
                case 0:
                    loadingUtil.dismissProgressDialog();
                    // Header completion is delayed 500 ms; footer completion happens at once.
                    if ("1".equals(refreshType)) {
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                lvOrderRefresh.onHeaderRefreshComplete();
                            }
                        }, 500);
                    } else {
                        lvOrderRefresh.onFooterRefreshComplete();
                    }

                    if ("0".equals(status)) {
                        count = jsonObj.optInt("count");
                        // A page-1 reply replaces the rows, and later pages append to them.
                        if (currentPage == 1) {
                            orderList.clear();
                            adapter.notifyDataSetChanged();
                        }

                        JSONArray array = jsonObj.optJSONArray("data");
                        if (null != array && array.length() > 0) {
                            orderList.addAll(GoodsAndOrderUtils
                                    .getBuyOrder(array));
                            adapter.notifyDataSetChanged();
                        }
                    } else {
                        if (!Tools.isNull(jsonObj.optString("msg"))) {
                            // The toast text is fixed; the server's msg only decides whether the
                            // toast appears.
                            ToastUtil.showToast(getActivity(), "获取订单失败");
                        }
                    }
                    break;

            }
        } catch (Exception e) {
            loadingUtil.dismissProgressDialog();
            finishFailedRefresh();
            ToastUtil.showToast(getActivity(), R.string.error_text);
            e.printStackTrace();
        }
    }

    /**
     * Closes whichever indicator is active after a failure. For a footer load it also undoes the
     * page increment from onFooterRefresh, never going below 1, so the next pull retries that
     * page. For example, a footer pull moves page 2 to 3, and a failure moves it back to 2.
     */
    private void finishFailedRefresh() {
        if ("1".equals(refreshType)) {
            lvOrderRefresh.onHeaderRefreshComplete();
        } else {
            lvOrderRefresh.onFooterRefreshComplete();
            if (currentPage > 1) {
                currentPage--;
            }
        }
    }

    @InjectHttpErr
    public void err(ResponseEntity entry) {
        loadingUtil.dismissProgressDialog();
        finishFailedRefresh();
        ToastUtil.showToast(getActivity(), R.string.error_text);
    }

    @Override
    public void onFooterRefresh(PullToRefreshView view) {
        refreshType = "2";
        // For example, with count 12 and 12 rows loaded, no request is sent and the footer closes
        // at once.
        if (orderList.size() < count) {
            currentPage++;
            initData();
        } else {
            ToastUtil.showToast(getActivity(), R.string.null_shuju);
            lvOrderRefresh.onFooterRefreshComplete();
        }
    }

    @Override
    public void onHeaderRefresh(PullToRefreshView view) {
        refreshType = "1";
        // Old rows stay on screen until ok clears them on a successful page-1 reply.
        currentPage = 1;
        initData();
    }

    @Override
    public void forwardToDetail(int position) {
        // Saved before the detail screen starts so that onActivityResult knows which row the
        // result belongs to.
        clickPosition = position;
        Intent intent = new Intent(getActivity(),
                BuyerOrderDetailActivity.class);
        // Sends the numeric status code and group id; the seller list sends the display status
        // instead.
        intent.putExtra("order_status", orderList.get(position).getStatusNum());
        intent.putExtra("groupid", orderList.get(position).getGroupid());
        intent.putExtra("orderid", orderList.get(position).getOrderid());
        // Request code 0 is the only code onActivityResult acts on.
        startActivityForResult(intent, 0);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // -1 is Activity.RESULT_OK. Other result codes, other request codes, or a missing Intent
        // change nothing.
        if (0 == requestCode && -1 == resultCode && null != data) {
            String orderStaus = data.getStringExtra("order_status");
            String totalPrice = data.getStringExtra("total_price");
            String isdelete = data.getStringExtra("isdelete");
            // When isdelete is "true" the row is removed. Otherwise the row takes the returned
            // status code, the display status that getBuyerOrderStatus derives from it, and the
            // returned total price.
            if ("true".equals(isdelete)) {
                orderList.remove(clickPosition);
            } else {
                orderList.get(clickPosition).setStatusNum(orderStaus);
                orderList.get(clickPosition).setStatus(
                        GoodsAndOrderUtils.getBuyerOrderStatus(orderStaus));
                orderList.get(clickPosition).setTotalPrice(totalPrice);
            }
            adapter.notifyDataSetChanged();
        }
    }
}
