/*
 * Shows the seller's orders in a paged pull-to-refresh list and opens the seller order detail
 * screen for a tapped row. Each onResume clears the list and requests page 1. A pull from the top
 * requests page 1 again, and a pull from the bottom requests the next page while fewer rows are
 * held than the server's reported total. Requests go through GoodsAndOrderUtils with this fragment
 * as receiver, so the injected ok and err callbacks close the dialog, end the indicator that
 * refreshType names, and reset or extend the rows. currentPage, count and refreshType are shared
 * between the request starters and the callbacks, so they must be set before initData runs.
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
import com.bm.maotouying.activity.SalerOrderDetailActivity;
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

public class PaySalerOrderFragment extends Fragment implements
		OrderAdapter.OrderCallBack, PullToRefreshView.OnHeaderRefreshListener,
		PullToRefreshView.OnFooterRefreshListener {

	private PullToRefreshView lvOrderRefresh;
	private MyListView lvOrder;
	private OrderAdapter adapter;
	private List<OrderBean> orderList;
	/**
	 * 1-based page index sent with each request. It is raised before a footer load and lowered
	 * again by err when that load fails.
	 */
	private int currentPage = 1;
	/**
	 * Total row count last reported by the server. onFooterRefresh stops paging once
	 * orderList.size() reaches it, so while it is 0 no further page is requested.
	 */
	private int count = 0;
	/**
	 * "1" marks a page-1 (header) load and "2" a footer load; ok and err read it to decide which
	 * indicator to finish.
	 */
	private String refreshType = "1";// 刷新类型
	private LoadingUtil loadingUtil;

	/**
	 * Registering both listeners here is what routes pull gestures to onHeaderRefresh and
	 * onFooterRefresh.
	 */
	private void assignViews(View v) {
		lvOrderRefresh = (PullToRefreshView) v.findViewById(R.id.lv_order_refresh);
		lvOrder = (MyListView) v.findViewById(R.id.lv_order);
		lvOrderRefresh.setOnFooterRefreshListener(this);
		lvOrderRefresh.setOnHeaderRefreshListener(this);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_order,
				container, false);
		loadingUtil = new LoadingUtil();
		assignViews(view);
		orderList = new ArrayList<OrderBean>();
		// The adapter is built on the same orderList instance, so list edits followed by
		// notifyDataSetChanged update the rows. Passing this lets the adapter call
		// forwardToDetail.
		adapter = new OrderAdapter(getActivity(), orderList, this);
		lvOrder.setAdapter(adapter);
		lvOrder.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				forwardToDetail(position);
			}
		});
		// Shown once per view creation and closed by ok or err.
		loadingUtil.showProgressDialog(getActivity());
		return view;
	}

	@Override
	public void onResume() {
		super.onResume();
		// The list is cleared before every reload, so returning from the detail screen shows fresh
		// rows rather than a duplicated page 1.
		orderList.clear();
		adapter.notifyDataSetChanged();
		refreshType = "1";
		currentPage = 1;
		initData();
	}

	/**
	 * 初始化数据
	 */
	private void initData() {
		// This fragment is passed as the receiver, so the response comes back through the
		// annotated ok or err methods.
		GoodsAndOrderUtils.getSalerOrder(getActivity(), "1",
				currentPage, this);
	}

	@InjectHttpOk
	public void ok(ResponseEntity entry) {

		String JSONString = entry.getContentAsString();
		try {
			JSONObject jsonObj = new JSONObject(JSONString);
			String status = jsonObj.optString("status");

			// Only key 0 is handled; any other key leaves the dialog and indicators as they are.
			switch (entry.getKey()) {
				case 0:
					loadingUtil.dismissProgressDialog();
					if ("1".equals(refreshType)) {
						// Header completion is delayed by 500 ms, while footer completion happens
						// at once.
						new Handler().postDelayed(new Runnable() {
							public void run() {
								lvOrderRefresh.onHeaderRefreshComplete();
							}
						}, 500);
					} else {
						lvOrderRefresh.onFooterRefreshComplete();
					}
					if ("0".equals(status)) {
						count = jsonObj.optInt("count");
						// A page-1 response replaces the rows and later pages append. For example,
						// after two footer loads a header pull resets currentPage to 1, and this
						// branch drops both pages before the new rows are added.
						if (currentPage == 1) {
							orderList.clear();
							adapter.notifyDataSetChanged();
						}
						JSONArray array = jsonObj.optJSONArray("data");
						if (array != null && array.length() > 0) {
							orderList.addAll(GoodsAndOrderUtils
									.getSalerOrder(array));
							adapter.notifyDataSetChanged();
						}
					} else {
						// On a non-zero status the toast appears only when msg is non-empty, and
						// it shows fixed text rather than msg.
						if (!Tools.isNull(jsonObj.optString("msg"))) {
							ToastUtil.showToast(getActivity(),
									"获取订单失败");
						}
					}
					break;

				default:
					break;
			}

		} catch (Exception e) {
			// A body that does not parse is handled as a failed request, and the list keeps its
			// current rows.
			err(entry);
			e.printStackTrace();
		}
	}

	@InjectHttpErr
	public void err(ResponseEntity entry) {
		loadingUtil.dismissProgressDialog();
		// When a footer load fails, the page is stepped back so the next pull asks for the same
		// page. For example, a failure with currentPage 3 leaves it at 2, and the next pull raises
		// it to 3 again. The guard keeps it at least 1.
		if ("1".equals(refreshType)) {
			lvOrderRefresh.onHeaderRefreshComplete();
		} else {
			lvOrderRefresh.onFooterRefreshComplete();
			if (currentPage > 1) {
				currentPage--;
			}
		}
		ToastUtil.showToast(getActivity(), R.string.error_text);
	}

	// 滑动到底部更新数据
	@Override
	public void onFooterRefresh(PullToRefreshView view) {
		refreshType = "2";
		// With count 25 and 20 rows held, the next page is requested. With 25 held, the footer
		// indicator is closed here, because no request will complete it.
		if (orderList.size() < count) {
			currentPage++;
			initData();
		} else {
			ToastUtil.showToast(getActivity(),
					R.string.null_shuju);
			lvOrderRefresh.onFooterRefreshComplete();
		}
	}

	// 滑动到顶部更新数据
	@Override
	public void onHeaderRefresh(PullToRefreshView view) {
		// The list is not cleared here; ok clears it when page 1 arrives, so the old rows stay
		// visible until then.
		refreshType = "1";
		currentPage = 1;
		initData();
	}

	@Override
	public void forwardToDetail(int position) {
		Intent intent = new Intent(getActivity(),
				SalerOrderDetailActivity.class);
		// position indexes orderList directly; the row's status and order id travel as intent
		// extras.
		intent.putExtra("order_status", orderList.get(position).getStatus());
		intent.putExtra("orderid", orderList.get(position).getOrderid());
		startActivity(intent);
	}
}
