/*
 * Full-screen black pager over the image URLs in the static Constants.Char.imageshow, which must
 * be set before launch. Entries that are null or the text "null" are dropped. Each page is an
 * ImageView loaded by Glide, and a tap on any page closes the screen.
 */
package com.bm.maotouying.imgshow;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.bm.maotouying.util.Constants;
import com.bumptech.glide.Glide;

import java.util.ArrayList;
import java.util.List;

public class ImageShowActivity extends Activity {
    private List<String> urls = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        for (String url : Constants.Char.imageshow) {
            // Example: ["a", "null", "c"] keeps ["a", "c"], so the position extra counts within
            // the filtered list.
            if (url != null && !"null".equals(url)) {
                urls.add(url);
            }
        }
        ViewPager pager = new ViewPager(this);
        pager.setBackgroundColor(0xff000000);
        setContentView(pager);
        pager.setAdapter(new PagerAdapter() {
            @Override
            public int getCount() {
                return urls.size();
            }

            @Override
            public boolean isViewFromObject(View view, Object object) {
                // Pages are keyed by their own view, as instantiateItem returns the ImageView it
                // added.
                return view == object;
            }

            @Override
            public Object instantiateItem(ViewGroup container, int position) {
                ImageView iv = new ImageView(ImageShowActivity.this);
                Glide.with(ImageShowActivity.this).load(urls.get(position)).into(iv);
                iv.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        finish();
                    }
                });
                container.addView(iv);
                return iv;
            }

            @Override
            public void destroyItem(ViewGroup container, int position, Object object) {
                // Removes the view that instantiateItem added, so the container holds only the
                // pages the pager keeps.
                container.removeView((View) object);
            }
        });
        // Falls back to the first page when no position extra is given.
        pager.setCurrentItem(getIntent().getIntExtra("position", 0));
    }
}
