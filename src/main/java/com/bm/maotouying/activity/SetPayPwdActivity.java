/*
 * Sets the user's payment password from two entry fields. Clicking confirm checks that both fields
 * are filled, that the first has at least 6 characters and that the two match, then posts
 * ResetPayPwd with the user id from shared preferences. The reply arrives in the injected ok
 * callback: a status of "0" shows the server message and closes the screen; any other status shows
 * the message and stays open.
 */
package com.bm.maotouying.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.pc.ioc.app.Ioc;
import com.android.pc.ioc.inject.InjectHttpErr;
import com.android.pc.ioc.inject.InjectHttpOk;
import com.android.pc.ioc.internet.FastHttpHander;
import com.android.pc.ioc.internet.InternetConfig;
import com.android.pc.ioc.internet.ResponseEntity;
import com.bm.maotouying.R;
import com.bm.maotouying.util.LoadingUtil;
import com.bm.maotouying.util.SpUtils;
import com.bm.maotouying.util.ToastUtil;
import com.bm.maotouying.util.Tools;

import java.util.LinkedHashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class SetPayPwdActivity extends AppCompatActivity implements View.OnClickListener {
	private EditText edChongzhimia, edQuerenmima;
	private Button btQueren;
	private TextView itemTitle;
	private ImageView itemBack;
	private LoadingUtil loadingUtil;
	private String phone, type;

	/**
	 * Binds only the two password fields and the confirm button; the title bar is bound separately
	 * in showTitle.
	 */
	private void assignViews() {
		edChongzhimia = (EditText) findViewById(R.id.ed_chongzhimia);
		edQuerenmima = (EditText) findViewById(R.id.ed_querenmima);
		btQueren = (Button) findViewById(R.id.bt_queren);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_reset_password);

		showTitle();

		assignViews();
		// Must follow assignViews, because init attaches the click listener to btQueren, which is
		// null until then.
		init();
	}

	private void showTitle() {
		itemBack = (ImageView) findViewById(R.id.item_back);
		itemTitle = (TextView) findViewById(R.id.item_title);

		itemTitle.setText("设置支付密码");

		itemBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

	}

	private void init() {

		loadingUtil = new LoadingUtil();

		btQueren.setOnClickListener(this);

	}

	/**
	 * Only the first field is sent; the confirm field is used only for the local match check in
	 * onClick. Key 0 is the only key ok handles.
	 */
	private void ResetPasswrod() {
		loadingUtil.showProgressDialog(this, "提交中...");

		LinkedHashMap<String, String> params = new LinkedHashMap<String, String>();
		params.put("userId", (String) SpUtils.get(this, "userid", ""));
		params.put("payPwd", Tools.getText(edChongzhimia));

		InternetConfig config = new InternetConfig();
		config.setKey(0);

		FastHttpHander.ajaxWebServer("http://203.0.113.10:8011/UserWebService.asmx",
				"ResetPayPwd", params, config, this);

	}

	@InjectHttpOk
	public void ok(ResponseEntity re) {

		loadingUtil.dismissProgressDialog();

		// Only a response status of 0 is parsed; any other status just dismisses the dialog with
		// no message.
		int resultStatus = re.getStatus();
		switch (resultStatus) {
			case 0:

				int key = re.getKey();
				String content = re.getContentAsString();

				JSONObject jo;

				switch (key) {
					case 0:
						try {
							jo = new JSONObject(content);

							String status = jo.optString("status");
							String msg = jo.optString("msg");

							// A server status of "0" means success: the message is shown and the
							// screen finishes. Otherwise the same message is shown and the user
							// can retry.
							if (status != null && "0".equals(status)) {

								ToastUtil.showToast(getApplicationContext(),
										msg);
								finish();
							} else {
								ToastUtil.showToast(getApplicationContext(),
										msg);
							}

						} catch (JSONException e) {
							e.printStackTrace();
							Ioc.getIoc().getLogger().d("解析异常！");
							ToastUtil.showToast(getApplicationContext(), R.string.error_text);
						}
						break;

					default:
						break;
				}

				break;
			default:
				break;
		}
	}

	@InjectHttpErr
	public void err(ResponseEntity entry) {
		// Network failures dismiss the dialog, show the generic error text and log the response
		// entity.
		loadingUtil.dismissProgressDialog();
		ToastUtil.showToast(getApplicationContext(), R.string.error_text);
		Ioc.getIoc().getLogger().d("请求错误！" + entry.toString());
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.bt_queren:

				// The length check runs before the match check, so a 5-character password gets the
				// length message even if the confirm field differs.
				if (!Tools.isNull(edChongzhimia)
						&& !Tools.isNull(edQuerenmima)) {

					if ((Tools.getText(edChongzhimia)).length() < 6) {
						ToastUtil.showToast(getApplicationContext(), "密码不能小于6位");
					} else if (!(Tools.getText(edChongzhimia)).equals(Tools
							.getText(edQuerenmima))) {
						ToastUtil.showToast(getApplicationContext(), "两次密码不一致");
					} else {
						ResetPasswrod();
					}
				} else {
					ToastUtil.showToast(getApplicationContext(), "密码不能为空");
				}
				break;

			default:
				break;
		}

	}
}
