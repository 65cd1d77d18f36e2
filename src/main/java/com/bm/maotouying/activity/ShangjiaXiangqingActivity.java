/*
 * Shows a merchant's profile and a paged grid of their goods, and lets the viewer follow the
 * merchant, chat, open related lists and share. onResume resets to page 1 and calls init, which
 * reads the merchant id from the launching intent, rebuilds the list and adapter and sends the
 * key-0 request. Pull-down and pull-up resend that request for page 1 or for the next page. The
 * list request and the key-2 follow request both answer through the injected ok and err callbacks,
 * which tell them apart by key. The fields p, count, refreshType and flag carry paging and follow
 * state between these callbacks and the click handlers.
 */
package com.bm.maotouying.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AppCompatActivity;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ImageView;
import android.widget.PopupWindow;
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
import com.bm.maotouying.adapter.ShangjiaXiangqingAdapter;
import com.bm.maotouying.bean.ShangjiaXiangqingBean;
import com.bm.maotouying.util.CircleTransform;
import com.bm.maotouying.util.Constants;
import com.bm.maotouying.util.LoadingUtil;
import com.bm.maotouying.util.MyPlatformActionListener;
import com.bm.maotouying.util.ShareUtil;
import com.bm.maotouying.util.SpUtils;
import com.bm.maotouying.util.ToastUtil;
import com.bm.maotouying.util.Tools;
import com.bm.maotouying.view.MyGridView;
import com.bm.maotouying.view.PullToRefreshView;
import com.bm.maotouying.view.PullToRefreshView.OnFooterRefreshListener;
import com.bm.maotouying.view.PullToRefreshView.OnHeaderRefreshListener;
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

/**
 * 商家详情页面
 *
 */
public class ShangjiaXiangqingActivity extends AppCompatActivity implements
		OnClickListener, OnFooterRefreshListener, OnHeaderRefreshListener {

	// 控件声明
	private TextView tv_title,tv_guanzhu,tv_shaidan,tv_liaotian,tv_fenshi_num,tv_shangpin_num,tv_chengjiao_num;
	private ImageView iv_back,iv_right,iv_icon;
	private MyGridView gv_liebiao;
	private PullToRefreshView pull_refresh;
	
	//变量声明
	private ShangjiaXiangqingAdapter adapter;
	/**
	 * Backing list shared with the adapter; init replaces it with a new list on every resume, and
	 * the adapter is rebuilt alongside it.
	 */
	private List<ShangjiaXiangqingBean> ls;
	private LoadingUtil loadingUtil;
	/**
	 * userid is reread from SpUtils before each login-gated action; shangjiaid is the merchant id
	 * from the intent extra "id", sent as userId and focusOnUserId.
	 */
	private String userid,shangjiaid;
	/**
	 * Whether the viewer follows the merchant; set from the list response and flipped after each
	 * successful follow request, so tv_guanzhu's label toggles without a reload.
	 */
	private boolean flag;
	
		// 分享内容
		private String title = "分享";
		/**
		 * Text, image and link passed to ShareUtil by the share targets, except where a case
		 * overrides the image or the text.
		 */
		private String content = "小鹰鉴定奢侈品交易平台";
		private String imgurl = "http://img.hoop8.com/1608A/DxVPw8xz.png";
		private String url = "http://10.58.174.192:8012/share/%E5%88%86%E4%BA%AB.html";
		
		/**
		 * Recreated on each share tap; PopupWindowOnClick dismisses whichever window is current.
		 */
		private PopupWindow popupWindow;
		/**
		 * Merchant name, phone and avatar from the last page response; the phone is also the chat
		 * account and the prefix of the SpUtils keys read by getUserInfo.
		 */
		private String sjuser_name = "",mobile ="",avatar="";
		
		/**
		 * p is the 1-based page index, sent as pageIndex with a page size of 10; count is the
		 * total from the response's top-level count and bounds further pages.
		 */
		private int p=1,count=0;
		/**
		 * Either "refresh" or "more"; decides which pull indicator ok() completes and whether
		 * err() rolls back p. A follow request does not change it, so its reply completes
		 * whichever indicator the last pull set.
		 */
		private String refreshType = "refresh";
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_shangjiaxiangqing);
		
		loadingUtil = new LoadingUtil();
		 // The click handlers read userid again from SpUtils, so a login completed on another
		 // screen is picked up.
		 userid = (String) SpUtils.get(this, "userid", "");
		initView();
		
	}
	@Override
	protected void onResume() {
		super.onResume();
		// Each return to the screen reloads from the first page, which also refreshes the follow
		// state and the counts.
		p=1;
		init();
	}
	/**
	 * 初始化控件
	 */
	private void initView() {
	
		
		iv_back = (ImageView) findViewById(R.id.iv_back);
		tv_title = (TextView) findViewById(R.id.iv_title);
		gv_liebiao =(MyGridView) findViewById(R.id.gv_liebiao);
		pull_refresh = (PullToRefreshView) findViewById(R.id.pull_refresh);
		iv_right = (ImageView) findViewById(R.id.iv_right);
		tv_guanzhu = (TextView) findViewById(R.id.tv_guanzhu);
		tv_shaidan = (TextView) findViewById(R.id.tv_shaidan);
		tv_liaotian = (TextView) findViewById(R.id.tv_liaotian);
		iv_icon = (ImageView) findViewById(R.id.iv_icon);
		tv_fenshi_num = (TextView) findViewById(R.id.tv_fenshi_num);
		tv_shangpin_num = (TextView) findViewById(R.id.tv_shangpin_num);
		tv_chengjiao_num = (TextView) findViewById(R.id.tv_chengjiao_num);
		
		findViewById(R.id.ll_fanse).setOnClickListener(this);
		findViewById(R.id.ll_sell).setOnClickListener(this);
		iv_back.setOnClickListener(this);
		iv_right.setOnClickListener(this);
		tv_guanzhu.setOnClickListener(this);
		tv_shaidan.setOnClickListener(this);
		tv_liaotian.setOnClickListener(this);
		iv_icon.setOnClickListener(this);
		pull_refresh.setOnFooterRefreshListener(this);
		pull_refresh.setOnHeaderRefreshListener(this);

	}

	/*
	 * 获取商家详情
	 */
	private void getShangjiaXiangqing() {

		loadingUtil.showProgressDialog(this, "加载中...");
		LinkedHashMap<String, String> params = new LinkedHashMap<String, String>();
		params.put("loginUserId", (String) SpUtils.get(this, "userid", ""));
		params.put("userId", shangjiaid);
		params.put("pageSize", "10");
		params.put("pageIndex", "" + p);

		InternetConfig config = new InternetConfig();
		// Key 0 routes the reply to the first branch of ok(); this one request returns the
		// profile, counts, follow state and one page of goods.
		config.setKey(0);
		FastHttpHander.ajaxWebServer("http://203.0.113.10:8011/HomePageWebService.asmx", "GetUserGoodsListNew",
				params, config, this);
	}
	
	/*
	 * 关注操作
	 */
	private void guanzhu() {
		loadingUtil.showProgressDialog(this, "处理中...");
		LinkedHashMap<String, String> params = new LinkedHashMap<String, String>();
		params.put("loginUserId", userid);
		params.put("focusOnUserId", shangjiaid);

		InternetConfig config = new InternetConfig();
		// Key 2 marks the follow reply; the same call is made whether or not flag is set, and ok()
		// toggles the state on success.
		config.setKey(2);
		FastHttpHander.ajaxWebServer("http://203.0.113.10:8011/HomePageWebService.asmx", "focusOnUser",
				params, config, this);
	}
	
	/*
	 * 请求成功的回调方法
	 */
	@InjectHttpOk
	public void ok(ResponseEntity re) {
		loadingUtil.dismissProgressDialog();
		// Stops the pull indicator before parsing; header completion is delayed by 500 ms, footer
		// completion is immediate.
		if("refresh".equals(refreshType)){
			// 下拉刷新操作
						new Handler().postDelayed(new Runnable() {
							@Override
							public void run() {
								pull_refresh.onHeaderRefreshComplete();
							}
						}, 500);
			
		}else{
			pull_refresh.onFooterRefreshComplete();
		}
		
		// Only status 0 is handled; any other status leaves the screen as it was after the dialog
		// and indicator are dismissed.
		switch (re.getStatus()) {
		case 0:
			/********* 请求成功的处理 ************/
			int key = re.getKey();
			String content = re.getContentAsString();
			switch (key) {
			case 0:
				try {
					JSONObject jo = new JSONObject(content);
					String status = jo.optString("status");
					String msg = jo.optString("msg");
					if ("0".equals(status)) {
						JSONObject jdata = jo.optJSONObject("data");
						jdata.optString("Id");
						 sjuser_name = jdata.optString("user_name");
						 mobile = jdata.optString("mobile");
						 avatar = jdata.optString("avatar");
						String fansCount = jdata.optString("fansCount");
						String goodsCount = jdata.optString("goodsCount");
						String sellCount = jdata.optString("sellCount");
						
						String isfocusOnUser = jo.optString("IsfocusOnUser");
						// Read from the top-level object, not from data; any value other than "0",
						// including a missing field that optString reads as an empty string,
						// counts as followed.
						flag = "0".equals(isfocusOnUser)?false:true;
						if(flag){
							tv_guanzhu.setText("已关注");
						}else{
							tv_guanzhu.setText("+关注");
						}
						

						tv_title.setText(sjuser_name);
						if(Tools.isNull(avatar)){
							iv_icon.setImageResource(R.drawable.loading_empty_img_r);
							
						}else{
							Glide.with(this)
							.load(avatar)
							// 指定加载图片的来源，url地址
							.diskCacheStrategy(DiskCacheStrategy.ALL)
							// 缓存策略
							.placeholder(R.drawable.loading_on_img)
							// 占位图片，即图片加载出来前，显示的图片
							.error(R.drawable.loading_on_img)
							// 错误图片，如果图片加载失败，显示的图片
							.transform(new CircleTransform(this))
							// 圆形头像
							.into(iv_icon);
						}
						
						tv_fenshi_num.setText(fansCount);
						tv_shangpin_num.setText(goodsCount);
						tv_chengjiao_num.setText(sellCount);
						
						// Page 1 replaces the list and later pages append. Example: with two pages
						// loaded ls holds 20 items; a pull-down sets p to 1, the list is cleared
						// to 0 and the first 10 are added again.
						if(p==1){
							ls.clear();
							adapter.notifyDataSetChanged();
						}
						count = jo.optInt("count");
						
						JSONArray jsonArray = jdata.optJSONArray("userGoodsList");
						if(jsonArray!=null && jsonArray.length()>0){
							ls.addAll(ShangjiaXiangqingBean.getShangjiaLiebiao(jsonArray));
							adapter.notifyDataSetChanged();
						}
						
						//初始化环信的选项
						SpUtils.put(this, mobile+"avatar", avatar);
						SpUtils.put(this, mobile+"nickname", sjuser_name);
						if(!Tools.isNull((String) SpUtils.get(this, "userid", ""))){
							initProvider();
						}
					
					
					} else {
						if (!Tools.isNull(msg)) {
							ToastUtil.showToast(getApplicationContext(), msg);
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
					Ioc.getIoc().getLogger().d("解析异常！");
				}
				break;
			case 2:
				try {
					JSONObject jos = new JSONObject(content);
					String statuss = jos.optString("status");
					String msg = jos.optString("msg");
					if ("0".equals(statuss)) {
						ToastUtil.showToast(getApplicationContext(), msg);
						// The label and flag change only after the server reports success, so a
						// failed request keeps the old state.
						if(flag){
							tv_guanzhu.setText("+关注");
						}else{
							tv_guanzhu.setText("已关注");
						}
						flag=!flag;
						
					} else {
						if (!Tools.isNull(msg)) {
							ToastUtil.showToast(getApplicationContext(), msg);
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
					Ioc.getIoc().getLogger().d("解析异常！");
				}
				break;
			}
			break;
		}
	}
	
	//初始化信息提供者
	public void initProvider(){
		// Registers on the EaseUI singleton a provider that resolves every username through
		// getUserInfo.
		EaseUI.getInstance().setUserProfileProvider(new EaseUI.EaseUserProfileProvider() {
		    @Override
		    public EaseUser getUser(String username) {
		    	
		        return getUserInfo(username);
		    }
		});
	}
	
	// 根据环信id设置环信用户数据
	public EaseUser getUserInfo(String username) {
		EaseUser user = new EaseUser(username);
		// The logged-in user's own phone (read with default "10010") uses the user_ profile keys;
		// any other name is looked up under the phone-prefixed keys written in ok(), with the name
		// itself as the fallback nickname.
		if (username.equals(SpUtils.get(this, "user_phone", "10010"))) {
			user.setAvatar((String) SpUtils.get(this, "user_avatar", "null++"));
			user.setNick((String) SpUtils.get(this, "user_name", username));
		} else {
			
			user.setAvatar((String) SpUtils.get(this, username + "avatar", "null++"));
			user.setNick((String) SpUtils.get(this, username + "nickname", username));
		}
		
		return user;
	}

	/*
	 * 请求错误的回掉方法
	 */
	@InjectHttpErr
	public void err(ResponseEntity entry) {
		loadingUtil.dismissProgressDialog();
		// Only a failed next-page list request rolls back p, so the same page is requested again.
		// Example: onFooterRefresh raises p from 2 to 3, the request fails, p returns to 2, and
		// the next pull-up asks for page 3 again.
		if(entry.getKey()==0 && "more".equals(refreshType) && p>1){
			p--;
		}
		// Both indicators are completed because the failed request may have come from either pull
		// or from a follow tap.
		pull_refresh.onFooterRefreshComplete();
		pull_refresh.onHeaderRefreshComplete();
	    ToastUtil.showToast(getApplicationContext(), R.string.error_text);
        Ioc.getIoc().getLogger().d("请求错误！" + entry.toString());
	}
	
	/**
	 * 初始化内容
	 */
	private void init() {
		
		Intent intent = getIntent();
		// The extra "name" fills the title until the response supplies the merchant's user_name.
		if(intent != null && intent.getExtras() != null){
			shangjiaid = intent.getExtras().getString("id");
			String name = intent.getExtras().getString("name");
			tv_title.setText(name);
		}
		// A new list and adapter are made on every resume; ok() uses both when it handles the
		// reply to the request sent here.
		ls = new ArrayList<ShangjiaXiangqingBean>();
		getShangjiaXiangqing();
		adapter = new ShangjiaXiangqingAdapter(this,ls);
		gv_liebiao.setFocusable(false);
		gv_liebiao.setAdapter(adapter);
		gv_liebiao.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// position indexes ls, the same list handed to the adapter; the detail screen is
				// opened with type "0".
				Intent intent = new Intent(getApplicationContext(),
						GoodsDetailsActivity.class);
				// 商品id
				intent.putExtra("id", ls.get(position).getId());

				// 商品名字
				intent.putExtra("name", ls.get(position).getName());

				// 商品状态
				intent.putExtra("type", "0");

				startActivity(intent);

			}
		});
		
		
	}
	
	/*
	 * 按钮监听方法
	 * @param v 
	 */
	@Override
	public void onClick(View v) {
		
		switch (v.getId()) {
		case R.id.iv_back:
			finish();
			break;
		case R.id.iv_icon:
			Intent iconIntent = new Intent(this,IconActivity.class);
			iconIntent.putExtra(IconActivity.URL, avatar);
			startActivity(iconIntent);
			break;
		case R.id.tv_guanzhu:
			// Following needs a login; with no stored userid, Constants.Char.cls records this
			// screen and LoginActivity opens, the same redirect used for chat and share.
			userid = (String) SpUtils.get(this, "userid", "");
			if(!"".equals(userid)){
				guanzhu();
			}else{
				Constants.Char.cls = ShangjiaXiangqingActivity.class;
				Intent loginIntent = new Intent(this, LoginActivity.class);
				startActivity(loginIntent);
				ToastUtil.showToast(getApplicationContext(), "您还未登录，请先登录！");
			}
			break;
		case R.id.tv_liaotian:
			userid = (String) SpUtils.get(this, "userid", "");
			if(Tools.isNull(userid)){
				Constants.Char.cls = ShangjiaXiangqingActivity.class;
				Intent loginIntent = new Intent(this, LoginActivity.class);
				startActivity(loginIntent);
				ToastUtil.showToast(getApplicationContext(), "您还未登录，请先登录！");
			}else{
				// Chat is refused when the logged-in id equals the merchant id; otherwise the
				// merchant phone from the last response is the chat account.
				if(userid.trim().equals(shangjiaid.trim())){
					ToastUtil.showToast(getApplicationContext(), "不能自己和自己聊天！");
				}else{
					Intent chatintent = new Intent(this,ChatActivity.class);
					chatintent.putExtra("Account", mobile);
					chatintent.putExtra("name", sjuser_name);
					startActivity(chatintent);
				}
				
			}
			
			break;
		case R.id.iv_right:
			
			userid = (String) SpUtils.get(this, "userid", "");
			if(!"".equals(userid)){
				// 弹出分享窗口
				showPopupWindow();
			}else{
				Constants.Char.cls = ShangjiaXiangqingActivity.class;
				Intent loginIntent = new Intent(this, LoginActivity.class);
				startActivity(loginIntent);
				ToastUtil.showToast(getApplicationContext(), "您还未登录，请先登录！");
			}
			break;
		case R.id.tv_shaidan:
			Intent intent = new Intent(this,ShangjiaShaihuoActivity.class);
			intent.putExtra("userid", shangjiaid);
			// The title text is the response's user_name once data has loaded, otherwise the
			// intent's name.
			intent.putExtra("name", Tools.getText(tv_title));
			startActivity(intent);
			break;
		case R.id.ll_fanse:
			Intent fansIntent = new Intent(this, MyFansActivity.class);
			fansIntent.putExtra("type", "粉丝");
			fansIntent.putExtra("shangjiaid", shangjiaid);
			startActivity(fansIntent);
			break;
		case R.id.ll_sell:
			Intent sellIntent = new Intent(this,BuyGoodsActivity.class);
			sellIntent.putExtra(BuyGoodsActivity.TYPE, BuyGoodsActivity.CELL);
			sellIntent.putExtra(BuyGoodsActivity.SHOPID, shangjiaid);
			startActivity(sellIntent);
			break;

		default:
			break;
		}

	}
	
	// 分享弹出框
		@SuppressLint({ "InlinedApi", "InflateParams" })
		private void showPopupWindow() {
			// Builds a full-screen popup shown from the bottom; the non-null background drawable
			// together with setFocusable lets a tap outside dismiss it.
			View view = LayoutInflater.from(this).inflate(R.layout.popupwindow, null);
			ImageView iv = (ImageView) view.findViewById(R.id.popup_dess);
			TextView popup_wx = (TextView) view.findViewById(R.id.popup_wx);
			TextView popup_qq = (TextView) view.findViewById(R.id.popup_qq);
			TextView popup_pyq = (TextView) view.findViewById(R.id.popup_pyq);
			TextView popup_wb = (TextView) view.findViewById(R.id.popup_wb);
			TextView popup_dx = (TextView) view.findViewById(R.id.popup_dx);
			TextView popup_qq_konjian = (TextView) view.findViewById(R.id.popup_qq_konjian);

			popupWindow = new PopupWindow(view, LayoutParams.MATCH_PARENT,
					LayoutParams.MATCH_PARENT);
			// 设置动画
			popupWindow.setAnimationStyle(R.style.menuShows);

			// 点击窗口外面，消失
			popupWindow.setBackgroundDrawable(new BitmapDrawable());
			popupWindow.setFocusable(true);

			popupWindow.showAtLocation(view, Gravity.BOTTOM, 0, 0);

			PopupWindowOnClick pwClick = new PopupWindowOnClick();

			// 关闭窗口
			iv.setOnClickListener(pwClick);

			// 微信
			popup_wx.setOnClickListener(pwClick);
			// QQ
			popup_qq.setOnClickListener(pwClick);
			// 朋友圈
			popup_pyq.setOnClickListener(pwClick);
			// 微博
			popup_wb.setOnClickListener(pwClick);
			// 短信
			popup_dx.setOnClickListener(pwClick);
			// QQ空间
			popup_qq_konjian.setOnClickListener(pwClick);
		}

		/**
		 * 弹出分享窗口的点击事件
		 */
		class PopupWindowOnClick implements OnClickListener {

			@SuppressLint("NewApi")
			@Override
			public void onClick(View v) {
				// Each share target first dismisses the popup, then calls ShareUtil with the
				// shared title, content, image and link.
				switch (v.getId()) {

				case R.id.popup_dess:
					// 关闭窗口
					popupWindow.dismiss();
					break;

				case R.id.popup_wx:
					// 微信
					popupWindow.dismiss();
					ShareUtil.showShare(ShangjiaXiangqingActivity.this, Wechat.NAME, title,
							"", content, imgurl, url,new MyPlatformActionListener(ShangjiaXiangqingActivity.this));
					
					
					break;

				case R.id.popup_qq:
					// QQ
					popupWindow.dismiss();
					// QQ and QZone pass the link as the fourth argument, where the other targets
					// pass an empty string.
					ShareUtil.showShare(ShangjiaXiangqingActivity.this, QQ.NAME, title, url,
							content, imgurl, url,new MyPlatformActionListener(ShangjiaXiangqingActivity.this));
					
					break;

				case R.id.popup_pyq:
					// 朋友圈
					popupWindow.dismiss();
					// Moments uses its own image link instead of imgurl.
					ShareUtil.showShare(ShangjiaXiangqingActivity.this, WechatMoments.NAME,
							title, "", content,
							"http://img.hoop8.com/1608A/w1C2TWKi.png", url,new MyPlatformActionListener(ShangjiaXiangqingActivity.this));
					
					break;

				case R.id.popup_wb:
					// 微博
					popupWindow.dismiss();
					ShareUtil.showShare(ShangjiaXiangqingActivity.this, SinaWeibo.NAME, title,
							"", content, imgurl, url,new MyPlatformActionListener(ShangjiaXiangqingActivity.this));
				
					break;

				case R.id.popup_dx:
					// 短信
					popupWindow.dismiss();
					// SMS appends the link to the text and passes no image.
					ShareUtil.showShare(ShangjiaXiangqingActivity.this, ShortMessage.NAME, title,
							"", content + url, "", url,new MyPlatformActionListener(ShangjiaXiangqingActivity.this));
					
					break;

				case R.id.popup_qq_konjian:
					// qq空间
					popupWindow.dismiss();
					ShareUtil.showShare(ShangjiaXiangqingActivity.this, QZone.NAME, title, url,
							content, imgurl, url,new MyPlatformActionListener(ShangjiaXiangqingActivity.this));
				
					break;

				}
			}

		}
	

	
	@Override
	public void onFooterRefresh(PullToRefreshView view) {
		refreshType = "more";
		// Requests another page only while fewer items are held than the reported total. Example:
		// with count 25 and 20 items loaded, p rises from 2 to 3; with 25 loaded, the no-data
		// toast shows and the footer closes.
		if(ls.size()<count){
			p++;
			getShangjiaXiangqing();
		}else{
			ToastUtil.showToast(getApplicationContext(), R.string.null_shuju);
			pull_refresh.onFooterRefreshComplete();
		}
	}
	@Override
	public void onHeaderRefresh(PullToRefreshView view) {
		// Pull-down always restarts from page 1; ok() then clears the list before adding the new
		// page.
		refreshType = "refresh";
		p=1;
		getShangjiaXiangqing();
	}



}
