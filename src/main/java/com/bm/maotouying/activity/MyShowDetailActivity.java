/*
 * Shows one posted show item: author avatar and name, text, a type label and an image grid, loaded
 * by one web-service call keyed by the "id" extra. The like counter, the avatar strip for likes,
 * the reply popup and the delete confirmation only update local views and show toasts. No request
 * is sent for them here. setGVAndList sizes the like-avatar grid from touxiangList and must run
 * after that list changes. ok feeds the parsed "data" object to getData, which fills the header
 * views and the image adapter.
 */
package com.bm.maotouying.activity;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.android.pc.ioc.inject.InjectHttpErr;
import com.android.pc.ioc.inject.InjectHttpOk;
import com.android.pc.ioc.internet.FastHttpHander;
import com.android.pc.ioc.internet.InternetConfig;
import com.android.pc.ioc.internet.ResponseEntity;
import com.bm.maotouying.R;
import com.bm.maotouying.adapter.GoodsImgAdapter;
import com.bm.maotouying.adapter.LeaveWordAdapter;
import com.bm.maotouying.adapter.TouxiangImgAdapter;
import com.bm.maotouying.bean.LeaveMsgBean;
import com.bm.maotouying.bean.StringBean;
import com.bm.maotouying.util.LoadingUtil;
import com.bm.maotouying.util.ToastUtil;
import com.bm.maotouying.util.Tools;
import com.bm.maotouying.view.DialogView;
import com.bm.maotouying.view.MyGridView;
import com.bm.maotouying.view.MyListView;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

import org.json.JSONObject;

/**
 * @description 晒单详情
 */
public class MyShowDetailActivity extends AppCompatActivity implements View.OnClickListener {

    private LoadingUtil loadingUtil;

    private ImageView itemBack;
    private TextView itemTitle;
    private ImageView ivIcon;
    private TextView tvType;
    private TextView tvUserName;
    private TextView tvUserDesc;
    private MyGridView gvImages;
    private TextView tvDelete;
    private TextView tvZanNum;
    private TextView tvEvaluateNum;
    private MyGridView gvZanTouxiang;
    private TextView tv_shenglve;
    private TextView tv_time;
    private MyListView lvMsg;

    private List<String> goodsImgs;
    private GoodsImgAdapter gAdapter;

    private List<StringBean> touxiangList;
    private TouxiangImgAdapter tAdapter;

    private List<LeaveMsgBean> msgList;
    private LeaveWordAdapter lAdapter;

    /**
     * Both defaults are overwritten by the intent extras in assignViews, and restored there if an
     * extra is missing.
     */
    private String showId="";
    private String topTitle="晒货详情";
    /**
     * Tracks only whether this screen has toggled a like. It starts false on each launch and is
     * never read from the server.
     */
    private boolean isZan=false;
    private void assignViews() {
        itemBack = (ImageView) findViewById(R.id.item_back);
        itemTitle = (TextView) findViewById(R.id.item_title);
        ivIcon = (ImageView) findViewById(R.id.iv_icon);
        tvType = (TextView) findViewById(R.id.tv_type);
        tvUserName = (TextView) findViewById(R.id.tv_user_name);
        tvUserDesc = (TextView) findViewById(R.id.tv_user_desc);
        gvImages = (MyGridView) findViewById(R.id.gv_images);
        tvDelete = (TextView) findViewById(R.id.tv_delete);
        tvZanNum = (TextView) findViewById(R.id.tv_zan_num);
        tvEvaluateNum = (TextView) findViewById(R.id.tv_evaluate_num);
        gvZanTouxiang = (MyGridView) findViewById(R.id.gv_zan_touxiang);
        tv_shenglve=(TextView)findViewById(R.id.tv_shenglve);
        tv_time=(TextView)findViewById(R.id.tv_time);
        lvMsg = (MyListView) findViewById(R.id.lv_msg);

        // Bundle.getString returns null for an absent key, which is why both values are checked
        // for null right below.
        Intent intent=getIntent();
        Bundle b=intent.getExtras();
        if(b!=null){
            showId=b.getString("id");
            topTitle=b.getString("title");
        }
        if(showId==null){
            showId="";
        }
        if(topTitle==null){
            topTitle="晒货详情";
        }
        // The same title string is shown both in the toolbar and in tv_time.
        tv_time.setText(topTitle);
        itemTitle.setText(topTitle);

        itemBack.setOnClickListener(this);
        tvDelete.setOnClickListener(this);
        tvZanNum.setOnClickListener(this);
        tvEvaluateNum.setOnClickListener(this);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_show_detail);
        loadingUtil = new LoadingUtil();
        assignViews();
        goodsImgs = new ArrayList<>();
        touxiangList = new ArrayList<>();
        msgList =new ArrayList<>();
        gAdapter = new GoodsImgAdapter(getApplicationContext(), goodsImgs);
        tAdapter = new TouxiangImgAdapter(MyShowDetailActivity.this, touxiangList);
        lAdapter = new LeaveWordAdapter(getApplicationContext(),msgList);
        gvImages.setAdapter(gAdapter);
        gvZanTouxiang.setAdapter(tAdapter);
        lvMsg.setAdapter(lAdapter);
        // Runs while touxiangList is still empty, so the avatar grid starts with width 0 until a
        // like adds an entry.
        initData();
        setGVAndList();

        // Tapping any message row opens the same bottom reply popup as the comment counter.
        lvMsg.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                showPopupWindow();
            }
        });
    }

    //点赞头像GV
    private void setGVAndList() {
        // The cast requires the grid's parent to be a LinearLayout; any other parent type would
        // throw ClassCastException here.
        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) gvZanTouxiang.getLayoutParams();
        if (touxiangList.size() > 0) {
            // 50 dp per avatar minus 10 dp of trailing gap, e.g. 3 avatars give 140 dp, converted
            // to pixels for the current screen.
            params.width = Tools.DPtoPX(touxiangList.size() * 50 - 10, this);
        } else {
            params.width = 0;
        }
        gvZanTouxiang.setLayoutParams(params);
        // One column per avatar keeps all liked avatars on a single row.
        gvZanTouxiang.setNumColumns(touxiangList.size());
        tAdapter.notifyDataSetChanged();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_delete:
                // On confirm it shows a success toast and finishes the activity.
                new DialogView(MyShowDetailActivity.this, "提示", "确认删除该晒单？", true) {
                    @Override
                    protected void setQrClick() {
                        ToastUtil.showToast(MyShowDetailActivity.this.getApplicationContext(),"删除成功");
                        MyShowDetailActivity.this.finish();
                    }
                };
                break;
            case R.id.tv_zan_num:
                // Reads the count back from the label, so the label must hold a plain integer or
                // parseInt throws NumberFormatException.
                int zanNum=Integer.parseInt(tvZanNum.getText().toString());
                if(isZan==false){
                    tvZanNum.setText(""+(zanNum+1));
                    ToastUtil.showToast(getApplicationContext(),"点赞成功");
                    isZan=true;
                    // A blank StringBean stands for the current user's avatar. Unliking removes
                    // the last entry, which undoes this add because each like adds only one entry.
                    touxiangList.add(new StringBean());
                }else {
                    tvZanNum.setText(""+(zanNum-1));
                    ToastUtil.showToast(getApplicationContext(),"取消点赞");
                    isZan=false;
                    touxiangList.remove(touxiangList.size()-1);
                }
                setGVAndList();
                break;
            case R.id.tv_evaluate_num:
                    showPopupWindow();
                break;
            case R.id.item_back:
                finish();
                break;
        }
    }
    private void showPopupWindow() {
        // 一个自定义的布局，作为显示的内容
        View view = getLayoutInflater().inflate(R.layout.popup_huifu, null);
        final EditText et_content=(EditText)view.findViewById(R.id.et_content);
        TextView tv_huifu=(TextView)view.findViewById(R.id.tv_huifu);
        final PopupWindow popupWindow=new PopupWindow(view, ViewGroup.LayoutParams.MATCH_PARENT, Tools.DPtoPX(50,this));
        // 点击PopupWindow之外的区域使其消失
        popupWindow.setBackgroundDrawable(new BitmapDrawable());
        // 设置好参数之后再show
        popupWindow.setAnimationStyle(R.style.menuShows);
        // Focusable plus ADJUST_RESIZE let the EditText take input and keep the 50 dp bar above
        // the soft keyboard.
        popupWindow.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        popupWindow.setFocusable(true);
        popupWindow.showAtLocation(view, Gravity.BOTTOM, 0, 0);

        tv_huifu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // When Tools.isNull reports the EditText as empty, the popup stays open. Otherwise
                // it only toasts and closes.
                if(Tools.isNull(et_content)){
                    ToastUtil.showToast(getApplicationContext(),"请输入您想说的话");
                }else {
                    ToastUtil.showToast(getApplicationContext(),"发送成功");
                    popupWindow.dismiss();
                }
            }
        });
    }


    private void initData() {
        loadingUtil.showProgressDialog(this);
        LinkedHashMap<String ,String> params=new LinkedHashMap<>();
        params.put("showGoodsId",showId);
        // Page 1 with a page size of 6000 asks for everything in a single reply.
        params.put("pageSize", "6000");
        params.put("pageIndex", "1");
        InternetConfig config = new InternetConfig();
        config.setKey(0);
        FastHttpHander.ajaxWebServer("http://203.0.113.10:8011/HomePageWebService.asmx", "GetUserShowGoodsModel", params, config, this);
    }
    @InjectHttpOk
    public void ok(ResponseEntity entry){
            // Parsing happens before the key switch, so a reply that is not JSON goes straight to
            // the catch block.
            String JSONString = entry.getContentAsString();
            try {
                JSONObject jsonObj = new JSONObject(JSONString);
                String status = jsonObj.optString("status");
                switch (entry.getKey()) {
                    case 0:
                        loadingUtil.dismissProgressDialog();
                        if ("0".equals(status)) {
                            JSONObject data = jsonObj.optJSONObject("data");
                            getData(data);
                        } else {
                            if (!Tools.isNull(jsonObj.optString("msg"))) {
                                // A fixed failure text is shown, and only when the server's msg is
                                // non-empty.
                                ToastUtil.showToast(getApplicationContext(), "获取收藏失败");
                            }
                        }
                        break;
                }
            } catch (Exception e) {
                loadingUtil.dismissProgressDialog();
                e.printStackTrace();
                ToastUtil.showToast(getApplicationContext(),R.string.error_text);
            }
    }

    private void getData(JSONObject data) {
        tvUserName.setText(data.optString("user_name"));
        Glide.with(this).load(data.optString("avatar")).diskCacheStrategy(DiskCacheStrategy.ALL).placeholder(R.drawable.loading_on_img).error(R.drawable.loading_fail_img).into(ivIcon);
        tvUserDesc.setText(data.optString("content"));
        if("0".equals(data.optString("type"))){
            tvType.setText("买家秀");
        }else{
            tvType.setText("求购");
        }
        // E.g. "a.jpg,,b.jpg" splits into three parts. The blank middle part is skipped, so two
        // images are added.
        String imgs[] = data.optString("Img").split(",");
        for (int j = 0; j < imgs.length; j++) {
            if (imgs[j].trim().length() > 0) {
                goodsImgs.add(imgs[j]);
            }
        }
        lAdapter.notifyDataSetChanged();
        // With no images the grid is hidden instead of being left as an empty block.
        if(goodsImgs.size()==0){
            gvImages.setVisibility(View.GONE);
        }else{
            gAdapter.notifyDataSetChanged();
        }
    }

    @InjectHttpErr
    public void err(ResponseEntity entry){
        // Any transport error only clears the dialog and toasts. The screen keeps its extras-based
        // title and empty content.
        loadingUtil.dismissProgressDialog();
        ToastUtil.showToast(getApplicationContext(),R.string.error_text);
    }
}
