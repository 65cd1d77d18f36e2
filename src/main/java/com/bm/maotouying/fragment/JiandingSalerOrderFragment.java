/*
 * Shows a paged, pull-to-refresh list of seller orders requested through
 * GoodsAndOrderUtils.getSalerOrder with type "3", and opens SalerOrderDetailActivity for a tapped
 * row. onResume, a header pull or a footer pull sets refreshType and currentPage, then initData
 * sends the request with this fragment as the callback, and the framework answers through ok or
 * err. refreshType "1" means page 1 replaces the list and the header indicator is stopped; "2"
 * means the next page is appended and the footer indicator is stopped. The count from the last
 * successful reply decides whether a footer pull asks for another page.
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

public class JiandingSalerOrderFragment extends Fragment implements OrderAdapter.OrderCallBack,
		PullToRefreshView.OnHeaderRefreshListener, PullToRefreshView.OnFooterRefreshListener {
	private MyListView lvOrder;
	private PullToRefreshView lvOrderRefresh;
	private List<OrderBean> orderList;
	private OrderAdapter adapter;
	private LoadingUtil loadingUtil;
	/**
	 * Page sent with the next request, starting at 1; footer pulls increment it before sending,
	 * while header pulls and onResume reset it to 1.
	 */
	private int currentPage = 1;
	/**
	 * Total number of orders reported by the last successful reply; while it is still 0, a footer
	 * pull sends no request.
	 */
	private int count = 0;
	/**
	 * "1" for a page-1 reload, "2" for loading the next page; ok, err and stopRefresh use it to
	 * pick which indicator to stop.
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
		View view = inflater.inflate(R.layout.fragment_order, container,
				false);

		loadingUtil = new LoadingUtil();
		assignViews(view); // 初始化

		orderList = new ArrayList<OrderBean>();
		adapter = new OrderAdapter(getActivity(), orderList, this);
		lvOrder.setAdapter(adapter);
		
		lvOrder.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
									long id) {
				forwardToDetail(position);
			}
		});
		// This dialog is dismissed in ok or err, once the request started from onResume is
		// answered.
		loadingUtil.showProgressDialog(getActivity());
		return view;
	}

	@Override
	public void onResume() {
		super.onResume();
		// The list is emptied and requested again on every resume. The request restarts at page 1
		// so ok replaces the list.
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
		GoodsAndOrderUtils.getSalerOrder(getActivity(), "3", currentPage,
				this);
	}

	/**
	 * Ioc框架，解析返回的数据
	 * 
	 * @param entry
	 *            json数据
	 */
	@InjectHttpOk
	public void ok(ResponseEntity entry) {
		String JSONString = entry.getContentAsString();
		try {
			JSONObject jsonObj = new JSONObject(JSONString);
			// Only key 0 is handled; a reply with any other key is parsed but changes nothing, not
			// even the refresh indicators.
			String status = jsonObj.optString("status");
			switch (entry.getKey()) {
			case 0:
				loadingUtil.dismissProgressDialog();
				if ("1".equals(refreshType)) {
					// The header indicator is stopped after a 500 ms delay, while the footer
					// indicator stops at once.
					new Handler().postDelayed(new Runnable() {

						@Override
						public void run() {
							lvOrderRefresh.onHeaderRefreshComplete();
						}
					}, 500);

				} else {
					lvOrderRefresh.onFooterRefreshComplete();
				}
				// Status "0" marks success, and count is taken again from every successful page.
				if ("0".equals(status)) {
					count = jsonObj.optInt("count");
					// Header pulls do not clear the list before sending, so this clear makes page
					// 1 replace the rows instead of being appended after them.
					if (currentPage == 1) {
						orderList.clear();
						adapter.notifyDataSetChanged();
					}

					JSONArray array = jsonObj.optJSONArray("data");
					if ((null != array) && (array.length() > 0)) {
						orderList
								.addAll(GoodsAndOrderUtils.getSalerOrder(array));
						adapter.notifyDataSetChanged();
					}
				} else {
					// The toast text is fixed; the server's msg is only checked with Tools.isNull
					// to decide whether to show it.
					if (!Tools.isNull(jsonObj.optString("msg"))) {
						ToastUtil.showToast(getActivity(), "获取订单失败");
					}
				}
				break;

			default:
				break;
			}
		} catch (Exception e) {
			// A body that is not JSON lands here; currentPage keeps the page that was requested.
			loadingUtil.dismissProgressDialog();
			stopRefresh();
			ToastUtil.showToast(getActivity(), R.string.error_text);
			e.printStackTrace();
		}
	}

	private void stopRefresh() {
		if ("1".equals(refreshType)) {
			lvOrderRefresh.onHeaderRefreshComplete();
		} else {
			lvOrderRefresh.onFooterRefreshComplete();
		}
	}

	/**
	 * Ioc框架，错误提示信息
	 * 
	 * @param entry
	 */
	@InjectHttpErr
	public void err(ResponseEntity entry) {
		loadingUtil.dismissProgressDialog();
		// A failed footer load steps currentPage back, e.g. page 3 fails, currentPage returns to
		// 2, and the next footer pull asks for page 3 again.
		if (!"1".equals(refreshType)) {
			currentPage--;
		}
		stopRefresh();
		ToastUtil.showToast(getActivity(), R.string.error_text);
	}

	@Override
	public void onFooterRefresh(PullToRefreshView view) {
		refreshType = "2";
		// When all count orders are loaded, no request is sent, so ok will not run and the footer
		// indicator has to be stopped here.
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

	/**
	 * 跳转到订单详情
	 */
	@Override
	public void forwardToDetail(int position) {
		Intent intent = new Intent(getActivity(), SalerOrderDetailActivity.class);
		// The detail screen gets the row's status and order id, read from orderList at the clicked
		// position.
		intent.putExtra("order_status", orderList.get(position).getStatus());
		intent.putExtra("orderid", orderList.get(position).getOrderid());
		startActivity(intent);
	}
}
