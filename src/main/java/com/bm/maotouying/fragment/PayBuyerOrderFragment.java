/*
 * Shows a paged, pull-to-refresh list of buyer orders requested with
 * GoodsAndOrderUtils.getBuyerOrder and type "1", and opens BuyerOrderDetailActivity for a tapped
 * order. onCreateView loads page 1, refresh loads page 1 again each time the fragment becomes
 * visible to the user, and header and footer pulls set refreshType and currentPage before
 * initData. Replies come back through ok or err; both stop the matching indicator, and on failure
 * stopRefresh also steps back a failed next-page request. When the detail screen returns, the
 * opened row is removed or updated in place from the result extras instead of being reloaded.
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
 * @Description  已付款订单
 */
public class PayBuyerOrderFragment extends Fragment implements OrderAdapter.OrderCallBack,
		PullToRefreshView.OnHeaderRefreshListener, PullToRefreshView.OnFooterRefreshListener {
	private MyListView lvOrder;
	private PullToRefreshView lvOrderRefresh;
	private List<OrderBean> orderList;
	private OrderAdapter adapter;
	private LoadingUtil loadingUtil;
	private int currentPage = 1;
	/**
	 * Total number of orders reported by the last successful reply; footer pulls load more only
	 * while orderList is shorter.
	 */
	private int count = 0;
	/**
	 * "1" for a page-1 reload, "2" for the next page; stopRefresh uses it both to pick the
	 * indicator and to decide whether to step the page back.
	 */
	private String refreshType = "1";
	/**
	 * Row opened last; onActivityResult removes or updates the row at this index.
	 */
	private int clickPosition=-1;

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
		loadingUtil.showProgressDialog(getActivity());
		// Loading starts here as well as from setUserVisibleHint, so two page-1 requests can be
		// sent; each reply for page 1 clears the list before adding rows, so their rows are not
		// added twice.
		initData();
		return view;
	}

	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		super.setUserVisibleHint(isVisibleToUser);

		// Each time the page becomes visible, page 1 is requested again; initData sends nothing
		// while getActivity() returns null.
		if (isVisibleToUser) {
			refresh();
		}
	}
	
	/**
	 * 初始化数据
	 */
	private void initData() {
		if (getActivity() != null) {
			GoodsAndOrderUtils.getBuyerOrder(getActivity(), "1", currentPage,
					this);
		}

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
			String status = jsonObj.optString("status");
			switch (entry.getKey()) {
			case 0:
				// Only key 0 is handled; other keys leave the list and the indicators as they are.
				loadingUtil.dismissProgressDialog();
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
					// Page 1 replaces whatever the list held, since header pulls and refresh do
					// not clear it first.
					if (currentPage == 1) {
						orderList.clear();
						adapter.notifyDataSetChanged();
					}

					JSONArray array = jsonObj.optJSONArray("data");
					if ((null != array) && (array.length() > 0)) {
						orderList
								.addAll(GoodsAndOrderUtils.getBuyOrder(array));
						adapter.notifyDataSetChanged();
					}
				} else {
					// The fixed toast appears only when the server's msg passes the Tools.isNull
					// check.
					if (!Tools.isNull(jsonObj.optString("msg"))) {
						ToastUtil.showToast(getActivity(), "获取订单失败");
					}
				}
				break;

			default:
				break;
			}
		} catch (Exception e) {
			loadingUtil.dismissProgressDialog();
			e.printStackTrace();
			stopRefresh();
			ToastUtil.showToast(getActivity(), R.string.error_text);
		}
	}

	/**
	 * Footer mode also steps currentPage back, so err and the exception path in ok both return it
	 * to the last loaded page, e.g. a failed request for page 3 leaves currentPage at 2.
	 */
	private void stopRefresh() {
		if ("1".equals(refreshType)) {
			lvOrderRefresh.onHeaderRefreshComplete();
		} else {
			lvOrderRefresh.onFooterRefreshComplete();
			currentPage--;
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
		stopRefresh();
		ToastUtil.showToast(getActivity(), R.string.error_text);
	}

	@Override
	public void onFooterRefresh(PullToRefreshView view) {
		refreshType = "2";
		// When all count orders are loaded, no request is sent, so the footer indicator is stopped
		// here.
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
	 * Same reset as a header pull; ok then stops the header indicator because refreshType is "1".
	 */
	public void refresh() {
		refreshType = "1";
		currentPage = 1;
		initData();
	}

	/**
	 * 跳转到订单详情
	 */
	@Override
	public void forwardToDetail(int position) {
		clickPosition=position;
		
		Intent intent = new Intent(getActivity(),BuyerOrderDetailActivity.class);
		// The detail screen gets the raw status code, the group id and the order id.
		intent.putExtra("order_status", orderList.get(position).getStatusNum());
		intent.putExtra("groupid", orderList.get(position).getGroupid());
		intent.putExtra("orderid", orderList.get(position).getOrderid());
		// Request code 0 is matched in onActivityResult.
		startActivityForResult(intent, 0);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only an OK result that carries data changes the list. isdelete "true" removes the row;
		// otherwise the status code, the display status from getBuyerOrderStatus and the total
		// price are written back into the row.
		if ((requestCode == 0) && (resultCode == Activity.RESULT_OK) && (data !=null)) {
			String orderStaus = data.getStringExtra("order_status");
			String totalPrice = data.getStringExtra("total_price");
			String isdelete = data.getStringExtra("isdelete");
			
			if ("true".equals(isdelete)) {
				orderList.remove(clickPosition);
			}else {
				orderList.get(clickPosition).setStatusNum(orderStaus);
				orderList.get(clickPosition).setStatus(GoodsAndOrderUtils.getBuyerOrderStatus(orderStaus));
				orderList.get(clickPosition).setTotalPrice(totalPrice);
			}
			
			adapter.notifyDataSetChanged();
		}
	}
	
}
