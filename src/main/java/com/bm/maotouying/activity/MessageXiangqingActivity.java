/*
 * Loads one item through GetMessagePushModel, using the "id" extra, then fills the title, time and
 * content views and renders the content as HTML in a WebView. When the reply has a non-empty
 * orderId and an orderstatus other than "0", tv_detail is shown. A tap on ll_all then opens
 * SalerOrderDetailActivity if PushType is "8", or BuyerOrderDetailActivity otherwise. ok stores
 * orderID, orderStatus and pushType and onClick reads them, so until a successful reply all three
 * are null and taps do nothing.
 */
package com.bm.maotouying.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.pc.ioc.app.Ioc;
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

import org.json.JSONException;
import org.json.JSONObject;

public class MessageXiangqingActivity extends AppCompatActivity implements View.OnClickListener{
	private TextView itemTitle,tv_title,tv_time,tv_content;
	private ImageView itemBack;
	private WebView wv_content;
	private LoadingUtil loadingUtil;
	private TextView detail;
	private String orderID;
	private String orderStatus;
	private String pushType;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_message_xiangqing);
		loadingUtil = new LoadingUtil();
		showTitle();
		getTongzhixiangqing();
	}
	
	private void showTitle() {
		itemBack = (ImageView) findViewById(R.id.item_back);
		itemTitle = (TextView) findViewById(R.id.item_title);
		tv_title = (TextView) findViewById(R.id.tv_title);
		tv_time = (TextView) findViewById(R.id.tv_time);
		wv_content = (WebView) findViewById(R.id.wv_content);
		LinearLayout ll_all = (LinearLayout)findViewById(R.id.ll_all);
		tv_content = (TextView) findViewById(R.id.tv_content);
		detail = (TextView)findViewById(R.id.tv_detail);
		ll_all.setOnClickListener(this);
		itemTitle.setText("消息详情");
		itemBack.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				MessageXiangqingActivity.this.finish();
			}
		});
	}
	
	private void getTongzhixiangqing(){
		loadingUtil.showProgressDialog(this, "加载中...");
		LinkedHashMap<String, String> params = new LinkedHashMap<String, String>();
		// Requires extras holding "id", as put by MessageActivity when the row has no usable URL.
		params.put("Id", getIntent().getExtras().getString("id"));
		InternetConfig config = new InternetConfig();
		// Key 0 matches case 0 in ok.
		config.setKey(0);
		FastHttpHander.ajaxWebServer("http://203.0.113.10:8011/HomePageWebService.asmx", "GetMessagePushModel", params, config, this);
	}
	
	@SuppressLint("SetJavaScriptEnabled")
	@InjectHttpOk
	public void ok(ResponseEntity re) {
		loadingUtil.dismissProgressDialog();
		int resultStatus = re.getStatus();
		switch (resultStatus) {
		case 0:
			int key = re.getKey();
			String content = re.getContentAsString();
			switch (key) {
			case 0:
				try {
					JSONObject jo = new JSONObject(content);
					String status = jo.optString("status");
					String msg = jo.optString("msg");
					if("0".equals(status)){
						JSONObject jData = jo.optJSONObject("data");
						String title = jData.optString("title");
						String contents = jData.optString("content");
						String time = jData.optString("add_time");
						// The "T" between date and time becomes a space, and the value is cut to
						// its first 19 characters, so add_time must be at least that long.
						time = time.replace("T", " ");
						time = time.substring(0,19);
						tv_title.setText(title);
						tv_time.setText(time);
						tv_content.setText(contents);
						orderID = jData.optString("orderId");
						orderStatus = jData.optString("orderstatus");
						pushType = jData.optString("PushType");
						// Uses the same test as onClick, so tv_detail is visible exactly when a
						// tap on ll_all will open an order screen.
						if(!("0".equals(orderStatus))&& !TextUtils.isEmpty(orderID)){
							detail.setVisibility(View.VISIBLE);
						}
						wv_content.getSettings().setJavaScriptEnabled(true);
						// JavaScript is switched on before the content string is loaded as UTF-8
						// HTML.
						wv_content.loadDataWithBaseURL("", contents, "text/html", "utf-8", null);
					}else{
						if(!Tools.isNull(msg)){
							ToastUtil.showToast(getApplicationContext(), msg);
						}
					}
				}catch (JSONException e) {
					e.printStackTrace();
					Ioc.getIoc().getLogger().d("解析异常！");
				}
				break;

			default:
				break;
			}
		}
	}

	@InjectHttpErr
	public void err(ResponseEntity entry) {
		// No fields are set on failure, so later taps on ll_all do nothing.
		loadingUtil.dismissProgressDialog();
		ToastUtil.showToast(getApplicationContext(), R.string.error_text);
		Ioc.getIoc().getLogger().d("请求错误！" + entry.toString());
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()){
			case R.id.ll_all:
				// Before any successful reply orderStatus is null, which passes the first test,
				// but the null orderID fails the second, so no screen opens.
				if(!("0".equals(orderStatus))&& !TextUtils.isEmpty(orderID)){
					Intent intent;
					if("8".equals(pushType)){
						intent = new Intent(getApplicationContext(), SalerOrderDetailActivity.class);
					}else{
						intent = new Intent(getApplicationContext(), BuyerOrderDetailActivity.class);

					}
					intent.putExtra("order_status",orderStatus);
					intent.putExtra("orderid",orderID);
					startActivity(intent);
				}
				break;
		}
	}
}
