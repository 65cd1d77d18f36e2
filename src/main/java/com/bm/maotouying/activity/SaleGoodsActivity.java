/*
 * Shows the user's items for sale in five tabs, each one a fragment inside a ViewPager, with a row
 * of tab headers above it. Tapping a header moves the pager, and the pager's onPageSelected then
 * restyles the headers and records the current tab in showType. onClick reads showType to skip
 * moving to the page that is already shown. Tab positions are fixed by the order of fragmentList,
 * and the same indices are written out again in onClick and onPageSelected, so all three must
 * change together when tabs are added or reordered.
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
import com.bm.maotouying.fragment.AllSaleFragment;
import com.bm.maotouying.fragment.SaleOutFragment;
import com.bm.maotouying.fragment.SalingFragment;
import com.bm.maotouying.fragment.ShenheSaleFragment;
import com.bm.maotouying.fragment.XiajiaFragment;

import java.util.ArrayList;
import java.util.List;

public class SaleGoodsActivity extends AppCompatActivity implements View.OnClickListener {

    private ImageView itemBack;
    private TextView itemTitle;
    private LinearLayout llAll;
    private TextView tvAll;
    private View vAll;
    private LinearLayout llShenhe;
    private TextView tvShenhe;
    private View vShenhe;
    private LinearLayout llSaling;
    private TextView tvSaling;
    private View vSaling;
    private LinearLayout llSaleOut;
    private TextView tvSaleOut;
    private View vSaleOut;
    private LinearLayout llFinish;
    private TextView tvFinish;
    private View vFinish;
    private ViewPager vpFragment;

    // 各个标签页的Fragment
    private List<Fragment> fragmentList;

    /**
     * Names the selected tab: "all", "shenhe", "saling", "out" or "finish". It starts as "all" to
     * match page 0, where the pager starts, and only onPageSelected changes it.
     */
    private String showType = "all";

    private void assignViews() {
        itemBack = (ImageView) findViewById(R.id.item_back);
        itemTitle = (TextView) findViewById(R.id.item_title);
        llAll = (LinearLayout) findViewById(R.id.ll_all);
        tvAll = (TextView) findViewById(R.id.tv_all);
        vAll = findViewById(R.id.v_all);
        llShenhe = (LinearLayout) findViewById(R.id.ll_shenhe);
        tvShenhe = (TextView) findViewById(R.id.tv_shenhe);
        vShenhe = findViewById(R.id.v_shenhe);
        llSaling = (LinearLayout) findViewById(R.id.ll_saling);
        tvSaling = (TextView) findViewById(R.id.tv_saling);
        vSaling = findViewById(R.id.v_saling);
        llSaleOut = (LinearLayout) findViewById(R.id.ll_sale_out);
        tvSaleOut = (TextView) findViewById(R.id.tv_sale_out);
        vSaleOut = findViewById(R.id.v_sale_out);
        llFinish = (LinearLayout) findViewById(R.id.ll_finish);
        tvFinish = (TextView) findViewById(R.id.tv_finish);
        vFinish = findViewById(R.id.v_finish);
        vpFragment = ((ViewPager) findViewById(R.id.vp_fragment));

        // The back arrow and all five header rows share onClick, which tells them apart by view
        // id.
        itemBack.setOnClickListener(this);
        llAll.setOnClickListener(this);
        llShenhe.setOnClickListener(this);
        llSaling.setOnClickListener(this);
        llSaleOut.setOnClickListener(this);
        llFinish.setOnClickListener(this);
        // The title is set here, so it is filled in as soon as the views exist.
        itemTitle.setText("卖的商品");
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sale_goods);
        // assignViews needs the layout set on the line above. fragmentList is created before
        // initView fills it.
        assignViews();
        fragmentList = new ArrayList<>();
        initView();
    }

    private void initView() {
        // The order of these adds defines positions 0 to 4, which onClick and onPageSelected use
        // as literal numbers.
        fragmentList.add(new AllSaleFragment());
        fragmentList.add(new ShenheSaleFragment());
        fragmentList.add(new SalingFragment());
        fragmentList.add(new SaleOutFragment());
        fragmentList.add(new XiajiaFragment());
        // The adapter reads fragmentList directly, which is why the list is filled before the
        // adapter is set.
        vpFragment.setAdapter(new MyFragmentPagerAdapter(getSupportFragmentManager()));
        // ViewPager raises any limit below 1 up to 1, so the pages next to the current one are
        // still kept alive.
        vpFragment.setOffscreenPageLimit(0);
        // The listener is registered before the page is chosen, so later page changes always
        // restyle the headers.
        vpFragment.setOnPageChangeListener(new MyPageChangeListener());

        // 指定页面
        vpFragment.setCurrentItem(0);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.item_back:
                finish();
                break;
            // 全部
            case R.id.ll_all:
                // For example, with showType "saling", tapping the "all" header moves the pager to
                // 0, and onPageSelected then sets showType to "all". Tapping the same header again
                // does nothing.
                if (!"all".equals(showType)) {
                    vpFragment.setCurrentItem(0);
                }
                break;
            // 审核中
            case R.id.ll_shenhe:
                // Every header follows the same pattern: it only moves the pager when its tab name
                // differs from showType.
                if (!"shenhe".equals(showType)) {
                    vpFragment.setCurrentItem(1);
                }
                break;
            // 正在出售
            case R.id.ll_saling:
                if (!"saling".equals(showType)) {
                    vpFragment.setCurrentItem(2);
                }
                break;
            // 出售完成
            case R.id.ll_sale_out:
                if (!"out".equals(showType)) {
                    vpFragment.setCurrentItem(3);
                }
                break;
            // 审核失败/已下架
            case R.id.ll_finish:
                if (!"finish".equals(showType)) {
                    // Index 4 is the last of the five pages, XiajiaFragment.
                    vpFragment.setCurrentItem(4);
                }
                break;
        }
    }

    /**
     * 点击事件时回复各个Title样式
     */
    private void setView() {
        // Resets all five headers to the light colour with the underline hidden. onPageSelected
        // calls this and then highlights one header, so exactly one ends up active.
        tvAll.setTextColor(getResources().getColor(R.color.text_black_light));
        tvShenhe.setTextColor(getResources().getColor(R.color.text_black_light));
        tvSaling.setTextColor(getResources().getColor(R.color.text_black_light));
        tvSaleOut.setTextColor(getResources().getColor(R.color.text_black_light));
        tvFinish.setTextColor(getResources().getColor(R.color.text_black_light));
        vAll.setVisibility(View.INVISIBLE);
        vShenhe.setVisibility(View.INVISIBLE);
        vSaling.setVisibility(View.INVISIBLE);
        vSaleOut.setVisibility(View.INVISIBLE);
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
            // FragmentPagerAdapter only calls getItem when its FragmentManager has no fragment for
            // that position yet. The instance it gets back comes from the list built in initView.
            return fragmentList.get(position);
        }

        @Override
        public int getCount() {
            // The count follows the list, which holds five fragments after initView.
            return fragmentList.size();
        }
    }

    /**
     * 定义页面改变监听器
     */
    class MyPageChangeListener implements ViewPager.OnPageChangeListener {
        /**
         * The interface requires this method and onPageScrolled; only onPageSelected does any
         * work.
         */
        @Override
        public void onPageScrollStateChanged(int arg0) {

        }

        @Override
        public void onPageScrolled(int arg0, float arg1, int arg2) {

        }

        @Override
        public void onPageSelected(int position) {
            // Clears every header before highlighting the new one, so the previous tab loses its
            // highlight.
            setView();
            if (position == 0) {
                // Selected header: dark text plus a visible underline view. showType is updated so
                // onClick can ignore taps on this tab.
                tvAll.setTextColor(getResources().getColor(R.color.text_black));
                vAll.setVisibility(View.VISIBLE);
                showType = "all";
            } else if (position == 1) {
                tvShenhe.setTextColor(getResources().getColor(R.color.text_black));
                vShenhe.setVisibility(View.VISIBLE);
                showType = "shenhe";
            } else if (position == 2) {
                tvSaling.setTextColor(getResources().getColor(R.color.text_black));
                vSaling.setVisibility(View.VISIBLE);
                showType = "saling";
            } else if (position == 3) {
                tvSaleOut.setTextColor(getResources().getColor(R.color.text_black));
                vSaleOut.setVisibility(View.VISIBLE);
                showType = "out";
            } else if (position == 4) {
                tvFinish.setTextColor(getResources().getColor(R.color.text_black));
                vFinish.setVisibility(View.VISIBLE);
                showType = "finish";
            }
        }
    }
}
