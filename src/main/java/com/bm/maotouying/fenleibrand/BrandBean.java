/*
 * A named group of BrandLcBean entries; OuterBrandAdapter matches rows to groups by this name.
 */
package com.bm.maotouying.fenleibrand;

import com.bm.maotouying.bean.BrandLcBean;

import java.util.List;

public class BrandBean {
    private String name;
    private List<BrandLcBean> list;

    /**
     * The id argument is not stored.
     */
    public BrandBean(String id, String name, List<BrandLcBean> list) {
        this.name = name;
        this.list = list;
    }

    public String getName() {
        return name;
    }

    public List<BrandLcBean> getList() {
        return list;
    }
}
