/*
 * Shows service orders in a paged pull-to-refresh list and opens the service order detail screen
 * for a tapped row or an adapter callback. Paging follows the same rules as the other lists: page
 * 1 on resume and header pull, and the next page on a footer pull while the list holds fewer rows
 * than count. finishRefresh stops the refresh indicator, and both err and the parse-failure path
 * in ok call it.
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

public class AllServeFragment extends Fragment implements PullToRefreshView.OnHeaderRefreshListener,PullToRefreshView.OnFooterRefreshListener,ServeOrderAdapter.OrderCallBack{
	private List<ServeBean> serveList;
	private ServeOrderAdapter adapter;
	private PullToRefreshView lvOrderRefresh;
	private MyListView lvOrder;
	private LoadingUtil loadingUtil;
	/**
	 * Current 1-based page: footer pulls raise it, resume and header pulls reset it, and err
	 * lowers it after a failed footer page.
	 */
	private int currentPage = 1;
	private int count = 0;
	/**
	 * Set by the two refresh callbacks and read by ok, err and finishRefresh. Only "2" counts as a
	 * footer load; any other value is handled as a header refresh.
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
		serveList = new ArrayList<ServeBean>();
		// The adapter gets this fragment as its OrderCallBack, which lets it trigger
		// forwardToDetail.
		adapter = new ServeOrderAdapter(getActivity(), serveList,this);
		lvOrder.setAdapter(adapter);
		lvOrder.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				//跳转到订单详情
				forwardToDetail(position);
			}
		});
		// The dialog is closed by ok, by its catch block or by err.
		loadingUtil.showProgressDialog(getActivity());
		return view;
	}
	

	@Override
	public void onResume() {
		super.onResume();
		// Cleared on every resume so the fresh load starts from an empty list at page 1.
		currentPage = 1;
		serveList.clear();
		adapter.notifyDataSetChanged();
		initData();
	}


	private void initData() {
		// Requests service orders with filter "0" for currentPage; the reply arrives in ok or err.
		GoodsAndOrderUtils.getServeOrder(getActivity(), "0",currentPage,this);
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
					// On success the header indicator stops after 500 ms, but the footer indicator
					// stops right away.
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
					count = jsonObj.optInt("count");
					// A page-1 reply empties the list before new rows are added, so a header
					// refresh does not stack rows.
					if(currentPage == 1){//下拉刷新
						serveList.clear();
						adapter.notifyDataSetChanged();
					}
					// A missing or empty data array updates count but adds nothing.
					JSONArray array = jsonObj.optJSONArray("data");
					if(array != null && array.length() > 0){
						serveList.addAll(GoodsAndOrderUtils.getServeOrder(array));
						adapter.notifyDataSetChanged();
					}
				}else{
					if(!Tools.isNull(jsonObj.optString("msg"))){
						ToastUtil.showToast(getActivity(),"获取订单失败");
					}
				}
				break;
			}
		} catch (Exception e) {
			// A parse failure closes the dialog and stops the indicator, but unlike err it does
			// not step currentPage back.
			loadingUtil.dismissProgressDialog();
			finishRefresh();
			ToastUtil.showToast(getActivity(), R.string.error_text);
			e.printStackTrace();
		}
	}
	
	@InjectHttpErr
	public void err(ResponseEntity entry){
		loadingUtil.dismissProgressDialog();
		// Only a footer failure rolls the page back, and never below 1; for example, a failed pull
		// for page 3 leaves currentPage at 2.
		if("2".equals(refreshType) && currentPage > 1){
			currentPage --;
		}
		finishRefresh();
		ToastUtil.showToast(getActivity(), R.string.error_text);
	}

	/**
	 * Stops the indicator that matches refreshType at once; the 500 ms delay is used only on the
	 * success path.
	 */
	private void finishRefresh(){
		if("2".equals(refreshType)){
			lvOrderRefresh.onFooterRefreshComplete();
		}else{
			lvOrderRefresh.onHeaderRefreshComplete();
		}
	}
	
	@Override
	public void onFooterRefresh(PullToRefreshView view) {
		refreshType = "2";
		// The request is sent only while rows held are fewer than the server total; otherwise the
		// footer indicator is stopped here, because no reply will come.
		if(serveList.size() < count){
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
		Intent intent = new Intent(getActivity(),ServeOrderDetailActivity.class);
		// Reads the row at position from serveList and passes its status and order id to the
		// detail screen.
		intent.putExtra("order_status", serveList.get(position).getStatus());
		intent.putExtra("orderid", serveList.get(position).getOrderid());
		startActivity(intent);
	}
	
}
