/*
 * Shows the user's service orders in a paged pull-to-refresh list and opens the service order
 * detail screen for a tapped row. onResume empties the list and requests page 1, a top pull
 * reloads page 1, and a bottom pull requests the next page while fewer rows are held than the
 * server's count. GoodsAndOrderUtils sends each request with this fragment as receiver, and the
 * annotated ok and err callbacks close the dialog, end the active indicator and update serveList.
 * currentPage, count and refreshType are written by the request starters and read by the
 * callbacks, so they must be set before initData is called.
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

public class PayServeFragment extends Fragment implements PullToRefreshView.OnHeaderRefreshListener,
		PullToRefreshView.OnFooterRefreshListener, ServeOrderAdapter.OrderCallBack {

	private PullToRefreshView lvOrderRefresh;
	private MyListView lvOrder;
	private ServeOrderAdapter adapter;
	private List<ServeBean> serveList;
	/**
	 * 1-based page index: raised before a footer load and stepped back by err after a failed one.
	 */
	private int currentPage = 1;
	/**
	 * Server-reported total. Footer pulls request more only while serveList holds fewer rows than
	 * this, so with 0 no extra page is fetched.
	 */
	private int count = 0;
	/**
	 * "1" means a page-1 (header) load and "2" a footer load; the callbacks use it to pick the
	 * indicator to finish.
	 */
	private String refreshType = "1";// 刷新类型
	private LoadingUtil loadingUtil;

	private void assignViews(View v) {
		lvOrderRefresh = (PullToRefreshView) v.findViewById(R.id.lv_order_refresh);
		lvOrder = (MyListView) v.findViewById(R.id.lv_order);
		lvOrderRefresh.setOnFooterRefreshListener(this);
		lvOrderRefresh.setOnHeaderRefreshListener(this);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.fragment_order, container,
				false);
		loadingUtil = new LoadingUtil();
		assignViews(v);
		serveList = new ArrayList<ServeBean>();
		// The adapter shares serveList, so edits become visible after notifyDataSetChanged.
		// Passing this lets the adapter call forwardToDetail.
		adapter = new ServeOrderAdapter(getActivity(), serveList, this);
		lvOrder.setAdapter(adapter);
		lvOrder.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				forwardToDetail(position);
			}
		});
		// Shown once when the view is created; ok or err closes it.
		loadingUtil.showProgressDialog(getActivity());
		return v;
	}

	@Override
	public void onResume() {
		super.onResume();
		// Clearing before the reload avoids showing page 1 twice when the fragment resumes, for
		// example after the detail screen.
		serveList.clear();
		adapter.notifyDataSetChanged();
		currentPage = 1;
		refreshType = "1";
		initData();
	}

	/**
	 * 初始化数据
	 */
	private void initData() {
		// The fragment is the receiver, so the reply arrives in ok or err.
		GoodsAndOrderUtils.getServeOrder(getActivity(), "1",
				currentPage, this);
	}

	@InjectHttpOk
	public void ok(ResponseEntity entry) {

		String JSONString = entry.getContentAsString();
		try {
			JSONObject jsonObj = new JSONObject(JSONString);
			String status = jsonObj.optString("status");

			// Only key 0 is processed; other keys leave the dialog and indicators untouched.
			switch (entry.getKey()) {
				case 0:
					loadingUtil.dismissProgressDialog();
					if ("1".equals(refreshType)) {
						// Header completion waits 500 ms; footer completion is immediate.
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
						// A page-1 reply replaces the rows and later pages append. For example,
						// after a header pull the earlier pages stay on screen until this branch
						// clears them.
						if (currentPage == 1) {
							serveList.clear();
							adapter.notifyDataSetChanged();
						}
						JSONArray array = jsonObj.optJSONArray("data");
						if (array != null && array.length() > 0) {
							serveList.addAll(GoodsAndOrderUtils
									.getServeOrder(array));
							adapter.notifyDataSetChanged();
						}
					} else {
						// A non-zero status shows a fixed failure toast, and only when msg is
						// non-empty.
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
			// A body that does not parse is handled as a failed request.
			err(entry);
			e.printStackTrace();
		}
	}

	@InjectHttpErr
	public void err(ResponseEntity entry) {
		loadingUtil.dismissProgressDialog();
		// Only a footer failure lowers currentPage, so the next bottom pull asks for the same page
		// again. For example, a failed page 3 leaves currentPage at 2. Any other refreshType ends
		// the header indicator.
		if ("2".equals(refreshType)) {
			currentPage--;
			lvOrderRefresh.onFooterRefreshComplete();
		} else {
			lvOrderRefresh.onHeaderRefreshComplete();
		}
		ToastUtil.showToast(getActivity(), R.string.error_text);
		
	}

	// 滑动到底部更新数据
	@Override
	public void onFooterRefresh(PullToRefreshView view) {
		refreshType = "2";
		// With count 12 and 10 rows held, the page is raised and fetched. With 12 held, a toast is
		// shown and the footer indicator is closed here, because no request will close it.
		if (serveList.size() < count) {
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
		// No clearing happens here; ok drops the old rows when the page-1 reply arrives.
		refreshType = "1";
		currentPage = 1;
		initData();
	}

	@Override
	public void forwardToDetail(int position) {
		Intent intent = new Intent(getActivity(),
				ServeOrderDetailActivity.class);
		// position indexes serveList directly; the row's status and order id are passed as extras.
		intent.putExtra("order_status", serveList.get(position).getStatus());
		intent.putExtra("orderid", serveList.get(position).getOrderid());
		startActivity(intent);
	}
}
