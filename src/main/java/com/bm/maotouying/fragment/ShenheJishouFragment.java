/*
 * Pages through goods from GoodsAndOrderUtils.getJiShouGoods with the argument "2", and refreshes
 * on resume and on header or footer pulls. Tapping a row remembers its position and opens
 * JimaiXiangqingActivity for a result with request code 100. When that screen returns RESULT_OK,
 * the remembered row is removed from the list. ok appends or replaces rows based on currentPage,
 * and err undoes a failed page advance.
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
 * 描述：审核的寄售商品
 */
public class ShenheJishouFragment extends Fragment implements
		PullToRefreshView.OnFooterRefreshListener, PullToRefreshView.OnHeaderRefreshListener {

	private PullToRefreshView lvGoodsRefresh;
	private ListView lvGoods;
	private List<GoodsBean> goodsList;
	private GoodsAdapter adapter;
	private LoadingUtil loadingUtil;
	/**
	 * Page requested next. onResume and header pulls set it to 1, a footer pull raises it, and err
	 * lowers it again on failure.
	 */
	private int currentPage = 1;
	/**
	 * Total reported by the server; more pages exist only while goodsList is shorter than this.
	 */
	private int count = 0;
	// 1-头部刷新 2-底部刷新
	private String refreshType = "1";
	/**
	 * Row last tapped, kept so onActivityResult knows which entry to drop; -1 until the first tap.
	 */
	private int clickPosition = -1;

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
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				
				// Stored before the detail screen starts, because the result callback carries no
				// position.
				clickPosition = position;
				
				Intent intent = new Intent(getActivity(), JimaiXiangqingActivity.class);
				intent.putExtra("id", goodsList.get(position).getId());
				// Request code 100 is the one onActivityResult checks.
				startActivityForResult(intent, 100);
			}
		});
		
		// Dismissed by ok or err after the first reply.
		loadingUtil.showProgressDialog(getActivity());
		return view;
	}
	
	@Override
	public void onResume() {
		super.onResume();
		
		// Each resume begins at page 1 with no rows; the last refreshType value still decides
		// which indicator the reply closes.
		currentPage = 1;
		goodsList.clear();
		adapter.notifyDataSetChanged();
		
		initData();
	}

	/**
	 * 获取商品
	 */
	private void initData() {
		// This fragment receives the reply in ok and a failure in err.
		GoodsAndOrderUtils.getJiShouGoods(getActivity(), "2", currentPage, this);
	}

	@InjectHttpOk
	public void ok(ResponseEntity entry) {
		String JSONString = entry.getContentAsString();
		try {
			JSONObject jsonObj = new JSONObject(JSONString);
			String status = jsonObj.optString("status");
			
			// Only key 0 is processed; other keys leave the dialog and indicators open.
			switch (entry.getKey()) {
			case 0:
				loadingUtil.dismissProgressDialog();
				
				if ("1".equals(refreshType)) {
					// The header closes 500 ms after the reply, while the footer closes
					// immediately.
					new Handler().postDelayed(new Runnable() {

						@Override
						public void run() {
							lvGoodsRefresh.onHeaderRefreshComplete();
						}
					}, 500);
				} else {
					lvGoodsRefresh.onFooterRefreshComplete();
				}
				
				if ("0".equals(status)) {
					count = jsonObj.optInt("count");
					
					// Replies for page 1 replace the rows, and later pages add to them.
					if (currentPage == 1) {
						goodsList.clear();
						adapter.notifyDataSetChanged();
					}
					
					JSONArray array = jsonObj.optJSONArray("data");
					if (null != array && array.length() > 0) {
						goodsList.addAll(GoodsAndOrderUtils.getJishouGoods(array));
						adapter.notifyDataSetChanged();
					}
					
				} else {
					// The toast text is fixed and appears only when Tools.isNull rejects msg.
					if (!Tools.isNull(jsonObj.optString("msg"))) {
						ToastUtil.showToast(getActivity(), "获取商品失败");
					}
				}
				break;

			default:
				break;
			}
		} catch (Exception e) {
			// Parse failures take the same path as network failures.
			err(entry);
			e.printStackTrace();
		}
	}

	@InjectHttpErr
	public void err(ResponseEntity entry) {
		loadingUtil.dismissProgressDialog();
		if ("1".equals(refreshType)) {
			lvGoodsRefresh.onHeaderRefreshComplete();
		} else {
			lvGoodsRefresh.onFooterRefreshComplete();
			// A failed page 2 sets currentPage back to 1, so the next footer pull requests page 2
			// again.
			if (currentPage > 1) {
				currentPage--;
			}
		}
		ToastUtil.showToast(getActivity(), R.string.error_text);
	}

	@Override
	public void onFooterRefresh(PullToRefreshView view) {
		refreshType = "2";
		
		// Example: with count 30 and 20 loaded, page 3 is requested; with 30 loaded, the no-data
		// toast appears and no request is made.
		if (goodsList.size() < count) {
			currentPage++;
			initData();
		} else {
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

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		
		// Both the request code and RESULT_OK must match, so cancelling the detail screen keeps
		// the row.
		if (requestCode == 100 && resultCode == Activity.RESULT_OK) {
			// Removes by index using the position saved in onItemClick.
			goodsList.remove(clickPosition);
			adapter.notifyDataSetChanged();
		}
	}
}
