/*
 * Shows the user's coupons in a pull-to-refresh list, fetched six per page from a web service. In
 * selection mode it returns the tapped coupon to the caller. onCreate reads the mode, the
 * preselected coupon id and the payment amount from the extras, onResume resets to page 1 and
 * calls initData, and the async reply arrives in ok or err, with ok filling yhqList through
 * getYhq. refreshType and currentPage are shared between the refresh callbacks and the reply
 * handlers, so each handler knows which spinner to stop and which page to roll back. In selection
 * mode only coupons with status "0" are listed, and a tap is accepted only when payMoney reaches
 * the coupon's minimum.
 */
package com.bm.maotouying.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.android.pc.ioc.inject.InjectHttpErr;
import com.android.pc.ioc.inject.InjectHttpOk;
import com.android.pc.ioc.internet.FastHttpHander;
import com.android.pc.ioc.internet.InternetConfig;
import com.android.pc.ioc.internet.ResponseEntity;
import com.bm.maotouying.R;
import com.bm.maotouying.adapter.YouhuiquanAdapter;
import com.bm.maotouying.bean.YouhuiquanBean;
import com.bm.maotouying.util.LoadingUtil;
import com.bm.maotouying.util.SpUtils;
import com.bm.maotouying.util.ToastUtil;
import com.bm.maotouying.util.Tools;
import com.bm.maotouying.view.PullToRefreshView;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 优惠券页面
 */
public class YouhuiquanActivity extends AppCompatActivity implements View.OnClickListener, PullToRefreshView.OnFooterRefreshListener, PullToRefreshView.OnHeaderRefreshListener, YouhuiquanAdapter.YhqCallBack {
	private ImageView ivBack;// 返回
	private TextView tvRight;// 优惠活动
	private PullToRefreshView lvYouhuiquanRefresh;// 刷新
	private ListView lvYouhuiquan;// 列表

	private LoadingUtil loadingUtil;// 转圈工具类

	private YouhuiquanAdapter adapter;
	private List<YouhuiquanBean> yhqList;
	/**
	 * "list" shows all coupons; any other value from the extras switches the adapter to selection
	 * mode and the request to the effective-coupon method.
	 */
	private String type = "list";// 优惠券页面类型
	/**
	 * Compared with each row's trimmed Id in getYhq to mark the preselected coupon.
	 */
	private String id = "";// 使用的优惠券id
	private int currentPage = 1;// 当前页
	/**
	 * Total reported by the server; onFooterRefresh loads another page only while yhqList holds
	 * fewer rows than this.
	 */
	private int count = 0;// 共计多少个优惠券
	/**
	 * Parsed with Double.parseDouble in setChooseYhq, so onCreate defaults it to "0" when absent.
	 */
	private String payMoney = "";// 付款金额
	private String refreshType = "1";// 刷新类型1、下拉刷新。2、上拉加载更多

	private void assignViews() {
		ivBack = (ImageView) findViewById(R.id.iv_back);
		tvRight = (TextView) findViewById(R.id.tv_right);
		lvYouhuiquanRefresh = (PullToRefreshView) findViewById(R.id.lv_youhuiquan_refresh);
		lvYouhuiquan = (ListView) findViewById(R.id.lv_youhuiquan);
		ivBack.setOnClickListener(this);
		tvRight.setOnClickListener(this);
		lvYouhuiquanRefresh.setOnHeaderRefreshListener(this);
		lvYouhuiquanRefresh.setOnFooterRefreshListener(this);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_youhuiquan);
		loadingUtil = new LoadingUtil();
		assignViews();

		Intent intent = getIntent();
		Bundle bundle = intent.getExtras();
		if (bundle != null) {
			type = bundle.getString("type");
			id = bundle.getString("id");
			payMoney = bundle.getString("payMoney");
		}

		// Extras may lack any of these keys, so each value falls back to a default here instead of
		// staying null.
		if (Tools.isNull(type)) {
			type = "list";
		}
		if (Tools.isNull(id)) {
			id = "";
		}
		if (Tools.isNull(payMoney)) {
			payMoney = "0";
		}

		yhqList = new ArrayList<>();
		// The boolean given to the adapter is false in plain list mode and true in selection mode.
		if ("list".equals(type)) {
			adapter = new YouhuiquanAdapter(getApplicationContext(), yhqList, false, this);
		} else {
			adapter = new YouhuiquanAdapter(getApplicationContext(), yhqList, true, this);
		}
		lvYouhuiquan.setAdapter(adapter);

		// Dismissed in ok or err once the first request, sent from onResume, completes.
		loadingUtil.showProgressDialog(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Reloading on every resume shows current data after returning from another screen;
		// clearing first stops page 1 from being appended twice.
		yhqList.clear();
		adapter.notifyDataSetChanged();
		currentPage = 1;
		initData();
	}

	private void initData() {// 获取优惠券
		LinkedHashMap<String, String> params = new LinkedHashMap<>();
		params.put("loginUserId", (String) SpUtils.get(this, "userid", ""));
		params.put("pageSize", "6");
		params.put("pageIndex", "" + currentPage);

		InternetConfig config = new InternetConfig();
		// Key 0 is what ok switches on to recognise this reply.
		config.setKey(0);
		if ("list".equals(type)) {
			// Both modes send the same paging parameters; only the service method differs.
			FastHttpHander.ajaxWebServer("http://203.0.113.10:8011/UserWebService.asmx", "GetMyCouponList", params, config, this);
		} else {
			FastHttpHander.ajaxWebServer("http://203.0.113.10:8011/UserWebService.asmx", "GetMyEffectiveCouponList", params, config, this);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_back:
			finish();
			break;
		case R.id.tv_right:// 优惠活动
			startActivity(new Intent(getApplicationContext(), YouhuiHuodongActivity.class));
			break;
		default:
			break;
		}
	}

	@InjectHttpOk
	public void ok(ResponseEntity entry) {
		String JSONString = entry.getContentAsString();
		try {
			JSONObject jsonObj = new JSONObject(JSONString);
			String status = jsonObj.optString("status");
			switch (entry.getKey()) {
			case 0:// 获取优惠券
				loadingUtil.dismissProgressDialog();
				// refreshType tells which pull started the request; the header spinner is stopped
				// after a 500 ms delay, the footer spinner at once.
				if ("1".equals(refreshType)) {
					new Handler().postDelayed(new Runnable() {
						@Override
						public void run() {
							lvYouhuiquanRefresh.onHeaderRefreshComplete();
						}
					}, 500);
				} else {
					lvYouhuiquanRefresh.onFooterRefreshComplete();
				}
				if ("0".equals(status)) {
					count = jsonObj.optInt("count");
					// A page-1 reply replaces the list, so a pull-down refresh drops stale rows.
					if (currentPage == 1) {
						yhqList.clear();
						adapter.notifyDataSetChanged();
					}
					JSONArray array = jsonObj.optJSONArray("data");
					if (array != null && array.length() > 0) {
						getYhq(array);
					}
				} else {
					// The toast appears only when the server sent a non-empty msg, and it shows
					// fixed text, not msg.
					if (!Tools.isNull(jsonObj.optString("msg"))) {
						ToastUtil.showToast(getApplicationContext(), "获取优惠券失败");
					}
				}
				break;
			default:
				break;
			}
		} catch (Exception e) {
			loadingUtil.dismissProgressDialog();
			e.printStackTrace();
		}
	}

	/**
	 * 获取优惠券
	 */
	private void getYhq(JSONArray array) {
		for (int i = 0; i < array.length(); i++) {
			JSONObject obj = array.optJSONObject(i);
			YouhuiquanBean bean = new YouhuiquanBean();
			bean.setId(obj.optString("Id"));
			bean.setStatus(obj.optString("myCouponStatus"));
			// Keeps the whole-number part of the amount, e.g. "20.00" becomes "20".
			bean.setUseMoney(obj.optString("mount").substring(0, obj.optString("mount").indexOf(".")));
			bean.setFullMoney(obj.optString("condition"));
			// Keeps only the leading 10 characters of endTime.
			bean.setTimeLimit(obj.optString("endTime").substring(0, 10));

			if (id.equals(obj.optString("Id").trim())) {
				bean.setIsSelect(true);
			} else {
				bean.setIsSelect(false);
			}
			if ("list".equals(type)) {
				yhqList.add(bean);
			} else {
				// In selection mode only coupons with status "0" are added; the rest are skipped.
				if ("0".equals(obj.optString("myCouponStatus"))) {
					yhqList.add(bean);
				}
			}
		}
		adapter.notifyDataSetChanged();
	}

	@InjectHttpErr
	public void err(ResponseEntity entry) {
		loadingUtil.dismissProgressDialog();
		if ("1".equals(refreshType)) {
			lvYouhuiquanRefresh.onHeaderRefreshComplete();
		} else {
			lvYouhuiquanRefresh.onFooterRefreshComplete();
			// After a failed load-more, the page counter steps back so the next pull asks for the
			// same page again.
			if (currentPage > 1) {
				currentPage--;
			}
		}
		ToastUtil.showToast(getApplicationContext(), R.string.error_text);
	}

	/**
	 * 上拉加载更多
	 */
	@Override
	public void onFooterRefresh(PullToRefreshView view) {
		refreshType = "2";
		// e.g. count 14 with 12 rows loaded fetches the next page; with 14 loaded it shows a
		// no-data toast and stops the footer.
		if (yhqList.size() < count) {
			currentPage++;
			initData();
		} else {
			ToastUtil.showToast(getApplicationContext(), R.string.null_shuju);
			lvYouhuiquanRefresh.onFooterRefreshComplete();
		}
	}

	/**
	 * 下拉刷新
	 */
	@Override
	public void onHeaderRefresh(PullToRefreshView view) {
		refreshType = "1";
		currentPage = 1;
		initData();
	}

	/**
	 * 选择优惠券
	 */
	@Override
	public void setChooseYhq(int position, boolean isSelect) {
		String fullMoney = yhqList.get(position).getFullMoney().trim();
		// 满减条件中的最低金额，没有条件时为0
		String minMoney = "0";
		// The condition is read as one leading character, then the minimum amount, then "减":
		// "满100减20" gives "100". indexOf > 1 requires at least one character between the two.
		if (!Tools.isNull(fullMoney) && fullMoney.indexOf("减") > 1) {
			minMoney = fullMoney.substring(1, fullMoney.indexOf("减"));
		}
		// e.g. payMoney "80" against minimum "100" shows the condition-not-met toast and keeps the
		// screen open.
		if (Double.parseDouble(payMoney) >= Double.parseDouble(minMoney)) {
			// Only the tapped row keeps a selection; every other row is cleared.
			for (int i = 0; i < yhqList.size(); i++) {
				if (i == position) {
					yhqList.get(i).setIsSelect(isSelect);
				} else {
					yhqList.get(i).setIsSelect(false);
				}
			}
			adapter.notifyDataSetChanged();
			YouhuiquanBean bean = yhqList.get(position);

			Intent intent = new Intent();
			Bundle bundle = new Bundle();
			bundle.putString("id", bean.getId());
			bundle.putString("usermoney", bean.getUseMoney());
			bundle.putString("fullmoney", bean.getFullMoney());
			intent.putExtra("result", bundle);
			// -1 is Activity.RESULT_OK; the coupon id, amount and condition travel in the "result"
			// bundle.
			setResult(-1, intent);
			finish();
		} else {
			ToastUtil.showToast(getApplicationContext(), "使用条件不满足");
		}
	}

}
