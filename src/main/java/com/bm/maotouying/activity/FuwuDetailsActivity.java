/*
 * Shows the detail page for one service. On every resume it reads the service id from the
 * launching intent and sends two web-service calls: one for the details and one for the first
 * comment page. User actions send further calls to collect, follow the seller or add to the cart.
 * Each call passes this activity as the handler and tags its config with its own key from 0 to 4,
 * and ok() switches on that key to parse the JSON reply and update the views and the flags
 * isshoucang, isguanzhu, isgouwu and isliji. Click handlers check the stored login id first and
 * send guests to the login screen; the share popup reuses the text and image taken from the detail
 * reply.
 */
package com.bm.maotouying.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.sharesdk.sina.weibo.SinaWeibo;
import cn.sharesdk.system.text.ShortMessage;
import cn.sharesdk.tencent.qq.QQ;
import cn.sharesdk.tencent.qzone.QZone;
import cn.sharesdk.wechat.friends.Wechat;
import cn.sharesdk.wechat.moments.WechatMoments;

import com.android.pc.ioc.app.Ioc;
import com.android.pc.ioc.inject.InjectHttpErr;
import com.android.pc.ioc.inject.InjectHttpOk;
import com.android.pc.ioc.internet.FastHttpHander;
import com.android.pc.ioc.internet.InternetConfig;
import com.android.pc.ioc.internet.ResponseEntity;
import com.bm.maotouying.R;
import com.bm.maotouying.adapter.FuwuPinglunAdapter;
import com.bm.maotouying.bean.GoodsPinglunBean;
import com.bm.maotouying.util.Constants;
import com.bm.maotouying.util.LoadingUtil;
import com.bm.maotouying.util.MyPlatformActionListener;
import com.bm.maotouying.util.ShareUtil;
import com.bm.maotouying.util.SpUtils;
import com.bm.maotouying.util.ToastUtil;
import com.bm.maotouying.util.Tools;
import com.bm.maotouying.view.MyListView;
import com.bm.maotouying.view.MyViewPager;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.hyphenate.easeui.controller.EaseUI;
import com.hyphenate.easeui.domain.EaseUser;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FuwuDetailsActivity extends AppCompatActivity implements View.OnClickListener{

	private MyListView lv_pinglun;
	private TextView tv_title, tv_guanzhu_bt, tv_name, tv_money, tv_num, tv_miaoshu, tv_pinglun_num, tv_zx_name, tv_zxfensi_num, tv_zxshangpin_num,
			tv_zxchengjiao_num, tv_shoucang_num;
	private MyViewPager myViewpager;
	private ArrayList<String> imageUrlLs;
	private LinearLayout linLianximaijia,lin_fenxiang, lin_shoucang, lin_shangjia, lin_time;
	private TextView tvJiarugouwuche, tvLijigoumai;
	private ImageView iv_zxicon, iv_shoucang, tv_back;
	private RelativeLayout rl_pinlun;
	private LoadingUtil loadingUtil;
	private PopupWindow popupWindow; // 实例化一个PopupWindow对象
	
	/**
	 * Cached login id from preferences. Each click handler reads it again before use, so a login
	 * that happens while this screen is open takes effect on the next click.
	 */
	private String userid = "";
	private String fwid = ""; // 服务ID
	/**
	 * isshoucang and isguanzhu mirror the server state from the detail reply and flip after each
	 * successful toggle reply. isgouwu becomes true once an add-to-cart succeeds. isliji marks
	 * that the pending add-to-cart came from the buy-now button, so its success opens the cart
	 * instead of showing a toast.
	 */
	private boolean isgouwu, isliji, isshoucang, isguanzhu;
	/**
	 * Seller fields, filled from the userInfo object of the detail reply. They stay empty until
	 * that reply arrives; mobile also serves as the chat account and as the prefix of the cached
	 * avatar and nickname keys.
	 */
	private String zhonxinId = "", sjuser_name = "", mobile = "", avatar = "";
	/**
	 * Share defaults. fxcontent and fximgurl are replaced by the service name and first image when
	 * the detail reply arrives, and url gets fwid appended at share time.
	 */
	private String title = "分享", fxcontent = "小鹰鉴定", fximgurl = "http://img.hoop8.com/1608A/DxVPw8xz.png", 
			url = "http://www.shop.example/goodsDetail.aspx?xid=", goodsimg = "", goodsname = "", goodsmoney = "";
	
	/**
	 * Backing list for pladapter; init builds a new one on each resume, and the comment reply
	 * appends to it.
	 */
	private List<GoodsPinglunBean> plLs;
	private FuwuPinglunAdapter pladapter;
	
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_fuwu_details);
		userid = (String) SpUtils.get(this, "userid", "");
		initView();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Reloading here means details, comments and toggle states are fetched again each time the
		// screen returns to the front, for example after the login screen or the cart.
		init();
		// Clearing isgouwu means that after returning, buy-now sends a fresh add-to-cart call
		// instead of jumping straight to the cart.
		isgouwu = false;
		isliji = false;
	}

	// 初始化控件
	private void initView(){
		loadingUtil = new LoadingUtil();
		tv_back = (ImageView) findViewById(R.id.tv_back);
		tv_title = (TextView) findViewById(R.id.tv_title);
		linLianximaijia = (LinearLayout) findViewById(R.id.lin_lianximaijia);
		tvJiarugouwuche = (TextView) findViewById(R.id.tv_jiarugouwuche);
		tvLijigoumai = (TextView) findViewById(R.id.tv_lijigoumai);
		myViewpager = (MyViewPager) findViewById(R.id.customviewpager);
		lv_pinglun = (MyListView) findViewById(R.id.lv_pinglun);
		lin_fenxiang = (LinearLayout) findViewById(R.id.lin_fenxiang);
		lin_shoucang = (LinearLayout) findViewById(R.id.lin_shoucang);
		rl_pinlun = (RelativeLayout) findViewById(R.id.rl_pinlun);
		iv_shoucang = (ImageView) findViewById(R.id.iv_shoucang);
		lin_shangjia = (LinearLayout) findViewById(R.id.lin_shangjia);
		tv_guanzhu_bt = (TextView) findViewById(R.id.tv_guanzhu_bt);
		lin_time = (LinearLayout) findViewById(R.id.lin_time);
		tv_name = (TextView) findViewById(R.id.tv_name);
		tv_money = (TextView) findViewById(R.id.tv_money);
		tv_num = (TextView) findViewById(R.id.tv_num); // 服务数量
		tv_miaoshu = (TextView) findViewById(R.id.tv_miaoshu);
		tv_pinglun_num = (TextView) findViewById(R.id.tv_pinglun_num);
		
		iv_zxicon = (ImageView) findViewById(R.id.iv_zxicon);
		tv_zx_name = (TextView) findViewById(R.id.tv_zx_name); // 中心名字
		tv_zxfensi_num = (TextView) findViewById(R.id.tv_zxfensi_num); // 中心粉丝数
		tv_zxshangpin_num = (TextView) findViewById(R.id.tv_zxshangpin_num); // 中心商品数
		tv_zxchengjiao_num = (TextView) findViewById(R.id.tv_zxchengjiao_num); // 中心成交数
		tv_shoucang_num = (TextView) findViewById(R.id.tv_shoucang_num); // 服务收藏数
		
		linLianximaijia.setOnClickListener(this);
		tvJiarugouwuche.setOnClickListener(this);
		tvLijigoumai.setOnClickListener(this);
		tv_back.setOnClickListener(this);
		lin_fenxiang.setOnClickListener(this);
		lin_shoucang.setOnClickListener(this);
		rl_pinlun.setOnClickListener(this);
		lin_shangjia.setOnClickListener(this);
		tv_guanzhu_bt.setOnClickListener(this);
	  
	}
	
	private void init() {
		
		Intent intent = getIntent();
		// With no extras, fwid keeps its previous value, which is "" on the first resume.
		if (intent != null && intent.getExtras() != null) {
			Bundle bundle = intent.getExtras();
			fwid = bundle.getString("id");
		}
		
		// plLs must exist before the comment request is sent, because the key 1 reply appends to
		// this list and then notifies pladapter.
		plLs = new ArrayList<>();
		getfwpinglun();
		pladapter = new FuwuPinglunAdapter(this, plLs);
		lv_pinglun.setAdapter(pladapter);
		
		FuwuDetails();
		
	}
	
	/**
	 * 服务详情
	 */
	private void FuwuDetails(){
		// Every request shows the shared progress dialog; both ok and err dismiss it when a reply
		// or failure comes back.
		loadingUtil.showProgressDialog(this, "加载中...");
		LinkedHashMap<String, String> params = new LinkedHashMap<String, String>();
		params.put("Id", fwid);
		params.put("loginUserId", (String) SpUtils.get(this, "userid", ""));
		InternetConfig config = new InternetConfig();
		// Key 0 routes the reply to the details branch of ok.
		config.setKey(0);
		FastHttpHander.ajaxWebServer("http://203.0.113.10:8011/HomePageWebService.asmx",
				"GetCenterServiceModel", params, config, this);
	}

	/** 获取服务的评论列表 */
	private void getfwpinglun() {
		loadingUtil.showProgressDialog(this, "加载中...");
		LinkedHashMap<String, String> params = new LinkedHashMap<String, String>();
		params.put("goodsId", fwid);
		params.put("type", "1"); // 1:服务评论
		// Asks only for page 1 with a page size of 1, so at most one comment is listed here. The
		// total is shown from the reply's count field, and rl_pinlun opens the full list.
		params.put("pageSize", "1");
		params.put("pageIndex", "1");
		InternetConfig config = new InternetConfig();
		config.setKey(1);
		FastHttpHander.ajaxWebServer("http://203.0.113.10:8011/HomePageWebService.asmx",
				"GetGoodsCommentList", params, config, this);
	}

	/**
	 * 收藏服务
	 * @param msg 加载提示
	 */
	private void shoucang(String msg){
		// The same call serves both collect and un-collect; ok decides which way to update the UI
		// from isshoucang as it stood before the reply. msg only sets the dialog text.
		loadingUtil.showProgressDialog(this, msg);
		LinkedHashMap<String, String> params = new LinkedHashMap<String, String>();
		params.put("loginUserId", userid);
		params.put("goodsId", fwid);
		params.put("type", "1"); // 1:服务
		InternetConfig config = new InternetConfig();
		config.setKey(2);
		FastHttpHander.ajaxWebServer("http://203.0.113.10:8011/HomePageWebService.asmx",
				"CollectGoods", params, config, this);
	}
	
	/**
	 * 关注
	 */
	private void guanzhu(String msg){
		// Like shoucang, one call toggles following the seller whose id came from the detail
		// reply; ok flips the button according to isguanzhu.
		loadingUtil.showProgressDialog(this, msg);
		LinkedHashMap<String, String> params = new LinkedHashMap<String, String>();
		params.put("loginUserId", userid);
		params.put("focusOnUserId", zhonxinId);
		InternetConfig config = new InternetConfig();
		config.setKey(3);
		FastHttpHander.ajaxWebServer("http://203.0.113.10:8011/HomePageWebService.asmx",
				"focusOnUser", params, config, this);
	}
	
	/**
	 * 加入购物车
	 */
	private void jiarugouwu(){
		// Key 4. The reply branch checks isliji to choose between opening the cart and showing a
		// toast.
		loadingUtil.showProgressDialog(this, "加入购物车中...");
		LinkedHashMap<String, String> params = new LinkedHashMap<String, String>();
		params.put("loginUserId", userid);
		params.put("goodsId", fwid);
		params.put("type", "1"); // 1:服务
		InternetConfig config = new InternetConfig();
		config.setKey(4);
		FastHttpHander.ajaxWebServer("http://203.0.113.10:8011/HomePageWebService.asmx",
				"AddToShoppingCar", params, config, this);
	}
	
	@InjectHttpOk
	public void ok(ResponseEntity re){
		loadingUtil.dismissProgressDialog();
		// Only status 0 is handled; any other status just leaves the dismissed dialog, with no
		// toast.
		switch (re.getStatus()) {
		case 0:
			int key = re.getKey();
			String content = re.getContentAsString();
			switch (key) {
			case 0: // 服务详情
				 try {
					JSONObject jos = new JSONObject(content);
					String status = jos.optString("status");
					String msg = jos.optString("msg");
					// The service reports success as the string "0". On any other status, msg is
					// shown only when it is not empty.
					if ("0".equals(status)) {
						JSONObject jdata = jos.optJSONObject("data");
						String id = jdata.optString("Id");
						String serviceName = jdata.optString("serviceName");
						goodsname = serviceName;
						String serviceDescription = jdata.optString("serviceDescription");
						String servicePrice = jdata.optString("servicePrice");
						goodsmoney = servicePrice;
						String serviceNum = jdata.optString("serviceNum");
						String collectCount = jdata.optString("collectCount");
						
						String loginUserIsCollect = jdata.optString("loginUserIsCollect");
						// Guests see only the outline star and no collect count, and isshoucang is
						// left as it was.
						if(!"".equals(SpUtils.get(this, "userid", ""))){
							tv_shoucang_num.setText(collectCount);
							// Values other than "0" or "1" leave both the icon and the flag
							// unchanged.
							if("0".equals(loginUserIsCollect)){
								iv_shoucang.setImageResource(R.drawable.pinfenxingxingxiantiao);
								isshoucang = false;
							} else if("1".equals(loginUserIsCollect)){
								iv_shoucang.setImageResource(R.drawable.shoucang_fense);
								isshoucang = true;
							}
						}else{
							iv_shoucang.setImageResource(R.drawable.pinfenxingxingxiantiao);
						}
						
						
						String loginUserIsFocusOnSellUser = jdata.optString("loginUserIsFocusOnSellUser");
						// Guests always get the follow label with isguanzhu false, so the button's
						// first tap sends a follow request.
						if(!"".equals(SpUtils.get(this, "userid", ""))){
							if("0".equals(loginUserIsFocusOnSellUser)){
								tv_guanzhu_bt.setText("关注");
								isguanzhu = false;
							}else if("1".equals(loginUserIsFocusOnSellUser)){
								tv_guanzhu_bt.setText("取消关注");
								isguanzhu = true;
							}
						}else{
							tv_guanzhu_bt.setText("关注");
							isguanzhu = false;
						}
						
						tv_name.setText(serviceName);
						// Pads one decimal to two, e.g. "12.0" becomes "12.00"; "12.5" is left as
						// "12.5".
						if(servicePrice.endsWith(".0")){
							servicePrice = servicePrice+0;
						}
						tv_money.setText("￥"+servicePrice);
						tv_num.setText("数量：" + serviceNum);
						tv_miaoshu.setText(serviceDescription);
						
						// 获取客服中心id
						JSONObject zhonxin = jdata.optJSONObject("userInfo");
						zhonxinId = zhonxin.optString("Id");
						mobile = zhonxin.optString("mobile");
						avatar = zhonxin.optString("avatar");
						sjuser_name = zhonxin.optString("user_name");
						String fansCount = zhonxin.optString("fansCount");
						String goodsCount = zhonxin.optString("goodsCount");
						String sellCount = zhonxin.optString("sellCount");
						Glide.with(this)
								.load(avatar)
								.diskCacheStrategy(DiskCacheStrategy.ALL)
								.placeholder(R.drawable.loading_on_img)
								.error(R.drawable.loading_fail_img)
								.into(iv_zxicon);
						tv_zx_name.setText(sjuser_name);
						tv_zxfensi_num.setText(fansCount);
						tv_zxshangpin_num.setText(goodsCount);
						tv_zxchengjiao_num.setText(sellCount);
						
						
						String imgurl = jdata.optString("serviceImg");
						String goodsImg = "";
						// Keeps the first image of a comma-separated list for chat and sharing,
						// e.g. "a.png,b.png" gives "a.png"; a value without a comma is used whole.
						if(imgurl.contains(",")){
							goodsImg = imgurl.substring(0, imgurl.indexOf(","));
							goodsimg = goodsImg;
						}else{
							goodsImg = imgurl;
							goodsimg = imgurl;
						}
						fxcontent = serviceName;
						fximgurl = goodsImg;
						
						imageUrlLs = new ArrayList<String>();
						// Each comma-separated part becomes one pager page; an empty serviceImg
						// splits into a single empty entry.
						String[] sourceStrArray = jdata
								.optString("serviceImg").split(",");
						for (int j = 0; j < sourceStrArray.length; j++) {
							imageUrlLs.add(sourceStrArray[j]);
						}
						DisplayMetrics dm = getResources().getDisplayMetrics();     
						int width = dm.widthPixels; 
						LinearLayout.LayoutParams params1 =  (LinearLayout.LayoutParams)myViewpager.getLayoutParams(); // 取轮播图当前的布局参数
						// Integer division comes first, e.g. a width of 1080 gives 1080/3 = 360
						// and a height of 720.
						params1.height = 2*(width/3);// 高度设为屏幕宽度的三分之二
						myViewpager.setLayoutParams(params1);
						myViewpager.setIsManualLoop(true);
						myViewpager.setIsZidongLunbo(false);
						myViewpager.setImageResources(imageUrlLs,
								mAdCycleViewListener);
						
						// Caches the seller's avatar and nickname under keys built from the mobile
						// number, so getUserInfo can resolve them when the chat shows this
						// account.
						SpUtils.put(this, mobile + "avatar", avatar);
						SpUtils.put(this, mobile + "nickname", sjuser_name);
						
						// The chat profile provider is installed only for logged-in users.
						if(!Tools.isNull(((String) SpUtils.get(this, "userid", "")))){
							initProvider(); // 设置easeui， 获取个人信息
						}
						
					} else if (!Tools.isNull(msg)) {
						ToastUtil.showToast(getApplicationContext(), msg);
					}
				} catch (JSONException e) {
					e.printStackTrace();
					Ioc.getIoc().getLogger().d("解析异常！");
				}
				 
				break;
			case 1:
				try {
					JSONObject jo = new JSONObject(content);
					String status = jo.optString("status");
					String msg = jo.optString("msg");
					
					if("0".equals(status)){
						// Wraps the total in full-width parentheses, e.g. a count of 12 shows
						// "（12）".
						tv_pinglun_num.setText("（"+jo.optInt("count")+"）");
						JSONArray jsonArray = jo.optJSONArray("data");
						// A missing or empty data array leaves the list and adapter untouched.
						if (jsonArray != null && jsonArray.length() > 0) {
							plLs.addAll(GoodsPinglunBean.getfwpinglun(jsonArray));
							pladapter.notifyDataSetChanged();
						}
					} else if (!Tools.isNull(msg)) {
						ToastUtil.showToast(getApplicationContext(), msg);
					}
				} catch (JSONException e) {
					e.printStackTrace();
					Ioc.getIoc().getLogger().d("解析异常！");
				}
				break;
			case 2:
				 try {
					JSONObject jos = new JSONObject(content);
					String status = jos.optString("status");
					String msg = jos.optString("msg");
					
					if("0".equals(status)){
						
						// The direction comes from the state before the reply, and the displayed
						// count is parsed and adjusted, e.g. "5" becomes "6" on collect or "4" on
						// un-collect.
						if(!isshoucang){
							iv_shoucang.setImageResource(R.drawable.shoucang_fense);
							int num = Integer.parseInt(Tools.getText(tv_shoucang_num)) + 1;
							tv_shoucang_num.setText(num + "");
							isshoucang = true;
						} else {
							iv_shoucang.setImageResource(R.drawable.pinfenxingxingxiantiao);
							int num = Integer.parseInt(Tools.getText(tv_shoucang_num)) - 1;
							tv_shoucang_num.setText(num + "");
							isshoucang = false;
						}
						
						// On success the server's message is shown even when it is empty.
						ToastUtil.showToast(getApplicationContext(), msg);
					}else if (!Tools.isNull(msg)) {
						ToastUtil.showToast(getApplicationContext(), msg);
					}
				} catch (JSONException e) {
					e.printStackTrace();
					Ioc.getIoc().getLogger().d("解析异常！");
				}
				 
				break;
			case 3:
				 try {
					JSONObject jos = new JSONObject(content);
					String status = jos.optString("status");
					String msg = jos.optString("msg");
					
					if("0".equals(status)){
						
						// Flips the label and flag in the direction opposite to the state before
						// the reply.
						if(!isguanzhu){
							tv_guanzhu_bt.setText("取消关注");
							isguanzhu = true;
						} else {
							tv_guanzhu_bt.setText("关注");
							isguanzhu = false;
						}
						
						ToastUtil.showToast(getApplicationContext(), msg);
					}else if (!Tools.isNull(msg)) {
						ToastUtil.showToast(getApplicationContext(), msg);
					}
				} catch (JSONException e) {
					e.printStackTrace();
					Ioc.getIoc().getLogger().d("解析异常！");
				}
				 
				break;
			case 4:
				 try {
					JSONObject jos = new JSONObject(content);
					String status = jos.optString("status");
					String msg = jos.optString("msg");
					
					if("0".equals(status)){
						// Once the item is in the cart, a later buy-now opens the cart directly
						// without adding it again.
						isgouwu = true;
						if(isliji){
							startActivity(new Intent(this, ShoppingCartActivity.class));
						}else{
							ToastUtil.showToast(getApplicationContext(), msg);
						}
					}else if (!Tools.isNull(msg)) {
						ToastUtil.showToast(getApplicationContext(), msg);
					}
				} catch (JSONException e) {
					e.printStackTrace();
					Ioc.getIoc().getLogger().d("解析异常！");
				}
				 
				break;
			}
			
			break;

		default:
			break;
		}
	}
	
	/**
	 * 广告轮播图的监听
	 */
	private MyViewPager.ImageCycleViewListener mAdCycleViewListener = new MyViewPager.ImageCycleViewListener() {

		@Override
		public void onImageClick(int position, View imageView) {

		}

		@Override
		public void displayImage(String imageURL, ImageView imageView) {

			// Loads each pager image with full disk caching, a placeholder while loading and a
			// fallback image on failure.
			Glide.with(FuwuDetailsActivity.this).load(imageURL)
					.diskCacheStrategy(DiskCacheStrategy.ALL)
					.placeholder(R.drawable.loading_on_img)
					.error(R.drawable.loading_fail_img).into(imageView);
		}

	};
	
	/** ///////////// EaseUI 联系商家用户 ///////////// **/

	public void initProvider() {
		// Replaces the profile provider on the shared EaseUI instance, so chat screens opened
		// after this resolve user names through getUserInfo.
		EaseUI.getInstance().setUserProfileProvider(
				new EaseUI.EaseUserProfileProvider() {
					public EaseUser getUser(String username) {

						return getUserInfo(username);

					}
				});
	}

	public EaseUser getUserInfo(String username) {
		Log.i("userinfo", username);
		EaseUser user = new EaseUser(username);

		// The logged-in user's own account uses their stored avatar and name; any other account
		// uses the values cached by the detail reply, and the nickname falls back to the username
		// itself.
		if (username.equals(SpUtils.get(this, "user_phone", "10010"))) {
			user.setAvatar((String) SpUtils.get(this, "user_avatar", "null++"));
			user.setNick((String) SpUtils.get(this, "user_name", username));
		} else {
			user.setAvatar((String) SpUtils.get(this, username + "avatar",
					"null++"));
			user.setNick((String) SpUtils.get(this, username + "nickname",
					username));
		}
		return user;
	}

	/**
	 * 如果访问失败，就用Toast弹出一个提示。
	 * @param entry 响应内容
	 */
	@InjectHttpErr
	public void err(ResponseEntity entry){
		// A failed request dismisses the dialog and shows the generic error text whatever its key
		// was, so no state flag changes.
		loadingUtil.dismissProgressDialog();
		ToastUtil.showToast(getApplicationContext(), R.string.error_text);
		Ioc.getIoc().getLogger().d("请求错误！"+entry.toString());
	}
	

	@Override
	public void onClick(View v) {
		Intent loginIntent;
		switch (v.getId()) {
		case R.id.tv_back: // 返回
			finish();
			break;
		case R.id.lin_lianximaijia: // 联系商家
			
			// Reads the login id again here so a login made after onCreate is seen.
			userid = (String) SpUtils.get(this, "userid", "");
			if (Tools.isNull(userid)) {
				// Records this class in a shared field before opening the login screen.
				Constants.Char.cls = FuwuDetailsActivity.class;
				loginIntent = new Intent(FuwuDetailsActivity.this, LoginActivity.class);
				startActivity(loginIntent);
				ToastUtil.showToast(getApplicationContext(), "您还未登录，请先登录！");
			} else if (userid.trim().equals(zhonxinId.trim())) {
				ToastUtil.showToast(getApplicationContext(), "您不能联系自己！");
			} else {
				Intent chatintent = new Intent(FuwuDetailsActivity.this, ChatActivity.class);
				// The seller's mobile number is the chat account; the service id, name, first
				// image and price go along so the chat can show the service.
				chatintent.putExtra("Account", mobile); // 接收方账号
				chatintent.putExtra("name", sjuser_name); // 接收方名字
				chatintent.putExtra("key", "fwxiangqing");
				chatintent.putExtra("goodsimg", goodsimg);
				chatintent.putExtra("goodsname", goodsname);
				chatintent.putExtra("goodsmoney", goodsmoney);
				chatintent.putExtra("goodsid", fwid);
				chatintent.putExtra("type", "service");
				startActivity(chatintent);
			}
			
			break;
		case R.id.tv_jiarugouwuche: // 加入购物车
			userid = (String) SpUtils.get(this, "userid", "");
			// Only an empty id counts as a guest here; buy-now follows the same rule.
			if (!"".equals(userid)) {
				isliji = false;
				jiarugouwu();
			} else {
				Constants.Char.cls = FuwuDetailsActivity.class;
				startActivity(new Intent(this, LoginActivity.class));
				ToastUtil.showToast(getApplicationContext(), "您还未登录，请先登录！");
			}
			break;
		case R.id.tv_lijigoumai: // 立即购买
			userid = (String) SpUtils.get(this, "userid", "");
			if (!"".equals(userid)) {
				// isgouwu is true only if an add-to-cart succeeded since the last resume;
				// otherwise the item is added with isliji set, and the key 4 reply then opens the
				// cart.
				if(isgouwu){
					startActivity(new Intent(this, ShoppingCartActivity.class));
				}else{
					isliji = true;
					jiarugouwu();
				}
			} else {
				Constants.Char.cls = FuwuDetailsActivity.class;
				loginIntent = new Intent(this, LoginActivity.class);
				startActivity(loginIntent);
				ToastUtil.showToast(getApplicationContext(), "您还未登录，请先登录！");
			}
			break;
		case R.id.lin_shoucang: // 收藏
			userid = (String) SpUtils.get(this, "userid", "");
			if (!"".equals(userid)) {
				// The progress text follows the current state; the request itself is the same
				// either way.
				if(!isshoucang){
					shoucang("收藏中...");
				}else{
					shoucang("取消收藏中...");
				}
			} else {
				Constants.Char.cls = FuwuDetailsActivity.class;
				loginIntent = new Intent(this, LoginActivity.class);
				startActivity(loginIntent);
				ToastUtil.showToast(getApplicationContext(), "您还未登录，请先登录！");
			}
			break;
		case R.id.lin_fenxiang: // 分享
			userid = (String) SpUtils.get(this, "userid", "");
			if (!"".equals(userid)) {
				// Sharing is offered only to logged-in users.
				showPopupWindow();
			} else {
				Constants.Char.cls = FuwuDetailsActivity.class;
				loginIntent = new Intent(this, LoginActivity.class);
				startActivity(loginIntent);
				ToastUtil.showToast(getApplicationContext(), "您还未登录，请先登录！");
			}
			break;
		case R.id.rl_pinlun: // 评论
			Intent intent = new Intent(this, FuwuPinglunActivity.class);
			// The comments page receives the same service id used here.
			intent.putExtra("id", fwid);
			startActivity(intent);
			break;
		case R.id.lin_shangjia: // 商家
			Intent intent1 = new Intent(this, ShangjiaXiangqingActivity.class);
			// Opens the seller page with the seller id; it is empty until the detail reply has
			// arrived.
			intent1.putExtra("id", zhonxinId);
			startActivity(intent1);
			break;
		case R.id.tv_guanzhu_bt: // 关注
			userid = (String) SpUtils.get(this, "userid", "");
			if (!"".equals(userid)) {
				// Picks the progress text from the current follow state; the reply branch then
				// flips the state.
				if(!isguanzhu){
					guanzhu("关注中...");
				}else{
					guanzhu("取消关注中...");
				}
			} else {
				Constants.Char.cls = FuwuDetailsActivity.class;
				loginIntent = new Intent(this, LoginActivity.class);
				startActivity(loginIntent);
				ToastUtil.showToast(getApplicationContext(), "您还未登录，请先登录！");
			}
			break;

		default:
			break;
		}
	}
	
	@SuppressLint({ "InlinedApi", "InflateParams" })
	private void showPopupWindow() {
		// 利用layoutInflater获得View
		LayoutInflater inflater = LayoutInflater.from(this);
		View view = inflater.inflate(R.layout.popupwindow, null);
		ImageView iv = (ImageView) view.findViewById(R.id.popup_dess);
		TextView popup_wx = (TextView) view.findViewById(R.id.popup_wx);
		TextView popup_qq = (TextView) view.findViewById(R.id.popup_qq);
		TextView popup_pyq = (TextView) view.findViewById(R.id.popup_pyq);
		TextView popup_wb = (TextView) view.findViewById(R.id.popup_wb);
		TextView popup_dx = (TextView) view.findViewById(R.id.popup_dx);
		TextView popup_qq_konjian = (TextView) view
				.findViewById(R.id.popup_qq_konjian);

		// The popup covers the whole screen and is anchored to the bottom of the window.
		popupWindow = new PopupWindow(view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
		popupWindow.setAnimationStyle(R.style.menuShows); // 设置动画
		popupWindow.setBackgroundDrawable(new BitmapDrawable());// 设置背景
		popupWindow.setFocusable(true); // 设置点击屏幕其它地方弹出框消失
		// 设置弹出窗体显示的位置，第一个参数父类容器，第二个参数位置，第三四个x,y坐标
		popupWindow.showAtLocation(view, Gravity.BOTTOM, 0, 0);
		
		// A single listener serves the close icon and every share button.
		PopupWindowOnClick pwClick = new PopupWindowOnClick();
		iv.setOnClickListener(pwClick);
		popup_wx.setOnClickListener(pwClick);
		popup_qq.setOnClickListener(pwClick);
		popup_pyq.setOnClickListener(pwClick);
		popup_wb.setOnClickListener(pwClick);
		popup_dx.setOnClickListener(pwClick);
		popup_qq_konjian.setOnClickListener(pwClick);

	}
	
	/**
	 * Each share button first dismisses the popup, then calls ShareUtil.showShare with its
	 * platform name, the title, the share text, the image and the link url + fwid. The QQ and
	 * QZone buttons also pass the link in the second argument. The SMS button puts the link into
	 * the text and passes no image.
	 */
	class PopupWindowOnClick implements View.OnClickListener{

		@SuppressLint("NewApi")
		@Override
		public void onClick(View v) {
			
			switch (v.getId()) {
			// The close icon only dismisses the popup without sharing.
			case R.id.popup_dess:
				popupWindow.dismiss();
				break;
			case R.id.popup_wx:
				popupWindow.dismiss();
				ShareUtil.showShare(FuwuDetailsActivity.this, Wechat.NAME, title, "", fxcontent, fximgurl,  url + fwid, new MyPlatformActionListener(FuwuDetailsActivity.this));
				break;
			case R.id.popup_qq:
				popupWindow.dismiss();
				ShareUtil.showShare(FuwuDetailsActivity.this, QQ.NAME, title, url + fwid, fxcontent, fximgurl,  url + fwid, new MyPlatformActionListener(FuwuDetailsActivity.this));
				break;
			case R.id.popup_pyq:
				popupWindow.dismiss();
				ShareUtil.showShare(FuwuDetailsActivity.this, WechatMoments.NAME, title, "", fxcontent, fximgurl,  url + fwid, new MyPlatformActionListener(FuwuDetailsActivity.this));
				break;
			case R.id.popup_wb:
				popupWindow.dismiss();
				ShareUtil.showShare(FuwuDetailsActivity.this, SinaWeibo.NAME, title, "", fxcontent, fximgurl,  url + fwid, new MyPlatformActionListener(FuwuDetailsActivity.this));
				break;
			case R.id.popup_dx:
				popupWindow.dismiss();
				ShareUtil.showShare(FuwuDetailsActivity.this, ShortMessage.NAME, title, "", fxcontent + url + fwid, "",  url + fwid, new MyPlatformActionListener(FuwuDetailsActivity.this));
				break;
			case R.id.popup_qq_konjian:
				popupWindow.dismiss();
				ShareUtil.showShare(FuwuDetailsActivity.this, QZone.NAME, title, url + fwid, fxcontent, fximgurl,  url + fwid, new MyPlatformActionListener(FuwuDetailsActivity.this));
				break;

			default:
				break;
			}
		}
		
	}
	

}
