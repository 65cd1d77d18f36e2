/*
 * Shows the details of one buyer order and runs the actions the buyer can take on it: pay, cancel,
 * delete, confirm receipt, view logistics, review, see an appraisal result, or return an item.
 * onCreate reads the ids, status and push flag from the launching intent, then initData asks the
 * web service for the order, and setView fills the views and the shared goods list from the JSON
 * reply. Every request reports back to ok, and the InternetConfig key picks the branch: 0 load, 1
 * cancel, 2 delete, 3 confirm receipt, 4 return. orderStatus drives both initView's button labels
 * and what tv_left and tv_right do in onClick, so each successful state change must update it. On
 * leaving, finishThisActivity passes the status, the delete flag and the total price back to the
 * caller through setResult.
 */
package com.bm.maotouying.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.pc.ioc.inject.InjectHttpErr;
import com.android.pc.ioc.inject.InjectHttpOk;
import com.android.pc.ioc.internet.FastHttpHander;
import com.android.pc.ioc.internet.InternetConfig;
import com.android.pc.ioc.internet.ResponseEntity;
import com.bm.maotouying.R;
import com.bm.maotouying.adapter.BuyerOrderDetailAdapter;
import com.bm.maotouying.bean.CartBean;
import com.bm.maotouying.util.Constants;
import com.bm.maotouying.util.GoodsAndOrderUtils;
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

/**
 * Implements the adapter's OrderCallBack, so the row buttons for review, appraisal result and
 * return call back here with a position into goodsList.
 */
public class BuyerOrderDetailActivity extends AppCompatActivity implements
		View.OnClickListener, BuyerOrderDetailAdapter.OrderCallBack {
	private ImageView ivBack, ivRight, ivLocation, ivWuliu;
	private TextView tvName, tvPhone, tvAddress, tvOrderStatus, tvOrderNo,
			tvTime, tvUseMoney, tvFullMoney, tvTotalMoney, tvGoodsMoney,
			tvYouhuiMoney, tvOtherMoney, tvYunfei, tvWuliuName, tvWuliuNo;
	private MyListView lvOrderGoods;
	private RelativeLayout rlWuliu;
	private TextView tvRight, tvLeft;
	private RelativeLayout rl_tv;
	private LinearLayout ll_yhq_null, ll_yhq_info;

	private List<CartBean> goodsList;
	/**
	 * Starts from the "order_status" intent extra and is then replaced by the server's "status" in
	 * setView. Statuses "3" and "5" both route tv_right to the logistics screen.
	 */
	private String orderStatus = "0";//0：待支付 ；1：已取消； 2：待发货；3：待鉴定；4：待收货；5：已完成；
	private String orderStatustext = "待支付";
	/**
	 * When this is "0", leaving by the back icon or the back key first starts MainActivity.
	 */
	private String isPush;
	private BuyerOrderDetailAdapter adapter;

	private LoadingUtil loadingUtil;
	private String orderId = "";
	private String groupId = "";
	// 判断是否删除订单
	private String isdelete = "false";

	/**
	 * Passed to ChatActivity as the "Account" and "name" extras. Nothing in this class changes
	 * these values.
	 */
	private String name = "sample", mobile = "sample000";

	/**
	 * 绑定控件id
	 */
	private void assignViews() {
		ivBack = (ImageView) findViewById(R.id.iv_back);
		ivRight = (ImageView) findViewById(R.id.iv_right);
		ivLocation = (ImageView) findViewById(R.id.iv_location);
		tvName = (TextView) findViewById(R.id.tv_name);
		tvPhone = (TextView) findViewById(R.id.tv_phone);
		tvAddress = (TextView) findViewById(R.id.tv_address);
		tvOrderStatus = (TextView) findViewById(R.id.tv_order_status);
		tvOrderNo = (TextView) findViewById(R.id.tv_order_no);
		tvTime = (TextView) findViewById(R.id.tv_time);
		lvOrderGoods = (MyListView) findViewById(R.id.lv_order_goods);
		tvUseMoney = (TextView) findViewById(R.id.tv_use_money);
		tvFullMoney = (TextView) findViewById(R.id.tv_full_money);
		tvGoodsMoney = (TextView) findViewById(R.id.tv_goods_money);
		tvYouhuiMoney = (TextView) findViewById(R.id.tv_youhui_money);
		tvOtherMoney = (TextView) findViewById(R.id.tv_other_money);
		tvYunfei = (TextView) findViewById(R.id.tv_yunfei);
		tvTotalMoney = (TextView) findViewById(R.id.tv_total_money);
		rlWuliu = (RelativeLayout) findViewById(R.id.rl_wuliu);
		ivWuliu = (ImageView) findViewById(R.id.iv_wuliu);
		tvWuliuName = (TextView) findViewById(R.id.tv_wuliu_name);
		tvWuliuNo = (TextView) findViewById(R.id.tv_wuliu_no);
		tvRight = (TextView) findViewById(R.id.tv_right);
		tvLeft = (TextView) findViewById(R.id.tv_left);
		rl_tv = (RelativeLayout) findViewById(R.id.rl_tv);
		ll_yhq_null = (LinearLayout) findViewById(R.id.ll_yhq_null);
		ll_yhq_info = (LinearLayout) findViewById(R.id.ll_yhq_info);
		ivBack.setOnClickListener(this);
		ivRight.setOnClickListener(this);
		tvLeft.setOnClickListener(this);
		tvRight.setOnClickListener(this);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_buy_order_detail);
		loadingUtil = new LoadingUtil();
		assignViews();
		Intent intent = getIntent();
		orderStatus = intent.getStringExtra("order_status");
		orderId = intent.getStringExtra("orderid");
		groupId = intent.getStringExtra("groupid");
		isPush = intent.getStringExtra("isPush");
		// Ids that Tools.isNull flags become "", so the request parameters and the order number
		// text always receive a String.
		if (Tools.isNull(orderId)) {
			orderId = "";
		}
		if (Tools.isNull(groupId)) {
			groupId = "";
		}
		// The adapter holds this same list instance. setView clears and refills it rather than
		// replacing it, and a new list object would leave the adapter showing stale rows.
		goodsList = new ArrayList<CartBean>();
		adapter = new BuyerOrderDetailAdapter(getApplicationContext(),
				goodsList, this);
		lvOrderGoods.setAdapter(adapter);
		lvOrderGoods.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// goodsType "0" opens the goods detail screen with the id, name and type. Any
				// other value, including "", opens the service detail screen with the id only.
				String type = goodsList.get(position).getGoodsType();
				if ("0".equals(type)) {
					// 跳转到商品详情页面
					Intent intent = new Intent(getApplicationContext(),
							GoodsDetailsActivity.class);
					intent.putExtra("id", goodsList.get(position).getId());
					intent.putExtra("name", goodsList.get(position).getName());
					intent.putExtra("type", "0");
					startActivity(intent);
				} else {
					// 跳转到服务详情页面
					Intent intent = new Intent(getApplicationContext(),
							FuwuDetailsActivity.class);
					intent.putExtra("id", goodsList.get(position).getId());
					startActivity(intent);
				}
			}
		});
		// Runs last, after the adapter is attached, because the reply handler writes into
		// goodsList and calls notifyDataSetChanged on the adapter.
		initData();
	}

	/**
	 * Maps orderStatus to the button labels, the logistics row, the status text and the id shown
	 * as the order number. Statuses 0 and 1 show groupId; statuses 2 to 5 show orderId. tvOrderNo
	 * is read back later as the payment group id and as the review order number. The method only
	 * hides views and never makes them visible again. An unknown status leaves all views
	 * unchanged.
	 */
	private void initView() {
		if ("0".equals(orderStatus)) {
			tvLeft.setText("取消");
			tvRight.setText("支付");
			rlWuliu.setVisibility(View.GONE);
			tvOrderStatus.setText("待支付");
			orderStatustext = "待支付";
			tvOrderNo.setText(groupId);
		} else if ("1".equals(orderStatus)) {
			tvLeft.setVisibility(View.GONE);
			tvRight.setText("删除");
			rlWuliu.setVisibility(View.GONE);
			tvOrderStatus.setText("已取消");
			orderStatustext = "已取消";
			tvOrderNo.setText(groupId);
		} else if ("2".equals(orderStatus)) {
			// Awaiting shipment has no buyer actions, so the whole button bar rl_tv is hidden.
			rl_tv.setVisibility(View.GONE);
			rlWuliu.setVisibility(View.GONE);
			tvOrderStatus.setText("待发货");
			orderStatustext = "待发货";
			tvOrderNo.setText(orderId);
		} else if ("3".equals(orderStatus)) {
			tvLeft.setVisibility(View.GONE);
			tvRight.setText("查看物流");
			tvOrderStatus.setText("待鉴定");
			orderStatustext = "待鉴定";
			tvOrderNo.setText(orderId);
		} else if ("4".equals(orderStatus)) {
			tvLeft.setText("查看物流");
			tvRight.setText("确认收货");
			tvOrderStatus.setText("待收货");
			orderStatustext = "待收货";
			tvOrderNo.setText(orderId);
		} else if ("5".equals(orderStatus)) {
			tvLeft.setVisibility(View.GONE);
			tvRight.setText("查看物流");
			tvOrderStatus.setText("已完成");
			orderStatustext = "已完成";
			tvOrderNo.setText(orderId);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_back:
			// A push-opened order has no screen behind it, so MainActivity is started before this
			// screen closes.
			if ("0".equals(isPush)) {
				startActivity(new Intent(BuyerOrderDetailActivity.this,
						MainActivity.class));
			}
			finishThisActivity();
			break;
		case R.id.tv_right:
			if ("0".equals(orderStatus)) {
				isdelete = "false";
				// 待付款
				// 获取不带货币符号的总计
				Intent intent = new Intent(getApplicationContext(),
						OrderPayActivity.class);
				// Strips the final character, the "元" suffix that setView appends. For example,
				// "128.00元" is sent as "128.00".
				intent.putExtra("money", Tools.getText(tvTotalMoney).substring(
						0,
						Tools.getText(tvTotalMoney).length()
								- 1));
				// In status 0, initView put groupId into tvOrderNo, so payment uses the group id.
				intent.putExtra("orderGroupId", Tools.getText(tvOrderNo));
				startActivity(intent);
			} else if ("1".equals(orderStatus)) {
				isdelete = "true";
				// 已取消
				deleteOrder();

			} else if ("3".equals(orderStatus) || "5".equals(orderStatus)) {
				// 物流
				Intent intent = new Intent(getApplicationContext(),
						WuliuActivity.class);
				intent.putExtra("orderId", orderId);
				intent.putExtra("orderStatus", orderStatustext);
				intent.putExtra("zongMoney", Tools.getText(tvTotalMoney));
				intent.putExtra("key", "buyer");
				// Hands the goods list to the logistics screen through a static field rather than
				// as an intent extra.
				Constants.Char.wuliuGoodsLiebiao = goodsList;
				startActivity(intent);
			} else if ("4".equals(orderStatus)) {
				// 确认收货
				querenSouhuo();
			}

			break;
		case R.id.iv_right:// 跳转至聊天界面
			Intent chatintent = new Intent(BuyerOrderDetailActivity.this,
					ChatActivity.class);
			chatintent.putExtra("Account", mobile);
			chatintent.putExtra("name", name);
			startActivity(chatintent);
			break;
		case R.id.tv_left:
			// tv_left acts only in status 0 (cancel) and status 4 (logistics). It is hidden in
			// statuses 1, 3 and 5, and status 2 hides the whole bar.
			if ("0".equals(orderStatus)) {
				isdelete = "false";
				cancleOrder();
			} else if ("4".equals(orderStatus)) {
				Intent intent = new Intent(getApplicationContext(),
						WuliuActivity.class);
				intent.putExtra("orderId", orderId);
				intent.putExtra("orderStatus", orderStatustext);
				intent.putExtra("zongMoney", Tools.getText(tvTotalMoney));
				intent.putExtra("key", "buyer");
				Constants.Char.wuliuGoodsLiebiao = goodsList;
				startActivity(intent);
			}
			break;
		default:
			break;
		}
	}

	/**
	 * 获取数据
	 */
	private void initData() {
		// Key 0 routes the reply to the load branch of ok. The user id comes from SpUtils
		// "userid", with "" when it is missing. Both groupId and orderId are sent.
		loadingUtil.showProgressDialog(this);
		InternetConfig intentConfig = new InternetConfig();
		intentConfig.setKey(0);
		LinkedHashMap<String, String> params = new LinkedHashMap<String, String>();
		params.put("loginUserId", (String) SpUtils.get(BuyerOrderDetailActivity.this,
				"userid", ""));
		params.put("orderGroupId", groupId);
		params.put("orderId", orderId);
		FastHttpHander.ajaxWebServer("http://203.0.113.10:8011/UserWebService.asmx",
				"GetBuyUserOrderInfoNew", params, intentConfig,
				BuyerOrderDetailActivity.this);
	}

	/**
	 * 取消订单
	 */
	private void cancleOrder() {

		loadingUtil.showProgressDialog(BuyerOrderDetailActivity.this, "订单取消中...");
		LinkedHashMap<String, String> params = new LinkedHashMap<String, String>();
		params.put("loginUserId", (String) SpUtils.get(BuyerOrderDetailActivity.this,
				"userid", ""));
		params.put("orderGroupId", groupId);
		InternetConfig intentConfig = new InternetConfig();
		// Key 1 routes to the cancel branch. Cancelling works on the whole group, so only groupId
		// is sent.
		intentConfig.setKey(1);
		FastHttpHander.ajaxWebServer("http://203.0.113.10:8011/UserWebService.asmx",
				"CancelBuyOrder", params, intentConfig, this);
	}

	/**
	 * 删除订单
	 */
	private void deleteOrder() {
		loadingUtil.showProgressDialog(BuyerOrderDetailActivity.this, "订单删除中...");
		LinkedHashMap<String, String> params = new LinkedHashMap<String, String>();
		params.put("loginUserId", (String) SpUtils.get(BuyerOrderDetailActivity.this,
				"userid", ""));
		params.put("orderGroupId", groupId);
		InternetConfig intentConfig = new InternetConfig();
		// Key 2 routes to the delete branch, which closes the screen on success.
		intentConfig.setKey(2);
		FastHttpHander.ajaxWebServer("http://203.0.113.10:8011/UserWebService.asmx",
				"DeleteBuyOrder", params, intentConfig, this);
	}

	/**
	 * 确认收货
	 */
	private void querenSouhuo() {
		loadingUtil.showProgressDialog(BuyerOrderDetailActivity.this);
		LinkedHashMap<String, String> params = new LinkedHashMap<String, String>();
		// Confirming receipt works on the single order, so orderId is sent here instead of
		// groupId.
		params.put("orderId", orderId);
		params.put("loginUserId", (String) SpUtils.get(BuyerOrderDetailActivity.this,
				"userid", ""));
		InternetConfig intentConfig = new InternetConfig();
		// Key 3 routes to the confirm branch of ok.
		intentConfig.setKey(3);
		FastHttpHander.ajaxWebServer("http://203.0.113.10:8011/UserWebService.asmx",
				"ConfirmBuyOrder", params, intentConfig, this);
	}

	@InjectHttpOk
	public void ok(ResponseEntity entry) {
		// Receives the reply to every request made here. entry.getKey() returns the key set on
		// that request's InternetConfig, and a "status" of "0" means success.
		String JSONString = entry.getContentAsString();
		try {
			// 把返回的数据解析成json格式
			JSONObject jsonObj = new JSONObject(JSONString);
			// optString gives "" for a missing field, so msg is never null and a missing status
			// counts as failure.
			String msg = jsonObj.optString("msg");
			String status = jsonObj.optString("status");
			switch (entry.getKey()) {
			case 0:// 获取数据
				loadingUtil.dismissProgressDialog();
				if ("0".equals(status)) {
					JSONObject data = jsonObj.optJSONObject("data");
					setView(data);
				} else {

					ToastUtil.showToast(getApplicationContext(), "订单信息获取失败");
				}
				break;
			case 1:// 取消订单
				loadingUtil.dismissProgressDialog();
				if ("0".equals(status)) {
					// Updates the local state without reloading. With orderStatus now "1", the
					// next tv_right tap deletes the order.
					tvOrderStatus.setText("已取消");
					orderStatus = "1";
					tvLeft.setVisibility(View.GONE);
					tvRight.setText("删除");
					ToastUtil.showToast(getApplicationContext(), "订单取消成功");
				} else {
					ToastUtil.showToast(getApplicationContext(), "订单取消失败");
				}
				break;
			case 2:// 删除订单
				loadingUtil.dismissProgressDialog();
				if ("0".equals(status)) {
					ToastUtil.showToast(getApplicationContext(), "订单删除成功");
					// isdelete was set to "true" before the request, so the caller learns that the
					// order is gone.
					finishThisActivity();
				} else {
					ToastUtil.showToast(getApplicationContext(), "订单删除失败");
				}
				break;
			case 3:// 确认收货
				loadingUtil.dismissProgressDialog();
				if ("0".equals(status)) {
					tvOrderStatus.setText("已完成");
					// Setting "5" makes finishThisActivity report the completed status to the
					// caller.
					orderStatus = "5";
					tvLeft.setVisibility(View.GONE);
					tvRight.setText("查看物流");
					ToastUtil.showToast(getApplicationContext(), msg);
					finishThisActivity();
				} else {
					// On failure, the server message is shown only when it is non-empty.
					if (msg != null && !msg.equals("")) {
						ToastUtil.showToast(getApplicationContext(), msg);
					}
				}
				break;
			case 4:// 退货
				// On success the dialog stays up and the reload shows it again; the load branch of
				// ok then dismisses it. On failure the dialog is dismissed here. The server
				// message is shown in both cases.
				if ("0".equals(status)) {
					initData();
				} else {
					loadingUtil.dismissProgressDialog();
				}
				ToastUtil.showToast(BuyerOrderDetailActivity.this, msg);
				break;

			default:
				break;
			}

		} catch (Exception e) {
			// Any exception while parsing or filling views also dismisses the dialog, so the
			// screen never stays blocked.
			loadingUtil.dismissProgressDialog();
			ToastUtil.showToast(BuyerOrderDetailActivity.this, R.string.error_text);
			e.printStackTrace();
		}
	}

	/**
	 * 设置界面及数据
	 */
	private void setView(JSONObject data) {
		// 获取订单状态：0：待支付 ；1：已取消； 2：待发货；3：待鉴定；4：待收货；5：已完成；
		orderStatus = data.optString("status");
		// 设置订单编号
		groupId = data.optString("groupId");

		// The coupon block shows only when couponId is non-blank and parses to an integer above 0.
		// For example, "12" shows "-￥" plus the formatted "mount", while "0" shows "-￥0.00" and
		// the empty-coupon layout.
		if (!Tools.isNull(data.optString("couponId"))
				&& Integer.parseInt(data.optString("couponId")) > 0) {
			// 使用了优惠券
			tvYouhuiMoney.setText("-￥"
					+ Tools.setMoney(data.optString("mount")));
			// 将主布局显示
			ll_yhq_info.setVisibility(View.VISIBLE);
			ll_yhq_null.setVisibility(View.GONE);
		} else {
			// 没有优惠券
			// 将主布局隐藏
			ll_yhq_info.setVisibility(View.GONE);
			tvYouhuiMoney.setText("-￥0.00");
			ll_yhq_null.setVisibility(View.VISIBLE);
		}
		tvName.setText(data.optString("receiverName"));
		tvPhone.setText(data.optString("receiverMobile"));
		tvAddress.setText(data.optString("receiverAddress"));
		tvGoodsMoney.setText("￥"
				+ Tools.setMoney(data.optString("originalOrderTotalPrice")));
		tvOtherMoney.setText("-￥" + Tools.setMoney(data.optString("otherDiscount")));
		// Turns a timestamp of the form yyyy-MM-ddTHH:mm:ss.fff into yyyy-MM-dd HH:mm:ss by
		// replacing the T and keeping the first 19 characters.
		tvTime.setText(data.optString("addTime").replace("T", " ")
				.substring(0, 19));
		// The "元" suffix is part of a format that onClick and finishThisActivity strip again, so
		// it must stay the last character.
		tvTotalMoney.setText(Tools.setMoney(data.optString("orderTotalPrice"))
				+ "元");
		tvUseMoney.setText(data.optString("mount") + " 元");
		tvFullMoney.setText("(" + data.optString("condition") + ")");
		tvWuliuName.setText(data.optString("expressCompanyName"));
		tvWuliuNo.setText(data.optString("expressNo"));
		orderStatus = data.optString("status");
		initView();
		JSONArray goodsArray = data.optJSONArray("CommonOrderGoodsList");
		// Clearing first keeps the reload after a return from doubling the rows.
		goodsList.clear();
		// 商品
		if (goodsArray != null && goodsArray.length() > 0) {
			for (int i = 0; i < goodsArray.length(); i++) {
				JSONObject obj = goodsArray.optJSONObject(i);
				CartBean bean = new CartBean();
				bean.setId(obj.optString("goodsId"));
				String imgurl = obj.optString("goodsImg");
				// 将字符串按照逗号分割（默认取第一张图片）
				if (imgurl.contains(",")) {
					String goodsImg = imgurl.substring(0, imgurl.indexOf(","));
					bean.setImageUrl(goodsImg);
				} else {
					bean.setImageUrl(imgurl);
				}
				bean.setName(obj.optString("goodsName"));
				bean.setChengse(obj.optString("chengse"));
				bean.setPrice(obj.optString("sellingPrice"));
				bean.setStatus(obj.optString("resultStatus"));
				bean.setGoodsType(obj.optString("goodsType"));
				bean.setNum(obj.optString("goodsCount"));
				bean.setResultUrl(obj.optString("resultUrl"));
				bean.setRetunStatus(obj.optString("Status"));
				// Each row gets the buyer status derived from the order-level status, not from a
				// per-item field.
				bean.setOrderStatus(GoodsAndOrderUtils
						.getBuyerOrderStatus(orderStatus));
				goodsList.add(bean);
			}
		}
		// 服务
		JSONArray serveArray = data.optJSONArray("ServiceOrderGoodsList");
		if (serveArray != null && serveArray.length() > 0) {
			for (int i = 0; i < serveArray.length(); i++) {
				JSONObject obj = serveArray.optJSONObject(i);
				CartBean bean = new CartBean();
				bean.setId(obj.optString("goodsId"));
				String imgurl = obj.optString("serviceImg");
				// 将字符串按照逗号分割（默认取第一张图片）
				if (imgurl.contains(",")) {
					String goodsImg = imgurl.substring(0, imgurl.indexOf(","));
					bean.setImageUrl(goodsImg);
				} else {
					bean.setImageUrl(imgurl);
				}
				bean.setName(obj.optString("serviceName"));
				// Services have no condition grade, so the fixed label "服务" ("service") fills that
				// slot. No result URL or return status is set for service rows.
				bean.setChengse("服务");
				bean.setPrice(obj.optString("sellingPrice"));
				bean.setGoodsType(obj.optString("goodsType"));
				bean.setStatus(obj.optString("useStatus"));
				bean.setNum(obj.optString("goodsCount"));
				bean.setOrderStatus(GoodsAndOrderUtils
						.getBuyerOrderStatus(orderStatus));
				goodsList.add(bean);
			}
		}

		// Notified once, after both loops, so the list redraws with the full set of rows.
		adapter.notifyDataSetChanged();
		initView();
	}

	@InjectHttpErr
	public void err(ResponseEntity entry) {
		// Covers a network failure for any key. The dialog is dismissed and the local state is
		// left unchanged.
		loadingUtil.dismissProgressDialog();
		ToastUtil.showToast(BuyerOrderDetailActivity.this, R.string.error_text);
	}

	/**
	 * 评论
	 */
	@Override
	public void leftClick(int position) {
		// Opens the review screen with the row's id, image, name, price, condition and count. The
		// order number comes from tvOrderNo.
		Intent intent = new Intent(getApplicationContext(),
				EvaluateActivity.class);
		intent.putExtra("type", "0");
		intent.putExtra("goodsId", goodsList.get(position).getId());
		intent.putExtra("img", goodsList.get(position).getImageUrl());
		intent.putExtra("name", goodsList.get(position).getName());
		intent.putExtra("money", goodsList.get(position).getPrice());
		intent.putExtra("Chengse", goodsList.get(position).getChengse());
		intent.putExtra("num", goodsList.get(position).getNum());
		intent.putExtra("dingdanbianhao", Tools.getText(tvOrderNo));
		startActivity(intent);
	}

	/**
	 * 鉴定结果
	 */
	@Override
	public void rightClick(int position) {
		// Opens a web page titled "鉴定结果" ("appraisal result") with the row's resultUrl.
		Intent intent = new Intent(getApplicationContext(), WebActivity.class);
		intent.putExtra("name", "鉴定结果");
		intent.putExtra("url", goodsList.get(position).getResultUrl());
		startActivity(intent);
	}

	/**
	 * 退货
	 */
	@Override
	public void retunGoods(int position) {
		// Requests a return of the row's full count (goodsCount) within the order group. Key 4
		// routes the reply to the return branch of ok.
		loadingUtil.showProgressDialog(BuyerOrderDetailActivity.this);
		LinkedHashMap<String, String> params = new LinkedHashMap<String, String>();
		params.put("orderGroupId", groupId);
		params.put("goodsId", goodsList.get(position).getId());
		params.put("nums", goodsList.get(position).getNum());
		params.put("loginUserId", (String) SpUtils.get(BuyerOrderDetailActivity.this,
				"userid", ""));
		InternetConfig intentConfig = new InternetConfig();
		intentConfig.setKey(4);
		FastHttpHander.ajaxWebServer("http://203.0.113.10:8011/UserWebService.asmx", "ReturnOrder",
				params, intentConfig, this);

	}

	/**
	 * 返回上一界面
	 */
	private void finishThisActivity() {
		// Reports the state to the caller. total_price is the total text with "元" removed and
		// trimmed, so "128.00元" becomes "128.00".
		Intent intent = new Intent();
		intent.putExtra("order_status", orderStatus);
		intent.putExtra("isdelete", isdelete);
		intent.putExtra("total_price", tvTotalMoney.getText().toString()
				.replace("元", "").trim());
		BuyerOrderDetailActivity.this.setResult(RESULT_OK, intent);
		BuyerOrderDetailActivity.this.finish();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {// 捕捉返回事件按钮
		// Handles only the first back press (repeat count 0), with the same steps as the back
		// icon. The event still goes on to super.
		if ((keyCode == KeyEvent.KEYCODE_BACK)
				&& event.getRepeatCount() == 0) {
			if ("0".equals(isPush)) {
				startActivity(new Intent(BuyerOrderDetailActivity.this,
						MainActivity.class));
			}
			finishThisActivity();
		}
		return super.onKeyDown(keyCode, event);
	}
}
