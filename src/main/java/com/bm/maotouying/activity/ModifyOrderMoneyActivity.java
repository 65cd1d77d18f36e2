/*
 * Lets the user edit an order's extra discount and posts it to the UpdateOrderOtherDiscount
 * web-service call. Starting values come from the extras goods_money, yunfei, zongji, other_money
 * and order_id. A text watcher recomputes the new total on each edit of the discount field. On a
 * reply with status "0", the trimmed discount text is returned as "result" with result code -1
 * (RESULT_OK) and the screen closes.
 */
package com.bm.maotouying.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.pc.ioc.inject.InjectHttpErr;
import com.android.pc.ioc.inject.InjectHttpOk;
import com.android.pc.ioc.internet.FastHttpHander;
import com.android.pc.ioc.internet.InternetConfig;
import com.android.pc.ioc.internet.ResponseEntity;
import com.bm.maotouying.R;
import com.bm.maotouying.util.LoadingUtil;
import com.bm.maotouying.util.ToastUtil;
import com.bm.maotouying.util.Tools;

import java.util.LinkedHashMap;

import org.json.JSONObject;

public class ModifyOrderMoneyActivity extends AppCompatActivity implements
		View.OnClickListener {
	private Button btnSave;
	private EditText etYouhuiMoney;
	private ImageView itemBack;
	private TextView itemTitle;
	private TextView tvGoodsMoney;
	private TextView tvNewGoodsMoney;
	private TextView tvOldGoodsMoney;
	private TextView tvYunfei;
	private LoadingUtil loadingUtil;
	private String orderId = "";
	/**
	 * Extra amount added back into the recomputed total; it must stay parseable as a double, hence
	 * the "0.0" fallback.
	 */
	private String othermoney = "0.0";

	private void assignViews() {
		itemBack = (ImageView) findViewById(R.id.item_back);
		itemTitle = (TextView) findViewById(R.id.item_title);
		tvGoodsMoney = (TextView) findViewById(R.id.tv_goods_money);
		tvYunfei = (TextView) findViewById(R.id.tv_yunfei);
		tvOldGoodsMoney = (TextView) findViewById(R.id.tv_old_goods_money);
		etYouhuiMoney = (EditText) findViewById(R.id.et_youhui_money);
		tvNewGoodsMoney = (TextView) findViewById(R.id.tv_new_goods_money);
		btnSave = (Button) findViewById(R.id.btn_save);

		itemBack.setOnClickListener(this);
		btnSave.setOnClickListener(this);

		itemTitle.setText("订单金额编辑");

		Intent intent = getIntent();
		Bundle bundle = intent.getExtras();
		if (bundle != null) {
			String goodsmoney = bundle.getString("goods_money");
			String yunfei = bundle.getString("yunfei");
			String zongji = bundle.getString("zongji");

			othermoney = bundle.getString("other_money");

			orderId = bundle.getString("order_id");

			tvGoodsMoney.setText(goodsmoney);
			tvYunfei.setText(yunfei);
			// Drops the last character of zongji so the rest parses as a double in the watcher;
			// for example "120.0x" becomes "120.0", and zongji must be present.
			tvOldGoodsMoney.setText(zongji.substring(0, zongji.length() - 1));

			// This runs before the watcher is registered in onCreate, so the new total starts
			// equal to the old total instead of being recomputed.
			etYouhuiMoney.setText(othermoney);
			tvNewGoodsMoney.setText(zongji.substring(0, zongji.length() - 1));
		}

		// When Tools.isNull reports the extra as missing, it falls back to "0.0" so
		// Double.parseDouble in the watcher succeeds.
		if (Tools.isNull(othermoney)) {
			othermoney = "0.0";
		}

	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_modify_order_money);
		loadingUtil = new LoadingUtil();
		assignViews();
		// Registered after assignViews so that only user edits trigger a recomputation.
		etYouhuiMoney.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				// New total = othermoney + old total − discount, shown as "0.0" when the discount
				// reaches the old total. With old 100, othermoney 5 and discount 20 it shows 85.0;
				// with a discount of 100 it shows 0.0.
				double oldMoney = Double.parseDouble(tvOldGoodsMoney.getText()
						.toString());

				double youhuiMoney;

				// When Tools.isNull reports the field as empty, the discount counts as 0, so
				// clearing the field shows othermoney + old total.
				if (!Tools.isNull(etYouhuiMoney)) {
					youhuiMoney = Double.parseDouble(etYouhuiMoney.getText()
							.toString());
				} else {
					youhuiMoney = 0;
				}

				if (youhuiMoney >= oldMoney) {
					tvNewGoodsMoney.setText("0.0");
				} else {
					tvNewGoodsMoney
							.setText(""
									+ (Double.parseDouble(othermoney) + oldMoney - youhuiMoney));
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_save:
			modifyMoney();
			break;

		case R.id.item_back:
			finish();
			break;
		default:
			break;
		}
	}

	private void modifyMoney() {
		loadingUtil.showProgressDialog(this);
		LinkedHashMap<String, String> params = new LinkedHashMap<String, String>();
		params.put("sellUserOrderId", orderId);
		// Sends the trimmed discount text as entered, not the computed total.
		params.put("otherDiscount", etYouhuiMoney.getText().toString().trim());
		InternetConfig config = new InternetConfig();
		// Key 0 matches case 0 in ok.
		config.setKey(0);
		FastHttpHander.ajaxWebServer("http://203.0.113.10:8011/UserWebService.asmx",
				"UpdateOrderOtherDiscount", params, config, this);
	}

	@InjectHttpOk
	public void ok(ResponseEntity entry) {
		String JSONString = entry.getContentAsString();
		try {
			JSONObject json = new JSONObject(JSONString);
			String status = json.optString("status");
			switch (entry.getKey()) {
			case 0: {
				loadingUtil.dismissProgressDialog();
				if ("0".equals(status)) {
					Intent intent = new Intent();
					intent.putExtra("result", etYouhuiMoney.getText().toString()
							.trim());
					// -1 equals Activity.RESULT_OK, and "result" carries the discount back to the
					// calling activity.
					ModifyOrderMoneyActivity.this.setResult(-1, intent);
					finish();
					ToastUtil.showToast(getApplicationContext(), "金额修改成功");
					finish();
				} else {
					ToastUtil.showToast(getApplicationContext(), "金额修改失败");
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

	@InjectHttpErr
	public void err(ResponseEntity entry) {
		// The entered discount is kept, so pressing save again resends the same values.
		loadingUtil.dismissProgressDialog();
		ToastUtil.showToast(getApplicationContext(), R.string.error_text);
	}
}
