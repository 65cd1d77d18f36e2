/*
 * Shows the seller's orders split by stage into six tabs, each a fragment in a ViewPager under a
 * row of tab headers. Tapping a header moves the pager. The pager's onPageSelected then marks that
 * header as active and stores its name in showType, which onClick checks to skip a move to the
 * page already on screen. The order of fragmentList fixes the page positions, and onClick and
 * onPageSelected repeat those positions as literal numbers, so they must be kept in step with the
 * list.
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
import com.bm.maotouying.fragment.AllSalerOrderFragment;
import com.bm.maotouying.fragment.FinishSalerOrderFragment;
import com.bm.maotouying.fragment.GetSalerOrderFragment;
import com.bm.maotouying.fragment.JiandingSalerOrderFragment;
import com.bm.maotouying.fragment.PaySalerOrderFragment;
import com.bm.maotouying.fragment.SendSalerOrderFragment;

import java.util.ArrayList;
import java.util.List;

public class SalerOrderActivity extends AppCompatActivity implements View.OnClickListener {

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
    private ViewPager vpFragment;

    // 各个订单标签页的Fragment
    private List<Fragment> fragmentList;

    /**
     * Holds the name of the active tab: "all", "pay", "send", "jianding", "get" or "finish". It
     * starts as "all" because the pager opens on page 0, and only onPageSelected changes it.
     */
    private String showType = "all";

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
        vpFragment = ((ViewPager) findViewById(R.id.vp_fragment));

        // The back arrow and all six header rows go to onClick, which branches on the view id.
        itemBack.setOnClickListener(this);
        llAll.setOnClickListener(this);
        llPay.setOnClickListener(this);
        llSend.setOnClickListener(this);
        llJianding.setOnClickListener(this);
        llGet.setOnClickListener(this);
        llFinish.setOnClickListener(this);
        // This sets the screen title here, once the title view has been found.
        itemTitle.setText("卖家订单管理");
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_saler_order);
        // The layout must be set before assignViews looks up its views. The list must exist before
        // initView adds to it.
        assignViews();
        fragmentList = new ArrayList<>();
        initView();
    }

    private void initView() {
        // These six adds fix the positions 0 to 5 that onClick passes to setCurrentItem and that
        // onPageSelected tests.
        fragmentList.add(new AllSalerOrderFragment());
        fragmentList.add(new PaySalerOrderFragment());
        fragmentList.add(new SendSalerOrderFragment());
        fragmentList.add(new JiandingSalerOrderFragment());
        fragmentList.add(new GetSalerOrderFragment());
        fragmentList.add(new FinishSalerOrderFragment());
        // The adapter serves fragments straight from fragmentList, which is already complete at
        // this point.
        vpFragment.setAdapter(new MyFragmentPagerAdapter(getSupportFragmentManager()));
        // ViewPager treats any limit below 1 as 1, so one page on each side of the current one
        // stays loaded.
        vpFragment.setOffscreenPageLimit(0);
        // The listener is attached before the pager's page is set, so every later page change
        // updates the header styles.
        vpFragment.setOnPageChangeListener(new MyPageChangeListener());
        // 指定页面
        vpFragment.setCurrentItem(0);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.item_back:
                // The back arrow closes this screen.
                finish();
                break;
            // 全部订单
            case R.id.ll_all:
                // For example, if the "pay" tab is shown and the user taps the "all" header, the
                // pager goes to 0 and onPageSelected sets showType to "all". A second tap on that
                // header is then ignored.
                if (!"all".equals(showType)) {
                    vpFragment.setCurrentItem(0);
                }
                break;
            // 待支付
            case R.id.ll_pay:
                // Each header only moves the pager when its tab name differs from showType.
                if (!"pay".equals(showType)) {
                    vpFragment.setCurrentItem(1);
                }
                break;
            // 待发货
            case R.id.ll_send:
                if (!"send".equals(showType)) {
                    vpFragment.setCurrentItem(2);
                }
                break;
            // 待鉴定
            case R.id.ll_jianding:
                if (!"jianding".equals(showType)) {
                    vpFragment.setCurrentItem(3);
                }
                break;
            // 待收货
            case R.id.ll_get:
                if (!"get".equals(showType)) {
                    vpFragment.setCurrentItem(4);
                }
                break;
            // 已结束
            case R.id.ll_finish:
                if (!"finish".equals(showType)) {
                    // Index 5 is the last page, FinishSalerOrderFragment.
                    vpFragment.setCurrentItem(5);
                }
                break;
        }
    }

    /**
     * 点击事件时回复各个Title样式
     */
    private void setView() {
        // Puts all six headers back to the light colour with the underline hidden. The statements
        // cover every tab, though not in position order. onPageSelected then highlights a single
        // header.
        tvAll.setTextColor(getResources().getColor(R.color.text_black_light));
        tvPay.setTextColor(getResources().getColor(R.color.text_black_light));
        tvGet.setTextColor(getResources().getColor(R.color.text_black_light));
        tvSend.setTextColor(getResources().getColor(R.color.text_black_light));
        tvJianding.setTextColor(getResources().getColor(R.color.text_black_light));
        tvFinish.setTextColor(getResources().getColor(R.color.text_black_light));
        vAll.setVisibility(View.INVISIBLE);
        vPay.setVisibility(View.INVISIBLE);
        vGet.setVisibility(View.INVISIBLE);
        vSend.setVisibility(View.INVISIBLE);
        vJianding.setVisibility(View.INVISIBLE);
        vFinish.setVisibility(View.INVISIBLE);
    }

    /**
     * 定义FragmentPagerAdapter
     */
    class MyFragmentPagerAdapter extends FragmentPagerAdapter {
        public MyFragmentPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            // FragmentPagerAdapter only asks getItem for a fragment its FragmentManager does not
            // already hold for that position. The instances come from the list filled in initView.
            return fragmentList.get(position);
        }

        @Override
        public int getCount() {
            // The count follows the list, which holds six fragments.
            return fragmentList.size();
        }
    }

    /**
     * 定义页面改变监听器
     */
    class MyPageChangeListener implements ViewPager.OnPageChangeListener {
        /**
         * The interface requires this callback and onPageScrolled, but only onPageSelected does
         * any work.
         */
        @Override
        public void onPageScrollStateChanged(int arg0) {

        }

        @Override
        public void onPageScrolled(int arg0, float arg1, int arg2) {

        }

        @Override
        public void onPageSelected(int position) {
            // Clears all the headers first, so only the newly selected one ends up highlighted.
            setView();
            if (position == 0) {
                // The active header gets dark text and a visible underline. showType records it so
                // that onClick can ignore taps on this tab.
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
    }
}
