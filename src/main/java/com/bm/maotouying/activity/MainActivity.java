/*
 * Main screen with a bottom tab bar and two content areas. The fl_content_home frame holds one of
 * four tab fragments, swapped in by replace transactions. The ll_shaihuo panel holds a ViewPager
 * of four more fragments, with clickable titles and underline images. onClick switches which area
 * is visible. The shaihuo and my tabs, and the tv_woyaoshaihuo button, require a stored userid;
 * without one they open LoginActivity and put a class into the static Char.cls. Startup also logs
 * into the Hyphenate chat client when a userid exists. Annotated HTTP callbacks cache profile
 * fields in SpUtils, and back must be pressed twice to exit.
 */
package com.bm.maotouying.activity;

import android.content.Intent;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.ViewPager;
import android.support.v4.view.ViewPager.OnPageChangeListener;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.pc.ioc.inject.InjectHttpErr;
import com.android.pc.ioc.inject.InjectHttpOk;
import com.android.pc.ioc.internet.ResponseEntity;
import com.bm.maotouying.R;
import com.bm.maotouying.app.AppManager;
import com.bm.maotouying.fragment.FaBuFragment;
import com.bm.maotouying.fragment.FenLeiFragment;
import com.bm.maotouying.fragment.GuanZhuFragment;
import com.bm.maotouying.fragment.MaijiaxiuFragment;
import com.bm.maotouying.fragment.MainFragment;
import com.bm.maotouying.fragment.MyFragment;
import com.bm.maotouying.fragment.QiugouFragment;
import com.bm.maotouying.fragment.TuiJianFragment;
import com.bm.maotouying.util.Constants;
import com.bm.maotouying.util.Constants.Char;
import com.bm.maotouying.util.ProviderUtil;
import com.bm.maotouying.util.SpUtils;
import com.bm.maotouying.util.ToastUtil;
import com.bm.maotouying.util.Tools;
import com.hyphenate.EMCallBack;
import com.hyphenate.chat.EMClient;
import com.hyphenate.easeui.ui.EaseConversationListFragment;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MainActivity extends FragmentActivity implements
		OnClickListener {

	Handler mHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 0:

				break;
			case 1:
				break;
			}
		}
	};

	// 返回键
	private boolean isBackPressed = false;

	private FrameLayout fl_content_home;
	private ViewPager pagerShaihuo;

	/**
	 * Bottom-tab fragments in tab order: index 0 main, 1 fenlei, 2 fabu, 3 my. onClick picks them
	 * by these fixed indices.
	 */
	private List<Fragment> fragments;
	private List<TextView> titleS;// 标题文字
	private List<ImageView> titleUnderLines;// 标题下面的小短横线
	private int currentPagePosion;// 当前页面位置
	private TextView tv_tab_main, tv_tab_fenlei, tv_tab_shaihuo, tv_tab_my;
	private RelativeLayout rl_tab_fabu;// 发布的布局
	private ImageView iv_tab_fabu;// 中间的发布布局的图标
	private LinearLayout ll_shaihuo;
	/**
	 * Pages of pagerShaihuo. Their order must match titleS and titleUnderLines, because the same
	 * index selects the page, its title and its underline.
	 */
	private List<Fragment> shaihuoFragments;
	private TextView tvTuijian, tvGuanzhu, tvMaijiaxiu, tvQiugou,
			tvWoyaoshaihuo;
	private ImageView ivTuijian, ivGuanzhu, ivMaijiaxiu, ivQiugou;
	private TextView tv_woyaoshaihuo;
	private LinearLayout linTuijian, linGuanzhu, linMaijiaxiu, linQiugou;
	FragmentManager supportFragmentManager;
	private EaseConversationListFragment conversationListFragment;

	/**
	 * Must run after setContentView. Its fields are read by initViewPager, so onCreate calls it
	 * first.
	 */
	private void assignViews() {
		// 我要晒货
		tvWoyaoshaihuo = (TextView) findViewById(R.id.tv_woyaoshaihuo);
		linTuijian = (LinearLayout) findViewById(R.id.lin_tuijian);
		tvTuijian = (TextView) findViewById(R.id.tv_tuijian);
		ivTuijian = (ImageView) findViewById(R.id.iv_tuijian);
		linGuanzhu = (LinearLayout) findViewById(R.id.lin_guanzhu);
		tvGuanzhu = (TextView) findViewById(R.id.tv_guanzhu);
		ivGuanzhu = (ImageView) findViewById(R.id.iv_guanzhu);
		linMaijiaxiu = (LinearLayout) findViewById(R.id.lin_maijiaxiu);
		tvMaijiaxiu = (TextView) findViewById(R.id.tv_maijiaxiu);
		ivMaijiaxiu = (ImageView) findViewById(R.id.iv_maijiaxiu);
		linQiugou = (LinearLayout) findViewById(R.id.lin_qiugou);
		tvQiugou = (TextView) findViewById(R.id.tv_qiugou);
		ivQiugou = (ImageView) findViewById(R.id.iv_qiugou);
		// ViewPager
		pagerShaihuo = (ViewPager) findViewById(R.id.pager_shaihuo);
		fl_content_home = (FrameLayout) findViewById(R.id.fl_content_home);
		ll_shaihuo = (LinearLayout) findViewById(R.id.ll_shaihuo);

		// With a userid, opens AddShowGoodsActivity. Otherwise it stores ShangjiaXiangqingActivity
		// in Char.cls, opens LoginActivity and shows a toast.
		tvWoyaoshaihuo.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if (!"".equals(userid)) {
					startActivity(new Intent(MainActivity.this, AddShowGoodsActivity.class));
				} else {
					Constants.Char.cls = ShangjiaXiangqingActivity.class;
					Intent intent = new Intent(MainActivity.this, LoginActivity.class);
					startActivity(intent);
					ToastUtil.showToast(MainActivity.this,"您还未登录，请先登录！");
				}
			}
		});

	}

	private ProviderUtil providerUtil;
	/**
	 * Empty string means not logged in; each login check compares against "". It is read in
	 * onCreate and re-read in every onResume, so returning from LoginActivity updates the checks.
	 */
	private String userid = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Order matters here. init needs the inflated layout and creates the fragments and
		// supportFragmentManager that onClick uses. assignViews must run before initViewPager,
		// which puts its views into lists.
		setContentView(R.layout.act_main);
		providerUtil = new ProviderUtil(this);
		userid = (String) SpUtils.get(this, "userid", "");
		titleS = new ArrayList<TextView>();
		titleUnderLines = new ArrayList<ImageView>();
		// Reads the preference again rather than using userid. The chat login is attempted only
		// when a userid is stored.
		if (!"".equals(SpUtils.get(this, "userid", ""))) {
			dengluhuanxin();
		}
		init();
		assignViews();
		initViewPager();
	}

	private void initViewPager() {
		shaihuoFragments = new ArrayList<Fragment>();
		shaihuoFragments.add(new TuiJianFragment());// 推荐
		shaihuoFragments.add(new GuanZhuFragment());// 关注
		shaihuoFragments.add(new MaijiaxiuFragment());// 买家秀
		shaihuoFragments.add(new QiugouFragment());// 求购

		// Replaces the empty lists made in onCreate with lists of the views found by assignViews.
		titleS = new ArrayList<TextView>();
		titleS.add(tvTuijian);
		titleS.add(tvGuanzhu);
		titleS.add(tvMaijiaxiu);
		titleS.add(tvQiugou);

		titleUnderLines = new ArrayList<ImageView>();
		titleUnderLines.add(ivTuijian);
		titleUnderLines.add(ivGuanzhu);
		titleUnderLines.add(ivMaijiaxiu);
		titleUnderLines.add(ivQiugou);
		pagerShaihuo.setAdapter(new MyFragmentPagerAdapter(
				getSupportFragmentManager()));
		// Keeps one page on each side of the current page alive in the ViewPager.
		pagerShaihuo.setOffscreenPageLimit(1);
		pagerShaihuo.setOnPageChangeListener(new MyPageChangeListener());
		// Each title's tag holds its Integer index. A click unboxes the tag and jumps the pager to
		// that page. For example, tapping tvQiugou (tag 3) selects page 3, and onPageSelected then
		// updates the underlines.
		for (int i = 0; i < titleS.size(); i++) {
			titleS.get(i).setTag(i);
			titleS.get(i).setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					currentPagePosion = (int) v.getTag();
					pagerShaihuo.setCurrentItem(currentPagePosion);
				}
			});
		}
	}

	/**
	 * Serves the prebuilt instances from shaihuoFragments instead of creating new ones.
	 * FragmentPagerAdapter calls getItem only for a position whose fragment is not already in the
	 * manager.
	 */
	class MyFragmentPagerAdapter extends FragmentPagerAdapter {

		public MyFragmentPagerAdapter(FragmentManager fm) {
			super(fm);
		}

		@Override
		public Fragment getItem(int position) {
			return shaihuoFragments.get(position);
		}

		@Override
		public int getCount() {
			return shaihuoFragments.size();
		}

	}

	class MyPageChangeListener implements OnPageChangeListener {

		@Override
		public void onPageScrollStateChanged(int arg0) {

		}

		@Override
		public void onPageScrolled(int arg0, float arg1, int arg2) {

		}

		/**
		 * Records the new page and redraws the title colours and underlines, whether the change
		 * came from a swipe or a title tap.
		 */
		@Override
		public void onPageSelected(int arg0) {
			currentPagePosion = arg0;
			setCurrentTitleUnderLine();
		}

	}

	/**
	 * Logs into the EMClient with the phone and password stored in SpUtils. Each key has a default
	 * if it is absent.
	 */
	private void dengluhuanxin() {
		EMClient.getInstance().login((String) SpUtils.get(this, "user_phone", "1111"),
				(String) SpUtils.get(this, "user_pwd", "1111"),
				new EMCallBack() {// 回调
					@Override
					public void onSuccess() {
						// The EMCallBack may run off the main thread, so both outcomes are posted
						// through runOnUiThread to mHandler: what=0 for success, 1 for error.
						runOnUiThread(new Runnable() {
							public void run() {
								mHandler.sendEmptyMessage(0);
							}
						});
					}

					@Override
					public void onProgress(int progress, String status) {

					}

					@Override
					public void onError(int code, String message) {
						runOnUiThread(new Runnable() {
							public void run() {
								mHandler.sendEmptyMessage(1);
							}
						});
					}
				});

	}

	private void init() {
		// Registers this activity with AppManager, whose appExit is called on the second back
		// press.
		AppManager.getAppManager().addActivity(this);
		tv_tab_main = (TextView) findViewById(R.id.tv_tab_main);
		tv_tab_fenlei = (TextView) findViewById(R.id.tv_tab_fenlei);
		rl_tab_fabu = (RelativeLayout) findViewById(R.id.rl_tab_fabu);
		iv_tab_fabu = (ImageView) findViewById(R.id.iv_tab_fabu);
		tv_tab_shaihuo = (TextView) findViewById(R.id.tv_tab_shaihuo);
		tv_tab_my = (TextView) findViewById(R.id.tv_tab_my);
		tv_tab_main.setOnClickListener(this);
		tv_tab_fenlei.setOnClickListener(this);
		rl_tab_fabu.setOnClickListener(this);
		tv_tab_shaihuo.setOnClickListener(this);
		tv_tab_my.setOnClickListener(this);

		fragments = new ArrayList<Fragment>();
		fragments.add(new MainFragment());// 首页
		fragments.add(new FenLeiFragment());// 分类
		fragments.add(new FaBuFragment());// 发布
		fragments.add(new MyFragment());// 我的
		supportFragmentManager = this.getSupportFragmentManager();
		// Shows the main fragment on start, matching the main tab.
		FragmentTransaction trasction = supportFragmentManager.beginTransaction();
		trasction.replace(R.id.fl_content_home, fragments.get(0));
		trasction.commit();
	}

	/**
	 * Stores the top edge of the window's visible display frame, in pixels, in the shared static
	 * Char.top. It is refreshed each time window focus changes.
	 */
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
		Rect rect = new Rect();
		getWindow().getDecorView().getWindowVisibleDisplayFrame(rect);
		Char.top = rect.top;
	};

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Consumes every back key-down and returns true, so the activity is not finished here.
		// Exiting happens only through doublePressBackToast.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
			doublePressBackToast();
			return true;
		} else
			return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Re-reads the login state on every resume. initProvider runs only when Tools.isNull
		// reports the id as set.
		userid = (String) SpUtils.get(this, "userid", "");
		if (!Tools.isNull(userid)) {
			providerUtil.initProvider(this);
		}
	}

	@Override
	public void onClick(View v) {
		// A transaction is begun for every click but is committed only in the branches that
		// replace a fragment.
		FragmentTransaction trasction = supportFragmentManager.beginTransaction();
		switch (v.getId()) {
		case R.id.tv_tab_main:
			setMainTab();
			trasction.replace(R.id.fl_content_home, fragments.get(0));
			trasction.commit();
			// A new main-thread Handler runs the visibility switch 100 ms after the commit. It
			// shows the fragment frame and hides the shaihuo panel.
			new Handler().postDelayed(new Runnable() {

				@Override
				public void run() {
					fl_content_home.setVisibility(View.VISIBLE);
					ll_shaihuo.setVisibility(View.GONE);
				}
			}, 100);
			break;

		case R.id.tv_tab_fenlei:
			setShengChengTab();
			trasction.replace(R.id.fl_content_home, fragments.get(1));
			trasction.commit();
			new Handler().postDelayed(new Runnable() {

				@Override
				public void run() {
					fl_content_home.setVisibility(View.VISIBLE);
					ll_shaihuo.setVisibility(View.GONE);
				}
			}, 100);
			break;
		case R.id.rl_tab_fabu:
			setFaBuTab();
			trasction.replace(R.id.fl_content_home, fragments.get(2));
			trasction.commit();
			new Handler().postDelayed(new Runnable() {

				@Override
				public void run() {
					fl_content_home.setVisibility(View.VISIBLE);
					ll_shaihuo.setVisibility(View.GONE);
				}
			}, 100);
			break;
		case R.id.tv_tab_shaihuo:

			// The shaihuo tab commits no transaction; it only toggles visibility so the ViewPager
			// panel covers the content area. Without a userid it opens LoginActivity and stores
			// MainActivity in Char.cls.
			if (!"".equals(userid)) {
				setGouWuCheTab();
				ll_shaihuo.setVisibility(View.VISIBLE);
				fl_content_home.setVisibility(View.GONE);
			} else {
				Class afterLoginCls = MainActivity.class;
				Char.cls = afterLoginCls;
				Intent intent = new Intent(this, LoginActivity.class);
				startActivity(intent);
				ToastUtil.showToast(getApplicationContext(), "您还未登录，请先登录！");
			}
			break;
		case R.id.tv_tab_my:
			if (!"".equals(userid)) {
				setMyTab();
				trasction.replace(R.id.fl_content_home, fragments.get(3));
				trasction.commit();
			} else {
				Class afterLoginCls = MainActivity.class;
				Char.cls = afterLoginCls;
				Intent intent = new Intent(this, LoginActivity.class);
				startActivity(intent);
				ToastUtil.showToast(getApplicationContext(), "您还未登录，请先登录！");
			}
			// Posted in both branches, so even when the user is sent to login, the fragment frame
			// is shown again after 100 ms.
			new Handler().postDelayed(new Runnable() {

				@Override
				public void run() {
					fl_content_home.setVisibility(View.VISIBLE);
					ll_shaihuo.setVisibility(View.GONE);
				}
			}, 100);
			break;
		default:
			break;
		}
	}

	/**
	 * Each set*Tab method first calls setBottomTab to reset all tabs to their unselected look,
	 * then highlights its own tab.
	 */
	private void setMainTab() {
		setBottomTab();
		tv_tab_main.setTextColor(getResources().getColor(
				R.color.color_text_green));
		tv_tab_main.setCompoundDrawablesWithIntrinsicBounds(0,
				R.drawable.tab_main_click, 0, 0);
	}

	private void setShengChengTab() {
		setBottomTab();
		tv_tab_fenlei.setTextColor(getResources().getColor(
                R.color.color_text_green));
		tv_tab_fenlei.setCompoundDrawablesWithIntrinsicBounds(0,
				R.drawable.tab_fenlei_click, 0, 0);
	}

	private void setFaBuTab() {
		setBottomTab();
		iv_tab_fabu.setImageResource(R.drawable.tab_fabu);
	}

	private void setGouWuCheTab() {
		setBottomTab();
		tv_tab_shaihuo.setTextColor(getResources().getColor(
				R.color.color_text_green));
		tv_tab_shaihuo.setCompoundDrawablesWithIntrinsicBounds(0,
				R.drawable.tab_shaihuo_click, 0, 0);
	}

	private void setMyTab() {
		setBottomTab();
		tv_tab_my.setTextColor(getResources()
				.getColor(R.color.color_text_green));
		tv_tab_my.setCompoundDrawablesWithIntrinsicBounds(0,
				R.drawable.tab_my_click, 0, 0);
	}

	private void setBottomTab() {
		tv_tab_main.setTextColor(getResources().getColor(R.color.color_gray));
		tv_tab_main.setCompoundDrawablesWithIntrinsicBounds(0,
				R.drawable.tab_main_no, 0, 0);

		tv_tab_fenlei.setTextColor(getResources().getColor(R.color.color_gray));
		tv_tab_fenlei.setCompoundDrawablesWithIntrinsicBounds(0,
				R.drawable.tab_fenlei_no, 0, 0);

		iv_tab_fabu.setImageResource(R.drawable.tab_fabu);

		tv_tab_shaihuo.setTextColor(getResources().getColor(R.color.color_gray));
		tv_tab_shaihuo.setCompoundDrawablesWithIntrinsicBounds(0,
				R.drawable.tab_shaihuo_no, 0, 0);

		tv_tab_my.setTextColor(getResources().getColor(R.color.color_gray));
		tv_tab_my.setCompoundDrawablesWithIntrinsicBounds(0,
				R.drawable.tab_my_no, 0, 0);
	}

	// 两次点击按钮退出应用程序
	private void doublePressBackToast() {
		// First press sets the flag and shows a toast. A second press while the flag is set calls
		// appExit. Every call posts a 3000 ms reset, so presses at 0 s and 2 s exit, while presses
		// at 0 s and 4 s only show the toast again.
		if (!isBackPressed) {
			isBackPressed = true;
			ToastUtil.showToast(getApplicationContext(), "再次点击返回退出程序");
		} else {
			AppManager.getAppManager().appExit();
		}
		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				isBackPressed = false;
			}
		}, 3000);
	}

	/**
	 * Loops over all indices. The index equal to currentPagePosion gets black text and a visible
	 * underline; the others get grey text and INVISIBLE underlines, so the row layout does not
	 * shift. For example, position 2 highlights tvMaijiaxiu.
	 */
	private void setCurrentTitleUnderLine() {
		for (int i = 0; i < titleUnderLines.size(); i++) {
			if (i == currentPagePosion) {
				titleS.get(i).setTextColor(getResources().getColor(R.color.text_black));
				titleUnderLines.get(i).setVisibility(View.VISIBLE);
			} else {
				titleS.get(i).setTextColor(getResources().getColor(R.color.text_sgrey));
				titleUnderLines.get(i).setVisibility(View.INVISIBLE);
			}
		}
	}

	// 请求成功回调
	@InjectHttpOk
	public void ok(ResponseEntity re) {
		// Handles only requests with status 0 and key 10. Every other status or key is ignored.
		int resultStatus = re.getStatus();
		switch (resultStatus) {
		case 0:
			int key = re.getKey();
			String content = re.getContentAsString();
			switch (key) {
			case 10:
				try {
					JSONObject jo = new JSONObject(content);
					// optString returns "" for a missing field, so a missing status simply fails
					// the "0" check.
					String status = jo.optString("status");
					if (status != null) {
						if ("0".equals(status)) {
							JSONArray array = jo.optJSONArray("data");
							// Uses the first element of the data array. Its mobile value prefixes
							// the keys, so mobile 123 stores "123avatar" and "123nickname".
							String avatar = array.optJSONObject(0).optString(
									"avatar");
							String nickname = array.optJSONObject(0).optString(
									"user_name");
							String phoneNum = array.optJSONObject(0).optString(
									"mobile");
							SpUtils.put(MainActivity.this, phoneNum + "avatar", avatar);
							SpUtils.put(MainActivity.this, phoneNum + "nickname", nickname);
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				break;
			}
			break;
		}
	}

	// 请求失败回调
	@InjectHttpErr
	public void err(ResponseEntity entry) {
		// The same generic error toast is shown for every failed request, whatever its key.
		ToastUtil.showToast(getApplicationContext(), R.string.error_text);
	}

}
