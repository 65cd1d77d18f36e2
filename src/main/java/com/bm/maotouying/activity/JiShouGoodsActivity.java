/*
 * Hosts six consignment-goods list fragments in a ViewPager under a row of six tabs. A tab tap
 * only moves the pager to a fixed index. onPageSelected then restyles the tabs and records
 * showType, so swipes and taps share one path. The order of fragmentList defines the indexes that
 * onClick and onPageSelected both hard-code: 0 all, 1 shenhe, 2 send, 3 jianding, 4 saling, 5
 * saled. Reordering the list means changing both places.
 */
package com.bm.maotouying.activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bm.maotouying.R;
import com.bm.maotouying.fragment.AllJishouFragment;
import com.bm.maotouying.fragment.JiandingJishouFragment;
import com.bm.maotouying.fragment.SaledJishouFragment;
import com.bm.maotouying.fragment.SalingJishouFragment;
import com.bm.maotouying.fragment.SendJishouFragment;
import com.bm.maotouying.fragment.ShenheJishouFragment;

import java.util.ArrayList;
import java.util.List;

/**
 * 我的 寄售商品
 */
public class JiShouGoodsActivity extends AppCompatActivity implements
		View.OnClickListener {

	private ImageView itemBack;
	private TextView itemTitle;

	private ViewPager vpFragment;
	/**
	 * Position in this list is the pager index used by every switch in the class.
	 */
	private List<Fragment> fragmentList;
	private LinearLayout llAll, llShenhe, llSend, llJianding, llSaling, llSaled;
	private TextView tvAll, tvShenhe, tvSaling, tvSend, tvJianding, tvSaled;
	private View vAll, vShenhe, vSaling, vSend, vJianding, vSaled;

	// 当前显示的页面类型
	private String showType = "all";

	/**
	 * Each tab is a LinearLayout holding a label TextView and an indicator View; the container
	 * receives the click, and the label and indicator are only restyled.
	 */
	private void assignViews() {
		itemBack = (ImageView) findViewById(R.id.item_back);
		itemTitle = (TextView) findViewById(R.id.item_title);
		llAll = (LinearLayout) findViewById(R.id.ll_all);
		tvAll = (TextView) findViewById(R.id.tv_all);
		vAll = findViewById(R.id.v_all);
		llShenhe = (LinearLayout) findViewById(R.id.ll_shenhe);
		tvShenhe = (TextView) findViewById(R.id.tv_shenhe);
		vShenhe = findViewById(R.id.v_shenhe);
		llSend = (LinearLayout) findViewById(R.id.ll_send);
		tvSend = (TextView) findViewById(R.id.tv_send);
		vSend = findViewById(R.id.v_send);
		llJianding = (LinearLayout) findViewById(R.id.ll_jianding);
		tvJianding = (TextView) findViewById(R.id.tv_jianding);
		vJianding = findViewById(R.id.v_jianding);
		llSaling = (LinearLayout) findViewById(R.id.ll_saling);
		tvSaling = (TextView) findViewById(R.id.tv_saling);
		vSaling = findViewById(R.id.v_saling);
		llSaled = (LinearLayout) findViewById(R.id.ll_saled);
		tvSaled = (TextView) findViewById(R.id.tv_saled);
		vSaled = findViewById(R.id.v_saled);

		vpFragment = (ViewPager) findViewById(R.id.vp_fragment);

		itemBack.setOnClickListener(this);
		llAll.setOnClickListener(this);
		llShenhe.setOnClickListener(this);
		llSend.setOnClickListener(this);
		llJianding.setOnClickListener(this);
		llSaling.setOnClickListener(this);
		llSaled.setOnClickListener(this);

		itemTitle.setText("寄售商品");
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_ji_shou_goods);
		assignViews();
		// The list must exist before initView fills it and before the adapter reads it.
		fragmentList = new ArrayList<Fragment>();
		initView();
	}

	private void initView() {

		fragmentList.add(new AllJishouFragment());
		fragmentList.add(new ShenheJishouFragment());
		fragmentList.add(new SendJishouFragment());
		fragmentList.add(new JiandingJishouFragment());
		fragmentList.add(new SalingJishouFragment());
		fragmentList.add(new SaledJishouFragment());

		vpFragment.setAdapter(new MyFragmentPagerAdapter(
				getSupportFragmentManager()));
		// ViewPager raises a limit below 1 to its default of 1, so the pages next to the current
		// one are still created and kept.
		vpFragment.setOffscreenPageLimit(0);
		// The listener is attached before setCurrentItem so that later page changes, tapped or
		// swiped, go through onPageSelected.
		vpFragment.setOnPageChangeListener(new MyPageChangeListener());
		vpFragment.setCurrentItem(0);

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ll_all:
			// showType changes only in onPageSelected, so this check skips a tap on the tab that
			// is already shown.
			if (!"all".equals(showType)) {
				vpFragment.setCurrentItem(0);
			}
			break;
		// The send tab maps to index 2, matching where SendJishouFragment sits in fragmentList.
		case R.id.ll_send:
			if (!"send".equals(showType)) {
				vpFragment.setCurrentItem(2);
			}
			break;
		case R.id.ll_jianding:
			if (!"jianding".equals(showType)) {
				vpFragment.setCurrentItem(3);
			}
			break;
		case R.id.ll_shenhe:
			if (!"shenhe".equals(showType)) {
				vpFragment.setCurrentItem(1);
			}
			break;
		case R.id.ll_saling:
			if (!"saling".equals(showType)) {
				vpFragment.setCurrentItem(4);
			}
			break;
		case R.id.ll_saled:
			if (!"saled".equals(showType)) {
				vpFragment.setCurrentItem(5);
			}
			break;
		case R.id.item_back:
			finish();
			break;
		}
	}

	// 将所有标签重置为未选中状态
	private void setView() {
		// Called first in onPageSelected, so every tab is reset to grey with its indicator hidden
		// before exactly one is highlighted.
		tvAll.setTextColor(getResources().getColor(R.color.text_black_light));
		tvShenhe.setTextColor(getResources().getColor(R.color.text_black_light));
		tvSaling.setTextColor(getResources().getColor(R.color.text_black_light));
		tvSend.setTextColor(getResources().getColor(R.color.text_black_light));
		tvJianding.setTextColor(getResources().getColor(
				R.color.text_black_light));
		tvSaled.setTextColor(getResources().getColor(R.color.text_black_light));
		vAll.setVisibility(View.INVISIBLE);
		vShenhe.setVisibility(View.INVISIBLE);
		vSaling.setVisibility(View.INVISIBLE);
		vSend.setVisibility(View.INVISIBLE);
		vJianding.setVisibility(View.INVISIBLE);
		vSaled.setVisibility(View.INVISIBLE);
	}

	class MyPageChangeListener implements ViewPager.OnPageChangeListener {
		public void onPageScrollStateChanged(int arg0) {

		}

		public void onPageScrolled(int position, float arg1, int arg2) {

		}

		/**
		 * Runs for both swipes and tab taps. Position 3, for example, turns the jianding label
		 * black, shows its indicator and sets showType to "jianding".
		 */
		public void onPageSelected(int position) {
			setView();
			if (position == 0) {
				tvAll.setTextColor(getResources().getColor(R.color.text_black));
				vAll.setVisibility(View.VISIBLE);
				showType = "all";
			} else if (position == 1) {
				tvShenhe.setTextColor(getResources().getColor(
						R.color.text_black));
				vShenhe.setVisibility(View.VISIBLE);
				showType = "shenhe";
			} else if (position == 2) {
				tvSend.setTextColor(getResources().getColor(R.color.text_black));
				vSend.setVisibility(View.VISIBLE);
				showType = "send";
			} else if (position == 3) {
				tvJianding.setTextColor(getResources().getColor(
						R.color.text_black));
				vJianding.setVisibility(View.VISIBLE);
				showType = "jianding";
			} else if (position == 4) {
				tvSaling.setTextColor(getResources()
						.getColor(R.color.text_black));
				vSaling.setVisibility(View.VISIBLE);
				showType = "saling";
			} else if (position == 5) {
				tvSaled.setTextColor(getResources().getColor(R.color.text_black));
				vSaled.setVisibility(View.VISIBLE);
				showType = "saled";
			}
		}
	}

	class MyFragmentPagerAdapter extends FragmentPagerAdapter {

		public MyFragmentPagerAdapter(FragmentManager fm) {
			super(fm);
		}

		/**
		 * FragmentPagerAdapter calls this only when the fragment manager holds no fragment for the
		 * position, and it returns the same instances created in initView.
		 */
		public Fragment getItem(int location) {
			return fragmentList.get(location);
		}

		/**
		 * Always six pages, one per tab.
		 */
		public int getCount() {
			return fragmentList.size();
		}
	}

}
