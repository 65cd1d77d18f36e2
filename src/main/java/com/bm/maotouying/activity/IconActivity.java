/*
 * Displays the image whose address arrives in the URL extra as a full-screen avatar, loaded
 * through Glide. Tapping either the image or the back arrow closes the screen.
 */
package com.bm.maotouying.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bm.maotouying.R;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;

public class IconActivity extends Activity implements View.OnClickListener {
    /**
     * Extra key that callers use to pass the image address into this screen.
     */
    public static final String URL = "url";

    private ImageView iv_icon;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_icon);
        initView();
    }

    private void initView() {
        String avatar = getIntent().getStringExtra(URL);
        View item_back = findViewById(R.id.item_back);
        TextView item_title = (TextView) findViewById(R.id.item_title);
        iv_icon = (ImageView) findViewById(R.id.iv_icon);
        iv_icon.setOnClickListener(this);
        item_back.setOnClickListener(this);
        item_title.setText("头像");
        // Disk caching covers both the original and transformed images. A thumbnail at a tenth of
        // full size shows first, and a fixed drawable replaces the image if loading fails.
        Glide.with(this).load(avatar)
                .diskCacheStrategy(DiskCacheStrategy.ALL)
                .error(R.drawable.loading_fail_img_r)
                .thumbnail(0.1f)
                .into(iv_icon);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Falls through deliberately, so a tap on the image closes the screen just like the
            // back arrow.
            case R.id.iv_icon:
            case R.id.item_back:
                finish();
                break;
        }
    }
}
