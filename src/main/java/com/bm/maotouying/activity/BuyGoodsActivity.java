/*
 * Shows a paged list of goods, either those the signed-in user bought or those sold by a shop or
 * by the user, chosen by the TYPE extra. initData requests one page of six for currentPage. ok
 * clears the list when page 1 arrives, and getBuyGoods appends the parsed rows. The total stored
 * in count decides whether pulling up loads another page. refreshType records whether the current
 * load came from a pull-down or a pull-up, so the matching refresh indicator is closed.
 * onLoadFailed steps currentPage back after a failed pull-up, and tapping a row opens its details.
 */
package com.bm.maotouying.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.pc.ioc.inject.InjectHttpErr;
import com.android.pc.ioc.inject.InjectHttpOk;
import com.android.pc.ioc.internet.FastHttpHander;
import com.android.pc.ioc.internet.InternetConfig;
import com.android.pc.ioc.internet.ResponseEntity;
import com.bm.maotouying.R;
import com.bm.maotouying.adapter.GoodsAdapter;
import com.bm.maotouying.bean.GoodsBean;
import com.bm.maotouying.util.LoadingUtil;
import com.bm.maotouying.util.SpUtils;
import com.bm.maotouying.util.ToastUtil;
import com.bm.maotouying.util.Tools;
import com.bm.maotouying.view.MyListView;
import com.bm.maotouying.view.PullToRefreshView;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class BuyGoodsActivity extends AppCompatActivity implements
		PullToRefreshView.OnFooterRefreshListener, PullToRefreshView.OnHeaderRefreshListener {
	private ImageView itemBack;
	private TextView itemTitle;
	private MyListView lvGoods;

	// 商品列表
	private List<GoodsBean> goodsList;
	private GoodsAdapter adapter;

	private LoadingUtil loadingUtil;
	private PullToRefreshView lvGoodsRefresh;
	
	/**
	 * 1-based page index sent as pageIndex; a pull-down resets it to 1 and a pull-up advances it.
	 */
	private int currentPage = 1;
	/**
	 * Total number of goods reported by the last successful reply. It is compared with the list
	 * size to tell whether more pages remain.
	 */
	private  int count = 0;
	/**
	 * "1" marks a pull-down and "2" a pull-up. The starting value makes the first load from
	 * onCreate close the header indicator.
	 */
	private String refreshType = "1";
	
	// 参数
	public static final String TYPE = "type";
	public static final String SHOPID = "shopId";
	public static final String BUY = "buy";
	public static final String CELL = "cell";


	private void assignViews() {
		itemBack = (ImageView) findViewById(R.id.item_back);
		itemTitle = (TextView) findViewById(R.id.item_title);
		lvGoodsRefresh = (PullToRefreshView) findViewById(R.id.lv_goods_refresh);
		lvGoods = (MyListView) findViewById(R.id.lv_goods);
		itemBack.setOnClickListener(new View.OnClickListener() {
			  
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		itemTitle.setText("买的商品");
		
		lvGoodsRefresh.setOnFooterRefreshListener(this);
		lvGoodsRefresh.setOnHeaderRefreshListener(this);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_buy_goods);
		loadingUtil = new LoadingUtil();
		assignViews();
		goodsList = new ArrayList<>();
		adapter = new GoodsAdapter(this, goodsList);
		adapter.setShowStatus(false);
		adapter.setShowWantNums(true);
		lvGoods.setAdapter(adapter);
		lvGoods.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				Intent intent = new Intent(getApplicationContext(),
						GoodsDetailsActivity.class);
				Bundle bundle = new Bundle();
				bundle.putString("id", goodsList.get(position).getId());
				bundle.putString("name", goodsList.get(position).getName());
				// Type "0" is passed to the details screen for every row, whichever list is shown.
				bundle.putString("type", "0");
				intent.putExtras(bundle);
				startActivity(intent);
			}
		});
		// The progress dialog is shown only for this first load; later loads rely on the pull
		// indicators.
		loadingUtil.showProgressDialog(this);
		initData();
	}

	private void initData() {
		String type = getIntent().getStringExtra(TYPE);
		String shopId = getIntent().getStringExtra(SHOPID);
		LinkedHashMap<String, String> params = new LinkedHashMap<>();
		params.put("pageSize", "6");
		params.put("pageIndex", "" + currentPage);
		InternetConfig config = new InternetConfig();
		// 通过key值区分调用不同的接口方法
		config.setKey(0);
		// Any TYPE other than BUY, including a missing one, loads sold goods. These belong to the
		// given shopId, or to the signed-in user when no shopId is passed, and the title changes
		// to match.
		if (BUY.equals(type)) {
			params.put("userId", (String) SpUtils.get(this, "userid", ""));
			FastHttpHander.ajaxWebServer("http://203.0.113.10:8011/UserWebService.asmx",
					"GetMyBuyGoodsListNew", params, config, this);
		} else {
			if (TextUtils.isEmpty(shopId)) {
				params.put("userId", (String) SpUtils.get(this, "userid", ""));
			} else {
				params.put("userId", shopId);
			}
			itemTitle.setText("已售的商品");
			FastHttpHander.ajaxWebServer("http://203.0.113.10:8011/UserWebService.asmx",
					"GetSellGoodsList", params, config, this);
		}

	}

	@InjectHttpOk
	public void ok(ResponseEntity entry) {
		String JSONString = entry.getContentAsString();
		try {
			// 转换json对象
			JSONObject jsonObj = new JSONObject(JSONString);
			String status = jsonObj.optString("status");
			switch (entry.getKey()) {
			case 0:
				loadingUtil.dismissProgressDialog();
				//刷新调用
				if ("1".equals(refreshType)){
					// After a pull-down reply, closing the header indicator is delayed by 500 ms,
					// while a pull-up closes its indicator immediately.
					new Handler().postDelayed(new Runnable() {
						@Override
						public void run() {
							lvGoodsRefresh.onHeaderRefreshComplete();
						}
					}, 500);
				}else {
					lvGoodsRefresh.onFooterRefreshComplete();
				}

				
				if ("0".equals(status)) {
					count = jsonObj.optInt("count");
					// A page-1 reply replaces the whole list, so a pull-down drops rows loaded
					// from later pages; later pages only append.
					if (currentPage == 1){
						goodsList.clear();
						adapter.notifyDataSetChanged();
					}
					JSONArray array = jsonObj.optJSONArray("data");
					if (array != null && array.length() > 0) {
						getBuyGoods(array);
					}
				} else {
					// On a non-success status the toast shows a fixed text rather than the
					// server's msg, and appears only when a msg was sent.
					if (!Tools.isNull(jsonObj.optString("msg")))
						ToastUtil.showToast(getApplicationContext(),
								"获取商品失败");
				}
				break;

			default:
				break;
			}
		} catch (Exception e) {
			loadingUtil.dismissProgressDialog();
			e.printStackTrace();
			// A reply that cannot be parsed is treated like a network error, so the indicator
			// closes and a pull-up's page is rolled back.
			onLoadFailed();
			ToastUtil.showToast(getApplicationContext(), R.string.error_text);
		}
	}

	private void onLoadFailed() {
		if ("1".equals(refreshType)) {
			lvGoodsRefresh.onHeaderRefreshComplete();
		} else {
			lvGoodsRefresh.onFooterRefreshComplete();
			// Undoes the increment from onFooterRefresh so the next pull-up asks for the same page
			// again. For example, a failed load of page 3 sets currentPage back to 2.
			if (currentPage > 1) {
				currentPage--;
			}
		}
	}

	private void getBuyGoods(JSONArray array) {
		for (int i = 0; i < array.length(); i++) {
			JSONObject obj = array.optJSONObject(i);
			GoodsBean goods = new GoodsBean();
			goods.setId(obj.optString("Id"));
			goods.setName(obj.optString("goodsName"));
			goods.setWantBuyNums(obj.optString("collectCount"));
			goods.setPrice(obj.optString("sellingPrice"));
			goods.setChengse(obj.optString("chengse"));
			String imgurl = obj.optString("goodsImg");
			// Only the first of a comma-separated image list is kept: "a.jpg, b.jpg" becomes
			// "a.jpg".
			if (imgurl.contains(",")) {
				String goodsImg = imgurl.split(",")[0].trim();
				goods.setImage(goodsImg);
			} else {
				goods.setImage(imgurl);
			}

			goodsList.add(goods);
		}
		adapter.notifyDataSetChanged();
	}

	@InjectHttpErr
	public void err(ResponseEntity entry) {
		loadingUtil.dismissProgressDialog();
		onLoadFailed();
		ToastUtil.showToast(getApplicationContext(),R.string.error_text);
	}

	/**
	 * 刷新加载回调
	 */
	@Override
	public void onFooterRefresh(PullToRefreshView view) {
		refreshType = "2";
		// With pageSize 6 and count 14, pulls load pages 2 and 3 (12, then 14 rows). The next pull
		// finds 14 not below 14 and only shows the no-more-data toast.
		if (goodsList.size() < count){
			currentPage++;
			initData();
		}else {
			ToastUtil.showToast(getApplicationContext(), R.string.null_shuju);
			lvGoodsRefresh.onFooterRefreshComplete();
		}
	}

	@Override
	public void onHeaderRefresh(PullToRefreshView view) {
		refreshType = "1";
		// Resetting to page 1 makes ok clear the list before adding the fresh rows.
		currentPage = 1;
		initData();
	}
}
