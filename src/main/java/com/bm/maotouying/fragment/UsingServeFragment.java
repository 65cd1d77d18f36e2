/*
 * Lists service orders, fetched through GoodsAndOrderUtils.getServeOrder with the fixed argument
 * "3" and the current page. A pull-down reloads page 1, and a pull-up asks for the next page only
 * while serveList holds fewer rows than the server's count. The response is delivered to ok or
 * err, where refreshType ("1" for a header load, "2" for a footer load) decides which pull
 * indicator closes and whether err steps currentPage back. A tap on a row or the adapter's
 * OrderCallBack opens the order detail screen with the order's status and id.
 */
package com.bm.maotouying.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import com.android.pc.ioc.inject.InjectHttpErr;
import com.android.pc.ioc.inject.InjectHttpOk;
import com.android.pc.ioc.internet.ResponseEntity;
import com.bm.maotouying.R;
import com.bm.maotouying.activity.ServeOrderDetailActivity;
import com.bm.maotouying.adapter.ServeOrderAdapter;
import com.bm.maotouying.bean.ServeBean;
import com.bm.maotouying.util.GoodsAndOrderUtils;
import com.bm.maotouying.util.LoadingUtil;
import com.bm.maotouying.util.ToastUtil;
import com.bm.maotouying.util.Tools;
import com.bm.maotouying.view.MyListView;
import com.bm.maotouying.view.PullToRefreshView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class UsingServeFragment extends Fragment implements PullToRefreshView.OnHeaderRefreshListener,PullToRefreshView.OnFooterRefreshListener,
        ServeOrderAdapter.OrderCallBack{
    private PullToRefreshView lvOrderRefresh;
    private MyListView lvOrder;
    private ServeOrderAdapter adapter;
    private List<ServeBean> serveList;
    /**
     * A 1-based page number; count is the total from the last successful reply, compared with
     * serveList.size() to decide whether more pages exist.
     */
    private int currentPage=1;
    private int count=0;
    /**
     * "1" marks the first load or a header pull, and "2" marks a footer pull.
     */
    private String refreshType="1";
    private LoadingUtil loadingUtil;

    /**
     * Sets lvOrder and registers this fragment for both pull gestures; onCreateView needs lvOrder
     * set before it attaches the adapter.
     */
    private void assignViews(View v) {
        lvOrderRefresh = (PullToRefreshView) v.findViewById(R.id.lv_order_refresh);
        lvOrder = (MyListView) v.findViewById(R.id.lv_order);
        lvOrderRefresh.setOnFooterRefreshListener(this);
        lvOrderRefresh.setOnHeaderRefreshListener(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view=inflater.inflate(R.layout.fragment_order, container,false);
        loadingUtil=new LoadingUtil();
        assignViews(view);
        serveList=new ArrayList<ServeBean>();
        adapter=new ServeOrderAdapter(getActivity(), serveList,this);
        lvOrder.setAdapter(adapter);
        lvOrder.setOnItemClickListener(new AdapterView.OnItemClickListener(){
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                forwardToDetail(position);
            }
        });
        // The dialog is shown only here and is dismissed in ok or err. A resume that reuses the
        // existing view reloads without showing it again.
        loadingUtil.showProgressDialog(getActivity());
        return view;
    }
    @Override
    public void onResume() {
        super.onResume();
        // Cleared and redrawn before the request so old rows are not shown during loading.
        // currentPage is reset to the first page.
        serveList.clear();
        adapter.notifyDataSetChanged();
        refreshType="1";
        currentPage=1;
        initData();
    }
    private void initData(){
        // Passing this routes the reply to the methods annotated @InjectHttpOk and @InjectHttpErr.
        GoodsAndOrderUtils.getServeOrder(getActivity(),"3",currentPage,this);
    }

    @InjectHttpOk
    public  void ok(ResponseEntity entry){
        String JSONString=entry.getContentAsString();
        try{
            JSONObject jsonObj=new JSONObject(JSONString);
            String status=jsonObj.optString("status");
            // The body is parsed before the key is checked. Content that is not JSON goes to the
            // catch, which dismisses the dialog, closes the pull indicator and shows the error text.
            switch (entry.getKey()){
                case 0:
                    loadingUtil.dismissProgressDialog();
                    // A header load closes its indicator after 500 ms, and a footer load closes at
                    // once.
                    if("1".equals(refreshType)){
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                lvOrderRefresh.onHeaderRefreshComplete();
                            }
                        }, 500);
                    }else{
                        lvOrderRefresh.onFooterRefreshComplete();
                    }
                    if("0".equals(status)){
                        count=jsonObj.optInt("count");
                        // Page 1 replaces the list. Example: with 12 orders shown, a header pull
                        // resets currentPage to 1 and the reply's rows take their place.
                        if(currentPage==1){
                            serveList.clear();
                            adapter.notifyDataSetChanged();
                        }
                        JSONArray array=jsonObj.optJSONArray("data");
                        if(array!=null&&array.length()>0){
                            serveList.addAll(GoodsAndOrderUtils.getServeOrder(array));
                            adapter.notifyDataSetChanged();
                        }
                    }else{
                        // A fixed failure toast is shown only when the server sent a non-empty
                        // msg; the msg text itself is not displayed.
                        if(!Tools.isNull(jsonObj.optString("msg")))
                            ToastUtil.showToast(getActivity(),"获取订单失败");
                    }
                    break;
            }
        }catch (Exception e){
            loadingUtil.dismissProgressDialog();
            closeRefresh();
            ToastUtil.showToast(getActivity(), R.string.error_text);
            e.printStackTrace();
        }
    }
    /**
     * Closes whichever indicator matches refreshType; ok's catch and err both use it.
     */
    private void closeRefresh(){
        if("1".equals(refreshType)){
            lvOrderRefresh.onHeaderRefreshComplete();
        }else{
            lvOrderRefresh.onFooterRefreshComplete();
        }
    }
    @InjectHttpErr
    public void err(ResponseEntity entry){
        // Dismisses the dialog, closes the pull indicator, restores the page after a failed
        // footer pull and shows the shared error text.
        loadingUtil.dismissProgressDialog();
        if("2".equals(refreshType)&&currentPage>1){
            --currentPage;
        }
        closeRefresh();
        ToastUtil.showToast(getActivity(), R.string.error_text);
    }

    @Override
    public void onFooterRefresh(PullToRefreshView view) {
        refreshType="2";
        // Example: count 25 with 20 rows loaded raises currentPage and loads the next page; with
        // 25 rows loaded, only the no-more-data toast is shown and the footer closes.
        if(serveList.size()<count){
            ++currentPage;
            initData();
        }else{
            ToastUtil.showToast(getActivity(), R.string.null_shuju);
            lvOrderRefresh.onFooterRefreshComplete();
        }
    }

    @Override
    public void onHeaderRefresh(PullToRefreshView view) {
        refreshType="1";
        // The old rows stay until the reply arrives, when ok's page 1 branch clears them.
        currentPage=1;
        initData();
    }
    @Override
    public void forwardToDetail(int position) {
        Intent intent=new Intent(getActivity(),ServeOrderDetailActivity.class);
        intent.putExtra("order_status",serveList.get(position).getStatus());
        intent.putExtra("orderid",serveList.get(position).getOrderid());
        startActivity(intent);
    }
}
