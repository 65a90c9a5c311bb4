package com.ralmerex.model;

/** A shop of the order or the home page. */
public class Shop {
    private int shopId;
    private String url;
    private String shopName;
    private String image;

    public int getShopId() {
        return shopId;
    }

    public String getUrl() {
        return url;
    }

    public String getShopName() {
        return shopName;
    }

    public String getImage() {
        return image;
    }
}
