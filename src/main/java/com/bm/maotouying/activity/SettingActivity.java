/*
 * Settings screen that wires four rows and a button to a version check, cache clearing, help and
 * about screens, and logout. The version check posts the current version to a web service. The
 * reply reaches ok(), matched by the key 0 set on the request config, or err(); both close the
 * loading dialog opened when the check began. ok() may replace filePath with the server's download
 * URL, and the update dialog later hands that field to UpdateService. Logout asks for
 * confirmation, then opens the login screen, blanks the stored user id, finishes, signs out of
 * chat and clears the push alias.
 */
package com.bm.maotouying.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.jpush.android.api.JPushInterface;
import cn.jpush.android.api.TagAliasCallback;

import com.android.pc.ioc.inject.InjectHttpErr;
import com.android.pc.ioc.inject.InjectHttpOk;
import com.android.pc.ioc.internet.FastHttpHander;
import com.android.pc.ioc.internet.InternetConfig;
import com.android.pc.ioc.internet.ResponseEntity;
import com.bm.maotouying.R;
import com.bm.maotouying.util.DataCleanManager;
import com.bm.maotouying.util.LoadingUtil;
import com.bm.maotouying.util.SpUtils;
import com.bm.maotouying.util.ToastUtil;
import com.bm.maotouying.util.Tools;
import com.bm.maotouying.util.UpdateService;
import com.bm.maotouying.view.DialogView;
import com.hyphenate.EMCallBack;
import com.hyphenate.chat.EMClient;

import java.util.LinkedHashMap;
import java.util.Set;

import org.json.JSONObject;

public class SettingActivity extends AppCompatActivity implements View.OnClickListener {

    private ImageView itemBack;
    private TextView itemTitle;
    private RelativeLayout rlJianchagengxin;
    private RelativeLayout rlQingchuhuancun;
    private RelativeLayout rlBangzhuzhongxin;
    private RelativeLayout rlGuanyuwomen;
    private Button btZhuxiao;
    /**
     * Filled in init() from Tools.getVerCode and sent as a string with each version check; ok()
     * compares it as a double against the server's number.
     */
    private double dqverCode;//当前版本号
    private DialogView dialogView;
    /**
     * Fallback download address for UpdateService; ok() overwrites it whenever the response
     * carries a data object.
     */
    private String filePath = "http://203.0.113.10:8114/uploads/app_tc.apk";
    /**
     * Created in onCreate before any click can arrive; the dialog it opens for the version check
     * is closed in every path of ok() and in err().
     */
    private LoadingUtil loadingUtil;

    private void assignViews() {
        rlJianchagengxin = (RelativeLayout) findViewById(R.id.rl_jianchagengxin);
        rlQingchuhuancun = (RelativeLayout) findViewById(R.id.rl_qingchuhuancun);
        rlBangzhuzhongxin = (RelativeLayout) findViewById(R.id.rl_bangzhuzhongxin);
        rlGuanyuwomen = (RelativeLayout) findViewById(R.id.rl_guanyuwomen);
        btZhuxiao = (Button) findViewById(R.id.bt_zhuxiao);

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_setting);
        loadingUtil = new LoadingUtil();
        // showTitle and assignViews must run before init(), which registers listeners on the views
        // they look up; another order would use null fields.
        showTitle();
        assignViews();
        init();
    }

    private void showTitle() {
        itemBack = (ImageView) findViewById(R.id.item_back);
        itemTitle = (TextView) findViewById(R.id.item_title);
        itemTitle.setText("设置");
        itemBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    private void init() {
        rlJianchagengxin.setOnClickListener(this);
        rlQingchuhuancun.setOnClickListener(this);
        rlBangzhuzhongxin.setOnClickListener(this);
        rlGuanyuwomen.setOnClickListener(this);
        btZhuxiao.setOnClickListener(this);
        dqverCode = Tools.getVerCode(SettingActivity.this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.rl_jianchagengxin:
                // The dialog stays up until ok() or err() dismisses it.
                loadingUtil.showProgressDialog(SettingActivity.this,"检查中...");
                LinkedHashMap<String, String> params = new LinkedHashMap<String, String>();
                params.put("versionNumber", dqverCode + "");
                InternetConfig config = new InternetConfig();
                // Key 0 tags this request; ok() handles only key 0, so a different key would leave
                // the loading dialog open.
                config.setKey(0);
                FastHttpHander.ajaxWebServer("http://203.0.113.20:8011/UserWebService.asmx", "CheckVersion", params, config, this);
                break;
            case R.id.rl_qingchuhuancun:
                // Only the DialogView is constructed here; the cache is cleared in its confirm
                // callback, never on the row click itself.
                dialogView = new DialogView(SettingActivity.this, "提示", "确认清除缓存？", true) {
                    @Override
                    protected void setQrClick() {
                        DataCleanManager.cleanInternalCache(SettingActivity.this.getApplicationContext());
                        ToastUtil.showToast(SettingActivity.this.getApplicationContext(), "清除成功");
                    }
                };
                break;
            case R.id.rl_bangzhuzhongxin:
                startActivity(new Intent(this, HelpCenterActivity.class));
                break;
            case R.id.rl_guanyuwomen:
                startActivity(new Intent(this, AboutActivity.class));
                break;
            case R.id.bt_zhuxiao:
                dialogView = new DialogView(SettingActivity.this, "提示", "确认退出登录？", true) {
                    @Override
                    protected void setQrClick() {
                        Intent intent = new Intent(SettingActivity.this, LoginActivity.class);
                        intent.putExtra("key", "setting");
                        SettingActivity.this.startActivity(intent);
                        // Stores an empty user id under "userid" so the logged-in id no longer
                        // stays in preferences.
                        SpUtils.put(SettingActivity.this, "userid", "");
                        SettingActivity.this.finish();
                        // Runs after finish(); finish only schedules the close, so the chat logout
                        // and alias reset below still execute.
                        SettingActivity.this.loginOutHuanxin();
                        // Setting an empty alias detaches this device from the push alias; result
                        // code 0 only logs the returned alias, other codes are ignored.
                        JPushInterface.setAlias(SettingActivity.this,"",new TagAliasCallback(){
                            @Override
                            public void gotResult(int code, String s, Set<String> set) {
                                switch (code) {
                                    case 0:
                                        Log.i("tag", s);
                                        break;
                                }
                            }
                        });
                    }
                };
                break;
        }
    }

    private void loginOutHuanxin() {
        // All three callbacks are empty, so a failed chat logout is ignored and nothing waits for
        // it.
        EMClient.getInstance().logout(true, new EMCallBack() {

            @Override
            public void onSuccess() {
            }

            @Override
            public void onProgress(int progress, String status) {
            }

            @Override
            public void onError(int code, String message) {
            }
        });
    }

    @InjectHttpOk
    public void ok(ResponseEntity entry) {
        String JSONString = entry.getContentAsString();
        try {
            JSONObject jsonObj = new JSONObject(JSONString);
            String status = jsonObj.optString("status");
            String msg = jsonObj.optString("msg");

            // Only key 0 is handled; a response with any other key skips even dismissing the
            // loading dialog.
            switch (entry.getKey()) {
                case 0:
                    loadingUtil.dismissProgressDialog();
                    if ("0".equals(status)) {
                        double newVersionCode;
                        // Without a data object the server version is taken as equal to the
                        // current one, which leads to the up-to-date dialog.
                        if (jsonObj.optJSONObject("data") == null) {
                            newVersionCode = dqverCode;
                        } else {
                            JSONObject jData = jsonObj.optJSONObject("data");
                            // optDouble yields NaN when version_no is absent or not numeric; NaN
                            // fails the comparison below, so the user then sees the up-to-date
                            // message.
                            newVersionCode = jData.optDouble("version_no");
                            filePath = jData.optString("version_url");
                        }
                        // Example: current 1.0 and server 1.1 offers the update; server 1.1
                        // against current 1.1, or server 1.0, reports the latest version.
                        if (dqverCode != newVersionCode && dqverCode < newVersionCode) {
                            dialogView = new DialogView(SettingActivity.this, "提示", "有新版本" + newVersionCode + "啦，请您及时更新", true) {
                                @Override
                                protected void setQrClick() {
                                    Intent intent = new Intent(SettingActivity.this, UpdateService.class);
                                    // filePath is read when the user confirms, so it is the URL
                                    // from this response if one came.
                                    intent.putExtra("apk_url", SettingActivity.this.filePath);
                                    SettingActivity.this.startService(intent);
                                    ToastUtil.showToast(SettingActivity.this.getApplicationContext(), "正在后台进行下载，稍后会提示您安装");
                                }
                            };
                        } else {
                            // The false argument and empty confirm body make this dialog purely
                            // informative.
                            dialogView = new DialogView(SettingActivity.this, "提示", "当前已为最新版本", false) {
                                @Override
                                protected void setQrClick() {

                                }
                            };
                        }
                    } else {
                        ToastUtil.showToast(getApplicationContext(), "检查失败");
                    }
                    break;
            }

        } catch (Exception e) {
            // Any parse failure lands here and still closes the loading dialog before the failure
            // toast.
            loadingUtil.dismissProgressDialog();
            ToastUtil.showToast(getApplicationContext(), "检查失败");
            e.printStackTrace();
        }
    }

    @InjectHttpErr
    public void err(ResponseEntity entry) {
        // Network errors close the loading dialog too, so it never stays up after a failed check.
        loadingUtil.dismissProgressDialog();
        ToastUtil.showToast(getApplicationContext(), R.string.error_text);
    }

}
