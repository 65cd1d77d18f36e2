/*
 * Shows one service order fetched by id from the web service and lets the user pay, cancel or
 * delete it depending on its status. onCreate reads the status label and order id from the intent,
 * binds the item list, then initData sends the load request. Every response arrives in the
 * injected ok callback, which routes on the request key: 0 loads, 1 deletes, 2 cancels. setView
 * fills the views and list, and getStataus turns the server's numeric status into the label and
 * button set. The status label is shared state: onClick compares against it to pick the action.
 */
package com.bm.maotouying.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.pc.ioc.inject.InjectHttpErr;
import com.android.pc.ioc.inject.InjectHttpOk;
import com.android.pc.ioc.internet.FastHttpHander;
import com.android.pc.ioc.internet.InternetConfig;
import com.android.pc.ioc.internet.ResponseEntity;
import com.bm.maotouying.R;
import com.bm.maotouying.adapter.ServeDetailAdapter;
import com.bm.maotouying.bean.ServeBean;
import com.bm.maotouying.util.LoadingUtil;
import com.bm.maotouying.util.SpUtils;
import com.bm.maotouying.util.ToastUtil;
import com.bm.maotouying.util.Tools;
import com.bm.maotouying.view.MyListView;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class ServeOrderDetailActivity extends AppCompatActivity implements
		View.OnClickListener, ServeDetailAdapter.OrderCallBack {
	private ImageView itemBack, ivServeImage;
	private TextView itemTitle, tvOrderStatus, tvOrderNo, tvTime, tvServeName, tvTotalMoney,
			tvPrice, tvRight, tvLeft, tvServeMoney, tvYouhuiMoney, tvYunfei, tvUseMoney, tvFullMoney;
	private MyListView lv_serve;
	private LinearLayout ll_yhq_null, ll_yhq_info;
	private List<ServeBean> serveList;
	private ServeDetailAdapter adapter;
	/**
	 * Holds the display label, not the server code; onClick compares against these exact strings,
	 * so any label changed in getStataus must be changed there too.
	 */
	private String status = "待支付";
	private LoadingUtil loadingUtil;
	/**
	 * Sent as orderId when loading and as orderGroupId when deleting or cancelling, and shown as
	 * the order number.
	 */
	private String orderId = "";

	/**
	 * Must run after setContentView, since every lookup goes through findViewById on the inflated
	 * layout.
	 */
	private void assignViews() {
		itemBack = (ImageView) findViewById(R.id.item_back);
		itemTitle = (TextView) findViewById(R.id.item_title);
		tvOrderStatus = (TextView) findViewById(R.id.tv_order_status);
		tvOrderNo = (TextView) findViewById(R.id.tv_order_no);
		tvTime = (TextView) findViewById(R.id.tv_time);
		ivServeImage = (ImageView) findViewById(R.id.iv_serve_image);
		tvServeName = (TextView) findViewById(R.id.tv_serve_name);
		tvPrice = (TextView) findViewById(R.id.tv_price);
		tvUseMoney = (TextView) findViewById(R.id.tv_use_money);
		tvFullMoney = (TextView) findViewById(R.id.tv_full_money);
		tvServeMoney = (TextView) findViewById(R.id.tv_serve_money);
		tvYouhuiMoney = (TextView) findViewById(R.id.tv_youhui_money);
		tvYunfei = (TextView) findViewById(R.id.tv_yunfei);
		tvTotalMoney = (TextView) findViewById(R.id.tv_total_money);
		tvRight = (TextView) findViewById(R.id.tv_right);
		tvLeft = (TextView) findViewById(R.id.tv_left);
		lv_serve = (MyListView) findViewById(R.id.lv_serve);
		ll_yhq_null = (LinearLayout) findViewById(R.id.ll_yhq_null);
		ll_yhq_info = (LinearLayout) findViewById(R.id.ll_yhq_info);
		itemBack.setOnClickListener(this);
		itemTitle.setText("服务订单详情");
		tvLeft.setOnClickListener(this);
		tvRight.setOnClickListener(this);
	}
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_serve_order_detail);
		serveList = new ArrayList<ServeBean>();
		loadingUtil = new LoadingUtil();
		assignViews();
		Intent intent = getIntent();
		status = intent.getStringExtra("order_status");
		orderId = intent.getStringExtra("orderid");
		// With no status extra the screen falls back to the pending label and a blank id, so the
		// load request goes out with an empty orderId.
		if (status == null) {
			status = "待支付";
			orderId = "";
		}

		// The adapter is given the same serveList instance, which is why setView only appends
		// beans and then calls notifyDataSetChanged; this activity is the OrderCallBack that
		// receives btnClick.
		adapter = new ServeDetailAdapter(getApplicationContext(), serveList, this, true);
		lv_serve.setAdapter(adapter);
		lv_serve.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Intent intent = new Intent(getApplicationContext(), FuwuDetailsActivity.class);
				Bundle bundle = new Bundle();
				bundle.putString("id", serveList.get(position).getId());
				bundle.putString("name", serveList.get(position).getName());
				intent.putExtras(bundle);
				startActivity(intent);
			}
		});
		// Shows the intent-supplied id and label straight away; setView calls initView again once
		// the server's status is known.
		initView();
		initData();
	}

	private void initData() {
		loadingUtil.showProgressDialog(this);
		LinkedHashMap<String, String> params = new LinkedHashMap<String, String>();
		params.put("orderId", orderId);
		InternetConfig config = new InternetConfig();
		// Key 0 tags this response so ok treats it as the order load.
		config.setKey(0);
		FastHttpHander.ajaxWebServer("http://203.0.113.10:8011/UserWebService.asmx", "GetServiceOrderModelInfo", params, config, this);
	}

	// 删除订单
	private void deleteOrder() {
		loadingUtil.showProgressDialog(this);
		LinkedHashMap<String, String> params = new LinkedHashMap<String, String>();
		params.put("orderGroupId", orderId);
		// The user id comes from shared preferences and defaults to an empty string when not
		// stored.
		params.put("loginUserId", (String) SpUtils.get(this, "userid", ""));
		InternetConfig config = new InternetConfig();
		config.setKey(1);
		FastHttpHander.ajaxWebServer("http://203.0.113.10:8011/UserWebService.asmx", "DeleteBuyOrder", params, config, this);
	}

	// 取消订单
	private void quxiaoOrder() {
		loadingUtil.showProgressDialog(this);
		LinkedHashMap<String, String> params = new LinkedHashMap<String, String>();
		params.put("orderGroupId", orderId);
		params.put("loginUserId", (String) SpUtils.get(this, "userid", ""));
		InternetConfig config = new InternetConfig();
		// Key 2 routes the reply to the cancel branch of ok, while delete uses key 1.
		config.setKey(2);
		FastHttpHander.ajaxWebServer("http://203.0.113.10:8011/UserWebService.asmx", "CancelBuyOrder", params, config, this);
	}

	/**
	 * For all three keys, a status of "0" means success. Any exception, including one thrown while
	 * setView parses the data, lands in the catch block, which dismisses the dialog and shows the
	 * generic error text.
	 */
	@InjectHttpOk
	public void ok(ResponseEntity entry) {
		String JSONString = entry.getContentAsString();
		JSONObject jsonObj;
		try {
			jsonObj = new JSONObject(JSONString);
			String status = jsonObj.optString("status");
			String msg = jsonObj.optString("msg");
			int key = entry.getKey();
			switch (key) {
				case 0://获取订单信息
					loadingUtil.dismissProgressDialog();

					if ("0".equals(status)) {
						setView(jsonObj.optJSONObject("data"));
					} else {
						ToastUtil.showToast(getApplicationContext(), "获取订单信息失败");
					}
					break;
				case 1://删除订单

					loadingUtil.dismissProgressDialog();
					if ("0".equals(status)) {
						// finish runs before the toast, but the toast uses the application
						// context, so it still appears after the screen closes.
						finish();
						ToastUtil.showToast(getApplicationContext(), msg);
					} else {
						// On failure a toast appears only when the server sent a non-empty
						// message.
						if (!Tools.isNull(msg)) {
							ToastUtil.showToast(getApplicationContext(), msg);
						}
					}
					break;
				case 2://取消订单

					loadingUtil.dismissProgressDialog();
					if ("0".equals(status)) {
						finish();
						ToastUtil.showToast(getApplicationContext(), msg);
					} else {
						if (!Tools.isNull(msg)) {
							ToastUtil.showToast(getApplicationContext(), msg);
						}
					}
					break;
			}
		} catch (Exception e) {
			loadingUtil.dismissProgressDialog();
			ToastUtil.showToast(ServeOrderDetailActivity.this, R.string.error_text);
			e.printStackTrace();
		}
	}

	/**
	 * 给控件赋值
	 *
	 * @param data
	 */
	private void setView(JSONObject data) {
		// Runs first so the status label is already updated before it is copied into each bean
		// below.
		getStataus(data.optString("status"));
		// Replaces the T separator with a space and keeps the first 19 characters, the date and
		// time to the second; a shorter value throws, and the exception is handled in ok.
		tvTime.setText(data.optString("addTime").replace("T", " ").substring(0, 19));
		tvServeMoney.setText("￥" + data.optString("originalOrderTotalPrice"));
		// The coupon block shows only when couponId is non-empty and parses to a number above
		// zero; a non-numeric id throws NumberFormatException into ok's catch.
		if (!Tools.isNull(data.optString("couponId")) && Integer.parseInt(data.optString("couponId")) > 0) {
			ll_yhq_info.setVisibility(View.VISIBLE);
			ll_yhq_null.setVisibility(View.GONE);
		} else {
			// The discount is written only in this branch; when a coupon exists, tvYouhuiMoney
			// keeps whatever text it already has.
			tvYouhuiMoney.setText("-￥0.00");
			ll_yhq_info.setVisibility(View.GONE);
			ll_yhq_null.setVisibility(View.VISIBLE);
		}
		String orderTotalPrice = data.optString("orderTotalPrice");
		// Pads one decimal place to two, for example "12.0" becomes "12.00", while "12.5" is left
		// as is.
		if (orderTotalPrice.endsWith(".0")) {
			orderTotalPrice += "0";
		}
		tvTotalMoney.setText(orderTotalPrice + "元");
		JSONArray array = data.optJSONArray("ServiceOrderGoodsList");
		if (array != null && array.length() > 0) {
			for (int i = 0; i < array.length(); i++) {
				JSONObject obj = array.optJSONObject(i);
				ServeBean bean = new ServeBean();
				bean.setId(obj.optString("goodsId"));
				bean.setOrderid(obj.optString("orderId"));
				bean.setName(obj.optString("serviceName"));
				bean.setPrice(obj.optString("sellingPrice"));
				String imgurl = obj.optString("serviceImg");
				// Keeps only the first of several comma-separated images, so "a.jpg,b.jpg" becomes
				// "a.jpg".
				if (imgurl.contains(",")) {
					String goodsImg = imgurl.substring(0, imgurl.indexOf(","));
					bean.setImage(goodsImg);
				} else {
					bean.setImage(imgurl);
				}
				bean.setStatus(obj.optString("useStatus"));
				bean.setTime(obj.optString("addTime"));
				bean.setCount(obj.optString("goodsCount"));
				// Each item carries the order-level label, not its own useStatus.
				bean.setType(status);
				serveList.add(bean);
			}
		}
		// The coupon amount and condition are written whether or not the coupon block is visible.
		tvUseMoney.setText(data.optString("mount") + " 元");
		tvFullMoney.setText("(" + data.optString("condition") + ")");
		adapter.notifyDataSetChanged();
		initView();
	}

	/**
	 * Codes other than "0" to "3" leave the label and both buttons unchanged.
	 */
	private void getStataus(String orderStatus) {
		if ("0".equals(orderStatus)) {// 未支付

			status = "待支付";
			tvLeft.setVisibility(View.VISIBLE);
			tvRight.setVisibility(View.VISIBLE);
			tvLeft.setText("支付");
			tvRight.setText("取消");
		} else if ("1".equals(orderStatus)) {// 已取消

			status = "已取消";
			tvLeft.setVisibility(View.VISIBLE);
			tvRight.setVisibility(View.GONE);
			tvLeft.setText("删除");
		} else if ("2".equals(orderStatus)) {// 付款完成

			status = "使用中";
			tvLeft.setVisibility(View.GONE);
			tvRight.setVisibility(View.GONE);
		} else if ("3".equals(orderStatus)) {// 已完成

			status = "已完成";
			tvLeft.setVisibility(View.GONE);
			tvRight.setVisibility(View.GONE);
		}
	}

	@InjectHttpErr
	public void err(ResponseEntity entry) {
		loadingUtil.dismissProgressDialog();
		ToastUtil.showToast(getApplicationContext(), R.string.error_text);
	}

	private void initView() {
		tvOrderNo.setText(orderId);
		tvOrderStatus.setText(status);
	}

	/**
	 * The button text varies with status, so the action depends on the current label: the right
	 * button only cancels a pending order; the left one pays for a pending order and deletes a
	 * cancelled one.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.tv_right:
				if ("待支付".equals(status)) {// 取消

					quxiaoOrder();
				} else if ("已取消".equals(status)) {// 无

				} else if ("使用中".equals(status)) {// 无
				} else if ("已完成".equals(status)) {// 无
				}
				break;
			case R.id.tv_left:
				if ("待支付".equals(status)) {// 支付
					Intent intent = new Intent(this, OrderPayActivity.class);
					// The amount is read back from the displayed total with the unit removed, so
					// "12.00元" is sent as "12.00"; it reflects the server value only after setView
					// has run.
					intent.putExtra("money", Tools.getText(tvTotalMoney).replace("元", ""));
					intent.putExtra("orderGroupId", Tools.getText(tvOrderNo));
					startActivity(intent);
				} else if ("已取消".equals(status)) {// 删除
					deleteOrder();
				} else if ("使用中".equals(status)) {// 无
				} else if ("已完成".equals(status)) {// 无
				}
				break;
			case R.id.item_back:
				finish();
				break;
			default:
				break;
		}
	}

	/**
	 * Called by the adapter with the row index into serveList; the order number is taken from the
	 * text shown in tvOrderNo.
	 */
	@Override
	public void btnClick(int position) {
		// 好评、追评
		Intent intent = new Intent(getApplicationContext(), EvaluateActivity.class);
		intent.putExtra("type", "1");
		intent.putExtra("goodsId", serveList.get(position).getId());
		intent.putExtra("img", serveList.get(position).getImage());
		intent.putExtra("name", serveList.get(position).getName());
		intent.putExtra("money", serveList.get(position).getPrice());
		intent.putExtra("num", serveList.get(position).getCount());
		intent.putExtra("dingdanbianhao", Tools.getText(tvOrderNo));
		startActivity(intent);
	}
}
