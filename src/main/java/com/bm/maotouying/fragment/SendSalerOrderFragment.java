/*
 * Lists the seller's orders in pages fetched through GoodsAndOrderUtils.getSalerOrder with the
 * argument "2", with pull-down reload and pull-up paging. onResume clears the list and restarts at
 * page 1. ok merges each reply into orderList, and err undoes a failed page advance. Taps on a row
 * and calls from OrderAdapter both reach forwardToDetail, which opens SalerOrderDetailActivity for
 * that order.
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
 * 描述：卖方的订单
 */
public class SendSalerOrderFragment extends Fragment implements OrderAdapter.OrderCallBack,
		PullToRefreshView.OnHeaderRefreshListener, PullToRefreshView.OnFooterRefreshListener {

	private PullToRefreshView lvOrderRefresh;
	private MyListView lvOrder;
	private List<OrderBean> orderList;
	private OrderAdapter adapter;
	private LoadingUtil loadingUtil;
	/**
	 * Next page to request; reset to 1 by onResume and header pulls, and moved up by footer pulls.
	 */
	private int currentPage = 1;
	/**
	 * Row total from the last successful reply. It stays 0 until one arrives, so a footer pull
	 * before that makes no request.
	 */
	private int count = 0;
	// 1-头部刷新 2-底部刷新
	private String refreshType = "1";

	private void assignViews(View v) {
		lvOrderRefresh = (PullToRefreshView) v
				.findViewById(R.id.lv_order_refresh);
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

		// The adapter receives this fragment as its OrderCallBack, so it can call forwardToDetail
		// as well.
		adapter = new OrderAdapter(getActivity(), orderList, this);
		lvOrder.setAdapter(adapter);
		lvOrder.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				forwardToDetail(position);
			}
		});

		// ok or err closes this dialog when the first load completes.
		loadingUtil.showProgressDialog(getActivity());
		return view;
	}

	@Override
	public void onResume() {
		super.onResume();

		// Rows are dropped before the reload, so a resume shows an empty list until page 1
		// arrives. refreshType keeps its last value.
		orderList.clear();
		adapter.notifyDataSetChanged();

		currentPage = 1;
		initData();
	}

	/**
	 * 获取订单
	 */
	private void initData() {
		// The reply is routed to ok and a failure to err.
		GoodsAndOrderUtils.getSalerOrder(getActivity(), "2", currentPage, this);
	}

	@InjectHttpOk
	public void ok(ResponseEntity entry) {
		String JSONString = entry.getContentAsString();
		try {
			JSONObject jsonObj = new JSONObject(JSONString);
			String status = jsonObj.optString("status");

			// Replies with a key other than 0 are ignored entirely.
			switch (entry.getKey()) {
			case 0:
				loadingUtil.dismissProgressDialog();

				if ("1".equals(refreshType)) {
					// The header indicator is held for 500 ms before closing; the footer indicator
					// closes immediately.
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

					// Page 1 replaces the list, and later pages are appended to it.
					if (currentPage == 1) {
						orderList.clear();
						adapter.notifyDataSetChanged();
					}

					JSONArray array = jsonObj.optJSONArray("data");
					if (null != array && array.length() > 0) {
						orderList.addAll(GoodsAndOrderUtils
								.getSalerOrder(array));
						adapter.notifyDataSetChanged();
					}

				} else {
					// The toast shows only when Tools.isNull rejects the reply's msg, and it shows
					// fixed text rather than msg.
					if (!Tools.isNull(jsonObj.optString("msg"))) {
						ToastUtil.showToast(getActivity(), "获取订单失败");
					}
				}
				break;

			default:
				break;
			}
		} catch (Exception e) {
			// A parse or processing exception is treated like a network failure, so the page is
			// rolled back and the error toast appears.
			err(entry);
			e.printStackTrace();
		}
	}

	@InjectHttpErr
	public void err(ResponseEntity entry) {
		loadingUtil.dismissProgressDialog();
		if ("1".equals(refreshType)) {
			lvOrderRefresh.onHeaderRefreshComplete();
		} else {
			lvOrderRefresh.onFooterRefreshComplete();
			// Undoes the increment from onFooterRefresh. For example, a failed page 3 sets
			// currentPage back to 2, so the next pull retries page 3.
			if (currentPage > 1) {
				currentPage--;
			}
		}
		ToastUtil.showToast(getActivity(), R.string.error_text);
	}

	@Override
	public void onFooterRefresh(PullToRefreshView view) {
		refreshType = "2";

		// With count 12 and 10 orders loaded, page 2 is fetched; at 12 of 12, the footer closes
		// with the no-data toast and no request.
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
		Intent intent = new Intent(getActivity(), SalerOrderDetailActivity.class);
		intent.putExtra("order_status", orderList.get(position).getStatus());
		intent.putExtra("orderid", orderList.get(position).getOrderid());
		startActivity(intent);

	}
}
