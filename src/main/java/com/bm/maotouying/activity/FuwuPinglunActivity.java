/*
 * Lists the comments for one goods id in pages, with pull-to-refresh and load-more. getfwpinglun
 * requests page p at ten rows per page. ok() replaces the list when p is 1, appends otherwise, and
 * stores the server's total in count. refreshType records which gesture started the request, so
 * the reply closes the matching indicator and a failed load-more rolls p back one page.
 */
package com.bm.maotouying.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.android.pc.ioc.app.Ioc;
import com.android.pc.ioc.inject.InjectHttpErr;
import com.android.pc.ioc.inject.InjectHttpOk;
import com.android.pc.ioc.internet.FastHttpHander;
import com.android.pc.ioc.internet.InternetConfig;
import com.android.pc.ioc.internet.ResponseEntity;
import com.bm.maotouying.R;
import com.bm.maotouying.adapter.FuwuPinglunAdapter;
import com.bm.maotouying.bean.GoodsPinglunBean;
import com.bm.maotouying.util.LoadingUtil;
import com.bm.maotouying.util.ToastUtil;
import com.bm.maotouying.util.Tools;
import com.bm.maotouying.view.PullToRefreshView;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FuwuPinglunActivity extends AppCompatActivity implements PullToRefreshView.OnFooterRefreshListener,PullToRefreshView.OnHeaderRefreshListener{

   private PullToRefreshView pull_refresh;
	//ListView
	private ListView lv_pinlun;

	private FuwuPinglunAdapter adapter;

	private List<GoodsPinglunBean> ls;

	/**
	 * One-based page index sent as pageIndex. count holds the server's total and decides when
	 * load-more stops asking.
	 */
	private int p = 1;
	private int count = 0;

	private LoadingUtil loadingUtil;//加载框

	private ImageView itemBack;

	private TextView itemTitle;
	
	private String refreshType = "refresh";//区分下拉刷新和加载更多

	private String goodsid = "";
	private String type = "1";


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_pinglun);
		loadingUtil = new LoadingUtil();
		showTitle();
		init();
	}


	private void showTitle() {
		itemBack = (ImageView) findViewById(R.id.item_back);
		itemTitle = (TextView) findViewById(R.id.item_title);
		
		itemTitle.setText("评论列表");
		itemBack.setOnClickListener(new View.OnClickListener() {//返回按钮监听器

			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}


	//初始化
	private void init() {
		lv_pinlun = (ListView) findViewById(R.id.lv_pinlun);
		pull_refresh = (PullToRefreshView) findViewById(R.id.pull_refresh);
		
		//获取传递过来的数据
		Intent intent = getIntent();
		if (intent != null && intent.getExtras() != null){
			goodsid = intent.getExtras().getString("id");//商品id
		}
		
		pull_refresh.setOnFooterRefreshListener(this);//设置加载更多监听器
		pull_refresh.setOnHeaderRefreshListener(this);//设置刷新监听器
		ls = new ArrayList<>();

		// The first load shows the progress dialog; later loads show only the pull indicator.
		getfwpinglun(true);

		adapter = new FuwuPinglunAdapter(this, ls);
		lv_pinlun.setAdapter(adapter);

	}


	//获取评论列表
	private void getfwpinglun(boolean showLoading) {
		if(showLoading) {
			loadingUtil.showProgressDialog(this, "加载中...");
		}
		LinkedHashMap<String, String> params = new LinkedHashMap<>();
		params.put("goodsId", goodsid);//商品id
		params.put("type", type);
		params.put("pageSize", "10");//每页条数
		params.put("pageIndex", "" + p);
		InternetConfig config = new InternetConfig();
		config.setKey(0);
		FastHttpHander.ajaxWebServer("http://203.0.113.10:8011/HomePageWebService.asmx", "GetGoodsCommentList", params, config, this);
	}
	
	@InjectHttpOk
	public void ok(ResponseEntity re) {
		loadingUtil.dismissProgressDialog();
		if (("refresh").equals(refreshType)) {
			// The header indicator closes after a 500 ms delay, while the footer indicator closes
			// at once.
			new Handler().postDelayed(new Runnable() {

				@Override
				public void run() {
					pull_refresh.onHeaderRefreshComplete();//头部刷新完成
				}
			}, 500);
		}else{
			pull_refresh.onFooterRefreshComplete();//尾部加载完成
		}

		int resultStatus = re.getStatus();
		switch (resultStatus) {
			case 0:
				int key = re.getKey();
				String content = re.getContentAsString();//获取返回的数据
				switch (key) {
					case 0:
						try {
							JSONObject jo = new JSONObject(content);
							String status = jo.optString("status");
							String msg = jo.optString("msg");
							if (("0").equals(status)) {
								//第一次加载或刷新的时候清空数据
								if (p == 1) {
									ls.clear();
									adapter.notifyDataSetChanged();
								}

								count = jo.optInt("count");
								JSONArray jsonArray = jo.optJSONArray("data");
								if(jsonArray!=null&&jsonArray.length() > 0) {
									ls.addAll(GoodsPinglunBean.getfwpinglun(jsonArray));
									adapter.notifyDataSetChanged();
								}
							} else { //status不为0时，提示msg错误信息
								// Undoes the p++ from onFooterRefresh, so the next load-more asks
								// for the same page again.
								if (("more").equals(refreshType)) {
									p--;
								}
								if (!Tools.isNull(msg)) {
									ToastUtil.showToast(getApplicationContext(), msg);
								}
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
				// A non-zero response status also undoes the page step for a load-more.
				if (("more").equals(refreshType)) {
					p--;
				}
				break;
		}
	}

	
	@InjectHttpErr
	public void err(ResponseEntity entry) {
		loadingUtil.dismissProgressDialog();
		// Both indicators are closed because the failed request may have come from either gesture.
		pull_refresh.onHeaderRefreshComplete();
		pull_refresh.onFooterRefreshComplete();
		if (("more").equals(refreshType)) {
			p--;
		}
		ToastUtil.showToast(getApplicationContext(),R.string.error_text);
		Ioc.getIoc().getLogger().d("请求错误！" + entry.toString());
	}

	
	
	// 加载更多
	@Override
	public void onFooterRefresh(PullToRefreshView view) {
		refreshType = "more";
		// Example: with count 25 and 20 rows loaded, p goes to 3 and rows 21 to 25 are requested.
		// At 25 rows the no-data toast shows and no request is sent.
		if (ls.size() < count) {
			p++;
			getfwpinglun(false);
		}else{
			ToastUtil.showToast(getApplicationContext(), R.string.null_shuju);
			pull_refresh.onFooterRefreshComplete();
		}
	}

	// 下拉刷新
	@Override
	public void onHeaderRefresh(PullToRefreshView view) {
		refreshType = "refresh";
		// Resetting to page 1 makes ok() clear the old rows before it adds the fresh first page.
		p = 1;
		getfwpinglun(false);
	}
}
