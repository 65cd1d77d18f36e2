/*
 * Shows goods that are on sale in a paged pull-to-refresh list and opens the goods detail screen
 * when a row is tapped. onResume and a header pull both load page 1. A footer pull asks for the
 * next page only while the list holds fewer rows than the server's count. ok replaces the list on
 * page 1 and appends on later pages, and err steps currentPage back after a failed footer load.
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

public class AllSaleFragment extends Fragment implements PullToRefreshView.OnFooterRefreshListener,PullToRefreshView.OnHeaderRefreshListener{
	//全部-在售商品
	private GoodsAdapter adapter;
	/**
	 * Wraps the list and reports header (pull down) and footer (pull up) gestures to this
	 * fragment; it must be told when each load ends so its indicator stops.
	 */
	private PullToRefreshView lvGoodsRefresh;
	private ListView lvGoods;
	private List<GoodsBean> goodsList;
	private LoadingUtil loadingUtil;
	/**
	 * 1-based page of the last request: a footer pull raises it, resume and header pulls reset it,
	 * and a failed footer load lowers it again.
	 */
	private int currentPage = 1;
	/**
	 * Total rows from the server's count field. It is 0 until the first good reply, so a footer
	 * pull before then finds 0 < 0 false and loads nothing.
	 */
	private int count = 0;
	/**
	 * "1" marks a header refresh and "2" a footer load; ok and err read it to pick which indicator
	 * to stop. onResume leaves it unchanged.
	 */
	private String refreshType = "1";
	private void assignViews(View v){
		lvGoodsRefresh = (PullToRefreshView) v.findViewById(R.id.lv_goods_refresh);
		lvGoods = (ListView) v.findViewById(R.id.lv_goods);
		
		lvGoodsRefresh.setOnFooterRefreshListener(this);
		lvGoodsRefresh.setOnHeaderRefreshListener(this);
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState){
		View view = inflater.inflate(R.layout.fragment_goods, container, false);
		loadingUtil = new LoadingUtil();
		assignViews(view);
		goodsList = new ArrayList<GoodsBean>();
		adapter = new GoodsAdapter(getActivity(), goodsList);
		adapter.setShowStatus(true);
		adapter.setShowWantNums(true);
		lvGoods.setAdapter(adapter);
		// This dialog stays up until ok or err handles the first load started by onResume.
		loadingUtil.showProgressDialog(getActivity());
		lvGoods.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				//跳转到商品详情
				Intent intent = new Intent(getActivity(),GoodsDetailsActivity.class);
				Bundle bundle = new Bundle();
				// Only the name and id of the tapped goods are passed, and type is fixed to "0"
				// for this list.
				bundle.putString("name",goodsList.get(position).getName());
				bundle.putString("id",goodsList.get(position).getId());
				bundle.putString("type", "0");
				intent.putExtras(bundle);
				startActivity(intent);
			}
		});
		return view;
	}
	

	@Override
	public void onResume() {
		super.onResume();
		// The list is emptied on every resume so the reload does not stack onto old rows.
		// currentPage is reset to 1 so the reload starts from the first page.
		currentPage = 1;
		goodsList.clear();
		adapter.notifyDataSetChanged();
		initData();
	}
	

	private void initData(){
		// Sends the sale-goods request for currentPage; the annotations route the reply to ok or
		// err.
		GoodsAndOrderUtils.getSaleGoods(getActivity(), "1", currentPage, this);
	}
	
	@InjectHttpOk
	public void ok(ResponseEntity entry){
		String JSONString = entry.getContentAsString();
		Log.i("tttt", JSONString);
		try {
			JSONObject jsonObj = new JSONObject(JSONString);
			String status = jsonObj.optString("status");
			// Only key 0 is handled. A reply with any other key is parsed but leaves the dialog,
			// the indicator and the list as they were.
			switch (entry.getKey()) {
			case 0:
				loadingUtil.dismissProgressDialog();
				if("1".equals(refreshType)){
					// The header indicator stops after a 500 ms delay, while the footer indicator
					// stops at once.
					new Handler().postDelayed(new Runnable() {
						@Override
						public void run() {
							lvGoodsRefresh.onHeaderRefreshComplete();
						}
					},500);
				}else{
					lvGoodsRefresh.onFooterRefreshComplete();
				}
				// Status "0" is success. Rows change only in this branch, so a failed status keeps
				// the rows already shown.
				if ("0".equals(status)) {
					count = jsonObj.optInt("count");
					// Page 1 replaces the rows and later pages append. Example, if each page holds
					// 10: with count 25 the list grows 10, 20, 25, and after that a footer pull
					// only shows the no-data toast.
					if(currentPage == 1){//下拉刷新
						goodsList.clear();
						adapter.notifyDataSetChanged();
					}
					JSONArray array = jsonObj.optJSONArray("data");
					// A missing or empty data array still updates count but adds no rows.
					if(array != null && array.length() > 0){
						goodsList.addAll(GoodsAndOrderUtils.getSaleGoods(array));
						adapter.notifyDataSetChanged();
					}
				}else{
					if(!Tools.isNull(jsonObj.optString("msg"))){
						ToastUtil.showToast(getActivity(),"获取商品失败");
					}
				}
				break;
			}
		} catch (Exception e) {
			// Any parse error, including a body that is not JSON, goes through err, which closes
			// the dialog, steps back a failed footer page and shows the error toast.
			err(entry);
			e.printStackTrace();
		}
	}
	
	@InjectHttpErr
	public void err(ResponseEntity entry){
		loadingUtil.dismissProgressDialog();
		if("1".equals(refreshType)){
			lvGoodsRefresh.onHeaderRefreshComplete();
		}else{
			lvGoodsRefresh.onFooterRefreshComplete();
			// Stepping back keeps currentPage at the last page that loaded, so the next pull asks
			// for the same page again; page 1 is never lowered.
			if(currentPage > 1){
				currentPage --;
			}
		}
		ToastUtil.showToast(getActivity(), R.string.error_text);
	}
	
	@Override
	public void onFooterRefresh(PullToRefreshView view) {
		refreshType = "2";
		// Example: count 30 with 20 rows held raises currentPage from 2 to 3 and loads; 30 rows
		// held sends no request.
		if(goodsList.size() < count){
			currentPage ++;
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
