/*
 * Shows the buyer's orders in a pull-to-refresh list that loads from the server one page at a
 * time. View creation, tab visibility and header pulls request page 1, and footer pulls request
 * the next page while fewer orders are held than the server's total count. The fields currentPage,
 * count and refreshType carry state between each request and the injected ok and err callbacks,
 * which close the matching refresh indicator and step the page back after a failed footer load.
 * Tapping an order opens its detail screen, and that screen's result updates or removes the row.
 */
package com.bm.maotouying.fragment;

import android.app.Activity;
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

public class AllBuyerOrderFragment extends Fragment implements OrderAdapter.OrderCallBack,
        PullToRefreshView.OnHeaderRefreshListener, PullToRefreshView.OnFooterRefreshListener {
    private MyListView lvOrder;
    private PullToRefreshView lvOrderRefresh;
    private List<OrderBean> orderList;
    private OrderAdapter adapter;
    private LoadingUtil loadingUtil;
    private int currentPage = 1;// 当前请求的页面
    private int count = 0;// 请求的元素的个数
    /**
     * "1" marks a header refresh or a page-1 reload, and "2" marks a footer page load. ok and err
     * read it to pick which indicator to close and whether to step currentPage back.
     */
    private String refreshType = "1";// 刷新的类型
    /**
     * forwardToDetail sets this, and onActivityResult reads it to find the row that the detail
     * screen changed.
     */
    private int clickPosition = -1;// 被点击的索引


    private void assignViews(View v) {
        lvOrderRefresh = (PullToRefreshView) v.findViewById(R.id.lv_order_refresh);
        lvOrder = (MyListView) v.findViewById(R.id.lv_order);
        lvOrderRefresh.setOnFooterRefreshListener(this);
        lvOrderRefresh.setOnHeaderRefreshListener(this);
    }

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
        // ok or err closes this dialog when the first response arrives.
        loadingUtil.showProgressDialog(getActivity());
        initData();
        return view;
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        // Each time the tab becomes visible, the list is reloaded from page 1.
        super.setUserVisibleHint(isVisibleToUser);
        // A null activity means the fragment is not attached, and the request helper needs it as
        // its context.
        if (isVisibleToUser && getActivity() != null) {
            refresh();
        }
    }

    /**
     * 刷新列表
     */
    public void refresh() {
        refreshType = "1";
        currentPage = 1;
        initData();
    }

    /**
     * 获取数据
     */
    private void initData() {
        // The fixed "0" argument and currentPage are passed to GoodsAndOrderUtils.getBuyerOrder.
        // This fragment is passed as well, so the response reaches the annotated ok and err
        // methods.
        GoodsAndOrderUtils.getBuyerOrder(getActivity(), "0", currentPage, this);
    }

    @InjectHttpOk
    public void ok(ResponseEntity entry) {
        String JSONString = entry.getContentAsString();
        try {
            JSONObject jsonObj = new JSONObject(JSONString);
            String status = jsonObj.optString("status");
            // Only key 0 is handled. A response with any other key is parsed and then ignored.
            switch (entry.getKey()) {
                case 0:
                    loadingUtil.dismissProgressDialog();
                    if ("1".equals(refreshType)) {
                        // The header indicator closes after a 500 ms delay posted through a
                        // Handler, while the footer indicator closes at once.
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
                        // A page-1 response replaces the list rather than appending to it, so a
                        // header pull does not duplicate rows already shown.
                        if (currentPage == 1) {
                            orderList.clear();
                            adapter.notifyDataSetChanged();
                        }
                        JSONArray array = jsonObj.optJSONArray("data");
                        if (array != null && array.length() > 0) {
                            orderList.addAll(GoodsAndOrderUtils.getBuyOrder(array));
                            adapter.notifyDataSetChanged();
                        }
                    } else {
                        // The toast appears only when Tools.isNull does not flag msg. Its text is
                        // fixed and does not show the server's msg.
                        if (!Tools.isNull(jsonObj.optString("msg"))) {
                            ToastUtil.showToast(getActivity(), "获取订单失败");
                        }
                        // A failed footer load steps currentPage back, so the next footer pull
                        // asks for the same page again; for example, when page 3 fails,
                        // currentPage returns to 2.
                        if ("2".equals(refreshType)) {
                            currentPage--;
                        }
                    }
                    break;
            }
        } catch (Exception e) {
            // On unparsable JSON the dialog and refresh indicator are closed, the error text is
            // shown, and the list stays as it was.
            loadingUtil.dismissProgressDialog();
            completeFailedRequest();
            ToastUtil.showToast(getActivity(), R.string.error_text);
            e.printStackTrace();
        }
    }

    @InjectHttpErr
    public void err(ResponseEntity entry) {
        loadingUtil.dismissProgressDialog();
        completeFailedRequest();
        ToastUtil.showToast(getActivity(), R.string.error_text);
    }

    /**
     * Closes the indicator that matches refreshType. After a footer failure currentPage drops by
     * one, so a failed request for page 2 leaves it at 1 and the next pull asks for page 2 again.
     */
    private void completeFailedRequest() {
        if ("1".equals(refreshType)) {
            lvOrderRefresh.onHeaderRefreshComplete();
        } else {
            lvOrderRefresh.onFooterRefreshComplete();
            currentPage--;
        }
    }

    @Override
    public void onFooterRefresh(PullToRefreshView view) {
        refreshType = "2";
        // Paging stops once the list holds count orders. With count 25 and 20 orders held, the
        // next page is requested; with 25 held, a no-more-data toast is shown and the indicator
        // closes without a request.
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
        currentPage = 1;
        initData();
    }

    @Override
    public void forwardToDetail(int position) {
        // 进入订单详情页
        clickPosition = position;
        Intent intent = new Intent(getActivity(), BuyerOrderDetailActivity.class);
        // The detail screen receives the order's status, group id and order id. Request code 0
        // routes its result back to onActivityResult.
        intent.putExtra("order_status", orderList.get(position).getStatusNum());
        intent.putExtra("groupid", orderList.get(position).getGroupid());
        intent.putExtra("orderid", orderList.get(position).getOrderid());
        startActivityForResult(intent, 0);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 0 && resultCode == Activity.RESULT_OK
                && data != null) {
            String orderStaus = data.getStringExtra("order_status");
            String totalPrice = data.getStringExtra("total_price");
            String isdelete = data.getStringExtra("isdelete");
            // When isdelete is "true", the clicked row is removed. Otherwise the returned status
            // code, its text from getBuyerOrderStatus and the total price overwrite that row's
            // fields.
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
