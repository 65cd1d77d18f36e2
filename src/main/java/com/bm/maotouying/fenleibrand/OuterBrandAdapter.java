/*
 * Builds a list whose rows are headers from ls, each showing a grid of the brands from the group
 * in groups with the same name. Tapping a brand in a grid opens SousuoActivity with that brand's
 * id and name. getPositionForSection maps a letter to the first row whose sort letter matches.
 */
package com.bm.maotouying.fenleibrand;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.TextView;

import com.bm.maotouying.R;
import com.bm.maotouying.activity.SousuoActivity;
import com.bm.maotouying.bean.BrandLcBean;
import com.bm.maotouying.view.MyViewHolder;

import java.util.ArrayList;
import java.util.List;

public class OuterBrandAdapter extends BaseAdapter {
    private Context context;
    private List<OuterBrandBean> ls;
    private List<BrandBean> groups;

    public OuterBrandAdapter(Context context, List<OuterBrandBean> ls, List<BrandBean> groups) {
        this.context = context;
        this.ls = ls;
        this.groups = groups;
    }

    @Override
    public int getCount() {
        return ls.size();
    }

    @Override
    public Object getItem(int position) {
        return ls.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A non-null convertView is reused, and its contents are reset below.
        if (convertView == null) {
            convertView = View.inflate(context, R.layout.item_outer_brand, null);
        }
        TextView tv_letter = MyViewHolder.get(convertView, R.id.tv_letter);
        GridView gv_brand = MyViewHolder.get(convertView, R.id.gv_brand);
        String name = ls.get(position).getName();
        tv_letter.setText(name);
        // Starts empty, so a header with no matching group shows an empty grid.
        List<BrandLcBean> brands = new ArrayList<>();
        // The loop does not stop at the first match; if two groups share the name, the last one
        // wins.
        for (BrandBean g : groups) {
            if (g.getName().equals(name)) {
                brands = g.getList();
            }
        }
        // Final so the click listener can capture it. Clicks index into the same list the grid
        // adapter displays.
        final List<BrandLcBean> list = brands;
        gv_brand.setAdapter(new BrandAdapter(context, list));
        // Reassigned on every getView, so a recycled row's listener always points at its current
        // brands.
        gv_brand.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int p, long id) {
                Intent intent = new Intent(context, SousuoActivity.class);
                // "key" = "pinpai", "brandId" and "content" are the extras SousuoActivity
                // receives.
                intent.putExtra("key", "pinpai");
                intent.putExtra("brandId", list.get(p).getId());
                intent.putExtra("content", list.get(p).getName());
                context.startActivity(intent);
            }
        });
        return convertView;
    }

    /**
     * Compares the upper-cased first sort letter with section as a char code. For example, section
     * 'B' (66) matches a row whose sortLetters starts with "b". Rows with null sortLetters are
     * skipped, and -1 means no row matched.
     */
    public int getPositionForSection(int section) {
        for (int i = 0; i < ls.size(); i++) {
            String s = ls.get(i).getSortLetters();
            if (s != null && s.toUpperCase().charAt(0) == section) {
                return i;
            }
        }
        return -1;
    }
}
