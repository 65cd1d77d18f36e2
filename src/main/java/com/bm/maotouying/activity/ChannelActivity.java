/*
 * Shows a swipeable three-page guide through ImageGuidanceView, taking each page's background from
 * the drawable array by position. Tapping the last page opens MainActivity and closes the guide.
 */
package com.bm.maotouying.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.bm.maotouying.R;
import com.bm.maotouying.app.AppManager;
import com.bm.maotouying.view.ImageGuidanceView;

import java.util.ArrayList;

public class ChannelActivity extends Activity {
	private ImageGuidanceView guidanceView;
	// 定义图片URL列表
	private ArrayList<String> imageUrls = new ArrayList<String>();
	private int[] resId = { R.drawable.l1, R.drawable.l2, R.drawable.l3 };

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_channel);
		AppManager.getAppManager().addActivity(this);
		guidanceView = (ImageGuidanceView) findViewById(R.id.customviewpager);
		thisGain();
	}

	/**
	 * 获取数据
	 */
	private void thisGain() {
		// The list only sets the number of pages, with one entry per drawable, because
		// displayImage ignores the URL.
		imageUrls.clear();
		for (int i = 0; i < resId.length; i++) {
			imageUrls.add("");
		}
		guidanceView.setImageResources(imageUrls, mAdCycleViewListener);

	}

	/**
	 * Every activity started from here uses the right-to-left slide transition.
	 */
	@Override
	public void startActivity(Intent intent) {
		super.startActivity(intent);
		overridePendingTransition(R.anim.in_right, R.anim.out_left);
	}

	// 创建ImageCycleViewListener
	ImageGuidanceView.ImageCycleViewListener mAdCycleViewListener = new ImageGuidanceView.ImageCycleViewListener() {

		@Override
		public void onImageClick(int position, View imageView) {
			// Position 2 is the last of the three pages, so only that tap leaves the guide.
			if (position == 2) {
				startActivity(new Intent(getApplicationContext(),
						MainActivity.class));
				finish();
			}
		}

		@Override
		public void displayImage(int position, String imageURL, ImageView imageView) {
			// The page background comes from resId by position, and imageURL is not used.
			imageView.setBackgroundResource(resId[position]);
		}

		@Override
		public void onStartClick() {

		}
	};

}
