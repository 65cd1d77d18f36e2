/*
 * Lists goods fetched through GoodsAndOrderUtils.getSaleGoods with the fixed argument "5" and the
 * current page, in an adapter set to show status and want counts. A pull-down reloads page 1, and
 * a pull-up asks for the next page only while goodsList holds fewer rows than the server's count.
 * The reply is delivered to ok or err, where refreshType ("1" header, "2" footer) decides which
 * pull indicator closes and whether err steps currentPage back. A tap on a row opens
 * GoodsDetailsActivity with the row's name and id and type "0".
 */
package com.bm.maotouying.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.android.pc.ioc.inject.InjectHttpErr;
import com.android.pc.ioc.inject.InjectHttpOk;
import com.android.pc.ioc.internet.ResponseEntity;
import com.bm.maotouying.R;
import com.bm.maotouying.activity.GoodsDetailsActivity;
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

public class XiajiaFragment extends Fragment implements PullToRefreshView.OnFooterRefreshListener,
        PullToRefreshView.OnHeaderRefreshListener {

    private ListView lvGoods;
    private GoodsAdapter adapter;
    private List<GoodsBean>  goodsList;
    /**
     * A 1-based page number; count is the total from the last successful reply, compared with
     * goodsList.size() before each footer pull.
     */
    private int currentPage=1;
    private int count=0;
    private PullToRefreshView lvGoodsRefresh;
    private LoadingUtil loadingUtil;
    /**
     * "1" marks the first load or a header pull, and "2" marks a footer pull.
     */
    private String refreshType="1";
    /**
     * Sets lvGoods and registers this fragment for both pull gestures; onCreateView needs lvGoods
     * set before it attaches the adapter.
     */
    private void assignViews(View v) {
        lvGoodsRefresh = (PullToRefreshView) v.findViewById(R.id.lv_goods_refresh);
        lvGoods = (ListView) v.findViewById(R.id.lv_goods);
        lvGoodsRefresh.setOnFooterRefreshListener(this);
        lvGoodsRefresh.setOnHeaderRefreshListener(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view=inflater.inflate(R.layout.fragment_goods,container,false);
        loadingUtil=new LoadingUtil();
        assignViews(view);
        goodsList=new ArrayList<GoodsBean>();
        adapter=new GoodsAdapter(getActivity(),goodsList);
        adapter.setShowStatus(true);
        adapter.setShowWantNums(true);
        lvGoods.setAdapter(adapter);
        // The dialog is shown only here and is dismissed in ok or err. A resume that reuses the
        // existing view reloads without it.
        loadingUtil.showProgressDialog(getActivity());
        lvGoods.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent=new Intent(getActivity(),GoodsDetailsActivity.class);
                Bundle bundle=new Bundle();
                // The detail screen gets the row's name and id in a Bundle, with type fixed to
                // "0".
                bundle.putString("name",goodsList.get(position).getName());
                bundle.putString("id", goodsList.get(position).getId());
                bundle.putString("type","0");
                intent.putExtras(bundle);
                startActivity(intent);
            }
        });
        return view;
    }
    @Override
    public void onResume() {
        super.onResume();
        // Cleared and redrawn before reloading so old rows are not shown. Loading restarts from
        // page 1.
        currentPage=1;
        goodsList.clear();
        adapter.notifyDataSetChanged();
        initData();
    }
    private void initData(){
        // Passing this routes the reply to the methods annotated @InjectHttpOk and @InjectHttpErr.
        GoodsAndOrderUtils.getSaleGoods(getActivity(),"5",currentPage,this);
    }

    @InjectHttpOk
    public  void ok(ResponseEntity entry){
        String JSONString=entry.getContentAsString();
        Log.i("tttt",JSONString);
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
                                lvGoodsRefresh.onHeaderRefreshComplete();
                            }
                        }, 500);
                    }else{
                        lvGoodsRefresh.onFooterRefreshComplete();
                    }
                    if("0".equals(status)){
                        count=jsonObj.optInt("count");
                        // Page 1 replaces the list, so a header pull swaps the old rows for the
                        // reply's rows instead of appending to them.
                        if(currentPage==1){
                            goodsList.clear();
                            adapter.notifyDataSetChanged();
                        }
                        JSONArray array=jsonObj.optJSONArray("data");
                        // An empty or missing data array adds nothing, but count is still updated
                        // from the reply.
                        if(array!=null&&array.length()>0){
                            goodsList.addAll(GoodsAndOrderUtils.getSaleGoods(array));
                            adapter.notifyDataSetChanged();
                        }
                    }else{
                        // A fixed failure toast is shown only when the server sent a non-empty
                        // msg; the msg text itself is not displayed.
                        if(!Tools.isNull(jsonObj.optString("msg")))
                            ToastUtil.showToast(getActivity(),"获取商品失败");
                    }
                    break;
            }
        }catch (Exception e){
            loadingUtil.dismissProgressDialog();
            completeRefresh();
            ToastUtil.showToast(getActivity(), R.string.error_text);
            e.printStackTrace();
        }
    }
    @InjectHttpErr
    public void err(ResponseEntity entry){
        // The pull indicator is closed and a failed footer page can be requested again.
        loadingUtil.dismissProgressDialog();
        completeRefresh();
        // Example: a footer pull raised currentPage from 2 to 3 and failed, so it returns to 2,
        // and the next pull asks for page 3 again.
        if("2".equals(refreshType)&&currentPage>1){
            --currentPage;
        }
        ToastUtil.showToast(getActivity(), R.string.error_text);
    }

    /**
     * Closes whichever indicator matches refreshType; ok's catch and err both use it.
     */
    private void completeRefresh(){
        if("1".equals(refreshType)){
            lvGoodsRefresh.onHeaderRefreshComplete();
        }else{
            lvGoodsRefresh.onFooterRefreshComplete();
        }
    }

    @Override
    public void onFooterRefresh(PullToRefreshView view) {
        refreshType="2";
        // Example: count 30 with 20 rows loaded fetches the next page; with 30 rows loaded, only
        // the no-more-data toast is shown.
        if(goodsList.size()<count){
            ++currentPage;
            initData();
        }else{
            ToastUtil.showToast(getActivity(), R.string.null_shuju);
            lvGoodsRefresh.onFooterRefreshComplete();
        }
    }

    @Override
    public void onHeaderRefresh(PullToRefreshView view) {
        refreshType="1";
        // The old rows stay visible until the reply arrives, when ok's page 1 branch clears them.
        currentPage=1;
        initData();
    }
}
