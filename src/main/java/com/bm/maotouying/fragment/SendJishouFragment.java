/*
 * Shows a paged, pull-to-refresh list of goods fetched through GoodsAndOrderUtils.getJiShouGoods
 * with the argument "3", and opens JimaiXiangqingActivity with the id of a tapped row. Every
 * onResume resets to page 1, clears the list and requests it again. Replies arrive in ok and
 * failures in err. Both close the progress dialog and the refresh indicator chosen by refreshType.
 * A footer pull requests the next page only while fewer rows are loaded than the count from the
 * last reply.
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
 * 描述：寄售商品
 */
public class SendJishouFragment extends Fragment implements
		PullToRefreshView.OnFooterRefreshListener, PullToRefreshView.OnHeaderRefreshListener {

	private PullToRefreshView lvGoodsRefresh;
	private ListView lvGoods;
	private List<GoodsBean> goodsList;
	private GoodsAdapter adapter;
	private LoadingUtil loadingUtil;
	/**
	 * Page sent with each request: it starts at 1, a footer pull moves it up, and err moves it
	 * back down when that pull fails.
	 */
	private int currentPage = 1;
	/**
	 * Total reported by the last successful reply; onFooterRefresh compares the loaded row count
	 * with it.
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
		lvGoods.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				
				Intent intent = new Intent(getActivity(), JimaiXiangqingActivity.class);
				// The position indexes goodsList directly, since that same list backs the adapter.
				intent.putExtra("id", goodsList.get(position).getId());
				startActivity(intent);
			}
		});
		
		// Stays visible until ok or err handles the first reply started from onResume.
		loadingUtil.showProgressDialog(getActivity());
		return view;
	}
	
	@Override
	public void onResume() {
		super.onResume();
		
		// The fragment reloads from page 1 on every resume. refreshType is left as it was, so that
		// reply closes whichever indicator the last pull gesture chose.
		currentPage = 1;
		goodsList.clear();
		adapter.notifyDataSetChanged();
		
		initData();
	}

	/**
	 * 获取商品
	 */
	private void initData() {
		// This fragment is passed as the receiver; the reply lands in ok and a failure in err.
		GoodsAndOrderUtils.getJiShouGoods(getActivity(), "3", currentPage, this);
	}

	@InjectHttpOk
	public void ok(ResponseEntity entry) {
		String JSONString = entry.getContentAsString();
		try {
			JSONObject jsonObj = new JSONObject(JSONString);
			String status = jsonObj.optString("status");
			
			// Only key 0 is handled; a reply with another key leaves the dialog and refresh
			// indicator untouched.
			switch (entry.getKey()) {
			case 0:
				loadingUtil.dismissProgressDialog();
				
				if ("1".equals(refreshType)) {
					// The header indicator closes after a 500 ms delay, while a footer pull closes
					// at once.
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
					
					// A page-1 reply replaces the rows, so after a header pull the old rows stay
					// on screen until new data arrives; later pages append.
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
					// The toast text is fixed rather than the server's msg, and it is shown only
					// when Tools.isNull rejects that field.
					if (!Tools.isNull(jsonObj.optString("msg"))) {
						ToastUtil.showToast(getActivity(), "获取商品失败");
					}
				}
				break;

			default:
				break;
			}
		} catch (Exception e) {
			// A body that fails to parse, or any other exception here, goes through the same path
			// as a failed request.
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
			// This undoes a failed footer pull's increment. For example, page 2 failing sets
			// currentPage back to 1, so the next pull asks for page 2 again; page 1 is never
			// lowered.
			if (currentPage > 1) {
				currentPage--;
			}
			lvGoodsRefresh.onFooterRefreshComplete();
		}
		ToastUtil.showToast(getActivity(), R.string.error_text);
	}

	@Override
	public void onFooterRefresh(PullToRefreshView view) {
		refreshType = "2";
		
		// With count 25 and 20 rows loaded, page 2 is requested; with all 25 loaded, no request is
		// made and the no-data toast appears.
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
