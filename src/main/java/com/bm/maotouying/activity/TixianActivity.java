/*
 * Runs the withdrawal-request screen: the user picks Alipay or WeChat and enters an amount, pay
 * password, account (twice), account name and an SMS code. getCode sends an SMS request tagged
 * with key 1. Its reply reaches ok, which saves the returned code in verificationCode and starts a
 * 60-second resend countdown. The confirm button runs the checks in onClick and then tixian sends
 * the withdrawal tagged with key 0; ok closes the screen when that reply's status is "0". Both
 * requests report failures to err, and the chosen channel is held in type.
 */
package com.bm.maotouying.activity;

import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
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

/**
 * @ClassName:TixianActivity
 * @Description:申请提现界面
 */
public class TixianActivity extends AppCompatActivity implements View.OnClickListener {

	private ImageView itemBack;// 返回控件
	private TextView itemTitle;// 标题控件
	private RelativeLayout rlZhifubao;// 支付宝布局
	private TextView tvZhifubao;// 支付宝
	private ImageView ivZhifubao;// 支付宝小勾
	private RelativeLayout rlWeixin;// 微信布局
	private TextView tvWeixin;// 微信
	private ImageView ivWeixin;// 微信小勾
	private EditText etMoney;// 提现余额
	private EditText etPwd;// 支付密码
	private TextView tvZfbNo;// 支付宝账号
	private EditText etZfbNo;// 输入支付宝账号
	private TextView tvZfbNoAgain;// 确认支付宝账号
	private EditText etZfbNoAgain;// 确认支付宝账号
	private TextView tvZfbName;// 支付宝账号姓名
	private EditText etZfbName;// 输入支付宝账号姓名
	private Button btnTixian;// 确认申请

	private EditText ed_phone;// 手机号输入框
	private EditText ed_yanzhengma;// 验证码
	private Button bt_getCode;// 获取验证码按钮

	private LoadingUtil loadingUtil;
	/**
	 * Replaced in assignViews by the "yue" intent extra, then parsed as a double both for the
	 * amount hint and for the checks on submit.
	 */
	private String yue = "0.0";// 余额
	/**
	 * Chinese label of the selected channel; it starts as Alipay, so tapping the Alipay row does
	 * nothing until WeChat has been chosen.
	 */
	private String type = "支付宝";
	/**
	 * Filled from the "data" field of a successful SMS reply and compared locally on submit; while
	 * it is still empty, any different entered code fails the match.
	 */
	private String verificationCode = "";// 验证码
	/**
	 * Kept so that a running countdown can be cancelled before a new one starts and when the
	 * screen is destroyed.
	 */
	private CountDownTimer countDownTimer;// 倒计时


	private void assignViews() {
		itemBack = (ImageView) findViewById(R.id.item_back);
		itemTitle = (TextView) findViewById(R.id.item_title);
		rlZhifubao = (RelativeLayout) findViewById(R.id.rl_zhifubao);
		tvZhifubao = (TextView) findViewById(R.id.tv_zhifubao);
		ivZhifubao = (ImageView) findViewById(R.id.iv_zhifubao);
		rlWeixin = (RelativeLayout) findViewById(R.id.rl_weixin);
		tvWeixin = (TextView) findViewById(R.id.tv_weixin);
		ivWeixin = (ImageView) findViewById(R.id.iv_weixin);
		etMoney = (EditText) findViewById(R.id.et_money);
		etPwd = (EditText) findViewById(R.id.et_pwd);
		tvZfbNo = (TextView) findViewById(R.id.tv_zfb_no);
		etZfbNo = (EditText) findViewById(R.id.et_zfb_no);
		tvZfbNoAgain = (TextView) findViewById(R.id.tv_zfb_no_again);
		etZfbNoAgain = (EditText) findViewById(R.id.et_zfb_no_again);
		tvZfbName = (TextView) findViewById(R.id.tv_zfb_name);
		etZfbName = (EditText) findViewById(R.id.et_zfb_name);
		btnTixian = (Button) findViewById(R.id.btn_tixian);

		ed_phone = (EditText) findViewById(R.id.ed_phone);
		ed_yanzhengma = (EditText) findViewById(R.id.ed_yanzhengma);
		bt_getCode = (Button) findViewById(R.id.bt_getyanzhengma);

		itemTitle.setText("申请提现");
		itemBack.setOnClickListener(this);
		rlZhifubao.setOnClickListener(this);
		rlWeixin.setOnClickListener(this);
		btnTixian.setOnClickListener(this);
		bt_getCode.setOnClickListener(this);

		// The hint uses a literal 0 when the balance parses to zero, so an extra of "0.00" shows
		// "0" rather than "0.00".
		yue = getIntent().getStringExtra("yue");
		// 如果余额为0金额输入框显示请输入小于0金额
		if (Double.parseDouble(yue) == 0) {
			etMoney.setHint("请输入小于" + 0 + "金额");
		} else {
			etMoney.setHint("请输入小于" + yue + "金额");
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_tixian);
		loadingUtil=new LoadingUtil();
		assignViews();
	}

	@Override
	protected void onDestroy() {
		// Cancelling stops later ticks from updating the code button after the screen is gone.
		if (countDownTimer != null) {
			countDownTimer.cancel();
		}
		super.onDestroy();
	}

	/**
	 * 提现申请
	 * 
	 * @param type
	 *            类型
	 */
	private void tixian(String type) {
		// The dialog is dismissed by ok or err, whichever receives the reply.
		loadingUtil.showProgressDialog(this, "提现申请中...");
		LinkedHashMap<String, String> params = new LinkedHashMap<String, String>();
		params.put("money", Tools.getText(etMoney));// 金额
		params.put("loginUserId", (String) SpUtils.get(this, "userid", ""));// 登陆的用户的id
		params.put("type", type);// 类型
		params.put("payPwd", Tools.getText(etPwd));// 密码
		// onClick calls this only when this field equals the first account entry after trimming,
		// so either field would give the same account.
		params.put("otherAccount", Tools.getText(etZfbNoAgain));// 账号
		params.put("otherAccountName", Tools.getText(etZfbName));// 账号姓名
		InternetConfig config = new InternetConfig();
		// Key 0 tags the reply so that ok handles it in its withdrawal branch rather than the SMS
		// branch.
		config.setKey(0);
		FastHttpHander.ajaxWebServer("http://203.0.113.10:8011/UserWebService.asmx", "WithdrawDeposit", params,
				config, this);
	}

	@InjectHttpOk
	public void ok(ResponseEntity re) {
		loadingUtil.dismissProgressDialog();
		// Only status 0 is handled; for any other status the dialog closes and nothing else
		// happens.
		int resultStatus = re.getStatus();
		switch (resultStatus) {
			case 0:
				int key = re.getKey();
				String content = re.getContentAsString();
				Log.e("tag", content);
				switch (key) {
					case 0:
						try {
							JSONObject jo = new JSONObject(content);
							String status=jo.optString("status");
							String msg=jo.optString("msg");
							// Status "0" means success: the screen closes and the message is shown
							// through the application context, which stays valid after finish.
							if("0".equals(status)){
								finish();
								ToastUtil.showToast(getApplicationContext(), msg);
							}else{
								// On failure the server message is shown only if Tools does not
								// report it as empty.
								if(!Tools.isNull(msg)){
									ToastUtil.showToast(getApplicationContext(), msg);
								}
							}
						} catch (JSONException e1) {
							e1.printStackTrace();
							Ioc.getIoc().getLogger().d("解析异常！");
						}
						break;

					case 1:
						try {
							JSONObject jo = new JSONObject(content);
							String status=jo.optString("status");
							String msg=jo.optString("msg");
							if(status!=null&&"0".equals(status)){
								// This is the code the user must type; the comparison happens in
								// onClick, not on the server.
								verificationCode=jo.optString("data");
								if(countDownTimer!=null){
									countDownTimer.cancel();
								}
								// Counts down 60 seconds in one-second ticks while the button
								// stays disabled.
								countDownTimer=new CountDownTimer(60000,1000) {
									@Override
									public void onTick(long millisUntilFinished) {
										// Integer division truncates and one digit is zero-padded:
										// 8500 ms left gives 8, shown as "重发(08s)", and 42000 ms
										// shows "重发(42s)".
										long time=millisUntilFinished/1000;
										bt_getCode.setText("重发("+(time>9?time:"0"+time)+"s)");
										bt_getCode.setEnabled(false);
									}

									@Override
									public void onFinish() {
										bt_getCode.setEnabled(true);
										bt_getCode.setText("重新获取");
									}
								};
								countDownTimer.start();
								ToastUtil.showToast(getApplicationContext(), msg);
							}else{
								// The button is re-enabled only when a message came back;
								// otherwise it keeps its current state.
								if(!Tools.isNull(msg)){
									bt_getCode.setEnabled(true);
									bt_getCode.setText("重新获取");
									ToastUtil.showToast(getApplicationContext(), msg);
								}
							}
						} catch (JSONException e1) {
							e1.printStackTrace();
							Ioc.getIoc().getLogger().d("解析异常！");
						}
						break;

				}
				break;

		}
	}

	/**
	 * 请求出错的
	 * 
	 * @param entry
	 */
	@InjectHttpErr
	public void err(ResponseEntity entry) {
		// The code button is not reset here, so a failed SMS request leaves its label and enabled
		// state unchanged.
		loadingUtil.dismissProgressDialog();
		ToastUtil.showToast(getApplicationContext(), R.string.error_text);
		Ioc.getIoc().getLogger().d("请求错误！" + entry.toString());
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {

			case R.id.bt_getyanzhengma:
				getCode();
				break;
			case R.id.rl_zhifubao:
				// Acts only when switching channel: setView greys both options, the chosen one is
				// highlighted, and the amount, password and account fields are cleared, while the
				// phone and code fields are kept.
				if (!"支付宝".equals(type)) {
					setView();
					type = "支付宝";
					tvZhifubao.setTextColor(getResources().getColor(
							R.color.text_black));
					ivZhifubao.setVisibility(View.VISIBLE);
					clearEditText();
					tvZfbNo.setText("支付宝账号：");
					tvZfbNoAgain.setText("确认支付宝账号：");
					tvZfbName.setText("支付宝账号姓名：");
					etZfbNo.setHint("请输入支付宝账号");
					etZfbNoAgain.setHint("请再次输入支付宝账号");
					etZfbName.setHint("请输入支付宝账号姓名");
				}
				break;
			case R.id.rl_weixin:
				if (!"微信".equals(type)) {
					setView();
					type = "微信";
					tvWeixin.setTextColor(getResources().getColor(
							R.color.text_black));
					ivWeixin.setVisibility(View.VISIBLE);
					clearEditText();
					tvZfbNo.setText("微信账号：");
					tvZfbNoAgain.setText("确认微信账号：");
					tvZfbName.setText("微信账号姓名：");
					etZfbNo.setHint("请输入微信账号");
					etZfbNoAgain.setHint("请再次输入微信账号");
					etZfbName.setHint("请输入微信账号姓名");
				}
				break;
			case R.id.btn_tixian:
				// A balance that parses to zero, such as "0.0", blocks submission before any field
				// is checked.
				if (Double.parseDouble(yue) == 0) {
					ToastUtil.showToast(getApplicationContext(),
							"您的账户上没有余额");
				} else {
					// 判断数据是完整的
					if (Tools.isNull(etMoney) || Tools.isNull(etPwd) || Tools.isNull(etZfbName) || Tools.isNull(etZfbNo) || Tools.isNull(etZfbNoAgain)) {
						ToastUtil.showToast(getApplicationContext(),
								"请将信息填写完整");
					} else if (Tools.isNull(ed_yanzhengma)) {
						ToastUtil.showToast(getApplicationContext(), "验证码不能为空");
					}  else if (!verificationCode.equals(Tools.getText(ed_yanzhengma))) {
						ToastUtil.showToast(getApplicationContext(), "验证码输入不正确");
					} else {
						// 判断输入金额是否小于余额
						if (Double.parseDouble(yue) < Double
								.parseDouble(etMoney.getText().toString())) {
							ToastUtil
									.showToast(getApplicationContext(), "请输入小于"
											+ yue + "金额");
						} else {
							// 判断密码长度是否符合条格式
							if (etPwd.getText().toString().trim().length() < 6) {
								ToastUtil.showToast(getApplicationContext(),
										"请输入6~12位支付密码");
							} else {
								// 判断两次输入结果是否相等
								if (!etZfbNoAgain.getText().toString().trim()
										.equals(etZfbNo.getText().toString().trim())) {
									ToastUtil.showToast(getApplicationContext(),
											"两次账号输入不一致");
								} else {

									// 判断是支付宝还是微信
									if ("支付宝".equals(type)) {
										tixian("1");
									} else if ("微信".equals(type)) {
										tixian("0");
									}
								}
							}
						}
					}
				}
				break;
			case R.id.item_back:
				finish();
				break;
		}
	}

	private void getCode() {

			// The mobile number comes from the stored "user_phone" preference, not from ed_phone,
			// and type "3" is sent as given; key 1 routes the reply to ok's SMS branch.
			loadingUtil.showProgressDialog(this, "获取中...");
			LinkedHashMap<String, String> params = new LinkedHashMap<String, String>();
			params.put("type", "3");
			params.put("mobile",(String)SpUtils.get(this, "user_phone", ""));
			InternetConfig config = new InternetConfig();
			config.setKey(1);
			FastHttpHander.ajaxWebServer("http://203.0.113.10:8011/SendSMSWebService.asmx", "PostRequest", params,
					config, this);

	}

	/**
	 * @Title: clearEditText
	 * @Description: 清空EditText控件
	 */
	private void clearEditText() {
		// Leaves the phone and code fields alone, so a code already received still matches after
		// switching channel.
		etMoney.setText("");
		etPwd.setText("");
		etZfbNo.setText("");
		etZfbNoAgain.setText("");
		etZfbName.setText("");
	}

	/**
	 * @Title: setView
	 * @Description: 设置界面文字颜色和小勾是否隐藏
	 */
	private void setView() {
		// Resets both options to the unselected look; the onClick branches then highlight the
		// chosen one.
		tvZhifubao.setTextColor(getResources()
				.getColor(R.color.text_black_light));
		ivZhifubao.setVisibility(View.INVISIBLE);
		tvWeixin.setTextColor(getResources().getColor(R.color.text_black_light));
		ivWeixin.setVisibility(View.INVISIBLE);
	}
}
