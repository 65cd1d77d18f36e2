/*
 * Reset-password screen, opened with the target phone number in the intent's phone extra. The user
 * types a new password twice; onClick checks that both are present, at least 6 characters long and
 * equal before ResetPasswrod posts the phone and new password with config key 0. ok() parses the
 * JSON reply and, on status "0", clears the stored userid and opens LoginActivity. err() shows a
 * generic error and logs the failed entry.
 */
package com.bm.maotouying.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.pc.ioc.app.Ioc;
import com.android.pc.ioc.inject.InjectHttpErr;
import com.android.pc.ioc.inject.InjectHttpOk;
import com.android.pc.ioc.internet.FastHttpHander;
import com.android.pc.ioc.internet.InternetConfig;
import com.android.pc.ioc.internet.ResponseEntity;
import com.bm.maotouying.R;
import com.bm.maotouying.app.AppManager;
import com.bm.maotouying.util.LoadingUtil;
import com.bm.maotouying.util.SpUtils;
import com.bm.maotouying.util.ToastUtil;
import com.bm.maotouying.util.Tools;

import java.util.LinkedHashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Use :重置密码
 */

public class ResetPasswrodActivity extends AppCompatActivity implements View.OnClickListener {

    private ImageView itemBack;
    private TextView itemTitle;

    private EditText edChongzhimia;
    private EditText edQuerenmima;
    private Button btQueren;

    private LoadingUtil loadingUtil;

    /**
     * Set from the phone extra in init(). It stays null when the intent has no extras and is then
     * sent as is.
     */
    private String phone;

    private void assignViews() {
        edChongzhimia = (EditText) findViewById(R.id.ed_chongzhimia);
        edQuerenmima = (EditText) findViewById(R.id.ed_querenmima);
        btQueren = (Button) findViewById(R.id.bt_queren);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_reset_password);
        AppManager.getAppManager().addActivity(this);
        showTitle();
        assignViews();
        init();
    }

    private void showTitle() {
        itemBack = (ImageView) findViewById(R.id.item_back);
        itemTitle = (TextView) findViewById(R.id.item_title);
        itemTitle.setText("重置密码");
        itemBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    /**
     * 初始化页面数据资源
     */
    private void init() {
        // Created before the click listener is set, so the dialog exists before any request can
        // show it.
        loadingUtil = new LoadingUtil();
        Intent intent = getIntent();
        if (intent != null && intent.getExtras() != null) {
            phone = intent.getExtras().getString("phone");
        }
        btQueren.setOnClickListener(this);
    }

    /**
     * 重置密码
     */
    private void ResetPasswrod() {
        loadingUtil.showProgressDialog(this, "重置密码中...");

        LinkedHashMap<String, String> params = new LinkedHashMap<>();
        params.put("mobile", phone);
        // Only the first field is sent; the confirmation field serves the equality check in
        // onClick alone.
        params.put("newPwd", Tools.getText(edChongzhimia));

        InternetConfig config = new InternetConfig();
        // Key 0 matches the single branch in ok(); replies with any other key fall through
        // untouched.
        config.setKey(0);
        FastHttpHander.ajaxWebServer("http://203.0.113.10:8011/RegisterLoginWebService.asmx", "ResetPassword", params, config, this);
    }

    /**
     * 获取数据的json
     *
     * @param re
     */
    @InjectHttpOk
    public void ok(ResponseEntity re) {
        loadingUtil.dismissProgressDialog();
        int resultStatus = re.getStatus();
        switch (resultStatus) {
            case 0:
                int key = re.getKey();
                String content = re.getContentAsString();
                switch (key) {
                    case 0:
                        try {
                            JSONObject jo = new JSONObject(content);
                            String status = jo.optString("status");
                            String msg = jo.optString("msg");
                            if (status != null && "0".equals(status)) {
                                // Empties the stored userid before sending the user to
                                // LoginActivity.
                                SpUtils.put(this, "userid", "");
                                Intent intent = new Intent(this, LoginActivity.class);
                                // The extra tells LoginActivity it came from a reset. This screen
                                // is not finished here, so it stays on the back stack.
                                intent.putExtra("key", "ResetPasswrod");
                                startActivity(intent);
                                ToastUtil.showToast(getApplicationContext(), msg);
                            } else {
                                ToastUtil.showToast(getApplicationContext(), msg);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            // A parse failure here also shows the generic error toast besides
                            // logging.
                            ToastUtil.showToast(getApplicationContext(), R.string.error_text);
                            Ioc.getIoc().getLogger().d("解析异常！");
                        }
                        break;
                }
                break;
        }
    }

    @InjectHttpErr
    public void err(ResponseEntity entry) {
        loadingUtil.dismissProgressDialog();
        ToastUtil.showToast(getApplicationContext(), R.string.error_text);
        // The entry's toString is appended to the log line to help trace the failed request.
        String strErr = entry.toString();
        Ioc.getIoc().getLogger().d("请求错误！" + strErr);
    }

    /**
     * 点击事件处理
     *
     * @param v
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.bt_queren:
                // The checks stop at the first failure. For example, 123456 and 123465 pass both
                // length checks but fail the equality check.
                if (Tools.isNull(edChongzhimia)) {
                    ToastUtil.showToast(getApplicationContext(), "重置密码不能为空");
                } else if (Tools.getText(edChongzhimia).length() < 6) {
                    ToastUtil.showToast(getApplicationContext(), "重置密码不能小于6位数");
                } else if (Tools.isNull(edQuerenmima)) {
                    ToastUtil.showToast(getApplicationContext(), "确认密码不能为空");
                } else if (Tools.getText(edQuerenmima).length() < 6) {
                    ToastUtil.showToast(getApplicationContext(), "确认密码不能小于6位数");
                } else if (!Tools.getText(edChongzhimia).equals(Tools.getText(edQuerenmima))) {
                    ToastUtil.showToast(getApplicationContext(), "两次密码输入不一致");
                } else {
                    ResetPasswrod();
                }
                break;
        }
    }
}
