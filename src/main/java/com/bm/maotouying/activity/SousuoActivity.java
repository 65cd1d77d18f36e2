/*
 * Runs a search screen: the user types a keyword, chooses goods (商品) or shops (商家) in a small
 * menu, and pages through results from .asmx web-service methods called through FastHttpHander.
 * While the box is empty, it shows hot searches and, for a stored user id, that user's search
 * history. Every request tags its InternetConfig with an integer key, and the single ok callback
 * switches on that key to parse the JSON reply, where status "0" means success, into the matching
 * list and adapter. The fields state, Key and p decide which request a pull-down refresh or a
 * load-more repeats. A full-screen filter panel keeps sort, brand, category, price, people and
 * condition choices in the sx fields and the static Constants.Char positions, and any change
 * reruns a condition search as state 6.
 */
package com.bm.maotouying.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AppCompatActivity;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.android.pc.ioc.app.Ioc;
import com.android.pc.ioc.inject.InjectHttpErr;
import com.android.pc.ioc.inject.InjectHttpOk;
import com.android.pc.ioc.internet.FastHttpHander;
import com.android.pc.ioc.internet.InternetConfig;
import com.android.pc.ioc.internet.ResponseEntity;
import com.bm.maotouying.R;
import com.bm.maotouying.adapter.LeibieAdapter;
import com.bm.maotouying.adapter.PaixuAdapter;
import com.bm.maotouying.adapter.PinpaiAdapter;
import com.bm.maotouying.adapter.PopupAdapter;
import com.bm.maotouying.adapter.ShaixuanAdapter;
import com.bm.maotouying.adapter.ShangjiaLiebiaoAdapter;
import com.bm.maotouying.adapter.ShangpinAdapter;
import com.bm.maotouying.adapter.SousuoAdapter;
import com.bm.maotouying.bean.BrandLcBean;
import com.bm.maotouying.bean.LeibieBean;
import com.bm.maotouying.bean.PopupBean;
import com.bm.maotouying.bean.ShaixuanBean;
import com.bm.maotouying.bean.ShangjiaLiebiaoBean;
import com.bm.maotouying.bean.ShangpinBean;
import com.bm.maotouying.bean.SousuoBean;
import com.bm.maotouying.bean.StringBean;
import com.bm.maotouying.util.Constants;
import com.bm.maotouying.util.LoadingUtil;
import com.bm.maotouying.util.SpUtils;
import com.bm.maotouying.util.ToastUtil;
import com.bm.maotouying.util.Tools;
import com.bm.maotouying.view.MyGridView;
import com.bm.maotouying.view.MyListView;
import com.bm.maotouying.view.PullToRefreshView;
import com.bm.maotouying.view.XCFlowLayout;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 搜索页面
 */
public class SousuoActivity extends AppCompatActivity implements
		View.OnClickListener, AdapterView.OnItemClickListener, PullToRefreshView.OnFooterRefreshListener,
		PullToRefreshView.OnHeaderRefreshListener, SousuoAdapter.ClearCallBack, LeibieAdapter.LeibieCallBack,
		ShaixuanAdapter.ShaixuanCallBack {
	private ImageView iv_back, iv_sousuo;
	private EditText ed_sousuo;
	private TextView tv_qingchulishi, tv_caidan;
	private XCFlowLayout mFlowLayout;
	/**
	 * Hot-search entries filled by the key 0 reply; the flow layout's click positions index into
	 * this list, so it is cleared together with the layout's views before each refetch.
	 */
	private List<SousuoBean> remenLs = new ArrayList<>();
	/**
	 * Backs lishiAdapter; filled by the key 1 reply and trimmed by the key 2 reply, either wholly
	 * or at lishiPosition.
	 */
	private List<SousuoBean> lishiLs = new ArrayList<>();

	private LinearLayout lin_shangpin,lin_sp_caidan;
	private LinearLayout lin_shangjia;
	private LinearLayout lin_paixu_bt, lin_pinpai_bt, lin_leibie_bt,
			lin_shaixuan_bt,lin_title, lin_shaixuan;
	private TextView tv_paixu_w, tv_pinpai_w, tv_leibie_w, tv_shaixuan_w;
	private MyGridView gv_shangpin;
	private ListView lv_lishi;
	private SousuoAdapter lishiAdapter;
	private MyListView lv_shangjia;
	private LinearLayout lin_sousuo;
	private PullToRefreshView pull_refresh;

	/**
	 * Filter panel, rebuilt by every showSpPopupWindow call, which also rebinds every lin_pop,
	 * tv_pop and list field below to the newly inflated views.
	 */
	private PopupWindow SppopupWindow;// 选择框
	private LinearLayout lin_pop_paixu, lin_pop_pinpai, lin_pop_leibie,
			lin_pop_shaixuan;// 排序，品牌，类别，筛选
	private TextView tv_pop_paixu, tv_pop_pinpai, tv_pop_leibie, tv_pop_shaixuan;// 排序，品牌，类别，筛选
	private ListView lv_paixu, lv_leibie, lv_shaixuan;
	private GridView gv_pinpai;
	private ShaixuanAdapter sxadapter;// 筛选
	private LeibieAdapter lbadapter;// 类别
	private PinpaiAdapter ppAdapter;// 品牌
	private PaixuAdapter pxAdapter;// 排序
	/**
	 * Sort labels; onItemClick maps the chosen label to an orderby code, so the texts here must
	 * match the strings compared there.
	 */
	private List<String> pxLs;
	private List<BrandLcBean> ppLs;
	/**
	 * Each category carries its sub-details; setLeibieCallBack reads both levels by position.
	 */
	private List<LeibieBean> lbLs;// 类别数组
	/**
	 * Holds up to three filter groups, added by the key 7, 8 and 9 replies in that order: index 0
	 * price, 1 people, 2 condition, which the 确定 handler relies on.
	 */
	private List<ShaixuanBean> sxLs;// 筛选数组
	private TextView tv_queding, tv_chongzhi;// 确定，重置
	/**
	 * Which panel section is expanded; tapping the expanded section's header a second time
	 * dismisses the panel instead of reopening the section. setChushi clears all four.
	 */
	private boolean ispaixu, ispinpai, isleibie, isshaixuan;

	private PopupAdapter popupAdapter;
	private ListView lv_popup_item;
	private PopupWindow popupWindow;
	private List<PopupBean> popupLs = new ArrayList<>();

	private ShangpinAdapter spadapter;
	/**
	 * Replaced by a new list on each initShangpin call and null until then; the key 3 reply and
	 * the gv_shangpin click both read it.
	 */
	private List<ShangpinBean> spLs;
	private ShangjiaLiebiaoAdapter sjadapter;
	/**
	 * Replaced on each initShangjia call and null until then, so onFooterRefresh reads it only
	 * when state is 2.
	 */
	private List<ShangjiaLiebiaoBean> sjLs;
	/**
	 * Condition-search parameters sent by tiaojiansousuo; an empty string is sent as-is for any
	 * filter that is not chosen.
	 */
	private String sxorderby = "";// 排序
	private String sxbrandId = "";// 品牌编码
	private String sxgoodsTypeId = "";// 主类别编码
	private String sxgoodsTypeDetailsId = "";// 详类别编码
	private String sxsellingPriceRange = "";// 价格
	private String sxforPeople = "";// 适用人群
	private String sxchengse = "";// 成色

	/**
	 * onHeaderRefresh and onFooterRefresh use this to pick which loader to repeat, so every path
	 * that shows a list must set it first.
	 */
	private int state = 1;// 1.商品 2.商家 3.新品 4.品牌商品 5.分类商品 6.条件搜索
	/**
	 * Selects the request in initShangpin: "xinpin", "pinpai", "fenlei" or "shaixuan"; any other
	 * value, such as "", runs the plain keyword goods search.
	 */
	private String Key = "";
	private String brandId = "", goodsTypeDetailsId = "", content = "";
	/**
	 * One-based page index sent as pageIndex with a fixed pageSize of 10; it is reset to 1 on
	 * every new search and header refresh, and incremented on load-more.
	 */
	private int p = 1;
	/**
	 * Total result counts from the reply's "count" field; load-more stops once the loaded list
	 * size reaches them.
	 */
	private int spcount = 0, sjcount = 0;
	/**
	 * "refresh" makes ok complete the header indicator and "more" the footer one; only "more" lets
	 * huituiYe roll the page back. The value persists between requests, so the first load after a
	 * load-more is still treated as "more".
	 */
	private String refreshType = "refresh";// 刷新方式 more:更多 ； refresh：刷新
	/**
	 * Set before clearLishi so the key 2 reply knows whether to clear the whole history or remove
	 * only the entry at lishiPosition.
	 */
	private String lishiType;// 1:清理历史；0：清除单个历史
	private int lishiPosition;
	private LoadingUtil loadingUtil;// 加载
	
	/**
	 * Builds the views and history list, applies any intent extras, and then always requests hot
	 * searches. History is requested, and the clear button shown, only when a non-empty user id is
	 * stored under "userid".
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_sousuo);
		loadingUtil = new LoadingUtil();
		initView();
		initSousuo();
		getRemen();
		if(!"".equals(SpUtils.get(SousuoActivity.this, "userid", ""))){
			getlishisousuo();
			tv_qingchulishi.setVisibility(View.VISIBLE);
		}else{
			tv_qingchulishi.setVisibility(View.GONE);
		}
	}

	// 初始化控件
	private void initView() {
		// Looks up the screen's views and routes their clicks to onClick and their pull gestures
		// to onHeaderRefresh and onFooterRefresh; the filter panel's controls are bound later in
		// showSpPopupWindow.
		mFlowLayout = (XCFlowLayout) findViewById(R.id.flowlayout);
		lv_lishi = (ListView) findViewById(R.id.lv_lishi);

		iv_back = (ImageView) findViewById(R.id.iv_back);
		tv_caidan = (TextView) findViewById(R.id.tv_caidan);
		iv_sousuo = (ImageView) findViewById(R.id.iv_sousuo);
		tv_qingchulishi = (TextView) findViewById(R.id.tv_qingchulishi);
		gv_shangpin = (MyGridView) findViewById(R.id.gv_shangpin);
		lv_shangjia = (MyListView) findViewById(R.id.lv_shangjia);
		ed_sousuo = (EditText) findViewById(R.id.ed_sousuo);
		lin_sousuo = (LinearLayout) findViewById(R.id.lin_sousuo);
		lin_shangpin = (LinearLayout) findViewById(R.id.lin_shangpin);
		lin_shangjia = (LinearLayout) findViewById(R.id.lin_shangjia);
		lin_sp_caidan = (LinearLayout) findViewById(R.id.lin_sp_caidan);
		pull_refresh = (PullToRefreshView) findViewById(R.id.pull_refresh);

		lin_paixu_bt = (LinearLayout) findViewById(R.id.lin_paixu_bt);
		lin_pinpai_bt = (LinearLayout) findViewById(R.id.lin_pinpai_bt);
		lin_leibie_bt = (LinearLayout) findViewById(R.id.lin_leibie_bt);
		lin_shaixuan_bt = (LinearLayout) findViewById(R.id.lin_shaixuan_bt);
		lin_title = (LinearLayout) findViewById(R.id.lin_title);

		tv_paixu_w = (TextView) findViewById(R.id.tv_paixu_w);
		tv_pinpai_w = (TextView) findViewById(R.id.tv_pinpai_w);
		tv_leibie_w = (TextView) findViewById(R.id.tv_leibie_w);
		tv_shaixuan_w = (TextView) findViewById(R.id.tv_shaixuan_w);

		iv_back.setOnClickListener(this);
		tv_caidan.setOnClickListener(this);
		iv_sousuo.setOnClickListener(this);
		tv_qingchulishi.setOnClickListener(this);

		lin_paixu_bt.setOnClickListener(this);
		lin_pinpai_bt.setOnClickListener(this);
		lin_leibie_bt.setOnClickListener(this);
		lin_shaixuan_bt.setOnClickListener(this);

		pull_refresh.setOnFooterRefreshListener(this);
		pull_refresh.setOnHeaderRefreshListener(this);
	}

	// 获取热门
	private void getRemen() {
		// Requests the hot-search list with no parameters under key 0; ok case 0 turns the reply
		// into tags in the flow layout.
		loadingUtil.showProgressDialog(this, "加载中...");
		// LinkedHashMap集合保存有序参数。不需要可以用map集合
		LinkedHashMap<String, String> params = new LinkedHashMap<>();
		// 创建一个配置类
		InternetConfig config = new InternetConfig();
		// 设置唯一标识key
		config.setKey(0);
		FastHttpHander.ajaxWebServer("http://203.0.113.10:8011/HomePageWebService.asmx",
				"GetHotSearchList", params, config, this);
	}
	
	//获取历史搜索
		private void getlishisousuo() {
			// Requests the stored user's recent searches under key 1; the reply is appended to
			// lishiLs, so callers clear that list first when they refetch.
			loadingUtil.showProgressDialog(this, "加载中...");
			// LinkedHashMap集合保存有序参数。不需要可以用map集合
			LinkedHashMap<String, String> params = new LinkedHashMap<>();
			params.put("loginUserId", (String) SpUtils.get(SousuoActivity.this,
					"userid", ""));
			// 创建一个配置类
			InternetConfig config = new InternetConfig();
			// 设置唯一标识key
			config.setKey(1);
			FastHttpHander.ajaxWebServer("http://203.0.113.10:8011/HomePageWebService.asmx",
					"GetlatestSearchList", params, config, this);
		}
		
		//清理历史
		private void clearLishi(String type,String messageId){
			// Asks the server to clear history under key 2: type "1" with an empty messageId for
			// everything, type "0" with an entry id for one item. The local list changes only when
			// the reply reports success.
			loadingUtil.showProgressDialog(this, "清除中...");
			// LinkedHashMap集合保存有序参数。不需要可以用map集合
			LinkedHashMap<String, String> params = new LinkedHashMap<>();
			params.put("loginUserId", (String) SpUtils.get(SousuoActivity.this,
					"userid", ""));
			params.put("type", type);
			params.put("messageId", messageId);
			// 创建一个配置类
			InternetConfig config = new InternetConfig();
			// 设置唯一标识key
			config.setKey(2);
			FastHttpHander.ajaxWebServer("http://203.0.113.10:8011/HomePageWebService.asmx",
					"ClearSearchList", params, config, this);
		}
		

		/**
		 * Keyword search shared by goods and shops: callers pass type "1" with key 3 or type "2"
		 * with key 4, and the reply is routed by the key, so the two must stay paired. Keywords
		 * come from the edit box at call time and the page from p.
		 */
		private void sousuo(String type,int key,boolean showLoading) {
			if (showLoading) {
				loadingUtil.showProgressDialog(this, "搜索中...");
			}
			// LinkedHashMap集合保存有序参数。不需要可以用map集合
			LinkedHashMap<String, String> params = new LinkedHashMap<>();
			params.put("type", type);
			params.put("keywords", Tools.getText(ed_sousuo));
			params.put("loginUserId", (String) SpUtils.get(SousuoActivity.this,
					"userid", ""));
			params.put("pageSize", "10");
			params.put("pageIndex", "" + p);
			// 创建一个配置类
			InternetConfig config = new InternetConfig();
			// 设置唯一标识key
			config.setKey(key);
			FastHttpHander.ajaxWebServer("http://203.0.113.10:8011/HomePageWebService.asmx",
					"GetSearchResultList", params, config, this);
		}
	
//新品
		private void xinpin(boolean showLoading) {
			// New-goods list; it reuses key 3 so its reply fills spLs through the same goods
			// parsing and paging as the keyword search.
			if (showLoading) {
				loadingUtil.showProgressDialog(this, "加载中...");
			}
			// LinkedHashMap集合保存有序参数。不需要可以用map集合
			LinkedHashMap<String, String> params = new LinkedHashMap<>();
			params.put("optionId", "1");
			params.put("pageSize", "10");
			params.put("pageIndex", "" + p);
			// 创建一个配置类
			InternetConfig config = new InternetConfig();
			// 设置唯一标识key
			config.setKey(3);
			FastHttpHander.ajaxWebServer("http://203.0.113.10:8011/HomePageWebService.asmx",
					"GetNewGoodsList", params, config, this);
		}
		
		/**
		 * Goods for the brandId taken from the intent, sent to the class service under key 3, so
		 * the reply follows the goods path.
		 */
		private void pinpaishangpin(boolean showLoading) {
			if (showLoading) {
				loadingUtil.showProgressDialog(this, "加载中...");
			}
			// LinkedHashMap集合保存有序参数。不需要可以用map集合
			LinkedHashMap<String, String> params = new LinkedHashMap<>();
			params.put("brandId", brandId);
			params.put("pageSize", "10");
			params.put("pageIndex", "" + p);
			// 创建一个配置类
			InternetConfig config = new InternetConfig();
			// 设置唯一标识key
			config.setKey(3);
			FastHttpHander.ajaxWebServer("http://203.0.113.10:8011/ClassWebService.asmx",
					"GetGoodsListByBrandId", params, config, this);
		}
		
		/**
		 * Goods for the goodsTypeDetailsId taken from the intent, also under key 3.
		 */
		private void fenleishangpin(boolean showLoading) {
			if (showLoading) {
				loadingUtil.showProgressDialog(this, "加载中...");
			}
			// LinkedHashMap集合保存有序参数。不需要可以用map集合
			LinkedHashMap<String, String> params = new LinkedHashMap<>();
			params.put("goodsTypeDetailsId", goodsTypeDetailsId);
			params.put("pageSize", "10");
			params.put("pageIndex", "" + p);
			// 创建一个配置类
			InternetConfig config = new InternetConfig();
			// 设置唯一标识key
			config.setKey(3);
			FastHttpHander.ajaxWebServer("http://203.0.113.10:8011/ClassWebService.asmx",
					"GetGoodsListBygoodsTypeDetailsId", params, config, this);
		}
		
		//品牌
		private void setbrand() {
			// Fetches brands under key 5; the reply is appended to ppLs, which showSpPopupWindow
			// recreates just before this call.
			loadingUtil.showProgressDialog(this, "加载中...");
			// LinkedHashMap集合保存有序参数。不需要可以用map集合
			LinkedHashMap<String, String> params = new LinkedHashMap<>();
			// 创建一个配置类
			InternetConfig config = new InternetConfig();
			// 设置唯一标识key
			config.setKey(5);
			FastHttpHander.ajaxWebServer("http://203.0.113.10:8011/HomePageWebService.asmx", "GetBrandList",
					params, config, this);
		}

		// 类别
		private void setfenlei() {
			// Fetches categories with their details under key 6, appended to lbLs.
			loadingUtil.showProgressDialog(this, "加载中...");
			// LinkedHashMap集合保存有序参数。不需要可以用map集合
			LinkedHashMap<String, String> params = new LinkedHashMap<>();
			// 创建一个配置类
			InternetConfig config = new InternetConfig();
			// 设置唯一标识key
			config.setKey(6);
			FastHttpHander.ajaxWebServer("http://203.0.113.10:8011/HomePageWebService.asmx", "GetGoodsTypeList",
					params, config, this);
		}

		// 价格
		private void setjiage() {
			// Starts a three-request chain: the key 7 price reply calls setshiyongrenqun, whose
			// key 8 reply calls setchengse, whose key 9 reply refreshes the filter adapter. A
			// failure at any step stops the chain, leaving sxLs with fewer than three groups.
			loadingUtil.showProgressDialog(this, "加载中...");
			// LinkedHashMap集合保存有序参数。不需要可以用map集合
			LinkedHashMap<String, String> params = new LinkedHashMap<>();
			// 创建一个配置类
			InternetConfig config = new InternetConfig();
			// 设置唯一标识key
			config.setKey(7);
			FastHttpHander.ajaxWebServer("http://203.0.113.10:8011/HomePageWebService.asmx",
					"GetGoodsAttributeDetailsPriceRange", params, config, this);
		}

		// 筛选人群
		private void setshiyongrenqun() {
			loadingUtil.showProgressDialog(this, "加载中...");
			// LinkedHashMap集合保存有序参数。不需要可以用map集合
			LinkedHashMap<String, String> params = new LinkedHashMap<>();
			// 创建一个配置类
			InternetConfig config = new InternetConfig();
			// 设置唯一标识key
			config.setKey(8);
			FastHttpHander.ajaxWebServer("http://203.0.113.10:8011/HomePageWebService.asmx",
					"GetGoodsForPeopleList", params, config, this);
		}

		// 成色
		private void setchengse() {
			loadingUtil.showProgressDialog(this, "加载中...");
			// LinkedHashMap集合保存有序参数。不需要可以用map集合
			LinkedHashMap<String, String> params = new LinkedHashMap<>();
			// 创建一个配置类
			InternetConfig config = new InternetConfig();
			// 设置唯一标识key
			config.setKey(9);
			FastHttpHander.ajaxWebServer("http://203.0.113.10:8011/HomePageWebService.asmx",
					"GetGoodsChengseList", params, config, this);
		}

		// 条件搜索
		private void tiaojiansousuo(boolean showLoading) {
			// Condition search under key 3, combining the edit-box keywords with every sx filter
			// field. getshaixuanData reaches it through initShangpin with Key "shaixuan".
			if (showLoading) {
				loadingUtil.showProgressDialog(this, "加载中...");
			}
			// LinkedHashMap集合保存有序参数。不需要可以用map集合
			LinkedHashMap<String, String> params = new LinkedHashMap<>();
			params.put("keywords", Tools.getText(ed_sousuo));
			params.put("orderby", sxorderby);
			params.put("brandId", sxbrandId);
			params.put("goodsTypeId", sxgoodsTypeId);
			params.put("goodsTypeDetailsId", sxgoodsTypeDetailsId);
			params.put("sellingPriceRange", sxsellingPriceRange);
			params.put("forPeople", sxforPeople);
			params.put("chengse", sxchengse);
			params.put("pageSize", "10");
			params.put("pageIndex", "" + p);
			// 创建一个配置类
			InternetConfig config = new InternetConfig();
			// 设置唯一标识key
			config.setKey(3);
			FastHttpHander.ajaxWebServer("http://203.0.113.10:8011/HomePageWebService.asmx",
					"GetGoodsListByCondition", params, config, this);
		}

		// 请求成功
		@InjectHttpOk
		public void ok(ResponseEntity re) {
			// Completes the refresh indicator first, delaying the header completion by 500 ms and
			// completing the footer at once, then dismisses the loading dialog. Transport status 0
			// dispatches on the request key; any other status only rolls back a failed load-more
			// page.
			if ("refresh".equals(refreshType)) {
				new Handler().postDelayed(new Runnable() {

					@Override
					public void run() {
						pull_refresh.onHeaderRefreshComplete();
					}
				}, 500);
			} else {
				pull_refresh.onFooterRefreshComplete();
			}
			loadingUtil.dismissProgressDialog();// 关闭加载
			switch (re.getStatus()) {
			case 0:// 请求成功
				int key = re.getKey();
				String content = re.getContentAsString();
				switch (key) {
				case 0:// 获取热门搜索
					try {
						// Every case follows the same pattern: parse the body, treat status "0" as
						// success, otherwise toast the server's msg if it has one. A JSONException
						// is logged and the list is left unchanged.
						JSONObject jo = new JSONObject(content);
						String status = jo.optString("status");
						String msg = jo.optString("msg");
						if ("0".equals(status)) {
							JSONArray jsonArray = jo.optJSONArray("data");
							if (jsonArray != null) {
								if (jsonArray.length() > 0) {
									int count = jsonArray.length();
									for (int i = 0; i < count; i++) {
										SousuoBean bean = new SousuoBean();
										JSONObject jdata = jsonArray
												.optJSONObject(i);
										// Entries whose title Tools.isNull rejects are skipped, so
										// tag positions in the flow layout count only titled
										// entries, matching the indexes in remenLs.
										if (!Tools.isNull(jdata
												.optString("title"))) {
											bean.setName(jdata
													.optString("title"));
											bean.setType(jdata
													.optString("type"));
											remenLs.add(bean);
										}
									}

									// One margin object, in pixels, is shared by every tag added
									// below.
									ViewGroup.MarginLayoutParams lp = new ViewGroup.MarginLayoutParams(
											ViewGroup.LayoutParams.WRAP_CONTENT,
											ViewGroup.LayoutParams.WRAP_CONTENT);
									lp.leftMargin = 10;
									lp.rightMargin = 10;
									lp.topMargin = 15;
									lp.bottomMargin = 10;

									for (int i = 0; i < remenLs.size(); i++) {
										TextView view = new TextView(
												SousuoActivity.this);
										view.setText(remenLs.get(i).getName());
										view.setTextColor(getResources()
												.getColor(R.color.text_sgrey));
										view.setBackgroundDrawable(getResources().getDrawable(R.drawable.remen_bg));
										mFlowLayout.addView(view, lp);
									}

									// The listener is set again on each successful reply; position
									// is used as an index into remenLs in the same order the tags
									// were added.
									mFlowLayout
											.setOnItemClickListener(new XCFlowLayout.OnItemClickListener() {

												@Override
												public void onItemClick(
														String text,
														int position) {
													Tools.hideKeyboard(SousuoActivity.this);
													ed_sousuo.setText(text);
													ed_sousuo.setSelection(text
															.length());
													// Clearing Key makes initShangpin run the plain
													// keyword search instead of a new, brand, category
													// or filter list.
													Key = "";
													// Type "1" opens goods results and "2" opens shop
													// results; any other type only fills the search box.
													if ("1".equals(remenLs.get(
															position).getType())) {
														tv_caidan
																.setText("商品");
														state = 1;
														initShangpin();
													} else if ("2"
															.equals(remenLs
																	.get(position)
																	.getType())) {
														tv_caidan
																.setText("商家");
														state = 2;
														initShangjia();
													}
												}
											});

								}
							}
						} else {
							if (!Tools.isNull(msg)) {
								ToastUtil.showToast(getApplicationContext(),msg);
							}
						}
					} catch (JSONException e) {
						e.printStackTrace();
						Ioc.getIoc().getLogger().d("解析异常！");
					}
					break;
				case 1:// 获取历史搜索
					try {
						JSONObject jo = new JSONObject(content);
						String status = jo.optString("status");
						String msg = jo.optString("msg");
						if ("0".equals(status)) {
							JSONArray jsonArray = jo.optJSONArray("data");
							// Appends to lishiLs; the refetch path in onTextChanged clears it
							// first so entries are not doubled.
							if (jsonArray.length() > 0) {
								int count = jsonArray.length();
								for (int i = 0; i < count; i++) {
									JSONObject jdata = jsonArray
											.optJSONObject(i);
									String Id = jdata.optString("Id");
									String title = jdata.optString("title");
									String type = jdata.optString("type");
									String addTime = jdata.optString("addTime");
									String userId = jdata.optString("userId");
									lishiLs.add(new SousuoBean(Id, title, type,
											addTime, userId));
								}

								lishiAdapter.notifyDataSetChanged();
							}
						} else {
							if (!Tools.isNull(msg)) {
								ToastUtil.showToast(getApplicationContext(),msg);
							}
						}
					} catch (JSONException e) {
						e.printStackTrace();
						Ioc.getIoc().getLogger().d("解析异常！");
					}
					break;
				case 2:// 清除搜索历史
					try {
						JSONObject jo = new JSONObject(content);
						String status = jo.optString("status");
						String msg = jo.optString("msg");
						if ("0".equals(status)) {
							// lishiType was set by the caller of clearLishi: "1" empties the list,
							// "0" removes the entry at the remembered lishiPosition.
							if("1".equals(lishiType)){
								lishiLs.clear();
							}else if("0".equals(lishiType)){
								lishiLs.remove(lishiPosition);
							}
							lishiAdapter.notifyDataSetChanged();
							ToastUtil.showToast(getApplicationContext(),msg);
						} else {
							if (!Tools.isNull(msg)) {
								ToastUtil.showToast(getApplicationContext(),msg);
							}
						}
					} catch (JSONException e) {
						e.printStackTrace();
						Ioc.getIoc().getLogger().d("解析异常！");
					}
					break;
				case 3:// 搜索商品
					try {
						JSONObject jo = new JSONObject(content);
						String status = jo.optString("status");
						String msg = jo.optString("msg");
						if ("0".equals(status)) {
							// Page 1 replaces the list and later pages append; for example a
							// header refresh sets p to 1 and clears spLs, while p = 2 adds the
							// next 10 items after the first 10.
							if (p == 1) {
								spLs.clear();
								spadapter.notifyDataSetChanged();
							}
							// The total is taken from every successful reply; onFooterRefresh
							// compares it with spLs.size() to decide whether another page exists.
							spcount = jo.optInt("count");
							JSONArray jsonArray = jo.optJSONArray("data");
							if (jsonArray != null) {
								if (jsonArray.length() > 0) {
									spLs.addAll(ShangpinBean
											.getShangpin(jsonArray));
									spadapter.notifyDataSetChanged();
								}
							}
						} else {
							// A server-side failure on a load-more page rolls p back so the next
							// pull asks for the same page again.
							huituiYe(3);
							if (!Tools.isNull(msg)) {
								ToastUtil.showToast(getApplicationContext(),msg);
							}
						}
					} catch (JSONException e) {
						e.printStackTrace();
						Ioc.getIoc().getLogger().d("解析异常！");
					}
					break;
				case 4:// 搜索商家
					try {
						JSONObject jo = new JSONObject(content);
						String status = jo.optString("status");
						String msg = jo.optString("msg");
						if ("0".equals(status)) {
							// Same page-1 replace and append rule as the goods case, applied to
							// the shop list and sjcount.
							if (p == 1) {
								sjLs.clear();
								sjadapter.notifyDataSetChanged();
							}
							sjcount = jo.optInt("count");
							JSONArray jsonArray = jo.optJSONArray("data");
							if (jsonArray != null) {
								if (jsonArray.length() > 0) {
									sjLs.addAll(ShangjiaLiebiaoBean
											.getShangjia(jsonArray));
									sjadapter.notifyDataSetChanged();
								}
							}
						} else {
							huituiYe(4);
							if (!Tools.isNull(msg)) {
								ToastUtil.showToast(getApplicationContext(),msg);
							}
						}
					} catch (JSONException e) {
						e.printStackTrace();
						Ioc.getIoc().getLogger().d("解析异常！");
					}
					break;
				case 5:// 品牌
					try {
						JSONObject jo = new JSONObject(content);
						String status = jo.optString("status");
						String msg = jo.optString("msg");
						if ("0".equals(status)) {
							JSONArray jsonArray = jo.optJSONArray("data");
							// Each brand is shown as "English/Chinese" and selected by its Id in
							// onItemClick.
							int count = jsonArray.length();
							for (int i = 0; i < count; i++) {
								BrandLcBean bean = new BrandLcBean();
								JSONObject obj = jsonArray.optJSONObject(i);
								String Id = obj.optString("Id");
								String brandEnglishName = obj
										.optString("brandEnglishName");
								String brandChineseName = obj
										.optString("brandChineseName");
								bean.setId(Id);
								bean.setName(brandEnglishName + "/"
										+ brandChineseName);
								ppLs.add(bean);
							}
							ppAdapter.notifyDataSetChanged();
						} else {
							if (!Tools.isNull(msg)) {
								ToastUtil.showToast(getApplicationContext(),msg);
							}
						}
					} catch (JSONException e) {
						e.printStackTrace();
						Ioc.getIoc().getLogger().d("解析异常！");
					}
					break;
				case 6:// 类别
					try {
						JSONObject jo = new JSONObject(content);
						String status = jo.optString("status");
						String msg = jo.optString("msg");
						if ("0".equals(status)) {
							JSONArray jsonArray = jo.optJSONArray("data");
							int count = jsonArray.length();
							for (int i = 0; i < count; i++) {
								LeibieBean bean = new LeibieBean();
								JSONObject obj = jsonArray.optJSONObject(i);
								String Id = obj.optString("Id");
								String goodsTypeName = obj
										.optString("goodsTypeName");
								bean.setId(Id);
								bean.setTitle(goodsTypeName);
								// Each category's goodsTypeDetails become StringBean pairs of id
								// and name, read later by setLeibieCallBack.
								List<StringBean> contentLs = new ArrayList<>();
								JSONArray ja = obj
										.optJSONArray("goodsTypeDetails");
								int counts = ja.length();
								for (int j = 0; j < counts; j++) {
									JSONObject jos = ja.optJSONObject(j);
									contentLs.add(new StringBean(jos
											.optString("Id"), jos
											.optString("goodsTypeDetailsName")));
								}
								bean.setContentLs(contentLs);
								lbLs.add(bean);
							}
							lbadapter.notifyDataSetChanged();
						} else {
							if (!Tools.isNull(msg)) {
								ToastUtil.showToast(getApplicationContext(),msg);
							}
						}
					} catch (JSONException e) {
						e.printStackTrace();
						Ioc.getIoc().getLogger().d("解析异常！");
					}
					break;
				case 7:// 价格
					try {
						JSONObject jo = new JSONObject(content);
						String status = jo.optString("status");
						String msg = jo.optString("msg");
						if ("0".equals(status)) {
							JSONArray jsonArray = jo.optJSONArray("data");
							List<StringBean> jiageLs = new ArrayList<>();
							int count = jsonArray.length();
							for (int i = 0; i < count; i++) {
								StringBean bean = new StringBean();
								JSONObject obj = jsonArray.optJSONObject(i);
								bean.setId(obj.optString("Id"));
								bean.setContent(obj.optString("startPrice"));
								bean.setContent1(obj.optString("endPrice"));
								// An endPrice of "0" is shown as an open range: start 100 with end
								// 0 gives ">100", while start 100 with end 200 gives "100~200".
								// The Id, not this label, is what the 确定 handler sends.
								if ("0".equals(obj.optString("endPrice"))) {
									bean.setContent2(">"
											+ obj.optString("startPrice"));
								} else {
									bean.setContent2(obj
											.optString("startPrice")
											+ "~" + obj.optString("endPrice"));
								}
								jiageLs.add(bean);
							}
							// Adding the price group first and only then requesting the people
							// list keeps sxLs in price, people, condition order.
							sxLs.add(new ShaixuanBean("价格", jiageLs));
							setshiyongrenqun();
						} else {
							if (!Tools.isNull(msg)) {
								ToastUtil.showToast(getApplicationContext(),msg);
							}
						}
					} catch (JSONException e) {
						e.printStackTrace();
						Ioc.getIoc().getLogger().d("解析异常！");
					}
					break;
				case 8:// 适用人群
					try {
						JSONObject jo = new JSONObject(content);
						String status = jo.optString("status");
						String msg = jo.optString("msg");
						if ("0".equals(status)) {
							JSONArray jsonArray = jo.optJSONArray("data");
							List<StringBean> renqunLs = new ArrayList<>();
							int count = jsonArray.length();
							for (int i = 0; i < count; i++) {
								StringBean bean = new StringBean();
								JSONObject obj = jsonArray.optJSONObject(i);
								bean.setId(obj.optString("Id"));
								bean.setContent2(obj
										.optString("goodsAttributeDetailsName"));
								renqunLs.add(bean);
							}
							sxLs.add(new ShaixuanBean("适用人群", renqunLs));
							setchengse();
						} else {
							if (!Tools.isNull(msg)) {
								ToastUtil.showToast(getApplicationContext(),msg);
							}
						}
					} catch (JSONException e) {
						e.printStackTrace();
						Ioc.getIoc().getLogger().d("解析异常！");
					}
					break;
				case 9:// 成色
					try {
						JSONObject jo = new JSONObject(content);
						String status = jo.optString("status");
						String msg = jo.optString("msg");
						if ("0".equals(status)) {
							JSONArray jsonArray = jo.optJSONArray("data");
							List<StringBean> chengseLs = new ArrayList<>();
							int count = jsonArray.length();
							for (int i = 0; i < count; i++) {
								StringBean bean = new StringBean();
								JSONObject obj = jsonArray.optJSONObject(i);
								bean.setId(obj.optString("Id"));
								bean.setContent2(obj
										.optString("goodsAttributeDetailsName"));
								chengseLs.add(bean);
							}
							sxLs.add(new ShaixuanBean("成色", chengseLs));
							// Only the final step of the chain refreshes the filter adapter, so
							// the groups appear together once all three replies have arrived.
							sxadapter.notifyDataSetChanged();
						} else {
							if (!Tools.isNull(msg)) {
								ToastUtil.showToast(getApplicationContext(),msg);
							}
						}
					} catch (JSONException e) {
						e.printStackTrace();
						Ioc.getIoc().getLogger().d("解析异常！");
					}
					break;
				}
				break;
			default:
				// Any non-zero transport status counts as a failure; huituiYe undoes the page
				// increment only for load-more goods or shop requests.
				huituiYe(re.getKey());
				break;
			}
		}

	// 加载更多失败时页码回退
	private void huituiYe(int key) {
		// Undoes the p++ from onFooterRefresh when a load-more goods (key 3) or shop (key 4)
		// request fails. For example, pulling from page 2 sets p to 3; if that request fails p
		// returns to 2, so the next pull requests page 3 again. Page 1 and other keys are never
		// touched.
		if ("more".equals(refreshType) && p > 1 && (key == 3 || key == 4)) {
			p--;
		}
	}

	/**
	 * Handles transport errors for every key: rolls back a failed load-more page, then closes the
	 * dialog and both refresh indicators, because it cannot tell which one is running.
	 */
	@InjectHttpErr
	public void err(ResponseEntity entry) {
		huituiYe(entry.getKey());
		loadingUtil.dismissProgressDialog();// 关闭加载
		pull_refresh.onHeaderRefreshComplete();
		pull_refresh.onFooterRefreshComplete();
		ToastUtil.showToast(getApplicationContext(),R.string.error_text);
		Ioc.getIoc().getLogger().d("请求错误！" + entry.toString());
	}
	
	//搜索历史
	private void initSousuo() {
		
		// Binds the history list, with this activity as the per-item clear callback, and watches
		// the search box. It then reads intent extras to open a new, brand or category goods list
		// directly.
		lishiAdapter = new SousuoAdapter(SousuoActivity.this, lishiLs, this);
		lv_lishi.setAdapter(lishiAdapter);
		lv_lishi.setOnItemClickListener(this);
		
		ed_sousuo.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				// Emptying the box returns the screen to its start state: the hot tags and history
				// are cleared and fetched again, and the result panels and goods filter bar are
				// hidden. Clearing first matters because both replies append.
				if ("".equals(Tools.getText(ed_sousuo))) {
					remenLs.clear();
					mFlowLayout.removeAllViews();
					lishiLs.clear();
					getRemen();
					if(!"".equals(SpUtils.get(SousuoActivity.this, "userid", ""))){
						getlishisousuo();
						tv_qingchulishi.setVisibility(View.VISIBLE);
					}else{
						tv_qingchulishi.setVisibility(View.GONE);
					}
					Tools.hideKeyboard(SousuoActivity.this);
					
					lin_sousuo.setVisibility(View.VISIBLE);
					lin_shangpin.setVisibility(View.GONE);
					lin_shangjia.setVisibility(View.GONE);
					lin_sp_caidan.setVisibility(View.GONE);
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
		// Extras decide the opening list: "xinpin" gives state 3, "pinpai" state 4 using brandId,
		// and "fenlei" state 5 using goodsTypeDetailsId. The last two also put content in the
		// search box.
		Intent intent = getIntent();
		if (intent!=null && intent.getExtras()!=null) {
			Key = intent.getExtras().getString("key");
			brandId = intent.getExtras().getString("brandId");
			content = intent.getExtras().getString("content");
			goodsTypeDetailsId = intent.getExtras().getString("goodsTypeDetailsId");
			if(Key.equals("xinpin")){
				state=3;
				initShangpin();
			}
			if(Key.equals("pinpai")){
				state=4;
				ed_sousuo.setText(content);
				// Puts the cursor after the inserted text; setText also fires onTextChanged, which
				// resets the screen only when the text is empty.
				ed_sousuo.setSelection(content.length());
				initShangpin();
			}
			if(Key.equals("fenlei")){
				state=5;
				ed_sousuo.setText(content);
				ed_sousuo.setSelection(content.length());
				initShangpin();
			}
		}
	}

	// 商品
	private void initShangpin() {
		// Shows the goods grid and its filter bar, starts again from page 1 with a new spLs, and
		// sends the request chosen by Key. A new adapter is then bound to that list. Callers set
		// state before calling so later refreshes repeat the same request.
		lin_sousuo.setVisibility(View.GONE);
		lin_shangpin.setVisibility(View.VISIBLE);
		lin_shangjia.setVisibility(View.GONE);
		lin_sp_caidan.setVisibility(View.VISIBLE);
		// p must be 1 when the key 3 reply arrives so it takes the clear-then-fill branch.
		p = 1;
		spLs = new ArrayList<>();
		if(Key.equals("xinpin")){
			xinpin(true);
		}else if(Key.equals("pinpai")){
			pinpaishangpin(true);
		}else if(Key.equals("fenlei")){
			fenleishangpin(true);
		}else if(Key.equals("shaixuan")){
			tiaojiansousuo(true);
		} else{
			sousuo("1",3, true);
		}
		spadapter = new ShangpinAdapter(SousuoActivity.this, spLs);
		gv_shangpin.setAdapter(spadapter);
		gv_shangpin.setOnItemClickListener(this);
	}

	// 商家
	private void initShangjia() {
		// Shop counterpart of initShangpin: shows only the shop list, starts a new sjLs at page 1,
		// and runs the type "2" keyword search under key 4.
		lin_sousuo.setVisibility(View.GONE);
		lin_shangpin.setVisibility(View.GONE);
		lin_shangjia.setVisibility(View.VISIBLE);
		lin_sp_caidan.setVisibility(View.GONE);
		p = 1;
		sjLs = new ArrayList<>();
		sjadapter = new ShangjiaLiebiaoAdapter(SousuoActivity.this, sjLs);
		lv_shangjia.setAdapter(sjadapter);
		lv_shangjia.setOnItemClickListener(this);
		sousuo("2",4, true);
	}

	/**
	 * Handles the screen's buttons and, once the filter panel exists, its section headers, reset
	 * and confirm buttons, which showSpPopupWindow also routes here.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_back://返回
			finish();
			break;
		case R.id.tv_caidan://菜单
			showPopupWindow();
			break;
		case R.id.iv_sousuo://搜索
			Tools.hideKeyboard(SousuoActivity.this);
			Key = "";
			// Filters are reset before the empty-text check, so pressing search with an empty box
			// still clears the filter labels.
			sousuoCushi();
			if(Tools.isNull(ed_sousuo)){
				ToastUtil.showToast(getApplicationContext(),"请您先输入搜索内容");
				return;
			}
			// The target comes from the menu label, so the text set by showPopupWindow must stay
			// exactly "商品" or "商家".
			if ("商品".equals(Tools.getText(tv_caidan))) {
				state = 1;
				initShangpin();
			} else if ("商家".equals(Tools.getText(tv_caidan))) {
				state = 2;
				initShangjia();
			}
			break;
		case R.id.tv_qingchulishi://清理历史
			// lishiType "1" tells the key 2 reply to empty the whole list.
			if(lishiLs.size() > 0){
				lishiType = "1";
				clearLishi("1","");
			}else{
				ToastUtil.showToast(getApplicationContext(),"没有可清理的搜索历史");
			}
			
			break;
		case R.id.lin_paixu_bt:// 筛选条件排序
			// While the tab shows its default label, a tap opens the panel on that section;
			// otherwise the tap clears only that filter and searches again. For example, with "最热"
			// chosen, a tap restores "排序", empties sxorderby and reruns the condition search.
			if ("排序".equals(Tools.getText(tv_paixu_w))) {
				showSpPopupWindow("1");
			} else {
				tv_paixu_w.setText("排序");
				sxorderby = "";
				getshaixuanData();
			}
			break;
		case R.id.lin_pinpai_bt:// 筛选条件品牌
			if ("品牌".equals(Tools.getText(tv_pinpai_w))) {
				showSpPopupWindow("2");
			} else {
				tv_pinpai_w.setText("品牌");
				sxbrandId = "";
				getshaixuanData();
			}
			break;
		case R.id.lin_leibie_bt:// 筛选条件类别
			if ("类别".equals(Tools.getText(tv_leibie_w))) {
				showSpPopupWindow("3");
			} else {
				tv_leibie_w.setText("类别");
				sxgoodsTypeId = "";
				sxgoodsTypeDetailsId = "";
				getshaixuanData();
			}
			break;
		case R.id.lin_shaixuan_bt:// 筛选条件筛选
			if ("筛选".equals(Tools.getText(tv_shaixuan_w))) {
				showSpPopupWindow("4");
			} else {
				tv_shaixuan_w.setText("筛选");
				// The selected price, people and condition positions are static, so they survive a
				// rebuilt panel and must be reset here along with the sx values.
				Constants.Char.jiageposition = -1;
				Constants.Char.renposition = -1;
				Constants.Char.chengseposition = -1;
				sxsellingPriceRange = "";
				sxforPeople = "";
				sxchengse = "";
				getshaixuanData();
			}
			break;
		case R.id.tv_chongzhi:// 重置
			// Clears the price, people and condition selection and redraws the group list without
			// searching; the change takes effect only on 确定.
			Constants.Char.jiageposition = -1;
			Constants.Char.renposition = -1;
			Constants.Char.chengseposition = -1;
			sxsellingPriceRange = "";
			sxforPeople = "";
			sxchengse = "";
			sxadapter.notifyDataSetChanged();
			break;
		case R.id.lin_pop_paixu:// 筛选条件排序
			// Toggles the sort section: the first tap collapses the other sections and expands
			// this one, and a second tap closes the panel.
			if (!ispaixu) {
				setChushi();
				tv_pop_paixu.setTextColor(getResources().getColor(R.color.text_black));
				tv_pop_paixu.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.menu_s, 0);
				lv_paixu.setVisibility(View.VISIBLE);
				ispaixu = true;
			} else {
				SppopupWindow.dismiss();
				ispaixu = false;
			}
			break;
		case R.id.lin_pop_pinpai:// 筛选条件品牌
			if (!ispinpai) {
				setChushi();
				tv_pop_pinpai.setTextColor(getResources().getColor(R.color.text_black));
				tv_pop_pinpai.setCompoundDrawablesWithIntrinsicBounds(0,0,R.drawable.menu_s,0);
				gv_pinpai.setVisibility(View.VISIBLE);
				ispinpai = true;
			} else {
				SppopupWindow.dismiss();
				ispinpai = false;
			}
			break;
		case R.id.lin_pop_leibie:// 筛选条件类别
			if (!isleibie) {
				setChushi();
				tv_pop_leibie.setTextColor(getResources().getColor(R.color.text_black));
				tv_pop_leibie.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.menu_s, 0);
				lv_leibie.setVisibility(View.VISIBLE);
				isleibie = true;
			} else {
				SppopupWindow.dismiss();
				isleibie = false;
			}
			break;
		case R.id.lin_pop_shaixuan:// 筛选条件筛选
			if (!isshaixuan) {
				setChushi();
				tv_pop_shaixuan.setTextColor(getResources().getColor(R.color.text_black));
				tv_pop_shaixuan.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.menu_s, 0);
				lin_shaixuan.setVisibility(View.VISIBLE);
				isshaixuan = true;
			} else {
				SppopupWindow.dismiss();
				isshaixuan = false;
			}
			break;
		case R.id.tv_queding:// 筛选确定
			// Positions index the groups in chain order: 0 price, 1 people, 2 condition. Price
			// sends its Id, while people and condition send their display text. The tab label
			// joins the chosen texts with tab characters.
			if(Constants.Char.renposition!=-1){
				sxforPeople = sxLs.get(1).getContentLs()
						.get(Constants.Char.renposition).getContent2();
			} 
			if (Constants.Char.chengseposition!=-1){
				sxchengse = sxLs.get(2).getContentLs()
						.get(Constants.Char.chengseposition).getContent2();
			} 
			if (Constants.Char.jiageposition!=-1){
				sxsellingPriceRange = sxLs.get(0).getContentLs()
						.get(Constants.Char.jiageposition).getId();
				tv_shaixuan_w.setText(sxLs.get(0).getContentLs()
						.get(Constants.Char.jiageposition).getContent2()
						+ "\t" + sxforPeople + "\t" + sxchengse);
			} else {
				tv_shaixuan_w.setText(sxforPeople + "\t" + sxchengse);
			}
			// With no group selected, the label returns to "筛选", so the next tap on the tab
			// reopens the panel instead of clearing.
			if (Constants.Char.renposition==-1 && 
					Constants.Char.chengseposition==-1 
					&& Constants.Char.jiageposition==-1){
				tv_shaixuan_w.setText("筛选");
			}
			getshaixuanData();
			SppopupWindow.dismiss();
			break;
		default:
			break;
		}
	}

	//点击搜索初始化数据
	private void sousuoCushi() {
		// Restores all four filter tabs to their default labels and empties every sx field and
		// static position, so a new keyword search starts with no filters.
		tv_paixu_w.setText("排序");
		sxorderby = "";
		tv_pinpai_w.setText("品牌");
		sxbrandId = "";
		tv_leibie_w.setText("类别");
		sxgoodsTypeId = "";
		sxgoodsTypeDetailsId = "";
		tv_shaixuan_w.setText("筛选");
		Constants.Char.jiageposition = -1;
		Constants.Char.renposition = -1;
		Constants.Char.chengseposition = -1;
		sxsellingPriceRange = "";
		sxforPeople = "";
		sxchengse = "";
	}
	
	// 商品/商家选择菜单
		@SuppressLint("InflateParams")
		private void showPopupWindow() {
			// 一个自定义的布局，作为显示的内容
			int popwidth = Tools.DPtoPX(50, SousuoActivity.this);
			// Builds the goods/shops chooser 50 dp wide, anchored below tv_caidan. Picking an
			// entry only changes the menu label; the search runs on the next tap of the search
			// button. Every call inflates a new view and popupWindow.
			View views = LayoutInflater.from(SousuoActivity.this).inflate(R.layout.popup_xuanzhe, null);
			lv_popup_item = (ListView) views.findViewById(R.id.lv_popup_item);
			LinearLayout ll_pop = (LinearLayout) views.findViewById(R.id.ll_pop);
			LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) ll_pop.getLayoutParams();
			params.width = popwidth;
			ll_pop.setLayoutParams(params);
			popupLs.clear();
			// Each entry also receives the current menu text, so the two entries are rebuilt on
			// every open.
			popupLs.add(new PopupBean(Tools.getText(tv_caidan), "商品"));
			popupLs.add(new PopupBean(Tools.getText(tv_caidan), "商家"));
			popupAdapter = new PopupAdapter(SousuoActivity.this, popupLs);
			lv_popup_item.setAdapter(popupAdapter);
			lv_popup_item.setOnItemClickListener(new AdapterView.OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> parent, View view,
						int position, long id) {
					String data = popupLs.get(position).getPopuptext();
					tv_caidan.setText(data);
					popupWindow.dismiss();
				}
			});

			// 创建PopupWindow实例，宽高均为WRAP_CONTENT
			popupWindow = new PopupWindow(views, ViewGroup.LayoutParams.WRAP_CONTENT,
					ViewGroup.LayoutParams.WRAP_CONTENT, true);
			popupWindow.setTouchable(true);
			popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
				@Override
				public void onDismiss() {
				}
			});
			popupWindow.setTouchInterceptor(new View.OnTouchListener() {
				@Override
				@SuppressLint("ClickableViewAccessibility")
				public boolean onTouch(View v, MotionEvent event) {
					// 这里如果返回true的话，touch事件将被拦截
					// 拦截后 PopupWindow的onTouchEvent不被调用，这样点击外部区域无法dismiss
					return false;
				}
			});

			// 设置背景
			popupWindow.setBackgroundDrawable(new BitmapDrawable());
			// 设置好参数之后再show
			popupWindow.showAsDropDown(tv_caidan, 3, 0);
		}
		
		// 筛选条件
		@SuppressLint("InflateParams")
		private void showSpPopupWindow(String type) {
			// 一个自定义的布局，作为显示的内容
			View views = LayoutInflater.from(SousuoActivity.this).inflate(R.layout.item_sp_popup, null);

			// Inflates a new panel on every open and rebinds the shared view fields to it. Brand,
			// category and the price chain are requested again each time, into lists created just
			// before each request.
			lin_pop_paixu = (LinearLayout) views.findViewById(R.id.lin_pop_paixu);
			lin_pop_pinpai = (LinearLayout) views
					.findViewById(R.id.lin_pop_pinpai);
			lin_pop_leibie = (LinearLayout) views
					.findViewById(R.id.lin_pop_leibie);
			lin_pop_shaixuan = (LinearLayout) views
					.findViewById(R.id.lin_pop_shaixuan);
			tv_pop_paixu = (TextView) views.findViewById(R.id.tv_pop_paixu);
			tv_pop_pinpai = (TextView) views.findViewById(R.id.tv_pop_pinpai);
			tv_pop_leibie = (TextView) views.findViewById(R.id.tv_pop_leibie);
			tv_pop_shaixuan = (TextView) views.findViewById(R.id.tv_pop_shaixuan);
			lin_shaixuan = (LinearLayout) views.findViewById(R.id.lin_shaixuan);
			tv_queding = (TextView) views.findViewById(R.id.tv_queding);
			tv_chongzhi = (TextView) views.findViewById(R.id.tv_chongzhi);// 重置
			View view_bg = views.findViewById(R.id.view_bg);
			lv_paixu = (ListView) views.findViewById(R.id.lv_paixu);
			gv_pinpai = (GridView) views.findViewById(R.id.gv_pinpai);
			lv_leibie = (ListView) views.findViewById(R.id.lv_leibie);
			lv_shaixuan = (ListView) views.findViewById(R.id.lv_shaixuan);

			// Section headers copy the current tab labels, so a chosen filter shows its value
			// inside the panel too.
			tv_pop_paixu.setText(Tools.getText(tv_paixu_w));
			tv_pop_pinpai.setText(Tools.getText(tv_pinpai_w));
			tv_pop_leibie.setText(Tools.getText(tv_leibie_w));
			tv_pop_shaixuan.setText(Tools.getText(tv_shaixuan_w));

			lin_pop_paixu.setOnClickListener(this);
			lin_pop_pinpai.setOnClickListener(this);
			lin_pop_leibie.setOnClickListener(this);
			lin_pop_shaixuan.setOnClickListener(this);

			tv_queding.setOnClickListener(this);
			tv_chongzhi.setOnClickListener(this);// 重置

			view_bg.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					SppopupWindow.dismiss();
				}
			});

			// 排序
			pxLs = new ArrayList<>();
			pxLs.add("最新");
			pxLs.add("最热");
			pxLs.add("价格↑");
			pxLs.add("价格↓");
			pxAdapter = new PaixuAdapter(SousuoActivity.this, pxLs);
			lv_paixu.setAdapter(pxAdapter);
			lv_paixu.setOnItemClickListener(this);

			// 品牌
			ppLs = new ArrayList<>();
			setbrand();
			ppAdapter = new PinpaiAdapter(SousuoActivity.this, ppLs);
			gv_pinpai.setAdapter(ppAdapter);
			gv_pinpai.setOnItemClickListener(this);

			// 类别
			lbLs = new ArrayList<>();
			setfenlei();
			lbadapter = new LeibieAdapter(SousuoActivity.this, lbLs,this);
			lv_leibie.setAdapter(lbadapter);

			// 筛选
			sxLs = new ArrayList<>();
			setjiage();
			sxadapter = new ShaixuanAdapter(SousuoActivity.this, sxLs,this);
			lv_shaixuan.setAdapter(sxadapter);

			// type "1" to "4" expands sort, brand, category or filter, matching the tab that
			// opened the panel; setChushi first collapses everything.
			if ("1".equals(type)) {
				setChushi();
				ispaixu = true;
				tv_pop_paixu.setTextColor(getResources().getColor(R.color.text_black));
				tv_pop_paixu.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.menu_s, 0);
				lv_paixu.setVisibility(View.VISIBLE);
			} else if ("2".equals(type)) {
				setChushi();
				ispinpai = true;
				tv_pop_pinpai.setTextColor(getResources().getColor(R.color.text_black));
				tv_pop_pinpai.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.menu_s, 0);
				gv_pinpai.setVisibility(View.VISIBLE);
			} else if ("3".equals(type)) {
				setChushi();
				isleibie = true;
				tv_pop_leibie.setTextColor(getResources().getColor(R.color.text_black));
				tv_pop_leibie.setCompoundDrawablesWithIntrinsicBounds(0,0, R.drawable.menu_s, 0);
				lv_leibie.setVisibility(View.VISIBLE);
			} else if ("4".equals(type)) {
				setChushi();
				isshaixuan = true;
				tv_pop_shaixuan.setTextColor(getResources().getColor(R.color.text_black));
				tv_pop_shaixuan.setCompoundDrawablesWithIntrinsicBounds(0,0, R.drawable.menu_s, 0);
				lin_shaixuan.setVisibility(View.VISIBLE);
			}

			// 创建PopupWindow实例，宽高均为MATCH_PARENT
			SppopupWindow = new PopupWindow(views, ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.MATCH_PARENT, true);
			// 设置动画效果
			SppopupWindow.setAnimationStyle(R.style.popShow);
			SppopupWindow.setTouchable(true);
			SppopupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
				@Override
				public void onDismiss() {
				}
			});
			SppopupWindow.setTouchInterceptor(new View.OnTouchListener() {
				@Override
				@SuppressLint("ClickableViewAccessibility")
				public boolean onTouch(View v, MotionEvent event) {
					// 这里如果返回true的话，touch事件将被拦截
					// 拦截后 PopupWindow的onTouchEvent不被调用，这样点击外部区域无法dismiss
					return false;
				}
			});

			// 设置背景
			SppopupWindow.setBackgroundDrawable(new BitmapDrawable());
			// 设置好参数之后再show
			SppopupWindow.showAsDropDown(lin_title, 0, 0);
		}

		// 重置筛选标签的颜色、图标和展开状态
		private void setChushi() {
			// Greys every section header, resets its arrow, hides all four section bodies and
			// clears all four expanded flags. It must run after showSpPopupWindow has bound these
			// views.
			tv_pop_paixu.setTextColor(getResources().getColor(R.color.text_sgrey));
			tv_pop_pinpai.setTextColor(getResources().getColor(R.color.text_sgrey));
			tv_pop_leibie.setTextColor(getResources().getColor(R.color.text_sgrey));
			tv_pop_shaixuan.setTextColor(getResources().getColor(R.color.text_sgrey));
			tv_pop_paixu.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.menu_x, 0);
			tv_pop_pinpai.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.menu_x,0);
			tv_pop_leibie.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.menu_x, 0);
			tv_pop_shaixuan.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.menu_x, 0);
			lv_paixu.setVisibility(View.GONE);
			gv_pinpai.setVisibility(View.GONE);
			lv_leibie.setVisibility(View.GONE);
			lin_shaixuan.setVisibility(View.GONE);
			ispaixu = false;
			ispinpai = false;
			isleibie = false;
			isshaixuan = false;
		}

	/**
	 * Dispatches list clicks by the parent view's id: shop and goods rows open detail screens,
	 * history rows rerun their search, and sort and brand picks set a filter and search again.
	 */
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		Intent intent;
		switch (parent.getId()) {
		case R.id.lv_shangjia://商家
			intent = new Intent(SousuoActivity.this,ShangjiaXiangqingActivity.class);
			intent.putExtra("id", sjLs.get(position).getId());
			intent.putExtra("name", sjLs.get(position).getName());
			startActivity(intent);
			break;
		case R.id.lv_lishi://历史搜索
			Tools.hideKeyboard(SousuoActivity.this);
			// Fills the box from the history entry, then chooses goods or shops by its type just
			// as a hot tag does.
			ed_sousuo.setText(lishiLs.get(position).getName());
			ed_sousuo.setSelection(lishiLs.get(position).getName().length());
			Key = "";
			if ("1".equals(lishiLs.get(position).getType())) {
				tv_caidan.setText("商品");
				state = 1;
				initShangpin();
			} else if ("2".equals(lishiLs.get(position).getType())) {
				tv_caidan.setText("商家");
				state = 2;
				initShangjia();
			}
			break;
		case R.id.gv_shangpin://商品
			intent = new Intent(SousuoActivity.this,GoodsDetailsActivity.class);
			intent.putExtra("id", spLs.get(position).getId());
			intent.putExtra("name", spLs.get(position).getName());
			intent.putExtra("type", "0");
			startActivity(intent);
			break;
		case R.id.lv_paixu:// 筛选条件 排序
			// Maps the label to the orderby code: "最新" 1, "最热" 2, "价格↑" 3, "价格↓" 4. The label
			// stays on the tab, so the next tap clears the sort.
			String content = pxLs.get(position);
			tv_paixu_w.setText(content);
			if ("最新".equals(content)) {
				sxorderby = "1";
			} else if ("最热".equals(content)) {
				sxorderby = "2";
			} else if ("价格↑".equals(content)) {
				sxorderby = "3";
			} else if ("价格↓".equals(content)) {
				sxorderby = "4";
			}
			getshaixuanData();
			SppopupWindow.dismiss();
			break;
		case R.id.gv_pinpai:// 筛选条件 品牌
			// The tab shows the combined "English/Chinese" name and the search sends the brand Id.
			tv_pinpai_w.setText(ppLs.get(position).getName());
			sxbrandId = ppLs.get(position).getId();
			getshaixuanData();
			SppopupWindow.dismiss();
			break;
		default:
			break;
		}
	}

	// 获取筛选回调1 类别
	@Override
	public void setLeibieCallBack(int wposition, int lposition) {
		// Called by LeibieAdapter with the category index and its detail index. It sends both the
		// category Id and the detail Id, labels the tab with the detail name, and searches at
		// once.
		tv_leibie_w.setText(lbLs.get(wposition).getContentLs().get(lposition)
				.getContent());
		sxgoodsTypeId = lbLs.get(wposition).getId();
		sxgoodsTypeDetailsId = lbLs.get(wposition).getContentLs()
				.get(lposition).getId();
		getshaixuanData();
		SppopupWindow.dismiss();
	}

	/**
	 * Toggles one selection per group: tapping the selected item again clears it to -1, and any
	 * other item replaces it. For example, price at 2 tapped at 2 becomes -1, and tapped at 1
	 * becomes 1. It only redraws; 确定 applies the choice.
	 */
	@Override
	public void setShaixuan(int wposition, int lposition) {
		if (wposition == 0) {
			if (Constants.Char.jiageposition == lposition) {
				Constants.Char.jiageposition = -1;
			} else {
				Constants.Char.jiageposition = lposition;
			}
		} else if (1 == wposition) {
			if (Constants.Char.renposition == lposition) {
				Constants.Char.renposition = -1;
			} else {
				Constants.Char.renposition = lposition;
			}
		} else if (2 == wposition) {
			if (Constants.Char.chengseposition == lposition) {
				Constants.Char.chengseposition = -1;
			} else {
				Constants.Char.chengseposition = lposition;
			}
		}
		sxadapter.notifyDataSetChanged();
	}

	//获取筛选数据
	private void getshaixuanData() {
		// Every filter change goes through here: Key "shaixuan" and state 6 make initShangpin and
		// later refreshes run tiaojiansousuo from page 1.
		Key = "shaixuan";
		state = 6;
		initShangpin();
	}

	/**
	 * Loads the next page only while the loaded count is below the server total. For example,
	 * sjcount 25 with 20 shops loaded raises p from 2 to 3 and fetches items 21 to 25. Otherwise
	 * it shows the no-more-data toast and closes the footer itself, since no request will reach
	 * ok.
	 */
	@Override
	public void onFooterRefresh(PullToRefreshView view) {
		refreshType = "more";
		if (state == 2 && sjLs.size() < sjcount) {
			p++;
			sousuo("2",4,false);
		} else if (state != 2 && spLs.size() < spcount) {
			p++;
			if (state == 1) {
				sousuo("1",3,false);
			} else if(state==3){
				xinpin(false);
			}else if(state==4){
				pinpaishangpin(false);
			}else if(state==5){
				fenleishangpin(false);
			}else if (state == 6) {
				tiaojiansousuo(false);
			}
		} else {
			ToastUtil.showToast(getApplicationContext(),R.string.null_shuju);
			pull_refresh.onFooterRefreshComplete();
		}
	}

	/**
	 * Reloads page 1 of whichever list state names; the page-1 branch in ok then replaces the list
	 * rather than appending to it.
	 */
	@Override
	public void onHeaderRefresh(PullToRefreshView view) {
		refreshType = "refresh";
		p = 1;
		if (state == 1) {
			sousuo("1",3,false);
		} else if (state == 2) {
			sousuo("2",4,false);
		}else if(state==3){
			xinpin(false);
		}else if(state==4){
			pinpaishangpin(false);
		}else if(state==5){
			fenleishangpin(false);
		} else if (state == 6) {
			tiaojiansousuo(false);
		}
	}

	/**
	 * Called by SousuoAdapter to delete one history entry; id goes to the server as messageId and
	 * position is kept for removal when the reply succeeds.
	 */
	@Override
	public void Clear(String id, int position) {
		if(lishiLs.size() > 0){
			lishiType = "0";
			lishiPosition = position;
			clearLishi("0",id);
		}else{
			ToastUtil.showToast(getApplicationContext(),"没有可清理的搜索历史");
		}
	}
}
