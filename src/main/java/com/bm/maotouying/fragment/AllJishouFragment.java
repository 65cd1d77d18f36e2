/*
 * Shows the seller's consignment goods in a pull-to-refresh list loaded from the server one page
 * at a time. onResume clears the list and reloads page 1, header pulls also reload page 1, and
 * footer pulls fetch the next page while fewer items are held than the server's count. The pull
 * handlers share currentPage, count and refreshType with the injected ok and err callbacks.
 * Tapping an item opens its detail screen, and that screen's result marks the item cancelled or
 * removes it.
 */
package com.bm.maotouying.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.android.pc.ioc.inject.InjectHttpErr;
import com.android.pc.ioc.inject.InjectHttpOk;
import com.android.pc.ioc.internet.ResponseEntity;
import com.bm.maotouying.R;
import com.bm.maotouying.activity.JimaiXiangqingActivity;
import com.bm.maotouying.adapter.GoodsAdapter;
import com.bm.maotouying.bean.GoodsBean;
import com.bm.maotouying.util.GoodsAndOrderUtils;
import com.bm.maotouying.util.LoadingUtil;
import com.bm.maotouying.util.ToastUtil;
import com.bm.maotouying.util.Tools;
import com.bm.maotouying.view.PullToRefreshView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class AllJishouFragment extends Fragment implements PullToRefreshView.OnFooterRefreshListener,
        PullToRefreshView.OnHeaderRefreshListener {
    private ListView lvGoods;
    private PullToRefreshView lvGoodsRefresh;
    private List<GoodsBean> goodsList;
    private GoodsAdapter adapter;
    private LoadingUtil loadingUtil;
    private int currentPage = 1;// 当前请求的页面
    private int count = 0;// 请求的元素的个数
    /**
     * "1" marks a header or first-page load and "2" a footer page load. ok, err and the
     * parse-failure branch use it to pick which indicator to close.
     */
    private String refreshType = "1";// 刷新的类型
    private int clickPosition = -1;// 被点击的商品的索引

    private void assignViews(View v) {
        lvGoodsRefresh = (PullToRefreshView) v.findViewById(R.id.lv_goods_refresh);
        lvGoods = (ListView) v.findViewById(R.id.lv_goods);
        lvGoodsRefresh.setOnFooterRefreshListener(this);
        lvGoodsRefresh.setOnHeaderRefreshListener(this);
    }

    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_goods, container, false);
        loadingUtil = new LoadingUtil();
        assignViews(view);
        goodsList = new ArrayList<GoodsBean>();
        adapter = new GoodsAdapter(getActivity(), goodsList);
        adapter.setShowStatus(true);
        adapter.setShowWantNums(true);
        lvGoods.setAdapter(adapter);
        lvGoods.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                // 跳转到寄卖商品详情页
                clickPosition = position;
                Intent intent = new Intent(getActivity(),
                        JimaiXiangqingActivity.class);
                intent.putExtra("id", goodsList.get(position).getId());
                // Request code 10 routes the detail screen's result to onActivityResult, where
                // clickPosition picks the row to update.
                startActivityForResult(intent, 10);
            }
        });
        // No request is sent here. onResume runs after the view is created and starts the first
        // load, and ok or err then closes this dialog.
        loadingUtil.showProgressDialog(getActivity());
        return view;
    }

    @Override
    public void onResume() {
        // The list is emptied and fetched again from page 1 on every resume, including the
        // return from the detail screen.
        super.onResume();
        currentPage = 1;
        goodsList.clear();
        adapter.notifyDataSetChanged();
        initData();
    }

    /**
     * 获取卖家的寄卖商品
     */
    private void initData() {
        // The fixed "1" argument and currentPage are passed to GoodsAndOrderUtils.getJiShouGoods.
        // This fragment is passed as well, so the response reaches the annotated ok and err
        // methods.
        GoodsAndOrderUtils.getJiShouGoods(getActivity(), "1", currentPage, this);
    }

    @InjectHttpOk
    public void ok(ResponseEntity entry) {
        String JSONString = entry.getContentAsString();
        try {
            JSONObject jsonObj = new JSONObject(JSONString);
            String status = jsonObj.optString("status");
            // Only key 0 is handled. A response with any other key is parsed and then ignored.
            switch (entry.getKey()) {
                case 0:
                    loadingUtil.dismissProgressDialog();
                    if ("1".equals(refreshType)) {
                        // The header indicator closes after a 500 ms delay posted through a
                        // Handler, and the footer indicator closes immediately.
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                lvGoodsRefresh.onHeaderRefreshComplete();
                            }
                        }, 500);
                    } else {
                        lvGoodsRefresh.onFooterRefreshComplete();
                    }
                    if ("0".equals(status)) {
                        count = jsonObj.optInt("count");
                        // A page-1 response replaces the list contents instead of appending to
                        // them.
                        if (currentPage == 1) {
                            goodsList.clear();
                            adapter.notifyDataSetChanged();
                        }
                        JSONArray array = jsonObj.optJSONArray("data");
                        if (array != null && array.length() > 0) {
                            goodsList.addAll(GoodsAndOrderUtils.getJishouGoods(array));
                            adapter.notifyDataSetChanged();
                        }
                    } else {
                        // A non-"0" status leaves currentPage unchanged here, unlike the err path,
                        // which steps it back after a footer load.
                        if (!Tools.isNull(jsonObj.optString("msg"))) {
                            ToastUtil.showToast(getActivity(), "获取商品失败");
                        }
                    }
                    break;
            }
        } catch (Exception e) {
            // A parse failure closes the dialog and the pull indicator, and the list is left
            // unchanged.
            loadingUtil.dismissProgressDialog();
            if ("1".equals(refreshType)) {
                lvGoodsRefresh.onHeaderRefreshComplete();
            } else {
                lvGoodsRefresh.onFooterRefreshComplete();
            }
            ToastUtil.showToast(getActivity(), R.string.error_text);
            e.printStackTrace();
        }
    }

    @InjectHttpErr
    public void err(ResponseEntity entry) {
        loadingUtil.dismissProgressDialog();
        if ("1".equals(refreshType)) {
            lvGoodsRefresh.onHeaderRefreshComplete();
        } else {
            lvGoodsRefresh.onFooterRefreshComplete();
            // currentPage never drops below 1 here. For example, when page 2 fails it returns to
            // 1, so the next footer pull requests page 2 again.
            if (currentPage > 1) {
                currentPage--;
            }
        }
        ToastUtil.showToast(getActivity(), R.string.error_text);
    }

    @Override
    public void onFooterRefresh(PullToRefreshView view) {
        refreshType = "2";
        // With count 30 and 20 items held, the next page is requested. Once 30 are held, a
        // no-more-data toast is shown and the footer indicator closes without a request.
        if (goodsList.size() < count) {
            currentPage++;
            initData();
        } else {
            ToastUtil.showToast(getActivity(), R.string.null_shuju);
            lvGoodsRefresh.onFooterRefreshComplete();
        }
    }

    @Override
    public void onHeaderRefresh(PullToRefreshView view) {
        refreshType = "1";
        currentPage = 1;
        initData();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 10 && resultCode == Activity.RESULT_OK
                && data != null) {
            String type = data.getStringExtra("type");
            // "cancle" sets the clicked item's status to "6" in place, "delete" removes the row,
            // and any other type changes nothing. On return, onResume also runs after this and
            // reloads the list from page 1.
            if ("cancle".equals(type)) {
                // 取消
                goodsList.get(clickPosition).setStatus("6");
                adapter.notifyDataSetChanged();
            } else if ("delete".equals(type)) {
                // 删除
                goodsList.remove(clickPosition);
                adapter.notifyDataSetChanged();
            }
        }
    }


}
