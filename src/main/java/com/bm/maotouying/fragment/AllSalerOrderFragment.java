/*
 * Lists seller orders in a paged pull-to-refresh list and opens the seller order detail screen for
 * a tapped row. Resume and header pulls fetch page 1, and footer pulls fetch the next page while
 * fewer rows are held than count. ok replaces or appends rows and err rolls back a failed footer
 * page. The adapter can also call forwardToDetail, so row clicks and adapter events reach the
 * detail screen by the same path.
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

public class AllSalerOrderFragment extends Fragment implements OrderAdapter.OrderCallBack,PullToRefreshView.OnHeaderRefreshListener,PullToRefreshView.OnFooterRefreshListener{
	private List<OrderBean> orderList;
	private OrderAdapter adapter;
	private PullToRefreshView lvOrderRefresh;
	private MyListView lvOrder;
	private LoadingUtil loadingUtil;
	/**
	 * Page of the last request; it is raised before a footer request and lowered again if that
	 * request fails.
	 */
	private int currentPage = 1;
	private int count = 0;
	/**
	 * "1" for header loads and "2" for footer loads; ok and err read it to choose which indicator
	 * to stop.
	 */
	private String refreshType = "1";
	private void assignViews(View v){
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
		// Passing this as OrderCallBack lets the adapter call forwardToDetail.
		adapter = new OrderAdapter(getActivity(), orderList,this);
		lvOrder.setAdapter(adapter);
		lvOrder.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				//跳转到订单详情
				forwardToDetail(position);
			}
		});
		// The progress dialog stays up until the first ok or err.
		loadingUtil.showProgressDialog(getActivity());
		return view;
	}
	

	@Override
	public void onResume() {
		super.onResume();
		// Emptied on each resume before reloading, so no duplicates build up. currentPage starts
		// again from the first page.
		orderList.clear();
		adapter.notifyDataSetChanged();
		currentPage = 1;
		initData();
	}


	private void initData() {
		// Sends status filter "0" and the current page; the reply is routed to ok or err.
		GoodsAndOrderUtils.getSalerOrder(getActivity(), "0",currentPage,this);
	}
	
	@InjectHttpOk
	public void ok(ResponseEntity entry){
		String JSONString = entry.getContentAsString();
		try {
			JSONObject jsonObj = new JSONObject(JSONString);
			String status = jsonObj.optString("status");
			switch (entry.getKey()) {
			case 0:
				loadingUtil.dismissProgressDialog();
				if("1".equals(refreshType)){
					// The header completion is posted 500 ms later through a Handler bound to the
					// looper of the thread running ok.
					new Handler().postDelayed(new Runnable() {
						@Override
						public void run() {
							lvOrderRefresh.onHeaderRefreshComplete();
						}
					},500);
				}else{
					lvOrderRefresh.onFooterRefreshComplete();
				}
				if ("0".equals(status)) {
					// count is read before rows are added, so the next footer check compares
					// against the newest total.
					count = jsonObj.optInt("count");
					// A page-1 reply clears the list first, so a header refresh replaces rows
					// instead of duplicating them.
					if(currentPage == 1){//下拉刷新
						orderList.clear();
						adapter.notifyDataSetChanged();
					}
					JSONArray array = jsonObj.optJSONArray("data");
					if(array != null && array.length() > 0){
						orderList.addAll(GoodsAndOrderUtils.getSalerOrder(array));
						adapter.notifyDataSetChanged();
					}
				}else{
					// The fixed failure toast shows only when Tools.isNull rejects msg; a failed
					// status without msg changes nothing visible.
					if(!Tools.isNull(jsonObj.optString("msg"))){
						ToastUtil.showToast(getActivity(),"获取订单失败");
					}
				}
				break;
			}
		} catch (Exception e) {
			// Parse failures take the same path as network errors.
			err(entry);
			e.printStackTrace();
		}
	}
	
	@InjectHttpErr
	public void err(ResponseEntity entry){
		loadingUtil.dismissProgressDialog();
		if("1".equals(refreshType)){
			lvOrderRefresh.onHeaderRefreshComplete();
		}else{
			lvOrderRefresh.onFooterRefreshComplete();
			// Undoing the raise from onFooterRefresh means a retry asks for the page that failed,
			// not the one after it.
			if(currentPage > 1){
				currentPage --;
			}
		}
		ToastUtil.showToast(getActivity(), R.string.error_text);
	}
	
	@Override
	public void onFooterRefresh(PullToRefreshView view) {
		refreshType = "2";
		// Example: count 12 with 12 rows held shows the no-data toast and sends no request; with
		// 10 rows held, currentPage rises to 2 and loads.
		if(orderList.size() < count){
			currentPage ++;
			initData();
		}else{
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
		//跳转到订单详情
		Intent intent = new Intent(getActivity(),SalerOrderDetailActivity.class);
		// position indexes orderList directly, so it must match the adapter's row order. The
		// detail screen receives order_status and orderid as extras.
		intent.putExtra("order_status", orderList.get(position).getStatus());
		intent.putExtra("orderid", orderList.get(position).getOrderid());
		startActivity(intent);
	}
	
}
