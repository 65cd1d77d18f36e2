/*
 * Home tab. onCreateView builds the views, then sends two GetNewGoodsList requests that differ in
 * optionId and in the config key: 0 for the 限时抢购 grid and 1 for the 猜你喜欢 grid. The injected ok
 * callback switches on that key, refills the matching list in place and notifies its adapter; err
 * only reports. Clicks on the entry views and grid items open other screens, and the message entry
 * sends users without a stored userid to login. assignViews must run before either request, since
 * ok writes into the lists it creates.
 */
package com.bm.maotouying.fragment;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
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
import com.bm.maotouying.activity.GoodsDetailsActivity;
import com.bm.maotouying.activity.JianDingActivity;
import com.bm.maotouying.activity.JishouActivity;
import com.bm.maotouying.activity.LoginActivity;
import com.bm.maotouying.activity.MainActivity;
import com.bm.maotouying.activity.MessageActivity;
import com.bm.maotouying.activity.ShangpinHuodongActivity;
import com.bm.maotouying.activity.SousuoActivity;
import com.bm.maotouying.activity.XianShiQiangGouActivity;
import com.bm.maotouying.activity.YangHuActivity;
import com.bm.maotouying.adapter.MainLikeAdapter;
import com.bm.maotouying.adapter.MainMiaoshaAdapter;
import com.bm.maotouying.bean.MainLikeBean;
import com.bm.maotouying.bean.XianShiQiangGouBean;
import com.bm.maotouying.util.Constants;
import com.bm.maotouying.util.SpUtils;
import com.bm.maotouying.util.ToastUtil;
import com.bm.maotouying.util.Tools;
import com.bm.maotouying.view.MyGridView;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 首页
 */
public class MainFragment extends Fragment implements View.OnClickListener {

	/** The discount activity shown by the 优惠活动 entry. */
	private static final String HUODONG_ID = "1";

	/**
	 * Root of the inflated layout; assignViews looks up every child through it.
	 */
	private View view;
	private MyGridView gv_miaosha;//限时抢购
	private MyGridView gv_like;//猜你喜欢
	/**
	 * Never replaced after assignViews; ok clears and refills this object, then notifies
	 * miaoshaAdapter, which was built with it.
	 */
	private List<XianShiQiangGouBean> miaoshaLs;
	private MainMiaoshaAdapter miaoshaAdapter;
	private List<MainLikeBean> likeLs;
	/** Goods ids and names in the order of likeLs; MainLikeBean carries neither. */
	private List<String> likeIds, likeNames;
	private MainLikeAdapter likeAdapter;

	@SuppressLint("InflateParams")
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.frag_main, null);
		assignViews();
		getMiaosha();
		getLike();
		return view;
	}

	/**
	 * 控件初始化
	 */
	private void assignViews() {
		// Each id must be in frag_main, or findViewById returns null and setting the listener
		// throws.
		int[] ids = {R.id.tv_xinpin, R.id.tv_xianshi, R.id.tv_huodong, R.id.tv_jianding, R.id.tv_yanghu,
				R.id.tv_jishou, R.id.tv_message, R.id.tv_miaosha_title};
		for (int id : ids) {
			view.findViewById(id).setOnClickListener(this);
		}
		gv_miaosha = (MyGridView) view.findViewById(R.id.gv_miaosha);
		gv_like = (MyGridView) view.findViewById(R.id.gv_like);
		miaoshaLs = new ArrayList<XianShiQiangGouBean>();
		miaoshaAdapter = new MainMiaoshaAdapter(getActivity(), miaoshaLs);
		gv_miaosha.setAdapter(miaoshaAdapter);
		likeLs = new ArrayList<MainLikeBean>();
		likeIds = new ArrayList<String>();
		likeNames = new ArrayList<String>();
		likeAdapter = new MainLikeAdapter(getActivity(), likeLs);
		gv_like.setAdapter(likeAdapter);
		gv_miaosha.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
				// Every cell opens the same screen; the position is not passed on.
				startActivity(new Intent(getActivity(), XianShiQiangGouActivity.class));
			}
		});
		gv_like.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
				Intent intent = new Intent(getActivity(), GoodsDetailsActivity.class);
				// position indexes likeIds and likeNames, which ok fills in step with likeLs, so
				// all three lists stay the same length.
				intent.putExtra("id", likeIds.get(position));
				intent.putExtra("name", likeNames.get(position));
				intent.putExtra("type", "0");
				startActivity(intent);
			}
		});
	}

	/**
	 * 限时抢购（第一个时段）
	 */
	private void getMiaosha() {
		LinkedHashMap<String, String> params = new LinkedHashMap<String, String>();
		// Apart from optionId and the config key, this request is the same as the one in getLike.
		params.put("optionId", "3");
		params.put("pageSize", "10");
		params.put("pageIndex", "1");
		InternetConfig config = new InternetConfig();
		// Key 0 sends the reply to case 0 in ok.
		config.setKey(0);
		FastHttpHander.ajaxWebServer("http://203.0.113.10:8011/HomePageWebService.asmx",
				"GetNewGoodsList", params, config, this);
	}

	/**
	 * 猜你喜欢（新品列表）
	 */
	private void getLike() {
		LinkedHashMap<String, String> params = new LinkedHashMap<String, String>();
		params.put("optionId", "1");
		params.put("pageSize", "10");
		params.put("pageIndex", "1");
		InternetConfig config = new InternetConfig();
		// Key 1 sends the reply to case 1 in ok.
		config.setKey(1);
		FastHttpHander.ajaxWebServer("http://203.0.113.10:8011/HomePageWebService.asmx",
				"GetNewGoodsList", params, config, this);
	}

	/**
	 * Handles both replies. A nonzero ResponseEntity status is skipped. A JSON status other than
	 * "0" shows msg, unless Tools.isNull reports it empty, and leaves the lists as they were.
	 */
	@InjectHttpOk
	public void ok(ResponseEntity re) {
		// The reply may arrive after the tab was switched away.
		if (re.getStatus() != 0 || getActivity() == null) {
			return;
		}
		try {
			// Any parse or field error lands in the catch below, which only logs.
			JSONObject jo = new JSONObject(re.getContentAsString());
			String msg = jo.optString("msg");
			if (!"0".equals(jo.optString("status"))) {
				if (!Tools.isNull(msg)) {
					ToastUtil.showToast(getActivity(), msg);
				}
				return;
			}
			JSONArray jsonArray = jo.optJSONArray("data");
			switch (re.getKey()) {
			case 0:// 限时抢购
				// Cleared first, so a missing or empty data array leaves the grid empty instead of
				// showing the last result.
				miaoshaLs.clear();
				if (jsonArray != null && jsonArray.length() > 0) {
					// Only the first element of data, the first time slot, is read.
					JSONObject jData = jsonArray.optJSONObject(0);
					String IsSeckill = jData.optString("IsSeckill");
					// A running slot shows the goods on sale, otherwise the goods coming up.
					JSONArray goods = jData.optJSONArray("1".equals(IsSeckill) ? "seckillingGoods" : "ToSeckillGoods");
					if (goods != null) {
						// Example: startTime "10:00" with IsSeckill "1" gives "10:00 正在进行"; any
						// other IsSeckill value gives "10:00 即将开抢". Every bean of the slot gets
						// this same label.
						String time = jData.optString("startTime") + ("1".equals(IsSeckill) ? " 正在进行" : " 即将开抢");
						for (XianShiQiangGouBean bean : XianShiQiangGouBean.getMiaosha(goods, IsSeckill)) {
							bean.setTime(time);
							miaoshaLs.add(bean);
						}
					}
				}
				miaoshaAdapter.notifyDataSetChanged();
				break;
			case 1:// 猜你喜欢
				likeLs.clear();
				likeIds.clear();
				likeNames.clear();
				// The null check sits in the loop condition, so a missing data array simply ends
				// with all three lists empty.
				for (int i = 0; jsonArray != null && i < jsonArray.length(); i++) {
					JSONObject obj = jsonArray.optJSONObject(i);
					String imgurl = obj.optString("goodsImg");
					// Only the first of the comma-joined images is shown.
					if (imgurl.contains(",")) {
						// Example: "a.jpg,b.jpg" becomes "a.jpg"; a value without a comma is used
						// whole.
						imgurl = imgurl.substring(0, imgurl.indexOf(","));
					}
					likeLs.add(new MainLikeBean(obj.optString("goodsName"), obj.optString("sellingPrice"),
							obj.optString("originalPrice"), obj.optString("chengse"), imgurl));
					// Id and name are added in the same order as the bean, for the detail screen
					// opened from the grid.
					likeIds.add(obj.optString("Id"));
					likeNames.add(obj.optString("goodsName"));
				}
				likeAdapter.notifyDataSetChanged();
				break;
			}
		} catch (Exception e) {
			e.printStackTrace();
			Ioc.getIoc().getLogger().d("解析异常！");
		}
	}

	/**
	 * Failed requests of either key end here; the toast is skipped when the fragment is detached,
	 * but the log line is always written.
	 */
	@InjectHttpErr
	public void err(ResponseEntity entry) {
		if (getActivity() != null) {
			ToastUtil.showToast(getActivity(), R.string.error_text);
		}
		Ioc.getIoc().getLogger().d("请求错误！" + entry.toString());
	}

	@Override
	public void onClick(View v) {
		Intent intent;
		switch (v.getId()) {
		case R.id.tv_xinpin:// 新品
			intent = new Intent(getActivity(), SousuoActivity.class);
			intent.putExtra("key", "xinpin");
			startActivity(intent);
			break;
		case R.id.tv_xianshi:// 限时抢购
		// The grid title opens the same screen as the 限时抢购 entry.
		case R.id.tv_miaosha_title:
			startActivity(new Intent(getActivity(), XianShiQiangGouActivity.class));
			break;
		case R.id.tv_huodong:// 优惠活动
			intent = new Intent(getActivity(), ShangpinHuodongActivity.class);
			intent.putExtra("id", HUODONG_ID);
			startActivity(intent);
			break;
		case R.id.tv_jianding:// 鉴定
			startActivity(new Intent(getActivity(), JianDingActivity.class));
			break;
		case R.id.tv_yanghu:// 养护
			startActivity(new Intent(getActivity(), YangHuActivity.class));
			break;
		case R.id.tv_jishou:// 寄售
			startActivity(new Intent(getActivity(), JishouActivity.class));
			break;
		case R.id.tv_message:// 消息
			// Read at click time so a login made after the view was built counts.
			if (!"".equals(SpUtils.get(getActivity(), "userid", ""))) {
				startActivity(new Intent(getActivity(), MessageActivity.class));
			} else {
				// Stores MainActivity in the shared static Constants.Char.cls before LoginActivity
				// opens.
				Constants.Char.cls = MainActivity.class;
				startActivity(new Intent(getActivity(), LoginActivity.class));
				ToastUtil.showToast(getActivity(), "您还未登录，请先登录！");
			}
			break;
		}
	}
}
