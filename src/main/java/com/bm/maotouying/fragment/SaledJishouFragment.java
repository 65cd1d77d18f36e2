/*
 * Shows a paged, pull-to-refresh list of goods fetched by GoodsAndOrderUtils.getJiShouGoods with
 * the fixed code "7", and opens JimaiXiangqingActivity with the tapped item's id. Every resume
 * clears the list and reloads page 1. A header pull also reloads page 1, while a footer pull asks
 * for the next page only while fewer items are held than the server's reported count. The injected
 * ok and err handlers share currentPage, count and refreshType with the pull listeners.
 * refreshType tells the handlers which indicator to close, and err rolls the page back after a
 * failed footer load.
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
import android.widget.ListView;

import com.android.pc.ioc.inject.InjectHttpErr;
import com.android.pc.ioc.inject.InjectHttpOk;
import com.android.pc.ioc.internet.ResponseEntity;
import com.bm.maotouying.R;
import com.bm.maotouying.activity.JimaiXiangqingActivity;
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
 * 寄售界面已出售
 * 
 */
public class SaledJishouFragment extends Fragment implements
		PullToRefreshView.OnFooterRefreshListener, PullToRefreshView.OnHeaderRefreshListener {

	private PullToRefreshView lvGoodsRefresh;
	private ListView lvGoods;
	
	private LoadingUtil loadingUtil;
	private GoodsAdapter adapter;
	private List<GoodsBean> goodsList;
		
	/**
	 * 1-based page number sent with each request; a footer pull raises it before requesting, and
	 * err lowers it again if that request fails.
	 */
	private int currentPage = 1;
	/**
	 * Total item count as last reported by the server; compared with goodsList.size() to decide
	 * whether another page exists.
	 */
	private int count = 0;
	
	/**
	 * "1" marks a header pull or a reload from page 1, and "2" marks a footer pull; the response
	 * handlers read it to close the matching indicator. It starts as "1", so the first load closes
	 * the header.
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
		
		lvGoods.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View itemView, int pos,
					long id) {
				Intent intent=new Intent(getActivity(),JimaiXiangqingActivity.class);
				// pos indexes goodsList directly, which works because the adapter was built on
				// this same list.
				intent.putExtra("id", goodsList.get(pos).getId());
				startActivity(intent);
			}
		});
		
		// The dialog opened here is dismissed by ok or err when the load started in onResume
		// returns.
		loadingUtil.showProgressDialog(getActivity());

		return view;
	}
	
	@Override
	public void onResume() {
		super.onResume();
		// Clearing before the request means returning to this screen always shows a fresh first
		// page. refreshType keeps its last value, so the indicator closed afterwards follows the
		// most recent pull.
		goodsList.clear();
		adapter.notifyDataSetChanged();
		currentPage = 1;
		initData();
	}
	
	private void initData() {
		GoodsAndOrderUtils.getJiShouGoods(getActivity(), "7", currentPage, this);
	}
	
	@SuppressWarnings("unused")
	@InjectHttpOk
	public void ok(ResponseEntity entry) {
		String JSONString = entry.getContentAsString();
         try {
         	JSONObject jsonObj = new JSONObject(JSONString);
         	String status = jsonObj.optString("status");
            // Only responses with key 0 are handled; any other key leaves the list, dialog and
            // indicators untouched.
            switch (entry.getKey()) {
            case 0:
            	loadingUtil.dismissProgressDialog();
                
                if("1".equals(refreshType)){
        			// The header indicator closes half a second after the response, while the
        			// footer indicator closes at once.
        			new Handler().postDelayed(new Runnable() {
        				@Override
        				public void run() {
        					lvGoodsRefresh.onHeaderRefreshComplete();
        				}
        			}, 500);
        		}else{
        			lvGoodsRefresh.onFooterRefreshComplete();
        		}
         		
                // A status of "0" counts as success; any other status only shows a toast, and only
                // when Tools.isNull does not flag msg.
                if("0".equals(status)){
                	count = jsonObj.optInt("count");
             		
             		// A first-page response replaces the list instead of appending to it, so a
             		// header pull does not duplicate rows.
             		if(currentPage == 1){
             			goodsList.clear();
             			adapter.notifyDataSetChanged();
             		}
     				
             		JSONArray array = jsonObj.optJSONArray("data");
             		// A missing or empty data array leaves the list as it is, though count has
             		// already been updated.
             		if(array != null && array.length() > 0){
             			goodsList.addAll(GoodsAndOrderUtils.getJishouGoods(array));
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
         	// Reached when the body is not JSON or parsing throws; here the indicator closes
         	// without the 500 ms delay.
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
		if("1".equals(refreshType)){
			lvGoodsRefresh.onHeaderRefreshComplete();
		}else{
			lvGoodsRefresh.onFooterRefreshComplete();
			// Undoing the increment from onFooterRefresh lets the next footer pull retry the same
			// page; for example, a failed request for page 3 leaves currentPage at 2.
			if(currentPage > 1){
				currentPage--;
			}
		}
		ToastUtil.showToast(getActivity(), R.string.error_text);
	}

	@Override
	public void onFooterRefresh(PullToRefreshView view) {
		refreshType = "2";
        
        // Example: with count 25 and 20 items loaded, this requests page 2; once 5 more are added
        // the list holds 25, and the next pull only shows the no-more-data toast.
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
