/*
 * Shows the publish screen. It loads publishing-step texts from a web service into a list and lets
 * the publish button proceed only by the agreement checkbox state and a stored user id.
 * getLiucheng sends a request tagged key 0, and ok adds each item's content to ls before
 * refreshing the adapter; err only closes the dialog and shows a toast. onClick flips the
 * checkbox, opens the agreement screen, or opens either the publish form or the login screen.
 */
package com.bm.maotouying.fragment;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.pc.ioc.app.Ioc;
import com.android.pc.ioc.inject.InjectHttpErr;
import com.android.pc.ioc.inject.InjectHttpOk;
import com.android.pc.ioc.internet.FastHttpHander;
import com.android.pc.ioc.internet.InternetConfig;
import com.android.pc.ioc.internet.ResponseEntity;
import com.bm.maotouying.R;
import com.bm.maotouying.activity.FaBuShangpinActivity;
import com.bm.maotouying.activity.LoginActivity;
import com.bm.maotouying.activity.MainActivity;
import com.bm.maotouying.activity.ShoumaiXieyiActivity;
import com.bm.maotouying.adapter.LiuchengAdapter;
import com.bm.maotouying.util.Constants;
import com.bm.maotouying.util.LoadingUtil;
import com.bm.maotouying.util.SpUtils;
import com.bm.maotouying.util.ToastUtil;
import com.bm.maotouying.util.Tools;
import com.bm.maotouying.view.MyListView;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 发布
 */
public class FaBuFragment extends Fragment implements View.OnClickListener{

	private View view;
	private MyListView lv_shuoming;
	private LoadingUtil loadingUtil;
	/**
	 * Step texts shown by adapter. ok only adds to it, so each successful load appends.
	 */
	private List<String> ls;
	private LiuchengAdapter adapter;
	private LinearLayout linXieyi;
	private ImageView ivXieyi;
	/**
	 * When true, the row shows the kuang image and publishing is refused. It starts false, so
	 * publishing is allowed until the row is tapped.
	 */
	private boolean isxieyi;
	private Button btFabu;//发布
	private TextView tv_xieyi_bt;//小鹰鉴定协议标题
	/**
	 * Read from SpUtils under "userid" with "" as the default; an empty value is treated as not
	 * logged in.
	 */
	private String userid = "";
	@SuppressLint("InflateParams")
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Inflated without a parent, so layout_* attributes on the root of frag_fabu are not
		// resolved against the container.
		view = inflater.inflate(R.layout.frag_fabu, null);
		// Also re-read on each publish click, so a login made after this screen opened is still
		// seen.
		userid = (String) SpUtils.get(getActivity(), "userid", "");
		assignViews();
		init();
		return view;
	}
	
	
	
	
	/**
	 * 控件初始化
	 */
	private void assignViews() {
		loadingUtil = new LoadingUtil();
		linXieyi = (LinearLayout) view.findViewById(R.id.lin_xieyi);
		ivXieyi = (ImageView) view.findViewById(R.id.iv_xieyi);
		btFabu = (Button) view.findViewById(R.id.bt_fabu);
		tv_xieyi_bt = (TextView) view.findViewById(R.id.tv_xieyi_bt);
		lv_shuoming = (MyListView) view.findViewById(R.id.lv_shuoming);
	}




	/**
	 * 初始化
	 */
	private void init() {
		//设置监听
		btFabu.setOnClickListener(this);
		linXieyi.setOnClickListener(this);
		tv_xieyi_bt.setOnClickListener(this);
		ls = new ArrayList<String>();
		adapter = new LiuchengAdapter(getActivity(), ls);
		// getLiucheng runs only after the adapter is attached, so the reply always has a list to
		// update.
		lv_shuoming.setAdapter(adapter);
		getLiucheng();
	}




	/**
	 * 发布流程
	 */
	private void getLiucheng() {
		loadingUtil.showProgressDialog(getActivity(), "加载中...");
		// No parameters are sent; key 0 tags the reply so ok can pick it out.
		LinkedHashMap<String, String> params = new LinkedHashMap<String, String>();
		InternetConfig config = new InternetConfig();
		config.setKey(0);
		FastHttpHander.ajaxWebServer("http://203.0.113.10:8011/HomePageWebService.asmx",
				"GetPublishExplain", params, config, this);
	}
	
	@InjectHttpOk
	public void ok(ResponseEntity re) {
		loadingUtil.dismissProgressDialog();
		// The dialog is closed first; a reply with a status other than 0 then does nothing more
		// and shows no toast.
		int resultStatus = re.getStatus();
		switch (resultStatus) {
		case 0: // 请求成功
			int key = re.getKey();
			String content = re.getContentAsString();
			switch (key) {
			case 0:// 加载
				try {
					JSONObject jo = new JSONObject(content);
					String status = jo.optString("status");
					String msg = jo.optString("msg");
					if ("0".equals(status)) {
						JSONArray jsonArray = jo.optJSONArray("data");
						int count = jsonArray.length();
						for(int i=0;i<count;i++){
							JSONObject obj = jsonArray.optJSONObject(i);
							// Each element's content field is added in array order; optString
							// gives its default when the field is absent.
							ls.add(new String(obj.optString("content")));
						}
						adapter.notifyDataSetChanged();
					}else {
						// A failed status shows the server's msg text only when Tools.isNull lets
						// it through.
						if (!Tools.isNull(msg)) {
							ToastUtil.showToast(getActivity(), msg);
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

	@InjectHttpErr
	public void err(ResponseEntity entry) {
		loadingUtil.dismissProgressDialog();
		ToastUtil.showToast(getActivity(), R.string.error_text);
		Ioc.getIoc().getLogger().d("请求错误！" + entry.toString());
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.bt_fabu://点击发布
			// Publishing needs isxieyi false and then a stored user id, checked in that order.
			if(isxieyi){//未勾选协议
				ToastUtil.showToast(getActivity(), "您还未勾选小鹰鉴定服务协议");
			}else{
				userid = (String) SpUtils.get(getActivity(), "userid", "");
				if(!"".equals(userid)){
					
					Intent intent = new Intent(getActivity(), FaBuShangpinActivity.class);
					intent.putExtra("key", "fabu");
					startActivity(intent);

				}else{
					// The shared static Constants.Char.cls is set to MainActivity before the login
					// screen starts.
					Constants.Char.cls = MainActivity.class; 
					Intent loginIntent=new Intent(getActivity(),LoginActivity.class);
					startActivity(loginIntent);
					ToastUtil.showToast(getActivity(), "您还未登录，请先登录！");
				}
			}
			break;
		case R.id.lin_xieyi://勾选协议
			// Each tap flips isxieyi and swaps the icon: kuang when it becomes true, gou when it
			// becomes false.
			if(!isxieyi){
				ivXieyi.setImageResource(R.drawable.kuang);
				isxieyi = true;
			}else{
				ivXieyi.setImageResource(R.drawable.gou);
				isxieyi = false;
			}
			break;
		case R.id.tv_xieyi_bt:
			// Opens the agreement text screen without changing the checkbox state.
			startActivity(new Intent(getActivity(), ShoumaiXieyiActivity.class));
			break;
		}
		
	}
	
	
}
