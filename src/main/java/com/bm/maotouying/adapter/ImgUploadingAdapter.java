/*
 * Shows picked bitmaps as square cells, each with a delete button. The delete button is hidden on
 * the last position only. A tap removes the bitmap from the same list handed to the parent adapter
 * and redraws.
 */
package com.bm.maotouying.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;

import com.bm.maotouying.R;
import com.bm.maotouying.view.ViewHolder;

import java.util.List;

public class ImgUploadingAdapter extends CommonAdapter<Bitmap> {
    private Context context;
    private int width;
    private List<Bitmap> data;
	private LayoutInflater mInflater;

    public ImgUploadingAdapter(Context context, List<Bitmap> mDatas,
                               int itemLayoutId) {
        super(context, mDatas, itemLayoutId);
        this.context = context;
        // Keeps the very list reference given to super, so removing from data here also changes
        // the list the parent adapter holds.
        data=mDatas;
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        Display display = wm.getDefaultDisplay();
        // Screen width in pixels is read once here; later size changes are not picked up.
        width=display.getWidth();
    }

    @Override
    public int getCount() {
        return data!=null?data.size():0;
    }

    @Override
    public void convert(ViewHolder helper, Bitmap img, final int position) {
        ImageView iv_photo = helper.getView(R.id.iv_photo);
        
        ImageView iv_delete = helper.getView(R.id.iv_delete);
        ViewGroup.LayoutParams lp= iv_photo.getLayoutParams();
        // Side length is a quarter of the screen width after 160 px; for example, a 1080 px screen
        // gives (1080 - 160) / 4 = 230 px.
        lp.width = (width - 160)/4;
        lp.height = (width - 160)/4;
        iv_photo.setLayoutParams(lp);
        // The last position never gets a delete button.
        if(data.size()-1==position){
            iv_delete.setVisibility(View.GONE);
        }else{
            iv_delete.setVisibility(View.VISIBLE);
        }
        iv_photo.setImageBitmap(img);
        
        iv_delete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // position is the value captured at this bind. notifyDataSetChanged rebinds every
                // row, so later taps use the shifted positions.
                data.remove(position);
                notifyDataSetChanged();
            }
        });
    }
}
