/*
 * Hosts an EaseChatFragment conversation with the account passed in the launching intent,
 * optionally above a panel that offers to send a goods or service link. init reads the intent
 * extras, fills and shows that panel only when key is "spxiangqing" or "fwxiangqing", then
 * attaches the fragment with the receiving account as both userId and username. Tapping tv_fasong
 * sends a text message built from type and goodsid and hides the panel. toDetail parses such
 * message text back into an id and opens the goods or service detail screen. toBusinessDetail
 * looks up a user id by phone through the user web service, and the injected httpOk or httpErr
 * callback closes the progress dialog and either opens the merchant detail screen or shows a
 * toast.
 */
package com.bm.maotouying.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.pc.ioc.inject.InjectHttpErr;
import com.android.pc.ioc.inject.InjectHttpOk;
import com.android.pc.ioc.internet.FastHttpHander;
import com.android.pc.ioc.internet.InternetConfig;
import com.android.pc.ioc.internet.ResponseEntity;
import com.bm.maotouying.R;
import com.bm.maotouying.util.LoadingUtil;
import com.bm.maotouying.util.ToastUtil;
import com.bm.maotouying.util.Tools;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.hyphenate.easeui.listener.GoodsUrlListener;
import com.hyphenate.easeui.ui.EaseBaseActivity;
import com.hyphenate.easeui.ui.EaseChatFragment;

import java.util.LinkedHashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as its own click listener, implements the GoodsUrlListener callbacks toDetail and
 * toBusinessDetail below, and is passed as the target for the injected HTTP callbacks.
 */
public class ChatActivity extends EaseBaseActivity implements View.OnClickListener, GoodsUrlListener {
    /**
     * Created in init and used by onClick to send the link message; tv_fasong only becomes visible
     * in init, after the fragment exists.
     */
    private EaseChatFragment chatFragment;
    //接收人账号
    private String ReceivingAccount = "";
    //接收人姓名
    private String name = "";
    //标记
    private String key = "";
    //商品类型
    private String type = "goods";
    /**
     * These start empty but are overwritten whenever the intent has extras, and Bundle.getString
     * gives null for a key the extras lack.
     */
    private String goodsid = "";
    private String goodsimg = "";
    private String goodsname = "";
    private String goodsmoney = "";
    private LinearLayout lin_fasong_view;
    private TextView tv_fasong;
    //商品图片
    private ImageView iv_goodsimg;
    //空白
    private ImageView iv_kongbai;
    //商品名
    private TextView tv_goodsname;
    //商品价格
    private TextView tv_goodsmoney;
    private LoadingUtil loadingUtil;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_chat);
        tv_fasong = (TextView) findViewById(R.id.tv_fasong);
        lin_fasong_view = (LinearLayout) findViewById(R.id.lin_fasong_view);
        iv_goodsimg = (ImageView) findViewById(R.id.iv_goodsimg);
        iv_kongbai = (ImageView) findViewById(R.id.iv_kongbai);
        tv_goodsname = (TextView) findViewById(R.id.tv_goodsname);
        tv_goodsmoney = (TextView) findViewById(R.id.tv_goodsmoney);
        tv_fasong.setOnClickListener(this);
        //初始化控件
        init();
    }

    private void init() {
        loadingUtil = new LoadingUtil();
        Intent intent = getIntent();
        // Fields are overwritten only when extras exist; with none, key stays empty, so the else
        // branch below hides the panel.
        if (intent != null && intent.getExtras() != null) {
            ReceivingAccount = intent.getExtras().getString("Account");
            name = intent.getExtras().getString("name");
            key = intent.getExtras().getString("key");
            goodsid = intent.getExtras().getString("goodsid");
            type = intent.getExtras().getString("type");
            goodsimg = intent.getExtras().getString("goodsimg");
            goodsname = intent.getExtras().getString("goodsname");
            goodsmoney = intent.getExtras().getString("goodsmoney");
        }
        // Both keys fill the panel the same way and differ only in the button label; any other
        // key, including null, hides both the panel and the grey overlay.
        if ("spxiangqing".equals(key)) {
            lin_fasong_view.setVisibility(View.VISIBLE);
            //图片
            Glide.with(this).load(goodsimg).diskCacheStrategy(DiskCacheStrategy.ALL).
                    placeholder(R.drawable.loading_on_img)
                    .error(R.drawable.loading_fail_img).into(iv_goodsimg);
            //商品名
            tv_goodsname.setText(goodsname);
            //价格
            tv_goodsmoney.setText("￥" + goodsmoney);
            tv_fasong.setText("发送商品链接");
        } else if ("fwxiangqing".equals(key)) {
            lin_fasong_view.setVisibility(View.VISIBLE);
            //图片
            Glide.with(this).load(goodsimg).diskCacheStrategy(DiskCacheStrategy.ALL).
                    placeholder(R.drawable.loading_on_img)
                    .error(R.drawable.loading_fail_img).into(iv_goodsimg);
            //服务品名
            tv_goodsname.setText(goodsname);
            //价格
            tv_goodsmoney.setText("￥" + goodsmoney);
            tv_fasong.setText("发送服务链接");
        } else {
            lin_fasong_view.setVisibility(View.GONE);
            iv_kongbai.setVisibility(View.GONE);
        }
        // Giving the panel a listener makes it clickable, but onClick has no case for its id, so a
        // tap on it leaves it open while a tap on iv_kongbai closes it.
        lin_fasong_view.setOnClickListener(this);
        iv_kongbai.setOnClickListener(this);
        chatFragment = new EaseChatFragment();
        //传入参数
        Bundle args = new Bundle();
        // Arguments must be set before the fragment is added; the receiving account serves as both
        // userId and username.
        args.putInt("chatType", 1);
        args.putString("userId", ReceivingAccount);
        args.putString("username", ReceivingAccount);
        chatFragment.setArguments(args);
        getSupportFragmentManager().beginTransaction().add(R.id.lin_chat, chatFragment).commit();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_kongbai://点击灰色界面隐藏布局
                lin_fasong_view.setVisibility(View.GONE);
                iv_kongbai.setVisibility(View.GONE);
                break;
            case R.id.tv_fasong:
                // type "goods" gives the 商品 prefix and any other value, including null when the
                // extras lack type, gives 服务; the text is prefix, then type, then goodsid, e.g.
                // 点击查看商品goods15.
                if ("goods".equals(type)) {
                    chatFragment.sendTextMessage("点击查看商品" + type + goodsid);
                } else {
                    chatFragment.sendTextMessage("点击查看服务" + type + goodsid);
                }
                lin_fasong_view.setVisibility(View.GONE);
                iv_kongbai.setVisibility(View.GONE);
                break;
        }
    }

    /**
     * 到商品详情或服务详情
     */
    @Override
    public void toDetail(String xiaoxi) {
        // Text of 9 characters or fewer is ignored. The kept part starts 6 characters after the
        // first colon and drops the last character; with no colon indexOf returns -1, so it starts
        // at index 5.
        if (!TextUtils.isEmpty(xiaoxi) && xiaoxi.length() > 9) {
            xiaoxi = xiaoxi.substring(xiaoxi.indexOf(":") + 6, xiaoxi.length() - 1);
            //商品
            if (xiaoxi.startsWith("商品") && !Tools.isNull(xiaoxi.replace("商品", "")) && xiaoxi.replace("商品", "").startsWith("goods")) {
                Intent intent = new Intent(this, GoodsDetailsActivity.class);
                intent.putExtra("id", xiaoxi.replace("商品goods", ""));
                intent.putExtra("type", "0");
                startActivity(intent);
            }
            //服务
            if (xiaoxi.startsWith("服务") && !Tools.isNull(xiaoxi.replace("服务", "")) && xiaoxi.replace("服务", "").startsWith("service")) {
                Intent intent = new Intent(this, FuwuDetailsActivity.class);
                intent.putExtra("id", xiaoxi.replace("服务service", ""));
                startActivity(intent);
            }
        }
    }

    /**
     * 到商家详情界面
     */
    @Override
    public void toBusinessDetail(String id) {
        // The dialog opened here is closed by httpOk or httpErr, whichever the request ends in.
        loadingUtil.showProgressDialog(this);
        LinkedHashMap<String, String> map = new LinkedHashMap<>();
        // The id from the callback is sent as the Phone parameter; key 0 tags the request so
        // httpOk can route its response.
        map.put("Phone", id);
        InternetConfig config = new InternetConfig();
        config.setKey(0);
        FastHttpHander.ajaxWebServer("http://203.0.113.1:8011/UserWebService.asmx", "GetUserIdByPhone", map, config, this);
    }

    @InjectHttpOk
    private void httpOk(ResponseEntity re) {
        String ent = re.getContentAsString();
        // Dismissed before parsing, so the dialog closes even for bad JSON or an unknown key.
        loadingUtil.dismissProgressDialog();
        switch (re.getKey()) {
            case 0://商家详情
                try {
                    JSONObject jo = new JSONObject(ent);
                    String msg = jo.optString("msg");
                    int status = jo.optInt("status");
                    // Status 0 means a user was found and UserId opens the merchant screen; any
                    // other status toasts the server's msg. A JSON parse failure is only printed,
                    // with no toast.
                    if (status == 0) {
                        String id = jo.optString("UserId");
                        Log.e("tag", id + "....");
                        Intent intent = new Intent(this, ShangjiaXiangqingActivity.class);
                        intent.putExtra("id", id);
                        startActivity(intent);
                    } else {
                        ToastUtil.showToast(this, msg);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                break;
            default:
                break;
        }
    }

    @InjectHttpErr
    private void httpErr(ResponseEntity entry) {
        loadingUtil.dismissProgressDialog();
        // Every network failure shows the same generic error string.
        ToastUtil.showToast(getApplicationContext(), R.string.error_text);
    }
}
