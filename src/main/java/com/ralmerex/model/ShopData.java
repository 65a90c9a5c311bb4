package com.ralmerex.model;

import java.util.List;

/** The shops block of the home page. */
public class ShopData {
    private List<Banner> adList;
    private List<Shop> shopList;

    public List<Banner> getAdList() {
        return adList;
    }

    public List<Shop> getShopList() {
        return shopList;
    }
}
