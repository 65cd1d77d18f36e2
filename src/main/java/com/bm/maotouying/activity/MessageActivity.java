/*
 * Shows a message screen with two panes chosen by state: "1" shows an EaseConversationListFragment
 * in fragment_container, and "2" shows a paged ListView inside a PullToRefreshView. That list is
 * filled from the GetMessagePushList web-service call. Requests go through FastHttpHander with
 * this activity as receiver, and replies arrive in the annotated ok or err methods under key 0.
 * The fields state, pageIndex, count and refreshType are shared by the click handler, the refresh
 * callbacks and the reply handlers, so each must be set before a request is sent. onResume
 * refetches page 1 on every resume, which also refreshes the iv_tongzhi_weidu marker while pane
 * "1" is visible.
 */
package com.bm.maotouying.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.FragmentManager;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.pc.ioc.app.Ioc;
import com.android.pc.ioc.inject.InjectHttpErr;
import com.android.pc.ioc.inject.InjectHttpOk;
import com.android.pc.ioc.internet.FastHttpHander;
import com.android.pc.ioc.internet.InternetConfig;
import com.android.pc.ioc.internet.ResponseEntity;
import com.bm.maotouying.R;
import com.bm.maotouying.adapter.MessageAdapter;
import com.bm.maotouying.bean.MessageBean;
import com.bm.maotouying.util.LoadingUtil;
import com.bm.maotouying.util.SpUtils;
import com.bm.maotouying.util.ToastUtil;
import com.bm.maotouying.util.Tools;
import com.bm.maotouying.view.PullToRefreshView;
import com.hyphenate.chat.EMConversation;
import com.hyphenate.easeui.adapter.RefreshListener;
import com.hyphenate.easeui.ui.EaseBaseActivity;
import com.hyphenate.easeui.ui.EaseConversationListFragment;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MessageActivity extends EaseBaseActivity implements View.OnClickListener,PullToRefreshView.OnFooterRefreshListener,PullToRefreshView.OnHeaderRefreshListener ,RefreshListener {
	private RelativeLayout rl_liaotian, rl_tongzhi;
	private TextView tvLiaotian, tvTongzhi;
	private ImageView iv_liaotian, iv_tongzhi;
	private ListView lvMessage;
	private MessageAdapter adapter;
	private List<MessageBean> messageList;
	private PullToRefreshView pull_refresh;
	private LoadingUtil loadingUtil;
	private ImageView iv_liaotian_weidu,iv_tongzhi_weidu;
	private RelativeLayout fragment_container;
	private String state = "1";	//1 聊天   2通知
	/**
	 * One-based page number sent to the server; a value of 1 makes ok clear the list before adding
	 * rows.
	 */
	private int pageIndex = 1;
	/**
	 * Total row count reported by the server; onFooterRefresh compares the list size against it to
	 * decide whether another page exists.
	 */
	private int count = 0;
	/**
	 * Either "refresh" (header pull) or "more" (footer pull); ok and err read it to pick which
	 * indicator to complete and whether to roll pageIndex back.
	 */
	private String refreshType = "refresh";
	private EaseConversationListFragment conversationListFragment;
	private TextView itemTitle;
	private ImageView itemBack;
	
	private void assignViews() {
		loadingUtil = new LoadingUtil();
		rl_liaotian = (RelativeLayout) findViewById(R.id.rl_liaotian);
		rl_tongzhi = (RelativeLayout) findViewById(R.id.rl_tongzhi);
		tvLiaotian = (TextView) findViewById(R.id.tv_liaotian);
		tvTongzhi = (TextView) findViewById(R.id.tv_tongzhi);
		iv_liaotian = (ImageView) findViewById(R.id.iv_liaotian);
		iv_tongzhi = (ImageView) findViewById(R.id.iv_tongzhi);
		lvMessage = (ListView) findViewById(R.id.lv_message);
		pull_refresh = (PullToRefreshView) findViewById(R.id.pull_refresh);
		iv_liaotian_weidu = (ImageView) findViewById(R.id.iv_liaotian_weidu);
		iv_tongzhi_weidu = (ImageView) findViewById(R.id.iv_tongzhi_weidu);
		fragment_container = (RelativeLayout) findViewById(R.id.fragment_container);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_message);
		showTitle();
		assignViews();
		init();
		// Runs after init, whose initData call (state "1") has already made fragment_container
		// visible for the fragment added here.
		liaotian();
	}
	
	
	@Override
	protected void onResume() {
		super.onResume();
		// Resetting to page 1 makes the reply replace the list rather than append to it;
		// refreshType is left as it was.
		pageIndex = 1;
		getTongzhi();
	}

	private void liaotian(){
		conversationListFragment = new EaseConversationListFragment();
		conversationListFragment.setConversationListItemClickListener(new EaseConversationListFragment.EaseConversationListItemClickListener() {
			@Override
			public void onListItemClicked(EMConversation conversation) {
				Intent intent = new Intent(MessageActivity.this, ChatActivity.class);
				intent.putExtra("Account", conversation.getUserName());
				startActivity(intent);
				
			}
		});
		FragmentManager fragmentManager = getSupportFragmentManager();
		// The fragment is added, not replaced, into the container that initData shows or hides
		// when the pane changes.
		fragmentManager.beginTransaction().add(R.id.fragment_container, conversationListFragment).commit();
	}
	
	private void showTitle() {
		itemBack = (ImageView) findViewById(R.id.item_back);
		itemTitle = (TextView) findViewById(R.id.item_title);
		itemTitle.setText("消息");
		itemBack.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				MessageActivity.this.finish();
			}
		});
	}

	private void init() {
		rl_liaotian.setOnClickListener(this);
		rl_tongzhi.setOnClickListener(this);
		pull_refresh.setOnFooterRefreshListener(this);
		pull_refresh.setOnHeaderRefreshListener(this);
		messageList = new ArrayList<MessageBean>();
		adapter = new MessageAdapter(this, messageList);
		lvMessage.setAdapter(adapter);
		initData();
		lvMessage.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// A URL equal to the literal text "null" or empty opens MessageXiangqingActivity
				// by id; any other URL opens WebActivity, with the getTongzhiImgurl value passed
				// as "name".
				if("null".equals(messageList.get(position).getTongzhiurl())||"".equals(messageList.get(position).getTongzhiurl())){
					Intent intent = new Intent(MessageActivity.this,MessageXiangqingActivity.class);
					intent.putExtra("id", messageList.get(position).getTongzhiId());
					startActivity(intent);
				}else{
					Intent intent = new Intent(MessageActivity.this, WebActivity.class);
					intent.putExtra("url", messageList.get(position).getTongzhiurl());
					intent.putExtra("name", messageList.get(position).getTongzhiImgurl());
					startActivity(intent);
				}
				
				adapter.notifyDataSetChanged();
			}
		});
	}
	
	/**
	 * 获取通知列表
	 */
	private void getTongzhi(){
		loadingUtil.showProgressDialog(this, "加载中...");
		LinkedHashMap<String, String> params = new LinkedHashMap<String, String>();
		// Falls back to "" when no "userid" is stored; the page size is fixed at 10 rows.
		params.put("loginUserId", (String)SpUtils.get(this, "userid", ""));
		params.put("pageSize", "10");
		params.put("pageIndex", pageIndex + "");
		InternetConfig config = new InternetConfig();
		// Key 0 tags the request so the reply is handled by case 0 in ok.
		config.setKey(0);
		FastHttpHander.ajaxWebServer("http://203.0.113.10:8011/HomePageWebService.asmx", "GetMessagePushList", params, config, this);
	}
	@InjectHttpOk
	public void ok(ResponseEntity re) {
		loadingUtil.dismissProgressDialog();
		// After a header pull, the header indicator closes 500 ms later; otherwise the footer
		// indicator closes at once.
		if("refresh".equals(refreshType)){
			new Handler().postDelayed(new Runnable() {
				public void run() {
					pull_refresh.onHeaderRefreshComplete();
				}
			}, 500);
		}else{
			pull_refresh.onFooterRefreshComplete();
		}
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
					// Status "0" means success; an empty data array leaves both the list and the
					// unread marker unchanged.
					if("0".equals(status)){
						JSONArray jsonArray = jo.optJSONArray("data");
						if(jsonArray.length()>0){
							// The marker reflects only the rows in the page just received, not the
							// whole list.
							boolean isweidu = MessageBean.isweidu(jsonArray);
							if(isweidu){
								iv_tongzhi_weidu.setVisibility(View.VISIBLE);
							}else{
								iv_tongzhi_weidu.setVisibility(View.INVISIBLE);
							}
							// Rows are added only while pane "2" is shown. For example, with count
							// 25 and pages of 10, three footer pulls load 10, 20 and then 25 rows,
							// after which onFooterRefresh shows null_shuju.
							if("2".equals(state)){
								if(pageIndex==1){
									messageList.clear();
									adapter.notifyDataSetChanged();
								}
								count  = jo.optInt("count");
								messageList.addAll(MessageBean.getTonzhi(jsonArray));
								adapter.notifyDataSetChanged();
							}
						}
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
		loadingUtil.dismissProgressDialog();
		pull_refresh.onFooterRefreshComplete();
		pull_refresh.onHeaderRefreshComplete();
		// Undoes the increment from onFooterRefresh so the next footer pull asks for the same
		// page; a failed page 3 drops pageIndex back to 2.
		if ("more".equals(refreshType) && pageIndex > 1) {
			pageIndex--;
		}
		ToastUtil.showToast(getApplicationContext(), R.string.error_text);
		Ioc.getIoc().getLogger().d("请求错误！" + entry.toString());
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.rl_liaotian:
			setUI();
			tvLiaotian.setTextColor(getResources().getColor(R.color.text_orange));
			iv_liaotian.setVisibility(View.VISIBLE);
			pull_refresh.onFooterRefreshComplete();
			pull_refresh.onHeaderRefreshComplete();
			state = "1";
			initData();
			break;
		case R.id.rl_tongzhi:
			setUI();
			tvTongzhi.setTextColor(getResources().getColor(R.color.text_orange));
			iv_tongzhi.setVisibility(View.VISIBLE);
			pull_refresh.onFooterRefreshComplete();
			pull_refresh.onHeaderRefreshComplete();
			state = "2";
			initData();
			break;

		default:
			break;
		}
	}
	
	/**
	 * Clears the list and restarts at page 1 before switching panes; only pane "2" triggers a
	 * fetch.
	 */
	private void initData(){
		messageList.clear();
		pageIndex = 1;
		if("1".equals(state)){
			fragment_container.setVisibility(View.VISIBLE);
			pull_refresh.setVisibility(View.GONE);
		}else if("2".equals(state)){
			fragment_container.setVisibility(View.GONE);
			pull_refresh.setVisibility(View.VISIBLE);
			getTongzhi();
		}
		adapter.notifyDataSetChanged();
	}

	private void setUI() {
		tvLiaotian.setTextColor(getResources().getColor(R.color.text_sgrey));
		tvTongzhi.setTextColor(getResources().getColor(R.color.text_sgrey));

		iv_liaotian.setVisibility(View.INVISIBLE);
		iv_tongzhi.setVisibility(View.INVISIBLE);
	}

	@Override
	public void onFooterRefresh(PullToRefreshView view) {
		refreshType = "more";
		// A next page is loaded only while fewer rows than count are held. In pane "1" no request
		// is made, and only a header completion is posted after 2000 ms.
		if (messageList.size() < count) {
			pageIndex++;
			if("1".equals(state)){
				new Handler().postDelayed(new Runnable() {
					public void run() {
						pull_refresh.onHeaderRefreshComplete();
					}
				}, 2000);
			}else if("2".equals(state)){
				getTongzhi();
			}
		} else {
			ToastUtil.showToast(getApplicationContext(), R.string.null_shuju);
			pull_refresh.onFooterRefreshComplete();
		}
	}

	@Override
	public void onHeaderRefresh(PullToRefreshView view) {
		// Both panes restart at page 1; pane "1" closes the header after 2000 ms without
		// contacting the server.
		refreshType = "refresh";
		pageIndex = 1;
		if("1".equals(state)){
			new Handler().postDelayed(new Runnable() {
				public void run() {
					pull_refresh.onHeaderRefreshComplete();
				}
			}, 2000);
		}else if("2".equals(state)){
			getTongzhi();
		}
	}

	@Override
	public void refreshList(int count) {
		if(count > 0){
			iv_liaotian_weidu.setVisibility(View.VISIBLE);
		}else{
			iv_liaotian_weidu.setVisibility(View.INVISIBLE);
		}
	}
}
