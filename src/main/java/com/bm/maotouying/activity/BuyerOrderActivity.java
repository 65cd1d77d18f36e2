/*
 * Hosts the buyer's order screen: six order fragments in a ViewPager, with a matching row of tabs
 * where each tab is a text label plus an indicator view. initView builds the fragments once, in
 * the fixed order all, pay, send, jianding, get, finish, and every other method reaches them by
 * that index. A tab click only asks the pager to change page. The page-change listener then
 * restyles the tabs and records the page in showType, which the click handler reads to ignore taps
 * on the tab already shown. A new intent refreshes the first two fragments.
 */
package com.bm.maotouying.activity;

import android.content.Intent;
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
import com.bm.maotouying.fragment.AllBuyerOrderFragment;
import com.bm.maotouying.fragment.FinishBuyerOrderFragment;
import com.bm.maotouying.fragment.GetBuyerOrderFragment;
import com.bm.maotouying.fragment.JiandingBuyerOrderFragment;
import com.bm.maotouying.fragment.PayBuyerOrderFragment;
import com.bm.maotouying.fragment.SendBuyerOrderFragment;

import java.util.ArrayList;
import java.util.List;

public class BuyerOrderActivity extends AppCompatActivity implements View.OnClickListener {
    private ImageView itemBack;
    private TextView itemTitle;
    private LinearLayout llAll;
    private TextView tvAll;
    private View vAll;
    private LinearLayout llPay;
    private TextView tvPay;
    private View vPay;
    private LinearLayout llSend;
    private TextView tvSend;
    private View vSend;
    private LinearLayout llJianding;
    private TextView tvJianding;
    private View vJianding;
    private LinearLayout llGet;
    private TextView tvGet;
    private View vGet;
    private LinearLayout llFinish;
    private TextView tvFinish;
    private View vFinish;
    /**
     * Fragment instances in pager order. onNewIntent, onClick and onPageSelected all rely on these
     * index positions, so reordering initView breaks all three.
     */
    private List<Fragment> fragmentList;
    private MyFragmentPagerAdapter myFragmentPagerAdapter;
    private ViewPager vpFragment;

    /**
     * Only onPageSelected updates this; it starts as "all" to match page 0.
     */
    private String showType = "all";    // 显示哪个fragment (all, pay, send, jianding, get, finish)

    /**
     * Binds the tab and pager views, and registers this activity as the click listener for the
     * back button and all six tabs. It must run after setContentView, because the lookups read
     * that layout.
     */
    private void assignViews() {
        itemBack = (ImageView) findViewById(R.id.item_back);
        itemTitle = (TextView) findViewById(R.id.item_title);
        llAll = (LinearLayout) findViewById(R.id.ll_all);
        tvAll = (TextView) findViewById(R.id.tv_all);
        vAll = findViewById(R.id.v_all);
        llPay = (LinearLayout) findViewById(R.id.ll_pay);
        tvPay = (TextView) findViewById(R.id.tv_pay);
        vPay = findViewById(R.id.v_pay);
        llSend = (LinearLayout) findViewById(R.id.ll_send);
        tvSend = (TextView) findViewById(R.id.tv_send);
        vSend = findViewById(R.id.v_send);
        llJianding = (LinearLayout) findViewById(R.id.ll_jianding);
        tvJianding = (TextView) findViewById(R.id.tv_jianding);
        vJianding = findViewById(R.id.v_jianding);
        llGet = (LinearLayout) findViewById(R.id.ll_get);
        tvGet = (TextView) findViewById(R.id.tv_get);
        vGet = findViewById(R.id.v_get);
        llFinish = (LinearLayout) findViewById(R.id.ll_finish);
        tvFinish = (TextView) findViewById(R.id.tv_finish);
        vFinish = findViewById(R.id.v_finish);
        vpFragment = (ViewPager) findViewById(R.id.vp_fragment);


        // onClick's switch handles exactly these seven ids.
        itemBack.setOnClickListener(this);
        llAll.setOnClickListener(this);
        llPay.setOnClickListener(this);
        llSend.setOnClickListener(this);
        llJianding.setOnClickListener(this);
        llGet.setOnClickListener(this);
        llFinish.setOnClickListener(this);


        itemTitle.setText("买家订单管理");
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout has to be set before init, since assignViews finds its views in it.
        setContentView(R.layout.activity_buyer_order);
        init();
    }

    private void init() {
        assignViews();
        // The list is created before initView fills it. The adapter set in initView reads this
        // same field, so the list must not be replaced afterwards.
        fragmentList = new ArrayList<>();
        initView();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Refreshes the pay fragment (index 1) and then the all fragment (index 0). The casts hold
        // only while initView adds fragments in that order, and they assume onCreate has already
        // filled the list.
        PayBuyerOrderFragment payBuyerOrderFragment = (PayBuyerOrderFragment) fragmentList.get(1);
        payBuyerOrderFragment.refresh();
        AllBuyerOrderFragment allBuyerOrderFragment = (AllBuyerOrderFragment) fragmentList.get(0);
        allBuyerOrderFragment.refresh();
    }

    private void initView() {
        fragmentList.add(new AllBuyerOrderFragment());
        fragmentList.add(new PayBuyerOrderFragment());
        fragmentList.add(new SendBuyerOrderFragment());
        fragmentList.add(new JiandingBuyerOrderFragment());
        fragmentList.add(new GetBuyerOrderFragment());
        fragmentList.add(new FinishBuyerOrderFragment());
        // The adapter is created after all six fragments are added, so its count is six from the
        // start.
        myFragmentPagerAdapter = new MyFragmentPagerAdapter(getSupportFragmentManager());
        vpFragment.setAdapter(myFragmentPagerAdapter);
        vpFragment.setOffscreenPageLimit(0);
        // The listener is attached before setCurrentItem, so any selection the pager reports from
        // here on restyles the tabs.
        vpFragment.setOnPageChangeListener(new MyPageChangeListener());
        vpFragment.setCurrentItem(0);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ll_all:
                // Example: tapping pay while showType is "all" moves the pager to page 1.
                // onPageSelected then sets showType to "pay", so a second tap on pay does nothing.
                // Swipes and taps both end up in that listener, so the tabs never drift from the
                // page.
                if (!"all".equals(showType))
                    vpFragment.setCurrentItem(0);
                break;
            case R.id.ll_pay:
                if (!"pay".equals(showType))
                    vpFragment.setCurrentItem(1);
                break;
            case R.id.ll_send:
                if (!"send".equals(showType))
                    vpFragment.setCurrentItem(2);
                break;
            case R.id.ll_jianding:
                if (!"jianding".equals(showType))
                    vpFragment.setCurrentItem(3);
                break;
            case R.id.ll_get:
                if (!"get".equals(showType))
                    vpFragment.setCurrentItem(4);
                break;
            case R.id.ll_finish:
                if (!"finish".equals(showType))
                    vpFragment.setCurrentItem(5);
                break;
            // The back arrow closes the activity and does not change pages.
            case R.id.item_back:
                finish();
                break;
        }

    }

    /**
     * Serves the prebuilt fragments from fragmentList by position. The page count follows the list
     * size, which is six after initView.
     */
    class MyFragmentPagerAdapter extends FragmentPagerAdapter {
        public MyFragmentPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            return fragmentList.get(position);
        }

        @Override
        public int getCount() {
            return fragmentList.size();
        }
    }

    class MyPageChangeListener implements ViewPager.OnPageChangeListener {

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

        }

        @Override
        public void onPageSelected(int position) {
            // Resets every tab through setView first, so exactly one tab ends up highlighted. A
            // position outside 0 to 5 would leave all tabs unhighlighted and showType unchanged.
            setView();
            if (position == 0) {
                tvAll.setTextColor(getResources().getColor(R.color.text_black));
                vAll.setVisibility(View.VISIBLE);
                showType = "all";
            } else if (position == 1) {
                tvPay.setTextColor(getResources().getColor(R.color.text_black));
                vPay.setVisibility(View.VISIBLE);
                showType = "pay";
            } else if (position == 2) {
                tvSend.setTextColor(getResources().getColor(R.color.text_black));
                vSend.setVisibility(View.VISIBLE);
                showType = "send";
            } else if (position == 3) {
                tvJianding.setTextColor(getResources().getColor(R.color.text_black));
                vJianding.setVisibility(View.VISIBLE);
                showType = "jianding";
            } else if (position == 4) {
                tvGet.setTextColor(getResources().getColor(R.color.text_black));
                vGet.setVisibility(View.VISIBLE);
                showType = "get";
            } else if (position == 5) {
                tvFinish.setTextColor(getResources().getColor(R.color.text_black));
                vFinish.setVisibility(View.VISIBLE);
                showType = "finish";
            }
        }

        @Override
        public void onPageScrollStateChanged(int state) {

        }

    }

    /**
     * Puts every tab into the unselected state: light text color and a hidden indicator.
     * INVISIBLE, unlike GONE, keeps each indicator's space in the layout, so the tab row does not
     * shift when the selection moves.
     */
    private void setView() {
        tvAll.setTextColor(getResources().getColor(R.color.text_black_light));
        tvPay.setTextColor(getResources().getColor(R.color.text_black_light));
        tvSend.setTextColor(getResources().getColor(R.color.text_black_light));
        tvJianding.setTextColor(getResources().getColor(R.color.text_black_light));
        tvGet.setTextColor(getResources().getColor(R.color.text_black_light));
        tvFinish.setTextColor(getResources().getColor(R.color.text_black_light));
        vAll.setVisibility(View.INVISIBLE);
        vPay.setVisibility(View.INVISIBLE);
        vSend.setVisibility(View.INVISIBLE);
        vJianding.setVisibility(View.INVISIBLE);
        vGet.setVisibility(View.INVISIBLE);
        vFinish.setVisibility(View.INVISIBLE);
    }

}
