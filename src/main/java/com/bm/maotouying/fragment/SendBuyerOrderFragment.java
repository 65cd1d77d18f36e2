/*
 * Shows buyer orders fetched by GoodsAndOrderUtils.getBuyerOrder with the fixed code "2", with
 * pull-to-refresh paging like the goods lists, and opens BuyerOrderDetailActivity for a row. The
 * first page is requested once, in onCreateView, not on every resume. When the detail screen
 * returns RESULT_OK, onActivityResult edits or removes only the row remembered in clickPosition
 * instead of reloading. forwardToDetail is reached both from a row tap and from OrderAdapter,
 * through the OrderCallBack this fragment passes to it.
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
 * 购买中心：待发货买家订单
 * 
 */
public class SendBuyerOrderFragment extends Fragment implements OrderAdapter.OrderCallBack,
		PullToRefreshView.OnHeaderRefreshListener, PullToRefreshView.OnFooterRefreshListener {

	private PullToRefreshView lvOrderRefresh;
	private MyListView lvOrder;
	
	private LoadingUtil loadingUtil;
	private OrderAdapter adapter;
	private List<OrderBean> orderList;
	
	/**
	 * 1-based page index; footer pulls increase it before requesting and err decreases it after a
	 * failed footer request.
	 */
	private int currentPage = 1;
	/**
	 * Server-reported total from the last successful response; footer pulls stop once orderList
	 * reaches it.
	 */
	private int count = 0;
	
	/**
	 * "1" for a header pull or the initial load, "2" for a footer pull; read by ok and
	 * completeRefresh to close the matching indicator.
	 */
	private String refreshType = "1";
	
	/**
	 * Index of the row last opened in the detail screen, so onActivityResult knows which order to
	 * change; -1 until a row is opened.
	 */
	private int clickPosition = -1;
	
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
		// Passing this as the OrderCallBack lets the adapter call forwardToDetail from inside a
		// row.
		adapter = new OrderAdapter(getActivity(), orderList, this);
		lvOrder.setAdapter(adapter);
		
		lvOrder.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View itemView, int pos,
					long id) {
				forwardToDetail(pos);
			}
		});
		
		loadingUtil.showProgressDialog(getActivity());
		// Page 1 is set before the single initial request; later reloads come only from header
		// pulls.
		currentPage = 1;
		initData();

		return view;
	}
	
	private void initData() {
		GoodsAndOrderUtils.getBuyerOrder(getActivity(), "2", currentPage, this);
	}
	
	@SuppressWarnings("unused")
	@InjectHttpOk
	public void ok(ResponseEntity entry) {
		String JSONString = entry.getContentAsString();
         try {
         	JSONObject jsonObj = new JSONObject(JSONString);
         	String status = jsonObj.optString("status");
            // Only key 0 is handled; other keys leave the list and indicators as they are.
            switch (entry.getKey()) {
            case 0:
            	loadingUtil.dismissProgressDialog();
                
                if("1".equals(refreshType)){
        			// The header indicator closes 500 ms after the response, while the footer
        			// indicator closes immediately.
        			new Handler().postDelayed(new Runnable() {
        				@Override
        				public void run() {
        					lvOrderRefresh.onHeaderRefreshComplete();
        				}
        			}, 500);
        		}else{
        			lvOrderRefresh.onFooterRefreshComplete();
        		}
         		
                // Status "0" is success; otherwise a toast shows only when Tools.isNull does not
                // flag msg.
                if("0".equals(status)){
                	count = jsonObj.optInt("count");
             		
             		// A page-1 response clears the old orders first, so a header refresh replaces
             		// the list.
             		if(currentPage == 1){
             			orderList.clear();
             			adapter.notifyDataSetChanged();
             		}
     				
             		JSONArray array = jsonObj.optJSONArray("data");
             		if(array != null && array.length() > 0){
             			orderList.addAll(GoodsAndOrderUtils.getBuyOrder(array));
             			adapter.notifyDataSetChanged();
             		}
                }else{
            		if(!Tools.isNull(jsonObj.optString("msg"))){
                		ToastUtil.showToast(getActivity(), "获取订单失败");
                	}
            	}
                break;
                 
            }
         } catch (Exception e) {
         	loadingUtil.dismissProgressDialog();
         	// Parsing failures close the indicator through completeRefresh, which has no delay.
         	completeRefresh();
         	ToastUtil.showToast(getActivity(), R.string.error_text);
         	e.printStackTrace();
         }
	}
	
	@InjectHttpErr
	public void err(ResponseEntity entry) {
		loadingUtil.dismissProgressDialog();
		// Only a failed footer load steps the page back, so the next pull retries it; for example,
		// a failed page 2 request leaves currentPage at 1.
		if("2".equals(refreshType) && currentPage > 1){
			currentPage--;
		}
		completeRefresh();
		ToastUtil.showToast(getActivity(), R.string.error_text);
	}

	/**
	 * Closes whichever indicator refreshType names, straight away; the error paths use this, while
	 * ok delays header completion itself.
	 */
	private void completeRefresh() {
		if("1".equals(refreshType)){
			lvOrderRefresh.onHeaderRefreshComplete();
		}else{
			lvOrderRefresh.onFooterRefreshComplete();
		}
	}

	@Override
	public void onFooterRefresh(PullToRefreshView view) {
		refreshType = "2";
        
        // Example: count 15 with 10 orders loaded requests page 2; at 15 of 15 only the
        // no-more-data toast shows.
        if(orderList.size() < count){
        	currentPage++;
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
		clickPosition = position;
		Intent intent = new Intent(getActivity(), BuyerOrderDetailActivity.class);
		// Status number, group id and order id come from the row at position; request code 0 is
		// the one onActivityResult checks for.
		intent.putExtra("order_status", orderList.get(position).getStatusNum());
		intent.putExtra("groupid", orderList.get(position).getGroupid());
		intent.putExtra("orderid", orderList.get(position).getOrderid());
		startActivityForResult(intent, 0);
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only RESULT_OK for request code 0 is applied; a cancelled or dataless return leaves the
		// list unchanged.
		if(requestCode == 0 && resultCode == Activity.RESULT_OK){
			if(data != null){
				String orderStaus = data.getStringExtra("order_status");
				String totalPrice = data.getStringExtra("total_price");
				String isdelete = data.getStringExtra("isdelete");
				
				// isdelete "true" removes the row, shifting later rows down by one. Otherwise the
				// row takes the returned status number, its display text from getBuyerOrderStatus,
				// and the returned total price.
				if("true".equals(isdelete)){
					orderList.remove(clickPosition);
				}else{
					orderList.get(clickPosition).setStatusNum(orderStaus);
					orderList.get(clickPosition).setStatus(GoodsAndOrderUtils.getBuyerOrderStatus(orderStaus));
					orderList.get(clickPosition).setTotalPrice(totalPrice);
				}
				adapter.notifyDataSetChanged();
			}
		}
	}
}
