/*
 * Gson model of the group-buy block. Both product lists hold ActivityProduct, the element type
 * that GroupBuyAdapter and GroupNoticeAdapter bind as grid cells.
 */
package com.ralmerex.model;

import java.util.List;

/** The group-buy block of the home page: running and coming products. */
public class AgroupBuy {
    private List<Banner> adList;
    private String url;
    private List<ActivityProduct> processProduct;
    private List<ActivityProduct> trailProduct;

    public List<Banner> getAdList() {
        return adList;
    }

    public String getUrl() {
        return url;
    }

    public List<ActivityProduct> getProcessProduct() {
        return processProduct;
    }

    public List<ActivityProduct> getTrailProduct() {
        return trailProduct;
    }
}
