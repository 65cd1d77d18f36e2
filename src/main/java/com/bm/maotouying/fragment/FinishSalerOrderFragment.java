/*
 * Lists the seller's finished orders with pull-to-refresh paging, loaded through
 * GoodsAndOrderUtils.getSalerOrder with the argument "5". onCreateView only builds the views and
 * shows the progress dialog; the first page is loaded in onResume. Because of that, each return to
 * this fragment, including coming back from the detail screen, clears the list and reloads from
 * page 1. Footer pulls append further pages until the list size reaches the server's count.
 * Replies arrive in ok or err, and refreshType decides which refresh animation ends.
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

/**
 * 卖家已完成订单
 */
public class FinishSalerOrderFragment extends Fragment implements OrderAdapter.OrderCallBack, PullToRefreshView.OnHeaderRefreshListener, PullToRefreshView.OnFooterRefreshListener {
	private PullToRefreshView lvOrderRefresh;
	private MyListView lvOrder;
	private List<OrderBean> orderList;
	private OrderAdapter adapter;
	private LoadingUtil loadingUtil;
	/**
	 * currentPage is the page last requested; count is the server total used to stop footer loads.
	 */
	private int currentPage = 1, count = 0;
	/**
	 * "1" means a first-page load or header pull and "2" a footer pull.
	 */
	private String refreshType = "1";

	private void assignViews(View v) {
		lvOrderRefresh = (PullToRefreshView) v.findViewById(R.id.lv_order_refresh);
		lvOrder = (MyListView) v.findViewById(R.id.lv_order);

		lvOrderRefresh.setOnFooterRefreshListener(this);
		lvOrderRefresh.setOnHeaderRefreshListener(this);
	}

	/**
	 * No request is sent here; loading happens in onResume, which runs after the view is created.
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
		return view;
	}

	@Override
	public void onResume() {
		// The list is emptied and the adapter told before the reload, so rows from an earlier
		// visit are not shown while the reply is pending.
		super.onResume();
		orderList.clear();
		adapter.notifyDataSetChanged();

		// the list was emptied, so reload from the first page
		currentPage = 1;
		initData();
	}

	private void initData() {
		// The reply is delivered to the annotated ok or err method of this fragment.
		GoodsAndOrderUtils.getSalerOrder(getActivity(), "5", currentPage, this);
	}

	@InjectHttpOk
	public void ok(ResponseEntity entry) {
		String JSONString = entry.getContentAsString();
		try {
			JSONObject jsonObj = new JSONObject(JSONString);
			String status = jsonObj.optString("status");
			// Only replies keyed 0 are processed; others leave the dialog and refresh state as
			// they are.
			switch (entry.getKey()) {
				case 0: {
					loadingUtil.dismissProgressDialog();

					// The header animation ends after 500 ms, and the footer animation ends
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
						count = jsonObj.optInt("count");
						// Page 1 replaces the list and later pages append to it.
						if (currentPage == 1) {
							orderList.clear();
							adapter.notifyDataSetChanged();
						}

						JSONArray array = jsonObj.optJSONArray("data");
						if (array != null && array.length() > 0) {
							orderList.addAll(GoodsAndOrderUtils.getSalerOrder(array));
							adapter.notifyDataSetChanged();
						}
					} else {
						// A non-"0" status shows the fixed failure text only when Tools.isNull
						// rejects msg.
						if (!Tools.isNull(jsonObj.optString("msg"))) {
							ToastUtil.showToast(getActivity(), "获取订单失败");
						}
					}
				}
				break;
			}
		} catch (Exception e) {
			// A parse failure ends the animation here but keeps currentPage unchanged, unlike err.
			loadingUtil.dismissProgressDialog();
			completeRefresh();
			ToastUtil.showToast(getActivity(), R.string.error_text);
			e.printStackTrace();
		}
	}

	private void completeRefresh() {
		if ("1".equals(refreshType)) {
			lvOrderRefresh.onHeaderRefreshComplete();
		} else {
			lvOrderRefresh.onFooterRefreshComplete();
		}
	}

	@InjectHttpErr
	public void err(ResponseEntity entry) {
		loadingUtil.dismissProgressDialog();
		completeRefresh();
		// Only a failed footer load steps the page back, so the next pull requests the same page;
		// for example, a failure on page 4 leaves currentPage at 3.
		if ("2".equals(refreshType) && currentPage > 1) {
			currentPage--;
		}
		ToastUtil.showToast(getActivity(), R.string.error_text);
	}

	@Override
	public void onFooterRefresh(PullToRefreshView view) {
		refreshType = "2";

		// Example: with count 12 and 10 rows per reply, one more page is requested, then 20 < 12
		// is false and the no-more-data toast shows.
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
		// Page 1 makes ok clear the list before adding the reply.
		currentPage = 1;
		initData();
	}

	@Override
	public void forwardToDetail(int position) {
		// The detail screen is opened without a result; the refreshed data comes from the onResume
		// reload instead.
		Intent intent = new Intent(getActivity(), SalerOrderDetailActivity.class);
		intent.putExtra("order_status", orderList.get(position).getStatus());
		intent.putExtra("orderid", orderList.get(position).getOrderid());
		startActivity(intent);
	}
}
