/*
 * Orders OuterBrandBean items by sortLetters; null, "@" and "#" become "{", which compares after
 * A–Z and a–z, so those items sort last.
 */
package com.bm.maotouying.fenleibrand;

import java.util.Comparator;

public class PinyinComparator implements Comparator<OuterBrandBean> {

    @Override
    public int compare(OuterBrandBean o1, OuterBrandBean o2) {
        return key(o1).compareTo(key(o2));
    }

    private String key(OuterBrandBean o) {
        String s = o.getSortLetters();
        return s == null || s.equals("@") || s.equals("#") ? "{" : s;
    }
}
