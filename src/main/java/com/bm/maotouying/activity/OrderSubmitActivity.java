/*
 * Shows the order confirmation screen for the cart items passed in the launching intent, lets the
 * user pick a receiver address and a coupon, and submits the order to a web service. On creation
 * it requests the user's default address, fills the goods list and computes the totals. The
 * address and coupon pickers report back through onActivityResult, which updates the shared
 * address and yhqBean fields. Each web call sets its own key (0 default address, 1 create order, 2
 * mark coupon used), and ok() dispatches on that key. Submitting runs key 1 first; when a coupon
 * id is set, key 2 follows before OrderPayActivity opens with the displayed total.
 */
package com.bm.maotouying.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;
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
import com.bm.maotouying.adapter.OrderGoodsAdapter;
import com.bm.maotouying.bean.AddressBean;
import com.bm.maotouying.bean.CartBean;
import com.bm.maotouying.bean.YouhuiquanBean;
import com.bm.maotouying.util.LoadingUtil;
import com.bm.maotouying.util.SpUtils;
import com.bm.maotouying.util.ToastUtil;
import com.bm.maotouying.util.Tools;
import com.bm.maotouying.view.MyListView;

import java.util.ArrayList;
import java.util.LinkedHashMap;

import org.json.JSONObject;

/**
 * @content:确认订单
 *
 */
public class OrderSubmitActivity extends AppCompatActivity implements View.OnClickListener {

	private ImageView itemBack;
	private TextView itemTitle;
	private Button btnSubmitOrder;
	private TextView tvTotalMoney;

	private RelativeLayout rl_address_info;
	private LinearLayout ll_select_address;
	private RelativeLayout rlAddress;

	private RelativeLayout rl_youhuiquan;

	private TextView tvName;
	private TextView tvPhone;
	private TextView tvAddress;
	private MyListView lvGoods;
	private LinearLayout ll_youhuiquan;
	private LinearLayout ll_youhuiquan_select;

	private TextView tvUseMoney;

	private TextView tvLimitMoney;

	private TextView tvGoodsMoney;
	private TextView tvYouhuiMoney;
	private TextView tvOtherMoney;
	private TextView tvYunfei;

	private ArrayList<CartBean> cartList;
	private OrderGoodsAdapter adapter;

	/**
	 * Receiver address for the order, filled either from the default-address reply in getAddress
	 * or from the picker result; its id must be non-null to submit and is also passed to the
	 * picker as the current choice.
	 */
	private AddressBean address;
	
	/**
	 * Chosen coupon; its id is sent as couponId with the order and, when it is not the empty
	 * string, triggers the UpdateMyCoupon request after the order is created.
	 */
	private YouhuiquanBean yhqBean;

	/**
	 * Sum of price times quantity over cartList, recomputed from zero by each initView call.
	 */
	private double totalGoodsPrice = 0;

	private LoadingUtil loadingUtil;

	/**
	 * Order group id returned by the order request, kept so the coupon reply (key 2) can pass it
	 * on to the payment screen.
	 */
	private String orderGroupId = "";
	
	private void assignViews() {
		itemBack = (ImageView) findViewById(R.id.item_back);
		itemTitle = (TextView) findViewById(R.id.item_title);
		btnSubmitOrder = (Button) findViewById(R.id.btn_submit_order);
		tvTotalMoney = (TextView) findViewById(R.id.tv_total_money);

		rl_address_info = (RelativeLayout) findViewById(R.id.rl_address_info);
		ll_select_address = (LinearLayout) findViewById(R.id.ll_select_address);
		rlAddress = (RelativeLayout) findViewById(R.id.rl_address);

		rl_youhuiquan = (RelativeLayout) findViewById(R.id.rl_youhuiquan);

		tvName = (TextView) findViewById(R.id.tv_name);
		tvPhone = (TextView) findViewById(R.id.tv_phone);
		tvAddress = (TextView) findViewById(R.id.tv_address);

		lvGoods = (MyListView) findViewById(R.id.lv_goods);

		ll_youhuiquan = (LinearLayout) findViewById(R.id.ll_youhuiquan);
		ll_youhuiquan_select = (LinearLayout) findViewById(R.id.ll_youhuiquan_select);
		tvUseMoney = (TextView) findViewById(R.id.tv_use_money);
		tvLimitMoney = (TextView) findViewById(R.id.tv_limit_money);
		tvGoodsMoney = (TextView) findViewById(R.id.tv_goods_money);
		tvYouhuiMoney = (TextView) findViewById(R.id.tv_youhui_money);
		tvOtherMoney = (TextView) findViewById(R.id.tv_other_money);
		tvYunfei = (TextView) findViewById(R.id.tv_yunfei);

		itemTitle.setText("确认订单");
		itemBack.setOnClickListener(this);
		rlAddress.setOnClickListener(this);
		rl_youhuiquan.setOnClickListener(this);
		btnSubmitOrder.setOnClickListener(this);

		// Address and coupon details start hidden with their selection prompts shown; INVISIBLE
		// keeps the hidden rows' space in the layout.
		rl_address_info.setVisibility(View.INVISIBLE);
		ll_select_address.setVisibility(View.VISIBLE);
		ll_youhuiquan.setVisibility(View.INVISIBLE);
		ll_youhuiquan_select.setVisibility(View.VISIBLE);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_submit_order);
		loadingUtil = new LoadingUtil();
		// assignViews must run before getMorenAddress and initView, which write to the bound
		// views.
		assignViews();
		address = new AddressBean();
		yhqBean = new YouhuiquanBean();
		cartList = new ArrayList<CartBean>();
		// The adapter holds the same cartList that initData fills later, so notifyDataSetChanged
		// there is enough to show the items.
		adapter = new OrderGoodsAdapter(getApplicationContext(), cartList);
		lvGoods.setAdapter(adapter);
		getMorenAddress();
		// initData has to precede initView, since the totals are summed over cartList.
		initData();
		initView();
	}

	/**
	 * @function 获取默认地址
	 */
	private void getMorenAddress() {
		loadingUtil.showProgressDialog(this);
		LinkedHashMap<String, String> params = new LinkedHashMap<String, String>();
		params.put("userId", (String)SpUtils.get(this, "userid", ""));
		InternetConfig config = new InternetConfig();
		// Key 0 makes ok() treat the reply as the default address; the progress dialog shown above
		// is dismissed there or in err().
		config.setKey(0);
		FastHttpHander.ajaxWebServer("http://203.0.113.10:8011/UserWebService.asmx",
				"GetMyDefaultReceiverAddress", params, config, this);
	}

	private void initView() {
		// Each price is parsed as a double and each quantity as an int, so a non-numeric value
		// throws NumberFormatException; items priced 12.5 x 2 and 3.0 x 1 give 28.0.
		totalGoodsPrice = 0;
		int count = cartList.size();
		for (int i = 0; i < count; i++) {
			String price = cartList.get(i).getPrice();
			String num = cartList.get(i).getNum();
			totalGoodsPrice = totalGoodsPrice + (Double.parseDouble(price))
					* (Integer.parseInt(num));
		}
		tvGoodsMoney.setText("￥" + Tools.setMoney("" + totalGoodsPrice));
		// Payable total is the goods total minus the amounts read back from the coupon, other and
		// freight labels, rounded to two decimals by scaling by 100: 28.0 minus a coupon label of
		// -￥5.00 (read as 5.0) gives 23.0, and 23.456 would become round(2345.6)/100.0 = 23.46.
		tvTotalMoney.setText(Math.round((totalGoodsPrice
				- getMoney(tvYouhuiMoney.getText().toString().trim())
				- getMoney(tvOtherMoney.getText().toString().trim())
				- getMoney(tvYunfei.getText().toString().trim())) * 100) / 100.0 + "");
	}

	private void initData() {
		Intent intent = getIntent();
		// Cart items come from the "cart_list" parcelable extra of the launching intent and are
		// appended to the list the adapter already holds.
		cartList.addAll(intent.getParcelableArrayListExtra("cart_list"));
		adapter.notifyDataSetChanged();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_submit_order:
			// Submission needs an address id; the coupon is optional.
			if (!Tools.isNull(address.getId())) {
				submitOrder();
			} else {
				ToastUtil.showToast(getApplicationContext(), "请您先选择地址");
			}
			break;
		case R.id.rl_address:
			Intent intent = new Intent(this, AddressSelectActivity.class);
			// Request code 0 marks the address picker result in onActivityResult.
			intent.putExtra("id", address.getId());
			startActivityForResult(intent, 0);
			break;

		case R.id.rl_youhuiquan:
			Intent intent2 = new Intent(this, YouhuiquanActivity.class);
			Bundle bundle = new Bundle();
			bundle.putString("id", yhqBean.getId());
			bundle.putString("type", "select");
			// The coupon screen gets the current displayed total as payMoney, with the selected
			// coupon id and "select" mode; request code 1 routes its result back.
			bundle.putString("payMoney", tvTotalMoney.getText().toString().trim());
			intent2.putExtras(bundle);
			startActivityForResult(intent2, 1);
			break;

		case R.id.item_back:
			this.finish();
			break;

		default:
			break;
		}
	}
	
	/**
	 * @function 提交订单
	 */
	private void submitOrder() {
		loadingUtil.showProgressDialog(this, "订单提交中...");
		// Key 1 sends the reply to the order branch of ok(); shoppingCarIds is the comma-joined
		// list of cart item ids.
		LinkedHashMap<String, String> params = new LinkedHashMap<String, String>();
		params.put("loginUserId", (String) SpUtils.get(this, "userid", ""));
		params.put("receiverAddressId", address.getId());
		params.put("couponId", yhqBean.getId());
		params.put("shoppingCarIds", getShopCartIds());
		InternetConfig config = new InternetConfig();
		config.setKey(1);
		FastHttpHander.ajaxWebServer("http://203.0.113.10:8011/UserWebService.asmx",
				"AddToOrders", params, config, this);
	}
	
	/**
	 * Called only from ok() after the order request succeeds with a coupon id set; key 2 makes its
	 * reply open the payment screen using the stored orderGroupId.
	 */
	private void shiyongYouhuiquan() {
		loadingUtil.showProgressDialog(this, "订单提交中...");
		LinkedHashMap<String, String> params = new LinkedHashMap<String, String>();
		params.put("loginUserId", (String) SpUtils.get(this, "userid", ""));
		params.put("couponId", yhqBean.getId());
		InternetConfig config = new InternetConfig();
		config.setKey(2);
		FastHttpHander.ajaxWebServer("http://203.0.113.10:8011/UserWebService.asmx", 
				"UpdateMyCoupon", params, config, this);
	}
	
	/**
	 * Joins the cart item ids with commas and drops the trailing one: ids 3 and 7 build "3,7," and
	 * return "3,7".
	 */
	private String getShopCartIds() {
		String ids = "";
		for (int i=0;i<cartList.size();i++) {
			ids = ids + cartList.get(i).getId()+",";
		}
		return ids.substring(0, ids.length()-1);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Results are used only when the picker finished with RESULT_OK and returned an Intent
		// carrying a "result" bundle.
		if (resultCode == Activity.RESULT_OK && data != null) {
			if (requestCode == 0) {
				Bundle bundle = data.getBundleExtra("result");
				if (bundle != null) {
					// Both the address field and the labels are updated so submitOrder sends the
					// same address that is shown.
					address.setId(bundle.getString("id"));
					address.setName(bundle.getString("name"));
					address.setAddress(bundle.getString("address"));
					address.setPhone(bundle.getString("phone"));
					tvName.setText(bundle.getString("name"));
					tvPhone.setText(bundle.getString("phone"));
					tvAddress.setText(bundle.getString("address"));
					rl_address_info.setVisibility(View.VISIBLE);
					ll_select_address.setVisibility(View.INVISIBLE);
				}
			}
			
			if (requestCode == 1) {
				Bundle bundle = data.getBundleExtra("result");
				if (bundle != null) {
					yhqBean.setId(bundle.getString("id"));
					yhqBean.setUseMoney(bundle.getString("usermoney"));
					yhqBean.setFullMoney(bundle.getString("fullmoney"));
					tvUseMoney.setText(bundle.getString("usermoney") + " 元");
					tvLimitMoney.setText("(" + bundle.getString("fullmoney") + ")");
					// The coupon label is built as -￥ plus the amount, the form getMoney reads by
					// dropping its first two characters.
					tvYouhuiMoney.setText("-￥" + Tools.setMoney(bundle.getString("usermoney")));
					ll_youhuiquan.setVisibility(View.VISIBLE);
					ll_youhuiquan_select.setVisibility(View.INVISIBLE);
					// Recomputes the payable total now that the coupon label changed; the address
					// branch skips this because totals do not depend on it.
					initView();
				}
			}
		}
	}
	
	/**
	 * Turns a money label back into a number by cutting a fixed prefix chosen by its content:
	 * labels containing 包邮 lose seven characters, labels with a minus sign lose two (-￥5.00 gives
	 * 5.0), others lose one (￥8.00 gives 8.0); text that stays non-numeric throws
	 * NumberFormatException.
	 */
	private double getMoney(String moneyStr) {
		double money = 0;
		if (moneyStr.contains("包邮")) {
			money = Double.parseDouble(moneyStr.substring(7).trim());
		} else if (moneyStr.contains("-")) {
			money = Double.parseDouble(moneyStr.substring(2).trim());
		} else {
			money = Double.parseDouble(moneyStr.substring(1).trim());
		}
		return money;
	}

	@InjectHttpOk
	public void ok(ResponseEntity entry) {
		String JSONString = entry.getContentAsString();
		try {
			JSONObject jsonObj = new JSONObject(JSONString);
			String status = jsonObj.optString("status");
			String msg = jsonObj.optString("msg");
			switch (entry.getKey()) {
			case 0: // 查询userid的默认地址信息
				loadingUtil.dismissProgressDialog();
				if ("0".equals(status)) {
					JSONObject obj = jsonObj.optJSONObject("data");
					getAddress(obj);
				} else {
					if (!Tools.isNull(jsonObj.optString("msg"))) {
						ToastUtil.showToast(getApplicationContext(), "获取默认地址失败");
					}
				}
				break;
				
			case 1: //提交订单，获取订单组
				loadingUtil.dismissProgressDialog();
				if ("0".equals(status)) {
					orderGroupId = jsonObj.optString("data");
					// Without a coupon the payment screen opens right away; with one, the coupon
					// is first marked used through key 2 and the payment screen opens from that
					// reply.
					if ("".equals(yhqBean.getId())) {
						Intent intent = new Intent(getApplicationContext(), OrderPayActivity.class);
						intent.putExtra("money", Tools.getText(tvTotalMoney));
						intent.putExtra("orderGroupId", jsonObj.optString("data"));
						startActivity(intent);
						// Finishing removes the confirmation screen, so going back from payment
						// does not return here.
						finish();
					} else {
						shiyongYouhuiquan();
					}
				} else {
					if (!Tools.isNull(jsonObj.optString("msg"))) {
						ToastUtil.showToast(getApplicationContext(), "订单提交失败");
					}
				}
				break;
				
			case 2: //使用优惠券
				loadingUtil.dismissProgressDialog();
				if ("0".equals(status)) {
					Intent intent = new Intent(getApplicationContext(), OrderPayActivity.class);
					intent.putExtra("money", Tools.getText(tvTotalMoney));
					intent.putExtra("orderGroupId", orderGroupId);
					startActivity(intent);
					finish();
				} else {
					if (!Tools.isNull(jsonObj.optString("msg"))) {
						ToastUtil.showToast(getApplicationContext(), "订单提交失败");
					}
				}
				break;
				
			default:
				break;
			}
		} catch (Exception e) {
			loadingUtil.dismissProgressDialog();
			ToastUtil.showToast(getApplicationContext(), R.string.error_text);
			e.printStackTrace();
		}
	}
	
	/**
	 * Treats the data as an address only when Id is non-empty and parses to a positive integer;
	 * otherwise the selection prompt stays. The shown text joins province, city, optional district
	 * and street with no separators.
	 */
	private void getAddress(JSONObject obj) {
		if (!Tools.isNull(obj.optString("Id")) && Integer.parseInt(obj.optString("Id")) > 0) {
			rl_address_info.setVisibility(View.VISIBLE);
			ll_select_address.setVisibility(View.INVISIBLE);
			if (Tools.isNull(obj.optString("DisName"))) {
				tvAddress.setText(obj.optString("provinceName") + obj.optString("cityName")
						+ obj.optString("receiverAddress"));
				address.setAddress(obj.optString("provinceName") + obj.optString("cityName")
						+ obj.optString("receiverAddress"));
			} else {
				tvAddress.setText(obj.optString("provinceName") + obj.optString("cityName")
						+ obj.optString("DisName") + obj.optString("receiverAddress"));
				address.setAddress(obj.optString("provinceName") + obj.optString("cityName")
						+ obj.optString("DisName") + obj.optString("receiverAddress"));
			}
			address.setId(obj.optString("Id"));
			address.setName(obj.optString("receiverName"));
			address.setPhone(obj.optString("receiverMobile"));
			tvName.setText(obj.optString("receiverName"));
			tvPhone.setText(obj.optString("receiverMobile"));
		} else {
			rl_address_info.setVisibility(View.INVISIBLE);
			ll_select_address.setVisibility(View.VISIBLE);
		}
	}

	@InjectHttpErr
	public void err(ResponseEntity entry) {
		loadingUtil.dismissProgressDialog();
		ToastUtil.showToast(getApplicationContext(), R.string.error_text);
	}

}
