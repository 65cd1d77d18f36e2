/*
 * 我的 tab. onCreateView finds the header views and makes this fragment the click listener of every
 * entry id. onResume then fills name and avatar from SpUtils and asks the server for the balance,
 * which ok writes into tvYue. Each entry click opens one screen, some with an extra that selects
 * its mode. onCreateView must run before onResume, which uses the views it finds.
 */
package com.bm.maotouying.fragment;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.pc.ioc.app.Ioc;
import com.android.pc.ioc.inject.InjectHttpErr;
import com.android.pc.ioc.inject.InjectHttpOk;
import com.android.pc.ioc.internet.FastHttpHander;
import com.android.pc.ioc.internet.InternetConfig;
import com.android.pc.ioc.internet.ResponseEntity;
import com.bm.maotouying.R;
import com.bm.maotouying.activity.AddressActivity;
import com.bm.maotouying.activity.BuyGoodsActivity;
import com.bm.maotouying.activity.InfoActivity;
import com.bm.maotouying.activity.JiShouGoodsActivity;
import com.bm.maotouying.activity.MessageActivity;
import com.bm.maotouying.activity.MyCollectActivity;
import com.bm.maotouying.activity.MyFansActivity;
import com.bm.maotouying.activity.MyMoneyActivity;
import com.bm.maotouying.activity.MyShowGoodsActivity;
import com.bm.maotouying.activity.OrderTypeActivity;
import com.bm.maotouying.activity.SaleGoodsActivity;
import com.bm.maotouying.activity.SettingActivity;
import com.bm.maotouying.activity.YouhuiquanActivity;
import com.bm.maotouying.util.CircleTransform;
import com.bm.maotouying.util.SpUtils;
import com.bm.maotouying.util.ToastUtil;
import com.bm.maotouying.util.Tools;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;

import java.util.LinkedHashMap;

import org.json.JSONObject;

/**
 * 我的
 */
public class MyFragment extends Fragment implements View.OnClickListener {

	/**
	 * Root of frag_my; views are looked up through it only in onCreateView.
	 */
	private View view;
	private ImageView ivAvatar;//头像
	private TextView tvName;//昵称
	/**
	 * Written only by ok. Its current text is what the wallet click passes as the yue extra, so
	 * before a reply arrives it carries whatever the view already showed.
	 */
	private TextView tvYue;//余额
	/** Ids of the entry rows; each opens the screen named in onClick. */
	private int[] entryIds = {R.id.tv_order, R.id.tv_sale_goods, R.id.tv_jishou_goods, R.id.tv_my_show,
			R.id.tv_collect, R.id.tv_money, R.id.tv_address, R.id.tv_message, R.id.tv_guanzhu, R.id.tv_fans,
			R.id.tv_buy_goods, R.id.tv_youhuiquan, R.id.tv_info, R.id.tv_setting};

	@SuppressLint("InflateParams")
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.frag_my, null);
		ivAvatar = (ImageView) view.findViewById(R.id.iv_avatar);
		tvName = (TextView) view.findViewById(R.id.tv_name);
		tvYue = (TextView) view.findViewById(R.id.tv_yue);
		// Each id must exist in frag_my, or findViewById returns null and setting the listener
		// throws.
		for (int id : entryIds) {
			view.findViewById(id).setOnClickListener(this);
		}
		return view;
	}

	@Override
	public void onResume() {
		super.onResume();
		// Read on every resume, so a changed name, avatar or balance shows when coming back.
		tvName.setText((String) SpUtils.get(getActivity(), "user_name", ""));
		// Shows the loading drawable while fetching and the fail drawable on error;
		// CircleTransform crops the result to a circle, and dontAnimate stops Glide from fading it
		// in.
		Glide.with(this).load((String) SpUtils.get(getActivity(), "user_avatar", ""))
				.diskCacheStrategy(DiskCacheStrategy.ALL).placeholder(R.drawable.loading_on_img_r)
				.error(R.drawable.loading_fail_img_r).transform(new CircleTransform(getActivity()))
				.dontAnimate().into(ivAvatar);
		// Runs on every resume, so the balance is asked for again each time the tab comes back.
		getMoney();
	}

	/**
	 * 余额
	 */
	private void getMoney() {
		LinkedHashMap<String, String> params = new LinkedHashMap<String, String>();
		params.put("loginUserId", (String) SpUtils.get(getActivity(), "userid", ""));
		InternetConfig config = new InternetConfig();
		// Key 0 is the only key this fragment sends, and ok's switch has just that case.
		config.setKey(0);
		FastHttpHander.ajaxWebServer("http://203.0.113.10:8011/UserWebService.asmx",
				"GetMyAccountMoney", params, config, this);
	}

	@InjectHttpOk
	public void ok(ResponseEntity re) {
		// Skips a reply with a nonzero ResponseEntity status, or one that arrives after the
		// fragment has left its activity.
		if (re.getStatus() != 0 || getActivity() == null) {
			return;
		}
		switch (re.getKey()) {
		case 0:// 余额
			try {
				JSONObject jo = new JSONObject(re.getContentAsString());
				String msg = jo.optString("msg");
				if ("0".equals(jo.optString("status"))) {
					// Same rule as MyMoneyActivity: "12.0" shows as "12.00".
					String data = jo.optString("data");
					// "12.5" and "12" pass unchanged; only a trailing ".0" is padded.
					if (data.endsWith(".0")) {
						data = data + "0";
					}
					tvYue.setText(data);
				} else if (!Tools.isNull(msg)) {
					ToastUtil.showToast(getActivity(), msg);
				}
			} catch (Exception e) {
				e.printStackTrace();
				Ioc.getIoc().getLogger().d("解析异常！");
			}
			break;
		}
	}

	@InjectHttpErr
	public void err(ResponseEntity entry) {
		// The toast needs an attached activity; the log line below is written either way.
		if (getActivity() != null) {
			ToastUtil.showToast(getActivity(), R.string.error_text);
		}
		Ioc.getIoc().getLogger().d("请求错误！" + entry.toString());
	}

	@Override
	public void onClick(View v) {
		Intent intent;
		switch (v.getId()) {
		case R.id.tv_order:// 我的订单
			startActivity(new Intent(getActivity(), OrderTypeActivity.class));
			break;
		case R.id.tv_sale_goods:// 我的在售
			startActivity(new Intent(getActivity(), SaleGoodsActivity.class));
			break;
		case R.id.tv_jishou_goods:// 我的寄售
			startActivity(new Intent(getActivity(), JiShouGoodsActivity.class));
			break;
		case R.id.tv_my_show:// 我的晒货
			startActivity(new Intent(getActivity(), MyShowGoodsActivity.class));
			break;
		case R.id.tv_collect:// 我的收藏
			startActivity(new Intent(getActivity(), MyCollectActivity.class));
			break;
		case R.id.tv_money:// 我的钱包
			intent = new Intent(getActivity(), MyMoneyActivity.class);
			// Passes the balance text tvYue shows at click time.
			intent.putExtra("yue", Tools.getText(tvYue));
			startActivity(intent);
			break;
		case R.id.tv_address:// 收货地址
			startActivity(new Intent(getActivity(), AddressActivity.class));
			break;
		case R.id.tv_message:// 我的消息
			startActivity(new Intent(getActivity(), MessageActivity.class));
			break;
		case R.id.tv_guanzhu:// 我的关注
			intent = new Intent(getActivity(), MyFansActivity.class);
			// 关注 and 粉丝 open the same MyFansActivity; only this type extra differs.
			intent.putExtra("type", "关注");
			startActivity(intent);
			break;
		case R.id.tv_fans:// 我的粉丝
			intent = new Intent(getActivity(), MyFansActivity.class);
			intent.putExtra("type", "粉丝");
			startActivity(intent);
			break;
		case R.id.tv_buy_goods:// 我买到的
			intent = new Intent(getActivity(), BuyGoodsActivity.class);
			// The mode is chosen through BuyGoodsActivity's own TYPE key and BUY value.
			intent.putExtra(BuyGoodsActivity.TYPE, BuyGoodsActivity.BUY);
			startActivity(intent);
			break;
		case R.id.tv_youhuiquan:// 我的优惠券
			intent = new Intent(getActivity(), YouhuiquanActivity.class);
			// "list" is the mode passed to the coupon screen from here.
			intent.putExtra("type", "list");
			startActivity(intent);
			break;
		case R.id.tv_info:// 账户与安全
			startActivity(new Intent(getActivity(), InfoActivity.class));
			break;
		case R.id.tv_setting:// 设置
			startActivity(new Intent(getActivity(), SettingActivity.class));
			break;
		}
	}
}
