/*
 * Holds the coupon block's banners, link and coupons, filled by Gson through the field names.
 */
package com.ralmerex.model;

import java.util.List;

/** The coupon block of the home page. */
public class AcouponSeckill {
    private List<Banner> adList;
    private String url;
    /**
     * Holds Coupon items rather than Product, despite the field name.
     */
    private List<Coupon> product;

    public List<Banner> getAdList() {
        return adList;
    }

    public String getUrl() {
        return url;
    }

    public List<Coupon> getProduct() {
        return product;
    }
}
