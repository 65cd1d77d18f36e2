/*
 * Shows seller orders in a pull-to-refresh list, one page at a time, and opens a detail screen for
 * a tapped row. onResume resets to page 1 and calls initData, which passes this fragment to
 * GoodsAndOrderUtils.getSalerOrder so that the annotated ok and err methods get the reply. The
 * refresh callbacks and the response handlers share refreshType and currentPage. The handlers use
 * them to pick which refresh indicator to close, and whether to replace or append rows. count,
 * read from each successful reply, limits how far footer paging goes.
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

public class GetSalerOrderFragment extends Fragment implements OrderAdapter.OrderCallBack,
		PullToRefreshView.OnHeaderRefreshListener, PullToRefreshView.OnFooterRefreshListener {

	private PullToRefreshView lvOrderRefresh;
	private MyListView lvOrder;
	private LoadingUtil loadingUtil;
	private OrderAdapter adapter;
	private List<OrderBean> orderList;
	/**
	 * One-based page index sent with each request. onFooterRefresh raises it before loading, and
	 * err lowers it again after a failed footer load.
	 */
	private int currentPage = 1;
	/**
	 * Total number of orders the server reports. Footer paging stops once orderList.size() reaches
	 * it.
	 */
	private int count = 0;
	/**
	 * "1" marks a header (reload) request and "2" a footer (next page) request. ok and err read it
	 * to close the matching indicator.
	 */
	private String refreshType = "1";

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

		// The dialog shown here is closed by ok or err for the first request, which onResume
		// sends.
		loadingUtil.showProgressDialog(getActivity());
		return view;
	}

	@Override
	public void onResume() {
		super.onResume();
		// Because of this reset, every return to the fragment reloads from page 1 and drops rows
		// added by footer paging.
		orderList.clear();
		adapter.notifyDataSetChanged();
		currentPage = 1;
		refreshType = "1";
		initData();
	}

	private void initData() {
		GoodsAndOrderUtils.getSalerOrder(getActivity(), "4", currentPage,
				GetSalerOrderFragment.this);
	}

	@InjectHttpOk
	public void ok(ResponseEntity entry) {
		String JSONString = entry.getContentAsString();
		try {
			JSONObject jsonObj = new JSONObject(JSONString);
			String status = jsonObj.optString("status");

			// Only key 0 is handled. A reply with any other key leaves the dialog and the
			// indicators open.
			switch (entry.getKey()) {
			case 0:
				loadingUtil.dismissProgressDialog();
				if ("1".equals(refreshType)) {
					// Header completion is posted 500 ms later, while footer completion happens at
					// once.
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
					// A page-1 reply replaces the rows and later pages append. For example, with
					// count 10, footer pulls keep requesting pages until ten rows are held.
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
					// The toast text is fixed; the server's msg only decides whether the toast is
					// shown.
					if (!Tools.isNull(jsonObj.optString("msg"))) {
						ToastUtil.showToast(getActivity(), "获取订单失败");
					}
				}
				break;

			}
		} catch (Exception e) {
			// A parse failure goes through the network-error path, so the dialog and indicator
			// still close and a footer page is rolled back.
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
			currentPage--;
		}
		ToastUtil.showToast(getActivity(), R.string.error_text);
	}

	@Override
	public void onFooterRefresh(PullToRefreshView view) {
		refreshType = "2";
		// For example, with count 12 and 12 rows loaded, the footer shows the no-data toast and
		// closes without sending a request.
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
		// A header pull does not clear the list. ok clears it only when the page-1 reply succeeds,
		// so the old rows stay visible until then.
		currentPage = 1;
		initData();
	}

	@Override
	public void forwardToDetail(int position) {
		Intent intent = new Intent(getActivity(), SalerOrderDetailActivity.class);
		// The detail screen is started without asking for a result, so changes made there show up
		// only through the onResume reload.
		intent.putExtra("order_status", orderList.get(position).getStatus());
		intent.putExtra("orderid", orderList.get(position).getOrderid());
		startActivity(intent);
	}

}
