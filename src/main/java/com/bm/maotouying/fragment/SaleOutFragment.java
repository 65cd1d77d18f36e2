/*
 * Lists the user's goods from GoodsAndOrderUtils in a paged pull-to-refresh list that shows each
 * item's status and wanted counts, and opens the goods detail screen for a tapped row. onResume
 * empties the list and requests page 1. A top pull reloads page 1, and a bottom pull requests the
 * next page while fewer rows than the server's count are held. The annotated ok and err callbacks
 * receive each reply. Request errors and bodies that fail to parse both go through failRefresh,
 * which ends the active indicator, rolls back a footer page and shows an error toast.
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

public class SaleOutFragment extends Fragment implements PullToRefreshView.OnFooterRefreshListener,
		PullToRefreshView.OnHeaderRefreshListener {

	private PullToRefreshView lvGoodsRefresh;
	private ListView lvGoods;
	private GoodsAdapter adapter;
	private List<GoodsBean> goodsList;
	/**
	 * 1-based page index: raised before a footer load and lowered by failRefresh when that load
	 * fails.
	 */
	private int currentPage = 1;
	/**
	 * Server-reported total. Footer pulls stop once goodsList reaches it, so with 0 no further
	 * page is requested.
	 */
	private int count = 0;
	/**
	 * "1" marks a page-1 (header) load and "2" a footer load; ok and failRefresh read it to pick
	 * the indicator to finish.
	 */
	private String refreshType = "1";// 刷新类型
	private LoadingUtil loadingUtil;

	private void assignViews(View v) {
		lvGoodsRefresh = (PullToRefreshView) v
				.findViewById(R.id.lv_goods_refresh);
		lvGoods = (ListView) v.findViewById(R.id.lv_goods);
		lvGoodsRefresh.setOnFooterRefreshListener(this);
		lvGoodsRefresh.setOnHeaderRefreshListener(this);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater
				.inflate(R.layout.fragment_goods, container, false);
		loadingUtil = new LoadingUtil();

		assignViews(view);
		goodsList = new ArrayList<GoodsBean>();
		adapter = new GoodsAdapter(getActivity(), goodsList);
		// These adapter flags turn on the status and wanted-count parts of each row.
		adapter.setShowStatus(true);
		adapter.setShowWantNums(true);
		lvGoods.setAdapter(adapter);
		// Shown once per view creation and closed by ok or err.
		loadingUtil.showProgressDialog(getActivity());
		lvGoods.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				Intent intent = new Intent(SaleOutFragment.this.getActivity(),
						GoodsDetailsActivity.class);
				// Name, id and a fixed type "0" go to the detail screen through a Bundle; position
				// indexes goodsList directly.
				Bundle bundle = new Bundle();
				bundle.putString("name", goodsList.get(position).getName());
				bundle.putString("id", goodsList.get(position).getId());
				bundle.putString("type", "0");
				intent.putExtras(bundle);
				SaleOutFragment.this.startActivity(intent);
			}
		});

		return view;
	}

	@Override
	public void onResume() {
		super.onResume();
		refreshType = "1";
		currentPage = 1;
		// Clearing before the reload keeps a resume from showing page 1 twice.
		goodsList.clear();
		adapter.notifyDataSetChanged();
		initData();
	}

	/**
	 * 初始化数据
	 */
	private void initData() {
		// The fragment is passed as receiver, so the reply comes back through ok or err.
		GoodsAndOrderUtils.getSaleGoods(getActivity(), "4", currentPage, this);
	}

	@InjectHttpOk
	public void ok(ResponseEntity entry) {

		String JSONString = entry.getContentAsString();
		// Logs the raw body before parsing, so malformed replies are logged too.
		Log.i("tttt", JSONString);
		try {
			JSONObject jsonObj = new JSONObject(JSONString);
			String status = jsonObj.optString("status");

			// Only key 0 is handled; other keys leave the dialog and indicators open.
			switch (entry.getKey()) {
				case 0:
					loadingUtil.dismissProgressDialog();
					if ("1".equals(refreshType)) {
						// Header completion waits 500 ms; footer completion happens immediately.
						new Handler().postDelayed(new Runnable() {
							public void run() {
								lvGoodsRefresh.onHeaderRefreshComplete();
							}
						}, 500);
					} else {
						lvGoodsRefresh.onFooterRefreshComplete();
					}

					if ("0".equals(status)) {
						count = jsonObj.optInt("count");
						// A page-1 reply replaces the rows and later pages append. For example,
						// after a header pull the old pages stay until this branch clears them.
						if (currentPage == 1) {
							goodsList.clear();
							adapter.notifyDataSetChanged();
						}
						JSONArray array = jsonObj.optJSONArray("data");
						if (array != null && array.length() > 0) {
							goodsList.addAll(GoodsAndOrderUtils
									.getSaleGoods(array));
							adapter.notifyDataSetChanged();
						}
					} else {
						// A non-zero status shows a fixed failure toast, and only when msg is
						// non-empty.
						if (!Tools.isNull(jsonObj.optString("msg"))) {
							ToastUtil.showToast(getActivity(),
									"获取商品失败");
						}
					}
					break;

				default:
					break;
			}

		} catch (Exception e) {
			// A body that does not parse closes the dialog and the indicator.
			loadingUtil.dismissProgressDialog();
			e.printStackTrace();
			failRefresh();
		}
	}

	@InjectHttpErr
	public void err(ResponseEntity entry) {
		// Closing the dialog here matters because it may still be open from onCreateView.
		loadingUtil.dismissProgressDialog();
		failRefresh();
	}

	private void failRefresh() {
		// A failed footer load lowers currentPage so the next bottom pull retries it. For example,
		// a failed page 4 leaves currentPage at 3. Any other refreshType ends the header
		// indicator.
		if ("2".equals(refreshType)) {
			currentPage--;
			lvGoodsRefresh.onFooterRefreshComplete();
		} else {
			lvGoodsRefresh.onHeaderRefreshComplete();
		}
		ToastUtil.showToast(getActivity(), R.string.error_text);
	}

	// 滑动到底部更新数据
	@Override
	public void onFooterRefresh(PullToRefreshView view) {
		refreshType = "2";
		// With count 30 and 20 rows held, the next page is fetched. With 30 held, a toast is shown
		// and the footer indicator is closed here, because no request will close it.
		if (goodsList.size() < count) {
			currentPage++;
			initData();
		} else {
			ToastUtil.showToast(getActivity(),
					R.string.null_shuju);
			lvGoodsRefresh.onFooterRefreshComplete();
		}
	}

	// 滑动到顶部更新数据
	@Override
	public void onHeaderRefresh(PullToRefreshView view) {
		refreshType = "1";
		// The list is kept; ok drops the old rows when the page-1 reply arrives.
		currentPage = 1;
		initData();
	}
}
