/*
 * Account and security menu: shows the stored phone number and opens the screens that change the
 * phone, change the login password, and set or change the pay password. The number is read from
 * preferences in onResume, so a change saved elsewhere shows on return. Only the phone screen is
 * started for a result, and onActivityResult stores and shows the new number it returns.
 */
package com.bm.maotouying.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bm.maotouying.R;
import com.bm.maotouying.util.SpUtils;

/**
 * 账户与安全
 */
public class InfoActivity extends AppCompatActivity implements View.OnClickListener {

    private ImageView itemBack;
    private TextView itemTitle;
    private TextView tvPhone;
    private TextView tvBindingPhone;//更换绑定手机
    private TextView tvLoginPwd;//修改登录密码
    private TextView tvSetPayPwd;//设置支付密码
    private TextView tvPayPwd;//修改支付密码

    private void assignViews() {
        itemBack = (ImageView) findViewById(R.id.item_back);
        itemTitle = (TextView) findViewById(R.id.item_title);
        tvPhone = (TextView) findViewById(R.id.tv_phone);
        tvBindingPhone = (TextView) findViewById(R.id.tv_binding_phone);
        tvLoginPwd = (TextView) findViewById(R.id.tv_login_pwd);
        tvSetPayPwd = (TextView) findViewById(R.id.tv_set_pay_pwd);
        tvPayPwd = (TextView) findViewById(R.id.tv_pay_pwd);
        itemTitle.setText("账户与安全");
        itemBack.setOnClickListener(this);
        tvBindingPhone.setOnClickListener(this);
        tvLoginPwd.setOnClickListener(this);
        tvSetPayPwd.setOnClickListener(this);
        tvPayPwd.setOnClickListener(this);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_info);
        assignViews();
    }

    @Override
    protected void onResume() {
        super.onResume();
        tvPhone.setText((String) SpUtils.get(this, "user_phone", ""));
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.item_back:
                finish();
                break;
            case R.id.tv_binding_phone:
                // BindingPhoneActivity hands the new phone back with RESULT_OK.
                startActivityForResult(new Intent(this, BindingPhoneActivity.class), 1);
                break;
            case R.id.tv_login_pwd:
                startActivity(new Intent(this, PasswordAmendActivity.class));
                break;
            case R.id.tv_set_pay_pwd:
                startActivity(new Intent(this, SetPayPwdActivity.class));
                break;
            case R.id.tv_pay_pwd:
                startActivity(new Intent(this, PayPasswordAmendActivity.class));
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only request 1 comes back here; the password screens are started without a result.
        if (requestCode == 1 && resultCode == RESULT_OK && data != null) {
            // The phone is the login name, so the stored one follows the change.
            SpUtils.put(this, "user_phone", data.getStringExtra("phone"));
            tvPhone.setText(data.getStringExtra("phone"));
        }
    }
}
