/*
 * Shows a pull-to-refresh, paged list of goods from GoodsAndOrderUtils.getJiShouGoods with the
 * fixed code "6", and opens JimaiXiangqingActivity with only the tapped item's id. Each onResume
 * resets to page 1 and reloads. Header pulls do the same, and footer pulls request further pages
 * until the list reaches the server's count. The ok and err handlers use refreshType, which the
 * pull listeners set, to close the right indicator; err also undoes a footer page increment.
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
 * 寄售界面正在寄售
 * 
 */
public class SalingJishouFragment extends Fragment implements
		PullToRefreshView.OnFooterRefreshListener, PullToRefreshView.OnHeaderRefreshListener {

	private PullToRefreshView lvGoodsRefresh;
	private ListView lvGoods;
	
	private LoadingUtil loadingUtil;
	private GoodsAdapter adapter;
	private List<GoodsBean> goodsList;
		
	/**
	 * Next page to request, 1-based; incremented by footer pulls and decremented by err after a
	 * failed footer request.
	 */
	private int currentPage = 1;
	/**
	 * Total reported by the last successful response; footer pulls stop requesting once goodsList
	 * reaches it.
	 */
	private int count = 0;
	
	/**
	 * "1" for a header pull or first load, "2" for a footer pull; it starts as "1", so the first
	 * response closes the header indicator.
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
				// pos maps straight into goodsList, the same list the adapter displays.
				intent.putExtra("id", goodsList.get(pos).getId());
				startActivity(intent);
			}
		});
		
		// The dialog stays up until ok or err handles the load that onResume starts.
		loadingUtil.showProgressDialog(getActivity());

		return view;
	}
	
	@Override
	public void onResume() {
		super.onResume();
		// Each resume discards what was shown and starts again from page 1.
		goodsList.clear();
		adapter.notifyDataSetChanged();
		currentPage = 1;
		initData();
	}
	
	private void initData() {
		GoodsAndOrderUtils.getJiShouGoods(getActivity(), "6", currentPage, this);
	}
	
	@SuppressWarnings("unused")
	@InjectHttpOk
	public void ok(ResponseEntity entry) {
		String JSONString = entry.getContentAsString();
         try {
         	JSONObject jsonObj = new JSONObject(JSONString);
         	String status = jsonObj.optString("status");
            // Only key 0 is processed; responses with other keys are ignored.
            switch (entry.getKey()) {
            case 0:
            	loadingUtil.dismissProgressDialog();
                
                if("1".equals(refreshType)){
        			// The header indicator is closed 500 ms after the response, and the footer
        			// indicator straight away.
        			new Handler().postDelayed(new Runnable() {
        				@Override
        				public void run() {
        					lvGoodsRefresh.onHeaderRefreshComplete();
        				}
        			}, 500);
        		}else{
        			lvGoodsRefresh.onFooterRefreshComplete();
        		}
         		
                // Status "0" means success; failures toast only when msg is not empty according to
                // Tools.isNull.
                if("0".equals(status)){
                	count = jsonObj.optInt("count");
             		
             		// A page-1 response clears old rows first, so a header refresh replaces rather
             		// than appends.
             		if(currentPage == 1){
             			goodsList.clear();
             			adapter.notifyDataSetChanged();
             		}
     				
             		JSONArray array = jsonObj.optJSONArray("data");
             		// An absent or empty data array adds nothing, though count is still updated.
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
         	// Parsing failures close the indicator at once, with no delay, and show the generic
         	// error toast.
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
			// Moving back one page means the next footer pull retries the page that failed; a
			// failed page 4 request leaves currentPage at 3.
			if(currentPage > 1){
				currentPage--;
			}
			lvGoodsRefresh.onFooterRefreshComplete();
		}
		ToastUtil.showToast(getActivity(), R.string.error_text);
	}

	@Override
	public void onFooterRefresh(PullToRefreshView view) {
		refreshType = "2";
        
        // Example: count 30 with 20 items loaded requests page 2; after it adds 10, the next pull
        // finds 30 of 30 and only shows the no-more-data toast.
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
