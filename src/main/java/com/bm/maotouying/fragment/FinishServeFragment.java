/*
 * Shows finished service orders in a pull-to-refresh list backed by ServeBean rows, loaded through
 * GoodsAndOrderUtils.getServeOrder with the argument "4". Views and the progress dialog are set up
 * in onCreateView, and each onResume clears the list and reloads page 1. Because of this,
 * returning from the detail screen shows fresh data. Header pulls reload page 1, and footer pulls
 * append pages while the list is shorter than the server's count. Replies come in through the
 * annotated ok and err methods, and refreshType chooses which refresh animation to end.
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
import com.bm.maotouying.activity.ServeOrderDetailActivity;
import com.bm.maotouying.adapter.ServeOrderAdapter;
import com.bm.maotouying.bean.ServeBean;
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
 * 已完成的服务订单
 */
public class FinishServeFragment extends Fragment implements PullToRefreshView.OnHeaderRefreshListener, PullToRefreshView.OnFooterRefreshListener, ServeOrderAdapter.OrderCallBack {
	private PullToRefreshView lvOrderRefresh;
	private MyListView lvOrder;
	private List<ServeBean> serveList;
	private ServeOrderAdapter adapter;
	private LoadingUtil loadingUtil;
	/**
	 * currentPage holds the page last requested; count holds the total from the last successful
	 * reply.
	 */
	private int currentPage = 1, count = 0;
	/**
	 * "1" stands for a first-page load or header pull and "2" for a footer pull.
	 */
	private String refreshType = "1";

	private void assignViews(View v) {
		lvOrderRefresh = (PullToRefreshView) v.findViewById(R.id.lv_order_refresh);
		lvOrder = (MyListView) v.findViewById(R.id.lv_order);

		lvOrderRefresh.setOnFooterRefreshListener(this);
		lvOrderRefresh.setOnHeaderRefreshListener(this);
	}

	/**
	 * The adapter shares serveList, so edits to that list show after notifyDataSetChanged; no
	 * request is sent until onResume.
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_order, container, false);
		loadingUtil = new LoadingUtil();

		assignViews(view);

		serveList = new ArrayList<ServeBean>();
		adapter = new ServeOrderAdapter(getActivity(), serveList, this);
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
		// Clearing first keeps rows from an earlier visit off screen while page 1 is being
		// fetched.
		super.onResume();
		serveList.clear();
		adapter.notifyDataSetChanged();

		// the list was emptied, so reload from the first page
		currentPage = 1;
		initData();
	}

	private void initData() {
		// Handing over this routes the reply to the annotated ok and err methods below.
		GoodsAndOrderUtils.getServeOrder(getActivity(), "4", currentPage, this);
	}

	@InjectHttpOk
	public void ok(ResponseEntity entry) {
		String JSONString = entry.getContentAsString();
		try {
			JSONObject jsonObj = new JSONObject(JSONString);
			String status = jsonObj.optString("status");
			// Replies with a key other than 0 are ignored entirely, including the dialog and the
			// refresh animation.
			switch (entry.getKey()) {
				case 0: {
					loadingUtil.dismissProgressDialog();

					// A header refresh finishes after a 500 ms delay, and a footer refresh
					// finishes at once.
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
						// A first-page reply replaces the rows; later pages are added after the
						// existing ones.
						if (currentPage == 1) {
							serveList.clear();
							adapter.notifyDataSetChanged();
						}

						JSONArray array = jsonObj.optJSONArray("data");
						// A missing or empty data array leaves the rows alone while count is still
						// updated.
						if (array != null && array.length() > 0) {
							serveList.addAll(GoodsAndOrderUtils.getServeOrder(array));
							adapter.notifyDataSetChanged();
						}
					} else {
						// The failure toast appears for a non-"0" status only when Tools.isNull
						// rejects msg.
						if (!Tools.isNull(jsonObj.optString("msg"))) {
							ToastUtil.showToast(getActivity(), "获取订单失败");
						}
					}
				}
				break;
			}
		} catch (Exception e) {
			// A parse failure ends the animation but leaves currentPage as it was.
			loadingUtil.dismissProgressDialog();
			finishRefresh();
			ToastUtil.showToast(getActivity(), R.string.error_text);
			e.printStackTrace();
		}
	}

	private void finishRefresh() {
		if ("1".equals(refreshType)) {
			lvOrderRefresh.onHeaderRefreshComplete();
		} else {
			lvOrderRefresh.onFooterRefreshComplete();
		}
	}

	@InjectHttpErr
	public void err(ResponseEntity entry) {
		loadingUtil.dismissProgressDialog();
		// Rolling the page back on a failed footer load means the next pull asks for that page
		// again; for example, a failure on page 2 resets currentPage to 1. A header failure keeps
		// page 1.
		if ("2".equals(refreshType) && currentPage > 1) {
			currentPage--;
		}
		finishRefresh();
		ToastUtil.showToast(getActivity(), R.string.error_text);
	}

	@Override
	public void onFooterRefresh(PullToRefreshView view) {
		refreshType = "2";

		// Example: with count 8 and 8 rows loaded, 8 < 8 is false, so no request is sent and the
		// footer animation is ended here.
		if (serveList.size() < count) {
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
		Intent intent = new Intent(getActivity(), ServeOrderDetailActivity.class);
		intent.putExtra("order_status", serveList.get(position).getStatus());
		intent.putExtra("orderid", serveList.get(position).getOrderid());
		startActivity(intent);
	}
}
