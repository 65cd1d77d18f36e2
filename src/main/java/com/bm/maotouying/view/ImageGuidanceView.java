/*
 * ViewPager whose pages are one ImageView per URL. setImageResources installs an adapter that
 * creates each page on demand, hands it to the listener to load the image, and reports taps with
 * the page index. Pages dropped by the pager are removed from the container, so a page that comes
 * back is rebuilt and its image loaded again.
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

public class ImageGuidanceView extends ViewPager {
    public interface ImageCycleViewListener {
        void onImageClick(int position, View imageView);

        void displayImage(int position, String imageURL, ImageView imageView);

        void onStartClick();
    }

    public ImageGuidanceView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * No looping: the page count equals the number of URLs, an empty list gives no pages, and
     * calling this again replaces the adapter.
     */
    public void setImageResources(final ArrayList<String> urls, final ImageCycleViewListener listener) {
        setAdapter(new PagerAdapter() {
            @Override
            public int getCount() {
                return urls.size();
            }

            @Override
            public boolean isViewFromObject(View view, Object object) {
                return view == object;
            }

            // position is final, so each click listener keeps the index of the page it was built
            // for.
            @Override
            public Object instantiateItem(ViewGroup container, final int position) {
                ImageView iv = new ImageView(getContext());
                iv.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        listener.onImageClick(position, v);
                    }
                });
                listener.displayImage(position, urls.get(position), iv);
                container.addView(iv);
                return iv;
            }

            @Override
            public void destroyItem(ViewGroup container, int position, Object object) {
                container.removeView((View) object);
            }
        });
    }
}
