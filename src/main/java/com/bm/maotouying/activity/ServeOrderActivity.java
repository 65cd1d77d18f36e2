/*
 * Shows purchased service orders on three swipeable pages: all, in use and finished. Each tab row
 * selects its page in the ViewPager. The page-change listener restyles the tabs and records
 * showType, which onClick uses to skip a tab that is already selected. Positions 0, 1 and 2 match
 * the order in which initView adds the fragments.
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
import com.bm.maotouying.fragment.AllServeFragment;
import com.bm.maotouying.fragment.FinishServeFragment;
import com.bm.maotouying.fragment.UsingServeFragment;

import java.util.ArrayList;
import java.util.List;

/**
 * 已购服务订单
 */
public class ServeOrderActivity extends AppCompatActivity implements View.OnClickListener {

    private ImageView itemBack;
    private TextView itemTitle;
    private LinearLayout llAll;
    private TextView tvAll;
    private View vAll;
    private LinearLayout llUsing;
    private TextView tvUsing;
    private View vUsing;
    private LinearLayout llFinish;
    private TextView tvFinish;
    private View vFinish;
    private ViewPager vpFragment;
    private List<Fragment> fragmentList;
    /**
     * Holds "all", "using" or "finish", matching pages 0, 1 and 2. It changes only in
     * onPageSelected.
     */
    private String showType = "all";

    /**
     * Must run after setContentView. It wires the back icon and the three tab rows to onClick and
     * sets the fixed title.
     */
    private void assignViews() {
        itemBack = (ImageView)findViewById(R.id.item_back);
        itemTitle = (TextView)findViewById(R.id.item_title);
        llAll = (LinearLayout)findViewById(R.id.ll_all);
        tvAll = (TextView)findViewById(R.id.tv_all);
        vAll = findViewById(R.id.v_all);
        llUsing = (LinearLayout)findViewById(R.id.ll_using);
        tvUsing = (TextView)findViewById(R.id.tv_using);
        vUsing = findViewById(R.id.v_using);
        llFinish = (LinearLayout)findViewById(R.id.ll_finish);
        tvFinish = (TextView)findViewById(R.id.tv_finish);
        vFinish = findViewById(R.id.v_finish);
        vpFragment = (ViewPager)findViewById(R.id.vp_fragment);
        itemBack.setOnClickListener(this);
        llAll.setOnClickListener(this);
        llUsing.setOnClickListener(this);
        llFinish.setOnClickListener(this);

        itemTitle.setText("已购服务订单");
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_serve_order);
        assignViews();

        fragmentList = new ArrayList<>();

        initView();

    }

    /**
     * The fragments must be added before the adapter is set, because getCount reads
     * fragmentList.size().
     */
    private void initView() {
        fragmentList.add(new AllServeFragment());
        fragmentList.add(new UsingServeFragment());
        fragmentList.add(new FinishServeFragment());
        vpFragment.setAdapter(new MyFragmentPagerAdapter(getSupportFragmentManager()));
        // ViewPager treats an offscreen limit below 1 as its default of 1, so neighbouring pages
        // are still kept alive.
        vpFragment.setOffscreenPageLimit(0);
        vpFragment.setOnPageChangeListener(new MyPageChangeListener());
        vpFragment.setCurrentItem(0);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.ll_all://全部订单
                // When the tab tapped is already the current page, nothing happens. Otherwise the
                // page change triggers onPageSelected, which does the restyling.
                if (!"all".equals(showType)) {
                    vpFragment.setCurrentItem(0);
                }
                break;
            case R.id.ll_using:
                if (!"using".equals(showType)) {
                    vpFragment.setCurrentItem(1);
                }
                break;
            case R.id.ll_finish:
                if (!"finish".equals(showType)) {
                    vpFragment.setCurrentItem(2);
                }
                break;
            case R.id.item_back:
                finish();
                break;

        }
    }
    /**
     * Returns the same three fragment instances held in fragmentList, so a position maps directly
     * to a list index.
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
        public void onPageScrolled(int position, float v, int i1) {
        }

        @Override
        public void onPageSelected(int position) {
            setView();
            if (position == 0) {
                tvAll.setTextColor(getResources().getColor(R.color.text_black));
                vAll.setVisibility(View.VISIBLE);
                showType = "all";
            } else if (position == 1) {
                tvUsing.setTextColor(getResources().getColor(R.color.text_black));
                vUsing.setVisibility(View.VISIBLE);
                showType = "using";
            }  else if (position == 2) {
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
     * Puts every tab back to its unselected look. The selected tab is then restyled in
     * onPageSelected.
     */
    private void setView() {
        tvAll.setTextColor(getResources().getColor(R.color.text_black_light));
        tvUsing.setTextColor(getResources().getColor(R.color.text_black_light));
        tvFinish.setTextColor(getResources().getColor(R.color.text_black_light));

        vAll.setVisibility(View.INVISIBLE);
        vUsing.setVisibility(View.INVISIBLE);
        vFinish.setVisibility(View.INVISIBLE);
    }


}
