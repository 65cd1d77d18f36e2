/*
 * Shows upload thumbnails from a mixed list in which each entry is either a Bitmap drawn directly
 * or a URL string loaded through Glide. Cells are square and sized from the screen width, which is
 * read once in the constructor. Deleting is left to the owner: a tap on a delete button only
 * reports the position through ImgDeleteCallback, and the list is changed by whoever implements
 * it.
 */
package com.bm.maotouying.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.bm.maotouying.R;
import com.bm.maotouying.view.ViewHolder;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;

import java.util.List;

public class ImgUploadingShaiFaAdapter extends BaseAdapter {
    private Context context;
    private List<Object> ls;
    /**
     * Gets every delete tap; it is expected to edit the list and refresh the adapter.
     */
    private ImgUploadingShaiFaAdapter.ImgDeleteCallback callback;
    private int width;

    public interface ImgDeleteCallback{
        void delete(int positon);
    }
    public ImgUploadingShaiFaAdapter(Context context, List<Object> ls, ImgDeleteCallback callback) {
        this.context = context;
        this.ls=ls;
        this.callback=callback;
        
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        width = dm.widthPixels;
    }


    @Override
    public int getCount() {
        // A null list counts as zero items.
        return ls==null?0:ls.size();
    }

    @Override
    public Object getItem(int i) {
        return null;
    }

    @Override
    public long getItemId(int i) {
        return 0;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup viewGroup) {
        Object obj=ls.get(position);
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_note_photo, null, false);
        }
        ImageView iv_photo = ViewHolder.get(convertView, R.id.iv_photo);

        ImageView iv_delete = ViewHolder.get(convertView, R.id.iv_delete);
        ViewGroup.LayoutParams lp= iv_photo.getLayoutParams();
        // Same quarter-width rule as the other upload grid, for example (1080 - 160) / 4 = 230 px
        // on a 1080 px screen.
        lp.width = (width - 160)/4;
        lp.height = (width - 160)/4;
        iv_photo.setLayoutParams(lp);
        // The final entry never shows a delete button.
        if(ls.size()-1==position){
            iv_delete.setVisibility(View.GONE);
        }else{
            iv_delete.setVisibility(View.VISIBLE);
        }
        // Entries are told apart by runtime type: a Bitmap is shown as is, while a String is taken
        // as an image URL.
        if (obj instanceof Bitmap){
            iv_photo.setImageBitmap((Bitmap) obj);
        }else if (obj instanceof String){
            String imgurl= (String) obj;
            Glide.with(context).load(imgurl).diskCacheStrategy(DiskCacheStrategy.ALL)
                    .placeholder(R.drawable.loading_on_img).error(R.drawable.loading_fail_img).into(iv_photo);
        }


        iv_delete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only reports the bound position; the adapter itself removes nothing and does not
                // refresh.
                callback.delete(position);
            }
        });
        return convertView;
    }
}
