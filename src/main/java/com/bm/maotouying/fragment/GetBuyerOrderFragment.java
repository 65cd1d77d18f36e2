/*
 * Lists the buyer's orders for the argument "4" in a pull-to-refresh list, loaded through
 * GoodsAndOrderUtils.getBuyerOrder. onCreateView builds the list and adapter and sends the first
 * page request right away. Header pulls reset to page 1 and replace the rows, while footer pulls
 * request the next page and append, as long as the list is shorter than the server's count.
 * Replies come back to ok or err through the injection annotations, and refreshType tells both
 * which animation to end. Tapping a row remembers its index and opens the detail screen for a
 * result, whose extras are written back into that row or remove it.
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

/**
 * 买家待收货订单
 */
public class GetBuyerOrderFragment extends Fragment implements OrderAdapter.OrderCallBack, PullToRefreshView.OnHeaderRefreshListener, PullToRefreshView.OnFooterRefreshListener {
    private PullToRefreshView lvOrderRefresh;
    private MyListView lvOrder;
    private List<OrderBean> orderList;
    private OrderAdapter adapter;
    private LoadingUtil loadingUtil;

    /**
     * currentPage is the page most recently requested, starting at 1; count is the server total
     * from the last successful reply and limits footer loading.
     */
    private int currentPage = 1, count = 0;
    /**
     * Set to "1" for the first load or a header pull and to "2" for a footer pull; ok and
     * finishRefreshOnError read it.
     */
    private String refreshType = "1";
    /**
     * Position of the row sent to the detail screen; onActivityResult uses it, and it is -1 before
     * any tap.
     */
    private int clickPosition = -1;

    /**
     * Finds the refresh container and list in the inflated layout and registers this fragment for
     * both pull directions; onCreateView needs lvOrder set before attaching the adapter.
     */
    private void assignViews(View v) {
        lvOrderRefresh = (PullToRefreshView) v.findViewById(R.id.lv_order_refresh);
        lvOrder = (MyListView) v.findViewById(R.id.lv_order);

        lvOrderRefresh.setOnFooterRefreshListener(this);
        lvOrderRefresh.setOnHeaderRefreshListener(this);
    }

    /**
     * The adapter holds orderList itself, so edits to the list show after notifyDataSetChanged;
     * the progress dialog opened here is dismissed in ok or err.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_order, container, false);
        loadingUtil = new LoadingUtil();

        assignViews(view);

        orderList = new ArrayList<OrderBean>();
        adapter = new OrderAdapter(getActivity(), orderList, this);
        lvOrder.setAdapter(adapter);

        lvOrder.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                forwardToDetail(position);
            }
        });
        loadingUtil.showProgressDialog(getActivity());
        currentPage = 1;
        initData();
        return view;
    }

    private void initData() {
        // Every load goes through this call, and this fragment receives the reply in ok or err.
        GoodsAndOrderUtils.getBuyerOrder(getActivity(), "4", currentPage, this);
    }

    @InjectHttpOk
    public void ok(ResponseEntity entry) {
        String JSONString = entry.getContentAsString();
        try {
            JSONObject jsonObj = new JSONObject(JSONString);
            String status = jsonObj.optString("status");
            // Only key 0 is handled; a reply with another key leaves the dialog up and the refresh
            // unfinished.
            switch (entry.getKey()) {
                case 0: {
                    loadingUtil.dismissProgressDialog();

                    // A header refresh is ended after 500 ms, and a footer refresh is ended
                    // immediately.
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
                        // count is taken from every successful reply, so the footer limit follows
                        // the latest server total.
                        count = jsonObj.optInt("count");
                        // On page 1 the old rows are dropped before the new ones are added; later
                        // pages are appended.
                        if (currentPage == 1) {
                            orderList.clear();
                            adapter.notifyDataSetChanged();
                        }

                        JSONArray array = jsonObj.optJSONArray("data");
                        // A missing or empty data array leaves the list unchanged.
                        if (array != null && array.length() > 0) {
                            orderList.addAll(GoodsAndOrderUtils.getBuyOrder(array));
                            adapter.notifyDataSetChanged();
                        }
                    } else {
                        // A status other than "0" is treated as failure, and the fixed text
                        // appears only when Tools.isNull rejects msg.
                        if (!Tools.isNull(jsonObj.optString("msg"))) {
                            ToastUtil.showToast(getActivity(), "获取订单失败");
                        }
                    }
                }
                break;
            }
        } catch (Exception e) {
            // Parse failures take the same cleanup path as network errors, including the page
            // rollback.
            loadingUtil.dismissProgressDialog();
            finishRefreshOnError();
            ToastUtil.showToast(getActivity(), R.string.error_text);
            e.printStackTrace();
        }
    }

    /**
     * For a footer load the page is stepped back, so a retry asks for the same page; for example,
     * if page 2 fails, currentPage becomes 1 and the next pull requests 2 again. Page 1 is never
     * decremented.
     */
    private void finishRefreshOnError() {
        if ("1".equals(refreshType)) {
            lvOrderRefresh.onHeaderRefreshComplete();
        } else {
            lvOrderRefresh.onFooterRefreshComplete();
            if (currentPage > 1) {
                currentPage--;
            }
        }
    }

    /**
     * Network failures dismiss the dialog, end the animation and, for footer loads, roll back the
     * page.
     */
    @InjectHttpErr
    public void err(ResponseEntity entry) {
        loadingUtil.dismissProgressDialog();
        finishRefreshOnError();
        ToastUtil.showToast(getActivity(), R.string.error_text);
    }

    @Override
    public void onFooterRefresh(PullToRefreshView view) {
        refreshType = "2";

        // Example: with count 30 and 10 rows per reply, pages 2 and 3 are fetched, then 30 < 30 is
        // false and the no-more-data toast shows instead of a request.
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
        // Resetting to page 1 makes ok replace the list with the fresh reply.
        currentPage = 1;
        initData();
    }

    @Override
    public void forwardToDetail(int position) {
        // The position is kept because the result arrives later in onActivityResult.
        clickPosition = position;
        Intent intent = new Intent(getActivity(), BuyerOrderDetailActivity.class);
        intent.putExtra("order_status", orderList.get(position).getStatusNum());
        intent.putExtra("groupid", orderList.get(position).getGroupid());
        intent.putExtra("orderid", orderList.get(position).getOrderid());
        // Request code 0 is the one onActivityResult checks for.
        startActivityForResult(intent, 0);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only an OK result with data for request 0 is applied, and it goes to the row at
        // clickPosition, so the list must stay unchanged while the detail screen is open.
        if (requestCode == 0 && resultCode == Activity.RESULT_OK && data != null) {
            String orderStaus = data.getStringExtra("order_status");
            String totalPrice = data.getStringExtra("total_price");
            String isdelete = data.getStringExtra("isdelete");
            // The exact string "true" removes the row; any other value updates its status code,
            // status text from getBuyerOrderStatus, and total price.
            if ("true".equals(isdelete)) {
                orderList.remove(clickPosition);
            } else {
                orderList.get(clickPosition).setStatusNum(orderStaus);
                orderList.get(clickPosition).setStatus(GoodsAndOrderUtils.getBuyerOrderStatus(orderStaus));
                orderList.get(clickPosition).setTotalPrice(totalPrice);
            }
            adapter.notifyDataSetChanged();
        }
    }
}
