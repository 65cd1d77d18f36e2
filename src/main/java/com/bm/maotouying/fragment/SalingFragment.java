/*
 * Lists goods from GoodsAndOrderUtils.getSaleGoods with the fixed code "3" in a pull-to-refresh
 * ListView, one page at a time, and opens GoodsDetailsActivity for a tapped item. Each onResume
 * empties the list and requests page 1 again. Header pulls restart at page 1, and footer pulls
 * fetch the next page while the list is shorter than the server's count. The ok and err handlers
 * work off the same currentPage, count and refreshType fields that the pull listeners set before
 * each request.
 */
package com.bm.maotouying.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.android.pc.ioc.inject.InjectHttpErr;
import com.android.pc.ioc.inject.InjectHttpOk;
import com.android.pc.ioc.internet.ResponseEntity;
import com.bm.maotouying.R;
import com.bm.maotouying.activity.GoodsDetailsActivity;
import com.bm.maotouying.adapter.GoodsAdapter;
import com.bm.maotouying.bean.GoodsBean;
import com.bm.maotouying.util.GoodsAndOrderUtils;
import com.bm.maotouying.util.LoadingUtil;
import com.bm.maotouying.util.ToastUtil;
import com.bm.maotouying.util.Tools;
import com.bm.maotouying.view.PullToRefreshView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 出售界面正在出售
 * 
 */
public class SalingFragment extends Fragment implements
		PullToRefreshView.OnFooterRefreshListener, PullToRefreshView.OnHeaderRefreshListener {

	private PullToRefreshView lvGoodsRefresh;
	private ListView lvGoods;
	
	private LoadingUtil loadingUtil;
	private GoodsAdapter adapter;
	private List<GoodsBean> goodsList;
		
	/**
	 * Page requested next, starting at 1; footer pulls increase it before the request and err
	 * decreases it when that request fails.
	 */
	private int currentPage = 1;
	/**
	 * Server-reported total, refreshed on every successful response and checked by
	 * onFooterRefresh.
	 */
	private int count = 0;
	
	/**
	 * Holds "1" after a header pull and "2" after a footer pull; only these two values are ever
	 * assigned, and the handlers use it to pick which indicator to close.
	 */
	private String refreshType = "1";
	
	private void assignViews(View v) {
		lvGoodsRefresh = (PullToRefreshView) v.findViewById(R.id.lv_goods_refresh);
		lvGoods = (ListView) v.findViewById(R.id.lv_goods);
		
		lvGoodsRefresh.setOnFooterRefreshListener(this);
        lvGoodsRefresh.setOnHeaderRefreshListener(this);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_goods, container, false);
		loadingUtil = new LoadingUtil();
		assignViews(view);

		goodsList = new ArrayList<GoodsBean>();
		adapter = new GoodsAdapter(getActivity(), goodsList);
		adapter.setShowStatus(true);
		adapter.setShowWantNums(true);
		lvGoods.setAdapter(adapter);
		
		// Dismissed by ok or err after the first load that onResume starts.
		loadingUtil.showProgressDialog(getActivity());
		
		lvGoods.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View itemView, int pos,
					long id) {
				Intent intent=new Intent(getActivity(),GoodsDetailsActivity.class);
				// The detail screen receives everything it needs in one Bundle, read from the row
				// at pos in goodsList.
				Bundle bundle=new Bundle();
				bundle.putString("name", goodsList.get(pos).getName());//商品名称
				bundle.putString("id", goodsList.get(pos).getId());//商品id
				bundle.putString("type", "0");//不是寄售
				intent.putExtras(bundle);
				startActivity(intent);
			}
		});

		return view;
	}
	
	@Override
	public void onResume() {
		super.onResume();
		goodsList.clear();
		// The list is cleared before reloading, so resuming never appends a second copy of page 1.
		adapter.notifyDataSetChanged();
		currentPage = 1;
		initData();
	}
	
	private void initData() {
		GoodsAndOrderUtils.getSaleGoods(getActivity(), "3", currentPage, this);
	}
	
	@SuppressWarnings("unused")
	@InjectHttpOk
	public void ok(ResponseEntity entry) {
		String JSONString = entry.getContentAsString();
		// Logs the whole response body under the tag "tttt" before parsing.
		Log.i("tttt", JSONString);
         try {
         	JSONObject jsonObj = new JSONObject(JSONString);
         	String status = jsonObj.optString("status");
            // Only key 0 is handled; a response with any other key changes nothing.
            switch (entry.getKey()) {
            case 0:
            	loadingUtil.dismissProgressDialog();
                
                if("1".equals(refreshType)){
        			// Delays closing the header indicator by 500 ms; footer completion is not
        			// delayed.
        			new Handler().postDelayed(new Runnable() {
        				@Override
        				public void run() {
        					lvGoodsRefresh.onHeaderRefreshComplete();
        				}
        			}, 500);
        		}else{
        			lvGoodsRefresh.onFooterRefreshComplete();
        		}
         		
                // "0" is the success status; otherwise a toast appears only when msg is non-empty
                // by Tools.isNull.
                if("0".equals(status)){
                	count = jsonObj.optInt("count");
             		
             		// On page 1 the old rows are dropped first, so a header refresh replaces the
             		// list.
             		if(currentPage == 1){
             			goodsList.clear();
             			adapter.notifyDataSetChanged();
             		}
     				
             		JSONArray array = jsonObj.optJSONArray("data");
             		// Rows are appended only when data holds at least one entry; count is stored
             		// either way.
             		if(array != null && array.length() > 0){
             			goodsList.addAll(GoodsAndOrderUtils.getSaleGoods(array));
             			adapter.notifyDataSetChanged();
             		}
                }else{
            		if(!Tools.isNull(jsonObj.optString("msg"))){
                		ToastUtil.showToast(getActivity(), "获取商品失败");
                	}
            	}
                break;
                 
            }
         } catch (Exception e) {
         	// Any exception while parsing lands here and closes the matching indicator
         	// immediately, then shows the generic error toast.
         	loadingUtil.dismissProgressDialog();
         	if("1".equals(refreshType)){
         		lvGoodsRefresh.onHeaderRefreshComplete();
         	}else{
         		lvGoodsRefresh.onFooterRefreshComplete();
         	}
         	ToastUtil.showToast(getActivity(), R.string.error_text);
         	e.printStackTrace();
         }
	}
	
	@InjectHttpErr
	public void err(ResponseEntity entry) {
		loadingUtil.dismissProgressDialog();
		// Unlike the other handlers, the footer case is tested first, so any value other than "2"
		// closes the header indicator.
		if("2".equals(refreshType)){
			// Stepping back keeps the page number in step with what is actually loaded; a failed
			// page 2 request returns currentPage to 1.
			if(currentPage > 1){
				currentPage--;
			}
			lvGoodsRefresh.onFooterRefreshComplete();
		}else{
			lvGoodsRefresh.onHeaderRefreshComplete();
		}
		ToastUtil.showToast(getActivity(), R.string.error_text);
	}

	@Override
	public void onFooterRefresh(PullToRefreshView view) {
		refreshType = "2";
        
        // Example: count 12 with 10 items loaded requests page 2; at 12 of 12 the toast appears
        // and the footer closes without a request.
        if(goodsList.size() < count){
        	currentPage++;
    		initData();
    	}else{
    		ToastUtil.showToast(getActivity(), R.string.null_shuju);
    		lvGoodsRefresh.onFooterRefreshComplete();
    	}
	}

	@Override
	public void onHeaderRefresh(PullToRefreshView view) {
		refreshType = "1";
        
        currentPage = 1;
		initData();
	}
}
