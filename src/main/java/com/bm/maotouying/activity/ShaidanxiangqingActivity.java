/*
 * Detail screen that only sets its layout and title, and lets the back icon finish it; init() does
 * nothing.
 */
package com.bm.maotouying.activity;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bm.maotouying.R;

/**
 * 晒单详情
 */
public class ShaidanxiangqingActivity extends AppCompatActivity {
    private ImageView itemBack;
    private TextView itemTitle;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_shaidan_xiangqing);
        showTitle();
        init();
    }
    private void showTitle() {
        itemBack = (ImageView) findViewById(R.id.item_back);
        itemTitle = (TextView) findViewById(R.id.item_title);
        itemTitle.setText("晒单详情");
        // The back icon closes this screen with finish(), returning to whichever screen started
        // it.
        itemBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    private void init(){

    }
}
