/*
 * Shows one ordered item from intent extras (name, price, quantity, image and, for type "0", a
 * condition line) and posts a star rating and text as a comment on it. onCreate copies type,
 * goodsId and dingdanbianhao into fields that addComment sends later. onClick checks the text and
 * the rating before addComment runs. The framework then calls ok or err with the reply, and both
 * close the progress dialog that addComment opened. A reply with status "0" ends the screen.
 */
package com.bm.maotouying.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.android.pc.ioc.app.Ioc;
import com.android.pc.ioc.inject.InjectHttpErr;
import com.android.pc.ioc.inject.InjectHttpOk;
import com.android.pc.ioc.internet.FastHttpHander;
import com.android.pc.ioc.internet.InternetConfig;
import com.android.pc.ioc.internet.ResponseEntity;
import com.bm.maotouying.R;
import com.bm.maotouying.util.LoadingUtil;
import com.bm.maotouying.util.SpUtils;
import com.bm.maotouying.util.ToastUtil;
import com.bm.maotouying.util.Tools;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;

import java.util.LinkedHashMap;

import org.json.JSONObject;

/**
 * 评价（商品 type "0"，服务 type "1"）
 */
public class EvaluateActivity extends AppCompatActivity implements View.OnClickListener {

    private ImageView itemBack;
    private TextView itemTitle;
    private ImageView ivImg;
    private TextView tvName, tvChengse, tvMoney, tvNum;
    private RatingBar rbStar;//星级
    private EditText etContent;//评价内容
    private Button btSubmit;
    private LoadingUtil loadingUtil;
    /**
     * Set once in onCreate from the intent and sent unchanged by addComment; each is null if the
     * starter left that extra out.
     */
    private String type, goodsId, dingdanbianhao;

    private void assignViews() {
        itemBack = (ImageView) findViewById(R.id.item_back);
        itemTitle = (TextView) findViewById(R.id.item_title);
        ivImg = (ImageView) findViewById(R.id.iv_img);
        tvName = (TextView) findViewById(R.id.tv_name);
        tvChengse = (TextView) findViewById(R.id.tv_chengse);
        tvMoney = (TextView) findViewById(R.id.tv_money);
        tvNum = (TextView) findViewById(R.id.tv_num);
        rbStar = (RatingBar) findViewById(R.id.rb_star);
        etContent = (EditText) findViewById(R.id.et_content);
        btSubmit = (Button) findViewById(R.id.bt_submit);
        itemTitle.setText("评价");
        itemBack.setOnClickListener(this);
        btSubmit.setOnClickListener(this);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_evaluate);
        loadingUtil = new LoadingUtil();
        assignViews();
        Intent intent = getIntent();
        type = intent.getStringExtra("type");
        goodsId = intent.getStringExtra("goodsId");
        dingdanbianhao = intent.getStringExtra("dingdanbianhao");
        tvName.setText(intent.getStringExtra("name"));
        tvMoney.setText("￥" + intent.getStringExtra("money"));
        tvNum.setText("x" + intent.getStringExtra("num"));
        // Only goods carry a condition; services leave the line out.
        if ("0".equals(type) && !Tools.isNull(intent.getStringExtra("Chengse"))) {
            tvChengse.setText(intent.getStringExtra("Chengse"));
        } else {
            tvChengse.setVisibility(View.GONE);
        }
        // DiskCacheStrategy.ALL keeps both the source image and the resized one on disk; the
        // placeholder shows while loading and the error drawable if loading fails.
        Glide.with(this).load(intent.getStringExtra("img")).diskCacheStrategy(DiskCacheStrategy.ALL)
                .placeholder(R.drawable.loading_on_img).error(R.drawable.loading_fail_img).into(ivImg);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.item_back:
                finish();
                break;
            case R.id.bt_submit:
                if (Tools.isNull(etContent)) {
                    ToastUtil.showToast(getApplicationContext(), "请输入评价内容");
                    return;
                }
                // getRating returns a float, and anything under 1, including 0, counts as no
                // rating.
                if (rbStar.getRating() < 1) {
                    ToastUtil.showToast(getApplicationContext(), "请选择评分");
                    return;
                }
                addComment();
                break;
        }
    }

    /**
     * 提交评价
     */
    private void addComment() {
        loadingUtil.showProgressDialog(this, "提交中...");
        LinkedHashMap<String, String> params = new LinkedHashMap<String, String>();
        // The logged-in user id is read from preferences, with "" passed to SpUtils.get as the
        // default.
        params.put("userId", (String) SpUtils.get(this, "userid", ""));
        params.put("type", type);
        params.put("goodsId", goodsId);
        params.put("orderNum", dingdanbianhao);
        // The float rating is cut to an int before it is sent, so 3.5 would go out as "3".
        params.put("star", (int) rbStar.getRating() + "");
        params.put("content", Tools.getText(etContent));
        InternetConfig config = new InternetConfig();
        // Key 0 tags the request; ok and err do not check it, because addComment is the only
        // request this screen sends.
        config.setKey(0);
        FastHttpHander.ajaxWebServer("http://203.0.113.10:8011/HomePageWebService.asmx", "AddGoodsComment",
                params, config, this);
    }

    /**
     * Called by the ioc framework when the request succeeds; the body is read as JSON with
     * "status" and "msg". Status "0" shows the server's msg, or a default text when it is empty,
     * and closes the screen. Otherwise a non-empty msg is shown and the form stays, so the user
     * can submit again. A parse error is only logged, and by then the dialog is already gone.
     */
    @InjectHttpOk
    public void ok(ResponseEntity entry) {
        loadingUtil.dismissProgressDialog();
        try {
            JSONObject jo = new JSONObject(entry.getContentAsString());
            String msg = jo.optString("msg");
            if ("0".equals(jo.optString("status"))) {
                ToastUtil.showToast(getApplicationContext(), Tools.isNull(msg) ? "评价成功" : msg);
                finish();
            } else if (!Tools.isNull(msg)) {
                ToastUtil.showToast(getApplicationContext(), msg);
            }
        } catch (Exception e) {
            e.printStackTrace();
            Ioc.getIoc().getLogger().d("解析异常！");
        }
    }

    /**
     * Called on a network or HTTP failure: the dialog closes and the generic error string shows,
     * while the form keeps its input for another try.
     */
    @InjectHttpErr
    public void err(ResponseEntity entry) {
        loadingUtil.dismissProgressDialog();
        ToastUtil.showToast(getApplicationContext(), R.string.error_text);
        Ioc.getIoc().getLogger().d("请求错误！" + entry.toString());
    }
}
