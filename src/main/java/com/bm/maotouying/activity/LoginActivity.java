/*
 * Takes a phone number and password and sends them to a login web service. On success it saves the
 * returned profile to shared preferences, logs into a chat server with the same credentials, and
 * sets a push alias to the phone number. The "key" extra read in init decides where the screen
 * goes when it closes: for "setting", "ResetPasswrod" or "Register" it also opens MainActivity;
 * otherwise it only finishes. The web reply arrives in ok, and the chat-login result is posted to
 * the main thread for mHandler. Only mHandler's success branch closes the screen after a login,
 * while back navigation and a failed chat login both clear the stored user id.
 */
package com.bm.maotouying.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import cn.jpush.android.api.JPushInterface;
import cn.jpush.android.api.TagAliasCallback;

import com.android.pc.ioc.app.Ioc;
import com.android.pc.ioc.inject.InjectHttpErr;
import com.android.pc.ioc.inject.InjectHttpOk;
import com.android.pc.ioc.internet.FastHttpHander;
import com.android.pc.ioc.internet.InternetConfig;
import com.android.pc.ioc.internet.ResponseEntity;
import com.bm.maotouying.R;
import com.bm.maotouying.app.AppManager;
import com.bm.maotouying.util.LoadingUtil;
import com.bm.maotouying.util.ProviderUtil;
import com.bm.maotouying.util.SpUtils;
import com.bm.maotouying.util.ToastUtil;
import com.bm.maotouying.util.Tools;
import com.hyphenate.EMCallBack;
import com.hyphenate.chat.EMClient;

import java.util.LinkedHashMap;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LoginActivity extends Activity implements View.OnClickListener {
    private ImageView itemBack;
    private TextView itemTitle;
    private EditText ed_phone;
    private EditText ed_password;
    private Button bt_dl_log;
    private TextView tv_zhuce;
    private TextView tv_wangjimima;
    private LoadingUtil loadingUtil;
    /**
     * Stays "" when the intent has no extras; the later comparisons put the literal first, so they
     * also handle a null from getString.
     */
    private String Key = "";
    private ProviderUtil providerUtil;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_login);
        // Created here because mHandler's success branch calls it.
        providerUtil = new ProviderUtil(this);
        AppManager.getAppManager().addActivity(this);
        showTitle();
        init();
    }

    private void showTitle() {
        itemBack = (ImageView) findViewById(R.id.item_back);
        itemTitle = (TextView) findViewById(R.id.item_title);
        itemTitle.setText("登录");
        itemBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Leaving through the title back button clears the stored id, so other screens
                // that test for an empty id treat the user as logged out.
                SpUtils.put(LoginActivity.this, "userid", "");
                // These three origins also reopen MainActivity on exit; any other origin returns
                // to whatever screen lies below.
                if("setting".equals(Key) || "ResetPasswrod".equals(Key) || "Register".equals(Key)){
                    finish();
                    startActivity(new Intent(LoginActivity.this, MainActivity.class));
                }else {
                    finish();
                }
            }
        });
    }

    private void init() {
        Intent intent = this.getIntent();
        if (intent != null && intent.getExtras() != null) {
            Key = intent.getExtras().getString("key");
        }
        loadingUtil = new LoadingUtil();
        bt_dl_log = (Button) findViewById(R.id.bt_dl_log);
        tv_zhuce = (TextView) findViewById(R.id.tv_zhuce);
        tv_wangjimima = (TextView) findViewById(R.id.tv_wangjimima);
        ed_phone = (EditText) findViewById(R.id.ed_phone);
        ed_password = (EditText) findViewById(R.id.ed_password);
        bt_dl_log.setOnClickListener(this);
        tv_zhuce.setOnClickListener(this);
        tv_wangjimima.setOnClickListener(this);
    }

    private void login() {
        // The dialog stays open through the chat login. It is dismissed on a failure in ok, in
        // err, or in mHandler.
        loadingUtil.showProgressDialog(this, "登录中...");
        LinkedHashMap<String, String> params = new LinkedHashMap<String, String>();
        params.put("mobile", Tools.getText(ed_phone));
        params.put("password", Tools.getText(ed_password));
        InternetConfig config = new InternetConfig();
        // Key 0 marks the AppLogin reply; ok also handles key 10, which login() does not send.
        config.setKey(0);
        FastHttpHander.ajaxWebServer("http://203.0.113.10:8011/RegisterLoginWebService.asmx", "AppLogin",
                params, config, this);
    }

    @InjectHttpOk
    public void ok(ResponseEntity re) {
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
                            // Status "0" is success; any other value closes the dialog and shows
                            // the server's msg.
                            if (null != status && "0".equals(status)) {
                                JSONObject jData = jo.optJSONObject("data");
                                String userid = jData.optString("Id");
                                String phone = jData.optString("mobile");
                                String user_name = jData.optString("user_name");
                                String avatar = jData.optString("avatar");
                                SpUtils.put(LoginActivity.this, "userid", userid);//用户ID
                                SpUtils.put(LoginActivity.this, "user_phone", phone);//登录名称：用户的手机号
                                // The password saved here is taken from the input field, not from
                                // the reply.
                                SpUtils.put(LoginActivity.this, "user_pwd", ed_password.getText().toString());//登录密码
                                SpUtils.put(LoginActivity.this, "user_name", user_name);//用户昵称
                                SpUtils.put(LoginActivity.this, "user_avatar", avatar);//用户头像
                                // Profile data is also cached under keys built from the phone
                                // number; for example, phone "555" gives the keys "555avatar" and
                                // "555nickname".
                                SpUtils.put(this, phone+"avatar", avatar);//用户头像
                                SpUtils.put(this, phone+"nickname", user_name);//用户昵称

                                // Chat login starts only after the preferences are written, and
                                // the dialog stays up until its callback reaches mHandler.
                                dengluhuanxin();

                                //极光推送
                                JPushInterface.setAlias(LoginActivity.this, phone, new TagAliasCallback() {
                                    @Override
                                    public void gotResult(int i, String s, Set<String> set) {
                                        switch (i) {
                                            case 0:
                                                Log.i("tag", s);
                                                break;
                                        }
                                    }
                                });

                            } else {
                                loadingUtil.dismissProgressDialog();
                                ToastUtil.showToast(getApplicationContext(), msg);
                            }

                        } catch (JSONException e) {
                            // A malformed reply closes the dialog and is logged, but no toast is
                            // shown.
                            loadingUtil.dismissProgressDialog();
                            e.printStackTrace();
                            Ioc.getIoc().getLogger().d("解析异常！");
                        }
                        break;
                    // A key-10 reply carries an array of users. The avatar and nickname of the
                    // first element are cached under the same phone-prefixed keys used above, and
                    // the dialog is not touched.
                    case 10:
                        try {
                            JSONObject jo = new JSONObject(content);
                            String status = jo.optString("status");
                            if (null != status) {
                                if ("0".equals(status)) {
                                    JSONArray array = jo.optJSONArray("data");
                                    String avatar = array.optJSONObject(0).optString("avatar");
                                    String nickname = array.optJSONObject(0).optString("user_name");
                                    String phoneNum = array.optJSONObject(0).optString("mobile");
                                    SpUtils.put(this, phoneNum+"avatar", avatar);//用户头像
                                    SpUtils.put(this, phoneNum+"nickname", nickname);//用户昵称
                                }
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        break;
                }
                break;
            default:
                break;

        }
    }

    private void dengluhuanxin() {
        // 调用sdk登陆方法登陆聊天服务器
            EMClient.getInstance().login(ed_phone.getText().toString().trim(), ed_password.getText().toString(), new EMCallBack() {

                @Override
                public void onSuccess() {
                    // The callback may arrive on another thread, so it moves to the UI thread
                    // before messaging the handler. A what value of 0 means success and 1 means
                    // failure.
                    LoginActivity.this.runOnUiThread(new Runnable() {
                        public void run() {
                            mHandler.sendEmptyMessage(0);
                        }
                    });
                }

                @Override
                public void onProgress(int progress, String status) {

                }

                @Override
                public void onError(final int code, final String message) {
                    LoginActivity.this.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Log.e("tag",code+"......"+message);
                            mHandler.sendEmptyMessage(1);
                        }
                    });
                }
            });


    }

    /**
     * Created on the activity's thread when the activity is constructed; it turns the chat-login
     * outcome into UI actions.
     */
    Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 0:
                    loadingUtil.dismissProgressDialog();
                    // Inside this anonymous class, this refers to the Handler, not the activity.
                    providerUtil.initProvider(this);
                    ToastUtil.showToast(getApplicationContext(), "登录成功");
                    if ("setting".equals(Key) || "ResetPasswrod".equals(Key) || "Register".equals(Key)) {
                        finish();
                        startActivity(new Intent(LoginActivity.this, MainActivity.class));
                    } else {
                        finish();
                    }
                    break;
                case 1:
                    loadingUtil.dismissProgressDialog();
                    // The web login succeeded but the chat login did not, so the id is cleared and
                    // the user counts as logged out; the other saved profile fields stay in place.
                    SpUtils.put(LoginActivity.this, "userid", "");
                    ToastUtil.showToast(getApplicationContext(), "登录失败");
                    break;
            }
        }
    };

    @InjectHttpErr
    public void err(ResponseEntity entry) {
        loadingUtil.dismissProgressDialog();
        ToastUtil.showToast(getApplicationContext(), R.string.error_text);
        Ioc.getIoc().getLogger().d("请求错误！" + entry.toString());

    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Acts only on the first back press, not on repeats, clearing the id and routing the same
        // way as the title back button; the event is then still passed to the superclass.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
            SpUtils.put(LoginActivity.this, "userid", "");
            if("setting".equals(Key) || "ResetPasswrod".equals(Key) || "Register".equals(Key)){
                finish();
                startActivity(new Intent(LoginActivity.this, MainActivity.class));
            }else {
                finish();
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.bt_dl_log:
                // The checks run in order: empty phone, then phone format, then empty password.
                // The first failure shows a toast and returns, so login() runs only when all three
                // pass.
                if (Tools.isNull(ed_phone)) {
                    ToastUtil.showToast(getApplicationContext(), "手机号不能为空");
                    return;
                }
                if (!Tools.validatePhone(Tools.getText(ed_phone))) {
                    ToastUtil.showToast(getApplicationContext(), "手机号格式不正确");
                    return;
                }
                if (Tools.isNull(ed_password)) {
                    ToastUtil.showToast(getApplicationContext(), "密码不能为空");
                    return;
                }
                login();
                break;
            case R.id.tv_zhuce:
                startActivity(new Intent(LoginActivity.this, RegisterActivity.class));
                break;
            case R.id.tv_wangjimima:
                startActivity(new Intent(LoginActivity.this, RetrievePasswrodActivity.class));
                break;
        }
    }

}
