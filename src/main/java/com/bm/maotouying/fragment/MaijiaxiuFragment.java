/*
 * Lists posts from the web-service method GetShowGoodsListByTypeId (typeId 1, four per page) with
 * pull-to-refresh paging, and opens ShangjiaShaihuoXiangqingActivity for a tapped post. onResume,
 * header pulls and footer pulls set p and refreshType, then call getMaijiaxiu; the framework
 * delivers the reply to ok or the failure to err. Each successful non-empty page is appended to
 * ls, and all of ls is then copied into the shared Constants.MAIJIAXIU_LIST. When the detail
 * screen returns RESULT_OK, the post opened last is removed from ls.
 */
package com.bm.maotouying.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import com.android.pc.ioc.app.Ioc;
import com.android.pc.ioc.inject.InjectHttpErr;
import com.android.pc.ioc.inject.InjectHttpOk;
import com.android.pc.ioc.internet.FastHttpHander;
import com.android.pc.ioc.internet.InternetConfig;
import com.android.pc.ioc.internet.ResponseEntity;
import com.bm.maotouying.R;
import com.bm.maotouying.activity.ShangjiaShaihuoXiangqingActivity;
import com.bm.maotouying.adapter.ShaihuoAdapter;
import com.bm.maotouying.bean.ShaihuoBean;
import com.bm.maotouying.util.Constants;
import com.bm.maotouying.util.LoadingUtil;
import com.bm.maotouying.util.ShaihuoUtils;
import com.bm.maotouying.util.ToastUtil;
import com.bm.maotouying.util.Tools;
import com.bm.maotouying.view.MyListView;
import com.bm.maotouying.view.PullToRefreshView;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MaijiaxiuFragment extends Fragment implements PullToRefreshView.OnFooterRefreshListener,PullToRefreshView.OnHeaderRefreshListener,ShaihuoAdapter.GetDetailCallBack {
	private View view;
	private MyListView lv_maijiaxiu;
	private LoadingUtil loadingUtil;

	private List<ShaihuoBean> ls;
	private ShaihuoAdapter adapter;
	private PullToRefreshView pull_refresh;

	/**
	 * Page index sent as pageIndex, starting at 1.
	 */
	private int p=1;
	/**
	 * Total number of posts from the last successful reply; footer pulls compare ls.size() against
	 * it.
	 */
	private int count=0;
	/**
	 * Either "refresh" or "more". onResume does not reset it, so the value left by the last pull
	 * decides which indicator ok stops.
	 */
	private String refreshType="refresh";
	/**
	 * onActivityResult removes the row at this index.
	 */
	private int clickPosition=-1;//点击到详情的位置
	@Nullable
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		view=inflater.inflate(R.layout.frag_maijiaxiu, null);
		loadingUtil = new LoadingUtil();
		
		lv_maijiaxiu=(MyListView) view.findViewById(R.id.lv_maijiaxiu);
		pull_refresh=(PullToRefreshView) view.findViewById(R.id.pull_refresh);
		
		pull_refresh.setOnFooterRefreshListener(this);
        pull_refresh.setOnHeaderRefreshListener(this);
		
		ls=new ArrayList<>();
		adapter=new ShaihuoAdapter(getActivity(), ls, this);
		lv_maijiaxiu.setFocusable(false);
		lv_maijiaxiu.setAdapter(adapter);
		
		lv_maijiaxiu.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				getDetail(position);
			}
		});
		
		return view;
	}
	@Override
	public void onResume() {
		super.onResume();
		
		// ls is emptied and page 1 is requested again on each resume, with the loading dialog
		// shown.
		p=1;
		ls.clear();
		adapter.notifyDataSetChanged();
		getMaijiaxiu(true);
	}

	public void getMaijiaxiu(boolean showLoading) {
		// Only onResume passes true; pulls rely on their own indicator instead of the dialog.
		if (showLoading) loadingUtil.showProgressDialog(getActivity(),"加载中...");
		LinkedHashMap<String, String> params = new LinkedHashMap<String, String>();
		params.put("typeId", "1");
		params.put("pageSize", "4");
		params.put("pageIndex", ""+p);
		InternetConfig config = new InternetConfig();
		// Key 0 is the key ok switches on to parse the list.
		config.setKey(0);
		FastHttpHander.ajaxWebServer("http://203.0.113.10:8011/HomePageWebService.asmx","GetShowGoodsListByTypeId", params, config,this);
	}

	@InjectHttpOk
	public void ok(ResponseEntity re) {
		// The indicators are stopped before any status check, so they stop on failure replies too.
		loadingUtil.dismissProgressDialog();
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
		// Only a response status of 0 is parsed; any other status leaves ls unchanged.
		int resultStatus = re.getStatus();
		switch (resultStatus) {
		case 0:
			int key = re.getKey();
			String content=re.getContentAsString();
			switch (key) {
			case 0:
				try {
					JSONObject jo=new JSONObject(content);
					String status=jo.optString("status");
					String msg=jo.optString("msg");
					if ("0".equals(status)) {
						// Header pulls send without clearing, so page 1 replaces the old rows here
						// rather than being added after them.
						if (p==1) {
							ls.clear();
							adapter.notifyDataSetChanged();
						}
						count=jo.optInt("count");
						JSONArray jsonArray=jo.optJSONArray("data");
						if ((null != jsonArray) && (jsonArray.length() > 0)) {
							ls.addAll(ShaihuoUtils.shaihuoData(jsonArray));
							// The shared list is rebuilt from ls rather than appended to, so after
							// each non-empty page it holds the same rows as ls; an empty page
							// leaves it unchanged.
							Constants.MAIJIAXIU_LIST.clear();
							Constants.MAIJIAXIU_LIST.addAll(ls);
							
							adapter.notifyDataSetChanged();
						}
					}else {
						if (!Tools.isNull(msg)) {
							// Unlike the order lists, the server's own msg is shown.
							ToastUtil.showToast(getActivity(), msg);
						}
					}
				} catch (JSONException e) {
					// A parse failure is only logged; p keeps the page just requested.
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

	@InjectHttpErr
	public void err(ResponseEntity entry) {
		loadingUtil.dismissProgressDialog();
		// Both indicators are stopped regardless of refreshType.
		pull_refresh.onHeaderRefreshComplete();
		pull_refresh.onFooterRefreshComplete();
		// Only a failed footer load steps p back, and never below 1, e.g. page 3 fails, p becomes
		// 2, and the next footer pull asks for page 3 again.
		if ("more".equals(refreshType) && p > 1) {
			p--;
		}
		ToastUtil.showToast(getActivity(), R.string.error_text);
		Ioc.getIoc().getLogger().d("请求错误！"+entry.toString());
	}
	
	@Override
	public void onFooterRefresh(PullToRefreshView view) {
		   refreshType = "more";
	       // When all count posts are loaded, no request is sent, so the footer indicator is
	       // stopped here instead of in ok.
	       if (ls.size() < count) {
	    	   p++;
	    	   getMaijiaxiu(false);
	       }else {
	    	   ToastUtil.showToast(getActivity(), R.string.null_shuju);
	    	   pull_refresh.onFooterRefreshComplete();
	       }
	}

	@Override
	public void onHeaderRefresh(PullToRefreshView view) {
		refreshType = "refresh";
        p=1;
        getMaijiaxiu(false);
	}
	/**
	 * 跳转到详情
	 */
	@Override
	public void getDetail(int position) {
		clickPosition=position;
		
		Intent intent=new Intent(getActivity(),ShangjiaShaihuoXiangqingActivity.class);
		// The extra named time carries the post's getName() value.
		intent.putExtra("time", ls.get(position).getName());
		intent.putExtra("type", ls.get(position).getType());
		intent.putExtra("id", ls.get(position).getId());
		// Request code 7 is matched in onActivityResult.
		startActivityForResult(intent, 7);
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// -1 equals Activity.RESULT_OK; only then is the opened post removed from ls.
		// Constants.MAIJIAXIU_LIST is not changed here and keeps the row until the next non-empty
		// page.
		if (-1 == resultCode) {
			switch (requestCode) {
			case 7://详情返回后删除该条数据
				ls.remove(clickPosition);
				adapter.notifyDataSetChanged();
				break;

			default:
				break;
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}
}
