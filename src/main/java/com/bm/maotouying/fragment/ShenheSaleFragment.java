/*
 * Shows a paged list of goods from GoodsAndOrderUtils.getSaleGoods with the argument "2", reloaded
 * on each resume and on pull gestures. ok logs the raw body, then handles key-0 replies: it closes
 * the dialog and indicator, replaces or appends rows, and keeps the total count. err closes the
 * same UI and undoes a failed page advance. Tapping a row opens GoodsDetailsActivity with the
 * row's name and id, and a type of "0".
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
 * 描述：审核的卖方商品
 */
public class ShenheSaleFragment extends Fragment implements
		PullToRefreshView.OnFooterRefreshListener, PullToRefreshView.OnHeaderRefreshListener {

	private PullToRefreshView lvGoodsRefresh;
	private ListView lvGoods;
	private List<GoodsBean> goodsList;
	private GoodsAdapter adapter;
	private LoadingUtil loadingUtil;
	/**
	 * Current page: 1 after onResume or a header pull, raised by a footer pull, and lowered by err
	 * if that pull fails.
	 */
	private int currentPage = 1;
	/**
	 * Server total from the last good reply, which gates further footer requests.
	 */
	private int count = 0;
	// 1-头部刷新 2-底部刷新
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
		// The dialog is closed by ok or err when the first load ends.
		loadingUtil.showProgressDialog(getActivity());
		lvGoods.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				Intent intent = new Intent(getActivity(), GoodsDetailsActivity.class);
				Bundle bundle = new Bundle();
				// All three values travel in one Bundle attached as extras; the position indexes
				// goodsList, which backs the adapter.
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
		
		// Rows are cleared and the page reset before reloading, so each resume shows fresh data
		// starting at page 1; refreshType keeps its last value.
		goodsList.clear();
		adapter.notifyDataSetChanged();
		currentPage = 1;
		
		initData();
	}

	/**
	 * 获取商品
	 */
	private void initData() {
		// The reply goes to ok and a failure to err.
		GoodsAndOrderUtils.getSaleGoods(getActivity(), "2", currentPage, this);
	}

	@InjectHttpOk
	public void ok(ResponseEntity entry) {
		String JSONString = entry.getContentAsString();
		// Logs the whole response body before parsing.
		Log.i("tttt", JSONString);
		try {
			JSONObject jsonObj = new JSONObject(JSONString);
			String status = jsonObj.optString("status");
			
			// Replies with a key other than 0 are skipped without closing the dialog.
			switch (entry.getKey()) {
			case 0:
				loadingUtil.dismissProgressDialog();
				
				if ("1".equals(refreshType)) {
					// The header indicator is closed after 500 ms, and the footer indicator at
					// once.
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
					
					// Page 1 swaps in a new list, and later pages extend it.
					if (currentPage == 1) {
						goodsList.clear();
						adapter.notifyDataSetChanged();
					}
					
					JSONArray array = jsonObj.optJSONArray("data");
					if (null != array && array.length() > 0) {
						goodsList.addAll(GoodsAndOrderUtils.getSaleGoods(array));
						adapter.notifyDataSetChanged();
					}
					
				} else {
					// A fixed toast appears only when Tools.isNull rejects msg.
					if (!Tools.isNull(jsonObj.optString("msg"))) {
						ToastUtil.showToast(getActivity(), "获取商品失败");
					}
				}
				break;

			default:
				break;
			}
		} catch (Exception e) {
			// A body that fails to parse is handled as a failed request, and the trace is printed.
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
			// For example, a failed page 4 returns currentPage to 3, so the next pull asks for
			// page 4 again; page 1 is never lowered.
			if (currentPage > 1) {
				currentPage--;
			}
		}
		ToastUtil.showToast(getActivity(), R.string.error_text);
	}

	@Override
	public void onFooterRefresh(PullToRefreshView view) {
		refreshType = "2";
		
		// With count 8 and 8 loaded, no request is made and the no-data toast is shown; with 5
		// loaded, the next page is fetched.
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
	
}
