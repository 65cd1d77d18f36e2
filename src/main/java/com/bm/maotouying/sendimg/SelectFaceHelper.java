/*
 * Builds a seven-column grid of the 12 FACES drawables plus a delete cell, and adds it to
 * toolView, which must be a ViewGroup. A face tap hands the listener a SpannableString whose text
 * is a token numbered position + 1. An ImageSpan covers that text in full, so it shows the face
 * while its text stays the token. The delete cell calls onFaceDeleted. setFaceOpreateListener must
 * run before the first tap, since the click handler calls listener without a null check.
 */
package com.bm.maotouying.sendimg;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ImageSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;

import com.bm.maotouying.R;

public class SelectFaceHelper {
    private static final int[] FACES = {R.drawable.img_1, R.drawable.img_2, R.drawable.img_3, R.drawable.img_4,
            R.drawable.img_5, R.drawable.img_6, R.drawable.img_7, R.drawable.img_8, R.drawable.img_9,
            R.drawable.img_10, R.drawable.img_11, R.drawable.img_12};
    private Context context;
    private OnFaceOprateListener listener;

    public SelectFaceHelper(Context context, View toolView) {
        this.context = context;
        GridView grid = new GridView(context);
        grid.setNumColumns(7);
        grid.setAdapter(new BaseAdapter() {
            @Override
            public int getCount() {
                // One cell more than FACES, for the delete button at position FACES.length.
                return FACES.length + 1;
            }

            @Override
            public Object getItem(int position) {
                return null;
            }

            @Override
            public long getItemId(int position) {
                return position;
            }

            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                ImageView iv = new ImageView(SelectFaceHelper.this.context);
                iv.setPadding(0, 15, 0, 15);
                // Position 12 is past FACES and gets the platform delete icon.
                iv.setImageResource(position < FACES.length ? FACES[position] : android.R.drawable.ic_input_delete);
                return iv;
            }
        });
        grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (position == FACES.length) {
                    listener.onFaceDeleted();
                    return;
                }
                // Example: position 0 gives "{[#%img_1%#]}", shown as img_1.
                SpannableString span = new SpannableString("{[#%img_" + (position + 1) + "%#]}");
                Drawable d = SelectFaceHelper.this.context.getResources().getDrawable(FACES[position]);
                // An ImageSpan draws its drawable within its bounds, so they are set to the
                // drawable's own size.
                d.setBounds(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight());
                span.setSpan(new ImageSpan(d), 0, span.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                listener.onFaceSelected(span);
            }
        });
        ((ViewGroup) toolView).addView(grid);
    }

    public void setFaceOpreateListener(OnFaceOprateListener listener) {
        this.listener = listener;
    }

    public interface OnFaceOprateListener {
        void onFaceSelected(SpannableString spanEmojiStr);

        void onFaceDeleted();
    }
}
