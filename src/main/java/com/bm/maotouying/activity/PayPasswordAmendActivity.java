/*
 * Shows a form for changing the payment password, with fields for the old password, the new one
 * and its repeat. The confirm button checks the input and then asks PwdUtil to send the change
 * request, passing this activity as the receiver of the reply. The reply arrives in ok on success
 * or err on a network failure, and both close the loading dialog that was opened before sending.
 * The forgot link opens PayPasswrodZhActivity, which verifies a phone code and then leads to
 * PayPasswrodCzActivity to set a new password.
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

import com.android.pc.ioc.inject.InjectHttpErr;
import com.android.pc.ioc.inject.InjectHttpOk;
import com.android.pc.ioc.internet.ResponseEntity;
import com.bm.maotouying.R;
import com.bm.maotouying.util.LoadingUtil;
import com.bm.maotouying.util.PwdUtil;
import com.bm.maotouying.util.ToastUtil;
import com.bm.maotouying.util.Tools;

import org.json.JSONObject;

/**
 * 修改付款密码
 */
public class PayPasswordAmendActivity extends AppCompatActivity implements View.OnClickListener {

    private ImageView itemBack;
    private TextView itemTitle;
    private EditText etOldPwd;
    private EditText etNewPwd;
    private EditText etNewPwdAgain;
    private TextView tvForgotPayPwd;
    private Button btnSure;
    /**
     * Created in onCreate before assignViews wires the buttons; onClick shows the dialog and ok or
     * err dismisses it, so it must exist before any click.
     */
    private LoadingUtil loadingUtil;

    private void assignViews() {
        itemBack = (ImageView) findViewById(R.id.item_back);
        itemTitle = (TextView) findViewById(R.id.item_title);
        etOldPwd = (EditText) findViewById(R.id.et_old_pwd);
        etNewPwd = (EditText) findViewById(R.id.et_new_pwd);
        etNewPwdAgain = (EditText) findViewById(R.id.et_new_pwd_again);
        tvForgotPayPwd = (TextView) findViewById(R.id.tv_forgot_pay_pwd);
        btnSure = (Button) findViewById(R.id.btn_sure);

        itemTitle.setText("修改支付密码");

        itemBack.setOnClickListener(this);
        tvForgotPayPwd.setOnClickListener(this);
        btnSure.setOnClickListener(this);

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pay_pwd_modify);
        loadingUtil = new LoadingUtil();
        assignViews();

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.item_back:
                finish();
                break;
            case R.id.tv_forgot_pay_pwd:
                Intent intent = new Intent(this, PayPasswrodZhActivity.class);
                startActivity(intent);
                break;
            case R.id.btn_sure:
                // Values are trimmed first, so the length checks count only inner characters; "
                // 12345 " becomes "12345", length 5, and is rejected.
                String oldPwd = etOldPwd.getText().toString().trim();
                String newPwd = etNewPwd.getText().toString().trim();
                String newPwdAgain = etNewPwdAgain.getText().toString().trim();
                // Tools.isNull is given the fields themselves; if any one of the three is reported
                // empty, the length and match checks are skipped.
                if (Tools.isNull(etOldPwd) || Tools.isNull(etNewPwd) || Tools.isNull(etNewPwdAgain)) {
                    ToastUtil.showToast(getApplicationContext(), "请将信息填写完整");
                } else if (oldPwd.length() >= 6 && newPwd.length() >= 6) {
                    // Only the old and new passwords are length-checked; the repeat needs no check
                    // of its own because it must equal the new password exactly.
                    if (newPwdAgain.equals(newPwd)) {
                        loadingUtil.showProgressDialog(this, "支付密码修改中...");
                        // The fields are read and trimmed again here, so the values sent match
                        // oldPwd and newPwd; the dialog opened above stays until ok or err runs.
                        PwdUtil.requestChangePwd(getApplicationContext(),"2",etOldPwd.getText().toString().trim(),etNewPwd.getText().toString().trim(),this);
                    } else {
                        ToastUtil.showToast(getApplicationContext(), "两次输入的新密码不一致");
                    }
                } else {
                    ToastUtil.showToast(getApplicationContext(), "请输入6~12位密码");
                }
                break;
        }
    }

    @InjectHttpOk
    public void ok(ResponseEntity entry){
        String JSONString = entry.getContentAsString();
        try {
            JSONObject object = new JSONObject(JSONString);
            // optString returns an empty string when "status" is missing, which leads to the
            // failure toast instead of an exception.
            String status = object.optString("status");
            // Only a reply with key 0 is handled; for any other key nothing happens here.
            switch (entry.getKey()) {
                case 0:
                    loadingUtil.dismissProgressDialog();
                    // Status "0" closes the screen after the toast; any other status keeps the
                    // form open so the user can edit and retry.
                    if ("0".equals(status)){
                        ToastUtil.showToast(getApplicationContext(),"修改成功");
                        finish();
                    }else {
                        ToastUtil.showToast(getApplicationContext(),"修改失败");
                    }

                    break;

            }
        } catch (Exception e) {
            // Reached when the body is not valid JSON; the dialog is closed here too so it does
            // not stay over the form.
            loadingUtil.dismissProgressDialog();
            e.printStackTrace();
            ToastUtil.showToast(getApplicationContext(), R.string.error_text);

        }
    }

    @InjectHttpErr
    public void err(ResponseEntity entry) {
        loadingUtil.dismissProgressDialog();
        ToastUtil.showToast(getApplicationContext(), R.string.error_text);
    }
}
