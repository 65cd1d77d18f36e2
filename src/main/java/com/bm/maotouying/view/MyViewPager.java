/*
 * ViewPager showing one ImageView per URL, with two options that setImageResources reads at call
 * time, so they must be set first: manualLoop fakes endless swiping with a large page count, and
 * zidongLunbo posts a runnable that moves to the next page every 3000 ms. Each setImageResources
 * call cancels and may repost that runnable, and detaching from the window cancels it.
 */
package com.bm.maotouying.view;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import java.util.ArrayList;

public class MyViewPager extends ViewPager {
    public interface ImageCycleViewListener {
        void onImageClick(int position, View imageView);

        void displayImage(String imageURL, ImageView imageView);
    }

    private boolean manualLoop;
    private boolean zidongLunbo;
    /**
     * Reposts itself, so one post keeps advancing until removed; the modulo wraps from the last
     * page back to page 0.
     */
    private Runnable next = new Runnable() {
        @Override
        public void run() {
            setCurrentItem((getCurrentItem() + 1) % getAdapter().getCount());
            postDelayed(this, 3000);
        }
    };

    public MyViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setIsManualLoop(boolean manualLoop) {
        this.manualLoop = manualLoop;
    }

    public void setIsZidongLunbo(boolean zidongLunbo) {
        this.zidongLunbo = zidongLunbo;
    }

    public void setImageResources(final ArrayList<String> urls, final ImageCycleViewListener listener) {
        // Looping needs at least two images; with one image there is no looping and no
        // auto-advance.
        final boolean loop = manualLoop && urls.size() > 1;
        setAdapter(new PagerAdapter() {
            @Override
            public int getCount() {
                // Looping multiplies the count by 1000: 3 URLs give 3000 pages, each mapped back
                // to an image by position % size.
                return loop ? urls.size() * 1000 : urls.size();
            }

            @Override
            public boolean isViewFromObject(View view, Object object) {
                return view == object;
            }

            @Override
            public Object instantiateItem(ViewGroup container, int position) {
                final int index = position % urls.size();
                ImageView iv = new ImageView(getContext());
                iv.setScaleType(ImageView.ScaleType.CENTER_CROP);
                iv.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        listener.onImageClick(index, v);
                    }
                });
                listener.displayImage(urls.get(index), iv);
                container.addView(iv);
                return iv;
            }

            @Override
            public void destroyItem(ViewGroup container, int position, Object object) {
                container.removeView((View) object);
            }
        });
        if (loop) {
            // Starting at size * 500 lands on a page showing image 0 (1500 % 3 == 0 for 3 URLs),
            // with about 500 cycles of room in either direction.
            setCurrentItem(urls.size() * 500, false);
        }
        // Clears a runnable left by an earlier call so two never advance the pager at once.
        removeCallbacks(next);
        if (zidongLunbo && urls.size() > 1) {
            postDelayed(next, 3000);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        removeCallbacks(next);
        super.onDetachedFromWindow();
    }
}
