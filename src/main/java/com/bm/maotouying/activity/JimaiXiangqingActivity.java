/*
 * Shows one consigned item's details and drives its consignment workflow through two web services.
 * onCreate binds the views once. Each onResume clears the cached goods list, re-reads the item id
 * from the launching intent, and sends the detail and express-info requests. Every request tags
 * its InternetConfig with a key (0 detail, 1 express info, 2 cancel, 3 delete), and the injected
 * ok callback switches on that key to parse the JSON reply. The goodsStatus from the detail reply
 * decides the button labels, whether the express row is shown, and what each click does, so the
 * status buttons only act once that reply has arrived.
 */
package com.bm.maotouying.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.pc.ioc.app.Ioc;
import com.android.pc.ioc.inject.InjectHttpErr;
import com.android.pc.ioc.inject.InjectHttpOk;
import com.android.pc.ioc.internet.FastHttpHander;
import com.android.pc.ioc.internet.InternetConfig;
import com.android.pc.ioc.internet.ResponseEntity;
import com.bm.maotouying.R;
import com.bm.maotouying.bean.CartBean;
import com.bm.maotouying.util.Constants;
import com.bm.maotouying.util.LoadingUtil;
import com.bm.maotouying.util.SpUtils;
import com.bm.maotouying.util.ToastUtil;
import com.bm.maotouying.util.Tools;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**寄卖详情
 */
public class JimaiXiangqingActivity extends AppCompatActivity implements View.OnClickListener {

	/**
	 * Bound once in showTitle from onCreate; init and the callbacks use these views, which the
	 * lifecycle guarantees are bound because onCreate runs before onResume.
	 */
	private ImageView itemBack;
	private TextView itemTitle;
	private TextView tv_wuliu_no;
	private TextView tv_wuliu_name;
	private TextView tv_quxiaojimai;
	private TextView tv_lianxizhongxin;
	private TextView tv_name;
	private TextView tv_chengse;
	private TextView tv_num;
	private TextView tv_qidai_money;
	private TextView tv_xieshang_money;
	private TextView tv_jimaizhuangtai;
	private ImageView iv_img;
	/**
	 * Holds the express text from GetExpressInfo; the express-row click compares this text with a
	 * fixed prompt to choose between adding and viewing express details.
	 */
	private TextView tv_wuliu_show;
	/**
	 * This is the tappable express row, shown for statuses 2 to 5; rl_wuliu below is only revealed
	 * after AddWuliuActivity returns a courier name and number.
	 */
	private LinearLayout ll_wuliu;
	private RelativeLayout rl_wuliu;

	private LoadingUtil loadingUtil;
	/**
	 * Item id from the launching intent's "id" extra, sent as goodsId or objectId in every
	 * request; it stays "" if the intent carries no extras.
	 */
	private String id = "";
	private String phone = "";
	/**
	 * Status code from the detail reply, "0" to "6"; both button handlers branch on it, and while
	 * it is still "" neither runs any branch.
	 */
	private String goodsStatus = "";
	/**
	 * Readable label for goodsStatus, shown on screen and passed to WuliuActivity as orderStatus.
	 */
	private String goodsStatustext = "";
	/**
	 * sellingPrice times stockNum as text, or "" when either fails to parse; "元" is appended
	 * whenever it is passed on.
	 */
	private String zongMoney = "";
	/**
	 * Appraisal page URL when resultStatus is "1", otherwise the literal failure text; either
	 * value is opened in WebActivity for statuses 4 and 5.
	 */
	private String resultUrl = "";
	/**
	 * One-item list for WuliuActivity, handed over by assigning it to the static
	 * Constants.Char.wuliuGoodsLiebiao, so that field refers to this same list and is also emptied
	 * by the clear in onResume.
	 */
	private List<CartBean> goodsList = new ArrayList<CartBean>();

	/**
	 * The loading helper is created here, before any request, because every request method calls
	 * showProgressDialog on it.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_jimaixiangqing);
		loadingUtil = new LoadingUtil();

		showTitle();
	}

	/**
	 * Runs on first show and on every return from another screen, so the detail and express info
	 * are reloaded each time; the list is cleared first because each detail reply appends one bean
	 * to it.
	 */
	@Override
	protected void onResume() {
		super.onResume();

		goodsList.clear();

		init();
	}

	/**
	 * Binds the whole layout, not just the title bar, and sets the fixed "consignment details"
	 * title.
	 */
	private void showTitle() {
		itemBack = (ImageView) findViewById(R.id.item_back);
		itemTitle = (TextView) findViewById(R.id.item_title);
		tv_wuliu_no = (TextView) findViewById(R.id.tv_wuliu_no);
		tv_wuliu_name = (TextView) findViewById(R.id.tv_wuliu_name);
		ll_wuliu = (LinearLayout) findViewById(R.id.ll_wuliu);
		rl_wuliu = (RelativeLayout) findViewById(R.id.rl_wuliu);
		tv_quxiaojimai = (TextView) findViewById(R.id.tv_quxiaojimai);
		tv_lianxizhongxin = (TextView) findViewById(R.id.tv_lianxizhongxin);
		tv_name = (TextView) findViewById(R.id.tv_name);
		tv_chengse = (TextView) findViewById(R.id.tv_chengse);
		tv_num = (TextView) findViewById(R.id.tv_num);
		tv_qidai_money = (TextView) findViewById(R.id.tv_qidai_money);
		tv_xieshang_money = (TextView) findViewById(R.id.tv_xieshang_money);
		tv_jimaizhuangtai = (TextView) findViewById(R.id.tv_jimaizhuangtai);
		tv_wuliu_show = (TextView) findViewById(R.id.tv_wuliu_show);
		iv_img = (ImageView) findViewById(R.id.iv_img);

		itemTitle.setText("寄卖详情");
	}

	/**
	 * Listeners are set again on each resume, which just replaces the same listener; the two
	 * requests then go out back to back and are told apart only by their key in ok.
	 */
	private void init() {
		Intent intent = getIntent();
		if ((intent != null) && (intent.getExtras() != null)) {
			id = intent.getExtras().getString("id");
		}

		itemBack.setOnClickListener(this);
		ll_wuliu.setOnClickListener(this);
		tv_quxiaojimai.setOnClickListener(this);
		tv_lianxizhongxin.setOnClickListener(this);

		jimaiDetails();
		getwuliu();
	}

	/**
	 * Key 0, GetGoodsModelByGoodsId; the logged-in user id comes from SpUtils under "userid",
	 * defaulting to "". Its reply fills the views and sets goodsStatus.
	 */
	private void jimaiDetails() {
		loadingUtil.showProgressDialog(JimaiXiangqingActivity.this, "加载中...");
		LinkedHashMap<String, String> params = new LinkedHashMap<String, String>();
		params.put("goodsId", id);
		params.put("loginUserId",(String) SpUtils.get(this,"userid",""));

		InternetConfig config = new InternetConfig();
		config.setKey(0);
		FastHttpHander.ajaxWebServer("http://203.0.113.1:8011/HomePageWebService.asmx", "GetGoodsModelByGoodsId",
				params, config, this);
	}

	/**
	 * Key 1, GetExpressInfo with type "0" and userType "0" for this item; the first data entry's
	 * result text is shown in tv_wuliu_show.
	 */
	private void getwuliu() {
		loadingUtil.showProgressDialog(JimaiXiangqingActivity.this, "加载中...");
		LinkedHashMap<String, String> params = new LinkedHashMap<String, String>();
		params.put("type", "0");
		params.put("objectId", id);
		params.put("userType", "0");

		InternetConfig config = new InternetConfig();
		config.setKey(1);
		FastHttpHander.ajaxWebServer("http://203.0.113.1:8011/UserWebService.asmx", "GetExpressInfo",
				params, config, this);
	}

	/**
	 * Key 2, CancelCenterSellGoods; reached from the main button at status 0 and the secondary
	 * button at status 1, and on success ok finishes with type "cancle".
	 */
	private void quxiaojimai() {
		loadingUtil.showProgressDialog(JimaiXiangqingActivity.this, "取消中...");
		LinkedHashMap<String, String> params = new LinkedHashMap<String, String>();
		params.put("goodsId", id);

		InternetConfig config = new InternetConfig();
		config.setKey(2);
		FastHttpHander.ajaxWebServer("http://203.0.113.1:8011/HomePageWebService.asmx", "CancelCenterSellGoods",
				params, config, this);
	}

	/**
	 * Key 3, UpdateGoodsStatus with type "2"; called only from the secondary button at status 6,
	 * and on success ok finishes with type "delete".
	 */
	private void deletegoods() {
		loadingUtil.showProgressDialog(JimaiXiangqingActivity.this, "删除中...");
		LinkedHashMap<String, String> params = new LinkedHashMap<String, String>();
		params.put("goodsId", id);
		params.put("type", "2");

		InternetConfig config = new InternetConfig();
		config.setKey(3);
		FastHttpHander.ajaxWebServer("http://203.0.113.1:8011/HomePageWebService.asmx", "UpdateGoodsStatus",
				params, config, this);
	}

	/**
	 * One success callback for all four requests. The dialog is dismissed first whatever the key,
	 * and only a ResponseEntity status of 0 is parsed; any other status does nothing more.
	 */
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
							// Replies share the shape {status, msg, data}; a status other than "0"
							// only shows msg, and only when it is non-empty.
							JSONObject jos = new JSONObject(content);
							String status = jos.optString("status");
							String msg = jos.optString("msg");
							if ("0".equals(status)) {
								JSONObject jo = jos.optJSONObject("data");
								String goodsImg = jo.optString("goodsImg");
								String name = jo.optString("goodsName");
								jo.optString("description");
								String chengse = jo.optString("chengse");
								String stockNum = jo.optString("stockNum");
								String originalPrice = jo.optString("originalPrice");
								String sellingPrice = jo.optString("sellingPrice");
								goodsStatus = jo.optString("goodsStatus");
								phone = jo.optString("mobile");
								// resultStatus "1" keeps the server URL; any other value stores
								// the failure text, which WebActivity later receives as its url.
								String resultStatuss = jo.optString("resultStatus");
								if("1".equals(resultStatuss)){
									resultUrl = jo.optString("resultUrl");
								}else {
									resultUrl = "鉴定失败";
								}

								// Only the first image of a comma-separated list is shown and
								// stored, e.g. "a.jpg,b.jpg" becomes "a.jpg".
								if (goodsImg.contains(",")) {
									goodsImg = goodsImg.substring(0, goodsImg.indexOf(","));
								}

								Glide.with(this)
										.load(goodsImg)
										.diskCacheStrategy(DiskCacheStrategy.ALL)
										.placeholder(R.drawable.loading_on_img)//设置占位图
										.error(R.drawable.loading_fail_img)//设置错误图片
										.into(iv_img);

								tv_name.setText(name);
								tv_chengse.setText(chengse);
								tv_num.setText("x" + stockNum);
								tv_qidai_money.setText(originalPrice);
								tv_xieshang_money.setText(sellingPrice);

								// Status 0 is pending review with cancel only; 1 is awaiting
								// shipment with confirm shipment plus cancel; 2 and 3 are awaiting
								// receipt and appraisal with view logistics; 4 and 5 are on sale
								// and sold out with view logistics plus appraisal result; 6 is
								// cancelled with reapply plus delete. Only statuses 2 to 5 show
								// the express row, and an unknown code leaves views and label as
								// they were.
								if ("0".equals(goodsStatus)) {
									goodsStatustext = "待审核";
									tv_quxiaojimai.setVisibility(View.VISIBLE);
									tv_lianxizhongxin.setVisibility(View.GONE);
									tv_quxiaojimai.setText("取消寄卖");
									ll_wuliu.setVisibility(View.GONE);
								} else if ("1".equals(goodsStatus)) {
									goodsStatustext = "待发货";
									tv_quxiaojimai.setVisibility(View.VISIBLE);
									tv_lianxizhongxin.setVisibility(View.VISIBLE);
									tv_quxiaojimai.setText("确认发货");
									tv_lianxizhongxin.setText("取消寄卖");
									ll_wuliu.setVisibility(View.GONE);
								} else if ("2".equals(goodsStatus)) {
									goodsStatustext = "待收货";
									tv_quxiaojimai.setVisibility(View.VISIBLE);
									tv_lianxizhongxin.setVisibility(View.GONE);
									tv_quxiaojimai.setText("查看物流");
									ll_wuliu.setVisibility(View.VISIBLE);
								} else if ("3".equals(goodsStatus)) {
									goodsStatustext = "待鉴定";
									tv_quxiaojimai.setVisibility(View.VISIBLE);
									tv_lianxizhongxin.setVisibility(View.GONE);
									tv_quxiaojimai.setText("查看物流");
									ll_wuliu.setVisibility(View.VISIBLE);
								} else if ("4".equals(goodsStatus)) {
									goodsStatustext = "中心出售中";
									tv_quxiaojimai.setVisibility(View.VISIBLE);
									tv_lianxizhongxin.setVisibility(View.VISIBLE);
									tv_quxiaojimai.setText("查看物流");
									tv_lianxizhongxin.setText("鉴定结果");
									ll_wuliu.setVisibility(View.VISIBLE);
								} else if ("5".equals(goodsStatus)) {
									goodsStatustext = "已卖光";
									tv_quxiaojimai.setVisibility(View.VISIBLE);
									tv_lianxizhongxin.setVisibility(View.VISIBLE);
									tv_quxiaojimai.setText("查看物流");
									tv_lianxizhongxin.setText("鉴定结果");
									ll_wuliu.setVisibility(View.VISIBLE);
								} else if ("6".equals(goodsStatus)) {
									//已取消
									goodsStatustext = "已取消";
									tv_quxiaojimai.setVisibility(View.VISIBLE);
									tv_lianxizhongxin.setVisibility(View.VISIBLE);
									tv_quxiaojimai.setText("申请寄卖");
									tv_lianxizhongxin.setText("删除");
									ll_wuliu.setVisibility(View.GONE);
								}

								tv_jimaizhuangtai.setText(goodsStatustext);

								// E.g. sellingPrice "12.5" and stockNum "2" give 25.0 and
								// zongMoney "25.0"; an empty or non-numeric value throws
								// NumberFormatException and leaves zongMoney "".
								try {
									double money = Double.parseDouble(sellingPrice) * Double.parseDouble(stockNum);

									zongMoney = money + "";
								} catch (NumberFormatException e) {
									e.printStackTrace();
									zongMoney = "";
								}

								// The bean mirrors the shown item for WuliuActivity; its price is
								// sellingPrice, not originalPrice.
								CartBean bean = new CartBean();
								bean.setImageUrl(goodsImg);
								bean.setName(name);
								bean.setChengse(chengse);
								bean.setPrice(sellingPrice);
								bean.setNum(stockNum);

								goodsList.add(bean);

							} else {
								if (!Tools.isNull(msg))
									ToastUtil.showToast(getApplicationContext(), msg);
							}
						} catch (JSONException e) {
							e.printStackTrace();
							Ioc.getIoc().getLogger()
									.d("解析异常！");
						}
						break;
					// Only the first element of data is used; an absent or empty array leaves
					// tv_wuliu_show unchanged.
					case 1:
						try {
							JSONObject jos = new JSONObject(content);
							String status = jos.optString("status");
							String msg = jos.optString("msg");
							if ("0".equals(status)) {
								JSONArray ja = jos.optJSONArray("data");
								if ((ja != null) && (ja.length() > 0)) {
									JSONObject jdata = ja.optJSONObject(0);
									String result = jdata.optString("result");
									tv_wuliu_show.setText(result);
								}
							} else {
								if (!Tools.isNull(msg))
									ToastUtil.showToast(getApplicationContext(), msg);
							}
						} catch (JSONException e) {
							e.printStackTrace();
							Ioc.getIoc().getLogger()
									.d("解析异常！");
						}
						break;
					// setResult comes before finish so the caller receives result code -1 with
					// type "cancle"; the toast goes through the application context, which
					// outlives this finishing activity.
					case 2:
						try {
							JSONObject jos = new JSONObject(content);
							String status = jos.optString("status");
							String msg = jos.optString("msg");
							if ("0".equals(status)) {
								Intent intent = new Intent();
								intent.putExtra("type", "cancle");
								setResult(-1, intent);
								finish();
								ToastUtil.showToast(getApplicationContext(), msg);
							} else {
								if (!Tools.isNull(msg))
									ToastUtil.showToast(getApplicationContext(), msg);
							}
						} catch (JSONException e) {
							e.printStackTrace();
							Ioc.getIoc().getLogger()
									.d("解析异常！");
						}
						break;
					// Same pattern as the cancel reply, but the result carries type "delete".
					case 3:
						try {
							JSONObject jos = new JSONObject(content);
							String status = jos.optString("status");
							String msg = jos.optString("msg");
							if ("0".equals(status)) {
								Intent intent = new Intent();
								intent.putExtra("type", "delete");
								setResult(-1, intent);
								finish();
								ToastUtil.showToast(getApplicationContext(), msg);
							} else {
								if (!Tools.isNull(msg))
									ToastUtil.showToast(getApplicationContext(), msg);
							}
						} catch (JSONException e) {
							e.printStackTrace();
							Ioc.getIoc().getLogger()
									.d("解析异常！");
						}
						break;
				}
				break;
			default:
				break;
		}
	}

	/**
	 * One failure callback for every key: it dismisses the dialog and shows the same error toast
	 * whichever request failed.
	 */
	@InjectHttpErr
	public void err(ResponseEntity entry) {
		loadingUtil.dismissProgressDialog();
		ToastUtil.showToast(getApplicationContext(), R.string.error_text);
		Ioc.getIoc().getLogger()
				.d("请求错误！" + entry.toString());
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.item_back:
				finish();
				break;
			case R.id.ll_wuliu:
				// The express row opens AddWuliuActivity for request 0 while tv_wuliu_show still
				// holds the "not added, please add" prompt. Otherwise it opens WuliuActivity with
				// the item list passed through the static field.
				if ("未添加物流信息，请添加".equals(Tools.getText(tv_wuliu_show))) {
					Intent intent = new Intent(getApplicationContext(), AddWuliuActivity.class);
					intent.putExtra("type", "0");
					intent.putExtra("goodsId", id);
					startActivityForResult(intent, 0);
				} else {
					Intent intent = new Intent(getApplicationContext(), WuliuActivity.class);
					intent.putExtra("jmid", id);
					intent.putExtra("orderStatus", goodsStatustext);
					intent.putExtra("zongMoney", zongMoney + "元");
					intent.putExtra("key", "jimai");
					Constants.Char.wuliuGoodsLiebiao = goodsList;
					startActivity(intent);
				}
				break;
			// The main button follows goodsStatus: 0 cancels, 1 adds express info and waits for a
			// result, 2 to 5 open the logistics view, and 6 opens FaBuShangpinActivity with key
			// "xiangqing" and this goods id.
			case R.id.tv_quxiaojimai:
				if ("0".equals(goodsStatus)) {
					quxiaojimai();
				} else if("1".equals(goodsStatus)){
					//跳转添加物流页面
					Intent intent = new Intent(JimaiXiangqingActivity.this, AddWuliuActivity.class);
					intent.putExtra("type", "0");
					intent.putExtra("goodsId", id);
					startActivityForResult(intent, 0);
				} else if("2".equals(goodsStatus)){
					//跳转物流页面
					Intent intent = new Intent(JimaiXiangqingActivity.this, WuliuActivity.class);
					intent.putExtra("jmid", id);
					intent.putExtra("orderStatus", goodsStatustext);
					intent.putExtra("zongMoney", zongMoney + "元");
					intent.putExtra("key", "jimai");
					Constants.Char.wuliuGoodsLiebiao = goodsList;
					startActivity(intent);
				}else if("3".equals(goodsStatus)){
					//跳转物流页面
					Intent intent = new Intent(JimaiXiangqingActivity.this, WuliuActivity.class);
					intent.putExtra("jmid", id);
					intent.putExtra("orderStatus", goodsStatustext);
					intent.putExtra("zongMoney", zongMoney + "元");
					intent.putExtra("key", "jimai");
					Constants.Char.wuliuGoodsLiebiao = goodsList;
					startActivity(intent);
				}else if("4".equals(goodsStatus)){
					//跳转物流页面
					Intent intent = new Intent(JimaiXiangqingActivity.this, WuliuActivity.class);
					intent.putExtra("jmid", id);
					intent.putExtra("orderStatus", goodsStatustext);
					intent.putExtra("zongMoney", zongMoney + "元");
					intent.putExtra("key", "jimai");
					Constants.Char.wuliuGoodsLiebiao = goodsList;
					startActivity(intent);
				}else if("5".equals(goodsStatus)){
					//跳转物流页面
					Intent intent = new Intent(JimaiXiangqingActivity.this, WuliuActivity.class);
					intent.putExtra("jmid", id);
					intent.putExtra("orderStatus", goodsStatustext);
					intent.putExtra("zongMoney", zongMoney + "元");
					intent.putExtra("key", "jimai");
					Constants.Char.wuliuGoodsLiebiao = goodsList;
					startActivity(intent);
				} else if ("6".equals(goodsStatus)) {
					//申请寄卖
					Intent intent = new Intent(JimaiXiangqingActivity.this,FaBuShangpinActivity.class);
					intent.putExtra("key", "xiangqing");
					intent.putExtra("goodsid",id);
					startActivity(intent);
				}
				break;
			// The secondary button is hidden for 0, 2 and 3, so those branches are empty. For 1 it
			// cancels, for 4 and 5 it opens the appraisal result, and for 6 it deletes.
			case R.id.tv_lianxizhongxin:
				if ("0".equals(goodsStatus)) {

				} else if("1".equals(goodsStatus)){
					//取消寄卖
					quxiaojimai();
				} else if("2".equals(goodsStatus)){

				}else if("3".equals(goodsStatus)){

				}else if("4".equals(goodsStatus)){
					//跳转鉴定结果
					Intent intent = new Intent(JimaiXiangqingActivity.this, WebActivity.class);
					intent.putExtra("url",resultUrl);
					intent.putExtra("name","鉴定结果");
					startActivity(intent);
				}else if("5".equals(goodsStatus)){
					//跳转鉴定结果
					Intent intent = new Intent(JimaiXiangqingActivity.this, WebActivity.class);
					intent.putExtra("url",resultUrl);
					intent.putExtra("name","鉴定结果");
					startActivity(intent);
				}else if ("6".equals(goodsStatus)) {
					//删除物品
					deletegoods();
				}
				break;
		}
	}

	/**
	 * Request 0 comes from AddWuliuActivity, opened either by the express row or by the status-1
	 * main button. This runs before the following onResume, whose reload then resets the express
	 * row from the new status.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
			case 0:
				// With result code -1 and data, the "result" bundle supplies the courier name and
				// number, and the courier row replaces the tappable express row.
				if (resultCode == -1 && data != null) {
					//添加快递成功
					Bundle bundle = data.getBundleExtra("result");
					rl_wuliu.setVisibility(View.VISIBLE);
					ll_wuliu.setVisibility(View.GONE);
					tv_wuliu_name.setText(bundle.getString("name"));
					tv_wuliu_no.setText(bundle.getString("no"));
				}
				break;
		}
	}
}
