/*
 * Lets the signed-in user bind a new mobile number using two web calls. Tapping the send button
 * checks the number's format and requests an SMS code (key 0). On success, ok stores the returned
 * code and the number it was requested for, then starts a 60-second countdown that locks the
 * button. Tapping confirm checks that the fields are filled, the number is well formed, and the
 * typed code and number match those stored values; only then does it send UpdateUserMobile (key
 * 1). A successful update returns the new number to the caller with RESULT_OK.
 */
package com.bm.maotouying.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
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

public class BindingPhoneActivity extends AppCompatActivity implements
		View.OnClickListener {
	private ImageView itemBack;
	private TextView itemTitle;

	private EditText etPhone;
	private EditText etVcode;
	private Button btnSendVcode;
	private EditText etPwd;
	private Button btnSure;
	/**
	 * Code returned by the SMS request. onClick compares it locally against the typed code, and it
	 * stays empty until a request succeeds.
	 */
	private String yzm = "";
	// 验证码对应的手机号码
	private String yzmPhone = "";
	// 正在获取验证码的手机号码
	private String requestPhone = "";
	/**
	 * Countdown that keeps the send button disabled for 60 seconds after a code is sent. onDestroy
	 * cancels it so its callbacks stop once the screen is finished.
	 */
	private CountDownTimer timer;

	private LoadingUtil loadingUtil;

	private void assignViews() {
		itemBack = (ImageView) findViewById(R.id.item_back);
		itemTitle = (TextView) findViewById(R.id.item_title);

		etPhone = (EditText) findViewById(R.id.et_phone);
		etVcode = (EditText) findViewById(R.id.et_vcode);
		btnSendVcode = (Button) findViewById(R.id.btn_send_vcode);
		etPwd = (EditText) findViewById(R.id.et_pwd);
		btnSure = (Button) findViewById(R.id.btn_sure);

		itemTitle.setText("绑定手机号");
		itemBack.setOnClickListener(this);
		btnSendVcode.setOnClickListener(this);
		btnSure.setOnClickListener(this);

	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_binding_phone);
		loadingUtil = new LoadingUtil();
		assignViews();
	}

	@Override
	protected void onDestroy() {
		if (timer != null) {
			timer.cancel();
			timer = null;
		}
		super.onDestroy();
	}

	/**
	 * 获取验证码
	 */
	private void getYzm() {
		loadingUtil.showProgressDialog(this, "获取中...");
		LinkedHashMap<String, String> params = new LinkedHashMap<String, String>();
		params.put("type", "1");
		// The number is captured when the request is sent, not read again in ok. Editing the field
		// while the request runs therefore does not change which number the code is tied to.
		requestPhone = Tools.getText(etPhone);
		params.put("mobile", requestPhone);
		InternetConfig config = new InternetConfig();
		config.setKey(0);
		FastHttpHander.ajaxWebServer("http://203.0.113.10:8011/SendSMSWebService.asmx",
				"PostRequest", params, config, this);
	}

	/**
	 * 绑定新手机号
	 */
	private void setPhone() {
		loadingUtil.showProgressDialog(this, "加载中...");
		LinkedHashMap<String, String> params = new LinkedHashMap<String, String>();
		// The user id comes from the "userid" preference, with an empty string passed as the
		// fallback.
		params.put("userId", (String) SpUtils.get(this, "userid", ""));
		params.put("newMobile", Tools.getText(etPhone));
		params.put("verifiedCode", Tools.getText(etVcode));
		params.put("loginPwd", Tools.getText(etPwd));
		InternetConfig config = new InternetConfig();
		// Key 1 routes this reply to the second branch of ok.
		config.setKey(1);
		FastHttpHander.ajaxWebServer("http://203.0.113.10:8011/UserWebService.asmx",
				"UpdateUserMobile", params, config, this);
	}

	@InjectHttpOk
	public void ok(ResponseEntity re) {
		// The dialog is dismissed before the status and key are inspected, so it closes for every
		// reply to either request.
		loadingUtil.dismissProgressDialog();
		// Only a response status of 0 is handled; any other value leaves the screen as it is apart
		// from closing the dialog.
		int resultStatus = re.getStatus();
		switch (resultStatus) {
		case 0:
			int key = re.getKey();
			String content = re.getContentAsString();
			JSONObject jo;
			String status = "";
			String msg = "";
			switch (key) {
			// 获取验证码
			case 0:
				try {
					jo = new JSONObject(content);
					status = jo.optString("status");
					msg = jo.optString("msg");
					if (status != null && "0".equals(status)) {
						yzm = jo.optString("data");
						// The code and number are stored only here, on success, so a failed
						// request keeps any earlier code and number pair.
						yzmPhone = requestPhone;
						// 倒计时
						timer = new CountDownTimer(60000, 1000) {

							@Override
							public void onTick(long millisUntilFinished) {
								// Whole seconds left, padded to two digits: 59000 ms shows
								// "重发(59s)" and 5000 ms shows "重发(05s)".
								long time = (millisUntilFinished / 1000);
								btnSendVcode.setText("重发("
										+ (time > 9 ? time : "0" + time) + "s)");
								// Disabling on every tick, including the first tick that start
								// fires, keeps the button locked until onFinish re-enables it.
								btnSendVcode.setEnabled(false);
							}

							@Override
							public void onFinish() {
								btnSendVcode.setEnabled(true);
								btnSendVcode.setText("重新获取");
							}
						}.start();
						ToastUtil.showToast(
								getApplicationContext(), msg);
					} else {
						// On failure the button is reset only when the server sends a msg; an
						// empty msg changes nothing on screen.
						if (!Tools.isNull(msg)) {
							btnSendVcode.setEnabled(true);
							btnSendVcode.setText("重新获取");
							ToastUtil.showToast(
									getApplicationContext(), msg);
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
					Ioc.getIoc().getLogger().d("解析异常！");
				}
				break;
			// 确定
			case 1:
				try {
					jo = new JSONObject(content);
					status = jo.optString("status");
					msg = jo.optString("msg");
					if (status != null && "0".equals(status)) {
						ToastUtil.showToast(
								getApplicationContext(), msg);
						Intent intent = new Intent();
						// The caller receives the number under "phone". It is read from the field,
						// which matched yzmPhone when confirm was accepted.
						intent.putExtra("phone", Tools.getText(etPhone));
						setResult(RESULT_OK, intent);
						finish();
					} else {
						// A failed update shows the server's msg and keeps the screen open, so the
						// user can correct the input and confirm again.
						ToastUtil.showToast(
								getApplicationContext(), msg);
					}
				} catch (JSONException e) {
					e.printStackTrace();
					Ioc.getIoc().getLogger().d("解析异常！");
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

	/**
	 * 请求失败回调
	 * 
	 * @param entry
	 */
	@InjectHttpErr
	public void err(ResponseEntity entry) {
		loadingUtil.dismissProgressDialog();
		ToastUtil.showToast(getApplicationContext(),
				R.string.error_text);
		Ioc.getIoc().getLogger().d("请求错误！" + entry.toString());
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// 获取验证码
		case R.id.btn_send_vcode:
			// Tools.validatePhone runs only after Tools.isNull has passed the field, so each tap
			// gives one toast at most.
			if (Tools.isNull(etPhone)) {
				ToastUtil.showToast(getApplicationContext(),
						"请输入11位手机号码");
			} else if (!Tools.validatePhone(etPhone.getText().toString()
					.trim())) {
				ToastUtil.showToast(getApplicationContext(),
						"手机号码格式不正确");
			} else {
				getYzm();
			}
			break;
		// 确定
		case R.id.btn_sure:
			if (Tools.isNull(etPhone) || Tools.isNull(etVcode)
					|| Tools.isNull(etPwd)) {
				ToastUtil.showToast(getApplicationContext(),
						"请将信息填写完整");
			} else if (!Tools.validatePhone(etPhone.getText().toString()
					.trim())) {
				ToastUtil.showToast(getApplicationContext(),
						"手机号码格式不正确");
			} else if (!yzm.equals(Tools.getText(etVcode)) || !Tools.getText(etPhone).equals(yzmPhone)) {
				ToastUtil.showToast(getApplicationContext(),
						"验证码输入有误");
			} else {
				setPhone();
			}
			break;
		// 返回
		case R.id.item_back:
			finish();
			break;

		default:
			break;
		}
	}

}
